/*
 * Records functional usage sessions asynchronously. recordSession packs the fields into a map and
 * hands it to a thread pool backed by a buffered queue, whose IPLocationFetcher task resolves the
 * remote IP to country code, state and geohash. recordData then writes product, geohash segment,
 * country/state, combined and user-agent counts to StatsDB for each sub-category that
 * CommonUtil.split yields, and forwards each one to DAUProcessor when a user id is present.
 * initStats defines the stat keys these calls write to and is run from
 * GlobalFunctionalUsageRecorder.init.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.sqm.geohash.GeoHash;
import com.adventnet.wms.servercommon.components.sqm.sessions.geolocator.GSRGeoLocationFinder;
import com.adventnet.wms.servercommon.components.sqm.sessions.model.GeoLocator;
import com.adventnet.wms.servercommon.components.sqm.usages.GFURConstants.SessionData;
import com.adventnet.wms.servercommon.components.sqm.usages.GFURConstants.Stats;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.UserAgentParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.adventnet.wms.servercommon.components.sqm.usages.GFURConstants.MODULE_NAME;

public class GFURProcessor extends Thread {

    private static final Logger LOGGER = Logger.getLogger(GFURProcessor.class.getName());

    /**
     * Returns true once the keys are loaded and StatsDB is initialized; a failure shows up as an
     * exception, not as false.
     */
    static boolean initStats() {

        Hashtable<String, String> statsDefs = new Hashtable<>();
        statsDefs.put("gfur_prd", "[[qos,global_client_info,one_day,gfur_prd,false],[prd,category,sub_category],[],[count]]");
        statsDefs.put("gfur_segment", "[[qos,global_client_info,one_day,gfur_segment,false],[geohash_segment,category,sub_category],[],[count]]");
        statsDefs.put("gfur_ccstate", "[[qos,global_client_info,one_day,gfur_ccstate,false],[countrycode,cc_state,category,sub_category],[],[count]]");
        statsDefs.put("gfur_overall", "[[qos,global_client_info,one_day,gfur_overall,false],[countrycode,cc_state,prd,geohash_segment,category,sub_category],[],[count]]");
        statsDefs.put("dau_user_agent", "[[qos,global_client_info,one_week,user_agent,false],[category,sub_category,prd,browser,os],[],[count]]");
        statsDefs.put("dau_overall", "[[qos,global_client_info,rp_dau,dau_overall,false],[category,sub_category,countrycode,cc_state,prd],[],[count]]");
        statsDefs.put("gfur_recording_err", "[[metric,sqm,,gfur_recording_err,false],[servertype,type],[],[count]]");
        statsDefs.put("iploc_time", "[[metric,sqm,,iploc_time,false],[servertype,module,status],[],[timetaken,count]]");


        StatsConf.loadStatsKeyDef(statsDefs);

        StatsDB.initialize();

        return true;
    }

    static void recordSession(String category, String subCategory, String prd, String zuid, String ip, String userAgent) {
        try {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put(SessionData.CATEGORY, category);
            dataMap.put(SessionData.SUB_CATEGORY, subCategory);
            dataMap.put(SessionData.PRD, prd);
            dataMap.put(SessionData.ZUID, zuid);
            dataMap.put(SessionData.REMOTE_IP, ip);
            dataMap.put(SessionData.USER_AGENT, userAgent);
            // A failure to enqueue is counted as a record_session error and logged only at FINE
            // level.
            IPLOCATION_REMOTE_FETCH_EXECUTOR.execute(dataMap);
        } catch (Exception e) {
            StatsDB.addData(Stats.RECORD_ERR, DC.getServertype(), "record_session", 1);
            LOGGER.log(Level.FINE, "[GlobalUsage] --> exception while recording usage --> ", e);
        }
    }

    /**
     * Pool named record_adder with 5 core and 25 maximum threads and a 2-minute idle timeout;
     * being a static field, it is set during class initialization, before any call to
     * recordSession can run.
     */
    private static final WMSThreadPoolExecutor IPLOCATION_REMOTE_FETCH_EXECUTOR = new WMSThreadPoolExecutor("record_adder",
            5, 25, 2, TimeUnit.MINUTES,
            new BufferedQueue(ServerUtil.dataHome + "sqm" + File.separator + "gfur", "iplocfetcher", 1000, false, "SQM", "GFUR"),
            new IPLocationFetcher());

    static class IPLocationFetcher implements WmsTask {

        @Override
        public void handle(Object event) {
            // Events are the maps from recordSession; without an IP the location fields stay
            // unset, so only user-agent and DAU data can follow.
            HashMap<String, String> dataMap = (HashMap<String, String>) event;
            String remoteIp = dataMap.get(SessionData.REMOTE_IP);
            if (!CommonUtil.isEmpty(remoteIp)) {
                GeoLocator geoLocator = GSRGeoLocationFinder.getDataFromIPLocator(MODULE_NAME, remoteIp);
                dataMap.put(SessionData.COUNTRY_CODE, geoLocator.getCountryCode());
                dataMap.put(SessionData.STATE, geoLocator.getState());
                dataMap.put(SessionData.GEOHASH, geoLocator.getGeohash());
            }
            recordData(dataMap);
        }
    }

    private static void recordData(HashMap<String, String> dataMap) {
        try {
            final String category = dataMap.get(SessionData.CATEGORY);
            final String subCategory = dataMap.get(SessionData.SUB_CATEGORY);
            final String prd = dataMap.get(SessionData.PRD);
            final String zuid = dataMap.get(SessionData.ZUID);
            final String countryCode = dataMap.get(SessionData.COUNTRY_CODE);
            final String state = dataMap.get(SessionData.STATE);
            final String geohash = dataMap.get(SessionData.GEOHASH);
            final String userAgent = dataMap.get(SessionData.USER_AGENT);

            ArrayList<String> subCategories = CommonUtil.split(subCategory);

            for (String sCategory : subCategories) {
                // Location stats need both country code and state; e.g. "IN" and "KA" give the
                // cc_state value "IN_KA".
                if (!CommonUtil.isEmpty(countryCode) && !CommonUtil.isEmpty(state)) {
                    int geoHashSegment = GeoHash.findGeoHashSegment(geohash);
                    StatsDB.addData(Stats.GFUR_PRD, prd, category, sCategory, 1);
                    StatsDB.addData(Stats.GFUR_SEGMENT, geoHashSegment, category, sCategory, 1);
                    StatsDB.addData(Stats.GFUR_CCSTATE, countryCode, countryCode + "_" + state, category, sCategory, 1);
                    StatsDB.addData(Stats.GFUR_OVERALL, countryCode, countryCode + "_" + state, prd, geoHashSegment, category, sCategory, 1);
                }

                if (!CommonUtil.isEmpty(userAgent)) {
                    UserAgentParser ua = UserAgentParser.parse(userAgent);
                    StatsDB.addData(Stats.USER_AGENT, category, sCategory, prd, ua.getBrowser(), ua.getOS(), 1);
                }

                if (!CommonUtil.isEmpty(zuid)) {
                    // DAUProcessor reads the sub-category from the dataMap, so it is handed sCategory.
                    dataMap.put(SessionData.SUB_CATEGORY, sCategory);
                    // The same map is reused for every sub-category, so after the loop it holds
                    // the last one.
                    DAUProcessor.recordData(dataMap);
                }

            }
        } catch (Exception e) {
            // An exception stops the remaining sub-categories and is recorded only as a
            // record_data error count.
            StatsDB.addData(Stats.RECORD_ERR, DC.getServertype(), "record_data", 1);
        }
    }
}
