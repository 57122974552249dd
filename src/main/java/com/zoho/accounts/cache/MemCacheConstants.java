/*
 * Names the cache areas the program stores data in and builds every cache key it uses. Each outer
 * constant maps to a default pool name and an agent-sync flag. Outside the accounts service,
 * getPoolName swaps in pool names fetched once from the IAM cache API and held in one static map
 * shared by all constants, until clearPoolNames drops it. The nested MemCacheSuffixConstants enum
 * holds a default suffix and mutable flags per key type; init overwrites suffixes from a loaded
 * map and may switch caching off by configured patterns, so it should run before keys are built if
 * those overrides are to apply. The static factory methods join identifiers with underscores,
 * append the current suffix from getSuffix and wrap the text in a MemCacheKey, usually together
 * with its suffix constant; several return null for a -1 or invalid id, and a few derive the
 * identifier from the current request's OAuth token or ticket.
 */
package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// Maps each cache constant to its pool name and agent-sync flag.
public enum MemCacheConstants {

	/**
	 * Each constant's argument is its default pool name. Many constants share one pool, such as
	 * all those mapped to "org" or "user", so getPools has to collapse duplicates. Constants built
	 * with only a pool name keep agentCache false.
	 */
	NULL_KEY("NULL"),
	USER("user"),
	USER_SERVICE("user"),
	USER_ADDRESS("user"),
	ORG("org"),
	ORG_POLICY("org"),
	ORG_GROUP("org"),
	ALLOWED_IP("org"),
	/**
	 * The four AGENT_ constants use the two-argument constructor with true, so syncWithAgent
	 * returns true for them and for no other constant. Their pools are the same plain names other
	 * constants use, such as "user" and "org".
	 */
	AGENT_USER("user",true),
	AGENT_ORG("org",true),
	AGENT_GROUP("group",true),
	AGENT_TICKET("ticket",true),
	OPENID("ticket"),
	ORG_LOCATION("org"),
	ORG_DOMAIN("org"),
	PASSWORD_POLICY("org"),
	ENTERPRISE("org"),
	GROUP("group"),
	TICKET("ticket"),
	OAUTH("oauth"),
	OAUTH_ACS("oauth_acs"),
	SERVICEORG("serviceorg"),
	PHOTO("photo"),
	IAM_OPENID("user"),
	/**
	 * Pool names are plain strings chosen per constant, so a constant's name does not decide its
	 * pool: GENERAL lands in "group" and CRYPTO in "photo".
	 */
	GENERAL("group"),
	ANNOUNCEMENT("optionalpool"),
	USERLITE("user"),
	AUTHDOMAIN("org"),
	APPACCOUNT("serviceorg"),
	CRYPTO("photo"),
	INVITE_EMAILID_DETAILS("org"),
	OPTIONAL_POOL("optionalpool"),
	/**
	 * getOptionalPool returns this constant instead of OPTIONAL_POOL when RESTUtil reports
	 * read-only mode.
	 */
	OPTIONAL_POOL_RO("optionalpool_ro"),
	ZC_PHOTO("zc_photo"),
	CONTACTS("contacts"),
	CONTACTS_SORTEDSET ("zc_s"),
	AUDIT("auditpool"),
	CLIENT("optionalpool"),
	USER_AUX("user_aux"),
	TICKET_AUX("ticket_aux"),
	PUSH("push"),
	ROUTING_POLICY("auth_policy"),
	CONDITIONAL_POLICY("auth_policy"),
	CONDITIONAL_ACCESS("auth_policy"),
	AUTHDOMAIN_VO("auth_policy"),
	PASSWORD_POLICY_VO("auth_policy"),
	STATSPOOL("statspool"),
	FILE("file"),
	ZC_CACHE_POOL("zc_cache_pool"),
	AUXILIARY("auxiliarypool");
	
	/**
	 * Default pool set once by the constructor. getPoolName returns it unless the shared override
	 * map has an entry under this constant's name.
	 */
	private String pool = null;
	/**
	 * Stays false unless the two-argument constructor passes true; read back through
	 * syncWithAgent.
	 */
	private boolean agentCache = false;
	/**
	 * One map shared by every constant, keyed by constant name (for example "USER") and holding
	 * the pool name to use instead of the default. Null means not loaded yet: getPoolName fills it
	 * lazily, and clearPoolNames sets it back to null to force a reload.
	 */
	private static VOMap<String> cachePoolNames = null;
	/**
	 * Same literal that getMemCacheConstantsKey uses as a whole key.
	 */
	public static final String MEMCACHE_CONSTANTS_KEY="memcache_constants";
	 /**
	  * Used by most constants; leaves agentCache at its false default.
	  */
	 MemCacheConstants(String pool)
	{
		this.pool= pool;
	}
	 
	 /**
	  * Chains to the one-argument constructor for the pool, then records the agent-sync flag.
	  */
	 MemCacheConstants(String pool, boolean cache)
	{
		this(pool);
		this.agentCache = cache;
	}
	 
	 /**
	  * Resolves the pool name in two ways. In the accounts service the default pool comes back
	  * with no lookup. Elsewhere the override map is loaded on first use, and an entry under
	  * name() wins over the default.
	  */
	 public String getPoolName() {
		 if(!IAMProxy.isAccountsService()) {
			 if(cachePoolNames==null) {
				 // Double-checked locking on the enum class: the outer null check skips the lock
				 // once the map exists, and the inner one stops a thread that waited on the lock
				 // from fetching the map a second time.
				 synchronized(MemCacheConstants.class) {
					if(cachePoolNames==null) {
						try {
							// Fetches the name-to-pool map from the IAM instance's cache API; this
							// is the only place the map is loaded.
							cachePoolNames = IAMProxy._getIAMInstance().getCacheAPI()._getActualPoolNames();
						}
						catch(Exception ie) {
							// On failure the error is logged and an empty map is stored. Later
							// calls therefore skip the fetch and fall back to default pools until
							// clearPoolNames is called.
							LOGGER.log(Level.SEVERE, "Exception when initing cache pool names",ie);
							cachePoolNames = new VOMap<String>();
						}
					}
				 }
			 }
			 // The shared field is read once into a local, so a concurrent clearPoolNames cannot
			 // turn it null between the containsKey check and the get.
			 VOMap<String> names = cachePoolNames;
			 // Example: if the loaded map holds "USER" -> "user2", USER.getPoolName() gives
			 // "user2", while USER_SERVICE, which is absent from the map, still gives its default
			 // "user".
			 if(names!=null && names.containsKey(this.name())) {
				 return names.get(this.name());
			 }
		 }
		 // Reached in the accounts service, or when the override map has no entry for this
		 // constant.
		 return pool;
	 }
	 
	 /**
	  * Drops the loaded overrides, and the next getPoolName call outside the accounts service
	  * fetches them again. Calls already holding the old map in their local copy finish with it.
	  */
	 public static void clearPoolNames() {
		 cachePoolNames = null;
	 }
	 
	/**
	 * Collects the distinct pool names of all constants, with overrides applied through
	 * getPoolName. The HashSet collapses constants that share a pool, so "user" appears once even
	 * though several constants map to it.
	 */
	public static HashSet<String> getPools(){
		HashSet<String> result = new HashSet<String>();
		for(MemCacheConstants pool : MemCacheConstants.values()) {
			// Names that IAMUtil.isValid rejects are skipped. getPoolName is called again for the
			// add and returns the same value unless the override map changes in between.
			if(IAMUtil.isValid(pool.getPoolName())) {
				result.add(pool.getPoolName());
			}
		}
		return result;
	}
	
	/**
	 * True only for the four AGENT_ constants built with the flag set.
	 */
	public boolean syncWithAgent()
	{
		return this.agentCache;
	}
	
	/**
	 * Shared logger, used by getPoolName here and by init in the nested suffix enum.
	 */
	public static final Logger LOGGER = Logger.getLogger(MemCacheConstants.class.getName());


	

	/**
	 * One constant per key type. Each holds a default suffix plus mutable settings: a loaded
	 * suffix override and several flags. Because enum constants are process-wide singletons, these
	 * settings are shared by every thread and every caller. init fills the overrides from a loaded
	 * map, and the key builders read the result through getSuffix.
	 */
	public enum MemCacheSuffixConstants
	{

        /**
         * These default suffixes are empty, so before any override a key of this type is just the
         * identifier; for example, getUserZUIDKey(12345) gives "12345".
         */
        ORG_ZOID_SUFFIX(""),
        USER_ZUID_SUFFIX(""),
        TICKET_SUFFIX(""),
        CLIENT_TICKET_SUFFIX("_ct"),
        TP_CLIENT_TICKET_SUFFIX("_ctp"),
        GROUP_ZUID_SUFFIX(""),
        /**
         * Uses the four-argument constructor: key morphing on, "@" as the separator and the delete
         * command off. What morphing does is left to the code that reads isKeyMorphingNeeded and
         * getSeperator.
         */
        USER_EMAIL_SUFFIX("_e.1", true, "@", false),
        /**
         * This default has no leading underscore, so getISCTicketZUIDKey produces keys such as
         * "9_1isc.5".
         */
        ISC_SUFFIX("isc.5"),
        ORG_SCREENNAME_SUFFIX("_sn"),
        ORG_POLICY_SUFFIX("_p.3"),
        ORG_ZUID_LIST_SUFFIX("_ul"),
        ORG_USERS_COUNT_SUFFIX("_oucnt"),
        INVI_USERS_COUNT_MAP_SUFFIX("_iucnt"),
        ORG_GROUPS_COUNT_SUFFIX("_ogcnt"),
        ORG_ZGID_LIST_SUFFIX("_gl"),

        ORG_LOCATION_SUFFIX("_l"),
        ORG_LOCATION_LIST_SUFFIX("_ll.1"),
        ORG_DOMAIN_SUFFIX("_d"),
        ORG_DOMAIN_LIST_SUFFIX("_dl"),
        /**
         * No leading underscore, because getViewEmailsByDomain uses this suffix as the entire key
         * text.
         */
        VIEW_EMAILS_SUBMIT_JOB("viewemail_job"),
        VIEW_EMAILS_DOMAIN_REQUEST("domain_req"),

        SAML_ZOID_SUFFIX("_s_ad"),
        SAML_USERDOMAIN_COUNT_SUFFIX("_s_ud"),
        GROUP_MEMBER_SUFFIX("_gmem"),
        DIRECT_GROUP_MEMBER_SUFFIX("_direct_gmem"),
        DIRECT_GROUP_MEMBER_OBJECT_SUFFIX("_direct_gmem_obj"),
        DIRECT_GROUP_MEMBER_LIST_SUFFIX("_direct_gmeml"),
        PARENT_GROUP_SUFFIX("_parentgrps"),
        DIRECT_PARENT_GROUP_SUFFIX("_direct_parentgrp"),
        SUB_GROUP_SUFFIX("_subgrp"),
        ALL_SUB_GROUP_SUFFIX("_all_subgrps"),
        HAS_SUB_GROUP_SUFFIX("_has_subgrp"),
        GROUP_PROPERTY_SUFFIX("_grp_prop"),
        GROUP_INVITE_MEMBER_SUFFIX("_imem"),
        GROUP_INVITE_MEMBER_EMAIL_SUFFIX("_imem_email"),
        USER_SOID_LIST_SUFFIX("_sg"),

        GENERAL_CAPTCHA_SUFFIX("_c"),

        PASSWORD_POLICY_SUFFIX("_pp"),
        ORG_ALLOWED_IP_SUFFIX("_oaip"),
        ALLOWED_IP_SUFFIX("_uaip"),
        USER_PREFERENCE_SUFFIX("_up.1"),
        USER_SERVICE_SUFFIX("_us"),

        USER_INVITED_ZGID_LIST_SUFFIX("_ig.2"),
        PHOTO_LAST_MODIFIED_TIME_SUFFIX("_plm"),

        IAM_OPENID_SUFFIX("_openid"),
        IAM_BDT_DOMAIN_SUFFIX("_bdtdomain"),
        SCHEDULAR_JOB_ID_KEY_SUFFIX("_sjob"),

        TP_SESSION_TRUSTED_DOMAIN_SUFFIX("_std"),
        /**
         * Used on its own as a whole key by getAllEnterpriseDomainsKey. The two enterprise
         * suffixes below also lack a leading underscore because their builders insert one.
         */
        ENTERPRISE_ALL_DOMAINS_KEY("etr_alldomains"),

        ENTERPRISE_DOMAIN_SUFFFIX("etrdomain"),
        ENTERPRISE_APIKEY_SUFFFIX("etrapikey"),
        
        ZSOID_ORGTYPE_SUFFIX("_zsoid_ot"),
        SESSION_VARIABLE_SUFFIX("_session"),

        ZAID_ZUID_SUFFIX("_zaid_zuid"),
        USED_ACCOUNTS_LIST_SUFFIX("_u_apps_l.2"),
        USED_ACCOUNT_SUFFIX("_u_apps.2"),
        SERVICEORG_BY_ZAID_SUFFIX("_sorgbyzaid"),
        SERVICEORG_SUFFIX("_sorg"),
        /**
         * Four-argument form with no morphing and no separator, but useDeleteCommand returns true
         * for this type.
         */
        SERVICEORG_ALL_LIST_SUFFIX("_all_sorl", false, null, true),
        USER_ALL_SERVICEORG_LIST_SUFFIX("_u_sorgl"),
        SERVICEORG_MEMBER_SUFFIX("_sorgmem"),
        SERVICEORG_MEMBER_LIST_SUFFIX("_sorgmeml"),
        SERVICEORG_MEMBER_COUNT_SUFFIX("_sorgmemcnt"),
        SERVICEORG_DOMAIN_SUFFIX("_sorgd"),

        SERVICEORG_DOMAIN_LIST_SUFFIX("_sorgdl"),
        SERVICEORG_TEMP_ACCESS("_sorgtemp"),
        SERVICEORG_PROPS_SUFFIX("_sorgprops"),
        SERVICEORG_ZAID_LIST_SUFFIX("_sorgzaidl"),
        SERVICEORG_ACCOUNTNAME_LIST_SUFFIX("_sorg_syspropl"),
        SERVICEORG_LIST_BY_SYSTEM_PROPS_SUFFIX("_sorgl_sysprop"),
        SERVICEORG_SUB_ZSOIDS_SUFFIX("_sorg_subzids"),

        INVITED_SERVICEORG_LIST_SUFFIX("_inv_sorgl"),
        SERVICEORG_INVIATATION_DETAILS_SUFFIX("_sorg_inv_d"),

        SERVICE_NAME_SUFFIX("_servicename"),
        SERVICE_ID_SUFFIX("_serviceid"),
        SERVICE_ALL_ORDER_SUFFIX("_allserviceorder"),
        SYSTEM_CONFIG_SUFFIX("_sysconf"),
        TRUSTED_IP_SUFFIX("_tip"),
        MEMCACHE_IP_SUFFIX("_mip"),
        REDIS_IP_SUFFIX("_rip"),
        TICKET_KEYSLIST_SUFFIX("_kl.1"),
        CLIENT_TICKET_KEYSLIST_SUFFIX("_ckl.1"),
        ISCTICKET_USER_SID_SUFFIX("_isc_usr_sid"),
        ISCTICKET_KEYSLIST_SUFFIX("_isckl.2"),
        ISCTICKET_CLEARABLE_KEYSLIST_SUFFIX("_isc_clr_kl"),
        ISCTICKET_SUFFIX("_isc"),
        ISCTICKET_INTERNAL_SUFFIX("_isc_int"),
        SERVICEORG_DEFAULT_SUFFIX("_sorgdef"),
        ZSOID_ZAID_SUFFIX("_zsoid_zaid"),
        USER_SERVICEORGS("_u_sorgs.1"),
        USER_APPACCOUNTS("_u_appaccs_ser"),
        USER_ADDRESS_SUFFIX("_uaddr"),
        USER_WORK_ADDRESS_SUFFIX("_uwaddr"),
        USERLITE_KEY_SUFFIX("_ulite"),
        USER_GROUPS_COUNT_SUFFIX("_ugcnt"),
        USER_ORG_GROUPS_ZGIDS_LIST_KEY_SUFFIX("_uog_zl"),
        USER_DIRECT_GROUPS_ZGIDS_LIST_KEY_SUFFIX("_udg_zl"),
        USER_PERSONAL_GROUPS_ZGIDS_LIST_KEY_SUFFIX("_upg_zl"),
        GROUP_MEMBERS_COUNT_SUFFIX("_gmcnt"),
        SUB_GROUP_COUNT_SUFFIX("_subgrpcnt"),
        AUTHDOMAIN_USERS_SUFFIX("_authd_ul"),
        AUTHDOMAIN_IP_LIST_SUFFIX("_authd_ipl.1"),
        AUTHDOMAIN_MFA_POLICY_SUFFIX("_authd_mfa_p"),
        AUTHDOMAIN_CLIENT_WHITELISTED("_authd_wl"),
        AUTHDOMAIN_POLICY_SUFFIX("_authd_p"),
        AUTHDOMAIN_PWD_POLICY_SUFFIX("_authd_pwd_p"),
        AUTHDOMAIN_PWD_POLICY_VO_SUFFIX("_authd_pwd_p_vo"),
        TRUSTED_DOMAINS_SUFFIX("_td"),
        ISCTICKET_USAGE_TIME_SUFFIX("_iscusage_time"),

        ZUID_PASSWORD_SETTIME_SUFFIX("_zuid_pass_time"),
        ISCTICKET_USAGE_TIME_LIST_SUFFIX("_iscusage_list"),
        ISCTICKET_USAGE_INFO_SUFFIX("_iscusage_info"),
        PARTNER_ACCOUNT_SUFFIX("_ptner_acc"),
        USER_PHOTO_SUFFIX("_u_ph"),
        USER_PROPS_SUFFIX("_u_props.1"),
        USER_SYSTEM_PROPS_SUFFIX("_u_sysprops"),
        USER_PRIMARY_MOBILE_SUFFIX("_u_pm"),
        USER_ALL_MOBILE_SUFFIX("_u_am"),
        ORG_LOGO_EXIST_SUFFIX("_o_lo"),
        ORG_INVITATIONS_SUFFIX("_o_invs"),
        ORG_EMAIL_INVITATION_SUFFIX("_o_e_inv"), 

        ORG_MERGE_INVITATIONS_SUFFIX("_o_m_invs"),
        ORG_MERGE_USERS_MIGRATED_SUFFIX("_o_m_u_mig"),
        GROUP_LOGO_EXIST_SUFFIX("_g_lo"),
        SERVICE_ORG_LOGO_SUFFIX("_so_lo"),
        SERVICEORG_LOGO_INFO_SUFFIX("_so_li"),
        SERVICEORG_ADDRESS_SUFFIX("_sorg_addr"),
        CRYPTO_SECRET_SUFFIX("_crypto"),
        AGENT_KEY_PAIR_SUFFIX("_akp"),

