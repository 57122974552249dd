package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.List;

/**
 * Authenticate API is used for generating ticket for an user
 *
 */
public interface AuthAPI extends AuthAPIAgentCache {

    /**
     * Delete the ticket for an user
     *
     * @param ticket the authentication ticket.
     * @throws IAMException
     */
    public void deleteTicket(String ticket) throws IAMException;

    /**
     * Generates the captcha from captcha Engine.
     *
     * @return Returns the base 64 encoded image captcha.
     * @throws IAMException
     */
    public String generateCAPTCHA() throws IAMException;

    /**
     * Verify the captcha.
     *
     * @param captchaId the captchaId. 
     * @param value the value.
     * @return Returns true if the captcha is verified successfully.
     * @throws IAMException
     */
    public boolean verifyCAPTCHA(String captchaId, String value) throws IAMException;

    /**
     * Deletes the captcha.
     *
     * @param captchaId the captchaID.
     * @return Returns true if the deletion of captcha is successful.
     * @throws IAMException
     */
    public boolean deleteCAPTCHA(String captchaId) throws IAMException;

    /**
     * Using this API you can generate Ticket for REST API. Used for
     * generating authtoken from cookie.
     *
     * @param zaid the zaid of the organization which to generate the ticket for.
     * @param userName The user Name to generate the ticket for.
     * @param ipAddress The requesting IP.
     * @param userAgent The user agent.
     * @param loginName the login device name.
     * @return Returns the identity session capture ticket for the specified user.
     * @throws IAMException
     */
    public String generateISCTicket(String zaid, String userName, String ipAddress, String userAgent, String loginName) throws IAMException;

    /**
     * Using this API you can generate Ticket for REST API.
     *
     * @param zaid The zaid of the organization which to create the ticket for.
     * @param services The services for which the ticket is applicable.
     * @param ipAddress The requesting IP.
     * @param userAgent The user agent.
     * @return Returns the ticket for the given user for the specified services.
     * @throws IAMException
     */
    public String generateISCTicket(String zaid, String[] services, String ipAddress, String userAgent) throws IAMException;

    /**
     * Deletes the ISC ticket.
     *
     * @param ticket the ticket to be deleted.
     * @throws IAMException
     */
    public void deleteISCTicket(String ticket) throws IAMException;

    /**
     * Validates the password. This API is used to check password
     * verifications as well.
     *
     * @param zaid the zaid of the organization with which the user was created.
     * @param userName The userName.
     * @param password The password.
     * @param ipAddress The requesting IP.
     * @param userAgent The request agent string. Ex: Mozilla, IE, etc.
     * @return Returns true if the password is valid.
     * @throws IAMException
     */
    public boolean validate(String zaid, String userName, String password, String ipAddress, String userAgent) throws IAMException;

    /**
     * Updates the usage time for the auth ISC ticket.
     * @param userName The user name.
     * @param zaid the zaid of the organization which created the user.
     * @param servicesScopes the scopes which the token can access.
     * @param success Indicates if authentication is successful.
     * @param ipAddress The requesting IP
     * @param time The usage time.
     * @param userAgent The user_ agent.
     * @throws IAMException
     */
    public void updateAuthISCTicketUsageTime(String userName, String zaid, String servicesScopes, boolean success, String ipAddress, long time, String userAgent) throws IAMException;

    /**
     * Validate the IAMTokenPair for the TempTicket.
     *
     * @param iamTokenPair - It is passed when using Authcode flow.
     * @param tempTicket the temporary ticket.
     * @return session id.
     * @throws IAMException
     */
    public String validateTokenPairTempTicket(String iamTokenPair, String tempTicket) throws IAMException;

    /**
     * Validate the TempTicket without TokenPair.
     * @param tempTicket the temporary ticket.
     * @return Returns the Ticket for the given temporary ticket.
     * @throws IAMException
     */
    public Ticket validateTPTempAndGetTicket(String tempTicket) throws IAMException;

    /**
     * Fetches breached passwords.
     * @param passHashes the list of password hashes.
     * @return Map of breached password count which contains the breached count
     *         for the given password.
     * @throws IAMException
     */
    public VOMap<Integer> getBreachedPasswords(List<String> passHashes) throws IAMException;

    /**
     * Delete auth token for a user
     * @param authtoken the authtoken.
     * @param userName the userName.
     * @param zaid the zaid of the organization.
     * @throws IAMException
     */
    public void clearAuthtoken(String authtoken, String userName, String zaid) throws IAMException;

    /**
     * Return the TempTicket for the Given TempConstraint.
     * @param tempTokenType the temporary token type.
     * @param tempConstraint the temporary constraint value.
     * @param tempTicket the temporary ticket.
     * @return Returns the Ticket for the given temp constraint.
     * @throws IAMException
     */
    public Ticket validateTempToken(AccountsConstants.TokenType tempTokenType, String tempConstraint, String tempTicket) throws IAMException;

    /**
     * Generates the stateless signature for the user.
     * @param userName the user name.
     * @param zaid the zaid of the organization in which the user is created.
     * @param urlPath the url path for which the signature has to be generated. 
     * @param timeNow the system time when the request is made.
     * @return Returns the stateless signature of the user.
     * @throws IAMException
     */
    public String generateStatelessSignature(String userName, String zaid, String urlPath, long timeNow) throws IAMException;

    /**
     * Validates the stateless signature.
     * @param signature the signature.
     * @param timeNow the system time now.
     * @return Returns the user Name if the signature is valid else throws exception.
     * @throws IAMException
     */
    public String validateStatelessSignature(String signature, String timeNow) throws IAMException;
}
