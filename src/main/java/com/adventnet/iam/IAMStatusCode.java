/*
 * Defines a catalogue of status outcomes and the lookups that move between them. Each StatusCode
 * constant binds a short string code, a readable message and an integer audit code, fixed by its
 * constructor and read back through getters. getInstance and getStatus scan the constants in
 * declaration order: the first matches an audit code, the second matches an error code's string
 * against each constant's string code, and both return the first hit. Where two constants share a
 * key, only the earlier one can be reached that way. getStatusCode instead translates the
 * error-code enum carried by an exception through a fixed switch and returns null for anything it
 * does not list. String codes, audit codes and messages all repeat somewhere in the enum, so only
 * the constant itself identifies an outcome without ambiguity.
 */
package com.adventnet.iam;

/**
 * Holds no instance state; it only nests the two enums and the static getStatusCode mapper, so
 * every use goes through static members or enum constants.
 */
public class IAMStatusCode
{
    /**
     * A three-way classification of an outcome. StatusCode constants carry no StatusType, and none
     * of the lookups here return one, so any pairing of a StatusCode with a StatusType is made by
     * the caller.
     */
    public enum StatusType
    {
        SUCCESS,
        FAILURE,
        ERROR
    }
    
    /**
     * Each constant is built by the three-argument constructor below, and its position in the list
     * matters. getInstance and getStatus walk values() in declaration order and stop at the first
     * match. A new constant whose string code or audit code already exists earlier cannot be
     * reached through that lookup. Inserting a constant ahead of an existing duplicate changes
     * which constant those lookups return.
     */
    public enum StatusCode {
        // Operation
        OPERATION_SUCCESS("O200", "Operation success", 8200),
        /**
         * Audit codes do not mark a constant's group. The O2xx entries here use 8200 to 8202, but
         * ERROR_IN_PROCESS in the same group uses 3500, and other groups below mix ranges in the
         * same way.
         */
        UNSUPPORTED_OPERATION("O201", "Operation not supported", 8201),
        OPERATION_NOT_ALLOWED("O202", "Operation not allowed", 8202),
        ERROR_IN_PROCESS("ER500", "Server Error Occurred", 3500),
        
        //Common 
        ACCESS_DENIED("ACS101", "Access Denied", 1101),
        /**
         * The IN1xx run uses small audit codes that equal its numeric suffix, 101 for IN101 up to
         * 134 for IN134. Other small audit codes appear near the end of the enum, so a new small
         * value must be checked against this run to keep getInstance unambiguous.
         */
        INVALID_DIGEST("IN101", "Invalid Digest", 101),
        /**
         * getStatusCode returns this constant for the exception error code U110, yet its own
         * string code is IN102. The constant whose string code is U110 is SIFA_INVALID_PASSWORD,
         * with audit code 2. getStatusCode and getStatus can therefore land on different constants
         * for what looks like the same code.
         */
        INVALID_PASSWORD("IN102", "Invalid password", 102),
        INVALID_TOKEN("IN103", "Invalid Temp Token", 103),
        /**
         * getStatusCode returns this constant for the error code O121; no string-code match is
         * involved.
         */
        INVALID_PORTAL_ID("IN104", "Invalid portal ID", 104),
        INVALID_VERIFICATION_CODE("IN105", "Invalid Verification Code", 105),
        INVALID_INPUT("IN106", "Invalid input", 106),
        INVALID_HIP("IN107", "INVALID HIP", 107),
        HIP_REQUIRED("IN108", "HIP REQUIRED", 108),
        INVALID_MODE("IN109", "Invalid Mode", 109),
        INVALID_SAML_CERTIFICATE("IN110", "Invalid saml certificate", 110),
        INVALID_ANSWER("IN111", "Invalid answer", 111),
        INVALID_SECRET_KEY("IN112", "Invalid Secretkey", 112),
        /**
         * getStatusCode maps PH105 here, next to the other phone-related error codes it handles
         * further down, such as PH109 and AS111 to AS114.
         */
        INVALID_MOBILE("IN113", "Invalid Mobile Number", 113),
        /**
         * getStatusCode returns this constant for U104.
         */
        INVALID_EMAIL("IN114", "Invalid Email", 114),
        INVALID_SESSION_ID("IN115", "Invalid Session ID", 115),
        INVALID_AUTH_TOKEN("IN116", "Invalid Auth Token", 116),
        INVALID_PREFERENCE("IN117", "Invalid Preference", 117),
        INVALID_OPEN_ID("IN118", "Invalid Open ID", 118),
        INVALID_GROUP_NAME("IN119", "Invalid Group Name", 119),
        INVALID_GROUP("IN120", "No group exists with the group ID", 120),
        /**
         * getStatusCode returns this constant for AA103.
         */
        INVALID_APP_NAME("IN121","Invalid App Name",121),
        DIGEST_ALREADY_VALIDATED("IN122","Digest Already Validated",122),
        DIGEST_EXPIRED("IN123", "Digest Expired",123),
        INVALID_BACKUPCODE("IN124","Invalid BackupCode",124),
        INVALID_IP_ADDRESS("IN125", "Invalid IP Address",125),
        INVALID_PASS_PHRASE("IN126","Invalid Pass Phrase",126),
        INVALID_SAML_METADATA("IN127", "Invalid SAML Metadata",127),
        INVALID_OTP_TYPE("IN128","Invalid OTP Type",128),
        INVALID_AUTHORIZE_REQUEST("IN129","Invalid Authorize Request",129),  	
        INVALID_DOMAIN("IN130", "Invalid Domain", 130),
        UNTRUSTED_DOMAIN("IN131", "Untrusted Domain", 131),
        INACTIVE_PORTAL("IN132", "Inactive Portal", 132),
        INVALID_PORTAL("IN133", "Invalid Portal", 133),
        UNTRUSTED_REDIRECT_DOMAIN("IN134", "Untrusted Redirect Domain", 134),
        
        // User
        USER_EXISTS("U200", "User exists", 11200),
        /**
         * U300 and U301 describe redirections and share the 11xxx audit range with U200. The U4xx
         * entries from the next line use 400 to 414, so getInstance(400) returns
         * USER_EXISTS_IN_ANOTHER_DC.
         */
        USER_NOT_EXISTS_SIGNUP_REDIRECTION("U300", "User redirected to signup directly, if not exists",11300),
        MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION("U301", "Multi DC CloneDC User redirected to Origin DC for authentication",11301),
        /**
         * getStatusCode returns this constant for Z112.
         */
        USER_EXISTS_IN_ANOTHER_DC("U400", "User exists in another DC", 400),
        USER_NOT_EXISTS("U401", "User does not exists", 401),
        USER_NOT_ACTIVE("U402", "User is not active", 402),
        USER_NOT_ACTIVE_IN_SERVICE("U403", "User is not active in the service", 403),
        /**
         * getStatusCode maps T102 here, not to IP_NOT_ALLOWED, even though IP_NOT_ALLOWED is the
         * constant whose string code is T102. Given the string T102, getStatus returns 4 from
         * IP_NOT_ALLOWED, not 404 from this constant.
         */
        USER_NOT_ALLOWED_IP("U404", "User/org has configured allowed IP, Allowed IP doesn't match",404),
        USER_NOT_CONFIRMED("U405", "User Account is not confirmed", 405),
        USER_MOBILE_NOT_EXISTS("U406", "User Mobile does not exist", 406),
        USER_NOT_ALLOWED_FOR_MFA("U407", "User not allowed for mfa", 407),  	
        USER_NOT_ALLOWED_FOR_DISABLE_MFA("U408", "User not allowed for disable mfa", 408),
        USER_MARKED_AS_SPAM("U409", "User is marked as spam", 409),
        USER_ACCOUNT_CLOSED("U410", "User Account is closed", 410),
        USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION("U411", "User doesn't have privilege to perform this action", 411),
        USER_NOT_APPROVED("U412", "User is not approved", 412),
        /**
         * getStatusCode returns this constant for O140.
         */
        UNAPPROVED_USERS_LIMIT_EXCEEDED("U413","Unapproved users limit exceeded.", 413),
        USER_SIGNIN_MODE_NOT_ALLOWED("U414", "User signin mode not allowed", 414),
        
