/*
 * Struts action that returns the logged-in user's badge count for one notification channel. It
 * calls AcsApi.Notification.getBadgeCount with the "WEB" channel and writes the result map through
 * AjaxUtil under the "getbadgecount" module name.
 */
package com.zoho.acs.api.webclient;

import com.zoho.acs.api.AcsApi;
import com.zoho.acs.api.util.CommonIamUtil;
import com.zoho.acs.api.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class GetBadgeAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(GetBadgeAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "getbadgecount";
		try
		{
			// The channel value is passed on as given, with no decryption or validation, and is
			// null when the parameter is absent.
			String nfchannel = this.request.getParameter("nfchannel");
			String zuid = CommonIamUtil.getLoginZUID();
			Hashtable data = AcsApi.Notification.getBadgeCount(zuid, nfchannel, "WEB");
			AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
		}
		catch(Exception e)
		{
			logger.info("ACSAPI--> [EXCEPTION] Unable get getBadge, Ex: "+e);
			// Once a response is committed, its status can no longer change, so a 500 is set only
			// while nothing has reached the client.
			if(!response.isCommitted())
			{
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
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
