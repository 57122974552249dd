/*
 * Defines the status codes used for SCN responses as string constants and ties each one to a
 * lowercase reason word. A code received as text can then be turned into a readable reason through
 * a lookup table that is built once when the enum loads.
 */
package com.adventnet.wms.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Common constants used by SCN
 */
public class SCNConstants {
  
  public static class Response {
    public static final String SUCCESS = "200";
    public static final String TIMEOUT = "408";
    public static final String EVENT_EXPIRED = "412";
    public static final String CONNECTION_ERROR = "400";
    public static final String CALLBACK_NOT_REGISTERED = "501";
    public static final String INTERNAL_SERVER_ERROR = "500";
  }
  
  public enum SCN_Responses {
    SUCCESS(Response.SUCCESS, "success"),
    TIMEOUT(Response.TIMEOUT, "timeout"),
    EVENT_EXPIRED(Response.EVENT_EXPIRED, "event_expired"),
    CONNECTION_ERROR(Response.CONNECTION_ERROR, "connection_error"),
    CALLBACK_NOT_REGISTERED(Response.CALLBACK_NOT_REGISTERED, "callback_not_registered"),
    INTERNAL_SERVER_ERROR(Response.INTERNAL_SERVER_ERROR, "internal_server_error");
    
    private final String code;
    private final String reason;
    private SCN_Responses(String code, String reason) {
      this.code = code;
      this.reason = reason;
    }
    /**
     * Reverse index from code to reason. It is filled by the static block below, which runs after
     * every constant exists, and it is only read afterwards.
     */
    private static final Map<String, String> RESPONSE = new HashMap<>();
    static {
        for(SCN_Responses r : values()) {
        	RESPONSE.put(r.code, r.reason);
        }
    }
    /**
     * Any code outside the six, null included, yields "unknown"; for example "408" gives "timeout"
     * and "404" gives "unknown".
     */
    public static String getReason(String code) {
      return RESPONSE.getOrDefault(code, "unknown");
    }
  }
}
