/*
 * Wraps java.net HttpURLConnection to send the parameters and headers stored on an instance to one
 * URL. Callers add parameters, headers or a tracking id first. They then call doGet or getRequest,
 * which put the parameters in the query string, or doPost or postRequest, which send them as a
 * form body, or getStream or getConnection. Each call opens a new connection with the stored
 * headers and timeouts. The joined response text is passed to HttpDataWraper.getObject, and the
 * response code is kept in statuscode for the WmsResponse wrappers and getStatusCode. I/O failures
 * become WMSCommunicationException and other failures become WMSException.
 */
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.exception.WMSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class HttpConnection
{
	private static final Logger logger = Logger.getLogger(HttpConnection.class.getName()); 
	
	private String url;
	/**
	 * Values are stored already turned into strings by HttpDataWraper.getString. Both tables keep
	 * their entries across requests, and a repeated key replaces the earlier value.
	 */
	private Hashtable params = new Hashtable();
	private Hashtable headers = new Hashtable();
	/**
	 * Timeouts are in milliseconds, as HttpURLConnection takes them: 3 s to connect and 20 s per
	 * read unless a constructor sets them.
	 */
	private int connectTimeOut = 3000;	
	private int readTimeOut = 20000;
	/**
	 * Set from each response code and read by getRequest, postRequest and getStatusCode. It stays
	 * 0 until a response arrives and keeps the previous value if a request fails before one.
	 */
	private int statuscode = 0;
	private String trackingId;
	/**
	 * Static, so all instances share it and tracking ids don't repeat within the JVM: successive
	 * calls with ip h1 give h1_0, then h1_1.
	 */
	private static AtomicLong counter = new AtomicLong();
	
	public HttpConnection(String url)
	{
		this.url = url;
	}
	
	public HttpConnection(String url, int readTimeOut)
	{
		this(url);
		this.readTimeOut = readTimeOut;
	}
	
	/**
	 * The read timeout comes before the connect timeout in the argument order.
	 */
	public HttpConnection(String url, int readTimeOut, int connectTimeOut)
	{
		this(url, readTimeOut);
		this.connectTimeOut = connectTimeOut;
	}
	
	public void addParameter(String key, Object value)
	{
		params.put(key, HttpDataWraper.getString(value));
	}
	
	public void addHeader(String key, String value)
	{
		// A null value is dropped instead of stored, since Hashtable rejects null values.
		if(value == null)
		{
			return;
		}
		headers.put(key, ""+value);
	}
	
	public void addTrackingId(String ip)
	{
		trackingId = ip + "_" + counter.getAndIncrement();
		addHeader("Tracking-Id", trackingId);
	}
	
	public WmsResponse getRequest() throws WMSException
	{
		// doGet has to run first because it sets statuscode, which the WmsResponse then records.
		Object response = doGet();
		return new WmsResponse(statuscode,response);
	}
		
	public Object doGet() throws WMSException
	{
		StringBuffer response = new StringBuffer();
		BufferedReader reader =null;
		try
		{
			HttpURLConnection uc = (HttpURLConnection)new URL(url+"?"+getParamString()).openConnection();
			uc.setReadTimeout(readTimeOut);
			uc.setConnectTimeout(connectTimeOut);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);
			setHeaders(uc);
			// For a status of 400 or above, getInputStream throws an IOException. The call then
			// ends in WMSCommunicationException although statuscode already holds the server's
			// status.
			statuscode =  uc.getResponseCode();
			uc.connect();
			reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined into one line before
			// it is parsed.
			while((line = reader.readLine()) != null)
			{
				response.append(line);
			}
		}
		catch(WMSException we)
		{
			we.printStackTrace();
			throw we;
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			throw new WMSCommunicationException("Server not reachable");
		}

		catch(Exception exp)
		{			
			exp.printStackTrace();
			logger.info("Communication Error : doGet : "+url+" : "+exp.getMessage());
			throw new WMSException("Communication Error : doGet : {0}",url);
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(Exception exp)
				{}
			}
		}
		return HttpDataWraper.getObject(response.toString());
	}
	
	public WmsResponse postRequest() throws WMSException
	{
		Object response = doPost();
		return new WmsResponse(statuscode,response);
	}
	
	public Object doPost() throws WMSException
	{
		StringBuffer response = new StringBuffer();
		BufferedReader reader =null;
		try
		{
			HttpURLConnection uc = (HttpURLConnection)new URL(url).openConnection();
			uc.setReadTimeout(readTimeOut );
			uc.setConnectTimeout(connectTimeOut);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);
			setHeaders(uc);
			uc.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream());
			// The body is the same encoded string doGet puts after '?', e.g. p1=v1&p2=a+b. It is
			// written and closed before the response code is read.
			writer.write(getParamString());
			writer.flush();
			writer.close();
			statuscode = uc.getResponseCode();
			reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String line = null;
			while((line = reader.readLine()) != null)
			{
				response.append(line);
			}
		}
		catch(WMSException we)
		{
			throw we;
		}
		catch(IOException ie)
		{
			throw new WMSCommunicationException("Server not reachable");
		}
		catch(Exception exp)
		{			
			exp.printStackTrace();
			logger.info("Communication Error : doPost : "+url+" : "+exp.getMessage());
			throw new WMSException("Communication Error : doPost : {0}",url);
		}
		finally
		{
			try
			{
				if(reader != null)
				{
					reader.close();
				}
			}
			catch(Exception exp)
			{
			}
		}
		return HttpDataWraper.getObject(response.toString());
	}
		
	/**
	 * The caller gets the open response stream and must close it. statuscode is set as in doGet.
	 */
	public InputStream getStream() throws WMSException
	{
		try
		{
			HttpURLConnection uc = (HttpURLConnection)new URL(url+"?"+getParamString()).openConnection();
			uc.setReadTimeout(readTimeOut);
			uc.setConnectTimeout(connectTimeOut);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);
			setHeaders(uc);
			statuscode = uc.getResponseCode();
			uc.connect();
			return uc.getInputStream();
		}
		catch(WMSException we)
		{
			we.printStackTrace();
			throw we;
		}
		catch(IOException ie)
		{			
			throw new WMSCommunicationException("Server not reachable");
		}

		catch(Exception exp)
		{			
			logger.info("Communication Error : getStream : "+url+" : "+exp.getMessage());
			throw new WMSException("Communication Error : getStream : {0}",url);
		}		
	}
	
	/**
	 * Connects to the bare URL without parameters and without setting statuscode, and leaves all
	 * reading and writing to the caller.
	 */
	public URLConnection getConnection() throws WMSException
	{
		try
		{
			URLConnection uc = (URLConnection)new URL(url).openConnection();
			uc.setReadTimeout(readTimeOut);
			uc.setConnectTimeout(connectTimeOut);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);
			setHeaders(uc);
			uc.connect();
			return uc;
		}
		catch(IOException ie)
		{
			throw new WMSCommunicationException("Server not reachable");
		} 
		catch(Exception exp)
		{			
			logger.info("Communication Error : getOutputStream : "+url+" : "+exp.getMessage());
			throw new WMSException("Communication Error : getStream : {0}",url);
		}		
	}
	
	/**
	 * Must run before the connection is opened, because setRequestProperty throws
	 * IllegalStateException once it is connected.
	 */
	private void setHeaders(URLConnection uc)
	{
		Enumeration e = headers.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = (String)headers.get(key);
			uc.setRequestProperty(key, value);
		}
	}
	
	/**
	 * Builds key=value pairs joined by '&', each side URL-encoded as UTF-8 so that spaces become
	 * '+'. The order follows Hashtable enumeration, not insertion. With no parameters it returns
	 * an empty string, and the GET URL then ends in '?'.
	 */
	private String getParamString() throws WMSException
	{
		StringBuffer pstr = new StringBuffer();
		Enumeration e = params.keys();
		String key = null;
		String value = null;
		try
		{
			if(e.hasMoreElements())
			{
				key = (String)e.nextElement();
				value = (String)params.get(key);
				pstr.append(URLEncoder.encode(key,"UTF-8"));
				pstr.append("=");
				pstr.append(URLEncoder.encode(value,"UTF-8"));
			}
			while(e.hasMoreElements())
			{
				key = (String)e.nextElement();
				value = (String)params.get(key);
				pstr.append("&");
				pstr.append(URLEncoder.encode(key,"UTF-8"));
				pstr.append("=");
				pstr.append(URLEncoder.encode(value,"UTF-8"));
			}
		}
		catch(Exception exp)
		{
			// Reports the pair that was being encoded when the failure happened.
			throw new WMSException("Invalid param / value [" +key+"]="+value );
		}
		return pstr.toString();
	}
	
	public int getStatusCode()
	{
		return statuscode;
	}
	
	public String getTrackingId()
	{
		return trackingId;
	}
	
	public static void main(String args[]) throws Exception
	{
		// Manual check that posts two parameters to a local endpoint and prints the parsed reply.
		HttpConnection con = new HttpConnection("http://localhost:6060/testsv1");
		con.addParameter("p1", "v1");
		con.addParameter("p2", "v2");
		System.out.println(con.doPost());
	}
}
