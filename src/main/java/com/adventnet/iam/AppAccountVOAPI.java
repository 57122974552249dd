/*
 * Declares the operations on app accounts: creating them, managing internal and external members
 * with their roles and status, invitations, policies, emails, domains, relations, managed devices
 * and SAML service providers. Most methods take an int org id first and an account id second, as a
 * long in some and a String in others. Device methods instead put a long zaid first and give the
 * org id's position through nonOrgTypeAPI. Lookups come partly from the inherited
 * AppAccountVOAPIAgentCache, whose getMembers, getExternalMembers and getServiceProviderUsers
 * methods the iterator methods name through UseVOIterator. IAMAPIAccessHandler annotations attach
 * logging, secret-argument tags, role restrictions and zaaid validation per method.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends AppAccountVOAPIAgentCache and adds the mutating calls. Its iterator methods and
 * underscore-prefixed lookups take arrays of ids and return lists or iterators.
 */
public interface AppAccountVOAPI extends AppAccountVOAPIAgentCache {
  /**
   * Unlike most methods here, which return boolean, account creation returns a long. The overload
   * below also takes the initial member list in the same call.
   */
  long addAppAccount(int orgId, AppAccount appAccount) throws IAMException;
  
  long addAppAccount(int orgId, AppAccount appAccount, List<AccountMember> accountMembers) throws IAMException;
  
  /**
   * The status is a raw int with no range set by this signature, so the values an implementation
   * accepts decide what is valid.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean changeAppAccountStatus(int orgId, long zaaid, int status) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean closeAppAccount(int orgId, long zaaid) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean changeAppAccountScreenName(int orgId, long zaaid, String screenName) throws IAMException;
  
  /**
   * Internal members are identified by a zuid. External members, declared next, are identified by
   * a memberZaaid, which is a long of the same type as the target zaaid.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean addMember(int orgId, long zaaid, long zuid, String role)
    throws IAMException;
  
  /**
   * For both external-member adds the member id comes before the target zaaid. Both are long, so
   * swapping them still compiles. The overload at 37 takes a String[] of roles in place of one
   * role.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean addExternalMember(int orgId, long memberZaaid, long zaaid,
    String role) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean addExternalMember(int orgId, long memberZaaid, long zaaid,
    String[] roles) throws IAMException;
  
  /**
   * The bulk add returns a map of string keys to string lists instead of one boolean. Callers must
   * read the map to learn how individual members fared.
   */
  Map<String, List<String>> addExternalMembers(int orgId, long zaaid,
    List<AccountMember> members) throws IAMException;
  
  /**
   * The bulk status change returns Long lists grouped under string keys. Long is the element type
   * of the memberIds passed in.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  Map<String, List<Long>> updateExternalMembersStatus(int orgId, long zaaid,
    Long[] memberIds, int status) throws IAMException;
  
  /**
   * The argument order here is memberZaaid then zaaid. The role updates at 52 to 61 use zaaid then
   * memberZaaid. All are long, so a swap compiles without complaint.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateExternalMemberStatus(int orgId, long memberZaaid, long zaaid,
    int status) throws IAMException;
  
  /**
   * The sendMail flag is passed per call. The String[] form at 56 sets several roles at once, and
   * the form at 60 applies one role to an array of members and returns grouped Long ids.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateExternalMemberRole(int orgId, long zaaid, long memberZaaid,
    String role, boolean sendMail) throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateExternalMemberRoles(int orgId, long zaaid, long memberZaaid,
    String[] roles, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  Map<String, List<Long>> updateExternalMembersRole(int orgId, long zaaid,
    Long[] memberZaaids, String role, boolean sendMail) throws IAMException;
  
  /**
   * This is the object form of adding a member, set apart from the zuid-and-role form only by its
   * third parameter type. addMembers below takes a list of the same objects.
   */
  boolean addMember(int orgId, long zaaid, AccountMember member)
    throws IAMException;
  
