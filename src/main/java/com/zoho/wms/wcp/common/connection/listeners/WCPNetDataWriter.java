package com.zoho.wms.wcp.common.connection.listeners;

import java.util.Hashtable;

/**
 * Outbound queue of one seed position of a pool: packets added here are taken by that position's
 * connections and written.
 */
public interface WCPNetDataWriter
{
	public Object poll(long timeout);

	public void add(Object data);

	public int size();

	public boolean isEmpty();

	public void interruptIfEmpty();

	public void close();

	public void open();

	public void unRegisterBQ();

	public Hashtable getStats();

	public Object getQueue();
}
