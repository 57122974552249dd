package com.adventnet.wms.common.handler.user;

import com.adventnet.wms.common.WMSConstants;
import com.adventnet.wms.common.constants.UserStatus;

import java.util.Hashtable;

public class CTMessageDispatchHandler implements MessageDispatchHandler{

	@Override
	public boolean isPushNotificationDispatchEligible(String wmsid, long mask, Hashtable msgObj) {
		// The sys-edit check runs last and only when the mask already allows the push, so it can
		// withhold a push but never grant one.
		int type = getType(wmsid, msgObj);
		boolean isPushNotificationDispatchEligible = isAllowed(mask, type);
		return parsePushNotificationPermissionForSysEdit(msgObj, isPushNotificationDispatchEligible);
	}

	@Override
	public boolean canAudioEnabledForPushNotification(String wmsid, int scode) {
		//If the status is BUSY or DND when a notification needs to be sent the audio would be turned down.
		return !(scode == WMSConstants.BUSY || scode == UserStatus.DND.getScode());
	}

	@Override
	public boolean canMarkAsUnread(String wmsid, long mask, Hashtable msgObj) {
		int type = getType(wmsid, msgObj);
		return isUnreadEligible(mask, type);
	}

	@Override
	public Hashtable getPnsOverFlowAdditionalInfo(Hashtable info, int mtype) {
		// Strips "img-data" from the "om" table in place for mtype 20 and returns the same table;
		// every other case returns null.
		if(info != null && mtype == 20 && info.containsKey("om")) {
			Hashtable om = (Hashtable)info.get("om");
			om.remove("img-data");
			return info;
		}
		return null;
	}
	
	public enum Notifications{
		DIRECT_MESSAGE("1"),
		AT_MENTIONS("2"),
		GROUP("3"),	
		CHANNEL("4"),
		BOT("5"),
		MT("6")
		;
		
		private String value;
		
		private Notifications(String value) {
			this.value=value;
		}
		
		/**
		 * The value is the bit position that isAllowed tests in the user's mask.
		 */
		public int getValue() {
			return Integer.parseInt(value);
		}		
	}
	
	private static boolean isUnreadEligible(long permission, int action) {
		boolean isMarkAsUnreadEligible = true;
		// Unread marking is always allowed except for MT messages, which follow the mask.
		if(action == Notifications.MT.getValue()){
			isMarkAsUnreadEligible = isAllowed(permission, action);
		}
		return isMarkAsUnreadEligible;
	}
	
	/**
	 * Example: mask 20 (binary 10100) sets bits 2 and 4, allowing AT_MENTIONS and CHANNEL but not
	 * GROUP (bit 3).
	 */
	private static boolean isAllowed(long permission, int action) {
		/* -1 allows all notifications; action 0 is not a notification type and is always allowed */
		return (permission == -1 || action == 0 || (( permission & (1 << action)) != 0));
	}
	
	private static Hashtable<String,String>  parseAddinfoString(String addinfo) {
		// Reads "k1:v1:k2:v2" pairs; a trailing unpaired element is dropped, so "ENTITYID:MT.5:X"
		// gives {ENTITYID=MT.5}.
		String data[] = addinfo.split(":");
		Hashtable<String,String> addInfo  = new Hashtable<String,String>();
		for(int i=0;i<(data.length/2);i++) {
			String key = data[i*2];
			addInfo.put(key, data[i*2+1]);
		}
		return addInfo;
	}
	
	private static int getType(String zuid, Hashtable msg) {
		//a message that mentions this user counts as a mention
		boolean isMentions = Boolean.parseBoolean(""+ msg.get("mentions"));
		if(isMentions) {
			Hashtable meta = (Hashtable)msg.get("meta");
			if(meta != null)
			{
				Hashtable mentionsdetails = (Hashtable)meta.get("mentions");
				if(mentionsdetails!= null && mentionsdetails.containsKey(zuid)){
					return Notifications.AT_MENTIONS.getValue();
				}
			}
			

		}
		
		// ctype must be a String holding an integer; a missing or non-numeric value throws.
		int ctype = Integer.parseInt((String)msg.get("ctype"));
		
		//direct and group chats
		if(ctype == 1 || ctype == 10) {
			
			if(ctype == 10) {
				
				String entityid = null;
				
				// An explicit entityid wins over the one parsed from addinfo.
				if(msg.containsKey("entityid")) {
					entityid = (String) msg.get("entityid");
				}
				else {
					String addinfo = (String)msg.get("addinfo");
					if(addinfo!= null) {
						entityid = (String) parseAddinfoString(addinfo).get("ENTITYID");
					}
				}
				if(entityid != null) {
					// The product id is the text before the first dot, e.g. "MT.42" gives "MT".
					String product_id = entityid.split("[.]")[0];
					if("MT".equals(product_id)) {
						return Notifications.MT.getValue();
					}	
				}
			}
			
			int pcount =  Integer.parseInt((String)msg.get("pcount"));
			boolean customgroup = Boolean.parseBoolean(""+msg.get("customgroup"));
			String title = (String)msg.get("title");
			// Only a two-person, non-custom chat without a title counts as direct; anything else
			// is a group.
			if(pcount==2 && !customgroup &&  (title==null || title.isEmpty())) {
				return Notifications.DIRECT_MESSAGE.getValue();
			}
			else {
				return Notifications.GROUP.getValue();
			}
		}
		else if(ctype == 8 || ctype == 11)
		{
				return Notifications.CHANNEL.getValue();
		}
		else if(ctype == 9) {
			return Notifications.BOT.getValue();
		}
		
		//unknown type
		return 0;
	}
		
	private static boolean parsePushNotificationPermissionForSysEdit(Hashtable msgObj,boolean hasPermission) {
		//For message type 66 the edit info decides whether a push notification is sent
		if(((Integer)msgObj.get("mtype")).intValue() == 66 && hasPermission) {
			Hashtable meta = (Hashtable)msgObj.get("meta");
			if(meta != null)
			{
				Hashtable edit_infoDetails = (Hashtable)meta.get("edit_info");
				if(edit_infoDetails != null)
				{
					// A missing send_push_notification flag throws NullPointerException on
					// unboxing.
					hasPermission = (Boolean)edit_infoDetails.get("send_push_notification"); 
				}
			}
		}
		return hasPermission;
	}
}
