package com.adventnet.iam;

import java.util.Map;

/**
 * Holds the switch service URL and its timeouts.
 */
public class SwitchService extends VO {

  private String url;
  /**
   * -1 marks a timeout that was not supplied.
   */
  private int connectionTimeOut = -1, readTimeOut = -1;

  /**
   * Creates an instance SwitchService.
   */
  public SwitchService() {
  }
  
  /**
   * Creates an instance of SwitchService with the specified parameters available in the map.
   *
   * @param map Map containing all the SwitchService parameters and its values
   */
  public SwitchService(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  /**
   * There is no null check here, unlike the sibling classes, so a null map throws
   * NullPointerException. getOrDefault falls back to -1 only when a key is absent. A key that is
   * present with a null value passes null to getIntValue.
   */
  public void initialize(Map<String, Object> map) {
    url = getString(map.get("SWITCH_URL"));
    connectionTimeOut = getIntValue(map.getOrDefault("CONNECTION_TIME_OUT", -1));
    readTimeOut = getIntValue(map.getOrDefault("READ_TIME_OUT", -1));
    super.initialize(map);
  }

  /**
   * Returns the switch url
   *
   * @return The switch url
   */
  public String getURL() {
    return url;
  }

  /**
   * Set the connect timeout
   *
   * @param connectionTimeOut The time out for the initial connect
   */
  public void setConnectionTimeOut(int connectionTimeOut) {
    this.connectionTimeOut = connectionTimeOut;
  }

  /**
   * Returns the connect timeout
   *
   * @return The connect timeout.
   */
  public int getConnectionTimeOut() {
    return this.connectionTimeOut;
  }

  /**
   * Returns the url fetch timeout
   *
   * @return The url fetch timeout.
   */
  public int getReadTimeOut() {
    return readTimeOut;
  }

  /**
   * Set the url fetch timeout
   *
   * @param readTimeOut The timeout for the request
   */
  public void setReadTimeOut(int readTimeOut) {
    this.readTimeOut = readTimeOut;
  }
}
