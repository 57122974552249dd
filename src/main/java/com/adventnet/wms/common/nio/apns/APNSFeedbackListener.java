/*
 * Callbacks that a feedback request fires for its connection and for its parsed results.
 */
package com.adventnet.wms.common.nio.apns;

public interface APNSFeedbackListener {
		
	void onConnectError();
	void onDisconnect();
	void onReadTimeout();
	void onResponse(APNSFeedbackResponse response);

}
