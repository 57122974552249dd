/*
 * Holds one conditional policy in compact form: a condition id plus raw ints for match mode,
 * access control and allowed conditions, and an encoded string of allowed client apps. It converts
 * between three forms: a column map through initialize and getData, a '~'-joined string through
 * toLiteString and parseLiteString, and typed enums through the getters, which decode on demand.
 * An int of -1 means unset throughout.
 */
package com.adventnet.iam;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.ConditionMatch;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionalPolicyLite extends VO {
    private String conditionId;
    /**
     * Unlike the other int fields this one is protected. It stays -1 until set, and getData leaves
     * it out while it is -1.
     */
    protected int accessControl = -1;
    private int conditionMatches = -1;
    private int allowedConditions = -1;
    /**
     * Base64 URL encoding of a BitSet whose set bits are ClientApp values, produced by the
     * enum-based constructor.
     */
    private String allowedClients;
    /**
     * Decoded cache of allowedClients, filled by the enum constructor or on the first
     * getClientApps call.
     */
    private List<ClientApp> apps;
    public ConditionalPolicyLite() {
    }
    public ConditionalPolicyLite (String conditionId, int conditionMatches, int accessControl, String allowedClients,int allowedConditions) {
        this.conditionId = conditionId;
        this.accessControl = accessControl;
        this.conditionMatches = conditionMatches;
        this.allowedClients = allowedClients;
        this.allowedConditions = allowedConditions;
    }
    public ConditionalPolicyLite(String conditionId, ConditionMatch conditionMatch, AccessControl accessControl, List<ClientApp> clientApps) {
        // allowedConditions starts at -1 here, so getAllowedConditions returns null. A null
        // clientApps list throws NullPointerException in toBitSet's for-each loop.
        this(conditionId, conditionMatch.getValue(), accessControl.getValue(), AccountsUtil.toBase64URLEncodedString(toBitSet(clientApps)), -1);
        this.apps = clientApps;
    }

    @Override
    public void initialize(Map<String, Object> map) {
        super.initialize(map);
        conditionId = getString(map.get("CONDITION_ID"));
        conditionMatches= getInteger(map, "CONDITION_MATCH", conditionMatches);
        allowedClients = getString(map.get("ALLOWED_CLIENTS"));
        accessControl= getInteger(map, "ACCESS_CONTROL", accessControl);
        allowedConditions= getInteger(map, "ALLOWED_CONDITIONS", allowedConditions);
    }

    public String getConditionalId() {
        return conditionId;
    }
    public AccessControl getAccessControl() {
        return AccessControl.getAccessControl(accessControl);
    }
    public String getAllowedClients() {
        return allowedClients;
    }
    public List<ClientApp> getClientApps() {
        // When decoding yields null (an invalid string or no bits set), apps stays null and the
        // decode runs again on each later call.
        if (apps == null && allowedClients != null) {
            apps = toClientApps(allowedClients);
        }
        return apps;
    }
    private static BitSet toBitSet(List<ClientApp> clientApps) {
        BitSet bs = new BitSet();
        for(ClientApp app: clientApps) bs.set(app.getValue());
        return bs;
    }
    private  List<ClientApp> toClientApps(String apps) {
        // Returns null, not an empty list, both when the string is not valid and when it decodes
        // to no set bits.
        if (IAMUtil.isValid(apps)) {
            BitSet allowApps = AccountsUtil.toBitSet(apps);
            if (allowApps.cardinality() > 0) {
                List<ClientApp> clientApps = new ArrayList<>();
                // Results follow ClientApp declaration order. Set bits that match no ClientApp
                // value are dropped.
                for (ClientApp app : ClientApp.values()) {
                    if (allowApps.get(app.getValue())) {
                        clientApps.add(app);
                    }
                }
                return clientApps;
            }
        }
        return null;
    }
    public List<ConditionType> getAllowedConditions() {
        // When the field is -1 the method returns null. Otherwise each ConditionType whose value
        // bit is set in the converted BitSet is kept. The local variable shadows the field, so the
        // argument needs this.
        if(allowedConditions!= -1) {
            BitSet allowedConditions = AccountsUtil.toBitSet((this.allowedConditions));
            List<ConditionType> conditionTypes = new ArrayList<>();
            for (ConditionType conditionType : ConditionType.values()) {
                if (allowedConditions.get(conditionType.getValue())) {
                    conditionTypes.add(conditionType);
                }
            }
            return conditionTypes;
        }
        return null;
    }
    public ConditionMatch getConditionMatch() {
        // Any stored value other than ALL's, including -1 for unset, reports ANY.
        return ConditionMatch.ALL.getValue() == conditionMatches ? ConditionMatch.ALL: ConditionMatch.ANY;
    }
    public boolean isConditionMatchAny() {
        return ConditionMatch.ANY == getConditionMatch();
    }
    public void setConditionMatch(ConditionMatch match) {
        this.conditionMatches = match.getValue();
    }

    @Override
    public Map<String, Object> getData() {
        // CONDITION_ID is always put, even when null. The other keys appear only when set, so
        // initialize leaves absent fields as they were.
        Map<String, Object> map = new HashMap<>();
        map.put("CONDITION_ID", conditionId);
        if(conditionMatches!=-1) {
            map.put("CONDITION_MATCH", conditionMatches);
        }
        if(allowedClients!=null) {
            map.put("ALLOWED_CLIENTS", allowedClients);
        }
        if(accessControl!=-1) {
            map.put("ACCESS_CONTROL", accessControl);
        }
        if(allowedConditions!=-1) {
            map.put("ALLOWED_CONDITIONS", allowedConditions);
        }
        return map;
    }

    // '~'-separated fields, in the order parseLiteString reads them back
    public String toLiteString() {
        // For example, id "c1", match 1, access 2, clients "ab" and conditions 5 give
        // "c1~1~2~ab~5".
        StringBuilder sb = new StringBuilder();
        sb.append(conditionId).append("~");
        sb.append(conditionMatches).append("~");
        sb.append(accessControl).append("~");
        sb.append(allowedClients).append("~");
        sb.append(allowedConditions);
        return sb.toString();
    }

    public static ConditionalPolicyLite parseLiteString(String liteString) {
        ConditionalPolicyLite conditionalPolicyLite = null;
        // A string with fewer than five fields yields null, and fields past the fifth are ignored.
        // A null string throws NullPointerException on split.
        String[] policyDetails = liteString.split("~");
        if(policyDetails.length > 4) {
            // Goes through the int constructor, so apps stays null until getClientApps decodes
            // allowedClients.
            conditionalPolicyLite = new ConditionalPolicyLite(policyDetails[0], IAMUtil.getInt(policyDetails[1]), IAMUtil.getInt(policyDetails[2]), policyDetails[3], IAMUtil.getInt(policyDetails[4]));
        }
        return conditionalPolicyLite;
    }
}
