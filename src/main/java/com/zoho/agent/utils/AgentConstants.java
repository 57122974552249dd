/*
 * Holds the agent's configuration key names, file paths built from the agent.home system property,
 * and the loaded runtime configuration. Class initialisation reads the version file, merges an
 * older agentproperties.config into serveragent.config, and reads the thread pool size. initConfig
 * then loads serveragent.config, re-keys and encrypts old-style credential entries, fills a
 * default for each known key and copies several values into system properties. The resulting
 * Properties object is shared static state, read through getAgentConfig and the credential
 * getters, which decrypt on every call. Mutable DMS domain strings and host and IP lookup helpers
 * are kept alongside.
 */
package com.zoho.agent.utils;

import com.zoho.agent.system.dms.DMSDomainHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields and static blocks run in textual order during class initialisation. AGENT_VERSION
 * therefore reads the version file before the migration block further down touches the config
 * files, and MAXPOOLSIZE is set before any call to initConfig can use it.
 */
public class AgentConstants {

	/**
	 * Read from serveragent.config only once, during class initialisation, into MAXPOOLSIZE. That
	 * value then becomes the default for ZA_MAXPOOLSIZE in loadAgentConfig.
	 */
	public static final String AGENT_THREAD_POOL_PROP = "agent.threadpoolsize";
	public static final String STATUS_UPDATE_TIME = "STATUSUPDATETIME";
	public static final String AGENT_UID = "AGENTUID";
	public static final String AGENT_ID = "AGENTID";
	public static final String AGENT_VERSION_PROP = "agent.version";
	public static final String AGENT_JRE_VERSION_PROP = "agent.jre.version";
	public static final String UPDATE_PROBE = "updateprobe";
	public static final String UPDATE_JRE_PROBE = "updatejreprobe";
	public static final String MANDATORY_PROBE_UPDATE = "mandatoryprobeupdate";
	/**
	 * Used both as an old-style key and a current one: loadAgentConfig encrypts its value under
	 * the same name, and REFRESH_TOKEN is filled from this entry.
	 */
	public static final String CUSTOMER_ID = "CUSTOMERID";
	public static final String PROXY = "PROXY";
	public static final String PROXY_HOST = "PROXY_HOST";
	public static final String PROXY_PORT = "PROXY_PORT";
	public static final String PROXY_USERNAME = "PROXY_USERNAME";
	public static final String PROXY_PASSWORD = "PROXY_PASSWORD";
	public static final String HOST = "HOST";
	public static final String PORT = "PORT";
	public static final String ACCOUNTS_HOSTNAME = "ACCOUNTS_HOSTNAME";
	public static final String CONNECTION_TIMEOUT = "CONNECTIONTIMEOUT";
	public static final String QUERY_TIMEOUT = "QUERYTIMEOUT";
	public static final String FILE_WRITE_TIMEOUT = "FILEWRITETIMEOUT";
	public static final String BATCH_SIZE = "BATCHSIZE";
	public static final String LOG_SAMPLE_DATA = "LOGSAMPLEDATA";
	public static final String ENVIRONMENT = "ENVIRONMENT";
	public static final String THREAD_QUEUE_SIZE = "ZA_THREADQUEUESIZE";
	public static final String CORE_POOL_SIZE = "ZA_COREPOOLSIZE";
	public static final String MAX_POOL_SIZE = "ZA_MAXPOOLSIZE";
	public static final String KEEP_ALIVE_TIME = "ZA_KEEPALIVETIME";
	public static final String HTTP_SOCKET_READ_TIMEOUT = "HTTPSOCKETREADTIMEOUT";
	public static final String TABLE_LIMIT_PER_BATCH = "TABLE_LIMIT_PER_BATCH";
	public static final String RESTRICT_TABLE_LIST = "RESTRICTTABLELIST";
	public static final String TABLE_LIST_COUNT = "TABLELISTCOUNT";
	public static final String SAMPLE_DATA_SIZE = "SAMPLEDATASIZE";
	public static final String DMS_RECONNECT_TIME_IN_SEC = "DMSRECONNECTTIMEINSEC";
	public static final String DO_NOT_DELETE = "DONOTDELETE";
	public static final String MONGO_MAX_WAIT_TIME = "MONGO_MAX_WAIT_TIME";
	public static final String MONGO_MAX_CONN_LIFE_TIME = "MONGO_MAX_CONN_LIFE_TIME";
	public static final String MONGO_SOCKET_CONNECT_TIME_OUT = "MONGO_SOCKET_CONNECT_TIME_OUT";
	public static final String MONGO_SOCKET_READ_TIME_OUT = "MONGO_SOCKET_READ_TIME_OUT";
	public static final String COSMOS_SOCKET_READ_TIME_OUT = "COSMOS_SOCKET_READ_TIME_OUT";
	public static final String STORED_PROC_CAN_COMMIT = "STOREDPROCCANCOMMIT";
	public static final String NORM_JSON_BATCH_COUNT = "NORMJSONBATCHCOUNT";
	public static final String CORE_POOL_SIZE_FOR_NORM = "ZA_COREPOOLSIZEFORNORM";
	public static final String THREAD_QUEUE_SIZE_FOR_NORM = "ZA_THREADQUEUESIZEFORNORM";
	public static final String MAX_POOL_SIZE_FOR_NORM = "ZA_MAXPOOLSIZEFORNORM";
	public static final String PROBE_STATUS_UPDATE_TIME = "PROBE_STATUS_UPDATE_TIME";
	public static final String ODBC_TABLE_TASK_TIMEOUT = "ODBC_TABLE_TASK_TIMEOUT";
	public static final String ODBC_SAMPLE_QUERY_TASK_TIMEOUT = "ODBC_SAMPLE_QUERY_TASK_TIMEOUT";
	public static final String MAX_COLUMN_COUNT = "MAX_COLUMN_COUNT";
	public static final String FLUSH_ROW_COUNT = "FLUSHROWCOUNT";
	public static final String MAX_ROW_PER_BATCH = "MAXROWPERBATCH";
	public static final String SAVE_TASK_ID_COUNT = "SAVETASKIDCOUNT";
	public static final String MAX_FILE_SIZE = "MAX_FILE_SIZE";
	public static final String ODBC_SELECT_QUERY_TASK_TIMEOUT = "ODBC_SELECT_QUERY_TASK_TIMEOUT";
	public static final String AGENT_DECRYPTION_ENABLE = "AGENTDECRYPTIONENABLE";

