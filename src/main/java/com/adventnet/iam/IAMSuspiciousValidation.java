/*
 * Decides how a session reacts when a request's attributes differ from those captured at sign-in.
 * Each SuspiciousAttributes constant carries a bit position and a sign-out audit operation.
 * isLogoutEnabled checks a server-wide configured list first, then the bit for the attribute in
 * the organization policy. isReloginEnabled returns false by default and is overridden only for
 * USER_AGENT. isUserAgentMismatch parses two user-agent strings and compares only the fields named
 * in configuration.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;

import java.util.BitSet;
import java.util.List;
import java.util.logging.Logger;

public class IAMSuspiciousValidation {
    static final Logger LOGGER = Logger.getLogger(IAMSuspiciousValidation.class.getName());

    public static enum SuspiciousAttributes {
        /**
         * Relogin after a user-agent mismatch is refused for client portal users unless
         * configuration enables it, and for users whose email domain is on the
         * verification-excluded list. Otherwise a global switch allows it, and failing that the
         * organization policy decides.
         */
        USER_AGENT(0, AccountsConstants.AuditOperation.SIGN_OUT_USERAGENT_MISMATCH) {
            @Override
            public boolean isReloginEnabled(final User user) throws IAMException {
                if ((!AccountsConfiguration.getConfigurationTyped("enable.relogin.clientuser", false) && user.isClientPortalUser())|| isZohoTestUser(user.getContactEmail())) {
                    return false;
                } else if (AccountsConfiguration.getConfigurationTyped("enable.useragent.relogin", false)) {
                    return true;
                } else {
                    OrgPolicy orgPolicy= null;
                    // The assignment inside the condition fetches the policy only for org users. A
                    // missing policy means no relogin.
                    return (user.isOrgUser() && (orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID())) != null)  && orgPolicy.isReloginEnabledOnUserAgentMismatch();
                }
            }
        }, IP_LOCATION(1, AccountsConstants.AuditOperation.SIGN_OUT_IP_LOCATION_MISMATCH);
        

        private AccountsConstants.AuditOperation signoutAudit;
        /**
         * Bit position of this attribute inside the organization policy's suspicious-attributes
         * integer.
         */
        private int val;

        SuspiciousAttributes(final int val, final AccountsConstants.AuditOperation signoutAudit) {
            this.val = val;
            this.signoutAudit = signoutAudit;
        }

        public int getValue() {
            return this.val;
        }

        public AccountsConstants.AuditOperation getSignoutAuditOperation() {
            return this.signoutAudit;
        }

        public String getName() {
            return this.name().toLowerCase();
        }
        
        public boolean isReloginEnabled(final User user) throws IAMException {
            return false;
        }

        public boolean isLogoutEnabled(final User user) throws IAMException {
            // A server-wide comma-separated list of lowercase names, such as user_agent or
            // ip_location, forces logout whatever the policy says.
            if(AccountsConfiguration.SUSPICIOUS_ATTRIBUTES_FOR_LOGOUT.checkCommaSpearatedList(getName(), false)) {
                return true;
            }
            OrgPolicy policy = user.isOrgUser() ? IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID()) : null;
            // A value of zero or less means the organization chose no attributes. Otherwise the
            // value is turned into a bit set, and the bit at this attribute's position decides.
            if(policy != null && policy.getSuspiciousAttributes() > 0) {
                BitSet b = AccountsUtil.toBitSet(policy.getSuspiciousAttributes());
                return b.get(this.getValue());
            }
            return false;
        }
    }
    

    /**
     * Anything that is not a valid email returns false, so only well-formed addresses are looked
     * up in the verification-excluded domain list.
     */
    public static boolean isZohoTestUser(String emailid) {
        if (IAMUtil.isValidEmailId(emailid)) {
            String domain = IAMUtil.getDomainFromEmail(emailid);
            return AccountsConfiguration.VERIFICATION_EXCLUDED_DOMAINS.checkCommaSpearatedList(domain, false);
        } else {
            return false;
        }
    }

    
    /**
     * Returns true only when all of these hold: both strings are valid, validation is enabled (it
     * is on by default), the strings differ, and at least one configured field differs after
     * parsing. Identical strings, an empty or missing field list, or field names outside the six
     * handled here all give false.
     */
    public static boolean isUserAgentMismatch(String currentUserAgentStr, String signinUserAgentStr) throws IAMException {
        if (IAMUtil.isValid(currentUserAgentStr) && IAMUtil.isValid(signinUserAgentStr)) {
            if(AccountsConfiguration.getConfigurationTyped("enable.useragent.validation", true) && !currentUserAgentStr.equals(signinUserAgentStr)) {
                UserAgent currentUserAgent = new UserAgent(currentUserAgentStr);
                UserAgent signinUserAgent = new UserAgent(signinUserAgentStr);
                List<String> paramsToCheck = AccountsConfiguration.ALLOWED_REAUTH_USERAGENT_FIELDS.getPartitionedValueAsList();
                if(paramsToCheck != null && !paramsToCheck.isEmpty()) {
                    for(String param : paramsToCheck) {
						// Starts true so that an unrecognized field name counts as a match and is
						// skipped.
						boolean equals = true;
                        switch(param.toLowerCase()) {
                            case "devicetype":
                                equals = currentUserAgent.getDeviceType().equals(signinUserAgent.getDeviceType());
                                break;
                            case "devicename":
                                equals = currentUserAgent.getDeviceName().equals(signinUserAgent.getDeviceName());
                                break;
                            case "browsername":
                                equals = currentUserAgent.getBrowserName().equals(signinUserAgent.getBrowserName());
                                break;
                            case "osname":
                                equals = currentUserAgent.getOsName().equals(signinUserAgent.getOsName());
                                break;
                            case "browsermajorversion":
                                equals = currentUserAgent.getBrowserMajorVersion() == signinUserAgent.getBrowserMajorVersion();
                                break;
                            case "browserminorversion":
                                equals = currentUserAgent.getBrowserMinorVersion() == signinUserAgent.getBrowserMinorVersion() ;
                                break;
                        }
						// The first field that differs decides the result, and the remaining
						// fields are not checked.
						if(!equals) {
							return true;
						}
                    }
                }
            } 
        }
        return false;
    }
}