        // Signin
        SIGIN_SUCCESS("SI200", "Sign in success", 15200),
        SIGNIN_OTP_SENT_SUCCESS("SI201", "Signin OTP Sent", 15201),
        SIGNIN_PUSH_SENT_SUCCESS("SI202", "Push sent successfully", 15202),
        SIGNIN_CHALLENGE_SENT_SUCCESS("SI203", "Challenge sent successfully", 15203),
        REAUTH_SUCCESS("SI204", "ReAuth success", 15204),
        QRCODE_GENERATED_SUCCESS("SI205", "QRCode token generated successfully", 15205),
        CROSSDC_SMART_SIGNIN_SUCCESS("SI206", "Cross DC Smart Signin Success", 15206),
        SIGNIN_SUCCESS_OAUTHORIZE("SI300", "SignIn success with Portal domain for Portal app or Non Zoho domain redirection for Zoho Services", 15300),
        SIGNIN_SUCCESS_AUTHORIZE("SI301", "SignIn success with non trusted domain redirection", 15301),
        POST_ANNOUCEMENT_REDIRECTION("SI302", "SignIn success with post announcement redirection", 15302),
        PRE_ANNOUCEMENT_REDIRECTION("SI303", "SignIn success with pre announcement redirection", 15303),
        REAUTH_SUCCESS_OAUTHORIZE("SI304", "ReAuth success with non zoho domain redirection ",15304),
        SIGNIN_SUCCESS_MDM_APP_REDIRECTION("SI305", "Signin Success with MDM App Redirection", 15305),
        /**
         * The SI5xx entries switch to audit codes 500 to 509, while SI2xx and SI3xx use 15200
         * upward. getInstance(500) finds this constant, and getInstance(15200) finds the sign-in
         * success constant.
         */
        UNAUTHORIZED_ORG_NETWORK_ACCESS("SI500", "Sign-in has been blocked by your network admin", 500),
        SIGNIN_THIRDPARTY_BLOCKED("SI501", "Federated Sign-in has been blocked by Org admin", 501),
        SIGNIN_ZOHO_BLOCKED("SI502", "Zoho Sign-in has been blocked", 502),
        DAILY_SIGNIN_LIMIT_REACHED("SI503", "User has reached maximum sign-in threshold for the day", 503),
        UNAUTHORIZED_PORTAL_ACCESS("SI504", "User is unauthorized for the portal", 504),
        SIGNIN_FAILURE_LIMIT_REACHED("SI505", "Sign-in failure limit reached", 505),
        SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED("SI506", "Custom domain URL given is not pointing to any Zoho Services", 506),
        SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED("SI507", "Domain is not trusted by Zoho and User for Zoho Services or under Portal for Portal app", 507),
        SMARTSIGNIN_NOT_ALLOWED("SI508", "Smart Signin is not allowed", 508),
        SERVICE_NOT_EXISTS("SI509", "The service you're trying to access isn't available in the current DC", 509),
        
        //AD
        INVALID_AD_PASSWORD("AD400", "Invalid AD password", 1800),
        AD_SIGNIN_CONF_NOT_ADDED("AD401", "Active Directory conf not added", 1801),
        AD_COMMUNICATION_ERROR("AD402", "unable to communicate with the directory.Contact your admin to recheck the domain details", 1802),
        AD_BIND_ERROR("AD403","Failed to bind to LDAP / get account information.Check username details",1803),
        
        
        // Password
        PASSWORD_UPDATE_SUCCESS("P200","Password updated successfully",200),
        /**
         * Shares string code P201 with the passkey registration success constant declared later.
         * getStatus reaches this earlier constant first and returns 201 for P201.
         */
        OLD_PASSWORD_MATCHED("P201","Matched with old password",201),
        PASSWORD_EXPIRED("P500","User password has expired", 8500),
        /**
         * Shares string code P504 with PASSWORD_AGE_NOT_EXPIRED below. getStatus on P504 stops
         * here and returns 8501, so 8505 can only be reached through getInstance(8505) or by
         * naming the constant.
         */
        PASSWORD_EXPIRED_IN_REAUTH("P504","Your password has expired. You can Signout and Signin with current password to update password or Continue for now.", 8501),
        OTP_EXPIRED("P501","One Time Password has expired", 8502),
        PASSWORD_UPDATION_FAILED("P502","Password updation failed", 8503),
        OLD_PASSWORD_INCORRECT("P503","Current password entered is incorrect", 8504),
        /**
         * getStatus can never reach this constant, because the earlier P504 entry matches first.
         * getInstance(8505) still returns it, since its audit code is not repeated.
         */
        PASSWORD_AGE_NOT_EXPIRED("P504","Org restricted time gap between two password resets hasn't crossed yet for the user", 8505),
        PASSWORD_NOT_EXISTS("P505","Password does not exist for the user", 8506),
        PASSWORD_AUTHDOMAIN_MISMATCH("P506","Password constraints mismatch with Auth Domain Password Policy", 8507),
        
        
        // MFA Redirection
        MFA_REDIRECTION("MFA300","SignIn MFA configured", 7300),
        /**
         * MFA_REDIRECTION and this entry use 7300 and 7302. The next constant, SUSPICIOUS_SIGNIN,
         * takes 7500, which the MFA group also uses later.
         */
        MFA_VERIFY_REDIRECTION("MFA302","Primary success with MFA verification redirection", 7302),
        //SUSPICIOUS SIGNIN
        SUSPICIOUS_SIGNIN("SSI200","Signin found to be suspicious", 7500),
        
        // Group Invitation
        GROUPINVITATION_ACCEPT_SUCCESS("GI200","Group Invitation Accepted", 4200),
        GROUPINVITATION_REJECT_SUCCESS("GI201","Group Invitation Rejected", 4201),
        GROUPINVITATION_NO_SUCH_GROUP("GI100","No such group", 4100),
        GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP("GI101","Cannot join inactive group", 4101),
        GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC("GI102", "Account already exists in another Dc", 4102),
        GROUPINVITATION_SESSION_EXISTS("GI103", "Session exists(Sign-out and continue)", 4103),
        GROUPINVITATION_INVALID_GROUP_CONFIRMATION("GI104", "Invalid group confirmation", 4104),
        
        // Device
        INVALID_DEVICE("D100","Device is not valid", 1000),
        /**
         * INVALID_DEVICE uses 1000, while this entry and the ones after it use 2501 upward. A
         * device outcome can therefore fall in either audit range.
         */
        DEVICE_PUSH_VERIFIED("D101","Device authentication verified", 2501),
        DEVICE_PUSH_PENDING("D102","Device authentication pending", 2502),
        DEVICE_PUSH_REJECTED("D103","Device authentication rejected", 2503),
        /**
         * getStatusCode returns this constant for OA114.
         */
        DEVICE_REFRESHTOKEN_INACTIVE("D105", "Relogin needed in OneAuth App", 2505),
        DEVICE_VERIFICATION_SUCCESS("D106","Device Verification Success", 2506),
        APP_UPDATE_REQUIRED("D107","App Update Required", 2507),
        DEVICE_SIGNIN_APPROVED("D108","Device Signin Approved", 2508),
        DEVICE_SIGNIN_REJECTED("D109","Device Signin Rejected", 2509),
        DEVICE_INITIAL_CALL_SUCCESS("D110", "Device initial call succedded", 2510),
        DEVICE_ALREADY_SIGNED_IN("D111", "Device already signed in", 2511),
            
        //YUBIKEY
         YUBIKEY_CHALLENGE_SENT("Y200","Yubikey Challenge Sent Successfully",13200),
         YUBIKEY_REGISTRATION_SUCCESS("Y201","Yubikey Registration Success",13201),
         YUBIKEY_PRIMARY_CHANGE_SUCCESS("Y202","Primary yubikey changed",13202),
         YUBIKEY_NAME_EXISTS("Y400","Yubikey name exists",13400),
         /**
          * Audit code 1002 does not follow the 13xxx values of the neighbouring hardware-key
          * entries. It falls between INVALID_DEVICE at 1000 and the SAML entries from 1003, and
          * getInstance(1002) still finds only this constant.
          */
         YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED("Y401","Yubikey request response validation failed",1002),
         YUBIKEY_NOT_EXISTS("Y402","Yubikey not exists",13402),
         YUBIKEY_ALREADY_EXISTS("Y403","Yubikey Already Exists",13403),
         YUBIKEY_DELETE_SUCCESS("Y404","Yubikey Deleted",13404),
         YUBIKEY_NOT_ALLOWED_TO_DELETE("Y405","Not allowed to delete yubikey",13405),
         /**
          * Its audit code 13406 is repeated by the first passkey constant below. Because this one
          * is declared first, getInstance(13406) always returns it.
          */
         YUBIKEY_INVALID_HARDWARE_KEY("Y406","Not valid HardWare key",13406),
        
        // WEBAUTHN
         
         WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS("P201", "Passkey Registration Success", 13406),
         WEBAUTHN_PASSKEY_DELETE_SUCCESS("P202", "Passkey Deleted", 13407),
         /**
          * The passkey P4xx string codes use audit codes 13408 upward and overlap no other string
          * code in the enum, unlike P201 above.
          */
         WEBAUTHN_PASSKEY_DISABLED("P400", "Passkey not enabled",13408),
         WEBAUTHN_PASSKEY_USER_NOT_ALLOWED_FOR_PASSKEY("P401", "User not allowed for passkey", 13409),
         WEBAUTHN_PASSKEY_NAME_EXISTS("P402", "Passkey name exists", 13410),
         WEBAUTHN_PASSKEY_ALREADY_EXISTS("P403", "Passkey Already Exists", 13411),
         WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED("P404", "Passkey request response validation failed", 13412),
         WEBAUTHN_PASSKEY_NOT_EXISTS("P405", "Passkey not exists", 13413),
         WEBAUTHN_PASSKEY_INVALID_TRANSPORT("P406", "Passkey invalid transport", 13415),
         WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER("P407", "Passkey not allowed for this user", 13416),
         WEBAUTHN_INVALID_PASSKEY("P408", "Not valid passkey", 13417),
         
        //SAML
        INVALID_SAML_RESPONSE("SAML101","Invalid Saml Response",1003),
        INVALID_SAML_STATUS_CODE("SAML102","Saml Status Code Not Found", 1004),
        INVALID_SAML_DESTINATION_ATTRIBUTE("SAML103","Invalid Saml Destination Attribute", 1005),
        INVALID_SAML_SUBJECT_CONFIRMATION("SAML104", "Invalid Saml Subject Confirmation", 1006),
        INVALID_SAML_EMAILID("SAML105", "Invalid Email Address", 1007),
        INVALID_SAML_USER("SAML106","User is not part of the Org",1008),
        INVALID_SAML_LOGOUT_REQUEST("SAML107","Invalid Saml Logout Request",1027),
        INVALID_SAML_LOGOUT_RESPONSE("SAML108","Invalid Saml Logout Response",1028),
        INVALID_SAML_WINDOW_DOMAIN_NAME("SAML109", "Invalid Windows Domain Qualified Name",1029),
        INVALID_SAML_USERNAME("SAML110", "Invalid User Name", 1030),
        
