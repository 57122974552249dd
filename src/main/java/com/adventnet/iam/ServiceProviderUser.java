package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an IAM Service Provider User.
 */
public class ServiceProviderUser extends VO {
  private String zid = null;
  private int enabled = -1, zidType = -1;
  private long createdTime = -1L, modifiedTime = -1L;

  /**
   * Creates an instance of ServiceProviderUser.
   */
  public ServiceProviderUser() {
  }

  /**
   * Creates an instance of ServiceProviderUser with the given zid and zid type.
   *
   * @param zid ZID of the user.
   * @param zidType Type of ZID
   */
  public ServiceProviderUser(String zid, AccountsConstants.ZidTypes zidType) {
    this.zid = zid;
    // zidType must be non-null; a null value throws NullPointerException. New users built this way
    // start enabled (1).
    this.zidType = zidType.getType();
    this.enabled = 1;
  }
  
  /**
   * Creates an instance of ServiceProviderUser with the specified parameters available in the map.
   *
   * @param map Map containing all the service provider user parameters and its values
   */
  public ServiceProviderUser(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  @Override
  public void initialize(Map<String, Object> map) {
    if (map != null) {
      zid = getString(map.get("ZID"));
      zidType = getInteger(map, "ZID_TYPE", zidType);
      enabled = getInteger(map, "ENABLED", enabled);
      createdTime = getLongValue(map, "CREATED_TIME", createdTime);
      modifiedTime = getLongValue(map, "MODIFIED_TIME", modifiedTime);
    }
    super.initialize(map);
  }

  /**
   * Returns the ZID value.
   *
   * @return ZID of the service provider user.
   */
  public String getZid() {
    return zid;
  }

  /**
   * Returns the enum value of the ZID type.
   *
   * @return the ZID type of the service provider user.
   */
  public AccountsConstants.ZidTypes getZidType() {
    // The unset value -1 is not screened here, unlike ServiceProviderApp.getAppType. It goes
    // straight to ZidTypes.getZidType.
    return AccountsConstants.ZidTypes.getZidType(zidType);
  }

  /**
   * Sets the enabled / disabled status of the service provider user
   *
   * @param isEnabled If set true, the service provider user is enabled, else disabled.
   */
  public void setEnabled(boolean isEnabled) {
    enabled = isEnabled ? 1 : 0;
  }

  /**
   * Returns the enabled status of the service provider user.
   *
   * @return enabled status of the service provider user.
   */
  public int getEnabled() {
    return enabled;
  }

  /**
   * Returns the true, if the service provider user is enabled, else false.
   *
   * @return true, if the service provider user is enabled, else false.
   */
  public boolean isEnabled() {
    // Only 1 counts as enabled; 0 and -1 both give false.
    return enabled == 1;
  }

  /**
   * Returns the creation time of the service provider user entry.
   *
   * @return creation time of the service provider user entry.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * Returns the lastModified time of the service provider user entry.
   *
   * @return lastModified time of the service provider user entry.
   */
  public long getModifiedTime() {
    return modifiedTime;
  }

  /**
   * Returns a new map each call and omits fields still at -1 or null.
   */
  @Override
  public Map<String, Object> getData() {
    Map<String, Object> map = new HashMap<String, Object>();
    if (IAMUtil.isValid(zid)) {
      map.put("ZID", zid);
    }
    if (zidType != -1) {
      map.put("ZID_TYPE", zidType);
    }
    if (enabled != -1) {
      map.put("ENABLED", enabled);
    }
    if (createdTime != -1) {
      map.put("CREATED_TIME", createdTime);
    }
    if (modifiedTime != -1) {
      map.put("MODIFIED_TIME", modifiedTime);
    }
    return map;
  }
}
