/*
 * Pairs a required wmsid with user data that may be null; toString joins them with a double colon,
 * e.g. u1::null.
 */
package com.adventnet.wms.api.banner;

public class BannerUser {
    private String wmsid;
    private String userData;

    public BannerUser(String wmsid, String userData) {
        // Only wmsid is checked, so userData can still be null.
        if(wmsid == null){
            throw new IllegalArgumentException("wmsid should not be null");
        }
        this.wmsid = wmsid;
        this.userData = userData;
    }

    public String getWmsid() {
        return wmsid;
    }

    public String getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return String.format("%s::%s", wmsid, userData);
    }
}
