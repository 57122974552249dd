package com.adventnet.wms.api;

import com.adventnet.wms.common.WMSConstants;

/**
 * Represents the User presence info and its status. <br/>
 * Presence Info: <br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;Web Mode is represented by 0x1(1) <br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;Jabber Mode is represented by 0x2(2)<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;Active sync Mode is represented by 0x4(4)<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;Mobile Mode is represented by 0x40(64)<br/>
 */
public class UserPresence {
    /**
     * Bit mask of the interfaces the user is on: 1 web, 2 Jabber, 4 ActiveSync, 64 mobile. 0 means
     * none.
     */
    private int presenceinfo = 0;

    private int status = 0;

    public UserPresence(int presenceinfo) {
        this.presenceinfo = presenceinfo;
    }

    /**
     * An unparsable value leaves presenceinfo at 0, so isOnline is false.
     */
    public UserPresence(String presenceinfo) {
        try {
            this.presenceinfo = Integer.parseInt(presenceinfo);
        } catch (Exception e) {
            // invalid value leaves the default
        }
    }

    /**
     * If presenceinfo fails to parse, status is never read and both stay 0. If only status fails,
     * presenceinfo is kept.
     */
    public UserPresence(String presenceinfo, String status) {
        try {
            this.presenceinfo = Integer.parseInt(presenceinfo);
            this.status = Integer.parseInt(status);
        } catch (Exception e) {
            // invalid value leaves the default
        }
    }

    /**
     * Check whether the User is not Offline.
     */
    public boolean isLive() {
        return (status != WMSConstants.OFFLINE);
    }

    public int getSCode() {
        return this.status;
    }

    /**
     * Check whether the user status is idle.
     */
    public boolean isPresenceIdle() {
        return (status == WMSConstants.IDLE);
    }

    /**
     * Check whether the user is online via any of the interface.
     */
    public boolean isOnline() {
        // True when any interface bit is set, e.g. 65 is web plus mobile.
        return presenceinfo != 0;
    }

    public boolean isActiveSync() {
        return (presenceinfo & 4) == 4;
    }

    public boolean isJabber() {
        return (presenceinfo & 2) == 2;
    }

    public boolean isWeb() {
        return (presenceinfo & 1) == 1;
    }

    public boolean isMobile() {
        return (presenceinfo & 64) == 64;
    }
}
