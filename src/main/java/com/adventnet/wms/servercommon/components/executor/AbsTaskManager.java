/*
 * Declares the contract a task manager offers to the rest of the server, with no behaviour of its
 * own. The members fall into groups: event intake (delegate, chain, isDisabledEvent), lifecycle
 * (start, restart, shutdown, stopAllEngines), draining, counters and status snapshots, isolation
 * switches, and a block and unblock family that reports its outcome as a String. Callers can hold
 * any subclass through this type. A concrete subclass must implement every member listed here.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbsTaskManager {
	/**
	 * isInternalCall lets an implementation tell calls made from inside the manager apart from
	 * outside callers; chain reports its outcome as a boolean instead.
	 */
	abstract public void delegate(WmsEvent inputEvent, boolean isInternalCall) ;

	abstract public boolean chain(WmsEvent event);

	abstract public void printTrace(WmsEvent event, String traceId);

	abstract public void shutdown();

	abstract public void stopAllEngines();

	abstract public void restart();

	abstract public void start();

	/**
	 * Counters are AtomicLong values in concurrent maps keyed by String, and getPrdStats nests a
	 * Hashtable per key. Each getter is paired with a reset method.
	 */
	abstract public ConcurrentHashMap<String, AtomicLong> getStats() ;

	abstract public void resetStats();

	/**
	 * The product-level counters have their own enable and disable switches, separate from the
	 * general stats.
	 */
	abstract public void enablePrdStats();

	abstract public void disablePrdStats();

	abstract public ConcurrentHashMap<String, Hashtable<String, AtomicLong>> getPrdStats() ;

	abstract public void resetPrdStats();

	/**
	 * Queue snapshots are returned as nested maps of String values, so callers can read them
	 * without touching live queue objects.
	 */
	abstract public Hashtable<String, Hashtable<String, String>> getQueStats();

	abstract public Hashtable<String, Hashtable<String, String>> getBklgQueStats() ;

	abstract public Hashtable<String, ArrayList<Hashtable<String, String>>> getWmsQStats();

	abstract public void clearQueStats();

	abstract public boolean isDisabledEvent(WmsEvent event);

	abstract public void setIgnoreTasks(Hashtable hashtable);

	/**
	 * initiateDrain and stopDrain form a pair; a subclass decides what draining means for its
	 * engines.
	 */
	abstract public void initiateDrain() ;

	abstract public void stopDrain() ;

	abstract public int getPoolSize() ;

	abstract public int getCurrentThreadCount() ;

	abstract public int getTotalQueueSize() ;

	abstract public int getActiveThreadCount();

	abstract public Hashtable<String, Object> getShutdownStatus() ;

	abstract public LinkedHashMap<String, Object> getStatus() ;

	abstract public LinkedHashMap<String, Object> getDetailedStatus() ;

	abstract public String getName();

	abstract public boolean isAREnabled() ;

	/**
	 * Isolation has a form for all engines and a per-engine form, and each reports success as a
	 * boolean.
	 */
	abstract public boolean enableIsolation();

	abstract public boolean enableIsolation(String engineName);

	abstract public boolean disableIsolation();

	abstract public boolean disableIsolation(String engineName);

	/**
	 * drainQueue is scoped by engine and task and takes a count and an isFull flag.
	 */
	abstract public String drainQueue(String engineName, String task, int count, boolean isFull) ;

	abstract public String blockAllEngines() ;

	abstract public String blockEngine(String engineName);

	abstract public String blockTask(String engineName, String taskName);

	abstract public String dropTask(String engineName, String taskName, int count);

	/**
	 * The blockRkey overloads narrow their scope step by step: engine plus task, engine only, or
	 * the rkey alone. blockPrd and the unblock methods follow the same pattern, and each subclass
	 * decides what an omitted scope covers.
	 */
	abstract public String blockRkey(String engineName, String taskName, String rkey);

	abstract public String blockRkey(String engineName, String rkey);

	abstract public String blockRkey(String rkey);

	abstract public String blockPrd(String engineName, String taskName, String prd);

	abstract public String blockPrd(String engineName, String prd);

	abstract public String blockPrd(String prd);

	/**
	 * Each unblock method mirrors a block method with the same arguments.
	 */
	abstract public String unblockAllEngines() ;

	abstract public String unblockEngine(String engineName);

	abstract public String unblockTask(String engineName, String taskName);

	abstract public String unblockRkey(String engineName, String taskName, String rkey);

	abstract public String unblockRkey(String engineName, String rkey);

	abstract public String unblockRkey(String rkey);

	abstract public String unblockPrd(String engineName, String taskName, String prd);

	abstract public String unblockPrd(String engineName, String prd);

	abstract public String unblockPrd(String prd);

	/**
	 * Returns the current blocks as one map per key, so the results of the block methods can be
	 * inspected.
	 */
	abstract public HashMap<String, ConcurrentHashMap<String, Object>> getBlockedStatus();

}
