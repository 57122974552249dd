/*
 * Reads two kinds of transcript data: message ids made of a time and a unique id joined by "%20",
 * and header strings whose text between "<!--" and "-->" holds comma-separated key=value pairs.
 * The id helpers split an id and take a 24-bit sequence number out of the unique id, which
 * getNumberOfLines compares between two messages. parseHeader turns a header into a JSONObject of
 * string values, and the flag helpers read its "flags" entry as a decimal long and test one bit
 * each.
 */
package com.adventnet.wms.common.transcript;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHeaderUtil {

    public static final String UNIT_DELIMITER = "%20";
    /**
     * Wrap length used by getNumberOfLines when the first id's sequence number is smaller than the
     * second's but its time is greater.
     */
    private static final int MAX_SEQUENCEID = 21;

    public static int getSequenceID (String msgid) {
	return getSequenceID(getUniqueid(msgid));
    }
    
    public static int getSequenceID (long uniqueID) {
	// The unsigned shift drops the low 32 bits and the mask keeps the next 24, so the result lies
	// in 0..16777215 and fits an int; e.g. (5L << 32) | 7 gives 5.
	return (int) ((uniqueID >>> 32) & 0xFFFFFF);
    }
    
    public static long getUniqueid (String msgID) {
	// The unique id is the second "%20"-separated field; an id without the delimiter throws
	// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	return Long.parseLong(msgID.split(UNIT_DELIMITER)[1]);
    }
    
    public static long getMsgTime (String msgID) {
	// The time is the first "%20"-separated field, parsed the same way.
	return Long.parseLong(msgID.split(UNIT_DELIMITER)[0]);
    }
    
    public static int getNumberOfLines (String msgID1, String msgID2) {
	// A plain difference of sequence numbers, e.g. sequences 7 and 4 give 3; each helper call
	// splits and parses its id again.
	int numberOfLines = getSequenceID(msgID1) - getSequenceID(msgID2);
	
	// Incrementing numberOfLines If the previous msgs are sent in multiple seconds
	if (numberOfLines < 0 && getMsgTime(msgID1) > getMsgTime(msgID2)) {
	    // Only taken when the difference is negative and the first id's time is strictly greater;
	    // with equal times a negative count is returned unchanged.
	    numberOfLines = MAX_SEQUENCEID - getSequenceID(msgID1) + getSequenceID(msgID2);
	}
	
	return numberOfLines;
    }
    
    public static JSONObject parseHeader(String header) throws JSONException {
    	// If "<!--" is absent, indexOf gives -1 and the cut starts at index 3 instead of failing.
    	header = header.substring(header.indexOf("<!--")+4);
    	// A missing "-->" makes indexOf return -1, and substring then throws
    	// StringIndexOutOfBoundsException.
    	header = header.substring(0,header.indexOf("-->"));
    	JSONObject headerJson = new JSONObject();
    	
    	// Every value goes in as a string, which is why the getters below cast to String; a
    	// repeated key keeps its last value.
    	String[] headerDetails = header.split(",");
    	for(String tuple : headerDetails){
    	    // For "a=b=c" only "b" is kept as the value, and a pair with no text after "=" yields
    	    // one element, so the put throws ArrayIndexOutOfBoundsException.
    	    String[] tupleDetails = tuple.split("=");
    	    headerJson.put(tupleDetails[0], tupleDetails[1]);		
    	}
    	return headerJson;
    }
    
    public static String getMsgID(String header) throws JSONException {
	JSONObject details = parseHeader(header);
	// get throws JSONException when the header has no "msgid" key.
	return (String) details.get("msgid");
    }
    
    public static String getMsgID(JSONObject header) throws JSONException {    	
    	return (String) header.get("msgid");    		 
    }
    
    public static String getViewCount(JSONObject header) throws JSONException {
    	try{
    		// Any failure, such as a missing key or a value that is not a String, falls back to
    		// "0".
    		return (String) header.get("viewcount");
    	}catch(Exception e){
    		return "0";
    		}    		 
    }
    
    public static boolean isEdited(JSONObject header) throws NumberFormatException, JSONException {
    	
    	// Each flag helper parses "flags" again as a decimal long and tests one bit; here bit 2,
    	// so "4" or "5" gives true and "3" gives false.
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return ((flag >> 2)&1) == 1;    		 
    }
    
    public static boolean isDeleted(JSONObject header) throws NumberFormatException, JSONException {
    	
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return ((flag >> 6)&1) == 1;    		
    }
    
    public static boolean isInternal(JSONObject header) throws NumberFormatException, JSONException {
    	
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return ((flag >> 8)&1) == 1;    		
    }
    
    public static boolean isInfoVisibility(JSONObject header) throws NumberFormatException, JSONException {
    	
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return ((flag >> 9)&1) == 1;    		
    }
    
    public static boolean allRead(JSONObject header) throws NumberFormatException, JSONException {
    	
    	Long flag = Long.parseLong((String) header.get("flags"));
    	// Tests bit 4, the same bit isMsgRead checks.
    	return ((flag >> 4)&1) == 1;    		
    }
    
    public static ArrayList formatMsg(String msgLine){
    	// The cast throws ClassCastException if getObject returns anything other than an
    	// ArrayList.
    	return (ArrayList) HttpDataWraper.getObject(msgLine);
    }
    
    public static JSONObject formatMsgAsJSON(String msgLine) throws JSONException{
    		JSONObject jsonObject = null;
    	return jsonObject;
    }
    
    public static boolean isMsgRead(long flag) {
	// Bit 4 is tested here, bit 10 in isThreadFlagSet and bit 11 in isMsgBlocked; e.g. flag 1040
	// (1024 + 16) sets bits 10 and 4.
	return ((flag >> 4) & 1) == 1;
    }
    
    public static boolean isThreadFlagSet(long flag) {
	return ((flag >> 10) & 1) == 1;
    }
    
    public static boolean isMsgBlocked(long flag) {
    	return ((flag >> 11)& 1) == 1;
    }
    
    /**
     * These JSON overloads parse "flags" and delegate to the long versions, so a missing key
     * throws JSONException and non-digits throw NumberFormatException.
     */
    public static boolean isMsgRead(JSONObject header) throws NumberFormatException, JSONException {
		Long flag = Long.parseLong((String) header.get("flags"));
		return isMsgRead(flag);	    		 
	    }
    
    public static boolean isMsgBlocked(JSONObject header) throws NumberFormatException, JSONException {
		Long flag = Long.parseLong((String) header.get("flags"));
		return isMsgBlocked(flag);	    		 
	    }
    
    public static boolean isThreadFlagSet(JSONObject header) throws NumberFormatException, JSONException {
    	Long flag = Long.parseLong((String) header.get("flags"));
    	return isThreadFlagSet(flag);    		 
    }

}
