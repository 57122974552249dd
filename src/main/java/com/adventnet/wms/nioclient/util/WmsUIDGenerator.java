/*
 * Builds 64-bit numeric ids from the last two octets of the host IPv4 address, a time-based seed
 * and a per-seed sequence counter. initialize must succeed before getUniqueId is called, or
 * getUniqueId throws. setupSeed takes a fresh seed whenever the counter passes 3000. Every method
 * synchronizes on the class, so the static base and counter are shared by all callers.
 */
package com.adventnet.wms.nioclient.util;

import com.adventnet.wms.nioclient.exception.NIOException;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.logging.Logger;

public class WmsUIDGenerator
{
	private static Logger logger = Logger.getLogger(WmsUIDGenerator.class.getName());
	private static boolean initialized = false;
	private static long ipframe = -1;
	private static long timeseed = -1;
	private static long gridUID = -1;
	private static long seqCounter = 0;
	private static long timeslice = 1000;
	private static long timefactor = 1;

	public static synchronized boolean initialize() throws NIOException
	{
		try {
			String ip = null;
			ip = InetAddress.getLocalHost().getHostAddress();
			// An address that does not split into four dotted parts is replaced by four random
			// octets.
			String[] sub = ip.split("\\.");
			if ( sub.length < 4) {
				SecureRandom rand = new SecureRandom();
				ip = rand.nextInt(256)+"."+rand.nextInt(256)+"."
					+rand.nextInt(256)+"."+rand.nextInt(256);
				sub = ip.split("\\.");
			}
			ipframe = ((Long.parseLong(sub[2])<<8)|Long.parseLong(sub[3]))<<44;
			setupSeed();
			initialized = true;
			return true;
		} catch (Exception exp) {
			throw new NIOException("Unable to initialize WmsUIDGenerator "+
								exp.getMessage());
		}
	}

	public static synchronized boolean initialize(long ts, long tf) throws NIOException
	{
		timeslice = ts;
		timefactor = tf;
		return initialize();
	}
	private static synchronized void setupSeed() throws NIOException
	{
		long ti = System.currentTimeMillis();
		// timeslice is in milliseconds; the default of 1000 makes the seed count seconds.
		ti = ti/timeslice;
		// A seed equal to the previous one would repeat ids already issued, so the code waits
		// timefactor slices and checks once more; a second match throws.
		if (timeseed == ti) {
			try {
				Thread.sleep(timefactor*timeslice);
			} catch (Exception e) {}
			ti = System.currentTimeMillis();
			ti = ti/timeslice;
			if (timeseed == ti) {
				logger.severe("timeseed is same");
				throw new NIOException("Unable to generate unique id");
			}
		}
		timeseed = ti;
		// The seed's low 32 bits fill bits 12 to 43, leaving the low 12 bits (up to 4095) for
		// seqCounter.
		gridUID = ipframe | ((timeseed&0xFFFFFFFFL)<<12);
		seqCounter = 0;
		logger.fine("New gridUID "+gridUID+" "+Long.toHexString(gridUID));
	}

	protected static synchronized Long getUniqueId() throws NIOException
	{
		if (!initialized) {
			throw new NIOException("Generator Not Initialized");
		}
		// The counter climbs to 3001, so ids gridUID+1 to gridUID+3001 are handed out first; the
		// next call reseeds, which may sleep, and returns the new gridUID itself with counter 0.
		if (seqCounter > 3000) {
			setupSeed();
		}
		else {
			seqCounter++;
		}
		return (new Long(gridUID+seqCounter));
	}
}
