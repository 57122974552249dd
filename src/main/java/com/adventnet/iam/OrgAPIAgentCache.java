package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import java.util.Collection;
import java.util.List;

/**
 * The org lookups that an agent cache may answer in place of the identity server.
 */
public interface OrgAPIAgentCache {

    @IAMProxy.ProxyThreadLocalStore
    public Org getOrg(long zoid) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    public OrgPolicy getOrgPolicy(long zoid) throws IAMException;

    /**
     * One page of the org's users in the given status (User.ACTIVE …): start is 0 for the first
     * page, then one past the users already read; limit is the page size.
     */
    public List<User> getOrgUsers(long zoid, int status, int start, int limit) throws IAMException;

    public List<OrgDomain> getAllOrgDomain(long zoid) throws IAMException;

    public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException;

    public boolean isOrgLogoExist(long zoid) throws IAMException;

    /** The org's users among the given ones. */
    public Collection<User> _getOrgUsers(long zoid, Long[] zuids) throws IAMException;

    public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException;

    public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException;
}
