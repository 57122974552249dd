/*
 * Builds a Hashtable of property names to regex patterns, plus control entries "__cond",
 * "__fixedvalue" and "__defvalue". Every new filter starts in ALL mode. validate requires a
 * default or fixed value and drops the default when both are present.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

import java.util.Hashtable;

public class ViewFilter
{

	private Hashtable	filter;

	public ViewFilter()
	{
		filter = new Hashtable();
		matchAll();
	}
	
	public ViewFilter(String fixedValue)
	{
		filter = new Hashtable();
		matchAll();
		if(fixedValue != null)
		{
			filter.put("__fixedvalue",fixedValue);
		}
	}

	public void matchAll()
	{
		filter.put("__cond", "ALL");
	}

	public void matchAny()
	{
		filter.put("__cond", "ANY");
	}

	public void matchActivityType(String regEX)
	{
		if(regEX != null)
		{
			// With a fixed value set, the type is not marked as the default value.
			matchProperty("type", regEX,filter.get("__fixedvalue") == null);
		}
	}

	public void matchProperty(String propName, String regEX)
	{
		matchProperty(propName, regEX, false);
	}
	public void matchProperty(String propName, String regEX, boolean defvalue)
	{
		if (propName != null && regEX != null)
		{
			filter.put(propName, regEX);
			if(defvalue)
			{
				// A later default-value call overwrites the earlier one, so the last property
				// named wins.
				filter.put("__defvalue", propName);
			}
		}
	}

	public void matchAdditionalProperty(String propName, String regEX)
	{
		matchAdditionalProperty(propName, regEX, false);
	}
	public void matchAdditionalProperty(String propName, String regEX, boolean defvalue)
	{
		// Uses the same "ap_" prefix that UnsNotification gives additional properties.
		matchProperty("ap_" + propName, regEX,defvalue);
	}

	public final void validate() throws ACSException
	{
		String dv = (String) filter.get("__defvalue");
		String fv = (String) filter.get("__fixedvalue");
		if(dv == null && fv == null)
		{
			throw new ACSException("DefaultValue / FixedValue is not set");
		}
		else if (fv != null)
		{
			// validate changes the filter itself, so getHash afterwards has no "__defvalue" when a
			// fixed value exists.
			filter.remove("__defvalue");
		}
	}

	public Hashtable getHash()
	{
		return filter;
	}

}
