package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.nioclient.http.HttpRequest;
import com.adventnet.wms.nioclient.http.HttpRequestTest;
import com.adventnet.wms.nioclient.http.SelectorPoolFactory;
import com.adventnet.wms.servercommon.components.executor.DeferredExecutorService;
import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.fts.security.FTSecurityUtil;
import com.adventnet.wms.servercommon.dc.Configurations;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.CommandExecutionInfo;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.grid.GeoMap;
import com.adventnet.wms.servercommon.grid.GridEventHandler;
import com.adventnet.wms.servercommon.grid.IPMap;
import com.adventnet.wms.servercommon.grid.WCH;
import com.adventnet.wms.servercommon.grid.Version;
import com.adventnet.wms.servercommon.grid.VersioningHandler;
import com.adventnet.wms.servercommon.logging.WmsLogger;
import com.adventnet.wms.servercommon.mitigation.MitigationEngine;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.taskengine.WmsTask;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What a server type's own code does inside a node of WmsServerTest, reached through the node's /runtime as the
 * runtime "jobs": opr=post posts count events (default 1) to the task executor, or to the deferred engine "des",
 * and answers with how many its task ran and the last of them;
 * opr=request sends a WCP request to /echo of cluster wmsb-main (WCP port "port") and answers with the response;
 * opr=heard answers with the changes of server conf "jobsconf" its listener heard, the grid notifications its
 * GridEventHandler got and Configurations' value of "key"; opr=gridlog writes "msg" to the grid log; opr=idc
 * gets and checks inter-DC access keys; opr=server answers the server of "rkey" in "cluster" and, from the geo map
 * its DistributionManager got, of "country" and "region"; opr=mitigate asks the mitigation rules of "api"
 * whether a request for "path" may go on; opr=fail lets a thread die of an exception; opr=deadlock leaves two
 * threads deadlocked; opr=nio sends a GET of the node's NIO client to "url" with a parameter of "pad"
 * characters and answers with the response code; opr=admin makes the node's calls to the admin server (DC's grid
 * view, commands and grid operations, RuntimeAdmin.audit of "msg").
 */
public class NodeJobs extends WmsRuntime
{
	static final LinkedBlockingQueue<WmsEvent> HANDLED = new LinkedBlockingQueue<WmsEvent>();
	static final Hashtable<String, Object> HEARD = new Hashtable<String, Object>();
	static GeoMap geoMap;

	public NodeJobs()
	{
		Configurations.registerLabelListener("jobsconf", (label, key, value) -> HEARD.put(label + "." + key, String.valueOf(value)));
		DC.registerVersioningHandler("wcp", new VersioningHandler()
		{
			public void handleChange(List<Version> versions)
			{
				HEARD.put("versions", String.valueOf(versions.size()));
			}
		});
		DC.registerDistributionManager("jobscd", new DistributionManager()
		{
			public boolean handleCDChange(String dcid, String cluster, Map<String, WCH> cdsMap, String filter)
			{
				return true;
			}

			public boolean handleIPMChange(String dcid, String cluster, IPMap ipMap)
			{
				return true;
			}

			public boolean handleGeoChange(String dcid, String cluster, GeoMap geo)
			{
				geoMap = geo;
				return true;
			}
		});
		DC.registerGridEventHandler(new GridEventHandler()
		{
			public boolean handleCVChange(String changeClusterInfo)
			{
				return false;
			}

			public boolean handleNotification(String notifyInfo)
			{
				HEARD.put("notification", notifyInfo);
				return true;
			}

			public boolean handleSwitch(Map<String, String> dcSwitchInfo)
			{
				return false;
			}

			public boolean handleVipInfoChange()
			{
				return false;
			}
		});
	}

	/** The task of conf/taskmanager/jobs/demo.properties. */
	public static class RecordTask implements WmsTask
	{
		public void handle(WmsEvent event)
		{
			event.putData("handledby", Thread.currentThread().getName());
			HANDLED.add(event);
		}

		public void handleBounce(Hashtable bounceData, WmsEvent event)
		{
		}

		public void handleDrain(WmsEvent event)
		{
		}

		public void handle(List<WmsEvent> list)
		{
			list.forEach(this::handle);
		}
	}

