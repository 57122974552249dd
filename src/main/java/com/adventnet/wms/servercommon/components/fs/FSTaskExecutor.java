package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.fs.FSConstants.StorageType;
import com.adventnet.wms.servercommon.wfs.DFSDeleteImpl;

import java.util.Hashtable;
import java.util.logging.Logger;

public class FSTaskExecutor {

    /**
     * Configuration params for Task Executor
     */
    private static final int COREPOOL_SIZE = 2;
    private static final int MAXPOOL_SIZE = 10;
    private static final int KEEP_ALIVE_MILLIS = 3000;
    private static final int THREADCREATION_COUNT_LIMIT = 5;
    private static final int QUEUE_SIZE = 10000;
    /**
     * Executors keyed by storage type and operation.
     */
    private static Hashtable<String, FSTaskExecutor> wfsTaskMap = new Hashtable<String, FSTaskExecutor>();
    private static final Logger LOGGER = Logger.getLogger(FSTaskExecutor.class.getName());
    
    enum Operation
    {
	READ, WRITE, DELETE, EXIST;
    }

    /**
     * Create the executor.
     *
     * Binds the executor with threadpool.
     *
     * @param storageType storage the task works on.
     * @param opr operation the task performs.
     */
    private FSTaskExecutor(StorageType storageType, Operation opr) throws Exception {
	// The pool has 2 core threads, up to 10 threads, 3000 ms keep-alive and a 10000-entry queue.
	// The key also names the pool in the factory. A false result is only logged; the constructor
	// still completes.
	boolean result = WMSTPExecutorFactory.createNewExecutor(getKeyName(storageType, opr), null, COREPOOL_SIZE, MAXPOOL_SIZE,
		KEEP_ALIVE_MILLIS, getTask(storageType, opr), THREADCREATION_COUNT_LIMIT, QUEUE_SIZE, true, false);
	LOGGER.info("AK --> FSTaskExecutor initlized, status= " + result);

    }

    private static String getKeyName(StorageType storageType, Operation opr)
    {
	// Enum toString gives the constant name here, so DFS and DELETE give "DFS_DELETE".
	return storageType.toString() + "_" + opr.toString();
    }

    /* Factory method for WMSTP to retrieve the implemented task. */
    private WmsTask getTask(StorageType storageType, Operation type)
    {
	// Every storage type and operation currently yields a DFSDeleteImpl, so this never returns
	// null.
	WmsTask handler = null;
	switch (storageType)
	{
	case DFS:

	    switch (type)
	    {
	    case DELETE:
		handler = new DFSDeleteImpl();
		break;
	    default:
		handler = new DFSDeleteImpl();
	    }
	    break;
	default:
	    return new DFSDeleteImpl();
	}
	return handler;
    }
    


    /**
     *
     * The event is passed to the ThreadPool for execution.
     * 
     * The ThreadPool will create a new thread on 'need basis', and call the specifed task, thro the interface.
     * 
     * @param wfd WmsEvent contains the url and job details of job to be executed.
     *
     */
    public static void deleteDFS(WmsEvent wfd) throws Exception {
	// The executor is created on the first call and reused by later calls with the same key; a
	// constructor exception reaches the caller.
	String keyName = getKeyName(StorageType.DFS, Operation.DELETE);
	if (wfsTaskMap.get(keyName) == null)
	{
	    wfsTaskMap.put(keyName, new FSTaskExecutor(StorageType.DFS, Operation.DELETE));
	}
	WMSTPExecutorFactory.execute(keyName, wfd);
    }

}
