package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.conf.Configuration;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the identity client: the identity of the current request (user, ticket, token type,
 * app account, service org, client portal) kept per thread, a per-thread store of API results,
 * parsing and validation of ids, e-mail ids, phone numbers and IPs, cookies, and codecs.
 */
public class IAMUtil
{
	private static final Logger LOGGER = Logger.getLogger(IAMUtil.class.getName());

	/**
	 * How the current request was authenticated. Tokens that a browser session carries (ticket,
	 * sign-in token) count as the web client; the others as third-party clients.
	 */
	public enum TokenType
	{
		TICKET(ConditionalPolicy.ClientApp.WEBCLIENT), OAUTHTOKEN(ConditionalPolicy.ClientApp.TPCLIENT), ZAPIKEY(ConditionalPolicy.ClientApp.TPCLIENT),
		ISCTICKET(ConditionalPolicy.ClientApp.TPCLIENT), AUTHOKEN(ConditionalPolicy.ClientApp.TPCLIENT), SIGNIN_TOKEN(ConditionalPolicy.ClientApp.WEBCLIENT),
		MAILCLIENT(ConditionalPolicy.ClientApp.TPCLIENT), MDM_SKIP_INTERNAL_TICKET(ConditionalPolicy.ClientApp.WEBCLIENT);

		private final ConditionalPolicy.ClientApp clientApp;

		TokenType(ConditionalPolicy.ClientApp clientApp)
		{
			this.clientApp = clientApp;
		}

		public ConditionalPolicy.ClientApp getClientApp()
		{
			return clientApp;
		}

