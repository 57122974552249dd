/*
 * Classifies user ids by their first character and conversation types by fixed integer codes.
 */
package com.adventnet.wms.servercommon.util;

public class WMSUtil
{
	
	
	public static boolean isPermAnnonUser(String wmsid)
	{
		// A null id throws; an empty id gives -1 and so returns false.
		return (wmsid.indexOf("!") == 0);
	}
	
	public static boolean isAnnonUser(String wmsid)
	{
		return (wmsid.indexOf("$") == 0);
	}
	
	public static boolean isMPUser(String wmsid)
	{
		return (wmsid.indexOf("*") == 0);
	}
	
	public static boolean isChat(int type)
	{
		return (type ==1);
	}
    
    public static boolean isCustomChat(int type)
    {
        return (type == 4 || type == 5);
    }
	
    public static boolean isProductChat(int type)
    {
        return (type == 4);
    }

	public static boolean isCollaboration(int type)
	{
		return (type ==2);
	}
	
	public static boolean isPresenceChat(int type)
	{
		return (type == 6);
	}
	
	// 0x20 in config marks a multi-route chat
	public static boolean isMultiRouteChat(int type, int config)
	{
		// Type 2 is always multi-route. For any other type, config 0x21 has bit 0x20 set and
		// yields true, while 0x01 yields false.
		return ((type ==2) || ((config & 0x20) != 0));
	}
}
