/*
 * Declares lookups for application accounts and the data attached to them: members and member
 * counts, invitations, emails, logos, policies, addresses, domains, distributor relations, OIDC
 * apps, SAML service providers, invitation templates and managed devices. Nearly every method
 * takes the service id srvId first, followed by a numeric zid or a String zaaid.
 * getAllManagedDevices takes srvId second, and getAppAccounts(String) takes no srvId at all. Every
 * method declares IAMException, and two also declare ResourceException. Any extra handling is
 * requested only through annotations from IAMAPIAccessHandler and IAMProxy, so adding, moving or
 * dropping one changes what those handlers are given.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.Map;

/**
 * No method has a body or default, so an implementation must supply every one of them. The
 * overloads of getAppAccounts, getMemberCount, getMembers and getDefaultAppAccount differ only by
 * parameter types and order, so a new overload must not repeat an existing signature.
 */
public interface AppAccountVOAPIAgentCache {

    /**
     * Stored with the APPACCOUNT thread-local instance, as getAppAccountByScreenName is. getMember
     * uses ACCOUNTMEMBER, and getAppAccountConfiguration names no instance.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.APPACCOUNT)
    @IAMAPIAccessHandler.LoggableInvokerParam
    AppAccount getAppAccount(int srvId, long zid) throws IAMException ;

	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAllAppAccounts( int srvId, long userZaid ) throws IAMException;
	
	/**
	 * Same srvId and zid shape as getAppAccountsForZAID and the two-argument getAppAccount, but it
	 * returns a List.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAppAccounts( int srvId, long zid) throws IAMException ;
	
	/**
	 * The only getAppAccounts overload with no srvId and the only one marked
	 * RoleConfig("restrict"). All zaids arrive in a single String.
	 */
	@IAMAPIAccessHandler.RoleConfig("restrict")
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAppAccounts(String zaids) throws IAMException;
	
	/**
	 * Adds a name filter to the srvId and zid overload.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAppAccounts( int srvId, long zid, String name) throws IAMException ;
	
	/**
	 * Batch form that takes boxed Long ids, so the array itself, not just its elements, can be
	 * null at the call site.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAppAccounts( int srvId, Long[] zids) throws IAMException ;

	/**
	 * Keyed by String zaaids rather than Long zids. Unlike the surrounding lookups, it carries no
	 * LoggableInvokerParam.
	 */
	List<AppAccount> getAppAccountsForZaaids(int srvId, String[] zaaids) throws IAMException ;
	
	@IAMAPIAccessHandler.LoggableInvokerParam
	VOMap<List<Long>> getZAAIDS(int srvId, Long[] zids)  throws IAMException ;
		
	/**
	 * Narrows the lookup by accId as well. Like getAppAccountsForZaaids, it has no
	 * LoggableInvokerParam.
	 */
	AppAccount getAppAccount( int srvId, long zid, long accId) throws IAMException; 
	
	/**
	* Returns the AppAccounts of an user.
	* 
	* @param srvId service id
	* @param zid user zid
	* @return  List - App Accounts of an user.
	* @throws IAMException
	*    when any parameter passed is invalid or due to database exception occurres.
	*/
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AppAccount> getAppAccountsForZAID( int srvId, long zid) throws IAMException ;
	
