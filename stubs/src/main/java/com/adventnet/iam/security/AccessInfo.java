// Stand-in for the app-security library's AccessInfo: the access history of one throttle key in the
// app-server scope (this JVM). tryLock records an access and gives an AccessInfoLock when a throttle
// of the rule is exceeded, else null.
package com.adventnet.iam.security;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessInfo
{
	private static final Map<String, AccessInfo> APPSERVER_SCOPE = new ConcurrentHashMap<String, AccessInfo>();

	private final ThrottlesRule throttlesRule;
	long windowStart;
	int count;
	int live;
	long lockedUntil;
	final ArrayDeque<Long> accessTimes = new ArrayDeque<Long>();

	private AccessInfo(ThrottlesRule throttlesRule)
	{
		this.throttlesRule = throttlesRule;
	}

	/**
	 * One history per key and rule: a new rule for the key starts a new history.
	 */
	public static AccessInfo getAppServerScopeInstance(String key, ThrottlesRule rule)
	{
		return APPSERVER_SCOPE.compute(key, (k, old) -> old != null && old.throttlesRule == rule ? old : new AccessInfo(rule));
	}

	public synchronized AccessInfoLock tryLock()
	{
		long now = System.currentTimeMillis();
		for (ThrottleRule rule : throttlesRule.throttles) {
			if (rule.exceeded(this, now)) {
				return new AccessInfoLock(rule, now);
			}
		}
		return null;
	}

	public synchronized void release()
	{
		if (live > 0) {
			live--;
		}
	}
}
