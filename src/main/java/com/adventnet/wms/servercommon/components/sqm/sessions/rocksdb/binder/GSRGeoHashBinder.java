package com.adventnet.wms.servercommon.components.sqm.sessions.rocksdb.binder;

/**
 * The GSR store's records of the Geohash centre of a cell (column family geohash), kept as the
 * geolocation records are.
 */
public class GSRGeoHashBinder extends GSRGeoLocationBinder
{
}
