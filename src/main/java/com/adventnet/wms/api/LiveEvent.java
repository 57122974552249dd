package com.adventnet.wms.api;

/**
 * This class is used to configure Live Event settings
 *
 * @see Conference
 *
 *
 */
public class LiveEvent extends Conference {


	private String confmode = "liveevent"; // NO I18N

	private int user_role = 2;

	private int speakertype = 1;



	public LiveEvent(String entityid, String userid){

		super(entityid,userid);
	}

	public LiveEvent(String userid, String callid, String sid){

		super(userid,callid,sid);
	}

	public String getConfMode() {

		return this.confmode; // NO I18N
	}

	/**
	 * Sets the maximum count
	 *
	 */
	@Override
	public void setMaxCount(int count) {

		maxcount = count;
	}

	/**
	 * get the maximum count
	 *
	 */
	@Override
	public int getMaxCount() {

		return maxcount;
	}
	/**
	 * set the Speaker Type for Live Event
	 */
	@Override
	public void setSpeakerType(int speakertype) {

		this.speakertype = speakertype;
	}

	/**
	 * get the Speaker Type for Live Event
	 */
	@Override
	public int getSpeakerType() {

		return this.speakertype;
	}
	
	/**
	 * set the user role for Live Event
	 */
	public void setUserRole(int role) {
		
		this.user_role = role;
	}
	
	/**
	 *  get the user role for Live Event
	 */
	public int setUserRole() {
		
		return this.user_role;
	}
}
