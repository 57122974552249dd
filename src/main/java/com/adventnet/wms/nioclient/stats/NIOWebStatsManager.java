/*
 * Returns TCP bandwidth statistics from NIOTCPBandWidthProfiler. Any exception yields an empty
 * Hashtable instead.
 */
package com.adventnet.wms.nioclient.stats;

import com.adventnet.wms.nioclient.stats.tracker.NIOTCPBandWidthProfiler;

import java.util.Hashtable;

public class NIOWebStatsManager
{
    /**
     * Queries the profiler with an empty parameter table.
     */
    public static Hashtable getBandwidthStats(){
        try{
            Hashtable params = new Hashtable();
            return getBandwidthStats(params);
        }catch(Exception ex){
            return new Hashtable();
        }
    }
    
    public static Hashtable getBandwidthStats(Hashtable params){
        try{
            return NIOTCPBandWidthProfiler.getInfo(params);
        }catch(Exception ex){
            return new Hashtable();
        }
    }
}