	/**
	 * Falls back to the working directory when agent.home is unset. With agent.home=/opt/agent,
	 * AGENT_CONF becomes /opt/agent/conf and the server config is
	 * /opt/agent/conf/serveragent.config.
	 */
	public static final String AGENT_HOME = System.getProperty("agent.home") != null ? System.getProperty("agent.home") : ".";
	public static final String AGENT_LOGS = AGENT_HOME+File.separator+"logs";
	public static final String AGENT_CONF = AGENT_HOME+File.separator+"conf";
	public static final String AGENT_USER_CONF_FILE = AGENT_CONF+File.separator+"agentproperties.config";
	public static final String AGENT_JRE_VERSION_FILE = AGENT_CONF+File.separator+"JreVersion.conf";
	public static final String AGENT_VERSION_PROP_FILE = AGENT_CONF+File.separator+"agentversion.properties";
	/**
	 * Read once at class load. A missing agent.version key gives "10.0.0". If readPropertyFile
	 * returns null, requireNonNull throws and the class fails to initialise.
	 */
	public static final String AGENT_VERSION = Objects.requireNonNull(AgentUtils.readPropertyFile(AGENT_VERSION_PROP_FILE)).getProperty(AGENT_VERSION_PROP, "10.0.0");
	public static final String AGENT_SERVER_CONF_FILE = AGENT_CONF+File.separator+"serveragent.config";
	public static final String AGENT_UNWANTED_FILES = AGENT_CONF+File.separator+"unwantedFiles.txt";
	public static final String AGENT_LOCK_FILE = AGENT_HOME+File.separator+"zagent.lck";
	public static final String AGENT_BIN = AGENT_HOME+File.separator+"bin";
	public static final String AGENT_ODBC = AGENT_HOME+File.separator+"odbc";
	public static final String FETCH_TABLE_DATA = AGENT_ODBC+File.separator+"bin"+File.separator+"FetchTableData";
	public static final String FETCH_TABLE_LIST = AGENT_ODBC+File.separator+"bin"+File.separator+"FetchTableList";
	public static final String AGENT_UPDATE_FILE_PATH = AGENT_HOME+File.separator+"update"+File.separator+"update.zip";
	public static final String DATA_FOLDER_PATH = AGENT_HOME+File.separator+"data";

