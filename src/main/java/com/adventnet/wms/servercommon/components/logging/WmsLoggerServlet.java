package com.adventnet.wms.servercommon.components.logging;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.util.Hashtable;

/**
 * The service log's admin endpoint of a server node (/wmslogger): the header opr and the request's parameters go to
 * WmsLogger.handleAdminOperation, whose map (status, result) is the answer.
 */
public class WmsLoggerServlet extends HttpServlet
{
	public void service(HttpRequest request, HttpResponse response) throws Exception
	{
		Hashtable<String, String> header = new Hashtable<String, String>();
		if(request.getHeader("opr") != null)
		{
			header.put("opr", request.getHeader("opr"));
		}
		response.write(HttpDataWraper.getString(WmsLogger.handleAdminOperation(header, request.getParameters())));
	}
}
