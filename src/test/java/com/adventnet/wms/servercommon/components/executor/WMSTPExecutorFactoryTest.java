/*
 * Builds a pool from a conf line that TestHome writes, runs a task on it, then blocks the pool
 * through the wmstpe runtime and checks that later work is held back and counted. Handler is named
 * in that line only by its class name, so its output reaches the test through the static HANDLED
 * queue.
 */
package com.adventnet.wms.servercommon.components.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;

import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The named pools of conf/wmstpexecutor.properties, and the "wmstpe" runtime that RuntimeAdmin
 * loads from conf/runtime.properties.
 */
class WMSTPExecutorFactoryTest
{
	static final LinkedBlockingQueue<String> HANDLED = new LinkedBlockingQueue<String>();

	public static class Handler implements WmsTask
	{
		@Override
		public void handle(Object obj)
		{
			// Records the argument and the worker thread's name, so the test can check both what
			// ran and that it ran on the recorder pool's thread.
			HANDLED.add(obj + "@" + Thread.currentThread().getName());
		}
	}

	@Test
	void namedPoolRunsItsTaskAndTheRuntimeBlocksIt() throws Exception
	{
		TestHome.write("conf/wmstpexecutor.properties", "recorder=1,2,60000," + Handler.class.getName() + ",10");
		assertTrue(WMSTPExecutorFactory.initialize());
		assertTrue(WMSTPExecutorFactory.execute("recorder", "first"));
		// If nothing arrives within 10 s, handled is null and the next line fails.
		String handled = HANDLED.poll(10, TimeUnit.SECONDS);
		assertTrue(handled.startsWith("first@"), handled);
		assertTrue(handled.contains("recorder"), handled);

		assertTrue(RuntimeAdmin.initialize("127.0.0.1"));
		Hashtable params = new Hashtable();
		params.put("opr", "block");
		params.put("name", "recorder");
		assertEquals("Successfully Blocked", RuntimeAdmin.execute("wmstpe", params).get("result"));
		WMSTPExecutorFactory.execute("recorder", "second");
		// An empty queue after 200 ms shows that the blocked pool did not run "second".
		assertNull(HANDLED.poll(200, TimeUnit.MILLISECONDS));
		// Without opr, the same name asks for the pool's counters; only the execute made while the
		// pool was blocked should count.
		params.remove("opr");
		assertEquals("1", RuntimeAdmin.execute("wmstpe", params).get("BlockedCount"));
	}

	@Test
	void wmstpeRuntimeReportsARefusedSizeChange() throws Exception
	{
		WMSThreadPoolExecutor pool = new WMSThreadPoolExecutor("sizes", 1, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new Handler());
		Hashtable params = new Hashtable();
		params.put("opr", "update");
		params.put("name", "sizes");
		params.put("core", "3");
		// A core size of 3 is above this pool's maximum of 2, so
		// ThreadPoolExecutor.setCorePoolSize refuses it with IllegalArgumentException, and the
		// runtime answers that exception's class name.
		assertEquals("java.lang.IllegalArgumentException", new WmstpeRuntime().getInfo(params).get("result"));
		pool.shutdown();
	}

	@Test
	void shutdownEndsWhenTheTaskItInterruptsThrowsAnError() throws Exception
	{
		// Lets the test wait until the task is inside its sleep, so shutdown surely interrupts a
		// running task.
		CountDownLatch started = new CountDownLatch(1);
		WMSThreadPoolExecutor pool = new WMSThreadPoolExecutor("failing", 1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), obj -> {
			started.countDown();
			try
			{
				Thread.sleep(60000);
			}
			catch(InterruptedException e)
			{
				throw new Error("interrupted by shutdown");
			}
		});
		pool.execute("job");
		assertTrue(started.await(10, TimeUnit.SECONDS));
		// The assertion runs on another thread and is abandoned after 10 s, so a shutdown that
		// hangs fails the test instead of blocking it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(pool.shutdown()));
	}

	@AfterAll
	static void shippedConf() throws Exception
	{
		TestHome.restore();
	}
}
