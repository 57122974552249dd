package com.zoho.accounts;

import com.zoho.resource.AuthHeader;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The auth headers that a client-portal user's browser carries in the token-pair cookie (one cookie
 * per portal, named after its zaid), read into an AuthHeaderManager.
 */
public class TokenPairManager extends AuthHeaderManager
{
	public static final String COOKIE_PREFIX = "_iamtp_";

	/**
	 * An auth header of the token pair: an API token that is valid only for its portal.
	 */
	public static class TokenPairAuthHeader extends AuthHeader
	{
		public static String getWmsCookieName(String zaid)
		{
			return COOKIE_PREFIX + (zaid == null ? "" : zaid);
		}

		public static TokenPairAuthHeader getInstanceForAPIToken(String token, String domain, boolean isClientUser)
		{
			TokenPairAuthHeader header = new TokenPairAuthHeader();
			header.setAuthtoken(token);
			return header;
		}
	}

	/**
	 * The headers of the portal's cookie (of the plain cookie when not a portal user).
	 */
	public static TokenPairManager initFromCookie(HttpServletRequest request, String zaid, boolean isClientUser)
	{
		TokenPairManager manager = new TokenPairManager();
		String cookieName = isClientUser ? TokenPairAuthHeader.getWmsCookieName(zaid) : manager.getCookieName();
		manager.setCookieName(cookieName);
		Cookie cookie = AccountsUtil.getCookie(request, cookieName);
		if (cookie != null && !cookie.getValue().isEmpty())
		{
			manager.setCookieDomain(cookie.getDomain());
			for (String authHeaderStr : cookie.getValue().split(AUTH_HEADER_SEPARATOR))
			{
				TokenPairAuthHeader header = TokenPairAuthHeader.getInstanceForAPIToken(authHeaderStr, request.getServerName(), isClientUser);
				header.setZaid(zaid);
				manager.addAuthHeader(header);
			}
		}
		return manager;
	}

	/**
	 * The first auth header of the cookie (the plain cookie when cookieName is null).
	 */
	public static AuthHeader initAuthHeaderFromCookieWithConfCheck(HttpServletRequest request, String cookieName, boolean isClientUser)
	{
		return initAuthHeaderFromCookie(request, cookieName);
	}
}
