/*
 * Groups a widget's name with its data records and its field definitions, and converts the whole
 * tree to and from JSON. On input, the static helpers turn widget_data entries into generic
 * resource objects and widget_fields entries into entity fields before the main constructor runs.
 * On output, toJSONObject serializes each child and nests the results as arrays. The widget name
 * doubles as the resource id.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODWidgetEntity extends ZODResourceObject
{
	private String widgetName;
	private List<ZODResourceObject> widgetData;
	private List<ZODWidgetEntityField> widgetFields;
	
	/**
	 * Does no validation, so any argument, including the name, may be null.
	 */
	public ZODWidgetEntity(String widgetName,List<ZODResourceObject> widgetData,List<ZODWidgetEntityField> widgetFields)
	{
		this.widgetName=widgetName;
		this.widgetData=widgetData;
		this.widgetFields=widgetFields;
	}
	
	public ZODWidgetEntity(JSONObject json) throws ZohoOneException
	{
		// Both helpers run while the arguments are evaluated. A field entry that fails validation
		// throws out of this constructor, so one bad field stops the whole entity from being
		// built.
		this(json.optString("widget_name",null),deserializeWidgetDataJSONArray(json.optJSONArray("widget_data")),
				deserializeWidgetEntityFieldsJSONArray(json.optJSONArray("widget_fields")));
		this.json=json;
	}
	@Override
	public String getId()
	{
		return widgetName;
	}
	
	public String getWidgetName()
	{
		return widgetName;
	}
	
	public ZODWidgetEntity setWidgetName(String widgetName)
	{
		this.widgetName = widgetName;
		return this;
	}
	
	public List<ZODResourceObject> getWidgetData()
	{
		return widgetData;
	}
	
	public ZODWidgetEntity setWidgetData(List<ZODResourceObject> widgetData)
	{
		this.widgetData = widgetData;
		return this;
	}
	
	public List<ZODWidgetEntityField> getWidgetFields()
	{
		return widgetFields;
	}
	
	public ZODWidgetEntity setWidgetFields(List<ZODWidgetEntityField> widgetFields)
	{
		this.widgetFields = widgetFields;
		return this;
	}
	
	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.WIDGET_ENTITY;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		addProperty("widget_name",widgetName);
		
		// When ZODUtil.isEmpty reports the list empty, no widget_data key is added at all.
		if(!ZODUtil.isEmpty(widgetData))
		{
			JSONArray widgetDataArr = new JSONArray();
			for(ZODResourceObject widgetDataObject : widgetData)
			{
				// Entries that fail IAMUtil.isValid are skipped, so the array can be shorter than
				// the list.
				if(IAMUtil.isValid(widgetDataObject))
				{
					widgetDataArr.put(widgetDataObject.toJSONObject());
				}
			}
			addProperty("widget_data",widgetDataArr);
		}
		// widget_fields follows the same pattern: it is omitted when the list is empty, and
		// invalid entries are skipped.
		if(!ZODUtil.isEmpty(widgetFields))
		{
			JSONArray widgetFieldsArr = new JSONArray();
			for(ZODWidgetEntityField widgetFieldObject : widgetFields)
			{
				if(IAMUtil.isValid(widgetFieldObject))
				{
					widgetFieldsArr.put(widgetFieldObject.toJSONObject());
				}
			}
			addProperty("widget_fields",widgetFieldsArr);
		}
		return super.toJSONObject();
	}
	
	/**
	 * Returns null rather than an empty list for an empty array. For example, [{"a":1}, "x",
	 * {"b":2}] gives a list of two, because the string is not a JSONObject.
	 */
	private static List<ZODResourceObject> deserializeWidgetDataJSONArray(JSONArray widgetDataJSONArray)
	{
		if(ZODUtil.isEmptyUsingJSONArray(widgetDataJSONArray))
		{
			return null;
		}
		List<ZODResourceObject> widgetDataList = new ArrayList<>(widgetDataJSONArray.length());
		for(Object widgetDataObject : widgetDataJSONArray)
		{
			if(IAMUtil.isValid(widgetDataObject) && widgetDataObject instanceof JSONObject)
			{
				widgetDataList.add(new ZODResourceObject((JSONObject)widgetDataObject));
			}
		}
		return widgetDataList;
	}
	
	private static List<ZODWidgetEntityField> deserializeWidgetEntityFieldsJSONArray(JSONArray widgetEntityFieldsJSONArray) throws ZohoOneException
	{
		if(ZODUtil.isEmptyUsingJSONArray(widgetEntityFieldsJSONArray))
		{
			return null;
		}
		List<ZODWidgetEntityField> widgetEntityFieldList = new ArrayList<>(widgetEntityFieldsJSONArray.length());
		for(Object widgetEntityFieldObject : widgetEntityFieldsJSONArray)
		{
			if(IAMUtil.isValid(widgetEntityFieldObject) && widgetEntityFieldObject instanceof JSONObject)
			{
				// Every entry becomes a base ZODWidgetEntityField, even one that carries form keys
				// such as is_mandatory; those keys remain only in that field's stored JSON.
				widgetEntityFieldList.add(new ZODWidgetEntityField((JSONObject)widgetEntityFieldObject));
			}
		}
		return widgetEntityFieldList;
	}
}
