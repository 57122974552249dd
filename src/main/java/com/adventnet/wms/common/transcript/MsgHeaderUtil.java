/*
 * Reads message IDs and comment-wrapped message headers. A message ID is a send time and a unique
 * ID joined by the literal %20, and the unique ID carries a sequence number in bits 32 to 55.
 * parseHeader turns header text into a JSONObject of string values, which the JSON-taking methods
 * read by key. The flag checks parse the decimal "flags" string and test single bits.
 */
package com.adventnet.wms.common.transcript;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class to provide some frequently used methods when interacting with Msg Header
 *
 */
public class MsgHeaderUtil {

    public static final String UNIT_DELIMITER = "%20";
	private static final int MAX_SEQUENCEID = 21;

    public static int getSequenceID(String msgid) {
        return getSequenceID(getUniqueid(msgid));
    }

	/**
	 * Keeps the 24 bits above the low 32, so a unique ID of (5L << 32) | 99 gives 5.
	 */
	public static int getSequenceID(long uniqueID) {
		return (int)((uniqueID >>> 32) & 0xFFFFFFL);
	}

    /**
     * Takes the second %20-separated part, so "1700%2042" gives 42 and getMsgTime gives 1700. An
     * ID without the separator throws ArrayIndexOutOfBoundsException, and a non-numeric part
     * throws NumberFormatException.
     */
    public static long getUniqueid(String msgID) {
        return Long.parseLong(msgID.split(UNIT_DELIMITER)[1]);
    }

    public static long getMsgTime(String msgID) {
        return Long.parseLong(msgID.split(UNIT_DELIMITER)[0]);
    }
	
	/**
	 * Subtracts the second sequence ID from the first, so 7 and 4 give 3. The result is recomputed
	 * against MAX_SEQUENCEID only when it is negative and msgID1 has the later time; any other
	 * negative result is returned as is.
	 */
	public static int getNumberOfLines(String msgID1, String msgID2) {
		int numberOfLines = getSequenceID(msgID1) - getSequenceID(msgID2);
		if (numberOfLines < 0 && getMsgTime(msgID1) > getMsgTime(msgID2)) {
			numberOfLines = MAX_SEQUENCEID - getSequenceID(msgID1) + getSequenceID(msgID2);
		}
		return numberOfLines;
	}
	
    /**
     * Keeps the text between the first <!-- and the next -->, splits it on commas and splits each
     * pair on =. For example, <!--msgid=1%202,flags=16--> gives msgid "1%202" and flags "16".
     */
    public static JSONObject parseHeader(String header) throws JSONException {
        header = header.substring(header.indexOf("<!--")+4);
        header = header.substring(0, header.indexOf("-->"));
        JSONObject headerJson = new JSONObject();
        String[] headerDetails = header.split(",");
        for(String tuple : headerDetails) {
            String[] tupleDetails = tuple.split("=");
            // A pair without a value throws ArrayIndexOutOfBoundsException. Text after a second =
            // is dropped, and a repeated key keeps its last value.
            headerJson.put(tupleDetails[0], tupleDetails[1]);
        }
        return  headerJson;
    }

    public static String getMsgID(String header) throws JSONException {
        JSONObject details = parseHeader(header);
        return (String) details.get("msgid");
    }

    public static String getMsgID(JSONObject header) throws JSONException {
        return (String) header.get("msgid");
    }

    public static String getViewCount(JSONObject header) throws JSONException {
        // A missing key or a non-String value falls back to "0".
        try {
            return (String) header.get("viewcount");
        }
        catch (Exception e) {
            return "0";
        }
    }

    /**
     * Flags are stored as a decimal string, and bit 2 marks an edit. Each flag check reads a
     * single bit, so flags "16" sets only bit 4.
     */
    public static boolean isEdited(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String)header.get("flags"));
        return (((flag>>2) & 1l) == 1l);
    }

    public static boolean isDeleted(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String)header.get("flags"));
        return (((flag>>6) & 1l) == 1l);
    }
    
    public static boolean isInternal(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String)header.get("flags"));
        return (((flag>>8) & 1l) == 1l);
    }
    
    public static boolean isInfoVisibility(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String)header.get("flags"));
        return (((flag>>9) & 1l) == 1l);
    }
    
    /**
     * Tests bit 4, the same bit that isMsgRead checks.
     */
    public static boolean allRead(JSONObject header) throws NumberFormatException, JSONException {
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return (((flag >> 4) & 1l) == 1l);
    }

    /**
     * Casts whatever HttpDataWraper decodes, so a decoded non-list object throws
     * ClassCastException.
     */
    public static ArrayList formatMsg(String msgLine) {
        return (ArrayList) HttpDataWraper.getObject(msgLine);
    }
    
    public static JSONObject formatMsgAsJSON(String msgLine) throws JSONException {
    	return null;
    }

    /**
     * The long overloads do the bit tests, and the JSONObject overloads below parse "flags" and
     * delegate to them.
     */
    public static boolean isMsgRead(long flag) {
        return (((flag >> 4) & 1l) == 1l);
    }
    
    public static boolean isMsgDelivered(long flag) {
    	return (((flag >> 17) & 1l) == 1l);
    }
    
    public static boolean isThreadFlagSet(long flag){
        return (((flag>> 10) & 1l) == 1l);
    }
    
    public static boolean isMsgBlocked(long flag){
        return (((flag>> 11) & 1l) == 1l);
    }

    public static boolean isMsgRead(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String) header.get("flags"));
        return isMsgRead(flag);
    }
    
    public static boolean isMsgDelivered(JSONObject header) throws NumberFormatException, JSONException {
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return isMsgDelivered(flag);
    }
    
    public static boolean isMsgBlocked(JSONObject header) throws NumberFormatException, JSONException {
        Long flag = Long.parseLong((String) header.get("flags"));
        return isMsgBlocked(flag);
    }

    public static boolean isThreadFlagSet(JSONObject header) throws NumberFormatException,JSONException{
        Long flag = Long.parseLong((String) header.get("flags"));
        return isThreadFlagSet(flag);
    }

    /**
     * Tests bit 14, and unlike the other checks it has no JSONObject overload.
     */
    public static boolean isModeratedMsg(long flag) {
        return (((flag >> 14) & 1l) == 1l);
    }
	
}
