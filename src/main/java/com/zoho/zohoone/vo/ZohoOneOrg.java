/*
 * Wraps one organization's settings record, held as a JSON object, and answers questions about it:
 * identity numbers, account type, plan and expiry, and many yes/no feature flags. The JSON
 * constructor copies the known keys into fields and keeps the whole object, so every flag and
 * extra property is read from that same object later, each with its own default when the key is
 * absent. The unified UI checks combine these flags with lazily parsed service lists, the current
 * HTTP request, a global configuration switch and a per-user version check. Setters and
 * addProperty return this so calls can be chained.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOneOrg {
	
	private static final Logger LOGGER = Logger.getLogger(ZohoOneOrg.class.getName());

	/**
	 * Upper-case values compared against accountType by the is* methods below; since init and
	 * setAccountType upper-case their input, "zohoone" in the JSON still makes isZohoOne true.
	 */
	public static class AccountType {
		public static final String CRMPLUS = "CRMPLUS";
		public static final String ZOHOONE = "ZOHOONE";
		public static final String DIRECTORY = "DIRECTORY";
		public static final String FINANCEPLUS = "FINANCEPLUS";
		public static final String PEOPLEPLUS = "PEOPLEPLUS";
		public static final String CREATORPLUS = "CREATORPLUS";
		public static final String KALVI = "KALVI";
		public static final String SOLOPRENEUR = "SOLOPRENEUR";
		public static final String PROJECTPLUS = "PROJECTPLUS";
		public static final String MSPPLUS = "MSPPLUS";
	}
	
	/**
	 * Keys of boolean flags in the org JSON. Each can* method reads one with its own default, so
	 * an absent key does not always mean no: a missing can_redirect_on_add_user gives true, while
	 * a missing can_close_account gives false.
	 */
	public static class CanOperation{
		public static final String CAN_REDIRECT_ON_ADD_USER = "can_redirect_on_add_user";
		public static final String CAN_CALL_ACTIVATE_USERS = "can_call_activate_users";
		public static final String CAN_CALL_CHANGE_USERS_TYPE = "can_call_change_users_type";
		public static final String CAN_CALL_IMPORT_USERS = "can_call_import_users";
		public static final String CAN_CALL_CONFIRM_PENDING_USERS = "can_call_confirm_pending_users";
		public static final String CAN_STOP_MAIL_ON_CHANGE_USER = "can_stop_mail_on_change_user";
		public static final String CAN_STOP_MAIL_RELATED_TO_SUBSCRIPTION="can_stop_mail_related_to_subscription";
		public static final String CHANGE_FORUM_BLOGS_LINK="change_forum_blogs_link";
		public static final String CAN_CLOSE_ACCOUNT="can_close_account";
		public static final String CAN_REINVITE_PENDING_USER="can_reinvite_pending_user";
		public static final String CAN_CHANGE_PENDING_USER_EMAIL="can_change_pendinguser_email";
		public static final String CAN_NOTIFY_ORG_INFORMATION_CHANGE="can_notify_org_information_change";
		public static final String CAN_ADD_USERS_DIRECTLY = "can_add_users_directly";
		public static final String CAN_CHANGE_SUBSCRIPTION_LINK = "can_change_subscription_link";
		public static final String CAN_AUTO_ADD_USERS_FROM_ORG = "can_auto_add_users_from_org";
		public static final String CAN_CALL_ADD_USERS_REST = "can_call_add_users_rest";
		public static final String CAN_REDIRECT_ON_ACTIVE_DIRECTORY = "can_redirect_on_active_directory";
		public static final String CAN_REDIRECT_ON_ORG_RELATED_FUNCTION = "can_redirect_on_org_related_function";
		public static final String CAN_SHOW_LAUNCHER = "can_show_launcher";
		public static final String CAN_NOTIFY_DELETE_MEMBER = "can_notify_delete_member";
		public static final String CAN_NOTIFY_DEACTIVATE_MEMBER = "can_notify_deactivate_member";
		public static final String CONTACT_SUPPORT_CHAT_WIDGET_ENABLED = "contact_support_chat_widget_enabled";
		public static final String CAN_SYNC_USERINFO_FROM_SERVICE = "can_sync_userinfo_from_service";
		public static final String IS_UNIFIED_UI_SUPPORTED_ORG = "is_unified_ui_supported_org";
		public static final String CAN_REDIRECT_TO_UNIFIED_UI = "can_redirect_to_unified_ui";
	}

	/**
	 * Keys of non-boolean properties read through getProperty, either comma-separated service
	 * lists, plain strings, or the nested unified UI object that holds parent_origin.
	 */
	public static class OrgConstants {
		public static final String CONTACT_SUPPORT_WIDGET_CODE = "contact_support_widget_code";
		public static final String SUPPORT_EMAIL_ADDRESS = "support_email_address";
		public static final String TRUSTED_DOMAINS = "trusted_domains";
		public static final String UNIFIED_UI_SUPPORTED_SERVICES = "unified_ui_supported_services";
		public static final String UNIFIEDUI_PROPS = "unifiedui_props";
		public static final String PARENT_ORIGIN = "parent_origin";
		public static final String REDIRECT_TO_UNIFIED_UI_EXCLUDED_SERVICES = "redirect_to_unified_ui_excluded_services";
	}
	
	/**
	 * The three ids start at -1, which stays as the value when the JSON lacks the key or the
	 * no-argument constructor is used.
	 */
	private long zoid = -1;
	private long orgId = -1;
	private long bundleId = -1;
	private String accountType;
	/**
	 * Filled on first use by isUnifiedUISupported and then reused, so a later addProperty of the
	 * service list key does not change the answer for this instance.
	 */
	List<String> supportedServicesList = null;
	/**
	 * Filled on first use by isRedirectExcludedService and reused in the same way as
	 * supportedServicesList.
	 */
	List<String> redirectionExcludedServices = null;
	private String redirectURL;
	private String plan;
	private String planDisplayName;
	private boolean trail;
	/**
	 * -1 means no expiry was supplied; isExpired refuses to answer in that state.
	 */
	private long expiryDateInMillis = -1;
	
	/**
	 * The full record given to init, or one built by addProperty; all flag and property lookups
	 * read from it.
	 */
	private JSONObject json = null;
	
	/**
	 * Stays null unless the JSON carries the member array, which makes canChangeSubscription false
	 * for everyone.
	 */
	private List<Long> allowedToSubscriptionMembers = null;
	
	public ZohoOneOrg(JSONObject json) {
		init(json);
	}
	
	public ZohoOneOrg() {
		
	}
	
	/**
	 * Each field is set only when its key is present, so missing keys keep the defaults above. The
	 * JSON object itself is kept rather than copied, so later changes a caller makes to it are
	 * seen by property lookups.
	 */
	private void init(JSONObject json) {
		if(json.has("zoid")) {
			this.zoid = AccountsUtil.getLong(json.opt("zoid"));
		}
		if(json.has("org_id")) {
			this.orgId = AccountsUtil.getLong(json.opt("org_id"));
		}
		if (json.has("bundle_id")) {
			this.bundleId = AccountsUtil.getLong(json.opt("bundle_id"));
		}
		if (json.has("account_type")) {
			// Upper-casing here lets the is* checks use exact equals against the AccountType
			// constants.
			this.accountType = json.optString("account_type").toUpperCase();
		}
		if (json.has("redirect_url")) {
			this.redirectURL = json.optString("redirect_url");
		}
		if (json.has("plan")) {
			this.plan = json.optString("plan");
		}
		if (json.has("plan_display_name")) {
			this.planDisplayName = json.optString("plan_display_name");
		}
		if (json.has("trail")) {
			this.trail = json.optBoolean("trail");
		}
		if (json.has("expiry_date_in_millis")) {
			this.expiryDateInMillis = AccountsUtil.getLong(json.opt("expiry_date_in_millis"));
		}
		if(json.has("allowed_to_subscription_members")) {
				// Each array entry is turned into a long and collected; if a JSONException occurs
				// while reading, it is logged and the field stays null, so no partial list is
				// kept.
				try {
					JSONArray allowedToSubscriptionMembers = json.optJSONArray("allowed_to_subscription_members");
					List<Long> allowedToSubscriptionMembersList = new ArrayList<>();
					for(int i = 0;i < allowedToSubscriptionMembers.length();i++) {
						long zuid = AccountsUtil.getLong(allowedToSubscriptionMembers.get(i));
						allowedToSubscriptionMembersList.add(zuid);
					}
					this.allowedToSubscriptionMembers = allowedToSubscriptionMembersList;
					
				} catch (JSONException ex) {
					LOGGER.log(Level.WARNING, null, ex);
				}
		}
		this.json = json;
	}

	public long getZoid() {
		return zoid;
	}

	public ZohoOneOrg setZoid(long zoid) {
		this.zoid = zoid;
		return this;
	}

	public long getOrgId() {
		return orgId;
	}

	public ZohoOneOrg setOrgId(long orgId) {
		this.orgId = orgId;
		return this;
	}
	
	@Deprecated
	public long getZaaid() {
		return getOrgId();
	}

	public ZohoOneOrg setBundleId(long bundleId) {
		this.bundleId = bundleId;
		return this;
	}

	public long getBundleId() {
		return bundleId;
	}
	
	public String getAccountType() {
		return accountType;
	}
	
	/**
	 * Upper-cases like init; the argument must not be null, since toUpperCase is called on it
	 * directly.
	 */
	public ZohoOneOrg setAccountType(String accountType) {
		this.accountType = accountType.toUpperCase();
		return this;
	}
	
	public boolean isCRMPlus() {
		return AccountType.CRMPLUS.equals(accountType);
	}
	
	public boolean isZohoOne() {
		return AccountType.ZOHOONE.equals(accountType);
	}
	
	public boolean isDirectory() {
		return AccountType.DIRECTORY.equals(accountType);
	}
	
	public boolean isFinancePlus() {
		return AccountType.FINANCEPLUS.equals(accountType);
	}
	
	public boolean isPeoplePlus() {
		return AccountType.PEOPLEPLUS.equals(accountType);
	}
	
	public boolean isCreatorPlus() {
		return AccountType.CREATORPLUS.equals(accountType);
	}

	public boolean isKalvi() {
		return AccountType.KALVI.equals(accountType);
	}

	public boolean isSolopreneur() {
		return AccountType.SOLOPRENEUR.equals(accountType);
	}
	
	public boolean isProjectPlus() {
		return AccountType.PROJECTPLUS.equals(accountType);
	}
	
	public boolean isMspPlus() {
		return AccountType.MSPPLUS.equals(accountType);
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public String getPlan() {
		return plan;
	}

	public String getPlanDisplayName() {
		return planDisplayName;
	}

	public boolean isTrail() {
		return trail;
	}

	public long getExpiryDateInMillis() {
		return expiryDateInMillis;
	}
	
	/**
	 * Compares the current time with the stored expiry; for example, an expiry one second in the
	 * past gives true. It throws IllegalStateException while the expiry is still -1, so callers
	 * need a record that carried expiry_date_in_millis.
	 */
	public boolean isExpired() {
		if (expiryDateInMillis == -1) {
			throw new IllegalStateException("`expiry_date_in_millis` is not initialized yet");
		}
		return System.currentTimeMillis() > expiryDateInMillis;
	}
	
	/**
	 * The json field is set only by the JSON constructor or by addProperty, so on an instance made
	 * with the no-argument constructor these lookups return null or the given default.
	 */
	public Object getProperty(String key) {
		return this.json == null ? null : this.json.opt(key);
	}
	
	/**
	 * A missing key gives defaultVal, as does a record with no JSON at all.
	 */
	public boolean getBooleanProperty(String key,boolean defaultVal) {
		return this.json == null ? defaultVal : this.json.optBoolean(key,defaultVal);
	}
	
	/**
	 * Creates the backing JSON on first use, so an instance from the no-argument constructor can
	 * gain flags. putOpt does not store a null key or value; any exception is logged and the
	 * instance is returned unchanged.
	 */
	public ZohoOneOrg addProperty(String key,Object value) {
		if(json == null) {
			json = new JSONObject();
		}
		try {
			this.json.putOpt(key, value);
			
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return this;
	}
	
	/**
	 * -1 never matches. The long is boxed for contains, so a member id 42 matches only if 42 was
	 * read from the array.
	 */
	public boolean canChangeSubscription(long zuid) {
		return (zuid != -1 && this.allowedToSubscriptionMembers != null && this.allowedToSubscriptionMembers.contains(zuid));
	}
	
	public boolean canRedirectOnAddUser() {
		return this.getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ADD_USER,true);
	}
	
	public boolean canRedirectOnActiveDitectory() {
		return this.getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ACTIVE_DIRECTORY,false);
	}
	
	public boolean canRedirectOnOrgRelatedFunction() {
		return this.getBooleanProperty(CanOperation.CAN_REDIRECT_ON_ORG_RELATED_FUNCTION,false);
	}
	
	public boolean canCallActivateUsersAPI() {
		return this.getBooleanProperty(CanOperation.CAN_CALL_ACTIVATE_USERS,true);
	}
	public boolean canCallChangeUsersType() {
		return this.getBooleanProperty(CanOperation.CAN_CALL_CHANGE_USERS_TYPE,true);
	}
	
	public boolean canCallImportUsersAPI() {
		return this.getBooleanProperty(CanOperation.CAN_CALL_IMPORT_USERS,true);
	}
	
	public boolean canNotifyOrgInformationChange() {
		return this.getBooleanProperty(CanOperation.CAN_NOTIFY_ORG_INFORMATION_CHANGE,true);
	}
	
	public boolean canCallConfirmPendingUsersAPI() {
		return this.getBooleanProperty(CanOperation.CAN_CALL_CONFIRM_PENDING_USERS,true);
	}
	
	public boolean canCallAddUsersRestAPI() {
		return this.getBooleanProperty(CanOperation.CAN_CALL_ADD_USERS_REST,true);
	}
	
	public boolean canStopMailsOnChangeInUser() {
		return this.getBooleanProperty(CanOperation.CAN_STOP_MAIL_ON_CHANGE_USER,true);
	}
	
	public boolean canStopMailsRelatedToSubscription() {
		return this.getBooleanProperty(CanOperation.CAN_STOP_MAIL_RELATED_TO_SUBSCRIPTION, true);
	}
	
	public boolean canShowLauncher() {
		return this.getBooleanProperty(CanOperation.CAN_SHOW_LAUNCHER, false);
	}
	
	public boolean canNotifyDeleteMember() {
		return this.getBooleanProperty(CanOperation.CAN_NOTIFY_DELETE_MEMBER, false);
	}
	
	public boolean canNotifyDeactivateMember() {
		return this.getBooleanProperty(CanOperation.CAN_NOTIFY_DEACTIVATE_MEMBER, false);
	}
	
	public boolean canChangeLinksOfForumsBlogs() {
		return this.getBooleanProperty(CanOperation.CHANGE_FORUM_BLOGS_LINK, true);
	}
	
	public boolean canCloseAccount() {
		return this.getBooleanProperty(CanOperation.CAN_CLOSE_ACCOUNT, false);
	}
	public boolean canReinvitePendingUsers() { 
		return this.getBooleanProperty(CanOperation.CAN_REINVITE_PENDING_USER, false);
	}
	
	public boolean canChangePendingUserEmail() {
		return this.getBooleanProperty(CanOperation.CAN_CHANGE_PENDING_USER_EMAIL,true);
	}
	
	public boolean canChangeSubscriptionLink() {
		return this.getBooleanProperty(CanOperation.CAN_CHANGE_SUBSCRIPTION_LINK,true);
	}
	
	public boolean canAutoAddUsersFromOrg() {
		return this.getBooleanProperty(CanOperation.CAN_AUTO_ADD_USERS_FROM_ORG,false);		
	}
	
	public boolean canAddUsersDirectly() {
		return this.getBooleanProperty(CanOperation.CAN_ADD_USERS_DIRECTLY,false);
	}
	
	public boolean canEmbedContactSupportChatWidget() {
		return this.getBooleanProperty(CanOperation.CONTACT_SUPPORT_CHAT_WIDGET_ENABLED, false);
	}
	
	public boolean canSyncUserInfoFromService() {
		return this.getBooleanProperty(CanOperation.CAN_SYNC_USERINFO_FROM_SERVICE, false);
	}
	/**
	 * Needs the org flag first; when it is false the method returns before the service list is
	 * parsed. The list is the comma-split property, matched exactly without trimming, so
	 * "crm,desk" supports "desk" but "crm, desk" does not, and an entry "all" supports every app.
	 */
	public boolean isUnifiedUISupported(String appName) {

		boolean isUnifiedUISupported = this.getBooleanProperty(CanOperation.IS_UNIFIED_UI_SUPPORTED_ORG, false);
		if (!isUnifiedUISupported) return false;

		if (supportedServicesList == null) {
			String supportedServices = (String) getProperty(OrgConstants.UNIFIED_UI_SUPPORTED_SERVICES);
			if (supportedServices != null) {
				supportedServicesList = Arrays.asList((supportedServices.split(",")));
			}
		}

		return (supportedServicesList != null) && 
			(supportedServicesList.contains("all") || supportedServicesList.contains(appName));
	}
	/**
	 * Splits the excluded-services property on commas like isUnifiedUISupported; with no such
	 * property, no app is excluded.
	 */
	public boolean isRedirectExcludedService(String appName){
		if (redirectionExcludedServices == null) {
			String excludedServices = (String) getProperty(OrgConstants.REDIRECT_TO_UNIFIED_UI_EXCLUDED_SERVICES);
			if (excludedServices != null) {
				redirectionExcludedServices = Arrays.asList(excludedServices.split(","));
			
			}
		}
		return (redirectionExcludedServices != null) && (redirectionExcludedServices.contains(appName));
	}
	/**
	 * Only the presence of the frameorigin parameter counts, so even an empty value gives true;
	 * with no current request the answer is false.
	 */
	public boolean isRequestContainsFrameOrigin() throws Exception {

		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest(); 
		if (currentRequest != null && currentRequest.getParameter("frameorigin") != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and any failure returns false. First, a header
	 * X-Redirect-Unified-UI equal to "true" turns redirection off. Then the app must be supported
	 * and not excluded, the global configuration switch must be on, and the org flag must be set.
	 * After that, a request carrying frameorigin is not redirected, nor is a current user for whom
	 * ZohoOneAPIUtil.isUnifiedUIOldVersion reports true.
	 */
	public boolean canRedirectToUnifiedUI(String appName) throws Exception {

		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest(); 
		String disableRedirectHeader = currentRequest != null ? currentRequest.getHeader("X-Redirect-Unified-UI") : null;
		if (disableRedirectHeader != null && disableRedirectHeader.equals("true")) {
			return false;
		}
		if (isUnifiedUISupported(appName) && !isRedirectExcludedService(appName)) {
			if (AccountsConfiguration.ZOHOONE_CAN_REDIRECT_TO_UNIFIED_UI.toBooleanValue()) {
				if (this.getBooleanProperty(CanOperation.CAN_REDIRECT_TO_UNIFIED_UI, false)) {
					if(isRequestContainsFrameOrigin()) return false;
					// A null user skips the old-version check, so redirection is allowed once the
					// earlier checks pass.
					User currentUser = IAMUtil.getCurrentActualUser();
					if(currentUser != null && ZohoOneAPIUtil.isUnifiedUIOldVersion(this, currentUser.getZUID()))
					{
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The list is built from this org's own parent_origin on each call. It is null if this org
	 * has not supplied a value.
	 */
	public List<String> getTrustedDomains() throws ZohoOneException {
		String domains = getFrameOriginValue();
		if(domains == null || domains.isEmpty()) {
			return null;
		}
		// The new ArrayList wraps the split result, so callers can add to or remove from the
		// returned list; "a.com,b.com" gives two entries.
		return new ArrayList<>(Arrays.asList(domains.split(",")));
	}
	
	/**
	 * Reads parent_origin from the nested unified UI object. optString gives an empty string when
	 * the key is missing, which getTrustedDomains treats like null.
	 */
	public String getFrameOriginValue() {
		JSONObject unifiedUIProps = getUnifiedUIProperties();
		if (unifiedUIProps == null) {
			return null;
		}
		return unifiedUIProps.optString(OrgConstants.PARENT_ORIGIN);
	}

	/**
	 * Returns the code only when the chat widget flag is on, so a stored code is hidden while the
	 * flag is false or absent.
	 */
	public String getChatSupportWidgetCode() {
		if (!canEmbedContactSupportChatWidget()) {
			return null;
		}
		return (String) getProperty(OrgConstants.CONTACT_SUPPORT_WIDGET_CODE);
	}

	public String getSupportEmailAddress() {
		return (String) getProperty(OrgConstants.SUPPORT_EMAIL_ADDRESS);
	}

	/**
	 * Expects the property to hold a nested JSON object; an absent property gives null, which
	 * getFrameOriginValue checks for.
	 */
	public JSONObject getUnifiedUIProperties() {
		return (JSONObject) getProperty(OrgConstants.UNIFIEDUI_PROPS);
	}

	/**
	 * Writes only zoid, org_id and account_type, so plan, expiry, members and flags are not
	 * carried over. putOpt leaves out a null account type, and on any exception the result is
	 * null, which toString prints as "null".
	 */
	public JSONObject toJSON() {
		try {
			JSONObject json = new JSONObject();
			json.putOpt("zoid",this.zoid);
			json.putOpt("org_id",this.orgId);
			json.putOpt("account_type",this.accountType);
			return json;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			return null;
		}
	}
	
	@Override
	public String toString() {
		return String.valueOf(toJSON());
	}

}
