package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents an IAM service app.
 */
public class ServiceProviderApp extends VO {

  /**
   * Used only to log failures of the lazy attribute and logo lookups.
   */
  private static final Logger LOGGER = Logger.getLogger(ServiceProviderApp.class.getName());

  private String zaid = null, zaaid = null, appid = null, appName = null, description = null;

  private List<ServiceProviderAttribute> spAttrs = null; private List<ServiceProviderAppURL> spAppURLs=null;
  /**
   * -1 marks a numeric field as unset. getData leaves such fields out, and getAppType returns null
   * for -1.
   */
  private int orgType = -1, enabled = -1, appType = -1;
  private long createdTime = -1L, modifiedTime = -1L;

  private ServiceProviderLogo spLogo = null;

  /**
   * Creates an empty instance of ServiceProviderApp.
   */
  public ServiceProviderApp() {
  }

  /**
   * Creates an instance for ServiceProviderApp with the specified details.
   *
   * @param appName Name of the service provider app
   * @param description Description of the service provider app
   * @param appType Type of service provider app - SAML / OAuth
   */
  public ServiceProviderApp(String appName, String description, AccountsConstants.IDPAppType appType) {
    setAppName(appName);
    setDescription(description);
    setAppType(appType);
    // Only this constructor starts the app as enabled (1). The empty and map constructors keep -1
    // unless the map supplies ENABLED.
    enabled = 1;
  }

