// Stub: stands in for the activity-stream (ACS) server, which no folder holds. It runs on the program's own server
// node (WmsServer on the stub home of the client APIs, target/wms-stub-home): its WCP listener takes the ACS API's
// events of the "acs_default" context (addactivity, addcomment, and the API's acks back) and answers each event to the API
// that sent it, "eventack" for what it kept and "eventerror" for an activity with no type, FDK or owner;
// its HTTP servlet (conf/awsservlets.properties, on the node's port 6060 that the API calls) answers the API's reads
// from what it was sent: /view and /more (the activities a user owns, follows or is named in, newest first, count at
// a time; /view as a progressive stream when asked for without a form body), /comments of an FDK, /autocorrect
// (the view's activities newer than skey), /timeline (between two time UUIDs), and a user's notifications
// (/notification/list, /notification/badge, /notification/resetbadge): an activity notifies its followers and named
// users, and mentions its auto-followers. Everything is kept in memory.
package stubs.acs;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.pex.io.ProgressiveJSONOutputStream;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.zoho.acs.api.util.AcsUtil;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityServer extends HttpServlet implements WCPListener
{
	private static final Logger LOGGER = Logger.getLogger(ActivityServer.class.getName());

	/** The activities in the order they came, each with its "skey" (a time UUID) and "time". */
	static final List<Hashtable> ACTIVITIES = Collections.synchronizedList(new ArrayList<Hashtable>());
	static final Map<String, List<Hashtable>> COMMENTS = new ConcurrentHashMap<String, List<Hashtable>>();
	/** zuid to its notifications, newest last: {skey, fdk, type, mentioned, read}. */
	static final Map<String, List<Hashtable>> NOTIFICATIONS = new ConcurrentHashMap<String, List<Hashtable>>();
	static final Map<String, Integer> BADGES = new ConcurrentHashMap<String, Integer>();

	private static boolean listening = false;

	public ActivityServer() throws Exception
	{
		synchronized (ActivityServer.class)
		{
			if (!listening)
			{
				listening = WCPDispatcher.registerListener("acs_default", this);
			}
		}
	}

	// ---- events ----

	@Override
	public void onMessage(String source, int dataType, String data)
	{
		WmsEvent event = new WmsEvent((Hashtable) HttpDataWraper.getObject(data));
		if (event.getOpr() == null)
		{
			return; // the API's ack of an answer
		}
		Hashtable answer = new Hashtable();
		answer.put("reqid", event.getHeader("reqid"));
		try
		{
			switch (event.getOpr())
			{
				case "addactivity":
					addActivity(table(event.getData("activity")));
					break;
				case "addcomment":
					Hashtable comment = table(event.getData("comment"));
					COMMENTS.computeIfAbsent((String) comment.get("fdk"), k -> Collections.synchronizedList(new ArrayList<Hashtable>())).add(comment);
					break;
				default:
					throw new IllegalArgumentException("unknown opr " + event.getOpr());
			}
			answer.put("opr", "eventack");
		}
		catch (IllegalArgumentException e)
		{
			Hashtable error = new Hashtable();
			error.put("code", "400");
			error.put("msg", e.getMessage());
			answer.put("opr", "eventerror");
			answer.put("error", error);
		}
		Hashtable notify = new Hashtable();
		notify.put("dataType", "3");
		notify.put("response", answer);
		try
		{
			String[] api = source.split("-", 3); // apiName-prd-setup of the sending pool
			WCPSessionManager.sendCBNotifyDataToAPI(api[0], api[1], HttpDataWraper.getString(notify), 3, api[2]);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "ACS stand-in: answer not sent to " + source, e);
		}
	}

	private static void addActivity(Hashtable activity)
	{
		for (String key : new String[] { "type", "fdk", "aowner" })
		{
			if (activity.get(key) == null)
			{
				throw new IllegalArgumentException(key + " not defined");
			}
		}
		long time = activity.get("time") == null ? System.currentTimeMillis() : Long.parseLong((String) activity.get("time"));
		activity.put("time", "" + time);
		activity.put("skey", AcsUtil.Cassandra.getTimeUUID(time));
		ACTIVITIES.add(activity);
		Set<String> mentioned = users(activity, "afusers");
		Set<String> notified = users(activity, "followers", "asusers", "cfusers");
		notified.addAll(mentioned);
		notified.remove(activity.get("aowner"));
		for (String user : notified)
		{
			Hashtable ntfn = new Hashtable();
			ntfn.put("skey", activity.get("skey"));
			ntfn.put("fdk", activity.get("fdk"));
			ntfn.put("type", activity.get("type"));
			ntfn.put("mentioned", "" + mentioned.contains(user));
			ntfn.put("read", "false");
			NOTIFICATIONS.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<Hashtable>())).add(ntfn);
			BADGES.merge(user, 1, Integer::sum);
		}
	}

	private static Set<String> users(Hashtable activity, String... keys)
	{
		Set<String> users = new LinkedHashSet<String>();
		for (String key : keys)
		{
			if (activity.get(key) != null)
			{
				for (String user : ((String) activity.get(key)).split(","))
				{
					if (!user.trim().isEmpty())
					{
						users.add(user.trim());
					}
				}
			}
		}
		return users;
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

	// ---- reads ----

	@Override
	public void service(HttpRequest request, HttpResponse response) throws Exception
	{
		String url = "/" + request.getRequestURL();
		WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));
		Hashtable params = null;
		for (String name : new String[] { "view", "more", "comments", "autocorrect", "timeline", "badge", "notification" })
		{
			if (event.getData(name) != null)
			{
				params = table(event.getData(name));
			}
		}
		Hashtable answer;
		try
		{
			answer = answer(url, params);
		}
		catch (IllegalArgumentException e)
		{
			response.setStatus(400);
			response.write(e.getMessage());
			return;
		}
		if ((request.getBody() == null || request.getBody().length == 0) && answer.get("list") != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ProgressiveJSONOutputStream pjos = new ProgressiveJSONOutputStream(out);
			for (Object item : (List) answer.get("list"))
			{
				pjos.writeChunk("seq", item);
			}
			answer.remove("list");
			pjos.writeChunk("meta", answer);
			pjos.close();
			response.write(new String(out.toByteArray(), StandardCharsets.UTF_8));
			return;
		}
		response.write(HttpDataWraper.getString(answer));
	}

	private static Hashtable answer(String url, Hashtable params)
	{
		String viewer = params.get("viewKey") == null ? null : ((String) params.get("viewKey")).split("\\$")[0];
		int count = params.get("count") == null ? 25 : Integer.parseInt((String) params.get("count"));
		switch (url)
		{
			case "/view":
				return page(visible(viewer), null, count);
			case "/more":
				return page(visible(viewer), (String) params.get("morekey"), count);
			case "/autocorrect":
				List<Hashtable> newer = new ArrayList<Hashtable>();
				long since = params.get("skey") == null ? 0 : millis((String) params.get("skey"));
				for (Hashtable activity : visible(viewer))
				{
					if (Long.parseLong((String) activity.get("time")) > since)
					{
						newer.add(activity);
					}
				}
				return page(newer, null, count);
			case "/timeline":
				List<Hashtable> between = new ArrayList<Hashtable>();
				long start = params.get("start") == null ? 0 : millis((String) params.get("start"));
				long end = params.get("end") == null ? Long.MAX_VALUE : millis((String) params.get("end"));
				for (Hashtable activity : visible(viewer))
				{
					long time = Long.parseLong((String) activity.get("time"));
					if (time >= start && time <= end)
					{
						between.add(activity);
					}
				}
				return page(between, null, count);
			case "/comments":
				List<Hashtable> comments = COMMENTS.getOrDefault(params.get("fdk"), new ArrayList<Hashtable>());
				Hashtable answer = new Hashtable();
				answer.put("comments", new ArrayList<Hashtable>(comments));
				return answer;
			case "/notification/badge":
			case "/notification/resetbadge":
				String zuid = (String) params.get("zuid");
				Hashtable badge = new Hashtable();
				badge.put("count", "" + BADGES.getOrDefault(zuid, 0));
				if (url.endsWith("resetbadge"))
				{
					BADGES.remove(zuid);
				}
				return badge;
			case "/notification/list":
				List<Hashtable> list = new ArrayList<Hashtable>();
				for (Hashtable ntfn : NOTIFICATIONS.getOrDefault(params.get("zuid"), new ArrayList<Hashtable>()))
				{
					String which = (String) params.get("list");
					if (("unread".equals(which) && "true".equals(ntfn.get("read"))) || ("mentioned".equals(which) && !"true".equals(ntfn.get("mentioned")))
							|| (params.get("scope") != null && !((String) ntfn.get("fdk")).split("_")[1].equals(params.get("scope"))) || "flagged".equals(which))
					{
						continue;
					}
					list.add(0, new Hashtable(ntfn));
					if ("true".equals(params.get("markread")))
					{
						ntfn.put("read", "true");
					}
				}
				return page(list, (String) params.get("morekey"), count);
			default:
				throw new IllegalArgumentException("unknown url " + url);
		}
	}

	/** The activities the user owns, follows or is named in, newest first. */
	private static List<Hashtable> visible(String viewer)
	{
		List<Hashtable> visible = new ArrayList<Hashtable>();
		synchronized (ACTIVITIES)
		{
			for (Hashtable activity : ACTIVITIES)
			{
				if (viewer.equals(activity.get("aowner")) || users(activity, "followers", "afusers", "asusers", "cfusers").contains(viewer))
				{
					visible.add(0, activity);
				}
			}
		}
		return visible;
	}

	/** count items after the one whose skey is morekey (from the first when null), and the morekey of the next page. */
	private static Hashtable page(List<Hashtable> items, String morekey, int count)
	{
		int from = 0;
		if (morekey != null)
		{
			while (from < items.size() && !morekey.equals(items.get(from).get("skey")))
			{
				from++;
			}
			from++;
		}
		List<Hashtable> list = new ArrayList<Hashtable>(items.subList(Math.min(from, items.size()), Math.min(from + count, items.size())));
		Hashtable page = new Hashtable();
		page.put("list", list);
		if (from + count < items.size())
		{
			page.put("morekey", list.get(list.size() - 1).get("skey"));
		}
		return page;
	}

	private static long millis(String timeUUID)
	{
		return (UUID.fromString(timeUUID).timestamp() - 122192928000000000L) / 10000L;
	}

	private static Hashtable table(Object value)
	{
		Object table = value instanceof String ? HttpDataWraper.getObject((String) value) : value;
		if (!(table instanceof Hashtable))
		{
			throw new IllegalArgumentException("not a table: " + value);
		}
		return (Hashtable) table;
	}
}
