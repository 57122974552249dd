/*
 * Models the outcome of an API action. Metadata, errors and result resources are gathered through
 * chainable setters, and toJSONObject assembles them into a fresh envelope on each call. The
 * inherited JSON object, set by setJSONObject or the base property methods, is nested under
 * additional_properties instead of forming the envelope itself. Success is derived from the error
 * list alone.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneURI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODResponse extends ZODResourceObject
{
	private ZODUtil.ZODResource resourceType;
	private String actionName;
	private List<ZODResourceObject> successObjects;
	private List<ZODErrorObject> errors;
	private List<ZODResourceObject> resourceObjects;
	private Long processingTime;
	/**
	 * Defaults to 200 and is serialized unchanged; adding errors does not alter it.
	 */
	private int statusCode = 200;
	private String requestId;
	private Boolean hasMore;
	
	public ZODResponse setHasMore(Boolean hasMore)
	{
		this.hasMore = hasMore;
		return this;
	}
	
	public Boolean getHasMore()
	{
		return hasMore;
	}
	
	public ZODResponse setRequestId(String requestId)
	{
		this.requestId = requestId;
		return this;
	}
	
	public String getRequestId()
	{
		return requestId;
	}
	
	public ZODResponse setProcessingTime(long processingTime)
	{
		this.processingTime = processingTime;
		return this;
	}
	
	public ZODResponse setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
		return this;
	}
	
	public int getStatusCode()
	{
		return statusCode;
	}
	
	public ZODResponse setJSONObject(JSONObject responseJSON)
	{
		this.json = responseJSON;
		return this;
	}
	
	public ZODResponse setResourceType(ZODUtil.ZODResource resourceType)
	{
		this.resourceType = resourceType;
		return this;
	}
	
	public ZODUtil.ZODResource getResourceType()
	{
		return resourceType;
	}
	
	/**
	 * Responses carry no id of their own, so any id set through the inherited setId is hidden by
	 * this override.
	 */
	public String getId() {
		return null;
	}
	
	public ZODUtil.ZODResource getResource(){
		return ZODUtil.ZODResource.ZOD_RESPONSE;
	}
	
	public ZODResponse addError(ZODErrorObject error)
	{
		if(errors == null)
		{
			errors = new ArrayList<>();
		}
		errors.add(error);
		return this;
	}
	
	public ZODResponse setErrors(List<ZODErrorObject> errors)
	{
		this.errors = errors;
		return this;
	}
	
	public List<ZODErrorObject> getErrors()
	{
		return errors;
	}
	
	public ZODResponse setActionName(String actionName)
	{
		this.actionName = actionName;
		return this;
	}
	
	public String getActionName()
	{
		return actionName;
	}
	
	public <T extends ZODResourceObject>ZODResponse addSuccessResponse( String id, T resourceObject)
	{
		if(successObjects == null)
		{
			successObjects = new ArrayList<>();
		}
		successObjects.add(resourceObject);
		return this;
	}
	
	public<T extends ZODResourceObject>ZODResponse setResourceObjects( ZohoOneURI zodURI, List<T> resourceObjects)
	{
		this.resourceObjects = (List<ZODResourceObject>)resourceObjects;
		return this;
	}
	
	public <T extends ZODResourceObject>List<T> getResourceObjects()
	{
		return (List<T>)resourceObjects;
	}
	
	/**
	 * Builds a new object on each call, so edits to the returned JSON do not feed back into this
	 * response. Example: with one error added and the default status, the output has status_code
	 * 200 and result false.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject responseJson = new JSONObject();
		if(this.actionName != null)
		{
			responseJson.putOpt("action_name", actionName);
		}
		if(hasMore != null)
		{
			responseJson.putOpt("hasMore", hasMore);
		}
		
		// Starts true and flips to false only when ZODUtil.isEmpty reports the error list as
		// non-empty, so a status code other than 200 with no errors still reports result true.
		boolean isSuccess = true;
		if(!ZODUtil.isEmpty(errors))
		{
			JSONArray errorsArr = new JSONArray();
			for(ZODErrorObject errorObject : errors)
			{
				JSONObject errorJson = errorObject.toJSONObject();
				errorsArr.put(errorJson);
			}
			isSuccess = false;
			responseJson.putOpt("errors", errorsArr);
		}
		// resource_name is emitted only for resource types that opt in through
		// needToExposeInResponse.
		if(resourceType != null && resourceType.needToExposeInResponse())
		{
			responseJson.putOpt("resource_name",resourceType.getResourceName());
		}
		if(requestId != null)
		{
			responseJson.putOpt("request_id", requestId);
		}
		responseJson.putOpt("status_code", statusCode);
		responseJson.putOpt("result", isSuccess);
		// putOpt drops a null value, so processing_time is absent until setProcessingTime is
		// called.
		responseJson.putOpt("processing_time", processingTime);
		
		if(!ZODUtil.isEmpty(resourceObjects))
		{
			JSONArray dataArr = new JSONArray();
			for(ZODResourceObject resourceObject : resourceObjects)
			{
				JSONObject dataJson = resourceObject.toJSONObject();
				dataArr.put(dataJson);
			}
			responseJson.putOpt("data", dataArr);
		}
		if(json != null)
		{
			responseJson.putOpt("additional_properties", json);
		}
		return responseJson;
	}
}
