package com.zoho.stratus.sdk.utils;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** The attributes a signer gets with each request. */
public class Attributes
{
}
