package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.CallBackListener;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.clusters.RServer;
import com.adventnet.wms.servercommon.components.sqm.sessions.AbsGSRListener;
import com.adventnet.wms.servercommon.components.sqm.sessions.GlobalSessionRecorder;
import com.adventnet.wms.servercommon.components.sqm.sessions.gsr.AbsGSRUpdater;
import com.adventnet.wms.servercommon.components.sqm.usages.GlobalFunctionalUsageRecorder;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What a server type's own code does with the components of a node of NodeComponentsTest, reached through the node's
 * /runtime as the runtime "components": opr=scn sends a service callback (prd CT, "api", "category", "listener",
 * data q) and answers with its response; opr=gsr records a session (sid, ip) with the session recorder, opr=gfur a
 * use (category, functionality, zuid, ip) with the usage recorder, each started on its first use; opr=dayended sets the
 * stored day of the node's runtime "runtime" to yesterday, as a day change does. Its node is of cluster rserver-main,
 * whose activity monitor it creates.
 */
public class ComponentJobs extends WmsRuntime
{
	static final LinkedBlockingQueue<WMSServiceCBEvent> SCN_RESPONSES = new LinkedBlockingQueue<WMSServiceCBEvent>();

	static boolean recordersStarted;

	static
	{
		new RServer.Main();
	}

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

	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			if("scn".equals(params.get("opr")))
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
			else if("dayended".equals(params.get("opr")))
			{
				java.lang.reflect.Field runtimes = RuntimeAdmin.class.getDeclaredField("runtimeMap");
				java.lang.reflect.Field today = WmsRuntime.class.getDeclaredField("today");
				runtimes.setAccessible(true);
				today.setAccessible(true);
				today.set(((java.util.Map) runtimes.get(null)).get(params.get("runtime")), new java.text.SimpleDateFormat("MMM_dd").format(WmsRuntime.getYesterday()));
			}
			else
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
