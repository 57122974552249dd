package com.zoho.wms.asyncweb.server.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * A request whose headers are in; its body is read in full when first asked for, so a stream-mode request
 * (x-streammode: 1) whose chunked body is still open reaches its servlet too.
 */
public class HttpRequest {

	private final HttpExchange exchange;
	private byte[] body;

	public HttpRequest(HttpExchange exchange) {
		this.exchange = exchange;
	}

	/**
	 * @return The body, or null when the request has none
	 */
	public byte[] getBody() {
		if (body == null) {
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return body.length == 0 ? null : body;
	}

	public String getBodyAsString() {
		getBody();
		return new String(body, StandardCharsets.UTF_8);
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
