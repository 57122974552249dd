package com.adventnet.iam;

import com.adventnet.iam.IAMProxy.ProxyThreadLocalStore;
import com.adventnet.iam.IAMProxy.ThreadLocalInstances;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * Read-side API for service orgs, their members, domains, invitations and partner or distributor
 * mappings. Every method takes orgType first, except getRunAsGroupServiceOrgType, which is marked
 * nonOrgTypeAPI. Several overloads differ only in the type of their second argument:
 * getServiceOrgs(int, String[]) and getServiceOrgs(int, Long[]), getServiceOrg(int, long) and
 * getServiceOrg(int, String), and the two getServiceOrgProperties. A bare null in that position
 * therefore needs a cast to compile.
 */
public interface ServiceOrgAPIAgentCache
{
    /**
     * This method returns all the service orgs.
     * @param orgType
     * @param zuid 
     * @return List of service orgs.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException;

    /**
     * This method returns active service orgs created by a zuid.
     * @param orgType
     * @param zuid 
     * @return List of service orgs.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getServiceOrgs(int orgType, long zuid) throws IAMException;

    /**
     * This method returns service orgs created by a zuid.
     * @param orgType
     * @param zuid 
     * @param status The type of ServiceOrg which is to be fetched.Currently only two types of status are only used in this method: AppConstants.ACTIVE, AppConstants.DELETED
     * @return List of service orgs.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getServiceOrgs(int orgType, long zuid, int status) throws IAMException;

    /**
     * This method returns service orgs where the user is a member.
     * @param orgType
     * @param zuid
     * @param status
     * @return not null List of service orgs
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int status) throws IAMException;

    /**
     * This method returns active service orgs with particular domains passed.
     * @param domains 
     * @return VOMap with keys as ZSOIDs.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<ServiceOrg> getServiceOrgs(int orgType, String domains[]) throws IAMException;

    /**
     * This method returns service orgs for particular zsoids.
     * @param zsoids 
     * @return List of service org
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getServiceOrgs(int orgType, Long zsoids[]) throws IAMException;

    /**
     * This method returns a service org when a zsoid passed.
     * @param orgType
     * @param zsoid The ID of serviceOrg which is to be fetched.
     * @return ServiceOrg instance 
     * @throws IAMException
     **/
    @ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.SERVICEORG)
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the default ServiceOrg of a Zuid.
     * @param orgType
     * @param zuid 
     * @return ServiceOrg instance.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException;

    /**
     * This method returns the default ServiceOrg of a Zuid.
     * @param orgType
     * @param zuid 
     * @param status The type of ServiceOrg which is to be fetched.Currently only two types of status are only used in this method: AppConstants.ACTIVE, AppConstants.DELETED
     * @return ServiceOrg instance.
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int status) throws IAMException;

    /**
     * This method returns the ServiceOrg of a zaid passed.
     * @param orgType
     * @param zaid 
     * @return ServiceOrg.
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException;

    /**
     * This method returns the zsoids handled by the zauserids.
     * @param orgType
     * @param zaUserIds[]
     * @return VOMap with keys as the zaids passed and values as List of zsoids. 
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<List<Long>> getZSOIDs(int orgType, Long zaUserIds[]) throws IAMException;

    /**
     * This method returns the member of a serice org.
     * @param orgType
     * @param zsoid 
     * @param zuid The zuid for which the details are to be fetched.
     * @return ServiceOrgMember instance
     * @throws IAMException
     **/
    @ProxyThreadLocalStore(threadLocalInstance = ThreadLocalInstances.SERVICEORGMEMBER)
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException;

    /**
     * This method returns the List of ServiceOrgMember of a serice org.
     * @param orgType
     * @param zsoid 
     * @param startIndex The startIndex of list which is to be fetched.
     * @param limit The upper limit of list which is to be fetched.
     * @return List of `ServiceOrgMember` instances
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int startIndex, int limit) throws IAMException;

    /**
     * This method returns the List of members of  particular service org 
     *      with particular role as well as a start index and limit.
     * @param orgType
     * @param zsoid 
     * @param startIndex The startIndex of list which is to be fetched.
     * @param limit The upper limit of list which is to be fetched.
     * @param userRole The role which is to be fetched.
     * @return List of `ServiceOrgMember` instances
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int startIndex, int limit,
            int userRole) throws IAMException;

    /**
     * This method returns the List of ServiceOrg members which ends with search key.
     * @param orgType
     * @param emailId
     * @param startIndex
     * @param limit
     * @param userRole
     * @param status AppConstants.INVITATION_ACCEPTED,AppConstants.INVITATION_NOT_ACCEPTED. If this is passed as AppConstants.INVITATION_NOT_ACCEPTED, both AppConstants.INVITATION_NOT_ACCEPTED and AppConstants.INVITATION_REJECTED invitations are returned.
     * @return List of `ServiceOrgMember` instances
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgMember> getMembers(int orgType, String emailId, int startIndex, int limit,
            int userRole, int status) throws IAMException;

    /**
     * This method returns the total number of members of a service org.
     * @param orgType
     * @param zsoid 
     * @return Number of members present in the corresponding service org.
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getMemberCount(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the total number of maps of a domain.
     * @param orgType
     * @param domain 
     * @param status happens to be MemberStatus
     * @return Number of maps of particular domain.
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getMemberCount(int orgType, String domain, int status) throws IAMException;

    /**
     * This method returns the domain details of the particular domain.
     * @param orgType
     * @param domain 
     * @return The domain details as a `ServiceOrgDomain` entity.
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException;

    /**
     * This method returns the List of domains.
     * @param orgType
     * @param zsoid The ID of the org whose domains are to be fetched.
     * @return List of domains.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the List of domains.
     * @param zsoid The ID of the org whose domains are to be fetched.
     * @param orgType
     * @param domainType The type of the domain which is to be fetched.
     * @return List of domains.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid, int domainType) throws IAMException;

    /**
     * This method returns the List of all the not deleted domains of the org.
     * @param orgType
     * @param zsoid 
     * @return List of domains.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrgDomain> getAllDomains(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the org properties such as `subscriptionId`, `organization name` etc.
     * @param orgType
     * @param zsoid 
     * @return Map of all the org properties.
     * @throws IAMException
     **/
    @Deprecated
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the List of linked service accounts.
     * @param orgType
     * @param zsoid 
     * @return List of linked service accounts.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException;

    /**
     * This method checks whether a service org @mail id is valid or not.
     * @param orgType
     * @param domain 
     * @param zuid 
     * @return true if it is a valid  zuid else returns false.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean validateRunAsGroup(int orgType, long domain, long zuid) throws IAMException;

    /**
     * This is a cached method that returns the ZSOID of a corresponding ZAID.
     * @param orgType
     * @param id If there is a passed orgType in RDSConstants.ORG_TYPE_MASTER, this will be ZSOID else will be ZAID for RegisteredServices.
     * @return Unsigned long value of the corresponding ID
     * @throws IAMException
     **/
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public long getZAID(int orgType, long id) throws IAMException;

    /**
     * This method returns the type of orgs.
     * 
     *      If the `orgType` return <br>
     * 
     *      <br>1 - If this is a {@link AppsAccountsConstants#ORG_TYPE_MASTER}.
     *      <br>  <b>Eg</b>: zsoids
     *      <br>2 - If this is a RegisteredServices like {@link AppsAccountsConstants#ORG_TYPE_CRM}
     *      <br>  <b>Eg</b>: zaid, authToken etc.
     * 
     * @param zuid The ID whose information is to be fetched.
     * @return The `orgType` of the corresponding object
     * @throws IAMException
     **/
    @Deprecated
    @IAMAPIAccessHandler.nonOrgTypeAPI
    public int getRunAsGroupServiceOrgType(long zuid) throws IAMException;

    /**
     * This method returns the List of ALL service account names of a service org
     * @param orgType
     * @param zsoid The id of the particular ServiceOrg.
     * @param status The type of ServiceOrg which is to be fetched.Currently only two types of status are only used in this method: AppConstants.ACTIVE, AppConstants.DELETED
     * @return List of service account names
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<String> getAccountNames(int orgType, long zsoid, int status) throws IAMException;

    /**
     * This method returns the all matched ServiceOrg which begins/ends with search key.
     * @param statusFlag The type of ServiceOrg which is to be fetched.Currently only two types of status are only used in this method: AppConstants.ACTIVE, AppConstants.DELETED
     * @param orgType
     * @param searchKey The key which fetch the matched ServiceOrgs.
     * @return List of matched ServiceOrgs
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getServiceOrgs(int orgType, int statusFlag, String searchKey) throws IAMException;

    /**
     * This method checks whether a ServiceOrg exists or not.
     * @param orgId
     * @param orgType
     * @return true if ServiceOrg exists
     * @throws IAMException
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgExists(int orgType, long orgId) throws IAMException;

    /**
     * This method returns the Service org details for the particular domain.
     * @param orgType
     * @param domain
     * @return The ServiceOrg details
     * @throws IAMException
     */
    @ProxyThreadLocalStore
    public ServiceOrg getServiceOrg(int orgType, String domain) throws IAMException;

    /**
     * This method checks whether the particular zuid is its member
     * @param orgType
     * @param zsoid the id of the org
     * @param zuid
     * @return 
     * @throws IAMException
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException;

    /**
     * Like the other boolean existence checks, this is annotated with ProxyThreadLocalStore and
     * LoggableInvokerParam.
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isDomainExists(int orgType, String domain) throws IAMException;

    /**
     * This is the only method here with no annotation at all, so it carries neither
     * ProxyThreadLocalStore nor LoggableInvokerParam.
     */
    public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException;

    /**
     * Existence check for the org logo. Use getServiceOrgLogoInfo when the name, size or modified
     * time is needed.
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException;

    /**
     * This method returns the NAME, SIZE, MODIFIED_TIME of the `ServiceOrgLogo`.
     * @param orgType
     * @param zsoid 
     * @return Map containing NAME, SIZE, MODIFIED_TIME of the ServiceOrgLogo.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException;

    /**
     * The type argument is part of the call, so each type is a separate lookup for the same zsoid.
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Address getServiceOrgAddress(int orgType, long zsoid, int type) throws IAMException;

    /**
     * Unlike the two-argument getServiceOrg(int, long), this overload also takes a zuid and is not
     * annotated with ProxyThreadLocalStore.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public ServiceOrg getServiceOrg(int orgType, long zsoid, long zuid) throws IAMException;

    /**
     * Favicon counterpart of isServiceOrgLogoExist, with the same annotations.
     */
    @ProxyThreadLocalStore
    @IAMAPIAccessHandler.LoggableInvokerParam
    public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException;

    /**
     * emailId is tagged secret and secretParams is set to true. Both markers belong together for a
     * parameter to be treated as secret by the invoker-parameter logging.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public Invitation getInvitation(int orgType, long zsoid, @IAMAPIAccessHandler.secret String emailId) throws IAMException;

    /**
     * Lists the invitations of one org. The overload below lists them by email id and status
     * instead.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException;

    /**
     * Looks invitations up by email id and status rather than by org.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<Invitation> getInvitations(int orgType, String emailId, int status) throws IAMException;

    /**
     * As in getInvitation, the email parameter is tagged secret together with secretParams = true.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, @IAMAPIAccessHandler.secret String emailId,
            int status) throws IAMException;

    /**
     * Counterpart of getUserInvitedOrgDetails without an email parameter, so it has nothing to
     * mark as secret.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<InvitationDetails> getCurrentUserInvitedOrgDetails(int orgType, int status)
            throws IAMException;

    /**
     * Returns one preference value, selected by detailName, for the given email id.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public String getUserServicePreference(int orgType, String emailId, String detailName) throws IAMException;

    /**
     * This method returns the zsoids of the service orgs for which the particular
     *         zuid is the partner.
     * @param orgType
     * @param partnerId 
     * @return Map of ZSOIDs.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerId) throws IAMException;

    /**
     * This method returns the List of Zuids of the customers of particular distributor id
     * @param distributorId
     * @param orgType
     * @return Map containing zsoid as the key and domain as the value.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, String> getDirectCustomersForDistributor(int orgType, String distributorId)
            throws IAMException;

    /**
     * This method returns the zuids of sub distributors of particular distributor id.
     * @param orgType
     * @param distributorId 
     * @return Map of Zuids of Sub distributors.
     * @throws IAMException
     **/
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, String> getSubDistributors(int orgType, String distributorId) throws IAMException;

    /**
     * This method returns the Map containing zuid -> email id.
     * @param orgType
     * @param distributorId
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, String> getAllCustomersForDistributor(int orgType, String distributorId)
            throws IAMException;

    /**
     * The parameter names are upper case as declared; they are an account id and a status.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, String> getRelatedZids(int orgType, String CURRENT_ACCOUNT_ID, int STATUS) throws IAMException;

    /**
     * Looks up a temporary access record by its tempZID.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public AppServiceTempAccess getTempAccess(int orgType, long tempZID) throws IAMException;

    /**
     * Returns a List of ServiceOrg for a zuid, alongside getServiceOrgs, getAllServiceOrgs and
     * getMemberServiceOrgs.
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long zuid) throws IAMException;

    /**
     * This method verfies the ServiceOrg App password.
     * @param orgType
     * @param zsoid
     * @param password
     * @return
     * @throws IAMException
     */
    @IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
    public boolean verifyAppPassword(int orgType, long zsoid,
            @IAMAPIAccessHandler.secret String password) throws IAMException;

    /**
     * zsoid is a String here, not a long, because it carries zsoidAdminValidation. The method is
     * also restricted by the USER_INVITATION role configuration.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, @IAMAPIAccessHandler.zsoidAdminValidation String zsoid) throws IAMException;

    /**
     * Same role restriction and zsoid admin validation as getAllInvitationTemplates, plus a
     * template id.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    @IAMAPIAccessHandler.LoggableInvokerParam
    public InvitationTemplate getInvitationTemplate(int orgType, @IAMAPIAccessHandler.zsoidAdminValidation String zsoid, long templateId) throws IAMException;

    /**
     * Returns the IAM Configuration for the given Partner Id
     *
     * @param pid The primary key of partner table
     * @param type Type of the configuration from {@link AppConstants.IAMConfig}
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public String getServiceOrgConfiguration(int orgType, String pid, String type) throws IAMException;

    /**
     * Returns all ServiceOrg properties
     *
     * @param pid The primary key of partner table
     *
     * @see ServiceOrgProps
     */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String pid)
            throws IAMException;
}
