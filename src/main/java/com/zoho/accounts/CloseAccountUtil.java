/*
 * Shared helpers for the account-closing flow: JSON key names, the enums for close types, handler
 * steps and status codes, and static helpers that build status JSON and gather the users, verified
 * domains and admins a close needs. Status codes travel in responses as code strings, and
 * StatusCode turns them back into constants through a static map filled when the enum loads. To
 * pick users, the code takes the org admin's org, fetches its domains, drops those matching the
 * configured exclude pattern, and keeps verified domains plus their sub-domains. It then marks the
 * given members who have an email on one of those domains. Handler responses and the per-request
 * user lists are handed straight to the IAM proxy APIs.
 */
package com.zoho.accounts;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * This util is used for closing orgs/users in IAM
 */

public class CloseAccountUtil
{
	static final Logger LOGGER = Logger.getLogger(CloseAccountUtil.class.getName());
	
	/**
	 * Keys of the response JSON; constructResponseJSON writes STATUS_CODE, MSG and CUSTOM_MSG, and
	 * addUsersInJson writes STATUS_CODE and MSG.
	 */
	public static final String STATUS_CODE = "status_code";
	public static final String MSG = "message";

	public static final String SERVICE_URL = "service_url";
	public static final String HELP_LINK = "help_link";
	public static final String PAYMENT_OWNER = "payment_owner";
	public static final String SUBSCRIBED = "subscribed";

	public static final String CUSTOM_MSG = "custom_message";
	public static final String CUSTOM_ACTION_LABEL = "custom_action_label";
	public static final String CRITICAL_USERS = "critical_users";
	public static final String USERS_NOT_CLOSED = "users_not_closed";
	
	public static final String USER = "user";
	public static final String CREATED_BY = "created_by";
	public static final String CREATED_TIME = "created_time";
	public static final String MODIFIED_TIME = "modified_time";
	public static final String SERVICES_INFO = "services_info";
	public static final String ZIDTYPE = "zidtype";
	public static final String USERS_CAN_BE_DELETED = "users_can_be_deleted";
	public static final String USERS_TO_DELETE = "users_to_delete";
	public static final String ORG_TYPE = "org_type";
	public static final String ORG_NAME = "org_name";
	public static final String SERVICE_NAME = "service_name";
	public static final String PARENT_ZAAID = "parent_zaaid";
	public static final String PAID_STATUS = "paid_status";
	public static final String CLOSE_TYPE = "close_type";
	public static final String CURRENT_STEP = "current_step";
	public static final String NEXT_STEP = "next_step";
	public static final String ZUID = "zuid";
	public static final String ZOID = "zoid";
	public static final String IS_INTERNAL = "is_internal";
	public static final String ZID = "zid";

	public static final String ZIDS = "zids";
	
	public static final String ZUID_TO_CLOSE = "zuid_to_close";
	public static final String ACCOUNT_CLOSE_TYPE = "account_close_type";
	public static final String STEPS = "steps";


	/**
	 * Each constant pairs a numeric close type with a zid type ("org" or "user") and a flag for
	 * closing the account itself; the two-argument constructor sets that flag to false, so only
	 * SINGLE_USER_ORG_WITH_ADMIN, MULTI_USER_ORG_WITH_ADMIN and PERSONAL_USER report true from
	 * isAccountClose.
	 */
	public enum AccountCloseType
	{
		SINGLE_USER_ORG(0,"org"),		//Trial Single User Org
		SINGLE_USER_ORG_WITH_ADMIN(1,"user",true),//Trial Single User Org With PreSignups
		MULTI_USER_ORG(2,"org"),		//Trial Multi User Org
		MULTI_USER_ORG_WITH_ADMIN(3,"org",true),//Trial Multi User Org With Users
		PERSONAL_USER(4,"user",true);		//Trial Personal User Org
		private int closeType = 0;
		private String zidType;
		private boolean closeAccount;
		private AccountCloseType(int type,String zidType)
		{
			this(type,zidType,false);
		}
		private AccountCloseType(int type,String zidType,boolean closeAccount)
		{
			this.closeType = type;
			this.zidType = zidType;
			this.closeAccount = closeAccount;
		}
		public int getCloseType()
		{
			return this.closeType;
		}
		public String getZIDType()
		{
			return this.zidType;
		}
		public boolean isAccountClose() 
		{
			return this.closeAccount;
		}
		/**
		 * Linear search over values(); a number with no constant, such as 5 or -1, gives null
		 * rather than an exception, so callers must check for null.
		 */
		public static AccountCloseType getAccountCloseType(int type)
		{
			for(AccountCloseType cltype : AccountCloseType.values())
			{
				if(cltype.closeType == type)
				{
					return cltype;
				}
			}
			return null;
		}
	}
	
