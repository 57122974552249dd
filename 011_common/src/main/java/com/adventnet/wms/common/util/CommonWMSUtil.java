package com.adventnet.wms.common.util;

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
}
