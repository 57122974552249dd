package com.zoho.wms.asyncweb.server.http;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A request whose body has been read in full.
 */
public class HttpRequest {

	private final HttpExchange exchange;
	private final byte[] body;

	public HttpRequest(HttpExchange exchange, byte[] body) {
		this.exchange = exchange;
		this.body = body;
	}

	/**
	 * @return The body, or null when the request has none
	 */
	public byte[] getBody() {
		return (body == null || body.length == 0) ? null : body;
	}

	public String getBodyAsString() {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * @return The path without the leading "/" and without the query, e.g. rum/data
	 */
	public String getRequestURL() {
		String path = exchange.getRequestURI().getPath();
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/**
	 * @return The header's first value, matched case-insensitively; null when absent
	 */
	public String getHeader(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * @return The first value of the parameter, URL-decoded, from the query string or else from a
	 *         form-encoded body; null when absent
	 */
	public String getParameter(String name) {
		String value = findParameter(exchange.getRequestURI().getRawQuery(), name);
		String type = getHeader("Content-Type");
		if (value == null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			value = findParameter(getBodyAsString(), name);
		}
		return value;
	}

	private static String findParameter(String params, String name) {
		if (params == null) {
			return null;
		}
		for (String pair : params.split("&")) {
			String[] kv = pair.split("=", 2);
			if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
				return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			}
		}
		return null;
	}

	public String getRemoteAddr() {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}
}
