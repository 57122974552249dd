/*
 * Serves admin requests for the callback subsystem and runs a daily cleanup. getInfo branches on
 * the "opr" parameter to change the age threshold for stored subscribers, view the details for one
 * product, IP and pool, or drain one listener. Without "opr" it either deletes this server's
 * stored subscribers or dumps connection and subscriber details. endOfDay removes stored
 * subscribers older than the threshold.
 */
package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runtime class of SCN.
 */
public class SCNRuntime extends WmsRuntime
{
	private static Logger logger = Logger.getLogger(SCNRuntime.class.getName());

	@Override
	public Hashtable getInfo(Hashtable params)
	{

		// Always returned, even after an exception, so a caller can get an empty or partly filled
		// table.
		Hashtable result = new Hashtable();
		try
		{

			Hashtable<String, Object> redisData = new Hashtable<String, Object>();
			Hashtable<String, Object> wcpconnectioncache = new Hashtable<String, Object>();

			logger.info(" WCPNERuntime params " + params);

			String opr = (String) params.get("opr");
			if (opr != null)
			{
				if (opr.equals("update"))
				{
					String Days = (String) params.get("days");
					if (Days != null)
					{
						// A non-numeric "days" throws NumberFormatException, which is caught below
						// and leaves the result empty.
						int days = Integer.parseInt(Days);
						SCNSubscriberInfo.setThresholdInterval(days);
						result.put("status", "Updated successfully");
					}
				}
				else if (opr.equals("view"))
				{
					String prd = (String) params.get("prd");
					String ip = (String) params.get("ip");
					String poolName = (String) params.get("poolname");

					if (prd != null && ip != null && poolName != null)
					{
						result.put("redis data", WCPConnectionInfo.getALSIPDetails(prd, ip, poolName));
					}
					else
					{
						result.put("Status", "Invalid command");
					}
				}
				else if (opr.equals("drain"))
				{
					String prd = (String) params.get("prd");
					String category = (String) params.get("category");
					String listener = (String) params.get("listener");

					if (prd != null && category != null && listener != null)
					{
						// Uses the same "category.listener" key format as listener registration; a
						// false return is reported as invalid data.
						boolean drain = SCNExecutorService.drain(prd, category + "." + listener);

						if (drain)
						{
							result.put("Status", "Drained Successfully");
						}
						else
						{
							result.put("Status", "Invalid data");
						}
					}
					else
					{
						result.put("Status", "Invalid command");
					}
				}
			}
			else
			{
				if (params.containsKey("delete"))
				{
					String delete = (String) params.get("delete");
					// Only the value "cache" triggers deletion; it clears the whole hash for this
					// server's weight.
					if ("cache".equals(delete))
					{
						SCNSubscriberInfo.deleteALLSubscriberDetails();
						result.put("Status", "Deleted Successfully");
					}
					else
					{
						result.put("Status", "Invalid command");
					}
				}
				else
				{
					// Without opr or delete, the stored connection details, the in-memory cache
					// copy and this server's owned subscribers are returned together.
					redisData.put("all", WCPConnectionInfo.getALLConnnnectionDetails());
					wcpconnectioncache.put("all", WCPConnectionInfo.getCacheConnectionDetails());
					result.put("inmemory cache data", wcpconnectioncache);
					result.put(" redis data", redisData);
					result.put("nfe data", SCNSubscriberInfo.getALLSubscriberDetails());
				}
			}

			logger.info(" WCPNERuntime result " + result);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception in SCNRuntime ", e);
		}
		return result;
	}

	@Override
	protected void endOfDay(String day)
	{
		// Runs the age-based removal for this server's weight.
		SCNSubscriberInfo.removeOldSubscriberDetails();
	}

}
