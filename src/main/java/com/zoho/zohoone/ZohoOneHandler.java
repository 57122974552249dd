package com.zoho.zohoone;

import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the base for service handlers. It supplies bodies for part of ZohoOneCommonHandler.
 * Subclasses must still implement handleSubscriptionChange and the interface methods left without
 * a body here, such as createAccount, updateAccount, getOrgType and isServiceAdmin. The defaults
 * below fall into three groups: throw UNSUPPORTED_OPERATION, return null, or return false or -1.
 * Callers must handle all three.
 */
public abstract class ZohoOneHandler implements ZohoOneCommonHandler {
	/**
	 * Associate application(s) to the zohoone organisation
	 * @param zohoOneURI ZohoOneURI to denote the request type
	 * @param zid long account ID
	 * @param applications JSONArray application data
	 * @param params additional parameters
	 * @return Return TRUE if success or throws ZohoOneException
	 * @throws ZohoOneException
	 */
	public boolean associateApplications(ZohoOneURI zohoOneURI, long zid, JSONArray applications, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Disassociate a particular application to the zohoone organisation
	 * 
	 * @param zohoOneURI ZohoOneURI to denote the request type
	 * @param zid long account ID
	 * @param childServiceId long child service ID
	 * @param notifyStore boolean whether to notify the store
	 * @param params additional parameters
	 * @return Return TRUE if success or throws ZohoOneException
	 * @throws ZohoOneException
	 */
	public boolean disassociateApplication(ZohoOneURI zohoOneURI, long zid, long childServiceId, boolean notifyStore, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Update service logo in Zoho One platform
	 * @param zohoOneURI ZohoOneURI to denote the request type
	 * @param zid long account ID
	 * @param logoURL String logo URL
	 * @param params additional parameters
	 * @return Return TRUE if success or throws ZohoOneException
	 * @throws ZohoOneException
	 */
	public boolean updateLogo(ZohoOneURI zohoOneURI, long zid, String logoURL, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean deleteLogo(ZohoOneURI zohoOneURI, long zid, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public List<JSONObject> getApplicationProperties(ZohoOneURI zohoOneURI, long zid, String[] actions, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean updateApplicationProperties(ZohoOneURI zohoOneURI, long zid, String action, JSONObject properties, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean updateApplicationSpecificFields(ZohoOneURI zohoOneURI, long zid, String action, JSONObject applicationSpecificFieldJson, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * To change the owner to a particular account
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param newOwner New owner details
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return boolean return true if success
	 * @throws ZohoOneException
	 */
	@Override
	public boolean changeOwner(ZohoOneURI zohoOneURI, long zid, ZohoOneAccountMember newOwner, JSONObject params) throws ZohoOneException {
		// This overrides the interface's changeOwner that takes a ZohoOneAccountMember. The
		// default changeOwner that takes a ZODAppMember is a separate overload and still throws
		// from the interface.
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * To get account info
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action action of the request
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return {@link JSONObject} JSONObject account info data
	 * @throws ZohoOneException
	 */
	@Override
	public JSONObject getAccountInfo(ZohoOneURI zohoOneURI, long zid, String action, JSONObject params) throws ZohoOneException {
		// This overrides the interface method whose third parameter is named lastUpdatedTime. Java
		// matches overrides by types only, so the same String arrives here as action. It returns
		// null instead of throwing, so callers must check for null.
		return null;
	}

	/**
	 * To get members info in ZohoOne
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action action of the request
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @param zuids Zuids of members/pending members
	 * @return {@link List<JSONObject> } JSONObjects of members data
	 * @throws ZohoOneException
	 */
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, JSONObject params, Long[] zuids) throws ZohoOneException {
		// This returns null by default, like the String[] overload below. The interface names this
		// method's third parameter lastUpdatedTime.
		return null;
	}

	/**
	 * To get members info in ZohoOne
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action action of the request
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @param emailIds Email IDs of invitations
	 * @return {@link List<JSONObject>} JSONObjects of members data
	 * @throws ZohoOneException
	 */
	@Override
	public List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, JSONObject params, String[] emailIds) throws ZohoOneException {
		return null;
	}
	
	/**
	 * To update account information
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action action of the request
	 * @param dataJSON {@link JSONObject} JSON contains account information
	 * @return {@link Boolean} return true on success
	 * @throws ZohoOneException
	 */
	@Override
	public boolean updateAccountInfo(ZohoOneURI zohoOneURI, long zid, String action, JSONObject dataJSON) throws ZohoOneException {
		// This overrides the interface method that names the third String lastUpdatedTime and the
		// JSONObject additionalParams.
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * To update members in ZohoOne
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action action of the request
	 * @param dataList Members data {@link List<JSONObject>}
	 * @return List of members data for which action had failure {@link List<JSONObject>}
	 * @throws ZohoOneException
	 */
	@Override
	public List<JSONObject> updateMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, List<JSONObject> dataList) throws ZohoOneException {
		// This overrides the interface method that names the third String lastUpdatedTime. The
		// caller receives no partial result, only the exception.
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public List<ZODOrgDomain> getAllOrgDomains(ZohoOneURI zohoOneURI, long zid) throws ZohoOneException{
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Add organisation domain in Zoho One platform
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param orgDomain {@link ZODOrgDomain} domain to add
	 * @throws ZohoOneException
	 */
	public void addOrgDomain(ZohoOneURI zohoOneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException{
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Update organisation domain in Zoho One platform
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param orgDomain {@link ZODOrgDomain} domain to update
	 * @throws ZohoOneException
	 */
	public void updateOrgDomain(ZohoOneURI zohoOneURI, long zid, ZODOrgDomain orgDomain) throws ZohoOneException{
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Delete organisation domain in Zoho One platform
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param domainName {@link String} name of the domain to delete
	 * @throws ZohoOneException
	 */
	public void deleteOrgDomain(ZohoOneURI zohoOneURI, long zid, String domainName) throws ZohoOneException{
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public JSONObject getDomainDkimKey(ZohoOneURI zohoOneURI, String domainName, String selector) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean verifyDomainDkimKey(ZohoOneURI zohoOneURI, String domainName, String selector) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * This is the only abstract method declared in this class, so every concrete subclass must
	 * implement it.
	 */
	public abstract boolean handleSubscriptionChange(ZohoOneURI code, long zid, JSONArray subscriptions, JSONObject additionalParams) throws ZohoOneException;

	/**
	 * To get other metadata details
	 * @param zohoOneURI {@link ZohoOneURI} to denote the type of operation
	 * @param zid long account ID
	 * @param action action of the request
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return Zoho One additional data {@link JSONObject}
	 * @throws ZohoOneException
	 */
	public JSONObject getIntegrationDetails(ZohoOneURI zohoOneURI, long zid, String action, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Update integration data from ZohoOne platform
	 * @param zohoOneURI {@link ZohoOneURI} to denote the type of operation
	 * @param zid long account ID
	 * @param action action of the request
	 * @param integrationDetails {@link JSONArray}
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return {@link JSONArray}
	 * @throws ZohoOneException
	 */
	public JSONArray updateIntegrationDetails (ZohoOneURI zohoOneURI, long zid, String action, JSONArray integrationDetails, JSONObject params) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * To process and send data message to Zoho Accounts
	 * @param zohoOneURI {@link ZohoOneURI} to denote the type of operation
	 * @param zid long account ID
	 * @param action action of the request
	 * @param message message data {@link JSONObject}
	 * @return {@link JSONObject}
	 * @throws ZohoOneException
	 */
	public JSONObject processServiceMessage(ZohoOneURI zohoOneURI, long zid, String action, JSONObject message) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * To handle Zoho One Notification
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param action String to denote the type of notification
	 * @param message JSONObject which contains the message data
	 * @return {@link JSONObject}
	 * @throws ZohoOneException
	 */
	@Override
	public JSONObject handleNotification(ZohoOneURI zohoOneURI, long zid, String action, JSONObject message) throws ZohoOneException {
		// This overrides the interface method whose third argument is named messageId. Java
		// matches overrides by types only, so that String arrives here as action.
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public int getServiceOrgType(int orgType, long zid) {
		// By default the org type passes through unchanged and zid is ignored, e.g. orgType 2
		// returns 2 for any zid. This method has no throws clause, so overrides cannot throw
		// ZohoOneException.
		return orgType;
	}
	
	public Map<Action, List<Operation>> getUnauthCallActions() throws ZohoOneException {
		// This returns null rather than an empty map unless overridden, so callers must
		// null-check.
		return null;
	}
	
	/**
	 * The three handler-class getters return null unless overridden. Callers must check before
	 * instantiating the class.
	 */
	public Class<? extends ZOIntegrationHandler> getIntegrationHandlerClass(){
		return null;
	}
	
	public Class<? extends ZOClientPortalHandler> getClientPortalHandlerClass(){
		return null;
	}
	public Class<? extends ZOWidgetHandler> getWidgetHandlerClass(){
		return null;
	}
	
	/**
	 * To get the bundle ID of the proposed service account
	 * @param zid zid of the account
	 */
	@Override
	public long getBundleID(long zid){
		// This drops the interface's throws clause. Subclass overrides of this method cannot throw
		// ZohoOneException, and callers using a ZohoOneHandler reference need not catch it. It
		// returns -1 unless overridden.
		return -1;
	}
	
	/**
	 * To sync users info to service
	 * @param zid long account ID
	 * @param users JSONArray
	 * @return true on success
	 */
	public boolean syncUsersInfo(ZohoOneURI zohoOneURI, long zid, JSONArray users){
		// This returns false instead of throwing. It has no throws clause, so overrides cannot
		// throw ZohoOneException.
		return false;
	}
	
	/**
	 * To fetch additional details of service
	 * @param zohoOneURI {@link ZohoOneURI} to denote the type of operation
	 * @param action action of the request
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return Service details as a JSON
	 */
	public JSONObject getServiceDetails(ZohoOneURI zohoOneURI, String action, JSONObject params) throws ZohoOneException {
		// This returns null unless overridden.
		return null;
	}
	
	/**
	 * To execute the operations to complete the bundle integration
	 * @param zohoOneURI {@link ZohoOneURI} to denote the type of operation
	 * @param zid long account ID
	 * @param data integration data {@link JSONObject}
	 * @return true on success
	 * @throws ZohoOneException
	 */
	public boolean enableBundleIntegration(ZohoOneURI zohoOneURI, long zid, JSONObject data) throws ZohoOneException {
		// This returns false instead of throwing UNSUPPORTED_OPERATION, so callers see a failure
		// result rather than an exception.
		return false;
	}
	
	/**
	 * To get permission details for current user of app
	 * @param zohoOneURI {@link ZohoOneURI} to denote the request type
	 * @param zid long account ID
	 * @param permissionPropertyIdentifiers Permission identifiers
	 * @param params to provide any additional parameters {@link JSONObject}
	 * @return {@link List} of permissions
	 * @throws ZohoOneException
	 */
	public List<ZODResourceObject> getCurrentUserAppSpecificPermissions(ZohoOneURI zohoOneURI, long zid, List<String> permissionPropertyIdentifiers, JSONObject params) throws ZohoOneException {
		// This returns null rather than an empty list unless overridden.
		return null;
	}
}
