// Stand-in for the app-security library's RollingWindowThrottleRule: like the sliding window, and
// once exceeded every access stays refused for the lock period.
package com.adventnet.iam.security;

public class RollingWindowThrottleRule extends SlidingWindowThrottleRule
{
	private final long lockPeriod;

	public RollingWindowThrottleRule(String duration, int threshold, String lockPeriod)
	{
		super(duration, threshold);
		this.lockPeriod = toMillis(lockPeriod);
	}

	@Override
	boolean exceeded(AccessInfo info, long now)
	{
		if (now < info.lockedUntil) {
			return true;
		}
		if (super.exceeded(info, now)) {
			info.lockedUntil = now + lockPeriod;
			return true;
		}
		return false;
	}
}
