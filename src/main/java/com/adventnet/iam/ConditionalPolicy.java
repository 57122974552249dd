/*
 * Conditional access policy model that adds org id, display name, enable flag, audience, MFA
 * settings, modified time and condition list to the lite form. Nested enums map client apps,
 * access outcomes and condition matching to stored integers, and DefaultPolicy lists built-in
 * policies with fixed ids. initialize reads a column-keyed map after the superclass does, and
 * getData writes fields back, leaving out those still at their -1 or null sentinel. MFA modes are
 * held both as a list and as an encoded bit set string in allowedModes; setAccessControl sets
 * both, and getMFAModes decodes the string lazily.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

public class ConditionalPolicy extends ConditionalPolicyLite {
	

    public enum ClientApp {
        
    	WEBCLIENT (0),
    	TPCLIENT (1);
    	
    	private int value;
    	
    	ClientApp(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
        
        /**
         * Returns null for an int with no matching constant.
         */
        public static ClientApp getClientApp(int value) {
        	for (ClientApp clientApp: ClientApp.values()) {
                if (clientApp.getValue() == value) {
                    return clientApp;
                }
            }
        	return null;
        }
    }
    
    public enum AccessControl {
        DENY (0),
        ALLOW_WITH_MFA (1),
        ALLOW (2);

        private int value;

        AccessControl(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        //Returns null if value is -1.
        public static AccessControl getAccessControl(int value) {
            if(value == -1){
                return null;
            }
            // Any other value with no matching constant also gives null.
            for (AccessControl accessControl: AccessControl.values()) {
                if (accessControl.getValue() == value) {
                    return accessControl;
                }
            }
            return null;
        }
    }
    
    public enum ConditionMatch {
        ALL(0),
        ANY(1);
        int value;
        
        ConditionMatch(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }

	public static final int ALL_USERS = 0;
	public static final int SELECTED_USERS = 1;
	
	public static final String CONDITIONAL_POLICY_KEY = "con_pol";
	public static final String EXTENDED_POLICY_SUFFIX = " Extended";
	public static final String DENY_POLICY_PREFIX = "deny_";

    /**
     * OLD_SAML and DEFAULT carry role -1; the others carry the role number given beside them.
     */
    public enum DefaultPolicy {
		OLD_SAML(-1, "10000"),
        DEFAULT(-1, "10001"),
        ADMIN(2, "10002"),
        MODERATOR(1, "10003"),
        MEMBER(0, "10004"),
        ;

        int role;
        String policyId;
        
        private static List<String> policyIds = null;
        
        private DefaultPolicy(int role, String policyId) {
            this.role = role;
            this.policyId = policyId;
        }
        
        public int getRole() {
            return this.role;
        }
        
        public String getPolicyId() {
            return this.policyId;
        }
        
        /**
         * Matches names case-insensitively, so "admin" returns ADMIN; unknown names give null.
         */
        public static DefaultPolicy getPolicy(String value) {
        	for (DefaultPolicy policy: DefaultPolicy.values()) {
                if (policy.name().equalsIgnoreCase(value)) {
                    return policy;
                }
            }
        	return null;
		}
        
        /**
         * Built on first call from the five enum ids plus "10005" and "10006", seven ids in all;
         * later calls return the same list instance.
         */
        public static List<String> getPolicyIds() {
        	if(policyIds == null) {
        		policyIds = new ArrayList<>();
        		for (DefaultPolicy policy: DefaultPolicy.values()) {
        			policyIds.add(policy.getPolicyId());
        		}
        		policyIds.add("10005");
        		policyIds.add("10006");
        	}
        	
        	return policyIds;
        }
    }

	private String zaid;
	
	private String displayName;
	
	//Id of the next condition in the policy order.
	private String nextId;
	
	/**
	 * -1 marks these ints as unset, and getData leaves unset ones out.
	 */
	private int enabled = -1;
	
	private int appliesTo = -1;
	
	private int mfaLifeTime = -1;
	
	/**
	 * Base64 URL-encoded bit set whose set bits are MFAPreference dbValue positions.
	 */
	private String allowedModes;
	
	private long modifiedTime = -1;
	
	private List<MFAPreference> mfaMode;
	
	private List<ConditionalAccess> conditionList;

	public ConditionalPolicy() {

	}

	/**
	 * Defaults the client apps to WEBCLIENT only; the superclass gets a null id and ALLOW.
	 */
	public ConditionalPolicy(String displayName,int appliesTo, ConditionMatch conditionMatch) {
		this(displayName, appliesTo, conditionMatch, Arrays.asList(ClientApp.WEBCLIENT));
	}

	public ConditionalPolicy(String displayName,int appliesTo, ConditionMatch conditionMatch, List<ClientApp> apps) {
		super(null, conditionMatch, AccessControl.ALLOW, apps);
		this.displayName = displayName;
		this.appliesTo = appliesTo;
	}
	
	public ConditionalPolicy(Map<String, Object> map) {
		initialize(map);
	}

	@Override
	public void initialize(Map<String,Object> map)
	{
	    super.initialize(map);
		this.zaid = getString(map.get("ZAID"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.enabled = getInteger(map, "ENABLED", this.enabled);
		this.appliesTo = getInteger(map, "APPLIES_TO", this.appliesTo);
		this.mfaLifeTime = getInteger(map, "MFA_LIFETIME", this.mfaLifeTime);
		this.allowedModes = getString(map.get("ALLOWED_MODES"));
		this.modifiedTime = getLong(map, "MODIFIED_TIME", this.modifiedTime);
		// Conditions are read from the key named after the ConditionalAccess class, falling back
		// to "CONDITION_LIST".
		this.conditionList = (List) map.get(ConditionalAccess.class.getName());
		this.conditionList = this.conditionList == null ? (List) map.get("CONDITION_LIST") : this.conditionList;
	}

	public String getZaid() {
		return zaid;
	}

    public String getDisplayName() {
		return displayName;
	}

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

	public int getEnabled() {
		return enabled;
	}

	/**
	 * Only 1 counts as enabled; unset (-1) counts as disabled.
	 */
	public boolean isEnabled() {
		return enabled == 1;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled ? 1 : 0;
	}

	public int getAppliesTo() {
		return appliesTo;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setAppliesTo(int appliesTo) {
		this.appliesTo = appliesTo;
	}

	public List<MFAPreference> getMFAModes() {
		// Modes are computed only when none are held and access is ALLOW_WITH_MFA; otherwise the
		// held list, possibly null, is returned.
		if(this.mfaMode == null && AccessControl.ALLOW_WITH_MFA == getAccessControl()) {
			List<MFAPreference> mfaMode = new ArrayList<>();
			if(IAMUtil.isValid(allowedModes)) {
				// Each preference whose dbValue bit is set is included, e.g. bits 1 and 3 select
				// the two preferences with those dbValues.
				BitSet bitSet = AccountsUtil.toBitSet(allowedModes);
				for (MFAPreference modes : MFAPreference.values()) {
					if(bitSet.get(modes.dbValue())) {
						mfaMode.add(modes);
					}
				}
				this.mfaMode = mfaMode;
			}
			else {
				for (MFAPreference modes : MFAPreference.values()) {
					// With no stored modes, all non-fallback preferences are allowed, plus
					// RECOVERY_CODE.
					if(modes == MFAPreference.RECOVERY_CODE || !modes.isFallBackOption()) { //Removing Fallback option and adding recovery code by default to access for all user.
						mfaMode.add(modes);
					}
				}
				this.mfaMode = mfaMode;
			}
		}
		return mfaMode;
	}

	/**
	 * accessControl must be non-null. For ALLOW_WITH_MFA with a list, the dbValue bits are encoded
	 * into allowedModes; otherwise allowedModes is cleared.
	 */
	public void setAccessControl(AccessControl accessControl, List<MFAPreference> mfaModes) {
		this.accessControl = accessControl.getValue();
		this.mfaMode = mfaModes;

		if (AccessControl.ALLOW_WITH_MFA == accessControl && mfaModes != null) {
			BitSet bitSet = new BitSet();
			for (MFAPreference modes : mfaModes) {
				bitSet.set(modes.dbValue(), true);
			}
			allowedModes = AccountsUtil.toBase64URLEncodedString(bitSet);
		} else {
			allowedModes = null;
		}
	}
	
	public String getAllowedModes() {
		return allowedModes;
	}
	
	public int getMfaLifeTime() {
		return mfaLifeTime;
	}

	public void setMfaLifeTime(int mfaLifeTime) {
		this.mfaLifeTime = mfaLifeTime;
	}
	
	public String getNextId() {
		return this.nextId;
	}
	
	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public List<ConditionalAccess> getAllConditionAccessList() {
		return conditionList;
	}

	@Override
	public Map<String, Object> getData() {
		// DISPLAY_NAME and NEXT_ID are always written, even when null; the remaining fields only
		// when set.
		Map<String, Object> map = super.getData();
		map.put("DISPLAY_NAME", this.displayName);
		map.put("NEXT_ID", this.nextId);
		if(this.enabled != -1) {
			map.put("ENABLED", this.enabled);
		}
		if(this.appliesTo != -1) {
			map.put("APPLIES_TO", this.appliesTo);
		}
		if(this.mfaLifeTime != -1) {
			map.put("MFA_LIFETIME", this.mfaLifeTime);
		}
		if(this.allowedModes != null) {
			map.put("ALLOWED_MODES", this.allowedModes);
		}
		if(this.modifiedTime != -1) {
			map.put("MODIFIED_TIME", this.modifiedTime);
		}
		if(this.conditionList != null) {
			map.put("CONDITION_LIST", this.conditionList);
		}
		return map;
	}
}
