/*
 * Fetches the DMS server addresses from the configured AWS server's "/getservers" endpoint and
 * passes them to WebSocketAdapter under the name "AWSERVER". Fetches are throttled by
 * DMSConfManager.getDMSInitInterval, and nothing happens while the configured websocket count is
 * zero or below.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.api.WmsProxyManager;
import com.adventnet.wms.api.internal.WebSocketAdapter;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.common.HttpConnection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

public class DMSMonitor
{
	private static final Logger logger = Logger.getLogger(DMSMonitor.class.getName());
	private static DMSHandler dmsh = null;
	private static final int RETRY = ConfManager.getWSQueryRetryMax();
	private static ArrayList ips = null;
	private static long lastDMSInitTime = -1L;	

	public static void initializeDMSConnections() throws Exception
	{
		if(DMSConfManager.getDMSWSCount() <= 0)
		{
			return;
		}

		// -1 means no fetch has succeeded yet. Example: with a 5000 ms interval, a call 3 s after
		// the last success returns without a request.
		if(lastDMSInitTime == -1L || (System.currentTimeMillis() - lastDMSInitTime ) > DMSConfManager.getDMSInitInterval())
		{
			HttpConnection conn = new HttpConnection(WMSUtil.formURL(DMSConfManager.getAWSServer()) + "/getservers");
			conn.setProxy(WmsProxyManager.getProxy());
			// A failure to add the signature or the product id is only logged, and the request is
			// still sent without that parameter.
			try
			{
				conn.addParameter("iscsignature", CommonIamUtil.getISCSignature());				
			}
			catch(Exception ex)
			{
				logger.info("Exception while getting isc signature " + ex.getMessage());
			}
			try
			{
				conn.addParameter("prd", ConfManager.getWmsProductId());				
			}
			catch(Exception ex)
			{
				logger.info("Exception while getting productid " + ex.getMessage());
			}
			Hashtable response = (Hashtable) conn.doPost();
			// A response with no "ips" key passes null to update.
			ArrayList ips = (ArrayList) response.get("ips");
			WebSocketAdapter.update(ips, "AWSERVER");
			// Stamped only after update returns. If doPost or update throws, the exception
			// propagates and the next call fetches again without waiting.
			lastDMSInitTime = System.currentTimeMillis();
		}
	}
}
