package com.adventnet.wms.common.pex.io;

import com.adventnet.wms.common.HttpDataWraper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Writes a progressive JSON stream: each chunk is CRLF, its length in hex, CRLF, then the chunk ({"chunk": name,
 * "data": data} as HttpDataWraper text); close writes the zero-length chunk that ends it (the form that the ACS
 * CustomStream reads).
 */
public class ProgressiveJSONOutputStream
{
	private OutputStream os;
	private boolean closed = false;

	public ProgressiveJSONOutputStream(OutputStream os)
	{
		this.os = os;
	}

	public void writeChunk(String chunk, Object data) throws IOException
	{
		Hashtable hash = new Hashtable();
		hash.put("chunk", chunk);
		hash.put("data", data);
		byte[] bytes = HttpDataWraper.getString(hash).getBytes("UTF-8");
		os.write(("\r\n" + Integer.toHexString(bytes.length) + "\r\n").getBytes("UTF-8"));
		os.write(bytes);
		os.flush();
	}

	public void close() throws IOException
	{
		if(!closed)
		{
			closed = true;
			os.write("\r\n0\r\n".getBytes("UTF-8"));
			os.close();
		}
	}
}
