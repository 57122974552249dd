/*
 * Builds response strings by wrapping a module name and a payload in an AjaxResponse that holds
 * one AjaxMessageObject, and writes strings to a servlet response's writer. The error and success
 * builders put their text in a Hashtable tagged "error" or "success". The three-argument
 * writeResponse packs the module and object into a one-entry list, converts it with
 * HttpDataWraper.getString, and passes the result to writeJsonFormattedResponse. Each write method
 * catches any exception and returns false instead of throwing.
 */
package com.adventnet.wms.webclient.util;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.webclient.communication.AjaxMessageObject;
import com.adventnet.wms.webclient.communication.AjaxResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class AjaxUtil
{
	
	public static String getResponse(String module,Object obj)
	{
		AjaxResponse ajr = new AjaxResponse();
		ajr.add(new AjaxMessageObject(module,obj));
		return ajr.toString();
	}
	
	public static String getErrorResponse(String module,String errorMsg, Exception exp)
	{
		Hashtable error = new Hashtable();
		error.put("errorMessage", errorMsg);
		// Hashtable rejects null values, so errorMsg and exp must be non-null or this throws
		// NullPointerException; a null exception message is left out.
		if (exp.getMessage() != null)
		{
			error.put("exception", exp.getMessage());
		}
		AjaxResponse ajr = new AjaxResponse();
		ajr.add(new AjaxMessageObject(module,"error",error));
		return ajr.toString();
	}
	
	public static String getSuccessResponse(String module,String message)
	{
		Hashtable msg = new Hashtable();
		msg.put("message", message);
		AjaxResponse ajr = new AjaxResponse();
		ajr.add(new AjaxMessageObject(module,"success",msg));
		return ajr.toString();
	}
	
	/**
	 * Prints the string as given, without setting a content type or headers, so whatever the
	 * response already carries is kept; the writer is neither flushed nor closed here.
	 */
	public static boolean writeResponse(HttpServletResponse response, String str)
	{
		try
		{
			PrintWriter out = response.getWriter();
			out.print(str);
			return true;
		}
		catch (Exception exp)
		{
			return false;
		}
	}

	public static boolean writeResponse(HttpServletResponse response,String module, Object obj)
	{
		try
		{
			// The keys objType, module and objString give the single list entry its shape; a null
			// module or obj makes Hashtable.put throw, which is caught and reported as false.
			Hashtable ht = new Hashtable();
			ht.put("objType", "object");
			ht.put("module", module);
			ht.put("objString", obj);
        
			ArrayList al = new ArrayList();
			al.add(ht);
			return writeJsonFormattedResponse(response, HttpDataWraper.getString(al));
		}
		catch (Exception exp)
		{
			return false;
		}
	}	

	public static boolean writeJsonFormattedResponse(HttpServletResponse response, String str)
	{
		try
		{
			// The content type is set before getWriter so that the UTF-8 charset applies to the
			// writer; the two headers make browsers save the body as a download named test.txt
			// rather than open it.
			response.setContentType("application/json; charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
			response.setHeader("X-Download-Options", "noopen");
			PrintWriter out = response.getWriter();
			out.print(str);
			return true;
		}
		catch (Exception exp)
		{
			return false;
		}
	}
}
