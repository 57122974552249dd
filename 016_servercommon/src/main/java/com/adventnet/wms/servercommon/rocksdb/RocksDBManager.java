/*
 * Keeps one process-wide RocksDB store behind static methods, where each name in the wmsdb.conf
 * file becomes a column family paired with a record binding that turns keys and objects into
 * bytes. initialize must run first. It opens the adapter, creates every binding and creates the
 * column families. After that, put, get and delete look up the binding by column name and pass the
 * bytes to the adapter. iterateDB walks one column family on its own thread, and iterStatus allows
 * one walk per column at a time. recordDBInfo pushes size and write statistics to the stats store
 * when enabled.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.wdb.engine.WDBRecordBinding;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RocksDBManager {
	private static Logger logger = Logger.getLogger(RocksDBManager.class.getName());
	/**
	 * Maps each column family name to its binding and is filled by initialize. A name with no
	 * entry makes put, get and delete fail with WMSException, because the null binding throws
	 * inside their try blocks.
	 */
	private static ConcurrentHashMap<String, WDBRecordBinding> binding = new ConcurrentHashMap<>();
	private static String rocksWmsDBConfFile=ServerUtil.serverHome + File.separator + "conf" + File.separator + "wmsdb.conf";

	private static RocksDBAdapter rocksDB = null;
	/**
	 * FALSE while a column family is idle, TRUE while a DBIterator walks it. Only names registered
	 * in initialize have an entry.
	 */
	private static ConcurrentHashMap<String, Boolean> iterStatus = new ConcurrentHashMap<>();
	private static boolean isInitialized=false;
	private static boolean recordStats=false;

	public static boolean initialize(boolean recordStatsBool) {
		try {
			// Set before anything can fail, so a failed call still leaves the flag changed.
			recordStats = recordStatsBool;
			Properties dbconf = ServerUtil.getProperties(rocksWmsDBConfFile);
			String rocksDBDir = ServerUtil.dataHome + "rocksdbfiles" + File.separator;
			File dir = new File(rocksDBDir);
			// The result of mkdirs is not checked here; the exists test below catches a directory
			// that could not be made.
			if ( !dir.isDirectory() ) {
				dir.mkdirs();
			}
			if( !dir.exists() ) {
				logger.severe("Unable to setup rocksdb data home " + ServerUtil.dataHome);
				return false;
			}

			logger.info("Initializing RocksDB Database");
			rocksDB = new RocksDBAdapter(recordStats);
			if (!rocksDB.open(rocksDBDir)) {
				logger.info("RocksDB failed to initialize - Unable to open rocksdb directory");
				return false;
			}
			// Each property maps a column family name to a binding class name. For example, a key
			// orders gives a binding stored under orders and a column family orders. A class that
			// cannot be loaded or instantiated falls to the catch, and the method returns false.
			for(Enumeration e = dbconf.propertyNames(); e.hasMoreElements();) {
				String dbname = (String)e.nextElement();
				String bindClass = (String)dbconf.get(dbname);
				WDBRecordBinding bindObject = (WDBRecordBinding)Class.forName(bindClass).newInstance();
				binding.put(dbname, bindObject);
				if(!rocksDB.createColumnFamily(dbname)) {
					logger.log(Level.SEVERE, "Unable to create Column Family: "+dbname);
					return false;
				}

				iterStatus.put(dbname, Boolean.FALSE);
				logger.info("Column Family Initialized: "+dbname);
			}
			// Set before the stats setup, so the store is usable even if loading the stats
			// definition fails; the method still returns true in that case.
			isInitialized=true;
			logger.info("RocksDB initialized successfully");

			Hashtable<String, String> statsDefs = new Hashtable<>();
			if(recordStats) {
				// The four metric columns match, in order, the four numbers that recordDBInfo
				// passes to addDataInstant.
				statsDefs.put("rocksdbstats", "[[\"metric\",\"rserver\",\"\",\"rocksdbstats\",true],[\"colname\"],[],[\"numrecords\",\"dbsize\",\"walsyncmicros\",\"writestall\"]]");
				if(StatsConf.loadStatsKeyDef(statsDefs)){
					StatsDB.initialize();
					logger.info("RocksDBManager - Influx Stats Initialized]");
					return true;
				}
			}

			return true;
		} catch(Exception exp) {
			logger.log(Level.SEVERE, "Unable to setup RocksDB", exp);
			return false;
		}
	}

	public static boolean initialize() {
		return initialize(false);
	}

	/**
	 * Returns the length in bytes of the serialized value. Any failure, including the adapter
	 * returning false, is logged and rethrown as a WMSException naming db and key.
	 */
	public static long put(String db, String skey, Object value) throws WMSException {	// NO I18N
		try {
			WDBRecordBinding rbind = binding.get(db);
			byte[] serializedData = rbind.serialize(value);
			if (!rocksDB.put(db, rbind.getKey(skey), serializedData)) {
				throw new WMSException("Unable to put record for "+db);	// NO I18N
			}
			return serializedData.length;
		} catch(Exception e) {
			logger.log(Level.WARNING, "Unable to put the record from rocksdb "+db + " skey :" + skey, e);	// NO I18N
			throw new WMSException("Unable to put record [" + db + "] [" + skey + "]");	// NO I18N
		}
	}

	public static Object get(String db, String skey) throws WMSException {
		try {
			WDBRecordBinding rbind = binding.get(db);
			// A missing key or a failed read gives null from the adapter, which is passed on to
			// the binding's deserialize.
			Object obj = rbind.deserialize(rocksDB.get(db, rbind.getKey(skey)));
			return obj;
		} catch(Exception e) {
			logger.log(Level.WARNING, "Unable to get the record from rocksdb "+db + " skey :" + skey, e);	// NO I18N
			throw new WMSException("Unable to get record [" + db + "] [" + skey + "]");	// NO I18N
		}
	}

	public static void delete(String db, String skey) throws WMSException {
		try {
			WDBRecordBinding rbind = binding.get(db);
			if (!rocksDB.out(db, rbind.getKey(skey))) {
				throw new WMSException("Unable to delete record");
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"Unable to delete the record from rocksdb "+db + " skey :" + skey, e);	// NO I18N
			throw new WMSException("Unable to delete record [" + db + "] [" + skey + "]");	// NO I18N
		}
	}

	/**
	 * Deletes in array order and stops at the first failure, so keys before it are already gone.
	 */
	public static void delete(String db, String[] keys) throws WMSException {
		for (String key : keys) {
			delete(db, key);
		}
	}

	public static void recordDBInfo(long timems){
		if(isInitialized && recordStats){
			for(String colName : binding.keySet()){
				// Writes one row per column family with the estimated key count and live data
				// size, and zeros for the two write metrics.
				StatsDB.addDataInstant(timems, "rocksdbstats", colName, rocksDB.getNumRecords(colName), rocksDB.getDBSize(colName), 0, 0);
			}
			HashMap<String, Double> stats = rocksDB.getStatistics();
			// Writes one row for the whole store with the WAL sync and write stall counts;
			// getStatistics gives -1 for both when parsing fails.
			StatsDB.addDataInstant(timems, "rocksdbstats", "all", 0, 0, stats.get("wal_sync_micros"), stats.get("write_stall"));
		}
	}

	public static boolean flushDB(){
		return rocksDB.flushDB();
	}

	public static void close() {
		rocksDB.close();
		isInitialized=false;
	}

	public static void iterateDB(RocksDBIteratorHandler iterHandler, String colName){
		// The atomic replace from FALSE to TRUE claims the column. It also fails for a name that
		// initialize never registered, which is reported with the same exception.
		if(!iterStatus.replace(colName, Boolean.FALSE, Boolean.TRUE)){
			throw new ConcurrentModificationException("Iteration already in progress. db="+colName);
		}

		// Returns at once; the handler's callbacks run on the new thread.
		new Thread(new DBIterator(iterHandler, colName),"RocksDBIterator:" + colName).start();
	}


	// Lets an iteration handler move the column family's iterator to a given key
	public static class RocksDBSeekHandle{
		private String seekCol;
		RocksDBSeekHandle(String seekCol){
			this.seekCol = seekCol;
		}
		public void seek(String target) {
			rocksDB.iterSeek(seekCol, target);
		}
	}

	/**
	 * Runs one walk. It opens the adapter's iterator at the first key and calls handleInitialized,
	 * then hands each key and deserialized value to handleRecord until that returns false or the
	 * iterator ends. The finally block closes the iterator, releases the column in iterStatus and
	 * calls handleClose, after handleFailure if an exception occurred.
	 */
	static class DBIterator implements Runnable {
		private RocksDBIteratorHandler iterHandler;
		private String colName;
		private RocksDBSeekHandle seekHandle;

		public DBIterator(RocksDBIteratorHandler iterHandler){
			this(iterHandler, RocksDBAdapter.DEFAULT_COLUMN_FAMILY_NAME);
		}

		public DBIterator(RocksDBIteratorHandler iterHandler, String colName){
			this.iterHandler=iterHandler;
			this.colName = colName;
			seekHandle = new RocksDBSeekHandle(colName);
		}

		public void run(){
			try	{
				rocksDB.iterinit(colName);
				iterHandler.handleInitialized(seekHandle);
				// A seek made in handleInitialized sets where the loop starts. A seek made in
				// handleRecord is followed by iterNext, so the loop resumes at the entry after the
				// sought position.
				for(; rocksDB.isIterValid(colName); rocksDB.iterNext(colName)) {
					WDBRecordBinding rbind = binding.get(colName);
					Object obj = rbind.deserialize(rocksDB.getIterValue(colName));
					if(!iterHandler.handleRecord(rocksDB.getIterKey(colName), obj, seekHandle)){
						break;
					}
				}
			}catch(Exception e){
				logger.log(Level.WARNING, "DBIterator failed", e);
				iterHandler.handleFailure();
			}finally{
				rocksDB.iterClose(colName);
				iterStatus.put(colName, Boolean.FALSE);
				iterHandler.handleClose();
			}
		}
	}
}
