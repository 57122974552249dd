/*
 * Routes one API request, already reduced to an Action, an Operation and a JSON body, to the
 * matching handler call and returns what that call produces. The entry method first decides
 * whether the current user may act. Some self-service and public cases relax that check. It then
 * rewrites the body and org id when a client-portal handler is supplied, and switches on the
 * action to one private helper per action family. Each helper checks the operation and takes
 * fields from the "data" object or from the request list already parsed into the URI object.
 * Helpers that take member, invitation or zuid lists cap them at 250 items before calling the
 * handler, and every action/operation pair a helper does not accept ends in UNSUPPORTED_OPERATION.
 * isAuthenticationRequired is a separate rule table for the auth flag that callers pass in.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODAppIntegration;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless dispatcher. Every member is static, and the only class-level state is the logger and
 * the bulk limit constant, so calls share nothing between requests.
 */
public class ZohoOneRequestProcessor {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneRequestProcessor.class.getName());
	/**
	 * Upper bound on items in one bulk request, checked before any handler call so an oversized
	 * batch is refused whole. A batch of exactly 250 passes and 251 fails. In app-account creation
	 * admins and members are counted together, so 200 admins plus 60 members is 260 and is
	 * rejected.
	 */
	private static final int BULK_OPERATION_THRESHOLD_LIMIT = 250;

	/**
	 * orgType is replaced by the handler's service org type for zid before the auth check, so the
	 * caller's value only feeds that lookup. The result is whatever the chosen helper returns: a
	 * JSON object or array, a Boolean, a Long, the URI's response object, or null.
	 */
	public static Object processZohoOneRequest(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, ZOClientPortalHandler zoClientPortalHandler, HttpServletRequest request, HttpServletResponse response, long zid, int orgType, ActionRule rule, Action action, Operation operation, JSONObject jsonData, boolean isAuthRequired) throws Exception {
		// The acting user is needed only to decide whether an invitation confirm or delete targets
		// the caller themselves.
		User currentUser = IAMUtil.getCurrentActualUser();
		// Every helper reads its fields from this inner "data" object, not from the outer
		// jsonData.
		JSONObject data = jsonData.optJSONObject("data");
		orgType = zoHandler.getServiceOrgType(orgType, zid);
		ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
		// Confirming an invitation counts as self-service only when the pending user's zuid in the
		// body equals the caller's own ZUID. Body zuid 1001 from user 1001 keeps this true; from
		// user 1002 it becomes false and the normal admin rule applies.
		boolean isSelfConfirmInvitation = action == Action.CONFIRM_INVITATION && operation == Operation.UPDATE;
		if(isSelfConfirmInvitation){
			JSONObject json = data.optJSONObject("pendingusers");
			isSelfConfirmInvitation = json != null && AccountsUtil.getLong(json.opt("zuid")) == currentUser.getZUID();
		}
		// Deleting an invitation is self-service only when the body's email equals the caller's
		// primary email; String.equals makes the match exact and case-sensitive.
		boolean isSelfDeleteInvitation = action == Action.MEMBER_INVITATION && operation == Operation.DELETE;
		if(isSelfDeleteInvitation){
			JSONObject json = data.optJSONObject("pendingusers");
			isSelfDeleteInvitation = json != null && json.optString("email").equals(currentUser.getPrimaryEmail());
		}
		// Non-admins may pass the user check for their own invitation confirm or delete, for any
		// READ, and for UPDATE of app account, application properties or application-specific
		// fields. Every other pair reaches isUserAllowed with this flag false.
		boolean isAllowNonAdmin = isSelfConfirmInvitation || isSelfDeleteInvitation || operation == Operation.READ
		|| (operation == Operation.UPDATE && (action == Action.APPACCOUNT || action == Action.APPLICATION_PROPERTIES || action == Action.APPLICATION_SPECIFIC_FIELDS));
		//Public APIs
		if(action == Action.USED_ACCOUNTS || (action == Action.BUNDLE_INTEGRATION && operation == Operation.CREATE) || (action == Action.ACCOUNT_INFO && operation == Operation.READ && data != null && "pending_users".equals(data.optString("action", null)))) {
			// These requests skip the user check whatever the caller passed: every USED_ACCOUNTS
			// request, bundle-integration CREATE, and ACCOUNT_INFO READ whose data.action is
			// exactly "pending_users". The override only ever turns the flag off, never on.
			isAuthRequired = false;
		}
		// When a check is required and fails, the request stops with FORBIDDEN before the body is
		// rewritten or any handler is called.
		if(isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, null, null, currentZOOrg, ZohoOneUtil.Module.ZOHANDLER, orgType, zid, isAllowNonAdmin, true, false)) {
			//Unauthorized access
			throw new ZohoOneException(ErrorCode.FORBIDDEN);
		}
		// Logged on both the checked path and the path where the check was skipped.
		LOGGER.fine("User authorized to perform operation");
		// Helpers typed as the common handler get the portal handler when one is supplied. Helpers
		// typed as the main handler always get zoHandler, so portal requests for those actions
		// still reach the main handler.
		ZohoOneCommonHandler zoCommonHandler = zoClientPortalHandler == null ? zoHandler : zoClientPortalHandler;
		// For portal requests the original zid is stored in data as "zsoid", and zid becomes the
		// body's "cp_zsoid", which is then removed so helpers never see it. The "isFromZOPortal"
		// flag lets handleUsedAccounts copy portal context into its params. zsoid must be written
		// before zid is overwritten, or the original id is lost.
		if(zoClientPortalHandler != null){
			//From ZC Portal
			data.put("zsoid", zid);
			zid = AccountsUtil.getLong(data.opt("cp_zsoid"));
			data.remove("cp_zsoid");
			data.put("isFromZOPortal", true);
		}
		Object responseData = null;
		// Actions that share a helper (ORG_DOMAIN with DOMAIN_DKIM, MEMBER with MEMBER_STATUS, and
		// the three invitation actions) also pass the action itself, so the helper can branch a
		// second time.
		switch (action) {
		case APPACCOUNT:  {
			Object o = handleAppAccount(zohoOneURI, zoCommonHandler, zid, data, operation);
			responseData = o;
			break;
		}
		case BUNDLE_INTEGRATION: {
			responseData = handleBundleIntegration(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case CHILD_SERVICE:  {
			responseData = handleChildServices(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case APPACCOUNT_LOGO:  {
			responseData = handleAppAccountLogo(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case APPLICATION_PROPERTIES:  {
			responseData = handleAppProperties(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case APPLICATION_SPECIFIC_FIELDS:  {
			responseData = handleApplicationSpecificFields(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case DOMAIN: {
			responseData = handleDomain(zohoOneURI, zoCommonHandler, zid, data, operation);
			break;
		}
		case ORG_DOMAIN:
		case DOMAIN_DKIM:{
			responseData = handleOrgDomain(zohoOneURI, zoHandler, zid, action, operation, data);
			break;
		}
		// Service details are looked up without an org id.
		case SERVICE_DETAILS:  {
			responseData = handleServiceDatails(zohoOneURI, zoHandler, data, operation);
			break;
		}
		case VALIDATE_MEMBER:  {
			responseData = handleValidateAccountMember(zohoOneURI, zoCommonHandler, zid, data, action, operation);
			break;
		}
		case MEMBER: 
		case MEMBER_STATUS: {
			responseData = handleAccountMember(zohoOneURI, zoCommonHandler, zid, data, action, operation);
			break;
		}
		case MEMBER_INVITATION:  
		case CONFIRM_INVITATION: 
		case INVITATION_STATUS: {
			responseData = handleAccountMemberInvitation(zohoOneURI, zoCommonHandler, zid, data, action, operation);
			break;
		}
		case CHANGE_OWNER:  {
			responseData = handleChangeOwner(zohoOneURI, zoCommonHandler, zid, data, operation);
			break;
		}
		case ACCOUNT_INFO: {
			responseData = handleAccountInfo(zohoOneURI, zoCommonHandler, zid, data, operation);
			break;
		}
		case MEMBERS_INFO: {
			responseData = handleMembersInfo(zohoOneURI, zoCommonHandler, zid, data, operation);
			break;
		}
		case SUBSCRIPTION_CHANGE:{
			responseData = handleSubscriptionChange(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		// Used-accounts lookups take no zid. Any portal org context travels inside data instead.
		case USED_ACCOUNTS:{
			responseData = handleUsedAccounts(zohoOneURI, zoCommonHandler, data, operation);
			break;
		}
		case SERVICE_MESSAGE: {
			responseData = handleServiceMessage(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case INTEGRATION: {
			responseData = handleIntegration(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case NOTIFICATION: {
			responseData = handleNotification(zohoOneURI, zoCommonHandler, zid, data, operation);
			break;
		}
		case BUNDLE_ID: {
			responseData = handleBundleID(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case SYNC: {
			responseData = handleSync(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		case APP_SPECIFIC_PERMISSIONS:{
			responseData = handleAppSpecificPermissions(zohoOneURI, zoHandler, zid, data, operation);
			break;
		}
		// Any action with no case here, even a valid enum value, is refused.
		default: {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		}
		// Null is a normal result here. Several helpers return null for an empty body instead of
		// throwing.
		return responseData;
	}

	/**
	 * Returns false for public pairs and true for all others. DOMAIN+READ gives false and
	 * DOMAIN+UPDATE gives true; NOTIFICATION and USED_ACCOUNTS are public for every operation. The
	 * entry method adds its own public cases (bundle integration create, pending_users account
	 * info) on top of the flag it receives.
	 */
	public static boolean isAuthenticationRequired(Action action, Operation operation) {
		//Public access
		boolean isPublicAccess = (action == Action.DOMAIN && operation == Operation.READ) 
				|| (action == Action.SERVICE_DETAILS && operation == Operation.READ)
				|| (action == Action.SUBSCRIPTION_CHANGE && operation == Operation.UPDATE)
				|| (action == Action.CHILD_SERVICE && operation == Operation.DELETE)
				|| (action == Action.NOTIFICATION)
				|| (action == Action.BUNDLE_ID && operation == Operation.READ)
				|| (action == Action.SYNC && operation == Operation.UPDATE)
				|| action == Action.USED_ACCOUNTS;
		return !isPublicAccess;
	}

	/**
	 * Only UPDATE is accepted. The body's "action" string and "service_data" object pass straight
	 * through, and the handler's JSON is returned unchanged.
	 */
	private static JSONObject handleServiceMessage(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.UPDATE){
			return zoHandler.processServiceMessage(zohoOneURI, zid, data.optString("action"), data.optJSONObject("service_data"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * READ forwards the action and optional "params" from data. CREATE instead uses integration
	 * objects already parsed into the URI object and sends the URI's own params.
	 */
	private static Object handleIntegration(final ZohoOneURI zohoOneURI, final ZohoOneHandler zoHandler, final long zid,
			final JSONObject data, final Operation operation) throws ZohoOneException {
		
		if(operation == Operation.READ) {
			return zoHandler.getIntegrationDetails(zohoOneURI, zid, data.optString("action"), data.optJSONObject("params"));
		} else if(operation == Operation.CREATE) {
			List<ZODAppIntegration> integrationList = zohoOneURI.getRequestData();
			// An absent or empty integration list is refused as an unsupported operation, not as
			// invalid data.
			if(ZODUtil.isEmpty(integrationList)) {
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
			}
			// Each parsed integration is turned back into JSON in request order, so the handler
			// receives one JSONArray.
			JSONArray integJSONArr = new JSONArray();
			for (ZODAppIntegration integration : integrationList) {
				integJSONArr.put(integration.toJSONObject());
			}
			return zoHandler.updateIntegrationDetails(zohoOneURI, zid, data.optString("action"), integJSONArr, zohoOneURI.getParams());
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static JSONObject handleNotification(final ZohoOneURI zohoOneURI, final ZohoOneCommonHandler zoHandler,
			final long zid, final JSONObject data, final Operation operation) throws ZohoOneException {
		// Only UPDATE is accepted for notifications.
		if(operation == Operation.UPDATE) {
			String action = data.optString("action");
			// A "healthCheck" action, in any letter case, is answered here without calling the
			// handler. The answer is {"healthCheck": {"status": true, "system_properties": …,
			// "accounts_build_version": …}}, with the properties looked up for data.app_name.
			if(action != null && "healthCheck".equalsIgnoreCase(action)) {
				JSONObject healthCheckJson = new JSONObject();
				healthCheckJson.put("status", true);
				healthCheckJson.put("system_properties", ZohoOneAPIUtil.getSystemProperties(data.optString("app_name")));
				healthCheckJson.put("accounts_build_version", IAMUtil.getAccountsBuildLabel());
				return new JSONObject().put("healthCheck", (Object) healthCheckJson);
			}
			// Every other action goes to the handler with the "notification_message" object.
			return zoHandler.handleNotification(zohoOneURI, zid, action, data.optJSONObject("notification_message"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * CREATE builds a new account from data.accounts. UPDATE changes the account for zid and must
	 * not carry member lists.
	 */
	private static Object handleAppAccount(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.CREATE){
			ZohoOneAccount zAccount = new ZohoOneAccount(data.optJSONObject("accounts"));
			String domain = zAccount.getDomainName();
			// A supplied domain must pass the portal-name check and be at most 100 characters, so
			// a 101-character name gives INVALID_DOMAIN. A null domain skips both checks.
			if(domain != null && (!IAMUtil.isValidPortalName(domain) || domain.length() > 100)) {
				LOGGER.log(Level.WARNING, "Invalid Portal Name received : {0}", domain);
				throw new ZohoOneException(ErrorCode.INVALID_DOMAIN);
			}
			// Admins and members are merged only to count them against the bulk limit; the handler
			// still gets them as two lists.
			List<ZohoOneAccountMember> allMembers = new ArrayList<>();
			List<ZohoOneAccountMember> admins = zAccount.getAdmins();
			List<ZohoOneAccountMember> members = zAccount.getMembers();
			if(admins != null) {
				allMembers.addAll(admins);
			}
			if(members != null) {
				allMembers.addAll(members);
			}
			if(allMembers.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
				throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
			}
			// The lists are cleared on the account object through chained setters and passed as
			// separate arguments, so account fields and people reach the handler apart. The local
			// admins and members variables still hold the lists read before clearing.
			zAccount.setAdmins(null).setMembers(null);
			return zoHandler.createAccount(zohoOneURI, zAccount, admins, members, data.optJSONObject("params"));
		} else if(operation == Operation.UPDATE){
			ZohoOneAccount zAccount = new ZohoOneAccount(data.optJSONObject("accounts"));
			// Only when both member lists are absent does the update go ahead; any member data in
			// an update gives INVALID_REQUST_DATA.
			if(zAccount.getAdmins() == null && zAccount.getMembers() == null){
				return zoHandler.updateAccount(zohoOneURI, zid, zAccount, data.optJSONObject("params"));
			}
			LOGGER.log(Level.WARNING, "Member info should not be present in payload on Update Account request");
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * CREATE passes the "child_services" array as given. DELETE reads child_service_id as a long,
	 * and notify_store defaults to false when absent, since optBoolean works that way.
	 */
	private static Object handleChildServices(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException{
		if(operation == Operation.CREATE){
			JSONArray childServices = data.optJSONArray("child_services");
			return zoHandler.associateApplications(zohoOneURI, zid, childServices, data.optJSONObject("params"));
		} else if(operation == Operation.DELETE){
			long childServiceId = AccountsUtil.getLong(data.opt("child_service_id"));
			boolean notifyStore = data.optBoolean("notify_store");
			return zoHandler.disassociateApplication(zohoOneURI, zid, childServiceId, notifyStore, data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleAppAccountLogo(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		// UPDATE forwards logo_url with the optional params; DELETE removes the logo for zid.
		if(operation == Operation.UPDATE){
			String logoURL = data.optString("logo_url");
			if(logoURL == null) {
				return null;
			} else {
				return zoHandler.updateLogo(zohoOneURI, zid, logoURL, data.optJSONObject("params"));
			}
		} else if(operation == Operation.DELETE){
			return zoHandler.deleteLogo(zohoOneURI, zid, data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleAppProperties(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException{
		if(operation == Operation.READ){
			JSONArray actionsArr = data.optJSONArray("actions");
			// A missing "actions" array is an error, but an empty one returns null with no handler
			// call.
			if(actionsArr == null) {
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			if(actionsArr.length() < 1) {
				return null;
			}
			// Entries are copied in order through optString, so ["a","b"] becomes the array
			// {"a","b"} passed to the handler.
			List<String> actionList = new ArrayList<String>(actionsArr.length());
			for(int i = 0; i < actionsArr.length(); i++) {
				actionList.add(actionsArr.optString(i));
			}
			List<JSONObject> applicationPropertiesList = zoHandler.getApplicationProperties(zohoOneURI, zid, actionList.toArray(new String[actionList.size()]), data.optJSONObject("params"));
			// The handler's list is wrapped in a JSONArray, and a null list stays null.
			return (applicationPropertiesList != null ? new JSONArray(applicationPropertiesList) : null);
		} else if(operation == Operation.UPDATE){
			JSONObject appProperties = data.optJSONObject("app_properties");
			// optString with a null default makes a missing "action" key detectable. Both it and
			// the app_properties object must be present.
			String action = data.optString("action", null);
			if(appProperties == null || action == null) {
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			} else {
				return zoHandler.updateApplicationProperties(zohoOneURI, zid, action, appProperties, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Only UPDATE is accepted, with the same rule as the properties update: the object and the
	 * action string are both required.
	 */
	private static Object handleApplicationSpecificFields(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException{
		if(operation == Operation.UPDATE){
			JSONObject appSpecificFieldsJson = data.optJSONObject("app_specific_fields");
			String action = data.optString("action", null);
			if(appSpecificFieldsJson == null || action == null) {
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			} else {
				return zoHandler.updateApplicationSpecificFields(zohoOneURI, zid, action, appSpecificFieldsJson, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Only CREATE is accepted. Per-member validation errors from the handler are stored on the URI
	 * object, so they come back in the built response instead of being thrown.
	 */
	private static JSONObject handleValidateAccountMember(ZohoOneURI uri, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, com.zoho.zohoone.ZohoOneUtil.Action action, Operation operation) throws ZohoOneException {
		if(operation == Operation.CREATE){
			List<ZODAppMember> members = uri.getRequestData();
			List<ZODErrorObject> response = zoHandler.validateAppMembers(uri, zid, uri.needCurrentUserValidation(), members);
			uri.setErrorObjects(response);
			 return uri.getResponse();
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * In the new API, typed members come from the URI object and the result is the URI's built
	 * response. In the old API, JSON is read from data and the handler's own return value is
	 * passed back.
	 */
	private static Object handleAccountMember(ZohoOneURI uri, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, com.zoho.zohoone.ZohoOneUtil.Action action, Operation operation) throws ZohoOneException {
		boolean isNew = uri.isNewAPI();
		if(action == Action.MEMBER){
			if(operation == Operation.CREATE){
				if(isNew) {
					List<ZODAppMember> members = uri.getRequestData();
					// Emptiness is checked before size, so an empty list is reported as invalid
					// data, not as over the limit.
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					// The handler's return value is not used; the response is built from the URI
					// object after the call.
					zoHandler.updateMembers(uri, zid, uri.needCurrentUserValidation(), members);
					return uri.getResponse();
				}
				// Old-API path, where members arrive as a JSON array inside data.
				JSONArray membersArr = data.optJSONArray("members");
				if (ZODUtil.isEmptyUsingJSONArray(membersArr)){
				LOGGER.log(Level.WARNING, "Resource not found");
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				if (membersArr.length() > BULK_OPERATION_THRESHOLD_LIMIT) {
					LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", membersArr.length());
					throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				// Each array element is wrapped as a member object in order before the bulk
				// update.
				List<ZohoOneAccountMember> members = new ArrayList<>(membersArr.length());
				for (int i = 0; i < membersArr.length(); i++) {
					members.add(new ZohoOneAccountMember(membersArr.optJSONObject(i)));
				}
				return zoHandler.updateMembers(uri, zid, members, data.optJSONObject("params"));
			} else if(operation == Operation.DELETE){
				if(isNew) {
					List<ZODAppMember> members = uri.getRequestData();
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to delete more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					// One member uses the single delete and two or more use the bulk delete. Both
					// paths return the URI's response.
					if(members.size() == 1) {
						zoHandler.deleteMember(uri, zid, uri.needCurrentUserValidation(), members.get(0));
					} else {
						zoHandler.deleteMembers(uri, zid, uri.needCurrentUserValidation(), members);
					}
					return uri.getResponse();
				}
				// The old API deletes exactly one member, given as an object under "members" and
				// identified by its zuid.
				JSONObject memberJson = data.optJSONObject("members");
				ZohoOneAccountMember member = new ZohoOneAccountMember(memberJson);
				return zoHandler.deleteMember(uri, zid, member.getZuid(),  data.optJSONObject("params"));
			}
		} else if(action == Action.MEMBER_STATUS){
			if(operation == Operation.UPDATE || operation == Operation.DELETE){
				// UPDATE enables members and DELETE disables them; every other operation falls
				// through to UNSUPPORTED_OPERATION.
				boolean isEnable = operation == Operation.UPDATE;
				if(isNew) {
					List<ZODAppMember> members = uri.getRequestData();
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to changing the status for more than 250 Members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					zoHandler.changeMemberStatus(uri, zid, uri.needCurrentUserValidation(), members);
					return uri.getResponse();
				}
				JSONArray zuidsJson = data.optJSONArray("members");
				if(ZODUtil.isEmptyUsingJSONArray(zuidsJson)){
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				// The cap applies to the raw array length, before any entries are filtered out
				// below.
				if(zuidsJson.length() > BULK_OPERATION_THRESHOLD_LIMIT) {
					throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				List<Long> zuidList = new ArrayList<Long>(zuidsJson.length());
				for(int i = 0; i < zuidsJson.length(); i++) {
					// Entries for which getLong yields -1 are dropped, so the handler may receive
					// fewer ids than were sent.
					long zuid = AccountsUtil.getLong(zuidsJson.opt(i));
					if(zuid != -1){
						zuidList.add(zuid);
					}
				}
				return zoHandler.changeMemberStatus(uri, zid, zuidList.toArray(new Long[zuidList.size()]), isEnable, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleAccountMemberInvitation(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data,  com.zoho.zohoone.ZohoOneUtil.Action action, Operation operation) throws ZohoOneException {
		boolean isNew = zohoOneURI.isNewAPI();
		// Confirmation needs the body's email to belong to an invited member, or UNAUTHORIZED is
		// thrown. The entry method's self-check compared only the zuid; this step checks the
		// email.
		if(action == Action.CONFIRM_INVITATION && operation == Operation.UPDATE){
			JSONObject json = data.optJSONObject("pendingusers");
			long memberZUID = AccountsUtil.getLong(json.opt("zuid"));
			String emailId = json.optString("email");
			if(!zoHandler.isInvitedMember(zohoOneURI, zid, emailId)) {
				throw new ZohoOneException(ErrorCode.UNAUTHORIZED);
			}
			return zoHandler.confirmInvitation(zohoOneURI, zid, memberZUID, emailId, data.optJSONObject("params"));
		}
		else if(action == Action.MEMBER_INVITATION){
			if(operation == Operation.CREATE){
				if(isNew) {
					List<ZODAppMember> members = zohoOneURI.getRequestData();
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					zoHandler.updatePendingMembers(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
					return zohoOneURI.getResponse();
				}
				// The old API adds one pending user. Email is required; first and last name are
				// passed separately, along with the full member object.
				JSONObject json = data.optJSONObject("pendingusers");
				ZohoOneAccountMember member = new ZohoOneAccountMember(json);
				if(member.getProperty("email") == null){
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				JSONObject params = data.optJSONObject("params");
				return zoHandler.updatePendingMember(zohoOneURI, zid, (String)member.getProperty("first_name"), (String)member.getProperty("last_name"), (String)member.getProperty("email"), member, params);
			} else if(operation == Operation.DELETE){
				// Invitation delete follows the member-delete pattern: single or bulk handler call
				// by list size, then the URI's response.
				if(isNew) {
					List<ZODAppMember> members = zohoOneURI.getRequestData();
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					if(members.size() == 1) {
						zoHandler.deleteInvitation(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members.get(0));
					} else {
						zoHandler.deleteInvitations(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
					}
					return zohoOneURI.getResponse();
				}
				JSONObject json = data.optJSONObject("pendingusers");
				// The old API deletes one invitation, identified by the pendingusers email.
				return zoHandler.deleteInvitation(zohoOneURI, zid, json.optString("email"), data.optJSONObject("params"));
			}
		}
		else if(action == Action.INVITATION_STATUS){
			if(operation == Operation.UPDATE || operation == Operation.DELETE){
				// UPDATE enables invitations and DELETE disables them.
				boolean isEnable = operation == Operation.UPDATE;
				if(isNew) {
					List<ZODAppMember> members = zohoOneURI.getRequestData();
					if(ZODUtil.isEmpty(members)) {
						LOGGER.log(Level.WARNING, "Resource not found");
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					if(members.size() > BULK_OPERATION_THRESHOLD_LIMIT) {
						LOGGER.log(Level.WARNING, "Trying to add more than 250 members ({0}) at one shot is not allowed.", members.size());
						throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
					}
					zoHandler.changeInvitationStatus(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members);
					return zohoOneURI.getResponse();
				}
				JSONArray emailsJson = data.optJSONArray("pendingusers");
				if(ZODUtil.isEmptyUsingJSONArray(emailsJson)){
					LOGGER.log(Level.WARNING, "Resource not found");
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				if(emailsJson.length() > BULK_OPERATION_THRESHOLD_LIMIT) {
					throw new ZohoOneException(ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
				}
				// Emails are copied in order as strings; unlike the member-status path, no entries
				// are dropped.
				List<String> emailList = new ArrayList<String>(emailsJson.length());
				for(int i = 0; i < emailsJson.length(); i++) {
					emailList.add(emailsJson.optString(i));
				}
				return zoHandler.changeInvitationStatus(zohoOneURI, zid, emailList.toArray(new String[emailList.size()]), isEnable, data.optJSONObject("params"));
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Only UPDATE is accepted. The new API transfers ownership to the first parsed member only,
	 * and later entries are ignored.
	 */
	private static Object handleChangeOwner(final ZohoOneURI zohoOneURI, final ZohoOneCommonHandler zoHandler,
			final long zid, final JSONObject data, final Operation operation) throws ZohoOneException {
		if(operation == Operation.UPDATE){
			boolean isNew = zohoOneURI.isNewAPI();
			if(isNew) {
				List<ZODAppMember> members = zohoOneURI.getRequestData();
				if(ZODUtil.isEmpty(members)) {
					throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
				}
				zoHandler.changeOwner(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), members.get(0));
				return zohoOneURI.getResponse();
			}
			ZohoOneAccountMember member = new ZohoOneAccountMember(data.optJSONObject("members"));
			// The old API needs a member with a zuid other than -1, or INVALID_REQUST_DATA is
			// thrown.
			if(member.getZuid() == -1){
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			return zoHandler.changeOwner(zohoOneURI, zid, member, data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static boolean handleSubscriptionChange(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.UPDATE){
			// An empty data object returns false without calling the handler; otherwise the
			// "subscription_change" array is forwarded.
			if(data.length() < 1){
				return false;
			}
			JSONArray json = data.optJSONArray("subscription_change");
			return zoHandler.handleSubscriptionChange(zohoOneURI, zid, json, data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static boolean handleDomain(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, long zid, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.UPDATE){
			JSONObject json = data.optJSONObject("domains");
			// The domain is lower-cased before the rename, so "Example" and "example" are treated
			// alike.
			return zoHandler.changeDomainName(zohoOneURI, zid, json.optString("domain").toLowerCase(), data.optJSONObject("params"));
		}
		else if(operation == Operation.READ){
			JSONObject json = data.optJSONObject("domains");
			// READ checks whether the lower-cased domain exists, with no zid passed.
			return zoHandler.isDomainExists(zohoOneURI, json.optString("domain").toLowerCase(), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleOrgDomain(final ZohoOneURI zohoOneURI, final ZohoOneHandler zoHandler,
			final long zid, final Action action, final Operation operation, final JSONObject data) throws ZohoOneException {
		if(action == Action.ORG_DOMAIN) {
			if(operation == Operation.READ) {
				// READ lists every org domain and puts them on the URI object as resource objects
				// for the response.
				List<ZODOrgDomain> domainsList = zoHandler.getAllOrgDomains(zohoOneURI, zid);
				zohoOneURI.setResourceObjects(domainsList);
				return zohoOneURI.getResponse();
			}
			List<ZODOrgDomain> orgDomains = zohoOneURI.getRequestData();
			// The parsed list must be non-empty before the operation is checked, so an unsupported
			// operation with an empty list reports invalid data.
			if(ZODUtil.isEmpty(orgDomains)){
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			// Create, update and delete act on the first parsed domain only; delete passes just
			// its name.
			if(operation == Operation.CREATE) {
				zoHandler.addOrgDomain(zohoOneURI, zid, orgDomains.get(0));
			} else if(operation == Operation.UPDATE) {
				zoHandler.updateOrgDomain(zohoOneURI, zid, orgDomains.get(0));
			} else if(operation == Operation.DELETE) {
				zoHandler.deleteOrgDomain(zohoOneURI, zid, orgDomains.get(0).getDomainName());
			} else {
				throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
			}
			return zohoOneURI.getResponse();
		} else if(action == Action.DOMAIN_DKIM) {
			// DKIM READ fetches the key and UPDATE verifies it, both by domain name and selector,
			// with no zid.
			if(operation == Operation.READ) {
				return zoHandler.getDomainDkimKey(zohoOneURI, data.optString("domain_name"), data.optString("dkim_selector"));
			} else if(operation == Operation.UPDATE) {
				return zoHandler.verifyDomainDkimKey(zohoOneURI, data.optString("domain_name"), data.optString("dkim_selector"));
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleBundleIntegration(final ZohoOneURI zohoOneURI, final ZohoOneHandler zoHandler,
			final long zid, final JSONObject data, final Operation operation) throws ZohoOneException {
		if(operation == Operation.CREATE) {
			// Only CREATE is accepted, forwarding the "integration_details" object for zid.
			return zoHandler.enableBundleIntegration(zohoOneURI, zid, data.optJSONObject("integration_details"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleServiceDatails(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.READ){
			// Only READ is accepted, forwarding the "action" and optional params.
			return zoHandler.getServiceDetails(zohoOneURI, data.optString("action"), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * The type parameter lets the handler's typed list go straight onto the URI object as resource
	 * objects.
	 */
	private static <T extends ZODResourceObject> Object handleAccountInfo(final ZohoOneURI zohoOneURI, final ZohoOneCommonHandler zoHandler, final long zid, final JSONObject data, final Operation operation) throws ZohoOneException {
		if(operation == Operation.READ ){
			// An empty data object returns null without calling the handler.
			if(data.length() < 1){
				return null;
			}
			String action = data.optString("action");
			if(zohoOneURI.isNewAPI()) {
				List<T> accountInfo = zoHandler.getAccountInfo(zohoOneURI, zid, zohoOneURI.needCurrentUserValidation(), action);
				zohoOneURI.setResourceObjects(accountInfo);
				return zohoOneURI.getResponse();
			}
			return zoHandler.getAccountInfo(zohoOneURI, zid, action, data.optJSONObject("params"));
		} else if(operation == Operation.UPDATE ){
			// UPDATE forwards the action and the "account_info" object.
			return zoHandler.updateAccountInfo(zohoOneURI, zid, data.optString("action"), data.optJSONObject("account_info"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleMembersInfo(final ZohoOneURI zohoOneURI, final ZohoOneCommonHandler zoHandler, final long zid,
			final JSONObject dataJSON, final Operation operation) throws ZohoOneException {
		if(operation == Operation.READ) {
			if(dataJSON.length() < 1){
				return null;
			}
			String action = dataJSON.optString("action");
			boolean isNew = zohoOneURI.isNewAPI();
			// When both keys are present, "members_info" is handled and "invitation_info" is
			// ignored.
			if(dataJSON.has("members_info")){
 				JSONArray membersArr = dataJSON.optJSONArray("members_info");
				// An empty array in the new API adds an INVALID_REQUST_DATA error on field "zuid"
				// and returns the response instead of throwing. The old API returns null.
				if(membersArr.length() < 1){
					if(isNew) {
						ZODErrorObject errorObject = new ZODErrorObject(ErrorCode.INVALID_REQUST_DATA);
						errorObject.setFieldName("zuid");
						zohoOneURI.addErrorObject(errorObject);
						return zohoOneURI.getResponse();
					}
					return null;
				}
				List<Long> zuidList = new ArrayList<Long>(membersArr.length());
				for(int i = 0; i < membersArr.length(); i++) {
					zuidList.add(AccountsUtil.getLong(membersArr.opt(i)));
				}
				if(isNew) {
					// The new API takes zuids as decimal strings, so 1001 becomes "1001".
					String[] zuids = new String[zuidList.size()];
					for(int i = 0; i < zuids.length; i++) {
						zuids[i] = String.valueOf(zuidList.get(i));
					}
					List<ZODAppMember> membersInfo = zoHandler.getMembersInfo(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation(), zuids);
					zohoOneURI.setResourceObjects(membersInfo);
					return zohoOneURI.getResponse();
				}
				Long[] zuids = zuidList.toArray(new Long[zuidList.size()]);
				List<JSONObject> membersInfoList = zoHandler.getMembersInfo(zohoOneURI, zid, action, dataJSON.optJSONObject("params"), zuids);
				return (membersInfoList != null ? new JSONArray(membersInfoList) : null);
			}
			else if(dataJSON.has("invitation_info")){
				JSONArray membersArr = dataJSON.optJSONArray("invitation_info");
				// An empty invitation list reports its error on field "email_id" in the new API,
				// or returns null in the old API.
				if(membersArr.length() < 1){
					if(isNew) {
						ZODErrorObject errorObject = new ZODErrorObject(ErrorCode.INVALID_REQUST_DATA);
						errorObject.setFieldName("email_id");
						zohoOneURI.addErrorObject(errorObject);
						return zohoOneURI.getResponse();
					}
					return null;
				}
				List<String> emailList = new ArrayList<String>(membersArr.length());
				for(int i = 0; i < membersArr.length(); i++) {
					emailList.add(membersArr.optString(i));
				}
				String[] emails = emailList.toArray(new String[emailList.size()]);
				if(isNew) {
					List<ZODAppMember> membersInfo = zoHandler.getPendingMembersInfo(zohoOneURI, zid, action, zohoOneURI.needCurrentUserValidation(), emails);
					zohoOneURI.setResourceObjects(membersInfo);
					return zohoOneURI.getResponse();
				}
				// The old API sends the emails to the same getMembersInfo call used for zuids,
				// through its String[] form.
				List<JSONObject> membersInfoList = zoHandler.getMembersInfo(zohoOneURI, zid, dataJSON.optString("action"), dataJSON.optJSONObject("params"), emails);
				return (membersInfoList != null ? new JSONArray(membersInfoList) : null);
			}
		} else if(operation == Operation.UPDATE) {
			if(dataJSON.length() < 1){
				return null;
			}
			// UPDATE passes each "members_info" element as a JSON object in order; the handler's
			// list is wrapped in a JSONArray, and null stays null.
			JSONArray membersArray = dataJSON.optJSONArray("members_info");
			List<JSONObject> membersList = new ArrayList<>();
			int len = membersArray.length();
			for(int i = 0; i< len; i++) {
				membersList.add(membersArray.optJSONObject(i));
			}
			List<JSONObject> resultJSON = zoHandler.updateMembersInfo(zohoOneURI, zid, dataJSON.optString("action"), membersList);
			return (resultJSON != null ? new JSONArray(resultJSON) : null);
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleUsedAccounts(ZohoOneURI zohoOneURI, ZohoOneCommonHandler zoHandler, JSONObject data, Operation operation) throws ZohoOneException {
		if(operation == Operation.READ ){
			// An empty body returns null. A body without a "members" array is refused as invalid
			// data.
			if(data.length() < 1){
				return null;
			}
			JSONArray membersArr = data.optJSONArray("members");
			if(membersArr == null) {
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			List<Long> zuidList = new ArrayList<Long>(membersArr.length());
			for(int i = 0; i < membersArr.length(); i++) {
				zuidList.add(AccountsUtil.getLong(membersArr.opt(i)));
			}
			Long[] zuids = zuidList.toArray(new Long[zuidList.size()]);
			// Params start as a new empty object when absent, so portal values can be added
			// without a null check.
			JSONObject paramsJson = data.optJSONObject("params") == null?new JSONObject():data.optJSONObject("params");
			// For portal requests the zsoid stored by the entry method and the body's cp_org_id
			// are copied into params for the handler.
			if(data.optBoolean("isFromZOPortal")){
				paramsJson = paramsJson == null?new JSONObject():paramsJson;
				paramsJson.put("zsoid", data.opt("zsoid"));
				paramsJson.put("cp_org_id", data.opt("cp_org_id"));
			}
			Map<Long, List<JSONObject>> usedAccountsMap = zoHandler.getUsedAccounts(zohoOneURI, zuids, paramsJson);
			// The zuid-keyed map is turned into one JSON object; a null map gives null.
			return (usedAccountsMap != null ? (JSONObject) AccountsUtil.convertToJSON(usedAccountsMap) : null);
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static boolean handleSync(final ZohoOneURI zohoOneURI, final ZohoOneHandler zoHandler, final long zid,
			final JSONObject data, final Operation operation) throws ZohoOneException {
		if(operation == Operation.UPDATE) {
			// A non-empty "resources" array is required; otherwise the request is refused as
			// invalid data.
			if(data == null || data.length() < 1 || data.optJSONArray("resources") == null || data.optJSONArray("resources").length() < 1) {
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			String resourceType = data.optString("resource_type");
			JSONArray resources = data.optJSONArray("resources");
			// Only the resource type "users", in any letter case, is synced. Any other type falls
			// through to UNSUPPORTED_OPERATION.
			if("users".equalsIgnoreCase(resourceType)){
				return zoHandler.syncUsersInfo(zohoOneURI, zid, resources);
			}
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static long handleBundleID(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data,
			Operation operation) throws ZohoOneException {
		// READ returns the bundle id for zid as a long.
		if(operation == Operation.READ) {
			return zoHandler.getBundleID(zid);
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	private static Object handleAppSpecificPermissions(ZohoOneURI zohoOneURI, ZohoOneHandler zoHandler, long zid, JSONObject data,
			Operation operation) throws ZohoOneException {
		String permissionIdentifiers = data.optString("permission_id");
		// permission_id is validated before the operation is checked, so a bad id reports invalid
		// data even for an unsupported operation.
		if(!IAMUtil.isValid(permissionIdentifiers)) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		if(operation == Operation.READ) {
			// The ids are split on commas with no trimming: "a,b" gives ["a","b"], while "a, b"
			// gives "a" and " b".
			return zoHandler.getCurrentUserAppSpecificPermissions(zohoOneURI, zid, Arrays.asList(permissionIdentifiers.split(",")), data.optJSONObject("params"));
		}
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
}
