/*
 * Wraps a mutable org.json object as a generic resource with typed, null-tolerant reads and
 * chainable writes, and keeps an id in a separate field that is never written into the JSON. While
 * no JSON object exists, reads return a fallback (null, the given default or -1), and writes
 * create or merge one on demand.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZODResourceObject {
	
	private static final Logger LOGGER = Logger.getLogger(ZODResourceObject.class.getName());
	
	protected JSONObject json;
	private String id;
	public ZODResourceObject()
	{
		
	}
	public ZODResourceObject(JSONObject json)
	{
		this.json = json;
	}
	
	/**
	 * Merges the given keys into the current JSON, overwriting keys with the same name. When no
	 * JSON exists yet, the given object itself is stored rather than a copy, so later writes
	 * through this resource change the caller's instance.
	 */
	public <T extends ZODResourceObject> T init(JSONObject additionalProperties) throws ZohoOneException
	{
		if(additionalProperties == null)
		{
			return (T)this;
		}
		if(json == null)
		{
			json = additionalProperties;
		}
		else
		{
			for(String key : additionalProperties.keySet())
			{
				json.put(key,additionalProperties.opt(key));
			}
		}
		return (T)this;
	}
	
	public Object get(String key)
	{
		return json == null ? null : json.opt(key);
	}
	
	public String getString(String key)
	{
		return json == null ? null : json.optString(key);
	}
	
	public boolean getBoolean(String key,boolean defaultValue)
	{
		return json == null ? defaultValue : json.optBoolean(key,defaultValue);
	}
	
	public int getInt(String key)
	{
		return json != null ? ZODUtil.getInt(json.opt(key)) : -1;
	}
	
	public long getLong(String key)
	{
		return json!=null ? ZODUtil.getLong(json.opt(key)) : -1l;
	}
	
	public boolean has(String key)
	{
		return json == null ? false : json.has(key);
	}
	
	public <T extends ZODResourceObject> T addProperty(String key, Object value)
	{
		if(this.json == null)
		{
			json = new JSONObject();
		}
		try
		{
			// putOpt skips the call when the key or the value is null, so a null value leaves an
			// existing entry unchanged instead of removing it.
			json.putOpt(key,value);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null,e);
		}
		
		return (T)this;
	}
	
	public <T extends ZODResourceObject> T removeProperty(String key)
	{
		if(json != null && json.has(key))
		{
			json.remove(key);
		}
		return (T)this;
	}
	
	public ZODResourceObject setId(String id)
	{
		this.id = id;
		return this;
	}
	
	public String getId()
	{
		return id;
	}
	
	public ZODUtil.ZODResource getResource()
	{
		return ZODUtil.ZODResource.RESOURCE_OBJECT;
	}
	
	public JSONObject toJSONObject()
	{
		return json;
	}
}
