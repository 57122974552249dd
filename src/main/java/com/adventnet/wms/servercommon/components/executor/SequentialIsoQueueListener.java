package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.components.queue.QueueListener;

/**
 * Keeps the persisted in/out counts of one queue of an IsolatedSequentialTaskEngine: every event
 * added to or taken from the queue is counted against the queue's index.
 */
public class SequentialIsoQueueListener implements QueueListener
{
	private final String filePath;
	private final String fileName;
	private final int queueId;
	private final IsolatedSequentialTaskEngine isoTE;

	public SequentialIsoQueueListener(String filePath, String fileName, int queueId, IsolatedSequentialTaskEngine isoTE)
	{
		this.filePath = filePath;
		this.fileName = fileName;
		this.queueId = queueId;
		this.isoTE = isoTE;
	}

	@Override
	public void onAdd(Object obj)
	{
		isoTE.incrementInQueue(queueId);
	}

	@Override
	public void onRemove(Object obj)
	{
		isoTE.incrementOutQueue(queueId);
	}

	@Override
	public String toString()
	{
		return filePath + "/" + fileName + "[" + queueId + "]";
	}
}
