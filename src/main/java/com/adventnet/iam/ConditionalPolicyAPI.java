/*
 * Declares the administrative side of conditional access: reading and reordering policies, adding,
 * updating and deleting a policy with its conditions and users, and managing the org's IP ranges.
 * It extends ConditionalPolicyAgentCache, so every read declared there is also part of this
 * contract. Each method is only a declaration that carries RoleConfig metadata. Most also mark the
 * org parameter with zaidValidation.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.IAMAPIAccessHandler.RoleConfig;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface ConditionalPolicyAPI extends ConditionalPolicyAgentCache {
    @RoleConfig(value="restrict")
    List<String> getConditionalPolicyOrder(@zaidValidation String zaid) throws IAMException;

    /**
     * The annotation names the paged getConditionalPolicyUsers(zaid, policyId, from, to) in the
     * parent interface, which shares this method's first two parameters and adds a range.
     */
    @VOIterator.UseVOIterator(type="method", name="com.adventnet.iam.ConditionalPolicyAgentCache.getConditionalPolicyUsers")
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    Iterator<PolicyUser> getConditionalPolicyUserIterator(@zaidValidation String zaid, String policyId) throws IAMException;

    /**
     * Same parameters and return type as getConditionalPolicyList in the parent interface. Only
     * the leading underscore tells them apart.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<ConditionalPolicy> _getConditionalPolicyList(@zaidValidation String zaid,List<String> lstPolicyIds) throws IAMException;

    /**
     * The list is the same shape that getConditionalPolicyOrder returns, a List of policy id
     * strings, so a read order can be edited and passed back here.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    void updateConditionalPolicyOrder(@zaidValidation String zaid,List<String> lstPolicyIds) throws IAMException;

    /**
     * One call carries both sides of the change: conditions to set in lstCondition, condition
     * types to drop in lstDeletedConditions, users to apply, and removed entities as a plain
     * array.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    boolean updateConditionalPolicy(@zaidValidation String zaid, String policyId, ConditionalPolicy conditionalPolicy, List<ConditionalAccess> lstCondition, List<ConditionalAccess.ConditionType> lstDeletedConditions, List<PolicyUser> users, String deletedEntities[]) throws IAMException;

    /**
     * Returns a String, where update and delete return a boolean. It takes conditions and users in
     * the same call as the policy itself.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    String addConditionalPolicy(@zaidValidation String zaid, ConditionalPolicy conditionalPolicy, List<ConditionalAccess> lstCondition, List<PolicyUser> lstUsers) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    boolean deleteConditionalPolicy(@zaidValidation String zaid,String policyId) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    String addOrgIPAddress(@zaidValidation String zaid, List<IPRange> lstIPs) throws IAMException;

    /**
     * Takes separate lists of ranges to add and to remove, plus a name, keyed by the same string
     * id that deleteOrgIPAddress takes in its array.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    boolean updateOrgIPAddress(@zaidValidation String zaid,String ipId,String name,List<IPRange> addIp,List<IPRange> removeIp) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    boolean deleteOrgIPAddress(@zaidValidation String zaid, String ipIds[]) throws IAMException;

    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    List<IPRange> _getOrgIPAddress(@zaidValidation String zaid,List<String> ipIds) throws IAMException;

    /**
     * Unlike the org-scoped methods, this one sets validateACL to false and takes a bare id with
     * no zaidValidation marker.
     */
    @RoleConfig(value="restrict", validateACL = false)
    String getConditionalPolicyLastModifiedTime(String id) throws IAMException;

    /**
     * Same parameter list as getConditionalAccessLite in the parent interface, under the same
     * validateACL = false setting.
     */
    @RoleConfig(value="restrict", validateACL = false)
    ConditionalAccessLite _getConditionalAccessLite(String scopeName, String callerId, boolean modifyTime, IAMUtil.TokenType tokenType, String token, Map<String, Object> multiValueParams, long orgId) throws IAMException;

    /**
     * The setter takes the org and a boolean. The matching reader, isConditionalAccessIPIteratable
     * in the parent interface, takes a single String instead.
     */
    @RoleConfig(value="restrict", allowedOrgRoles = "1,2", operation = AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    void setConditionalAccessIPIteratable(@zaidValidation String zaid,boolean isIterable) throws IAMException;
}
