/*
 * Turns numeric control notifications received over WCP into actions. These refresh dispatcher
 * seeds, toggle DMS stats, switch the getdomain model, apply domain updates, or flip the
 * direct-message and send-message switches in DMSConfManager. Meta types with no branch are
 * ignored. Any exception is logged and swallowed, so the caller never receives it. The listener
 * also supplies the ISC signature, returning null when it cannot be obtained.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.WmsApiDispatcher;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSMetaListener implements WCPMetaListener 
{
	private static final Logger LOGGER = Logger.getLogger(DMSMetaListener.class.getName());
	
	@Override
	public void onNotification(String context, String poolName, int metaType, String data) 
	{
		try
		{
			LOGGER.log(Level.INFO, "DMSMetaListener Notified - metaType [{0}] ", new Object[]{metaType});
			if(metaType == 1)
			{
				// The notified pool name and context identify which dispatcher's seed list is
				// refreshed.
				WmsApiDispatcher.refreshWCPDispatcherSeedsList(poolName, context);
			}
			else if(metaType == 1001)
			{
				LOGGER.info("Enabling DMS stats");
				DMSConfManager.enableDMSStats();
			}
			else if(metaType == 1002)
			{
				LOGGER.info("Disabling DMS stats");
				DMSConfManager.disableDMSStats();
			}
			else if(metaType == 1003)
			{
				LOGGER.info("DMS-getdomain changed to Stock Model");
				DMSApi.enableStockModel();
			}
			else if(metaType == 1004)
			{
				LOGGER.info("DMS-getdomain changed to Revised Model");
				DMSApi.enableRevisedModel();
			}
			else if(metaType == 1005)
			{
				LOGGER.info("DMS Domain change Notified");
				// The data string is deserialized into a Hashtable. A null or differently typed
				// result throws, and that is logged below.
				Hashtable metaData = (Hashtable)HttpDataWraper.getObject(data);
				if(metaData.get("updateddomain") != null)
				{
					// Only the "updateddomain" list is used, and any other keys are ignored.
					ArrayList al = (ArrayList)metaData.get("updateddomain");
					DMSUtil.updateDMSAPIDomainDetails(al);
				}
			}
			else if(metaType == 1006)
			{
				// Types 1006/1007 and 1008/1009 each pair off/on a flag that DMSConfManager
				// exposes through isDmsMsgDirectMode and isDmsMsgDisabled.
				DMSConfManager.disableDmsMsgDirectMode();
				LOGGER.info("Disabling DMS DirectMsg");
			}
			else if(metaType == 1007)
			{
				DMSConfManager.enableDmsMsgDirectMode();
				LOGGER.info("Enabling DMS DirectMsg");
			}
			else if(metaType == 1008)
			{
				DMSConfManager.disableDmsMsg();
				LOGGER.info("Disabling DMSPAI sendMessage");
			}
			else if(metaType == 1009)
			{
				DMSConfManager.enableDmsMsg();
				LOGGER.info("Enabling DMSPAI sendMessage");
			}
			
			
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception in onNotification",e);			
		}
	}
	
	@Override
	public String getISCSecuritySign()
	{
		try
		{
			return CommonIamUtil.getISCSignature();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Error while getting ISCSignature",e);
		}
		// Null is returned only when fetching the signature threw.
		return null;
	}
}
