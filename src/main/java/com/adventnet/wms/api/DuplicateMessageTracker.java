/*
 * Counts repeated outgoing messages per message type over fixed time windows and reports how many
 * were duplicates. recordMessage hashes each message and adds to two maps for its type: one keeps
 * the first text seen for each hash, the other counts occurrences. A single-threaded sweeper runs
 * every window (10 seconds by default). It reports duplicates through StatsManager and then
 * empties all eight maps, so counts never carry over between windows. setConfig can switch
 * tracking on or off, limit it to some products, turn logging on or off and change the window.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DuplicateMessageTracker {

    private static final Logger LOGGER = Logger.getLogger(DuplicateMessageTracker.class.getName());

    public static enum MessageType{CUSTOM_MSG, CROSSPRD_MSG, MULTIPRD_MSG, ALLPRD_MSG}

    /**
     * Each message type has a cache (hash to first message text) and a counts map (hash to
     * occurrences) with the same keys.
     */
    private static final ConcurrentHashMap<String,String> CUSTOM_MSG_CACHE = new ConcurrentHashMap<String,String>();
    private static final ConcurrentHashMap<String,Long> CUSTOM_MSG_COUNTS = new ConcurrentHashMap<String,Long>();

    private static final ConcurrentHashMap<String,String> CROSSPRD_MSG_CACHE = new ConcurrentHashMap<String,String>();
    private static final ConcurrentHashMap<String,Long> CROSSPRD_MSG_COUNTS = new ConcurrentHashMap<String,Long>();

    private static final ConcurrentHashMap<String,String> MULTIPRD_MSG_CACHE = new ConcurrentHashMap<String,String>();
    private static final ConcurrentHashMap<String,Long> MULTIPRD_MSG_COUNTS = new ConcurrentHashMap<String,Long>();

    private static final ConcurrentHashMap<String,String> ALLPRD_MSG_CACHE = new ConcurrentHashMap<String,String>();
    private static final ConcurrentHashMap<String,Long> ALLPRD_MSG_COUNTS = new ConcurrentHashMap<String,Long>();

    private static final ScheduledExecutorService MESSAGE_SWEEPER = Executors.newSingleThreadScheduledExecutor();

    private static ScheduledFuture<?> messageSweeperFuture;

    /**
     * Window length in seconds of the schedule now running.
     */
    private static int currentInterval;

    private final static int DEFAULT_TRACKING_WINDOW_DURATION = 10;

    /**
     * initialized becomes true only if the first schedule succeeded; recordMessage ignores every
     * message until then.
     */
    private static boolean initialized = false, isTrackerEnabled = false, isLoggingEnabled = false;

    /**
     * Empty means every product is tracked; otherwise only the product ids in this set are
     * tracked.
     */
    private static HashSet<String> prds = new HashSet<String>();

    static {
        try {
            scheduleTask(DEFAULT_TRACKING_WINDOW_DURATION);
            initialized = true;
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "WMS - Unable to initialize DuplicateMessageTracker.", exp);
        }
    }

    /**
     * Expects colon-separated fields: enabled flag, product list, logging flag, window in seconds.
     * Only the first is required. A flag counts as true only if it reads "true", ignoring case. A
     * missing product list clears the filter. A missing logging flag or window leaves the current
     * setting. A bad window throws NumberFormatException after the earlier fields have already
     * been applied.
     */
    public static void setConfig(String config) {
        String[] configArr = config.split(":");
        isTrackerEnabled = Boolean.parseBoolean(configArr[0]);

        if(configArr.length > 1) {
            prds = CommonUtil.getHashSet(configArr[1]);
        } else {
            prds = new HashSet<String>();
        }

        if(configArr.length > 2) {
            isLoggingEnabled = Boolean.parseBoolean(configArr[2]);
        }

        if(configArr.length > 3) {
            scheduleTask(Integer.parseInt(configArr[3]));
        }
    }

    private static void scheduleTask(int timeInterval) {
        // A new task is scheduled only when none exists or the interval differs from the running one,
        // so passing the current interval keeps the schedule already running. cancel(true) may interrupt a
        // sweep in progress.
        if(messageSweeperFuture == null || (timeInterval != currentInterval)) {
            if (messageSweeperFuture != null) {
                messageSweeperFuture.cancel(true);
            }
            messageSweeperFuture = MESSAGE_SWEEPER.scheduleAtFixedRate(DuplicateMessageTracker::clearMap, timeInterval, timeInterval, TimeUnit.SECONDS);
            currentInterval = timeInterval;
        }
    }

    /**
     * Messages are keyed by the hash of their serialized form, so equal serializations count as
     * one message. Any failure is logged at INFO with only the type, and the message is not
     * recorded.
     */
    public static void recordMessage(MessageType type, Object message) {
        try{
            if (initialized && (isTrackerEnabled) && (prds.isEmpty() || prds.contains(ConfManager.getWmsProductId()))) { 
                String msgStr = HttpDataWraper.getString(message);
                String hashKey = hashMessage(msgStr);
    
                switch(type){
                    case CUSTOM_MSG:
                        record(CUSTOM_MSG_CACHE, CUSTOM_MSG_COUNTS, hashKey, msgStr);
                        break;
                    case CROSSPRD_MSG:
                        record(CROSSPRD_MSG_CACHE, CROSSPRD_MSG_COUNTS, hashKey, msgStr);
                        break;
                    case MULTIPRD_MSG:
                        record(MULTIPRD_MSG_CACHE, MULTIPRD_MSG_COUNTS, hashKey, msgStr);
                        break;
                    case ALLPRD_MSG:
                        record(ALLPRD_MSG_CACHE, ALLPRD_MSG_COUNTS, hashKey, msgStr);
                        break;
                }
            } 
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "WMS - Unable to record message to check duplicates. TYPE: {0}", type);
        }
    }

    /**
     * putIfAbsent keeps the first text for a hash; compute increments the count atomically.
     * Example: the same message sent three times leaves one cached text and a count of 3.
     */
    private static void record(ConcurrentHashMap<String, String> cache, ConcurrentHashMap<String, Long> counts, String key, String val) {
        cache.putIfAbsent(key, val);
        counts.compute(key, (k, count) -> (count == null? 1L : (count + 1L)));
    }

    /**
     * Reports must run before the clears, or the window's counts would be lost unreported.
     */
    private static void clearMap() {
        validateAll();
        CUSTOM_MSG_CACHE.clear();
        CUSTOM_MSG_COUNTS.clear();
        CROSSPRD_MSG_CACHE.clear();
        CROSSPRD_MSG_COUNTS.clear();
        MULTIPRD_MSG_CACHE.clear();
        MULTIPRD_MSG_COUNTS.clear();
        ALLPRD_MSG_CACHE.clear();
        ALLPRD_MSG_COUNTS.clear();
    }

    /**
     * When tracking is off, the maps are still cleared but nothing is reported.
     */
    private static void validateAll() {
        if(!isTrackerEnabled) {
            return;
        }
        validateType(MessageType.CUSTOM_MSG, CUSTOM_MSG_CACHE, CUSTOM_MSG_COUNTS);
        validateType(MessageType.CROSSPRD_MSG, CROSSPRD_MSG_CACHE, CROSSPRD_MSG_COUNTS);
        validateType(MessageType.MULTIPRD_MSG, MULTIPRD_MSG_CACHE, MULTIPRD_MSG_COUNTS);
        validateType(MessageType.ALLPRD_MSG, ALLPRD_MSG_CACHE, ALLPRD_MSG_COUNTS);
    }

    private static void validateType(MessageType type, Map<String, String> cache, Map<String, Long> counts) {
        if(counts.isEmpty()) {
            return;
        }
        // duplicateCount is the number of distinct messages seen more than once; duplicateSum is
        // the total sends of those messages. Example: counts {A=3, B=1, C=2} give 2 and 5.
        int duplicateCount = 0, duplicateSum = 0;
        for(Map.Entry<String, Long> entry : counts.entrySet()) {
            if(entry.getValue() > 1L) {
                ++duplicateCount;
                duplicateSum += entry.getValue();

                if(isLoggingEnabled) {
                    LOGGER.log(Level.INFO, "WMS - Duplicate {0} detected. MSG: {1} COUNT: {2}", 
                            new Object[] { type.name(), cache.get(entry.getKey()), entry.getValue() });
                }
            }
        }
        if(duplicateCount > 0) {
            StatsManager.addData("duplicate_msgs", ConfManager.getWmsProductId(), 
                    type.name().toLowerCase(), ConfManager.getLocalIP(), duplicateCount, duplicateSum);
        }
    }

    /**
     * SHA-256 over the UTF-8 bytes, encoded as Base64, which gives a 44-character key.
     */
    private static String hashMessage(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 algorithm not available.", e); // NOSONAR
        }
    }

}
