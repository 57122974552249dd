/*
 * Immutable pair of a user key and a request id.
 */
package com.zoho.pns.api;

public class PNSResponse {

    private String userKey;
    private String reqid;

    public PNSResponse(String userKey, String reqid) {
        this.userKey = userKey;
        this.reqid = reqid;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public String getReqid() {
        return this.reqid;
    }

    @Override
    public String toString() {
        // Only reqid is wrapped in single quotes; a null field prints as "null".
        return "PNSResponse{" + "userKey=" + userKey + ", reqid='" + reqid + '\'' + '}';
    }
}
