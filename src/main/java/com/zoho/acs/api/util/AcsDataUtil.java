/*
 * Static helpers for reshaping API response data and for cutting strings to a UTF-8 byte budget.
 * patchForXML routes by API name. For Notification.getList it turns each notification's repUsers
 * map into a list of user/count entries, and data for every other API passes through untouched.
 */
package com.zoho.acs.api.util;

import com.zoho.acs.api.common.ACSException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AcsDataUtil {

    public AcsDataUtil() {
	}
    
    public static Object patchForXML(String api, Object data) {
        try {
            if(data == null) {
                return data;
            }
            // A null api throws inside the try, and that also falls back to returning the data
            // unchanged.
            if(api.equals("Notification.getList")) {
                return patch_Notification_getList(data);
            }
        } catch (Exception e) {
            // The patch edits the Hashtables in place, so data returned after a failure may
            // already hold some converted notifications.
            return data;
        }
        return data;
    }
    
	/**
	 * Cuts the message to at most bytesLength UTF-8 bytes, keeping whole characters, and appends
	 * "..." when text was cut.
	 */
	public static String trimStringToSpecifiedBytes(String message, int bytesLength) throws ACSException {
		int allowedBytesLength = bytesLength;
		StringBuffer msgBuffer = new StringBuffer(message == null ? "" : message);
		StringBuffer trimmedMsg = new StringBuffer();
		String compressedMessage;
		try {
			// Null or empty input throws here, but the catch below replaces that exception with
			// the generic truncate message.
			if (message == null || message.length() <= 0) {
				throw new ACSException("message cannot be bull");
			}
			int stringLength = msgBuffer.length();
			// index is the largest number of whole characters that fit. Example: 100 chars of 2
			// bytes each with bytesLength 60 give index 30, so 30 chars plus "..." are returned.
			int index = 0;
			int usedBytes = 0;
			while (index < stringLength) {
				// Stepping by code point keeps surrogate pairs together, so a 4-byte character is
				// counted and cut as one unit. Example: "héllo" with bytesLength 3 stops at index
				// 2 and returns "hé...".
				int cpLen = Character.charCount(message.codePointAt(index));
				usedBytes += message.substring(index, index + cpLen).getBytes("UTF-8").length;
				if (usedBytes > allowedBytesLength) {
					break;
				}
				index += cpLen;
			}
			trimmedMsg = new StringBuffer();
			// When the whole message fits, it is returned unchanged with no suffix.
			if (index >= stringLength) {
				trimmedMsg.append(msgBuffer, 0, stringLength);
				compressedMessage = String.valueOf(trimmedMsg);
				return compressedMessage;
			} else {
				int currentBytesUsed = String.valueOf(msgBuffer).getBytes().length;
				if (currentBytesUsed == allowedBytesLength) {
					trimmedMsg.append(msgBuffer, 0, index);
					compressedMessage = String.valueOf(trimmedMsg);
					return compressedMessage;
				} else {
					trimmedMsg.append(msgBuffer, 0, index);
				}
			}
		} catch (Exception e) {
			throw new ACSException("ACSAPI--> unable to truncate the message ..");
		}
		// The suffix is added after the cut, so the result can run up to 3 bytes over bytesLength.
		// A bytesLength of 0 or less on non-empty input yields just "...".
		compressedMessage = String.valueOf(trimmedMsg.append("..."));
		return compressedMessage;
	}
	
	/**
	 * Expects data to be a Hashtable whose "ntfnlist" is a list of Hashtables with String counts.
	 * A missing list throws, and patchForXML then returns the data as given. Example: repUsers
	 * {"u1"="3"} becomes [{user=u1, count=3}]. List order follows Hashtable enumeration, not
	 * insertion order.
	 */
	private static Object patch_Notification_getList(Object data1) throws Exception{
	    Hashtable data = (Hashtable)data1;
        ArrayList<Hashtable> ntfnList = (ArrayList<Hashtable>)data.get("ntfnlist");
        for(Hashtable unsNtfn:ntfnList) {
            Hashtable repUsers = (Hashtable)unsNtfn.get("repUsers");
            if(repUsers == null) {
                continue;
            }
            ArrayList repUsersList = new ArrayList();
            Enumeration e = repUsers.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = (String)repUsers.get(key);
                Hashtable ruMap = new Hashtable();
                ruMap.put("user", key);
                ruMap.put("count", value);
                repUsersList.add(ruMap);
            }
            unsNtfn.put("repUsers", repUsersList);
        }
	    return data;
	}
}
