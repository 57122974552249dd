/*
 * Holds one re-authentication rule made of an interval, a flag for skipping login time, and an
 * action ID, all changeable through setters after construction.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;

/**
 * <P>
 * This class represents the ReauthRule
 * </P>
 *
 */

public class ReauthRule {

    public static final String CODE           = "code";

    public static final String LAST_REAUTH_TIME = "lrt";

    /**
     * Each no-argument instance reads this default from AccountsConfiguration when the object is
     * created, so later changes to that setting do not reach existing rules.
     */
    private int reauthInterval = AccountsConfiguration.DEFAULT_REAUTH_INTERVAL_SECONDS.toIntValue();

    private boolean skipLoginTime = false;

    private String actionID = null;

    public ReauthRule() {}

    public ReauthRule(int reauthInterval, boolean skipLoginTime, String actionID) {
        this.reauthInterval = reauthInterval;
        this.skipLoginTime = skipLoginTime;
        this.actionID = actionID;
    }

    public boolean isSkipLoginTime() {
        return skipLoginTime;
    }

    public void setSkipLoginTime(boolean skipLoginTime) {
        this.skipLoginTime = skipLoginTime;
    }

    public void setReauthInterval(int reauthInterval) {
        this.reauthInterval = reauthInterval;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public int getReauthInterval() {
        return reauthInterval;
    }

    /**
     * Returns the same field as isSkipLoginTime, so the two accessors always agree.
     */
    public boolean skipLoginTime() {
        return skipLoginTime;
    }

    public String getActionID() {
        return actionID;
    }
}
