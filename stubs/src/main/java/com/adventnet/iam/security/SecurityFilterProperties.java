// Stand-in for the app-security library's SecurityFilterProperties: the settings of each security
// filter instance (by filter name) and the authentication provider it uses.
package com.adventnet.iam.security;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class SecurityFilterProperties
{
	public static final Map<String, SecurityFilterProperties> FILTER_INSTANCES = new ConcurrentHashMap<String, SecurityFilterProperties>();

	/** Request attribute naming the filter instance that handled the request. */
	public static final String FILTER_NAME_ATTRIBUTE = "SECURITY_FILTER_NAME";

	private final Properties securityProperties = new Properties();
	private Authenticator authenticationProvider;

	public SecurityFilterProperties(String filterName, Authenticator authenticationProvider)
	{
		this.authenticationProvider = authenticationProvider;
		FILTER_INSTANCES.put(filterName, this);
	}

	public static SecurityFilterProperties getInstance(HttpServletRequest request)
	{
		Object name = request.getAttribute(FILTER_NAME_ATTRIBUTE);
		return name != null ? FILTER_INSTANCES.get(name.toString()) : null;
	}

	public Properties getSecurityProperties()
	{
		return securityProperties;
	}

	public Authenticator getAuthenticationProvider()
	{
		return authenticationProvider;
	}
}
