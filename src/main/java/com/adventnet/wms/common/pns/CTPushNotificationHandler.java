/*
 * Decides, for one user and one message, whether a push may be sent and whether the message counts
 * toward unread. getType maps the message table to a Notifications value, or to 0 when no rule
 * matches. isEligible checks that type against the user's permission mask and returns both
 * answers, under PNSEligible and UnreadEligible.
 */
package com.adventnet.wms.common.pns;

import java.util.Hashtable;

public class CTPushNotificationHandler implements PushNotificationHandler{
	
	public static enum Notifications
	{
		DIRECT_MESSAGE("1"),					
		AT_MENTIONS("2"),
		GROUP("3"),
		CHANNEL("4"),
		BOT("5"),
		MT("6");
		private String value;
		Notifications(String value)
		{
			this.value=value;
		}
		public int getValue(){
			return Integer.parseInt(value);
		}
		
	}
	
	private static boolean isUnreadEligible(long permission, int type)
	{
		
		// Only MT messages need their mask bit to count toward unread; every other type is
		// unread-eligible whatever the mask.
		return (type==Notifications.MT.getValue())?isAllowed(permission, type):true;
	}
	
	// A permission of -1 allows everything; otherwise bit "type" of the mask must be set
	private static boolean isAllowed(long permission, int type)
	{
		
		// Type 0, an unclassified message, is always allowed. Example: mask 32 has bit 5 set, so
		// BOT (5) passes because 32 & (1 << 5) = 32, while GROUP (3) fails because 32 & 8 = 0.
		return (permission==-1 || type==0 || ((permission & (1 << type)) != 0)) ;
	}
	
	// Parses "key1:value1:key2:value2..." into a table
	private static Hashtable<String, String> parseAddinfoString(String addinfo)
	{
		
		// Example: "ENTITYID:MT.7:X" splits into three parts and gives one pair, ENTITYID=MT.7;
		// the trailing odd key is dropped.
		String[] data=addinfo.split(":");
		
		Hashtable<String, String> addInfo=new Hashtable<String, String>();
		for(int i=0;i<(data.length/2);i++ )
		{
			String key=data[i*(2)];
			
			addInfo.put(key, data[(i*2)+1]);
		}
		
		return addInfo;
	}
	
	private static int getType(String zuid, Hashtable msg)
	{
		boolean isMentions = Boolean.parseBoolean(String.valueOf(msg.get("mentions")));
		if(isMentions){
			Hashtable meta = (Hashtable)msg.get("meta");
			if(meta != null){
				Hashtable mentionsdetails = (Hashtable)meta.get("mentions");
				if(mentionsdetails != null && mentionsdetails.containsKey(zuid)) {
					return Notifications.AT_MENTIONS.getValue();
				}
			}
		}
		int ctype = Integer.parseInt((String)msg.get("ctype"));
		if(ctype == 1 || ctype == 10) {
			if(ctype == 10){
				String entityid = null;
				if(msg.containsKey("entityid")) {
					entityid = (String)msg.get("entityid");
				}else {
					String addinfo = (String)msg.get("addinfo");
					if(addinfo != null) {
						entityid = (String)parseAddinfoString(addinfo).get("ENTITYID");
					}
				}
				if(entityid != null) {
					String product_id = entityid.split("[.]")[0];
					if("MT".equals(product_id))
					return Notifications.MT.getValue();
				}
			}
			
			int pcount = Integer.parseInt((String)msg.get("pcount"));
			boolean customgroup = Boolean.parseBoolean(String.valueOf(msg.get("customgroup")));
			String title = (String)msg.get("title");
			// A two-person chat that is not a custom group and has no title is a direct message;
			// any other ctype 1 or 10 chat is a group.
			if(pcount == 2 && !customgroup && (title == null || title.isEmpty())) {
				return Notifications.DIRECT_MESSAGE.getValue();
			}
			return Notifications.GROUP.getValue();
		}
		if(ctype == 8){
			return Notifications.CHANNEL.getValue();
		}else if(ctype == 9) {
			return Notifications.BOT.getValue();
		}
		
		return 0;
	}
	
	
	@Override
	public Hashtable<String, Boolean> isEligible(String wmsid, long mask, Hashtable msg) {
		
		int type=getType(wmsid, msg);
		
		Hashtable<String, Boolean> resp=new Hashtable<String, Boolean>();
		
		resp.put("PNSEligible", isAllowed(mask, type));
		resp.put("UnreadEligible", isUnreadEligible(mask, type));
		
		
		return resp;
	}

}
