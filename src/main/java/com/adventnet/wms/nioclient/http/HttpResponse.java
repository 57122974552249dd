/*
 * Collects one parsed HTTP response: status, headers that may repeat, and content held either as a
 * single body or as a queue of byte-array chunks. addHeader derives the chunked, keep-alive and
 * multipart flags and creates the chunk queue, as do prepareWSResponseQueue, setAsyncMode and
 * setStreamMode. One of these must run before addChunk, since the queue starts null. Readers poll
 * or peek the queue in the streaming modes and otherwise fall back to the body, decoding text as
 * UTF-8. chunkCounter is raised on each add and lowered on each poll that returns data.
 */
package com.adventnet.wms.nioclient.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

public class HttpResponse {

	private HashMap<String, ArrayList<String>> responseHeaders;
	private byte[] body = null;
	private boolean chunked = false;
	@SuppressWarnings("rawtypes")
	private ConcurrentLinkedQueue responseChunkQueue = null;
	private int responsecode;
	private String responsemessage;
	private int chunkCounter;
	/**
	 * Limit used by addChunk; -1 turns off dropping of older chunks.
	 */
	private int maxChunkCount = 25;
	private boolean websocket = false;
	private boolean streammode = false;
	private boolean keepalive = false;
	private boolean hasContentLength = false;
	private boolean hasKeepalive = false;
	private boolean asyncmode = false;

	private boolean multipart = false;

        private Multipart multipartData;

	private static Logger logger = Logger.getLogger(HttpResponse.class.getName());

	public HttpResponse() 
	{
		responseHeaders =  new HashMap<String, ArrayList<String>>();
	}
	public void setResponseChunkQueueLimit(int limit)
	{
		this.maxChunkCount = limit;
	}

	public void setResponseCode(String responsecode)
	{
		this.responsecode = Integer.parseInt(responsecode);
	}
	public int getResponseCode()
	{
		return this.responsecode;
	}

	public void setResponseMessage(String responsemessage)
	{
		this.responsemessage = responsemessage;
	}
	public String getResponseMessage()
	{
		return this.responsemessage;
	}

	/**
	 * Values accumulate per exact key; the flag checks trim and ignore case, but later lookups by
	 * key do not. keepalive becomes true once Connection: keep-alive and either chunked transfer
	 * or a Content-Length have both been seen, in any order, because the check runs after every
	 * header.
	 */
	public void addHeader(String key, String value)
	{
		if(responseHeaders.containsKey(key))
		{
			ArrayList<String> list = responseHeaders.get(key);
			list.add(value);
		}
		else
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add(value);
			responseHeaders.put(key, list);
		}
		if(key.trim().equalsIgnoreCase("transfer-encoding") && value.trim().equalsIgnoreCase("chunked"))
		{
			this.chunked = true;
			// Each chunked Transfer-Encoding or Content-Length header installs a new empty queue,
			// replacing any chunks queued so far.
			this.responseChunkQueue = new ConcurrentLinkedQueue();

		}
		if(key.trim().equalsIgnoreCase("content-length"))
		{
			this.responseChunkQueue = new ConcurrentLinkedQueue();
			hasContentLength = true;
		}
		if(key.trim().equalsIgnoreCase("connection") && value.trim().equalsIgnoreCase("keep-alive"))
		{
			hasKeepalive = true;
		}

