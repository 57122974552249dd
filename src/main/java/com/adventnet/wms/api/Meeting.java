package com.adventnet.wms.api;

/**
 * This class is used for constructing Meeting Request
 *
 * @see Conference
 *
 *
 */

public class Meeting extends Conference {
                 
	private String confmode = "meeting"; // NO I18N
	
	private int speakertype = 1;
	
			
	public Meeting(String entityid, String userid){
		
		super(entityid,userid);
		this.setGridPageSize(0);
	}
	
	public Meeting(String userid, String callid, String sid){
		
		super(userid,callid,sid);
		this.setGridPageSize(0);
	}
	
	public String getConfMode() {
		return this.confmode; // NO I18N
	}
	
	/* Sets the maximum count for the meeting */
	public void setMaxCount(int count) {
		
		maxcount = count;
	}
		
	public int getMaxCount() {
		
		return maxcount;
	}
	/**
	 * set the Speaker Type for Meeting
	 */
	public void setSpeakerType(int speakertype) {
		
		this.speakertype = speakertype;
	}

	/**
	 * get the Speaker Type for Meeting
	 */
	public int getSpeakerType() {
		
		return this.speakertype;
	}
	
}
