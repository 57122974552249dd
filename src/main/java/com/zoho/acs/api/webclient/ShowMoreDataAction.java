/*
 * Serves the next page of feed items for a view, either as one JSON document or as a progressive
 * stream. execute decrypts and validates the view key and the continuation key and clamps the
 * requested count. It then asks the internal API for more items for the logged-in user with the
 * "WEB" source. Struts sets the request and response fields through the two setters before execute
 * runs.
 */
package com.zoho.acs.api.webclient;

import com.adventnet.wms.common.pex.io.ProgressiveJSONInputStream;
import com.zoho.acs.api.AcsApi;
import com.zoho.acs.api.util.AcsSecurityUtil;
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

public class ShowMoreDataAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger=Logger.getLogger(ShowMoreDataAction.class.getName());
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "moredata";
		boolean progressive = false;
		// Boolean.valueOf yields true only for "true" in any letter case; a missing or other value
		// leaves streaming off.
		try
		{
			progressive = Boolean.valueOf(request.getParameter("progressive"));
		}	
		catch(Exception e)
		{
			
		}
		
		try
		{
			String key = AcsSecurityUtil.decrypt(request.getParameter("viewkey"));
			ClientSecurityUtil.validateViewKey(key);
			String morekey = AcsSecurityUtil.decrypt(request.getParameter("morekey"));
			ClientSecurityUtil.validateUUID(morekey);
			// count ends up between 1 and 100. A missing, non-numeric or below-1 value gives 25.
			int count = ClientSecurityUtil.getValidFeedCount(request.getParameter("count"));
			
			if(progressive)
			{
				// Turning off proxy buffering with X-Accel-Buffering lets each chunk that pipe
				// writes reach the client as it is produced.
				response.setContentType("application/octet-stream; charset=UTF-8");
				response.addHeader("X-Accel-Buffering", "no");
				ProgressiveJSONInputStream pjis = AcsApi.Internal.getMoreStream(CommonIamUtil.getLoginZUID(),key, morekey, count, "WEB");
				pjis.pipe(response.getOutputStream());
			}
			else
			{
				// The non-streaming path fetches the same items as one table and sends them in the
				// module "moredata" wrapper.
				Hashtable data = AcsApi.Internal.getMore(CommonIamUtil.getLoginZUID(),key, morekey, count, "WEB");
				AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
			}
		}
		catch(Exception ex)
		{
			// Decryption, key validation and API failures all end here with status 500 and no body
			// written by this method.
			logger.info("ACSAPI--> [EXCEPTION] Unable get viewMoreData, Ex: "+ex);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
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
