package com.adventnet.wms.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Common utility functions used by servers and clients.
 */
public class CommonUtil {

	private static Logger logger = Logger.getLogger(CommonUtil.class.getName());
	/**
	 * Used to add a value into the given comma separated string
	 *
	 * @param str the value to be added
	 * @param delimStr comma separated string
	 * @return comma separated string with the added value
	 */
	public static String addList(final String str, String delimStr) {
		// With an empty list the value is returned as is; with an empty value the list is returned
		// unchanged, without removing duplicates.
		if (isEmpty(delimStr)) {
			return str;
		}

		if (isEmpty(str)) {
			return delimStr;
		}

		// Values are kept as Hashtable keys, so duplicates collapse and the output order is the
		// table's order, not the input order. For example, adding "b" to "a,b" still gives two
		// entries.
		final Hashtable ht = getHash(delimStr);
		ht.put("" + str, "");
		return getString(ht);
	}

	/**
	 * Used to remove a value from the given comma separated string
	 *
	 * @param str the value to be removed
	 * @param delimStr comma separated string
	 * @return comma separated string after removing the given value
	 */
	public static String removeList(final String str, final String delimStr) {
		// A null list stays null. A list that loses its last value becomes "".
		if(delimStr==null)
		{
			return delimStr;
		}
		final Hashtable ht = getHash(delimStr);
		ht.remove("" + str);
		return getString(ht);
	}

	/**
	 * Used to create an enumeration of comma separated string
	 *
	 * @param delimStr comma separated string
	 * @return the enumeration of the given comma separated string
	 */
	public static Enumeration enumerate(final String delimStr) {
		if(delimStr==null)
		{
			// Null input gives null, not an empty enumeration, so callers must check.
			return null;
		}
		return getHash(delimStr).keys();
	}

	/**
	 * Used to get the Hashtable from the given comma separated string
	 *
	 * @param delimStr comma separated string
	 * @return the Hashtable of the given comma separated string
	 */
	public static Hashtable getHash(String delimStr) {
		final Hashtable ht = new Hashtable();
		// No string is no entries, as in getList (the org feeds pass no group ids).
		if (delimStr == null) {
			return ht;
		}
		// StringTokenizer skips empty tokens, so "a,,b" yields two keys. Tokens are not trimmed,
		// so "a" and " a" stay distinct.
		final StringTokenizer st = new StringTokenizer(delimStr, ",");
		while (st.hasMoreTokens()) {
			ht.put("" + st.nextToken(), "");
		}
		return ht;
	}

	/**
	 * Used to create a list from the given comma separated string
	 *
	 * @param lst comma separated string
	 * @return the list of the given comma separated string
	 */
	public static ArrayList<String> getList(final String lst)
	{
		return getList(lst, ",");
	}
	
	/**
	 * Used to create a list from the given separated string
	 *
	 * @param list separated string
	 * @param separator the delimiter characters
	 * @return the list of the given separated string
	 */
	public static ArrayList<String> getList(String list, String separator)
	{
		final ArrayList<String> sList = new ArrayList<String>();
		if(list == null){
			return sList;
		}
		// CR and LF become spaces before splitting, so line breaks inside an entry end up as
		// trimmable whitespace.
		list=list.replace('\r',' ');
		list=list.replace('\n',' ');
		final StringTokenizer st = new StringTokenizer(list,separator);
		while (st.hasMoreTokens()) {
			sList.add(st.nextToken().trim());
		}
		return sList;
	}

	/**
	 * Used to get the comma separated string from the given Hastable
	 *
	 * @param ht Hashtable
	 * @return the comma separated string of the given Hashtable
	 */
	public static String getString(final Hashtable ht) {
		// Entries come out in Hashtable key order, which is not insertion order.
		if(ht.size()==0)
		{
			return "";
		}
		final StringBuffer st = new StringBuffer();
		final Enumeration e = ht.keys();
		if (e.hasMoreElements()) {
			st.append((String) e.nextElement());
		}
		while (e.hasMoreElements()) {
			st.append(",");
			st.append((String) e.nextElement());
		}
		return st.toString();
	}

