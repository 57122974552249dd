/*
 * Stub: stands in for the audio/video (ZVP) media server, and for the TURN and RTMP servers beside it, which no folder
 * holds. The client API reaches them over HTTP (zvpmediaserver, zvpturnserver, zvprtmpserver in wmsapi.properties):
 * POST /<path> with the form parameter "event" (HttpDataWraper text). Async requests (path "route", and
 * "recordingapi" of the RTMP server) are kept; sync requests (path = the event's opr) are answered from what was kept.
 * A conference started here gets a call id and the app's NRS listener is called back at
 * http://<zvpcallbackdomain of the event>/nrslistener ("conference.createmulticast"; a join gives
 * "conference.answercallback"). Recording requests set the call's recording state, which the call's info shows; TURN
 * and STUN requests get this server's address for each user asked about; a data deletion removes the calls its items
 * name ("callid"). Start: java stubs.zvp.MediaServer [host] [port].
 */
package stubs.zvp;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServer
{
	private static final Logger LOGGER = Logger.getLogger(MediaServer.class.getName());
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	private final HttpServer server;
	private final HttpClient client = HttpClient.newHttpClient();
	/** call id to the call: entityid, creator, members (a list), recording (state), and the callback domain. */
	public final Map<String, Hashtable> calls = new ConcurrentHashMap<String, Hashtable>();
	/** Every request received, oldest first: "path opr". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public MediaServer(String host, int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer = "false";
		try
		{
			WmsEvent event = HttpDataWraper.getEvent(form(body).get("event"));
			received.add(path + " " + event.getOpr());
			Object reply = "route".equals(path) || "recordingapi".equals(path) ? take(event) : answer(path, event);
			answer = reply instanceof String ? (String) reply : HttpDataWraper.getString(reply);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to handle " + path, e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** An async request: conferences, joins and recording control change the calls. */
	private Object take(WmsEvent event) throws Exception
	{
		String opr = event.getOpr();
		if ("conference.initiateconference".equals(opr))
		{
			String callid = String.valueOf(IDS.incrementAndGet());
			Hashtable call = new Hashtable();
			call.put("callid", callid);
			call.put("entityid", event.getDataAsString("entityid"));
			call.put("creator", event.getDataAsString("userid"));
			call.put("members", new ArrayList(List.of(event.getDataAsString("userid"))));
			call.put("recording", "none");
			if (event.getData("zvpcallbackdomain") != null)
			{
				call.put("zvpcallbackdomain", event.getData("zvpcallbackdomain"));
			}
			calls.put(callid, call);
			callback(call, "conference.createmulticast", event.getDataAsString("userid"), table("callid", callid, "entityid", call.get("entityid"),
					"multicast", "m" + callid, "datamode", event.getData("datamode"), "task", 1));
			return "true";
		}
		if ("conference.datadeletion".equals(opr))
		{
			// each deletion names lists of items; an item's call loses its data here
			for (Object lists : ((Map) event.getData("data_deletion_map")).values())
			{
				for (Object list : ((Map) lists).values())
				{
					for (Object item : (List) list)
					{
						calls.remove(String.valueOf(((Map) item).get("callid")));
					}
				}
			}
			return "true";
		}
		String callid = event.getDataAsString("callid");
		Hashtable call = callid == null ? null : calls.get(callid);
		if (call == null)
		{
			return "false";
		}
		if ("conference.joinconference".equals(opr))
		{
			((List) call.get("members")).add(event.getDataAsString("userid"));
			callback(call, "conference.answercallback", event.getDataAsString("userid"), table("callid", callid, "creator", call.get("creator")));
		}
		else if (opr.endsWith("recording"))
		{
			// start/stop/pause/resume recording: the state is the verb's participle
			String verb = opr.substring(opr.indexOf('.') + 1, opr.length() - "recording".length());
			call.put("recording", "resume".equals(verb) ? "start" : verb);
		}
		return "true";
	}

	/** A sync request (path = its opr). */
	private Object answer(String opr, WmsEvent event)
	{
		Hashtable call = event.getDataAsString("callid") == null ? null : calls.get(event.getDataAsString("callid"));
		switch (opr)
		{
			case "get_websocket_conference_info":
				return call == null ? new Hashtable() : call;
			case "dispatch_callback":
				return String.valueOf(call != null);
			case "requestturndomain":
			case "requeststundomain":
				Hashtable domains = new Hashtable();
				String address = server.getAddress().getHostString() + ":" + server.getAddress().getPort();
				for (String key : new String[] { "callerid", "calleeid" })
				{
					if (event.getDataAsString(key) != null)
					{
						domains.put(event.getDataAsString(key), table(opr.substring("request".length(), opr.length() - "domain".length()), address));
					}
				}
				return domains;
			case "startpolling":
				return "true";
			case "mediaprocessing.getmediaprocessingstatus":
				String id = event.getDataAsString("mediaprocessingid");
				return table("mediaprocessingid", id, "status", received.stream().anyMatch(r -> r.endsWith(" conference.regeneratevod")) ? "inprogress" : "notfound");
			default:
				return "false";
		}
	}

	private void callback(Hashtable call, String opr, String userid, Hashtable data) throws Exception
	{
		if (call.get("zvpcallbackdomain") == null)
		{
			return;
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData("userid", userid);
		event.putData("entityid", (String) call.get("entityid"));
		event.putData("data", HttpDataWraper.getString(data));
		String form = "event=" + URLEncoder.encode(HttpDataWraper.getString(event), StandardCharsets.UTF_8);
		client.sendAsync(HttpRequest.newBuilder(URI.create("http://" + call.get("zvpcallbackdomain") + "/nrslistener"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.discarding());
	}

	private static Hashtable table(Object... pairs)
	{
		Hashtable table = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2)
		{
			if (pairs[i + 1] != null)
			{
				table.put(pairs[i], pairs[i + 1]);
			}
		}
		return table;
	}

	private static Map<String, String> form(String body)
	{
		Map<String, String> form = new ConcurrentHashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws Exception
	{
		new MediaServer(args.length > 0 ? args[0] : "127.0.22.2", args.length > 1 ? Integer.parseInt(args[1]) : 8081);
	}
}
