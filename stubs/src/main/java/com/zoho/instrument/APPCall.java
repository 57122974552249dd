// Stand-in for the APM agent's application call (the agent cannot be had): its start and end times.
package com.zoho.instrument;

public class APPCall
{
	protected long startTime = -1L;
	protected long actualStartTime = -1L;
	protected long endTime = -1L;

	public void start()
	{
		startTime = actualStartTime = System.currentTimeMillis();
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
}
