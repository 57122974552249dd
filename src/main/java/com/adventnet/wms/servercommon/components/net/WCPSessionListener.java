package com.adventnet.wms.servercommon.components.net;

/**
 * Told when an API client's stream opens and closes.
 */
public interface WCPSessionListener
{
	public void onConnect(String source, String ip, String poolName, String context);

	public void onClose(String source, String ip, String poolName, String context);
}