  boolean addMembers(int orgId, long zaaid, List<AccountMember> members)
    throws IAMException;
  
  /**
   * Fetches members of one account restricted to the given ids. The overload at 74 adds an int
   * status filter before the id array.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<AccountMember> _getMembers(int orgId, long zaaid, Long[] memberIds)
  throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<AccountMember> _getMembers(int orgId, long zaaid, int status, Long[] memberIds)
  throws IAMException;
  
  /**
   * This single-member role change is keyed by zuid. The array form at 82 applies one role to
   * several members and still returns a single boolean.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMemberRole(int orgId, long zaaid, long zuid, String role)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMembersRole(int orgId, long zaaid, Long[] memberIds,
    String role) throws IAMException;
  
  /**
   * Unlike the neighbouring role methods, this one takes the zaaid and zuid as Strings, takes an
   * array of roles and carries a "restrict" RoleConfig.
   */
  @IAMAPIAccessHandler.RoleConfig("restrict")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMemberRoles(int orgId, String zaaid, String zuid,
    String[] roles) throws IAMException;
  
  /**
   * The single-zuid form returns boolean. The list overload at 95 returns Long lists grouped under
   * string keys.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean changeOrgUserRole(int orgId, long zaaid, long zuid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  Map<String, List<Long>> changeOrgUserRole(int orgId, long zaaid,
    List<Long> zuids) throws IAMException;
  
  /**
   * The sync add takes an int accountGroupId and a role, and only it has a triggerHooks flag. The
   * removal at 104 takes the same ids minus that flag.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean syncUserToAccountMember(int orgId, long zuid, long zaaid,
    int accountGroupId, String role, boolean triggerHooks)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean removeAccountMemberSync(int orgId, long zuid, long zaaid,
    int accountGroupId, String role) throws IAMException;
  
  /**
   * Removes every sync entry for the account in one call and returns nothing, so failure can only
   * surface as IAMException.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  void removeAllAccountMemberSync(int orgId, long zaaid) throws IAMException;
  
  /**
   * secretParams is set and the email argument is tagged secret, which marks for
   * IAMAPIAccessHandler which argument is sensitive.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean deleteInvitation(int orgId, long zaaid, @IAMAPIAccessHandler.secret String email)
    throws IAMException;
  
  /**
   * External invitations are deleted by a String zuid and email, with no zaaid argument.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean deleteExternalInvitation(int orgId, String zuid,
    @IAMAPIAccessHandler.secret String email) throws IAMException;
  
  /**
   * The invitation code is tagged secret. The accepted flag decides which status is recorded for
   * the invitation.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean updateAppAccountInvitationStatus(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String invitationCode, boolean accepted) throws IAMException;
  
  /**
   * The email, first name and last name are tagged secret. The overload at 130 differs only by a
   * trailing triggerHooks flag.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean reInviteUserToAppAccount(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String email, String accountName, String accountDescription,
    String role, String timezone,
    @IAMAPIAccessHandler.secret String firstName, @IAMAPIAccessHandler.secret String lastName, int grantType)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean reInviteUserToAppAccount(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String email, String accountName, String accountDescription,
    String role, String timezone,
    @IAMAPIAccessHandler.secret String firstName, @IAMAPIAccessHandler.secret String lastName, int grantType,
    boolean triggerHooks) throws IAMException;
  
  /**
   * A wider re-invite form that carries a service name, org name, custom invite data, an expiry
   * and the checkExternal and allowBackgroundJob flags. The overload at 144 appends a
   * mailSignature.
   */
  boolean reInviteUserToAppAccount(int orgId, long zaaid, String email,
    String firstName, String lastName, String serviceName,
    String accountName, String accountDescription, String role,
    String orgName, VOMap<Object> customInviteData, int invitationExpiry,
    boolean checkExternal, boolean allowBackgroundJob)
    throws IAMException;
  
