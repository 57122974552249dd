package com.zoho.wms.asyncweb.server.http;

import com.sun.net.httpserver.HttpExchange;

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

	public String getRemoteAddr() {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}
}
