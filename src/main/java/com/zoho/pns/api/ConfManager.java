package com.zoho.pns.api;

import com.adventnet.wms.common.CommonUtil;
import com.zoho.conf.Configuration;
import com.zoho.pns.common.util.PnsSecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>ConfManager</code> class provide access to the configurations properties files.
 */
public class ConfManager {
    private static Logger logger = Logger.getLogger(ConfManager.class.getName());
	/**
	 * Apart from the file paths set in the static block, these hold their defaults or null until
	 * initialize runs.
	 */
	private static String serverHome = null;
	private static String pnsConfFile = null;
	private static String wmsConfFile = null;
	private static String blogFile = null;
	private static String wnetAddress = null;
	private static String prd = null;
	private static String serverType = "appserver";
	private static String blog = "unknown";
	private static String context = null;
	private static String cbclassname = null;
    private static String p12cbclassname = null;
	private static String wmsadminurl = "internal-admin.example";
	private static String wcpPoolName = "pnsapi";
	private static String directNfPoolName = "directnf";
	private static String onDemandDirectNfPoolName = "ondemanddirectnf";
    private static String crossNfPoolName = "crossnf";	
	private static String pnsClusterName = "pnserver-main";
	private static String wmsAdminPortForGridDetails = "7070";
	private static boolean useWCP = true;
	private static String apiName = "PNSAPI";
	private static String wcpContext = "pns_default";
	private static String directNfContext = "direct_nf";
    private static String crossNfContext = "cross_nf";	
	private static String ondemandNfContext = "ondemand_direct_nf";
    private static int wcpDispQueueSize = 4000;
    private static int wcpDispatchThreadLoadFactor = 25;
    private static boolean useEar = true;
    private static boolean isEarExceptionLoggingEnabled = false;

	static{
		// The parent of the classpath root is taken as the server home, e.g. a root of
		// /app/classes gives /app. All three files are resolved under it.
		String path;
		try {
			path = new File(ConfManager.class.getClassLoader().getResource("").toURI()).getPath();
		} catch (Exception e) {
			path = ConfManager.class.getClassLoader().getResource("").getPath();
		}
		serverHome = new File(path).getParent();
		pnsConfFile = serverHome+File.separator+"conf"+File.separator+"pnsapi.properties";
		wmsConfFile = serverHome+File.separator+"conf"+File.separator+"wmsapi.properties";
		blogFile    = serverHome+File.separator+"blog"+File.separator+"wmsapi.txt";
	}

