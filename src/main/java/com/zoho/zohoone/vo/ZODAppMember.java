package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Value Object class of App Member API data.
 */
public class ZODAppMember extends ZODResourceObject {
	
	private static final Logger LOGGER = Logger.getLogger(ZODAppMember.class.getName());
	
	private String zuid;
	private String emailId;
	/**
	 * Set only by the JSON constructor, from "zuid" or else "email_id". It is not written back by
	 * toJSONObject.
	 */
	private String zuidOrEmail;
	
	private String firstName;
	private String lastName;
	
	/**
	 * Boxed so that "not set" (null) stays distinct from false. The confirmation and active
	 * getters throw on null; the role flag getters read null as false.
	 */
	private Boolean isConfirmed;
	private Boolean isActive;
	
	/**
	 * -1 marks "user_role" as not supplied. Only the JSON constructor ever replaces it.
	 */
	private int userRole = -1;
	
	private String roleId;
	private String profileId;
	private ZODAppPermission permission;
	
	private List<ZODAppDepartment> departments;
	
	private Boolean isAdmin;
	private Boolean isAgent;
	private Boolean isAdvanced;
	private Boolean isLightUser;
	private Boolean isDeveloper;
	private Boolean isMonitorUser;
	private Boolean isSDAdmin;
	private Boolean isSiteAdmin;
	private Boolean isTechnician;
	private Boolean isEmployeeProfile;
	private Boolean isActiveForChat;
	
	private String employeeId;
	private String designationId;
	private String departmentId;
	private String locationId;
	private String jobTitle;
	private String serviceUserType;
	private JSONObject submittedTo;
	private JSONObject approver;
	private JSONObject contributor;
	private JSONObject reportingManager;
	private String reportingTo;
	
	private JSONArray modules;
	private JSONArray multipleRoles;
	private JSONArray siteIds;
	private JSONArray groupIds;
	private JSONArray contactGroupIds;
	private JSONArray monitorGroupIds;
	
	/**
	 * Child services reuse this class but are built without the zuid or email_id requirement.
	 */
	private List<ZODAppMember> childServices;
	private JSONArray stages;
	
	public ZODAppMember ( JSONObject jsonObject ) throws ZohoOneException {
		this(jsonObject, false);
	}
	
