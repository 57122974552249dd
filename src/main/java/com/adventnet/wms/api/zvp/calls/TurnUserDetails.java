/*
 * Mutable per-participant record of user id, IP address, version, org id and IAM location, filled
 * by the constructor through the setters.
 */
package com.adventnet.wms.api.zvp.calls;

public class TurnUserDetails {
    String userid = null;
    String ipaddress = null;
    String versionid = null;
    String orgid = null;
    String iam_location = null;

    /**
     * Any argument may be null; ZVPTurnAPI sends this user only when the user id is non-null and
     * non-empty, and then adds each other field only if it is non-null.
     */
    public TurnUserDetails(String userid, String ipaddress, String versionid, String orgid, String iam_location){
        setUserId(userid);
        setIPAddress(ipaddress);
        setVersion(versionid);
        setOrgID(orgid);
        setIAMLocation(iam_location);
    }

    public void setUserId(String userid) {
        this.userid = userid;
    }

    public String getUserId() {
        return this.userid;
    }

    public void setIPAddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getIPAddress() {
        return this.ipaddress;
    }

    public void setVersion(String versionid) {
        this.versionid = versionid;
    }

    public String getVersion() {
        return this.versionid;
    }

    public void setOrgID(String orgid) {
        this.orgid = orgid;
    }

    public String getOrgID() {
        return this.orgid;
    }

    public void setIAMLocation(String iam_location) {
        this.iam_location = iam_location;
    }

    public String getIAMLocation() {
        return this.iam_location;
    }
}
