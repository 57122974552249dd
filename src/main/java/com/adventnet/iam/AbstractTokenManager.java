/*
 * Base for the token managers: it holds the ticket, the service and portal it is checked against,
 * and what it reads from the HTTP request. init lowercases the service name and, when a request is
 * given, copies scopes, operation, remote IP and MDM token from the request's "urlrule"
 * ActionRule. Static feature flags are read lazily from IAMProxy properties the first time any of
 * them is asked for. Cache clearing is static: clearAllTokenCache strips a key down to its raw
 * ticket and, through the TokenValidationMarker table, reflectively calls each matching manager
 * class's static clearCache(String, boolean).
 */
package com.adventnet.iam;

import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractTokenManager {
	
	static final Logger LOGGER = Logger.getLogger(AbstractTokenManager.class.getName());
	protected static final int MAX_ENTRIES = 5000;
	protected static final int EVICTION_BATCH_SIZE = 500;
	protected static final int TICKET_CACHE_VALIDITY = 1000 * 60 * 10;
	public static final String INTERNAL_CACHABLE_EXTENSION = "_int";

	/**
	 * A null value means the property has not been read yet; the first getter call fills all the
	 * flags at once.
	 */
	private static Boolean newFlowDefault = null;
	private static Boolean isProxyService = null;
	private static Boolean mdmTokenSecretValidation = null;

	public static boolean isNewFlowDefault() {
		if (newFlowDefault == null) {
			initServiceInstance();
		}
		return newFlowDefault;
	}

	public static boolean isProxyService() {
		if (isProxyService == null) {
			initServiceInstance();
		}
		return isProxyService;
	}

	public static boolean isOnlyMDMSecretValidationEnabled() {
		if(mdmTokenSecretValidation == null) {
			initServiceInstance();
		}
		return mdmTokenSecretValidation;
	}
	
	/**
	 * Runs under the class lock and also overwrites isMultiScopedAPIEnabled, which defaults to
	 * "true" here, unlike the other three.
	 */
	private static synchronized void initServiceInstance() {
		newFlowDefault = Boolean.parseBoolean(IAMProxy.getProperty("oauth.new.token.management", "false"));
		isProxyService = Boolean.parseBoolean(IAMProxy.getProperty("is.oauth.proxy.service", "false"));
		mdmTokenSecretValidation = Boolean.parseBoolean(IAMProxy.getProperty("mdm.token.secret.validation.as.default", "false"));
		isMultiScopedAPIEnabled = Boolean.parseBoolean(IAMProxy.getProperty("multi.scope.api.enabled", "true"));
	}

	protected String ticket;
	String serviceName;
	String clientPortalZaid;

	private HttpServletRequest request;
	private String ipAddress = null;
	private boolean isTicketValidated = false;

	protected AccountsConstants.DeviceVerificationMode vMode = AccountsConstants.DeviceVerificationMode.IP_ADDRESS;

	protected OAuthTokenManager.OAuthScopeOperation ops;
	protected List<String> oAuthUserScope;
	protected List<String> oAuthOrgScope;
	protected ActionRule rule;
	/**
	 * Static and shared by all instances; setInternalRequest only ever sets it to true.
	 * clearAllTokenCache reads it to decide whether "_int" keys need clearing too.
	 */
	public static boolean isIAM2InvokerUsed = false;
	public static boolean isMultiScopedAPIEnabled = true;
	protected boolean isInvokerIAM2Call = false;
	private String mdmToken = null;

	public AbstractTokenManager(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * The service name is lowercased, so a null serviceName throws NullPointerException. A null
	 * request skips initRequestAttributes, leaving the scopes, IP and MDM token unset.
	 */
	public void init(String serviceName, String clientPortalZaid, HttpServletRequest request) {
		this.serviceName = serviceName.toLowerCase();
		this.clientPortalZaid = clientPortalZaid;
		this.request = request;
		if (request != null) {
			initRequestAttributes();
		}
	}

	/**
	 * Everything here depends on the "urlrule" attribute. Without it, ipAddress stays null, so
	 * getRemoteIp returns null unless setRequestIp is called.
	 */
	private void initRequestAttributes() {
		rule = (ActionRule) request.getAttribute("urlrule");
		if (rule != null) {
			List<String> oAuthScopeList = rule.getOAuthScopeList();
			List<String> orgAuthScopeList = rule.getOrgOAuthScopeList();
			oAuthUserScope = oAuthScopeList != null ? oAuthScopeList : null;
			oAuthOrgScope = orgAuthScopeList != null ? orgAuthScopeList : null;
			ops = OAuthTokenManager.OAuthScopeOperation.getValue(rule.getOperationType());
			ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
			setMdmToken(getHeader("X-MDM-Token"));
		}
	}

	/**
	 * Wraps each single scope in a one-element list, so a null argument gives a list that holds
	 * null rather than a null list.
	 */
	protected void initRequestAttributes(String oAuthUserScope, String oAuthOrgScope, OAuthTokenManager.OAuthScopeOperation ops) {
		List<String> userScopeList = new ArrayList<String>();
		userScopeList.add(oAuthUserScope);
		List<String> orgScopeList = new ArrayList<String>();
		orgScopeList.add(oAuthOrgScope);
		this.oAuthUserScope = userScopeList;
		this.oAuthOrgScope = orgScopeList;
		this.ops = ops;
	}

	/**
	 * Example: "abc" stays "abc", and an internal call gives "abc_int"; subclasses add their own
	 * extension before "_int".
	 */
	public String getCachableToken() {
		if (isInvokerIAM2Call) {
			return new StringBuilder(ticket).append(INTERNAL_CACHABLE_EXTENSION).toString();
		}
		return ticket;
	}

	public String getThreadLocalTicket() {
		return this.ticket;
	}

	/**
	 * A false argument does nothing, so neither flag can be turned back off.
	 */
	public void setInternalRequest(boolean isInternalRequest) {
		if (isInternalRequest) {
			isIAM2InvokerUsed = true;
			isInvokerIAM2Call = isInternalRequest;
		}
	}

	public String getClientPortalZaid() {
		return clientPortalZaid;
	}

	protected abstract VO getTicketObj() throws IAMException;

	protected abstract VO loadTicketObj() throws IAMException;

	public abstract void isRequestAllowed(VO ticketObj) throws IAMException;

	protected abstract VO loadServiceBasedInfo(VO ticketObj) throws IAMException;

	public abstract VO fetchTicket() throws IAMException;

	public void isAPIAllowed(VO ticketObj) throws IAMException {}

	public void handleCustomHeaderAction(VO ticketObj) throws IAMException {}

	public abstract IAMUtil.TokenType getTokenType();

	public abstract void auditRelatedInfo(VO ticketObj);

	public abstract String getCacheableExtension();

	public abstract String getAuditableTicket();

	public boolean isCacheExpired(long startTime) {
		return TicketManager.isCacheExpired(startTime);
	}

	public String getRemoteIp() {
		return ipAddress;
	}

	/**
	 * Each entry names a manager class by its qualified name for reflective cache clearing.
	 * isPrimitive marks classes whose internal ("_int") entries are also cleared. isAPIKeyBased
	 * splits API-key managers from the rest.
	 */
	public enum TokenValidationMarker {
		NORMAL("com.adventnet.iam.NormalOAuthTokenManager", true), JWT("com.adventnet.iam.JWTOAuthTokenManager", true), APIKEY("com.adventnet.iam.APIKeyManager", true, true), CUSTOM("com.adventnet.iam.CustomOAuthTokenManager"), PARENT_CHILD("com.adventnet.iam.ParentChildOAuthTokenManager"),PARENT_CHILD_API("com.adventnet.iam.ParentChildApiKeyManager",false,true);

		public String getClassPath() {
			return classPath;
		}

		public boolean isPrimitive() {
			return isPrimitive;
		}
		
		public boolean isAPIKeyBased() {
			return isAPIKeyBased;
		}

		private String classPath;
		private boolean isPrimitive = false;//to clear for iam2 also
		private boolean isAPIKeyBased = false;// EX: Parent Child APIKey - This is api Key based , to clear only for this class and not for normal
		TokenValidationMarker(String classPath) {
			this.classPath = classPath;
		}

		TokenValidationMarker(String classPath, boolean isPrimitive) {
			this(classPath);
			this.isPrimitive = isPrimitive;
		}
		
		TokenValidationMarker(String classPath, boolean isPrimitive,boolean isAPIKeyBased) {
			this(classPath, isPrimitive);
			this.isAPIKeyBased = isAPIKeyBased;
		}
	}

	
	/**
	 * Locks on the interned string so that concurrent clears of the same key run one at a time.
	 * Example: "abc_api_int" has "_api" in it, so it is treated as API-key based and reduced to
	 * "abc". Normal entries are cleared first, then internal entries if any internal call has been
	 * seen. Failures are logged at INFO and not rethrown.
	 */
	public static void clearAllTokenCache(String token) {

		synchronized (token.intern()) {
			try {
				boolean isAPIKeyBased = token.contains(APIKeyManager.API_SUFIX);
				token = token.split("_")[0];
				clearCacheForAllTokenTypes(token, isAPIKeyBased, false);
				if (isIAM2InvokerUsed) {
					clearCacheForAllTokenTypes(token, isAPIKeyBased, true);
				}
			} catch (Exception e) {
				LOGGER.log(Level.INFO,"Exception while clearing token ",e);
			}
		}
	}

	/**
	 * Example: an API-key ticket on the internal pass matches only APIKEY, because
	 * PARENT_CHILD_API is not primitive. A non-key ticket matches NORMAL, JWT, CUSTOM and
	 * PARENT_CHILD on the normal pass, and only NORMAL and JWT on the internal pass.
	 */
	public static void clearCacheForAllTokenTypes(String token, boolean isAPIKeyBased, boolean isIAM2InvokerUsed) {
		for (TokenValidationMarker cl : TokenValidationMarker.values()) {
			if (isIAM2InvokerUsed && !cl.isPrimitive()) {
				continue;
			}
			if (isAPIKeyBased && !cl.isAPIKeyBased) {
				continue;
			}
			if (!isAPIKeyBased && cl.isAPIKeyBased) {
				continue;
			}

			try {
				Class<?> clazz = Class.forName(cl.getClassPath());
				// getDeclaredMethod finds only a static clearCache(String, boolean) declared on
				// that class itself; a failure for one class is logged and the loop goes on to the
				// next.
				Method method = clazz.getDeclaredMethod("clearCache", new Class[] { String.class, boolean.class });
				method.invoke(null, token, isIAM2InvokerUsed);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while clearing static cache", e);
			}
		}
	}

	public static void clearAllUserCache(String zid) {
		DefaultOAuthTokenManager.clearUserCache(zid);
	}

	public boolean isTicketValidated() {
		return isTicketValidated;
	}

	protected void setTicketValidated(boolean isTicketValidated) {
		this.isTicketValidated = isTicketValidated;
	}

	public String getMdmToken() {
		return mdmToken;
	}

	public void setMdmToken(String mdmToken) {
		this.mdmToken = mdmToken;
	}

	public void setRequestIp(String requestIp) {
		this.ipAddress = requestIp;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getRequestURI() {
		if (request != null) {
			return request.getRequestURI();
		}
		return null;
	}

	/**
	 * Returns null when there is no request, so header-based values such as User-Agent become
	 * null.
	 */
	public String getHeader(String headerName) {
		if (request != null) {
			return request.getHeader(headerName);
		}
		return null;
	}
}
