package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.URI;

/**
 * The accounts server's REST resources that this client names: their tables and columns, and the
 * URIs of single resources under the accounts REST server (RESTProperties app "accounts").
 */
public class Accounts
{
	public static class RESOURCE
	{
		/** Columns of the policies of a unified group. */
		public enum UNIFIEDGROUPPOLICY
		{
			POLICY_NAME, POLICY_VALUE, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupPolicy";
			}

			public String column()
			{
				return name();
			}
		}
	}

	private static String server()
	{
		String url = RESTProperties.getServerURL("accounts");
		return url != null ? url : IAMProxy._internalServerURL() + "/accounts/resource";
	}

	/** The logo of a service (zid) of the app account zaid. */
	public static URI getAppAccountLogoURI(String zaid, String zid)
	{
		return new URI(server() + "/account/" + zaid + "/appaccount/" + zid + "/appaccountlogo");
	}
}
