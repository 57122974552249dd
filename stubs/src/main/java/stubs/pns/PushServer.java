// Stub: stands in for the push-notification (PNS) server, which no folder holds (nor the mobile push services behind
// it). It runs on the program's own server node (WmsServer on the stub home of the client APIs,
// target/wms-stub-home): its WCP listener takes the PNS API's events of the "pns_default" context, its WCP servlet
// (conf/wcp.xml, "processevent") the pushes the API waits on. "registerdevice" keeps a user's device; "push" hands the
// push to each device of the user (kept as delivered, newest last), and for a user with no device it answers
// no device: to the sending API as a no-device notice (data type 2) when the push's config asks for it
// (notifyOnNoDevice), and as the processevent response. Its HTTP servlet (conf/awsservlets.properties) takes the
// apps' push credentials that the admin server hands on (/pns/credential: opr upload or delete, credentials) and the
// device tokens that the mobile push service rejects (/pns/invalidtoken: nfid). A device of a rejected token is
// dropped at its next push and the product told through the node's service callbacks (category PNS, listener
// "unregister": reason 1 for Android, 2 for iOS); a device whose pnid names credentials with SCN enabled gets no
// push: the product is handed the push as the platform's payload (listener "servicecb"). An iOS certificate that
// expires within 30 days is told to the product's PNS API when its credentials come (a P12-expiry notice, data type
// 3, one per certificate: its MD5 is the notice's uniqid).
package stubs.pns;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.zoho.pns.common.P12Details;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushServer extends HttpServlet implements WCPServlet, WCPListener
{
	private static final Logger LOGGER = Logger.getLogger(PushServer.class.getName());
	private static final String API = WMSServiceCBConstants.Category.PNS.getAPIName();
	private static final long EXPIRY_NOTICE = 30L * 24 * 60 * 60 * 1000;
	/** The payload entries of each platform (the app's FCMPayload / ApnsPayload keys) from the push's plain entries. */
	private static final String[][] AND_PAYLOAD = { { "msg", "msg" }, { "rfid", "rfid" }, { "type", "type" }, { "expirytime", "expiryTime" }, { "encryptedData", "encryptedData" } };
	private static final String[][] IOS_PAYLOAD = { { "alertbody", "msg" }, { "rfid", "rfid" }, { "type", "type" }, { "soundfile", "IOS.soundfile" }, { "threadid", "IOS.threadId" },
			{ "targetContentId", "IOS.targetContentId" }, { "summaryarg", "IOS.summaryArg" }, { "summaryargcount", "IOS.summaryArgCount" }, { "isSilentMessage", "IOS.isSilentPush" }, { "encryptedData", "encryptedData" } };

	/** zuid to its devices (the device info as registered). */
	static final Map<String, List<Hashtable>> DEVICES = new ConcurrentHashMap<String, List<Hashtable>>();
	/** Every push handed to a device: {zuid, nfid, push}. */
	static final List<Hashtable> DELIVERED = Collections.synchronizedList(new ArrayList<Hashtable>());
	/** pnsKey to the app's push credentials, as the admin server handed them on. */
	static final Map<String, Hashtable> CREDENTIALS = new ConcurrentHashMap<String, Hashtable>();
	/** The device tokens (nfid) that the mobile push service rejects. */
	static final Set<String> REJECTED = ConcurrentHashMap.newKeySet();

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
		Hashtable answer = process(event, source.split("-", 3)[1]);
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
		Hashtable answer = process(HttpDataWraper.getEvent(req.getParam("event")), WCPThreadLocal.getPRD());
		if ("unknown".equals(answer.get("status")))
		{
			res.setResponseCode(400);
		}
		res.setResponseData(HttpDataWraper.getString(answer));
		res.sendResponse();
	}

	@Override
	public void service(HttpRequest request, HttpResponse response) throws Exception
	{
		try
		{
			if (request.getRequestURL().equals("pns/invalidtoken"))
			{
				REJECTED.add(request.getParameter("nfid"));
			}
			else if ("delete".equals(request.getParameter("opr")))
			{
				CREDENTIALS.remove(((Hashtable) HttpDataWraper.getObject(request.getParameter("credentials"))).get("pnsKey"));
			}
			else
			{
				Hashtable credentials = (Hashtable) HttpDataWraper.getObject(request.getParameter("credentials"));
				CREDENTIALS.put((String) credentials.get("pnsKey"), credentials);
				noticeExpiry(credentials);
			}
			response.write("true");
		}
		catch (Exception e)
		{
			response.setStatus(400);
			response.write(String.valueOf(e));
		}
	}

	private static void noticeExpiry(Hashtable credentials) throws Exception
	{
		if (!"IOS".equals(credentials.get("oscode")) || credentials.get("certificate") == null)
		{
			return;
		}
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(new ByteArrayInputStream(Base64.getDecoder().decode((String) credentials.get("certificate"))), ((String) credentials.get("password")).toCharArray());
		long expiry = ((X509Certificate) p12.getCertificate(p12.aliases().nextElement())).getNotAfter().getTime();
		if (expiry - System.currentTimeMillis() < EXPIRY_NOTICE)
		{
			Hashtable notify = new Hashtable();
			notify.put("dataType", "3");
			notify.put("uniqid", credentials.get("md5Hash"));
			notify.put("response", new ArrayList<String>(List.of(new P12Details((String) credentials.get("appid"), (String) credentials.get("apnsmode"), "" + expiry).toString())));
			WCPSessionManager.sendCBNotifyDataToAPI(API, (String) credentials.get("service"), null, null, "pnsapi", HttpDataWraper.getString(notify), 3);
		}
	}

	private static Hashtable process(WmsEvent event, String prd)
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
			for (Hashtable device : new ArrayList<Hashtable>(devices))
			{
				boolean ios = "IOS".equals(device.get("oscode"));
				Hashtable<String, String> callback = new Hashtable<String, String>();
				callback.put("user", zuid);
				String pnid = (String) device.get("pnid");
				Hashtable credentials = pnid == null ? null : CREDENTIALS.get(pnid.split("/", 3)[2]);
				if (REJECTED.contains(device.get("nfid")))
				{
					devices.remove(device);
					callback.put("reason", ios ? "2" : "1");
					callback.put("insid", "" + device.get("insid"));
					callback.put("appid", "" + device.get("appid"));
					if (ios && credentials != null)
					{
						callback.put("mode", "" + credentials.get("apnsmode")); // of the app's certificate
					}
					callback(prd, "unregister", callback);
				}
				else if (credentials != null && "true".equals(credentials.get("isSCNEnabled")))
				{
					Hashtable push = (Hashtable) event.getData("push");
					Hashtable<String, String> payload = new Hashtable<String, String>();
					for (String[] key : ios ? IOS_PAYLOAD : AND_PAYLOAD)
					{
						if (push.get(key[1]) != null)
						{
							payload.put(key[0], "" + push.get(key[1]));
						}
					}
					if (ios)
					{
						payload.put("apnsmode", "" + credentials.get("apnsmode"));
					}
					callback.put("os", ios ? "IOS" : "Android");
					callback.put("pnskey", (String) credentials.get("pnsKey"));
					callback.put("payload", HttpDataWraper.getString(payload));
					callback(prd, "servicecb", callback);
				}
				else
				{
					Hashtable delivery = new Hashtable();
					delivery.put("zuid", zuid);
					delivery.put("nfid", "" + device.get("nfid"));
					delivery.put("push", event.getData("push"));
					DELIVERED.add(delivery);
				}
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

	/** A service callback of category PNS (API PNSAPI) to the product's app servers subscribed for the listener. */
	private static void callback(String prd, String listener, Hashtable<String, String> data)
	{
		WMSServiceCBEvent callback = new WMSServiceCBEvent(prd, WMSServiceCBConstants.Category.PNS.getCategory(), listener);
		callback.setAPIName(API);
		callback.setOpr(listener);
		data.forEach(callback::putData);
		ServiceCBNotificationManager.sendCBEvent(callback);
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
