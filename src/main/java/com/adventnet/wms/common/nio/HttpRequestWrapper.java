package com.adventnet.wms.common.nio;

import java.util.HashMap;

/**
 * This class holds the target and payload of one outgoing request. The response and URI are
 * attached after construction.
 */
public class HttpRequestWrapper {

		private boolean https = false;
		private String host = null, uri = null, url = null;
		private int port = 80;
		/**
		 * These initial maps are replaced by the constructor's arguments. The caller's maps are
		 * kept by reference, so later changes to them show through the getters.
		 */
		private HashMap headerMap = new HashMap();
		private HashMap paramMap = new HashMap();
		private HttpResponse response = null;
		/**
		 * The default is always overwritten by reqMethod.
		 */
		private String reqType= "get";
		
		/**
		 * @param host Host for the URL. Can be IP address or FQHN
		 * @param port  Port to which Connect
		 * @param reqMethod Request method
		 * @param https Boolean value indicating whether the request is HTTPS
		 * @param url URL for the current request
		 * @param headerMap headers to be sent with the request.
		 * @param paramMap Parameters to be sent with the request.
		 */
		public HttpRequestWrapper (String host, int port,String reqMethod, boolean https,String url, HashMap headerMap, HashMap paramMap) {
			this.host = host;
			this.port = port;
			this.https = https;
			this.url = url;
			this.headerMap = headerMap;
			this.paramMap = paramMap;
			this.reqType = reqMethod;
		}

		/**
		 * Returns host address
		 * @return
		 */
		public String getHost() {
			return host;
		}
		
		public String getCompleteHost() {
			if(port == 80) {
				return "http://"+host;
			}
			else if(port == 443) {
				return "https://"+host;
			}
			else {
				return host;
			}
		}

		/**
		 * Returns port
		 * @return
		 */
		public int getPort() {
			return port;
		}

		/**
		 * Returns whether the request is HTTPS or not.
		 * @return
		 */
		public boolean isHttps() {
			return https;
		}

		/**
		 * Returns URL specified in the request
		 * @return
		 */
		public String getURL() {
			return url;
		}
		
		/**
		 * Returns headers set with the request.
		 * @return
		 */
		public HashMap getHeaderMap() {
			return headerMap;
		}

		/**
		 * Returns parameters set to be posted along with the request
		 * @return
		 */
		public HashMap getParamMap() {
			return paramMap;
		}

		
		public void setResponse(HttpResponse response) {
			this.response = response;
		}
		
		/**
		 * The URI stays null until this is called. getRequestURI returns it unchanged.
		 */
		public void setURI(String uri) {
			this.uri = uri;
		}
		
		/**
		 * Returns response object from which response to the request can be got
		 * @return
		 */
		public HttpResponse getResponse() {
			return this.response;
		}
		
		public String toString() {
			return "[HOST]:"+host+",[PORT]:"+port+",[ISHTTPS]:"+https+",[URL]:"+url+",[HEADERS]:"+headerMap+",[PARAMS]:"+paramMap;
		}
		
		public String getRequestURI() {
			return uri;
		}
		
		public String getRequestMethod() {
			return this.reqType;
		}
	

}
