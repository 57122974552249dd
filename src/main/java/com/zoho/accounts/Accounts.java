package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;
import com.zoho.protobuf.Message;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.URI;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The accounts server's REST resources that this client names: their tables and columns, and the
 * URIs of resources under the accounts REST server (RESTProperties app "accounts"). A path is
 * table/id pairs from the account down ("account/1/user/2"); a "TABLE.SUB" step with a value
 * selects the resource of TABLE whose SUB resource has that value ("user.useremail/a@b.c").
 * Calls go through AccountsTransferer.
 */
public class Accounts
{
	public static class RESOURCE
	{
		public enum ACCOUNT
		{
			ZAID, ACCOUNT_NAME, ACCOUNT_TYPE;

			public static String table()
			{
				return "Account";
			}

			public String column()
			{
				return name();
			}
		}

		public enum USER
		{
			ZUID, FIRST_NAME, DISPLAY_NAME, USER_ROLE;

			public static String table()
			{
				return "User";
			}

			public String column()
			{
				return name();
			}
		}

		public enum USEREMAIL
		{
			EMAIL_ID, IS_PRIMARY;

			public static String table()
			{
				return "UserEmail";
			}

			public String column()
			{
				return name();
			}
		}

		public enum SCREENNAME
		{
			SCREEN_NAME, IS_LOGIN_NAME;

			public static String table()
			{
				return "ScreenName";
			}

			public String column()
			{
				return name();
			}
		}

		public enum PASSWORD
		{
			PASSWORD, IS_ONE_TIME_PASSWORD;

			public static String table()
			{
				return "Password";
			}

			public String column()
			{
				return name();
			}
		}

		public enum DOMAIN
		{
			DOMAIN, IS_PRIMARY;

			public static String table()
			{
				return "Domain";
			}

			public String column()
			{
				return name();
			}
		}

		public enum GROUP
		{
			ZGID, GROUP_NAME;

			public static String table()
			{
				return "Group";
			}

			public String column()
			{
				return name();
			}
		}

		public enum GROUPMEMBER
		{
			ZUID;

			public static String table()
			{
				return "GroupMember";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUP
		{
			ZGID, GROUP_NAME, GROUP_DESCRIPTION, GROUP_TYPE, GROUP_STATUS, GROUP_EXPOSURE, SMART_GROUP_TYPE, SOURCE_SERVICE, IS_SERVICE_SYNC_ENABLED, SUPER_ADMIN_ZUID, DEPARTMENT_HEAD, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroup";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUPPROPS
		{
			PROPERTY_NAME, PROPERTY_VALUE, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupProps";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUPREALM
		{
			ZGRID, GROUP_REALM_NAME, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupRealm";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUPREALMPOLICY
		{
			REALM_POLICY_NAME, REALM_POLICY_VALUE, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupRealmPolicy";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUPSMARTFORMULA
		{
			ZGSFID, FORMULA_NAME, SMART_FORMULA, SOURCE_SERVICE, MEMBER_ROLE, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupSmartFormula";
			}

			public String column()
			{
				return name();
			}
		}

		public enum UNIFIEDGROUPSYNCSERVICES
		{
			APP_ID, SERVICE_RESOURCE_TYPE, SERVICE_RESOURCE_ID, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

			public static String table()
			{
				return "UnifiedGroupSyncServices";
			}

			public String column()
			{
				return name();
			}
		}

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

	private static final AccountsTransferer TRANSFERER = new AccountsTransferer();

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

	private static String path(Object... tableAndIds)
	{
		StringBuilder sb = new StringBuilder(server());
		for (Object part : tableAndIds)
		{
			sb.append('/').append(URLEncoder.encode(String.valueOf(part), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** The resource at the path of table/value pairs; its answers are read as the last table's message. */
	public static ResourceURI setPath(Object[] path)
	{
		String[] tables = new String[path.length];
		for (int i = 0; i < path.length; i++)
		{
			tables[i] = i % 2 == 0 ? String.valueOf(path[i]).toLowerCase() : String.valueOf(path[i]);
		}
		// The messages nest as the tables do (Account, Account.User, Account.User.UserEmail), so the
		// last table's message is found by going down the path's tables
		Class<?> type = AccountsProto.class;
		for (int i = 0; i < path.length; i += 2)
		{
			String table = tables[i].substring(0, tables[i].indexOf('.') < 0 ? tables[i].length() : tables[i].indexOf('.'));
			type = Arrays.stream(type.getClasses()).filter(c -> c.getSimpleName().equalsIgnoreCase(table)).findFirst().orElse(type);
		}
		try
		{
			return new ResourceURI(path((Object[]) tables), (Message) type.getMethod("getDefaultInstance").invoke(null));
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("No message for the path " + Arrays.toString(path), e);
		}
	}

	/** The collection of accounts. */
	public static AccountURI getAccountURI()
	{
		return new AccountURI(path("account"));
	}

	/** The users of the account, or the user zuid of it. */
	public static UserURI getUserURI(String zaid, String... zuid)
	{
		return new UserURI(zuid.length > 0 ? path("account", zaid, "user", zuid[0]) : path("account", zaid, "user"));
	}

	/** The groups of the account, or the group zgid of it. */
	public static GroupURI getGroupURI(String zaid, String... zgid)
	{
		return new GroupURI(zgid.length > 0 ? path("account", zaid, "group", zgid[0]) : path("account", zaid, "group"));
	}

	/** The app accounts of the account. */
	public static AppAccountURI getAppAccountURI(String zaid)
	{
		return new AppAccountURI(path("account", zaid, "appaccount"));
	}

	/** The members of the service of the app account zaaid, or the member zid of them. */
	public static ResourceURI getAccountMemberURI(String zaid, String zaaid, String service, String... zid)
	{
		String members = path("account", zaid, "appaccount", zaaid, "appaccountservice", service, "accountmember");
		return new ResourceURI(zid.length > 0 ? members + "/" + URLEncoder.encode(zid[0], StandardCharsets.UTF_8) : members,
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.getDefaultInstance());
	}

	/** The users of the auth domain of the account. */
	public static ResourceURI getUserDomainURI(String zaid, String authDomainName)
	{
		return new ResourceURI(path("account", zaid, "authdomain", authDomainName, "userdomain"), AccountsProto.Account.AuthDomain.UserDomain.getDefaultInstance());
	}

	public static class ResourceURI extends URI<ResourceURI, Message>
	{
		ResourceURI(String url, Message prototype)
		{
			super("accounts", url, prototype, TRANSFERER);
		}
	}

	public static class AccountURI extends URI<AccountURI, AccountsProto.Account>
	{
		AccountURI(String url)
		{
			super("accounts", url, AccountsProto.Account.getDefaultInstance(), TRANSFERER);
		}
	}

	public static class UserURI extends URI<UserURI, AccountsProto.Account.User>
	{
		UserURI(String url)
		{
			super("accounts", url, AccountsProto.Account.User.getDefaultInstance(), TRANSFERER);
		}
	}

	public static class GroupURI extends URI<GroupURI, AccountsProto.Account.Group>
	{
		GroupURI(String url)
		{
			super("accounts", url, AccountsProto.Account.Group.getDefaultInstance(), TRANSFERER);
		}
	}

	public static class AppAccountURI extends URI<AppAccountURI, AccountsProto.Account.AppAccount>
	{
		AppAccountURI(String url)
		{
			super("accounts", url, AccountsProto.Account.AppAccount.getDefaultInstance(), TRANSFERER);
		}
	}
}
