package com.adventnet.iam;

import com.zoho.accounts.CloseAccountUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service's hooks that the identity agent calls when the identity server asks (user and org
 * changes, account closing, SAML sign-up) or a request needs a service decision (space for an
 * unauthenticated request, reauth rule). A service subclasses it; each hook does nothing, or
 * answers "no", until overridden.
 */
public abstract class IAMHandler
{
	/** The space (zid) an unauthenticated request works in, or null for none. */
	public String getSpaceForUnAuth(HttpServletRequest request)
	{
		return null;
	}

	/** The reauth rule for the request, or null when it needs none. */
	public ReauthRule getReauthRule(HttpServletRequest request, User user)
	{
		return null;
	}

	/** The orgs of the user that the OAuth consent may offer; by default the given ones. */
	public JSONArray getAvailableOrgs(String serviceName, String zuid, JSONArray orgs)
	{
		return orgs;
	}

	public void handleTokenStatus(String handShakeId, boolean isApproved, String orgId)
	{
	}

	public void deleteAppAccount(String zaaid, HttpServletRequest request, HttpServletResponse response)
	{
	}

	public void deleteServiceOrg(String zsoid, HttpServletRequest request, HttpServletResponse response)
	{
	}

	public void deleteUser(long zuid, HttpServletRequest request, HttpServletResponse response)
	{
	}

	public void handleUserInParentAccount(String zaaid, JSONObject data)
	{
	}

	public void handleUser(User user, HttpServletRequest request, HttpServletResponse response)
	{
	}

	public void handleOrg(Org org, HttpServletRequest request, HttpServletResponse response)
	{
	}

	public JSONObject handlePreSAMLAccountCreation(String zaid, String zaaid, String loginId, String authDomain)
	{
		return null;
	}

	public JSONObject handlePostSAMLAccountCreation(String zaid, String zaaid, String zuid, JSONObject samlAttributes)
	{
		return null;
	}

	public void handlePreCloseAction(String ticket, String zuid, JSONObject data) throws IAMException
	{
	}

	public JSONObject preCloseAccountCheck(String requestId, String zsoidOrZaaid)
	{
		return null;
	}

	public JSONObject preCloseMembersCheck(String requestId, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType, String zuids)
	{
		return null;
	}

	public void handlePreCloseMembers(String requestId, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType, String zuids)
	{
	}

	public JSONObject closeAccount(String requestId, String zsoidOrZaaid)
	{
		return null;
	}

	public JSONObject closeMembers(String requestId, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType, String zuids)
	{
		return null;
	}

	public JSONObject deleteAccount(String requestId, JSONArray portals)
	{
		return null;
	}

	public JSONObject deleteMembers(String requestId, String zsoidOrZaaid)
	{
		return null;
	}

	public JSONObject getOrgInformation(JSONObject requestData)
	{
		return null;
	}

	public JSONObject getOrgCreationInfo(String zid, String zuid)
	{
		return null;
	}

	public boolean updateZOID(String fromZoid, String toZoid)
	{
		return false;
	}
}