        //SAML STATUS
        SAML_CONFIGURATION_SUCESS("SAML200","Saml Configured Successfully", 1040),
        SAML_ENABLED("SAML201","Saml enabled", 1041),
        SAML_DISABLED("SAML202","Saml Disabled", 1042),
        SAML_CONFIGUREATION_DELETED("SAML203", "Saml configuration Deleted", 1043),
        SAML_REDIRECTION("SAML204","Saml IdP Redirection", 1044),
        
        //SAML ERROR
        SAML_GENERAL_ERROR("SAML500","Saml Error While Processing",1009),
        SAML_RESPONDER_LOGIN_FAILED("SAML501","Responder Login Failed",1010),
        SAML_REQUESTER_LOGIN_FAILED("SAML502","Requester Login Failed",1011),
        SAML_NOT_CONFIGURED("SAML503","Saml Not Configured",1012),
        SAML_NOT_ENABLED("SAML504","Saml Not Enabled",1013),
        SAML_SIGNATURE_FAILED("SAML505","Saml Signature Validation Failed",1014),
        SAML_CONDITIONS_FAILED("SAML506","Saml Conditions Validation Failed",1015),
        SAML_AUTHDOMAIN_MISMATCH("SAML507","Saml Auth Domain Mismatch",1016),
        SAML_EXCLUDED_USER("SAML508","Excluded Saml User",1017),
        SAML_NO_SUCH_USER("SAML509","User doesn't exist",1018),
        SAML_USER_PROVISIONING_FAILED("SAML510","Saml Auto Provisioning Error",1019),
        SAML_USER_LIMIT_EXCEEDED("SAML511","User Limit Exceeded",1020),
        SAML_ORG_DOMAIN_MISMATCH("SAML512","Org Domain Mismatch",1021),             // No I18N
        SAML_ORG_DOMAIN_NOT_VERIFIED("SAML513","Org Domain not Verified",1022),     // No I18N
        SAML_NO_SUCH_ORG("SAML514","No Such Org",1023),                             // No I18N
        SAML_PARTNER_ORG_MISMATCH("SAML515", "Partner Saml Configuration Inherited", 1024),
        SAML_DECRYPTION_FAILED("SAML516", "Failed To Decrypt Saml Response ", 1026),
        SAML_UNSUPPORTED_AUTHENTICATION("SAML517", "Unsupported operation for SAML authentication", 1031),
       /*OIDC*/
        OIDC_REDIRECTION("OIDC300", "OIDC IDP Redirection", 10300),
        OIDC_GENERAL_ERROR("OIDC500", "OIDC Error While Processing", 10500),
        OIDC_NO_SUCH_ORG("OIDC501", "No Such Org", 10501),
        OIDC_NOT_CONFIGURED("OIDC502", "OIDC Not Configured", 10502),
        /**
         * OIDC_NOT_ENABLED and INVALID_OIDC_PROVIDER repeat the message of OIDC_NOT_CONFIGURED.
         * The message text cannot tell these three apart; only the string code or audit code can.
         */
        OIDC_NOT_ENABLED("OIDC503", "OIDC Not Configured", 10503),
        INVALID_OIDC_PROVIDER("OIDC504", "OIDC Not Configured", 10504),
        OIDC_USER_PERMISSION_DENIED("OIDC505", "OIDC User Permisssion Denied", 10505),
        OIDC_INVALID_STATE("OIDC506", "OIDC Invalid State for the request", 10506),
        OIDC_ACCESS_DENIED("OIDC507", "OIDC Authentication is Denied", 10507),
        OIDC_INVALID_SESSION("OIDC508", "OIDC Invalid Session", 10508),
        OIDC_NO_SUCH_USER("OIDC509", "OIDC No Such User", 10509),
        INVALID_OIDC_USER("OIDC510", "Invalid OIDC User", 10510),
        UNAUTHORIZED_OIDC_USER("OIDC511", "UnAuthorized OIDC User", 10511),
        OIDC_INVALID_REQUEST("OIDC512", "OIDC Invalid Request", 10512),
        OIDC_INVALID_OPENID_RESPONSE("OIDC513", "Invalid OpenID received from IDP Response", 10513),
        
       //MFA  
        INVALID_MFA_MODE("MFA100","Invalid Mfa Mode",7100),
        /**
         * Shares string code MFA200 with EXO_REGISTRATION_SUCCESS below. getStatus on MFA200
         * returns 7200 from this constant.
         */
        MFA_ACTIVATED("MFA200","MFA Activated",7200),
        MFA_PRIMARY_CHANGED("MFA201","MFA Primary Changed",7201),
        /**
         * Audit code 7500 is already held by SUSPICIOUS_SIGNIN, so getInstance(7500) returns that
         * constant. String code MFA500 is reused by EXO_MAX_ATTEMPT_EXCEEDED. As a trace,
         * getStatus on MFA500 returns 7500 from this constant, and getInstance(7500) then yields
         * SUSPICIOUS_SIGNIN, so the round trip does not come back here.
         */
        MFA_UNABLE_TO_CHANGE_STATUS("MFA500","Unable To Change Mfa Status",7500),
        MFA_ALREADY_CONFIGURED("MFA501","Mfa Already Configured",7501),
        CURRENT_MFA_NOT_IN_ENFORCED_MODE("MFA502", "Current signin mode is not in enforced MFA modes", 7502),
        
        //BROWSER
        BROWSER_DELETED_SUCCES("BROW200","Browser deleted",2200),
        
        //MOBILE
        MOBILE_OTP_SENT("MOB200","Otp Sent To Mobile Successfully",2300),
        MOBILE_REGISTRATION_SUCCESS("MOB201","Mfa Mobile Registration Success",2301),
        MOBILE_PRIMARY_CHANGE_SUCCESS("MOB202","Primary number changed successfully",2302),
        MOBILE_OTP_VERIFICATION_SUCCESS("MOB203","Mobile otp verification success",2303),
        MOBILE_RECOVERY_CHANGE_SUCCESS("MOB204", "Recovery mobile registration success",2304),
        MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS("MOB205", "ScreenName Updated",2305),
        MOBILE_DELETED_SUCCESS("MOB206","Mobile deleted success",2306),
        MOBILE_NUMBER_ALREADY_EXISTS("MOB500","Mobile Number Already Exists",2307),
        SMS_LIMIT_EXCEEDED("MOB501","Sms limit exceeded",2308),
        RECOVERY_MOBILE_CANT_DELETE("MOB502","Recovery Mobile cant delete",2309),
        PRIMARY_MOBILE_CANT_DELETE("MOB503", "Primary mobile cant delete",2310),
        RECOVERY_MOBILE_NOT_ALLOWED("MOB504", "Recovery mobile number addition not allowed",2311),
        MFA_MOBILE_CANT_DELETE("MOB505", "MFA mobile can't delete",2312),
        MOBILE_ADDITION_NOT_ALLOWED("MOB506", "Mobile Addition restricted for the user",2313),
        MOBILE_SIGNIN_RESTRICTED("MOB507", "Mobile signin restricted for the user",2314),
        MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY("MOB508", "Account recovery using mobile restricted for the user",2315),
        MOBILE_NUMBER_CHANGE_RESTRICTED("MOB509", "User not allowed to change mobile number",2316),
        SMS_OPERATIONS_NOT_ALLOWED("MOB510", "SMS operations are not allowed for the user",2317),
        
        
        //MAIL
        MAIL_OTP_SENT("MAIL200","Otp Sent To Mail Successfully",8520),
        
        //TOTP
        TOTP_KEY_EXPIRED("TOTP100","Mfa Secretkey Expired Kindly Refresh",8530),
        TOTP_KEY_SENT("TOTP200","Secretkey Sent",8531),
        TOTP_REGISTRATION_SUCCESS("TOTP201","Secretkey Registered",8532),
        TOTP_DELETE_SUCCESS("TOTP202", "Authenticator deleted", 8533),          
        TOTP_NOT_EXISTS("TOTP500","SecretKey Not Exists",8534),
        
        //EXOSTAR
        EXO_REGISTRATION_SUCCESS("MFA200","Mfa ExoStar Registration Success",7600),
        /**
         * getStatus on MFA500 stops at MFA_UNABLE_TO_CHANGE_STATUS, so this constant can only be
         * reached through getInstance(7601) or by name.
         */
        EXO_MAX_ATTEMPT_EXCEEDED("MFA500","Max Attempt Exceeded",7601),
        
        // ACCOUNT
         ACCOUNT_CONFIRMED("AC200", "Account Confirmed", 1220),
         ACCOUNT_ALREADY_CONFIRMED("AC500","Account Already Confirmed",1221),
        
        //PASSWORD RECOVERY
         PASSWORD_RESET_SUCCESS("PR200", "Password Reset Success", 1230),
         