	public ZODAppMember ( JSONObject jsonObject, boolean isChildService ) throws ZohoOneException {
		// A null object is always rejected. A top-level member also needs "zuid" or "email_id",
		// but child services are exempt and may carry neither.
		if (jsonObject == null || ( ! isChildService && ! jsonObject.has("zuid") && ! jsonObject.has("email_id"))) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		
		// Each field keeps its current value when its key is absent. Inside this constructor that
		// value is still the default, so missing keys leave null, or -1 for userRole. "zuid" takes
		// precedence: "email_id" is only used when no "zuid" key exists. The zuid field is also
		// filled from "zuid", so getId on a JSON-built member prefers it over emailId.
		this.zuid = jsonObject.has("zuid") ? jsonObject.optString("zuid") : this.zuid;
		this.zuidOrEmail = jsonObject.has("zuid") ? jsonObject.optString("zuid") : this.zuidOrEmail;
		this.zuidOrEmail = this.zuidOrEmail == null && jsonObject.has("email_id") ? jsonObject.optString("email_id") : this.zuidOrEmail;
		this.emailId = jsonObject.has("email_id") ? jsonObject.optString("email_id") : this.emailId;
		this.firstName = jsonObject.has("first_name") ? jsonObject.optString("first_name") : this.firstName;
		this.lastName = jsonObject.has("last_name") ? jsonObject.optString("last_name") : this.lastName;
		
		// Both branches must be Boolean for the null in the else branch to survive. With a plain
		// boolean from optBoolean, the ternary would unbox the else branch, and an unset field
		// would throw a NullPointerException. optBoolean gives false for a value it cannot read as
		// a boolean, so a present but unreadable key is stored as false, not null.
		this.isConfirmed = jsonObject.has("is_confirmed") ? (Boolean) jsonObject.optBoolean("is_confirmed") : this.isConfirmed;
		this.isActive = jsonObject.has("is_active") ? (Boolean) jsonObject.optBoolean("is_active") : this.isActive;
		
		this.userRole = jsonObject.has("user_role") ? ZODUtil.getInt(jsonObject.opt("user_role")) : this.userRole;
		
		// Order matters here: when both "is_admin" and "is_org_admin" are present, the next line
		// overwrites this one, so "is_org_admin" wins. toJSONObject writes the single isAdmin
		// value back under both keys.
		this.isAdmin = jsonObject.has("is_admin") ? (Boolean) jsonObject.optBoolean("is_admin") : this.isAdmin;
		this.isAdmin = jsonObject.has("is_org_admin") ? (Boolean) jsonObject.optBoolean("is_org_admin") : this.isAdmin;
		this.isAgent = jsonObject.has("is_agent") ? (Boolean) jsonObject.optBoolean("is_agent") : this.isAgent;
		this.isAdvanced = jsonObject.has("advanced") ? (Boolean) jsonObject.optBoolean("advanced") : this.isAdvanced;
		this.isDeveloper = jsonObject.has("is_developer") ? (Boolean) jsonObject.optBoolean("is_developer") : this.isDeveloper;
		this.isMonitorUser = jsonObject.has("monitor_user") ? (Boolean) jsonObject.optBoolean("monitor_user") : this.isMonitorUser;
		this.isSDAdmin = jsonObject.has("is_sdadmin") ? (Boolean) jsonObject.optBoolean("is_sdadmin") : this.isSDAdmin;
		this.isSiteAdmin = jsonObject.has("is_siteadmin") ? (Boolean) jsonObject.optBoolean("is_siteadmin") : this.isSiteAdmin;
		this.isLightUser = jsonObject.has("is_light_user") ? (Boolean) jsonObject.optBoolean("is_light_user") : this.isLightUser;
		this.isTechnician = jsonObject.has("is_technician") ? (Boolean) jsonObject.optBoolean("is_technician") : this.isTechnician;
		this.isEmployeeProfile = jsonObject.has("enable_employee_profile") ? (Boolean) jsonObject.optBoolean("enable_employee_profile") : this.isEmployeeProfile;
		this.isActiveForChat = jsonObject.has("active_for_chat") ? (Boolean) jsonObject.optBoolean("active_for_chat") : this.isActiveForChat;
		
		this.roleId = jsonObject.has("role_id") ? jsonObject.optString("role_id") : this.roleId;
		this.profileId = jsonObject.has("profile_id") ? jsonObject.optString("profile_id") : this.profileId;
		this.designationId = jsonObject.has("org_designation_id") ? jsonObject.optString("org_designation_id") : this.designationId;
		this.departmentId = jsonObject.has("org_department_id") ? jsonObject.optString("org_department_id") : this.departmentId;
		this.locationId = jsonObject.has("org_location_id") ? jsonObject.optString("org_location_id") : this.locationId;
		
		this.employeeId = jsonObject.has("employee_number") ? jsonObject.optString("employee_number") : this.employeeId;
		this.jobTitle = jsonObject.has("job_title") ? jsonObject.optString("job_title") : this.jobTitle;
		this.serviceUserType = jsonObject.has("service_user_type") ? jsonObject.optString("service_user_type") : this.serviceUserType;
		this.reportingTo = jsonObject.has("reporting_to") ? jsonObject.optString("reporting_to") : this.reportingTo;
		
		// optJSONObject gives null when the key holds something other than an object. A present
		// key of the wrong type therefore sets the field to null.
		this.submittedTo = jsonObject.has("submittedto") ? jsonObject.optJSONObject("submittedto") : this.submittedTo;
		this.approver = jsonObject.has("approver") ? jsonObject.optJSONObject("approver") : this.approver;
		this.contributor = jsonObject.has("contributor") ? jsonObject.optJSONObject("contributor") : this.contributor;
		this.reportingManager = jsonObject.has("reportingManager") ? jsonObject.optJSONObject("reportingManager") : this.reportingManager;
		
		this.modules = jsonObject.has("modules") ? jsonObject.optJSONArray("modules") : this.modules;
		this.stages = jsonObject.has("stages") ? jsonObject.optJSONArray("stages") : this.stages;
		this.multipleRoles = jsonObject.has("multiple_roles") ? jsonObject.optJSONArray("multiple_roles") : this.multipleRoles;
		this.siteIds = jsonObject.has("site_ids") ? jsonObject.optJSONArray("site_ids") : this.siteIds;
		this.groupIds = jsonObject.has("group_ids") ? jsonObject.optJSONArray("group_ids") : this.groupIds;
		this.contactGroupIds = jsonObject.has("contact_group_ids") ? jsonObject.optJSONArray("contact_group_ids") : this.contactGroupIds;
		this.monitorGroupIds = jsonObject.has("monitor_group_ids") ? jsonObject.optJSONArray("monitor_group_ids") : this.monitorGroupIds;
		
		// The presence of the key alone triggers construction. A non-object value reaches
		// ZODAppPermission as null.
		if (jsonObject.has("permission")) {
			ZODAppPermission permission = new ZODAppPermission(jsonObject.optJSONObject("permission"));
			this.permission = permission;
		}
		
		if (jsonObject.has("departments")) {
			JSONArray departmentsArr = jsonObject.optJSONArray("departments");
			// A missing or empty "departments" array leaves departments null rather than an empty
			// list. Callers must null-check getDepartments.
			if ( ! ZODUtil.isEmptyUsingJSONArray(departmentsArr) ) {
				List<ZODAppDepartment> departmentsList = new ArrayList<ZODAppDepartment>(departmentsArr.length());
				for ( int i=0 ; i < departmentsArr.length() ; i++ ) {
					// optJSONObject(i) gives null for an element that is not an object, and that
					// null is passed straight to the ZODAppDepartment constructor.
					JSONObject departmentJson = departmentsArr.optJSONObject(i);
					ZODAppDepartment department = new ZODAppDepartment(departmentJson);
					departmentsList.add(department);
				}
				this.departments = departmentsList;
			}
		}
		
		if (jsonObject.has("child_services")) {
			JSONArray childServicesArr = jsonObject.optJSONArray("child_services");
			if ( ! ZODUtil.isEmptyUsingJSONArray(childServicesArr) ) {
				List<ZODAppMember> childServiceList = new ArrayList<ZODAppMember>(childServicesArr.length());
				for ( int i=0 ; i < childServicesArr.length() ; i++ ) {
					JSONObject childServiceJson = childServicesArr.optJSONObject(i);
					// Children are built with isChildService set, so they skip the identity check.
					// Any nested "child_services" are parsed the same way, to any depth.
					ZODAppMember childService = new ZODAppMember(childServiceJson, true);
					childServiceList.add(childService);
				}
				this.childServices = childServiceList;
			}
		}
		
		// The raw input object is kept in the inherited json field after all fields are read from
		// it.
		this.json = jsonObject;
	}
	
