/*
 * Holds this server's data-centre identity and grid settings as static state, loaded from
 * conf/dc.conf and blog/version.txt under server.home when the class is first used, and acts as
 * the link between this server and the admin server. Most outbound calls go through
 * getDataFromAdmin, which posts form parameters to adminurl plus a path and adds either the server
 * secret key or the grid access key as a header, chosen by authID. Inbound grid operations arrive
 * through handleGridOperation, which checks keys and then dispatches by operation number to conf,
 * grid-event, provisioning, trace, mitigation, versioning and other routines. Handlers and
 * distribution managers are registered by other code through the register methods and are called
 * later from these dispatch paths and from the nested QOSMessageHandler. Calls that use the grid
 * access key depend on it having been stored earlier by operation 3, 7, 12 or 18, or by a
 * take-over.
 */
package com.adventnet.wms.servercommon.dc;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.servercommon.components.backup.NBMHandler;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.logging.WmsLogger;
import com.adventnet.wms.servercommon.components.logging.util.CassandraUtil;
import com.adventnet.wms.servercommon.components.mdckms.MultiDCKeyMgmtConfHandler;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorRuntime;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.grid.Announcements;
import com.adventnet.wms.servercommon.grid.BundleOprHandler;
import com.adventnet.wms.servercommon.grid.CommandExecutionInfo;
import com.adventnet.wms.servercommon.grid.ConfHandler;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.grid.GeoMap;
import com.adventnet.wms.servercommon.grid.GridEventHandler;
import com.adventnet.wms.servercommon.grid.IPMap;
import com.adventnet.wms.servercommon.grid.ProvisionHandler;
import com.adventnet.wms.servercommon.grid.ServingMode;
import com.adventnet.wms.servercommon.grid.SharedConf;
import com.adventnet.wms.servercommon.grid.TPInventoryHandler;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.VIPUtil;
import com.adventnet.wms.servercommon.grid.VerifyIDCAccessKeyInfo;
import com.adventnet.wms.servercommon.grid.Version;
import com.adventnet.wms.servercommon.grid.VersioningHandler;
import com.adventnet.wms.servercommon.grid.WCH;
import com.adventnet.wms.servercommon.grid.ar.ARHandler;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.adventnet.wms.servercommon.instrumentation.BCIConf;
import com.adventnet.wms.servercommon.logging.TraceLogger;
import com.adventnet.wms.servercommon.mitigation.MitigationEngine;
import com.adventnet.wms.servercommon.proxy.ProxyConfManager;
import com.adventnet.wms.servercommon.qos.QOSClient;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.StatsDispatchManager;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All state and methods are static, so every caller in the JVM shares one copy of this
 * configuration and one set of registered handlers.
 */
public class DC
{
    private static final Logger LOGGER = Logger.getLogger(DC.class.getName());
    /**
     * Read from the dcid property and replaced by initialise and by a take-over response; getDCId
     * turns null into an empty string.
     */
    private static String dcId = null;
    private static String drDCID = null;
    private static String qosurl = null;
    private static String qosport = null;
    /**
     * Sent as the cluster parameter on most admin calls and as the x-req-origin header value. Its
     * prefix before the first '-' becomes servertype.
     */
    private static String cluster = null;
    private static String country = null;
    private static String region = null;
    private static String adminurl = null;
    private static String dradminurl = null;
    /**
     * Built as dcid/cluster/server IP and only when cluster is present; initialise and take-over
     * do not rebuild it.
     */
    private static String reqOrigin = null;
    private static String servertype = null;
    /**
     * Read from the serverid property and sent as x-serverseckey on authID 2 calls.
     * validateAuthKey swaps it for the caller's key during a check and keeps the new key when the
     * check passes.
     */
    private static String serverSecKey = null;
    /**
     * Never read from dc.conf; only operations 3, 7 and 12 and handleTakeOver store it. Until then
     * it is null, so verifyGridAccessKey fails and authID 1 requests cannot be built, because
     * Hashtable refuses null values.
     */
    private static String gridAccessKey = null;
    /**
     * When true, loadConf associates with the grid before fetching conf, and operation 3 returns
     * success without running provisioning.
     */
    private static boolean isAssociated = false;
    private static boolean isExternal = false;
    /**
     * Stays -1 until setServerStartStatus stamps it with the current time in milliseconds.
     */
    private static long machineUpTime = -1;
    private static int weight = 0;
    private static int position = 0;
    private static String idbUrl = null;
    private static String drIDBUrl = null;
    /**
     * Stays -1 unless pid parses as a long; it is handed to the provision handler and names the
     * conf/<pid>.properties file that changeProvisionStatus rewrites.
     */
    private static long provisionId = -1;
    /**
     * Attempt count and pause in milliseconds for the retry loops; with the defaults a loop that
     * never succeeds takes about 10 × 5000 ms = 50 s plus request time.
     */
    private static int gaRetryCount = 10;
    private static long gaRetryInterval = 5000;
    private static NBMHandler nbmHandler;
    private static ConfHandler confHandler;
    private static GridEventHandler geHandler;
    private static ProvisionHandler provisionHandler;
    private static BundleOprHandler bundleHandler;
    private static ARHandler arHandler;
    /**
     * Keyed by distribution name; the cdname field of each distribution update picks the manager.
     * A plain HashMap, so registration and lookup are not synchronised.
     */
    private static Map<String, DistributionManager> cdManagerMap = new HashMap<String, DistributionManager>();
    /**
     * Keyed by versioning label; handleVersioningChange looks up the label sent with operation 16.
     */
    private static Map<String, VersioningHandler> versionHandlerMap = new HashMap<String, VersioningHandler>();
    private static List<String> arguments = null;
    /**
     * Starts true and turns false only when the JVM was started with the instrumentation java
     * agent; the stats conf key disable_bci can override it either way.
     */
    private static boolean bciDisabled = true;
    /**
     * Keeps the empty Properties created here if reading the version file throws; its contents go
     * to the QOS dispatcher on start.
     */
    private static Properties buildLog = new Properties();
    /**
     * readonly and servingMode are kept in step only by setReadOnlyMode; the mode property in
     * dc.conf sets servingMode without touching readonly.
     */
    private static boolean readonly = false;
    private static String servingMode = "RW";
    private static String startupArgs = "";
    /**
     * One-shot flag: punchPidStats clears it after the first successful write, so the pid is
     * recorded once per JVM.
     */
    private static boolean isPidStatsNeeded = true;
    private static boolean serverStartStatus = false;
    private static List<String> bundleList;

    /**
     * Runs on first use of the class. The dc.conf load comes before the version file, so buildLog
     * is still empty while dc.conf is read. Both loaders catch their exceptions, so class setup
     * finishes even without the files and the fields keep their defaults.
     */
    static
    {
        loadDCConf();
        loadBlog();
    }

