/*
 * An immutable latitude and longitude pair, given by GeoHash as the centre of a cell's bounding
 * box.
 */
package com.adventnet.wms.servercommon.components.sqm.geohash;

public class WGS84Point
{
	private final double latitude;
	private final double longitude;

	public WGS84Point(double latitude, double longitude)
	{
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
}