		/** The type of the given name, or null for an unknown one. */
		public static TokenType getTokenType(String name)
		{
			for (TokenType type : values())
			{
				if (type.name().equalsIgnoreCase(name))
				{
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Actions the identity server asks this agent to run (parameter "action").
	 */
	public enum Action
	{
		GET_ORG_DATA, UPDATE_ZOID, GET_ORG_STATUS
	}

	/** Everything known about the request the current thread serves. */
	private static class CurrentContext
	{
		/** A javax or a jakarta HttpServletRequest, as the host's container serves it. */
		Object request;
		User user;
		User actualUser;
		String ticket;
		String ticketDomain;
		String iscTicketHash;
		TokenType tokenType;
		AppAccount appAccount;
		AccountMember accountMember;
		final List<AppAccount> appAccounts = new ArrayList<AppAccount>();
		ServiceOrg serviceOrg;
		ServiceOrgMember serviceOrgMember;
		String portalZAID;
		String portalZAAID;
		boolean userInTicketCache = true;
		final Map<String, Object> store = new HashMap<String, Object>();
	}

	private static final ThreadLocal<CurrentContext> CURRENT = ThreadLocal.withInitial(CurrentContext::new);
	private static final Map<String, Integer> ORG_TYPE_CACHE = new ConcurrentHashMap<String, Integer>();
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'&-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 ()-]{4,20}$");
	private static final Pattern IAM_MOBILE = Pattern.compile("^[0-9]{1,4}-[0-9]{4,15}$");
	private static final Pattern PORTAL_NAME = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_-]{2,49}$");
	private static final Pattern IP4 = Pattern.compile("^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");
	private static String localHost = null;

	// ---- request identity, per thread ----

	/**
	 * Forgets everything set for the current thread; the code that serves a request calls it when
	 * the request ends.
	 */
	public static void clearCurrentThread()
	{
		CURRENT.remove();
	}

	public static HttpServletRequest getCurrentRequest()
	{
		return getCurrentRequest(HttpServletRequest.class);
	}

	/**
	 * The current request as the given servlet API's request type; null when there is none or the
	 * host serves another API's requests.
	 */
	public static <T> T getCurrentRequest(Class<T> type)
	{
		Object request = CURRENT.get().request;
		return type.isInstance(request) ? type.cast(request) : null;
	}

	public static void setCurrentRequest(Object request)
	{
		CURRENT.get().request = request;
	}

	public static User getCurrentUser()
	{
		return CURRENT.get().user;
	}

	/**
	 * The first user set on the thread is the actual one; later users (a space switch) change only
	 * the current user.
	 */
	public static void setCurrentUser(User user)
	{
		CurrentContext context = CURRENT.get();
		context.user = user;
		if (context.actualUser == null || user == null)
		{
			context.actualUser = user;
		}
	}

	public static User getCurrentActualUser()
	{
		return CURRENT.get().actualUser;
	}

	public static String getCurrentTicket()
	{
		return CURRENT.get().ticket;
	}

	public static void setCurrentTicket(String ticket)
	{
		CURRENT.get().ticket = ticket;
	}

	public static String getCurrentTicketDomain()
	{
		CurrentContext context = CURRENT.get();
		if (context.ticketDomain == null && getCurrentRequest() != null)
		{
			return getDomain(getCurrentRequest().getServerName());
		}
		return context.ticketDomain;
	}

	public static void setCurrentTicketDomain(String domain)
	{
		CURRENT.get().ticketDomain = domain;
	}

	public static String getCurrentISCTicketHash()
	{
		return CURRENT.get().iscTicketHash;
	}

	public static void setCurrentISCTicketHash(String hash)
	{
		CURRENT.get().iscTicketHash = hash;
	}

	public static TokenType getCurrentTokenType()
	{
		return CURRENT.get().tokenType;
	}

	public static void setCurrentTokenType(TokenType tokenType)
	{
		CURRENT.get().tokenType = tokenType;
	}

	public static AppAccount getCurrentAppAccount()
	{
		return CURRENT.get().appAccount;
	}

	public static AccountMember getCurrentAccountMember()
	{
		return CURRENT.get().accountMember;
	}

	public static void setCurrentAppAccount(AppAccount appAccount, AccountMember member)
	{
		CurrentContext context = CURRENT.get();
		context.appAccount = appAccount;
		context.accountMember = member;
		if (appAccount != null && !context.appAccounts.contains(appAccount))
		{
			context.appAccounts.add(appAccount);
		}
	}

	public static ServiceOrg getCurrentServiceOrg()
	{
		return CURRENT.get().serviceOrg;
	}

	public static ServiceOrgMember getCurrentServiceOrgMember()
	{
		return CURRENT.get().serviceOrgMember;
	}

	public static void setCurrentServiceOrg(ServiceOrg serviceOrg, ServiceOrgMember member)
	{
		CurrentContext context = CURRENT.get();
		context.serviceOrg = serviceOrg;
		context.serviceOrgMember = member;
	}

	public static String getCurrentPortalZAID()
	{
		return CURRENT.get().portalZAID;
	}

	public static String getCurrentPortalZAAID()
	{
		return CURRENT.get().portalZAAID;
	}

	public static void setCurrentPortal(String zaid, String zaaid)
	{
		CurrentContext context = CURRENT.get();
		context.portalZAID = zaid;
		context.portalZAAID = zaaid;
	}

	/**
	 * The zaid of the client portal the current request belongs to, or null outside a portal.
	 */
	public static String getCurrentClientPortal()
	{
		return getCurrentPortalZAID();
	}

	public static void setCurrentUserInTicketCache(boolean inCache)
	{
		CURRENT.get().userInTicketCache = inCache;
	}

	/**
	 * True when the current user came from the ticket cache of this request, so answers about
	 * this user may be read from it.
	 */
	public static boolean isValidCurrentUserTicketCache()
	{
		CurrentContext context = CURRENT.get();
		return context.userInTicketCache && context.user != null;
	}

	/**
	 * Whether the org policy of the current user's org allows the named policy to the user. The
	 * policy's value is the lowest user role it is allowed to (0 everyone, 1 org admins, 2 the
	 * super admin) and -1 allows nobody. A user outside an org, and an org without a policy or
	 * without this value, are allowed.
	 */
	public static boolean isCurrentUserAllowed(String policyName)
	{
		User user = getCurrentUser();
		if (user == null)
		{
			return false;
		}
		if (!isValidZid(user.getZOID()))
		{
			return true;
		}
		try
		{
			OrgPolicy policy = IAMProxy.getInstance().getOrgAPI(getCurrentPortalZAID()).getOrgPolicy(user.getZOID());
			Object level = policy == null || policy.getData() == null ? null : policy.getData().get(policyName);
			if (level == null)
			{
				return true;
			}
			int minRole = VO.getInteger(level);
			return minRole >= 0 && user.getUserRole() >= minRole;
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Unable to read the org policy of " + user.getZoid(), e);
			return false;
		}
	}

	public static String getThreadLocalKeyName(Method method, Object[] args)
	{
		return method.getDeclaringClass().getSimpleName() + "." + method.getName() + "(" + join(",", args) + ")";
	}

	public static Object getFromIAM2ThreadLocalStore(String key)
	{
		return CURRENT.get().store.get(key);
	}

	public static void addToIAM2ThreadLocalStore(String key, Object value)
	{
		if (value != null)
		{
			CURRENT.get().store.put(key, value);
		}
	}

	public static void clearTempUser()
	{
		CurrentContext context = CURRENT.get();
		context.store.clear();
		context.userInTicketCache = false;
	}

	// ---- values ----

	public static boolean isValid(Object value)
	{
		if (value == null)
		{
			return false;
		}
		if (value instanceof String)
		{
			String str = ((String) value).trim();
			return !str.isEmpty() && !"null".equalsIgnoreCase(str);
		}
		return true;
	}

	public static boolean isValidZid(long zid)
	{
		return zid > 0;
	}

	public static boolean isValidZid(String zid)
	{
		return getLong(zid) > 0;
	}

	/** -1 for anything that is not a whole number. */
	public static long getLong(String value)
	{
		try
		{
			return value == null ? -1 : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** -1 for anything that is not a whole number. */
	public static int getInt(String value)
	{
		try
		{
			return value == null ? -1 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** 0 for anything that is not a whole number. */
	public static int getSafeInt(String value)
	{
		int result = getInt(value);
		return result == -1 && !"-1".equals(value == null ? null : value.trim()) ? 0 : result;
	}

	public static String removeNullChar(String value)
	{
		return value == null ? null : value.replace("\u0000", "");
	}

	public static String join(String delim, Object[] values)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append(delim);
			}
			Object value = values[i];
			sb.append(value instanceof Object[] ? "[" + join(delim, (Object[]) value) + "]" : value);
		}
		return sb.toString();
	}

	public static boolean isValidEmailId(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static String getDomainFromEmail(String email)
	{
		if (email == null || email.indexOf('@') == -1)
		{
			return null;
		}
		return email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase();
	}

	/**
	 * The user part of an e-mail id whose domain is blocked for sign-up.
	 */
	public static String getUserNameFromBlockedEmail(String email)
	{
		if (email == null)
		{
			return null;
		}
		int at = email.indexOf('@');
		return at == -1 ? email : email.substring(0, at);
	}

	public static boolean isValidPhoneNumber(String number)
	{
		return number != null && PHONE.matcher(number.trim()).matches();
	}

	/** The identity server's mobile form: "countrycode-number". */
	public static boolean isValidIAMMobileFormat(String mobile)
	{
		return mobile != null && IAM_MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean isValidPortalName(String name)
	{
		return name != null && PORTAL_NAME.matcher(name).matches();
	}

	/**
	 * The registrable domain of a host or URL: its last two labels ("a.b.example.com" gives
	 * "example.com"); an IP or a single label comes back whole.
	 */
	public static String getDomain(String hostOrUrl)
	{
		if (!isValid(hostOrUrl))
		{
			return null;
		}
		String host = hostOrUrl.trim();
		if (host.contains("://"))
		{
			try
			{
				host = new URI(host).getHost();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		if (host == null)
		{
			return null;
		}
		int colon = host.indexOf(':');
		if (colon != -1 && host.indexOf(':', colon + 1) == -1)
		{
			host = host.substring(0, colon);
		}
		if (isIP4(host) || host.contains(":"))
		{
			return host;
		}
		String[] labels = host.split("\\.");
		return labels.length <= 2 ? host : labels[labels.length - 2] + "." + labels[labels.length - 1];
	}

	/**
	 * The domain that the client's cookies are set on: "." and the domain of the server URL.
	 */
	public static String getCookieDomain(String serverUrl)
	{
		String domain = getDomain(serverUrl);
		return domain == null ? null : (isIP4(domain) || "localhost".equals(domain) ? domain : "." + domain);
	}

	public static boolean isIP4(String ip)
	{
		return ip != null && IP4.matcher(ip.trim()).matches();
	}

	public static boolean isPrivateIP(String ip)
	{
		try
		{
			InetAddress address = InetAddress.getByName(ip.trim());
			return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isIPWithinRange(long ip, long fromIp, long toIp)
	{
		return ip >= fromIp && ip <= toIp;
	}

	/**
	 * Null when the user may call from the IP, else the error the caller reports: the IP is
	 * checked against the ranges allowed for the user's org (none means all); when the ranges
	 * cannot be read, the error of that lookup.
	 */
	public static IAMException.IAMErrorCode isIPAllowed(TokenType tokenType, User user, String ip)
	{
		if (user == null || !isValidZid(user.getZOID()))
		{
			return null;
		}
		List<IPRange> ranges;
		try
		{
			ranges = IAMProxy.getInstance().getUserAPI().getAllowedIPRanges(String.valueOf(user.getZOID()));
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Unable to read the allowed IP ranges of " + user.getZOID(), e);
			return e.getErrorCodeObj();
		}
		if (ranges == null || ranges.isEmpty())
		{
			return null;
		}
		for (IPRange range : ranges)
		{
			if (range.isWithinRange(ip))
			{
				return null;
			}
		}
		return IAMException.IAMErrorCode.T102;
	}

	public static String getLocalHost()
	{
		if (localHost == null)
		{
			try
			{
				localHost = InetAddress.getLocalHost().getHostAddress();
			}
			catch (Exception e)
			{
				localHost = "127.0.0.1";
			}
		}
		return localHost;
	}

	// ---- request helpers ----

	public static String getRemoteUserIPAddress(HttpServletRequest request)
	{
		if (request == null)
		{
			return null;
		}
		String forwarded = request.getHeader("X-Forwarded-For");
		if (isValid(forwarded) && isPrivateIP(request.getRemoteAddr()))
		{
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	public static String getUserAgent(HttpServletRequest request)
	{
		String agent = request == null ? null : request.getHeader("User-Agent");
		return isValid(agent) ? agent : "NOT_PRESENT";
	}

	/**
	 * HMAC of the caller's IP with this service's ISC key, so the identity server can trust the
	 * forwarded address.
	 */
	public static String generateRemoteUserIPSignature(HttpServletRequest request)
	{
		String ip = getRemoteUserIPAddress(request);
		String key = System.getProperty("iam.isc.key");
		if (ip == null || !isValid(key))
		{
			return null;
		}
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(ip.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
			return null;
		}
	}

	/**
	 * Whether the URL of the request is https, or the app account asks for it.
	 */
	public static boolean isSecure(long zaid, String url)
	{
		return url != null && url.toLowerCase().startsWith("https");
	}

	public static boolean isGridContext()
	{
		return "true".equals(System.getProperty("iam.grid.context"));
	}

	public static String getLoginURL()
	{
		return IAMProxy.getIAMServerURL() + "/login";
	}

	public static String getReauthURL(HttpServletRequest request, String serviceUrl)
	{
		return IAMProxy.getIAMServerURL() + "/reauth?servicename=" + IAMProxy.getServiceName() + "&serviceurl=" + java.net.URLEncoder.encode(serviceUrl == null ? "" : serviceUrl, StandardCharsets.UTF_8);
	}

	/** The query string without its ticket parameter. */
	public static String removeTicket(String queryString)
	{
		if (queryString == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String param : queryString.split("&"))
		{
			if (!param.startsWith("ticket="))
			{
				sb.append(sb.length() > 0 ? "&" : "").append(param);
			}
		}
		return sb.toString();
	}

	/** The URL with the value of its ticket parameter masked, for logs. */
	public static String redActTicketParam(String url)
	{
		return url == null ? null : url.replaceAll("([?&]ticket=)[^&]*", "$1***");
	}

	public static String getPhotoURL(long zid, long contactId, int photoType, int photoSize, boolean secure)
	{
		String url = IAMProxy.getContactsServerURL(secure);
		return url + "/file/" + zid + "/" + photoType + "/" + contactId + "/" + photoSize;
	}

	/**
	 * remember is the cookie's age in seconds; -1 keeps it for the browser session.
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, int remember, boolean secure)
	{
		addCookie(response, name, value, IAMProxy.getIAMCookieDomain(), remember, secure, true, true, -1L);
	}

	/**
	 * maxAgeSeconds, when positive, wins over remember.
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, String domain, int remember, boolean secure, boolean httpOnly, boolean addPath, long maxAgeSeconds)
	{
		Cookie cookie = new Cookie(name, value);
		if (isValid(domain))
		{
			cookie.setDomain(domain);
		}
		if (addPath)
		{
			cookie.setPath("/");
		}
		cookie.setSecure(secure);
		cookie.setHttpOnly(httpOnly);
		if (maxAgeSeconds > 0)
		{
			cookie.setMaxAge((int) maxAgeSeconds);
		}
		else
		{
			cookie.setMaxAge(remember);
		}
		response.addCookie(cookie);
	}

	public static void removeCookie(HttpServletResponse response, String name)
	{
		removeCookie(name, IAMProxy.getIAMCookieDomain(), response);
	}

	public static void removeCookie(String name, String domain, HttpServletResponse response)
	{
		Cookie cookie = new Cookie(name, "");
		if (isValid(domain))
		{
			cookie.setDomain(domain);
		}
		cookie.setPath("/");
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

	// ---- devices and users ----

	/**
	 * The details of the managed device whose token is given, or null without one.
	 */
	public static ManagedDeviceDetails validateAndGetDeviceDetails(String mdmToken)
	{
		return validateAndGetDeviceDetails(mdmToken, null);
	}

	/**
	 * The known details when they are for this token; else null.
	 */
	public static ManagedDeviceDetails validateAndGetDeviceDetails(String mdmToken, ManagedDeviceDetails known)
	{
		if (!isValid(mdmToken))
		{
			return null;
		}
		if (known != null && mdmToken.equals(known.getMdmToken()))
		{
			return known;
		}
		return null;
	}

	/**
	 * How the user's access from this IP and device is verified: without device details, by the
	 * IP ranges allowed for the user's org.
	 */
	public static AccountsConstants.DeviceVerificationMode getUserVerificationMode(User user, String ip, ManagedDeviceDetails device)
	{
		if (device != null)
		{
			return AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE;
		}
		return isIPAllowed(TokenType.OAUTHTOKEN, user, ip) == null ? AccountsConstants.DeviceVerificationMode.NO_RESTRICTION : AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH;
	}

	/**
	 * Whether the chat bar may be shown to the user on the given domain: the domain must be one of
	 * those listed in the setting wms.chatbar.allowed.domains (all when unset).
	 */
	public static boolean isWMSChatBarAllowedDomain(String zuid, String domain)
	{
		String allowed = IAMProxy.getProperty("wms.chatbar.allowed.domains", null);
		if (!isValid(allowed))
		{
			return true;
		}
		for (String d : allowed.split(","))
		{
			if (d.trim().equalsIgnoreCase(domain))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The app accounts set as current while this request was processed, or null if there is none.
	 */
	public static AppAccount[] getAllAppAccount()
	{
		List<AppAccount> accounts = CURRENT.get().appAccounts;
		return accounts.isEmpty() ? null : accounts.toArray(new AppAccount[0]);
	}

	// ---- service settings ----

	/**
	 * The org type of this service's service orgs, from the system configuration
	 * ("serviceorg.type") or the service's entry in AccountsConstants.
	 */
	public static int getServiceOrgType(String serviceName, VO configurations)
	{
		return ORG_TYPE_CACHE.computeIfAbsent("so_" + serviceName, k -> VO.getInteger(configurations == null ? null : configurations.getProperty("serviceorg.type")));
	}

	/**
	 * The org type of this service's app accounts, from the system configuration
	 * ("appaccount.type").
	 */
	public static int getAppAccountTypeByServiceName(String serviceName, VO configurations)
	{
		return ORG_TYPE_CACHE.computeIfAbsent("aa_" + serviceName, k -> VO.getInteger(configurations == null ? null : configurations.getProperty("appaccount.type")));
	}

	public static void clearOrgTypeCache()
	{
		ORG_TYPE_CACHE.clear();
	}

	public static void reinitClientPortalConfigurationCache()
	{
		ORG_TYPE_CACHE.clear();
	}

	public static String getAccountsBuildLabel()
	{
		return getAccountsBuildLabel(IAMProxy.getServiceName());
	}

	/** The build label of this agent as the service records it ("iam.agent.build.label"). */
	public static String getAccountsBuildLabel(String serviceName)
	{
		return Configuration.getString("iam.agent.build.label", getIAMAgentBuildDetails().getProperty("build.label"));
	}

	/** conf/iamagent.properties under the server home, or empty. */
	public static Properties getIAMAgentBuildDetails()
	{
		Properties props = new Properties();
		String home = System.getProperty("server.home");
		if (home != null)
		{
			java.io.File file = new java.io.File(home, "conf/iamagent.properties");
			if (file.isFile())
			{
				try (InputStream in = new java.io.FileInputStream(file))
				{
					props.load(in);
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, null, e);
				}
			}
		}
		return props;
	}

	// ---- codecs ----

	public static byte[] BASE16_DECODE(String hex)
	{
		int len = hex.length();
		byte[] out = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			out[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
		}
		return out;
	}

	public static String BASE64_ENCODE(byte[] bytes, boolean urlSafe)
	{
		return urlSafe ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) : Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] BASE64_DECODE(String text)
	{
		return text.contains("-") || text.contains("_") ? Base64.getUrlDecoder().decode(text) : Base64.getDecoder().decode(text);
	}

}
