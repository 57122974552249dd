/*
 * Builds one row for a stat key that RecordBuilder has registered. It holds an array with the stat
 * key at index 0 and each value at the position RecordBuilder assigned to that key. Tag and string
 * values are encoded, stripped of spaces and checked against the key's length limit, while
 * non-string values are stored as their decimal text. addData, addDataInstant and
 * updateDataInstantly then pass the array to StatsDB. Constructing it for an unregistered key
 * throws NullPointerException at orderMap.size().
 */
package com.adventnet.wms.servercommon.builder.stats;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsBuilder {

	private static final Logger LOGGER = Logger.getLogger(StatsBuilder.class.getName());

	private final String statkey;
	/**
	 * Backed by a String[]. Positions that no add* call fills stay null.
	 */
	private final Object[] values;
	
	private final HashMap<String, Integer> orderMap;
	private final HashMap<String, Integer> maxLengthMap;
	
	public StatsBuilder(String statkey) {
		this.statkey = statkey;
		this.orderMap = RecordBuilder.getRecordKeyOrder(statkey);
		this.maxLengthMap = RecordBuilder.getMaxLengthMap(statkey);
		this.values = new String[orderMap.size() + 1]; // 0th index is for statKey
		this.values[0] = this.statkey;
	}
	
	public StatsBuilder addTag(String key, String value) throws WMSException {
		addTag(key, value, false);
		return this;
	}

	/**
	 * @param encode => Encode JsonObject/Array Characters
	 */
	public StatsBuilder addTag(String key, String value, boolean encode) throws WMSException {
		value = encodeValue(key, value, true, encode);
		// The length is checked after encoding, so escape backslashes count. With the default
		// limit of 50, "a,b" becomes "a\,b" and counts as 4. The message reports MAX_LENGTH as the
		// allowed maximum and the key's own limit as the current one.
		if (value.length() > maxLengthMap.getOrDefault(key, RecordBuilder.DEFAULT_LENGTH)) {
			throw new WMSException("VALUE_LENGTH_EXCEED --> [statKey : " + statkey + "][key : " + key
					+ "][valueLength : " + value.length() + "][MaxLengthAllowed : "
					+ RecordBuilder.MAX_LENGTH + "][CurrentMaxLength : "
					+ maxLengthMap.getOrDefault(key, RecordBuilder.DEFAULT_LENGTH) + "]");
		}
		addValue(key, value);
		return this;
	}
	
	public StatsBuilder addString(String key, String value) throws WMSException {
		addString(key, value, false);
		return this;
	}

	public StatsBuilder addString(String key, String value, boolean encode) throws WMSException {
		value = encodeValue(key, value, false, encode);
		if (value.length() > maxLengthMap.getOrDefault(key, RecordBuilder.DEFAULT_LENGTH)) {
			throw new WMSException("VALUE_LENGTH_EXCEED --> [statKey : " + statkey + "][key : " + key
					+ "][valueLength : " + value.length() + "][MaxLengthAllowed : "
					+ RecordBuilder.MAX_LENGTH + "][CurrentMaxLength : "
					+ maxLengthMap.getOrDefault(key, RecordBuilder.DEFAULT_LENGTH) + "]");
		}
		addValue(key, value);
		return this;
	}
	
	/**
	 * No encoding or length check applies to numeric values.
	 */
	public StatsBuilder addNonString(String key, long value) {
		addValue(key, String.valueOf(value));
		return this;
	}

	private void addValue(String key, String value) {
		// An unknown key is only logged, and the row keeps its other values. Setting the same key
		// twice overwrites the earlier value.
		if (orderMap.containsKey(key)) {
			values[orderMap.get(key)] = value;
		} else {
			LOGGER.log(Level.SEVERE,
					"STATS_BUILDER_ERROR --> [TAG/FIELD KEY_NOT_DEFINED][statKey : {0}][key : {1}]",
					new String[] { statkey, key });
		}
	}
	
	/**
	 * Without encoding, a tag value that starts with "{" or "[" or contains "," or "=" is
	 * rejected. Values returned through this last line, meaning string values and tags that are
	 * not encoded, have all spaces removed.
	 */
	private String encodeValue(String key, String value, boolean isTag, boolean encodeTag) throws WMSException {
		if (isTag) {
			if (encodeTag) {
				return encodeTag(value);
			}
			else if (value.startsWith("{") || value.startsWith("[") || value.contains(",") || value.contains("=")) {
				throw new WMSException("TAG_ENCODE_NEEDED --> [statKey : " + statkey + "][key : " + key
						+ "][might contains JSONObject/JSONArray/comma/equals]");
			}
		}
		return value.replace(" ", "");
	}
	
	private static String encodeTag(String value) {
		/*-------------Encode JsonObject--------------*/
		if (value.startsWith("{") || value.startsWith("[")) {
			// Values that look like JSON keep their spaces and get only their commas escaped.
			return value.replace(",", "\\,");
		}
		/*-------------Encode String--------------*/
		StringBuilder stringBuilder = new StringBuilder();
		// Other values lose their spaces and get "," and "=" escaped. For example, "a b=c" becomes
		// "ab\=c".
		for (char ch : value.toCharArray())  {
			if (ch == ' ') {
				continue;
			}
			if (ch == ',' || ch == '=') {
				stringBuilder.append("\\");
			}
			stringBuilder.append(ch);
		}
		return stringBuilder.toString();
	}

	public void addData() {
		// The builder's own array is passed, so later add* calls on this builder change that same
		// array.
		StatsDB.addData(values);
	}

	public void addDataInstant(long timestamp) {
		StatsDB.addDataInstant(timestamp, values);
	}

	public void updateDataInstantly(long timestamp) {
		StatsDB.updateDataInstantly(timestamp, values);
	}
}