  /**
   * Creates an instance for ServiceProviderApp with the specified parameters available in the map.
   *
   * @param map Map containing all the app details parameters and its values
   */
  public ServiceProviderApp(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  @Override
  public void initialize(Map<String, Object> map) {
    if (map != null) {
      zaid = getString(map.get("ZAID"));
      zaaid = getString(map.get("ZAAID"));
      appid = getString(map.get("APPID"));
      orgType = getInteger(map, "ORG_TYPE", orgType);
      appName = getString(map.get("APP_NAME"));
      description = getString(map.get("DESCRIPTION"));
      appType = getInteger(map, "APP_TYPE", appType);
      enabled = getInteger(map, "ENABLED", enabled);
      // The URL list is looked up under the class-name key first and falls back to SP_APP_URLS, so
      // the class-name key wins when both are present. The cast is unchecked, so element types are
      // not verified here.
      spAppURLs = (List<ServiceProviderAppURL>)map.get("com.adventnet.iam.ServiceProviderAppURL");
      spAppURLs = spAppURLs == null? (List<ServiceProviderAppURL>)map.get("SP_APP_URLS"): spAppURLs;
      createdTime = getLongValue(map, "CREATED_TIME", createdTime);
      modifiedTime = getLongValue(map, "MODIFIED_TIME", modifiedTime);
    }
    super.initialize(map);
  }

  /**
   * Returns the ZAID.
   *
   * @return ZAID of the service provider app.
   */
  public String getZaid() {
    return zaid;
  }

  /**
   * Returns the ZAAID.
   *
   * @return ZAAID of the service provider app.
   */
  public String getZaaid() {
    return zaaid;
  }

  /**
   * Returns the Org Type.
   *
   * @return Org type for the given app
   */
  public int getOrgType() {
    return orgType;
  }
  /**
   * Returns the App ID.
   *
   * @return App ID of the service provider app.
   */
  public String getAppId() {
    return appid;
  }

  /**
   * Sets the app name.
   *
   * @param appName Name of the service provider app.
   */
  public void setAppName(String appName) {
    this.appName = appName;
  }

  /**
   * Returns the app name.
   *
   * @return Name of the service provider app.
   */
  public String getAppName() {
    return appName;
  }

  /**
   * Sets the description of the service provider.
   *
   * @param description Description of the service provider.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Returns the description of the service provider.
   *
   * @return description of the service provider.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the app type.
   *
   * @param idpAppType Type of the app; SAML is used when null.
   */
  public void setAppType(AccountsConstants.IDPAppType idpAppType) {
    // A null type falls back to SAML, so after this call appType is never -1.
    appType = idpAppType != null ? idpAppType.getAppType() : AccountsConstants.IDPAppType.SAML.getAppType();
  }

  /**
   * Returns the app type of the service provider app.
   *
   * @return IDPAppType of the service provider app.
   */
  public AccountsConstants.IDPAppType getAppType() {
    // The unset value -1 is screened out here and never reaches getIDPAppType.
    return appType != -1 ? AccountsConstants.IDPAppType.getIDPAppType(appType) : null;
  }

  /**
   * Sets the enabled.
   *
   * @param isEnabled If set true, the service provider app is enabled, else disabled.
   */
  public void setEnabled(boolean isEnabled) {
    enabled = isEnabled ? 1 : 0;
  }

  /**
   * Returns the enabled status of the service provider app.
   *
   * @return enabled value of the service provider app.
   */
  public int getEnabled() {
    return enabled;
  }

  /**
   * Returns the enabled status of the service provider app.
   *
   * @return enabled status of the service provider app.
   */
  public boolean isEnabled() {
    // Only the exact value 1 counts as enabled. Both 0 and the unset -1 give false.
    return enabled == 1;
  }

  /**
   * Returns the creation time of the service provider app entry.
   *
   * @return creation time of the service provider app entry.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * Returns the lastModified time of the service provider app entry.
   *
   * @return lastModified time of the service provider app entry.
   */
  public long getModifiedTime() {
    return modifiedTime;
  }

  /**
   * Returns the redirectURL or IDP initiated login url sp app.
   *
   * @return Default redirectURL or IDP initiated login url of the service provider app.
   */
  public ServiceProviderAppURL getDefaultServiceProviderAppURL() {
    
    // A single URL is returned even when it is not flagged as default. With several URLs, the
    // first one flagged default wins. The result is null when the list is null or empty, or when
    // no URL is flagged.
    List<ServiceProviderAppURL> spAppURLList = getAllServiceProviderAppURLs();
    
    if(spAppURLList != null && !spAppURLList.isEmpty()) {
    
      if(spAppURLList.size() == 1) {
        return spAppURLList.get(0);
      }else {
        
        for(ServiceProviderAppURL spAppURL : spAppURLList) {
          if(spAppURL.isDefaultURL()) {
            return spAppURL;
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * Returns all the redirectURLs or IDP initiated login urls of the sp app.
   *
   * @return All the redirectURLs or IDP initiated login urls of the service provider app.
   */
  public List<ServiceProviderAppURL> getAllServiceProviderAppURLs() {
    return spAppURLs;
  }

  private boolean samlAttrsInit = false;

  /**
   * List of saml attributes for the respective service provider app.
   *
   * @return List of SAML attributes for the respective service provider app.
   */
  public List<ServiceProviderAttribute> getServiceProviderAttributes() {
    // The flag is set only after the call returns, so a thrown exception is logged and the fetch
    // is retried on the next call. A null returned without an exception is kept and not fetched
    // again.
    if (spAttrs == null && !samlAttrsInit) {
      try {
        spAttrs = IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderAttributes(getOrgType(), getZaaid(), getAppId());
        samlAttrsInit = true;
      }
      catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception while fetching Service Provider Attributes", e);
      }
    }
    return spAttrs;
  }

  private boolean spLogoInit = false;

  /**
   * Returns the Service Provider Logo.
   *
   * @return ServiceProviderLogo of the service provider app.
   */
  public ServiceProviderLogo getServiceProviderLogo() {
    // Same lazy pattern as the attributes: a failure is retried on the next call, while a null
    // result is cached.
    if (spLogo == null && !spLogoInit) {
      try {
        spLogo = IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderLogo(getOrgType(), getZaaid(), getAppId());
        spLogoInit = true;
      }
      catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception while fetching Service Provider Logo", e);
      }
    }
    return spLogo;
  }

  /**
   * Builds a new map on each call and includes only fields that are set. Attributes, URLs and logo
   * are never included.
   */
  @Override
  public Map<String, Object> getData() {
    Map<String, Object> map = new HashMap<String, Object>();
    // Strings are written only when IAMUtil.isValid accepts them.
    if (IAMUtil.isValid(zaid)) {
      map.put("ZAID", zaid);
    }
    if (IAMUtil.isValid(zaaid)) {
      map.put("ZAAID", zaaid);
    }
    if(orgType != -1) {
      map.put("ORG_TYPE", orgType);
    }
    if (IAMUtil.isValid(appid)) {
      map.put("APPID", appid);
    }
    if (IAMUtil.isValid(appName)) {
      map.put("APP_NAME", appName);
    }
    if (IAMUtil.isValid(description)) {
      map.put("DESCRIPTION", description);
    }
    if (appType != -1) {
      map.put("APP_TYPE", appType);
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
