/*
 * Routes one widget request to the ZOWidgetHandler method for its action and returns whatever that
 * call yields. It reads widget_name, action_name and params from the request's data object, checks
 * that the right name is present for the action, parses filters only for WIDGET_INFO and
 * WIDGET_DATA, and splits comma-joined identifier strings into lists. Any action without a case is
 * rejected with UNSUPPORTED_OPERATION.
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZOWidgetHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.vo.widget.ZODWidgetEntity;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityDataCount;
import com.zoho.zohoone.vo.widget.ZOWidgetFilter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ZOWidgetRequestProcessor {

	public static Object processZohoOneRequest(ZohoOneURI zohoOneURI, ZOWidgetHandler zoWidgetHandler, long zid,
			ZohoOneUtil.Action action, ZohoOneUtil.Operation operation, org.json.JSONObject jsonData) throws Exception {
		JSONObject requestData = jsonData.optJSONObject("data");
		String widgetName = requestData.optString("widget_name");
		String actionName = requestData.optString("action_name");
		JSONObject params = requestData.optJSONObject("params");
		List<ZOWidgetFilter> filters = null;
		
		// WIDGET_FORM_FIELDS and WIDGET_ACTIONS need action_name and may omit widget_name; every
		// other action needs widget_name and may omit action_name.
		if( (! IAMUtil.isValid(widgetName) && (action != ZohoOneUtil.Action.WIDGET_FORM_FIELDS) && (action != ZohoOneUtil.Action.WIDGET_ACTIONS))
				|| (!IAMUtil.isValid(actionName) && ( (action == ZohoOneUtil.Action.WIDGET_FORM_FIELDS) || (action == ZohoOneUtil.Action.WIDGET_ACTIONS)) ))
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		Object widgetsZodRO = null;
		switch (action)
		{
			case WIDGET_INFO:
				// A missing or empty filters array yields a null list, which is passed to the
				// handler as is; an invalid filter throws before any handler call.
				filters = ZOWidgetUtil.constructFiltersObjectList(requestData.optJSONArray("filters"));
				// Combines the filtered data and the field list for the same widget into one
				// ZODWidgetEntity.
				widgetsZodRO = new ZODWidgetEntity(widgetName, zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, filters, params), zoWidgetHandler.getWidgetEntityFields(zohoOneURI, zid, widgetName, params));
				break;
			case WIDGET_DATA:
				String identifiers = requestData.optString("identifiers");
				filters = ZOWidgetUtil.constructFiltersObjectList(requestData.optJSONArray("filters"));
				
				// With identifiers such as "7,9", the handler gets the list [7, 9] through the
				// identifier overload; otherwise the overload without identifiers is called.
				if(IAMUtil.isValid(identifiers))
				{
					widgetsZodRO = zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, Arrays.asList(identifiers.split(",")), filters, params);
				}else
				{
					widgetsZodRO = zoWidgetHandler.getWidgetData(zohoOneURI, zid, widgetName, filters, params);
				}
				break;
				
			case WIDGET_DATA_COUNT:
				String groupByValue = requestData.optString("group_by_value");
				// With a group_by_value, the handler's result is returned unwrapped; without one,
				// it is wrapped in a ZODWidgetEntityDataCount together with the widget name.
				if(IAMUtil.isValid(groupByValue))
				{
					widgetsZodRO = zoWidgetHandler.getWidgetEntityDataCount(zohoOneURI, zid, widgetName, groupByValue, params);	
				}
				else {
					widgetsZodRO = new ZODWidgetEntityDataCount(widgetName, zoWidgetHandler.getWidgetEntityDataCount(zohoOneURI, zid, widgetName, params));
				}
				break;
				
			case WIDGET_FIELDS:
				widgetsZodRO = zoWidgetHandler.getWidgetEntityFields(zohoOneURI, zid, widgetName,  params);
				break;

			case WIDGET_FORM_FIELDS:
				widgetsZodRO = zoWidgetHandler.getFormFields(zohoOneURI, zid, actionName, params);
				break;
				
			case WIDGET_FIELD_OPTIONS:
				String fieldId = requestData.optString("field_id");
				String optionIdentifiers = requestData.optString("option_id");
				
				// field_id is required for this action; option_id is optional and, when present,
				// is split on commas like identifiers.
				if(!IAMUtil.isValid(fieldId))
				{
					throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
				}
				if(IAMUtil.isValid(optionIdentifiers))
				{
					widgetsZodRO = zoWidgetHandler.getFieldOptions(zohoOneURI, zid, widgetName, fieldId, Arrays.asList(optionIdentifiers.split(",")), params);
				}else
				{
					widgetsZodRO = zoWidgetHandler.getFieldOptions(zohoOneURI, zid, widgetName, fieldId, params);
				}
				break;
			case WIDGET_ACTIONS:
				// The whole data object is passed along here, not only params.
				widgetsZodRO = zoWidgetHandler.doWidgetAction(zohoOneURI, zid, actionName, requestData, params);
				break;
			default:
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return widgetsZodRO;
	}

}
