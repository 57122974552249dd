/*
 * Represents one error: an ErrorCode, an optional message, custom code and help link, and a
 * details section holding a field name, a JSON array of data entries and additional properties. It
 * can be built from an ErrorCode and filled through setters, or parsed from an error JSON object
 * whose details sub-object supplies the last three values. The inherited json field holds the
 * additional properties rather than the whole input. toJSONObject rebuilds the same layout and
 * includes details only when one of its parts has content.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODErrorObject extends ZODResourceObject {
	private ZohoOneException.ErrorCode errorCode;
	private String errorMessage;
	private String customErrorCode;
	private String helpLink;
	///	details json
	private String fieldName;
	private JSONArray errorData;
	
	/**
	 * For setting values via setters
	 * @param errorCode
	 */
	public ZODErrorObject(ZohoOneException.ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Reads the values from an error json
	 * @param errorJSON
	 */
	public ZODErrorObject(JSONObject errorJSON) throws ZohoOneException {
		// Matching is by upper-cased constant name, so "invalid_requst_data" maps to
		// INVALID_REQUST_DATA. A missing error_code gives an empty string, which makes valueOf
		// throw just as any unknown name does, and both cases become INVALID_REQUST_DATA.
		String errorCodeStr = errorJSON.optString("error_code");
		try {
			this.errorCode = ZohoOneException.ErrorCode.valueOf(errorCodeStr.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.errorMessage	= errorJSON.has("error_message") ? errorJSON.optString("error_message") : this.errorMessage;
		this.customErrorCode = errorJSON.has("custom_error_code") ? errorJSON.optString("custom_error_code") : this.customErrorCode;
		this.helpLink = errorJSON.has("help_link") ? errorJSON.optString("help_link") : this.helpLink;
		
		if(errorJSON.has("details")) {
			JSONObject detailsJSON = errorJSON.optJSONObject("details");
			
			this.fieldName	= detailsJSON.has("field_name") ? detailsJSON.optString("field_name") : this.fieldName;
			this.errorData = detailsJSON.has("data") ? detailsJSON.optJSONArray("data") : this.errorData;
			// Only additional_properties is kept in the inherited json field; the other keys of
			// the error JSON are not retained.
			this.json = detailsJSON.has("additional_properties") ? detailsJSON.optJSONObject("additional_properties") : this.json;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ZODErrorObject setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public ZohoOneException.ErrorCode getErrorCode() {
		return errorCode;
	}

	public ZODErrorObject setErrorCode(ZohoOneException.ErrorCode errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public String getCustomErrorCode() {
		return customErrorCode;
	}

	public ZODErrorObject setCustomErrorCode(String customErrorCode) {
		this.customErrorCode = customErrorCode;
		return this;
	}

	public String getHelpLink() {
		return helpLink;
	}

	public ZODErrorObject setHelpLink(String helpLink) {
		this.helpLink = helpLink;
		return this;
	}

	public String getFieldName() {
		return fieldName;
	}

	public ZODErrorObject setFieldName(String fieldName) {
		this.fieldName = fieldName;
		return this;
	}

	public JSONArray getErrorData() {
		return errorData;
	}

	public ZODErrorObject setErrorData(JSONArray errorData) {
		this.errorData = errorData;
		return this;
	}
	
	public ZODErrorObject setAdditionalProperties(JSONObject additionalPropertiesJSON) {
		this.json = additionalPropertiesJSON;
		return this;
	}
	
	public JSONObject getAdditionalProperties() {
		return this.json;
	}
	
	/**
	 * Refuses null with INVALID_REQUST_DATA and creates the array on first use, so entries
	 * accumulate in call order.
	 */
	public ZODErrorObject addErrorData(JSONObject dataJson) throws ZohoOneException {
		if(dataJson == null ) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		
		if(this.errorData == null) {
			this.errorData = new JSONArray();
		}
		this.errorData.put(dataJson);
		return this;
	}
	
	@Override
	public JSONObject toJSONObject() {
		// Builds a new object by hand instead of using addProperty, so only the keys below appear
		// at the top level.
		JSONObject errorJson = new JSONObject();
		errorJson.putOpt("error_code", errorCode.name());
		
		if(errorMessage != null) {
			errorJson.putOpt("error_message", errorMessage);
		}
		if(customErrorCode != null) {
			errorJson.putOpt("custom_error_code", customErrorCode);
		}
		if(helpLink != null) {
			errorJson.putOpt("help_link", helpLink);
		}
		
		// The parent's serialisation stands in for additional_properties. The details object is
		// added when there is a field name, a non-empty data array or a non-null value here.
		JSONObject additionalProperties = super.toJSONObject();
		if(fieldName != null || !ZODUtil.isEmptyUsingJSONArray(errorData) || (additionalProperties != null)) {
			JSONObject errorDetailsJson = new JSONObject();
			
			if(fieldName != null) {
				errorDetailsJson.putOpt("field_name", fieldName);
			}
			if(errorData != null && errorData.length() > 0) {
				errorDetailsJson.putOpt("data", errorData);
			}
			if(additionalProperties != null) {
				errorDetailsJson.putOpt("additional_properties", additionalProperties);
			}
			errorJson.putOpt("details", errorDetailsJson);
		}
		return errorJson;
	}
}
