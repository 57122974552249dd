/*
 * Holds the module name, the keys of the per-session data map shared by GFURProcessor and
 * DAUProcessor, and the StatsDB key names used for functional usage stats.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

public class GFURConstants {

    public static final String MODULE_NAME = "gfur";

    /**
     * Keys of the HashMap built in GFURProcessor.recordSession; country code, state and geohash
     * are added only after an IP lookup.
     */
    public static class SessionData {

        public static final String CATEGORY = "category";
        public static final String SUB_CATEGORY = "sub_category";
        public static final String PRD = "prd";
        public static final String ZUID = "zuid";
        public static final String USER_AGENT = "user_agent";
        public static final String REMOTE_IP = "remote_ip";
        public static final String COUNTRY_CODE = "country_code";
        public static final String STATE = "state";
        public static final String GEOHASH = "geohash";
    }

    /**
     * Each value matches a key defined in GFURProcessor.initStats; USER_AGENT maps to
     * dau_user_agent.
     */
    public static class Stats {

        public static final String RECORD_ERR = "gfur_recording_err";
        public static final String GFUR_CCSTATE = "gfur_ccstate";
        public static final String GFUR_PRD = "gfur_prd";
        public static final String GFUR_SEGMENT = "gfur_segment";
        public static final String GFUR_OVERALL = "gfur_overall";
        public static final String DAU_OVERALL = "dau_overall";
        public static final String USER_AGENT = "dau_user_agent";
    }

}
