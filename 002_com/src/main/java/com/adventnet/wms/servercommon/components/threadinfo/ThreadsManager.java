/*
 * Keeps a shared per-thread registry keyed by thread id. Each entry holds the component,
 * subcomponent and type a thread registered under, plus the last wait, block and CPU totals
 * ThreadsMonitor stored for it.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadsManager {
 
 private static ConcurrentHashMap<Long,HashMap> data=new ConcurrentHashMap();
 
 public static void add(String compName,String subCompname,String type){
	 // Registration stops once more than 5000 entries exist, so at most 5001 are kept. A thread
	 // that registers again overwrites its entry and zeroes its totals.
	 if(data.size()<=5000){
   HashMap hmap=new HashMap();
   hmap.put("componentname",compName);
   hmap.put("subcomponentname",subCompname);
   hmap.put("threadname",Thread.currentThread().getName());
   hmap.put("type",type);
   hmap.put("waittime",0l);
   hmap.put("waitcount",0l);
   hmap.put("blocktime",0l);
   hmap.put("blockcount",0l);
   hmap.put("cputime",0l);
   data.put(Thread.currentThread().getId(),hmap);
 }
 }
 
 public static void update(long threadId,long waittime,long waitcount,long blocktime,long blockcount,long cputime){
  HashMap hmap=data.get(threadId);
  if(hmap!=null){
   hmap.put("waittime",waittime);
   hmap.put("waitcount",waitcount);
   hmap.put("blocktime",blocktime);
   hmap.put("blockcount",blockcount);
   hmap.put("cputime",cputime);
  }
 }
 
 public static void remove() {
  data.remove(Thread.currentThread().getId());
 }
 
 protected static void remove(long threadId) {
  data.remove(threadId);
 }
 
 /**
  * Returns the live map itself, so the caller sees later updates and removals.
  */
 public static ConcurrentHashMap<Long,HashMap> getThreadDetails(){
  return data;
 }

}
