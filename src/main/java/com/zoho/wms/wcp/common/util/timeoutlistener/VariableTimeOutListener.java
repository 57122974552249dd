package com.zoho.wms.wcp.common.util.timeoutlistener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks entries that expire at a given time. A tracker thread scans them every interval: an entry
 * whose time has passed and that isExpired accepts is handed to handleExpired in one batch with the
 * others; one that isInvalidEntry reports is dropped silently.
 */
public abstract class VariableTimeOutListener
{
	private static Logger logger = Logger.getLogger(VariableTimeOutListener.class.getName());

	private final ConcurrentHashMap<Object, Long> entries = new ConcurrentHashMap<Object, Long>();

	protected VariableTimeOutListener(String thdName, long interval)
	{
		Thread tracker = new Thread(() -> track(interval), thdName + "-tracker");
		tracker.setDaemon(true);
		tracker.start();
	}

	public abstract boolean isExpired(Object object);

	public abstract boolean isInvalidEntry(Object object, long expiryTime);

	public abstract void handleExpired(ArrayList objects);

	/**
	 * True when the same object may come back with a new expiry time (update); the default keeps
	 * one time per object.
	 */
	public boolean isVaryingTOLEntry()
	{
		return false;
	}

	public void touch(long expiryTime, Object obj)
	{
		entries.put(obj, expiryTime);
	}

	public void update(long oldExpiryTime, long newExpiryTime, Object obj)
	{
		entries.put(obj, newExpiryTime);
	}

	public void remove(long expiryTime, Object obj)
	{
		entries.remove(obj);
	}

	public int size()
	{
		return entries.size();
	}

	private void track(long interval)
	{
		while (true)
		{
			try
			{
				Thread.sleep(interval);
				ArrayList expired = new ArrayList();
				long now = System.currentTimeMillis();
				Iterator<Map.Entry<Object, Long>> itr = entries.entrySet().iterator();
				while (itr.hasNext())
				{
					Map.Entry<Object, Long> entry = itr.next();
					if (now < entry.getValue())
					{
						continue;
					}
					if (isExpired(entry.getKey()))
					{
						expired.add(entry.getKey());
						itr.remove();
					}
					else if (isInvalidEntry(entry.getKey(), entry.getValue()))
					{
						itr.remove();
					}
				}
				if (!expired.isEmpty())
				{
					handleExpired(expired);
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (Throwable e)
			{
				logger.log(Level.INFO, "Exception in VariableTimeOutListener tracker", e);
			}
		}
	}
}
