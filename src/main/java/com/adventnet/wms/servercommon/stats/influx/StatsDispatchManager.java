package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.LockManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StatsDispatchManger maintains the map of unique StatsDispatcher running for each statType
 *
 */
public class StatsDispatchManager {
    
    private static final Logger LOGGER = Logger.getLogger(StatsDispatchManager.class.getName());
    /**
     * At most one dispatcher thread per statType. Creation is serialized per statType through
     * statTypeLock.
     */
    private static Hashtable<String, StatsDispatcher> dispatcherMap = new Hashtable<String, StatsDispatcher>();
    /**
     * Each list holds [Boolean status, Long time] in that order; getDispatcherThreadStatus reads
     * index 0 and 1.
     */
    private static ConcurrentHashMap<String, ArrayList<Object>>  dispatcherStatusMap = new ConcurrentHashMap<String, ArrayList<Object>>();
    private static LockManager statTypeLock = new LockManager();
    /**
     * Null until initializeSemaphore runs; until then notifyComplete does nothing.
     */
    private static Semaphore semaphore;
    private static final ReentrantLock MODULE_LOCK = new ReentrantLock();
    private static final Condition MODULE_COMPLETED = MODULE_LOCK.newCondition(); 
    
    public static void setStatsAccessKey(String statsAccessKey) {
        StatsDispatcher.setStatsAccessKey(statsAccessKey);
    }
    
    
    /**
     * Dispatches data to the stats server of the given stattype  
     * 
     * @param db 		-- database name in influx
     * @param rp 		-- retention policy name
     * @param stattype 	-- stattype which this data belongs to
     * @param data 		-- line protocol encoded bytes[]
     * @param msr 		-- name of the table in the database
     * @param statDataType
     * @param fromSCStats 
     * 
     * @return boolean , true if handed to the dispatcher, else false
     */
	public static boolean dispatch(String db, String rp, String stattype, byte[] data, String msr, String statDataType, boolean fromSCStats) {
        try {
            // Unlocked lookup first, then a re-check under the per-statType lock, so two callers
            // cannot each start a thread. A dispatcher whose thread has ended (its loop ends while
            // stats are disabled) is replaced by a new one.
            StatsDispatcher dispatcher = dispatcherMap.get(stattype);
            if(dispatcher == null || !dispatcher.isAlive()) {
                try {
                    synchronized(statTypeLock.lock(stattype)) {
                        dispatcher = dispatcherMap.get(stattype);
                        if(dispatcher == null || !dispatcher.isAlive()) {
                            // With no server configured, no dispatcher is created, false is
                            // returned and no usage is counted.
                            if(StatsConf.getWnet(stattype) == null) {
                                LOGGER.severe("PS --> StatsDispatchManager : StatsDispatcher cannot be created , StatsServer for stattype is not configured "+stattype);
                                return false;
                            }
                            dispatcher = new StatsDispatcher(stattype);
                            dispatcherMap.put(stattype, dispatcher);
                            LOGGER.info("PS --> StatsDispatchManager : Started thread for statType : "+stattype);
                            dispatcher.start(); 
                        }
                    }
                } finally {
                    // Released in finally so the early return above does not leave the statType
                    // locked.
                    statTypeLock.release(stattype);
                }               
            }
            // fromSCStats picks which usage counter is bumped. A counting failure is logged and
            // does not stop the dispatch.
            if (fromSCStats) {
            	try {
            		// An empty retention policy is recorded as "-". A null one throws here, is
            		// logged, and the data is still dispatched.
            		if(rp.isEmpty()) {
            			StatsDB.addData("influx_write_usage", stattype, db, "-", msr, statDataType, DC.getServertype(), 1);
            		} else {
            			StatsDB.addData("influx_write_usage", stattype, db, rp, msr, statDataType, DC.getServertype(), 1);
            		}
            	} catch (Exception e) {
            		LOGGER.log(Level.SEVERE, "PS --> Error for influx_usage [ statType : "+stattype+" ] [ db : "+db+" ] [ rp : "+rp+" ] [ msr : "+msr+" ] [ statDataType : "+statDataType+" ]", e);
            	}
            } else {
            	try {
            		StatsDB.addData("aws_to_sc_stats", stattype, db, DC.getServertype(), 1);
            	} catch (Exception e) {
            		LOGGER.log(Level.SEVERE, "PS --> Error for influx_write_usage_api [ statType : "+stattype+" ] [ db : "+db+" ]", e);
            	}
            }

            if(dispatcher != null) {
                dispatcher.add(db, rp, data);
                return true;
            } else {
                LOGGER.log(Level.SEVERE, "PS --> Dispatcher is null");
            }
        } catch(Exception e) {
            // any failure counts as not dispatched
        }
        // Any exception counts as not dispatched.
        return false;
    }

  //Utils
    /*
     * Remove the dispatcher object from dispatcherMap and interrupt thread of the dispatcher
     * @param statType -- Stattype for which disptacher object and its thread
     * 
     * @return boolean, always true
     */
	static boolean removeStatTypeFromDispatcher(String statType) {
		try {
			// For an unknown statType, remove returns null; the resulting exception is logged and
			// true is still returned.
			StatsDispatcher statsDispatcher = dispatcherMap.remove(statType);
			statsDispatcher.interrupt();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PS --> Interrupt thread for : " + statType, e);
		}
		return true;
	}
    
    /*
     * List all the dispatcher threads thats live
     * 
     * @return Set of statType for which the DispatcherThread is present
     */
	static Set<String> listStatTypeFromDispatcher() {
		// A live view of the map's keys, so it changes as dispatchers are added or removed.
		return dispatcherMap.keySet();
	}