	/**
	 * Step names for a close-account request; they are passed through
	 * updateCloseAccountHandlerResponse and the user-fetch methods below to the IAM APIs.
	 */
	public enum HandlerType
	{
		pre_close_members_check,
		pre_close_account_check,
		handle_pre_close_members,
		close_members,
		close_account,
		delete_members,
		delete_account
	}
	
	/**
	 * Each constant holds a code string, a message and a StatusType; the two-argument constructor
	 * defaults to INFO, so isWarning, isError and isInProgress are true only for constants given
	 * that type explicitly.
	 */
	public enum StatusCode
	{
		PRE_CHECK_ACC_NO_DATA("PRE101","No Data in Account"),
		PRE_CHECK_ACC_CAN_CLOSE("PRE102","Account can be closed"),
		PRE_CHECK_CANCEL_SUBSCRIPTION("PRE103","Paid Account. Cancel Subscription to close",StatusType.WARNING),
		PRE_CHECK_CLOSE_IN_PORTAL("PRE104","Should be redirected to Service Portal to close",StatusType.WARNING),
		PRE_CHECK_INTEGRATION_CLOSE_IN_PORTAL("PRE105","Account is integrated with other service.Should be redirected to Service Portal to close",StatusType.WARNING),
		PRE_CHECK_REMOVE_MAIL_HOSTING("PRE106","Mail hosting should be disabled to close account",StatusType.WARNING),
		PRE_CHECK_ACC_CLOSED("PRE107","Account closed already"),//Service Org is Closed

		PRE_CHECK_MEMBERS_NO_CRITICAL_USER("PREMEM101","No critical Users Found. Can be closed"),
		PRE_CHECK_MEMBERS_CRITICAL_USERS("PREMEM102","Critical Users Found.",StatusType.WARNING),
		CRITICAL_USER_ADMIN("CRUSR100","User is Admin of Service Portal",StatusType.WARNING),
		CRITICAL_USER_WORKFLOW("CRUSR101","User is critical in Workflow/Automation",StatusType.WARNING),
		CRITICAL_USER_INTEGRATION("CRUSR102","User is crucial in integrated services",StatusType.WARNING),
		CRITICAL_USER_CLOSE_FROM_SERVICE_PORTAL("CRUSR103","User should be removed from Service Portal",StatusType.WARNING),
		CRITICAL_USER_OTHER_REASON("CRUSR104","Other reasons",StatusType.WARNING),

		// Handling Near Closure (Close Account without Members)

		CLOSE_ACCOUNT_SUCCESS("CLACC100","Account closed Successfully"),//Service Org set to Closed State
		CLOSE_ACCOUNT_FAILED("CLACC101","Account close Failed"),
		CLOSE_ACCOUNT_CLOSED("CLACC102","Account is in Closed State. No need to close"),
		DELETE_ACCOUNT_SUCCESS("DELACC100"," Accounts deleted Successfully"),
		DELETE_ACCOUNT_FAILED("DELACC101"," Accounts delete Failed"),
		DELETE_ACCOUNT_FAILED_ACCOUNTS("DELACC102","Failed to close mentioned accounts"),


		CLOSE_MEMBERS_SUCCESS("CLMEM100","Closed Members Successfully"), //All the Users are deleted from Org
		CLOSE_MEMBERS_FAILED("CLMEM101","Close Members Failed"),
		CLOSE_MEMBERS_FAILED_USERS("CLMEM102","Failed to close mentioned users"),
		DELETE_MEMBERS_SUCCESS("DELMEM100","Deleted Members Successfully"), 
		DELETE_MEMBERS_FAILED("DELMEM101","Delete Members Failed"),
		DELETE_MEMBERS_FAILED_ACCOUNTS("DELMEM102","Failed to delete mentioned users"),


		IN_PROGRESS("INP100","In Progress. Will take time to complete",StatusType.IN_PROGRESS),
		HANDLER_NOT_NEEDED("CLH100","This Handler is not required for our use case."),
		ERROR_INVALID_REQUEST("CA100","Invalid Close Account RequestId",StatusType.ERROR),
		ERROR_INVALID_HANDLER("CA101","Invalid Close Account Handler Type",StatusType.ERROR),
		ERROR_INVALID_CLOSE_TYPE("CA102","Invalid Account Close Type",StatusType.ERROR),
		ERROR_INVALID_RESPONSE("CA103","Invalid Close Account Handler Response",StatusType.ERROR),
		ERROR_ON_PROCESSING("CA104","Close Account Handler Processing Failed",StatusType.ERROR),