  boolean reInviteUserToAppAccount(int orgId, long zaaid, String email,
    String firstName, String lastName, String serviceName,
    String accountName, String accountDescription, String role,
    String orgName, VOMap<Object> customInviteData, int invitationExpiry,
    boolean checkExternal, boolean allowBackgroundJob, String mailSignature)
    throws IAMException;
  
  /**
   * The external re-invite takes the zaaid as a String and has no checkExternal flag. It is gated
   * by the USER_INVITATION role operation.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean reInviteExternalUser(int orgId, String zaaid, String email,
    String firstName, String lastName, String serviceName,
    String accountName, String accountDescription, String role,
    String orgName, VOMap<Object> customInviteData, int invitationExpiry,
    boolean allowBackgroundJob) throws IAMException;
  
  /**
   * A policy is set by name and value as plain Strings. The matching delete at 162 removes it by
   * name alone.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateAppAccountPolicy(int orgId, long zaaid, String policyName,
    String policyValue) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountPolicy(int orgId, long zaaid, String policyName)
    throws IAMException;
  
  /**
   * The int addressType chooses which address slot the Address object is written to.
   */
  boolean updateAppAccountAddress(int orgId, long zaaid, int addressType,
    Address address) throws IAMException;
  
  /**
   * Every email in the array is tagged secret. The result lists the invitations of the given
   * account that match those emails.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  List<Invitation> _getAppAccountInvitations(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String[] emails) throws IAMException;
  
  /**
   * The enable flag stands in for an int status. Like the deletes at 181 and 184, this method also
   * declares ResourceException.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMemberStatus(int orgId, long memberZaaid, long zaaid,
    boolean enable) throws IAMException, ResourceException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMembersStatus(int orgId, long zaaid, Long[] memberZaaids,
    boolean enable) throws IAMException, ResourceException;
  
  /**
   * The member id comes before the account zaaid here. The bulk form at 184 takes the zaaid first
   * and then an array of member zaaids.
   */
  boolean deleteMember(int orgId, long memberZaaid, long zaaid)
    throws IAMException, ResourceException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteMembers(int orgId, long zaaid, Long[] memberZaaids)
    throws IAMException, ResourceException;
  
  /**
   * External members are removed by zuid, unlike deleteMember, which takes a member zaaid.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteExternalMember(int orgId, long zuid, long zaaid)
    throws IAMException;
  
  /**
   * UseVOIterator names the inherited AppAccountVOAPIAgentCache.getMembers as the source of the
   * iterator. The overload at 197 adds a role filter.
   */
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
  @IAMAPIAccessHandler.LoggableInvokerParam
  Iterator<AccountMember> getMembersIterator(int orgId, long zaaid)
    throws IAMException;
  
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
  @IAMAPIAccessHandler.LoggableInvokerParam
  Iterator<AccountMember> getMembersIterator(int orgId, long zaaid,
    String role) throws IAMException;
  
  /**
   * Replaces the default zaaid linked to the given zaaid. The overload at 206 also takes an int
   * account type.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean setDefaultZaaid(int orgId, long zaaid, long newDefaultZAAId)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean setDefaultZaaid(int orgId, long zaaid, long newDefaultZAAId,
    int AccountType) throws IAMException;
  
  /**
   * Deprecated form that builds the account from separate zuid, zaaid, type and module ids. The
   * form at 215 takes an AppAccount object.
   */
  @Deprecated
  boolean addAppAccountForZaaid(int orgId, long zuid, long zaaid,
    List<AccountMember> members, int accountType, int moduleId)
    throws IAMException;
  
  boolean addAppAccountForZaaid(int orgId, AppAccount account,
    List<AccountMember> members) throws IAMException;
  
