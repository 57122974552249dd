/*
 * Runs session records off the caller's thread: init builds a pooled executor fed by a
 * BufferedQueue, and each call wraps an operation code plus optional data into an
 * SQMDataDispatcher task. The shared SQMDispatchHandler receives each task and routes it by code
 * to GSRTimeOutListener, either to record one session map or to send collected data. Calls made
 * before init are dropped without a log.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class GSRDispatcher extends Thread {

    public static final String GSR_DISPATCHER = "GSR_DISPATCHER";
    private static final int RECORD_SESSION = 1;
    private static final int SEND_GRP_SESSION_DATA = 2;
    private static WMSThreadPoolExecutor tpe;
    private static boolean isInitialized = false;

    static void init() {
        BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome + "sqm", "gsr", 1000, false, "SQM", "GSR");
        tpe = new WMSThreadPoolExecutor(GSR_DISPATCHER, 3, 10, 5, TimeUnit.SECONDS, bq, new SQMDispatchHandler());
        // Set after the executor exists, so recordUsage and sendData do not reach a null tpe once
        // this flag is true.
        isInitialized = true;
    }

    static void recordUsage(Hashtable<String, String> sessionData) {
        if(isInitialized) {
            tpe.execute(new GSRDispatcher.SQMDataDispatcher(RECORD_SESSION, sessionData));
        }
    }

    static void sendData() {
        if(isInitialized) {
            // The map is null here because the send branch of the handler never reads it.
            tpe.execute(new GSRDispatcher.SQMDataDispatcher(SEND_GRP_SESSION_DATA,null));
        }
    }

    static class SQMDataDispatcher implements Serializable {
        private final int processType;
        private final Hashtable<String, String> dataMap;

        SQMDataDispatcher(int processType, Hashtable<String, String> dataMap) {
            this.processType = processType;
            this.dataMap = dataMap;
        }
    }

    static class SQMDispatchHandler implements WmsTask{

        @Override
        public void handle(Object obj) {
            // Every task queued by this class is an SQMDataDispatcher, so the cast holds for
            // objects from recordUsage and sendData.
            SQMDataDispatcher dispatcher = (GSRDispatcher.SQMDataDispatcher) obj;
            // An unknown code matches no case and the task is ignored.
            switch (dispatcher.processType) {
                case RECORD_SESSION: GSRTimeOutListener.recordSession(dispatcher.dataMap);
                    break;
                case SEND_GRP_SESSION_DATA : GSRTimeOutListener.sendDataToSQM();
                    break;
            }
        }
    }
}
