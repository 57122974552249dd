package com.zoho.stratus.sdk.core;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public interface RequestOverrideConfiguration
{
}
