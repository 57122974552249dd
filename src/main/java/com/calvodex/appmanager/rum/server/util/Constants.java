/*
 * Holds the RUM agent's configuration as static state, loaded from files under the server.home
 * directory and read back through static getters. initAppServerProps reads AppServer.properties,
 * resolves the agent host name and IP, builds the APM base URL, gets the API key (trading a stored
 * token with the APM server when one exists) and the proxy settings, and writes the file back when
 * a rewrite is flagged. checkAndChangePorts picks the agent port, and updateDefaultURI then builds
 * the shared query string and monitor-config URL from all of that state, so it must run after
 * them. The geo and script cache methods load XML, CSV and JavaScript resources, and
 * isValidAPMResponse records server rejections that getPushRUMDataUrl reads.
 */
package com.calvodex.appmanager.rum.server.util;

import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.rum.metrack.METrackerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the class is one configuration store shared by the whole agent
 * process.
 */
public class Constants {

	/**
	 * These three keep their defaults until initAppServerProps reads the matching apm.rum.*
	 * properties.
	 */
	private static boolean demo_setup = false;

	private static boolean extendSessionExpirationDuration = false;

	private static int pollInterval = 1;

	/**
	 * If server.home is unset this is null, and string concatenation turns every path below into
	 * one starting with "null".
	 */
	public static final String AGENT_HOME = System.getProperty("server.home");
	public static final String METRICS_FOLDER = AGENT_HOME + File.separator + "Metrics";
	public static final String DATA_FILE = METRICS_FOLDER + File.separator + "DataMetrics.txt";
	public static final String TRACE_FILE= METRICS_FOLDER + File.separator + "TraceMetrics.txt";
	public static final String APPSERVER_CONF_FILE = AGENT_HOME + File.separator + "conf" + File.separator + "AppServer.properties";
	public static final String ABOUT_PROPS_CONF_FILE = AGENT_HOME + File.separator + "conf" + File.separator + "About.properties";
	public static final String AWS_CONF_FILE = AGENT_HOME + File.separator + "conf" + File.separator + "awsadapterconf.properties";
	public static final String SSL_SERVER_FILE = AGENT_HOME + File.separator + "conf" + File.separator + "sslservers.properties";

	/**
	 * Defaults that stay in effect when initAppServerProps, checkAndChangePorts or setRumAgentId
	 * cannot replace them; rum_agent_id stays empty until setRumAgentId runs.
	 */
	private static String rum_agent_protocol = "http";
	private static String rum_version = "3.10";
	private static String rum_agent_hostname = "localhost";
	private static String rum_agent_ip = "localhost";
	private static String rum_agent_port = "7070";
	private static String rum_agent_id = "";

	private static String apm_host;
	private static int apm_https_port;
	public static final String APM_PROTOCOL = "https";
	private static String apm_apikey;
	private static String apm_url;

	private static String proxy_host;
	private static int proxy_port;
	private static String proxy_scheme;
	private static String proxy_username;
	private static String proxy_password;

	private static int geo_api_type = 0;	//0: static geo mapping data, greater than 0: resource from GeolocationAPIResources.xml
	private static String geo_api_url;
	private static boolean replaceUri;
	private static String geo_api_response_type;
	private static String geo_api_countryKey;
	private static String geo_api_countryCodeKey;
	private static String geo_api_ispKey;
	private static String geo_api_ipKey;

	/**
	 * Filled only by getStaticIPLocationMappingDetails and never cleared here, so a second load
	 * appends the CSV rows again while the map just overwrites equal keys.
	 */
	public static final Map<String, String> COUNTRY_NAME_MAP = new HashMap<String, String>();
	public static final List<IPBean> IP_BEAN_LIST = new ArrayList<IPBean>();

	/**
	 * Empty until updateRUMScriptInCache reads the script successfully.
	 */
	private static String rum_script="";

	public static final String ACCEPT_HEADER_NAME = "Accept";
	public static final String ACCEPT_HEADER_VALUE = "*/*";
	public static final String CONTENT_TYPE_HEADER_VALUE = "*/*";