    /**
     * Any failure to read the file is ignored, leaving buildLog as it was.
     */
    private static void loadBlog()
    {
        try
        {
            String serverHome = System.getProperty("server.home");
            buildLog = FileUtil.getFileAsProperties(serverHome + File.separator + "blog" + File.separator + "version.txt");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns false without changing any field when dc.conf is missing or empty. It is run again
     * by operation 7; on that rerun, keys that are absent reset dcid, drdcid, cluster, the admin
     * URLs and the idb URLs to null, while mode, country, region, weight, position and
     * isAssociated keep their earlier values.
     */
    private static boolean loadDCConf()
    {
        try
        {
            String serverHome = System.getProperty("server.home");
            Properties dcProp = FileUtil.getFileAsProperties(serverHome + File.separator + "conf" + File.separator + "dc.conf");
            if (dcProp == null || dcProp.isEmpty())
            {
                LOGGER.warning("dc.conf file is missing or null");
                return false;
            }
            dcId = dcProp.getProperty("dcid");
            drDCID = dcProp.getProperty("drdcid");
            cluster = dcProp.getProperty("cluster");

            if (cluster != null)
            {
                // Takes the text before the first '-', so cluster "web-1" gives servertype "web";
                // a name without '-' is used whole.
                servertype = getCluster().split("-")[0];
                reqOrigin = dcId + "/" + cluster + "/" + StatsConf.getServerIp();
            }
            qosport = dcProp.getProperty("qosport");
            serverSecKey = dcProp.getProperty("serverid");
            adminurl = dcProp.getProperty("adminurl");
            if (adminurl != null && qosport != null)
            {
                // Keeps the host part of adminurl and swaps in the QOS port, so adminurl
                // "host:8080" with qosport "9090" gives "host:9090". qosurl stays null unless both
                // properties exist.
                qosurl = adminurl.split(":")[0] + ":" + qosport;
            }
            dradminurl = dcProp.getProperty("adminurl-dr");

            idbUrl = dcProp.getProperty("idburl");
            drIDBUrl =dcProp.getProperty("idburl-dr");

            String isassociated = dcProp.getProperty("isAssociated");
            if (isassociated != null)
            {
                isAssociated = Boolean.parseBoolean(isassociated);
            }
            String provisionid = dcProp.getProperty("pid");
            // A value that is not a number is logged and provisionId keeps its previous value.
            if (!CommonUtil.isEmpty(provisionid))
            {
                try
                {
                    provisionId = Long.parseLong(provisionid);
                }
                catch (Exception e)
                {
                    LOGGER.severe("NS--> Exception while parsing provisionId to long");
                }
            }
            String gaRetry = dcProp.getProperty("garetry");

            if (!CommonUtil.isEmpty(gaRetry))
            {
                try
                {
                    // Expects "count,interval", so "3,2000" means three attempts 2000 ms apart. A
                    // value without a comma, or with a part that does not parse, falls into the
                    // catch, which resets both numbers even if the count had already parsed.
                    gaRetryCount = Integer.parseInt(gaRetry.split(",")[0]);
                    gaRetryInterval = Long.parseLong(gaRetry.split(",")[1]);
                }
                catch (Exception e)
                {
                    LOGGER.severe("NS--> Exception while parsing gaRetry key. Setting it to default values. retryCount=" + 10 + "; retryInterval=" + 5000);
                    gaRetryCount = 10;
                    gaRetryInterval = 5000;
                }
            }
            String servingmode = dcProp.getProperty("mode");
            if (servingmode != null)
            {
                servingMode = servingmode;
            }
            String startupargs = dcProp.getProperty("startup-args");
            if (startupargs != null)
            {
                startupArgs = startupargs;
            }
            String dcType = dcProp.getProperty("dctype");
            // Only the exact value "external" makes the DC external; this picks https over http
            // for admin calls and skips the QOS dispatcher.
            isExternal = ("external".equals(dcType));

            String countryName = dcProp.getProperty("country");
            if (countryName != null)
            {
                country = countryName;
            }

            String regionName = dcProp.getProperty("region");
            if (regionName != null)
            {
                region = regionName;
            }

            String nodeWeight = dcProp.getProperty("weight");
            // A weight or position that does not parse is logged and the previous value is kept;
            // absent keys also leave the previous value.
            if (!CommonUtil.isEmpty(nodeWeight))
            {
                try
                {
                    weight = Integer.parseInt(nodeWeight);
                }
                catch (Exception e)
                {
                    LOGGER.severe("NS--> Exception while parsing weight : " + nodeWeight);
                }
            }

            String nodePosition = dcProp.getProperty("position");
            if (!CommonUtil.isEmpty(nodePosition))
            {
                try
                {
                    position = Integer.parseInt(nodePosition);
                }
                catch (Exception e)
                {
                    LOGGER.severe("NS--> Exception while parsing position : " + nodePosition);
                }
            }

            RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            arguments = runtimeMxBean.getInputArguments();
            // Looks for a -javaagent argument naming the instrumentation jar; the prefix test
            // ignores case but the jar-name test does not.
            for (String arg : arguments)
            {
                if (arg.toLowerCase().startsWith("-javaagent:")
                        && arg.contains("zohowmsinstrumentation.jar"))
                {
                    bciDisabled = false;
                    break;
                }
            }

            LOGGER.info("DC Configurations loaded successfully.");
            
            // Reached only after every setting above loaded, so a failed load leaves the threads
            // monitor uninitialised; each successful rerun calls initialise again.
            ThreadsMonitor.initialise();
            LOGGER.info("Thread Monitor --> Initialised successfully.");
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while loading DC Conf. \n", e);
            LOGGER.severe("Failed to load DC Configurations.");
        }
        return false;
    }

    /**
     * Alternative to dc.conf that sets only dcId, cluster and servertype from the given map;
     * reqOrigin, the keys and the URLs are left untouched. If cluster is absent, cluster becomes
     * null but servertype keeps its old value. A null map is caught and yields false.
     */
    public static boolean initialise(Map<String, String> dcProp)
    {
        try
        {
            dcId = dcProp.get("dcid");
            cluster = dcProp.get("cluster");

            if (cluster != null)
            {
                servertype = getCluster().split("-")[0];
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while inside initialise. \n", e);
        }
        return false;
    }

    public static String getAdminUrl()
    {
        return adminurl;
    }

    public static String getDrAdminUrl()
    {
        return dradminurl;
    }
    
    public static String getIDBUrl()
    {
        return idbUrl;
    }

    public static String getDrIDBUrl()
    {
        return drIDBUrl;
    }

    public static String getCluster()
    {
        return cluster;
    }

    public static String getServertype()
    {
        return servertype;
    }

    /**
     * Header name only; getDataFromAdmin sends the cluster name under this header, not the value
     * returned by getReqOriginValue.
     */
    public static String getReqOriginKey()
    {
        return "x-req-origin";
    }

    public static String getReqOriginValue()
    {
        return reqOrigin;
    }

    /**
     * Returns an empty string instead of null, so callers never get null.
     */
    public static String getDCId()
    {
        if (dcId != null)
        {
            return dcId;
        }
        return "";
    }

    public static String getDrDCId()
    {
        if (drDCID != null)
        {
            return drDCID;
        }
        return "";
    }

    /**
     * Passes the empty string to DCUtil when no dcid is set; what comes back then is decided by
     * DCUtil.
     */
    public static int getDCIdAsInt()
    {
        return DCUtil.getDCIdAsInt(getDCId());
    }

    public static int getDrDCIdAsInt()
    {
        return DCUtil.getDCIdAsInt(getDrDCId());
    }

    public static String getServingMode()
    {
        return servingMode;
    }
    
    public static Properties getBuildLog()
    {
    	return buildLog;
    }
    
    public static String getBLogValue(String key)
    {
    	return buildLog.getProperty(key);
    }
    
    /**
     * Returns -1 until a provision handler is registered.
     */
    public static int getProvisionType()
    {
		if(provisionHandler != null)
		{
			return provisionHandler.getProvType();
		}
		return -1;
    	
    }
    
    public static String getStartupArgs()
    {
    	return startupArgs;
    }
    
    public static String getCountry()
    {
    	return country;
    }
    
    public static String getRegion()
    {
    	return region;
    }

    /**
     * Reflects only setReadOnlyMode calls, not the mode property read from dc.conf.
     */
    public static boolean isReadOnlyMode()
    {
        return readonly;
    }

    public static boolean isExternal()
    {
        return isExternal;
    }

    public static long getMachineUpTime()
    {
        return machineUpTime;
    }

    public static int getWeight()
    {
        return weight;
    }

    public static int getPosition()
    {
        return position;
    }

    /**
     * Maps true to "RO" and false to "RW", overwriting any mode loaded from dc.conf.
     */
    public static void setReadOnlyMode(boolean readonlyMode)
    {
        readonly = readonlyMode;
        if (readonly)
        {
            servingMode = "RO";
        }
        else
        {
            servingMode = "RW";
        }
    }

    /**
     * Changes the local mode first and then sends a one-entry map {servingmode: RO or RW},
     * serialised by HttpDataWraper, through QOSClient.
     */
    public static void setAndUpdateToAdmin(boolean readonlyMode)
    {
        setReadOnlyMode(readonlyMode);
        Map<String, String> data = new HashMap<String, String>();
        data.put("servingmode", servingMode);

        QOSClient.send(HttpDataWraper.getString(data));
    }

    public static void registerNBMHandler(NBMHandler handler)
    {
        try
        {
            nbmHandler = handler;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering NBM handler. \n", e);
        }
    }

    /**
     * Calls initialise with provisionId, which the static block has already read from dc.conf. If
     * initialise throws, the handler stays registered and the error is only logged.
     */
    public static void registerProvisionHandler(ProvisionHandler pobj)
    {
        try
        {
            provisionHandler = pobj;
            provisionHandler.initialise(provisionId);
            LOGGER.info("Provision handler initialized.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering provision handler. \n", e);
        }
    }

    public static void registerConfHandler(ConfHandler cobj)
    {
        try
        {
            confHandler = cobj;
            LOGGER.info("Conf handler initialized.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering configuration handler. \n", e);
        }
    }

    public static void registerGridEventHandler(GridEventHandler gobj)
    {
        try
        {
            geHandler = gobj;
            LOGGER.info("GridEvent handler initialized.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering GridEvent handler. \n", e);
        }
    }

    /**
     * A second registration under the same name replaces the first manager.
     */
    public static void registerDistributionManager(String cdName, DistributionManager cdobj)
    {
        try
        {
            cdManagerMap.put(cdName, cdobj);
            LOGGER.info("NS--> Distribution Manager initialized. cdName="+cdName);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering distribution handler. \n", e);
        }
    }

    public static void registerVersioningHandler(String label, VersioningHandler vHandler)
    {
        try
        {
            versionHandlerMap.put(label, vHandler);
            LOGGER.info("VD--> Versioning Handler initialized. label="+label);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "VD--> Error while registering versioning handler. \nlabel="+label+"\n", e);
        }
    }

    public static boolean isRegisteredCD(String cdName)
    {
        return cdManagerMap.containsKey(cdName);
    }

    public static void registerARHandler(ARHandler arObj)
    {
        try
        {
            arHandler = arObj;
            LOGGER.info("ActiveReplacement handler initialized.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering ActiveReplacement handler. \n", e);
        }
    }

    /**
     * The handler is held by TPInventoryManager, not by this class.
     */
    public static void registerTPInventoryHandler(TPInventoryHandler tpInvObj)
    {
        TPInventoryManager.registerTPInventoryHandler(tpInvObj);
    }

    /**
     * Returns null when no manager is registered under cdName, because the lookup yields null and
     * the resulting exception is caught and logged.
     */
    public static List<String> getRecentCDList(String cluster, String cdName)
    {
        try
        {
            DistributionManager dManager = cdManagerMap.get(cdName);
            return dManager.getRecentCDList(cluster);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting RecentRCDList for cd: "+cdName+". \n", e);
        }
        return null;
    }

    /**
     * Startup sequence: associate with the grid when isAssociated is set, start the QOS
     * dispatcher, then fetch the initial server conf with the server secret key and apply it
     * through handleConfChange with "all". A null response is logged but still returns true; any
     * exception returns false. cluster must be set, because a null value cannot be put into the
     * Hashtable.
     */
    public static boolean loadConf()
    {
        try
        {
            if(isAssociated)
            {
                associateWithGrid();
            }
            startQOSDispatcher();
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("conf-type", "initial");
            params.put("cluster", cluster);
            String confValue = HttpDataWraper.getString(getDataFromAdmin("/getServerConf.do", params, 2));
            if (confValue != null)
            {
                return handleConfChange("all", confValue);
            }
            else
            {
                LOGGER.info("NS--> GetServerConf response is null inside DC.");
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while loading conf inside loadConf(). \n", e);
        }
        return false;
    }

    /**
     * Reads bundlelist from conf/bundle.conf and deserialises it with HttpDataWraper into the
     * bundle list; an empty value leaves the list unchanged. Any exception, including a missing
     * file, returns false.
     */
    public static boolean loadBundleConf() {
        try {
            String serverHome = System.getProperty("server.home");
            Properties bundleProp = FileUtil.getFileAsProperties(serverHome + File.separator + "conf" + File.separator + "bundle.conf");
            String bundleList = (String) bundleProp.get("bundlelist");
            if (!CommonUtil.isEmpty(bundleList)) {
                setBundleList((List<String>) HttpDataWraper.getObject(bundleList));
            }
            LOGGER.info("WDP --> Bundle conf loaded successFully.[bundlelist : " + bundleList + "]");
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WDP --> Error while loading bundleConf", e);
            return false;
        }
    }

    /**
     * Expects a serialised map with tracklist and an optional taillist. A missing taillist becomes
     * an empty map, so TraceLogger is always handed a non-null tail map; the result is
     * TraceLogger's own answer.
     */
    private static boolean updateTraceConf(String traceConf)
    {
        try
        {
            Map<String, Object> traceConfMap = (Map<String, Object>) HttpDataWraper.getObject(traceConf);
            Map<String, List<String>> trackMap = (Map<String, List<String>>) traceConfMap.get("tracklist");
            Map<String, List<String>> taillMap = new HashMap<String, List<String>>();
            if (traceConfMap.containsKey("taillist"))
            {
                taillMap = (Map<String, List<String>>) traceConfMap.get("taillist");
            }
            return TraceLogger.updateTraceConf(trackMap, taillMap);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while updating trace conf. \n", e);
        }
        return false;
    }

    /**
     * A value that deserialises to null becomes an empty list, so MitigationEngine is
     * reinitialised with nothing instead of being skipped.
     */
    private static boolean updateMitigationConf(String mitigationConf)
    {
        try
        {
            List<Map<String, String>> mitigationConfMap = (List<Map<String, String>>) HttpDataWraper.getObject(mitigationConf);
            if (mitigationConfMap == null)
            {
                mitigationConfMap = new ArrayList<Map<String, String>>();
            }
            return MitigationEngine.initialise(mitigationConfMap);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while updating mitigation conf. MitigationConf string: "+mitigationConf+" \n", e);
        }
        return false;
    }

    /**
     * Same pattern as the mitigation update: a null result becomes an empty map, so SharedConf is
     * reinitialised rather than left as it was.
     */
    private static boolean updateSharedConf(String sharedConf)
    {
        try
        {
            Map<String, Map<String, String>> sharedConfMap = (Map<String, Map<String, String>>) HttpDataWraper.getObject(sharedConf);
            if (sharedConfMap == null)
            {
                sharedConfMap = new HashMap<String, Map<String, String>>();
            }
            return SharedConf.initialise(sharedConfMap);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while updating shared conf. SharedConf string: "+sharedConf+" \n", e);
        }
        return false;
    }

    /**
     * Fetches one named conf with the grid access key, deserialises it to a Hashtable and hands it
     * to the registered ConfHandler. With no ConfHandler registered, the exception is logged and
     * nothing is applied.
     */
    public static void updateServerConf(String confName)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("conf-type", confName);
            params.put("cluster", cluster);
            String response = HttpDataWraper.getString(getDataFromAdmin("/getServerConf.do", params, 1));
            Hashtable confValue = (Hashtable) HttpDataWraper.getObject(response);
            confHandler.handleConfChange(confName, confValue);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside updateServerConf for confName: "+confName+" \n", e);
        }
    }

    /**
     * Uses this server's own dcId.
     */
    public static boolean updateClusterDistribution(String cluster, String version) throws Exception
    {
        return updateClusterDistribution(dcId, cluster, version);
    }

    /**
     * A null cluster throws before any request is made; a null dcid falls back to this server's
     * dcId, and version is sent only when non-empty. A Hashtable response is applied through
     * handleCDChange, a String response is logged and gives false, and request failures are logged
     * and rethrown to the caller.
     */
    public static boolean updateClusterDistribution(String dcid, String cluster, String version) throws Exception
    {
        if(cluster == null)
        {
            throw new Exception("Cluster cannot be null");
        }
        if (dcid == null)
        {
            dcid = dcId;
        }
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("dcid", dcid);
            if(version != null && !version.isEmpty())
            {
                params.put("version", version);
            }
            Object dataObject = getDataFromAdmin("/getClusterDistribution.do", params, 1);
            if(dataObject instanceof Hashtable)
            {
                Hashtable cdData = (Hashtable) getDataFromAdmin("/getClusterDistribution.do", params, 1);
                return handleCDChange(cdData);
            }
            else if(dataObject instanceof String)
            {
                LOGGER.severe("NS--> Error in DC - updateClusterDistribution for cdData : " + dataObject + " for cluster=" + cluster + " dcid=" + dcid);
            }
            
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside updateClusterDistribution for version: " + version + " cluster=" + cluster + " dcid=" + dcid, e);
            throw e;
        }
        return false;
    }

