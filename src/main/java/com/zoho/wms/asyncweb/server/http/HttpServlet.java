package com.zoho.wms.asyncweb.server.http;

/**
 * A servlet of the async web server. The server reads the whole request body, then calls service on
 * one of its worker threads. One instance serves every URL mapped to its class.
 */
public abstract class HttpServlet {

	public abstract void service(HttpRequest request, HttpResponse response) throws Exception;
}
