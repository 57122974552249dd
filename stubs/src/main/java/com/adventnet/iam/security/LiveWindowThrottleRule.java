// Stand-in for the app-security library's LiveWindowThrottleRule: at most threshold accesses in
// progress at once; an access ends when its AccessInfoLock is released.
package com.adventnet.iam.security;

public class LiveWindowThrottleRule extends ThrottleRule
{
	public LiveWindowThrottleRule(int threshold)
	{
		super("0", threshold, "0");
	}

	@Override
	boolean exceeded(AccessInfo info, long now)
	{
		return ++info.live > threshold;
	}
}
