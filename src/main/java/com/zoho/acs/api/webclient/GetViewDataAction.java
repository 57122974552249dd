/*
 * Struts action that returns the data of one view for the logged-in user. It decrypts and
 * validates "viewkey" and converts count. If "progressive" is set, it pipes a
 * ProgressiveJSONInputStream from AcsApi.Internal.getViewStream straight into the response as an
 * octet stream. Otherwise it fetches the full map with getView and writes it through AjaxUtil
 * under "viewdata". Failures are logged and become a 500.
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

public class GetViewDataAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(GetViewDataAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "viewdata";
		
		boolean progressive = false;
		try
		{
			// Boolean.valueOf(String) is true only for "true" in any letter case, and null or any
			// other text gives false, so a missing parameter selects the non-streaming path.
			progressive = Boolean.valueOf(this.request.getParameter("progressive"));
		}
		catch(Exception e)
		{
			
		}
		
		try
		{
			String viewkey = AcsSecurityUtil.decrypt(this.request.getParameter("viewkey"));
			ClientSecurityUtil.validateViewKey(viewkey);
			int count = ClientSecurityUtil.getValidFeedCount(this.request.getParameter("count"));

			if(progressive)
			{
				response.setContentType("application/octet-stream; charset=UTF-8");
				// "X-Accel-Buffering: no" asks a reverse proxy that honors this header not to
				// buffer the response, so chunks reach the client as the stream produces them.
				response.addHeader("X-Accel-Buffering", "no");
				ProgressiveJSONInputStream pjis = AcsApi.Internal.getViewStream(CommonIamUtil.getLoginZUID(), viewkey, count, "WEB");
				// The content type and header are set before pipe starts writing, since headers
				// cannot change once output has been committed.
				pjis.pipe(response.getOutputStream());
			}
			else
			{
				Hashtable data = AcsApi.Internal.getView(CommonIamUtil.getLoginZUID(), viewkey, count, "WEB");
				AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
			}
		}
		catch(Exception e)
		{
			logger.info("ACSAPI--> [EXCEPTION] Unable get viewData, Ex: "+e);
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
