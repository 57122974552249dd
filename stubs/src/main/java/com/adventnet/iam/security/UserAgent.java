// Stand-in for the app-security library's UserAgent: reads browser, version, operating system and
// device out of a User-Agent header.
package com.adventnet.iam.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAgent
{
	private static final String[][] BROWSERS = { { "Edge", "Edg(?:e|A|iOS)?/([0-9]+)(?:\\.([0-9]+))?" }, { "Opera", "(?:OPR|Opera)/([0-9]+)(?:\\.([0-9]+))?" },
		{ "Firefox", "Firefox/([0-9]+)(?:\\.([0-9]+))?" }, { "Chrome", "(?:Chrome|CriOS)/([0-9]+)(?:\\.([0-9]+))?" },
		{ "Safari", "Version/([0-9]+)(?:\\.([0-9]+))?.*Safari/" }, { "Internet Explorer", "(?:MSIE |Trident/.*rv:)([0-9]+)(?:\\.([0-9]+))?" } };
	private static final String[][] SYSTEMS = { { "Windows", "Windows" }, { "Android", "Android" }, { "iOS", "iPhone|iPad|iPod" },
		{ "Mac OS", "Mac OS X|Macintosh" }, { "Chrome OS", "CrOS" }, { "Linux", "Linux" } };

	private String browserName = "Unknown";
	private int browserMajorVersion = -1;
	private int browserMinorVersion = -1;
	private String osName = "Unknown";
	private String deviceType;
	private String deviceName;

	public UserAgent(String header)
	{
		String ua = header == null ? "" : header;
		for (String[] browser : BROWSERS) {
			Matcher m = Pattern.compile(browser[1]).matcher(ua);
			if (m.find()) {
				browserName = browser[0];
				browserMajorVersion = Integer.parseInt(m.group(1));
				browserMinorVersion = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
				break;
			}
		}
		for (String[] os : SYSTEMS) {
			if (Pattern.compile(os[1]).matcher(ua).find()) {
				osName = os[0];
				break;
			}
		}
		if (ua.contains("iPad") || ua.contains("Tablet")) {
			deviceType = "Tablet";
		}
		else if (ua.contains("Mobi") || ua.contains("iPhone") || ua.contains("Android")) {
			deviceType = "Mobile";
		}
		else {
			deviceType = "Desktop";
		}
		Matcher device = Pattern.compile("(iPhone|iPad|iPod)|Android[^;)]*;\\s*([^;)]+?)(?:\\s+Build/|\\))").matcher(ua);
		deviceName = device.find() ? (device.group(1) != null ? device.group(1) : device.group(2).trim()) : osName;
	}

	public String getBrowserName()
	{
		return browserName;
	}

	public int getBrowserMajorVersion()
	{
		return browserMajorVersion;
	}

	public int getBrowserMinorVersion()
	{
		return browserMinorVersion;
	}

	public String getOsName()
	{
		return osName;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public String getDeviceName()
	{
		return deviceName;
	}
}
