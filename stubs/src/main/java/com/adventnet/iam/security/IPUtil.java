// Stand-in for the app-security library's IPUtil: IPv4 text/number conversion, range checks and
// the normal form of IPv6 addresses.
package com.adventnet.iam.security;

import java.math.BigInteger;
import java.net.InetAddress;

public class IPUtil
{
	public static long IP_LONG(String ip)
	{
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Not an IPv4 address: " + ip);
		}
		long value = 0;
		for (String part : parts) {
			int octet = Integer.parseInt(part);
			if (octet < 0 || octet > 255) {
				throw new IllegalArgumentException("Not an IPv4 address: " + ip);
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	public static String IP_STRING(long ip)
	{
		return ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
	}

	public static boolean IS_IP_IN_RANGE(String ip, String fromIp, String toIp)
	{
		try {
			if (ip.contains(":") || fromIp.contains(":") || toIp.contains(":")) {
				BigInteger value = new BigInteger(1, InetAddress.getByName(ip.trim()).getAddress());
				return value.compareTo(new BigInteger(1, InetAddress.getByName(fromIp.trim()).getAddress())) >= 0
					&& value.compareTo(new BigInteger(1, InetAddress.getByName(toIp.trim()).getAddress())) <= 0;
			}
			long value = IP_LONG(ip);
			return value >= IP_LONG(fromIp) && value <= IP_LONG(toIp);
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * The full, lower-case, zero-padded form of an IPv6 literal; other input comes back as given.
	 */
	public static String toIpv6FormattedAddress(String ip)
	{
		try {
			byte[] bytes = InetAddress.getByName(ip.trim()).getAddress();
			if (bytes.length != 16) {
				return ip;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i += 2) {
				if (i > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x%02x", bytes[i], bytes[i + 1]));
			}
			return sb.toString();
		}
		catch (Exception e) {
			return ip;
		}
	}
}
