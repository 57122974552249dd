package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;

/**
 * AuditAPI is used for retrieving password verification and login history.
 *
 */
public interface AuditAPI extends AuditAPIAgentCache {

    /**
     * Retrieves the login history of a user.
     *
     * @param userId the user id of whom the login history
     * should be retrieved.
     * @param startIndex the start index.
     * @param endIndex the end index.
     * @param count the count of records to fetch.
     * @return Returns the list of login history records.
     * @throws com.adventnet.iam.IAMException.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @Deprecated
    public List<LoginRecord> getUserLoginHistory(long userId, int startIndex, int endIndex, int count) throws IAMException;

    /**
     * Retrieves login records of an organization as VO {@link LoginRecordData}.
     * @param zaid the zaid of the organization
     * @param userName the user name
     * @param startTime start time
     * @param endTime end time
     * @param accessType type of access
     * @param operationType type of operation
     * @param count count of records to be fetched
     * @return VO of login records
     *
     * @throws com.adventnet.iam.IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @Deprecated
    public ScrollVO<LoginRecordData> getLoginHistory(String zaid, String userName, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int count) throws IAMException;

    /**
     * Fetches the user's or organization login history.
     * @param zaid The zaid of the organization.
     * @param userName The user Name to get.
     * @param startTime The minimum time to get.
     * @param endTime The maximum time to get.
     * @param accessType The access type the record to get.
     * @param operationType The operation type of the record to get.
     * @param count The count of records to return.
     * @param accessReqOptions the access options that have to be passed in case of cross org access
     * @return Returns the VO of list login records.
     * @throws IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<LoginRecordData> getLoginHistory(String zaid, String userName, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int count, VOMap<Object> accessReqOptions) throws IAMException;

    /**
     * Fetches the user's or organization login history.
     * @param scrollId The scrollId of the previous response.
     * @return Returns the VO of list login records.
     * @throws com.adventnet.iam.IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<? extends VO> scroll(String scrollId) throws IAMException;

    /**
     * Fetches the user's or organization login history.
     * @param zaid The zaid of the organization.
     * @param userName The user Name to get.
     * @param startTime The minimum time to get.
     * @param endTime The maximum time to get.
     * @param accessType The access type the record to get.
     * @param operationType The operation type of the record to get.
     * @param count The count of records to return.
     * @return Returns the VO of list login records.
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    @Deprecated
    Iterator<LoginRecordData> getLoginHistoryIterator(String zaid, String userName, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int count) throws IAMException;
    
    /**
     * Fetches the user's or organization login history.
     * @param zaid The zaid of the organization.
     * @param userName The user Name to get.
     * @param startTime The minimum time to get.
     * @param endTime The maximum time to get.
     * @param accessType The access type the record to get.
     * @param operationType The operation type of the record to get.
     * @param count The count of records to return.
     * @param accessReqOptions the access options that have to be passed in case of cross org access
     * @return Returns the VO of list login records.
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<LoginRecordData> getLoginHistoryIterator(String zaid, String userName, long startTime, long endTime, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int count, VOMap<Object> accessReqOptions) throws IAMException;

    /**
     * Retrieves the failed login records of an organization.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return ScrollVO of {@link FailedLoginRecord}
     * @throws IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<FailedLoginRecord> getFailedLogins(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;

    /**
     * Retrieves the failed login records of an organization as Iterator.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return Iterator of {@link FailedLoginRecord}
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<FailedLoginRecord> getFailedLoginsIterator(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;

    /**
     * Retrieves the application-specific password(ASP) login records of an organization.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return ScrollVO of {@link MailClientRecord}
     * @throws IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<MailClientRecord> getMailClientSuccessRecord(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;
   
    /**
     * Retrieves the application-specific password(ASP) login records of an organization as Iterator.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return Iterator of {@link MailClientRecord}
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<MailClientRecord> getMailClientSuccessRecordIterator(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;

    /**
     * Retrieves the application-specific password(ASP) failed login records of an organization.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return ScrollVO of {@link MailClientRecord}
     * @throws IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    ScrollVO<MailClientRecord> getMailClientFailureRecord(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;

    /**
     * Retrieves the application-specific password(ASP) failed login records of an organization as Iterator.
     * @param zaid the zaid of the organization.
     * @param userName the user name
     * @param startTime the start time
     * @param endTime end time
     * @param count the count of records to fetch
     * @return Iterator of {@link MailClientRecord}
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.ScrollIterator")
    Iterator<MailClientRecord> getMailClientFailureRecordIterator(String zaid, String userName, long startTime, long endTime, int count) throws IAMException;

    /**
     * Retrieves the failed login history of an organization.
     *
     * @param zaid the zaid of the organization to which the user belongs.
     * @param startIndex the start index.
     * @param endIndex the end index.
     * @return Returns the list of failed login records.
     * @throws com.adventnet.iam.IAMException
     */
    @Deprecated
    public List<LoginRecord> getFailedLogins(long zaid, int startIndex, int endIndex) throws IAMException;

