/*
 * Tracks a queued unit of work as an instrumented request: startQueueInstrumentation opens a
 * request, records the time spent waiting in the queue as a QueueCall and starts an APPCall for
 * the processing itself. It hands both objects back in a Hashtable under "call" and "request".
 * That Hashtable must later be passed to stopQueueInstrumentation, which completes both objects
 * and always ends the instrumentation.
 */
package com.adventnet.wms.servercommon.stats;

import com.adventnet.wms.servercommon.ServerUtil;
import com.zoho.instrument.APPCall;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;
import com.zoho.instrument.common.QueueCall;

import java.util.Hashtable;

public class WMSStatsUtil
{
	private static final String SERVER_TYPE  = System.getProperty("server.type","");
	private static boolean initialized = false;

	public static boolean initialize(String graphite_server,int port)
	{
		return true;
	}

	public static void hit(String key)
	{
		hit(key, 1L);	
	}
	
	public static void hit(String key, long value)
	{
	}
	
	/**
	 * Pass -1 as inqtime when the enqueue time is unknown. On any exception the stack trace is
	 * printed and an empty Hashtable is returned; stopQueueInstrumentation accepts it because it
	 * checks for missing entries.
	 */
	public static Hashtable startQueueInstrumentation(int requesttype,long inqtime,String name) 
	{
		try
		{
			InstrumentManager.startInstrumentation();
			Request req = InstrumentManager.getCurrentRequest();
			req.setRequestType(requesttype); 
			req.setURL(name);
			String[] destIps = new String[]{ServerUtil.getServerIP()};			
			QueueCall qcall = QueueCall.newInstance(destIps);
			
			// With a known enqueue time, the request and the queue call are stamped with that
			// time, so the wait before this call is counted in them.
			if(inqtime != -1L)
			{
				req.setStartTime(inqtime);
				req.setActualStartTime(inqtime);
				qcall.start();				
				qcall.setStartTime(0L);
				qcall.setActualStartTime(inqtime);
			}			
			qcall.complete();				
			APPCall call = new APPCall();      
			call.start(); 

			Hashtable returnhash = new Hashtable();
			returnhash.put("call", call);
			returnhash.put("request", req);
			return returnhash;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			return new Hashtable();
		}
	}
	
	/**
	 * A null ex completes the request as successful; otherwise it is completed with the exception.
	 * The finally block ends the instrumentation even when the Hashtable is empty or completion
	 * throws.
	 */
	public static void stopQueueInstrumentation(Hashtable hash,Exception ex) 
	{
		try
		{
			APPCall call = (APPCall)hash.get("call");
			Request req = (Request)hash.get("request");
			if(call != null && req != null)
			{
				call.complete();				
				if(ex == null)
					req.complete();
				else
					req.complete(ex);				
			}
			
		}
		catch(Exception es)
		{
			es.printStackTrace();
		}
		finally
		{
			InstrumentManager.finishInstrumentation();
		}
	}
}
