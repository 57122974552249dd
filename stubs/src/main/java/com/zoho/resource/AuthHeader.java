// Stand-in for the REST-resource framework's AuthHeader: the credential a request carries to the
// accounts server ("Zoho-<scheme> <token>"), the one of the current thread, and the zaid/zuid
// it is for. Written from its callers.
package com.zoho.resource;

public class AuthHeader
{
	public enum Scheme { authtoken, ticket, oauthtoken }

	public enum OAuthBearerType { oauthtoken, jwt }

	public static final String PREFIX = "Zoho-";

	private static final ThreadLocal<AuthHeader> CURRENT = new ThreadLocal<AuthHeader>();

	private Scheme scheme = Scheme.ticket;
	private String authtoken;
	private String domain;
	private String zaid;
	private String zuid;

	public AuthHeader()
	{
	}

	/** Parses "Zoho-<scheme> <token>". */
	public AuthHeader(String header)
	{
		String value = header.trim();
		if (value.startsWith(PREFIX))
		{
			value = value.substring(PREFIX.length());
		}
		int space = value.indexOf(' ');
		if (space > 0)
		{
			this.scheme = Scheme.valueOf(value.substring(0, space));
			value = value.substring(space + 1).trim();
		}
		this.authtoken = value;
		CURRENT.set(this);
	}

	/** A ticket header for the given token and cookie domain; it becomes the current one. */
	public static AuthHeader getInstance(String token, String domain)
	{
		AuthHeader header = new AuthHeader();
		header.authtoken = token;
		header.domain = domain;
		CURRENT.set(header);
		return header;
	}

	public static boolean isStartsWithAuthHeaderPrefix(String value)
	{
		return value != null && value.startsWith(PREFIX);
	}

	public static AuthHeader getCurrentAuthHeader()
	{
		return CURRENT.get();
	}

	public static void clearThreadLocals()
	{
		CURRENT.remove();
	}

	public Scheme getScheme()
	{
		return scheme;
	}

	public AuthHeader setScheme(Scheme scheme)
	{
		this.scheme = scheme;
		return this;
	}

	public String getAuthtoken()
	{
		return authtoken;
	}

	public void setAuthtoken(String authtoken)
	{
		this.authtoken = authtoken;
	}

	/** The token and the domain it is for. */
	public AuthHeader setAuthtoken(String authtoken, String domain)
	{
		this.authtoken = authtoken;
		this.domain = domain;
		return this;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getZaid()
	{
		return zaid;
	}

	public void setZaid(String zaid)
	{
		this.zaid = zaid;
	}

	public String getZuid()
	{
		return zuid;
	}

	public void setZuid(String zuid)
	{
		this.zuid = zuid;
	}

	@Override
	public String toString()
	{
		return PREFIX + scheme + " " + authtoken;
	}
}
