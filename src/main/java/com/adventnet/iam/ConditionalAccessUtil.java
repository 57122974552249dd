/*
 * Decides whether an org user's request may proceed under the org's conditional access and routing
 * policies. getConditionalAccessLite walks the user's allowed conditional policies in order and
 * builds an input map of condition values for each one. It asks the conditional policy API to
 * evaluate each map and stores the outcome on the current request under "CA_LITE". validateRequest
 * turns a DENY outcome into an exception, and falls back to the user IP allow check when no IP,
 * location or managed device condition was validated or matched. The top routing policy is cached
 * per request under "HP_RP" and is used both as a condition input and to limit sign-in primary
 * modes.
 */
package com.adventnet.iam;

import static com.adventnet.iam.IAMException.IAMErrorCode.T102;
import static com.adventnet.iam.IAMProxy._getIAMInstance;
import static com.adventnet.iam.IAMUtil.getInt;
import static com.adventnet.iam.IAMUtil.getLong;
import static com.adventnet.iam.IAMUtil.isValid;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalAccess.Platform;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthMode;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsUtil;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class manages validating the request based on Conditional Access Policy and Routing Policy
 */
public class ConditionalAccessUtil {

    private static final Logger LOGGER = Logger.getLogger(ConditionalAccessUtil.class.getName());

    /**
     * Sign-in entry point: takes the IP and user agent from the request, turns the MDM token into
     * device details, and delegates with SIGNIN_TOKEN.
     */
    public static ConditionalAccessLite getConditionalAccessLite(User user, HttpServletRequest request, String mdmToken) throws IAMException {
        return getConditionalAccessLite(IAMUtil.TokenType.SIGNIN_TOKEN, user, IAMUtil.getRemoteUserIPAddress(request), IAMUtil.getUserAgent(request), IAMUtil.validateAndGetDeviceDetails(mdmToken));
    }


