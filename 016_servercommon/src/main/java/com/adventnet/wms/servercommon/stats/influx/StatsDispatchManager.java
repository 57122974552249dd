/*
 * Hands byte payloads to the StatsDispatcher for their stat type and reports on the dispatchers.
 * dispatch finds or creates the dispatcher under a lock on the shared table, then adds the data
 * outside that lock. resetDispatcherConfigs and getNetworkStats walk the same table.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * One StatsDispatcher per stat type, created and started on first use, and again once its thread
 * has ended (its loop ends while stats are disabled). It carries data for every db and rp of that
 * type.
 */
class StatsDispatchManager {
    private static final Logger STATSLOGGER = Logger.getLogger("statslog");
    private static Hashtable<String,StatsDispatcher> dispatcherMap=new Hashtable();
    protected static boolean dispatch(String db,String rp,String stattype,byte[] data){
        try{
            StatsDispatcher dispatcher;
            // The lock stops two threads from both creating and starting a dispatcher for one
            // type, while the add after it runs unlocked so one slow add does not block other
            // types.
            synchronized (dispatcherMap) {
                dispatcher= dispatcherMap.get(stattype);
                if(dispatcher==null || !dispatcher.isAlive()){
                    // With no host configured, no dispatcher is stored, so this check repeats on
                    // every call.
                    if(StatsConf.getWnet(stattype)==null) {
                        STATSLOGGER.warning("StatsDispatchManager : StatsDispatcher cannot be created , StatsServer for stattype is not configured"+stattype+" dcid :"+DC.getDCId());
                        return false;
                    }
                    dispatcher= new StatsDispatcher(stattype);
                    dispatcherMap.put(stattype, dispatcher);
                    dispatcher.start();
                }
            }

                dispatcher.add(db,rp,data);
            
            return true;
        }catch(Exception e){
            // Any exception from creating, starting or adding turns into a false result.
            return false;
        }
    }
    protected static void resetDispatcherConfigs(){
        // Hashtable enumerations are not fail-fast, so concurrent dispatch calls can add entries
        // during this walk without an exception.
        Enumeration<StatsDispatcher> enu = dispatcherMap.elements();
        while(enu.hasMoreElements()){
            try {
                enu.nextElement().updateConfig();
            } catch (Exception e) {
                // One dispatcher failing to update does not stop the rest.
                e.printStackTrace();
            }
            
        }
    }
    public static Hashtable getErrorStats(){
        return StatsDispatcher.getErrorResponseCodes();
    }
    public static Hashtable getNetworkStats(){
        Hashtable details=new Hashtable();
        Enumeration<StatsDispatcher> enu = dispatcherMap.elements();
        while(enu.hasMoreElements()){
            StatsDispatcher dispatcher=enu.nextElement();
            Hashtable wnetdetails=new Hashtable();
            wnetdetails.put("stattype",dispatcher.getStatType());
            wnetdetails.put("wnet",dispatcher.getWnetAddress());
            wnetdetails.put("disconnected",""+dispatcher.getDisConnectedCount()+" times");
            wnetdetails.put("status",dispatcher.isConnected() ? "CONNECTED":"DISCONNECTED");
            // Keyed by host address, so stat types that share a host overwrite each other, and the
            // last one enumerated wins.
            details.put(dispatcher.getWnetAddress(),wnetdetails);
        }
        return details;
    }
    
   
}
