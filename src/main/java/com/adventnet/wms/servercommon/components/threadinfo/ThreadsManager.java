/*
 * Keeps a per-thread monitoring record in one shared map keyed by thread id. A thread registers
 * itself with add, marks the start and end of each task with startTaskTimer and clearTaskTimer,
 * and drops its record with remove. Each of these acts only on the calling thread's own entry.
 * update writes wait, block and CPU figures for any thread id, and getThreadDetails hands package
 * readers the live map itself.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import java.util.concurrent.ConcurrentHashMap;

public class ThreadsManager {
    
    private static ConcurrentHashMap<Long,ConcurrentHashMap> data = new ConcurrentHashMap<Long,ConcurrentHashMap> ();

    public static void add(String compName , String subCompname , String type) {
        // Insertion is allowed while the size is 5000 or less, so the map can hold 5001 records.
        // Threads added past that are not tracked, and every later call for them finds no entry
        // and does nothing.
        if(data.size() <= 5000) {
            ConcurrentHashMap hmap = new ConcurrentHashMap<String,Object> ();
            hmap.put("componentname",compName);
            hmap.put("subcomponentname" , subCompname);
            hmap.put("threadname" , Thread.currentThread().getName());
            hmap.put("type" , type);
            // Counters start at zero, and the alert time starts at 5 until a startTaskTimer call
            // replaces it.
            hmap.put("waittime" , 0L);
            hmap.put("waitcount",0L);
            hmap.put("blocktime",0L);
            hmap.put("blockcount",0L);
            hmap.put("cputime",0L);
            hmap.put("alerttime",5);

            data.put(Thread.currentThread().getId(),hmap);
        }
    }

    public static void remove() {
        data.remove(Thread.currentThread().getId());
    }
    
    public static void startTaskTimer(int alertTime) {
        long threadId = Thread.currentThread().getId();
        ConcurrentHashMap hmap = data.get(threadId);
        if(hmap != null) {
            hmap.put("alerttime", alertTime);
            // executorname copies the sub-component name so clearTaskTimer can drop it again for
            // executor threads.
            hmap.put("executorname",hmap.get("subcomponentname"));
            hmap.put("taskstartedtime", System.currentTimeMillis());
        }        
    }
    
    public static void startTaskTimer(int alertTime , String manager , String opr , String prd , String rkey){
        long threadId = Thread.currentThread().getId();
        ConcurrentHashMap hmap = data.get(threadId);
        if(hmap != null) {
            hmap.put("alerttime", alertTime);
            hmap.put("taskmanager", manager);
            hmap.put("opr", opr);
            // String.valueOf turns a null prd or rkey into the text "null", because a
            // ConcurrentHashMap rejects null values.
            hmap.put("prd", String.valueOf(prd));
            hmap.put("rkey", String.valueOf(rkey));
            hmap.put("taskstartedtime", System.currentTimeMillis());
        }        
    }

    public static void clearTaskTimer() {
        long threadId = Thread.currentThread().getId();
        ConcurrentHashMap hmap = data.get(threadId);
        if(hmap != null) {
            
            // Which fields are removed depends on the component name given to add.
            // ThreadPoolExecutor records lose executorname, and all others lose the task-manager
            // fields. taskstartedtime is removed in both cases.
            if("ThreadPoolExecutor".equals(hmap.get("componentname"))){
                hmap.remove("executorname");
            }
                    else{
                hmap.remove("taskmanager");
                hmap.remove("opr");
                hmap.remove("prd");
                hmap.remove("rkey");
            }
            hmap.remove("taskstartedtime");
        }        
    }
    
    protected static void update(long threadId,long waittime,long waitcount,long blocktime, long blockcount,long cputime){
        // Ids with no record are ignored, so figures for untracked or removed threads are dropped.
        ConcurrentHashMap hmap = data.get(threadId);
        if(hmap != null) {
            hmap.put("waittime" , waittime);
            hmap.put("waitcount" , waitcount);
            hmap.put("blocktime" , blocktime);
            hmap.put("blockcount" , blockcount);
            hmap.put("cputime",cputime);
        }        
    }
    
    protected static ConcurrentHashMap<Long,ConcurrentHashMap> getThreadDetails() {
        return data;
    }
}
