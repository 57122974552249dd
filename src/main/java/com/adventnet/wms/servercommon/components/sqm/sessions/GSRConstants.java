/*
 * Holds the shared string keys for the session geolocation code, grouped into stat names, field
 * keys of the IP-location reply and database names. GSRGeoLocatorAPI matches the GsrIPLoc keys
 * when it parses a reply, and GSRGeoLocatorDB registers two GsrDB names as column families at
 * start-up.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

public class GSRConstants {

    public static final String MODULE_NAME = "gsr";

    public static final String NA_PREFIX_SEPARATOR = "SQM-NA-";

    public static class GsrStats{
        public static final String GSR_INITIALIZED = "gsr_init";
        public static final String GSR_UN_INITIALIZED = "gsr_uninit";
        public static final String GSR_RECORDING_ERR="gsr_recording_err";

        public static final String IPLOCATION_ERROR = "iploc_error";

        public static final String IPLOCATION_FETCH_TIME = "iploc_time";

        public static final String USAGE = "gsr_usage";
    }

    /**
     * Each value must equal, case included, the key of a KEY=value pair in the IP-location reply,
     * because the parser compares them in a switch and ignores any other key.
     */
    public static class GsrIPLoc{
        public static final String ISP_NAME = "ISP_NAME";

        public static final String COUNTRY_NAME = "COUNTRY_NAME";

        public static final String COUNTRY_CODE = "COUNTRY_CODE";

        public static final String REGION = "REGION";

        public static final String LATITUDE = "LATITUDE";

        public static final String LONGITUDE = "LONGITUDE";
    }

    /**
     * GEO_LOCATION and GEO_HASH name the column families added to the RocksDB instance, so
     * changing either value redirects every read and write for that family.
     */
    public static class GsrDB{
        public static final String SERVER_TYPE = "servertype";

        public static final String GEO_LOCATION = "geolocation";

        public static final String GEO_HASH = "geohash";

        public static final String REMOTE_IP = "remoteip";

        public static final String PRD = "prd";

        public static final String ORG_ID = "orgid";

        public static final String GSR_TYPE = "type";

        public static final String UNREGISTER = "unregister";

        public static final String REGISTER = "register";

        public static final String UNREG_REASON = "unregreason";
    }
}
