/*
 * Queues functional usage work for GFURTimeOutListener on a pooled executor backed by a
 * BufferedQueue under dataHome plus "sqm". recordSession wraps one usage map as a record task, and
 * sendData queues a send task with no data. SQMDispatchHandler unpacks each task by its code. Both
 * entry points silently do nothing until init has run.
 */
package com.adventnet.wms.servercommon.components.sqm.usages;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class GFURDispatcher extends Thread {

    public static final String GUR_DISPATCHER = "GUR_DISPATCHER";
    private static final int RECORD_SESSION = 1;
    private static final int SEND_GRP_SESSION_DATA = 2;
    private static WMSThreadPoolExecutor tpe;
    private static boolean isInitialized = false;

    static void init() {
        BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome + "sqm", "gur", 1000,false, "SQM", "GUR");
        tpe = new WMSThreadPoolExecutor(GUR_DISPATCHER, 1, 5, 5, TimeUnit.SECONDS, bq,new SQMDispatchHandler());
        // Set only after the executor is built, so a true flag means tpe is usable.
        isInitialized = true;
    }

    static void recordSession(Hashtable<String, String> sessionData) {
        if(isInitialized) {
            tpe.execute(new GFURDispatcher.SQMDataDispatcher(RECORD_SESSION, sessionData));
        }
    }
    
    /**
     * Protected, unlike recordSession, so same-package code or subclasses can trigger a send.
     */
    protected static void sendData() {
        if(isInitialized) {
            tpe.execute(new GFURDispatcher.SQMDataDispatcher(SEND_GRP_SESSION_DATA,null));
        }
    }

    /**
     * Holds one task's operation code and, for record tasks, the usage map; unlike the session
     * dispatcher's version it is not Serializable.
     */
    static class SQMDataDispatcher {
        private final int processType;
        private final Hashtable<String, String> dataMap;

        SQMDataDispatcher(int processType, Hashtable<String, String> dataMap) {
            this.processType = processType;
            this.dataMap = dataMap;
        }
    }

    static class SQMDispatchHandler implements WmsTask {

        @Override
        public void handle(Object obj) {
            SQMDataDispatcher dispatcher = (GFURDispatcher.SQMDataDispatcher) obj;
            // Codes other than 1 and 2 fall through the switch and the task is dropped.
            switch(dispatcher.processType) {
                case RECORD_SESSION: GFURTimeOutListener.recordSession(dispatcher.dataMap);
                    break;
                case SEND_GRP_SESSION_DATA : GFURTimeOutListener.sendDataToSQM();
                    break;
            }
        }
    }

}
