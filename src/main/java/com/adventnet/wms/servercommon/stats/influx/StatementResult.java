/*
 * Wraps one statement's entry from a query response, a table holding statement_id and a list of
 * series, and reshapes its rows for callers. The constructor decides once whether the result is
 * grouped by tag: if not, the rows of the first series are kept under the key "default"; if so,
 * each series' rows are kept under its tag value. The accessors for one kind throw when called on
 * the other kind, and they find columns by position in the first series' column list. Several
 * accessors drop cells that print as null or blank.
 */
package com.adventnet.wms.servercommon.stats.influx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class StatementResult {

	private int statementid = -1;
	private List<String> fnames = new ArrayList<>();
	private boolean isgby_by_tagquery = false;
	private ArrayList<Hashtable> series = null;
	/**
	 * Each value is a series' list of row lists, keyed by "default" or by tag value.
	 */
	private final Hashtable<Object, ArrayList> resulttable = new Hashtable<Object, ArrayList>();

	/**
	 * A missing or empty series list leaves no rows and the grouped flag false; only the first
	 * series sets the column names and the grouped flag.
	 */
	public StatementResult(Hashtable result) {
		statementid = (int) result.get("statement_id");
		series = (ArrayList) result.get("series");
		if (series == null || series.isEmpty()) {
			return;
		}
		fnames = (List<String>) series.get(0).get("columns");
		isgby_by_tagquery = series.get(0).containsKey("tags");
		if (!isgby_by_tagquery) {
			Hashtable seriesElement = series.get(0);
			ArrayList value = (ArrayList) seriesElement.get("values");
			if (value != null) {
				resulttable.put("default", value);
			}
		} else {
			for (int i = 0; i < series.size(); i++) {
				Hashtable seriesElement = series.get(i);
				Hashtable<String,String> tags = (Hashtable) seriesElement.get("tags");
				// Each series is keyed by the first value its tags table yields, so two series
				// with the same tag value leave only the later rows.
				String value = tags.values().iterator().next();
				resulttable.put(value, (ArrayList) seriesElement.get("values"));
			}
		}
		
	}

	public ArrayList<Hashtable> getSeries() {
		return series;
	}

	/**
	 * Reads the fname cell of the first row only; a null or blank cell comes back as the Integer
	 * 0.
	 */
	public Object getFieldValue(String fname) throws Exception {
		if (isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		List<Object> values = (List) resulttable.get("default").get(0);
		int findex = fnames.indexOf(fname);
		Object fvalue = values.get(findex);
		if (isNull(fvalue)) {
			return 0;
		}
		return fvalue;
	}

	/**
	 * Builds [time, value] pairs, taking time from column 0 and skipping null-looking cells; any
	 * exception, such as no "default" rows, yields null.
	 */
	public List getFieldSeries(String fname) throws Exception {
		if (isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		try {
			List resultlist = new ArrayList();
			List<List> values = resulttable.get("default");
			int findex = fnames.indexOf(fname);
			for (int i = 0; i < values.size(); i++) {
				List valueList = values.get(i);
				Object fvalue = valueList.get(findex);
				if (!isNull(fvalue)) {
					resultlist.add(Arrays.asList(valueList.get(0), fvalue));
				}

			}

			return resultlist;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Parses each cell's string form and skips null-looking ones, e.g. cells 2, null and 3.5 give
	 * 5.5.
	 */
	public Double getFieldSeriesSum(String fname) throws Exception {
		if (isgby_by_tagquery) {
			throw new Exception("StatsException");
		}

		Double sum = new Double(0);
		List<List> values = resulttable.get("default");
		int findex = fnames.indexOf(fname);
		for (int i = 0; i < values.size(); i++) {
			List valueList = values.get(i);
			Object fvalue = valueList.get(findex);
			if (!isNull(fvalue)) {
				sum += Double.valueOf("" + fvalue);
			}

		}
		return sum;

	}

	/**
	 * Maps each row's key cell to its value as a double, so a repeated key keeps the later row,
	 * then returns [key, value] lists largest value first; e.g. rows (a,1), (b,4), (a,6) give
	 * [[a,6.0],[b,4.0]].
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getFieldsAsKeyValuePair(String fnamekey, String fnamevalue) throws Exception {
		if (isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		List<List> values = resulttable.get("default");
		int fkeyindex = fnames.indexOf(fnamekey);
		int fvalueindex = fnames.indexOf(fnamevalue);
		ArrayList result = new ArrayList();
		HashMap tempmap = new HashMap();
		for (int i = 0; i < values.size(); i++) {
			List valueList = values.get(i);
			Object fkey = valueList.get(fkeyindex);
			Object fvalue = valueList.get(fvalueindex);
			if (!isNull(fvalue)) {
				tempmap.put(fkey, Double.parseDouble("" + fvalue));
			}
		}
		List<Map.Entry<Object, Double>> list = sortMap(tempmap);
		for (int i = 0; i < (list.size()); i++) {
			try {
				Map.Entry entry = list.get(i);
				if (entry != null) {
					ArrayList newlist = new ArrayList();
					newlist.add(entry.getKey());
					newlist.add(entry.getValue());
					result.add(newlist);
				}
			}

			catch (Exception e) {
				return result;
			}
		}

		return result;
	}

	/**
	 * Reads column 1, the first after time; an unknown tag gives a null list and the method
	 * returns null.
	 */
	public List getTagSeries(String tname) throws Exception {
		if (!isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		try {
			List resultlist = new ArrayList();
			List<List> values =  resulttable.get(tname);

			for (int i = 0; i < values.size(); i++) {
				List valueList = values.get(i);
				Object fvalue = valueList.get(1);
				if (!isNull(fvalue)) {
					resultlist.add(Arrays.asList(valueList.get(0), fvalue));
				}

			}
			return resultlist;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Like the one-argument form but reads the named column, and the exception from an unknown tag
	 * propagates.
	 */
	public List getTagSeries(String tname, String fname) throws Exception {
		if (!isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		List<List> values = resulttable.get(tname);
		int findex = fnames.indexOf(fname);
		List resultlist = new ArrayList();
		for (int i = 0; i < values.size(); i++) {
			List valueList = values.get(i);
			Object fvalue = valueList.get(findex);
			if (!isNull(fvalue)) {
				resultlist.add(Arrays.asList(valueList.get(0), fvalue));
			}

		}
		return resultlist;

	}

	public ArrayList getTopTagKeys(String fname) throws Exception {
		return getTopTagKeys(fname,Integer.MAX_VALUE);
	}

	/**
	 * Ranks tags by the fname cell in each tag's first row, largest first, leaving out
	 * null-looking cells; e.g. a=5, b=9, c=null with count 1 gives [b].
	 */
	public ArrayList getTopTagKeys(String fname, int count) throws Exception {
		if (!isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		int findex = fnames.indexOf(fname);
		ArrayList sortedlist = new ArrayList();
		Map<Object, Double> sortedmap = new HashMap<Object, Double>();
		Enumeration<Object> tnames = resulttable.keys();
		while (tnames.hasMoreElements()) {
			Object tname = tnames.nextElement();
			Object objVal = ((List<List>) resulttable.get(tname)).get(0).get(findex);
			if (!isNull(objVal)) {
				Double value = Double.parseDouble("" + objVal);
				sortedmap.put(tname, value);
			}
		}

		List<Map.Entry<Object, Double>> list = sortMap(sortedmap);
		// The loop stops when list.get throws past the end, so a count above the number of tags
		// returns all of them.
		for (int i = 0; i < count; i++) {
			try {
				Map.Entry entry = list.get(i);
				if (entry != null) {
					sortedlist.add(entry.getKey());
				}
			} catch (Exception e) {
				return sortedlist;
			}

		}
		return sortedlist;

	}

	public LinkedHashMap getTopTagKeysWithSize(String fname) throws Exception {
		return getTopTagKeysWithSize(fname,Integer.MAX_VALUE);
	}

	/**
	 * Same ranking as getTopTagKeys, but returns tag to value in a LinkedHashMap whose insertion
	 * order keeps the descending order.
	 */
	public LinkedHashMap getTopTagKeysWithSize(String fname, int count) throws Exception {
		if (!isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		int findex = fnames.indexOf(fname);
		LinkedHashMap sortedmap = new LinkedHashMap<Object, Double>();
		Enumeration<Object> tnames = resulttable.keys();
		while (tnames.hasMoreElements()) {
			Object tname = tnames.nextElement();
			Object objVal = ((List<List>) resulttable.get(tname)).get(0).get(findex);
			if (!isNull(objVal)) {
				Double value = Double.parseDouble("" + objVal);
				sortedmap.put(tname, value);
			}
		}

		List<Map.Entry<Object, Double>> list = sortMap(sortedmap);
		// A fresh map is needed because the first one was filled in Hashtable key order, not value
		// order.
		sortedmap = new LinkedHashMap<Object, Double>();
		for (int i = 0; i < count; i++) {
			try {
				Map.Entry entry = list.get(i);
				if (entry != null) {
					sortedmap.put(entry.getKey(), entry.getValue());
				}
			} catch (Exception e) {
				return sortedmap;
			}

		}
		return sortedmap;

	}

	/**
	 * Sorts the entries by value, largest first; Collections.sort is stable, so equal values keep
	 * the map's iteration order.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList sortMap(final Map<Object, Double> map) {

		ArrayList<Map.Entry<Object, Double>> list = new ArrayList<Map.Entry<Object, Double>>(map.entrySet());
		// Descending order of value
		Collections.sort(list, new Comparator<Map.Entry<Object, Double>>() {
			@Override
			public int compare(Map.Entry<Object, Double> s, Map.Entry<Object, Double> s1) {
				return s1.getValue().compareTo(s.getValue());
			}
		});

		return list;
	}

	/**
	 * Tag values come back in Hashtable key order, which is unspecified.
	 */
	public ArrayList<String> getTagKeys() throws Exception {
		if (!isgby_by_tagquery) {
			throw new Exception("StatsException");
		}
		return new ArrayList(resulttable.keySet());
	}

	/**
	 * Collects the first column of every row of the first series only.
	 */
	public ArrayList<String> getDatabases() {
		ArrayList databases = new ArrayList();
		if (series.get(0).get("values") != null) {
			ArrayList list = (ArrayList) series.get(0).get("values");
			for (int k = 0; k < list.size(); k++) {
				databases.add(((ArrayList)list.get(k)).get(0));
			}
		}
	
		return databases;
	}

	/**
	 * Unlike getDatabases, walks every series and takes the second column of each row.
	 */
	public ArrayList<String> getCQueries() {
		ArrayList cqs = new ArrayList();
		for(int i=0;i<series.size();i++){
			Hashtable databasetable = series.get(i);
			if (databasetable.get("values") != null) {
				ArrayList list = (ArrayList) databasetable.get("values");
				for (int k = 0; k < list.size(); k++) {
					cqs.add(((ArrayList)list.get(k)).get(1));
				}
			}
			
		}
		
		return cqs;
	}	
	
	public int getStatementId(){
		return statementid;
	}
	/**
	 * Tests the string form, so null, the text "null" and whitespace-only values are all treated
	 * alike.
	 */
	private boolean isNull(Object o){
		String s=""+o;
		return s.equals("null") || s.trim().isEmpty();
	}
	public ArrayList getDefaultResultValues(){
		try{
			return resulttable.get("default");
		}
		catch(Exception e){
			return null;
		}
	}
	
	public List<String> getFieldnames(){
		try{
			return fnames;
		}
		catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Returns two parallel lists, times and fname values as doubles; no cell is filtered here, so
	 * a null cell throws on toString.
	 */
	public ArrayList getTimeAndFValueAsList(String fname) throws Exception{
		if(isgby_by_tagquery){
			throw new Exception("StatsException");
		}
		int timeIndex = fnames.indexOf("time");
		int fnameIndex = fnames.indexOf(fname);
		ArrayList result = new ArrayList();
		ArrayList timeValuesList = new ArrayList();
		ArrayList<Double> fieldValuesList = new ArrayList();
		List<List> values = resulttable.get("default");
		for(List list : values){
			timeValuesList.add(list.get(timeIndex));
			fieldValuesList.add(Double.valueOf(list.get(fnameIndex).toString()));
		}
		result.add(timeValuesList);
		result.add(fieldValuesList);
		return result;
	}
	
	/**
	 * Time cells must print as plain integers, because Long.valueOf rejects forms such as 1.5E12.
	 */
	public long[] getTimeValuesAsLongArray() throws Exception{
		if(isgby_by_tagquery){
			throw new Exception("StatsException: This method doesn't support groupy query");
		}
		int timeIndex = fnames.indexOf("time");
		int pos = 0;
		List<List> values = resulttable.get("default");
		long [] longArray = new long[values.size()];
		for(List list : values){
			longArray[pos++] = Long.valueOf(list.get(timeIndex).toString());
		}
		return longArray;
	}
	
	/**
	 * Nothing is skipped here, so a single null or non-numeric cell aborts the whole array.
	 */
	public double[] getFValueAsDoubleArray(String fname) throws Exception{
		if(isgby_by_tagquery){
			throw new Exception("StatsException: This method doesn't support groupy query");
		}
		int fnameIndex = fnames.indexOf(fname);
		int pos = 0;
		List<List> values = resulttable.get("default");
		double [] doubleArray = new double[values.size()];
		for(List list : values){
			doubleArray[pos++] = Double.valueOf(list.get(fnameIndex).toString());
		}
		return doubleArray;
		
	}
}
