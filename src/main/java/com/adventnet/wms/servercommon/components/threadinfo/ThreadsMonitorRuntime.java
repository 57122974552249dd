/*
 * Collects JVM thread statistics on each periodic tick, stores them in the stats database and
 * posts chat alerts for deadlocks, high thread usage and blocked threads. periodicCollector calls
 * getInfo with "detailed" and "reset" set, so every tick takes the reset path: it reads and resets
 * the peak counts, records a threadstats row and checks alert thresholds. Calls without "reset"
 * only return thread details. An "opr" key turns the call into a command that toggles monitoring
 * or alerting and returns a status table. All switches, thresholds and cooldown counters are
 * static, so they are shared by every instance.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TableBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TextBuilder;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.exception.UncaughtExceptionHandler;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadsMonitorRuntime extends WmsRuntime
{
	static Logger logger = Logger.getLogger(ThreadsMonitorRuntime.class.getName());
	/**
	 * Counts reset ticks in the current blocked-thread window; it starts at 1 and is compared with
	 * blockLimit in getInfo.
	 */
	private static int blockMonitorCount = 1;
	private static boolean isThreadMonitorEnabled = true;
	/**
	 * Holds the non-zero blocked counts seen in the current window; only whether it is empty is
	 * checked before it is replaced.
	 */
	private static ArrayList<Long> blockedThreadList = new ArrayList<Long>();
	/**
	 * Percentage threshold that getActiveThreadPercentage must strictly exceed before a high-usage
	 * alert is posted.
	 */
	private static int highThreadLimit = 80;
	private static int blockLimit = 5;
	/**
	 * Cooldown tick counters for the deadlock and thread-stats alerts; each is zeroed when its
	 * posted flag is cleared.
	 */
	private static int deadLockLimit = 0;
	private static int threadStatsLimit = 0;
	private static boolean postTs = true;
	private static boolean postDlMessage = true;
	/**
	 * Latches set after an alert is posted; while set, no new alert of that kind is sent until its
	 * cooldown counter runs out.
	 */
	private static boolean postedDlMessage = false;
	private static boolean postedTSMessage = false;

	private static void enableDeadLockMonitoring()
	{
		postDlMessage = true;
	}
	
	private static void disableDeadLockMonitoring()
	{
		postDlMessage = false;
	}

	private static void setThreadCountLimit(int max)
	{
		highThreadLimit = max;
	}
	
	private static void setBlockLimit(int limit)
	{
		blockLimit = limit;
	}

	private void enableThreadCount() 
	{
		postTs = true;
	}

	private void disableThreadCount() 
	{
		postTs = false;
	}
	
	@Override
	protected void periodicCollector(long timeElapsed)
	{
		// Only the presence of "detailed" matters, while "reset" must parse as true for the
		// collection path to run.
		Hashtable table = new Hashtable();
		table.put("detailed", "true");
		table.put("reset", "true");
		getInfo(table);
	}

	
	/**
	 * Posts a deadlock alert only when the returned table has DeadLockThreadCount. It then sets
	 * postedDlMessage, which keeps later ticks from posting again until getInfo clears it.
	 */
	private static void getDeadLockStats()
	{
		Hashtable deadLockTable = ThreadsMonitor.getDeadLock();
		if(deadLockTable.containsKey("DeadLockThreadCount"))
		{
			MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
			TextBuilder tb = new TextBuilder();
			tb.setText("Blocked Thread Count : " +deadLockTable.get("DeadLockThreadCount"));
			mb.add("__DeadLock Occurred__", tb);
			ThreadMessageBuilder.postException(mb);
			postedDlMessage = true;
		}
	}

	/**
	 * Records a HIGH_THREAD_COUNT error and posts a one-row table of current peak, maximum and
	 * percentage. An exception is logged at INFO before postedTSMessage is set, so the next tick
	 * tries again.
	 */
	private static void postThreadStats(Hashtable table, double threadLimit)
	{
		try
		{
			ThreadsMonitor.getStackTraceMap();
			StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(),ComponentConstants.ThreadMonitor.HIGH_THREAD_COUNT.getErrorCode(), 1L);
			MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
			List<String> headers = Arrays.asList(new String[]{"Current Thread Used", "Maximum Thread Count","Used Threads in %"});
			TableBuilder tb = new TableBuilder(headers);
			Hashtable ht = new Hashtable();
			ht.put(headers.get(0), table.get("currentPeakThreadCount"));
			ht.put(headers.get(1), table.get("maxAllowedThreadCount"));
			ht.put(headers.get(2), threadLimit);
			tb.addRow(ht);
			mb.add("__High Thread Usage__",tb);
			ThreadMessageBuilder.postException(mb);
			postedTSMessage = true;
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Thread Monitor --> Exception in postThreadStats", e);
		}
		
	}

	@Override
	public Hashtable getInfo(Hashtable ht)
	{
		Hashtable table = new Hashtable();
		try
		{
			boolean reset = false;
			long start = System.currentTimeMillis();
			// Checked by presence only, so a "detailed" value of "false" still counts as detailed.
			boolean isDetailed = ht.containsKey("detailed");
			if(isThreadMonitorEnabled)
			{
				if(isDetailed)
				{
					Hashtable deadLockTable = ThreadsMonitor.getDeadLock();
					if(deadLockTable != null)
					{
						table.put("DeadLock",deadLockTable);
					}
				}
				if(ht.containsKey("reset"))
				{
					// Any value other than a case-insensitive "true" leaves reset false; a
					// non-String value throws ClassCastException, which the outer catch logs.
					reset = Boolean.parseBoolean((String) ht.get("reset"));
				}
				if(reset)
				{
					if(postDlMessage && !postedDlMessage)
					{
						getDeadLockStats();
					}
					// Cooldown after a deadlock post: the counter also rises on the posting tick,
					// so the flag clears on the 31st reset tick and the next tick may post again.
					if(postedDlMessage)
					{
						deadLockLimit++;
						if(deadLockLimit > 30)
						{
							postedDlMessage = false;
							deadLockLimit = 0;
						}
					}
					Hashtable<String, Long> threadsCountInfo = ThreadsMonitor.resetPeakThreadCount();
					table.putAll(threadsCountInfo);
					DMTree.addThreadOperationsStats(threadsCountInfo);
					long end = System.currentTimeMillis();
					// The last two values are the time this collection took and a count of 1.
					StatsDB.addDataInstant(end, "threadstats", DC.getCluster() ,table.get("currentPeakThreadCount"), table.get("newThreadsStarted"),table.get("maxAllowedThreadCount"),table.get("blockedThreadCount"),
							table.get("daemoncount"),(end-start), 1);
					double threadLimit = ThreadsMonitor.getActiveThreadPercentage();
					// Strictly greater: with the limit at 80, 80.0 posts nothing and 80.5 posts an
					// alert.
					if(!postedTSMessage && postTs && threadLimit > highThreadLimit)
					{
						postThreadStats(table, threadLimit);
					}
					// The same cooldown as for deadlocks, but the flag clears after 11 reset
					// ticks.
					if(postedTSMessage)
					{
						threadStatsLimit++;
						if(threadStatsLimit > 10)
						{
							postedTSMessage = false;
							threadStatsLimit = 0;
						}
					}
					// Unboxing assumes resetPeakThreadCount supplied this key; a missing value
					// throws NullPointerException into the outer catch, which skips the
					// blocked-thread window and the counter reset.
					long blockedThreadCount = (Long)table.get("blockedThreadCount");
					if(blockedThreadCount > 0)
					{
						blockedThreadList.add(blockedThreadCount);
					}
					// With blockLimit 5, the counter runs 1 to 6 and the check fires on the tick
					// where it is 6. It then goes to 0 and at once back to 1, so there is one
					// BLOCKED_THREAD_COUNT error per six-tick window that saw any blocked thread.
					if(blockMonitorCount > blockLimit )
					{
						if(blockedThreadList.size() != 0)
						{
							StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(),ComponentConstants.ThreadMonitor.BLOCKED_THREAD_COUNT.getErrorCode(), 1L);
							blockedThreadList = new ArrayList<Long>();
						}
						blockMonitorCount = 0;
					}
					blockMonitorCount++;
					ThreadMessageBuilder.resetExceptionCounter();
				}
				else
				{
					// The non-reset path replaces the result with the details table and adds the
					// elapsed time in readable form.
					table  = ThreadsMonitor.getThreadDetails(isDetailed);
					long timeTaken = (System.currentTimeMillis() - start);
					String str = WMSUtil.HumanReadable.getDuration(timeTaken);
					logger.info("Time Taken For ThreadsMonitorRuntime Process --> " + str);
					table.put("Time Taken",str);
				}
			}
			// Commands run even while monitoring is stopped, which lets "start" turn it back on.
			// Anything collected above is thrown away and only the command result is returned.
			if(ht.containsKey("opr"))
			{
				table = new Hashtable();
				String opr = (String) ht.get("opr");
				// A null "opr" value makes the switch throw NullPointerException, so the caller
				// gets the empty table made just before.
				switch(opr)
				{
					case "start" :  
						isThreadMonitorEnabled = true;
						table.put("Status", "Started Successfully");
						break;
					case "stop"  :  
						isThreadMonitorEnabled = false;
						table.put("Status", "Stopped Successfully");
						break;
					case "enablelogs"  :  
						ThreadsMonitor.enableLogging();
						table.put("Status", "Enabled Logging");
						break;
					case "disablelogs" :
						ThreadsMonitor.disableLogging();
						table.put("Status", "Disabled Logging");
						break;
					case "stacktraces" :
						table = ThreadsMonitor.getStackTraceMap();
						break;
					case "trackexp" : 
						UncaughtExceptionHandler.enableExpMonitoring();
						table.put("Status", "Started Posting Exception");
						break;
					case "trackerror" :  
						UncaughtExceptionHandler.enableErrorMonitoring();
						table.put("Status", "Started Posting Error");
						break;
					case "trackdeadlock" :
						enableDeadLockMonitoring();
						table.put("Status", "Started Posting DeadLockStats");
						break;
					case "trackthreadcount" :
						enableThreadCount();
						table.put("Status", "Started Posting ThreadStats");
						break;
					case "startgridalerts" :
						ThreadMessageBuilder.enableGridAlerts();
						table.put("Status", "Started grid alerts");
						break;
					case "stopexp" :
						UncaughtExceptionHandler.disableExpMonitoring();
						table.put("Status", "Stopped Posting Exception");
						break;
					case "stoperror" :
						UncaughtExceptionHandler.disableErrorMonitoring();
						table.put("Status", "Stopped Posting Error");
						break;
					case "stopdeadlock" : 
						disableDeadLockMonitoring();
						table.put("Status", "Stopped Posting DeadLockStats");
						break;
					case "stopthreadcount" :
						disableThreadCount();
						table.put("Status", "Stopped Posting ThreadStats");
						break;
					case "stopgridalerts" :
						ThreadMessageBuilder.disabelGridAlerts();
						table.put("Status", "Stopped grid alerts");
						break;
					// A missing "count" returns an empty table. A non-numeric one throws
					// NumberFormatException into the outer catch, which also leaves the table
					// empty.
					case "update":
						if(ht.get("count") != null)
						{
							table = new Hashtable();
							setThreadCountLimit(Integer.parseInt(ht.get("count").toString()));
							table.put("Status", "Updated Successfully");
						}
						break;
					default:table.put("Status", "Invalid Opr");
						break;
				}
			}
		}
		catch(Exception e)
		{
			// Returns whatever table had been built when the exception was thrown.
			logger.log(Level.SEVERE ,"Thread Monitor --> Exception" , e);
		}
		return table;
	}

}
