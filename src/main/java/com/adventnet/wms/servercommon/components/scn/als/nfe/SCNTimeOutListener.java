package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.servercommon.TimeOutListener;
import com.adventnet.wms.servercommon.components.scn.als.WCPConnectionInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Retries for the app servers that no ALS held a connection to when an event was dispatched (the
 * engine has blocked them). Each entry (prd, engine, ip, poolname, retrycount) is checked once the
 * timeout has passed: a connection held again unblocks the app server, none is looked for again up
 * to three times, then the app server is removed from its engine.
 */
public class SCNTimeOutListener extends TimeOutListener
{
	private static Logger logger = Logger.getLogger(SCNTimeOutListener.class.getName());

	private static final int MAX_RETRY = 3;

	private final long timeout;

	private final ConcurrentHashMap<Object, Long> touchedAt = new ConcurrentHashMap<Object, Long>();

	public SCNTimeOutListener(long timeout)
	{
		super("SCN/SCNTimeOutListener", timeout);
		this.timeout = timeout;
	}

	@Override
	public void touch(Object obj)
	{
		touchedAt.put(obj, System.currentTimeMillis());
		super.touch(obj);
	}

	@Override
	public boolean isExpired(Object obj)
	{
		Long time = touchedAt.get(obj);
		return time == null || System.currentTimeMillis() - time >= timeout;
	}

	@Override
	public void handleExpired(ArrayList<Object> expList)
	{
		for (Object obj : expList)
		{
			touchedAt.remove(obj);
			Hashtable<String, String> table = (Hashtable<String, String>) obj;
			String prd = table.get("prd");
			String engine = table.get("engine");
			String ip = table.get("ip");
			String poolName = table.get("poolname");
			int retryCount = Integer.parseInt(table.get("retrycount"));
			if (WCPConnectionInfo.isConnPresent(prd, ip, poolName) || WCPConnectionInfo.getALSIP(prd, ip, poolName) != null)
			{
				SCNExecutorService.unblock(prd, engine, ip);
			}
			else if (retryCount < MAX_RETRY)
			{
				Hashtable<String, String> retry = new Hashtable<String, String>(table);
				retry.put("retrycount", Integer.toString(retryCount + 1));
				touch(retry);
			}
			else
			{
				logger.info("SCN --> no connection to the app server, removed prd = " + prd + " engine = " + engine + " ip = " + ip);
				SCNExecutorService.removeIP(prd, engine, ip);
			}
		}
	}
}
