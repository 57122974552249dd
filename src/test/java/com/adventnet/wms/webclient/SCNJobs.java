package com.adventnet.wms.webclient;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.CallBackListener;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the media, TURN and pubsub servers' own code does on a node of WebClientTest, reached through the node's
 * /runtime as the runtime "scnjobs": sends a service callback (prd CT; "api", "category", "listener", "opr", and the
 * event data as an HttpDataWraper table "data") and answers with its response code and data.
 */
public class SCNJobs extends WmsRuntime
{
	static final LinkedBlockingQueue<WMSServiceCBEvent> RESPONSES = new LinkedBlockingQueue<WMSServiceCBEvent>();

	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			String category = (String) params.get("category");
			String listener = (String) params.get("listener");
			ServiceCBNotificationManager.registerListener(new CallBackListener() {
				public String getCategory() { return category; }

				public String getListener() { return listener; }

				public boolean preProcess(WMSServiceCBEvent event) { return true; }

				public void handleResponse(WMSServiceCBEvent event) { RESPONSES.add(event); }
			});
			WMSServiceCBEvent event = new WMSServiceCBEvent("CT", category, listener);
			event.setAPIName((String) params.get("api"));
			event.setOpr((String) params.get("opr"));
			for (Map.Entry<String, String> entry : ((Hashtable<String, String>) HttpDataWraper.getObject((String) params.get("data"))).entrySet())
			{
				event.putData(entry.getKey(), entry.getValue());
			}
			ServiceCBNotificationManager.sendCBEvent(event);
			WMSServiceCBEvent res = RESPONSES.poll(20, TimeUnit.SECONDS);
			info.put("response", res.getResponseCode() + " " + res.getResponseData());
		}
		catch (Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
