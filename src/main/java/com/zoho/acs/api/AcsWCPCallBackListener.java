/*
 * Handles notifications from the WCP client. Errors are only logged. Each notify payload is
 * decoded into a Hashtable and, when its dataType is "3", passed to AcsEventDispatcher by its
 * "opr" value: acknowledgement, error, restore, callback or restore acknowledgement. The request
 * id and the fields each operation needs come from the inner "response" table.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEventError;
import com.zoho.acs.api.common.FailedEvent;
import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.Hashtable;
import java.util.logging.Logger;

public class AcsWCPCallBackListener implements WCPCBListener
{
	private static Logger logger = Logger.getLogger(AcsWCPCallBackListener.class.getName());

        public void onError(String poolName,int dataType,String data ,String reason)
        {
                logger.info("[ACSAPI] VNR --> WCP Error occured, poolName=" + poolName + " dataType=" + dataType + " data=" + data + " reason=" + reason);
        }

        public void onNotify(String source,String ip,String data)
        {
                logger.info("[ACSAPI] VNR --> WCP onNotify, source=" + source + " ip=" + ip + " data=" + data);
		Hashtable response = (Hashtable)HttpDataWraper.getObject(data);
		// remove, not get, so respHash no longer sits inside the decoded response.
		String dataType = (String)response.remove("dataType");
		Hashtable respHash = (Hashtable)response.remove("response");
		if(dataType != null && dataType.equals("3")) //No I18N
		{
			logger.fine("[ACSAPI] VNR --> Event Received " + respHash);
			String opr = (String)respHash.get("opr");
			String reqid = (String)respHash.get("reqid");
			// The error, failed event and callback data arrive as nested Hashtables and are
			// wrapped in their event types before dispatch.
			switch(opr)
			{
				case "eventack": AcsEventDispatcher.handleAcknowledge(reqid);
                                                 break;

				case "eventerror": AcsEventDispatcher.handleError(reqid,new WmsEventError((Hashtable)respHash.get("error")));
                                                 break;

				case "eventrestore": AcsEventDispatcher.handleRestore(reqid,new FailedEvent((Hashtable)respHash.get("fevt")));
                                                 break;

				case "callback": AcsEventDispatcher.handleCallback(reqid,(String)respHash.get("cbOpr"),(Hashtable)respHash.get("cbData"));
                                                 break;

				case "ackrestore": AcsEventDispatcher.handleRestoreAcknowledge(reqid,(String)respHash.get("status"));
						 break;
				default:
					logger.info("AK--> [ERROR][ACK] ACK mismatch");
					break;
			}
			// Runs after every dataType-3 message, including an unknown opr, so the sender always
			// gets an acknowledgement.
			AcsEventDispatcher.sendEventAckResponseUsingWCP(respHash);
		}
        }
}
