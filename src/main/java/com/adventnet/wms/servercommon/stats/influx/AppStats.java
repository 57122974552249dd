package com.adventnet.wms.servercommon.stats.influx;

import java.util.concurrent.ConcurrentHashMap;

/**
 * AppStats is a type of Stats that dispatches
 * the accumulated application stats.
 */
class AppStats extends Stats
{
    private StatRecord record;
    private ConcurrentHashMap stat;

    protected AppStats(long timekey, StatRecord rec, ConcurrentHashMap stat)
    {
        timeKey = timekey;
        record = rec;
        this.stat = stat;
    }

    /**
     * Dispatch the collected data with the time key in nanoseconds
     */
    @Override
    protected void dispatch()
    {
        // timeKey is in milliseconds; StatRecord stamps the rows in nanoseconds, for example 1500
        // becomes 1500000000.
        record.dispatchDataAccumulated(0, stat, timeKey * 1000000L);
        return;
    }
}
