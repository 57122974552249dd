package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

import java.util.Hashtable;

public class ViewConfiguration
{

	private long		config	= 0;
	private Hashtable	subViewProps;
	private Hashtable	customViewProps;

	public ViewConfiguration(long config)
	{
		this.config = config;
		subViewProps = new Hashtable();
		customViewProps = new Hashtable();
	}

	/**
	 * Add a new Subview with filter. The filter is validated first.
	 * 
	 * @param subviewType
	 *            , TYPE is a reserved keyword.
	 */
	public void addSubview(String subviewType, ViewFilter filter) throws ACSException
	{
		// Throws before anything is stored, so an invalid filter is never added. When a fixed
		// value is set, validation also removes the default value from the filter.
		filter.validate();
		// Stores the filter's live hash, so later changes to the filter show up here.
		subViewProps.put(subviewType, filter.getHash());
	}

	/**
	 * Set the custom filter for a view.
	 */
	public void setCustomViewFilter(ViewFilter filter)
	{
		customViewProps.put("filter", filter.getHash());
	}

	/**
	 * Conveneince method to match for Activity Type. use RegEx to describe the
	 * matching criteria. null is ignored.
	 */
	public void subViewTypes(String regEX)
	{
		if(regEX == null)
		{
			return ;
		}
		ViewFilter filter = new ViewFilter();
		filter.matchActivityType(regEX);
		subViewProps.put("TYPE", filter.getHash() );
	}

	public long getConfig()
	{
		return config;
	}

	/**
	 * Empty tables are left out, so a configuration with no filters gives an empty hash.
	 */
	public Hashtable getProps()
	{
		Hashtable props = new Hashtable();
		if (subViewProps.size() > 0)
		{
			props.put("sbvfilter", subViewProps);
		}
		if (customViewProps.size() > 0)
		{
			props.put("csvfilter", customViewProps);
		}
		return props;
	}

	public String toString()
	{
		return "Cofig = " + config + " : props=" + getProps();
	}
}