	/**
	 * Used to get the comma separated string from the given list
	 *
	 * @param list ArrayList
	 * @return the comma separated string of the given list
	 */
	public static String getString(final ArrayList list) {
		if(list.size()==0)
		{
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		final Iterator it = list.iterator();
		if (it.hasNext()) {
			sb.append((String) it.next());
		}
		while (it.hasNext()) {
			sb.append(",");
			sb.append((String) it.next());
		}
		return sb.toString();
	}

	/**
	 * Changes the time from the default time zone according to another time zone
	 *
	 * @param dateLng
	 * @param toTimezone
	 * @return the Date object with date in changed time zone
	 */
	public static Date convertTimeZone(final long dateLng, final String toTimezone) {
		return convertTimeZone(dateLng,null,toTimezone);
	}

	/**
	 * Changes the time according to another time zone
	 *
	 * @param dateLng
	 * @param fromTimezone
	 * @param toTimezone
	 * @return the Date object with date in changed time zone
	 */
	public static Date convertTimeZone(final long dateLng, String fromTimezone, final String toTimezone) {
		// The instant's wall-clock fields in the default zone are read again as a time in
		// fromTimezone. For example, 10:00 read as Asia/Kolkata (+05:30) is 04:30 UTC. An unknown
		// zone ID resolves to GMT. The Date returned shows, in the default zone, that time's wall
		// clock in toTimezone.
		TimeZone toTZObj = null;
		if (toTimezone == null) {
			toTZObj = TimeZone.getDefault();
		} else {
			toTZObj = TimeZone.getTimeZone(toTimezone);
		}
		final Calendar toCal = new GregorianCalendar(toTZObj, Locale.US);
		toCal.setTimeInMillis(getTimeZoneMillis(dateLng, fromTimezone));
		final Calendar cal = Calendar.getInstance(Locale.US);
		cal.set(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DATE), toCal.get(Calendar.HOUR_OF_DAY), toCal.get(Calendar.MINUTE), toCal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, toCal.get(Calendar.MILLISECOND));
		return cal.getTime();
	}
	
	/**
	 * Returns current time in millis
	 */
	public static long getCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns the millis of the given local date and time read in the given time zone
	 */
	public static long getTimeZoneMillis(long dateLng, String timezone)
	{
		// The field reinterpretation that convertTimeZone makes. A null zone means the default zone.
		final Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTimeInMillis(dateLng);
		
		TimeZone fromTZObj = null;
		if (timezone == null)
		{
			fromTZObj = TimeZone.getDefault();
		} else {
			fromTZObj = TimeZone.getTimeZone(timezone);
		}
		
		final Calendar fromCal = new GregorianCalendar(fromTZObj, Locale.US);
		fromCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		fromCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		return fromCal.getTimeInMillis();
	}
	/**
	 * Checking for empty string (null or "")
	 *
	 * @param value
	 * @return true if empty
	 */
	public static boolean isEmpty(final String value)
	{
		// Whitespace-only counts as empty. Null is caught as a NullPointerException and also
		// counts as empty.
		try{
			return value.trim().length() == 0;
		}catch(NullPointerException npe ){
			return true;
		}
	}

	/**
	 * Checking for empty collection (null or no elements)
	 */
	public static boolean isEmpty(final Collection value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * Checking for empty map (null or no entries)
	 */
	public static boolean isEmpty(final Map value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * Used to create a set from the given comma separated string; entries are trimmed and empty
	 * ones dropped.
	 */
	public static HashSet<String> getHashSet(String delimStr)
	{
		return getHashSet(delimStr, ",");
	}

	/**
	 * Used to create a set from the given string separated by any of the delimiter characters.
	 */
	public static HashSet<String> getHashSet(String delimStr, String separator)
	{
		final HashSet<String> set = new HashSet<String>();
		for(Object value : getList(delimStr, separator))
		{
			if(!isEmpty((String) value))
			{
				set.add((String) value);
			}
		}
		return set;
	}

	/**
	 * Puts the value only when it is not null, as Hashtable rejects null values.
	 */
	public static void putIfNotNull(Hashtable<String, String> ht, String key, String value)
	{
		if(value != null)
		{
			ht.put(key, value);
		}
	}

	/**
	 * Readable size of the given number of bytes, e.g. 512 gives "512 B" and 1536 gives "1.5 KB".
	 */
	public static String getMemSize(long bytes)
	{
		if(bytes < 1024)
		{
			return bytes + " B";
		}
		final String[] units = {"KB", "MB", "GB", "TB"};
		double size = bytes;
		int unit = -1;
		while(size >= 1024 && unit < units.length - 1)
		{
			size = size / 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	public static boolean isFileExist(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Drops empty tokens and duplicates. The order of the result is not kept.
	 */
	public static String trim(String delimStr) {
		return getString(getHash(delimStr));
	}
	
	public static String join(String token, ArrayList strarr)
    {
	    StringBuffer sb = new StringBuffer();
	    // The list must hold at least one element, because get(size()-1) throws on an empty list.
	    for(int x=0; x<strarr.size()-1;x++ )
	    {
	    	sb.append(""+strarr.get(x));
	    	sb.append(token);
	    }
	    sb.append(strarr.get(strarr.size()-1));
	    return sb.toString();
    }

	
	public static ArrayList<String> split(String str)
	{
		return split(str,",");
	}
	
	/**
	 * Behaves exactly like getList(list, separator).
	 */
	public static ArrayList<String> split(String list,String separator)
	{
		final ArrayList<String> sList = new ArrayList<String>();
		if(list == null){
			return sList;
		}
		list=list.replace('\r',' ');
		list=list.replace('\n',' ');
		final StringTokenizer st = new StringTokenizer(list,separator);
		while (st.hasMoreTokens()) {
			sList.add(st.nextToken().trim());
		}
		return sList;	
	}
}
