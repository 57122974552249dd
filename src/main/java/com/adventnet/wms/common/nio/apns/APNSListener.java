/*
 * Callbacks for a notification connection, including the command, status and identifier of an
 * error reply.
 */
package com.adventnet.wms.common.nio.apns;

public interface APNSListener {
	
	void onConnectError();
	void onDisconnect();
	void onNotificationFailure(int command, int status, int identifier);
	
}
