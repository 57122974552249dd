/*
 * Exception that carries a numeric response code and an error InputStream alongside the message.
 * getErrorResponse reads that stream once as UTF-8 and caches the text, so later calls return the
 * same string without reading again.
 */
package com.adventnet.wms.common.exception;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WMSCommunicationException extends WMSException
{
	private InputStream errorStream;
	private int responsecode=0;
	private StringBuilder error_response;
	
	public WMSCommunicationException(String msg)
	{
		super(msg);
	}
	
	/**
	 * The message-only constructor leaves the code at 0 and the stream null.
	 */
	public WMSCommunicationException(int responsecode, InputStream errorstream,String msg)
	{
		this(msg);
		errorStream = errorstream;
		this.responsecode=responsecode;
	}
	
	public InputStream getErrorStream()
	{
		return errorStream;
	}
	
	public int getResponseCode()
	{
		return responsecode;
	}
	
	public String getErrorResponse()
	{
		try
		{
			if(error_response==null)
			{
				error_response=new StringBuilder();
				
				InputStream stream=getErrorStream();
			
			    BufferedReader reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
			    
			    String line=null;
			    
			    // Lines are joined without separators, so "a\nb" comes back as "ab"; any read
			    // failure is swallowed and the text read so far is returned.
			    while ((line = reader.readLine()) != null) 
			    {
			        error_response.append(line);
			    }   
			}
		}
		catch(Exception ex){}
		
		return error_response.toString();
	}
}
