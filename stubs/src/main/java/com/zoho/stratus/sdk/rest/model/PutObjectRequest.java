package com.zoho.stratus.sdk.rest.model;

import java.io.File;
import java.io.InputStream;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** An object's content from a file or a stream, whether it may replace an object at its key, and its TTL in seconds. */
public class PutObjectRequest extends ObjectRequest
{
	private File contentFile;
	private InputStream contentStream;
	private boolean replaceExisting;
	private long ttl;

	public File getContentFile()
	{
		return contentFile;
	}

	public InputStream getContentStream()
	{
		return contentStream;
	}

	public boolean isReplaceExisting()
	{
		return replaceExisting;
	}

	public long getTtl()
	{
		return ttl;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder extends ObjectRequest.Builder<PutObjectRequest, Builder>
	{
		Builder()
		{
			super(new PutObjectRequest());
		}

		public Builder contentFile(File file, boolean deleteAfterUpload)
		{
			request.contentFile = file;
			return this;
		}

		public Builder contentByteStream(InputStream stream, boolean closeAfterUpload)
		{
			request.contentStream = stream;
			return this;
		}

		public Builder replaceExisting()
		{
			request.replaceExisting = true;
			return this;
		}

		public Builder ttl(long seconds)
		{
			request.ttl = seconds;
			return this;
		}
	}
}
