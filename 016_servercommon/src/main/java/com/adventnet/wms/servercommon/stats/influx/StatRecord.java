/*
 * Builds text records of the form measurement,serverip=ip,tag=value field=value,... timestamp
 * (InfluxDB line protocol) from a JSON definition and hands each one to
 * StatsDispatchManager.dispatch with the record's db, rp and type. The constructor precomputes a
 * key prefix for every tag, string field and numeric field, in definition order. Values are either
 * sent at once through dispatchData or dispatchUpdatedData, or accumulated by addData or
 * addRangeData into a nested map keyed by tag and string values, with counters under a "fields"
 * entry. getStatsData swaps that map out, and dispatchDataAccumulated then walks the taken map and
 * emits one line per leaf path.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.counters.RangeCounter;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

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
  private static final Logger STATSLOGGER = Logger.getLogger("statslog");
  private String stattype = null;

  private String db = null;

  private String rp = null;

  private String statkey = null;

  /**
   * Index in tagAndFieldKeyBytes where string fields begin, equal to the tag count; it stays -1
   * until the constructor sets it, and addKeyBytes relies on that so no tag key gets the leading
   * space.
   */
  private int strFieldStartingPos = -1;

  /**
   * Index where numeric fields begin (tags plus string fields); a "null" or empty value before it
   * drops the whole line instead of being zero-filled.
   */
  private int nonStrFieldStartingPos = -1;

  /**
   * Capacity hint for each line's ByteArrayOutputStream: measurement, optional serverip bytes, all
   * key prefixes and a fixed 21, with value lengths added per call.
   */
  private int datalength = 0;

  private int keylength = 0;

  private boolean instantDispatch = false;

  private long sampleTime = -1;
  private boolean rangeData = false;
  /**
   * Bounds passed to each RangeCounter; metadata positions 6 and 7 can override these defaults.
   */
  private long minrange = 1000, maxrange = 120 * 1000;

  private JSONArray nonStrFieldKeys = null;

  /**
   * One map level per tag and string-field value in definition order, ending in a "fields" map
   * from numeric field name to AtomicLong or RangeCounter, e.g.
   * {h1={get={fields={count=AtomicLong}}}}.
   */
  private ConcurrentHashMap<Long, ConcurrentHashMap> statsDataMap = new ConcurrentHashMap<Long, ConcurrentHashMap>();

  private byte[] msr = null;
  /**
   * One prefix per key, ",name=", except " name=" for the first field key, whose space separates
   * the tag set from the field set.
   */
  private byte[][] tagAndFieldKeyBytes = null;
  private static final byte[] SPACE = " ".getBytes();
  private static final byte[] NEWLINE = "\n".getBytes();
  /**
   * Built once when the class loads, so every record carries the server IP known at that time
   * unless excludeServerIP is set.
   */
  private static final byte[] SERVERIP = (",serverip=" + StatsConf.getServerIp()).getBytes();
  private boolean excludeServerIP = false;
  private boolean highPrecisionRange = true;

  /**
   * def must be a JSON array of [metadata, tags, string fields, numeric fields]; metadata
   * positions 0 to 4 are required, while 5 to 10 keep their defaults when null or empty, and a
   * missing required entry throws out of the constructor.
   */
  public StatRecord(String key, String def) throws Exception {
    statkey = key;

    JSONArray jsonDef = new JSONArray(def);
    JSONArray metaData = jsonDef.getJSONArray(0);
    JSONArray tags = jsonDef.getJSONArray(1);
    JSONArray strFields = jsonDef.getJSONArray(2);
    nonStrFieldKeys = jsonDef.getJSONArray(3);
    stattype = metaData.getString(0);
    db = metaData.getString(1);
    rp = metaData.getString(2);
    msr = metaData.getString(3).getBytes();
    instantDispatch = Boolean.parseBoolean(metaData.getString(4));

    if(!metaData.isNull(5) && !CommonUtil.isEmpty(metaData.getString(5)) )
    {
      rangeData = metaData.getBoolean(5);
    }
    if(!metaData.isNull(6) && !CommonUtil.isEmpty(metaData.getString(6)) )
    {
      minrange = metaData.getLong(6);
    }
    if(!metaData.isNull(7) && !CommonUtil.isEmpty(metaData.getString(7)) )
    {
      maxrange = metaData.getLong(7);
    }

    if(!metaData.isNull(8) && !CommonUtil.isEmpty(metaData.getString(8)) )
    {
    sampleTime = metaData.getLong(8);
    }

    if(!metaData.isNull(9) && !CommonUtil.isEmpty(metaData.getString(9)) )
    {
      excludeServerIP = Boolean.parseBoolean(metaData.getString(9));
    }

    if(!metaData.isNull(10) && !CommonUtil.isEmpty(metaData.getString(10)) )
    {
      highPrecisionRange = Boolean.parseBoolean(metaData.getString(10));
    }
    
    if(excludeServerIP) {
      datalength = msr.length + 21;
    }
    else {
      datalength = msr.length  + SERVERIP.length + 21;
    }
    keylength = tags.length() + strFields.length() + nonStrFieldKeys.length();
    tagAndFieldKeyBytes = new byte[keylength][];
    // Order matters: strFieldStartingPos is still -1 during the tag call, so no tag gets the
    // space; with no string fields the numeric start equals the string start and the first numeric
    // key gets it instead.
    addKeyBytes(0, tags);
    strFieldStartingPos = tags.length();
    addKeyBytes(strFieldStartingPos, strFields);
    nonStrFieldStartingPos = tags.length() + strFields.length();
    addKeyBytes(nonStrFieldStartingPos, nonStrFieldKeys);
  }

  /**
   * Fills slots from frompostion onward and adds each prefix length to datalength; only the slot
   * exactly at strFieldStartingPos gets a leading space. A key that is not a String fails the
   * cast, is logged, and leaves the rest of that group null.
   */
  private void addKeyBytes(int frompostion, JSONArray keys)
  {
    try {
      for (int i = 0; i < keys.length(); i++) {
        byte[] keybyte = null;
        if (strFieldStartingPos == frompostion) {
          keybyte = (" " + (String) keys.get(i) + "=").getBytes();
        } else {
          keybyte = ("," + (String) keys.get(i) + "=").getBytes();
        }
        tagAndFieldKeyBytes[frompostion++] = keybyte;
        datalength += keybyte.length;
      }
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE ADD KEY BYTES STAT"+statkey, e);
    }
  }

  /**
   * values[0] is skipped; the rest are tag and string values, then one numeric value per numeric
   * field key. Each tag or string value descends one map level, creating it if missing, and each
   * numeric value is added to its field's AtomicLong, e.g. with two numeric fields (k, "h1",
   * "get", 3, 5) adds 3 and 5 under h1, get, fields.
   */
  protected void addData(Object... values)
  {
    try {
      int nonStrFieldPos = 0;
      ConcurrentHashMap tempStatsMap = statsDataMap;
      for (int i = 1; i < values.length; i++) {
        String value = "" + values[i];
        // Spaces are stripped so map keys match what is later written into the line, where a bare
        // space would split it.
        value = value.replace(" ", "");
        if (i <= values.length - nonStrFieldKeys.length() && tempStatsMap.containsKey(value)) {
          tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
        } else {
          if (i >= values.length - nonStrFieldKeys.length()) {
            ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap());
            Object notStrFieldKey = nonStrFieldKeys.get(nonStrFieldPos);
            AtomicLong al = (AtomicLong) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new AtomicLong(0));
            nonStrFieldPos++;
            // A "null" or empty value still creates the counter at 0, so the field appears in the
            // next accumulated line; a non-numeric value throws, is logged, and leaves any levels
            // already created.
            if(!value.equals("null") && !value.isEmpty() )
            {
            
            al.addAndGet(Long.parseLong(value));
            }
          } else {
            tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
          }
        }
      }
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE ADD DATA STAT"+statkey, e);
    }
  }


  /**
   * Same path walk as addData, but each numeric field holds a RangeCounter built from minrange,
   * maxrange and highPrecisionRange. The method returns after the first non-empty numeric value is
   * added, so later values in the same call are not recorded.
   */
  protected void addRangeData(Object... values) {
    try {
      int nonStrFieldPos = 0;
      ConcurrentHashMap tempStatsMap = statsDataMap;
      for (int i = 1; i < values.length; i++) {
        String value = "" + values[i];
        value = value.replace(" ", "");
        if (i <= values.length - nonStrFieldKeys.length() && tempStatsMap.containsKey(value)) {
          tempStatsMap = (ConcurrentHashMap) tempStatsMap.get(value);
        } else {
          if (i >= values.length - nonStrFieldKeys.length()) {
            ConcurrentHashMap nonStrFieldsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent("fields", k -> new ConcurrentHashMap());
            Object notStrFieldKey = nonStrFieldKeys.get(nonStrFieldPos);
            RangeCounter rangeCounter = (RangeCounter) nonStrFieldsMap.computeIfAbsent(notStrFieldKey, k -> new RangeCounter(minrange, maxrange, highPrecisionRange));
            nonStrFieldPos++;
            if(!value.equals("null") && !value.isEmpty() ) {
              rangeCounter.add(Long.parseLong(value));
              return;
            }
          } else {
            tempStatsMap = (ConcurrentHashMap) tempStatsMap.computeIfAbsent(value, k -> new ConcurrentHashMap());
          }
        }
      }
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE ADD DATA STAT"+statkey, e);
    }
  }

  /**
   * Sends one line at once, leaving out any key whose Java value is null; the string "null" or an
   * empty value drops the line for a tag or string field and becomes 0 for a numeric field.
   * values.length - 1 must equal the key count, or the index error is logged and nothing is sent.
   */
  protected void dispatchUpdatedData(long timeMillis, Object... values) {
    ArrayList<Integer> nullValuesPos = new ArrayList<>();
    int length = datalength;
    byte[][] tempValBuf = new byte[values.length - 1][];
    try {
      for (int i = 1; i < values.length; i++) {
        if(values[i] == null) {
          tempValBuf[i-1] = "".getBytes();
          nullValuesPos.add(i-1);
        }
        else {
          String value = "" + values[i];
          value = value.replace(" ", "");
          if(value.equals("null") || value.isEmpty() ) {
            // i is one past the key index, so i <= nonStrFieldStartingPos covers every tag and
            // string field.
            if (i<=nonStrFieldStartingPos){
              STATSLOGGER.info("RK-> DATA DISCARDED DUE TO NULL VALUES IN STATKEY "+ statkey + " tag|fieldkey " + new String(tagAndFieldKeyBytes[i - 1]));
              return;
            }
            value = "0";
          }
          tempValBuf[i - 1] = value.getBytes();
          length += tempValBuf[i - 1].length;
        }
      }
      // Milliseconds are scaled to nanoseconds, e.g. 1700 becomes 1700000000.
      byte[] timeNanos = ("" + timeMillis * 1000000).getBytes();
      sendUpdatedDataToDispatcher(new ByteArrayOutputStream(length), tempValBuf, timeNanos, nullValuesPos);
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE GETBYTES STAT "+statkey + "\n", e);
    }
  }

  public ConcurrentHashMap getStats()
  {
    return statsDataMap;
  }

  /**
   * Swaps in an empty map and returns the old one, so the caller walks a snapshot while new adds
   * fill the fresh map.
   */
  protected synchronized ConcurrentHashMap getStatsData() {
    ConcurrentHashMap stats = statsDataMap;
    statsDataMap = new ConcurrentHashMap();
    return stats;
  }

  /**
   * Starts the walk at level 0 with a fresh key buffer whatever hlevel is passed; the
   * high-precision buffer is created inside when needed.
   */
  protected void dispatchDataAccumulated(int hlevel, ConcurrentHashMap stats, byte[] timens) {
    dispatchDataAccumulated(0, new byte[keylength][], (byte[][])null, stats, timens);
  }

  /**
   * Depth-first walk: each key other than "fields" writes its value into temp at index hlevel and
   * recurses one level deeper, so temp holds the current path and deeper writes overwrite earlier
   * siblings. A "fields" map, or an empty leaf when there are no numeric fields, fills the
   * remaining slots and sends the line. Each level has its own catch, so a failing subtree is
   * logged and its parent goes on with the next key.
   */
  private void dispatchDataAccumulated(int hlevel, byte[][] temp, byte[][] hptemp, ConcurrentHashMap stats, byte[] timens)
  {
    int length = datalength;
    // For high-precision range data a second buffer holds the same path with percentage-range
    // values, sent as a separate measurement with an _hp suffix.
    if(rangeData && highPrecisionRange && hptemp==null) {
      hptemp = new byte[keylength][];
    }
    try
    {
      for (Enumeration enu = stats.keys(); enu.hasMoreElements(); ) {
        Object key = enu.nextElement();
        ConcurrentHashMap keymap = (ConcurrentHashMap) stats.get(key);
        if (!key.equals("fields")) {
          byte[] keyBytes = ("" + key).getBytes();
          if (rangeData && highPrecisionRange) {
            hptemp[hlevel] = keyBytes;
          }
          temp[hlevel] = keyBytes;
          length += keyBytes.length;
        }
        // With no numeric fields, an empty child map marks the end of a tag path, so the path
        // itself is sent.
        if (key.equals("fields") || (nonStrFieldKeys.length() == 0 && keymap.isEmpty())) {
          // Only the first numeric field is read; its spread becomes one ready-made field set such
          // as " 1000=4,2000=1 " in the last slot, whose key prefix is skipped when the line is
          // written.
          if(rangeData) {
            String fieldname = nonStrFieldKeys.getString(0);
            RangeCounter rangecounter = (RangeCounter) keymap.get(fieldname);
            temp[hlevel] = getRangeStat(rangecounter.getSpread()).getBytes();
            if (highPrecisionRange) {
              hptemp[hlevel] = getRangeStat(rangecounter.getPercentageRange()).getBytes();
            }
          }
          else
          {
            for (int i = 0; i < nonStrFieldKeys.length(); i++) {
              String fieldname = nonStrFieldKeys.getString(i);
              AtomicLong adder = (AtomicLong) keymap.get(fieldname);
              // Sums are written as doubles, e.g. 5 becomes "5.0".
              byte[] fieldBytes = ("" + adder.doubleValue()).getBytes();
              if (rangeData && highPrecisionRange) {
                hptemp[hlevel] = fieldBytes;
              }
              temp[hlevel++] = fieldBytes;
              length += fieldBytes.length;
            }
          }
          sendDataToDispatcher(new ByteArrayOutputStream(length), temp, timens);
          if (hptemp != null) {
            sendDataToDispatcher(new ByteArrayOutputStream(length), hptemp, timens, true);
          }
          // A "fields" entry ends its map level, so remaining keys there are skipped; empty leaves
          // in the no-field case let the loop continue to their siblings.
          if (key.equals("fields")) {
            return;
          }
        } else {
          dispatchDataAccumulated(hlevel + 1, temp, hptemp, keymap, timens);
        }
      }
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE GETBYTES STAT"+statkey, e);
    }
  }

  /**
   * Sends one line straight from the arguments: values[0] is skipped and the rest must follow key
   * order and count. A Java null becomes "null" by concatenation, so a missing tag or string value
   * drops the line and a missing numeric value is sent as 0.
   */
  protected void dispatchData(long timems, Object ... values)
  {
    int length = datalength;
    byte[][] tempValBuf = new byte[values.length-1][];
    try {
      String value;
      for(int i=1;i<values.length;i++) {
        value =""+ values[i];
        value= value.replace(" ", "");
        if(value.equals("null") || value.isEmpty() ){
          if (i<=nonStrFieldStartingPos){
            STATSLOGGER.info("RK-> DATA DISCARDED DUE TO NULL VALUES IN KEYS"+ statkey+" key "+new String(tagAndFieldKeyBytes[i - 1]) );
            return;
          }
          value = "0";
        }
        tempValBuf[i-1] = value.getBytes();
        length += tempValBuf[i-1].length;
      }
      byte[] timens = ("" + timems*1000000).getBytes();
      sendDataToDispatcher(new ByteArrayOutputStream(length), tempValBuf, timens);
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "RK-> ERROR WHILE GETBYTES STAT"+statkey, e);
    }
  }

  /**
   * Writes the measurement, optional serverip tag, each key prefix with its value (quoted at
   * string-field positions), then a space, the nanosecond timestamp and a newline. For range data
   * the last prefix is left out because the range string carries its own names and leading space.
   * The stream is closed whether or not dispatch fails, and failures are only logged.
   */
  private void sendDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timens, boolean highPrecision) {
    String measurement = new String(msr);
    try {
      if(highPrecision) {
        measurement += "_hp";
      }
      bos.write(measurement.getBytes());

      if(!excludeServerIP) {
        bos.write(SERVERIP);
      }
      for (int k = 0; k < tagAndFieldKeyBytes.length; k++) {
        if (!rangeData || k != tagAndFieldKeyBytes.length - 1) {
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
        StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray());
      } catch (Exception e) {
        STATSLOGGER.log(Level.INFO, "Unable to send Data To Dispatcher", e);
      } finally {
        try {
          bos.close();
        } catch (IOException e1) {
        }
      }
    } catch (Exception e) {
      STATSLOGGER.log(Level.INFO, "Unable to send Data To Dispatcher", e);
    }
  }

  private void sendDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timens)
  {
    sendDataToDispatcher(bos, values, timens, false);
  }

  /**
   * Like sendDataToDispatcher, but skips both key and value at each null position and never adds
   * the _hp suffix. If the first string field is null, the prefix carrying the separating space is
   * lost, so the next written key has its commas turned into a space, e.g. tag host, string fields
   * name and mode, null name gives msr,host=h1 mode="m",count=5 ts.
   */
  private void sendUpdatedDataToDispatcher(ByteArrayOutputStream bos, byte[][] values, byte[] timeNanos, ArrayList<Integer> nullValuesPos) {
    int spaceAddedAt = -1;
    boolean isSpaceNeeded = false;
    if(nullValuesPos.contains(strFieldStartingPos)) {
      isSpaceNeeded = true;
      spaceAddedAt = strFieldStartingPos+1;
    }
    try {
      bos.write(msr);
      if(!excludeServerIP) {
        bos.write(SERVERIP);
      }
      for (int k = 0; k < tagAndFieldKeyBytes.length; k++) {

        // spaceAddedAt moves past each run of nulls so the space lands on the first key actually
        // written.
        if(nullValuesPos.contains(k)) {
          if(isSpaceNeeded && k == spaceAddedAt)
          {
            spaceAddedAt++;
          }
          continue;
        }

        if (!rangeData || k != tagAndFieldKeyBytes.length - 1) {
          if(isSpaceNeeded && k == spaceAddedAt) {
            String fieldName = new String(tagAndFieldKeyBytes[k]);
            fieldName = fieldName.replace(","," ");
            bos.write(fieldName.getBytes());
            isSpaceNeeded = false;
            spaceAddedAt = -1;
          }
          else {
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

      bos.write(SPACE);
        bos.write(timeNanos);
        bos.write(NEWLINE);

        try {
          StatsDispatchManager.dispatch(db, rp, stattype, bos.toByteArray());
        } catch (Exception e) {
          STATSLOGGER.log(Level.INFO, "Error while sending updatedData To Dispatcher \n", e);
        } finally {
          try {
            bos.close();
          } catch (IOException e1) {
          }
        }
      } catch (Exception e) {
        STATSLOGGER.log(Level.INFO, "Error inside sendUpdatedDataToDispatcher \n", e);
      }
    }

  protected boolean isInstantDispatch(){
    return instantDispatch;
  }

  protected boolean isRangeData(){
    return rangeData;
  }

  protected boolean isSampleTimeAvailable()
  {
    // sampleTime keeps -1 unless metadata position 8 is set.
    return (sampleTime!=-1);
  }

  protected long getSampleTime()
  {
    return sampleTime;
  }

  /**
   * Each element must be a Hashtable with "re" and "count" entries, e.g.
   * [{re=1000,count=4},{re=2000,count=1}] gives " 1000=4,2000=1 "; an empty list gives " ".
   */
  private static String getRangeStat(ArrayList spreads)
  {
    StringBuilder sb = new StringBuilder(" ");
    for(int i=0;i<spreads.size();i++) {
      Hashtable<String,Integer> ht = (Hashtable<String,Integer>)spreads.get(i);
      sb.append(ht.get("re"));
      sb.append("=");
      sb.append(ht.get("count"));
      if(i==spreads.size()-1) {
        sb.append(" ");
      }
      else {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  //for HighPrecisionRange
  private static String getRangeStat(LinkedHashMap<Double, Long> spreads)
  {
    // Entries follow the map's insertion order, e.g. {50.0=3, 90.0=7} gives " 50.0=3,90.0=7 "; for
    // an empty map deleteCharAt removes the leading space, so the result is still " ".
    StringBuilder sb = new StringBuilder(" ");

    Set<Double> keySet = spreads.keySet();
    for(Double key : keySet) {
      sb.append(key).append("=").append(spreads.get(key)).append(",");
    }
    sb.deleteCharAt(sb.length()-1); //Remove the last comma
    sb.append(" ");
    return sb.toString();
  }
}
