/*
 * Resets the logged-in user's notification badge count for one channel and writes the result as
 * JSON. Struts injects the request and response through the two setters before calling execute.
 * execute reads the channel and an optional user id, checks the id, calls the notification API
 * with the "WEB" source and wraps the returned table through AjaxUtil.
 */
package com.zoho.acs.api.webclient;

import com.zoho.acs.api.AcsApi;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.util.CommonIamUtil;
import com.zoho.acs.api.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class ResetBadgeAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(ResetBadgeAction.class.getName());
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "resetbadgecount";
		try
		{
			String nfchannel = request.getParameter("nfchannel");
			String zuid = request.getParameter("zuid");
			String loginZuid = CommonIamUtil.getLoginZUID();
			// When no zuid parameter is sent, the session user is used. Any other id is refused,
			// so a caller can only reset their own count.
			if(zuid == null)
			{
				zuid = loginZuid; //keeping the session zuid, by default
			}
			else if(!zuid.equals(loginZuid))
			{
				throw new ACSException("Unauthorised Access,zuid= "+zuid);
			}
			Hashtable data= AcsApi.Notification.resetBadgeCount(zuid, nfchannel, "WEB");
			AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module,data));
		}
		catch(Exception exp)
		{
			// The refused-id case also lands here, so the client sees it as status 500 like any
			// other failure.
			logger.info("ACSAPI--> [EXCEPTION] Unable get restBadge, Ex: "+exp);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// Returning null means Struts renders no result. The body is written directly, and on
		// failure an error status is set and no body is written.
		return null;
	}

	@Override
	public void withServletResponse(HttpServletResponse response)
	{
		this.response=response;
	}

	@Override
	public void withServletRequest(HttpServletRequest request)
	{
		this.request=request;
	}
	
}
