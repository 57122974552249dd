/*
 * Reacts to WCP meta notifications by asking PnsEventDispatcher to refresh its dispatcher seed
 * list for the notified pool and context. It also supplies the ISC security signature that WCP
 * asks for.
 */
package com.zoho.pns.api.wcp;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.pns.api.PnsEventDispatcher;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PnsWCPMetaListener implements WCPMetaListener
{

	private static final Logger LOGGER = Logger.getLogger(PnsWCPMetaListener.class.getName());

	@Override
	public void onNotification(String context, String poolName , int metaType, String data)
	{
		LOGGER.info("[PNSAPI] VNR --> Received PNS Meta Callback, context = " + context + "poolName="+poolName+ " metaType="+metaType+" data = "
				+ data);
		// Every metaType triggers the same refresh; metaType and data are only logged.
		PnsEventDispatcher.refreshWCPDispatcherSeedsList (poolName, context, true);
	}

	@Override
	public String getISCSecuritySign()
	{
		try
		{
			return SecurityUtil.sign();
		}
		catch (Exception e)
		{
			LOGGER.log (Level.SEVERE, "Error while getting ISCSign inside PnsWCPMetaListener", e);
		}
		// When signing fails, the error is logged and null is returned instead of an exception
		// being thrown.
		return null;
	}

}
