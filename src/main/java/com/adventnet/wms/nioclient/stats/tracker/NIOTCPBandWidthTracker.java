/*
 * Keeps global byte counters for TCP and SSL reads and writes, two of each. Each pair pairs a main
 * total with a "new" total, and the two are reset on their own. Updates add to both counters of a
 * pair, and non-positive byte counts are ignored.
 */
package com.adventnet.wms.nioclient.stats.tracker;

import java.util.concurrent.atomic.AtomicLong;

public class NIOTCPBandWidthTracker{
   private static AtomicLong tcpread = new AtomicLong(0);
   private static AtomicLong sslread = new AtomicLong(0);
   private static AtomicLong tcpwrite = new AtomicLong(0);
   private static AtomicLong sslwrite = new AtomicLong(0);
   private static AtomicLong tcpreadnew = new AtomicLong(0);
   private static AtomicLong sslreadnew = new AtomicLong(0);
   private static AtomicLong tcpwritenew = new AtomicLong(0);
   private static AtomicLong sslwritenew = new AtomicLong(0);
   
   /**
    * Reading 100 bytes adds 100 to both tcpread and tcpreadnew. Zero or negative input changes
    * nothing, such as a -1 end-of-stream result.
    */
   public static void updateTCPRead(long bytes){
       if(bytes>0){
        tcpread.addAndGet(bytes);
        tcpreadnew.addAndGet(bytes);
       }
   }
   public static void updateTCPWrite(long bytes){
       if(bytes>0){
        tcpwrite.addAndGet(bytes);
        tcpwritenew.addAndGet(bytes);
       }
   }
   public static void updateSSLRead(long bytes){
       if(bytes>0){
        sslread.addAndGet(bytes);
        sslreadnew.addAndGet(bytes);
       }
   }
   public static void updateSSLWrite(long bytes){
       if(bytes>0){
        sslwrite.addAndGet(bytes);
        sslwritenew.addAndGet(bytes);
       }
   }

    /**
     * The no-argument getters return the main totals; passing true returns the "new" totals.
     */
    public static long getTCPRead(){
        return getTCPRead(false);
    }
    public static long getTCPRead(boolean isnew){
        if(isnew){
            return tcpreadnew.longValue();
        }
        return tcpread.longValue();
    }
    public static long getTCPWrite(){
        return getTCPWrite(false);
    }
    public static long getTCPWrite(boolean isnew){
        if(isnew){
            return tcpwritenew.longValue();
        }
        return tcpwrite.longValue();
    }
    public static long getSSLRead(){
        return getSSLRead(false);
    }
    public static long getSSLRead(boolean isnew){
        if(isnew){
            return sslreadnew.longValue();
        }
        return sslread.longValue();
    }
    public static long getSSLWrite(){
        return getSSLWrite(false);
    }
    public static long getSSLWrite(boolean isnew){
        if(isnew){
            return sslwritenew.longValue();
        }
        return sslwrite.longValue();
    }
    
    public static void resetAll(){
        resetAll(false);
    }
    /**
     * resetAll(true) zeroes only the four "new" counters, and resetAll(false) zeroes only the main
     * ones. Each counter is zeroed in a separate atomic step.
     */
    public static void resetAll(boolean resetnew){
        if(resetnew){
            tcpreadnew.getAndSet(0);
            tcpwritenew.getAndSet(0);
            sslreadnew.getAndSet(0);
            sslwritenew.getAndSet(0);
        }else{
            tcpread.getAndSet(0);
            tcpwrite.getAndSet(0);
            sslread.getAndSet(0);
            sslwrite.getAndSet(0);
        }
    }
}
