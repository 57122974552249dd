package com.zoho.pns.api;

import com.adventnet.wms.common.Base64;
import com.zoho.pns.api.internal.PnCredentials;

import java.nio.ByteBuffer;

/**
 * <code> AndroidApiKey </code> class set and store the Android server Api Key. 
 */
public class AndroidApiKey extends PnCredentials {
   
    /**
	 * Creates an empty <code> AndroidApiKey</code>.
	 */
    public AndroidApiKey() {
          super("AND");
    }

    /**
     * Creates the <code> AndroidApiKey</code> with comments.
     *
     * @param comments comment about the apikey.
     */
     public AndroidApiKey(String comments) {
        // Passes the fixed key string "test" and then calls enableSCN, which the other
        // constructors never call.
        super("AND", null, "test", comments);
        enableSCN();
    }
    
    /**
     * Creates the <code> AndroidApiKey</code> with comments.
     *
     * @param apiKey      server api key.
     * @param comments comment about the apikey.
     */
    public AndroidApiKey(String apiKey, String comments){
        super("AND", null, apiKey, comments);
    }
    
    /**
     * Creates the <code> AndroidApiKey</code> with comments.
     *
     * @param jsonfile     credentials json file content.
     * @param comments comment about the apikey.
     */
     public AndroidApiKey(ByteBuffer jsonfile, String comments) {
        // The JSON content is stored Base64-encoded, with "jsonfile" in the key position.
        super("AND", getStringCertificate(jsonfile), "jsonfile", comments);
    }
    
    /**
     * setGcmMode method is used to set the gcm delivery mode.
     * @param apnsmode delivery mode.
     */
    public void setGcmMode(String apnsmode){
        super.setMode(apnsmode);
    }

     private static String getStringCertificate(ByteBuffer jsonfile){
		    // Copies only the bytes between position and limit and leaves the caller's buffer at
		    // its limit. The same buffer reads nothing more until it is rewound.
		    byte[] arr = new byte[jsonfile.remaining()];
            jsonfile.get(arr);
			String jsonfilestring = Base64.encodeByte(arr);
            return jsonfilestring;
    }
}
