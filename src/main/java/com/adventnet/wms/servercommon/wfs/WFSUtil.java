package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.common.WmsEvent;
import com.eaio.uuid.UUIDGen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

class WFSUtil {

    /**
     * Specifies the number of 100 ns intervals between the UUID (Gregorian) epoch and the Unix epoch.
     */
    private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH=0x01b21dd213814000L;
    private static Object lock=new Object();
    private static long prev=-1;


    /* Time-based (version 1) UUID for the current time. */
    public static UUID getTimeUUID(){
        return new UUID(UUIDGen.newTime(),UUIDGen.getClockSeqAndNode());
    }

    /**
     * Builds a time-based (version 1) UUID for the given time in milliseconds,
     * using this JVM's clock sequence and node.
     */
    public static UUID getTimeUUID(long timeMillis){
        // Turns Unix milliseconds into 100 ns units since the UUID epoch, e.g. 1 ms adds 10000.
        // Then bits 0-31 go to the top, bits 32-47 to the middle and bits 48-59 below the version
        // nibble 1. The sub-millisecond part is zero.
        long _time=timeMillis*10000+NUM_100NS_INTERVALS_SINCE_UUID_EPOCH;

        // time-low
        long time=_time << 32;

        // time-mid
        time|=(_time&0xFFFF00000000L)>>16;

        // time-high + version (1)
        time|=0x1000|((_time>>48)&0x0FFF); // version 1


        // Clock sequence and node

        return new UUID(time,UUIDGen.getClockSeqAndNode());
    }

    /**
     * Milliseconds times 1000, strictly increasing across calls in this JVM. If the clock has not
     * passed the last value, last plus 1 is returned, e.g. two calls in one millisecond end in 000
     * and 001.
     */
    public static String getTimeStamp(){
        long cur=System.currentTimeMillis()*1000;
        synchronized(lock){
            if(cur>prev)
                prev=cur;
            else
                cur=++prev;
        }
        return ""+cur;
    }

    static String getDateFormat(long ms){
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(ms);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(c.getTime());
    }

    /**
     * Inverse of getTimeUUID(long): converts back to Unix milliseconds and drops the
     * sub-millisecond remainder. Only version 1 UUIDs have a timestamp.
     */
    static long getTimeFromUUID(UUID uuid){
        return ((uuid.timestamp()-NUM_100NS_INTERVALS_SINCE_UUID_EPOCH)/10000);
    }

    static boolean isExpiredWFSTime(WFD wfd){
        // 15552000 seconds, i.e. 180 days, in milliseconds; replaced by the entry's TTL when wfd
        // is given.
        long offsetime=(long)(15552000)*(long)1000;
        if(wfd!=null)
            offsetime=wfd.getTTL();

        long time=getTimeFromUUID(UUID.fromString(wfd.getTuuid()));

        if((System.currentTimeMillis()-time)>offsetime)
            return true;

        return false;
    }

    /**
     * Returns null unless event is a WmsEvent holding a "wfd" entry. That entry is cast to String,
     * so any other type throws ClassCastException.
     */
    public static WFD getWFDFromWMSEvent(Object event) {
        if(event != null && (event instanceof WmsEvent) && ((WmsEvent) event).getData("wfd") != null) {
            return new WFD((String) ((WmsEvent) event).getData("wfd"));
        }
        return null;
    }
}
