/*
 * Decides for each event whether it is handled as isolated. It combines isolation set by hand, by
 * product header or routing key, with automatic isolation of busy isolation keys. For automatic
 * isolation, isIsolated counts calls per operation and isolation key in a bounded LRU map. Once a
 * key's count passes the threshold, it records the key with a timestamp in isolationTable.
 * decrement lowers the same counter and removes the key once it falls below half the threshold, so
 * a key leaves isolation only through decrement. The public isolate and deIsolate methods edit the
 * manual maps and return a status message, and getIsolationStatus reports those that are
 * non-empty.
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
   * Per operation, an LRU map of up to 5000 counters keyed by isolation key; looked up only inside
   * synchronized (cacheMap), while the AtomicLong values change outside it.
   */
  private HashMap<String, LruCacheMap<String, AtomicLong>>  cacheMap = new HashMap<String, LruCacheMap<String, AtomicLong>> (); 
  /**
   * Per operation, the isolation keys now auto-isolated, each mapped to the epoch millis when it
   * was isolated.
   */
  private Hashtable<String, Hashtable<String, Long>>  isolationTable = new Hashtable<String, Hashtable<String, Long>> ();  
 
  private LockManager isolationLock = new LockManager();
  private String name;
  private int isolationThreshold = 20;
  private int maxIsolationLimit = 300;

  /**
   * Manual isolation lists where only key presence matters; the AtomicLong values start at zero
   * and are not changed here.
   */
  private ConcurrentHashMap<String, AtomicLong> isolatedTaskMap = new ConcurrentHashMap<String, AtomicLong>();
  private ConcurrentHashMap<String, AtomicLong> isolatedRKeyMap = new ConcurrentHashMap<String, AtomicLong>();
  private ConcurrentHashMap<String, AtomicLong> isolatedPrdMap = new ConcurrentHashMap<String, AtomicLong>();

 
  public TaskEngineIsolationManager(String name, int isolationThreshold, int maxIsolationLimit) {
    this.name = name;
    this.isolationThreshold = isolationThreshold;
    this.maxIsolationLimit = maxIsolationLimit;
  }

  /**
   * True when the event's prd header or routing key was isolated by hand, or its isolation key is
   * or becomes auto-isolated; a null isolation key gives false, and any exception is logged and
   * also gives false.
   */
  protected boolean isIsolated(WmsEvent event) {
    
    try {
      String opr = event.getOpr();
      String prd = event.getHeader("prd");
      String rkey = event.getRKey();
      String isolatedkey = event.getIsolationKey();
      
      if (prd != null && isolatedPrdMap.containsKey(prd)) {
        return true;
      }
      
      if (rkey != null && isolatedRKeyMap.containsKey(rkey)) {
        return true;
      }
      
      if (isolatedkey == null) {
        return false;
      }
      
      AtomicLong count;
      // The cache and isolation table for an opr are created together under this lock, so
      // isolationTable.get(opr) is non-null wherever a cache exists.
      synchronized (cacheMap) {
        if (!cacheMap.containsKey(opr)) {
          LruCacheMap<String, AtomicLong> cache = new LruCacheMap<String, AtomicLong>(5000);
          cacheMap.put(opr, cache);
          Hashtable<String, Long> map = new Hashtable<String, Long>();
          isolationTable.put(opr, map); 
        }
     
        if (!cacheMap.get(opr).containsKey(isolatedkey)) {
          cacheMap.get(opr).put(isolatedkey, new AtomicLong());
        }
        count = cacheMap.get(opr).get(isolatedkey);
      }
      
      // Already-isolated keys return here, before the threshold test, so the table size limit
      // never releases them.
      if (isolationTable.get(opr).containsKey(isolatedkey)) {
        count.incrementAndGet();//Keep counting so decrement can later deisolate the key
        return true;
      }
      
      // With threshold 20, calls 1 to 20 return false and the 21st isolates the key. The size test
      // runs only past the threshold: once more than maxIsolationLimit keys are isolated for this
      // opr, no new key is added, though counting goes on.
      if (count.incrementAndGet() <= isolationThreshold || isolationTable.get(opr).size() > maxIsolationLimit) {
        return false;
      }
      
      try {
        // Rechecked under the key's lock so two callers crossing the threshold together add and
        // log the key once; release runs in finally even if the put throws.
        synchronized(isolationLock.lock(isolatedkey)) {
          if (!isolationTable.get(opr).containsKey(isolatedkey)) {                
            isolationTable.get(opr).put(isolatedkey, System.currentTimeMillis());                
            LOGGER.info("TES ISO--> This key = "+isolatedkey+" has been isolated opr = "+opr);//No I18N
          }
        }        
      } finally {
        isolationLock.release(isolatedkey);
      }
      return true;
      
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "TES ISO_ERR --> Key = "+event.getIsolationKey()+" opr = "+event.getOpr(), e);//No I18N
      return false;
    }   
  }


  /**
   * Undoes one count from isIsolated. With threshold 20, integer division gives 10, so the key is
   * removed when its count drops to 9. A counter that was never created or was evicted from the
   * LRU comes back null, and the resulting exception is logged at info level.
   */
  protected void decrement(WmsEvent event) {
    try {
      String isolatedkey = event.getIsolationKey();
      if (isolatedkey != null) {
        AtomicLong count;
        synchronized (cacheMap) {
          count = cacheMap.get(event.getOpr()).get(isolatedkey);
        }
        if (count.decrementAndGet() < isolationThreshold/2) {
          try {
            synchronized (isolationLock.lock(isolatedkey)) {
              if (isolationTable.get(event.getOpr()).containsKey(isolatedkey)) {
                isolationTable.get(event.getOpr()).remove(isolatedkey); 
                LOGGER.info("TES ISO--> This key = "+isolatedkey+" has been deisolated opr = "+event.getOpr());//No I18N
              }
            }        
          } finally {
            isolationLock.release(isolatedkey);
          }        
        }
      }
    } catch (Exception e) {
      LOGGER.info("TES ISO--> This key = "+event.getIsolationKey()+" opr = "+event.getOpr()+" Exception "+e);//No I18N
    }
  }
  
  public String isolateTask(String task) {
    if (!isolatedTaskMap.containsKey(name + "." +task)) {
      isolatedTaskMap.put(name + "." +task, new AtomicLong());
      return "Isolated Task - " +name + "." +task ;
    }
    return "Task - " +name + "." +task+ " is already isolated";
  }
  
  public String isolatedPrd(String prd) {
    if (!isolatedPrdMap.containsKey(prd)) {
      isolatedPrdMap.put(prd, new AtomicLong());
      return "Isolated Prd - " +prd;
    }
    return "Prd - " +prd+ " is already isolated";
  }
  
  public String isolatedRkey(String rkey) {
    if (!isolatedRKeyMap.containsKey(rkey)) {
      isolatedRKeyMap.put(rkey, new AtomicLong());
      return "Isolated RKey - " +rkey;
    }
    return "RKey - " +rkey+ " is already isolated";
  }

  public String deIsolateEngine() {
    // Replaces the map rather than clearing it, so a map already returned by getIsolationStatus
    // keeps its entries.
    isolatedTaskMap = new ConcurrentHashMap<String, AtomicLong>();
    return "Deisolated TaskEngine - " +name;
  }
  
  public String deIsolateTask(String task) {
    if (isolatedTaskMap.containsKey(name + "." +task)) {
      isolatedTaskMap.remove(name + "." +task);
      return "Deisolated Task - " +name + "." +task ;
    }
    return "Task - " +name + "." +task+ " is not isolated";
  }
  
  public String deIsolatePrd(String prd) {
    if (isolatedPrdMap.containsKey(prd)) {
      isolatedPrdMap.remove(prd);
      return "Deisolated Prd - " +prd;
    }
    return "Prd - " +prd+ " is not isolated";
  }
  
  public String deIsolateRkey(String rkey) {
    if (isolatedRKeyMap.containsKey(rkey)) {
      isolatedRKeyMap.remove(rkey);
      return "Deisolated RKey - " +rkey;
    }
    return "RKey - " +rkey+ " is not isolated";
  }
  
  /**
   * Puts the live maps themselves, not copies, under task, prd and rkey, leaving out any that are
   * empty.
   */
  public HashMap<String, ConcurrentHashMap<String, AtomicLong>> getIsolationStatus() {
    HashMap<String, ConcurrentHashMap<String, AtomicLong>> map = new HashMap<String, ConcurrentHashMap<String, AtomicLong>>();
    if (!isolatedTaskMap.isEmpty()) {
      map.put("task", isolatedTaskMap);
    }
    if (!isolatedPrdMap.isEmpty()) {
      map.put("prd", isolatedPrdMap);
    }
    if (!isolatedRKeyMap.isEmpty()) {
      map.put("rkey", isolatedRKeyMap);
    }
    return map;
  }
  
  private static class LruCacheMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxEntries;
    public LruCacheMap(int maxEntries) {
      // Access-ordered, with room for maxEntries + 1 entries at load factor 1.0 so no resize
      // happens before eviction; get moves an entry to most recently used, containsKey does not.
      super(maxEntries + 1, 1.0f, true);
      this.maxEntries = maxEntries;
    }
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
      // Checked after each insert; past maxEntries the least recently used counter is dropped, and
      // a later call for that key starts again from zero.
      if (super.size() > maxEntries) {
        return true;
      }
      return false;
    }
  }
}
