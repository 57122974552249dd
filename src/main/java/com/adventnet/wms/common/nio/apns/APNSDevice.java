/*
 * Holds one device record decoded from the feedback stream: a timestamp in seconds, a token byte
 * length and the hex token. Each setter also moves stage forward, so a parser can resume a record
 * split across reads at the field where it stopped.
 */
package com.adventnet.wms.common.nio.apns;

import java.util.Date;

public class APNSDevice {
	
	private long timestamp;
	private int tokenlength;	
	private String devicetoken;

	private int stage=INIT;
	protected final static int INIT  = 0;
	protected final static int TIMESTAMP_READ  = 1;
	protected final static int TOKEN_LENGTH_READ = 2;
	protected final static int COMPLETED  = 3;
	
	
	public APNSDevice() {
		this.stage = INIT;
	}
	
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		this.stage = TIMESTAMP_READ;
	}
	
	public void setTokenLength(int tokenlength) {
		this.tokenlength = tokenlength;
		this.stage = TOKEN_LENGTH_READ;
	}
	
	public void setToken(String devicetoken) {
		this.devicetoken = devicetoken;
		this.stage = COMPLETED;
	}
	
	
	public int getStage() {
		return stage;
	}
	
	
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getLastActivity() {		
		// The timestamp is in seconds, so it is scaled to milliseconds. A value of 60 gives one
		// minute past the epoch.
		return new Date(timestamp * 1000L).toString();
	}

	public int getTokenLength() {
		return tokenlength;
	}

	public String getDeviceToken() {
		return devicetoken;
	}

	

}
