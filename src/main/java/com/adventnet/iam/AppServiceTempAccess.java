/*
 * Records a time-limited access grant on an org: who enabled it, the org type and an expiry time
 * in epoch milliseconds, loaded from a map by initialize. The remaining-time methods and isEnabled
 * compare expiryTime with System.currentTimeMillis on every call, so their answers change as time
 * passes without any field changing.
 */
package com.adventnet.iam;

import java.util.Map;

public class AppServiceTempAccess extends VO{

	/**
	 * 1000 times 3600, which is 3,600,000 ms.
	 */
	private static final long ONE_HOUR_IN_MILLIS = 1000l*3600;

	private String zid		= null;
	private int    orgType		= -1;

	private String enabledBy	= null;

	private long expiryTime   = -1;

	private long createdTime	= -1;
	private long modifiedTime = -1;

	public AppServiceTempAccess(){
		super();
	}

	public AppServiceTempAccess(Map<String,Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String,Object> map) {
		setZid((String)map.get("ZID"));
		setOrgType(getIntValue(map.get("ORG_TYPE")));

		setEnabledBy((String)map.get("ENABLED_BY"));

		setExpiryTime(getLongValue(map.get("EXPIRY_TIME")));

		setCreatedTime(getLongValue(map.get("CREATED_TIME")));
		setModifiedTime(getLongValue(map, "MODIFIED_TIME", -1));
		super.initialize(map);
	}

	public String getZid() {
		return zid;
	}

	public long getZID(){
		return getLong(zid);
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public int getOrgType() {
		return orgType;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	public String getEnabledBy() {
		return enabledBy;
	}

	public void setEnabledBy(String enabledBy) {
		this.enabledBy = enabledBy;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Negative once the expiry has passed; with the default expiryTime of -1 it is a large
	 * negative number.
	 */
	public long getRemainingMillis() {
		return expiryTime - System.currentTimeMillis();
	}

	/**
	 * Whole days rounded down: 90,000,000 ms left gives 1. Less than a day left gives 0, which
	 * still means active, while -1 means expired.
	 */
	public int getRemainingDays() {
		long remainingMillis = getRemainingMillis();
		if (remainingMillis > 0) {
			return (int) Math.floorDiv(remainingMillis, 86400000L);
		}
		return -1;
	}

	/**
	 * Whole hours rounded down: 5,400,000 ms gives 1. Under an hour left gives 0, and expiry gives
	 * -1.
	 */
	public int getRemainingHours() {
		long remainingMillis = getRemainingMillis();
		if (remainingMillis > 0) {
			return (int) Math.floorDiv(remainingMillis, ONE_HOUR_IN_MILLIS);
		}
		return -1;
	}

	public boolean isEnabled() {
		// The comparison is strict, so at the exact expiry millisecond access is off, and both
		// getters above then return -1.
		return expiryTime > System.currentTimeMillis();
	}
}
