package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.ProvisionHandler;
import com.adventnet.wms.servercommon.grid.ar.ARHandler;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.adventnet.wms.servercommon.rocksdb.RocksDBARModule;
import com.adventnet.wms.servercommon.rocksdb.RocksDBManager;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a server type's own code does on the nodes of RocksDBReplacementTest, reached as the runtime "replacement":
 * at the start it registers its ARHandler (which keeps what it is told in EVENTS), its ProvisionHandler (conf of
 * dc.conf's pid) and the module that moves its RocksDB store "rocksdbfiles"; opr=put opens the store and puts
 * "records" (k=v,...) into its column family "items", opr=close closes it, opr=provision starts the node's
 * provisioning, opr=wal sets the module's WAL stream mode. Each answer has the events, the server mode and, with
 * the store open, the values of "keys".
 */
public class ReplacementJobs extends WmsRuntime
{
	static final RocksDBARModule MODULE = new RocksDBARModule();
	static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	public ReplacementJobs()
	{
		ARManager.registerModule(MODULE);
		DC.registerARHandler(new ARHandler()
		{
			public boolean onStart(int serverMode, Map<String, String> provMap)
			{
				return EVENTS.add("start " + serverMode);
			}

			public boolean onComplete()
			{
				return EVENTS.add("complete");
			}

			public boolean takeOver()
			{
				return true;
			}

			public boolean takeOverForSwitch()
			{
				return true;
			}

			public boolean onFailure(int serverMode, int moduleId, int errorCode)
			{
				return EVENTS.add("failure " + moduleId + " " + errorCode);
			}
		});
		DC.registerProvisionHandler(new ProvisionHandler()
		{
			public boolean provisionAsNewNode(Map<String, String> provMap)
			{
				return true;
			}

			public boolean provisionAsReplaceActive(Map<String, String> provMap)
			{
				return true;
			}

			public boolean provisionAsReplaceFailure(Map<String, String> provMap)
			{
				return true;
			}

			public boolean provisionWarmly(Map<String, String> provMap)
			{
				return true;
			}

			public boolean provisionAsUpgrade(Map<String, String> provMap)
			{
				return true;
			}

			public void deprovisionInEvictMode(Map<String, String> provMap)
			{
			}

			public void prepareFor(Map<String, String> provMap)
			{
			}

			public boolean prepareForShutdown()
			{
				return true;
			}
		});
	}

	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			Object opr = params.get("opr");
			if("put".equals(opr))
			{
				RocksDBManager.initialize();
				for(String pair : ((String) params.get("records")).split(","))
				{
					RocksDBManager.put("items", pair.split("=")[0], pair.split("=")[1]);
				}
			}
			else if("close".equals(opr))
			{
				RocksDBManager.close();
			}
			else if("provision".equals(opr))
			{
				info.put("provisioned", DC.startProvisioning());
			}
			else if("wal".equals(opr))
			{
				MODULE.setARMode(RocksDBARModule.WAL_STREAM_MODE);
			}
			List<String> records = new ArrayList<String>();
			for(String key : ((String) params.getOrDefault("keys", "")).split(","))
			{
				if(RocksDBManager.isInitialized() && !key.isEmpty())
				{
					records.add(key + "=" + RocksDBManager.get("items", key));
				}
			}
			info.put("records", String.join(",", records));
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		info.put("events", new ArrayList<String>(EVENTS));
		info.put("mode", ARManager.getServerMode());
		return info;
	}
}
