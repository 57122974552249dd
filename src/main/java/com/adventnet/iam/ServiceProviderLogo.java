package com.adventnet.iam;

import java.util.Map;

public class ServiceProviderLogo extends VO {
  private String appid;
  /**
   * Unlike the sibling classes, these start at 0 rather than -1. That 0 is also the fallback
   * passed when the map lacks the time keys.
   */
  private long createdTime, modifiedTime;

  public ServiceProviderLogo() {
  }

  /**
   * This class does not override getData.
   */
  public ServiceProviderLogo(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  @Override
  public void initialize(Map<String, Object> map) {
    if (map != null) {
      appid = getString(map.get("APPID"));
      createdTime = getLongValue(map, "CREATED_TIME", createdTime);
      modifiedTime = getLongValue(map, "MODIFIED_TIME", modifiedTime);
    }
    super.initialize(map);
  }

  /**
   * Returns the App ID.
   *
   * @return App ID of the SP service app.
   */
  public String getAppId() {
    return appid;
  }

  /**
   * Returns the creation time of the service provider logo entry.
   *
   * @return creation time of the service provider logo entry.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * Returns the modifiedTime time of the service provider logo entry.
   *
   * @return modifiedTime time of the service provider logo entry.
   */
  public long getModifiedTime() {
    return modifiedTime;
  }
}
