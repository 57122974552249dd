/*
 * Holds a process-wide registry of named key-value stores, each paired with a WDBRecordBinding
 * that turns string keys and objects into bytes. initialize must run first: it reads wmsdb.conf,
 * opens one store file per entry and starts the AutoSync thread, and before that no lookup in the
 * maps finds anything. put, get and delete go through the binding, wrap the store call in optional
 * TCBCall instrumentation, and add timings to two counter maps. put and delete also mark the store
 * unsynced so AutoSync flushes it. iterateDB scans a store on a background thread, and a per-store
 * flag lets only one scan run at a time.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.instrument.common.CommonCall;
import com.zoho.instrument.common.TCBCall;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import tokyocabinet.BDB;

public class WDBManager {

    private static Logger logger = Logger.getLogger(WDBManager.class.getName()); ;
    private static ConcurrentHashMap<String,AbstractDB> dbmap = new ConcurrentHashMap< String,AbstractDB>();
    private static ConcurrentHashMap<String,WDBRecordBinding> binding = new ConcurrentHashMap< String, WDBRecordBinding>();
    /**
     * TRUE while a DBIterator thread is scanning that store.
     */
    private static ConcurrentHashMap<String,Boolean> iterstatus = new ConcurrentHashMap< String,Boolean>();
    /**
     * FALSE marks writes not yet flushed; AutoSync sets it back to TRUE before calling sync.
     */
    private static ConcurrentHashMap<String,Boolean> syncstatus = new ConcurrentHashMap< String, Boolean>();
    private static String wmsDBConfFile =ServerUtil.serverHome + File.separator + "conf" + File.separator + "wmsdb.conf";

    /**
     * Keyed "db.operation"; each entry holds hits, maxduration, maxdurationtime and totalduration
     * in milliseconds.
     */
    private static ConcurrentHashMap<String,HashMap<String,AtomicLong>> wdbcounter = new ConcurrentHashMap( 50, 0.75f, 50 );
    /**
     * Keyed "db:operation" and holds only hits and totalduration; it is reset separately from
     * wdbcounter.
     */
    private static ConcurrentHashMap<String,HashMap<String,AtomicLong>> wdbcounternew = new ConcurrentHashMap( 50, 0.75f, 50 );

    /**
     * Each property name is a store name, and its value is a binding class created through its
     * no-arg constructor. Any exception, such as an unknown class or a failed open, makes the
     * whole call return false, while stores opened before it stay registered.
     */
    public static boolean initialize() {
        try {
            Properties dbconf = ServerUtil.getProperties(wmsDBConfFile);
            String bdbDir = ServerUtil.dataHome + "wdbfiles"+File.separator;
            File dir = new File(bdbDir);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // Checking after mkdirs catches a directory that could not be created.
            if (!dir.exists()) {
                logger.severe("Unable to setup wmsdata home "+ServerUtil.dataHome);
                return false;
            }
            logger.info("Initializing Database");
            Enumeration e = dbconf.propertyNames();
            while(e.hasMoreElements()) {
                String  dbname = (String)e.nextElement();
                String bindClass = (String)dbconf.get(dbname);
                WDBRecordBinding bindObject = (WDBRecordBinding)Class.forName(bindClass).newInstance();
                binding.put(dbname, bindObject);
                AbstractDB db = null;
                try{
                    db = new WmsDB();
                } catch (Error er) {
                    er.printStackTrace();
                    logger.severe("Error : Unable to initialise WDB, Starting server with In-Memory DB");
                    db = new MemoryDB();
                }
                // Each store lives in its own file; e.g. the name "abc" opens "abc.bdb" under the
                // wdbfiles directory.
                if (!db.open(bdbDir+dbname+".bdb")) {
                    showError("create",db);
                    throw new WMSException("Unable create bd " + dbname);
                }
                dbmap.put(dbname, db);
                // A new store starts synced and not iterating; iterateDB needs this entry to
                // exist.
                syncstatus.put(dbname,Boolean.TRUE);
                iterstatus.put(dbname,Boolean.FALSE);
                logger.info("DB "+dbname+" done");
            }
            // One AutoSync thread starts per call that reaches this point.
            new AutoSync().start();

            logger.info("DB Initialization completed");
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.severe("Unable to setup db");
            return false;
        }
    }


    /**
     * Returns null when instrumentation is disabled or setting it up throws, and
     * stopInstrumentation ignores a null call, so callers need no check. The key is recorded as
     * "db:key".
     */
    public static TCBCall startInsrumentation(String db,String key,int type) {
        TCBCall call = null;
        if(!ServerUtil.isMiDisabled()) {
            try {
              call = getInstrumentation();
              call.start();
              call.setOperation(type);
              call.setKey(db+":"+key);
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
        return call;
    }
    public static void stopInstrumentation(TCBCall call,Exception e) {
          if(!ServerUtil.isMiDisabled() && call!=null) {
                if(e!=null) {
        				call.complete(e);
                }else{
        				call.complete();
                }
          }
    }

    /**
     * An unknown db name throws inside the try and comes out as the same WMSException as a failed
     * store write; the original cause is only printed. The recorded time covers key conversion,
     * serialization and the write.
     */
    public static void put(String db, String skey, Object value) throws WMSException
    {
        TCBCall call = null;
        try{
            call = startInsrumentation(db, skey, CommonCall.OperationType.WRITE.ordinal());
            WDBRecordBinding rbind = binding.get(db);
            long time = System.currentTimeMillis();
            if (!dbmap.get(db).put(rbind.getKey(skey), rbind.serialize(value))) {
                throw new WMSException("unable to put record for " + db);
            }
            stopInstrumentation(call,null);
            hit(db,"put",System.currentTimeMillis()-time);
            hitNew(db,"put",System.currentTimeMillis()-time);
            
            // Set only after a successful write, so AutoSync flushes this store within about a
            // second.
            syncstatus.put(db,Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
            stopInstrumentation(call,e);
            logger.warning("Unable to put record [" + db + "] [" + skey + "] => (" + value + ")");
            throw new WMSException("Unable to put record [" + db + "] [" + skey + "]");
        }
    }

    public static Object get(String db, String skey) throws WMSException
    {
        TCBCall call = null;
        try{
            call = startInsrumentation(db, skey, CommonCall.OperationType.READ.ordinal());
            long time = System.currentTimeMillis();
            WDBRecordBinding rbind = binding.get(db);
            // A missing key gives null from the store, and what that yields depends on the
            // binding's deserialize.
            Object obj = rbind.deserialize(dbmap.get(db).get(rbind.getKey(skey)));
            stopInstrumentation(call,null);
            hit(db,"get",System.currentTimeMillis()-time);
            hitNew(db,"get",System.currentTimeMillis()-time);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            stopInstrumentation(call,e);
            logger.warning("Unable to get record [" + db + "] [" + skey + "]");
            throw new WMSException("Unable to get record [" + db + "] [" + skey + "]");
        }
    }

    public static boolean optimize(String db) throws WMSException
    {
        try{
            AbstractDB bdb = dbmap.get(db);
            // MemoryDB always returns false here.
            return bdb.optimize();
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to optimize db [" + db + "]");
            throw new WMSException("Unable to optimize db [" + db + "]");
        }
    }

    public static void delete(String db, String skey) throws WMSException
    {
        TCBCall call = null;
        try{
            call = startInsrumentation(db, skey, CommonCall.OperationType.DELETE.ordinal());
            AbstractDB bdb = dbmap.get(db);
            long time = System.currentTimeMillis();
            // A false result is only logged, not thrown. Deleting an absent key therefore succeeds
            // quietly, still counts as a hit and still marks the store unsynced.
            if (!bdb.out(binding.get(db).getKey(skey))){
                showError("delete", bdb);
            }
            stopInstrumentation(call,null);
            hit(db,"delete",System.currentTimeMillis()-time);
            hitNew(db,"delete",System.currentTimeMillis()-time);
            syncstatus.put(db,Boolean.FALSE);
        } catch (Exception e) {
            stopInstrumentation(call,e);
            e.printStackTrace();
            logger.warning("Unable to delete record [" + db + "] [" + skey + "]");
            throw new WMSException("Unable to delete record [" + db + "] [" + skey + "]");
        }
    }

    /**
     * Stops at the first key that throws, and keys deleted before it stay deleted.
     */
    public static void delete(String db, String[] keys) throws WMSException{
        for(String key:keys){
            delete(db,key);
        }
    }

    public static long getAllRecordsCount(String db) throws WMSException {
        try{
            AbstractDB bdb = dbmap.get(db);
            return bdb.rnum();
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to get count [" + db + "] ");
            throw new WMSException("Unable to get count [" + db + "] ");
        }
    }

    static WDBRecordBinding getBindingObject(String dbname) {
        return binding.get(dbname);
    }

    static AbstractDB getDB(String dbname) {
        return dbmap.get(dbname);
    }

    /**
     * These three cache figures are the constant -1.
     */
    public static long getTransNCacheMiss() {
        return -1;
    }
    public static long getCachePercent() {
        return -1;
    }
    public static long getCacheSize() {
        return -1;
    }
    /**
     * A store that throws on close is logged and the rest are still closed; the maps keep their
     * entries.
     */
    public static void close() {
        Enumeration e = dbmap.elements();
        while(e.hasMoreElements()) {
            try {
                AbstractDB db = (AbstractDB)e.nextElement();
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void iterateDB(WDBIterator handler) {
        // The replace is an atomic compare from FALSE to TRUE, so of two callers that both pass
        // the first test only one starts a thread, and the other gets
        // ConcurrentModificationException. A name missing from iterstatus throws
        // NullPointerException.
        if (iterstatus.get(handler.getDBName()).booleanValue() || !iterstatus.replace(handler.getDBName(), Boolean.FALSE, Boolean.TRUE)) {
            throw new ConcurrentModificationException("Iteration already in progress. db="+handler.getDBName());
        }
        new Thread(new DBIterator(handler),"WDBIterator").start();
    }
     /**
      * Calls the handler in this order: handleInitialized, then handleRecord for each key, then
      * handleClose with the count. On failure it calls handleFailure with the store's record count
      * and the number of keys seen so far.
      */
     static class DBIterator implements Runnable {
        private WDBIterator handler = null;
        public DBIterator(WDBIterator handler) {
            this.handler = handler;
        }

        public void run() {
            String key;
            long count = 0;
            AbstractDB db = handler.getDB();
            WDBRecordBinding rbind = handler.getDBBinding();
            long time = System.currentTimeMillis();
            try {
                handler.handleInitialized();
                if(db.iterinit()) {
                    while((key=db.nextKeyString())!=null) {
                        count++;
                        try{
                            // A record that fails to load or deserialize is skipped silently but
                            // still counted.
                            handler.handleRecord(key, rbind.deserialize(db.get(rbind.getKey(key))));
                        }catch (Exception ex) {}
                    }
                    handler.handleClose(count);
                } else {
                    logger.warning("DB IterInit failed for "+handler.getDBName() + " error " + db.errmsg());
                    handler.handleFailure(db.rnum(),count);
                    // The finally block still clears the flag and records the "iterate" time after
                    // this return.
                    return;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                handler.handleFailure(db.rnum(),count);
            } finally {
                iterstatus.put(handler.getDBName(), Boolean.FALSE);
                hit(handler.getDBName(),"iterate",System.currentTimeMillis()-time);
            }
        }
    }
      /**
       * Roughly once a second, marks stores that a put or delete marked dirty as clean, then
       * flushes them. A failing sync sets the flag false again, so it is retried on the next pass.
       */
      static class AutoSync extends Thread{
        public void run() {
            while(true) {
                try{
                    // An interrupt only cuts the wait short; the loop never ends.
                    Thread.sleep(1000);
                }catch(Exception e) {
                }
                Enumeration e = syncstatus.keys();
                while(e.hasMoreElements()) {
                    String dbname = (String)e.nextElement();
                    try{
                        // The flag is cleared before syncing, so a put that arrives during the
                        // sync sets it to FALSE again and gets flushed on the next pass.
                        if(syncstatus.replace(dbname, Boolean.FALSE, Boolean.TRUE)){
                            syncBDB(dbname);
                        }
                    } catch (Exception e1) {
                        syncstatus.put(dbname, Boolean.FALSE);
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Creates a new TCBCall for each operation, tagged with this server's IP.
     */
    private static TCBCall getInstrumentation() {
        String[] serverIPs = {ServerUtil.getServerIP()};
        return TCBCall.newInstance(serverIPs);
    }
    
    /**
     * The first hit for a key builds its counters from this timing. putIfAbsent settles a race,
     * and a thread that loses it adds its hit to the winner's map. E.g. times 5, 12 and 3 give
     * hits 3, maxduration 12 and totalduration 20.
     */
    private static void hit(String dbname,String opr,long time) {
        String key = dbname+"."+opr;
        ConcurrentHashMap<String,HashMap<String,AtomicLong>> counter = wdbcounter;
        HashMap<String,AtomicLong> c = counter.get(key);
        if(c == null) {
            HashMap<String,AtomicLong> m = new HashMap();
            m.put("hits",new AtomicLong(1));
            m.put("maxduration",new AtomicLong(time));
            m.put("maxdurationtime",new AtomicLong(System.currentTimeMillis()));
            m.put("totalduration",new AtomicLong(time));
            c = counter.putIfAbsent(key, m);
            if(c == null) {
                return;
            }
        }
        c.get("hits").incrementAndGet();
        // Using >= moves maxdurationtime to the latest of equal maxima.
        if(time >= c.get("maxduration").longValue()) {
            c.get("maxduration").set(time);
            c.get("maxdurationtime").set(System.currentTimeMillis());
        }
        c.get("totalduration").addAndGet(time);
    }
    private static void hitNew(String dbname,String opr,long time) {
        String key = dbname+":"+opr;
        ConcurrentHashMap<String,HashMap<String,AtomicLong>> counter = wdbcounternew;
        HashMap<String,AtomicLong> c = counter.get(key);
        if(c == null) {
            HashMap<String,AtomicLong> m = new HashMap();
            m.put("hits",new AtomicLong(1));
            m.put("totalduration",new AtomicLong(time));
            c = counter.putIfAbsent(key, m);
            if(c == null) {
                return;
            }
        }
        c.get("hits").incrementAndGet();
        c.get("totalduration").addAndGet(time);
    }
    /**
     * Returns the live counter map, so later hits keep changing what the caller holds until
     * resetStats swaps in a new one.
     */
    public static ConcurrentHashMap getStats() {
        return getStats(false);
    }
    public static ConcurrentHashMap getStats(boolean isnew) {
        if(isnew) {
            return wdbcounternew;
        }
        return wdbcounter;
    }
    /**
     * Reports each store's size, record count and last error message; a store that throws is left
     * out.
     */
    public static HashMap getInfo() {
        HashMap info = new HashMap();
        Enumeration e = dbmap.keys();
        while(e.hasMoreElements()) {
            try {
                String dbname = (String)e.nextElement();
                AbstractDB db = dbmap.get(dbname);
                HashMap details = new HashMap();
                details.put("size", db.fsiz());
                details.put("records", db.rnum());
                details.put("error", db.errmsg());
                info.put(dbname, details);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return info;
    }
    /**
     * Writes one "wdbstats" point per store with the server type, store name, error message, size
     * and record count at the given time.
     */
    public static void recordDBInfo(long timems) {
        Enumeration e = dbmap.keys();
        while(e.hasMoreElements()) {
            try {
                String dbname = (String)e.nextElement();
                AbstractDB db = dbmap.get(dbname);
                StatsDB.addDataInstant(timems, "wdbstats", DC.getServertype(), dbname, db.errmsg(), db.fsiz(), db.rnum());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    public static void resetStats() {
        resetStats(false);
    }
    /**
     * Replaces the map rather than clearing it, so callers holding the old one keep its last
     * counts.
     */
    public static void resetStats(boolean isnew) {
        if(isnew) {
            wdbcounternew = new ConcurrentHashMap( 50, 0.75f, 50 );;
            return;
        }
         wdbcounter = new ConcurrentHashMap( 50, 0.75f, 50 );;
    }
    private static void showError(String opr,AbstractDB db) {
        int ecode = db.ecode();
        // A no-record error is not logged, which keeps deletes of absent keys quiet.
        if(ecode == BDB.ENOREC) {
            return;
        }
        logger.info("DB error " + opr + " [" + ecode + "] msg=" + db.errmsg(ecode));
    }

    private static void syncBDB(String db) {
          long lt = System.currentTimeMillis();
        AbstractDB bdb = dbmap.get(db);
        // A sync that returns false is only logged here, so AutoSync leaves the flag TRUE.
        if (!bdb.sync()){
            showError("sync",bdb);
        }
        long stime  = System.currentTimeMillis() - lt;
        // Sync timings go to wdbcounter only.
        hit(db,"sync",stime);
    }
}
