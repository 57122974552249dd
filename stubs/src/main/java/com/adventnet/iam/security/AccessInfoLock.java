// Stand-in for the app-security library's AccessInfoLock: handed back by AccessInfo.tryLock when an
// access exceeds a throttle; tells which one and until when.
package com.adventnet.iam.security;

public class AccessInfoLock
{
	private final ThrottleRule rule;
	private final long lockedAt;

	AccessInfoLock(ThrottleRule rule, long lockedAt)
	{
		this.rule = rule;
		this.lockedAt = lockedAt;
	}

	public ThrottleRule getThrottleRule()
	{
		return rule;
	}

	public long getLockedAt()
	{
		return lockedAt;
	}
}
