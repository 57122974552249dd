// Part of the identity-server stand-in: the accounts REST resources (/accounts/resource/...) that
// AccountsAgent calls through Accounts' URIs. The accounts are built from the directory on first
// use (orgs with their "domains", users by ZOID with their emails and LOGIN_NAME, groups, app
// accounts; a user without an org gets an account of its own); what callers add is kept in memory.
// Every call needs the inter-service signature; a "Zoho-authtoken" credential must be one of the
// directory's "authtokens". Bodies are the messages' JSON (proto field names).
package stubs.identity;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountsResources
{
	static final String PATH = "/accounts/resource";

	/** URL table: field of the parent's JSON, id field of the entries. */
	private static final String[][] TABLES = {
		{ "account", "account", "zaid" }, { "user", "user", "zuid" }, { "useremail", "user_email", "email_id" },
		{ "screenname", "screen_name", "screen_name" }, { "password", "password", "password" },
		{ "domain", "domain", "domain" }, { "group", "group", "zgid" }, { "groupmember", "group_member", "zuid" },
		{ "appaccount", "app_account", "zaaid" }, { "appaccountservice", "app_account_service", "app_name" },
		{ "accountmember", "account_member", "zid" }, { "authdomain", "auth_domain", "domain_name" },
		{ "userdomain", "user_domain", "zuid" } };

	/** The id that stands for the one (first) entry of a collection. */
	private static final String ANY = "_@DOUBLE_SLASH@";

	private final JSONObject directory;
	private final String baseURL;
	private final AtomicLong ids = new AtomicLong(2000000);
	private JSONObject root;

	AccountsResources(JSONObject directory, String baseURL)
	{
		this.directory = directory;
		this.baseURL = baseURL + PATH;
	}

	private static String[] table(String name)
	{
		for (String[] t : TABLES)
		{
			if (t[0].equals(name))
			{
				return t;
			}
		}
		throw new IllegalArgumentException("No such resource " + name);
	}

	private static JSONArray list(JSONObject parent, String field)
	{
		Object value = parent.opt(field);
		if (value instanceof JSONObject)
		{
			return new JSONArray().put(value);
		}
		if (value == null)
		{
			parent.put(field, new JSONArray());
		}
		return parent.getJSONArray(field);
	}

	private synchronized JSONObject root()
	{
		if (root != null)
		{
			return root;
		}
		root = new JSONObject().put("account", new JSONArray());
		Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
		for (Object o : directory.optJSONArray("orgs") != null ? directory.getJSONArray("orgs") : new JSONArray())
		{
			JSONObject org = (JSONObject) o;
			JSONObject account = new JSONObject().put("zaid", org.getString("ZOID")).put("account_name", org.optString("ORG_NAME")).put("account_type", "ORG");
			JSONArray domains = org.optJSONArray("domains");
			for (int i = 0; domains != null && i < domains.length(); i++)
			{
				list(account, "domain").put(new JSONObject().put("domain", domains.getString(i)).put("is_primary", i == 0 ? 1 : 0));
			}
			accounts.put(account.getString("zaid"), account);
			root.getJSONArray("account").put(account);
		}
		for (Object o : directory.optJSONArray("users") != null ? directory.getJSONArray("users") : new JSONArray())
		{
			JSONObject entry = (JSONObject) o;
			JSONObject user = new JSONObject().put("zuid", entry.getString("ZUID")).put("first_name", entry.optString("FIRST_NAME")).put("display_name", entry.optString("DISPLAY_NAME"));
			JSONArray emails = entry.optJSONArray("emails");
			for (int i = 0; emails != null && i < emails.length(); i++)
			{
				list(user, "user_email").put(new JSONObject().put("email_id", emails.getString(i)).put("is_primary", i == 0));
			}
			if (entry.has("LOGIN_NAME"))
			{
				list(user, "screen_name").put(new JSONObject().put("screen_name", entry.getString("LOGIN_NAME")).put("is_login_name", true));
			}
			String zaid = entry.optString("ZOID", entry.getString("ZUID"));
			if (!accounts.containsKey(zaid))
			{
				accounts.put(zaid, new JSONObject().put("zaid", zaid).put("account_type", "PERSONAL"));
				root.getJSONArray("account").put(accounts.get(zaid));
			}
			list(accounts.get(zaid), "user").put(user);
		}
		for (Object o : directory.optJSONArray("groups") != null ? directory.getJSONArray("groups") : new JSONArray())
		{
			JSONObject entry = (JSONObject) o;
			JSONObject group = new JSONObject().put("zgid", entry.getString("ZGID")).put("group_name", entry.optString("GROUP_NAME"));
			for (Object m : entry.optJSONArray("members") != null ? entry.getJSONArray("members") : new JSONArray())
			{
				list(group, "group_member").put(new JSONObject().put("zuid", ((JSONObject) m).getString("ZUID")));
			}
			if (accounts.containsKey(entry.optString("ZOID")))
			{
				list(accounts.get(entry.getString("ZOID")), "group").put(group);
			}
		}
		for (Object o : directory.optJSONArray("app_accounts") != null ? directory.getJSONArray("app_accounts") : new JSONArray())
		{
			JSONObject entry = (JSONObject) o;
			JSONObject service = new JSONObject().put("account_member", new JSONArray());
			for (Object zuid : entry.optJSONArray("members") != null ? entry.getJSONArray("members") : new JSONArray())
			{
				service.getJSONArray("account_member").put(new JSONObject().put("zid", String.valueOf(zuid)).put("zid_type", "user").put("is_active", 1));
			}
			JSONObject appAccount = new JSONObject().put("zaaid", entry.getString("ZAAID")).put("screen_name", entry.optString("SCREEN_NAME"))
				.put("app_account_service", new JSONArray().put(service));
			if (accounts.containsKey(entry.optString("ZOID")))
			{
				list(accounts.get(entry.getString("ZOID")), "app_account").put(appAccount);
			}
		}
		return root;
	}

	/** The entry of the list with the id, or (for "t.s" steps) whose s resources hold the id. */
	private static JSONObject select(JSONArray entries, String[] table, String[] sub, String id)
	{
		for (int i = 0; i < entries.length(); i++)
		{
			JSONObject entry = entries.getJSONObject(i);
			if (sub == null && (ANY.equals(id) || id.equalsIgnoreCase(entry.optString(table[2], null))))
			{
				return entry;
			}
			if (sub != null && holds(entry, sub, id))
			{
				return entry;
			}
		}
		return null;
	}

	/** Whether the entry, or an entry under it, has a sub resource with the id. */
	private static boolean holds(JSONObject entry, String[] sub, String id)
	{
		Object subs = entry.opt(sub[1]);
		if (subs instanceof JSONObject ? id.equalsIgnoreCase(((JSONObject) subs).optString(sub[2], null))
			: subs instanceof JSONArray && select((JSONArray) subs, sub, null, id) != null)
		{
			return true;
		}
		for (String key : entry.keySet())
		{
			Object children = entry.get(key);
			for (int i = 0; children instanceof JSONArray && i < ((JSONArray) children).length(); i++)
			{
				if (((JSONArray) children).get(i) instanceof JSONObject && holds(((JSONArray) children).getJSONObject(i), sub, id))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The entry without its sub-resources, but those named in include. */
	private static JSONObject view(JSONObject entry, List<String> include)
	{
		JSONObject copy = new JSONObject();
		for (String key : entry.keySet())
		{
			Object value = entry.get(key);
			boolean nested = value instanceof JSONObject || value instanceof JSONArray;
			boolean included = false;
			for (String name : include)
			{
				included |= table(name)[1].equals(key);
			}
			if (!nested || included)
			{
				copy.put(key, value);
			}
		}
		return copy;
	}

	void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String credential = ex.getRequestHeaders().getFirst("Authorization");
			boolean signed = IdentityServer.isSigned(ex);
			boolean known = credential == null || (credential.startsWith("Zoho-authtoken ") && contains(directory.optJSONArray("authtokens"), credential.substring("Zoho-authtoken ".length())));
			if (!signed || !known)
			{
				reply(ex, 401, "{\"message\":\"not authorized\"}", null);
				return;
			}
			Map<String, String> query = IdentityServer.form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
			List<String> include = new ArrayList<String>();
			for (String name : query.getOrDefault("include", "").split(","))
			{
				if (!name.isEmpty())
				{
					include.add(name);
				}
			}
			String path = ex.getRequestURI().getRawPath().substring(PATH.length());
			String[] steps = path.replaceAll("^/+|/+$", "").split("/");
			synchronized (this)
			{
				JSONObject node = root();
				JSONArray collection = null;
				String[] table = null;
				for (int i = 0; i < steps.length; i += 2)
				{
					String[] names = steps[i].split("\\.");
					table = table(names[0]);
					collection = list(node, table[1]);
					if (i + 1 < steps.length)
					{
						node = select(collection, table, names.length > 1 ? table(names[1]) : null, URLDecoder.decode(steps[i + 1], StandardCharsets.UTF_8));
						if (node == null)
						{
							reply(ex, 404, "{\"message\":\"no such " + table[0] + "\"}", null);
							return;
						}
						collection = null;
					}
				}
				String method = ex.getRequestMethod();
				if ("POST".equals(method))
				{
					JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					String location = baseURL + path;
					if (collection != null)
					{
						assignIds(body, table);
						JSONObject existing = select(collection, table, null, body.getString(table[2]));
						if (existing != null)
						{
							node = existing;
						}
						else
						{
							collection.put(node = new JSONObject());
						}
						location += "/" + URLEncoder.encode(body.getString(table[2]), StandardCharsets.UTF_8);
					}
					for (String key : body.keySet())
					{
						node.put(key, body.get(key));
					}
					reply(ex, 201, "{}", location);
				}
				else if ("DELETE".equals(method))
				{
					boolean deleted = collection == null && delete(root, node);
					reply(ex, deleted ? 200 : 405, "{}", null);
				}
				else if (collection != null)
				{
					int start = Integer.parseInt(query.getOrDefault("start", "0"));
					int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
					JSONArray answer = new JSONArray();
					for (int i = start; i < collection.length() && answer.length() < limit; i++)
					{
						answer.put(view(collection.getJSONObject(i), include));
					}
					reply(ex, 200, answer.toString(), null);
				}
				else
				{
					reply(ex, 200, view(node, include).toString(), null);
				}
			}
		}
		catch (RuntimeException e)
		{
			reply(ex, 400, new JSONObject().put("message", String.valueOf(e)).toString(), null);
		}
	}

	/** Gives the new entry, and the new entries of the tables under it, their ids (zaid, zuid, zgid, zaaid). */
	private void assignIds(JSONObject entry, String[] table)
	{
		if (!entry.has(table[2]) && table[2].matches("zaid|zaaid|zuid|zgid"))
		{
			entry.put(table[2], String.valueOf(ids.incrementAndGet()));
		}
		for (String[] t : TABLES)
		{
			if (entry.opt(t[1]) instanceof JSONArray)
			{
				for (Object child : entry.getJSONArray(t[1]))
				{
					if (child instanceof JSONObject)
					{
						assignIds((JSONObject) child, t);
					}
				}
			}
		}
	}

	/** Removes the entry from whichever list under the node holds it. */
	private static boolean delete(JSONObject node, JSONObject entry)
	{
		for (String key : node.keySet())
		{
			if (node.get(key) instanceof JSONArray)
			{
				JSONArray array = node.getJSONArray(key);
				for (int i = 0; i < array.length(); i++)
				{
					if (array.get(i) == entry)
					{
						array.remove(i);
						return true;
					}
					if (array.get(i) instanceof JSONObject && delete(array.getJSONObject(i), entry))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean contains(JSONArray array, String value)
	{
		for (int i = 0; array != null && i < array.length(); i++)
		{
			if (value.equals(array.getString(i)))
			{
				return true;
			}
		}
		return false;
	}

	private static void reply(HttpExchange ex, int code, String body, String location) throws IOException
	{
		ex.getResponseHeaders().add("Content-Type", "application/json");
		if (location != null)
		{
			ex.getResponseHeaders().add("Location", location);
		}
		IdentityServer.reply(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}
}
