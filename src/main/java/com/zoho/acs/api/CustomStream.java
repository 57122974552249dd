/*
 * Reads a length-prefixed chunk stream, decodes each chunk into a table with chunk and data keys,
 * and writes the result to a progressive JSON output. pipe calls readChunkSize until it returns
 * zero or less, keeping the last meta chunk and collecting all others. Only then, for the /view
 * url, each collected item passes through AcsActionManager.viewInterceptor with the meta filter
 * list and is written as a seq chunk, with meta written last. Both streams are closed whether pipe
 * succeeds or fails.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.pex.io.ProgressiveJSONOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class CustomStream
{
	private static Logger logger = Logger.getLogger(CustomStream.class.getName());

	private InputStream is;
	/**
	 * Request data holding viewKey; not the per-chunk table of the same name declared inside pipe.
	 */
	private Hashtable viewData;
	private String url;

	public CustomStream(Hashtable viewData, String url, InputStream is) {
		this.is = is;
		this.url = url;
		this.viewData = viewData;
	}

	public void pipe(ProgressiveJSONOutputStream os) throws IOException {
		try {
			int chunkLength = -1;
			Hashtable meta = null;
			List<Hashtable> viewList = new ArrayList<Hashtable>();
			while ((chunkLength = readChunkSize()) > 0) {
				ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream(Math.min(chunkLength, 8192));
				byte[] buffer = new byte[8192];
				int offset = 0;
				int numRead = 0;
				// Reads no more than the bytes left in the chunk: a 20000-byte chunk is read as
				// 8192, 8192 and 3616.
				while (offset < chunkLength && (numRead = is.read(buffer, 0, Math.min(buffer.length, chunkLength - offset))) >= 0) {

					chunkBuffer.write(buffer, 0, numRead);
					offset += numRead;

				}

				if (offset < chunkLength) {
					throw new IOException("Unable to read full chunk off/len = (" + offset + " / " + chunkLength + " )");
				}
				// Decoded with the platform default charset, while the size line is decoded as
				// UTF-8.
				String chunkText = new String(chunkBuffer.toByteArray());

				Hashtable viewData = (Hashtable) HttpDataWraper.getObject(chunkText);
				if(viewData.get("chunk").equals("meta"))
				{
					meta = (Hashtable) viewData.get("data");
				}
				else
				{
					Hashtable activity = (Hashtable) viewData.get("data");
					viewList.add(activity);
				}
			}

			// Operations on getting chunks from the stream and using them in the custom code 

			String viewKey = (String) this.viewData.get("viewKey");
			// The zuid is the viewKey text before the first $, so 123$abc gives 123.
			String zuid = viewKey.split("\\$")[0];
			Hashtable filter = null;
			switch (url) {
			case "/view":
				for(int i=0;i<viewList.size();i++)
				{
					if(meta!=null)
						filter = (Hashtable) meta.get("filterlist");
					Hashtable vData = AcsActionManager.viewInterceptor(zuid, viewKey, viewList.get(i), filter);
					os.writeChunk("seq", vData);
				}
				if(meta!=null)
					os.writeChunk("meta", meta);
				break;

			default:
				throw new Exception("url not found");
			}
			// Operations on getting chunks from the stream ends
		}
		catch (Exception e) {
			// Every failure, including an unknown url, reaches the caller as an IOException with
			// one fixed message; the cause appears only in the log.
			logger.log(Level.SEVERE, "SM--> Exception in pipe outputstream", e);
			throw new IOException("PJIS : Unable to pipe stream,chunck read incomplete");
		} finally {
			os.close();
			close();
		}
	}

	public void close() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Expects CR LF, then a hex size line ending in CR LF. Quoted text keeps its quotes and
	 * backslash-escaped bytes, and everything from the first ';' on is dropped. So 1a;x gives 26,
	 * and 0 ends the stream.
	 */
	private int readChunkSize() throws IOException {
		int cr = is.read();
		int lf = is.read();
		if (cr == 13 && lf == 10) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int state = 0;
			while (state != -1) {
				int b = is.read();
				if (b == -1) {
					throw new IOException("Chunked stream ended unexpectedly");
				}
				switch (state) {
				case 0:
					switch (b) {
					// No break: the quote falls through to default so it is written, and quoted
					// mode begins.
					case '\"':
						state = 2;
					default:
						baos.write(b);
						break;

					case '\r':
						state = 1;
					}
					break;
				case 1:
					if (b != '\n') {
						throw new IOException("Newline character not proper in chunk size");
					}

					state = -1;
					break;
				case 2:
					switch (b) {
					case '\\':
						b = is.read();
						baos.write(b);
						break;
					case '\"':
						state = 0;
					default:
						baos.write(b);
					}
					break;
				default:
					throw new IOException("Unable to read chunk size");
				}
			}
			String dataString = new String(baos.toByteArray(), "UTF-8");
			int separator = dataString.indexOf(';');
			dataString = (separator > 0) ? dataString.substring(0, separator).trim() : dataString.trim();

			try {
				int result = Integer.parseInt(dataString.trim(), 16);
				return result;
			} catch (NumberFormatException e) {
				throw new IOException("Invalid chunk size: " + dataString);
			}
		}
		// Reached when the two bytes before the size line are not CR and LF, e.g. -1/-1 at end of
		// stream.
		throw new IOException("Unable to read CRLF @ behining : " + cr + "/" + lf);
	}

}
