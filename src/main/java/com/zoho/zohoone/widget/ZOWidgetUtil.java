/*
 * Turns a JSON array of filter objects into ZOWidgetFilter instances, returning null instead of an
 * empty list when ZODUtil.isEmptyUsingJSONArray reports the array empty.
 */
package com.zoho.zohoone.widget;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.widget.ZOWidgetFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZOWidgetUtil {
	public static List<ZOWidgetFilter> constructFiltersObjectList(JSONArray filters) throws ZohoOneException {
		if (ZODUtil.isEmptyUsingJSONArray(filters)) {
			return null;
		}
		List<ZOWidgetFilter> filtersList = new ArrayList<ZOWidgetFilter>(filters.length());
		for (Object filter : filters) {
			// Each element must be a JSON object or the cast throws ClassCastException; a filter
			// that fails validation throws, and no list is returned.
			JSONObject filterObj = (JSONObject) filter;
			filtersList.add(new ZOWidgetFilter(filterObj));
		}
		return filtersList;
	}
}
