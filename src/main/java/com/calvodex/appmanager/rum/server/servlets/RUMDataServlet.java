/*
 * Receives posts from application pages and buffers them in two static in-memory queues, which
 * DataProcessor empties through the drain getters. Bodies posted to rum/data get the client's
 * country, country code and ISP added before being queued, while bodies posted to rum/trace are
 * queued as sent. Location comes either from a local table of IP ranges or from a configured HTTP
 * geolocation service, chosen by Constants.getGeoApiType().
 */
package com.calvodex.appmanager.rum.server.servlets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.IPBean;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.RUMLog;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * This servlet is used to receive the data metrics and trace details and put it
 * into RAM queue
 */
public class RUMDataServlet extends HttpServlet{

	/**
	 * This queue is used to store the data metrics details sent by application
	 * pages
	 */
	private static ConcurrentLinkedQueue<JsonObject> dataQueue = new ConcurrentLinkedQueue<JsonObject>();

	/**
	 * This queue is used to store the trace details sent by application pages
	 */
	private static ConcurrentLinkedQueue<JsonObject> traceQueue = new ConcurrentLinkedQueue<JsonObject>();

	/**
	 * Convert json string to POJO class
	 */
	private static Gson gson = new Gson();

	/**
	 * The service method gets invoked when any incoming HTTP request reaches
	 * this Class.
	 * 
	 * @param request
	 *            An instance of HttpRequest
	 * @param response
	 *            An instance of HttpResponse
	 */
	@Override
	public void service(HttpRequest request, HttpResponse response) throws Exception {
		try {
			JsonObject requestBody = null;

			// A body that isn't a JSON object makes Gson throw, so the request is logged and
			// dropped. Bodies sent to other URLs are parsed but not queued.
			if (request.getBody() != null) {
				requestBody = gson.fromJson(request.getBodyAsString(), JsonObject.class);
 
				if ("rum/data".equalsIgnoreCase(request.getRequestURL())) { // No I18N
					// Location is added before queuing, so a body without sessionInfo throws from
					// there and is not queued.
					getClientGeoLocationDetails(request, requestBody);
					RUMLog.debug("SERVLET", " RUMDataServlet :: service() ::DATAMETRICS :: " + requestBody);
					dataQueue.add(requestBody);
				} else if ("rum/trace".equalsIgnoreCase(request.getRequestURL())) { // No I18N
					RUMLog.debug("SERVLET", " RUMDataServlet :: service() ::TRACE METRICS :: " + requestBody);
					traceQueue.add(requestBody);
				}
				
			} 
		} catch (Exception e) {
			RUMLog.log("SERVLET", " RUMDataServlet :: service() :: Failed to process data metrics request :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
		// Reached after any failure too, so every reply carries the CORS header and is closed
		// without an error status.
		response.addHeader("Access-Control-Allow-Origin", "*"); //No I18N
		response.close();
	}

	/**
	 * @return The data metrics taken out of the queue,
	 */
	public static ConcurrentLinkedQueue<JsonObject> getDatametricsQueue() {
		return drain(dataQueue);
	}

	/**
	 * @return The trace details taken out of the queue
	 */
	public static ConcurrentLinkedQueue<JsonObject> getTracemetricsQueue() {
		return drain(traceQueue);
	}

	/**
	 * Moves items one poll at a time into a new queue, so the getters hand back a separate queue.
	 * The source keeps only items added after its last poll returned null.
	 */
	private static ConcurrentLinkedQueue<JsonObject> drain(ConcurrentLinkedQueue<JsonObject> source) {
		ConcurrentLinkedQueue<JsonObject> queue = new ConcurrentLinkedQueue<JsonObject>();
		JsonObject item;
		while ((item = source.poll()) != null) {
			queue.add(item);
		}
		return queue;
	}

	private void getClientGeoLocationDetails(HttpRequest request, JsonObject json) {
		String countryCode = "", countryName = "", ispName = "";
		String ipAddress = request.getHeader("X-FORWARDED-FOR"); // No I18N

		if (ipAddress == null || "".equals(ipAddress)) { // No I18N
			ipAddress = request.getRemoteAddr();
		} else {
			ipAddress = ipAddress.split(",")[0]; // No I18N
		}

		// With no address at all, the three session fields are set to empty strings and no lookup
		// is made.
		if (ipAddress == null || "".equals(ipAddress)) { // No I18N
			JsonObject sessionData = json.getAsJsonObject("sessionInfo");
			sessionData.addProperty("country", countryName);
			sessionData.addProperty("countryCode", countryCode);
			sessionData.addProperty("isp", ispName);
			return;
		}

		try {
			if (Constants.getGeoApiType() == 0) {
				countryCode = getCountryCode(ipAddress);

				countryName = Constants.COUNTRY_NAME_MAP.get(countryCode);
				// A code absent from the map, including the "0" returned when no range matches, is
				// named Others.
				countryName = (countryName != null) ? countryName : "Others"; // No I18N
			} else {
				String api_url = getGeolocationAPI(ipAddress);
				HttpGet get = new HttpGet(api_url);

				try (CloseableHttpClient httpclient = HttpClients.createDefault()) {

					// Host and port come from the configured geolocation URL, while path and query
					// come from getGeolocationAPI. The scheme is https only when that URL starts
					// with https.
					String scheme = "http";
					if (Constants.getGeoApiUrl().startsWith("https")) { // No I18N
						scheme = "https";
					}
					URL apiurl = new URL(Constants.getGeoApiUrl());
					HttpHost target = new HttpHost(scheme, apiurl.getHost(), apiurl.getPort());
					try (CloseableHttpResponse response = httpclient.execute(target, get)) {

						HttpEntity entity = response.getEntity();
						String apiResponse = EntityUtils.toString(entity);

						JsonObject geoData = gson.fromJson(apiResponse, JsonObject.class);
						// A key missing from the reply throws; fields read before it keep their
						// values and the rest stay empty.
						countryCode = geoData.get(Constants.getGeoApiCountryCodeKey()).getAsString();
						countryName = geoData.get(Constants.getGeoApiCountryKey()).getAsString();
						ispName = geoData.get(Constants.getGeoApiIspKey()).getAsString();
					}
				}

			}
		} catch (Exception ex) {
			RUMLog.log("SERVLET", " RUMDataServlet :: getClientGeoLocationDetails() :: Exception in getting location data :: Message :: "
					+ ex.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}

		JsonObject sessionData = json.getAsJsonObject("sessionInfo");
		sessionData.addProperty("country", countryName);
		sessionData.addProperty("countryCode", countryCode);
		sessionData.addProperty("isp", ispName);
	}

	private long convertIpToLong(String ipAddress) {
		long ipLongValue = 0;

		try {
			String[] tokens = ipAddress.split("\\.");

			for (int i = 0; i < tokens.length; i++) {
				int power = 3 - i;
				ipLongValue += (Integer.parseInt(tokens[i]) * Math.pow(256, power));
			}
		} catch (Exception ex) {
			ipLongValue = 0;
		}

		return ipLongValue;
	}

	private String getCountryCode(String ipAddress) {
		long ipLongValue = convertIpToLong(ipAddress);

		// Scans the list in order and returns the first range containing the value, bounds
		// included.
		for (int i = 0; i < Constants.IP_BEAN_LIST.size(); i++) {
			IPBean bean = Constants.IP_BEAN_LIST.get(i);

			if (ipLongValue >= bean.getStartRange() && ipLongValue <= bean.getEndRange()) {
				return bean.getCountryCode();
			}
		}

		return "0";
	}

	private static String getGeolocationAPI(String ipAddress) {
		String api_url = Constants.getGeoApiUrl();
		String encodedIp = encodeUrlValue(ipAddress.trim());

		// With replacement on, the {query} placeholder in the configured URL is swapped for the
		// encoded address and no parameter is appended.
		if (Constants.isReplaceUri()) {
			api_url = api_url.replace("{query}", encodedIp);
			return api_url;
		}

		StringBuilder builder = new StringBuilder(api_url);
		// Otherwise the address becomes a query parameter. With an IP key of ip, a URL ending
		// /lookup?fmt=json becomes /lookup?fmt=json&ip=1.2.3.4.
		if (api_url.contains("?")) {
			builder.append("&");
		} else {
			builder.append("?");
		}

		builder.append(Constants.getGeoApiIpKey()).append("=").append(encodedIp);

		return builder.toString();
	}

	private static String encodeUrlValue(String value) {
		try {
			// UTF-8 is a charset every Java platform supports, so the checked exception is only
			// rewrapped as unchecked.
			return URLEncoder.encode(value, "UTF-8"); // No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
