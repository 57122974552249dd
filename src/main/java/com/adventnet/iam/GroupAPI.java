/*
 * Adds two iterators to the group lookups of GroupAPIAgentCache: one over the members of a group
 * and one over the groups of an org.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator.UseVOIterator;

import java.util.Iterator;

/**
 * Groups and their members, as the identity server keeps them.
 */
public interface GroupAPI extends GroupAPIAgentCache {

    /**
     * The annotation names the paged list method that this iterator is tied to.
     */
    @UseVOIterator(type="method", name="com.adventnet.iam.GroupAPIAgentCache.getGroupMembers")
    public Iterator<GroupMember> getGroupMembersIterator(long zgid) throws IAMException;

    @UseVOIterator(type="method", name="com.adventnet.iam.GroupAPIAgentCache.getOrgGroups")
    public Iterator<Group> getOrgGroupsIterator(long zoid) throws IAMException;
}
