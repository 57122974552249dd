/*
 * Routes internal HTTP calls posted to two fixed URIs: the library URI goes straight to
 * ZDLibraryRequestProcessor, while the handler URI is parsed into JSON request items that
 * processRequest checks and dispatches to a processor picked by each item's module. handleRequest
 * stores the current org, user and ZohoOneRepresentation in ThreadLocals and clears them in its
 * finally block, so getters such as getCurrentZohoOneUser and isUserAllowed only see values during
 * that call. Integration, client-portal and widget handlers are built lazily once and shared by
 * every caller. Other static helpers resolve AppAccounts and ServiceOrgs, check org association,
 * clear caches on Redis notifications and build redirect URLs.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.Credential;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;
import com.zoho.zohoone.widget.ZOWidgetRequestProcessor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZohoOneUtil {

    private static final Logger LOGGER = Logger.getLogger(ZohoOneUtil.class.getName());

    /**
     * Compared by exact equality in isZohoOneRequest, so a trailing slash or an extra path segment
     * makes handleRequest return false.
     */
    public static final String ZOHO_ONE_REQUEST_URI = "/_zohoone_/zohandler";
    /**
     * Compared by exact equality in isZDLibraryRequest; only this exact path is sent to
     * ZDLibraryRequestProcessor.
     */
    public static final String ZD_LIBRARY_REQUEST_URI = "/zdlibrary/handler";

    /**
     * Set by handleRequest from the request's org data and read by getCurrentZohoOneOrg and
     * getOneHandlerRequestBundleOrg; clearThreadLocalCache resets it when handleRequest finishes,
     * so it holds null between requests.
     */
    private static final ThreadLocal<ZohoOneOrg> CURRENT_ZOHO_ONE_ORG_CACHE = new ThreadLocal<>();
    /**
     * Set only when an org was also supplied; isUserAllowed dereferences it, so that method needs
     * a request that carried both org and user.
     */
    private static final ThreadLocal<ZohoOneUser> CURRENT_ZOHO_ONE_USER_CACHE = new ThreadLocal<>();
    /**
     * Lets code running under handleRequest reach the reply being built through
     * getZohoOneRepresentation.
     */
    private static final ThreadLocal<ZohoOneRepresentation> CURRENT_ZOHO_ONE_REPRESENTATION_CACHE = new ThreadLocal<>();

    /**
     * Lazily created instances shared by every thread and every ZohoOneHandler; only the
     * synchronized getters below assign them.
     */
    private static ZOIntegrationHandler zoIntegHandler = null;
    private static ZOClientPortalHandler zoClientPortalHandler = null;
    private static ZOWidgetHandler zoWidgetHandler = null;
    /**
     * Maximum entries in one item's resources array; 251 or more is rejected with
     * RESOURCE_THRESHOLD_LIMIT_EXCEEDED before any resource object is built.
     */
    private static final int BULK_OPERATION_THRESHOLD_LIMIT = 250;

    public static class AppName {

        public static final String CRM = "crm";
        public static final String PROJECTS = "projects";
        public static final String CAMPAIGNS = "campaigns";
        public static final String SURVEY = "survey";
        public static final String SALESIQ = "salesiq";
        public static final String SOCIAL = "social";
        public static final String SUPPORT = "support";
        public static final String REPORTS = "reports";
        public static final String MAIL = "mail";
        public static final String DOCS = "docs";
        public static final String TEAMDRIVE = "teamdrive";
        public static final String NOTEBOOK = "notebook";
        public static final String ORCHESTLY = "orchestly";
        public static final String PAGESENSE = "pagesense";
        public static final String FORMS = "forms";
        public static final String CREATOR = "creator";
        public static final String SIGN = "sign";
        public static final String VAULT = "vault";
        public static final String CONTACTMANAGER = "contactmanager";
        public static final String CONNECT = "connect";
        public static final String FLOW = "flow";
        public static final String SPRINTS = "sprints";
        public static final String SHOWTIME = "showtime";
        public static final String MEETING = "meeting";
        public static final String MOTIVATOR = "motivator";
        public static final String SITES = "sites";
        public static final String BOOKS = "books";
        public static final String INVOICE = "invoice";
        public static final String EXPENSE = "expense";
        public static final String INVENTORY = "inventory";
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String CHECKOUT = "checkout";
        public static final String PAYROLL = "payroll";
        public static final String ASSIST = "assist";
        public static final String PEOPLE = "people";
        public static final String RECRUIT = "recruit";
        public static final String CHAT = "chat";
        public static final String SDP = "sdpondemand";
        public static final String MDM = "mdm";
        public static final String SHEET = "sheet";
        public static final String SHOW = "show";
        public static final String WRITER = "writer";
        public static final String BACKSTAGE = "backstage";
        public static final String STORE = "store";
        public static final String WORKERLY = "workerly";
        public static final String MARKETINGHUB = "marketinghub";
        public static final String PHONEBRIDGE = "phonebridge";
        public static final String BIGIN = "bigin";
        public static final String LEARN = "learn";
        public static final String LENS = "lens";
        public static final String LANDINGPAGE = "landingpage";
        public static final String INK = "ink";
        public static final String OFFICE = "office";
        public static final String DATAPREP = "dataprep";
        public static final String BOOKINGS = "bookings";
        public static final String WORKDRIVE = "workdrive";
        public static final String CONTRACTS = "contracts";
        public static final String SALESINBOX = "salesinbox";
        public static final String BLUEPENCIL = "bluepencil";
        public static final String CALENDAR = "calendar";
        public static final String WRITERAUTOMATION = "writerautomation";
        public static final String SIGNALS = "signals";
        public static final String SITE24X7 = "site24x7";
        public static final String CLOUDSPEND = "cloudspend";
        public static final String STATUSIQ = "statusiq";
        public static final String COMMERCE = "commerce";
        public static final String TEAMINBOX = "teaminbox";
        public static final String TASKS = "tasks";
        public static final String TRAINERCENTRAL = "trainercentral";
        public static final String THRIVE = "thrive";
        public static final String FINANCEPLUS = "financeplus";
        public static final String PEOPLEPLUS = "peopleplus";
        public static final String CRMPLUS = "crmplus";
        public static final String CREATORPLUS = "creatorplus";
        public static final String ZOHOONE = "zohoone";
        public static final String DIRECTORY = "directory";
        public static final String KALVI = "kalvi";
        public static final String SOLOPRENEUR = "solopreneur";
        public static final String PROJECTPLUS = "projectplus";
        public static final String MSPPLUS = "mspplus";
    }

    /**
     * Values of a request item's action field, matched by uppercasing the text and calling
     * valueOf, so "member_status" selects MEMBER_STATUS. Only an action tied to a ZODResource or
     * marked custom lets processRequest build typed resource objects from resources when is_new is
     * true.
     */
    public static enum Action {
        SERVICE_DETAILS,
        BUNDLE_INTEGRATION,
        APPACCOUNT,
        CHILD_SERVICE,
        APPACCOUNT_LOGO,
        APPLICATION_PROPERTIES,
        APPLICATION_SPECIFIC_FIELDS,
        VALIDATE_MEMBER(ZODUtil.ZODResource.APP_MEMBER),
        MEMBER(ZODUtil.ZODResource.APP_MEMBER),
        DOMAIN,
        ORG_DOMAIN(ZODUtil.ZODResource.ORG_DOMAIN),
        DOMAIN_DKIM,
        MEMBER_STATUS,
        MEMBER_INVITATION(ZODUtil.ZODResource.APP_MEMBER),
        INVITATION_STATUS,
        CONFIRM_INVITATION,
        CHANGE_OWNER,
        ACCOUNT_INFO(true),
        MEMBERS_INFO(ZODUtil.ZODResource.APP_MEMBER),
        SUBSCRIPTION_CHANGE,
        USED_ACCOUNTS,
        SERVICE_MESSAGE,
        NOTIFICATION,
        SYNC,
        BUNDLE_ID,
        APP_SPECIFIC_PERMISSIONS,
        INTEGRATION(ZODUtil.ZODResource.APP_INTEGRATION),
        INTEGRATION_INFO,
        EXISTING_INTEGRATION_DETAILS,
        INTEGRATION_STATUS,
        INTEGRATION_SERVICE_DETAILS,
        INTEGRATION_SETTING,
        WIDGET,
        WIDGET_INFO,
        WIDGET_DATA,
        WIDGET_DATA_COUNT,
        WIDGET_FIELDS,
        WIDGET_FORM_FIELDS,
        WIDGET_FIELD_OPTIONS,
        WIDGET_FILTERS,
        WIDGET_ACTIONS;

        /**
         * Resource type linked to the action, or null for actions that take no typed resources.
         */
        private final ZODUtil.ZODResource resource;
        /**
         * True only for ACCOUNT_INFO among the listed constants; it lets an action with no
         * resource still enter the typed-resource path in processRequest.
         */
        private final boolean isCustom;

        /**
         * Each constructor chains into the two-argument form, so a constant declared without
         * arguments ends with a null resource and isCustom false.
         */
        private Action(ZODUtil.ZODResource resource) {
            this(resource, false);
        }

        private Action(boolean isCustom) {
            this(null, isCustom);
        }

        private Action() {
            this(null, false);
        }

        private Action(ZODUtil.ZODResource resource, boolean isCustom) {
            this.resource = resource;
            this.isCustom = isCustom;
        }

        public ZODUtil.ZODResource getResource() {
            return resource;
        }

        public boolean isCustom() {
            return isCustom;
        }

        /**
         * Identity check on WIDGET alone; WIDGET_INFO, WIDGET_DATA and the other widget-prefixed
         * actions return false.
         */
        public boolean isWidget() {
            return this == WIDGET;
        }
    }

    /**
     * Chosen from a request item's module field by uppercasing it; an item without that field is
     * routed as ZOHANDLER, which takes the default branch of the dispatch switch.
     */
    public static enum Module {
        ZOHANDLER,
        INTEGHANDLER,
        CLIENT_PORTAL_HANDLER,
        WIDGET_HANDLER;
    }

    /**
     * Parsed like Action from the item's operation field; an absent or unknown value raises
     * UNSUPPORTED_OPERATION.
     */
    public static enum Operation {
        CREATE,
        READ,
        UPDATE,
        DELETE;
    }

    public static enum MailServiceName {
        TRANSMAIL("transmail"),
        ZOHOMAIL("zohomail"),
        CAMPAIGNS("campaigns");

        private final String mailServiceName;

        private MailServiceName(String mailServiceName) {
            this.mailServiceName = mailServiceName;
        }

        public String getMailServiceName() {
            return mailServiceName;
        }

        /**
         * Linear, case-sensitive search over the stored names: "zohomail" gives ZOHOMAIL, while
         * "ZohoMail" or an unknown name gives null rather than an exception.
         */
        public static MailServiceName getInstance(String name) {
            for (MailServiceName mailServiceName : MailServiceName.values()) {
                if (mailServiceName.getMailServiceName().equals(name)) {
                    return mailServiceName;
                }
            }
            return null;
        }
    }

    public static enum FieldType {
        STRING,
        BOOLEAN,
        NUMBER,
        DROPDOWN,
        DATETIME,
        RADIO_BUTTON,
        CHECK_BOX;

        /**
         * Lowercased constant name, so RADIO_BUTTON yields "radio_button".
         */
        public String getValue() {
            return this.name().toLowerCase();
        }

        /**
         * Case-insensitive match on the constant name, so "check_box" and "CHECK_BOX" both give
         * CHECK_BOX; no match, including null input, throws INVALID_REQUST_DATA instead of
         * returning null.
         */
        public static FieldType getFieldTypeInstance(String value) throws ZohoOneException {
            for (FieldType fieldType : FieldType.values()) {
                if (fieldType.name().equalsIgnoreCase(value)) {
                    return fieldType;
                }
            }
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
    }

    public static class RedirectURLAction {

        public static final String ADMINHOME = "adminhome";
        public static final String HOMEPAGE = "homepage";
        public static final String PRODUCT = "product";
        public static final String SUBSCRIPTION = "subscription";
        public static final String NEW_USER = "newuser";
        public static final String SUPPORT = "support";
        public static final String FORUMS = "forums";
        public static final String BLOGS = "blogs";
        public static final String GROUPS = "groups";
        public static final String SECURITY = "security";
        public static final String AD = "ad";
        public static final String USERS = "users";
        public static final String CREATE_APPLICATION = "create_application";
        public static final String ORG = "org";
        public static final String APPLICATION = "application";
        public static final String UNIFIED_UI = "unifiedui";
    }

    public static class AccountAction {

        public static final String INFO = "info";
        public static final String PROFILES = "profiles";
        public static final String ROLES = "roles";
        public static final String DEPARTMENTS = "departments";
        public static final String TERRITORIES = "territories";
        public static final String MEMBERS = "members";
        public static final String FILTER_MEMBERS = "filter_members";
        public static final String ORG_DEPARTMENTS = "org_departments";
        public static final String ORG_DESIGNATIONS = "org_designations";
        public static final String ORG_LOCATIONS = "org_locations";
        public static final String PERMISSIONS = "permissions";
        public static final String POLICIES = "policies";
        public static final String PENDING_USERS = "pending_users";
        public static final String PORTAL = "portal";
        public static final String REPORTING_HIERARCHY = "reporting_hierarchy";
    }

    public static class MemberAction {

        public static final String GENERAL = "general";
    }

    /**
     * Six minutes in milliseconds: 6 * 60 * 1000 = 360000.
     */
    public static final long SEC_KEY_EXPIRY_TIME = 6 * 60 * 1000;
    public static final String SECRET_KEY_ZOHANDLER_LABEL = "zohandler_secret";

    /**
     * Exact string comparison with no prefix matching or normalization.
     */
    public static boolean isZohoOneRequest(String uri) {
        return uri.equals(ZOHO_ONE_REQUEST_URI);
    }

    public static boolean isZDLibraryRequest(String uri) {
        return uri.equals(ZD_LIBRARY_REQUEST_URI);
    }

    /**
     * Returns false when the call is not meant for this class (skipped, other URI or no handler
     * configured) and true once a response or status has been written. Inside the try block every
     * exception is logged and answered with a JSON error body.
     */
    public static boolean handleRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, String uri, ActionRule rule, boolean isAuthProImpl) {

        if (isAuthProImpl) {
            /**
             * If the request param `skip_zod_accagent` has value true, then skip the AccountsAgent process for that request.
             */
            String skipZODHandlerStr = request.getParameter("skip_zod_accagent");
            // Boolean.parseBoolean accepts only a case-insensitive "true", so values such as "yes"
            // or "1" do not skip processing.
            boolean skipZODHandler = skipZODHandlerStr != null ? Boolean.parseBoolean(skipZODHandlerStr) : false;
            if (skipZODHandler) {
                return false;
            }
        }

        // Only the exact lowercase value "true" adds the header; the check runs before the URI
        // tests, so the header is set even when the method later returns false for another URI.
        if (request != null && IAMUtil.isValid(request.getParameter("canAddOACHeader")) && request.getParameter("canAddOACHeader").equals("true")) {
            response.setHeader("origin-agent-cluster", "?1");
        }

        /**
         * ZDLibrary handler requests are processed by ZDLibraryRequestProcessor
         */
        if (isZDLibraryRequest(uri)) {
            LOGGER.log(Level.FINE, "Gonna handle ZDLibrary Request : {0}", uri);
            // Library requests bypass the private-IP check, the handler lookup and the ThreadLocal
            // setup below, and are reported as handled once the processor returns.
            ZDLibraryRequestProcessor.processZDLibraryRequest(request, response);
            return true;
        }

        if (!isZohoOneRequest(uri)) {
            return false;
        }

        if (zoHandler == null) {
            LOGGER.fine("ZohoOneHandler is not configured");
            return false;
        }

        // Created and published before the try block so the catch can still fill it in, and so
        // code reached through processRequest can read it via getZohoOneRepresentation.
        ZohoOneRepresentation zohoOneRepresentation = new ZohoOneRepresentation();
        setZohoOneRepresentation(zohoOneRepresentation);

        // Set by whether the requests parameter is absent; it chooses between flat result and
        // error fields and per-item ZOD responses when the reply is built, including in the catch
        // block.
        boolean isOldAPIRequestFormat = false;

        try {
            // Only callers from private addresses are served; any other caller gets an
            // IOException, which the catch below answers as a 500 with UNKNOWN_ERROR.
            if (!IAMUtil.isPrivateIP(request.getRemoteAddr())) {
                LOGGER.log(Level.WARNING, "IP {0} not allowed for the invocation.", request.getRemoteAddr());
                throw new IOException("IP not allowed for this invocation.");
            }

            // Stays -1 when no zid is supplied; later steps treat -1 as no target, for example
            // INTEGHANDLER rejects it and isUserAllowed skips its zid checks.
            long zid = -1;
            String requestsDetailsStr = request.getParameter("requests");
            JSONArray requestsArr = null;

            ZohoOneOrg currentZOOrg = null;
            ZohoOneUser zoUser = null;

            if (requestsDetailsStr == null) { // old request format
                isOldAPIRequestFormat = true;
                // The legacy payload arrives as one JSON string in the data parameter; a missing
                // or malformed value throws and is answered by the catch block as UNKNOWN_ERROR.
                JSONObject jsonData = new JSONObject(request.getParameter("data"));

                if (jsonData.has("zid")) {
                    zid = ZODUtil.getLong(jsonData.opt("zid"));
                }

                JSONObject data = jsonData.optJSONObject("data");
                // An inner data object that is present but empty is answered with 400 and no body,
                // and the finally block still clears the ThreadLocals; an absent inner data object
                // is accepted.
                if (data != null && data.length() < 1) {
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return true;
                }

                if (jsonData.has("org")) {
                    currentZOOrg = new ZohoOneOrg(jsonData.optJSONObject("org"));
                    setCurrentZohoOneOrg(currentZOOrg);
                }

                // The user is read only after an org was read, so this method never sets the user
                // ThreadLocal without the org one.
                if (currentZOOrg != null && jsonData.has("current_user")) {
                    JSONObject userJson = jsonData.optJSONObject("current_user");
                    zoUser = new ZohoOneUser(userJson);
                    setCurrentZohoOneUser(zoUser);
                }

                // Folds query parameters into the legacy object and wraps it as a one-element
                // array, so both formats share the same per-item loop.
                jsonData = convertToRequestData(request, jsonData, data);
                requestsArr = new JSONArray().put(jsonData);
            } else { // new request format
                // The new format carries org, user and zid as separate parameters that apply to
                // every item in requests.
                String orgDetailsStr = request.getParameter("org");
                String userDetailsStr = request.getParameter("user");
                String zidStr = request.getParameter("zid");

                if (zidStr != null) {
                    zid = ZODUtil.getLong(zidStr);
                }

                // Each element is handled as one request item with its own module, action and
                // operation.
                requestsArr = new JSONArray(requestsDetailsStr);

                if (orgDetailsStr != null) {
                    JSONObject orgJson = new JSONObject(orgDetailsStr);
                    currentZOOrg = new ZohoOneOrg(orgJson);
                    setCurrentZohoOneOrg(currentZOOrg);
                }

                if (currentZOOrg != null && userDetailsStr != null) {
                    JSONObject userJson = new JSONObject(userDetailsStr);
                    zoUser = new ZohoOneUser(userJson);
                    setCurrentZohoOneUser(zoUser);
                }
            }

            // Let the handler resolve the org type for the requested zid
            orgType = zoHandler.getServiceOrgType(orgType, zid);

            // Read once, after the handler has resolved orgType for the zid, and shared by every
            // item; processRequest compares it with the supplied user when authentication is
            // required.
            User currentUser = IAMUtil.getCurrentActualUser();
            zohoOneRepresentation.setZID(String.valueOf(zid));

            boolean result = false;
            // Items run in order and result keeps only the last item's value; processRequest
            // catches its own exceptions, so a failing item records its error and the loop goes on
            // to the next.
            for (int i = 0; i < requestsArr.length(); i++) {
                JSONObject requestJSON = requestsArr.optJSONObject(i);
                result = processRequest(request, response, orgType, zoHandler, zid, rule, currentUser, zoUser, requestJSON, zohoOneRepresentation, isOldAPIRequestFormat);
            }

            // Legacy replies carry the boolean result; new-format replies report 200 at the top
            // level and keep each item's outcome in its ZOD response, even when items failed.
            if (isOldAPIRequestFormat) {
                zohoOneRepresentation.setResult(result);
            } else {
                zohoOneRepresentation.setStatusCode(200);
            }

            writeResponse(response, zohoOneRepresentation.toJSONObject());
        } catch (Exception ex) {
            // Reached for failures outside per-item processing, such as the IP check, malformed
            // parameters, getServiceOrgType or writing the response.
            LOGGER.log(Level.WARNING, null, ex);

            try {
                zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                ZohoOneException zex = null;
                // A ZohoOneException keeps its own code and details; any other exception is
                // reported through a new UNKNOWN_ERROR exception.
                if (ex instanceof ZohoOneException) {
                    zex = (ZohoOneException) ex;
                    JSONObject errorData = zex.toJSONObject();
                    zohoOneRepresentation.setData(errorData);
                } else {
                    zex = new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
                }

                zohoOneRepresentation.setResult(false);

                // Legacy callers get flat error fields; new-format callers get the exception's
                // JSON as data, replacing anything set above.
                if (isOldAPIRequestFormat) {
                    zohoOneRepresentation.setErrorCode(zex.getErrorCode().name());

                    if (zex.getErrorMessage() != null) {
                        zohoOneRepresentation.setErrorMessage(zex.getErrorMessage());
                    }

                    if (zex.getCustomErrorCode() != null) {
                        zohoOneRepresentation.setCustomErrorCode(zex.getCustomErrorCode());
                    }
                } else {
                    zohoOneRepresentation.setData(zex.toJSONObject());
                }

                writeResponse(response, zohoOneRepresentation.toJSONObject());
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e);
                return true;
            }
        } finally {
            // Runs on every exit from the try, including the early 400 return, so a reused thread
            // does not carry this request's org, user or representation into the next one.
            clearThreadLocalCache();
        }
        return true;
    }

    /**
     * Adapts the legacy single-object payload to the item shape of the new format by copying
     * selected query parameters in; req_props is rejected with INVALID_REQUST_DATA unless
     * unauth_call is also present.
     */
    private static JSONObject convertToRequestData(HttpServletRequest request, JSONObject jsonData, JSONObject data) throws Exception {
        if (jsonData.has("req_props") && !jsonData.has("unauth_call")) {
            LOGGER.log(Level.WARNING, "Unsupported `req_props` came via request.");
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }

        // The module query parameter overrides any module value already in the payload.
        String moduleStr = request.getParameter("module");
        if (moduleStr != null) {
            jsonData.putOpt("module", moduleStr);
        }

        if (data != null && data.has("params")) {
            jsonData.putOpt("params", data.optJSONObject("params"));
        }

        // Only the first value of each parameter is used; for example include=members,roles
        // becomes the array ["members","roles"].
        Map<String, String[]> parameterMap = request.getParameterMap();
        if (parameterMap != null && !parameterMap.isEmpty()) {
            for (Map.Entry<String, String[]> e : parameterMap.entrySet()) {
                String key = e.getKey();
                String value = e.getValue()[0];

                if (key.equals("include")) {
                    String[] includesArr = value.split(",");
                    JSONArray includesJSONArr = new JSONArray(Arrays.asList(includesArr));
                    jsonData.putOpt("include", includesJSONArr);
                } else if (key.equals("sortBy")) {
                    // Ascending unless sort_order is present and not exactly "true"; sortBy=name
                    // with sort_order=false stores sort_by "name" and sort_order false.
                    boolean asc = true;
                    if (parameterMap.containsKey("sort_order")) {
                        asc = request.getParameter("sort_order").equals("true") ? true : false;
                    }

                    jsonData.putOpt("sort_by", value);
                    jsonData.putOpt("sort_order", asc);
                } else if (key.equals("page")) {
                    // Setting page also copies per_page through ZODUtil.getInt, whether or not
                    // per_page was sent.
                    jsonData.putOpt("page", ZODUtil.getInt(value));
                    jsonData.putOpt("per_page", ZODUtil.getInt(request.getParameter("per_page")));
                } else if (key.equals("filters") && IAMUtil.isValid(value)) {
                    JSONObject filtersJson = new JSONObject(value);
                    jsonData.putOpt("filters", filtersJson);
                } else if (key.equals("q")) {
                    jsonData.putOpt("q", value);
                } else if (key.equals("search_properties") && IAMUtil.isValid(value)) {
                    jsonData.putOpt("search_properties", value);
                }
            }
        }

        return jsonData;
    }

    /**
     * Handles one item and catches every Exception: failures are logged and written into the
     * representation's flat error fields or as a ZOD response with error objects. Returns the
     * handler's Boolean, true for Long or JSON data, and false for null data or any failure.
     */
    private static boolean processRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, long zid, ActionRule rule, User currentUser, ZohoOneUser zoUser, JSONObject requestJSON, ZohoOneRepresentation zohoOneRepresentation, boolean isOldAPIRequestFormat) {
        ZohoOneURI zoURI = null;
        boolean result = false;
        boolean isNew = false;

        try {
            // Start of the span reported as processing_time; it covers parsing, auth checks and
            // handler dispatch but not response assembly.
            long startTime = System.currentTimeMillis();
            Action action = null;
            Operation operation = null;
            Module module = null;

            try {
                // A missing module defaults to ZOHANDLER; "integhandler" maps to INTEGHANDLER,
                // while an unknown name becomes UNSUPPORTED_OPERATION.
                module = requestJSON.has("module") ? Module.valueOf(requestJSON.optString("module").toUpperCase()) : Module.ZOHANDLER;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unsupported `module` : {0}", requestJSON.optString("module"));
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
            }

            try {
                // optString yields an empty string for a missing field, so an absent action fails
                // valueOf and is reported as UNSUPPORTED_OPERATION like an unknown one.
                action = Action.valueOf(requestJSON.optString("action").toUpperCase());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unsupported `action` : {0}", requestJSON.optString("action"));
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
            }

            try {
                operation = Operation.valueOf(requestJSON.optString("operation").toUpperCase());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unsupported `Operation` : {0}", requestJSON.optString("operation"));
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
            }

            // Default requirement for this action and operation pair; an allowed unauthenticated
            // call below can only lower it.
            boolean isAuthRequired = ZohoOneRequestProcessor.isAuthenticationRequired(action, operation);

            // An unauth_call item must be listed in the handler's getUnauthCallActions map for
            // this exact action and operation; a null map or missing entry is UNAUTHORIZED, and
            // even an allowed call needs an IAM user, else UNSUPPORTED_OPERATION.
            if (requestJSON.has("unauth_call")) {
                boolean isUnauthCall = requestJSON.optBoolean("unauth_call");
                if (isUnauthCall) {
                    Map<Action, List<Operation>> actionMap = zoHandler.getUnauthCallActions();
                    List<Operation> operationList = actionMap != null ? actionMap.get(action) : null;

                    if (operationList == null || !operationList.contains(operation)) {
                        LOGGER.log(Level.WARNING, "UNAUTHORIZED: Operation is not configured in getUnauthCallActions method.");
                        throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
                    }

                    isAuthRequired = false;

                    if (currentUser == null) {
                        LOGGER.log(Level.WARNING, "UNAUTHORIZED: IAM Current User is not present.");
                        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                    }
                }
            }

            // When authentication is required, the IAM user's ZUID must equal the ZUID of the user
            // sent in the request, otherwise the item fails with UNAUTHORIZED.
            if (isAuthRequired && (currentUser == null || currentUser.getZUID() != zoUser.getZuid())) {
                String currentUserZuid = currentUser == null ? null : currentUser.getZuid();
                LOGGER.log(Level.WARNING, "UNAUTHORIZED: Invalid Current User. Current User ZUID : {0}, IAM Current User ZUID : {1}", new Object[]{zoUser.getZuid(), currentUserZuid});
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
            }

            // Built before the typed-resource step so later errors are reported on this same URI
            // object.
            zoURI = new ZohoOneURI(requestJSON, null, null);
            isNew = requestJSON.optBoolean("is_new");

            // Typed resources are built only for is_new items whose action carries a resource or
            // is custom; resource_name picks the resource class, defaulting to RESOURCE_OBJECT,
            // and an unknown name is UNSUPPORTED_OPERATION.
            if (isNew && (action.getResource() != null || action.isCustom)) {
                String resourceName = requestJSON.has("resource_name") ? requestJSON.getString("resource_name") : null;
                ZODUtil.ZODResource resource = resourceName == null ? ZODUtil.ZODResource.RESOURCE_OBJECT : ZODUtil.ZODResource._getInstanceOf(resourceName);
                if (resource == null) {
                    LOGGER.log(Level.WARNING, "Unsupported `Resource` : {0}", resourceName);
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }

                zoURI.setResourceType(resource);

                // resources may be one object or an array; a single object is wrapped so both go
                // through the same loop, and any other type leaves the array null.
                if (requestJSON.has("resources")) {
                    JSONObject secretDetailsJSON = zoURI.getSecretDetailsJSON();
                    Object resourceObject = requestJSON.opt("resources");
                    JSONArray resourceJSONArr = null;

                    if (resourceObject != null && resourceObject instanceof JSONObject) {
                        resourceJSONArr = new JSONArray();
                        resourceJSONArr.put((JSONObject) resourceObject);
                    } else if (resourceObject != null && resourceObject instanceof JSONArray) {
                        resourceJSONArr = (JSONArray) resourceObject;
                    }

                    if (!ZODUtil.isEmptyUsingJSONArray(resourceJSONArr)) {
                        if (resourceJSONArr.length() > BULK_OPERATION_THRESHOLD_LIMIT) {
                            LOGGER.log(Level.WARNING, "Trying to perform operation more than {0} resources ({1}) at one shot is not allowed.", new Object[]{BULK_OPERATION_THRESHOLD_LIMIT, resourceJSONArr.length()});
                            throw new ZohoOneException(ZohoOneException.ErrorCode.RESOURCE_THRESHOLD_LIMIT_EXCEEDED);
                        }

                        // Each entry becomes an instance of the resource class through its public
                        // JSONObject constructor, found once by reflection; getConstructor throws
                        // if the class has none.
                        Constructor constructor = ZODUtil.getClass(resource.getResourceClass().getTypeName()).getConstructor(JSONObject.class);
                        for (int j = 0; j < resourceJSONArr.length(); j++) {
                            JSONObject resourceObjJSON = resourceJSONArr.optJSONObject(j);
                            ZODResourceObject resourceObj = (ZODResourceObject) constructor.newInstance(resourceObjJSON);
                            String resourceId = resourceObj.getId();

                            // Secret details are keyed by resource id; a resource whose id is a
                            // key gets that inner object through init, e.g. id "77" with secrets
                            // {"77":{...}} receives the "77" object.
                            if (resourceId != null && secretDetailsJSON != null && secretDetailsJSON.has(resourceId)) {
                                JSONObject secretResourceJSON = secretDetailsJSON.optJSONObject(resourceId);
                                resourceObj.init(secretResourceJSON);
                            }

                            zoURI.addRequestData(resourceObj);
                        }
                    }
                }
            }

            Object responseData = null;

            // INTEGHANDLER requires a zid except for INTEGRATION_SERVICE_DETAILS;
            // CLIENT_PORTAL_HANDLER and WIDGET_HANDLER first obtain their lazily built handler;
            // ZOHANDLER uses the general processor with no portal handler.
            switch (module) {
                case INTEGHANDLER:
                    if (zid == -1 && action != Action.INTEGRATION_SERVICE_DETAILS) {
                        throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
                    }

                    // Throws when the handler supplies no integration class, which fails this item
                    // rather than the whole request.
                    ZOIntegrationHandler zoIntegHandler = getIntegrationHandler(zoHandler);
                    responseData = ZOIntegrationRequestProcessor.processZohoOneRequest(zoURI, zoIntegHandler, zoHandler, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
                    break;

                case CLIENT_PORTAL_HANDLER:
                    ZOClientPortalHandler zoClientPortalHandler = getClientPortalHandler(zoHandler);
                    if (zoClientPortalHandler == null) {
                        LOGGER.log(Level.SEVERE, "Step 1: failed. Unable to get ZOClientPortalHandler from ZohoOneHandler. Implement the method getClientPortalHandlerClass() in ZohoOneHandler");
                        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                    }
                    responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, zoClientPortalHandler, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
                    break;

                case WIDGET_HANDLER:
                    ZOWidgetHandler zoWidgetHandler = getWidgetHandler(zoHandler);
                    // Unlike the other branches, the widget processor receives neither the servlet
                    // request and response nor the org type, rule or auth flag.
                    responseData = ZOWidgetRequestProcessor.processZohoOneRequest(zoURI, zoWidgetHandler, zid, action, operation, requestJSON);
                    break;

                default:
                    responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, null, request, response, zid, orgType, rule, action, operation, requestJSON, isAuthRequired);
                    break;
            }

            // processing_time ends here, before the handler's return value is converted.
            long endTime = System.currentTimeMillis();
            long processingTime = endTime - startTime;
            JSONObject zodResponseJSON = null;

            // A Long is a new zid that replaces the reply's ZID, a Boolean is the result itself,
            // JSON data is stored in the shape the caller expects, and any other type is rejected;
            // null leaves result false but the item still gets a response.
            if (responseData != null) {
                if (responseData instanceof Long) {
                    zid = (Long) responseData;
                    result = true;
                    zohoOneRepresentation.setZID(String.valueOf(zid));
                } else if (responseData instanceof Boolean) {
                    result = (Boolean) responseData;
                } else if (responseData instanceof JSONObject) {
                    JSONObject responseJson = (JSONObject) responseData;
                    // Legacy replies hold the object directly, is_new items pass it through
                    // unchanged as their ZOD response, and other items wrap it as a single
                    // resource object on the URI.
                    if (isOldAPIRequestFormat) {
                        zohoOneRepresentation.setData(responseJson);
                    } else if (isNew) {
                        zodResponseJSON = responseJson;
                    } else {
                        ZODResourceObject responseRO = new ZODResourceObject(responseJson);
                        zoURI.setResourceObjects(Arrays.asList(responseRO));
                    }
                    result = true;
                } else if (responseData instanceof JSONArray) {
                    // In the new format each array element becomes a resource object; an empty
                    // array leaves the URI's resources unset but still counts as success.
                    if (isOldAPIRequestFormat) {
                        zohoOneRepresentation.setData(responseData);
                    } else {
                        JSONArray responseArr = (JSONArray) responseData;
                        if (!ZODUtil.isEmptyUsingJSONArray(responseArr)) {
                            List<ZODResourceObject> responseROList = new ArrayList<>(responseArr.length());
                            for (int j = 0; j < responseArr.length(); j++) {
                                JSONObject responseJson = responseArr.optJSONObject(j);
                                ZODResourceObject responseRO = new ZODResourceObject(responseJson);
                                responseROList.add(responseRO);
                            }
                            zoURI.setResourceObjects(responseROList);
                        }
                    }
                    result = true;
                } else {
                    LOGGER.log(Level.WARNING, "Only Long, Boolean, JSONObject and JSONArray types can be returned. Unsupported Type : {0}", responseData.getClass().getName());
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }
            }

            // Each new-format item adds one ZOD response on success: a passed-through object gets
            // processing_time added, otherwise the response is built from zoURI.
            if (!isOldAPIRequestFormat) {
                if (zodResponseJSON != null) {
                    zodResponseJSON.putOpt("processing_time", processingTime);
                } else {
                    zoURI.setProcessingTime(processingTime);
                    zodResponseJSON = zoURI.getResponse();
                }

                zohoOneRepresentation.addZODReponse(zodResponseJSON);
            }

        } catch (Exception ex) {
            // Per-item failures end here so later items still run; the error goes to the same
            // place a success would have gone.
            LOGGER.log(Level.WARNING, null, ex);

            try {
                // If the failure came before zoURI was built, such as a bad module, action,
                // operation or auth check, a fresh one is made from the item so an error response
                // can still be built.
                if (zoURI == null) {
                    zoURI = new ZohoOneURI(requestJSON, null, null);
                }

                // Legacy replies get the 500 at the top level; new-format items carry it on their
                // own URI while the top level is later set to 200.
                if (isOldAPIRequestFormat) {
                    zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } else {
                    zoURI.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }

                if (ex instanceof ZohoOneException) {
                    ZohoOneException zex = (ZohoOneException) ex;

                    // is_new items always get a ZOD-style error body, even in the legacy format,
                    // where it replaces the representation's data.
                    if (isNew) {
                        zoURI.addErrorObject(zex.toErrorObject());

                        if (isOldAPIRequestFormat) {
                            zohoOneRepresentation.setData(zoURI.getResponse());
                        } else {
                            zohoOneRepresentation.addZODReponse(zoURI.getResponse());
                        }
                    } else if (isOldAPIRequestFormat) {
                        zohoOneRepresentation.setErrorCode(zex.getErrorCode().name());

                        if (zex.getErrorMessage() != null) {
                            zohoOneRepresentation.setErrorMessage(zex.getErrorMessage());
                        }

                        if (zex.getCustomErrorCode() != null) {
                            zohoOneRepresentation.setCustomErrorCode(zex.getCustomErrorCode());
                        }
                    } else {
                        zoURI.addErrorObject(zex.toErrorObject());
                        zohoOneRepresentation.addZODReponse(zoURI.getResponse());
                    }
                } else {
                    // Other exceptions are reported as UNKNOWN_ERROR; outside the legacy
                    // non-is_new case the URI gets a single error object and any resource objects
                    // already set on it are cleared.
                    if (!isNew && isOldAPIRequestFormat) {
                        zohoOneRepresentation.setErrorCode(ZohoOneException.ErrorCode.UNKNOWN_ERROR.name());
                    } else {
                        ZODErrorObject errorObject = new ZODErrorObject(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
                        zoURI.setErrorObjects(Arrays.asList(errorObject)).setResourceObjects(null);

                        if (isOldAPIRequestFormat) {
                            zohoOneRepresentation.setData(zoURI.getResponse());
                        } else {
                            zohoOneRepresentation.addZODReponse(zoURI.getResponse());
                        }
                    }
                }
            } catch (Exception e) {
                // If building the error response fails too, the item is left without a response
                // and the failure is only logged.
                LOGGER.log(Level.WARNING, null, e);
            }
        }

        return result;
    }

    /**
     * Writes the JSON as one line with a UTF-8 JSON content type and leaves the HTTP status
     * untouched.
     */
    public static void writeResponse(HttpServletResponse response, JSONObject json) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().println(json.toString());
    }

    /**
     * Builds the integration handler once from the class given by the first ZohoOneHandler to ask
     * and returns that instance to every later caller, whatever handler they pass. Every failure,
     * including the UNSUPPORTED_OPERATION raised inside the try, reaches the caller as
     * UNKNOWN_ERROR with the cause attached.
     */
    public static synchronized ZOIntegrationHandler getIntegrationHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
        try {
            if (zoIntegHandler == null) {
                Class<? extends ZOIntegrationHandler> integrationHandlerClass = zoHandler.getIntegrationHandlerClass();
                if (integrationHandlerClass == null) {
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }
                zoIntegHandler = integrationHandlerClass.newInstance();
            }
            return zoIntegHandler;
        } catch (Exception ex) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
        }
    }

    /**
     * Same once-only construction for the client-portal handler class; a null class throws, so a
     * returned value is never null.
     */
    public static synchronized ZOClientPortalHandler getClientPortalHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
        try {
            if (zoClientPortalHandler == null) {
                Class<? extends ZOClientPortalHandler> clientPortalHandlerClass = zoHandler.getClientPortalHandlerClass();
                if (clientPortalHandlerClass == null) {
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }
                zoClientPortalHandler = clientPortalHandlerClass.newInstance();
            }
            return zoClientPortalHandler;
        } catch (Exception ex) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
        }
    }

    /**
     * Same once-only construction for the widget handler class; the instance is kept in the static
     * field from then on.
     */
    public static synchronized ZOWidgetHandler getWidgetHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
        try {
            if (zoWidgetHandler == null) {
                Class<? extends ZOWidgetHandler> widgetHandlerClass = zoHandler.getWidgetHandlerClass();
                if (widgetHandlerClass == null) {
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }
                zoWidgetHandler = widgetHandlerClass.newInstance();
            }
            return zoWidgetHandler;
        } catch (Exception ex) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
        }
    }

    /**
     * Resets all three per-thread values; handleRequest calls it in finally, and any other code
     * that sets them must also clear them.
     */
    public static void clearThreadLocalCache() {
        CURRENT_ZOHO_ONE_ORG_CACHE.set(null);
        CURRENT_ZOHO_ONE_USER_CACHE.set(null);
        CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(null);
    }

    /**
     * getCurrentZohoOneOrg returns this value only when it is not a directory org.
     */
    public static void setCurrentZohoOneOrg(ZohoOneOrg org) {
        CURRENT_ZOHO_ONE_ORG_CACHE.set(org);
    }

    public static void setCurrentZohoOneUser(ZohoOneUser zoUser) {
        CURRENT_ZOHO_ONE_USER_CACHE.set(zoUser);
    }

    public static void setZohoOneRepresentation(ZohoOneRepresentation zohoOneRepresentation) {
        CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(zohoOneRepresentation);
    }

    public static ZohoOneRepresentation getZohoOneRepresentation() {
        return CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.get();
    }

    /**
     * Decides in steps whether the current request user may act on zid: admins, or anyone when
     * isAllowNonAdmin is set; then service admins when allowed and zid is known; then zid must
     * belong to the user's org or bundle, which can revoke an earlier yes; last an
     * integration-module fallback. Needs the user ThreadLocal set.
     */
    public static boolean isUserAllowed(ZohoOneHandler zoHandler, ZOIntegrationHandler integHandler, ZOClientPortalHandler zoClientPortalHandler, ZohoOneOrg zoOrg, ZohoOneUtil.Module module, int orgType, long zid, boolean isAllowNonAdmin, boolean isAllowServiceAdmin, boolean isAllowIntegModule) throws IAMException, ZohoOneException, ResourceException {
        ZohoOneUser zoUser = getCurrentZohoOneUser();
        boolean isAllowed = zoUser.isSuperAdminOrAdmin() || isAllowNonAdmin;

        if (isAllowServiceAdmin && !isAllowed && zid != -1) {
            isAllowed = zoHandler.isServiceAdmin(zid, zoUser.getZuid());
            if (!isAllowed) {
                LOGGER.log(Level.WARNING, "Step 2: Failed. Non Admin users trying to perform action. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
            }
        }

        // With a known zid the association check runs for every allowed user, so an admin is still
        // denied a zid of another org. The handler's bundle id wins; only when it is -1 is zid
        // resolved through getAssociatedZaaid. Example: zid 500, bundle -1, resolved parent 100,
        // user org 100 allows; resolved 200 with org 100 and bundle 300 denies.
        if (isAllowed && zid != -1) {
            long associatedZaaid = -1;
            long bundleID = zoHandler.getBundleID(zid);
            if (bundleID != -1) {
                associatedZaaid = bundleID;
            } else {
                associatedZaaid = getAssociatedZaaid(zoOrg, orgType, zid);
            }

            /*
             * The zid must be associated either with the user's own org or with its bundle.
             */
            isAllowed = associatedZaaid != -1 && (zoOrg.getOrgId() == associatedZaaid || zoOrg.getBundleId() == associatedZaaid);

            if (!isAllowed) {
                LOGGER.log(Level.WARNING, "Step 3: Failed. ZID is not assoicated with the user''s Org. ZID : {0}, Migrated ZAID : {1}", new Object[]{zid, associatedZaaid});
            }
        }

        // Checked only when every earlier step denied, so an integration-module grant can override
        // a failed association check.
        if (!isAllowed && integHandler != null && zid != -1 && isAllowIntegModule) {
            isAllowed = integHandler.isAllowedIntegrationModule(zid, zoUser.getZuid());
            if (!isAllowed) {
                LOGGER.log(Level.WARNING, "Step 4: Failed. Unauthorized users trying to perform integration related actions. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
            }
        }

        return isAllowed;
    }

    /**
     * For service-org types the ServiceOrg's directory or parent ZAAID is used, for app-account
     * types the AppAccount's, chosen by whether the user's org is a directory. Both lookups pass
     * ignoreCache, so cached entries lacking those ids are fetched from IAM. Returns -1 when
     * nothing matches.
     */
    private static long getAssociatedZaaid(ZohoOneOrg zoOrg, int orgType, long zid) throws ZohoOneException, IAMException {
        long associatedZaaid = -1;

        if (!AccountsConstants.OrgType.isAppAccountType(orgType)) {
            ServiceOrg serviceOrg = getServiceOrg(orgType, zid, true);
            if (serviceOrg != null) {
                associatedZaaid = zoOrg.isDirectory() ? serviceOrg.getDirectoryZaaid() : serviceOrg.getParentZaaid();
            }
        } else {
            AppAccount aa = getAppAccount(orgType, zid, true);
            if (aa != null) {
                /**
                 * The `aa.getZAAID() == zid` condition is not checked here; the parent or directory ZAAID is used instead.
                 */
                associatedZaaid = zoOrg.isDirectory() ? aa.getDirectoryZaaid() : aa.getParentZaaid();
            } else {
                // When zid matches no AppAccount, a non-group IAM user with that id is tied to the
                // user's own org; a group or null user leaves -1.
                LOGGER.log(Level.FINE, "ZID ({0}) is not an AppAccount or ServiceOrg. It could be Admin ZUID of ZReports service", zid);
                User zidUser = IAMProxy._getIAMInstance().getUserAPI().getUser(zid);
                if (zidUser != null && !zidUser.isGroup()) {
                    associatedZaaid = zoOrg.getOrgId();
                }
            }
        }

        return associatedZaaid;
    }

    /**
     * Message is a comma-separated list of ZAAIDs such as "101, 102"; each entry is trimmed and
     * evicted from the org cache, entries that IAMUtil.getLong returns as -1 are skipped, and
     * failures are only logged.
     */
    @RedisMessageHandle
    public static void handleZohoOneOrgCache(RedisMessageProto.IAMNotification notification) {
        try {
            String message = notification.getMessage();
            String arr[] = message.split(",");

            LOGGER.log(Level.FINE, "Gonna clear cache for ZAAIDs : {0}", message);

            for (String zaaidStr : arr) {
                long zaaid = IAMUtil.getLong(zaaidStr.trim());
                if (zaaid != -1) {
                    ZohoOneAPIUtil.removeFromZohoOneOrgCache(zaaid);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Entries are orgId_zuid pairs separated by commas: "55_77,60" clears org 55 for user 77, then
     * org 60 with a null zuid passed to getLong. An exception is logged and stops the remaining
     * entries.
     */
    @RedisMessageHandle
    public static void handleUnifiedUICache(RedisMessageProto.IAMNotification notification) {
        try {
            String message = notification.getMessage();
            String arr[] = message.split(",");
            for (String cacheKey : arr) {
                String[] cacheArr = cacheKey.split("_");
                String orgId = cacheArr[0];
                String zuid = cacheArr.length > 1 ? cacheArr[1] : null;

                LOGGER.log(Level.FINE, "Gonna clear UnifiedUI cache for the org OrgID : {0} ZUID : {1}", new Object[]{orgId, zuid});
                ZohoOneAPIUtil.removeUnifiedUICache(IAMUtil.getLong(orgId), IAMUtil.getLong(zuid));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Message is an application name; the JSONObject returned by getSystemProperties for it gets
     * expire_time set to -1. Unlike the other handlers here, a ZohoOneException propagates to the
     * caller.
     */
    @RedisMessageHandle
    public static void handleSystemPropertiesCache(RedisMessageProto.IAMNotification notification) throws ZohoOneException {
        String appName = notification.getMessage();
        JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);

        if (systemProperties != null) {
            systemProperties.put("expire_time", -1l);
        }
    }

    /**
     * Public lookup that accepts cached AppAccounts as they are.
     */
    public static AppAccount getAppAccount(int orgType, long zaaid) throws ZohoOneException {
        return getAppAccount(orgType, zaaid, false);
    }

    /**
     * Lookup order: the request's current AppAccount when its ZAAID matches, then the AppAccounts
     * in the ticket credentials when the actual user is a Ticket, then IAM. zaaid -1 returns null
     * at once; any failure becomes UNKNOWN_ERROR.
     */
    private static AppAccount getAppAccount(int type, long zaaid, boolean ignoreCache) throws ZohoOneException {
        try {
            if (zaaid == -1) {
                return null;
            }

            AppAccount returnAA = null;

            AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
            if (currentAppAccount != null && IAMUtil.getLong(currentAppAccount.getZaaid()) == zaaid) {
                LOGGER.log(Level.FINE, "Returning AppAccount from CurrentAppAccount  thread local. ZAAID : {0}", zaaid);
                returnAA = currentAppAccount;
            } else {
                if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
                    Credential credential = AuthHeaderManager.getAppAccountDetails(type, IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID());
                    AppAccount[] aas = credential != null ? credential.getAppAccounts() : null;
                    if (aas != null) {
                        for (AppAccount aa : aas) {
                            if (aa.getZAAID() == zaaid) {
                                LOGGER.log(Level.FINE, "Returning AppAccount from all AppAccounts thread local. ZAAID : {0}", zaaid);
                                returnAA = aa;
                                break;
                            }
                        }
                    }
                }
            }

            // With ignoreCache, a cached entry whose parent or directory ZAAID is -1 is dropped so
            // IAM is queried, since getAssociatedZaaid reads those ids.
            if (ignoreCache && returnAA != null && (returnAA.getParentZaaid() == -1 || returnAA.getDirectoryZaaid() == -1)) {
                LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in AppAccount.ParentZaaid");
                returnAA = null;
            }

            if (returnAA != null) {
                return returnAA;
            }

            LOGGER.log(Level.FINE, "Returning AppAccount from IAM. ZSOID : {0}", zaaid);
            return IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(type, zaaid);
        } catch (Exception ex) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
        }
    }

    /**
     * Uses the ThreadLocal org unless it is absent or a directory org; otherwise loads one through
     * ZohoOneAPIUtil from the current AppAccount, or failing that the current ServiceOrg, and
     * returns null when neither gives an id.
     */
    public static ZohoOneOrg getCurrentZohoOneOrg() throws Exception {
        if (CURRENT_ZOHO_ONE_ORG_CACHE.get() != null && !CURRENT_ZOHO_ONE_ORG_CACHE.get().isDirectory()) {
            return CURRENT_ZOHO_ONE_ORG_CACHE.get();
        }
        int orgType = -1;
        long zaaid = -1;

        AppAccount aa = IAMUtil.getCurrentAppAccount();
        ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();
        if (aa != null) {
            orgType = aa.getOrgType();
            zaaid = aa.getZAAID();
        } else if (sorg != null) {
            orgType = sorg.getOrgType();
            zaaid = sorg.getZSOID();
        }

        if (zaaid == -1) {
            return null;
        }

        return ZohoOneAPIUtil.getZohoOneOrg(orgType, zaaid);
    }

    /**
     * Null outside handleRequest or when the request sent no org and user.
     */
    public static ZohoOneUser getCurrentZohoOneUser() {
        return CURRENT_ZOHO_ONE_USER_CACHE.get();
    }

    public static ServiceOrg getServiceOrg(int orgType, long zsoid) throws ZohoOneException {
        return getServiceOrg(orgType, zsoid, false);
    }

    /**
     * Same three-level lookup as getAppAccount, but a cached match must also have the same org
     * type, and ticket-held ServiceOrgs are consulted only when the actual user is not a
     * client-portal user.
     */
    private static ServiceOrg getServiceOrg(int orgType, long zsoid, boolean ignoreCache) throws ZohoOneException {
        try {
            if (zsoid == -1) {
                return null;
            }

            ServiceOrg returnSOrg = null;
            ServiceOrg currentServiceOrg = IAMUtil.getCurrentServiceOrg();

            if (currentServiceOrg != null && currentServiceOrg.getOrgType() == orgType && currentServiceOrg.getZSOID() == zsoid) {
                LOGGER.log(Level.FINE, "Returning ServiceOrg from CurrentServiceOrg thread local. ZSOID : {0}", zsoid);
                returnSOrg = currentServiceOrg;
            } else if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket && !IAMUtil.getCurrentActualUser().isClientPortalUser()) {
                ServiceOrg[] serviceOrgs = AuthHeaderManager.getServiceOrgs(IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID(), orgType);

                if (serviceOrgs != null) {
                    for (ServiceOrg sorg : serviceOrgs) {
                        if (sorg.getOrgType() == orgType && sorg.getZSOID() == zsoid) {
                            LOGGER.log(Level.FINE, "Returning ServiceOrg from all ServiceOrgs thread local. ZSOID : {0}", zsoid);
                            returnSOrg = sorg;
                            break;
                        }
                    }
                }
            }

            // With ignoreCache, cached ServiceOrgs missing a parent or directory ZAAID are fetched
            // from IAM instead.
            if (ignoreCache && returnSOrg != null && (returnSOrg.getParentZaaid() == -1 || returnSOrg.getDirectoryZaaid() == -1)) {
                LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in ServiceOrg.ParentZaaid");
                returnSOrg = null;
            }

            if (returnSOrg != null) {
                return returnSOrg;
            }

            LOGGER.log(Level.FINE, "Returning ServiceOrg from IAM. ZSOID : {0}", zsoid);
            return IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(orgType, zsoid);
        } catch (Exception ex) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
        }
    }

    public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL) {
        return getRedirectURL(zaaid, action, serviceName, serviceURL, null);
    }

    /**
     * serviceurl is added only when non-empty, and extraParam gets a leading '&' if it lacks one;
     * values are appended as given. Example: zaaid 42, action "homepage", servicename "crm",
     * extraParam "x=1" gives serverURL/sredirect?zaaid=42&action=homepage&servicename=crm&x=1.
     */
    public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL, String extraParam) {
        if (action == null || serviceName == null) {
            throw new NullPointerException("ServiceName and action cannot be NULL");
        }

        String serverURL = (String) AccountsConfiguration.ZOHOONE_SERVER_URL.getValue();

        StringBuilder sb = new StringBuilder(serverURL);
        sb.append("/sredirect");
        sb.append("?zaaid=").append(zaaid);
        sb.append("&action=").append(action);
        sb.append("&servicename=").append(serviceName);

        if (serviceURL != null && !serviceURL.isEmpty()) {
            sb.append("&serviceurl=").append(serviceURL);
        }

        if (extraParam != null) {
            if (extraParam.charAt(0) != '&') {
                sb.append('&');
            }
            sb.append(extraParam);
        }

        return sb.toString();
    }

    /**
     * Read from AccountsConfiguration on every call.
     */
    protected static boolean isInMemoryCacheEnabled() {
        return AccountsConfiguration.ZOHOONE_ENABLE_INMEMORY_CACHE.toBooleanValue();
    }

    /**
     * Returns the org stored by handleRequest directly, without the directory filter or the
     * fallback lookup of getCurrentZohoOneOrg.
     */
    public static ZohoOneOrg getOneHandlerRequestBundleOrg() {
        return CURRENT_ZOHO_ONE_ORG_CACHE.get();
    }

    /**
     * Service-org mode takes precedence over app-account mode; with neither enabled the result is
     * -1.
     */
    public static int getOrgType(IAMFilterConfigurations filterConfig) {
        if (filterConfig.getIsSeviceOrgEnabled()) {
            return IAMFilterConfigurations.getSeviceOrgType();
        }
        if (filterConfig.getIsAppAccountEnabled()) {
            return IAMFilterConfigurations.getOrgType();
        }

        return -1;
    }
}