  /**
   * Returns every app account tied to one zaaid. _getAppAccounts at 222 fetches by an explicit id
   * array.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<AppAccount> getAllAppAccountsForZaaid(int orgId, long zaaid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<AppAccount> _getAppAccounts(int orgId, Long[] zaaids)
    throws IAMException;
  
  /**
   * Members are looked up by an array of zuids, whereas _getMembers filters by member ids.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<AccountMember> _getAppAccountMembers(int orgId, long zaaid,
    Long[] zuids) throws IAMException;
  
  /**
   * screenNameChange and descChange are int arguments passed beside the new display name and
   * description, for implementations to interpret.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateAppAccountInfo(int orgId, long zaaid, String displayName,
    String description, int screenNameChange, int descChange)
    throws IAMException;
  
  /**
   * Makes an existing member, given by zuid, the account owner.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateAppAccountOwner(int orgId, long zaaid, long memberZuid)
    throws IAMException;
  
  /**
   * A parent link needs both the parent's org id and its zaaid, because the parent can sit in
   * another org. The disassociate call at 247 needs only the child.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean associateParentAppAccount(int orgId, long zaaid,
    int parentOrgId, long parentZaaid) throws IAMException;
  
  /**
   * A directory link is keyed by a long domaindir and undone by the method at 251, which takes
   * only the account.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean associateDirectoryAppAccount(int orgId, long zaaid, long domaindir)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean disassociateParentAppAccount(int orgId, long zaaid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean disassociateDirectoryAppAccount(int orgId, long zaaid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean addAppAccountEmail(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String emailAddress) throws IAMException;
  
  /**
   * The authMethod argument is tagged secret along with the email address.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean addAppAccountEmail(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String emailAddress, @IAMAPIAccessHandler.secret String authMethod)
  throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean deleteAppAccountEmail(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String emailAddress) throws IAMException;
  
  /**
   * The password is tagged secret so that it can be told apart from the other arguments.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  boolean resetAppAccountPassword(int orgId, long zaaid,
    @IAMAPIAccessHandler.secret String password) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountLogo(int orgId, long zaaid) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountFavicon(int orgId, long zaaid) throws IAMException;
  
  /**
   * Single-invitation invites form an overload ladder. This form takes sendMail, the one at 282
   * adds triggerHooks, and the ones at 287 and 293 add a roleValue and a checkBlockedDomain flag.
   * All share the USER_INVITATION role gate.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteUserToAppAccount(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteUserToAppAccount(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, boolean sendMail,
    boolean triggerHooks) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteUserToAppAccount(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, String roleValue,
    boolean checkBlockedDomain, boolean sendMail)
    throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteUserToAppAccount(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, String roleValue,
    boolean checkBlockedDomain, boolean sendMail, boolean triggerHooks)
    throws IAMException;
  
  /**
   * External invites mirror the internal ladder. The form at 303 appends a roleValue after
   * sendMail.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteExternalUser(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  boolean inviteExternalUser(int orgId, Invitation invitation,
    String invitingEntityName, VOMap<Object> customInviteData, boolean sendMail,
    String roleValue) throws IAMException;
  
  /**
   * The list form returns a string-to-string-list map, and its customInviteData is a map of maps,
   * one level deeper than the single-invitation form.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  Map<String, List<String>> inviteExternalUser(int orgId,
    List<Invitation> invitations, String invitingEntityName,
    VOMap<VOMap<Object>> customInviteData, boolean sendMails)
    throws IAMException;
  
  /**
   * The list forms of internal invites return void, unlike their single-invitation counterparts,
   * so failure is reported only through IAMException.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  void inviteUserToAppAccount(int orgId, List<Invitation> invitations,
    String invitingEntityName, VOMap<VOMap<Object>> customInviteData, boolean sendMails)
    throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  void inviteUserToAppAccount(int orgId, List<Invitation> invitations,
    String invitingEntityName, VOMap<VOMap<Object>> customInviteData, boolean sendMails,
    boolean triggerHooks) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  void inviteUserToAppAccount(int orgId, List<Invitation> invitations,
    String invitingEntityName, VOMap<VOMap<Object>> customInviteData, String roleValue,
    boolean checkBlockedDomain, boolean sendMail)
    throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION)
  void inviteUserToAppAccount(int orgId, List<Invitation> invitations,
    String invitingEntityName, VOMap<VOMap<Object>> customInviteData, String roleValue,
    boolean checkBlockedDomain, boolean sendMail, boolean triggerHooks)
    throws IAMException;
  
  /**
   * Deprecated. The form at 341 takes the same role and memberStatus plus an extra int status
   * placed before the role.
   */
  @Deprecated
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
  Iterator<AccountMember> getMembersIterator(int orgId, long zaaid,
    String role, int memberStatus) throws IAMException;
  
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getMembers")
  @IAMAPIAccessHandler.LoggableInvokerParam
  Iterator<AccountMember> getMembersIterator(int orgId, long zaaid, int status,
    String role, int memberStatus) throws IAMException;
  