    /**
     * Stores a successful password verification attempt record for the user.
     *
     * @param userId the user id.
     * @param userName the user name.
     * @param ip the IP address from which the password verification is obtained.
     * @param time the time at which the password verification is obtained.
     * @param userAgent the user agent.
     * @param loginDeviceName the login device name.
     * @param creatorIp the Ip of the user who created the machine token.
     *
     */
    @Deprecated
    public void passwordVerifySuccessAudit(long userId, String userName, String ip, long time, String userAgent, String loginDeviceName, String creatorIp);

    /**
     * Stores the password verification attempt for the user.
     *
     * @param zaid
     * @param userId
     * @param userName
     * @param ip
     * @param time
     * @param userAgent
     * @param loginDeviceName
     * @param creatorIp
     */
    @Deprecated
    public void passwordVerifySuccessAudit(String zaid, long userId, String userName, String ip, long time, String userAgent, String loginDeviceName, String creatorIp);

    /**
     * Stores the password verification attempt for user.
     *
     * @param zaid the zaid of the organization.
     * @param userName the user name.
     * @param ipAddress the IP from which the authentication is done.
     * @param userAgent the user agent from which authentication is done.
     * @param loginDeviceName the device name.
     * @param time the time at which the password verification is made.
     * @param creatorIp the Ip of the user who created the machine token.
     * @param success the status of verification.
     */
    void passwordVerifyAudit(String zaid, String userName, String ipAddress, String userAgent, String loginDeviceName, long time, String creatorIp, boolean success, boolean onBehalfOfCaller);

    /**
     * Validate USER_TICKET and perform its audit
     * @param ticket the USER_TICKET value given by user.
     * @param zaid the zaid of the organization.
     * @param userName the user name.
     * @param time the time at which the ticket is validated.
     * @param ipAddress the IP from which the authentication is done.
     * @param userAgent the user agent from which authentication is done.
     * @return the result of ticket validation by IAM Server
     * @deprecated - use {@link #auditUserTicketValidate(Ticket, String, String, long, String, String, String, boolean, AccountsAuditConstants.AuditRequestType)} instead
     */
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    @Deprecated
    boolean auditUserTicketValidate(Ticket ticket, String zaid, String userName, long time, String ipAddress, String userAgent);

    /**
     * Validate USER_TICKET and perform its audit
     * @param ticket the USER_TICKET value given by user.
     * @param zaid the zaid of the organization.
     * @param userName the user name.
     * @param time the time at which the ticket is validated.
     * @param ipAddress the IP from which the authentication is done.
     * @param userAgent the user agent from which authentication is done.
     * @param locationInfo provides the location information.
     * @param success the status of authentication.
     * @return the result of ticket validation by IAM Server
     * @deprecated use {@link #auditUserTicketValidate(Ticket, String, String, long, String, String, String, boolean, AccountsAuditConstants.AuditRequestType)} instead.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    @Deprecated
    boolean auditUserTicketValidate(Ticket ticket, String zaid, String userName, long time, String ipAddress, String userAgent, String locationInfo, boolean success);

    /**
     * Validate USER_TICKET and perform its audit.
     * @param ticket the USER_TICKET value given by user.
     * @param zaid the zaid of the organization.
     * @param userName the user name.
     * @param time the time at which the ticket is validated.
     * @param ipAddress the IP from which the authentication is done.
     * @param userAgent the user agent from which authentication is done.
     * @param locationInfo provides the location information.
     * @param success the status of authentication.
     * @param auditRequestType type of the audit request.
     * @return the result of ticket validation by IAM Server.
     */
    @IAMProxy.SwitchRemoteService(switchService = "ValidateAudit")
    boolean auditUserTicketValidate(Ticket ticket, String zaid, String userName, long time, String ipAddress, String userAgent, String locationInfo, boolean success, AccountsAuditConstants.AuditRequestType auditRequestType);

    /**
     * Stores the auth token validation record.
     *
     * @param zaid the zaid of the organization.
     * @param userId the user id.
     * @param userName the user name.
     * @param firstName the first name.
     * @param time the time at which the auth token is validated.
     * @param ipAddress the IP from which the authentication is done.
     * @param userAgent the user agent from which authentication is done.
     * @param locationInfo provides the location information.
     * @param success the status of authentication.
     */
    @Deprecated
    void auditAuthTokenValidate(String zaid, long userId, String userName, String firstName, long time, String ipAddress, String userAgent, String locationInfo, boolean success);