	/**
	 * isConfirmed decides where the identifier goes: a confirmed member is keyed by zuid, any
	 * other by email ID. Role ID is required; a null for either argument is logged and rejected.
	 */
	public ZODAppMember ( String zuidOrEmailID, String roleID, boolean isConfirmed, boolean isActive ) throws ZohoOneException {
		if (zuidOrEmailID == null || roleID == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail or Role ID is null. ZuidOrEmail : {0}, Role ID : {1}", new Object[]{zuidOrEmailID, roleID});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		// Exactly one of zuid and emailId is set, so getId returns the given identifier in both
		// cases.
		if (isConfirmed) {
			this.zuid = zuidOrEmailID;
		}
		else {
			this.emailId = zuidOrEmailID;
		}
		
		this.roleId = roleID;
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	/**
	 * Same as the role-only form, but profile ID is also required. All three string arguments must
	 * be non-null.
	 */
	public ZODAppMember ( String zuidOrEmailID, String roleID, String profileID, boolean isConfirmed, boolean isActive ) throws ZohoOneException {
		if (zuidOrEmailID == null || roleID == null || profileID == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail or Role ID or Profile ID is null. ZuidOrEmail : {0}, Role ID : {1}, Profile ID : {2}", new Object[]{zuidOrEmailID, roleID, profileID});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		if (isConfirmed) {
			this.zuid = zuidOrEmailID;
		}
		else {
			this.emailId = zuidOrEmailID;
		}
		
		this.roleId = roleID;
		this.profileId = profileID;
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	/**
	 * Identifier-only form: role and profile stay null. The identifier is routed to zuid or
	 * emailId by isConfirmed.
	 */
	public ZODAppMember ( String zuidOrEmailID, boolean isConfirmed, boolean isActive ) throws ZohoOneException {
		if (zuidOrEmailID == null) {
			LOGGER.log(Level.WARNING, "ZuidOrEmail is null.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		if (isConfirmed) {
			this.zuid = zuidOrEmailID;
		}
		else {
			this.emailId = zuidOrEmailID;
		}
		
		this.isConfirmed = isConfirmed;
		this.isActive = isActive;
	}
	
	/**
	 * Get ID of App Member
	 * @return {@code String} - App Member ID
	 */
	@Override
	public String getId () {
		// zuid is preferred and emailId is the fallback. The result is null only when neither is
		// set.
		return this.zuid != null ? this.zuid : this.emailId;		
	}
	
	/**
	 * Get API Resource name
	 * @return {@code ZODUtil.ZODResource} - App Member resource
	 */
	@Override
	public ZODUtil.ZODResource getResource () {
		return ZODUtil.ZODResource.APP_MEMBER;
	}
	
	/**
	 * Set ZUID of the App Member
	 * @param zuid Zuid
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setZuid(String zuid) {
		this.zuid = zuid;
		return this;
	}
	
	/**
	 * Get ZUID of the App Member
	 * @return {@code String} - Zuid of the App Member
	 */
	public String getZuid() {
		return this.zuid;
	}
	
	/**
	 * Set Email ID of the App Member
	 * @param emailId Email ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setEmailId(String emailId) {
		this.emailId = emailId;
		return this;
	}
	
	/**
	 * Get Email ID of the App Member
	 * @return {@code String} - Email ID of the App Member
	 */
	public String getEmailId() {
		return this.emailId;
	}
	
	/**
	 * Set First Name of the App Member
	 * @param firstName First Name
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}
	
	/**
	 * Get First Name of the App Member
	 * @return {@code String} - First Name of the App Member
	 */
	public String getFirstName() {
		return this.firstName;
	}
	
	/**
	 * Set Last Name of the App Member
	 * @param lastName Last Name
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}
	
	/**
	 * Get Last Name of the App Member
	 * @return {@code String} - Last Name of the App Member
	 */
	public String getLastName() {
		return this.lastName;
	}
	
	/**
	 * Set the confirmation status of the App Member
	 * @param isConfirmed true - If App member is confirmed | false - If App member is not confirmed
	 * @return <code>ZODAppMember</code> object
	 */
	public ZODAppMember setIsConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
		return this;
	}
	
	/**
	 * Get the confirmation status of the App Member
	 * @return <code>boolean</code> - true | false
	 * @throws ZohoOneException If the value is not set
	 */
	public boolean getIsConfirmed() throws ZohoOneException {
		// Unlike the role flags, an unset confirmation state is reported as an exception rather
		// than read as false. A member parsed from JSON without "is_confirmed" stays unset until
		// setIsConfirmed is called.
		if (this.isConfirmed == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isConfirmed property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isConfirmed;
	}
	
	/**
	 * Set the active status of the App Member
	 * @param isActive true - If App member is active | false - If App member is not active
	 * @return <code>ZODAppMember</code> object
	 */
	public ZODAppMember setIsActive(boolean isActive) {
		this.isActive = isActive;
		return this;
	}
	
	/**
	 * Get the active status of the App Member
	 * @return <code>boolean</code> - true | false
	 * @throws ZohoOneException If the value is not set
	 */
	public boolean getIsActive() throws ZohoOneException {
		// An unset active state throws here too. It stays unset for JSON input lacking
		// "is_active".
		if (this.isActive == null) {
			LOGGER.log(Level.WARNING, "Value is not set properly for isActive property.");
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_VALUE);
		}
		return this.isActive;
	}
	
	/**
	 * Set Role ID of the App Member
	 * @param roleId App Member Role ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setRoleId(String roleId) {
		this.roleId = roleId;
		return this;
	}
	
	/**
	 * Get Role ID of the App Member
	 * @return {@code String} - App Member Role ID
	 */
	public String getRoleId() {
		return this.roleId;
	}
	
	/**
	 * Set Profile ID of the App Member
	 * @param profileId App Member Profile ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setProfileId(String profileId) {
		this.profileId = profileId;
		return this;
	}
	
	/**
	 * Get Profile ID of the App Member
	 * @return {@code String} - App Member Profile ID
	 */
	public String getProfileId() {
		return this.profileId;
	}
	
	/**
	 * Get Designation ID of the App Member
	 * @return {@code String} - App Member Designation ID
	 */
	public String getDesignationId() {
		return designationId;
	}
	
	/**
	 * Set Designation ID of the App Member
	 * @param designationId App Member Designation ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setDesignationId(String designationId) {
		this.designationId = designationId;
		return this;
	}
	
	/**
	 * Get Employee ID of the App Member
	 * @return {@code String} - App Member Employee ID
	 */
	public String getEmployeeId() {
		return employeeId;
	}
	
	/**
	 * Set Employee ID of the App Member
	 * @param employeeId App Member Employee ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
		return this;
	}
	
	/**
	 * Get Department ID of the App Member
	 * @return {@code String} - App Member Department ID
	 */
	public String getDepartmentId() {
		return departmentId;
	}
	
	/**
	 * Set Department ID of the App Member
	 * @param departmentId App Member Department ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
		return this;
	}
	
	/**
	 * Get Location ID of the App Member
	 * @return {@code String} - App Member Location ID
	 */
	public String getLocationId() {
		return locationId;
	}
	
	/**
	 * Set Location ID of the App Member
	 * @param locationId App Member Location ID
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setLocationId(String locationId) {
		this.locationId = locationId;
		return this;
	}
	
	/**
	 * Get Admin Permission status of the App Member
	 * @return <code>true</code> - If App Member is Admin | <code>false</code> - If App Member is not Admin
	 */
	public boolean getIsAdmin() {
		// A null flag reads as false, so this getter cannot tell "not sent" from false. The field
		// itself stays null, and toJSONObject still passes null for it.
		return this.isAdmin == null ? false : this.isAdmin;
	}
	
	/**
	 * Set Admin Permission of the App Member
	 * @param isAdmin <code>true</code> - Admin | <code>false</code> - Not admin
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
		return this;
	}
	
	/**
	 * Get Agent Permission status of the App Member
	 * @return <code>true</code> - If App Member is agent | <code>false</code> - If App Member is not agent
	 */
	public boolean getIsAgent() {
		return this.isAgent == null ? false : this.isAgent;
	}
	
	/**
	 * Set Agent Permission of the App Member
	 * @param isAgent <code>true</code> - Agent | <code>false</code> - Not agent
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsAgent(boolean isAgent) {
		this.isAgent = isAgent;
		return this;
	}
	
	/**
	 * Get Advanced Permission of App Member
	 * @return <code>true</code> - Is Advanced | <code>false</code> - Not Advanced
	 */
	public boolean getIsAdvanced() {
		return this.isAdvanced == null ? false : this.isAdvanced;
	}
	
	/**
	 * Set Advanced Permission of the App Member
	 * @param isAdvanced <code>true</code> - Advanced | <code>false</code> - Not advanced
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsAdvanced(boolean isAdvanced) {
		this.isAdvanced = isAdvanced;
		return this;
	}
	
	/**
	 * Get Light User Permission of App Member
	 * @return <code>true</code> - Is Light User | <code>false</code> - Not Light User
	 */
	public boolean getIsLightUser() {
		return this.isLightUser == null ? false : this.isLightUser;
	}
	
	/**
	 * Set LightUser Permission of the App Member
	 * @param isLightUser <code>true</code> - Light User | <code>false</code> - Not Light User
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsLightUser(boolean isLightUser) {
		this.isLightUser = isLightUser;
		return this;
	}
	
	/**
	 * Get Developer Permission of App Member
	 * @return <code>true</code> - Is Developer | <code>false</code> - Not Developer
	 */
	public boolean getIsDeveloper() {
		return this.isDeveloper == null ? false : this.isDeveloper;
	}
	
	/**
	 * Set Developer Permission of the App Member
	 * @param isDeveloper <code>true</code> - Developer | <code>false</code> - Not Developer
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsDeveloper(boolean isDeveloper) {
		this.isDeveloper = isDeveloper;
		return this;
	}
	
	/**
	 * Get Monitor User Permission of App Member
	 * @return <code>true</code> - Is Monitor User | <code>false</code> - Not Monitor User
	 */
	public boolean getIsMonitorUser() {
		return this.isMonitorUser == null ? false : this.isMonitorUser;
	}
	
	/**
	 * Set Monitor User Permission of the App Member
	 * @param isMonitorUser <code>true</code> - Monitor User | <code>false</code> - Not Monitor User
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsMonitorUser(boolean isMonitorUser) {
		this.isMonitorUser = isMonitorUser;
		return this;
	}
	
	/**
	 * Get Service Desk Admin Permission of App Member
	 * @return <code>true</code> - Is Service Desk Admin | <code>false</code> - Not Service Desk Admin
	 */
	public boolean getIsSDAdmin() {
		return this.isSDAdmin == null ? false : this.isSDAdmin;
	}
	
	/**
	 * Set Service Desk Admin Permission of the App Member
	 * @param isSDAdmin <code>true</code> - Service Desk Admin | <code>false</code> - Not Service Desk Admin
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsSDAdmin(boolean isSDAdmin) {
		this.isSDAdmin = isSDAdmin;
		return this;
	}
	
	/**
	 * Get Site Admin Permission status of App Member 
	 * @return <code>true</code> - Is site admin | <code>false</code> - Not a site admin
	 */
	public boolean getIsSiteAdmin() {
		return this.isSiteAdmin == null ? false : this.isSiteAdmin;
	}
	
	/**
	 * Set Site Admin Permission of the App Member
	 * @param isSiteAdmin <code>true</code> - Site Admin | <code>false</code> - Not Site Admin
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsSiteAdmin(boolean isSiteAdmin) {
		this.isSiteAdmin = isSiteAdmin;
		return this;
	}
	
	/**
	 * Get Technician Permission status of App Member
	 * @return <code>true</code> - Is technician | <code>false</code> - Not a technician
	 */
	public boolean getIsTechnician() {
		return this.isTechnician == null ? false : this.isTechnician;
	}
	
	/**
	 * Set Technician Permission of the App Member
	 * @param isTechnician <code>true</code> - Technician | <code>false</code> - Not Technician
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsTechnician(boolean isTechnician) {
		this.isTechnician = isTechnician;
		return this;
	}
	
	/**
	 * Get Enable Employee profile of App Member
	 * @return <code>true</code> If employee profile is enabled | <code>false</code> If employee profile is not enabled 
	 */
	public boolean getIsEmployeeProfile() {
		return this.isEmployeeProfile == null ? false : this.isEmployeeProfile;
	}
	
	/**
	 * Set Enable Employee profile of the App Member
	 * @param isEmployeeProfile <code>true</code> If employee profile is enabled | <code>false</code> If employee profile is not enabled
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setIsEmployeeProfile(boolean isEmployeeProfile) {
		this.isEmployeeProfile = isEmployeeProfile;
		return this;
	}
	
	/**
	 * Get Job Title of App Member
	 * @return {@code String} - App Member Job Title
	 */
	public String getJobTitle() {
		return this.jobTitle;
	}
	
	/**
	 * Set Job title of the App Member
	 * @param jobTitle App Member Job Title
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
		return this;
	}
	
	/**
	 * Get Service User Type
	 * @return {@code String} - License Type
	 */
	public String getServiceUserType() {
		return this.serviceUserType;
	}
	
	/**
	 * Set Service User Type
	 * @param serviceUserType Type of the user License
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setServiceUserType(String serviceUserType) {
		this.serviceUserType = serviceUserType;
		return this;
	}
	
	/**
	 * Get roles associated with the App Member
	 * @return {@code JSONArray} - Roles associated with the App Member
	 */
	public JSONArray getMultipleRoles() {
		return this.multipleRoles;
	}
	
	/**
	 * Set Multiple roles of the App Member
	 * @param multipleRoles Multiple roles
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setMultipleRoles(JSONArray multipleRoles) {
		this.multipleRoles = multipleRoles;
		return this;
	}
	
	/**
	 * Get sites associated with the App Member
	 * @return {@code JSONArray} - Sites associated with the App Member
	 */
	public JSONArray getSiteIds() {
		return this.siteIds;
	}
	
	/**
	 * Set Site IDs of the App Member
	 * @param siteIds Site IDs
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setSiteIds(JSONArray siteIds) {
		this.siteIds = siteIds;
		return this;
	}
	
	/**
	 * Get Groups associated with the App Member
	 * @return {@code JSONArray} - Groups associated with the App Member
	 */
	public JSONArray getGroupIds() {
		return this.groupIds;
	}
	
	/**
	 * Set Group IDs of the App Member
	 * @param groupIds Group IDs
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setGroupIds(JSONArray groupIds) {
		this.groupIds = groupIds;
		return this;
	}

	/**
	 * Get contact Groups associated with the App Member
	 * @return {@code JSONArray} - Contact Groups associated with the App Member
	 */
	public JSONArray getContactGroupIds() {
		return this.contactGroupIds;
	}
	
	/**
	 * Set contact Group IDs of the App Member
	 * @param contactGroupIds contact Group IDs
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setContactGroupIds(JSONArray contactGroupIds) {
		this.contactGroupIds = contactGroupIds;
		return this;
	}
	
	/**
	 * Get monitor Group IDs associated with the App Member
	 * @return {@code JSONArray} - Monitor Group IDs associated with the App Member
	 */
	public JSONArray getMonitorGroupIds() {
		return this.monitorGroupIds;
	}
	
	/**
	 * Set Monitor Group IDs of the App Member
	 * @param monitorGroupIds Monitor Group IDs
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setMonitorGroupIds(JSONArray monitorGroupIds) {
		this.monitorGroupIds = monitorGroupIds;
		return this;
	}
	
	/**
	 * Get Permissions of App Member
	 * @return {@code ZODAppPermission} - App Permissions associated with App Member
	 */
	public ZODAppPermission getPermission() {
		return this.permission;
	}
	
	/**
	 * Set Permissions associated with the App Member
	 * @param permission Permission
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setPermission(ZODAppPermission permission) {
		this.permission = permission;
		return this;
	}
	
	/**
	 * Get Departments associated with App Member
	 * @return {@code List<ZODAppDepartment>} - Departments associated with App Member
	 */
	public List<ZODAppDepartment> getDepartments() {
		return this.departments;
	}
	
	/**
	 * Set Departments associated with the App Member
	 * @param departments List of Departments
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setDepartments(List<ZODAppDepartment> departments) {
		this.departments = departments;
		return this;
	}
	
	/**
	 * Add Department to the list of Departments
	 * @param department Department
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember addDepartment(ZODAppDepartment department) {
		// The list is created lazily on first add. A list passed to setDepartments is stored as
		// given, not copied, so adding here changes the caller's list too.
		if (this.departments == null) {
			this.departments = new ArrayList<ZODAppDepartment>();
		}
		this.departments.add(department);
		return this;
	}
	
	/**
	 * Returns null, not an empty list, when the input had no child services or an empty array.
	 */
	public List<ZODAppMember> getChildServices() {
		return this.childServices;
	}
	
	/**
	 * The list is stored as given, without copying.
	 */
	public ZODAppMember setChildServices(List<ZODAppMember> childServices) {
		this.childServices = childServices;
		return this;
	}
	
	public ZODAppMember addChildService(ZODAppMember childService) {
		// Same lazy creation as addDepartment. A list from setChildServices is stored as given, so
		// it is modified in place.
		if (this.childServices == null) {
			this.childServices = new ArrayList<ZODAppMember>();
		}
		this.childServices.add(childService);
		return this;
	}
	
	/**
	 * Get modules associated with the App Member
	 * @return {@code JSONArray} - Modules associated with the App Member
	 */
	public JSONArray getModules() {
		return this.modules;
	}
	
	/**
	 * Set modules for the App Member
	 * @param modules modules
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setModules(JSONArray modules) {
		this.modules = modules;
		return this;
	}
	
	/**
	 * Get Reporting manager of the App Member
	 * @return {@code JSONObject} - Reporting manager details
	 */
	public JSONObject getReportingManager() {
		return this.reportingManager;
	}
	
	/**
	 * Set reporting manager of the App Member
	 * @param reportingManager Reporting manager
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setReportingManager(JSONObject reportingManager) {
		this.reportingManager = reportingManager;
		return this;
	}
	
	/**
	 * Get Who the App member submitted 
	 * @return {@code JSONObject} - To whom the App Member submitted to
	 */
	public JSONObject getSubmittedTo() {
		return this.submittedTo;
	}
	
	/**
	 * Set who the App member submitted to
	 * @param submittedTo Recipient's details
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setSubmittedTo(JSONObject submittedTo) {
		this.submittedTo = submittedTo;
		return this;
	}
	
	/**
	 * Get Approver details of the app Member
	 * @return {@code JSONObject} - Approver details
	 */
	public JSONObject getApprover() {
		return this.approver;
	}
	
	/**
	 * Set the Approver for App Member
	 * @param approver Approver details
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setApprover(JSONObject approver) {
		this.approver = approver;
		return this;
	}
	
	/**
	 * Get the contributor details of the App Member
	 * @return {@code JSONObject} - Contributor details
	 */
	public JSONObject getContributor() {
		return this.contributor;
	}
	
	/**
	 * Set contributor for App Member
	 * @param contributor Contributor details
	 * @return {@code ZODAppMember} Object
	 */
	public ZODAppMember setContributor(JSONObject contributor) {
		this.contributor = contributor;
		return this;
	}
	
	/**
	 * Get the Active for chat status of App Member
	 * @return <code>true</code> If the App Member is Active for chat | <code>false</code>
	 *  If the App Member is not active for chat
	 */
	public boolean getIsActiveForChat() {
		return this.isActiveForChat == null ? false : this.isActiveForChat;
	}
	
	/**
	 * Set status of the App Member to active for chat
	 * @param isActiveForChat <code>true</code> If the App Member is Active for chat | 
	 * <code>false</code> If the App Member is not active for chat
	 */
	public void setIsActiveForChat(boolean isActiveForChat) {
		// Unlike the other setters this returns nothing, so it cannot sit in the middle of a
		// setter chain.
		this.isActiveForChat = isActiveForChat;
	}

	@Override
	public JSONObject toJSONObject () {
		// Every field is handed to addProperty, including nulls. Fields never set, such as unsent
		// flags, therefore appear here as null values.
		addProperty("zuid", this.zuid);
		addProperty("email_id", this.emailId);
		addProperty("first_name", this.firstName);
		addProperty("last_name", this.lastName);
		addProperty("is_confirmed", this.isConfirmed);
		addProperty("is_active", this.isActive);
		addProperty("is_admin", this.isAdmin);
		// Same value as "is_admin". The constructor accepts either key, so both are written.
		addProperty("is_org_admin", this.isAdmin);
		addProperty("is_agent", this.isAgent);
		addProperty("advanced", this.isAdvanced);
		addProperty("is_developer", this.isDeveloper);
		addProperty("monitor_user", this.isMonitorUser);
		addProperty("is_sdadmin", this.isSDAdmin);
		addProperty("is_siteadmin", this.isSiteAdmin);
		addProperty("is_light_user", this.isLightUser);
		addProperty("is_technician", this.isTechnician);
		addProperty("enable_employee_profile", this.isEmployeeProfile);
		addProperty("active_for_chat", this.isActiveForChat);
		addProperty("role_id", this.roleId);
		addProperty("profile_id", this.profileId);
		addProperty("org_designation_id", this.designationId);
		addProperty("org_department_id", this.departmentId);
		addProperty("org_location_id", this.locationId);
		addProperty("employee_number", this.employeeId);
		addProperty("job_title", this.jobTitle);
		addProperty("service_user_type", this.serviceUserType);
		addProperty("reporting_to", this.reportingTo);
		addProperty("submittedto", this.submittedTo);
		addProperty("approver", this.approver);
		addProperty("contributor", this.contributor);
		addProperty("reportingManager", this.reportingManager);
		addProperty("modules", this.modules);
		addProperty("stages", this.stages);
		addProperty("multiple_roles", this.multipleRoles);
		addProperty("site_ids", this.siteIds);
		addProperty("group_ids", this.groupIds);
		addProperty("contact_group_ids", this.contactGroupIds);
		addProperty("monitor_group_ids", this.monitorGroupIds);
		if (this.permission != null) {
			JSONObject permissionJson = this.permission.toJSONObject();
			addProperty("permission", permissionJson);
		}
		// Departments are only written when the list is non-empty. An empty list is omitted
		// entirely, never sent as an empty array.
		if ( ! ZODUtil.isEmpty(this.departments) ) {
			JSONArray departmentsArr = new JSONArray();
			for (ZODAppDepartment department : this.departments) {
				JSONObject departmentJson = department.toJSONObject();
				departmentsArr.put(departmentJson);
			}
			addProperty("departments", departmentsArr);
		}
		
		// Each child is serialised by its own toJSONObject, so nested child services are written
		// recursively, like the constructor reads them.
		if ( ! ZODUtil.isEmpty(this.childServices) ) {
			JSONArray childServicesArr = new JSONArray();
			for (ZODAppMember childService : this.childServices) {
				JSONObject childServiceJson = childService.toJSONObject();
				childServicesArr.put(childServiceJson);
			}
			addProperty("child_services", childServicesArr);
		}

		// The properties gathered through addProperty above are returned through the superclass.
		return super.toJSONObject();
	}
	
}
