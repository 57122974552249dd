package com.adventnet.wms.common.pex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A progressive JSON stream as it arrives from a server (see ProgressiveJSONOutputStream): pipe hands it on
 * unchanged, chunk by chunk as it comes, to the client's output, and closes the input.
 */
public class ProgressiveJSONInputStream
{
	private InputStream is;

	public ProgressiveJSONInputStream(InputStream is)
	{
		this.is = is;
	}

	public void pipe(OutputStream os) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while((read = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, read);
				os.flush();
			}
		}
		finally
		{
			is.close();
		}
	}
}