  /**
   * The external iterator is backed by AppAccountVOAPIAgentCache.getExternalMembers rather than
   * getMembers.
   */
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getExternalMembers")
  @IAMAPIAccessHandler.LoggableInvokerParam
  Iterator<AccountMember> getExternalMembersIterator(int orgId, long zaaid,
    String role) throws IAMException;
  
  /**
   * License assignment returns void and may also throw ResourceException.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  void setAppAccountUserLicense(int orgId, long zaaid, String licenseName)
    throws IAMException, ResourceException;
  
  /**
   * Domains are added as ServiceOrgDomain objects but updated and deleted by plain domain Strings.
   * The verified flag at 360 changes only the domain's verification state.
   */
  boolean addDomain(int orgId, long zaaid, ServiceOrgDomain newDomain)
    throws IAMException;
  
  boolean updateDomain(int orgId, long zaaid, String oldDomain, String newDomain) throws IAMException;
  
  boolean updateDomainInfo(int orgId, long zaaid, String domain, boolean verified) throws IAMException;
  
  boolean deleteDomain(int orgId, long zaaid, String domain)
    throws IAMException;
  
  /**
   * Returns a String and takes the target zaaid as a String. countryCode is the only int among the
   * contact fields.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  String addResellerOrg(int orgId, String addAppAccountZAID,
    String emailAddress, String firstName, String lastName, String screenName,
    String orgName, String displayName, String landlineNo, String mobileNo,
    int countryCode) throws IAMException;
  
  /**
   * A join request is created with a check code, a parameter string and a JSONObject. The methods
   * at 374 to 382 then accept, reject or delete it by a zuid and zaid pair.
   */
  boolean addAccountJoinRequest(int orgId, String zaaid, String checkCode,
    String parameterString, JSONObject keyValue) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean acceptAccountJoinRequest(int orgId, String zuid, String zaid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean rejectAccountJoinRequest(int orgId, String zuid, String zaid)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAccountJoinRequest(int orgId, String zuid, String zaid)
    throws IAMException;
  
  /**
   * Returns the generated password as a String. The delete at 390 identifies it by an identifier
   * String, and its first int argument is named aMID but sits in the usual org id slot.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  String generateAppSpecificPassword(int orgId, long zaaid,
    String zaidValue, String serviceName) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppSpecificPassword(int aMID, long zaaid, String identifier)
    throws IAMException;
  
  /**
   * A relation is created from source and destination zaids and an int type, but it is removed at
   * 398 by a relationId alone.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean associateRelation(int orgId, String sourceZaid,
    String destinationZaid, int relationType) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean disassociateRelation(int orgId, String relationId)
    throws IAMException;
  
  /**
   * Super-account status is assigned with an account type and removed at 406 by zaaid alone.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean assignAsSuperAccount(int orgId, String zaaid, int accountType)
    throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean removeSuperAccount(int orgId, String zaaid) throws IAMException;
  
  /**
   * The first and last names are tagged secret. createServiceOrgForSP and theme are also passed
   * through to the new account.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
  String addAppAccountToDistributor(int orgId, String zuid,
    String solutionProviderZaid, String orgDisplayName, String orgName,
    String timeZone, @IAMAPIAccessHandler.secret String firstName, @IAMAPIAccessHandler.secret String lastName,
    String emailAddress, String isMailEnabled,
    boolean createServiceOrgForSP, String theme) throws IAMException;
  
  /**
   * The single invite returns an int and the list form at 421 returns a string-to-string map. Both
   * carry a "restrict" RoleConfig under USER_INVITATION.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
  int inviteUserToDirectory(int orgId, int directoryId,
    String addAppAccountZAID, Invitation invitation, String roleValue,
    VOMap<Object> customInviteData, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
  Map<String, String> inviteUserToDirectory(int orgId, int directoryId,
    String addAppAccountZAID, List<Invitation> invitations, String roleValue,
    VOMap<Object> customInviteData, boolean sendMail) throws IAMException;
  
  /**
   * Provisioning adds users directly with InvitedUser objects under the USER_PROVISION operation.
   * The list form at 429 returns a string-to-string map.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
  int addUserToDirectory(int orgId, String zaid, int serviceId, String roleValue, InvitedUser user) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
  Map<String, String> addUserToDirectory(int orgId, String zaid, int serviceId, String roleValue, List<InvitedUser> users) throws IAMException;
  
  /**
   * Returns a String, and the device methods that follow identify a device by a String token.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  String generateManagedDeviceToken(int orgId, String zaid, String display, String label) throws IAMException;
  
  /**
   * orgTypePosition = 1 matches the int org id being the second parameter here, after the long
   * zaid.
   */
  @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
  boolean updateManagedDeviceStatus(long zaid, int orgId, String token,
    ManagedDeviceDetails.DeviceTokenStatus status, ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
  boolean addUserToDevice(long zaid, int orgId, String token, String zuid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType zidType) throws IAMException;
  
  /**
   * The removal is loggable, and the user being removed is given as a String zuid.
   */
  @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean removeUserFromDevice(long zaid, int orgId, String token, String zuid, boolean sendMail) throws IAMException;
  
  /**
   * The parameters are named zUID and AMID but sit in the same slots as zaid and orgId in the
   * sibling device methods.
   */
  @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean removeDevice(long zUID, int AMID, String token, boolean sendMail) throws IAMException;
  
  @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
  boolean updateManagedDeviceSecurityScore(long zaid, int orgId, String token, ManagedDeviceDetails.DeviceSecurityScore securityScore, boolean sendMail) throws IAMException;
  
  /**
   * Adds a new ZAID alongside an existing one. The delete at 456 names the zaaid and the ZAID to
   * drop.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean addAppAccountZAID(int orgId, String existingZAID, String newZAID) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountZAID(int orgId, String zaaid, String ZAID) throws IAMException;
  
  /**
   * Takes a second org id, crmOrgId, besides the leading orgId, plus the request parameters as a
   * JSONObject.
   */
  boolean updateFieldsToCRMsalesAccount(int orgId, long crmzaaid, int crmOrgId, JSONObject requestParams) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateMaxOrgUsers(int orgId, long zaaid, long maxOrgUsers) throws IAMException;
  
  /**
   * Deprecated and declared without any org id parameter, so nonOrgTypeAPI carries no position.
   * The zaaid is checked by admin validation.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.nonOrgTypeAPI
  @Deprecated
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean regenerateSAMLAppCertificate(@IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, String commonName) throws IAMException;
  
  /**
   * The SAML methods from here to 527 use a "restrict" RoleConfig with allowedOrgRoles "1,2" and
   * tag the zaaid with zaaidAdminValidation.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  List<ServiceProviderApp> _getServiceProviderAppList(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, List<String> orgRoles) throws IAMException;
  
  /**
   * The iterator is backed by AppAccountVOAPIAgentCache.getServiceProviderUsers and filtered by
   * loginId.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.AppAccountVOAPIAgentCache.getServiceProviderUsers")
  @IAMAPIAccessHandler.LoggableInvokerParam
  Iterator<ServiceProviderUser> getServiceProviderUsersIterator(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String loginId) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean regenerateSAMLSPCertificate(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, String commonName) throws IAMException;
  
  /**
   * Creating a service provider returns a String. The update at 487 takes the lists of URLs and
   * attributes to add and also lists of Strings naming those to remove.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  String addSAMLServiceProvider(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, SAMLServiceProvider samlServiceProvider, List<ServiceProviderAppURL> serviceProviderAppURLs, List<ServiceProviderAttribute> serviceProviderAttributes) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateSAMLServiceProvider(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, SAMLServiceProvider samlServiceProvider, List<ServiceProviderAppURL> serviceProviderAppURLs, List<String> removePeUrls, List<ServiceProviderAttribute> serviceProviderAttributes, List<String> removePeAttributes) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteServiceProviderApp(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteServiceProviderLogo(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean addUsersToServiceProviderApp(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, List<ServiceProviderUser> serviceProviderUsers) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateUsersToServiceProviderApp(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, List<ServiceProviderUser> serviceProviderUsers) throws IAMException;
  
  /**
   * Same as 483 but also parses a metadata String. The update at 511 mirrors 487 with that
   * metadata added.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  String addSAMLServiceProviderUsingMetaData(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String metaData, SAMLServiceProvider samlServiceProvider, List<ServiceProviderAppURL> serviceProviderAppURLs, List<ServiceProviderAttribute> serviceProviderAttributes) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean updateSAMLServiceProviderUsingMetaData(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, String metaData, SAMLServiceProvider samlServiceProvider, List<ServiceProviderAppURL> serviceProviderAppURLs, List<String> removePeUrls, List<ServiceProviderAttribute> serviceProviderAttributes, List<String> removePeAttributes) throws IAMException;
  
  /**
   * Users are removed from the app by loginId Strings, whereas they are added at 499 as
   * ServiceProviderUser objects.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteUsersFromServiceProviderApp(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, List<String> loginIds) throws IAMException;
  
  /**
   * Unlike its SAML neighbours, this method validates the zaaid as a member, not as an admin, and
   * lists no allowedOrgRoles.
   */
  @IAMAPIAccessHandler.RoleConfig("restrict")
  @IAMAPIAccessHandler.LoggableInvokerParam
  VOMap<String> getIDPSAMLResponse(int orgId, @IAMAPIAccessHandler.zaaidMemberValidation String zaaid, String applicationId, JSONObject storeJson) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  SamlIssuerDetails getSAMLIssuerDetails(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, String awsArn) throws IAMException;
  
  /**
   * Takes the raw SAML request, relay state and redirect URL and returns a String.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  String createSAMLIDPMetadata(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String applicationId, String samlRequest, String relayState, String redirectUrl) throws IAMException;
  
  /**
   * Attribute and configuration methods keep the int first parameter, although it is named
   * accountId, CloudId or OrgId from one method to the next.
   */
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean setAppAccountAttribute(int accountId, String accountName,
    String attributeName, String attributeValue) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountAttribute(int CloudId, String attributeId,
    String identifier) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean setAppAccountConfiguration(int OrgId, String attributeId,
    String identifer, String mailTemplateId) throws IAMException;
  
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteAppAccountConfiguration(int orgId, String identifer,
    String configurationId) throws IAMException;
  
  /**
   * Returns a long. deleteInvitationTemplate at 550 takes a long templateId of the same type.
   */
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
  long addOrUpdateInvitationTemplate(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String ZAAID, InvitationTemplate template) throws IAMException;
  
  @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
  @IAMAPIAccessHandler.LoggableInvokerParam
  boolean deleteInvitationTemplate(int orgId, @IAMAPIAccessHandler.zaaidAdminValidation String ZAAID, long templateId) throws IAMException;
  
  /**
   * Sends mail to an array of emails using the given template and returns the results as a
   * string-to-string-list map.
   */
  Map<String, List<String>> sendAccountAccessInviationMail(int orgId, String zaaid, String[] accountEmails, String mailTemplate) throws IAMException;
}
