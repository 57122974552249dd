/*
 * Describes one field of a widget entity: its id, name and type, an optional parent field, and
 * flags for searching, sorting and multiple values. Every constructor chains down to the
 * seven-argument one, the only place where id, name and type are validated. The JSON constructor
 * reads the same keys that toJSONObject writes. ZODFormField builds on this class and calls its
 * toJSONObject last.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.vo.ZODResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODWidgetEntityField extends ZODResourceObject
{
	private static final Logger LOGGER = Logger.getLogger(ZODWidgetEntityField.class.getName());
	
	private String fieldId,fieldName,parentFieldId;
	private ZohoOneUtil.FieldType fieldType;
	/**
	 * Boxed, but the primary constructor assigns all three from primitives, so the boolean getters
	 * never unbox null.
	 */
	private Boolean isSearchable,isSortable,isMultiple;
	
	public ZODWidgetEntityField(String fieldId,String fieldName,ZohoOneUtil.FieldType fieldType,String parentFieldId,boolean isSearchable,boolean isSortable,boolean isMultiple) throws ZohoOneException
	{
		// Every constructor ends here, including the JSON one, so a field without a valid id, name
		// or type throws ZohoOneException before any state is set.
		if(!IAMUtil.isValid(fieldId) || !IAMUtil.isValid(fieldName) || !IAMUtil.isValid(fieldType))
		{
			LOGGER.log(Level.WARNING,"Field Id or Field Name or Field Type is null. Field Id : {0}, Field Name : {1}, Field type : {2}",new Object[]{fieldId,fieldName,fieldType});
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.fieldId=fieldId;
		this.fieldName=fieldName;
		this.parentFieldId=parentFieldId;
		this.fieldType=fieldType;
		this.isSearchable=isSearchable;
		this.isSortable=isSortable;
		this.isMultiple=isMultiple;
	}
	
	public ZODWidgetEntityField(String fieldId,String fieldName,ZohoOneUtil.FieldType fieldType,boolean isSearchable,boolean isSortable) throws ZohoOneException
	{
		// This form has no parent field and is single-valued.
		this(fieldId,fieldName,fieldType,null,isSearchable,isSortable,false);
	}
	
	public ZODWidgetEntityField(String fieldId,String fieldName,ZohoOneUtil.FieldType fieldType) throws ZohoOneException
	{
		// This form also sets searchable and sortable to false.
		this(fieldId,fieldName,fieldType,false,false);
	}
	
	public ZODWidgetEntityField(JSONObject json) throws ZohoOneException
	{
		// Missing boolean keys read as false through optBoolean, and an absent parent_field_id
		// stays null.
		this(json.optString("field_id",null),json.optString("field_name",null),ZohoOneUtil.FieldType.getFieldTypeInstance(json.optString("field_type",null)),
				json.optString("parent_field_id",null),json.optBoolean("is_searchable"),json.optBoolean("is_sortable"),
				json.optBoolean("is_multiple"));
		this.json=json;
	}
	
	@Override
	public String getId()
	{
		return fieldId;
	}
	
	public String getFieldId()
	{
		return fieldId;
	}
	
	/**
	 * Setters do not revalidate, unlike the constructor.
	 */
	public ZODWidgetEntityField setFieldId(String fieldId)
	{
		this.fieldId = fieldId;
		return this;
	}
	
	public String getFieldName()
	{
		return fieldName;
	}
	
	public ZODWidgetEntityField setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
		return this;
	}
	
	public ZohoOneUtil.FieldType getFieldType()
	{
		return fieldType;
	}
	
	public ZODWidgetEntityField setFieldType(ZohoOneUtil.FieldType fieldType)
	{
		this.fieldType = fieldType;
		return this;
	}
	
	public String getParentFieldId()
	{
		return parentFieldId;
	}

	public ZODWidgetEntityField setParentFieldId(String parentFieldId)
	{
		this.parentFieldId = parentFieldId;
		return this;
	}

	public boolean getIsSearchable()
	{
		return isSearchable;
	}
	
	public ZODWidgetEntityField setIsSearchable(boolean isSearchable)
	{
		this.isSearchable = isSearchable;
		return this;
	}

	public boolean getIsSortable()
	{
		return isSortable;
	}
	
	public ZODWidgetEntityField setIsSortable(boolean isSortable)
	{
		this.isSortable = isSortable;
		return this;
	}

	public boolean getIsMultiple()
	{
		return isMultiple;
	}
	
	public ZODWidgetEntityField setIsMultiple(boolean isMultiple)
	{
		this.isMultiple = isMultiple;
		return this;
	}
	
	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.WIDGET_ENTITY_FIELD;
	}

	@Override
	public JSONObject toJSONObject()
	{
		addProperty("field_id",fieldId);
		addProperty("field_name",fieldName);
		// The parent id is written only when it passes IAMUtil.isValid; the other keys are always
		// written.
		if(IAMUtil.isValid(parentFieldId))
		{
			addProperty("parent_field_id",parentFieldId);
		}
		// Calls getValue on fieldType, so fieldType must be non-null here. The JSON constructor
		// passes field_type to getFieldTypeInstance, so the two forms must stay matched for a
		// round trip.
		addProperty("field_type",fieldType.getValue());
		addProperty("is_searchable",isSearchable);
		addProperty("is_sortable",isSortable);
		addProperty("is_multiple",isMultiple);
		return super.toJSONObject();
	}
}
