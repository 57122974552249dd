package com.adventnet.wms.common;

/**
 * The reply of an HTTP request made by HttpConnection: its status code and the decoded data (or the
 * raw text when it could not be decoded).
 */
public class WmsResponse
{
	private int statusCode;
	private Object data;

	public WmsResponse(int statusCode, Object data)
	{
		this.statusCode = statusCode;
		this.data = data;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public Object getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "status=" + statusCode + " data=" + data;
	}
}
