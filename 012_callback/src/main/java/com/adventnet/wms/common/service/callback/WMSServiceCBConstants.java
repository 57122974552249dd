/*
 * Shared string constants for the callback module: pool and context names that are joined to an
 * API name, servlet paths for registration and callbacks, and the delimiter between them. It also
 * holds two enums: Category pairs a display category with a default API name that can be changed
 * at runtime, and ERROR pairs numeric error codes with short descriptions.
 */
package com.adventnet.wms.common.service.callback;

public class WMSServiceCBConstants {
    public static final String SERVICE_CB_POOL_NAME             = "servicecb";
    public static final String SERVICE_CB_CONTEXT_NAME          = "servicecbengine";
    public static final String REGISTER_SERVLET_URL             = "scn/registerservicecb";
    public static final String SEND_REQUEST_TO_ALS_URL          = "scn/sendcbtoals";
    public static final String SERVICE_CB_API_SERVLET_URL             = "scn/sendservicecb";
    public static final String SEND_CB_RESPONSE_URL             = "scn/callback";
    /**
     * Joins the API name to a pool or context name, for example wmsapi-servicecb.
     */
    public static final String RKEY_DELIMITER                   = "-";


    public enum Category{
        WMS("WMS","wmsapi"),
        PNS("Push Notification","PNSAPI"),
        RTCP("RTCP","rtcpapi"),
        PRERTCP("PRERTCP","prertcpapi"),
        DMS("DMS","dmsapi"),
        PREDMS("PREDMS","predmsapi"),
        ZVPTURN("ZVPTURN","zvpturnapi"),
        PUBSUB("PUBSUB","psbapi");

        private String category,apiName;
        Category(String category, String apiName){
            this.category = category;
            this.apiName = apiName;
        }

        /**
         * Each enum constant exists once per class loader, so this change is seen by every user of
         * that constant from then on.
         */
        public void setCustomApiName(String apiName){
            this.apiName = apiName;
        }

        public String getCategory(){
            return category;
        }
        public String getAPIName(){
            return apiName;
        }
    }

    public enum ERROR{
        PRD_NOT_REGISTERED("601","prd missing"),
        LISTENER_NOT_REGISTERED("602","listener not registered"),
        ;

        private String errorCode,errorName;
        ERROR(String errorCode, String errorName){
            this.errorCode = errorCode;
            this.errorName = errorName;
        }

        public String getErrorCode(){
            return errorCode;
        }
        public String getErrorName(){
            return errorName;
        }
    }
}