    /*
     * Update the config of all the dispatchers
     */
	static void resetDispatcherConfigs() {
		Enumeration<StatsDispatcher> enu = dispatcherMap.elements();
		while (enu.hasMoreElements()) {
			try {
				enu.nextElement().updateConfig();
			} catch (Exception e) {
				// One failing dispatcher does not stop the others from updating.
				LOGGER.log(Level.SEVERE, "PS --> Exception in resetDispatcherConfig...", e);
			}
		}
	}
    
    /**
     * Returns the error-responsecodes returned by StatsServer
     * @return Hashtable key - ResponseCode, value - times
     */	
	protected static Hashtable getErrorStats() {
		return StatsDispatcher.getErrorResponseCodes();
	}

    /*
     * Return all the statTypes and its status if connected to StatsServer
     */
	protected static Hashtable getNetworkStats() {
		Hashtable<String, Hashtable> details = new Hashtable<String, Hashtable>();
		Enumeration<StatsDispatcher> enu = dispatcherMap.elements();
		while (enu.hasMoreElements()) {
			StatsDispatcher dispatcher = enu.nextElement();
			Hashtable<String, Object> wnetdetails = new Hashtable<String, Object>();
			wnetdetails.put("stattype", dispatcher.getStatType());
			wnetdetails.put("wnet", dispatcher.getWnetAddress());
			wnetdetails.put("disconnected", dispatcher.getDisConnectedCount()+" times");
			wnetdetails.put("status", dispatcher.isConnected() ? "CONNECTED" : "DISCONNECTED");
			// Keyed by server address, so dispatchers sharing an address leave only one entry.
			details.put(dispatcher.getWnetAddress(), wnetdetails);
		}
		return details;
	}

	static Hashtable getDispatcherThreadStatus() {
		Hashtable<String, Hashtable> statusMap = new Hashtable<String, Hashtable>();
		for (String statType : dispatcherStatusMap.keySet()) {
			Hashtable<String, Object> status = new Hashtable<String, Object>();
			status.put("status", dispatcherStatusMap.get(statType).get(0));
			status.put("time", WMSUtil.HumanReadable.getTime((Long) dispatcherStatusMap.get(statType).get(1)));
			statusMap.put(statType, status);
		}
		return statusMap;
	}

	protected static void addDispatcherThreadStatus(String statType, boolean threadStatus, long timeStamp) {
		if (dispatcherStatusMap != null) {
			ArrayList<Object> statusList = dispatcherStatusMap.get(statType);
			// The first call creates the list; later calls overwrite both slots in place.
			if (statusList == null) {
				statusList = new ArrayList<Object>();
				statusList.add(Boolean.valueOf(threadStatus));
				statusList.add(Long.valueOf(timeStamp));
			} else {
				statusList.set(0, threadStatus);
				statusList.set(1, timeStamp);
			}
			dispatcherStatusMap.put(statType, statusList);
		} else {
			LOGGER.severe("PS --> ThreadStatusMap in StatsDispatchManager is null...");
		}
	}
    
	static void removeDispatcher(String statType) {
		LOGGER.info("PS --> StatsDispatchManager : removed thread for statType : " + statType);
		dispatcherMap.remove(statType);
	}
	
	static void initializeSemaphore() {
		// Permits equal the dispatcher count at this moment. interrupt takes one per dispatcher
		// and notifyComplete gives one back per dispatcher, so a full count means all are done.
		semaphore = new Semaphore(dispatcherMap.size());
	}
	
	/**
	 * Interrupts all the Dispatcher Threads 
	 */
	static void interrupt() {	
		try {
			MODULE_LOCK.lock();
			for (String statType : dispatcherMap.keySet()) {
				try {
				// If dispatchers were added after initializeSemaphore, this blocks until one of
				// them releases a permit.
				semaphore.acquire();
				(dispatcherMap.get(statType)).interrupt();
				} catch (InterruptedException e) {
					LOGGER.severe("PS --> Got interrupt exception while drain stats for statsDispatchManager");
				}
			}
			// Waits at most 15 seconds; false means timeout. StatsDB is notified either way.
			long nanos = TimeUnit.SECONDS.toNanos(15);
			while (semaphore.availablePermits() != dispatcherMap.size() && nanos > 0) {
				nanos = MODULE_COMPLETED.awaitNanos(nanos);
			}
			boolean status = semaphore.availablePermits() == dispatcherMap.size();
			LOGGER.info("PS --> Drain statsDispatchManager status for await : " + status);
			StatsDB.notifyComplete("StatsDispatchManger");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "PS --> Exception while drain statsDispatchManger", e);
		} finally {
			MODULE_LOCK.unlock();
		}
	}
	
	static void notifyComplete(String statType) {
		if(semaphore == null) {
			return;
		}
		LOGGER.info("PS --> Release lock for statType : " + statType);
		semaphore.release();

		// if all the type has been released, signal 
		if (semaphore.availablePermits() == dispatcherMap.size()) {
			try {
				MODULE_LOCK.lock();
				LOGGER.info("PS --> Completed all the statType");
				MODULE_COMPLETED.signal();
			} catch (Exception exp) {
				LOGGER.log(Level.SEVERE, "PS --> Error during updateStatus for drain for Module : StatsDispatchManger", exp);
			} finally {
				MODULE_LOCK.unlock();
			}
		}
	}

	public static boolean isReachable(String statType) {
		// False when no dispatcher has been created yet for the statType.
		StatsDispatcher statsDispatcher = dispatcherMap.get(statType);
		if(statsDispatcher != null) {
			return statsDispatcher.isConnected();
		}
		return false;
	}
	
	protected static void updateInfluxPrefix() {
		for(StatsDispatcher dispatcher : dispatcherMap.values()) {
			dispatcher.updateInfluxPrefix();
		}
	}
}