		// CloseAccount Errors
		ERROR_NO_SUCH_USER("U101","User doesn't Exist",StatusType.ERROR),
		ERROR_NO_SUCH_ACCOUNT("ERR101","Account doesn't Exist",StatusType.ERROR),
		ERROR_INVALID_DATA("ERR102","Invalid data",StatusType.ERROR),
		ERROR_NOT_IMPLEMENTED("ERR103","Handler not implemented yet",StatusType.ERROR);

		private String code = null;
		private String message = null;
		private StatusType statusType;
		/**
		 * Filled by the static block below, keyed by code; enum constants are created before this
		 * initialiser runs, so the loop sees all of them, and a repeated code would overwrite the
		 * earlier entry.
		 */
		private static Map<String,StatusCode> map = new HashMap<String,StatusCode>();
		static
		{
			for(StatusCode stcode : StatusCode.values())
			{
				map.put(stcode.code, stcode);
			}
		}
		private StatusCode(String code,String message)
		{
			this(code,message,StatusType.INFO);
		}
		private StatusCode(String code,String message,StatusType statusType)
		{
			this.code = code;
			this.message = message;
			this.statusType = statusType;
		}
		/**
		 * Tries the code first, e.g. "PRE102", then the constant name through valueOf, e.g.
		 * "CLOSE_ACCOUNT_SUCCESS"; an unknown string or null makes valueOf throw, which is logged
		 * at FINE and turns into a null result.
		 */
		public static StatusCode getStatusCode(String code)
		{
			if(map.containsKey(code))
			{
				return map.get(code);
			}
			else
			{
				try
				{
					return StatusCode.valueOf(code);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.FINE,"Invalid/No Such Status Code",e);
				}
			}
			return null;
		}

		public static Set<String> getCodes()
		{
			// A key-set view backed by the lookup map, not a copy.
			return map.keySet();
		}

