package com.zoho.stratus.sdk.rest.model;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class DeleteObjectsRequest extends ObjectRequest
{
	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder extends ObjectRequest.Builder<DeleteObjectsRequest, Builder>
	{
		Builder()
		{
			super(new DeleteObjectsRequest());
		}
	}
}
