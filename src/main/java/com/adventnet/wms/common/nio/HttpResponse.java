package com.adventnet.wms.common.nio;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Response object for which can be got from the HTTPRequestWrapper object, which wraps the REQUEST.
 * All the response headers sent by the server can be got using the <code>getResponseHeaders</code> method.
 * Using the response headers, user should be able to decide whether the response is chunked or not.
 * If response is chunked, it is left to the user to accumulate the data. 
 * @see HttpRequestWrapper
 *
 */

public class HttpResponse {
	

	private HashMap responseHeaders;
	private String body;
	private boolean chunked = false;
	private ConcurrentLinkedQueue responseChunkQueue = null;
	private int responsecode;
	private String responsemessage;
	private int chunkCounter;
	/**
	 * The queue may hold MAX_CHUNK_COUNT + 1 entries. With 25, the 27th addChunk drops the oldest
	 * chunk and leaves 26. A value of -1 disables the limit.
	 */
	private int MAX_CHUNK_COUNT = 25;
	private boolean websocket = false;
	
	HttpResponse () {
		responseHeaders = new HashMap();
	}
	
	protected void setResponseChunkQueueLimit(int limit) {
		MAX_CHUNK_COUNT = limit;
	}
	
	protected void setResponseCode(String responsecode) {
		this.responsecode = Integer.parseInt(responsecode);
	}
	public int getResponseCode() {
		return this.responsecode;
	}
	protected void setResponseMessage(String responsemessage) {
		this.responsemessage = responsemessage;
	}
	/**
	 * The key is stored untrimmed, so getResponseHeader needs the exact key. Only the chunked
	 * check ignores case and whitespace.
	 */
	protected void addHeader(String key,String value) {
		this.responseHeaders.put(key, value);
		if ( ( key.trim().toLowerCase().equals("transfer-encoding") ) && ( value.trim().toLowerCase().equals("chunked")) ) {
			chunked = true;
			// A repeated chunked header replaces the queue and drops any chunks already queued.
			responseChunkQueue = new ConcurrentLinkedQueue();
		}
	}
	
	/**
	 * Websocket mode makes getResponseString drain the queue but leaves isChunked false.
	 */
	protected void prepareWSResponseQueue() {
		websocket = true;
		responseChunkQueue = new ConcurrentLinkedQueue();
	}
	
	protected void setBody(char [] body) {
		this.body = new String(body);
	}
	
	/**
	 * Decodes with the platform default charset.
	 */
	protected void setBody(byte [] body) {
		this.body = new String(body);
	}
	
	/**
	 * The queue exists only after a chunked header or prepareWSResponseQueue. chunkCounter mirrors
	 * the queue size.
	 */
	public void addChunk(byte[] data) {
		int size = responseChunkQueue.size();
		if(MAX_CHUNK_COUNT != -1 && size > MAX_CHUNK_COUNT) {
			responseChunkQueue.poll();
			chunkCounter--;
		}
		responseChunkQueue.add(data);
		chunkCounter++;
	}

	
	/**
	 * Returns only response headers
	 * @return
	 */
	public HashMap getResponseHeaders() {
		return responseHeaders;
	}
	
	/**
	 * Returns response header specified by key
	 * @param key
	 * @return
	 */
	public String getResponseHeader(String key) {
		return (String)responseHeaders.get(key);
	}
	
	/**
	 * Returns response body. If response body is chunked,user should call <code>isChunked</code>
	 * method to decide whether the response body is chunked or not.
	 * If so, it is left to the user to accumulate the data.
	 * 
	 * @see #isChunked()
	 * 
	 * 
	 * @return
	 */
	public String getResponseString() {
		// Each call consumes one chunk. Once the queue is empty, body is returned instead.
		if(chunked || websocket) {
			byte [] data = (byte[]) responseChunkQueue.poll();
			if(data != null) {
				chunkCounter--;
				return new String(data);
			}
		}
		return body; 
	}
	
	public String getResponseString(boolean removeResponse) {
		if (removeResponse) {
			return getResponseString();
		}
		else {
			// A non-removing read peeks only in chunked mode. In websocket mode it returns body.
			if (chunked) {
				byte [] data = (byte[]) responseChunkQueue.peek();
				if(data != null) {
					return new String(data);
				}
			}
		}
		return body; 
	}
	
	private String getResponseString(boolean removeResponse, boolean latestData) {
		try {
				if (!removeResponse && latestData) {
					if (chunked) {
						Object[] dataArray = responseChunkQueue.toArray(); 
						// chunkCounter - 1 indexes the newest chunk. An empty queue throws inside
						// the try, and the method returns null.
						byte [] databytes = (byte[]) dataArray[chunkCounter-1];
						if (databytes != null) {
							return new String(databytes);
						}
					}
					return null;
				} 
				else if (!removeResponse && !latestData) {
					return getResponseString(false);
				} 
				else if (removeResponse) {
					return getResponseString();
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public byte[] getRawResponseData() {
		if(chunked) {
			byte [] data = (byte[]) responseChunkQueue.poll();
			if(data != null) {
				chunkCounter--;
				return data;
			}
		}
		if(body != null) {
			// Re-encodes body with the platform default charset, so the bytes may differ from
			// those received.
			return body.getBytes();
		}
		return null;
	}
	
	public boolean isChunked() {
		return chunked;
	}
	
	/**
	 * Returns one queued chunk per call and null once the queue is drained. It never falls back to
	 * body.
	 */
	public byte [] getCompleteRawData() {
		{
			byte [] data = (byte[]) responseChunkQueue.poll();
			if(data != null) {
				chunkCounter--;
				return data;
			}
		}
		return null;
	}
	
}
