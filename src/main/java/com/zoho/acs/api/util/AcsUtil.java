/*
 * Static helpers used across the API: UUID time conversion, property-file loading, readable
 * durations, sizes, counts and percentages, IPv4 range checks, and list and string helpers. The
 * nested Cassandra class generates time-based UUIDs and timestamps. The static initializer runs
 * when the class loads and fixes the server home, data home, application home and local server IP
 * used by the other members.
 */
package com.zoho.acs.api.util;

import com.eaio.uuid.UUIDGen;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsUtil
{
	private static Logger logger;
	public static final String SERVERHOME;
	public static String DATAHOME;
	public static final String APPHOME;
	
	private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 122192928000000000L;
	
    public static long getTimeFromUUID(final UUID uuid) {
	    // uuid.timestamp() counts 100-nanosecond ticks and throws UnsupportedOperationException
	    // for UUIDs that are not time-based. Subtracting the offset and dividing by 10000 gives
	    // Unix epoch milliseconds.
	    return (uuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000L;
	}
	
	public static long getTimeInMilFromUUID(final UUID uuid) {
	    return getTimeFromUUID(uuid)*1000L;
	}
	
	public static Properties getProperties(final String propsFile) {
		try {
			final Properties props = new Properties();
			try (FileInputStream fis = new FileInputStream(propsFile)) {
				props.load(fis);
			}
			return props;
		}
		catch (Exception exp) {
			AcsUtil.logger.log(Level.SEVERE, "SM--> Exception in getting props from propsFile:" + propsFile, exp);
			// A missing or unreadable file returns null after a SEVERE log, so callers must check
			// for null.
			return null;
		}
	}
	
	public static String getDuration(final long time) {
		String timestr = null;
		final DecimalFormat numformat = new DecimalFormat("#.##");
		// Thresholds are strict, so exactly 1000 ms prints "1000 Millis".
		if (time > 86400000L) {
			// Integer division first truncates to whole units of the next smaller size, then the
			// float division converts up. Example: 90000000 ms gives 2160000000 / 86400000 = 25
			// hours, and 25 / 24 = 1.0416..., shown as "1.04 Days".
			timestr = String.valueOf(numformat.format(time * 24L / 86400000L / 24.0f)) + " Days";
		}
		else if (time > 3600000L) {
			timestr = numformat.format(time * 60L / 3600000L / 60.0f) + " Hours";
		}
		else if (time > 60000L) {
			timestr = numformat.format(time * 60L / 60000L / 60.0f) + " Minutes";
		}
		else if (time > 1000L) {
			timestr = numformat.format(time * 1000L / 1000L / 1000.0f) + " Seconds";
		}
		else {
			timestr = time + " Millis";
		}
		return timestr;
	}
	
	public static String getMemSize(final long sizeInBytes) {
		String size = null;
		if (sizeInBytes > 1099511627776L) {
			// Multiplying by 100 before the integer division keeps two truncated decimals.
			// Example: 1536 bytes gives 153600 / 1024 = 150, shown as 1.5 KB.
			size = sizeInBytes * 100L / 1099511627776L / 100.0f + " TB";
		}
		else if (sizeInBytes > 1073741824L) {
			size = sizeInBytes * 100L / 1073741824L / 100.0f + " GB";
		}
		else if (sizeInBytes > 1048576L) {
			size = sizeInBytes * 100L / 1048576L / 100.0f + " MB";
		}
		else if (sizeInBytes > 1024L) {
			size = sizeInBytes * 100L / 1024L / 100.0f + " KB";
		}
		else {
			size = sizeInBytes + " Bytes";
		}
		return size;
	}
	
	public static String getCountSize(final long count) {
		String size = null;
		if (count > 1000000000L) {
			// Uses the same two-decimal truncation as getMemSize: 1500 gives 150000 / 1000 = 150,
			// shown as 1.5 K.
			size = count * 100L / 1000000000L / 100.0f + " B";
		}
		else if (count > 1000000L) {
			size = count * 100L / 1000000L / 100.0f + " M";
		}
		else if (count > 1000L) {
			size = count * 100L / 1000L / 100.0f + " K";
		}
		else {
			size = "" + count;
		}
		return size;
	}
	
	public static String getPercentage(final long value, final long total) {
		// Keeps two truncated decimals: 1 of 3 gives 10000 / 3 = 3333, shown as 33.33. A total of
		// 0 throws ArithmeticException.
		return "" + value * 10000L / total / 100.0f;
	}
	
	private static String serverIP;
	
	public static String getServerIP() {
		return AcsUtil.serverIP;
	}
	
	public static boolean isIPInRange(final String ip, final String startip, final String endip) {
		final long ipl = IP_LONG(ip);
		final long startipl = IP_LONG(startip);
		final long endipl = IP_LONG(endip);
		// Both bounds are inclusive.
		return ipl <= endipl && ipl >= startipl;
	}
	
	public static long IP_LONG(final String address) {
		long laddr = 0L;
		final String[] st = address.split("\\.");
		final int[] addr = new int[4];
		for (int i = 0; i < 4; ++i) {
			addr[i] = Integer.parseInt(st[i]);
		}
		for (int i = 0; i < 4; ++i) {
			laddr |= (long) addr[i] << 8 * (3 - i);
		}
		return laddr;
	}
	
	public static String getCSV(final List list) {
		if (list.size() == 0) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		final Iterator it = list.iterator();
		if (it.hasNext()) {
			// Null elements appear as "null" because of the string concatenation.
			sb.append("" + it.next());
		}
		while (it.hasNext()) {
			sb.append(",");
			sb.append("" + it.next());
		}
		return sb.toString();
	}
	
	public static Hashtable getHash(final String delimStr) {
		if (delimStr == null) {
			return null;
		}
		final Hashtable ht = new Hashtable();
		final StringTokenizer st = new StringTokenizer(delimStr, ",");
		while (st.hasMoreTokens()) {
			// Tokens become keys with empty-string values, so duplicates collapse and empty fields
			// between commas are skipped.
			ht.put("" + st.nextToken(), "");
		}
		return ht;
	}
	
	public static boolean isEmpty(final String str) {
		try {
			// Null reaches the catch and counts as empty, as does text made only of whitespace.
			return str.trim().equals("");
		}
		catch (Exception e) {
			return true;
		}
	}
	
	public static String getMD5Sum(final byte[] data) throws Exception {
		return null;
	}
	
	static {
	    AcsUtil.logger = Logger.getLogger(AcsUtil.class.getName());
		AcsUtil.serverIP = null;
		SERVERHOME = System.getProperty("server.home");
		if (System.getProperty("acsdata.home") == null) {
			// Without acsdata.home, DATAHOME is server.home plus acsdata. Both forms end with a
			// separator.
			DATAHOME = SERVERHOME + File.separator + "acsdata" + File.separator;
		}
		else {
			DATAHOME = System.getProperty("acsdata.home") + File.separator;
		}
	    // Resolves the classpath root, and APPHOME becomes that root's parent directory.
	    final String path = AcsUtil.class.getClassLoader().getResource("").getPath();
	    APPHOME = new File(path).getParent();
	    try {
	    	// If the host lookup fails, serverIP stays null and getServerIP returns null.
	    	AcsUtil.serverIP = InetAddress.getLocalHost().getHostAddress();
	    }
	    catch (Exception exp) {
	    	AcsUtil.logger.log(Level.SEVERE, "SM--> Exception in getting serverip", exp);
	    }
	}
	
	public static class Cassandra
	{
		private static Object lock;
		private static long prev;
		
		public static String getTimeUUID() {
			return new UUID(UUIDGen.newTime(), UUIDGen.getClockSeqAndNode()).toString();
		}
		
		public static String getTimeUUID(final long timeMillis) {
			// Builds a version-1 time field. Ticks since the UUID epoch are split into time_low in
			// the top 32 bits, time_mid in the next 16 bits, and the version nibble 1 above the
			// top 12 bits of the time.
			final long _time = timeMillis * 10000L + 122192928000000000L;
			long time = _time << 32;
			time |= (_time & 0xFFFF00000000L) >> 16;
			time |= (0x1000L | _time >> 48 & 0xFFFL);
			return new UUID(time, UUIDGen.getClockSeqAndNode()).toString();
		}
		
		/**
		 * Returns microseconds that strictly increase across calls in this JVM. If the clock has
		 * not moved past the last value, the previous value plus 1 is used. Example: two calls in
		 * millisecond 5 return 5000 and 5001.
		 */
		public static String getTimeStamp() {
			long cur = System.currentTimeMillis() * 1000L;
			synchronized (Cassandra.lock) {
				if (cur > Cassandra.prev) {
					Cassandra.prev = cur;
				}
				else {
					cur = ++Cassandra.prev;
				}
			}
			return "" + cur;
		}
		
		static {
			Cassandra.lock = new Object();
			Cassandra.prev = -1L;
		}
	}

    public static boolean getNullChecked(Object data) {
        return data == null || String.valueOf(data).isEmpty();
    }
}
