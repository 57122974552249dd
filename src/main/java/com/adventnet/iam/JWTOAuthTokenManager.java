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

	/** Drops the cached validation of the token; isIAM2InvokerUsed is the flag clearCacheForAllTokenTypes passes. */
	public static void clearCache(String token, boolean isIAM2InvokerUsed)
	{
		OAuthTokenManager.OAUTHTOKEN.remove(token);
		DefaultOAuthTokenManager.OAUTHTOKEN.remove(token);
	}
}
