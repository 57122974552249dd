/*
 * Holds one selectable option of a form field: an id, a display value and a default flag. It is
 * built either from arguments or from a JSON object, and is turned back into JSON with the same
 * three keys. Every constructor path runs through the three-argument constructor, so an option
 * cannot be created unless its id and value pass IAMUtil.isValid.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODFieldOption extends ZODResourceObject
{
	private static final Logger LOGGER = Logger.getLogger(ZODFieldOption.class.getName());
	private String fieldOptionId,fieldOptionValue;
	/**
	 * Boxed, yet every constructor assigns it from a primitive parameter, so the unboxing in
	 * getIsDefaultFieldOption does not meet null.
	 */
	private Boolean isDefaultFieldOption;
	
	public ZODFieldOption(String fieldOptionId,String fieldOptionValue,boolean isDefaultFieldOption) throws ZohoOneException
	{
		// The check runs before any field is set, and the JSON constructor reaches it too, so a
		// JSON object missing either key throws here.
		if(!IAMUtil.isValid(fieldOptionId) || !IAMUtil.isValid(fieldOptionValue))
		{
			LOGGER.log(Level.WARNING,"Field Option Id or Field Option Value is null. Field Option ID : {0}, Field Option Value : {1}",new Object[]{fieldOptionId,fieldOptionValue});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.fieldOptionId=fieldOptionId;
		this.fieldOptionValue=fieldOptionValue;
		this.isDefaultFieldOption=isDefaultFieldOption;
	}
	
	public ZODFieldOption(String fieldOptionId,String fieldOptionValue) throws ZohoOneException
	{
		this(fieldOptionId,fieldOptionValue,false);
	}
	
	public ZODFieldOption(JSONObject json) throws ZohoOneException
	{
		// optString with a null fallback turns a missing key into null, which the check above
		// rejects; optBoolean gives false when the flag is absent.
		this(json.optString("field_option_id",null),json.optString("field_option_value",null),json.optBoolean("is_default_field_option"));
		// Assigned only after validation has passed, so a JSON object that fails the check is
		// never stored.
		this.json=json;
	}
	
	@Override
	public String getId()
	{
		return fieldOptionId;
	}

	public String getFieldOptionId()
	{
		return fieldOptionId;
	}

	/**
	 * Setters do not repeat the constructor's validity check.
	 */
	public ZODFieldOption setFieldOptionId(String fieldOptionId)
	{
		this.fieldOptionId = fieldOptionId;
		return this;
	}

	public String getFieldOptionValue()
	{
		return fieldOptionValue;
	}

	public ZODFieldOption setFieldOptionValue(String fieldOptionValue)
	{
		this.fieldOptionValue = fieldOptionValue;
		return this;
	}

	public boolean getIsDefaultFieldOption()
	{
		return isDefaultFieldOption;
	}

	public ZODFieldOption setIsDefaultFieldOption(boolean isDefaultFieldOption)
	{
		this.isDefaultFieldOption = isDefaultFieldOption;
		return this;
	}

	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.FIELD_OPTION;
	}

	@Override
	public JSONObject toJSONObject()
	{	
		// The keys are added before the parent serializes, so the parent's JSON carries all three
		// of them.
		addProperty("field_option_id",fieldOptionId);
		addProperty("field_option_value",fieldOptionValue);
		addProperty("is_default_field_option",isDefaultFieldOption);
		return super.toJSONObject();
	}
}
