/*
 * Answers runtime admin requests for the task executor service. getInfo reads an operation name
 * and optional manager, engine, task, prd, rkey and id values from the request table, calls the
 * matching TaskExecutorService operation and returns the outcome in a Hashtable, mostly under
 * "Status". The operations cover isolating and de-isolating work, blocking and unblocking,
 * isolation thread settings, backlog statistics, queue draining and pool sizes. isostats and
 * seqstats turn the service's isolation maps into nested tables for display, and getInfo reuses
 * them for the statistics requests. Each request that names an operation is logged with its
 * outcome when it finishes.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TESRuntime extends WmsRuntime {

	private Logger logger = Logger.getLogger(TESRuntime.class.getName());

    /**
     * Returns a one-entry table whose value is the parallel isolation map, or "None" when that map
     * is empty.
     */
    public Hashtable isostats() {
	Hashtable returnHash = new Hashtable();
	Map pimap =TaskExecutorService.getParallelIsolationStatus();
	if(pimap.isEmpty()) {
	    returnHash.put("ParallelIsoStatus","None");
	}
	else {
	    returnHash.put("ParallelIsoStatus", pimap);
	}
	return returnHash;
    }

    /**
     * Builds a table from manager name to engine name to "seqids" and "isolatedQueueStats". The ID
     * counters come from each engine's "auto" and "manual" maps; only IDs present in the auto map
     * are listed, and membership in the manual map decides which group they go to.
     */
    public Hashtable seqstats() {
	Hashtable returnHash = new Hashtable();
	HashMap<String, HashMap<String, HashMap<String,ConcurrentHashMap<String, AtomicLong>>>> map = TaskExecutorService.getIsolatedSeqIDs();
	Hashtable<String,Hashtable<String,Hashtable<String,Hashtable<String, String>>>> queueTable = TaskExecutorService.getSequentialIsolationQueueStats();
	for (Map.Entry<String, HashMap<String, HashMap<String,ConcurrentHashMap<String, AtomicLong>>>> managerEntry : map.entrySet()) {
	    Hashtable managerTable = new Hashtable();
	    String tmName = managerEntry.getKey();
	    HashMap<String,HashMap<String, ConcurrentHashMap<String, AtomicLong>>> managerMap = managerEntry.getValue();
	    for (Map.Entry<String, HashMap<String,ConcurrentHashMap<String, AtomicLong>>> engineEntry : managerMap.entrySet()) {
		Hashtable seqIDTable = new Hashtable();
		Hashtable autoTable = new Hashtable();
		Hashtable manualTable = new Hashtable();
		String teName = engineEntry.getKey();
		ConcurrentHashMap<String, AtomicLong> isolatedList = engineEntry.getValue().get("auto");
		ConcurrentHashMap<String, AtomicLong> manualIsolatedList = engineEntry.getValue().get("manual");
		for (Map.Entry<String, AtomicLong> isoEntry : isolatedList.entrySet()) {
		    String seqID = isoEntry.getKey();
		    // An ID that is also in the manual map is reported with its counter minus one. For
		    // example, a counter of 5 for an ID in both maps shows 4 under "Manual", while an
		    // auto-only ID with 5 shows 5.
		    if(manualIsolatedList.containsKey(seqID)) {
			manualTable.put(seqID,isoEntry.getValue().get()-1l);
		    }
		    else {
			autoTable.put(seqID,isoEntry.getValue().get());
		    }
		}
		// An empty group is shown as the string "None" rather than as an empty table.
		if(!autoTable.isEmpty()) {
		    seqIDTable.put("Auto Detected",autoTable);
		}
		else {
		    seqIDTable.put("Auto Detected","None");
		}
		if(!manualTable.isEmpty()) {
		    seqIDTable.put("Manual",manualTable);
		}
		else {
		    seqIDTable.put("Manual","None");
		}
		Hashtable engineTable = new Hashtable();
		engineTable.put("seqids",seqIDTable);
		// Engines are added to the manager table only when queue stats exist at all, so with an
		// empty queue table each manager maps to an empty table.
		if(!queueTable.isEmpty()) {
		    engineTable.put("isolatedQueueStats",queueTable.get(tmName).get(teName));
		    managerTable.put(teName, engineTable);
		}
	    }
	    returnHash.put(tmName, managerTable);
	}
	// The table is empty only when the service reports no managers, and the placeholder then
	// stands in for the nested tables.
	if(returnHash.size() == 0) {
	    returnHash.put("SequentialIsoStatus","None");
	}
	return returnHash;
    }

    @Override
    public Hashtable getInfo( Hashtable prams) {

	Hashtable returnHash = new Hashtable();
	String opr = (String)prams.get("opr");
	String tmName = (String)prams.get("taskmanager");
	String teName = (String)prams.get("taskengine");
	String taskName = (String)prams.get("task");
	String prd = (String)prams.get("prd");
	String rkey = (String)prams.get("rkey");
	String id = (String)prams.get("id");
	try {
	    // A missing operation is answered before the switch, which would throw on a null string.
	    if(opr == null) {
		returnHash.put("Status","Invalid Opr");
		return returnHash;
	    }
	    // Matching is case-insensitive, and the lowered value is also what the final log line
	    // shows.
	    opr = opr.toLowerCase();
	    String[] seqid;
	    boolean result = false;
	    switch(opr) {
		case "iso":
		    // Within iso and deiso the precedence is: id first, then prd, then rkey, then the
		    // manager, engine and task names.
		    if(id != null) {
			// Each comma-separated ID is handled on its own: at engine scope when both names are
			// given, at manager scope with only tmName, or service-wide with neither, so a teName
			// without tmName is ignored. Each outcome becomes a key with an empty value; for
			// example "a,b" may give "a is isolated" and " unable to  isolate b".
			seqid = id.split(",");
			for(String sid:seqid) {
			    if(tmName != null){
				if(teName != null) {
				    result = TaskExecutorService.isolate(tmName,teName,sid);
				}
				else {
				    result = TaskExecutorService.isolate(tmName,sid);
				}
			    }
			    else {
				result = TaskExecutorService.isolate(sid);
			    }
			    if(result) {
				returnHash.put(   sid + " is isolated" , "");
			    }
			    else {
				returnHash.put( " unable to  isolate " + sid , "");
			    }
			}
			return returnHash;
		    }
		    else if(prd != null) { 
			// Without an engine name the product is isolated across the manager, and tmName is
			// passed on as received, even when null.
			if(teName == null) {
			    returnHash.put("Status",TaskExecutorService.isolatePrd(tmName,prd));
			}
			else {
			    returnHash.put("Status",TaskExecutorService.isolatePrd(tmName,teName,prd));
			}
			return returnHash;
		    }
		    else if(rkey != null) {
			if(teName == null) {
			    returnHash.put("Status",TaskExecutorService.isolateRkey(tmName,rkey));
			}
			else {
			    returnHash.put("Status",TaskExecutorService.isolateRkey(tmName,teName,rkey));
			}
			return returnHash;
		    }
		    else if(tmName == null) {
			Map pimap = TaskExecutorService.getParallelIsolationStatus();
			if(pimap.isEmpty()) {
			    returnHash.put("Status","None");
			}
			else {
			    returnHash.put("Status",pimap);
			}
		        returnHash = isostats();
			returnHash.putAll(seqstats());
			return returnHash;
		    }
		    else if(teName == null) {
			returnHash.put("Status","Invalid TaskEngine");
			return returnHash;
		    }
		    else if(taskName == null) {
			returnHash.put("Status",TaskExecutorService.isolateEngine(tmName,teName));
			return returnHash;
		    }
		    else {
			returnHash.put("Status",TaskExecutorService.isolateTask(tmName,teName,taskName));
			return returnHash;
		    }
		case "deiso":
		    if(id != null) {
			seqid = id.split(",");
			for(String sid:seqid) {
			    if(tmName != null){
				if(teName != null) {
				    result = TaskExecutorService.deisolate(tmName,teName,sid);
				}
				else {
				    result = TaskExecutorService.deisolate(tmName,sid);
				}
			    }
			    else {
				result = TaskExecutorService.deisolate(sid);
			    }
			    if(result) {
				returnHash.put(   sid + " is deisolated" , "");
			    }
			    else {
				returnHash.put( " unable to  deisolate " + sid , "");
			    }
			}
			return returnHash;
		    }
		    else if(prd != null) { 
			if(teName == null) {
			    returnHash.put("Status",TaskExecutorService.deIsolatePrd(tmName,prd));
			}
			else {
			    returnHash.put("Status",TaskExecutorService.deIsolatePrd(tmName,teName,prd));
			}
			return returnHash;
		    }
		    else if(rkey != null) {
			if(teName == null) {
			    returnHash.put("Status",TaskExecutorService.deIsolateRkey(tmName,rkey));
			}
			else {
			    returnHash.put("Status",TaskExecutorService.deIsolateRkey(tmName,teName,rkey));
			}
			return returnHash;
		    }
		    else if(tmName == null) {
			returnHash.put("Status","Invalid TaskManager");
			return returnHash;
		    }
		    else if(teName == null) {
			returnHash.put("Status","Invalid TaskEngine");
			return returnHash;
		    }
		    else if(taskName == null) {
			returnHash.put("Status",TaskExecutorService.deIsolateEngine(tmName,teName));
			return returnHash;
		    }
		    else {
			returnHash.put("Status",TaskExecutorService.deIsolateTask(tmName,teName,taskName));
			return returnHash;
		    }
		case "set":
		    if(tmName == null) {
			returnHash.put("Status","Invalid TaskManager");
			return returnHash;
		    }
		    try {
			// A missing or non-numeric thread value makes parseInt throw, and the local catch
			// reports it as an invalid count, the same as zero or a negative number.
			int threads = Integer.parseInt((String)prams.get("thread"));
			if(threads <= 0) {
			    returnHash.put("Status","Invalid Thread Count");
			    return returnHash;
			}
			returnHash.put("Status",TaskExecutorService.setIsolationThreadsCount(tmName,threads));
			return returnHash;
		    }
		    catch(Exception e) {
			returnHash.put("Status","Invalid Thread Count");
			return returnHash;
		    }
		case "enableisolation":
		    // The scope follows the given names as in the id branch: one engine, one manager, or
		    // all managers.
		    if(tmName != null){
			if(teName != null) {
			    result = TaskExecutorService.enableIsolation(tmName,teName);
			}
			else {
			    result = TaskExecutorService.enableIsolation(tmName);
			}
		    }
		    else {
			result = TaskExecutorService.enableIsolation();
		    }
		    if(result) {
			returnHash.put("Status","Successfully enabled isolation");
			return returnHash;
		    }
		    else {
			returnHash.put("Status","Isolation failed");
			return returnHash;
		    }
		case "disableisolation":
		    if(tmName != null){
			if(teName != null) {
			    result = TaskExecutorService.disableIsolation(tmName,teName);
			}
			else {
			    result = TaskExecutorService.disableIsolation(tmName);
			}
		    }
		    else {
			result = TaskExecutorService.disableIsolation();
		    }
		    if(result) {
			returnHash.put("Status","Successfully disabled isolation");
			return returnHash;
		    }
		    else {
			returnHash.put("Status","Isolation failed");
			return returnHash;
		    }
		case "getseqthreads":
		    // The names and id are passed on unchecked, so null scopes are left to
		    // TaskExecutorService.
		    returnHash.put("Status",TaskExecutorService.getThreadStatus(tmName,teName));
		    return returnHash;
		case "startseqthreads":
		    returnHash.put("Status",TaskExecutorService.startThreads(tmName,teName,id));
		    return returnHash;
		case "block":
		    // A prd value takes precedence over an rkey when both are given.
		    if(rkey != null || prd != null) {
			if(prd != null) {
			    returnHash.put("Status",TaskExecutorService.blockPrd(tmName,teName,taskName,prd));
			    return returnHash;
			}
			returnHash.put("Status",TaskExecutorService.blockRkey(tmName,teName,taskName,rkey));
			return returnHash;
		    }
		    // With no manager name, block only reports what is blocked, whereas unblock rejects
		    // the same request.
		    if(tmName == null) {
			Map blmap = TaskExecutorService.getBlockedStatus();
			if(blmap.isEmpty()) {
			    returnHash.put("Status","None");
			    return returnHash;
			}
			returnHash.put("Status",blmap);
			return returnHash;
		    }
		    if(teName == null) {
			returnHash.put("Status",TaskExecutorService.blockManager(tmName));
			return returnHash;
		    }
		    if(taskName == null) {
			returnHash.put("Status",TaskExecutorService.blockEngine(tmName,teName));
			return returnHash;
		    }
		    returnHash.put("Status",TaskExecutorService.blockTask(tmName,teName,taskName));
		    return returnHash;
		case "unblock":
		    if(rkey != null || prd != null) {
			if(prd != null) {
			    returnHash.put("Status",TaskExecutorService.unblockPrd(tmName,teName,taskName,prd));
			    return returnHash;
			}
			returnHash.put("Status",TaskExecutorService.unblockRkey(tmName,teName,taskName,rkey));
			return returnHash;
		    }
		    if(tmName == null) {
			returnHash.put("Status","invalid TaskManager");
			return returnHash;
		    }
		    if(teName == null) {
			returnHash.put("Status",TaskExecutorService.unblockManager(tmName));
			return returnHash;
		    }
		    if(taskName == null) {
			returnHash.put("Status",TaskExecutorService.unblockEngine(tmName,teName));
			return returnHash;
		    }
		    returnHash.put("Status",TaskExecutorService.unblockTask(tmName,teName,taskName));
		    return returnHash;
		case "isostats":
		    returnHash = isostats();
		    return returnHash;
		case "seqstats":
		    returnHash = seqstats();
		    return returnHash;
		case "bklg":
		    Hashtable queueStats = TaskExecutorService.getBklgQueStats();
		    if(queueStats.size() == 0) {
			returnHash.put("Status","No pending queues found");
			return returnHash;
		    }
		    else {
			returnHash.put("Status",queueStats);
			return returnHash;
		    }
		case "drain":
		    // Without an id, the drain targets "all".
		    if(id == null) {
			id = "all";
		    }
		    int drainCount;
		    try {
			// drainCount is required; a missing or non-numeric value ends the request with an
			// error before anything is drained.
			drainCount = Integer.parseInt((String)prams.get("drainCount"));
		    }
		    catch(Exception e) {
			returnHash.put("Status","invalid drain count");
			return returnHash;
		    }
		    boolean isIsolation = false;
		    // Only the presence of the isolation key counts; its value is ignored.
		    if(prams.containsKey("isolation")) {
			isIsolation = true;
		    }
		    String res = "";
		    // A task name switches from draining queues to dropping that task, and the isolation
		    // flag is then unused.
		    if(taskName != null) {
			res = TaskExecutorService.dropTask(tmName,teName,taskName,drainCount);
		    } else {
			res = TaskExecutorService.drainQueue(tmName,teName,id,drainCount,isIsolation);
		    }
		    returnHash.put("Status",res);
		    return returnHash;
		case "update":
		    if(tmName != null) {
			String core = (String)prams.get("core");
			String max = (String)prams.get("max");
			// Both sizes together go through setPoolSize; otherwise whichever size is present is
			// set alone. A non-numeric size throws to the outer catch, which returns the table
			// still empty.
			if(core != null && max != null ) {
			    TaskExecutorService.setPoolSize(tmName,Integer.parseInt(core),Integer.parseInt(max));
			    returnHash.put("Status","Updated successfully");
			    return returnHash;
			}
			if(core != null) {
			    TaskExecutorService.setCorePoolSize(tmName,Integer.parseInt(core));
			    returnHash.put("Status","Updated successfully");
			    return returnHash;
			}
			if(max != null) {
			    TaskExecutorService.setMaxPoolSize(tmName,Integer.parseInt(max));
			    returnHash.put("Status","Updated successfully");
			    return returnHash;
			}
		    } 
	    }
	    // Reached for unknown operations, and for update without tmName or without both core and
	    // max, because every other case returns.
	    returnHash.put("Status","Invalid Opr");
	    return returnHash;
			
	    
	}
	catch(Exception e) {
	    logger.log(Level.SEVERE,"MG--> Exception in SequentialIsolationHandler command",e);
	    return returnHash;
	}
	finally {
	    // Runs on every return path; requests without an operation are not logged.
	    if(opr != null) {
		logger.info("MG --> TESIsolationRuntime prams " + prams);
		logger.info("MG --> TESIsolationRuntime request opr -"+opr+" tmName - " +tmName+" teName - "+teName+
		    " taskName - "+ taskName + " rkey - "+ rkey + " prd - "+prd+" id - "+id+ 
		    " result - "+returnHash.get("Status"));
	    }
	}
    }
}
