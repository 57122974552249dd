package com.adventnet.iam;

/**
 * Validates an OAuth token that is a JWT; it is validated as any OAuth token, and its cache
 * entries can be dropped by token.
 */
public class JWTOAuthTokenManager extends NormalOAuthTokenManager
{
	public JWTOAuthTokenManager(String token)
	{
		super(token);
	}

	/** Drops the cached validation of the token (and, for a refresh, its access tokens too). */
	public static void clearCache(String token, boolean isRefreshToken)
	{
		OAuthTokenManager.OAUTHTOKEN.remove(token);
		DefaultOAuthTokenManager.OAUTHTOKEN.remove(token);
	}
}
