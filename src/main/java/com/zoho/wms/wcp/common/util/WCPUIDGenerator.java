package com.zoho.wms.wcp.common.util;

import com.zoho.wms.wcp.common.exception.WCPException;

import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * 64-bit id generator: the last two bytes of the host address above bit 44, the lower 32 bits of
 * the time seed from bit 12 to bit 43, and a 12-bit sequence counter that restarts with each new
 * time seed.
 */
public class WCPUIDGenerator
{
	private static Logger logger = Logger.getLogger(WCPUIDGenerator.class.getName());
	private static long ipframe = -1;
	private static long timeseed = -1;
	private static long gridUID = -1;
	private static long seqCounter = 0;

	private static long timeslice = 1000;
	private static long timefactor = 1;

	public static synchronized boolean initialize() throws WCPException
	{
		try
		{
			byte[] address = InetAddress.getLocalHost().getAddress();
			ipframe = ((long)(address[address.length - 2] & 0xFF) << 8 | (address[address.length - 1] & 0xFF)) << 44;
			setupSeed();
		}
		catch (WCPException exp)
		{
			throw exp;
		}
		catch (Exception exp)
		{
			throw new WCPException("Unable to initialize WCPUIDGenerator " + exp.getMessage());
		}
		return true;
	}

	public static synchronized boolean initialize(long ts, long tf) throws WCPException
	{
		timeslice = ts;
		timefactor = tf;
		return initialize();
	}

	/**
	 * The seed changes every timeslice milliseconds; a seed equal to the last one waits
	 * timefactor slices once and then gives up.
	 */
	private static synchronized void setupSeed() throws WCPException
	{
		long ti = System.currentTimeMillis() / timeslice;
		if (timeseed == ti)
		{
			try
			{
				Thread.sleep(timefactor * timeslice);
			}
			catch (Exception e)
			{
			}
			ti = System.currentTimeMillis() / timeslice;
			if (timeseed == ti)
			{
				logger.severe("timeseed is same");
				throw new WCPException("Unable to generate unique id");
			}
		}
		timeseed = ti;
		gridUID = (ipframe | ((timeseed & 0x00000000FFFFFFFFL) << 12));
		seqCounter = 0;
	}

	/**
	 * Initializes with the default slice on first use.
	 */
	protected static synchronized Long getUniqueId() throws WCPException
	{
		if (ipframe == -1)
		{
			initialize();
		}
		if (seqCounter > 3000)
		{
			setupSeed();
		}
		else
		{
			seqCounter++;
		}
		return gridUID + seqCounter;
	}
}
