/*
 * Stand-in for the outside reporting-API Java client (com.adventnet.zoho.client.report): imports
 * a file into a table with a multipart POST (httpclient5), signed in with an OAuth access token
 * that it gets from the accounts server with the refresh token.
 */
package com.adventnet.zoho.client.report;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportClient {

	private final String serverURL;
	private final String accountsURL;
	private final String clientId;
	private final String clientSecret;
	private final String refreshToken;
	private String accessToken;
	private long accessTokenExpiry;
	private int connectionTimeOut = 30000;

	public ReportClient(String serverURL, String accountsURL, String clientId, String clientSecret, String refreshToken) {
		this.serverURL = serverURL;
		this.accountsURL = accountsURL;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.refreshToken = refreshToken;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public String getURI(String emailId, String dbName, String tableName) {
		return serverURL + "/api/" + encode(emailId) + "/" + encode(dbName) + "/" + encode(tableName);
	}

	private static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private CloseableHttpClient client() {
		return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectionRequestTimeout(Timeout.ofMilliseconds(connectionTimeOut))
				.setResponseTimeout(Timeout.ofMinutes(15)).build()).build();
	}

	private synchronized String getAccessToken() throws IOException, ServerException, ParseException {
		if (accessToken == null || System.currentTimeMillis() >= accessTokenExpiry) {
			HttpPost post = new HttpPost(accountsURL + "/oauth/v2/token");
			post.setEntity(new UrlEncodedFormEntity(List.of(new BasicNameValuePair("grant_type", "refresh_token"), new BasicNameValuePair("refresh_token", refreshToken),
					new BasicNameValuePair("client_id", clientId), new BasicNameValuePair("client_secret", clientSecret))));
			JSONObject token = execute(post);
			if (!token.has("access_token")) {
				throw new ServerException(401, 0, "No access token : " + token.optString("error"));
			}
			accessToken = token.getString("access_token");
			accessTokenExpiry = System.currentTimeMillis() + token.optLong("expires_in", 3600) * 1000 - 60000;
		}
		return accessToken;
	}

	private JSONObject execute(HttpPost post) throws IOException, ServerException, ParseException {
		try (CloseableHttpClient client = client()) {
			return client.execute(post, response -> {
				String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				JSONObject json;
				try {
					json = new JSONObject(body);
				} catch (JSONException ex) {
					throw new IOException(new ParseException("Unreadable reply (" + response.getCode() + ") : " + body, ex));
				}
				if (response.getCode() != 200) {
					JSONObject error = json.optJSONObject("response") != null ? json.getJSONObject("response").optJSONObject("error") : null;
					throw new IOException(new ServerException(response.getCode(), error != null ? error.optInt("code") : 0, error != null ? error.optString("message") : body));
				}
				return json;
			});
		} catch (IOException ex) {
			if (ex.getCause() instanceof ServerException) {
				throw (ServerException) ex.getCause();
			} else if (ex.getCause() instanceof ParseException) {
				throw (ParseException) ex.getCause();
			}
			throw ex;
		}
	}

	/**
	 * Imports the file (a zipped CSV when zipped is true) into the table at uri, with the given
	 * ZOHO_ parameters.
	 */
	public ImportResult importData(String uri, String importType, File file, Map<String, String> params, boolean zipped) throws IOException, ServerException, ParseException {
		HttpPost post = new HttpPost(uri + "?ZOHO_ACTION=IMPORT&ZOHO_OUTPUT_FORMAT=JSON&ZOHO_ERROR_FORMAT=JSON&ZOHO_API_VERSION=1.0");
		post.setHeader("Authorization", "Zoho-oauthtoken " + getAccessToken());
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addTextBody("ZOHO_IMPORT_TYPE", String.valueOf(importType));
		params.forEach((key, value) -> {
			if (value != null && !"ZOHO_IMPORT_TYPE".equals(key)) {
				builder.addTextBody(key, value, ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
			}
		});
		builder.addBinaryBody("ZOHO_FILE", file, zipped ? ContentType.create("application/zip") : ContentType.create("text/csv"), file.getName());
		post.setEntity(builder.build());
		JSONObject reply = execute(post);
		JSONObject response = reply.optJSONObject("response");
		if (response == null || response.optJSONObject("result") == null) {
			throw new ParseException("No import result : " + reply, null);
		}
		return new ImportResult(response.getJSONObject("result"));
	}
}