	/**
	 * Values returned by getCategory: Windows maps to 0 and every other OS to 1.
	 */
	public static final int CATEGORY_WINDOWS = 0;
	public static final int CATEGORY_LINUX = 1;

	public static final String PRIMARY_DC = "primarydc";
	public static final String SECONDARY_DC = "secondarydc";
	public static final String TOKEN = "token";
	public static final String GRID = "grid";
	/**
	 * These keys hold encrypted values after loadAgentConfig. getClientId and getClientSecret
	 * decrypt whatever is stored under them.
	 */
	public static final String CLIENT_ID = "ACCOUNTKEY";
	public static final String CLIENT_SECRET_ID = "ACCOUNTID";
	public static final String SERVER_CLIENT_ID = "accountKey";
	public static final String SERVER_CLIENT_SECRET = "accountId";
	public static final String HEAP_MEMORY_PROP = "wrapper.java.maxmemory";
	public static final String CSEZ = "CSEZ";
	public static final String PROTOCOL = "https";
	public static final String IAM_URL_PROP = "zoho.iam.ticket.url";
	public static final String PROTOCOL_PROP = "PROTOCOL";
	public static final String API_VERSION = "1.0";
	/**
	 * A relative suffix that begins with the separator, not a full path. It has to be appended to
	 * a base directory.
	 */
	public static final String TRUSTSTORE_PATH = File.separator+"lib"+File.separator+"security"+File.separator+"cacerts";

	/**
	 * Byte status codes: 1 means updated, -1 means failure and 0 means not updated.
	 */
	public static final byte PATCH_UPDATED = 1;
	public static final byte PATCH_FAILURE = -1;
	public static final byte PATCH_NOT_UPDATED = 0;

	private static final Logger LOGGER = Logger.getLogger(AgentConstants.class.getName());

	/**
	 * Assigned at the end of the migration block further down, so serveragent.config is read
	 * after agentproperties.config has been merged into it. A non-numeric
	 * agent.threadpoolsize makes parseInt throw during class initialisation.
	 */
	private static final int MAXPOOLSIZE;

	/**
	 * Holds the JSON array text accepted by setDmsDomain. It stays null until that setter
	 * succeeds.
	 */
	public static String dmsDomain;
	public static String wmsSERVER= "dms.zoho.com";

	/**
	 * Stored as given by setDmsBothDomain, with no parsing, unlike dmsDomain.
	 */
	public static String dmsBothDomains;

	/**
	 * Stays null until initConfig runs. getAgentConfig and every getter that calls getProperty on
	 * its result need initConfig first.
	 */
	private static Properties agentConfig;

	/**
	 * Each call rereads serveragent.config and replaces the cached object. It may also rewrite the
	 * file and it resets the system properties set in loadAgentConfig.
	 */
	public static void initConfig(){
		agentConfig = loadAgentConfig();
	}

	public static String getDmsDomain() {
		return dmsDomain;
	}

	/**
	 * Parses the text as a JSON array and takes its first object. The value under "primarydc" is
	 * itself used as a key, and that second value is logged. For
	 * [{"primarydc":"us","us":"host-a"}] it logs host-a. An empty array, non-array text or a
	 * missing key throws JSONException before the assignment, so the field keeps its previous
	 * value.
	 */
	public static void setDmsDomain(String dmsDomain) throws JSONException {
		JSONObject domain = new JSONArray(dmsDomain).getJSONObject(0);
		LOGGER.log(Level.INFO, "Primary DC Domain - {0}", domain.getString(domain.getString(AgentConstants.PRIMARY_DC)));
		AgentConstants.dmsDomain = dmsDomain;
	}

