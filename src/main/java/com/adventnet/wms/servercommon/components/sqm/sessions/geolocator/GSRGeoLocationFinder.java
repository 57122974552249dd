/*
 * Offers two entry points for IP geolocation. One reads a stored GeoLocator from the geolocation
 * column family, and the other queries the IP-location service.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.geolocator;

import com.adventnet.wms.servercommon.components.sqm.sessions.model.GeoLocator;

public class GSRGeoLocationFinder {

    public static GeoLocator getDataFromDB(String remoteIp){

        return (GeoLocator) GSRGeoLocatorDB.get("geolocation", remoteIp);
    }

    public static GeoLocator getDataFromIPLocator(String module, String remoteIp){

        return GSRGeoLocatorAPI.getGeoLocatorFromIPLocation(module, remoteIp);
    }
}
