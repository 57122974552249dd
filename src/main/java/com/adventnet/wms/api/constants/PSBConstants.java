/*
 * Named string constants for publish and remove-user request fields, response keys and a servlet
 * name, keeping each literal spelling in one place.
 */
package com.adventnet.wms.api.constants;

public class PSBConstants {

	public static final String APPMSGID = "appmsgid";

	public static final String PUBLISH = "publish"; 

	public static final String PUBLISH_ID = "publishid"; 
	
	public static final String PRD = "prd";
	
    public static final String API_IP = "api_ip";

	/**
	 * Ends in a hyphen so a value can be appended directly to form a prefixed name.
	 */
	public static final String PSB_HYPEN = "psb-";
        
        public static final String RETRYCOUNT="retrycount";
        
        public static final String REMOVEUSER="removeuser";

	public static final String ERRMSG = "errmsg";

	public static final String PUBLISH_RESPONSE = "publishresponse";
	
	public static final String REMOVEUSER_RESPONSE = "removeuserresponse";
	
	public static final String RESPONSE = "response";
	
	public static final String REMOVEUSERSERVLET = "removeuserservlet";
        
        /**
         * Unlike the other values, this one contains a space.
         */
        public static final String RETRY_REMOVEUSER="retry removeuser";
}
