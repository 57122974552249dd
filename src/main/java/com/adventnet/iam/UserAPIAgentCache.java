/*
 * Declares the user-lookup operations as one interface with no logic of its own, so every result
 * depends on the class that implements it. Most reads come in pairs: one keyed by a numeric zuid
 * and one keyed by a String identifier. Batch forms take arrays of ids, and other methods cover
 * groups, accounts, sessions, tickets, IP ranges and devices. Each method carries annotation
 * metadata for proxy thread-local storage, access checks, role limits or VOIterator handling, and
 * that metadata is read elsewhere. The interface itself requires no order of calls.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.List;

public interface UserAPIAgentCache  
{
    /**
     * This is the zuid-keyed overload. The String overload below is tagged USER_WITH_EMAIL
     * instead, so the two getUser variants share a name but not a thread-local instance.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public User getUser(long zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_EMAIL)
    @AccessControlMetaData.usercustom(args = 4)
    public com.adventnet.iam.User getUser(String zaid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore()
    public UserEmail getPrimaryEmail(long zuid) throws IAMException;

    /**
     * The String overload adds a RoleConfig limited to org roles 1 and 2, the same role values
     * UserLite.isOrgAdmin counts as admin. The same pair of annotations returns on the String
     * forms of getUserEmail, getUserGroupIds, getUsedAccounts, getAllSessions and
     * getUserLastLoginTimeUsingZuid.
     */
    @IAMProxy.ProxyThreadLocalStore
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public UserEmail getPrimaryEmail(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public String getUserName(long zuid) throws IAMException;

    /**
     * Each returned UserEmail carries a status code. 0 marks a login name, 1 and 2 are confirmed
     * primary and secondary, and 3 and 4 are their unconfirmed forms. For example, an entry with
     * status 3 reports isPrimary true and isConfirmed false unless isZohoEmail is set.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public List<UserEmail> getUserEmail(long zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public UserPreference getUserPreference(long ZUID) throws IAMException;

    /**
     * Returns the role as an int. Callers that mirror UserLite.isOrgAdmin treat the values 1 and 2
     * as admin.
     */
    @IAMProxy.ProxyThreadLocalStore
    public int getUserRole(long zuid, long zoid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public long getZOID(long zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_EMAIL)
    @AccessControlMetaData.usercustom(args = 4)
    public boolean isEmailExist(String emailId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    public boolean hasVerifiedMobile(String mobileNumber) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public boolean isOrgUser(long zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public boolean isValidZUID( long zuid ) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_EMAIL)
    @AccessControlMetaData.usercustom(args = 4)
    public UserEmail getEmail(String emailId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_EMAIL)
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public UserEmail getUserEmail(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String email) throws IAMException;

    /**
     * This method carries no proxy or access annotation, and neither do the paged and id-only
     * group lookups further down.
     */
    public List<Group> getInvitedGroups(long ZUID) throws IAMException;

    /**
     * Skips the access check and stores its result under the USER_WITH_TICKET instance, separate
     * from the zuid- and email-keyed user lookups.
     */
    @AccessControlMetaData.skipaccesscheck
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_TICKET)
    public User getTicketUser(String ticket) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore()
    public int getUserGroupsCount(long zuid) throws IAMException;

    /**
     * All three batch lookups over arrays skip the access check and carry a VOIterator marker with
     * type method and an empty name. getPrimaryEmails below also skips the check but has no
     * VOIterator marker.
     */
    @AccessControlMetaData.skipaccesscheck
    @VOIterator.UseVOIterator(type = "method", name = "")
    public List<UserEmail> getLoginNames(Long[] zuids) throws IAMException;

    @AccessControlMetaData.skipaccesscheck
    @VOIterator.UseVOIterator(type = "method", name = "")
    public List<User> getUsers(Long[] zuids) throws IAMException;
    
    @AccessControlMetaData.skipaccesscheck
    @VOIterator.UseVOIterator(type = "method", name = "")
    public List<User> getUsers(String[] zuids) throws IAMException;
    

    @AccessControlMetaData.skipaccesscheck
    public List<UserEmail> getPrimaryEmails(Long[] zuids) throws IAMException;
    
    /**
     * The parameter is named zuid, yet the method carries the same USER_WITH_EMAIL and
     * usercustom(args = 4) annotations as isEmailExist and getEmail.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_EMAIL)
    @AccessControlMetaData.usercustom(args = 4)
    boolean isUserExist(String zuid) throws IAMException;

    @Deprecated
    public List<IPRange> getAllowedIPRanges(String objCode) throws IAMException;

    /**
     * Unlike the deprecated one-argument form, this one also takes ClientApp details. Its
     * RoleConfig("restrict") leaves validateACL at its default, while getGeoInfo and
     * isUserIPAllowed set it to false.
     */
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public List<IPRange> getAllowedIPRanges(@IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier String objCode, ConditionalPolicy.ClientApp clientDetails) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore()
    public Address getUserAddress(long zuid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore()
    public OrgLocation getUserWorkAddress(long zuid) throws IAMException;
    
    /**
     * Takes start and range to bound the returned groups. The id-only variants getUserGroupIds,
     * getOrgGroupIds and getPersonalGroupIds take no bounds.
     */
    public List<Group> getUserOrgGroups(long zuid, int start, int range) throws IAMException;
    
    public List<Group> getUserPersonalGroups(long zuid, int start, int range) throws IAMException;

    public List<Long> getUserGroupIds(long zuid) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public List<Long> getUserGroupIds(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;
    
    public List<Long> getOrgGroupIds(long ZUID) throws IAMException;
    
    public List<Long> getPersonalGroupIds(long ZUID) throws IAMException;

    public List<String> getTrustedDomains(long obj) throws IAMException;

    public List<String> getScreenNames(long obj) throws IAMException;

    public List<UserAccount> getUsedAccounts(long zuid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public List<UserAccount> getUsedAccounts(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;

    public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException;

    /**
     * getAccount is the only account lookup here marked for the thread-local store; getUsedAccount
     * and getAccounts carry no annotation.
     */
    @IAMProxy.ProxyThreadLocalStore
    public UserAccount getAccount(long zuid, int accountType) throws IAMException;

    public List<UserAccount> getAccounts(long zuid) throws IAMException;
    
    public List<UserSession> getAllSessions(long obj) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public List<UserSession> getAllSessions(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;

    /**
     * Skips the access check like getTicketUser but uses the default thread-local store rather
     * than USER_WITH_TICKET. Besides the ticket, it takes a zuid, an ISC zaid, a protocol id and a
     * two-factor flag.
     */
    @AccessControlMetaData.skipaccesscheck
    @IAMProxy.ProxyThreadLocalStore
    public User getISCTicketUser(String ticket, long zuid, String iscZaid, int prtclId, boolean isTwoFA) throws IAMException;

    /**
     * The isUnsigned flag is passed along with the ticket. How it changes validation depends on
     * the implementation.
     */
    @IAMProxy.ProxyThreadLocalStore
    public ISCTicket getISCTicket(String ticket, boolean isUnsigned) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore()
    public boolean isUserPhotoExist(long ZUID) throws IAMException;

    @AccessControlMetaData.skipaccesscheck
    public List<String> getOpenIDEmailList(long zuid, int protocolID) throws IAMException;
    
    @IAMProxy.ProxyThreadLocalStore()
    boolean isCaptchaEnteredUser(long ZUID) throws IAMException;

    /**
     * Method to return list of Properties from IAM.
     *
     * @param ZUID Zuid of the user.
     * @return Returns List of User Properties.
     * @throws IAMException
     */
    public List<AccountsProto.Account.User.Properties> getUserProperties(long ZUID) throws IAMException;

    /**
     * Method to get user info for the given Federated Sign-in provider.
     *
     * @param provider Federated Sign-in provider site from where authcode was
     * received.
     * @param authCode Federated Sign-in provider Authcode.
     * @return VOMap contains the information of the identity object recieved.
     * @throws IAMException
     */
    VOMap getFederatedSigninProviderResponse(String authCode, String state, AccountsConstants.IdentityProvider provider) throws IAMException;

    boolean isTrustedDomain(long zuid, String email) throws IAMException;
    
    @IAMProxy.ProxyThreadLocalStore()
    boolean isTFAEnabled(long ZUID) throws IAMException;
    
    @IAMProxy.ProxyThreadLocalStore
    String getZuidFromOpenID(String openID, AccountsConstants.IdentityProvider identityProvider) throws IAMException;
    
    /**
     * These two methods and isOriginAccountExist are the only ones that declare more than
     * IAMException: ResourceException here and plain Exception there, so callers must handle those
     * as well.
     */
    @IAMProxy.ProxyThreadLocalStore()
    long getUserLastLoginTime(String zaid) throws IAMException, ResourceException;
    
    @IAMProxy.ProxyThreadLocalStore()
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    long getUserLastLoginTimeUsingZuid(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zaid) throws IAMException, ResourceException;
    
    public VOMap<String> getCustomFields(String zuid) throws IAMException;

    /**
     * This is the String counterpart of getUser(long) and shares its USER_WITH_ZUID tag, while
     * getUser(String) is tagged by email.
     */
    @IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.USER_WITH_ZUID)
    public User getUserFromZUID(String zuid) throws IAMException;

    public UserInfo _getUserInfo(String zaidOrEmailID) throws IAMException ;
    public AccountsProto.Account.User.UserPhoto getUserLogo(String zuid, String accessToken) throws IAMException;

    public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String zaid) throws IAMException;

    public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> zaid) throws IAMException;
    
    public long getUserExpiryTimeInMillis(String zaid) throws IAMException;

  public boolean isOriginAccountExist(String originName) throws Exception ;
  
    /**
     * Both location checks take the auth mode, client device data, user agent and a mobile flag.
     * isUserIPAllowed also takes a zuid to decide for one user.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
  GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String clientDeviceData, String userAgent, boolean isMobile) throws IAMException;

  @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
  boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String clientDeviceData, String userAgent, boolean isMobile, String zuid) throws IAMException;

  @IAMAPIAccessHandler.RoleConfig("restrict")
  List<AppPassword> getAllAppPasswords(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;

  /**
   * Returns UserDevice entries. Each entry's isPrimary is true only when its stored flag is 1, and
   * its getData omits isPrimary and createdTime while they are still -1.
   */
  @IAMAPIAccessHandler.RoleConfig("restrict")
  List<UserDevice> getAllUserDevices(@IAMAPIAccessHandler.zuidSelfUsingIdentifier String zuid) throws IAMException;
}
