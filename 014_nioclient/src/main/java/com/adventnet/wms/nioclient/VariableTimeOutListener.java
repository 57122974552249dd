package com.adventnet.wms.nioclient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks objects against absolute expiry times (epoch milliseconds). An entry is the pair
 * (expiry time, object): the same object may stand under several times. One tracker thread wakes
 * every interval, checks the entries whose time has come and reports the expired objects in one
 * batch. VariableTimeOutListenerV2 is the id-keyed form with a queue thread.
 */
public abstract class VariableTimeOutListener {
    private static Logger logger = Logger.getLogger(VariableTimeOutListener.class.getName());
    private final TreeMap<Long, LinkedHashSet<Object>> entries = new TreeMap<Long, LinkedHashSet<Object>>();
    private final TimeOutTracker tracker;

    protected VariableTimeOutListener(String thdName, long interval) {
        tracker = new TimeOutTracker(thdName, interval);
        tracker.start();
    }

    /**
     * Asked once the entry's time has come. Returning true hands the object to handleExpired and
     * drops the entry.
     */
    public abstract boolean isExpired(Object object);

    /**
     * Asked when isExpired returned false. Returning true drops the entry unreported; false keeps
     * it for the next pass.
     */
    public abstract boolean isInvalidEntry(Object object, long expiryTime);

    /**
     * Runs on the tracker thread, outside the lock, with a non-empty list.
     */
    public abstract void handleExpired(ArrayList list);

    public void touch(long exptime, Object obj) {
        synchronized (entries) {
            LinkedHashSet<Object> set = entries.get(exptime);
            if (set == null) {
                set = new LinkedHashSet<Object>();
                entries.put(exptime, set);
            }
            set.add(obj);
        }
    }

    public void remove(long exptime, Object obj) {
        synchronized (entries) {
            LinkedHashSet<Object> set = entries.get(exptime);
            if (set != null && set.remove(obj) && set.isEmpty()) {
                entries.remove(exptime);
            }
        }
    }

    public void update(long oldexptime, long newexptime, Object obj) {
        synchronized (entries) {
            remove(oldexptime, obj);
            touch(newexptime, obj);
        }
    }

    class TimeOutTracker extends Thread {
        private long interval;

        TimeOutTracker(String thdName, long interval) {
            super(thdName);
            this.interval = interval;
            setDaemon(true);
        }

        public void run() {
            while (true) {
                try {
                    sleep(interval);
                    ArrayList expList = new ArrayList();
                    synchronized (entries) {
                        Iterator<Map.Entry<Long, LinkedHashSet<Object>>> it = entries.headMap(System.currentTimeMillis(), true).entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Long, LinkedHashSet<Object>> entry = it.next();
                            Iterator<Object> objs = entry.getValue().iterator();
                            while (objs.hasNext()) {
                                Object obj = objs.next();
                                try {
                                    if (isExpired(obj)) {
                                        expList.add(obj);
                                        objs.remove();
                                    } else if (isInvalidEntry(obj, entry.getKey())) {
                                        objs.remove();
                                    }
                                } catch (Exception ex) {
                                    logger.log(Level.INFO, "Exception in TimeOutTracker", ex);
                                }
                            }
                            if (entry.getValue().isEmpty()) {
                                it.remove();
                            }
                        }
                    }
                    if (expList.size() > 0) {
                        handleExpired(expList);
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception in TimeOutTracker", e);
                }
            }
        }
    }
}
