/*
 * Tracks outstanding events by request id and asks the dispatcher to retry any that stay untouched
 * longer than the configured timeout. TRACKER is the single instance; its private constructor
 * registers it with the base timeout listener under a fixed name and check interval. Entries are
 * TouchEvent wrappers whose equality rests only on the request id. Because of that, a fresh
 * wrapper built in touch or remove matches the tracked one whatever its timestamp.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.TimeOutListener;
import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class AcsEventTimeOutListener extends TimeOutListener
{
	
	private final long acseventTimeout = ConfManager.getEventTimeOut();

	public static final AcsEventTimeOutListener TRACKER = new AcsEventTimeOutListener();

	private AcsEventTimeOutListener()
	{
		super("AcsEventTimeOut",ConfManager.getEventTimeOutInterval());
	}
	
	public boolean isExpired(Object obj)
	{
		TouchEvent evt = (TouchEvent) obj;
		// Expiry is strictly greater than the timeout: with a 30000 ms timeout an event touched
		// exactly 30000 ms ago is still live.
		return System.currentTimeMillis() - evt.getTouchedTime() > acseventTimeout;
	}	
		
	public void handleExpired(ArrayList list)
	{
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			TouchEvent tvt = (TouchEvent)it.next();
			AcsEventDispatcher.retry(tvt.getReqId());
		}
	}

	/**
	 * The wrapper takes the current time as its touch time, so calling this again for the same
	 * reqid records a new, later time.
	 */
	public void touch(WmsEvent evt)
	{
		TouchEvent tevt = new TouchEvent(evt.getHeader("reqid"));
		TRACKER.touch(tevt);
	}

	public void remove(String reqId)
	{
		TouchEvent tevt= new TouchEvent(reqId);
		TRACKER.remove(tevt);
	}
	static class TouchEvent
	{
		String reqid = null;
		long touchtime = -1L;

		public TouchEvent(String reqid)
		{
			this.reqid = reqid;
			this.touchtime = System.currentTimeMillis();
		}
		public long getTouchedTime()
                {
                        return touchtime;
                }
		
		/**
		 * Only reqid counts; touch time is left out so a new wrapper can find and remove an older
		 * one.
		 */
		public boolean equals(Object evt)
        	{
                	if(evt instanceof TouchEvent)
                	{
                        	return reqid.equals(((TouchEvent)evt).getReqId());
                	}
                	else
                	{
                        	return false;
                	}
        	}

		public int hashCode()
        	{
                	return reqid.hashCode();
        	}

		public String getReqId()
		{
			return reqid;
		}

		public String toString()
		{
			return "reqId="+reqid;
		}
	}
}
