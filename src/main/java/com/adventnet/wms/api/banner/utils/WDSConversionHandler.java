/*
 * Converts banners, criteria and content to and from WMap records whose keys are BannerSchema
 * field names. Writes take each key from BannerDBImpl.getFieldName, and reads fetch each field
 * through BannerDBImpl.castAndGetFromWMap and cast it to the expected W type. Each read method
 * returns null when given a null map. Optional criteria fields are written only when set, and the
 * matching read checks for the key before using it.
 */
package com.adventnet.wms.api.banner.utils;

import com.adventnet.wms.api.banner.Banner;
import com.adventnet.wms.api.banner.Content;
import com.adventnet.wms.api.banner.Criteria;
import com.adventnet.wms.api.banner.shareddb.BannerDBImpl;
import com.adventnet.wms.api.banner.shareddb.BannerSchema;
import com.zoho.wms.util.v1.wds.WBoolean;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WLong;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts banner, criteria and content objects to and from their shared-database WDS maps.
 */
public class WDSConversionHandler {

  /**
   * Rebuilds a Banner from name and content_id, then applies is_active. No other field of the
   * record is read.
   */
  public static Banner getBannerObjectFromSDSTable(WMap sdsTable) {
    if (sdsTable == null) {
      return null;
    }

    String name = (((WString) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerInfo.name)).getString());
    String contentId = (((WString) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerInfo.content_id)).getString());

    Banner bannerObject = new Banner(name, contentId);

    bannerObject.setActive((((WBoolean) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerInfo.is_active)).getBool()));

    return bannerObject;
  }

  /**
   * criteriaObject must not be null because it is read at once. prd, start_time, expiry_time and
   * allusers are always written.
   */
  public static WMap getSDSTableFromCriteriaObject(Criteria criteriaObject) {
    WMap result = new WMap();

    result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.prd), new WString(criteriaObject.getPrd()));
    result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.start_time), new WLong(criteriaObject.getStartTime()));
    result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.expiry_time), new WLong(criteriaObject.getExpiryTime()));

    // A null dcid or user agent leaves its key out of the map, so no null is ever wrapped in a
    // WString.
    if (criteriaObject.getDcId() != null) {
      result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.dcid), new WString(criteriaObject.getDcId()));
    }

    if (criteriaObject.getUserAgent() != null) {
      result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.user_agent), new WString(criteriaObject.getUserAgent()));
    }

    result.put(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.allusers), new WBoolean(criteriaObject.isAllUsers()));

    return result;
  }

  /**
   * The reverse of getSDSTableFromCriteriaObject, using the same field names for keys.
   */
  public static Criteria getCriteriaObjectFromSDSTable(WMap sdsTable) {
    if (sdsTable == null) {
      return null;
    }

    String prd = (((WString) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.prd)).getString());
    long startTime = (((WLong) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.start_time)).getLong());
    long expiryTime = (((WLong) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.expiry_time)).getLong());

    Criteria criteriaObject = new Criteria(prd, startTime, expiryTime);

    // The key is checked with containsKey on the same name used for writing. A record written
    // without dcid therefore leaves the Criteria at whatever the constructor set.
    if (sdsTable.containsKey(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.dcid))) {
      criteriaObject.setDcId((((WString) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.dcid)).getString()));
    }

    if (sdsTable.containsKey(BannerDBImpl.getFieldName(BannerSchema.BannerCriteria.user_agent))) {
      criteriaObject.setUserAgent((((WString) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.user_agent)).getString()));
    }
    criteriaObject.setAllUsers((((WBoolean) BannerDBImpl.castAndGetFromWMap(sdsTable, BannerSchema.BannerCriteria.allusers)).getBool()));
    return criteriaObject;
  }

  /**
   * content must not be null. Both data and banner_ids are always written.
   */
  public static WMap getSDSTableFromContentObject(Content content, List<String> bannerIds) {
    WMap contentValue = new WMap();

    WString bannerData = new WString(content.getData());
    // A null bannerIds becomes an empty WList, so banner_ids is present in every map this builds.
    WList bannerIDList = (bannerIds == null) ? new WList() : convertListOfStringsToWList(bannerIds);

    contentValue.put(BannerDBImpl.getFieldName(BannerSchema.ContentData.data), bannerData);
    contentValue.put(BannerDBImpl.getFieldName(BannerSchema.ContentData.banner_ids), bannerIDList);
    return contentValue;
  }

  /**
   * Only data is read back into the Content. The stored banner_ids are not carried into the
   * result.
   */
  public static Content getContentObjectFromSDSTable(WMap contentValue) {
    if (contentValue == null) {
      return null;
    }

    String contentDataStr = (((WString) BannerDBImpl.castAndGetFromWMap(contentValue, BannerSchema.ContentData.data)).getString());
    return new Content(contentDataStr);
  }

  /**
   * Keeps element order. Every element is cast to WString, so any other element type throws
   * ClassCastException, and a null wlist throws NullPointerException.
   */
  public static ArrayList<String> convertWListOfWStringsToList(WList wlist) {
    ArrayList<String> result = new ArrayList<String>();
    for (int i = 0; i < wlist.size(); i++) {
      result.add(((WString) wlist.get(i)).toString());
    }

    return result;
  }

  /**
   * Wraps each string in order. A null list throws NullPointerException here, which is why the
   * content writer checks for null first.
   */
  public static WList convertListOfStringsToWList(List<String> list) {
    WList wlist = new WList();
    for (String s : list) {
      wlist.put(new WString(s));
    }

    return wlist;
  }
}