		if(hasKeepalive && (chunked || hasContentLength))
		{
			keepalive = true;
		}
		if(key.trim().equalsIgnoreCase("content-type"))
		{
			if(value.trim().toLowerCase().contains("multipart"))
			{
				multipart = true;
			}
		}
	}

	public boolean isKeepAliveEnabled()
	{
		return this.keepalive;
	}

	public boolean isMultipart()
	{
		return this.multipart;
	}

	public void prepareWSResponseQueue()
	{
		this.websocket = true;
		this.responseChunkQueue = new ConcurrentLinkedQueue();
	}

	/**
	 * Looks up exactly the key "content-encoding" and tests only its first value.
	 */
	public boolean isGZIPEncoded()
	{
		if(this.getResponseHeaders("content-encoding") != null && this.getResponseHeader("content-encoding").equalsIgnoreCase("gzip")){
			return true;
		}
		else
			return false;
	}

	/**
	 * Headers must be added first for gzip detection to work. The gzip stream is read 1024 bytes
	 * at a time; if decompression throws, the error is logged and the bytes are stored as
	 * received.
	 */
	public void setBody(byte[] data)
	{
		try{
			if(isGZIPEncoded())
			{
				ByteArrayInputStream bais =  new ByteArrayInputStream(data);
				GZIPInputStream stream = new GZIPInputStream(bais);
				ByteArrayOutputStream baos =  new ByteArrayOutputStream ();
				byte[] arr = new byte[1024];
				int c = -1;
				while ((c=stream.read(arr)) != -1) 
				{
					baos.write(arr,  0, c);
				}
				data = baos.toByteArray();
			}
		}catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception in setBody : ", ex);
		}
		this.body = data;
	}

	/**
	 * With the default limit 25, a queue already holding 26 chunks loses its oldest before the new
	 * one goes in, so it stays at 26; past the limit the queue holds limit + 1 chunks.
	 */
	public void addChunk(byte[] data)
	{
		int size = this.responseChunkQueue.size();
		if(maxChunkCount != -1 &&  size > this.maxChunkCount)
		{
			this.responseChunkQueue.poll();
			this.chunkCounter -= 1;
			logger.log(Level.WARNING, "Older element dequeued.");
		}
		this.responseChunkQueue.add(data);
		this.chunkCounter += 1;
	}

	public HashMap<String, ArrayList<String>> getResponseHeaders()
	{
		return this.responseHeaders;
	}
	public String getResponseHeader(String key)
	{
		if(this.responseHeaders.containsKey(key))
		{
			return this.responseHeaders.get(key).get(0);
		}
		else
		{
			return null;
		}
	}
	public boolean isResponseHeaderContains(String key){
		if(this.responseHeaders.containsKey(key)&& this.responseHeaders.get(key).size()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public ArrayList<String> getResponseHeaders(String key)
	{
		return this.responseHeaders.get(key);
	}

	/**
	 * In chunked, websocket, async or stream mode this removes and returns the oldest chunk. When
	 * the queue is empty, or in any other mode including Content-Length only, it returns the body,
	 * or null if none was set.
	 */
	public String getResponseString()
	{
		try{
			if(chunked || websocket || asyncmode || streammode)
			{
				byte[] data = (byte[]) this.responseChunkQueue.poll();
				if(data != null)
				{
					this.chunkCounter -= 1;
					return new String(data, "UTF-8");
				}
			}
		}catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception in getResponseString : ", ex);
		}

		try{
			if(body == null)
			{
				return null;
			}
			return new String(this.body, "UTF-8");
			
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception in parse body : ", ex);
		}
		return null;
	}
	/**
	 * false reads the oldest chunk without removing it and leaves chunkCounter unchanged.
	 */
	public String getResponseString(boolean removeResponse)
	{
		if(removeResponse){
			return getResponseString();
		}

		try{
			if(chunked || websocket || asyncmode || streammode)
			{
				byte[] data = (byte[]) this.responseChunkQueue.peek();
				if(data != null)
				{
					return new String(data, "UTF-8");
				}
			}
		}catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception in getResponseString : ", ex);
		}

		try
		{
			if(body == null)
			{
				return null;
			}
			return new String(this.body, "UTF-8");

		}catch (Exception ex) {
			logger.log(Level.INFO, "Exception in getResonse String :: ", ex);
		}
		return null;
	}

	/**
	 * (false, true) on a chunked response returns the newest chunk, found at index chunkCounter -
	 * 1 of the queue's array, and on a non-chunked one gives null. (false, false) peeks like the
	 * public overload, and (true, any) polls.
	 */
	private String getResponseString(boolean removeResponse,boolean latestData){
		try{
			if(!removeResponse && latestData && chunked)
			{
				Object[] dataArray = this.responseChunkQueue.toArray();

				byte[] databytes = (byte[]) dataArray[chunkCounter-1];
				if(databytes != null)
				{
					return new String(databytes, "UTF-8");
				}
				return null;
			}
			else if(!removeResponse && !latestData){
				return getResponseString(false);
			}
			else if(!removeResponse){
				return null;
			}
			else
				return getResponseString();
		}catch (Exception e) {
			logger.log(Level.INFO,"Exception in getResponseString : ",e);
		}
		return null;
	}

	/**
	 * Only chunked, stream and websocket modes read the queue here; in async mode the body is
	 * returned.
	 */
	public byte[] getRawResponseData()
	{
		if(chunked || streammode ||  websocket)
		{
			byte[] data = (byte[]) this.responseChunkQueue.poll();
			if(data != null)
			{
				this.chunkCounter -= 1;
				return data;
			}
		}
		return this.body;
	}

	public boolean isChunked()
	{
		return this.chunked;
	}
	/**
	 * Also false when no queue was ever created, since the size call then throws.
	 */
	public boolean isChunkAvailable()
	{
		try{
			if(this.responseChunkQueue.size() <= 0)
			{
				return false;
			}
			return true;
		}catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Only the first call replaces the queue, discarding any chunks queued before it.
	 */
	public void setAsyncMode()
	{
		if(!this.asyncmode)
		{
			this.asyncmode = true;
			this.responseChunkQueue = new ConcurrentLinkedQueue();
		}

	}

	public void setStreamMode()
	{
		if(!this.streammode)
		{
			this.streammode = true;
			this.responseChunkQueue = new ConcurrentLinkedQueue();
		}

	}

	public boolean isBodyEmpty()
	{
		return ((this.body == null) || (this.body.length == 0));
	}

	/**
	 * Polls the queue whatever the mode and never falls back to the body; returns null when no
	 * chunk is waiting.
	 */
	public byte[] getCompleteRawData()
	{
			byte[] data = (byte[]) this.responseChunkQueue.poll();
			if(data != null)
			{
				this.chunkCounter -= 1;
				return data;
			}
		return null;
	}

	void setMultipartData(Multipart multipart) {
            this.multipartData = multipart;
        }

        public Multipart getMultipartData() {
            return this.multipartData;
        }
}
