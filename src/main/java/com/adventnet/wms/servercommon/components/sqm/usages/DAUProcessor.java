/*
 * Counts daily active users and per-user visits in Redis, and sends each user's first appearance
 * of the day to the dau_overall stat. A static initializer first sets the current date and starts
 * a thread that rolls it over each midnight, then opens the Redis pool, registers a "dau" runtime
 * handler and enables both counters. recordData, called from GFURProcessor, drops records lacking
 * category, sub-category, product or user id and passes the rest to recordUsers and
 * recordVisitsPerUser, which read the shared date and nextDayNoon fields written by that thread.
 * getInfo flips the two enable flags at runtime.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.sqm.usages.GFURConstants.SessionData;
import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DAUProcessor extends WmsRuntime {

    private static final Logger LOGGER = Logger.getLogger(DAUProcessor.class.getName());

    /**
     * Current day as a dd-MM-yy string, embedded in every Redis key; written by the rollover
     * thread and read by the recording methods.
     */
    private static String date;
    /**
     * Epoch millis of noon on the following day; visit keys and the keyset expire at that moment.
     */
    private static long nextDayNoon;
    private static boolean isOverallEnabled;
    private static boolean isVisitsEnabled;

    static {
        startThread();
        DauRedis.init();
        initDAU();
    }

    static void recordData(HashMap<String, String> data) {
        String category = data.get(SessionData.CATEGORY);
        String subCategory = data.get(SessionData.SUB_CATEGORY);
        String prd = data.get(SessionData.PRD);
        String zuid = data.get(SessionData.ZUID);
        String countryCode = data.get(SessionData.COUNTRY_CODE);
        String state = data.get(SessionData.STATE);

        // Country code and state may be missing here; recordUsers supplies a default for them.
        if (CommonUtil.isEmpty(category) || CommonUtil.isEmpty(subCategory) || CommonUtil.isEmpty(prd) || CommonUtil.isEmpty(zuid)) return;

        recordUsers(category, subCategory, prd, zuid, countryCode, state);
        recordVisitsPerUser(category, subCategory, prd, zuid);
    }

    private static void recordUsers(String category, String subCategory, String prd, String zuid, String countryCode, String state) {
        if (!isOverallEnabled) return;

        String zuidList = KeyGenerator.overallKey(date, category, subCategory, prd);

        // Only when both are empty do they become "NA"; if just one is empty, the other keeps its
        // value and the location is built from both as they are.
        if(CommonUtil.isEmpty(countryCode) && CommonUtil.isEmpty(state)) {
            countryCode = "NA";
            state = "NA";
        }

        // The location reads countryCode_state, e.g. "IN_KA"; the builder capacity is only a
        // sizing hint.
        String location = new StringBuilder(Math.max(3 + (state == null ? 0 : state.length()), 64)).append(countryCode).append("_").append(state).toString();

        if (DauRedis.isRunning()) {
            WMSJedis jedis = null;
            try {
                jedis = DauRedis.getConnection();
                // Existence is checked before the add so that the expiry is set only by the call
                // that creates the set.
                boolean isNewKey = !jedis.exists(zuidList);
                // SADD returns 1 only when the user id was not yet in the set, so each user is
                // counted once per day, category, sub-category and product.
                if (jedis.sadd(zuidList, zuid) == 1) {
                    // One day plus one minute is 86460 seconds, keeping the set alive slightly
                    // past the day it covers.
                    if (isNewKey) jedis.expire(zuidList, (int) Duration.ofDays(1).plusMinutes(1).getSeconds());
                    StatsDB.addData("dau_overall", category, subCategory, countryCode, location, prd, 1);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DAU_REDIS --> [RECORD_USERS][Exception Occurred]", e);
            } finally {
                if (jedis != null) DauRedis.returnRedis(jedis);
            }
        }
    }

    private static void recordVisitsPerUser(String category, String subCategory, String prd, String zuid) {
        if (!isVisitsEnabled) return;

        String visitKey = KeyGenerator.visitKey(date, category, subCategory, prd);
        String keyset = KeyGenerator.visitKeyset(date);

        if (DauRedis.isRunning()) {
            WMSJedis jedis = null;
            try {
                jedis = DauRedis.getConnection();
                boolean isNewKey = !jedis.exists(visitKey);
                // HINCRBY keeps one visit counter per user id inside the hash, starting a missing
                // field at zero.
                jedis.hincrBy(visitKey, zuid, 1);
                // For example, at 18:00 the key gets about 64800 seconds, which runs until noon of
                // the next day.
                if (isNewKey) jedis.expire(visitKey, (int) ((nextDayNoon - System.currentTimeMillis()) / 1000));
                // isNewKeyset is true when the keyset does not exist yet, and only then is its
                // expiry set.
                boolean isNewKeyset = !jedis.exists(keyset);
                // The keyset gathers the names of all visit hashes for the date.
                if (!jedis.sismember(keyset, visitKey)) jedis.sadd(keyset, visitKey);
                if (isNewKeyset) jedis.expire(keyset, (int) ((nextDayNoon - System.currentTimeMillis()) / 1000));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DAU_REDIS --> [RECORD_VISITS/USERS][Exception Occurred]", e);
            } finally {
                if (jedis != null) DauRedis.returnRedis(jedis);
            }
        }
    }

    private static void startThread() {
        // Set before the thread starts so that keys carry a date even before the thread first
        // runs.
        date = WMSUtil.HumanReadable.getDate(System.currentTimeMillis(), "dd-MM-yy");
        new Thread(() -> {
            // Rolls the date over at every midnight
            while (!Thread.currentThread().isInterrupted()) {
                // Noon is recomputed after each wake-up at midnight, so it moves to noon of the
                // day after the new date.
                setNextDayNoon();
                sleepUntilMidnight();
            }
        }).start();
    }

    private static void setNextDayNoon() {
        ZonedDateTime now = ZonedDateTime.now();
        nextDayNoon = now.plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0).toInstant().toEpochMilli();
    }

    private static void sleepUntilMidnight() {
        try {
            ZonedDateTime now = ZonedDateTime.now();
            ZonedDateTime nextMidnight = ZonedDateTime.of(LocalDate.now().plusDays(1), LocalTime.MIDNIGHT, ZoneId.systemDefault());

            Duration wait = Duration.between(now, nextMidnight);
            long millis = wait.toMillis();

            // A non-positive wait pushes the target one more day ahead.
            if (millis <= 0) {
                nextMidnight = nextMidnight.plusDays(1);
                millis = Duration.between(now, nextMidnight).toMillis();
            }

            LOGGER.info("DAU_TRHEAD --> Sleeping until: " + nextMidnight + " (" + wait.toHours() + "h " + wait.toMinutesPart() + "m)");
            Thread.sleep(millis);

            date = WMSUtil.HumanReadable.getDate(System.currentTimeMillis(), "dd-MM-yy");
            LOGGER.info("DAU_TRHEAD --> New day started at: " + ZonedDateTime.now() + " , Date : " + date);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag ends the while loop in startThread.
            Thread.currentThread().interrupt();
            LOGGER.info("DAU_TRHEAD --> Sleep interrupted: " + e.getMessage());
        }
    }

    private static void initDAU() {
        RuntimeAdmin.registerRuntime("dau", new DAUProcessor());

        isOverallEnabled = true;
        isVisitsEnabled = true;
    }


    /**
     * Owns the Redis cluster pool for the DAU keys; redisRunning turns true only after the pool is
     * created, and the recording methods skip Redis while it is false.
     */
    static class DauRedis {

        private static boolean redisRunning = false;
        private static WMSRedisCluster redisCluster;

        private static void init() {
            if (!redisRunning) {
                try {
                    redisCluster = new WMSRedisCluster("SQM", "SQM_DAU")
                            .setPort(6379)
                            .setNoOfConnections(25)
                            .setMaxIdleConn(50)
                            .setMinIdleConn(10)
                            .setMaxWaitMillis(1000)
                            .setDbName(13);

                    WMSRedisConnectionPoolHandler.create(redisCluster);
                    redisRunning = true;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "SQM_REDIS --> [INIT][Exception Occurred]", e);
                }
            }
        }

        private static WMSJedis getConnection() throws Exception {
            return WMSRedisConnectionPoolHandler.getRedisConnection(redisCluster);
        }

        private static void returnRedis(WMSJedis jedis) {
            WMSRedisConnectionPoolHandler.returnRedis(redisCluster, jedis);
        }

        public static boolean isRunning() {
            return redisRunning;
        }
    }

    public static class KeyGenerator {

        private static final String OVERALL_PREFIX = "SQM_DAU";
        private static final String OVERALL_SUFFIX = "zuids:v2";
        private static final String VISITS_PREFIX = "SQM_DAU:VISITS";
        private static final char SEP = ':';

        public static String overallKey(String date, String category, String subCategory, String prd) {
            // For category "a", sub-category "b" and product "c" this yields
            // SQM_DAU:<date>:a:b:c:zuids:v2; the computed length only sizes the builder.
            int expectedLen = OVERALL_PREFIX.length() + 1 + date.length() + 1 + category.length() + 1 + subCategory.length() + 1 + prd.length() + 1 + OVERALL_SUFFIX.length();

            return new StringBuilder(Math.max(expectedLen, 64))
                    .append(OVERALL_PREFIX).append(SEP)
                    .append(date).append(SEP)
                    .append(category).append(SEP)
                    .append(subCategory).append(SEP)
                    .append(prd).append(SEP)
                    .append(OVERALL_SUFFIX)
                    .toString();
        }

        public static String visitKey(String date, String category, String subCategory, String prd) {
            // The 8 is the length of a dd-MM-yy date; the result looks like
            // SQM_DAU:VISITS:<date>:a:b:c.
            int expectedLen = VISITS_PREFIX.length() + 1 + 8 + 1 + category.length() + 1 + subCategory.length() + 1 + prd.length();

            return new StringBuilder(Math.max(expectedLen, 64))
                    .append(VISITS_PREFIX).append(SEP)
                    .append(date).append(SEP)
                    .append(category).append(SEP)
                    .append(subCategory).append(SEP)
                    .append(prd)
                    .toString();
        }


        public static String visitKeyset(String date) {
            // The keyset name is SQM_DAU:VISITS:<date>; 23 fits the 14-character prefix, the
            // separator and an 8-character date.
            StringBuilder sb = new StringBuilder(23)
                    .append(VISITS_PREFIX)
                    .append(SEP)
                    .append(date);
            return sb.toString();
        }
    }

    @Override
    public Hashtable<String, String> getInfo(Hashtable params) {

        Hashtable<String, String> response = new Hashtable<>();

        // Unknown or missing opr values change nothing; in every case the current state of both
        // flags is returned.
        if (params.containsKey("opr")) {
            String opr = (String) params.get("opr");
            switch (opr) {
                case "enabledau": {
                    isOverallEnabled = true;
                    break;
                }
                case "disabledau": {
                    isOverallEnabled = false;
                    break;
                }
                case "enablevisits": {
                    isVisitsEnabled = true;
                    break;
                }
                case "disablevisits": {
                    isVisitsEnabled = false;
                    break;
                }
            }
        }

        response.put("DAU", isOverallEnabled ? "Enabled" : "Disabled");
        response.put("VISITS", isVisitsEnabled ? "Enabled" : "Disabled");

        return response;
    }
}
