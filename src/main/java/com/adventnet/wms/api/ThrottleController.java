/*
 * Decides, per servlet and entity, whether a request exceeds a configured rate, using IAM security
 * throttle rules. setConfig parses a config string into shared static state: the enable flag,
 * block or warn mode, the product and entity filters, and a ThrottleConfig holding the rule.
 * validateRequest reads all of that state on each call. An over-limit request is counted in the
 * throttling stat, then either thrown as WMSException in block mode or logged and answered with
 * false in warn mode.
 */
package com.adventnet.wms.api;

import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.AccessInfoLock;
import com.adventnet.iam.security.FixedWindowThrottleRule;
import com.adventnet.iam.security.LiveWindowThrottleRule;
import com.adventnet.iam.security.RollingWindowThrottleRule;
import com.adventnet.iam.security.SlidingWindowThrottleRule;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThrottleController {

    private static final Logger LOGGER = Logger.getLogger(ThrottleController.class.getName());
    private static final String KEY_SEPARATOR = "::";
    /**
     * Default rule: APPSERVER scope, FIXED window, threshold 5, duration "1", and lock period "0"
     * because the fifth field is absent.
     */
    private static ThrottleConfig throttleConfig = new ThrottleConfig("APPSERVER:FIXED:5:1");
    private static boolean isThrottlingEnabled = true, isBlockingMode = true;
    /**
     * Starts empty, so isThrottlingEnabled() returns false until setConfig lists "*" or this
     * product, even though the flag above starts true.
     */
    private static HashSet<String> throttledPrds = new HashSet<String>();
    private static HashSet<String> throttledEntityIds = new HashSet<String>();

    private static class ThrottleConfig {
        private ThrottlesRule.Scopes scope = null;
        private ThrottlesRule.Windows window = null;
        private ThrottleRule throttleRule = null;
        private ThrottlesRule throttlesRule = null;

        /**
         * The format is scope:window:threshold[:duration[:lockPeriod]], with missing optional
         * parts defaulting to "0". Unknown enum names, a non-numeric threshold or fewer than three
         * fields make this constructor throw.
         */
        public ThrottleConfig(String config) {

            String[] config_arr = config.split(":");

            scope = ThrottlesRule.Scopes.valueOf(config_arr[0]);
            window = ThrottlesRule.Windows.valueOf(config_arr[1]);
            int threshold = Integer.parseInt(config_arr[2]);
            String duration = "0";
            if (config_arr.length > 3) {
                duration = config_arr[3];
            }

            String lockPeriod = "0";
            if (config_arr.length > 4) {
                lockPeriod = config_arr[4];
            }

            throttlesRule = new ThrottlesRule(this.window, this.scope);

            // Only ROLLING uses the lock period, and LIVE uses only the threshold.
            if (this.window == ThrottlesRule.Windows.ROLLING) {
                throttleRule = new RollingWindowThrottleRule(duration, threshold, lockPeriod);
            }
            else if (this.window == ThrottlesRule.Windows.SLIDING) {
                throttleRule = new SlidingWindowThrottleRule(duration, threshold);
            }
            else if (this.window == ThrottlesRule.Windows.FIXED) {
                throttleRule = new FixedWindowThrottleRule(duration, threshold);
            }
            else if(this.window == ThrottlesRule.Windows.LIVE) {
                throttleRule = new LiveWindowThrottleRule(threshold);
            }
            throttlesRule.addThrottle(throttleRule);

        }

        public ThrottlesRule getThrottlesRule() {
            return throttlesRule;
        }

        public AccessInfo getAccessInfo(String throttleKey) {
            return AccessInfo.getAppServerScopeInstance(throttleKey, throttleConfig.getThrottlesRule());
        }
    }

    /**
     * Expects "enabled:mode:prds[:entityIds];ruleConfig". For example,
     * "true:WARN:*;APPSERVER:FIXED:10:60" gives warn mode for all products, no entity filter, and
     * a fixed window with threshold 10 and duration "60". When enabled is false, no other setting
     * changes.
     */
    public static void setConfig(String throttleinfo) {
        LOGGER.log(Level.INFO, "Updating the throttle conf. CONF: {0}", throttleinfo);

        String[] data = throttleinfo.split(";");

        String[] wmsConfig = data[0].split(":");
        isThrottlingEnabled = Boolean.parseBoolean(wmsConfig[0]);

        if (isThrottlingEnabled) {
            // Any value other than exactly "BLOCK" selects warn mode.
            isBlockingMode = wmsConfig[1].equals("BLOCK");
            throttledPrds = CommonUtil.getHashSet(wmsConfig[2]);
            if (wmsConfig.length > 3) {
                throttledEntityIds = CommonUtil.getHashSet(wmsConfig[3]);
            }
            else {
                // Clears an entity filter left over from an earlier config, so an empty filter
                // throttles every entity.
                throttledEntityIds = new HashSet();
            }
            throttleConfig = new ThrottleConfig(data[1]);
        }
    }

    public static boolean validateRequest(String servletName, String entityId) throws WMSException {

        if (isThrottlingEnabled() && (throttledEntityIds.isEmpty() || throttledEntityIds.contains(entityId))) {
            AccessInfo accessInfo = throttleConfig.getAccessInfo(servletName + KEY_SEPARATOR + entityId);

            // A non-null lock marks this servlet::entity key as over its limit.
            AccessInfoLock lock = accessInfo.tryLock();

            if (lock != null) {
                StatsManager.addData("throttling", ConfManager.getProductId(), servletName,
                    ConfManager.getLocalIP(), 1);

                WMSException exp = new WMSException("{0}: WMS - Request throttled. {1} - {2}",
                    isBlockingMode ? "BLOCKED" : "WARNING", servletName, entityId);

                if (isBlockingMode) {
                    throw exp;
                }
                else {
                    LOGGER.log(Level.SEVERE, exp.getLocalizedMessage(), exp);
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isThrottlingEnabled() {
        return isThrottlingEnabled && (throttledPrds.contains("*") || throttledPrds.contains(ConfManager.getProductId()));
    }

    public static boolean isBlockingMode() {
        return isBlockingMode;
    }
}