        PREANNOUCEMENT_TEMP_TOKEN_LIST_SUFFIX("_pa_tt_lst"),
        TEMP_TOKEN_SUFFIX("_temp_token"),
        USEREXTENEDEDINFO_SUFFIX("_u_ext_info"),
        USEREXPRYTIME_SUFFIX("_u_exp"),
        USER_SERVICE_PREFERENCE_SUFFIX("_uspref"),
        GROUPS_SYNC_WITH_SRID_SUFFIX("_gsyncsrid"),
        GROUPSYNC_WITH_APPID_SRTYPE_SUFFIX("_gsync_appid_srtype"),
        GROUPSYNC_WITH_APPID_SUFFIX("_gsync_appid"),
        GROUPSYNC_WITH_SYNC_STATUS("_gsync_status"),
        APPACCOUNT_SUFFIX("_aa.1"),
        APPACCOUNT_SUFFIX_CREDENTAILS("_aacre"),
        APPACCOUNT_WITH_SERVICE_SUFFIX("_aa_ser"),
        ALL_APPACCOUNT_WITH_SERVICE_LIST_SUFFIX("_aa_ser_lis"),

        APPACCOUNT_MEMBER_SUFFIX("_aam.1"),
        ACCOUNT_MEMBER_SUFFIX("_am"),
        APPACCOUNT_ALL_SERVICE_SUFFIX("_aaas"),
        APPACCOUNT_ALL_SERVICE_USER_SUFFIX("_aaasu"),
        APPACCOUNT_SERVICE_SUFFIX("_aas"),
        APPACCOUNT_SERVICE_USER_SUFFIX("_aaus"), 
        ACCOUNT_MEMBER_LIST_SUFFIX("_aamlis"),
        ACCOUNT_MEMBER_ROLE_LIST_SUFFIX("_aamrlis"),
        ACCOUNT_MEMBER_COUNT_SUFFIX("_aamcount"),

        USER_ALL_APPACCOUNTS_SUFFIX("_u_aas"), 
        USER_ALL_APPACCOUNT_SUFFIX("_u_aas_m"),
        USER_APPACCOUNT_SUFFIX("_u_aas_memb"),
        USER_ALL_APPACCOUNTS_APP_SUFFIX("_u_a_aas"),
        USER_ALL_APPACCOUNTS_SERVICE_SUFFIX("_u_a_aas_s"),
        USER_DEFAULT_APPACCOUNTS_APP_SUFFIX("_df_aas"),
        APPACCOUNT_SCREENNAME_SUFFIX("_aa_sc"),
        APPACCOUNT_LOGO_SUFFIX("_aa_lo"),
        APPACCCOUNT_POLICY_SUFFIX("_aa_pol"),
        IS_SERVICE_ADMIN_SUFFIX("_u_sadm"),
        ZAAID_ZAID_SUFIX("_zaaid_zaid"),

        /**
         * Four-argument form with morphing on, "#" as separator and useDeleteCommand true. This
         * constant and USER_EMAIL_SUFFIX are the only ones with morphing enabled.
         */
        TICKET_VO_SUFFIX("_tkt", true, "#", true),
        TICKET_AUDIT_SUFFIX("_tkt_a"),
        APPSERVICE_AUDIT_SUFFIX("_as_tkt_a"),
        APPACCOUNT_INVIATATION_SUFFIX("_aai_e"),
        APPACCOUNT_INVIATATION_LIST_SUFFIX("_aai_le"),
        APPACCOUNT_FINANCIAL_SETTINGS_SUFFIX("_aafins"),
        APPACCOUNT_PREFERENCE_SUFFIX("_aapref"),
        APPACCOUNT_CONFIGURATION_SUFFIX("_aaconf"),
        APPACCOUNT_INVIATION_DETAILS_SUFFIX("_aainvdet"),
        APPACCOUNT_INVIATION_LIST_SUFFIX("_aainvlis"),
        APPACCOUNT_EXTERNAL_ZAAIDS_LIST_SUFFIX("_exaa_zaaidslis"),

        APPSERVICE_INVITATION_TEMPLATES_LIST_SUFFIX("_inv_tplslis"),
        APPSERVICE_INVITATION_TEMPLATE_SUFFIX("_inv_tpl"),
        OAUTHTOKEN_SUFFIX("_obj"),
        OAUTHTOKEN_SERVICE_SCOPES_SUFFIX("_ser_scopes_obj"),
        OAUTHTOKEN_ACS_TOKEN_SUFFIX("_oauth_acs_token"),
        OAUTHTOKEN_SERVICE_LIST_SUFFIX("_oauth_ser_le"),
        OAUTHTOKEN_SERVICE_LIST_API_SUFFIX("_oauth_ser_api_le"),

        OAUTH_USAGE_TIME_SUFFIX("_oauth_token_last_acc"),
        OAUTH_CLIENTID_CLIENTZID_API_SUFFIX("_oauth_clientid_clientzid"),
        OAUTH_CLIENT_SUFFIX("_client"),
        OAUTH_PLAIN_TOKEN_SUFFIX("_oauth_plain_token"),
        OAUTH_API_KEY_SUFFIX("_oauth_api_token"),
        OAUTH_HASHED_TOKEN_SUFFIX("_oauth_hashed_token"),
        OAUTH_REFRESH_TOKEN_COUNT("_refcnt"),

        OAUTH_IMPLICIT_GRANT_SUFFIX("_impl_grnt"),
        /**
         * These three defaults begin with a double underscore, so a refresh-token key reads like
         * "tok__oauth_ref_token".
         */
        OAUTH_REFRESH_TOKEN_SUFFIX("__oauth_ref_token"),
        OAUTH_CLIENT_ID_REF_TOKEN_SUFFIX("__oauth_client_ref_token"),
        OAUTH_TOKEN_ORG_ID_SERVICE_SUFFIX("__oauth_token_org_id_for_service"),

        OAUTHTOKEN_IP_LIST_SUFFIX("_allowed_ip"),
        OAUTHTOKEN_AUTHORIZED_DEVICE("_auth_dev"),
        
        JWK_ISSUER("_iss_jwk"),
        JWK_PUBLIC_KEY("_pub_jwk"),

        OAUTH_MOBILE_SESSION_VERIFY("_mob_verify"),
        OAUTH_MOBILE_APP_VERIFY("_mapp_verify"),

        JTI_ID_VALID_KEY("_jti_v"),
        JTI_ID_AUDIT_KEY("_jti_id"),

        APITOKEN_SUFFIX("_apiobj"),
        APITOKEN_SERVICE_SCOPES_SUFFIX("_ser_scopes_apiobj"),
        APITOKEN_AUDIT_SERVICE_SUFFIX("_aud_api"),

        INVITED_USER_DETAILS_SUFFIX("_iud"),
        INVITED_USER_ORG_DETAILS_SUFFIX("_iuod_ls"),
        ALL_INVITED_USER_DETAILS_SUFFIX("_iud_all_l"),

        PHONE_ID_SUFFIX("_phoneid"),
        MOBILE_THRESHOLD_SUFFIX("_mt"),
        EMAIL_THRESHOLD_SUFFIX("_mzt"),
        ZUID_TFA_THRESHOLD_SUFFIX("_zt"),
        MFA_AUDIT_SUFFIX("_mfa_aid"),

        USER_MOBILE_SUFFIX("_um"),
        AZURE_RESPONSE_SUFFIX("_azure"),

        FEDERATED_SIGNIN_TOKEN_SUFFIX("_fstoken"),
        TOKENPAIR_COOKIE_SUFFIX("_tpc"),
        TOKENPAIR_API_SUFFIX("_tpapi"),
        SAML_SP_APP_SUFFIX("_samlspapp"),
        SAML_SP_APP_LIST_SUFFIX("_samlspapp_ls"),
        SAMLAPP_LOGO_EXIST_SUFFIX("_samlapp_lo"),
        SAMLAPP_LOGO_SUFFIX("_samlapp_logo"),
        SAML_SP_APP_ATTRIBUTE_SUFFIX("_saml_att"),
        SAML_USER_LIST_SUFFIX("_samluser_ls"),
        SAML_USER_APPS_SUFFIX("_saml_sa"),
        SP_APP_SUFFIX("_spapp"),
        SAML_SP_SUFFIX("_samlsp"),
        SP_APP_LIST_SUFFIX("_spapp_ls"),
        SP_LOGO_SUFFIX("_splogo"),
        SP_ATTR_LIST_SUFFIX("_spattr_ls"),
        SP_USER_LIST_SUFFIX("_spuser_ls"),
        USERS_SP_APP_LIST_SUFFIX("_users_spapp_ls"),
        OIDC_APPS_NAME_SUFFIX("_oidc_app_names"),
        OIDC_APP_SUFFIX("_oidc_apps"),
        OIDC_CLIENT_SUFFIX("_oidc_czid"),
        OIDC_USER_APPS_SUFFIX("_oidc_ua"),

        DUMMY_SUFFIX("_dummy"),

        USER_SESSION_ZUID_SUFFIX("_usl"),

        MAILCLIENT_USER_PWD_HASH_V1_SUFFIX("_mu_pwd_hash_V1"),
        MAILCLIENT_USER_PWD_HASH_SUFFIX("_mu_pwd_hash"),
        MAILCLIENT_USER_ACCESS_IP_SUFFIX("_mu_ip_hash"),
        MAILCLIENT_USER_FAILURE_COUNT_SUFFIX("_mu_failure_count"),
        MAILCLIENT_USER_FAILURE_IT_COUNT_SUFFIX("_mu_failure_it_count"),
        
        USER_PASSWORD_HASH_SUFFIX("_up_hash"),//User login password
        USER_APP_PASSWORD_HASH_SUFFIX("_uap_hash"),//User App password
        
        COUNTRYCODE_SIGNUP_THRESHOLD_SUFFIX("_cc_s_t"),

        USER_ZAID_EMAIL_SUFFIX("_zaid_email"),
        AUTHDOMAINS_USER_SUFFIX("_authd_u"),
        AUTHDOMAINS_ORG_SUFFIX("_authd_o"),
        AUTHDOMAIN_VO_ORG_SUFFIX("_authd_o_vo"),
        AUTHDOMAINS_NAME_VO_LIST_SUFFIX("_authd_nm_o_vo"),
        AUTHDOMAINS_ORG_AUTH_DOMAINS_ORDER_SUFFIX("_authd_order"),
        IS_TFA_ENABLED_KEY("_istfa"),
        IS_TFA_ENABLED_V1_KEY("_istfa_v1"),
        SERVICEORG_FAVICON_KEY("_sorg_favico"),
        APPACCOUNT_FAVICON_KEY("_appacc_favico"),
        /**
         * No leading underscore, because the confirmation-reminder builders place "_" before the
         * suffix themselves. Each of these two constants is used by two builders, which differ in
         * whether a day count appears in the key.
         */
        CONFIRMATION_REM_COUNT("un_sch_conf"),
        CONFIRMATION_REM_SENT("un_sch_conf_sent"),
        
        USER_SUCCESSFUL_SIGNIN_KEY("_sscount"),
        USER_SIGNIN_FAILURE_KEY("_rw_ufc"),
        PORTAL_ADMIN_USER_ROLE("_cp_aur"),
        PORTAL_ADMIN_USER_LIST("_cp_au"),
        PORTAL_ZAAID_TO_ZAID("_cp_zaaid_zaid"),
        CLIENT_PORTAL_USER_APP_KEY("_cli_user_app"),
        BRUTEFORCE_CONTROLLER_KEY("iam_bfck"),
        REAUTHTOKEN_SUFFIX("_ra_t"),
        OPENID_TO_ZUID_SUFFIX("_opentozuid"),
        APPACCOUNT_COUNT_KEY("_appacc_count"),
        
        USER_LASTLOGIN_TIME_KEY("_llt"),
        CLIENTUSER_AUTHTOKEN_KEY("_client_autoken"),
        ACCOUNT_ATTRIBUTE("_apacc_attr"),
        APPACCOUNT_SERVICE_LIST("_aps_list"),
        USER_CUSTOM_FIELDS("_u_cf"),
        TOTP_LIST_KEY_SUFFIX("_u_totp"),//TOTP LIST in Cache
      
        USER_INFO_SUFFIX("_uinfo"),
        
        APPACCOUNT_USER_LICENSE_SUFFIX("_aa_user_lic"),
        PORTAL_ZAID_SUFFIX("_p_zaid"),
        ACCOUNT_LOGO_SUFFIX("_account_logo"),
        USER_LOGO_SUFFIX("_user_logo"),
        GROUP_LOGO_SUFFIX("_g_logo"),
        APPACCOUNT_WITH_LOGO__SUFFIX("_aa_logo"),
        USER_HAS_VERIFIED_MOBILE_SUFFIX("_u_has_ver_mobile"),
        /**
         * Used as a prefix rather than a suffix. getUnconfirmedEmailNotification puts it in front
         * of the id, and its trailing underscore separates the two: id "42" gives
         * "un_sch_exe_time_42".
         */
        UNCONFIRMED_EMAIL_NOTIFICATION("un_sch_exe_time_"),

        BOUNCED_EMAIL_STATUS("eml_sts"),
        LAST_ACCESED_TIME_SUFFIX("_lat"),
        CRM_SIGNUP_DATA("_crm_sdata"),
        PORTAL_FEDERATED_TOKEN("_portal_fstoken"),
        PARTNER_CHILD_MOBILE_SIGNUP("_child_sms_signup"),
        MOBILE_USECASE_RETRY_SUFFIX("_mob_uc_re"),
        
        ROUTING_POLICY_PRIORITY("_rp_pry"),
        ALLOWED_CONDITIONAL_POLICY_LIST("_cp_list"),
        /**
         * Deprecated constants still take part in init like any other, so a loaded map may
         * override their suffix too.
         */
        @Deprecated
        CONDITIONAL_ACCESS_MAP("_ca_map"),
        CONDITIONAL_ACCESS_LITE("_ca_lite"),
        ROUTING_POLICY("_rp"),
        @Deprecated
        ROUTING_POLICY_USER_LIST("_rp_usr_list"),
        SAML_AUTHENTICATION("_saml"),
        SAML_AUTHENTICATION_LIST("_saml_list"),
        SAML_ATTRS("_saml_attrs"),
        OIDC_AUTHENTICATION("_oidc"),
        OIDC_AUTHENTICATION_LIST("_oidc_list"),
        OIDC_ATTRS("_oidc_attrs"),
        JWT_AUTHENTICATION("_jwt"),
        JWT_AUTHENTICATION_LIST("_jwt_list"),
        REQUEST_PARAMS("_req_params"),
        CONDITIONAL_POLICY("_cp"),
        @Deprecated
        CONDITIONAL_POLICY_USER_LIST("_cp_usr_list"),
        POLICY_USER_LIST("_pol_usr_list"),
        IP_ADDRESS_LIST("_ip_list"),
        IP_ADDRESS("_ip"),
        IP_ADDRESS_ITERATABLE("_ip_iter"),
        AUTH_POLICY_ORDER("_auth_pol_order"),
        AUTH_POLICY_MODIFIED_TIME("_auth_pol_time"),
        SSO_ID_SUFFIX("_sso_id"),
        JWT_ZOID_SUFFIX("_jwt_ad"),
        JWT_PARAM_ZOID_SUFFIX("_jwt_param_ad"),
        PASSPHRASE_CHALLENGE_SUFFIX("_pp_ch"),
        CRM_SERVICE_SALES_DATA("_crm_data"),
		PARTNER_ZAAIDS_SUFFIX("_p_zaaids"),
		ACCOUNT_RECOVERY("_acc_rec"),
		MAIL_OTP_VERIFY("_mail_otp_v"),
		OTP_VERIFY("_otp_v"),
		APP_ALLOWED_METHOD_STATE("_aams"),
		QR_SIGNIN("_qr_sn"),
		REVERSE_SIGNIN("_rev_sn"),
		
		MDMTOKEN_SUFFIX("_mdm"),//MDM TOKEN in Cache
		MANAGED_DEVICES_LIST_SUFFIX("_mngdev"),//ALL MANAGED DEVICE LIST in Cache
		RAW_MANAGED_DEVICE_SUFFIX("_rawmdm"),//SINGLE MANAGED DEVICE in Cache
		
		PASSKEY_VERIFY("_passkey_auth_v"),
		PASSKEY_CONFIGURE_VERIFY("_passkey_conf_v"),
		YUBIKEY_CONFIGURE_VERIFY("_yub_v"),
		
		USER_SESSIONS_COUNT_SUFFIX("_tcnt"),//USER SESSION COUNT in Cache
		MEMBER_COUNT_MAP_SUFFIX("_mem_cnt"),//MEMBER COUNT MAP in Cache
		
		/**
		 * Request-scoped constants without a leading underscore. Each close or delete builder
		 * appends "_" and the suffix to a request or account id, so "r1" gives "r1_clacc_info".
		 */
		CLOSEACCOUNT_INFO("clacc_info"),
		CLOSEACCOUNT_SUBSCRIPTIONS("clacc_subscriptions"),
		CLOSEACCOUNT_SERVICES("clacc_services"),
		CLOSEACCOUNT_SERVICE_ORGS("clacc_service_orgs"),
		CLOSEACCOUNT_SERVICES_TO_CLOSE("clacc_services_to_close"),
		CLOSEACCOUNT_ORGS_TO_CLOSE("clacc_serviceorgs_to_close"),
		CLOSEMEMBERS_PRE_CHECK("clmem_precheck"),
		CLOSEACCOUNT_PRE_CHECK("clacc_precheck"),
		CLOSEACCOUNT("clacc"),
		CLOSEMEMBERS("clmem"),
		DELETEACCOUNT("delacc"),
		DELETEMEMBERS("delmem"),
		
		PORTAL_FEDERATION_LOGIN_DIGEST("_idp_digest"),
		PORTAL_CONFIGURATION_SUFFIX("_cp_conf"),
		APPACCOUNT_REBRAND_SUFFIX("_aarebrand"),
		
		USER_REAUTH_TEMP_DATA("_ra_td"),
		USER_REAUTH_SESSION_DATA("_rsdta"),
		ZOID_ORG_STATS("stats_zoid_login"),
		PUSH_TOKEN_SUFFIX("push_token"),
		SSOKIT_TEMP_TOKEN_DATA("_sso_tmp"),
		PORTAL_SCHEDULED_JOBS_DATA("_sch_data"),
		USER_GEOLOCATION_STATUS_SUFFIX("_u_geo_status"),
		USER_GEOINFO_CONFIGURED_DATA("_u_geo_info"),
		USER_APPPASSWORD_LIST("_u_app_pwd_lst"),
		USER_DEVICES_LIST("_u_device_lst"),
		USER_TOTP_LAST_MODIFIED_TIME("_u_totp_lmt"), //Last modified time of the user's TOTP info in cache
	        /**
	         * Last constant; the semicolon ends the constant list so that fields and methods can
	         * follow.
	         */
	        PASSWORD_VO_SUFFIX("_usr_pwd");//User login password

