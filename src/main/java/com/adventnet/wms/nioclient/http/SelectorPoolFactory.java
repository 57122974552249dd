/*
 * Keeps SelectorPool instances in two static maps, normal and high-priority, keyed by the port as
 * a string. init builds a SelectorPoolImpl, calls its init, and stores it. The getters look up the
 * port, fall back to the -1 entry, and return null when neither exists. The maps are plain
 * HashMaps with no synchronization.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;

import java.io.IOException;
import java.util.HashMap;

public class SelectorPoolFactory 
{
	private static HashMap selectorPoolMap =  new HashMap();
	private static HashMap highpriorityselectorPoolMap = new HashMap();
	/**
	 * -1 is both the fallback map key and, as a count, the value that skips the high-priority
	 * pool.
	 */
	private static final int DEFAULT_PORT = -1;
	public static SelectorPool getInstance(int port)
	{
		// With only a default pool, getInstance(8080) misses "8080" and returns the "-1" entry.
		if(selectorPoolMap.containsKey(""+port))
			return (SelectorPool)selectorPoolMap.get(port+"");
		if(selectorPoolMap.containsKey(""+DEFAULT_PORT))
			return (SelectorPool)selectorPoolMap.get(DEFAULT_PORT+"");
		
		return null;
	}
	public static SelectorPool getHighPriorityInstance(int port)
	{
		if(highpriorityselectorPoolMap.containsKey(""+port))
			return (SelectorPool)highpriorityselectorPoolMap.get(""+port);
		if(highpriorityselectorPoolMap.containsKey(""+DEFAULT_PORT))
			return (SelectorPool)highpriorityselectorPoolMap.get(""+DEFAULT_PORT);
		
		return null;
	}
	
	public static void init(int port,int count) throws IOException
	{
		// Passing DEFAULT_PORT as highprioritycount means no high-priority pool is built.
		init(port,count,DEFAULT_PORT);
	}
	
	public static void init(int port,int count,int highprioritycount) throws IOException
	{
		init(port,count,highprioritycount,NioConfManager.getKeyActiveSelectTimeOut());
	}
	
	public static void initDefaultPool(int count) throws IOException
	{
		// Here DEFAULT_PORT fills the high-priority count, so no high-priority pool is built.
		initDefaultPool(count, DEFAULT_PORT, NioConfManager.getKeyActiveSelectTimeOut());
	}
	
	public static void initDefaultPool(int count,int timeout) throws IOException
	{
		initDefaultPool(count, DEFAULT_PORT, timeout);
	}
	
	public static void initDefaultPool(int count, int highprioritycount,int timeout)throws IOException
	{
		init(DEFAULT_PORT, count, highprioritycount, timeout);
	}
	public static void init(int port,int count,int highprioritycount,int timeout) throws IOException
	{
		SelectorPool httppool= new SelectorPoolImpl(count,timeout);
		httppool.init();
		// Calling init again for a port replaces its entry, and the earlier pool is not closed by
		// this code.
		selectorPoolMap.put(""+port,httppool);
		// Only exactly -1 skips this step; 0 or another negative still builds a pool, and this one
		// is built without the timeout argument.
		if(highprioritycount != -1) {
			SelectorPool highpriorityhttppool = new SelectorPoolImpl(highprioritycount);
			highpriorityhttppool.init();
			highpriorityselectorPoolMap.put(""+port, highpriorityhttppool);
		}
	}
}
