package com.zoho.pns.api;

import com.zoho.pns.api.internal.Device;
import com.zoho.pns.api.internal.UNSAuthentication;

import java.util.Hashtable;

/**
 * <code>Android</code> device hold the Android specific information like package name, registration key and device priority. 
 */
public class Android extends Device {
  /**
   * Stays null unless setProvider is called, and null means no device-specific info is sent.
   */
  private String provider = null;
  
  /**
   * Creates an Android device.
   *
   * @param unsauth UNSAuthentication used by the device.
   */
  public Android(UNSAuthentication unsauth) {
    super("AND", unsauth);
  }
  
  /**
   * Set the package name (AppId) of the application
   *
   * @param name package name
   */
  public void setPackageName(String name) {
    setAppID(name);
  }
  
  /**
   * Set the registration key of the Android device.
   * 
   * @param key registration key of the device.
   */
  public void setRegistrationKey(String key) {
    setNfID(key);
  }

  /**
   * Set the device priority. 
   *
   * @param priority priority of the event.
   */
  public void setDevicePriority(AndroidConstants.Priorty priority) {
    // A null priority throws NullPointerException here. The enum's string value, not its name, is
    // what gets stored.
    String priorityValue = priority.getValue();
    super.setDevicePriority(priorityValue);
  }

  /**
   * To set the service provider. 
   * 
   * @param provider An identifier to be added that can be read by the notification handler on the device.
   */
  public void setProvider(String provider){
    this.provider = provider;
  }
  
  /**
   * Returns null when no provider is set. Otherwise it returns a table with the single key
   * serviceprovider.
   */
  protected Hashtable getSpecificInfo() {
    if(provider != null){
      Hashtable andHash = new Hashtable();
      andHash.put("serviceprovider", provider);
      return andHash;
    }
    return null;
  }
}