    private static void startQOSDispatcher()
    {
        if (isExternal())
        {
            return;
        }
        try
        {
            QOSClient.init("ws://" + qosurl + "/qos", true, new QOSMessageHandler());
            LOGGER.info("NS--> QOS Connection made succcessfully");
            QOSClient.stopQOSDispatcher();
            QOSClient.startQOSDispatcher();
            LOGGER.info("NS--> QOS Dispatcher started successfully");
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("blog", buildLog);
            if(provisionHandler != null)
            {
                data.put("prov_type", provisionHandler.getProvType());
            }
            QOSClient.send(HttpDataWraper.getString(data));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while starting QOSDispatcher. \n", e);
        }
    }

    /**
     * Needs a registered provision handler; without one the null reference throws to the caller,
     * since nothing here catches it.
     */
    public static boolean startProvisioning()
    {
        return provisionHandler.startProvisioning();
    }

    /**
     * Rewrites conf/<provisionId>.properties with status=false and provtype=4 and keeps every
     * other key. The output stream is opened only after the properties are loaded, because opening
     * it truncates the file; if the file cannot be read, nothing is written and the error is
     * logged.
     */
    private static void changeProvisionStatus()
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            String provisionConfPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + provisionId + ".properties";
            in = new FileInputStream(provisionConfPath);
            Properties props = new Properties();
            props.load(in);
            out = new FileOutputStream(provisionConfPath);
            props.setProperty("status", ""+false);
            props.setProperty("provtype","4");
            props.store(out, null);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while changing Provision status. \n", e);
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
            }
            catch(Exception e){}
            try
            {
                if(out != null)
                {
                    out.close();
                }
            }
            catch(Exception e){}
        }
    }

    /**
     * Passes the provision handler's map to the AR handler, so a provision handler must be
     * registered whenever an AR handler is; returns false when no AR handler exists.
     */
    public static boolean notifyARStart(int serverMode)
    {
        if(arHandler != null)
        {
            return arHandler.onStart(serverMode, provisionHandler.getProvMap());
        }
        return false;
    }

    public static boolean notifyARComplete(int serverMode)
    {
        return notifyARComplete(serverMode, null);
    }
    
    /**
     * Mode 1 calls onComplete and mode 2 calls takeOver, and ARManager is notified only when that
     * call succeeds. In mode 2 with operation "switch", the result of takeOverForSwitch is
     * returned directly and ARManager is not notified. Unknown modes and failed calls return
     * false.
     */
    public static boolean notifyARComplete(int serverMode, String operation)
    {
        if(arHandler == null)
        {
            LOGGER.warning("ARWARN--> ARHandler not registered with DC. servermode="+serverMode);
            return false;
        }
        switch(serverMode)
        {
        case 1 :
            boolean onCompleteStatus = arHandler.onComplete();
            if(onCompleteStatus)
            {
                ARManager.notifyOnComplete();
                return onCompleteStatus;
            }
            break;

        case 2 :
            if(!CommonUtil.isEmpty(operation) && "switch".equals(operation))
            {
                return arHandler.takeOverForSwitch();
            }
            boolean takeOverStatus = arHandler.takeOver();
            if(takeOverStatus)
            {
                ARManager.notifyOnComplete();
                return takeOverStatus;
            }
            break;
        default : LOGGER.warning("ARWARN--> Invalid serverMode inside notifyARComplete; servermode="+serverMode);
        }
        return false;
    }

    public static boolean notifyARFailure(int serverMode, int moduleId, int errorCode)
    {
        if(arHandler != null)
        {
            return arHandler.onFailure(serverMode, moduleId, errorCode);
        }
        return false;
    }

    /**
     * Posts with the server secret key. Only a null response or the exact failure literal compared
     * here counts as failure; any other value is taken as success and the QOS dispatcher is
     * started.
     */
    private static boolean associateWithGrid()
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            Object response = getDataFromAdmin("/associateWithGrid.do", params, 2);
            if(response == null || "falied".equals(response))
            {
                LOGGER.severe("NS--> Failed to associate to grid. Response: " + response);
                return false;
            }
            LOGGER.info("NS--> Successfully associated to grid.");
            startQOSDispatcher();
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside associateWithGrid. \n", e);
        }
        return false;
    }

    /**
     * Uses the grid access key, and only the exact string "Success" with a capital S counts as
     * success, unlike the lowercase "success" checked by the attach and detach calls.
     */
    public static boolean reAssociate(String ip)
    {
        try 
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("ip", ip);
            String response = (String)getDataFromAdmin("/reAssociate.do", params,1);
            if(CommonUtil.isEmpty(response)) 
            {
                LOGGER.info("NS--> Response is empty | null inside reAssociateWithGrid");
            } 
            else if(!response.equals("Success")) 
            {
                LOGGER.info("NS--> Invalid response inside reAssociateWithGrid. Response--> " +response);
            } 
            else
            {
                LOGGER.info("NS--> Successfully reAssociated IP: "+ip);
                return true;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside reAssociateWithGrid. \n", e);
        }
        return false;
    }

    /**
     * If the provision handler is missing or throws, the request is still sent with type -1 and a
     * null map. Up to gaRetryCount attempts are made, with a pause of gaRetryInterval after every
     * unsuccessful one, including the last. On "success" the provision properties file is
     * rewritten and true is returned.
     */
    public static boolean attachToGrid()
    {
        int type = -1;
        Map<String, String> provMap = null;
        try
        {
            type = provisionHandler.getProvType();
            provMap = provisionHandler.getProvMap();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting provType and provMap inside attachToGrid. \n", e);
        }
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("prov-type", Integer.toString(type));
            params.put("prov-map", HttpDataWraper.getString(provMap));
            params.put("provid", Long.toString(provisionId));
            for (int i=0; i<gaRetryCount; i++)
            {
                LOGGER.info("NS--> AttachToGrid retry="+i);
                try
                {
                    // Signed with the server secret key, so this works before any grid access key
                    // has been stored.
                    String response = (String)getDataFromAdmin("/attachToGrid.do", params, 2);
                    if(CommonUtil.isEmpty(response))
                    {
                        LOGGER.severe("NS--> Response for attachToGrid is null | empty.");
                    }
                    else if(response.equals("success"))
                    {
                        LOGGER.info("NS--> Successfully attached to grid.");
                        changeProvisionStatus();
                        return true;
                    }
                    else if(response.equals("falied"))
                    {
                        LOGGER.severe("NS--> Response from admin server for attachToGrid is " +response);
                    }
                    else
                    {
                        LOGGER.severe("NS--> Invalid response from admin server for attachToGrid. Response:"+response);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error while calling attachToGrid. \n", e);
                }
                try
                {
                    Thread.sleep(gaRetryInterval);
                }
                catch(Exception ex){}
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside attachToGrid. \n", e);
        }
        return false;
    }

    /**
     * Sends only the cluster name with the grid access key and uses the same retry loop and pause
     * as attachToGrid; the arguments are not sent to the admin server.
     */
    public static boolean detachFromGrid(int type, Map<String, String> provMap)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            for (int i=0; i<gaRetryCount; i++)
            {
                try
                {
                    String response = (String)getDataFromAdmin("/detachFromGrid.do", params, 1);
                    if(CommonUtil.isEmpty(response))
                    {
                        LOGGER.severe("NS--> Response for detachFromGrid is null | empty.");
                    }
                    else if(response.equals("success"))
                    {
                        LOGGER.severe("NS--> Successfully detached from grid.");
                        return true;
                    }
                    else if(response.equals("falied"))
                    {
                        LOGGER.severe("NS--> Response from admin server for detachFromGrid is " +response);
                    }
                    else
                    {
                        LOGGER.severe("NS--> Invalid response from admin server for detachFromGrid. Response:"+response);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error inside detachFromGrid. \n", e);
                }
                try
                {
                    Thread.sleep(gaRetryInterval);
                }
                catch(Exception ex){}
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside detachFromGrid. \n", e);
        }
        return false;
    }

    /**
     * Posts only the cluster name to the attach path with the grid access key, unlike
     * attachToGrid, which uses the server secret key and sends the provision details; it retries
     * the same way.
     */
    public static boolean notifyPreparedState()
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            for (int i=0; i<gaRetryCount; i++)
            {
                try
                {
                    String response = (String)getDataFromAdmin("/attachToGrid.do", params, 1);
                    if(CommonUtil.isEmpty(response))
                    {
                        LOGGER.severe("NS--> Response for notifyPrepareState is null | empty.");
                    }
                    else if(response.equals("success"))
                    {
                        LOGGER.info("NS--> Successfully changed to prepared state.");
                        return true;
                    }
                    else if(response.equals("falied"))
                    {
                        LOGGER.severe("NS--> Response from admin server for notifyPreparedState is " +response);
                    }
                    else
                    {
                        LOGGER.severe("NS--> Invalid response from admin server for notifyPreparedState. Response:"+response);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error inside notifyPreparedState. \n", e);
                }
                try
                {
                    Thread.sleep(gaRetryInterval);
                }
                catch(Exception ex){}
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside notifyPreparedState. \n", e);
        }
        return false;
    }

    public static Hashtable<String, List<String>> getIpsOfACluster(String clusterName)
    {
        return getIpsOfACluster(clusterName, false);
    }

    /**
     * clustername is the cluster being asked about, while cluster names this server. The result is
     * never null: an error, a null response or a non-Hashtable response gives an empty table.
     */
    public static Hashtable<String, List<String>> getIpsOfACluster(String clusterName, boolean withPort)
    {
        Hashtable<String, List<String>> ips = new Hashtable<String, List<String>>();
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("withport", "" + withPort);
            params.put("clustername", clusterName);
            params.put("cluster", getCluster());

            Object response = getDataFromAdmin("/getserverips.do", params, 1);
            if (response instanceof Hashtable)
            {
                ips = (Hashtable<String, List<String>>) response;
            }
            else if (response instanceof String)
            {
                LOGGER.info("NS--> Invalid response for getIpsOfACluster. Response: " + response);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside getIpsOfACluster. Cluster: " + clusterName + ". \n", e);
        }
        return ips;
    }

    /**
     * Defaults to no ports and to self connection enabled.
     */
    public static Hashtable<String, Hashtable<String,String>> getIpsOfAClusterWithPosition(String clusterName)
    {
        return getIpsOfAClusterWithPosition(clusterName, false, true);
    }

    public static Hashtable<String, Hashtable<String,String>> getIpsOfAClusterWithPosition(String clusterName, boolean withPort)
    {
        return getIpsOfAClusterWithPosition(clusterName, withPort, true);

    }
    
    /**
     * Adds opr=getposition and selfconn, so each value in the returned table is itself a table. As
     * with the plain lookup, failures give an empty table rather than null.
     */
    public static Hashtable<String, Hashtable<String,String>> getIpsOfAClusterWithPosition(String clusterName, boolean withPort, boolean isSelfConnEnabled)
    {
        Hashtable<String, Hashtable<String,String>> ipsWithPosition = new Hashtable<String, Hashtable<String,String>>();
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("opr", "getposition");
            params.put("withport", String.valueOf(withPort));
            params.put("clustername", clusterName);
            params.put("selfconn", String.valueOf(isSelfConnEnabled));
            params.put("cluster", getCluster());
            
            Object response = getDataFromAdmin("/getserverips.do", params, 1);
            if(response instanceof Hashtable)
            {
                ipsWithPosition = (Hashtable<String, Hashtable<String,String>>)response;
            }
            else if(response instanceof String)
            {
                LOGGER.info("NS--> Invalid response for getIpsOfAClusterWithPosition. Response: "+response);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside getIpsOfAClusterWithPosition. Cluster: "+clusterName+". \n",e);
        }
        return ipsWithPosition;
    }

    public static Hashtable<String, List<String>> getIpsOfAServer(String servertype)
    {
        return getIpsOfAServer(servertype, false);
    }

    /**
     * Asks by server type instead of cluster name; failures and non-Hashtable responses give an
     * empty table.
     */
    public static Hashtable<String, List<String>> getIpsOfAServer(String servertype, boolean withPort)
    {
        Hashtable<String, List<String>> ips = new Hashtable<String, List<String>>();
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("withport", "" + withPort);
            params.put("cluster", cluster);
            params.put("servertype", servertype);

            Object response = getDataFromAdmin("/getserverips.do", params, 1);
            if (response instanceof Hashtable)
            {
                ips = (Hashtable<String, List<String>>) response;
            }
            else if (response instanceof String)
            {
                LOGGER.info("NS--> Invalid response for getIpsOfAServer. Response: " + response);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside getIpsOfAServer. Servertype: " + servertype + ". \n", e);
        }
        return ips;
    }

    /**
     * The admin server is expected to answer with a List; any other response or error gives an
     * empty list.
     */
    public static List<String> getAllowedIpsOfACluster(String clusterName)
    {
        List<String> ips = new ArrayList<String>();
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", getCluster());
            params.put("clustername", clusterName);

            Object response = getDataFromAdmin("/getallowedips.do", params, 1);
            if (response instanceof List)
            {
                ips = (List<String>) response;
            }
            else if (response instanceof String)
            {
                LOGGER.info("NS--> Invalid response for getAllowedIpsOfACluster. Response: " + response);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside getAllowedIpsOfACluster. Servertype: " + servertype + ". \n", e);
        }
        return ips;
    }
    
    public static Hashtable<String,Object> getIpsOfAServerWithPosition(String serverType)
    {
        return getIpsOfAServerWithPosition(serverType, false);
    }

    /**
     * The response is kept as Hashtable<String, Object> without checking what each value holds.
     */
    public static Hashtable<String,Object> getIpsOfAServerWithPosition(String serverType, boolean withPort)
    {
        Hashtable<String, Object> ipsWithPosition = new Hashtable<String,Object>();
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("opr", "getposition");
            params.put("withport", "" + withPort);
            params.put("cluster", getCluster());
            params.put("servertype", serverType);
            Object response = getDataFromAdmin("/getserverips.do", params, 1);
            if(response instanceof Hashtable)
            {
                ipsWithPosition = (Hashtable<String,Object>)response;
            }
            else if(response instanceof String)
            {
                LOGGER.info("NS--> Invalid response for getIpsOfAServerWithPosition. Response: "+response);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside getIpsOfAServerWithPosition. ServerType: "+serverType+". \n", e);
        }
        return ipsWithPosition;
    }

    /**
     * Unlike attachToGrid, the pause happens only after an exception, so an empty, failed or
     * unrecognised response starts the next attempt at once; here the failure literal compared is
     * "failed".
     */
    public static boolean abortAR(String activeReplacementIp)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("ip", activeReplacementIp);
            for (int i=0; i<gaRetryCount; i++)
            {
                try
                {
                    String response = (String)getDataFromAdmin("/abortar.do", params, 1);
                    if(CommonUtil.isEmpty(response))
                    {
                        LOGGER.severe("NS--> Response for active replacement abort is null | empty.");
                    }
                    else if(response.equals("success"))
                    {
                        LOGGER.severe("NS--> Successfully notified active replacement abort.");
                        return true;
                    }
                    else if(response.equals("failed"))
                    {
                        LOGGER.severe("NS--> Response from admin server for active replacement abort is " +response);
                    }
                    else
                    {
                        LOGGER.severe("NS--> Invalid response from admin server for active replacement abort. Response:"+response);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error inside active replacement abort. \n", e);
                    try
                    {
                        Thread.sleep(gaRetryInterval);
                    }
                    catch(Exception ex){}
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside active replacement abort. \n", e);
        }
        return false;
    }

    /**
     * Dispatches on the opr header. A missing or non-numeric opr is caught and returns false. The
     * finally block records a gridoperation stat with the elapsed milliseconds for every call,
     * failed ones included, using the opr and, for operation 1, the event type.
     */
    public static boolean handleGridOperation(Map<String, String> header, Map<String, String> params)
    {
        int opr = 0;
        int eventType = 0;
        long stime = System.currentTimeMillis();
        try
        {
            opr = Integer.parseInt(header.get("opr"));
            // Provision request: the grid access key in params is checked with the admin server
            // using the server secret key from the header, and stored once valid. An associated
            // server stops there with true; otherwise the provision type and map go to the
            // provision handler.
            if(opr == 3)
            {
                String serverKey = header.get("x-serverseckey");
                if(validateAuthKey(params.get("x-gackey"), serverKey))
                {
                    gridAccessKey = params.get("x-gackey");
                    if(isAssociated)
                    {
                        return true;
                    }
                    int provType = Integer.parseInt(params.get("prov-type"));
                    String provMap = params.get("prov-map");
                    return provisionHandler.handleProvision(opr, provType, provMap);
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating provision operation.");
                return false;
            }
            else if (opr == 12)
            {
                String serverKey=header.get("x-serverseckey");
                if(validateAuthKey(params.get("x-gackey"),serverKey))
                {
                    gridAccessKey = params.get("x-gackey");
                    LOGGER.info("NS--> Successfully stored GACKey");
                    if(isExternal())
                    {
                        String statsAccessKey = params.get("x-statsackey");
                        if(!CommonUtil.isEmpty(statsAccessKey))
                        {
                            StatsDispatchManager.setStatsAccessKey(statsAccessKey);
                            LOGGER.info("NS--> Successfully stored Stats AccessKey");
                            if(geHandler != null)
                            {
                                geHandler.handleSACKey(statsAccessKey);
                                LOGGER.info("NS--> Invoked GE Handle to store Stats AccessKey");
                            }
                            return true;
                        }
                        else
                        {
                            LOGGER.info("NS--> Stats AccessKey is empty.");
                        }
                    }
                    return true;
                }
                LOGGER.severe("NS--> GridAccessKey is not valid.");
                return false;
            }
            else if(opr == 1)
            {
                // Grid events are checked against the stored grid access key rather than with the
                // admin server.
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    eventType = Integer.parseInt(params.get("event-type"));
                    String eventValue = params.get("event-value");
                    return handleGridEvent(eventType, eventValue);
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating GridEvent operation.");
                return false;
            }
            // An invalid key here and for operations 5 and 15 falls through to the false return at
            // the end of the method.
            if (opr == 2)
            {
                if (verifyGridAccessKey(header.get("x-gackey")))
                {
                    return handleConfChange(params.get("conf-type"), params.get("conf-value"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating confchange operation.");
            }
            else if(opr == 4)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    // Deprovisioning reads deprov-type and deprov-map instead of the prov-type and
                    // prov-map used by operations 3 and 11.
                    int provType = Integer.parseInt(params.get("deprov-type"));
                    String provMap = params.get("deprov-map");
                    return provisionHandler.handleProvision(opr, provType, provMap);
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating deprovision operation.");
                return false;
            }
            else if(opr == 5)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    return updateTraceConf(params.get("trace"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating traceconf operation.");
            }
            else if(opr == 6)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    QOSClient.stopQOSDispatcher();
                    return true;
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating dissociate operation.");
                return false;
            }
            else if(opr == 7)
            {
                String serverKey = header.get("x-serverseckey");
                if(!validateAuthKey(params.get("x-gackey"), serverKey))
                {
                    LOGGER.severe("NS--> GridAccessKey is not valid. Terminating re-associate operation.");
                    return false;
                }
                gridAccessKey = params.get("x-gackey");
                if(loadDCConf())
                {
                    return loadConf();
                }
                else
                {
                    LOGGER.severe("NS--> Failed to load DC Conf. Unable to re-associate with admin server.");
                    return false;
                }
            }
            else if(opr == 8)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    return updateMitigationConf(params.get("mitigationconf"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating mitigation operation.");
                return false;
            }
            else if(opr == 9)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    return updateSharedConf(params.get("sharedconf"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating sharedconf operation.");
                return false;
            }
            else if(opr == 10)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    return handleImportConf(params.get("conflist"), params.get("username"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating importconf operation.");
                return false;
            }
            else if(opr == 11)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    int provType = Integer.parseInt(params.get("prov-type"));
                    String provMap = params.get("prov-map");
                    return provisionHandler.handleProvision(opr, provType, provMap);
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating prepare for kill operation.");
                return false;
            }
            else if (opr == 13)
            {
                if (verifyGridAccessKey(header.get("x-gackey")))
                {
                    return handleServicesMap((Map<String, Hashtable<String, Object>>) HttpDataWraper.getObject(params.get("servicemap")));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid. Terminating servicesmap operation.");
                return false;
            }
            else if (opr == 15)
            {
                // An invalid key also records a validation error stat under the logger module
                // code.
                if (verifyGridAccessKey(header.get("x-gackey")))
                {
                    return CassandraUtil.cleanup();
                }
                StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.ERROR_VALIDATE_GACKEY.getErrorCode(), 1L);
                LOGGER.severe("YG --> Grid Access Key is not valid for cassandra cf cleanup operation.");
            }
            else if(opr == 16)
            {
                if(verifyGridAccessKey(header.get("x-gackey")))
                {
                    return handleVersioningChange(params.get("label"), params.get("versiondata"));
                }
                LOGGER.severe("NS--> GridAccessKey is not valid for Versioning operation.");
                return false;
            }
            else if(opr == 17)
            {
                LOGGER.info("PS --> Trigger Activity Stats From Admin. Opr: "+opr);
                return ActivityMonitorRuntime.triggerActivityStatsFromAdmin();
            }
            else if(opr == 18)
            {
                LOGGER.info("TakeOver--> TakeOver Initiated.");
                return handleTakeOver(header.get("x-serverseckey"));
            }
            else if(opr == 19)
            {
                // Both a registered bundle handler and a valid key are needed; either missing logs
                // the same message and returns false.
                if(bundleHandler != null && verifyGridAccessKey(header.get("x-gackey"))){
                    return bundleHandler.handleBundleEvent(params);
                } else {
                    LOGGER.severe("MK --> BundleHandler is not initialized");
                }
            }
            else if(opr == 20)
            {
                if (verifyGridAccessKey(header.get("x-gackey")))
                {
                    return handleAnnouncementInfo(params.get("announcementopr"), params.get("announcementinfo"));
                }
                LOGGER.severe("Announcement--> GridAccessKey is not valid for handling Announcement.");
                return false;
            }
            else if(opr == 21)
            {
                if(verifyGridAccessKey(header.get("x-gackey"))){
                    // After the VIP info is stored, grid event 5 is raised so the grid event
                    // handler reacts; a failed store returns false without raising it.
                    if(VIPUtil.storeVipInfo(params.get("vipinfo"))){
                        LOGGER.info("VIP--> stored vipInfo: "+params.get("vipinfo"));
                        return handleGridEvent(5, null);
                    }
                    return false;
                }
                LOGGER.severe("VIP--> GridAccessKey is not valid for updating vipInfo.");
                return false;
            }
            else if(opr == 22)
            {
                if(!verifyGridAccessKey(header.get("x-gackey")))
                {
                    LOGGER.severe("Shutdown--> GridAccessKey is not valid for Shutdown.");
                    return false;
                }
                return provisionHandler.prepareForShutdown();
            }
            else
            {
                LOGGER.severe("NS--> Invalid operation. Opr: "+opr);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside handleGridOperation. ", e);
        }
        finally
        {
            StatsDB.addData("gridoperation", DCConstants.getGridOprString(opr, eventType), getCluster(), 1,System.currentTimeMillis()-stime);
        }
        return false;
    }

    /**
     * For "all", serverconf-list is a comma-separated list of conf names, and each name's
     * serialised value is routed to its component. Any exception thrown outside the wmsdcinfo
     * branch stops the loop, skips the remaining confs and returns false. The results of the
     * individual updates are ignored, so a finished loop returns true. For "stats", StatsConf's
     * result is returned; any other name returns false.
     */
    private static boolean handleConfChange(String confName, String confValue)
    {
        try
        {
            Map<String, Object> confProp = ((Map<String, Object>) HttpDataWraper.getObject(confValue));
            if (confName.equals("all"))
            {
                LOGGER.info("NSDEBUG--> ServerConf List "+confProp.get("serverconf-list"));
                // A missing serverconf-list throws here and the whole change returns false.
                String[] confList = ((String)confProp.get("serverconf-list")).split(",");
                for (String confname : confList)
                {
                    String props = (String)confProp.get(confname);
                    if(confname.equals("_traceconf"))
                    {
                        updateTraceConf(props);
                    }
                    else if(confname.equals("_mitigationconf"))
                    {
                        updateMitigationConf(props);
                    }
                    else if(confname.equals("_sharedconf"))
                    {
                        updateSharedConf(props);
                    }
                    else if(confname.equals("stats"))
                    {
                        // Stats are initialised first; the stats DB, the pid stat and the BCI
                        // switch are touched only when stats end up enabled. Only the value "true"
                        // for disable_bci disables BCI; any other value enables it.
                        Hashtable<String, String> properties = (Hashtable<String, String>)HttpDataWraper.getObject(props);
                        StatsConf.initialize(properties);
                        if(StatsConf.isStatsEnabled())
                        {
                            StatsDB.initialize();
                            punchPidStats();
                            //BCI Config Handling
                            if( properties != null && properties.containsKey("disable_bci"))
                            {
                                if(properties.get("disable_bci").equals("true"))
                                {
                                    LOGGER.info("SH BCI --> Disabling bci through conf");
                                    bciDisabled = true;
                                }
                                else
                                {
                                    LOGGER.info("SH BCI --> Enabling bci through conf");
                                    bciDisabled = false;
                                }
                            }
                            if(bciDisabled)
                            {
                                LOGGER.info("SH BCI --> BCI Disabled");
                                BCIConf.disableBCI();
                                StatsDB.addData("bci_disabled",getCluster(), "Disabled" ,1);
                            }
                            else
                            {
                                LOGGER.info("SH BCI --> BCI enabled");
                                BCIConf.enableBCI();
                                StatsDB.addData("bci_disabled",getCluster(), "Enabled",1);
                            }
                            
                        }
                    }
                    else if(confname.equals("_wmssecurityconf"))
                    {
                        WMSSecurityUtil.initialize(props);
                        LOGGER.log(Level.INFO, "NS--> WMSSecurityUtil conf initialized.");
                    }
                    else if(confname.equals("wcpprops"))
                    {
                        WCPConfManager.setWCPProps(props);
                        LOGGER.log(Level.INFO, "NS--> WCPSecurity conf initialized.");
                    }
                    else if(confname.equals("mdckms"))
                    {
                        MultiDCKeyMgmtConfHandler.setProps(props);
                        LOGGER.log(Level.INFO, "NS--> MultiDCKeyMgmtHandler conf initialized");
                    }
                    else if(confname.equals("wmslogger"))
                    {
                        WmsLogger.handleConfChanges(props);
                    }
                    else if(confname.equals("_proxyconf"))
                    {
                        ProxyConfManager.initialise(props);
                    }
                    else if(confname.equals("_inventoryinfo"))
                    {
                        // The dynamic-change flag is read from the top-level conf map, not from
                        // the inventory value.
                        TPInventoryManager.handleInventoryConf(props, Boolean.parseBoolean((String)confProp.get("isdynamicchange")));
                    }
                    else if(confname.equals("_vipinfo"))
                    {
                        VIPUtil.storeVipInfo(props);
                    }
                    else if(confname.equals("_wmsdcinfo"))
                    {
                        // Has its own catch, so a bad WMS DC value is logged and the remaining
                        // confs are still applied.
                        try
                        {
                            Hashtable<String, Hashtable<String, ArrayList<String>>> wmsDCMap = (Hashtable<String, Hashtable<String, ArrayList<String>>>) HttpDataWraper.getObject(props);
                            updateWMSDCInfo(wmsDCMap);
                            LOGGER.log(Level.INFO, "WMSDC--> WMSDC updated.");
                        }
                        catch(Exception e)
                        {
                            LOGGER.log(Level.SEVERE, "WMSDC--> Exception while updating WMSDC Info. props: "+props, e);
                        }
                    }
                    else
                    {
                        // A generic name may carry a file path as "label=path", for example
                        // "app=conf/app.properties" gives label "app". The path is registered
                        // before the handler runs and removed after; a name with more than one '='
                        // is used whole.
                        String[] confNameArray = confname.split("=");
                        if(confNameArray.length == 2)
                        {
                            String filePath = confNameArray[1];
                            confname = confNameArray[0];
                            if(confHandler != null)
                            {
                                confHandler.setFilePath(confname, filePath);
                            }
                        }
                        Hashtable propsMap;
                        // An empty value gives an empty table, so the label's conf is cleared
                        // rather than skipped.
                        if(CommonUtil.isEmpty(props))
                        {
                            propsMap = new Hashtable();
                        }
                        else
                        {
                            propsMap = (Hashtable) HttpDataWraper.getObject(props);
                        }
                        // the server conf of this label, for Configurations' getters and listeners
                        Configurations.setServerConfMap(confname, propsMap);
                        if(confHandler != null)
                        {
                            confHandler.handleConfChange(confname, propsMap);
                            confHandler.removeFilePath(confname);
                        }
                    }
                }
                return true;
            }
            else if(confName.equals("stats"))
            {
                boolean status = StatsConf.initialize((Hashtable<String, String>)confProp.get(confName));
                if(StatsConf.isStatsEnabled())
                {
                    StatsDB.initialize();
                    punchPidStats();
                }
                return status;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside handleConfChange. ConfName: "+confName+"  ConfValue: "+confValue+"\n", e);
        }
        return false;
    }
    
    /**
     * Takes the pid from the runtime name, which the JVM usually formats as pid@host, so
     * "1234@host" gives "1234". On an exception an ERR stat is written and the flag stays set, so
     * the next stats conf tries again.
     */
    private static void punchPidStats()
    {
        if(isPidStatsNeeded)
        {
            try
            {
                RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
                String pid = bean.getName().split("@")[0];
                String provTypeName = "Unknown";
                if(provisionHandler != null)
                {
                    provTypeName = ProvisionHandler.PROVISION_TYPES.getType(provisionHandler.getProvType()).getProvisionTypeName();
                }
                StatsDB.addDataInstant(System.currentTimeMillis(), "pidstats", getServertype(), provTypeName, pid);
                isPidStatsNeeded = false;
            }
            catch(Exception e)
            {
                StatsDB.addDataInstant(System.currentTimeMillis(), "pidstats", getServertype(), "ERR");
                LOGGER.log(Level.SEVERE, "PS --> Exception while finding pid", e);
            }
        }
    }

    /**
     * Wraps each raw service table in a WmsService and hands the result to the ConfHandler; a
     * missing handler or null map throws, and the operation 13 caller turns that into false.
     */
    private static boolean handleServicesMap(Map<String, Hashtable<String, Object>> servicesMap)
    {
        Hashtable<String, WmsService> servicesData = new Hashtable<String, WmsService>();
        for(Map.Entry<String, Hashtable<String, Object>> serviceSet : servicesMap.entrySet())
        {
            servicesData.put(serviceSet.getKey(), new WmsService(serviceSet.getValue()));
        }
        return confHandler.handleServicesMap(servicesData);
    }

    /**
     * Names without '/' are read from conf under server.home, while names with '/' are read
     * relative to server.home. Files that cannot be read are skipped with a warning, and the rest
     * are sent in one request with the grid access key. True means the admin server's response was
     * non-empty and not the failure literal.
     */
    private static boolean handleImportConf(String confList, String userName)
    {
        FileInputStream input = null;
        Map<String, Properties> totalConfMap = new HashMap<String, Properties>();
        try
        {
            List<String> serverConfList = CommonUtil.getList(confList);
            String serverHome = System.getProperty("server.home");
            for (String confName : serverConfList)
            {
                try
                {
                    Properties prop = new Properties();
                    if (!confName.contains("/"))
                    {
                        input = new FileInputStream(serverHome + File.separator + "conf" + File.separator + confName);
                    }
                    else
                    {
                        input = new FileInputStream(serverHome + File.separator + confName);
                    }
                    prop.load(input);
                    totalConfMap.put(confName, prop);
                }
                catch (Exception e)
                {
                    LOGGER.warning("NS--> Error while laoding this file: " + confName);
                }
                finally
                {
                    if (input != null)
                    {
                        try
                        {
                            input.close();
                        }
                        catch (Exception e1)
                        {
                            LOGGER.log(Level.SEVERE, "", e1);
                        }
                    }
                }
            }
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("username", userName);
            params.put("conf-map", HttpDataWraper.getString(totalConfMap));
            String response = (String)getDataFromAdmin("/importConf.do", params, 1);
            LOGGER.info("NS--> Response from admin for import conf call; confList=" + confList + " response=" + response);
            return !CommonUtil.isEmpty(response) && !response.equals("falied");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside handle import conf. ConfList: " + confList + " \n", e);
            return false;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Type 1 applies a distribution update, 2 and 3 go to the grid event handler (3 after
     * deserialising to a map), 4 goes to the NBM handler, and 5 asks the grid event handler to
     * react to VIP info. A missing handler or unknown type returns false.
     */
    private static boolean handleGridEvent(int eventType, String eventValue)
    {
        try
        {
            if (eventType == 1)
            {
                return handleCDChange(eventValue);
            }
            else if (eventType == 2)
            {
                if(geHandler != null)
                {
                    return geHandler.handleNotification(eventValue);
                }
                LOGGER.info("NS--> GridEventHandler is null. Dropping the event for NOTIFICATION");
                return false;
            }
            else if (eventType == 3)
            {
                if(geHandler != null)
                {
                    Map<String, String> message = (Map<String, String>) HttpDataWraper.getObject(eventValue);
                    return geHandler.handleSwitch(message);
                }
                LOGGER.info("NS--> GridEventHandler is null. Dropping the event for SWITCHMODE;");
                return false;
            }
            else if (eventType == 4)
            {
                if(nbmHandler != null)
                {
                    nbmHandler.updateNBM((Map<String, String>) HttpDataWraper.getObject(eventValue));
                    LOGGER.info("NS--> Update NBM for --> " + eventValue);
                    return true;
                }
                LOGGER.severe("NS--> nbmHandler is not registered");
                return false;
            }
            else if(eventType == 5)
            {
                if(geHandler == null){
                    LOGGER.info("VIP--> GridEventHandler is null. Dropping the event for VIPINFO_CHANGE");
                    return false;
                }
                return geHandler.handleVipInfoChange();
            }
            LOGGER.severe("NS--> Invalid GridEvent type. Type: "+eventType);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside handle GridEvent. \n", e);
        }
        return false;
    }

    private static boolean handleCDChange(String cdData)
    {
        Hashtable cdDetailsMap = (Hashtable) HttpDataWraper.getObject(cdData);
        return handleCDChange(cdDetailsMap);
    }

    /**
     * Expects dcid, cdname, servingmode and cddetails. Serving-mode records are applied only for
     * updates about this DC, in their own try, so a bad entry there does not stop the rest.
     * cddetails maps each cluster name to a serialised detail whose type selects the wch, ipm or
     * geo path. Unknown types and missing managers are logged and the loop goes on; true is
     * returned unless an exception aborts the loop.
     */
    private static boolean handleCDChange(Hashtable cdDetailsMap)
    {
        try
        {
            LOGGER.info("UM-->CD  : "+cdDetailsMap+" clusterName : "+cdDetailsMap.get("cluster"));
            String dcid = (String) cdDetailsMap.get("dcid");
            String cdName = (String) cdDetailsMap.get("cdname");
            try
            {
                Hashtable<String,String> servingModeMap = (Hashtable<String, String>) cdDetailsMap.get("servingmode");
                if(dcid.equals(getDCId()))
                {
                    ServingMode.addRecords(servingModeMap);
                }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.SEVERE, "NS--> Error while handling serving mode. cdData="+cdDetailsMap+"\n", ex);
            }
            Map<String,String> cdDetails = (Hashtable) cdDetailsMap.get("cddetails");
            for(String clusterName : cdDetails.keySet())
            {
                Hashtable cdDetail = (Hashtable) HttpDataWraper.getObject(cdDetails.get(clusterName));
                String dType = (String) cdDetail.get("type");
                String filter = null;
                if(cdDetail.containsKey("filter"))
                {
                    filter = (String)cdDetail.get("filter");
                }
                if("wch".equals(dType))
                {
                    Map<String, WCH> wchMap = new HashMap<String, WCH>();
                    // cur and the optional prv are turned into JSONObjects and then WCH objects
                    // under the keys "cur" and "prv". Only an update for this DC sets the current
                    // WCH, but every update adds the raw detail string to the recent list and is
                    // passed to the manager.
                    JSONObject curRCDMap = new JSONObject((Hashtable) cdDetail.get("cur"));
                    WCH curWCH = new WCH(curRCDMap);
                    wchMap.put("cur", curWCH);
                    if(cdDetail != null && cdDetail.containsKey("prv"))
                    {
                        JSONObject prvRCDMap = new JSONObject((Hashtable) cdDetail.get("prv"));
                        WCH prvWCH = new WCH(prvRCDMap);
                        wchMap.put("prv", prvWCH);
                    }
                    DistributionManager dManager = cdManagerMap.get(cdName);
                    if(dManager != null)
                    {
                        if(dcid.equals(getDCId()))
                        {
                            dManager.setCurrentWCH(clusterName, curWCH);
                        }
                        dManager.addRecentCDList(clusterName, cdDetails.get(clusterName));
                        dManager.handleCDChange(dcid, clusterName, wchMap, filter);
                    }
                    else
                    {
                        LOGGER.severe("DistributionManager is not registered for the cdname="+cdName);
                    }
                }
                else if("ipm".equals(dType))
                {
                    // rcv is turned into a string before parsing, so an Integer 7 or a String "7"
                    // both give version 7. The IPMap takes a reason only when the detail carries
                    // one.
                    long version = Long.parseLong(""+cdDetail.get("rcv"));
                    Map<String, Integer> ipMap = (Map<String, Integer>) cdDetail.get("ips");
                    IPMap ipMapObj = null;
                    Integer reason = (Integer) cdDetail.get("reason");
                    if(reason == null)
                    {
                        ipMapObj = new IPMap(version, ipMap);
                    }
                    else
                    {
                        ipMapObj = new IPMap(version, ipMap, reason);
                    }
                    DistributionManager dManager = cdManagerMap.get(cdName);
                    if(dManager != null)
                    {
                        if(dcid.equals(getDCId()))
                        {
                            dManager.setCurrentIPMap(clusterName, ipMapObj);
                        }
                        dManager.handleIPMChange(dcid, clusterName, ipMapObj);
                    }
                    else
                    {
                        LOGGER.severe("DistributionManager is not registered for the cdname="+cdName);
                    }
                }
                else if("geo".equals(dType))
                {
                    long version = Long.parseLong(""+cdDetail.get("version"));
                    GeoMap geoObj = new GeoMap(version, cdDetail);
                    DistributionManager dManager = cdManagerMap.get(cdName);
                    if(dManager != null)
                    {
                        dManager.handleGeoChange(dcid, clusterName, geoObj);
                    }
                    else
                    {
                        LOGGER.severe("DistributionManager is not registered for the cdname="+cdName);
                    }
                }
                else
                {
                    LOGGER.info("NS--> Un-supported distribution logic dtype="+dType+" for cluster="+clusterName);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while handling CD Change. cdData="+cdDetailsMap+"\n", e);
        }
        return false;
    }

    /**
     * Exact string match against the stored key. A null argument throws and is caught, and a null
     * stored key never matches, so both give false.
     */
    public static boolean verifyGridAccessKey(String gacKey)
    {
        try
        {
            if(gacKey.equals(gridAccessKey))
            {
                return true;
            }
            LOGGER.severe("NS--> GridAccessKey is not valid.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifying grid access key. \n", e);
        }
        return false;
    }

    /**
     * An empty key is rejected locally; otherwise the admin server checks it using the grid access
     * key, and only the exact answer "valid" passes.
     */
    public static boolean verifySecondarySecKey(String secondarySecretKey)
    {
        if(CommonUtil.isEmpty(secondarySecretKey))
        {
            LOGGER.severe("NS--> SecondarySecKey inside DC is null | empty.");
            return false;
        }
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("cluster", cluster);
            params.put("x-secondaryseckey", secondarySecretKey);
            String response = (String)getDataFromAdmin("/verifyAccessKey.do", params,1);
            if(response.equals("valid"))
            {
                return true;
            }
            else
            {
                LOGGER.log(Level.SEVERE, "NS--> HACK attempt. Invalid SecondarySecKey.");
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifying secondary secret key. \n", e);
        }
        return false;
    }

    /**
     * Temporarily installs the caller's server secret key so the authID 2 request carries it. A
     * "valid" answer returns before the old key is restored, so the caller's key stays stored from
     * then on; any other answer or an exception restores the previous key.
     */
    private static boolean validateAuthKey(String gacKey, String serSecKey)
    {
        String tempSSK = "";
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("x-gackey", gacKey);
            params.put("cluster", cluster);
            tempSSK = serverSecKey;
            serverSecKey = serSecKey;
            String response = (String)getDataFromAdmin("/verifyAccessKey.do", params, 2);
            if(response.equals("valid"))
            {
                return true;
            }
            else
            {
                LOGGER.log(Level.SEVERE, "NS--> HACK attempt. Provison request has been made with an invalid GAC key.");
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while validating AuthKey. \n", e);
        }
        serverSecKey = tempSSK;
        return false;
    }
    
    /**
     * Every call, whether true or false, stamps machineUpTime with the current time.
     */
    public static void setServerStartStatus(boolean status)
    {
        serverStartStatus = status;
        machineUpTime = System.currentTimeMillis();
    }
    
    public static boolean getServerStartStatus()
    {
        return serverStartStatus;
    }
    
    /**
     * The LinkedHashMap keeps the results in the order the commands were given; each command is
     * sent as its own request, one after another.
     */
    public static LinkedHashMap<String, CommandExecutionInfo> executeCommand(LinkedHashMap<String, Hashtable<String, String>> exeCommandDetails)
    {
        LinkedHashMap<String, CommandExecutionInfo> responseMap = new LinkedHashMap<String, CommandExecutionInfo>();
        for(String command : exeCommandDetails.keySet())
        {
            responseMap.put(command, executeCommand(command, exeCommandDetails.get(command)));
        }
        return responseMap;
    }

    /**
     * Always returns an info object: a null response gets code 2 and an exception gets code 1,
     * each with a message; otherwise the admin's table is wrapped.
     */
    public static CommandExecutionInfo executeCommand(String command, Hashtable<String, String> replaceMap)
    {
        try 
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("command", command);
            params.put("replace-map", HttpDataWraper.getString(replaceMap));
            Object response = getDataFromAdmin("/executecommand.do", params, 1);
            if(response == null)
            {
                return new CommandExecutionInfo(command, replaceMap, 2, "Response from Admin is Null");
            }
            else
            {
                return new CommandExecutionInfo((Hashtable) response);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "DK--> Error inside execute command method for command : "+command , e);
            String result = "Error While getting data from admin for command : " + command + " Error Msg : " + e.getMessage();
            return new CommandExecutionInfo(command, replaceMap, 1, result);
            
        }
    }

    public static String getIDCAccessKey(long duration, TimeUnit timeUnit)
    {
        return getIDCAccessKey(duration, timeUnit, null);
    }

    /**
     * The duration is converted to milliseconds, so 5 MINUTES is sent as 300000. The key is
     * returned only when the status is "100"; any other status, an empty map or an exception gives
     * null.
     */
    public static String getIDCAccessKey(long duration, TimeUnit timeUnit, String sourceIP)
    {
        try
        {
            long expiryTime = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("opr", "getIDCkey");
            params.put("cluster", cluster);
            params.put("accesskeytype", "cluster");
            params.put("expirytime", Long.toString(expiryTime));
            if(sourceIP != null)
            {
                params.put("ip", sourceIP);
            }
            Map<String, String> statusMap = (Map<String, String>) getDataFromAdmin("/verifyAccessKey.do", params, 1);
            if(!CommonUtil.isEmpty(statusMap))
            {
                if("100".equals(statusMap.get("status")))
                {
                    return statusMap.get("accesskey");
                }
                else
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC - Error : "+statusMap.get("err-msg"));
                }
            }
            else
            {
                LOGGER.info("NS--> [IDCAccessKey Error] StatusMap is empty!");
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key. Duration:  " + duration + ".\n", e);
        }
        return null;
    }

    public static String getIDCAccessKey(String destDC, long duration, TimeUnit timeUnit)
    {
        return getIDCAccessKey(null, destDC, duration, timeUnit);
    }

    /**
     * Same flow as the cluster key, but with key type dc and the destination DC id; the source IP
     * is added only when given.
     */
    public static String getIDCAccessKey(String sourceIP, String destDC, long duration, TimeUnit timeUnit)
    {
        try
        {
            long expiryTime = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("dcid", destDC);
            params.put("opr", "getIDCkey");
            params.put("cluster", cluster);
            params.put("accesskeytype", "dc");
            params.put("expirytime", Long.toString(expiryTime));
            if(sourceIP != null)
            {
                params.put("ip", sourceIP);
            }
            Map<String, String> statusMap = (Map<String, String>) getDataFromAdmin("/verifyAccessKey.do", params, 1);
            if(!CommonUtil.isEmpty(statusMap))
            {
                if("100".equals(statusMap.get("status")))
                {
                    return statusMap.get("accesskey");
                }
                else
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC - Error : "+statusMap.get("err-msg"));
                }
            }
            else
            {
                LOGGER.info("NS--> [IDCAccessKey Error] StatusMap is empty!");
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC : " + destDC + ".\n" + (sourceIP!=null?" and sourceIP : " + sourceIP : ""), e);
        }
        return null;
    }

    /**
     * Key type data; the given data is sent with the request and the expiry is converted to
     * milliseconds as for the other key requests.
     */
    public static String getIDCAccessKeyWithData(String data, String destDC, long duration, TimeUnit timeUnit)
    {
        try
        {
            long expiryTime = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("dcid", destDC);
            params.put("opr", "getIDCkey");
            params.put("cluster", cluster);
            params.put("accesskeytype", "data");
            params.put("expirytime", Long.toString(expiryTime));
            params.put("data", data);
            Map<String, String> statusMap = (Map<String, String>) getDataFromAdmin("/verifyAccessKey.do", params, 1);
            if(!CommonUtil.isEmpty(statusMap))
            {
                if("100".equals(statusMap.get("status")))
                {
                    return statusMap.get("accesskey");
                }
                else
                {
                    LOGGER.info("NS--> Error while getting IDC Access key for the DC - Error : "+statusMap.get("err-msg"));
                }
            }
            else
            {
                LOGGER.info("NS--> [IDCAccessKey Error] StatusMap is empty!");
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC : "+ destDC+".\n", e);
        }
        return null;
    }

    /**
     * Verifies a cluster key bound to a source IP. The response is parsed as an int: 200 and 201
     * are returned as is, any other number gives 202, and a non-numeric response or any failure
     * gives 203.
     */
    public static int verifyIDCAccessKeyWithSrcIP(String accessKey, String sourceDC, String sourceIP)
    {
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("dcid", sourceDC);
            params.put("cluster", cluster);
            params.put("opr", "verifyIDCkey");
            params.put("x-idcacckey", accessKey);
            params.put("accesskeytype", "cluster");
            params.put("ip", sourceIP);
            String response = (String)getDataFromAdmin("/verifyAccessKey.do", params,1);
            int status = Integer.parseInt(response);
            if(status == 200)
            {
                return 200;
            }
            else if(status == 201)
            {
                return 201;
            }
            else
            {
                return 202;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifing IDC Access key for the DC : "+ sourceDC +" and sourceIP : " + sourceIP + ".\n", e);
        }
        return 203;
    }
    
    /**
     * Same status mapping as the source-IP check, but the request carries no IP.
     */
    public static int verifyIDCAccessKey(String accessKey, String sourceDC)
    {
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("dcid", sourceDC);
            params.put("cluster", cluster);
            params.put("opr", "verifyIDCkey");
            params.put("x-idcacckey",accessKey);
            params.put("accesskeytype", "cluster");
            String response = (String)getDataFromAdmin("/verifyAccessKey.do", params,1);
            int status = Integer.parseInt(response);
            if(status == 200)
            {
                return 200;
            }
            else if(status == 201)
            {
                return 201;
            }
            else
            {
                return 202;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifing IDC Access key for the DC : "+ sourceDC+".\n", e);
        }
        return 203;
    }

    /**
     * Unlike the two-argument form, this checks key type dc together with the source IP; statuses
     * map the same way.
     */
    public static int verifyIDCAccessKey(String accessKey, String sourceDC, String sourceIP)
    {
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("ip", sourceIP);
            params.put("dcid", sourceDC);
            params.put("cluster", cluster);
            params.put("opr", "verifyIDCkey");
            params.put("accesskeytype", "dc");
            params.put("x-idcacckey", accessKey);
            String response = (String)getDataFromAdmin("/verifyAccessKey.do", params,1);
            int status = Integer.parseInt(response);
            if(status == 200)
            {
                return 200;
            }
            else if(status == 201)
            {
                return 201;
            }
            else
            {
                return 202;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifing IDC Access key for the DC : "+ sourceDC +" and IP : " + sourceIP + ".\n", e);
        }
        return 203;
    }
    
    /**
     * Always returns an info object; a null response or an exception gives code 1 with an empty
     * value and a message.
     */
    public static VerifyIDCAccessKeyInfo verifyIDCAccessKeyAndGetData(String accessKey, String sourceDC)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("dcid", sourceDC);
            params.put("cluster", cluster);
            params.put("opr", "verifyIDCkey");
            params.put("accesskeytype", "data");
            params.put("x-idcacckey", accessKey);
            Object response = getDataFromAdmin("/verifyAccessKey.do", params, 1);
            if(response == null)
            {
                return new VerifyIDCAccessKeyInfo("", 1, "Response from Admin is Null");
            }
            else
            {
                return new VerifyIDCAccessKeyInfo((Map) response);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while verifing IDC Access key for the DC : "+ sourceDC , e);
            return new VerifyIDCAccessKeyInfo("", 1, "Error while verifing IDC Access key for the DC : "+ sourceDC +" Exception : " +e);
        }
    }

    /**
     * Returns the version parsed from the admin's reply, or -1 when the reply is not a number or
     * the call fails; that version is what endGridOperation expects.
     */
    public static long startGridOperation(String msg, String user)
    {
        long version = -1;
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("msg", msg);
            params.put("user", user);
            params.put("opr", "start");
            params.put("cluster", getCluster());
            String versionStr = (String)getDataFromAdmin("/goaudit.do", params, 1);
            try
            {
                version = Long.parseLong(versionStr);
            }
            catch(NumberFormatException nfe)
            {
                LOGGER.log(Level.SEVERE, "NS--> Error while invoking start grid operation; NumberFormatException; version=" + versionStr, nfe);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while invoking start grid operation; user=" + user, e);
        }
        return version;
    }
    
    /**
     * The admin's reply is ignored and failures are only logged.
     */
    public static void endGridOperation(String msg, String user, long version) 
    {
        try
        {
            
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("msg", msg);
            params.put("opr", "stop");
            params.put("user", user);
            params.put("cluster", getCluster());
            params.put("version", String.valueOf(version));
            getDataFromAdmin("/goaudit.do", params, 1);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while invoking start grid operation; user=" + user, e);
        }
    }

    public static boolean isPrimary(String cluster) throws Exception
    {
        return ServingMode.isPrimary(cluster);
    }

    /**
     * Answers with this DC's id when ServingMode says the cluster is primary here, otherwise with
     * the DR DC id, which may be empty.
     */
    public static String getPrimaryDC(String cluster) throws Exception
    {
        if(ServingMode.isPrimary(cluster))
        {
            return getDCId();
        }
        else
        {
            return getDrDCId();
        }
    }

    /**
     * Unlike the IP lookups, returns null rather than an empty table when the response is not a
     * Hashtable or the call fails.
     */
    public static Hashtable<String, String> checkVulnerability(String cluster) 
    {
        Hashtable<String, String> vulnerabilityDetails = null;
        try
        {
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("cluster", cluster);
            Object response = getDataFromAdmin("/checkvulnerability.do", params,1);
            if(response instanceof Hashtable)
            {
                vulnerabilityDetails = (Hashtable<String, String>)response;
            }
            else if(response instanceof String)
            {
                LOGGER.info("HR--> Invalid response for checkVulnerability. Response: "+response+" For Cluster :"+cluster );
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "HR--> Error inside vulnerabilityDetails. Cluster: "+cluster+". \n",e);
        }
        
        return vulnerabilityDetails;
    }

    /**
     * authID 2 adds the server secret key, 1 adds the grid access key, and any other value adds
     * neither; x-req-origin always carries the cluster name. Since these are Hashtables, a null
     * key or cluster throws before the request is sent. Failures are logged and rethrown so
     * callers can retry or report.
     */
    private static Object getDataFromAdmin(String url, Hashtable<String,String> params, int authID) throws Exception
    {
        Object response = null;
        Hashtable<String,String> headers = new Hashtable<String,String>();
        try
        {
            if(authID==2)
            {
                headers.put("x-serverseckey", serverSecKey);
            }
            else if(authID==1)
            {
                headers.put("x-gackey", gridAccessKey);
            }
            headers.put("x-req-origin", getCluster());
            // External DCs reach the admin server over https, all others over http; the timeouts
            // come from DCConstants.
            String protocol = (isExternal()) ? "https://" : "http://";
            HttpConnection con = new HttpConnection(protocol + adminurl + url ,DCConstants.readTimeOut,DCConstants.connectTimeOut);
            response = con.doPost(params,headers);
            LOGGER.info("NS--> Status code for the connected url ( "+ url+" ) is " +con.getStatusCode());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting data from admin server for the url call: "+url+" \n", e);
            throw e;
        }
        return response;
    }
    
    /**
     * Always uses https to the DR admin URL, and the caller supplies the headers.
     */
    private static Object getTakeOverDetailsFromAdmin(String url, Hashtable<String,String> headers, Hashtable<String, String> params) throws Exception
    {    
        Object response = null;
        try
        {   
            HttpConnection con = new HttpConnection("https://" + dradminurl + url, DCConstants.readTimeOut, DCConstants.connectTimeOut);
            response = con.doPost(params, headers);
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "TakeOver--> Error while getting take over details from admin",e);
            throw e;
        }    
        return response;
    }

    /**
     * An unknown label returns false. Each list entry is a serialised table turned into a Version;
     * the latest version is computed and logged, and the handler then receives the full list.
     */
    private static boolean handleVersioningChange(String label, String versioningData)
    {
        try
        {
            VersioningHandler versioningHandler = versionHandlerMap.get(label);
            if(versioningHandler == null)
            {
                LOGGER.severe("IPVersioning--> Exception versioningHandlerMap is null.\n label: "+ label +"  Version Details: "+ versioningData);
                return false;
            }
            List<Version> versionList = new ArrayList<Version>();
            for(String version : (List<String>) HttpDataWraper.getObject(versioningData)) {
                versionList.add(new Version((Hashtable) HttpDataWraper.getObject(version)));
            }
            Version latestVersion = VersioningHandler.processAndGetLatestVersion(label, versionList);
            LOGGER.info("IPVersioning--> Latest Version in label: "+label+" is : "+latestVersion);
            
            versioningHandler.handleChange(versionList);
            
            return true;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "IPVersioning--> Exception inside handleVersioningChange. label: "+label+"; Version Details: "+versioningData+"\n", e);
        }
        return false;
    }

    /**
     * Asks the DR admin server with the server secret key passed in, which shadows the field and
     * leaves it unchanged. A non-empty response replaces the grid access key, dc ids and both
     * admin URLs, so later admin calls go to the new admin server, and the stats prefix is rebuilt
     * from the new dcId. An empty response is logged but still returns true. country and region
     * must be set, since Hashtable refuses nulls.
     */
    private static boolean handleTakeOver(String serverSecKey)
    {
        try
        {
            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("x-serverseckey", serverSecKey);
            headers.put("x-req-origin", getCluster());
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("opr","takeover");
            params.put("cluster", getCluster());
            params.put("country", getCountry());
            params.put("region",getRegion());
            Hashtable<String, String> response = (Hashtable<String, String>)getTakeOverDetailsFromAdmin("/takeover.do", headers, params);
            if(!CommonUtil.isEmpty(response))
            {
                gridAccessKey = response.get("x-gackey");
                if(CommonUtil.isEmpty(gridAccessKey))
                {
                    LOGGER.severe("TakeOver--> Grid Access key is empty while takeover");
                }
                else
                {
                    LOGGER.info("TakeOver--> Successfully Updated GACKey in TakeOver");
                }
                String statsAccessKey = response.get("x-statsackey");
                if(CommonUtil.isEmpty(statsAccessKey))
                {
                    LOGGER.severe("TakeOver--> Stats AccessKey is empty while takeover.");
                }
                else
                {
                    if(geHandler != null)
                    {
                        geHandler.handleSACKey(statsAccessKey);
                        LOGGER.info("TakeOver--> Invoked GE Handle to store updated Stats AccessKey");
                    }
                    StatsDispatchManager.setStatsAccessKey(statsAccessKey);
                    LOGGER.info("TakeOver--> Successfully Updated Stats AccessKey in TakeOver");
                }

                dcId = response.get("dcid");
                drDCID = response.get("drdcid");
                adminurl = response.get("adminurl");
                dradminurl= response.get("dradminurl");

                StatsDB.setInfluxPrefix(dcId);
                StatsDB.updateInfluxPrefix();
            }
            else
            {
                LOGGER.severe("TakeOver--> Response is empty from admin in takeover operation");
            }
            return true;
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "TakeOver--> Error while handling Takeover operation",e);
        }
        return false;
    }

    /**
     * Returns a FAILURE info instead of throwing when no grid event handler is registered.
     */
    protected static ERCInfo getExternalReachabilityCheckerStatus(String failedIp, String port, String country, String region, String cluster)
    {
        if(geHandler == null)
        {
            LOGGER.severe("ERC--> GridEventHandler is not registered. Dropping the event for External Reachability checker failedIp: " + failedIp + " port: " + port + " country: " + country + " region: " + region + " cluster: " + cluster);
            return new ERCInfo(ERCInfo.ERC_STATUS.FAILURE, "GridEventHandler is not registered");
        }
        return geHandler.ercChecker(failedIp, port, country, region, cluster);
    }

    private static void prepareForForceKill(Map<String, String> provMap)
    {
        if(provisionHandler != null)
        {
            provisionHandler.prepareForForceKill(provMap);
        }
        else
        {
            LOGGER.severe("Forcekill--> Provision handler is not registered or null, Forcekill failed.");
        }
    }

    /**
     * Walks region, then serving mode, then DC ids, and changes only known DCs whose serving mode
     * differs, calling WMSDC.DC.init after each change. A failing DC is logged and the rest
     * continue. The loop variables shadow the static region and servingMode fields, which are left
     * unchanged.
     */
    public static void updateWMSDCInfo(Hashtable<String, Hashtable<String, ArrayList<String>>> wmsDCMap)
    {
        try
        {
            for(String region : wmsDCMap.keySet())
            {
                Hashtable<String, ArrayList<String>> smDCListMap = wmsDCMap.get(region);
                for(String servingMode : smDCListMap.keySet())
                {
                    ArrayList<String> dcList = smDCListMap.get(servingMode);
                    for(String dc : dcList)
                    {
                        try
                        {
                            WMSDC.DC dcObj = WMSDC.getDC(dc);
                            if( dcObj != null && !servingMode.equals(dcObj.getServingMode()) )
                            {
                                dcObj.setServingMode(servingMode);
                                WMSDC.DC.init();
                            }
                        }
                        catch(Exception ex)
                        {
                            LOGGER.log(Level.SEVERE, "WMSDC--> Exception while updating WMSDC Info for DC:"+dc, ex);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "WMSDC--> Exception while updating WMSDC Info. wmsDCMap: "+wmsDCMap, e);
        }
    }

    /**
     * Only "add" and "remove" act; any other operation still returns true after changing nothing.
     * A value that does not deserialise throws and gives false.
     */
    private static boolean handleAnnouncementInfo(String opr, String announcementsInfoStr)
    {
        try
        {
            Hashtable<String, Hashtable<String, Object>> announcementsInfoMap = (Hashtable<String, Hashtable<String, Object>>) HttpDataWraper.getObject(announcementsInfoStr);
            for(String prd : announcementsInfoMap.keySet())
            {
                if("add".equals(opr))
                {
                    Announcements.store(announcementsInfoMap.get(prd));
                }
                else if("remove".equals(opr))
                {
                    Announcements.remove(announcementsInfoMap.get(prd));
                }
            }
            return true;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Announcement--> Exception in handleAnnouncementInfo. announcementsInfoStr: "+announcementsInfoStr, e);
        }
        return false;
    }
    
    /**
     * Receives messages pushed over the QOS connection; instances come from startQOSDispatcher.
     * Each message is handled for one key only, checked in the order refreshCD, forcekill,
     * wmsdcinfo.
     */
    public static class QOSMessageHandler
    {
        protected QOSMessageHandler()
        {
            
        }
        
        public void handleMessage(Map<String, Object> message)
        {
            if(message.containsKey("refreshCD"))
            {
                Map<String, String> dataMap = (Map<String, String>) message.get("refreshCD");
                String cluster = dataMap.get("cluster");
                DistributionManager.refreshClusterVersion(cluster);
            }
            else if(message.containsKey("forcekill"))
            {
                try
                {
                    Map<String, String> provMap = (Map<String, String>) message.get("forcekill");
                    LOGGER.info("Forcekill--> Force Kill initiated for the server. details : "+provMap);
                    DC.prepareForForceKill(provMap);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Forcekill--> Exception while preparing for force kill : "+message, e);
                }
                catch(Error err)
                {
                    LOGGER.log(Level.SEVERE, "Forcekill--> Error while preparing for force kill : "+message, err);
                }
                finally
                {
                    // The JVM exits with status 1 after force-kill preparation whether it
                    // succeeded, threw an exception or raised an Error.
                    System.exit(1);
                }
            }
            else if(message.containsKey("wmsdcinfo"))
            {
                try
                {
                    Hashtable<String, Hashtable<String, ArrayList<String>>> wmsDCMap = (Hashtable<String, Hashtable<String, ArrayList<String>>>) message.get("wmsdcinfo");
                    DC.updateWMSDCInfo(wmsDCMap);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "WMSDC--> Exception while updating WMSDC Info. wmsDCMap: "+message, e);
                }
            }
        }
    }

    /**
     * The first handler registered wins; later calls leave it in place but still log that a
     * handler was initialised.
     */
    public static void registerBundleHandler(BundleOprHandler bundleHandlerObj)
    {
        try
        {
            if(bundleHandler == null){
                bundleHandler = bundleHandlerObj;
            }
            LOGGER.info("Bundle handler initialized.");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while registering provision handler. \n", e);
        }
    }

    public static void setBundleList(List<String> bundleList)
    {
        DC.bundleList = bundleList;
    }
    
    public static List<String> getBundleList()
    {
        return bundleList;
    }

    /**
     * The bundle list is sent only when non-empty, signed with the server secret key. As in
     * abortAR, the pause happens only after an exception, so unsuccessful responses retry at once.
     * On success the provision properties file is rewritten the same way as in attachToGrid.
     */
    public static boolean attachBundleToGrid(List<String> bundleList)
    {
        LOGGER.info("WDP --> attachBundleToGridCalled.[bundleList : "+bundleList+"]");
        int type = -1;
        Map<String, String> provMap = null;
        try
        {
            type = provisionHandler.getProvType();
            provMap = provisionHandler.getProvMap();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting provType and provMap inside attachToGrid. \n", e);
        }
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("cluster", cluster);
            params.put("prov-type", Integer.toString(type));
            if(!CommonUtil.isEmpty(bundleList))
            {
                params.put("bundlelist", HttpDataWraper.getString(bundleList));
            }
            for (int i=0; i<gaRetryCount; i++)
            {
                LOGGER.info("WDP --> AttachToBundleGrid retry="+i);
                try
                {
                    String response = (String)getDataFromAdmin("/attachbundletogrid.do", params,2);
                    if(CommonUtil.isEmpty(response))
                    {
                        LOGGER.severe("NS--> Response for attachToBundleGrid is null | empty.");
                    }
                    else if(response.equals("success"))
                    {
                        LOGGER.info("WDP--> Successfully attached bundle to grid.");
                        changeProvisionStatus();
                        return true;
                    }
                    else if(response.equals("falied"))
                    {
                        LOGGER.severe("WDP --> Response from admin server for attachToBundleGrid is " +response);
                    }
                    else
                    {
                        LOGGER.severe("WDP --> Invalid response from admin server for attachToBundleGrid. Response:"+response);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "NS--> Error while calling attachToBundleGrid. \n", e);
                    try
                    {
                        Thread.sleep(gaRetryInterval);
                    }
                    catch(Exception ex){}
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "NS--> Error inside attachToGrid. \n", e);
        }
        return false;
    }

    /**
     * Sends product code WM, the bundle name and this host's address with the server secret key,
     * and returns the response converted to a string, or null when anything fails.
     */
    public static String getWDPAccessToken(String bundleName)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("prd", "WM");
            params.put("appname", bundleName);
            params.put("remoteip", InetAddress.getLocalHost().getHostAddress());
            params.put("cluster", getCluster());
            Object response = getDataFromAdmin("/wdp/getaccesstoken.do", params, 2);
            return HttpDataWraper.getString(response);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "YG --> Error while getting access token for bundle : " + bundleName, e);
        }
        return null;
    }

    /**
     * Expects a Hashtable response holding the seed list under ips; any other shape or failure
     * gives null.
     */
    public static List<String> getWDPSeedsList(String bundleName)
    {
        try
        {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("prd", "WM");
            params.put("appname", bundleName);
            params.put("remoteip", InetAddress.getLocalHost().getHostAddress());
            params.put("cluster", getCluster());
            Hashtable result = (Hashtable) getDataFromAdmin("/wdp/getseeds.do", params, 2);
            return (List<String>) result.get("ips");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "YG --> Error while getting seeds list for bundle : " + bundleName, e);
        }
        return null;
    }
}