         //EMAIL ADDRESS
         EMAIL_ADDRESS_ALREADY_EXISTS("EMAIL101","Email Already Exists",3101),
         EMAIL_ADDRESS_NOT_EXISTS("EMAIL102","Email address not exists",3102),
         RECOVERY_EMAIL_NOT_CONFIRMED("EMAIL103","Recovery Email Not Confirmed",3103),
         EMAIL_NOT_CONFIRMED("EMAIL104","Email Not Confirmed",3104),    
		 MANDATE_ADD_USER_TO_ORG_ON_SIGNUP("EMAIL105","Signup to the org is mandatory with this email private domain",3105),
         EMAIL_SENT_SUCCESS("EMAIL200","Email sent success",3106),
         EMAIL_PRIMARY_CHANGE_SUCCESS("EMAIL201","Email Primary Change Success",3107),
         EMAIL_DELETED_SUCCESSFULL("EMAIL202","Email deleted success",3108),
         EMAIL_VERIFIED_SUCCESS("EMAIL203","Email Verification Success",3109),
         SCREEN_EMAIL_CANT_DELETE("EMAIL500","ScreenEmail cant delete",3110),
         RECOVERY_EMAIL_CANT_DELETE("EMAIL501","Recovery email cant delete",3111),
         ZOHO_EMAIL_CANT_DELETE("EMAIL503","Zoho email cant be deleted",3112),
         EMAIL_ID_HOSTED_IN_MAIL("EMAIL504","email id hosted via mail",3113),
		 /**
		  * getStatusCode returns this constant for U112.
		  */
		 ZOHO_EMAIL_ID_CANT_ADD("EMAIL505","Signup blocked for @Zoho.com domain ",3114),
		 /**
		  * getStatusCode sends two error codes here, U130 and U142, through a shared case block.
		  */
		 SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN("EMAIL506", "Signup blocked for current email domain",3115),
		 /**
		  * getStatusCode returns this constant for U162.
		  */
		 SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS("EMAIL507", "Signup blocked for org domain in other DC's",3116),
		 /**
		  * getStatusCode returns this constant for OP113.
		  */
		 ADD_EMAIL_ONLY_WITH_VERIFIED_DOMAIN("EMAIL508", "The Email-Id should be created only with one of the verified domains of the org",3117),

         
         // Photo Related
         PHOTO_UPLODED_SUCCESSFULL("PIC200", "Photo Uploaded Successfully", 4520),       
         PHOTO_DELETED_SUCCESSFULL("PIC201", "Photo Deleted Successfully", 4521),       
            
         //USER_PROFILE
         USER_PROFILE_UPDATE_SUCCESS("UP200", "Profile Changed Success", 4621),
         USER_NOT_ALLOWED_TO_CHANGE_NAME("UP500", "User Not Allowed To Change Name", 4622),
         /**
          * This entry and the next both use string code UP501. getStatus on UP501 returns 4623
          * from this constant and never 4633.
          */
         USER_PHOTO_UPLOAD_FILE_SIZE_HUGE("UP501","User photo size must me less than 10MB and dimension should be less than 7000x7000",4623),   
         USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION("UP501","User not allowed to change photo view permission",4633),
         
         //BACKUPCODES
         BACKUPCODES_GENERATION_SUCCESS("BC200","Backupcodes generated successfully",4640),
         BACKUPCODES_CODES_NOT_ALLOWED("BC500","Recovery codes not allowed in Org Policy",4641),
         BACKUPCODES_STATUS_UPDATE_SUCCESS("BC201","Backupcodes status updated successfully",4642),
         
         //Session
         SESSION_CLOSED_SUCCESS("SES200","Session closed success",4700),
         /**
          * Shares string code SES500 with ACTIVE_SESSION_DELETION_FAILED declared later. getStatus
          * on SES500 returns 4701 from this constant.
          */
         SESSION_NO_ACTIVE("SES500", "User doesn't have any active web session", 4701),
         
         //THIRDPARTY SECRETKEY 
         USER_TP_SECRETKEY_SYNCED("TP200", "Third party secretkey synced", 5600),
         USER_TP_SECRETKEY_DELETED("TP201", "Third party secret key deleted", 5601),
         USER_TP_SECRETKEY_ALREADY_SYNCED("TP202", "Third party secret key already synced", 5602),        
         USER_TP_SECRETKEY_SYNC_ENABLED("TP203", "Third party secretkey sync enabled", 5603),
         USER_TP_SECRETKEY_SYNC_DISABLED("TP204", "Third party secretkey sync disbaled", 5604),
         USER_TP_SECRETKEY_NOT_MODIFIED("TP304", "Third party secretkey available, but not modified", 5610),  		
         USER_TP_SECRETKEY_NOTEXISTS("TP500", "Third party secretkey not exists", 5620),
         USER_TP_SECRETKEY_SYNC_NOT_ENABLED("TP501", "Third party secretkey sync not enabled", 5621),
         DUPLICATE_USER_TP_SECRETKEY("TP502", "Duplicate Third party secretkey found", 5622),        
         USER_TP_INVALID_FIELD("TP503", "Third party secretkey invalid field value", 5623),
         USER_TP_SECRETKEY_NOT_SYNCED("TP504", "Third party secretkey not sycned", 5624),
         
         //PASSPHRASE
         PASSPHRASE_SECRETKEY_ADDED_SUCCESSFULL("PP200","SecretKey Added Successfull",5700),
         PASSPHRASE_ADDED_SUCCESSFULL("PP201","PassPhrase added successfull",5701),
         PASSPHRASE_DELETED_SUCCESSFULL("PP202","Passphrase deleted successfull",5702),
         VALID_PASSPHRASE("PP203","Valid Passphrase",5703),
         INVALID_PASSPHRASE("PP101","Invalid Passphrase",5704),
         PASSPHRASE_NOT_ENABLED("PP501","Passphrase not enabled",5705), 
         
         //TEMPTOKEN
         TEMPTOKEN_GENERATED_SUCCESSFULL("TK200", "TempToken generated success", 5800),
         TEMPTOKEN_VERIFIED_SUCCESSFULL("TK201","Temptoken Verified Successfull", 5801),
         TEMPORARY_AUTHENTICATION_FAILED("TK500","User Temporary Authentication Failed", 5802),
         
         //USER SIGNIN PREFERENCE
         SIGNIN_PREFERENCE_UPDATED("USIPREF201","SigninPreference changed",5900),
         USER_SIGNIN_PREFERENCE_DEVICEMODE_NOT_SUPPORTED("USIPREF500","Given Mode not supported for this operation",5901),
         
         //DPA
         DPA_ADDED("DPA200","DPA Added",6200),
         DPA_MERGED_SUCCESSFULL("DPA201","Merged successfuly(DPA)",6201),
         DPA_SERVICE_NOT_EXISTS_FOR_USER("DPA202","Services not exists for user",6203),         
         /**
          * Sits among the DPA entries but uses string code R303 and audit code 1025. That value
          * lies between SAML_PARTNER_ORG_MISMATCH at 1024 and SAML_DECRYPTION_FAILED at 1026, so
          * getInstance(1025) returns this constant.
          */
         RESTRICT_SIGNIN_ENABLED("R303","Restrict Sign-in is enabled for the user",1025),
         
         //DEVICE
         DEVICE_PUSH_STATUS_SENT("MYZD201","device push status sent",6301),
         DEVICE_CREATE_SUCCESS("MYZD202","Device created",6302),
         DEVICE_UPDATE_SUCCESS("MYZD203","Device details updated",6303),
         DEVICE_MODE_UPDATE_SUCCESS("MYZD204","Device Mode Update Success",6304),
         DEVICE_PRIMARY_CHANGE_SUCCESS("MYZD205","Device primary change success",6305),
         DEVICE_SECONDARY_SYNC_SUCCESS("MYZD206", "Secondary Device Sync With Primary Success", 6306),
         DEVICE_SESSION_DELETE("MYZD207", "Device Session Deleted ", 6307),
         DEVICE_DELETE_SUCCESS("MYZD208", "MFA Device Deleted", 6308),
         /**
          * The TPAPP200 prefix differs from the surrounding MYZD entries. Placement does not
          * affect the lookups here, because neither its string code nor its audit code is
          * repeated.
          */
         OAUTH_ACCESS_GRANT_DELETE_SUCCESS("TPAPP200", "Connected app deleted", 6309),
         
         DEVICE_NOT_EXISTS("MYZD500","Device not exists for user",6310),
         DEVICE_NOT_ALLOWED_TO_DELETE("MYZD501","Not allowed to delete this device",6311),
         CURRENT_DEVICE_NOT_PRIMARY("MYZD502", "current device want to be primary to make this operation",6312),
         TEMPTOKEN_GENERATION_LIMIT_EXCEED("MYZD503", "More than allowed threshold Temptoken generated",6313),
         PASSWORD_LESS_SIGNIN_DISABLED("MYZD504","Password less signin disabled", 6314),
         MFA_MODE_MISSMATCH("MYZD505", "Mode not matched with primary device", 6315),
         
         DPA_FAILED("DPA500", "DPA Request failed", 6330),
         /**
          * String code SES500 repeats SESSION_NO_ACTIVE above, so getStatus yields 4701. This
          * constant's 6340 can only be reached through getInstance or by name.
          */
         ACTIVE_SESSION_DELETION_FAILED("SES500","Active session deletion failed", 6340),
         SECURITY_QUESTION_UPDATE_SUCCESS("SQ200", "Security Question Updated Successfully", 6345),
         
         //IP ALLOWLIST
         ALLOWED_IP_ADDITION_SUCCESS("IP200", "Allowed IP address added Successfully", 6350),
         ALLOWED_IP_UPDATION_SUCCESS("IP201", "Allowed IP address updated Successfully", 6351),
         ALLOWED_IP_DELETION_SUCCESS("IP202", "Allowed IP address deleted Successfully", 6352),
         
         ALLOWED_IP_ADDITION_FAILED("IP500", "Allowed IP address addition failed", 6370),
         ALLOWED_IP_ALREADY_EXISTS("IP501", "IP address already exists in allowed IP list", 6371),
         ALLOWED_IP_UPDATION_INVALID_IP("IP502", "From IP is not valid while updating IP address", 6372),
         ALLOWED_IP_DELETION_FAILED("IP503", "Allowed IP address deletion failed", 6373),
         /**
          * IP504 is also used by GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG further down. Because
          * this entry comes first, getStatus on IP504 returns 6374.
          */
         ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG("IP504","Allowed IP configuration restricted by org admin", 6374),
         ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE("IP505","Allowed IP is not in correct range", 6375),

