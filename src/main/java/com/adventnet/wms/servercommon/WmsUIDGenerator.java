package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.exception.WMSException;

import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * WmsUIDGenerator is a HexID generator. <br>
 * The unique id is in BigEndian format, the sequence of bits from MSB to LSB are explained below.
 * <ul>
 * <li>Only the last two bytes of the ip address are used by the Id Generator; they are placed above bit 44.
 * <li>The lower 32 bits of the time seed are placed from bit 12 to bit 43.
 * <li>The last 12 bits are used as sequence counter; the seqCounter is reset whenever a new time seed is set up.
 * </ul>
 * <h4>Note</h4>: The max value of +sign bit is 7FFFFFFFFFFFFFFF (2^63-1)
 */
public class WmsUIDGenerator
{
	private static Logger logger=Logger.getLogger(WmsUIDGenerator.class.getName());
	private static long ipframe=-1;
	private static long timeseed=-1;
	private static long gridUID=-1;
	private static long seqCounter=0;

	private static long timeslice=1000;
	private static long timefactor=1;
	
	public static synchronized boolean initialize() throws WMSException
	{
		try 
		{
			String ip= InetAddress.getLocalHost().getHostAddress();
			String[] sub=ip.split("\\.");
			ipframe = (Long.parseLong(sub[2])<<8|Long.parseLong(sub[3]))<<44;
			setupSeed();
		} 
		catch (Exception exp) 
		{
			throw new WMSException("Unable to initialize WmsUIDGenerator "+exp.getMessage());
		}
		return true;
	}

	public static synchronized boolean initialize( long ts , long tf) throws WMSException
	{
		WmsUIDGenerator.timeslice = ts ;
		WmsUIDGenerator.timefactor = tf; 
		return initialize();
	}
	/**
	 * This is the seed used by the uid generation.
	 * The seed gets changed for every Timeslice value of milliseconds. TimeSlice is of 1000 milliseconds by default.
	 */
	private static synchronized void setupSeed() throws WMSException
	{
		long ti=System.currentTimeMillis();
		ti=ti/timeslice;
		if(timeseed==ti){ //if timeseed is same, wait for timefactor*timeslice milliseconds and retry once again
			try{
				Thread.sleep(timefactor*timeslice);
			}catch(Exception  e){}
			ti=System.currentTimeMillis();
			ti=ti/timeslice;
			if(timeseed==ti){
				logger.severe("timeseed is same");
				throw new WMSException("Unable to generate unique id");
			} 
		}
		timeseed=ti;
		gridUID = (ipframe | ((timeseed&0x00000000FFFFFFFFL) << 12));
		seqCounter=0;
		logger.info("New gridUID "+gridUID+" "+Long.toHexString(gridUID));
	}

	protected synchronized static Long getUniqueId() throws WMSException
	{
		if(seqCounter > 3000){ // threshold for the sequence counter
			setupSeed();
		}else{
			seqCounter ++;
		}

		return new Long(gridUID+seqCounter);
	}

	public static void main(String[] args) throws Exception
	{
	}

}
