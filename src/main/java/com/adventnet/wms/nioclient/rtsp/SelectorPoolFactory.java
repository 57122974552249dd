/*
 * Keeps static registries of selector pools keyed by port: a normal pool, plus an optional
 * high-priority pool. init builds and starts the pools for a port, and the getters look them up
 * afterwards, returning null when no pool exists.
 */
package com.adventnet.wms.nioclient.rtsp;

import java.io.IOException;
import java.util.HashMap;

public class SelectorPoolFactory{
      /**
       * Keys are the port as a decimal string; both getters build the same string from the int.
       */
      private static HashMap selectorPoolMap = new HashMap();
      private static HashMap highpriorityselectorPoolMap = new HashMap();
    
    public static SelectorPool getInstance(int port){
        if(selectorPoolMap.containsKey(""+port)){
          return (SelectorPool)selectorPoolMap.get(port+"");
        }
        return null;
    }
    public static SelectorPool getHighPriorityInstance(int port){
        if(highpriorityselectorPoolMap.containsKey(""+port)){
          return (SelectorPool)highpriorityselectorPoolMap.get(""+port);
        }
        return null;
    }

    /**
     * A high-priority count of -1 means no high-priority pool is created.
     */
    public static void init(int port, int count) throws IOException{
        init(port,count,-1);
    }
    public static void init(int port, int count, int highprioritycount) throws IOException{
        // The default timeout is 100.
        init(port, count, highprioritycount, 100);
    }
    /**
     * The timeout applies only to the normal pool; the high-priority pool uses its constructor's
     * default. A second init for the same port replaces the map entry.
     */
    public static void init(int port, int count, int highprioritycount, int timeout) throws IOException{
        SelectorPool rtsppool = new SelectorPoolImpl(count,timeout);
        rtsppool.init();
        selectorPoolMap.put(""+port, rtsppool);
        if(highprioritycount !=-1) {
            SelectorPool highpriorityrtsppool = new SelectorPoolImpl(highprioritycount);
            highpriorityrtsppool.init();
            highpriorityselectorPoolMap.put(""+port, highpriorityrtsppool);
        }
    }
}