		 APP_PASSWORD_CREATE_SUCCESS("AP200", "App Password generated successfully", 6390),
         APP_PASSWORD_DELETION_SUCCESS("AP201", "App Password deleted successfully", 6391),
		 //APP_PASSWORD
		 APP_PASSWORD_CREATION_FAILED("AP500", "App Password creation failed", 6400),
		 APP_PASSWORD_DELETION_FAILED("AP501", "App Password deletion failed", 6401),
		 APP_PASSWORD_DUPLICATE_CREATION("AP502", "App password already exists with this key label", 6402),
		 APP_PASSWORD_LIMIT_EXCEEDED("AP503", "App Password Limit Exceeded", 6403),
		 APP_PASSWORD_GENERATION_IS_RESTRICTED("AP504","App Password is restricted based on organisation policy", 6404),
		 
		 //DEVICE LOGINS
         DEVICE_LOGIN_DELETION_SUCCESS("DL200", "Device logins deleted successfully", -1),
		 /**
		  * Several constants carry audit code -1: the DL and MC entries, both MI entries, UNKNOWN,
		  * URL_RULE_NOT_CONFIGURED and INVALID_SORG_INVITATION. getInstance(-1) returns
		  * DEVICE_LOGIN_DELETION_SUCCESS, the first of them. getStatus also returns -1 when
		  * nothing matches.
		  */
		 DEVICE_LOGIN_DELETION_FAILED("DL500", "Device logins deletion failed", -1),
		 DEVICE_LOGIN_DELETION_MAX_LENGTH("DL501", "Select less than 50 devices", -1),
		 
		 
		 //MAILCLIENT LOCATION
         MAILCLIENT_LOCATION_DELETION_SUCCESS("MC200", "Mail client locations deleted successfully", -1),
		 /**
		  * Like its DL neighbours, this constant has audit code -1, so getInstance(-1) never
		  * returns it.
		  */
		 MAILCLIENT_LOCATION_DELETION_FAILED("MC500", "Mail client locations deletion failed", -1),
		 MAILCLIENT_LOCATION_DELETION_MAX_LENGTH("MC501", "Select less than 50 locations", -1),
		 
		 
		 
		 /**
		  * String code SES200 repeats SESSION_CLOSED_SUCCESS, so getStatus on SES200 returns 4700
		  * rather than 6520.
		  */
		 ACTIVE_SESSION_DELETION_SUCCESS("SES200","Active session deleted successfully", 6520),
		 
		 AUTHTOKEN_DELETION_SUCCESS("AT200","Authtoken deleted successfully", 6530),
		 
		 /**
		  * CA200 here and CLOSE_ACCOUNT_SUCCESS share a string code, as do CA500 on the next line
		  * and CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED. These earlier entries win in getStatus,
		  * giving 6540 and 6541.
		  */
		 CONNECTED_APPS_DELETION_SUCCESS("CA200","Connected Apps deleted successfully", 6540),
		 CONNECTED_APPS_DELETION_FAILED("CA500","Connected Apps deletion failed", 6541),
		 
		 PREFERENCE_PHOTO_UPDATE_SUCCESS("PREF200", "Photo preference updated successfully", 6550),    
		 /**
		  * PREF500 is repeated by PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED, so getStatus on PREF500
		  * returns 6551 from this constant.
		  */
		 PREFERENCE_DATE_INCORRRECT_FORMAT("PREF500", "Incorrect date format", 6551),    
		 PREFERENCE_DATE_UPDATE_SUCCESS("PREF201", "Date preference updated successfully", 6552),    
		 PREFERENCE_NEWSLETTER_UPDATE_SUCCESS("PREF202", "News letter preference updated successfully", 6553),
		 PREFERENCE_PWD_EXPIRY_NOTIFY_UPDATE_SUCCESS("PREF203", "Password expiry notification preference updated successfully", 6554),
		 PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS("PREF204", "Suspicious sign in alert notification updated successfully", 6555),
		 PREFERENCE_MAILCLIENT_ALERT_UPDATE_SUCCESS("PREF205", "Mail client alert notification updated successfully", 6556),
		 PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED("PREF500", "User not allowed to enabled password expiry notification preference", 6557), 

		 /**
		  * Both alert-blocked constants use PREF403. getStatus returns 6558 from this first one,
		  * and 6559 can only be reached through getInstance.
		  */
		 CHANGE_SUSPICIOUS_SIGN_IN_ALERT_BLOCKED("PREF403","Your admin has restricted you from disabling the account sign-in alert.", 6558),
		 CHANGE_MAILCLIENT_ALERT_PREFERENCE_BLOCKED("PREF403","Your admin has restricted you from disabling the third-party app access alert.", 6559),
		 
		 AUTHORIZED_WEBSITE_DELETION_SUCCESS("AW200", "Authorized website deleted successfully",6590),
		 
		 LINKED_ACCOUNT_DELETION_SUCCESS("LA200", "Linked account deleted successfully", 6600),
		 LINKED_ACCOUNT_THROTTLE_EXCEEDED("LA201", "Linked account throttle limit exceeded.", 6601),

         /**
          * getStatus on CA200 never reaches this constant, because CONNECTED_APPS_DELETION_SUCCESS
          * earlier holds the same string. getInstance(6700) does find it.
          */
         CLOSE_ACCOUNT_SUCCESS("CA200", "Account closed successfully", 6700),
         CLOSE_ACCOUNT_UNSUPPORTED_OPERATION("CA201", "Org user can not close his/her account", 6701),
         CLOSE_ACCOUNT_FAILED("CA202", "Close account failed", 6702),

         CLOSE_ORGANIZATION_SUCCESS("CO200", "Organization closed successfully", 6703),
         CLOSE_ORGANIZATION_FAILED("CO202", "Close Organization failed", 6704),

         //CLOSE ACCOUNT REQUEST
         CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS("CLACC200", "Close Account Request created Successfully", 6705),
         CLOSE_ACCOUNT_REQUEST_UPDATION_SUCCESS("CLACC201", "Close Account Request updated Successfully", 6706),
         CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS("CLACC202", "Close Account Request deleted Successfully", 6707),
         CLOSE_ACCOUNT_REQUEST_CREATION_FAILED("CLACC500", "Close Account Request creation failed", 6708),
         CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS("CLACC501", "Close Account Request Id already exists ", 6709),
         CLOSE_ACCOUNT_REQUEST_UPDATION_FAILED("CLACC502", "Close Account Request updation failed", 6710),
         CLOSE_ACCOUNT_REQUEST_DELETION_FAILED("CLACC503", "Close Account Request deletion failed", 6711),
         /**
          * CA500 repeats CONNECTED_APPS_DELETION_FAILED, so getStatus yields 6541, not 6712. CA501
          * to CA508 below appear only once and resolve normally.
          */
         CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED("CA500", "Close Account Services fetch failed", 6712),
         CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED("CA501", "Close Account Subscriptions fetch failed", 6713),
         CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED("CA502", "Close Account Domains fetch failed", 6714),
         CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED("CA503", "Close Account Steps fetch failed", 6715),
         CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED("CA504", "Close Account Apps Closed fetch failed", 6716),
         CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED("CA505", "Close Account confirmation data fetch failed", 6717),
         CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED("CA506", "Previous steps not completed", 6718),
         CLOSE_ACCOUNT_INVALID_REQUEST_ID("CA507", "Unable to fetch request details", 6719),
		 CLOSE_ACCOUNT_FAILED_DUE_TO_PAID_SUBSCRIPTIONS("CA508", "Close account failed due to User having Paid Subscriptions", 6720),

		 
		 //GROUP
		 GROUP_CREATION_SUCCESS("G200","Group created successfully", 6800),
		 GROUP_DETAILS_UPDATE_SUCCESS("G201","Group details updated successfully", 6801),
		 GROUP_DELETE_SUCCESS("G202","Group deleted successfully", 6802),
		 
		 GROUP_USER_NOT_ALLOWED("G500","Current User can not create group", 6830),
		 GROUP_DELETION_FAILED("G501","Group deletion failed", 6831),
		 
		 /**
		  * GI200 and GI201 already belong to the group invitation accept and reject constants near
		  * the top. getStatus therefore returns 4200 and 4201 for them, never 6840 or 6841.
		  */
		 GROUP_INVITATIONS_SENT_SUCCESS("GI200","Group invitation sent successfully", 6840),
		 GROUP_INVITE_ACCEPTED("GI201","Group invitation accepted successfully", 6841),
		 GROUP_INVITE_REJECTED("GI202","Group invitation rejected successfully", 6842),
		 
		 GROUP_INVITE_ACCEPT_FAILED("GI500","Group invitation accept failed", 6850),
		 GROUP_CURRENT_USER_CANNOT_INVITE("GI501","Current User can not invite new members, Only group owner or moderator can invite", 6851),
		 
		 
		 GROUP_PHOTO_UPDATE_SUCCESS("GP200","Group photo uploaded successfully", 6860),
		 GROUP_PHOTO_MIGRATION_MODE_SET("GP500","Group photo invoked with migration mode header", 6861),
	     GROUP_PHOTO_UPLOAD_NOT_ALLOWED("GP501", "Only group admin or moderator can upload group photo", 6862),
		 GROUP_PHOTO_UPLOAD_FILE_SIZE_HUGE("GP502","Group photo size must me less than 2MB", 6863),  
		 GROUP_PHOTO_UPLOAD_INVALID_FILE_FORMAT("GP503","Group photo file format not supported", 6864),   
		 
