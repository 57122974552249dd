/*
 * Loads the WMS API's process-wide settings and serves them from static state. The sources are the
 * server home, local property files, the central Configuration service and properties fetched from
 * the WMS admin server. When the class initializes it first resolves the server home, then builds
 * file paths from it, then runs initialize(). initialize() reads the files, registers
 * Configuration listeners, sets up default domains, starts DMS connection setup and starts the
 * remote fetch. Two background runnables feed the remote replies into updateClientURLProps and
 * updateWmsProps, which rebuild clientprops and several per-product maps that the getters read on
 * each call. Getters that take a zoid, a wmsid or the thread-local product pick the most specific
 * entry and fall back to defaults.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.callback.listeners.WmsChatListener;
import com.adventnet.wms.api.callback.listeners.WmsPresenceListener;
import com.adventnet.wms.api.callback.listeners.WmsTranscriptListener;
import com.adventnet.wms.api.callback.listeners.WmsUserListener;
import com.adventnet.wms.api.dms.DMSConfManager;
import com.adventnet.wms.api.dms.DMSMonitor;
import com.adventnet.wms.api.filter.ProductIdentificationFilter;
import com.adventnet.wms.api.internal.WebSocketAdapter;
import com.adventnet.wms.api.scn.pubsub.PubSubServiceCBListener;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.api.zvp.ZVPMetaListener;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.WmsUIDGenerator;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.zoho.conf.Configuration;
import com.zoho.conf.ConfigurationListener;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static and are set up while the class initializes. If initialize() throws, class
 * initialization fails, and later references to the class raise NoClassDefFoundError instead of
 * running on partly read settings.
 */
public class ConfManager 
{

	private static Logger logger = Logger.getLogger(ConfManager.class.getName());

	private static String serverHome = null;
	private static String prdId = null;
	/**
	 * initialize() replaces this with the admin host followed by ":" and wmsAdminServerPort, for
	 * example host:7070. The empty default is seen only before that runs.
	 */
	private static String wmsAdminServer = "";
	private static int wmsAdminServerPort = 7070;
	/**
	 * Local host address used by getWmsListenerWnet and by the failure stats. It stays null if the
	 * lookup in initialize() fails.
	 */
	private static String wnetAddress = null;
	private static String chatserverurl="chat.corp.example";
	private static String calendarserverurl="calendar.corp.example";
	private static String mailserverurl="mail.corp.example";
	private static String profileserverurl="profile.corp.example";
	private static String meetingserverurl="meeting.corp.example";
	private static String salesiqserverurl="salesiq.corp.example";
	
	
    private static String rebrand = null;
    private static String brandname = "ExampleChat";
    private static String zvpmediaserver = "internalzvpmedia.corp.example";
    private static String zvpturnserver = "internalzvpturn.corp.example";
    private static String wpnserver = "internalwpns.corp.example";
    private static String pubsubserver = "internalpubsub.corp.example";
    private static String wsvodserver = "internalwssvod.corp.example";
    private static String wsliveserver = "http://internalwss.corp.example";
    
    private static long wsvoddomainupdateinterval = 30000;

    /**
     * Starts true and is switched off in initialize() whenever wmsapi.properties contains a zuid
     * key.
     */
    private static boolean iszuid = true;

    private static String blog = "";
    
    private static String ztihandler = null;
    private static String customchathandler = null;
    private static String chatlethandler = null;
    private static String wsshandler = null;
    private static String nrsconferencehandler = null;
    private static String httpTunnellingHandler = null; 
    private static String voipcbhandler = null;
    private static String nrserrorhandler = null;
    private static String zvpmediaprocessinghandler = null;
    private static String pubsubhandler = null;
    
    private static String wmsdomain = "wms";
    private static String wmssubdomain = "corp.example";
    
    private static String psbprimarydomain = "us4-pubsub";
    private static String psbsecondarydomain = "us3-pubsub";
    
    private static String zvprtmphandler = null;

    private static String zvprtmpserver = null;
    
    private static int redismaxconnection = 8;
    
    private static int redisreadtimeout = 2000;
    
    private static boolean isredisenabled = true;
    
    private static boolean isPubsubWcpApiEnabled = false;

    private static int pubsubPublishRetryCount = 1;

    private static int pubsubRemoveUserRetryCount = 1;

    private static int pubsubPublishWcpTimeOutInSeconds = 20;

    private static int psbScnThreadCount = 10;

    private static boolean enableWSSVODWcpApi = false;

    private static int wssVodScnThreadCount = 10;

    private static int wssVodWcpTimeOutInSeconds = 20;
    
    private static int nrsmaxdispatchthreadcount = 9;
    private static int nrsdispatchqueuesize = 500;
    private static int nrsdispatchthreadcount = 3;

    private static int mediamaxdispatchthreadcount = 9;
    private static int userimagemaxdispatchthreadcount = 9;
    private static int userimagedispatchthreadcount = 3;
    private static int mediadispatchqueuesize = 500;
    private static int userimagebuffersize = 5120;
    private static int wcpuserimagesize = 7340032;
    private static int maxhttpuserimagesize = 36700160;
    private static int mediadispatchthreadcount = 3;

    private static int davmaxdispatchthreadcount = 6;
    private static int davdispatchqueuesize = 100;
    private static int davdispatchthreadcount = 3;
    
    private static int pubsubmaxdispatchthreadcount = 6;
    private static int pubsubdispatchqueuesize = 100;
    private static int pubsubdispatchthreadcount = 3;

    private static int wpnsmaxdispatchthreadcount = 6;
    private static int wpnsdispatchqueuesize = 100;
    private static int wpnsdispatchthreadcount = 3;
    
    private static int wsqueryretrymax = 4;
    private static boolean romode = false;

    private static int wmslistenerport = 8080;

    private static int sendbuffersize = 524288;
    private static int readbuffersize = 24*1024;
    private static int intselectorpoolsize = 10;
    private static int wspinginterval = 90;
    private static int wsresponsequeuelimit = 50;
    private static int wsneteventprocessor = 10;
    private static int wsniodataprocessor = 10;
    private static int wseventdispatcher = 10;
    private static int maxzeroreadcount = 10000;
    private static int receivebuffersize = 512 * 1024;

    /**
     * Maps a domain to a forced WMS subdomain. It is filled once from wmsdomains.properties and
     * read by getForcedWmsDomain and getForcedWmsSubDomain.
     */
    private static HashMap<String, String> forcedWmsSubDomains = new HashMap<String, String>();

    private static boolean useDomainPoolCache = true;

    private static boolean useDomainPoolCacheForGetWmsConfig = false;

    /**
     * User sets for the two domain-pool cache flags. A refresh replaces a set only when its flag
     * arrives as true, so while a flag is off the older set stays in memory.
     */
    private static HashSet<String> domainPoolCacheEnabledUsers = new HashSet<String>();

    private static HashSet<String> domainPoolCacheEnabledUsersForGetWmsConfig = new HashSet<String>();

    private static boolean chatwidgetserver = false;

    private static boolean tourenabled = false;

    /**
     * Maps a server name, or a server name plus its first path segment, to a product id for
     * findProductId. It is loaded from wmsurlprd.properties and can be extended through
     * setUrlPrdInfo.
     */
    private static HashMap<String, String> urlprd = new HashMap<String, String>();

    private static HashMap<String, String> proxyInfo = new HashMap<String, String>();

    private static HashMap<String, String> iamservicevsprd = new HashMap<String, String>();

    /**
     * Product returned by findProductId when a widget request's host has no urlprd entry.
     */
    private static String defaultprd = WmsService.CHAT.getPrd();

    /**
     * For these two products findProductId narrows the host lookup by the request's first path
     * segment.
     */
    private static String docsprd = WmsService.EXPLORER.getPrd();
    private static String crmplusprd = WmsService.CRMPLUS.getPrd();

    private static String davserver="internaldav.corp.example";

    /**
     * Built once in initialize() as an unmodifiable map. Each remote refresh starts clientprops
     * from a copy of it, so the defaults survive keys the server leaves out.
     */
    private static Map defaultClientProps = new HashMap();
    /**
     * Current client properties. updateClientURLProps replaces the whole object rather than
     * editing it in place, so readers see either the old set or the new one.
     */
    private static Properties clientprops = new Properties();
    /**
     * Version number from the last remote client-property update. It stays -1 until one succeeds.
     */
    private static long wcv = -1;

    private static int transcriptawsport=6070;
    private static boolean iscriticalministry = false;

    private static ArrayList logrestrictedoprlist = new ArrayList();

    private static ArrayList sensitivekeyslist = new ArrayList();
    
    private static ArrayList conferencekeynamelist = new ArrayList();

    /**
     * Always appended to the configured conference key names, so title is accepted even when
     * conferencekeynamelist is not set.
     */
    private static ArrayList defaultconferencekeynamelist = new ArrayList(Arrays.asList("title"));

    private static String zvpcallbackdomain;

    private static final String WMSAPI_NAME = "wmsapi";

    private static final String WMSAPI_SYNC_POOLNAME = "sync_wmsapi";

    private static final String WMSAPI_ASYNC_POOLNAME = "async_wmsapi";

    private static final String WMSAPI_CONTEXTNAME = "router";

    private static boolean nonsas = false;

    private static boolean isnrsthreadlocalenabled = false;

    private static String customWmsApiName = null;

    /**
     * Time the last fetchClientURLProps started its threads. The -1 start value lets the first
     * call through the throttle.
     */
    private static Long lastRefreshTime = -1l;
    /**
     * 10 * 1000 milliseconds, compared against System.currentTimeMillis differences.
     */
    private static final long WCV_REFRESH_INTERVAL = 10*1000; // 10sec;

    private static String zvpmediapoolname="zvpmedia";

    private static String zvpturnpoolname="zvpturn";

    private static String zvprtmppoolname="zvprtmp";

    private static String zvpmediaapiname="zvpmediaapi";

    private static String zvpturnapiname="zvpturnapi";

    private static String zvprtmpapiname="zvprtmpapi";

    private static String zvpmediaapiuri="zvpmediaapi";

    private static String zvpturnapiuri="zvpturnapi";

    private static String zvprtmpapiuri="zvprtmpapi";

    private static boolean mediawcpapienabled = false;

    private static boolean turnwcpapienabled = false;

    private static boolean iszvprtmpwcpconnectionenabled = true;

    private static String zvprtmpwcpcontext = "zvprtmp_default";

