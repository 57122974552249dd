/*
 * Declares the read-only half of conditional access that ConditionalPolicyAPI builds on. It covers
 * access status and ConditionalAccessLite evaluation, policy and policy-user lists, org IP ranges,
 * modified times and order, the policies allowed for a group, and an IP-iterable flag. None of the
 * methods here writes anything.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.IAMAPIAccessHandler.RoleConfig;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidation;

import java.util.List;
import java.util.Map;

public interface ConditionalPolicyAgentCache {
    /**
     * Deprecated. It receives a header map and a long group id, while getConditionalAccessLite
     * takes a token, a token type and a multi-valued parameter map.
     */
    @Deprecated
    @RoleConfig(value="restrict")
    String getConditionalAccessStatus(@zaidValidation String zaid, String zuid, Map<String, String> headerValues, long zgid) throws IAMException;

    @RoleConfig(value="restrict", validateACL = false)
    ConditionalAccessLite getConditionalAccessLite(String scopeName, String callerId, boolean modifyTime, IAMUtil.TokenType tokenType, String token, Map<String, Object> multiValueParams, long orgId) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<ConditionalPolicy> getAllConditionalPolicy(@zaidValidation String zaid) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<ConditionalPolicy> getConditionalPolicyList(@zaidValidation String zaid,List<String> lstPolicyIds) throws IAMException;

    /**
     * By their parameter names, the two paging calls differ: this one takes a from/to pair, while
     * _getPolicyUsers takes a start index and a maximum count and also filters by
     * PolicyUser.UserType.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<PolicyUser> getConditionalPolicyUsers(@zaidValidation String zaid, String policyId,int from,int to) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<PolicyUser> _getPolicyUsers(@zaidValidation String zaid,String conditionId,int startIndex,int maxCount,PolicyUser.UserType userType) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    ConditionalPolicy getConditionalPolicy(@zaidValidation String zaid,String policyId) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<IPRange> getOrgIPAddress(@zaidValidation String zaid) throws IAMException;

    /**
     * Only the two auth-policy readers carry ProxyThreadLocalStore. Adding or removing it changes
     * which calls bear that marker.
     */
    @IAMProxy.ProxyThreadLocalStore
    @RoleConfig(value="restrict", validateACL = false)
    Map<String, String> getAuthPolicyModifiedTime(String id) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @RoleConfig(value="restrict")
    Map<String, List<String>> getAuthPolicyOrder(@zaidValidation String zaid) throws IAMException;

    /**
     * The group id is a String here, while getConditionalAccessStatus takes it as a long. Callers
     * must pass the matching type.
     */
    @RoleConfig(value="restrict", validateACL = false)
    List<String> getAllowedConditionalPolicy(String zgid, String userIdentifier, long orgId) throws IAMException;

    @RoleConfig(value="restrict", validateACL = false)
    boolean isConditionalAccessIPIteratable(String ipIterable) throws IAMException;
}
