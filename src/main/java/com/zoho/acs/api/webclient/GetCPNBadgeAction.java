/*
 * Struts action that returns no badge data. execute only resolves the login ZUID and logs a
 * message, then returns null. It sets no status and writes no body, so the client gets an empty
 * response.
 */
package com.zoho.acs.api.webclient;

import com.zoho.acs.api.util.CommonIamUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class GetCPNBadgeAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(GetCPNBadgeAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "getcpnbadgecount";
		try
		{
			// The ZUID result is discarded. If resolving it throws, the exception is only logged
			// and the response stays untouched.
			CommonIamUtil.getLoginZUID();
			logger.info("ACSAPI--> [INFO] Get CPNBadge removed");
		}
		catch(Exception e)
		{
			logger.info("ACSAPI--> [EXCEPTION] Unable get CPNBadge, Ex: "+e);
		}
		// A null return tells Struts to render no view.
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
