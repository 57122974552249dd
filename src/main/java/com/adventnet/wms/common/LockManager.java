package com.adventnet.wms.common;

import java.util.HashMap;

/**
 * One monitor object per key: lock(key) returns the key's object (the same one to every caller
 * until each has called release(key)), and the object is dropped when the last holder releases it.
 */
public class LockManager
{
	private final HashMap<String, Lock> locks = new HashMap<String, Lock>();

	private static class Lock
	{
		private int holders = 0;
	}

	public synchronized Object lock(String key)
	{
		Lock lock = locks.get(key);
		if(lock == null)
		{
			lock = new Lock();
			locks.put(key, lock);
		}
		lock.holders++;
		return lock;
	}

	public synchronized void release(String key)
	{
		Lock lock = locks.get(key);
		if(lock != null && --lock.holders <= 0)
		{
			locks.remove(key);
		}
	}
}
