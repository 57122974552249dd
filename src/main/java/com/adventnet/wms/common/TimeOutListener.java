package com.adventnet.wms.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks touched objects and hands the expired ones to handleExpired. Objects are kept from the
 * least to the most recently touched (equals and hashCode decide which entry a touch refreshes);
 * every interval, after a first wait of startdelay, the tracker thread takes them from the least
 * recent on while isExpired says so.
 */
public abstract class TimeOutListener extends Thread
{
	private static final Logger logger = Logger.getLogger(TimeOutListener.class.getName());

	private final LinkedHashMap<Object, Object> lru = new LinkedHashMap<Object, Object>(100, 0.75F, true);
	private final long interval;
	private final long startdelay;

	protected TimeOutListener(String thdName, long interval, long startdelay)
	{
		super("TimeOutListener/" + thdName);
		this.interval = Math.max(100, interval);
		this.startdelay = startdelay;
		setDaemon(true);
		start();
	}

	protected TimeOutListener(String thdName, long interval)
	{
		this(thdName, interval, interval);
	}

	public abstract boolean isExpired(Object obj);

	public abstract void handleExpired(ArrayList<Object> expList);

	public void touch(Object obj)
	{
		synchronized(lru)
		{
			lru.remove(obj);
			lru.put(obj, obj);
		}
	}

	public void remove(Object obj)
	{
		synchronized(lru)
		{
			lru.remove(obj);
		}
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(startdelay);
		}
		catch(InterruptedException ie)
		{
		}
		while(true)
		{
			ArrayList<Object> expList = new ArrayList<Object>();
			synchronized(lru)
			{
				for(Iterator<Object> it = lru.values().iterator(); it.hasNext();)
				{
					Object obj = it.next();
					if(!isExpired(obj))
					{
						break;
					}
					expList.add(obj);
					it.remove();
				}
			}
			try
			{
				if(!expList.isEmpty())
				{
					handleExpired(expList);
				}
				Thread.sleep(interval);
			}
			catch(InterruptedException ie)
			{
				return;
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, "Error in handling expired entries of " + getName(), e);
			}
		}
	}
}
