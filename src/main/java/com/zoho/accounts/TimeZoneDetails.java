package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.Map;

/**
 * A time zone as the identity server lists it (id, name, offset).
 */
public class TimeZoneDetails extends VO
{
	private static final long serialVersionUID = 1L;

	public TimeZoneDetails()
	{
		super();
	}

	public TimeZoneDetails(Map<String, Object> map)
	{
		super(map);
	}
}
