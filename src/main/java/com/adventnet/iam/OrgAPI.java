package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator.UseVOIterator;

import java.util.Iterator;

/**
 * Orgs, their users and settings, as the identity server keeps them.
 */
public interface OrgAPI extends OrgAPIAgentCache {

    @UseVOIterator(type="method", name="com.adventnet.iam.OrgAPIAgentCache.getOrgUsers")
    public Iterator<User> getOrgUsersIterator(long zoid, int status) throws IAMException;
}
