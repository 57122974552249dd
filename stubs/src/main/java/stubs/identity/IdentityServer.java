// Stand-in for the identity (accounts) server that the identity client (IAMProxy, IAMPDU) calls: a
// plain HTTP server on loopback that answers the client's remote API calls for startup and the
// user, org, group, contact, app-account and service-org lookups (and the service-org admin
// operations) from a small directory (JSON) that a test or the example loads; what a call changes
// is kept in it. Calls must carry a valid inter-service signature
// (ZS-SystemAuthorization, see SecurityUtil). Methods it does not know get IAMError:Z101.
//
// Directory: {"configuration": {key: value, "lb.ssl.remote.ips": ..}, "accounts_configuration": {name: value},
//   "services": [{"SERVICE_NAME", "SERVICE_ID"}], "switch_services": {api: url},
//   "orgs": [{"ZOID", "ORG_NAME", "policy": {name: value}, "domains": [..], "verified_domains": [..]}],
//   "users": [{"ZUID", "ZOID", "FIRST_NAME", "LAST_NAME", "DISPLAY_NAME", "USER_STATUS", ..., "emails": [..],
//              "tickets": [..], "properties": {name: value}, "contacts": [zuid..], "photo": base64}],
//   "groups": [{"ZGID", "ZOID", "GROUP_NAME", ..., "members": [{"ZUID", "MEMBER_ROLE", "MEMBER_STATUS"}]}],
//   "app_accounts": [{"ZAAID", "ZOID", "ORG_TYPE", "ORG_NAME", ..., "members": [zuid..]}],
//   "service_orgs": [{"ZSOID", "ORG_TYPE", "ORG_NAME", ..., "members": [zuid or {"ZUID", "USER_ROLE", "IS_ACTIVE",
//                     "USER_TYPE"}..], "properties": {name: value}, "domains": [{"DOMAIN", "IS_VERIFIED", ..}]}],
//   "client_auth_tokens": [{"TOKEN", "ZAID" (client portal), "ZUID"}]}
// Values other than the lists and maps named above are column values, sent as text.
// It also serves the accounts REST resources (AccountsResources: "authtokens": [..], orgs' "domains": [..], users'
// "LOGIN_NAME").
package stubs.identity;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ContactEmail;
import com.adventnet.iam.Event;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserContact;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.security.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.TimeZoneDetails;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityServer
{
	private static final Logger LOGGER = Logger.getLogger(IdentityServer.class.getName());

	private final JSONObject directory;
	private final HttpServer server;
	private final AtomicLong ids = new AtomicLong(3000000);

	private IdentityServer(JSONObject directory, int port) throws IOException
	{
		this.directory = directory;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(IAMPDU.REMOTE_API_PATH, this::remoteApi);
		server.createContext("/file/", this::photo);
		server.createContext("/api/photoupload", this::photoUpload);
		server.createContext("/static/file", this::photoDownload);
		server.createContext(AccountsResources.PATH, new AccountsResources(directory, "http://127.0.0.1:" + server.getAddress().getPort())::handle);
		server.start();
	}

	/** Serves the directory on loopback at the port (0 picks a free one). */
	public static IdentityServer start(JSONObject directory, int port) throws IOException
	{
		return new IdentityServer(directory, port);
	}

	/** The URL to set as com.adventnet.iam.internal.server. */
	public String getURL()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** java stubs.identity.IdentityServer directory.json [port] */
	public static void main(String[] args) throws IOException
	{
		JSONObject dir = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		IdentityServer s = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Identity stand-in at " + s.getURL());
	}

	// ---- HTTP ----

	public static void reply(HttpExchange ex, int code, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		}
		ex.close();
	}

	/** Whether the call carries a valid inter-service signature (ZS-SystemAuthorization: SystemAuth ...). */
	public static boolean isSigned(HttpExchange ex)
	{
		String auth = ex.getRequestHeaders().getFirst("ZS-SystemAuthorization");
		return auth != null && auth.startsWith("SystemAuth ") && SecurityUtil.verifySignatureAndGetData(auth.substring("SystemAuth ".length()), null, null) != null;
	}

	public static Map<String, String> form(String body)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void remoteApi(HttpExchange ex) throws IOException
	{
		String answer;
		try
		{
			if (!isSigned(ex))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL03, "Unsigned or badly signed call");
			}
			Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String[] info = new String[3];
			Object[] args = IAMPDU.decodeCall(params.get("data"), info);
			Object result = call(info[1] + "(" + simpleNames(info[2]) + ")", args);
			answer = result == null ? "null" : IAMPDU.encodeValue(result);
		}
		catch (IAMException e)
		{
			answer = "IAMError:" + e.getErrorCode() + ":" + e.getErrorDescription();
		}
		catch (Exception | LinkageError e)
		{
			LOGGER.log(Level.WARNING, "Call failed", e);
			answer = "IAMError:Z101:" + String.valueOf(e).replace(':', '-');
		}
		reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	/** GET /file/{zid}/{type}/{contactId}/{size}: the photo of the contact (a user, by zuid), or 204. */
	private void photo(HttpExchange ex) throws IOException
	{
		String[] parts = ex.getRequestURI().getPath().split("/");
		JSONObject user = parts.length > 4 ? findUser("ZUID", parts[4]) : null;
		if (user == null || !user.has("photo"))
		{
			reply(ex, 204, null);
			return;
		}
		reply(ex, 200, Base64.getDecoder().decode(user.getString("photo")));
	}

	// ---- photos and logos ("files": {"type/id": base64}; a user's photo is also its "photo") ----

	private JSONObject files()
	{
		if (!directory.has("files"))
		{
			directory.put("files", new JSONObject());
		}
		return directory.getJSONObject("files");
	}

	/**
	 * POST /api/photoupload?ID=..&t=..: multipart, one part. Needs the inter-service signature and a
	 * user's ticket or OAuth token (403 else); larger than "photo_max_bytes" (default 1 MB) is 413.
	 */
	private void photoUpload(HttpExchange ex) throws IOException
	{
		Map<String, String> params = form(ex.getRequestURI().getRawQuery());
		String credential = ex.getRequestHeaders().getFirst("Authorization");
		String token = credential == null ? "" : credential.substring(credential.indexOf(' ') + 1);
		boolean signed = isSigned(ex);
		boolean known = find("oauth_tokens", "TOKEN", token) != null;
		for (Object o : list("users"))
		{
			known |= contains(((JSONObject) o).optJSONArray("tickets"), token);
		}
		if (!signed || !known)
		{
			reply(ex, 403, null);
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] photo = java.util.Arrays.copyOfRange(body, start, end);
		if (photo.length > directory.optInt("photo_max_bytes", 1 << 20))
		{
			reply(ex, 413, null);
			return;
		}
		files().put(params.get("t") + "/" + params.get("ID"), Base64.getEncoder().encodeToString(photo));
		reply(ex, 201, null);
	}

	/** POST /static/file?ID=..&t=..[&nodata=true]: the stored image, or 204. */
	private void photoDownload(HttpExchange ex) throws IOException
	{
		Map<String, String> params = form(ex.getRequestURI().getRawQuery());
		String stored = files().optString(params.get("t") + "/" + params.get("ID"), null);
		JSONObject user = "user".equals(params.get("t")) ? findUser("ZUID", params.get("ID")) : null;
		stored = stored == null && user != null ? user.optString("photo", null) : stored;
		if (stored == null)
		{
			reply(ex, 204, null);
			return;
		}
		reply(ex, 200, "true".equals(params.get("nodata")) ? new byte[0] : Base64.getDecoder().decode(stored));
	}

	private static String simpleNames(String types)
	{
		StringBuilder sb = new StringBuilder();
		for (String t : types.isEmpty() ? new String[0] : types.split(","))
		{
			boolean array = t.startsWith("[L");
			String name = array ? t.substring(2, t.length() - 1) : t;
			sb.append(sb.length() > 0 ? "," : "").append(name.substring(name.lastIndexOf('.') + 1)).append(array ? "[]" : "");
		}
		return sb.toString();
	}

	// ---- directory ----

	private JSONArray list(String name)
	{
		JSONArray array = directory.optJSONArray(name);
		return array != null ? array : new JSONArray();
	}

	private static Map<String, Object> columns(JSONObject entry, String... skip)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		outer:
		for (String key : entry.keySet())
		{
			for (String s : skip)
			{
				if (s.equals(key))
				{
					continue outer;
				}
			}
			map.put(key, String.valueOf(entry.get(key)));
		}
		return map;
	}

	private JSONObject find(String listName, String column, Object value)
	{
		for (Object o : list(listName))
		{
			JSONObject entry = (JSONObject) o;
			if (String.valueOf(value).equals(entry.optString(column, null)))
			{
				return entry;
			}
		}
		return null;
	}

	private JSONObject findUser(String column, Object value)
	{
		return find("users", column, value);
	}

	private static boolean contains(JSONArray array, Object value)
	{
		for (int i = 0; array != null && i < array.length(); i++)
		{
			if (String.valueOf(array.get(i)).equals(String.valueOf(value)))
			{
				return true;
			}
		}
		return false;
	}

	private static User user(JSONObject entry)
	{
		if (entry == null)
		{
			return null;
		}
		Map<String, Object> map = columns(entry, "emails", "tickets", "properties", "contacts", "photo");
		List<UserEmail> emails = new ArrayList<UserEmail>();
		JSONArray list = entry.optJSONArray("emails");
		for (int i = 0; list != null && i < list.length(); i++)
		{
			Map<String, Object> email = new HashMap<String, Object>();
			email.put("EMAIL_ID", list.getString(i));
			email.put("ZUID", entry.optString("ZUID"));
			email.put("EMAIL_STATUS", String.valueOf(i == 0 ? UserEmail.CONFIRMED_PRIMARY : UserEmail.CONFIRMED_SECONDARY));
			emails.add(new UserEmail(email));
		}
		map.put("EMAILS", emails);
		return new User(map);
	}

	private JSONObject userByName(String name)
	{
		for (Object o : list("users"))
		{
			JSONObject entry = (JSONObject) o;
			if (name.equals(entry.optString("ZUID")) || name.equalsIgnoreCase(entry.optString("LOGIN_NAME")) || contains(entry.optJSONArray("emails"), name.toLowerCase()))
			{
				return entry;
			}
		}
		return null;
	}

	private static int[] page(int start, int limit, int size)
	{
		int from = Math.min(start == 0 ? 0 : start - 1, size);
		return new int[] { from, Math.min(size, from + limit) };
	}

	private Object call(String method, Object[] a) throws IAMException
	{
		switch (method)
		{
			case "getSystemConfiguration(String)":
				return new VO(columns(directory.optJSONObject("configuration") != null ? directory.getJSONObject("configuration") : new JSONObject()));
			case "getAccountsConfigurations()":
			{
				ArrayList<AppResourceProto.App.Configuration> confs = new ArrayList<AppResourceProto.App.Configuration>();
				JSONObject c = directory.optJSONObject("accounts_configuration");
				for (String key : c == null ? new java.util.HashSet<String>() : c.keySet())
				{
					confs.add(AppResourceProto.App.Configuration.newBuilder().setConfigName(key).setConfigValue(String.valueOf(c.get(key))).build());
				}
				return confs;
			}
			case "getService(String)":
			{
				JSONObject service = find("services", "SERVICE_NAME", a[0]);
				return service == null ? null : new Service(columns(service));
			}
			case "getService(int)":
			{
				JSONObject service = find("services", "SERVICE_ID", a[0]);
				return service == null ? null : new Service(columns(service));
			}
			case "getSwitchService(String,String)":
			{
				// "switch_services": {api name: url}; without an entry the API stays on this server
				JSONObject switched = directory.optJSONObject("switch_services");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("SWITCH_URL", switched == null ? "false" : switched.optString(String.valueOf(a[1]), "false"));
				return new SwitchService(map);
			}
			case "getUser(long)":
			case "getUserFromZUID(String)":
				return user(findUser("ZUID", a[0]));
			case "getUser(String)":
				return user(userByName(String.valueOf(a[0])));
			case "getTicketUser(String)":
			{
				for (Object o : list("users"))
				{
					if (contains(((JSONObject) o).optJSONArray("tickets"), a[0]))
					{
						return user((JSONObject) o);
					}
				}
				throw new IAMException(IAMException.IAMErrorCode.U108);
			}
			case "isOrgUser(long)":
			{
				JSONObject u = findUser("ZUID", a[0]);
				return u != null && u.has("ZOID") && VO.getLong(u.get("ZOID")) > 0;
			}
			case "getUserProperties(long)":
			{
				JSONObject u = findUser("ZUID", a[0]);
				List<AccountsProto.Account.User.Properties> props = new ArrayList<AccountsProto.Account.User.Properties>();
				JSONObject p = u == null ? null : u.optJSONObject("properties");
				for (String key : p == null ? new java.util.HashSet<String>() : p.keySet())
				{
					props.add(AccountsProto.Account.User.Properties.newBuilder().setPropName(key).setPropValue(p.getString(key)).build());
				}
				return props;
			}
			case "addUserProperty(long,String,String)":
			{
				JSONObject u = findUser("ZUID", a[0]);
				if (u == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}
				if (!u.has("properties"))
				{
					u.put("properties", new JSONObject());
				}
				u.getJSONObject("properties").put(String.valueOf(a[1]), String.valueOf(a[2]));
				return true;
			}
			case "getUsers(HashSet)":
			{
				HashMap<String, User> users = new HashMap<String, User>();
				for (Object zuid : (Collection<?>) a[0])
				{
					User u = user(findUser("ZUID", zuid));
					if (u != null)
					{
						users.put(String.valueOf(zuid), u);
					}
				}
				return users;
			}
			case "getUsers(Long[])":
			{
				List<User> users = new ArrayList<User>();
				for (Object zuid : (Object[]) a[0])
				{
					User u = user(findUser("ZUID", zuid));
					if (u != null)
					{
						users.add(u);
					}
				}
				return users;
			}
			case "getOrg(long)":
			{
				JSONObject o = find("orgs", "ZOID", a[0]);
				return o == null ? null : new Org(columns(o, "policy", "domains", "verified_domains"));
			}
			case "getAllOrgDomain(long)":
			{
				// the org's "domains"; those also in its "verified_domains" are verified
				JSONObject o = find("orgs", "ZOID", a[0]);
				List<OrgDomain> domains = new ArrayList<OrgDomain>();
				JSONArray names = o == null ? null : o.optJSONArray("domains");
				for (int i = 0; names != null && i < names.length(); i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ZOID", String.valueOf(a[0]));
					map.put("DOMAIN_NAME", names.getString(i));
					map.put("IS_VERIFIED", String.valueOf(contains(o.optJSONArray("verified_domains"), names.getString(i))));
					domains.add(new OrgDomain(map));
				}
				return domains;
			}
			case "getOrgPolicy(long)":
			{
				JSONObject o = find("orgs", "ZOID", a[0]);
				return o == null || !o.has("policy") ? null : new OrgPolicy(columns(o.getJSONObject("policy")));
			}
			case "getOrgUsers(long,int,int,int)":
			{
				List<User> users = new ArrayList<User>();
				for (Object o : list("users"))
				{
					JSONObject u = (JSONObject) o;
					if (String.valueOf(a[0]).equals(u.optString("ZOID")) && String.valueOf(a[1]).equals(u.optString("USER_STATUS", "1")))
					{
						users.add(user(u));
					}
				}
				int[] range = page((Integer) a[2], (Integer) a[3], users.size());
				return new ArrayList<User>(users.subList(range[0], range[1]));
			}
			case "getGroup(long)":
			{
				JSONObject g = find("groups", "ZGID", a[0]);
				if (g == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.G101);
				}
				Map<String, Object> map = columns(g, "members");
				map.put("GROUPMEMBERSCOUNT", String.valueOf(g.optJSONArray("members") == null ? 0 : g.getJSONArray("members").length()));
				return new Group(map);
			}
			case "getGroupMembers(long,int,int)":
			{
				List<GroupMember> members = members(a[0]);
				int[] range = page((Integer) a[1], (Integer) a[2], members.size());
				return new ArrayList<GroupMember>(members.subList(range[0], range[1]));
			}
			case "getGroupMember(long,long)":
				for (GroupMember m : members(a[0]))
				{
					if (m.getZUID() == (Long) a[1])
					{
						return m;
					}
				}
				return null;
			case "getGroupMemberCount(long)":
				return members(a[0]).size();
			case "isGroupMember(long,long)":
				return call("getGroupMember(long,long)", a) != null;
			case "isMutualContact(long,long)":
			{
				JSONObject u1 = findUser("ZUID", a[0]);
				JSONObject u2 = findUser("ZUID", a[1]);
				return u1 != null && u2 != null && contains(u1.optJSONArray("contacts"), a[1]) && contains(u2.optJSONArray("contacts"), a[0]);
			}
			case "getContactByContactZUIDS(long,Long[],boolean)":
			{
				JSONObject owner = findUser("ZUID", a[0]);
				List<UserContact> contacts = new ArrayList<UserContact>();
				for (Object zuid : (Object[]) a[1])
				{
					JSONObject c = findUser("ZUID", zuid);
					if (owner != null && c != null && contains(owner.optJSONArray("contacts"), zuid))
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ZID", String.valueOf(a[0]));
						map.put("FIRST_NAME", c.optString("FIRST_NAME"));
						map.put("LAST_NAME", c.optString("LAST_NAME"));
						List<ContactEmail> emails = new ArrayList<ContactEmail>();
						JSONArray addresses = c.optJSONArray("emails");
						for (int i = 0; addresses != null && i < addresses.length(); i++)
						{
							emails.add(new ContactEmail((Long) a[0], addresses.getString(i), i == 0 ? 0 : 1));
						}
						map.put("EMAILS", emails);
						map.put("CONTACT_ID", String.valueOf(zuid));
						map.put("CONTACT_ZUID", String.valueOf(zuid));
						contacts.add(new UserContact(map));
					}
				}
				return contacts;
			}
			case "getAllAppAccounts(int,long)":
			{
				List<AppAccount> accounts = new ArrayList<AppAccount>();
				for (Object o : list("app_accounts"))
				{
					JSONObject acc = (JSONObject) o;
					if (String.valueOf(a[0]).equals(acc.optString("ORG_TYPE")) && contains(acc.optJSONArray("members"), a[1]))
					{
						accounts.add(new AppAccount(columns(acc, "members")));
					}
				}
				return accounts;
			}
			case "getAppAccount(int,long)":
			case "getAppAccount(int,long,long)":
			{
				JSONObject acc = find("app_accounts", "ZAAID", a[1]);
				return acc == null || !String.valueOf(a[0]).equals(acc.optString("ORG_TYPE")) ? null : new AppAccount(columns(acc, "members"));
			}
			case "getServiceOrgs(int,long)":
			{
				List<ServiceOrg> orgs = new ArrayList<ServiceOrg>();
				for (Object o : list("service_orgs"))
				{
					JSONObject so = (JSONObject) o;
					if (String.valueOf(a[0]).equals(so.optString("ORG_TYPE")) && member(so, a[1]) != null)
					{
						orgs.add(new ServiceOrg(columns(so, "members", "properties", "domains")));
					}
				}
				return orgs;
			}
			case "getServiceOrg(int,long)":
			case "getServiceOrg(int,long,long)":
			{
				JSONObject so = find("service_orgs", "ZSOID", a[1]);
				return so == null || !String.valueOf(a[0]).equals(so.optString("ORG_TYPE")) ? null : new ServiceOrg(columns(so, "members", "properties", "domains"));
			}
			default:
				return callMore(method, a);
		}
	}

	// ---- tokens, tickets and keys (directory: "oauth_tokens": [{"TOKEN", "ZUID" | "ZAAID" | "ZSOID", "CLIENT_ZID",
	// "CLIENT_ID", "CLIENT_NAME", "CLIENT_TYPE", "EXPIRY" (ms since 1970, -1 never), "API_KEY": true, "ROLE"}],
	// "isc_tickets": [{"TICKET", "ZUID", "SCOPES": [..]}], "secret_keys": {name: base64}) ----

	private OAuthToken oauthToken(Object token, boolean apiKey) throws IAMException
	{
		JSONObject t = find("oauth_tokens", "TOKEN", token);
		long expiry = t == null ? 0 : t.optLong("EXPIRY", -1);
		if (t == null || t.optBoolean("API_KEY") != apiKey || (expiry != -1 && expiry < System.currentTimeMillis()))
		{
			throw new IAMException(IAMException.IAMErrorCode.OA107);
		}
		OAuthToken.ZIDType type = t.has("ZAAID") ? OAuthToken.ZIDType.APPACCOUNT : (t.has("ZSOID") ? OAuthToken.ZIDType.SERVICEORG : OAuthToken.ZIDType.USER);
		String zid = t.optString("ZAAID", t.optString("ZSOID", t.optString("ZUID")));
		OAuthToken o = new OAuthToken(type, zid, t.optString("CLIENT_ZID"), t.optString("CLIENT_ID"), t.optString("CLIENT_NAME"), String.valueOf(token), expiry, t.optInt("CLIENT_TYPE", 4), null, t.optInt("ORG_TYPE", 0), 0L);
		if (type == OAuthToken.ZIDType.USER)
		{
			o.setUser(user(findUser("ZUID", zid)));
		}
		else if (type == OAuthToken.ZIDType.APPACCOUNT)
		{
			JSONObject acc = find("app_accounts", "ZAAID", zid);
			o.setAppAccount(acc == null ? null : new AppAccount(columns(acc, "members")));
		}
		else
		{
			JSONObject so = find("service_orgs", "ZSOID", zid);
			o.setServiceOrg(so == null ? null : new ServiceOrg(columns(so, "members", "properties", "domains")));
		}
		return o;
	}

	/** A page of the org's login history ("login_history": [{"ZAID", "LOGIN_TIME", ..}]) between the times. */
	private ScrollVO<LoginRecordData> loginHistory(String zaid, long from, long to, int offset, int count)
	{
		List<LoginRecordData> matching = new ArrayList<LoginRecordData>();
		for (Object o : list("login_history"))
		{
			JSONObject r = (JSONObject) o;
			long time = r.optLong("LOGIN_TIME");
			if (zaid.equals(r.optString("ZAID")) && time >= from && time <= to)
			{
				matching.add(new LoginRecordData(columns(r)));
			}
		}
		int end = Math.min(matching.size(), offset + count);
		String next = end < matching.size() ? "login:" + zaid + ":" + from + ":" + to + ":" + end + ":" + count : null;
		return new ScrollVO<LoginRecordData>(next, new ArrayList<LoginRecordData>(matching.subList(Math.min(offset, end), end)));
	}

	private Object callMore(String method, Object[] a) throws IAMException
	{
		switch (method)
		{
			case "validateOAuthToken(String)":
			case "validateAPIKey(String)":
				return oauthToken(a[0], method.startsWith("validateAPIKey"));
			case "validateOAuthTokenForService(String,String,String,String,String,AccountsConstants$DeviceVerificationMode,String,boolean)":
			case "validateAPIKeyForService(String,String,String,String,String,AccountsConstants$DeviceVerificationMode,String,boolean)":
			{
				JSONObject t = find("oauth_tokens", "TOKEN", a[0]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ROLE_STR", t == null ? null : t.optString("ROLE", null));
				return new OAuthTokenForService(map);
			}
			case "validateISC(String,long,String,String,boolean,String,String)":
			{
				JSONObject t = find("isc_tickets", "TICKET", a[0]);
				if (t == null || ((Long) a[1] != -1 && !String.valueOf(a[1]).equals(t.optString("ZUID"))) || (a[3] != null && !contains(t.optJSONArray("SCOPES"), a[3])))
				{
					throw new IAMException(IAMException.IAMErrorCode.T101);
				}
				Map<String, Object> map = columns(findUser("ZUID", t.optString("ZUID")), "emails", "tickets", "properties", "contacts", "photo");
				map.put("TICKET", String.valueOf(a[0]));
				return new Ticket(map);
			}
			case "deleteISCTicket(String)":
			{
				JSONObject t = find("isc_tickets", "TICKET", a[0]);
				if (t != null)
				{
					t.put("TICKET", "deleted:" + a[0]);
				}
				return null;
			}
			case "getAccount(long,int)":
			{
				// "accounts": {service id: enabled} on the user; enabled where the service is not named
				JSONObject u = findUser("ZUID", a[0]);
				JSONObject accounts = u == null ? null : u.optJSONObject("accounts");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("IS_ENABLED", String.valueOf(accounts == null || accounts.optBoolean(String.valueOf(a[1]), true)));
				return u == null ? null : new UserAccount(map);
			}
			case "getCacheCluster(String,String,String,String)":
			{
				// "cache_clusters": {pool: ["host:port", ..]}: one node a server, the hash range split evenly
				JSONObject clusters = directory.optJSONObject("cache_clusters");
				JSONArray nodes = clusters == null ? null : clusters.optJSONArray(String.valueOf(a[0]));
				if (nodes == null)
				{
					return null;
				}
				AppResourceProto.CacheCluster.Builder cluster = AppResourceProto.CacheCluster.newBuilder().setClusterName(String.valueOf(a[0]));
				int width = 16384 / nodes.length();
				for (int i = 0; i < nodes.length(); i++)
				{
					cluster.addClusterNode(AppResourceProto.CacheCluster.ClusterNode.newBuilder().setNodeName(a[0] + "-" + i).setServerIpPort(nodes.getString(i))
						.addNodeRange(AppResourceProto.CacheCluster.ClusterNode.NodeRange.newBuilder().setStart(i * width).setEnd(i == nodes.length() - 1 ? 16383 : (i + 1) * width - 1)));
				}
				return cluster.build();
			}
			case "_getActualPoolNames()":
			{
				// "pool_names": {MemCacheConstants name: pool}
				VOMap<String> names = new VOMap<String>();
				JSONObject pools = directory.optJSONObject("pool_names");
				for (String key : pools == null ? new java.util.HashSet<String>() : pools.keySet())
				{
					names.put(key, pools.getString(key));
				}
				return names;
			}
			case "getRedisMessagingPatterns(String)":
				return directory.optString("messaging_patterns", null);
			case "getLastReauthTimeUsingActionID(String)":
				// "last_reauth_time": when the user last confirmed the password (ms), -1 when never
				return directory.optLong("last_reauth_time", -1L);
			case "validateOneTimeToken(String,String)":
			{
				// "one_time_tokens": {token: zuid}; each is used once
				JSONObject tokens = directory.optJSONObject("one_time_tokens");
				Object zuid = tokens == null ? null : tokens.remove(String.valueOf(a[0]));
				return zuid == null ? null : String.valueOf(zuid);
			}
			case "registerListener(Listener)":
			{
				// "listeners": the data of each registered listener; "events": {listener id: [event columns]}
				if (!directory.has("listeners"))
				{
					directory.put("listeners", new JSONArray());
				}
				directory.getJSONArray("listeners").put(new JSONObject(((VO) a[0]).getData()));
				return true;
			}
			case "getEvents(String)":
			{
				JSONObject events = directory.optJSONObject("events");
				JSONArray pending = events == null ? null : (JSONArray) events.remove(String.valueOf(a[0]));
				List<Event> list = new ArrayList<Event>();
				for (int i = 0; pending != null && i < pending.length(); i++)
				{
					list.add(new Event(columns(pending.getJSONObject(i))));
				}
				return list;
			}
			case "getLoginHistory(String,String,long,long,LoginRecordData$AccessType,LoginRecordData$OperationType,int)":
				return loginHistory(String.valueOf(a[0]), (Long) a[2], (Long) a[3], 0, (Integer) a[6]);
			case "scroll(String)":
			{
				// scroll id: "login:zaid:from:to:offset:count"
				String[] id = String.valueOf(a[0]).split(":");
				if (id.length != 6 || !"login".equals(id[0]))
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101, "Unknown scroll");
				}
				return loginHistory(id[1], Long.parseLong(id[2]), Long.parseLong(id[3]), Integer.parseInt(id[4]), Integer.parseInt(id[5]));
			}
			case "getAuthPolicyModifiedTime(String)":
			{
				// "conditional_policies": {zaid: {"modified": ms, "policies": [lite strings]}}
				JSONObject policies = directory.optJSONObject("conditional_policies");
				JSONObject org = policies == null ? null : policies.optJSONObject(String.valueOf(a[0]));
				Map<String, String> map = new HashMap<String, String>();
				if (org != null)
				{
					map.put(ConditionalPolicy.CONDITIONAL_POLICY_KEY, String.valueOf(org.getLong("modified")));
				}
				return map;
			}
			case "getAllowedConditionalPolicy(String,String,long)":
			{
				JSONObject policies = directory.optJSONObject("conditional_policies");
				JSONObject org = policies == null ? null : policies.optJSONObject(String.valueOf(a[0]));
				List<String> lites = new ArrayList<String>();
				JSONArray list = org == null ? null : org.optJSONArray("policies");
				for (int i = 0; list != null && i < list.length(); i++)
				{
					lites.add(list.getString(i));
				}
				return lites;
			}
			case "isConditionalAccessIPIteratable(String)":
				return false;
			case "isUserIPAllowed(AccountsConstants$AuthMode,String,String,boolean,String)":
			{
				// "allowed_ips" on the user: the addresses it may come from (any when absent)
				JSONObject u = findUser("ZUID", a[2]);
				JSONArray ips = u == null ? null : u.optJSONArray("allowed_ips");
				return ips == null || contains(ips, a[4]);
			}
			case "_getGeoCodeDetailsData(String,IAMGeoDetails$GEOType)":
			{
				// "geo": {"languages": [..], lang: {"countries": [..], "timezones": [..], "compressed_timezones": [..]}}
				JSONObject geo = directory.optJSONObject("geo");
				String type = String.valueOf(a[1]);
				JSONObject lang = geo == null || a[0] == null ? null : geo.optJSONObject(String.valueOf(a[0]));
				JSONArray rows = "LANGUAGES".equals(type) ? (geo == null ? null : geo.optJSONArray("languages"))
					: (lang == null ? null : lang.optJSONArray("COUNTRIES".equals(type) ? "countries" : ("ALL_TIMEZONES".equals(type) ? "timezones" : "compressed_timezones")));
				ArrayList<VO> details = new ArrayList<VO>();
				for (int i = 0; rows != null && i < rows.length(); i++)
				{
					Map<String, Object> map = columns(rows.getJSONObject(i));
					details.add("LANGUAGES".equals(type) ? new LanguageDetails(map) : ("COUNTRIES".equals(type) ? new CountryDetails(map) : new TimeZoneDetails(map)));
				}
				return details;
			}
			case "getAgentKeyPair(String,int)":
			{
				// "agent_key_pairs": {agent name: X.509 public key, base64 (RSA)}
				JSONObject pairs = directory.optJSONObject("agent_key_pairs");
				if (pairs == null || !pairs.has(String.valueOf(a[0])))
				{
					return null;
				}
				byte[] key = Base64.getDecoder().decode(pairs.getString(String.valueOf(a[0])));
				return new IAMSecretKey(a[0] + "_" + a[1], key, null, 7, "RSA", 2048);
			}
			case "getPublicKey(String,String)":
			{
				// "jwt_public_keys": {"issuer kid": X.509 public key, base64}
				JSONObject keys = directory.optJSONObject("jwt_public_keys");
				String key = keys == null ? null : keys.optString(a[0] + " " + a[1], null);
				if (key == null)
				{
					return null;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("PUBLIC_KEY", key);
				return new JWPublicKey(map);
			}
			case "getZOID(long)":
			{
				JSONObject u = findUser("ZUID", a[0]);
				return u == null ? -1L : u.optLong("ZOID", -1L);
			}
			case "getSecretKey(String)":
			{
				JSONObject keys = directory.optJSONObject("secret_keys");
				if (keys == null || !keys.has(String.valueOf(a[0])))
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101, "No secret key " + a[0]);
				}
				byte[] key = Base64.getDecoder().decode(keys.getString(String.valueOf(a[0])));
				return new IAMSecretKey(String.valueOf(a[0]), key, null, -1, "AES", key.length * 8);
			}
			case "getL7IPsConfiguration()":
				return directory.optJSONObject("configuration") == null ? null : directory.getJSONObject("configuration").optString("lb.ssl.remote.ips", null);
			case "validateClientAuthToken(String,String,String,String)":
			{
				// "client_auth_tokens": [{"TOKEN", "ZAID" (the client portal), "ZUID"}]
				JSONObject t = find("client_auth_tokens", "TOKEN", a[1]);
				if (t == null || !String.valueOf(a[0]).equals(t.optString("ZAID")))
				{
					throw new IAMException(IAMException.IAMErrorCode.T101);
				}
				return user(findUser("ZUID", t.optString("ZUID")));
			}
			default:
				return serviceOrgCall(method, a);
		}
	}

	// ---- service orgs: "members" are zuids or {"ZUID", "USER_ROLE", "IS_ACTIVE", "USER_TYPE"} (a bare zuid is an
	// active normal member); "properties": {name: value} ----

	private static JSONObject member(JSONObject so, Object zuid)
	{
		JSONArray members = so.optJSONArray("members");
		if (members == null)
		{
			members = new JSONArray();
			so.put("members", members);
		}
		JSONObject found = null;
		for (int i = 0; i < members.length(); i++)
		{
			if (!(members.get(i) instanceof JSONObject))
			{
				members.put(i, new JSONObject().put("ZUID", String.valueOf(members.get(i))).put("USER_ROLE", "0").put("IS_ACTIVE", "1"));
			}
			found = String.valueOf(zuid).equals(members.getJSONObject(i).optString("ZUID")) ? members.getJSONObject(i) : found;
		}
		return found;
	}

	/** The service org of the call's org type and zsoid (its first two arguments). */
	private JSONObject serviceOrg(Object[] a) throws IAMException
	{
		JSONObject so = find("service_orgs", "ZSOID", a[1]);
		if (so == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if (!String.valueOf(a[0]).equals(so.optString("ORG_TYPE")))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG102);
		}
		member(so, null); // members as objects
		return so;
	}

	private ServiceOrgMember serviceOrgMember(JSONObject so, JSONObject m)
	{
		Map<String, Object> map = columns(m);
		map.put("ZSOID", so.optString("ZSOID"));
		map.put("ORG_TYPE", so.optString("ORG_TYPE"));
		return new ServiceOrgMember(map);
	}

	/** Adds the user as a member; false if it is one already. */
	private boolean addMember(JSONObject so, Object zuid, Object role, Object active, Object type) throws IAMException
	{
		if (findUser("ZUID", zuid) == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (member(so, zuid) != null)
		{
			return false;
		}
		so.getJSONArray("members").put(new JSONObject().put("ZUID", String.valueOf(zuid)).put("USER_ROLE", String.valueOf(role)).put("IS_ACTIVE", String.valueOf(active)).put("USER_TYPE", String.valueOf(type)));
		return true;
	}

	/** Sets the column of the members the call names (its third argument: a zuid or Long[]); no column removes them. */
	private boolean setMembers(Object[] a, String column, Object value) throws IAMException
	{
		JSONObject so = serviceOrg(a);
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (Object zuid : a[2] instanceof Object[] ? (Object[]) a[2] : new Object[] { a[2] })
		{
			JSONObject m = member(so, zuid);
			if (m == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG103);
			}
			members.add(m);
		}
		JSONArray list = so.getJSONArray("members");
		for (int i = list.length() - 1; i >= 0; i--)
		{
			if (members.contains(list.getJSONObject(i)))
			{
				if (column == null)
				{
					list.remove(i);
				}
				else
				{
					list.getJSONObject(i).put(column, String.valueOf(value));
				}
			}
		}
		return true;
	}

	private Object serviceOrgCall(String method, Object[] a) throws IAMException
	{
		switch (method)
		{
			case "addServiceOrg(int,String,long,List)":
			case "addServiceOrg(int,ServiceOrg,List)":
			case "addServiceOrg(int,ServiceOrg)":
			{
				// a new org of the type, its owner (CREATED_BY) an admin member
				ServiceOrg given = a[1] instanceof ServiceOrg ? (ServiceOrg) a[1] : null;
				long zsoid = ids.incrementAndGet();
				JSONObject so = new JSONObject().put("ZSOID", String.valueOf(zsoid)).put("ORG_TYPE", String.valueOf(a[0]))
					.put("ORG_NAME", given == null ? a[1] : given.getOrgName()).put("CREATED_BY", String.valueOf(given == null ? a[2] : given.getOwner())).put("ACCOUNT_STATUS", "1");
				addMember(so.put("members", new JSONArray()), so.get("CREATED_BY"), AppServiceMember.UserRole.ADMIN.getRoleInt(), 1, 1);
				Object members = a[a.length - 1];
				for (Object o : members instanceof List ? (List<?>) members : new ArrayList<Object>())
				{
					ServiceOrgMember m = (ServiceOrgMember) o;
					addMember(so, m.getZuid(), m.getRole(), m.getUserStatus(), m.getUserType());
				}
				if (!directory.has("service_orgs"))
				{
					directory.put("service_orgs", new JSONArray());
				}
				directory.getJSONArray("service_orgs").put(so);
				return zsoid;
			}
			case "updateServiceOrgOwner(int,long,long)":
			{
				JSONObject so = serviceOrg(a);
				if (member(so, a[2]) == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG103);
				}
				so.put("CREATED_BY", String.valueOf(a[2]));
				return true;
			}
			case "disableServiceOrg(int,long,boolean)":
				serviceOrg(a).put("ACCOUNT_STATUS", (Boolean) a[2] ? "0" : "1");
				return true;
			case "closeServiceOrg(int,long)":
				serviceOrg(a).put("ACCOUNT_STATUS", "2");
				return true;
			case "updateServiceOrgProperty(int,long,String,String)":
			{
				JSONObject so = serviceOrg(a);
				so.put("properties", so.optJSONObject("properties", new JSONObject()).put(String.valueOf(a[2]), String.valueOf(a[3])));
				return true;
			}
			case "deleteServiceOrgProperty(int,long,String)":
			{
				JSONObject properties = serviceOrg(a).optJSONObject("properties");
				return properties != null && properties.remove(String.valueOf(a[2])) != null;
			}
			case "getAllDomains(int,long)":
			{
				// "domains": [{"DOMAIN", "IS_PRIMARY", "IS_VERIFIED", "DOMAIN_TYPE"}]
				JSONObject so = serviceOrg(a);
				List<ServiceOrgDomain> domains = new ArrayList<ServiceOrgDomain>();
				for (Object d : so.optJSONArray("domains", new JSONArray()))
				{
					Map<String, Object> map = columns((JSONObject) d);
					map.put("ZSOID", so.optString("ZSOID"));
					map.put("ORG_TYPE", so.optString("ORG_TYPE"));
					domains.add(new ServiceOrgDomain(map));
				}
				return domains;
			}
			case "getServiceOrgProperties(int,long)":
				return new VO(columns(serviceOrg(a).optJSONObject("properties", new JSONObject())));
			case "addMember(int,long,long,int)":
			case "addMember(int,long,long,int,boolean)":
				return addMember(serviceOrg(a), a[2], a[3], 1, 1);
			case "addMember(int,long,ServiceOrgMember)":
			case "addMembers(int,long,List)":
			case "addMembers(int,long,List,boolean)":
			{
				JSONObject so = serviceOrg(a);
				boolean added = false;
				for (Object o : a[2] instanceof List ? (List<?>) a[2] : List.of(a[2]))
				{
					ServiceOrgMember m = (ServiceOrgMember) o;
					added |= addMember(so, m.getZuid(), m.getRole(), m.getUserStatus(), m.getUserType());
				}
				return added;
			}
			case "updateMemberRole(int,long,long,int)":
			case "updateMembersRole(int,long,Long[],int)":
				return setMembers(a, "USER_ROLE", a[3]);
			case "updateMemberStatus(int,long,long,boolean)":
			case "updateMembersStatus(int,long,Long[],boolean)":
				return setMembers(a, "IS_ACTIVE", (Boolean) a[3] ? 1 : 0);
			case "updateMemberStatus(int,long,long,int)":
			case "updateMembersStatus(int,long,Long[],int)":
				return setMembers(a, "IS_ACTIVE", a[3]);
			case "updateMemberType(int,long,long,int)":
			case "updateMembersType(int,long,Long[],int)":
				return setMembers(a, "USER_TYPE", a[3]);
			case "deleteMember(int,long,long)":
			case "deleteMembers(int,long,Long[])":
				return setMembers(a, null, null);
			case "isMember(int,long,long)":
				return member(serviceOrg(a), a[2]) != null;
			case "getMember(int,long,long)":
			{
				JSONObject so = serviceOrg(a);
				JSONObject m = member(so, a[2]);
				return m == null ? null : serviceOrgMember(so, m);
			}
			case "getMemberCount(int,long)":
				return (long) serviceOrg(a).getJSONArray("members").length();
			case "getMembers(int,long,int,int)":
			case "getMembers(int,long,int,int,int)":
			case "getMembers(int,long,Long[])":
			case "getMembers(int,String,Long[])":
			{
				// all, those of a role (last argument) or those listed
				JSONObject so = serviceOrg(a);
				List<ServiceOrgMember> members = new ArrayList<ServiceOrgMember>();
				JSONArray list = so.getJSONArray("members");
				for (int i = 0; i < list.length(); i++)
				{
					if (a[2] instanceof Object[] ? contains(new JSONArray((Object[]) a[2]), list.getJSONObject(i).optString("ZUID"))
						: a.length < 5 || String.valueOf(a[4]).equals(list.getJSONObject(i).optString("USER_ROLE")))
					{
						members.add(serviceOrgMember(so, list.getJSONObject(i)));
					}
				}
				int[] range = a[2] instanceof Object[] ? new int[] { 0, members.size() } : page((Integer) a[2], (Integer) a[3], members.size());
				return new ArrayList<ServiceOrgMember>(members.subList(range[0], range[1]));
			}
			default:
				throw new IAMException("Z101", method.replace(':', '-') + " is not answered by the identity stand-in");
		}
	}

	private List<GroupMember> members(Object zgid) throws IAMException
	{
		JSONObject g = find("groups", "ZGID", zgid);
		if (g == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		List<GroupMember> members = new ArrayList<GroupMember>();
		JSONArray list = g.optJSONArray("members");
		for (int i = 0; list != null && i < list.length(); i++)
		{
			Map<String, Object> map = columns(list.getJSONObject(i));
			map.put("ZGID", String.valueOf(zgid));
			map.put("ZOID", g.optString("ZOID", "-1"));
			members.add(new GroupMember(map));
		}
		return members;
	}
}
