/*
 * Value object for one service that a unified group syncs with, loaded from a column-name map. It
 * holds the service resource id and type, an app id stored as text, an enabled flag and audit
 * fields, all exposed through getters.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;

import java.util.Map;

public class UnifiedGroupSyncServicesVO extends VO {

	private long serviceResourceId = -1;
	private int serviceResourceType = -1;
	private String appId = null;
	private boolean isEnabled = true;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public UnifiedGroupSyncServicesVO() {

	}

	public UnifiedGroupSyncServicesVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		// The id and type pass the literal -1 as their default, while the time fields below pass
		// their current field values.
		this.serviceResourceId = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID.column(), -1L);
		this.serviceResourceType = getInteger(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE.column(), -1);
		// appId is read as a long and then turned into text. Since String.valueOf(long) never
		// returns null, appId is null only on an object that was never initialised. If the helper
		// returns the -1L default, appId becomes the text "-1".
		this.appId = String.valueOf(getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID.column(), -1L));
		// The current isEnabled value, true on a fresh object, is passed to the helper as its last
		// argument.
		this.isEnabled = getBooleanValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.IS_ENABLED.column(), this.isEnabled);
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_BY.column());
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_TIME.column(), this.modifiedTime);
	}

	public long getServiceResourceId() {
		return this.serviceResourceId;
	}

	public int getServiceResourceType() {
		return this.serviceResourceType;
	}

	public String getAppId() {
		return this.appId;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	public String getAddedBy() {
		return this.addedBy;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public long getModifiedTime() {
		return this.modifiedTime;
	}

}
