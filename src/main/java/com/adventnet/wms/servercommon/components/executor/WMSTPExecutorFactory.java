/*
 * Keeps a process-wide registry of named WMSThreadPoolExecutor instances. It is filled at startup
 * from conf/wmstpefactory.xml when that file exists, otherwise from conf/wmstpexecutor.properties,
 * and later by createNewExecutor calls. Each executor pairs a WmsTask instance with either a
 * disk-backed BufferedQueue or an in-memory LinkedBlockingQueue. Executors built from the config
 * files also get a DMTreeNode under the WMS component node, and execute bumps that node's count
 * for each submitted event. The reinit and update methods only retune executors already in the
 * map, while the lifecycle and stats methods fan out over every entry or look one up by name.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WMSTPExecutorFactory {

	private static Logger logger = Logger.getLogger(WMSTPExecutorFactory.class.getName());
	/**
	 * Path of the properties file, built once when the class loads, so it reflects serverHome as
	 * it was at that moment; initialize and reinitialize both read it.
	 */
	private static String confFile = ServerUtil.serverHome+File.separator+"conf"+File.separator+"wmstpexecutor.properties";
	/**
	 * Registry of executors keyed by the name they were registered under; it is concurrent so that
	 * execute and the stats readers can run while executors are added or retuned.
	 */
	private static ConcurrentHashMap<String, WMSThreadPoolExecutor> executorMap = new ConcurrentHashMap<String, WMSThreadPoolExecutor>();
	/**
	 * Dependency-tree nodes keyed like executorMap, filled only by initialize and initFromXML, so
	 * executors made through createNewExecutor have no entry here and their submissions are not
	 * counted.
	 */
	private static ConcurrentHashMap<String, DMTreeNode> tpefNode = new ConcurrentHashMap<String, DMTreeNode>();
	/**
	 * Set only after initFromXML builds every executor. It guards initFromXML alone, so a failed
	 * XML load can be retried, and the properties path of initialize can run repeatedly.
	 */
	private static boolean isInitialized = false;
	private static boolean xmlFileExists = false;
	/**
	 * The source is chosen at call time: the XML file wins whenever it exists, and the properties
	 * file is read only otherwise. Each property has the form
	 * name=core,max,keepAliveMs,taskClass,queueSize[,buffered[,maxQueueLimit]]; for example
	 * q1=2,8,30000,some.Task,100,true,500 gives a BufferedQueue of size 100 and a max queue limit
	 * of 500. A bad line aborts the loop and returns false, and executors built before it stay
	 * registered.
	 */
	public static boolean initialize()
	{
		try
		{
			File file = new File(ServerUtil.serverHome+File.separator+"conf"+File.separator+"wmstpefactory.xml");
			if(file.exists()){
				return initFromXML();
			}
			logger.info("MG_WTPE --> Initializing WMSTPExecutorFactory");
			Properties wmstpProps = new Properties();
			try(FileInputStream fis = new FileInputStream(confFile)){
				wmstpProps.load(fis);
			}
			Enumeration e = wmstpProps.propertyNames();
			DMTreeNode wmsNode =  DMTree.getWMSComponentNode();
			// Parent for every executor node built in this call; a second call makes another
			// parent rather than reusing the first.
			DMTreeNode tfNode = new DMTreeNode("WMSTPExecutorFactory", null, wmsNode);
			while(e.hasMoreElements())
			{
				String name = (String)e.nextElement();
				String[] data = wmstpProps.getProperty(name).split(",");
				int corePoolSize = Integer.parseInt(data[0]);
				int maxPoolSize = Integer.parseInt(data[1]);
				long keepAliveTime = Long.parseLong(data[2]);
				// The task class needs an accessible no-argument constructor; a missing class or a
				// failed instantiation lands in the outer catch.
				WmsTask wmstask =(WmsTask)Class.forName(data[3]).newInstance();
				int queueSize = Integer.parseInt(data[4]);
				// isAREnabled stays false on this path because the properties format has no field
				// for it.
				boolean isBufferedQueue = false, isAREnabled = false;
				int maxQueueLimit = 0;
				if(data.length > 5){
					isBufferedQueue = Boolean.parseBoolean(data[5]);
				}
				WMSThreadPoolExecutor wtpe;
				if(isBufferedQueue){
					// Disk-backed queue kept under a path built from dataHome, newbqueue, wmstpe
					// and <name>_tmp; the fifth field becomes its size.
					BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"wmstpe"+File.separator+name+"_tmp",name,queueSize, isAREnabled, "wmstpe", "wmstpe");
					wtpe = new WMSThreadPoolExecutor(name,corePoolSize,maxPoolSize,keepAliveTime,TimeUnit.MILLISECONDS,bq,wmstask);
				}
				else{
					// Unbounded queue. On this path the fifth field goes to the executor's int
					// argument, the slot that createNewExecutor fills with threadCreationLimit,
					// rather than to the queue.
					BlockingQueue bq = new LinkedBlockingQueue();
					wtpe = new WMSThreadPoolExecutor(name,corePoolSize,maxPoolSize,keepAliveTime,TimeUnit.MILLISECONDS,queueSize,bq,wmstask);
				}

				// The limit is set only when a seventh field exists, and an unparsable value
				// becomes 0. With no seventh field the executor keeps whatever value its
				// constructor gave it.
				if(data.length > 6){
					try{
						maxQueueLimit = Integer.parseInt(data[6]);
					}
					catch(Exception exp){
						maxQueueLimit = 0;
					}
					wtpe.setMaxQueueLimit(maxQueueLimit);
					
				}
				// put replaces any executor already stored under the same name, so calling
				// initialize twice swaps in new instances.
				executorMap.put(name, wtpe);
				DMTreeNode tpeNode = new DMTreeNode(name, null, tfNode, true, true);
				tpefNode.put(name, tpeNode);
			}
			logger.info("MG_WTPE --> Initialized WMSTPExecutorFactory using properties");
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while initializing in WMSTPExecutorFactory ",e.getMessage());
            return false;
		}
	}

	/**
	 * Each executor element yields a map. The keys name, corepoolsize, maxpoolsize, keepalivetime
	 * and wmstask must parse. The optional keys are queuesize (default -1), isbufferedqueue and
	 * ar-needed (absent means false), maxqueuelimit (default 0) and threadcreationlimit (default
	 * is the maxpoolsize text). Returns false when already initialized or on any failure.
	 */
	public static boolean initFromXML()
	{
		if(isInitialized){
			logger.info("MG_WTPE --> WMSTPExecutorFactory is already initialized version");
			return false;
		}

		try
		{
			logger.info("MG_WTPE --> Initializing WMSTPExecutorFactory");
			DMTreeNode wmsNode =  DMTree.getWMSComponentNode();
			DMTreeNode tfNode = new DMTreeNode("WMSTPExecutorFactory", null, wmsNode);
			// This local shadows the static confFile and points at the XML file instead.
			String confFile = ServerUtil.serverHome+File.separator+"conf"+File.separator+"wmstpefactory.xml";
			File xmlFile = new File(confFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(xmlFile);
			Element rootElement = doc.getDocumentElement();
			NodeList executorNodeList = rootElement.getElementsByTagName("executor");
			// XmlUtils turns each executor element into one string map, and the loop below reads
			// only the keys it knows.
			List<HashMap<String, String>> executorList = XmlUtils.getXmlData(executorNodeList);
			for(HashMap<String, String> exMap : executorList)
			{
				String name = exMap.get("name");
				int corePoolSize = Integer.parseInt(exMap.get("corepoolsize"));
				int maxPoolSize = Integer.parseInt(exMap.get("maxpoolsize"));
				long keepAliveTime = Long.parseLong(exMap.get("keepalivetime"));
				WmsTask wmstask =(WmsTask)Class.forName(exMap.get("wmstask")).getDeclaredConstructor().newInstance();
				// On the non-buffered path, -1 marks an unbounded queue and any other value is
				// used as a capacity; LinkedBlockingQueue rejects a zero or negative capacity with
				// IllegalArgumentException, which the outer catch handles.
				int queueSize = Integer.parseInt(exMap.getOrDefault("queuesize", "-1"));
				boolean isBufferedQueue = Boolean.parseBoolean(exMap.get("isbufferedqueue"));
				boolean isAREnabled = Boolean.parseBoolean(exMap.get("ar-needed"));
				int maxQueueLimit = Integer.parseInt(exMap.getOrDefault("maxqueuelimit", "0"));
				// For example, maxpoolsize 16 with no threadcreationlimit gives a limit of 16. A
				// missing maxpoolsize has already failed at its own parse a few lines above.
				int threadcreationlimit = Integer.parseInt(exMap.getOrDefault("threadcreationlimit", exMap.get("maxpoolsize")));
				WMSThreadPoolExecutor wtpe;
				if(isBufferedQueue){
					BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"wmstpe"+File.separator+name+"_tmp", name, queueSize, isAREnabled, "wmstpe", "wmstpe");
					// Unlike the properties path, the buffered executor here also receives
					// threadcreationlimit.
					wtpe = new WMSThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, threadcreationlimit, bq, wmstask);
				}
				else{
					BlockingQueue bq;
					if(queueSize == -1){
						bq = new LinkedBlockingQueue();
					}
					else{
						bq = new LinkedBlockingQueue(queueSize);
					}
					wtpe = new WMSThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, threadcreationlimit, bq, wmstask);
				}
				// Always applied here, so an absent maxqueuelimit sets 0 explicitly.
				wtpe.setMaxQueueLimit(maxQueueLimit);
				executorMap.put(name, wtpe);
				DMTreeNode tpeNode = new DMTreeNode(name, null, tfNode, true, true);
				tpefNode.put(name, tpeNode);
			}
			logger.info("MG_WTPE --> Initialized WMSTPExecutorFactory using XML");
			// Set only after every element has succeeded; an exception leaves it false while the
			// executors built so far stay registered.
			isInitialized = true;
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while initializing in WMSTPExecutorFactory ",e.getMessage());
            return false;
		}
	}

	/**
	 * Re-reads the properties file and retunes pool sizes, keep-alive and max queue limit of
	 * executors already registered. Queue type, queue capacity and task are never changed, and
	 * unknown names are logged and skipped. The task class and buffered flag are not read, but a
	 * fifth field must still be present.
	 */
	public static boolean reinitialize()
	{
		try
		{
			logger.info("Reinitializing WMSTPExecutorFactory");
			Properties wmstpProps = new Properties();
			try(FileInputStream fis = new FileInputStream(confFile)){
				wmstpProps.load(fis);
			}
			Enumeration e = wmstpProps.propertyNames();
			while(e.hasMoreElements())
			{
				String name = (String)e.nextElement();
				String[] data = wmstpProps.getProperty(name).split(",");
				int corePoolSize = Integer.parseInt(data[0]);
				int maxPoolSize = Integer.parseInt(data[1]);
				long keepAliveTime = Long.parseLong(data[2]);
				int queueSize = Integer.parseInt(data[4]);
				// Unlike initialize, a missing seventh field resets the limit to 0 here rather
				// than leaving it alone.
				int maxQueueLimit = 0;
				if(data.length > 6)
				{
					try{
						maxQueueLimit = Integer.parseInt(data[6]);
					}
					catch(Exception exp){
						maxQueueLimit = 0;
					}
				}
				if(executorMap.containsKey(name))
				{	
					executorMap.get(name).setPoolSize(corePoolSize,maxPoolSize);
					executorMap.get(name).setKeepAliveTime(keepAliveTime,TimeUnit.MILLISECONDS);
					executorMap.get(name).setMaxQueueLimit(maxQueueLimit);
					// Only executors with a blocking queue take the fifth field as their thread
					// creation limit; buffered-queue executors keep theirs.
					if(executorMap.get(name).isBlockingQueue())
					{
						executorMap.get(name).setThreadCreationLimit(queueSize);
					}
				}
				else
				{
					logger.info("MG_WTPE --> skipped Reinitialized WMSTPExecutorFactory because not initialized");
				}
			}
			logger.info("MG_WTPE --> Reinitialized WMSTPExecutorFactory");
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while reinitializing in WMSTPExecutorFactory ",e.getMessage());
			return false;
		}
	}

	/**
	 * XML counterpart of reinitialize, using the same keys and defaults as initFromXML but
	 * applying only the tuning values, and only to executors already in the map. It does not check
	 * isInitialized, and it applies threadcreationlimit whatever the queue type.
	 */
	public static boolean reInitFromXML()
	{
		try
		{
			logger.info("Reinitializing WMSTPExecutorFactory");
			String confFile = ServerUtil.serverHome+File.separator+"conf"+File.separator+"wmstpefactory.xml";
			File xmlFile = new File(confFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(xmlFile);
			Element rootElement = doc.getDocumentElement();
			NodeList executorNodeList = rootElement.getElementsByTagName("executor");
			List<HashMap<String, String>> executorList = XmlUtils.getXmlData(executorNodeList);
			for(HashMap<String, String> exMap : executorList)
			{
				String name = exMap.get("name");
				int corePoolSize = Integer.parseInt(exMap.get("corepoolsize"));
				int maxPoolSize = Integer.parseInt(exMap.get("maxpoolsize"));
				long keepAliveTime = Long.parseLong(exMap.get("keepalivetime"));
				int maxQueueLimit = Integer.parseInt(exMap.getOrDefault("maxqueuelimit", "0"));
				int threadcreationlimit = Integer.parseInt(exMap.getOrDefault("threadcreationlimit", exMap.get("maxpoolsize")));
				if(executorMap.containsKey(name))
				{	
					executorMap.get(name).setPoolSize(corePoolSize,maxPoolSize);
					executorMap.get(name).setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
					executorMap.get(name).setMaxQueueLimit(maxQueueLimit);
					executorMap.get(name).setThreadCreationLimit(threadcreationlimit);
				}
				else
				{
					logger.info("MG_WTPE --> skipped Reinitialized WMSTPExecutorFactory because not initialized");
				}
			}
			logger.info("MG_WTPE --> Reinitialized WMSTPExecutorFactory");
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while reinitializing in WMSTPExecutorFactory ",e.getMessage());
			return false;
		}
	}

	/**
	 * These convenience overloads funnel into the ten-argument form with no thread prefix and an
	 * unbounded queue (bqsize -1), and with no buffered queue or AR unless the caller passes them.
	 */
	public static boolean createNewExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit)
	{	
		return createNewExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, wmstask, threadCreationLimit, false, false);
	}

	public static boolean createNewExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit, boolean isBufferedQueue, boolean isAREnabled)
	{
		return createNewExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, wmstask, threadCreationLimit, -1, isBufferedQueue, isAREnabled);
	}

	public static boolean createNewExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit, int bqsize)
	{
		return createNewExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, wmstask, threadCreationLimit, bqsize, false, false);
	}

	public static boolean createNewExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit, int bqsize, boolean isBufferedQueue, boolean isAREnabled)
	{
		return createNewExecutor(name, null, corePoolSize, maxPoolSize, keepAliveTime, wmstask, threadCreationLimit, bqsize, isBufferedQueue, isAREnabled);
	}

	/**
	 * An executor on the caller's own blocking queue.
	 */
	public static boolean createNewExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit, BlockingQueue queue)
	{
		try
		{
			// The caller supplies the queue and chooses its bounds. No tree node is created, so
			// execute does not count submissions to this executor, and any executor already under
			// the name is replaced.
			executorMap.put(name, new WMSThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, threadCreationLimit, queue, wmstask));
			logger.info("MG_WTPE --> Created new executor in WMSTPExecutorFactory");
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while creating new executor in WMSTPExecutorFactory ",e.getMessage());
			return false;
		}
	}

	/**
	 * Naming example: threadPrefix chat and name push give the executor the name chat/push, yet
	 * the map key stays push, so lookups use the bare name. A null prefix gives just the name.
	 */
	public static boolean createNewExecutor(String name, String threadPrefix, int corePoolSize,int maxPoolSize,int keepAliveTime,WmsTask wmstask,int threadCreationLimit, int bqsize, boolean isBufferedQueue, boolean isAREnabled)
	{
		try
		{
			StringBuilder tpeNameBuffer = new StringBuilder();
			if(threadPrefix != null)
			{
				tpeNameBuffer.append(threadPrefix).append("/");
			}
			tpeNameBuffer.append(name);
			WMSThreadPoolExecutor wtpe;
			// On the buffered branch threadCreationLimit becomes the BufferedQueue size and bqsize
			// is ignored; the executor is built through the constructor that takes no thread
			// creation limit.
			if(isBufferedQueue){
				BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"wmstpe"+File.separator+name+"_tmp", name, threadCreationLimit, isAREnabled, "wmstpe", "wmstpe");
				wtpe = new WMSThreadPoolExecutor(tpeNameBuffer.toString(), corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, bq, wmstask);
			}
			else{
				BlockingQueue bq;
				// bqsize -1 means unbounded. Other values are capacities, and a zero or negative
				// one makes the constructor throw, which the catch below turns into false.
				if(bqsize == -1){
					bq = new LinkedBlockingQueue();
				}
				else{
					bq = new LinkedBlockingQueue(bqsize);
				}
				wtpe = new WMSThreadPoolExecutor(tpeNameBuffer.toString(), corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, threadCreationLimit, bq, wmstask);
			}
			executorMap.put(name, wtpe);
			logger.info("MG_WTPE --> Created new executor in WMSTPExecutorFactory");
			return true;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while creating new executor in WMSTPExecutorFactory ",e.getMessage());
            return false;
		}
	}

	/**
	 * Retunes one existing executor and leaves its max queue limit untouched; returns false for an
	 * unknown name. As in reinitialize, the thread creation limit changes only on executors backed
	 * by a blocking queue.
	 */
	public static boolean updateExecutor(String name,int corePoolSize,int maxPoolSize,int keepAliveTime,int threadCreationLimit)
	{
		try
		{
			if(executorMap.containsKey(name))
			{
				executorMap.get(name).setPoolSize(corePoolSize,maxPoolSize);
				executorMap.get(name).setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
				if(executorMap.get(name).isBlockingQueue())
				{
					executorMap.get(name).setThreadCreationLimit(threadCreationLimit);
				}
				logger.info("MG_WTPE --> updated executor in WMSTPExecutorFactory");
				return true;
			}
			logger.info("MG_WTPE --> skipped updating WMSTPExecutorFactory because not initialized");
			return false;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "MG_ERR --> Exception while updating executor in WMSTPExecutorFactory ",e.getMessage());
            return false;
		}
	}

	public static boolean execute(String name, Object event) {
		// A null name or event ends in a NullPointerException, thrown by the equals call itself.
		if (name.equals(null) || event.equals(null)) {
			throw new NullPointerException();
		} else {
			// Returns false without queuing anything when the name is unknown. The count is bumped
			// only after execute returns, and only for executors created from the config files.
			if (executorMap.containsKey(name)) {
				executorMap.get(name).execute(event);
				if(tpefNode.containsKey(name)){
					tpefNode.get(name).incrementCount();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns false when nothing is registered; otherwise it restarts the executors in turn,
	 * walking the concurrent map's weakly consistent view, so an executor added during the loop
	 * may be missed.
	 */
	public static boolean restart()
	{
		if(executorMap.size()==0)
		{
			return false;
		}
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			entry.getValue().restart();
		}
		logger.info("MG_WTPE --> WMSTPExecutorFactory restart processs successfully completed");
		return true;
	}

	/**
	 * Unlike restart(), an unknown name throws here rather than returning false.
	 */
	public static boolean restart(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			executorMap.get(name).restart();
			return true;
		}
		else
			throw new Exception("Invalid Executor Name");
	}

	/**
	 * Shuts down every executor but leaves each one in the map, so its name still resolves
	 * afterwards for execute, the stats methods and restart.
	 */
	public static boolean shutdown()
	{
		logger.info("MG_WTPE --> WMSTPExecutorFactory shutdown processs started");
		if(executorMap.size()==0)
		{
			return false;
		}
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			entry.getValue().shutdown();
		}
		logger.info("MG_WTPE --> WMSTPExecutorFactory shutdown processs successfully completed");
		return true;
	}

	/**
	 * Protected, so only this package and subclasses can empty one executor's queue; returns false
	 * for an unknown name.
	 */
	protected static boolean clearQueue(String name)
	{
		if(executorMap.containsKey(name))
		{
			executorMap.get(name).clearQueue();
			return true;
		}
		return false;
	}

	public static boolean shutdown(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			executorMap.get(name).shutdown();
			return true;
		}
		else
			throw new Exception("Invalid Executor Name");
	}

	/**
	 * Builds the same per-executor tables as getStats(), but an empty registry yields an empty
	 * table with no status entry.
	 */
	public static Hashtable<String, Hashtable<String,String>> getDetailedStats()
	{
		Hashtable<String, Hashtable<String,String>> threadDetails=new Hashtable<String, Hashtable<String,String>>();
		for (String name : executorMap.keySet()) {
			Hashtable<String, String> table=getStats(name);
			threadDetails.put(name, table);
		}
		return threadDetails;
	}

	/**
	 * Each aggregate getter below returns one entry per registered executor, mapping its name to
	 * the value as a decimal string.
	 */
	public static Hashtable<String, String> getCorePoolSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getCorePoolSize()));
		}
		return ht;
	}

	public static Hashtable<String, String> getMaximumPoolSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getMaximumPoolSize()));
		}
		return ht;
	}

	public static Hashtable<String, String> getLargestPoolSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getLargestPoolSize()));
		}
		return ht;
	}

	public static Hashtable<String, String> getCurrentPoolSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getCurrentPoolSize()));
		}
		return ht;
	}

	public static Hashtable<String, String> getActivePoolSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getActivePoolSize()));
		}
		return ht;
	}

	/**
	 * The single-name getters throw an Exception for an unknown name instead of returning a
	 * sentinel value.
	 */
	public static int getActivePoolSize(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			return executorMap.get(name).getActivePoolSize();
		}
		else
			throw new Exception("Invalid Executor Name");
	}

	public static int getQueueSize(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			return executorMap.get(name).getQueueSize();
		}
		else
			throw new Exception("Invalid Executor Name");
	}

	public static int getQueueRemainingCapacity(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			return executorMap.get(name).getQueueRemainingCapacity();
		}
		else
			throw new Exception("Invalid Executor Name");
	}

	public static Hashtable<String, String> getQueueRemainingCapacity() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getQueueRemainingCapacity()));
		}
		return ht;
	}

	public static Hashtable<String, String> getQueueSize() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Integer.toString(entry.getValue().getQueueSize()));
		}
		return ht;
	}

	public static Hashtable<String, String> getCompletedTaskCount() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String , WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Long.toString(entry.getValue().getCompletedTaskCount()));
		}
		return ht;
	}

	public static long getCompletedTaskCount(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			return executorMap.get(name).getCompletedTaskCount();
		}
		else
			throw new Exception("Invalid Executor Name");
	}
	
	public static Hashtable<String, String> getTotalTaskCount() throws Exception
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String , WMSThreadPoolExecutor> entry:executorMap.entrySet())
		{
			ht.put(entry.getKey(), Long.toString(entry.getValue().getTotalTaskCount()));
		}
		return ht;
	}

	public static long getTotalTaskCount(String name) throws Exception
	{
		if(executorMap.containsKey(name))
		{
			return executorMap.get(name).getTotalTaskCount();
		}
		else
			throw new Exception("Invalid Executor Name");
	}
	
	/**
	 * With no executors, the result holds a single key named result whose table carries the status
	 * message, so callers never receive an empty table.
	 */
	public static Hashtable<String, Hashtable<String, String>> getStats() {
		Hashtable<String, Hashtable<String,String>> returnHash = new Hashtable<String, Hashtable<String,String>>();
		if(executorMap.size() == 0){
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("status", "No data Available");
			returnHash.put("result", ht);
		}
		for (String name : executorMap.keySet()) {
			returnHash.put(name,getStats(name));
		}
		return returnHash;
	}

	/**
	 * Returns an empty table for an unknown name. Active and current sizes are read once, so
	 * WaitingThreadSize agrees with the two entries shown; for example, current 8 and active 3
	 * give 5.
	 */
	public static Hashtable<String, String> getStats(String name) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		WMSThreadPoolExecutor executor = executorMap.get(name);
		if (executor != null) {
			int activePoolSize = executor.getActivePoolSize();
			int currentPoolSize = executor.getCurrentPoolSize();
			table.put("CorePoolSize", Integer.toString(executor.getCorePoolSize()));
			table.put("MaxPoolSize", Integer.toString(executor.getMaximumPoolSize()));
			// Shown in milliseconds with a unit suffix, such as 30000 ms.
			table.put("KeepAliveTime", Long.toString(executor.getKeepAliveTime(TimeUnit.MILLISECONDS))+" ms");
			table.put("CompletedTaskCount", Long.toString(executor.getCompletedTaskCount()));
			table.put("ActivePoolSize", Integer.toString(activePoolSize));
			table.put("LargestPoolSize", Integer.toString(executor.getLargestPoolSize()));
			table.put("LargestActivePoolSize", Integer.toString(executor.getLargestActivePoolSize()));
			table.put("CurrentPoolSize", Integer.toString(currentPoolSize));
			table.put("WaitingThreadSize", Integer.toString(currentPoolSize - activePoolSize));
			// MaximumQueueLimit and BlockedCount appear only when positive, so readers must treat
			// these keys as optional.
			if(executor.getMaxQueueLimit() > 0){
				table.put("MaximumQueueLimit", Integer.toString(executor.getMaxQueueLimit()));
			}
			if(executor.getBlockedCount() > 0){
				table.put("BlockedCount", Long.toString(executor.getBlockedCount()));
			}
			// Exactly one of BlockingQueueSize and BufferedQueueSize is present, chosen by whether
			// the executor reports a blocking queue.
			if(executor.getBlockingQueue() != null){
				table.put("BlockingQueueSize", Integer.toString(executor.getBlockingQueue().size()));
			}
			else{
				table.put("BufferedQueueSize", Integer.toString(executor.getBufferedQueue().size()));
			}
		}
		return table;
	}
}
