package com.zoho.zohoone.vo;

import com.adventnet.iam.AppServiceMember;
import com.zoho.accounts.AccountsUtil;

import org.json.JSONObject;

/**
 * The dashboard user a request is made for ("current_user" / "user"): its zuid and its role in the
 * suite org ("user_role", as AppServiceMember.UserRole; "is_super_admin" marks the org's owner).
 */
public class ZohoOneUser
{
	private final JSONObject json;
	private final long zuid;
	private final int userRole;

	public ZohoOneUser(JSONObject json)
	{
		this.json = json;
		this.zuid = json.has("zuid") ? AccountsUtil.getLong(json.opt("zuid")) : -1;
		this.userRole = json.has("user_role") ? AccountsUtil.getInt(json.opt("user_role")) : AppServiceMember.UserRole.NORMAL.getRoleInt();
	}

	public long getZuid()
	{
		return zuid;
	}

	public int getUserRole()
	{
		return userRole;
	}

	public boolean isSuperAdminOrAdmin()
	{
		return json.optBoolean("is_super_admin") || userRole == AppServiceMember.UserRole.ADMIN.getRoleInt();
	}

	public JSONObject toJSONObject()
	{
		return json;
	}
}
