package com.adventnet.wms.common.util;

import java.io.Serializable;

/**
 * 
 * Common util methods for WMS
 *
 */

public class CommonWMSUtil {

	/**
	 * Returns Chat message type
	 * @param fromID the text to check
	 * @return "twitter" for a Twitter link, otherwise null
	 */
	public static String getChatMessageType(String fromID) {
		String feed = null;
		
		// A null fromID throws here and is caught, so it returns null; matches() needs the whole
		// string to fit.
		try {
			// Twitter Speciality
			if(fromID.matches("http://twitter.com/.*")) {
				feed  = "twitter";
			}
		}catch(Exception ex) {
			// no type for null input
		}
		
		return feed;
	}

	/*
	 * The kind of a wmsid is told by its first character: "$" anonymous, "*" MP user, "%" portal user, "#" bot, "~" org, "&" RTCP user and "_" system
	 * user. A ZUID is all digits.
	 */

	public static boolean isZuid(String wmsid) {
		if(wmsid == null || wmsid.isEmpty()) {
			return false;
		}
		for(int i = 0; i < wmsid.length(); i++) {
			if(!Character.isDigit(wmsid.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAnnonUser(String wmsid) {
		return startsWith(wmsid, '$');
	}

	public static boolean isMPUser(String wmsid) {
		return startsWith(wmsid, '*');
	}

	public static boolean isPortalUser(String wmsid) {
		return startsWith(wmsid, '%');
	}

	public static boolean isBotUser(String wmsid) {
		return startsWith(wmsid, '#');
	}

	public static boolean isOrgWmsid(String wmsid) {
		return startsWith(wmsid, '~');
	}

	public static boolean isRTCPUser(String wmsid) {
		return startsWith(wmsid, '&');
	}

	public static boolean isSystemUser(String wmsid) {
		return startsWith(wmsid, '_');
	}

	/**
	 * The wmsid of a portal user: "%" then product, portal (soid) and ZUID joined by "_".
	 */
	public static String getWMSPortalUser(String prd, String soid, String zuid) {
		return "%" + prd + "_" + soid + "_" + zuid;
	}

	public static boolean isSerializable(Object obj) {
		return obj instanceof Serializable;
	}

	private static boolean startsWith(String wmsid, char marker) {
		return wmsid != null && !wmsid.isEmpty() && wmsid.charAt(0) == marker;
	}
}
