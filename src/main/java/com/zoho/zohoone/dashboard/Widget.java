package com.zoho.zohoone.dashboard;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneURI;

import org.json.JSONObject;

/**
 * A widget of the suite dashboard that a service fills: its type, title, refresh flag, properties
 * and data, sent as {"widget_type", "title", "refreshable", "properties", "data"}.
 */
public abstract class Widget
{
	public enum WidgetType
	{
		LINE_GRAPH;

		/** The type of the name (case ignored). */
		public static WidgetType getInstanceByName(String name) throws ZohoOneException
		{
			for (WidgetType type : values())
			{
				if (type.name().equalsIgnoreCase(name))
				{
					return type;
				}
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, "Unknown widget type " + name);
		}
	}

	private final String title;
	private final boolean refreshable;
	private final JSONObject properties;

	/** The widget's title, whether the dashboard may refresh it, and its display properties (each may be unset). */
	protected Widget(String title, boolean refreshable, JSONObject properties)
	{
		this.title = title;
		this.refreshable = refreshable;
		this.properties = properties;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isRefreshable()
	{
		return refreshable;
	}

	public JSONObject getProperties()
	{
		return properties;
	}

	public abstract WidgetType getWidgetType();

	public abstract Object getData() throws ZohoOneException;

	public JSONObject toJSONObject(ZohoOneURI uri) throws ZohoOneException
	{
		JSONObject json = new JSONObject();
		json.put("widget_type", getWidgetType().name());
		json.putOpt("title", title);
		json.put("refreshable", refreshable);
		json.putOpt("properties", properties);
		json.putOpt("data", getData());
		return json;
	}
}
