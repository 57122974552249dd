package com.adventnet.wms.servercommon.grid.ar;

import com.adventnet.wms.servercommon.dc.DC;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an active replacement on this server: records the server mode (1 replaced node, 2 node
 * taking over, 0 none), starts the registered ARHandler through DC and lets callers wait until
 * DC reports the replacement complete.
 */
public class ARManager
{
	private static final Logger LOGGER = Logger.getLogger(ARManager.class.getName());
	private static volatile int serverMode = 0;
	private static volatile CountDownLatch completion = new CountDownLatch(0);

	public static boolean startActiveReplacement(int mode, Map<String, String> provMap)
	{
		serverMode = mode;
		completion = new CountDownLatch(1);
		LOGGER.info("ARINFO--> active replacement started. servermode=" + mode + " provmap=" + provMap);
		boolean status = DC.notifyARStart(mode);
		if (!status)
		{
			LOGGER.warning("ARWARN--> active replacement could not start. servermode=" + mode);
			serverMode = 0;
			completion.countDown();
		}
		return status;
	}

	public static void notifyOnComplete()
	{
		LOGGER.info("ARINFO--> active replacement complete. servermode=" + serverMode);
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
}
