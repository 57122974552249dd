/*
 * Wraps one RocksDB database opened through RocksDBAdapter and maps each column family name to a
 * WDBRecordBinding that turns values into bytes and string keys into byte keys. A constructor
 * builds the data directory path, creates the directory, opens the adapter and then registers
 * bindings and column families from a .cf properties file. put, get and delete must come after
 * that, because each one looks up the binding for its column family. Reads and writes are timed in
 * two phases, binding and storage, and reported to StatsDB when WDB stats are enabled. Backup,
 * flush, file-deletion control and sequence queries are passed straight to the adapter.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.wdb.engine.WDBRecordBinding;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rocksdb.BackupEngine;
import org.rocksdb.RocksDBException;
import org.rocksdb.TransactionLogIterator;

public class RocksDBInstance {

    /**
     * A class constants
     */
    private static Logger logger = Logger.getLogger(RocksDBInstance.class.getName());
    /**
     * Type tag written as the store name in every wdbhits and new_wdbhits stats row.
     */
    private static final String WDBTYPE = "rocksdb";

    /**
     * Instance specific
     */
    private String dbName = null;
    /**
     * Path built by getRocksDBDataDir, always ending in a separator; it is set once in a
     * constructor and returned by getDBDataDir.
     */
    public String rocksDBDataDir = null;

    /**
     * Instance specific data members
     */
    private RocksDBAdapter rocksDB = null;
    /**
     * Set only by close, after the adapter's close has returned.
     */
    private boolean isClosed = false;
    /**
     * Gates recordDBInfo and is also passed to the RocksDBAdapter constructor.
     */
    private boolean recordStats = false;

    /**
     * Record binding per column family name
     */
    private ConcurrentHashMap<String, WDBRecordBinding> binding = new ConcurrentHashMap<String, WDBRecordBinding>();

    /**
     * Opens the database under ServerUtil.dataHome and loads bindings with the default class
     * loader; unlike addCFsFromConf, the first binding that fails aborts construction.
     */
    public RocksDBInstance(String dbName, boolean recordStats) throws Exception {
        try {
            this.recordStats = recordStats;
            this.dbName = dbName;

            rocksDBDataDir = getRocksDBDataDir(ServerUtil.dataHome, dbName);
            File dir = new File(rocksDBDataDir);
            createRocksDBDataDir(dir);

            logger.log(Level.INFO,"Initializing RocksDB Database dbName={0}",dbName);

            openRocksDB(rocksDBDataDir, recordStats);

            // Reads RocksDBManager.ROCKSDB_CONF_FILE_DIR/<dbName>/<dbName>.cf, where each property
            // key is a column family name and its value is a binding class name.
            Properties dbconf = ServerUtil.getProperties(RocksDBManager.ROCKSDB_CONF_FILE_DIR + dbName + File.separator + dbName + ".cf");
            Enumeration<?> e = dbconf.propertyNames();
            while (e.hasMoreElements()) {
                String cfName = (String) e.nextElement();
                String bindClass = (String) dbconf.get(cfName);
                addCFRecordBinding(cfName, bindClass, null);
            }

            logger.info("RocksDB initialized successfully");
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Unable to setup RocksDB",exp);
            // rocksDB is non-null only after openRocksDB has succeeded, so the adapter is closed
            // only if it was actually opened; the original exception is then rethrown.
            if (rocksDB != null) {
                close();
            }
            throw exp;
        }
    }

    /**
     * Same as the full constructor with loadBindClass set to true.
     */
    public RocksDBInstance(String serverHome, String dataHome,String dbName, boolean recordStats, ClassLoader customClassLoader, String bundleName) throws Exception {
        this(serverHome,dataHome,dbName, recordStats, customClassLoader, bundleName, true);
    }

    public RocksDBInstance(String serverHome, String dataHome,String dbName, boolean recordStats, ClassLoader customClassLoader, String bundleName, boolean loadBindClass) throws Exception {
        try {
            this.recordStats = recordStats;
            this.dbName = dbName;

            // split treats bundleName+"-" as a regular expression; for bundleName "chat" and
            // dbName "chat-users" the pieces are "" and "users", so dbFileName is "users". A
            // dbName without the separator gives a single piece, so index 1 throws
            // ArrayIndexOutOfBoundsException, which the catch logs and rethrows.
            String dbFileName = dbName.split(bundleName+"-")[1].trim();
            rocksDBDataDir = getRocksDBDataDir(dataHome, dbFileName);

            logger.log(Level.INFO, "RocksDBInstance Storage File Path --> File Path : {0}", new Object[]{rocksDBDataDir});

            File dir = new File(rocksDBDataDir);
            createRocksDBDataDir(dir);

            logger.log(Level.INFO,"Initializing RocksDB Database dbName={0} | dbFileName : {1}",new Object[]{dbName,dbFileName});

            openRocksDB(rocksDBDataDir, recordStats);
            
            // When false, the database opens with no bindings, so put, get and delete fail with
            // WMSException for every column family until addCFsFromConf or addCFRecordBinding
            // registers one.
            if(loadBindClass)
            {
                // Resolves to <serverHome>/conf/rocksdb/<dbFileName>/<dbFileName>.cf.
                String dbConfFilePath = serverHome + File.separator + "conf" + File.separator + "rocksdb" + File.separator + dbFileName + File.separator + dbFileName + ".cf";
                logger.log(Level.INFO, "rocksdb database conf file path : filepath {0}", new Object[]{dbConfFilePath});

                Properties dbconf = ServerUtil.getProperties(dbConfFilePath);
                addCFsFromConf(customClassLoader, dbconf);
            }
            else
            {
                logger.log(Level.INFO, "Skipping load binding objects: serverHome = {0}, dataHome = {1} dbName = {2}", new Object[]{serverHome, dataHome, dbName});
            }
            
            logger.log(Level.INFO, "RocksDB initialized successfully dbName = {0} dbFileName = {1}", new Object[]{dbName, dbFileName});
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Unable to setup RocksDB",exp);
            if (rocksDB != null) {
                close();
            }
            throw exp;
        }
    }
    
    /**
     * Registers each column family in dbCFConf that is not yet bound, loading classes through
     * customClassLoader, or through the default loader when it is null. A failing entry is logged
     * and skipped so the remaining entries still load. The result is false if any entry failed and
     * true otherwise, including for an empty Properties.
     */
    public boolean addCFsFromConf(ClassLoader customClassLoader, Properties dbCFConf)
    {
        boolean result = true;
        Enumeration<?> e = dbCFConf.propertyNames();
        while (e.hasMoreElements()) 
        {
            String cfName = (String) e.nextElement();
            String bindClass = (String) dbCFConf.get(cfName);
            if(binding.containsKey(cfName))
            {
                continue;
            }
            
            try {
                addCFRecordBinding(cfName, bindClass, customClassLoader);
            } 
            catch (Exception ex) {
                result = false;
                logger.log(Level.SEVERE, String.format("Exception while adding CFBinding cfName = %s bindClass = %s", cfName, bindClass), ex);
            } 
        }
        return result;
    }
    
    /**
     * Creates bindClass through its no-argument constructor, stores it under cfName and then asks
     * the adapter to create the column family. The binding is stored before creation, and a false
     * from createColumnFamily is only logged, so the binding stays registered in that case too; a
     * later call with the same cfName replaces the stored binding.
     */
    public void addCFRecordBinding(String cfName, String bindClass, ClassLoader customClassLoader) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        WDBRecordBinding bindObject = null;
        
        // With a custom loader the class is initialized explicitly through that loader; otherwise
        // Class.forName uses the loader of this class.
        if(customClassLoader != null)
        {
            bindObject =  (WDBRecordBinding) Class.forName(bindClass, true, customClassLoader).newInstance();
        }
        else
        {
            bindObject = (WDBRecordBinding) Class.forName(bindClass).newInstance();
        }
        
        binding.put(cfName, bindObject);

        if(!rocksDB.createColumnFamily(cfName))
        {
            logger.log(Level.SEVERE, "Unable to create Column Family: {0}", cfName);
        }
        
        logger.log(Level.INFO, "Column Family Initialized: {0}", cfName);
    }
    
    public boolean isClosed()
    {
        return isClosed;
    }
    
    public String getDBName() {
        return dbName;
    }
    
    public String getDBDataDir()
    {
        return rocksDBDataDir;
    }
    
    public RocksDBAdapter getDBAdaptor() {
        return rocksDB;
    }
    
    public WDBRecordBinding getCFRecordBinding(String cfName) {
        return binding.get(cfName);
    }

    /**
     * Serializes value with the column family's binding, writes it under the binding's byte form
     * of skey, and returns the serialized length in bytes. Any exception is counted as putfail and
     * rethrown as a new WMSException that carries only cfName and skey. This includes a null
     * binding for an unknown cfName and a false result from the adapter.
     */
    public long put(String cfName, String skey, Object value) throws WMSException {
        try {
            WDBRecordBinding rbind = binding.get(cfName);
            // The first timing covers only serialization ("putbind"); startTime is reset before
            // the store call so that "putdb" measures only the adapter write.
            long startTime = System.nanoTime();
            byte[] serializedData = rbind.serialize(value);
            if(StatsConf.isWDBStatsEnabled())
            {
                // Each sample is written under both wdbhits and new_wdbhits with a count of 1, the
                // elapsed nanoseconds and the payload size.
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putbind", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putbind", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
            }

            startTime = System.nanoTime();
            if(!rocksDB.put(cfName, rbind.getKey(skey), serializedData))
                throw new WMSException("Unable to put record for "+cfName);
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putdb", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putdb", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
                // Size metrics go to separate measurements keyed by dbName and cfName, without the
                // store type.
                StatsDB.addData("wdbsizemetric",DC.getServertype(),DC.getCluster(), dbName,cfName,serializedData.length);
                StatsDB.addData("new_wdbsizemetric",DC.getServertype(),DC.getCluster(), dbName,cfName,serializedData.length);
            }
            return serializedData.length;
        }
        catch(Exception e) {
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putfail", 1, 0, 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "putfail", 1, 0, 0);
            }
            logger.log(Level.WARNING, "Unable to put the record from rocksdb; cfNsame:="+cfName+" skey :"+skey, e);
            throw new WMSException("Unable to put record ["+cfName+"] ["+skey+"]");
        }
    }

    /**
     * Reads the raw bytes stored under the binding's key for skey, then deserializes them with the
     * same binding, timing the two phases as getdb and getbind. The bytes are passed to
     * deserialize unchanged, even when null. Failures are counted as getfail and rethrown as
     * WMSException.
     */
    public Object get(String cfName, String skey) throws WMSException {        
        try {
            WDBRecordBinding rbind = binding.get(cfName);
            long startTime = System.nanoTime();
            byte[] serializedData = rocksDB.get(cfName, rbind.getKey(skey));
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getdb", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getdb", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
            }

            startTime = System.nanoTime();
            Object obj = rbind.deserialize(serializedData);
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getbind", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getbind", 1, System.nanoTime() - startTime, serializedData != null ? serializedData.length : 0);
            }

            return obj;
        }
        catch(Exception e) {
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getfail", 1, 0, 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "getfail", 1, 0, 0);
            }
            logger.log(Level.WARNING, "Unable to get the record from rocksdb;  cfName=" + cfName+" skey :"+skey,e);
            throw new WMSException("Unable to get record ["+cfName+"] ["+skey+"]");
        }
    }

    /**
     * Removes the record for skey through the adapter's out call. A false result is thrown inside
     * the try, so it is counted as deletefail and rethrown like any other failure; only a
     * successful delete records deletedb timing, with size 0.
     */
    public void delete(String cfName, String skey) throws WMSException {
        try {
            WDBRecordBinding rbind = binding.get(cfName);
            long startTime = System.nanoTime();
            if(!rocksDB.out(cfName, rbind.getKey(skey)))
                throw new WMSException("Unable to delete record");
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "deletedb", 1, System.nanoTime() - startTime, 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "deletedb", 1, System.nanoTime() - startTime, 0);
            }
        }
        catch(Exception e) {
            if(StatsConf.isWDBStatsEnabled())
            {
                StatsDB.addData("wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "deletefail", 1, 0, 0);
                StatsDB.addData("new_wdbhits", DC.getServertype(),DC.getCluster(),WDBTYPE,dbName, cfName, "deletefail", 1, 0, 0);
            }
            logger.log(Level.WARNING, "Unable to delete the record from rocksdb "+cfName+" skey :"+skey,e);
            throw new WMSException("Unable to delete record ["+cfName+"] ["+skey+"]");
        }
    }
    
    /**
     * Stores the current time in milliseconds as a decimal string under the fixed key
     * "verification", using the adapter's put that takes no column family. It returns that string
     * so the caller can compare it with getVerificationRecord.
     */
    public String putVerificationRecord() throws Exception {
        String verifyTime = String.valueOf(System.currentTimeMillis());
        if(!rocksDB.put("verification".getBytes(), verifyTime.getBytes()))
            throw new Exception("verification record put failed");
        return verifyTime;
    }
    
    /**
     * Any exception while reading or decoding returns the literal string "null" rather than a null
     * reference; bytes are decoded with the platform default charset.
     */
    public String getVerificationRecord() {
        try {
            return new String(rocksDB.get("verification".getBytes()));
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Applies a serialized write batch through the adapter and returns its success flag.
     */
    public boolean write(byte[] writeBatchData)
    {
        return rocksDB.write(writeBatchData);
    }
    
    public void createBackup(BackupEngine backupEngine) throws RocksDBException
    {
        rocksDB.createBackup(backupEngine);
    }
    
    /**
     * When recordStats is set, reports the record count and size of each bound column family, then
     * one "all" row that carries wal_sync_micros and write_stall from the adapter's statistics.
     * Each row goes to both rocksdbstats and rocksdb_record_size.
     */
    public void recordDBInfo(){
        if(recordStats)
        {
            for(String colName :  binding.keySet()) 
            {
                // getNumRecords and getDBSize are queried again for this second row, so the two
                // rows can differ if writes happen in between.
                StatsDB.addData("rocksdbstats", getDBName(), colName, rocksDB.getNumRecords(colName), rocksDB.getDBSize(colName),0, 0);
                StatsDB.addData("rocksdb_record_size", DC.getServertype(),DC.getCluster(), getDBName(), colName, rocksDB.getNumRecords(colName), rocksDB.getDBSize(colName),0, 0);
            }
            HashMap<String,Double> stats = rocksDB.getStatistics();
            StatsDB.addData("rocksdbstats", getDBName(), "all",0,0, stats.get("wal_sync_micros") , stats.get("write_stall"));
            StatsDB.addData("rocksdb_record_size", DC.getServertype(),DC.getCluster(), getDBName(), "all",0,0, stats.get("wal_sync_micros") , stats.get("write_stall"));
        }
    }
    
    public boolean flushDB()
    {
        return rocksDB.flushDB();
    }
    
    public boolean disableFileDeletions()
    {
        return rocksDB.disableFileDeletions();
    }
    
    public boolean enableFileDeletions()
    {
        return rocksDB.enableFileDeletions();
    }
    
    public long getLatestSequenceNumber()
    {
        return rocksDB.getLatestSequenceNumber();
    }
    
    /**
     * Protected: gives subclasses and callers in the same package the adapter's transaction log
     * iterator starting from seqNo.
     */
    protected  TransactionLogIterator     getUpdatesSince(long seqNo) throws Exception
    {
        return rocksDB.getUpdatesSince(seqNo);
    }
    
    /**
     * isClosed is set only after the adapter's close returns; if that call throws, the flag stays
     * false.
     */
    public void close() {
        rocksDB.close();
        isClosed = true;
    }
    
    /**
     * The field is assigned only after open succeeds, so a failed open leaves rocksDB null and the
     * constructors' catch skips close.
     */
    private void openRocksDB(String rocksdbPath, boolean recordStats)
    {
        RocksDBAdapter adapter = new RocksDBAdapter(recordStats);
       if(!adapter.open(rocksdbPath))
           throw new IllegalStateException("RocksDB failed to initialize - Unable to open rocksdb directory dirPath =  "+rocksdbPath);
        rocksDB = adapter;
    }
    
    /**
     * For dataHome "/data", dbName "rocksdbfiles" gives "/data/rocksdbfiles/" and any other name,
     * such as "users", gives "/data/rocksdb/users/". The parameter shadows the dbName field.
     */
    private String getRocksDBDataDir(String dataHome, String dbName)
    {
        if(dbName.equals("rocksdbfiles"))
            return dataHome + File.separator + dbName + File.separator;
        else 
            return dataHome + File.separator + "rocksdb" + File.separator + dbName + File.separator;
    }
    
    /**
     * The result of mkdirs is ignored; success is judged afterwards by whether the path exists,
     * and the exception names the field dbName for the log.
     */
    private void createRocksDBDataDir(File dir) throws Exception {
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }
        if(!dir.exists()) {
            throw new Exception("Unable to setup rocksdb data home "+dir.getAbsolutePath()+" for db="+dbName);
        }
    }
}
