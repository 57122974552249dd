/*
 * Handles WCP callbacks for PNS: errors are only logged, while notifications are decoded and
 * routed by their dataType field. Type 2 hands the "response" table to the PNS callback listener's
 * handleNoDevice. Type 3 treats "response" as a list of serialized P12 certificate entries and
 * passes each parsed P12Details to the P12 callback listener. A small static map of recently seen
 * uniqid values stops the same P12 expiry notice from being handled twice.
 */
package com.zoho.pns.api.wcp;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.pns.api.PnsEventDispatcher;
import com.zoho.pns.api.PnsP12CallbackListener;
import com.zoho.pns.common.P12Details;
import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class listens to the callbacks from WCP
 * Platform Notification Service
 */
public class PnsWCPCallBackListener implements WCPCBListener {
	
	private static Logger logger = Logger.getLogger(PnsWCPCallBackListener.class.getName());
	/**
	 * Cap on how many uniqid values are remembered for suppressing repeated P12 expiry notices.
	 */
	private static final int MAXSIZE_OF_MAP = 5;
	/**
	 * removeEldestEntry runs after each put: with ids a through e stored, putting f makes size 6 >
	 * 5, so a is evicted and a later notice for a is handled again.
	 */
	private static Map<String,List<String>> p12ExpiryMap = new LinkedHashMap<String,List<String>>()
    {
        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest)
        {
            return size() > MAXSIZE_OF_MAP;
        }
    };

	/**
	 * This method executes on error from WCP
	 * @param poolName pool name 
	 * @param dataType  data type
	 * @param data data
	 * @param reason reason
	 */
	@Override
	public void onError(String poolName, int dataType, String data,String reason) {
		StringBuffer lg = new StringBuffer();
		lg.append("WCP Error occured, poolName=").append(poolName).append(" reason=").append(reason);
		logger.log(Level.SEVERE,lg.toString());
    }

	
	/**
	 * This method executes upon the receipt of the data from the WCP notification regarding some event recently occurred needs to process.
	 * @param source source
	 * @param ip ip
	 * @param data data
	 */
	@Override
	public void onNotify(String source, String ip, String data) {
		logger.info("[PNSAPI] VNR --> WCP onNotify, source="+source+", ip="+ip+", data="+data);
		// The data string decodes to a table expected to hold dataType and, depending on its
		// value, response and uniqid.
		Hashtable response = (Hashtable)HttpDataWraper.getObject(data);
		String dataType = (String) response.get("dataType");
		// A missing or empty dataType is only logged; a non-numeric one makes parseInt throw
		// NumberFormatException out of onNotify.
		if(dataType != null && !dataType.equals(""))
		{
			int datatype = Integer.parseInt(dataType);
			// dataType values other than 2 and 3 match no case and are ignored without logging.
			switch (datatype)
			{
				case 2:
					Hashtable respHash = (Hashtable)response.get("response");
					try
					{
						// Exceptions from the no-device handler are caught and logged with source
						// and ip, so they do not escape the callback.
						PnsEventDispatcher.getPnsCallBackListener().handleNoDevice(respHash);
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, "[PNSAPI] VNR --> Error handing over NoDevice callback data, " +
							"source="+source+" ip="+ip, e);
					}
					break;
				case 3:
					List<String> p12DetailsList = (List<String>)response.get("response");
					String uniqID = (String)response.get("uniqid");
					// The uniqid is recorded before any entry is processed, so a notice whose
					// entries all fail still counts as seen, and a repeat of it is skipped.
					if(!p12ExpiryMap.containsKey(uniqID))
					{
						p12ExpiryMap.put(uniqID, p12DetailsList);
					}
					else
					{
						logger.info("[PNSAPI] VS --> skipping notifing p12 expiry as notified already");
						break;
					}

					PnsP12CallbackListener pnsP12CallbackListener = null;
					P12Details p12Details = null;
					// Each entry is parsed and dispatched inside its own try, so one bad entry is
					// logged while the rest still go through; the listener is fetched again for
					// every entry, and a null listener means the entry is only logged.
					for(String str : p12DetailsList)
					{
						try
                        {
							p12Details = new P12Details (str);
							logger.info ("[PNSAPI] VS --> P12 File ablout to expire appid = " + p12Details.getAppid ()
									+ " apns mode = " + p12Details.getApnsMode () + " expiry time = " + new Date (p12Details.getExpiryTime ()).toString ());
							pnsP12CallbackListener = PnsEventDispatcher.getPnsP12CallbackListener();
							if(pnsP12CallbackListener != null)
							{
								pnsP12CallbackListener.handlep12Expiry (p12Details);
							}
							else
							{
								logger.info("[PNSAPI] VS --> skipping notifing p12 expiry as call back lostner is not registered appid = "+p12Details.getAppid ());
							}
                        }
                        catch (Exception e)
						{
							logger.info ("[PNSAPI] VNR --> Error handing over p12expiry callback data, error=" + e.getMessage ());
                        }
					}
					break;
			}
		}
		else
		{
			logger.info("[PNSAPI] VS --> DataTypes is null or empty ");
		}
	}
}
