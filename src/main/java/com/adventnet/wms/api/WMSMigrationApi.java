package com.adventnet.wms.api;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.util.logging.Logger;

/* 
 * API for migration purpose.
 */
public class WMSMigrationApi {

	private static Logger logger = Logger.getLogger(WMSMigrationApi.class.getName());

	/**
	 * API to remove the user chat mapping of a chat.
	 * @param chid
	 * @param wmsid
	 * @throws WMSException
	 */
	public static void removeUserChatMapping(String chid, String wmsid) throws WMSException {
		// Both ids are required. A null throws IllegalArgumentException before anything is sent.
		if(wmsid == null || chid == null) {
			throw new IllegalArgumentException("Invalid value for wmsid/chid");
		}
		else {
			WmsEvent event = new WmsEvent();
			event.putData("chid", chid);
			event.setRKey(wmsid+"");
			event.putData("wmsid", wmsid);
			try {
				// A failure is counted under sync_response_failures, then rethrown unchanged.
				WmsApiDispatcher.dispatchNow(event, "removeuserchatmapping");
			} catch(Exception ex) {
				StatsManager.addData("sync_response_failures",ConfManager.getProductId(),"removeuserchatmapping",ConfManager.getLocalIP(),ex.getMessage(),1);
				throw(ex);
			}
		}
	}

}
