/*
 * Keeps a registry of named RocksDB stores, each wrapped in a RocksDBInstance, and routes
 * key/value, batch write, backup, flush, file-deletion, sequence-number and iteration calls to the
 * store the caller names, or to the store "rocksdbfiles" in the overloads without a name.
 * initialize() builds one instance per property name in wmsdb.conf and then sets the initialized
 * flag. addWDBInstance can add stores or column families later. Most routed calls first check that
 * the name is registered and that the flag is set, so they fail before initialize() succeeds and
 * after close(). Iteration runs on a new thread through DBIterator, which feeds decoded records to
 * a caller's handler.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rocksdb.BackupEngine;
import org.rocksdb.RocksDBException;
import org.rocksdb.TransactionLogIterator;

public class RocksDBManager {

    private static Logger logger = Logger.getLogger(RocksDBManager.class.getName());

    /**
     * Ends with a separator, so a file name can be appended directly, as initialize does with
     * wmsdb.conf.
     */
    protected static final String ROCKSDB_CONF_FILE_DIR = ServerUtil.serverHome + File.separator + "conf" + File.separator + "rocksdb" + File.separator;

    /**
     * Shared by every method; a ConcurrentHashMap, so routed calls read it without locking while
     * addWDBInstance writes it. Putting an existing name replaces its entry.
     */
    private static Map<String, RocksDBInstance> dbMap = new ConcurrentHashMap<>();

    /**
     * Set only by initialize; together with initialized it gates recordDBInfo.
     */
    protected static boolean recordStats = false;

    /**
     * Read by isClosed, so clearing it in close() makes routed calls fail even though dbMap still
     * holds its entries.
     */
    protected static boolean initialized = false;


    public static String rocksDBDir = ServerUtil.dataHome+ "rocksdbfiles" + File.separator;

    /**
     * Returns true on success, and also when already initialized, in which case the new
     * recordStatsBool is ignored. Only the property names of wmsdb.conf are used; their values are
     * not read here. If an exception occurs, instances opened before it stay in dbMap but
     * initialized stays false, so routed calls cannot reach them and the method returns false.
     */
    public static boolean initialize(boolean recordStatsBool) {
        if (initialized) {
            logger.log(Level.WARNING, "RocksDB is already initialized");
            return true;
        }
        try {
            RocksDBManager.recordStats = recordStatsBool;

            Properties dbconf = ServerUtil.getProperties(RocksDBManager.ROCKSDB_CONF_FILE_DIR + "wmsdb.conf");

            for (Enumeration<?> e = dbconf.propertyNames() ; e.hasMoreElements() ;) {
                String dbName = (String) e.nextElement();

                RocksDBInstance rocksDB = new RocksDBInstance(dbName, recordStatsBool);

                dbMap.put(dbName, rocksDB);

                logger.info("NS--> DB=" + dbName + " initialised successfully. ");
            }
            if(recordStats && !initialized){
                initializeStatsDefs();
            }
            // Set only after every listed store has opened, so a failure part-way never marks the
            // manager usable.
            RocksDBManager.initialized = true;

            logger.info("NS--> RocksDB initialized successfully");

            return true;
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"NSERR--> Unable to setup RocksDB recordStatsBool=" + recordStatsBool, exp);
            return false;
        }
    }
    
    

    public static boolean initialize() {
    	return initialize(false);
    }

    /**
     * Registers two stats definitions with StatsConf, keyed "rocksdbstats" and
     * "rocksdb_record_size". StatsDB is initialized only when loadStatsKeyDef returns true;
     * otherwise nothing more happens and no error is raised.
     */
    protected static void initializeStatsDefs() {

        Hashtable<String, String> statsDefs = new Hashtable<>();
        String dbStatsDef = "[[metric,rserver,,rocksdbstats,true],[dbname,colname],[],[numrecords,dbsize,walsyncmicros,writestall]]";
        statsDefs.put("rocksdbstats",dbStatsDef);
        String recordSizeStatsDef = "[[qos,qos_wdb,,records_size,true],[servertype,cluster,dbname,colname],[],[numrecords,dbsize,walsyncmicros,writestall]]";
        statsDefs.put("rocksdb_record_size",recordSizeStatsDef);
        if(StatsConf.loadStatsKeyDef(statsDefs)){
            StatsDB.initialize();
            logger.info("RocksDBManager - Influx Stats Initialized]");
        }

    }

    /**
     * Opens the store dbName (once) and adds the given column families with their binding
     * classes. False when the store or a column family could not be set up.
     */
    public static synchronized boolean addWDBInstance(String dbName, boolean recordStatsBool, HashMap<String, String> cfBindings) {
        RocksDBInstance rocksDB = null;
        try {
            // An existing instance is reused, so a second call with the same dbName only adds
            // column families; recordStatsBool matters only when a new instance is created.
            rocksDB = isPresentInDBMap(dbName) ? getInDBMap(dbName) : new RocksDBInstance(dbName, recordStatsBool);
            // The bindings are copied into a Properties because addCFsFromConf takes one; its
            // first argument is null here.
            Properties cfConf = new Properties();
            cfConf.putAll(cfBindings);
            boolean status = rocksDB.addCFsFromConf(null, cfConf);
            // Registered even when status is false, so a store whose column families partly failed
            // is still reachable.
            putInDBMap(dbName, rocksDB);
            return status;
        } catch (Exception exp) {
            // Only an instance this call created is closed; one already in dbMap stays open for
            // its other users.
            if (rocksDB != null && !isPresentInDBMap(dbName)) {
                rocksDB.close();
            }
            logger.log(Level.SEVERE, "NSERR--> Unable to add DB=" + dbName, exp);
            return false;
        }
    }

    protected static void putInDBMap(String dbName, RocksDBInstance rocksDBInstance)
    {
        dbMap.put(dbName, rocksDBInstance);
    }

    /**
     * Removes the entry without closing the instance; closing stays with the caller.
     */
    protected static void removeInDBMap(String dbName)
    {
        dbMap.remove(dbName);
    }

    protected static RocksDBInstance getInDBMap(String dbName)
    {
        return dbMap.get(dbName);
    }

    protected static boolean isPresentInDBMap(String dbName)
    {
        return dbMap.containsKey(dbName);
    }

    /**
     * Targets the default store "rocksdbfiles", which must come from wmsdb.conf or addWDBInstance.
     */
    public static long put(String cfName, String skey, Object value) throws WMSException {
        return put("rocksdbfiles", cfName, skey, value);
    }

    /**
     * Throws WMSException for an unknown name or an uninitialized manager; the long result comes
     * straight from RocksDBInstance.put.
     */
    public static long put(String dbName, String cfName, String skey, Object value) throws WMSException {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            throw new WMSException("DB not registered. Invalid DBName="+ dbName + "; opr=put; cfName="+cfName+ " skey="+skey);
        }
        return rocksDB.put(cfName, skey, value);
    }



    public static Object get(String cfName, String skey) throws WMSException {
        return get("rocksdbfiles", cfName, skey);
    }

    public static Object get(String dbName, String cfName, String skey) throws WMSException {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            throw new WMSException("DB not registered. Invalid DBName="+ dbName + "; opr=get; cfName="+cfName+ " skey="+skey);
        }
        return rocksDB.get(cfName, skey);
    }

    public static void delete(String cfName, String skey) throws WMSException {
        delete("rocksdbfiles", cfName, skey);
    }

    public static void delete(String dbName, String cfName, String skey) throws WMSException {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            throw new WMSException("DB not registered. Invalid DBName="+ dbName + "; opr=delete; cfName="+cfName+ " skey="+skey);
        }
        rocksDB.delete(cfName, skey);
    }

    /**
     * Deletes one key at a time; the first key that throws stops the loop, leaving later keys in
     * the array untouched.
     */
    public static void delete(String cfName, String[] keys) throws WMSException {
        for (String key : keys) {
            delete(cfName, key);
        }
    }

    public static void delete(String dbName, String cfName, String[] keys) throws WMSException {
        for (String key : keys) {
            delete(dbName, cfName, key);
        }
    }

    public static String putVerificationRecord() throws Exception {
        return putVerificationRecord("rocksdbfiles");
    }

    public static String putVerificationRecord(String dbName) throws Exception {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            throw new WMSException("DB not registered. Invalid DBName="+ dbName + "; opr=putVerificationRecord;");
        }
        return rocksDB.putVerificationRecord();
    }

    public static String getVerificationRecord() {
        return getVerificationRecord("rocksdbfiles");
    }

    /**
     * Unlike putVerificationRecord, an unavailable store yields null and a log entry instead of an
     * exception.
     */
    public static String getVerificationRecord(String dbName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=getVerificationRecord;");
            return null;
        }
        return rocksDB.getVerificationRecord();
    }

    public static boolean write(byte[] writeBatchData) {
        return write("rocksdbfiles", writeBatchData);
    }

    /**
     * Returns false for an unavailable store, so from the result alone a caller cannot tell that
     * apart from a failed write.
     */
    public static boolean write(String dbName, byte[] writeBatchData) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=write;");
            return false;
        }
        return rocksDB.write(writeBatchData);
    }

    public static void createBackup(BackupEngine backupEngine) throws RocksDBException {
        createBackup("rocksdbfiles", backupEngine);
    }

    /**
     * An unavailable store is only logged and the method returns normally, so the caller sees no
     * error.
     */
    public static void createBackup(String dbName, BackupEngine backupEngine) throws RocksDBException {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=createBackup;");
            return;
        }
        rocksDB.createBackup(backupEngine);
    }

    /**
     * Does nothing unless both initialized and recordStats are set; otherwise every registered
     * instance records its own info.
     */
    public static void recordDBInfo() {
        if (initialized && recordStats) {
            for(String dbName : dbMap.keySet()){
                dbMap.get(dbName).recordDBInfo();
            }
        }
    }

    public static boolean flushDB() {
        return flushDB("rocksdbfiles");
    }

    public static boolean flushDB(String dbName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=flushDB;");
            return false;
        }
        return rocksDB.flushDB();
    }

    public static boolean disableFileDeletions() {
        return disableFileDeletions("rocksdbfiles");
    }

    public static boolean disableFileDeletions(String dbName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=disableFileDeletions;");
            return false;
        }
        return rocksDB.disableFileDeletions();
    }

    public static boolean enableFileDeletions() {
        return enableFileDeletions("rocksdbfiles");
    }

    public static boolean enableFileDeletions(String dbName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=enableFileDeletions;");
            return false;
        }
        return rocksDB.enableFileDeletions();
    }

    public static long getLatestSequenceNumber() {
        return getLatestSequenceNumber("rocksdbfiles");
    }

    /**
     * Throws the unchecked IllegalStateException, since a long return has no value left to signal
     * failure.
     */
    public static long getLatestSequenceNumber(String dbName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=getLatestSequenceNumber;");
            throw new IllegalStateException("DB not registered. Invalid DBName="+ dbName + "; opr=getLatestSequenceNumber;");
        }
        return rocksDB.getLatestSequenceNumber();
    }
    
    static TransactionLogIterator getUpdatesSince(long seqNo) throws Exception {
    	return getUpdatesSince("rocksdbfiles", seqNo); 	
    }

    /**
     * Package-private; an unavailable store throws WMSException before the instance is asked for
     * updates after seqNo.
     */
    static TransactionLogIterator getUpdatesSince(String dbName, long seqNo) throws Exception {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=getUpdatesSince;");
            throw new WMSException("DB not registered. Invalid DBName="+ dbName + "; opr=getUpdatesSince;");
        }
        return rocksDB.getUpdatesSince(seqNo);
    }

    /**
     * The flag is cleared before closing, so routed calls start failing first. Entries stay in
     * dbMap, so isPresentInDBMap still reports them, and a later initialize() opens fresh
     * instances that overwrite entries of the same names.
     */
    public static void close() {
        RocksDBManager.initialized = false;
        for(String dbName: dbMap.keySet()) {
            dbMap.get(dbName).close();
            logger.info("NSRocksDB--> dbname=" + dbName + " closed successfully");
        }
    }

    /**
     * Closes only the named instances, leaving them in dbMap and the initialized flag unchanged;
     * each name must be registered, since the map lookup is used directly.
     */
    public static void close(ArrayList<String> dbNames) {
        for(String dbName : dbNames) {
            dbMap.get(dbName).close();
            logger.log(Level.INFO,"RocksDBManager closed RocksDB Instance. dbName : {0}",dbName);
        }
    }

    public static synchronized  void iterateDB(RocksDBIteratorHandler iterHandler, String colName)
    {
        iterateDB("rocksdbfiles", iterHandler, colName);
    }

    /**
     * The lock covers only the lookup and thread start; the call returns at once and completion is
     * signalled only through the handler's callbacks. Building DBIterator opens the iterator on
     * the calling thread, so an exception there reaches the caller and no thread starts.
     */
    public static synchronized void iterateDB(String dbName, RocksDBIteratorHandler iterHandler, String colName)
    {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=iterateDB;");
            return;
        }
        new Thread(new DBIterator(rocksDB, iterHandler, colName), "RocksDBIterator:" + colName).start();
    }

    public static void iterateDBSync(RocksDBIteratorHandler iterHandler, String colName) {
        iterateDBSync("rocksdbfiles", iterHandler, colName);
    }

    /**
     * Blocks in FutureTask.get until the iteration thread ends. DBIterator.run catches its own
     * exceptions, so iteration failures reach the handler rather than this method.
     */
    public static void iterateDBSync(String dbName, RocksDBIteratorHandler iterHandler, String colName) {
        RocksDBInstance rocksDB = dbMap.get(dbName);
        if(isClosed(rocksDB)){
            logger.severe("DB not registered. Invalid DBName="+ dbName + "; opr=iterateDBSync;");
            return;
        }
        try {
            FutureTask<Void> iterateTask = new FutureTask<Void>(new DBIterator(rocksDB, iterHandler, colName), null);
            new Thread(iterateTask, "RocksDBIterator:" + colName).start();
            iterateTask.get();
        } catch (Exception e) {
            // Restores the interrupt flag for the caller; the iteration thread is not cancelled
            // and keeps running.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.log(Level.SEVERE, "Exeption in RocksDBManager iterateDBSync; dbName=" + dbName + " colName=" + colName, e);
        }
    }

    public static boolean isInitialized()
    {
    	return initialized;
    }
    /**
     * Given to the handler so it can reposition the iterator that DBIterator is walking; only seek
     * is exposed.
     */
    public static class RocksDBSeekHandle {
        private RocksDBIteratorAdapter iterator;

        RocksDBSeekHandle(RocksDBIteratorAdapter iterator)
        {
            this.iterator = iterator;
        }

        public void seek(String target)
        {
            iterator.seek(target);
        }
    }

    /**
     * True for an unknown store or while the manager is not initialized, even if the instance
     * itself is open.
     */
    private static boolean isClosed(RocksDBInstance rocksDB)
    {
        return (rocksDB == null || !initialized);
    }

    /**
     * Walks one column family once: the constructor opens an iterator and a seek handle over it,
     * and run feeds each decoded record to the handler until the iterator is exhausted, the
     * handler stops it, or an exception occurs.
     */
    static class DBIterator implements Runnable {

        private String colName;
        private RocksDBInstance rocksdb;
        private RocksDBSeekHandle seekHandle;
        private RocksDBIteratorAdapter iterator;
        private RocksDBIteratorHandler iterHandler;

        public DBIterator(RocksDBInstance rocksDB, RocksDBIteratorHandler iterHandler)
        {
            this(rocksDB, iterHandler, RocksDBAdapter.DEFAULT_COLUMN_FAMILY_NAME);
        }

        /**
         * The iterator is created here, on the constructing thread, before any worker thread
         * starts.
         */
        public DBIterator(RocksDBInstance rocksDB, RocksDBIteratorHandler iterHandler, String colName) {
            this.colName = colName;
            this.rocksdb = rocksDB;
            this.iterHandler = iterHandler;
            this.iterator = new RocksDBIteratorAdapter(rocksDB.getDBAdaptor(), colName);
            this.seekHandle = new RocksDBSeekHandle(this.iterator);
        }

        @Override
        public void run() {
            try {
                // Called before the first isValid check, so a seek made here decides where the
                // walk begins.
                iterHandler.handleInitialized(seekHandle);

                while (iterator.isValid()) {
                    // Each value is decoded with the record binding registered for colName.
                    Object obj = rocksdb.getCFRecordBinding(colName).deserialize(iterator.getValue());
                    // A false return ends the walk. After a true return next() still runs, even if
                    // the handler sought inside handleRecord, so the iterator moves one step from
                    // the seek position before the next record.
                    if(! iterHandler.handleRecord(iterator.getKey(), obj, seekHandle)) {
                        break;
                    }
                    iterator.next();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "DBIterator failed for colName=" + colName, e);
                // Called only on an exception; handleClose still follows in the finally block.
                iterHandler.handleFailure();
            } finally {
                // Runs on every exit, including failure and an early stop, closing the iterator
                // before the handler hears handleClose.
                iterator.close();
                iterHandler.handleClose();
            }
        }
    }

}
