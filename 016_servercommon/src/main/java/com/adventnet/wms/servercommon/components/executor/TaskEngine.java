/*
 * Loads a named set of task handlers and runs events through them, either queued or at once. start
 * fills taskMap from conf/taskmanager/<tmName>/<name>.properties, mapping each task name to an
 * instance of the listed class. handle puts an event on the TaskQueueGroup and hands the group to
 * the WMSQueueScheduler. chain runs the task at once on the caller's thread. process runs one
 * event through its task and records timings. chain and process both pick the task by the second
 * dot-separated part of the operation, so "chat.sendmessage" selects "sendmessage".
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.common.exception.WMSTaskNotFoundException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.stats.WMSStatsUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.WmsTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskEngine {
	private static Logger logger = Logger.getLogger(TaskEngine.class.getName());
	private static String taskConfDir;
	private final String name;
	private final String tmName;
	private final int inMemBufSize;
	/**
	 * When true, process sends every event to handleDrain, ahead of the bounce check.
	 */
	private boolean drain;
	/**
	 * Set by stop and never cleared here; only chain reads it, so events already queued still go
	 * through process.
	 */
	private boolean stopEngine = false;
	private static final int REQUEST_TYPE = 121;
	private TaskQueueGroup queueGroup;
	WMSQueueScheduler wmsQueueScheduler;

	//All the task defined for this engine are defined in this
	private HashMap<String, WmsTask> taskMap = new HashMap<String, WmsTask>();

	public TaskEngine(String name, String tmName, int bufSize, int highprioritythreads, int mediumprioritythreads, int lowprioritythreads, WMSQueueScheduler wmsQueueScheduler) {
		this.name = name;
		this.tmName = tmName;
		this.inMemBufSize = bufSize;
		this.wmsQueueScheduler = wmsQueueScheduler;
		// The group takes the medium-priority count before the high one, so the order differs from
		// this constructor's parameters.
		this.queueGroup = new TaskQueueGroup(name, mediumprioritythreads, highprioritythreads, lowprioritythreads, bufSize);
	}

	public boolean start() {
		// Static, so each engine's start overwrites it with the directory of its own tmName.
		taskConfDir = ServerUtil.serverHome+File.separator+"conf"+File.separator + "taskmanager" + File.separator + tmName + File.separator;
		Properties classMap = ServerUtil.getProperties(taskConfDir+name+".properties");
		Enumeration e = classMap.propertyNames();
		while(e.hasMoreElements()) {
			String taskName = (String)e.nextElement();
			String taskClass = (String)classMap.get(taskName);
			try {
				// A class that fails to load, instantiate or cast is logged and skipped. Events
				// naming that task then fail with WMSTaskNotFoundException.
				taskMap.put(taskName, (WmsTask)Class.forName(taskClass).newInstance());
			} catch(Exception exp) {
				logger.info("Unable to load task "+taskName+" engine="+name);
			}
		}
		// The scheduler is prepared only if the group already holds events when start runs.
		if(!queueGroup.isEmpty()){
			wmsQueueScheduler.prepare(queueGroup);
		}
		// Returns true even when some or all tasks failed to load.
		return true;
	}

	public void shutdown() {
		queueGroup.close();
	}

	public void restart()
	{
		queueGroup.open();
	}

	public void setDrain(boolean isdrain) {
		drain = isdrain;
	}

	public void stop() {
		this.stopEngine = true;
	}

	public void handle(WmsEvent event) {
		// The event is queued before the group is offered to the scheduler, so the group is not
		// empty when the scheduler receives it.
		queueGroup.add(event);
		wmsQueueScheduler.addQueue(queueGroup);
	}

	public boolean chain(WmsEvent event) {
		if(stopEngine) {
			logger.info("TaskEngine has been stopped; Dropping event inside chain; "+event.getOpr());
			return false;
		}
		try {
			if(event.getOpr()==null) {
				throw new WMSEventException("Operation Not Defined");
			}
			// An operation with no dot throws ArrayIndexOutOfBoundsException, which the catch
			// below turns into a false return.
			WmsTask task = taskMap.get(event.getOpr().split("\\.")[1]);
			if(task == null) {
				throw new WMSTaskNotFoundException("Task "+event.getOpr()+" not found");
			}
			// A bounced event is checked against taskMap but not run here, and the caller gets
			// false.
			if(event.isBounced())
				return false;
			// Stamps the time that process later subtracts to measure how long the event waited.
			event.putData("inqueuetime", ""+System.currentTimeMillis());
			task.handle(event);
			return true;
		}
		catch(Exception exp) {
			exp.printStackTrace();
			logger.info("Unable to chain task : "+exp.getMessage()+" : "+event);
		}
		return false;
	}

	public  Hashtable getStats() {
		return queueGroup.getStats();
	}

	public  ArrayList<Hashtable<String, String>> getWmsQStats() {
		return queueGroup.getWmsQStats();
	}

	public  void clearStats() {
		queueGroup.clearStats();
	}

	public void process(WmsEvent event) {
		Hashtable mihash = null;
		try {
			if("route.sendchatmsg".equals(event.getOpr()) || "chat.sendmessage".equals(event.getOpr())) {
				logger.info("Started event processing from queue. Opr : " + event.getOpr() + " reqid " + event.getData("reqid"));
			}
			// Stays -1 when the event carries no stamp, so the wait figure below becomes
			// currenttime + 1 - executiontime.
			long inqtime = -1;
			if(event.getData("inqueuetime") != null) {
				inqtime = Long.parseLong((String)event.getData("inqueuetime"));
			}
			mihash = WMSStatsUtil.startQueueInstrumentation(REQUEST_TYPE, inqtime, "tengine:" + event.getOpr());
			// This check comes after instrumentation starts, so the catch stops that
			// instrumentation with the exception.
			if(event.getOpr() == null)
				throw new WMSEventException("Operation Not Defined");
			WmsTask task = taskMap.get(event.getOpr().split("\\.")[1]);
			if(task == null) {
				throw new WMSTaskNotFoundException("Task "+event.getOpr()+" not found");
			}
			long stime = System.currentTimeMillis();
			if(drain) {
				task.handleDrain(event);
			}
			else if(event.isBounced()) {
				task.handleBounce(event.getBounceDetails(), event);
			}
			else {
				task.handle(event);
			}
			long currenttime = System.currentTimeMillis();
			long executiontime = currenttime - stime;
			// Wait time excludes run time: with inqtime 900, stime 990 and currenttime 1000,
			// executiontime is 10 and the wait is 1000 - 900 - 10 = 90.
			StatsDB.addData("taskenginetime",tmName,name,event.getOpr(),1,(currenttime - inqtime - executiontime),executiontime);
			WMSStatsUtil.stopQueueInstrumentation(mihash, null);
			ServerUtil.logExternal(event,"delegate","event_end");
			if("route.sendchatmsg".equals(event.getOpr()) || "chat.sendmessage".equals(event.getOpr())) {
				logger.info("Event processed from queue. Opr : " + event.getOpr() + " reqid " + event.getData("reqid"));
			}
		}
		catch(Exception exp) {
			logger.log(Level.INFO,"Error in task evt: "+event,exp);
			// mihash is still null here if parsing inqueuetime failed before instrumentation
			// began.
			WMSStatsUtil.stopQueueInstrumentation(mihash, exp);
			exp.printStackTrace();
			ServerUtil.logExternal(event,"delegate","event_error:"+exp.getMessage());
		}
	}

	public String getName() {
		return name;
	}
}
