package com.zoho.wms.wcp.common.connection.listeners;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.wcp.common.connection.WCPConnection;

/**
 * Reader of the packets that arrive on one client connection of a pool.
 */
public interface WCPNetDataReader
{
	public void onMessage(byte[] data);

	public void onMessage(WByteBuffer data);

	public void addDataTOReadQ(Object data);

	public Object pollDataFromReadQueue();

	public void setConnection(WCPConnection conn);

	public void unRegisterBQ();
}
