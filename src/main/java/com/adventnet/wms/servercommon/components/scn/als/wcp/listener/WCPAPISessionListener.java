package com.adventnet.wms.servercommon.components.scn.als.wcp.listener;

import com.adventnet.wms.servercommon.components.net.WCPSessionListener;
import com.adventnet.wms.servercommon.components.scn.als.WCPConnectionInfo;

/**
 * Keeps WCPConnectionInfo up to date with the API clients' connections to this server, so that a
 * callback goes out on this server or is redirected to the one holding the connection. The source
 * of an API stream is api-prd-setup.
 */
public class WCPAPISessionListener implements WCPSessionListener
{
	@Override
	public void onConnect(String source, String ip, String poolName, String context)
	{
		WCPConnectionInfo.addConnectionDetails(source.split("-")[1], ip, poolName);
	}

	@Override
	public void onClose(String source, String ip, String poolName, String context)
	{
		WCPConnectionInfo.removeConnectionDetails(source.split("-")[1], ip, poolName);
	}
}
