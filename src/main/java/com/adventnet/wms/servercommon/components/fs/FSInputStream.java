package com.adventnet.wms.servercommon.components.fs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A stream read from (or written to) a file store, counting the bytes that pass and the time the
 * stream was open; the totals are logged per server type, storage and operation when it closes.
 */
public class FSInputStream extends FilterInputStream
{
	private static final Logger LOGGER = Logger.getLogger(FSInputStream.class.getName());

	private final String serverType;
	private final FSConstants.StorageType storage;
	private final String operation;
	private final long startTime = System.currentTimeMillis();
	private long bytes;
	private boolean closed;

	public FSInputStream(String serverType, FSConstants.StorageType storage, String operation, InputStream in)
	{
		super(in);
		this.serverType = serverType;
		this.storage = storage;
		this.operation = operation;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0)
		{
			bytes++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
		{
			bytes += n;
		}
		return n;
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		if (!closed)
		{
			closed = true;
			LOGGER.log(Level.FINE, "FS--> stream closed. servertype={0} storage={1} opr={2} bytes={3} time={4}", new Object[]{serverType, storage, operation, bytes, System.currentTimeMillis() - startTime});
		}
	}
}