	public static final String DATA_METRICS_URL = "rum/data";
	public static final String TRACE_METRICS_URL = "rum/trace";
	public static final String DATA_METRICS = "DataMetrics";
	public static final String TRACE_METRICS = "TraceMetrics";

	private static String defaultURI = "";
	/**
	 * updateDefaultURI appends to this builder without resetting it, so calling that method twice
	 * leaves two URLs joined together.
	 */
	private static StringBuilder monitoConfigURL = new StringBuilder();

	public static void initAppServerProps(){

		FileInputStream fis= null;
		boolean rewriteProps = false;
		// keys() is overridden to return the keys sorted through a TreeSet rather than in hash
		// order.
		Properties apmPortsProps = new Properties() {
			public synchronized Enumeration<Object> keys() {
				return Collections.enumeration(new TreeSet<Object>(super.keySet()));
			}
		};

		// Runs first so rum_version already holds the About.properties build version before any
		// URL uses it.
		setRUMBuildVersion();

		try {
			fis = new FileInputStream(new File(APPSERVER_CONF_FILE));
			apmPortsProps.load(fis);

			// Boolean.parseBoolean never throws, so only a non-integer poll interval reaches this
			// catch; the two flags are already set by then and pollInterval keeps its earlier
			// value.
			try {
				extendSessionExpirationDuration = Boolean.parseBoolean(apmPortsProps.getProperty("apm.rum.extend.session.duration", "false"));
				demo_setup = Boolean.parseBoolean(apmPortsProps.getProperty("apm.rum.demo", "false"));
				pollInterval = Integer.parseInt(apmPortsProps.getProperty("apm.rum.poll.interval", "1")); //No I18N
			} catch (Exception ex) {
				RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
			}
			// A non-empty apm.rum.version entry is removed and the file is flagged for rewrite;
			// the version comes only from About.properties.
			if(!"".equals(apmPortsProps.getProperty("apm.rum.version", ""))){
				apmPortsProps.remove("apm.rum.version");
				rewriteProps = true;
			}

			try {
				String agentName = apmPortsProps.getProperty("apm.rum.agentname", "");
				// An empty agentname falls back to the canonical host name, and a trailing dot is
				// cut, so "host.example.com." becomes "host.example.com"; any lookup failure gives
				// "localhost".
				rum_agent_hostname = "".equals(agentName) ? InetAddress.getLocalHost().getCanonicalHostName() : agentName;
				rum_agent_hostname = rum_agent_hostname.endsWith(".") ? rum_agent_hostname.substring(0, rum_agent_hostname.length() -1) : rum_agent_hostname;
			} catch (Exception e) {
				rum_agent_hostname = "localhost";
			}

			try{
				rum_agent_ip = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				rum_agent_ip = "localhost";
			}

			try {
				// Only the text "true", in any case, switches the protocol to https; any other
				// value leaves http.
				boolean isHttps =  Boolean.parseBoolean(apmPortsProps.getProperty("apm.rum.isHttps","false"));
				if (isHttps) {
					rum_agent_protocol = "https";
				}
			} catch (Exception e) {
				rum_agent_protocol = "http";
			}

			// Double quotes are removed, so a value written as "apm.local" with quotes becomes
			// apm.local.
			apm_host = apmPortsProps.getProperty("apm.host", "localhost").replace("\"", "");

			try {
				// A missing or non-numeric port falls back to 8443 after quotes are removed.
				apm_https_port = Integer.valueOf(apmPortsProps.getProperty("apm.https.port", "8443").replace("\"", ""));
			} catch (Exception e) {
				apm_https_port = 8443;
			}
			// apm_url must be set before getRUMAPIKey runs, because the token exchange posts to
			// apm_url plus "/rum/apikey".
			apm_url = APM_PROTOCOL + "://" + apm_host + ":" + apm_https_port;

			Properties keyprops = getRUMAPIKey(apmPortsProps);
			apm_apikey = keyprops.getProperty("value");
			// OR keeps a true already set by the version removal above.
			rewriteProps = rewriteProps || Boolean.parseBoolean(keyprops.getProperty("rewrite"));
			boolean proxyRequired = Boolean.parseBoolean(apmPortsProps.getProperty("proxy.required", "false"));
			// The proxy fields keep their earlier values, null or 0 at startup, unless
			// proxy.required is "true"; a missing or non-numeric proxy.port is swallowed and
			// leaves proxy_port unchanged.
			if (proxyRequired) {
				proxy_host = apmPortsProps.getProperty("proxy.host", "");
				try {
					proxy_port = Integer.parseInt(apmPortsProps.getProperty("proxy.port"));
				} catch (Exception e) {
				}
				try {
					proxy_scheme = (Boolean.valueOf(apmPortsProps.getProperty("proxy.ishttps","false")).booleanValue()) ? "https" : "http";
				} catch (Exception e) {
					proxy_scheme = "http";
				}

				proxy_username = apmPortsProps.getProperty("proxy.username", "");
				// keyprops is reused for the password lookup; its "value" and "rewrite" entries
				// are read the same way as for the API key.
				keyprops=Util.readEncryptedKey(apmPortsProps, "proxy.password", "proxy.password.encrypted");
				proxy_password=keyprops.getProperty("value");
				/*
				 * if 'rewriteProps' is false, we've to make sure that we check for the value of 'rewriteProps' in	  
				 * keyprops and accordingly update the 'rewriteProps' value but only if its false because we'e to 
				 * retain the value as 'true' if its already 'true' by some other operation... like updating the apikey above.
				 * */
				if(rewriteProps == false)
					rewriteProps = Boolean.parseBoolean(keyprops.getProperty("rewrite"));
			}

			try {
				// A non-numeric geo.api.type falls back to 0, the static mapping.
				geo_api_type = Integer.valueOf(apmPortsProps.getProperty("geo.api.type", "0"));
			} catch (Exception e) {
				geo_api_type = 0;
			}

		} catch (Exception e) {
			// Reached when the file cannot be opened or read; fields not yet reached keep their
			// defaults, and the finally block still closes the stream and may rewrite.
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Properties.store writes every key held in apmPortsProps, including an apm.apikey set
			// by getRUMAPIKey; with a null comment only the timestamp header comes before them.
			if (rewriteProps) {
				FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(APPSERVER_CONF_FILE);
                    apmPortsProps.store(fos, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
			}

		}

	}
	
	/**
	 * The caller reads "value" as the key and "rewrite" as the rewrite flag. With a non-empty
	 * token, the token is posted as a multipart text field; only HTTP 200 with status "success"
	 * stores apiKey and drops the token. Every other result returns empty Properties, so
	 * apm_apikey becomes null, the rewrite flag reads false and the token stays for the next
	 * start.
	 */
	private static Properties getRUMAPIKey(Properties apmPortsProps) {
		Properties keyprops = new Properties();
		String token = apmPortsProps.getProperty("token");
		if(token != null && !"".equals(token)){
			try {
				HTTPClient client = new HTTPClient(apm_url + "/rum/apikey");
				client.createClient();

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.addTextBody("token", token);
				client.doPost(builder.build());

				int responseCode = client.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK){
					// The body is trimmed before parsing; a missing status, apiKey or message
					// field throws a JSONException, which the catch below logs.
					String result = client.getResponse().trim();
					JSONObject response = new JSONObject(result);
					if("success".equals(response.getString("status"))){
						apmPortsProps.setProperty("apm.apikey", response.getString("apiKey"));
						apmPortsProps.remove("token");
						keyprops=Util.readEncryptedKey(apmPortsProps, "apm.apikey", "apm.apikey.encrypted");
					}else{
						RUMLog.log("AGENTLOG", " Constants :: getRUMAPIKey() :: Failed to get the API key :: Error code :: "+response.getString("message"));//No I18N
					}
				}else{
					RUMLog.log("AGENTLOG", " Constants :: getRUMAPIKey() :: API call failed with response code :: "+responseCode);//No I18N
				}
			} catch (Exception e) {
				RUMLog.log("AGENTLOG", " Constants :: getRUMAPIKey() :: API call failed :: Message :: "+e.getMessage());//No I18N
				RUMLog.log("STDERR", LogConstants.getStackTrace(e));
			}
			return keyprops;
		}else{
			return Util.readEncryptedKey(apmPortsProps, "apm.apikey", "apm.apikey.encrypted");
		}
	}

