package com.adventnet.iam;

/**
 * A work location of an org, as a user's work address names it.
 */
public class OrgLocation extends VO
{
	private static final long serialVersionUID = 1L;

	private final long zoid;
	private final String locationName;

	public OrgLocation(long zoid, String locationName)
	{
		super();
		this.zoid = zoid;
		this.locationName = locationName;
	}

	public long getZoid()
	{
		return zoid;
	}

	public String getLocationName()
	{
		return locationName;
	}

	@Override
	public String toString()
	{
		return locationName;
	}

	/** The location's address, read from its text form. */
	public Address getAddress()
	{
		return new Address(locationName);
	}
}
