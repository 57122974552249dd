package com.zoho.accounts.cache;

import com.adventnet.iam.IAMUtil;

// Builds the cache keys (MemCacheKey objects) for accounts, domains, groups, users and app accounts,
// and includes a helper that joins ticket parts into a lowercase entry string.
public enum MemCacheConstants {

    /**
     * The enum declares no constants, so it cannot be instantiated and serves only as a holder for
     * the static key builders.
     */
    ;

    /**
     * Numeric ids are turned into decimal text by string concatenation, e.g. zgid 1001 gives
     * "1001" followed by the suffix text. The suffix constant is passed again as the second
     * argument.
     */
    public static MemCacheKey getGroupMembersCountKey(long zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBERS_COUNT_SUFFIX;

        return new MemCacheKey(zgid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getSubGroupCountKey(long zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SUB_GROUP_COUNT_SUFFIX;

        return new MemCacheKey(zgid + suffix.getSuffix(), suffix);
    }

    /**
     * The zoid and domain name go into the key as given, with no case folding. "Example.com" and
     * "example.com" therefore give separate keys, and a null argument becomes the text "null".
     */
    public static MemCacheKey getAuthDomainIPListKey(String zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_IP_LIST_SUFFIX;

        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainUsersKey(long zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_USERS_SUFFIX;

        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPolicyKey(long zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_POLICY_SUFFIX;

        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainMFAPolicyKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_MFA_POLICY_SUFFIX;

        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPwdPolicyKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_PWD_POLICY_SUFFIX;

        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPwdPolicyVOKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_PWD_POLICY_VO_SUFFIX;

        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    /**
     * The parts are joined in the order zaid, domain, client zid. Changing the order gives
     * different key text for the same inputs.
     */
    public static MemCacheKey getAuthDomainClientWhiteListedKey(String zaid,String domainName,String clientZid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_CLIENT_WHITELISTED;

        return new MemCacheKey(zaid + "_" + domainName + "_" + clientZid + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getTrustedDomainsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TRUSTED_DOMAINS_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getISCTicketLastAccessedTimeKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USAGE_TIME_SUFFIX;
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPasswordSetTimeKey(long ZUID) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZUID_PASSWORD_SETTIME_SUFFIX;
        return new MemCacheKey(ZUID+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getCryptoSecretKey(String keyLabel) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRYPTO_SECRET_SUFFIX;
        return new MemCacheKey(keyLabel+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAgentKeyPairKey(String oauthAppGroupID, int keyType) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AGENT_KEY_PAIR_SUFFIX;
        return new MemCacheKey(oauthAppGroupID + "_" + keyType + suffix.getSuffix(), suffix);
    }
    /**
     * Routed through the String overload so a numeric id gets the same isValidZid check and can
     * also yield null.
     */
    public static MemCacheKey getOrgLogoExistKey(long zoid)
    {
        return getOrgLogoExistKey(String.valueOf(zoid));
    }

    /**
     * Returns null instead of a key when IAMUtil.isValidZid rejects the id, so callers must check
     * for null before using the key.
     */
    public static MemCacheKey getOrgLogoExistKey(String zoid)
    {
        if(!IAMUtil.isValidZid(zoid))
        {
            return null;
        }
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOGO_EXIST_SUFFIX;

        return new MemCacheKey(zoid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getOrgLogoKey(String zaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_LOGO_SUFFIX;

        // This key has "_" between the id and the suffix, unlike the other single-id keys here.
        // Adding or dropping it changes every key this method builds.
        return new MemCacheKey(zaid + "_" +suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountFinancialSettingsKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_FINANCIAL_SETTINGS_SUFFIX;

        return new MemCacheKey(zaaid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountPreferenceKey(long zaaid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_PREFERENCE_SUFFIX;

        return new MemCacheKey(zaaid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountConfigKey(long zaaid, String serviceName, String configName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_CONFIGURATION_SUFFIX;

        return new MemCacheKey(zaaid + "_" + serviceName + "_" + configName + suffix.getSuffix(), suffix);
    }

    /**
     * Shares APPACCOUNT_CONFIGURATION_SUFFIX with getAppAccountConfigKey, with orgType first
     * instead of zaaid. Both use three "_"-joined parts, so the order of parts is what separates
     * them.
     */
    public static MemCacheKey getAppAccountConfigurationKey(int orgType, String zaaid, String configName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_CONFIGURATION_SUFFIX;

        return new MemCacheKey(orgType + "_" + zaaid + "_" + configName + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getISCTicketUsageTimeListKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USAGE_TIME_LIST_SUFFIX;
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPhotoKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PHOTO_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserOpenIDEmailsKey(long zuid, int idp) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IAM_OPENID_SUFFIX;
        return new MemCacheKey(zuid+"_"+idp+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPropsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PROPS_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserSystemPropsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_SYSTEM_PROPS_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPrimaryMobileKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PRIMARY_MOBILE_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAllUserMobilesKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_MOBILE_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    /**
     * Takes the zuid as a String, unlike the long-based user keys above. A value with leading
     * zeros or spaces gives different key text from the same number passed as a long.
     */
    public static MemCacheKey getHasVerifiedMobileKey(String zuid) {

        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_HAS_VERIFIED_MOBILE_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    /**
     * Shares ORG_INVITATIONS_SUFFIX with getOrgInvitationsKey, which adds "_" and the invite
     * status. For zoid 7 this gives "7" plus the suffix, and the status form gives "7_1" plus the
     * suffix for status 1.
     */
    public static MemCacheKey getUserInvitationsKey(long zoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_INVITATIONS_SUFFIX;
        return new MemCacheKey(zoid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getOrgInvitationsKey(long zoid, int inviteStatus) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_INVITATIONS_SUFFIX;
        return new MemCacheKey(zoid + "_" + inviteStatus + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getUserInvitationKey(long zoid, String emailId)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_EMAIL_INVITATION_SUFFIX;
        return new MemCacheKey(zoid + "_" +emailId + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupLogoExistKey(long zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_LOGO_EXIST_SUFFIX;

        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupLogoKey(String zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_LOGO_SUFFIX;

        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getSubGroupKey( long zgid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.HAS_SUB_GROUP_SUFFIX;
        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupPropertyKey( long zgid, String propName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_PROPERTY_SUFFIX;

        return new MemCacheKey(zgid + "_"+ propName + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getServiceOrgLogoKey(long zsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICE_ORG_LOGO_SUFFIX;
        return new MemCacheKey(zsoid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getServiceOrgLogoInfoKey(int orgType, long zsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_LOGO_INFO_SUFFIX;
        return new MemCacheKey(orgType + "_"+zsoid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupsWithServiceResourceIdKey(long zoid, long serviceResourceId)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPS_SYNC_WITH_SRID_SUFFIX;

        return new MemCacheKey(zoid + "_" +serviceResourceId +  suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getGroupSyncSettingsWithAppIdKey(long zoid,long zgid, int appId)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_APPID_SUFFIX;

        return new MemCacheKey(zoid + "_" +zgid +"_" + appId +  suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getGroupSyncSettingsWithAppIdResourceTypeKey(long zoid,long zgid, int appId, int serviceResourceType)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_APPID_SRTYPE_SUFFIX;

        return new MemCacheKey(zoid + "_" +zgid +"_" + appId +  "_"+ serviceResourceType+ suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getGroupSyncSettingsStatusKey(long zoid,long zgid, boolean isEnabled)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_SYNC_STATUS;

        // The flag is written as "true" or "false", so enabled and disabled settings for the same
        // group get separate keys.
        return new MemCacheKey(zoid + "_" +zgid +"_" + isEnabled +  suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getServiceOrgAddressKey(int orgType,long zsoid, int addressType)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_ADDRESS_SUFFIX;
        return new MemCacheKey(orgType+"_"+zsoid+"_"+addressType+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountKey(long zaid, long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        return new MemCacheKey(zaid + "_" + zaaid + suffix.getSuffix(), suffix);
    }

    /**
     * Shares APPACCOUNT_SUFFIX with both getAppAccountKey overloads and getAllAppAccountsListKey.
     * Entries under that suffix are told apart only by the leading parts, and this key has the
     * same two-part "X_Y" shape as getAppAccountKey(zaid, zaaid).
     */
    public static MemCacheKey getAppAccountVOKey(int type, long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        return new MemCacheKey(type + "_" + zaaid + suffix.getSuffix(), suffix);


    }

    public static MemCacheKey getAllAppAccountsListKey(int type, long zaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        return new MemCacheKey(type + "_" + zaid + "_" +zuid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountKeyCredentails(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX_CREDENTAILS;

        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAppAccountKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }

    /**
     * Both ids are Strings and are not checked here. A null becomes "null" inside the key.
     */
    public static MemCacheKey getUserAppAccountsKey(String zuid,String zarid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPACCOUNTS;

        return new MemCacheKey(zuid + "_" + zarid + suffix.getSuffix(), suffix);
    }
    /**
     * The second part may be either a zaaid or a zsoid. orgType in front is the only part that
     * tells the two kinds apart in the key.
     */
    public static MemCacheKey getAppServiceInvitationTemplatesListKey(int orgType, String zaaidOrZsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_INVITATION_TEMPLATES_LIST_SUFFIX;

        return new MemCacheKey(orgType + "_" + zaaidOrZsoid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppServiceInvitationTemplateKey(int orgType, String zaaidOrZsoid, long templateID)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_INVITATION_TEMPLATE_SUFFIX;

        return new MemCacheKey(orgType + "_" + zaaidOrZsoid + "_" + templateID + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountMemberKey(long zaid, long zaaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_MEMBER_SUFFIX;

        return new MemCacheKey(zaid + "_"+ zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }
    /**
     * Same suffix and the same three-part shape as the (zaid, zaaid, zuid) overload. Only the
     * value in the first position differs.
     */
    public static MemCacheKey getAppAccountMemberKey(int type, long zaaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_MEMBER_SUFFIX;

        return new MemCacheKey(type + "_"+ zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAppAccountsKey(long zaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_SUFFIX;

        return new MemCacheKey(zaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountsUserKey(long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPACCOUNT_SUFFIX;

        return new MemCacheKey(zuid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAllAppAccountsForServiceKey(long zaid, String serviceName, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_APP_SUFFIX;
        return new MemCacheKey(zaid + "_"+ serviceName + "_" + zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAppAccountsForAppKey(String serviceName, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_SERVICE_SUFFIX;
        return new MemCacheKey(serviceName + "_" + zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getIsServiceAdminKey(long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX;

        return new MemCacheKey(zuid + suffix.getSuffix(), suffix);
    }

    /**
     * Shares IS_SERVICE_ADMIN_SUFFIX with the zuid-only overload. This form adds the zaid in
     * front, e.g. zaid 5 and zuid 9 give "5_9" plus the suffix.
     */
    public static MemCacheKey getIsServiceAdminKey(long zaid,long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX;

        return new MemCacheKey(zaid + "_" + zuid+ suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getZAIDZAAIDKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZAAID_ZAID_SUFIX;

        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }

    /**
     * All three getDefaultAppAccountKey overloads share one suffix but order their parts
     * differently. This one is service, zuid, environment; the next is zaid, service, zuid; the
     * last is type, zuid. Use the same overload when writing and reading an entry.
     */
    public static MemCacheKey getDefaultAppAccountKey(long zuid,String serviceName, int environment)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        // The environment is added last, after the service and zuid, so each environment gets its
        // own default entry.
        return new MemCacheKey(serviceName + "_" +zuid + "_" + environment + suffix.getSuffix(), suffix);

    }

    public static MemCacheKey getDefaultAppAccountKey(long zaid, long zuid, String serviceName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        return new MemCacheKey(zaid + "_" +serviceName + "_"+ zuid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getDefaultAppAccountKey(int type, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        return new MemCacheKey(type + "_" + zuid + suffix.getSuffix(), suffix);
    }

    /**
     * Joins the values with "_" and lowercases the result, e.g. ("AB", 12, null) gives
     * "ab_12_null". A null value becomes the text "null" and is not skipped. With no values the
     * loop appends nothing and the result is "".
     */
    public static String getTicketEntry(Object... values)
    {
        StringBuilder ticketBuilder = new StringBuilder();

        for(Object value : values)
        {
            ticketBuilder.append(value).append("_");
        }

        String genTicketValue = ticketBuilder.toString();

        // Only the one "_" added after the last value is removed. The check fails only when there
        // were no values. If a value itself ends in "_", that underscore stays.
        if(genTicketValue.endsWith("_"))
        {
            genTicketValue = genTicketValue.substring(0, genTicketValue.length() - 1);
        }

        // Uses the default locale, so the same input can lowercase differently on a JVM with
        // another default locale. The cache keys built in this enum are not lowercased, so their
        // case is kept as given.
        return genTicketValue.toLowerCase();
    }

    public static MemCacheKey getISCTicketClearableKeysListKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_CLEARABLE_KEYSLIST_SUFFIX;
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAccountMemberKey(long zaaid, long zuid,String appName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_MEMBER_SUFFIX;

        return new MemCacheKey(zaaid + "_"+zuid+ "_" + appName + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAllAppAccountsServiceKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_ALL_SERVICE_SUFFIX;

        // The same zaaid is written twice, e.g. 42 gives "42_42" plus the suffix. Any other code
        // that builds this key by hand must repeat it the same way.
        return new MemCacheKey(zaaid + "_"+zaaid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAccountsMemberForUser(long zaaid,long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_ALL_SERVICE_USER_SUFFIX;

        return new MemCacheKey(zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountsServiceKey(long zaaid, String sName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_SUFFIX;

        return new MemCacheKey(zaaid + "_"+ sName + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountsServiceKeyForUser(long zaaid, long zuid, String sName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_USER_SUFFIX;

        return new MemCacheKey(zaaid + "_"+ zuid + "_" + sName + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAccountMemberListKey(long zaaid,String appName,int appMemberStaus)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_MEMBER_LIST_SUFFIX;
        // The member status is the last part before the suffix, so each status value has its own
        // cached list for the same account and app.
        return new MemCacheKey(zaaid+"_"+appName+"_"+appMemberStaus+suffix.getSuffix(),suffix);
    }

}
