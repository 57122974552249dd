// Stand-in for the app-security library's FixedWindowThrottleRule: at most threshold accesses in
// each window of the given duration, counted from the window's first access.
package com.adventnet.iam.security;

public class FixedWindowThrottleRule extends ThrottleRule
{
	public FixedWindowThrottleRule(String duration, int threshold)
	{
		super(duration, threshold, "0");
	}

	@Override
	boolean exceeded(AccessInfo info, long now)
	{
		if (info.windowStart == 0 || now - info.windowStart >= durationMillis) {
			info.windowStart = now;
			info.count = 0;
		}
		return ++info.count > threshold;
	}
}
