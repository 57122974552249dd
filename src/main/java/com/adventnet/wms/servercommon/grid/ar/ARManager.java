package com.adventnet.wms.servercommon.grid.ar;

import com.adventnet.wms.servercommon.dc.DC;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an active replacement on this server: records the server mode (1 replaced node, 2 node
 * taking over, 0 none) and the replacement's map, starts the registered ARHandler through DC,
 * inits the registered modules and, on the replaced node, has them prepare and then perform;
 * callers can wait until DC reports the replacement complete.
 */
public class ARManager
{
	private static final Logger LOGGER = Logger.getLogger(ARManager.class.getName());
	private static volatile int serverMode = 0;
	private static volatile Map<String, String> provMap;
	private static volatile CountDownLatch completion = new CountDownLatch(0);
	private static final List<ARModule> modules = new CopyOnWriteArrayList<ARModule>();
	private static final Hashtable<ARModule, Integer> moduleStatus = new Hashtable<ARModule, Integer>();
	private static final ExecutorService sequential = Executors.newSingleThreadExecutor(), parallel = Executors.newCachedThreadPool();

	public static void registerModule(ARModule module)
	{
		modules.add(module);
	}

	public static boolean startActiveReplacement(int mode, Map<String, String> provMap)
	{
		serverMode = mode;
		ARManager.provMap = provMap;
		completion = new CountDownLatch(1);
		LOGGER.info("ARINFO--> active replacement started. servermode=" + mode + " provmap=" + provMap);
		boolean status = DC.notifyARStart(mode);
		if (!status)
		{
			LOGGER.warning("ARWARN--> active replacement could not start. servermode=" + mode);
			serverMode = 0;
			completion.countDown();
			return false;
		}
		moduleStatus.clear();
		for (ARModule module : modules)
		{
			module.init(mode);
			if (mode == 1)
			{
				step(module, true);
			}
		}
		return true;
	}

	private static void step(ARModule module, boolean prepare)
	{
		(module.getExecutionType() == 2 ? sequential : parallel).execute(prepare ? module::prepare : module::perform);
	}

	/**
	 * A module's report of its step: once every module has prepared, each performs; once every
	 * one has performed, DC completes the replacement. A failed step (101, 201) aborts the module
	 * and is told to the ARHandler through DC.
	 */
	public static synchronized void updateStatus(ARModule module, int status, String message)
	{
		LOGGER.info("ARINFO--> module=" + module.getModuleName() + " status=" + status + " message=" + message + " progress=" + module.getProgress());
		moduleStatus.put(module, status);
		if (status == 101 || status == 201)
		{
			DC.notifyARFailure(serverMode, module.getModuleId(), status);
			module.abort();
		}
		else if (Collections.frequency(moduleStatus.values(), status) == modules.size())
		{
			if (status == 100)
			{
				modules.forEach(next -> step(next, false));
			}
			else
			{
				DC.notifyARComplete(serverMode);
			}
		}
	}

	public static void notifyOnComplete()
	{
		LOGGER.info("ARINFO--> active replacement complete. servermode=" + serverMode);
		for (ARModule module : modules)
		{
			module.onComplete(serverMode);
		}
		serverMode = 0;
		completion.countDown();
	}

	public static boolean waitTillARComplete(long timeout, TimeUnit unit)
	{
		try
		{
			return completion.await(timeout, unit);
		}
		catch (InterruptedException e)
		{
			LOGGER.log(Level.WARNING, "ARWARN--> interrupted while waiting for the active replacement", e);
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static int getServerMode()
	{
		return serverMode;
	}

	/** The map of the replacement (the admin's deprovision map on the replaced node: "arip", the node taking over). */
	public static Map<String, String> getProvMap()
	{
		return provMap;
	}
}
