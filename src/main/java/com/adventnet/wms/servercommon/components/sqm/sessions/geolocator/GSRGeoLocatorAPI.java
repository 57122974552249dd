/*
 * Resolves an IP address to a GeoLocator by calling the IP-location HTTP service, parsing its
 * one-line reply and storing the outcome. fetchFromIPLocator returns the first reply line or null.
 * getGeoLocatorFromIPLocation turns a null or empty reply into an error GeoLocator. Otherwise it
 * parses the fields and snaps the coordinates to a 5-character geohash cell shared through the
 * geohash column family. It then stores the result under the IP in the geolocation column family.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.geolocator;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.sqm.geohash.GeoHash;
import com.adventnet.wms.servercommon.components.sqm.geohash.WGS84Point;
import com.adventnet.wms.servercommon.components.sqm.sessions.GSRConstants;
import com.adventnet.wms.servercommon.components.sqm.sessions.model.GeoLocator;
import com.adventnet.wms.servercommon.components.sqm.sessions.model.Geohash;
import com.adventnet.wms.servercommon.components.sqm.sessions.stats.GSRStats;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

public class GSRGeoLocatorAPI {

  private static final Logger LOGGER = Logger.getLogger(GSRGeoLocatorAPI.class.getName());

  public static GeoLocator getGeoLocatorFromIPLocation(String module, String remoteIp) {

    double latitude;
    double longitude;
    String countryCode;
    String countryName;
    String state;
    String ispName;
    String ipData = fetchFromIPLocator(module, remoteIp);
    if (ipData == null) {
      GSRStats.recordGLocErrorStats("ipLocationServer_exception", remoteIp);
      return new GeoLocator(remoteIp, true);
    } else {
      LOGGER.fine("DEBUGGFUR --> [getGeoLocatorFromIPLocation] ipData : " + ipData);
      // A reply counts as empty only when both country name and region are "-"; one dash alone
      // still yields a normal record with that field left as "-".
      if (ipData.contains("COUNTRY_NAME=-") && ipData.contains("REGION=-")) {
        GSRStats.recordGLocErrorStats("ipLocation_Empty_Data", remoteIp);
        return new GeoLocator(remoteIp, true);
      }
      // The reply is a ";"-separated list of KEY=value pairs. A piece that splits into anything
      // other than two parts, such as one with no value or a value containing "=", is skipped.
      String[] pairStringArray = ipData.split(";");
      countryCode = "-";
      countryName = "-";
      state = "-";
      ispName = "-";
      String geohashStr = null;
      // -360 lies outside any valid coordinate and marks a latitude or longitude that was missing
      // or failed to parse; the text fields default to "-".
      latitude = -360.0;
      longitude = -360.0;
      for (String pairString : pairStringArray) {
        String[] pair = pairString.split("=");
        if (pair.length == 2) {
          switch (pair[0]) {
            case GSRConstants.GsrIPLoc.COUNTRY_CODE:
              countryCode = pair[1];
              break;
            case GSRConstants.GsrIPLoc.COUNTRY_NAME:
              countryName = pair[1];
              break;
            case GSRConstants.GsrIPLoc.REGION:
              state = pair[1];
              break;
            case GSRConstants.GsrIPLoc.ISP_NAME:
              ispName = pair[1];
              break;
            case GSRConstants.GsrIPLoc.LATITUDE:
              try {
                latitude = Double.parseDouble(pair[1]);
              } catch (Exception ignored) {
              }
              break;
            case GSRConstants.GsrIPLoc.LONGITUDE:
              try {
                longitude = Double.parseDouble(pair[1]);
              } catch (Exception ignored) {

              }
              break;
            default:
              //Invalid key
          }
        }
      }
      try {
        GeoHash geoHash = GeoHash.withCharacterPrecision(latitude, longitude, 5);
        geohashStr = geoHash.toBase32();
        // Every IP whose point falls in the same 5-character cell reuses the coordinates first
        // stored for that cell, so the record carries the cell centre rather than the exact
        // reported point.
        Geohash geohashObj = (Geohash) GSRGeoLocatorDB.get(GSRConstants.GsrDB.GEO_HASH, geohashStr);
        if (geohashObj == null) {
          WGS84Point wgs84Point = geoHash.getBoundingBoxCenterPoint();
          latitude = wgs84Point.getLatitude();
          longitude = wgs84Point.getLongitude();
          geohashObj = new Geohash(geohashStr, latitude, longitude);
          GSRGeoLocatorDB.put(GSRConstants.GsrDB.GEO_HASH, geohashStr, geohashObj);
        } else {
          latitude = geohashObj.getLatitude();
          longitude = geohashObj.getLongitude();
        }
      } catch (Exception exception) {
        LOGGER.severe("[GEO_HASH] --> [Exception][latitude : " + latitude + "][longitude : " + longitude + "]");
      }

      GeoLocator gsrGeoLocationObj = new GeoLocator(remoteIp, countryCode, countryName, ispName, state, geohashStr, latitude, longitude);

      // Stored so that later lookups through GSRGeoLocationFinder.getDataFromDB reuse this result
      // instead of calling the service again.
      GSRGeoLocatorDB.put(GSRConstants.GsrDB.GEO_LOCATION, remoteIp, gsrGeoLocationObj);

      return gsrGeoLocationObj;
    }
  }

  public static String fetchFromIPLocator(String module, String remoteIp) {
    String result = null;
    long startTime = System.currentTimeMillis();
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    try {
      String baseUrl = TPInventoryManager.IPLocation.getURL();
      if (CommonUtil.isEmpty(baseUrl)) {
        LOGGER.severe("FIND_IP_LOC --> [baseUrl NULL]");
      }
      URL urlObj = new URL(baseUrl + "/getipinfo?service_name=WMSFramework_SQM&ip=" + remoteIp);
      connection = (HttpURLConnection) urlObj.openConnection();
      // Connect and read are each capped at 5 s, so a slow service ends in the exception path and
      // a null result instead of blocking.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      int responseCode = connection.getResponseCode();
      // A 200 reply returns its first line at once, so the fetch-time stat is written only for a
      // non-200 status (tagged success) or an exception (tagged failure); finally still closes the
      // reader and connection.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        result = reader.readLine();
        return result;
      }
      StatsDB.addData(GSRConstants.GsrStats.IPLOCATION_FETCH_TIME, DC.getServertype(), module, "success", System.currentTimeMillis() - startTime, 1);
    } catch (Exception exception) {
      StatsDB.addData(GSRConstants.GsrStats.IPLOCATION_FETCH_TIME, DC.getServertype(), module, "failure", System.currentTimeMillis() - startTime, 1);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ignored) {}
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return result;
  }
}
