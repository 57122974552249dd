package com.zoho.stratus.sdk;

import com.zoho.stratus.sdk.core.signer.Signer;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class StratusStorageBuilder
{
	private Region region;
	private Signer signer;

	public static StratusStorageBuilder builder()
	{
		return new StratusStorageBuilder();
	}

	public StratusStorageBuilder forRegion(Region region)
	{
		this.region = region;
		return this;
	}

	public StratusStorageBuilder withRequestSigner(Signer signer)
	{
		this.signer = signer;
		return this;
	}

	/** Requests then carry their OAuth2 credential in their override configuration. */
	public StratusStorageBuilder useOAuth2()
	{
		return this;
	}

	public StratusStorage build()
	{
		if(region == null)
		{
			throw new IllegalArgumentException("region is required");
		}
		return new StratusStorage(region, signer);
	}
}
