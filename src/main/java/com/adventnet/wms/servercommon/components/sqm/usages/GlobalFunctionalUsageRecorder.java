/*
 * Public entry point for functional usage recording: init prepares the geolocation database and
 * the stat keys, and the two recordRegister overloads forward to GFURProcessor.recordSession only
 * after a successful init, counting a not_init error otherwise.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

import com.adventnet.wms.servercommon.components.sqm.sessions.geolocator.GSRGeoLocatorDB;
import com.adventnet.wms.servercommon.components.sqm.usages.GFURConstants.Stats;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalFunctionalUsageRecorder {

    private static final Logger LOGGER = Logger.getLogger(GlobalFunctionalUsageRecorder.class.getName());
    /**
     * Stays false if init throws, so later record calls are rejected.
     */
    private static boolean initialized = false;

    public static void init() {
        try {
            GSRGeoLocatorDB.initGSRGeoLocationDB();
            initialized = GFURProcessor.initStats();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "GFUR --> [Exception occurred while initializing GFUR]", e);
        }
    }

    /**
     * This overload passes no user id or user agent, so it produces neither DAU nor user-agent
     * stats.
     */
    public static void recordRegister(String remoteIp, String prd, String category, String subCategory) {
        if(!initialized) {
            StatsDB.addData(Stats.RECORD_ERR, DC.getServertype(), "not_init", 1);
            return;
        }
        GFURProcessor.recordSession(category, subCategory, prd, null, remoteIp, null);
    }

    public static void recordRegister(String zservice, String functionality, String prd, String zuid, String remoteIp, String userAgent) {
        if(!initialized) {
            StatsDB.addData(Stats.RECORD_ERR, DC.getServertype(), "not_init", 1);
            return;
        }
        GFURProcessor.recordSession(zservice, functionality, prd, zuid, remoteIp, userAgent);
    }
}
