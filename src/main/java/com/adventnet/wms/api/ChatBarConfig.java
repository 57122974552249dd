package com.adventnet.wms.api;

import java.util.Hashtable;

/**
 * The ChatBarConfig class holds the chat bar configuration for the current thread.
 * 
 */

public class ChatBarConfig {

	/**
	 * Each thread sees only its own config. get returns null on a thread that never called set.
	 */
	private static ThreadLocal chatbarconfigtl = new ThreadLocal();

	/**
	 * This method is used to set the chatbarconfiguration.
	 * @param config The configuration is set.
	 */
	
	public static void set(Hashtable config)
	{
			chatbarconfigtl.set(config);
	}

	/** 
	 * This method is used to get the chatbarconfiguration.
	 * @return the configured value.
	 */
	 
	public static Hashtable get()
	{
			return (Hashtable)chatbarconfigtl.get();
	}

	/** 
	 * This method is used to remove the chatbarconfiguration details.
	 * 
	 */
	 	
	public static void clear()
	{
			// Pooled threads keep the value until it is removed, so call this when the thread's
			// work ends.
			chatbarconfigtl.remove();
	}
	
	/** 
	 * This method is used to get the threadlocal value of chatbar configuration.
	 * @return the thread local holding the configuration.
	 */	
	public static ThreadLocal getThreadLocalObject()
	{
			return chatbarconfigtl;
	}
}
