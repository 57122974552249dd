// Stand-in for the identity agent's LogsThreadLocal: who the current request was validated for
// (zuid, zoid, IP, user agent), kept per thread for log lines.
package com.zoho.accounts.logs;

public class LogsThreadLocal
{
	private static final ThreadLocal<String[]> VALIDATE_INFO = new ThreadLocal<String[]>();

	public static void setvalidateInfo(String zuid, String zoid, String remoteAddr, String userAgent)
	{
		VALIDATE_INFO.set(new String[] { zuid, zoid, remoteAddr, userAgent });
	}

	public static String[] getValidateInfo()
	{
		return VALIDATE_INFO.get();
	}

	public static void clear()
	{
		VALIDATE_INFO.remove();
	}
}
