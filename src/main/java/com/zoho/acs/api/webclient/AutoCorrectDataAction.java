/*
 * Struts action that runs an auto-correct for the logged-in user on one view. It decrypts the
 * "viewkey" and "skey" parameters and validates each plaintext value. It then converts "count"
 * through ClientSecurityUtil and calls AcsApi.Internal.autoCorrect with the "WEB" channel. The
 * result map is wrapped by AjaxUtil under the module name and written out. Any failure along the
 * way ends in a 500 status with no body.
 */
package com.zoho.acs.api.webclient;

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

public class AutoCorrectDataAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(AutoCorrectDataAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "autocorrectdata";
		try
		{
			// Decryption comes first because the validators check the plaintext key, not the
			// encrypted parameter.
			String viewkey = AcsSecurityUtil.decrypt(this.request.getParameter("viewkey"));
			ClientSecurityUtil.validateViewKey(viewkey);
			
			String skey = AcsSecurityUtil.decrypt(this.request.getParameter("skey"));
			ClientSecurityUtil.validateUUID(skey);
			
			// The raw "count" string becomes the int passed to the backend, and the checks on it
			// live in ClientSecurityUtil.
			int count = ClientSecurityUtil.getValidFeedCount(this.request.getParameter("count"));
			
			Hashtable data = AcsApi.Internal.autoCorrect(CommonIamUtil.getLoginZUID(), viewkey, skey, count, "WEB");
			AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
		}
		catch(Exception e)
		{
			logger.info("ACSAPI--> [EXCEPTION] Unable get autoCorrect, Ex: "+e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// A null return stops Struts from rendering a view, because the response has already been
		// written here.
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
