package com.adventnet.wms.servercommon.components.sqm.geohash;

/**
 * A geohash cell of a location; the encoding is ch.hsr.geohash's.
 */
public class GeoHash
{
	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	private final ch.hsr.geohash.GeoHash geoHash;

	private GeoHash(ch.hsr.geohash.GeoHash geoHash)
	{
		this.geoHash = geoHash;
	}

	/**
	 * Throws IllegalArgumentException for a latitude or longitude out of range.
	 */
	public static GeoHash withCharacterPrecision(double latitude, double longitude, int numberOfCharacters)
	{
		return new GeoHash(ch.hsr.geohash.GeoHash.withCharacterPrecision(latitude, longitude, numberOfCharacters));
	}

	public String toBase32()
	{
		return geoHash.toBase32();
	}

	public WGS84Point getBoundingBoxCenterPoint()
	{
		ch.hsr.geohash.WGS84Point center = geoHash.getBoundingBoxCenter();
		return new WGS84Point(center.getLatitude(), center.getLongitude());
	}

	/**
	 * The segment of the world a cell lies in: the place of its first character in the geohash
	 * alphabet (0 to 31); -1 for no cell.
	 */
	public static int findGeoHashSegment(String geohash)
	{
		return geohash == null || geohash.isEmpty() ? -1 : BASE32.indexOf(geohash.charAt(0));
	}
}
