/*
 * Runs a periodic producer thread. Each pass sleeps until the next minute boundary or for the
 * configured profiler interval. It then queues one SystemStats and one AppStats per StatRecord in
 * StatsDB's map onto StatsByteArrayUploader's queue. A static flag keeps a second collector loop
 * from starting while one runs, and getStatus reports that flag with the last pass time. In drain
 * mode the loop finishes one more collection pass, notifies StatsDB and exits.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A producer thread that perpetually collects Application-stats and System-stats and enters
 * them into the uploader queue. A queue-consumer thread will keep waiting and will dispatch from the 
 * queue, as and when entries are added to the queue.
 */
public class StatsCollector extends Thread {

    private static final Logger LOGGER = Logger.getLogger(StatsCollector.class.getName());
    
    /**
     * -1 until the first collection pass stamps it.
     */
    private static long lastExecutedTime = -1;
    private static boolean isStatsCollectorRunning = false;

    public StatsCollector() {
        setName("Stats/StatsCollector");
    }
    
    /**
     * With true, the key is the start of the current minute. With false, it is the start of the
     * next minute. At 10:15:42.300, true gives 10:15:00.000 and false gives 10:16:00.000; a
     * lenient Calendar rolls minute 60 into the next hour.
     */
    static long getTimeKey(boolean isPeriodicCollector) {
    	Calendar cal = Calendar.getInstance();
    	if(isPeriodicCollector) {
    		//noop
    	} else {
    		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+1);
    	}
    	cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
    
    protected static Hashtable<String, Object> getStatus() {
		Hashtable<String, Object> statsCollectorStatus = new Hashtable<String, Object>();
		statsCollectorStatus.put("is Running", isStatsCollectorRunning);
		statsCollectorStatus.put("last Executed Time", WMSUtil.HumanReadable.getTime(lastExecutedTime));
		return statsCollectorStatus;
	}

    @Override
    public void run() {
        // The flag is static, so only one collector loop runs at a time. It is cleared when the
        // loop ends or an Error escapes.
        if(isStatsCollectorRunning == true) {
            LOGGER.severe("PS --> StatsCollector is already running...");
            return;
        } 
        isStatsCollectorRunning = true;
        ThreadsManager.add("StatsDB","StatsCollector","add_data_in_linked_bq");
        while(StatsConf.isStatsEnabled()) {
            try {
                if(StatsConf.collectAtStartofMin()) {
                	Calendar nextMinute = java.util.Calendar.getInstance();
	                nextMinute.set(Calendar.MINUTE, nextMinute.get(Calendar.MINUTE)+1);
	                nextMinute.set(Calendar.SECOND, 0);
	                nextMinute.set(Calendar.MILLISECOND, 0);
	                
	                // Milliseconds left until the next whole minute; at 10:15:42.300 this is
	                // 17700.
	                long diff = nextMinute.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
	                LOGGER.fine("PS --> Sleep for this time : "+diff+" :: collectAtStartofMin : true");
	                Thread.sleep(diff);	                
                } else {
                	LOGGER.fine("PS --> Sleep for this time : "+StatsConf.getProfilerInterval()+" :: collectAtStartofMin : false");
                	Thread.sleep(StatsConf.getProfilerInterval());
                }
            } catch (InterruptedException e) {
                LOGGER.fine("PS --> Exception in StatsCollector...");
            }
        	// Reached even after an interrupted sleep, so an interrupt triggers an immediate
        	// collection pass.
        	lastExecutedTime = System.currentTimeMillis();
            try {
                long timems = getTimeKey(StatsConf.collectAtStartofMin());

                // Launch system profiler
                SystemStats systemstats = new SystemStats(timems);
                StatsByteArrayUploader.add(systemstats);
                
                // Launch Application First level Profiler
                ConcurrentHashMap statMap = StatsDB.getStatsMap();
                Enumeration<StatRecord> enu = statMap.elements();
                AppStats appstats = null;
                while(enu.hasMoreElements()) {
                    try {
                        StatRecord stat = enu.nextElement();
                        // Instant-dispatch records are skipped by this periodic pass.
                        if(stat.isInstantDispatch()){
                        	continue;
                        }
                        if(stat.isSampleTimeAvailable()) {
                        	ConcurrentHashMap<String, ConcurrentHashMap> statmapwithtime = stat.getStatsData();
                        	Enumeration<String> timekeyenum = statmapwithtime.keys();
                        	while (timekeyenum.hasMoreElements()) {
                        		String timeStrKey = timekeyenum.nextElement();
                        		// Each key is parsed as a long and multiplied by the record's
                        		// sample time in ms. For example, key "5" with a 60000 ms sample
                        		// gives timestamp 300000. A key that does not parse ends this
                        		// record's pass through the catch below.
                        		long time = Long.parseLong(timeStrKey);
                        		appstats = new AppStats( time*stat.getSampleTimeInMills(), stat, statmapwithtime.get(timeStrKey) );
                        		StatsByteArrayUploader.add(appstats);
                        	}
                        	continue;
                        }
                        appstats = new AppStats(timems, stat, stat.getStatsData());
                        StatsByteArrayUploader.add(appstats);
                    }catch(Exception e) {
                        LOGGER.log(Level.INFO, "PS --> StatsCollector Unable to collect data",e);
                    }
                }
            } catch(Exception e) {
                LOGGER.log(Level.INFO, "PS --> StatsCollector Unable to collect data",e);
            } catch(Error e) {
            	// The flag is cleared before rethrowing so that a new collector can start after
            	// this thread dies.
            	isStatsCollectorRunning = false;
                LOGGER.log(Level.SEVERE, "PS --> Error in StatsCollector Try/Catch...",e);
                throw e;
            }
            
            // Drain mode is checked only after a full pass, so one last set of stats is queued
            // before the thread stops.
            if(StatsDB.isDrainMode()) {
                StatsDB.notifyComplete("StatsCollector");
                break;
            }
        }
        isStatsCollectorRunning = false;
        ThreadsManager.remove();
    }
}
