package com.adventnet.iam;

import java.util.Map;

/**
 * This VO represents a User's Device, such as smartphone, tablet, etc
 */
public class UserDevice extends VO {

    /**
     * Custom name of the device
     */
    private String deviceName = null;
    /**
     * -1 and null mark an unset field, and getData leaves unset fields out of the map.
     */
    private String deviceToken = null;
    private int deviceType = -1;
    private String deviceOSVersion = null;

    private String deviceInfo = null;
    private String appVersion = null;
    private int setupMode = -1;

    /**
     * Is this primary device or secondary
     */
    private int isPrimary = -1;

    /**
     * Notification preference options for this device
     */
    private int prefOption = -1;
    private long createdTime = -1;

  /**
   * Create new entry
   */
  public UserDevice() {
    }

  /**
   * Create new {@link UserDevice} with all attributes
   * @param deviceName
   * @param deviceType 
   * @param deviceToken
   * @param deviceInfo
   * @param deviceOSVersion
   * @param appVersion
   * @param setupMode 
   */
  public UserDevice(String deviceName, int deviceType, String deviceToken, String deviceInfo, String deviceOSVersion, String appVersion, int setupMode) {
        // This leaves isPrimary, prefOption and createdTime unset. They have no setters and are
        // filled only by initialize.
        setDeviceName(deviceName);
    setDeviceType(deviceType);
        setDeviceToken(deviceToken);
        setDeviceInfo(deviceInfo);
        setDeviceOSVersion(deviceOSVersion);
        setAppVersion(appVersion);
    setSetupMode(setupMode);
  }

  /**
   * The map reaches the base class only through initialize, not through a super constructor call.
   */
  public UserDevice(Map<String,Object> map){
    initialize(map);
  }

  @Override
  public void initialize(Map<String,Object> map){
    // Base fields load first, then the keys below set this class's fields.
    super.initialize(map);
    deviceName = getString(map.get("DEVICE_NAME"));
    deviceInfo = getString(map.get("DEVICE_INFO"));
    deviceToken = getString(map.get("DEVICE_TOKEN"));
    deviceType = getInteger(map.get("DEVICE_TYPE"));
    appVersion = getString(map.get("APP_VERSION"));
    deviceOSVersion = getString(map.get("DEVICE_OS_VERSION"));
    setupMode = getInteger(map.get("SETUP_MODE"));
    // isPrimary is an int so that -1 can mean unset. After initialize it is always 0 or 1, so
    // getData then always writes IS_PRIMARY.
    isPrimary = getBoolean(map.get("IS_PRIMARY")) ? 1 : 0;
    prefOption = getInteger(map.get("PREF_OPTION"));
    createdTime = getLong(map.get("CREATED_TIME"));
  }


  /**
   *Set the device name
   *@param deviceName which the client dependent on devices like androidphone, androidtablet, iphone, ipad etc....
   * like mac thinkpad SamsungS6.
   */
  public void setDeviceName(String deviceName){
      this.deviceName=deviceName;
    }

  public String getDeviceName(){
      return deviceName;
  }


  /**
   *Set the device Info for the mobile client
   *@param deviceInfo String is the deviceInfo of the mobile client for the device
   */
  public void setDeviceInfo(String deviceInfo){
      this.deviceInfo=deviceInfo;
    }

  public String getDeviceInfo(){
    return deviceInfo;
  }

    /**
   *Set the device token for the mobile client eg:deviceId
   *@param deviceToken String is deviceToken of the mobile client for the device
   */
  public void setDeviceToken(String deviceToken){
      this.deviceToken=deviceToken;
    }

  public String getDeviceToken(){
    return deviceToken;
  }

  /**
   *Set the app version for the mobile client eg:androidVersion:1.0, ios:1.1 etc.
   *@param appVersion String is appVersion of the mobile app installed in the device
   */
  public void setAppVersion(String appVersion){
      this.appVersion=appVersion;
    }

  public String getAppVersion(){
    return appVersion;
  }

    /**
     *Type of client or device(e.g android,ios etc)
   */
  public void setDeviceType(int deviceType){
    this.deviceType=deviceType;
    }


  public int getDeviceType(){
    return deviceType;
  }

    /**
     *Operating system of device
     * @param deviceOSVersion 
     */
  public void setDeviceOSVersion(String deviceOSVersion){
      this.deviceOSVersion=deviceOSVersion;
    }


  public String getDeviceOSVersion(){
      return deviceOSVersion;
  }
    /**
     * Set or Get the setup mode
     */

  public void setSetupMode(int setupMode){
      this.setupMode=setupMode;
    }


  public int getSetupMode(){
      return setupMode;
  }

    /**
     * Get information whether this is the primary device or not
     */
    public boolean isPrimary() {
        return (isPrimary == 1);
    }

    /**
     * Get the notification preferences
     */
    public int getPrefOption() {
        return prefOption;
    }

    /**
     * Get the created time of the device 
     */
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Map<String, Object> getData(){
        Map<String,Object> map = super.getData();
        if (IAMUtil.isValid(deviceName)) {
            map.put("DEVICE_NAME",deviceName);
        }
        if(IAMUtil.isValid(deviceInfo))
        {
            map.put("DEVICE_INFO",deviceInfo);
        }
        // Int fields other than isPrimary are filtered with IAMUtil.isValidZid rather than a -1
        // test. A value that check rejects is dropped even when set.
        if(IAMUtil.isValidZid(deviceType))
        {
            map.put("DEVICE_TYPE",deviceType);
        }
        if(IAMUtil.isValid(deviceOSVersion))
        {
            map.put("DEVICE_OS_VERSION",deviceOSVersion);
        }
        if(IAMUtil.isValid(deviceToken))
        {
            map.put("DEVICE_TOKEN",deviceToken);
        }
        if(isPrimary != -1)
        {
         map.put("IS_PRIMARY",isPrimary);
        }
        if(IAMUtil.isValid(appVersion))
        {
            map.put("APP_VERSION",appVersion);
        }
        if(IAMUtil.isValidZid(setupMode))
        {
            map.put("SETUP_MODE",setupMode);
        }
        if(IAMUtil.isValidZid(prefOption))
        {
            map.put("PREF_OPTION",prefOption);
        }
        // createdTime is dropped only when it is exactly -1; any other value, including 0, is
        // written.
        if (createdTime != -1) {
            map.put("CREATED_TIME", createdTime);
        }
        return map;
    }
}