	/**
	 * Load the pnsapi.properties and wmsapi.properties and identify the configurations which will be used int the code.
	 *
	 * @return boolean - status of the initial configuration.
	 */
	public static boolean initialize(){
		// Checks run in order and stop at the first failure: build label, then wmsapi.properties
		// with a wms.prdid, then the optional pnsapi.properties. A false return leaves every later
		// setting at its default.
		try{
			Properties buildlog = getProperties(blogFile);
			if(buildlog == null || buildlog.isEmpty() || !buildlog.containsKey("BuildLabel")){
				logger.severe("PNSAPIERR--> PNS blog file pnsapi.txt not available. Copy the file pnsapi.txt for api->blog to product->blog buildlog="+buildlog);
				return false;
			}
			blog = buildlog.getProperty("BuildLabel",blog);
			Properties wmsConf = getProperties(wmsConfFile);
			if (CommonUtil.isEmpty(wmsConf)) {
				logger.severe("PNSAPIERR--> WmsApi Config file (wmsapi.propeties) is empty filePath=" + wmsConfFile+" "+wmsConf);
				return false;
			}
			prd = wmsConf.getProperty("wms.prdid");
			if (CommonUtil.isEmpty(prd)) {
				logger.severe("PNSAPIERR--> Prd cannot be empty in wmsapi.propeties filePath=" + wmsConfFile+" "+wmsConf);
				return false;
			}

			Properties pnsConf = getProperties(pnsConfFile);
			// A missing or unreadable pnsapi.properties is tolerated. An empty Properties keeps
			// every default below.
			if (pnsConf == null){
				logger.severe("PNSAPIERR--> PnsApi Config file (pnsapi.propeties) is empty filePath=" + pnsConfFile + " "+pnsConf);
				pnsConf = new Properties();
			}

			logger.info("[PNSAPI] VNR --> confmanager init "+pnsConf);
			// The Configuration value is preferred, with the wmsadmin property from
			// pnsapi.properties passed as its fallback.
			wmsadminurl = Configuration.getString("wmsadmin.internal.domain", pnsConf.getProperty("wmsadmin", wmsadminurl));
			try{
				// A failure reading interfaces is only logged and leaves the address as it was,
				// and initialize carries on.
				// As in the ACS API's conf: "wnet" names this server's address, else its LAN address is taken.
				wnetAddress = pnsConf.getProperty("wnet");
				if(wnetAddress == null) {
				wnetAddress = getLANIP();
				String sasHttpPort = System.getProperty("sas.http.port");
				logger.info("[PNSAPI] VNR --> sasHttpPort="+sasHttpPort);
				if(sasHttpPort != null && wnetAddress != null)
					wnetAddress = wnetAddress +":"+sasHttpPort;
				}
				logger.info("[PNSAPI] VNR --> setting wnetAddress as "+wnetAddress);
			}
			catch(Exception e){
				logger.log(Level.SEVERE,"",e);
			}

			context = pnsConf.getProperty("context", context);
			cbclassname = pnsConf.getProperty("callback.impl");
            p12cbclassname = pnsConf.getProperty("p12callback.impl");
			// Values at or below 1000 are raised to 1000 (500 gives 1000, 6000 stays 6000). A
			// non-number falls back to 4000.
			if(pnsConf.getProperty("wcpdispqueuesize") != null){
				try {
					wcpDispQueueSize = Integer.parseInt(pnsConf.getProperty("wcpdispqueuesize"));
					if(wcpDispQueueSize <= 1000)
						wcpDispQueueSize = 1000;
				}
				catch(Exception e){
					wcpDispQueueSize = 4000;
				}
			}
			// Clamped to 25..100 (10 gives 25, 150 gives 100). A non-number gives 25.
			if(pnsConf.getProperty("wcpdispthreadloadfactor") != null){
				try{
					wcpDispatchThreadLoadFactor = Integer.parseInt(pnsConf.getProperty("wcpdispthreadloadfactor"));
					if(wcpDispatchThreadLoadFactor > 100)
						wcpDispatchThreadLoadFactor = 100;
					else if (wcpDispatchThreadLoadFactor < 25)
						wcpDispatchThreadLoadFactor = 25;
				}
				catch(Exception e){
					wcpDispatchThreadLoadFactor = 25;
				}
			}
            
            // useear overrides the default only when present. earexplogging is false whenever
            // absent, since parseBoolean of null is false.
            if(pnsConf.getProperty("useear") != null)
                useEar = Boolean.parseBoolean(pnsConf.getProperty("useear"));
            isEarExceptionLoggingEnabled =  Boolean.parseBoolean(pnsConf.getProperty("earexplogging"));
            // A failure here is only logged, and initialize still returns true.
            try{
                PnsSecurityUtil.setPrdCode(prd);
                PnsSecurityUtil.useEAR(useEar);
                PnsSecurityUtil.enableEARExceptionLogging(isEarExceptionLoggingEnabled);
                PnsSecurityUtil.setRemoteIP(wnetAddress);
                logger.info("[PNSAPI] VNR --> EAR enabled successfully, prd="+prd+", useEar="+useEar+", isEarExceptionLoggingEnabled="+isEarExceptionLoggingEnabled+", wnetAddress="+wnetAddress);
            }
            catch(Exception e){
                logger.log(Level.SEVERE,"[PNSAPI] VNR --> error enabling EAR, prd="+prd+", useEar="+useEar+", isEarExceptionLoggingEnabled="+isEarExceptionLoggingEnabled,e);
            }

		}
		catch(Exception e){
			logger.log(Level.SEVERE,"Exception inside ConfManager",e);
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the file is missing or unreadable, but an empty Properties for an empty
	 * file, so callers test both.
	 */
	private static Properties getProperties(String propsFile){
		try{
			logger.info("[PNSAPI] VNR --> Loading props "+propsFile);
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(propsFile);
			try{
				props.load(in);
			}
			finally{
				in.close();
			}
			return props;
		}
		catch(Exception e){
			logger.log(Level.INFO,"[PNSAPI] VNR --> Unable to load conf file "+propsFile,e);
		}
		return null;
	}

	/**
	 * Get the prdid of the server.
	 *
	 * @return String - prdid of the server.
	 */
	public static String getPrd(){
		return prd;
	}

	/**
	 * Set the prdid for the server.
	 *
	 * @param prdId - prdid of the server.
	 */
	public static void setPrd(String prdId)	{
		prd = prdId;
	}

	/**
	 * Get the absolute path to the server home folder.
	 *
	 * @return String - absolute path of the server home.
	 */
	public static String getServerHome(){
		return serverHome;
	}

	/**
	 * Get the Admin server domain name.
	 *
	 * @return String
	 */
	public static String getAdminServer(){
		return wmsadminurl;
	}

	/**
	 * Get the Admin server domain name along with the port to access server details.
	 *
	 * @return String
	 */
	public static String getAdminServerWithPortForServerConfig(){
		// Any port on the admin URL is replaced by the fixed grid-details port, e.g.
		// admin.host:8443 becomes admin.host:7070. A null or empty URL is returned as is.
		if(!CommonUtil.isEmpty(wmsadminurl)){
			String basewmsadminurl = wmsadminurl.split(":")[0];
			return (basewmsadminurl + ":" + wmsAdminPortForGridDetails);
		}
		return wmsadminurl;
	}

	/**
	 * Get the local service address.
	 *
	 * @return String
	 */
	public static String getLocalServer(){
		return wnetAddress;
	}

	/**
	 * Get the type of the server.
	 *
	 * @return String
	 */
	public static String getServerType(){
		return serverType;
	}

	/**
	 * Get the pnsapi jar's build log information.
	 *
	 * @return String pnsapi build log information.
	 */
	public static String getBlog(){
		return blog;
	}

	/**
	 * Get the Local Area Network inet address for the server.
	 *
	 * @return String
	 */
	private static String getLANIP() throws Exception{
		// Returns the first site-local, non-loopback, non-link-local address in interface
		// enumeration order, or null if none exists. Which interface wins depends on that order.
		Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		while (networkInterfaces.hasMoreElements()){
			NetworkInterface networkInterface = networkInterfaces.nextElement();
			logger.info("[PNSAPI] VNR --> Interface: " + networkInterface.getName());
			Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
			while(inetAddresses.hasMoreElements()){
				InetAddress addr = inetAddresses.nextElement();
				if(!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress()){
					logger.info("[PNSAPI] VNR --> Needed  " + addr.getHostAddress());
					return addr.getHostAddress();
				}
				else{
					logger.info("[PNSAPI] VNR --> Not Needed  " + addr.getHostAddress());
				}
			}
		}
		return null;
	}

	/**
	 * Get the context configured in pnsapi.properties.
	 *
	 * @return String context.
	 */
	public static String getContext(){
		return context;
	}

	/**
	 * Get the full class name.
	 * <pre>
	 * Example : com.zoho.pns.api.PnsCallbackHandler.
	 * </pre>
	 *
	 * @return String full class name of the callback handler.
	 */
	public static String getCallbackClassName() {
		return cbclassname;
	}

    /**
	 * Get the full class name.
	 * <pre>
	 * Example : com.zoho.pns.api.PnsP12CallbackHandler.
	 * </pre>
	 *
	 * @return String full class name of the callback handler.
	 */
    public static String getP12CallbackClassName() {
		return p12cbclassname;
	}

	/**
	 * Get the pns WCP cluster name.
	 * <pre>
	 * Example : pnserver-main.
	 * </pre>
	 *
	 * @return String WCP Pns Cluster name.
	 */
	public static String getPnsClusterName() {
		return pnsClusterName;
	}

    /**
	 * Get the WCP pool name.
	 * <pre>
	 * Example : pnsapi.
	 * </pre>
	 *
	 * @return String WCP pool name.
	 */
	public static String getWcpPoolName() {
		return wcpPoolName;
	}

	/**
	 * Get the pool name for DirectNf connection.
	 * <pre>
	 * Example : directnf.
	 * </pre>
	 *
	 * @return String WCP Pool name for directNf connection.
	 */
	public static String getDirectNfPoolName() {
		return directNfPoolName;
	}

	/**
	 * Get the pool name for On Demand DirectNf connection.
	 * <pre>
	 * Example : ondemanddirectnf.
	 * </pre>
	 *
	 * @return String WCP Pool name for On Demand directNf connection.
	 */
	public static String getOnDemandDirectNfPoolName() {
		return onDemandDirectNfPoolName;
	}

    /**
	 * Get the pool name for Cross Nf connection.
	 * <pre>
	 * Example : crossnf.
	 * </pre>
	 *
	 * @return String WCP Pool name for cross Nf connection.
	 */
	public static String getCrossNfPoolName() {
		return crossNfPoolName;
	}

	/**
	 * whether to use wcp connection for routing events or not.
	 *
	 * @return boolean
	 */
	public static boolean useWCP() {
		return useWCP;
	}

	/**
	 * Get the apiname.
	 *
	 * @return String
	 */
	public static String getApiName() {
		return apiName;
	}

	/**
	 * Get wcp context.
	 *
	 * @return String WCP Context.
	 */
	public static String getWcpContext() {
		return wcpContext;
	}

	/**
	 * Get DirectNf context.
	 *
	 * @return String WCP Context for DirectNf.
	 */
	public static String getDirectNfContext() {
		return directNfContext;
	}

	/**
	 * Get OnDemandDirectNf context.
	 *
	 * @return String WCP Context for OnDemandDirectNf.
	 */
	public static String getOnDemandDirectNfContext() {
		return ondemandNfContext;
	}

    /**
	 * Get CrossNf context.
	 *
	 * @return String WCP Context for CrossNf.
	 */
	public static String getCrossNfContext() {
		return crossNfContext;
	}

	/**
	 * Get WCP Dispatcher Queue size.
	 *
	 * @return WCP dispatcher queue size.
	 */
	public static int getWCPDispatchQueueSize()	{
		return wcpDispQueueSize;
	}

	/**
	 * Get WCP Dispatcher Thread loadfactor.
	 *
	 * @return WCP dispatcher thread loadfactor.
	 */
	public static int getWCPDispatcherThreadLoadFactor()	{
		return wcpDispatchThreadLoadFactor;
	}
    
	/**
	 * Whether to use EAR or not
	 *
	 * @return use EAR or not
	 */
	public static boolean useEar()	{
		return useEar;
	}
}
