package com.zoho.stratus.sdk.core.signer;

import com.zoho.nebula.requests.Request;
import com.zoho.stratus.sdk.utils.Attributes;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public interface Signer
{
	Request sign(Request request, Attributes attributes);
}