		 GROUP_MEMBER_DELETE_SUCCESS("GM200","Group member deleted successfully", 6880),
		 GROUP_MEMBER_ROLE_UPDATE_SUCCESS("GM201","Group member role uploaded successfully", 6881),
		 GROUP_MEMBER_REINVITATED("GM202","Group member reinvited successfully", 6882),
		 GROUP_MEMBER_INVITATION_DELETED("GM203","Group member invition deleted successfully", 6883),
		 GROUP_MEMBER_DELETED("GM204","Group member deleted successfully", 6884),
		 GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW("GM500","Only group members can view group information", 6885),
		 GROUP_MEMBER_NOT_PART("GM501", "The member whose role you are trying to change is not a part of this group", 6886),
		 GROUP_MEMBER_UNSUPPORTED_OPERATION("GM502","Not supported operation", 6887),
	     GROUP_MEMBER_DOES_NOT_EXISTS("GM503","No group member exists with the ZUID", 6888),
	     GROUP_MEMBER_NOT_EXISTS("GM504", "Group should have atleast one group member", 6889),
	     MAX_GROUP_MEMBER_LIMIT_REACHED("GM505", "Max Group member limit reached", 6890),
	     GROUP_MEMBER_ALREADY_EXISTS("GM506", "The invited User is already part of the Group", 6891),
	 	 
		 
		 
		
		 
		 /**
		  * The G1xx general errors share the G prefix with the group entries above. The lookups do
		  * not care, because the full strings G100, G101 and G102 are distinct.
		  */
		 GENERAL_ERROR("G100","An Error Occured",6910),
		 RESOURCE_EXCEPTION("G101","Resource Exception Occurred",6911),
		 IAM_EXCEPTION("G102","IAM Exception Occurred",6912),
		 DEVICES_LOGIN_DELETE_SUCCESS("DVL200", "Device login deleted ", 6913),
		 DATA_NOT_EXISTS("DATA500", "Requested data not exists", 6914),
		 //CAPTCHA
		 INVALID_CAPTCHA_USECASE("C400", "Invalid Captcha usecase", 6920),
		 
		 //KYC
		 KYC_ADDED("KYC200", "KYC Added", 6930),
		 KYC_UPDATED("KYC201", "KYC Updated", 6931),
		 INVALID_KYC_ROLES("KYC202", "Invalid KYC Roles", 6932),
		 
		 DOMAIN_VERIFICATION_SUCCESS("DOMAIN100", "Domain verified", 6940),
		 DOMAIN_DELETE_SUCCESS("DOMAIN101", "Domain deleted", 6941),
		 /**
		  * DOMAIN500 is also used by DOMAIN_NOT_VERIFIED_YET two lines below. getStatus returns
		  * 6942 from this constant, and 6944 can only be reached through getInstance.
		  */
		 INVALID_DOMAIN_VERIFICATION_CODE("DOMAIN500", "Invalid domain verification code", 6942),
		 USER_MAX_TRANSACTION_LIMIT_EXCEEDED("USERTN401", "User Maximum Transaction Limit Exceeded", 6943),
		 DOMAIN_NOT_VERIFIED_YET("DOMAIN500", "Domain hasn't been verified yet please wait for some more time", 6944),
         DOMAIN_VERIFICATION_LINK_SENT("DOMAIN200", "Domain Verification Link Sent Successfully", 6945),
         DOMAIN_MATCHED("DOMAIN201","The domain name you have entered matches the domain associated with your account.",6946),

		 DOMAIN_PURCHASE_EXTENDED("DOMAIN202", "Domain purchase extended", 6947), 
		 DOMAIN_PURCHASE_EXTENTION_NEEDED("DOMAIN203", "Domain purchase extention needed", 6948),  
		 
		 /**
		  * getStatusCode returns this constant for SIGNUP101, which is also its own string code.
		  */
		 SIGNUP_NOT_ALLOWED("SIGNUP101", "Signup not allowed for this user", 7400),
		 /**
		  * getStatusCode reaches this constant from U132, not from SIGNUP102, even though its own
		  * string code is SIGNUP102.
		  */
		 MOBILE_LINKED_WITH_MANY_ACCOUNTS("SIGNUP102", "Mobile Number linked with too many accounts", 7401),
		 /**
		  * getStatusCode returns this constant for ZCC100.
		  */
		 INVALID_COUNTRY_CODE("SIGNUP103", "Invalid Country Code", 7402),
		 PASSWORD_POLICY_NOT_MATCHED("SIGNUP104", "Password policy doesn't match", 7403),
		 ACCOUNT_MARKED_AS_SPAM("SIGNUP105", "Account marked as SPAM", 7404),
		 INVALID_SIGNUP_OTP("SIGNUP106", "Invalid Signup OTP entered", 7405),
		 USERNAME_ALREADY_EXISTS("SIGNUP107", "User Name already exists", 7406),
		 /**
		  * getStatusCode returns this constant for U103.
		  */
		 USERNAME_MANDATORY("SIGNUP108", "User has not entered UserName which is mandatory", 7407),
		 /**
		  * getStatusCode returns this constant for U131.
		  */
		 SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR("SIGNUP109","Email cannot contain + character", 7408),
		 /**
		  * getStatusCode maps SIGNUP102 here, although this constant's string code is SIGNUP110.
		  * Its audit code 7411 comes after 7409 and 7410 on the two success entries below, so
		  * audit order does not follow declaration order.
		  */
		 TERMS_AND_CONDITION_NOT_ACCEPTED("SIGNUP110", "Terms and conditions were not accepted", 7411),
	
		 SIGNUP_SUCCESS("SIGNUP201","Account created successfully", 7409),
		 SIGNUP_OTP_SENT_SUCCESS("SIGNUP202", "Account created successfully, OTP sent successfully", 7410),
		 
		 //FEDERATED SIGNUP
		 FED_SIGNUP_SUCCESS("FED301", "Account created Successfully via Federated Signup", 7420),
		 FED_ASSOCIATE_SUCCESS("FED302", "Account Associated Successfully with Federated account", 7421),
		 
		 MOBILE_SCREENNAME_NUMBER_ALREADY_EXISTS_FOR_ANOTER_USER("MLN500","Mobile number mapped with different account try with different number",7430),
		 MOBILE_SCREENNAME_CANNOT_HAVE_MFA_NUMBER("MLN501","Cannot have mfa number as screen name",7431),
		 MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC("MLN502","Mobile screen name already exists in another dc", 7432),
		 MOBILE_SCREENNAME_OTP_EXIRED("MLN503", "Otp exired please refresh and try agian", 7433),
		 MOBILE_SCREENNAME_ALREADY_EXISTS("MLN504","Mobile screen name already exists", 7434),
		 MOBILE_SCREENNAME_OTP_SENT("MLN200","Otp sent", 7435),
		 MOBILE_SCREENNAME_CONFIGURED("MLN201","Mobile screen name configured successfully", 7436),
		 
		 //Anti-Spam Phone
		 MARKED_AS_SPAM_PHONEID("ASP111", "Marked spam from PhoneId / Score . Blocked SMS", 7440),
		 /**
		  * getStatusCode maps AS112 here, AS111 to the entry above, and AS113, AS114 and PH109 to
		  * the three that follow.
		  */
		 PHONEID_RISK_SCORE_HIGH("ASP112", "PhoneId risk score for the user is high. Blocked user from sending SMS/voicecall transaction.", 7441),
		 IP_CHECK_FAILED_FOR_MOBILE_NUMBER("ASP113", "IP check failed for Mobile number", 7442),
		 CALL_OPERATION_NOT_ALLOWED("ASP114","Call operation not allowed for phoneType", 7443),
		 INVALID_PHONEID_RESPONSE("ASP115", "Invalid Phone Identity response", 7444),
		
		 //JWT ADMIN SSO
		 INVALID_JWT_TOKEN("JWT400","Invalid JWT token",7700),
		 INVALID_JWT_ALGORITHM("JWT401","Invalid JWT algorithm",7701),
		 INVALID_JWT_EMAILID("JWT402","Invalid JWT emailid",7702),
		 INVALID_JWT_ID("JWT403","Invalid JWT Unique Identifier",7703),
		 INVALID_JWT_USER("JWT404","User is not part of the Org",7704),
		 JWT_TIME_VALIDATION_FAILED("JWT405","JWT time validation failed",7705),
		 JWT_SIGNATURE_VERIFICATION_FAILED("JWT406","JWT signature verification failed",7706),
		 JWT_NO_SUCH_ORG("JWT407","No such Organisation",7707),
		 JWT_NO_SUCH_USER("JWT408","No such User",7708),
		 JWT_NOT_ENABLED("JWT409","JWT not enabled",7709),
		 JWT_GENERAL_ERROR("JWT500","JWT Error While Processing",7710),
		 UNAUTHORIZED_JWT_USER("JWT501","User not allowed to sign-in via JWT", 7711),
		 JWT_MAX_USER_LIMIT_REACHED_IN_PORTAL("JWT502", "Maximum users limit reached in portal", 7712),
	     
