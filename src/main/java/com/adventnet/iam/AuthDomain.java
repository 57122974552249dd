/*
 * Holds one auth domain's fields as a value object, filled from a column map by initialize and
 * turned back into a map by getData. The integer fields use -1 to mean unset, so getData writes
 * only fields that have been set. The password policy is not part of the map; getPasswordPolicy
 * fetches it through the IAM proxy on first request and keeps it on the instance.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VO class for <code>AuthDomain</code>.
 *
 */
public class AuthDomain extends VO {

    private static final Logger LOGGER = Logger.getLogger(AuthDomain.class.getName());
    private String zaid = null;
    private String domainName = null;
    private String displayName = null;
    private int allowedAuthTypes = -1;
    private int configuredAuthTypes = -1;
    /**
     * Kept as an int rather than a boolean so that -1 can mean unknown, separate from 1 (enabled)
     * and 0 (disabled).
     */
    private int isEnabled = -1;
    private String nextId = null;
    private PasswordPolicy passwordPolicy = null;

    public AuthDomain() {
    }

    public AuthDomain(Map<String, Object> map) {
        super(map);
        initialize(map);
    }

    public AuthDomain(String domainName, String displayName, boolean isEnabled) {
        this.domainName = domainName;
        this.displayName = displayName;
        this.isEnabled = isEnabled ? 1 : 0;
    }

    @Override
    public void initialize(Map<String, Object> map) {
        super.initialize(map);
        this.zaid = getString(map.get("ZAID"));
        this.domainName = getString(map.get("DOMAIN_NAME"));
        this.displayName = getString(map.get("DISPLAY_NAME"));
        // The field's current value is passed as the fallback for a missing key, so on a fresh
        // object an absent column leaves -1.
        this.allowedAuthTypes = getInteger(map, "ALLOWED_AUTH_TYPES", this.allowedAuthTypes);
        this.configuredAuthTypes = getInteger(map, "CONFIGURED_AUTH_TYPES", this.configuredAuthTypes);
        this.isEnabled = getInteger(map, "IS_ENABLED", this.isEnabled);
        this.nextId = getString(map.get("NEXT_ID"));
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getAllowedAuthTypes() {
        return this.allowedAuthTypes;
    }

    public int getConfiguredAuthTypes() {
        return this.configuredAuthTypes;
    }

    /**
     * Both 0 and -1 give false, so an unset flag reads as disabled.
     */
    public boolean isEnabled() {
        return isEnabled == 1;
    }

    public String getNextId() {
        return this.nextId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setisEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled ? 1 : 0;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public PasswordPolicy getPasswordPolicy() {
        // The policy is fetched only when both the zaid and the domain name pass IAMUtil.isValid.
        // If the fetch throws IAMException, the warning is logged, the field stays null, null is
        // returned, and the next call tries again.
        if (IAMUtil.isValid(this.domainName) && IAMUtil.isValid(this.zaid)) {
            if (this.passwordPolicy == null) {
                try {
                    this.passwordPolicy = IAMProxy._getIAMInstance().getAuthDomainVOAPI().getPasswordPolicy(this.zaid, this.domainName);
                }
                catch (IAMException iAMexception) {
                    LOGGER.log(Level.WARNING, "Exception occured while getting password policy");
                }
            }
        }
        return this.passwordPolicy;
    }

    /**
     * For example, new AuthDomain("d", "D", true) has no zaid or nextId and its auth types are -1,
     * so the map holds only DOMAIN_NAME, DISPLAY_NAME and IS_ENABLED=1, provided both strings pass
     * IAMUtil.isValid.
     */
    @Override
    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>();
        if (IAMUtil.isValid(this.zaid)) {
            map.put("ZAID", this.zaid);
        }
        if (IAMUtil.isValid(this.domainName)) {
            map.put("DOMAIN_NAME", this.domainName);
        }
        if (IAMUtil.isValid(this.displayName)) {
            map.put("DISPLAY_NAME", this.displayName);
        }
        if (this.isEnabled != -1) {
            map.put("IS_ENABLED", this.isEnabled);
        }
        if (this.allowedAuthTypes != -1) {
            map.put("ALLOWED_AUTH_TYPES", this.allowedAuthTypes);
        }
        if (this.configuredAuthTypes != -1) {
            map.put("CONFIGURED_AUTH_TYPES", this.configuredAuthTypes);
        }
        if (IAMUtil.isValid(this.nextId)) {
            map.put("NEXT_ID", this.nextId);
        }
        return map;
    }
}
