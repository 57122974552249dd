/*
 * Sends an operation and payload to a list of devices over the DMS push route, setting up the
 * self-connection dispatcher on demand. sendMessage prefixes each device id with the product id.
 * It wraps the payload in a routed event of message type "650" and packs that into a "dmspushmsg"
 * WCP request. DMSConfManager's self-connection flag chooses whether the request goes over the
 * "-pushmsg" pool or the "-servicecb" connection. If sending throws, the message is handed to
 * DMSApi.dispatchDirectMsg instead.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSApiPush
{
	private static final Logger LOGGER = Logger.getLogger(DMSApiPush.class.getName());
	/**
	 * One callback listener shared by every request sent from this class.
	 */
	private static DMSWCPListener cbListener = new DMSWCPListener();
	
	/**
	 * Returns true only when WCPAPIDispatcher.initialize succeeds here and DMSApiDispatcher then
	 * reports its own setup succeeded. initialize is therefore called twice, once here and once
	 * inside DMSApiDispatcher. DMSConfManager.initDMSSelfConnection stores the result as its
	 * push-enabled flag.
	 */
	public static boolean initialiseDispatcher()
	{
		try
		{
			boolean wcpapidispatcher = false;
			try
			{
				wcpapidispatcher = WCPAPIDispatcher.initialize();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Failed to initialise wcpapidispatcher", e);
				return false;
			}
			if(wcpapidispatcher == false)
			{
				LOGGER.log(Level.SEVERE, "Failed to initialise DMSApiDispatcher");
				return false;
			}		
			DMSApiDispatcher.initializeWCPDispatcher();
			if(DMSApiDispatcher.isWCPDispatcherInitialised)
			{
				LOGGER.log(Level.INFO, "DMSApiPush Initialised Successfully");	
				return true;
			}
			LOGGER.log(Level.INFO, "DMSApiPush Not Initialised");
			return false;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error in initialising DMSApiPush ", e);
			return false;
		}		
	}
	
	public static void sendMessage(String deviceids, String operation, Object msg)
	{
		// The result is not stored here, so isDMSApiPushEnabled stays as it was. If
		// self-connection setup has not succeeded, this initialisation is attempted again on every
		// send.
		if(DMSConfManager.enableDirectMsgToDMS() && !DMSConfManager.isDMSApiPushEnabled())
		{
			initialiseDispatcher();
		}			
		try
		{
			// Example: with product id "abc", a device id "d1" becomes the recipient "^abc_d1".
			String prefix = "^"+ConfManager.getProductId()+"_";
			ArrayList devices = CommonUtil.getList(deviceids);			
			ArrayList<String> reciparr = new ArrayList<String>();
			Iterator itr = devices.iterator();
			while (itr.hasNext()) 
			{
				String sid = prefix +((String)itr.next());
				reciparr.add(sid);	        
			}
			// The serialized recipient list is the event's routing key, and serialized once more
			// it becomes the "wmsid" parameter.
			String rkey = HttpDataWraper.getString(reciparr);
			LOGGER.log(Level.FINE, "SendMessage Triggered for deviceid [{0}]", new Object[]{deviceids});			
			try
			{				
				Hashtable msgObj = new Hashtable();
				msgObj.put("opr", operation);
				msgObj.put("data", msg);
				WmsEvent event = new WmsEvent();
				event.setOpr("route.devicemsg");
				event.setRKey(rkey);
				event.putData("mtype","650");
				event.putData("ulist", reciparr);
				event.putData("msg",msgObj);
				if(DMSConfManager.getAWSCluster() != null)
				{
					event.putData("cluster", DMSConfManager.getAWSCluster());
				}
				Hashtable param = new Hashtable();
				param.put("prd", ConfManager.getProductId());
				param.put("wmsid", HttpDataWraper.getString(rkey));
				param.put("event", HttpDataWraper.getString(event));
				param.put("trackingid", ConfManager.getLocalIP()+"_01");
				param.put("x-req-origin", ConfManager.getLocalIP());
				param.put("devicelist", HttpDataWraper.getString(reciparr));
				param.put("service","0");
				WCPRequest req = new WCPRequest("dmspushmsg", null, param, null);
				// The route is decided by the flag alone, so the "-pushmsg" pool is targeted even
				// if the lazy setup above failed.
				if(DMSConfManager.enableDirectMsgToDMS())
				{
					LOGGER.info("DMSAPI Direct Message sent via self connection");
					WCPAPIDispatcher.sendRequest(DMSConfManager.getDMSApi()+"-pushmsg",req,cbListener);
				}
				else
				{
					LOGGER.info("DMSAPI Direct Message sent via scn connection");
					WCPAPIDispatcher.sendRequest(DMSConfManager.getDMSApi()+"-servicecb",req,cbListener);
				}
				
			}
			catch (Exception e)
			{
				// The fallback runs only for failures inside this inner block; errors while
				// building the recipient list are only logged and nothing is sent.
				DMSApi.dispatchDirectMsg(deviceids, operation, msg);
				LOGGER.log(Level.SEVERE, "Exception in dmsapipush sendrequest ", e);
			}	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in dmsapipush sendmessage ", e);	
		}
	}

}
