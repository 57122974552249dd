/*
 * Decides for each event whether its task is isolated, by two routes: manual isolation by product
 * header, routing key or engine-qualified task name, and automatic isolation driven by a counter
 * per isolation key within each operation. isIsolated counts an event against its key and, once
 * the count passes the threshold, records the key in isolationTable and alerts
 * TaskExecutorService; decrement lowers the count and de-isolates the key at half the threshold.
 * decrement reads the counter that isIsolated created, so it must follow isIsolated for the same
 * event. The public isolate and deIsolate methods fill and clear the manual maps.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.LockManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskEngineIsolationManager {

    private static final Logger LOGGER = Logger.getLogger(TaskEngineIsolationManager.class.getName());
    /**
     * Per operation, an LRU map of up to 5000 isolation keys to event counters; every access is
     * made while synchronized on this map.
     */
    private HashMap<String,LruCacheMap<String,AtomicLong>> cacheMap = new HashMap<>();
    /**
     * Per operation, the keys that are currently auto-isolated, each mapped to the time in
     * milliseconds when it was isolated.
     */
    private Hashtable<String,Hashtable<String,Long>> isolationTable = new Hashtable<>();
    private LockManager isolationLock = new LockManager();
    private String name;
    private int isolationThreshold = 20;
    private int maxIsolationLimit = 300;
    /**
     * Manual isolation maps; each value counts the events that the entry has caught since it was
     * added.
     */
    private ConcurrentHashMap<String , AtomicLong> isolatedTaskMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String , AtomicLong> isolatedRKeyMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String , AtomicLong> isolatedPrdMap = new ConcurrentHashMap<>();

    public TaskEngineIsolationManager(String name, int isolationThreshold, int maxIsolationLimit) {
        this.name = name;
        this.isolationThreshold = isolationThreshold;
        this.maxIsolationLimit = maxIsolationLimit;
    }

    protected boolean isIsolated(WmsEvent event){
        try{
            String opr = event.getOpr();
            String prd = event.getHeader("prd");
            String rkey = event.getRKey();

            String isolatedkey = event.getIsolationKey();
            // Manual checks come first and bump their own counters; any match returns true without
            // touching the automatic counters.
            if(isIsolated(isolatedPrdMap,prd) || isIsolated(isolatedRKeyMap,rkey) || isIsolated(isolatedTaskMap,opr))//For the manually isolated tasks
            {
                return true;
            }

            // An event without an isolation key can only be caught by manual isolation.
            if(isolatedkey == null)
            {
                return false;
            }

            AtomicLong counter;
            // The cache and the isolationTable entry for an operation are created together, so the
            // isolationTable.get(opr) calls below find an entry.
            synchronized (cacheMap) {
            LruCacheMap<String, AtomicLong> cache = cacheMap.get(opr);
            if(cache == null){
               cache = new LruCacheMap<>(5000);
               cacheMap.put(opr,cache);
               Hashtable<String, Long> map = new Hashtable<>();
               isolationTable.put(opr,map);
            }
            counter = cache.get(isolatedkey);
            if(counter == null){
                counter = new AtomicLong();
                cache.put(isolatedkey,counter);
            }
            }
            // An already isolated key is still counted, so later decrement calls stay balanced
            // against these increments.
            if(isolationTable.get(opr).get(isolatedkey)!=null){ // Check if key is already isolated
                counter.incrementAndGet();
                return true;
            }
            // The counter is bumped before the check, so with a threshold of 20 the 21st counted
            // event isolates the key. The limit compares against the number of keys already
            // isolated for this opr.
            if(counter.incrementAndGet() > isolationThreshold && isolationTable.get(opr).size()<=maxIsolationLimit){
                try{
                    // Re-checks under the per-key lock, so only one thread inserts the key and
                    // sends the alert.
                    synchronized (isolationLock.lock(isolatedkey)){
                        if(!isolationTable.get(opr).containsKey(isolatedkey)){
                            isolationTable.get(opr).put(isolatedkey,System.currentTimeMillis()); //No I18N
                            LOGGER.info("TES ISO--> This key = "+isolatedkey+" has been isolated opr = "+opr); //No I18N
                            //Alert WMS
                            TaskExecutorService.handleIsolation(event.getManager(),event.getTaskEngine(),isolatedkey);
                        }
                    }
                }
                finally {
                    // The release is paired with the lock call inside the try.
                    isolationLock.release(isolatedkey);
                }
                return true;
            }
            return false;
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE,"TES ISO_ERR --> Key = "+event.getIsolationKey()+" opr = "+event.getOpr(),e); //No I18N
            return false;
        }
    }

    /**
     * Expects that isIsolated has already created the operation's cache; if the cache or counter
     * is absent, the resulting exception reaches decrement's catch block.
     */
    private AtomicLong getCounter(String opr, String isolatedkey) {
        synchronized (cacheMap) {
            return cacheMap.get(opr).get(isolatedkey);
        }
    }

    /**
     * A null key never matches, so events that lack a product header or routing key skip that
     * check.
     */
    private boolean isIsolated(ConcurrentHashMap<String, AtomicLong> isolationMap , String key) {
        if(key!=null){
            AtomicLong count = isolationMap.get(key);
            if(count != null){
                count.incrementAndGet();
                return true;
            }

        }
        return false;
    }


    /**
     * Integer division halves the threshold, so with a threshold of 20 the key is de-isolated once
     * its count drops to 10 or below, well under the 21 that isolated it.
     */
    protected void decrement(WmsEvent event){
        try {
            String isolatedkey = event.getIsolationKey();
            String opr = event.getOpr();
            // The null check short-circuits, so events without a key never look up a counter;
            // counters of keys that are not isolated are still decremented.
            if(isolatedkey!=null && getCounter(opr,isolatedkey).decrementAndGet() <=  isolationThreshold/2){
                try {
                    synchronized (isolationLock.lock(isolatedkey)) {
                        // Re-checks under the per-key lock, so only one thread removes the key and
                        // sends the de-isolation alert.
                        if(isolationTable.get(opr).containsKey(isolatedkey)){
                            isolationTable.get(opr).remove(isolatedkey);
                            LOGGER.info("TES ISO--> This key = "+isolatedkey+" has been deisolated opr = "+opr); //No I18N
                            //Alert WMS
                            TaskExecutorService.handleDeisolation(event.getManager(),event.getTaskEngine(),isolatedkey);
                        }
                    }
                }finally {
                    isolationLock.release(isolatedkey);
                }

            }
        }
        catch (Exception e) {
            // Failures here, including a missing counter, are logged only at fine level and do not
            // propagate.
            LOGGER.fine("TES ISO--> This key = "+event.getIsolationKey()+" opr = "+event.getOpr()+" Exception "+e); //No I18N
        }
    }

    /**
     * Task entries are stored as engine name plus "." plus task, and deIsolateTask builds the same
     * form to find them.
     */
    public String isolateTask(String task){
        if (!isolatedTaskMap.containsKey(name+"."+task)) {
            isolatedTaskMap.put(name + "." + task, new AtomicLong());
            return "Isolated Task - " + name + "." + task;
        }
        return "Task - "+name+"."+task+" is already isolated";
    }
    public String isolatePrd(String prd){
        if (!isolatedPrdMap.containsKey(prd)) {
            isolatedPrdMap.put(prd, new AtomicLong());
            LOGGER.info("TES ISO--> Isolated Prd - " + prd);
            return "Isolated Prd - " + prd;
        }
        return "Prd - "+prd+" is already isolated";
    }
    public String isolateRkey(String rkey){
        if (!isolatedRKeyMap.containsKey(rkey)) {
            isolatedRKeyMap.put(rkey, new AtomicLong());
            LOGGER.info("TES ISO--> Isolated RKey - " + rkey);
            return "Isolated RKey - " + rkey;
        }
        return "RKey - " + rkey + " is already isolated";
    }

    /**
     * Clears task isolations only; product and routing-key isolations stay in place.
     */
    public String deIsolateEngine() {
        isolatedTaskMap.clear();
        LOGGER.info("TES ISO--> Isolation cleared for all tasks");
        return "Deisolated TaskEngine - "+name;
    }
    public String deIsolateTask(String task) {
        if (isolatedTaskMap.containsKey(name + "." + task)) {
            isolatedTaskMap.remove(name + "." + task);
            LOGGER.info("TES ISO--> Deisolated Task - "+name+"."+task);
            return "Deisolated Task - " + name + "." + task;
        }
        return "Task - " + name + "." + task + " is not isolated";
    }
    public String deIsolatePrd(String prd) {
        if (isolatedPrdMap.containsKey(prd)) {
            isolatedPrdMap.remove(prd);
            LOGGER.info("TES ISO--> Deisolated Prd - "+prd);
            return "Deisolated Prd - " + prd;
        }
        return "Prd - " + prd + " is not isolated";
    }
    public String deIsolateRkey(String rkey) {
        if (isolatedRKeyMap.containsKey(rkey)) {
            isolatedRKeyMap.remove(rkey);
            LOGGER.info("TES ISO--> Deisolated RKey - "+rkey);
            return "Deisolated RKey - " + rkey;
        }
        return "RKey - " + rkey + " is not isolated";
    }

    /**
     * Only non-empty categories appear, and each value is the live manual map itself, so its
     * counters keep changing after the call.
     */
    public HashMap<String, ConcurrentHashMap<String , AtomicLong>> getIsolationStatus() {
        HashMap<String, ConcurrentHashMap<String , AtomicLong>> map = new HashMap<>();
        if (!isolatedTaskMap.isEmpty()) {
            map.put("task", isolatedTaskMap); //No I18N
        }
        if (!isolatedPrdMap.isEmpty()) {
            map.put("prd", isolatedPrdMap); //No I18N
        }
        if (!isolatedRKeyMap.isEmpty()) {
            map.put("rkey", isolatedRKeyMap); //No I18N
        }
        return  map;
    }

    //Data structure for implementing LRU caching.
    private static class LruCacheMap <K, V> extends LinkedHashMap<K, V> {
        /**
         * Upper bound on entries; beyond it the least recently accessed entry is dropped.
         */
        private final int maxEntries;

        public LruCacheMap(final int maxEntries) {
            // The third argument selects access order, so each get moves the entry to the end;
            // with capacity maxEntries + 1 and load factor 1.0, the table does not resize before
            // eviction starts.
            super(maxEntries + 1, 1.0f, true);
            this.maxEntries = maxEntries;
        }

        /**
         * Returns <tt>true</tt> if this <code>LruCacheMap</code> has more entries than the maximum specified when it was created
         */
        @Override
        protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
            // Called after each put; when an entry is evicted, that key's next event creates a
            // fresh counter starting at zero.
            if (super.size() > maxEntries){
                return true;
            }
            else {
                return false;
            }
        }
    }
}
