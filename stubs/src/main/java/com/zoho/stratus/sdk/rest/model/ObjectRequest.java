package com.zoho.stratus.sdk.rest.model;

import com.zoho.stratus.sdk.core.RequestOverrideConfiguration;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** What every object request names: its bucket, its key or key prefix, and its override configuration. */
public abstract class ObjectRequest
{
	String bucketName;
	String key;
	String prefix;
	RequestOverrideConfiguration overrideConfiguration;

	public String bucketName()
	{
		return bucketName;
	}

	public String key()
	{
		return key;
	}

	public String prefix()
	{
		return prefix;
	}

	public abstract static class Builder<R extends ObjectRequest, B extends Builder<R, B>>
	{
		protected final R request;

		protected Builder(R request)
		{
			this.request = request;
		}

		public B bucketName(String bucketName)
		{
			request.bucketName = bucketName;
			return (B) this;
		}

		public B key(String key)
		{
			request.key = key;
			return (B) this;
		}

		public B prefix(String prefix)
		{
			request.prefix = prefix;
			return (B) this;
		}

		public B overrideConfiguration(RequestOverrideConfiguration overrideConfiguration)
		{
			request.overrideConfiguration = overrideConfiguration;
			return (B) this;
		}

		public R build()
		{
			return request;
		}
	}
}
