/*
 * Each test opens BufferedQueue instances on a JUnit temporary directory under the name "q" and
 * checks one behaviour: ordering across drop, get, close and reopen; removal by closeAndClear;
 * peek racing closeAndClear and open; an add held inside a QueueListener against close; the
 * category calls get(category, id), handleAck and getUnAckData; a vanished spill directory; and
 * swapQueues. Persistence is observed by a second instance on the same directory and name, so each
 * writer is closed first.
 */
package com.adventnet.wms.servercommon.components.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The queue under the task managers and executors: it spills to files past its in-memory size and
 * keeps them, in order, across a close and a reopen.
 */
class BufferedQueueTest
{
	@Test
	void keepsOrderAcrossSpillFilesAndAReopen(@TempDir File dir)
	{
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 3, false, "TES", "test");
		for(int i = 1; i <= 8; i++)
		{
			assertTrue(queue.add("e" + i));
		}
		assertEquals("e1", queue.peek());
		// peek left e1 in place, so dropping two removes e1 and e2 and the next get returns e3.
		assertTrue(queue.drop(2));
		assertEquals("e3", queue.get());
		queue.close();

		BufferedQueue reopened = new BufferedQueue(dir.getPath(), "q", 3, false, "TES", "test");
		List<Object> rest = new ArrayList<Object>();
		while(!reopened.isEmpty())
		{
			rest.add(reopened.get(5));
		}
		// Eight added, two dropped and one taken leave five, e4 to e8, in the order they were
		// added.
		assertEquals(List.of("e4", "e5", "e6", "e7", "e8"), rest);
	}

	@Test
	void closeAndClearLeavesNothingForTheNextQueue(@TempDir File dir)
	{
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 2, false, "WCP", "test");
		for(int i = 1; i <= 5; i++)
		{
			queue.add("e" + i);
		}
		// A new queue on the same directory and name must start empty, so closeAndClear has to
		// remove what close would otherwise keep.
		queue.closeAndClear();
		assertTrue(new BufferedQueue(dir.getPath(), "q", 2, false, "WCP", "test").isEmpty());
	}

	@Test
	void closeAndClearWhileAConsumerPeeksEndsForBoth(@TempDir File dir) throws Exception
	{
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 2, false, "WCP", "test");
		Thread consumer = new Thread(() -> {
			for(int i = 0; i < 200000; i++)
			{
				queue.peek();
			}
		});
		Thread closer = new Thread(() -> {
			for(int i = 0; i < 2000; i++)
			{
				queue.closeAndClear();
				queue.open();
			}
		});
		consumer.setDaemon(true);
		closer.setDaemon(true);
		consumer.start();
		closer.start();
		consumer.join(5000);
		closer.join(5000);
		assertFalse(consumer.isAlive() || closer.isAlive(), "deadlocked");
	}

	@Test
	void anAddAcceptedWhileTheQueueClosesIsKept(@TempDir File dir) throws Exception
	{
		CountDownLatch inAdd = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 3, false, new QueueListener()
		{
			public void onAdd(Object obj)
			{
				inAdd.countDown();
				try
				{
					release.await();
				}
				catch(InterruptedException e)
				{
				}
			}

			public void onRemove(Object obj)
			{
			}
		}, "TES", "test");
		Thread first = new Thread(() -> queue.add("e1"));
		first.start();
		// The first add is now parked in onAdd, so the second add and the close started after it
		// both have to wait behind it.
		inAdd.await();
		boolean[] added = new boolean[1];
		Thread second = new Thread(() -> added[0] = queue.add("e2"));
		second.start();
		waitUntil(second, Thread.State.WAITING);
		Thread closer = new Thread(queue::close);
		closer.start();
		waitUntil(closer, Thread.State.WAITING);
		release.countDown();
		first.join();
		second.join();
		closer.join();

		BufferedQueue reopened = new BufferedQueue(dir.getPath(), "q", 3, false, "TES", "test");
		assertEquals("e1", reopened.get());
		// The second add may be accepted or refused while the close is pending; either is allowed,
		// but one that returned true must come back after the reopen.
		assertEquals(added[0] ? "e2" : null, reopened.get());
	}

	@Test
	void anAckForACategoryRestoredFromDiskRemovesItsItem(@TempDir File dir)
	{
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 3, 5);
		queue.add("e1");
		// Taking e1 under category "s" with id 1 leaves it un-acknowledged, and the reopened queue
		// is expected to restore that so the ack can remove it.
		assertEquals("e1", queue.get("s", 1));
		queue.close();

		BufferedQueue reopened = new BufferedQueue(dir.getPath(), "q", 3, 5);
		assertEquals("e1", reopened.getUnAckData("s", 1));
		reopened.handleAck("s", 1);
		assertTrue(reopened.getUnAckQueue("s").isEmpty());
	}

	@Test
	void aRingThatCannotBeSpilledIsRefusedAndSpilledOnceItCanBe(@TempDir File dir)
	{
		File spill = new File(dir, "spill");
		BufferedQueue queue = new BufferedQueue(spill.getPath(), "q", 2, false, "TES", "test");
		queue.add("e1");
		queue.add("e2");
		// File.delete only removes an empty directory, so this also shows the first two adds wrote
		// nothing into it.
		assertTrue(spill.delete());
		// With two already held, a third item needs the spill directory, so the add returns false
		// until it exists again.
		assertFalse(queue.add("e3"));
		assertTrue(spill.mkdir());
		assertTrue(queue.add("e3"));
		assertEquals(List.of("e1", "e2", "e3"), List.of(queue.get(), queue.get(), queue.get()));
	}

	@Test
	void callersRacingForTheLastPlaceOfACategoryTakeOneItem(@TempDir File dir) throws Exception
	{
		BufferedQueue queue = new BufferedQueue(dir.getPath(), "q", 20, 1);
		queue.add("e0");
		queue.get("s", 0);
		queue.handleAck("s", 0);
		for(int round = 1; round <= 50; round++)
		{
			CountDownLatch start = new CountDownLatch(1);
			List<Thread> callers = new ArrayList<Thread>();
			List<Object> taken = new ArrayList<Object>();
			for(int i = 0; i < 8; i++)
			{
				queue.add("e" + i);
				// Ids never repeat across rounds: round 1 uses 8 to 15 and round 50 uses 400 to
				// 407, none of them the 0 used before.
				long id = round * 8 + i;
				Thread caller = new Thread(() -> {
					try
					{
						start.await();
					}
					catch(InterruptedException e)
					{
					}
					Object obj = queue.get("s", id);
					synchronized(taken)
					{
						if(obj != null)
						{
							taken.add(id);
						}
					}
				});
				caller.start();
				callers.add(caller);
			}
			start.countDown();
			for(Thread caller : callers)
			{
				caller.join();
			}
			assertEquals(1, taken.size(), "round " + round);
			// Acknowledging the winner frees the category's place and dropAll discards the seven
			// items left, so the next round starts the same way.
			queue.handleAck("s", (Long) taken.get(0));
			queue.dropAll();
		}
	}

	@Test
	void swappingQueuesWithoutAckMapsMovesTheItems(@TempDir File dir)
	{
		BufferedQueue from = new BufferedQueue(new File(dir, "from").getPath(), "q", 3, false, "TES", "test");
		BufferedQueue to = new BufferedQueue(new File(dir, "to").getPath(), "q", 3, false, "TES", "test");
		from.add("e1");
		from.add("e2");
		from.swapQueues(from, to);
		assertEquals(List.of("e1", "e2"), List.of(to.get(), to.get()));
	}

	// Waits until the thread parks, or ends when nothing makes it wait.
	private static void waitUntil(Thread thread, Thread.State state) throws InterruptedException
	{
		while(thread.getState() != state && thread.getState() != Thread.State.TERMINATED)
		{
			Thread.sleep(1);
		}
	}
}
