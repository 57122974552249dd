/*
 * Value object for one realm-level policy of a unified group, filled from a column-name map. At
 * load time the stored policy name is converted to an AccountsConstants.UnifiedGroupRealmPolicies
 * constant. The policy value is kept as whatever Object the map holds.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;

public class UnifiedGroupRealmPolicyVO extends VO {
	private AccountsConstants.UnifiedGroupRealmPolicies realmPolicy = null;
	/**
	 * This value is never cast, so it keeps the runtime type the map supplied, and callers must
	 * check or cast it themselves.
	 */
	private Object realmPolicyValue = null;
	private boolean isEnabled = true;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public UnifiedGroupRealmPolicyVO() {

	}

	public UnifiedGroupRealmPolicyVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		// Only the enum returned by getGroupRealmPolicyEnum is kept. The name string read from the
		// map is not stored anywhere on this object.
		this.realmPolicy = AccountsConstants.UnifiedGroupRealmPolicies.getGroupRealmPolicyEnum((String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_NAME.column()));
		this.realmPolicyValue = fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_VALUE.column());
		// The current isEnabled value, true on a fresh object, is passed to the helper as its last
		// argument.
		this.isEnabled = getBooleanValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.IS_ENABLED.column(), this.isEnabled);
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_BY.column());
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_TIME.column(), this.modifiedTime);

	}

	public AccountsConstants.UnifiedGroupRealmPolicies getRealmPolicy() {
		return this.realmPolicy;
	}

	public Object getRealmPolicyValue() {
		return this.realmPolicyValue;
	}

	/**
	 * Returns isEnabled under a status-style name instead of an is-prefixed one.
	 */
	public boolean getRealmPolicyStatus() {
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
