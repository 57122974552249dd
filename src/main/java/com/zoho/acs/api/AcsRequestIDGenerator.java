/*
 * Produces 64-bit ids from three bit fields. The last two IPv4 octets occupy bits 44 and up. The
 * low 32 bits of the current time slice number occupy bits 12 to 43. A sequence counter sits in
 * the low bits. initialize() must run before getUniqueId(). Each seed serves up to 3001 counter
 * values, and then the seed is rebuilt from a later time slice so ids from a new seed do not
 * repeat earlier ones.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

import java.net.InetAddress;
import java.util.logging.Logger;

public class AcsRequestIDGenerator {
    private static Logger logger = Logger.getLogger(AcsRequestIDGenerator.class.getName());
    
    private static long ipframe = -1L;
    private static long timeseed = -1L;
    private static long gridUID = -1L;
    private static long seqCounter = 0L;
    private static long timeslice = 1000L;
    private static long timefactor = 1L;
    
    public static synchronized boolean initialize() throws ACSException {
        try {
            String ip = InetAddress.getLocalHost().getHostAddress();
            String[] sub = ip.split("\\.");
            // Example: third octet 3 and fourth octet 7 give (3<<8)|7 = 775, shifted left 44 bits.
            // An address that does not split into four dotted parts fails here and becomes
            // ACSException.
            ipframe = ((Long.parseLong(sub[2]) << 8) | (Long.parseLong(sub[3]))) << 44;
            setupSeed();
            return true;
        } catch (Exception exp) {
            throw new ACSException("Unable to initialize WmsUIDGenerator "+exp.getMessage());
        }
    }
    
     /**
      * Slice length (ms) and wait multiplier must be set before the seed is computed, so they are
      * assigned before delegating.
      */
     public static synchronized boolean initialize(long ts, long tf) throws ACSException {
        timeslice = ts;
        timefactor = tf;
        return initialize();
    }
    /**
     * The seed is the current time divided by the slice length. If that equals the previous seed,
     * it sleeps timefactor slices and tries once more, throwing if the slice still has not
     * changed.
     */
    private static synchronized void setupSeed() throws ACSException {
        long ti = System.currentTimeMillis();
        ti = ti/timeslice;
        if (timeseed == ti){
          try{
             // wait for the next time slice so the seed changes
             Thread.sleep(timefactor*timeslice);
          }catch( Exception e){}
          ti  = System.currentTimeMillis();
          ti  = ti/timeslice;
          if (timeseed == ti){
            logger.severe("timeseed is same");
            throw new ACSException("Unable to generate unique id");
          }
        }
        timeseed = ti;
        gridUID = ipframe | (((long)(timeseed & 0xFFFFFFFFL)) << 12);
        
        seqCounter = 0L;
        logger.info("GS--> New gridUID "+gridUID+" "+Long.toHexString(gridUID));
    }
    
    /**
     * With the counter above 3000 the seed is rebuilt and the counter reset, so that call returns
     * gridUID+0. Otherwise the counter increments first, giving gridUID+1 through gridUID+3001.
     */
    protected static synchronized Long getUniqueId() throws ACSException{
        if (seqCounter > 3000L){
          setupSeed();
        }else{
          seqCounter++;
        }
        return new Long(gridUID+seqCounter);
    }
    
    public static void main(String[]args) throws Exception {
    }
    
}
