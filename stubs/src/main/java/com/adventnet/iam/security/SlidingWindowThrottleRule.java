// Stand-in for the app-security library's SlidingWindowThrottleRule: at most threshold accesses in
// any span of the given duration ending now.
package com.adventnet.iam.security;

public class SlidingWindowThrottleRule extends ThrottleRule
{
	public SlidingWindowThrottleRule(String duration, int threshold)
	{
		super(duration, threshold, "0");
	}

	@Override
	boolean exceeded(AccessInfo info, long now)
	{
		while (!info.accessTimes.isEmpty() && now - info.accessTimes.peekFirst() >= durationMillis) {
			info.accessTimes.pollFirst();
		}
		info.accessTimes.addLast(now);
		return info.accessTimes.size() > threshold;
	}
}