	/**
	 * Returns "localhost" instead of throwing when the local host name cannot be resolved.
	 */
	public static String getHostName(){
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException unknown) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the hostname", unknown);
			return "localhost";
		}
	}

	public static String getLocalIpAddr(){
		String returnIp = "127.0.0.1";
		try{
			returnIp = InetAddress.getLocalHost().getHostAddress();
			if(returnIp != null && returnIp.equals("127.0.0.1")){
				returnIp = getRealIP();
			}
		} catch (UnknownHostException unknown) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the local ip address", unknown);
		}
		return returnIp;
	}

	/**
	 * Opens a TCP connection to the DMS primary domain on port 443 and reads the socket's local
	 * address, which is the interface the OS routed through. The try-with-resources closes the
	 * socket. On any IOException the result is "localhost".
	 */
	private static String getRealIP(){
		String ip = "localhost";
		try (final Socket socket = new Socket(DMSDomainHandler.getInstance().getDMSPrimaryDomain(), 443)) {
			ip = (socket.getLocalAddress()).toString();
			if(ip.startsWith("/")){
				ip = ip.substring(ip.indexOf("/")+1);
			}
		} catch (IOException exc) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the real ip", exc);
		}
		return ip;
	}

	public static String getWmsServer() {
		return wmsSERVER;
	}

	public static void setWmsSERVER(String wmsSERVER) {
		AgentConstants.wmsSERVER = wmsSERVER;
	}

	public static String getDmsBothDomains() {
		return dmsBothDomains;
	}

	public static void setDmsBothDomain(String dmsDomains) {
		AgentConstants.dmsBothDomains = dmsDomains;
	}

	private static final List<String> AGENT_CONFIG_PROPS = new ArrayList<>();

	static{
		// X_CLUSTER, PRD_ID and MON_AGENT_ID are declared further down, but as compile-time string
		// constants their values are inlined, so this block sees them even though it runs first.
		AGENT_CONFIG_PROPS.addAll(Arrays.asList(PROXY, PROXY_PASSWORD, PORT, PROXY_HOST, ENVIRONMENT, HOST, AGENT_UID, AgentConstants.X_CLUSTER, CLIENT_ID, PROXY_PORT, CLIENT_SECRET_ID, AgentConstants.PRD_ID, CUSTOMER_ID, PROXY_USERNAME, ACCOUNTS_HOSTNAME, AgentConstants.MON_AGENT_ID));
	}

	/**
	 * Returns the same list instance on every call rather than a copy.
	 */
	public static List<String> getAgentConfigProps(){
		return AGENT_CONFIG_PROPS;
	}

	public static final String X_CLUSTER= "XCLUSTER";
	public static final String ENABLE_MONITOR_THREAD = "ENABLEMONITORTHREAD";
	public static final String MONITOR_THREAD_TIME = "MONITORTHREADTIME";
	public static final String PRD_ID = "PRDID";
	public static final String MON_AGENT_ID = "MONAGENTID";
	public static final String TASKID = "I";
	public static final String SAMPLE_ROW_SIZE ="SAMPLEROWSIZE";
	public static final String REFRESH_TOKEN = "REFRESHTOKEN";
	public static final String TIMEZONE = "TIMEZONE";

	public static final String URLTIMEOUT = "URLTIMEOUT";
	public static final String URLIMPORTTIME = "URLIMPORTTIME";
	public static final String URLFILEMAXSIZE = "URLFILEMAXSIZE";
	public static final String ALLOWEDSIZEFORCSVFILE = "ALLOWEDSIZEFORCSVFILE";
	public static final String MAXSIZEFORJSONFILE = "MAXSIZEFORJSONFILE";
	public static final String MAXCOLUMNCOUNTFORJSON = "MAXCOLUMNCOUNTFORJSON";
	public static final String MAXALLOWEDLINESFORJSON = "MAXALLOWEDLINESFORJSON";

	public enum CredType{
		SQLCredential,
		ReportCredential,
		FileCredential
	}

	// Migrate the old user config into the server config file
	static {
		File serverPropFile = new File(AgentConstants.AGENT_SERVER_CONF_FILE);
		File oldConfFile = new File(AgentConstants.AGENT_USER_CONF_FILE);
		// Nothing changes when agentproperties.config is absent. If it exists without
		// serveragent.config, the file is simply renamed. If both exist, the old file's entries
		// are merged in.
		if (oldConfFile.exists()) {
			if (!serverPropFile.exists()) {
				oldConfFile.renameTo(serverPropFile);
			} else if (serverPropFile.exists()) {
				Properties serverProp = AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE);
				// putAll lets the old file win on every shared key. For example, server PORT=443
				// and old PORT=8443 leave 8443.
				Objects.requireNonNull(serverProp).putAll(AgentUtils.readPropertyFile(AgentConstants.AGENT_USER_CONF_FILE));
				AgentUtils.loadPropFile(AgentConstants.AGENT_SERVER_CONF_FILE,serverProp);
				// The old file is deleted only after the merged properties have been passed to
				// loadPropFile for the server file.
				FileUtil.deleteFileIfExists(AgentConstants.AGENT_USER_CONF_FILE);
			}
		}
		// Read after the merge so migrated entries count. An absent key gives 30. A non-numeric
		// value makes parseInt throw during class initialisation.
		MAXPOOLSIZE = Integer.parseInt(Objects.requireNonNull(AgentUtils.readPropertyFile(AGENT_SERVER_CONF_FILE)).getProperty(AGENT_THREAD_POOL_PROP, "30"));
	}

	/**
	 * Builds the configuration in two stages. First the server file is copied, and if it still has
	 * the old CLIENTID key, old credential entries are re-keyed, encrypted and written back. Then
	 * each known key gets a default, and selected values are published as system properties.
	 */
	private static Properties loadAgentConfig() {
		Properties agentConfig = new Properties();
		Properties tempAgentConfig = new Properties();
		tempAgentConfig.putAll(AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE));
		// Old-style plain credentials are encrypted and saved back under the new keys
		if (tempAgentConfig.containsKey("CLIENTID")) {
			// Old entries are moved or encrypted as follows. CLIENTID is encrypted into ACCOUNTKEY
			// and CLIENTSECRETID into ACCOUNTID. CUSTOMERID is encrypted in place. Every other
			// entry is copied as a string.
			tempAgentConfig.forEach((key, value) -> {
				if (key.equals("CLIENTID")) {
					agentConfig.setProperty(AgentConstants.CLIENT_ID, AgentCryptoUtil.encrypt(String.valueOf(value)));
				} else if (key.equals("CLIENTSECRETID")) {
					agentConfig.setProperty(AgentConstants.CLIENT_SECRET_ID, AgentCryptoUtil.encrypt(String.valueOf(value)));
				} else if (key.equals("CUSTOMERID")) {
					agentConfig.setProperty(AgentConstants.CUSTOMER_ID, AgentCryptoUtil.encrypt(String.valueOf(value)));
				} else {
					agentConfig.setProperty(String.valueOf(key), String.valueOf(value));
				}
			});
			// MONAGENTID is dropped before the write-back, so it disappears from the file as well
			// as from memory.
			agentConfig.remove("MONAGENTID");
			AgentUtils.loadPropFile(AgentConstants.AGENT_SERVER_CONF_FILE, agentConfig);
		} else {
			// Without CLIENTID, the entries are copied unchanged and nothing is written back.
			agentConfig.putAll(tempAgentConfig);
		}
		// From here on, each line writes back whatever AgentUtils.getProperty returns for its key,
		// with the literal as the fallback. Values in the file are kept, and missing keys get the
		// default in memory only, since nothing below writes the file.
		agentConfig.setProperty(AGENT_DECRYPTION_ENABLE, AgentUtils.getProperty(agentConfig, AGENT_DECRYPTION_ENABLE, "true"));
		agentConfig.setProperty(PROXY, AgentUtils.getProperty(agentConfig, PROXY, "false"));
		agentConfig.setProperty(PROXY_HOST, AgentUtils.getProperty(agentConfig, PROXY_HOST, ""));
		agentConfig.setProperty(PROXY_PORT, AgentUtils.getProperty(agentConfig, PROXY_PORT, "80"));
		agentConfig.setProperty(PROXY_USERNAME, AgentUtils.getProperty(agentConfig, PROXY_USERNAME, ""));
		agentConfig.setProperty(PROXY_PASSWORD, AgentUtils.getProperty(agentConfig, PROXY_PASSWORD, ""));
		agentConfig.setProperty(CLIENT_ID, AgentUtils.getProperty(agentConfig, CLIENT_ID, ""));
		agentConfig.setProperty(CLIENT_SECRET_ID, AgentUtils.getProperty(agentConfig, CLIENT_SECRET_ID, ""));
		// REFRESH_TOKEN is taken from the CUSTOMERID entry, not from its own key. getRefreshToken
		// therefore decrypts the value stored under CUSTOMERID.
		agentConfig.setProperty(REFRESH_TOKEN, AgentUtils.getProperty(agentConfig, CUSTOMER_ID, ""));
		agentConfig.setProperty(PROBE_STATUS_UPDATE_TIME, AgentUtils.getProperty(agentConfig, PROBE_STATUS_UPDATE_TIME, "30"));//In sec .
		// Unlike its neighbours, this uses Properties.getProperty directly, which returns the
		// stored value or the fallback when the key is absent.
		agentConfig.setProperty(ACCOUNTS_HOSTNAME, agentConfig.getProperty(ACCOUNTS_HOSTNAME,"accounts.zoho.com"));
		agentConfig.setProperty(CONNECTION_TIMEOUT,AgentUtils.getProperty(agentConfig,CONNECTION_TIMEOUT,"30000"));//In ms
		agentConfig.setProperty(QUERY_TIMEOUT,AgentUtils.getProperty(agentConfig, QUERY_TIMEOUT, "1800000"));//In ms .
		agentConfig.setProperty(PRD_ID, AgentUtils.getProperty(agentConfig, PRD_ID, "ES"));
		agentConfig.setProperty(FILE_WRITE_TIMEOUT,AgentUtils.getProperty(agentConfig,FILE_WRITE_TIMEOUT,"3600000"));//In ms
		agentConfig.setProperty(BATCH_SIZE, AgentUtils.getProperty(agentConfig, BATCH_SIZE, "25000"));
		agentConfig.setProperty(HOST,AgentUtils.getProperty(agentConfig, HOST,"analyticsapi.zoho.com"));
		agentConfig.setProperty(PORT,AgentUtils.getProperty(agentConfig, PORT,"443"));
		agentConfig.setProperty(LOG_SAMPLE_DATA,AgentUtils.getProperty(agentConfig,LOG_SAMPLE_DATA,"false"));
		agentConfig.setProperty(THREAD_QUEUE_SIZE,AgentUtils.getProperty(agentConfig,THREAD_QUEUE_SIZE,"10"));
		agentConfig.setProperty(CORE_POOL_SIZE,AgentUtils.getProperty(agentConfig,CORE_POOL_SIZE,"5"));
		// The default is the class-load MAXPOOLSIZE. With agent.threadpoolsize absent in the file,
		// ZA_MAXPOOLSIZE defaults to "30".
		agentConfig.setProperty(MAX_POOL_SIZE,AgentUtils.getProperty(agentConfig,MAX_POOL_SIZE,String.valueOf(MAXPOOLSIZE)));
		agentConfig.setProperty(KEEP_ALIVE_TIME,AgentUtils.getProperty(agentConfig,KEEP_ALIVE_TIME,"20"));
		agentConfig.setProperty(HTTP_SOCKET_READ_TIMEOUT,AgentUtils.getProperty(agentConfig,HTTP_SOCKET_READ_TIMEOUT,"900000"));//In ms
		agentConfig.setProperty(TABLE_LIMIT_PER_BATCH,AgentUtils.getProperty(agentConfig,TABLE_LIMIT_PER_BATCH,"500"));
		agentConfig.setProperty(RESTRICT_TABLE_LIST,AgentUtils.getProperty(agentConfig,RESTRICT_TABLE_LIST,"false"));
		agentConfig.setProperty(TABLE_LIST_COUNT,AgentUtils.getProperty(agentConfig,TABLE_LIST_COUNT,"1000"));
		agentConfig.setProperty(SAMPLE_DATA_SIZE,AgentUtils.getProperty(agentConfig,SAMPLE_DATA_SIZE,"1000000"));
		agentConfig.setProperty(SAMPLE_ROW_SIZE,AgentUtils.getProperty(agentConfig,SAMPLE_ROW_SIZE,"50"));
		agentConfig.setProperty(DMS_RECONNECT_TIME_IN_SEC,AgentUtils.getProperty(agentConfig,DMS_RECONNECT_TIME_IN_SEC,"1500"));
		agentConfig.setProperty(TIMEZONE,AgentUtils.getProperty(agentConfig,TIMEZONE,"GMT"));
		agentConfig.setProperty(DO_NOT_DELETE,AgentUtils.getProperty(agentConfig,DO_NOT_DELETE,"false"));
		agentConfig.setProperty(MONGO_MAX_WAIT_TIME,AgentUtils.getProperty(agentConfig,MONGO_MAX_WAIT_TIME,"180000"));//3 mins
		agentConfig.setProperty(MONGO_MAX_CONN_LIFE_TIME,AgentUtils.getProperty(agentConfig,MONGO_MAX_CONN_LIFE_TIME,"1800000"));
		agentConfig.setProperty(MONGO_SOCKET_CONNECT_TIME_OUT,AgentUtils.getProperty(agentConfig,MONGO_SOCKET_CONNECT_TIME_OUT,"30000"));
		agentConfig.setProperty(MONGO_SOCKET_READ_TIME_OUT,AgentUtils.getProperty(agentConfig,MONGO_SOCKET_READ_TIME_OUT,"900000"));
		agentConfig.setProperty(COSMOS_SOCKET_READ_TIME_OUT,AgentUtils.getProperty(agentConfig,COSMOS_SOCKET_READ_TIME_OUT,"30000")); //30Seconds
		agentConfig.setProperty(ENVIRONMENT,AgentUtils.getProperty(agentConfig,ENVIRONMENT,"PROD"));
		agentConfig.setProperty(STORED_PROC_CAN_COMMIT,AgentUtils.getProperty(agentConfig,STORED_PROC_CAN_COMMIT,"true"));
		agentConfig.setProperty(MONITOR_THREAD_TIME,AgentUtils.getProperty(agentConfig,MONITOR_THREAD_TIME, "3600"));
		agentConfig.setProperty(NORM_JSON_BATCH_COUNT,AgentUtils.getProperty(agentConfig,NORM_JSON_BATCH_COUNT, "3"));
		agentConfig.setProperty(ENABLE_MONITOR_THREAD,AgentUtils.getProperty(agentConfig,ENABLE_MONITOR_THREAD, "true"));
		agentConfig.setProperty(X_CLUSTER,AgentUtils.getProperty(agentConfig,X_CLUSTER, ""));
		agentConfig.setProperty(CORE_POOL_SIZE_FOR_NORM,AgentUtils.getProperty(agentConfig,CORE_POOL_SIZE_FOR_NORM, "2"));
		agentConfig.setProperty(THREAD_QUEUE_SIZE_FOR_NORM,AgentUtils.getProperty(agentConfig,THREAD_QUEUE_SIZE_FOR_NORM, "15"));
		agentConfig.setProperty(MAX_POOL_SIZE_FOR_NORM,AgentUtils.getProperty(agentConfig,MAX_POOL_SIZE_FOR_NORM, "15"));
		agentConfig.setProperty(ODBC_TABLE_TASK_TIMEOUT,AgentUtils.getProperty(agentConfig,ODBC_TABLE_TASK_TIMEOUT, "180000"));//In ms
		agentConfig.setProperty(ODBC_SAMPLE_QUERY_TASK_TIMEOUT,AgentUtils.getProperty(agentConfig,ODBC_SAMPLE_QUERY_TASK_TIMEOUT, "900000"));//In ms
		agentConfig.setProperty(ODBC_SELECT_QUERY_TASK_TIMEOUT,AgentUtils.getProperty(agentConfig,ODBC_SELECT_QUERY_TASK_TIMEOUT, "3600000"));//In ms
		agentConfig.setProperty(MAX_COLUMN_COUNT,AgentUtils.getProperty(agentConfig,MAX_COLUMN_COUNT, "2000"));
		// 12582912 bytes is 12 × 1048576, that is 12 MB.
		agentConfig.setProperty(MAX_FILE_SIZE,AgentUtils.getProperty(agentConfig,MAX_FILE_SIZE,"12582912"));
		agentConfig.setProperty(MAX_ROW_PER_BATCH,AgentUtils.getProperty(agentConfig,MAX_ROW_PER_BATCH, "100000"));
		agentConfig.setProperty(SAVE_TASK_ID_COUNT,AgentUtils.getProperty(agentConfig,SAVE_TASK_ID_COUNT,"300"));
		agentConfig.setProperty(FLUSH_ROW_COUNT,AgentUtils.getProperty(agentConfig,FLUSH_ROW_COUNT,"500"));
		agentConfig.setProperty(URLTIMEOUT,AgentUtils.getProperty(agentConfig,URLTIMEOUT,"600000"));//10minutes
		agentConfig.setProperty(URLIMPORTTIME,AgentUtils.getProperty(agentConfig,URLIMPORTTIME,"600000"));//10minutes
		// 10737418240 is above Integer.MAX_VALUE, so Integer.parseInt on this value would throw.
		// It fits in a long.
		agentConfig.setProperty(URLFILEMAXSIZE,AgentUtils.getProperty(agentConfig,URLFILEMAXSIZE,"10737418240"));//10GB
		agentConfig.setProperty(ALLOWEDSIZEFORCSVFILE,AgentUtils.getProperty(agentConfig,ALLOWEDSIZEFORCSVFILE,"104857600"));//100MB
		agentConfig.setProperty(MAXSIZEFORJSONFILE,AgentUtils.getProperty(agentConfig,MAXSIZEFORJSONFILE,"5242880"));//5MB
		agentConfig.setProperty(MAXCOLUMNCOUNTFORJSON,AgentUtils.getProperty(agentConfig,MAXCOLUMNCOUNTFORJSON,"1000"));
		agentConfig.setProperty(MAXALLOWEDLINESFORJSON,AgentUtils.getProperty(agentConfig,MAXALLOWEDLINESFORJSON,"1000000"));//1Million
		System.setProperty(IAM_URL_PROP, "https://" + agentConfig.getProperty(ACCOUNTS_HOSTNAME, "accounts.zoho.com"));
		System.setProperty(PROTOCOL_PROP, PROTOCOL);
		System.setProperty(REFRESH_TOKEN, agentConfig.getProperty(REFRESH_TOKEN));
		System.setProperty("CLIENTID", agentConfig.getProperty(CLIENT_ID));
		System.setProperty("CLIENTSECRET", agentConfig.getProperty(CLIENT_SECRET_ID));
		System.setProperty("connectionTimeout", agentConfig.getProperty(AgentConstants.CONNECTION_TIMEOUT));
		return agentConfig;
	}

	/**
	 * Decrypts the stored ACCOUNTKEY value on every call. Nothing is cached in plain form.
	 */
	public static String getClientId(){
		return AgentCryptoUtil.decrypt(getAgentConfig().getProperty(CLIENT_ID));
	}

	public static String getClientSecret(){
		return AgentCryptoUtil.decrypt(getAgentConfig().getProperty(CLIENT_SECRET_ID));
	}

	/**
	 * The value being decrypted comes from CUSTOMERID, copied into REFRESH_TOKEN by
	 * loadAgentConfig.
	 */
	public static String getRefreshToken(){
		return AgentCryptoUtil.decrypt(getAgentConfig().getProperty(REFRESH_TOKEN));
	}

	public static int getCategory(){
		return (AgentUtils.isWindows() ? CATEGORY_WINDOWS : CATEGORY_LINUX);
	}

	public enum DCGrid{
		US, IN, AU, JP, EU, CN, LOCAL, CSEZ, ME_US, ME_IN, ME_AU, ME_JP, ME_EU, ME_CN, ME_LOCAL
	}

	/**
	 * Builds a single string with <br> separators for display. Each processor environment variable
	 * that is not set shows as "-". The bitness comes from the sun.arch.data.model property.
	 */
	public static String getAgentOSDetails() {
		String details = SystemUtils.OS_NAME;
		details += " <br>OS Details : "+ SystemUtils.OS_ARCH;
		details += ","+SystemUtils.OS_VERSION;
		details += " <br>No of Processors : "+ (System.getenv("NUMBER_OF_PROCESSORS") == null ? "-" : System.getenv("NUMBER_OF_PROCESSORS"));
		details += " <br>Processor Details : "+(System.getenv("PROCESSOR_IDENTIFIER") == null ? "-" : System.getenv("PROCESSOR_IDENTIFIER"));
		details += ", "+(System.getenv("PROCESSOR_ARCHITECTURE") == null ? "-" : System.getenv("PROCESSOR_ARCHITECTURE"));
		details += ", System Type : "+System.getProperty("sun.arch.data.model") + "-bit OS";
		return details;
	}

	public static Properties getAgentConfig(){
		 return agentConfig;
	}

	/**
	 * Passes the given properties to loadPropFile for serveragent.config. The cached agentConfig
	 * is not replaced, so getAgentConfig only reflects the new values after the next initConfig.
	 */
	public static void setAgentConfig(Properties config){
		AgentUtils.loadPropFile(AgentConstants.AGENT_SERVER_CONF_FILE, config);
	}

	public static String getAgentVersion() {
		return AGENT_VERSION;
	}

	/**
	 * Returns the AGENTUID entry. It is null if the key is missing, since loadAgentConfig sets no
	 * default for it.
	 */
	public static String getAgentID(){
		return getAgentConfig().getProperty(AGENT_UID);
	}

}
