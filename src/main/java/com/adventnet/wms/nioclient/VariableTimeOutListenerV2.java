/*
 * Tracks objects against expiry times and reports the ones a subclass confirms as expired. touch,
 * update and remove post put or remove requests to a blocking queue, and a queue thread applies
 * them to the cache map. A tracker thread wakes every interval, checks the due entries with
 * isExpired and isInvalidEntry, drops the entries they reject and passes the reported objects to
 * handleExpired. Both threads use the cache only while holding lock, and the constructor starts
 * both of them.
 */
package com.adventnet.wms.nioclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract  class VariableTimeOutListenerV2 {
    private static Logger logger = Logger.getLogger(VariableTimeOutListenerV2.class.getName());
    /**
     * Unbounded, so callers never wait for space and never take the cache lock themselves.
     */
    private LinkedBlockingQueue<TimeOutListenerObject> queue = new LinkedBlockingQueue();
    /**
     * Maps an id to its latest TimeOutListenerObject, so one id holds at most one entry.
     */
    private HashMap cache = new HashMap();
    private TimeOutTracker tracker;
    private TimeOutQueue queuethread;
    /**
     * Built by concatenation at run time, so each instance synchronizes on its own String object
     * rather than on a shared literal.
     */
    private String lock = "NIO_" + cache.hashCode();

    /**
     * interval is the pause in milliseconds before each scan.
     */
    protected VariableTimeOutListenerV2(String thdName, long interval){
        queuethread = new TimeOutQueue(thdName+"-queue");
        queuethread.start();
        tracker= new TimeOutTracker(thdName+"-tracker", interval);
        tracker.start();
    }
    /**
     * Called under lock only for entries whose time has passed; true drops the entry and reports
     * the object.
     */
    public abstract boolean isExpired(Object object);
    /**
     * Asked only when isExpired returned false; true drops the entry without reporting it, and
     * false keeps it for the next scan.
     */
    public abstract boolean isInvalidEntry(Object object,long expiryTime);
    public abstract void handleExpired(ArrayList obj);

    /**
     * When drained, this replaces any entry with the same id; if the enqueue fails, the failure is
     * logged and the request is lost.
     */
    public void touch(String id, long exptime, Object obj){
        try{
            HashMap map = new HashMap();
            map.put("id", id);
            map.put("obj", obj);
            map.put("exptime", exptime);
            map.put("opr", "put");
            TimeOutListenerObject timeOutListenerObject = new TimeOutListenerObject(map);
            queue.put(timeOutListenerObject);
        } catch (Exception e) {
            logger.log(Level.INFO, " Exception in touch",e);
        }
    }

    /**
     * This is also a put. getExpiryTime promotes newexptime on its first read, so an old time of
     * 1000 and a new time of 5000 make the entry due at 5000.
     */
    public void update(String id, long oldexptime,long newexptime, Object obj){
        try{
            HashMap map = new HashMap();
            map.put("id", id);
            map.put("obj", obj);
            map.put("exptime", oldexptime);
            map.put("newexptime", newexptime);
            map.put("opr", "put");
            TimeOutListenerObject timeOutListenerObject = new TimeOutListenerObject(map);
            queue.put(timeOutListenerObject);
        } catch (Exception e) {
            logger.log(Level.INFO, " Exception in update",e);
        }
    }

    public void remove(String id, long exptime, Object obj){
        try{
            HashMap map = new HashMap();
            map.put("id", id);
            map.put("obj", obj);
            map.put("exptime", exptime);
            map.put("opr", "remove");
            TimeOutListenerObject timeOutListenerObject = new TimeOutListenerObject(map);
            queue.put(timeOutListenerObject);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in remove",e);
        }
    }


    class TimeOutQueue extends Thread{
        public TimeOutQueue(String thdName){
            super(thdName);
        }

        /**
         * Applies requests in arrival order, so a touch followed by a remove for one id leaves no
         * entry. Any opr other than put acts as a remove, matched by id alone.
         */
        public void run(){
            while(true){
                try{
                    TimeOutListenerObject obj = queue.take();
                    synchronized(lock) {
                        if(obj.getOpr().equals("put")){
                            cache.put(obj.getId(),obj);
                        }else {
                            cache.remove(obj.getId());
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception in TimeOutQueue", e);
                }
            }
        }
    }

    class TimeOutTracker extends Thread{
        private long interval = 0;
        public TimeOutTracker(String thdName, long interval){
            super(thdName);
            this.interval=interval;
        }

        /**
         * Uses >=, so an entry due exactly now counts as expired.
         */
        private boolean checkExpired(TimeOutListenerObject obj){
            return System.currentTimeMillis() >= obj.getExpiryTime();
        }

        public void run(){
            while(true){
                try{
                    // The sleep comes first, so with an interval of 1000 an entry due at 1500 is
                    // first seen by the scan at or after 1500.
                    sleep(interval);
                    ArrayList expList = new ArrayList();
                    synchronized(lock){
                        Set keySet = cache.keySet();
                        Iterator it = keySet.iterator();
                        while(it.hasNext()){
                            TimeOutListenerObject timeOutListenerObject = (TimeOutListenerObject) cache.get(it.next());
                            try {
                                Object expObj = timeOutListenerObject.getObject();
                                if(checkExpired(timeOutListenerObject)){
                                    if(isExpired(expObj)) {
                                        expList.add(expObj);
                                        // Removing through the iterator keeps the scan valid while
                                        // entries are dropped.
                                        it.remove();
                                    }else{
                                        if(isInvalidEntry(expObj,timeOutListenerObject.getExpiryTime()))
                                            it.remove();
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure on one entry is logged, and the scan goes on with the
                                // rest.
                                logger.log(Level.INFO, "Exception in TimeOutTracker", ex);
                            }
                        }
                    }
                    // handleExpired runs after the lock is released, so slow handling does not
                    // stall the queue thread.
                    if(expList.size() > 0){
                        handleExpired(expList);
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception in TimeOutTracker", e);
                }
            }
        }
    }

    static class TimeOutListenerObject{
        private HashMap info;

        TimeOutListenerObject(HashMap info) {
            this.info = info;
        }

        public HashMap getHashmap() {
            return info;
        }

        public long getExpiryTime(){
            // a pending new expiry time from update() replaces the old one on first read
            if(info.containsKey("newexptime")){
                info.replace("exptime",info.remove("newexptime"));
            }
            return (long)info.get("exptime");
        }

        public Object getObject(){
            return info.get("obj");
        }

        public String getOpr(){
            return (String) info.get("opr");
        }

        public String getId(){
            return (String) info.get("id");
        }

        /**
         * Entries are equal by id alone, which matches how the cache keys them.
         */
        @Override
        public int hashCode(){
            return getId().hashCode();
        }

        @Override
        public boolean equals(Object obj){
            TimeOutListenerObject object = (TimeOutListenerObject)obj;
            return(hashCode() == obj.hashCode() && getId().equals(object.getId()));
        }
    }
}