		public String getCode()
		{
			return this.code;
		}
		public String getMessage()
		{
			return this.message;
		}
		public boolean isWarning()
		{
			return this.statusType == StatusType.WARNING;
		}
		public boolean isError()
		{
			return this.statusType == StatusType.ERROR;
		}
		public boolean isInProgress()
		{
			return this.statusType == StatusType.IN_PROGRESS;
		}
	}

	private static enum StatusType
	{
		INFO,
		IN_PROGRESS,
		WARNING,
		ERROR
	}

	public static JSONObject constructResponseJSON(StatusCode statusCode)
	{
		// Code-only response; the same as passing null for both messages.
		return constructResponseJSON(statusCode,null,null);
	}

	/**
	 * A null statusCode gives an empty object; otherwise the code is always set, and each message
	 * is added only when IAMUtil.isValid accepts it.
	 */
	public static JSONObject constructResponseJSON(StatusCode statusCode,String message,String customMessage)
	{
		JSONObject json = new JSONObject();
		if(statusCode != null)
		{
			json.put(STATUS_CODE,statusCode.getCode());
			if(IAMUtil.isValid(message))
			{
				json.put(MSG,message);
			}
			if(IAMUtil.isValid(customMessage))
			{
				json.put(CUSTOM_MSG,customMessage);
			}
		}

		return json;
	}
	
	/**
	 * Adds one entry per zuid, keyed by the zuid, holding the status code and, when valid,
	 * customMessage under MSG (not CUSTOM_MSG as in constructResponseJSON); a null statusCode adds
	 * nothing, and a repeated zuid replaces its earlier entry.
	 */
	public static void addUsersInJson(JSONObject usersJson,List<String> users,StatusCode statusCode,String customMessage)
	{
		if(IAMUtil.isValid(users) && usersJson != null)
		{
			for(String zuid : users)
			{
				JSONObject json = new JSONObject();
				if(statusCode != null)
				{
					json.put(STATUS_CODE,statusCode.getCode());
					if(IAMUtil.isValid(customMessage))
					{
						json.put(MSG,customMessage);
					}
					usersJson.put(zuid, json);
				}
			}
		}
	}

	/**
	 * True when any of zuids belongs to an org other than zoid. For zoid "-1" with two or more
	 * zuids the answer is true without any lookup; otherwise all users are fetched in one call and
	 * their getZoid() strings are compared with zoid. Null zuids or an invalid zoid give false.
	 */
	public static boolean hasOtherOrgUsersPresent(List<Long> zuids,String zoid) throws IAMException
	{
		if(IAMUtil.isValid(zoid) && zuids != null)
		{
			if("-1".equals(zoid) && zuids.size() > 1)	// Personal User With Multiple Users will return true
			{
				return true;
			}
			List<User> users = IAMProxy._getIAMInstance().getUserAPI().getUsers(zuids.toArray(new Long[zuids.size()]));
			if(users != null)
			{
				for(User u : users)
				{
					if(!zoid.equals(u.getZoid()))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	// Configuration 

	private static int getUsersThreshold()
	{
		// Maximum batch size for user lists, 1000 unless configured; a non-numeric value makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(AccountsConfiguration.getConfiguration("getusers.api.array.value","1000"));
	}

	private static boolean isDomainMatchingWithExcludePattern(String domainName)
	{
		// The pattern is compiled on every call, and matches() requires the whole domain name to
		// match, not just a part of it.
		Pattern pattern = Pattern.compile(AccountsConfiguration.getConfiguration("domain.exclude.pattern",".*\\.zoho\\.com"));
		return pattern.matcher(domainName).matches();
	}

	//Domains

	private static List<OrgDomain> getAllDomains(long zoid) throws IAMException
	{
		// Excluded domains are removed in place from the list the org API returned; no domains
		// gives null, but if every domain is excluded an empty list comes back.
		List<OrgDomain> domains = IAMProxy._getIAMInstance().getOrgAPI().getAllOrgDomain(zoid);
		if(domains != null && !domains.isEmpty())
		{
			domains.removeIf(d -> isDomainMatchingWithExcludePattern(d.getDomainName()));//Excluding all Internal Domains
			return domains;
		}
		return null;
	}

	/**
	 * Two passes: the first collects domains flagged verified, the second adds each domain that is
	 * a sub-domain of one already in the set. Any depth counts, since "b.a.x.com" ends with
	 * ".x.com". The result is null when getAllDomains returns null, and empty when the org has no
	 * verified domains.
	 */
	public static Set<String> getVerifiedDomains(long zoid) throws IAMException
	{
		List<OrgDomain> allDomains = getAllDomains(zoid);
		if(allDomains != null && !allDomains.isEmpty())
		{
			List<OrgDomain> verified = new ArrayList<OrgDomain>();
			Set<String> verifiedDomainsString = new HashSet<String>();
			allDomains.stream().filter(d -> d.isVerified()).forEach(d -> {verified.add(d);verifiedDomainsString.add(d.getDomainName());});
			allDomains.stream().filter(d -> isParentDomainVerified(d.getDomainName(),verifiedDomainsString)).forEach(d -> {verified.add(d);verifiedDomainsString.add(d.getDomainName());});
			return verifiedDomainsString;
		}
		return null;
	}

	private static boolean isParentDomainVerified(String domainName,Set<String> verified)
	{
		// The leading dot limits this to real sub-domains: with "x.com" verified, "a.x.com"
		// matches, while "x.com" itself and "myx.com" do not.
		if(IAMUtil.isValid(domainName) && verified != null && !verified.isEmpty())
		{
			for(String verifiedDomainName : verified)
			{
				if(domainName.endsWith("."+verifiedDomainName))
				{
					return true;	//sub-domain of a verified domain
				}
			}
		}
		return false;
	}

	//Users in Org

	public static List<String> getUsersToBeClosedInOrg(String orgAdminZuid,List<Long> zuids) throws IAMException
	{
		// Returns, as strings, the zuids of the given users who belong to the admin's org and have
		// an email on a verified domain, plus the admin if listed. The result is null for an
		// invalid admin zuid, null zuids, an admin with no org (zoid -1), no verified domains, or
		// a null org lookup.
		if(IAMUtil.isValid(orgAdminZuid) && zuids != null)
		{
			// Lists longer than the threshold (1000 by default) are rejected with U122 before any
			// lookup.
			if(zuids.size() > getUsersThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(orgAdminZuid);
			long zoid = user.getZOID();
			if(zoid != -1)
			{
				Set<String> verifiedDomains = getVerifiedDomains(zoid);
				if(verifiedDomains == null || verifiedDomains.isEmpty())
				{	//No Users to be considered
					return null;
				}
				List<String> criticalUsers = new ArrayList<String>();
				Long[] userArr = zuids.toArray(new Long[zuids.size()]);
				Collection<User> filteredUsers = IAMProxy._getIAMInstance().getOrgAPI()._getOrgUsers(zoid, userArr);
				if(filteredUsers != null)
				{
					for(User u : filteredUsers)
					{
						if(isDomainVerifiedUser(u,verifiedDomains))
						{
							criticalUsers.add(u.getZuid());
						}
					}
					// zuids holds Longs, so the admin zuid is converted for that check, while
					// criticalUsers holds strings and is checked with orgAdminZuid as given; the
					// admin is added even without a verified-domain email.
					if(zuids.contains(IAMUtil.getLong(orgAdminZuid)) && !criticalUsers.contains(orgAdminZuid))
					{
						criticalUsers.add(orgAdminZuid);
					}
					return criticalUsers;
				}
			}
		}
		return null;
	}

	/**
	 * True as soon as one of the user's emails has a domain in the set; membership is exact, so a
	 * sub-domain email counts only when that sub-domain is itself in the set.
	 */
	public static boolean isDomainVerifiedUser(User u,Set<String> verifiedDomains) throws IAMException
	{
		if(u != null && verifiedDomains != null)
		{
			List<UserEmail> ueList = u.getEmails();
			if(ueList != null)
			{
				for(UserEmail ue : ueList)
				{
					String email = ue.getEmailId();
					if(email!= null)
					{
						String emailDomain = IAMUtil.getDomainFromEmail(email);
						if(verifiedDomains.contains(emailDomain))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	//Service Org Admins

	public static List<Long> getServiceOrgAdmins(int orgType,String zsoid) throws IAMException
	{
		// Fetches a single page of admins, starting at 0 with a limit of 1000.
		List<ServiceOrgMember> admins = IAMProxy._getIAMInstance().getServiceOrgAPI().getMembers(orgType,IAMUtil.getLong(zsoid), 0, 1000,AppServiceMember.UserRole.ADMIN.getRoleInt());
		if(admins == null)
		{
			return null;
		}
		return admins.stream().map(a -> a.getZUID()).collect(Collectors.toList());
	}
	
	//App Account Admins
	
	public static List<Long> getAppAccountAdmins(int orgType,String zaaid) throws IAMException
	{
		// Resolves orgType to an OrgType, failing with AA115 if that fails, then gathers members
		// of each service role named exactly "Admin" or "SuperAdmin", up to 1000 per role. A user
		// holding both roles appears twice. The list is never null and is empty when no role
		// matches.
		AccountsConstants.OrgType ot = null;
		try
		{
			 ot = AccountsConstants.OrgType.valueOf(orgType, false, true, false);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}",new Object[]{orgType,e.getMessage()});
		}
		if(ot == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(ot.getServiceName());
		Collection<Role> roles = IAMProxy._getIAMInstance().getServiceAPI().getAllServiceRoles(service.getServiceName(),orgType);
		List<Long> admins = new ArrayList<Long>();
		if(roles != null)
		{
			for(Role role : roles)
			{
				if(role.getRoleName().equals("Admin") || role.getRoleName().equals("SuperAdmin"))
				{
					List<AccountMember> adminMems = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMembers(orgType,IAMUtil.getLong(zaaid),role.getZarid(),0,1000);
					if(adminMems != null)
					{
						adminMems.stream().forEach(a -> admins.add(a.getZUID()));
					}
				}
			}
		}
		return admins;
	}

	//CloseAccount(Service Org)

	public static void updateCloseAccountHandlerResponse(HandlerType handlerType,String requestId,int orgType,String zsoidOrZaaid,JSONObject response) throws IAMException
	{
		// Passes every argument unchanged to the service-org API.
		IAMProxy._getIAMInstance().getServiceOrgAPI().updateCloseAccountHandlerResponse(handlerType,requestId,orgType,zsoidOrZaaid,response);
	}

	public static Iterator<User> getUsersIteratorForCloseAccount(HandlerType handler,String requestid,String zsoidOrZaaid) throws IAMException
	{
		// Iterator form of getUsersForCloseAccount, with no start or limit; both pass the handler,
		// request id and org id straight to the user API.
		return IAMProxy._getIAMInstance().getUserAPI().getUsersIteratorForCloseAccount(handler,requestid,zsoidOrZaaid);
	}

	public static List<User> getUsersForCloseAccount(HandlerType handler,String requestid,String zsoidOrZaaid,int start,int limit) throws IAMException
	{
		return IAMProxy._getIAMInstance().getUserAPI().getUsersForCloseAccount(handler,requestid,zsoidOrZaaid,start,limit);
	}
}
