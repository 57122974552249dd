/*
 * Value object for one smart formula of a unified group, loaded from a column-name map. It holds
 * the formula text and name, a member role converted to an
 * AccountsConstants.UnifiedGroupMemberRole constant, a source-service number, the zgsfid id and
 * audit fields. After loading it only offers accessors.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;

public class UnifiedGroupSmartFormulaVO extends VO {

	private AccountsConstants.UnifiedGroupMemberRole memberRole = null;
	private long zgsfid = -1;
	/**
	 * This field has no initialiser, so Java's default of null applies until initialize sets it.
	 */
	private String smartFormula;
	private int sourceService = -1;
	private String formulaName = null;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public UnifiedGroupSmartFormulaVO() {

	}

	public UnifiedGroupSmartFormulaVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		this.zgsfid = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.ZGSFID.column(), this.zgsfid);
		// Done in two steps. The single-argument getInteger turns the raw column value into an
		// integer, and getGroupMemberRoleEnum then maps that integer to a role constant. What a
		// missing column yields depends on those two calls.
		this.memberRole = AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(getInteger(fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.MEMBER_ROLE.column())));
		this.smartFormula = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.SMART_FORMULA.column());
		// Unlike the long fields, this passes the literal -1 rather than the field, so
		// re-initialising never carries an older sourceService forward as the default.
		this.sourceService = getInteger(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.SOURCE_SERVICE.column(), -1);
		this.formulaName = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.FORMULA_NAME.column());
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_BY.column());
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_TIME.column(), this.modifiedTime);
	}

	public long getZGSFID() {
		return this.zgsfid;
	}

	public String getSmartFormula() {
		return this.smartFormula;
	}

	/**
	 * The accessors for formulaName and memberRole lack the get prefix. Bean-style introspection,
	 * which looks for getX methods, will therefore not list these two properties.
	 */
	public String formulaName() {
		return this.formulaName;
	}

	public AccountsConstants.UnifiedGroupMemberRole memberRole() {
		return this.memberRole;
	}

	public int getSourceService() {
		return this.sourceService;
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
