package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the IAM SP Flow URL
 */
public class ServiceProviderAppURL extends VO {
  
  private String urlId = null, redirectURL = null;
  /**
   * Tri-state: -1 unset, 1 default, 0 not default. getData omits -1.
   */
  private int isDefaultURL = -1;
  private long createdTime = -1L, modifiedTime = -1L;
  
  public ServiceProviderAppURL() {
    
  }
  
  /**
   * Creates an instance of ServiceProviderAppURL with the specified URL.
   *
   * @param redirectURL IDP initiated login URL or redirectURL of the service provider app.
   */
  public ServiceProviderAppURL(String redirectURL) {
    // Leaves urlId null and the default flag at -1, so getData then holds only REDIRECT_URL.
    this.redirectURL = redirectURL;
  }
  
  /**
   * The default flag stays -1, so isDefaultURL is false until setIsDefaultUrl is called.
   */
  public ServiceProviderAppURL(String urlId, String redirectURL) {
    this.urlId = urlId;
    this.redirectURL = redirectURL;
  }
  
  /**
   * Creates an instance of ServiceProviderAppURL with the specified parameters available in the map.
   *
   * @param map Map containing all the parameters and its values
   */
  public ServiceProviderAppURL(Map<String, Object> map) {
    super(map);
    initialize(map);
  }
  
  @Override
  public void initialize(Map<String, Object> map) {
    
    if(map != null) {
      urlId = getString(map.get("APP_URL_ID"));
      redirectURL = getString(map.get("REDIRECT_URL"));
      isDefaultURL = getInteger(map,"IS_DEFAULT",isDefaultURL);
      createdTime = getLongValue(map,"CREATED_TIME",createdTime);
      modifiedTime = getLongValue(map,"MODIFIED_TIME",modifiedTime);
    }
    super.initialize(map);
  }
  
  
  /**
   * Returns the URL Id
   *
   * @return URL Id of the IAM Service App.
   */
  public String getURLId() {
    return urlId;
  }
  
  /**
   * Sets the redirectURL.
   *
   * @param redirectURL redirectURL or IDP initiated login url of the sp.
   */
  public void setRedirectURL(String redirectURL) {
    this.redirectURL = redirectURL;
  }
  
  /**
   * Returns the redirectURL.
   *
   * @return redirectURL or IDP initiated login url of the sp.
   */
  public String getRedirectURL() {
    return redirectURL;
  }
  
  /**
   * Set the default URL of the service provider App.
   *
   * @param isDefault If set true, the respective URL is default, else false.
   */
  public void setIsDefaultUrl(boolean isDefault) {
    isDefaultURL = isDefault ? 1 : 0;
  }
  
  /**
   * Returns the data based on defaultURL or alternate IDP initiated login url.
   *
   * @return true or false.
   */
  public boolean isDefaultURL() {
    return isDefaultURL == 1;
  }
  
  /**
   * Returns the creation time of the service provider app URL entry.
   *
   * @return creation time of the service provider app URL entry.
   */
  public long getCreatedTime() {
    return createdTime;
  }
  
  /**
   * Returns the lastModified time of the service provider app URL entry.
   *
   * @return lastModified time of the service provider app URL entry.
   */
  public long getModifiedTime() {
    return modifiedTime;
  }
  
  /**
   * Creates a fresh map each time. Fields still at null, -1 or rejected by IAMUtil.isValid are
   * left out.
   */
  @Override
  public Map<String, Object> getData() {
    Map<String, Object> map = new HashMap<String, Object>();
    if (IAMUtil.isValid(urlId)) {
      map.put("APP_URL_ID", urlId);
    }
    if (IAMUtil.isValid(redirectURL)) {
      map.put("REDIRECT_URL", redirectURL);
    }
    if (isDefaultURL != -1) {
      map.put("IS_DEFAULT", isDefaultURL);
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
