/*
 * Struts action that lists notifications for the logged-in user on one channel. It reads a set of
 * string flags and turns them into booleans. It optionally decrypts and validates two paging keys,
 * "morekey" and "skey". The flags then choose which AcsApi.Notification list call to make. Every
 * branch passes the same count, keys, "lbrtime" and sublist flag, plus the "WEB" channel, and the
 * chosen result map is written through AjaxUtil under "getntfnlist". Any exception is logged with
 * its stack trace and turned into a 500.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts2.ActionSupport;
import org.apache.struts2.action.ServletRequestAware;
import org.apache.struts2.action.ServletResponseAware;

public class GetNotificationListAction extends ActionSupport implements ServletRequestAware, ServletResponseAware
{
	private static Logger logger = Logger.getLogger(GetNotificationListAction.class.getName());
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute()
	{
		String module = "getntfnlist";
		try
		{
			String nfchannel = this.request.getParameter("nfchannel");
			int count = ClientSecurityUtil.getValidFeedCount(this.request.getParameter("count"));
			
			String morekey = null;
			String skey = null ;
			Hashtable data = null;
			
			String lbrtime = this.request.getParameter("lbrtime");
			String sublist = this.request.getParameter("sublist");
			String mention = this.request.getParameter("ismentioned");
			String flag = this.request.getParameter("isflaged");
			String isScopedStr = this.request.getParameter("isscoped");
			String scope = this.request.getParameter("scope");
			String unread = this.request.getParameter("isunread");
			// These flags are true only for the exact lowercase "true". For example, "TRUE" or "1"
			// gives false.
			boolean isSublist = (sublist == null || !sublist.equals("true"))?false:true;
			boolean isMention = (mention == null || !mention.equals("true"))?false:true;
			boolean isFlag = (flag == null || !flag.equals("true"))?false:true;
			// Boolean.parseBoolean ignores case, so "TRUE" makes isScoped true even though the
			// same value would leave the other flags false.
			boolean isScoped = Boolean.parseBoolean(isScopedStr);
			boolean isUnRead = (unread == null || !unread.equals("true"))?false:true;
			
			// The raw parameters are logged before any key is decrypted, so morekey and skey do
			// not appear here.
			logger.info("AK--> lbrtime= "+lbrtime +" sublist= "+sublist+"mention= "+mention+"flag= "+flag+"scoped= "+isScopedStr+"scope= "+scope+"unread= "+unread);
			
			// Unlike the empty-string check in the comments action, only a null parameter is
			// skipped here, so an empty morekey is still passed to decrypt.
			if(this.request.getParameter("morekey") != null)
			{
				morekey = AcsSecurityUtil.decrypt(this.request.getParameter("morekey"));
				ClientSecurityUtil.validateUUID(morekey);
			}
			if(this.request.getParameter("skey") != null)
			{
				skey = AcsSecurityUtil.decrypt(this.request.getParameter("skey"));
				ClientSecurityUtil.validateUUID(skey);
			}
			// Precedence is mentioned, then flagged, then scoped, then unread, then the full list.
			// For example, ismentioned=true&isunread=true returns the mentioned list and ignores
			// unread.
			if(isMention)
			{
				data = AcsApi.Notification.getMentionedList(CommonIamUtil.getLoginZUID(), nfchannel, count, morekey, skey, lbrtime, true, isSublist,"WEB");
			}	
			else if(isFlag)
			{
				data = AcsApi.Notification.getFlaggedList(CommonIamUtil.getLoginZUID(), nfchannel, count, morekey, skey, lbrtime, true, isSublist,"WEB");
			}
			else if(isScoped)
			{
				// Unread narrows the result only inside the scoped branch. "scope" is passed only
				// on these two calls and is ignored by every other branch.
				if(isUnRead)
					data = AcsApi.Notification.getUnReadScopedList(CommonIamUtil.getLoginZUID(), nfchannel, scope, count, morekey, skey, lbrtime, true, isSublist,"WEB");
				else
					data = AcsApi.Notification.getScopedList(CommonIamUtil.getLoginZUID(), nfchannel, scope, count, morekey, skey, lbrtime, true, isSublist,"WEB");
			}
			else if(isUnRead){
				data = AcsApi.Notification.getUnReadList(CommonIamUtil.getLoginZUID(), nfchannel, count, morekey, skey, lbrtime, true, isSublist, "WEB");
			}
			else
			{
				data = AcsApi.Notification.getList(CommonIamUtil.getLoginZUID(), nfchannel, count, morekey, skey, lbrtime, true, isSublist, "WEB");
			}
				
			AjaxUtil.writeResponse(response, AjaxUtil.getResponse(module, data));
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "VNR --> error occured while fetching notification list, error="+e.getMessage(), e);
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
