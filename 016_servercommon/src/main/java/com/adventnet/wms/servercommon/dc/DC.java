/*
 * Holds this server's identity and its link to an admin server in static state. The class loads
 * conf/dc.conf and blog/version.txt under the server.home system property once, when it is first
 * loaded. Every outbound call goes through getDataFromAdmin. It posts form parameters to adminurl
 * plus a path, with either the server secret key read from dc.conf or a grid access key stored
 * later. Inbound requests enter at handleGridOperation, which checks a key and then routes to
 * provisioning, configuration, trace, mitigation, shared-conf, distribution or event handling.
 * Other code registers handlers here, and provisioning calls expect registerProvisionHandler to
 * have run first.
 */
package com.adventnet.wms.servercommon.dc;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.backup.NBMHandler;
import com.adventnet.wms.servercommon.grid.ConfHandler;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.grid.GridEventHandler;
import com.adventnet.wms.servercommon.grid.ProvisionHandler;
import com.adventnet.wms.servercommon.grid.SharedConf;
import com.adventnet.wms.servercommon.grid.WCH;
import com.adventnet.wms.servercommon.logging.TraceLogger;
import com.adventnet.wms.servercommon.mitigation.MitigationEngine;
import com.adventnet.wms.servercommon.qos.QOSClient;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DC {

	private static final Logger LOGGER = Logger.getLogger(DC.class.getName());
	
	/**
	 * Stays null when dc.conf has no dcid, and getDCId turns that null into an empty string.
	 */
	private static String dcId = null;
	private static String drDCID = null;
	private static String qosurl = null;
	private static String qosport = null;
	private static String cluster = null;
	private static String adminurl = null;
	private static String reqOrigin = null;
	private static String servertype = null;
	/**
	 * Read from the dc.conf key serverid and sent as the x-serverseckey header on calls made with
	 * authID 2. validateAuthKey swaps it for a caller-supplied key during a check.
	 */
	private static String serverSecKey = null;
	/**
	 * Null until handleGridOperation stores a key that passed validation (opr 3, 7 or 12). Sent as
	 * x-gackey on authID 1 calls and compared by verifyGridAccessKey, so every such check fails
	 * before the first store.
	 */
	private static String gridAccessKey = null;
	/**
	 * When true, loadConf calls associateWithGrid first. Opr 3 also stops after storing the key
	 * and does not provision.
	 */
	private static boolean isAssociated = false;
	/**
	 * Stays -1 unless the dc.conf key pid parses as a long. Passed to the provision handler, sent
	 * as provid by attachToGrid and used to name the provision properties file.
	 */
	private static long provisionId = -1;
	/**
	 * Number of attempts and the sleep in milliseconds after each failed attempt, for
	 * attachToGrid, detachFromGrid and notifyPreparedState. With these defaults a run that never
	 * succeeds takes about 10 × 5000 ms = 50 s.
	 */
	private static int gaRetryCount = 10;
	private static long gaRetryInterval = 5000;
	private static NBMHandler nbmHandler;
	private static ConfHandler confHandler;
	private static GridEventHandler geHandler;
	private static ProvisionHandler provisionHandler;
	/**
	 * Keyed by distribution name. Registering a name again replaces the earlier manager, and
	 * handleCDChange and getRecentCDList fail for names never registered.
	 */
	private static Map<String, DistributionManager> cdManagerMap = new HashMap<String, DistributionManager>();
	/**
	 * Starts as an empty Properties, so it keeps that value when reading version.txt throws.
	 */
	private static Properties buildLog = new Properties();
	
	/**
	 * readonly and servingMode are kept in step by setReadOnlyMode. The dc.conf key mode can set
	 * servingMode to any string while readonly stays false.
	 */
	private static boolean readonly = false;
	private static String servingMode = "RW";
	
	static {
		loadDCConf();
		loadBlog();
	}
	
	private static void loadBlog() {
		try {
			String serverHome = System.getProperty("server.home");
			// Any exception, such as a missing file, leaves the empty Properties in place.
			buildLog = FileUtil.getFileAsProperties(serverHome + File.separator + "blog"+File.separator+"version.txt");
		}
		catch(Exception e) {}
	}
	
	/**
	 * Also re-run by handleGridOperation for opr 7. On a re-run, keys missing from the file reset
	 * dcId, drDCID, cluster, qosport, serverSecKey and adminurl to null. isAssociated,
	 * provisionId, the retry settings, servingMode, servertype, reqOrigin and qosurl keep their
	 * earlier values.
	 */
	private static boolean loadDCConf() {
		try {
			String serverHome = System.getProperty("server.home");
			Properties dcProp = FileUtil.getFileAsProperties(serverHome + File.separator + "conf" + File.separator + "dc.conf");
			dcId = dcProp.getProperty("dcid");
			drDCID = dcProp.getProperty("drdcid");
			cluster = dcProp.getProperty("cluster");
			if(cluster != null ) {
				// The part of the cluster name before the first hyphen is the server type. For
				// example, cluster "chat-2" gives servertype "chat" and reqOrigin "chat/chat-2".
				servertype = getCluster().split("-")[0];
				reqOrigin = servertype+"/"+cluster;
			}
			qosport = dcProp.getProperty("qosport");
			serverSecKey = dcProp.getProperty("serverid");
			adminurl = dcProp.getProperty("adminurl");
			if((adminurl != null) && (qosport != null)) {
				// Takes the host of adminurl, up to its first colon, and joins it with the QOS
				// port. For example, "host:8080" with qosport "9090" gives "host:9090".
				qosurl = adminurl.split(":")[0]+":"+qosport;
			}
			String isassociated = dcProp.getProperty("isAssociated");
			if(isassociated != null) {
				isAssociated = Boolean.parseBoolean(isassociated);
			}
			String provisionid = dcProp.getProperty("pid");
			// A pid that will not parse is logged and leaves provisionId at its earlier value.
			if(!CommonUtil.isEmpty(provisionid)) {
				try {
					provisionId = Long.parseLong(provisionid);
				} catch (Exception e) {
					LOGGER.severe("NS--> Exception while parsing provisionId to long");
				}
			}
			String gaRetry = dcProp.getProperty("garetry");
			if(!CommonUtil.isEmpty(gaRetry)) {
				try {
					// Expects "count,interval", for example "3,2000" for three attempts 2000 ms
					// apart. The count is assigned before the interval is parsed, so the catch
					// restores both values when the interval is missing or bad.
					gaRetryCount = Integer.parseInt(gaRetry.split(",")[0]);
					gaRetryInterval = Long.parseLong(gaRetry.split(",")[1]);
				} 
				catch (Exception e) {
					LOGGER.severe("NS--> Exception while parsing gaRetry key. Setting it to default values. retryCount=10; retryInterval=5000");
					gaRetryCount = 10;
					gaRetryInterval = 5000;
				}
			}
			String servingmode = dcProp.getProperty("mode");
			if(servingmode != null) {
				servingMode = servingmode;
			}
			LOGGER.info("DC Configurations loaded successfully.");
			return true;
		} catch (Exception e) {
           	LOGGER.log(Level.SEVERE,"NS--> Error while loading DC Conf. \n",e);
			LOGGER.severe("Failed to load DC Configurations.");
			return false;
            }
	}
	
	/**
	 * Alternative setup from a map. It sets only dcId, cluster and servertype and leaves
	 * reqOrigin, adminurl and both keys as they were. A null map causes an exception, which is
	 * logged and gives false.
	 */
	public static boolean initialise(Map<String, String> dcProp) {
		try {
			dcId = dcProp.get("dcid");
			cluster = dcProp.get("cluster");
			if(cluster != null ) {
				servertype = getCluster().split("-")[0];
			}
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while inside initialise. \n",e);
			return false;
		}
	}
	
	public static String getAdminUrl() {
		return adminurl;
	}
	
	public static String getCluster(){
		return cluster;
	}

	public static String getServertype() {
		return servertype;
	}

	public static String getReqOrigin() {
		return reqOrigin;
	}
	
	public static String getDCId() {
		if(dcId != null ) {
			return dcId;
		}
		return "";
	}
	
	public static String getDrDCId() {
		if ( drDCID != null ) {
			return drDCID;
		}
		return "";
	}
	
	public static String getServingMode () {
		return servingMode;
	}
	
	public static Properties getBuildLog() {
		return buildLog;
	}

	public static String getBLogValue(String key) {
		return buildLog.getProperty(key);
	}
	
	public static boolean isReadOnlyMode() {
		return readonly;
	}
	
	/**
	 * servingMode becomes "RO" for true and "RW" for false, replacing any mode string loaded from
	 * dc.conf.
	 */
	public static void setReadOnlyMode(boolean readonlyMode) {
		readonly = readonlyMode;
		if(readonly){
			servingMode = "RO";
		} else {
			servingMode = "RW";
		}
	}
	
	/**
	 * Sends a map such as {servingmode=RO} through QOSClient, the channel that startQOSDispatcher
	 * sets up.
	 */
	public static void setAndUpdateToAdmin(boolean readonlyMode) {
		setReadOnlyMode(readonlyMode);
		Map<String,String> data = new HashMap<String, String>();
		data.put("servingmode", servingMode);
		QOSClient.send(HttpDataWraper.getString(data));
	}
	
	/**
	 * A null handler is accepted, and grid event type 4 is then refused.
	 */
	public static void registerNBMHandler(NBMHandler handler) {
		try {
			DC.nbmHandler =  handler;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while registering NBM handler. \n",e);
		}
	}

	/**
	 * Passes the provisionId loaded from dc.conf to the handler. The handler is stored before
	 * initialise runs, so it stays registered even if initialise throws.
	 */
	public static void registerProvisionHandler( ProvisionHandler pobj ) {
		try {
			provisionHandler = pobj;
			provisionHandler.initialise(provisionId);
			LOGGER.info("Provision handler initialized.");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while registering provision handler. \n",e);
		}
	}
	
	/**
	 * Replaces any earlier handler. handleConfChange skips plain conf entries while this is null,
	 * and updateServerConf fails with a logged error.
	 */
	public static void registerConfHandler( ConfHandler cobj ) {
		try {
			confHandler = cobj;
			LOGGER.info("Conf handler initialized.");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while registering configuration handler. \n",e);
		}
	}

	/**
	 * Replaces any earlier handler. With null, handleGridEvent drops event types 2 and 3.
	 */
	public static void registerGridEventHandler( GridEventHandler gobj ) {
		try {
			geHandler = gobj;
			LOGGER.info("GridEvent handler initialized.");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while registering GridEvent handler. \n",e);
		}
	}

	public static void registerDistributionManager( String cdName, DistributionManager cdobj){
		try {
			cdManagerMap.put(cdName, cdobj);
			LOGGER.info("NS--> Distribution Manager initialized. cdName="+cdName);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while registering distribution handler. \n",e);
		}
	}
	
	/**
	 * Returns null when no manager is registered under cdName, because the lookup result is
	 * dereferenced inside the try, or when the manager throws.
	 */
	public static List<String> getRecentCDList(String cluster, String cdName) {
		try {
			DistributionManager dManager = cdManagerMap.get(cdName);
			return dManager.getRecentCDList(cluster);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while getting RecentRCDList for cd: "+cdName+". \n",e);
			return null;
		}
	}
	
	/**
	 * The result of associateWithGrid is ignored, so the initial conf is fetched even when
	 * association failed. A null reply still counts as success, and only an exception gives false.
	 */
	public static boolean loadConf() {
		try {
			if(isAssociated) {
				associateWithGrid();
			}
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("conf-type","initial");
			params.put("cluster",cluster);
			// The initial fetch uses authID 2, so it works before any grid access key has been
			// stored.
			String confValue = (String) HttpDataWraper.getString(getDataFromAdmin("/getServerConf.do",params, 2));
			if(confValue != null) {
				return handleConfChange("all",confValue);
			}
			LOGGER.info("NS--> GetServerConf response is null inside DC.");
			return true;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while loading conf inside loadConf(). \n",e);
			return false;
		}
	}
	
	/**
	 * The tracklist entry is passed on as found, even when absent. A missing taillist becomes an
	 * empty map.
	 */
	private static boolean updateTraceConf(String traceConf) {
		try {
			Map<String,Object> traceConfMap = (Map<String, Object>)HttpDataWraper.getObject(traceConf);
			Map<String, List<String>> trackMap = (Map<String, List<String>>)traceConfMap.get("tracklist");
			Map<String, List<String>> taillMap = new HashMap<String, List<String>>();
			if(traceConfMap.containsKey("taillist")){
				taillMap = (Map<String, List<String>>)traceConfMap.get("taillist");
			}
			return TraceLogger.updateTraceConf(trackMap, taillMap);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while updating trace conf. \n",e);
			return false;
        }
	}
		
	private static boolean updateMitigationConf(String mitigationConf){
		try {
			// A null parse result becomes an empty list, so the engine is initialised with no
			// entries.
			List<Map<String, String>> mitigationConfMap = (List<Map<String, String>>)HttpDataWraper.getObject(mitigationConf);
			if(mitigationConfMap == null){
				mitigationConfMap = new ArrayList<Map<String,String>>();
			}
			return MitigationEngine.initialise(mitigationConfMap);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while updating mitigation conf. MitigationConf string: "+mitigationConf+" \n",e);
			return false;
        }
	}
	
	private static boolean updateSharedConf(String sharedConf) {
		try {
			// A null parse result becomes an empty map before SharedConf is initialised.
			Map<String, Map<String, String>> sharedConfMap = (Map<String, Map<String, String>>)HttpDataWraper.getObject(sharedConf);
			if(sharedConfMap == null){
				sharedConfMap = new HashMap<String, Map<String,String>>();
			}
			return SharedConf.initialise(sharedConfMap);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while updating shared conf. SharedConf string: "+sharedConf+" \n",e);
			return false;
		}
	}
	
	/**
	 * Fetches one named conf with the grid access key and passes the parsed table straight to the
	 * conf handler. Any failure, including a null handler, is only logged.
	 */
	public static void updateServerConf(String confName) {
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("conf-type",confName);
			params.put("cluster",cluster);
			String response = (String) HttpDataWraper.getString(getDataFromAdmin("/getServerConf.do",params, 1));
			Hashtable confValue = (Hashtable)HttpDataWraper.getObject(response);
			confHandler.handleConfChange(confName, confValue);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside updateServerConf for confName: "+confName+" \n",e);
		}
	}
	
	public static void updateClusterDistribution(String cluster, String version) throws Exception{
		// Uses the dcid loaded from dc.conf.
		updateClusterDistribution(dcId, cluster, version);
	}
	 
	public static void updateClusterDistribution(String dcid, String cluster, String version) throws Exception{
		// A null cluster is rejected before any request. A null dcid falls back to the loaded one,
		// and a null or empty version is left out of the parameters.
		if(cluster == null) {
			throw new Exception("Cluster cannot be null");
		}
		if(dcid == null) {
			dcid = dcId;
		}
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster",cluster);
			// Hashtable rejects null values, so a null dcId here throws a NullPointerException,
			// which is logged and rethrown.
			params.put("dcid", dcid);
			if(version!=null && !version.isEmpty()){
				params.put("version", version);
			}
			// The first reply only chooses the branch. For a table, the request is sent again and
			// that second reply is what gets handled. A string reply is logged and nothing else
			// happens.
			Object dataObject = getDataFromAdmin("/getClusterDistribution.do", params, 1);
			if(dataObject instanceof Hashtable) {
				Hashtable cdData = (Hashtable)getDataFromAdmin("/getClusterDistribution.do", params, 1);
				handleCDChange(cdData);
			}
			else if (dataObject instanceof String){
				LOGGER.severe("NS--> Error in DC - updateClusterDistribution for cdData : "+dataObject);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside updateClusterDistribution for version: "+version+". \n",e);
			throw e;
		}
	}
	
	private static void startQOSDispatcher() {
		try {
			QOSClient.init("ws://"+qosurl+"/qos",true);
			LOGGER.info("NS--> QOS Connection made succcessfully");
			QOSClient.stopQOSDispatcher();
			QOSClient.startQOSDispatcher();
			LOGGER.info("NS--> QOS Dispatcher started successfully");
			Map<String, Object> data = new HashMap<>();
			data.put("blog", buildLog);
			if(provisionHandler != null) {
				data.put("prov_type", provisionHandler.getProvType());
			}
			QOSClient.send(HttpDataWraper.getString(data));
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while starting QOSDispatcher. \n",e);
		}
	}
	
	public static boolean startProvisioning() {
		// Throws a NullPointerException when no provision handler has been registered.
		return provisionHandler.startProvisioning();
	}
	
	/**
	 * Rewrites the file named after provisionId, setting status to false and provtype to 4 and
	 * keeping every other key. Properties.load reads the whole file before the output stream opens
	 * and truncates it, so this order must stay.
	 */
	private static void changeProvisionStatus() {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			String provisionConfPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + provisionId + ".properties";
			in = new FileInputStream(provisionConfPath);
			Properties props = new Properties();
			props.load(in);
			out = new FileOutputStream(provisionConfPath);
			props.setProperty("status", "false");
			props.setProperty("provtype", "4");
			props.store(out, null);
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while changing Provision status. \n", e);
		}
		finally {
			try{
				if(in!=null) {
					in.close();
				}
			}
			catch(Exception e) {}
			try {
				if(out!=null) {
					out.close();
				}
			}
			catch(Exception e) {}
		}
	}
	
	private static boolean associateWithGrid() {
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster",cluster);
			Object response = getDataFromAdmin("/associateWithGrid.do", params, 2);
			// Signs the request with the server secret key. A null reply or "falied" means
			// failure, and any other reply counts as success and starts the QOS dispatcher.
			if(response == null || "falied".equals(response)) {
				LOGGER.severe("NS--> Failed to associate to grid. Response: " + response);
				return false;
			}
			LOGGER.info("NS--> Successfully associated to grid.");
			startQOSDispatcher();
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside associateWithGrid. \n",e);
			return false;
		}
	}
	
	public static boolean reAssociate(String ip) {
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("ip", ip);
			// Uses the grid access key. Only the exact reply "Success", with a capital S, returns
			// true.
			String response = (String)getDataFromAdmin("/reAssociate.do", params, 1);
			if(CommonUtil.isEmpty(response)){
				LOGGER.info("NS--> Response is empty | null inside reAssociateWithGrid");
				return false;
			}
			if(!response.equals("Success")){
				LOGGER.info("NS--> Invalid response inside reAssociateWithGrid. Response--> " + response);
                return false;
			}
			else {
				LOGGER.info("NS--> Successfully reAssociated IP: " + ip);
				return true;
			}	
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside reAssociateWithGrid. \n",e);
			return false;
		}
	}
	
	public static boolean attachToGrid() {
		// If the provision handler is missing or throws, the request still goes out with prov-type
		// -1 and the map left null.
		int type = -1;
		Map<String, String> provMap = null;
		try {
			type = provisionHandler.getProvType();
			provMap = provisionHandler.getProvMap();
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while getting provType and provMap inside attachToGrid. \n",e);
		}		
		try{
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster",cluster);
			params.put("prov-type",Integer.toString(type));
			params.put("prov-map",HttpDataWraper.getString(provMap));
			params.put("provid",Long.toString(provisionId));
			// Each attempt is independent, and failures are logged. The sleep also runs after the
			// last failed attempt, and a retry count of zero sends nothing and returns false.
			for(int i = 0; i < gaRetryCount; i++){
				LOGGER.info("NS--> AttachToGrid retry="+i);
				try{
					final String response = (String)getDataFromAdmin("/attachToGrid.do", params, 2);
					if(!CommonUtil.isEmpty(response)){
						if(response.equals("success")){
							LOGGER.info("NS--> Successfully attached to grid.");
							// On success the QOS dispatcher starts before the provision file is
							// marked, and the method returns without sleeping.
							startQOSDispatcher();
							changeProvisionStatus();
							return true;
						}
						else if(response.equals("falied")){
							LOGGER.severe("NS--> Response from admin server for attachToGrid is " + response);
						}
						else {
							LOGGER.severe("NS--> Invalid response from admin server for attachToGrid. Response:" + response);
						}
					}
					else {
							LOGGER.severe("NS--> Response for attachToGrid is null | empty.");
					}
				}catch(Exception e){
					LOGGER.log(Level.SEVERE,"NS--> Error while calling attachToGrid. \n",e);
				}
				try {
					Thread.sleep(gaRetryInterval);
				} catch (Exception ex) {}
			}
			return false;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"NS--> Error inside attachToGrid. \n",e);
			return false;
		}
	}
	
	/**
	 * Sends only the cluster, signed with the grid access key, and retries like attachToGrid,
	 * returning true on the reply "success".
	 */
	public static boolean detachFromGrid(int type,Map<String,String> provMap) {
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster",cluster);
			for(int i = 0; i < gaRetryCount; i++){
				try{
					String response = (String)getDataFromAdmin("/detachFromGrid.do", params, 1);
					if(!CommonUtil.isEmpty(response)){
						if(response.equals("success")){
							LOGGER.severe("NS--> Successfully detached from grid.");
							return true;
						}
						else if(response.equals("falied")){
							LOGGER.severe("NS--> Response from admin server for detachFromGrid is " + response);
						}
						else {
							LOGGER.severe("NS--> Invalid response from admin server for detachFromGrid. Response:" + response);
						}
					}
					else {
						LOGGER.severe("NS--> Response for detachFromGrid is null | empty.");
					}
				}catch(Exception e){
					LOGGER.log(Level.SEVERE,"NS--> Error inside detachFromGrid. \n",e);
				}
				try {
					Thread.sleep(gaRetryInterval);
				} catch (Exception ex) {}
			}
			return false;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"NS--> Error inside detachFromGrid. \n",e);
			return false;
		}
	}
	
	public static boolean notifyPreparedState() {
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster",cluster);
			for(int i = 0; i < gaRetryCount; i++){
				try{
					// Posts to the same path as attachToGrid, but with only the cluster and the
					// grid access key rather than the server secret key and provisioning details.
					String response = (String)getDataFromAdmin("/attachToGrid.do", params, 1);
					if(!CommonUtil.isEmpty(response)){
						if(response.equals("success")){
							LOGGER.info("NS--> Successfully changed to prepared state.");
							return true;
						}
						else if(response.equals("falied")){
							LOGGER.severe("NS--> Response from admin server for notifyPreparedState is " + response);
						}
						else {
							LOGGER.severe("NS--> Invalid response from admin server for notifyPreparedState. Response:" + response);
						}
					}
					else {
						LOGGER.severe("NS--> Response for notifyPrepareState is null | empty.");
					}
				}catch(Exception e){
					LOGGER.log(Level.SEVERE,"NS--> Error inside notifyPreparedState. \n",e);
				}
				try {
					Thread.sleep(gaRetryInterval);
				} catch (Exception ex) {}
			}
			return false;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"NS--> Error inside notifyPreparedState. \n",e);
			return false;
		}
	}
	
	public static Hashtable<String, List<String>> getIpsOfACluster(String clusterName) {
		// Same lookup without ports.
		return getIpsOfACluster(clusterName, false);
	}
	
	/**
	 * Never returns null. The result is the admin server's table, or an empty table when the reply
	 * is a string or the call throws.
	 */
	public static Hashtable<String, List<String>> getIpsOfACluster(String clusterName, boolean withPort) {
		Hashtable<String, List<String>> ips = new Hashtable<>();
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("withport",""+withPort);
			params.put("clustername",clusterName);
			// clustername names the cluster being asked about, while cluster names this server's
			// own cluster.
			params.put("cluster", getCluster());
			Object response = getDataFromAdmin("/getserverips.do", params, 1);
			if(response instanceof Hashtable) {
				ips = (Hashtable<String, List<String>>)response;
			}
			else if(response instanceof String) {
				LOGGER.info("NS--> Invalid response for getIpsOfACluster. Response: "+response);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside getIpsOfACluster. Cluster: "+clusterName+". \n",e);
		}
		return ips;
	}
	
	public static Hashtable<String, Hashtable<String, String>> getIpsOfAClusterWithPosition(String clusterName) {
		return getIpsOfAClusterWithPosition(clusterName, false);
	}
	
	public static Hashtable<String, Hashtable<String, String>> getIpsOfAClusterWithPosition(String clusterName, boolean withPort) {
		Hashtable<String, Hashtable<String, String>> ipsWithPosition = new Hashtable<>();
		try {
			Hashtable<String, String> params = new Hashtable<>();
			// Differs from getIpsOfACluster only in the opr=getposition parameter and in the value
			// type of the returned table.
			params.put("opr","getposition");
			params.put("withport",""+withPort);
			params.put("clustername",clusterName);
			params.put("cluster", getCluster());
			Object response = getDataFromAdmin("/getserverips.do", params, 1);
			if(response instanceof Hashtable) {
				ipsWithPosition = (Hashtable<String, Hashtable<String, String>>)response;
			}
			else if(response instanceof String) {
				LOGGER.info("NS--> Invalid response for getIpsOfAClusterWithPosition. Response: "+response);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside getIpsOfAClusterWithPosition. Cluster: "+clusterName+". \n",e);
		}
		return ipsWithPosition;
	}
	
	public static Hashtable<String, List<String>> getIpsOfAServer(String servertype) {
		return getIpsOfAServer(servertype, false);
	}
	
	/**
	 * The servertype parameter hides the field of the same name, so the caller's value is the one
	 * sent. The result is never null.
	 */
	public static Hashtable<String, List<String>> getIpsOfAServer(String servertype, boolean withPort) {
		Hashtable<String, List<String>> ips = new Hashtable<>();
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("withport",""+withPort);
			params.put("cluster",cluster);
			params.put("servertype", servertype);
			Object response = getDataFromAdmin("/getserverips.do", params, 1);
			if(response instanceof Hashtable) {
				ips = (Hashtable<String, List<String>>)response;
			}
			else if(response instanceof String) {
				LOGGER.info("NS--> Invalid response for getIpsOfAServer. Response: "+response);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside getIpsOfAServer. Servertype: "+servertype+". \n",e);
		}
		return ips;
	}

	public static Hashtable<String, Object> getIpsOfAServerWithPosition(String serverType) {
		return getIpsOfAServerWithPosition(serverType, false);
	}
	
	/**
	 * Adds opr=getposition and returns the admin server's table as is, or an empty one on a string
	 * reply or error.
	 */
	public static Hashtable<String, Object> getIpsOfAServerWithPosition(String serverType, boolean withPort) {
		Hashtable<String, Object> ipsWithPosition = new Hashtable<>();
		try {
			Hashtable<String, String> params = new Hashtable<>();
			params.put("opr","getposition");
			params.put("withport",""+withPort);
			params.put("cluster", getCluster());
			params.put("servertype",serverType);
			Object response = getDataFromAdmin("/getserverips.do", params, 1);
			if(response instanceof Hashtable) {
				ipsWithPosition = (Hashtable<String, Object>)response;
			}
			else if(response instanceof String) {
				LOGGER.info("NS--> Invalid response for getIpsOfAServerWithPosition. Response: "+response);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside getIpsOfAServerWithPosition. ServerType: "+serverType+". \n",e);
		}
		return ipsWithPosition;
	}


	/**
	 * A missing or non-numeric opr header makes parseInt throw, and the catch returns false. For
	 * opr 3 and 12 the key arrives in params and is checked by the admin server against the
	 * header's server key. Opr 7 checks it against the key reloaded from dc.conf. Every other opr
	 * compares the header's x-gackey with the stored key.
	 */
	public static boolean handleGridOperation(Map<String, String> header, Map<String, String> params) {
		try {
			int opr = Integer.parseInt(header.get("opr"));
			if(opr == 3) {
				String serverKey=header.get("x-serverseckey");
				if(validateAuthKey(params.get("x-gackey"),serverKey)) {
					// The key is stored before the isAssociated check, so an associated server
					// keeps it without provisioning.
					gridAccessKey = params.get("x-gackey");
					if(isAssociated) {
						return true;
					}
					// A missing or bad prov-type throws and makes the whole operation return
					// false.
					int provType = Integer.parseInt(params.get("prov-type"));
					String provMap = params.get("prov-map");
					return provisionHandler.handleProvision(opr,provType,provMap);
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating provision operation.");
					return false;
				}
			}
			else if(opr == 12) {
				String serverKey=header.get("x-serverseckey");
				if(validateAuthKey(params.get("x-gackey"), serverKey)){
					gridAccessKey = params.get("x-gackey");
					LOGGER.info("NS--> Successfully stored GACKey");
					return true;
				} else {
					LOGGER.severe("NS--> GridAccessKey is not valid.");
					return false;
				}
			}
			else if(opr == 1) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					int eventType = Integer.parseInt(params.get("event-type"));
					String eventValue = params.get("event-value");
					return handleGridEvent(eventType,eventValue);
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating GridEvent operation.");
					return false;
				}
			}
			else if(opr == 2) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					return handleConfChange(params.get("conf-type"),params.get("conf-value"));
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating confchange operation.");
					return false;
				}
			}
			else if(opr ==4) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					int provType = Integer.parseInt(params.get("deprov-type"));
					String provMap = params.get("prov-map");
					return provisionHandler.handleProvision(opr,provType,provMap);
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating deprovision operation.");
					return false;
				}
			}
			else if(opr == 5) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					return updateTraceConf(params.get("trace"));
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating traceconf operation.");
					return false;
				}
			}
			else if(opr == 6) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					// Only the dispatcher is stopped. The stored grid access key stays valid.
					QOSClient.stopQOSDispatcher();
					return true;
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating dissociate operation.");
					return false;
				}
			}
			else if(opr == 7) {
				// Reloading first means the validation below uses the server secret key from the
				// file, not one passed in the request. On success loadConf may associate again and
				// refetch the initial conf.
				if(loadDCConf()) {
					String gacKey = params.get("x-gackey");
					if(validateAuthKey(gacKey, serverSecKey)) {
						gridAccessKey = gacKey;
						return loadConf();
					}
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating re-associate operation.");
					return false;
				}
				else {
					LOGGER.severe("NS--> Failed to load DC Conf. Unable to re-associate with admin server.");
					return false;
				}
			}
			else if(opr == 8) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					return updateMitigationConf(params.get("mitigationconf"));
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating mitigation operation.");
				return false;
				}
			}
			else if(opr == 9) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					return updateSharedConf(params.get("sharedconf"));
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating sharedconf operation.");
					return false;
				}
			}
			else if(opr == 10) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					return handleImportConf(params.get("conflist"), params.get("username"));
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating importconf operation.");
					return false;
				}
			}
			else if(opr == 11) {
				if(verifyGridAccessKey(header.get("x-gackey"))) {
					int provType = Integer.parseInt(params.get("prov-type"));
					String provMap = params.get("prov-map");
					return provisionHandler.handleProvision(opr,provType,provMap);
				}
				else {
					LOGGER.severe("NS--> GridAccessKey is not valid. Terminating prepare for kill operation.");
					return false;
				}
			}
			else {
				LOGGER.severe("NS--> Invalid operation. Opr: "+opr);
				return false;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error inside handleGridOperation. ",e);
			return false;
		}
	}
	
	/**
	 * "all" applies every entry named in the comma-separated serverconf-list, for example
	 * "_traceconf,stats,app=conf/app.properties". The results of the individual updates are
	 * ignored, so it returns true once the loop ends. An exception in one entry skips the rest and
	 * returns false, and any name other than "all" or "stats" also returns false.
	 */
	private static boolean handleConfChange(String confName,String confValue) {
		try {
			Map<String, Object> confProp = (Map<String, Object>)HttpDataWraper.getObject(confValue);
			if(confName.equals("all")) {
				String[] confList = ((String)confProp.get("serverconf-list")).split(",");
				for(String confname : confList) {
					String props = (String)confProp.get(confname);
					if(confname.equals("_traceconf")) {
						updateTraceConf(props);
					} else if(confname.equals("_mitigationconf")) {
						updateMitigationConf(props);
					} else if(confname.equals("_sharedconf")) {
						updateSharedConf(props);
					} else if(confname.equals("stats")){
						// Here the stats entry is a serialized string that is parsed first. The
						// stats database is initialised only when the parsed conf enables it.
						StatsConf.initialize((Hashtable<String, Object>)HttpDataWraper.getObject(props));
						if(StatsConf.isStatsEnabled()){
							StatsDB.initialize();
						}
					} else {
						if(confHandler != null) {
							// entries of the form "name=path" carry the conf file path
							String[] confNameArray = confname.split("=");
							if(confNameArray.length == 2){
								String filePath = confNameArray[1];
								confname = confNameArray[0];
								confHandler.setFilePath(confname, filePath);
							}
							confHandler.handleConfChange(confname, (Hashtable<String, Object>)HttpDataWraper.getObject(props));
							confHandler.removeFilePath(confname);
						}
					}
				}
				return true;
			} else if(confName.equals("stats")){
				// In the single-stats case the value is taken as an already-parsed table from
				// confProp, unlike the "all" branch.
				boolean status = StatsConf.initialize((Hashtable<String, Object>)confProp.get(confName));
				if(StatsConf.isStatsEnabled()){
					StatsDB.initialize();
				}
				return status;
			} else {
				return false;
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error inside handleConfChange. ConfName: " + confName + "  ConfValue: " + confValue + "\n",e);
			return false;
		}
	}

	/**
	 * Reads each named file from a fixed conf directory under the server type and skips unreadable
	 * files with a log line. It then sends a map of name to Properties to the admin server. False
	 * comes from an empty or "falied" reply or from any exception.
	 */
	private static boolean handleImportConf(String confList, String userName)
	{
		FileInputStream input = null;
		Map<String, Properties> totalConfMap = new HashMap<>();
		try {
			List<String> serverConfList = CommonUtil.getList(confList);
			for (String confName : serverConfList) {
				try {
					Properties prop = new Properties();
					// The input stream is closed in the inner finally for each file. The outer
					// finally closes the last stream again, which is harmless.
					input = new FileInputStream("/home/sas/AdventNet/" + servertype + "/conf/" + confName);
					prop.load(input);
					totalConfMap.put(confName,prop);
				} catch (Exception e) {
					LOGGER.info("NS--> Error while laoding this file: " + confName);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
							LOGGER.log(Level.SEVERE,"",e);
						}
					}
				}
			}
			Hashtable<String, String> params = new Hashtable<>();
			params.put("cluster", cluster);
			params.put("username", userName);
			params.put("conf-map", HttpDataWraper.getString(totalConfMap));
			String response = (String) getDataFromAdmin("/importConf.do", params, 1);
			if(CommonUtil.isEmpty(response) || response.equals("falied")) {
				LOGGER.severe("NS--> Import conf failed in admin server. Response: " + response);
				return false;
			}
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error inside handle import conf. ConfList: "+confList+" \n",e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {}
			}
		}
		return false;
	}
	
	/**
	 * Type 1 is a distribution change, 2 a notification, 3 a mode switch and 4 an NBM update.
	 * Types 2 to 4 need the matching handler to be registered, and any other type returns false.
	 */
	private static boolean handleGridEvent(int eventType, String eventValue) {
		try{
			if(eventType == 1) {
				return handleCDChange(eventValue);
			}
			else if(eventType == 2) {

				if(geHandler != null) {

					return geHandler.handleNotification(eventValue);
				}
				else {
					LOGGER.info("NS--> GridEventHandler is null. Dropping the event for NOTIFICATION");
					return false;
				}
			}
			else if(eventType == 3){
				if(geHandler == null){
					LOGGER.info("NS--> GridEventHandler is null. Dropping the event for SWITCHMODE;");
					return false;
				}
				Map<String,String> message=(Map<String,String>)HttpDataWraper.getObject(eventValue);
				return geHandler.handleSwitch(message);
			}
			else if(eventType == 4){
				if(nbmHandler != null) {
					nbmHandler.updateNBM((Map<String,String>)HttpDataWraper.getObject(eventValue));
					LOGGER.info("NS--> Update NBM for --> " + eventValue);
					return true;
				}
				else {
					LOGGER.severe("NS--> nbmHandler is not registered");
				}
				return false;
			}
			else {
				LOGGER.severe("NS--> Invalid GridEvent type. Type: "+eventType);
				return false;
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"NS--> Error inside handle GridEvent. \n",e);
			return false;
		}
	}
	
	private static boolean handleCDChange(String cdData) {
		// The event value is a serialized table, which is parsed before the shared handling.
		return handleCDChange((Hashtable<String,Object>)HttpDataWraper.getObject(cdData));
	}

	/**
	 * Removes dcid, cdname, cluster and cddetails from the given table, so the caller's table is
	 * changed. Each cddetails value is a serialized string per cluster with a type, an optional
	 * filter, a required "cur" and an optional "prv". If a later cluster fails, earlier clusters
	 * stay applied and the method returns false.
	 */
	private static boolean handleCDChange(Hashtable cdDetailsMap) {

		try {
			String dcid = (String) cdDetailsMap.remove("dcid");
			String cdName = (String) cdDetailsMap.remove("cdname");
			String cluster = (String) cdDetailsMap.remove("cluster");
			Map<String, String> cdDetails = (Hashtable<String, String>) cdDetailsMap.remove("cddetails");
			for (String clusterName : cdDetails.keySet()) {
				Hashtable cdDetail = (Hashtable<String, Object>) HttpDataWraper.getObject(cdDetails.get(clusterName));
				String dType = (String) cdDetail.remove("type");
				String filter = null;
				if (cdDetail.containsKey("filter")) {
					filter = (String) cdDetail.remove("filter");
				}
				// Only the "wch" type is applied. Other types are logged and skipped.
				if (dType.equals("wch")) {
					Map<String, WCH> wchMap = new HashMap<>();
					JSONObject curRCDMap = new JSONObject((Hashtable<String, Object>) cdDetail.remove("cur"));
					WCH curWCH = new WCH(curRCDMap);
					wchMap.put("cur", curWCH);
					if (cdDetail != null && cdDetail.containsKey("prv")) {
						JSONObject prvRCDMap = new JSONObject((Hashtable<String, Object>) cdDetail.remove("prv"));
						WCH prvWCH = new WCH(prvRCDMap);
						wchMap.put("prv", prvWCH);
					}
					DistributionManager dManager = cdManagerMap.get(cdName);
					// The raw serialized detail is recorded as recent before the parsed change is
					// applied. A manager missing for cdName throws here, and the catch returns
					// false.
					dManager.addRecentCDList(clusterName, cdDetails.get(clusterName));
					dManager.handleCDChange(dcid, clusterName, wchMap, filter);
				} else {
					LOGGER.info("NS--> Un-supported distribution logic dtype=" + dType + " for cluster=" + clusterName);
				}
			}

			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error while handling CD Change. cdData=" + cdDetailsMap + "\n", e);
			return false;
		}
	}
	/**
	 * A null argument throws inside the try and gives false. A non-null argument while no key is
	 * stored also gives false.
	 */
	public static boolean verifyGridAccessKey(String gacKey){
		try {
			if(gacKey.equals(gridAccessKey)) {
				return true;
			}
			else {
				LOGGER.severe("NS--> GridAccessKey is not valid.");
				return false;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while verifying grid access key. \n",e);
			return false;
		}
	}
	
	/**
	 * Null or empty keys are refused without a request. Otherwise the admin server decides, and
	 * only the exact reply "valid" passes. A null reply throws and is caught.
	 */
	public static boolean verifySecondarySecKey(String secondarySecretKey){
		if(CommonUtil.isEmpty(secondarySecretKey)){
			LOGGER.severe("NS--> SecondarySecKey inside DC is null | empty.");
			return false;
		}
		try{
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("cluster",cluster);
			params.put("x-secondaryseckey",secondarySecretKey);
			String response = (String) getDataFromAdmin("/verifyAccessKey.do", params, 1);
			if(response.equals("valid")){
				return true;
			}
			LOGGER.log(Level.SEVERE, "NS--> HACK attempt. Invalid SecondarySecKey.");
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "NS--> Error while verifying secondary secret key. \n", e);
		}
		return false;
	}
	
	// the given server secret key is kept only when the admin server accepts it
	private static boolean validateAuthKey(String gacKey, String serSecKey) {
		// Holds the key in use so it can be put back when validation fails.
		String tempSSK = "";
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("x-gackey",gacKey);
			params.put("cluster",cluster);
			tempSSK = serverSecKey;
			// The caller's key must be in place before the call, because authID 2 sends the
			// current serverSecKey as the header.
			serverSecKey = serSecKey;
			String response = (String) getDataFromAdmin("/verifyAccessKey.do", params, 2);
			if(response.equals("valid")){
				return true;
			}
			LOGGER.log(Level.SEVERE, "NS--> HACK attempt. Provison request has been made with an invalid GAC key.");
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error while validating AuthKey. \n", e);
		}
		serverSecKey = tempSSK;
		return false;
	}
	
	public static String getIDCAccessKey (String destDC, long duration, TimeUnit timeUnit)
	{
		try {
			// The duration is converted to milliseconds, for example 2 MINUTES gives 120000.
			long expiryTime = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("dcid",destDC);
			params.put("opr","getIDCkey");
			params.put("cluster", cluster);
			params.put("expirytime", Long.toString(expiryTime));
			// The reply is cast to a map, so a string reply throws and the method returns null.
			// Only status "100" yields the access key, and every other outcome returns null.
			Map<String, String> statusMap = (Map<String, String>) getDataFromAdmin("/verifyAccessKey.do", params, 1);
			if(!CommonUtil.isEmpty(statusMap)){
				if ("100".equals(statusMap.get("status"))) {
					return statusMap.get("accesskey");
				}
				LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC - Error : " + statusMap.get("err-msg"));
			}
			else{
				LOGGER.info("NS--> [IDCAccessKey Error] StatusMap is empty!");
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "NS--> Error while getting IDC Access key for the DC : "+destDC+".\n",e);
		}
		return null;
	}
	
	public static int verifyIDCAccessKey (String accessKey, String sourceDC, String sourceIP)
	{
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("ip", sourceIP);
			params.put("dcid",sourceDC);
			params.put("cluster", cluster);
			params.put("opr","verifyIDCkey");
			params.put("x-idcacckey", accessKey);
			String response = (String) getDataFromAdmin("/verifyAccessKey.do", params, 1);
			// The reply is a number. 200 and 201 are passed through, any other number maps to 202,
			// and a non-numeric reply or any failure maps to 203.
			int status = Integer.parseInt(response);
			if (status == 200) {
				return 200;
			} else if (status == 201){
				return 201;
			} else {
				return 202;
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "NS--> Error while verifing IDC Access key for the DC : "+sourceDC+" and IP : "+sourceIP+".\n",e);
			return 203;
		}
	}
	
	// authID 2 sends the server secret key, authID 1 the grid access key
	private static Object getDataFromAdmin(String url,Hashtable<String, String> params, int authID) throws Exception {
		Object response = null;
		Hashtable<String, String> headers = new Hashtable<>();
		try {
			if(authID == 2) {
				headers.put("x-serverseckey", serverSecKey);
			}
			else if(authID == 1) {
				headers.put("x-gackey", gridAccessKey);
			}
			// The origin header carries the cluster name itself, not the servertype/cluster form
			// held in reqOrigin.
			headers.put("x-req-origin",getCluster());
			// Plain http to adminurl plus the path, using the read and connect timeouts from
			// DCConstants. The reply object's type depends on what the admin server returns for
			// each path.
			HttpConnection con = new HttpConnection("http://"+adminurl+url, DCConstants.readTimeOut, DCConstants.connectTimeOut);
			response = (Object)con.doPost(params, headers);
			LOGGER.info("NS--> Status code for the connected url ( "+url+" ) is " + con.getStatusCode());
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"NS--> Error while getting data from admin server for the url call: "+ url+" \n",e);
			throw e;
		}
		return response;
	}

}
