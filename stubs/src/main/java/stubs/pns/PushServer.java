// Stub: stands in for the push-notification (PNS) server, which no folder holds (nor the mobile push services behind
// it). It runs on the program's own server node (WmsServer on the stub home of the client APIs,
// target/wms-stub-home): its WCP listener takes the PNS API's events of the "pns_default" context, its WCP servlet
// (conf/wcp.xml, "processevent") the pushes the API waits on. "registerdevice" keeps a user's device; "push" hands the
// push to each device of the user (kept as delivered, newest last), and for a user with no device it answers
// no device: to the sending API as a no-device notice (data type 2) when the push's config asks for it
// (notifyOnNoDevice), and as the processevent response.
package stubs.pns;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushServer implements WCPServlet, WCPListener
{
	private static final Logger LOGGER = Logger.getLogger(PushServer.class.getName());

	/** zuid to its devices (the device info as registered). */
	static final Map<String, List<Hashtable>> DEVICES = new ConcurrentHashMap<String, List<Hashtable>>();
	/** Every push handed to a device: {zuid, nfid, push}. */
	static final List<Hashtable> DELIVERED = Collections.synchronizedList(new ArrayList<Hashtable>());

	private static boolean listening = false;

	public PushServer() throws Exception
	{
		synchronized (PushServer.class)
		{
			if (!listening)
			{
				listening = WCPDispatcher.registerListener("pns_default", this);
			}
		}
	}

	@Override
	public void onMessage(String source, int dataType, String data)
	{
		WmsEvent event = new WmsEvent((Hashtable) HttpDataWraper.getObject(data));
		Hashtable answer = process(event);
		Hashtable config = event.getData("config") == null ? new Hashtable() : (Hashtable) event.getData("config");
		if ("nodevice".equals(answer.get("status")) && "true".equals(config.get("notifyOnNoDevice")))
		{
			Hashtable notify = new Hashtable();
			notify.put("dataType", "2");
			notify.put("response", answer);
			try
			{
				String[] api = source.split("-", 3); // apiName-prd-setup of the sending pool
				// through the API's pool of the default context, whose callback listener takes it
				WCPSessionManager.sendCBNotifyDataToAPI(api[0], api[1], api[2], null, "pnsapi", HttpDataWraper.getString(notify), 2);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.INFO, "PNS stand-in: no-device notice not sent to " + source, e);
			}
		}
	}

	@Override
	public void wcpService(WCPRequest req, WCPResponse res) throws Exception
	{
		Hashtable answer = process(HttpDataWraper.getEvent(req.getParam("event")));
		if ("unknown".equals(answer.get("status")))
		{
			res.setResponseCode(400);
		}
		res.setResponseData(HttpDataWraper.getString(answer));
		res.sendResponse();
	}

	private static Hashtable process(WmsEvent event)
	{
		String zuid = (String) event.getData("zuid");
		Hashtable answer = new Hashtable();
		answer.put("zuid", "" + zuid);
		answer.put("reqid", "" + event.getHeader("reqid"));
		if ("registerdevice".equals(event.getOpr()))
		{
			DEVICES.computeIfAbsent(zuid, k -> Collections.synchronizedList(new ArrayList<Hashtable>())).add((Hashtable) event.getData("device"));
			answer.put("status", "registered");
		}
		else if ("push".equals(event.getOpr()))
		{
			List<Hashtable> devices = DEVICES.getOrDefault(zuid, new ArrayList<Hashtable>());
			for (Hashtable device : devices)
			{
				Hashtable delivery = new Hashtable();
				delivery.put("zuid", zuid);
				delivery.put("nfid", "" + device.get("nfid"));
				delivery.put("push", event.getData("push"));
				DELIVERED.add(delivery);
			}
			answer.put("status", devices.isEmpty() ? "nodevice" : "sent");
			answer.put("devices", "" + devices.size());
		}
		else
		{
			answer.put("status", "unknown");
		}
		return answer;
	}

	@Override
	public void onError(String poolName, int dataType, String data, String reason)
	{
	}

	@Override
	public Hashtable handleForward(String source, Hashtable frwdinfo)
	{
		return null;
	}
}
