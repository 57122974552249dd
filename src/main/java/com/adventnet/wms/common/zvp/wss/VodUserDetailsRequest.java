package com.adventnet.wms.common.zvp.wss;

import java.util.Hashtable;

/**
 * The viewer details that come with a request to verify a recording (VOD) viewer, as a string
 * table.
 */
public class VodUserDetailsRequest {

    private Hashtable<String, String> details;

    public VodUserDetailsRequest(Hashtable<String, String> details) {
        this.details = details == null ? new Hashtable<String, String>() : details;
    }

    public Hashtable<String, String> getDetails() {
        return details;
    }
}
