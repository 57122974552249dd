package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface AuthAPIAgentCache {
    
    /**
     * Validates the ISC ticket.
     *
     * @param ticket the ISC ticket.
     * @param zaid the zaid of the organization which created the user.
     * @param userName The user name.
     * @param serviceName the services for which the ticket is applicable.
     * @param ipAddress The requesting IP address.
     * @return Returns the ticket for the validated user.
     * @throws IAMException
     */
    public Ticket validateISC(String ticket, long zaid, String userName, String serviceName, String ipAddress) throws IAMException;

    /**
     * Validates the ISC ticket.
     *
     * @param ticket the ISC ticket.
     * @param zaid the zaid of the organization which created the user.
     * @param serviceName the services for which the ticket is applicable.
     * @param ipAddress The requesting IP address.
     * @param userName The user name.
     * @return Returns the ticket for the validated user.
     * @throws IAMException
     */
    public Ticket validateISC(String ticket, long zaid, String userName, String serviceName, boolean check, String ipAddress) throws IAMException;

    /**
     * Validates the ISC ticket.
     *
     * @param ticket the ISC ticket.
     * @param zaid the zaid of the organization which created the user.
     * @param serviceName the services for which the ticket is applicable.
     * @param ipAddress The requesting IP address.
     * @param userName The user name.
     * @param locationName information of location
     * @return Returns the ticket for the validated user.
     * @throws IAMException
     */
    public Ticket validateISC(String ticket, long zaid, String userName, String serviceName, boolean check, String ipAddress, String locationName) throws IAMException;

    /**
     * Verifies whether the ISC ticket is valid.
     *
     * @param ticket the ISC ticket
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @param ticketType the ticket type.
     * @param sessionUser compares the USER_TICKET_COOKIE user and the TICKET's
     * user Name.
     * @return Returns true if the ISC ticket is valid.
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public boolean isValidISCTicket(String ticket, long zaid, String userName, int ticketType, boolean sessionUser) throws IAMException;

    /**
     * Checks whether the user is modulesession permitted.
     *
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @return Returns true if the user can modulesession.
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public boolean isUserAllowed(String zaid, String userName) throws IAMException;

    /**
     * Checks whether the user is modulesession permitted.
     *
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @return Returns true if the user can modulesession.
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    public boolean isUserAllowed(long zaid, String userName) throws IAMException;

    /**
     * Validates the user's USER_TICKET cookie. Also includes token auth.
     *
     * @param zaid the zaid of the organization which created the user.
     * @param userName The user name.
     * @param locationName The geo location.
     * @param ipAddress the requesting IP.
     * @param userAgent The request agent string. Ex: Mozilla, IE, etc.
     * @param success Indicates if authentication is successful.
     * @param servicesScope the scopes which the token can access.
     * @param authToken the authtoken.
     * @return Returns the ticket for the validated user.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    public Ticket validate(String zaid, String userName, String locationName, String ipAddress, String userAgent, boolean success, String servicesScope, String authToken) throws IAMException;

    /**
     * Fetches the TokenPair type DBvalue for the given key.
     * @param iamTokenPair IAMTokenPair corresponds to the user's password.
     * @return the tokeneType value for the given key.
     * @throws IAMException
     */
    public String getTokenPairDBValue(String iamTokenPair) throws IAMException;

    /**
     * Authenticates and logs the user's details.
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @param loginName the location name.
     * @param ipAddress the requesting IP.
     * @param userAgent the user agent.
     * @param success the status of authentication.
     * @return returns {"captcha" :Boolean, "ticket" :user Details}.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    User authenticateV1(String zaid, String userName, String loginName, String ipAddress, String userAgent, boolean success) throws IAMException;
    
    /**
     * Authenticates and logs the user's details.
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @param loginName the location name.
     * @param ipAddress the requesting IP.
     * @param userAgent the user agent.
     * @param success the status of authentication.
     * @param authTokenLoginStatus the status of audit login status.
     * @return returns {"captcha" :Boolean, "ticket" :user Details}.
     * @throws IAMException
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    User authenticateV1(String zaid, String userName, String loginName, String ipAddress, String userAgent, boolean success, boolean authTokenLoginStatus) throws IAMException;
    
    /**
     * Authenticates and logs the user's details.
     * @param zaid the zaid of the organization which created the user.
     * @param userName the user name.
     * @param loginName the location name.
     * @param ipAddress the requesting IP.
     * @param userAgent the user agent.
     * @param success the status of authentication.
     * @param authTokenLoginStatus the status of audit login status.
     * @param sourceZaid the source zaid.
     * @return returns {"captcha" :Boolean, "ticket" :user Details}.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    public User authenticateV1(String zaid, String userName, String loginName, String ipAddress, String userAgent, boolean success, boolean authTokenLoginStatus, String sourceZaid) throws IAMException;

    /**
     * Verify the user password with the current service.
     *
     * @param zaid the zaid of the organization from which the user needs to be fetched.
     * @param password the current user password.
     * @return Returns true if the given password is valid.
     * @throws IAMException
     */
    public boolean verifyCurrentUserPassword(String zaid, String password) throws IAMException;

    /**
     * Validates the user's USER_TICKET cookie, a clientId and the corresponding Client Token.
     * Client token is validated only if the client id is white listed.
     * @param zaid the zaid of the organization which created the user.
     * @param userName The user name.
     * @param ipAddress the requesting IP.
     * @param userAgent The request agent string. Ex: Mozilla, IE, etc.
     * @param clientID the client ID of the client.
     * @param clientToken the client token which is generated for a trusted client using an access token.
     * @return Ticket returns the user ticket.
     * @throws IAMException
     */
    public Ticket validateClientTokenAndGetTicket(String zaid, String userName, String ipAddress, String userAgent, String clientID, String clientToken) throws IAMException;

    /**
     * Validates the user given token by using clientID and then clear the token and return the user's zuid.
     * @param oneAuthToken the token that needs to be validated.
     * @param clientId logged OAuthclient's id.
     * @return the logged user's zuid.
     * @throws IAMException
     */
    public String validateOneTimeToken(String oneAuthToken, String clientId) throws IAMException;

    /**
     * Generates Client Token that can be used for validating further requests corresponding to a white listed client.
     * @param user the user for whom the token is to be generated.
     * @param clientID the client ID for which the token is to be generated.
     * @param userRequestIP the requesting IP.
     * @param userReqAgent The request agent string. Ex: Mozilla, IE, etc.
     * @param userLoginDeviceName The geo location.
     * @return Returns client token if the clientID is white listed or else returns null.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    public String generateClientToken(User user, String clientID, String userRequestIP, String userReqAgent, String userLoginDeviceName) throws IAMException;

    /**
     * Fetches the trusted domains of a session.
     * @param sessionID the sessionID
     * @param zaid the zaid of the organization in which the user is created.
     * @param userName the user name.
     * @return List of trusted domains of a session.
     * @throws IAMException
     */
    public List<String> getSessionTrustedDomains(String sessionID, String zaid, String userName) throws IAMException;
    
    /**
     * Fetches the current reauth data for the USER_TICKET_COOKIE.
     * @return The reauth data of the current USER_TICKET_COOKIE.
     * @throws IAMException
     */
    public String getCurrentUserReauthData() throws IAMException;

    /**
     * Fetches the last reauth time using action ID if exists else -1
     * @param actionId The user action id.
     * @return Returns the last reauth time using action ID.
     * @throws IAMException*/
    public long getLastReauthTimeUsingActionID(String actionId) throws IAMException;
}
