/*
 * Reports NIO byte counters for plain TCP and SSL traffic as nested Hashtables, with the counts
 * read from NIOTCPBandWidthTracker. getInfo returns cumulative totals plus per-minute rates
 * measured from dayStartTime, or hands off to resetAndGetInfo when the caller asks for it.
 * endOfDay moves dayStartTime forward and clears the cumulative counters, so later rates cover
 * only the time since that call. Both reports share the shape external, then nio_tcp and nio_ssl,
 * then string values keyed totalread and totalwrite; getInfo also adds the rate keys.
 */
package com.adventnet.wms.nioclient.stats.tracker;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.util.Hashtable;
import java.util.logging.Logger;

public class NIOTCPBandWidthProfiler {

    private static Logger logger = java.util.logging.Logger.getLogger(NIOTCPBandWidthProfiler.class.getName());
    /**
     * Set when the class loads and moved forward only by endOfDay; getTimeElapsedSinceToday
     * measures from it, and getInfo divides that time into the rate values.
     */
    private static long dayStartTime = System.currentTimeMillis();

    /**
     * Returns an "Exception" entry when stats are disabled. reset_and_getstats=true returns the
     * since-last-reset counters and zeroes them.
     */
    public static Hashtable getInfo(Hashtable params) {
            if(!NioConfManager.isBandWidthStatsEnabled()) {
                Hashtable enableStats  = new Hashtable();
                enableStats.put("Exception", "Nio Bandwidth Stats is not Initialized. Pls check");
                return enableStats;
            }
            if((params!=null) && (params.get("reset_and_getstats")!=null)){
                // The value is turned into a string before parsing, so Boolean.TRUE and "true" in
                // any letter case both select the reset path, while values such as "yes" or "1"
                // fall through to the cumulative report.
                boolean resetandgetstats =  Boolean.parseBoolean(params.get("reset_and_getstats") + "");
                if(resetandgetstats){
                    return resetAndGetInfo();
                }
            }
            Hashtable tcpdetails=new Hashtable();
            // Minutes since dayStartTime. Rates are bytes per minute: 600000 bytes after 10
            // minutes gives 60000.
            long time = getTimeElapsedSinceToday()/(1000*60);
            // Clamping to one minute keeps the divisions below from dividing by zero. For example,
            // 30 seconds after dayStartTime the division gives 0 and is raised to 1, so each rate
            // equals its total.
            if(time < 1){
                time = 1;
            }
            long tcpread = NIOTCPBandWidthTracker.getTCPRead();
            // Any value under "h" selects size strings from getCountSize instead of raw byte
            // counts.
            if(params.get("h")==null){
                tcpdetails.put("totalread",""+tcpread);
                tcpdetails.put("readrate_per_min", ""+(tcpread/time));
            }else{
                tcpdetails.put("totalread",NIOCommonUtil.getCountSize(tcpread));
                tcpdetails.put("readrate_per_min", NIOCommonUtil.getCountSize(tcpread/time));
            }
            long tcpwrite= NIOTCPBandWidthTracker.getTCPWrite();
            if(params.get("h")==null){
                tcpdetails.put("totalwrite",""+tcpwrite);
                tcpdetails.put("writerate_per_min", ""+(tcpwrite/time));
            }else{
                tcpdetails.put("totalwrite",NIOCommonUtil.getCountSize(tcpwrite));
                tcpdetails.put("writerate_per_min", NIOCommonUtil.getCountSize(tcpwrite/time));
            }
            // The SSL counters go through the same raw-or-formatted choice as the TCP ones, keyed
            // the same way, so callers can read both maps alike.
            Hashtable ssldetails=new Hashtable();
            long sslread = NIOTCPBandWidthTracker.getSSLRead();
            if(params.get("h")==null){
                ssldetails.put("totalread",""+sslread);
                ssldetails.put("readrate_per_min", ""+(sslread/time));
            }else{
                ssldetails.put("totalread",NIOCommonUtil.getCountSize(sslread));
                ssldetails.put("readrate_per_min", NIOCommonUtil.getCountSize(sslread/time));
            }
            long sslwrite= NIOTCPBandWidthTracker.getSSLWrite();
            if(params.get("h")==null){
                ssldetails.put("totalwrite",""+sslwrite);
                ssldetails.put("writerate_per_min", ""+(sslwrite/time));
            } else {
                ssldetails.put("totalwrite",NIOCommonUtil.getCountSize(sslwrite));
                ssldetails.put("writerate_per_min", NIOCommonUtil.getCountSize(sslwrite/time));
            }
            // The two protocol maps are wrapped under "external" so the result has the same
            // nesting as resetAndGetInfo's.
            Hashtable external=new Hashtable();
            external.put("nio_tcp",tcpdetails);
            external.put("nio_ssl",ssldetails);
            Hashtable info = new Hashtable();
            info.put("external",external);
            return info;
    }
    /**
     * Reads the "new" counters first, then zeroes them. The cumulative counters are left
     * untouched.
     */
    public static Hashtable resetAndGetInfo(){
            // No rates are computed here and the "h" option does not apply, so values are always
            // raw byte counts as strings.
            Hashtable tcpdetails=new Hashtable();
            long tcpread = NIOTCPBandWidthTracker.getTCPRead(true);
            tcpdetails.put("totalread",""+tcpread);
            long tcpwrite= NIOTCPBandWidthTracker.getTCPWrite(true);
            tcpdetails.put("totalwrite",""+tcpwrite);

            Hashtable ssldetails=new Hashtable();
            long sslread = NIOTCPBandWidthTracker.getSSLRead(true);
            ssldetails.put("totalread",""+sslread);
            long sslwrite= NIOTCPBandWidthTracker.getSSLWrite(true);
            ssldetails.put("totalwrite",""+sslwrite);

            Hashtable external=new Hashtable();
            external.put("nio_tcp",tcpdetails);
            external.put("nio_ssl",ssldetails);
            Hashtable info = new Hashtable();
            info.put("external",external);
            // The reset comes after all four reads, so every value is captured in the map before
            // the counters are zeroed.
            NIOTCPBandWidthTracker.resetAll(true);
            return info;
    }

    /**
     * Zeroes the cumulative counters and restarts the rate start time.
     */
    protected static void endOfDay(String day){
            // The start time is moved before the counters are cleared, so the next getInfo divides
            // the fresh totals by the time since this call.
            dayStartTime = System.currentTimeMillis();
            NIOTCPBandWidthTracker.resetAll();
    }

    private static long getTimeElapsedSinceToday(){
            // Returns milliseconds; getInfo converts the result to whole minutes by integer
            // division.
            return System.currentTimeMillis() - dayStartTime;
    }
}
