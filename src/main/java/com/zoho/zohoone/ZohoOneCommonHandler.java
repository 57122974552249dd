/*
 * Defines the contract an application implements so the Zoho One platform can run account, member,
 * invitation, domain, ownership and notification operations on the application's side. Most
 * operations pass a ZohoOneURI, an account identifier and a JSONObject of extra parameters, and
 * report success as a boolean or return JSON data; implementers must supply these. A second set of
 * default methods works on ZODAppMember and ZODResourceObject values with a
 * needCurrentUserValidation flag. Each of these throws ZohoOneException with UNSUPPORTED_OPERATION
 * until an implementer overrides it.
 */
package com.zoho.zohoone;

import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implement this interface to perform operations in application side for Zoho one
 *
 */
public interface ZohoOneCommonHandler {

	/**
	 * Joined members and pending members arrive as two separate lists, so an implementation sees
	 * both groups in one call.
	 */
	public long createAccount(ZohoOneURI zohoOneURI, ZohoOneAccount account, List<ZohoOneAccountMember> members, List<ZohoOneAccountMember> pendingMembers, JSONObject additionalParams) throws ZohoOneException;

	public boolean updateAccount(ZohoOneURI zohoOneURI, long accountId, ZohoOneAccount account, JSONObject additionalParams) throws ZohoOneException;

	public boolean updateAccountInfo(ZohoOneURI zohoOneURI, long accountId, String lastUpdatedTime, JSONObject additionalParams) throws ZohoOneException;

	public JSONObject getAccountInfo(ZohoOneURI zohoOneURI, long accountId, String lastUpdatedTime, JSONObject additionalParams) throws ZohoOneException;
	
	/**
	 * Accepts a whole batch of zuids at once and answers with a map from Long keys to lists of
	 * JSON objects.
	 */
	public Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI zohoOneURI, Long[] zuids, JSONObject additionalParams) throws ZohoOneException;
	
	public boolean updateMembers(ZohoOneURI zohoOneURI, long accountId, List<ZohoOneAccountMember> members, JSONObject additionalParams) throws ZohoOneException;
	
	/**
	 * A single enable flag applies to every zuid in the array, so enabling some members and
	 * disabling others needs two calls.
	 */
	public boolean changeMemberStatus(ZohoOneURI zohoOneURI, long accountId, Long[] zuids, boolean enable, JSONObject additionalParams) throws ZohoOneException;
	
	public boolean deleteMember(ZohoOneURI zohoOneURI, long accountId, long zuid, JSONObject additionalParams) throws ZohoOneException;
	
	public boolean updatePendingMember(ZohoOneURI zohoOneURI, long zid, String lastUpdatedTime, String currentEmailId, String newEmailId, ZohoOneAccountMember pendingMember, JSONObject jsonParams) throws ZohoOneException;
	
	/**
	 * The two getMembersInfo overloads differ only in the array type of the last argument, so
	 * passing a bare null literal there does not compile.
	 */
	List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI, long accountId, String lastUpdatedTime, JSONObject additionalParams, Long[] zuids) throws ZohoOneException;
	
	List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI, long accountId, String lastUpdatedTime, JSONObject additionalParams, String[] zuids) throws ZohoOneException;
	
	List<JSONObject> updateMembersInfo(ZohoOneURI zohoOneURI, long zid, String lastUpdatedTime, List<JSONObject> membersInfoList) throws ZohoOneException;
	
	public boolean confirmInvitation(ZohoOneURI zohoOneURI, long accountId, long inviteZuid, String zsoid, JSONObject additionalParams) throws ZohoOneException;

	/**
	 * Takes the email IDs as one String, while changeInvitationStatus below takes a String array.
	 */
	public boolean deleteInvitation(ZohoOneURI zohoOneURI, long accountId, String emailIds, JSONObject additionalParams) throws ZohoOneException;

	public boolean changeInvitationStatus(ZohoOneURI zohoOneURI, long accountId, String[] emailIds, boolean enable, JSONObject additionalParams) throws ZohoOneException;

	public boolean changeDomainName(ZohoOneURI zohoOneURI, long accountId, String domainName, JSONObject additionalParams) throws ZohoOneException;

	public boolean isDomainExists(ZohoOneURI zohoOneURI, String domainName, JSONObject additionalParams) throws ZohoOneException;
	
	/**
	 * Unlike most operations here, this check receives no ZohoOneURI or extra parameters.
	 */
	public boolean isServiceAdmin(long accountId, long zuid) throws ZohoOneException;

	public abstract boolean isInvitedMember(ZohoOneURI zohoOneURI, long accountId, String emailId) throws ZohoOneException;
	
	/**
	 * The default changeOwner below has a different signature, so overriding it does not satisfy
	 * this abstract method.
	 */
	boolean changeOwner(ZohoOneURI zohoOneURI, long zid, ZohoOneAccountMember newOwner, JSONObject additionalParams) throws ZohoOneException;
	
	JSONObject handleNotification(ZohoOneURI zohoOneURI, long accountId, String messageId, JSONObject messageObject) throws ZohoOneException;
	
	public long getBundleID(long zid) throws ZohoOneException;
	
	/**
	 * Overload resolution separates this from the abstract getAccountInfo by its boolean third
	 * parameter; T is inferred from the call site, bounded by ZODResourceObject.
	 */
	default<T extends ZODResourceObject> List<T> getAccountInfo(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation,  String action) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default List<ZODErrorObject> validateAppMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Overriding this does not affect the abstract updateMembers above, which takes
	 * ZohoOneAccountMember objects and returns a boolean.
	 */
	default void updateMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation,  List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void changeOwner(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember newOwner) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void updatePendingMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation,  List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Unlike the array-based version, this takes no enable flag, only the member list.
	 */
	default void changeMemberStatus(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException{
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void changeInvitationStatus(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * The single and list delete defaults are independent; overriding one leaves the other
	 * throwing UNSUPPORTED_OPERATION.
	 */
	default void deleteInvitation(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteInvitations(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteMember(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default void deleteMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation,  List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Here action comes before needCurrentUserValidation, the reverse of the generic
	 * getAccountInfo default.
	 */
	default List<ZODAppMember> getMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, boolean needCurrentUserValidation,  String[] zuids) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	default List<ZODAppMember> getPendingMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, boolean needCurrentUserValidation,  String[] emails) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Abstract with no default, so every implementer must supply it.
	 */
	public AccountsConstants.OrgType getOrgType() throws ZohoOneException;
}
