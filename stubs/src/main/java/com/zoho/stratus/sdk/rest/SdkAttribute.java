package com.zoho.stratus.sdk.rest;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public enum SdkAttribute
{
	CREDENTIAL
}
