/*
 * Stand-in for the OAuth 2 helper of the outside web-connector library (com.zoho.web): refreshes
 * an access token at the token URL (grant_type=refresh_token) with the JDK's HTTP client.
 */
package com.zoho.web.authentication;

import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ZWebOAuth2Auth {

	/**
	 * The domains a token URL may be on; the host must be one of them or end with "." + one.
	 */
	public static String[] oauthDomain = new String[0];

	/**
	 * clientAuthType BASIC sends the client id and secret in an Authorization header, any other
	 * type in the body. extraParamInBody is a JSON object of more body fields (may be null or
	 * empty). Returns the token endpoint's JSON reply (access_token, expires_in …).
	 */
	public static JSONObject refreshToken(String clientId, String clientSecret, String scope, String refreshToken, String refreshTokenURL, String clientAuthType, String extraParamInBody) throws ZWebConnectorException {
		URI uri = URI.create(refreshTokenURL);
		if (!isAllowedDomain(uri.getHost())) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.OAUTH_DOMAIN_NOT_ALLOWED, new Object[]{uri.getHost()}, null);
		}
		Map<String, String> body = new LinkedHashMap<>();
		body.put("grant_type", "refresh_token");
		body.put("refresh_token", refreshToken);
		if (scope != null && !scope.isEmpty()) {
			body.put("scope", scope);
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(60)).header("Content-Type", "application/x-www-form-urlencoded");
		if ("BASIC".equalsIgnoreCase(clientAuthType)) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8)));
		} else {
			body.put("client_id", clientId);
			body.put("client_secret", clientSecret);
		}
		if (extraParamInBody != null && !extraParamInBody.isEmpty()) {
			JSONObject extra = new JSONObject(extraParamInBody);
			extra.keySet().forEach(key -> body.put(key, String.valueOf(extra.get(key))));
		}
		String form = body.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(request.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new ZWebConnectorException(ZWebConnectorErrorCode.OAUTH_REFRESH_FAILED, new Object[]{response.statusCode()}, null);
			}
			JSONObject token = new JSONObject(response.body());
			if (!token.has("access_token")) {
				throw new ZWebConnectorException(ZWebConnectorErrorCode.OAUTH_REFRESH_FAILED, new Object[]{token.optString("error")}, null);
			}
			return token;
		} catch (ZWebConnectorException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.OAUTH_REFRESH_FAILED, new Object[]{ex.getMessage()}, ex);
		}
	}

	private static boolean isAllowedDomain(String host) {
		for (String domain : oauthDomain) {
			domain = domain.trim();
			if (!domain.isEmpty() && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))) {
				return true;
			}
		}
		return false;
	}
}
