/*
 * Hands out dynamic proxies for many account-service interfaces and sends every call on them
 * through one handler, invokeAPI, which decides where each answer comes from. A call first passes
 * a per-method allow check. It may then be answered from objects already attached to the current
 * thread, from a per-request thread-local store, from an in-process or agent cache implementation,
 * or finally by an HTTP call made through IAMPDU, with a statistic recorded at each step. Two
 * lazily created singletons exist, a system-call instance and an agent instance, and nearly all
 * settings live in static fields that both share. Configuration is loaded once by initStatics
 * during the first construction, and postInit then sets up the REST base URL, messaging and
 * statistics.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.MessageIterator;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.AgentCacheReloader;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.jvm.api.CacheAPIAgentCacheImpl;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.messaging.RedisMessageHandler;
import com.zoho.accounts.stats.APIStats;
import com.zoho.conf.Configuration;
import com.zoho.protobuf.Message;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.HTTPTransfererImpl;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class IAMProxy
{
	/**
	 * Created on first use by getDefaultProxyHandler and shared by every no-argument getter of
	 * this instance; its ignoreAgentCache flag is false, so the agent cache stays in play.
	 */
	private ProxyHandler defaultProxyHandler;

	/**
	 * Forwards each interface call to the enclosing instance's invokeAPI and passes itself along,
	 * so invokeAPI can tell plain, client-portal and scheduler calls apart by subclass and read
	 * the cache flag.
	 */
	private class ProxyHandler implements InvocationHandler
	{
		/**
		 * When true, invokeAPI skips the agent cache branch for non-JVM APIs, and the call goes to
		 * the server unless a thread-local source answers first.
		 */
		private boolean ignoreAgentCache;

		public ProxyHandler(boolean ignoreAgentCache)
		{
			this.ignoreAgentCache = ignoreAgentCache;
		}

		public boolean isIgnoreAgentCache()
		{
			return this.ignoreAgentCache;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			return IAMProxy.this.invokeAPI(this, proxy, method, args);
		}
	}

	/**
	 * Carries a zaid for the lifetime of one proxy: invokeAPI passes it to the (String)
	 * constructor of the agent cache implementation, and executeRemoteMethod adds it as
	 * client_zaid and switches to the client server URLs.
	 */
	private class ClientPortalProxyhandler extends ProxyHandler
	{
		private String zaid = null;
		public ClientPortalProxyhandler(String zaidValue, boolean ignoreAgentCache)
		{
			super(ignoreAgentCache);
			this.zaid = zaidValue;
		}

		public String getZaid()
		{
			return this.zaid;
		}

	}

	/**
	 * Always uses the agent cache (it passes false to the parent constructor); executeRemoteMethod
	 * sends the token as a Bearer Authorization header whenever the token is valid.
	 */
	private class SchedulerProxyhandler extends ProxyHandler
	{
		private String schedulerToken = null;
		public SchedulerProxyhandler(String schedulerToken)
		{
			super(false);
			this.schedulerToken = schedulerToken;
		}
		
		public String getSchedulerToken() {
			return this.schedulerToken;
		}

	}

	/**
	 * Fixed at construction and true only for the instance built by _getIAMInstance. It selects
	 * the systemcall request parameter, the allow-list namespace used in isAllowedMethod and the
	 * invoker type recorded in statistics.
	 */
	private boolean isSystemCall = false;
	/**
	 * Per-instance proxy cache, filled on first use by the matching getter and reused afterwards;
	 * the getters are not synchronized, but racing threads would only build equivalent proxies
	 * over the same handler.
	 */
	UserAPI userAPI = null;
	SearchAPI searchAPI = null;
	GroupAPI groupAPI = null;
	OrgAPI orgAPI = null;
	ServiceAPI serviceAPI = null;
	AuthAPI authAPI = null;
	OAuthAPI oauthAPI = null;
	ContactAPI contactAPI = null;
	CryptoAPI cryptoAPI = null;
	PhotoAPI photoAPI = null;
	EventAPI eventAPI = null;
	ServiceOrgAPI serviceOrgAPI = null;
	AuthDomainAPI authDomainAPI = null;
	AuthDomainVOAPI authDomainVOAPI=null;
	AppAccountAPI appAccountAPI = null;
	AppAccountVOAPI appAccountVOAPI = null;
	AuditAPI auditAPI = null;
	RarnAPI rarnAPI = null;
	PushAPI pushAPI = null;
	RoutingPolicyAPI routingPolicyAPI = null;
	ConditionalPolicyAPI conditionalPolicyAPI = null;
	CacheAPI cacheAPI = null;
	UnifiedGroupAPI unifiedGroupAPI = null;
	BulkUserAPI bulkUserAPI = null;
	/**
	 * Static overrides: when one is non-null, the matching getter on every instance returns it
	 * instead of building a proxy, and the zaid-taking getters fall back to it for an invalid
	 * zaid.
	 */
	public static UserAPI serv_userAPI = null;
	public static SearchAPI serv_searchAPI = null;
	public static GroupAPI serv_groupAPI = null;
	public static OrgAPI serv_orgAPI = null;
	public static ServiceAPI serv_serviceAPI = null;
	public static AuthAPI serv_authAPI = null;
	public static OAuthAPI serv_oauthAPI = null;
	public static CryptoAPI serv_cryptoAPI = null;
	public static EventAPI serv_eventAPI = null;
	public static ServiceOrgAPI serv_serviceOrgAPI = null;
	public static AuthDomainAPI serv_authDomainAPI = null;
	public static AuthDomainVOAPI serv_authDomainVOAPI=null;
	public static AppAccountAPI serv_appAccountAPI = null;
	public static AppAccountVOAPI serv_appAccountVOAPI = null;
	public static ClientPortalAPI serv_clientPortalAPI = null;
	public static AuditAPI serv_auditAPI = null;
	public static AuthAPI serv_clientAuthApi = null;
	public static OAuthAPI serv_clientOAuthApi = null;
	public static ContactAPI serv_contactAPI = null;
	public static PushAPI serv_pushAPI = null;
	public static RoutingPolicyAPI serv_routingPolicyAPI = null;
	public static ConditionalPolicyAPI serv_conditionalPolicyAPI = null;
	public static CacheAPI serv_cacheAPI = null;
	public static UnifiedGroupAPI serv_unifiedGroupAPI = null;
	public static BulkUserAPI serv_bulkUserAPI = null;
	
	/**
	 * When set, getClientProxyHandler builds client-portal handlers from this class through its
	 * (String) constructor; if that fails it logs and uses ClientPortalProxyhandler instead.
	 */
	public static Class<InvocationHandler> clientPortalProxyInstance = null;
	/**
	 * Agent singleton (isSystemCall false) from getInstance; the system-call singleton follows.
	 * Both are cleared by resetIAMProxyInstance and rebuilt on next access.
	 */
	static IAMProxy proxyOverHTTP = null;
	static IAMProxy iamInstance = null;
	/**
	 * Milliseconds; system properties may replace them during initStatics, and the setters change
	 * them for every instance because the fields are static.
	 */
	private static int connectionTimeout = 5000;
	private static int readTimeout = 60000;
	private static VO configurations = null;
	private static String iamCookieDomain = null;
	private static String chatInternalServerURL = "http://localhost:8080";
	private static String serviceName = null;
	private static String iamInternalServerURL = "http://localhost:8080/iam";
	private static String iamServerURL = iamInternalServerURL;
	private static String iamInternalApiServerURl = iamServerURL;
	private static String iamInternalClientServerURL = iamServerURL;
	private static String iamClientServerURL = iamInternalClientServerURL;
	private static String iamClientApiServerURL = iamClientServerURL;
	private static String iamDeploymentName = null;
	private static String photoServerURL = "http://localhost:8080/photo";
	private static String photoInternalServerURL = photoServerURL;
	private static String contactsServerURL = "http://localhost:8080/contacts";
	private static String contactsInternalServerURL = contactsServerURL;
	private static String profileServerURL = "http://localhost:8080/profile";
	
	static final Logger logger = Logger.getLogger(IAMProxy.class.getName());

	
	/**
	 * Static, so one successful initStatics covers both singletons; later constructors return at
	 * its first check. It stays false when loading throws, which lets the next construction retry.
	 */
	static boolean initialized = false;



	/**
	 * Service-specific settings filled only by initServiceSpecificConfigurations; they keep these
	 * defaults when the matching properties are absent.
	 */
	private static boolean isServiceOrgEnabled = false;

	private static boolean isSingleServiceOrg = false;

	private static int serviceOrgType = -1;

	private static int orgType = -1;

	private static String tempUserZuid = null;

	private static boolean isAppAccountEnabled = false;
	
	private static boolean clientIAML7Redirection = false;
	
	private static boolean isOptionalAuthEnabled = false;

	/**
	 * Maps a dot-prefixed domain suffix to the same domain without the dot; a configured
	 * "example.com" or ".example.com" both give the key ".example.com" with the value
	 * "example.com".
	 */
	private static Map<String,String> wildCardDomains = null;
	
	private static boolean isMultiServiceEnabled = false;
	
	/**
	 * Filled only when the configured list has at least two entries, which is also the only case
	 * that sets isMultiServiceEnabled.
	 */
	private static List<Integer> multiOrgTypes = null;

	
	/**
	 * Exact load-balancer addresses, with IPv6 ones normalised by IPUtil; the range list holds
	 * "start-end" strings. initL7IPsConfigurations replaces each list as a whole instead of
	 * editing it, so a reader sees either the old list or the new one.
	 */
	private static List<String> lbSSLIPCache = new ArrayList<>(100);
	private static List<String> lbSSLIPRangeCache = new ArrayList<>(100);

	/**
	 * Wire-format codes handed to IAMPDU through the format field.
	 */
	public static final int XML_FORMAT = 1;
	public static final int JSON_FORMAT = 2;
	public static final int CS_INSTANCE = 3;
	
	/**
	 * Instances come only from getInstance and _getIAMInstance, which keeps the two singletons the
	 * only instances.
	 */
	private IAMProxy()
	{
		this(false);
	}

	/**
	 * initStatics is a no-op once initialization has succeeded, so only the first instance built
	 * pays for the configuration fetch.
	 */
	private IAMProxy(boolean isSystemCall)
	{
		this.isSystemCall = isSystemCall;
		initStatics();
	}

	/**
	 * Takes the same class lock as the singleton getters, so no getter can create an instance
	 * while the reset is in progress. Clearing initialized makes the next construction reload all
	 * configuration. Proxies already handed out keep their old enclosing instance, and the serv_
	 * overrides are left as they are.
	 */
	public static void resetIAMProxyInstance()
	{
		synchronized (IAMProxy.class)
		{
			IAMProxy.initialized = false;
			proxyOverHTTP = null;
			iamInstance = null;
			IAMUtil.clearOrgTypeCache();
			RedisMessageHandler.reInitMessageThread();
			logger.log(Level.INFO, "\n\n\n\nIAM_INFO_STATEMENT - IAMProxy instance cleared\n\n\n\n");
		}
	}

	/**
	 * Order matters: the system configuration is fetched through getServiceAPI, which runs through
	 * this instance's own invokeAPI and IAMPDU, so the internal server URL must be settled first.
	 * Every later URL is derived from the fetched configuration, and any failure throws a
	 * RuntimeException out of the constructor.
	 */
	void initStatics()
	{
		if (initialized){
			return;
		}

		logger.log(Level.INFO, "\n\n\n\nIAM_INFO_STATEMENT - Going to initialize {0} IAMProxy instance\n\n\n\n", isSystemCall ? "SystemCall" : "Agent");
		// The property must parse as an int; a non-numeric value throws NumberFormatException out
		// of the constructor before any fetch.
		connectionTimeout = Integer.parseInt(System.getProperty("com.adventnet.iam.connectionTimeout", String.valueOf(connectionTimeout)));
		readTimeout = Integer.parseInt(System.getProperty("com.adventnet.iam.readTimeout", String.valueOf(readTimeout)));
		// A name given earlier through setServiceName wins over the service.name system property.
		if(!IAMUtil.isValid(serviceName)) {
			serviceName = System.getProperty("service.name");
		}

		// The Configuration value wins over the system property; when neither is set, the current
		// value, such as one from setIAMInternalServerURL, is kept.
		if(IAMUtil.isValid(Configuration.getString("com.adventnet.iam.internal.server"))) {
			iamInternalServerURL = Configuration.getString("com.adventnet.iam.internal.server");
		}else {
		iamInternalServerURL = System.getProperty("com.adventnet.iam.internal.server", iamInternalServerURL);
		}
		
		try
		{
			configurations = getServiceAPI().getSystemConfiguration(serviceName);
			// A missing or empty configuration counts as failure; this RuntimeException is
			// rethrown unchanged by the catch below, and initialized stays false.
			if (configurations == null || configurations.getData() == null || configurations.getData().isEmpty())
			{
				throw new RuntimeException("Accounts System Configuratios are null");
			}
			
			ArrayList<AppResourceProto.App.Configuration> accConfigurations =  getServiceAPI().getAccountsConfigurations();
			AccountsConfiguration.initConfiguration(accConfigurations);

		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, null, e);

			// Checked exceptions are replaced by a RuntimeException that names the server URL; the
			// original is only logged at WARNING.
			if(e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			throw new RuntimeException("Unable to connect to IAM Server "+iamInternalServerURL);
		}
		// iam.deployment.name is preferred and de.name is the fallback; both may be absent,
		// leaving the name null.
		iamDeploymentName = Configuration.getString("iam.deployment.name",null);
		if(iamDeploymentName == null){
			iamDeploymentName = Configuration.getString("de.name",null);
		}
		iamInternalServerURL = configurations.getProperty("iam.internal.server", iamInternalServerURL);
		
		photoServerURL = configurations.getProperty("photo.server.url", iamInternalServerURL);
		photoInternalServerURL = configurations.getProperty("internal.photo.server.url", photoServerURL);
		contactsServerURL = configurations.getProperty("contacts.server.url", iamInternalServerURL);
		contactsInternalServerURL = configurations.getProperty("internal.contacts.server.url", contactsServerURL);
		chatInternalServerURL = configurations.getProperty("internal.chat.server.url", chatInternalServerURL);
		
		// Defaults to the class-load value of iamServerURL, the localhost URL, not to the
		// configured internal URL; the client URL then defaults to this result.
		iamServerURL = configurations.getProperty("iam.server.url", iamServerURL);
		iamInternalApiServerURl = configurations.getProperty("api.server.url", iamInternalServerURL);
		iamClientServerURL = configurations.getProperty("iam.client.server.url", iamServerURL);
		iamInternalClientServerURL = configurations.getProperty("client.server.url", iamInternalServerURL);
		iamClientApiServerURL = configurations.getProperty("clientapi.server.url", iamInternalClientServerURL);
		// Only a case-insensitive "true" enables the agent cache. Clearing
		// isACExcludeMethodsInited makes isAgentCacheMethodExcluded reload the exclusion pattern
		// on its next call.
		isAgentCacheEnabled = "true".equalsIgnoreCase(configurations.getProperty("agentcache.enabled", "false"));
		isACExcludeMethodsInited = false;
		isMethodRestrictEnabled = "true".equalsIgnoreCase(configurations.getProperty("enable.agent.method.restriction", "false"));
		isThreadLocalStoreEnabled = "true".equalsIgnoreCase(configurations.getProperty("enable.agent.threadlocal.store", "false"));
		isThreadLocalStoreEnabledForNull = "true".equalsIgnoreCase(configurations.getProperty("enable.threadlocal.store.for.null", "false"));
		// Unlike the flags above, clearance defaults to true, so update APIs clear the current
		// user cache unless the property says otherwise.
		isThreadLocalClearanceEnabled = "true".equalsIgnoreCase(configurations.getProperty("enable.threadlocal.clearance", "true"));
		iamCookieDomain = configurations.getProperty("iam.cookie.domain", IAMUtil.getCookieDomain(iamServerURL));
		// Publishes read-only mode as a JVM-wide system property, with the value "false" when the
		// configuration omits it.
		System.setProperty("accounts.readonly.mode", configurations.getProperty("accounts.readonly.mode","false"));
		profileServerURL = configurations.getProperty("profile.server.url", contactsServerURL);
		// A missing or empty property leaves the existing L7 IP lists untouched.
		String lbsslips = configurations.getProperty("lb.ssl.remote.ips");
		initL7IPsConfigurations(lbsslips);
		initServiceSpecificConfigurations();
		
		// Set only after every step above has succeeded, so a partial load is retried in full by
		// the next constructor.
		initialized = true;

		logger.log(Level.INFO, "\n\n\n\nIAM_INFO_STATEMENT - initialized {0} IAMProxy instance\n\n\n\n", isSystemCall ? "SystemCall" : "Agent");
	}

	/**
	 * Calling _getIAMInstance may itself create the system instance, so this check can make
	 * network calls and throw while the first initialization runs.
	 */
	public static boolean isIAMInited() {
		return initialized && _getIAMInstance() != null;
	}

	private static void initL7IPsConfigurations(String lbsslips) {
		if(IAMUtil.isValid(lbsslips)) {
			String [] lbsslipsArr = lbsslips.split(",");
			ArrayList<String> tempLbSSLIPCache = new ArrayList<String>();
			ArrayList<String> tempLbSSLIPRangeCache = new ArrayList<String>();
			for(String lbsslip : lbsslipsArr) {
				if(lbsslip.indexOf('-') != -1) {
					tempLbSSLIPRangeCache.add(lbsslip.trim());
				}
				else {
					String ip = lbsslip.contains(":") ? com.adventnet.iam.security.IPUtil.toIpv6FormattedAddress(lbsslip.trim()) : lbsslip.trim();
					tempLbSSLIPCache.add(ip);
				}
			}
			IAMProxy.lbSSLIPCache = tempLbSSLIPCache;
			IAMProxy.lbSSLIPRangeCache = tempLbSSLIPRangeCache;
		}
	}

	/**
	 * Double-checked creation under the class lock. The system-call instance is built first, so
	 * the first initStatics and postInit run with isSystemCall true before the agent instance
	 * exists.
	 */
	public static IAMProxy getInstance()
	{
		if (proxyOverHTTP == null)
		{
			synchronized (IAMProxy.class)
			{
				if (proxyOverHTTP == null)
				{
					_getIAMInstance();
					IAMProxy newProxy = new IAMProxy(false);
					proxyOverHTTP = newProxy;
				}
			}
		}
		return proxyOverHTTP;
	}

	/**
	 * iamInstance is assigned before postInit, so calls inside postInit that reach _getIAMInstance
	 * again on this thread (isAccountsService, createRedisStatsThread) get this instance instead
	 * of creating another. The class lock is reentrant, which allows that nesting. The instance
	 * stays assigned even if postInit throws.
	 */
	public static IAMProxy _getIAMInstance()
	{
		if (iamInstance == null)
		{
			synchronized (IAMProxy.class)
			{
				// skip is true when no instance exists yet, which is exactly when one is created.
				boolean skip = iamInstance == null;
				if(skip){
					IAMProxy proxy = new IAMProxy(true);
					iamInstance = proxy;
					iamInstance.postInit();
				}
			}
		}

		return iamInstance;
	}
	
	/**
	 * Forces initialization first, so configurations is loaded before it is read, unless
	 * initStatics threw.
	 */
	public static String getProperty(String key,String defaultValue) {
		_getIAMInstance();
		return configurations.getProperty(key, defaultValue);
	}
	
	/**
	 * Passed to IAMPDU both to encode requests and to decode responses; XML unless it is changed.
	 */
	int format = XML_FORMAT;
	/**
	 * Pattern shared by the no-argument getters: a static serv_ override wins; otherwise one proxy
	 * per instance is built lazily over the default handler with the thread's context class
	 * loader.
	 */
	public OrgAPI getOrgAPI()
	{
		if(serv_orgAPI != null){
			return serv_orgAPI;
		}

		if (this.orgAPI == null)
		{
			this.orgAPI = (OrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { OrgAPI.class }, getDefaultProxyHandler());
		}
		return this.orgAPI;
	}

	/**
	 * Builds a new proxy on every call, each with its own client-portal handler; nothing is cached
	 * and serv_orgAPI is not consulted. An invalid zaid falls back to the plain getter.
	 */
	public OrgAPI getOrgAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getOrgAPI();
		}
		return (OrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { OrgAPI.class }, getClientProxyHandler(zaid));
	}
	
	/**
	 * Unlike the zaid variants, an invalid token throws instead of falling back; a new scheduler
	 * proxy is built on every call.
	 */
	public OrgAPI getSchedulerOrgAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (OrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { OrgAPI.class }, getSchedulerProxyHandler(schedulerToken));
	}

	public GroupAPI getGroupAPI() {
		if(serv_groupAPI != null){
			return serv_groupAPI;
		}

		if (this.groupAPI == null) {
			this.groupAPI = (GroupAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{GroupAPI.class}, getDefaultProxyHandler());
		}
		return this.groupAPI;
	}

	public GroupAPI getGroupAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getGroupAPI();
		}
		return (GroupAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{GroupAPI.class}, getClientProxyHandler(zaid));
	}

	public GroupAPI getSchedulerGroupAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (GroupAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{GroupAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}

	public UnifiedGroupAPI getUnifiedGroupAPI(){
		if(serv_unifiedGroupAPI != null){
			return serv_unifiedGroupAPI;
		}

		if(this.unifiedGroupAPI == null)
		{
			this.unifiedGroupAPI = (UnifiedGroupAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{UnifiedGroupAPI.class}, getDefaultProxyHandler());
		}

		return  this.unifiedGroupAPI;
	}

	public UserAPI getUserAPI()
	{
		if(serv_userAPI != null){
			return serv_userAPI;
		}

		if (this.userAPI == null)
		{
			this.userAPI = (UserAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { UserAPI.class }, getDefaultProxyHandler());
		}
		return this.userAPI;
	}

	public UserAPI getUserAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getUserAPI();
		}
		return (UserAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { UserAPI.class }, getClientProxyHandler(zaid));
	}
	
	public UserAPI getSchedulerUserAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (UserAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { UserAPI.class }, getSchedulerProxyHandler(schedulerToken));
	}

	public SearchAPI getSearchAPI()
	{
		if(serv_searchAPI != null){
			return serv_searchAPI;
		}

		if (this.searchAPI == null)
		{
			this.searchAPI = (SearchAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { SearchAPI.class }, getDefaultProxyHandler());
		}
		return this.searchAPI;
	}

	public ServiceAPI getServiceAPI()
	{
		if(serv_serviceAPI != null){
			return serv_serviceAPI;
		}

		if (this.serviceAPI == null)
		{
			this.serviceAPI = (ServiceAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { ServiceAPI.class }, getDefaultProxyHandler());
		}
		return this.serviceAPI;
	}

	public AuthAPI getAuthAPI()
	{
		if(serv_authAPI != null){
			return serv_authAPI;
		}

		if (this.authAPI == null)
		{
			this.authAPI = (AuthAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { AuthAPI.class }, getDefaultProxyHandler());
		}
		return this.authAPI;
	}

	public OAuthAPI getOAuthAPI()
	{
		if(serv_oauthAPI != null){
			return serv_oauthAPI;
		}

		if (this.oauthAPI == null)
		{
			this.oauthAPI = (OAuthAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { OAuthAPI.class }, getDefaultProxyHandler());
		}
		return this.oauthAPI;
	}
	
	/**
	 * The client override is checked only after the zaid passes validation, and when it is set it
	 * is returned for every zaid alike.
	 */
	public OAuthAPI getOAuthAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getOAuthAPI();
		}
		if (serv_clientOAuthApi != null)
		{
			return serv_clientOAuthApi;
		}
		return (OAuthAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { OAuthAPI.class }, getClientProxyHandler(zaid));
	}

	/**
	 * Same order as the OAuth variant: a valid zaid first, then serv_clientAuthApi, then a fresh
	 * client-portal proxy.
	 */
	public AuthAPI getAuthAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getAuthAPI();
		}
		if (serv_clientAuthApi != null)
		{
			return serv_clientAuthApi;
		}
		return (AuthAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { AuthAPI.class }, getClientProxyHandler(zaid));
	}

	public EventAPI getEventAPI()
	{
		if(serv_eventAPI != null){
			return serv_eventAPI;
		}

		if (this.eventAPI == null)
		{
			this.eventAPI = (EventAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { EventAPI.class }, getDefaultProxyHandler());
		}
		return this.eventAPI;
	}

	public ContactAPI getContactAPI()
	{
		if(serv_contactAPI != null){
			return serv_contactAPI;
		}

		if (this.contactAPI == null)
		{
			this.contactAPI = (ContactAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { ContactAPI.class }, getDefaultProxyHandler());
		}
		return this.contactAPI;
	}

	public CryptoAPI getCryptoAPI()
	{
		if(serv_cryptoAPI != null){
			return serv_cryptoAPI;
		}

		if (this.cryptoAPI == null)
		{
			this.cryptoAPI = (CryptoAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { CryptoAPI.class }, getDefaultProxyHandler());
		}
		return this.cryptoAPI;
	}

	/**
	 * Has no static override. Its addPhoto calls never reach the server through IAMPDU, because
	 * invokeAPI diverts them to uploadPhoto.
	 */
	public PhotoAPI getPhotoAPI()
	{
		if (this.photoAPI == null)
		{
			this.photoAPI = (PhotoAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { PhotoAPI.class }, getDefaultProxyHandler());
		}
		return this.photoAPI;
	}

	public ServiceOrgAPI getServiceOrgAPI() {
		if(serv_serviceOrgAPI != null){
			return serv_serviceOrgAPI;
		}

		if (this.serviceOrgAPI == null) {
			this.serviceOrgAPI = (ServiceOrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ServiceOrgAPI.class}, getDefaultProxyHandler());
		}
		return this.serviceOrgAPI;
	}
	
	public ServiceOrgAPI getSchedulerServiceOrgAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (ServiceOrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ServiceOrgAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}

	public ServiceOrgAPI getServiceOrgAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getServiceOrgAPI();
		}

		return (ServiceOrgAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ServiceOrgAPI.class}, getClientProxyHandler(zaid));
	}

	public AuthDomainAPI getAuthDomainAPI() {
		if(serv_authDomainAPI != null){
			return serv_authDomainAPI;
		}

		if (this.authDomainAPI == null) {
			this.authDomainAPI = (AuthDomainAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainAPI.class}, getDefaultProxyHandler());
		}
		return this.authDomainAPI;
	}

	public AuthDomainAPI getAuthDomainAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getAuthDomainAPI();
		}
		return (AuthDomainAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainAPI.class}, getClientProxyHandler(zaid));
	}
	
	public AuthDomainAPI getSchedulerAuthDomainAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (AuthDomainAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}

	public AuthDomainVOAPI getAuthDomainVOAPI() {
		if(serv_authDomainVOAPI != null){
			return serv_authDomainVOAPI;
		}

		if(this.authDomainVOAPI == null) {
			this.authDomainVOAPI = (AuthDomainVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainVOAPI.class}, getDefaultProxyHandler());
		}

		return this.authDomainVOAPI;
	}

	public AuthDomainVOAPI getAuthDomainVOAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getAuthDomainVOAPI();
		}
		return (AuthDomainVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainVOAPI.class}, getClientProxyHandler(zaid));
	}

	public AuthDomainVOAPI getSchedulerAuthDomainVOAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (AuthDomainVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AuthDomainVOAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}

	@Deprecated
	public AppAccountAPI getAppAccountAPI() {
		if(serv_appAccountAPI != null){
			return serv_appAccountAPI;
		}

		if (this.appAccountAPI == null) {
			this.appAccountAPI = (AppAccountAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountAPI.class}, getDefaultProxyHandler());
		}
		return this.appAccountAPI;
	}

	@Deprecated
	public AppAccountAPI getSchedulerAppAccountAPI(String schedulerToken) {
		if (!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (AppAccountAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}
	@Deprecated
	public AppAccountAPI getAppAccountAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getAppAccountAPI();
		}
		return (AppAccountAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountAPI.class}, getClientProxyHandler(zaid));
	}

	public AppAccountVOAPI getSchedulerAppAccountVOAPI(String schedulerToken) {
		if (!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (AppAccountVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountVOAPI.class}, getSchedulerProxyHandler(schedulerToken));
	}


	public AppAccountVOAPI getAppAccountVOAPI() {
		if(serv_appAccountVOAPI != null){
			return serv_appAccountVOAPI;
		}

		if(this.appAccountVOAPI == null) {
			this.appAccountVOAPI = (AppAccountVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountVOAPI.class}, getDefaultProxyHandler());
		}
		return this.appAccountVOAPI;
	}

	public AppAccountVOAPI getAppAccountVOAPI(String zaid) {
		if(!IAMUtil.isValid(zaid)) {
			return getAppAccountVOAPI();
		}
		return (AppAccountVOAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{AppAccountVOAPI.class}, getClientProxyHandler(zaid));
	}

	/**
	 * An invalid zaid throws CP102 instead of falling back, because there is no non-client
	 * ClientPortalAPI to fall back to.
	 */
	public ClientPortalAPI getClientPortalAPI(String zaid) throws IAMException {
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
		if(serv_clientPortalAPI != null){
			return serv_clientPortalAPI;
		}

		return (ClientPortalAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ClientPortalAPI.class}, getClientProxyHandler(zaid));
	}
	public CacheAPI getCacheAPI() {
		if(serv_cacheAPI != null){
			return serv_cacheAPI;
		}

		if(this.cacheAPI == null) {
			this.cacheAPI = (CacheAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{CacheAPI.class}, getDefaultProxyHandler());
		}

		return this.cacheAPI;
	}

	public PushAPI getPushAPI() {
		if(serv_pushAPI != null){
			return serv_pushAPI;
		}

		if(this.pushAPI == null) {
			this.pushAPI = (PushAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{PushAPI.class}, getDefaultProxyHandler());
		}

		return this.pushAPI;
	}

	public RoutingPolicyAPI getRoutingPolicyAPI() {
		if(serv_routingPolicyAPI != null){
			return serv_routingPolicyAPI;
		}

		if(this.routingPolicyAPI == null) {
			this.routingPolicyAPI = (RoutingPolicyAPI)Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{RoutingPolicyAPI.class}, getDefaultProxyHandler());
		}
		return this.routingPolicyAPI;
	}

	public ConditionalPolicyAPI getConditionalPolicyAPI(){
		if(serv_conditionalPolicyAPI != null){
			return serv_conditionalPolicyAPI;
		}

		if(this.conditionalPolicyAPI == null){
			this.conditionalPolicyAPI = (ConditionalPolicyAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{ConditionalPolicyAPI.class}, getDefaultProxyHandler());
		}
		return this.conditionalPolicyAPI;
	}
	
	public BulkUserAPI getBulkUserAPI() {
		if(serv_bulkUserAPI != null){
			return serv_bulkUserAPI;
		}

		if(bulkUserAPI == null) {
			bulkUserAPI = (BulkUserAPI)Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{BulkUserAPI.class}, getDefaultProxyHandler());
		}
		return this.bulkUserAPI;
	}
	
	public BulkUserAPI getSchedulerBulkUserAPI(String schedulerToken) {
		if(!IAMUtil.isValid(schedulerToken)) {
			throw new IllegalArgumentException("Invalid Scheduler Token");
		}
		return (BulkUserAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { BulkUserAPI.class }, getSchedulerProxyHandler(schedulerToken));
	}
	
    /**
     * Maps the simple name of a method's declaring interface to a cache implementation class. A
     * constant applies only to methods declared in an interface of exactly its name: a method
     * declared in UserAPIAgentCache resolves to UserAPIAgentCache, while one declared directly in
     * UserAPI resolves to nothing and so counts as an update API in isUpdateAPI.
     */
    private static enum AgentCacheImpl{
    	ServiceAPIAgentCache( ServiceAPIAgentCacheImpl.class.getName() ),
        UserAPIAgentCache( "com.zoho.accounts.cache.api.UserAPIAgentCacheImpl" ),
    	GroupAPIAgentCache( "com.zoho.accounts.cache.api.GroupAPIAgentCacheImpl" ),
    	OrgAPIAgentCache( "com.zoho.accounts.cache.api.OrgAPIAgentCacheImpl" ),
    	CryptoAPIAgentCache( "com.zoho.accounts.cache.api.CryptoAPIAgentCacheImpl" ),
    	AuthAPIAgentCache( "com.zoho.accounts.cache.api.AuthAPIAgentCacheImpl" ),
    	AuthDomainAPIAgentCache( "com.zoho.accounts.cache.api.AuthDomainAPIAgentCacheImpl" ),
    	AuthDomainVOAPIAgentCache( "com.zoho.accounts.cache.api.AuthDomainVOAPIAgentCacheImpl" ),
    	ServiceOrgAPIAgentCache( "com.zoho.accounts.cache.api.ServiceOrgAPIAgentCacheImpl" ),
    	AppAccountAPIAgentCache( "com.zoho.accounts.cache.api.AppAccountAPIAgentCacheImpl" ),
    	AppAccountVOAPIAgentCache( "com.zoho.accounts.cache.api.AppAccountVOAPIAgentCacheImpl" ),
    	OAuthAPIAgentCache( "com.zoho.accounts.cache.api.OAuthAPIAgentCacheImpl" ),
    	ClientPortalAPIAgentCache( "com.zoho.accounts.cache.api.ClientPortalAPIAgentCacheImpl" ),
    	AuditAPIAgentCache( "com.zoho.accounts.cache.api.AuditAPIAgentCacheImpl" ),
    	PushAPIAgentCache( "com.zoho.accounts.cache.api.PushAPIAgentCacheImpl" ),
    	RoutingPolicyAPICache( "com.zoho.accounts.cache.api.RoutingPolicyAPIAgentCacheImpl" ),
    	ConditionalPolicyAgentCache( "com.zoho.accounts.cache.api.ConditionalPolicyAgentCacheImpl" ),
    	CacheAPIAgentCache( CacheAPIAgentCacheImpl.class.getName() ),
    	BulkUserAPIAgentCache( "com.zoho.accounts.cache.api.BulkUserAPIAgentCacheImpl"),
    	;
    	
    	/**
    	 * The class name is resolved lazily through RESTUtil.getClass, so a missing implementation
    	 * shows up only when it is first used.
    	 */
    	private  String className;
    	/**
    	 * Shared no-zaid instance, created on first use without locking and kept for the life of
    	 * the JVM.
    	 */
    	private  Object instance;
    	
    	AgentCacheImpl( String className ){
    		this.className = className;
    	}
    	
    	Object getInstance() {
    		return getInstance(null);
    	}
    	
    	// A client portal zaid always gets a fresh instance; otherwise one shared instance is cached
    	Object getInstance(String zaid) {
    		// A zaid needs a (String) constructor on the implementation. If construction fails,
    		// the exception is logged and the cached shared instance is returned, which is null
    		// until a no-zaid call has succeeded.
    		boolean isValidZaid = IAMUtil.isValid(zaid);
    		if( instance == null || isValidZaid ) {
    			try
    			{
    				if(isValidZaid) {
    					return RESTUtil.getClass( className ).getDeclaredConstructor(String.class).newInstance(zaid);
    				}
    				else {
    					instance =  RESTUtil.getClass( className ).newInstance();
    				}
    			}
    			catch ( Exception e )
    			{
    				logger.log(Level.INFO, "AgentCacheImpl @@@ getInstance @@@ className {0}", new Object[] {this.className});
    				logger.log(Level.SEVERE, "Error Occurred", e);
    			}
    		}
    		
        	return instance;
    	}
    	
    	/**
    	 * Returns null for an unknown name when silent; otherwise it rethrows the
    	 * IllegalArgumentException from the enum's valueOf.
    	 */
    	static AgentCacheImpl valueOf( String agentCache, boolean isSlient ) {
    		AgentCacheImpl value = null;
    		try
    		{
    			value = valueOf( agentCache );
    		}
    		catch ( Exception ex )
    		{
    			logger.log(Level.FINE, "Enum constant not found", ex);
    			if( ! isSlient ) {
    				throw ex;
    			}
    		}
    		
    		return value;
    	}
    }
    
    /**
     * Each constant answers some annotated methods from objects already bound to the current
     * thread, but only when the comma-joined arguments identify that object. A null result means
     * the call was not answered, and invokeAPI moves on to its other sources.
     */
    public static enum ThreadLocalInstances {
    	NONE {
    		@Override
    		public boolean isValidForFetch() {
    			return false;
    		}
    	},
		/**
		 * Matches only when the joined arguments equal the current user's ZUID; methods not listed
		 * return null. Boolean answers count as hits even when false: isValidZUID gives false for
		 * statuses 3 and 4, and isOrgUser is true whenever ZOID is not -1.
		 */
		USER_WITH_ZUID {
    		@Override
    		public Object validateAndGet(String zuid, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValidZid(zuid)) {
    				User user = IAMUtil.getCurrentUser();
    				if(user != null && user.getZuid().equals(zuid)) {
    					switch(method.getName()) {
    						case "getUserFromZUID" :
    						case "getUser" :  return user;
    						case "isValidZUID" : return user.getUserStatus() != 3 && user.getUserStatus() != 4;
    						case "getUserEmail" : return user.getEmails();
    						case "getUserName" : return user.getLoginName();
    						// An uninitialised preference returns null, so the call falls through
    						// to the caches and the server instead of returning an empty
    						// preference.
    						case "getUserPreference" : return user.isUserPreferenceInited() ? user.getUserPreference() : null;
    						case "getZOID" : return user.getZOID();
    						case "isOrgUser" : return user.getZOID() != -1;
    					}
    				}
    			}
    			return null;
    		}
    	},
		/**
		 * Skipped for client-portal requests. The existence checks can only answer true here: an
		 * email that does not belong to the current user is never answered false locally and goes
		 * on to the server.
		 */
		USER_WITH_EMAIL {
    		@Override
    		public Object validateAndGet(String emailIdOrUserName, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(emailIdOrUserName) && !isClientPortalRequest) {
    				User user = IAMUtil.getCurrentUser();
    				if(user != null && user.containsEmail(emailIdOrUserName)) {
    					switch(method.getName()) {
    						case "getUser" : return user;
    						case "getUserEmail" :
    						case "getEmail" : return user.getEmail(emailIdOrUserName);
    						case "isEmailExist" :
    						case "isUserExist" : return true;
    					}
    				}
    			}
    			return null;
    		}
    	},
		/**
		 * Returns the current user for any method name, provided the argument equals the ticket
		 * bound to the thread and a current user exists.
		 */
		USER_WITH_TICKET {
    		@Override
    		public Object validateAndGet(String ticket, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(ticket)) {
    				String currTicket = IAMUtil.getCurrentTicket();
    				
    				User user = IAMUtil.getCurrentUser();
    				if(IAMUtil.isValid(currTicket) && user != null && currTicket.equals(ticket)) {
    					return user;
    				}
    			}
    			return null;
    		}
    	},
		/**
		 * Accepts two identifier forms, "orgType,zaaid" or "orgType,ZOID,screenName"; with org
		 * type 5 and zaaid 77, arguments joined as "5,77" match the first form.
		 */
		APPACCOUNT {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				AppAccount appAccount = IAMUtil.getCurrentAppAccount();
    				if(appAccount != null) {
    					String identifier = String.join(",", String.valueOf(appAccount.getOrgType()), appAccount.getZaaid());
    					if(identifier.equals(value)) {
    						return appAccount;
    					}
    					identifier = String.join(",", String.valueOf(appAccount.getOrgType()), String.valueOf(appAccount.getZOID()), appAccount.getScreenName());
    					if(identifier.equals(value)) {
    						return appAccount;
    					}
    				}
    			}
    			return null;
    		}
    	},
    	/**
    	 * Requires exactly three parts, "orgType,zaaid,zuid", plus an active current account
    	 * member whose ZAAID and ZUID match the same parts, so the app account is returned only to
    	 * one of its own members.
    	 */
    	APPACCOUNT_WITH_ZUID {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				AppAccount appAccount = IAMUtil.getCurrentAppAccount();
    				AccountMember accMember = IAMUtil.getCurrentAccountMember();
    				String [] ids = value.split(",");
    				if(appAccount != null && accMember != null && ids.length == 3 && accMember.isActive() && String.valueOf(appAccount.getOrgType()).equals(ids[0]) &&
    				   appAccount.getZaaid().equals(ids[1]) && String.valueOf(accMember.getZAAID()).equals(ids[1]) && accMember.getZuid().equals(ids[2]) ) {
    					return appAccount;
    				}
    			}
    			return null;
    		}
    	},
		/**
		 * Matches "orgType,zsoid" against the service org bound to the thread.
		 */
		SERVICEORG {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				ServiceOrg serviceOrg = IAMUtil.getCurrentServiceOrg();
    				if(serviceOrg != null) {
    					String identifier = String.join(",", String.valueOf(serviceOrg.getOrgType()), serviceOrg.getZsoid());
    					if(identifier.equals(value)) {
    						return serviceOrg;
    					}
    				}
    			}
    			return null;
    		}
    	},
    	/**
    	 * Same three-part check as APPACCOUNT_WITH_ZUID, here against the current service org and
    	 * an active member of it.
    	 */
    	SERVICEORG_WITH_ZUID {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				ServiceOrg serviceOrg = IAMUtil.getCurrentServiceOrg();
    				ServiceOrgMember serviceOrgMember = IAMUtil.getCurrentServiceOrgMember();
    				String [] ids = value.split(",");
    				if(serviceOrg != null && serviceOrgMember != null && ids.length == 3 && serviceOrgMember.isActive() && String.valueOf(serviceOrg.getOrgType()).equals(ids[0]) &&
    				   serviceOrg.getZsoid().equals(ids[1]) && String.valueOf(serviceOrgMember.getZSOID()).equals(ids[1]) && serviceOrgMember.getZuid().equals(ids[2]) ) {
    					return serviceOrg;
    				}
    			}
    			return null;
    		}
    	},
    	/**
    	 * The identifier is "orgType,ZAAID,zuid", built from the member's own fields.
    	 */
    	ACCOUNTMEMBER {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				AccountMember accountMember = IAMUtil.getCurrentAccountMember();
    				if(accountMember != null) {
    					String identifier = String.join(",", String.valueOf(accountMember.getOrgType()), String.valueOf(accountMember.getZAAID()), accountMember.getZuid());
    					if(identifier.equals(value)) {
    						return accountMember;
    					}
    				}
    			}
    			return null;
    		}
    	},
    	/**
    	 * The identifier is "orgType,ZSOID,zuid", built from the member's own fields.
    	 */
    	SERVICEORGMEMBER {
    		@Override
    		public Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
    			if(IAMUtil.isValid(value)) {
    				ServiceOrgMember serviceOrgMember = IAMUtil.getCurrentServiceOrgMember();
    				if(serviceOrgMember != null) {
    					String identifier = String.join(",", String.valueOf(serviceOrgMember.getOrgType()), String.valueOf(serviceOrgMember.getZSOID()), serviceOrgMember.getZuid());
    					if(identifier.equals(value)) {
    						return serviceOrgMember;
    					}
    				}
    			}
    			return null;
    		}
    	};
		
		/**
		 * Default for constants without an override, so NONE and any new constant never answer a
		 * call.
		 */
		Object validateAndGet(String value, Method method, boolean isClientPortalRequest) {
			return null;
		}
		
		/**
		 * A constant is used only if its lower-case name appears in the configured comma-separated
		 * list of allowed instances; NONE is always excluded by its override.
		 */
		public boolean isValidForFetch() {
			return AccountsConfiguration.ALLOWED_THREADLOCALS_INSTANCES.checkCommaSpearatedList(name().toLowerCase(), false);
		}
	}

	/**
	 * Sources are tried in a fixed order: special photo and listener cases, the allow check,
	 * iterator returns, thread-bound objects, the per-request store, JVM or agent caches, page
	 * iteration, and finally the server. After a result is found it is stored for the request, may
	 * clear the user cache, and is tagged with its data source.
	 */
	@SuppressWarnings("unchecked")
	public Object invokeAPI(ProxyHandler proxyHandler, Object proxy, Method m, Object[] args) throws Throwable
	{
		try {
			// Compares the exact declaring interface, so a method ContactAPI inherits from another
			// interface does not count as a contact method here.
			boolean isContactAPI = (m.getDeclaringClass() == (ContactAPI.class));
			boolean isPhotoAPI = (m.getDeclaringClass() == (PhotoAPI.class));
			boolean isEventAPI = (m.getDeclaringClass() == (EventAPI.class));

			String methodName = m.getName();
			// Photo uploads go straight to uploadPhoto and skip the allow check, every cache,
			// statistics and the data-source tag.
			if (isPhotoAPI && ("addPhoto".equals(methodName)))
			{
				return uploadPhoto(args);
			}
			// Contact photos are downloaded directly with photo type 3.
			if (isContactAPI && ("getContactPhoto".equals(methodName)))
			{
				return downloadPhoto(args, 3);
			}
	
			// The local dispatcher keeps the caller's listener, and the call then continues with a
			// new Listener built from that listener's data in its place.
			if (isEventAPI && "registerListener".equals(methodName))
			{
				Listener l = (Listener) args[0];
				EventDispatcher.addListener(l);
				args[0] = new Listener(l.getData());
			}
	
			// Contact and service methods skip the allow check. Exempting service methods also
			// keeps isAllowedMethod, which itself calls ServiceAPI, from checking its own calls.
			boolean isContactApi = isContactAPI || m.getDeclaringClass() == ContactAgentCacheAPI.class;
			boolean isServiceApi = isServiceAPI( m.getDeclaringClass() );
	
			String uniqueMethodId = null;	
			if ( ! isContactApi && ! isServiceApi ) {
				uniqueMethodId = IAMPDU.getNewUniqueId(m);
				if( !isAllowedMethod(uniqueMethodId) ) {
					// The system-call instance fails with ACL04 and the agent instance with ACL03,
					// so the error code shows which allow list refused the method.
					if( isSystemCall ) {
						logger.log(Level.SEVERE, "This API is not allowed to use via systemCall, contact IAM - Accounts :: ServiceName: {0} Class: {1}, MethodName : {2}",new Object[] {serviceName,m.getDeclaringClass().getCanonicalName(),IAMPDU.getUniqueId(m)});
						throw new IAMException(IAMException.IAMErrorCode.ACL04, "This API is not allowed to use through systemCall");
					}
					logger.log(Level.SEVERE, "Service Not Allowed to use this API :: ServiceName: {0} Class: {1}, MethodName : {2}",new Object[] {serviceName,m.getDeclaringClass().getCanonicalName(),IAMPDU.getUniqueId(m)});
					throw new IAMException(IAMException.IAMErrorCode.ACL03, "Service Not Allowed to use this API");
				}
			}
	
			// Any method returning an Iterator gets a lazy iterator at once and never reaches the
			// caches or the server at this point. An iterator offered by getIterator is reused;
			// otherwise a new one wraps this handler.
			if ( Iterator.class.isAssignableFrom(m.getReturnType()) )
			{
				try
				{
					if( m.isAnnotationPresent(MessageIterator.UseMessageIterator.class) ) {
						Iterator<Message> iterator = MessageIterator.getIterator(m, args);
						if(iterator == null){
							iterator =  new MessageIterator<>(proxyHandler, m, args);
						}
						recordStatistic( m, isSystemCall, APIStats.APIResultType.ITERATOR);
						return iterator;
					}
	
					Iterator<VO> iterator = VOIterator.getIterator(proxyHandler, m, args);
					if(iterator == null){
						iterator =  new VOIterator<>(proxyHandler, m, args);
					}
					recordStatistic( m, isSystemCall, APIStats.APIResultType.ITERATOR );
					return iterator;
					
				}
				catch ( Exception e )
				{
					// A wrapped IAMException is unwrapped for the caller; any other failure
					// becomes Z101 with the original message.
					if(e.getCause() != null && e.getCause() instanceof IAMException){
						throw (IAMException)e.getCause();
					}
					throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
				}
			}
	
			// Only client-portal handlers carry a zaid; default and scheduler calls leave it null,
			// which selects the shared cache instance.
			String zaid = null;
			if(proxyHandler instanceof ClientPortalProxyhandler) {
				zaid = ((ClientPortalProxyhandler) proxyHandler).getZaid();
			}
			
			// Needs the enable.threadlocal.instances property (true by default), the
			// ProxyThreadLocalStore annotation and a valid current user ticket cache. Any
			// exception is counted as THREAD_EXCEPTION and the lookup simply continues.
			if( ! isServiceApi && isCurrentThreadLocalFetchApplicable( m ) ) {
				try
				{
					ProxyThreadLocalStore annotation = m.getAnnotation(ProxyThreadLocalStore.class);
					ThreadLocalInstances threadLocalInstance = annotation.threadLocalInstance();
					if(threadLocalInstance.isValidForFetch()) {
						// A request counts as client-portal when either the handler or the current
						// thread carries a valid portal zaid; USER_WITH_EMAIL uses this to stay
						// out of portal requests.
						boolean isClientPortalRequest = IAMUtil.isValid(zaid) || IAMUtil.isValid(IAMUtil.getCurrentPortalZAID());
						
						// Arguments are joined with commas to match the identifiers built in
						// ThreadLocalInstances; arguments (5, "77") become "5,77".
						String value = IAMUtil.join(",", args);
						Object result = threadLocalInstance.validateAndGet(value, m, isClientPortalRequest);
						if(result != null) {
							logger.log(Level.FINE, "@@@ThreadLocalInstances HIT Instance: {0}, MethodName: {1}, args: {2}  returned: {3}", new Object[] {threadLocalInstance.name(), m.getName(), value, result});
							recordStatistic( m, isSystemCall, APIStats.APIResultType.CURRENT_THREAD_HIT );
							
							result = XMLData.setDataSource(result, XMLData.DataSource.THREADLOCAL);
							
							return result;
						}
						recordStatistic( m, isSystemCall, APIStats.APIResultType.CURRENT_THREAD_MISS );
					}
				}
				catch (Exception e)
				{
					recordStatisticWithMessage( m, isSystemCall, APIStats.APIResultType.THREAD_EXCEPTION, e.getClass().getSimpleName() );
				}
			}
	
			XMLData.DataSource dataSource = null;
			Object result = null;
			// The per-request store is keyed by method and arguments, so a repeat call with the
			// same arguments inside one request returns the earlier result.
			if( isThreadLocalStoreApplicable( m ) )
			{
				try {
					String methodSign = IAMUtil.getThreadLocalKeyName(m, args);
					result = IAMUtil.getFromIAM2ThreadLocalStore(methodSign);

					if (result != null)
					{
						recordStatistic( m, isSystemCall, APIStats.APIResultType.THREAD_HIT );
						result = XMLData.setDataSource(result, XMLData.DataSource.THREADLOCAL);
						// "NULL" marks a cached null result
						return ! result.equals("NULL") ? result : null;
					}

					recordStatistic( m, isSystemCall, APIStats.APIResultType.THREAD_MISS );
				}
				catch (Exception e)
				{
					recordStatisticWithMessage( m, isSystemCall, APIStats.APIResultType.THREAD_EXCEPTION, e.getClass().getSimpleName() );
				}
			}
	
			// Tracks whether the server is still needed, separately from result: a cache can
			// legitimately answer null (CACHE_NULL_HIT), and that must not trigger a server call.
			boolean fetchFromServer = true;
			// ServiceAPIAgentCache and CacheAPIAgentCache methods run on in-process
			// implementations. If the invocation throws, it is logged and fetchFromServer stays
			// true, so the server is asked instead.
			if (isJVMAPI(m.getDeclaringClass())) {
				Object instance = null;
				if (m.getDeclaringClass() == ServiceAPIAgentCache.class) {
					instance = AgentCacheImpl.ServiceAPIAgentCache.getInstance();
				}
				if (m.getDeclaringClass() == CacheAPIAgentCache.class) {
					instance = AgentCacheImpl.CacheAPIAgentCache.getInstance();
				}
				try {
					if (instance != null) {
						result = m.invoke(instance, args);
						recordStatistic( m, isSystemCall, result != null ? APIStats.APIResultType.JVM_HIT : APIStats.APIResultType.JVM_MISS );
						fetchFromServer = false;
						dataSource = XMLData.DataSource.JVM_CACHE;
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING, "@@@@IAMAGENTJVMCACHE : Exception : ", ex);
				}
			}else{
				// apiName takes the form "Interface.method", for example "UserAPI.getUser", which
				// is what the exclusion pattern is matched against.
				String apiName = m.getDeclaringClass().getSimpleName() + "." + m.getName();
				// The agent cache is tried only when the API is not JVM, ServiceAPI or CacheAPI,
				// the handler does not ignore caching, caching is enabled, and the method is not
				// excluded.
				if( ! isNonAgentCacheAPI(m.getDeclaringClass()) && ! proxyHandler.isIgnoreAgentCache() && this.isAgentCacheEnabled()
						&& !this.isAgentCacheMethodExcluded(apiName) )
				{
					try {
						// fetchFromServer is cleared before the lookup and set back when no
						// implementation exists for the declaring interface, so unmapped
						// interfaces still reach the server.
						AgentCacheReloader.checkAndInitAgentCacheConstants();
						fetchFromServer = false;
						AgentCacheImpl cacheImpl = AgentCacheImpl.valueOf( m.getDeclaringClass().getSimpleName(), true );
						Object instance = null;
						// The zaid reaches getInstance so a client-portal call gets an
						// implementation bound to its portal.
						if( cacheImpl != null && ( instance = cacheImpl.getInstance(zaid) ) != null )
						{
							result = m.invoke(instance, args);
							dataSource = XMLData.DataSource.CACHE;
						}
						else {
							fetchFromServer = true;
						}
						
						if(! fetchFromServer ) {
							recordStatistic( m, isSystemCall, result != null ? APIStats.APIResultType.CACHE_HIT : APIStats.APIResultType.CACHE_NULL_HIT );
						}
					}
					catch (Exception e)
					{
					   // m.invoke wraps the implementation's exceptions, hence the check of the
					   // cause. AGENT_CACHE_MISS_404 is a plain miss that falls through to the
					   // server; any other IAMException is thrown to the caller without a server
					   // attempt; non-IAM failures are logged and the server is used.
					   fetchFromServer = true;
					   Throwable cause = e.getCause();
					   if(cause != null && cause instanceof IAMException){
					       IAMException iamEx = (IAMException) cause;
						   if( iamEx.getErrorCodeObj() != IAMException.IAMErrorCode.AGENT_CACHE_MISS_404 ) {
							   recordStatisticWithMessage( m, isSystemCall, APIStats.APIResultType.AGENT_EXCEPTION, iamEx.getErrorCodeObj().getErrorCode() );
							   throw cause;
						   } else {
							   recordStatistic( m, isSystemCall, APIStats.APIResultType.CACHE_MISS );
						   }
					   } 
					   else{
						   recordStatisticWithMessage( m, isSystemCall, APIStats.APIResultType.AGENT_EXCEPTION, "NON_IAM" );
						   logger.log(Level.WARNING, "@@@@IAMAGENTCACHE : Exception : ", e);
					   }
					}
				}
			}
	
			// Collections from methods annotated UseVOIterator may be gathered page by page when
			// enable.proxy.iteration is true; this replaces any result found above. Calls whose
			// proxy argument is a VOIterator are left out of it.
			boolean isIterateMethod = m.isAnnotationPresent(VOIterator.UseVOIterator.class);
			if (isIterateMethod && Collection.class.isAssignableFrom(m.getReturnType()) && !( proxy instanceof VOIterator ) )
			{
				if (isIteratorEnabled()) {
					result = VOIterator.iterateAndGetResults(proxyHandler, m, args);
				}
			}
	
			// The server is asked only when no source claimed the call and nothing was found, so a
			// cache null hit returns null without a remote call.
			if (fetchFromServer && result == null)
			{
				String reqData = IAMPDU.getNewRequestData(m, args, format);

				result = executeRemoteMethod(reqData, m, proxyHandler);
				dataSource = XMLData.DataSource.SERVER;
			}
			
	
			// With null storage enabled, a null result is stored as the "NULL" marker, so the next
			// identical call in the request returns null without another lookup.
			if( isThreadLocalStoreApplicable( m ) )
			{
				String methodSign = IAMUtil.getThreadLocalKeyName(m, args);
				Object resultThreadlocal = result == null && isThreadLocalStoreEnabledForNull ? "NULL" : result;
				IAMUtil.addToIAM2ThreadLocalStore(methodSign, resultThreadlocal);
			}
				
			// Any method outside an AgentCacheImpl-named interface counts as an update (see
			// isUpdateAPI); after it runs, the current user's cached data is cleared so later
			// reads do not return stale values.
			if( ! isServiceApi && isThreadLocalClearanceEnabled && isUpdateAPI(m) )
			{
				logger.log(Level.FINE, "@@@Update API JVM is cleared for API: {0}", m.getName());
				recordStatistic( m, isSystemCall, APIStats.APIResultType.JVM_CLEARANCE );
				TicketManager.clearCurrentUserCache();
			}
			// dataSource stays null when the result came only from page iteration or a cache
			// exception path.
			result = XMLData.setDataSource(result, dataSource);
	
			return result;
		} catch (Exception e) {
			// Failures are logged at FINE and rethrown unchanged, so callers see the original
			// exception type.
			logger.log(Level.FINE, "", e);
			throw e;
		}
	}
	
	/**
	 * Reads the property on every call, so changes in the reloaded configuration take effect
	 * without a restart.
	 */
	private boolean isCurrentThreadLocalFetchApplicable(Method m) {
		return "true".equals(getProperty("enable.threadlocal.instances" , "true")) && m.isAnnotationPresent(ProxyThreadLocalStore.class)
				&& IAMUtil.isValidCurrentUserTicketCache();
	}

	/**
	 * Applies only while a servlet request is bound to the thread, which limits stored results to
	 * the current request.
	 */
	private boolean isThreadLocalStoreApplicable(Method m) {
		return isThreadLocalStoreEnabled && IAMUtil.getCurrentRequest()  != null && m.isAnnotationPresent(ProxyThreadLocalStore.class);
	}

	/**
	 * True when the declaring interface has no AgentCacheImpl constant, so every method declared
	 * in a non-cache interface is treated as an update.
	 */
	private boolean isUpdateAPI(Method m) {
		Class<?> apiDeclaredClass = m.getDeclaringClass();
		return AgentCacheImpl.valueOf(apiDeclaredClass.getSimpleName(), true) == null;
	}

	private boolean isServiceAPI(Class<?> declaringClass) {
		return ServiceAPI.class == declaringClass || ServiceAPIAgentCache.class == declaringClass;
	}

	/**
	 * These interfaces are never routed through AgentCacheImpl; executeRemoteMethod also passes
	 * the negation of this to IAMPDU.
	 */
	private boolean isNonAgentCacheAPI( Class<?> declaringClass) {
		return isJVMAPI( declaringClass ) || ServiceAPI.class == declaringClass || CacheAPI.class == declaringClass;
	}
	
	private boolean isJVMAPI( Class<?> declaringClass) {
		return CacheAPIAgentCache.class == declaringClass || ServiceAPIAgentCache.class == declaringClass;
	}
	
	/**
	 * Stays -1 until getCurrentServiceId resolves it, so statistics recorded earlier carry -1 as
	 * the service id.
	 */
	private static int currentServiceId = -1;
	/**
	 * A no-op until APIStats has been started, which only createRedisStatsThread does in the code
	 * here.
	 */
	private void recordStatisticWithMessage( Method m, boolean isSystemCall, APIStats.APIResultType type, String msg ) {
		if( ! APIStats.isInited() ) {
			return;
		}
		
		APIStats.recordStat( currentServiceId, IAMUtil.getLocalHost(), (isSystemCall ? APIStats.InvokedBy.IAM_AGENT_INVOCATION : APIStats.InvokedBy.AGENT_INVOCATION ), m, type, msg );
	}
	
	private void recordStatistic( Method m, boolean isSystemCall, APIStats.APIResultType type ) {
		recordStatisticWithMessage( m, isSystemCall, type, null );
	}
	
	/**
	 * Looked up once by the service name "AaaServer"; while that service cannot be found it stays
	 * -1 and every call retries.
	 */
	private static int accountsServiceId = -1;
	public static int getAccountsServiceId() {
		if (accountsServiceId == -1) {
			Service service = _getIAMInstance().getServiceAPI()
					.getService("AaaServer");
			if (service != null) {
				accountsServiceId = service.getServiceId();
			}
		}
		return accountsServiceId;
	}
	
    /**
     * May trigger both service lookups on first use, and each is a remote call.
     */
    public static boolean isAccountsService() {
		return getAccountsServiceId() == getCurrentServiceId();
	}

	
	static boolean isAgentCacheEnabled = false;
	
	
	/**
	 * A regular expression for "Interface.method" names to keep out of the agent cache; null
	 * excludes nothing.
	 */
	static String agentCacheExcludedMethods = null;
	static boolean isMethodRestrictEnabled = false;
	/**
	 * System entries are keyed by the method id and service entries by the id plus "::ser"; the
	 * value 1 means allowed and 0 means denied. The whole map is replaced, never edited, by
	 * initAllowedMethods.
	 */
	private static Map<String, Integer > allowedMethods = new HashMap<>();
	/**
	 * Holds verdicts for ids missing from allowedMethods; it is concurrent because isAllowedMethod
	 * reads and writes it outside any lock.
	 */
	private static Map<String, Long > allowWithTime = new ConcurrentHashMap<>();
	private static boolean isSysAllowedMethodLoaded = false;
	private static boolean isServiceAllowedMethodLoaded = false;
	private static boolean isThreadLocalStoreEnabled = false;
	private static boolean isThreadLocalStoreEnabledForNull = false;
	private static boolean isThreadLocalClearanceEnabled = false;
	
	/**
	 * Synchronized, so only one thread fetches the pattern. On failure the flag stays false and
	 * the next isAgentCacheMethodExcluded call retries. The pattern depends on the accounts build
	 * label.
	 */
	public synchronized void initAgentCacheConfiguration( ) {
		try {
			if( ! isACExcludeMethodsInited ) {
				String label = IAMUtil.getAccountsBuildLabel();
				agentCacheExcludedMethods = getServiceAPI().getAgentCacheExcludeMethods(getServiceName(), label);
				isACExcludeMethodsInited = true;
			}
		}catch (Exception e) {
		    logger.log(Level.WARNING, "@@@@IAMAGENTCACHEINIT: Exception at initializing service agent cache configurations : ", e);
        }
	}
	
	/**
	 * Restriction is checked per instance: system calls follow the
	 * ENABLE_SYSTEMCALL_METHOD_RESTRICTION setting and agent calls follow isMethodRestrictEnabled.
	 * When it is off, every method is allowed without any lookup.
	 */
	private boolean isAllowedMethod(String uniqueMethodId) {
		if(isSystemCall) {
			if(!"true".equalsIgnoreCase(AccountsConfiguration.ENABLE_SYSTEMCALL_METHOD_RESTRICTION.getValue().toString())) {
				return true ;
			}
		}else if(!isMethodRestrictEnabled) {
			return true;
		}

		// Loads lazily, and a half that failed to load is retried on the next check.
		if(!isSysAllowedMethodLoaded || !isServiceAllowedMethodLoaded) {
			initAllowedMethods();
		}
		// The system and service lists share one map, so agent lookups use the suffixed key: id
		// "X" becomes "X::ser".
		String newUniqueMethodId = isSystemCall? uniqueMethodId : uniqueMethodId+"::ser";
		Integer isAllowed = allowedMethods.get(newUniqueMethodId);

		if(isAllowed == null) {
			// Server verdicts are kept for a day; a negative time marks a denied method
			Long entryTime = allowWithTime.get(newUniqueMethodId);
			// A verdict stays valid for 86,400,000 ms. A denial stored as -1,000 and checked at
			// time 50,000 is 49,000 ms old, so false is returned without asking the server.
			if(entryTime != null && ((System.currentTimeMillis() - Math.abs(entryTime)) < 86400000L)) {
				return entryTime > 0;
			}

			// Locking on the interned id lets only one thread per method ask the server; the
			// re-read below picks up the verdict stored by a thread that got there first.
			synchronized (newUniqueMethodId.intern()){
				entryTime = allowWithTime.get(newUniqueMethodId);

				if(entryTime != null && ((System.currentTimeMillis() - Math.abs(entryTime)) < 86400000L)) {
					return entryTime > 0;
				}

				allowWithTime.put(newUniqueMethodId,getServiceAPI().validateServiceAllowedMethods(uniqueMethodId, isSystemCall) ? System.currentTimeMillis() : -System.currentTimeMillis());
				return allowWithTime.get(newUniqueMethodId) > 0;
			}
		}else {
			// Explicitly allowed methods return at once; a denied method is always refused, and
			// the code below only triggers a server revalidation when the stored state is a day
			// old.
			if(isAllowed == 1){
				return true;
			}

			if(isAgentCacheEnabled) {
				try {
					String gtValue = MemCacheUtil.get(MemCacheConstants.AUDIT, MemCacheConstants.getAppAllowedMethodState( isSystemCall ? "AaaServer" : getServiceName(), uniqueMethodId));
					if(!IAMUtil.isValid(gtValue)){
						return false;
					}

					// The stored value holds a millisecond time after its first '_'; a state
					// stamped 1,000 and read at 90,000,000 is past the day, so the server is asked
					// to revalidate, but this call is still refused.
					if((System.currentTimeMillis() - IAMUtil.getLong(gtValue.split("_")[1])) >= 86400000L){
						synchronized(newUniqueMethodId.intern()){
							gtValue = MemCacheUtil.get(MemCacheConstants.AUDIT, MemCacheConstants.getAppAllowedMethodState(isSystemCall ? "AaaServer" : getServiceName(), uniqueMethodId));
							if((System.currentTimeMillis() - IAMUtil.getLong(gtValue.split("_")[1])) > 86400000L){
								getServiceAPI().validateServiceAllowedMethods(uniqueMethodId, isSystemCall);
							}
						}
					}
					return false;


				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while sending blocked api alert mail", e);
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Copies the current map, adds what is missing and swaps the copy in at the end, so readers
	 * never see a half-filled map. The system list comes through the system-call instance and the
	 * service list through this one.
	 */
	private synchronized void initAllowedMethods() {
		if(isSysAllowedMethodLoaded && isServiceAllowedMethodLoaded) {
			return ;
		}

		Map<String, Integer > allowedMethodMap  = new HashMap<>();
		if(!allowedMethods.isEmpty()) {
			allowedMethodMap.putAll(allowedMethods);
		}
		if(!isSysAllowedMethodLoaded) {
			try {
				List<AppResourceProto.App.AppAllowedMethods> sysAllMethods = _getIAMInstance().getServiceAPI()._getAppAllowedMethods("AaaServer");
				if(sysAllMethods != null && !sysAllMethods.isEmpty()) {
					for(AppResourceProto.App.AppAllowedMethods allowedMethod : sysAllMethods) {
						allowedMethodMap.put(allowedMethod.getMethodName(), allowedMethod.getIsAllowed() ? 1 : 0);
					}
				}
				isSysAllowedMethodLoaded = true;
				logger.log(Level.INFO, "{0} systemCall allowed methods are loaded", allowedMethodMap.size());
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Error while initialize systemCall allowed methods", e );
			}
		}

		if(!isServiceAllowedMethodLoaded) {

			try {
				List<AppResourceProto.App.AppAllowedMethods> serviceAllMethods = getServiceAPI()._getAppAllowedMethods(getServiceName());
				int sysAllLen = allowedMethodMap.size();

				if(serviceAllMethods != null && !serviceAllMethods.isEmpty()) {
					for(AppResourceProto.App.AppAllowedMethods allowedMethod : serviceAllMethods) {
						allowedMethodMap.put(allowedMethod.getMethodName()+"::ser", allowedMethod.getIsAllowed() ? 1 : 0);
					}
				}
				isServiceAllowedMethodLoaded = true;
				logger.log(Level.INFO, "{0} service allowed methods are loaded", allowedMethodMap.size() - sysAllLen);
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Error while initialize service allowed methods", e );
			}
		}


		allowedMethods = allowedMethodMap;
	}

	public boolean isAgentCacheEnabled() {
		return isAgentCacheEnabled;
	}
	
	private static boolean isACExcludeMethodsInited = false;
	/**
	 * String.matches needs the whole name to match; the pattern "UserAPI\\..*" excludes every
	 * UserAPI method.
	 */
	public boolean isAgentCacheMethodExcluded(String apiName) {
		if(! isACExcludeMethodsInited ) {
			initAgentCacheConfiguration();
		}
		
		return agentCacheExcludedMethods != null &&  apiName.matches( agentCacheExcludedMethods );
	}

	
	/**
	 * null becomes the literal "null"; if encoding fails, the input is returned unencoded.
	 */
	protected static String ENCODE( String input )
	{
		try
		{
			return input == null ? "null" : URLEncoder.encode( input, "UTF-8" );
		}
		catch ( Exception e )
		{
			logger.log(Level.WARNING, null, e);
		}

		return input;
	}

	
	/**
	 * Server URL precedence: contact APIs override everything, client-portal handlers override the
	 * OAuth choice, and OAuth APIs use the api URL. An OAuthAPI call through a client handler goes
	 * to iamClientApiServerURL.
	 */
	public Object executeRemoteMethod(String methodData, Method method ,ProxyHandler proxyHandler ) throws Exception
	{
		boolean isContactAPI = ( method.getDeclaringClass() == ContactAPI.class || method.getDeclaringClass() == ContactAgentCacheAPI.class);
		boolean isOAuthAPI = ( method.getDeclaringClass() == OAuthAPI.class || method.getDeclaringClass() == OAuthAPIAgentCache.class);
		String serverUrl = iamInternalServerURL;
		boolean isClientAPI = proxyHandler instanceof ClientPortalProxyhandler;
		if(isOAuthAPI) {
			serverUrl = iamInternalApiServerURl;
		}
		if(isClientAPI) {
			serverUrl = isOAuthAPI ? iamClientApiServerURL : iamInternalClientServerURL;
		}
		if(isContactAPI) {
			serverUrl= contactsInternalServerURL;
		}

		// The annotation on the method wins over one on its interface; with neither present,
		// switchService is null and IAMPDU receives null.
		SwitchRemoteService remoteService = getSwitchService( method );
		SwitchService switchService = getSwitchService( serviceName, remoteService );

		// generalParams starts non-empty, so a client zaid is always joined with '&', for example
		// "systemcall=false&client_zaid=123".
		String generalParams = "systemcall="+isSystemCall;
		if(isClientAPI) {
			String zaid = ((ClientPortalProxyhandler) proxyHandler).getZaid();
			if(IAMUtil.isValid(zaid)) {
				if(IAMUtil.isValid(generalParams)) {
					generalParams += "&";
				}
				generalParams += "client_zaid="+zaid;
			}
		}
		
		Map<String,String> headers = null;
		if(proxyHandler instanceof SchedulerProxyhandler) {
			String schedulerToken = ((SchedulerProxyhandler) proxyHandler).getSchedulerToken();
			if(IAMUtil.isValid(schedulerToken)) {
				headers = new HashMap<>();
				headers.put("Authorization", "Bearer "+schedulerToken);
			}
		}
		
		// The second-to-last argument is true only for APIs that go through the agent cache.
		String response = IAMPDU.executeRemoteMethod(method, methodData, serverUrl, generalParams, headers, format, ! isNonAgentCacheAPI(method.getDeclaringClass()), switchService);
		// Server errors arrive as "IAMError:" followed by colon-separated fields; four parts use
		// the three-argument IAMException constructor and other counts the two-argument one.
		if (response.startsWith("IAMError:"))
		{
			String[] info = response.split(":");
			IAMException iamex = null;
			if (info.length == 4)
			{
				iamex = new IAMException(info[1], info[2], info[3]);
			}
			else
			{
				iamex = new IAMException(info[1], info[2]);
			}
			// Z122 is also counted as a server connection failure before being thrown.
			if( iamex.getErrorCodeObj() == IAMException.IAMErrorCode.Z122 ) {
				recordStatisticWithMessage( method, isSystemCall, APIStats.APIResultType.SERVER_CONNECTION_FAILURE, iamex.getInfo() );
			}
			throw iamex;
		}
		Object result = null;
		// The literal body "null" means a null result; anything else is decoded according to the
		// method's return type.
		if (!"null".equals(response))
		{
			result = IAMPDU.getReturnValue(method.getReturnType().getName(), response, format);
		}
		
		// REMOTE_SERVER is recorded only when a usable switch URL was configured for the call.
		if( isValidSwitchUrl( switchService ) ) {
			recordStatistic( method, isSystemCall, APIStats.APIResultType.REMOTE_SERVER);
		}
		return result;
	}
	
	public static int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/**
	 * An instance method that writes a static field, so the change affects every instance and the
	 * direct HTTP calls in updateLogo, uploadPhoto and downloadPhoto.
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		IAMProxy.connectionTimeout = connectionTimeout;
	}

	public static int getReadTimeout()
	{
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		IAMProxy.readTimeout = readTimeout;
	}
	
	/**
	 * Like the other URL getters that call _getIAMInstance, this forces initialization so the
	 * value comes from server configuration and not the class-load default.
	 */
	public static String getIAMCookieDomain() {
		_getIAMInstance();
		return iamCookieDomain;
	}

	public static String getMailDomain() {
		return AccountsConfiguration.getConfiguration("iam.mail.domain", "mail.example");
	}
	
	public static String getAPITicketDomain() {
		return AccountsConfiguration.getConfiguration("api.ticket.domain", "internalapi.example");
	}

	public static String getIAMServerURL()
	{
		_getIAMInstance();
		return iamServerURL;
	}
	
	public static String getClientServerURL() {
		_getIAMInstance();
		return iamClientServerURL;
	}

	/**
	 * Before initialization this sets the first fetch target only if neither the Configuration key
	 * nor the system property is set; a later initStatics may replace it from server
	 * configuration.
	 */
	public static void setIAMInternalServerURL(String _iamInternalServerURL)
	{
		iamInternalServerURL = _iamInternalServerURL;
	}

	/**
	 * Takes effect for configuration loading only when called before the first initialization.
	 */
	public static void setServiceName(String name)
	{
		IAMProxy.serviceName = name;
	}

	@Deprecated
	public static String getPhotoServerURL(boolean secure)
	{
		_getIAMInstance();
		String url = photoServerURL;
		return secure && !url.startsWith("https") ?  url.replaceFirst("^http:", "https:") : url;
	}
	
	public static String getProfileServerURL(){
		_getIAMInstance();
		return profileServerURL;
	}
	
	public static String getContactsInternalServerURL()
	{
		_getIAMInstance();
		return contactsInternalServerURL;
	}

	/**
	 * Neither internal URL getter forces initialization, so before it both return the bootstrap
	 * value.
	 */
	protected static String getIAMInternalServerURL()
	{
		return iamInternalServerURL;
	}

	public static String _internalServerURL()
	{
		return iamInternalServerURL;
	}

	public static String getContactsServerURL(boolean secure)
	{
		_getIAMInstance();
		String url = contactsServerURL;
		return secure && !url.startsWith("https") ?  url.replaceFirst("^http:", "https:") : url;
	}
	
	public static String getChatInternalServerURL(){
		_getIAMInstance();
		return chatInternalServerURL;		
	}
	
	
	/**
	 * The upload helpers pass the id as a string with its photo type to PhotoUtil and return its
	 * result.
	 */
	public boolean uploadGroupLogo(long ZGID, byte[] array) throws Exception {
    	return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(String.valueOf(ZGID) , PhotoUtil.Type.GROUP), array);
	}
	
	public boolean uploadUserPhoto(long ZUID, byte [] array) throws Exception {
    	return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(String.valueOf(ZUID) , PhotoUtil.Type.USER), array);
	}
	
	public boolean uploadOrgLogo(long ZOID,byte array[]) throws Exception { 
    	return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(String.valueOf(ZOID), PhotoUtil.Type.ACCOUNT) , array);
	}
	
	public boolean uploadAppAccountLogo(int type, String zaaid, byte [] array) throws Exception {
		return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(type, String.valueOf(zaaid), PhotoUtil.Type.APPACCOUNT), array);
	}
	
	public boolean uploadServiceOrgFavicon(int orgType, long zsoid, byte [] array) throws Exception {
		return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(orgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG, PhotoUtil.Size.FAVICON), array);
	}
	
	public boolean uploadServiceOrgLogo(int orgType, long zsoid, byte [] array) throws Exception {
		return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(orgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG), array);
	}
	public boolean uploadSamlAppLogo(int orgtype, String appId, byte [] array,String zaid) throws Exception {
		return PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo(orgtype, String.valueOf(appId), PhotoUtil.Type.SAMLORG,zaid), array);
	}
	
	/**
	 * Posts a form to /update/logo with a system signature. When initialized and a request is
	 * bound to the thread, it also forwards the client IP, its signature, the user agent and any
	 * auth header. "SUCCESS" gives true, "NoLogo" gives false, and any other body throws Z101.
	 */
	public boolean updateLogo(int type, long zid, boolean isDelete) throws Exception{
		String url = iamInternalServerURL + "/update/logo";
		
		BufferedReader br = null;
		
		InputStream is = null;
		
		OutputStream os = null;
		
		try
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(connectionTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+HTTPTransfererImpl.getISCSignature());
			
			if( initialized && request != null ){
				String remoteIP = getRemoteIPAddr(request);
				urlConnection.addRequestProperty("X-Forwarded-For", remoteIP);
				urlConnection.addRequestProperty("REMOTE_USER_IP", remoteIP);
				urlConnection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
				urlConnection.addRequestProperty("Z-UserAgent", IAMUtil.isValid(request.getHeader("User-Agent")) ? request.getHeader("User-Agent") : "NOT_PRESENT");
				AuthHeader header = AuthHeader.getCurrentAuthHeader();
				if(header != null) {
					urlConnection.addRequestProperty("Authorization", header.toString());
				}
			}
			
			// The form body has the shape "type=1&isdel=false&zid=42".
			String params = "type="+ENCODE(type+"")+
							"&isdel="+ENCODE(isDelete+"")+
							"&zid="+ENCODE(zid+"");

			os = urlConnection.getOutputStream();
			os.write(params.getBytes());
			os.flush();
			os.close();
			urlConnection.connect();
			is = urlConnection.getInputStream();
			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(is));
			String eachLine = br.readLine();
			while (eachLine != null)
			{
				sb.append(eachLine);
				eachLine = br.readLine();
			}
			br.close();
			is.close();
			String resp = sb.toString().trim();
             if(resp.equals("SUCCESS")){
            	 return true;
             }else if(resp.equals("NoLogo")) {
            	 return false;
             }else {              
            	 throw new IAMException(IAMException.IAMErrorCode.Z101, sb.toString());
             }
		}
		
		catch (SocketTimeoutException se)
		{
			logger.log(Level.FINE, url, se);
			throw new RuntimeException(se);
		}
		
		catch (Exception ioException)
		{
			logger.log(Level.FINE, url, ioException);
			if(ioException instanceof IAMException) 
				throw (IAMException)ioException;
			throw new RuntimeException(ioException);
		}
		finally
		{
			try 
			{
				if(br != null)
				{
					br.close();
				}
			} 
			catch(IOException ioe) 
			{
				logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
			
			try 
			{
				if(is != null)
				{
					is.close();
				}
			} 
			catch(IOException ioe) 
			{
				logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
			
			try 
			{
				if(os != null)
				{
					os.close();
				}
			} 
			catch(IOException ioe) 
			{
				logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ioe);
			}
		}
	}
	
	/**
	 * Arguments are read by position: 0 is the zid, 1 the contact id, 2 the photo type and 4 the
	 * input stream. Every failure, including a body without the "SUCCESS:" prefix, is reported as
	 * P100.
	 */
	private boolean uploadPhoto(Object[] args) throws IAMException
	{
		DataOutputStream dstream = null;
		BufferedReader br = null;
		try
		{
			long zid = (Long) args[0];
			long contactId = (Long) args[1];
			int photoType = (Integer) args[2];
			InputStream is = (InputStream) args[4];

			// The photo is read into memory with one read call; a short read is only logged and
			// the upload goes ahead.
			int length = is.available();
			byte[] photo = new byte[length];
			int ret = is.read(photo);
			if (ret != length)
			{
				logger.log(Level.WARNING,"Unable to read photo completely {0}", ret);
			}

			// PHOTO_SIZE is fixed at 2; the ticket, domain and service name are appended only when
			// a ticket is bound to the thread.
			String url = photoInternalServerURL + "/w?PHOTO_API=true&PHOTO_TYPE=" + photoType + "&PHOTO_SIZE=" + 2 + "&PHOTO_ID=" + contactId + "&ZID=" + zid;
			if (IAMUtil.getCurrentTicket() != null)
			{
				url = url + "&ticket=" + IAMUtil.getCurrentTicket();
				String domain = IAMUtil.getCurrentTicketDomain();
				if( IAMUtil.isValid(domain) && IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
					url += "&domain="+domain+"&servicename="+getServiceName();
				}
			}
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(connectionTimeout);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=__BOUNDARY__");
			if (IAMUtil.getCurrentRequest() != null)
			{
				connection.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
				connection.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
				String agentHeader = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
				connection.addRequestProperty("Z-UserAgent", agentHeader);
			}
			dstream = new DataOutputStream(connection.getOutputStream());
			// A single multipart part named "myfile" with the boundary declared in Content-Type;
			// the body ends with the closing "--__BOUNDARY__--" marker.
			dstream.writeBytes("--__BOUNDARY__\r\n");
			dstream.writeBytes("Content-Disposition: form-data; name=\"myfile\"; filename=\"file\"\r\n" + "Content-Type:application/octet-stream\r\n\r\n");
			dstream.write(photo, 0, photo.length);
			dstream.writeBytes("\r\n--__BOUNDARY__--\r\n\r\n");
			dstream.flush();
			dstream.close();
			connection.connect();


			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String eachLine = br.readLine();
			while (eachLine != null)
			{
				sb.append(eachLine);
				eachLine = br.readLine();
			}
			String response = sb.toString();
			logger.log(Level.INFO," The addPhoto Response string is {0}",response);
			if (!response.startsWith("SUCCESS:"))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}

			return true;
		}
		catch (Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.P100, e);
		}
		finally
		{
			if (dstream != null)
			{
				try
				{
					dstream.close();
				}
				catch (IOException ex)
				{
					logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ex);
				}
			}

			if(br!=null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					logger.log(Level.WARNING, "@@@IAMProxy IO Exception", e);
				}
			}
        }
	}

	/**
	 * Type 3 uses the contact photo URL. Other types use /static/file with t set from the type: 4
	 * group, 6 org, 5 publicgroup, 9 samlorg (with ParentZID from args[2]), otherwise user. Size 1
	 * adds stamp and size 2 thumb. For zid 42, type 4 and size 2 the URL is
	 * ".../static/file?ID=42&t=group&fs=thumb&API=true".
	 */
	public byte[] downloadPhoto(Object[] args, int photoType) throws IAMException
	{
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try
		{
			long zid = (Long) args[0];
			long parentZID = -1;

			String url = iamInternalServerURL+"/static/file";
			if(photoType == 3){
				long contactId = (Long) args[1];
				int photoSize = (Integer) args[2];
				url = IAMUtil.getPhotoURL(zid, contactId, photoType, photoSize, false) + "?API=true";
			} else {
			int photoSize = (Integer) args[1];
			String type = "user";
			if (photoType == 4)
			{
				type = "group";
			}else if (photoType == 6) {
				type = "org";
			}
			else if(photoType == 5) {
				type = "publicgroup";
			}else if(photoType == 9) {
				type = "samlorg";
				parentZID = (Long) args[2];
			}
			
			String size = "";
			if (photoSize == 1)
			{
				size = "&fs=stamp";
			}
			else if (photoSize == 2)
			{
				size = "&fs=thumb";
			}
			url = url + "?ID=" + zid + "&t=" + type + size + "&API=true";
			url = parentZID == -1 ? url : (url + "&ParentZID=" + parentZID);
			}
			if (IAMUtil.getCurrentTicket() != null) {
				url = url + "&ticket=" + IAMUtil.getCurrentTicket();
				String domain = IAMUtil.getCurrentTicketDomain();
				if( IAMUtil.isValid(domain) && IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
					url += "&domain="+domain+"&servicename="+getServiceName();
				}
			}

			// The ticket value is masked before logging.
			logger.log(Level.FINE,"Download photo URL ::: {0}", url.replaceAll("ticket=[^&]*", "ticket=***"));
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(connectionTimeout);
			connection.setRequestProperty("Connection", "Keep-Alive");
			if (IAMUtil.getCurrentRequest() != null)
			{
				connection.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
				connection.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
				String agentHeader = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
				connection.addRequestProperty("Z-UserAgent", agentHeader);
			}

			// HTTP 204 means no photo and gives null; other failures become Z101.
			if (connection.getResponseCode() == 204)
			{
				return null;
			}
			is = connection.getInputStream();

			baos = new ByteArrayOutputStream();
			int r;
			while ((r = is.read()) != -1)
			{
				baos.write(r);
			}
			return baos.toByteArray();
		}
		catch (Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException ex)
			{
				logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ex);
			}
			try
			{
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException ex)
			{
				logger.log(Level.WARNING, "@@@IAMProxy IO Exception", ex);
			}
		}
	}

	/**
	 * Registers only with the local dispatcher and makes no remote call, unlike
	 * EventAPI.registerListener through a proxy.
	 */
	public static void registerListener(Listener listener) throws IAMException
	{
		EventDispatcher.addListener(listener);
	}

	public static String getServiceName()
	{
		return serviceName;
	}
	
	@Deprecated
	public String getCurrentServiceName() {
		return serviceName;
	}	
	
	/**
	 * Looked up once by serviceName through the system-call instance; it stays -1, and is retried,
	 * while the service cannot be found.
	 */
	public static int getCurrentServiceId()
	{
		if (currentServiceId == -1)
		{
			Service service = _getIAMInstance().getServiceAPI().getService(serviceName);
			if (service != null)
			{
				currentServiceId = service.getServiceId();
			}
		}
		return currentServiceId;
	}

	/**
	 * Reloads the L7 list from the server; a missing or empty value leaves the current lists in
	 * place.
	 */
	public static void refreshL7IPsConfigurations() throws IAMException  {
		String value = _getIAMInstance().getServiceAPI().getL7IPsConfiguration();
		IAMProxy.initL7IPsConfigurations(value);
		IAMProxy.logger.log(Level.INFO, "iamclearcache: L7 IPs cache re-updated");
	}

	/**
	 * Replaces configurations only with a non-empty result. URLs and flags derived from the old
	 * configuration in initStatics are not recomputed here.
	 */
	public static void reInitServiceConfigration() {
		try{
			VO temp = _getIAMInstance().getServiceAPI().getSystemConfiguration(serviceName);
			if (temp != null && temp.getData() != null && !temp.getData().isEmpty())
				{
					IAMProxy.configurations = temp;
					IAMProxy.logger.log(Level.INFO, "{0} service configurations are loaded", temp.getData().size());
				}
				else
				{
					IAMProxy.logger.log(Level.SEVERE, "service configuration was not reinited");
				}
		}catch (Exception e){
			IAMProxy.logger.log(Level.SEVERE, "issue in service configuration reinit", e );
		}
	
	}

	 /**
	  * Clears configuration and service caches, reloads the service configuration, then rebuilds
	  * the allow list before dropping the timed verdicts and the server switch-service cache.
	  * Agent-side switch-service overrides are kept.
	  */
	 public void refreshAppConfigurations() throws IAMException {
		AccountsConfiguration.clearConfiguration();
		ServiceAPIAgentCacheImpl.clearServiceCache();
		reInitServiceConfigration();
		isSysAllowedMethodLoaded = false;
		isServiceAllowedMethodLoaded = false;
		allowedMethods = new HashMap<>();
		initAllowedMethods();
		allowWithTime = new ConcurrentHashMap<>();
		serviceSwitchServiceCache.clear();
		logger.log(Level.INFO, "iamclearcache: App configurations cache cleared");
	}
    
	/**
	 * Checks exact addresses first, then each "start-end" range. Any exception, such as from a
	 * null address or a malformed range, is logged and gives false.
	 */
	public boolean isLBSSLIP(String ipAddress) {
		try {
			ipAddress = ipAddress != null ? ipAddress.trim() : ipAddress;
			if(!lbSSLIPCache.isEmpty() && (ipAddress.contains(":")?lbSSLIPCache.contains(com.adventnet.iam.security.IPUtil.toIpv6FormattedAddress(ipAddress)):lbSSLIPCache.contains(ipAddress))) {
				return true;
			}
			if(!lbSSLIPRangeCache.isEmpty()) {
				for(String ipRange : lbSSLIPRangeCache) {
					String[] ipRangeArr = ipRange.split("-");
					if(com.adventnet.iam.security.IPUtil.IS_IP_IN_RANGE(ipAddress, ipRangeArr[0].trim(), ipRangeArr[1].trim())) {
						return true;
					}
				}
			}		
		}
		catch (Exception e) {
			logger.log(Level.FINE, "Exception while checking LB SSL IP for {0}", ipAddress);
			return false;
		}
		return false;
	}
	
	public String getRemoteIPAddr(HttpServletRequest request) {
		return IAMUtil.getRemoteUserIPAddress(request);
	}
	/**
	 * Off unless enable.proxy.iteration is "true"; also false before any configuration has loaded.
	 */
	public boolean isIteratorEnabled() {
		if(configurations != null) {
			return "true".equalsIgnoreCase(configurations.getProperty("enable.proxy.iteration", "false"));
		}
		return false;
	}
	
	/**
	 * Double-checked on the ProxyHandler class lock, which all instances share; each instance
	 * still ends up with its own handler.
	 */
	public ProxyHandler getDefaultProxyHandler(){ 
		if(defaultProxyHandler == null){
			synchronized (ProxyHandler.class){
				if(defaultProxyHandler == null){
					ProxyHandler proxyHandler = new ProxyHandler(false);
					defaultProxyHandler = proxyHandler;
				}
			}
		}

		return defaultProxyHandler;
	}

	
	/**
	 * Returns a new handler on every call, so proxies built for different zaids never share state.
	 */
	public InvocationHandler getClientProxyHandler(String zaid) {
		try {
			if ( clientPortalProxyInstance != null ) {
				return clientPortalProxyInstance.getDeclaredConstructor(String.class).newInstance(zaid);
			}
		}
		catch ( Exception e ) {
			logger.log(Level.WARNING, "client portal proxy handler init failed", e);
		}
		return new ClientPortalProxyhandler(zaid, false);
	}
	
	/**
	 * A new handler per call, carrying one token.
	 */
	public ProxyHandler getSchedulerProxyHandler(String schedulerToken) {
		return new SchedulerProxyhandler(schedulerToken);
	}
	public AuditAPI getAuditAPI()
	{
		if(serv_auditAPI != null){
			return serv_auditAPI;
		}

		if (this.auditAPI == null)
		{
			this.auditAPI = (AuditAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { AuditAPI.class }, getDefaultProxyHandler());
		}
		return this.auditAPI;
	}

	public RarnAPI getRarnAPI()
	{
		if (this.rarnAPI == null)
		{
			this.rarnAPI = (RarnAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { RarnAPI.class }, getDefaultProxyHandler());
		}

		return this.rarnAPI;
	}
	
	/**
	 * Static values set during initialization, shared by both instances.
	 */
	public boolean isServiceOrgEnabled() {
		return isServiceOrgEnabled;
	}
	
	public boolean isSingleServiceOrg() {
		return isSingleServiceOrg;
	}

	public boolean isAppAccountEnabled(){
		return isAppAccountEnabled;
	}

	public int getAppAccountType(){
		return orgType;
	}

	public int getServiceOrgType() {
		return serviceOrgType;
	}
	
	public boolean isClientL7RedirectionEnabled() {
		return clientIAML7Redirection;
	}

	public boolean isOptionalAuthSpaceEnabled() {
		return isOptionalAuthEnabled;
	}


	/**
	 * Flags here are only ever set to true, never cleared. soid.service must be "single" or
	 * "multiple" to enable service orgs; any other value leaves them off. The org-type and
	 * temp-user lookups run only when service orgs are enabled.
	 */
	private void initServiceSpecificConfigurations() {
    	if(configurations != null) {
    		String sorgConfigValue = configurations.getProperty("soid.service");
    		logger.log(Level.INFO, "SOID Configuration : {0}", sorgConfigValue);
    		if(sorgConfigValue != null) {
    			if("single".equals(sorgConfigValue)) {
    				isSingleServiceOrg = true;
    				isServiceOrgEnabled = true;
    			}
    			else if("multiple".equals(sorgConfigValue)) {
    				isSingleServiceOrg = false;
    				isServiceOrgEnabled = true;
    			}
    			if(isServiceOrgEnabled) {
    				serviceOrgType = IAMUtil.getServiceOrgType(IAMProxy.serviceName,configurations);
    				tempUserZuid = configurations.getProperty("temp.user.zuid");
    			}
    		}
    		String appAccountConfigValue = configurations.getProperty("appaccount.enabled");
    		logger.log(Level.INFO, "AppAccount Configuration : {0}",appAccountConfigValue);
    		if(appAccountConfigValue != null && "true".equals(appAccountConfigValue)){
    			isAppAccountEnabled = true;
    			orgType = IAMUtil.getAppAccountTypeByServiceName(IAMProxy.serviceName,configurations);
    		}
    		
    		String clientRedirectionConfValue = configurations.getProperty("client.domain.redirection.enabled");
    		logger.log(Level.INFO, "Client Redirection Configuration : {0}",clientRedirectionConfValue);
    		if(clientRedirectionConfValue != null && "true".equals(clientRedirectionConfValue)){
    			clientIAML7Redirection = true;
    		}
    		String optionalAuthConfValue = configurations.getProperty("optional.auth.enabled");
    		logger.log(Level.INFO, "Optional Auth Configuration : {0}",optionalAuthConfValue);
    		if(optionalAuthConfValue != null && "true".equals(optionalAuthConfValue)){
    			isOptionalAuthEnabled = true;
    		}
    		
    		// Blank entries are skipped; "example.com" and ".example.com" both map the key
    		// ".example.com" to "example.com".
    		String trustedDomainPatternStr = configurations.getProperty("trusted.wildcard.domains");
    		if(trustedDomainPatternStr != null) {
   				String domains [] = trustedDomainPatternStr.split(",");
    			wildCardDomains = new HashMap<>(domains.length);
    			for(String domain : domains) {
    				domain = domain.trim();
    				if(IAMUtil.isValid(domain)) {
    					if(domain.indexOf(".") != 0) {
    						wildCardDomains.put("."+domain, domain);
    					}
    					else {
    						wildCardDomains.put(domain, domain.substring(1));
    					}
    				}
    			}
    		}
    		
    		// "5,6" gives [5, 6] and enables multi-service; a single "5" leaves it disabled and
    		// multiOrgTypes null.
    		String multiServiceTypes = configurations.getProperty("multiservice.configured.orgtypes");
    		if(IAMUtil.isValid(multiServiceTypes)) {
    			String[] orgTypes = multiServiceTypes.split(",");
    			if(orgTypes.length > 1) {
    				multiOrgTypes = Arrays.stream(orgTypes).map(IAMUtil::getInt).collect(Collectors.toList());
    				isMultiServiceEnabled = true;
    			}
    		}
    	}
	}
	
	/**
	 * Lower-cases the input, then returns the bare domain of the first wildcard that is a suffix
	 * or exact match: "App.Example.com" gives "example.com". With several matches the HashMap
	 * order decides; with none the lower-cased input is returned, and null returns null.
	 */
	public String getWildcardCookieDomain(String domain) {
		if(domain != null && wildCardDomains != null) {
			domain = domain.toLowerCase();
			for(String wildCardDomain : wildCardDomains.keySet()) {
				if(domain.endsWith(wildCardDomain) || domain.equals(wildCardDomains.get(wildCardDomain))) {
					return wildCardDomains.get(wildCardDomain);
				}
			}
		}
		return domain;
	}
	
	public String getTempUserZuid() {
		return tempUserZuid;
	}
	
	public boolean isMultiServiceEnabled() {
		return isMultiServiceEnabled;
	}

	
	/**
	 * With multi-service disabled every org type is accepted.
	 */
	public boolean isOrgTypeExists(int orgType) {
		if(!isMultiServiceEnabled()) {
			return true;
		}
		return multiOrgTypes != null && multiOrgTypes.contains(orgType);
	}

	
	private void postInit() {
		String internalServer = _internalServerURL();
		String restServer = internalServer + ( internalServer.endsWith("/") ? "" : "/") + "accounts/resource";
	    RESTProperties.init( "accounts", restServer );
		logger.log( Level.INFO, "REST Inited with URL {0}", restServer );
		
		if ( ! isAccountsService() ) {
			RedisMessageHandler.createInstance();
			createRedisStatsThread();
		}
	}

	/**
	 * Gated by redis.stats.api.enabled. Only the first cluster node is used, and its "host:port"
	 * string is parsed with HostAndPort. Both service ids are resolved before stats start, and the
	 * sync cluster name is passed only when sync is enabled for get. Any failure is logged and
	 * stats stay off.
	 */
	public static void createRedisStatsThread() {
		boolean isEnabled = "true".equals(getProperty("redis.stats.api.enabled", "false"));
		if(!isEnabled) {
			return;
		}
		try {
			AppResourceProto.CacheCluster cluster = _getIAMInstance().getCacheAPI().getCacheCluster( MemCacheConstants.STATSPOOL.getPoolName(), null, IAMProxy.getServiceName(), IAMProxy.getDeploymentName() );
			if( cluster == null ) {
				logger.log( Level.WARNING, "cache cluster [message_stats] not present in data space" );
				return;
			}

			AppResourceProto.CacheCluster.ClusterNode node = cluster.getClusterNode(0);
			
			HostAndPort hostPort = HostAndPort.fromString( node.getServerIpPort() );
			String host = hostPort.getHost();
			int port = hostPort.getPort();

			getAccountsServiceId();
			int serviceId = getCurrentServiceId();
			if( cluster.getIsSyncEnabledForGet() ) {
				APIStats.startAPIStats( serviceId, IAMUtil.getLocalHost(), host, port, JedisPoolUtil.toProps( node.getCacheProperties() ), cluster.getSyncClusterName() );
			} else {
				APIStats.startAPIStats( serviceId, IAMUtil.getLocalHost(), host, port, JedisPoolUtil.toProps( node.getCacheProperties() ), null );
			}
		}
		catch (Exception e) {
			logger.log( Level.WARNING, "redis stat service init failed", e );
		}
	}
	
	/**
	 * The default NONE means the annotation alone enables the per-request store but never the
	 * thread-object fetch.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ProxyThreadLocalStore {
		public ThreadLocalInstances threadLocalInstance() default ThreadLocalInstances.NONE;
	}
	
	/**
	 * -1 means a timeout is not set; getSwitchService copies a set value into the cached
	 * SwitchService only where that object has none.
	 */
	@Retention( RetentionPolicy.RUNTIME )
	@Target( { ElementType.METHOD, ElementType.TYPE } )
	public @interface SwitchRemoteService {
		public String switchService();
	    public int connectionTimeOut() default -1;
	    public int readTimeOut() default -1;
	}
	
	/**
	 * Both maps are keyed "serviceName_switchService". The first caches server configuration and
	 * is cleared by refreshAppConfigurations; the agent map holds overrides from
	 * setSwitchServiceTimeOut and is cleared only by resetSwitchServiceConfig.
	 */
	private static Map<String, SwitchService> serviceSwitchServiceCache = new HashMap <> ();
	private static Map<String, SwitchService> serviceSwitchServiceCacheAgent = new HashMap <> ();
	public static SwitchRemoteService getSwitchService( Method method ) {
		SwitchRemoteService switchRemoteService = method.getAnnotation( SwitchRemoteService.class );
		if( switchRemoteService == null ) {
			Class<?> methodClz = method.getDeclaringClass();
			switchRemoteService = methodClz.getAnnotation( SwitchRemoteService.class );
		}
		
		return switchRemoteService;
		
	}
	
	// Agent-side overrides take precedence over the cached server configuration
	public static SwitchService getSwitchService( String serviceName, SwitchRemoteService remoteService ) {
		if( remoteService == null ) {
			return null;
		}
		
		String apiSwitchService = remoteService.switchService();
		String ssSwitchService = serviceName +"_"+ apiSwitchService;
		SwitchService switchService = serviceSwitchServiceCacheAgent.get( ssSwitchService );
		if( switchService == null ) {
			switchService = serviceSwitchServiceCache.get( ssSwitchService );
			if( switchService == null ) {
				synchronized ( ssSwitchService.intern() ) {
					switchService = serviceSwitchServiceCache.get( ssSwitchService );
					if( switchService == null ) {
						switchService = _getIAMInstance().getServiceAPI().getSwitchService( serviceName, apiSwitchService );
						
						serviceSwitchServiceCache.put( ssSwitchService, switchService );
					}
				}
			}
		}
		
	    // Fills only timeouts the cached object leaves at -1; because the cached object itself is
	    // changed, the value persists for later calls.
	    if( switchService.getConnectionTimeOut() == -1 && remoteService.connectionTimeOut() != -1 ) {
	    	switchService.setConnectionTimeOut( remoteService.connectionTimeOut() );
	    }
	    
	    if( switchService.getReadTimeOut() == -1 && remoteService.readTimeOut() != -1 ) {
	    	switchService.setReadTimeOut( remoteService.readTimeOut() );
	    }
		return switchService;
	}
	
	/**
	 * Loads the server's SwitchService into the agent map on first use; values of zero or less
	 * leave the current timeout unchanged.
	 */
	public static void setSwitchServiceTimeOut( String apiSwitchService, int connectionTimeout, int readTimeOut ) {
		String serviceName = getServiceName();
		String ssSwitchService = serviceName +"_"+ apiSwitchService;
		SwitchService switchService = serviceSwitchServiceCacheAgent.get( ssSwitchService );
		if( switchService == null ) {
			synchronized ( ssSwitchService.intern() ) {
				switchService = serviceSwitchServiceCacheAgent.get( ssSwitchService );
				if( switchService == null ) {
					switchService = _getIAMInstance().getServiceAPI().getSwitchService( serviceName, apiSwitchService );
					
					serviceSwitchServiceCacheAgent.put( ssSwitchService, switchService );
				}
			}
		}
		
	    if( connectionTimeout > 0 ) {
	    	switchService.setConnectionTimeOut( connectionTimeout );
	    }
	    
	    if( readTimeOut > 0 ) {
	    	switchService.setReadTimeOut( readTimeOut );
	    }
	}
	
	/**
	 * Drops one agent override, so later calls fall back to the server-configured entry.
	 */
	public static void resetSwitchServiceConfig(String apiSwitchService) {
        String ssSwitchService = getServiceName() +"_"+ apiSwitchService;
		serviceSwitchServiceCacheAgent.remove( ssSwitchService );
    }
	
	public static void resetSwitchServiceConfig() {
		serviceSwitchServiceCacheAgent.clear();
	}
	
    /**
     * A URL of "false", in any case, counts as switched off.
     */
    public static boolean isValidSwitchUrl( SwitchService switchService ) {
    	return switchService != null && IAMUtil.isValid( switchService.getURL() ) && ! "false".equalsIgnoreCase( switchService.getURL() );
    }
	
    public static String getDeploymentName(){
    	_getIAMInstance();

    	return iamDeploymentName;
	}
}
