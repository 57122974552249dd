/*
 * Performs first-start setup of the agent. It reads conf/install.txt, decrypts its AUTHTOKEN entry
 * into a JSON object, and merges credentials, proxy, host, port, environment and timing values
 * into the properties of conf/serveragent.config. The grid field of that JSON selects the API
 * host, the accounts host, the port and the environment. main calls initialActions before handle.
 * handlePostInstallation calls handle without initialActions and shuts the agent down instead of
 * rethrowing.
 */
package com.zoho.agent.utils;

import java.io.File;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PostInstallationAction {

	private static final Logger LOGGER = Logger.getLogger(PostInstallationAction.class.getName());

	/**
	 * Fixed when the class loads, before main runs, so the "." default set later by initialActions
	 * never reaches it. When agent.home is unset, the absolute current directory is used.
	 */
	private static final String HOME_PATH = System.getProperty("agent.home")!=null?System.getProperty("agent.home"):Paths.get("").toAbsolutePath().toString();
	private static final String CONF_PATH = HOME_PATH + File.separator + "conf";

	private static final String PRD_ID = "PRDID";
	private static final String AGENT_UID = "AGENTUID";
	private static final String AUTH_TOKEN = "AUTHTOKEN";

	private static final String CUSTOMER_ID = "CUSTOMERID";

	private static final String PROXY = "PROXY";
	private static final String PROXY_HOST = "PROXY_HOST";
	private static final String PROXY_PORT = "PROXY_PORT";
	private static final String PROXY_USERNAME = "PROXY_USERNAME";
	private static final String PROXY_PASSWORD = "PROXY_PASSWORD";

	private static final String HOST = "HOST";
	private static final String PORT = "PORT";
	private static final String ACCOUNTS_HOSTNAME = "ACCOUNTS_HOSTNAME";
	private static final String CLIENT_ID = "ACCOUNTKEY";
	private static final String CLIENT_SECRET_ID = "ACCOUNTID";

	private static final String CONNECTION_TIMEOUT = "CONNECTIONTIMEOUT";
	private static final String BATCH_SIZE = "BATCHSIZE";

	private static final String ENVIRONMENT = "ENVIRONMENT";
	private static final String X_CLUSTER = "XCLUSTER";
	private static final String DEV_HOST = "DEVHOST";
	
	private static final String STATUS_UPDATE_TIME = "STATUSUPDATETIME";
	
	/**
	 * If install.txt has no AUTHTOKEN key, nothing is written and the method returns normally. A
	 * null read result is treated as a missing install.txt.
	 */
	private static void updateConfFileFromInstallTxt() throws Exception {
		LOGGER.log(Level.INFO, "First Time Agent Startup");
		Properties installProperties = AgentUtils.readPropertyFile(CONF_PATH + File.separator + "install.txt");
		if (installProperties != null) {
			Properties properties = AgentUtils.readPropertyFile(CONF_PATH + File.separator + "serveragent.config");
			if (installProperties.containsKey(AUTH_TOKEN) && installProperties.get(AUTH_TOKEN) != null) {
				// values in install.txt may be wrapped in double quotes, which are stripped
				JSONObject jsonObject = new JSONObject(
						AgentCryptoUtil.decrypt(AgentUtils.getProperty(installProperties, AUTH_TOKEN, "")
								.replaceAll("^\"|\"$", "")
						));
				// getString throws if a key is absent, so token, grid, accountKey, accountId and
				// PRDID are all required. The token and account values are encrypted again before
				// they are stored. requireNonNull fails fast if serveragent.config could not be
				// read.
				Objects.requireNonNull(properties).setProperty(CUSTOMER_ID, AgentCryptoUtil.encrypt(jsonObject.getString("token")));
				String grid = jsonObject.getString("grid");
				LOGGER.log(Level.INFO, "Grid to which installation occurs :: {0}", grid);
				properties.setProperty(PROXY, AgentUtils.getProperty(installProperties, PROXY, "false"));
				properties.setProperty(PROXY_HOST, AgentUtils.getProperty(installProperties, PROXY_HOST, "").replaceAll("^\"|\"$", ""));
				// The proxy port defaults to "80" when install.txt omits it.
				properties.setProperty(PROXY_PORT, AgentUtils.getProperty(installProperties, PROXY_PORT, "80").replaceAll("^\"|\"$", ""));
				properties.setProperty(PROXY_USERNAME, AgentUtils.getProperty(installProperties, PROXY_USERNAME, "").replaceAll("^\"|\"$", ""));
				properties.setProperty(PROXY_PASSWORD, AgentUtils.getProperty(installProperties, PROXY_PASSWORD, "").replaceAll("^\"|\"$", ""));
				// Only a CSEZ grid with a DEVHOST entry takes its host from install.txt. Every
				// other grid uses the AnalyticsHost lookup, so "ME_IN" gives the ME_IN host, and
				// an unknown grid throws NullPointerException here.
				properties.setProperty(HOST, grid.equalsIgnoreCase("CSEZ") &&
						installProperties.containsKey(DEV_HOST)?installProperties.getProperty(DEV_HOST): Objects.requireNonNull(AnalyticsHost.getAnalyticsHost(grid)).getHost());
				properties.setProperty(CLIENT_ID, AgentCryptoUtil.encrypt(jsonObject.getString("accountKey")));
				properties.setProperty(CLIENT_SECRET_ID, AgentCryptoUtil.encrypt(jsonObject.getString("accountId")));
				// The port is 8443 for CSEZ and 443 for every other grid.
				properties.setProperty(PORT, grid.equalsIgnoreCase("CSEZ") ? "8443" : "443");
				properties.setProperty(AGENT_UID, AgentUtils.getProperty(installProperties, AGENT_UID, "DCAGENT"));
				// For CSEZ and LOCAL the grid string is kept as given, including its case. Any
				// other grid, including ME_LOCAL, becomes PROD.
				properties.setProperty(ENVIRONMENT, grid.equalsIgnoreCase("CSEZ") || grid.equalsIgnoreCase("LOCAL") ? grid : "PROD");
				// XCLUSTER is carried over only for CSEZ; for every other grid it is set to an
				// empty string.
				properties.setProperty(X_CLUSTER, grid.equalsIgnoreCase("CSEZ") && installProperties.containsKey(X_CLUSTER)?installProperties.getProperty(X_CLUSTER):"");
				properties.setProperty(PRD_ID, jsonObject.getString(PRD_ID));
				// These defaults apply only when install.txt omits the key.
				properties.setProperty(STATUS_UPDATE_TIME, AgentUtils.getProperty(installProperties, STATUS_UPDATE_TIME, "30000"));
				properties.setProperty(CONNECTION_TIMEOUT, AgentUtils.getProperty(installProperties, CONNECTION_TIMEOUT, "30000"));
				properties.setProperty(BATCH_SIZE, AgentUtils.getProperty(installProperties, BATCH_SIZE, "25000"));
				// The prefix-insensitive lookup means an ME_ grid shares the accounts host of its
				// plain region.
				properties.setProperty(ACCOUNTS_HOSTNAME, Objects.requireNonNull(AccountsHost.getAccountsHost(grid)).getHost());
				// The merged object still holds every key read from serveragent.config that was
				// not overwritten above.
				AgentUtils.loadPropFile(CONF_PATH + File.separator + "serveragent.config", properties);
			}
		} else {
			LOGGER.log(Level.SEVERE, "Install txt file is missing");
			// A missing install.txt is fatal, and the exception propagates through handle.
			throw new Exception("Install file missing");
		}
	}

	/**
	 * Logs and rethrows so the caller decides the outcome: main lets the exception escape, and
	 * handlePostInstallation shuts the agent down.
	 */
	public static void handle() throws Exception {
		try {
			LOGGER.log(Level.INFO,"Initialize the agent");
			updateConfFileFromInstallTxt();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error occurred in post installation actions",e);
			throw e;
		}
	}

	/**
	 * Defaults agent.home to "." and ensures a logs directory exists beneath it. mkdir creates
	 * only the final directory level, not any missing parents.
	 */
	private static void initialActions(){
		Properties prop = System.getProperties();
		if(!prop.containsKey("agent.home")){
			prop.put("agent.home", ".");
		}
		System.setProperties(prop);
		File logsDir = new File(System.getProperty("agent.home")+File.separator+"logs");
		if(!logsDir.exists()){
			logsDir.mkdir();
		}
	}

	/**
	 * Never throws: any failure from handle is logged and passed to the shared shutdown helper.
	 */
	public static void handlePostInstallation(){
		LOGGER.log(Level.INFO, "Handling post installation failure");
		try {
			handle();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Post installation failure handling failed", e);
			AgentUtils.shutDownAgentOnError();
		}
		LOGGER.log(Level.INFO, "Post installation failure handled");

	}

	/**
	 * initialActions runs first so that agent.home is set and the logs directory exists before
	 * setup starts. Any setup failure propagates out of main.
	 */
	public static void main(String[] args) throws Exception {
		LOGGER.log(Level.INFO, "Post installation handler started");
		initialActions();
		handle();
		LOGGER.log(Level.INFO, "Post installation handler ended");
	}
}
