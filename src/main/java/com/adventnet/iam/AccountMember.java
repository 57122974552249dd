/*
 * Represents an app account member on top of AppServiceMember, where the ZAAID is stored as the
 * member's zid. Building from a map fills ZID from ZAAID when it is absent and marks the entry as
 * an app. getData adds ZAAID and a USER_ROLE back into the exported map.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsUtil;

import java.util.List;
import java.util.Map;

public class AccountMember extends AppServiceMember {

    public AccountMember() {}

    public AccountMember(long zuid, String zarid) {
        super(getString(zuid), zarid);
    }

    public AccountMember(String zuid, List<String> zarids) {
        super(zuid, zarids);
    }

    public AccountMember(Map<String, Object> map) {
        super(map);
        initialize(map);
    }

    /**
     * Changes the caller's map in place: ZID falls back to the string form of ZAAID, and IS_APP is
     * always set to true before the parent reads the map.
     */
    @Override
    public void initialize(Map<String, Object> map) {
        if (!map.containsKey("ZID")) {
            map.put("ZID", getString(map.get("ZAAID")));
        }
        map.put("IS_APP", true);
        super.initialize(map);
    }

    /**
     * The ZAAID is kept in the zid slot, so getZAAID returns the same value through getZID.
     */
    public AccountMember setZAAID(long zaaid) {
        return setZaaid(getString(zaaid));
    }

    public AccountMember setZaaid(String zaaid) {
        super.setZid(zaaid);
        return this;
    }

    @Deprecated
    public AccountMember setUserRole(String userRole) {
        super.setRole(userRole);
        return this;
    }

    public long getZAAID() {
        return super.getZID();
    }

    /**
     * Translates the numeric role codes "0", "1" and "2" to the ZARIDs for User, Admin and
     * SuperAdmin; any other stored role is returned unchanged.
     */
    @Deprecated
    public String getUserRole() {
        String role = super.getRole();
        if (role == null) {
            return null;
        }
        switch (role) {
            case "0":
                return AccountsUtil.getZARID("User");
            case "1":
                return AccountsUtil.getZARID("Admin");
            case "2":
                return AccountsUtil.getZARID("SuperAdmin");
            default:
                return role;
        }
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> map = super.getData();
        map.put("ZAAID", super.getZid());
        map.put("USER_ROLE", getUserRole());
        return map;
    }
}
