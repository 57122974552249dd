// Stand-in for the APM agent's instrumented request (the agent cannot be had): its type, URL, times
// and outcome.
package com.zoho.instrument;

/**
 * Holds a request's type, URL, times and error; complete stamps endTime, which toString reports.
 */
public class Request
{
	private int requestType;
	private String url;
	private long startTime = System.currentTimeMillis();
	private long actualStartTime = startTime;
	private long endTime = -1L;
	private Exception error;

	public void setRequestType(int requestType)
	{
		this.requestType = requestType;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setActualStartTime(long actualStartTime)
	{
		this.actualStartTime = actualStartTime;
	}

	public void complete()
	{
		endTime = System.currentTimeMillis();
	}

	public void complete(Exception error)
	{
		this.error = error;
		complete();
	}

	public String toString()
	{
		return "type=" + requestType + " url=" + url + " start=" + startTime + " actualstart=" + actualStartTime + " end=" + endTime + (error == null ? "" : " error=" + error);
	}
}
