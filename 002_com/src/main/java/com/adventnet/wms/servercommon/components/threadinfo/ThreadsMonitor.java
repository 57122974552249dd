/*
 * Watches JVM threads through the platform ThreadMXBean and feeds counts to the stats store. A
 * static block works out the allowed thread count from the shell's per-user process limit and
 * registers two stats key layouts. resetPeakThreadCount and getThreadDetails read the bean into
 * shared static counters and are synchronized for that reason. Both can call
 * getBlockedThreadCount, which counts blocked threads, writes per-thread wait and block deltas for
 * threads registered in ThreadsManager, and drops registry entries whose thread is gone.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.exception.UncaughtExceptionHandler;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadsMonitor {
	
	 private static Logger logger = Logger.getLogger(ThreadsMonitor.class.getName());
	 /**
	  * Total started threads seen at the last resetPeakThreadCount; newThreadsStarted is measured
	  * from this baseline.
	  */
	 private static long threadsStarted=0;
	 private static int maxThreshold = 80;
	 private static long newThreadsStarted=0;
	 private static long maxPeakThreadsCount=0;
	 /**
	  * Set to 3047 whenever both shell lookups give zero or the static block throws, so the
	  * percentage division below has a nonzero divisor.
	  */
	 private static long maxAllowedThreadCount=0;
	 private static long currentPeakThreadCount = 0;
	 /**
	  * When true, each blocked thread found is logged with its contention figures and a 50-frame
	  * stack.
	  */
	 private static boolean isLoggingEnabled = true;

	 
	 private static DMTreeNode  threadsCountMonitorNode = new DMTreeNode("JVM Threads",DMTree.getOperationsNode());
	 /**
	  * Child nodes of the JVM Threads node, which hangs under the operations node of the
	  * dependency tree.
	  */
	 public static DMTreeNode  newThreadsStartedNode	=  new DMTreeNode("New Thread Creation (in last min)",null,threadsCountMonitorNode,true);
     public static DMTreeNode  blockedThreadCountNode	 =  new DMTreeNode("Blocked Threads",null,threadsCountMonitorNode,true);
     public static DMTreeNode  daemonCountNode	 =  new DMTreeNode("Daemon Threads",null,threadsCountMonitorNode,true);
     public static DMTreeNode  maxAllowedThreadCountNode	 =  new DMTreeNode("Maximum Allowed Threads",null,threadsCountMonitorNode,true);
     public static DMTreeNode  currentPeakThreadCountNode	 =  new DMTreeNode("Peak Thread Usage (in last min)",null,threadsCountMonitorNode,true);	 
	 
	 
     static ThreadMXBean bean = ManagementFactory.getThreadMXBean();
     
    
     
     static {
    	 // Runs once on class load. bean is already set here because static initialisers run in
    	 // text order.
    	 intialize(); 
 	}
     
        
    /**
     * Only sets up the uncaught-exception handler; the thread limit lookup already ran in the
     * static block when the class loaded.
     */
    public static void initialise(){
 		
    	UncaughtExceptionHandler.initialize();
 		   	
 	}
    
    
    private static void intialize(){
		try {
			currentPeakThreadCount=bean.getPeakThreadCount();
			if(currentPeakThreadCount>maxPeakThreadsCount)
				 maxPeakThreadsCount=currentPeakThreadCount;
			// Tries sh first, then bash. Each returns 0 on any failure, and 3047 is the fallback
			// when both do.
			maxAllowedThreadCount = getMaxThreadLimit("sh");
			if(maxAllowedThreadCount == 0){
				maxAllowedThreadCount = getMaxThreadLimit("bash");
				if(maxAllowedThreadCount == 0){
					maxAllowedThreadCount = 3047;
				}
			}
			StringBuffer sb1 = new StringBuffer();
			sb1.append("Thread Monitor --> Maximum Thread Count =").append(maxAllowedThreadCount);
			logger.info(sb1.toString());
			// A limit of, say, 63000 is logged as found and then lowered to 5000.
			if(maxAllowedThreadCount > 5000){
				maxAllowedThreadCount = 5000;
				sb1.setLength(0);
				sb1.append("Thread Monitor --> Exceeds the desired value so set it back to default value as Maximum Thread Count =").append(maxAllowedThreadCount);
				logger.info(sb1.toString()) ;
			}
			Hashtable<String,String> statsDefs = new Hashtable<String,String>();
			String threadInstantstatsKey = "threadstats";
			// Defines the threadstats layout with a cluster tag and seven numeric fields.
			statsDefs.put(threadInstantstatsKey,"[[\""+"qos"+"\",\""+"qos_gridandsysteminfo"+"\",\""+""+"\",\""+"threads_info"+"\",true],[\""+"cluster"+"\"],[]"+",[\""+"peak_threads"+"\",\""+"new_thread_started"+"\","+"\""+"max_allowed"+"\",\""+"blocked_count"+"\""+",\""+"daemon_count"+"\",\""+"timetaken"+"\",\""+"count"+"\"]]");
			threadInstantstatsKey="threadblockingstats";
			// The field order matches the addDataInstant call in getBlockedThreadCount: server,
			// cluster, type and component_name, then subcomponent_name, then the four wait and
			// block deltas.
			statsDefs.put(threadInstantstatsKey,"[[\""+"qos"+"\",\""+"qos_executor"+"\",\""+""+"\",\""+"threadblockingstats"+"\",true],[\""+"server"+"\",\"cluster\",\"type\",\"component_name\"],[\"subcomponent_name\"]"+",[\""+"waited_time"+"\",\""+"waited_count"+"\"" +",\""+"blocked_time"+"\",\""+"blocked_count"+"\"]]");
				
			// StatsDB is initialised only when the layouts load.
			if(StatsConf.loadStatsKeyDef(statsDefs)){
				StatsDB.initialize();
				logger.log(Level.INFO,"[ThreadsCountMonitor - Influx Stats Initialized!!]");
			}
		}
    	catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured in ThreadCountMonitor intialization ",e);
			// Keeps a nonzero divisor even when the failure came after the limit was set.
			maxAllowedThreadCount = 3047;
		}
    }
    
    /**
     * Runs ulimit -u through the given shell. A stderr line, a missing or non-numeric first stdout
     * line such as unlimited, or a start failure all give 0. The process is destroyed in every
     * case.
     */
    private static long getMaxThreadLimit(String cmd){
        Process p = null;
        BufferedReader errorReader = null;
    	try{
    		ProcessBuilder process = new ProcessBuilder(cmd,"-c", "ulimit -u");
    		p  = process.start();
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
    		// readLine returns only when the shell writes a line to stderr or closes it.
    		String error = errorReader.readLine();
    		if(error != null){
    			logger.info("Thread Monitor --> ProcessBuilder failed "+error);
    			return 0;
    		}
    		return  Long.parseLong(br.readLine());
    	}
    	catch(Exception e){
    		logger.info("Thread Monitor --> ProcessBuilder failed "+e);
    	}
    	finally{
    	    if(p!=null)
                p.destroy();
    	}
    	return 0;
    }

    public static synchronized Hashtable<String,Long> resetPeakThreadCount(){
    	Hashtable<String,Long> table = new Hashtable<String,Long>();
    	
    	long totalStartedThreadCount	= bean.getTotalStartedThreadCount();	
				
		// Delta of started threads since the last call: a total of 1200 before and 1260 now gives
		// 60. If the total is ever lower, the previous delta is kept, but the baseline still
		// moves.
		if(totalStartedThreadCount>=threadsStarted)
			 newThreadsStarted=totalStartedThreadCount-threadsStarted;	
		threadsStarted = totalStartedThreadCount;	
		currentPeakThreadCount=bean.getPeakThreadCount();	
		if(currentPeakThreadCount>maxPeakThreadsCount)
			 maxPeakThreadsCount=currentPeakThreadCount;
		long daemonCount = bean.getDaemonThreadCount();
		table.put("currentPeakThreadCount", currentPeakThreadCount);
		table.put("newThreadsStarted", newThreadsStarted);
		table.put("maxAllowedThreadCount", maxAllowedThreadCount);
		// This call also pushes per-thread stats and prunes ThreadsManager, so each reset does
		// that work too.
		table.put("blockedThreadCount", getBlockedThreadCount());
		table.put("daemoncount", daemonCount);		
		// Resets the JVM peak to the current live count, so the next call reports the peak since
		// this one.
		bean.resetPeakThreadCount();
		return table;
    }
    	
    
    /**
     * Walks every live thread id once, and counts only threads in BLOCKED state that report lock
     * info.
     */
    private static long getBlockedThreadCount(){
    	
    	long[] ids = bean.getAllThreadIds();
    	ConcurrentHashMap<Long, HashMap> threadstats = ThreadsManager.getThreadDetails();
    	Set<Long> threadIds = new HashSet<Long>();
    	
		long blockedThreadCount=0;
		for(int i=0 ; i< ids.length; i++){
			if(ids[i] >= 0){
				threadIds.add(ids[i]);
				// Depth 0 skips stack frames. A thread that has ended gives null, which the
				// NullPointerException catch below absorbs.
				ThreadInfo t = bean.getThreadInfo(ids[i], 0);
				try{
				if(t.getLockInfo() != null){
					if(t.getThreadState().toString().equals("BLOCKED")){
						blockedThreadCount++;
						
						if(isLoggingEnabled){
							// Turning contention monitoring on makes waited and blocked times
							// available; nothing here turns it off again.
							bean.setThreadContentionMonitoringEnabled(true);
							t = bean.getThreadInfo(ids[i], 50);
							StringBuffer  buffer = new StringBuffer();
							buffer.append("Thread Monitor --> Blocked --> Thread ID = ").append(t.getThreadId()).append(" || Thread Name = ").append(t.getThreadName()).append(" || Total Waited Time = ").append(t.getWaitedTime())
								.append(" || Total Waited Count = ").append(t.getWaitedCount()).append( " || Average Waited Time = ").append((double)t.getWaitedTime()/t.getWaitedCount()).append(" || Total Blocked Time = ").append(t.getBlockedTime())
								.append(" || Total Blocked Count = ").append(t.getBlockedCount()).append(" || Average Blocked Time = ").append(((double)t.getBlockedTime()/t.getBlockedCount())).append(" || ").append(t.toString());
							logger.info(buffer.toString());
						}						
					}		
				}
				}
				catch(NullPointerException e){
					// the thread is no longer alive, so no info is available
				}
				if(threadstats.containsKey(ids[i])){
				HashMap threadDetails = new HashMap();
					try{
					threadDetails=threadstats.get(ids[i]);					
					// The MXBean gives -1 for these totals while contention monitoring is off, and
					// those become 0. If t is null here, the call throws and the catch logs it
					// with the registry entry.
					long waitedTime			= t.getWaitedTime()>=0		? t.getWaitedTime()  : 0;
					long waitedCount		= t.getWaitedCount()>=0 		? t.getWaitedCount() : 0;
					long blockedTime		= t.getBlockedTime()>=0 		? t.getBlockedTime() : 0;
					long blockedCount		= t.getBlockedCount()>=0 	? t.getBlockedCount() : 0;
					long threadCpuTime =0; 
					// Deltas against the totals stored on the last pass: a stored waittime of 300
					// and a current total of 420 give 120 ms for the period.
					long lastOneMinWaitedTime	= waitedTime - (long)threadDetails.get("waittime");
					long lastOneMinWaitedCount	= waitedCount-(long)threadDetails.get("waitcount");
					long lastOneMinBlockedTime	= blockedTime - (long)threadDetails.get("blocktime");
					long lastOneMinBlockedCount	= blockedCount-(long)threadDetails.get("blockcount");
			
					// CPU time is stored as 0 on every pass.
					ThreadsManager.update(ids[i], waitedTime, waitedCount, blockedTime, blockedCount,threadCpuTime);					
						StatsDB.addDataInstant(System.currentTimeMillis(), "threadblockingstats",DC.getServertype(),DC.getCluster(),threadDetails.get("type"),threadDetails.get("componentname"),threadDetails.get("subcomponentname"),lastOneMinWaitedTime,lastOneMinWaitedCount,lastOneMinBlockedTime,lastOneMinBlockedCount);
					}
					catch(Exception e){
						logger.log(Level.SEVERE,"MG --> Thread Stats "+threadDetails,e);
					}
				}
			}
		}
		 // Ids that were not live on this pass are removed, so the registry also drops threads
		 // that ended without calling remove.
		 for (long id : threadstats.keySet()) {
			 if(!threadIds.contains(id)){
			     ThreadsManager.remove(id);
			 }
		}
  		
		return blockedThreadCount;
    }
    
	
    
    public static void enableLogging(){
    	isLoggingEnabled = true;
    }
    
    public static void disableLogging(){
    	isLoggingEnabled = false;
    }

    /**
     * Reads the same bean values as resetPeakThreadCount but moves no baseline and resets no peak,
     * so repeated calls report the threads started since the last reset. Only the detailed form
     * runs getBlockedThreadCount, with its stats writes and pruning.
     */
    public static synchronized Hashtable<String,Object> getThreadDetails(boolean isDetailed)
  {
      Hashtable<String,Object> table = new Hashtable<String,Object>();
          long liveThreadCount = bean.getThreadCount();
          long deamonCount = bean.getDaemonThreadCount();
          currentPeakThreadCount=bean.getPeakThreadCount();
          if(currentPeakThreadCount>maxPeakThreadsCount)
        	  maxPeakThreadsCount=currentPeakThreadCount;        
          long totalStartedThreadCount	= bean.getTotalStartedThreadCount();    
          if(totalStartedThreadCount>=threadsStarted)
        	  newThreadsStarted = totalStartedThreadCount-threadsStarted;	
          
          Hashtable<String,Object> currentThreadStat = new Hashtable<String,Object>();
          currentThreadStat.put("Peak Threads Count in Last One Minute", currentPeakThreadCount);
          // Uses the currentPeakThreadCount set just above.
          currentThreadStat.put("Active Threads Percentage", getActiveThreadPercentage() + "%");
          currentThreadStat.put("Threads Started in Last Minute", newThreadsStarted);
          currentThreadStat.put("Daemon Threads Count", deamonCount);
          currentThreadStat.put("Active Threads Count", liveThreadCount);
          if(isDetailed)
              currentThreadStat.put("Blocked Count", getBlockedThreadCount());
          table.put("Current Thread Stat", currentThreadStat);

          
          Hashtable<String,Object> maximumThreadStat = new Hashtable<String,Object>();
          maximumThreadStat.put("Maximum Thread Limit", maxAllowedThreadCount );
          maximumThreadStat.put("Total Threads Started (since the process began)", totalStartedThreadCount);
          maximumThreadStat.put("Peak Threads Count", maxPeakThreadsCount);
          table.put("Maximum Thread Stat", maximumThreadStat);
		
	      return table;
    }
    
    /**
     * Returns an empty table when there is no monitor deadlock, since the bean then gives null.
     * Otherwise each deadlocked thread id maps to its ThreadInfo text, and the raw table also gets
     * a BlockedThreadCount entry holding an Integer.
     */
    public static Hashtable<Long, String> getDeadLock(){
		Hashtable table = new Hashtable();
		long[] lockedId =	bean.findMonitorDeadlockedThreads();
		
	    if(lockedId != null) {
	    	StringBuffer blockedThreads = new StringBuffer();
	    	StringBuffer lockedThreads = new StringBuffer();
	    	StringBuffer dbuffer;
	    	int bc=0;
	        ThreadInfo[] threadInfoArr = bean.getThreadInfo(lockedId, true, true);
	        for(ThreadInfo threadInfo : threadInfoArr) {
	        	dbuffer = new StringBuffer();
	        	long id = threadInfo.getThreadId();
	        	String str = threadInfo.toString(); 
	        	table.put(id, str);
	        	dbuffer.append("DeadLock Occured --> ThreadId = ").append(id).append(" || ThreadInfo = ").append(str);
	        	logger.log(Level.SEVERE,dbuffer.toString());
	        	// Threads whose text shows BLOCKED are split by whether the text also mentions a
	        	// held lock; both kinds add to the count.
	        	if(threadInfo.toString().contains("BLOCKED")){
	        		if(threadInfo.toString().contains(" locked")){
	        			lockedThreads.append(threadInfo.toString()+"\n");
	        		}else{
	        			blockedThreads.append(threadInfo.toString()+"\n");
	        		}
	        		bc++;	        		
	        	}
	        }
	        // One deadlock error is recorded for each call that finds a deadlock, whatever the
	        // thread count.
	        StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.DEADLOCK.getErrorCode(), 1L);
	        logger.info("Thread Monitor --> DeadLock Occured --> Locked Threads\n "+lockedThreads);	        
	        logger.info("Thread Monitor --> DeadLock Occured --> Blocked Threads\n "+blockedThreads);
	        table.put("BlockedThreadCount",bc);
	   	}
	    return table;
    }
    
    static int getMaxThreshold() {
    	return maxThreshold;
    }
    
    /**
     * Values outside 1 to 100 are only logged, and the threshold keeps its old value.
     */
    static void setMaxThreshold(int val) {
    	try { 
    		if(val<1 || val>100) {
    			throw new Exception("INVALID INPUT --> Give Threshold value between 1 to 100");
    		}
    		maxThreshold = val;
    	}catch(Exception e) {
    		logger.log(Level.SEVERE, e.toString());
    	}
    }
    
    protected static double getActiveThreadPercentage(){
    	if(currentPeakThreadCount>maxPeakThreadsCount)
    		maxPeakThreadsCount = currentPeakThreadCount;
    	
    	// Long arithmetic truncates before the conversion to double. A peak of 2500 against a
    	// limit of 3047 gives 250000/3047 = 82, which is over the default 80 and is logged.
    	double percent = currentPeakThreadCount*100l/maxAllowedThreadCount;
    	if(percent > maxThreshold){
    		StringBuffer sb = new StringBuffer();
    		sb.append("Thread Monitor --> Threads used percentage is high max limit = ").append(maxAllowedThreadCount).append(" current threads = ").append(currentPeakThreadCount).append(" percentage = ").append(percent);
    		logger.info(sb.toString());
    	}    	
    	return (double)percent;
    }
    
    /**
     * Per-stack tally used by getStackTraceMap: how many threads share a stack, and the name of
     * the first one seen.
     */
    static class ThreadInfoElements{
    	String threadname ;
    	int count ;
		
    	public String getThreadname() {
			return threadname;
		}
		public void setThreadname(String threadname) {
			this.threadname = threadname;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
    }
    
    /**
     * Groups all threads, dumped without lock details, by their full stack text. Only stacks
     * shared by more than 50 threads are returned, each mapped to its count and logged with a
     * sample thread name.
     */
    public static Hashtable<String, Integer> getStackTraceMap() {
    	ThreadInfo[] threadInfos = bean.dumpAllThreads(false, false);
    	
    	Hashtable<String, ThreadInfoElements> stackTraceMap = new Hashtable<String, ThreadInfoElements>();
    	Hashtable<String, Integer> resultMap = new Hashtable<String, Integer>();
    	for (ThreadInfo threadInfo : threadInfos) {			
			StackTraceElement[] stackTrace = threadInfo.getStackTrace();
			if(stackTrace != null){
				String stackTraceString = getStackTraceAsString(stackTrace,stackTrace.length);
				ThreadInfoElements ti = new ThreadInfoElements();
				// The first thread seen with a stack keeps its name as the sample; later threads
				// only add to the count.
				if(stackTraceMap.containsKey(stackTraceString)){
					ti = stackTraceMap.get(stackTraceString);
					int c = ti.getCount() + 1;
					ti.setCount(c);
				}
				else{
					ti.setCount(1);
					ti.setThreadname(threadInfo.getThreadName());
				}
				stackTraceMap.put(stackTraceString,ti);	
			}
		}
    	for(Map.Entry<String, ThreadInfoElements> entry : stackTraceMap.entrySet()){
    		ThreadInfoElements ti = entry.getValue();
    		int count = ti.getCount();
    		if(count > 50){
    			String stackTrace = entry.getKey();
    			String thread = ti.getThreadname();
    			logger.info("Thread Monitor --> Instance count "+count+" Sample thread name "+thread+" Stack Trace: "+stackTrace);
    			resultMap.put(stackTrace, count);
    		}
    	}
    	return resultMap;
    }
    
    public static String getStackTraceAsString(StackTraceElement[] stackTrace,int line){
		StringBuilder sb = new StringBuilder();
		int c = 1;
		for(StackTraceElement element:stackTrace){
			sb.append(element.toString()).append("\n");
			if(c > line){
				sb.append(" ......");
				break;
			}
			c++;
		}
		return sb.toString();
	}
     
}
