/*
 * Holds this process's DMS settings in static fields. initialize loads them from
 * conf/wmsapi.properties under the server home, and getters and toggles expose them;
 * DMSMetaListener flips some of them at runtime. When clustering, service callbacks and an AWS
 * server are all configured, initialize starts the WCP dispatcher and registers the DMS
 * service-callback listener for the cluster. It can also set up the self connection through
 * DMSApiPush. Other classes read the flags on every send, so a change takes effect from the next
 * message onward.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSConfManager
{	
	private static Logger logger = Logger.getLogger(DMSConfManager.class.getName());

	/**
	 * Resolved once, at class load, from the server home known at that moment.
	 */
	private static String serverConfFile = ConfManager.getServerHome() + File.separator + "conf" + File.separator + "wmsapi.properties";
	private static int dmsdispatchquesize = 300;
	/**
	 * Upper bound applied by getDMSDispatchQueSize; the stored queue size itself is never reduced.
	 */
	private static int dmspermissibledispatchquesize = 1000;
	private static int dmsdispatchthreads = 3;
	private static int maxdmsdispatchthreads = 6;
	private static int dmsscndispatchthreads = 5;
	private static int maxdmsscndispatchthreads = 30;
	/**
	 * Ceiling that initialize enforces on maxdmsscndispatchthreads, for example a configured 80
	 * becomes 60.
	 */
	private static final int MAX_DMSSCNDISPATCHTHREAD_THRESHOLD = 60;
	private static String awsserver = null;
	private static boolean isclusterenabled = true;
	private static boolean webSocketRequestFilter = false;
	/**
	 * "Default" acts as a marker: initialize replaces it with "Default_" plus the product id
	 * before connecting.
	 */
	private static String awscluster = "Default";
	private static String dmshandler = null;
	private static int dmswscount = 0;
	private static int dmsinitinterval = 5000;
	private static long dmsdomainupdateinterval = 60*1000;
	/**
	 * The value "predms" is special: getDMSApi and initDMSSCN map it to the "predmsapi" API name.
	 */
	private static String dmscontext = "dmsapi";
	private static boolean dms = false;
	private static boolean initdmsservicecallbacks = true;
	private static boolean dmsapipushenabled = false;
	private static final WMSServiceCBConstants.Category DMSCONTEXT = WMSServiceCBConstants.Category.DMS;
	private static final WMSServiceCBConstants.Category PREDMSCONTEXT = WMSServiceCBConstants.Category.PREDMS;
	private static boolean punchDMSStats = false;
	private static boolean ws_dmsmsg = true;
	private static boolean direct_dmsmsg = true;
	/**
	 * Read through enableDirectMsgToDMS. In DMSApiPush it decides both whether the lazy setup runs
	 * and which connection a message uses.
	 */
	private static boolean dmsmsg_selfconnection = false;
	private static boolean disable_dmsmsg = false;

	/**
	 * Each key falls back to the field's current value, so unset keys keep their defaults, and a
	 * repeat call keeps values set earlier. A malformed number throws NumberFormatException and
	 * aborts the rest of the method, including the connection setup.
	 */
	public static void initialize()
	{
		Properties serverConf = ConfManager.getProperties(serverConfFile);
		dmscontext = serverConf.getProperty("dmsgrid", dmscontext).trim();
		logger.log(Level.INFO, "Dmsgridconf {0}",new Object[]{dmscontext});
		awsserver = serverConf.getProperty("awsserver", awsserver);		
		awscluster = serverConf.getProperty("awscluster", awscluster);	
		isclusterenabled = Boolean.parseBoolean(serverConf.getProperty("clusterenabled", "" + isclusterenabled));
		webSocketRequestFilter = Boolean.parseBoolean(serverConf.getProperty("websocketrequestfilter", "" + webSocketRequestFilter));		
		dmsdomainupdateinterval = Long.parseLong(serverConf.getProperty("dmsdomainupdateinterval", "" + dmsdomainupdateinterval));		
		// This key has no default, so an absent key leaves the handler name null.
		dmshandler = serverConf.getProperty("dmshandler");
		dms = Boolean.parseBoolean(serverConf.getProperty("dms", "" + dms));	
		initdmsservicecallbacks  = Boolean.parseBoolean(serverConf.getProperty("dmsscn", "" + initdmsservicecallbacks));	
		dmswscount = Integer.parseInt(serverConf.getProperty("dmswscount", "" + dmswscount));	
		dmsinitinterval = Integer.parseInt(serverConf.getProperty("dmsinitinterval", "" + dmsinitinterval));		
		dmsdispatchthreads = Integer.parseInt(serverConf.getProperty("dmsdispatchthreads", "" + dmsdispatchthreads));	
		dmsdispatchquesize = Integer.parseInt(serverConf.getProperty("dmsdispatchquesize", "" + dmsdispatchquesize));
		maxdmsdispatchthreads = Integer.parseInt(serverConf.getProperty("maxdmsdispatchthreads", "" + maxdmsdispatchthreads));
		dmsscndispatchthreads = Integer.parseInt(serverConf.getProperty("dmsscndispatchthreads", "" + dmsscndispatchthreads));	
		maxdmsscndispatchthreads = Integer.parseInt(serverConf.getProperty("maxdmsscndispatchthreads", "" + maxdmsscndispatchthreads));
		ws_dmsmsg = Boolean.parseBoolean(serverConf.getProperty("dmsmsgwsmode", "" + ws_dmsmsg));
		direct_dmsmsg = Boolean.parseBoolean(serverConf.getProperty("dmsmsgdirectmode", "" + direct_dmsmsg));
		dmsmsg_selfconnection = Boolean.parseBoolean(serverConf.getProperty("dmsmsgselfconnection", "" + dmsmsg_selfconnection));
		disable_dmsmsg = Boolean.parseBoolean(serverConf.getProperty("disabledmsmsg", "" + disable_dmsmsg));
		
		if(maxdmsscndispatchthreads > MAX_DMSSCNDISPATCHTHREAD_THRESHOLD)
		{
			maxdmsscndispatchthreads = MAX_DMSSCNDISPATCHTHREAD_THRESHOLD;
			logger.log(Level.WARNING, "[DMS] Maxdmsdispatchthreads is greater than the maxdmsscndispatchthreads threshold:Setting the maxdmsscndispatchthreads as [{0}]", new Object[]{MAX_DMSSCNDISPATCHTHREAD_THRESHOLD});
		}
		// Any configured AWS server overrides the configured count with 2, which lets DMSMonitor
		// fetch servers (it returns at once when the count is 0 or less).
		if(awsserver != null)
		{
			dmswscount = 2;
		}
		
		logger.log(Level.INFO, "DMSApi Message send through Websocket : {0}", new Object[]{ws_dmsmsg});
		logger.log(Level.INFO, "DMSApi Message send without RS : {0}", new Object[]{direct_dmsmsg});
		logger.log(Level.INFO, "DMSApi proceed initialisation: {0}", new Object[]{initdmsservicecallbacks});
		logger.log(Level.INFO, "DMSApi Initialised with websocketrequestfilter: {0}", new Object[]{webSocketRequestFilter});
		logger.log(Level.INFO, "DMSSCN isclusterenabled : {0} with cluster : {1} and awsserver : {2} and dmswscount {3}", new Object[]{isclusterenabled,awscluster,awsserver,dmswscount});
		if(isclusterenabled && initdmsservicecallbacks && awsserver != null)	
		{
			boolean wcpapidispatcher = WCPAPIDispatcher.initialize();			
			logger.log(Level.INFO, "DMSAPI WCPAPIDispatcher initialization status - {0}", new Object[]{wcpapidispatcher});
			// The first test trims and the second does not. Example: " Default " with spaces fails
			// both tests and is logged as undefined without connecting.
			if(!CommonUtil.isEmpty(awscluster) && !awscluster.trim().equals("Default"))
			{
				initDMSConnection();		
			}
			else if(!CommonUtil.isEmpty(awscluster) && awscluster.equals("Default"))
			{
				// Example: product id "abc" gives "Default_abc". Because the field itself changes,
				// getAWSCluster and DMSApiPush's events see the suffixed name from then on.
				awscluster = awscluster+"_"+ConfManager.getProductId();
				logger.log(Level.INFO, "DMSSCN force initialising with Default cluster : {0}", new Object[]{awscluster});
				initDMSConnection();		
			}
			else
			{
				logger.log(Level.INFO, "DMSSCN awscluster undefined : |{0}", new Object[]{awscluster});
			}
			// At this point the flag reflects only the dmsmsgselfconnection property.
			if(enableDirectMsgToDMS())
			{
				logger.log(Level.INFO, "DMS selfmsgconnection enabled :: Initializing DMS Msg selfconnection");
				initDMSSelfConnection();
			}
		}		
	}
	
	/**
	 * The flag is set before initialisation is tried, so it stays true even when that fails.
	 * DMSApiPush then retries initialiseDispatcher on each send.
	 */
	private static void initDMSSelfConnection()
	{
		dmsmsg_selfconnection = true;
		dmsapipushenabled = DMSApiPush.initialiseDispatcher();		
		logger.log(Level.INFO, "Initializing DMS Msg selfconnection : {0}", new Object[]{dmsapipushenabled});		
	}	
	
	/**
	 * Every overload ends in initDMSSCN; this one uses the current cluster and context fields.
	 */
	public static void initDMSConnection()
	{
		initDMSConnection(awscluster, dmscontext);
	}

	public static void initDMSConnection(String awscluster)
	{
		initDMSConnection(awscluster, dmscontext);
	}

	public static void initDMSConnection(String awscluster, String dmsapi)
	{		
		initDMSSCN(awscluster,dmsapi);	
	}

	/**
	 * The dmscontext parameter shadows the field, so the "predms" rewrite below changes only the
	 * local copy. The listener gets maxdmsscndispatchthreads, which initialize has already capped.
	 * A handler, if set, learns the registration result; if an exception is thrown it is only
	 * logged and the handler is not told.
	 */
	private static void initDMSSCN(String awscluster,String dmscontext)
	{
		String logmsg = "Initializing DMS Service CallBack Notification ["+awscluster+"] ["+dmscontext+"]";
		logger.log(Level.INFO, logmsg);
		try
		{
			System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
			WMSServiceCBConstants.Category context = DMSCONTEXT;
			// "predms" selects the PREDMS category, and the meta listener is registered under
			// "predmsapi" instead of the raw context.
			if(dmscontext.equals("predms")){
				context = PREDMSCONTEXT;
				dmscontext = "predmsapi";		//No I18N
			}			
			boolean metalistener = WCPSessionManager.registerMetaListener(dmscontext, new DMSMetaListener());
			logger.log(Level.INFO, "DMSSCN Metalistener registered - {0} - for api - {1}",new Object[]{metalistener, dmscontext});
			boolean registerListenerStatus = ServiceCBManager.registerListener(String.valueOf(context), new DMSServiceCBListener(ConfManager.getProductId(),context,awscluster, maxdmsscndispatchthreads), ConfManager.getBlog());
			logger.log(Level.INFO, "DMSSCN RegListenerStatus for ServiceCBManager: {0}",new Object[]{registerListenerStatus});
			if(DMSApi.getHandler() != null)
			{
				DMSHandler dmsh = DMSApi.getHandler();
				dmsh.handleConnectionStatus(registerListenerStatus);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"DMSSCN Error while registering ", e);
		}
	}

	public static String getAWSServer()
	{
		return awsserver;
	}

	public static String getAWSCluster()
	{
		return awscluster;
	}

	public static boolean isClusterEnabled()
	{
		return isclusterenabled;
	}

	public static boolean isWebSocketRequestFilterEnabled()
	{
		return webSocketRequestFilter;
	}
	
	public static long getAWSDomainUpdateInterval()
	{
		return dmsdomainupdateinterval;
	}	

	/**
	 * Example: a configured 5000 returns 1000, while a configured 200 returns 200.
	 */
	public static int getDMSDispatchQueSize()
	{		
		if(dmsdispatchquesize > dmspermissibledispatchquesize)
		{
			return dmspermissibledispatchquesize;
		}
		return dmsdispatchquesize;
	}

	public static int getDMSDispatchThreadCount()
	{
		return dmsdispatchthreads;
	}

	public static int getMaxDMSDispatchThreadCount()
	{
		return maxdmsdispatchthreads;
	}
	
	public static int getDMSSCNDispatchThreadCount()
	{
		return dmsscndispatchthreads;
	}

	public static int getMaxDMSSCNDispatchThreadCount()
	{
		return maxdmsscndispatchthreads;
	}

	public static int getDMSWSCount()
	{
		return dmswscount;
	}

	public static int getDMSInitInterval()
	{
		return dmsinitinterval;
	}

	public static String getDMSHandler()
	{
		return dmshandler;
	}

	/**
	 * Also initializes the stats database on first use; disabling only clears the flag and leaves
	 * the database as it is.
	 */
	public static void enableDMSStats()
	{
		punchDMSStats = true;
		if(!StatsManager.isStatsDBInitialized())
		{
			logger.log(Level.INFO,"StatsDB initialize called while enabling DMS stats");
			StatsManager.initialize(StatsManager.getStatsDefs());
		}
	}
	public static void disableDMSStats()
	{
		punchDMSStats = false;
	}	
	public static boolean isDMSStatsEnabled()
	{
		return punchDMSStats;
	}	
	/**
	 * This getter rewrites the field: once it sees "predms", the field holds "predmsapi" and later
	 * calls return that.
	 */
	public static String getDMSApi()
	{
		if(dmscontext.equals("predms")){
			dmscontext = "predmsapi";		
		}
		return dmscontext;
	}
	
	public static boolean isDMSApiPushEnabled()
	{
		return dmsapipushenabled;
	}
	
	public static boolean isDmsMsgWSMode()
	{
		return ws_dmsmsg;
	}	

	public static boolean isDmsMsgDirectMode()
	{
		return direct_dmsmsg;
	}
	
	/**
	 * Returns the self-connection flag, the one DMSApiPush checks for both lazy setup and routing.
	 */
	public static boolean enableDirectMsgToDMS()
	{
		return dmsmsg_selfconnection;
	}	
	
	public static void enableDmsMsgSelfConncetion()
	{
		dmsmsg_selfconnection = true;
	}	
	
	public static void disableDmsMsgSelfConncetion()
	{
		dmsmsg_selfconnection = false;
	}
	
	public static void enableDmsMsgDirectMode()
	{
		direct_dmsmsg = true;
	}

	public static void disableDmsMsgDirectMode()
	{
		direct_dmsmsg = false;
	}
	
	public static boolean isDmsMsgDisabled()
	{
		return disable_dmsmsg;
	}

	public static void disableDmsMsg()
	{
		disable_dmsmsg = true;
	}
	
	public static void enableDmsMsg()
	{
		disable_dmsmsg = false;
	}
}
