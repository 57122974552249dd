/*
 * Stand-in for the default connection of the outside web-connector library (com.zoho.web), on
 * the JDK's HTTP client.
 */
package com.zoho.web.connection;

import com.zoho.fileparser.NodeTable;
import com.zoho.web.authentication.ZWebOAuth2Auth;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;
import com.zoho.web.fileconversion.ZWebFileConversionMain;
import com.zoho.web.parameter.ZWebURLParameter;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZWebDefaultURLConnection implements ZWebURLConnection {

	private final boolean isOAuth;
	private final ZWebURLParameter[] parameters;
	private final int timeOut;
	private final JSONObject oauthDetails;
	private final long pageLimit;
	private String accessToken;
	private String refreshToken;
	private long expiryTime;
	private boolean refreshTokenExpired;
	private String nextPagePath;
	private List<String> jsonNodeList = new ArrayList<>();

	/**
	 * oauthDetails (for isOAuth) holds CLIENTID, CLIENTSECRET, SCOPE, REFRESHTOKEN, ACCESSTOKEN,
	 * REFRESHTOKENURL, CLIENTAUTHTYPE, EXTRAPARAMINBODY and OAUTHDOMAINS. expiryTime is when the
	 * access token expires (ms). pageLimit bounds the pages of downloadPage (0: no bound).
	 */
	public ZWebDefaultURLConnection(boolean isOAuth, ZWebURLParameter[] parameters, int timeOut, JSONObject oauthDetails, long expiryTime, long pageLimit) {
		this.isOAuth = isOAuth;
		this.parameters = parameters == null ? new ZWebURLParameter[0] : parameters;
		this.timeOut = timeOut;
		this.oauthDetails = oauthDetails;
		this.expiryTime = expiryTime;
		this.pageLimit = pageLimit;
		if (oauthDetails != null) {
			this.accessToken = oauthDetails.optString("ACCESSTOKEN", null);
			this.refreshToken = oauthDetails.optString("REFRESHTOKEN", null);
		}
	}

	/**
	 * The dot path, in each JSON page, of the next page's URL.
	 */
	public void setNextPagePath(String nextPagePath) {
		this.nextPagePath = nextPagePath;
	}

	private void refreshIfExpired() throws ZWebConnectorException {
		if (!isOAuth || (accessToken != null && System.currentTimeMillis() < expiryTime)) {
			return;
		}
		ZWebOAuth2Auth.oauthDomain = oauthDetails.optString("OAUTHDOMAINS").split(",");
		JSONObject token = ZWebOAuth2Auth.refreshToken(oauthDetails.optString("CLIENTID"), oauthDetails.optString("CLIENTSECRET"), oauthDetails.optString("SCOPE"), refreshToken,
				oauthDetails.optString("REFRESHTOKENURL"), oauthDetails.optString("CLIENTAUTHTYPE"), oauthDetails.optString("EXTRAPARAMINBODY"));
		accessToken = token.getString("access_token");
		refreshToken = token.optString("refresh_token", refreshToken);
		expiryTime = System.currentTimeMillis() + token.optLong("expires_in", 3600) * 1000;
		refreshTokenExpired = true;
	}

	@Override
	public HttpResponse<InputStream> request(String url, String method, String payload) throws ZWebConnectorException {
		refreshIfExpired();
		StringBuilder target = new StringBuilder(url);
		HttpRequest.Builder builder = HttpRequest.newBuilder().timeout(Duration.ofMillis(timeOut));
		for (ZWebURLParameter parameter : parameters) {
			if (ZWebURLParameter.HEADER.equalsIgnoreCase(parameter.getType())) {
				builder.header(parameter.getName(), parameter.getValue());
			} else {
				target.append(target.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameter.getName(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
			}
		}
		if (accessToken != null) {
			builder.header("Authorization", "Bearer " + accessToken);
		}
		if ("POST".equalsIgnoreCase(method)) {
			builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(payload == null ? "" : payload));
		}
		try {
			HttpResponse<InputStream> response = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofMillis(timeOut)).build()
					.send(builder.uri(URI.create(target.toString())).build(), HttpResponse.BodyHandlers.ofInputStream());
			if (response.statusCode() >= 400) {
				response.body().close();
				throw new ZWebConnectorException(ZWebConnectorErrorCode.URL_REQUEST_FAILED, new Object[]{response.statusCode()}, null);
			}
			return response;
		} catch (ZWebConnectorException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.URL_REQUEST_FAILED, new Object[]{ex.getMessage()}, ex);
		}
	}

	@Override
	public File downloadPage(String url, int method, Long maxSize, JSONObject payload, ZWebFileConversionMain conversion, List<String> rowHeaders, List<String> rowNodes, Boolean retainColumns) throws ZWebConnectorException {
		List<Map<String, String>> records = new ArrayList<>();
		long size = 0;
		String pageUrl = url;
		for (int page = 0; pageUrl != null && !pageUrl.isEmpty() && (pageLimit <= 0 || page < pageLimit); page++) {
			String body;
			try (InputStream in = request(pageUrl, method == 1 ? "POST" : "GET", payload == null ? null : payload.toString()).body()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (ZWebConnectorException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ZWebConnectorException(ZWebConnectorErrorCode.URL_REQUEST_FAILED, new Object[]{ex.getMessage()}, ex);
			}
			size += body.length();
			if (maxSize != null && size > maxSize) {
				throw new ZWebConnectorException(ZWebConnectorErrorCode.FILE_SIZE_EXCEEDED, new Object[]{maxSize}, null);
			}
			JSONObject json = new JSONObject(body);
			records.addAll(NodeTable.fromJSON(json, conversion != null ? conversion.getRowNodesPath() : null));
			Object next = nextPagePath == null ? null : ZWebFileConversionMain.getNode(json, nextPagePath);
			pageUrl = next == null || next == JSONObject.NULL ? null : URI.create(pageUrl).resolve(String.valueOf(next)).toString();
		}
		Map<String, String> dispMap = new HashMap<>();
		if (rowNodes != null && rowHeaders != null) {
			for (int i = 0; i < rowNodes.size() && i < rowHeaders.size(); i++) {
				dispMap.put(rowNodes.get(i), rowHeaders.get(i));
			}
		}
		try {
			File csv = File.createTempFile("page", ".csv");
			try (Writer writer = Files.newBufferedWriter(csv.toPath(), StandardCharsets.UTF_8)) {
				jsonNodeList = NodeTable.writeCSV(records, rowNodes != null ? rowNodes : conversion != null ? conversion.getAllowedNodes() : null, dispMap, retainColumns, writer);
			}
			return csv;
		} catch (Exception ex) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.FILE_CONVERSION_FAILED, null, ex);
		}
	}

	@Override
	public List<String> getJsonNodeList() {
		return jsonNodeList;
	}

	@Override
	public boolean isRefreshTokenExpired() {
		return refreshTokenExpired;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public long getExpiryTime() {
		return expiryTime;
	}
}