    private static int zvprtmpdispatchqueuesize=500;

    private static int zvprtmpdispatchthreadcount =2;

    private static int zvprtmpmaxdispatchthreadcount =4;

    private static int max_zvp_batched_requests = 10;

    private static String zvpmediascncategory = "ZVPMEDIA";

    private static String zvpmediascnlistener = "zvpmediascncallbacklistener";

    private static boolean ismediabyokencryptionenabled = false;

    /**
     * Login ZUIDs that are served beta client assets. Each remote refresh replaces the list, and
     * it is empty when the key is absent.
     */
    private static ArrayList<String> beta_wmsclientusers=new ArrayList<String>();

    private static boolean newOrgBuddyFlowEnabled = false;

    /**
     * Static blocks and field initializers run in textual order, so this block must stay above the
     * file-path fields that concatenate serverHome.
     */
    static
    {
        // Read-only mode comes only from the app.readonly.mode system property. Any value other
        // than exactly "true" leaves it false.
        romode = System.getProperty("app.readonly.mode", ""+romode).equals("true");
        File file;
        // Looks for conf/wmsapi.properties under wms.server.home when that property is set,
        // otherwise one directory above the working directory.
        if(System.getProperty("wms.server.home") != null)
        {
            file = new File(System.getProperty("wms.server.home"), "./conf/wmsapi.properties");
        }
        else
        {
            file = new File(System.getProperty("user.dir"), "../conf/wmsapi.properties");
        }
        if(file.exists())
        {
            if(System.getProperty("wms.server.home") != null)
            {
                logger.info("Setting server home"+System.getProperty("wms.server.home"));
                serverHome = System.getProperty("wms.server.home");
            }
            else
            {
                // Relative home: paths built from it resolve against the working directory,
                // matching the ../conf probe above.
                serverHome = "..";
            }
        }
        else
        {
            // Without the local file the home comes from the Configuration service. If that class
            // cannot be loaded, the Error is logged and serverHome stays null.
            try {
                serverHome = Configuration.getString("app.home");
            } catch(Error ex){
                logger.severe("Configuration class not found. If sas M18 is used, then check conf/wmsapi.properties is there");
            }
        }
    }

    /**
     * These paths are fixed at class initialization from the serverHome resolved above. A null
     * serverHome gives paths that begin with the text null, and getProperties then finds no file.
     */
    private static String serverConfFile = serverHome+File.separator+"conf"+File.separator+"wmsapi.properties";
    private static String blogFile = serverHome+File.separator+"blog"+File.separator+"wmsapi.txt";
    private static String wmsdomainsfile = serverHome+File.separator+"conf"+File.separator+"wmsdomains.properties";
    private static String urlprdfile = serverHome+File.separator+"conf"+File.separator+"wmsurlprd.properties";
    private static String wmsproxyfile = serverHome+File.separator+"conf"+File.separator+"wmsproxy.properties";
    private static String iamservicesvsprdfile = serverHome+File.separator+"conf"+File.separator+"wmsiamservices.properties";

    private static String serviceCallbacksFile = serverHome+File.separator+"conf"+File.separator+"wmsservicecb.properties";
    /**
     * Set only after every listener in wmsservicecb.properties has registered, so an empty or
     * failed run is tried again on the next client-property refresh.
     */
    private static boolean isServiceCBInitialized = false;
    private static boolean isSCNEventEnabledForLogging = false;
    private static String serviceCBInterceptor = null;

    /**
     * Keeps initPubSubServiceCallBacks from registering the pubsub listener a second time.
     */
    private static boolean isPubSubServiceCBInitialized = false;

    private static boolean isPubSubServiceCBEnabled = false;

    /**
     * Shared Runnable instances. Each fetch wraps them in new threads, so one instance may be
     * running on more than one thread at once.
     */
    private static Runnable clienturlpropsupdater = null;
	private static Runnable wmspropsupdater = null;

    private static HashSet<String> chatletAllowedPrds = new HashSet<String>();

    private static String securityJSUrl = "static.cdn.example/websecurity/v7.2.6/js/security-encryption.min.js";

    private static String securityJSSRIValue = "sha384-9QFo10rOuSIKPilh57VqxAPclDqXJUWresBEZfiWmLwdHKVZa9jNcgacRlEP74SR";

    private static boolean secureMsgEnabledForAll = false;

    /**
     * Product id to the wmsids, or "*", allowed secure messaging. A refresh swaps in a whole new
     * map.
     */
    private static ConcurrentHashMap<String , HashSet<String>> secureMsgEnabledUsers = new ConcurrentHashMap<String , HashSet<String>>();

    /**
     * Product id to zoids. It is consulted only when the product has no user entry.
     */
    private static ConcurrentHashMap<String , HashSet<String>> secureMsgEnabledOrgs = new ConcurrentHashMap<String , HashSet<String>>();

    /**
     * Product id, or "*", to a pair of mode and size in bytes; see getMessageRestrictionStatus.
     */
    private static ConcurrentHashMap<String , Integer[]> customMsgSizeRestrictedPrds = new ConcurrentHashMap<String , Integer[]>();

    /**
     * Holds the class found by reflection in initialize(), or null when that class is not on the
     * classpath.
     */
    private static Class cliqCircuitBreakerImpl = null;

    private static boolean isCliqCircuitBreakerImplPresent = false;

    /**
     * Runs after every field initializer above, so all file paths and defaults are in place when
     * initialize() reads them.
     */
    static
    {
        try 
        {
    		initialize();
    	}
        catch(Exception e) {
        	logger.log(Level.SEVERE, "WMS - Unable to initialize WmsApi", e);
        	// initialize() declares no checked exceptions, so this rethrows an unchecked exception
        	// and class initialization fails rather than leaving the class usable with partial
        	// settings.
        	throw e;
        }
    }

