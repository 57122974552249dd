package com.adventnet.wms.common.stats.influx;

import java.util.Hashtable;

/**
 * Receiving stats data with respective statsType and send it to Respective dispatcher
 */
class StatsDispatchManager {


    //HashTable holds the StatsType with respective dispatcher
    private static Hashtable<String, StatsDispatcher> dispatcherMap = new Hashtable<String, StatsDispatcher>();   //stattype with respective dispatcher

    /**
     * StatsCollector send the CollectedStats Data stattype and db details to appropriate dispatcher.
     *
     * @param db        - database details
     * @param rp        - retention policy
     * @param stattype  - stats type
     * @param data      - data
     * @return
     */
    protected static boolean dispatch(String db, String rp, String stattype, byte[] data) {
        //random receiver stattype data with db details and send it to appropriate dispatcher
        try {
            // One dispatcher thread per stat type, created and started the first time that type
            // sends data.
            StatsDispatcher dispatcher;
            synchronized (dispatcherMap) {
                dispatcher = dispatcherMap.get(stattype);

                if (dispatcher == null) {
                    dispatcher = new StatsDispatcher(stattype);
                    dispatcherMap.put(stattype, dispatcher);
                    dispatcher.start();
                }
            }

            dispatcher.add(db, rp, data);
        } catch (Exception e) {
            // Any failure is reported as false, and the data is not queued.
            return false;
        }

        return true;
    }
}