    /**
     * Returns null for a null or non-org user, when the org has no valid conditional policy
     * modified time, or when no allowed policy gives a result.
     */
    public static ConditionalAccessLite getConditionalAccessLite(TokenType tokenType, User user, String ipAddress, String userAgent, ManagedDeviceDetails deviceDetails) throws IAMException {

        if (user != null && user.isOrgUser()) {
            HttpServletRequest request = IAMUtil.getCurrentRequest();

            // Only a non-null cached value short-circuits; a null stored earlier on the same
            // request leads to a fresh evaluation.
            if (request != null && request.getAttribute("CA_LITE") != null) {
                return (ConditionalAccessLite) (request.getAttribute("CA_LITE"));
            }

            //Keeping policy value same for all unknown device to get policy from cache.
            String mdmToken = "UNKNOWN_DEVICE";
            // An ACTIVE device that is restricted and not permitted for this account throws
            // MDM002, and a blocked device throws MDM004. Any other status keeps "UNKNOWN_DEVICE"
            // as the managed device input.
            if (deviceDetails != null) {
                switch (deviceDetails.getStatus()) {
                    case ACTIVE:
                        if (deviceDetails.getRestrictedType() == ManagedDeviceDetails.ManagedDeviceRestrictedType.RESTRICTED && !deviceDetails.checkForDeviceAccess(user.getZaid(), user.getZuid())) {
                            //mdm002 -Device is not allowed to access this account.
                            throw new IAMException(IAMErrorCode.MDM002, "DEVICE_NOT_ALLOWED");
                        }
                        // Appends the security score when present, so token "abc" with score 80
                        // becomes "abc:80" as the MANAGED_DEVICE input.
                        mdmToken = deviceDetails.getSecurityScore() != null ? deviceDetails.getMdmToken() + ":" + deviceDetails.getSecurityScore().getScore() : deviceDetails.getMdmToken();
                        break;
                        
                    case TEMPORARLY_BLOCKED:
                    case PERMANENT_BLOCKED:
                        //mdm004-  Device has been blocked to access accounts.
                        throw new IAMException(IAMErrorCode.MDM004, "DEVICE_NOT_ALLOWED");
                }
            }

            // The modified time stored under CONDITIONAL_POLICY_KEY is passed to every later
            // policy API call in this method.
            Map<String, String> conditionMap = _getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
            String modifiedTimeStr = null;
            if (conditionMap != null && (modifiedTimeStr = conditionMap.get(ConditionalPolicy.CONDITIONAL_POLICY_KEY)) != null && isValid(modifiedTimeStr)) {
                long modifiedTime = getLong(modifiedTimeStr);
                ConditionalAccessLite conditionalLite = null;
                // The finally block stores whatever conditionalLite holds on the request, whether
                // the method returns early, finishes the loop or throws, so later calls in the
                // same request reuse it.
                try {
                	List<String> conditionalIds = _getIAMInstance().getConditionalPolicyAPI().getAllowedConditionalPolicy(user.getZaid(), user.getZuid(), modifiedTime);
                	// Collects the validated condition bits of every policy evaluated so far, so
                	// each returned result reports their union.
                	BitSet bitSet = new BitSet();
                	if(conditionalIds != null && !conditionalIds.isEmpty()) {
            			// IP iteration is on only when the configuration value is "true" and the
            			// API also reports the org as iteratable.
            			boolean allowIpIteration = "true".equalsIgnoreCase((String) AccountsConfiguration.ENABLE_CONDITIONAL_ACCESS_IP_ITERATION.getValue()) ? _getIAMInstance().getConditionalPolicyAPI().isConditionalAccessIPIteratable(user.getZaid()) : false;
            			ConditionalAccessLite allowedCondition = null;
                		for (int index = 0; index < conditionalIds.size(); index++) {
                			ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(conditionalIds.get(index));
                			if(policyLite != null) {
	                			List<ClientApp> apps = policyLite.getClientApps();
	                			// A policy that lists client apps applies only if it includes the
	                			// token's client app. A policy with no list applies only to
	                			// WEBCLIENT tokens.
	                			if((apps == null || apps.contains(tokenType.getClientApp())) && (apps != null || ClientApp.WEBCLIENT == tokenType.getClientApp())) {
	                				List<ConditionType> allowedConditions = policyLite.getAllowedConditions();
		                			// A policy without conditions matches at once and is returned
		                			// with the bits validated by earlier policies.
		                			if(allowedConditions == null) { //In case of NO conditions
		                				conditionalLite = new ConditionalAccessLite(policyLite.getConditionalId(), policyLite.getConditionMatch().getValue(), policyLite.getAccessControl().getValue());
		                            	conditionalLite.setValidatedConditions(AccountsUtil.toInt(bitSet));
		                            	return conditionalLite;
		                			}
		                			else {
				                		Map<String, Object> inputMap = new HashMap<>();
			    						for(ConditionType condition : allowedConditions) {
			    							String value = null;
			    							switch(condition) {
				    							case PLATFORM: {
				    								String platform = null;
				    								// The platform is read from the user agent only for
				    								// sign-in, ticket and MDM-skip tokens; otherwise, or
				    								// for an unrecognised OS, the input is
				    								// "UNKNOWN_PLATFORM".
				    								if((TokenType.SIGNIN_TOKEN == tokenType || TokenType.TICKET == tokenType || tokenType == TokenType.MDM_SKIP_INTERNAL_TICKET) && userAgent != null) {
				    									UserAgent userAgentObj = new UserAgent(userAgent);
				    									if(userAgentObj != null) {
				            								Platform plt = Platform.getPlatform(userAgentObj.getOsName());
				            								if(plt != null) {
				            									platform = plt.name();
				            								}
				            							}
				    								}
					                				value = platform != null ? platform : "UNKNOWN_PLATFORM";
				    								break;
				    							}
				    							// Both LOCATION and IP_ADDRESS receive the raw IP
				    							// address as their input.
				    							case LOCATION:
				    							case IP_ADDRESS: {
				    								value = ipAddress;
				    								break;
				    							}
				    							case MANAGED_DEVICE: {
				    								value = mdmToken;
				    								break;
				    							}
				    							case ROUTING_POLICY: {
				    								RoutingPolicy policy = null;
				    								// The routing policy is looked up only for these
				    								// token types; others, or no policy found, give
				    								// "UNKNOWN_POLICY".
				    								if(TokenType.SIGNIN_TOKEN == tokenType || TokenType.TICKET == tokenType || TokenType.MDM_SKIP_INTERNAL_TICKET == tokenType) {
				    									policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
				    								}
				    								value = policy != null ? policy.getPolicyId() : "UNKNOWN_POLICY";
				    								break;
				    							}
				    							case DAY : {
				    								value = "D"; //Added just to pass validating condition
				    								break;
				    							}
				    							case TIME : {
				    								value = "T"; //Added just to pass validating condition
				    								break;
				    							}
			    							}
			    							// A null value, such as a null ipAddress, leaves that
			    							// condition out of the map.
			    							if(value != null) {
			    								inputMap.put(condition.name(), value);
			    							}
			    						}
			    						// A null result skips to the next policy.
			    						conditionalLite = _getIAMInstance().getConditionalPolicyAPI().getConditionalAccessLite(user.getZaid(), policyLite.getConditionalId(), policyLite.isConditionMatchAny(), tokenType, user.getTimezone(), inputMap, modifiedTime);
			    						if(conditionalLite != null) {
			    							BitSet validateConditions = AccountsUtil.toBitSet(conditionalLite.getValidatedConditions());
			    							bitSet.or(validateConditions);
			    							conditionalLite.setValidatedConditions(AccountsUtil.toInt(bitSet));
			    							
			    							boolean isIPValidated = validateConditions.get(ConditionType.IP_ADDRESS.getValue());
			    							
			    							// A null-cache result is not returned here; it is kept
			    							// as a fallback only when it validated the IP, and the
			    							// loop continues.
			    							if(conditionalLite.getIsNullCache()) {
			    								if(isIPValidated) {
			    									allowedCondition = conditionalLite;
			    								}
			    							}
			    							else if(!allowIpIteration || !isIPValidated || conditionalLite.getAccessControl() != AccessControl.DENY || allowedCondition == null && (index + 1 >= conditionalIds.size() || (policyLite = ConditionalPolicyLite.parseLiteString(conditionalIds.get(index + 1))) == null || policyLite.getAccessControl() != AccessControl.DENY)) {
			    								return conditionalLite;
			    							}
			    							else if (allowedCondition != null){
			    								conditionalLite = allowedCondition;
			    							}
			    						}
			    						
		                			}
	                			
	                			}
                			}
                		}
                		// Returns the last value kept by the loop: a null-cache result, the
                		// fallback, a skipped DENY, or null.
                		return conditionalLite;
                	}
                }
                finally {
					if(request != null) {
						request.setAttribute("CA_LITE", conditionalLite);
					}
				}
            }
        }
        return null;
    }
 
