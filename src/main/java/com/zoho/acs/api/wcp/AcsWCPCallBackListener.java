/*
 * Receives callbacks from the WCP channel for the ACS API. onError only logs and passes nothing
 * on. onNotify deserializes the payload with HttpDataWraper into a Hashtable and takes out its
 * "dataType" and "response" entries. Only dataType "3" counts as an event reply: its "opr" value
 * picks an AcsEventDispatcher handler keyed by the request id, and then the whole response map is
 * sent back through sendEventAckResponseUsingWCP. A missing or different data type is only logged,
 * together with the raw payload.
 */
package com.zoho.acs.api.wcp;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEventError;
import com.zoho.acs.api.AcsEventDispatcher;
import com.zoho.acs.api.common.FailedEvent;
import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.Hashtable;
import java.util.logging.Logger;

public class AcsWCPCallBackListener implements WCPCBListener
{
	private static Logger logger = Logger.getLogger(AcsWCPCallBackListener.class.getName());
	
	@Override
	public void onError(String poolName, int dataType, String data, String reason)
	{
		// Errors are not retried or forwarded to the dispatcher; logging is the whole handling.
		logger.info("[ACSAPI] VNR --> WCP Error occured, poolName="+poolName+" dataType="+dataType+" data="+data+" reason="+reason);
	}

	@Override
	public void onNotify(String source, String ip, String data)
	{
		logger.fine("[ACSAPI] VNR --> WCP onNotify, source="+source+" ip="+ip+" data="+data);
		Hashtable response = (Hashtable) HttpDataWraper.getObject(data);
		String dataType = (String) response.remove("dataType");
		Hashtable respHash = (Hashtable) response.remove("response");
		
		if(dataType != null)
		{
			// Only the string "3" is accepted here, so a data type sent under any other value
			// skips dispatch and the ack below.
			if(dataType.equals("3")) 
			{
				logger.fine("[ACSAPI] VNR --> Event Received "+respHash);
				
				String opr = (String) respHash.get("opr");
				String reqid = (String) respHash.get("reqid");
				String ackversion = (String) respHash.get("ackversion");
				logger.info("[ACSAPI] VNR --> WCP Response Received, datatype="+dataType+" source="+source+" ip="+ip+" opr="+opr+" ackver= "+ackversion+ "reqid="+reqid);
				// Each case reads its own extra keys from respHash. For example, "eventerror"
				// wraps the "error" map in a WmsEventError, and "callback" passes "cbOpr" and
				// "cbData" on unchanged.
				switch(opr){
				case "eventack"		:	AcsEventDispatcher.handleAcknowledge(reqid);
										 break;
				case "eventerror" 	: 	AcsEventDispatcher.handleError(reqid, new WmsEventError((Hashtable) respHash.get("error")));
										 break;
				case "eventrestore"	: 	AcsEventDispatcher.handleRestore(reqid, new FailedEvent((Hashtable) respHash.get("fevt")));
										 break;
				case "callback" 	: 	AcsEventDispatcher.handleCallback(reqid,(String) respHash.get("cbOpr"), (Hashtable) respHash.get("cbData"));
										 break;
				
				case "ackrestore" 	: 	AcsEventDispatcher.handleRestoreAcknowledge(reqid,(String) respHash.get("status"));
										 break;
				
				default: 
					// An unrecognized opr is only logged, and control still falls through to the
					// ack below.
					logger.info("AK--> [ERROR][ACK] ACK mismatch");
					break;

				} 
				// This runs after every branch of the switch, including the default one, so the
				// sender gets an ack for every dataType "3" reply.
				AcsEventDispatcher.sendEventAckResponseUsingWCP(respHash);
			}
			else
			{
				logger.info("[ACSAPI] VNR --> WCP Response Received, datatype="+dataType+" source="+source+" ip="+ip+" data="+data);
			}
		}
		else
		{
			logger.info("[ACSAPI] VNR --> WCP Response Received with unknown data type, datatype="+dataType+" source="+source+" ip="+ip+" data="+data);
		}
		
	}
}
