/*
 * Returns timeline feed items for a view within an optional time window, as JSON. The view key is
 * decrypted and checked against the logged-in user. Start and end times become time-based UUIDs
 * through AcsUtil.Cassandra, and an optional encrypted skey overrides the end bound. The count is
 * clamped before the internal timeline API is called with the "WEB" source.
 */
package com.zoho.acs.api.webclient;

import com.zoho.acs.api.AcsApi;
import com.zoho.acs.api.util.AcsSecurityUtil;
import com.zoho.acs.api.util.AcsUtil;
import com.zoho.acs.api.util.CommonIamUtil;
import com.zoho.acs.api.webclient.util.AjaxUtil;
import com.zoho.acs.api.webclient.util.ClientSecurityUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class TimelineDataAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(TimelineDataAction.class.getName());
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "timelinedata";
		try
		{
			String viewkey = AcsSecurityUtil.decrypt(request.getParameter("viewkey"));
			ClientSecurityUtil.validateViewKey(viewkey);
			long timeStart = 0, timeEnd = 0;
			// A missing or non-numeric start or end falls back to 0.
			try
			{
				timeStart = Long.parseLong(request.getParameter("start"));
			}
			catch(Exception e)
			{
				timeStart = 0;
			}
			try
			{
				timeEnd = Long.parseLong(request.getParameter("end"));
			}
			catch(Exception e)
			{
				timeEnd = 0;
			}
			String start = null;
			String end = null;
			// Only positive times become bounds, and a bound left null is passed as null. For
			// example, start=0 and end=5000 give start null and end the time UUID for 5000.
			if(timeStart > 0)
			{
				start = AcsUtil.Cassandra.getTimeUUID(timeStart);
			}
			
			if(timeEnd > 0)
			{
				end = AcsUtil.Cassandra.getTimeUUID(timeEnd);
			}
			
			// A present skey replaces any end derived from the end parameter. It is decrypted
			// first and must parse as a UUID, or the request fails.
			if(request.getParameter("skey") != null)
			{
				String skey = AcsSecurityUtil.decrypt(request.getParameter("skey"));
				ClientSecurityUtil.validateUUID(skey);
				end = skey;
			}
			// Same clamp as elsewhere: 1 to 100, with 25 for a missing, non-numeric or below-1
			// value.
			int count=ClientSecurityUtil.getValidFeedCount(request.getParameter("count"));
			Hashtable data = AcsApi.Internal.timeline(CommonIamUtil.getLoginZUID(), viewkey, start, end, count, "WEB");
			AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module,data));
			
		}
		catch(Exception e)
		{
			// Failures are logged at info level and answered with status 500 and no body.
			logger.info("ACSAPI--> [EXCEPTION] Unable fetch TimelineAction, Ex: "+e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	@Override
	public void withServletResponse(HttpServletResponse response)
	{
		this.response= response;
	}

	@Override
	public void withServletRequest(HttpServletRequest request)
	{
		this.request = request;
	}

}
