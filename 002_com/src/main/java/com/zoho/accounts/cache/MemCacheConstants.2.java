package com.zoho.accounts.cache;

/**
 * The semicolon right after the brace means this enum declares no constants. It has no instances
 * and serves only to hold the nested enum.
 */
public enum MemCacheConstants {;

    /**
     * Each constant wraps one string literal, and the constant's name identifies it because the
     * strings are not all distinct. ordinal(), compareTo() and EnumSet/EnumMap iteration follow
     * declaration order, so inserting or reordering constants changes all of these.
     */
    public static enum MemCacheSuffixConstants {

        /**
         * ORG_ZOID_SUFFIX, USER_ZUID_SUFFIX, TICKET_SUFFIX and GROUP_ZUID_SUFFIX share the empty
         * string, so a lookup by string value cannot tell these four apart.
         */
        ORG_ZOID_SUFFIX(""),
        USER_ZUID_SUFFIX(""),
        TICKET_SUFFIX(""),
        CLIENT_TICKET_SUFFIX("_ct"),
        TP_CLIENT_TICKET_SUFFIX("_ctp"),
        GROUP_ZUID_SUFFIX(""),
        /**
         * This is one of only three constants built with four arguments; the other two are
         * SERVICEORG_ALL_LIST_SUFFIX and TICKET_VO_SUFFIX. Every other constant passes a single
         * string.
         */
        USER_EMAIL_SUFFIX("_e.1", true, "@", false),
        /**
         * This value has no leading underscore. The underscore is common in this list but not a
         * rule; viewemail_job, etr_alldomains, iam_bfck, push_token and the clacc_ group also lack
         * it.
         */
        ISC_SUFFIX("isc.5"),
        ORG_SCREENNAME_SUFFIX("_sn"),
        /**
         * The dotted number belongs to the literal itself. Changing "_p.3" to "_p.4" gives a
         * different string, so anything stored or compared under the old value stops matching.
         */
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
         * The third argument is null here, while the other four-argument constants pass a
         * one-character string, so anything that reads it has to allow null.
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
        /**
         * "_isc" is the opening part of "_isc_int", "_isc_usr_sid", "_isc_clr_kl" and "_isckl.2".
         * Only whole-string equality keeps these apart; prefix or startsWith matching would not.
         */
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
         * Both leading underscores are part of the string; dropping one yields a different value
         * from the one written here.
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

        /**
         * The uppercase V is part of the literal, and string comparison is case-sensitive, so this
         * does not equal a lowercase "_v1" form like the one in IS_TFA_ENABLED_V1_KEY. The next
         * value, "_mu_pwd_hash", is the opening part of this one.
         */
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
         * This value ends with an underscore instead of starting with one.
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
         * This constant is deprecated but still declared, so code that names it still compiles.
         * Giving "_ca_map" to a new constant would make the two indistinguishable by string.
         */
        @Deprecated
        CONDITIONAL_ACCESS_MAP("_ca_map"),
        CONDITIONAL_ACCESS_LITE("_ca_lite"),
        ROUTING_POLICY("_rp"),
        /**
         * Deprecated but still declared; "_rp_usr_list" stays taken by this constant.
         */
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
        /**
         * Deprecated but still declared; "_cp_usr_list" stays taken by this constant.
         */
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
	         * This semicolon ends the constant list. Appending a constant after this one means
	         * putting a comma here and moving the semicolon to the new last entry.
	         */
	        PASSWORD_VO_SUFFIX("_usr_pwd");//User login password
	}
}
