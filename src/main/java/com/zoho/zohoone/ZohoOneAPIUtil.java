/*
 * Calls a remote org-management server for this service. It works out which parent org an account
 * or service org belongs to, fetches and caches that org's record, and sends user, integration,
 * notification, sign-up-check and single-sign-on requests. Almost every request goes through
 * getResponseAsString, which builds the query string and attaches the signature, the ticket or
 * bearer token and the forwarded client IP headers. It returns the response body whether the HTTP
 * status was a success or an error, and each caller then reads a "status_code" field from that
 * JSON. Base URLs come from configuration, and each can be overridden by a key in the
 * system-properties object, which getSystemProperties fetches lazily and keeps in a static field
 * until its "expire_time" passes. Three static LRU caches with a two-minute validity hold org
 * records, per-user unified-UI flags and SSO checker results.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class for making API calls to ZOHOOne Server.
 */
public class ZohoOneAPIUtil {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneAPIUtil.class.getName());

	/**
	 * 2*60*1000 = 120000 ms. Used both as the timeout of the three LRU caches and by
	 * isCacheExpired against each entry's own "validated_time" stamp.
	 */
	private static final int SERVICE_CACHE_VALIDITY = 2*60*1000;	// 2 minute

	/**
	 * Keyed by the org's ZAAID. Each stored ZohoOneOrg carries a "validated_time" property, which
	 * getZohoOneOrgByOrgId checks on top of the map's own timeout. The stale entry is also kept
	 * for fallback when the server is down.
	 */
	private static final LRUCacheMap<Long, ZohoOneOrg> ZOHO_ONE_ORG_CACHE = new LRUCacheMap<>(10_000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * Maps org id to a map of zuid to true. Only true answers are stored, because
	 * isUnifiedUIOldVersion returns before caching a false one, so a user whose answer is false is
	 * asked for again on every call.
	 */
	private static final LRUCacheMap<Long, Map<Long, Boolean>> UNIFIEDUI_OLD_VERSION = new LRUCacheMap<>(10_000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * First element of the server's "systemproperties" array, shared by every caller. It stays
	 * null until the first successful fetch, and its "expire_time" field decides when
	 * getSystemProperties fetches again.
	 */
	private static JSONObject systemProperties = null;
	/**
	 * Key is "<orgId>_<appName>" from getSSOCacheKey. A value is either the ssochecker JSON
	 * stamped with "validated_time", or, after a 404, a placeholder holding only "validated_time".
	 */
	private static final LRUCacheMap<String, JSONObject> SSO_DATA_CACHE = new LRUCacheMap<>(10_000, 500, SERVICE_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	/**
	 * App names split from the comma-separated "force_allowed_to_create_check" property.
	 * isAllowedToCreate matches them against a lower-cased service name, so entries must be lower
	 * case and must not have spaces around them: "a, b" yields " b", which never matches "b".
	 */
	private static List<String> forceAllowedToCreateCheckApps;
	
	/**
	 * Returns the ZohoOne ZAAID, if exists, of the Account / Org with given orgType and zaaid.
	 * 
	 * @param orgType
	 * @param zaaid
	 * @return
	 * @throws ZohoOneException
	 */
	public static long getAssociatedOrgId(int orgType, long zaaid) throws ZohoOneException {
		// -1 means no associated org, and getZohoOneOrg tests for it. Both branches fall back to
		// -1 when the account or org cannot be found.
		long parentZaaid = -1;
		// For app accounts the parent ZAAID is returned whatever the parent's org type is.
		if (OrgType.isAppAccountType(orgType)) {
			AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
			parentZaaid = aa != null ? aa.getParentZaaid() : -1;
		} else {
			ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
			// For service orgs the parent counts only when its type is one of the five listed, one
			// of which is written as a bare number. Any other parent type gives -1.
			parentZaaid = (sorg != null && (sorg.getParentOrgType() == OrgType.ZBSMSORG.getType() || sorg.getParentOrgType() == 16 || sorg.getParentOrgType() == OrgType.DIRECTORY.getType() || sorg.getParentOrgType() == OrgType.ONE.getType()|| sorg.getParentOrgType() == OrgType.ZBSM.getType())) ? sorg.getParentZaaid() : -1;
		}
		return parentZaaid;
	}

	/**
	 * Unlike getAssociatedOrgId, only a parent of type ONE counts here, and the lookup always goes
	 * through getAppAccount.
	 */
	public static long getAssociatedClientPortalId(int orgType, long zaaid) throws ZohoOneException {
		AppAccount aa =  ZohoOneUtil.getAppAccount(orgType, zaaid);
		return (aa != null && aa.getParentOrgType() == OrgType.ONE.getType()) ? aa.getParentZaaid() : -1;
	}
	
	/**
	 * Returns the cached object until its expire_time passes, and only then fetches again. The
	 * result is null if no fetch has ever succeeded.
	 */
	public static JSONObject getSystemProperties(String appName) throws ZohoOneException
	{
		try
		{
			// With nothing cached, expireTime is -1, so isExpired is true and the first call
			// always fetches.
			long expireTime = systemProperties != null ? AccountsUtil.getLong(systemProperties.opt("expire_time")) : -1;
			boolean isExpired = expireTime - System.currentTimeMillis() < 0;
			if(isExpired)
			{
				String apiURL = getZohoOneInternalAPIBaseURL() + "/serviceinteg/systemproperties";

				StringBuilder paramsBuilder = new StringBuilder();
				// appName only adds a query parameter. The object that is fetched is shared by all
				// app names until it expires, so a later call with a different appName gets the
				// same properties.
				if(appName != null)
				{
					paramsBuilder.append("app_name=").append(appName);
				}
				// GET with the ISC signature but without the caller's ticket (isAuthRequired
				// false).
				String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, false);
				LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});

				JSONObject json = new JSONObject(responseStr);
				int statusCode = AccountsUtil.getInt(json.opt("status_code"));

				// On a non-200 answer the previous object is returned unchanged, possibly expired
				// or null, and its expire_time is not moved, so the next call retries at once.
				if (statusCode != 200) {
					LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}", statusCode);
					return systemProperties;
				}
				JSONArray systemPropertiesArray = json.optJSONArray("systemproperties");
				systemProperties = (JSONObject)systemPropertiesArray.get(0);
				// The force-check list is replaced only when the property is present and not null;
				// otherwise the list from an earlier fetch stays in place.
				if(systemProperties.has("force_allowed_to_create_check") && !systemProperties.isNull("force_allowed_to_create_check"))
				{
					forceAllowedToCreateCheckApps = Arrays.asList(systemProperties.optString("force_allowed_to_create_check").split(","));
				}
			}
		}
		catch (Exception e) {
			// After a failure such as a refused connection, unparsable JSON or an empty array, the
			// stale object's expiry is pushed five minutes ahead. A failure at time T therefore
			// serves the old object until T+300000 ms instead of retrying on every call. With
			// nothing cached, every call retries.
			if (systemProperties != null) {
				systemProperties.put("expire_time", System.currentTimeMillis()+(5*60*1000));
			}
			LOGGER.log(Level.WARNING, "ZOHOONE Server not connected - exception {0}", e);
		}
		return systemProperties;
	}

	/**
	 * True only when the server reports is_old_version. Invalid ids, non-200 answers and any
	 * exception give false. The only exception thrown is UNSUPPORTED_OPERATION for a null org.
	 */
	public static boolean isUnifiedUIOldVersion(ZohoOneOrg zoOrg, long zuid) throws ZohoOneException {
		
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		try {
			long orgId = zoOrg.getOrgId();
			if(orgId == -1 || zuid == -1)
			{
				return false;
			}
			// A hit is possible only for users already found to be on the old version, since false
			// answers are never stored.
			if (UNIFIEDUI_OLD_VERSION.containsKey(orgId)) {
				Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.get(orgId);
				if(map != null && map.containsKey(zuid))
				{
					return map.get(zuid);
				}
			}
			// Built from the "fetch_org_url" override when one is set, the same base the org fetch
			// uses.
			String apiURL = getFetchOrgURL(zoOrg.getOrgId()) + "/users/" + zuid + "/unifieduiproperties";
			String responseStr = getResponseAsString(apiURL, null, true, false);

			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			if (statusCode != 200) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}", statusCode);
				return false;
			}
			JSONArray unifieduiPropertiesArray = json.optJSONArray("unifieduiproperties");
			// get(0) throws when the array is missing or empty, and the catch below turns that
			// into false.
			JSONObject jsonObj = (JSONObject) unifieduiPropertiesArray.get(0);
			boolean isOldVersion = jsonObj.optBoolean("is_old_version");
			
			if(!isOldVersion)
			{
				return false;
			}
			// Lookup, create and insert of the inner map happen under one lock, so two threads
			// storing users of the same org cannot each create a map and lose the other's entry.
			// Readers do not lock; the inner ConcurrentHashMap keeps their reads consistent.
			synchronized (UNIFIEDUI_OLD_VERSION) {
				Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.containsKey(orgId) ? UNIFIEDUI_OLD_VERSION.get(orgId) : new ConcurrentHashMap<>();
				map.put(zuid, isOldVersion);
				
				if(!UNIFIEDUI_OLD_VERSION.containsKey(orgId))
				{
					UNIFIEDUI_OLD_VERSION.put(orgId, map);
				}
			}
			
			return isOldVersion;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "ZOHOONE Server not connected - exception {0}", e);
			return false;
		}
	}

	/**
	 * Returns ZohoOneOrg object of the Account / Org with given orgType and zaaid, or null if no ZohoOne Org is associated.
	 * 
	 * @param orgType
	 * @param zaaid
	 * @return
	 * @throws Exception
	 */
	public static ZohoOneOrg getZohoOneOrg(int orgType, long zaaid) throws Exception {
		// Resolves the parent org first, then fetches or reads its cached record. Outages with no
		// cached record surface as ZohoOneException from getZohoOneOrgByOrgId.
		long associatedOrgId = getAssociatedOrgId(orgType, zaaid);
		if (associatedOrgId == -1) {
			return null;
		}

		ZohoOneOrg zoOrg = getZohoOneOrgByOrgId(associatedOrgId);

		if (zoOrg == null) {
			LOGGER.log(Level.WARNING, "Unknown ZohoONE Org. ZSOID : {0}, ZohoOne ZAAID : {1}", new Object[] { zaaid, associatedOrgId });
			return null;
		}
		return zoOrg;
	}

	/**
	 * Returns the internal API URL configured in system properties for the given key, or the default internal API base URL.
	 * 
	 * @param urlKey system property key of the server URL
	 * @return
	 * @throws ZohoOneException
	 */
	private static String getZOInternalURL(String urlKey) throws ZohoOneException {

		// May trigger a remote fetch of the system properties. If urlKey holds a host H, the
		// result is H/api/v1/internal; otherwise it is the default internal base, which ends in
		// the same suffix, so callers can append "/serviceinteg/..." either way.
		JSONObject systemProperties = getSystemProperties(null);
		String apiURL = systemProperties != null ? systemProperties.optString(urlKey) : null;
		if (!IAMUtil.isValid(apiURL)) {
			apiURL = getZohoOneInternalAPIBaseURL();
		}
		else {
			apiURL += getZohoOneInternalAPIURLSuffix();
		}
		return apiURL;

	}
	
	/**
	 * Shares the "fetch_org_url" override with isUnifiedUIOldVersion. The other two builders below
	 * each read their own key.
	 */
	private static String getFetchOrgURL(long zohoOneOrgId) throws ZohoOneException
	{
		String apiURL = getZOInternalURL("fetch_org_url");
		apiURL = apiURL + "/serviceinteg/orgs/" + zohoOneOrgId;
		return apiURL;
	}
	
	private static String getAllowedToCreateURL(long zuid) throws ZohoOneException {
		String apiURL = getZOInternalURL("allowed_to_create_url");
		apiURL = apiURL + "/serviceinteg/allowedtocreate/" + zuid;
		return apiURL;
	}
	
	public static String getOrgDomainURL(long zohoOneOrgId) throws ZohoOneException {
		String apiURL = getZOInternalURL("domains_url");
		apiURL = apiURL + "/serviceinteg/orgs/" + zohoOneOrgId + "/domains";
		return apiURL;
	}
	
	/**
	 * Returns ZohoOneOrg object with given ZAAID.
	 * 
	 * @param zohoOneOrgId Zoho One ZAAID
	 * @return
	 * @throws Exception
	 */
	public static ZohoOneOrg getZohoOneOrgByOrgId(long zohoOneOrgId) throws Exception {
		// -1 is the "no org" sentinel passed on from getAssociatedOrgId.
		if (zohoOneOrgId == -1) {
			return null;
		}
		// Read before the freshness test so that an expired entry is still at hand as a fallback
		// when the refetch hits a 502, a 503 or a refused connection.
		ZohoOneOrg zohoOneOrg = ZOHO_ONE_ORG_CACHE.get(zohoOneOrgId);
		// Fresh means the cache is enabled, the key is present and validated_time is at most
		// 120000 ms old. Validated at T, a call at T+90000 returns the cached object, while one at
		// T+130000 fetches again.
		if (ZohoOneUtil.isInMemoryCacheEnabled() && ZOHO_ONE_ORG_CACHE.containsKey(zohoOneOrgId) && !isCacheExpired(AccountsUtil.getLong(zohoOneOrg.getProperty("validated_time")))) {
			return zohoOneOrg;
		}
		// Cache entry is missing or expired, fetch it again.
		else {
			try {
				String apiURL = getFetchOrgURL(zohoOneOrgId);
				// GET with the ISC signature but without the caller's ticket.
				String responseStr = getResponseAsString(apiURL, null, true, false);

				LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});

				JSONObject json = new JSONObject(responseStr);
				// 502 or 503 with a stale entry returns that entry. Any other non-200 code throws
				// INVALID_API_RESPONSE, and so does a 502 or 503 when nothing is cached.
				int statusCode = AccountsUtil.getInt(json.opt("status_code"));

				// If orgs api is down and old entry is there in cache
				if ((statusCode == 503 || statusCode == 502) && zohoOneOrg != null) {
					LOGGER.log(Level.WARNING, "Response received from ZOHO_ONE_ORG_CACHE. Status Code : {0}, Org ID : {1}", new Object[]{statusCode, zohoOneOrg.getOrgId()});
					return zohoOneOrg;
				}

				if (statusCode != 200) {
					LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
					throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				}

				ZohoOneOrg zoOrg = new ZohoOneOrg(json.optJSONObject("serviceintegorgs"));
				zoOrg.addProperty("validated_time", System.currentTimeMillis());
				if(ZohoOneUtil.isInMemoryCacheEnabled()) {
					// With the in-memory cache disabled nothing is stored, so every call fetches
					// and no stale fallback exists.
					ZOHO_ONE_ORG_CACHE.put(zohoOneOrgId, zoOrg);
				}
				return zoOrg;
			}
			catch(ZohoOneException e) {
				// Rethrown as is so the generic catch below does not rewrap INVALID_API_RESPONSE
				// as UNKNOWN_ERROR.
				throw e;
			}
			catch(ConnectException ce)
			{
				// Only a refused connection falls back to the stale record. Read timeouts and
				// other I/O errors are not ConnectException, so they reach the generic catch and
				// throw UNKNOWN_ERROR.
				if (zohoOneOrg != null) {
					LOGGER.log(Level.WARNING, "Response received from ZOHO_ONE_ORG_CACHE. Reason : Connection Refused. Org ID : {0}", zohoOneOrg.getOrgId());
					return zohoOneOrg;
				}
				else {
					throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ce);
				}
			}
			catch (Exception e) {
				throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
			}
		}
	}
	
	/**
	 * Returns boolean value indicating whether the current time is greater than cache expiry time.
	 * 
	 * @param cacheCreatedTime time in milliseconds since the epoch when cache object is created.
	 * @return
	 */
	private static boolean isCacheExpired(long cacheCreatedTime) {
		// Strictly greater, so an entry exactly 120000 ms old still counts as fresh.
		return System.currentTimeMillis() - cacheCreatedTime > SERVICE_CACHE_VALIDITY;
	}
	
	/**
	 * Returns Zoho One internal API Base URL based on account type of ZohoOne Org. If the org is null or no server URL
	 * is configured for its account type, the default internal API base URL is returned.
	 * 
	 * @param zoOrg ZohoOne Org
	 * @return
	 * @throws ZohoOneException
	 */
	public static String getZohoOneInternalAPIBaseURL(ZohoOneOrg zoOrg) throws ZohoOneException {
		// A null org uses the default base. Otherwise the key is the lower-cased account type plus
		// "_server_url", so an account type "Enterprise" looks up "enterprise_server_url". A
		// non-null account type is required.
		if (zoOrg == null) {
			return getZohoOneInternalAPIBaseURL();
		}

		String apiURL = null;
		String accountType = zoOrg.getAccountType().toLowerCase();
					
		JSONObject systemProperties = getSystemProperties(null);
		String serverURL = accountType + "_server_url";
		apiURL = systemProperties != null ? systemProperties.optString(serverURL) : null;
		if (!IAMUtil.isValid(apiURL)) {
			apiURL = getZohoOneInternalAPIBaseURL();
		}
		else
		{
			apiURL = apiURL + getZohoOneInternalAPIURLSuffix();
		}
		
		return apiURL;
	}

	/**
	 * Activates users with given ZUIDs, EMAIL IDs or both in the given ZohoOne Org.
	 * <p>
	 * Note: At least one of zuids and emails must be non-empty.
	 * </p>
	 * 
	 * @param zoOrg zohoOne Org
	 * @param zuids list of zuids
	 * @param emails list of emailIds
	 * @param currentUserId current user id
	 * @param appName appName
	 * @param zaaid zaaid
	 * @param params other params
	 * 
	 * @return {@code Request status}
	 * @throws ZohoOneException
	 */
	public static boolean activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, JSONObject params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long zohoOneOrgId = zoOrg.getOrgId();

		if (zohoOneOrgId == -1) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}

		// At least one list must be non-empty, or INVALID_REQUST_DATA is thrown. A null list is
		// left out of the body, while an empty non-null list is sent as [].
		if ((emails != null && !emails.isEmpty()) || (zuids != null && !zuids.isEmpty())) {
			try {
				String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + zohoOneOrgId + "/activateusers";
				StringBuilder requestParams = new StringBuilder();

				// zaaid and the app name go unencoded into the query string; everything else goes
				// into the JSON body.
				requestParams.append("zaaid=").append(zaaid).append("&x_app_name=").append(appName);
				
				JSONObject resourceJson = new JSONObject();
				
				if(params != null)
				{
					resourceJson.putOpt("other_info", params);
				}
				resourceJson.putOpt("current_user", currentUserId);
				if(zuids != null)
				{
					resourceJson.putOpt("zuids", new JSONArray(zuids));
				}
				if(emails != null)
				{
					resourceJson.putOpt("emails", new JSONArray(emails));
				}
				JSONObject data = new JSONObject().putOpt("activateusers", resourceJson);
				// PUT is sent as POST with an X-HTTP-Method-Override header by
				// getResponseAsString. The result is true on 200 or 201; any other code throws.
				return getRequestStatus(apiURL, requestParams.toString(), "PUT", data, true);
			}
			catch(ZohoOneException e)
			{
				throw e;
			}
			catch (Exception e) {
				throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		else {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
	}
	
	/**
	 * Change users Associated Account type of given ZohoOne Org.
	 * 
	 * @param zoOrg Current ZohoONE Org
	 * @param userType UserType 
	 * @param zuids List of ZUIDs
	 * @param emails List of Emails
	 * @param zaaid ZAAID
	 * @param params Parameters
	 * @return
	 * @throws ZohoOneException
	 */
	public static boolean changeUsersType(ZohoOneOrg zoOrg, int userType, List<Long> zuids, List<String> emails, long zaaid, JSONObject params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		long zohoOneOrgId = zoOrg.getOrgId();

		if (zohoOneOrgId == -1) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}

		if ((emails != null && !emails.isEmpty()) || (zuids != null && !zuids.isEmpty())) {
			try {
				String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + zohoOneOrgId + "/changeuserstype";
				// Left empty, so only the standard parameters are added. zaaid travels inside the
				// body built below.
				StringBuilder requestParams = new StringBuilder();

				JSONObject resourceJson = getResourceObjectOfChangeUsersType(zaaid, userType, zuids, emails, params);
				JSONObject data = new JSONObject().putOpt("changeuserstype", resourceJson);

				return getRequestStatus(apiURL, requestParams.toString(), "PUT", data, true);
			}
			catch(ZohoOneException e)
			{
				throw e;
			}
			catch (Exception e) {
				throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
			}
		}
		else {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
	}

	/**
	 * Builds the object nested under "changeuserstype". user_type and zaaid are always set, while
	 * other_info, zuids and emails are added only when their arguments are non-null.
	 */
	public static JSONObject getResourceObjectOfChangeUsersType(long zaaid, int userType, List<Long> zuids, List<String> emails, JSONObject params) throws JSONException {
		JSONObject resourceJson = new JSONObject();
			
		if(params != null)
		{
			resourceJson.putOpt("other_info", params);
		}
		if(zuids != null)
		{
			resourceJson.putOpt("zuids", new JSONArray(zuids));
		}
		if(emails != null)
		{
			resourceJson.putOpt("emails", new JSONArray(emails));
		}
		resourceJson.putOpt("user_type", userType);
		resourceJson.putOpt("zaaid", zaaid);

		return resourceJson;
	}
	
	/**
	 * Enables integration with the target Service of given ZohoOne Org
	 * 
	 * @param zoOrg ZohoOne Org
	 * @param appName Target app name
	 * @param data integration data
	 * @return
	 * @throws ZohoOneException
	 */
	public static JSONObject enableIntegration(ZohoOneOrg zoOrg, String appName, JSONObject data) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();

		if (bundleId == -1 || bundleName == null || appName == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		// Refuses to call without a current token type and ticket, since the request below sends
		// the caller's credential, either as a query parameter or as a bearer header.
		if (IAMUtil.getCurrentTokenType() == null || IAMUtil.getCurrentTicket() == null) {
			LOGGER.log(Level.WARNING, "API has been invoked without authtication. Bundle ID : {0}, Bundle Name : {1}", new Object[] {bundleId, bundleName});
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}

		String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
		String actionURL = zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + "/integration/" + appName;

		try {
			// POST with the integration data as the JSON body and the caller's credential
			// attached.
			String responseStr = getResponseAsString(actionURL, null, "POST", data, true, true);
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			// Only 201 counts as success. The result is the object stored under the appName key,
			// or null if the response has none.
			if (statusCode == 201) {
				return json.optJSONObject(appName);
			}
			else {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				// The first error's code becomes the custom error code, and the whole response is
				// attached as error info.
				if(json.has("errors")) {
					zex.setCustomErrorCode(json.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(json);
				throw zex;
			}
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Returns the resource details of integrated target app in ZohoOne Org for the given action.
	 * 
	 * @param zoOrg
	 * @param appName
	 * @param action
	 * @param queryParam
	 * @return
	 * @throws ZohoOneException
	 */
	public static List<JSONObject> getIntegrationDetails(ZohoOneOrg zoOrg, String appName, String action, String queryParam) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();

		if (bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		if (appName == null || action == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
		String actionURL = zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + "/integration/" + appName;

		// For action "list" and queryParam "a=b" the query becomes "filter_action=list&a=b".
		// queryParam is appended as given.
		StringBuilder queryParamStrBuilder = new StringBuilder("filter_action=").append(action);
		if (queryParam != null) {
			queryParamStrBuilder.append("&").append(queryParam);
		}

		try {
			String responseStr = getResponseAsString(actionURL, queryParamStrBuilder.toString(), true, true);
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			// 404 and an empty or missing array both give null, so callers cannot tell them apart.
			if(statusCode == 404)
			{
				return null;
			}
			else if (statusCode != 200) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] {statusCode, json});
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				JSONArray integrationJsonArr = json.optJSONArray(appName);
				if (integrationJsonArr == null || integrationJsonArr.length() <= 0) {
					return null;
				}
				List<JSONObject> output = new ArrayList<>();
				// Array entries that are not JSON objects are skipped.
				for (int i=0; i<integrationJsonArr.length(); i++) {
					JSONObject integrationJson = integrationJsonArr.optJSONObject(i);
					if (integrationJson != null) {
						output.add(integrationJson);
					}
				}
				return output;
			}
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	

	/**
	 * Sends notification about any additional modifications in the Org.
	 * 
	 * @param zoOrg Zoho One Org
	 * @param zaaid ZAAID of current Org
	 * @param appName name of the service currently communicating with ZohoOne
	 * @param action name of the action performed in the Org
	 * @param operation operation done in the Org
	 * @param resourceObject list of resource involved in the operation
	 * @param params extra params
	 * @return
	 * @throws ZohoOneException
	 */
	public static boolean sendServiceNotification(ZohoOneOrg zoOrg, long zaaid, String appName, String action, Operation operation, JSONObject resourceObject, JSONObject params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();

		if (bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		if (resourceObject == null || action == null || operation == null || zaaid == -1 || appName == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
			String actionURL = zohoOneAPIBaseURL + "/serviceinteg/orgs/" + bundleId + "/servicenotification";

			// The caller's params object is written into directly, so its action, operation,
			// zaaid, resource_object and app_name keys are overwritten and stay set after the
			// call.
			JSONObject dataJson = params;
			if(dataJson == null) {
				dataJson = new JSONObject();
			}
			// Action and the operation's enum name are sent lower-cased.
			dataJson.put("action", action.toLowerCase());
			dataJson.put("operation", operation.name().toLowerCase());
			dataJson.put("zaaid", zaaid);

			dataJson.put("resource_object", resourceObject);
			dataJson.put("app_name", appName);
			
			// The server expects the payload nested under "servicenotification".
			dataJson = new JSONObject().put("servicenotification", dataJson);

			// Null params adds nothing beyond the standard query parameters. Returns true on 200
			// or 201; otherwise it throws.
			return getRequestStatus(actionURL, null, "POST", dataJson, true);
			
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	/**
	 * Send service image notification
	 * 
	 * @param zoOrg
	 * @param zaaid
	 * @param appName
	 * @param action
	 * @param operation
	 * @param bytes image bytes
	 * @return
	 * @throws ZohoOneException
	 */
	public static boolean sendServiceImageNotification(ZohoOneOrg zoOrg, long zaaid, String appName, String action, Operation operation, byte[] bytes) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();

		if (bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		if (bytes == null || action == null || operation == null || zaaid == -1 || appName == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		DataOutputStream dataOutputStream = null;
		try {
			String zohoOneAPIBaseURL = getZohoOneInternalAPIBaseURL(zoOrg);
			// Builds its own connection instead of using getResponseAsString because the body is
			// multipart form data, not JSON.
			StringBuilder urlSB = new StringBuilder(zohoOneAPIBaseURL).append("/serviceinteg/orgs/").append(bundleId).append("/servicenotification?");
			// Only non-OAuth tickets are added here as a query parameter. No bearer header is set
			// below, so an OAuth caller's token is not sent.
			appendTicketParam(urlSB);

			// Unlike getResponseAsString, a signing failure here is not ignored: it reaches the
			// generic catch and throws UNKNOWN_ERROR.
			String iscSignature = SecurityUtil.sign();

			try {
				if (AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue()) {
					urlSB.append("iscsignature=").append(iscSignature).append('&');
				}
			}
			catch (Exception e) {
				// ignore
				LOGGER.log(Level.FINE, null, e);
			}

			if (IAMUtil.getCurrentActualUser() != null) {
				urlSB.append("current_user=").append(IAMUtil.getCurrentActualUser().getZuid()).append('&');
			}

			urlSB.append("servicename=").append(IAMProxy.getServiceName());

			URL url = new URL(urlSB.toString());
			// The URL with the ticket value redacted is the only form that gets logged.
			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE, "Uploading file to URL : {0}", new Object[] { urlStr });
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
	
			// Same limits as getResponseAsString: 5 seconds to connect and 2 minutes to read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120_000);
	
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=__BOUNDARY__");
	
			try {
				// System authorization header carrying the ISC signature
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
				// ignore
			}
	
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				// Forward the remote user IP
				connection.addRequestProperty("X-Forwarded-For", remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));
			}
	
			dataOutputStream = new DataOutputStream(connection.getOutputStream());
	
			// Body order: the image as "servicenotification[file_image]" named "<bundleId>.png",
			// then the action, app_name, operation and zaaid fields. writeBytes keeps only the low
			// byte of each char, so text fields must be single-byte characters.
			dataOutputStream.writeBytes("--__BOUNDARY__\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[file_image]\"; filename=\"" + bundleId + ".png\"\r\n" + "Content-Type:application/octet-stream\r\n" + "\r\n");
	
			dataOutputStream.write(bytes, 0, bytes.length);
	
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--" + "\r\n" + "\r\n");

			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[action]\"" + "\r\n\r\n");
			dataOutputStream.writeBytes(action.toLowerCase());
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--" + "\r\n" + "\r\n");

			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[app_name]\"" + "\r\n\r\n");
			dataOutputStream.writeBytes(appName);
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--" + "\r\n" + "\r\n");

			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[operation]\"" + "\r\n\r\n");
			dataOutputStream.writeBytes(operation.name().toLowerCase());
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--" + "\r\n" + "\r\n");
			
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"servicenotification[zaaid]\"" + "\r\n\r\n");
			// writeLong sends zaaid as eight raw big-endian bytes, not as decimal text.
			dataOutputStream.writeLong(zaaid);
			dataOutputStream.writeBytes("\r\n--__BOUNDARY__--" + "\r\n" + "\r\n");
			dataOutputStream.flush();
			// The body is closed before connect and the status read. The finally block's safeClose
			// also covers the paths where writing failed.
			dataOutputStream.close();

			connection.connect();
	
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] { urlStr, responseCode });
	
			// The success stream is read whatever the status. HttpURLConnection throws IOException
			// from getInputStream on 4xx and 5xx codes, and that becomes UNKNOWN_ERROR here.
			String responseStr = AccountsUtil.convertToString(connection.getInputStream());
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] { urlStr, responseStr });

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			if (statusCode == 200 || statusCode == 201) {
				return true;
			}
			else {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException exception = new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				if(json.has("errors")) {
					JSONArray errorArray = json.optJSONArray("errors");
					exception.setCustomErrorCode(errorArray.optJSONObject(0).optString("code"));
				}
				// getString throws when "message" is missing, and the generic catch then reports
				// UNKNOWN_ERROR in place of the built exception.
				exception.setErrorMessage(json.getString("message"));
				throw exception;
			}
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
		finally {
			RESTUtil.safeClose(dataOutputStream);
		}
	}

	/**
	 * Shared by the write operations: true on 200 or 201, otherwise INVALID_API_RESPONSE carrying
	 * the first error code and the message.
	 */
	public static boolean getRequestStatus(String uri, String params, String method, JSONObject data, boolean isAuthRequired) throws ZohoOneException {
		try {
			String responseStr = getResponseAsString(uri, params, method, data, true, isAuthRequired);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[] { uri, responseStr });

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			if (statusCode == 200 || statusCode == 201) {
				return true;
			}
			else {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException exception = new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				if(json.has("errors")) {
					JSONArray errorArray = json.optJSONArray("errors");
					exception.setCustomErrorCode(errorArray.optJSONObject(0).optString("code"));
				}
				// As in the image upload, a response without "message" makes getString throw, and
				// this becomes UNKNOWN_ERROR.
				exception.setErrorMessage(json.getString("message"));
				throw exception;
			}
		}
		catch(ZohoOneException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	/**
	 * Builds the query string in a fixed order: caller params, optional iscsignature,
	 * current_user, optional ticket, then servicename last with no trailing '&'. For url U, params
	 * a=1 and a non-OAuth ticket T, the request goes to
	 * U?a=1&current_user=Z&ticket=T&servicename=N, with iscsignature=S added when enabled. Params
	 * are appended as given, so callers must encode the values themselves.
	 */
	public static String getResponseAsString(String url, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		// '?' is always appended, and every part before servicename ends in '&', so the query is
		// well formed even when params is null.
		StringBuilder urlSB = new StringBuilder(url).append('?');

		String overrideMethod = null;
		// Any method other than GET and POST goes out as POST with the real verb in
		// X-HTTP-Method-Override; for example "PUT" becomes POST with the header value PUT. method
		// must not be null.
		if (!method.equals("GET") && !method.equals("POST")) {
			overrideMethod = method;
			method = "POST";
		}

		// Params are copied verbatim with no encoding.
		if (params != null && !params.isEmpty()) {
			urlSB.append(params).append('&');
		}

		String iscSignature = null;
		// If signing fails the request goes out unsigned. The signature is put in the query only
		// when the config flag is on, but it is always sent as a header when signing worked.
		if (includeISCSign) {
			try {
				iscSignature = SecurityUtil.sign();
				if (AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue()) {
					urlSB.append("iscsignature=").append(iscSignature).append('&');
				}
			}
			catch (Exception e) {
				// ignore
				LOGGER.log(Level.FINE, null, e);
			}
		}
		
		if (IAMUtil.getCurrentActualUser() != null) {
			urlSB.append("current_user=").append(IAMUtil.getCurrentActualUser().getZuid()).append('&');
		}

		boolean foundTicket = false;
		if(isAuthRequired && IAMUtil.getCurrentTokenType() != null) {
			foundTicket = appendTicketParam(urlSB);
		}

		// Last parameter, with no trailing '&'.
		urlSB.append("servicename=").append(IAMProxy.getServiceName());

		HttpURLConnection connection = null;
		OutputStream os = null;
		try {
			connection = (HttpURLConnection) new URL(urlSB.toString()).openConnection();
			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE, "Connecting to {0}", urlStr);
			connection.setRequestMethod(method);

			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120_000);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (overrideMethod != null) {
				connection.setRequestProperty("X-HTTP-Method-Override", overrideMethod);
			}

			if (iscSignature != null) {
				// System authorization header carrying the ISC signature
				connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			}

			// Reached only when no query ticket was added, so a request carries at most one of
			// ticket parameter or bearer header.
			if (isAuthRequired && !foundTicket) {
				foundTicket = appendTicketToHttpURLConnection(connection);
			}

			if (isAuthRequired && !foundTicket) {
				LOGGER.log(Level.FINE, "Request might needs to be authenticated but couldn't find any ticket", url);
			}

			// Outside a servlet request no IP headers are sent. Inside one, the client IP is
			// forwarded along with its signature, and X-MDM-Token is copied when the incoming
			// request has it.
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null) {
				String remoteIp = IAMUtil.getRemoteUserIPAddress(currentRequest);
				// Forward the remote user IP
				connection.addRequestProperty("X-Forwarded-For", remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP", remoteIp);
				connection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(currentRequest));

				if(IAMUtil.isValid(currentRequest.getHeader("X-MDM-Token"))) {
					connection.addRequestProperty("X-MDM-Token", currentRequest.getHeader("X-MDM-Token"));
				}
			}
			
			// A body is written only for POST, including overridden verbs. Data passed with GET is
			// ignored.
			if (method.equals("POST") && data != null) {
				os = connection.getOutputStream();
				os.write(data.toString().getBytes());
				os.flush();
			}

			connection.connect();
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE, "URL : {0}, Response Code : {1}", new Object[] { urlStr, responseCode });
			// For non-2xx codes the error stream's body is returned instead of throwing, so
			// callers can still parse status_code; for example getIntegrationDetails turns a 404
			// body into null.
			if (responseCode < 200 || responseCode >= 300) {
				return AccountsUtil.convertToString(connection.getErrorStream());
			}
			else {
				return AccountsUtil.convertToString(connection.getInputStream());
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Only the request body stream is closed; the response stream is consumed by
			// convertToString.
			RESTUtil.safeClose(os);
		}
	}
	
	/**
	 * GET shortcut with no body.
	 */
	public static String getResponseAsString(String url, String params, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		return getResponseAsString(url, params, "GET", null, includeISCSign, isAuthRequired);
	}
	
	/**
	 * Returns Zoho One API Base URL from {@link AccountsConfiguration#ZOHOONE_INTERNAL_SERVER_URL}.
	 * 
	 * @return
	 */
	public static String getZohoOneAPIBaseURL() {
		String zoInternalURL = null;
		if (zoInternalURL == null) {
			zoInternalURL = (String) AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue();
		}
		// Reads the configured internal server URL on every call and appends "/api/v1".
		return zoInternalURL + "/api/v1";
	}
	
	/**
	 * Matches the tail of the default base ("/api/v1" plus "/internal"), so an override host and
	 * the default lead to the same paths.
	 */
	public static String getZohoOneInternalAPIURLSuffix() {
		return "/api/v1/internal";
	}
	
	/**
	 * Returns ZohoONE launcher library URL for the given org, zaaid and app name.
	 * 
	 * @param zoOrg
	 * @param zaaid
	 * @param appName
	 * @return
	 * @throws ZohoOneException
	 */
	public static String getZohoOneLauncherURL(ZohoOneOrg zoOrg, String zaaid, String appName) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getOrgId();
		// Uses the public ZOHOONE_SERVER_URL, not the internal API base. With appName "crm", org
		// id 5 and zaaid "7" the result ends in "/zd/library.js?app_name=crm&org_id=5&zaaid=7";
		// values are not encoded.
		StringBuilder launcherURLSB = new StringBuilder().append(AccountsConfiguration.ZOHOONE_SERVER_URL.getValue().toString());
		launcherURLSB.append("/zd/library.js");
		launcherURLSB.append("?app_name=").append(appName).append("&org_id=").append(orgId).append("&zaaid=").append(zaaid);
		return launcherURLSB.toString();
	}

	public static String getUnifiedUIURL(ZohoOneOrg zoOrg, String appName) throws Exception
	{
		// Null when the org is missing or the app is unsupported. optString returns "" rather than
		// null when the property is absent.
		boolean unifiedUISupported = zoOrg != null && zoOrg.isUnifiedUISupported(appName);
		if(unifiedUISupported)
		{
			JSONObject systemProperties = getSystemProperties(appName);
			if(systemProperties != null)
			{
				return systemProperties.optString("unified_ui_library_url");
			}
		}
		return null;
	}
	
	public static String getServiceCommunicationLibURL(String appName) throws Exception
	{
			// Same lookup as getUnifiedUIURL without the org check. A missing property gives "",
			// and null is returned only when no system properties were ever fetched.
			JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);
			if(systemProperties != null)
			{
				return systemProperties.optString("service_communication_library_url");
			}
		return null;
	}
	/**
	 * Returns Zoho One Internal API Base URL.
	 * 
	 * @return
	 */
	public static String getZohoOneInternalAPIBaseURL() {
		return getZohoOneAPIBaseURL() + "/internal";
	}

	/**
	 * Util method to return whether the specified user is allowed to join a service which uses ZOHO product(s).
	 * <br><br>
	 * If the user is not allowed to join, it will return the ZohoOne redirect URL specifying the reason.
	 * Otherwise will return null.
	 * <br><br>
	 * Services can call this API if they want the ZohoOne signup URL for the user to be sent for redirection
	 * if the user is not allowed to join/signup.
	 * 
	 * @param zuid
	 * @param serviceName
	 * @param serviceZaaid
	 * @return
	 * @throws ZohoOneException
	 */
	public static String isAllowedToJoin(long zuid, String serviceName, long serviceZaaid) throws ZohoOneException {
		// Restricts the check to joining the given service org, for example
		// "filter_allowed_to_join=true&filter_zaaid=9". A null return means allowed or not
		// checked.
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, "filter_allowed_to_join=true&filter_zaaid="+serviceZaaid);
		return processAllowedToCreateResponse(zuid, respJson);
	}
	/**
	 * 
	 * @param zuid
	 * @param serviceName
	 * @param customSignupURL
	 * 
	 * Enter URL in decoded format
	 * @return
	 * @throws ZohoOneException
	 */
	public static String isAllowedToCreateWithCustomURL(long zuid, String serviceName, String customSignupURL) throws ZohoOneException, Exception {
		// The custom URL is encoded once here so it travels as a single parameter value.
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, "signup_url="+IAMEncoder.encodeURL(customSignupURL));
		return processAllowedToCreateResponse(zuid, respJson);
	}
	/**
	 * Util method to return whether the specified user is allowed to create an account for a service which uses ZOHO product(s).
	 * <br><br>
	 * If the user is not allowed to create, it will return the ZohoOne redirect URL specifying the reason.
	 * Otherwise will return null.
	 * <br><br>
	 * Services can call this API if they want the ZohoOne signup URL for the user to be sent for redirection
	 * if the user is not allowed to signup.
	 * 
	 * @param zuid
	 * @param serviceName
	 * @return
	 * @throws ZohoOneException
	 */
	public static String isAllowedToCreate(long zuid, String serviceName) throws ZohoOneException {
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, null);
		return processAllowedToCreateResponse(zuid, respJson);
	}

	/**
	 * Util method to return 'allowedtocreate' information as {@code JSONObject} instance for specified user and service.
	 * Null will be returned if the user is not allowed to create/signup for the service which uses ZOHO product(s).
	 * 
	 * @param zuid
	 * @param serviceName
	 * @return JSONObject instance or Null
	 * @throws ZohoOneException
	 */
	public static JSONObject _isAllowedToCreateAsJson(long zuid, String serviceName) throws ZohoOneException {
		// A null answer means no check applied, so a synthetic allowed object is returned. A check
		// that denies gives null; an allowing one returns the server's object.
		JSONObject respJson = isAllowedToCreate(zuid, serviceName, null);
		if(respJson == null) {
			// No check applies to this user and service, so the user is allowed.
			return new JSONObject().put("is_allowed", true);
		}
		boolean isAllowed = respJson.optBoolean("is_allowed");
		if(isAllowed) {
			return respJson;
		}
		return null;
	}
	/**
	 * Returns null, with no request, when the check is switched off in config, when the service is
	 * in the skip list, or when the user has no org and the service is not force-listed. Otherwise
	 * it returns the server's "allowedtocreate" object.
	 */
	public static JSONObject isAllowedToCreate(long zuid, String serviceName, String params) throws ZohoOneException {
		try
		{
			if(!AccountsConfiguration.ZOHOONE_CHECK_ALLOWD_TO_SIGNUP.toBooleanValue())
			{
				return null;
			}
			// serviceName must be non-null; a null name throws NullPointerException here, which
			// surfaces as UNKNOWN_ERROR.
			if(AccountsConfiguration.ZOHOONE_SKIP_ALLOWED_TO_CREATE_CHECK.checkCommaSpearatedList(serviceName.toLowerCase(), false))
			{
				return null;
			}
			long zoid = IAMProxy._getIAMInstance().getUserAPI().getZOID(zuid);
			boolean forceAllowedToCreateCheck = false;
			
			// Users with no org (zoid -1) are checked only for services in the force list.
			if(zoid == -1)
			{
				// Called to refresh forceAllowedToCreateCheckApps; the returned object is not
				// needed.
				getSystemProperties(serviceName);
				if(systemProperties != null && forceAllowedToCreateCheckApps != null)
				{
					forceAllowedToCreateCheck = forceAllowedToCreateCheckApps.contains(serviceName.toLowerCase());
				}
			}
		
			if(zoid == -1 && !forceAllowedToCreateCheck)
			{
				return null;
			}
			
			String apiURL = getAllowedToCreateURL(zuid);
			// With params "filter_zaaid=9" and service "crm" the query becomes
			// "filter_zaaid=9&filter_appname=crm".
			params = (params != null ? params + "&" : "") + "filter_appname=" + serviceName;
			// GET with the ISC signature but without the caller's ticket.
			String responseStr = getResponseAsString(apiURL, params, true, false);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Params : {1} Response : {2}", new Object[]{apiURL, params, responseStr});	
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			if(statusCode != 200) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			
			// Null when the response has no such object, and callers then treat the user as
			// allowed.
			return responseJSON.optJSONObject("allowedtocreate");
		}
		catch(ConnectException ex)
		{
			// A refused connection is only logged louder here; it is wrapped as UNKNOWN_ERROR like
			// any other failure.
			LOGGER.log(Level.WARNING, "Connection Refused Exception in isAllowedToCreate method. ZUID : "+zuid, ex);
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
		catch (Exception e) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Confirm pending users to active state. 
	 * 
	 * @param zoOrg ZOHOONE Org
	 * @param appName Source service name
	 * @param zsoid Source org ZAAID
	 * @param emailId Email ID of user
	 * @param params Other params like usertype,zuid,confirmed_user
	 * @return
	 * @throws ZohoOneException
	 */
	public static JSONObject confirmPendingUser(ZohoOneOrg zoOrg, String appName, long zsoid, String emailId, JSONObject params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getOrgId();
		if(orgId == -1 || zsoid == -1 || emailId == null)
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + orgId + "/confirmpendingusers";
			JSONObject resourceJson = new JSONObject();

			resourceJson.put("app_name", appName);
			// zaaid is sent as a string in this body.
			resourceJson.put("zaaid", String.valueOf(zsoid));
			resourceJson.put("email_id", emailId);
			if (params != null) {
				resourceJson.putOpt("other_info", params);
			}
			JSONObject dataJSON = new JSONObject().put("confirmpendingusers", resourceJson);
			// POST with the caller's credential attached.
			String responseStr = getResponseAsString(apiURL, null, "POST", dataJSON, true, true);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, JSON : {1} Response : {2}", new Object[]{apiURL, dataJSON, responseStr});

			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode=AccountsUtil.getInt(responseJSON.opt("status_code"));
			LOGGER.log(Level.FINE, "ZSOID :{0}, Response JSON : {1}", new Object[]{zsoid,responseJSON});

			// Only 201 is success. Other codes throw INVALID_API_RESPONSE with the first error
			// code and the full response attached.
			if (statusCode != 201) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return responseJSON.optJSONObject("confirmpendingusers");
		}
		catch(Exception e) {
			// Plays the part of a separate catch clause, so ZohoOneException is not rewrapped as
			// UNKNOWN_ERROR.
			if(e instanceof ZohoOneException)
				throw (ZohoOneException)e;
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Add user to ZohoOne Org.
	 * 
	 * @param zoOrg
	 * @param appName
	 * @param zaaid
	 * @param emailId
	 * @param firstName
	 * @param lastName
	 * @param otherParams Other params like usertype
	 * @return
	 * @throws ZohoOneException
	 */
	public static JSONObject addUser(ZohoOneOrg zoOrg, String appName, long zaaid, String emailId, String firstName, String lastName, JSONObject otherParams) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getOrgId();
		if(orgId == -1 || zaaid == -1 || emailId == null)
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}
		
		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + orgId + "/addusers";
			// When given, the caller's otherParams object itself becomes the body, so it keeps the
			// email and name keys written below.
			JSONObject resourceJson = otherParams != null ? otherParams : new JSONObject();

			resourceJson.put("email_id", emailId);
			resourceJson.put("first_name", firstName);
			resourceJson.put("last_name", lastName);

			JSONObject dataJSON = new JSONObject().put("addusers", resourceJson);

			// zaaid and app name go in the query, not the body; the values are not encoded.
			StringBuilder urlParamsSB = new StringBuilder().append("&zaaid=").append(zaaid).append("&x_app_name=").append(appName);
			String responseStr = getResponseAsString(apiURL, urlParamsSB.toString(), "POST", dataJSON, true, true);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, JSON : {1} Response : {2}", new Object[]{apiURL, dataJSON, responseStr});

			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode=AccountsUtil.getInt(responseJSON.opt("status_code"));
			LOGGER.log(Level.FINE, "ZSOID :{0}, Response JSON : {1}", new Object[]{zaaid,responseJSON});

			// Only 201 is success, as in confirmPendingUser.
			if (statusCode != 201) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				ZohoOneException zex = new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
				if(responseJSON.has("errors")) {
					zex.setCustomErrorCode(responseJSON.optJSONArray("errors").optJSONObject(0).optString("code"));
				}
				zex.setErrorInfo(responseJSON);
				throw zex;
			}
			return responseJSON.optJSONObject("addusers");
		}
		catch(Exception e) {
			if(e instanceof ZohoOneException)
				throw (ZohoOneException)e;
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		}
	}
 
	public static JSONObject getUsers(ZohoOneOrg zoOrg, String appName,Boolean isActive,String userType,int page,int perPage, JSONObject params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}

		long orgId = zoOrg.getOrgId();
		// page and perPage must both be at least 1.
		if(orgId == -1 || appName == null || page <= 0 || perPage <= 0)
		{
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}

		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + orgId + "/users";

			StringBuilder paramsBuilder = new StringBuilder();
			// Null isActive means no status filter. With isActive false, userType "admin", page 2
			// and perPage 50 the query is
			// "filter_status=inactive&filter_usertype=admin&page=2&per_page=50".
			if(isActive != null)
			{
				paramsBuilder.append("filter_status=").append(isActive ? "active" : "inactive").append("&");
			}
			if(userType != null)
			{
				paramsBuilder.append("filter_usertype=").append(userType).append("&");
			}
			paramsBuilder.append("page=").append(page).append("&per_page=").append(perPage);
			String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, true);

			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{apiURL, responseStr});

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			// 404 gives null rather than an empty list.
			if(statusCode == 404)
			{
				return null;
			}
			else if (statusCode != 200) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				// Only the users array is passed back. If it is missing, putOpt skips the key and
				// an empty object is returned.
				JSONArray users = json.optJSONArray("users");
				JSONObject usersJson = new JSONObject().putOpt("users", users);
				return usersJson;
			}
		}
		catch(ZohoOneException e)
		{
			throw e;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	/**
	 * Returns a boolean value indicating whether a custom app is published in ZohoOne Org.
	 * 
	 * @param zoOrg
	 * @param customAppId
	 * @return
	 * @throws ZohoOneException
	 */
	public static boolean isCustomAppPublishedInZO(ZohoOneOrg zoOrg, String customAppId) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		
		if (bundleId == -1 || customAppId == null) {
			throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
		}

		try {
			// customAppId is appended unencoded as a path segment.
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + bundleId + "/appaccounts/" + customAppId;
			String responseStr = getResponseAsString(apiURL, null, true, true);

			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));

			// Custom app is not published
			if(statusCode == 404)
			{
				// Any other non-200 code throws INVALID_API_RESPONSE instead of returning false.
				return false;
			}
			else if (statusCode != 200) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] { statusCode, json });
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				return true;
			}
		}
		catch (ZohoOneException e) {
			throw e;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	
	public static List<String> getCustomApps(ZohoOneOrg zoOrg) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long bundleId = zoOrg.getOrgId();
		String bundleName = zoOrg.getAccountType();
		
		if (bundleId == -1 || bundleName == null) {
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}

		try {
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + bundleId + "/appaccounts";
			StringBuilder paramsBuilder = new StringBuilder();
			// Asks the server to list only the org's custom apps.
			paramsBuilder.append("filter_custom_apps=true");
			String responseStr = getResponseAsString(apiURL, paramsBuilder.toString(), true, true);
			
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Response: {1}", new Object[] {apiURL, responseStr});
			
			JSONObject json = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(json.opt("status_code"));
			
			// 404 and a missing array both give null; an empty array gives an empty list.
			if(statusCode == 404)
			{
				return null;
			}
			else if (statusCode != 200) {
				LOGGER.log(Level.WARNING, "Invalid API Response. Status Code : {0}, Response: {1}", new Object[] {statusCode, json});
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			else {
				JSONArray appAccounts = json.optJSONArray("appaccounts");
				if(appAccounts == null)
				{
					return null;
				}
				List<String> customApps = new ArrayList<>();
				for(int i = 0; i < appAccounts.length(); i++)
				{
					// Collects each app account's zaaid as text ("" when absent). An entry that is
					// not an object throws here and surfaces as UNKNOWN_ERROR.
					customApps.add(appAccounts.optJSONObject(i).optString("zaaid"));
				}
				return customApps;
			}
		}
		catch(ZohoOneException e)
		{
			throw e;
		}
		catch(Exception ex) {
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, ex);
		}
	}
	
	/**
	 * Adds non-OAuth tickets to the query: "authtoken=" when an ISC ticket hash exists, otherwise
	 * "ticket=". It also appends when the token type is null but a ticket exists. The return value
	 * tells the caller whether a credential went in.
	 */
	public static boolean appendTicketParam(StringBuilder urlSB) {
		if(IAMUtil.getCurrentTokenType() != TokenType.OAUTHTOKEN && IAMUtil.getCurrentTicket() != null) {
			String ticketParamName = IAMUtil.getCurrentISCTicketHash() != null ? "authtoken=" : "ticket=";
			urlSB.append(ticketParamName + IAMUtil.getCurrentTicket()).append("&");
			return true;
		}
		return false;
	}
	
	/**
	 * Counterpart of appendTicketParam: only OAuth tickets go in, as an "Authorization: Bearer"
	 * header.
	 */
	public static boolean appendTicketToHttpURLConnection(HttpURLConnection connection) {
		if(connection == null) return false;
		if(IAMUtil.getCurrentTokenType() == TokenType.OAUTHTOKEN && IAMUtil.getCurrentTicket() != null) {
			connection.addRequestProperty("Authorization", "Bearer " + IAMUtil.getCurrentTicket());
			return true;
		}
		return false;
	}
	
	/**
	 * The next getZohoOneOrgByOrgId call fetches again, and no stale fallback remains for that
	 * org.
	 */
	public static void removeFromZohoOneOrgCache (long zaaid) {
		ZOHO_ONE_ORG_CACHE.remove(zaaid);
	}
	
	/**
	 * Passing zuid -1 drops every cached user of the org; any other zuid removes just that user.
	 */
	public static void removeUnifiedUICache (long orgId, long zuid) {
		if(UNIFIEDUI_OLD_VERSION.containsKey(orgId))
		{
			if(zuid != -1)
			{
				Map<Long, Boolean> map = UNIFIEDUI_OLD_VERSION.get(orgId);
				if(map != null && map.containsKey(zuid))
				{
					map.remove(zuid);
				}
			}
			else {
				UNIFIEDUI_OLD_VERSION.remove(orgId);
			}
		}
	}

	/**
	 * Tries the SSO cache first, then asks the server's ssochecker. It appends the encoded
	 * redirect URL as "serviceurl" to the returned plain URL. Null means no SSO for this org and
	 * app.
	 */
	public static String getSSOUrl(ZohoOneOrg zoOrg, String appName, long zaaid, String redirectURL, String params) throws ZohoOneException {
		if(zoOrg == null)
		{
			throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
		}
		long orgId = zoOrg.getOrgId();
		try
		{
			// This exception is thrown inside the try, so the final catch wraps it and callers see
			// UNKNOWN_ERROR with it as the cause.
			if(!IAMUtil.isValid(appName) || orgId == -1 || zaaid == -1 || !IAMUtil.isValid(redirectURL))
			{
				throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
			}
			
			String ssoCacheKey = getSSOCacheKey(orgId, appName);
			String ssoURL = null;

			if(ZohoOneUtil.isInMemoryCacheEnabled()) {
				// Cache is read only when in-memory caching is enabled.
				JSONObject ssoData = SSO_DATA_CACHE.containsKey(ssoCacheKey) ? SSO_DATA_CACHE.get(ssoCacheKey) : null;
				if(IAMUtil.isValid(ssoData)) {
					// Kept even when the entry has expired, so a 502 or 503 below can fall back to
					// it.
					ssoURL = ssoData.optString("plain_url_to_redirect");
					// SSO URL Exists in cache - Use it.
					if(!isCacheExpired(AccountsUtil.getLong(ssoData.opt("validated_time"))))
					{
						// Cached plain URL P and redirect R give "P&serviceurl=" plus the encoded
						// R. A fresh 404 placeholder has no plain URL.
						return IAMUtil.isValid(ssoURL) ? (ssoURL + "&serviceurl=" + IAMEncoder.encodeURL(redirectURL)) : null;
					}
				}
			}
			
			String apiURL = getZohoOneInternalAPIBaseURL(zoOrg) + "/serviceinteg/orgs/" + orgId + "/ssochecker";
			// Values after the caller's params: app name and zaaid unencoded, redirect URL
			// encoded.
			params = (params != null ? params + "&" : "") + "filter_app_name=" + appName + "&filter_redirect_url=" + IAMEncoder.encodeURL(redirectURL) + "&filter_zaaid=" + zaaid;
			// GET with the ISC signature but without the caller's ticket.
			String responseStr = getResponseAsString(apiURL, params, true, false);
			LOGGER.log(Level.FINER, "Response received from ZohoOne. API URL : {0}, Params : {1} Response : {2}", new Object[]{apiURL, params,responseStr});
			
			JSONObject responseJSON = new JSONObject(responseStr);
			int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
			if(statusCode == 502 || statusCode ==503)
			{
				LOGGER.log(Level.WARNING, "HTTP Connection Exception skipped for getSSOUrl method. Status Code : {0}, orgId : {1}", new Object[] {statusCode, orgId});
				// Returns the stale plain URL as cached, without the serviceurl part, or null if
				// there is none.
				return IAMUtil.isValid(ssoURL) ? ssoURL : null;
			}
			else if(statusCode == 404)
			{
				// Stores a placeholder so a repeat call within two minutes answers from cache
				// instead of asking again.
				JSONObject ssoResponse = new JSONObject();
				ssoResponse.putOpt("validated_time", System.currentTimeMillis());
				SSO_DATA_CACHE.put(ssoCacheKey, ssoResponse);

				return null;
			}
			else if (statusCode != 200) {
				LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
				throw new ZohoOneException(ErrorCode.INVALID_API_RESPONSE);
			}
			JSONArray ssoCheckerArr = responseJSON.optJSONArray("ssochecker");
			// Only the first checker result is used. A missing array throws here and surfaces as
			// UNKNOWN_ERROR.
			JSONObject ssoResponse = ssoCheckerArr.optJSONObject(0);

			if(ZohoOneUtil.isInMemoryCacheEnabled()) {
				ssoResponse.putOpt("validated_time", System.currentTimeMillis());
				SSO_DATA_CACHE.put(ssoCacheKey, ssoResponse);
			}
			
			return ssoResponse.optString("plain_url_to_redirect") + "&serviceurl=" + IAMEncoder.encodeURL(redirectURL);
		}
		catch(ConnectException ex)
		{
			// A refused connection gives null (no SSO), not an exception.
			LOGGER.log(Level.WARNING, "Connection Refused Exception skipped for getSSOUrl method. orgId : "+orgId, ex);
			return null;
		}
		catch(Exception e)
		{
			throw new ZohoOneException(ErrorCode.UNKNOWN_ERROR, e);
		}
	}
	
	/**
	 * Org id 42 and app "crm" give the key "42_crm".
	 */
	private static String getSSOCacheKey(long orgId, String appName) {
		StringJoiner strJoiner = new StringJoiner("_");
		strJoiner.add(String.valueOf(orgId));
		strJoiner.add(appName);
		return strJoiner.toString();
	}
	
	/**
	 * Null means allowed or not checked. Otherwise it returns the server's redirect_url, or "" if
	 * the response has none.
	 */
	private static String processAllowedToCreateResponse(long zuid, JSONObject respJson) {
		if (respJson == null) {
			return null;
		}
		boolean isAllowed = respJson.optBoolean("is_allowed");
		if(isAllowed) {
			return null;
		}
		// The full response is logged only at FINE; at the default level just the zuid is logged.
		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "{0} user is not allowed to create account. Response JSON : {1}", new Object[]{zuid, respJson});
		}
		else {
			LOGGER.log(Level.INFO, "{0} user is not allowed to create account.", zuid);
		}
		return respJson.optString("redirect_url");
	}

}
