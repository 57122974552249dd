/*
 * Holds an app id, an APNS mode and an expiry time, and converts them to and from one
 * '#'-separated string in that field order.
 */
package com.zoho.pns.common;

public class P12Details {
	
	private String appid,apnsMode;
	private long expiryTime;

	public P12Details(String appid, String apnsMode, String expiryTime){
		this.appid = appid;
		this.apnsMode = apnsMode;
		this.expiryTime = Long.parseLong(expiryTime);
	}
	
	/**
	 * Example: "a#PRD#1700" gives app id a, mode PRD and expiry 1700. Fewer than three parts throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public P12Details(String details){
		String strSplit[] = details.split("#");
		appid = strSplit[0];
		apnsMode = strSplit[1];
		expiryTime = Long.parseLong(strSplit[2]);
	}
	
	public String getAppid(){
		return appid;
	}
	
	public String getApnsMode(){
		return apnsMode;
	}
	
	public long getExpiryTime(){
		return expiryTime;
	}

	@Override
	public String toString(){
		return new StringBuilder(appid).append("#").append(apnsMode).append("#").append(Long.toString(expiryTime)).toString();
	}
}