	/**
	 * Resolves an account by screen name on behalf of callerZid, and shares the APPACCOUNT
	 * thread-local store with the zid lookup.
	 */
	@IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.APPACCOUNT)
	@IAMAPIAccessHandler.LoggableInvokerParam
	AppAccount getAppAccountByScreenName(int srvId, long callerZid, String screenName) throws IAMException;
	
	/**
	 * Fetches the emails of an application account.
	 *   
	 * @param srvId service id
	 * @param appZID long - id which identifies the application account uniquely.
	 * @return List of emails for particular appzid.
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<UserEmail>	getAppAccountEmails( int srvId, long appZID) throws IAMException;
    /**
     * The only method stored under the ACCOUNTMEMBER thread-local instance.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.ACCOUNTMEMBER)
    @IAMAPIAccessHandler.LoggableInvokerParam
    AccountMember getMember( int srvId, long accId, long zid ) throws IAMException;

    /**
     * The getMemberCount overloads add filters in a fixed order: state, then emailPrefix, then
     * srvCode. Each returns a long count.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getMemberCount(int srvId, long appZID) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getMemberCount(int srvId, long appZID, int state) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getMemberCount(int srvId, long appZID, int state, String emailPrefix) throws IAMException;
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getMemberCount(int srvId, long appZID, int state, String emailPrefix, int srvCode) throws IAMException;
    /**
     * Counts by primary email and srv_code instead of by an app zid.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getInvitedUserCount(int srvId, String prim_email, int srv_code) throws IAMException;
    
    /**
     * Membership test by ids only, with no state filter.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean isMember(int srvId, long appZID, long appAccId) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean isAppAccountLogoExist( int srvId, long appZID ) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean isAppAccountFaviconExist( int srvId, long appZID ) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    VOMap<Object> getAppAccountLogoInfo( int srvId, long appZID ) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    VO getAppAccountPolicies( int srvId, long appZID ) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    Address getAppAccountAddress( int srvId, long appZID, int type ) throws IAMException;
     
    /**
     * Pairs secretParams = true with the secret marker on token. getExternalInvitation and
     * verifyAppPassword use the same pairing, so any new method taking a secret should carry both.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    Invitation getAppAccountInvitation( int srvId, long appZID, @IAMAPIAccessHandler.secret String token ) throws IAMException;
    
    /**
     * The overload below narrows this list by status.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<Invitation> getAppAccountInvitations( int srvId, long appZID ) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<Invitation> getAppAccountInvitations( int srvId, long appZID, int status ) throws IAMException;
    
    /**
     * Same token handling as getAppAccountInvitation, but the lookup is keyed by email instead of
     * appZID.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    Invitation getExternalInvitation( int srvId, String email, @IAMAPIAccessHandler.secret String token ) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<Invitation> getExternalInvitations( int srvId, String email ) throws IAMException;
	
    /**
     * Checks one account id against another and returns a boolean rather than an account.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean validateRunAsAppAccount (int srvId, long appAccZID, long userAccZID) throws IAMException;
    
    /**
     * Along with getAppAccountUserLicense, one of only two methods that also declare
     * ResourceException. emailIds is a single String.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AppAccount> getAppAccounts( int srvId, long callingZid, long userZaid, String emailIds ) throws IAMException, ResourceException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    AppAccount getDefaultAppAccount( int srvId, long zid ) throws IAMException; 	
    /**
     * Adds a type; getDefaultZaaid takes the same arguments but returns only a long id.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    AppAccount getDefaultAppAccount( int srvId, long zid, int type ) throws IAMException ;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getDefaultZaaid( int srvId, long zid, int type ) throws IAMException ;
    
    /**
     * Pages by offset alone, with no page size.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getMembers(int srvId, long zid, int role, int offset) throws IAMException;

    /**
     * Pattern search paged by startIndex and noOfUsers.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getMembers( int srvId, long appAccId, String pattern, int startIndex, int noOfUsers) throws IAMException;
	
    /**
     * Same as the overload above, plus a state filter placed before the pattern.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getMembers( int srvId, long appAccId, int state, String pattern, int startIndex, int noOfUsers) throws IAMException;

    /**
     * Deprecated overload with state moved to the end and no LoggableInvokerParam. Only the
     * position of state separates it from the state-first overload.
     */
    @Deprecated
    List<AccountMember> getMembers( int srvId, long appAccId, String pattern, int startIndex, int noOfUsers, int state) throws IAMException;
    
    /**
     * Adds an order argument to the state-first search.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getMembers( int srvId, long appAccId, int state, String pattern, int startIndex, int noOfUsers, int order) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getExternalMembers( int srvId, long appAccId, String pattern, int startIndex, int noOfUsers) throws IAMException;
    
    /**
     * Looks up external members by creator and a batch of user zids.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getExternalMembers( int srvId, long creator, Long[] orgUserZids) throws IAMException;
    
    /**
     * Fetches specific members of one account by a batch of zids.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<AccountMember> getAccountMembers(int srvId, long appAccId, Long[] zids) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<Long> getExternalZAAIDsForUser( int srvId, long zid) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    String getAppAccountUserLicense( int srvId, long appZID) throws IAMException, ResourceException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    ServiceOrgDomain getDomain(int srvId, String domainName) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ServiceOrgDomain> getDomains(int srvId, long zid) throws IAMException;
	
	/**
	 * String-keyed counterpart of getAppAccount(int, long).
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	AppAccount getAppAccount(int srvId, String zaaid) throws IAMException;
	
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean isDomainExists(int srvId, String domainName) throws IAMException ;
	/**
	 * Batch lookup returning a VOMap of accounts, unlike the List returned by
	 * getAppAccounts(String).
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	VOMap<AppAccount> getAppAccounts(int srvId, String[] zaids) throws IAMException;
    
	@IAMAPIAccessHandler.LoggableInvokerParam
	AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int srvId, String zaaid, String emailId) throws IAMException;
	/**
	 * Filters join requests by requestStatus and filter, where the single form above matches on
	 * emailId.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int srvId, String zaaid,int requestStatus, int filter) throws IAMException;
	/**
	 * passwordId is marked secret, and the parameter here is named ZID in upper case.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	boolean verifyAppPassword(int srvId, long ZID, @IAMAPIAccessHandler.secret String passwordId) throws IAMException;
	
	/**
	 * The distributor lookups all take a String distributorId and return a String-to-String map.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	Map<String, String> getDirectCustomersForDistributor(int srvId, String distributorId) throws IAMException;
	@IAMAPIAccessHandler.LoggableInvokerParam
	Map<String, String> getSubDistributors(int srvId, String distributorId) throws IAMException;
	@IAMAPIAccessHandler.LoggableInvokerParam
	Map<String, String> getAllCustomersForDistributor(int srvId, String distributorId) throws IAMException;
	/**
	 * The only distributor lookup that pages, using offset.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	Map<String, String> getRelatedZids(int srvId, String distributorId, int offset) throws IAMException;
	/**
	 * Takes zid as a String rather than a long.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<String> getAppAccountZAIDs(int srvId, String zid) throws IAMException;
	
    @IAMAPIAccessHandler.LoggableInvokerParam
    AppAccount getAppAccountByZAID(int srvId, String zaid) throws IAMException ;
    @IAMAPIAccessHandler.LoggableInvokerParam
    long getMaxOrgUsers(int srvId, long clientZid) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<String> getAllOIDCAppIDs( int srvId, String zaaid ) throws IAMException;
	@IAMAPIAccessHandler.LoggableInvokerParam
	OIDCAppVO getOIDCApp(int srvId, String zaaid, String clientID) throws IAMException;	
	@IAMAPIAccessHandler.LoggableInvokerParam
	OAuthClientVO getOIDCClientApp(int srvId, String zaaid, String appID, String appZaaid) throws IAMException;
	@IAMAPIAccessHandler.LoggableInvokerParam
	List<String> getAllOIDCAppsOfUser (int srvId, String zaaid, String email) throws IAMException;

	/**
	 * Marked ProxyThreadLocalStore without naming a threadLocalInstance.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.LoggableInvokerParam
	String getAppAccountConfiguration (int srvId, String zaaid, String key) throws IAMException;
	@IAMAPIAccessHandler.LoggableInvokerParam
	String getAppAccountAttribute ( int srvId, String zaaid, String name) throws IAMException;

    /**
     * The only method with srvId in second place and the only one marked nonOrgTypeAPI, here with
     * orgTypePosition = 1.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI( orgTypePosition = 1)
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ManagedDeviceDetails> getAllManagedDevices(long zid, int srvId) throws IAMException;

    /**
     * Restricted under the USER_INVITATION operation with allowedOrgRoles "1,2", and zaaid carries
     * admin validation. getInvitationTemplate repeats this exact setup.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<InvitationTemplate> getAllInvitationTemplates(int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    InvitationTemplate getInvitationTemplate(int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, long templateId) throws IAMException;

    /**
     * The service provider lookups below keep allowedOrgRoles "1,2" and admin validation on zaaid,
     * but name no operation.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ServiceProviderApp> getAllServiceProviderApps (int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid) throws IAMException;
    
    /**
     * Same parameters and annotations as getSAMLServiceProvider; only the leading underscore tells
     * them apart.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    SAMLServiceProvider _getSAMLServiceProvider( int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String providerId) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    SAMLServiceProvider getSAMLServiceProvider( int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String providerId) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ServiceProviderUser> getServiceProviderUsers( int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String providerId, int orderBy, int startIndex) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ServiceProviderAttribute> getServiceProviderAttributes( int srvId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String providerId) throws IAMException;
    
    /**
     * Restricted by RoleConfig("restrict") alone, and validates memberZaaid as a member rather
     * than as an admin.
     */
    @IAMAPIAccessHandler.RoleConfig("restrict")
    @IAMAPIAccessHandler.LoggableInvokerParam
    List<ServiceProviderApp> getServiceProvidersOfUser( int srvId, @IAMAPIAccessHandler.zaaidMemberValidation String memberZaaid ,String email) throws IAMException;
    
    /**
     * Uses the allowedOrgRoles "1,2" restriction, yet validates clientZaaid as a member. It is the
     * only method that combines the two.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    ServiceProviderLogo getServiceProviderLogo( int srvId, @IAMAPIAccessHandler.zaaidMemberValidation String clientZaaid, String providerId) throws IAMException;
}
