/*
 * A FIFO queue whose memory use is bounded by two rings, with overflow spilled to numbered files
 * in a directory. add fills inRingBuffer, and when it is full it serializes the whole ring to the
 * next file and starts a fresh one. get drains outRingBuffer, refills it from the oldest pending
 * file, and reads the in-ring only when no files are pending, because files hold older items.
 * close writes the in-ring as a numbered file and the out-ring as MEMORY.dmp, which the
 * constructor reloads. An optional AckController records items handed out per sid until they are
 * acknowledged.
 */
package com.adventnet.wms.servercommon.components.queue;

import com.adventnet.wms.servercommon.serialization.WMSSerialization;
import com.adventnet.wms.servercommon.serialization.WMSSerializationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BufferedQueue {

	private static Logger logger = Logger.getLogger(BufferedQueue.class.getName());

	/**
	 * Each ring loaded from disk replaces outRingBuffer, so a loaded ring keeps the capacity it
	 * was saved with.
	 */
	private CircularList inRingBuffer             = null;
	private CircularList outRingBuffer            = null;

	private long incounter    = 0;
	/**
	 * outcounter is bumped by every get that passes the freeze check, including those that return
	 * null.
	 */
	private long outcounter   = 0;
	/* For previous counters */
	private long previncounter  = 0;
	/**
	 * Snapshots taken by getWmsQStats, so that its next call can report only the change since this
	 * one.
	 */
	private long prevoutcounter = 0;

	/**
	 * While set, add refuses, get and peek return null, isEmpty reports true and size reports 0.
	 */
	private boolean freezeQ = false;
	private boolean isClosed = false;
	private int qSize ;
	private final int defaultSize= 500;

	private boolean clearStats = false;

	private int createdfiles   = 0;
	/**
	 * Incremented by Serializer for each file written or read, and zeroed on every getWmsQStats
	 * call.
	 */
	private int proccesdfiles  = 0;

	private final ReentrantLock inLock   = new ReentrantLock();
	private final ReentrantLock outLock  = new ReentrantLock();
	/**
	 * inLock guards the in-ring and this condition, and outLock guards the out-ring. Methods that
	 * need both locks take outLock first, as get does, so they cannot deadlock against each other.
	 */
	private final Condition dataAvailable  = inLock.newCondition();

	private long st;

	private ErrorMonitor em = null;
	private Serializer serializer = null;
	private AckController ackController = null;
	private DiskController diskController =  null;

	private boolean isAREnabled = false;
	private String category = null;
	private String subCategory = null;
	private QueueListener listener = null;

	/**
	 * The serializer must exist before the DiskController is used, and initialize must set the
	 * directory before loadMemFile reads it. A failed initialize is only logged.
	 */
	public BufferedQueue( String strDir , String fileName , int qSize )
	{
		this.qSize = qSize > 0 ? qSize:defaultSize;
		serializer  = new Serializer();
		this.em = new ErrorMonitor();

		diskController  = new DiskController( strDir, fileName  );
		if(!diskController.initialize())
		{
			logger.severe("DiskController is not initialized.");
		}

		inRingBuffer  =new CircularList(this.qSize) ;
		outRingBuffer = diskController.loadMemFile();

		if( outRingBuffer == null )
		{
			outRingBuffer =new CircularList(this.qSize) ;
		}
		st= System.currentTimeMillis();
	}

	public BufferedQueue( String strDir , String fileName , int qSize, int ackQueueSize )
	{
		this.qSize = qSize > 0 ? qSize:defaultSize;
		serializer  = new Serializer();
		em =new ErrorMonitor();
		diskController  = new DiskController( strDir, fileName  );
		if(!diskController.initialize())
		{
			logger.severe("DiskController is not initialized.");
		}

		inRingBuffer  =new CircularList(this.qSize) ;
		outRingBuffer =diskController.loadMemFile();

		if( outRingBuffer == null )
		{
			outRingBuffer =new CircularList(this.qSize) ;
		}

		// Built after diskController and serializer because its constructor reads Ackmap.dmp from
		// that directory.
		ackController = new AckController(ackQueueSize);

		st= System.currentTimeMillis();
	}

	/**
	 * The queue of a component: strDir and fileName place its spill files, and category and
	 * subCategory name the component (for example "TES" and the task manager) in its stats.
	 */
	public BufferedQueue( String strDir , String fileName , int qSize, boolean isAREnabled, String category, String subCategory )
	{
		// Delegates to the three-argument constructor, so this queue has no AckController. The
		// id-based get and poll, handleAck and setCategoryMap all dereference it.
		this(strDir, fileName, qSize);
		this.isAREnabled = isAREnabled;
		this.category = category;
		this.subCategory = subCategory;
	}

	public BufferedQueue( String strDir , String fileName , int qSize, boolean isAREnabled, QueueListener listener, String category, String subCategory )
	{
		this(strDir, fileName, qSize, isAREnabled, category, subCategory);
		this.listener = listener;
	}

	public String getFilePath()
	{
		return diskController.strDir;
	}

	public String getFileName()
	{
		return diskController.getFileName();
	}

	public int qSize()
	{
		return qSize;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setSubCategory(String subCategory)
	{
		this.subCategory = subCategory;
	}

	/**
	 * The object that the next get() returns, left in the queue; null when none is queued.
	 */
	public Object peek()
	{
		outLock.lock();
		try
		{
			if( freezeQ == true )
			{
				return null;
			}
			// Loading a file deletes it and advances the read number, so after a peek the item
			// sits in outRingBuffer rather than on disk. The loop passes over files that load as
			// empty rings.
			if ( outRingBuffer.isEmpty() && diskController.hasFilesInDisk())
			{
				outRingBuffer = diskController.loadFromFile();
				while ( outRingBuffer.isEmpty() && diskController.hasFilesInDisk())
				{
					outRingBuffer = diskController.loadFromFile();
				}
			}
			if ( !outRingBuffer.isEmpty() )
			{
				return outRingBuffer.peek();
			}
			inLock.lock();
			try
			{
				// The in-ring is read only when nothing is pending on disk, because any spilled
				// file holds items added earlier.
				return diskController.hasFilesInDisk() ? null : inRingBuffer.peek();
			}finally
			{
				inLock.unlock();
			}
		}finally
		{
			outLock.unlock();
		}
	}

	/**
	 * Removes up to count objects, oldest first. Returns true once they are removed or the queue
	 * is empty.
	 */
	public boolean drop(int count)
	{
		// Only non-null results are counted. The loop also ends when isEmpty turns true, which
		// includes a frozen queue: drop(3) on two queued items makes two gets and returns true.
		int dropped = 0;
		while(dropped < count && !isEmpty())
		{
			if(get() != null)
			{
				dropped++;
			}
		}
		logger.info("BufferedQueue "+diskController.getFileName()+" dropped "+dropped+" category "+category+" subcategory "+subCategory);
		return true;
	}

	public boolean dropAll()
	{
		// Integer.MAX_VALUE serves as "no limit", so the loop stops only when the queue is empty.
		return drop(Integer.MAX_VALUE);
	}

	/**
	 * Closes the queue and throws away what it holds, spilled files included, so a queue opened
	 * later on the same directory starts empty.
	 */
	public synchronized void closeAndClear()
	{
		freezeQ = true;
		outLock.lock();
		// Same lock order as get (outLock, then inLock).
		inLock.lock();
		try
		{
			inRingBuffer  = new CircularList(qSize);
			outRingBuffer = new CircularList(qSize);
			// Deletes the numbered files and MEMORY.dmp and makes the start count equal the end
			// count, so numbering continues from the old end. Setting isClosed makes a later
			// close() return at once.
			diskController.clear();
		}finally
		{
			inLock.unlock();
			outLock.unlock();
		}
		isClosed = true;
	}

	/**
	 * Wakes the threads waiting in poll when nothing is queued, so that they can see a change
	 * such as a close.
	 */
	public void interruptIfEmpty()
	{
		inLock.lock();
		try
		{
			if(isEmpty())
			{
				// Condition.signalAll must run while inLock is held; called without it, it throws
				// IllegalMonitorStateException.
				dataAvailable.signalAll();
			}
		}finally
		{
			inLock.unlock();
		}
	}

	/**
	 * This Method used to add the Object to the Queue
	 *
	 * @return  boolean.
	 * @param  obj Object to add to queue.
	 */
	public boolean add( Object obj )
	{
		inLock.lock();
		try
		{
			// freezeQ is read under inLock, which close() holds while it saves the rings; a
			// closed queue refuses every add.
			if( freezeQ == true )
			{
				return false;
			}

			// A full ring is written whole to the next numbered file and replaced. With qSize 500,
			// the 501st add saves items 1 to 500 and becomes the first item of the new ring.
			if( inRingBuffer.isFull() )
			{
				int tryCount =0;
				// The count is checked before each save, so at most ten saves are tried. The item
				// is refused once all ten have failed.
				while(tryCount<10&&!diskController.saveToFile(inRingBuffer))
				{
					tryCount++;
					em.tryWriteCount++;
				}
				if(tryCount==10)
					return false;

				inRingBuffer  = new CircularList(qSize);

			}


			incounter++ ;

			// This put cannot be refused: the ring either had room or was just replaced.
			inRingBuffer.put( obj );
			// Wakes one thread waiting in waitTillDataAvailable.
			dataAvailable.signal();
			if( listener != null )
			{
				// Runs while inLock is held, so a slow listener delays other adds and any get that
				// reaches the in-ring.
				listener.onAdd(obj);
			}

		}finally
		{
			inLock.unlock();
		}
		return true;
	}

	/**
	 * This Method used to get the Object from the Queue
	 *
	 * @return  Object.
	 */
	public Object  get()
	{
		outLock.lock();
		try
		{
			if( freezeQ == true )
			{
				return null;
			}
			Object obj  = null;
			// When the out-ring is drained, the oldest pending file becomes the new out-ring;
			// files that load empty are skipped and counted in skipReadFile.
			if ( outRingBuffer.isEmpty() && diskController.hasFilesInDisk())
			{
				outRingBuffer = diskController.loadFromFile();		
				while ( outRingBuffer.isEmpty() && diskController.hasFilesInDisk())
				{
					em.skipReadFile++;
					outRingBuffer = diskController.loadFromFile();
				}
			}

			if ( !outRingBuffer.isEmpty() )
			{
				obj=outRingBuffer.take();
			}
			else
			{
				inLock.lock();
				try
				{
					// An add may have spilled a file after the check above. Taking from the
					// in-ring now would overtake that file's older items, so this call returns
					// null and counts ringModifiedOnWait.
					if( diskController.hasFilesInDisk())
					{
						em.ringModifiedOnWait++;
						obj=null;
					}
					else
					{
						obj =inRingBuffer.take();
					}
				}finally
				{
					inLock.unlock();
				}
			}
			outcounter++ ;
			if( obj != null && listener != null )
			{
				listener.onRemove(obj);
			}


			return obj;
		}finally
		{
			outLock.unlock();
		}
	}

	public Object get(int retryCount){
		// Retries are capped at 1000. get(5) makes at most five get calls, stopping at the first
		// non-null result or when size() reaches 0.
		if(retryCount>1000){
			retryCount = 1000;
		}
		Object obj = null;
		while(obj==null&&retryCount>0&&size()>0){
			obj = get();
			retryCount--;
		}
		return obj;
	}

	public Object poll() {
		return poll(-1);
	}

	/**
	 * Waits only while the queue looks empty, then calls get once. The result can still be null
	 * after a timeout, a wake-up from interruptIfEmpty, or a frozen queue; a waitTime of -1 waits
	 * without limit.
	 */
	public Object poll(long waitTime) {
		waitTillDataAvailable(waitTime);
		return get();

	}

	/**
	 * Goes through the AckController, which records the item under DEFAULT_SID with key id until
	 * handleAck(id).
	 */
	public Object poll(long waitTime,long id) {
		waitTillDataAvailable(waitTime);
		return get(id);

	}

	public Object poll(String sid,long id){
		return poll(-1,sid,id);
	}

	public Object poll(long waitTime,String sid,long id){
		waitTillDataAvailable(waitTime);
		return get(sid,id);
	}

	public Object get(long id)
	{
		return ackController.get(id);
	}

	public Object get(String sid,long id)
	{
		return ackController.get(sid,id);
	}

	public void handleAck( String sid,long id )
	{
		ackController.handleAck(sid, id);
	}

	public void handleAck( long id )
	{
		ackController.handleAck( id );
	}


	/**
	 * Synchronizes on this queue, separately from the per-sid monitors that AckController uses.
	 */
	public synchronized Object getUnAckData(String sid,long id)
	{
		return ackController.getUnAckData(sid, id);
	}

	public synchronized ArrayList getUnAckQueue(String sid)
	{
		return ackController.getUnAckQueue(sid);
	}

	public synchronized ArrayList getUnAckQueue()
	{
		return ackController.getUnAckQueue(DEFAULT_SID);
	}

	private void waitTillDataAvailable(long waitTime)
	{
		try{
			inLock.lock();
			// isEmpty is checked once rather than in a loop, so any wake-up returns to the caller.
			// A frozen queue counts as empty here, so pollers block until they are signalled or
			// time out.
			if(isEmpty())
			{
				if (waitTime == -1)
				{
					dataAvailable.await();
				}
				else
				{
					dataAvailable.await(waitTime, TimeUnit.MILLISECONDS);
				}
			}
		}
		catch(Exception ex)
		{

		}
		finally
		{
			inLock.unlock();
		}

	}

	/**
	 * Null for a queue made without an ack queue size, which has no ack map.
	 */
	public HashMap <String, LinkedHashMap <Long, Object>>getCategoryMap()
	{
		return ackController == null ? null : ackController.getCategoryMap();
	}

	public void setCategoryMap(HashMap <String,LinkedHashMap <Long, Object>> categoryMap)
	{
		// Replaces the map reference without copying it.
		ackController.setCategoryMap(categoryMap);
	}

	public synchronized void open()
	{
		freezeQ = false;
		isClosed= false;
	}

	public synchronized void close()
	{
		// isClosed makes repeated calls harmless; open clears it.
		if(isClosed)
		{
			return;
		}
		freezeQ = true;
		outLock.lock();
		inLock.lock();
		try
		{
			if(!inRingBuffer.isEmpty())
			{
				// The in-ring becomes the newest numbered file, read after the older spills. The
				// out-ring goes to MEMORY.dmp, which the constructor loads as the first out-ring,
				// so order survives a restart. Save results are not checked.
				diskController.saveToFile(inRingBuffer);
			}

			if(!outRingBuffer.isEmpty())
			{
				diskController.saveMemFile(outRingBuffer);
			}
			inRingBuffer.removeAllElements();
			outRingBuffer.removeAllElements();
		}finally
		{
			inLock.unlock();
			outLock.unlock();
		}
		// Only a queue made with an ack queue size has an ack map to persist.
		if(ackController == null)
		{
			isClosed = true;
			return;
		}
		HashMap <String, LinkedHashMap<Long,Object>>categoryMap = ackController.getCategoryMap();

		// Empty categories are removed from the live map, not from a copy.
		Iterator <String> categoryMapIterator = categoryMap.keySet().iterator();

		// drop empty categories before persisting the ack map
		while(categoryMapIterator.hasNext())
		{
			String categoryId = categoryMapIterator.next();
			if(categoryMap.get(categoryId).size() == 0)
			{
				categoryMapIterator.remove();
			}
		}
		// The AckController constructor deletes Ackmap.dmp when it loads it, so skipping this
		// write leaves no ack file for the next start.
		if(categoryMap.size() > 0)
		{
			ackController.close();
		}
		isClosed = true;
	}

	/**
	 * Takes no lock. The queue counts as empty only when both rings and the disk stage are all
	 * empty.
	 */
	public boolean isEmpty()
	{
		if(freezeQ)
		{
			return true;
		}
		else
		{
			return inRingBuffer.isEmpty() && outRingBuffer.isEmpty() && !diskController.hasFilesInDisk();
		}  
	}

	/**
	 * Counts each pending file as qSize items, though one written by close may hold fewer: with
	 * qSize 500, 20 in, 30 out and 2 files, the result is 1050.
	 */
	public int size()
	{
		if(freezeQ)
		{
			return 0;
		}
		else
		{
			return inRingBuffer.size()+outRingBuffer.size()+diskController.getFilesCount()* qSize;
		}
	}

	/**
	 * Moves every item from bq1 to bq2 through get and add, whatever instance it is called on. bq2
	 * then shares bq1's category map object.
	 */
	public void swapQueues(BufferedQueue bq1, BufferedQueue bq2) {
		while(!bq1.isEmpty()) {
			bq2.add(bq1.get());
		}

		if(bq1.getCategoryMap() != null) {
			bq2.setCategoryMap(bq1.getCategoryMap());
		}
	}

	public Hashtable<String, String> getStats()
	{
		Hashtable<String, String> stats = new Hashtable();

		stats.put("in", ""+incounter);
		stats.put("out", ""+outcounter);
		stats.put("bqname", this.diskController.getFileName());
		int cursize = size();
		stats.put("size", cursize + "");
		// True once the total passes one ring's capacity, whether the extra is in the second ring
		// or on disk.
		stats.put("overflow", (cursize>qSize)+"");
		return stats;
	}

	public Hashtable<String, String> getWmsQStats()
	{
		Hashtable<String, String> stats = new Hashtable();

		// Reports change since the previous call: incounter 120 against a snapshot of 100 gives
		// "in" 20.
		stats.put("in", ""+Math.abs(incounter-previncounter));
		stats.put("out", ""+Math.abs(outcounter-prevoutcounter));
		stats.put("bqname", this.diskController.getFileName());
		int cursize = size();
		stats.put("size", cursize + "");
		stats.put("overflow", (cursize>qSize)+"");


		stats.put("createdfiles", createdfiles+"");
		stats.put("proccesdfiles", proccesdfiles+"");
		stats.put("remainingfiles", this.diskController.getFilesCount()+"");

		stats.put("savetofiletime", serializer.savetofiletime+"");
		stats.put("loadfromfiletime", serializer.loadfromfiletime+"");

		// Counters are cleared after this call's figures are built, so a clearStats request shows
		// from the next report. File counts and times are reset on every call.
		if(clearStats)
		{
			incounter = 0;
			outcounter =0;
			clearStats = false;
		}

		createdfiles   = 0;
		proccesdfiles  = 0;

		serializer.savetofiletime= 0;
		serializer.loadfromfiletime= 0;

		previncounter = incounter;
		prevoutcounter = outcounter;

		return stats;
	}

	public Hashtable<String, String> getStat()
	{
		Hashtable<String, String> stats = new Hashtable();

		stats.put("PUTS ", " "+incounter);
		stats.put("GETS ", " "+outcounter);
		stats.put("PendingFiles ", " "+this.diskController.getFilesCount());
		// These are the end and start file numbers, which begin from numbers found on disk, not
		// counts for this run.
		stats.put("Files Created ", " "+this.diskController.getFileEndCount());
		stats.put("Files Processed ", " "+this.diskController.getFileStartCount());
		int cursize = size();
		stats.put("Current Size ", cursize + "");
		stats.put("Overflow ", (cursize>qSize)+"");
		// Whole minutes since construction, truncated by integer division.
		stats.put("Duration ", (System.currentTimeMillis()-st)/(60*1000) +"min");

		return stats;
	}

	public Hashtable<String, String> getAckStat()
	{
		Hashtable<String, String> stats = new Hashtable();
		stats.put("AckQueueCapacity", " "+ackController.ackQueueSize);
		// Counts sids that have a map, not unacknowledged items. Both lines need an AckController.
		stats.put("AckQueueFilledCount ", " "+ackController.categoryMap.size());
		return stats;
	}

	public Hashtable<String, String> getErrorStat()
	{

		return this.em.getErrorStats();
	}


	public void clearStats()
	{
		this.clearStats=true;
	}

	/**
	 * The sid used by ack calls that take none.
	 */
	private static final String DEFAULT_SID = "default_sid";




	/**
	 * ALOCATED is set when a write claims a file number and COMPLETED after the write returns; a
	 * reader of that number waits while it is ALOCATED.
	 */
	private enum STATUS
	{ 
		ALOCATED, COMPLETED
	};

	/**
	 * Names files fileName + N + ".dmp". The numbers from dataFilesStartCount up to but not
	 * including dataFilesEndCount are pending. Writers claim the end number and readers claim the
	 * start number, both under fileCounterLock.
	 */
	class DiskController
	{
		private int dataFilesStartCount = 0;
		private int dataFilesEndCount = 0;
		private STATUS writeStatus;
		private File directory;
		private int currentFileNo;
		private final ReentrantLock fileCounterLock   = new ReentrantLock();
		private String fileName;
		private String strDir;

		public DiskController( String strDir, String fileName)
		{
			this.strDir    = strDir;
			this.fileName  = fileName;
		}

		/**
		 * The result of mkdirs is ignored; the exists check catches a failure. Counts are rebuilt
		 * from files already present, so a restart resumes their numbering. COMPLETED lets the
		 * first read proceed without waiting.
		 */
		public boolean initialize(){
			try {
				directory = new File(strDir+File.separator);

				if (!directory.isDirectory()){
					directory.mkdirs();
				}
				if (!directory.exists()){
					throw new IllegalArgumentException( strDir + " temp directory does not exist");
				}
				resetFileCounts();	
				currentFileNo=dataFilesEndCount;
				writeStatus=STATUS.COMPLETED;
				return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}		


		public boolean saveToFile(Object persistL)
		{
			// The number is claimed before the write begins, so hasFilesInDisk is already true
			// while it runs; a reader of that number waits in getNextReadFile until writeStatus is
			// COMPLETED. With start 3 and end 5, this writes file 5 and sets end to 6, and a
			// failure puts end back to 5.
			boolean status=serializer.saveToFile(persistL ,  getNextWriteFile());
			fileCounterLock.lock();
			// A failed write gives its number back unless a reader has claimed it, so the retry in
			// add writes the same file instead of leaving a missing one pending.
			if(!status && dataFilesStartCount < dataFilesEndCount)
			{
				dataFilesEndCount--;
			}
			fileCounterLock.unlock();
			writeStatus=STATUS.COMPLETED;
			return status;
		}


		public CircularList loadFromFile()
		{

			File file = getNextReadFile();
			// Serializer deletes the file after reading it, so each number is read once.
			return (CircularList)serializer.loadFromFile(file);

		}



		private File getNextWriteFile()
		{
			File file = null;
			try
			{
				fileCounterLock.lock();
				file = new File (directory,fileName+dataFilesEndCount+".dmp");
				currentFileNo=dataFilesEndCount;
				writeStatus=STATUS.ALOCATED;
				dataFilesEndCount++;
			}
			finally
			{
				fileCounterLock.unlock();
			}
			return file;  
		}


		private File getNextReadFile()
		{
			File file = null;
			try
			{
				fileCounterLock.lock();
				file = new File (directory,fileName+dataFilesStartCount+".dmp");
				dataFilesStartCount++;
			}
			finally
			{
				fileCounterLock.unlock();
			}

			long st=System.currentTimeMillis();
			boolean waitingToWriteFile=false;
			// wait while the file about to be read is still being written
			while(currentFileNo==dataFilesStartCount-1 && writeStatus!=STATUS.COMPLETED)
			{
				try{
					Thread.sleep(1);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				waitingToWriteFile=true;
			}

			if(waitingToWriteFile)
			{
				em.waitingToWriteFile++;
				em.waitingToWriteFileTime+=System.currentTimeMillis()-st;
			}
			return file;
		}



		/**
		 * Takes the number between the name prefix and the last four characters (".dmp"). Files
		 * q3.dmp and q4.dmp with fileName q give start 3 and end 5. A matching name without a
		 * number makes parseInt throw, which initialize catches and returns false.
		 */
		private void resetFileCounts()
		{		

			int min = -1;
			int max = -1;

			File[] fileList = directory.listFiles();
			for (int i=0; i<fileList.length; i++) {
				String currFile = fileList[i].getName();
				if (currFile.startsWith(fileName)) {
					String baseName = currFile.substring(fileName.length(),currFile.length()-4);  
					int currVal = Integer.parseInt(baseName);
					if (currVal <= min || min == -1 ){
						min = currVal;                    
					}
					if (currVal >= max || max ==-1){
						max = currVal+1;
					}
				}
			}
			if (min != -1)
			{
				dataFilesStartCount = min;
			}
			if (max != -1){
				dataFilesEndCount = max;
			}
		}

		public CircularList loadMemFile()
		{
			// A fixed name, not prefixed by fileName, so the Integer.parseInt in resetFileCounts
			// never meets it unless the prefix matches.
			File file = new File (directory,"MEMORY.dmp");
			if(file.exists())
				return (CircularList)serializer.loadFromFile(file);
			else
				return null;
		}

		public boolean saveMemFile( CircularList persistL)
		{
			return serializer.saveToFile(persistL , new File(directory,"MEMORY"+".dmp"));

		}


		public void clear()
		{
			File[] fileList = directory.listFiles();
			// listFiles returns null when the directory cannot be listed, hence the null check.
			for (int i=0; fileList != null && i<fileList.length; i++) {
				String currFile = fileList[i].getName();
				if (currFile.startsWith(fileName) || currFile.equals("MEMORY.dmp")) {
					fileList[i].delete();
				}
			}
			dataFilesStartCount = dataFilesEndCount;
		}

		public int getFilesCount()
		{
			return dataFilesEndCount-dataFilesStartCount;

		}

		public boolean hasFilesInDisk()
		{
			if (dataFilesEndCount > dataFilesStartCount ) {
				return true;
			}
			return false;
		}

		public String getFileName()
		{
			return fileName;
		}
		public int getCurrentFileNo()
		{
			return currentFileNo;
		}

		public STATUS getWriteStatus()
		{
			return writeStatus;
		}

		public int getFileStartCount()
		{
			return dataFilesStartCount;
		}


		public int getFileEndCount()
		{
			return dataFilesEndCount;
		}

	}

	class Serializer
	{

		private long savetofiletime   = 0;
		/**
		 * Milliseconds accumulated across calls and zeroed by getWmsQStats.
		 */
		private long loadfromfiletime = 0;

		/**
		 * Any write failure, the closing flush included, deletes what was written and returns false.
		 */
		private boolean saveToFile( Object persistL , File file  )
		{
			WMSSerialization oos = null;
			long stime = System.currentTimeMillis();
			boolean saved = false;
			try
			{
				oos = WMSSerializationFactory.getInstance(2);
				oos.openStream(file.toString());
				oos.writeObject(persistL);     
				// Counted before closeStream, so a write whose close fails is still counted.
				createdfiles++;
				saved = true;
			}
			catch(Exception e)
			{ 
				logger.log(Level.SEVERE, "Unable to write the CircularList to file",e);
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(oos != null) { oos.closeStream();  oos = null;}
				}
				catch(Exception ex){ex.printStackTrace();saved = false;}
				savetofiletime+=System.currentTimeMillis()-stime;
			}
			if(!saved)
			{
				deleteFile(file);
			}
			return saved;

		}

		public Object loadFromFile(File file)
		{
			WMSSerialization ois = null;
			Object data = null;
			long stime = System.currentTimeMillis();
			try
			{
				ois = WMSSerializationFactory.getInstance(1);
				ois.openStream(file.toString());
				data = ois.readObject();
				proccesdfiles++;
			}
			catch(Exception e)
			{ 
				e.printStackTrace();
				// Any read failure ends the JVM with status 1. Only a read that succeeds reaches
				// the finally block's delete, since System.exit does not return.
				System.exit(1);
			}
			finally
			{
				try
				{
					if(ois != null) { ois.closeStream();  ois = null; }
					deleteFile(file);
				}
				catch(Exception ee){ee.printStackTrace();System.exit(1);}
			}
			loadfromfiletime+=System.currentTimeMillis()-stime;
			return data;
		}

		private void deleteFile(File file)
		{
			if(file.exists())
			{
				file.delete();
			}
		}
	}

	/**
	 * Keeps, per sid, the items handed out and not yet acknowledged, keyed by id in insertion
	 * order and capped at ackQueueSize. lockMap holds one monitor per sid, shared by get,
	 * handleAck and getUnAckData.
	 */
	class AckController
	{
		private HashMap <String,LinkedHashMap <Long, Object>>categoryMap = null;
		private Hashtable <String, Object>lockMap = null;

		private int  ackQueueSize = 5;

		public AckController(int ackQueueSize)
		{
			File file = new File(diskController.directory,"Ackmap.dmp");
			this.ackQueueSize = ackQueueSize;
			// Restores the map that close saved; the load also deletes the file.
			if(file.exists())
			{
				categoryMap = (HashMap)serializer.loadFromFile(file);
			}    
			else
			{
				categoryMap = new HashMap();
			}
			lockMap = new Hashtable();
		}

		public Object get(long id)
		{
			return get(Long.valueOf(id));
		}

		public Object get(Long id)
		{
			return get(DEFAULT_SID,id);
		}

		public Object get(String sid,long id)
		{
			return get(sid,Long.valueOf(id));
		}

		public Object get(String sid,Long id)
		{
			Object obj = null;
			// Returns null when the queue is empty or the sid already holds ackQueueSize items.
			// With a limit of 5 and five unacknowledged items, gets return null until handleAck
			// frees one.
			if(!isEmpty())
			{
				if(categoryMap.get(sid) == null)
				{
					categoryMap.put(sid, new LinkedHashMap <Long,Object> ());
				}
				if( categoryMap.get(sid).size() == ackQueueSize)
				{
					obj = null;
				}
				else
				{
					if(lockMap.get(sid)== null)
					{
						// The Hashtable's putIfAbsent keeps a single monitor per sid even when two
						// threads create it at the same moment.
						lockMap.putIfAbsent(sid, new Object());
					}
					synchronized(lockMap.get(sid))
					{
						// Checked again under the lock that handleAck also holds: callers that all
						// passed the check above would otherwise take the category past its limit.
						if(categoryMap.get(sid).size() >= ackQueueSize)
						{
							return null;
						}
						obj =  BufferedQueue.this.get();
						if(categoryMap.get(sid).get(id) == null)
						{
							categoryMap.get(sid).put(id,obj );
						}
						else
						{
							// The item is still removed from the queue and returned, but it is not
							// recorded under that id.
							logger.log(Level.INFO,"given seqId already found. category="+sid+", seqId="+id);
						}
					}    
				}
			}
			return obj;
		}

		public void handleAck(long id)
		{
			handleAck(Long.valueOf(id));
		}

		public void handleAck(Long id)
		{
			handleAck(DEFAULT_SID,id);
		}

		public void handleAck(String sid,long id)
		{
			handleAck(sid,Long.valueOf(id));
		}

		public void handleAck(String sid,Long id)
		{
			try
			{
				// An unknown sid or id changes nothing; exceptions are printed and not thrown.
				if(categoryMap.get(sid) != null)
				{
					LinkedHashMap <Long,Object>ackMap = categoryMap.get(sid);
					if( ackMap.size() > 0)
					{
						Object obj = null;
						synchronized (lockMap.computeIfAbsent(sid, k -> new Object()))
						{
							obj = ackMap.remove(id);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		public Object getUnAckData(String sid,long id)
		{
			Object obj = null;
			try
			{
				if(categoryMap.get(sid) != null)
				{
					LinkedHashMap <Long,Object>ackMap = categoryMap.get(sid);
					if( ackMap.size() > 0)
					{
						synchronized (lockMap.computeIfAbsent(sid, k -> new Object()))
						{
							obj = ackMap.get(id);   
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return obj;
		}


		public synchronized ArrayList getUnAckQueue(String sid)
		{
			// Returns a new list in insertion order; an unknown sid gives an empty list.
			ArrayList  objs = new ArrayList();
			try
			{
				LinkedHashMap <Long ,Object> currAckMap = null;
				if( categoryMap.get(sid) == null)
				{
					logger.log(Level.INFO,"categoryMap doesn't have the categoryID, categoryId="+sid);
					return objs;
				}
				currAckMap = categoryMap.get(sid);
				for(Map.Entry<Long, Object>entry : currAckMap.entrySet())
				{
					objs.add(entry.getValue());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return objs;
		}

		public HashMap <String, LinkedHashMap <Long, Object> > getCategoryMap()
		{
			return this.categoryMap;
		}

		public void setCategoryMap(HashMap <String,LinkedHashMap <Long, Object> >categoryMap)
		{
			this.categoryMap = categoryMap;
		}

		public void close()
		{
			File file  = new File(diskController.directory,"Ackmap.dmp");
			// Writes the whole map, every sid included, to Ackmap.dmp.
			serializer.saveToFile(categoryMap,file);
		}
	}

	/**
	 * Counters of unusual paths, reported by getErrorStat and never reset.
	 */
	class ErrorMonitor
	{
		private long waitingToWriteFileTime = 0;
		private int  waitingToWriteFile = 0;
		private int  ringModifiedOnWait = 0 ;
		private int  skipReadFile       = 0 ;
		private int  tryWriteCount      = 0;

		public Hashtable<String, String> getErrorStats()
		{
			Hashtable<String, String> stats = new Hashtable();
			stats.put("TryWriteCount ", " "+tryWriteCount);
			stats.put("SkipReadFile ", " "+skipReadFile);
			stats.put("RingModifiedOnWait ", " "+ringModifiedOnWait);
			stats.put("WaitingToWriteFile ", " "+waitingToWriteFile);
			stats.put("WaitingToWriteFileTime ", " "+waitingToWriteFileTime);
			return stats;
		}
	}
}
