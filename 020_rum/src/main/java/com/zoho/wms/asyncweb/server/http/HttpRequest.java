package com.zoho.wms.asyncweb.server.http;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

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
		return getParameters().get(name);
	}

	/**
	 * @return Every parameter of the query string and of a form-encoded body, URL-decoded; the
	 *         first value of each name is kept
	 */
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		addParameters(params, exchange.getRequestURI().getRawQuery());
		String type = getHeader("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			addParameters(params, getBodyAsString());
		}
		return params;
	}

	private static void addParameters(Hashtable<String, String> params, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			params.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	public String getRemoteAddr() {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}
}
