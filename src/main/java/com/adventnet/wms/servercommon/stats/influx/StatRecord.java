/*
 * Parses a JSON stat definition into an InfluxDB line-protocol row layout, then writes rows for it
 * in one of two ways. The instant paths (dispatchData, dispatchUpdatedData) turn a single values
 * array straight into a row. addData and addRangeData instead fold values into the nested
 * statsDataMap tree, which a caller later detaches with getStatsData and writes out through
 * dispatchDataAccumulated. In every values array index 0 is skipped and index i fills key position
 * i-1: tags first, then string fields, then non-string fields. Each row interleaves the
 * precomputed key prefixes in tagAndFieldKeyBytes with value bytes and goes to
 * StatsDispatchManager.dispatch unless export mode is on.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.counters.RangeCounter;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class StatRecord {

	private static final Logger LOGGER = Logger.getLogger(StatRecord.class.getName());
	private String stattype = null;
	private String statkey = null;
	private String db = null;
	private String rp = null;
	private String measurement = null;

	/**
	 * Both positions are set in the constructor. The string-field start equals the tag count, and
	 * the non-string start equals tags plus string fields. encodeValue and the row writers compare
	 * against them to classify each position.
	 */
	private int strFieldStartingPos = -1;
	private int nonStrFieldStartingPos = -1;

	/**
	 * Starting row size: measurement bytes, the server-ip prefix unless excluded, a fixed 21, and
	 * the length of every key prefix. Writers add value lengths on top and use the sum only as the
	 * ByteArrayOutputStream initial capacity.
	 */
	private int datalength = 0;
	private int keylength = 0;
	private boolean instantDispatch = false;
	private boolean isDynamicDB;
	private long sampleTimeInMills = -1;
	private boolean rangeData = false;
	/**
	 * Default bounds handed to each RangeCounter when the definition leaves metadata indexes 6 and
	 * 7 null.
	 */
	private long minrange = 1000;
	private long maxrange = 120 * 1000;
	private int rangeDataType = 1;
	private JSONArray nonStrFieldKeys = null;
	/**
	 * Accumulation tree. Each level is keyed by one encoded tag or string-field value, in key
	 * order. The deepest level holds a "fields" map from non-string field name to an AtomicLong
	 * sum or, for range data, a RangeCounter. For keys host and count, addData(x, "h1", 5) then
	 * addData(x, "h1", 3) leaves {h1={fields={count=8}}}.
	 */
	private ConcurrentHashMap<Long, ConcurrentHashMap> statsDataMap = new ConcurrentHashMap();

	private String measurementName = null;
	private String hpMeasurementName = null;

	private String[] keysArr;
	/**
	 * One prefix per key position, built by addKeyBytes: ",name=" for tags and later fields, and "
	 * name=" for the position that opens the field section.
	 */
	private byte[][] tagAndFieldKeyBytes = null;
	private byte[] msr = null;
	private byte[] hpMsr = null;

	private static final byte[] SPACE = " ".getBytes();
	private static final byte[] NEWLINE = "\n".getBytes();
	/**
	 * Built once when the class loads, from StatsConf.getServerIp(), and shared by every record.
	 */
	private static final byte[] SERVERIP = (",serverip=" + StatsConf.getServerIp()).getBytes();
	private boolean excludeServerIP = false;

	private boolean highPrecisionRange = true;
	private JSONArray jsonDef;

	//exportdata
	private boolean isExportData = false;
	private String exportTagName = "";
	private ConcurrentHashMap<String, ArrayList<String>> exportDataMap = new ConcurrentHashMap<>();

	/**
	 * Shared by every record; each constructor hangs its stattype, db and measurement nodes under
	 * it, reusing a child that already exists.
	 */
	private static final DMTreeNode STATS_DB_NODE = new DMTreeNode("statsdb", DMTree.getWMSComponentNode());
	private DMTreeNode msrNode;

	/*
	 * jsondef format : [ [ "stattype","db" "rp",
	 * "measurement","instantDispatch","rangeData","minrange","maxrange" ],
	 * ["tag1","tag2","tag3"], ["str_field1","str_field2","str_field3"],
	 * ["nonstr_field1","nonstr_field2","nonstr_field3"], exportTagName]''
	 *
	 */
	public StatRecord(final String key, final String def) throws Exception {
		statkey = key;
		jsonDef = new JSONArray(def);
		final JSONArray metaData = jsonDef.getJSONArray(0);
		final JSONArray tags = jsonDef.getJSONArray(1);
		final JSONArray strFields = jsonDef.getJSONArray(2);
		nonStrFieldKeys = jsonDef.getJSONArray(3);
		stattype = metaData.getString(0);
		db = metaData.getString(1);
		// rp may be null in the definition; it becomes an empty string before dispatch uses it.
		if (!metaData.isNull(2)) {
			rp = metaData.getString(2);
		} else {
			rp = "";
		}
		measurementName = metaData.getString(3);
		// Range data with high precision goes to this second measurement, named with an "_hp"
		// suffix; both names are turned into bytes once here.
		hpMeasurementName = measurementName + "_hp";
		measurement = measurementName;
		msr = measurementName.getBytes();
		hpMsr = hpMeasurementName.getBytes();
		if (!metaData.isNull(4)) {
			instantDispatch = metaData.getBoolean(4);
		} else {
			instantDispatch = false;
		}
		if (!metaData.isNull(5)) {
			rangeData = metaData.getBoolean(5);
		}
		if (!metaData.isNull(6)) {
			minrange = metaData.getLong(6);
		}
		if (!metaData.isNull(7)) {
			maxrange = metaData.getLong(7);
		}
		// Indexes 8 to 13 go past the format above: sample time, server-ip exclusion,
		// high-precision range, range type, dynamic db and export flag. JSONArray.isNull is also
		// true when the index is past the end, so a shorter metadata array keeps the field
		// defaults.
		if (!metaData.isNull(8)) {
			sampleTimeInMills = metaData.getLong(8);
		}
		if (!metaData.isNull(9)) {
			excludeServerIP = metaData.getBoolean(9);
		}
		if (!metaData.isNull(10)) {
			highPrecisionRange = metaData.getBoolean(10);
		}
		if(!metaData.isNull(11)){
			rangeDataType = metaData.getInt(11);
		}
		
		// The size is fixed here, before addKeyBytes adds each key prefix length to it.
		if (excludeServerIP) {
			datalength = msr.length + 21;
		} else {
			datalength = msr.length + SERVERIP.length + 21;
		}
		if (!metaData.isNull(12)) {
			isDynamicDB = metaData.getBoolean(12);
		}
		if (!metaData.isNull(13)) {
			isExportData = metaData.getBoolean(13);
		}
		// With export on, element 4 of the definition must be an array whose first string is the
		// export tag name; if it is missing, getJSONArray throws out of the constructor.
		if (isExportData) {
			final JSONArray exportDataArray = jsonDef.getJSONArray(4);
			exportTagName = exportDataArray.getString(0);
		}

		// Node creation errors are only logged and leave msrNode null, which incrementDMNodeCount
		// tolerates by swallowing the resulting exception.
		try {
			DMTreeNode statTypeNode;
			if (!STATS_DB_NODE.hasChild(stattype)) {
				statTypeNode = new DMTreeNode(stattype, STATS_DB_NODE);
			} else {
				statTypeNode = STATS_DB_NODE.getChild(stattype);
			}
			DMTreeNode dbNode;
			if (!statTypeNode.hasChild(db)) {
				dbNode = new DMTreeNode(db, statTypeNode);
			} else {
				dbNode = statTypeNode.getChild(db);
			}
			if (!dbNode.hasChild(measurementName)) {
				msrNode = new DMTreeNode(measurementName, null, dbNode, true);
			} else {
				msrNode = dbNode.getChild(measurementName);
			}
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "DEPENDENCY_MATRIX_STATSDB --> failed to initialise DM node required for statsdb --> ",
					e);
		}
		// Positions run tags, string fields, then non-string fields. Example: tags [host, app],
		// string fields [msg] and non-string [count] give host 0, app 1, msg 2, count 3, with
		// string start 2 and non-string start 3.
		keylength = tags.length() + strFields.length() + nonStrFieldKeys.length();
		keysArr = new String[keylength];
		tagAndFieldKeyBytes = new byte[keylength][];
		addKeyBytes(0, tags);
		// strFieldStartingPos must be set before the string fields are added, since addKeyBytes
		// gives a space prefix to whichever key lands on that position. The tag pass ran while it
		// was still -1, so every tag got a comma. When there are no string fields, the non-string
		// pass starts on that same position, so its first key gets the space instead.
		strFieldStartingPos = tags.length();
		addKeyBytes(strFieldStartingPos, strFields);
		nonStrFieldStartingPos = tags.length() + strFields.length();
		addKeyBytes(nonStrFieldStartingPos, nonStrFieldKeys);
	}

	public void incrementDMNodeCount() {
		try {
			msrNode.incrementCount();
		} catch (final Exception e) {
			//do nothing
		}
	}

	/**
	 * Returns the parsed definition array itself, so changes a caller makes to it are seen here
	 * too.
	 */
	JSONArray getStatDef() {
		return jsonDef;
	}

	/**
	 * Writes keys from fromPosition onward and records the plain names in keysArr for log and
	 * encode messages. The position check runs against the advancing fromPosition, so only the key
	 * landing exactly on strFieldStartingPos gets a space. A failure is logged and counted,
	 * leaving later positions null.
	 */
	private void addKeyBytes(int fromPosition, final JSONArray keys) {
		try {
			for (int i = 0; i < keys.length(); i++) {
				byte[] keybyte = null;
				if (strFieldStartingPos == fromPosition) {
					keybyte = (" " + keys.get(i) + "=").getBytes();
				} else {
					keybyte = ("," + keys.get(i) + "=").getBytes();
				}
				keysArr[fromPosition] = String.valueOf(keys.get(i));
				tagAndFieldKeyBytes[fromPosition++] = keybyte;
				datalength = datalength + keybyte.length;
			}
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_COL_HEADER_MALFORMED.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> :: STATRECORD_COL_HEADER_MALFORMED :: Error in addKeyBytes for statKey - " + statkey, e);
		}
	}

	/**
	 * Walks values from index 1, descending into or creating one nested map per tag and
	 * string-field value, then adds each non-string value to its AtomicLong under "fields". An
	 * empty encoded value throws, which is caught and counted as an add error; maps created before
	 * it stay in the tree. A Java null becomes the text "null": at tag levels it becomes a key,
	 * and at field levels it is skipped, though its counter is still created. A non-numeric field
	 * value fails Long.parseLong and lands in the same catch.
	 */
	protected void addData(final Object... values) {
		try {
			int nonStrFieldPos = 0;
			ConcurrentHashMap tempStatsMap = statsDataMap;
			for (int index = 1; index < values.length; index++) {
				String value = "" + values[index];
				value = encodeValue(index, value);

				if (value.isEmpty()) {
					throw new Exception("NULL value for " + keysArr[index - 1]);
				} else if (index <= values.length - nonStrFieldKeys.length() && tempStatsMap.containsKey(value)) {
					tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
				} else if (index >= values.length - nonStrFieldKeys.length()) {
					ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap());
					Object notStrFieldKey = nonStrFieldKeys.get(nonStrFieldPos);
					AtomicLong al = (AtomicLong) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new AtomicLong(0));
					nonStrFieldPos++;
					if (!value.equals("null") && !value.isEmpty()) {
						al.addAndGet(Long.parseLong(value));
					}
				} else {
					tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
				}
			}
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_ERR_IN_ADD_DATA.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ERR_IN_ADD_DATA :: Error in addData for StatKey -> " + statkey, e);
		}
	}

	/**
	 * Same walk as addData, but each field leaf is a RangeCounter built from this record's bounds,
	 * range type and precision flag, and empty values are not rejected. The method returns right
	 * after adding the first field value that is neither "null" nor empty, so one call feeds at
	 * most one counter.
	 */
	void addRangeData(final Object... values) {
		try {
			int nonStrFieldPos = 0;
			ConcurrentHashMap tempStatsMap = statsDataMap;
			for (int index = 1; index < values.length; index++) {
				String value = "" + values[index];
				value = encodeValue(index, value);
				if (index <= values.length - nonStrFieldKeys.length() && tempStatsMap.containsKey(value)) {
					tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
				} else if (index >= values.length - nonStrFieldKeys.length()) {
					ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap());
					Object notStrFieldKey = nonStrFieldKeys.get(nonStrFieldPos);
					RangeCounter rangeCounter = (RangeCounter) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new RangeCounter(minrange, maxrange, rangeDataType, highPrecisionRange));
					nonStrFieldPos++;
					if (!value.equals("null") && !value.isEmpty()) {
						rangeCounter.add(Long.parseLong(value));
						return;
					}
				} else {
					tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
				}
			}
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_ERR_IN_ADD_DATA.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ERR_IN_ADDDATA :: Error in addRangeData for StatKey -> " + statkey, e);
		}
	}

	/**
	 * Builds and sends one row at once, like dispatchData, except that a Java null marks its
	 * position for omission. The value is left empty and its position goes into nullValuesPos, so
	 * sendUpdatedDataToDispatcher drops both key and value there.
	 */
	void dispatchUpdatedData(final long timeMillis, final Object... values) {
		final ArrayList<Integer> nullValuesPos = new ArrayList<Integer>();
		int length = datalength;
		final byte[][] tempValBuf = new byte[values.length - 1][];
		try {
			for (int index = 1; index < values.length; index++) {

				if (values[index] == null) {
					tempValBuf[index - 1] = "".getBytes();
					nullValuesPos.add(index - 1);
				} else {
					String value = "" + values[index];
					value = encodeValue(index, value);
					// A "null" or empty value at an index up to nonStrFieldStartingPos drops the
					// whole row; at later indexes it is written as 0.
					if (value.equals("null") || value.isEmpty()) {
						if (index <= nonStrFieldStartingPos) {
							LOGGER.info(
									"PS --> Data discarded due to null values for statKey -> " + statkey + " tag|field key -> "
											+ keysArr[index - 1]);
							return;
						}
						value = "0";
					}
					tempValBuf[index - 1] = value.getBytes();
					length = length + tempValBuf[index - 1].length;
				}
			}
			// Milliseconds times 1,000,000 gives the nanosecond timestamp, so 5 ms becomes
			// "5000000".
			final byte[] timeNanos = ("" + (timeMillis * 1000000)).getBytes();
			sendUpdatedDataToDispatcher((new ByteArrayOutputStream(length)), tempValBuf, timeNanos, nullValuesPos);
		} catch (final ArrayIndexOutOfBoundsException e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + statkey, e);
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR [statKey - " + statkey + "][values : " + Arrays.toString(
					values) + "]", e);
		}
	}

	/**
	 * Hands out the live tree, which addData and addRangeData are still filling.
	 */
	protected ConcurrentHashMap getStats() {
		return statsDataMap;
	}

	/**
	 * Swaps in an empty tree under the lock and returns the old one, so later adds land in the new
	 * map while the caller writes out the detached one.
	 */
	synchronized ConcurrentHashMap getStatsData() {
		final ConcurrentHashMap stats = statsDataMap;
		statsDataMap = new ConcurrentHashMap();
		return stats;
	}

	/**
	 * The hlevel argument is not used. Recursion always starts at level 0 with a fresh buffer, and
	 * the per-attempt row counter is reset so timestamps restart from timems + 1.
	 */
	void dispatchDataAccumulated(final int hlevel, final ConcurrentHashMap stats, final long timems) {
		numOfRowsDisInOneAttempt = 0;
		dispatchDataAccumulated(0, new byte[keylength][], (byte[][]) null, stats, timems);
	}
	private int numOfRowsDisInOneAttempt = 0;

	/**
	 * Depth-first walk: each non-"fields" key's bytes go into temp at the current level, and the
	 * walk recurses into its child map. By the time a "fields" map is reached, temp holds the
	 * whole path of tag and string-field values. The field values are then written from that level
	 * onward and one row is sent. Sibling subtrees overwrite the same slots, which lets one buffer
	 * serve the whole walk.
	 */
	private void dispatchDataAccumulated(int hlevel, final byte[][] temp, byte[][] hptemp, final ConcurrentHashMap stats,
			final long timems) {
		int length = datalength;
		// Range data with high precision needs a parallel buffer for the "_hp" row; it is created
		// once at the top and passed down.
		if (rangeData && highPrecisionRange && (hptemp == null)) {
			hptemp = new byte[keylength][];
		}
		try {
			final Enumeration enu = stats.keys();
			while (enu.hasMoreElements()) {
				final Object key = enu.nextElement();
				final ConcurrentHashMap keymap = (ConcurrentHashMap) stats.get(key);
				if (!key.equals("fields")) {
					final byte[] keyBytes = ("" + key).getBytes();
					if (rangeData && highPrecisionRange) {
						hptemp[hlevel] = keyBytes;
					}
					temp[hlevel] = keyBytes;
					// length keeps growing across siblings here; it only serves as a starting
					// capacity, and the stream grows as needed.
					length = length + keyBytes.length;
				}
				// A key recurses while there are non-string fields or its child still has entries.
				// With no non-string fields, an empty child ends the path and a row of tags and
				// string fields alone is sent.
				if (!key.equals("fields") && (nonStrFieldKeys.length() != 0 || !keymap.isEmpty())) {
					dispatchDataAccumulated(hlevel + 1, temp, hptemp, keymap, timems);
				} else {
					// In range mode the whole distribution goes into one slot as " bound=count,...
					// " text that carries its own field names. This is why the row writers skip
					// the last key prefix when rangeData is set.
					if (rangeData) {
						final String fieldname = nonStrFieldKeys.getString(0);
						final RangeCounter rangecounter = (RangeCounter) keymap.get(fieldname);
						temp[hlevel] = getRangeStat(rangecounter.getSpread()).getBytes();
						//highPrecision range data
						if (highPrecisionRange) {
							hptemp[hlevel] = getRangeStat(rangecounter.getPercentageRange()).getBytes();
						}
					} else {
						for (int i = 0; i < nonStrFieldKeys.length(); i++) {
							final String fieldname = nonStrFieldKeys.getString(i);
							final AtomicLong adder = (AtomicLong) keymap.get(fieldname);
							final byte[] fieldBytes = ("" + adder.doubleValue()).getBytes();
							if (rangeData && highPrecisionRange) {
								hptemp[hlevel] = fieldBytes;
							}
							temp[hlevel++] = fieldBytes;
							length = length + fieldBytes.length;
						}
					}
					//each dispatched row gets its own timestamp by adding the row count
					numOfRowsDisInOneAttempt++;
					// timems is used as given here, not multiplied as in the instant paths; with
					// timems 1000 the first two rows get 1001 and 1002.
					final long timeInNS = timems + numOfRowsDisInOneAttempt;
					final byte[] timens = Long.toString(timeInNS).getBytes();
					sendDataToDispatcher((new ByteArrayOutputStream(length)), temp, timens, "addData");
					if (hptemp != null) {
						sendDataToDispatcher((new ByteArrayOutputStream(length)), hptemp, timens, true, "addData");
					}
					if (key.equals("fields")) {
						break;// only one fields entry is handled per level
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> "
					+ statkey, e);
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR : for statKey - " + statkey, e);
		}
	}

	/**
	 * Writes one row straight away, with nothing stored, from a values array laid out like
	 * addData's: tags, then string fields, then non-string fields.
	 */
	void dispatchData(final long timems, final Object... values) {
		int length = datalength;
		final byte[][] tempValBuf = new byte[values.length - 1][];
		try {
			for (int index = 1; index < values.length; index++) {
				String value = "" + values[index];
				value = encodeValue(index, value);

				// A Java null arrives here as the text "null". Up to nonStrFieldStartingPos it
				// drops the row; at later indexes it is written as 0.
				if (value.equals("null") || value.isEmpty()) {
					if (index <= nonStrFieldStartingPos) {
						LOGGER.info("PS --> Data discarded due to null values in statKey -> " + statkey + " tag|field key -> " + keysArr[index - 1]);
						return;
					}
					value = "0";
				}
				tempValBuf[index - 1] = value.getBytes();
				length = length + tempValBuf[index - 1].length;
			}
			final byte[] timens = ("" + (timems * 1000000)).getBytes();
			sendDataToDispatcher((new ByteArrayOutputStream(length)), tempValBuf, timens, "addDataInstant");
		} catch (final ArrayIndexOutOfBoundsException e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + statkey, e);
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR : for statKey - " + statkey, e);
		}
	}

	/**
	 * Writes the measurement (or the "_hp" name), the optional server ip, then each key prefix
	 * followed by its value, with double quotes around string fields, then a space, the timestamp
	 * and a newline. Example for tag host, string field msg and field count:
	 * cpu,serverip=<ip>,host=h1 msg="hi",count=5 5000000. In range mode the last prefix is skipped
	 * because the range text supplies its own names. Too few values throw and are counted as out
	 * of bounds.
	 */
	private void sendDataToDispatcher(final ByteArrayOutputStream bos, final byte[][] values, final byte[] timens,
			final boolean highPrecision, final String statDataType) {
		try {
			if (highPrecision) {
				bos.write(hpMsr);
			} else {
				bos.write(msr);
			}
			if (!excludeServerIP) {
				bos.write(SERVERIP);
			}
			for (int k = 0; k < tagAndFieldKeyBytes.length; k++) {
				if (!rangeData || k != (tagAndFieldKeyBytes.length - 1)) {
					bos.write(tagAndFieldKeyBytes[k]);
				}
				if (k >= strFieldStartingPos && k < nonStrFieldStartingPos) {
					bos.write("\"".getBytes());
					bos.write(values[k]);
					bos.write("\"".getBytes());
				} else {
					bos.write(values[k]);
				}
			}
			bos.write(SPACE);
			bos.write(timens);
			bos.write(NEWLINE);
			try {
				// With export on, the finished row goes to exportDataTest instead of the
				// dispatcher.
				if (isExportData) {
					exportDataTest(bos);
				} else {
					StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray(), highPrecision ? hpMeasurementName : measurementName,
							statDataType, true);
				}
			} catch (final Exception e) {
				StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
						ComponentConstants.StatsDB.STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR.getErrorCode(), 1);
				LOGGER.log(Level.INFO, "PS --> :: STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR :: Unable to send Data To Dispatcher", e);
			} finally {
				try {
					bos.close();
				} catch (final IOException e) {
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADD_DATA.getErrorCode(), 1);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADDDATA :: OUT OF BOUNDS EXCEPTION  for StatKey -> "
					+ statkey, e);
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_DISPTACH_UNKNOWN_ERR.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> :: STATRECORD_DISPTACH_UNKNOWN_ERR :: Unable to send Data To Dispatcher for statKey -> " + statkey, e);
		}
	}

	/**
	 * Overload for the ordinary measurement name.
	 */
	private void sendDataToDispatcher(final ByteArrayOutputStream bos, final byte[][] values, final byte[] timens,
			final String statDataType) {
		sendDataToDispatcher(bos, values, timens, false, statDataType);
	}

	/**
	 * Same layout as sendDataToDispatcher, but positions listed in nullValuesPos are left out
	 * entirely. If the first string field is left out, the space that opens the field section
	 * would be lost. The next kept key therefore has its comma swapped for a space, and
	 * spaceAddedAt walks forward past any further omitted positions. Example: tag host, string
	 * field msg null and field count give "...,host=h1 count=5 <ts>".
	 */
	private void sendUpdatedDataToDispatcher(final ByteArrayOutputStream bos, final byte[][] values, final byte[] timeNanos,
			final ArrayList<Integer> nullValuesPos) {
		int spaceAddedAt = -1;
		boolean isSpaceNeeded = false;
		if (nullValuesPos.contains(strFieldStartingPos)) {
			isSpaceNeeded = true;
			spaceAddedAt = strFieldStartingPos + 1;
		}
		try {
			bos.write(msr);
			if (!excludeServerIP) {
				bos.write(SERVERIP);
			}
			for (int k = 0; k < tagAndFieldKeyBytes.length; k++) {
				if (nullValuesPos.contains(k)) {
					if (isSpaceNeeded && k == spaceAddedAt) {
						spaceAddedAt++;
					}
				} else {
					if (!rangeData || k != (tagAndFieldKeyBytes.length - 1)) {
						if (isSpaceNeeded && k == spaceAddedAt) {
							final String fieldName = new String(tagAndFieldKeyBytes[k]);
							final String spaceRemovedFieldName = fieldName.replace(',', ' ');
							bos.write(spaceRemovedFieldName.getBytes());
							isSpaceNeeded = false;
							spaceAddedAt = -1;
						} else {
							bos.write(tagAndFieldKeyBytes[k]);
						}
					}
					if (k >= strFieldStartingPos && k < nonStrFieldStartingPos) {
						bos.write("\"".getBytes());
						bos.write(values[k]);
						bos.write("\"".getBytes());
					} else {
						bos.write(values[k]);
					}
				}
			}
			bos.write(SPACE);
			bos.write(timeNanos);
			bos.write(NEWLINE);
			try {
				if (isExportData) {
					exportDataTest(bos);
				} else {
					StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray(), measurement, "updateDataInstant", true);
				}
			} catch (final Exception e) {
				StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
						ComponentConstants.StatsDB.STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR.getErrorCode(), 1);
				LOGGER.log(Level.INFO, "PS --> :: STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR :: Error while sending updatedDataToDispatcher...", e);
			} finally {
				try {
					bos.close();
				} catch (final IOException e) {
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADD_DATA.getErrorCode(), 1);
			LOGGER.log(Level.WARNING,
					"PS --> :: STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADDDATA :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + statkey, e);
		} catch (final Exception e) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.STATRECORD_DISPTACH_UNKNOWN_ERR.getErrorCode(), 1);
			LOGGER.log(Level.INFO, "PS --> :: STATRECORD_DISPTACH_UNKNOWN_ERR :: Unable to send Data To Dispatcher", e);
		}
	}

	boolean isInstantDispatch() {
		return instantDispatch;
	}

	boolean isRangeData() {
		return rangeData;
	}

	/**
	 * -1 is the default kept when metadata index 8 is null or absent.
	 */
	boolean isSampleTimeAvailable() {
		return (sampleTimeInMills != -1);
	}

	long getSampleTimeInMills() {
		return sampleTimeInMills;
	}

	/**
	 * Each element is a Hashtable with "re" and "count" entries. The output is " re1=c1,re2=c2 ",
	 * with a space at both ends, and an empty list gives a single space.
	 */
	private static String getRangeStat(final ArrayList spreads) {
		final StringBuilder sb = new StringBuilder(" ");
		for (int i = 0; i < spreads.size(); i++) {
			final Hashtable<String, Integer> ht = (Hashtable) spreads.get(i);
			sb.append(ht.get("re"));
			sb.append("=");
			sb.append(ht.get("count"));
			if (i == spreads.size() - 1) {
				sb.append(" ");
			} else {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Entries come out in the map's insertion order: {0.5=3, 0.9=7} gives " 0.5=3,0.9=7 ". With an
	 * empty map, deleteCharAt removes the leading space instead of a comma, so the result is still
	 * a single space.
	 */
	private static String getRangeStat(final LinkedHashMap<Double, Long> spreads) {
		final StringBuilder sb = new StringBuilder(" ");
		final Set<Double> keySet = spreads.keySet();
		for (final Double key : keySet) {
			sb.append(key).append("=").append(spreads.get(key)).append(",");
		}
		// removing extra comma
		sb.deleteCharAt(sb.length() - 1);
		sb.append(" ");
		return sb.toString();
	}

	//encode value before add that tag or field to datastructure
	private String encodeValue(final int index, final String value) {
		// index is 1-based, so index <= strFieldStartingPos covers exactly the tag positions.
		if (index <= strFieldStartingPos) {
			return encodeTag(index, value);
		}
		// Field values, string or not, have their spaces stripped only when the first space is
		// past position 0; a value starting with a space comes back unchanged.
		if (value.indexOf(' ') > 0) {
			recordEncodeData(index, "field", "SPACE_CSEQ");
			return value.replace(" ", "");
		}
		return value;
	}

	//encode line protocol tag if coming value is json or is having comma , equalto = or space
	private String encodeTag(final int index, final String value) {
		// Any failure below is caught: the raw value is returned, and the error is also recorded
		// as a stat through StatsDB.addData.
		try {
			// Values starting with { or [ only get their commas escaped; their spaces and equals
			// signs stay.
			if (value.startsWith("{") || value.startsWith("[")) {
				recordEncodeData(index, "tag", "JSON_CSEQ");
				return value.replace(",", "\\,");
			} else if (isEncodeNeeded(index, value)) {
				// Spaces are removed, and commas and equals signs get a preceding backslash: "a
				// b,c=d" becomes "ab\,c\=d". The i-- after a delete rechecks the shifted
				// character. The i++ after an insert skips the new backslash so it is not
				// processed again.
				final StringBuilder stringBuilder = new StringBuilder(value);

				for (int i = 0; i < stringBuilder.length(); i++) {
					if (stringBuilder.charAt(i) == ' ') {
						stringBuilder.deleteCharAt(i--);
					} else if (stringBuilder.charAt(i) == ',' || stringBuilder.charAt(i) == '=') {
						stringBuilder.insert(i++, "\\");
					}
				}
				return stringBuilder.toString();
			}
		} catch (final Exception e) {
			StatsDB.addData("statsdberror", "encodeValue", value, DC.getCluster(), DC.getServertype(), "stats_error", 1);
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),
					ComponentConstants.StatsDB.ENCODE_VALUE_EXCEPTION.getErrorCode(), 1);
			LOGGER.log(Level.SEVERE, "PS --> Encode value exception for value : " + value, e);
		}
		return value;
	}

	//checks whether the tag value has a space, comma or equal sign that needs encoding
	private boolean isEncodeNeeded(final int index, final String value) {
		// Stops at the first space, comma or equals sign and records only that character's kind;
		// later ones are not counted.
		final int maxLength = value.length();
		final char[] character = value.toCharArray();
		for (int i = 0; i < maxLength; i++) {
			switch (character[i]) {
				case ' ':
					recordEncodeData(index, "tag", "SPACE");
					break;
				case ',':
					recordEncodeData(index, "tag", "COMMA");
					break;
				case '=':
					recordEncodeData(index, "tag", "EQUAL");
					break;
				default:
					continue;
			}
			return true;
		}
		return false;
	}

	//add the record data into statsdb
	private void recordEncodeData(final int index, final String keytype, final String datatype) {
		// Counts each encoding event in the influx_encode_data stat, keyed by this record's key,
		// db and measurement, the server type, and the plain key name at that position.
		StatsDB.addData("influx_encode_data", statkey, db, measurement, DC.getServertype(), keysArr[index - 1], keytype, datatype, 1);
	}

	/**
	 * Only records defined with a dynamic db take the new name, which later dispatches then use;
	 * other records ignore the call.
	 */
	public void updateDB(final String db) {
		if (isDynamicDB) {
			this.db = db;
			StatsDB.isDBPresent(stattype, db);
		}
	}

	private void exportDataTest(final ByteArrayOutputStream bos) {
		//TODO -- >exportdata
	}
}
