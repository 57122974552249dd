/*
 * Holds shared constants for the service callback code: a pool name, a context name, four relative
 * servlet paths, a key delimiter, and two enums. Category maps each service to a display category
 * and an API name, and ERROR maps error conditions to a code and a short name.
 */
package com.adventnet.wms.common.service.callback;

public class WMSServiceCBConstants {

  public static final String SERVICE_CB_POOL_NAME              = "servicecb";
  public static final String SERVICE_CB_CONTEXT_NAME           = "servicecbengine";

  public static final String REGISTER_SERVLET_URL              = "scn/registerservicecb";
  public static final String SEND_REQUEST_TO_ALS_URL           = "scn/sendcbtoals";
  public static final String SERVICE_CB_API_SERVLET_URL        = "scn/sendservicecb";
  public static final String SEND_CB_RESPONSE_URL              = "scn/callback";
  public static final String RKEY_DELIMITER                    = "-";
  /**
   * Each constant pairs a display category with an API name read through getAPIName.
   */
  public enum Category
    {
        WMS("WMS","wmsapi"),
        /**
         * Unlike most entries, the category here differs from the constant name and the API name
         * is upper case.
         */
        PNS("Push Notification","PNSAPI"),
        RTCP("RTCP","rtcpapi"),
        PRERTCP("PRERTCP","prertcpapi"),
        DMS("DMS","dmsapi"),
        PREDMS("PREDMS","predmsapi"),
        ZVPTURN("ZVPTURN","zvpturnapi"),
        PUBSUB("PUBSUB","psbapi"),
        CDA_ANALYTICS_API("CDA_ANALYTICS_API","cdaanalyticsapi"),
        PRE_CDA_ANALYTICS_API("PRE_CDA_ANALYTICS_API","precdaanalyticsapi"),
        WSSVOD("WSSVOD","wssvodapi"),
        PREWSSVOD("PREWSSVOD","prewssvodapi"),
        ZVPMEDIA("ZVPMEDIA","zvpmediaapi");
        
        private String category;
        private String apiName;
        
        Category(String category,String apiName)
        {
            this.category = category;
            this.apiName = apiName;
        }

        /**
         * Overwrites the API name on the shared enum constant, so every later getAPIName call in
         * the same class loader sees the new value.
         */
        public void setCustomApiName(String apiName) {
            this.apiName = apiName;
        }
        
        public String getCategory() {
            return this.category;
        }
        
        public String getAPIName() {
            return this.apiName;
        }
    }
    
  public enum ERROR {
    PRD_NOT_REGISTERED("601", "prd missing"),
    LISTENER_NOT_REGISTERED("602", "listener not registered");
    
    private String errorCode;
    private String errorName;
    
    /**
     * Codes are kept as strings, such as "601", not as numbers.
     */
    ERROR(String errorCode, String errorName){
      this.errorCode = errorCode;
      this.errorName = errorName;
    }
    
    public String getErrorCode() {
      return errorCode;
    }
    
    public String getErrorName() {
      return errorName;
    }
  };
}
