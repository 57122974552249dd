/*
 * Describes an application role: a role name and id, an optional parent role id, an iAMSOrgRole
 * number and flags for exclusion, all-department selection and pending-user support. Objects come
 * from one of three constructors. The first takes name, id and role number, all required. The
 * second takes name and id only, leaving the role number at -1. The third takes a JSON object with
 * at least role_name or role_id. Fluent setters return this, and toJSONObject writes every field
 * back under the keys the JSON constructor reads, leaving iam_sorg_role out while it is -1.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public class ZODAppRole extends ZODResourceObject {
	private String roleName, roleId;
	/**
	 * -1 is the unset marker shared by the constructors and toJSONObject.
	 */
	private int iAMSOrgRole = -1;
	private String parentRoleId;
	private Boolean allDepartmentSelected/*this parameter is optional, but default = false*/, supportedForPendingUser/*this parameter is optional but default = true*/;
	private Boolean exclude;
	
	public ZODAppRole(String roleName, String roleId, int iamSOrgRole) throws ZohoOneException {
		if(roleName == null || roleId == null || iamSOrgRole == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		setRoleName(roleName);
		this.roleId = roleId;
		setIAMSOrgRole(iamSOrgRole);
	}
	
	/**
	 * Unlike the three-argument constructor, this one requires no role number, so the object keeps
	 * -1 and its JSON output has no iam_sorg_role.
	 */
	public ZODAppRole(String roleName, String roleId) throws ZohoOneException {
		if(roleName == null || roleId == null ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		setRoleName(roleName);
		this.roleId = roleId;
	}
	
	public ZODAppRole setParentRoleId(String roleId) {
		this.parentRoleId = roleId;
        return this;
	}
	
	public ZODAppRole(JSONObject roleJSON) throws ZohoOneException {
		// Either role_name or role_id is enough to pass this check; a missing one stays null.
		if(roleJSON == null || (!roleJSON.has("role_name") && !roleJSON.has("role_id"))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		this.roleName = roleJSON.has("role_name") ? roleJSON.optString("role_name") : this.roleName;
		this.roleId = roleJSON.has("role_id") ? roleJSON.optString("role_id") : this.roleId;
		// parent_role_id is set only from JSON or through setParentRoleId; neither value
		// constructor takes it.
		this.parentRoleId = roleJSON.has("parent_role_id") ? roleJSON.optString("parent_role_id") : this.parentRoleId;
		this.exclude = roleJSON.has("exclude") ? Boolean.valueOf(roleJSON.optBoolean("exclude")) : this.exclude;
		this.allDepartmentSelected = roleJSON.has("all_department_selected") ? Boolean.valueOf(roleJSON.optBoolean("all_department_selected")) : this.allDepartmentSelected;
		this.supportedForPendingUser = roleJSON.has("supported_for_pending_user") ? Boolean.valueOf(roleJSON.optBoolean("supported_for_pending_user")) : this.supportedForPendingUser;
		this.iAMSOrgRole = roleJSON.has("iam_sorg_role") ? ZODUtil.getInt(roleJSON.opt("iam_sorg_role")) : this.iAMSOrgRole;
		this.json = roleJSON;
	}

	public String getParentRoleId() {
		return parentRoleId;
	}
	
	public ZODAppRole setRoleId(String roleId) {
		this.roleId = roleId;
        return this;
	}
	
	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public ZODAppRole setRoleName(String roleName) {
		this.roleName = roleName;
		return this;
	}
	
	public int getIAMSOrgRole() {
		return iAMSOrgRole;
	}

	public ZODAppRole setIAMSOrgRole(int iAMSOrgRole) {
		this.iAMSOrgRole = iAMSOrgRole;
		return this;
	}
	
	public boolean getAllDepartmentSelected() {
		return (this.allDepartmentSelected == null) ? false : this.allDepartmentSelected;
	}
	
	public ZODAppRole setAllDepartmentSelected(boolean allDepartmentSelected) {
		this.allDepartmentSelected = allDepartmentSelected;
		return this;
	}
	
	public boolean getSupportedForPendingUser() {
		// Returns true when the flag is null, so an unset flag reads as supported, yet
		// toJSONObject passes the null unchanged.
		return (this.supportedForPendingUser == null) ? true : this.supportedForPendingUser;
	}
	
	public ZODAppRole setSupportedForPendingUser(boolean supportedForPendingUser) {
		this.supportedForPendingUser = supportedForPendingUser;
		return this;
	}
	
	public boolean getExclude() {
		return (this.exclude == null) ? false : this.exclude;
	}
	
	public ZODAppRole setExclude(boolean exclude) {
		this.exclude = exclude;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject() {
		// Nulls are passed to addProperty as they stand; the role number is the only value
		// filtered here.
		addProperty("role_name", roleName);
		addProperty("role_id", roleId);
		addProperty("parent_role_id", parentRoleId);
		addProperty("exclude", exclude);
		addProperty("all_department_selected", allDepartmentSelected);
		addProperty("supported_for_pending_user", supportedForPendingUser);
		if(iAMSOrgRole != -1) {
			addProperty("iam_sorg_role", iAMSOrgRole);
		}
		
		return super.toJSONObject();
	}
}
