package com.adventnet.wms.servercommon.components.executor;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An engine's priority queues hand out events by their thread ratios (2 medium, 1 high, 1 low threads: per
 * cycle 4 high, 2 medium, 4 low).
 */
class TaskQueueGroupTest
{
	@Test
	void eventsLeaveByPriorityRatio() throws Exception
	{
		TaskQueueGroup group = new TaskQueueGroup("prio" + System.nanoTime(), 2, 1, 1, 100);
		for(String name : new String[]{"h1", "h2", "h3", "h4", "m1", "m2", "m3", "m4", "l1", "l2", "l3", "l4"})
		{
			WmsEvent event = new WmsEvent();
			event.setOpr(name);
			event.setTaskPriority(name.startsWith("h") ? 1 : name.startsWith("l") ? -1 : 0);
			group.add(event);
		}
		assertEquals(List.of("h1", "h2", "h3", "h4", "m1", "m2", "l1", "l2", "l3", "l4", "m3", "m4"), take(group, 12));
		assertEquals("invalid queueid", group.drain("nosuchqueue", -1));
	}

	/** The oprs of the first count events the group hands out, in order, taken for up to 10 s. */
	private static List<String> take(TaskQueueGroup group, int count) throws InterruptedException
	{
		List<String> order = new ArrayList<String>();
		long end = System.currentTimeMillis() + 10000;
		while(order.size() < count && System.currentTimeMillis() < end)
		{
			WmsEvent event = group.getEvent();
			if(event == null)
			{
				Thread.sleep(5);
			}
			else
			{
				order.add(event.getOpr());
			}
		}
		return order;
	}

	@Test
	void normalEventsLeaveWithoutMediumThreads() throws Exception
	{
		TaskQueueGroup group = new TaskQueueGroup("nomedium" + System.nanoTime(), 0, 1, 1, 100);
		WmsEvent event = new WmsEvent();
		event.setOpr("m1");
		group.add(event);
		assertEquals(List.of("m1"), take(group, 1));
	}
}
