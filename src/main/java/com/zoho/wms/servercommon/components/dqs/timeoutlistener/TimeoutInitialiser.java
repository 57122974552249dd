/*
 * Rebuilds the timeout listener's entries from stored queue data. For each known queue id it reads
 * the head expiry and registers that id with QIDTimeOutListener.TRACKER, skipping empty queues.
 */
package com.zoho.wms.servercommon.components.dqs.timeoutlistener;

import com.zoho.wms.servercommon.components.dqs.DQSSharedDB;
import com.zoho.wms.servercommon.components.dqs.DQSUtil;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeoutInitialiser
{
	private static final Logger LOGGER = Logger.getLogger(TimeoutInitialiser.class.getName());

	public static void initialiseFromFile()
	{
		// A single try wraps the whole loop, so the first failing id stops registration of every
		// id after it.
		try
		{
			WList qidList = DQSUtil.getQIDList();
			WMap qData = null;
			
			for (int i = 0; i < qidList.size (); i++)
			{
				String qid = (String) qidList.get(i);
				qData = (WMap) DQSSharedDB.get("qdata", qid);
				long expTime = (Long)qData.get("oldest-obj-time");
				qData.release();
				// -1 marks an empty queue, which needs no timeout.
				if(expTime != -1)
				{
					QIDTimeOutListener.TRACKER.touch(expTime, qid);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log (Level.SEVERE, "Exception in initialising timeout", e);
		}
	}
}
