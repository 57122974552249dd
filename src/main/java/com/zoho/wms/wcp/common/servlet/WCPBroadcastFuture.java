package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.callback.WCPBrdCstCBListnr;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Future of a request sent to several servers: one response per ip, gathered as they come.
 */
public class WCPBroadcastFuture
{
	private final WCPRequest req;
	private final WCPBrdCstCBListnr listener;
	private final Hashtable<String, WCPResponse> responses = new Hashtable<String, WCPResponse>();
	private CountDownLatch pending;

	public WCPBroadcastFuture(WCPRequest req, WCPBrdCstCBListnr listener)
	{
		this.req = req;
		this.listener = listener;
	}

	/**
	 * The listener to give each single request sent for the ip.
	 */
	public WCPResponseCBListener getListener(final String ip)
	{
		return new WCPResponseCBListener()
		{
			public void onResponse(WCPRequest request, WCPResponse res)
			{
				addResponse(ip, res);
			}

			public void onError(WCPRequest request, WCPResponse res)
			{
				addResponse(ip, res);
			}
		};
	}

	public synchronized void setExpectedCount(int count)
	{
		pending = new CountDownLatch(count);
	}

	void addResponse(String ip, WCPResponse res)
	{
		responses.put(ip, res);
		if (listener != null)
		{
			listener.onResponse(ip, req, res);
		}
		boolean last;
		synchronized (this)
		{
			pending.countDown();
			last = pending.getCount() == 0;
		}
		if (last && listener != null)
		{
			listener.onComplete(req, responses);
		}
	}

	/**
	 * The responses by ip that came within the request's time-out.
	 */
	public Hashtable<String, WCPResponse> get()
	{
		try
		{
			pending.await(req.getTimeOutInMillis(), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return new Hashtable<String, WCPResponse>(responses);
	}

	public boolean isDone()
	{
		return pending != null && pending.getCount() == 0;
	}
}
