/*
 * Reads one IAM group through the GroupAPI supplied by CommonIamUtil. getMembers returns the
 * group's member ZUIDs as Hashtable keys, and getGroupDetails returns the group name together with
 * a single string of member ZUIDs. Every method makes exactly one getGroup call and records it as
 * one "iam_calls" stat entry before reading the group. The two-argument overloads first require
 * oprZUID to be a member of the group. Other failures are logged and reported as WMSException.
 */
package com.adventnet.wms.api.util;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class IAMGroupUtil {
    private static final Logger logger = Logger.getLogger(IAMGroupUtil.class.getName());
    public static java.util.Hashtable getMembers(long grpId) throws WMSException {
        try {
            GroupAPI gapi = CommonIamUtil.getIamGroupAPI();
            Group grp = gapi.getGroup(grpId);
            // The stat is recorded only after getGroup returns, so a call that throws is not
            // counted.
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "GroupAPI", "getGroup(long)", ConfManager.getLocalIP(), 1);
            Iterator<GroupMember> gmemberitr = grp.getMembersIterator();
            // The Hashtable is used as a set: each value is an empty string, and a ZUID that
            // appears twice is stored once.
            Hashtable uhash = new Hashtable();
            while(gmemberitr.hasNext()){
                GroupMember gmember = gmemberitr.next();
                // The key is the string form of the ZUID, so callers must look members up by
                // string, not by number.
                uhash.put(""+gmember.getZUID(),"");
            }
            return uhash;
        }catch(WMSException wmsexp){
            // Rethrowing here keeps the specific WMSException message instead of passing it to the
            // generic handler below.
            throw wmsexp;
        }catch(Exception exp){
            logger.warning("Exception occurred while getting members of groups"+exp.getMessage());
            throw new WMSException("Unable to get IAMGroupMembers "+exp.getMessage());
        }
    }
    public static java.util.Hashtable getMembers(long grpId,long oprZUID) throws WMSException {
        try {
            GroupAPI gapi = CommonIamUtil.getIamGroupAPI();
            Group grp = gapi.getGroup(grpId);
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "GroupAPI", "getGroup(long)", ConfManager.getLocalIP(), 1);
            // The operator's membership is checked before any members are read, so a non-member
            // gets no member data.
            if(grp.isGroupMember(oprZUID) == false){
                throw new WMSException("Opr User "+oprZUID+" not a member of the group "+grpId);
            }
            Iterator<GroupMember> gmemberitr = grp.getMembersIterator();
            Hashtable uhash = new Hashtable();
            while(gmemberitr.hasNext()){
                GroupMember gmember = gmemberitr.next();
                uhash.put(""+gmember.getZUID(),"");
            }
            return uhash;
        }catch(WMSException wmsexp){
            throw wmsexp;
        }catch(Exception exp){
            logger.warning("Exception while getting members grpId"+grpId+"oprZuid"+oprZUID+exp.getMessage());
            throw new WMSException("Unable to get IAMGroupMembers "+exp.getMessage());
        }
    }
    public static java.util.Hashtable getGroupDetails(long grpId) throws WMSException {
        try {
            GroupAPI gapi = CommonIamUtil.getIamGroupAPI();
            Group grp = gapi.getGroup(grpId);
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "GroupAPI", "getGroup(long)", ConfManager.getLocalIP(), 1);
            Iterator<GroupMember> gmemberitr = grp.getMembersIterator();
            // A list keeps the iterator's order and any repeated ZUIDs, unlike the set built by
            // getMembers.
            ArrayList ulist = new ArrayList();
            while(gmemberitr.hasNext()){
                GroupMember gmember = gmemberitr.next();
                ulist.add(""+gmember.getZUID());
            }
            Hashtable details = new Hashtable();
            details.put("grpname",grp.getGroupName());
            // The member ZUIDs are combined into one string by CommonUtil.getString and stored
            // under "grpmembers", next to "grpname".
            details.put("grpmembers",CommonUtil.getString(ulist));
            return details;
        }catch(Exception exp){
        	logger.warning("Exception occurred while getting group details"+exp.getMessage());
            // The caller receives only this fixed message; the cause appears only in the warning
            // log above.
            throw new WMSException("Unable to get IAMGroupDetails");
        }
    }
    public static java.util.Hashtable getGroupDetails(long grpId,long oprZUID) throws WMSException {
        try {
            GroupAPI gapi = CommonIamUtil.getIamGroupAPI();
            Group grp = gapi.getGroup(grpId);
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "GroupAPI", "getGroup(long)", ConfManager.getLocalIP(), 1);
            // The membership check happens before the member list is built, just as in the
            // two-argument getMembers.
            if(grp.isGroupMember(oprZUID) == false){
                throw new WMSException("Opr User "+oprZUID+" not a member of the group "+grpId);
            }
            Iterator<GroupMember> gmemberitr = grp.getMembersIterator();
            ArrayList ulist = new ArrayList();
            while(gmemberitr.hasNext()){
                GroupMember gmember = gmemberitr.next();
                ulist.add(""+gmember.getZUID());
            }
            Hashtable details = new Hashtable();
            details.put("grpname",grp.getGroupName());
            details.put("grpmembers",CommonUtil.getString(ulist));
            return details;
        }catch(Exception exp){
        	logger.warning("Exception occurred while getting group details"+exp.getMessage());
            throw new WMSException("Unable to get IAMGroupDetails");
        }
    }
}
