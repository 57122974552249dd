/*
 * Holds the country, region and city of an IP address in final fields, set once by the constructor
 * and read back by plain getters.
 */
package com.adventnet.iam;

/**
 * Where an IP is: country, region and city.
 */
public class IPLocation extends VO
{
	private static final long serialVersionUID = 1L;

	private final String country;
	private final String region;
	private final String city;

	/**
	 * Each value is stored as passed, null included.
	 */
	public IPLocation(String country, String region, String city)
	{
		super();
		this.country = country;
		this.region = region;
		this.city = city;
	}

	public String getCountry()
	{
		return country;
	}

	public String getRegion()
	{
		return region;
	}

	public String getCity()
	{
		return city;
	}
}
