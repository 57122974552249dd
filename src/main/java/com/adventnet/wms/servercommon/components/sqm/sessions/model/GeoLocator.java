/*
 * An immutable, serializable location of one IP, which the GSR store keeps through
 * GSRGeoLocationBinder. The getters expose the country code, state, ISP and geohash, while
 * toString prints every field.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.model;

import java.io.Serializable;

/**
 * Where an IP is, from the IP-location service: country, region (state), ISP and geohash cell. An
 * unknown location has "-" for each and -360 for its coordinates.
 */
public class GeoLocator implements Serializable
{
	private final String remoteIp;
	private final String countryCode;
	private final String countryName;
	private final String ispName;
	private final String state;
	private final String geohash;
	private final double latitude;
	/**
	 * -360 is outside both valid ranges (±90 and ±180), so it cannot be taken for a real point.
	 */
	private final double longitude;

	public GeoLocator(String remoteIp, boolean unknown)
	{
		this(remoteIp, "-", "-", "-", "-", "-", -360.0, -360.0);
	}

	public GeoLocator(String remoteIp, String countryCode, String countryName, String ispName, String state, String geohash, double latitude, double longitude)
	{
		this.remoteIp = remoteIp;
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.ispName = ispName;
		this.state = state;
		this.geohash = geohash;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getState()
	{
		return state;
	}

	public String getIspName()
	{
		return ispName;
	}

	public String getGeohash()
	{
		return geohash;
	}

	@Override
	public String toString()
	{
		// An unknown locator prints as "<ip> -/-/- - -(-360.0,-360.0)".
		return remoteIp + " " + countryCode + "/" + countryName + "/" + state + " " + ispName + " " + geohash + "(" + latitude + "," + longitude + ")";
	}
}
