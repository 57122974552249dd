package com.adventnet.wms.servercommon.grid;

import java.util.Map;

/**
 * Answer of the admin server to an inter-DC access key check with data
 * (DC.verifyIDCAccessKeyAndGetData): status 0 when the key is valid, with the data it carries.
 */
public class VerifyIDCAccessKeyInfo
{
	private String data;
	private int status;
	private String message;

	public VerifyIDCAccessKeyInfo(String data, int status, String message)
	{
		this.data = data;
		this.status = status;
		this.message = message;
	}

	public VerifyIDCAccessKeyInfo(Map response)
	{
		Object d = response.get("data");
		this.data = d == null ? "" : String.valueOf(d);
		Object st = response.get("status");
		this.status = st == null ? 1 : Integer.parseInt(String.valueOf(st));
		Object msg = response.get("message");
		this.message = msg == null ? null : String.valueOf(msg);
	}

	public String getData()
	{
		return data;
	}

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isVerified()
	{
		return status == 0;
	}
}