	     ORG_MERGE_INVITATION_ACCEPTED("OM200", "Org merge invitation accepted", 7750),
	     ORG_MERGE_INVITATION_REJECTED("OM201", "Org merge ivitation rejected", 7751),
	     ORG_MERGE_INVITATION_INVALID_USER("OM500", "Different user trying to accept the invitation", 7752),
	     ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG("OM501", "Invalid destination org", 7753),
	     ORG_MERGE_INVITATION_CONFLICTED_SERVICES("OM502", "Conflict is there", 7754),
	     ORG_MERGE_INVITATION_ERROR_OCCURED("OM503", "Unknown error", 7755),
	     
	     //ORG USER INVITATION
	     ORG_USER_INVITATION_ACCEPTED("OI200", "Org user invitation accepted", 7780),
	     ORG_USER_INVITATION_REJECTED("OI201", "Org user invitation rejected", 7781),
	     ORG_USER_INVITATION_DETAILS_NOT_EXISTS("OAI100", "Invitation details not exists", 7782),
	     ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED("OAI101", "App account invitation rejected", 7783),
	     ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED("OAI102", "Maximum app account user limit exceeded", 7784),
	     ORG_USER_INVITATION_INVALID_INVITATION_TOKEN("OI100", "Invalid invitation token", 7785),
	     ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED("OI101", "Temp digest token expired", 7786),
	     ORG_USER_INVITATION_NOT_EXISTS("OI102", "Invitation not exists", 7787),
	     ORG_USER_INVITATION_ORG_INVITATION_REJECTED("OI103", "Org user invitation already rejected", 7788),
	     ORG_USER_INVITATION_INVALID_USER("OI104", "Session not exists/Different user trying to accept invitation", 7789),
	     ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG("OI105", "User already exists in another org", 7790),
	     ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG("OI106", "User already member in same org", 7791),
	     ORG_USER_INVITATION_MISMATCHING_EMAIL_ID("OI107", "Email address does not match with one the invitation was sent",7792),
	     ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC("OI108","Account already exists in another Dc",7793),
	     ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION("OI109", "Inactive app account invitation", 7794),
	     ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN("OI110", "Email domain restricted by domain owner", 7795),
	     ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT("OI111", "Invitation not from parent app account", 7796),
	     SORG_USER_INVITATION_INACTIVE_SERVICEORG_INVITATION("OI112", "Inactive serviceorg invitation", 7797),
	     ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED("OI113", "Invitation PreCallBack Validation Failed", 7798),
	     ORG_USER_INVITATION_RESTRICTED_IP_RANGE("OI114", "Invitation url accessed from org admin restricted ip range", 7799),
	     
	     //MULTIDC ORG Invitation
	     MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE("MI101","The invited ZOID is not configured in your account's multidc configuration.",-1), 
	     MULTIDC_INVITATION_NO_SUCH_INVITE_ORG("MI103", "Invalid destination org", -1), 
	    
	     //SIGNIN REAUTH
	     PRIMARY_NOT_VALIDATED("AR101","Primary not validated", 2101),
	     VERIFICATION_NOT_COMPLETED("AR102","Verification not completed", 2102), 
	     /**
	      * Its audit code 2013 does not follow the 2101 to 2108 run of its neighbours, so
	      * getInstance must be called with 2013 to reach it.
	      */
	     PASSWORD_RECOVERY_NOT_ALLOWED("AR103","Password Recovery not allowed", 2013),
	     PRIMARY_VERIFY_REDIRECTION("AR104","Primary verification redirection", 2104),
	     PASSWORD_VERIFICATION_NOT_COMPLETED("AR105","Password Verification is not completed", 2105),
	     USER_NOT_ALLOWED_TO_VERIFY_PASSWORD("AR106","User Not Allowed To Verify Password", 2106), 
	     NO_RECOVERY_MODES("AR107","No recovery modes exist", 2107),
	     RECOVERY_OLD_INVALID_PASSWORD("AR108","Recovery old password is invalid", 2108),
	     
	     //MDM Token
	     MDM_TOKEN_BLOCKED("MDM401", "MDM token blocked", 2401),  
	     /**
	      * getStatusCode sends both MDM003 and MDM005 here, in separate case blocks.
	      */
	     MANAGED_DEVICE_SIGNIN_ONLY("MDM402", "Only through Managed Device user can sign in", 2402),  
	     /**
	      * getStatusCode returns this constant for MDM002, and the next one for MDM001.
	      */
	     MANAGED_DEVICE_UNAUTHORIZED("MDM403", "The Device is strictly for provisioned users only", 2403),      
	     MANAGED_DEVICE_USER_ACCESS_ONLY("MDM404", "User do not have access to login to this Managed Device", 2404),  
	     /**
	      * getStatusCode returns this constant for MDM006.
	      */
	     LOW_SECURITY_SCORE("MDM006", "Device has low security score", 2405),  
	     
	     //CONDITIONAL ACCESS POLICY
	     CONDITIONAL_ACCESS_BLOCK("CAP401", "The organization policy can't allow to access this resource", 6001),  

	    //SMS CLIENT
	    INVALID_CLIENT_TYPE("SSO400","Invalid Client Type",7900),
	    INVALID_SECRET_HEADER("SSO401","Secret header not found",7901),
	    
	    REAUTH_PUSH_SENT_SUCCESS("RA001", "Push sent successfully", 7950),
	    REAUTH_OTP_SENT_SUCCESS("RA002", "Reauth OTP sent successfully", 7951),
	    REAUTH_INVALID_USER("RA003","User exceeded more than maximum attempts", 7952),
	     
	     //ACCESS GRANT
	     OAUTH_ACCESS_LIMIT_EXCEEDED("OA200", "OAuth Access Limit Reached", 9200),
	     
		 /**
		  * Shares string code Z101 with REDIRECTED_TO_SIGNUP and has audit code -1. getStatus on
		  * Z101 stops here and returns -1, the same value it returns when nothing matches.
		  */
		 UNKNOWN("Z101", "UNKNOWN", -1),
		 
		 /**
		  * From this entry through the SIFA block, the audit codes cover every value from 1 to 18
		  * exactly once. The SIFA entries fill 2, 3, 12 and 15, so getInstance on any value in
		  * that range returns a single constant.
		  */
		 NO_SUCH_USER("U101", "NO SUCH USER", 1),
		 IP_NOT_ALLOWED("T102", "IP RESTRICTION", 4),
		 REGISTRATION_NOT_ALLOWED("Z117", "REGISTRATION NOT ALLOWED", 5),
		 REMOTE_SERVER_ERROR("SU101", "REMOTE SERVER ERROR", 6),
		 ACCOUNT_NOT_ACTIVE("U152", "ACCOUNT INACTIVE", 7),
		 DISABLED_THIRDPARTY_SIGNIN("U141", "DISABLED THIRD PARTY SIGNIN", 8),
		 NO_SUCH_EMAIL("U102","Email Doesnot Exist", 9),
		 /**
		  * getStatus can never reach this constant, because UNKNOWN declares Z101 first.
		  * getInstance(10) still returns it.
		  */
		 REDIRECTED_TO_SIGNUP("Z101","User redirected tosign Up page",10),
		 SIGNIN_BLOCK("U148","User reached maximum signin threshold",11),
		 ACCOUNT_NOT_CONFIRMED("U121", "User account is not verified", 13),
		 GROUP_NOT_ACTIVE("G131", "GROUP NOT ACTIVE", 14),
		 /**
		  * getStatusCode returns this constant for CAP100, whose name matches this constant's
		  * string code.
		  */
		 LOCATION_NOT_ALLOWED("CAP100","Location not allowed", 16),
		 IP_NOT_CONFIGURED_AS_PER_ORG_POLICY("IP107", "IP NOT CONFIGURED AS PER ORG POLICY", 17),
		 //GEO-FENCING
			 GEOFENCING_LOCATION_MISMATCH("GEO100","User Geo Location Mismatch",18),

		 //SIFA EXCEPTIONS
		 SIFA_INVALID_PASSWORD("U110", "INAVLID PASSWORD", 2),
		 SIFA_USER_NOT_ACTIVE("U120", "USER NOT ACTIVE", 3),
		 SIFA_UNAUTHORIZED_ORG_NETWORK_ACCESS("U130", "User is trying to singin from restriced org network", 12),
		 SIFA_PASSWORD_EXPIRED("PP105", "PASSWORD EXPIRED", 15),
		 
		 /*IP RESTRICT CODES- START*/
		 NO_IP_RESTRICTION_FOUND("RIP101", "Your account does not have any IP restriction", 8901),
		 IP_RESET_SUCCESS("RIP102", "IP restriction has been removed for your account", 8902), 
		 IP_ADDITION_SUCCESS("RIP103", "New IP restriction has been configured for your account", 8903),
		 ORG_ENABLED_IP_ADDRESS("RIP104", "IP restriction enabled by org admin. Contact org admin to remove IP restriction.", 8904),
		 /*IP RESTRICT CODES- END*/
		 
		 URL_RULE_NOT_CONFIGURED("URL_RULE_NOT_CONFIGURED", "Requested page is not available", -1),
		 
		 /**
		  * Its audit code -1 means getInstance never returns it, because an earlier -1 constant
		  * always matches first.
		  */
		 INVALID_SORG_INVITATION("I101", "INVALID SERVICEORG INVITATION", -1),
         
         //SERVICE PUSH NOTIFICATION
         SERVICE_PUSH_NOTIFICATION_SENT("PN200","Push Notification sent to device",10001),
         /**
          * SERVICE_PUSH_NOTIFICATION_SENT and this entry, with 10001 and 10002, sit just below the
          * PWD run at 10101. No other constant shares them.
          */
         SERVICE_PUSH_NOTIFICATION_FAILED("PN500","Push Notification failed",10002),

    	 INVALID_PUSH_NOTIFICATION_STATUS("PN404","Invalid Push Notification Status",10003), 
    	 
