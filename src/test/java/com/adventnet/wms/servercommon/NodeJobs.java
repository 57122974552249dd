package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.executor.DeferredExecutorService;
import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.CallBackListener;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.clusters.RServer;
import com.adventnet.wms.servercommon.components.sqm.sessions.AbsGSRListener;
import com.adventnet.wms.servercommon.components.sqm.sessions.GlobalSessionRecorder;
import com.adventnet.wms.servercommon.components.sqm.sessions.gsr.AbsGSRUpdater;
import com.adventnet.wms.servercommon.components.sqm.usages.GlobalFunctionalUsageRecorder;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.taskengine.WmsTask;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What a server type's own code does inside a node of WmsServerTest, reached through the node's /runtime as the
 * runtime "jobs": opr=post posts count events (default 1) to the task executor, or to the deferred engine "des",
 * and answers with how many its task ran and the last of them;
 * opr=request sends a WCP request to /echo of cluster wmsb-main (WCP port "port") and answers with the response;
 * opr=scn sends a service callback (prd CT, "api", "category", "listener", data q) and answers with its response;
 * opr=gsr records a session (sid, ip) with the session recorder, opr=gfur a use (category, functionality, zuid, ip)
 * with the usage recorder, each started on its first use.
 */
public class NodeJobs extends WmsRuntime
{
	static final LinkedBlockingQueue<WmsEvent> HANDLED = new LinkedBlockingQueue<WmsEvent>();
	static final LinkedBlockingQueue<WMSServiceCBEvent> SCN_RESPONSES = new LinkedBlockingQueue<WMSServiceCBEvent>();

	/** The server type's listener for the responses of its service callbacks. */
	static class SCNResponses implements CallBackListener
	{
		final String category;
		final String listener;

		SCNResponses(String category, String listener)
		{
			this.category = category;
			this.listener = listener;
		}

		public String getCategory()
		{
			return category;
		}

		public String getListener()
		{
			return listener;
		}

		public boolean preProcess(WMSServiceCBEvent event)
		{
			return true;
		}

		public void handleResponse(WMSServiceCBEvent event)
		{
			SCN_RESPONSES.add(event);
		}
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

	/** The server type's session ids, for the SQM server's requests (sqm/gslistner). */
	public static class GSRListener extends AbsGSRListener
	{
		public ArrayList<String> getAllSessionIds()
		{
			return new ArrayList<String>();
		}

		public void reSyncSessions(ArrayList<String> remoteSidList)
		{
		}
	}

	static boolean recordersStarted;

	static
	{
		// the activity monitor of a node of cluster rserver-main, which names its modules in the daily report
		new RServer.Main();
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
			else if("scn".equals(params.get("opr")))
			{
				String category = (String) params.get("category");
				String listener = (String) params.get("listener");
				ServiceCBNotificationManager.registerListener(new SCNResponses(category, listener));
				WMSServiceCBEvent event = new WMSServiceCBEvent("CT", category, listener);
				event.setAPIName((String) params.get("api"));
				event.putData("q", (String) params.get("q"));
				ServiceCBNotificationManager.sendCBEvent(event);
				WMSServiceCBEvent res = SCN_RESPONSES.poll(20, TimeUnit.SECONDS);
				info.put("response", res.getResponseCode() + " " + res.getResponseData());
			}
			else if("gsr".equals(params.get("opr")) || "gfur".equals(params.get("opr")))
			{
				if(!recordersStarted)
				{
					GlobalSessionRecorder.initV2(new GSRListener(), new AbsGSRUpdater()
					{
						public Long getSessionsCount()
						{
							return 0L;
						}

						public void resyncSessions()
						{
						}
					});
					GlobalFunctionalUsageRecorder.init();
					recordersStarted = true;
				}
				if("gsr".equals(params.get("opr")))
				{
					GlobalSessionRecorder.recordRegister((String) params.get("sid"), (String) params.get("ip"), "CT", "z1", "o1");
				}
				else
				{
					GlobalFunctionalUsageRecorder.recordRegister((String) params.get("category"), (String) params.get("functionality"), "CT", (String) params.get("zuid"), (String) params.get("ip"), "Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0");
				}
				info.put("recorded", "true");
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
