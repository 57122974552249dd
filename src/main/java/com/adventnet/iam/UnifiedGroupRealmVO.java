/*
 * Value object for a unified-group realm, loaded from a column-name map through the map
 * constructor or initialize. It holds the realm name, an enabled flag, zgid and zgrid ids, and the
 * usual added-by, modified-by and time fields.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;

import java.util.Map;

public class UnifiedGroupRealmVO extends VO {

	private String realmName = null;
	private boolean isEnabled = true;
	/**
	 * Both ids start at -1 and keep that value on an object that is never initialised.
	 */
	private long zgid = -1;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;
	private long zgrid = -1;

	public UnifiedGroupRealmVO() {

	}

	public UnifiedGroupRealmVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		this.realmName = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME.column());
		this.isEnabled = getBooleanValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALM.IS_ENABLED.column(), this.isEnabled);
		// zgid is looked up under the UNIFIEDGROUP table's ZGID column name, not under a
		// UNIFIEDGROUPREALM column. The map must therefore carry the key spelt that way.
		this.zgid = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), this.zgid);
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALM.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_BY.column());
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALM.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_TIME.column(), this.modifiedTime);
		// zgrid is filled last. As with the other long fields, its -1 start value goes to the
		// helper as the last argument.
		this.zgrid = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALM.ZGRID.column(), this.zgrid);

	}

	public long getZGRID() {
		return this.zgrid;
	}

	public String getRealmName() {
		return this.realmName;
	}

	/**
	 * Returns isEnabled under a status-style name. It is true on a fresh object.
	 */
	public boolean getRealmStatus() {
		return this.isEnabled;
	}

	public long getZGID() {
		return this.zgid;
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
