/*
 * Defines the activity monitor for the ZVPMEDIASERVER_MAIN cluster. It is a nested ActivityMonitor
 * subclass that hands its cluster code and class to the parent, plus five enums of counters
 * covering conference handling, recording, streaming, client stats and inter-communication
 * failures. Every constant holds a sub-module code and a label. Every enum holds a static module
 * name and a module code, numbered 1 to 5 in declaration order. Sub-module codes restart at 1 in
 * each enum, so the module code and sub-module code together identify a counter.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor.clusters;

import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitor;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorConstants;

public  class ZVPMediaServer {
   /**
    * The Main.class argument identifies this nested class to ActivityMonitor, alongside the
    * ZVPMEDIASERVER_MAIN cluster code.
    */
   public static class Main extends ActivityMonitor{
       public Main(){
         super(ActivityMonitorConstants.Clusters.ZVPMEDIASERVER_MAIN.getClusterCode(), Main.class);
       }
      /**
       * Module code 1. Sub-module 1 counts media exceptions, while 2 to 5 cover the initiate,
       * join, leave and end conference handlers.
       */
      public enum ConferenceHandler {
         MEDIA_SERVER_EXCEPTIONS(1, "Media Exception"),
         INITIATE_CONFERENCE_HANDLER(2, "Initiate Conference"),
         JOIN_CONFERENCE_HANDLER(3, "Join Conference"),
         LEAVE_CONFERENCE_HANDLER(4, "Leave Conference"),
         END_CONFERENCE_HANDLER(5, "End Conference");
         
         private final int subModuleCode;
         private final String subModuleName;
         private static final String MODULE_NAME = "Conference Monitor";
         private static final int MODULE_CODE = 1;

         ConferenceHandler(int subModuleCode, String subModuleName) {
             this.subModuleCode = subModuleCode;
             this.subModuleName = subModuleName;
         }
      }
      
      /**
       * Module code 2. START_CALLBACK_SENT and STOP_CALLBACK_SENT also exist in StreamingHandler
       * with the same codes, 2 and 4, so module codes 2 and 3 are what keep those pairs apart.
       */
      public enum RecordingHandler {
         START_RECORDING(1, "Start Recording"),
         START_CALLBACK_SENT(2, "Start Recording Callback Sent"),
         STOP_RECORDING(3, "Stop Recording"),
         STOP_CALLBACK_SENT(4, "Stop Recording Callback Sent"),
         RECORDING_DETAILS(5, "Recording Details"),
         TRANSFER_MEDIA(6, "Transfer Media");
         
         private final int subModuleCode;
         private final String subModuleName;
         private static final String MODULE_NAME = "Recording Monitor";
         private static final int MODULE_CODE = 2;

         RecordingHandler(int subModuleCode, String subModuleName) {
             this.subModuleCode = subModuleCode;
             this.subModuleName = subModuleName;
         }
      }
      
      /**
       * Module code 3. Codes 1 to 4 follow RecordingHandler's start, start callback, stop, stop
       * callback order. Codes 5 and 6 are specific to streaming.
       */
      public enum StreamingHandler {
         START_STREAMING(1, "Start Streaming"),
         START_CALLBACK_SENT(2, "Start Streaming Callback Sent"),
         STOP_STREAMING(3, "Stop Streaming"),
         STOP_CALLBACK_SENT(4, "Stop Streaming Callback Sent"),
         STREAM_ENABLED(5, "Stream Enabled"),
         STREAM_CREATION(6, "Stream Creation");
         
         private final int subModuleCode;
         private final String subModuleName;
         private static final String MODULE_NAME = "Streaming Monitor";
         private static final int MODULE_CODE = 3;

         StreamingHandler(int subModuleCode, String subModuleName) {
             this.subModuleCode = subModuleCode;
             this.subModuleName = subModuleName;
         }
      }

      /**
       * Module code 4, with only two sub-modules: forming the client stats and sending them to
       * RTCPServer.
       */
      public enum RTCPClientStatsHandler {
         FORM_RTCP_CLIENTSTATS_DATA(1, "Form ClientStats"),
         SEND_DATA_TO_RTCPSERVER(2, "Send Data To RTCPServer");
         
         private final int subModuleCode;
         private final String subModuleName;
         private static final String MODULE_NAME = "RTCPClient Stats Monitor";
         private static final int MODULE_CODE = 4;

         RTCPClientStatsHandler(int subModuleCode, String subModuleName) {
             this.subModuleCode = subModuleCode;
             this.subModuleName = subModuleName;
         }
      }

      /**
       * Module code 5, the highest in this cluster. Sub-module codes 1 to 4 cover meta, request
       * and response failures and request expiry.
       */
      public enum InterCommFailureStats {
         INTERCOMM_META_FAILURE(1, "InterComm Meta Failure"),
         INTERCOMM_REQUEST_FAILURE(2, "InterComm Request Failure"),
         INTERCOMM_RESPONSE_FAILURE(3, "InterComm Response Failure"),
         INTERCOMM_REQUEST_EXPIRY(4, "InterComm Request Expiry");
         
         private final int subModuleCode;
         private final String subModuleName;
         private static final String MODULE_NAME = "InterComm Monitor";
         /**
          * Module code 5 follows on from StreamingHandler's 3 and RTCPClientStatsHandler's 4, so
          * every enum in this monitor has its own module code.
          */
         private static final int MODULE_CODE = 5;

         InterCommFailureStats(int subModuleCode, String subModuleName) {
             this.subModuleCode = subModuleCode;
             this.subModuleName = subModuleName;
         }
      }
   }
}
