/*
 * Reads details of the current user and service through IAMUtil and IAMProxy: the logged-in ZUID,
 * the user's ticket and the current service name. It also returns a signature from
 * SecurityUtil.sign.
 */
package com.zoho.acs.api.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.acs.api.common.ACSException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonIamUtil {
    private static Logger logger = Logger.getLogger(CommonIamUtil.class.getName());
    
    public CommonIamUtil () {
        
    }
    
    public static String getLoginZUID() throws ACSException {
        String zuid = null;
        try {
            // A null current user or any other failure is logged and rethrown as an ACSException
            // that does not carry the cause.
            zuid = ""+IAMUtil.getCurrentUser().getZUID();
            return zuid;
        } catch (Exception exp) {
           logger.log(Level.INFO, "[ACSAPI] VNR --> error while getting login zuid from IAM, error="+exp.getMessage(), exp);
           throw new ACSException("Unable to getLoginZUID");
        }
    }
    
    public static String getTicket() {
        // Casting through Object compiles whatever the type is. At run time the user object must
        // be a Ticket, or a ClassCastException is thrown, and nothing here catches it.
        Ticket ticketObj = (Ticket) (Object) IAMUtil.getCurrentUser();
        String ticket = ticketObj.getTicket();
        return ticket;
    }
    
    public static String getServiceName() {
        IAMProxy proxy = IAMProxy.getInstance();
        String serviceName = proxy.getCurrentServiceName();
        return serviceName;
    }
    
    public static String getISCSignature() throws Exception {
        return SecurityUtil.sign();
    }
}
