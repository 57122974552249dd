package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.KYCDetails;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementations must satisfy both this interface and ServiceOrgAPIAgentCache. The iterator
 * methods below refer to ServiceOrgAPIAgentCache.getMembers by name.
 */
public interface ServiceOrgAPI extends ServiceOrgAPIAgentCache {

    /**
     * The addServiceOrg overloads take the same leading arguments, with optional trailing type and
     * then status. Two overloads take a ServiceOrg object instead of separate fields.
     */
    public long addServiceOrg(int portalId, String orgName, long ownerZuid, List<ServiceOrgMember> members,int type,int status)throws IAMException;

    public long addServiceOrg(int portalId, String orgName, long ownerZuid, List<ServiceOrgMember> members,int type)throws IAMException;

    public long addServiceOrg(int portalId, String orgName, long ownerZuid, List<ServiceOrgMember> members)throws IAMException;

    public long addServiceOrg(int portalId, ServiceOrg serviceOrg) throws IAMException;

    public long addServiceOrg(int portalId, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public long addDisabledServiceOrg(int portalId)throws IAMException;

    public boolean updateServiceOrgInfo(int portalId, long zsoid, ServiceOrg serviceOrg) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateServiceOrgOwner(int portalId, long zsoid, long ownerZuid) throws IAMException;

    /**
     * Unlike updateServiceOrgOwner, this names the source org by service URL and portal id rather
     * than by zsoid.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean changeServiceOrgOwner(int portalId, String fromServiceUrl,int fromPortalId,long toZuid)throws IAMException;

    public boolean associateServiceOrgToUser(int portalId, long zuid,String orgName,long zsoid,JSONObject addressInfo) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disableServiceOrg(int portalId, long zsoid, boolean disable) throws IAMException;

    /**
     * Closes a Service Org specified by the `zsoid`.
     * @param portalId the ID of the service.
     * @param zsoid the ID of the service org to be closed.
     * @return true if the operation successful else false.
     * @throws IAMException if error occurs while closing the service org.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean closeServiceOrg(int portalId, long zsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addMember(int portalId, long zsoid, long zuid, int role) throws IAMException;

    /**
     * This is the same as the four-argument addMember plus an isInvitationRequired flag, and it is
     * logged the same way.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addMember(int portalId, long zsoid, long zuid, int role, boolean isInvitationRequired) throws IAMException;

    public boolean addMember(int portalId, long zsoid, ServiceOrgMember serviceOrgMember) throws IAMException;

    public boolean addMembers(int portalId, long zsoid, List<ServiceOrgMember> serviceOrgMemberList) throws IAMException;

    public boolean addMembers(int portalId, long zsoid, List<ServiceOrgMember> serviceOrgMemberList, boolean isRequired) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMemberRole(int portalId, long zsoid, long zuid, int role) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMembersRole(int portalId, long zsoid, Long[] zuids, int role) throws IAMException;

    /**
     * updateMemberStatus and updateMembersStatus each have one form taking a boolean and one
     * taking an int. A literal argument picks the overload by its type, so true and 1 reach
     * different methods.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMemberStatus(int portalId, long zsoid, long zuid, boolean isActive) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMemberType(int portalId, long zsoid, long zuid, int type) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMembersType(int portalId, long zsoid, Long[] zuids, int type) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMembersStatus(int portalId, long zsoid, Long[] zuids, boolean status) throws IAMException;
    
    /**
     * This is the int form of updateMemberStatus. It is chosen over the boolean form whenever the
     * argument is an int.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMemberStatus(int portalId, long zsoid, long zuid, int status) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMembersStatus(int portalId, long zsoid, Long[] zuids, int status) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteMember(int portalId, long zsoid, long zuid) throws IAMException;
 
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteMembers(int portalId, long zsoid, Long[] zuids) throws IAMException;

    /**
     * The name string points at ServiceOrgAPIAgentCache.getMembers. It is a plain string, so the
     * compiler does not check it. Renaming or moving that method means changing all three iterator
     * declarations by hand.
     */
    @VOIterator.UseVOIterator(name="com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers",type="method")
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Iterator<ServiceOrgMember> getMembersIterator(int portalId, long zsoid) throws  IAMException;

    /**
     * This overload is deprecated and filters by an int type. It carries the same iterator name
     * string, but unlike its two siblings it has no logging annotation.
     */
    @Deprecated
    @VOIterator.UseVOIterator(name="com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers",type="method")
    public Iterator<ServiceOrgMember> getMembersIterator(int portalId, long zsoid,int type) throws  IAMException;

    /**
     * This iterator form takes the org id as a String and pages with offset and limit.
     */
    @VOIterator.UseVOIterator(name="com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers",type="method")
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Iterator<ServiceOrgMember> getMembersIterator(int portalId, String serviceOrgId,int offset,int limit) throws IAMException;

    public boolean addDomain(int portalId, long zsoid, ServiceOrgDomain serviceOrgDomain) throws  IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateDomain(int portalId,long zsoid, String newDomains, String oldDomain) throws IAMException ;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateDomainInfo(int portalId, long zsoid, String domainName, boolean isValidated) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteDomain(int portalId,long zsoid, String domain) throws IAMException ;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateServiceOrgProperty(int portalId, long zsoid, String name, String value) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteServiceOrgProperty(int portalId, long zsoid, String name) throws IAMException;


    //co-org
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addServiceOrgZAID(int portalId, long sourceZsoid, long targetZsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteServiceOrgZAID(int portalId, long sourceZsoid, long targetZsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<Long> checkOrgMigrationConflictUsers(int portalId, long fromZsoid, long toZsoid) throws IAMException;

    /**
     * This is the short form of migrateToOrg. The longer overload adds a zuid, a day count and a
     * message.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean migrateToOrg(int portalId, long fromZsoid, long toZsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean createOrgFromZSOIDUsers(int fromPortalId, long fromZSOID, long adminZUID, boolean createUserZAIDs,Long[] userZUIDs) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean migrateToOrg(int portalId,long fromZsoid, long toZsoid, long zuid, int daysToExpire, String  migrationMessage) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateParentAccount(int portalId,long childZsoid,long parentZsoid,long invokerZuid,int webRelationId,int accountRelationType) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateDirectoryAccount(int partnerPortalId,long partnerZsoid,long clientZsoid,long clientPortalId, int accountRelationType) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disassociateFromOrg(int portalId,long zsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disassociateFromParentAccount(int portalId,long mapId,long logInUserId,boolean sendNotification) throws IAMException;

    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disassociateFromDirectoryAccount(int portalId,long mapId,long clientPortalId,boolean sendNotification)throws IAMException;
    
    /**
     * secretParams = true works together with the secret tag on email. Any sensitive parameter
     * added to this method needs the tag as well.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean addServiceOrgEmail(int portalId, long serviceOrgId, @IAMAPIAccessHandler.secret String email) throws IAMException;

    /**
     * Here redirectUrl is tagged secret alongside email, so both are covered by secretParams.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean addServiceOrgEmail(int portalId, long serviceOrgId, @IAMAPIAccessHandler.secret String email, @IAMAPIAccessHandler.secret String redirectUrl) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean deleteServiceOrgEmail(int portalId, long serviceOrgId, @IAMAPIAccessHandler.secret String email) throws IAMException;
    
    /**
     * The password parameter is tagged secret, so it falls under secretParams.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean resetServiceOrgPassword(int portalId, long serviceOrgId, @IAMAPIAccessHandler.secret String password) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteServiceOrgLogo(int portalId, long serviceOrgId) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteServiceOrgFavicon(int portalId, long serviceOrgId) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean changePreference(int portalId, long zsoid, long preferenceId) throws IAMException;

    /**
     * The deprecated form takes zsoid as a long. The String form below is the one that carries the
     * logging annotation.
     */
    @Deprecated
    public List<ServiceOrgMember> getMembers(int portalId, long zsoid, Long[] zuids) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgMember> getMembers(int portalId, String zsoid, Long[] zuids) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addAccountName(int portalId,long zsoid,int accountNameType,String accountName) throws  IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteAccountName(int portalId,long zsoid,int accountNameType,String accountName) throws  IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteAllAccountNames(int portalId,long zsoid) throws  IAMException;

    public boolean updateServiceOrgAddress(int portalId,long zsoid,int addressType,Address address) throws  IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> _getServiceOrgs(int portalId,Long[] zsoids) throws  IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean setDefaultSoid(int portalId,long zuid,long zsoid) throws  IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean setDefaultSoid(int portalId,long zuid,long zsoid,int method) throws  IAMException;
    
    /**
     * This overload is deprecated. The next overload takes a ServiceOrg object in place of
     * separate zsoid, owner and status arguments.
     */
    @Deprecated
    public boolean addServiceOrgForSoid(int portalId,long zsoid,long ownerZUID,List<ServiceOrgMember> serviceOrgMembers,int membersAddBehaviour,int soidSyncStatus)throws IAMException;

    public boolean addServiceOrgForSoid(int portalId,ServiceOrg serviceOrg,List<ServiceOrgMember> serviceOrgMembers)throws IAMException;

    //partner-org
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getAllServiceOrgsForSoid(int portalId,long soid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgKYC getServiceOrgKYC(int portalId,long zsoid) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgKYCContact getServiceOrgKYCContact(int portalId,long zuid,long soidOfContact) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public KYCDetails getServiceOrgKYCDetails(int portalId,long zsoid) throws IAMException;

    /**
     * The email used to find the invitation is tagged secret.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean deleteInvitation(int portalId,long zsoid, @IAMAPIAccessHandler.secret String email) throws IAMException;

    /**
     * Only email, password and locale are tagged secret; the names, role and display name are not.
     * The two longer overloads that follow use the same tagging, so the three should be kept in
     * step.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean reInviteUser(int portalId, long soid, @IAMAPIAccessHandler.secret String email, String firstName, String lastName, String role, String displayName, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String locale, int notification) throws IAMException;

    /**
     * This matches the previous overload plus sendinvitation, with the same secret tags.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean reInviteUser(int portalId, long soid, @IAMAPIAccessHandler.secret String email, String firstName, String lastName, String role, String displayName, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String locale, int notification, boolean sendinvitation) throws IAMException;

    /**
     * This matches the previous overload plus disablePasswordExpiry, with the same secret tags.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean reInviteUser(int portalId, long soid, @IAMAPIAccessHandler.secret String email, String firstName, String lastName, String role, String displayName, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String locale, int notification, boolean sendinvitation, boolean disablePasswordExpiry) throws IAMException;
    
    public boolean reInviteUser(int portalId, long soid, String email, String firstName, String lastName, String role, String displayName, String locale, String timezone, String password, VOMap<Object> invitationMetaInfo, int zsRole, boolean is2faEnabled, boolean sendinvitation,String message) throws IAMException;
    
    public boolean reInviteUser(int portalId, long soid, String email, String firstName, String lastName, String role, String displayName, String locale, String timezone, String password, VOMap<Object> invitationMetaInfo, int zsRole, boolean is2faEnabled, boolean sendinvitation,String message,boolean isInvited) throws IAMException;
    
    public boolean reInviteUser(int portalId, long soid, String email, String firstName, String lastName, String role, String displayName, String locale, String timezone, String password, VOMap<Object> invitationMetaInfo, int zsRole, boolean is2faEnabled, boolean sendInvitation,String message,boolean isInvited,String sampleInviteLink) throws IAMException;
    
    /**
     * The email id array is tagged secret as a whole.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public List<Invitation> _getInvitations(int portalId,long zsoid,@IAMAPIAccessHandler.secret String[] emailIds) throws IAMException;

    /**
     * Access is restricted by RoleConfig. Of the parameters, only device is tagged secret.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public List<InvitationDetails> _getUserInvitedOrgDetails(int portalId,String[] emailIds,@IAMAPIAccessHandler.secret String device) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public List<InvitationDetails> _getServiceOrgInvitedDetails(int portalId,String[] zsoids,int setOrderByDesc) throws IAMException;

    /**
     * The query parameter is declared as the concrete HashMap type, so callers must pass a HashMap
     * rather than any Map.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public List<InvitationDetails> _getServiceOrgInvitedDetails(int portalId, HashMap<String, String> queryMap, int status) throws IAMException;

    /**
     * The inviteUser overloads do not keep their booleans in one order. skipVerification is fifth
     * here, sixth in the zsRole form, and eighth in the longer forms. Arguments have to be matched
     * by parameter name, not by position.
     */
    public boolean inviteUser(int portalId, Invitation invitation, String oauthToken, VOMap<Object> inviterIdentity, boolean skipVerification) throws IAMException;
    
    public boolean inviteUser(int portalId, Invitation inviteMap, String oauthToken, VOMap<Object> objMap, boolean isUserExist, boolean sendInvitation) throws IAMException;
    
    /**
     * Here zsRole is a boolean, whereas reInviteUser takes zsRole as an int.
     */
    public boolean inviteUser(int portalId, Invitation invitation, String token, VOMap<Object> invitationMetaInfo, boolean sendInvite, boolean skipVerification,boolean zsRole) throws IAMException;
    
    public boolean inviteUser(int portalId, Invitation invitation, String oauthToken, VOMap<Object> invitationMetaInfo, boolean sendInvitation, boolean isInvited,boolean isZsRole, boolean skipVerification) throws IAMException;
    
    public boolean inviteUser(int portalId, Invitation invitation, String oauthToken, VOMap<Object> invitationMetaInfo, boolean sendInvitation, boolean isInvited,boolean isZsRole, boolean skipVerification, String message) throws IAMException;
    
    public boolean inviteUser(int portalId, Invitation invitation, String oauthToken, VOMap<Object> invitationMetaInfo, boolean sendInvitation, boolean isInvited,boolean isZsRole, boolean skipVerification, String message,boolean zuidRequired) throws IAMException;

    public boolean inviteUser(int portalId, Invitation invitation, String oauthToken, VOMap<Object> invitationMetaInfo, boolean sendInvitation, boolean isInvited,boolean isZsRole, boolean skipVerification, String message,boolean zuidRequired,String sampleInviteLink) throws IAMException;
    
    public boolean inviteUser(int portalId, Invitation invitation,String oauthToken, VOMap<Object> invitationMetaInfo, boolean sendInvitation, boolean isInvited,boolean isZsRole, boolean skipVerification, String message,boolean zuidRequired,String sampleInviteLink,boolean sendSms) throws IAMException;
    
    /**
     * The deprecated batch inviteUser forms return void. The inviteUsers forms below take the same
     * leading arguments and return a Map instead.
     */
    @Deprecated
    public void inviteUser(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> inviterIdentity, boolean skipVerification) throws IAMException;

    @Deprecated
    public void inviteUser(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited) throws IAMException;

    @Deprecated
    public void inviteUser(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole) throws IAMException;
    
    /**
     * Each longer inviteUsers overload repeats the previous one's parameters in the same order and
     * adds one trailing argument.
     */
    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation) throws IAMException;
    
    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited) throws IAMException;
    
    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole) throws IAMException;

    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole, boolean zuidRequired) throws IAMException;

    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole, boolean zuidRequired, String sampleInviteLink) throws IAMException;
    
    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole, boolean zuidRequired, String sampleInviteLink,boolean sendSms) throws IAMException;
    
    public Map<String, List<String>> inviteUsers(int portalId, List<Invitation> invitations, String tokenName, VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation, boolean isInvited, boolean isZsRole, boolean zuidRequired, String sampleInviteLink,boolean sendSms,boolean skipVerification) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean setUserServicePreference(int portalId,String identifier,String key,String value) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteUserServicePreference(int portalId,String identifier,String key) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteAllUserServicePreference(int portalId,String key) throws IAMException;
    
    //**CRM Fields to Accounts Desk Account**//
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associatePartnerOrg(int portalId,String crmId,long partnerZsoid)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disassociatePartnerOrg(int portalId,long zsoid)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateRelation(int relationType,String uid,String serviceUid,int serviceId)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disassociateRelation(int serviceId,String uid)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean assignAsSuperAccount(int portalId,String serviceUid,int serviceId)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean removeSuperAccount(int portalId,String serviceUid)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean syncUsersToServiceOrgMember(int portalId,long zsoid,long zuid,int role,boolean active)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean removeServiceOrgMemberSync(int portalId,long zsoid,long zuid,int role)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public void removeAllServiceOrgMemberSync(int portalId,long zsoid)throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean disableTempAccess(int portalId,long zsoid) throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateTempAccess(int portalId,long zsoid, int tempAccess) throws IAMException; 
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addTempMember(int portalId,long zsoid,String emailId) throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteTempMember(int portalId,long zsoid,String emailId)throws IAMException;

    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean transferTempMember(int portalId,long zsoid,String emailId) throws IAMException;
    
    //**For Updating Accounts Desk Account Fields to CRM**//

    public boolean updateFieldsToCRMsalesAccount(int serviceId,long zsoid,int module,JSONObject fields)throws IAMException;

    /**
     * This method is marked nonOrgTypeAPI and takes a potential id string as its first argument
     * instead of a portal id.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI
    public boolean updateFieldsToCRMSignupPotential(String potentialId,long zsoid,int module,JSONObject fields)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean closePotential(int portalId,long zsoid,String potentialId)throws IAMException;
    
    //**Associate Production ZID Accounts Desk Account **//
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateProductionZid(int serviceId,long zsoid,long zid)throws IAMException;
    
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean removeProductionZid(int portalId,long zsoid)throws IAMException;

    /**
     * This method is marked nonOrgTypeAPI and takes zsoid as a String, where most methods here
     * take a long.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI
    public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String zsoid, int apiStatus, String message, JSONObject info) throws IAMException;

    //**Invitation API For Delegation and Partner-Org **//

    /**
     * @param portalId:Portal Id of the App.
     * @param targetZSOID:Service Org Id of sub account.
     * @param invitation:InvitationVO Object that contains details of a user who will be invited.
     * @param oauthToken:OauthToken
     * @param inviterIdentity:Inviter Identity Object that contains details of a user who invited.(This can be null in some case)
     * @param isUserExist: if this value is TRUE, the invited contact already exist in the org.
     * @param isInvitationRequired: This User not required for Sending Invitation Email to Contact
     * @param sendSms: This will Send SMS Invitation to Contact
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    public boolean inviteUserToAssociatedServiceOrg(int portalId, int targetZSOID, String zoid, Invitation invitation,  String oauthToken,  VOMap<Object> inviterIdentity,boolean isUserExist, boolean isInvitationRequired,boolean sendSms,boolean zuidRequired)throws IAMException;

    /**
     *
     * @param portalId:Portal Id of the App.
     * @param targetZSOID:Service Org Id of sub account.
     * @param invitationList:InvitationVO Objects that contain details of the users who will be invited.
     * @param token
     * @param invitationMetaInfo
     * @param sendInvitation
     * @param isInvited
     * @param isZsRole
     * @throws IAMException
     */
    public void inviteUsersToAssociatedServiceOrg(int portalId,int targetZSOID, String zoid,List<Invitation> invitationList, String token,    VOMap<VOMap<Object>> invitationMetaInfo, boolean sendInvitation,boolean isInvited,boolean isZsRole)throws IAMException;


    /**
     * @param portalId:Portal Id of the App.
     * @param userEmail:Email Id of the contact
     * @param user:Domestic User
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
    public boolean addUserToAssociatedServiceOrg(int portalId, String zoid, int targetZSOID, String userEmail,InvitedUser user)throws IAMException;


    /**
     *
     * @param portalId:Portal Id of the App.
     * @param userEmail:Email Id of the contact
     * @param userList:List of Domestic User
     * @throws IAMException
     */
    public boolean addUsersToAssociatedServiceOrg(int portalId, String zoid, int targetZSOID, String userEmail,List<InvitedUser> userList)throws IAMException;

    /**
     * @param portalId:Portal Id of the App.
     * @param targetZSOID:Service Org Id of sub account.
     * @param token
     * @param email: Email Id of the contact
     * @param firstName
     * @param lastName
     * @param displayName
     * @param locale
     * @param timezone
     * @param password
     * @param invitationMetaInfo
     * @param zsRole
     * @param is2faEnabled
     * @param sendInvitation
     * @param isInvited
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    public boolean reInviteUserToAssociatedServiceOrg(int portalId, String zoid, int targetZSOID, String token,String email, String firstName, String lastName, String role, String displayName,  String locale, String timezone, String password,  VOMap<Object> invitationMetaInfo, int zsRole,  boolean is2faEnabled, boolean sendInvitation,boolean isInvited)throws IAMException;

    /**
     * Convert an org not associated with any other orgs to a independent class or control org(parent account).
     * @param appId :app to which the control org belongs to.
     * @param controlZsoid :zsoid of the independent org or control org.
     * @param orgName :org name given
     * @param toControl :true if convert to control org, eg. parent org; false if convert to class org, e.g child org
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean convertToOrg(int appId,String controlZsoid,String orgName,boolean toControl)throws IAMException;

    /**
     * Convert an org not associated with any other orgs to a independent class or control org(parent account)
     * with an extra parameter describing the scenario or process from which this api is called.
     * @param appId :app to which the control org belongs to.
     * @param controlZsoid :zsoid of the independent org or control org.
     * @param orgName :org name given
     * @param toControl :true if convert to control org, eg. parent org; false if convert to class org, e.g child org
     * @param extra :the scenario or process from which this api is called.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean convertToOrg(int appId,String controlZsoid,String orgName,boolean toControl,String extra)throws IAMException;


    /**
     * Associate a class org to a control org(parent organization), so that the class org become a subaccount of parent org.
     * @param controlOrgAppId :for parent org, the app id.
     * @param controlZsoid    :for parent org, the zsoid.
     * @param classOrgZsoid    :for child org, the zsoid.
     * @param appZaid
     * @param association      :association relationship.
     * @param ignoreSuperAdminCheck
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateToParentAccount(int controlOrgAppId, String controlZsoid, String classOrgZsoid, String appZaid, int association, boolean ignoreSuperAdminCheck)throws IAMException;

    /**
     * This API is to associate a service organization as a sub-account of another service organization.
     * @param controlOrgAppId
     * @param controlZsoid
     * @param childServiceOrgId
     * @param appZaid
     * @param association
     * @param autoOnboard
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean associateServiceOrgParent(int controlOrgAppId, String controlZsoid, String childServiceOrgId, String appZaid, int association, boolean autoOnboard)throws IAMException;

    /**
     * Invite existing user from a different organization to join current organization.
     * @param orgPortalId:Portal Id of the current organization.
     * @param controlZsoid:Service Org Id of the current organization.
     * @param targetPortalId: the platform portal id of user to be invited.
     * @param nonZohoEmail: the external email of the user to be invited.
     * @param invitationMetaInfo: the invitation meta information comprising backend service id.
     * @param role: the role of invited user.
     * @param locale:the locale of the mail content, if absent, default to locale of this service org.
     * @param timeZone:the time zone of the mail time, if absent, default to time zone of this service org.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    public boolean inviteExistingMember(int orgPortalId, String controlZsoid, int targetPortalId, String nonZohoEmail, String displayName, String firstName, VOMap<Object> invitationMetaInfo, boolean isOrgAdmin, boolean isDelegatedAdmin, int role, String locale, String timeZone, String redirectURL)throws IAMException;

    /**
     * craete or update max users for the service org.
     * @param portalId
     * @param zsoid
     * @param maxUsers number of users
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean updateMaxOrgUsers(int portalId, String zsoid, long maxUsers)throws IAMException;
    
    /**
     * save invitation template for a user
     * @param serviceId
     * @param zoid
     * @param customizationDetails
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    public long addOrUpdateInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zsoidAdminValidation String zoid, InvitationTemplate customizationDetails)throws IAMException;
    
    /**
     * zoid carries zsoidAdminValidation, as it does on addOrUpdateInvitationTemplate. Both are
     * restricted under USER_INVITATION, so the two annotations should stay matched.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zsoidAdminValidation String zoid, long zuid)throws IAMException;

    /**
     * This takes the org's users as a list of Invitation objects and returns a Map. The redirect
     * URL and 2FA flag apply to the whole batch.
     */
    public Map<String,List<String>> reInviteUsers(int serviceId,List<Invitation> invitationList,String oauthToken,VOMap<VOMap<Object>> aaaUserMap, boolean sendInvitation, boolean is2faEnabled, String redirectURL,boolean isLoggedInUser) throws IAMException;
    
    /**
     * generate an app specific password for an existing user
     * @param serviceId:Product Id of an app.
     * @param zuid:Zuid of the user.
     * @param appName
     * @param label
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public String generateAppSpecificPassword(int serviceId, long zuid, String appName,String label) throws IAMException;
    
    /**
     * delete password for an existing user.
     * @param serviceId:Product Id of an app.
     * @param zuid:Zuid of the user.
     * @param passwordId: Id which was provided to generate password.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean deleteAppSpecificPassword(int serviceId, long zuid,String passwordId) throws IAMException;
    
    /**
     * The invitee email is tagged secret. The org is identified by zoid as a String.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean updateInvitationStatus(int serviceId, String zoid, @IAMAPIAccessHandler.secret String inviteeEmail,boolean status) throws IAMException;
    
    /**
     * Set configuration specific to the organization.
     * @param serviceId
     * @param zoid mandatory
     * @param key mandatory
     * @param value mandatory
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean setServiceOrgConfiguration(int serviceId, String zoid, String key,String value) throws IAMException;
    
    /**
     * Remove configuration specific to the organization.
     * @param serviceId
     * @param zoid mandatory
     * @param key mandatory
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean removeServiceOrgConfiguration(int serviceId, String zoid, String key) throws IAMException;

    /**
     * Returns the organization property for the given key.
     * @param serviceId
     * @param zoid mandatory
     * @param key mandatory
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgProps getServiceOrgProperty(int serviceId, String zoid, String key) throws IAMException;

    /**
     * Add a member info in case where the user has already been invited to the organization.
     * @param portalId
     * @param zsoid mandatory
     * @param serviceOrgMember member info. mandatory
     * @param invitedBy: the user who invited the user. mandatory
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean addInvitedMember(int portalId, String zsoid, ServiceOrgMember serviceOrgMember, String invitedBy) throws IAMException;
}
