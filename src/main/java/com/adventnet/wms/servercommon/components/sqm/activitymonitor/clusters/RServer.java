/*
 * Groups three RServer activity monitors. Each one is a nested subclass of ActivityMonitor that
 * passes its cluster code from ActivityMonitorConstants.Clusters, plus its own class, to the
 * parent constructor. Each monitor nests enums of counters. Every constant holds a sub-module code
 * and a label, and every enum holds a static module name and module code. Main and DevMain declare
 * identical chat-operation counters under different cluster codes. NLP keeps hit counters and
 * error counters for the same five summary and sentiment services in two enums.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor.clusters;

import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitor;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorConstants;

public class RServer {
    /**
     * Monitor for the RSERVER_MAIN cluster. Alongside the cluster code, the Main.class argument
     * identifies this nested class to ActivityMonitor.
     */
    public static class Main extends ActivityMonitor {
        public Main() {
            super(ActivityMonitorConstants.Clusters.RSERVER_MAIN.getClusterCode(), Main.class);
        }

        /**
         * Sub-module codes run 1 to 5 in declaration order and are unique within this enum.
         */
        public enum MultiDCChatOperations {
            CREATE_CHAT(1, "MultiDC Chats Created"),
            SEND_CHAT_MSG(2, "Messages Sent in MultiDC Chats"),
            EDIT_CHAT_MSG(3, "Messages Edited in MultiDC Chats"),
            SEND_ADDL_MSG(4, "Reactions Sent in MultiDC Chats"),
            DELETE_CHAT_MSG(5, "Messages deleted in MultiDC Chats");

            private final int subModuleCode;
            private final String subModuleName;
            private static final String MODULE_NAME = "MultiDCChatOperations";
            /**
             * This is the only enum inside Main, so module code 1 cannot clash with another module
             * of this monitor.
             */
            private static final int MODULE_CODE = 1;

            MultiDCChatOperations(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }
    }

    /**
     * Monitor for the RSERVER_NLP cluster. It holds two enums that list the same five constant
     * names, told apart by module codes 1 and 2.
     */
    public static class NLP extends ActivityMonitor {
        public NLP() {
            super(ActivityMonitorConstants.Clusters.RSERVER_NLP.getClusterCode(), NLP.class);
        }

        /**
         * Hit counters take sub-module codes 1 to 5. ErrorCount repeats these five services with
         * codes 6 to 10, so a service's error code is its hit code plus 5. For example,
         * OPEN_AI_SUMMARY_API is 1 here and 6 there.
         */
        public enum HitCount {
            OPEN_AI_SUMMARY_API(1, "OpenAI"),
            ZLABS_ML_SUMMARY_API(2, "Zlabs Summary API"),
            ZLABS_SUMMARY_MODEL(3, "Zlabs Summary Model"),
            ZLABS_SA_MODEL(4, "Zlabs Sentiment Analysis API"),
            ZLABS_SA_API(5, "Zlabs Sentiment Analysis Model");
            
            private static final String MODULE_NAME = "NLP Hit Count";
            private static final int MODULE_CODE = 1;
            private final int subModuleCode;
            private final String subModuleName;

            HitCount(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }

        /**
         * Module code 2. Sub-module numbering continues from 6 instead of restarting at 1, so no
         * sub-module code in NLP appears in both enums.
         */
        public enum ErrorCount {
            OPEN_AI_SUMMARY_API(6, "OpenAI"),
            ZLABS_ML_SUMMARY_API(7, "Zlabs Summary API"),
            ZLABS_SUMMARY_MODEL(8, "Zlabs Summary Model"),
            ZLABS_SA_MODEL(9, "Zlabs Sentiment Analysis API"),
            ZLABS_SA_API(10, "Zlabs Sentiment Analysis Model");
            
            private static final String MODULE_NAME = "NLP Error Count";
            private static final int MODULE_CODE = 2;
            private final int subModuleCode;
            private final String subModuleName;

            ErrorCount(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }
    }

    /**
     * Monitor for the RSERVER_DEVMAIN cluster. Its enum copies Main's constants, labels and codes
     * exactly. Only the cluster code passed to ActivityMonitor separates the two. Because they are
     * distinct enum types, an edit to one is not carried over to the other.
     */
    public static class DevMain extends ActivityMonitor {
        public DevMain() {
            super(ActivityMonitorConstants.Clusters.RSERVER_DEVMAIN.getClusterCode(), DevMain.class);
        }

        public  enum MultiDCChatOperations {
            CREATE_CHAT(1, "MultiDC Chats Created"),
            SEND_CHAT_MSG(2, "Messages Sent in MultiDC Chats"),
            EDIT_CHAT_MSG(3, "Messages Edited in MultiDC Chats"),
            SEND_ADDL_MSG(4, "Reactions Sent in MultiDC Chats"),
            DELETE_CHAT_MSG(5, "Messages deleted in MultiDC Chats");

            private final int subModuleCode;
            private final String subModuleName;
            private static final String MODULE_NAME = "MultiDCChatOperations";
            /**
             * Module code 1 here matches Main's on purpose of the copy, so any pair of counters
             * from the two monitors differs only by cluster.
             */
            private static final int MODULE_CODE = 1;

            MultiDCChatOperations(int subModuleCode, String subModuleName) {
                this.subModuleCode = subModuleCode;
                this.subModuleName = subModuleName;
            }
        }
    }
}
