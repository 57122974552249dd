/*
 * Holds the service's tunable settings as enum constants, each with a configuration key, a typed
 * default and either a list separator or a flag that copies the value into a system property. On
 * the first read through a getter, every constant is loaded at once. The list of entries is
 * fetched through IAMProxy's service API and indexed by name. Each constant then converts its
 * entry's trimmed text to the type of its default, or falls back to that default when the entry is
 * missing or fails to convert. State is shared statically: a name-to-entry map used by the static
 * name lookups, and a cache of typed lookups that each reload empties. Loading counts as done only
 * once IAMProxy reports itself initialised and the map holds at least one entry; until then each
 * getter tries to load again.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Each constant passes a configuration key and a default whose runtime type decides how loaded
 * text is converted, for example String, Integer, Long, Boolean, Pattern or a List of Integer. It
 * may also pass a separator, which makes setValue split the value into valueList, or true, which
 * copies the value into a system property on the app named "AaaServer". So a literal such as 90L
 * rather than 90 fixes which typed getter works: toIntValue casts to Integer and toLongValue to
 * Long, and the wrong one throws ClassCastException.
 */
public enum AccountsConfiguration {
    ABUSE_MAIL("abuse.emailid", "abuse@vendor.example"),
    ACCOUNTS_CLIENT_SERVER("client.server.url", ""),
    ACCOUNTS_SERVER("cs.server", "http://localhost:8080/accounts"),
    ACCOUNT_REINVITATION_LIMIT("appaccount.reinvite.limit", 3),
    ACCOUNT_REINVITE_MAX_LIMIT("max.account.reinvite.limit", 7),
    ADMIN_EMAIL_ID("admin.emailid", "accounts@team.example"),
    ALERT_PICKER("alert.picker", "iam-alert@team.example"),
    /**
     * With a Pattern default, loaded text is compiled as a regular expression; the escaped
     * backslashes make each dot literal, so the alternatives are the exact dotted names.
     */
    ALLOWED_RESOURCE_PARAM("allowed.resource.param.pattern", Pattern.compile("account\\.account_name|user\\.gender|user\\.about_me")),
    /**
     * The default is the String "false", not a Boolean, so the loaded value stays text and must be
     * read with toStringValue. With the true flag it is also copied into the system property of
     * the same key on the "AaaServer" app.
     */
    ALLOW_CRITERIA_FOR_POST_OPERATION("allow.criteria.for.post.operation", "false", true),
    /**
     * With the "," separator, this default yields a valueList of seven names, which
     * checkCommaSpearatedList matches exactly and case-sensitively.
     */
    ALLOWED_THREADLOCALS_INSTANCES("allowed.threadlocal.instances", "user_with_zuid,user_with_email,user_with_ticket,appaccount,serviceorg,accountmember,serviceorgmember", ","),
    ALLOWED_REAUTH_USERAGENT_FIELDS("allowed.reauth.useragent.fields", "devicename,osname,browsername", ","),
    /**
     * String.split drops trailing empty strings, so the default "country," yields a valueList with
     * the single entry "country".
     */
    ALLOWED_IP_LOCATION_FIELDS("allowed.ip.location.fields", "country,", ","),
    AOC_SERVER_URL("aoc.server.url", "https://accounts-aoc.vendor.example"),
    API_DOMAIN("api.domain", ""),
    APPACCOUNT_COUNT_LIMIT("appaccount.count.limit", 501),
    /**
     * A List default whose first element is an Integer makes convertValue parse loaded text such
     * as "3,7" into the integers 3 and 7. Elements are not trimmed, so "3, 7" throws
     * NumberFormatException, and initConfiguration then resets the constant to this default.
     */
    APP_PASSWORD_SUPPORTED_TYPES("app.pwd.supported.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.TRANSMAIL.getType()))),
    APP_PASSWORD_LIMIT_GROUP("app.pwd.group.limit", 5),
    ARM_DOMAIN_URL("arm.domain.url", "http://arm.dev.example"),
    ATTACH_QRCODE_MAIL("attach.qrcode.in.mail", Boolean.FALSE),
    AUDIT_OAUTH_EXCLUDE_VALIDATE_MYSQL("oauth.audit.exclude.validate", Boolean.FALSE),
    AUDIT_ACCOUNT_EXCLUDE_VALIDATE_MYSQL("account.audit.exclude.validate", Boolean.FALSE),
    AUDIT_API_EXCLUDE_VALIDATE_MYSQL("api.audit.exclude.validate", Boolean.FALSE),
    AUDIT_IS_IAM_KAFKA_ENABLED("audit.is.iam.kafka.enabled", Boolean.FALSE),
    AUDIT_IS_LOGS_QUEUE_ENABLED("audit.is.logs.queue.enabled", Boolean.FALSE),
    /**
     * 90L is a Long, so this constant must be read with toLongValue; toIntValue and daysToSeconds
     * throw ClassCastException on it.
     */
    AUDIT_LOGIN_HISTORY_EARLIEST_TIME("audit.loginhistory.earliest.time", 90L),
    AUTOID_BATCHSIZE("autoid.batchsize", 300L),
    BACKUPCODE_REGENERATION_INTERVAL_DAYS("backupcode.regen.interval.days", 180),
    BCRYPT_LOG_ROUNDS("bcrypt.log.rounds", 10),
    BKP_CODE_LAST_USED_INTERVAL("bkp.code.last.used.interval", 60),
    BLOCKED_EMAIL_DOMAIN("block.emaildomain", "@vendor.example"),
    BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER("block.add.email.for.unconfirmed.user", Boolean.FALSE),
    BLOCK_BULKOPERATION_RESOURCES("block.bulkoperation.resources", Pattern.compile("zuid")),
    BLOCK_PLUS_CHARACTER_IN_EMAIL("block.iam.email.plus.character", Boolean.FALSE),
    /**
     * No separator is given, so valueList stays null despite the commas and
     * checkCommaSpearatedList always returns its ifEmpty argument; the whole text comes from
     * toStringValue.
     */
    BUNDLE_SERVICES("bundle.services", "ZohoOne,ZohoDirectory,ZBSM,DesktopCentralCloud"),
    CACHE_TRACKING("cache.tracking", Boolean.FALSE),
    CAMPAIGNS_CONTACTDONOTMAIL_API("campaigns.contactdonotmail.api", "https://campaigns.vendor.example/api/v1.1/json/contactdonotmail"),
    CAMPAGINS_CRM_MAX_RETRY("campaigns.crm.syn.max.retry", 3),
    CAMPAIGNS_SUBSCRIBE_API("campaigns.subscribe.api", "https://campaigns.vendor.example/api/v1.1/json/listsubscribe"),
    CAMPAIGNS_SUBSCRIBERSCHANGES_API("campaigns.subscriberschanges.api", "https://campaigns.vendor.example/api/v1.1/getsubscriberschanges"),
    CAMPAIGNS_SUBSCRIBERSTATUS_API("campaigns.subscriberstatus.api", "https://campaigns.vendor.example/api/v1.1/list/subscriberstatus"),
    CAPTCHA_CLEANER_DAYS("captcha.clean.days", 1),
    CAPTCHA_LEVEL("default.captcha.level", 1),
    CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD("centralorg.find.conflict.users.threshold", 2000),
    CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME("changehistory.filter.resourcename.value", "zuid,user,accountmember,serviceorgmember,userdomain"),
    CHECK_DOCS_POLICIES_USING_APP_ACCOUNT_MEMBER("check.policies.using.app.account.member", "ZohoPC"),
    CLIENT_DOMAIN_VALIDATION_ENABLED("clientuser.domain.validation", Boolean.TRUE),
    CLIENT_USER_OAUTH_BLOCK_PORTAL_ID("client.portal.block.id", ""),
    CLX_API_URL("clx.api.url", "http://sms1.clxnetworks.net:3800"),
    CLX_LOOKUP_URL("clx.lookup.url", "http://93.158.78.4:3700/lookup"),
    CONFIRMATION_PERIOD("confirmation.period", 30),
    COOKIE_DOMAIN("cookie.domain", "vendor.example"),
    COUNTRYTIMEZONE_INFO_IP_CONNECTIONTIMEOUT("user.country.connection.timeout", 3000),
    CRM_UPDATE_USERACCOUNTSTATUS_ENABLE("crm.update.accountstatus.enabled", Boolean.FALSE),
    DEACTIVATEUSER_NOTIFY_EMAIL("deactivateuser.notify.email", "iam-team@team.example"),
    DEFAULT_LANGUAGE("default.language", "en"),
    DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN("delete.authtoken.restpassword", Boolean.TRUE),
    DEVICE_RETRY_INTERVAL("device.verify.interval", 30000L),
    DEVICE_VERIFY_URL("device.verify.url", ""),
    DIGEST_CLEAN_AFTER_EXPIRY_DAYS("digest.clean.afterexpiry.days", 15),
    DIGEST_MAX_LENGTH("iam.digest.max.length", 25),
    DISABLED_ACCOUNTAUDIT_ZID("disabled.accountaudit.zid", ""),
    DISABLE_ACCHECK("disable.accheck", Boolean.TRUE),
    DISABLE_AUDIT("disable.audit", Boolean.FALSE),
    /**
     * With the true flag, the "AaaServer" app gets a system property under this key, set to "true"
     * or to whatever Boolean the loaded text converts to.
     */
    DISABLE_ISCSIGNATURE("disable.isc.signature", Boolean.TRUE, true),
    DISABLE_MULTIACCOUNT("disable.multiaccount", Boolean.TRUE),
    DOMAINS_LIST("iam.domain.suggestion", "gmail.com,yahoo.com,google.com,hotmail.com,me.com,aol.com,yahoo.co.in,yahoo.co.uk,googlemail.com,live.com,msn.com ,hotmail.co.uk,facebook.com,gmx.com,163.com,126.com,sina.com,sina.com.cn,yahoo.com.cn,139.com,51.com,qq.com,chinaren.com,renren.com"),
    DOMAIN_SELECTOR_VALUE_FOR_ZOHO_ME("domain.selector.value", "1522905413783"),
    DOS_CONTROLLER_LOCKPERIOD("dos.controller.lockperiod", 10),
    DOS_CONTROLLER_MAXALLOWED_COUNT("dos.controller.maxallowed.count", 5),
    DYNAMIC_INTERNAL_SERVER_URL("dynamic.internal.server.url", "true"),
    EMPTY_NULL_VALUE_URI_BLOCKING("uri.blocking.empty.null", "true", true),
    ENABLE_AUTHTOKEN_IPCHECK("enable.authtoken.ipcheck", Boolean.TRUE),
    BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid", Boolean.FALSE),
    ENABLE_ACCOUNT_CLOSE_AUDIT_API("enable.account.close.audit.api", Boolean.TRUE),
    ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG("enable.authdomain.routing.policy.migration", "false"),
    ENABLE_BEANPROXY_THREADLOCAL("enable.beanproxy.threadlocal", Boolean.TRUE),
    ENABLE_DFS_AUDIT("enable.dfs.audit", Boolean.FALSE),
    ENABLE_IAM2_REDIS_DEBUG("enable.iam2.redis.debug", Boolean.FALSE),
    ENABLE_ZID_VALIDATOR_LOG("enable.zid.validator.log", Boolean.FALSE),
    ENABLE_INVITATION_SIGNUP_TFA_CHECK("enable.accept.invitation.tfa.check", Boolean.FALSE),
    ENABLE_ISCTICKET_DELETE_AUDIT("enable.iscticket.delete.audit", Boolean.TRUE),
    ENABLE_MFA_AUDIT_TO_MYSQL("enable.mfa.audit.mysql", Boolean.FALSE),
    ENABLE_PHOTO_UPLOAD_ISCTICKET_ACCESS("enable.photoupload.iscticket.access", Boolean.TRUE),
    ENABLE_PREANNOUNCEMENT_REDIS("enable.preannouncement.redis", Boolean.TRUE),
    ENABLE_PROXY("enable.proxy", Boolean.FALSE),
    ENABLE_REGISTRATION_AUDIT("enable.registration.audit.mysql", Boolean.FALSE),
    ENABLE_ROUTING_POLICY_FLOW("enable.routing.policy.flow", "false"),
    ROUTING_POLICY_ENABLED_ORG_LIST("routing.policy.enabled.org.list", "", ","),
    ENABLE_CONDITIONAL_ACCESS_IP_ITERATION("enable.conditional.access.ip.iteration", "false"),
    ENABLE_ROUTING_POLICY_MAILCLIENT_FLOW("enable.routing.policy.mailclient.flow", "true"),
    ENABLE_ROUTING_POLICY_TICKET_FLOW("enable.routing.policy.ticket.flow", "true"),
    ENABLE_ROUTING_POLICY_OAUTH_FLOW("enable.routing.policy.oauthtoken.flow", "true"),
    ENABLE_ROUTINGPOLICY_AUTHDOMAIN_MIG("enable.routing.policy.authdomain.migration", "false"),
    ENABLE_SMS("enable.sms", Boolean.FALSE),
    ENABLE_SOID_AUDIT_TO_KAFKA("enable.soid.audit.to.kafka", Boolean.FALSE),
    ENABLE_TFA_AUDIT_TO_MYSQL("enable.tfa.audit.mysql", Boolean.FALSE),
    ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN("enable.view.internal.ip.authtoken", Boolean.TRUE),
    ENABLE_CLIENT_PORTAL_CUSTOM_MAIL("enable.client.portal.custom.mail", Boolean.TRUE),
    RETURN_PORTAL_DEFAULT_SMS_ON_ERROR("return.portal.default.sms.on.error", Boolean.TRUE),
    ENABLE_ZEPTO_MAIL_BOUNCED_WEBHOOK("enable.zepto.mail.bounced.webhook", Boolean.FALSE),
    ENABLE_VERIFIED_MOBILE_ANNOUNCEMENT("enable.verified.mobile.announcement", Boolean.FALSE),
    ENABLE_VERIFIED_MOBILE_POST_ANNOUNCEMENT("enable.verified.mobile.post.announcement", Boolean.FALSE),
    ENABLE_SMS_THRESHOLD_BASED_CAPTCHA("enable.sms.threshold.based.captcha", Boolean.FALSE),
    SMS_THRESHOLD_BASED_CAPTCHA_PERCENT("sms.threshold.based.captcha.percent", 50),
    EXOSTAR_API_URL("exostar.api.url", "https://sotp.exostartest.com/xosotp/wsapi/OobAuthnXn/customer/%s/authenticate"),
    /**
     * A null default makes convertValue return loaded text unchanged, so the value is a String
     * once loaded and null while the key is absent.
     */
    EXOSTAR_CERT_KEY("exostar.cert.key", null),
    EXOSTAR_SESSION_API_URL("exostar.session.api.url", "https://sotp.exostartest.com/xosotp/wsapi/UserAcct/customer/%s/launchSession"),
    FACEBOOK_APP_ID("facebook.app.id", "--"),
    FACEBOOK_OAUTH_DATA_PARAM("facebook.oauth2.data.param", null),
    GDPR_CONTACT_EMAILID("gdpr.contact.emailid", "privacy@team.example"),
    GOOGLE_OAUTH_CLIENT_ID("google.oauth.clientid", "--"),
    GOOGLE_OAUTH_CLIENT_SECRET("google.oauth.clientsecret", "--"),
    GOOGLE_OAUTH_URL("google.oauth.url", "https://accounts.google.com/o/oauth2/auth"),
    IAM2_MEMCACHE("use.memcache", Boolean.FALSE),
    ENABLE_SYSTEMCALL_METHOD_RESTRICTION("enable.systemcall.method.restriction", Boolean.FALSE),
    IAM_ADT_COOKIE_NAME("iam.adt.cookie.name", "_iamadt"),
    IAM_BDT_COOKIE_NAME("iam.bdt.cookie.name", "_iambdt"),
    IAM_WMS_COOKIE_NAME("wms.cookie.name", "x-tkp-token"),
    IAM_CONTEXT_PATH("iam.context.path", null),
    IAM_COOKIE_NAME("iam.cookie.name", "_iamadt"),
    INTERNAL_SUPPORT_EMAILID("internal.support.emailid", "iam-support@team.example"),
    IPADDRESS_INFO_ENABLED("ipinfo.enabled", Boolean.TRUE),
    IPv6_ADDRESS_RANGE("ipv6.address.range", ""),
    IS_DEVELOPMENT_MODE("is.development.mode", Boolean.FALSE),
    IS_EMAIL_CHECK_ENABLED("iam.signup.domaincheck", Boolean.FALSE),
    IS_LOCAL_SERVER("is.local.server", Boolean.FALSE),
    IS_OAUTH_MULTI_DC_ENABLED("iam.oauth.multidc.location.choice", Boolean.FALSE),
    IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET("remove.oauth.session.passwordchange", Boolean.TRUE),
    IS_OTHER_DOMAIN_FILE_ALLOWED("file.download.otherdomain.enabled", Boolean.FALSE),
    IS_SAML_SIGNIN_USING_DOMAIN("domain.saml.signin", Pattern.compile("saml-customer.example")),
    IS_SECURITY_CACHE_ENABLED("iam.security.cache.enabled", Boolean.FALSE),
    IS_TOS_ENABLED("is.tos.enabled", Boolean.FALSE),
    IS_TRANSMAIL_ENABLED("is.transmail.enabled", Boolean.TRUE),
    LOGINRECORDS_EXCLUDE_PRIVATEIPS("loginrecords.exclude.privateips", Boolean.TRUE),
    LOGIN_PAGE("login.page", "/signin"),
    MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL("mailbox.primary.email.check.api.url", "https://mail.vendor.example/api/accounts?fields=mailboxAddress"),
    MAIL_CLIENT_FAILURE_AUDIT_VALIDITY("mail.client.failure.audit.validity", 30),
    MAIL_CLIENT_SUCCESS_AUDIT_VALIDITY("mail.client.success.audit.validity", 720),
    MAIL_CLIENT_FAILURE_IPS_PERMANENT_BLOCK_LIMIT("mailclient.failure.ipsize.perm.block.limit", 500),
    MAIL_CLIENT_IP_BLOCK_LIMIT("mailclient.ip.block.limit", 15),
    MAIL_CLIENT_THROTTLE_DURATION_HOURS("mailclient.throttle.duration.hours", 1),
    MAIL_CLIENT_FAILURE_WATCH_DURATION_HOURS("mailclient.failure.increment.watch.duration.hours", 1),
    MAIL_CLIENT_INCR_THROTTLE_LIMIT("mailclient.incremental.throttle.threshold.limit", 20),
    MAIL_CLIENT_THROTTLE_LIMIT("mailclient.throttle.threshold.limit", 19),
    MAIL_CLIENT_MAX_THROTTLE_VIOLATION_LIMIT("mailclient.max.throttle.violation.limit", 25),
    MAIL_CLIENT_PERMANENT_BLOCK_ENABLED("enable.mailclient.permanent.block", Boolean.FALSE),
    MAIL_CLIENT_INCREMENTAL_THROTTLE_ENABLED("enable.mailclient.incremental.throttle", Boolean.TRUE),
    MAIL_CLIENT_V1_PASSWORD_HASH_ENABLED("enable.mailclient.v1.password.hash", Boolean.FALSE),
    MAIL_ENABLED("mail.enabled", Boolean.TRUE),
    MAIL_FAILCOUNT_LIMIT("mail.failcount.limit", 3),
    MAIL_SMTP_FROM("mail.smtp.from", "noreply@vendor.example"),
    MAIL_SMTP_HOST("mail.smtp.host", "smtp"),
    MAIL_SMTP_PORT("mail.smtp.port", null),
    MAIL_SMTP_STARTTLS_ENABLE("mail.smtp.starttls.enable", "false"),
    MASTER_FETCH_ALLOWED_SCHEDULERS("master.fetch.allowed.schedulers", "", true),
    MAX_USERNAME_LENGTH("max.username.length", 30),
    MICKEY_REPLACING_HARDCODED_QUERY("mickey.replace.hardcoded.query", "false", true),
    MIGRATION_MODE_ENABLED("migration.mode.enable", Boolean.FALSE),
    /**
     * The default is the String "8", so a loaded value also stays a String; toIntValue on this
     * constant throws ClassCastException and callers must parse the number themselves.
     */
    MINIMUM_PASSWORD_LENGTH("iam.user.defaultpassword.minlength", "8"),
    MINIMUM_PASSWORD_SEQUENCE_LENGTH("password.sequence.length", 3),
    MINIMUM_PASSWORD_CONTINUOUS_CHARS("min.password.continous.character", 3),
    MINIMUM_PASSWORD_LENGTH_TO_IGNORE_CHECKS("min.password.length.ignore.check", 12),
    MINIMUM_TICKET_VALIDITY_DAYS("ticket.expiry.minimum", 1),
    MIN_USERNAME_LENGTH("min.username.length", 6),
    MOBILE_MAP_COUNT_LIMIT("iam.mobile.map.account.count", "6"),
    MOBILE_PASSWORD_RECOVERY_OPTION("mobile.password.recovery.option", Boolean.FALSE),
    MYSQL_AUDIT_REDUCELOAD("mysql.audit.reduceload", Boolean.FALSE),
    MAIL_NO_REPLY("mail.no.reply", "noreply@idp.example"),
    NOTIFY_EMAIL("notify.email", "iam-team@team.example"),
    OAUTH_INT_RT_THRESHOLD("oauth.int.rt.limit", 20),
    OAUTH_INT_AT_THRESHOLD("oauth.int.at.limit", 10),
    OAUTH_MOBILE_SESSION_LIMIT("oauth.mobile.session.limit", 20),
    OAUTH_MOBILE_AT_THRESHOLD("oauth.mobile.at.limit", 10),
    OAUTH_EXT_RT_THRESHOLD("oauth.ext.rt.limit", 20),
    OAUTH_EXT_AT_THRESHOLD("oauth.ext.at.limit", 10),
    OAUTH_CLIENT_DEFAULT_RPM("oauth.client.default.rpm", 10),
    OAUTH_RPM_INJVM_SIZE("oauth.rpm.injvm.count", 5000),
    OAUTH_RPM_EVICT_COUNT("oauth.rpm.evict.count", 200),
    OAUTHFACEBOOK_ACCESSTOKEN_URL("oauthfacebook.accesstoken.url", "https://graph.facebook.com/oauth/access_token"),
    OAUTHFACEBOOK_DIALOG_URL("oauthfacebook.dialog.url", "https://www.facebook.com/dialog/oauth"),
    OAUTHFACEBOOK_SCOPE("oauthfacebook.scope", "email,offline_access"),
    OAUTH_MULTI_DC_LOCATIONS("iam.oauth.multidc.locations", "eu"),
    OLD_BKP_CODES_ANNOUNCEMENT_INTERVAL("old.bkp.code.announcement.interval", 30),
    ZOHO_OFFICE_ADDRESS_I18N_KEY("office.address.i18n.key", "IAM.NEW.TPL.ZOHO.ADDRESS.US"),
    OPERATION_CLEANER_DAYS("opearation.clean.days", 30),
    PASSWORD_DICT_CHECK_ENABLED("enable.password.dictionary.check", Boolean.TRUE),
    PASSWORD_SEQUENCE_LENGTH_CHECK_ENABLED("enable.password.sequence.check", Boolean.TRUE),
    PASSWORD_CONTINUOUS_CHAR_CHECK_ENABLED("enable.password.continous.character.check", Boolean.TRUE),
    /**
     * 7,776,000,000 ms is 90 × 86,400,000, the milliseconds in 90 days, and exceeds
     * Integer.MAX_VALUE, so the default must be a Long and is read with toLongValue.
     */
    PROFILE_REVIEW_HOLD_PERIOD_MILLIS("profile.review.hold.period.millis", 7776000000L),
    PROXY_PASSWORD("proxy.password", ""),
    PROXY_PORT("proxy.port", 80),
    PROXY_USERNAME("proxy.username", ""),
    QUERY_SET_DISTINCT("accounts.query.set.distinct", Boolean.TRUE, true),
    REDIS_CLUSTER_DB("iam.cache.cluster.db", 1),
    REDIS_ZADD_COUNT("zset.count", 1000),
    REDIS_UNLINK_COUNT("unlink.count", 1000),
    REMOVE_SECONDARY_DEVICES_ON_SESSIONINVALIDATE("remove.secondarysso.sessioninvalidate", Boolean.TRUE),
    RESOURCESPACE_DISABLE_AUDIT("resourcespace.disable.audit", ""),
    RESOURCE_DISABLE_API_AUTH_CHECK("resource.disable.api.auth.check", "captcha,digest,approle"),
    REVERSE_SIGNIN_OTP_CODE_SIZE("rev.signin.otp.code.size", 6),
    /**
     * 600,000 ms is 10 minutes; being a Long, it is read with toLongValue.
     */
    REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS("rev.signin.token.expiry.millis", 600000L),
    MURPHY_APP_KEY("murphy.app.key", null),
    MURPHY_APP_DOMAIN("murphy.app.domain", null),
    MURPHY_AUTH_KEY("murphy.auth.key", null),
    ZUID_ALLOWED_FOR_MURPHY("zuid.allow.murphy", Boolean.TRUE),
    ENABLE_MURPHY_EVENT_TRACKING("enable.murphy.tracking", Boolean.FALSE),
    SAML_FAQS("saml.faq.page", "https://www.vendor.example/accounts/help/saml-faqs.html"),
    SAML_PROVIDER_NAME("saml.provider.name", "Vendor"),
    SECURITY_CACHE_NAME("iam.security.cache.name", "security"),
    SECURITY_MEASURES_BLOG_URL("security.measures.blog.url", "https://www.vendor.example/accounts/blog/steps-to-secure-your-account.html"),
    SHORTENURL_FOR_INVITATION_ECPIRY_LIMIT("invitation.shortenurl.expiry.days", 30),
    SIGNUP_PHONENUMBER_REQUIRED("za.signup.phonenumber.required", Boolean.FALSE),
    SKIP_APPACCOUNT_ADMIN_ORG_USERROLE_UPDATE_SUPPORTED_TYPES("skip.appaccount.admin.org.userrole.update.supported.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.VAULT.getType()))),
    SKIP_REFERRER_DOMAINS("skip.referrer.domains", Pattern.compile("www\\.vendor\\.example|vendor\\.example")),
    SMART_TICKET_DELETE("smart-ticket-delete.enabled", Boolean.TRUE),
    /**
     * As a Long day count this goes through daysToLongMillSeconds: 5 × 86,400,000 gives
     * 432,000,000 ms. daysToMillSeconds casts to Integer and throws here.
     */
    SMART_TICKET_DELETE_MAX_DAYS("smart-ticket-delete.maxdays", 5L),
    SMART_TICKET_DELETE_USE_IAM2_MC("smart-ticket-delete.useiam2mc", Boolean.TRUE),
    SMS_EXECUTOR_HIGH_QUEUE_OCCUPANCY_LOWER_LIMIT("notificationexecutor.high.queue.occupancy.lower.limit", 50),
    SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_LOWER_LIMIT("notificationexecutor.medium.queue.occupancy.lower.limit", 25),
    SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_UPPER_LIMIT("notificationexecutor.medium.queue.occupancy.upper.limit", 75),
    SMS_EXECUTOR_LOW_QUEUE_OCCUPANCY_UPPER_LIMIT("notificationexecutor.low.queue.occupancy.upper.limit", 50),
    SMS_EXECUTOR_HIGH_LOAD_HANDLING_TIMEOUT("notificationexecutor.high.load.handling.timeout.milliseconds", 120000),
    SMS_EXECUTOR_MEDIUM_LOAD_HANDLING_TIMEOUT("notificationexecutor.sms.medium.load.handling.timeout.milliseconds", 60000),
    SMS_EXECUTOR_LOW_LOAD_HANDLING_TIMEOUT("notificationexecutor.low.load.handling.timeout.milliseconds", 2000),
    SMS_EXECUTOR_LOW_LOAD_CORE_POOL_SIZE("notificationexecutor.low.load.core.pool.size", 2),
    SMS_EXECUTOR_MEDIUM_LOAD_CORE_POOL_SIZE("notificationexecutor.medium.load.core.pool.size", 4),
    SMS_EXECUTOR_HIGH_LOAD_CORE_POOL_SIZE("notificationexecutor.high.load.core.pool.size", 6),
    SMS_TERMS_LATEST_VERSION("sms.terms.latest.version", 0),
    SMS_TIMEOUT("sms.timeout.milliseconds", 30000),
    SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES("sorg.migrate.to.org.supported.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.CRM.getType()))),
    SORG_INVITATION_REJECT_LIMIT("sorg.invitation.reject.limit", 3),
    MIGRATE_TO_ORG_ENABLED_TYPES("sorg.migrate.v2.enabled.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.CRMPLUS.getType()))),
    MODERATOR_MIGRATE_ALLOWED_TYPES("sorg.migrate.moderator.allowed.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.CRMPLUS.getType()))),
    SORG_INVITATION_STATUS_CHECK_SKIP_TYPES("sorg.invite.status.check.skip.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.PROJECTS.getType()))),
    DELETE_ACCEPT_INVITATION("delete.accept.invitation", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.CHAT.getType()))),
    SORG_MEMBER_RETENTION_ENABLED_SERVICES("sorg.member.retention.enabled.services", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.CHATSORG.getType()))),
    SKIP_PARENT_FOR_INVITE("skip.parent.for.invite", "22", ","),
    /**
     * The default comes from the JVM system property "personal.group.space", read once when the
     * enum class initialises, with "personalgroup" used when that property is unset.
     */
    SPACES_DISABLE_API_AUTH_CHECK("spaces.disable.api.auth.check", System.getProperty("personal.group.space", "personalgroup")),
    SUPPORT_EMAILID("support.emailid", "support@idp.example"),
    ANTI_SPAM_SUPPORT_EMAILID("anti.spam.support.emailid", "support-as@team.example"),
    IDLE_DAYS_GRACE_PERIOD("idle.session.grace.period", 2L),
    MIN_IDLE_DAYS_ALLOWED("idle.days.policy.valid.days", 5L),
    SYNC_SORG_APPACCOUNT("sync.sorg.to.appaccount", Boolean.TRUE),
    TELESIGNAPI_CUSTOMERID("telesignapi.customerid", "--"),
    TELESIGNAPI_RESTAPI_KEY("telesignapi.restapi.key", "--"),
    TELESIGNAPI_RESTURL("telesignapi.resturl", "https://rest.telesign.com"),
    TELESIGN_NONCE_ENABLED("telesign.nonce.enabled", Boolean.FALSE),
    TELESIGN_RETRY_DURATION_THRESHOLD("telesign.retry.duration", 5),
    TELESIGN_SHA256_ENABLED("telesign.sha256.enabled", Boolean.FALSE),
    TENCENT_SMS_URL("tencent.sms.url", "https://yun.tim.qq.com/v5/tlssmssvr/sendsms"),
    TENCENT_VOICE_URL("tencent.call.url", "https://yun.tim.qq.com/v5/tlsvoicesvr/sendvoiceprompt"),
    PHONEBRIDGE_SMS_URL("phonebridge.sms.url", "https://phonebridgesms.dev.example/phonebridge/v3/sms"),
    TFA_GAUTH_SECRETKEY_LABEL("tfa.gauth.secretkey.label", "Vendor"),
    TFA_TOTP_CODE_SIZE("tfa.totp.code.size", 6),
    TFA_TOTP_HMACALGO("tfa.totp.hmacalgo", "SHA1"),
    TFA_TOTP_TIME_PERIOD("tfa.totp.time.period", 30),
    TFA_TOTP_TRY_RANGE("tfa.totp.try.range", 2),
    TFA_STATUS_V1_ENABLED("enable.tfa.status.v1", Boolean.FALSE),
    TFA_TRUSTED_DAYS("tfa.trust.days", 180),
    TICKET_EXPIRY_DAYS("ticket.expiry.days", 30),
    ACESSTOKEN_WEBSESSION_TICKET_EXPIRY_DAYS("accesstoken.websession.ticket.expiry.days", 1),
    TICKET_IDLE_SESSION_TIMEOUT_MINS("ticket.idle.session.timeout.minutes", 0),
    TMP_MOBILE_TIME_VALIDITY("tmp.mobile.validity", 30),
    TMP_TOKEN_VALIDTY("tmptoken.validity", 15),
    PUSH_TMP_TOKEN_VALIDITY("push.tmptoken.validity", 300),
    TOP_LEVEL_DOMAIN_LIST("iam.toplevel.domains", "cojp,couk,com,net,org,info,edu,gov,mil,ca,au,in"),
    TRUSTED_COOKIE_VALIDITY("suspicious.trust.days", 90),
    TRUSTED_CORS_DOMAINS("trusted.cors.domain.pattern", Pattern.compile("sd.partner.example")),
    TRUSTED_DEVICES_CONFIRMATION_PERIOD("trusted.devices.confirmation.days", 90),
    TWITTER_OAUTH_ACCESS_URL("twitter.oauth.accessurl", "https://api.twitter.com/oauth/access_token"),
    TWITTER_OAUTH_AUTH_URL("twitter.oauth.authurl", "https://api.twitter.com/oauth/authorize"),
    TWITTER_OAUTH_REQUEST_URL("twitter.oauth.authurl", "https://api.twitter.com/oauth/request_token"),
    UNSUPPORTED_CHARS_PATTERN("unsupported.chars.pattern", Pattern.compile("[/\\\\#\\?]")),
    URIS_DISABLE_API_AUTH_CHECK("uris.disable.api.auth.check", ""),
    URI_USER_MIGRATION_HEADER("uris.user.migration.header", Pattern.compile("user|invitationdetails|invitation")),
    URIS_WHITELISTING_API_AUTH_CHECK("uris.whitelist.api.auth.check", "/accounts/resource/accounts/.*"),
    USER_AUDIT_ALERT_LIMIT("user.audit.alert.limit", 1000000L),
    USE_ARM_SERVRE("use.arm.server", Boolean.FALSE),
    USE_MEMCACHE("cs.use.memcache", Boolean.FALSE),
    USE_PERSISTENCELITE_BEAN("use.persistencelite.bean", "false", true),
    USE_STATIC_COMPRESSEDFILES("use.static.compressedfiles", Boolean.FALSE),
    USE_CDN_SERVER("iam.cdn", Boolean.FALSE),
    WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD("weblogin.monitoraccount.threshold", 50L),
    WEBLOGIN_MAX_THRESHOLD("weblogin.threshold", 50L),
    /**
     * The one-argument constructor gives a null default and no separator, so until a value is
     * loaded both getValue and toStringValue return null.
     */
    ZLABS_URL("zlabs.url"),
    ZOHOONE_CHECK_ALLOWD_TO_SIGNUP("zohoone.check.allowed.to.signup", Boolean.FALSE),
    ZOHOONE_ENABLE_INMEMORY_CACHE("zohoone.enable.inmemory.cache", Boolean.TRUE),
    ZOHOONE_INTERNAL_SERVER_URL("zohoone.internal.server.url"),
    ZOHOONE_SERVER_URL("zohoone.server.url"),
    ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI("zohoone.can.redirect.to.unified.ui", Boolean.FALSE),
    ZTOPBAR_PRODUCT_LIST("ztopbar.product.list", ""),
    TMP_SECRETKEY_TIME_VALIDITY("tmp.secretkey.validity", 10),
    PRIVACY_CERTIFICATE_CC_EMAILS("privacy.certificate.cc.emails", "legal@team.example"),
    PRIVACY_CERTIFICATE_BCC_EMAILS("privacy.certificate.bcc.emails", "compliancereports-notifcation@accounts.helpdesk.example"),
    UPDATE_ADMIN_ROLE_SYNC_SUPPORTED_TYPES("update.admin.role.sync.supported.types", Arrays.asList(Integer.valueOf(AccountsConstants.OrgType.NOTEBOOK.getType()))),
    WEBAUTHN_RELYING_PARTY_NAME("yubikey.rp.name", "Vendor"),
    /**
     * 150,000 ms is 150 seconds.
     */
    WEBAUTHN_VALIDATION_TIMEOUT("yubikey.validation.timeout", 150000L),
    REST_API_READ_TIMEOUT_FOR_DCM("rest.api.read.timeout.dcm", 20000),
    REST_API_CONNECTION_TIMEOUT_FOR_DCM("rest.api.connection.timeout.dcm", 30000),
    IAM2_REDIS_CACHE_EXPIRE_TIMEOUT("iam2.redis.cache.expire.timeout", 5000L),
    /**
     * Split on ",", this default gives a valueList of eight announcement names.
     */
    ACCOUNTS_NEW_TPL_ANNOUNCEMENTS("accounts.new.tpl.announcements", "block-unconfirmed,add-login-mobile,block-sessions,sessions-reminder,profile-review,tfa-recovery-update,add-recovery,verify-email", ","),
    ACCOUNT_TYPE_TRANSMAIL_ENABLED("accounttype.transmail.enabled", "client", ","),
    ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES("add.disabled.serviceorg.supported.types", "", ","),
    API_AUDIT_EXCLUDE_SERVICES("api.audit.exclude.services", "", ","),
    AUDIT_IAMKAFKA_ENABLED_TOPICS("iam.kafka.enabled.topics", "", ","),
    AUDIT_LOGSQUEUE_ENABLED_TOPICS("iam.logsqueue.enabled.topics", "", ","),
    AUDIT_OAUTH_EXCLUDE_INTERNAL_VALIDATE("oauth.audit.exclude.internal.validate,clienttypes", "", ","),
    AUDIT_VALIDATES_HEAVY_APPS("audit.validates.heavy.apps", "", ","),
    AUTHTOKEN_DEPRECATED_ENABLED_USERS("authtoken.deprecated.disable.user", "", ","),
    AVALAIBLE_DB_SPACE_AUDIT("audit.dbspace.available.grid", "", ","),
    BLOCKED_CONFIGURATIONS("blocked.system.configurations", "soid.service,appaccount.enabled,appaccount.type", ","),
    BLOCKED_COUNTRY_CODE_LIST("blocked.country.code.list", "", ","),
    BUNDLE_CRMPLUS_SERVICES("bundle.crmplus.services", "zohocrm,zohosupport,zohocampaigns,zohosurvey,zohoprojects,zohosalesiq,zohosocial,zohoreports", ","),
    CRM_PUSH_ENABLED_CLIENT_PORTALS("crm.push.enabled.client.portals", "", ","),
    DISABLED_SCHEDULER_TEMP_TOKEN_LIST("disabled.scheduler.temp.token.list", "", ","),
    AUTHENTICATE_API_SERVICES_LIST("authenticate.api.services.list", "VirtualOffice,MobileSync,IMAP,POP,SMTPOUT,ZMProtocols,ZMIMAP", ","),
    MONITOR_TICKETS_PATTERN("monitor.tickets.pattern", "", ","),
    MYSQL_AUDIT_REDUCELOAD_APPS("mysql.audit.reduceload.apps", "", ","),
    OAUTH_AUDIT_EXCLUDE_SERVICES("oauth.audit.exclude.services", "", ","),
    OAUTH_AUDIT_KAFKA_EXCLUDE_SERVICES("oauth.audit.kafka.exclude.services", "", ","),
    OAUTH_DEBUG_CLIENTIDS("oauth.debug.client.id", "", ","),
    PARTNER_ACCOUNT_TYPES("partner.org.types", "partner", ","),
    PHONEID_EXCLUDED_COUNTRY_CODES("phoneid.excluded.country.codes", "", ","),
    EXISTING_NUMBERS_PHONEID_EXCLUDED_COUNTRY_CODES("existing.nums.phoneid.excluded.country.codes", "", ","),
    PHOTO_ALLOWED_DOMAINS("file.download.allowed.domains", "", ","),
    SEND_IAM3_MAIL_TEMPLATES("send.iam3.mail.templates", "CalvoDex", ","),
    SUPPORTED_LANGUAGES("supportedlanguages", "af,az,be,bn,ca,cs,cy,da,el,eo,et,eu,fa,fi,ga,gl,gu,hi,is,ka,km,kn,la,lt,mk,mr,ms,mt,no,ro,sk,sl,sq,sw,ta,te,tl,ur,yi,ml,id,uk", ","),
    ACCOUNTS_I18N_SUPPORTED_LANGUAGES("accounts.i18n.supportedlanguages", "en,ja,zh,tr,hu,de,es,fr,it,nl,pt,sv,ko,ru,pl,hr,bg,ar,th,fl,in,zh_tw,pt_br,he,iw,vi", ","),
    FACEID_DEVICES("faceid.devices", "iphonex,iphone11,iphone13,ipad8", ","),
    UNCONFIRMED_EMAIL_NOTIFY_DAYS("unconfirmed.email.notify.days", "3,10,25", ","),
    USER_BLOCKED_EMAIL_DOMAINS("user.blocked.email.domains", "zodoor.com,zodoor.eu", ","),
    STREAM_ENABLED_NOTIFICATIONS("redis.stream.enabled.notifcations", ",", ","),
    IAM2_REDIS_DEBUG_SUFFIX("iam2.redis.debug.suffix", "_null", ","),
    IAM2_NULL_REDIS_CACHE_DEBUG_SUFFIX("iam2.null.redis.cache.debug.suffix", "_null", ","),
    IAM2_DELETE_REDIS_CACHE_DEBUG_SUFFIX("iam2.delete.redis.cache.debug.suffix", "_null", ","),
    IAM2_DATA_REDIS_CACHE_DEBUG_SUFFIX("iam2.data.redis.cache.debug.suffix", "_null", ","),
    IAM2_REDIS_CACHE_EXPIRY_SUFFIX("iam2.redis.cache.expiry.suffix", "_null", ","),
    ZOHOONE_SKIP_ALLOWED_TO_CREATE_CHECK("zohoone.skip.allowed.to.create.check", "", ","),
    CLIENTPORTAL_AUTHTOKEN_DEPRECATION_ALLOWED_PORTALS("clientportal.authtoken.deprecation.allowed", "", ","),
    ZOHO_DOMAIN_REGISTERATION_ALOWED_DCS("zoho.domain.registeration.alowed.dcs", "us,in", ","),
    TFA_BANNER_ONE_AUTH_URL("tfa.banner.one.auth.url", "https://www.vendor.example/accounts/oneauth.html?utm_source=tfa-banner-accounts&utm_medium=web&utm_campaign=oenauth-ms"),
    USER_ROLE_AUTHORIZED_ZIDS("user.role.authorized.zids", "", ","),
    JWT_MAX_CLOCK_DRIFT("jwt.max.clock.drift", 3),
    MFA_TROUBLESHOOT_HELP_GUIDE("mfa.trbs.helpguide", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/mfa/articles/troubleshoot-mfa-issues"),
    TFA_HELP_DOCUMENT("tfa.help.document", "https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication"),
    ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT("ac.exists.differentdc.help.document", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-up/articles/an-account-already-exists-with-this-email-address-in-different-dc"),
    IAM_FAQSLINK("iam.faqslink", "https://short.example/ac_faqs"),
    IAM_PASSWORD_RECOVERY_FAQ("iam.pwd.rec.faq", "https://help.vendor.example/portal/en/kb/accounts/account-recovery/reset-password"),
    IAM_IPRESET_RECOVERY_FAQ("iam.ip.reset.faq", "https://help.vendor.example/portal/en/kb/accounts/account-recovery/remove-ip-restriction"),
    IAM_USERGUIDELINK("iam.userguidelink", "https://short.example/ac_userguide"),
    IAM_DEVELOPERGUIDELINK("iam.developerguidelink", "https://short.example/ac_devguide"),
    IAM_EXTERNALUSER_FAQ_LINK("iam.externaluser.faq.link", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/organization/articles/external-users"),
    IAM_TRUSTEDBROWSER_FAQ_LINK("iam.trustedbrowser.faq.link", "https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication/articles/mfa-trusted-browsers"),
    IAM_ICLOUD_PVTRELAY_FAQ_LINK("iam.icloud.pvtrelay.faq.link", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/security/articles/what-is-icloud-private-relay"),
    IAM_SESSION_LIMIT_HELP_LINK("iam.session.limit.help.link", "https://short.example/concurrentsession"),
    IAM_SIGNIN_LIMIT_HELP_LINK("iam.signin.limit.help.link", "https://short.example/sessiondailylimit"),
    IAM_THIRDPARTYALERT_FAQ_LINK("iam.thirdpartyalert.faq.link", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/security/articles/a-third-party-app-accessed-your-account-alert"),
    DEFAULT_SIGNUP_MODE("default.signup.mode", "01"),
    DOMAIN_VERIFICATION_TTL("domain.verification.ttl.in.hour", 1),
    ALLOWED_MAIL_SENDING_LIMIT("allowed.mail.send.limit", 10),
    ARATTAI_OTP_EXCLUDED_ZUIDS("arattai.otp.excluded.zuids", "", ","),
    PASSWORD_FETCH_OAUTHAPI_ZOIDS("password.fetch.oauthapi.zoids", "", ","),
    DEVICE_AUTHORIZE_EXCLUDE_RESOURCE_PATTERN("device.authorize.exclude.resource.pattern", Pattern.compile("USER|WEBSESSIONS|ZOHOAPPSESSIONS|PUSHSTATUS")),
    ENABLE_MTS_CROSSDC_API("enable.mts.crossdc.api", Boolean.FALSE),
    ENABLE_MULTIDC_AUTHENTICATION("enable.multidc.authentication", Boolean.FALSE),
    MULTIDC_AUTH_ALLOWED_DCS("multidc.auth.allowed.dcs", "us,in,eu,au,jp", ","),
    ORG_CUSTOM_TEMPLATES("org.based.custom.templates", "", ","),
    SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES("signin.failure.notifiable.error.codes", "", ","),
    VERIFICATION_EXCLUDED_DOMAINS("verification.excluded.domains", "test.example", ","),
    ACCOUNTS_URL_TRUSTED_PATTERNS("accounts.url.trusted.patterns", Pattern.compile("accounts(-ro)?\\.((vendor(-(au|cn|in|eu|jp|uk))?\\.example)|((ca1|ca2)\\.example))")),
    ACCOUNT_IN_DIFFERENT_DC_HELPDOC("account.in.another.dc.help.document", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-up/articles/an-account-already-exists-with-this-email-address-in-different-dc"),
    APP_PASSWORD_GENERATE_COUNT("app.password.generate.count", 3),
    REAUTH_PASSKEY_DISABLED("reauth.passkey.disabled", Boolean.FALSE),
    ENABLE_GROUP_CONCAT("enable.group.concat", Boolean.FALSE),
    ENABLE_RESET_IP_RECOVERY("enable.reset.ip.recovery", "true"),
    DOMAIN_GRACE_PERIOD("unverified.domain.grace.period", 90),
    REPURCHASE_DOMAIN_GRACE_PERIOD("repurchase.domain.grace.period", 30),
    EXPIRED_DOMAIN_GRACE_PERIOD("expired.domain.grace.period", 30),
    MARK_EXPIRED_DOMAINS_UNVERIFIED("mark.expired.domanin.unverified", Boolean.FALSE),
    SCHEDULAR_REMOVE_EXPIRED_DOMAINS("schedular.remove.expired.domains", Boolean.FALSE),
    SUSPICIOUS_ATTRIBUTES_FOR_LOGOUT("suspicious.attributes.logout", "", ","),
    PORTAL_DOMAINS_DATA_POPULATED("portal.domains.data.populated", Boolean.FALSE),
    RDAP_PROTOCOL_READ_TIMEOUT("rdap.protocol.read.timeout", 700),
    RDAP_PROTOCOL_CONNECTION_TIMEOUT("rdap.protocol.connection.timeout", 500),
    SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT("show.expired.domain.announcement", Boolean.FALSE),
    MAIL_HOSTED_MX_DOMAINS_ALL_DCS("hosted.domain.mail.ips.all.dcs", "mx.inbound.example,mx2.inbound.example,mx3.inbound.example,mx.vendor.example,mx.team.example,mx2.vendor.example,mx2.team.example,apps-mx.vendor.example,apps-mx2.vendor.example,apps-mx3.vendor.example,nic-mx.vendor-in.example,nic-mx2.vendor-in.example,nic-mx3.vendor-in.example,mx.vendor-in.example,mx2.vendor-in.example,mx3.vendor-in.example,mx.vendor-eu.example,mx2.vendor-eu.example,mx3.vendor-eu.example,mx.vendor-cn.example,mx2.vendor-cn.example,mx1.vendor-cn.example,mx.vendor-au.example,mx2.vendor-au.example,mx3.vendor-au.example,mx.vendor-jp.example,mx2.vendor-jp.example,mx3.vendor-jp.example"),
    MAIL_HOSTED_IPS_ALL_DCS("hosted.mail.ips.all.dcs", "203.0.113.1,203.0.113.2,203.0.113.3,203.0.113.4,203.0.113.5,203.0.113.6,203.0.113.7,203.0.113.8,203.0.113.9,203.0.113.10,203.0.113.11,203.0.113.12,203.0.113.13,203.0.113.14,203.0.113.15,203.0.113.16,203.0.113.17,203.0.113.18,203.0.113.19"),
    IAM_CACHE_PUT_COUNT("iam.cache.put.count", 100),
    DNS_CALL_TIMEOUT("dns.call.timeout", 7),
    DNS_CALL_THRESHOLD("dns.call.threshold", 10),
    ENABLE_ISCSIGNATURE_IN_PARAM("enable.iscsignature.in.param", Boolean.FALSE),
    /**
     * 2,097,152 is 2 × 1024 × 1024 and fits in an Integer, so toIntValue reads it.
     */
    INVITATION_TEMPLATE_MAX_SIZE("invitation.template.max.size", 2097152),
    RECORD_USER_PASSWORD_STATS("record.user.password.stats", Boolean.FALSE),
    CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS("critical.events.audit.push.zaids", "", ","),
    SUSPISIOUS_LOGIN_LEARN_MORE("suspisious.login.learn.more.link", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/sign-in/articles/additional-verification-during-sign-in"),
    MULTIDC_LOGIN_LEARN_MORE("multidc.login.learn.more.link", ""),
    ISC_SIGNATIRE_KEY_SIZE("isc.signature.key.size", 2048),
    ENABLE_NOTIFICATION_THREADLOCAL("enable.notification.threadlocal", Boolean.FALSE),
    RTL_SUPPORT("enable.rtl.support", "ar,he,ks", ","),
    GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS("geo.location.other.auth.modes.enabled.zaids", "", ","),
    DEFAULT_REAUTH_INTERVAL_SECONDS("default.reauth.interval.seconds", 300),
    NIC_DCS_LIST("nic.dcs.list", "niclabs,in2nic", ","),
    REAUTH_URL_PATH("reauth.url.path", "/account/v1/relogin"),
    /**
     * A single code with no comma still yields a one-element valueList, ["CI"].
     */
    ZERO_INCLUDES_MOBILE_NUMBER_COUNTRIES("zero_included_mobile_number_countries", "CI", ","),
    NEW_FEDERATED_FLOW_ENABLED("new.federated.flow.enabled", Boolean.FALSE),
    NEW_FEDERATED_FLOW_IDPS("new.federated.flow.idps", "", ","),
    /**
     * The semicolon ends the constants; values() returns them in this declared order, which is the
     * order initConfiguration applies entries to them.
     */
    DEFAULT_ADMIN_USERNAME("default.admin.username", "admin");
    
    private static final Logger LOGGER = Logger.getLogger(AccountsConfiguration.class.getName());
    /**
     * Loaded entries keyed by config name, shared by every constant and by the static lookups. It
     * stays null until the first load that reaches initConfiguration(list), and each reload
     * replaces it as a whole.
     */
    private static Map<String, AppResourceProto.App.Configuration> configurationMap;
    /**
     * Cache for getConfigurationTyped, keyed by name, holding converted objects or null for names
     * with no entry. It is emptied after each reload so conversions of old text are not returned.
     */
    private static Map<String, Object> typedConfigMap = new HashMap();
    private final String configName;
    private final Object defaultValue;
    private final boolean setInSystemProperty;
    /**
     * The current value of this constant. It equals the default from construction until setValue
     * replaces it with a converted loaded value or resets it to the default.
     */
    private Object value;
    /**
     * True only when the last setValue received an entry that carries a config value.
     */
    private boolean hasValue;
    /**
     * The raw entry last passed to setValue, or null when none was loaded or clearValue ran.
     */
    private AppResourceProto.App.Configuration configuration;
    /**
     * The current value split on separator, rebuilt by each setValue. It is null when there is no
     * separator, when IAMUtil.isValid rejects the value, or before the first setValue.
     */
    public List<String> valueList;
    /**
     * A regular expression handed to String.split; only the separator constructor sets it.
     */
    private String separator;

    /**
     * value starts equal to the default and hasValue false, the same state that clearValue and a
     * failed conversion restore later.
     */
    AccountsConfiguration(String configName, Object defaultValue, boolean setInSystemProperty) {
        this.configName = configName;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.setInSystemProperty = setInSystemProperty;
    }

    /**
     * The separator is a regular expression for String.split, so "," splits on commas, while
     * characters such as "|" or "." would need escaping to be taken literally.
     */
    AccountsConfiguration(String configName, Object defaultValue, String separator) {
        this(configName, defaultValue, false);
        this.separator = separator;
    }

    AccountsConfiguration(String configName, Object defaultValue) {
        this(configName, defaultValue, false);
    }

    AccountsConfiguration(String configName) {
        this(configName, null, false);
    }

    public String getConfigName() {
        return this.configName;
    }

    /**
     * The cast is unchecked, so asking for the wrong type throws ClassCastException where the
     * caller assigns the result, not here.
     */
    public <T> T getDefaultValue() {
        return (T) this.defaultValue;
    }

    public boolean isSetInSystemProperty() {
        return this.setInSystemProperty;
    }

    /**
     * The first call loads every constant. It then returns the converted value or the default; the
     * cast is unchecked, as in getDefaultValue.
     */
    public <T> T getValue() {
        if (!isInited()) {
            initConfiguration();
        }
        return (T) this.value;
    }

    /**
     * Needs an Integer constant. A null value, as for a null default with nothing loaded, ends in
     * NullPointerException on unboxing.
     */
    public int toIntValue() {
        return ((Integer) getValue()).intValue();
    }

    /**
     * Multiplies in int: 180 days gives 15,552,000 seconds, and results stay within int only up to
     * 24,855 days.
     */
    public int daysToSeconds() {
        return ((Integer) getValue()).intValue() * 24 * 60 * 60;
    }

    /**
     * The product is computed in long, so 25 days or more (30 days gives 2,592,000,000 ms) does
     * not wrap past Integer.MAX_VALUE.
     */
    public long daysToMillSeconds() {
        // Needs an Integer value; Long day counts go through daysToLongMillSeconds instead.
        return ((Integer) getValue()).intValue() * 24L * 60 * 60 * 1000;
    }

    /**
     * Needs a Long value; because the left operand is long, every multiplication is done in long.
     */
    public long daysToLongMillSeconds() {
        return ((Long) getValue()).longValue() * 24 * 60 * 60 * 1000;
    }

    /**
     * Multiplies in int: a value of 15 gives 900,000 ms, and results stay within int only up to
     * 35,791 minutes.
     */
    public int minsToMillSeconds() {
        return ((Integer) getValue()).intValue() * 60 * 1000;
    }

    /**
     * Needs a Long constant; Integer ones such as TFA_TRUSTED_DAYS throw ClassCastException.
     */
    public long toLongValue() {
        return ((Long) getValue()).longValue();
    }

    /**
     * Only for Boolean defaults; constants whose default is the String "true" or "false" must be
     * read with toStringValue.
     */
    public boolean toBooleanValue() {
        return ((Boolean) getValue()).booleanValue();
    }

    /**
     * Works for String defaults and for null defaults, whose loaded text is kept as a String;
     * Pattern, number and List constants throw ClassCastException.
     */
    public String toStringValue() {
        return (String) getValue();
    }

    /**
     * False means the value is the default: no entry with a value was loaded, or conversion failed
     * and the constant was reset.
     */
    public boolean hasValue() {
        if (!isInited()) {
            initConfiguration();
        }
        return this.hasValue;
    }

    /**
     * Returns the raw entry behind the value, or null; like getValue, it loads first if needed.
     */
    public AppResourceProto.App.Configuration getConfiguration() {
        if (!isInited()) {
            initConfiguration();
        }
        return this.configuration;
    }

    /**
     * Does not trigger loading, so before the first load valueList is null and the result is
     * ifEmpty. Entries are matched whole and exactly: for ALLOWED_REAUTH_USERAGENT_FIELDS,
     * "osname" gives true while "OSName" or " osname" gives false.
     */
    public boolean checkCommaSpearatedList(String check, boolean ifEmpty) {
        return (this.valueList == null || this.valueList.isEmpty()) ? ifEmpty : this.valueList.contains(check);
    }

    /**
     * Also skips loading. A null valueList (before the first load, no separator or an empty value)
     * gives an empty list, as checkCommaSpearatedList reads it as empty.
     */
    public List<String> getPartitionedValueAsList() {
        return this.valueList == null ? Collections.<String>emptyList() : Collections.unmodifiableList(this.valueList);
    }

    /**
     * Applies one entry to this constant: checks the name, stores the entry, then converts the
     * text or falls back to the default. It may copy the value into a system property, then
     * rebuilds valueList. A null entry resets the constant to its default.
     */
    private AccountsConfiguration setValue(AppResourceProto.App.Configuration configuration) {
        // Stops one key's entry being applied to another constant; initConfiguration looks entries
        // up by this constant's own name, so this check does not fire there.
        if (configuration != null && !this.configName.equals(configuration.getConfigName())) {
            throw new IllegalArgumentException(new StringBuffer("Config Name mismatch ").append(this.configName).append(" ===> ").append(configuration.getConfigName()).toString());
        }
        this.configuration = configuration;
        // An entry that lacks a config value counts as absent, and the default is used.
        this.hasValue = configuration != null && configuration.hasConfigValue();
        if (this.hasValue) {
            // The raw value is trimmed before conversion. Conversion errors such as
            // NumberFormatException or PatternSyntaxException propagate to initConfiguration,
            // which leaves that constant at its default.
            this.value = convertValue(configuration.getConfigValue().trim());
        } else {
            // Reached for a null entry or one without a config value; hasValue is false in both
            // cases.
            this.value = getDefaultValue();
        }
        // Only the accounts server itself mirrors these values into system properties
        if (isSetInSystemProperty() && "AaaServer".equalsIgnoreCase(URI.getCurrentAppName())) {
            // String.valueOf turns a Pattern or List into its toString text and a null value into
            // "null".
            System.setProperty(this.configName, String.valueOf(this.value));
        }
        // Built from the value just set, whether loaded or default. Trailing empty strings are
        // dropped, so "a,b," gives ["a","b"].
        this.valueList = (this.separator == null || !IAMUtil.isValid(this.value)) ? null : Arrays.asList(String.valueOf(this.value).split(this.separator));
        // Returns the constant so clearValue can hand it back to its caller.
        return this;
    }

    /**
     * Resets only this constant: default value, hasValue false, no entry, and valueList built from
     * the default. The shared map and isInited are untouched, so no reload happens and the default
     * stays until the next full load.
     */
    public AccountsConfiguration clearValue() {
        return setValue(null);
    }

    /**
     * Converts to the type of this constant's own default.
     */
    private Object convertValue(String value) {
        return convertValue(value, this.defaultValue);
    }

    /**
     * The class lock makes concurrent first readers wait. The check inside the lock stops each of
     * them from fetching again once the first load has made isInited true.
     */
    public static synchronized void initConfiguration() {
        if (!isInited()) {
            reinitConfiguration();
        }
    }

    /**
     * Applies a fetched list to every constant and swaps in the new shared map. Unlike the
     * no-argument form, it is not synchronized and runs whatever isInited says.
     */
    public static void initConfiguration(ArrayList<AppResourceProto.App.Configuration> configurations) {
        // Sized to the list. A null list gives an empty map, so every constant falls back to its
        // default and isInited stays false.
        Map<String, AppResourceProto.App.Configuration> map = new HashMap<>(configurations == null ? 0 : configurations.size());
        if (configurations != null && configurations.size() > 0) {
            for (AppResourceProto.App.Configuration c : configurations) {
                // Entries with the same name overwrite each other, so the last one in the list
                // wins.
                map.put(c.getConfigName(), c);
            }
        }
        // Every constant is visited. A constant whose key is not in the map receives null and
        // returns to its default, dropping any value from an earlier load.
        for (AccountsConfiguration config : values()) {
            try {
                config.setValue(map.get(config.getConfigName()));
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.WARNING, "Invalid value for " + config.getConfigName(), ex);
                config.setValue(null);
            }
        }
        // The count is of distinct entry names loaded, not of constants.
        LOGGER.log(Level.INFO, "{0} Configurations Loadded !!!", Integer.valueOf(map.size()));
        // Assigned only after every constant has its value, so isInited cannot turn true while
        // constants are still being set.
        configurationMap = map;
        // Typed lookups cached from the old map are dropped, so the next getConfigurationTyped
        // call converts the new text.
        typedConfigMap.clear();
    }

    /**
     * Fetches the list from the IAM service API and applies it. The class lock is held only when
     * the call comes through initConfiguration().
     */
    private static void reinitConfiguration() {
        try {
            ArrayList<AppResourceProto.App.Configuration> configurations = IAMProxy._getIAMInstance().getServiceAPI().getAccountsConfigurations();
            initConfiguration(configurations);
        } catch (ResourceException ex) {
            // On a ResourceException nothing is applied: constants and the shared map keep their
            // previous values, and with no map yet isInited stays false, so the next read fetches
            // again. Other exceptions are not caught here.
            LOGGER.log(Level.WARNING, (String) null, (Throwable) ex);
        }
    }

    /**
     * Returns the trimmed raw text, not a converted value; the default is used only when no entry
     * exists.
     */
    public static String getConfiguration(String configName, String defaultValue) {
        AppResourceProto.App.Configuration configuration = getConfiguration(configName);
        return configuration != null ? configuration.getConfigValue().trim() : defaultValue;
    }

    /**
     * Null when the name has no entry.
     */
    public static String getConfigurationValue(String configName) {
        return getConfiguration(configName, (String) null);
    }

    // Converted values are cached per name; a missing configuration is cached as null
    public static <T> T getConfigurationTyped(String conf, T defaultVal) {
        // On a cache hit, whether the name was converted earlier or stored as null, the lookup is
        // skipped. The cache is keyed by name only, so the first caller's default type decides the
        // conversion that later callers receive.
        if (typedConfigMap == null || !typedConfigMap.containsKey(conf)) {
            // Loads every constant first if no load has succeeded yet.
            AppResourceProto.App.Configuration con = getConfiguration(conf);
            String val = con == null ? null : con.getConfigValue().trim();
            if (val != null) {
                // A conversion exception goes to the caller and nothing is cached, so the next
                // call tries again.
                typedConfigMap.put(conf, convertValue(val, defaultVal));
                return (T) typedConfigMap.get(conf);
            }
            // A missing entry is cached as null, so later calls skip the lookup and return their
            // own default.
            typedConfigMap.put(conf, null);
            return defaultVal;
        }
        Object result = typedConfigMap.get(conf);
        // A cached null yields this caller's defaultVal, so two callers with different defaults
        // get different results for the same missing name.
        return result == null ? defaultVal : (T) typedConfigMap.get(conf);
    }

    /**
     * Picks the target type from the runtime class of defaultVal, checking the types in this
     * order. For getConfigurationTyped("x", 5) with stored text "12", the Integer branch returns
     * 12; with the default "5", the same text comes back as the String "12".
     */
    public static Object convertValue(String value, Object defaultVal) {
        if (defaultVal instanceof String) {
            return value;
        }
        if (defaultVal instanceof Integer) {
            // Throws NumberFormatException for text such as "12.5" or "ten".
            return Integer.valueOf(Integer.parseInt(value));
        }
        if (defaultVal instanceof Boolean) {
            // Only "true", in any letter case, gives true; "yes", "1" or a misspelling give false
            // without an error.
            return Boolean.valueOf(value);
        }
        if (defaultVal instanceof Long) {
            return Long.valueOf(Long.parseLong(value));
        }
        if (defaultVal instanceof Float) {
            return Float.valueOf(Float.parseFloat(value));
        }
        if (defaultVal instanceof Double) {
            return Double.valueOf(Double.parseDouble(value));
        }
        // Text that is not a valid regular expression throws PatternSyntaxException.
        if (defaultVal instanceof Pattern) {
            return Pattern.compile(value);
        }
        if (defaultVal instanceof List) {
            // Always splits on commas, whatever the constant's separator, and does not trim the
            // pieces.
            String[] splittedValues = value.split(",");
            // The element type is taken from the first default element; an empty default list or
            // one holding Strings yields the split Strings.
            if (((List) defaultVal).size() > 0) {
                if (((List) defaultVal).get(0) instanceof Integer) {
                    List<Integer> valInt = new ArrayList<>();
                    for (String val : splittedValues) {
                        valInt.add(Integer.valueOf(Integer.parseInt(val)));
                    }
                    return valInt;
                } else if (((List) defaultVal).get(0) instanceof Long) {
                    List<Long> valLong = new ArrayList<>();
                    for (String val2 : splittedValues) {
                        valLong.add(Long.valueOf(Long.parseLong(val2)));
                    }
                    return valLong;
                }
            }
            // Arrays.asList returns a fixed-size list backed by the array, so adding to it throws
            // UnsupportedOperationException.
            return Arrays.asList(splittedValues);
        } else if (defaultVal instanceof Set) {
            // Follows the list branch's rules but builds a HashSet, so duplicates collapse and
            // order is lost: "3,3,5" with an Integer default gives {3, 5}.
            String[] splittedValues2 = value.split(",");
            if (((Set) defaultVal).size() > 0) {
                if (((Set) defaultVal).iterator().next() instanceof Integer) {
                    Set<Integer> valInt2 = new HashSet<>();
                    for (String val3 : splittedValues2) {
                        valInt2.add(Integer.valueOf(Integer.parseInt(val3)));
                    }
                    return valInt2;
                } else if (((Set) defaultVal).iterator().next() instanceof Long) {
                    Set<Long> valLong2 = new HashSet<>();
                    for (String val4 : splittedValues2) {
                        valLong2.add(Long.valueOf(Long.parseLong(val4)));
                    }
                    return valLong2;
                }
            }
            return new HashSet(Arrays.asList(splittedValues2));
        } else {
            // Reached for a null default, as from the one-argument constructor, or for any type
            // not tested above; the text is returned unchanged.
            return value;
        }
    }

    /**
     * Looks up the raw entry by name, loading first if needed. It returns null when the name is
     * absent or when no load has succeeded.
     */
    public static AppResourceProto.App.Configuration getConfiguration(String configName) {
        if (!isInited()) {
            initConfiguration();
        }
        if (configurationMap == null || !configurationMap.containsKey(configName)) {
            return null;
        }
        return configurationMap.get(configName);
    }

    /**
     * Returns null rather than an empty map when nothing is loaded; otherwise it returns the
     * shared map object itself, not a copy.
     */
    public static Map<String, AppResourceProto.App.Configuration> getAllConfigurations() {
        if (!isInited()) {
            initConfiguration();
        }
        if (configurationMap == null || configurationMap.isEmpty()) {
            return null;
        }
        return configurationMap;
    }

    /**
     * Both conditions are needed. Before IAMProxy reports itself initialised, or after a load that
     * produced no entries, every getter calls initConfiguration and fetches again.
     */
    public static boolean isInited() {
        return IAMProxy.isIAMInited() && configurationMap != null && !configurationMap.isEmpty();
    }

    /**
     * Fetches and applies the configuration again at once, skipping the isInited check and the
     * class lock; if the fetch fails, the old values remain.
     */
    public static void clearConfiguration() {
        reinitConfiguration();
    }
}
