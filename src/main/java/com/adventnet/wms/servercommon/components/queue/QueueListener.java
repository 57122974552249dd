package com.adventnet.wms.servercommon.components.queue;

/**
 * Told of each object that a BufferedQueue takes in and hands out.
 */
public interface QueueListener
{
	public void onAdd(Object obj);

	public void onRemove(Object obj);
}
