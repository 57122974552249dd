/*
 * Builds a notification body as a JSON object. Its aps member holds the badge, alert and sound,
 * and other top-level members are added as custom data. getBytes encodes the JSON text in the
 * chosen charset, UTF-8 by default. The expiry in seconds, 24 hours by default, is read by the
 * request when it builds the frame.
 */
package com.adventnet.wms.common.nio.apns;

import org.json.JSONException;
import org.json.JSONObject;

public class APNSPayload {
	private final String APS = "aps";
	private final String BADGE = "badge";
	private final String ALERT = "alert";
	private final String SOUND = "sound";
	
	private String charset = "UTF-8";  
	
	private JSONObject payload  = null;
	private JSONObject apsObject = null;
	
	/**
	 * 24*3600 is 86400 seconds. The request treats negative values as zero.
	 */
	private int expiry = 24*3600; //default expiry is 24*3600  (in sec)

	
	public APNSPayload() throws JSONException {
		payload = new JSONObject();
		apsObject = new JSONObject();		
		// apsObject is stored by reference, so later additions to it show up in payload.
		payload.put(APS, apsObject);		
	}
	
	   
	//check = true uses putOpt(), which skips null names or values.
	public void addCustomData(String name, Object value, boolean check) throws JSONException {
		if(check) {
			payload.putOpt(name,value);
		}
		else {
			payload.put(name,value);
		}
	}
		   
	   
	   
	//internal method for adding apns key,value data.
	private void addAPSData(String name, int data, boolean check) throws JSONException {
		if(check) {
			apsObject.putOpt(name,data);
		}
		else {
			apsObject.put(name,data);
		}	  
	}
   
	//internal method for adding apns key,value data.
	private void addAPSData(String name, String data, boolean check) throws JSONException {
		if(check) {
			apsObject.putOpt(name,data);
		}
		else {
			apsObject.put(name,data);
		}
		
	}
   
	//internal method for adding apns key,value data.
	private void addAPSData(String name, Object data, boolean check) throws JSONException {
		if(check) {
			apsObject.putOpt(name,data);
		}
		else {
			apsObject.put(name,data);
		}
		
	}
   
	   
	   
	public void addBadge(int badge) throws JSONException {
		addAPSData(BADGE,badge,true); 
	}
	
	/**
	 * A null alert is left out, because addAPSData is called with check set to true.
	 */
	public void addAlert(String alert) throws JSONException {
		addAPSData(ALERT,alert,true);
	}
	   
	public void addSound() throws JSONException {
		// Uses the sound name "default".
		addSound("default"); 
	}
   
	public void addSound(String sound) throws JSONException {
		addAPSData(SOUND,sound,true);
	}
	   
	
	public void setExpiry(int sec) {
		expiry = sec;
	}
	public int getExpiry() {
		return expiry;
	}
	   
	public void setEncoding(String charset) {
		this.charset = charset;
	}
	
	/**
	 * Encodes with the charset from setEncoding. An unknown charset name throws
	 * UnsupportedEncodingException.
	 */
	public byte[] getBytes() throws Exception { 
		return toString().getBytes(charset);
	}
	 
	@Override
	public String toString() {
	   return payload.toString();
	}
	
	

}
