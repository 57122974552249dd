/*
 * Builds named task engines from a properties file under the server home's conf/taskengine
 * directory, and routes events to them. Each property key names an engine, and its value holds the
 * buffer size and the thread count; each engine is started as it is registered. The part of an
 * event's opr before the first dot picks the engine. The engine map is filled only in initialize,
 * so initialize must run before any routing. Per-opr hit counts and per-engine queue stats are
 * exposed and can be reset.
 */
package com.adventnet.wms.servercommon.taskengine;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class TaskManager
{
 	private static Logger logger                         = Logger.getLogger(TaskManager.class.getName());
    private static String taskConfDir                    = ServerUtil.serverHome+File.separator+"conf"+File.separator+"taskengine"+File.separator;
    private static HashMap<String,TaskEngine> taskEngine = new HashMap<String,TaskEngine>();
	private static ConcurrentHashMap<String,AtomicLong> taskcounter = new ConcurrentHashMap<String,AtomicLong>(100,0.75f,16);
    
	public static boolean initialize ()
	{
		Properties tconf = ServerUtil.getProperties(taskConfDir+"taskengine.conf");
		Enumeration e = tconf.propertyNames();
		while(e.hasMoreElements())
		{
			String teName = (String)e.nextElement();
			String teParam = (String)tconf.get(teName);
			// A value such as 500,10 gives a buffer of 500 and 10 threads. A value without a
			// comma, or with non-numeric parts, throws out of initialize and leaves any earlier
			// engines started.
			int bufSize = new Integer(teParam.split(",")[0]);
			int threads = new Integer(teParam.split(",")[1]);
			TaskEngine engine = new TaskEngine(teName,bufSize,threads);
			engine.start();
			taskEngine.put(teName, engine);
		}
		logger.info("Task Manager intialized "+taskEngine);
		return true;
	}
	
	public static void delegate(WmsEvent event)
	{
		try
		{
		    if (event==null) return;
			logger.fine("delegate event opr = "+event.getOpr()+"  event = "+event);
			event = event.duplicate() ;
			hit(event.getOpr()) ;
			// For opr chat.send the engine named chat is used. An unknown prefix yields null, and
			// the resulting exception is only logged, after the hit has already been counted.
			taskEngine.get((event.getOpr()).split("\\.")[0]).handle(event);
		}
		catch(Exception e)
		{
            e.printStackTrace();
			logger.info("Unable to delegate task "+e.getMessage()+" event="+event);
		}
	}
	public static boolean chain(WmsEvent event)
	{
		try
		{
		    if (event==null) return false;
			logger.fine("chain event opr = "+event.getOpr()+"  event = "+event);
			return taskEngine.get((event.getOpr()).split("\\.")[0]).chain(event);
		}
		catch(Exception e)
		{
            e.printStackTrace();
			logger.info("Unable to chain task "+e.getMessage()+" event="+event);
		}
		return false;
	}
	public static void shutdown()
	{
		for(TaskEngine engine:taskEngine.values())
		{
			engine.shutdown();
		}
	}
	/**
	 * Returns the live counter map, so callers see later hits and can change it.
	 */
	public static ConcurrentHashMap getStats()
	{
		return taskcounter;
	}
	public static void resetStats()
	{
		taskcounter.clear();
	}
	private static void hit(String taskName)
	{
		if ( taskName == null )
			return ;
		taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet() ;
	}
	public static Hashtable getQueStats()
	{
		Hashtable details = new Hashtable();
		for(TaskEngine engine:taskEngine.values())
			details.put(engine.getName(),engine.getStats());
		return details;		
	}
	public static void clearQueStats()
	{
		for(TaskEngine engine:taskEngine.values())
			engine.clearStats();	
	}
}
