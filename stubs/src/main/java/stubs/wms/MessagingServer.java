// Stub: stands in for the messaging server's chat, presence and user-data handlers, which no folder
// holds. It runs on the program's own server node (WmsServer on the stub home target/wms-stub-home):
// its WCP servlet answers the client API's sync requests (conf/wcp.xml maps each uri to it), its
// WCP listener takes the API's async events of the "router" context, and its HTTP servlet
// (conf/awsservlets.properties) serves transcripts; a user's feeds are the messages of the chat
// "feed_<wmsid>". Its HTTP servlet Wpns stands in for the mail push-notification server that the API
// posts push settings to (/route: pushupdate, pushdelete, pushget of a service's account). Chats, members,
// messages, presence subscriptions, user data and push settings are kept in memory; the client props and the Redis
// address that the API asks for come from conf/wmsclientprops.properties of the node's home. A chat message
// taken is told back to the sending product's API as a WCP notify (opr "callback", category "chat"); messages
// routed to devices ("route.devicemsg", or the DMS push "dmspushmsg") are kept for each device, which
// fetches them at /devicemessages. A chat created is told to the product's app servers as a service
// callback (listener "chat", opr "newchat").
package stubs.wms;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessagingServer implements WCPServlet, WCPListener
{
	private static final Logger LOGGER = Logger.getLogger(MessagingServer.class.getName());
	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	/** A chat: its details as created, its members, its messages in order and the time up to which each user cleared it. */
	static class Chat
	{
		final Hashtable details = new Hashtable();
		final LinkedHashSet<String> members = new LinkedHashSet<String>();
		final List<Hashtable> messages = Collections.synchronizedList(new ArrayList<Hashtable>());
		final Hashtable cleared = new Hashtable();
	}

	static final Map<String, Chat> CHATS = new ConcurrentHashMap<String, Chat>();
	static final Map<String, Hashtable> USERDATA = new ConcurrentHashMap<String, Hashtable>();
	/** wmsid to (presence key to (contact to name)) of the presence subscriptions. */
	static final Map<String, Hashtable> PRESENCE = new ConcurrentHashMap<String, Hashtable>();
	/** device (wmsid "^prd_deviceid") to the messages routed to it, oldest first. */
	static final Map<String, List> DEVICES = new ConcurrentHashMap<String, List>();
	/** Every event and request received, newest last: "opr chid" (as the API's ping, feeds and pushes leave nothing else). */
	static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

	private static boolean listening = false;

	public MessagingServer() throws Exception
	{
		synchronized (MessagingServer.class)
		{
			if (!listening)
			{
				listening = WCPDispatcher.registerListener("router", this);
			}
		}
	}

	// ---- sync requests ----

	@Override
	public void wcpService(WCPRequest req, WCPResponse res) throws Exception
	{
		String uri = req.getURI().startsWith("/") ? req.getURI().substring(1) : req.getURI();
		Hashtable wrapped = (Hashtable) HttpDataWraper.getObject(req.getParam("event"));
		WmsEvent event = new WmsEvent(wrapped);
		// the details of the request, else the event's own data
		Hashtable details = table(event.getData("details"));
		if (details.get("details") != null)
		{
			details = table(details.get("details"));
		}
		else if (details.isEmpty())
		{
			details = (Hashtable) wrapped.get("data");
		}
		RECEIVED.add(uri + " " + details.get("chid"));
		try
		{
			Object answer = answer(uri, event, details);
			res.setResponseData(answer instanceof String ? (String) answer : HttpDataWraper.getString(answer));
		}
		catch (IllegalArgumentException e)
		{
			res.setResponseCode(400);
			res.setResponseStr(e.getMessage());
			res.addHeader("wms-response-code", "400");
		}
		res.sendResponse();
	}

	private static Object answer(String uri, WmsEvent event, Hashtable details) throws Exception
	{
		String chid = (String) details.get("chid");
		String wmsid = String.valueOf(details.get("wmsid") != null ? details.get("wmsid") : event.getRKey());
		switch (uri)
		{
			case "getwmsclientprops":
			case "getapiredis":
				return conf(uri);
			case "getwmsclientpropsv2":
				Hashtable props = new Hashtable();
				props.put("clientprops", conf("getwmsclientprops"));
				Hashtable pools = conf("domainpool");
				pools.replaceAll((domain, servers) -> new ArrayList<String>(Arrays.asList(((String) servers).split(","))));
				props.put("domainprops", pools);
				props.put("clienturls", conf("clienturls"));
				return props;
			case "apiping":
			case "clearcontactscache":
			case "handlebanner":
				return "true";
			case "generatechid":
			case "getchid":
				return table("chid", String.valueOf(IDS.incrementAndGet()));
			case "getmappedonetoonechid":
				List<String> users = new ArrayList<String>(Arrays.asList(String.valueOf(details.get("recipants")).split(",")));
				Collections.sort(users);
				return table("chid", "121_" + String.join("_", new LinkedHashSet<String>(users)));
			case "dmspushmsg":
				deliver(event);
				return "true";
			case "createchat":
			case "createeventchat":
				Hashtable chat = create(details);
				scn((String) event.getData("prd"), "chat", "newchat", chat);
				return chat;
			case "joinchat":
				return String.valueOf(chat(chid).members.add((String) details.get("uname")));
			case "addmember":
				return String.valueOf(members(chid, details, true));
			case "deletemember":
				return String.valueOf(members(chid, details, false));
			case "deletechat":
				return String.valueOf(CHATS.remove(chat(chid).details.get("chid")) != null);
			case "setchattitle":
			case "updatechatdetails":
				chat(chid).details.putAll(details);
				return chat(chid).details;
			case "getuserstatus":
				Hashtable status = new Hashtable();
				for (String member : chat(chid).members)
				{
					status.put(member, USERDATA.containsKey(member) ? "online" : "offline");
				}
				return status;
			case "sendcommentchatmsg":
			case "sendstorableinfomsg":
			case "addeventchatmessage":
				return table("msguid", add(chid, details));
			case "sendmultitmsgmultisender":
				for (Object msg : (List) event.getData("msglistmap"))
				{
					Hashtable message = new Hashtable(details);
					message.put("msg", msg);
					add(chid, message);
				}
				return "true";
			case "editchatmessage":
			case "editcommentchatmsg":
				return String.valueOf(edit(chid, details, false));
			case "deletechatmessage":
			case "deletecommentchatmsg":
				return String.valueOf(edit(chid, details, true));
			case "userclearchat":
				// the chat is the event's routing key
				chat(event.getRKey()).cleared.put(wmsid, details.get("clearedtime"));
				return "true";
			case "removeuserchatmapping":
				return String.valueOf(chat(chid).members.remove(wmsid));
			case "deleteuserdata":
				if (USERDATA.remove(wmsid) == null)
				{
					throw new IllegalArgumentException("unknown user " + wmsid);
				}
				return "true";
			case "getpresencecontact":
				Hashtable contacts = new Hashtable();
				for (Object key : (List) details.get("presencekey"))
				{
					contacts.put(key, PRESENCE.getOrDefault(wmsid, new Hashtable()).getOrDefault(key, new Hashtable()));
				}
				return contacts;
			case "getpnsuserconfig":
				return String.valueOf(USERDATA.getOrDefault(wmsid, new Hashtable()).getOrDefault("pnsconfig", ""));
			default:
				throw new IllegalArgumentException("unknown request " + uri);
		}
	}

	// ---- async events ----

	@Override
	public void onMessage(String source, int dataType, String data)
	{
		try
		{
			WmsEvent event = new WmsEvent((Hashtable) HttpDataWraper.getObject(data));
			Hashtable details = table(event.getData("details"));
			String chid = (String) details.get("chid");
			String opr = event.getOpr();
			RECEIVED.add(opr + " " + (chid == null ? event.getRKey() : chid));
			switch (opr)
			{
				case "route.sendchatmsg":
				case "route.sendchatinfomsg":
				case "route.sendbotmsg":
				case "system.sendbotmsg":
				case "fiforoute.sendpresencechatmsg":
				case "fiforoute.sendpresencegrpmsg":
					add(chid, details);
					callback(event, "chat", details);
					break;
				case "route.sendmultichatmsg":
					for (Object msg : (List) details.get("msglist"))
					{
						Hashtable message = new Hashtable(details);
						message.put("msg", msg);
						add(chid, message);
					}
					break;
				case "route.editchatmsg":
					edit(chid, details, false);
					break;
				case "route.deletechatmsg":
					edit(chid, details, true);
					break;
				case "route.feedmsg":
					for (String user : String.valueOf(event.getData("ulist")).split(","))
					{
						CHATS.computeIfAbsent("feed_" + user, k -> new Chat()).members.add(user);
						Hashtable feed = new Hashtable();
						feed.put("msg", details.get("MSG"));
						feed.put("sender", details.getOrDefault("SENDER", ""));
						feed.put("dname", details.getOrDefault("DNAME", ""));
						add("feed_" + user, feed);
					}
					break;
				case "route.devicemsg":
					deliver(event);
					break;
				case "route.addmember":
					members(chid, details, true);
					break;
				case "user.setuserdata":
					USERDATA.computeIfAbsent(event.getRKey(), k -> new Hashtable()).putAll(table(event.getData("userdata")));
					break;
				case "pubsubstatus.addpresencecontacts":
				case "pubsubstatus.evictandaddpresencecontacts":
					// each contact a serialized list: wmsid, until, mycontact, carriesmycontact, name, ...
					Hashtable keyContacts = (Hashtable) PRESENCE.computeIfAbsent(event.getRKey(), k -> new Hashtable()).computeIfAbsent(event.getData("presencekey"), k -> new Hashtable());
					for (Object contact : (List) event.getData("contactlist"))
					{
						List item = (List) HttpDataWraper.getObject(contact);
						keyContacts.put(item.get(0), item.get(4));
					}
					break;
				case "pubsubstatus.removepresencecontacts":
					Hashtable userKeys = PRESENCE.getOrDefault(event.getRKey(), new Hashtable());
					if ("1".equals(String.valueOf(event.getData("removeMode"))))
					{
						userKeys.remove(event.getData("presencekey"));
					}
					else
					{
						((Hashtable) userKeys.getOrDefault(event.getData("presencekey"), new Hashtable())).keySet().removeAll((List) event.getData("contactlist"));
					}
					break;
				default:
					LOGGER.log(Level.INFO, "MessagingServer--> event kept as received: {0}", opr);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "MessagingServer--> event not handled: " + data, e);
		}
	}

	/**
	 * A service callback of the messaging servers (category WMS, API wmsapi) to the product's app servers subscribed
	 * for the listener, through the node's service callbacks; nothing when they are not started.
	 */
	private static void scn(String prd, String listener, String opr, Hashtable details)
	{
		WMSServiceCBEvent callback = new WMSServiceCBEvent(prd, WMSServiceCBConstants.Category.WMS.getCategory(), listener);
		callback.setAPIName(WMSServiceCBConstants.Category.WMS.getAPIName());
		callback.setOpr(opr);
		callback.putData("details", HttpDataWraper.getString(details));
		ServiceCBNotificationManager.sendCBEvent(callback);
	}

	/** Tells the sending product's API that a post was taken: a WCP notify {opr callback, category, data}. */
	private static void callback(WmsEvent event, String category, Hashtable data) throws Exception
	{
		Hashtable callback = new Hashtable();
		callback.put("opr", "callback");
		callback.put("category", category);
		callback.put("data", data);
		// through the API's own pool of the "router" context (its service-callback pool has the same API name)
		WCPSessionManager.sendCBNotifyDataToAPI("wmsapi", (String) event.getData("prd"), "async_wmsapi", HttpDataWraper.getString(callback), 0);
	}

	@Override
	public void onError(String poolName, int dataType, String data, String reason)
	{
		LOGGER.log(Level.WARNING, "MessagingServer--> data error on {0}: {1}", new Object[]{poolName, reason});
	}

	@Override
	public Hashtable handleForward(String source, Hashtable frwdinfo)
	{
		return frwdinfo;
	}

	// ---- HTTP: transcripts ----

	/**
	 * gettranscript, gettranscriptforstorage: the chat's messages, two lines each (the sender headed by
	 * the message's time and id, then the text), as the transcript readers take them. A "verifyuser"
	 * that is not a member gets 403; one that cleared the chat gets the messages after its clear.
	 */
	public static class Transcripts extends HttpServlet
	{
		@Override
		public void service(HttpRequest request, HttpResponse response) throws Exception
		{
			Hashtable details = table(request.getParameter("details"));
			Chat chat = CHATS.get(String.valueOf(details.get("chid")));
			if (chat == null || (details.get("verifyuser") != null && !chat.members.contains(details.get("verifyuser"))))
			{
				response.setStatus(chat == null ? 404 : 403);
				response.write("");
				return;
			}
			StringBuilder out = new StringBuilder();
			long cleared = Long.parseLong(String.valueOf(chat.cleared.getOrDefault(String.valueOf(details.get("verifyuser")), "0")));
			synchronized (chat.messages)
			{
				for (Hashtable msg : chat.messages)
				{
					if (Long.parseLong((String) msg.get("time")) <= cleared)
					{
						continue;
					}
					String head = "<!--" + msg.get("time") + ":" + msg.get("msguid") + "-->";
					out.append(head).append("<div class='sender'><b>").append(msg.get("dname")).append("</b></div><div>").append(msg.get("sender")).append("</div>\n");
					out.append("<div class='msgtxt'>").append(msg.get("msg")).append("</div>\n");
				}
			}
			response.write(out.toString());
		}
	}

	/** Keeps a message for each device it is routed to ("ulist" of the event, "msg" its message). */
	private static void deliver(WmsEvent event)
	{
		for (Object device : (List) event.getData("ulist"))
		{
			DEVICES.computeIfAbsent((String) device, k -> Collections.synchronizedList(new ArrayList())).add(event.getData("msg"));
		}
	}

	/** The mail push-notification server: a service's account push settings, by "service:id". */
	public static class Wpns extends HttpServlet
	{
		static final Map<String, Hashtable> ACCOUNTS = new ConcurrentHashMap<String, Hashtable>();

		@Override
		public void service(HttpRequest request, HttpResponse response) throws Exception
		{
			WmsEvent event = new WmsEvent((Hashtable) HttpDataWraper.getObject(request.getParameter("event")));
			String account = event.getData("service") + ":" + event.getData("id");
			switch (event.getOpr())
			{
				case "route.pushupdate":
					ACCOUNTS.put(account, table(event.getData("info")));
					break;
				case "route.pushdelete":
					ACCOUNTS.remove(account);
					break;
				case "route.pushget":
					response.write(HttpDataWraper.getString(ACCOUNTS.getOrDefault(account, new Hashtable())));
					return;
				default:
					response.setStatus(400);
			}
			response.write("true");
		}
	}

	/** devicemessages: the messages routed to the device "wmsid", as a device fetches them. */
	public static class DeviceMessages extends HttpServlet
	{
		@Override
		public void service(HttpRequest request, HttpResponse response) throws Exception
		{
			response.write(HttpDataWraper.getString(new ArrayList(DEVICES.getOrDefault(request.getParameter("wmsid"), new ArrayList()))));
		}
	}

	// ---- the store ----

	private static Hashtable create(Hashtable details)
	{
		String chid = String.valueOf(details.get("chatid") != null ? details.get("chatid") : details.get("chid"));
		Chat chat = CHATS.computeIfAbsent(chid, k -> new Chat());
		chat.details.putAll(details);
		chat.details.put("chid", chid);
		for (String member : String.valueOf(details.getOrDefault("recipants", details.get("creator"))).split(","))
		{
			chat.members.add(member.trim());
		}
		return chat.details;
	}

	private static Chat chat(String chid)
	{
		Chat chat = chid == null ? null : CHATS.get(chid);
		if (chat == null)
		{
			throw new IllegalArgumentException("no chat " + chid);
		}
		return chat;
	}

	private static boolean members(String chid, Hashtable details, boolean add)
	{
		Chat chat = chat(chid);
		boolean changed = false;
		String users = (String) (details.get("recipants") != null ? details.get("recipants") : details.get("syssenders"));
		// members of other DCs come as the keys of their props (MultiDCChatApi)
		for (Object user : users != null ? Arrays.asList(users.split(",")) : table(details.get("recipantsProps")).keySet())
		{
			changed |= add ? chat.members.add((String) user) : chat.members.remove(user);
		}
		return changed;
	}

	private static String add(String chid, Hashtable details)
	{
		Hashtable msg = new Hashtable(details);
		msg.putIfAbsent("msguid", String.valueOf(IDS.incrementAndGet()));
		msg.put("time", String.valueOf(System.currentTimeMillis()));
		msg.putIfAbsent("dname", String.valueOf(details.getOrDefault("sender", "")));
		chat(chid).messages.add(msg);
		return (String) msg.get("msguid");
	}

	private static boolean edit(String chid, Hashtable details, boolean delete)
	{
		synchronized (chat(chid).messages)
		{
			for (Hashtable msg : chat(chid).messages)
			{
				if (msg.get("msguid").equals(details.get("msguid")))
				{
					if (delete)
					{
						chat(chid).messages.remove(msg);
					}
					else
					{
						msg.put("msg", details.get("msg"));
					}
					return true;
				}
			}
		}
		return false;
	}

	private static Hashtable conf(String name) throws Exception
	{
		Properties props = ServerUtil.getProperties(ServerUtil.serverHome + "/conf/wmsclientprops.properties");
		Hashtable table = new Hashtable();
		for (String key : props.stringPropertyNames())
		{
			if (key.startsWith(name + "."))
			{
				table.put(key.substring(name.length() + 1), props.getProperty(key));
			}
		}
		return table;
	}

	private static Hashtable table(Object value)
	{
		Object table = value instanceof String ? HttpDataWraper.getObject((String) value) : value;
		return table instanceof Hashtable ? (Hashtable) table : new Hashtable();
	}

	private static Hashtable table(String key, String value)
	{
		Hashtable table = new Hashtable();
		table.put(key, value);
		return table;
	}
}
