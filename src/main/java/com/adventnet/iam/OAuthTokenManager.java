/*
 * Checks OAuth access tokens on servlet requests and keeps the results in static in-memory caches.
 * getTicket and getApiOAuthToken read the token cache first and return null when an entry is
 * missing, too old or expired. loadOAuthToken and loadApiOAuthToken then validate the token,
 * either through the remote OAuth API or by decoding a JWT locally, and store the result. A
 * rejected token is stored as an error entry, so the next cached lookup throws at once. A separate
 * index maps each user zid to its cache keys, so clearAuthTokenCache can drop every entry of one
 * user.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthJWTDecoder;
import com.zoho.resource.AuthHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OAuthTokenManager 
{
	/**
	 * The three caches below share these sizing and validity values; ticketCacheValidity works out
	 * to 600,000 ms.
	 */
	static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    private static int ticketCacheValidity = 10 * 60 * 1000; // 10 mins validity in server static cache;
	static final Logger LOGGER = Logger.getLogger(OAuthTokenManager.class.getName());
	
    /**
     * Main token cache. Its keys are the raw token, the token plus "_int" for custom-scope
     * validation, the token plus API_SUFIX for API tokens, or a JWT-derived id. Values may be
     * error-only tokens that record a failed validation.
     */
    static final LRUCacheMap<String, OAuthToken> OAUTHTOKEN = new IAMLRUCacheMap<String, OAuthToken>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    /**
     * Maps a user zid to the cache keys loaded for that user. The lists are synchronized lists,
     * and they hold keys of both OAUTHTOKEN and EMAIL_ORGOAUTHTOKEN.
     */
    static final LRUCacheMap<String, List<String>> ZUID_OAUTHTOKEN = new LRUCacheMap<String, List<String>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    /**
     * Maps the lowercased "email_authtoken" key built in handelHeaderActions to the org user it
     * resolved to. This spares a user lookup and membership check on later requests.
     */
    static final LRUCacheMap<String, User> EMAIL_ORGOAUTHTOKEN = new LRUCacheMap<String, User>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    
    /**
     * Appended to the token to form the cache key on the API-token path, so API entries never
     * collide with normal OAuth entries for the same token string.
     */
    public static final String API_SUFIX = "_api";
    public static final String ORGOAUTHUSERHEADER = "X-User-Email";
    public static final String ORGTYPEHEADER = "X-Org-Type";
    /**
     * Operations a scope may grant. READ, CREATE, UPDATE and DELETE are the real operations and
     * carry an HTTP method; CREATE, UPDATE and DELETE also count as writes. The rest are grouping
     * or marker values whose method is "None".
     */
    public static enum OAuthScopeOperation {
        
        READ(1, true, false, "GET"),
        CREATE(2, true, true, "POST"),
        UPDATE(3, true, true, "PUT"),			 
        DELETE(4, true, true, "DELETE"),	 
        WRITE(5, false, false),
        ALL(6, false, false),
        CUSTOM(8, false, false),
        NONE(0, false, false),       
        METHOD(7, false, false);

        private int value;
        private boolean isOperations;
        private boolean isWriteOperation;
        private String method;
        
        private OAuthScopeOperation(int val, boolean isoPs ,boolean isWriteOPS, String equivalentMethod) {
            this.value = val;
            this.isOperations = isoPs;
            this.isWriteOperation = isWriteOPS;
            this.method = equivalentMethod;
        }

        private OAuthScopeOperation(int val, boolean isoPs, boolean isWriteOPS) {
            this.value = val;
            this.isOperations = isoPs;
            this.isWriteOperation = isWriteOPS;
            this.method = "None";			//No I18N
        }
        
        private OAuthScopeOperation(int val, boolean isoPs, boolean isWriteOPS, boolean isCustom) {
            this.value = val;
            this.isOperations = isoPs;
            this.isWriteOperation = isWriteOPS;
            this.method = "None";			//No I18N
        }
        
        /**
         * Returns the numeric code given in the constant's declaration, for example 6 for ALL.
         * This code is separate from the ordinal.
         */
        public int getValue() {
            return this.value;
        }
        /**
         * Method to check if the Operation can be configured, i.e. it is an Operation or Custom.
         */
        public boolean isXmlConfigurable() {
            // Returns true for READ, CREATE, UPDATE, DELETE and CUSTOM. The token paths reject any
            // other value with INVALID_CONFIGURATION.
            return isOperations || this == CUSTOM;
        }
        
        /**
         * Method to check if it is Operation or not.
         */
        public boolean getIsOpeartion() {
            return this.isOperations;
        }
        
        /**
         * Method to check if it is a Write Operation or not.
         * @return true if the Operation is a Write Operation, else false.
         */
        public boolean getIsWriteOpeartion() {
            return this.isWriteOperation;
        }

        /**
         * Method to get the HTTP Method equivalent of Scope Operations
         * @return HTTP Method
         */
        public String getMethod() {
            return method;
        }
        
        /**
         * This method returns all the Scope Operation values ads List.
         * @return List of OAuthScopeOperations.
         */
        public static List<OAuthScopeOperation> getAllValuesAsList() {
            return Arrays.asList(values());
        }
        
        /**
         * The description is just the constant name, for example "UPDATE".
         */
        public String getDescription() {
            return name();
        }
        
        /**
         * Method to get the Operation for the Specified String. if that is none of the type, null is returned.
         * @param opsValue - Operation in the String Format.
         * @return OAuthScopeOperation if it is a Defined Operation, else null is returned.
         */
        public static OAuthScopeOperation getValue(String opsValue) {
            return getValue(opsValue, false);
        }
        
        /**
         * Method to get the Operation for the Specified String. if that is none of the type, null is returned.
         * @param opsValue - Operation in the String Format.
         * @param exceptionNeeded - flag to indicate if an unknown value is to be logged or not.
         * @return OAuthScopeOperation if it is a Defined Operation, else null is returned.
         */
        public static OAuthScopeOperation getValue(String opsValue, boolean exceptionNeeded) {
            try {
                 // The lookup matches constant names in any case, so "read" gives READ. An HTTP
                 // verb such as "GET" matches no constant, so the catch below returns null for it.
                 return opsValue != null ? OAuthScopeOperation.valueOf(opsValue.toUpperCase()) : null;
            }
            catch(IllegalArgumentException e) {
                // With the flag set, an unknown value is logged with its exception, but the caller
                // still gets null and never the exception.
                if(exceptionNeeded) {
                    LOGGER.log(Level.WARNING, "Unknown Account Type " + opsValue, e);
                }
                return null;
            }
        }
        
        /**
         * Returns true when the list holds all four real operations: READ, CREATE, UPDATE and
         * DELETE. Marker values such as ALL in the list have no effect. A list of only READ and
         * CREATE therefore gives false.
         */
        public static boolean isAllOperationType(List<OAuthScopeOperation> ops) {
            for(OAuthScopeOperation op : OAuthScopeOperation.values()) {
                if(op.getIsOpeartion() && !ops.contains(op) ) {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Returns true when the list holds each of CREATE, UPDATE and DELETE; READ and the marker
         * values are ignored. An empty list gives false.
         */
        public static boolean isWriteOperationType(List<OAuthScopeOperation> ops) {
            for(OAuthScopeOperation op : OAuthScopeOperation.values()) {
                if(op.getIsWriteOpeartion() && !ops.contains(op) ) {
                    return false;
                }
            }
            return true;
        }        
    }
    
    public static String constructRequestInfo(String ipAddress, String mdmToken, String userAgent) {
        StringBuilder builder = new StringBuilder(ipAddress);
        builder.append("_");
        if(IAMUtil.isValid(mdmToken)) {
            builder.append(mdmToken).append("_");
        }
        if(IAMUtil.isValid(userAgent)) {
            UserAgent agent = new UserAgent(userAgent);
            if(agent.getOsName() != null) {
                builder.append(agent.getOsName());
            }
        }
        return builder.toString();
    }
    
	/**
	 * Cached-lookup path for OAuth bearer tokens. It returns null when there is no usable cache
	 * entry. It throws when the cached entry records a failure or when the request breaks an
	 * operation, IP, device, zaid or scope rule. On success it returns the cached token and
	 * publishes it as the current token.
	 */
	public static OAuthToken getTicket(String oAuthToken, List<String> oAuthUserScopeList, List<String> oAuthOrgScopeList,
                             String serviceName, String ipAddress, HttpServletRequest request, String operation, String zaid, AuthHeader.OAuthBearerType bearerType, String customScopeData) throws IAMException {
            // Custom-scope validation stores its result under a separate "_int" key, matching the
            // key loadOAuthToken uses, so it never shares an entry with plain validation of the
            // same token.
            String cachedOauthReference = (customScopeData!=null)?oAuthToken+"_int" : oAuthToken;
            serviceName = serviceName.toLowerCase();
            OAuthToken oauth;
            switch (bearerType) {
                case jwt:
                    // JWT bearers arrive prefixed with "jwt_". Once the JWT validates for the
                    // service, the cache key becomes its JWT id, or "authorizedParty_zid" when
                    // there is no id. If validation returns false, the key stays the raw prefixed
                    // token.
                    String oauthJwt = oAuthToken.substring("jwt_".length());
                    OAuthJWTDecoder decodedJWT = new OAuthJWTDecoder(oauthJwt);
                    try {
                        if(decodedJWT.validateJWT(serviceName)){
                            cachedOauthReference=IAMUtil.isValid(decodedJWT.getPayload().getJWTID())? decodedJWT.getPayload().getJWTID() : decodedJWT.getPayload().getAuthorizedParty()+"_"+decodedJWT.getZid();
                        }
                    } catch (IAMException e) {
                     LOGGER.log(Level.INFO, "jwt token {0}, IAMException {1}", new Object[]{maskOAuthToken(oauthJwt), e});
                        // JWT-related failures are turned into INVALID_OAUTHTOKEN with request
                        // details. Any other IAMException is rethrown unchanged. The jwt case then
                        // falls through into the empty default.
                        if (e.getErrorCode().contains("JWT")) { 
                        throw new IAMSecurityException("INVALID_OAUTHTOKEN", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
                        }
                        else{
                            throw e;
                        }
                    }
                default:
            }
            
        oauth = OAUTHTOKEN.get(cachedOauthReference);
        LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[]{maskOAuthToken(oAuthToken), oauth});
        if (oauth != null) {

            // The checks run in a fixed order. An entry past the cache validity window is dropped
            // first, so a stale error entry is never thrown. Next, a stored failure is rethrown.
            // Last, a token past its expiry is dropped. An expiry of -1 means the token has no
            // expiry time.
            if(TicketManager.isCacheExpired(oauth.getValidatedTime()))
            {
                LOGGER.log(Level.FINE, "Token cache expired validating from server {0}", oauth);
                clearCache(cachedOauthReference);
                return null;
            }
            else if(oauth.getOAuthException() != null){
                throw new IAMSecurityException(oauth.getOAuthException(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
            }
            else if(oauth.getExpiryTime() != -1 && oauth.getExpiryTime() < System.currentTimeMillis())
            {
                LOGGER.log(Level.FINE, "Token  expired need to delete {0}", oauth);
                clearCache(cachedOauthReference);
                return null;
            }
            else {
                
                // Only configurable operations are accepted. WRITE, ALL, NONE, METHOD and unknown
                // strings raise INVALID_CONFIGURATION before any IP work is done.
                OAuthScopeOperation ops = OAuthScopeOperation.getValue(operation, true);
                if(ops == null || !ops.isXmlConfigurable() ){
                    throw new IAMSecurityException("INVALID_CONFIGURATION");
				}
                // The caller's ipAddress argument is replaced by the address the IAM instance
                // derives from the request.
                ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
                AccountsConstants.OAuthClientCategory clientType = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauth.getClientType());
                if(clientType.isIPCheckRequired()) {
                    String mdmToken = request.getHeader("X-MDM-Token");
                    // When both routing-policy flags are the string "true", requests are approved
                    // per fingerprint of IP, MDM token and OS name. Otherwise the older rule is
                    // used, which approves per IP or device.
                    if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) 
                            && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue())) {
                        if(!oauth.isOrgAuth() && !oauth.isClientWhitelisted()) {
                            
                            ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken, oauth.getDeviceDetails());
                            String reqeustInfo = constructRequestInfo(ipAddress, (deviceDetails != null) ? deviceDetails.getMdmToken() : null, IAMUtil.getUserAgent(request));
                            // The conditional access check runs only for a fingerprint this token
                            // has not seen before. The fingerprint is then recorded and the token
                            // is stored again, so later requests from the same IP, device and OS
                            // skip the check.
                            if(!oauth.isAllowedRequest(reqeustInfo)) {
                                ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.OAUTHTOKEN, oauth.getUser(), ipAddress, IAMUtil.getUserAgent(request), deviceDetails);
                            }
                            oauth.addAllowedRequest(reqeustInfo);
                            if(deviceDetails != null) {
                                // The device's user list is cleared before the details are
                                // attached to the cached token.
                                deviceDetails.setDeviceUsers(null);
                                oauth.setDeviceDetails(deviceDetails);
                            }
                            loadTokenToCache(cachedOauthReference, oauth);
                        }
                    }
                    else {
                        // Org-auth and whitelisted-client tokens, and IPs already allowed on the
                        // token, skip the check below. If a device is bound to the token, the
                        // request must present a valid MDM token for that device, or MDM002 is
                        // thrown.
                        if(!oauth.isOrgAuth() && !oauth.isAllowedIp(ipAddress) && !oauth.isClientWhitelisted()) {
                            if(oauth.getDeviceDetails() != null) {
                                if(mdmToken == null || IAMUtil.validateAndGetDeviceDetails(mdmToken, oauth.getDeviceDetails()) == null) {
                                    throw new IAMException(IAMException.IAMErrorCode.MDM002);
                                }
                            } else {
                                // When no device is bound, the remote API decides. A null mode
                                // means IP_NOT_ALLOWED. A mode with an error code throws that
                                // code. IP_ADDRESS records the IP on the token, and
                                // AUTHORIZEDDEVICE records the MDM token. An unrecognised mode is
                                // only logged, and the request continues.
                                String vMode = IAMProxy._getIAMInstance().getOAuthAPI().validateRequestForAccess(oAuthToken,oauth.getUser().getZuid(),mdmToken,ipAddress);
                                if(vMode == null){
                                    throw new IAMSecurityException("IP_NOT_ALLOWED");
                                }else{
                                    AccountsConstants.DeviceVerificationMode verificationMode = AccountsConstants.DeviceVerificationMode.getMode(vMode);
                                    if(verificationMode == null) {
                                        LOGGER.log(Level.INFO, "Un-handled verification mode sent {0}", new Object[]{vMode});
                                    } else {
                                        IAMException.IAMErrorCode errorCode = verificationMode.getIAMErrorCode();
                                        if(errorCode != null) {
                                            LOGGER.log(Level.INFO, "verification Mode {0}, mdmToken {1}, ipaddress {2}",new Object[]{vMode, mdmToken, ipAddress});
                                            throw new IAMException(errorCode);
                                        } else {
                                            switch (AccountsConstants.DeviceVerificationMode.getMode(vMode)) {
                                                case IP_ADDRESS:
                                                    oauth.setAllowedIps(ipAddress);
                                                    break;
                                                case AUTHORIZEDDEVICE:
                                                    oauth.setMDMToken(mdmToken);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // The token is stored again so that any IP or MDM token recorded above
                            // applies to later cached lookups.
                            loadTokenToCache(cachedOauthReference, oauth);
                        }
                    }
                }
                // Client access IP ranges are checked even for tokens that skipped the user IP
                // checks above. A request outside every range gets Z101.
                if(oauth.getClientAccessIp()!=null && !isAllowedIpForClient(oauth.getClientAccessIp(), ipAddress)){
                    LOGGER.log(Level.INFO, "not in client access ip ");
                    throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
                }
                // A zaid mismatch is rejected only when both the request and the token's user
                // carry a zaid. The comparison ignores case.
                if(oauth.getUser() != null && zaid != null && oauth.getUser().getZaid() != null && !oauth.getUser().getZaid().equalsIgnoreCase(zaid)) {
                    throw new IAMSecurityException(IAMException.IAMErrorCode.JR105.getDescription(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
                }
                checkForAllowedScopes(oauth, oAuthUserScopeList, oAuthOrgScopeList, ops);
                handelHeaderActions(oauth, request, serviceName, zaid);

                AccountsUtil.setCurrentOAuthToken(oauth);
                return oauth;
            }
	    }
	    return null;
	}
    
    /**
     * Returns true on the first range whose bounds contain the request IP once it is converted to
     * a long. An empty list returns false. A null list is not handled.
     */
    public static boolean isAllowedIpForClient(List<OAuthClientAccessIp> ipRange,String requestIp){
        
        for (Iterator<OAuthClientAccessIp> iterator = ipRange.iterator(); iterator.hasNext();) {
            OAuthClientAccessIp ip = iterator.next();
            long fromIp = ip.getFromIP();
            long toIp = ip.getToIP();
            long requestLongIp = com.adventnet.iam.security.IPUtil.IP_LONG(requestIp);
            if(IAMUtil.isIPWithinRange(requestLongIp, fromIp, toIp)){
                return true;
            }
        }
        return false;
    }
    /**
     * Validating path used when there is no usable cache entry. JWT tokens are checked locally,
     * and others go to the remote OAuth API. A valid token is stamped with the current time,
     * cached, given its org user headers and published. Any IAMException is rethrown as an
     * IAMSecurityException carrying request details.
     */
    public static OAuthToken loadOAuthToken(String oAuthToken, List<String> oAuthUserScopeList, List<String> oAuthOrgScopeList, String serviceName,
														  String ipAddress, HttpServletRequest request, String operation,		  String zaid, AuthHeader.OAuthBearerType bearerType, String customscopeData){
        String cachingOAuthToken=oAuthToken;
        try {
            serviceName = serviceName.toLowerCase();
            OAuthScopeOperation ops = OAuthScopeOperation.getValue(operation, true);
            // The operation is checked before any remote call, so a bad configuration never
            // reaches the OAuth service.
            if (ops == null || !ops.isXmlConfigurable()) {
                throw new IAMSecurityException("INVALID_CONFIGURATION");
            }
            ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
            OAuthToken oauth = null;
            switch (bearerType) {
                case jwt:
                    String oauthJwt = oAuthToken.substring("jwt_".length());
                    oauth = checkAndGetOAuthTokenObj(oauthJwt,serviceName);
                    // The JWT cache key is the JWT id or "clientZID_userZID", and loadTokenToCache
                    // stores the token under it.
                    cachingOAuthToken=IAMUtil.isValid(oauth.getDecodedJWT().getPayload().getJWTID())? oauth.getDecodedJWT().getPayload().getJWTID() : oauth.getClientZID()+"_"+oauth.getUserZID();
                    break;
                default:
                    // auditValidate is the inverse of the audit property. With the property unset
                    // it defaults to "false", so auditValidate is true.
                    boolean auditValidate = !Boolean.parseBoolean(IAMProxy.getProperty("appservice.oauth.audit.enabled", "false"));
					
                    if(customscopeData != null){
                    oauth = IAMProxy._getIAMInstance().getOAuthAPI(zaid).validateOAuthTokenForCustomServiceV1(oAuthToken, serviceName, oAuthUserScopeList, oAuthOrgScopeList, ops,
                                ipAddress, request.getHeader("User-Agent"), request.getHeader("X-MDM-Token"), customscopeData, auditValidate);
                        // The result of custom-scope validation is cached under the "_int" key
                        // that getTicket reads when customScopeData is non-null.
                        cachingOAuthToken = oAuthToken+"_int";
                    }else{
                    oauth = IAMProxy._getIAMInstance().getOAuthAPI(zaid).validateV1(oAuthToken, serviceName, oAuthUserScopeList, oAuthOrgScopeList, ops,
                            ipAddress, request.getHeader("User-Agent"), request.getHeader("X-MDM-Token"), auditValidate);
                    }
            }
            if (oauth != null) {
                // The validated time starts the cache-validity window that getTicket checks
                // through TicketManager.isCacheExpired.
                oauth.setValidatedTime(System.currentTimeMillis());
                loadTokenToCache(cachingOAuthToken, oauth);
                handelHeaderActions(oauth, request, serviceName, zaid);
                
                AccountsUtil.setCurrentOAuthToken(oauth);             
            }
            return oauth;
        } catch (IAMException ie) {
            LOGGER.log(Level.FINE, "Exception occured in loadOAuthToken. Token Details is {0}, serviceName is {1}", new Object[]{maskOAuthToken(oAuthToken), serviceName});
            LOGGER.log(Level.FINE, "Exception occured in loadOAuthToken", ie);
            try{
                // Negative caching: an INVALID_OAUTHTOKEN failure is stored as an error-only
                // token, so getTicket rethrows it until the entry ages out. Other failures are not
                // cached. A failure while caching is only logged, so the original error is still
                // thrown.
                if("INVALID_OAUTHTOKEN".equals(ie.getErrorDescription())){
                    OAuthToken token = new OAuthToken(ie.getErrorDescription());
                    token.setValidatedTime(System.currentTimeMillis());
                    loadTokenToCache(cachingOAuthToken, token);
                }
            } catch (Exception e){
                LOGGER.log(Level.INFO, "Exception while loading invalid_oauthtoken to cache {0},{1}", new Object[]{ie.getErrorDescription(),e});                
            }
            throw new IAMSecurityException(ie.getErrorDescription(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }
    }
    /**
     * Only APPACCOUNT and SERVICEORG tokens act on headers. If X-User-Email is present and that
     * user is an active member of the token's org, the user becomes the current user and is
     * cached. A missing header, an unknown user or a non-member returns quietly and leaves the
     * current user as it was.
     */
    private static void handelHeaderActions(OAuthToken oauthToken,  HttpServletRequest request, String serviceName, String zaid) throws IAMException{
        switch(oauthToken.getZIDType()){
            case APPACCOUNT: 
            case SERVICEORG:
                String userEmail =  request.getHeader(ORGOAUTHUSERHEADER);
                if(!IAMUtil.isValid(userEmail)){
                    return;
                }

                String key = userEmail + "_" + oauthToken.getAuthToken();
                key = key.toLowerCase();

                User user = EMAIL_ORGOAUTHTOKEN.get(key);
                if(user != null){
                    IAMUtil.setCurrentUser(user);
                    return;
                }
                user = IAMProxy._getIAMInstance().getUserAPI(zaid).getUser(userEmail);
                if(!IAMUtil.isValid(user) || !doesUserBelongToOrg(user.getZUID(), oauthToken.getZIDType(), serviceName, oauthToken, zaid,  request.getHeader(ORGTYPEHEADER))) {
                    return;
                }
                IAMUtil.setCurrentUser(user);
                loadUserToCache(key, user);
                return;
        } 
    }
    /**
     * When X-Org-Type is sent, it must parse as an int equal to the token's org type, or AA115 is
     * thrown. For example, "abc" or "5" against a type-3 token both fail. Without the header, the
     * org type is derived from the service name.
     */
    private static boolean doesUserBelongToOrg(long zuid, OAuthToken.ZIDType zidType, String serviceName, OAuthToken oauthToken, String zaid, String headerorgType) throws IAMException{
        int orgType = 0;
        if(headerorgType != null) {
            int requestedOrgType;
            try {
                requestedOrgType = Integer.parseInt(headerorgType);
            } catch (NumberFormatException e) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            if(requestedOrgType != oauthToken.getOrgType()){
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            else{
                orgType = oauthToken.getOrgType();
            }
        }
        AccountMember member;
        switch(zidType){
            // An APPACCOUNT member must exist with user status 1. A failure, including the AA120
            // thrown here, is caught and logged, and control falls into the service org check.
            // orgType keeps any value assigned here.
            case APPACCOUNT :{
                try{
                    orgType = orgType == 0 ? AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType() : orgType;
                    AppAccount appAccount = oauthToken.getAppAccount();

                    member = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid).getMember(orgType, appAccount.getZAAID(), zuid);
                    if(member == null || member.getUserStatus() != 1){
                        throw new IAMException(IAMException.IAMErrorCode.AA120);
                    }
                    return true;
                }
                catch(Exception e){
                        LOGGER.log(Level.WARNING, "Exception while getting app account member", e);
                }
                // falls through to the service org member check
            }
            // An active service org member gives true. Any failure here, including a token with no
            // service org, is logged and gives false. The AA115 errors above are the only ones
            // that reach the caller.
            case SERVICEORG:
                try{
                    ServiceOrg sOrg = oauthToken.getServiceOrg();
                    orgType = orgType == 0 ? AccountsConstants.OrgType.getServiceOrgType(serviceName).getType() : orgType;
                    ServiceOrgMember smember = IAMProxy._getIAMInstance().getServiceOrgAPI(zaid).getMember(orgType, sOrg.getZSOID(), zuid);
                    if(smember == null || !smember.isActive()){
                        throw new IAMException(IAMException.IAMErrorCode.SORG103);
                    }
                    return true;
                }
                catch(Exception e){
                        LOGGER.log(Level.WARNING, "Exception while getting sorg member", e);
                }
                return false;
        }
        return false;
    }
    
    /**
     * Cached-lookup path for API tokens, keyed by the token plus API_SUFIX. It follows the same
     * expiry order as getTicket. A stored failure is rethrown without request details, and there
     * is no device, client-IP or org-header handling.
     */
    public static OAuthToken getApiOAuthToken(String oAuthToken, List<String> oAuthUserScopeList, List<String> oAuthOrgScopeList,
															  String serviceName, String ipAddress, HttpServletRequest request, String operation) {
    
        String authTokenSfx = oAuthToken+API_SUFIX;
        OAuthToken oauth = OAUTHTOKEN.get(authTokenSfx);
        LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[]{maskOAuthToken(oAuthToken), oauth});
        if (oauth != null) {

            if (TicketManager.isCacheExpired(oauth.getValidatedTime()))
            {
                LOGGER.log(Level.FINE, "Token cache expired validating from server {0}", oauth);
                clearCache(authTokenSfx);
                return null;
            }
            else if (oauth.getOAuthException() != null) {
                throw new IAMSecurityException(oauth.getOAuthException());
            }
            else if (oauth.getExpiryTime() != -1 && oauth.getExpiryTime() < System.currentTimeMillis())
            {
                LOGGER.log(Level.FINE, "Token  expired need to delete {0}", oauth);
                clearCache(authTokenSfx);
                return null;
            }
            else {
                OAuthScopeOperation ops = OAuthScopeOperation.getValue(operation, true);
                
                ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
				
                // Only USER tokens get an IP check. A non-null result from isIPAllowed means the
                // IP is refused. A passing token is stored again under the API key.
                if(oauth.getZIDType() == OAuthToken.ZIDType.USER)
                {
                    if (IAMUtil.isIPAllowed(IAMUtil.TokenType.ZAPIKEY, oauth.getUser(), ipAddress) != null) {
                        throw new IAMSecurityException("IP_NOT_ALLOWED");
                    }
                    loadTokenToCache(authTokenSfx, oauth);
                }
                // Unlike getTicket, this path checks the operation after the IP check.
                if(ops == null || !ops.isXmlConfigurable() ){
                    throw new IAMSecurityException("INVALID_CONFIGURATION");
				}
                checkForAllowedScopes(oauth, oAuthUserScopeList, oAuthOrgScopeList, ops);
				
                AccountsUtil.setCurrentOAuthToken(oauth);
                return oauth;
            }
        }
        return null;
    }
	
    /**
     * Validating path for API tokens. It calls validateApiTokenV1, caches the result under the
     * API_SUFIX key and publishes it. It uses the same negative caching and exception translation
     * as loadOAuthToken.
     */
    public static OAuthToken loadApiOAuthToken(String oAuthToken, List<String> oAuthUserScopeList, 
            List<String> oAuthOrgScopeList, String serviceName, String ipAddress, HttpServletRequest request, String operation, String zaid){
        try{
            OAuthScopeOperation ops = OAuthScopeOperation.getValue(operation, true);
            if (ops == null || !ops.isXmlConfigurable()) {
            throw new IAMSecurityException("INVALID_CONFIGURATION");
            }
            
            ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);

            boolean auditValidate = !Boolean.parseBoolean(IAMProxy.getProperty("appservice.oauth.audit.enabled", "false"));
            OAuthToken oauth = IAMProxy._getIAMInstance().getOAuthAPI(zaid).validateApiTokenV1(oAuthToken, serviceName, oAuthUserScopeList, oAuthOrgScopeList, ops,
                            ipAddress, request.getHeader("User-Agent"), auditValidate);

            if(oauth != null) {
                oauth.setValidatedTime(System.currentTimeMillis());
                String authTokenSfx = oAuthToken+API_SUFIX;
                loadTokenToCache(authTokenSfx, oauth);
                AccountsUtil.setCurrentOAuthToken(oauth);
            }
            return oauth;
        }
        catch(IAMException ie) {
            LOGGER.log(Level.FINE, "Exception occured in loadApiOAuthToken. Token Details is {0}, serviceName is {1}", new Object[]{maskOAuthToken(oAuthToken), serviceName});
            LOGGER.log(Level.FINE, "Exception occured in loadApiOAuthToken", ie);
            try{
                if("INVALID_OAUTHTOKEN".equals(ie.getErrorDescription())){
                    OAuthToken token = new OAuthToken(ie.getErrorDescription());
                    token.setValidatedTime(System.currentTimeMillis());
                    String authTokenSfx = oAuthToken+API_SUFIX;
                    loadTokenToCache(authTokenSfx, token);
                }
            } catch (Exception e){
                LOGGER.log(Level.INFO, "Exception while loading invalid_oauthtoken to cache {0},{1}", new Object[]{ie.getErrorDescription(),e});                
            }
            throw new IAMSecurityException(ie.getErrorDescription(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }
    }
	
    /**
     * Org-auth tokens are matched only against the org scope list, and user tokens only against
     * the user scope list. It passes on the first required scope whose lowercase name the token
     * holds and which allows the operation. A null list, an empty list or no match throws
     * INVALID_OAUTHSCOPE.
     */
    public static void checkForAllowedScopes(OAuthToken oauth, List<String> oAuthUserScopeList, List<String> oAuthOrgScopeList, OAuthScopeOperation ops) {
        if(oauth == null) {
            throw new IAMSecurityException("INVALID_OAUTHSCOPE");
        }
        if(oauth.isOrgAuth() && oAuthOrgScopeList != null) {
            for(String scope : oAuthOrgScopeList) {
                if(oauth.getScopeNames().contains(scope.toLowerCase()) && oauth.isOperationAllowed(scope,ops)) {
                    return;
                }
            }
        }
        else if(!oauth.isOrgAuth() && oAuthUserScopeList != null) {
            for(String scope : oAuthUserScopeList) {
                if(oauth.getScopeNames().contains(scope.toLowerCase()) && oauth.isOperationAllowed(scope,ops)) {
                    return;
                }
            }
        }
        throw new IAMSecurityException("INVALID_OAUTHSCOPE");
    }

    public static void clearCache(String oAuthToken)
    {
        // The interned key gives one lock object per distinct key string, shared with
        // loadTokenToCache. This stops a removal from interleaving with a store of the same key.
        synchronized(oAuthToken.intern()) {
		// validate the oAuthToken is not null and clear cache
        if(oAuthToken != null) {
            try{
                    OAuthToken token=null;
                    // The zid index entry is removed first, because it needs the cached token to
                    // find the user zid.
                    if((token=OAUTHTOKEN.get(oAuthToken)) != null) {
                        unloadZUIDMap(token.getUserZID(),oAuthToken);
                    }
                
                OAUTHTOKEN.remove(oAuthToken);
                AuthHeaderManager.clearOrgDataTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
                AuthHeaderManager.clearServiceOrgTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
                // This also resets the thread's current-user-in-ticket-cache flag.
                IAMUtil.setCurrentUserInTicketCache( false);
            }
            catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception while clearing the token static cache", e);
            }
        }
        }
    }

    /**
     * Removes every key indexed under the zid from both the token cache and the org email cache,
     * because the list holds keys of both kinds. The list itself stays in the index.
     */
    public static void clearAuthTokenCache(String zid) {
        if (ZUID_OAUTHTOKEN.containsKey(zid)) {
            List<String> list = ZUID_OAUTHTOKEN.get(zid);
            // Iterating a synchronized list requires holding its lock, so that loaders adding keys
            // cannot change it during the loop.
            synchronized (list) {
            for (String token : list) {
                OAUTHTOKEN.remove(token);
                EMAIL_ORGOAUTHTOKEN.remove(token);
                AuthHeaderManager.clearOrgDataTicketCache(token, IAMUtil.TokenType.OAUTHTOKEN);
                AuthHeaderManager.clearServiceOrgTicketCache(token, IAMUtil.TokenType.OAUTHTOKEN);
            }
            }
        }
    }

    /**
     * Removes one key from the zid's list and leaves the list in place even when it becomes empty.
     * Exceptions are only logged.
     */
    private static void unloadZUIDMap(String zid,String ticketid) {
        if(zid!=null && ZUID_OAUTHTOKEN.get(zid)!=null)
        {
            try{
                ZUID_OAUTHTOKEN.get(zid).remove(ticketid);
            }catch(Exception e){
                    LOGGER.log(Level.WARNING, "Cant unload zid map for zuid"+zid, e);
            }
        }
    }
    
    /**
     * Every entry is stored, including error-only ones. Only successful tokens are indexed under
     * their user zid, so clearAuthTokenCache never touches negative entries. Failures are logged
     * and not thrown.
     */
    private static void loadTokenToCache(String oAuthToken, OAuthToken oauth)
    {
        synchronized(oAuthToken.intern()) {
            try
            {
                OAUTHTOKEN.put(oAuthToken, oauth);
                if(oauth.getOAuthException() == null) {
                    // Locking the index makes the check-then-create of a zid's list atomic.
                    // Without the lock, two threads could each create a list and one list would
                    // replace the other.
                    synchronized(ZUID_OAUTHTOKEN) {
                    List<String> zidtokens =Collections.synchronizedList(new ArrayList<String>()) ; // No I18N
                    if((oauth.getUserZID() != null) && (ZUID_OAUTHTOKEN.containsKey(oauth.getUserZID()))) {
                        zidtokens = ZUID_OAUTHTOKEN.get(oauth.getUserZID());
                    }
                    if(!zidtokens.contains(oAuthToken)) {
                        zidtokens.add(oAuthToken);
                        ZUID_OAUTHTOKEN.put(oauth.getUserZID(),zidtokens);
                    }
                    }
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception while adding oauth token to server static cache", e);
            }
        }
    }
    /**
     * Caches the resolved org user and indexes the email key under that user's zuid. This lets
     * clearAuthTokenCache also drop the user's email mappings. It uses the same locking scheme as
     * loadTokenToCache.
     */
    private static void loadUserToCache(String userEmailToken, User user)
    {
        synchronized(userEmailToken.intern()) {
        try
        {
            EMAIL_ORGOAUTHTOKEN.put(userEmailToken, user);
            synchronized(ZUID_OAUTHTOKEN) {
            List<String> zidtokens =Collections.synchronizedList(new ArrayList<String>()) ;
            if(ZUID_OAUTHTOKEN.containsKey(user.getZuid())) {
                zidtokens = ZUID_OAUTHTOKEN.get(user.getZuid());
            }
            if(!zidtokens.contains(userEmailToken)) {
                zidtokens.add(userEmailToken);
                ZUID_OAUTHTOKEN.put(user.getZuid(),zidtokens);
            }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while adding org oauth token email mapping to server static cache", e);
        }
        }
    }
    
    
    
    /**
     * Masks a token for logging. Three dot-separated parts give "first.*****.third". Two parts
     * keep the first part and the second half of the second: "1000.abcdef" gives "1000.*****def".
     * Any other shape, and a null or invalid input, gives null.
     */
    public static String maskOAuthToken(String oauthToken) {
        if(IAMUtil.isValid(oauthToken)) {
            String[] tokensplit = oauthToken.split("\\.");
            return tokensplit.length == 3 ? tokensplit[0]+".*****."+tokensplit[2] : tokensplit.length == 2 
                            ? (tokensplit[0]+".*****".concat(tokensplit[1].substring(tokensplit[1].length()/2, tokensplit[1].length()))) : null;
        } else {
            return null;
        }
    }
    /**
     * Builds a token from a JWT and loads the entity its zid names, parsing the zid as a long for
     * org types. A missing entity, or a closed user, gives INVALID_TICKET, and a disabled one
     * gives ACCOUNT_NOT_ACTIVE. For users, a current portal zaid must match, or JR105 is thrown.
     * Other zid types skip the lookup.
     */
    public static OAuthToken checkAndGetOAuthTokenObj(String oauthJwt, String serviceName) throws IAMException{
        OAuthToken oauthToken = constructOAuthTokenObjectFromJWT(oauthJwt,serviceName,true);
        if(oauthToken == null) {
            throw new IAMSecurityException("INVALID_OAUTHTOKEN");
        }
        switch(oauthToken.getZIDType()){
            case APPACCOUNT: AppAccount appaccount = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(oauthToken.getOrgType(), Long.parseLong(oauthToken.getUserZID()));
                                    if(appaccount == null)
                                    {
                                            throw new IAMSecurityException("INVALID_TICKET");
                                    }
                                    else if(appaccount.isEnabled() == false)
                                    {
                                            throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                                    }
                                    oauthToken.setAppAccount(appaccount);
                                    break;
                                    
            case SERVICEORG: ServiceOrg sOrg = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(oauthToken.getOrgType(), Long.parseLong(oauthToken.getUserZID()));
                                    if(sOrg == null)
                                    {
                                            throw new IAMSecurityException("INVALID_TICKET");
                                    }
                                    else if(sOrg.isEnabled() == false)
                                    {
                                            throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                                    }
                                    oauthToken.setServiceOrg(sOrg);
                                    break;
                                    
            case USER: User user = null;
                                if(((user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(oauthToken.getUserZID())) == null) || user.isClosed())
                                {
                                        throw new IAMSecurityException("INVALID_TICKET");
                                }
                                else if(user.isActive() == false)
                                {
                                        throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                                }
                                String currentCP = IAMUtil.getCurrentPortalZAID();
                                if(IAMUtil.isValid(currentCP) && (!user.getZaid().equalsIgnoreCase(currentCP)))
                                {
                                        throw new IAMException(IAMException.IAMErrorCode.JR105);
                                }
                                oauthToken.setUser(user);
                                break;
        }
        oauthToken.setValidatedTime(System.currentTimeMillis());
        return oauthToken;
    }
    
    /**
     * Returns null when the JWT fails validation for the service. The JWT expiry is in seconds, so
     * it is multiplied by 1000: an exp of 100 becomes 100,000 ms. Missing client type and session
     * claims default to 1 and "true".
     */
    public static OAuthToken constructOAuthTokenObjectFromJWT(String oauthJwt, String serviceName, boolean setJWTObj) throws IAMException{
        try {
                OAuthJWTDecoder decodedJWT = new OAuthJWTDecoder(oauthJwt);
               if (!decodedJWT.validateJWT(serviceName)) {
                    return null;
               }
               OAuthToken oauthToken = new OAuthToken(decodedJWT.getZidType(),decodedJWT.getZid(),decodedJWT.getPayload().getAuthorizedParty(),
                                    null, null, oauthJwt, decodedJWT.getPayload().getExpiresAt() * 1000L, decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(), 1).intValue(),
                                    decodedJWT.getClaim(JWTUtil.OAuthJWTConstants.REF_SESS_ID.getName(), "true"),decodedJWT.getOrgType(),-1l);
               OAuthTokenForService serviceToken = new OAuthTokenForService();
               serviceToken.setScope(decodedJWT.getScopes(serviceName));
               Map<String, String> user_orgInfo = null;
               if((user_orgInfo = decodedJWT.getUserOrgInfo(serviceName)) != null) {
                   serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(Integer.parseInt(user_orgInfo.get(JWTUtil.OAuthJWTConstants.ORG_USER_ZID_TYPE.getName()))),user_orgInfo.get(JWTUtil.OAuthJWTConstants.ORG_USER_ZID.getName()));
                   // When the org info has an APPLICATION_BASED entry, setOrgUserZid is called
                   // again with that type and value, after the call for the org user zid.
                   if(user_orgInfo.containsKey(JWTUtil.OAuthJWTConstants.APPLICATION_BASED.getName())){
                       serviceToken.setOrgUserZid(OAuthToken.ZIDType.APPLICATION_BASED, user_orgInfo.get(JWTUtil.OAuthJWTConstants.APPLICATION_BASED.getName()));
                   }
               }
               oauthToken.setOAuthScopeAndOrgInfo(serviceToken);
               if(setJWTObj) {
                   oauthToken.setDecodedJWT(decodedJWT);
               }
               return oauthToken;
           } catch (IAMException e) {
                // IAMExceptions whose code contains "JWT" become INVALID_OAUTHTOKEN. Others are
                // logged and give null, which checkAndGetOAuthTokenObj turns into
                // INVALID_OAUTHTOKEN as well.
                if (e.getErrorCode().contains("JWT")) {
                LOGGER.log(Level.INFO, "Jwt invalid {0} , exception {1}", new Object[]{maskOAuthToken(oauthJwt), e});
                throw new IAMSecurityException("INVALID_OAUTHTOKEN");
                } else {
                    LOGGER.log(Level.SEVERE, "Exception while creating oauthtoken ", e);
                    return null;
                }


        }
    }
}
