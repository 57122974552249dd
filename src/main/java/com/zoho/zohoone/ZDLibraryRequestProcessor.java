/*
 * Answers each directory-library request with HTTP 501 and a JSON failure body naming
 * UNSUPPORTED_OPERATION, after logging the request's "action" parameter.
 */
package com.zoho.zohoone;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Requests to the directory library's handler URI (ZohoOneUtil.ZD_LIBRARY_REQUEST_URI). This agent
 * serves no directory-library operation, so each is answered as unsupported.
 */
public class ZDLibraryRequestProcessor
{
	private static final Logger LOGGER = Logger.getLogger(ZDLibraryRequestProcessor.class.getName());

	public static void processZDLibraryRequest(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			LOGGER.log(Level.INFO, "Directory library request not served: {0}", request.getParameter("action"));
			// Status and content type are set before getWriter, since they must precede the body.
			response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
			response.setContentType("application/json");
			// The body is {"result":"failure","error_code":"UNSUPPORTED_OPERATION"}.
			response.getWriter().print(new JSONObject().put("result", "failure").put("error_code", ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION.name()));
		}
		catch (IOException e)
		{
			// Only an IOException is caught; it is logged at WARNING and the response is left as
			// it stands.
			LOGGER.log(Level.WARNING, null, e);
		}
	}
}