    public static boolean initialize()
    {
    	logger.info("API ConfManager initialize");
        // The build label file is required. Without it initialization stops with a
        // RuntimeException before any other setting is read.
        Properties buildlog = getProperties(blogFile);
        if(buildlog == null)
        {
            throw new RuntimeException("WMS blog file ("+blogFile+") is not available. Copy the file wmsapi.txt from WmsApi bundle during build generation.");
        }
        blog = buildlog.getProperty("BuildLabel", blog);

        // In read-only mode wmsapi-ro.properties replaces the normal server file, but only if that
        // file exists.
        if (romode) {
            String roconf_fpath = serverHome+File.separator+"conf"+File.separator+"wmsapi-ro.properties";
            if(CommonUtil.isFileExist(roconf_fpath)) {
                serverConfFile = roconf_fpath;
            }
        }
        
        Properties loadedServerConf = getProperties(serverConfFile);
        // A missing or unreadable wmsapi.properties is treated as empty, so each setting below
        // keeps its built-in default.
        Properties serverConf = loadedServerConf != null ? loadedServerConf : new Properties();

        String prdIdProperty = serverConf.getProperty("wms.prdid");
        if( prdIdProperty != null) {
            prdId = prdIdProperty.trim();
        } else {
            logger.log(Level.WARNING, "The property 'wms.prdid' is not set in the server configuration.");
        }
        // The Configuration key wmsadmin.internal.domain wins over the file's wmsadmin entry,
        // which wins over the current value. The fixed port is always appended.
        wmsAdminServer = Configuration.getString("wmsadmin.internal.domain", serverConf.getProperty("wmsadmin", wmsAdminServer)) + ":" + wmsAdminServerPort;
        logger.info("Wms Admin server url "+wmsAdminServer);

        customWmsApiName = serverConf.getProperty("customwmsapiname");
        // Defaults are built in an anonymous Properties subclass and wrapped read-only. The file
        // can override the client JS, CSS and SRI entries.
        defaultClientProps = Collections.unmodifiableMap(new Properties(){
            {
                setProperty("chatcsrftoken", "CT_CSRF_TOKEN");
                setProperty("chatcsrfparam", "zchat_csrparam");
                setProperty("prd_from_appserver", "true");
                setProperty("wmsclientjsurl", serverConf.getProperty("wmsclientjsurl", "static.cdn.example/ichat/js/Feb_04_2026_12527913_"));
                setProperty("wmsclientcssurl", serverConf.getProperty("wmsclientcssurl", "static.cdn.example/ichat/css/Feb_04_2026_12527913_"));
                setProperty("wmsclientsrivalues", serverConf.getProperty("wmsclientsrivalues", "{\"wmsliteapi.js\":\"sha384-7pY0vilBDkOIlD3+52kmaJFiY9JcSNYZprPZj1W/7etXuY/0zno5ON4KRMIHg8pU\",\"wmsbridge.js\":\"sha384-rPc4mb2zvtzpOuHsJaqKjS44egUkOkwJ5jRGSvGv3YHGKlfKNhp/QliWQUU4Qq+S\"}"));
                // HttpDataWraper parses the SRI string into a Hashtable. It is stored with put,
                // not setProperty, because it is not a String, and getClientSRIValue reads this
                // hash entry.
                Hashtable clientsrivalues = (Hashtable) HttpDataWraper.getObject(getProperty("wmsclientsrivalues"));
                put("wmsclientsrivalueshash", clientsrivalues);
            }
        });

        // Seeds clientprops so the client getters return values before the first remote refresh
        // completes.
        clientprops.putAll(defaultClientProps);
        clienturlpropsupdater = new ClientURLPropsUpdater();
		wmspropsupdater = new WmsPropsUpdater();
        // The file sets the pubsub WCP flag first. Outside nonsas setups the Configuration value
        // read below overrides it, and later changes arrive through WMSAPIConfListener.
        isPubsubWcpApiEnabled = Boolean.parseBoolean(serverConf.getProperty("ispubsubwcpapienabled",""+isPubsubWcpApiEnabled));
        enableWSSVODWcpApi = Boolean.parseBoolean(serverConf.getProperty("enablewssvodwcpapi",""+enableWSSVODWcpApi));

        // parseBoolean of a missing key gives false, so by default the Configuration listeners are
        // registered.
        nonsas = Boolean.parseBoolean(serverConf.getProperty("nonsas"));

        if(!nonsas)
        {
            HashSet<String> listenerKeys = new HashSet<String>(Arrays.asList("wmsapi.scn.logSCNCBEvent", "wmsapi.pubsub.isWcpEnabled"));

            ConfigurationListener listener = new WMSAPIConfListener();

            Configuration.registerKeys(listenerKeys,listener);

            isSCNEventEnabledForLogging = Configuration.getBoolean("wmsapi.scn.logSCNCBEvent","false");

            // The current flag is passed as the default, so the file setting survives when
            // Configuration has no such key.
            isPubsubWcpApiEnabled = Configuration.getBoolean("wmsapi.pubsub.isWcpEnabled",Boolean.toString(isPubsubWcpApiEnabled));
            
        }

        // Default domains are in place before the remote WmsPropsUpdater calls
        // WmsDomainPool.initialize with server data.
        WmsDomainPool.initializeDefaultDomains();

        Properties wmsdomainsconf=getProperties(wmsdomainsfile);

        // Entries are added to the existing map. A second initialize() call overwrites matching
        // keys and keeps the rest; the same holds for the three maps below.
        if(wmsdomainsconf != null)
        {
            for(Map.Entry<Object, Object> entry : wmsdomainsconf.entrySet())
            {
                forcedWmsSubDomains.put((String) entry.getKey(), (String)entry.getValue());
            }
        }
        Properties urlprdconf=getProperties(urlprdfile);
        if(urlprdconf != null)
        {
            Enumeration e = urlprdconf.keys();
            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                String value = urlprdconf.getProperty(key);
                urlprd.put(key, value);
            }
        }
        Properties proxyproperties = getProperties(wmsproxyfile);
        if(proxyproperties != null)
        {
            Enumeration e = proxyproperties.keys();
            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                String value = proxyproperties.getProperty(key);
                proxyInfo.put(key, value);
            }
        }
        Properties iamservicesvsprdconf=getProperties(iamservicesvsprdfile);
        if(iamservicesvsprdconf != null)
        {
            Enumeration e = iamservicesvsprdconf.keys();
            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                String value = iamservicesvsprdconf.getProperty(key);
                iamservicevsprd.put(key, value);
            }
        }

        zvpturnserver = serverConf.getProperty("zvpturnserver",zvpturnserver);
        zvpmediaserver = serverConf.getProperty("zvpmediaserver",zvpmediaserver);
        zvpmediaapiname = serverConf.getProperty("zvpmediaapiname",zvpmediaapiname);
        zvpmediaapiuri = serverConf.getProperty("zvpmediaapiuri",zvpmediaapiuri);
        zvpmediascncategory = serverConf.getProperty("zvpmediascncategory",zvpmediascncategory);
        zvpmediascnlistener = serverConf.getProperty("zvpmediascnlistener",zvpmediascnlistener);
        zvpmediapoolname = serverConf.getProperty("zvpmediapoolname",zvpmediapoolname);
        mediawcpapienabled = Boolean.parseBoolean(serverConf.getProperty("mediawcpapienabled", ""+mediawcpapienabled));
        ismediabyokencryptionenabled = Boolean.parseBoolean(serverConf.getProperty("ismediabyokencryptionenabled", ""+ismediabyokencryptionenabled));
        zvpturnpoolname = serverConf.getProperty("zvpturnpoolname",zvpturnpoolname);
        zvpturnapiname = serverConf.getProperty("zvpturnapiname",zvpturnapiname);
        zvpturnapiuri = serverConf.getProperty("zvpturnapiuri",zvpturnapiuri);
        turnwcpapienabled = Boolean.parseBoolean(serverConf.getProperty("turnwcpapienabled", String.valueOf(turnwcpapienabled)));
        wpnserver = serverConf.getProperty("wpnserver",wpnserver);
        pubsubserver = serverConf.getProperty("pubsubserver",pubsubserver);
        // The configured pubsub server goes through WMSUtil.formHttpsURL, so getPubSubServer
        // returns that method's output, not the raw property.
        pubsubserver = WMSUtil.formHttpsURL(pubsubserver);
        wsvodserver = serverConf.getProperty("wsvodserver",wsvodserver);
        wsvoddomainupdateinterval = Long.parseLong(serverConf.getProperty("wsvoddomainupdateinterval",""+wsvoddomainupdateinterval));
        wsliveserver = serverConf.getProperty("wsliveserver",wsliveserver);
        zvprtmpserver = serverConf.getProperty("zvprtmpserver",zvprtmpserver);
        zvprtmppoolname = serverConf.getProperty("zvprtmppoolname",zvprtmppoolname);
        zvprtmpwcpcontext = serverConf.getProperty("zvprtmpwcpcontext",zvprtmpwcpcontext);
        zvprtmpapiname = serverConf.getProperty("zvprtmpapiname",zvprtmpapiname);
        zvprtmpapiuri = serverConf.getProperty("zvprtmpapiuri",zvprtmpapiuri);
        iszvprtmpwcpconnectionenabled = Boolean.parseBoolean(serverConf.getProperty("iszvprtmpwcpconnectionenabled",""+iszvprtmpwcpconnectionenabled));
        zvprtmpdispatchqueuesize = Integer.parseInt(serverConf.getProperty("zvprtmpdispatchqueuesize",""+zvprtmpdispatchqueuesize));
        zvprtmpdispatchthreadcount = Integer.parseInt(serverConf.getProperty("zvprtmpdispatchthreadcount",""+zvprtmpdispatchthreadcount));
        zvprtmpmaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("zvprtmpmaxdispatchthreadcount",""+zvprtmpmaxdispatchthreadcount));
        max_zvp_batched_requests = Integer.parseInt(serverConf.getProperty("max_zvp_batched_requests", ""+max_zvp_batched_requests));
        chatserverurl=serverConf.getProperty("chatserverurl",chatserverurl).trim();
        calendarserverurl=serverConf.getProperty("calendarserverurl",calendarserverurl).trim();
        meetingserverurl=serverConf.getProperty("meetingserverurl",meetingserverurl).trim();
        mailserverurl=serverConf.getProperty("mailserverurl",mailserverurl).trim();
        // Precedence is the file entry, then CommonIamUtil's profile URL when it is not null, then
        // the built-in default. The result is trimmed like the other server URLs.
        profileserverurl=serverConf.getProperty("profileserverurl", CommonIamUtil.getProfileServerUrl() != null ? CommonIamUtil.getProfileServerUrl() : profileserverurl).trim();
        salesiqserverurl=serverConf.getProperty("salesiqserverurl",salesiqserverurl).trim();

        wmsdomain = serverConf.getProperty("wmsdomain",wmsdomain);
        wmssubdomain = serverConf.getProperty("wmssubdomain", wmssubdomain);
        brandname = serverConf.getProperty("brandname",brandname);
        // These handler names have no defaults, and each getter returns null when its key is
        // missing. initPubSubServiceCallBacks does not start without pubsubhandler.
        rebrand = serverConf.getProperty("rebrand");
        ztihandler = serverConf.getProperty("ztihandler");
        wsshandler = serverConf.getProperty("wsshandler");
        zvprtmphandler=serverConf.getProperty("zvprtmphandler");
        nrsconferencehandler = serverConf.getProperty("nrsconferencehandler");
        httpTunnellingHandler = serverConf.getProperty("httptunnellinghandler");
        voipcbhandler = serverConf.getProperty("voipcbhandler");
        nrserrorhandler = serverConf.getProperty("nrserrorhandler");
        zvpmediaprocessinghandler = serverConf.getProperty("zvpmediaprocessinghandler");
        pubsubhandler = serverConf.getProperty("pubsubhandler");
        customchathandler = serverConf.getProperty("customchathandler");
        chatlethandler = serverConf.getProperty("chatlethandler");
        pubsubPublishRetryCount = Integer.parseInt(serverConf.getProperty("pubsubpublishretrycount",""+pubsubPublishRetryCount));
        pubsubRemoveUserRetryCount = Integer.parseInt(serverConf.getProperty("pubsubremoveuserretrycount",""+pubsubRemoveUserRetryCount));
        pubsubPublishWcpTimeOutInSeconds = Integer.parseInt(serverConf.getProperty("pubsubpublishwcptimeoutinseconds",""+pubsubPublishWcpTimeOutInSeconds));
        psbScnThreadCount = Integer.parseInt(serverConf.getProperty("psbscnthreadcount",""+psbScnThreadCount));
        wssVodWcpTimeOutInSeconds = Integer.parseInt(serverConf.getProperty("wssvodwcptimeoutinseconds",""+wssVodWcpTimeOutInSeconds));
        wssVodScnThreadCount = Integer.parseInt(serverConf.getProperty("wssvodscnthreadcount",""+wssVodScnThreadCount));

        // Only the presence of the key is checked, so any zuid value, empty or not, turns iszuid
        // off.
        if(serverConf.getProperty("zuid") != null)
        {
            iszuid = false;
        }
        // Numeric and boolean settings fall back to their current field value as a string. A
        // non-numeric entry makes parseInt throw, which ends initialization.
        wmslistenerport = Integer.parseInt(serverConf.getProperty("wmslistener.port", ""+wmslistenerport));

        sendbuffersize = Integer.parseInt(serverConf.getProperty("sendbuffersize", ""+sendbuffersize));
        readbuffersize = Integer.parseInt(serverConf.getProperty("readbuffersize", ""+readbuffersize));
        maxzeroreadcount = Integer.parseInt(serverConf.getProperty("maxzeroreadcount", ""+maxzeroreadcount));
        receivebuffersize = Integer.parseInt(serverConf.getProperty("receivebuffersize", ""+receivebuffersize));
        // The transcript port is replaced only when its key is present.
        if(serverConf.getProperty("transcriptawsport") != null){
            transcriptawsport = Integer.parseInt(serverConf.getProperty("transcriptawsport"));
        }
        redismaxconnection = Integer.parseInt(serverConf.getProperty("redismaxconnection",""+redismaxconnection));
        redisreadtimeout = Integer.parseInt(serverConf.getProperty("redisreadtimeout",""+redisreadtimeout));
        isredisenabled = Boolean.parseBoolean(serverConf.getProperty("isredisenabled",""+isredisenabled));
        wsqueryretrymax = Integer.parseInt(serverConf.getProperty("wsqueryretrymax", ""+wsqueryretrymax));

        intselectorpoolsize = Integer.parseInt(serverConf.getProperty("intselectorpoolsize", ""+intselectorpoolsize));
        wspinginterval = Integer.parseInt(serverConf.getProperty("wspinginterval", ""+wspinginterval));
        wsresponsequeuelimit = Integer.parseInt(serverConf.getProperty("wsresponsequeuelimit",""+wsresponsequeuelimit));
        wsneteventprocessor = Integer.parseInt(serverConf.getProperty("wsneteventprocessor",""+wsneteventprocessor));
        wsniodataprocessor = Integer.parseInt(serverConf.getProperty("wsniodataprocessor",""+wsniodataprocessor));
        wseventdispatcher = Integer.parseInt(serverConf.getProperty("wseventdispatcher",""+wseventdispatcher));

        davserver = serverConf.getProperty("davserver", davserver);

        chatwidgetserver = Boolean.parseBoolean(serverConf.getProperty("chatwidgetserver", ""+chatwidgetserver));

        tourenabled = Boolean.parseBoolean(serverConf.getProperty("tourenabled", ""+tourenabled));
        nrsmaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("nrsmaxdispatchthreadcount",""+nrsmaxdispatchthreadcount));
        nrsdispatchqueuesize = Integer.parseInt(serverConf.getProperty("nrsdispatchqueuesize",""+nrsdispatchqueuesize));
        nrsdispatchthreadcount = Integer.parseInt(serverConf.getProperty("nrsdispatchthreadcount",""+nrsdispatchthreadcount));
        mediamaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("mediamaxdispatchthreadcount",""+mediamaxdispatchthreadcount));
        userimagemaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("userimagemaxdispatchthreadcount",""+userimagemaxdispatchthreadcount));
        userimagedispatchthreadcount = Integer.parseInt(serverConf.getProperty("userimagedispatchthreadcount",""+userimagedispatchthreadcount));
        mediadispatchqueuesize = Integer.parseInt(serverConf.getProperty("mediadispatchqueuesize",""+mediadispatchqueuesize));
        userimagebuffersize = Integer.parseInt(serverConf.getProperty("userimagebuffersize", ""+userimagebuffersize));
        wcpuserimagesize = Integer.parseInt(serverConf.getProperty("wcpuserimagesize", ""+wcpuserimagesize));
        maxhttpuserimagesize = Integer.parseInt(serverConf.getProperty("maxhttpuserimagesize", ""+maxhttpuserimagesize));
        mediadispatchthreadcount = Integer.parseInt(serverConf.getProperty("mediadispatchthreadcount",""+mediadispatchthreadcount));

        davmaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("davmaxdispatchthreadcount",""+davmaxdispatchthreadcount));
        davdispatchqueuesize = Integer.parseInt(serverConf.getProperty("davdispatchqueuesize",""+davdispatchqueuesize));
        davdispatchthreadcount = Integer.parseInt(serverConf.getProperty("davdispatchthreadcount",""+davdispatchthreadcount));

        pubsubmaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("pubsubmaxdispatchthreadcount",""+pubsubmaxdispatchthreadcount));
        pubsubdispatchqueuesize = Integer.parseInt(serverConf.getProperty("pubsubdispatchqueuesize",""+pubsubdispatchqueuesize));
        pubsubdispatchthreadcount = Integer.parseInt(serverConf.getProperty("pubsubdispatchthreadcount",""+pubsubdispatchthreadcount));
        isPubSubServiceCBEnabled = Boolean.parseBoolean(serverConf.getProperty("ispubsubservicecbenabled",""+isPubSubServiceCBEnabled));

        wpnsmaxdispatchthreadcount = Integer.parseInt(serverConf.getProperty("wpnsmaxdispatchthreadcount",""+wpnsmaxdispatchthreadcount));
        wpnsdispatchqueuesize = Integer.parseInt(serverConf.getProperty("wpnsdispatchqueuesize",""+wpnsdispatchqueuesize));
        wpnsdispatchthreadcount = Integer.parseInt(serverConf.getProperty("wpnsdispatchthreadcount",""+wpnsdispatchthreadcount));

        // The default names are added to the configured list, so a name can appear twice;
        // isValidConferenceKeyName is unaffected by that.
        conferencekeynamelist = CommonUtil.getList(serverConf.getProperty("conferencekeynamelist"));
        conferencekeynamelist.addAll(defaultconferencekeynamelist);

        // When the key is missing, the default passed is the current list's toString, which is
        // "[]" for the empty initial list; CommonUtil.getList then parses that text.
        logrestrictedoprlist  = CommonUtil.getList(serverConf.getProperty("logrestrictedoprlist", ""+logrestrictedoprlist));

        sensitivekeyslist = CommonUtil.getList(serverConf.getProperty("sensitivekeyslist", ""+sensitivekeyslist));
        zvpcallbackdomain = serverConf.getProperty("zvpcallbackdomain",zvpcallbackdomain);

        isnrsthreadlocalenabled = Boolean.parseBoolean(serverConf.getProperty("isnrsthreadlocalenabled", ""+isnrsthreadlocalenabled));

        iscriticalministry = Boolean.parseBoolean(serverConf.getProperty("iscriticalministrysetup"));

        logger.info("WMS: iscriticalministry: " + iscriticalministry);

        try {
            // Reflection detects an optional wrapper class on the classpath. forName never returns
            // null, so the flag is true whenever the class loads, and a ClassNotFoundException
            // only logs.
            cliqCircuitBreakerImpl = Class.forName("com.adventnet.chat.server.wms.WmsApiWrapper");
            isCliqCircuitBreakerImplPresent = cliqCircuitBreakerImpl != null;
        } catch(ClassNotFoundException cnfe) {
            logger.log(Level.INFO, "Cliq Circuit Breaker not found.");
        }

        try
        {
    		// The address is resolved once. A failure leaves it null, which makes
    		// getWmsListenerWnet return null.
    		if(wnetAddress == null) {
				wnetAddress = InetAddress.getLocalHost().getHostAddress();
			}
			logger.info("setting wnetAddress as " + wnetAddress);
        }    
        catch (Exception e)
        {
            logger.warning("Exception while getting host address"+e.getMessage());
        }        
        // DMSConfManager must be set up before the connection thread starts, because that thread
        // reads the DMS WebSocket count.
        DMSConfManager.initialize();

        // DMS WebSocket setup runs on its own thread, so class initialization does not wait on
        // network connections.
        new WSConnectionInitialization().start();

    	// Because lastRefreshTime is still -1, this first call always passes the throttle and
    	// starts both remote fetch threads.
    	fetchClientURLProps();
        try {
            WmsUIDGenerator.initialize();
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Error in WMSUID Generator init", e);
        }

        // Runs near the end so that pubsubhandler and ispubsubservicecbenabled are already loaded
        // from the file.
        initPubSubServiceCallBacks();
        logDebugInfo();

        return true;
    }
    
    /**
     * Logs one ordered snapshot: product, build label, admin server, API name, WCP seeds and the
     * current client properties. It runs at startup and after each successful remote refresh.
     */
    public static void logDebugInfo(){
        LinkedHashMap<String,Object> info = new LinkedHashMap<String,Object>();

        info.put("prd", getWmsProductId());
        info.put("blog", blog);
        info.put("wmsadmin", getWmsAdminServer());
        info.put("apiname", getAPIName());
        // Seeds are looked up only once the WCP dispatcher reports it is initialized; otherwise a
        // fixed placeholder string is logged.
        info.put("wcpseeds", WmsApiDispatcher.getWCPDispatcherStatus() ? WCPAPIDispatcher.getSeedsList(getWmsApiWCPAsyncPoolName()) : "Not initialized");
        info.put("clientprops", clientprops);
        logger.log(Level.INFO, "WMS_DEBUG_INFO - {0}", info);
    }

    /**
     * Any failure, including a missing file, returns null instead of throwing, so callers must
     * check for null. Try-with-resources closes the stream.
     */
    public static Properties getProperties(String propsFile)
    {
        try (FileInputStream propsStream = new FileInputStream(propsFile))
        {
            Properties props = new Properties();
            props.load(propsStream);
            return props;
        }catch(Exception exp)
        {
            return null;
        }
    }

    /**
     * Registers the WMS service callback listeners listed in wmsservicecb.properties. Each key is
     * a context and each value is a listener target, optionally followed by a comma and a
     * connection count, for example chat=target,20. It is called after every client-property
     * refresh and guarded by isServiceCBInitialized.
     */
    private static void initializeServiceCallBacks() {
        try {
            if(isServiceCBInitialized) {
                logger.log(Level.INFO, "[SCN] Service callbacks initialized already.");
                return;
            }
            // The admin URL is exported as a system property before any listener is registered
            // with ServiceCBManager.
            System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
            Properties props = getProperties(serviceCallbacksFile);
            // A missing or empty file returns without setting the flag, so the next refresh reads
            // the file again.
            if(props == null || props.size() == 0) {
                logger.log(Level.INFO, "[SCN] No service callback listeners configured.");
                return;
            }

            // The interceptor entry is removed so the loop below does not treat it as a context.
            serviceCBInterceptor = (String) props.remove("interceptor");

            String prd = getWmsProductId();

            WmsService service = new WmsService(prd);

            WMSServiceCBConstants.Category category = WMSServiceCBConstants.Category.WMS;

            category.setCustomApiName(ConfManager.getAPIName());

            // Declared outside the loop, so an entry without a count reuses the count of the entry
            // handled before it, or 10 if no earlier entry set one.
            int maxConnCBRequest = 10;
            AbsServiceCBListener listener;
            for(Iterator i=props.keySet().iterator(); i.hasNext();) {
                String context = (String) i.next();

                String[] value = props.getProperty(context).split(",");

                if(value.length == 2 && value[1] !=null ) {
                    // A non-numeric count throws and the outer catch logs it. Listeners already
                    // registered stay registered, and the flag stays false.
                    maxConnCBRequest = Integer.parseInt(value[1]);
                }

                if(context.equals("user")) {
                    listener = new WmsUserListener(service, category, "user", maxConnCBRequest,value[0]);
                }
                else if(context.equals("chat")) {
                    listener = new WmsChatListener(service, category, "chat", maxConnCBRequest,value[0]);
                }
                else if(context.equals("presence")) {
                    listener = new WmsPresenceListener(service, category, "presence", maxConnCBRequest,value[0]);
                }
                else if(context.equals("transcript")) {
                    listener = new WmsTranscriptListener(service, category, "transcript", maxConnCBRequest,value[0]);
                }
                else {
                    // Contexts other than user, chat, presence and transcript are skipped without
                    // stopping the loop.
                    logger.log(Level.INFO, "[SCN] Skipping unsupported listener context - '{0}'", context);
                    continue;
                }

                ServiceCBManager.registerListener(category.getCategory(), listener, getBlog());
                logger.log(Level.INFO, "[SCN] Registered service callback listener. CONTEXT : {0}", context);
            }

            isServiceCBInitialized = true;
        } catch(Exception e) {
            logger.log(Level.SEVERE, "[SCN] Exception while initializing the service call back listeners.", e);
        }
    }

    /**
     * Builds the WCP client connection pool to the ZVP media server when mediawcpapienabled is
     * set. A ZVPMetaListener is registered for the API name before the pool is created, and the
     * API name also serves as the pool's context. Errors are logged, not thrown.
     */
    public static void initializeZVPMediaWCPDispatcher()
    {
        try{
            if(isMediaWCPAPIEnabled()) {

                WCPAPIDispatcher.initialize();
                WCPSessionManager.registerMetaListener(getZVPMediaWCPAPIName(),new ZVPMetaListener());
                new WCPClientConnPoolConfig(getZVPMediaPoolName(),getZVPMediaWCPAPIName(),ConfManager.getProductId(),getZVPMediaWCPAPIName()).setAdminURL(ConfManager.getWmsAdminServer()).setBuildLog(ConfManager.getBlog()).create();
                logger.log(Level.INFO,"Initialized WCP Connection Pool to ZVPMedia Server");
            }
        }catch(Exception e){
            logger.log(Level.SEVERE,"Error while registering [WCP]-->WCPDispatcher",e);
        }
    }

    /**
     * Builds the same kind of pool for the ZVP RTMP server, only when zvprtmpserver is configured
     * and the connection flag is on, with zvprtmpwcpcontext as the context. This method does not
     * call WCPAPIDispatcher.initialize itself.
     */
    public static void initializeZVPRTMPWCPDispatcher()
    {
        if(getZVPRTMPServer() != null) {
            try{
                if(isZVPRTMPWCPConnectionEnabled()) {
                    WCPSessionManager.registerMetaListener(getZVPRTMPWCPAPIName(),new ZVPMetaListener());
                    new WCPClientConnPoolConfig(getZVPRTMPPoolName(),getZVPRTMPWCPContext(),ConfManager.getProductId(),getZVPRTMPWCPAPIName()).setAdminURL(ConfManager.getWmsAdminServer()).setBuildLog(ConfManager.getBlog()).create();
                    logger.log(Level.INFO,"Initiatlized WCP Connection Pool to ZVPRTMP Server");
                }
            }catch(Exception e){
                logger.log(Level.SEVERE,"Error while registering [WCP] --> ZVPRTMPWCPDispatcher",e);
            }
        }
    }

    /**
     * Builds the same kind of pool for the ZVP TURN server when turnwcpapienabled is set.
     */
    public static void initializeZVPTurnWCPDispatcher()
    {
        try{
            if(isTurnWCPAPIEnabled()){

                WCPAPIDispatcher.initialize();
                WCPSessionManager.registerMetaListener(getZVPTurnWCPAPIName(),new ZVPMetaListener());
                new WCPClientConnPoolConfig(getZVPTurnPoolName(),getZVPTurnWCPAPIName(),ConfManager.getProductId(),getZVPTurnWCPAPIName()).setAdminURL(ConfManager.getWmsAdminServer()).setBuildLog(ConfManager.getBlog()).create();
                logger.log(Level.INFO,"Initialized WCP Client ConnPool to ZVPTurn Server");
            }
        }catch(Exception e){
            logger.log(Level.SEVERE,"Error while registering [WCP] --> ZVPTurnWCPDispatcher",e);
        }
    }

    public static boolean isSCNEventEnabledForLogging()
    {
        return isSCNEventEnabledForLogging;
    }

    public static String getServiceCBInterceptor() {
        return serviceCBInterceptor;
    }

    public static String getWmsAdminServer()
    {
        return wmsAdminServer;
    }

    public static String getZVPMediaServer()
    {
        return zvpmediaserver;
    }

    public static String getZVPTurnServer()
    {
        return zvpturnserver;
    }

    public static String getWPNServer()
    {
        return wpnserver;
    }

    public static String getPubSubServer()
    {
        return pubsubserver;
    }

    public static String getWSVODServer(){
        return wsvodserver;
    }

    public static String getWSLiveServer(){
        return wsliveserver;
    }

    public static long getWSVODDomainUpdateInterval(){
        return wsvoddomainupdateinterval;
    }

    /**
     * A product id that ProductIdentificationFilter stored in the thread local takes precedence
     * over the configured wms.prdid, so the result can differ from one request thread to another.
     */
    public static String getProductId()
    {
        String prdfromtl = ProductIdentificationFilter.getPrdFromThreadLocal();
        if(prdfromtl != null)
        {
            return prdfromtl;
        }
        return prdId;
    }

    /**
     * Resolves a request's product from urlprd only on chat widget servers with prd_from_appserver
     * true; otherwise it returns the configured product. For the docsprd and crmplusprd products
     * the lookup is narrowed by the first path segment. For example, host with URI /app/x:
     * indexOf("/",1) is 4, so the key is host/app, and that lookup's result is returned even when
     * it is null. A URI without a second slash keeps the host-level product, and an unmapped host
     * gets defaultprd.
     */
    public static String findProductId(HttpServletRequest request)
    {
        if(isChatWidgetServer() && isPrdFromAppserver())
        {
            String prdcode = urlprd.get(request.getServerName());
            if(prdcode != null)
            {
                if(prdcode.equals(docsprd) || prdcode.equals(crmplusprd))
                {
                    String requri = request.getRequestURI();
                    if(requri.indexOf("/",1) != -1)
                    {
                        String url = request.getServerName()+requri.substring(0,requri.indexOf("/",1));
                        return urlprd.get(url);
                    }
                }
                return prdcode;
            }
            return defaultprd;
        }
        return prdId; 
    }

    /**
     * Always the configured product id, ignoring the thread local that getProductId checks.
     */
    public static String getWmsProductId()
    {
        return prdId;
    }

    public static String getWmsDomain()
    {
    	return wmsdomain;
    }
    
    public static String getWmsSubDomain()
    {
    	return wmssubdomain;
    }

    public static String getLocalIP() 
    {
		return wnetAddress;
	}

    public static String getChatServerUrl()
    {
        return chatserverurl;
    }

    public static String getCalendarServerUrl()
    {
        return calendarserverurl;
    }

    public static String getMeetingServerUrl()
    {
        return meetingserverurl;
    }

    public static String getMailServerUrl()
    {
        return mailserverurl;
    }

    public static String getProfileServerUrl()
    {
        return profileserverurl;
    }

    public static String getSalesIQServerUrl()
    {
        return salesiqserverurl;
    }

    public static String getRebrand()
    {
        return rebrand;
    }

    public static String getBrandName()
    {
        return brandname;
    }

    public static boolean isZuid()
    {
        return iszuid;
    }

    public static String getBlog()
    {
        return blog;
    }

    /**
     * A psbprimarydomain entry from the remote client properties overrides the built-in default.
     * getPSBSecondaryDomain below works the same way.
     */
    public static String getPSBPrimaryDomain()
    {
        return clientprops.getProperty("psbprimarydomain", psbprimarydomain);
    }

    public static String getPSBSecondaryDomain()
    {
        return clientprops.getProperty("psbsecondarydomain",psbsecondarydomain);
    }

    public static int getQueryWSCount(String servertype){
        return -1;

	}
	
	/**
	 * Only AWSERVER is mapped, to the DMS WebSocket count; every other type gets -1.
	 */
	public static int getWSCount(String servertype){
		if(servertype.equals("AWSERVER")){
			return DMSConfManager.getDMSWSCount();
		}

		return -1;
	}
    public static int getTranscriptAwsPort(){
        return transcriptawsport;
    }
    /**
     * Overrides the port read from wmslistener.port. getWmsListenerWnet picks up the new value on
     * its next call.
     */
    public static void setWmsListenerPort(int port){
        wmslistenerport = port;
    }

    public static String getWmsListenerPort(){
        return ""+wmslistenerport;
    }

    /**
     * Builds product_ip:port using the thread-aware product id, for example prd_<ip>:8080. It
     * returns null while the local address is unknown.
     */
    public static String getWmsListenerWnet(){
        if(ConfManager.getLocalIP() != null)
        {
            return ConfManager.getProductId()+"_"+ConfManager.getLocalIP()+":"+ConfManager.getWmsListenerPort();
        }
        return null;
    }

    public static int getWSQueryRetryMax()
    {
        return wsqueryretrymax;
    }

    public static int getInternalSelectorPoolSize(){
        return intselectorpoolsize;
    }

    public static int getWSPingInterval(){
        return wspinginterval;
    }
    public static int getWSResponseQueueLimit(){
        return wsresponsequeuelimit;
    }
    public static int getWSNetworkEventProcessor(){
        return wsneteventprocessor;
    }
    public static int getWSNIODataProcessor(){
        return wsniodataprocessor;
    }
    public static int getWSEventDispatcher(){
        return wseventdispatcher;
    }

    /**
     * Same lookup as getForcedWmsSubDomain, with an explicit null check on the domain. Both return
     * null when no forced subdomain exists.
     */
    public static String getForcedWmsDomain(String domain)
    {
        if(forcedWmsSubDomains != null && domain != null && forcedWmsSubDomains.get(domain) != null) {
            return ""+forcedWmsSubDomains.get(domain);
        }
        return null;
    }

    public static String getForcedWmsSubDomain(String domain) {
        return forcedWmsSubDomains.get(domain);
    }

    public static String getDAVServer()
    {
        return davserver;
    }
	
	public static boolean isChatWidgetServer()
    {
        return chatwidgetserver;
    }

    /**
     * Applies one remote client-property table; an empty table changes nothing. data must carry a
     * numeric wcv. It is removed from data first, so it never reaches clientprops, and a missing
     * or non-numeric value throws. The method is synchronized so the two updater threads cannot
     * interleave. clientprops is built in a fresh Properties and swapped in at the end, while the
     * other fields below change one at a time.
     */
    public static synchronized void updateClientURLProps(Hashtable data)
	{
		if(!data.isEmpty())
		{
			Properties newclientprops = new Properties();
			newclientprops.putAll(defaultClientProps);
			wcv = Long.parseLong((String)data.remove("wcv"));
            // The value has the form flag;users, optionally followed by ;flag2;users2. A missing
            // key becomes the string "null", which parses as false. Example: "true;u1;false"
            // enables the cache for u1 and disables it for the get-config call. A true flag must
            // be followed by its user part, or the array index throws.
            String domainPoolCacheConf[] = String.valueOf(data.get("useDomainPoolCache")).split(";");
            useDomainPoolCache = Boolean.parseBoolean(domainPoolCacheConf[0]);
            if(useDomainPoolCache) {
                domainPoolCacheEnabledUsers = CommonUtil.getHashSet(domainPoolCacheConf[1]);
            }
            if(domainPoolCacheConf.length > 2) {
                useDomainPoolCacheForGetWmsConfig = Boolean.parseBoolean(domainPoolCacheConf[2]);
                if(useDomainPoolCacheForGetWmsConfig) {
                    domainPoolCacheEnabledUsersForGetWmsConfig = CommonUtil.getHashSet(domainPoolCacheConf[3]);
                }
            }
            // chatletAllowedPrds is reset to empty when the key is absent, so isChatletAllowed
            // then allows only the chat product.
            if(data.containsKey("chatletAllowedPrds")) {
                chatletAllowedPrds = CommonUtil.getHashSet((String)data.get("chatletAllowedPrds"));
            } else {
                chatletAllowedPrds = new HashSet<String>();
            }
            for(Iterator dataKeys = data.keySet().iterator();dataKeys.hasNext();)
            {
                String key = (String) dataKeys.next();
                // Each SRI string is parsed into a Hashtable stored under the same key plus hash.
                // For example, 55_wmsclientsrivalues becomes 55_wmsclientsrivalueshash, which
                // getClientSRIValue("55") looks up.
                if(key.equals("wmsclientsrivalues") || key.endsWith("_wmsclientsrivalues"))
                {
                    Hashtable clientsrivalues = (Hashtable) HttpDataWraper.getObject((String) data.get(key));
                    newclientprops.put(key+"hash", clientsrivalues);
                }
            }
            // Entries look like prd:user1|user2, optionally followed by :org1|org2. A bare "*"
            // entry is removed and turns secure messaging on for everyone. Each other entry needs
            // at least a product and a user part, or index 1 is missing and the refresh throws.
            if(data.containsKey("secureMsgEnabledUsers")) {
                HashSet conf = CommonUtil.getHashSet((String)data.get("secureMsgEnabledUsers"));
                secureMsgEnabledForAll = conf.remove("*");

                ConcurrentHashMap<String , HashSet<String>> newSecureMsgEnabledUsers = new ConcurrentHashMap();
                ConcurrentHashMap<String , HashSet<String>> newSecureMsgEnabledOrgs = new ConcurrentHashMap();
                for(Object prdConfObj:conf) {
                    String[] singlePrdConf = ((String)prdConfObj).split(":");
                    newSecureMsgEnabledUsers.put(singlePrdConf[0], CommonUtil.getHashSet(singlePrdConf[1],"|"));
                    if(singlePrdConf.length > 2) {
                        newSecureMsgEnabledOrgs.put(singlePrdConf[0], CommonUtil.getHashSet(singlePrdConf[2],"|"));
                    }
                }
                // Whole new maps are assigned, so readers never see a half-filled map.
                secureMsgEnabledUsers = newSecureMsgEnabledUsers;
                secureMsgEnabledOrgs = newSecureMsgEnabledOrgs;
            } else {
                secureMsgEnabledForAll = false;
                // With no key, the existing maps are cleared in place, which also empties the map
                // any caller got from getSecureMsgEnabledUsers().
                secureMsgEnabledOrgs.clear();
                secureMsgEnabledUsers.clear();
            }

            if(data.containsKey("customMsgSizeRestrictedPrds")) {
                HashSet conf = CommonUtil.getHashSet((String)data.get("customMsgSizeRestrictedPrds"));

                ConcurrentHashMap<String , Integer[]> newCustomMsgSizeRestrictedPrds = new ConcurrentHashMap();
                for(Object prdConfObj:conf) {
                    String[] singlePrdConf = ((String)prdConfObj).split(":");
                    Integer[] msgSizeConf = new Integer[2];
                    // Entries look like prd:MODE:KB. WARN gives mode 0 and any other text gives 1,
                    // and the size is converted to bytes. For example, chat:BLOCK:50 gives {1,
                    // 51200}.
                    msgSizeConf[0] = singlePrdConf[1].equals("WARN") ? 0 : 1;
                    msgSizeConf[1] = Integer.valueOf(singlePrdConf[2]) * 1024;
                    newCustomMsgSizeRestrictedPrds.put(singlePrdConf[0], msgSizeConf);
                }
                customMsgSizeRestrictedPrds = newCustomMsgSizeRestrictedPrds;
            } else {
                customMsgSizeRestrictedPrds.clear();
            }

            // Comma-separated login ZUIDs. An empty string gives a list holding one empty entry.
            if(data.containsKey("beta_wmsclientusers")){
                String beta_wms_client_users = (String) data.getOrDefault("beta_wmsclientusers","");
                beta_wmsclientusers = new ArrayList<>(Arrays.asList(beta_wms_client_users.split(",")));
            }else{
                beta_wmsclientusers = new ArrayList<>();
            }

            // Keeps the previous URL and SRI value when their keys are missing, unlike the sets
            // above, which reset.
            securityJSUrl = (String) data.getOrDefault("securityjsurl",securityJSUrl);
            securityJSSRIValue = (String) data.getOrDefault("securityjssrivalue",securityJSSRIValue);

            // Throttle, duplicate-tracker and dynamic WCP pool settings are pushed only when
            // present. Absent keys leave those components on their previous config, and
            // newOrgBuddyFlowEnabled behaves the same.
            if (data.containsKey("throttleconfig")) {
            	ThrottleController.setConfig((String) data.get("throttleconfig"));
        	}
            
            if (data.containsKey("duplicatetrackerconfig")) {
            	DuplicateMessageTracker.setConfig((String) data.get("duplicatetrackerconfig"));
        	}
            
            if (data.containsKey("dynamicwcppools")) {
            	WmsApiDispatcher.WCPConfig.setConfig((String) data.get("dynamicwcppools"));
        	}

            if(data.containsKey("neworgbuddyflowenabled")){
                newOrgBuddyFlowEnabled = Boolean.parseBoolean((String) data.get("neworgbuddyflowenabled"));
            }

			// Every remaining remote key, including the flag strings read above, also becomes a
			// client property on top of the defaults.
			newclientprops.putAll(data);
			clientprops = newclientprops;
        	// Called on every refresh, but does real work only until one run succeeds; see
        	// isServiceCBInitialized.
        	initializeServiceCallBacks();
        }
	}
	
	/**
	 * Applies the v2 reply. Optional nested clientprops go through updateClientURLProps first.
	 * Then domainprops and clienturls go to WmsDomainPool, as null when either is missing. A null
	 * reply throws here, and the caller's catch handles it.
	 */
	public static void updateWmsProps(Hashtable data)
	{
		if(data.containsKey("clientprops"))
		{
			updateClientURLProps ((Hashtable)data.get("clientprops"));
		}
		Hashtable domainProps = (Hashtable)data.get("domainprops");
		Hashtable clientUrls = (Hashtable)data.get("clienturls");
		WmsDomainPool.initialize(domainProps, clientUrls);
	}

    /**
     * Picks the client JS URL. A criticalministry setup uses only the criticalministry keys,
     * zoid-specific first. A beta login ZUID prefers beta_wmsclientjsurl. Otherwise
     * zoid_wmsclientjsurl is used, for example 55_wmsclientjsurl, then wmsclientjsurl.
     */
    public static String getClientJSURL(String zoid)
    {
        if(iscriticalministry)
        {
            return clientprops.getProperty(zoid+"_criticalministry_wmsclientjsurl",clientprops.getProperty("criticalministry_wmsclientjsurl"));
        }
        if(beta_wmsclientusers.contains(CommonIamUtil.getLoginZUIDIfExists())){
            return clientprops.getProperty("beta_wmsclientjsurl",clientprops.getProperty(zoid+"_wmsclientjsurl",clientprops.getProperty("wmsclientjsurl")));
        }
        return clientprops.getProperty(zoid+"_wmsclientjsurl", clientprops.getProperty("wmsclientjsurl"));
    }
    /**
     * Same precedence as getClientJSURL, applied to the CSS URL keys.
     */
    public static String getClientCSSURL(String zoid)
    {
        if(iscriticalministry)
        {
            return clientprops.getProperty(zoid+"_criticalministry_wmsclientcssurl",clientprops.getProperty("criticalministry_wmsclientcssurl"));
        }
        if(beta_wmsclientusers.contains(CommonIamUtil.getLoginZUIDIfExists())){
            return clientprops.getProperty("beta_wmsclientcssurl",clientprops.getProperty(zoid+"_wmsclientcssurl", clientprops.getProperty("wmsclientcssurl")));
        }
        return clientprops.getProperty(zoid+"_wmsclientcssurl", clientprops.getProperty("wmsclientcssurl"));
    }
	public static String getClientProps(String property) 
	{
		return clientprops.getProperty(property);
	}

    /**
     * Same precedence for the raw SRI string, except that a beta user gets the beta value only
     * when that key exists; otherwise the zoid and default keys apply.
     */
    public static String getClientSRIValues(String zoid){
        if(iscriticalministry)
        {
            return clientprops.getProperty(zoid+"_criticalministry_wmsclientsrivalues",clientprops.getProperty("criticalministry_wmsclientsrivalues"));
        }
        if(beta_wmsclientusers.contains(CommonIamUtil.getLoginZUIDIfExists()) && clientprops.containsKey("beta_wmsclientsrivalues")){
            return clientprops.getProperty("beta_wmsclientsrivalues");    
        }
        return clientprops.getProperty(zoid+"_wmsclientsrivalues",clientprops.getProperty("wmsclientsrivalues"));
    }

    /**
     * Returns the parsed SRI Hashtable with the same precedence as getClientSRIValues. It reads
     * the hash keys filled by initialize() and updateClientURLProps.
     */
    public static Hashtable getClientSRIValue(String zoid){
        if(iscriticalministry)
        {
            return (Hashtable)clientprops.getOrDefault(zoid+"_criticalministry_wmsclientsrivalueshash",clientprops.get("criticalministry_wmsclientsrivalueshash"));
        }
        if(beta_wmsclientusers.contains(CommonIamUtil.getLoginZUIDIfExists()) && clientprops.containsKey("beta_wmsclientsrivalueshash")){
            return (Hashtable)clientprops.get("beta_wmsclientsrivalueshash");
        }
        if(clientprops.containsKey(zoid + "_wmsclientsrivalueshash")){
            return (Hashtable)clientprops.get(zoid + "_wmsclientsrivalueshash");
        }
        return (Hashtable)clientprops.get("wmsclientsrivalueshash");
    }

    public static String getClientCustomStaticDomain()
    {
        // A remote wmsclientcustomstaticdomain entry overrides this built-in static domain.
        return clientprops.getProperty("wmsclientcustomstaticdomain","static.contents.example");
    }

	public static String getMurphyConfig() 
	{
		return clientprops.getProperty("murphy_config");
	}
	
	public static String getChatCSRFToken()
    {
        return clientprops.getProperty("chatcsrftoken");
    }

    public static String getChatCSRFParam()
    {
        return clientprops.getProperty("chatcsrfparam");
    }

    public static long getWCV()
    {
        return wcv;
    }

    /**
     * Defaults to true through defaultClientProps, but a remote prd_from_appserver value replaces
     * it because remote data is copied over the defaults.
     */
    private static boolean isPrdFromAppserver()
    {
        return Boolean.parseBoolean(clientprops.getProperty("prd_from_appserver"));
    }

    public static int getSendBufferSize()
    {
        return sendbuffersize;
    }
    public static int getReadBufferSize() 
    {
        return readbuffersize;
    }

    public static int getMaxZeroReadCount() 
    {
        return maxzeroreadcount;
    }

    public static int getReceiveBufferSize()
    {
        return receivebuffersize;
    }

    public static String getZTIHandler()
    {
        return ztihandler;
    }
    
    public static String getWSSHandler()
    {
        return wsshandler;
    }

    public static String getZVPRTMPHandler()
    {
        return zvprtmphandler;
    }

    public static String getZVPRTMPServer()
    {
        return zvprtmpserver;
    }

    public static String getZVPRTMPPoolName()
    {
        return zvprtmppoolname;
    }

    public static String getZVPRTMPWCPContext()
    {
        return zvprtmpwcpcontext;
    }

    public static String getZVPRTMPWCPAPIName(){
        return zvprtmpapiname;
    }

    public static String getZVPRTMPWCPURI(){
        return zvprtmpapiuri;
    }

    public static int getZVPRTMPDispatchQueSize()
    {
        return zvprtmpdispatchqueuesize;
    }

    public static int getZVPRTMPDispatchThreadCount()
    {
        return zvprtmpdispatchthreadcount;
    }

    public static int getZVPRTMPMaxDispatchThreadCount()
    {
        return zvprtmpmaxdispatchthreadcount;
    }

    public static int getMaxZVPBatchedRequests()
    {
        return max_zvp_batched_requests;
    }

    public static String getNRSConferenceHandler()
    {
        return nrsconferencehandler;
    }

    public static String getHttpTunnellingHandler()
    {
        return httpTunnellingHandler;
    }

    public static String getVoIPCBHandler()
    {
        return voipcbhandler;
    }

    public static String getNRSErrorHandler()
    {
        return nrserrorhandler;
    }

    public static String getZVPMediaProcessingHandler()
    {
        return zvpmediaprocessinghandler;
    }

    public static String getPubSubHandler()
    {
        return pubsubhandler;
    }

    public static String getCustomChatHandler()
    {
        return customchathandler;
    }

    public static String getChatletHandler()
    {
        return chatlethandler;
    }

    public static int getRedisMaxConnection(){
        return redismaxconnection;
    }
    public static int getRedisReadTimeOut(){
        return redisreadtimeout;
    }
    public static boolean isRedisEnabled(){
        return isredisenabled;
    }
    public static boolean isTourEnabled(){
        return tourenabled;
    }

    /**
     * Starts both remote fetch threads at most once per 10 seconds; for example, a call 5 seconds
     * after the previous start is skipped. It is synchronized so concurrent callers cannot both
     * pass the time check.
     */
    public static synchronized void fetchClientURLProps() {
        if((System.currentTimeMillis() - lastRefreshTime) < WCV_REFRESH_INTERVAL) {
            logger.info("WMSAPI --> Skipping the props update as the specified interval hasn't been reached.");
            return;
        }

        new Thread(clienturlpropsupdater, "clienturlpropsupdater").start();
		new Thread(wmspropsupdater, "wmspropsupdater").start();
        // Stamped after the threads start, so the throttle counts from the start of a fetch, not
        // from its completion.
        lastRefreshTime = System.currentTimeMillis();
    }

    public static int getNRSDispatchQueSize(){
        return nrsdispatchqueuesize;
    }
    public static int getNRSDispatchThreadCount(){
        return nrsdispatchthreadcount;
    }
    public static int getNRSMaxDispatchThreadCount(){
        return nrsmaxdispatchthreadcount;
    }
    public static int getMediaDispatchQueSize(){
        return mediadispatchqueuesize;
    }
    public static int getUserImageBufferSize(){
        return userimagebuffersize;
    }
    public static int getMaxHttpUserImageSize(){
        return maxhttpuserimagesize;
    }
    public static int getMediaDispatchThreadCount(){
        return mediadispatchthreadcount;
    }
    public static int getUserImageDispatchThreadCount(){
        return userimagedispatchthreadcount;
    }

    public static int getMediaMaxDispatchThreadCount(){
        return mediamaxdispatchthreadcount;
    }
    public static int getUserImageMaxDispatchThreadCount(){
        return userimagemaxdispatchthreadcount;
    }

    public static int getPubSubDispatchQueSize(){
        return pubsubdispatchqueuesize;
    }
    public static int getPubSubDispatchThreadCount(){
        return pubsubdispatchthreadcount;
    }
    public static int getPubSubMaxDispatchThreadCount(){
        return pubsubmaxdispatchthreadcount;
    }

    public static int getWPNSDispatchQueSize(){
        return wpnsdispatchqueuesize;
    }
    public static int getWPNSDispatchThreadCount(){
        return wpnsdispatchthreadcount;
    }
    public static int getWPNSMaxDispatchThreadCount(){
        return wpnsmaxdispatchthreadcount;
    }
    
    public static int getDAVDispatchQueSize(){
        return davdispatchqueuesize;
    }
    public static int getDAVDispatchThreadCount(){
        return davdispatchthreadcount;
    }
    public static int getDAVMaxDispatchThreadCount(){
        return davmaxdispatchthreadcount;
    }
    
    /**
     * Requests client properties through getwmsclientprops, sending the product, build label and
     * route path. Any failure, including a null reply reaching updateClientURLProps, is counted
     * under conffailure and logged, and the previous settings stay in place.
     */
    static class ClientURLPropsUpdater implements Runnable
    {
        public void run()
        {
            Hashtable urlprops = null;
            try {
	            logger.log(Level.INFO, "WMS - Updating ClientURLProps");
	            Hashtable<String, String> server = new Hashtable<String, String>();
	            server.put("prd", ConfManager.getProductId());
	            server.put("blog", ConfManager.getBlog());
                server.put("apikey", DistributionManager.getRoutePath());
	            Hashtable<String, Hashtable<String, String>> params = new Hashtable<String, Hashtable<String, String>>();
	            params.put("server", server);
	            urlprops = (Hashtable)WmsApiDispatcher.dispatchNow(params, "getwmsclientprops");
                logger.log(Level.INFO, "WMS - Received latest ClientURLProps. {0}", urlprops);
	            ConfManager.updateClientURLProps(urlprops);
                logger.log(Level.INFO, "WMS - Updated ClientURLProps. {0}", urlprops);
                logDebugInfo();
            } catch(Exception exp) {
                StatsManager.addData("conffailure", ConfManager.getProductId(),"ClientUrlProps", ConfManager.getLocalIP(), (Class)exp.getClass(), 1);
                logger.log(Level.SEVERE, "WMS - Unable to update ClientURLProps. "+urlprops, exp);
            }
        }
    }

    /**
     * Same request against getwmsclientpropsv2. Its reply goes to updateWmsProps, which updates
     * the domain pool and, when nested, the client properties.
     */
    static class WmsPropsUpdater implements Runnable
    {
        public void run()
        {
            Hashtable urlprops = null;
            try
            {
                logger.log(Level.INFO, "WMS - Updating WmsProps");
                Hashtable<String, String> server = new Hashtable<String, String>();
                server.put("prd", ConfManager.getProductId());
                server.put("blog", ConfManager.getBlog());
                server.put("apikey", DistributionManager.getRoutePath());
                Hashtable<String, Hashtable<String, String>> params = new Hashtable<String, Hashtable<String, String>>();
                params.put("server", server);
                urlprops = (Hashtable)WmsApiDispatcher.dispatchNow(params, "getwmsclientpropsv2");
                logger.log(Level.INFO, "WMS - Received latest WmsProps. {0}", urlprops);
                ConfManager.updateWmsProps(urlprops);
                logger.log(Level.INFO, "WMS - Updated WmsProps. {0}", urlprops);
                logDebugInfo();
            } catch(Exception exp) {
                StatsManager.addData("conffailure", ConfManager.getProductId(),"WmsProps", ConfManager.getLocalIP(), (Class)exp.getClass(), 1);
                logger.log(Level.SEVERE, "WMS - Unable to update WmsProps. "+urlprops, exp);
            }
        }
    }
	
	
	/**
	 * Runs DMS WebSocket setup off the initializing thread when DMS reports at least one
	 * WebSocket. The NIO processor starts before DMS connections open. A failure is counted and
	 * logged, with no retry here.
	 */
	static class WSConnectionInitialization extends Thread {
        @Override
		public void run(){
			if(DMSConfManager.getDMSWSCount() > 0){
				try{
					WebSocketAdapter.initializeNIOProcessor();
					DMSMonitor.initializeDMSConnections();
				}catch(Exception ex){
					StatsManager.addData("conffailure", ConfManager.getProductId(),"WSConnection - DMS", ConfManager.getLocalIP(), (Class)ex.getClass(), 1);
					logger.warning("Unable to initialize DMS Connections "+ex.getMessage());
					
				}
			}
		
		}
	}

    /**
     * Returns the map loaded from wmsproxy.properties itself, so any change by a caller is seen by
     * every later reader; getUrlPrdInfo below does the same with urlprd.
     */
    public static HashMap<String, String> getProxyInformation() 
    {
        return proxyInfo;
    }

    public static HashMap<String, String> getUrlPrdInfo() {
        return urlprd;
    }

    public static String getPrdOfService(String servicename) {
        return iamservicevsprd.get(servicename);
    }

    /**
     * Adds or replaces an entry in the map findProductId reads, so the change applies from the
     * next request on.
     */
    public static void setUrlPrdInfo(String key,String value){

        urlprd.put(key,value);

    }

    public static String getWmsApiWCPSyncPoolName(){
        return WMSAPI_SYNC_POOLNAME;
    }

    public static String getWmsApiWCPAsyncPoolName(){
        return WMSAPI_ASYNC_POOLNAME;
    }

    /**
     * A non-empty customwmsapiname from wmsapi.properties replaces the default name.
     * initializeServiceCallBacks also sets this name on the WMS callback category.
     */
    public static String getAPIName(){
        if(!CommonUtil.isEmpty(customWmsApiName))
        {
            return customWmsApiName;
        }
        return WMSAPI_NAME;
    }

    public static boolean isReadOnlyMode(){
        return romode;
    }

    public static  String getWmsApiContextName(){
        return WMSAPI_CONTEXTNAME;
    }

    /**
     * Receives runtime changes for the two keys registered in initialize(). Any other key is
     * logged and ignored.
     */
    static class WMSAPIConfListener implements com.zoho.conf.ConfigurationListener
    {
        public void valueChanged(String key, String value)
        {
            logger.info("WMSAPI--> Configuration Changes: " + key +" "+value);

            if(key.equals("wmsapi.scn.logSCNCBEvent"))
            {
                isSCNEventEnabledForLogging=Boolean.parseBoolean(value);
            }
            else if(key.equals("wmsapi.pubsub.isWcpEnabled"))
            {
                isPubsubWcpApiEnabled=Boolean.parseBoolean(value);
            }
        }
    }

    public static boolean isNRSThreadLocalEnabled(){
        return isnrsthreadlocalenabled;
    }

    public static String getZVPMediaPoolName()
    {
        return zvpmediapoolname;
    }

    public static String getZVPMediaWCPAPIName()
    {
        return zvpmediaapiname;
    }

    public static String getZVPMediaWCPURI(){
        return zvpmediaapiuri;
    }

    public static String getZVPMediaSCNCategory(){
        return zvpmediascncategory;
    }

    public static String getZVPMediaSCNListener(){
        return zvpmediascnlistener;
    }

    public static String getZVPTurnPoolName()
    {
        return zvpturnpoolname;
    }

    public static String getZVPTurnWCPAPIName()
    {
        return zvpturnapiname;
    }

    public static String getZVPTurnWCPURI(){
        return zvpturnapiuri;
    }

    /**
     * Exact match against the list parsed from logrestrictedoprlist.
     */
    public static boolean isLogRestrictedOpr(String opr){
        return logrestrictedoprlist.contains(opr);
    }

    public static ArrayList getSensitiveKeysList(){
        return sensitivekeyslist;
    }

    public static String getZVPCallbackDomain(){
        return zvpcallbackdomain;
    }

    /**
     * Exact, case-sensitive match against the configured names plus title.
     */
    public static boolean isValidConferenceKeyName(String confkeyName){
        return conferencekeynamelist.contains(confkeyName);
    }

    /**
     * Registers the pubsub callback listener once, and only when pubsubhandler is set and
     * ispubsubservicecbenabled is true. A missing handler is logged and returns before the other
     * flags are checked. Exceptions are logged with the product and the admin URL.
     */
    private static void initPubSubServiceCallBacks() {
		try
		{
			if(getPubSubHandler() == null)
			{
				logger.log(Level.SEVERE, "PubSubHandler not set , SCN init failed");
				return;
			}
			if(isPubSubServiceCBInitialized)
			{
				logger.log(Level.INFO, "[SCN] PubSub Service callbacks initialized already.");
				return;
			}
			if(isPubSubServiceCBEnabled)
			{
				System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
				String prd = getWmsProductId();
				WmsService service = new WmsService(prd);
				ServiceCBManager.registerListener(WMSServiceCBConstants.Category.PUBSUB.getCategory(),new PubSubServiceCBListener(service), getBlog());
				isPubSubServiceCBInitialized = true;
				logger.log(Level.INFO, "[SCN] PubSub Service callbacks initialized successfully.");
			}
		}
		catch(Exception e)
		{
            logger.log(Level.SEVERE, "[SCN] Exception while initializing the service call back listeners, prd: "+getWmsProductId() +" admin url :"+getWmsAdminServer(), e);
		}
	}

    public static boolean isPubsubWcpApiEnabled()
    {
        return isPubsubWcpApiEnabled;
    }

    public static int getPubsubPublishRetryCount()
    {
        return pubsubPublishRetryCount;
    }

    public static int getPubsubRemoveUserRetryCount()
    {
        return pubsubRemoveUserRetryCount;
    }

    public static int getPubsubPublishWcpTimeOut()
    {
        return pubsubPublishWcpTimeOutInSeconds;
    }

    public static int getPsbScnThreadCount()
    {
        return psbScnThreadCount;
    }

    public static boolean isWSSVODWcpApiEnabled()
    {
        return enableWSSVODWcpApi;
    }

    public static int getWSSVODWcpTimeOut()
    {
        return wssVodWcpTimeOutInSeconds;
    }

    public static int getWSSVODScnThreadCount()
    {
        return wssVodScnThreadCount;
    }

    public static boolean isMediaWCPAPIEnabled()
    {
        return mediawcpapienabled;
    }

    public static boolean isZVPRTMPWCPConnectionEnabled()
    {
        return iszvprtmpwcpconnectionenabled;
    }

    public static boolean isTurnWCPAPIEnabled()
	{
		return turnwcpapienabled;
	}		

    /**
     * The chat product is always allowed. Other products need "*" or their configured id in the
     * remote chatletAllowedPrds set. The check uses the configured product, not the thread-local
     * one.
     */
    public static boolean isChatletAllowed() {
        if(WmsService.CHAT.getPrd().equals(getWmsProductId())) {
            return true;
        } else if (chatletAllowedPrds.contains("*") || chatletAllowedPrds.contains(getWmsProductId())) {
            return true;
        }
        return false;
    }

    public static String getSecurityJSUrl() {
        return securityJSUrl;
    }

    public static String getSecurityJSSRIValue() {
        return securityJSSRIValue;
    }

    public static boolean isSecureMsgEnabledForAll() {
        return secureMsgEnabledForAll;
    }

    /**
     * Checks in order: the global "*" switch, then the current thread-aware product's user set,
     * where "*" admits every user, then its org set. A non-empty user set decides on its own: with
     * users {u1} and orgs {o1}, user u2 in org o1 gets false.
     */
    public static boolean isSecureMsgEnabledUser(String wmsid, String zoid) {
        if(secureMsgEnabledForAll) {
            return true;
        }
        HashSet<String> prdConf = secureMsgEnabledUsers.get(getProductId());
        if(!CommonUtil.isEmpty(prdConf)) {
            return prdConf.contains("*") || prdConf.contains(wmsid);
        }
        prdConf = secureMsgEnabledOrgs.get(getProductId());
        if(!CommonUtil.isEmpty(prdConf)) {
            return prdConf.contains(zoid);
        }

        return false;
    }

    public static ConcurrentHashMap<String , HashSet<String>> getSecureMsgEnabledUsers() {
        return secureMsgEnabledUsers;
    }

    /**
     * Filters the given list in place with retainAll and returns that same list, so the caller's
     * list changes. With the global switch or a "*" user entry the list comes back unchanged. With
     * no user set for the product a new empty list is returned. Org entries are not consulted.
     */
    public static ArrayList<String> getSecureMsgEnabledUsers(ArrayList<String> recipants) {
        if(isSecureMsgEnabledForAll()) {
            return recipants;
        }

        HashSet<String> users = secureMsgEnabledUsers.get(ConfManager.getProductId());
        if(users == null || users.size() <= 0) {
            return new ArrayList<String>();
        }
        if (!users.contains("*")) {
            recipants.retainAll(users);
        }

        return recipants;
    }

    public static boolean isCliqCircuitBreakerImplPresent() {
        return isCliqCircuitBreakerImplPresent;
    }

    public static Class getCliqCircuitBreakerImpl() {
        return cliqCircuitBreakerImpl;
    }

    /*
    * [0] -> 0 WARN 1 BLOCK
    * [1] -> SIZE in bytes
    * */
    public static Integer[] getMessageRestrictionStatus()
    {
        // A product-specific limit wins over the "*" entry. null means no restriction is
        // configured.
        Integer[] msgSizeConf = customMsgSizeRestrictedPrds.get(getProductId());
        if(msgSizeConf != null) {
            return msgSizeConf;
        }
        msgSizeConf = customMsgSizeRestrictedPrds.get("*");
        if(msgSizeConf != null) {
            return msgSizeConf;
        }
        return null;
    }

    public static String getServerHome(){
        return serverHome;
    }

    /**
     * Starts only the WMS props fetch. It skips the 10-second throttle and does not touch
     * lastRefreshTime.
     */
    public static void refreshWmsProps(){
        new Thread(wmspropsupdater,"wmspropsupdater").start();
    }

    /**
     * True only when the cache flag is on and the user set holds "*" or the wmsid. The flag is
     * checked first, so an older set kept while the flag is off has no effect.
     */
    public static boolean useCachedDomainPool(String wmsid) {
        return useDomainPoolCache && (domainPoolCacheEnabledUsers.contains("*") || domainPoolCacheEnabledUsers.contains(wmsid));
    }

   /**
    * Same check as useCachedDomainPool, using the get-config flag and its user set.
    */
   public static boolean useCachedDomainPoolForGetWmsConfig(String wmsid){
       return useDomainPoolCacheForGetWmsConfig && (domainPoolCacheEnabledUsersForGetWmsConfig.contains("*") || domainPoolCacheEnabledUsersForGetWmsConfig.contains(wmsid));
   }

    public static int getWCPUserImageSize(){
        return wcpuserimagesize;
    }

    public static boolean isBYOKEncryptionEnabled() {
        return ismediabyokencryptionenabled;
    }

    public static boolean isNewOrgBuddyFlowEnabled(){
        return newOrgBuddyFlowEnabled;
    }	
}
