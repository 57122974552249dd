package com.zoho.stratus.sdk.core.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

public class ContentInputStream extends FilterInputStream
{
	public ContentInputStream(InputStream in)
	{
		super(in);
	}
}
