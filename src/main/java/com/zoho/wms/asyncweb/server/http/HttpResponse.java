package com.zoho.wms.asyncweb.server.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the headers and the body of a reply; close() sends them.
 */
public class HttpResponse {

	private final HttpExchange exchange;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private int status = 200;
	private boolean closed = false;

	public HttpResponse(HttpExchange exchange) {
		this.exchange = exchange;
	}

	public void addHeader(String name, String value) {
		exchange.getResponseHeaders().add(name, value);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void write(String data) {
		body.writeBytes(data.getBytes(StandardCharsets.UTF_8));
	}

	public void write(byte[] data) {
		body.writeBytes(data);
	}

	/**
	 * Sends the status, the added headers and the body written so far, and ends the exchange.
	 */
	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			byte[] data = body.toByteArray();
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(data);
				}
			}
		} finally {
			exchange.close();
		}
	}
}
