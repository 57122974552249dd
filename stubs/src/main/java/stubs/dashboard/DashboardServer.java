// Stand-in for the suite dashboard's (directory's) internal API that the identity client's
// com.zoho.zohoone classes call (ZohoOneAPIUtil, ZODIntegrationAPI, ZODOrgDomainAPI): a plain HTTP
// server on loopback answering /api/v1/internal/serviceinteg/... from a small directory (JSON) and
// keeping in it what a call changes. Calls must carry a valid inter-service signature
// (ZS-SystemAuthorization); a PUT comes as a POST with X-HTTP-Method-Override. Every answer is JSON
// with "status_code"; a refusal also has "message" and "errors": [{"code"}].
//
// Directory: {"systemproperties": {name: value}, "allowed_to_create": {zuid: {"is_allowed": bool, ..}},
//   "orgs": {org id: {"org_id", "account_type", .. (the org itself),
//     "users": [{"zuid", "email_id", "first_name", "last_name", "status": "active" | "inactive" | "pending",
//                "user_type", "is_old_version"}],
//     "integrations": {app: [{"integ_id", "action", "is_active", ..}]}, "domains": [{"domain_name", ..}],
//     "sso": {app: url}, "appaccounts": [{"zaaid", "is_custom_app"}], "notifications": [..] (those received)}}}
package stubs.dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.identity.IdentityServer;

public class DashboardServer
{
	private static final String BASE = "/api/v1/internal/serviceinteg/";

	/** A part of a multipart notification: its field, file name and value. */
	private static final Pattern PART = Pattern.compile("name=\"servicenotification\\[(\\w+)\\]\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

	private final JSONObject directory;
	private final HttpServer server;
	private final AtomicLong ids = new AtomicLong(5000);

	private DashboardServer(JSONObject directory, int port) throws IOException
	{
		this.directory = directory;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE, this::serve);
		server.start();
	}

	/** Serves the directory on loopback at the port (0 picks a free one). */
	public static DashboardServer start(JSONObject directory, int port) throws IOException
	{
		return new DashboardServer(directory, port);
	}

	/** The URL to set as the accounts configuration zohoone.internal.server.url. */
	public String getURL()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private static JSONObject status(int code, String error)
	{
		JSONObject answer = new JSONObject().put("status_code", code);
		return error == null ? answer : answer.put("message", error).put("errors", new JSONArray().put(new JSONObject().put("code", error)));
	}

