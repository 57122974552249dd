/*
 * Declares the full app account contract by extending AppAccountAPIAgentCache, so an
 * implementation supplies the reads declared there plus the batch lookups and changes declared
 * here. Most operations take a serviceId first and name the account by a long zaid, with members
 * named by zuid and service scope by serviceName. Methods whose names start with an underscore
 * take arrays of ids or field names and return lists of AccountsProto messages. Every method
 * declares IAMException, and most changes report their outcome as a boolean. A block of deprecated
 * SAML app methods drops serviceId and zaid and keys apps by serviceName, appName or samlLink
 * instead.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.MessageIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.json.JSONObject;

public interface AppAccountAPI extends AppAccountAPIAgentCache {
	/**
	 * Batch lookup: one call covers many zaids under one serviceId and returns a list. The
	 * single-account read is getAppAccount in the parent interface.
	 */
	public List<AppAccount>  _getAppAccounts(int serviceId, Long[] zaids) throws IAMException;
	
	/**
	 * Batch form that parallels getAllAppAccountsCredentialsForService in the parent interface,
	 * keyed by an array of zaids instead of a service name and zuid.
	 */
	public List<AppAccount>  _getAppAccountsCredentails(int serviceId, Long[] zaids) throws IAMException;
	
	/**
	 * Overloaded with a form keyed by zuid and orgId. The two differ only in parameter count, so a
	 * call with one long id resolves here. fields names which fields to fetch.
	 */
	public List<AppAccount.AppAccountService> _getAppAccountServices(int serviceId, long zaid, String[] fields) throws IAMException;
	
	/**
	 * Returns a list even though both a zaid and a zuid are given.
	 */
	public List<AccountMember> _getAccountMember(int serviceId, long zaid, long zuid, String[] fields) throws IAMException;
	
	/**
	 * Four-argument overload keyed by zuid and orgId rather than zaid. Passing the ids in the
	 * wrong order still compiles because both are long.
	 */
	public List<AppAccountService> _getAppAccountServices(int serviceId, long zuid, long orgId, String[] fields) throws IAMException;
	public boolean addAppAccountEmail(int serviceId, long zaid,String email) throws IAMException;
	/**
	 * Same as the three-argument form, plus an extra opt string.
	 */
	public boolean addAppAccountEmail(int serviceId, long zaid,String email, String opt) throws IAMException;
	public boolean deleteAppAccountEmail(int serviceId, long zaid,String email) throws IAMException;
	public boolean resetAppAccountPassword(int serviceId,long zaid, String newpassword) throws IAMException;
	/**
	 * The longer overload adds maxUsers and includeUsers. Both forms return a long, unlike the
	 * boolean results of the other changes here.
	 */
	public long createAppAccount(int serviceId,String screenName,long zuid,String displayName,String description,String policyCode,boolean hideDashBoard,String downloadURL,int maxUsers,int includeUsers) throws IAMException;
	public long createAppAccount(int serviceId,String screenName,long zuid,String displayName,String description,String policyCode,boolean hideDashBoard,String downloadURL) throws IAMException;
	public boolean changeAppAccountStatus(int serviceId,long zaid,String serviceName,int status) throws IAMException;
	/**
	 * Takes an int orgStatus. The status codes are not defined in this interface.
	 */
	public boolean changeAppAccountServiceStatus(int serviceId,long zaid,String serviceName,int orgStatus) throws IAMException;
	public boolean associateAppAccountToApp(int serviceId,long zaid,long directoryId,String serviceName,boolean isUserZoid,String ip) throws IAMException;
	/**
	 * First of three addAccountMember overloads: this one builds the member from a zuid and a role
	 * string, and the others take one AccountMember message or an array of them.
	 */
	public boolean addAccountMember(int serviceId,long zaid,long zuid,String serviceName,String role) throws IAMException;
	public boolean changeAccountMemberStatus(int serviceId,long zaid,long zuid, String serviceName,int memberStatus) throws IAMException;
	public boolean changeAccountMemberRole(int serviceId,long zaid,long zuid, String serviceName, String role) throws IAMException;
	public boolean changeOrgUserRole(int serviceId,long zaid,long zuid, String role) throws IAMException;
	/**
	 * Puts serviceName before zuid, the reverse of changeAccountMemberStatus and
	 * changeAccountMemberRole. A mix-up is caught at compile time because the types differ.
	 */
	public boolean changeAccountMemberType(int serviceId,long zaid, String serviceName,long zuid,int orgType) throws IAMException;
	/**
	 * Batch form of changeAccountMemberType that applies one orgType to every zuid in the array.
	 */
	public boolean changeAccountMembersType(int serviceId,long zaid, String serviceName, Long[] zuids, int orgType) throws IAMException;
	public boolean addAccountMember(int serviceId,long zaid,String serviceName,AppAccount.AppAccountService.AccountMember accMember) throws IAMException;
	public boolean addAccountMember(int serviceId,long zaid,String serviceName,AppAccount.AppAccountService.AccountMember[] accMember) throws IAMException;
	/**
	 * The single-email invite forms return a boolean. The array and List forms return void. Here
	 * mailFrom comes before role, while reInviteUserToAppAccount takes role before mailFrom, and
	 * both are Strings, so swapped arguments compile silently.
	 */
	public boolean inviteUserToAppAccount(int serviceId,long zaid,String email,String mailFrom,String role,String comment,String replyTo,String apiKey,String ip,String fedInfo,int fedType) throws IAMException;
	/**
	 * Adds an int roleId next to the role string.
	 */
	public boolean inviteUserToAppAccount(int serviceId,long zaid,String email,String mailFrom,String role,String comment,String replyTo,String apiKey,String ip,String fedInfo,int fedType,int roleId) throws IAMException;
	public void inviteUserToAppAccount(int serviceId,long zaid, String[] emails,String mailFrom,String role,String comment,String replyTo,String apiKey,int fedType) throws IAMException;
	/**
	 * Declared without public, but interface methods are implicitly public, so it is as visible as
	 * its overloads.
	 */
	void inviteUserToAppAccount(int serviceId,long zaid, List<UserLite> invites,String mailFrom,String role,String comment,String replyTo,String apiKey,int fedType) throws IAMException;
	/**
	 * role precedes mailFrom here, the opposite of inviteUserToAppAccount.
	 */
	public boolean reInviteUserToAppAccount(int serviceId,long zaid,String email,String role,String mailFrom,String comment,String replyTo,String apiKey, String ip,String fedInfo,int fedType) throws IAMException;
	/**
	 * Same as the previous overload, plus a sendMail flag.
	 */
	public boolean reInviteUserToAppAccount(int serviceId,long zaid,String email,String role,String mailFrom,String comment,String replyTo,String apiKey, String ip,String fedInfo,int fedType,boolean sendMail) throws IAMException;
	public boolean removeAccountMember(int serviceId,long zaid,long zuid, String serviceName) throws IAMException;
	/**
	 * The annotation ties this iterator to getAccountMembers in AppAccountAPIAgentCache, whose
	 * overloads take an index and a range. Only a start position is passed here, and no page size.
	 */
	@MessageIterator.UseMessageIterator(type="method",name="com.adventnet.iam.AppAccountAPIAgentCache.getAccountMembers")
	public Iterator<AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int serviceId,long zaid, String serviceName, int start) throws IAMException;
	/**
	 * Same as the previous overload, plus a role filter string.
	 */
	@MessageIterator.UseMessageIterator(type="method",name="com.adventnet.iam.AppAccountAPIAgentCache.getAccountMembers")
	public Iterator<AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int serviceId,long zaid, String serviceName, int start, String role) throws IAMException;
	/**
	 * Looks up members inside one zaid, although the array parameter is also named zaids.
	 */
	public List<AppAccount.AppAccountService.AccountMember> _getAccountMembers(int serviceId,long zaid, String serviceName, Long[] zaids) throws IAMException;
	public boolean changeDefaultAppAccount(int serviceId,long zuid,String serviceName,long defaultOrgId) throws IAMException;
	/**
	 * Keyed by zaid and adds an int orgStatus, while the four-argument form is keyed by zuid. The
	 * two differ in parameter count.
	 */
	public boolean changeDefaultAppAccount(int serviceId,long zaid,String serviceName,int orgStatus,long defaultOrgId) throws IAMException;
	public boolean changeAppAccountDisplayName(int serviceId,long zaid,String organizationName) throws IAMException;
	public boolean changeAppAccountScreenName(int serviceId,long zaid,String screenName) throws IAMException;
	public boolean updateAppAccountDescription(int serviceId,long zaid,String description) throws IAMException;
	/**
	 * status is a String filter here, not an int code as in the change-status methods.
	 */
	public List<Invitation> _getAppAccountInvitations(int serviceId,long zaid, String[] fields, String status) throws IAMException;
	/**
	 * Links the account to a parent zaaId under a second service id, serviceId2. The ints and the
	 * longs can each be swapped without a compile error.
	 */
	public boolean associateParentAppAccount(int serviceId,long zaid,int serviceId2, long zaaId) throws IAMException;
	public boolean disassociateParentAppAccount(int serviceId,long zaid) throws IAMException;
	public boolean addDomain(int serviceId,long zaid,String domainName,boolean addAsLogin,boolean verify) throws IAMException;
	public boolean deleteInvitation(int serviceId,long zaid,String emailId,String serviceName) throws IAMException;
	public boolean closeAppAccountService(int serviceId,long zaid,String serviceName) throws IAMException;
	public boolean disableAppAccountService(int serviceId,long zaid,String serviceName,int organizationStatus) throws IAMException;
	public boolean addAppAccountPolicy(int serviceId,long zaid,String serviceName,String policyCode) throws IAMException;
	public boolean updateAppAccountPolicy(int serviceId,long zaid,String serviceName,String policyCode) throws IAMException;
	public boolean deleteAppAccountPolicy(int serviceId,long zaid,String serviceName) throws IAMException;
	public boolean changeAppAccountOwner(int serviceId,long zaid, long zuid) throws IAMException;
	public boolean updateAppAccountPreference(int serviceId,long zaid,AppAccount.AppAccountPreference preferences) throws IAMException;
	public boolean updateAppAccountFinancialSettings(int serviceId,long zaid,AppAccount.AppAccountFinancialSettings finSettings) throws IAMException;
	public boolean updateInvitedRoleDetails(int serviceId,long zaid,String emailId,String serviceName,String role, int roleId) throws IAMException;
	public boolean syncUserToAccountMember(int serviceId,long zaid,long zuid, int notifyUser,String sourceOrgName,String role, boolean sendMail) throws IAMException;
	public boolean removeAccountMemberSync(int serviceId,long zaid,long zuid,int notifyUser,String sourceOrgName,String role) throws IAMException;
	public void removeAllAccountMemberSync(int serviceId,long zaid,	String sourceOrgName) throws IAMException;
	public boolean addAppAccountConfiguration(int serviceId,long zaid,String name,String value,String serviceName) throws IAMException;
	public boolean updateAppAccountConfiguration(int serviceId,long zaid,String name, String value, String serviceName) throws IAMException;
	public boolean deleteAppAccountConfiguration(int serviceId,long zaid,String serviceName,String uniqueId) throws IAMException;
	/**
	 * Takes an int named equals and an adjustString. Their meaning is not defined in this
	 * interface.
	 */
	public boolean updateInvitaion(int serviceId,long zaid,String email_id,String apiKey,int invitationStatus,String adjustString,int equals,String additionalInfo) throws IAMException;
	public boolean updateIsExposed(int serviceId,long zaaId,int i) throws IAMException;
	public List<InvitationDetails> _getInvitaions(int serviceId,long zaid, String service, String[] fields) throws IAMException;
	/**
	 * Extended invite form with invitedUser, a sendMail flag, a VOMap of user details and
	 * serviceName, but no comment parameter. role precedes mailFrom here.
	 */
	public boolean inviteUserToAppAccount(int serviceId,long zaid,String invitedUser,String email,String role,String mailFrom,String replyTo,String apiKey,String ip,String fedInfo,int fedType,int roleId,boolean sendMail,VOMap<Object> userDetails,String serviceName) throws IAMException;
	/**
	 * Same as the previous overload, plus addInfo. The account id parameter is named zaAcc.
	 */
	public boolean inviteUserToAppAccount(int serviceId, long zaAcc,String invitedUser,String email,String role,String mailFrom,String replyTo,String apiKey,String ip,String fedInfo,int fedType,int roleId,boolean sendMail,VOMap<Object> userDetails,String serviceName,String addInfo) throws IAMException;
	/**
	 * Both ids are long, so swapping appAccountId and zaId compiles.
	 */
	public boolean associateDirectoryAppAccount(int serviceId,long appAccountId,long zaId) throws IAMException;
	public boolean disassociateDirectoryAppAccount(int serviceId,long appAccountId) throws IAMException;
	public boolean deleteAppAccountLogo(int serviceId,long zaid) throws IAMException;
	public boolean deleteAppAccountFavicon(int serviceId,long zaid) throws IAMException;
	/**
	 * count is an int applied to the account under the given serviceName.
	 */
	public void increaseAppAccountCount(int serviceId,long zaaId, String serviceName, int count) throws IAMException;
	
	@Deprecated
	public String addSamlApp(String serviceName,String appName,String displayName, String description,String issuer, String acsUrl,boolean isPrimary,String logoutUrl, String logoutFormat,boolean isEncrypted,String certificate, String relayState) throws IAMException;
	
	/**
	 * Same as the previous addSamlApp overload, plus a metaData string.
	 */
	@Deprecated
	public String addSamlApp(String serviceName,String appName,String displayName, String description,String issuer, String acsUrl,boolean isPrimary,String logoutUrl, String logoutFormat,boolean isEncrypted,String certificate, String relayState,String metaData) throws IAMException;

	@Deprecated
	public boolean updateSamlApp(String serviceName, String appName,String samlLink, String description, String appUrl,String acsUrl,String logoutUrl, boolean isPrimary,String nameIdFormat, String metaDatacert, boolean needResponseEncrypted, String relayState) throws IAMException;
	
	/**
	 * Four of the deprecated SAML methods carry RoleConfig restrict: this one, addUserstoSamlApp,
	 * updateUsertoSamlApp and getIDPSamlResponse. The rest of the block does not.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public boolean updateSamlAppStatus(String appName, String samlLink,boolean orgStatus) throws IAMException;
	
	@Deprecated
	public boolean deleteSamlApp(String appName, String samlLink) throws IAMException;
	
	@Deprecated
	public boolean deleteSamlAppLogo(String appName, long zaId) throws IAMException;
	
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public boolean addUserstoSamlApp(String serviceName, String appName, String[] emails) throws IAMException;
	
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public boolean updateUsertoSamlApp(String serviceName, String emails,String appName,boolean isJittEnabled) throws IAMException;
	
	/**
	 * Returns a VOMap of strings and takes the candidate domain as a JSONObject.
	 */
	@Deprecated
	@IAMAPIAccessHandler.RoleConfig("restrict")
	public VOMap<String> getIDPSamlResponse(String ownerEmail, String samlLink,JSONObject candidateDomain) throws IAMException;
	
	@Deprecated
	public boolean updateSAMLAppAttribute(String serviceName,String appName,String attrName,String attrVal,String freq) throws IAMException;
	
	@Deprecated
	public boolean deleteSAMLAppAttribute(String serviceName,String appName,String attrName) throws IAMException;
	
	@Deprecated
	public String addSAMLAppUsingMetaData(String serviceName,String appName,String description,String metaData) throws IAMException;
	
	@Deprecated
	public boolean updateSAMLAppUsingMetaData(String serviceName,String appName,String metaData) throws IAMException;
	
	@Deprecated
	public boolean deleteSamlUserFromApp(String serviceName,String appName,String emailId) throws IAMException;
	
	@Deprecated
	public SamlIssuerDetails getSamlIssuerDetails(String serviceName, String issuer,String idpHost) throws IAMException;
	
	/**
	 * Declares ResourceException, CertificateException and TransformerException besides
	 * IAMException, so callers must handle or rethrow these checked exceptions.
	 */
	@Deprecated
	public String createIDPMetadata(String ownerEmail, String samlLink,String issuer,String realm) throws IAMException, ResourceException, CertificateException, TransformerException;
	
	/**
	 * maxUsers is a long here but an int in createAppAccount.
	 */
	public boolean updateMaxOrgUsers(int serviceId,long zaid,String serviceName,long maxUsers) throws IAMException;
	
	/**
	 * zaid is a String here, not a long, and carries zaidValidationUsingIdentifier. The RoleConfig
	 * sets the APPACCOUNT_MANAGEMENT operation.
	 */
	@IAMAPIAccessHandler.RoleConfig( value="restrict",operation=AccountsConstants.AppRoleOperation.APPACCOUNT_MANAGEMENT)
	public boolean addAccountMemberCU(int serviceId,@IAMAPIAccessHandler.zaidValidationUsingIdentifier String zaid,String serviceName,String role) throws IAMException;
	
	/**
	 * Changes to account attributes keyed by a string key. The matching read is
	 * getAccountAttribute in the parent interface.
	 */
	public boolean addAccountAttribute(int serviceId,long zaid,String key, String value) throws IAMException;
	
	public boolean updateAccountAttribute(int serviceId,long zaid,String key, String value) throws IAMException;
	
	public boolean deleteAccountAttribute(int serviceId,long zaid,String key) throws IAMException;
	
	/**
	 * Returns an int, not the boolean most changes here use.
	 */
	public int inviteAddedUsers(int serviceId,long zaAcc, String[] sourceIdentifier, String sourceName) throws IAMException;
}
