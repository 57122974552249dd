package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.taskengine.WmsTask;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The task that the tests' conf names: every event it handles is queued with the thread that ran
 * it in the "handledby" data key; one whose "throw" data is "error" then fails with an Error.
 */
public class RecordingTask implements WmsTask
{
	static final LinkedBlockingQueue<WmsEvent> HANDLED = new LinkedBlockingQueue<WmsEvent>();

	@Override
	public void handle(WmsEvent event)
	{
		event.putData("handledby", Thread.currentThread().getName());
		event.putData("isolated", Boolean.toString(WmsTask.isIsolated()));
		HANDLED.add(event);
		if("error".equals(event.getData("throw")))
		{
			throw new Error("the task failed");
		}
	}

	@Override
	public boolean enQueueFilter(WmsEvent event)
	{
		return !"enqueue".equals(event.getData("reject"));
	}

	@Override
	public boolean deQueueFilter(WmsEvent event)
	{
		return !"dequeue".equals(event.getData("reject"));
	}

	@Override
	public void handleBounce(Hashtable bounceData, WmsEvent event)
	{
	}

	@Override
	public void handleDrain(WmsEvent event)
	{
		event.putData("handledby", "drain");
		HANDLED.add(event);
	}

	@Override
	public void handle(List<WmsEvent> list)
	{
		for(WmsEvent event : list)
		{
			event.putData("batchsize", Integer.toString(list.size()));
			handle(event);
		}
	}
}
