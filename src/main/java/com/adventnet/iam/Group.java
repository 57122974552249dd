/*
 * Represents a group with identity, name, state and exposure fields, plus member data that either
 * comes in the map given to initialize or is fetched on demand through the group API from
 * IAMProxy. The isGroupInitedWithMembers flag decides how most member queries answer: when set
 * they search the loaded list, otherwise they call the API by ZGID, so ZGID must be set first.
 * Several lookups cache their result behind a flag and return it on later calls. getData writes
 * the fields back under the keys initialize reads, adding members only when they were loaded and
 * the list is non-empty.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Group extends VO {
    
    private static final Logger LOGGER = Logger.getLogger(Group.class.getName());
    
    /**
     * These constants form separate code sets that reuse small ints; ACTIVE, OPEN, MEMBERS_ONLY,
     * MEMBER and INVITATION_ACCEPTED are all 1, so a bare int only has meaning next to the field
     * it came from.
     */
    public static final int ACTIVE = 1;
    public static final int INACTIVE = 0;
    public static final int CLOSED = 0;
    public static final int OPEN = 1;
    public static final int MODERATED = 2;
    public static final int OWNERS_ONLY = 0;
    public static final int MEMBERS_ONLY = 1;
    public static final int ORG_ONLY = 2;
    public static final int ALL = 3;
    public static final int MEMBER = 1;
    public static final int SUB_GROUP = 2;
    public static final int INVITATION_PENDING = 0;
    public static final int INVITATION_ACCEPTED = 1;
    public static final int INVITATION_REJECTED = 2;
    
    /**
     * -1 marks an unset id or time; isOrgGroup tests ZOID against it.
     */
    private long ZGID = -1;
    private long ZOID = -1;
    private String zaid = null;
    private String groupName = null;
    private String description = null;
    private boolean isActive = true;
    private long createdTime = -1;
    private long lastModifiedTime = -1;
    private int groupType = AccountsConstants.GroupType.IAM.getType();
    
    public static final int GROUP_OWNER = 1;
    public static final int GROUP_MODERATOR = 2;
    public static final int GROUP_FOLLOWER = 3;
    public static final int NONE = 0;

    /**
     * members stays null until a map or setMembers supplies a list.
     */
    private List<GroupMember> members = null;
    private List<GroupMember> groupModerators = null;
    private List<String> invitedEmails = null;
    private List<GroupSyncServices> syncedServices = null;
    /**
     * Each flag records that its lazy value has been fetched, so a cached null is not fetched
     * again.
     */
    private boolean isGroupModeratorsInited = false;
    private boolean isInvitedMembersInited = false;
    private boolean isSyncServicesLoaded = false;
    private boolean isGroupInitedWithMembers = false;
    /**
     * -1 means the count is unknown, which makes getMemberCount ask the API.
     */
    private long memberCount = -1;
    private long groupOwner = -1;
    private long departmentHead = -1;
    private boolean isGroupEmailsInited = false;
    private List<UserEmail> groupEmails = null;
    private GroupMember groupOwnerMember = null;
    private boolean isGroupOwnerInited = false;
    private boolean isServiceSyncEnabled = false;
    private int exposureStatus = AccountsConstants.GroupExposure.PRIVATE.getExposureCode();
    
    public Group() {
    }
    
    /**
     * Sets only id, name and description; the API-backed lookups work from the ZGID given here.
     */
    public Group(long grpId, String groupName, String description) {
        this.ZGID = grpId;
        this.groupName = groupName;
        this.description = description;
    }
    
    public Group(Map<String, Object> map) {
        // The map goes to the parent constructor and then to initialize, which also calls
        // super.initialize.
        super(map);
        this.initialize(map);
    }
    @Override
    public void initialize(Map<String, Object> map) {
        // This writes into the caller's map before super.initialize reads it. It uses the map's
        // GROUP_NAME value.
        map.put("DISPLAY_NAME", map.get("GROUP_NAME"));
        super.initialize(map);
        ZGID = getLongValue(map, "ZGID", -1);
        ZOID = getLongValue(map, "ZOID", -1);
        zaid = (String) map.get("ZAID");
        groupName = (String) map.get("GROUP_NAME");
        description = (String) map.get("GROUP_DESCRIPTION");
        // Only the integer 1 means active. A missing key reads as 0, so a map without IS_ACTIVE
        // yields an inactive group even though the field defaults to true.
        isActive =getInteger(map, "IS_ACTIVE", 0)==1;
        groupType =getInteger(map, "GROUP_TYPE", AccountsConstants.GroupType.IAM.getType());
        createdTime = getLongValue(map, "CREATED_TIME", -1);
        departmentHead=getLongValue(map, "DEPARTMENT_HEAD", -1);
        this.isServiceSyncEnabled=getBoolean(map, "IS_SERVICE_SYNC_ENABLED", false);
        this.exposureStatus=getInteger(map, "EXPOSURE_STATUS", AccountsConstants.GroupExposure.PRIVATE.getExposureCode());
        // Either key marks the map as carrying members. The typed key wins, and GROUPMEMBERS is
        // used if it is null. The flag is set even when both values are null; member queries then
        // answer null or false without calling the API.
        if(map.containsKey("GROUPMEMBERS") || map.containsKey("com.adventnet.iam.GroupMember")) {
            this.members = (List<GroupMember>) map.get("com.adventnet.iam.GroupMember");
            this.members = this.members == null ? (List<GroupMember>) map.get("GROUPMEMBERS") : this.members;
            this.isGroupInitedWithMembers = true;
        }
        // The default is the current field value, -1 on a new object.
        this.lastModifiedTime = getLong(map, "LAST_MODIFIED_TIME", this.lastModifiedTime);
        
        // An explicit count beats the list size. A map with three members and no count gives 3,
        // while no count and no list leaves -1 for getMemberCount to fetch.
        if(map.get("GROUPMEMBERSCOUNT") != null) {
            memberCount = getLong(map.get("GROUPMEMBERSCOUNT"));
        } else if(this.members != null) {
            memberCount = members.size();
        }
        if(map.get("GROUPOWNER") != null) {
            groupOwner = getLong(map.get("GROUPOWNER"));
        }
    }
    @Override
    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("ZGID", this.getZGID());
        map.put("ZOID", this.getZOID());
        map.put("ZAID", this.getZaid());
        map.put("GROUP_NAME", this.getGroupName());
        map.put("DISPLAY_NAME", this.getGroupName());
        map.put("GROUP_DESCRIPTION", this.getDescription());
        map.put("IS_ACTIVE", (this.isActive?1:0));
        map.put("GROUP_TYPE", this.groupType);
        map.put("CREATED_TIME", this.createdTime);
        map.put("GROUPMEMBERSCOUNT", this.memberCount);
        map.put("GROUPOWNER", groupOwner);
        map.put("DEPARTMENT_HEAD",this.departmentHead);
        map.put("IS_SERVICE_SYNC_ENABLED",this.isServiceSyncEnabled);
        map.put("EXPOSURE_STATUS",this.exposureStatus);
        if(isGroupInitedWithMembers && this.members != null && this.members.size() > 0) {
            map.put("GROUPMEMBERS", this.members);
        }
        return map;
    }
    
    @Override
    public boolean equals(Object groupObj) {
        // Equality needs both the same ZGID and the same group name; hashCode uses only ZGID, so
        // equal groups share a hash.
        return (groupObj instanceof Group && groupObj != null && Objects.equals(((Group) groupObj).getGroupName(), this.getGroupName()) && ((Group) groupObj).getZGID() == this.getZGID());
    }
    
    public int hasCode() {
        // The cast keeps only the low 32 bits of ZGID.
        return (int) this.getZGID();
    }
    
    @Override
    public int hashCode() {
        return hasCode();
    }
    
    public String getGroupName() {
        return groupName;
    }
    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public long getZGID() {
        return ZGID;
    }

    public void setZGID(long zGID) {
        ZGID = zGID;
    }
    
    public long getZOID() {
        return ZOID;
    }

    public void setZOID(long ZOID) {
        this.ZOID = ZOID;
    }

    public long getCreatedTime() {
        return createdTime;
    }
    
    public int getType() {
        return this.groupType;
    }
    
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Does not set isGroupInitedWithMembers. getMembersIterator uses this list, but getMember,
     * getModerators, isGroupAdmin, isGroupMember and isAllMembersFromOrg still call the API, and
     * getData leaves the list out.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    // Only confirmed members and the owner are returned from the loaded list
    public Iterator<GroupMember> getMembersIterator() throws IAMException {
        if(this.members != null) {
            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
            for(GroupMember grpMember : this.members) {
                if(grpMember.isConfirmed() || grpMember.isOwner()) {
                    list.add(grpMember);
                }
            }
            return list.iterator();
        } else {
            // With no loaded list, the API's iterator is returned as is, without the filter above.
            return IAMProxy._getIAMInstance().getGroupAPI().getGroupMembersIterator(ZGID);
        }
    }
    
    public List<String> getInvitedMembers() {
        // Invited emails are fetched only for groups built without members; a group loaded with
        // members gets null. The fetch result is cached by the flag, even a null left after a
        // logged failure.
        if(isInvitedMembersInited) {
            return invitedEmails;
        } else if(!isGroupInitedWithMembers) {
            invitedEmails = getInvitedGroupMembers();
            isInvitedMembersInited = true;
            return invitedEmails;
        } else {
            return null;
        }
    }
    public GroupMember getMember(long memberId) {
        // API errors are logged and return null, the same result as an unknown member. Nothing is
        // cached, so each call goes to the API.
        if(!this.isGroupInitedWithMembers) {
            GroupMember gm = null;
            try {
                gm = IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(ZGID, memberId);
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "@@@@GROUP: Exception while getting group member for getMember : ", e);
            }
            return gm;
        } else {
            if(this.members != null) {
                for(GroupMember groupMember : members) {
                    if(groupMember.getZUID() == memberId) {
                        return groupMember;
                    }
                }
            }
        }
        return null;
    }
    public GroupMember getOwner() {
        // In API mode the owner is fetched once by the GROUPOWNER id and cached, even when the
        // fetch fails and leaves null. Otherwise the member list is searched for the first owner,
        // and with neither an owner id nor a list the result is null.
        if(isGroupOwnerInited) {
            return groupOwnerMember;
        } else if(!this.isGroupInitedWithMembers && groupOwner != -1) {
            try {
                groupOwnerMember = IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(ZGID, this.groupOwner);
            } catch (IAMException e) {
                Logger.getLogger(Group.class.getName()).log(Level.SEVERE, "@@@@GROUP: Exception while getting group owner : ", e);
            }
            isGroupOwnerInited = true;
            return groupOwnerMember;
        } else if(this.members == null) {
            return null;
        } else {
            for(GroupMember groupMember : members) {
                if(groupMember.isOwner()) {
                    return groupMember;
                }
            }
        }
        return null;
    }
    
    public List<GroupMember> getModerators() throws IAMException {
        // API mode walks every member once, keeps moderators and owners, and caches the result;
        // the cached value stays null if none match. Loaded mode builds a new list on each call
        // and returns an empty list, not null, when no one matches.
        if(isGroupModeratorsInited) {
            return groupModerators;
        } else if(!this.isGroupInitedWithMembers && !isGroupModeratorsInited) {
            Iterator<GroupMember> iterator = IAMProxy._getIAMInstance().getGroupAPI().getGroupMembersIterator(ZGID);
            GroupMember groupMember;
            while (iterator.hasNext()) {
                groupMember = iterator.next();
                if(groupMember.isModerator() || groupMember.isOwner()) {
                    if(this.groupModerators == null) {
                        this.groupModerators = new ArrayList<GroupMember>();
                    }
                    this.groupModerators.add(groupMember);
                }
            }
            isGroupModeratorsInited = true;
            return groupModerators;
        } else if(this.members == null) {
            return null;
        } else {
            List<GroupMember> adminList = new ArrayList<GroupMember>();
            for(GroupMember groupMember : members) {
                if(groupMember.isModerator() || groupMember.isOwner()) {
                    adminList.add(groupMember);
                }
            }
            return adminList;
        }
    }
    
    public boolean isOrgGroup() {
        return this.ZOID != -1;
    }
    
    public long getMemberCount() {
        // On an API failure the count stays -1 and is returned, so the next call tries again.
        if(memberCount == -1) {
            try {
                memberCount = IAMProxy._getIAMInstance().getGroupAPI().getGroupMemberCount(this.ZGID);
            } catch (IAMException e) {
                Logger.getLogger(Group.class.getName()).log(Level.SEVERE, "@@@@GROUP: Exception while getting group member count : ", e);
            }
            return memberCount;
        } else {
            return memberCount;
        }
    }
    
    public long getGroupOwnerZUID() {
        // With no owner id stored, the owner is resolved through getOwner and its ZUID returned
        // without being saved in groupOwner; -1 comes back when no owner is found.
        if(groupOwner == -1) {
            GroupMember owner = this.getOwner();
            if(owner != null)
                return owner.getZUID();
        }
        return groupOwner;
    }
    
    /**
     * Sets the field that getDepartmentHead returns and getData writes as DEPARTMENT_HEAD.
     */
    public void setDepartmentOwner(long zuid) {
        this.departmentHead = zuid;
    }
    
    public long getDepartmentHead() {
        return this.departmentHead;
    }
    
    public boolean isGroupAdmin(long zuid) {
        // API errors are logged and count as not an admin. In loaded mode the role and the
        // matching ZUID must be on the same entry.
        if(!this.isGroupInitedWithMembers) {
            GroupMember gm = null;
            try {
                gm = IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(ZGID, zuid);
            } catch (IAMException e) {
                Logger.getLogger(Group.class.getName()).log(Level.SEVERE, "@@@@GROUP: Exception while checking isGroupAdmin : ", e);
            }
            return gm == null ? false : gm.isModerator() || gm.isOwner();
        } else if(members == null) {
            return false;
        } else {
            for(GroupMember groupMember : members) {
                if((groupMember.isModerator() || groupMember.isOwner()) && groupMember.getZUID() == zuid) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isGroupMember(long zuid) {
        // In loaded mode any entry with the ZUID counts, confirmed or not, unlike the filter in
        // getMembersIterator; API errors count as not a member.
        if(!this.isGroupInitedWithMembers) {
            try {
                return IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(ZGID, zuid) != null;
            } catch (IAMException e) {
                Logger.getLogger(Group.class.getName()).log(Level.SEVERE, "@@@@GROUP: Exception while checking isGroupMember : ", e);
                return false;
            }
        } else if(members == null) {
            return false;
        } else {
            for(GroupMember groupMember : members) {
                if(groupMember.getZUID()==zuid) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isAllMembersFromOrg(long orgId) {
        // -1 is turned away first because it is the unset org id.
        if(orgId == -1)
            return false;
        // An empty member set returns true in both modes, for example an API iterator with no
        // elements. A null loaded list or an API error returns false.
        if(!this.isGroupInitedWithMembers) {
            try {
                Iterator<GroupMember> iterator = IAMProxy._getIAMInstance().getGroupAPI().getGroupMembersIterator(getZGID());
                GroupMember groupMember;
                while (iterator.hasNext()) {
                    groupMember = iterator.next();
                    if(groupMember.getZOID() != orgId) {
                        return false;
                    }
                }
                return true;
            } catch (IAMException e) {
                Logger.getLogger(Group.class.getName()).log(Level.SEVERE, "@@@@GROUP: Exception while checking isAllMembersFromOrg : ", e);
                return false;
            }
        } else if(members == null) {
            return false;
        } else {
            for(GroupMember groupMember : members) {
                if(groupMember.getZOID() != orgId) {
                    return false;
                }
            }
            return true;
        }
    }
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }
    
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
    
    public String getZaid() {
        return zaid;
    }
    
    public void setZaid(String zaid) {
        this.zaid = zaid;
    }

    public void setGroupEmails(List<UserEmail> groupEmails) {
        this.groupEmails=groupEmails;
    }

    public List<UserEmail> getGroupEmails() {//No i18n
        // The flag is set only after a successful fetch, so a failure is logged and the next call
        // retries. setGroupEmails does not set the flag, so the first call here still fetches and
        // replaces that list.
        if(!isGroupEmailsInited){
            try {
                groupEmails=IAMProxy._getIAMInstance().getGroupAPI().getGroupEmails(this.ZGID);
                isGroupEmailsInited=true;
            } catch (IAMException ex) {
                LOGGER.log(Level.SEVERE, "Exception while fetching emails", ex);//No i18n
            }
        }
        return this.groupEmails; 
    }
    
    /**
     * Returns null after logging an API failure; getInvitedMembers caches that null.
     */
    private List<String> getInvitedGroupMembers() {//No I18N
        try {
            return IAMProxy._getIAMInstance().getGroupAPI().getInvitedMemberEmailIDs(this.getZGID());
        } catch (IAMException ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching invited Group Members", ex);//NOI18N
        }
        return null;
    }
    /**
     * Same value as getMemberCount, so it may call the API when the count is unknown.
     */
    public long getMembersSize() {
        return getMemberCount();
    }
    
    public List<GroupSyncServices> getGroupSyncServices() {
        // A null API result keeps the earlier list but still marks loading as done; an exception
        // leaves the flag unset so the next call retries.
        if(!isSyncServicesLoaded){
            try{
                List<GroupSyncServices> grpSyncs=IAMProxy._getIAMInstance().getGroupAPI().getGroupSyncServicesFromZGID(this.ZGID);
                if(grpSyncs!=null){
                   this.syncedServices=grpSyncs; 
                }
                this.isSyncServicesLoaded=true;
            }
            catch(IAMException e){
               LOGGER.log(Level.WARNING, "@@@GROUPLAZYLOADING: Excpetion @SyncServices Lazy Loading : ", e); 
            }
        }
        return this.syncedServices;
    }
    public boolean isServiceSyncEnabled(){
        return this.isServiceSyncEnabled;
    }

    public int getExposureStatus() {
        return this.exposureStatus;
    }

    /**
     * Stores the enum's code, the same int that initialize reads from EXPOSURE_STATUS; a null
     * argument throws NullPointerException.
     */
    public void setExposureStatus(AccountsConstants.GroupExposure groupExposure) {
        this.exposureStatus = groupExposure.getExposureCode();
    }
}
