/*
 * Buffers serialized session records in a shared list and ships them to SQM in batches.
 * recordSession appends under SQM_SESSION_LOCK and calls GSRDispatcher once the list passes 1200
 * entries. The timeout listener also calls it when records have waited more than 5 s since the
 * last push. sendDataToSQM serializes and clears the list under the same lock, then sends outside
 * it.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.TimeOutListener;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GSRTimeOutListener extends TimeOutListener {

    private static final Logger LOGGER = Logger.getLogger(GSRTimeOutListener.class.getName());
    private static final Object SQM_SESSION_LOCK = new Object();
    private static long lastPushedTime = System.currentTimeMillis();
    private static final GSRTimeOutListener SESSION_LISTENER = new GSRTimeOutListener();

    private static final ArrayList<String> SESSION_LIST = new ArrayList<>(1600);

    private GSRTimeOutListener(){
        super("SQMSessionListener", 10000L);
    }

    static void recordSession(Hashtable<String, String> infoTable){

        int capacity = 1200;
        boolean full;
        synchronized (SQM_SESSION_LOCK) {
            SESSION_LIST.add(HttpDataWraper.getString(infoTable));
            full = SESSION_LIST.size() > capacity;
        }
        // Checked outside the lock so the dispatcher call never holds up other threads adding
        // records; for example, the 1201st record makes size 1201 > 1200 and triggers a send.
        if(full){
            GSRDispatcher.sendData();
        }

        SESSION_LISTENER.touch(1);
    }

    static void sendDataToSQM(){

        String dataToBeSent = "";
        // Serializing and clearing in one locked step keeps records that arrive during the send
        // for the next batch.
        synchronized (SQM_SESSION_LOCK) {
            dataToBeSent = HttpDataWraper.getString(SESSION_LIST);
            SESSION_LIST.clear();
        }

        try {
            WCPDispatcher.sendData("gsr_sqm", 3, dataToBeSent);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> Error while sending data to SQM", e);
        }
        // Updated whether or not the send succeeded.
        lastPushedTime = System.currentTimeMillis();
    }

    @Override
    public boolean isExpired(Object o) {
        // For example, with entries pending and the last push 6000 ms ago, 6000 > 5000, so the
        // listener reports expired and handleExpired asks for a send.
        return !SESSION_LIST.isEmpty() && System.currentTimeMillis() - lastPushedTime > 5000L;
    }

    @Override
    public void handleExpired(ArrayList arrayList) {
        GSRDispatcher.sendData();
    }
}