    /**
     * Stores the auth token validation record.
     * @param zaid the zaid of the organization.
     * @param userId the user id.
     * @param userName the user name.
     * @param firstName the first name.
     * @param time the time at which the auth token is validated.
     * @param userAgent the user agent.
     * @param loginDeviceName the login device name.
     * @param creatorIp the Ip of the user who created the machine token.
     * @param success the status of authentication.
     * @param onBehalfOfCaller indicates if the audit is made on behalf of the caller.
     */
    @Deprecated
    void auditAuthTokenValidate(String zaid, long userId, String userName, String firstName, long time, String userAgent, String loginDeviceName, String creatorIp, boolean success, boolean onBehalfOfCaller);

    /**
     * Stores the auth token validation record.
     * @param zaid the zaid of the organization.
     * @param userId the user id.
     * @param userName the user name.
     * @param firstName the first name.
     * @param locationInfo provides information about the location.
     * @param time the time at which the auth token is validated.
     * @param locationName the machine name.
     * @param creatorIp the Ip of the user who created the machine token.
     * @param authToken the authtoken of the user.
     * @param success the status of authentication.
     * @param onBehalfOfcaller indicates if the audit is made on behalf of the caller.
     */
    public void auditAuthTokenValidate(String zaid, String userId, long userName, String firstName, String locationInfo, long time, String locationName, String creatorIp, String authToken, boolean success, boolean onBehalfOfcaller);

    /**
     * Stores the app service token details.
     * @param sourceZaid
     * @param targetZaid
     * @param userName the user name.
     * @param appServiceId
     * @param appService
     * @param ip
     * @param userAgent
     * @param loginDevice
     * @param time
     */
    @IAMProxy.SwitchRemoteService(switchService = "AppServiceValidateAudit")
    public void auditUserAppServiceValidateAudit(String sourceZaid, String targetZaid, String userName, int appServiceId, AppService appService, String ip, String userAgent, String loginDevice, long time);

    /**
     * Stores the auditing of oauthtoken and appService related cases.
     * @param zaid zaid of the token
     * @param oAuthToken
     * @param reqTokenType
     * @param generatedTime
     * @param requestIP
     * @param userAgent
     * @param appService
     * @param description
     * @param fromApi
     * @param additionalInfo
     */
    @IAMProxy.SwitchRemoteService(switchService = "AppServiceOAuthValidateAudit")
    public void auditOauthAppServiceValidation(String zaid, OAuthToken oAuthToken, IAMUtil.TokenType reqTokenType, long generatedTime, String requestIP, String userAgent, AppService appService, String description, boolean fromApi, String additionalInfo);


    /**
     * Fetches the audit changes of a particular resource as an Iterator.
     * @param zaid the zaid of the organization
     * @param resourceId the resource id
     * @param resourceType the resource type(user, org, etc)
     * @return Iterator of audit changes of a resource
     * @throws IAMException
     */
    @VOIterator.UseVOIterator(type = "iamiterator", name = "com.adventnet.iam.iterators.AuditIterator")
    Iterator<ResourceAudit> getResourceAuditChangesIterator(String zaid, List<String> resourceId, AccountsAuditConstants.ResourceType resourceType) throws IAMException;

    /**
     * Fetches the audit changes of a particular resource.
     * @param zaid the zaid of the organization
     * @param resourceId the resource id
     * @param resourceType the resource type(user, org, etc)
     * @param userName 
     * @return List of audit changes of a resource
     * @throws IAMException
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM-ResourceAudit")
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public ScrollVO<ResourceAudit> getResourceAuditChanges(String zaid, List<String> resourceId, AccountsAuditConstants.ResourceType resourceType, String userName, long count, VOMap<String> options) throws IAMException;
    
    /**
     * Fetches the audit changes of a particular resource.
     * @param zaid the zaid of the organization
     * @param resourceType the resource type(user, org, etc)
     * @param userIds list of resource ids
     * @param actionTypes list of action types (whether edit or delete or create)
     * @param startTime
     * @param endTime
     * @param userName 
     * @return List of audit changes of a resource
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoARM")
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public ScrollVO<ResourceAudit> getResourceAuditData(String zaid, List<String> resourceType, List<String> userIds, List<String> actionTypes,long startTime, long endTime, List<String> userName, int count) throws IAMException;
    
    
}
