/*
 * Declares the schema of one stat key: meta settings such as type, database, retention policy,
 * measurement and range or sampling options, plus three ordered key lists (tags, string fields,
 * non-string fields) with optional per-key length limits. register() must be called after
 * everything is set. It serializes the definition into a nested bracket string, records it in
 * StatsConf and loads it into StatsDB. Only when the load succeeds does it publish the key
 * positions and length limits in static maps. StatsBuilder reads those maps through
 * getRecordKeyOrder and getMaxLengthMap to place and check each record value.
 */
package com.adventnet.wms.servercommon.builder.stats;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class RecordBuilder {
	
	/**
	 * Key names rejected by the addIn* methods, compared in lower case, so "Time" or "SERVERIP"
	 * are rejected too.
	 */
	private static final Set<String> INF_KEYWORDS = new HashSet<>();
	static {
		INF_KEYWORDS.add("time");
		INF_KEYWORDS.add("serverip");
	}
	
	/**
	 * Both maps are keyed by stat key and filled only by a successful register(). Registering the
	 * same key again replaces its entries.
	 */
	private static final HashMap<String, HashMap<String, Integer>> STATS_RECORD_KEY_ORDER = new HashMap<>();
	private static final HashMap<String, HashMap<String, Integer>> STATS_MAX_LENGTH_MAP = new HashMap<>();
	
	/**
	 * Length limits: a requested limit above MAX_LENGTH is stored as MAX_LENGTH, and one from 51
	 * to 100 is stored as given. A limit of 50 or less stores nothing, so StatsBuilder falls back
	 * to DEFAULT_LENGTH. For example, 150 becomes 100, 80 stays 80, and 30 ends up as 50.
	 */
	public static final int MAX_LENGTH = 100;
	public static final int DEFAULT_LENGTH = 50;
	
	private final String statkey;
	
	/*-------------Meta Keys--------------*/
	private String stattype;
	private String database, retentionPolicy, measurement;
	/**
	 * Boxed types so that an unset option stays null; getMetaValue turns an unset optional value
	 * into an empty string.
	 */
	private Boolean instantData, rangeData, excludeServerIP, rangeHighPrecision;
	private Long minRange, maxRange, sampleTimeInMills;
	private Integer rangeDataType;

	/*-------------Record Keys--------------*/
	private final HashMap<String, Integer> maxLengthMap, recordKeyOrder;
	private final List<String> tagKeys, strKeys, nonStrKeys;

	public RecordBuilder(String statkey) {
		this.statkey = statkey;
		this.tagKeys = new ArrayList<>();
		this.strKeys = new ArrayList<>();
		this.nonStrKeys = new ArrayList<>();
		this.maxLengthMap = new HashMap<>();
		this.recordKeyOrder = new HashMap<>();
	}
	
	/*-------------Meta Keys--------------*/
	
	public RecordBuilder stattype(String stattype) {
		this.stattype = stattype;
		return this;
	}
	
	public RecordBuilder database(String database) {
		this.database = database;
		return this;
	}
	
	public RecordBuilder retentionPolicy(String retentionPolicy) {
		this.retentionPolicy = retentionPolicy;
		return this;
	}
	
	public RecordBuilder measurement(String measurement) {
		this.measurement = measurement;
		return this;
	}
	
	public RecordBuilder instantData(boolean instantData) {
		this.instantData = instantData;
		return this;
	}
	
	public RecordBuilder rangeData(boolean rangeData) {
		this.rangeData = rangeData;
		return this;
	}
	
	public RecordBuilder excludeServerIP(boolean excludeServerIP) {
		this.excludeServerIP = excludeServerIP;
		return this;
	}
	
	public RecordBuilder rangeHighPrecision(boolean rangeHighPrecision) {
		this.rangeHighPrecision = rangeHighPrecision;
		return this;
	}
	
	public RecordBuilder minRange(long minRange) {
		this.minRange = minRange;
		return this;
	}
	
	public RecordBuilder maxRange(long maxRange) {
		this.maxRange = maxRange;
		return this;
	}
	
	public RecordBuilder sampleTimeInMills(long sampleTimeInMills) {
		this.sampleTimeInMills = sampleTimeInMills;
		return this;
	}
	
	public RecordBuilder rangeDataType(int rangeDataType) {
		this.rangeDataType = rangeDataType;
		return this;
	}

	/*-------------Record Keys--------------*/

	public RecordBuilder addTagKeys(String tagKeys) throws WMSException {
		// Each name from the split passes the keyword check separately; a rejected name stops the
		// loop, keeping the names added before it.
		for (String tagKey : CommonUtil.split(tagKeys)) {
			addInTagKeysMap(tagKey);
		}
		return this;
	}
	
	public RecordBuilder addTagKey(String tagKey, int maxLength) throws WMSException {
		// A single key is expected here, so a comma after the first character is rejected before
		// anything is added.
		int index = tagKey.indexOf(',');
		if (index > 0) {
			throw new WMSException(
					"MULTI_KEY_ERROR --> [statKey : " + statkey + "][tagKey : " + tagKey + "]");
		}
		addInTagKeysMap(tagKey);
		// Applies the length rules described at MAX_LENGTH. An entry is written only when the
		// requested limit exceeds DEFAULT_LENGTH.
		if (MAX_LENGTH < maxLength) {
			maxLengthMap.put(tagKey, MAX_LENGTH);
		} else if (DEFAULT_LENGTH < maxLength && maxLength <= MAX_LENGTH) {
			maxLengthMap.put(tagKey, maxLength);
		}
		return this;
	}

	/**
	 * Duplicates are not filtered. A key added twice appears twice in the serialized definition,
	 * and in the position map the later position wins.
	 */
	private void addInTagKeysMap(String tagKey) throws WMSException {
		if (INF_KEYWORDS.contains(tagKey.toLowerCase())) {
			throw new WMSException("INFLUX_KEYWORD_ERROR --> [statKey : " + statkey + "][tagKey : "
					+ tagKey + "]");
		}
		tagKeys.add(tagKey);
	}
	
	public RecordBuilder addStrKeys(String strKeys) throws WMSException {
		for (String strKey : CommonUtil.split(strKeys)) {
			addInStrKeysMap(strKey);
		}
		return this;
	}
	
	public RecordBuilder addStrKey(String strKey, int maxLength) throws WMSException {
		int index = strKey.indexOf(',');
		if (index > 0) {
			throw new WMSException(
					"MULTI_KEY_ERROR --> [statKey : " + statkey + "][strKey : " + strKey + "]");
		}
		addInStrKeysMap(strKey);
		if (MAX_LENGTH < maxLength) {
			maxLengthMap.put(strKey, MAX_LENGTH);
		} else if (DEFAULT_LENGTH < maxLength && maxLength <= MAX_LENGTH) {
			maxLengthMap.put(strKey, maxLength);
		}
		return this;
	}

	private void addInStrKeysMap(String strKey) throws WMSException {
		if (INF_KEYWORDS.contains(strKey.toLowerCase())) {
			throw new WMSException("INFLUX_KEYWORD_ERROR --> [statKey : " + statkey + "][strKey : "
					+ strKey + "]");
		}
		strKeys.add(strKey);
	}
	
	public RecordBuilder addNonStrKeys(String nonStrKeys) throws WMSException {
		for (String nonStrKey : CommonUtil.split(nonStrKeys)) {
			addInNonStrKeysMap(nonStrKey);
		}
		return this;
	}
	
	public RecordBuilder addNonStrKey(String nonStrKey) throws WMSException {
		int index = nonStrKey.indexOf(',');
		if (index > 0) {
			throw new WMSException(
					"MULTI_KEY_ERROR --> [statKey : " + statkey + "][nonStrKey : " + nonStrKey + "]");
		}
		addInNonStrKeysMap(nonStrKey);
		return this;
	}

	private void addInNonStrKeysMap(String nonStrKey) throws WMSException {
		if (INF_KEYWORDS.contains(nonStrKey.toLowerCase())) {
			throw new WMSException("INFLUX_KEYWORD_ERROR --> [statKey : " + statkey + "][nonStrKey : "
					+ nonStrKey + "]");
		}
		nonStrKeys.add(nonStrKey);
	}
	
	/**
	 * call "register()" method at last after defining Meta keys & Record Keys
	 */
	public void register() throws WMSException {

		// StatsDB is initialized before the definition is stored or loaded.
		if (!StatsDB.isInitialized()) {
			StatsDB.initialize();
		}

		StringBuilder statValueBuilder = new StringBuilder("[");

		ArrayList<String> metaValueList = new ArrayList<>();
		// lastIndex marks the last non-empty meta value, so empty values at the end are dropped
		// while empty values in the middle stay. For example, values [a, b, "", c, "", ""] give
		// lastIndex 3 and "[a,b,,c]". A missing required value has already thrown inside
		// getMetaValue.
		int lastIndex = 0;
		for (int index = 0; index < StatsConf.META_NAME_LIST.size(); index++) {
			String metaName = StatsConf.META_NAME_LIST.get(index);
			String value = getMetaValue(metaName);
			metaValueList.add(value);
			if (!CommonUtil.isEmpty(value)) {
				lastIndex = index;
			}
		}
		statValueBuilder.append("[").append(metaValueList.get(0));
		for (int j = 1; j <= lastIndex; j++) {
			statValueBuilder.append(",").append(metaValueList.get(j));
		}
		statValueBuilder.append("]");

		// List.toString writes "[k1, k2]", so the result has the shape
		// "[[meta],[tags],[strs],[nonstrs]]". For example, with tag host, string name and no
		// non-string keys, it ends with ",[host],[name],[]]".
		statValueBuilder.append(",").append(tagKeys).append(",").append(strKeys).append(",")
				.append(nonStrKeys).append("]");
		
		// The definition is passed to StatsConf before the load is tried, and this code does not
		// remove it if the load then fails.
		StatsConf.addStatsKeyDef(statkey, statValueBuilder.toString());
		
		// Positions start at 1 because StatsBuilder keeps the stat key at index 0. Tags come
		// first, then strings, then non-strings, matching the serialized order. For example, tags
		// [host], strings [name] and non-strings [count] give host=1, name=2, count=3, and
		// StatsBuilder uses an array of 4.
		int index = 1;
		for (String tagKey : tagKeys) {
			recordKeyOrder.put(tagKey, index++);
		}
		for (String strKey : strKeys) {
			recordKeyOrder.put(strKey, index++);
		}
		for (String nonStrKey : nonStrKeys) {
			recordKeyOrder.put(nonStrKey, index++);
		}

		// If the load fails, the maps get no entry, so getRecordKeyOrder returns null for this key
		// and a StatsBuilder built for it fails in its constructor.
		if (StatsDB.loadInStatsDB(statkey, statValueBuilder.toString(), new Hashtable<>())) {
			STATS_RECORD_KEY_ORDER.put(statkey, recordKeyOrder);
			STATS_MAX_LENGTH_MAP.put(statkey, maxLengthMap);
		} else {
			throw new WMSException("LOAD_IN_STATSDB_ERROR --> [statKey : " + statkey + "][statValue : "
					+ statValueBuilder + "]");
		}
	}

	/**
	 * Maps a meta name to its field. stattype, database and measurement are required and throw
	 * when unset; every other name, including one not listed, yields "" when it has no value. Set
	 * values become their String.valueOf form, such as "true" or "300".
	 */
	private String getMetaValue(String metaName) throws WMSException {
		boolean nullAllowed = true;
		Object value = null;
		switch (metaName) {
			case "stattype":
				value = stattype;
				nullAllowed = false;
				break;
			case "database":
				value = database;
				nullAllowed = false;
				break;
			case "rp":
				value = retentionPolicy;
				nullAllowed = true;
				break;
			case "measurement":
				value = measurement;
				nullAllowed = false;
				break;
			case "is_instant_data":
				value = instantData;
				nullAllowed = true;
				break;
			case "is_range_data":
				value = rangeData;
				nullAllowed = true;
				break;
			case "range_min_data":
				value = minRange;
				nullAllowed = true;
				break;
			case "range_max_data":
				value = maxRange;
				nullAllowed = true;
				break;
			case "sample_time":
				value = sampleTimeInMills;
				nullAllowed = true;
				break;
			case "exclude_serverip":
				value = excludeServerIP;
				nullAllowed = true;
				break;
			case "high_precision_time":
				value = rangeHighPrecision;
				nullAllowed = true;
				break;
			case "range_datatype":
				value = rangeDataType;
				nullAllowed = true;
				break;
		}
		if (value != null) {
			return String.valueOf(value);
		}
		if (!nullAllowed) {
			throw new WMSException("NULL_POINTER_EXCEPTION --> [statKey : " + statkey + "][metaKey : "
					+ metaName + "]");
		}
		return "";
	}

	/**
	 * Returns null for a key that has never been registered successfully.
	 */
	protected static HashMap<String, Integer> getRecordKeyOrder(String statkey) {
		return STATS_RECORD_KEY_ORDER.get(statkey);
	}
	
	protected static HashMap<String, Integer> getMaxLengthMap(String statkey) {
		return STATS_MAX_LENGTH_MAP.get(statkey);
	}
}
