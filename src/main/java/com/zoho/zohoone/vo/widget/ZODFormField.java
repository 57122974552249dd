/*
 * Extends a widget entity field with form-input details: a mandatory flag, a placeholder, a
 * default value and a list of options. Construction validates through the parent constructor.
 * Serialization adds the form keys and then hands off to the parent, which adds the shared field
 * keys. The JSON constructor reads the keys the serializer writes, except options_list, which only
 * setOptionsList fills.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODFormField extends ZODWidgetEntityField
{
	private Boolean isMandatory;
	private String placeholder,defaultValue;
	/**
	 * Stays null until setOptionsList is called, because no constructor assigns it.
	 */
	private List<ZODFieldOption> optionsList;
	
	public ZODFormField(String fieldId,String fieldName,ZohoOneUtil.FieldType fieldType,String parentFieldId,boolean isSearchable,boolean isSortable,boolean isMultiple,boolean isMandatory,String placeholder,String defaultValue) throws ZohoOneException
	{
		super(fieldId,fieldName,fieldType,parentFieldId,isSearchable,isSortable,isMultiple);
		
		this.isMandatory = isMandatory;
		this.placeholder = placeholder;
		this.defaultValue = defaultValue;
	}
	
	public ZODFormField(String fieldId,String fieldName,ZohoOneUtil.FieldType fieldType) throws ZohoOneException 
	{
		// This short form has no parent field, every flag set to false, and no placeholder or
		// default value. The parent still throws if the id, name or type is invalid.
		this(fieldId,fieldName,fieldType,null,false,false,false,false,null,null);
	}
	
	public ZODFormField(JSONObject json) throws ZohoOneException
	{
		// The field_type string is converted before the parent's check runs, so the parent
		// validates the converted value rather than the raw string.
		this(json.optString("field_id",null),json.optString("field_name",null),ZohoOneUtil.FieldType.getFieldTypeInstance(json.optString("field_type",null)),
				json.optString("parent_field_id",null),json.optBoolean("is_searchable"),json.optBoolean("is_sortable"),
				json.optBoolean("is_multiple"),json.optBoolean("is_mandatory"),json.optString("placeholder",null),json.optString("default_value",null));
		this.json=json;
	}
	
	public boolean getIsMandatory()
	{
		return isMandatory;
	}
	
	public ZODFormField setIsMandatory(boolean isMandatory)
	{
		this.isMandatory = isMandatory;
		return this;
	}

	public String getPlaceholder()
	{
		return placeholder;
	}

	public ZODFormField setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
		return this;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public ZODFormField setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
		return this;
	}
	
	public List<ZODFieldOption> getOptionsList()
	{
		return optionsList;
	}
	
	public ZODFormField setOptionsList(List<ZODFieldOption> optionsList)
	{
		this.optionsList = optionsList;
		return this;
	}
	
	@Override
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.FORM_FIELD;
	}

	@Override
	public JSONObject toJSONObject()
	{
		// Always written, even when false, while the placeholder and default value are written
		// only when they pass IAMUtil.isValid.
		addProperty("is_mandatory",isMandatory);
		if(IAMUtil.isValid(placeholder))
		{
			addProperty("placeholder",placeholder);
		}
		
		if(IAMUtil.isValid(defaultValue))
		{
			addProperty("default_value",defaultValue);
		}
		
		// Each option is serialized through ZODFieldOption.toJSONObject, and entries that fail
		// IAMUtil.isValid are dropped; a list of three with one dropped yields a two-element
		// options_list.
		if(!ZODUtil.isEmpty(optionsList))
		{
			JSONArray optionsArr = new JSONArray();
			for(ZODFieldOption option : optionsList)
			{
				if(IAMUtil.isValid(option))
				{
					optionsArr.put(option.toJSONObject());
				}
			}
			addProperty("options_list",optionsArr);
		}
		// Here super is ZODWidgetEntityField.toJSONObject, which adds the field id, name, type and
		// flags before the base serialization.
		return super.toJSONObject();
	}
}
