/*
 * Decides whether a push notification may be sent for a message, using a bit mask of per-chat-type
 * permissions. The chat type is the first character of the restore key of the message's chat id.
 * That type is mapped to an EventTypes bit, which is checked together with master bit 0. The other
 * callbacks return fixed answers, except audio, which is turned off for a busy status.
 */
package com.adventnet.wms.common.handler.user;

import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.WMSConstants;

import java.util.Hashtable;

public class LDMessageDispatchHandler implements MessageDispatchHandler {
	
	@Override
	public boolean isPushNotificationDispatchEligible(String wmsid, long mask, Hashtable msgObj) {
		return isAllowed(wmsid, mask, msgObj);
	}

	@Override
	public boolean canAudioEnabledForPushNotification(String wmsid, int scode) {
		// Audio is off only when the status code equals BUSY.
		return !(scode == WMSConstants.BUSY);
	}

	@Override
	public boolean canMarkAsUnread(String wmsid, long mask, Hashtable msgObj) {
		// Always true, without reading the mask or the message.
		return true;
	}

	@Override
	public Hashtable getPnsOverFlowAdditionalInfo(Hashtable info, int mtype) {
		// Adds no extra overflow info.
		return null;
	}
	
	public static class ChatType {
		public static final int CUSTOMER_CHAT = 1;
		public static final int INTERNAL_CHAT = 2;
		public static final int MSGBOARD_CHAT = 3;
	};
	
	/**
	 * The bit positions 1 to 3 sit above master bit 0.
	 */
	public enum EventTypes {
		CUSTOMER_CHAT(ChatType.CUSTOMER_CHAT,1),
		INTERNAL_CHAT(ChatType.INTERNAL_CHAT,2),
		MSGBOARD_CHAT(ChatType.MSGBOARD_CHAT,3);
		
		private int chattype;
		private int bitposition;
		
		private EventTypes(int chattype, int bitposition) {
			this.chattype = chattype;
			this.bitposition = bitposition;
		}
		
		public int getBitPosition() {
			return bitposition;
		}
		
		public static EventTypes getEventType(int chattype) {
			switch(chattype){
				case ChatType.CUSTOMER_CHAT:
					return CUSTOMER_CHAT;
					
				case ChatType.INTERNAL_CHAT:
					return INTERNAL_CHAT;
					
				case ChatType.MSGBOARD_CHAT:
					return MSGBOARD_CHAT;
			}
			
			//fallback
			return CUSTOMER_CHAT;
		}
	};
	
	public boolean isUnreadEligible(String wmsid, long mask, Hashtable msg) {
		return true;
	}
	
	public boolean isAllowed(String wmsid, long mask, Hashtable msg) {
		/* -1 allows all notifications */
		if(mask == -1) {
			return true;
		}
		
		String chid = (String) msg.get("chid");
		
		//extract chattype - to get the event
		int chatType = getChatTypeFromChatID(chid);
		EventTypes event = EventTypes.getEventType(chatType);
		
		// bit 0 enables notifications at all, the event's bit enables that event
		boolean allNotificationEnable = ( ( (mask >> 0) & 1 ) == 1 );
		// Example: mask 3 (binary 11) allows a customer chat because bits 0 and 1 are set. It
		// refuses an internal chat, since 3 >> 2 & 1 is 0.
		boolean eventNotificationEnabled = ( ( (mask >> event.getBitPosition() ) &1 ) == 1);
		
		if(eventNotificationEnabled && allNotificationEnable) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private static int getChatTypeFromRestoreKey(String restorekey) {
		// Only the first character is parsed. A non-digit throws NumberFormatException, and a
		// digit outside 1 to 3 falls back to customer chat.
		return Integer.parseInt(restorekey.substring(0, 1));
	}
	
	private static int getChatTypeFromChatID(String chatid) {
		ChatId chatId = new ChatId(chatid);
		return getChatTypeFromRestoreKey(chatId.getRestoreKey());
	}

}
