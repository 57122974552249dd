/*
 * Delays and batches events for one task manager and operation. add checks the event, stamps its
 * arrival time into the desevtintime header and stores it in a BufferedQueue. A per-engine
 * DeferredExecutor thread later takes events that are due, meaning older than deferredTime or any
 * event once draining has started. It drops expired events and groups the rest by the desgroupid
 * header. Groups are sent as one synthetic event, carrying the list under desdata, to the
 * DeferredDispatcher set through setDispatcher. In singleton mode a group keeps only its latest
 * event; otherwise a group is flushed when it grows large enough, on the first event that is not
 * yet due, or when peek finds nothing. After each pass the thread sleeps for interval.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeferredEngine {
	private static Logger logger = Logger.getLogger(DeferredEngine.class.getName()); 
	private String opr, name, tmName;
	private DMTreeNode deNode;
	private int maxLimit= 0;
	private long interval =0, deferredTime = 0;
	private BufferedQueue queue = null;
	private boolean isAREnabled, isdrainStarted = false, actAsSingleton;

	private DeferredDispatcher dispatcher;
	private DeferredExecutor deferredExecutor;
	/**
	 * dispatchMap is used only when actAsSingleton is false, singletonDispatchMap only when it is
	 * true. In the shown code both are touched only by the executor thread.
	 */
	private ConcurrentHashMap<String, ArrayList<WmsEvent>> dispatchMap=new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, WmsEvent> singletonDispatchMap=new ConcurrentHashMap<>();

	public DeferredEngine(String name, long deferredTime, long interval, int limit, String tmName, String opr, int memBuffSize, boolean isAREnabled, boolean actAsSingleton, DMTreeNode desNode){
		this.opr = opr;
		this.name = name;
		this.tmName = tmName;
		this.interval = interval;
		this.maxLimit = limit;
		this.isAREnabled = isAREnabled;
		this.deferredTime = deferredTime;
		this.actAsSingleton = actAsSingleton;
		deferredExecutor = new DeferredExecutor();

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(tmName).append("-").append(name); 
		this.deNode = new DMTreeNode(name, null, desNode, true, true);
		// The queue path is built from ServerUtil.dataHome. For name "x" it is dataHome +
		// "newbqueue/des/x_tmp", using the platform separator. The label passed last is
		// tmName-name.
		this.queue = new BufferedQueue(ServerUtil.dataHome + "newbqueue" + File.separator+ "des"+File.separator+name+"_tmp", this.name, memBuffSize, isAREnabled, "DES", strBuffer.toString()); 
	}


	public void start(){
		deferredExecutor.start();
	}	

	protected void setDispatcher(DeferredDispatcher dispatcher) {
		this.dispatcher=dispatcher;  
	}

	/**
	 * An event whose manager or opr differs from this engine's is rejected with a plain Exception
	 * before any stats or queueing. When isClone is set, the duplicate is the object that gets
	 * stamped and queued.
	 */
	public void add(WmsEvent event, boolean isClone) throws Exception{
		if(!event.getManager().equals(tmName)){	
			throw new Exception("Invalid Taskmanager");
		}
		if(!event.getOpr().equals(opr)){ 	
			throw new Exception("Invalid Opr");
		}
		if(isClone)
		{
			event=event.duplicate();
		}

		StatsDB.addData("desinstats", DC.getServertype(),DC.getCluster(),name,1);

		// The executor compares this stamp with deferredTime. An event queued without it would
		// make Long.parseLong fail on null inside the run loop.
		event.putHeader("desevtintime", Long.toString(System.currentTimeMillis()));
		queue.add(event);
		deNode.incrementCount();
	}

	public boolean isAREnabled() {
		return isAREnabled;
	}

	public void setDeferredTime(long time) {
		deferredTime = time;
	}

	public void setInterval(long time) {
		interval = time;
	}
	
	/**
	 * The flag makes every queued event due at once, and the interrupt cuts the executor's current
	 * sleep short so draining starts without waiting out interval.
	 */
	public void startDrain() {
		isdrainStarted = true;
		deferredExecutor.interrupt();
	}

	public void stopDrain() {
		isdrainStarted = false;
	}

	public int getQueueSize() {
		return queue.size();
	}

	/**
	 * Only stops the executor thread; the queue stays open until shutdown() closes it.
	 */
	public void stop(){
		deferredExecutor.shutDown();
		deferredExecutor.interrupt();
	}

	public void shutdown()
	{
		queue.close();
	}

	class DeferredExecutor extends Thread{
		private volatile boolean shutDown=false;

		public DeferredExecutor(){
			super("DES/"+name);
		}

		public void run(){
			logger.info("VS --> DES DeferredEngine started name - "+name+" tmName - "+tmName+" opr - "+opr);
			while(!shutDown){
				try{
					// Registered at the start of each outer pass and removed after the sleep.
					ThreadsManager.add("TaskEngine", tmName, "DeferredExecutor");
					while(true){
						WmsEvent event=(WmsEvent)queue.peek();
						if(event!=null){
							// An event is due when more than deferredTime ms have passed since
							// add. For example, with deferredTime 5000 and a stamp of 1000, the
							// event is due once the current time exceeds 6000. The event is then
							// taken with queue.get(5); a null result ends this pass of the inner
							// loop without grouping.
							if((System.currentTimeMillis() - Long.parseLong(event.getHeader("desevtintime")) > deferredTime) || isdrainStarted){
								event=(WmsEvent)queue.get(5);  
								if(event!=null){
									long expirytime = event.getExpiryTime();
									// An expiry time of 0 or less means the event never expires.
									// An expired event is logged with its time in the queue (when
									// inqueuetime data is present), counted in droppedevents and
									// skipped without grouping.
									if(expirytime>0 && expirytime < System.currentTimeMillis())
									{
										String inqtime = null;
										if((inqtime = (String)event.getData("inqueuetime")) != null)
										{
											ServerUtil.logExternal(event,"delegate",System.currentTimeMillis()-(Long.parseLong(inqtime)),0L,"event_dropped_ttl");
										}
										else
										{
											ServerUtil.logExternal(event,"delegate",0L,0L,"event_dropped_ttl");
										}
										StatsDB.addData("droppedevents", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);	

										continue;
									}

									// The stamp is removed before grouping, so batched events
									// leave without it.
									event.removeHeader("desevtintime");
									addToMap(event);	
								}
							}else{
								// The first event that is not yet due causes every pending group
								// to be flushed. Iterating a ConcurrentHashMap key set while
								// removing from it is allowed.
								if(actAsSingleton){
									for(String key:singletonDispatchMap.keySet()){
										ArrayList<WmsEvent> list=new ArrayList<>();
										list.add(singletonDispatchMap.remove(key));
										dispatch(list);
									}
								}else{
									for(String key:dispatchMap.keySet()){
										dispatch(dispatchMap.remove(key));
									}
								}
								// If the event became due while the flushes ran, the inner loop
								// goes on; otherwise the thread goes to sleep.
								if(System.currentTimeMillis() - Long.parseLong(event.getHeader("desevtintime")) > deferredTime){
									continue;
								}
								break;
							}
						}else{
							// peek found nothing, so all groups are flushed. The loop ends only if
							// the queue also reports empty; otherwise it peeks again.
							if(actAsSingleton){
								for(String key:singletonDispatchMap.keySet()){
									ArrayList<WmsEvent> list=new ArrayList<>();
									list.add(singletonDispatchMap.remove(key));
									dispatch(list);
								}
							}else{
								for(String key:dispatchMap.keySet()){
									dispatch(dispatchMap.remove(key));
								}
							}
							if(queue.isEmpty()){
								break;
							}	
						}
					}
					try{
						Thread.sleep(interval);
					}catch(InterruptedException ie){
						logger.fine("InterruptedException");
					}
					ThreadsManager.remove();
				}catch (Exception e) {
					logger.log(Level.SEVERE, "VS_ERR --> Exception in DeferredEngine in "+name, e);
				}
			}
			// Tells DeferredExecutorService that this engine has stopped, only after the loop has
			// ended.
			DeferredExecutorService.stopCompleted(name);    
			logger.info("VS --> DES DeferredEngine Stopped name - "+name);
		}

		private void addToMap(WmsEvent event){
			String groupID=event.getHeader("desgroupid");
			if(actAsSingleton){
				// put overwrites, so only the latest event per group is kept. desgroupid must be
				// present, because ConcurrentHashMap rejects null keys.
				singletonDispatchMap.put(groupID, event);
			}else{
				if(dispatchMap.containsKey(groupID)){
					List<WmsEvent> list=dispatchMap.get(groupID);
					list.add(event);
					// The size check runs only when an event is appended. With maxLimit 3, the
					// third event of a group flushes it and the fourth starts a new list; with
					// maxLimit 0 or 1, a group still collects two events before it flushes.
					if(list.size()>=maxLimit){
						dispatch(list);
						dispatchMap.remove(groupID);
					}
				}else{
					ArrayList<WmsEvent> list=new ArrayList();
					list.add(event);
					dispatchMap.put(groupID, list);
				}
			}
		}

		/**
		 * Every caller passes a non-empty list. Only seqID and rKey are copied from the first
		 * event onto the synthetic event.
		 */
		private void dispatch(List<WmsEvent> list){	
			WmsEvent event=new WmsEvent();
			event.putHeader("isdeferredevent", "true");
			event.setManager(tmName);
			event.setOpr(opr);
			if(list.get(0).getSeqID()!=null){
				event.setSeqID(list.get(0).getSeqID());
			}
			if(list.get(0).getRKey()!=null){
				event.setRKey(list.get(0).getRKey());
			}
			event.putData("desdata", list);
			// setDispatcher must have been called before the first flush, or this call fails on a
			// null dispatcher.
			dispatcher.dispatch(event); 
			StatsDB.addData("desoutstats", DC.getServertype(),DC.getCluster(),name,list.size(),1);
		}

		public void shutDown(){
			this.shutDown=true;
		}
	}
}
