/*
 * Holds one unified group's record, built from a map of column names to values. The map
 * constructor hands the map to the parent first, and then initialize copies each column into a
 * field. Integer codes are turned into enums by each enum's own lookup method. The getters return
 * the stored values, and each is-method compares one enum field against a single constant.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.RESOURCE.UNIFIEDGROUP;
import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;

import java.util.Map;

public class UnifiedGroupVO extends VO {

	private String zgid = null;
	private String zaid = null;
	private String groupName = null;
	private String groupDescription = null;
	/**
	 * These enum defaults last only until initialize runs, which replaces all four enum fields
	 * with lookups of integer codes.
	 */
	private UnifiedGroupType groupType = UnifiedGroupType.IAMGROUP;
	private String superAdmin = null;
	private UnifiedGroupStatus groupStatus = UnifiedGroupStatus.ACTIVE;
	private UnifiedGroupExposure groupExposure = UnifiedGroupExposure.PRIVATE;
	/**
	 * The same -1 is passed to getInteger as the fallback for SOURCE_SERVICE, so a missing column
	 * keeps this value.
	 */
	private int sourceService = -1;
	private boolean isServiceSyncEnabled = false;
	private UnifiedSmartGroup smartGroupType = UnifiedSmartGroup.DISABLED;
	private String departmentHead = null;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1l;
	private long modifiedTime = -1l;

	public UnifiedGroupVO() {
	}

	public UnifiedGroupVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		initialize(fieldsMap);
	}

	/**
	 * Because this method is public, it can be called again on an existing object; every String
	 * field is reassigned from Map.get, so a column missing from the map sets that field to null.
	 */
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);

		this.zgid = (String) fieldsMap.get(UNIFIEDGROUP.ZGID.column());
		// zaid comes from the account resource's ZAID column rather than a UNIFIEDGROUP column.
		this.zaid = (String) fieldsMap.get(RESOURCE.ACCOUNT.ZAID.column());
		this.groupName = (String) fieldsMap.get(UNIFIEDGROUP.GROUP_NAME.column());
		this.groupDescription = (String) fieldsMap.get(UNIFIEDGROUP.GROUP_DESCRIPTION.column());
		this.groupType = UnifiedGroupType.getGroupTypeEnum(getInteger(fieldsMap, UNIFIEDGROUP.GROUP_TYPE.column(), 0));
		this.superAdmin = (String) fieldsMap.get(UNIFIEDGROUP.SUPER_ADMIN_ZUID.column());
		this.departmentHead = (String) fieldsMap.get(UNIFIEDGROUP.DEPARTMENT_HEAD.column());
		// The status fallback code is 1, while the type, exposure and smart-group lookups fall
		// back to 0.
		this.groupStatus = UnifiedGroupStatus.getGroupStatusEnum(getInteger(fieldsMap, UNIFIEDGROUP.GROUP_STATUS.column(), 1));
		this.sourceService = getInteger(fieldsMap, UNIFIEDGROUP.SOURCE_SERVICE.column(), -1);
		this.isServiceSyncEnabled = getBooleanValue(fieldsMap, UNIFIEDGROUP.IS_SERVICE_SYNC_ENABLED.column(), false);
		this.groupExposure = UnifiedGroupExposure.getExposureEnum(getInteger(fieldsMap, UNIFIEDGROUP.GROUP_EXPOSURE.column(), 0));
		this.smartGroupType = UnifiedSmartGroup.getGroupSmartnessEnum(getInteger(fieldsMap, UNIFIEDGROUP.SMART_GROUP_TYPE.column(), 0));
		this.addedBy = (String) fieldsMap.get(UNIFIEDGROUP.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(UNIFIEDGROUP.MODIFIED_BY.column());
		// The times pass their current value as the fallback, so when the column is missing the
		// value already stored (-1 on a new object) is passed along.
		this.createdTime = getLongValue(fieldsMap, UNIFIEDGROUP.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, UNIFIEDGROUP.MODIFIED_TIME.column(), this.modifiedTime);

	}

	public long getZGIDAsLong() {
		// Long.valueOf parses zgid, so a null or non-numeric zgid throws NumberFormatException;
		// the boxed Long is then unboxed to long.
		return Long.valueOf(this.zgid);
	}

	public String getZGID() {
		return this.zgid;
	}

	public String getZAID() {
		return this.zaid;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getGroupDescription() {
		return this.groupDescription;
	}

	public UnifiedGroupType getGroupType() {
		return this.groupType;
	}

	public String getSuperAdmin() {
		return this.superAdmin;
	}

	public String getDepartmentHead() {
		return this.departmentHead;
	}

	public UnifiedGroupStatus getGroupStatus() {
		return this.groupStatus;
	}

	public UnifiedGroupExposure getGroupExposure() {
		return this.groupExposure;
	}

	public int getSourceService() {
		return this.sourceService;
	}

	public boolean isServiceSyncEnabled() {
		return this.isServiceSyncEnabled;
	}

	public UnifiedSmartGroup getSmartGroupType() {
		return this.smartGroupType;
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

	/**
	 * Enum constants are singletons, so == is a sound comparison; the checks call the getters
	 * rather than reading the fields directly.
	 */
	public boolean isActive() {
		return getGroupStatus() == UnifiedGroupStatus.ACTIVE;
	}

	public boolean isMarkedForRemoval() {
		return getGroupStatus() == UnifiedGroupStatus.MARKED_FOR_REMOVAL;
	}

	/**
	 * This is true for every smart type except DISABLED, so any group for which isSmartIAMGroup is
	 * true is also counted here.
	 */
	public boolean isSmartGroup() {
		return getSmartGroupType() != UnifiedSmartGroup.DISABLED;
	}

	public boolean isSmartIAMGroup() {
		return getSmartGroupType() == UnifiedSmartGroup.SMART_IAM_GROUP;
	}

	public boolean isDept() {
		return getGroupType() == UnifiedGroupType.DEPARTMENT;
	}

	public boolean isGroupLocked() {
		return getGroupStatus() == UnifiedGroupStatus.LOCKED;

	}

	public boolean isPrivateGroup() {
		return getGroupExposure() == UnifiedGroupExposure.PRIVATE;
	}
}
