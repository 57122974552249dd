/*
 * Holds process-wide configuration in static fields. The static initializer fixes file paths under
 * a home directory and sets defaults. initialize() then loads a build-label file, a wms properties
 * file and the main acsapi properties file, overriding those defaults and bounding the WCP sizing
 * values. Getters return loaded values only after initialize has run. Until then, or after an
 * early false return, they report the defaults or whatever the steps before the failing one
 * assigned. The view, comment and activity files are read from disk again on each request rather
 * than kept.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.util.AcsSecurityUtil;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfManager
{
	private static Logger logger = Logger.getLogger(ConfManager.class.getName());
	/**
	 * Parent of the class-path root directory; every conf, properties and blog path below is built
	 * from it.
	 */
	private static String serverHome;
	private static String acsConfFile;
	private static String acsActivityConfFile;
	private static String acsCommentConfFile;
	private static String acsViewConfFile;
	private static String wmsConfFile;
	private static String blogFile;

	private static boolean isViewPropertyAvailable;
	private static boolean isCommentsPropertyAvailable;
	private static boolean isActivityPropertyAvailable;

	private static int eventRestoreThreads;

	private static String acsServer;
	private static String wnetAddress;
	private static String prd;
	private static String serverType;
	private static String blog;
	private static String routingserver;
	private static long eventtimeout;
	private static int eventtimeoutinterval;
	private static int maxretry;
	private static long delayRestore;
	private static boolean tcDBInitialized;
	private static String cbclassname;
	private static String context;
	private static boolean isPnsReroute;
	private static String defaultThirdPartyGcmProvider;
	private static String wmsadminurl;
	private static String wcpPoolName;
	private static String acsClusterName;
	private static String wmsAdminPortForGridDetails;
	private static boolean useWCP;
	private static String apiName;
	private static String wcpContext;
	/**
	 * This field and those through the load factors hold the defaults and bounds used to check
	 * wcpdispqueuesize and wcpdispthreadloadfactor; initialize never changes the default fields.
	 */
	private static int defaultWCPDispatcherQueueSize;
	private static int minWCPDispQueueSize;
	private static int wcpDispQueueSize;
	private static int minWCPDispThreadLoadFactor;
	private static int defaultWCPDispThreadLoadFactor;
	private static int maxWCPDispThreadLoadFactor;
	private static int wcpDispatchThreadLoadFactor;
	private static boolean useEar;
	private static boolean isEarExceptionLoggingEnabled;
	private static boolean interceptor;
    private static boolean progressiveinterceptor;

	static {
		serverHome = null;
		String path;
		try {
			// Converting the root resource URL to a URI decodes escapes such as %20 in the path;
			// if that conversion throws, the raw URL path is used instead.
			path = new File(ConfManager.class.getClassLoader().getResource("").toURI()).getPath();
		} catch (Exception e) {
			path = ConfManager.class.getClassLoader().getResource("").getPath();
		}
		// Example: with classes loaded from /opt/app/classes, serverHome is /opt/app and the main
		// file is /opt/app/conf/acsapi.properties.
		serverHome = new File(path).getParent();
		acsConfFile = serverHome + File.separator + "conf" + File.separator + "acsapi.properties";
		acsActivityConfFile = serverHome + File.separator + "conf" + File.separator + "acsactivity.properties";
		acsCommentConfFile = serverHome + File.separator + "conf" + File.separator + "acscomment.properties";
		acsViewConfFile = serverHome + File.separator + "conf" + File.separator + "acsview.properties";
		wmsConfFile = serverHome + File.separator + "conf" + File.separator + "wmsapi.properties";
		blogFile = serverHome + File.separator + "blog" + File.separator + "wmsapi.txt";

		isViewPropertyAvailable = false;
		isCommentsPropertyAvailable = false;
		isActivityPropertyAvailable = true;

		eventRestoreThreads = 3;

		acsServer = null;
		wnetAddress = null;
		prd = null;
		serverType = "appserver";
		blog = "unknown";
		routingserver = "localhost:6060";
		// 2 * 60 * 1000 = 120000; replaced by the eventtimeout key when present.
		eventtimeout = 2 * 60 * 1000;
		eventtimeoutinterval = 5000;
		maxretry = 5;
		delayRestore = 100L;
		tcDBInitialized = false;
		cbclassname = null;
		isPnsReroute = false;
		defaultThirdPartyGcmProvider = null;
		wmsadminurl = "config-server.example";
		wcpPoolName = "acsapi";
		acsClusterName = "acserver-main";
		wmsAdminPortForGridDetails = "7070";
		
		useWCP = false;
		apiName = "ACSAPI";
		wcpContext = "acs_default";
		
		defaultWCPDispatcherQueueSize = 4000;
		minWCPDispQueueSize = 1000;
		wcpDispQueueSize=4000;
		minWCPDispThreadLoadFactor = 15;
		defaultWCPDispThreadLoadFactor = 25;
		maxWCPDispThreadLoadFactor = 75;
		wcpDispatchThreadLoadFactor = 25;
		useEar = false;
		isEarExceptionLoggingEnabled = false;
		interceptor = true;
		progressiveinterceptor = true;
	}

	/**
	 * Loads configuration in a fixed order and returns false at the first missing prerequisite:
	 * the blog file with BuildLabel, the wms file with wms.prdid, the acsapi file, then a
	 * successful AcsRequestIDGenerator.initialize. Fields assigned before a false return keep
	 * their new values. Failures while finding the wnet address or passing values to
	 * AcsSecurityUtil are only logged and do not make it return false.
	 */
	public static boolean initialize() {
		Properties buildlog = getProperties(blogFile);

		// Error condition check
		if (buildlog == null || buildlog.isEmpty() || buildlog.getProperty("BuildLabel") == null) {
			logger.severe("ACSAPIERR--> ACS blog file zohoacsapi.txt not available. Copy the file zohoacsapi.txt from 'api->blog' to 'product->blog' ");
			return false;
		}
		blog = buildlog.getProperty("BuildLabel", blog);

		Properties wmsConf = getProperties(wmsConfFile);

		// Error condition checking
		if(wmsConf == null) {
			return false;
		}

		prd = wmsConf.getProperty("wms.prdid");
		// If the wms file has no routingserver key this sets the field to null, replacing the
		// localhost:6060 default.
		routingserver = wmsConf.getProperty("routingserver");
		if (routingserver != null) {
			routingserver = routingserver.trim().split(":")[0];
		}

		// Error condition check
		if (prd == null) {
			return false;
		}

		Properties acsConf = getProperties(acsConfFile);

		logger.info("[ACSAPI] VNR --> acsapi.properties, " + acsConf);

		// Error condition check
		if (acsConf == null) {
			return false;
		}

		try {
			AcsRequestIDGenerator.initialize();
		} catch (Exception e) {
			return false;
		}

		// Any value here, even an empty string, makes isDirectAcsAccess return true.
		acsServer = acsConf.getProperty("acs.usesanboxserver");

        // A missing key keeps the current value; any text other than true, ignoring case, yields
        // false.
        interceptor = Boolean.parseBoolean(acsConf.getProperty("acs.interceptor", interceptor+""));
        progressiveinterceptor = Boolean.parseBoolean(acsConf.getProperty("acs.progressiveinterceptor", progressiveinterceptor+""));
		
		wnetAddress = acsConf.getProperty("wnet");
		try {
			if (wnetAddress == null) {
				logger.info("[ACSAPI] VNR --> wnet not in conf");
				wnetAddress = getLANIP();
				String sasHttpPort = System.getProperty("sas.http.port");
				logger.info("[ACSAPI] VNR --> sasHttpPort=" + sasHttpPort);
				if (sasHttpPort != null && wnetAddress != null) {
					wnetAddress = wnetAddress + ":" + sasHttpPort;
				}
			}
			logger.info("[ACSAPI] VNR --> setting wnetAddress as " + wnetAddress);
		} catch (Exception e) {
			logger.log(Level.INFO, "[ACSAPI] VNR --> error while getting wnet address, error=" + e.getMessage(), e);
		}

		cbclassname = acsConf.getProperty("callback.impl");
		isPnsReroute = Boolean.parseBoolean(acsConf.getProperty("reroute"));
		// A missing key keeps the current value; anything above 1000 is capped, so 2500 becomes
		// 1000, while lower values pass unchanged.
		delayRestore = Long.parseLong(acsConf.getProperty("delayrestore", delayRestore + ""));
		if (delayRestore > 1000L) {
			delayRestore = 1000L;
		}
		eventtimeout = Long.parseLong(acsConf.getProperty("eventtimeout", eventtimeout + ""));
		eventtimeoutinterval = Integer.parseInt(acsConf.getProperty("eventtimeoutinterval", eventtimeoutinterval + ""));
		maxretry = Integer.parseInt(acsConf.getProperty("maxretry", maxretry + ""));
		// context has no static default, so it stays null unless the file sets it.
		context = acsConf.getProperty("context", context);

		try {
			// An unparsable evrestorethreads is ignored, leaving the previous count, which is 3
			// unless an earlier call changed it.
			if (acsConf.getProperty("evrestorethreads") != null) {
				eventRestoreThreads = Integer.parseInt(acsConf.getProperty("evrestorethreads"));
			}
		} catch (Exception e) {}

		defaultThirdPartyGcmProvider = acsConf.getProperty("defaulttpgcmprovider");
		
		// The wmsadmin.internal.domain setting read through Configuration is asked for first; the
		// acsapi wmsadmin value, or the built-in default, is only passed as the fallback argument.
		wmsadminurl = Configuration.getString("wmsadmin.internal.domain", acsConf.getProperty("wmsadmin", wmsadminurl));
		
		// Once enabled, WCP stays enabled
		if (Boolean.parseBoolean(acsConf.getProperty("usewcp", useWCP+""))) {
			useWCP = true;
		}
		
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing key lands in the
			// catch; missing, unparsable, zero or negative values all give 1000.
			int minWcpQs = Integer.parseInt(acsConf.getProperty("minwcpdispqueuesize"));
			if(minWcpQs <= 0) {
				minWCPDispQueueSize = 1000;
			}else {
				minWCPDispQueueSize = minWcpQs;
			}
		} catch (Exception e) {
			minWCPDispQueueSize = 1000 ;
		}
		
		// The queue size is touched only when the key exists. A parsed value at or below the
		// minimum is raised to it, so 500 with minimum 1000 gives 1000. An unparsable value takes
		// the 4000 default without a check against the minimum.
		if(acsConf.getProperty("wcpdispqueuesize")!=null) {
			try {
				wcpDispQueueSize = Integer.parseInt(acsConf.getProperty("wcpdispqueuesize"));
				if(wcpDispQueueSize <= minWCPDispQueueSize) {
					wcpDispQueueSize = minWCPDispQueueSize;
				}						
			} catch (Exception e) {
				wcpDispQueueSize = defaultWCPDispatcherQueueSize;
			}
		}
		
		
		try {
			// Same pattern as the queue minimum: missing, unparsable or non-positive values give
			// 15, and the maximum below gets 75 the same way; the two bounds are not compared with
			// each other.
			int minWcpDTLf = Integer.parseInt(acsConf.getProperty("minwcpdispthreadloadfactor"));
			if(minWcpDTLf <= 0) {
				minWCPDispThreadLoadFactor = 15;
			}else {
				minWCPDispThreadLoadFactor = minWcpDTLf;
			}
		} catch (Exception e) {
			minWCPDispThreadLoadFactor = 15 ;
		}
		
		try {
			int maxWcpDTLf = Integer.parseInt(acsConf.getProperty("maxwcpdispthreadloadfactor"));
			if(maxWcpDTLf <= 0) {
				maxWCPDispThreadLoadFactor = 75;
			}else {
				maxWCPDispThreadLoadFactor = maxWcpDTLf;
			}
		} catch (Exception e) {
			maxWCPDispThreadLoadFactor = 75 ;
		}
		
		// Unlike the queue size, an out-of-range load factor is reset to the default 25 rather
		// than clamped: with bounds 15 and 75, both 80 and 10 become 25, while 60 is kept.
		if (acsConf.getProperty("wcpdispthreadloadfactor") != null) {
			try {
				wcpDispatchThreadLoadFactor = Integer.parseInt(acsConf.getProperty("wcpdispthreadloadfactor"));
				if (wcpDispatchThreadLoadFactor < minWCPDispThreadLoadFactor
						|| wcpDispatchThreadLoadFactor > maxWCPDispThreadLoadFactor) {
					wcpDispatchThreadLoadFactor = defaultWCPDispThreadLoadFactor;
				}
			} catch (Exception e) {
				wcpDispatchThreadLoadFactor = defaultWCPDispThreadLoadFactor;
			}
		}
		// Boolean.parseBoolean(null) is false, so both EAR flags are off when their keys are
		// absent.
		useEar = Boolean.parseBoolean(acsConf.getProperty("useear"));
		isEarExceptionLoggingEnabled = Boolean.parseBoolean(acsConf.getProperty("earexplogging"));
		// Hands the prd code, EAR flag, wnet address and logging flag to AcsSecurityUtil; an
		// exception here is logged at INFO and initialize still returns true.
		try {
			AcsSecurityUtil.setPrdCode(prd);
			AcsSecurityUtil.useEAR(useEar);
			AcsSecurityUtil.setRemoteIP(wnetAddress);
			AcsSecurityUtil.enableEARExceptionLogging(isEarExceptionLoggingEnabled);
			logger.info("[ACSAPI] VNR --> EAR enabled successfully, prd=" + prd + ", useEar=" + useEar + ", isEarExceptionLoggingEnabled=" + isEarExceptionLoggingEnabled);
		} catch (Exception e) {
			logger.log(Level.INFO, "[ACSAPI] VNR --> error enabling EAR, prd=" + prd + ", useEar=" + useEar + ", isEarExceptionLoggingEnabled=" + isEarExceptionLoggingEnabled + ", error=" + e.getMessage(), e);
		}
		
		//ACS View, Comment & Activity Properties
		isViewPropertyAvailable = Boolean.parseBoolean(acsConf.getProperty("viewprop", isViewPropertyAvailable+""));
		isCommentsPropertyAvailable = Boolean.parseBoolean(acsConf.getProperty("commentprop", isCommentsPropertyAvailable+""));
		// Missing keys keep the current flags: activity true and view and comment false, unless an
		// earlier call changed them.
		isActivityPropertyAvailable = Boolean.parseBoolean(acsConf.getProperty("activityprop", isActivityPropertyAvailable+""));

		return true;
	}

	/**
	 * Reads the file anew on each call and closes the stream through try-with-resources. Any
	 * failure, such as a missing or unreadable file, is logged as SEVERE and gives null rather
	 * than an empty Properties, so callers must check for null.
	 */
	public static Properties getProperties(String propsFile) {
		try {
			logger.info("[ACSAPI] VNR --> Loading props " + propsFile);
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(propsFile)) {
				props.load(in);
			}
			return props;
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "[ACSAPI] VNR --> error while loading conf file, file=" + propsFile + ", error=" + exp.getMessage(), exp);
			return null;
		}
	}

	public static String getPrd() {
		return prd;
	}

	/**
	 * Replaces any port on the admin host with the fixed 7070: admin.host:8443 and admin.host both
	 * give admin.host:7070. A null or empty value is returned unchanged.
	 */
	public static String getAdminServerWithPortForServerConfig()
	{
		if(wmsadminurl!=null && !wmsadminurl.isEmpty())
		{
			String basewmsadminurl=wmsadminurl.split(":")[0];
			return basewmsadminurl+":"+wmsAdminPortForGridDetails;
		}

		return wmsadminurl;
	}
	public static String getServerHome() {
		return serverHome;
	}

	public static String getAcsServer() {
		return acsServer;
	}

	public static boolean isDirectAcsAccess() {
		return (acsServer != null) ? true : false;
	}

	public static boolean isTCDBAvailable() {
		return tcDBInitialized;
	}

	/**
	 * The wnet value from initialize: host:port, a bare address, or null when neither the file nor
	 * the interface scan supplied one.
	 */
	public static String getLocalServer() {
		return wnetAddress;
	}

	public static int getEventRestoreThreadCount() {
		return eventRestoreThreads;
	}

	/**
	 * Each of these three getters rereads its file and returns null when it cannot be loaded.
	 */
	public static Properties getAcsActivityProperties() {
		return getProperties(acsActivityConfFile);
	}

	public static Properties getAcsCommentProperties() {
		return getProperties(acsCommentConfFile);
	}

	public static Properties getAcsViewProperties() {
		return getProperties(acsViewConfFile);
	}

	public static boolean isActivityPropsEnabled() {
		return isActivityPropertyAvailable;
	}

	public static boolean isCommentsPropsEnabled() {
		return isCommentsPropertyAvailable;
	}

	public static boolean isViewPropsEnabled() {
		return isViewPropertyAvailable;
	}

	public static String getServerType() {
		return serverType;
	}

	public static String getBlog() {
		return blog;
	}

	/**
	 * After initialize this is a host without port, or null if the wms file lacked routingserver.
	 */
	public static String getRoutingServer() {
		return routingserver;
	}

	// Returns the first site-local, non-loopback, non-link-local address
	private static String getLANIP() throws Exception {
		// Interfaces and addresses are visited in the order the platform reports them, so with
		// several LAN addresses the first one seen wins; null means none qualified.
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

		while(interfaces.hasMoreElements()){
			NetworkInterface networkInterface = interfaces.nextElement();

			Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while(addresses.hasMoreElements()){
				InetAddress addr=addresses.nextElement();

				// Site-local covers the private IPv4 ranges 10.x, 172.16-31.x and 192.168.x; the
				// other two checks exclude 127.x and 169.254.x.
				if(!addr.isLoopbackAddress() && ! addr.isLinkLocalAddress() && addr.isSiteLocalAddress())
				{
					logger.info("AK-->[ACSAPI],Needed  " + addr.getHostAddress());
					return addr.getHostAddress();
				}
				logger.info("AK-->[ACSAPI],Not Needed  " + addr.getHostAddress());
			}
		}
		return null;
	}
	
	public static long getEventTimeOut() {
		return eventtimeout;
	}

	public static long getTimeToDelayRestore() {
		return delayRestore;
	}

	public static int getEventTimeOutInterval() {
		return eventtimeoutinterval;
	}

	public static int getMaxRetry() {
		return maxretry;
	}

	public static String getCallbackClassName() {
		return cbclassname;
	}

	public static String getContext() {
		return context;
	}

	public static boolean isPnsReroute() {
		return isPnsReroute;
	}

	public static String getDefaultThirdPartyGcmProvider() {
		return defaultThirdPartyGcmProvider;
	}

	public static String getAcsClusterName() {
		return acsClusterName;
	}

	public static String getWcpPoolName() {
		return wcpPoolName;
	}

	public static boolean useWCP() {
		return useWCP;
	}

	public static String getApiName() {
		return apiName;
	}

	public static String getWcpContext() {
		return wcpContext;
	}
	
	/**
	 * After initialize this is at least the minimum queue size, unless the configured text failed
	 * to parse and 4000 was used.
	 */
	public static int getWCPDispatchQueueSize() {
		return wcpDispQueueSize;
	}
	
	/**
	 * After initialize this lies between the min and max load factors, or is the default 25.
	 */
	public static int getWCPDispatcherThreadLoadFactor() {
		return wcpDispatchThreadLoadFactor;
	}
	
	public static int getMinWCPDispatchQueueSize() {
		return minWCPDispQueueSize;
	}
	
	public static int getDefaultWCPDispatchQueueSize() {
		return defaultWCPDispatcherQueueSize;
	}
	
	public static int getMaxWCPDispatchThreadLoadFactor() {
		return maxWCPDispThreadLoadFactor;
	}
	
	public static int getMinWCPDispatchThreadLoadFactor() {
		return minWCPDispThreadLoadFactor;
	}
	
	public static int getDefaultWCPDispatchThreadLoadFactor() {
		return defaultWCPDispThreadLoadFactor;
	}
	
	public static boolean useEar() {
		return useEar;
	}

	public static boolean hasInterceptor() {
        return interceptor;
    }
    public static boolean hasProgressiveInterceptor() {
        return progressiveinterceptor;
    }
}
