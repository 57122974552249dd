/*
 * Runs TaskExecutorService, the legacy TaskManager and DeferredExecutorService in-process against
 * conf written into the test home before they start: a parallel manager partm, a sequential
 * manager seqtm, a legacy engine and a deferred engine named batch, all running RecordingTask.
 * Tests post events and read the handled ones from RecordingTask.HANDLED, which clear() empties
 * before each test. The Order groups depend on one another: for example, "noisy" stays isolated
 * from order 3 on. Order 6 drains and shuts everything down, and shippedConf then restores the
 * home's conf.
 */
package com.adventnet.wms.servercommon.components.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * TaskExecutorService as the server starts it: managers from conf/taskmanager, the deferred engines
 * from conf/des and the legacy task manager from conf/taskengine, all under the server home.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskExecutorServiceTest
{
	/**
	 * The task class that every engine below names.
	 */
	private static final String TASK = RecordingTask.class.getName();

	@BeforeAll
	static void start() throws Exception
	{
		// partm is the parallel manager and seqtm the sequential one, as the tests treat them.
		TestHome.write("conf/taskmanager/taskmanager.conf", "partm=,false,2,4,60000,false", "seqtm=,true,,,,false");
		TestHome.write("conf/taskmanager/partm/taskengine.conf", "demo=100,1,1,1");
		// Engine demo maps tasks echo and batch, so events use opr demo.echo or demo.batch.
		TestHome.write("conf/taskmanager/partm/demo.properties", "echo=" + TASK, "batch=" + TASK);
		TestHome.write("conf/taskmanager/seqtm/taskengine.conf", "seqeng=100,2,1");
		TestHome.write("conf/taskmanager/seqtm/seqeng.properties", "echo=" + TASK);
		TestHome.write("conf/taskengine/taskengine.conf", "legacy=100,1");
		TestHome.write("conf/taskengine/legacy.properties", "echo=" + TASK);
		// A pass that finds the first event ripe and the second not yet ripe sends them apart; one
		// pass a second keeps the gap between the two adds from meeting a pass.
		TestHome.write("conf/des/deferredengine.conf", "batch=100,1000,10,partm,demo.batch,100,false");
		// DeferredExecutorService starts last, because its batch engine hands events to partm's
		// demo.batch.
		assertTrue(TaskExecutorService.initialise());
		assertTrue(com.adventnet.wms.servercommon.taskengine.TaskManager.initialize());
		assertTrue(DeferredExecutorService.initialise());
	}

	@BeforeEach
	void clear()
	{
		// Keeps events left over from an earlier test from being read by next().
		RecordingTask.HANDLED.clear();
	}

	/**
	 * A null manager leaves the manager unset, which sends the event to the legacy task manager.
	 */
	private static WmsEvent event(String manager, String opr, String id)
	{
		WmsEvent event = new WmsEvent();
		if(manager != null)
		{
			event.setManager(manager);
		}
		event.setOpr(opr);
		event.putData("id", id);
		return event;
	}

	private static WmsEvent next() throws InterruptedException
	{
		// Waits up to 10 seconds for the task to record an event; a null result fails the test.
		WmsEvent event = RecordingTask.HANDLED.poll(10, TimeUnit.SECONDS);
		assertNotNull(event, "no event handled");
		return event;
	}

	@Test
	@Order(1)
	void runsEventsOnParallelAndSequentialEngines() throws Exception
	{
		TaskExecutorService.execute(event("partm", "demo.echo", "p1"));
		WmsEvent handled = next();
		assertEquals("p1", handled.getData("id"));
		assertTrue(((String) handled.getData("handledby")).startsWith("TES/"));

		for(int i = 1; i <= 5; i++)
		{
			WmsEvent event = event("seqtm", "seqeng.echo", "s" + i);
			// All five events share the sequence "order" on the sequential engine, so they must
			// come back as s1 to s5.
			event.setSeqID("order");
			TaskExecutorService.execute(event);
		}
		for(int i = 1; i <= 5; i++)
		{
			assertEquals("s" + i, next().getData("id"));
		}
	}

	@Test
	@Order(1)
	void anEventWithASequenceIdRunsOnAParallelEngine() throws Exception
	{
		WmsEvent event = event("partm", "demo.echo", "ps1");
		event.setSeqID("order");
		TaskExecutorService.execute(event);
		assertEquals("ps1", next().getData("id"));
	}

	@Test
	@Order(1)
	void eachHandledEventCountsOnItsOwnTasksNode() throws Exception
	{
		// The current counts are read first as a baseline, because earlier tests in the same order
		// group also count on these nodes.
		DMTreeNode engine = DMTree.getWMSComponentNode().getChild("TaskExecutorService").getChild("partm").getChild("demo");
		long echo = engine.getChild("echo").getCount();
		long batch = engine.getChild("batch").getCount();
		TaskExecutorService.execute(event("partm", "demo.echo", "n1"));
		TaskExecutorService.execute(event("partm", "demo.batch", "n2"));
		TaskExecutorService.execute(event("partm", "demo.batch", "n3"));
		for(int i = 0; i < 3; i++)
		{
			next();
		}
		// The counts can update after the task has already recorded the event, so this polls for
		// up to 5 seconds (50 × 100 ms) until all three events are counted.
		for(int i = 0; i < 50 && engine.getChild("echo").getCount() + engine.getChild("batch").getCount() < echo + batch + 3; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(echo + 1, engine.getChild("echo").getCount());
		assertEquals(batch + 2, engine.getChild("batch").getCount());
	}

	@Test
	@Order(2)
	void chainRunsTheTaskOnTheCallersThread()
	{
		assertTrue(TaskExecutorService.chain(event("partm", "demo.echo", "c1")));
		// chain runs the task synchronously, so the event is already queued and poll needs no
		// timeout.
		WmsEvent handled = RecordingTask.HANDLED.poll();
		assertEquals("c1", handled.getData("id"));
		assertEquals(Thread.currentThread().getName(), handled.getData("handledby"));
	}

	@Test
	@Order(2)
	void aParallelEngineRunsEventsOnceItsWorkersDiedOfAnError() throws Exception
	{
		for(String id : new String[] { "e1", "e2" })
		{
			WmsEvent failing = event("partm", "demo.echo", id);
			failing.putData("throw", "error");
			TaskExecutorService.execute(failing);
			// RecordingTask records the event before throwing, so next() still returns it.
			next();
		}
		AbsTaskManager manager = TaskExecutorService.get("partm");
		// Waits up to 5 seconds for the workers killed by the Error to leave the active count
		// before posting again.
		for(int i = 0; i < 50 && manager.getActiveThreadCount() > 0; i++)
		{
			Thread.sleep(100);
		}
		TaskExecutorService.execute(event("partm", "demo.echo", "after"));
		assertEquals("after", next().getData("id"));
	}

	@Test
	@Order(2)
	void aChainedTaskIsNotIsolated()
	{
		assertTrue(TaskExecutorService.chain(event("partm", "demo.echo", "c2")));
		// RecordingTask records WmsTask.isIsolated as text, so a chained run must give "false".
		assertEquals("false", RecordingTask.HANDLED.poll().getData("isolated"));
	}

	@Test
	@Order(3)
	void tesRuntimeIsolatesASequenceOntoTheIsolatedEngine() throws Exception
	{
		Hashtable params = new Hashtable();
		params.put("opr", "iso");
		params.put("taskmanager", "seqtm");
		params.put("taskengine", "seqeng");
		params.put("id", "noisy");
		// From here on, sequence "noisy" runs on threads whose names contain "-iso-"; the order 4
		// test relies on this.
		assertTrue(RuntimeAdmin.execute("tes", params).containsKey("noisy is isolated"));

		WmsEvent event = event("seqtm", "seqeng.echo", "i1");
		event.setSeqID("noisy");
		TaskExecutorService.execute(event);
		assertTrue(((String) next().getData("handledby")).contains("-iso-"));
	}

	@Test
	@Order(3)
	void tesRuntimeAnswersForEachIdOfAList()
	{
		Hashtable params = new Hashtable();
		params.put("opr", "iso");
		params.put("taskmanager", "seqtm");
		params.put("taskengine", "seqeng");
		// A comma-separated list gives one reply key per id.
		params.put("id", "first,second");
		Hashtable reply = RuntimeAdmin.execute("tes", params);
		assertTrue(reply.containsKey("first is isolated"), reply.toString());
		assertTrue(reply.containsKey("second is isolated"), reply.toString());
	}

	@Test
	@Order(4)
	void eventsTheDequeueFilterRejectsLeaveNoActiveThread() throws Exception
	{
		// Runs once for a plain sequence and once for the isolated "noisy". A rejected event must
		// not hold back the next event of its sequence, and afterwards the active thread count
		// must fall to zero.
		for(String seqID : new String[] { "plain", "noisy" })
		{
			WmsEvent rejected = event("seqtm", "seqeng.echo", "r-" + seqID);
			rejected.setSeqID(seqID);
			rejected.putData("reject", "dequeue");
			TaskExecutorService.execute(rejected);
			WmsEvent event = event("seqtm", "seqeng.echo", "a-" + seqID);
			event.setSeqID(seqID);
			TaskExecutorService.execute(event);
			assertEquals("a-" + seqID, next().getData("id"));
		}
		AbsTaskManager manager = TaskExecutorService.get("seqtm");
		for(int i = 0; i < 50 && manager.getActiveThreadCount() > 0; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(0, manager.getActiveThreadCount());
	}

	@Test
	@Order(4)
	void eventsTheEnqueueFilterRejectsDoNotIsolateTheirSequence() throws Exception
	{
		// One more rejected event than the engine's default isolation threshold of 100.
		String seqID = "rejected-" + System.currentTimeMillis();
		// i runs from 0 to 100, which gives 101 rejected events.
		for(int i = 0; i <= 100; i++)
		{
			WmsEvent rejected = event("seqtm", "seqeng.echo", "r" + i);
			rejected.setSeqID(seqID);
			rejected.putData("reject", "enqueue");
			TaskExecutorService.execute(rejected);
		}
		WmsEvent event = event("seqtm", "seqeng.echo", "a1");
		event.setSeqID(seqID);
		TaskExecutorService.execute(event);
		WmsEvent handled = next();
		assertEquals("a1", handled.getData("id"));
		assertFalse(((String) handled.getData("handledby")).contains("-iso-"));
	}

	@Test
	@Order(4)
	void eventWithoutManagerGoesToTheLegacyTaskManager() throws Exception
	{
		TaskExecutorService.execute(event(null, "legacy.echo", "l1"));
		WmsEvent handled = next();
		assertEquals("l1", handled.getData("id"));
		// The legacy engine's threads are named starting with "TaskEngine/-" and the engine name.
		assertTrue(((String) handled.getData("handledby")).startsWith("TaskEngine/-legacy"));
	}

	@Test
	@Order(5)
	void deferredEventsReachTheirTaskAsOneBatch() throws Exception
	{
		for(String id : new String[] { "d1", "d2" })
		{
			WmsEvent event = event("partm", "demo.batch", id);
			// Both events share one group id, so the batch engine delivers them together through
			// handle(List), which sets batchsize to 2 on each.
			event.putHeader("desgroupid", "group");
			DeferredExecutorService.add("batch", event, true);
		}
		for(String id : new String[] { "d1", "d2" })
		{
			WmsEvent handled = next();
			assertEquals(id, handled.getData("id"));
			assertEquals("2", handled.getData("batchsize"));
		}
	}

	@Test
	@Order(5)
	void aRestartedManagerRunsEventsAgain() throws Exception
	{
		AbsTaskManager manager = TaskExecutorService.get("partm");
		// Engines are stopped and restarted on the same manager object that later lookups return.
		manager.stopAllEngines();
		manager.restart();
		TaskExecutorService.execute(event("partm", "demo.echo", "after"));
		assertEquals("after", next().getData("id"));
	}

	@Test
	@Order(5)
	void startManagerLeavesTheNameFreeWhenTheManagerFailsToInitialize() throws Exception
	{
		// This fails because there is no conf for "spare" yet. The call after the conf is written
		// succeeds only if the failed start left the name free, and the manager is then stopped
		// again.
		assertFalse(TaskExecutorService.startManager(TaskExecutorService.serverHome, TaskExecutorService.dataHome, "spare", false, 0, 0, 60000, false, null));
		TestHome.write("conf/taskmanager/spare/taskengine.conf", "demo=100,1,1,1");
		TestHome.write("conf/taskmanager/spare/demo.properties", "echo=" + TASK);
		assertTrue(TaskExecutorService.startManager(TaskExecutorService.serverHome, TaskExecutorService.dataHome, "spare", false, 0, 0, 60000, false, null));
		assertTrue(TaskExecutorService.stopManager("spare"));
	}

	@Test
	@Order(5)
	void aStoppedManagerEndsItsAllocatorThread() throws Exception
	{
		TestHome.write("conf/taskmanager/gone/taskengine.conf", "demo=100,1,1,1");
		TestHome.write("conf/taskmanager/gone/demo.properties", "echo=" + TASK);
		assertTrue(TaskExecutorService.startManager(TaskExecutorService.serverHome, TaskExecutorService.dataHome, "gone", false, 0, 0, 60000, false, null));
		// Finds the allocator by the manager name followed by "FairPolicyAllocater"; get() throws
		// if no such thread exists.
		Thread allocator = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("goneFairPolicyAllocater")).findFirst().get();
		assertTrue(TaskExecutorService.stopManager("gone"));
		// Waits at most 5 seconds for the stopped manager's thread to end.
		allocator.join(5000);
		assertFalse(allocator.isAlive());
	}

	@Test
	@Order(6)
	void drainsAndShutsDown() throws Exception
	{
		// A last event shows that partm still runs after the earlier restarts, before the deferred
		// service is drained, then the executor, then the shutdown.
		TaskExecutorService.execute(event("partm", "demo.echo", "last"));
		assertEquals("last", next().getData("id"));
		assertTrue(DeferredExecutorService.drain());
		assertTrue(TaskExecutorService.drain());
		assertTrue(TaskExecutorService.shutdown());
		assertEquals(0, TaskExecutorService.getStatus().get("Number of Task Managers Running"));
	}

	@AfterAll
	static void shippedConf() throws Exception
	{
		// Restores the conf that the write calls replaced in the test home.
		TestHome.restore();
	}
}