 		 //PASSWORD-PROPERTIES
		 PASSWORD_LESS_THAN_MIN_LENGTH("PWD101", "Password length is less than minimum password length", 10101), 
		 PASSWORD_PRESENT_IN_PASSWORD_HISTORY("PWD102", "Password present in the password history", 10102), 
		 PASSWORD_NOT_SAME_AS_LOGINNAME("PWD103", "Password is same as loginname", 10103), 
		 PASSWORD_GREATER_THAN_MAX_LENGTH("PWD104", "Password length is greater than maximum password length", 10104), 
		 PASSWORD_SPECIAL_CHARS_LESS_THAN_REQUIRED("PWD105", "Special characters in password is less than the required length", 10105), 
		 PASSWORD_LESS_THAN_MIN_NUMERIC_CHARS("PWD106", "Numeric characters in password is less than the required length", 10106), 
		 PASSWORD_MUST_IN_MIXED_CASE("PWDF107", "Password should be in mixed case", 10107),
		 PASSWORD_NOT_CONTAIN_DICTIONARY_WORD("PWD108", "Password should not contain dictionary word", 10108), 
		 PASSWORD_NOT_CONTAIN_SEQUENTIAL_CHARACTERS("PWD109", "Password should not contain sequential characters", 10109), 
		 PASSWORD_NOT_CONTAIN_CONTINUOUS_CHARACTERS("PWD110", "Password should not contain continuous characters", 10110),
		 PASSWORD_APPEARED_IN_DATA_BREACH("PWD111", "Password has previously appeared in a data breach", 10111), 
		 
		 //GEO-FENCING
	        GEOFENCING_INVALID_STATE("GEO501", "Invalid state given as input", 10113),
	        GEOFENCING_INVALID_COUNTRY("GEO502", "Invalid country given as input", 10114),
	        /**
	         * IP504 repeats ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG, so getStatus on IP504
	         * returns 6374. This constant can only be reached through getInstance(10115).
	         */
	        GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG("IP504", "Geo-fencing configuration restricted by org admin", 10115),
	        GEOFENCING_ADDITION_SUCCESS("GEO200", "Geo fencing addition success", 10116),
	        GEOFENCING_DELETION_SUCCESS("GEO201", "Geo fencing deletion success", 10117),
	        GEOFENCING_UPDATE_SUCCESS("GEO202", "Geo fencing new locations addition success", 10118),
   	     
   	     /**
   	      * This semicolon ends the constant list. Java allows the trailing comma after the last
   	      * constant, and fields and methods of the enum must come after it.
   	      */
   	     ; 
		
		/**
		 * The null and -1 initial values are always replaced by the constructor. Every constant
		 * passes non-null string literals, so getCode never returns null.
		 */
		private String code = null;
        private String message = null;
        /**
         * The -1 default also serves as an explicit audit code for several constants and as the
         * not-found result of getStatus.
         */
        private int auditCode = -1;
        
        /**
         * Enum constructors are implicitly private, so the constant list is the only place
         * instances are made. Arguments are stored as given, with no check for uniqueness across
         * constants.
         */
        StatusCode(String code, String message, int auditCode)
        {
        		this.code = code;
        		this.message = message;
        		this.auditCode = auditCode;
        }
        
        public String getCode()
        {
            return this.code;
        }
        
        /**
         * Audit codes are not unique, so this value cannot always be turned back into the same
         * constant through getInstance.
         */
        public int getAuditCode()
        {
        		return this.auditCode;
        }
        
        public String getMessage()
        {
            return this.message;
        }
        
        /**
         * Walks values() in declaration order and returns the first constant whose audit code
         * equals the argument. For example, getInstance(13406) returns the hardware-key constant
         * rather than the passkey constant that shares 13406. getInstance(0) returns null, since
         * no constant uses 0.
         */
        public static StatusCode getInstance(int code)
        {
        		// values() builds a new array on every call, so each lookup allocates and scans
        		// the whole enum.
        		StatusCode[] scs = StatusCode.values();
        		for(StatusCode sc : scs)
        		{
        			if(sc.getAuditCode() == code)
        			{
        				return sc;
        			}
        		}
        		
        		// Reached only when no constant matches, so callers must handle null before
        		// calling any getter on the result.
        		return null;
        }

        /**
         * Compares each constant's string code with code.getErrorCode() using a case-sensitive
         * equals and returns the audit code of the first match. For example, given T102, the scan
         * reaches IP_NOT_ALLOWED and returns 4. A null argument skips the scan and returns -1
         * directly.
         */
        public static int getStatus(IAMException.IAMErrorCode code)
        {
            if(code != null)
            {
        		StatusCode[] scs = StatusCode.values();
        		for( StatusCode sc : scs )
        		{
        			// The call is made on sc.getCode(), which is never null, so a null from
        			// getErrorCode() only makes every comparison false. The method then falls
        			// through to -1.
        			if(sc.getCode().equals(code.getErrorCode()))
        			{
        				return sc.getAuditCode();
        			}
        		}
            }
     		// A result of -1 can mean no match, a null argument, or a match on a constant whose
     		// audit code is itself -1, such as UNKNOWN for Z101.
     		return -1;
        }

    }
    
    /**
     * Translates an exception's error-code enum value through an explicit switch, without
     * comparing string codes, and returns null for any value not listed. Several values share a
     * target: U130 and U142, CAP101 to CAP104, and MDM003 with MDM005. A null ex, or a null from
     * getErrorCodeObj(), throws NullPointerException, because a Java switch on a null enum value
     * throws.
     */
    public static StatusCode getStatusCode(IAMException ex) {
        StatusCode code = null;
        // Case labels use bare constant names, as Java requires when switching on an enum value.
        switch(ex.getErrorCodeObj()) {
            case O121:
                code = StatusCode.INVALID_PORTAL_ID;
                break;

            case OA114:
                code = StatusCode.DEVICE_REFRESHTOKEN_INACTIVE;
                break;

            case U103:
                code = StatusCode.USERNAME_MANDATORY;
                break;

            case U104:
                code = StatusCode.INVALID_EMAIL;
                break;
                
            case U110:
                code = StatusCode.INVALID_PASSWORD;
                break;
                
            case SIGNUP101:
                code = StatusCode.SIGNUP_NOT_ALLOWED;
                break;
            
            case SIGNUP102:
                code = StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED;
                break;
                
            case U132:
                code = StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS;
                break;
            
            // U130 falls through into the U142 label, so both produce the same constant.
            case U130:
            case U142:
                code = StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN;
                break;
                
            case U162:
                code = StatusCode.SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS;
                break;
                
            case U131:
                code = StatusCode.SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR;
                break;
            
            case U112:
                code = StatusCode.ZOHO_EMAIL_ID_CANT_ADD;
                break;
                
                
            case U106:
                code = StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS;
                break;
                
            case Z112:
                code = StatusCode.USER_EXISTS_IN_ANOTHER_DC;
                break;
                
            case ZCC100:
                code = StatusCode.INVALID_COUNTRY_CODE;
                break;

            case OP113:
                code = StatusCode.ADD_EMAIL_ONLY_WITH_VERIFIED_DOMAIN;
                break;

            case AA103:
                code = StatusCode.INVALID_APP_NAME;
                break;
            // The O140 block has the same effect as the others despite its indentation.
            case O140:
            code = StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED;
            break;
            case T102:
                code = StatusCode.USER_NOT_ALLOWED_IP;
                break;
            case CAP100:
                code = StatusCode.LOCATION_NOT_ALLOWED;
                break;
            // CAP101 to CAP104 fall through to one assignment, while CAP100 above gets
            // LOCATION_NOT_ALLOWED instead.
            case CAP101:
            case CAP102:
            case CAP103:
            case CAP104:
                code = StatusCode.CONDITIONAL_ACCESS_BLOCK;
                break;
            case MDM001:
                code = StatusCode.MANAGED_DEVICE_USER_ACCESS_ONLY;
                break;
            case MDM002:
                code = StatusCode.MANAGED_DEVICE_UNAUTHORIZED;
                break;
            case MDM003:
                code = StatusCode.MANAGED_DEVICE_SIGNIN_ONLY;
                break;
            case MDM004:
                code = StatusCode.MDM_TOKEN_BLOCKED;
                break;
            /*ANTI-SPAM PHONE ID*/
            case PH105:
                code = StatusCode.INVALID_MOBILE;
            	break;

            case AS111:
            	code = StatusCode.MARKED_AS_SPAM_PHONEID;
            	break;
            	
            case AS112:
                code = StatusCode.PHONEID_RISK_SCORE_HIGH;
            	break;
            	
            case AS113:
                code = StatusCode.IP_CHECK_FAILED_FOR_MOBILE_NUMBER;
            	break;
            	
            case AS114:	
                code = StatusCode.CALL_OPERATION_NOT_ALLOWED;
            	break;
            
            case PH109:
            	code = StatusCode.INVALID_PHONEID_RESPONSE;
        		break;
        		
			case GEO100:
        		code = StatusCode.GEOFENCING_LOCATION_MISMATCH;
    			break;

        	// Each case label is distinct, so placing MDM006 and MDM005 after the others does not
        	// change the result.
        	case MDM006:
        		code = StatusCode.LOW_SECURITY_SCORE;
        		break;
        	// Gives the same constant as MDM003 above.
        	case MDM005:
        		code = StatusCode.MANAGED_DEVICE_SIGNIN_ONLY;
        		break;
        	// Any value not listed leaves code null.
        	default:
        		break;
        }
        // Callers that go on to call getCode, getMessage or getAuditCode on this result must check
        // for null first.
        return code;
    }
}
