// Stand-in for the app-security library's ThrottleRule: how many accesses a window allows. A
// duration is a number with an optional unit s, m, h or d (minutes when none is given).
package com.adventnet.iam.security;

import java.util.concurrent.TimeUnit;

public abstract class ThrottleRule
{
	protected final long durationMillis;
	protected final int threshold;
	protected final long lockPeriodMillis;

	protected ThrottleRule(String duration, int threshold, String lockPeriod)
	{
		this.durationMillis = toMillis(duration);
		this.threshold = threshold;
		this.lockPeriodMillis = toMillis(lockPeriod);
	}

	static long toMillis(String duration)
	{
		String d = duration == null ? "0" : duration.trim().toLowerCase();
		TimeUnit unit = TimeUnit.MINUTES;
		char last = d.isEmpty() ? '0' : d.charAt(d.length() - 1);
		if (Character.isLetter(last)) {
			unit = last == 's' ? TimeUnit.SECONDS : last == 'h' ? TimeUnit.HOURS : last == 'd' ? TimeUnit.DAYS : TimeUnit.MINUTES;
			d = d.substring(0, d.length() - 1);
		}
		return unit.toMillis(Long.parseLong(d));
	}

	/**
	 * Records an access at now in the given per-key history and tells whether it exceeds the rule.
	 */
	abstract boolean exceeded(AccessInfo info, long now);
}
