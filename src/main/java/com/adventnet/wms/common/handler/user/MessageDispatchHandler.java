/*
 * Callbacks decide, per user and message, whether a push notification is sent, whether it plays
 * audio, whether the message may be marked unread, and what extra overflow info is added.
 */
package com.adventnet.wms.common.handler.user;

import java.util.Hashtable;

public interface MessageDispatchHandler {
	public boolean isPushNotificationDispatchEligible(String wmsid, long mask, Hashtable msgObj);
	
	public boolean canAudioEnabledForPushNotification(String wmsid, int scode);
	
	public boolean canMarkAsUnread(String wmsid, long mask,Hashtable msgObj);
	
	public Hashtable getPnsOverFlowAdditionalInfo(Hashtable message,int mType);
}
