/*
 * Holds one user's application permission flags, an approval limit and a project role id, read
 * from a JSON object and written back to one. The JSON constructor copies each key that is present
 * into its field, leaves absent ones at their defaults, and then keeps the input object in the
 * inherited json field. Fluent setters return this, so changes can be chained. toJSONObject passes
 * every field to the inherited addProperty under the same key names the constructor reads, then
 * returns the result of the parent's toJSONObject, so an object read from JSON serialises back
 * under the same names.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;

import org.json.JSONObject;

public class ZODAppPermission extends ZODResourceObject {
	/**
	 * Each flag is a boxed Boolean that stays null until its key is read or its setter is called,
	 * so callers can tell "not given" apart from false.
	 */
	private Boolean isCreateApplication;
	private Boolean isAccountSetup;
	private Boolean isSubscription;
	private Boolean isRemoteSupport;
	private Boolean isUnattendedAccess;
	private Boolean isRequestApprover;
	private Boolean isOrderApprover;
	private Boolean isApprovalTypeUnlimited;
	private Boolean isVIPUser;
	private Boolean isAdministrator;
	/**
	 * -1 is the value when approval_limit is absent. Unlike the flags this is a primitive, so
	 * toJSONObject always passes a number for it, -1 included.
	 */
	private long approvalLimit = -1;
	private String projectRoleId;
	
	public ZODAppPermission(JSONObject userJSON) {
		super();
		// values stay boxed so that a missing key leaves the field null
		this.isCreateApplication = userJSON.has("create_application") ? Boolean.valueOf(userJSON.optBoolean("create_application")) : this.isCreateApplication;
		this.isAccountSetup = userJSON.has("account_setup") ? Boolean.valueOf(userJSON.optBoolean("account_setup")) : this.isAccountSetup;
		this.isSubscription = userJSON.has("subscription") ? Boolean.valueOf(userJSON.optBoolean("subscription")) : this.isSubscription;
		this.isRemoteSupport = userJSON.has("remote_support") ? Boolean.valueOf(userJSON.optBoolean("remote_support")) : this.isRemoteSupport;
		this.isUnattendedAccess = userJSON.has("unattended_access") ? Boolean.valueOf(userJSON.optBoolean("unattended_access")) : this.isUnattendedAccess;
		this.isRequestApprover = userJSON.has("is_request_approver") ? Boolean.valueOf(userJSON.optBoolean("is_request_approver")) : this.isRequestApprover;
		this.isOrderApprover = userJSON.has("is_order_approver") ? Boolean.valueOf(userJSON.optBoolean("is_order_approver")) : this.isOrderApprover;
		this.isApprovalTypeUnlimited = userJSON.has("is_approval_type_unlimited") ? Boolean.valueOf(userJSON.optBoolean("is_approval_type_unlimited")) : this.isApprovalTypeUnlimited;
		this.isVIPUser = userJSON.has("is_vip_user") ? Boolean.valueOf(userJSON.optBoolean("is_vip_user")) : this.isVIPUser;
		this.isAdministrator = userJSON.has("is_administrator") ? Boolean.valueOf(userJSON.optBoolean("is_administrator")) : this.isAdministrator;
		// The raw value goes through ZODUtil.getLong rather than a typed getter; with no
		// approval_limit key the limit stays -1.
		this.approvalLimit = userJSON.has("approval_limit") ? ZODUtil.getLong(userJSON.opt("approval_limit")) : this.approvalLimit;
		this.projectRoleId = userJSON.has("project_role_id") ? userJSON.optString("project_role_id") : this.projectRoleId;
		// Stored last, after every field has been read, so the inherited json field refers to the
		// same object the fields were taken from, including keys not read above.
		this.json = userJSON;
	}
	
	@Override
	public String getId() {
		return null;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.APP_PERMISSION;
	}

	public Boolean getIsCreateApplication() {
		return isCreateApplication;
	}

	public ZODAppPermission setIsCreateApplication(Boolean isCreateApplication) {
		this.isCreateApplication = isCreateApplication;
		return this;
	}

	public Boolean getIsAccountSetup() {
		return isAccountSetup;
	}

	public ZODAppPermission setIsAccountSetup(Boolean isAccountSetup) {
		this.isAccountSetup = isAccountSetup;
		return this;
	}

	public Boolean getIsSubscription() {
		return isSubscription;
	}

	public ZODAppPermission setIsSubscription(Boolean isSubscription) {
		this.isSubscription = isSubscription;
		return this;
	}

	public Boolean getIsRemoteSupport() {
		return isRemoteSupport;
	}

	public ZODAppPermission setIsRemoteSupport(Boolean isRemoteSupport) {
		this.isRemoteSupport = isRemoteSupport;
		return this;
	}

	public Boolean getIsUnattendedAccess() {
		return isUnattendedAccess;
	}

	public ZODAppPermission setIsUnattendedAccess(Boolean isUnattendedAccess) {
		this.isUnattendedAccess = isUnattendedAccess;
		return this;
	}

	public Boolean getIsRequestApprover() {
		return isRequestApprover;
	}

	public ZODAppPermission setIsRequestApprover(Boolean isRequestApprover) {
		this.isRequestApprover = isRequestApprover;
		return this;
	}

	public Boolean getIsOrderApprover() {
		return isOrderApprover;
	}

	public ZODAppPermission setIsOrderApprover(Boolean isOrderApprover) {
		this.isOrderApprover = isOrderApprover;
		return this;
	}

	public Boolean getIsApprovalTypeUnlimited() {
		return isApprovalTypeUnlimited;
	}

	public ZODAppPermission setIsApprovalTypeUnlimited(Boolean isApprovalTypeUnlimited) {
		this.isApprovalTypeUnlimited = isApprovalTypeUnlimited;
		return this;
	}

	public Boolean getIsVIPUser() {
		return isVIPUser;
	}

	public ZODAppPermission setIsVIPUser(Boolean isVIPUser) {
		this.isVIPUser = isVIPUser;
		return this;
	}

	public Boolean getIsAdministrator() {
		return isAdministrator;
	}

	public ZODAppPermission setIsAdministrator(Boolean isAdministrator) {
		this.isAdministrator = isAdministrator;
		return this;
	}

	/**
	 * Returns -1 when no limit was read or set.
	 */
	public long getApprovalLimit() {
		return approvalLimit;
	}

	public ZODAppPermission setApprovalLimit(long approvalLimit) {
		this.approvalLimit = approvalLimit;
		return this;
	}
	
	public String getProjectRoleId() {
		return projectRoleId;
	}

	public ZODAppPermission setProjectRoleId(String projectRoleId) {
		this.projectRoleId = projectRoleId;
		return this;
	}
	
	@Override
	public JSONObject toJSONObject() {
		addProperty("create_application", isCreateApplication);
		addProperty("account_setup", isAccountSetup);
		addProperty("subscription", isSubscription);
		addProperty("remote_support", isRemoteSupport);
		addProperty("unattended_access", isUnattendedAccess);
		addProperty("is_request_approver", isRequestApprover);
		addProperty("is_order_approver", isOrderApprover);
		addProperty("is_approval_type_unlimited", isApprovalTypeUnlimited);
		addProperty("is_vip_user", isVIPUser);
		addProperty("is_administrator", isAdministrator);
		addProperty("approval_limit", approvalLimit);
		addProperty("project_role_id", projectRoleId);
		
		return super.toJSONObject();
	}
}
