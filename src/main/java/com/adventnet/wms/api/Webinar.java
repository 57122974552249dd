/*
 * A Conference subclass for webinar mode: its mode is fixed to "webinar", it adds a settable max
 * active panelist count and active panelist list, and it overrides the speaker type and max count
 * accessors to use the fields inherited from Conference.
 */
package com.adventnet.wms.api;

import java.util.ArrayList;

public class Webinar extends Conference {

	private String confmode = "webinar";
	private int maxpanelistcount = 0;
	/**
	 * Holds the list reference passed to setActivePanelist and stays null until that is called.
	 */
	private ArrayList activepanelist;

	/**
	 * Webinar constructor
	 */
	public Webinar(String entityid, String userid) {
		super(entityid, userid);
	}
	
	public Webinar(String userid, String callid, String sid) {
		super(userid, callid, sid);
	}

	public String getConfMode() {
		return confmode;
	}

	public void setMaxActivePanelistCount(int maxpanelistcount){
		this.maxpanelistcount = maxpanelistcount;
	}
	
	public int getMaxActivePanelistCount(){
		return this.maxpanelistcount;
	}
	
	public void setActivePanelist(ArrayList list){
		this.activepanelist = list;
	}
	
	public ArrayList getActivePanelist(){
		return this.activepanelist;
	}
	
	@Override
	public void setSpeakerType(int type){
		this.speaker_type = type;
	}
	
	@Override
	public int getSpeakerType(){
		return this.speaker_type;
	}
	
	@Override
	public int getMaxCount() {
		return maxcount;
	}

	@Override
	public void setMaxCount(int count) {
		this.maxcount = count;
	}
}
