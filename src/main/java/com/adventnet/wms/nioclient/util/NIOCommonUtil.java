/*
 * Static helpers shared by the client: comma-delimited list handling, time-zone wall-clock
 * conversion, size and count formatting, HTML and string escaping, channel closing, thread-count
 * limits and network usage statistics. addList, removeList, enumerate and trim go through getHash,
 * which stores items as Hashtable keys, so results drop duplicates and follow Hashtable iteration
 * order, not input order. localhost is resolved once in the static initializer and then used by
 * addMIReadStats. registeredPortList and isServerCommonWmsTpeStatsEnabled are process-wide state
 * that limit port registration to once per port and stop a server-common TPE stats handler being
 * replaced by another kind.
 */
package com.adventnet.wms.nioclient.util;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.zoho.instrument.ZohoWmsStatsAdapter;
import com.zoho.wms.servercommon.components.executor.AbsTPEStatHandler;
import com.zoho.wms.servercommon.components.executor.TpeServerCommonStatsHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.MIIOAnalytics;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NIOCommonUtil
{
	private static final Logger logger = Logger.getLogger(NIOCommonUtil.class.getName());
	private static ArrayList<Integer> registeredPortList = new ArrayList<Integer>();
	private static InetAddress localhost = null;
	static{
		init();
	}
	/**
	 * Falls back to resolving the name "localhost" if the host lookup fails; if that fails too,
	 * localhost stays null.
	 */
	private static void init(){
		try{
			localhost =  java.net.InetAddress.getLocalHost();
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception while getting localHost",ex);
			try{
				localhost = InetAddress.getByName("localhost");
			}catch(UnknownHostException ute){
			}
		} 
	}
	/**
	 * str is the item and delimStr the existing list; addList("b", "a,b") still holds two items
	 * because b is already a key.
	 */
	public static String addList(String str, String delimStr){
		if(isEmpty(delimStr)){
			return str;
		}else if(isEmpty(str)){
			return delimStr;
		}else{
			Hashtable ht = getHash(delimStr);
			ht.put(""+str, "");
			return getString(ht);
		}

	}

	/**
	 * This method removes the text.
	 *
	 */
	public static String removeList(final String str, final String delimStr){
		// Here str is the list and delimStr the item removed; an item that is absent leaves the
		// list unchanged apart from its order.
		if (str == null)
		{
			return str;
		} else{
			Hashtable ht = getHash(str);
			ht.remove(""+delimStr);
			return getString(ht);
		}
	}
	/**
	 * This method enumerates the elements on the delimStr.
	 *
	 */
	public static Enumeration enumerate(String delimStr)
	{
		if (delimStr == null)
		{
			return null;
		} else{   
			return getHash(delimStr).keys(); 
		}
	}	

	/**
	 * This method gets Hashtable for the specified String.
	 *
	 */
	public static Hashtable getHash(final String delimStr){
		if(delimStr == null){
			return null;
		}
		else{
			// StringTokenizer skips empty tokens but does not trim, so "a,,b" gives two keys and "
			// a" differs from "a".
			Hashtable ht = new Hashtable();
			StringTokenizer st = new StringTokenizer(delimStr, ",");
			while(st.hasMoreTokens()){
				ht.put(""+st.nextToken(), "");
			}
			return ht;
		}
	}

	/**
	 * This method converts the string to list.
	 *
	 */
	public static ArrayList getList(String list){
		return getList(list, ",");
	}

	/**
	 * This method converts the string to list.
	 *
	 */
	public static ArrayList getList(String list, String separator){
		final ArrayList sList = new ArrayList();
		if(list == null){
			return sList;
		}
		// Line breaks become spaces so a multi-line value splits like a single line; tokens are
		// then trimmed, so "a,\n ,b" yields "a", "" and "b".
		list = list.replace('\r', ' ');
		list = list.replace('\n', ' ');
		StringTokenizer st = new StringTokenizer(list, separator);
		while(st.hasMoreTokens()){ 
			sList.add(st.nextToken().trim()); 
		}
		return sList;
	}

	public static String getString(final Hashtable ht){
		if(ht.size() == 0){
			return "";
		}        
		StringBuffer st = new StringBuffer();
		final Enumeration e = ht.keys();
		if(e.hasMoreElements()){
			st.append((String)e.nextElement());
		}
		while(e.hasMoreElements()){
			st.append(","); st.append((String)e.nextElement());
		}
		return st.toString();
	}

	public static String getString(final HashMap hm){
		if(hm.size() == 0){
			return "";
		}        
		StringBuffer st = new StringBuffer();
		// The inner while loop uses up the iterator on the first pass, so the for loop body runs
		// only once and joins every key with commas.
		for(Iterator it=hm.keySet().iterator(); it.hasNext(); ){
			if(it.hasNext()){
				st.append((String)it.next());
			}
			while(it.hasNext()){
				st.append(","); st.append((String)it.next());
			}
		}
		return st.toString();
	}

	public static String getString(final ArrayList list){
		if(list == null || list.size()==0){
			return "";
		}        
		StringBuffer sb = new StringBuffer();
		Iterator it = list.iterator();
		if(it.hasNext()){
			sb.append(""+it.next());
		}
		while(it.hasNext()){
			sb.append(","); sb.append(""+it.next());
		}
		return sb.toString();
	}

	public static String getString(final Set set){
		if(set.size() == 0){
			return "";
		}        
		StringBuffer sb = new StringBuffer();
		Iterator it = set.iterator();
		if(it.hasNext()){
			sb.append(""+it.next());
		}
		while(it.hasNext()){
			sb.append(","); sb.append(""+it.next());
		}
		return sb.toString();
	}

	/**
	 * This method converts the given time to the given time zone.
	 *
	 */
	public static Date convertTimeZone(long dateLng,String toTimezone){
		return convertTimeZone(dateLng, null,toTimezone);
	}

	/**
	 * The wall-clock fields of dateLng in the default zone are reread as wall-clock time in
	 * fromTimezone. With a UTC default, 10:00 read as GMT+05:30 gives 04:30 UTC. Unknown zone IDs
	 * fall back to GMT. The Date returned shows, in the default zone, that time's wall clock in
	 * toTimezone.
	 */
	public static Date convertTimeZone(long dateLng, String fromTimezone, String toTimezone){
		TimeZone toTZObj = null;
		if(toTimezone == null){
			toTZObj = TimeZone.getDefault();
		}else{
			toTZObj = TimeZone.getTimeZone(toTimezone);
		}
		Calendar toCal = new GregorianCalendar(toTZObj, Locale.getDefault());
		toCal.setTimeInMillis(getTimeZoneMillis(dateLng, fromTimezone));
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Copies toCal's wall-clock fields into a calendar in the default zone, so the returned
		// Date prints that wall-clock time locally.
		cal.set(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DATE), toCal.get(Calendar.HOUR_OF_DAY), toCal.get(Calendar.MINUTE), toCal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, toCal.get(Calendar.MILLISECOND));
		return cal.getTime();
	}

	/**
	 * This method gets the current time in milliseconds.
	 *
	 */
	public static long getCurrentTimeMillis(){
		return System.currentTimeMillis();
	}

	/**
	 * This method converts millisecond with timezone.
	 *
	 */
	public static long getTimeZoneMillis(long dateLng, String timezone){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(dateLng);
		TimeZone fromTZObj = null;
		if(timezone == null){
			fromTZObj = TimeZone.getDefault();
		}else{
			fromTZObj = TimeZone.getTimeZone(timezone);
		}
		Calendar fromCal = new GregorianCalendar(fromTZObj, Locale.getDefault());
		// The fields read in the default zone are set again in the given zone; with a null zone
		// both zones match and dateLng comes back unchanged.
		fromCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		fromCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		return fromCal.getTimeInMillis();
	}

	/**
	 * This method checks whether string is empty or not.
	 *
	 */
	public static boolean isEmpty(final String value){
		if(value == null){
			return true;
		}
		try{
			// A string of only whitespace counts as empty.
			return value.trim().length() == 0;
		}
		catch(NullPointerException npe){
			return true;
		}
	}

	/**
	 * This method removes duplicate and empty entries from the delimited string.
	 *
	 */
	public static String trim(final String delimStr){
		// Parsing into Hashtable keys and joining again drops duplicate entries; for example,
		// "a,a,,b" becomes a two-item list.
		return getString(getHash(delimStr));
	}

	/**
	 * This method joins the list elements with the token.
	 *
	 */
	public static String join(final String token,ArrayList strarr)
	{
		StringBuffer sb=new StringBuffer();
		if(strarr.isEmpty())
		{
			return sb.toString();
		}
		else
		{
			// The token goes after every element but the last; join("-", [a, b, c]) gives "a-b-c".
			for(int x=0;x<strarr.size()-1;x++)
			{
				sb.append(""+strarr.get(x));
				sb.append(token);
			}
			sb.append(strarr.get(strarr.size()-1));
		}
		return sb.toString(); 
	}

	public static ArrayList split(String list){
		return split(list, ",");
	}

	public static ArrayList split(String list, String separator){
		final ArrayList sList = new ArrayList();
		if(list == null){
			return sList;
		}
		list = list.replace('\r', ' ');
		list = list.replace('\n', ' ');
		StringTokenizer st = new StringTokenizer(list, separator);
		while(st.hasMoreTokens()){
			sList.add(st.nextToken().trim());
		}
		return sList;
	}
	/**
	 * This method gets the memory size.
	 *
	 */
	public static String getMemSize(long sizeInBytes){
		String size = null;
		if(sizeInBytes > 1099511627776L){
			// Multiplying by 100 before the integer division keeps two decimals, truncated: 1536
			// bytes gives 153600 / 1024 = 150, then 1.5 KB. The comparisons are strict, so exactly
			// 1024 bytes stays "1024 Bytes".
			size = (float)((sizeInBytes * 100)/1099511627776L)/100 + " TB";
		}
		else if(sizeInBytes > 1073741824L){
			size = (float)((sizeInBytes * 100)/1073741824)/100 + " GB";
		}
		else if(sizeInBytes > 1048576){
			size = (float)((sizeInBytes * 100)/1048576)/100 + " MB";
		}
		else if(sizeInBytes > 1024){
			size = (float)((sizeInBytes * 100)/1024)/100 + " KB";
		}
		else{
			size = sizeInBytes + " Bytes";
		}
		return size;
	}

	/**
	 * This method finds the file exist or not.
	 *
	 */
	public static boolean isFileExist(String path){
		try{
			return new File(path).isFile();
		}
		catch(Exception e){
			return false;
		}
	}

	/**
	 * Null or blank input is returned unchanged. Because '&' is escaped, existing entities are
	 * escaped again, so "&lt;" becomes "&amp;lt;".
	 */
	public static String escapeHTML(String msg) {
		if(msg == null || msg.trim().equals("")){
			return msg;
		}
		StringBuilder html = new StringBuilder(msg.length() + 50);
		for(char c : msg.toCharArray()){
			switch (c) {
			case '<': html.append("&lt;");break;
			case '>': html.append("&gt;");break;
			case '&': html.append("&amp;");break;
			case '"': html.append("&quot;");break;
			case '\'': html.append("&#39;");break;
			default: html.append(c);
			}
		}
		return html.toString();
	}

	public static String escape(String str) {
		StringBuffer result = new StringBuffer();
		StringCharacterIterator iterator = new StringCharacterIterator(str);
		char character =  iterator.current();
		while (character != CharacterIterator.DONE ){
			// Backslash-escapes line breaks, backslashes and both quote marks, so it's becomes
			// it\'s.
			if (character == '\n')
				result.append("\\n");
			else if (character == '\r')
				result .append("\\r");
			else if (character == '\\')
				result.append("\\\\");
			else if (character == '\"')
				result.append("\\\"");
			else if (character == '\'')
				result.append("\\\'");
			else
				result.append(character);
			character = iterator.next();
		}
		return result.toString();
	}

	public static void stringBufferReplaceAll(StringBuffer builder,String from,String to){
		int index = builder.indexOf(from);
		while (index != -1){
			builder.replace(index, index + from.length(), to);
			// Moving past the inserted text keeps it from being matched again; replacing "a" with
			// "aa" in "aaa" gives "aaaaaa".
			index += to.length();
			index = builder.indexOf(from, index);
		}
	}

	public static void safeClose(SelectionKey key)
	{
		if( key == null ) {
			return;
		}
		// Each step has its own try, so a failed cast or cancel does not stop the later steps; a
		// null channel just skips the close.
		SocketChannel sc = null;
		try{
			sc = (SocketChannel) key.channel();
		}catch(Exception ex){
			logger.log(Level.FINE, "EXCEPTION IN SOCKET CHANNEL TYPECAST ", ex);
		}
		try{
			key.cancel();
		}catch(Exception ex){
			logger.log(Level.FINE, "EXCEPTION IN KEY CANCEL ", ex);
		}

		try {
			if(sc != null && sc.isOpen()){
				sc.close();  
			}
		} catch(Exception ex) { 
			logger.log(Level.FINE, "EXCEPTION IN SOCKET CHANNEL CLOSE ", ex);
		}
	}

	/**
	 * Returns the larger of the two counts, so a pool's maximum is never below its minimum.
	 */
	public static int getMaxCount( int min, int max )
	{
		if( min >= max )
		{
			return min;
		}
		return max;
	}

	public static int getMaxThreadCreationLimit( int maxThreadCreationLimit, int maxThreadCount )
	{
		// A zero or negative limit falls back to the thread count.
		if( maxThreadCreationLimit <= 0 )
		{
			return maxThreadCount;
		}
		return maxThreadCreationLimit;
	}

	/**
	 * Uses the same truncated two-decimal scheme with powers of 1000: 1500 gives 150000 / 1000 =
	 * 150, then 1.5 K.
	 */
	public static String getCountSize(long count){
		String size = null;
		if(count > 1000000000){
			size = (float)((count * 100)/1000000000)/100 + " B";
		}
		else if(count > 1000000){
			size = (float)((count * 100)/1000000)/100 + " M";
		}
		else if(count > 1000){
			size = (float)((count * 100)/1000)/100 + " K";
		}
		else{
			size = ""+count;
		}
		return size;
	}

	public static void addMIReadStats(int bytesRead,int port)
	{
		try
		{
			if(NioConfManager.isMIStatsEnabled())
			{
				// Negative counts are recorded as zero; the address is always the localhost
				// resolved at class load.
				MIIOAnalytics.addRX(localhost,Math.max(bytesRead,0),port);
			}
		}catch(Exception ex){
			logger.log(Level.FINE,"EXCEPTION IN ADDING MI READ STATS :: address:"+localhost.toString()+", bytesRead:"+bytesRead+", port:"+port,ex);
		}
	}

	public static void addMIWriteStats(InetAddress address,int bytesWritten,int port)
	{
		try
		{
			if(NioConfManager.isMIStatsEnabled())
			{
				MIIOAnalytics.addTX(address,Math.max(bytesWritten,0),port);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE,"EXCEPTION IN ADDING MI WRITE STATS :: address:"+address.toString()+", bytesWritten:"+bytesWritten+", port:"+port,ex);
		}
	}

	public static void addMIRegisterPortStats(int port,String type,String scope)
	{
		try
		{
			// The list makes each port register once, and a port is added only while stats are
			// enabled.
			if(NioConfManager.isMIStatsEnabled() && !registeredPortList.contains(port)){
				registeredPortList.add(port);
				ZohoWmsStatsAdapter.registerPort(port,type,scope);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE,"EXCEPTION WHILE REGISTERING PORT IN MI STATS :: port:"+port+", type:"+type+", scope:"+scope,ex);
		}
	}
	
	/**
	 * Set once a TpeServerCommonStatsHandler is installed; it then blocks handlers of other types.
	 */
	private static boolean isServerCommonWmsTpeStatsEnabled = false;
	
	public static synchronized void initWmsTpeStatsUpdater(AbsTPEStatHandler handler){
		// A TpeServerCommonStatsHandler may still replace the current handler; being synchronized
		// makes this check and the install one step.
		if(isServerCommonWmsTpeStatsEnabled && (!(handler instanceof TpeServerCommonStatsHandler))){
			logger.log(Level.INFO,"NIOSTATS :: WMSTPE Factory already enabled for servercommon :: handler:{0}",new Object[]{handler});
			return;
		}
		WMSThreadPoolExecutor.setTPEStatsHandler(handler);
		logger.log(Level.INFO,"NIOSTATS :: WMSTPE Factory stats enabled :: handler:{0}",new Object[]{handler});
		if(handler instanceof TpeServerCommonStatsHandler){
			isServerCommonWmsTpeStatsEnabled = true;
		}
	}
}
