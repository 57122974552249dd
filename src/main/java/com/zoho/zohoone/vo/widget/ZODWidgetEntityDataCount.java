/*
 * Pairs a field value with an integer count and serializes both, with the field value serving as
 * the id. Construction from JSON goes through the checked constructor, while the count-only
 * constructor skips the field value entirely.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODWidgetEntityDataCount extends ZODResourceObject
{
	private static final Logger LOGGER = Logger.getLogger(ZODWidgetEntityDataCount.class.getName());
	private String fieldValue;
	/**
	 * Boxed, but every constructor assigns it, so getCount never unboxes null.
	 */
	private Integer count;
	
	public ZODWidgetEntityDataCount(String fieldValue,int count) throws ZohoOneException
	{
		if(!IAMUtil.isValid(fieldValue))
		{
			// fieldValue is passed as the single parameter and fills the {0} placeholder.
			LOGGER.log(Level.WARNING,"Field Value is null. Field Value : {0}",fieldValue);
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.fieldValue = fieldValue;
		this.count = count;
	}
	
	/**
	 * Skips validation and leaves fieldValue null, so getId returns null for counts built this
	 * way.
	 */
	public ZODWidgetEntityDataCount(int count) 
	{
		this.count = count;
	}
	
	public ZODWidgetEntityDataCount(JSONObject json) throws ZohoOneException
	{
		// optInt yields 0 when count is missing, and a missing field_value still throws because
		// the checked constructor is used.
		this(json.optString("field_value",null),json.optInt("count"));
		this.json=json;
	}
	
	@Override
	public String getId()
	{
		return fieldValue;
	}

	public String getFieldValue()
	{
		return fieldValue;
	}

	public ZODWidgetEntityDataCount setFieldValue(String fieldValue)
	{
		this.fieldValue = fieldValue;
		return this;
	}

	public int getCount()
	{
		return count;
	}

	public ZODWidgetEntityDataCount setCount(int count)
	{
		this.count=count;
		return this;
	}

	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.WIDGET_ENTITY_DATA_COUNT;
	}

	@Override
	public JSONObject toJSONObject()
	{
		addProperty("field_value",fieldValue);
		addProperty("count",count);
		return super.toJSONObject();
	}
}