    /**
     * With no user agent, a PLATFORM condition receives "UNKNOWN_PLATFORM".
     */
    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String mdmToken) throws IAMException {
    	return validateRequest(tokenType, user, ipAddress, mdmToken, (String) null);
    }
    
    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String mdmToken, String userAgent) throws IAMException {
        return validateRequest(tokenType, user, ipAddress, userAgent, IAMUtil.validateAndGetDeviceDetails(mdmToken));
    }


    /**
     * Each IAMException raised here, from evaluation or enforcement, is logged at SEVERE and
     * rethrown.
     */
    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String userAgent, ManagedDeviceDetails deviceDetails) throws IAMException {
        try {
            ConditionalAccessLite accessControl = getConditionalAccessLite(tokenType, user, ipAddress, userAgent, deviceDetails);
            boolean validateUserIP = true;
            if (accessControl != null) {
            	
            	BitSet validateConditions = AccountsUtil.toBitSet(accessControl.getValidatedConditions());
            	if (validateConditions != null && validateConditions.cardinality()>0) {
            		// Skips the user IP check when any evaluated policy validated IP, location or
            		// a managed device.
            		validateUserIP = !(validateConditions.get(ConditionType.IP_ADDRESS.getValue()) || validateConditions.get(ConditionType.LOCATION.getValue())) && !validateConditions.get(ConditionType.MANAGED_DEVICE.getValue());
                }
            	
            	// A null-cache result is never returned to the caller; only its validated bits
            	// affect the IP check.
            	if (accessControl.getIsNullCache()) { //In case of validating only IP using cache
            		accessControl = null;
            	}
            	else {
            		BitSet matchedConditions = AccountsUtil.toBitSet(accessControl.getMatchedConditions());
                    if (accessControl.getAccessControl() == ConditionalPolicy.AccessControl.DENY) {
                        // A DENY that calls for self enrollment during sign-in is returned instead
                        // of thrown, leaving enrollment to the caller.
                        if (TokenType.SIGNIN_TOKEN == tokenType && ConditionalAccess.MDMEnrollment.SELF_ENROLLMENT.getValue() == accessControl.getMDMEnrollment()) {
                            return accessControl;
                        }
                        if (accessControl.getIAMErrorCode() != null) {
                            throw new IAMException(accessControl.getIAMErrorCode()); //No I18N
                        }
                        // The error comes from the first ConditionType, in declaration order,
                        // whose bit is set; with no matched bits it is A103.
                        if(matchedConditions.cardinality() > 0) {
                        	for(ConditionType type : ConditionType.values()) {
                        		if(matchedConditions.get(type.getValue())) {
                        			throw new IAMException(type.getIAMErrorCode(), type.getCause()); //No I18N
                        		}
                        	}
                        } 
                        throw new IAMException(IAMErrorCode.A103);
                    }
                    // The IP check is also skipped when the allowing policy matched on IP,
                    // location or a managed device.
                    if(validateUserIP) {
                    	validateUserIP = !(matchedConditions.get(ConditionType.IP_ADDRESS.getValue()) || matchedConditions.get(ConditionType.LOCATION.getValue())) && !matchedConditions.get(ConditionType.MANAGED_DEVICE.getValue());
                    }
            	}
            }
            if (validateUserIP) {
                // SIGNIN_TOKEN maps to SIGNIN, MAILCLIENT to TPCLIENT, and any other token type to
                // ALL_OTHER.
                AuthMode authMode = tokenType == TokenType.SIGNIN_TOKEN ? AccountsConstants.AuthMode.SIGNIN : (tokenType == TokenType.MAILCLIENT ? AccountsConstants.AuthMode.TPCLIENT : AccountsConstants.AuthMode.ALL_OTHER);
                boolean isUserIPAllowed = false;
                IAMErrorCode iamErrorCode = null;
                try {
                    isUserIPAllowed = _getIAMInstance().getUserAPI().isUserIPAllowed(authMode, user.getZaid(), user.getZuid(), user.isOrgUser(), ipAddress); //No I18N
                } catch (IAMException e) {
                    iamErrorCode = e.getErrorCodeObj();
                } finally {
                    // Throws whenever the IP is not allowed: the API's error code is kept if it
                    // threw, otherwise T102 is used, and a new exception replaces the caught one.
                    if (!isUserIPAllowed) {
                        if (iamErrorCode == null) {
                            iamErrorCode = T102;
                        }
                        throw new IAMException(iamErrorCode, "IP_NOT_ALLOWED"); //No I18N
                    }
                }
            }
            return accessControl;
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while validating the request", e);
            throw e;
        }
    }

    /**
     * Days are stored as ISO day-of-week numbers, so a Wednesday matches "3". The system zone is
     * used when zoneId is null, and a null list gives false.
     */
    public static boolean isCurrentDayAllowed(ZoneId zoneId, List<String> days) {
        if (days != null) {
            LocalDate date = zoneId != null ? LocalDate.now(zoneId) : LocalDate.now();
            return days.contains(String.valueOf(date.getDayOfWeek().getValue()));
        }
        return false;
    }

    /**
     * Each range is "HHmm-HHmm", so "0900-1730" means 09:00 to 17:30. Both ends are exclusive, so
     * exactly 09:00 does not match, and a range whose start is after its end never matches.
     */
    public static boolean isCurrentTimeAllowed(ZoneId zoneId, List<String> time) {
        if (time != null) {
            LocalTime currentTime = zoneId != null ? LocalTime.now(zoneId) : LocalTime.now();
            for (String range : time) {
                String[] split = range.split("-");
                LocalTime startTime = LocalTime.of(getInt(split[0].substring(0, 2)), getInt(split[0].substring(2)));
                LocalTime endTime = LocalTime.of(getInt(split[1].substring(0, 2)), getInt(split[1].substring(2)));
                if (currentTime.isAfter(startTime) && currentTime.isBefore(endTime)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the modified time under "rou_pol". Returns null for a non-org user or when that time is
     * missing or invalid.
     */
    public static List<String> getAllowedRoutingPolicy(User user) throws IAMException {

        if (user != null && user.isOrgUser()) {
            Map<String, String> map = _getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
            String modifiedTime = null;
            if (map != null && (modifiedTime = map.get("rou_pol")) != null && isValid(modifiedTime)) {
                return _getIAMInstance().getRoutingPolicyAPI().getAllowedRoutingPolicy(user.getZaid(), user.getZuid(), getLong(modifiedTime));
            }
        }
        return null;
    }

    /**
     * The first allowed routing policy id is taken as the highest priority. The result is cached
     * on the request under "HP_RP"; a cached null is not reused.
     */
    public static RoutingPolicy getHighPriorityRoutingPolicy(User user) throws IAMException {
    	HttpServletRequest request = IAMUtil.getCurrentRequest();
    	if(request != null && request.getAttribute("HP_RP") != null) {
    		return (RoutingPolicy) request.getAttribute("HP_RP");
    	}
    	RoutingPolicy policy = null;
    	try {
	        List<String> allowedModes = getAllowedRoutingPolicy(user);
	        if (allowedModes != null && !allowedModes.isEmpty()) {
	            policy = _getIAMInstance().getRoutingPolicyAPI().getRoutingPolicy(user.getZaid(), allowedModes.get(0));
	        }
    	}
    	finally {
			if(request != null) {
				request.setAttribute("HP_RP", policy);
			}
		}
    	return policy;
    }

    /**
     * Returns true for a null mode, or when there is no routing policy or it has no primary modes.
     */
    public static boolean isUserAllowedForPrimaryFactor(User user, SignInPrimaryModes mode) throws IAMException {
        if (mode != null) {
            RoutingPolicy policy = getHighPriorityRoutingPolicy(user);
            if (policy != null && policy.getSigninPrimaryModes() != null) {
                List<SignInPrimaryModes> modes = policy.getSigninPrimaryModes();
                // An org super admin whose policy allows only SAML or JWT is checked against all
                // primary modes instead.
                if (user.isOrgSuperAdmin() && modes.size() == 1) {
                    SignInPrimaryModes allowedMode = modes.get(0);
                    if (SignInPrimaryModes.SAML == allowedMode || SignInPrimaryModes.JWT == allowedMode) {
                        modes = SignInPrimaryModes.getAllPrimaryModes();
                    }
                }
                return modes.contains(mode);
            }
        }
        return true;
    }
}
