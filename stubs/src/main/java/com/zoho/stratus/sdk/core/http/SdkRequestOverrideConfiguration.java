package com.zoho.stratus.sdk.core.http;

import com.zoho.stratus.sdk.core.RequestOverrideConfiguration;
import com.zoho.stratus.sdk.rest.SdkAttribute;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** A request's own attributes (its OAuth2 credential). */
public class SdkRequestOverrideConfiguration implements RequestOverrideConfiguration
{
	private final Map<SdkAttribute, Object> attributes = new HashMap<SdkAttribute, Object>();

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private final SdkRequestOverrideConfiguration conf = new SdkRequestOverrideConfiguration();

		public Builder putAttribute(SdkAttribute attribute, Object value)
		{
			conf.attributes.put(attribute, value);
			return this;
		}

		public SdkRequestOverrideConfiguration build()
		{
			return conf;
		}
	}
}
