package com.adventnet.wms.servercommon.dc;

import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * The grid endpoint of a server node, where the admin server pushes its grid operations
 * (provisioning, the grid access key, conf changes, grid events): the headers opr, x-gackey and
 * x-serverseckey and the request's parameters go to DC.handleGridOperation, whose result is the answer.
 */
public class GridServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(GridServlet.class.getName());
	private static final String[] HEADERS = {"opr", "x-gackey", "x-serverseckey"};

	public void service(HttpRequest request, HttpResponse response) throws Exception
	{
		Hashtable<String, String> header = new Hashtable<String, String>();
		for(String name : HEADERS)
		{
			if(request.getHeader(name) != null)
			{
				header.put(name, request.getHeader(name));
			}
		}
		boolean status = DC.handleGridOperation(header, request.getParameters());
		LOGGER.info("NS--> Grid operation " + header.get("opr") + " from " + request.getRemoteAddr() + " : " + status);
		response.write(String.valueOf(status));
	}
}
