package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.ActionRule;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes integration and widget requests by action to ZOIntegrationHandler. Each handle method
 * accepts only certain operations and throws UNSUPPORTED_OPERATION for every other one.
 */
public class ZOIntegrationRequestProcessor {
	
    private static final Logger LOGGER = Logger.getLogger(ZOIntegrationRequestProcessor.class.getName());

    /**
     * resource processor for all integration related requests
     *
     * @param uri
     * @param zoIntegHandler
     * @param zoHandler
     * @param request
     * @param response
     * @param zid
     * @param orgType
     * @param rule
     * @param action
     * @param operation
     * @param jsonData
     * @param isAuthRequired
     * @return
     * @throws Exception
     */
    public static Object processZohoOneRequest(ZohoOneURI uri, ZOIntegrationHandler zoIntegHandler, ZohoOneHandler zoHandler, HttpServletRequest request, HttpServletResponse response, long zid, int orgType, ActionRule rule, ZohoOneUtil.Action action, ZohoOneUtil.Operation operation, JSONObject jsonData, boolean isAuthRequired) throws Exception {
        Object responseData = null;
        JSONObject data = jsonData.optJSONObject("data");
        ZohoOneOrg currentZOOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();

        // Widget actions are open to non-admins by default. The branches below set the flag for
        // the two integration actions that decide it themselves.
        boolean isAllowNonAdmin = action.isWidget();
        if (action == ZohoOneUtil.Action.INTEGRATION_INFO) {
            String customAction = data != null ? data.optString("action") : "";

            // non admin users are allowed to install mdm apps and fetch the mdm app catalog
            isAllowNonAdmin = IAMUtil.isValid(customAction) && (customAction.equals("mdm.install.app") || customAction.equals("mdm.fetch.app.catalog"));
        } else if (action == ZohoOneUtil.Action.INTEGRATION_SERVICE_DETAILS) {
            isAllowNonAdmin = true;
        }
        // The permission check runs before the integration lookup, so a caller who fails it gets
        // FORBIDDEN whether or not the integrated id exists. When isAuthRequired is false, no
        // check is made at all.
        if (isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, zoIntegHandler, null, currentZOOrg, ZohoOneUtil.Module.INTEGHANDLER, orgType, zid, isAllowNonAdmin, false, true)) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.FORBIDDEN);
        }

        boolean isIntegIdRequired = isIntegrationIdRequired(action, operation);
        // optString gives "" for a missing key, so the enabled check below receives "" rather than
        // null, as it does when the data object itself is missing. Actions that need no id pass
        // null on to their handler.
        String integratedId = isIntegIdRequired ? (data != null ? data.optString("integrated_id") : "") : null;

        // Requests for an integration that is not enabled are rejected as INVALID_REQUST_DATA
        // before any handler runs.
        if (isIntegIdRequired && !zoIntegHandler.isIntegrationEnabled(uri, zid, integratedId, null)) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }

        // Only the action is matched here. Each handler decides which operations it accepts.
        switch (action) {
            case INTEGRATION:
                responseData = handleIntegration(uri, zoIntegHandler, zid, integratedId, data, operation);
                break;
            case INTEGRATION_INFO:
                responseData = handleIntegrationInfo(uri, zoIntegHandler, zid, integratedId, data, operation);
                break;
            case EXISTING_INTEGRATION_DETAILS:
                responseData = handleExistingIntegrationDetails(uri, zoIntegHandler, zid, data, operation);
                break;
            case INTEGRATION_STATUS:
                responseData = handleIntegrationStatus(uri, zoIntegHandler, zid, integratedId, data, operation);
                break;
            case INTEGRATION_SERVICE_DETAILS:
                responseData = handleIntegrationServiceDetails(uri, zoIntegHandler, data, operation);
                break;
            case INTEGRATION_SETTING:
                responseData = handleIntegrationSettings(uri, zoIntegHandler, zid, data, operation);
                break;
            case WIDGET:
                responseData = handleWidgetRequest(zoIntegHandler, request, zid, data, operation);
                break;
            default:
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }

        return responseData;
    }

    /**
     * checks whether the integrated id is required for the given action and
     * operation
     *
     * @param action
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static boolean isIntegrationIdRequired(ZohoOneUtil.Action action, ZohoOneUtil.Operation operation) throws ZohoOneException {
        // && binds tighter than ||, so the DELETE condition applies only to INTEGRATION. Every
        // operation on INTEGRATION_INFO or INTEGRATION_STATUS needs the id.
        return action == ZohoOneUtil.Action.INTEGRATION && operation == ZohoOneUtil.Operation.DELETE
                || action == ZohoOneUtil.Action.INTEGRATION_INFO
                || action == ZohoOneUtil.Action.INTEGRATION_STATUS;
    }

    /**
     * handle integration requests
     *
     * @param zohoOneURI
     * @param zoIntegHandler
     * @param zid
     * @param integratedId
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleIntegration(ZohoOneURI zohoOneURI, ZOIntegrationHandler zoIntegHandler, long zid, String integratedId, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        // CREATE reads "integration_data". DELETE uses the integrated id the caller has already
        // checked as enabled.
        if (operation == ZohoOneUtil.Operation.CREATE) {
            return zoIntegHandler.createIntegration(zohoOneURI, zid, data.optJSONObject("integration_data"));
        } else if (operation == ZohoOneUtil.Operation.DELETE) {
            return zoIntegHandler.deleteIntegration(zohoOneURI, zid, integratedId, data.optJSONObject("params"));
        }

        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * handles widget requests and provides response for all widget actions
     *
     * @param zoIntegHandler
     * @param request
     * @param zid
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONArray handleWidgetRequest(ZOIntegrationHandler zoIntegHandler, HttpServletRequest request, long zid, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        ZohoOneUser zoUser = ZohoOneUtil.getCurrentZohoOneUser();

        if (operation == ZohoOneUtil.Operation.READ) {
            // Returns null, not an empty array, when there is nothing to fetch. Any operation
            // other than READ also returns null.
            if (data == null || data.length() < 1 || !data.has("widgets")) {
                return null;
            }

            JSONArray widgetsDataArr = null; // created only when a widget returns data
            // "widgets" may be an array or a single object. optJSONArray returns null for an
            // object, which sends it to the single-widget branch. An empty array goes there as
            // well.
            JSONArray widgetRequestArr = data.optJSONArray("widgets");
            JSONObject paramsJSON = data.optJSONObject("params");

            if (widgetRequestArr != null && widgetRequestArr.length() > 0) { //For fetching multiple type of widgets at one time
                for (int i = 0; i < widgetRequestArr.length(); i++) {
                    JSONObject widgetsRequestJson = widgetRequestArr.optJSONObject(i);
                    // getWidgetInfo turns a widget's failure into an error entry, so one failing
                    // widget does not stop the rest. Only null results, where no widget was found,
                    // are left out.
                    JSONObject widgetsDataJSON = getWidgetInfo(zoIntegHandler, zoUser, request, zid, widgetsRequestJson, paramsJSON);
                    if (widgetsDataJSON != null) {
                        if (widgetsDataArr == null) {
                            widgetsDataArr = new JSONArray();
                        }
                        widgetsDataArr.put(widgetsDataJSON);
                    }
                }
            } else { //For fetching single type of widget
                JSONObject widgetsInfoJSON = data.optJSONObject("widgets");
                if (widgetsInfoJSON == null) {
                    return null;
                }
                JSONObject widgetDataJSON = getWidgetInfo(zoIntegHandler, zoUser, request, zid, widgetsInfoJSON, paramsJSON);
                if (widgetDataJSON == null) {
                    return null;
                }
                widgetsDataArr = new JSONArray();
                widgetsDataArr.put(widgetDataJSON);
            }
            // Still null if no widget returned anything.
            return widgetsDataArr;
        }
        return null;
    }

    /**
     * Fetches widget data as json
     * @param zoIntegHandler
     * @param zoUser
     * @param request
     * @param zid
     * @param widgetsInfoJSON
     * @param params
     * @return widget data as json
     * @throws ZohoOneException 
     */
    public static JSONObject getWidgetInfo(ZOIntegrationHandler zoIntegHandler, ZohoOneUser zoUser, HttpServletRequest request, long zid, JSONObject widgetsInfoJSON, JSONObject params) throws ZohoOneException {
        String widgetAction = widgetsInfoJSON.optString("widget_action");
		ZohoOneURI uri=new ZohoOneURI(request, widgetAction, widgetsInfoJSON.optString("widget_type"));
        JSONObject widgetsJSON = new JSONObject();
        Widget widget = null;
        try {
            widget = zoIntegHandler.getWidgetInfo(uri, zoUser, zid, params);
            // Returning null here tells the caller to drop this widget.
            if (!IAMUtil.isValid(widget)) {
                return null;
            }
            JSONObject finalJson = widget.toJSONObject(uri);
            // On success the result sits inside the widget's own key, e.g. {"<widget_action>":
            // {..., "result": true}}.
            finalJson.putOpt("result", true);
            widgetsJSON.putOpt(widgetAction, finalJson);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            // On failure the fields are at the top level instead, e.g. {"result": false,
            // "error_code": "UNKNOWN_ERROR"}. Callers must check both shapes.
            widgetsJSON.putOpt("result", false);
            if (e instanceof ZohoOneException) {
                ZohoOneException zex = (ZohoOneException) e;
                widgetsJSON.putOpt("error_code", zex.getErrorCode().name());
                if (zex.getErrorMessage() != null) {
                    widgetsJSON.putOpt("error_message", zex.getErrorMessage());
                }
                if (zex.getCustomErrorCode() != null) {
                    widgetsJSON.putOpt("custom_error_code", zex.getCustomErrorCode());
                }
            } else {
                widgetsJSON.putOpt("error_code", ZohoOneException.ErrorCode.UNKNOWN_ERROR.name());
            }
        }
        return widgetsJSON;
    }

    /**
     * handle integration information requests
     *
     * @param zohoOneURI
     * @param zoIntegHandler
     * @param zid
     * @param integratedId
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleIntegrationInfo(ZohoOneURI zohoOneURI, ZOIntegrationHandler zoIntegHandler, long zid, String integratedId, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        if (operation == ZohoOneUtil.Operation.READ) {
            // Empty data returns null without calling the handler.
            if (data.length() < 1) {
                return null;
            }
            return zoIntegHandler.getIntegrationInfo(zohoOneURI, zid, integratedId, data.optString("action"), data.optJSONObject("params"));
        } else if (operation == ZohoOneUtil.Operation.CREATE) {
            // CREATE maps to updateIntegrationInfo, not to creating a new integration.
            return zoIntegHandler.updateIntegrationInfo(zohoOneURI, zid, integratedId, data.optString("action"), data.optString("action_id"), data.optJSONObject("integration_info"), data.optJSONObject("params"));
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * handles requests to fetch existing integration details
     *
     * @param zohoOneURI
     * @param zoIntegHandler
     * @param zid
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleExistingIntegrationDetails(ZohoOneURI zohoOneURI, ZOIntegrationHandler zoIntegHandler, long zid, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        if (operation == ZohoOneUtil.Operation.READ) {
            return zoIntegHandler.getExistingIntegratedDetails(zohoOneURI, zid, data.optJSONObject("params"));
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * changes status of integration requests based on operation
     *
     * @param zohoOneURI
     * @param integHandler
     * @param zid
     * @param integratedId
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleIntegrationStatus(ZohoOneURI zohoOneURI, ZOIntegrationHandler integHandler, long zid, String integratedId, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        if (operation == ZohoOneUtil.Operation.UPDATE) {
            // The same handler method serves both operations: true is passed for UPDATE and false
            // for DELETE.
            return integHandler.changeIntegrationStatus(zohoOneURI, zid, integratedId, true, data.optJSONObject("params"));
        } else if (operation == ZohoOneUtil.Operation.DELETE) {
            return integHandler.changeIntegrationStatus(zohoOneURI, zid, integratedId, false, data.optJSONObject("params"));
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * fetches integration service details
     *
     * @param zohoOneURI
     * @param integHandler
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleIntegrationServiceDetails(ZohoOneURI zohoOneURI, ZOIntegrationHandler integHandler, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        if (operation == ZohoOneUtil.Operation.READ) {
            return integHandler.getServiceDetails(zohoOneURI, data.optString("action"), data.optJSONObject("params"));
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    /**
     * handles integration configuration requests
     *
     * @param zohoOneURI
     * @param integHandler
     * @param zid
     * @param data
     * @param operation
     * @return
     * @throws ZohoOneException
     */
    public static JSONObject handleIntegrationSettings(ZohoOneURI zohoOneURI, ZOIntegrationHandler integHandler, long zid, JSONObject data, ZohoOneUtil.Operation operation) throws ZohoOneException {
        if (operation == ZohoOneUtil.Operation.READ) {
            return integHandler.getIntegConfiguration(zohoOneURI, zid, data.optJSONObject("params"));
        } else if (operation == ZohoOneUtil.Operation.CREATE) {
            return integHandler.updateIntegConfiguration(zohoOneURI, zid, data.optJSONObject("integ_confuration"), data.optJSONObject("params"));
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

}
