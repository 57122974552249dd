/*
 * Wraps a single request. Construct it with the URL, call createClient, then call doGet or doPost
 * once, then read getResponseCode and getResponse. execute closes the client in its finally block,
 * so each further request needs createClient called again first. The first 200 reply in the
 * process also records METrackerUtil's connectivity time.
 */
package com.calvodex.appmanager.rum.server.util;

import com.calvodex.appmanager.rum.metrack.METrackerUtil;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;

/**
 * One request to the monitoring server, through the proxy of AppServer.properties when one is set.
 * The server's certificate is checked against the JVM's trust store (javax.net.ssl.trustStore).
 */
public class HTTPClient {

	private final String url;
	private CloseableHttpClient client;
	/**
	 * The -1 code and "" body remain when the request throws before a reply is read.
	 */
	private int responseCode = -1;
	private String response = "";

	public HTTPClient(String url) {
		this.url = url;
	}

	public void createClient() {
		// Only the response timeout is set, at two minutes; other timeouts keep the library
		// defaults.
		HttpClientBuilder builder = HttpClients.custom()
				.setDefaultRequestConfig(RequestConfig.custom().setResponseTimeout(Timeout.ofMinutes(2)).build());
		// When Util.isEmpty reports the proxy host empty, requests go direct; credentials are
		// added only for a non-empty user name and are scoped to that proxy host.
		if (!Util.isEmpty(Constants.getProxyHost())) {
			HttpHost proxy = new HttpHost(Constants.getProxyScheme(), Constants.getProxyHost(), Constants.getProxyPort());
			builder.setProxy(proxy);
			if (!Util.isEmpty(Constants.getProxyUsername())) {
				BasicCredentialsProvider credentials = new BasicCredentialsProvider();
				// A proxy user name needs a non-null password here, since toCharArray is called on
				// it.
				credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(Constants.getProxyUsername(), Constants.getProxyPassword().toCharArray()));
				builder.setDefaultCredentialsProvider(credentials);
			}
		}
		client = builder.build();
	}

	public void doPost(HttpEntity entity) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		execute(post);
	}

	public void doGet() throws Exception {
		execute(new HttpGet(url));
	}

	private void execute(ClassicHttpRequest request) throws Exception {
		request.setHeader(Constants.ACCEPT_HEADER_NAME, Constants.ACCEPT_HEADER_VALUE);
		try {
			// The handler copies the code and the whole body while the response is still open; a
			// reply without an entity leaves the body "".
			client.execute(request, reply -> {
				responseCode = reply.getCode();
				response = reply.getEntity() == null ? "" : EntityUtils.toString(reply.getEntity());
				return null;
			});
		} finally {
			client.close();
		}
		// Only the part before '?' is logged, which keeps query parameters such as agentId out of
		// the access log.
		RUMLog.debug("APMACCESSLOG", " HTTPClient :: " + request.getMethod() + " " + url.split("\\?")[0] + " :: Response code :: " + responseCode);
		// This is set only once, so later 200 replies keep the first time.
		if (responseCode == 200 && METrackerUtil.getApmConnectivityTime() == -1L) {
			METrackerUtil.setApmConnectivityTime(System.currentTimeMillis());
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