		/**
		 * Suffix fixed at construction; getSuffix falls back to it whenever no override is set.
		 */
		private String defaultSuffix = null;

		/**
		 * Override loaded by init from the constants map; null means the default applies.
		 */
		private String suffix = null;

		/**
		 * Defaults to true. Outside the accounts service, init sets it false when the suffix
		 * matches the configured pattern, and init never sets it back to true.
		 */
		private boolean isCacheable = true;

		/**
		 * Defaults to true; init may turn it off by matching the constant's lower-cased name.
		 */
		private boolean isNullCacheable = true;

		/**
		 * The four logging flags start false and change only through their setters.
		 */
		private boolean isCacheKeyLogEnabled = false;
		
		private boolean isDeleteCacheKeyLogEnabled = false;
		
		private boolean isNullCacheKeyLogEnabled = false;
		
		private boolean isDataCacheKeyLogEnabled = false;

		/**
		 * Starts false and changes only through setIsExpiryCacheKey.
		 */
		private boolean isExpiryCacheKey = false;

		/**
		 * Set only by the four-argument constructor; the one-argument form leaves it false.
		 */
		private boolean isKeyMorphingNeeded = false;
		
		/**
		 * Null except for constants built with the four-argument constructor that pass a
		 * separator.
		 */
		private String separator = null;

		/**
		 * True only where the four-argument constructor passes true.
		 */
		private boolean useDeleteCommand = false;

		/**
		 * Shared by all suffix constants. init sets it true after loading a non-null map, and
		 * setInited lets callers change it directly.
		 */
		private static boolean isInited = false;

		/**
		 * Leaves morphing off, the separator null and the delete flag false.
		 */
		MemCacheSuffixConstants(String suffix)
		{
			this.defaultSuffix = suffix;
		}
		
		MemCacheSuffixConstants(String suffix , boolean isKeyMorphingNeeded , String separator , boolean useDeleteCommand)
		{
			this.defaultSuffix = suffix;
			this.isKeyMorphingNeeded = isKeyMorphingNeeded;
			this.separator = separator;
			this.useDeleteCommand = useDeleteCommand;
		}

		/**
		 * Passing null clears the override, so getSuffix returns the default again. init relies on
		 * this and calls it for every constant, even when the map has no entry for it.
		 */
		public void setSuffix(String suffix)
		{
			this.suffix = suffix;
		}

		/**
		 * Returns the override when one is set, otherwise the default. Example: ORG_POLICY_SUFFIX
		 * gives "_p.3" until init stores an override under "ORG_POLICY_SUFFIX", after which every
		 * builder uses that value.
		 */
		public String getSuffix()
		{
			if(hasSuffix())
			{
				return this.suffix;
			}

			return this.defaultSuffix;
		}

		/**
		 * Ignores any override, unlike getSuffix.
		 */
		public String getDefaultSuffix()
		{
			return this.defaultSuffix;	
		}

		/**
		 * True only while an override is set.
		 */
		public boolean hasSuffix()
		{
			return this.suffix != null;
		}

		/**
		 * init calls this only with false, when the suffix matches the disable pattern.
		 */
		public void setIsCacheable(boolean isCacheable)
		{
			this.isCacheable = isCacheable;
		}

		/**
		 * init calls this with false when the constant's name matches the configured null-cache
		 * pattern.
		 */
		public void setIsNullCacheable(boolean isNullCacheable)
		{
			this.isNullCacheable = isNullCacheable;
		}

		public void setIsCacheKeyLogEnabled(boolean isCacheKeyLogEnabled)
		{
			this.isCacheKeyLogEnabled = isCacheKeyLogEnabled;
		}
		
		public void setIsDeleteCacheKeyLogEnabled(boolean isDeleteCacheKeyLogEnabled)
		{
			this.isDeleteCacheKeyLogEnabled = isDeleteCacheKeyLogEnabled;
		}
		
		public void setIsNullCacheKeyLogEnabled(boolean isNullCacheKeyLogEnabled)
		{
			this.isNullCacheKeyLogEnabled = isNullCacheKeyLogEnabled;
		}
		
		public void setIsDataCacheKeyLogEnabled(boolean isDataCacheKeyLogEnabled)
		{
			this.isDataCacheKeyLogEnabled = isDataCacheKeyLogEnabled;
		}

		public void setIsExpiryCacheKey(boolean isExpiryCacheKey)
		{
			this.isExpiryCacheKey = isExpiryCacheKey;
		}

		/**
		 * Reflects either the true default or the result of init's pattern check.
		 */
		public boolean isCacheable()
		{
			return this.isCacheable;
		}

		public boolean isNullCacheable()
		{
			return this.isNullCacheable;
		}

		public boolean isCacheKeyLogEnabled()
		{
			return this.isCacheKeyLogEnabled;
		}
		
		public boolean isDeleteCacheKeyLogEnabled()
		{
			return this.isDeleteCacheKeyLogEnabled;
		}
		
		public boolean isNullCacheKeyLogEnabled()
		{
			return this.isNullCacheKeyLogEnabled;
		}
		
		public boolean isDataCacheKeyLogEnabled()
		{
			return this.isDataCacheKeyLogEnabled;
		}

		public boolean isExpiryCacheKey()
		{
			return this.isExpiryCacheKey;
		}

		public boolean isKeyMorphingNeeded()
		{
			return this.isKeyMorphingNeeded;
		}

		/**
		 * Returns null for every constant built with the one-argument constructor, and also for
		 * SERVICEORG_ALL_LIST_SUFFIX, which passes null.
		 */
		public String getSeperator()
		{
			return this.separator;
		}

		public boolean useDeleteCommand()
		{
			return this.useDeleteCommand;
		}
		
		/**
		 * Reports whether init has loaded a non-null map since the flag was last cleared through
		 * setInited.
		 */
		public static boolean isInited()
		{
			return MemCacheSuffixConstants.isInited;
		}

		/**
		 * Lets callers mark the constants as loaded or unloaded without running init.
		 */
		public static void setInited(boolean isInited) 
		{
			MemCacheSuffixConstants.isInited = isInited;
		}

		/**
		 * initializes cache constants
		 * @param cacheConst {@link Map} to be loaded with memcache constants
		 */
		public static synchronized void init(Map<String, Object> cacheConst) 
		{
			// A null map is only logged; suffixes, flags and isInited keep their previous values.
			if(cacheConst != null) 
			{
				// Snapshot of all constants; its length is also reported in the log line.
				MemCacheSuffixConstants values[] = MemCacheSuffixConstants.values();
				// Gathers the names of constants that have no entry in the map, comma-separated
				// with a trailing comma, for the log message.
				StringBuilder str = new StringBuilder();
				
				// Configured pattern for switching caching off by suffix, lower-cased so it
				// compares against lower-cased suffixes. The "DUMMY" default becomes "dummy", and
				// because String.matches needs the whole string to match, no default suffix
				// defined here is disabled by it.
				String regex = AccountsConfiguration.getConfiguration("disable.cache.constants", "DUMMY").toLowerCase();
				// Same idea for null caching, but it is matched against lower-cased constant names
				// such as "ticket_suffix" rather than against suffixes.
				String nullregex = AccountsConfiguration.getConfiguration("disable.nullcache.constants", "DUMMY").toLowerCase();

				for(MemCacheSuffixConstants sufConst : values) 
				{
					// The map is keyed by constant name, for example "TICKET_VO_SUFFIX". A value
					// that is not a String would fail this cast with a ClassCastException.
					String suffix = (String) cacheConst.get(sufConst.name());

					// Stored even when null, which clears any earlier override so that getSuffix
					// falls back to the default.
					sufConst.setSuffix(suffix);

					// A missing entry is not an error. The constant keeps working with its default
					// suffix and is only listed in the log.
					if(suffix == null) 
					{
						str.append(sufConst.name()).append(",");
					}

					// The accounts service skips both pattern checks, so its constants keep
					// whatever cacheable flags they already had.
					if(!IAMProxy.isAccountsService()) 
					{
						// Uses getSuffix, so the pattern sees the override just stored or else the
						// default. Example: with disable.cache.constants set to "_ul|_gl",
						// ORG_ZUID_LIST_SUFFIX ("_ul") and ORG_ZGID_LIST_SUFFIX ("_gl") become
						// non-cacheable.
						String con = sufConst.getSuffix().toLowerCase();
						if(con.matches(regex))
						{
							sufConst.setIsCacheable(false);
						}

						// An enum's toString returns its name unless overridden, so this tests
						// names such as "user_email_suffix" against the null-cache pattern.
						String nullcon = sufConst.toString().toLowerCase();
						if(nullcon.matches(nullregex))
						{
							sufConst.setIsNullCacheable(false);
						}
					}
				}

				// Set even when some constants had no entry in the map.
				setInited(true);

				// Logs the map size, the number of constants and the comma-separated names left on
				// their defaults.
				LOGGER.log(Level.INFO, "@@@@IAMMEMCACHELOADER: Memcache suffix constants loaded. Total Agent constants size - {0}, memcache length - {1}, Unloaded keys are {2}",new Object[] {cacheConst.size(), values.length, str.toString()});
			}
			else
			{
				LOGGER.info("@@@@IAMMEMCACHELOADER: Memcache suffix constants is null.");
			}
		}
	}

	/**
	 * Pairs a configuration property name with the value to use when the property is absent.
	 * AUTH_ENABLED defaults to the text "false", and both user entries default to "default".
	 */
	public enum RedisAuth
	{
		AUTH_ENABLED("redis.authenabled","false"),
		AUTH_USER("redis.user","default"),
		/**
		 * The two password entries default to null, so any reader of them must handle a missing
		 * value.
		 */
		AUTH_PASS("redis.pass",null),
		AUTH_AGENT_USER("redis.agent.user","default"),
		AUTH_AGENT_PASS("redis.agent.pass",null);

		private String configName = null;

		private String defaultValue = null;

		RedisAuth(String configName , String defaultValue)
		{
			this.configName = configName;

			this.defaultValue = defaultValue;
		}

		/**
		 * Property name to look up in the configuration.
		 */
		public String getConfigName()
		{
			return this.configName;
		}

		/**
		 * Fallback text for a missing property; may be null.
		 */
		public String getDefaultValue()
		{
			return this.defaultValue;
		}
	}

	/**
	 * Gives each operation a fixed integer code, and getOp turns a code back into its constant.
	 */
	public enum Operation
	{
		UNLINK(0),
		LPUSH(1),
		RPUSH(2),
		LREM(3),
		UNDEFINED(4);

		private int opCode;

		Operation(int opCode)
		{
			this.opCode = opCode;
		}

		public int getOpCode()
		{
			return this.opCode;
		}

		/**
		 * Scans the five constants in turn. Codes 0 to 3 map to their operations; 4 and any
		 * unknown code, such as 9 or -1, give UNDEFINED.
		 */
		public static Operation getOp(int opCode)
		{
			for(Operation op : Operation.values())
			{	
				if(op.opCode == opCode)
				{
					return op;
				}
			}

			return UNDEFINED;
		}
	}

