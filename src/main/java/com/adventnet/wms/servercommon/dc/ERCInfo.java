/*
 * Carries an external-call result as a status plus a short message. It exposes them as a two-key
 * Hashtable or as a string encoded by HttpDataWraper.
 */
package com.adventnet.wms.servercommon.dc;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class ERCInfo
{
	private ERC_STATUS status;
	private String message;
	
	
	public static  enum ERC_STATUS
	{
		FAILURE(1,"failure") , SUCCESS(2,"success");
		private int statusCode;
		private String statusMsg;
		ERC_STATUS(int statusCode, String status)
		{
			this.statusCode = statusCode;
			this.statusMsg = status;
		}
		public String getStatusMessage()
		{
			return this.statusMsg;
		}
	}
	
	/**
	 * The message is trimmed, then cut to its first 120 characters, so a 150-character message
	 * keeps 120. A null message throws NullPointerException.
	 */
	public ERCInfo(ERC_STATUS status, String message)
	{
		this.status = status;
		String msg = message.trim();
		this.message = (msg.length()<= 120)? msg: msg.substring(0,120);
	}
	
	 public String getStatus()
	 {
		return status.getStatusMessage();
	 }
	 
	 public String getMessage()
	 {
		 return message;
	 }
	 
	 public Hashtable<String,Object> wrap()
	 {
		Hashtable<String,Object> result = new Hashtable<String,Object>();
		result.put("status",getStatus());
		result.put("message", message);
		return result;
	 }
	
	@Override
	public String toString()
	{
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("status", getStatus());
		result.put("message", message);
		return HttpDataWraper.getString(result);
	}
}
