/*
 * Connects WCP to the ACS dispatcher for pool metadata and request signing. Any meta notification,
 * whatever its metaType or data, makes AcsEventDispatcher refresh its seed list for that pool and
 * context. getISCSecuritySign returns the result of SecurityUtil.sign().
 */
package com.zoho.acs.api.wcp;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.acs.api.AcsEventDispatcher;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsWCPMetaListener implements WCPMetaListener
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(AcsWCPMetaListener.class.getName());
	@Override
	public void onNotification(String context, String poolName, int metaType, String data)
	{
		LOGGER.info("[ACSAPI] VNR --> Received ACS Meta Callback, context = "+context+"poolName="+poolName+" metaType="+metaType+" data = "+data);
		AcsEventDispatcher.refreshWCPDispatcherSeedsList(poolName, context, true);
	}

	@Override
	public String getISCSecuritySign() 
	{
		try {
			return SecurityUtil.sign();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ACSAPI] VNR --> Error while getting ISCSign inside AcsWCPMetaListener", e);
		}
		// If signing throws, the exception is logged at SEVERE and null is returned instead of
		// propagated.
		return null;
	}
}
