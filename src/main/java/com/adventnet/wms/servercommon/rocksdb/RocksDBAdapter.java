/*
 * Wraps a RocksDB TransactionDB for the manager, mapping column family names to handles and
 * holding one open iterator per column family. The constructor builds the options, open attaches
 * the column families already on disk, and createColumnFamily adds new ones. The byte-level put,
 * get and out methods resolve names through getColHandle and turn RocksDB errors into false or
 * null results. Further methods expose flushing, backups, file deletion control, write-ahead log
 * updates, replay of serialized write batches and statistics. close releases iterators, handles,
 * the database and the options.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.wdb.engine.AbstractDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rocksdb.BackupEngine;
import org.rocksdb.ColumnFamilyDescriptor;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.DBOptions;
import org.rocksdb.FlushOptions;
import org.rocksdb.HistogramType;
import org.rocksdb.Options;
import org.rocksdb.ReadOptions;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;
import org.rocksdb.Statistics;
import org.rocksdb.TransactionDB;
import org.rocksdb.TransactionDBOptions;
import org.rocksdb.TransactionLogIterator;
import org.rocksdb.WriteBatch;
import org.rocksdb.WriteOptions;

public class RocksDBAdapter extends AbstractDB {
	private static Logger logger = Logger.getLogger(RocksDBAdapter.class.getName());
	public static final String DEFAULT_COLUMN_FAMILY_NAME;

	static{
		// Loads the native library first, so that any later RocksDB object can be built.
		RocksDB.loadLibrary();
		DEFAULT_COLUMN_FAMILY_NAME = new String(RocksDB.DEFAULT_COLUMN_FAMILY);
	}

	private TransactionDB rocksDB;
	private DBOptions dbOptions;
	private WriteOptions writeOptions;
	private ReadOptions readOptions;
	private TransactionDBOptions txnDBOptions;

	/**
	 * Maps each column family name to its handle. Names are decoded from bytes with the platform
	 * charset when opened and encoded the same way when created.
	 */
	private HashMap<String, ColumnFamilyHandle> colMap;
	/**
	 * One iterator slot per column family, null until iterinit fills it. iterStatus in
	 * RocksDBManager keeps one walk per column family on each slot.
	 */
	private HashMap<String, RocksIterator> iterMap;

	private Statistics dbStatistics;
	private boolean recordStats;

	public RocksDBAdapter(boolean recordStats) {
		this.recordStats = recordStats;
		dbOptions = new DBOptions();
		dbOptions.setCreateIfMissing(true);
		dbOptions.setIncreaseParallelism(40);
		// Statistics are attached only when requested. Without them dbStatistics stays null, and
		// getStatistics falls back to -1 values.
		if(recordStats){
			dbStatistics = new Statistics();
			dbOptions.setStatistics(dbStatistics);
		}
        	readOptions = new ReadOptions();
		writeOptions = new WriteOptions();
		// Writes go through the write-ahead log but are not synced to disk on each write.
		writeOptions.setDisableWAL(false);
		writeOptions.setSync(false);

		txnDBOptions = new TransactionDBOptions();
		txnDBOptions.setTransactionLockTimeout(-1);//lock never timeouts now

		colMap = new HashMap<>();
		iterMap = new HashMap<>();
	}

	@Override
	public boolean open(String dbPath) {
		try {
			List<ColumnFamilyHandle> colHandleList = new ArrayList<ColumnFamilyHandle>();
			List<ColumnFamilyDescriptor> colDescriptorList = new ArrayList<ColumnFamilyDescriptor>();
			// The default column family is listed first, then each name the existing database
			// reports.
			colDescriptorList.add(new ColumnFamilyDescriptor(RocksDB.DEFAULT_COLUMN_FAMILY));
			Options options = new Options();
			try {
				for(byte[] colName:RocksDB.listColumnFamilies(options, dbPath)){
			  		colDescriptorList.add(new ColumnFamilyDescriptor(colName));
				}
			} finally {
				options.close();
			}

			// RocksDB fills colHandleList with one handle per descriptor, in the same order.
			rocksDB = TransactionDB.open(dbOptions, txnDBOptions, dbPath, colDescriptorList, colHandleList);
			for(ColumnFamilyHandle colHandle:colHandleList){
				String colName = new String(colHandle.getName());
				colMap.put(colName, colHandle);
				iterMap.put(colName, null);
			}
		} catch(RocksDBException e){
			logger.log(Level.SEVERE, "Unable to open RocksDB", e);
			return false;
		}
		return true;
	}

	public synchronized boolean createColumnFamily(String colName){
		try{
			if(colName == null){
				logger.log(Level.SEVERE,"Column Family Name cannot be NULL");
				return false;
			}

			// Names already known, whether opened or created earlier, count as success, so running
			// initialize again over the same configuration adds nothing.
			if(colMap.get(colName) != null){
				return true;
			}
			
			// colName.getBytes() uses the platform charset, the same one open uses to decode
			// names.
			colMap.put(colName, rocksDB.createColumnFamily(new ColumnFamilyDescriptor(colName.getBytes())));
		} catch(RocksDBException e){
			logger.log(Level.WARNING, "Unable to create column family in RocksDB", e);
			return false;
		}
		return true;
	}

	/**
	 * Without a column name, the call goes to the default column family.
	 */
	@Override
	public boolean put(byte[] key, byte[] value) {
		try {
			rocksDB.put(writeOptions, key, value);
		} catch(RocksDBException e) {
			logger.log(Level.WARNING, "RocksDB put operation failed", e);
			return false;
		}
		return true;
	}

	/**
	 * An unknown column name ends as false with no log line here; getColHandle has already logged
	 * it.
	 */
	public boolean put(String colName, byte[] key, byte[] value) {
		try {
			rocksDB.put(getColHandle(colName),writeOptions, key, value);
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB put operation failed", r);
			return false;
		} catch(WMSException w) {
			return false;
		}
		return true;
	}

	@Override
	public byte[] get(byte[] key) {
		byte[] ret=null;
		try {
			ret= rocksDB.get(readOptions, key);
		} catch(RocksDBException e) {
			logger.log(Level.WARNING, "RocksDB get operation failed", e);
		}
		return ret;
	}

	/**
	 * Returns null both when the key is absent and when the read fails, so callers cannot tell the
	 * two apart.
	 */
	public byte[] get(String colName, byte[] key) {
		byte[] ret=null;
		try {
			ret= rocksDB.get(getColHandle(colName),readOptions, key);
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB get operation failed", r);
		} catch(WMSException w) {
			return null;
		}
		return ret;
	}

	@Override
	public boolean out(byte[] key) {
		try{
			rocksDB.delete(writeOptions, key);
		} catch(RocksDBException e) {
			logger.log(Level.WARNING, "RocksDB delete operation failed", e);
			return false;
		}
		return true;
	}

	public boolean out(String colName, byte[] key) {
		try{
			rocksDB.delete(getColHandle(colName),writeOptions, key);
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB delete operation failed", r);
			return false;
		} catch(WMSException w) {
			return false;
		}
		return true;
	}

	/**
	 * Synchronized together with createColumnFamily, so lookups see handles added there.
	 */
	synchronized ColumnFamilyHandle getColHandle(String colName) throws WMSException{
		ColumnFamilyHandle colHandle = null;
		colHandle = colMap.get(colName);
		if(colHandle == null){
			logger.warning("RocksDB Column Family doe not exist: "+colName);
			throw new WMSException("RocksDB Column Family Does not exist: "+colName);
		}
		return colHandle;
	}

	@Override
	public boolean iterinit() {
		return iterinit(DEFAULT_COLUMN_FAMILY_NAME);
	}

	public boolean iterinit(String colName) {
		RocksIterator colRocksIter;
		try {
			// The iterator is placed on the first key before it is stored, so isIterValid reports
			// false at once for an empty column family.
			colRocksIter = rocksDB.newIterator(getColHandle(colName));
		} catch(WMSException w) {
			return false;
		}
		colRocksIter.seekToFirst();
		iterMap.put(colName, colRocksIter);
		return true;
	}

	/**
	 * These iterator methods read the slot filled by iterinit and expect it to have been called
	 * for colName.
	 */
	public boolean isIterValid(String colName) {
		return iterMap.get(colName).isValid();
	}

	public void iterNext(String colName) {
		iterMap.get(colName).next();
	}

	public String getIterKey(String colName) {
		return new String(iterMap.get(colName).key());
	}

	public byte[] getIterValue(String colName) {
		return iterMap.get(colName).value();
	}

	public void iterSeek(String colName, String target) {
		iterMap.get(colName).seek(target.getBytes());
	}

	public void iterClose(String colName) {
		iterMap.get(colName).close();
	}

	public boolean flushDB(){
		FlushOptions flushOptions = new FlushOptions();
		try	{
			rocksDB.flush(flushOptions);
			return true;
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB flushDB operation failed", r);
			return false;
		} finally {
			flushOptions.close();
		}
	}

	/**
	 * Applies a write batch given in its serialized form (as getUpdatesSince hands it out). A
	 * TransactionDB's own put starts its batch with a no-op marker (type 0x0D after the 12-byte
	 * sequence and count header), which the TransactionDB's write refuses: it is left out.
	 */
	public boolean write(byte[] writeBatchData) {
		// For example, in a 20-byte batch whose byte 12 is 0x0D, a 19-byte array gets bytes 0 to
		// 11 unchanged and bytes 13 to 19 moved to positions 12 to 18. Batches of 12 bytes or
		// fewer pass through unchanged.
		if (writeBatchData.length > 12 && writeBatchData[12] == 0x0D) {
			byte[] data = new byte[writeBatchData.length - 1];
			System.arraycopy(writeBatchData, 0, data, 0, 12);
			System.arraycopy(writeBatchData, 13, data, 12, data.length - 12);
			writeBatchData = data;
		}
		// try-with-resources frees the native batch whether or not the write succeeds.
		try (WriteBatch batch = new WriteBatch(writeBatchData)) {
			rocksDB.write(writeOptions, batch);
			return true;
		} catch (RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB write batch operation failed", r);
			return false;
		}
	}

	public void createBackup(BackupEngine backupEngine) throws RocksDBException {
		// The true argument asks the backup engine to flush memtables before backing up.
		backupEngine.createNewBackup(rocksDB, true);
	}

	/**
	 * Deletions stay disabled until enableFileDeletions is called.
	 */
	public boolean disableFileDeletions() {
		try {
			rocksDB.disableFileDeletions();
			return true;
		} catch (RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB disableFileDeletions operation failed", r);
			return false;
		}
	}

	public boolean enableFileDeletions() {
		try {
			rocksDB.enableFileDeletions();
			return true;
		} catch (RocksDBException r) {
			logger.log(Level.WARNING, "RocksDB enableFileDeletions operation failed", r);
			return false;
		}
	}

	public long getLatestSequenceNumber() {
		return rocksDB.getLatestSequenceNumber();
	}

	/**
	 * Each item of the returned iterator is a write batch from the log, starting at seqNo; its
	 * serialized data is what write accepts.
	 */
	public TransactionLogIterator getUpdatesSince(long seqNo) throws RocksDBException {
		return rocksDB.getUpdatesSince(seqNo);
	}

	public HashMap<String, Double> getStatistics(){
		HashMap<String, Double> dbStatsMap=  new HashMap<>();
		try	{
			// Takes the number after the first "Count: " in the histogram text; for example,
			// "Count: 7 Average: 3.0" gives 7.0. Any parse failure or missing statistics object
			// lands in the catch.
			Double writeStallCount = Double.parseDouble(dbStatistics.getHistogramString(HistogramType.WRITE_STALL).split("Count: ", 2)[1].split(" ", 2)[0]);
			Double walFileSyncMicrosCount = Double.parseDouble(dbStatistics.getHistogramString(HistogramType.WAL_FILE_SYNC_MICROS).split("Count: ", 2)[1].split(" ", 2)[0]);
			dbStatsMap.put("write_stall", writeStallCount);
			dbStatsMap.put("wal_sync_micros", walFileSyncMicrosCount);
		} catch(Exception e) {
			dbStatsMap.put("write_stall", new Double(-1));
			dbStatsMap.put("wal_sync_micros", new Double(-1));
		}
		return dbStatsMap;
	}

	@Override
	public boolean close() {
		// Iterators and column family handles are closed before the database, since RocksDB
		// requires them to be released first.
		for(RocksIterator iter : iterMap.values()){
			if(iter != null){
				iter.close();
			}
		}
		for(Map.Entry<String, ColumnFamilyHandle> entry : colMap.entrySet()){
			entry.getValue().close();
		}
		rocksDB.close();
		dbOptions.close();
		readOptions.close();
		writeOptions.close();
		txnDBOptions.close();
		if(recordStats){
			dbStatistics.close();
		}
		return true;
	}

	/**
	 * Both size estimates come from RocksDB properties and return 0 for an unknown column or a
	 * failed read, so a 0 does not prove the column is empty.
	 */
	public long getNumRecords(String colName) {
		try	{
			return rocksDB.getLongProperty(getColHandle(colName), "rocksdb.estimate-num-keys");
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "Unable to estimate number of keys in the column family: "+colName, r);
			return 0;
		} catch(WMSException w) {
			return 0;
		}
	}

	public long getDBSize(String colName){
		try	{
			return rocksDB.getLongProperty(getColHandle(colName), "rocksdb.estimate-live-data-size");
		} catch(RocksDBException r) {
			logger.log(Level.WARNING, "Unable to estimate DB size", r);
			return 0;
		} catch(WMSException w) {
			return 0;
		}
	}

	@Override
	public long rnum() {
		return 0;
	}

	@Override
	public long fsiz() {
		return 0;
	}

	@Override
	public int ecode() {
		return 0;
	}

	@Override
	public String errmsg() {
		return null;
	}

	@Override
	public String errmsg(int ecode) {
		return null;
	}

	@Override
	public boolean sync() {
		return false;
	}

	@Override
	public boolean optimize() {
		return false;
	}

	@Override
	public String nextKeyString() {
		return null;
	}
}
