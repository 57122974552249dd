package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import java.util.List;

/**
 * The group lookups that an agent cache may answer in place of the identity server.
 */
public interface GroupAPIAgentCache {

    @IAMProxy.ProxyThreadLocalStore
    public Group getGroup(long zgid) throws IAMException;

    public List<Group> getGroups(Long[] zgids) throws IAMException;

    public GroupMember getGroupMember(long zgid, long zuid) throws IAMException;

    /**
     * One page of the members: start is 0 for the first page, then one past the members already
     * read; limit is the page size.
     */
    public List<GroupMember> getGroupMembers(long zgid, int start, int limit) throws IAMException;

    public int getGroupMemberCount(long zgid) throws IAMException;

    public boolean isGroupMember(long zgid, long zuid) throws IAMException;

    /** One page of the groups of an org, paged as getGroupMembers. */
    public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException;

    public List<UserEmail> getGroupEmails(long zgid) throws IAMException;

    public List<String> getInvitedMemberEmailIDs(long zgid) throws IAMException;

    public List<GroupSyncServices> getGroupSyncServicesFromZGID(long zgid) throws IAMException;

    public AccountsProto.Account.Group.GroupLogo getGroupLogo(String zgid) throws IAMException;

    public boolean isGroupLogoExists(long zgid) throws IAMException;

    /** The members of the group, and of its sub groups, among the given users. */
    public List<GroupMember> _getGroupMembersWithSubGroups(String zaid, long zgid, String[] zuids) throws IAMException;
}
