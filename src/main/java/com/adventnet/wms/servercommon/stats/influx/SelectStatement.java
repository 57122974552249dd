/*
 * Builds an InfluxDB-style SELECT query string from parts set through chained setters, each
 * returning this. getQuery joins them in a fixed order: SELECT, FROM with an optional quoted
 * retention-policy prefix and the quoted measurement, a time bound, an optional extra condition,
 * GROUP BY, FILL, ORDER BY time DESC and LIMIT. The select clause, the measurement and a time
 * bound must be present, or getQuery returns an empty string. The database and statType are kept
 * only for callers through getters and never enter the query text.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.common.CommonUtil;

public class SelectStatement {

	private final String statType;
	private final String database;
	private String retentionPolicy;
	private final String measurement;
	private String selectClause;
	private String whereClause;
	private String groupByTime;
	private String groupByTag;
	private boolean isOrderByDesc = false;
	/**
	 * -1 means unset; getQuery uses the absolute window only when both sTime and eTime are above
	 * -1, so 0 counts as set.
	 */
	private long sTime = -1;
	private long eTime = -1;
	/**
	 * -1 means no LIMIT; getQuery emits LIMIT only for values above 0.
	 */
	private int limit = -1;
	private String sTimeRange;
	/**
	 * Starts empty so that no FILL clause is emitted unless a setter supplies a value.
	 */
	private String fill = "";
	
	/***
	 * Constructor SelectStatement
	 * @param statType
	 * 	Statetype name where the database is configured
	 * @param database
	 * @param measurement
	 */
	public SelectStatement(String statType, String database, String measurement) {
		this.statType = statType;
		this.database = database;
		this.measurement=measurement;
	}
	
	// Constructor for an measurement query inside a database with custom retention policy
	public SelectStatement(String statType, String database, String retentionPolicy, String measurement){
		this.statType = statType;
		this.database = database;
		this.retentionPolicy = retentionPolicy;
		this.measurement = measurement;
	}
	
	public String getQuery() {
		try {
			StringBuilder builder = new StringBuilder();
			
			builder.append("SELECT ");
			if(CommonUtil.isEmpty(this.selectClause)) {
				throw new Exception("EXP --> Select clause is empty");
			}
			builder.append(this.selectClause);
			
			builder.append(" FROM ");
			
			// The retention policy is optional and is written as a quoted prefix joined by a dot,
			// for example "rp"."cpu".
			if(!CommonUtil.isEmpty(this.retentionPolicy)) {
				builder.append(getDQuote(this.retentionPolicy));
				builder.append('.');
			}
			if(CommonUtil.isEmpty(this.measurement)) {
				throw new Exception("EXP --> Measurement is empty");
			}
			builder.append(getDQuote(this.measurement));
			builder.append(" WHERE ");
			// An absolute window takes precedence over sTimeRange when both are set. For example,
			// start 1000 and end 2000 give time >= 1000 and time < 2000, a half-open range.
			if(this.sTime > -1 && this.eTime > -1) {
				builder.append(" time >= ").append(this.sTime).append(" and time < ").append(this.eTime).append(" ");
			} else if (!CommonUtil.isEmpty(this.sTimeRange)) {
				// The range text is appended as given, so setTimeRange("1h") yields time >=
				// now()-1h.
				builder.append(" time >= now()-").append(this.sTimeRange).append(" ");
			} else {
				throw new Exception("EXP --> No time is empty");
			}
			
			// The extra condition is ANDed after the time bound and inserted verbatim.
			if(!CommonUtil.isEmpty(this.whereClause)) {
				builder.append(" and ").append(this.whereClause).append(" ");
			}
			
			// A single GROUP BY keyword serves both parts. For example, time(1m) and host give
			// GROUP BY time(1m), host, and either part alone gets no comma.
			if(!CommonUtil.isEmpty(this.groupByTime) || !CommonUtil.isEmpty(this.groupByTag)) {
				builder.append(" GROUP BY ");
			}
			
			if(!CommonUtil.isEmpty(this.groupByTime)) {
				builder.append(this.groupByTime);
				if(!CommonUtil.isEmpty(this.groupByTag)) {
					builder.append(", ");
				}
			}
			if(!CommonUtil.isEmpty(this.groupByTag)) {
				builder.append(this.groupByTag);
			}
			
			if(!CommonUtil.isEmpty(this.fill)) {
				builder.append(" FILL(").append(this.fill).append(") ");
			}
			
			if(this.isOrderByDesc) {
				builder.append(" ORDER BY time DESC");
			}
			
			if(limit > 0)
			 {
				builder.append(" LIMIT ").append(limit);
			}
			
			return builder.toString();
		} catch (Exception e) {
			// an incomplete statement yields an empty query
		}
		// Reached when a required part is missing and the exception is caught, so callers receive
		// "" instead of an error.
		return "";
	}
	
	public SelectStatement setSelectClause(String selectClause) {
		this.selectClause = selectClause;
		return this;
	}
	
	public SelectStatement setWhereClause(String whereClause) {
		this.whereClause = whereClause;
		return this;
	}
	
	public SelectStatement setLimit(int limit) {
		this.limit = limit;
		return this;
	}
	
	public SelectStatement setFill(String fill) {
		this.fill = fill;
		return this;
	}
	
	public SelectStatement setFill(int value) {
		// The number is stored as text, so setFill(0) yields FILL(0).
		this.fill = String.valueOf(value);
		return this;
	}
	
	public SelectStatement setTimeRange(String timeRange) {
		this.sTimeRange = timeRange;
		return this;
	}
	
	public SelectStatement setStartTime(long sTime) {
		this.sTime = sTime;
		return this;
	}
	
	public SelectStatement setEndTime(long eTime) {
		this.eTime = eTime;
		return this;
	}
	
	public SelectStatement setGroupByTag(String groupByTag) {
		this.groupByTag = groupByTag;
		return this;
	}
	
	public SelectStatement setGroupByTime(String groupByTime) {
		this.groupByTime = groupByTime;
		return this;
	}
	
	/**
	 * Once set, descending order cannot be switched back off on this instance.
	 */
	public SelectStatement setOrderByDesc() {
		this.isOrderByDesc = true;
		return this;
	}
	
	/*******
	 * Getters
	 */
	public String getDatabase() {
		return this.database;
	}
	
	public String getRetentionPolicy() {
		return this.retentionPolicy;
	}
	
	public String getStatType() {
		return this.statType;
	}
	
	public String getMeasurement() {
		return this.measurement;
	}
	
	public String getSelectClause() {
		return this.selectClause;
	}
	
	public String getWhereClause() {
		return this.whereClause;
	}
	
	public String getGroupByTime() {
		return this.groupByTime;
	}
	
	public String getGroupByTag() {
		return this.groupByTag;
	}
	
	public long getStartTime() {
		return this.sTime;
	}
	
	public long getEndTime() {
		return this.eTime;
	}
	
	public int getLimit() {
		return this.limit;
	}
	
	public String getsTimeRange() {
		return this.sTimeRange;
	}
	
	public String getFill() {
		return this.fill;
	}
	
	/*************
	 * Private Utils
	 */
	private static String getSQuote(String value) {
		return '\'' + value + '\'';
	}
	
	private static String getDQuote(String value) {
		// A value already wrapped in double quotes is returned unchanged, so "cpu" and a plain cpu
		// both end up as "cpu" in the query.
		if(value.startsWith("\"") && value.endsWith("\"")) {
			return value;
		}
		return '"' + value + '"';
	}

}
