/*
 * Models a sign-in routing policy: which users it covers, its idle and session timeouts, and which
 * primary sign-in modes and SAML, JWT and OIDC configurations it allows. It is filled from a
 * column map in initialize or through setters. getData turns it back into a map and omits each
 * numeric, mode or id field that is still unset (-1 or null). Allowed modes are kept as base64url
 * text of a bit set indexed by each mode's getPrimaryMode value, and removed modes as an int;
 * getSigninPrimaryModes decodes the former once and caches the result.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutingPolicy extends VO
{
    /**
     * These are the values meant for appliesTo; nothing in this class checks that appliesTo holds
     * one of them.
     */
    public static final int ALL_USERS = 0;
    public static final int SELECTED_USERS = 1;
    public static final String ROUTING_POLICY_KEY = "rou_pol";
    
    private String zaid;
    private String policyId;
    private String nextId;
    private String displayName; 
    /**
     * The value -1 means unset, and getData skips any numeric field that holds it, so a real value
     * of -1 would never be written.
     */
    private int enabled = -1;
    private int appliesTo = -1;
    private int idleTimeOut = -1;
    private int sessionTimeOut = -1;
    /**
     * Base64url text of a bit set in which bit i is on for the mode whose getPrimaryMode() is i;
     * null means unset.
     */
    private String allowedModes=null;
    /**
     * Int form of the bit set built by removePrimaryModes; -1 means unset.
     */
    private int removedModes = -1;
    private long modifiedTime = -1l;
    /**
     * Cache for getSigninPrimaryModes. setPrimaryModes fills it directly, but initialize does not,
     * so after loading from a map the list is decoded from allowedModes on first use.
     */
    private List<AccountsConstants.SignInPrimaryModes> primaryModes;
    private String[] samlIds;
    private String[] jwtIds;
    private String[] oidcIds;

    /**
     * The policy starts enabled (1). The mode and id fields stay null, so getData omits them until
     * setPrimaryModes is called.
     */
    public RoutingPolicy(String displayName , int appliesTo, int idleTimeOut, int sessionTimeOut) 
    {
        super();
        this.displayName = displayName;
        this.appliesTo = appliesTo;
        this.idleTimeOut = idleTimeOut;
        this.sessionTimeOut = sessionTimeOut;
        this.enabled = 1;
    }
    
    public RoutingPolicy()
    {
        super();
    }
    
    /**
     * super() is called without the map. The data reaches the parent only through initialize,
     * which calls super.initialize(data) itself.
     */
    public RoutingPolicy(Map<String, Object> data)
    {
        super();
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data)
    {
        super.initialize(data);
        zaid = getString(data.get("ZAID"));
        policyId = getString(data.get("POLICY_ID"));
        displayName = getString(data.get("DISPLAY_NAME"));
        enabled = getInteger(data, "ENABLED", enabled);
        appliesTo = getInteger(data, "APPLIES_TO", appliesTo);
        idleTimeOut = getInteger(data, "IDLE_TIMEOUT", idleTimeOut);
        sessionTimeOut = getInteger(data, "SESSION_TIMEOUT", sessionTimeOut);
        allowedModes = getString(data.get("ALLOWED_MODES"));
        removedModes = getInteger(data, "REMOVED_MODES", removedModes);
        modifiedTime = getLong(data, "MODIFIED_TIME", modifiedTime);
        // Each id list arrives as one comma-joined string; for example, "a,b" gives {"a","b"}. A
        // missing column leaves the array as it was, which is null on a fresh object. getData
        // joins the array back with the same separator.
        String ids = getString(data.get("SAML_IDS"));
        if(ids != null) {
            samlIds = ids.split(",");
        }
        ids = getString(data.get("JWT_IDS"));
        if(ids != null) {
            jwtIds = ids.split(",");
        }
        ids = getString(data.get("OIDC_IDS"));
        if(ids != null) {
            oidcIds = ids.split(",");
        }
    }
    
    public String getPolicyId() {
        return policyId;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Stored as 1 or 0 so that -1 can keep meaning unset; isEnabled is true only for 1.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled ? 1 : 0;
    }
    public void setAppliesTo(int appliesTo) {
        this.appliesTo = appliesTo;
    }
    public void setIdleTimeOut(int idleTimeOut) {
        this.idleTimeOut = idleTimeOut;
    }
    public void setSessionTimeOut(int sessionTimeOut) {
        this.sessionTimeOut = sessionTimeOut;
    }

    /**
     * Replaces the allowed modes completely. For example, modes whose getPrimaryMode values are 0
     * and 2 set bits 0 and 2, and that bit set is stored as base64url text. The id arrays are kept
     * as given, and a null primaryModes list throws NullPointerException in the loop.
     */
    public void setPrimaryModes(List<AccountsConstants.SignInPrimaryModes> primaryModes, String[] samlIds, String[] jwtIds, String[] oidcIds) {
        this.primaryModes = primaryModes;
        BitSet primaryModeBitSet = new BitSet();
        for (AccountsConstants.SignInPrimaryModes primaryMode:primaryModes) {
            primaryModeBitSet.set(primaryMode.getPrimaryMode(), true);
        }
        this.allowedModes = AccountsUtil.toBase64URLEncodedString(primaryModeBitSet);
        this.samlIds = samlIds;
        this.jwtIds = jwtIds;
        this.oidcIds = oidcIds;
    }

    /**
     * Sets one bit per mode index in a new bit set, so each call replaces the previous mask rather
     * than adding to it. allowedModes and the cached primaryModes are left unchanged.
     */
    public void removePrimaryModes(List<AccountsConstants.SignInPrimaryModes> primaryModes) {
        BitSet removedModeBitSet = new BitSet();
        for (AccountsConstants.SignInPrimaryModes primaryMode:primaryModes) {
            removedModeBitSet.set(primaryMode.getPrimaryMode(), true);
        }
        this.removedModes = AccountsUtil.toInt(removedModeBitSet);
    }
    
    public void setNextId(String nextId) 
    {
        this.nextId = nextId;
    }
    
    public String getNextId() 
    {
        return nextId;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public boolean isEnabled() {
        return enabled == 1;
    }

    public int getEnabled()
    {
        return enabled;
    }
    
    public int getAppliesTo() {
        return appliesTo;
    }
    
    public int getIdleTimeOut() {
        return idleTimeOut;
    }
    
    
    public int getSessionTimeOut() {
        return sessionTimeOut;
    }

    public String getAllowedModes()
    {
        return allowedModes;
    }


    public int getRemovedModes()
    {
        return removedModes;
    }
    
    public String getZaid() {
        return zaid;
    }

    public List<AccountsConstants.SignInPrimaryModes> getSigninPrimaryModes() {
        // When allowedModes is valid, every enum value whose index bit is set is kept, in enum
        // declaration order. Otherwise the list from getAllPrimaryModes is used. Either list is
        // cached and returned as-is on later calls.
        if(primaryModes == null) {
            if (IAMUtil.isValid(allowedModes)) {
                BitSet signInPrimaryModeBitSet = AccountsUtil.toBitSet(allowedModes);
                List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
                for(AccountsConstants.SignInPrimaryModes signInPrimaryMode: AccountsConstants.SignInPrimaryModes.values()) {
                    if(signInPrimaryModeBitSet.get(signInPrimaryMode.getPrimaryMode())) {
                        primaryModes.add(signInPrimaryMode);
                    }
                }
                this.primaryModes = primaryModes;
            } else {
                this.primaryModes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
            }
        }
        return this.primaryModes;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are also what
     * getData will join.
     */
    public String[] getSAMLAuthIds() throws IAMException {
        return samlIds;
    }


    public String[] getJWTAuthIds() throws IAMException {
        return jwtIds;
    }

    public String[] getOIDCAuthIds() throws IAMException {
        return oidcIds;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Builds a column map with the keys initialize reads, plus NEXT_ID, which initialize never
     * reads. DISPLAY_NAME, POLICY_ID, NEXT_ID and ZAID are put even when they are null.
     */
    public Map<String, Object> getData()
    {
        Map<String, Object> data = new HashMap<>();
        data.put("DISPLAY_NAME", this.displayName);
        data.put("POLICY_ID", this.policyId);
        data.put("NEXT_ID", this.nextId);
        data.put("ZAID", this.zaid);
        if(enabled != -1) {
            data.put("ENABLED", this.enabled);
        }
        if(appliesTo != -1) {
            data.put("APPLIES_TO", this.appliesTo);
        }
        if(idleTimeOut != -1) {
            data.put("IDLE_TIMEOUT", this.idleTimeOut);
        }
        if(sessionTimeOut != -1) {
            data.put("SESSION_TIMEOUT", this.sessionTimeOut);
        }
        if(allowedModes != null) {
            data.put("ALLOWED_MODES", this.allowedModes);
        }
        if(removedModes != -1) {
            data.put("REMOVED_MODES", this.removedModes);
        }
        if(samlIds != null) {
            data.put("SAML_IDS", String.join(",", samlIds));
        }
        if(jwtIds != null) {
            data.put("JWT_IDS", String.join(",", jwtIds));
        }
        if(oidcIds != null) {
            data.put("OIDC_IDS", String.join(",", oidcIds));
        }
        if(modifiedTime != -1l) {
            data.put("MODIFIED_TIME", this.modifiedTime);
        }
        return data;
    }

}
