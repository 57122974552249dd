/*
 * Finds the directory org that an app account or service org belongs to, and hands user operations
 * to ZohoOneAPIUtil. getCurrentDirectoryAccount reuses the request bundle's org when it is a
 * directory. Otherwise it takes the current app account or service org, maps it to a directory id
 * with getAssociatedDirectoryId, and loads that org by id. The user methods only forward their
 * arguments.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZohoDirectoryUtil {

    /**
     * Records from this class are logged under ZohoOneAPIUtil's logger name.
     */
    private static final Logger LOGGER = Logger.getLogger(ZohoOneAPIUtil.class.getName());

    /**
     * Picks the lookup by org type: app account types read the directory zaaid from the
     * AppAccount, all others from the ServiceOrg, so the -1 start value is always replaced by the
     * getter's result.
     */
    public static long getAssociatedDirectoryId(int orgType, long zaaid) throws ZohoOneException {
        long parentZaaid = -1;
        if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
            AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
            parentZaaid = aa.getDirectoryZaaid();
        } else {
            ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
            parentZaaid = sorg.getDirectoryZaaid();
        }
        return parentZaaid;
    }

    public static ZohoOneOrg getCurrentDirectoryAccount() throws Exception {
        ZohoOneOrg zoRequestBundleOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();
        // A bundled org that is not a directory is skipped, and the directory is resolved again
        // from the current account.
        if (zoRequestBundleOrg != null && zoRequestBundleOrg.isDirectory()) {
            return zoRequestBundleOrg;
        }

        int orgType = -1;
        long zaaid = -1;
        AppAccount aa = IAMUtil.getCurrentAppAccount();
        ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();
        // The app account is checked first, so it wins when both are present; for a service org
        // its ZSOID serves as the zaaid.
        if (aa != null) {
            orgType = aa.getOrgType();
            zaaid = aa.getZAAID();
        } else if (sorg != null) {
            orgType = sorg.getOrgType();
            zaaid = sorg.getZSOID();
        }
        // Neither an app account nor a service org is current, so there is nothing to resolve.
        if (zaaid == -1) {
            return null;
        }
        return getDirectoryAccount(orgType, zaaid);
    }

    public static ZohoOneOrg getDirectoryAccount(int orgType, long zaaid) throws Exception {
        long associatedOrgId = getAssociatedDirectoryId(orgType, zaaid);
        // An id of -1 means no directory, so null is returned without a lookup.
        if (associatedOrgId == -1) {
            return null;
        }
        ZohoOneOrg zoOrg = getDirectoryAccountById(associatedOrgId);
        if (zoOrg == null) {
            // Both the input id and the directory id are logged, since the directory id matched no
            // org.
            LOGGER.log(Level.WARNING, "Unknown ZohoONE Org. ZSOID : {0}, ZohoOne ZAAID : {1}", new Object[]{zaaid, associatedOrgId});
            return null;
        }
        return zoOrg;
    }

    public static ZohoOneOrg getDirectoryAccountById(long zohoOneOrgId) throws Exception {
        return ZohoOneAPIUtil.getZohoOneOrgByOrgId(zohoOneOrgId);
    }

	/**
	 * 
	 * @param zoOrg
	 * @param zuids
	 * @param emails
	 * @param currentUserId
	 * @param appName
	 * @param zaaid
	 * @param params
	 * @return 
	 * @throws Exception
	 */
    public static boolean activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, JSONObject params) throws Exception {
        return ZohoOneAPIUtil.activateUsers(zoOrg, zuids, emails, currentUserId, appName, zaaid, params);
    }

    public static JSONObject addUser(ZohoOneOrg zoOrg, String appName, long zaaid, String emailId, String firstName, String lastName, JSONObject otherParams) throws Exception {
        return ZohoOneAPIUtil.addUser(zoOrg, appName, zaaid, emailId, firstName, lastName, otherParams);
    }

	public static JSONObject confirmPendingUser(ZohoOneOrg zoOrg,String appName,long zsoid,String emailId,JSONObject params) throws ZohoOneException {
		 return ZohoOneAPIUtil.confirmPendingUser(zoOrg, appName, zsoid, emailId, params);
	}
	
	public static String getSSOUrl(ZohoOneOrg zoOrg,String appName, long zaaid,String redirectURL, String params) throws ZohoOneException {
		return ZohoOneAPIUtil.getSSOUrl(zoOrg, appName, zaaid, redirectURL, params);
	}
}
