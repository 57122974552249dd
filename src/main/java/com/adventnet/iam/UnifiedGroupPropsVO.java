/*
 * Value object for one unified-group property: a string name and value, plus who added and who
 * last modified it, and when. Fields come from a column-name map, through the map constructor or
 * initialize, and can then only be read back.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;

import java.util.Map;

public class UnifiedGroupPropsVO extends VO {

	private String propertyName = null;
	private String propertyValue = null;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public UnifiedGroupPropsVO() {

	}

	public UnifiedGroupPropsVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		// Runs after super(fieldsMap) returns, once this class's field initialisers have been
		// applied, so the values loaded here are not overwritten by the defaults above.
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		// String columns are cast directly, so a missing key gives null and a value of another
		// type throws ClassCastException.
		this.propertyName = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME.column());
		this.propertyValue = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_VALUE.column());
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPROPS.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_BY.column());
		// The -1 start values of the time fields are passed to getLongValue as its last argument.
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPPROPS.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_TIME.column(), this.modifiedTime);
	}

	public String getPropertyName() {
		return this.propertyName;
	}

	public String getPropertyValue() {
		return this.propertyValue;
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
