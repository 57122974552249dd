package com.zoho.stratus.sdk.rest.oauth2;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** An OAuth2 client's id and secret with its refresh token. */
public class Credential
{
	private String clientId;
	private String clientSecret;
	private String refreshToken;

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private final Credential credential = new Credential();

		public Builder clientId(String clientId)
		{
			credential.clientId = clientId;
			return this;
		}

		public Builder clientSecret(String clientSecret)
		{
			credential.clientSecret = clientSecret;
			return this;
		}

		public Builder refreshToken(String refreshToken)
		{
			credential.refreshToken = refreshToken;
			return this;
		}

		public Credential build()
		{
			return credential;
		}
	}
}
