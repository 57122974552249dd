/*
 * Holds one user's membership in an app or org: ids, an active flag, a user type and roles. Roles
 * arrive either as a single USER_ROLE string or as comma-joined USER_ROLES text, which is split
 * into the zarids list. getRole and getZarids each fall back on the other form when theirs is
 * missing. getData joins zarids back into USER_ROLES; toAccountMember and toServiceOrgMember pass
 * that map to those types, and getMemberRoles resolves each zarid through AccountsUtil.getAppRole.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServiceMember extends VO {
	private String zaid      = null;
	private String zid       = null;
	private String zuid      = null;
	private int    orgType		= -1;

	/**
	 * 1 means active; isActive() tests for exactly 1, and getUserStatus returns the raw number.
	 */
	private int isActive   = 1;
	private int userType	= -1;

	/**
	 * userRole holds a single role, userRoles the raw comma-joined text, and zarids the split
	 * list; getData rebuilds userRoles from zarids.
	 */
	private String userRole = null;
	private String userRoles= null;
	private List<String> zarids = null;
	private long modifiedTime	= -1;
	private long createdTime	= -1;

	/**
	 * Role numbers are 0, 1, 2 and 5. EXTERNAL_USER applies to service orgs but not app accounts;
	 * the other three apply to both.
	 */
	public static enum UserRole {

		NORMAL(0, true, true),
		MODERATOR(1, true, true),
		ADMIN(2, true, true),
		EXTERNAL_USER(5, true, false);

		private int roleInt;
		private boolean applicableForServiceOrg;
		private boolean applicableForAppAccount;

		UserRole(int roleInt, boolean applicableForServiceOrg, boolean applicableForAppAccount){
			setRoleInt(roleInt);
			setApplicableForServiceOrg(applicableForServiceOrg);
			setApplicableForAppAccount(applicableForAppAccount);
		}

		public boolean isApplicableForServiceOrg() {
			return applicableForServiceOrg;
		}

		private void setApplicableForServiceOrg(boolean applicableForServiceOrg) {
			this.applicableForServiceOrg = applicableForServiceOrg;
		}

		public boolean isApplicableForAppAccount() {
			return applicableForAppAccount;
		}

		private void setApplicableForAppAccount(boolean applicableForAppAccount) {
			this.applicableForAppAccount = applicableForAppAccount;
		}

		public int getRoleInt() {
			return roleInt;
		}

		private void setRoleInt(int roleInt) {
			this.roleInt = roleInt;
		}
	}

	public AppServiceMember(){
		super();
	}

	/**
	 * The string goes under USER_ROLES, so it is split on commas: "a,b" yields two zarids, and
	 * userRole stays null.
	 */
	public AppServiceMember(String zuid, String userRole){
		super();
		Map<String, Object> map=new HashMap<String,Object>(3);
		map.put("ZUID", zuid);
		map.put("USER_ROLES", userRole);
		initialize(map);
	}

	/**
	 * The number is stored as text under USER_ROLE: role 2 yields userRole "2" and no zarids.
	 */
	public AppServiceMember(String zuid, int userRole){
		super();
		Map<String, Object> map=new HashMap<String,Object>(3);
		map.put("ZUID", zuid);
		map.put("USER_ROLE", getString(userRole));
		initialize(map);
	}

	public AppServiceMember(String zuid, List<String> userRoles) {
		super();
		Map<String, Object> map = new HashMap<String,Object>(3);
		map.put("ZUID", zuid);
		// The list is joined here and split again in initialize, so an element that contains a
		// comma comes back as two entries.
		map.put("USER_ROLES", String.join(",", userRoles));
		initialize(map);
	}

	public AppServiceMember(Map<String,Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String,Object> map) {
		setZaid((String)map.get("ZAID"));
		setZid((String)map.get("ZID"));
		setOrgType(getInteger(map, "ORG_TYPE", -1));
		setZuid(getString(map.get("ZUID")));
		setActive(getInteger(map, "IS_ACTIVE", 1));
		setRole(getString(map.get("USER_ROLE")));
		
		// zarids is replaced only when USER_ROLES is present. The list from Arrays.asList has a
		// fixed size, so adding to the list that getZarids returns throws
		// UnsupportedOperationException.
		userRoles = (String)map.get("USER_ROLES");
		if (userRoles != null) {
			setZarids(Arrays.asList(userRoles.split(",")));
		}
		
		
		// A missing USER_TYPE becomes 1, not the field's starting -1; isFreeUser looks for 2.
		setUserType(getInteger(map, "USER_TYPE", 1));

		setModifiedTime(getLongValue(map, "MODIFIED_TIME", -1));
		setCreatedTime(getLongValue(map, "CREATED_TIME", -1));
		
		super.initialize(map);
	}

	public AppServiceMember setZID(long zid) {
		return setZid(getString(zid));
	}

	public AppServiceMember setZid(String zid) { 
		this.zid = zid;
		return this;
	}

	public AppServiceMember setZaid(String zoID) {
		this.zaid = zoID;
		return this;
	}

	public AppServiceMember setOrgType(int orgType) {
		this.orgType = orgType;
		return this;
	}

	public AppServiceMember setZUID(long zuid) {
		return setZuid(getString(zuid));
	}

	public AppServiceMember setZuid(String zuid) {
		this.zuid = zuid;
		return this;
	}

	public AppServiceMember setActive(int isActive) {
		this.isActive = isActive;
		return this;
	}

	public AppServiceMember setRole(String userRole) {
		this.userRole = userRole;
		return this;
	}
	

	public AppServiceMember setZarids(List<String> zarids) {
		this.zarids = zarids;
		return this;
	}
	
	public AppServiceMember setUserType(int userType) {
		this.userType = userType;
		return this;
	}

	public AppServiceMember setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
		return this;
	}

	public AppServiceMember setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
		return this;
	}

	public long getZID() {
		return IAMUtil.getLong(getZid());
	}

	public String getZid() {
		return zid;
	}

	public int getOrgType() {
		return orgType;
	}

	public long getZUID() {
		return IAMUtil.getLong(zuid);
	}

	public String getZuid() {
		return zuid;
	}
	
	public boolean isActive() {
		return isActive == 1;
	}
	
	public int getUserStatus() {
		return isActive;
	}

	/**
	 * Returns the single role, or the member's first role when no single
	 * role is set. Use getZarids() instead.
	 */
	@Deprecated
	public String getRole() {
		// When both forms are set, userRole wins; the list is consulted only when userRole is
		// null.
		if(userRole == null && zarids != null){
			return zarids.get(0);
		}
		return userRole;
	}
	
	public List<String> getZarids(){
		// Builds a new one-element list on each call, so edits to it are not kept; otherwise
		// returns the stored list itself.
		if(zarids == null && userRole != null){
			List<String> role = new ArrayList<String>(1);
			role.add(userRole);
			return role;
		}
		return zarids;
	}
	
	public int getUserType() {
		return userType;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	public String getZaid() {
		return zaid;
	}
	
	
	/**
	 * zarids for which getAppRole returns null are dropped; the result is null only when the
	 * member has no roles in either form.
	 */
	public List<Role> getMemberRoles(){
		if(getZarids() != null) {
			List<Role> roles = new ArrayList<Role>();
			for(String zarid : getZarids()) {
				Role role = AccountsUtil.getAppRole(zarid);
				if(role != null)
					roles.add(role);
			}
			return roles;
		}
		return null;
	}

	@Override
	public Map<String,Object> getData(){
		Map<String,Object> map = new HashMap<String, Object>(6);
		map.put("ZAID", zaid);
		map.put("ZID", zid);
		map.put("ORG_TYPE", orgType);
		map.put("ZUID", zuid);
		map.put("IS_ACTIVE", isActive);
		map.put("USER_ROLE", userRole);
		
		// Overwrites the userRoles field as a side effect, so [a, b] becomes "a,b". With no
		// zarids, the last raw text read is written unchanged.
		if(zarids != null) {
			userRoles = String.join(",", zarids);
		}
		map.put("USER_ROLES", userRoles);
		map.put("USER_TYPE", userType);
		map.put("MODIFIED_TIME", modifiedTime);
		map.put("CREATED_TIME", createdTime);
		return map;
	}

	public boolean isFreeUser() {
		return this.getUserType() == 2;
	}

	public AccountMember toAccountMember() {
		return new AccountMember(getData());
	}

	public ServiceOrgMember toServiceOrgMember() {
		return new ServiceOrgMember(getData());
	}
}
