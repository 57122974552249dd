/*
 * Struts action that runs a named action on a feed item for the logged-in user. It decrypts and
 * validates the "fdk" key and deserializes the "data" parameter into a Hashtable with
 * HttpDataWraper. It attaches any uploaded files found under a request attribute and calls
 * AcsActionManager.invoke with the "WEB" channel. The result is written either as an escaped HTML
 * page or through AjaxUtil, depending on "restype". ACSActivityException gets its own error
 * response, and every other exception gets a generic "Error processing" error response.
 */
package com.zoho.acs.api.webclient;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.acs.api.ACSActivityException;
import com.zoho.acs.api.AcsActionManager;
import com.zoho.acs.api.util.AcsSecurityUtil;
import com.zoho.acs.api.util.CommonIamUtil;
import com.zoho.acs.api.webclient.util.AjaxUtil;
import com.zoho.acs.api.webclient.util.ClientSecurityUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class InvokeAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(InvokeAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "invoke";
		try
		{
			String by = CommonIamUtil.getLoginZUID();
			String fdk = AcsSecurityUtil.decrypt(this.request.getParameter("fdk"));
			ClientSecurityUtil.validateFDK(fdk);
			String type = this.request.getParameter("type");
			String restype = this.request.getParameter("restype");
			String action = this.request.getParameter("action");
			String jsdata = this.request.getParameter("data");
			
			Hashtable inputdata = ((Hashtable) HttpDataWraper.getObject(jsdata));
			ArrayList<UploadedFileItem> filesList = null;
			// When the request carries the "MULTIPART_FORM_REQUEST" attribute, its value is taken
			// as the list of uploaded files; otherwise null goes to invoke.
			if(this.request.getAttribute("MULTIPART_FORM_REQUEST")!= null)
			{
				filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				
			}
			
			Object data = AcsActionManager.invoke(type, fdk, by, action, inputdata, filesList, "WEB");

			// Only "html" and "json" produce output. Any other or missing restype still runs the
			// action but leaves the body empty.
			if("html".equals(restype)){
				// The AjaxUtil response object is turned into text with String.valueOf and escaped
				// before it is placed inside the minimal page body.
				String responseStr = "<html><head></head><body>" + escapeHtml(String.valueOf(AjaxUtil.getResponse(module, data)))+"</body></html>";
				response.getWriter().print(responseStr);
			}
			else if("json".equals(restype)){
				AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
			}
		}
		catch(ACSActivityException aae)
		{
			AjaxUtil.writeResponse(response, AjaxUtil.getErrorResponse(module, aae));
		}
		catch(Exception e)
		{
			logger.info("ACSAPI--> [EXCEPTION] Unable  invokeAction, Ex: "+e);
			AjaxUtil.writeResponse(response, AjaxUtil.getErrorResponse(module, "Error processing", e));
		}
		return null;
	}

	/**
	 * "&" is replaced first so that entities made by later replacements are not escaped again. For
	 * example, "<a>" becomes "&lt;a&gt;", whereas replacing "&" last would turn "&lt;" into
	 * "&amp;lt;".
	 */
	private static String escapeHtml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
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
