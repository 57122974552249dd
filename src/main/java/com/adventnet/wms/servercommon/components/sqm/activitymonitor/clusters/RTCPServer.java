/*
 * Defines the activity monitor for the RTCPSERVER_MAIN cluster. It is a nested ActivityMonitor
 * subclass that gives its cluster code and its own class to the parent, along with three enums of
 * counters. Each constant pairs a sub-module code with a label. Each enum carries a static module
 * name and module code: 1 for Function, 2 for Conference and 3 for Notification. Sub-module
 * numbering restarts at 1 in every enum, so a counter is distinct only through its module code and
 * sub-module code together.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor.clusters;

import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitor;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorConstants;

public class RTCPServer {
    /**
     * The Main.class argument names this nested class to ActivityMonitor, next to the cluster code
     * looked up in ActivityMonitorConstants.
     */
    public static class Main extends ActivityMonitor {
        public Main() {
            super(ActivityMonitorConstants.Clusters.RTCPSERVER_MAIN.getClusterCode(), Main.class);
        }

        /**
         * Function counters under module code 1 use sub-module codes 1 to 13 in declaration order,
         * with no gaps.
         */
        public enum Function {
            ZVPMEDIA_EVENT_HANDLER(1, "Zvpmedia event handler"),
            RTCPLATFORM_EVENT_HANDLER(2, "Rtcplatform event handler"),
            SQM_NOTIFIER(3, "Send confernce data to SQM after end"),
            INTERNAL_REQ_FORWARDING(4, "Internal Rtcpserver IP Allocation"),
            RTCP_LOGGER(5, "Record Conference Events in RTCPLogger"),
            GET_CONFERENCE_CACHE(6, "Get conference cache"),
            GET_USER_CACHE(7, "Get user cache"),
            PRE_CLUSTER_FORWARDING(8, "Forwarding Conference Data To Pre Cluster"),
            FETCH_RTCP_LOGS(9, "Fetch RTCP Logs for Alerts Count"),
            STORE_ROCKS_DB(10, "Store MetaData to RocksDB"),
            GET_ROCKS_DB(11, "Get MetaData From RocksDB"),
            FETCH_CLIENT_STATS(12, "Get ClientStats For Graph"),
            FETCH_SERVER_STATS(13, "Get ServerStats For Graph");

            private final int subModuleCode;
            private final String subModuleName;
            private static final String MODULE_NAME = "Function";
            /**
             * Module code 1 is the lowest of the three modules in this monitor. Conference and
             * Notification follow with 2 and 3.
             */
            private static final int MODULE_CODE = 1;

            Function(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }

        /**
         * Conference counters take sub-module codes 1 to 12 under module code 2.
         * CONFERENCE_TRACKER also appears in Notification, and both constants carry sub-module
         * code 3. Only module code 2 versus 3 tells them apart.
         */
        public enum Conference {
            CONF_META_CREATION(1, "Conference MetaData Creation Count"),
            USER_META_CREATION(2, "User Object Creation Count"),
            CONFERENCE_TRACKER(3, "Conference Tracker"),
            CRITICAL_ALERTS_HANDLER(4, "Conference Critical Alerts Handler"),
            UPSTREAM_STATS_HANDLER(5, "Upstream Stats Data Handler"),
            DOWNSTREAM_STATS_HANDLER(6, "Downstream Stats Data Handler"),
            NOTIFY_ZVPMEDIA(7, "Send Notfication to ZVPMedia"),
            NOTIFY_RTCPLATFROM(8, "Send Notification to Rtcplatform"),
            BWE_HANDLER(9, "Bandwidth Estimation Handler"),
            EVENT_TIME_TRACKER(10, "Conference Event Time Tracker"),
            CONFERENCE_PURGE_TASK(11, "Clear Unused Conference MetaData"),
            NETWORK_DATA_HANDLER(12, "Network Data Handler For Conference");

            private final int subModuleCode;
            private final String subModuleName;
            /**
             * The module name differs from the enum name Conference. Code that matches on the
             * enum's simple name will therefore not find this text.
             */
            private static final String MODULE_NAME = "Conference Activity Monitor";
            private static final int MODULE_CODE = 2;

            Conference(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }

        /**
         * Notification counters use sub-module codes 1 to 7 under module code 3, again starting
         * from 1.
         */
        public enum Notification {
            AUDIO_LEVEL(1, "Audio Level Notification Count"),
            LAYOUT_PREFERENCE(2, "BWE based Layout Preference Notification Count"),
            CONFERENCE_TRACKER(3, "Conference Ssrc Tracker Notification Count"),
            JITTER(4, "Bad Jitter Notification Count"),
            CLIENT_STATS_NOT_RECEIVED(5, "Client Stats Not Received Notification Count"),
            FRAMES_NOT_DECODED(6, "Frames Not Decoded Notification Count"),
            EVENT_FAILURE(7, "Conference Event Failure Notification Count");
            private final int subModuleCode;
            private final String subModuleName;
            private static final String MODULE_NAME = "Notification Activity Monitor";
            /**
             * Module code 3, the highest in this monitor. A new counter enum here would need a
             * code other than 1, 2 or 3 to stay distinct.
             */
            private static final int MODULE_CODE = 3;

            Notification(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }
    }
}
