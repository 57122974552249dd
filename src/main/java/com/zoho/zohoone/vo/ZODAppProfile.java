/*
 * Describes an application profile assignment: a profile name and id, an iAMSOrgRole number, an
 * optional department id and flags for exclusion, all-department selection and pending-user
 * support. It is built either from explicit values, all of which must be given, or from a JSON
 * object holding at least a profile name or id. toJSONObject writes the fields back through the
 * inherited addProperty under the same keys the JSON constructor reads. -1 marks the role number
 * as unset throughout.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONObject;

public class ZODAppProfile extends ZODResourceObject {
	private String profileName, profileId;
	/**
	 * -1 means unset: the explicit constructor rejects it, and toJSONObject leaves iam_sorg_role
	 * out while it holds.
	 */
	private int iAMSOrgRole = -1;
	private Boolean allDepartmentSelected, supportedForPendingUser;//optional; allDepartmentSelected defaults to false, supportedForPendingUser to true
	private String departmentId;
	private Boolean exclude;

	
	public ZODAppProfile(String profileName, String profileId, int iamSOrgRole) throws ZohoOneException {
		// A null name or id, or a role of -1, is refused with INVALID_REQUST_DATA, so this
		// constructor cannot build a profile without all three values.
		if(profileName == null || profileId == null || iamSOrgRole == -1) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		this.profileName = profileName;
		this.profileId = profileId;
		setIAMSOrgRole(iamSOrgRole);
	}
	
	public ZODAppProfile(JSONObject roleJSON) throws ZohoOneException {
		// Only one of profile_name and profile_id has to be present. A JSON object with just one
		// of them is accepted, and the other field stays null.
		if(roleJSON == null || (!roleJSON.has("profile_name") && !roleJSON.has("profile_id"))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		this.profileName = roleJSON.has("profile_name") ? roleJSON.optString("profile_name") : this.profileName;
		this.profileId = roleJSON.has("profile_id") ? roleJSON.optString("profile_id") : this.profileId;
		this.departmentId = roleJSON.has("department_id") ? roleJSON.optString("department_id") : this.departmentId;
		this.exclude = roleJSON.has("exclude") ? Boolean.valueOf(roleJSON.optBoolean("exclude")) : this.exclude;
		this.allDepartmentSelected = roleJSON.has("all_department_selected") ? Boolean.valueOf(roleJSON.optBoolean("all_department_selected")) : this.allDepartmentSelected;
		this.supportedForPendingUser = roleJSON.has("supported_for_pending_user") ? Boolean.valueOf(roleJSON.optBoolean("supported_for_pending_user")) : this.supportedForPendingUser;
		// Without iam_sorg_role the role stays -1, which later keeps it out of the serialised
		// output.
		this.iAMSOrgRole = roleJSON.has("iam_sorg_role") ? ZODUtil.getInt(roleJSON.opt("iam_sorg_role")) : this.iAMSOrgRole;
		this.json = roleJSON;
	}

	public ZODAppProfile setRoleId(String roleId) {
		this.profileId = roleId;
        return this;
	}
	
	public String getProfileId() {
		return profileId;
	}

	public String getProfileName() {
		return profileName;
	}

	public ZODAppProfile setProfileName(String profileName) {
		this.profileName = profileName;
		return this;
	}

	public int getIAMSOrgRole() {
		return iAMSOrgRole;
	}

	public ZODAppProfile setIAMSOrgRole(int iAMSOrgRole) {
		this.iAMSOrgRole = iAMSOrgRole;
		return this;
	}
	
	public boolean getAllDepartmentSelected() {
		// Falls back to false when the flag was never read or set, while toJSONObject still passes
		// the raw null.
		return (this.allDepartmentSelected == null) ? false : this.allDepartmentSelected;
	}
	
	public ZODAppProfile setAllDepartmentSelected(boolean allDepartmentSelected) {
		this.allDepartmentSelected = allDepartmentSelected;
		return this;
	}
	
	public boolean getSupportedForPendingUser() {
		return (this.supportedForPendingUser == null) ? true : this.supportedForPendingUser;
	}
	
	public ZODAppProfile setSupportedForPendingUser(boolean supportedForPendingUser) {
		this.supportedForPendingUser = supportedForPendingUser;
		return this;
	}
	
	public boolean getExclude() {
		return (this.exclude == null) ? false : this.exclude;
	}
	
	public ZODAppProfile setExclude(boolean exclude) {
		this.exclude = exclude;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject() {
		addProperty("profile_name", profileName);
		addProperty("profile_id", profileId);
		addProperty("department_id", departmentId);
		addProperty("exclude", exclude);
		addProperty("all_department_selected", allDepartmentSelected);
		addProperty("supported_for_pending_user", supportedForPendingUser);
		// Example: a profile read from {"profile_id":"p1"} has role -1, so its output has no
		// iam_sorg_role key.
		if(iAMSOrgRole != -1) {
			addProperty("iam_sorg_role", iAMSOrgRole);
		}
		
		return super.toJSONObject();
	}
}
