/*
 * Keeps one expiry entry per queue id and asks the queue manager to drop stale elements once a
 * queue's head is old enough. The expiry time compared here is the value that QChunk.peek stores
 * under "oldest-obj-time": the queue's "expiry-time" plus the head element's timestamp. A value of
 * -1 marks an empty queue. handleExpired turns the expiry window back into a cutoff timestamp for
 * QManager.remove, so both files must use the same "expiry-time".
 */
package com.zoho.wms.servercommon.components.dqs.timeoutlistener;

import com.zoho.wms.servercommon.components.dqs.DQSSharedDB;
import com.zoho.wms.servercommon.components.dqs.queue.QManager;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings ("unchecked")
public class QIDTimeOutListener extends VariableTimeOutListener
{
	private static final Logger LOGGER = Logger.getLogger(QIDTimeOutListener.class.getName());

	// Single shared instance; the constructor is private, so TimeoutInitialiser and other callers
	// register queue ids through this field.
	public static final QIDTimeOutListener TRACKER = new QIDTimeOutListener();

	private QIDTimeOutListener()
	{
		super("DQS/qid-timeoutlistener", 4000L);
	}
	
	// An id counts as expired once the current time reaches its stored head expiry. Example: with
	// oldest-obj-time 61000, a check at 60999 returns false and a check at 61000 returns true.
	@Override
	public boolean isExpired(Object data)
	{
		try
		{
			String qid = (String)data;
			LOGGER.info ("SH --> is expired called : "+qid);
			
			WMap qData = (WMap)DQSSharedDB.get ("qdata", qid); //No i18n
			long oldestTime = (Long)qData.get("oldest-obj-time");
			qData.release();
			
			// -1 means the queue had no head element at its last peek, so there is nothing to
			// expire.
			if(oldestTime == -1)
			{
				return false;
			}

			if(System.currentTimeMillis() < oldestTime)
			{
				return false;
			}

			return true; 
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in expiry check.", e);
			return false;
		}
	}

	@Override
	public boolean isInvalidEntry(Object obj, long time)
	{
		return false;
	}

	// Removal uses a cutoff of now minus the queue's expiry window, so it drops exactly the
	// elements whose expiry has passed. Example: now 70000 and expiry-time 60000 give cutoff
	// 10000.
	@Override
	public void handleExpired(ArrayList data)
	{
		long currentTime = System.currentTimeMillis();
		for(Object obj : data)
		{
			String qid=null;
			try
			{
				qid = (String)obj;
				LOGGER.info ("SH --> Obj expired : "+qid);

				WMap qMeta = (WMap)DQSSharedDB.get ("qmeta", qid); 
				
				QManager.remove(qid, currentTime - (Long)qMeta.get("expiry-time")); 
				qMeta.release();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while expiring", e);
			}
		}
	}
}
