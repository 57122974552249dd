/*
 * Struts action that receives an ACS event over HTTP rather than through WCP. It deserializes the
 * "event" request parameter with HttpDataWraper into a Hashtable and dispatches on its "opr" value
 * to the matching AcsEventDispatcher handler. The handler's return value is written as text into
 * the response body. It covers the same four operations as the WCP callback except "ackrestore",
 * and it sends no ack back through WCP.
 */
package com.zoho.acs.api.webclient;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEventError;
import com.zoho.acs.api.AcsEventDispatcher;
import com.zoho.acs.api.common.FailedEvent;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class ACSListenerAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(ACSListenerAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute() throws IOException
	{
		// The content type is set before any branch runs, so even an unmatched opr returns an
		// empty text/html body.
		this.response.setContentType("text/html; charset=UTF-8");
		Hashtable event = (Hashtable) HttpDataWraper.getObject(request.getParameter("event"));
		
		logger.fine("GS --> Event Received "+event);
		
		String opr = (String) event.get("opr");
		
		if(opr.equals("eventack"))
		{
			String reqid = (String) event.get("reqid");
			// Concatenating with "" writes the handler's result in its string form, whatever type
			// the handler returns.
			response.getWriter().write(""+AcsEventDispatcher.handleAcknowledge(reqid));
		}
		else if(opr.equals("eventerror"))
		{
			String reqid = (String) event.get("reqid");
			response.getWriter().write(""+AcsEventDispatcher.handleError(reqid, new WmsEventError((Hashtable) event.get("error"))));
		}
		else if(opr.equals("eventrestore"))
		{
			String reqid = (String) event.get("reqid");
			response.getWriter().write(""+AcsEventDispatcher.handleRestore(reqid, new FailedEvent((Hashtable) event.get("fevt"))));
		}
		else if(opr.equals("callback"))
		{
			String reqid = (String) event.get("reqid");
			response.getWriter().write(""+AcsEventDispatcher.handleCallback(reqid,(String) event.get("cbOpr"), (Hashtable) event.get("cbData")));
		}
		// Returning null means Struts renders no result view, so whatever was written to the
		// writer is the whole response.
		return null;
		
	}
	
	@Override
	public void withServletResponse(HttpServletResponse response)
	{
		this.response = response;
	}
	@Override
	public void withServletRequest(HttpServletRequest request)
	{
		this.request = request;
	}
}