	/**
	 * On a missing file, read error or absent key, rum_version keeps its current value, "3.10" at
	 * startup.
	 */
	public static void setRUMBuildVersion(){
		FileInputStream fis = null;
		Properties aboutProps = new Properties();
		try{
			fis = new FileInputStream(new File(ABOUT_PROPS_CONF_FILE));
			aboutProps.load(fis);
			// If the file lacks the key or cannot be read, the "3.10" default stays.
			rum_version = aboutProps.getProperty("apm.rum.build.version", rum_version);
		} catch (Exception ex) {
			RUMLog.log("AGENTLOG", " Constants :: setRUMBuildVersion() :: Exception occurred while fetching RUM Build Number from About.properties.");//No I18N
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					RUMLog.log("STDERR", LogConstants.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * With key K, build version 3.10 and host h, defaultURI is
	 * "apikey=K&version=3.10&agentName=h". Values are joined without URL encoding, and
	 * geoAPIEnabled reflects geo_api_type at call time, so a fallback to static data counts only
	 * if updateGeoLocationAPIInCache ran first.
	 */
	public static void updateDefaultURI(){
		defaultURI = "apikey="+ apm_apikey + "&version="+rum_version+"&agentName="+rum_agent_hostname; //No I18N

		monitoConfigURL.append(apm_url).append("/rum/getmonitorconfig?"); //No I18N
		monitoConfigURL.append("method=getmonitorconfig&").append(defaultURI); //No I18N
		monitoConfigURL.append("&agentIP=").append(rum_agent_ip); //No I18N
		monitoConfigURL.append("&agentPort=").append(rum_agent_port).append("&agentProtocol=").append(rum_agent_protocol); //No I18N
		monitoConfigURL.append("&geoAPIEnabled=").append(geo_api_type > 0); //No I18N
	}

	/**
	 * Both port getters run whatever the protocol, so each may rewrite its own file with a free
	 * port even when that port is not used.
	 */
	public static void checkAndChangePorts(){
		int httpPort=getAgentHttpPort();
		int httpsPort=getAgentHttpsPort();
		if("https".equals(Constants.getRumAgentProtocol())){
			rum_agent_port=String.valueOf(httpsPort);
		}else{
			rum_agent_port=String.valueOf(httpPort);
		}
	}

	/**
	 * Reads webserver.port from the AWS adapter file; if that port is taken, Util.getAvailablePort
	 * is given it as a starting value and the result is written back. On an exception the last
	 * assigned port is returned, 7070 if parsing never finished.
	 */
	public static int getAgentHttpPort() {	
		int port = 7070;
		try {

			Properties rumAgentPortProps = Util.readProperties(Constants.AWS_CONF_FILE);
			port = Integer.parseInt(rumAgentPortProps.getProperty("webserver.port", "7070"));
			if (Util.isPortOccupied(port)) {
				port = Util.getAvailablePort(port);
				rumAgentPortProps.setProperty("webserver.port", String.valueOf(port));
				Util.writeProperties(rumAgentPortProps, Constants.AWS_CONF_FILE);
			}

		} catch (Exception ex) {
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}
		return port;

	}

	public static int getAgentHttpsPort() {	
		int port = 7443;
		try {

			Properties rumAgentPortProps = Util.readProperties(Constants.SSL_SERVER_FILE);
			// The value has comma-separated fields and only the first is the port; a rewrite
			// replaces the other two with the default ones.
			port = Integer.parseInt(rumAgentPortProps.getProperty("rumagent", "7443,www.vendor.example,0").split(",")[0]);
			if (Util.isPortOccupied(port)) {
				port = Util.getAvailablePort(port);
				rumAgentPortProps.setProperty("rumagent", String.valueOf(port)+",www.vendor.example,0");
				Util.writeProperties(rumAgentPortProps, Constants.SSL_SERVER_FILE);
			}

		} catch (Exception ex) {
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}
		return port;

	}

	/**
	 * Reading line by line and re-adding "\n" turns CRLF endings into LF and ends the text with a
	 * newline. Each $SESSIONTIMEOUT becomes 7200000 ms, or 4 * 60 * 60 * 1000 = 14400000 ms when
	 * the extended-session flag from initAppServerProps is set. On failure rum_script keeps its
	 * previous text.
	 */
	public static void updateRUMScriptInCache() {
		String scriptPath = Constants.AGENT_HOME + File.separator + "webengine" + File.separator + "default" + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "RUMScript.js";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(scriptPath));
			StringBuffer script = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				script.append(line + "\n");
			}
			int sessionExpireTimeInMs=7200000;
			if(Constants.isExtendSessionExpirationDuration()){
				sessionExpireTimeInMs=4 * 60 * 60 * 1000;
			}
			rum_script = script.toString().replace("$SESSIONTIMEOUT", String.valueOf(sessionExpireTimeInMs));
		} catch (Exception ex) {
			RUMLog.log("AGENTLOG", " Constants :: updateRUMScriptInCache() :: Exception while reading and storing RUMScript.js :: Message :: "+ex.getMessage());//No I18N
			RUMLog.log("AGENTLOG", " Constants :: updateRUMScriptInCache() :: Kindly restart RUM Agent!");//No I18N
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (Exception e) {
					RUMLog.log("STDERR", LogConstants.getStackTrace(e));
				}
			}
		}
	}
	public static void updateGeoLocationAPIInCache(){

		RUMLog.log("CONFIG", " RUM Agent GEO API type = "+geo_api_type);
		// The two checks are separate ifs, so when the API lookup fails and resets geo_api_type to
		// 0, the static data is loaded in the same call; a negative type loads neither.
		if(geo_api_type > 0){
			getUserGeoAPIResourceDetails();
		}
		if(geo_api_type == 0){
			getStaticIPLocationMappingDetails();
		}
	}

	/**
	 * Copies the attributes of the first GEO-API-DETAILS element whose resource equals
	 * geo_api_type. A non-numeric resource attribute throws and ends the search.
	 */
	private static void getUserGeoAPIResourceDetails(){
		boolean geoAPIDetailsUpdated = false;
		try{
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();

			File geoAPIResourceFile  = new File(Constants.AGENT_HOME + File.separator + "conf" + File.separator + "GeolocationAPIResources.xml");
			Document doc = db.parse(geoAPIResourceFile);
			doc.getDocumentElement().normalize();

			final NodeList nodeList = doc.getElementsByTagName("GEO-API-DETAILS");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element node = (Element) nodeList.item(i);
				int resource = Integer.parseInt(node.getAttribute("resource"));
				if (geo_api_type == resource) {
					RUMLog.log("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Resource present!");//No I18N
					geo_api_url = node.getAttribute("url");
					// replaceUri is true only when the method attribute is exactly "uri".
					replaceUri=("uri".equals(node.getAttribute("method")));
					geo_api_response_type = node.getAttribute("responseType");
					geo_api_countryKey = node.getAttribute("countryKey");
					geo_api_countryCodeKey = node.getAttribute("countryCodeKey");
					geo_api_ispKey = node.getAttribute("ispKey");
					geo_api_ipKey = node.getAttribute("ipKey");
					geoAPIDetailsUpdated = true;
					break;
				}
			}			

			RUMLog.debug("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Gelocation API Response type :: "+geo_api_response_type);//No I18N
			RUMLog.debug("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Gelocation API Country key :: "+geo_api_countryKey+" :: Country code key :: "+geo_api_countryCodeKey);//No I18N
			RUMLog.debug("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Gelocation API ISP Key :: "+geo_api_ispKey);//No I18N
			RUMLog.debug("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Gelocation API IP Key :: "+geo_api_ipKey);//No I18N
		}catch(Exception e){
			RUMLog.log("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Exception in reading Geo location API resources :: Message :: "+e.getMessage());//No I18N
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}finally{
			// No matching element, or any exception, resets geo_api_type to 0 so that the caller
			// loads the static mapping.
			if(!geoAPIDetailsUpdated){
				geo_api_type = 0;
				RUMLog.log("AGENTLOG", " Constants :: getUserGeoAPIResourceDetails() :: Geo location API resources :: Invalid format :: Going to use static GEO API Resource :: Type :: "+geo_api_type);//No I18N
			}
		}
	}

	/**
	 * The XML and CSV are read in separate try blocks, so a failure in one does not stop the
	 * other.
	 */
	private static void getStaticIPLocationMappingDetails() {
		
		try {

			DocumentBuilder db = SecurityUtil.getDocumentBuilder();

			File geolocationFile = new File(Constants.AGENT_HOME + File.separator + "conf" + File.separator + "GeoLocations.xml");
			Document doc = db.parse(geolocationFile);
			doc.getDocumentElement().normalize();

			final NodeList nodeList = doc.getElementsByTagName("GeoLocation");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element node = (Element) nodeList.item(i);
				// A repeated country_code keeps the name from the last element.
				COUNTRY_NAME_MAP.put(node.getAttribute("country_code"), node.getAttribute("country_name"));
			}

		} catch (Exception e) {
			RUMLog.log("AGENTLOG", " Constants :: getStaticIPLocationMappingDetails() :: Exception in reading Geo location XML file");//No I18N
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
		
		BufferedReader br = null;
		try {
			File countrycode_csv_file = new File(Constants.AGENT_HOME + File.separator + "conf" + File.separator + "CountryCode.csv");
			br = new BufferedReader(new FileReader(countrycode_csv_file));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Each line needs at least three comma-separated fields: start range, end range
				// and country code. A shorter line throws and ends reading, keeping the rows
				// already added. Fields are not trimmed, and a header line would be added as a
				// bean.
				String [] tokens = line.split(",");//No I18N
				IPBean bean = new IPBean();
				bean.setStartRange(tokens[0]);
				bean.setEndRange(tokens[1]);
				bean.setCountryCode(tokens[2]);
				IP_BEAN_LIST.add(bean);
			}
		} catch (Exception e) {
			RUMLog.log("AGENTLOG", " Constants :: getStaticIPLocationMappingDetails() :: Exception in reading Country code.csv");//No I18N
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (Exception e) {
					RUMLog.log("STDERR", LogConstants.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * Set by isValidAPMResponse or the setters; getPushRUMDataUrl compares errorMessage to
	 * APPMANGER_NOT_REACHABLE.
	 */
	private static String errorMessage ="";
	private static boolean rum_stop_datacollection = false;
	public static final String KEY_NOT_FOUND = "KEY NOT FOUND";
	public static final String UNMANAGED_MONITOR = "MONITOR IS EITHER UNMANAGED OR UNDER MAINTENANCE IN APPMANAGER";
	public static final String APPMANGER_NOT_REACHABLE = "APPMANAGER NOT REACHABLE";

	/**
	 * The METracker flag is set before RESULT is checked, so it applies even on failure.
	 * {"RESULT":"FAILED","MESSAGE":"KEY NOT FOUND"} returns false, sets the stop flag and stores
	 * the message. Unparseable JSON, or a missing RESULT or MESSAGE, stores "INVALID RESPONSE"
	 * without setting the stop flag. Success does not clear an earlier stop flag or message.
	 */
	public static boolean isValidAPMResponse(String responseFromAPM) {
		boolean isValid = false;
		try {
			JSONObject response = new JSONObject(responseFromAPM);
			METrackerUtil.setCollectMETrackData(Boolean.parseBoolean(response.optString("COLLECTMETRACKDATA", "false")));
			if(SUCCESSFUL.equals(response.getString(RESULT))){
				isValid = true;
			}else{
				String message = response.getString(MESSAGE);
				if(!"".equals(message) && message != null){
					rum_stop_datacollection = true;
					errorMessage = message;
				}
			}
		} catch (Exception ex) {
			errorMessage = "INVALID RESPONSE";
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}
		return isValid;
	}	

	public static String getPushRUMDataUrl(){
		boolean fetchAllMonitorDetails = false;	
		if(rum_stop_datacollection && APPMANGER_NOT_REACHABLE.equals(errorMessage)){
			fetchAllMonitorDetails = true;
		}

		return apm_url+"/rum/pushrumdata?method=pushrumdata&"+defaultURI+"&agentId="+rum_agent_id+"&fetchall="+fetchAllMonitorDetails; //No I18N
	}

	public static boolean isDemoSetup() {
		return demo_setup;
	}

	public static boolean isExtendSessionExpirationDuration() {
		return extendSessionExpirationDuration;
	}

	public static int getPollInterval() {
		return pollInterval;
	}

	public static String getRumAgentProtocol() {
		return rum_agent_protocol;
	}

	public static String getRumVersion() {
		return rum_version;
	}

	public static String getRumAgentId() {
		return rum_agent_id;
	}

	/**
	 * The push URL picks up the id current at the time getPushRUMDataUrl is called.
	 */
	public static void setRumAgentId(String id) {
		Constants.rum_agent_id = id;
	}

	public static String getApmHost() {
		return apm_host;
	}

	public static int getApmHttpsPort() {
		return apm_https_port;
	}

	public static String getApmApikey() {
		return apm_apikey;
	}

	public static String getApmUrl() {
		return apm_url;
	}

	public static String getProxyHost() {
		return proxy_host;
	}

	public static int getProxyPort() {
		return proxy_port;
	}

	public static String getProxyScheme() {
		return proxy_scheme;
	}

	public static String getProxyUsername() {
		return proxy_username;
	}

	public static String getProxyPassword() {
		return proxy_password;
	}

	public static int getGeoApiType() {
		return geo_api_type;
	}

	public static String getGeoApiUrl() {
		return geo_api_url;
	}

	public static boolean isReplaceUri() {
		return replaceUri;
	}

	public static String getGeoApiCountryKey() {
		return geo_api_countryKey;
	}

	public static String getGeoApiCountryCodeKey() {
		return geo_api_countryCodeKey;
	}

	public static String getGeoApiIspKey() {
		return geo_api_ispKey;
	}

	public static String getGeoApiIpKey() {
		return geo_api_ipKey;
	}

	public static String getRum_script() {
		return rum_script;
	}

	public static String getDefaultURI() {
		return defaultURI;
	}

	/**
	 * Returns the shared builder itself, so any append by a caller changes the URL for every other
	 * caller.
	 */
	public static StringBuilder getMonitoConfigURL() {
		return monitoConfigURL;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static void setErrorMessage(String errorMessage) {
		Constants.errorMessage = errorMessage;
	}

	public static boolean isRum_stop_datacollection() {
		return rum_stop_datacollection;
	}

	public static void setRum_stop_datacollection(boolean rum_stop_datacollection) {
		Constants.rum_stop_datacollection = rum_stop_datacollection;
	}

	/**
	 * Holds "7070" until checkAndChangePorts stores the chosen port.
	 */
	public static String getRUMAgentPort() {
		return rum_agent_port;
	}

	/**
	 * JSON field names and the success value checked by isValidAPMResponse.
	 */
	private static final String RESULT = "RESULT"; //No I18N
	private static final String SUCCESSFUL = "SUCCESSFUL"; //No I18N
	private static final String MESSAGE = "MESSAGE"; //No I18N
}
