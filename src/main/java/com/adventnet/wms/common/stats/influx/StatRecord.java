/*
 * Turns one configured statistic definition into InfluxDB line-protocol text and hands each line
 * to StatsDispatchManager. The constructor parses a JSON definition into settings and prebuilt tag
 * and field key bytes. addData and addRangeData fold incoming rows into a nested map keyed by tag
 * and string-field values, with counters at the leaves. getStatsData swaps that map out so
 * dispatchDataAccumulated can walk it recursively and send one line per leaf, while dispatchData
 * and dispatchUpdatedData write a single row at once. Every row method skips values[0], and
 * values[i] lines up with key slot i-1.
 */
package com.adventnet.wms.common.stats.influx;

import com.adventnet.wms.common.counters.RangeCounter;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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
    private String db = null;
    private String rp = null;

    private String statkey = null;

    /**
     * Indexes into tagAndFieldKeyBytes where string fields and then numeric (non-string) fields
     * begin; tags fill the slots below strFieldStartingPos.
     */
    private int strFieldStartingPos = -1;
    private int nonStrFieldStartingPos = -1;
    /**
     * Running size estimate used only as the initial capacity of each ByteArrayOutputStream; the
     * stream still grows if a line is longer.
     */
    private int datalength = 0;

    private int keylength = 0;
    private boolean instantDispatch = false;
    /**
     * -1 means no sample time was configured, which is what isSampleTimeAvailable checks.
     */
    private long sampleTimeInMills = -1;

    private boolean rangeData = false;
    /**
     * Defaults handed to each RangeCounter unless metadata slots 6 and 7 override them: 1000 and
     * 60 * 2000 = 120000.
     */
    private long minrange = 1000;
    private long maxrange = 60 * 2000;

    private int rangeDataType = 1;

    private JSONArray nonStrFieldKeys = null;

    /**
     * Nested map with one level per tag and string-field value, ending in a "fields" map from
     * numeric key to AtomicLong or RangeCounter; getStatsData replaces it as a whole.
     */
    private ConcurrentHashMap<Long, ConcurrentHashMap> statsDataMap = new ConcurrentHashMap<>();

    private byte[] msr = null;

    /**
     * Key prefixes in tag, string-field, numeric-field order, such as ",host=" or " path="; the
     * first field key carries a leading space, which separates the tag set from the fields in a
     * line.
     */
    private byte[][] tagAndFieldKeyBytes = null;

    private static final byte[] SPACE = " ".getBytes();
    private static final byte[] NEWLINE = "\n".getBytes();
    /**
     * Built once when the class is initialised, so every record writes the server IP that
     * StatsConf returned at that moment.
     */
    private static final byte[] SERVERIP = (",serverip=" + StatsConf.getServerIp()).getBytes();
    private boolean excludeServerIP = false;
    private boolean highPrecisionRange = true;
    private JSONArray jsonDef;
    protected JSONArray getStatDef(){
        return jsonDef;
    }
    /**
     * Parses def as [metadata, tags, string fields, numeric fields]. Metadata slots 0, 1 and 3 are
     * read with getString, so they must exist or the JSON exception leaves the constructor. Every
     * other slot is read only when isNull is false, which in org.json also holds for an index past
     * the end, so shorter metadata arrays keep the field defaults.
     */
    public StatRecord(String key, String def) throws Exception {
        this.statkey = key;
        jsonDef = new JSONArray(def);
        // metadata = [stattype, database, retention policy, measurement ,
        // instant dispatch, ranged data, min range, max range, sampleTime, serverip exclude, high precision range, range data type]
        JSONArray metaData = jsonDef.getJSONArray(0);
        // tags
        JSONArray tags = jsonDef.getJSONArray(1);
        // strfields
        JSONArray strFields = jsonDef.getJSONArray(2);
        // nonstrfields
        this.nonStrFieldKeys = jsonDef.getJSONArray(3);

        stattype = metaData.getString(0);
        db = metaData.getString(1);
        if (!metaData.isNull(2)) {
            rp = metaData.getString(2);
        } else {
            rp = "";
        }
        msr = metaData.getString(3).getBytes();
        if (!metaData.isNull(4)) {
            instantDispatch = metaData.getBoolean(4);
        } else {
            instantDispatch = false;
        }
        if (!metaData.isNull(5)) {
            this.rangeData = metaData.getBoolean(5);
        }
        if (!metaData.isNull(6)) {
            this.minrange = metaData.getLong(6);
        }
        if (!metaData.isNull(7)) {
            this.maxrange = metaData.getLong(7);
        }
        if (!metaData.isNull(8)) {
            sampleTimeInMills = metaData.getLong(8);
        }
        if (!metaData.isNull(9)) {
            this.excludeServerIP = metaData.getBoolean(9);
        }
        if (!metaData.isNull(10)) {
            this.highPrecisionRange = metaData.getBoolean(10);
        }
        if(!metaData.isNull(11)) {
        	this.rangeDataType = metaData.getInt(11);
        }

        // The base size is the measurement length plus 21, plus the server IP tag length when that
        // tag is written; addKeyBytes then adds each key's length.
        if (this.excludeServerIP) {
            datalength = msr.length + 21;
        } else {
            datalength = msr.length + SERVERIP.length + 21;
        }

        // Example layout: tags [host], string fields [path], numeric fields [count] give host in
        // slot 0, path in slot 1 (strFieldStartingPos = 1) and count in slot 2
        // (nonStrFieldStartingPos = 2).
        keylength = tags.length() + strFields.length() + this.nonStrFieldKeys.length();
        tagAndFieldKeyBytes = new byte[keylength][];
        this.addKeyBytes(0, tags);
        // Must be set before the next addKeyBytes call, because addKeyBytes compares its start
        // index with this field to choose the space prefix; while tags are added it is still -1,
        // so no tag gets a space.
        strFieldStartingPos = tags.length();
        this.addKeyBytes(strFieldStartingPos, strFields);
        // With no string fields this equals strFieldStartingPos, so the first numeric key gets the
        // leading space instead.
        nonStrFieldStartingPos = tags.length() + strFields.length();
        this.addKeyBytes(nonStrFieldStartingPos, this.nonStrFieldKeys);
    }

    /**
     * Writes keys into consecutive slots starting at frompostion and adds each key's byte length
     * to datalength. Only the slot whose index equals strFieldStartingPos gets the space prefix,
     * because frompostion moves on after the first key.
     */
    private void addKeyBytes(int frompostion, JSONArray keys) {
        // each key is stored as ",key=", except the first field key, which is stored as " key="
        try {
            for (int i = 0; i < keys.length(); i++) {
                byte[] keybyte = null;
                if (strFieldStartingPos == frompostion) {// first field after the tags
                    keybyte = (" " + keys.get(i) + "=").getBytes();
                } else {
                    keybyte = ("," + keys.get(i) + "=").getBytes();
                }
                tagAndFieldKeyBytes[frompostion++] = keybyte;
                datalength += keybyte.length;
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> :: STATRECORD_COL_HEADER_MALFORMED :: Error in addKeyBytes for statKey - " + this.statkey, e);
        }
    }

    /**
     * Folds one row into statsDataMap. Each tag or string-field value selects or creates a child
     * map, and each numeric value is parsed as a long and added to its AtomicLong under "fields"
     * at that depth. With the layout above, rows [t, "h1", "/a", 3] and [t, "h1", "/a", 4] leave
     * {h1:{/a:{fields:{count:7}}}}.
     */
    protected void addData(Object... values) {
        try {
            int nonStrFieldPos = 0;
            // length is equal to strfields length in case of tags & strfields
            ConcurrentHashMap tempStatsMap = this.statsDataMap;
            for (int i = 1; i < values.length; i++) { // i start from 1 to escape timestamp
                String value = values[i] + "";
                // Tag slots are escaped by encodeValue; every other slot only loses its spaces.
                value = encodeValue(value, i <= strFieldStartingPos);
                // An empty value ends the whole row through the logged exception; maps already
                // created for earlier values in the row stay in place.
                if (value.isEmpty()) {
                    throw new Exception("NULL value for " + new String(tagAndFieldKeyBytes[i - 1]));
                }
                if ((i <= (values.length - this.nonStrFieldKeys.length())) && tempStatsMap.containsKey(value)) {
                    tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
                } else if (i >= (values.length - nonStrFieldKeys.length())) { // non strfields
                    // The counter is created before the "null" check, so a "null" value still
                    // registers the field, with 0.
                    ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap()); // get values hashtable

                    Object notStrFieldKey = this.nonStrFieldKeys.get(nonStrFieldPos);

                    AtomicLong al = (AtomicLong) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new AtomicLong(0));
                    nonStrFieldPos++;
                    if (value.equals("null") || value.isEmpty()) {
                        continue;
                    }
                    al.addAndGet(Long.parseLong(value)); // add values

                    // above lines of al.addAndGet will calculate and store values for respective String fields
                    // based on unique combinations of Tag values and String fields
                    // ie., [tag1,tag2,strfield1,strfield2,strfield3] -> [field1, field2]
                } else {
                    tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ERR_IN_ADD_DATA :: Error in addData for StatKey -> " + this.statkey, e);
        }

    }

    /**
     * Follows the same descent as addData, but each numeric value goes into a RangeCounter built
     * from minrange, maxrange and highPrecisionRange. Unlike addData, empty values are not
     * rejected: an empty tag value becomes an empty-string map key.
     */
    protected void addRangeData(Object... values) {
        try {

            int nonStrFieldPos=0;
            // length is equal to strfields length in case of tags & strfields
            ConcurrentHashMap tempStatsMap = this.statsDataMap;
            for (int i = 1; i < values.length; i++) { // i start from 1 to escape timestamp
                String value = values[i] + "";
                value = encodeValue(value, i <= strFieldStartingPos);
                if ((i <= (values.length - this.nonStrFieldKeys.length())) && tempStatsMap.containsKey(value)) {
                    tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
                } else if (i >= (values.length - nonStrFieldKeys.length())) { // non strfields
                    ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap()); // get values hashtable

                    Object notStrFieldKey = this.nonStrFieldKeys.get(nonStrFieldPos);
                    RangeCounter rangeCounter = (RangeCounter) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new RangeCounter(minrange, maxrange, highPrecisionRange));
                    nonStrFieldPos++;
                    // A "null" or empty numeric value moves on to the next numeric slot, so the
                    // value recorded is the first usable one in the row.
                    if (value.equals("null") || value.isEmpty()) {
                        continue;
                    }

                    rangeCounter.add(Long.parseLong(value)); // add values
                    // only one ranged field is recorded per entry
                    return;

                    // calculates rangecounter values for respective String fields
                    // based on unique combinations of Tag values and String fields
                    // ie., [tag1,tag2,strfield1,strfield2,strfield3] -> [field1, field2] -> <50.0,50.0>
                } else {
                    tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ERR_IN_ADDDATA :: Error in addRangeData for StatKey -> " + this.statkey, e);
        }
    }

    /**
     * Writes one line at once from a row and leaves statsDataMap untouched. A Java null in any
     * slot, tags included, is kept as an empty slot and later left out together with its key. A
     * value that only becomes empty or "null" after encoding follows the drop-or-zero rule below.
     */
    protected void dispatchUpdatedData(long timeMillis, Object... values) {
        ArrayList<Integer> nullValuesPos = new ArrayList<Integer>();

        int length = datalength;
        byte[][] tempValBuf = new byte[values.length - 1][];
        try {
            for (int i = 1; i < values.length; i++) {
                // check, if null value is found
                if (values[i] == null) {
                    // put empty string to create space between
                    tempValBuf[i - 1] = "".getBytes();

                    // add element to nullValuesPos
                    nullValuesPos.add(Integer.valueOf(i - 1));
                } else {
                    String value = values[i] + "";
                    value = encodeValue(value, i <= strFieldStartingPos);
                    // A value that is empty or "null" after encoding drops the whole line when i
                    // is at most nonStrFieldStartingPos; otherwise it is sent as 0.
                    if (value.equals("null") || value.isEmpty()) {
                        if (i <= nonStrFieldStartingPos) {
                            LOGGER.info("PS --> Data discarded due to null values for statKey -> " + this.statkey + " tag|field key -> " + new String(this.tagAndFieldKeyBytes[i - 1]));
                            return;
                        } else {
                            value = "0";
                        }
                    }
                    tempValBuf[i - 1] = value.getBytes();
                    length += tempValBuf[i - 1].length;
                }
            }

            // Milliseconds to nanoseconds: 1500 becomes 1500000000.
            byte[] timens = ((timeMillis * 1000000) + "").getBytes();// time converted from mills to nano

            this.sendUpdatedDataToDispatcher(new ByteArrayOutputStream(length), tempValBuf, timens, nullValuesPos);

        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + this.statkey, e);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR : for statKey - " + this.statkey, e);
        }
    }

    /**
     * Returns the live map that later adds keep writing to, not a snapshot.
     */
    public ConcurrentHashMap getStats() {
        return this.statsDataMap;
    }

    /**
     * Hands back the accumulated map and installs a fresh empty one, so the returned map can be
     * walked while new rows go into the new map.
     */
    protected synchronized ConcurrentHashMap getStatsData() {
        ConcurrentHashMap stats = this.statsDataMap;
        this.statsDataMap = new ConcurrentHashMap();
        return stats;
    }

    /**
     * Starts the recursive walk at depth 0 with a fresh value buffer that has one slot per key.
     */
    protected void dispatchDataAccumulated(int hlevel, ConcurrentHashMap stats, long timems) {
        this.dispatchDataAccumulated(0, new byte[keylength][], null, stats, timems);
    }

    /**
     * Depth-first walk. At each level, a key other than "fields" is written into temp[hlevel]
     * before the walk descends. Reaching a "fields" map, or an empty leaf map when there are no
     * numeric fields, completes the path in temp, and one line is sent. temp is shared by all
     * paths, so each path overwrites the slots of the one before.
     */
    private void dispatchDataAccumulated(int hlevel, byte[][] temp, byte[][] hptemp, ConcurrentHashMap stats, long timems) {
        int length = datalength;
        // "high precision" log writing to same measurement 
        // with addition of "_hp" to name as suffix
        if (rangeData && highPrecisionRange && hptemp == null) {
            // For high-precision ranges a parallel buffer gets the same tag values but
            // percentage-range fields, and its line goes to the measurement name with "_hp"
            // appended.
            hptemp = new byte[keylength][];
        }
        try {
            for (Enumeration enu = stats.keys(); enu.hasMoreElements();) {
                Object key = enu.nextElement();
                ConcurrentHashMap keymap = (ConcurrentHashMap) stats.get(key);

                if (!key.equals("fields")) {
                    byte[] keyBytes = (key + "").getBytes();
                    // "high precision" log writing
                    if (rangeData && highPrecisionRange) {
                        hptemp[hlevel] = keyBytes;
                      }
                    temp[hlevel] = keyBytes;
                    length += keyBytes.length;
                }
                if (key.equals("fields") || (this.nonStrFieldKeys.length() == 0 && keymap.isEmpty())) {
                    // The timestamp is written exactly as passed, with none of the
                    // millisecond-to-nanosecond scaling that dispatchData applies.
                    byte[] timens = Long.toString(timems).getBytes();
                    if (rangeData) {
                    	// Write range data to same measurement 
                        // if rangeData is true
                    	
                    	String fieldname = this.nonStrFieldKeys.getString(0);
                        // Only the first numeric key is read in range mode.
                        RangeCounter rangecounter = (RangeCounter) keymap.get(fieldname);
                        // The spread text replaces the value slot at the current depth. It starts
                        // with a space and carries its own name=count pairs, and
                        // sendDataToDispatcher leaves out the last key in range mode, so the pairs
                        // stand in for that field's key.
                        temp[hlevel] = this.getRangeStat(rangecounter.getSpread()).getBytes();
                        // "high precision" log writing
                        if (highPrecisionRange) {
                            hptemp[hlevel] = this.getRangeStat(rangecounter.getPercentageRange()).getBytes();
                        }
                        
                    } else {
                        for (int i = 0; i < this.nonStrFieldKeys.length(); i++) {
                            String fieldname = this.nonStrFieldKeys.getString(i);
                            AtomicLong adder = (AtomicLong) keymap.get(fieldname);
                            // Counters are written as doubles, so a count of 7 becomes "7.0".
                            byte[] fieldBytes = ((adder.doubleValue()) + "").getBytes();
                            // "high precision" log writing
                            if (rangeData && highPrecisionRange) {
                                hptemp[hlevel] = fieldBytes;
                            }
                            temp[hlevel++] = fieldBytes;
                            length += fieldBytes.length;
                        }
                    }
                    this.sendDataToDispatcher(new ByteArrayOutputStream(length), temp, timens);
                    if (hptemp != null) {
                        this.sendDataToDispatcher(new ByteArrayOutputStream(length), hptemp, timens, true);
                    }
                    // Once the "fields" entry has produced its line, no other key at this level is
                    // visited.
                    if (key.equals("fields")) {
                        return;
                    }
                    // Each later sibling leaf, and through the post-increment below each later
                    // subtree, starts one timestamp higher than the one before: t, t+1, t+2.
                    timems++;
                } else {
                    this.dispatchDataAccumulated(hlevel + 1, temp, hptemp, keymap, timems++);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + this.statkey, e);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR : for statKey - " + this.statkey, e);
        }
    }

    /**
     * Works like dispatchUpdatedData but without tag escaping or slot removal. A Java null becomes
     * the text "null" here, so it follows the same drop-or-zero rule as an empty value.
     */
    protected void dispatchData(long timems, Object... values) {
        int length = datalength;
        byte[][] tempValBuf = new byte[values.length - 1][];
        try {
            for (int i = 1; i < values.length; i++) {
                String value = values[i] + "";
                value = value.replace(" ", "");
                // discard the data if necessary fields are null.
                if (value.equals("null") || value.isEmpty()) {
                    // The row is dropped when the empty value sits in a tag or string-field slot,
                    // that is when i - 1 < nonStrFieldStartingPos.
                    if (i <= nonStrFieldStartingPos) {
                        LOGGER.info("RK-> DATA DISCARDED DUE TO NULL VALUES IN KEYS" + this.statkey + " key " + new String(this.tagAndFieldKeyBytes[i - 1]));
                        return;
                    }
                    value = "0";//in case of null field count null as zero by default.
                }
                tempValBuf[i - 1] = value.getBytes();
                length += tempValBuf[i - 1].length;
            }
            // Milliseconds to nanoseconds, as in dispatchUpdatedData.
            byte[] timens = ((timems * 1000000) + "").getBytes();
            this.sendDataToDispatcher(new ByteArrayOutputStream(length), tempValBuf, timens);
        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + this.statkey, e);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR : for statKey - " + this.statkey, e);
        }
    }

    /**
     * Builds one line: measurement, optional server IP tag, each key prefix followed by its value,
     * a space, the timestamp and a newline. The bytes go to StatsDispatchManager.dispatch with
     * this record's database, retention policy and stat type. With the layout above a line reads
     * msr,serverip=<ip>,host=h1 path="/a",count=7.0 <ts>.
     */
    private void sendDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timens,boolean highPrecision) {
        String measurement = new String(msr);
        try {
            if(highPrecision){
                measurement += "_hp";
            }
            bos.write(measurement.getBytes());
            if (!this.excludeServerIP) {
                bos.write(SERVERIP); // ",serverip=<Host_IP>" unless excludeServerIP is true
            }
            // values - tag values, string field values, then non-string field values, in key order
            for (int k = 0; k < tagAndFieldKeyBytes.length; k++) { // keys are common , hence copied directly.
                // In range mode the last key is left out, because its value slot holds spread text
                // that brings its own field names.
                if(!rangeData || k != tagAndFieldKeyBytes.length-1){
                    bos.write(tagAndFieldKeyBytes[k]);
                }
                // String-field values are wrapped in double quotes; tag and numeric values are
                // written bare.
                if (k >= strFieldStartingPos && k < nonStrFieldStartingPos) {
                    bos.write("\"".getBytes());
                    bos.write(values[k]);
                    bos.write("\"".getBytes());
                } else {
                    bos.write(values[k]);
                }
            }
            bos.write(SPACE); // appending space for timestamp.
            bos.write(timens); // timestamp shared by all fields of the line.
            bos.write(NEWLINE);// appending new line to the byte array stream.
            try{
                StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray());
            } catch (Exception e) {
                LOGGER.log(Level.INFO,"Unable to send Data To Dispatcher" ,e);
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    //only to attend to Exception is throws with bos.close()
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADDDATA :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + this.statkey, e);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> :: STATRECORD_DISPTACH_UNKNOWN_ERR :: Unable to send Data To Dispatcher for statKey -> " + this.statkey, e);
        }
    }

    private void sendDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timens) {
        this.sendDataToDispatcher(bos, values, timens, false);
    }

    /**
     * Uses the same layout as sendDataToDispatcher, except that slots listed in nullValuesPos are
     * left out along with their keys. The first string field's key carries the tag/field space, so
     * when that slot is missing the next written key must have its comma turned into a space.
     * Example: tags [host], string fields [path, method], numeric [count] and row [t, "h1", null,
     * "GET", 2] give ,host=h1 method="GET",count=2.
     */
    private void sendUpdatedDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timeNanos, ArrayList<Integer> nullValuesPos) {
        int spaceAddedAt = -1;
        boolean isSpaceNeeded = false;
        if (nullValuesPos.contains(strFieldStartingPos)) {
            isSpaceNeeded = true;
            spaceAddedAt = strFieldStartingPos + 1;
        }

        try {
            bos.write(msr);
            if (!this.excludeServerIP) {
                bos.write(SERVERIP); // ",serverip=<Host_IP>" unless excludeServerIP is true
            }
            
            // values - tag values, string field values, then non-string field values, in key order
            for (int k = 0; k < tagAndFieldKeyBytes.length; k++) { // keys are common , hence copied directly.

                if (nullValuesPos.contains(k)) {
                    // If the slot that should take over the space is also null, the takeover
                    // passes to the following slot.
                    if (isSpaceNeeded && (k == spaceAddedAt)) {
                        spaceAddedAt += 1;
                    }
                    // skip the field
                    continue;

                } else {
                    if(!rangeData || k != tagAndFieldKeyBytes.length-1){
                        if (isSpaceNeeded && (k == spaceAddedAt)) {
                            // replace comma with space
                            String fieldName = new String(tagAndFieldKeyBytes[k]);
                            // Every comma in the key is replaced, turning ",method=" into "
                            // method=".
                            fieldName = fieldName.replace(",", " ");

                            bos.write(fieldName.getBytes());
                            
                            isSpaceNeeded = false;
                            spaceAddedAt = -1;
                        } else {
                            bos.write(tagAndFieldKeyBytes[k]);
                        }
                    }
                    // String-field values are quoted, as in sendDataToDispatcher.
                    if (k >= strFieldStartingPos && k < nonStrFieldStartingPos) {
                        bos.write("\"".getBytes());
                        bos.write(values[k]);
                        bos.write("\"".getBytes());
 
                    } else {
                        bos.write(values[k]);
                    }
                }

            }

            bos.write(SPACE); // appending space for timestamp.
            bos.write(timeNanos); // timestamp shared by all fields of the line.
            bos.write(NEWLINE);// appending new line to the byte array stream.
            try {
                StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray());
            } catch (Exception e) {
                LOGGER.log(Level.INFO,"PS --> :: STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR :: Error while sending updatedDataToDispatcher..."  ,e);
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    //only to attend to Exception is throws with bos.close()
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADDDATA :: OUT OF BOUNDS EXCEPTION  for StatKey -> " + this.statkey, e);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PS --> :: STATRECORD_DISPTACH_UNKNOWN_ERR :: Unable to send Data To Dispatcher" ,e);
        }

    }

    protected boolean isInstantDispatch() {
        return instantDispatch;
    }

    protected boolean isRangeData() {
        return this.rangeData;
    }

    protected boolean isSampleTimeAvailable() {
        return this.sampleTimeInMills != -1;
    }

    protected long getSampleTimeInMills() {
        return this.sampleTimeInMills;
    }

    /**
     * Renders a list of tables with "re" and "count" entries as " re=count,re=count ", with a
     * space at both ends. For example, re 50 count 3 and re 100 count 1 give " 50=3,100=1 ", and
     * an empty list gives a single space.
     */
    private static String getRangeStat(ArrayList spreads) {
        StringBuilder sb = new StringBuilder(" ");
        for (int i = 0; i < spreads.size(); i++) {
            Hashtable<String, Integer> ht = (Hashtable) spreads.get(i);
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
     * Gives the same output for a map from range point to count: {50.0=3, 100.0=1} becomes "
     * 50.0=3,100.0=1 ".
     */
    private static String getRangeStat(LinkedHashMap<Double, Long> spreads) {
        StringBuilder sb = new StringBuilder(" ");
        Set<Double> keySet = spreads.keySet();
        for (Double key : keySet) {
        	sb.append(key).append("=").append(spreads.get(key)).append(",");
        }
        // Drops the trailing comma; for an empty map it drops the leading space instead, so the
        // result is still one space.
        sb.deleteCharAt(sb.length()-1);
        sb.append(" ");
        return sb.toString();
    }
    
    /**
     * isTag is true for row slots up to strFieldStartingPos, which are the tag slots.
     */
    private String encodeValue(String value, boolean isTag){
    	if(isTag)
    		return encodeValue(value);
    	else
    		return value.replace(" ", "");
    }

    /* method for encode value before dispatching to InfluxDB
     */

    private String encodeValue(String value) {
        // Values starting with { or [ are returned unchanged, spaces included. Otherwise spaces
        // are dropped and each comma or equals sign gets a backslash before it, so "a b,c=d"
        // becomes "ab\,c\=d".
        try {
            // avoid encoding of if value with json array or value if it is a json object
            if (value.startsWith("{") || value.startsWith("[")) return value;
            // instantiate the StringBuilder
            StringBuilder stringBuilder = new StringBuilder();
            // convert value to stream of characters to perform escape sequence
            value.chars().mapToObj(item -> (char) item).forEach(n -> {
                // skip white space's
                if (n != ' ') {
                    if (n == ',' || n == '=') {
                        stringBuilder.append("\\"); // add escape sequence
                    }
                    // append characters which are not white spaces
                    stringBuilder.append(n);
                }
            });
            return stringBuilder.toString();
        }catch(Exception e) {
        	LOGGER.log(Level.SEVERE, "PS --> Encode value exception for value : "+value, e);
        }
        return value;
    }
}
