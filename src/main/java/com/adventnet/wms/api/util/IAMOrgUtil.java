/*
 * Lists the users of an org through OrgAPI.getOrgUsersIterator(orgId, 1) and returns their ZUIDs
 * as keys of a Hashtable whose values are empty strings. The two-argument form additionally
 * requires oprZUID to be among those users. Each call records one "iam_calls" stat entry once the
 * iterator has been obtained. Any failure is logged and rethrown as a WMSException that carries
 * the org id and the cause message.
 */
package com.adventnet.wms.api.util;

import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.User;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class IAMOrgUtil {
    private static final Logger logger = Logger.getLogger(IAMOrgUtil.class.getName());
    public static java.util.Hashtable getMembers(long orgId) throws WMSException {
        try {
            OrgAPI oapi = CommonIamUtil.getIamOrgAPI();
            // The second argument to getOrgUsersIterator is a fixed 1 in both overloads.
            Iterator<User> useritr = oapi.getOrgUsersIterator(orgId,1);
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "OrgAPI", "getOrgUsersIterator(long,int)", ConfManager.getLocalIP(), 1);
            Hashtable uhash = new Hashtable();
            while(useritr.hasNext()){
                User u = useritr.next();
                uhash.put(""+u.getZUID(),"");
            }
            return uhash;
        }catch(Exception exp){
            logger.warning("Exception occurred while getting members for orgid"+orgId+" "+exp.getMessage());
            throw new WMSException("Unable to get OrgMembers ["+orgId+"]"+exp.getMessage());
        }
    }
    public static java.util.Hashtable getMembers(long orgId,long oprZUID) throws WMSException {
        try {
            OrgAPI oapi = CommonIamUtil.getIamOrgAPI();
            Iterator<User> useritr = oapi.getOrgUsersIterator(orgId,1);
            StatsManager.addData("iam_calls", ConfManager.getProductId(), "OrgAPI", "getOrgUsersIterator(long,int)", ConfManager.getLocalIP(), 1);
            Hashtable uhash = new Hashtable();
            while(useritr.hasNext()){
                User u = useritr.next();
                uhash.put(""+u.getZUID(),"");
            }
            // Membership is checked only after the full user list has been built. The lookup uses
            // the same ""+ string form as the keys, so a ZUID matches only if both strings are
            // identical.
            if(uhash.get(""+oprZUID)==null){
                throw new WMSException("Opr User "+oprZUID+" not a member of the org "+orgId);
            }
            return uhash;
        }catch(Exception exp){
            logger.warning("Exception occurred while getting members for orgid"+orgId+" oprzuid"+oprZUID+" "+exp.getMessage());
            throw new WMSException("Unable to get OrgMembers ["+orgId+", "+oprZUID+"] "+exp.getMessage());
        }
    }
	
}
