package com.zoho.acs.api;

import java.util.ArrayList;

/**
 * A poll of an activity or comment: its name and options.
 */
public class Poll
{
	private String name;
	private ArrayList<String> options = new ArrayList<String>();

	public Poll(String name, ArrayList<String> options)
	{
		this.name = name;
		this.options.addAll(options);
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<String> getOptions()
	{
		return options;
	}
}
