/*
 * Builds the JSON-like text sent back to the web client and writes it to the servlet response.
 * getResponse and the ACSActivityException overload wrap a payload in a one-element list of
 * module, objType and objString, then serialize it with HttpDataWraper. The other two builders go
 * through AjaxResponse and AjaxMessageObject instead. writeResponse sends any of these strings.
 */
package com.zoho.acs.api.webclient.util;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.acs.api.ACSActivityException;
import com.zoho.acs.api.webclient.util.communication.AjaxMessageObject;
import com.zoho.acs.api.webclient.util.communication.AjaxResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Hashtable;

public class AjaxUtil
{
	public static String getResponse(String module, Object obj)
	{
		Hashtable responseObj = new Hashtable();
		responseObj.put("module", module);
		// objType is always "object" here, whatever obj really is, unlike AjaxMessageObject, which
		// picks the type from the value's class.
		responseObj.put("objType", "object");
		responseObj.put("objString", obj);
	    ArrayList al = new ArrayList();
	    al.add(responseObj);
		return HttpDataWraper.getString(al);
	}
	public static String getErrorResponse(String module, ACSActivityException aae){
		Hashtable responseObj = new Hashtable();
		responseObj.put("module", module);
		responseObj.put("objType", "error");
		// The error payload is the table returned by the exception's getHash.
		responseObj.put("objString", aae.getHash());
		ArrayList al =  new ArrayList();
		al.add(responseObj);
		return HttpDataWraper.getString(al);
	}
	/**
	 * exp must not be null; an exception without a message is reported without one.
	 */
	public static String getErrorResponse(String module, String errorMsg, Exception exp)
	{
		Hashtable error = new Hashtable();
		error.put("errorMessage", errorMsg);
		if (exp.getMessage() != null)
		{
			error.put("exception", exp.getMessage());
		}
		AjaxResponse ajr = new AjaxResponse();
		// The three-argument AjaxMessageObject constructor labels the message "error" and leaves
		// escaping off.
		ajr.add(new AjaxMessageObject(module, "error", error));
		return ajr.toString();
	}
	public static String getSuccessResponse(String module, String message)
	{
		Hashtable msg = new Hashtable();
		msg.put("message", message);
		AjaxResponse ajr = new AjaxResponse();
		ajr.add(new AjaxMessageObject(module, "success", msg));
		return ajr.toString();
	}
	
	public static boolean writeResponse(HttpServletResponse response, String str)
	{
		try
		{
			response.setContentType("application/json; charset=UTF-8");
			// The JSON is served as an attachment, and X-Download-Options noopen tells browsers
			// not to open it in place.
			response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
			response.setHeader("X-Download-Options","noopen");
			response.getWriter().print(str);
			return true;
		}
		catch(Exception exp)
		{
			return false;
		}
	}
}