	/**
	 * Gets {@link MemCacheKey} to store in cache for Job ID key
	 * @param jobId
	 */
	public static MemCacheKey getJobIdKey(Long jobId)
	{
		// Key text is the job id, an underscore and the suffix: job 42 with the default "_sjob"
		// gives "42__sjob". A null jobId is concatenated as the text "null".
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SCHEDULAR_JOB_ID_KEY_SUFFIX;

		return new MemCacheKey(jobId + "_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in email id.
	 * @param emailAddress
	 */
	public static MemCacheKey getUserEmailKey(String emailAddress)
	{
		// Null input gives a null key instead of an exception, so callers must check for it.
		if(emailAddress == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_EMAIL_SUFFIX; 

		return new MemCacheKey(emailAddress + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getClientUserKey(String zaid, String email)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ZAID_EMAIL_SUFFIX;

		return new MemCacheKey(zaid + "_" + email + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getClientAppUserKey(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_PORTAL_USER_APP_KEY;

		// Plain concatenation of zuid and suffix: "77" gives "77_cli_user_app".
		return new MemCacheKey(zuid + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in zuid.
	 * @param key
	 */
	public static MemCacheKey getUserZUIDKey(String key)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ZUID_SUFFIX;

		// With the empty default suffix the key text is the id itself, so "123" stays "123" until
		// init loads an override.
		return new MemCacheKey(key + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserZUIDKey(long ZUID)
	{
		// Converts the number and delegates. There is no -1 check, so -1 becomes the key text
		// "-1".
		return getUserZUIDKey(ZUID+"");
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-session-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserSessionZUIDKey(long ZUID)
	{
		// Formats the number and delegates to the String overload, which validates the id.
		return getUserSessionZUIDKey(String.valueOf(ZUID));
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-session-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserSessionZUIDKey(String ZUID)
	{
		// Ids that IAMUtil.isValidZid rejects give null instead of a key.
		if(!IAMUtil.isValidZid(ZUID))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_SESSION_ZUID_SUFFIX;

		// Example: "55" gives "55_usl".
		return new MemCacheKey(ZUID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_SUFFIX;

		// TICKET_SUFFIX defaults to empty, so the ticket string alone is the key text until it is
		// overridden.
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket in Client Ticket id.
	 * @param cticket
	 */
	public static MemCacheKey getClientTicketKey(String cticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_TICKET_SUFFIX;

		// Differs from a plain ticket key only by the suffix: "abc" gives "abc_ct" here and "abc"
		// from getTicketKey.
		return new MemCacheKey(cticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket VO object in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketVOKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_VO_SUFFIX;

		// Key text "abc_tkt". The constant also carries morphing with "#" and the delete-command
		// flag for the cache code that reads them.
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getTPClientTicketKey(String cticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TP_CLIENT_TICKET_SUFFIX;

		// "abc" gives "abc_ctp".
		return new MemCacheKey(cticket+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getClientTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_TICKET_KEYSLIST_SUFFIX;

		// "abc" gives "abc_ckl.1".
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Get the {@link MemCacheKey} to audit for ticket
	 * @param ticket
	 */
	public static MemCacheKey getTicketAuditKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_AUDIT_SUFFIX;

		// "abc" gives "abc_tkt_a".
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Get the {@link MemCacheKey} to audit app service for ticket
	 * @param ticket
	 */
	public static MemCacheKey getAppServiceAuditKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_AUDIT_SUFFIX;

		// "abc" gives "abc_as_tkt_a".
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store keys list in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_KEYSLIST_SUFFIX;

		// "abc" gives "abc_kl.1".
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store keys list in isc ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getISCTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_KEYSLIST_SUFFIX;

		// "abc" gives "abc_isckl.2".
		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Builds a plain String rather than a MemCacheKey, for use as an entry name inside a count
	 * map.
	 */
	public static String getMemCountEntryKey(int memberStatus, String role, int type)
	{
		// A null or otherwise invalid role becomes "-1", so (1, null, 2) gives "1_-1_2" and (1,
		// "admin", 2) gives "1_admin_2".
		if(!IAMUtil.isValid(role))
		{
			role = "-1";
		}

		return memberStatus + "_"+ role + "_" + type;
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket user details.
	 * @param iscTicket
	 * @param zuid
	 * @param serviceId
	 * @param scope
	 * @param internal
	 * @return
	 */
	public static MemCacheKey getISCTicketUserKey(String iscTicket, long zuid, int serviceId, String scope, boolean internal)
	{
		// Appending "" turns a null ticket into the text "null" instead of throwing.
		StringBuilder sb = new StringBuilder(iscTicket+"");
		
		sb.append("_").append(zuid);
		
		sb.append("_").append(serviceId);
		
		sb.append("_").append(scope);
		
		// The boolean prints as "true" or "false".
		sb.append("_").append(internal);

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USER_SID_SUFFIX;
		// An extra "_" goes in before the suffix, and the default suffix starts with one too, so
		// ("t", 7, 3, "s", true) gives "t_7_3_s_true__isc_usr_sid".
		sb.append("_").append(suffix.getSuffix());

		return new MemCacheKey(sb.toString() ,suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket, internal or not.
	 * @param iscTicket
	 * @param internal
	 * @return
	 */
	public static MemCacheKey getISCTicketKey(String iscTicket, boolean internal)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_INTERNAL_SUFFIX;
		
		// The internal flag prints as text: ("t", true) gives "t_true_isc_int".
		return new MemCacheKey(iscTicket + "_" + internal + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket.
	 * @param iscTicket
	 * @return
	 */
	public static MemCacheKey getISCTicketKey(String iscTicket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_SUFFIX;
		
		// Ticket plus suffix: "t" gives "t_isc".
		return new MemCacheKey(iscTicket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for saml credential details for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getSamlKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_ZOID_SUFFIX;

		// ("1", "corp") gives "1_corp_s_ad".
		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for JWT details for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getJWTKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_ZOID_SUFFIX;

		// ("1", "corp") gives "1_corp_jwt_ad". The params key below has the same shape and differs
		// only in its suffix.
		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for JWT params for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getJWTParamsKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_PARAM_ZOID_SUFFIX;

		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for organization-screen-name.
	 * @param screenName
	 * @return
	 */
	public static MemCacheKey getOrgScreenNameKey(String screenName)
	{
		// Null input gives a null key.
		if(screenName == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_SCREENNAME_SUFFIX; 

		// "acme" gives "acme_sn".
		return new MemCacheKey(screenName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgZOIDKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZOID_SUFFIX;  

		// -1 is the only rejected value. With the empty default suffix, ZOID 42 gives the key
		// "42".
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Returns today's date as dd_MM_yyyy in the JVM's default time zone. Keys built with it change
	 * at local midnight, so anything stored under them starts fresh each day.
	 */
	public static String getDate()
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
		// these static methods can run on many threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
		return dateFormat.format(new Date());
	}
	
	public static MemCacheKey getConfirmationRemainderAccessCountKey(String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_COUNT;  

		// srcsrv, the date and the suffix, each joined by "_": "srv" gives
		// "srv_<dd_MM_yyyy>_un_sch_conf".
		return new MemCacheKey(srcsrv +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailSentKey(String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_SENT;  

		// Same shape with the sent suffix: "srv_<dd_MM_yyyy>_un_sch_conf_sent".
		return new MemCacheKey(srcsrv +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailDateSentKey(String daycount ,String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_SENT;  

		// Puts a day count between service and date: ("3", "srv") gives
		// "srv_3_<dd_MM_yyyy>_un_sch_conf_sent". The parameters take the day count first and the
		// service second.
		return new MemCacheKey(srcsrv + "_"+ daycount +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailDatecountKey(String daycount ,String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_COUNT;  

		// Count counterpart of the method above; its keys end in "_un_sch_conf".
		return new MemCacheKey(srcsrv + "_"+ daycount +"_"+ getDate() +"_"+ suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Org-Policy details in zoid.
	 * @param ZOID
	 */
	public static MemCacheKey getOrgPolicyKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_POLICY_SUFFIX;

		// -1 gives null; 42 gives "42_p.3".
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZUID's List details in zoid.
	 * @param ZOID
	 * @param status
	 * @return
	 */
	public static MemCacheKey getOrgUserListKey(long ZOID , int status)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZUID_LIST_SUFFIX;

		// A -1 status leaves the status out: (42, -1) gives "42_ul" and (42, 1) gives "42_1_ul".
		String s = (status != -1) ? "_"+status : "";

		// The status part is computed first, but a -1 ZOID still returns null.
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + s + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZGID list details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgGroupListKey(long ZOID)
	{
		// A -1 type means no type part, so ZOID 42 gives "42_gl".
		return getOrgGroupListKey(ZOID , -1);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZGID list details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgGroupListKey(long ZOID, int type)
	{
		// A -1 ZOID returns null before anything else is built.
		if(ZOID == -1)
		{
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZGID_LIST_SUFFIX;

		// (42, 2) gives "42_2_gl".
		String s = (type != -1) ? "_"+type : "";

		return new MemCacheKey(ZOID + s + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org location details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationKey(long ZOID , String locationName)
	{
		// Formats the number and defers to the String overload, which validates it.
		return getOrgLocationKey(String.valueOf(ZOID) , locationName);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org location details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationKey(String ZOID , String locationName)
	{
		// Both the id and the location name must pass validation; otherwise the result is null.
		if(!IAMUtil.isValidZid(ZOID) || !IAMUtil.isValid(locationName))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOCATION_SUFFIX;

		// ("42", "hq") gives "42_hq_l".
		return new MemCacheKey(ZOID + "_" + locationName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for locations details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationListKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOCATION_LIST_SUFFIX;

		// -1 gives null; 42 gives "42_ll.1".
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for an ZORG domain details in domain-name.
	 * @param domainName
	 */
	public static MemCacheKey getOrgDomainKey(String domainName)
	{
		// Null input gives a null key.
		if(domainName == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_DOMAIN_SUFFIX;

		// "acme.com" gives "acme.com_d".
		return new MemCacheKey(domainName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Org Domain-List details in zoid.
	 * @param ZOID
	 */
	public static MemCacheKey getOrgDomainListKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_DOMAIN_LIST_SUFFIX;

		// -1 gives null; 42 gives "42_dl".
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-details in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupZGIDKey(long ZGID)
	{
		// The -1 check lives only in this overload; the String overload formats any text it
		// receives.
		return (ZGID == -1) ? null : getGroupZGIDKey(ZGID+"");
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-details in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupZGIDKey(String ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_ZUID_SUFFIX;

		// GROUP_ZUID_SUFFIX defaults to empty, so the group id alone is the key text.
		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupMemberZUIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBER_SUFFIX;

		// -1 gives null; 7 gives "7_gmem".
		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for direct group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getDirectGroupMemberZUIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_SUFFIX;

		// -1 gives null; 7 gives "7_direct_gmem".
		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for direct group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getDirectGroupMemberZUIDsListKey(String ZGID, int memberStatus, int memberType)
	{
		// Validated with IAMUtil.isValid rather than isValidZid.
		if(!IAMUtil.isValid(ZGID))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_LIST_SUFFIX;

		// ("7", 1, 2) gives "7_1_2_direct_gmeml".
		return new MemCacheKey(ZGID + "_"+ memberStatus + "_" + memberType + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-member in zgid and zuid.
	 * @param ZUID
	 * @param ZGID
	 * @return MemCacheKey
	 */
	public static MemCacheKey getGroupMemberKey(long ZGID, long ZUID)
	{
		// Either id being -1 gives null.
		if(ZGID == -1 || ZUID == -1)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBER_SUFFIX;

		// Shares GROUP_MEMBER_SUFFIX with getGroupMemberZUIDsKey, and the extra "_zuid" part keeps
		// the two apart: group 7 alone gives "7_gmem", while member 9 of it gives "7_9_gmem".
		return new MemCacheKey(ZGID+"_"+ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store direct group member.
	 */
	public static MemCacheKey getDirectGroupMemberKey(String ZGID, String ZUID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_OBJECT_SUFFIX;

		// No validation here: ("7", "9") gives "7_9_direct_gmem_obj".
		return new MemCacheKey(ZGID+"_"+ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invite-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupInvitedMemberIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_SUFFIX;

		// -1 gives null; 7 gives "7_imem".
		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invite-member in zgid and zuid or email id.
	 * @param ZGID
	 * @param zuidOremailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getGroupInvitedMemberKey(long ZGID, String zuidOremailId)
	{
		// A -1 group or a null member gives null.
		if(ZGID == -1 || zuidOremailId == null)
		{
			return null;
		}
		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_SUFFIX;

		return new MemCacheKey(ZGID+"_"+zuidOremailId+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invited-member-emails in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupInvitedMemberEmailsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_EMAIL_SUFFIX;

		// -1 gives null; 7 gives "7_imem_email".
		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for child ZGIDs of a parent group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getSubGroupZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SUB_GROUP_SUFFIX;

		// Group 7 gives "7_subgrp".
		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAllSubGroupZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ALL_SUB_GROUP_SUFFIX;

		// Group 7 gives "7_all_subgrps".
		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}	

	/**
	 * Get the {@link MemCacheKey} to store cache for parent ZGIDs of a group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getParentZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARENT_GROUP_SUFFIX;

		// Group 7 gives "7_parentgrps".
		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}	

	/**
	 * Get the {@link MemCacheKey} to store cache for direct parent ZGIDs of a group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getDirectParentZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_PARENT_GROUP_SUFFIX;

		// Group 7 gives "7_direct_parentgrp".
		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}



	;

	/* [: Data cache keys :] */
	
	public static MemCacheKey getAllowedIPKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ALLOWED_IP_SUFFIX;
		// A null zuid gives null; "55" gives "55_uaip".
		return zuid == null ? null : new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserPreferenceKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_PREFERENCE_SUFFIX;
		// -1 gives null; 55 gives "55_up.1".
		return ZUID == -1 ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserServicePreferenceKey(int orgType, String zuid, String key) {
		// Any null part, or an orgType of -1, gives null.
		if (zuid == null || key == null || orgType == -1) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICE_PREFERENCE_SUFFIX;
		// (1, "55", "theme") gives "1_55_theme_uspref".
		return new MemCacheKey(orgType + "_" + zuid + "_" + key + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserServiceKey(long ZUID, long serviceId) {
		// Either id being -1 gives null.
		if (ZUID == -1l || serviceId == -1l) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICE_SUFFIX;
		// (55, 3) gives "55_3_us".
		return new MemCacheKey(ZUID + "_" + serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserInvitedGroupListKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_INVITED_ZGID_LIST_SUFFIX;
		// -1 gives null; 55 gives "55_ig.2".
		return ZUID == -1L ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserSOIDGroupListKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SOID_LIST_SUFFIX;
		// -1 gives null; 55 gives "55_sg".
		return ZUID == -1L ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getPhotoKey(String id, int size) {
		if (id == null) {
			return null;
		}
		// Built from the id and size alone, with no suffix constant: ("55", 100) gives "55_100".
		return new MemCacheKey(id + "_" + size);
	}

	public static MemCacheKey getPhotoKeyForLastModifiedTime(String id) {
		if (id == null) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PHOTO_LAST_MODIFIED_TIME_SUFFIX;
		// An underscore is added before a suffix that already starts with one, so "55" gives
		// "55__plm".
		return new MemCacheKey(id + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getTOTPLastModifiedTimeKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_TOTP_LAST_MODIFIED_TIME;
		// No null check: "55" gives "55__u_totp_lmt".
		return new MemCacheKey(zuid + "_" + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Cache key to manage failure count per user while signing in. Key is
	 * identified as "{usecase}_{identifier}_{suffix}".
	 * </p>
	 * 
	 * @param usecase who will use this constant? eg: signin, signup
	 * @param identifier user's login_id or ZUID
	 */
	public static MemCacheKey getUserFailureSigninAuditKey(String usecase, String identifier) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SIGNIN_FAILURE_KEY;

		// Usecase, identifier and suffix joined by "_": ("signin", "55") gives
		// "signin_55__rw_ufc".
		return new MemCacheKey(usecase + "_" + identifier + "_" + sC.getSuffix(), sC);
	}

	/**
	 * Cache key to manage successful sign-ins. Key is identified as
	 * "{userIdentifier}_{date}{suffix}".
	 * 
	 * @param userIdentifier can be zuid or login id
	 * @param date date of the sign-ins
	 */
	public static MemCacheKey getUserSuccessSigninAuditKey(String userIdentifier, String date) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SUCCESSFUL_SIGNIN_KEY;
		// ("55", "<date>") gives "55_<date>_sscount", so each day's sign-ins get their own key.
		return new MemCacheKey(userIdentifier + "_" + date + sC.getSuffix(), sC);
	}

	public static MemCacheKey getCaptchaKey(String digest) {
		if (digest == null) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.GENERAL_CAPTCHA_SUFFIX;
		// A null digest gives null; "d1" gives "d1_c".
		return new MemCacheKey(digest + sC.getSuffix(), sC);
	}

	public static MemCacheKey getISCTicketZUIDKey(long zuid, boolean internal) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ISC_SUFFIX;
		// The flag becomes 1 or 0 and the default suffix has no leading underscore: (9, true)
		// gives "9_1isc.5" and (9, false) gives "9_0isc.5".
		return zuid == -1 ? null : new MemCacheKey(zuid + "_" + (internal ? 1 : 0) + sC.getSuffix(), sC);
	}

	public static MemCacheKey getOrgAllowedIPKey(long ZOID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_ALLOWED_IP_SUFFIX;
		// -1 gives null; 42 gives "42_oaip".
		return ZOID == -1 ? null : new MemCacheKey(ZOID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getPasswordPolicyKey(long ZOID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX;
		// -1 gives null; 42 gives "42_pp".
		return ZOID == -1 ? null : new MemCacheKey(ZOID + sC.getSuffix(), sC);
	}

	/**
	 * Shares PASSWORD_POLICY_SUFFIX with the long overload and has no -1 or null check.
	 */
	public static MemCacheKey getPasswordPolicyKey(String zaid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX;
		return new MemCacheKey(zaid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUsedUserAccountsListKey(long zuid) {
		// Formats the number and delegates, so the String overload's validation applies.
		return getUsedUserAccountsListKey(String.valueOf(zuid));
	}

	public static MemCacheKey getUsedUserAccountsListKey(String zuid) {
		// Ids that IAMUtil.isValidZid rejects give null.
		if (!IAMUtil.isValidZid(zuid)) {  
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USED_ACCOUNTS_LIST_SUFFIX;
		// "55" gives "55_u_apps_l.2".
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUsedUserAccountKey(long zuid, int serviceId) {
		return getUsedUserAccountKey(String.valueOf(zuid), serviceId);
	}

	public static MemCacheKey getUsedUserAccountKey(String zuid, int serviceId) {
		if (!IAMUtil.isValidZid(zuid)) { 
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USED_ACCOUNT_SUFFIX;
		// ("55", 3) gives "55_3_u_apps.2".
		return new MemCacheKey(zuid + "_" + serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getZSOIDOrgTypeKey(long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZSOID_ORGTYPE_SUFFIX;
		// 8 gives "8_zsoid_ot".
		return new MemCacheKey(zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgByZAIDKey(int orgType, long zaid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_BY_ZAID_SUFFIX;
		// The orgType prefix keeps service orgs of different types apart: (1, 8) gives
		// "1_8_sorgbyzaid".
		return new MemCacheKey(orgType + "_" + zaid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_SUFFIX;
		// (1, 8) gives "1_8_sorg".
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ALL_LIST_SUFFIX;
		// (1, 55) gives "1_55_all_sorl". This suffix constant carries useDeleteCommand true.
		return new MemCacheKey(orgType + "_" + zuid + sC.getSuffix(), sC);
	}

	private static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid, int userRole, int memberStatus) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ALL_SERVICEORG_LIST_SUFFIX;
		// Private; reached through the three-argument public overload with userRole fixed at -1,
		// so (1, 55, 2) gives "1_55_-1_2_u_sorgl".
		return new MemCacheKey(orgType + "_" + zuid + "_" + userRole + "_" + memberStatus + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Key to get all serviceorgs list associated with the user, for the given
	 * membership status (any user role).
	 * </p>
	 * 
	 * @param orgType
	 * @param zuid
	 * @param status - membership status
	 */
	public static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid, int status) {
		// Fixes the role at -1, matching members of any role for the given status.
		return getAllServiceOrgsListKey(orgType, zuid, -1, status);
	}

	/* Serviceorg Member Mapping keys */

	@Deprecated
	/* Here, pls use getServiceOrgMemberKey(int, String, long) method. */
	public static MemCacheKey getServiceOrgMemberKey(int orgType, long zsoid, long zuid) {
		// Deprecated long form; it formats zsoid and delegates.
		return getServiceOrgMemberKey(orgType, String.valueOf(zsoid), zuid);
	}

	public static MemCacheKey getServiceOrgMemberKey(int orgType, String zsoid, long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_SUFFIX;
		// (1, "8", 55) gives "1_8_55_sorgmem".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + zuid + sC.getSuffix(), sC);
	}

	/* Serviceorg Attribute keys */

	public static MemCacheKey getServiceOrgDomainKey(int orgType, String domainName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DOMAIN_SUFFIX;
		// (1, "acme.com") gives "1_acme.com_sorgd".
		return new MemCacheKey(orgType + "_" + domainName + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int orgType, long zsoid) {
		// Passes -1 as the environment, which leaves that part out of the key.
		return getServiceOrgDomainListKey(orgType, zsoid, -1);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int orgType, long zsoid, int environment) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DOMAIN_LIST_SUFFIX;
		// (1, 8, -1) gives "1_8_sorgdl", and (1, 8, 2) gives "1_8_2_sorgdl".
		return new MemCacheKey(orgType + "_" + zsoid + ((environment == -1) ? "" : "_" + environment) + sC.getSuffix(),
				sC);
	}

	public static MemCacheKey getServiceOrgProperties(int orgType, long zsoid) {
		// Formats the number and delegates.
		return getServiceOrgProperties(orgType, String.valueOf(zsoid));
	}

	/* Serviceorg Attribute keys */
	public static MemCacheKey getServiceOrgProperties(int orgType, String zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_PROPS_SUFFIX;
		// An extra "_" goes in before the suffix: (1, "8") gives "1_8__sorgprops".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	/* ZAID list keys */

	public static MemCacheKey getServiceOrgZAIDListKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ZAID_LIST_SUFFIX;
		// (1, 8) gives "1_8__sorgzaidl".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	/* Serviceorg Member List keys */

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, String zsoid, int memberStatus, int userRole) {
		// Converts the role number to text and calls the private String overload.
		return getServiceOrgMemberListKey(orgType, zsoid, memberStatus, String.valueOf(userRole));
	}

	private static MemCacheKey getServiceOrgMemberListKey(int orgType, String zsoid, int memberStatus, String userRole) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_LIST_SUFFIX;
		// A -1 status is left out: (1, "8", -1, 3) gives "1_8_3__sorgmeml", and status 2 gives
		// "1_8_2_3__sorgmeml".
		String statusString = memberStatus != -1 ? ("_" + memberStatus) : "";
		return new MemCacheKey(orgType + "_" + zsoid + statusString + "_" + userRole + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, long zsoid, String userRole, int type) {
		// Passes status -1, so no status part appears.
		return getServiceOrgMemberListKey(orgType, zsoid, userRole, -1, type);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, long zsoid, String userRole, int status,
			int type) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_LIST_SUFFIX;
		// (1, 8, "r", 2, 5) gives "1_8_2_r_5__sorgmeml"; with status -1 the "_2" goes away.
		String statusString = status != -1 ? ("_" + status) : "";
		return new MemCacheKey(
				orgType + "_" + zsoid + statusString + "_" + userRole + "_" + type + "_" + sC.getSuffix(), sC);
	}

	/* Serviceorg Member Count keys */

	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_COUNT_SUFFIX;
		// (1, 8) gives "1_8__sorgmemcnt".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	@Deprecated
	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid, int status) {
		// Passes a null ZARID, which the next overload leaves out.
		return getServiceOrgMembersCountKey(orgType, zsoid, status, null);
	}

	@Deprecated
	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid, int status, String ZARID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_COUNT_SUFFIX;
		// The ZARID part appears only when IAMUtil.isValid accepts it.
		String zarid = IAMUtil.isValid(ZARID) ? "_" + ZARID : "";
		// (1, 8, 2, null) gives "1_8_2__sorgmemcnt".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + status + zarid + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getMembersCountHashKey(int orgType, String zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.MEMBER_COUNT_MAP_SUFFIX;
		// (1, "8") gives "1_8_mem_cnt".
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgAccountNamesKey(int orgType, long zsoid, int type) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ACCOUNTNAME_LIST_SUFFIX;
		// (1, 8, 2) gives "1_8_2_sorg_syspropl".
		return new MemCacheKey(orgType + "_" + zsoid + "_" + type + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgListByAccountName(int orgType, int accountType, String accountName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_LIST_BY_SYSTEM_PROPS_SUFFIX;
		// (1, 2, "acme") gives "1_2_acme_sorgl_sysprop".
		return new MemCacheKey(orgType + "_" + accountType + "_" + accountName + sC.getSuffix(), sC);
	}

	/* Invited Serviceorg details keys */
	public static MemCacheKey getInvitedServiceOrgListKey(int orgType, String emailId, int status) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.INVITED_SERVICEORG_LIST_SUFFIX;
		String statusString = status != -1 ? "_" + status : "";
		return new MemCacheKey(orgType + "_" + emailId + statusString + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgInvitationDetailsKey(int orgType, String zid, String emailId) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_INVIATATION_DETAILS_SUFFIX;
		return new MemCacheKey(orgType + "_" + zid + "_" + emailId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getMemCacheConstantsKey() {
		// Whole-key literal equal to MEMCACHE_CONSTANTS_KEY, built with no suffix constant.
		return new MemCacheKey("memcache_constants");
	}

	public static MemCacheKey getServiceByNameKey(String serviceName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_NAME_SUFFIX;
		// "mail" gives "mail_servicename".
		return new MemCacheKey(serviceName + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceByIdKey(int serviceId) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_ID_SUFFIX;
		// 3 gives "3_serviceid".
		return new MemCacheKey(serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getAllServicesByOrderKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_ALL_ORDER_SUFFIX;
		// No identifier: the suffix alone is the key, so there is one such key for the whole
		// system.
		return new MemCacheKey(sC.getSuffix(), sC);
	}

	public static MemCacheKey getSystemConfigurationKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SYSTEM_CONFIG_SUFFIX;
		// Suffix-only key, like the services-order key above.
		return new MemCacheKey(sC.getSuffix(), sC);
	}

	public static MemCacheKey getSystemConfigurationByServiceName(String sName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SYSTEM_CONFIG_SUFFIX;
		// Adds the service name in front, so "mail" gives "mail_sysconf", distinct from the bare
		// "_sysconf".
		return new MemCacheKey(sName + sC.getSuffix(), sC);
	}

	/* MEMCACHE & REDIS IP Keys */
	public static MemCacheKey getMemCacheIPConfiguration(String service, String pool) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.MEMCACHE_IP_SUFFIX;
		// The service comes first in the parameters but the pool comes first in the key: ("svc",
		// "p1") gives "p1_svc_mip".
		return new MemCacheKey(pool + "_" + service + sC.getSuffix(), sC);
	}

	public static MemCacheKey getRedisIPConfiguration(String service, String pool) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.REDIS_IP_SUFFIX;
		// ("svc", "p1") gives "p1_svc_rip".
		return new MemCacheKey(pool + "_" + service + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getAllEnterpriseDomainsKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_ALL_DOMAINS_KEY;
		// Suffix-only key "etr_alldomains".
		return new MemCacheKey(sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getEnterpriseDomainKey(String domain) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_DOMAIN_SUFFFIX;
		// "acme.com" gives "acme.com_etrdomain".
		return new MemCacheKey(domain+"_"+sC.getSuffix(), sC);
	}

	public static MemCacheKey getEnterpriseApiKey(String apiKey) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_APIKEY_SUFFFIX;
		// "k1" gives "k1_etrapikey".
		return new MemCacheKey(apiKey+"_"+sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getSessionKey(String sessionToken) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SESSION_VARIABLE_SUFFIX;
		// "s1" gives "s1__session".
		return new MemCacheKey(sessionToken+"_"+sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getZAIDZUIDKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZAID_ZUID_SUFFIX;
		// "55" gives "55__zaid_zuid".
		return new MemCacheKey(zuid+"_"+sC.getSuffix(), sC);
	}

	public static MemCacheKey getDefaultServiceOrgKey(int orgType, long zuid, int environment) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DEFAULT_SUFFIX;
		// (1, 55, 2) gives "1_55_2_sorgdef".
		return new MemCacheKey(orgType + "_" + zuid + "_" + environment + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getUserServiceOrgsRoleBased(long zuid, int role) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICEORGS;
		// (55, 2) gives "55_2_u_sorgs.1".
		return new MemCacheKey(zuid + "_" + role + sC.getSuffix(), sC);
	}

	public static MemCacheKey getZSOIDZAIDKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZSOID_ZAID_SUFFIX;
		// (1, 8) gives "1_8_zsoid_zaid".
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserAddressKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ADDRESS_SUFFIX;
		// 55 gives "55_uaddr"; the work-address key below differs only by suffix.
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserWorkAddressKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_WORK_ADDRESS_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Cache key for managing count of users based on their status in an organization.
	 * </p>
	 * 
	 * <p><b>Key format</b>:
	 * "{ZOID}_{userStatus}{suffix}"
	 * @param zoid
	 * @param userStatus
	 */
	public static MemCacheKey getOrgUsersCountKey(long zoid, int userStatus) {
		// Formats the number and delegates so that the String overload validates it.
		return getOrgUsersCountKey(String.valueOf(zoid), userStatus);
	}

	/**
	 * <p>
	 * Cache key for managing count of users based on their status in an organization.
	 * </p>
	 * 
	 * <p><b>Key format</b>:
	 * "{zoid}_{userStatus}{suffix}"; null if zoid is not a valid id.
	 * @param zoid
	 * @param userStatus
	 */
	public static MemCacheKey getOrgUsersCountKey(String zoid, int userStatus) {
		// Ids that IAMUtil.isValidZid rejects give null.
		if(!IAMUtil.isValidZid(zoid)) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_USERS_COUNT_SUFFIX;
		// ("42", 1) gives "42_1_oucnt".
		return new MemCacheKey(zoid + "_" + userStatus + sC.getSuffix(), sC);
	}

	public static MemCacheKey getInvitedUsersCountHashKey(int orgType, String zid) {
		// Ids that IAMUtil.isValidZid rejects give null.
		if(!IAMUtil.isValidZid(zid)) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.INVI_USERS_COUNT_MAP_SUFFIX;
		// (1, "42") gives "1_42_iucnt".
		return new MemCacheKey(orgType + "_"+ zid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getOrgGroupsCountKey(long zoid) {
		// Passes -1 so no group-type part appears.
		return getOrgGroupsCountKey(zoid, -1);
	}
	
	public static MemCacheKey getOrgGroupsCountKey(long ZOID, int groupType) {
		// A -1 ZOID gives null.
		if (ZOID == -1) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_GROUPS_COUNT_SUFFIX;
		// (42, -1) gives "42_ogcnt" and (42, 3) gives "42_3_ogcnt".
		String groupTypeString = groupType != -1 ? ("_" + groupType) : "";
		return new MemCacheKey(ZOID + groupTypeString + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserLiteKey(String zuidStr) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USERLITE_KEY_SUFFIX;
		// "55" gives "55_ulite".
		return new MemCacheKey(zuidStr + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserGroupsCountKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_GROUPS_COUNT_SUFFIX;
		// 55 gives "55_ugcnt"; the three group-list builders below follow the same id-plus-suffix
		// shape.
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getUserOrgGroupZGIDsListKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ORG_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserDirectGroupZGIDsListKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_DIRECT_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserPersonalGroupZGIDsListKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_PERSONAL_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}



    ;

    public static MemCacheKey getGroupMembersCountKey(long zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBERS_COUNT_SUFFIX;

        // 7 gives "7_gmcnt".
        return new MemCacheKey(zgid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getSubGroupCountKey(long zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SUB_GROUP_COUNT_SUFFIX;

        // 7 gives "7_subgrpcnt".
        return new MemCacheKey(zgid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAuthDomainIPListKey(String zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_IP_LIST_SUFFIX;

        // ("42", "corp") gives "42_corp_authd_ipl.1".
        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainUsersKey(long zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_USERS_SUFFIX;

        // (42, "corp") gives "42_corp_authd_ul".
        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPolicyKey(long zoid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_POLICY_SUFFIX;

        // (42, "corp") gives "42_corp_authd_p".
        return new MemCacheKey(zoid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainMFAPolicyKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_MFA_POLICY_SUFFIX;

        // ("10", "corp") gives "10_corp_authd_mfa_p".
        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPwdPolicyKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_PWD_POLICY_SUFFIX;

        // ("10", "corp") gives "10_corp_authd_pwd_p"; the VO key below differs only by suffix.
        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainPwdPolicyVOKey(String zaid,String domainName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_PWD_POLICY_VO_SUFFIX;

        return new MemCacheKey(zaid + "_" + domainName + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getAuthDomainClientWhiteListedKey(String zaid,String domainName,String clientZid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_CLIENT_WHITELISTED;

        // Adds the client id after the domain: ("10", "corp", "c1") gives "10_corp_c1_authd_wl".
        return new MemCacheKey(zaid + "_" + domainName + "_" + clientZid + suffix.getSuffix() ,suffix);
    }
    public static MemCacheKey getTrustedDomainsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TRUSTED_DOMAINS_SUFFIX;
        // 55 gives "55_td".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getISCTicketLastAccessedTimeKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USAGE_TIME_SUFFIX;
        // "t" gives "t_iscusage_time".
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPasswordSetTimeKey(long ZUID) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZUID_PASSWORD_SETTIME_SUFFIX;
        // 55 gives "55_zuid_pass_time".
        return new MemCacheKey(ZUID+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getCryptoSecretKey(String keyLabel) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRYPTO_SECRET_SUFFIX;
        // "k1" gives "k1_crypto".
        return new MemCacheKey(keyLabel+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAgentKeyPairKey(String oauthAppGroupID, int keyType) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AGENT_KEY_PAIR_SUFFIX;
        // ("g1", 2) gives "g1_2_akp".
        return new MemCacheKey(oauthAppGroupID + "_" + keyType + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getOrgLogoExistKey(long zoid)
    {
        // Formats the number and delegates so that the String overload validates it.
        return getOrgLogoExistKey(String.valueOf(zoid));
    }

    public static MemCacheKey getOrgLogoExistKey(String zoid)
    {
        // Ids that IAMUtil.isValidZid rejects give null.
        if(!IAMUtil.isValidZid(zoid))
        {
            return null;
        }
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOGO_EXIST_SUFFIX;

        // "42" gives "42_o_lo".
        return new MemCacheKey(zoid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getOrgLogoKey(String zaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_LOGO_SUFFIX;

        // An extra "_" goes in before the suffix: "10" gives "10__account_logo".
        return new MemCacheKey(zaid + "_" +suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountFinancialSettingsKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_FINANCIAL_SETTINGS_SUFFIX;

        // 20 gives "20_aafins".
        return new MemCacheKey(zaaid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountPreferenceKey(long zaaid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_PREFERENCE_SUFFIX;

        // 20 gives "20_aapref".
        return new MemCacheKey(zaaid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountConfigKey(long zaaid, String serviceName, String configName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_CONFIGURATION_SUFFIX;

        // Shares its suffix with getAppAccountConfigKey's sibling below; here the service name
        // sits between zaaid and config name, as in (20, "mail", "c") giving "20_mail_c_aaconf".
        return new MemCacheKey(zaaid + "_" + serviceName + "_" + configName + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountConfigurationKey(int orgType, String zaaid, String configName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_CONFIGURATION_SUFFIX;

        // Leads with orgType instead: (1, "20", "c") gives "1_20_c_aaconf".
        return new MemCacheKey(orgType + "_" + zaaid + "_" + configName + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getISCTicketUsageTimeListKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USAGE_TIME_LIST_SUFFIX;
        // "t" gives "t_iscusage_list".
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPhotoKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PHOTO_SUFFIX;
        // 55 gives "55_u_ph".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserOpenIDEmailsKey(long zuid, int idp) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IAM_OPENID_SUFFIX;
        // (55, 2) gives "55_2_openid".
        return new MemCacheKey(zuid+"_"+idp+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPropsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PROPS_SUFFIX;
        // 55 gives "55_u_props.1".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserSystemPropsKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_SYSTEM_PROPS_SUFFIX;
        // 55 gives "55_u_sysprops".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserPrimaryMobileKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_PRIMARY_MOBILE_SUFFIX;
        // 55 gives "55_u_pm"; the all-mobiles key below uses "_u_am".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAllUserMobilesKey(long zuid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_MOBILE_SUFFIX;
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getHasVerifiedMobileKey(String zuid) {

        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_HAS_VERIFIED_MOBILE_SUFFIX;
        // "55" gives "55_u_has_ver_mobile".
        return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getUserInvitationsKey(long zoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_INVITATIONS_SUFFIX;
        // Shares its suffix with getOrgInvitationsKey, which inserts a status: 42 gives
        // "42_o_invs" here and "42_1_o_invs" there.
        return new MemCacheKey(zoid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getOrgInvitationsKey(long zoid, int inviteStatus) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_INVITATIONS_SUFFIX;
        // (42, 1) gives "42_1_o_invs".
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

        // 7 gives "7_g_lo".
        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupLogoKey(String zgid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_LOGO_SUFFIX;

        // "7" gives "7_g_logo".
        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getSubGroupKey( long zgid) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.HAS_SUB_GROUP_SUFFIX;
        // 7 gives "7_has_subgrp".
        return new MemCacheKey(zgid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupPropertyKey( long zgid, String propName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_PROPERTY_SUFFIX;

        // (7, "p") gives "7_p_grp_prop".
        return new MemCacheKey(zgid + "_"+ propName + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getServiceOrgLogoKey(long zsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICE_ORG_LOGO_SUFFIX;
        // 8 gives "8_so_lo".
        return new MemCacheKey(zsoid+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getServiceOrgLogoInfoKey(int orgType, long zsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_LOGO_INFO_SUFFIX;
        // (1, 8) gives "1_8_so_li".
        return new MemCacheKey(orgType + "_"+zsoid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getGroupsWithServiceResourceIdKey(long zoid, long serviceResourceId)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPS_SYNC_WITH_SRID_SUFFIX;

        // (42, 5) gives "42_5_gsyncsrid".
        return new MemCacheKey(zoid + "_" +serviceResourceId +  suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getGroupSyncSettingsWithAppIdKey(long zoid,long zgid, int appId)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_APPID_SUFFIX;

        // (42, 7, 3) gives "42_7_3_gsync_appid".
        return new MemCacheKey(zoid + "_" +zgid +"_" + appId +  suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getGroupSyncSettingsWithAppIdResourceTypeKey(long zoid,long zgid, int appId, int serviceResourceType)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_APPID_SRTYPE_SUFFIX;

        // (42, 7, 3, 2) gives "42_7_3_2_gsync_appid_srtype".
        return new MemCacheKey(zoid + "_" +zgid +"_" + appId +  "_"+ serviceResourceType+ suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getGroupSyncSettingsStatusKey(long zoid,long zgid, boolean isEnabled)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUPSYNC_WITH_SYNC_STATUS;

        // The flag prints as text: (42, 7, true) gives "42_7_true_gsync_status".
        return new MemCacheKey(zoid + "_" +zgid +"_" + isEnabled +  suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getServiceOrgAddressKey(int orgType,long zsoid, int addressType)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_ADDRESS_SUFFIX;
        // (1, 8, 2) gives "1_8_2_sorg_addr".
        return new MemCacheKey(orgType+"_"+zsoid+"_"+addressType+suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountKey(long zaid, long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        // Several builders share APPACCOUNT_SUFFIX and differ only in their leading parts: (10,
        // 20) gives "10_20_aa.1" here, while getAppAccountKey(20) gives "20_aa.1".
        return new MemCacheKey(zaid + "_" + zaaid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountVOKey(int type, long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        // (1, 20) gives "1_20_aa.1".
        return new MemCacheKey(type + "_" + zaaid + suffix.getSuffix(), suffix);


    }

    public static MemCacheKey getAllAppAccountsListKey(int type, long zaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        // (1, 10, 55) gives "1_10_55_aa.1".
        return new MemCacheKey(type + "_" + zaid + "_" +zuid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountKeyCredentails(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX_CREDENTAILS;

        // 20 gives "20_aacre".
        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAppAccountKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SUFFIX;

        // 20 gives "20_aa.1".
        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getUserAppAccountsKey(String zuid,String zarid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPACCOUNTS;

        // ("55", "r") gives "55_r_u_appaccs_ser".
        return new MemCacheKey(zuid + "_" + zarid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getAppServiceInvitationTemplatesListKey(int orgType, String zaaidOrZsoid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_INVITATION_TEMPLATES_LIST_SUFFIX;

        // (1, "20") gives "1_20_inv_tplslis".
        return new MemCacheKey(orgType + "_" + zaaidOrZsoid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppServiceInvitationTemplateKey(int orgType, String zaaidOrZsoid, long templateID)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_INVITATION_TEMPLATE_SUFFIX;

        // (1, "20", 3) gives "1_20_3_inv_tpl".
        return new MemCacheKey(orgType + "_" + zaaidOrZsoid + "_" + templateID + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAppAccountMemberKey(long zaid, long zaaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_MEMBER_SUFFIX;

        // (10, 20, 55) gives "10_20_55_aam.1".
        return new MemCacheKey(zaid + "_"+ zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountMemberKey(int type, long zaaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_MEMBER_SUFFIX;

        // Same suffix with a type in front: (1, 20, 55) gives "1_20_55_aam.1".
        return new MemCacheKey(type + "_"+ zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAppAccountsKey(long zaid, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_SUFFIX;

        // (10, 55) gives "10_55_u_aas".
        return new MemCacheKey(zaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountsUserKey(long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPACCOUNT_SUFFIX;

        // 55 gives "55_u_aas_memb".
        return new MemCacheKey(zuid + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAllAppAccountsForServiceKey(long zaid, String serviceName, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_APP_SUFFIX;
        // (10, "mail", 55) gives "10_mail_55_u_a_aas".
        return new MemCacheKey(zaid + "_"+ serviceName + "_" + zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAppAccountsForAppKey(String serviceName, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ALL_APPACCOUNTS_SERVICE_SUFFIX;
        // ("mail", 55) gives "mail_55_u_a_aas_s".
        return new MemCacheKey(serviceName + "_" + zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getIsServiceAdminKey(long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX;

        // 55 gives "55_u_sadm"; the two-id overload below puts the zaid first.
        return new MemCacheKey(zuid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getIsServiceAdminKey(long zaid,long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_SERVICE_ADMIN_SUFFIX;

        // (10, 55) gives "10_55_u_sadm".
        return new MemCacheKey(zaid + "_" + zuid+ suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getZAIDZAAIDKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZAAID_ZAID_SUFIX;

        // 20 gives "20_zaaid_zaid".
        return new MemCacheKey(zaaid + suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getDefaultAppAccountKey(long zuid,String serviceName, int environment)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        // Service name, then zuid, then environment: (55, "mail", 2) gives "mail_55_2_df_aas".
        return new MemCacheKey(serviceName + "_" +zuid + "_" + environment + suffix.getSuffix(), suffix);

    }

    public static MemCacheKey getDefaultAppAccountKey(long zaid, long zuid, String serviceName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        // zaid, service name, zuid: (10, 55, "mail") gives "10_mail_55_df_aas".
        return new MemCacheKey(zaid + "_" +serviceName + "_"+ zuid + suffix.getSuffix(), suffix);
    }
    public static MemCacheKey getDefaultAppAccountKey(int type, long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEFAULT_APPACCOUNTS_APP_SUFFIX;

        // (1, 55) gives "1_55_df_aas".
        return new MemCacheKey(type + "_" + zuid + suffix.getSuffix(), suffix);
    }

    /**
     * Builds a plain String, not a MemCacheKey: the values are joined by "_" and lower-cased, so
     * ("A", 5, true) gives "a_5_true" and no values gives "".
     */
    public static String getTicketEntry(Object... values)
    {
        StringBuilder ticketBuilder = new StringBuilder();

        for(Object value : values)
        {
            // StringBuilder.append prints a null value as "null".
            ticketBuilder.append(value).append("_");
        }

        String genTicketValue = ticketBuilder.toString();

        // Strips the single trailing separator left by the loop.
        if(genTicketValue.endsWith("_"))
        {
            genTicketValue = genTicketValue.substring(0, genTicketValue.length() - 1);
        }

        // Lower-cases with the default locale, so mixed-case inputs map to the same entry.
        return genTicketValue.toLowerCase();
    }

    public static MemCacheKey getISCTicketClearableKeysListKey(String iscTicket) {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_CLEARABLE_KEYSLIST_SUFFIX;
        // "t" gives "t_isc_clr_kl".
        return new MemCacheKey(iscTicket+suffix.getSuffix(), suffix);
    }

    public static MemCacheKey getAccountMemberKey(long zaaid, long zuid,String appName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_MEMBER_SUFFIX;

        // (20, 55, "mail") gives "20_55_mail_am".
        return new MemCacheKey(zaaid + "_"+zuid+ "_" + appName + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAllAppAccountsServiceKey(long zaaid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_ALL_SERVICE_SUFFIX;

        return new MemCacheKey(zaaid + "_"+zaaid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAllAccountsMemberForUser(long zaaid,long zuid)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_ALL_SERVICE_USER_SUFFIX;

        // (20, 55) gives "20_55_aaasu".
        return new MemCacheKey(zaaid + "_"+ zuid + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAppAccountsServiceKey(long zaaid, String sName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_SUFFIX;

        // (20, "mail") gives "20_mail_aas".
        return new MemCacheKey(zaaid + "_"+ sName + suffix.getSuffix(),suffix);
    }
    public static MemCacheKey getAppAccountsServiceKeyForUser(long zaaid, long zuid, String sName)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_USER_SUFFIX;

        // (20, 55, "mail") gives "20_55_mail_aaus".
        return new MemCacheKey(zaaid + "_"+ zuid + "_" + sName + suffix.getSuffix(),suffix);
    }

    public static MemCacheKey getAccountMemberListKey(long zaaid,String appName,int appMemberStaus)
    {
        MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_MEMBER_LIST_SUFFIX;
        // (20, "mail", 1) gives "20_mail_1_aamlis".
        return new MemCacheKey(zaaid+"_"+appName+"_"+appMemberStaus+suffix.getSuffix(),suffix);
    }



	public static MemCacheKey getAccountMemberListKey(long zaaid, String appName, int appMemberStatus, String zarid) {
		// Uses the role-list suffix, so adding a zarid gives a key separate from the
		// three-argument form: (20, "mail", 1, "r") gives "20_mail_1_r_aamrlis".
		return new MemCacheKey(zaaid + "_" + appName + "_" + appMemberStatus + "_" + zarid + MemCacheSuffixConstants.ACCOUNT_MEMBER_ROLE_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.ACCOUNT_MEMBER_ROLE_LIST_SUFFIX);
	}

	//============================= User Profile Logos ===============================================//
	public static MemCacheKey getUserLogoKey(String zuid) {
		// An extra "_" goes in before the suffix: "55" gives "55__user_logo".
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.USER_LOGO_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_LOGO_SUFFIX);
	}

	public static MemCacheKey getAppAccountByScreenNameKey(long zaid, String serviceName, String screenName) {
		// (10, "mail", "acme") gives "10_mail_acme_aa_sc".
		return new MemCacheKey(zaid + "_" + serviceName + "_" + screenName + MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX);
	}

	//============================= Account Details By Screen Name ===============================================//
	public static MemCacheKey getAppAccountByScreenNameKey(int serviceType, long zaid, String screenName) {
		// Same suffix, led by a service type: (1, 10, "acme") gives "1_10_acme_aa_sc".
		return new MemCacheKey(serviceType + "_" + zaid + "_" + screenName + MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX);
	}

	//============================= Partner Account Details By Domain Name ===================================//
	public static MemCacheKey getPartnerAccountKey(String domainName) {
		// "acme.com" gives "acme.com_ptner_acc".
		return new MemCacheKey(domainName + MemCacheSuffixConstants.PARTNER_ACCOUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.PARTNER_ACCOUNT_SUFFIX);
	}

	//============================= Managed Device Details By MDM Token===================================//
	public static MemCacheKey getManagedDeviceKey(String mdmToken) {
		// "m1" gives "m1_mdm".
		return new MemCacheKey(mdmToken + MemCacheSuffixConstants.MDMTOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.MDMTOKEN_SUFFIX);
	}

	//============================= Account Invitation By Service_Name ===================================//
	public static MemCacheKey getAppAccountInvitationForServiceKey(long zaaid, String emailId , String serviceName)
	{
		return new MemCacheKey(zaaid+"_"+emailId+"_"+serviceName +MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(long zaaid, String emailId , int orgtype)
	{
		// Formats the number and delegates to the String overload.
		return getAppAccountInvitationForServiceKey(String.valueOf(zaaid), emailId, orgtype);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(String zaaid, String emailId , int orgtype)
	{
		return new MemCacheKey(zaaid+"_"+emailId+"_"+orgtype +MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long zaaid, String serviceName)
	{
		// The local named suffix only holds the service name; the real suffix is appended after
		// it.
		String suffix = serviceName;
		return new MemCacheKey(zaaid+"_"+suffix+ MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long zaaid, int orgtype)
	{
		// Passes status -1, so no status part appears.
		return getAppAccountInvitationListKey(zaaid, orgtype, -1);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long zaaid, int orgtype, int status) {
		// Formats the number and delegates to the String overload.
		return getAppAccountInvitationListKey(String.valueOf(zaaid), orgtype, status);
	}

	public static MemCacheKey getAppAccountInvitationListKey(String zaaid, int orgtype, int status) {
		// A -1 status is omitted: ("20", 1, -1) gives "20_1_aai_le" and status 2 gives
		// "20_1_2_aai_le".
		String statusAppend = (status != -1) ? "_" + status : "";
		return new MemCacheKey(zaaid+"_" + orgtype + statusAppend + MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long zaaid, String serviceName, int status)
	{
		String suffix = serviceName;
		String statusAppend = (status != -1) ? "_" + status : "";
		// (20, "mail", 2) gives "20_mail_2_aai_le"; with status -1 it is "20_mail_aai_le".
		return new MemCacheKey(zaaid+"_"+suffix+ statusAppend+MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	/**
	 * ORGTYPE_ZAAID_TYPE_APPACCOUNT_INVIATATION_LIST_SUFFIX
	 *
	 * @param orgType
	 * @param zaaid
	 * @param type
	 * @return MemCacheKey
	 */
	public static MemCacheKey getAppAccountInvitationListKey(int orgType, String zaaid, int type) {
		// Leads with orgType rather than zaaid: (1, "20", 3) gives "1_20_3_aai_le".
		return new MemCacheKey(orgType + "_" + zaaid + "_" + type + MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	//============================= Account Logo Details By AAID ===================================//
	public static MemCacheKey getAppAccountLogoExistKey(long zaaid){
		// 20 gives "20_aa_lo".
		return new MemCacheKey(zaaid+MemCacheSuffixConstants.APPACCOUNT_LOGO_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_LOGO_SUFFIX);
	}

	public static MemCacheKey getAppAccountLogoKey(String zaaid)
	{
		// "20" gives "20_aa_logo".
		return new MemCacheKey(zaaid+MemCacheSuffixConstants.APPACCOUNT_WITH_LOGO__SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_WITH_LOGO__SUFFIX);
	}

	//============================= Account Details By AAID and Service Name===================================//
	public static MemCacheKey getAppAccountWithServiceKey(long zaaid, String serviceName) {
		// (20, "mail") gives "20_mail_aa_ser".
		return new MemCacheKey(zaaid + "_" + serviceName + MemCacheSuffixConstants.APPACCOUNT_WITH_SERVICE_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_WITH_SERVICE_SUFFIX);
	}

	//============ All Account Details By ZAID and Service Name ==========//
	public static MemCacheKey getAllAppAccountWithServiceForAccount(String zaid,String serviceName) {
		// ("10", "mail") gives "10_mail_aa_ser_lis".
		return new MemCacheKey(zaid + "_" + serviceName + MemCacheSuffixConstants.ALL_APPACCOUNT_WITH_SERVICE_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.ALL_APPACCOUNT_WITH_SERVICE_LIST_SUFFIX);
	}

	//============================= Usage Info By ISC Ticket===================================//

	public static MemCacheKey getISCTicketUsageInfokey(String iscTicket){
		// "t" gives "t_iscusage_info".
		return new MemCacheKey(iscTicket+MemCacheSuffixConstants.ISCTICKET_USAGE_INFO_SUFFIX.getSuffix(), MemCacheSuffixConstants.ISCTICKET_USAGE_INFO_SUFFIX);
	}

	//============= OAUTH Token Details By Token ===========//

	public static MemCacheKey getOAuthTokenKey(String oauthToken) {
		// "tok" gives "tok_obj".
		return new MemCacheKey(oauthToken + MemCacheSuffixConstants.OAUTHTOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_SUFFIX);
	}

	//============= API Token Details By Token ===========//

	public static MemCacheKey getApiTokenKey(String apiToken) {
		// "tok" gives "tok_apiobj".
		return new MemCacheKey(apiToken + MemCacheSuffixConstants.APITOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.APITOKEN_SUFFIX);
	}

	public static MemCacheKey getApiTokenAuditKey(String apiToken, String serviceName) {
		// Passes only the key text, with no suffix constant: ("tok", "mail") gives
		// "tok_mail_aud_api".
		return new MemCacheKey(apiToken + "_" + serviceName + MemCacheSuffixConstants.APITOKEN_AUDIT_SERVICE_SUFFIX.getSuffix());
	}

	public static MemCacheKey getOAuthTokenScopesKey(String oauthToken, String serviceName) {
		// ("tok", "mail") gives "tok_mail_ser_scopes_obj".
		return new MemCacheKey(oauthToken + "_" + serviceName + MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_SCOPES_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_SCOPES_SUFFIX);
	}

	public static MemCacheKey getApiTokenScopesKey(String apiToken, String serviceName) {
		// ("tok", "mail") gives "tok_mail_ser_scopes_apiobj".
		return new MemCacheKey(apiToken + "_" + serviceName + MemCacheSuffixConstants.APITOKEN_SERVICE_SCOPES_SUFFIX.getSuffix(), MemCacheSuffixConstants.APITOKEN_SERVICE_SCOPES_SUFFIX);
	}

	public static MemCacheKey getOAuthACSTokenKey(String oauthToken, String pushType){
		// ("tok", "p") gives "tok_p_oauth_acs_token".
		return new MemCacheKey(oauthToken + "_" + pushType +MemCacheSuffixConstants.OAUTHTOKEN_ACS_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_ACS_TOKEN_SUFFIX);
	}

	// ========================= OAUTH Details By OAuth Token =======================//

	public static MemCacheKey getOAuthServiceListKey(String token){
		// "tok" gives "tok_oauth_ser_le".
		return new MemCacheKey(token+MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_SUFFIX);
	}

	public static MemCacheKey getOAuthServiceListApiKey(String token){
		// "tok" gives "tok_oauth_ser_api_le".
		return new MemCacheKey(token+MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_API_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_API_SUFFIX);
	}

	/**
	 * CLIENTID_ZUID_OAUTH_USAGE_TIME_SUFFIX
	 *
	 * @param clientID
	 * @param userID
	 * @return cacheKey
	 */
	public static MemCacheKey getOauthTokenTicketLastAccessedTimeKey(String clientID, String userID){
		// ("c1", "55") gives "c1_55_oauth_token_last_acc".
		return new MemCacheKey(clientID + "_" + userID + MemCacheSuffixConstants.OAUTH_USAGE_TIME_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_USAGE_TIME_SUFFIX);
	}

	//======================= OAuth Details By OAuth Token And ServiceName===========================//

	public static MemCacheKey getOauthTokenOrgIdForService(String token,String servicename){
		// ("tok", "mail") gives "tok_mail__oauth_token_org_id_for_service".
		return new MemCacheKey(token+"_"+servicename+ MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_SERVICE_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_SERVICE_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenIPListKey(String token){
		// "tok" gives "tok_allowed_ip".
		return new MemCacheKey(token + MemCacheSuffixConstants.OAUTHTOKEN_IP_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_IP_LIST_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenAuthorizedDeviceKey(String token){
		// "tok" gives "tok_auth_dev".
		return new MemCacheKey(token + MemCacheSuffixConstants.OAUTHTOKEN_AUTHORIZED_DEVICE.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_AUTHORIZED_DEVICE);
	}


	//======================== JWK =================================================//

	public static MemCacheKey getJWKIssuerKey(String issuer){
		// "iss" gives "iss_iss_jwk".
		return new MemCacheKey(issuer+MemCacheSuffixConstants.JWK_ISSUER.getSuffix(), MemCacheSuffixConstants.JWK_ISSUER);
	}

	public static MemCacheKey getJWKPublicKeyCacheKey(String keyId){
		// "k1" gives "k1_pub_jwk".
		return new MemCacheKey(keyId+MemCacheSuffixConstants.JWK_PUBLIC_KEY.getSuffix(), MemCacheSuffixConstants.JWK_PUBLIC_KEY);
	}

	public static MemCacheKey getJTIIDValidKey(String jti_id){
		// "j1" gives "j1_jti_v"; the audit key below uses "_jti_id".
		return new MemCacheKey(jti_id+ MemCacheSuffixConstants.JTI_ID_VALID_KEY.getSuffix(),MemCacheSuffixConstants.JTI_ID_VALID_KEY);
	}

	public static MemCacheKey getJWTIDAuditKey(String jti_id){
		return new MemCacheKey(jti_id+ MemCacheSuffixConstants.JTI_ID_AUDIT_KEY.getSuffix(),MemCacheSuffixConstants.JTI_ID_AUDIT_KEY);
	}

	//====================== Device Management ======================================

	public static MemCacheKey getOAuthMobileSessionVerifiedStatus(String refreshToken) {
		// "r1" gives "r1_mob_verify"; the app variant below uses "_mapp_verify".
		return new MemCacheKey(refreshToken + MemCacheSuffixConstants.OAUTH_MOBILE_SESSION_VERIFY.getSuffix(), MemCacheSuffixConstants.OAUTH_MOBILE_SESSION_VERIFY);
	}

	public static MemCacheKey getOAuthMobileAppVerifiedStatus(String refreshToken) {
		return new MemCacheKey(refreshToken + MemCacheSuffixConstants.OAUTH_MOBILE_APP_VERIFY.getSuffix(), MemCacheSuffixConstants.OAUTH_MOBILE_APP_VERIFY);
	}

	//====================== Account Invitation Details from INVITED_USER_DETAILS ======================================

	public static MemCacheKey getInvitedUserDetailsKey(String emailId,int org_type)
	{
		return new MemCacheKey(emailId+"_"+org_type +MemCacheSuffixConstants.INVITED_USER_ORG_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.INVITED_USER_ORG_DETAILS_SUFFIX);
	}
/**
	 * org_type_org_id_status_InvitedUserDetails
	 * @param orgtype
	 * @param orgId
	 * @param status
	 * @return MemCacheKey
	 */
	public static MemCacheKey getAllInvitedUserDetailsKey(int orgtype, long orgId,int status)
	{
		// (1, 42, 2) gives "1_42_2_iud_all_l".
		return new MemCacheKey(orgtype+"_"+orgId+ "_" +status +MemCacheSuffixConstants.ALL_INVITED_USER_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.ALL_INVITED_USER_DETAILS_SUFFIX);
	}
/**
	 * org_type_org_id_emailId_InvitedUserDetails
	 * @param orgtype
	 * @param orgId
	 * @param emailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getInvitedUserDetailsKey(int orgtype, long orgId,String emailId)
	{
		return new MemCacheKey(orgtype+"_"+orgId+"_"+emailId +MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX);
	}

	//======================= Thresholds and Mobile Numbers ===========================//

	public static MemCacheKey getPhoneIdkey(String phoneNo) {
		// "p1" gives "p1_phoneid".
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.PHONE_ID_SUFFIX.getSuffix(), MemCacheSuffixConstants.PHONE_ID_SUFFIX);
	}

	public static MemCacheKey getMobileThresholdkey(String phoneNo) {
		// "p1" gives "p1_mt".
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.MOBILE_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.MOBILE_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getMailThresholdkey(String emailId, String mType) {
		return new MemCacheKey(emailId + "_" + mType + MemCacheSuffixConstants.EMAIL_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.EMAIL_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getZuidTFAThresholdkey(String phoneNo) {
		// "p1" gives "p1_zt".
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.ZUID_TFA_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.ZUID_TFA_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getUserMobilekey(String mobileNo) {
		// "m1" gives "m1_um".
		return new MemCacheKey(mobileNo + MemCacheSuffixConstants.USER_MOBILE_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_MOBILE_SUFFIX);
	}

	public static MemCacheKey getAppAccountPolicyKey(long zaaid) {
		// 20 gives "20_aa_pol".
		return new MemCacheKey(zaaid + MemCacheSuffixConstants.APPACCCOUNT_POLICY_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCCOUNT_POLICY_SUFFIX);
	}

	public static MemCacheKey getMfaAuditId(String tmpTicket) {
		// "t" gives "t_mfa_aid".
		return new MemCacheKey(tmpTicket + MemCacheSuffixConstants.MFA_AUDIT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MFA_AUDIT_SUFFIX);
	}

	public static MemCacheKey getAzureResponseKey(long zuid, String emailId) {
		return new MemCacheKey(zuid + "_" + emailId + MemCacheSuffixConstants.AZURE_RESPONSE_SUFFIX.getSuffix(), MemCacheSuffixConstants.AZURE_RESPONSE_SUFFIX);
	}

	public static MemCacheKey getFederatedSigninTokenKey(String zuid, String emailId, int idp) {
		return new MemCacheKey(zuid + "_" + emailId + "_" + idp + MemCacheSuffixConstants.FEDERATED_SIGNIN_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.FEDERATED_SIGNIN_TOKEN_SUFFIX);
	}

	public static MemCacheKey getTokenPairCookieValueKey(String cookieValue) {
		// "c" gives "c_tpc".
		return new MemCacheKey(cookieValue + MemCacheSuffixConstants.TOKENPAIR_COOKIE_SUFFIX.getSuffix(), MemCacheSuffixConstants.TOKENPAIR_COOKIE_SUFFIX);
	}

	public static MemCacheKey getOAuthClientZidKey(String apiKey) {
		// The key is lower-cased, so "AbC" and "abc" share one entry; a null apiKey throws a
		// NullPointerException.
		return new MemCacheKey(apiKey.toLowerCase() + MemCacheSuffixConstants.OAUTH_CLIENTID_CLIENTZID_API_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_CLIENTID_CLIENTZID_API_SUFFIX);
	}

	public static MemCacheKey getOAuthClientKey(String clientId) {
		// Passes only the key text, with no suffix constant: "c1" gives "c1_client".
		return new MemCacheKey(clientId + MemCacheSuffixConstants.OAUTH_CLIENT_SUFFIX.getSuffix());
	}

	//======================= Mail Client ===========================//

	public static MemCacheKey getPwdHashV1Key(String zuid) {
		// An extra "_" goes in before the suffix: "55" gives "55__mu_pwd_hash_V1".
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_V1_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_V1_SUFFIX);
	}

	@Deprecated
	public static MemCacheKey getPwdHashKey(String zuid) {
		// "55" gives "55__mu_pwd_hash".
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_SUFFIX);
	}

	public static MemCacheKey getUserAccessedIpListKey(String zuid, boolean status) {
		// The flag prints as text: ("55", true) gives "55_true__mu_ip_hash".
		return new MemCacheKey(zuid + "_" + status + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_ACCESS_IP_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_ACCESS_IP_SUFFIX);
	}

	@Deprecated
	public static MemCacheKey getUserMailFetchFailureCount(String zuid) {
		// "55" gives "55__mu_failure_count".
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_COUNT_SUFFIX);
	}

	public static MemCacheKey getMUFailureCountIncrThrottleKey(String zuid) {
		// "55" gives "55__mu_failure_it_count".
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_IT_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_IT_COUNT_SUFFIX);
	}

	public static MemCacheKey getUserSessionsCountKey(String zuid) {
		// The zuid is lower-cased, so a null zuid throws a NullPointerException.
		return new MemCacheKey(zuid.toLowerCase() + MemCacheSuffixConstants.USER_SESSIONS_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_SESSIONS_COUNT_SUFFIX);
	}

	public static MemCacheKey getUserPasswordHashKey(long ZUID) {
		// 55 gives "55_up_hash".
		return new MemCacheKey(ZUID + MemCacheSuffixConstants.USER_PASSWORD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_PASSWORD_HASH_SUFFIX);
	}

	public static MemCacheKey getUserAppPasswordHashKey(long ZUID) {
		// 55 gives "55_uap_hash".
		return new MemCacheKey(ZUID + MemCacheSuffixConstants.USER_APP_PASSWORD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_APP_PASSWORD_HASH_SUFFIX);
	}

	//======================= Account Invitation Details from APPACCOUNT_INVITATION===========================//

	public static MemCacheKey getInvitationDetailsKey(long zaaid, String appName, String emailID) {
		return new MemCacheKey(zaaid + "_" + appName + "_" + emailID + MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX);
	}

	public static MemCacheKey getInvitationDetailsListKey(long zaaid, String appName) {
		// (20, "mail") gives "20_mail_aainvlis".
		return new MemCacheKey(zaaid + "_" + appName + MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX);
	}

	/**
	 * ZAAID_ORGTYPE_EMAILID_APPACCOUNT_INVIATION_DETAILS_SUFFIX, with the email id in lower case
	 * 
	 * @param zaaid
	 * @param orgtype
	 * @param emailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getInvitationDetailsKey(long zaaid, int orgtype, String emailId) {
		return new MemCacheKey(zaaid + "_" + orgtype + "_" + emailId.toLowerCase() + MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX);
	}

	public static MemCacheKey getInvitationDetailsListKey(long zaaid, int orgtype) {
		// The local named suffix holds the org type as text: (20, 1) gives "20_1_aainvlis".
		String suffix = String.valueOf(orgtype);
		return new MemCacheKey(zaaid + "_" + suffix + MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX);
	}

	//======================= OAuth Hashed Tokens and API Keys ===========================//

	public static MemCacheKey getOAuthServiceHashTokenListKey(String userZID) {
		// "55" gives "55_oauth_plain_token".
		return new MemCacheKey(userZID + MemCacheSuffixConstants.OAUTH_PLAIN_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_PLAIN_TOKEN_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenHashedToOAuthTokenKey(String hashedKey) {
		// "h" gives "h_oauth_hashed_token".
		return new MemCacheKey(hashedKey + MemCacheSuffixConstants.OAUTH_HASHED_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_HASHED_TOKEN_SUFFIX);
	}

	public static MemCacheKey getOAuthServiceAPITokenListKey(String userZID) {
		// "55" gives "55_oauth_api_token".
		return new MemCacheKey(userZID + MemCacheSuffixConstants.OAUTH_API_KEY_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_API_KEY_SUFFIX);
	}

	public static MemCacheKey getCountryCodeSignupThresholdkey(String country_code) {
		// "in" gives "in_cc_s_t".
		return new MemCacheKey(country_code + MemCacheSuffixConstants.COUNTRYCODE_SIGNUP_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.COUNTRYCODE_SIGNUP_THRESHOLD_SUFFIX);
	}
	
	//======================= SAML SP APP===========================//

		public static MemCacheKey getSamlSpApp(String zaaid, String appid) {
		    // ("20", "a1") gives "20_a1_samlspapp".
		    return new MemCacheKey(zaaid + "_" + appid + MemCacheSuffixConstants.SAML_SP_APP_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAML_SP_APP_SUFFIX);
		}

		public static MemCacheKey getSamlSpAppKey(String zaaid) {
		    // "20" gives "20_samlspapp_ls".
		    return new MemCacheKey(zaaid + MemCacheSuffixConstants.SAML_SP_APP_LIST_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAML_SP_APP_LIST_SUFFIX);
		}

		public static MemCacheKey getSamlSpAppLogoExistKey(String zaaid, String appid) {
		    // ("20", "a1") gives "20_a1_samlapp_lo".
		    return new MemCacheKey(zaaid + "_" + appid + MemCacheSuffixConstants.SAMLAPP_LOGO_EXIST_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAMLAPP_LOGO_EXIST_SUFFIX);
		}



	/**
	 * Gives the SAML {@link MemCacheKey} with respect to the zaaid and appid.
	 *
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlSpAppLogoKey(String zaaid,String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAMLAPP_LOGO_SUFFIX;
		// ("20", "a1") gives "20_a1_samlapp_logo".
		return new MemCacheKey(zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML AppAttribute {@link MemCacheKey} with respect to the ZOID and appid.
	 *
	 * @param ZOID
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlSpAppAttributekey (String ZOID,String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_SP_APP_ATTRIBUTE_SUFFIX;
		// ("42", "a1") gives "42_a1_saml_att".
		return new MemCacheKey(ZOID+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML UsersList {@link MemCacheKey} with respect to the ZOID and appid.
	 *
	 * @param ZOID
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlUserKey(String ZOID, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USER_LIST_SUFFIX;
		// ("42", "a1") gives "42_a1_samluser_ls".
		return new MemCacheKey(ZOID+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAMLUserApps {@link MemCacheKey} with respect to the zaaid and zuid.
	 *
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlUserAppsKey(String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USER_APPS_SUFFIX;
		// ("20", "55") gives "20_55_saml_sa".
		return new MemCacheKey(zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Service Provider App {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAppKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_APP_SUFFIX;
		// (1, "20", "a1") gives "1_20_a1_spapp".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML Service Provider App {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSAMLServiceProviderKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_SP_SUFFIX;
		// (1, "20", "a1") gives "1_20_a1_samlsp".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the AppsList {@link MemCacheKey} with respect to the ZID.
	 *
	 * @param orgType
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAppListKey(int orgType, String zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_APP_LIST_SUFFIX;
		// (1, "20") gives "1_20_spapp_ls".
		return new MemCacheKey(orgType+"_"+zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the App logo {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderLogoKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_LOGO_SUFFIX;
		// (1, "20", "a1") gives "1_20_a1_splogo".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the AppAttributes {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAttrListKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_ATTR_LIST_SUFFIX;
		// (1, "20", "a1") gives "1_20_a1_spattr_ls".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the UsersAppList {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderUserListKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_USER_LIST_SUFFIX;
		// (1, "20", "a1") gives "1_20_a1_spuser_ls".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the UsersApp list {@link MemCacheKey} with respect to the ZID and zuid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getUsersServiceProviderListKey(int orgType, String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USERS_SP_APP_LIST_SUFFIX;
		// (1, "20", "55") gives "1_20_55_users_spapp_ls".
		return new MemCacheKey(orgType+"_"+zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCUserApps {@link MemCacheKey} with respect to the zaaid and zuid.
	 *
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCUserAppsKey(String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_USER_APPS_SUFFIX;
		// ("20", "55") gives "20_55_oidc_ua".
		return new MemCacheKey(zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCAppId {@link MemCacheKey} with respect to the zaaid and appid.
	 *
	 * @param zaaid
	 * @param appId
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCAppKey(String zaaid, String appId)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_APP_SUFFIX;
		// ("20", "a1") gives "20_a1_oidc_apps".
		return new MemCacheKey(zaaid+"_"+appId+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCAppsName {@link MemCacheKey} with respect to the zaaid.
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAllOIDCAppsKey(String zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_APPS_NAME_SUFFIX;
		// "20" gives "20_oidc_app_names".
		return new MemCacheKey(zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCClient {@link MemCacheKey} with respect to the clientZid.
	 *
	 * @param clientZid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCClient(String clientZid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_CLIENT_SUFFIX;
		// "c1" gives "c1_oidc_czid".
		return new MemCacheKey(clientZid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the TokenPairAPIToken {@link MemCacheKey} of the clientToken.
	 *
	 * @param clientToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getTokenPairAPITokenKey(String clientToken)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TOKENPAIR_API_SUFFIX;
		// "c" gives "c_tpapi".
		return new MemCacheKey(clientToken+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getUserAuthDomainsKey(String zuid,boolean exclusionFlag)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_USER_SUFFIX;
		// The flag prints as text: ("55", true) gives "55_true_authd_u".
		return new MemCacheKey(zuid+"_"+exclusionFlag+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getOrgAuthDomainsKey(String zaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_ORG_SUFFIX;
		// "10" gives "10_authd_o".
		return new MemCacheKey(zaid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAuthDomainOrderKey(String zaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_NAME_VO_LIST_SUFFIX;
		// "10" gives "10_authd_nm_o_vo".
		return new MemCacheKey(zaid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAuthDomainVOKey(String zoid,String authDomainName)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_VO_ORG_SUFFIX;
		// ("42", "corp") gives "42_corp_authd_o_vo".
		return new MemCacheKey(zoid+"_"+ authDomainName +suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getOrgAuthDomainNamesInOrderKey(String zoid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_ORG_AUTH_DOMAINS_ORDER_SUFFIX;
		// "42" gives "42_authd_order".
		return new MemCacheKey(zoid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIAMTicketBDTDomainsKey(String iamTicket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IAM_BDT_DOMAIN_SUFFIX;
		// "t" gives "t_bdtdomain".
		return new MemCacheKey(iamTicket+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the TFA enabled key with respect to the zuid.
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getIsTFAEnabledV1Key(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_TFA_ENABLED_V1_KEY;
		// "55" gives "55_istfa_v1"; the deprecated long form below uses "_istfa".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	@Deprecated
	public static MemCacheKey getIsTFAEnabledKey(long zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_TFA_ENABLED_KEY;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SERVICEORG_FAVICON {@link MemCacheKey}.
	 *
	 * @param orgType
	 * @param zsoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceOrgFavIconKey(int orgType, long zsoid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_FAVICON_KEY;
		// (1, 8) gives "1_8_sorg_favico".
		return new MemCacheKey(orgType+"_"+zsoid+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the APPACCOUNT_FAVICON {@link MemCacheKey}.
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAppAccountFavIconKey(long zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_FAVICON_KEY;
		// 20 gives "20_appacc_favico".
		return new MemCacheKey(zaaid+suffix.getSuffix(), suffix);
	}
	/**
	 * Gives the ORG_MERGE_INVITATIONS {@link MemCacheKey}.
	 *
	 * @param zoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOrgMergeInvitaionsKey(long zoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_MERGE_INVITATIONS_SUFFIX;
		// 42 gives "42_o_m_invs".
		return new MemCacheKey(zoid+suffix.getSuffix(), suffix);
	}
	
	/**
	 * Gives the PHOTO_LAST_MODIFIED_TIME {@link MemCacheKey}.
	 *
	 * @param id
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getFavKeyForLastModifiedTime(String id) {
		// A null id gives null.
		if(id == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PHOTO_LAST_MODIFIED_TIME_SUFFIX;
		// The "_fav_" infix separates this from getPhotoKeyForLastModifiedTime under the same
		// suffix: "55" gives "55_fav__plm" here and "55__plm" there.
		return new MemCacheKey(id+"_fav_"+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the OAUTH_IMPLICIT_GRANT {@link MemCacheKey}.
	 *
	 * @param ticket
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthImplicitGrantedKeys(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_IMPLICIT_GRANT_SUFFIX;
		// "t" gives "t_impl_grnt".
		return new MemCacheKey(ticket+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives ORG_MERGE_USERS_MIGRATED {@link MemCacheKey}.
	 *
	 * @param invitingZoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOrgMergeMigratedUsersKey(Long invitingZoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_MERGE_USERS_MIGRATED_SUFFIX;
		// 42 gives "42_o_m_u_mig"; a null Long becomes "null_o_m_u_mig".
		return new MemCacheKey(invitingZoid+suffix.getSuffix(), suffix);
	}


	/**
	 * Gives portal admin role key for id
	 *
	 * @param zaid
	 * @param adminZuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getClientPortalAdminUserRoleKey(String zaid, String adminZuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ADMIN_USER_ROLE;
		// ("10", "55") gives "10_55_cp_aur".
		return new MemCacheKey(zaid+"_"+adminZuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives portal admin user list for zaid
	 *
	 * @param zaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getPortalAllAdminUserKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ADMIN_USER_LIST;
		// An extra "_" goes in before the suffix: "10" gives "10__cp_au".
		return new MemCacheKey(zaid+"_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives portal zaaid to zaid mapping for zaaid
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getPortalZaaidtoZaidKey(String zaaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ZAAID_TO_ZAID;
		// "20" gives "20__cp_zaaid_zaid".
		return new MemCacheKey(zaaid+"_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Key for controller.
	 *
	 * @param usecase
	 * @param auditParameter
	 * @param key
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getBruteForceControllerKey(String usecase, String auditParameter, String key){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.BRUTEFORCE_CONTROLLER_KEY;
		// The suffix has no leading underscore and one is inserted: ("signin", "ip", "k") gives
		// "signin_ip_k_iam_bfck".
		return new MemCacheKey(usecase+"_"+auditParameter+"_"+key+"_"+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the REAUTHTOKEN_SUFFIX {@link MemCacheKey}.
	 *
	 * @param zuid
	 * @param authToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAuthTokenKey(String zuid, String authToken){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REAUTHTOKEN_SUFFIX;
		// ("55", "a") gives "55_a_ra_t".
		return new MemCacheKey(zuid+"_"+authToken+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OAUTH_REFRESH_TOKEN {@link MemCacheKey}.
	 *
	 * @param refreshToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthRefreshTokenKey(String refreshToken)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_REFRESH_TOKEN_SUFFIX;
		// "r" gives "r__oauth_ref_token".
		return new MemCacheKey(refreshToken+suffix.getSuffix(),suffix);
	}

	/*
	 * Gives the Oauth OAUTH_CLIENT_ID_REF_TOKEN_KEY {@link MemCacheKey}.
	 *
	 * @param clientId
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthClientIdToRefreshTokenKey(String clientId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_CLIENT_ID_REF_TOKEN_SUFFIX;
		// "c1" gives "c1__oauth_client_ref_token".
		return new MemCacheKey(clientId+suffix.getSuffix(), suffix);
	}

	/*
	 * Gives the SAML_USERDOMAIN_COUNT_SUFFIX {@link MemCacheKey}.
	 *
	 * @param ZOID
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getHasSamlUserDomain (String ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USERDOMAIN_COUNT_SUFFIX;
		// "42" gives "42_s_ud".
		return new MemCacheKey(ZOID+suffix.getSuffix(),suffix);
	}

	/*
	 * Gives the OPENID_TO_ZUID_SUFFIX {@link MemCacheKey}.
	 *
	 * @param openId
	 * @param idp
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOpenIdToZuidKey(String openId,int idp)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OPENID_TO_ZUID_SUFFIX;
		// ("o1", 2) gives "o1_2_opentozuid".
		return new MemCacheKey(openId+"_"+idp+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAppAccountCountKey(String zaid,String servicename)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_COUNT_KEY;
		// ("10", "mail") gives "10_mail_appacc_count".
		return new MemCacheKey(zaid+"_"+servicename+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the CLIENTUSER_AUTHTOKEN_KEY {@link MemCacheKey}.
	 *
	 * @param zaid
	 * @param authToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getClientAuthTokenKey(String zaid, String authToken){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENTUSER_AUTHTOKEN_KEY;
		// ("10", "a") gives "10_a_client_autoken".
		return new MemCacheKey(zaid+"_"+authToken+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the User last logintime key
	 * @param zuid
	 * @return
	 */
	public static MemCacheKey getUserLoginTimeKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_LASTLOGIN_TIME_KEY;
		// "55" gives "55_llt".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the rejected user audit key
	 * @return
	 */
	public static MemCacheKey getRejectedUserAuditsKey() {
		// Fixed literal key with no suffix constant.
		return new MemCacheKey("USER_AUDIT_REJECTS");
	}

	public static MemCacheKey getPreAnnoucementTempTokenListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PREANNOUCEMENT_TEMP_TOKEN_LIST_SUFFIX;
		// "55" gives "55_pa_tt_lst".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getTempTokenKey(String token, String tokenType) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX;
		// ("t", "x") gives "t_x_temp_token".
		return new MemCacheKey(token+"_"+tokenType+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Attribute key
	 * @param zaaid
	 * @return
	 */
	@Deprecated
	public static MemCacheKey getAccountAttributeKey(long zaaid, String attributeKey)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_ATTRIBUTE;
		// Produces the same key text as getAppAccountAttributeKey for the same arguments: (20,
		// "a") gives "20_a_apacc_attr".
		return new MemCacheKey(zaaid+"_"+attributeKey+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Attribute key
	 * @param zaaid
	 * @return
	 */
	public static MemCacheKey getAppAccountAttributeKey(long zaaid, String attributeKey)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_ATTRIBUTE;
		// (20, "a") gives "20_a_apacc_attr".
		return new MemCacheKey(zaaid+"_"+attributeKey+suffix.getSuffix(),suffix);
	}
	

	public static MemCacheKey getAppAccountServiceListKey(int orgType, long zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_LIST;
		// (1, 10) gives "1_10_aps_list".
		return new MemCacheKey(orgType+"_"+zaid+suffix.getSuffix(),suffix);		
	}

	/**
	 * Gives the UserCustomFields key
	 * @param zuid
	 * @return
	 */
	public static MemCacheKey getUserCustomFieldsKey(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_CUSTOM_FIELDS;
		// "55" gives "55__u_cf".
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getExternalZaaidsListKey(int externalZaaidType, long zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_EXTERNAL_ZAAIDS_LIST_SUFFIX;
		return new MemCacheKey(externalZaaidType+"_"+zuid,suffix);
	}
	public static MemCacheKey getTOTPListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TOTP_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid+suffix.getSuffix());
	}

	public static MemCacheKey getUserInfoKey(String ZUID) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_INFO_SUFFIX;
		// "55" gives "55_uinfo".
		return new MemCacheKey(ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the appaccount User License Details cache
	 * @param zaaid
	 * @return
	 */
	public static MemCacheKey getAppAccountUserLicenseKey(int licenseType, long zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_USER_LICENSE_SUFFIX;
		// (2, 20) gives "2_20_aa_user_lic".
		return new MemCacheKey(licenseType+"_"+zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the clientPortal Zaid key
	 * @param zid
	 * @return
	 */
	public static MemCacheKey getClientPortalZaidkey(String zid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ZAID_SUFFIX;
		// "10" gives "10_p_zaid".
		return new MemCacheKey(zid+suffix.getSuffix(), suffix);
	}
	
	
	public static MemCacheKey getUserExtendedInfoKey(String ZUID) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USEREXTENEDEDINFO_SUFFIX;
		// "55" gives "55_u_ext_info".
		return new MemCacheKey(ZUID+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserExpiryTimeKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USEREXPRYTIME_SUFFIX;
		// "55" gives "55_u_exp".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	

	/**
	 * Gives the UnConfirmed Email Notification Key
	 * @param id
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getUnconfirmedEmailNotification(String id)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.UNCONFIRMED_EMAIL_NOTIFICATION;
		// The suffix is placed before the id: "42" gives "un_sch_exe_time_42".
		return new MemCacheKey(suffix.getSuffix() +id, suffix);
	}
	
	/**
	 * Gives the Bounced Email Notification Key
	 * @param email
	 * @return BOUNCED_EMAIL_STATUS
	 */
	public static MemCacheKey getBouncedEmailStatus(String email)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.BOUNCED_EMAIL_STATUS;
		return new MemCacheKey(email+"_"+suffix.getSuffix(), suffix);
	}
	
	
	public static MemCacheKey getLastAccesedTimeSuffix(String resourceInstance) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.LAST_ACCESED_TIME_SUFFIX;
		// "r" gives "r_lat".
		return new MemCacheKey(resourceInstance+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getUserSignupData(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRM_SIGNUP_DATA;
		// "55" gives "55_crm_sdata".
		return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for local federated portal access - fxtd config
	 * @return cache suffix
	 */
	public static MemCacheKey getPortalFederatedSigninTokenKey(String zaid, String loginid,int idp) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_FEDERATED_TOKEN;
		return new MemCacheKey(zaid+"_"+loginid+"_"+idp+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getPartnerOrgSmsLimitKey(String zoid, String date) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARTNER_CHILD_MOBILE_SIGNUP;
		// ("42", "<date>") gives "42_<date>_child_sms_signup".
		return new MemCacheKey(zoid+"_"+date+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getSSOUniqueIdKey(String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSO_ID_SUFFIX;
		// An extra "_" goes in before the suffix: "u1" gives "u1__sso_id".
		return new MemCacheKey(uniqueId + "_" +suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for OTP verifications
	 * @return cache suffix
	 */
	public static MemCacheKey getSMSVerifyKey(String zuid, String uniqueId,String smsCasePrefix) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OTP_VERIFY;
		// Shares OTP_VERIFY with getOTPVerifyKey; the extra prefix part keeps the two apart:
		// ("55", "s", "p") gives "55_s_p_otp_v".
		return new MemCacheKey(zuid + "_" + uniqueId +"_"+ smsCasePrefix + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for Passphrase challenge
	 * @return cache suffix
	 */
	public static MemCacheKey getPassphraseChallengeKey(String zuid, String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSPHRASE_CHALLENGE_SUFFIX;
		// ("55", "s") gives "55_s__pp_ch".
		return new MemCacheKey(zuid + "_" + uniqueId+ "_" +  suffix.getSuffix(), suffix);
	}


	/**
	 * Returns cache key for Passkey verification
	 * @return cache suffix
	 */
	public static MemCacheKey getPasskeyVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSKEY_VERIFY;
		// ("55", "s") gives "55_s_passkey_auth_v".
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for the Passkey configure challenge of the current session
	 * @return cache suffix
	 */
	public static MemCacheKey getCurrentUserPassKeyChallengeKey() {
		// Takes its identifier from getCurrentSessionKey; when the request has neither an OAuth
		// token nor a ticket, the result is null.
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSKEY_CONFIGURE_VERIFY;
		String key = getCurrentSessionKey();
		return key != null ? new MemCacheKey(getCurrentSessionKey() + suffix.getSuffix()) : null;
	}

	public static MemCacheKey getCRMServiceData(AccountsConstants.CRMDataPushType crmDataPushType) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRM_SERVICE_SALES_DATA;
		// The key starts with the push type's getType value; crmDataPushType must be non-null.
		return new MemCacheKey(crmDataPushType.getType() + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for the partner ZIDs of a parent with parent-to-child relation
	 * @return cache suffix
	 */
	public static MemCacheKey getPartnerZIDsKey(int orgType, String parentZid) {
		// Fills in the parent-to-child relation type from AccountsConstants.
		return getPartnerZIDsKey(orgType,parentZid,AccountsConstants.ZIDRelationType.P2C.getType());
	}

	public static MemCacheKey getPartnerZIDsKey(int orgType,String id, int relTpye) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARTNER_ZAAIDS_SUFFIX;
		// -1 means no relation part in the key
		String relSuffix = "";
		if(relTpye!=-1)
		{
			relSuffix = "_"+relTpye;
		}
		// (1, "10", 2) gives "1_10_2_p_zaaids", and relTpye -1 gives "1_10_p_zaaids".
		return new MemCacheKey(orgType+"_"+id+ relSuffix + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for ACCOUNT_RECOVERY
	 *
	 * @return cache suffix
	 */
	public static MemCacheKey getAccountRecoveryKey(String zuid, String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_RECOVERY;
		// ("55", "u") gives "55_u_acc_rec".
		return new MemCacheKey(zuid + "_" + uniqueId + suffix.getSuffix(), suffix);
	}


	public static MemCacheKey getMailOTPVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.MAIL_OTP_VERIFY;
		// ("55", "s") gives "55_s_mail_otp_v".
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}
	public static MemCacheKey getOTPVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OTP_VERIFY;
		// ("55", "s") gives "55_s_otp_v".
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}


	
	public static MemCacheKey getCurrentUserYubiKeyChallengeKey()
	{
			MemCacheSuffixConstants suffix = MemCacheSuffixConstants.YUBIKEY_CONFIGURE_VERIFY;
			// Null when the current request has no session to key on.
			String redisKey = getCurrentSessionKey();
			if(redisKey != null) {
				return new MemCacheKey(getCurrentSessionKey()+suffix.getSuffix());
			}
		return null;
	}
	
	public static MemCacheKey getTPSessionTrustedDomainKey(String zuid, String tpAPITicket) {
		MemCacheSuffixConstants suffix =  MemCacheSuffixConstants.TP_SESSION_TRUSTED_DOMAIN_SUFFIX;
		// ("55", "t") gives "55_t_std".
		return new MemCacheKey(zuid+"_"+tpAPITicket+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getAppAllowedMethodState(String servicename, String methodSig)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APP_ALLOWED_METHOD_STATE;
		// The method signature comes first in the key: ("mail", "m") gives "m_mail_aams".
		return new MemCacheKey(methodSig+"_"+servicename+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getQRCodeSigninKey(String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.QR_SIGNIN;
		// "s" gives "s_qr_sn".
		return new MemCacheKey(sessionId+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAppServiecTempAccessKey(final int orgType, final long zsoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_TEMP_ACCESS;
		// (1, 8) gives "1_8_sorgtemp".
		return new MemCacheKey(orgType + "_" + zsoid + suffix.getSuffix(), suffix);
	}

	public static MemCacheKey getPortalFederatedLoginDigestKey(String digest) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_FEDERATION_LOGIN_DIGEST;
		// "d" gives "d_idp_digest".
		return new MemCacheKey(digest+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPortalConfigurationKey(final String zaid, final String configName) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_CONFIGURATION_SUFFIX;
		// An extra "_" goes in before the suffix: ("10", "c") gives "10_c__cp_conf".
		return new MemCacheKey(zaid + "_" + configName + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getAppAccountRebrandKey(String zaaid, String rebrandKey) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_REBRAND_SUFFIX;
		// ("20", "k") gives "20_k__aarebrand".
		return new MemCacheKey(zaaid + "_" + rebrandKey + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getMobileNumberUseCaseRetryKey(String zuid, String mobileNo, String useCase) {
		MemCacheSuffixConstants suffix=MemCacheSuffixConstants.MOBILE_USECASE_RETRY_SUFFIX;
		// ("55", "m", "u") gives "55_m_u_mob_uc_re".
		return new MemCacheKey( zuid + "_" + mobileNo + "_" + useCase + suffix.getSuffix(),suffix);
	}

	/**
	 * Picks between the two optional pools at call time, so the choice follows
	 * RESTUtil.isReadOnlyMode as it changes.
	 */
	public static MemCacheConstants getOptionalPool() {
		if (RESTUtil.isReadOnlyMode()) {
			return OPTIONAL_POOL_RO;
		} else {
			return OPTIONAL_POOL;
		}
	}
	public static MemCacheKey getServiceOrgSubZsoidsKey(int orgType, long productionZsoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_SUB_ZSOIDS_SUFFIX;
		// (1, 8) gives "1_8_sorg_subzids".
		return new MemCacheKey(orgType + "_" + productionZsoid + suffix.getSuffix(), suffix);
	}

	public static MemCacheKey getCloseAccountRequestInfo(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_INFO;
		// The close and delete builders below share one shape, id, "_" and the suffix: "r1" gives
		// "r1_clacc_info".
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountServiceDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICES;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountServiceOrgsInfo(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICE_ORGS;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountSubscriptionDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SUBSCRIPTIONS;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAccountsToCloseDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICES_TO_CLOSE;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAccountsToCloseList(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_ORGS_TO_CLOSE;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getPreCloseAccountCheckResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_PRE_CHECK;
		// "10" gives "10_clacc_precheck".
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPreCloseMembersCheckResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEMEMBERS_PRE_CHECK;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getCloseAccountResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getCloseMembersResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEMEMBERS;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getDeleteAccountResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DELETEACCOUNT;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getDeleteMembersResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DELETEMEMBERS;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPushTokenKey(String zuid, String tempToken) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PUSH_TOKEN_SUFFIX;
		// ("55", "t") gives "55_t_push_token".
		return new MemCacheKey(zuid + "_" + tempToken + "_" + suffix.getSuffix(),suffix);
	}
	
    /**
     * Builds the session identifier as user id, "_" and session unique id: from the current OAuth
     * token when the token type is OAUTHTOKEN, otherwise from the current actual user when it is a
     * Ticket, and null when neither applies.
     */
    public static MemCacheKey getReauthTempDataKey() {
		String redisKey = null;
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
		} else {
			if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
				Ticket ticket = (Ticket) IAMUtil.getCurrentActualUser();
				redisKey = ticket.getZuid() + "_" + ticket.getSessionUniqueID();
			} else {
				return null;
			}
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_TEMP_DATA;
		return new MemCacheKey(redisKey + suffix, suffix);
	}
	  
	public static MemCacheKey getReauthTempDataKey(String key) {
		// Takes a prebuilt session identifier instead of reading it from the current request.
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_TEMP_DATA;
		return new MemCacheKey(key + suffix, suffix);
	}
	
    public  static MemCacheKey getZOIDOrgKey(String key) {
    	MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZOID_ORG_STATS;
    	// "k" gives "k_stats_zoid_login".
    	return new MemCacheKey(key + "_" + suffix.getSuffix(),suffix);
    }
    
	public static MemCacheKey getRoutingPolicyKey(final String zaid, final String policyId) {
		// ("10", "p") gives "10_p__rp".
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	
	@Deprecated
	public static MemCacheKey getRoutingPolicyUserListKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY_USER_LIST;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getSAMLAuthenticationKey(final String zaid, final String samlId) {
		// ("10", "s") gives "10_s__saml".
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_AUTHENTICATION;
		return new MemCacheKey(zaid + "_" + samlId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getSAMLAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_AUTHENTICATION_LIST;
		// "10" gives "10__saml_list".
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getJWTAuthenticationKey(final String zaid, final String jwt) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_AUTHENTICATION;
		// ("10", "j") gives "10_j__jwt".
		return new MemCacheKey(zaid + "_" + jwt + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getJWTAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_AUTHENTICATION_LIST;
		// "10" gives "10__jwt_list".
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getSAMLAttributeKey(String zaid, String samlId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_ATTRS;
		// ("10", "s") gives "10_s__saml_attrs".
		return new MemCacheKey(zaid + "_" + samlId + "_" + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getRequestParamKey(final String zaid, final int authMode, final String authId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REQUEST_PARAMS;
		// ("10", 2, "a") gives "10_2_a__req_params".
		return new MemCacheKey(zaid + "_" + authMode+ "_" + authId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAuthenticationKey(final String zaid, final String oidcId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_AUTHENTICATION;
		// ("10", "o") gives "10_o__oidc".
		return new MemCacheKey(zaid + "_" + oidcId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_AUTHENTICATION_LIST;
		// "10" gives "10__oidc_list".
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAttributesKey(final String zaid, final String oidcId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_ATTRS;
		// ("10", "o") gives "10_o__oidc_attrs".
		return new MemCacheKey(zaid + "_" + oidcId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getConditionalPolicyKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_POLICY;
		// ("10", "p") gives "10_p__cp".
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAuthPolicyModifiedTimeKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTH_POLICY_MODIFIED_TIME;
		// "10" gives "10__auth_pol_time".
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAuthPolicyOrderKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTH_POLICY_ORDER;
		// "10" gives "10__auth_pol_order".
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	
	@Deprecated
	public static MemCacheKey getConditionalPolicyUserListKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_POLICY_USER_LIST;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getPolicyUserListKey(final String zaid, final String policyId, final PolicyUser.UserType type) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.POLICY_USER_LIST;
		// The user type is written through its getType value, so each type gets its own list key
		// under the same policy.
		return new MemCacheKey(zaid + "_" + policyId + "_" + type.getType() + "_" +suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIPAddressListKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS_LIST;
		// "10" gives "10__ip_list".
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getIPAddressIteratableKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS_ITERATABLE;
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIPAddressKey(String zaid, String ipId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS;
		// ("10", "i") gives "10_i__ip".
		return new MemCacheKey(zaid + "_" + ipId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getRoutingPolicyPriorityKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY_PRIORITY;
		// "55" gives "55__rp_pry".
		return new MemCacheKey(zuid + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAllowedConditionListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ALLOWED_CONDITIONAL_POLICY_LIST;
		// "55" gives "55__cp_list".
		return new MemCacheKey(zuid + "_" + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Shared helper for the current-session builders. It returns user id, "_" and session unique
	 * id from the OAuth token when the token type is OAUTHTOKEN, otherwise from a Ticket actual
	 * user, and null when neither is available.
	 */
	private static String getCurrentSessionKey() {
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			// A null token does not end the lookup; control falls through to the ticket check
			// below.
			if(token != null) {
				return token.getUserZID() + "_" + token.getSessionUniqueID();
			}
		} 
		// Only a Ticket actual user is used; any other kind of user gives null.
		if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
			Ticket ticket = (Ticket) IAMUtil.getCurrentActualUser();
			return ticket.getZuid() + "_" + ticket.getSessionUniqueID();
		}else {
			return null;
		}
	}
	
	public static MemCacheKey getCurrentUserSSOKitTempDataKey() {
		// No session means no key.
		String redisKey = getCurrentSessionKey();
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSOKIT_TEMP_TOKEN_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	
	public static MemCacheKey getCurrentUserSSOKitTempDataKeyForWebsession() {
		String redisKey = null;
		// For a non-OAuth request, the token is read from the "OAUTH_TOKEN" request attribute, and
		// only when the current user is a Ticket; every other case returns null.
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
		} else {
			if (IAMUtil.getCurrentRequest().getAttribute("OAUTH_TOKEN") != null && IAMUtil.getCurrentUser() != null) {
				if (IAMUtil.getCurrentUser() instanceof Ticket) {
					OAuthToken token = (OAuthToken) IAMUtil.getCurrentRequest().getAttribute("OAUTH_TOKEN");
					redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSOKIT_TEMP_TOKEN_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}

	public static MemCacheKey getCurrentUserReauthDataKey() {
		// No session means no key.
		String redisKey = getCurrentSessionKey();
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	public static MemCacheKey getCurrentUserReauthDataKey(String key) {
		// A null key gives null; otherwise the reauth-session suffix is appended to the given
		// identifier.
		if(key == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(key+suffix.getSuffix());
	}
	@Deprecated
	public static MemCacheKey getConditionalAccessStatus(final String zaid, final String conditionalId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_ACCESS_MAP;
		return new MemCacheKey(zaid + "_" + conditionalId + "_" + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getPortalScheduledJobsDataKey(String jobId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_SCHEDULED_JOBS_DATA;
		return new MemCacheKey(jobId+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getManagedDevicesListKey(final String zoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.MANAGED_DEVICES_LIST_SUFFIX;
		return new MemCacheKey(zoid+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getCurrentUserReauthDataKeyWithTicket(Ticket ticket) {
		String redisKey = null;
		// A null ticket leaves the key null and the method returns null.
		if (ticket != null) {
			redisKey	= ticket.getZuid() + "_" + ticket.getSessionUniqueID();
		}
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	public static MemCacheKey getConditionalAccessLiteKey(final String zaid, final String conditionalId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_ACCESS_LITE;
		// ("10", "c") gives "10_c__ca_lite".
		return new MemCacheKey(zaid + "_" + conditionalId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserGeoFencingStatusMapKey(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_GEOLOCATION_STATUS_SUFFIX;
		// "55" gives "55_u_geo_status".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getGeoInfoKey(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_GEOINFO_CONFIGURED_DATA;
		// "55" gives "55_u_geo_info".
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getUserAppPasswordList(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPPASSWORD_LIST;
		// "55" gives "55__u_app_pwd_lst".
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserDevicesList(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEVICES_LIST;
		// "55" gives "55__u_device_lst".
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getRawManagedDeviceKey(String mdmToken) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.RAW_MANAGED_DEVICE_SUFFIX;
		// "m1" gives "m1_rawmdm".
		return new MemCacheKey(mdmToken+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getReverseSigninKey(String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REVERSE_SIGNIN;
		// "s" gives "s_rev_sn".
		return new MemCacheKey(sessionId+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getPasswordKey(String zaid, String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSWORD_VO_SUFFIX;
		// ("10", "55") gives "10_55_usr_pwd".
		return new MemCacheKey(zaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getViewEmailsByDomain() {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.VIEW_EMAILS_SUBMIT_JOB;
		// Suffix-only key, so there is a single "viewemail_job" entry.
		return new MemCacheKey(suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getViewEmailDomainsJobKey(long jobId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.VIEW_EMAILS_DOMAIN_REQUEST;
		// Job 7 gives "7_domain_req".
		return new MemCacheKey(jobId + "_" + suffix.getSuffix(), suffix);
	}
}
