/*
 * String keys shared by the service-callback code. The pool and context suffixes are joined after
 * an API name with a hyphen, and the others name servlet endpoints. Category pairs a display name
 * with the API name its listeners use; WMS and RTCP share wmsapi.
 */
package com.adventnet.wms.common.service.callback;

public class WMSServiceCBConstants {

	public static final String SERVICE_CB_POOL_NAME = "servicecb";
	public static final String SERVICE_CB_CONTEXT_NAME = "servicecbengine";
	public static final String SERVICE_CB_API_SERVLET_URL = "sendcbtoals";
	public static final String REGISTER_SERVLET_URL = "registerservicecb";
	public static final String SEND_REQUEST_TO_ALS_URL = "sendservicecb";
	public static final String SEND_CB_RESPONSE_URL = "sendcbresponse";

	public enum Category {
		WMS("WMS", "wmsapi"),
		PNS("Push Notification", "PNSAPI"),
		RTCP("RTCP", "wmsapi"),
		DMS("DMS", "DMSApi");

		private String category;
		private String apiName;

		Category(String category, String apiName) {
			this.category = category;
			this.apiName = apiName;
		}

		public String getCategory() {
			return category;
		}

		public String getAPIName() {
			return apiName;
		}
	}
}