	/** The WCP servlet of /echo. */
	public static class EchoServlet implements WCPServlet
	{
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			res.setResponseData("echo:" + req.getData());
			res.sendResponse();
		}
	}

	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			if("post".equals(params.get("opr")))
			{
				int count = Integer.parseInt((String) params.getOrDefault("count", "1"));
				for(int i = 0; i < count; i++)
				{
					WmsEvent event = new WmsEvent();
					event.setManager("jobs");
					event.setOpr("demo.record");
					event.putData("id", params.get("id"));
					event.putHeader("desgroupid", "g" + i);
					if(params.containsKey("des"))
					{
						DeferredExecutorService.add((String) params.get("des"), event, false);
					}
					else
					{
						TaskExecutorService.execute(event);
					}
				}
				int handled = 0;
				for(WmsEvent event; handled < count && (event = HANDLED.poll(10, TimeUnit.SECONDS)) != null; handled++)
				{
					info.put("id", event.getData("id"));
					info.put("handledby", event.getData("handledby"));
				}
				info.put("handled", String.valueOf(handled));
			}
			else if("heard".equals(params.get("opr")))
			{
				info.putAll(HEARD);
				info.put("value", Configurations.getString("jobsconf", (String) params.get("key"), "none"));
			}
			else if("idc".equals(params.get("opr")))
			{
				String token = FTSecurityUtil.getAccessToken("s1", DC.getDCId());
				info.put("token", FTSecurityUtil.verifyAccessToken(token, "s1", DC.getDCId()) + "," + FTSecurityUtil.verifyAccessToken(token, "s2", DC.getDCId())
						+ "," + FTSecurityUtil.verifyAccessToken("bogus", "s1", DC.getDCId()));
				String key = DC.getIDCAccessKey(1, TimeUnit.MINUTES, "127.0.0.1");
				info.put("cluster", DC.verifyIDCAccessKeyWithSrcIP(key, DC.getDCId(), "127.0.0.1") + "," + DC.verifyIDCAccessKeyWithSrcIP(key, DC.getDCId(), "127.0.0.9")
						+ "," + DC.verifyIDCAccessKey("bogus", DC.getDCId()) + "," + DC.verifyIDCAccessKey(DC.getIDCAccessKey(-1, TimeUnit.MINUTES), DC.getDCId()));
			}
			else if("admin".equals(params.get("opr")))
			{
				info.put("servers", DC.getIpsOfAServer("wmsc"));
				info.put("positions", DC.getIpsOfAServerWithPosition("wmsc"));
				info.put("detach", DC.detachFromGrid(0, null) + " " + DC.getIpsOfACluster(DC.getCluster()).get("ips"));
				info.put("attach", DC.notifyPreparedState() + " " + DC.getIpsOfACluster(DC.getCluster()).get("ips"));
				info.put("replace", DC.reAssociate("127.0.18.9") + " " + DC.abortAR("127.0.18.9"));
				info.put("vulnerability", DC.checkVulnerability(DC.getCluster()));
				info.put("allowed", DC.getAllowedIpsOfACluster("wmsc-main") + " " + DC.checkVulnerability("nosuch-main"));
				long version = DC.startGridOperation("restart", "tester");
				DC.endGridOperation("restart", "tester", version);
				info.put("operation", String.valueOf(version));
				CommandExecutionInfo greet = DC.executeCommand("greet", new Hashtable<String, String>(Map.of("$name", "node")));
				info.put("command", greet.getStatus() + " " + greet.getResult() + " " + DC.executeCommand("nosuch", new Hashtable<String, String>()).getStatus());
				RuntimeAdmin.audit((String) params.get("msg"));
			}
			else if("server".equals(params.get("opr")))
			{
				info.put("forkey", String.valueOf(DistributionManager.getServer((String) params.get("cluster"), (String) params.get("rkey"))));
				if(geoMap != null)
				{
					info.put("forcountry", geoMap.getServer((String) params.get("country")) + "," + geoMap.getServer((String) params.get("country")));
					info.put("inregion", String.valueOf(geoMap.getServerList((String) params.get("country"), (String) params.get("region"))));
				}
			}
			else if("fail".equals(params.get("opr")))
			{
				Thread failing = new Thread(() -> {
					throw new IllegalStateException("job failed");
				}, "jobs-failing");
				failing.start();
				failing.join();
			}
			else if("deadlock".equals(params.get("opr")))
			{
				Object a = new Object(), b = new Object();
				CountDownLatch held = new CountDownLatch(2);
				for(Object[] locks : new Object[][]{{a, b}, {b, a}})
				{
					Thread locker = new Thread(() -> {
						synchronized(locks[0])
						{
							held.countDown();
							try
							{
								held.await();
							}
							catch(InterruptedException e)
							{
							}
							synchronized(locks[1])
							{
							}
						}
					}, "jobs-deadlock");
					locker.setDaemon(true);
					locker.start();
				}
				while(ManagementFactory.getThreadMXBean().findDeadlockedThreads() == null)
				{
					Thread.sleep(10);
				}
			}
			else if("mitigate".equals(params.get("opr")))
			{
				info.put("allowed", String.valueOf(MitigationEngine.process("api", Map.of("path", (String) params.get("path")))));
			}
			else if("gridlog".equals(params.get("opr")))
			{
				WmsLogger.log((String) params.get("msg"));
			}
			else if("nio".equals(params.get("opr")))
			{
				// the node's WCP makes selector pools for its own ports only
				if(SelectorPoolFactory.getInstance(-1) == null)
				{
					SelectorPoolFactory.initDefaultPool(1);
				}
				HttpRequestTest.Events events = new HttpRequestTest.Events();
				HttpRequest req = new HttpRequest((String) params.get("url"), -1, "GET", events);
				req.addParam("pad", "x".repeat(Integer.parseInt((String) params.get("pad"))));
				req.connect();
				info.put("response", String.valueOf(events.await("response").getResponse().getResponseCode()));
			}
			else if("request".equals(params.get("opr")))
			{
				if(!WCPDispatcher.isValidPool("jobspool"))
				{
					new WCPConnPoolConfig("jobspool", DC.getServertype(), "wmsb", "wmsb-main").setContext("jobs").setPort(Integer.parseInt((String) params.get("port"))).create();
				}
				WCPRequest req = new WCPRequest("/echo");
				req.setData((String) params.get("data"));
				WCPResponse res = WCPDispatcher.sendRequest("jobspool", req, null).get(10, TimeUnit.SECONDS);
				info.put("response", res.getResponseCode() + " " + res.getResponseData());
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
