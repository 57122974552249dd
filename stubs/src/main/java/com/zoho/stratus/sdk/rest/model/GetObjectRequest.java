package com.zoho.stratus.sdk.rest.model;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class GetObjectRequest extends ObjectRequest
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder extends ObjectRequest.Builder<GetObjectRequest, Builder>
	{
		Builder()
		{
			super(new GetObjectRequest());
		}
	}
}
