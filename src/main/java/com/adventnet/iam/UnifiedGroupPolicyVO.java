/*
 * Defines the fixed catalogue of unified-group policies and a value object for one stored policy
 * row. Each UnifiedGroupPolicies constant carries four things: its name, a default value kept as
 * text, the Java type that text should be read as, and a policy kind. A static map, built once
 * from values(), turns a stored name back into its constant. UnifiedGroupPolicyVO is filled from a
 * column-name-to-value map, either through the map constructor or a later initialize call. After
 * that it only offers read accessors.
 */
package com.adventnet.iam;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class UnifiedGroupPolicyVO extends VO {
	
	public static final String ROLE_BASED_POLICY = "role.based.policy";
	public static final String OTHER_POLICY = "other.policy";
	
	/**
	 * Two constants are not role-based: DEFAULT_POLICY and MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP.
	 * For every role-based constant, the default is the numeric value of an
	 * AccountsConstants.UnifiedGroupMemberRole written as a string; for example,
	 * DELETE_UNIFIED_GROUP gets ADMIN's value. Each constant's policy name matches its constant
	 * name, which keeps the lookup map one-to-one.
	 */
	public enum UnifiedGroupPolicies {
		DEFAULT_POLICY("DEFAULT_POLICY",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue()),Integer.class, OTHER_POLICY),
		DELETE_UNIFIED_GROUP("DELETE_UNIFIED_GROUP",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		UPDATE_UNIFIED_GROUP_STATUS("UPDATE_UNIFIED_GROUP_STATUS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		UPDATE_UNIFIED_GROUP_DETAILS("UPDATE_UNIFIED_GROUP_DETAILS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		UPDATE_UNIFIED_GROUP_SERVICE_SYNC("UPDATE_UNIFIED_GROUP_SERVICE_SYNC",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		ADD_UNIFIED_GROUP_MEMBER("ADD_UNIFIED_GROUP_MEMBER",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		UPDATE_UNIFIED_GROUP_MEMBER_ROLE("UPDATE_UNIFIED_GROUP_MEMBER_ROLE",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		UPDATE_UNIFIED_GROUP_MEMBER_STATUS("UPDATE_UNIFIED_GROUP_MEMBER_STATUS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		DELETE_UNIFIED_GROUP_MEMBER("DELETE_UNIFIED_GROUP_MEMBER",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_UNIFIED_GROUP_PROPERTY_OPERATIONS("PERFORM_UNIFIED_GROUP_PROPERTY_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_UNIFIED_GROUP_SYNC_OPERATIONS("PERFORM_UNIFIED_GROUP_SYNC_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_UNIFIED_GROUP_POLICY_OPERATIONS("PERFORM_UNIFIED_GROUP_POLICY_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_SMART_CONSTRAINT_OPERATIONS("PERFORM_SMART_CONSTRAINT_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_SMART_GROUP_OPERATIONS("PERFORM_SMART_GROUP_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		DELETE_SMART_GROUP_AND_SUBRESOURCES("DELETE_SMART_GROUP_AND_SUBRESOURCES",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		CREATE_UNIFIED_PUBLIC_GROUP_INVITATION("CREATE_UNIFIED_PUBLIC_GROUP_INVITATION",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		INVITE_USERS_TO_UNIFIED_GROUP("INVITE_USERS_TO_UNIFIED_GROUP",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		ADD_UNIFIED_SUB_GROUP("ADD_UNIFIED_SUB_GROUP",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		CREATE_UNIFIED_SUBGROUP("CREATE_UNIFIED_SUBGROUP",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		PERFORM_UNIFIED_GROUP_REALM_OPERATIONS("PERFORM_UNIFIED_GROUP_REALM_OPERATIONS",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		GET_APIS_ALLOW_GROUP_SUPER_ADMIN("GET_APIS_ALLOW_GROUP_SUPER_ADMIN",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		GET_APIS_ALLOW_GROUP_ADMIN("GET_APIS_ALLOW_GROUP_ADMIN",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.ADMIN.getValue()),Integer.class, ROLE_BASED_POLICY),
		GET_APIS_ALLOW_GROUP_MODERATOR("GET_APIS_ALLOW_GROUP_MODERATOR",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue()),Integer.class, ROLE_BASED_POLICY),
		GET_APIS_ALLOW_GROUP_MEMBER("GET_APIS_ALLOW_GROUP_MEMBER",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.MEMBER.getValue()),Integer.class, ROLE_BASED_POLICY),
		GET_APIS_ALLOW_GROUP_VIEWER("GET_APIS_ALLOW_GROUP_VIEWER",String.valueOf(AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue()), Integer.class, ROLE_BASED_POLICY), 
		/**
		 * This is the only default that is a plain count rather than a role value. It is still
		 * stored as the text "500" and typed Integer.
		 */
		MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP("MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP","500", Integer.class, OTHER_POLICY);
		
		private String policy;
		/**
		 * The default is kept as a String even though javaClass is Integer.class for every
		 * constant, so readers must parse it themselves.
		 */
		private String value;
		private Class<?> javaClass;
		/**
		 * Holds either ROLE_BASED_POLICY or OTHER_POLICY, and every constant passes one of the
		 * two.
		 */
		private String policyType;
		
		UnifiedGroupPolicies(String policy, String value, Class<?> javaClass, String policyType) {
            this.policy = policy;
            this.value = value;
            this.javaClass = javaClass;
            this.policyType = policyType;
        }
		
		public String getPolicyName() {
            return policy;
        }
		
		public String getValue() {
            return value;
        }
		
		public Class<?> getJavaClass() {
            return javaClass;
        }
		
		/**
		 * True only for ROLE_BASED_POLICY. Because equals is called on the constant rather than on
		 * the field, a null policyType would just give false.
		 */
		public boolean isRoleBasedPolicy() {
			return (ROLE_BASED_POLICY.equals(this.policyType));
		}
		
		/**
		 * This name-to-constant index is declared before the static block for a reason. Enum
		 * constants are created first, and static members then initialise in textual order, so the
		 * map already exists when the block fills it.
		 */
		public static final Map<String, UnifiedGroupPolicies> ENUMANDVALUESMAP = new ConcurrentHashMap<>();
		static {
	         // computeIfAbsent keeps the first constant registered under a name. values() runs in
	         // declaration order, so a later constant that reused an existing name would never
	         // reach the map.
	         Stream.of(values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getPolicyName(), k -> enumValue));
	    }
		
		/**
		 * Returns null for a name that matches no constant. A null name throws
		 * NullPointerException, because ConcurrentHashMap rejects null keys.
		 */
		public static UnifiedGroupPolicies getUnifiedGroupPolicy(String policyName) {
			return ENUMANDVALUESMAP.get(policyName);
        }
	}
	
	
	/**
	 * Holds the raw stored name, not the enum. Pass it to
	 * UnifiedGroupPolicies.getUnifiedGroupPolicy to resolve it.
	 */
	private String policyName = null;
	private String policyValue = null;
	/**
	 * These defaults stay in place if the no-argument constructor is used and initialize is never
	 * called: enabled, both times -1, and the strings null.
	 */
	private boolean isEnabled = true;
	private String addedBy = null;
	private String modifiedBy = null;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public UnifiedGroupPolicyVO() {

	}

	public UnifiedGroupPolicyVO(Map<String, Object> fieldsMap) {
		super(fieldsMap);
		// This call runs after super(fieldsMap) returns. That matters because this class's field
		// initialisers only run once the superclass constructor has finished, so any value set
		// before then would be reset to the defaults above.
		initialize(fieldsMap);
	}

	@Override
	public void initialize(Map<String, Object> fieldsMap) {
		super.initialize(fieldsMap);
		// These are plain casts: an absent key gives null, and a non-String value throws
		// ClassCastException.
		this.policyName = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPOLICY.POLICY_NAME.column());
		this.policyValue = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPOLICY.POLICY_VALUE.column());
		// The helper receives the field's current value as its last argument. On an object that
		// was already filled, that means the old value is passed instead of the declared default.
		this.isEnabled = getBooleanValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPPOLICY.IS_ENABLED.column(), this.isEnabled);
		this.addedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPOLICY.ADDED_BY.column());
		this.modifiedBy = (String) fieldsMap.get(Accounts.RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_BY.column());
		this.createdTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPPOLICY.CREATED_TIME.column(), this.createdTime);
		this.modifiedTime = getLongValue(fieldsMap, Accounts.RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_TIME.column(), this.modifiedTime);
	}

	public String getPolicyName() {
		return this.policyName;
	}

	public String getPolicyValue() {
		return this.policyValue;
	}

	public boolean isEnabled() {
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
