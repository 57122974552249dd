package com.adventnet.wms.servercommon.components.sqm.sessions.model;

import java.io.Serializable;

/**
 * A geohash cell and the centre point its locations are given, as kept in the GSR store.
 */
public class Geohash implements Serializable
{
	private final String geohash;
	private final double latitude;
	private final double longitude;

	public Geohash(String geohash, double latitude, double longitude)
	{
		this.geohash = geohash;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	@Override
	public String toString()
	{
		return geohash + "(" + latitude + "," + longitude + ")";
	}
}
