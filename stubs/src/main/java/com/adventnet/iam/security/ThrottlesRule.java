// Stand-in for the app-security library's ThrottlesRule: the throttles applied in one window kind
// and scope.
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.List;

public class ThrottlesRule
{
	public enum Windows { FIXED, SLIDING, ROLLING, LIVE }

	public enum Scopes { APPSERVER, SERVICE, USER, IP }

	private final Windows window;
	private final Scopes scope;
	final List<ThrottleRule> throttles = new ArrayList<ThrottleRule>();

	public ThrottlesRule(Windows window, Scopes scope)
	{
		this.window = window;
		this.scope = scope;
	}

	public void addThrottle(ThrottleRule rule)
	{
		throttles.add(rule);
	}

	public Windows getWindow()
	{
		return window;
	}

	public Scopes getScope()
	{
		return scope;
	}
}