	/** The entry of the list whose field has the value, or null. */
	private static JSONObject find(JSONArray list, String field, Object value)
	{
		for (int i = 0; list != null && i < list.length(); i++)
		{
			if (String.valueOf(value).equalsIgnoreCase(list.getJSONObject(i).optString(field, null)))
			{
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject parent, String field)
	{
		if (!parent.has(field))
		{
			parent.put(field, new JSONArray());
		}
		return parent.getJSONArray(field);
	}

	private static JSONObject integrations(JSONObject org)
	{
		if (!org.has("integrations"))
		{
			org.put("integrations", new JSONObject());
		}
		return org.getJSONObject("integrations");
	}

	private synchronized void serve(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		String method = override != null ? override : ex.getRequestMethod();
		Map<String, String> query = IdentityServer.form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		JSONObject answer;
		if (!IdentityServer.isSigned(ex))
		{
			answer = status(401, "UNAUTHORIZED");
		}
		else if (path.equals("systemproperties"))
		{
			JSONObject props = new JSONObject(directory.optJSONObject("systemproperties", new JSONObject()).toString());
			props.put("expire_time", System.currentTimeMillis() + 60000);
			answer = status(200, null).put("systemproperties", new JSONArray().put(props));
		}
		else if (path.startsWith("allowedtocreate/") && directory.optJSONObject("allowed_to_create", new JSONObject()).has(path.substring("allowedtocreate/".length())))
		{
			answer = status(200, null).put("allowedtocreate", directory.getJSONObject("allowed_to_create").getJSONObject(path.substring("allowedtocreate/".length())));
		}
		else
		{
			String[] p = path.split("/");
			JSONObject org = p.length > 1 && p[0].equals("orgs") ? directory.optJSONObject("orgs", new JSONObject()).optJSONObject(p[1]) : null;
			JSONObject data = type != null && type.startsWith("multipart/") ? multipart(body) : new JSONObject(body.isEmpty() ? "{}" : new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			answer = org == null ? status(404, "ORG_NOT_FOUND") : orgCall(org, method + " " + (p.length > 2 ? p[2] : ""), p, query, data);
		}
		IdentityServer.reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The fields of a multipart notification, the image by its file name and zaaid as written (8 bytes). */
	private static JSONObject multipart(String body)
	{
		JSONObject fields = new JSONObject();
		Matcher m = PART.matcher(body);
		while (m.find())
		{
			Object value = m.group(2) != null ? m.group(2) : m.group(3);
			fields.put(m.group(1), m.group(1).equals("zaaid") ? ByteBuffer.wrap(m.group(3).getBytes(StandardCharsets.ISO_8859_1)).getLong() : value);
		}
		return new JSONObject().put("servicenotification", fields);
	}

	private JSONObject orgCall(JSONObject org, String call, String[] p, Map<String, String> query, JSONObject data)
	{
		JSONArray users = list(org, "users");
		switch (call)
		{
			case "GET ":
			{
				JSONObject fields = new JSONObject(org.toString());
				for (String sub : new String[] { "users", "integrations", "domains", "sso", "appaccounts", "notifications" })
				{
					fields.remove(sub);
				}
				return status(200, null).put("serviceintegorgs", fields);
			}
			case "GET users":
			{
				if (p.length > 4)
				{
					JSONObject user = find(users, "zuid", p[3]);
					return user == null ? status(404, "USER_NOT_FOUND") : status(200, null).put("unifieduiproperties", new JSONArray().put(new JSONObject().put("is_old_version", user.optBoolean("is_old_version"))));
				}
				JSONArray matching = new JSONArray();
				for (Object o : users)
				{
					JSONObject user = (JSONObject) o;
					if (user.optString("status").equals(query.getOrDefault("filter_status", user.optString("status"))) && user.optString("user_type").equals(query.getOrDefault("filter_usertype", user.optString("user_type"))))
					{
						matching.put(user);
					}
				}
				int perPage = Integer.parseInt(query.get("per_page"));
				int from = Math.min((Integer.parseInt(query.get("page")) - 1) * perPage, matching.length());
				return status(200, null).put("users", new JSONArray(matching.toList().subList(from, Math.min(from + perPage, matching.length()))));
			}
			case "PUT activateusers":
				return setUsers(users, data.getJSONObject("activateusers"), "status", "active");
			case "PUT changeuserstype":
				return setUsers(users, data.getJSONObject("changeuserstype"), "user_type", data.getJSONObject("changeuserstype").get("user_type"));
			case "POST addusers":
			{
				JSONObject user = data.getJSONObject("addusers");
				if (find(users, "email_id", user.getString("email_id")) != null)
				{
					return status(400, "USER_ALREADY_EXISTS");
				}
				users.put(user.put("status", user.optString("status", "active")));
				return status(201, null).put("addusers", user);
			}
			case "POST confirmpendingusers":
			{
				JSONObject user = find(users, "email_id", data.getJSONObject("confirmpendingusers").getString("email_id"));
				if (user == null || !"pending".equals(user.optString("status")))
				{
					return status(404, "PENDING_USER_NOT_FOUND");
				}
				return status(201, null).put("confirmpendingusers", user.put("status", "active"));
			}
			case "POST integration":
			{
				JSONObject integration = new JSONObject(data.toString());
				list(integrations(org), p[3]).put(integration.put("integ_id", integration.optString("integ_id", String.valueOf(ids.incrementAndGet()))));
				return status(201, null).put(p[3], integration);
			}
			case "GET integration":
			{
				JSONArray matching = new JSONArray();
				JSONArray integrations = list(integrations(org), p[3]);
				for (int i = 0; i < integrations.length(); i++)
				{
					if (integrations.getJSONObject(i).optString("action").equals(query.get("filter_action")))
					{
						matching.put(integrations.getJSONObject(i));
					}
				}
				return matching.isEmpty() ? status(404, "INTEGRATION_NOT_FOUND") : status(200, null).put(p[3], matching);
			}
			case "POST integnotification":
				return integNotification(org, data.getJSONObject("integnotification"));
			case "POST servicenotification":
				list(org, "notifications").put(data.getJSONObject("servicenotification"));
				return status(200, null);
			case "GET appaccounts":
			{
				JSONArray matching = new JSONArray();
				for (Object o : list(org, "appaccounts"))
				{
					JSONObject app = (JSONObject) o;
					if (p.length > 3 ? app.optString("zaaid").equals(p[3]) : !"true".equals(query.get("filter_custom_apps")) || app.optBoolean("is_custom_app"))
					{
						matching.put(app);
					}
				}
				return p.length > 3 && matching.isEmpty() ? status(404, "APPACCOUNT_NOT_FOUND") : status(200, null).put("appaccounts", matching);
			}
			case "GET ssochecker":
			{
				String url = org.optJSONObject("sso", new JSONObject()).optString(query.get("filter_app_name"), null);
				return url == null ? status(404, "SSO_NOT_FOUND") : status(200, null).put("ssochecker", new JSONArray().put(new JSONObject().put("plain_url_to_redirect", url)));
			}
			case "GET domains":
			{
				JSONObject domain = find(list(org, "domains"), "domain_name", p[3]);
				return domain == null ? status(404, "DOMAIN_NOT_FOUND") : status(200, null).put("domains", domain);
			}
			case "POST domains":
			{
				JSONObject request = data.getJSONObject("domains");
				JSONObject changed = request.getJSONObject("resource_object");
				JSONArray domains = list(org, "domains");
				JSONObject domain = find(domains, "domain_name", changed.getString("domain_name"));
				if (domain == null)
				{
					return status(404, "DOMAIN_NOT_FOUND");
				}
				if ("org.domain.delete".equals(request.optString("action")))
				{
					remove(domains, domain);
				}
				else if ("org.domain.update".equals(request.optString("action")))
				{
					changed.keySet().forEach(key -> domain.put(key, changed.get(key)));
				}
				else
				{
					return status(400, "UNSUPPORTED_ACTION");
				}
				return status(200, null);
			}
			default:
				return status(404, "NOT_FOUND");
		}
	}

	private static void remove(JSONArray list, JSONObject entry)
	{
		for (int i = list.length() - 1; i >= 0; i--)
		{
			if (list.get(i) == entry)
			{
				list.remove(i);
			}
		}
	}

	/** Sets the field of each user the request names by "zuids" and "emails"; refused when one is not a user of the org. */
	private static JSONObject setUsers(JSONArray users, JSONObject request, String field, Object value)
	{
		List<JSONObject> named = new ArrayList<JSONObject>();
		for (Object zuid : request.optJSONArray("zuids", new JSONArray()))
		{
			named.add(find(users, "zuid", zuid));
		}
		for (Object email : request.optJSONArray("emails", new JSONArray()))
		{
			named.add(find(users, "email_id", email));
		}
		if (named.contains(null))
		{
			return status(404, "USER_NOT_FOUND");
		}
		for (JSONObject user : named)
		{
			user.put(field, value);
		}
		return status(200, null);
	}

	/** An integration created, its status changed, deleted or updated, by the notice's "resource_object". */
	private JSONObject integNotification(JSONObject org, JSONObject notice)
	{
		JSONObject resource = notice.getJSONObject("resource_object");
		JSONArray integrations = list(integrations(org), notice.getString("app_name"));
		String action = notice.getString("action");
		if (action.equals("service.integration.create"))
		{
			integrations.put(new JSONObject(resource.toString()).put("integ_id", resource.optString("integ_id", String.valueOf(ids.incrementAndGet()))));
			return status(200, null);
		}
		JSONObject integration = find(integrations, "integ_id", resource.opt("integ_id"));
		if (integration == null)
		{
			return status(404, "INTEGRATION_NOT_FOUND");
		}
		switch (action)
		{
			case "service.integration.change.status":
			case "service.integration.update":
				resource.keySet().forEach(key -> integration.put(key, resource.get(key)));
				return status(200, null);
			case "service.integration.delete":
				remove(integrations, integration);
				return status(200, null);
			default:
				return status(400, "UNSUPPORTED_ACTION");
		}
	}
}
