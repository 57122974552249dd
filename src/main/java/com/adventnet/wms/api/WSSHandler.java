package com.adventnet.wms.api;

import com.adventnet.wms.common.zvp.wss.VodUserDetailsRequest;
import com.adventnet.wms.common.zvp.wss.VodUserDetailsResponse;

import java.util.Hashtable;

/**
 * This class has methods which will be implemented by the client which has the
 * web server being embedded. They are called by the web server during events
 * like authenticating user, authenticating guest, handleuserin, handle userout etc.
 */
public class WSSHandler {
    /**
     * Every method here is a no-op default, and those with a return type return null. Embedding
     * clients subclass this and override the callbacks they need.
     */
    public Hashtable verifyUser(String callid, String userid, String sid, Hashtable details) {
        return null;
    }

    public void handleUserIn(String callid, String userid, String sid, Hashtable details) {
    }

    public void handleUserOut(String callid, String userid, String sid, Hashtable details) {
    }

    public Hashtable getFileDescriptor(String callid, String userid, Hashtable details) {
        return null;
    }

    /**
     * Takes and returns typed request and response objects, unlike the Hashtable-based callbacks.
     */
    public VodUserDetailsResponse verifyRTCUser(String contentKey, String pbToken, String viewerId, VodUserDetailsRequest details) {
        return null;
    }

    public Hashtable verifyRTCGuest(String confKey, String vodKey, String pbToken, Hashtable details) {
        return null;
    }

    public Hashtable getRTCFileDescriptor(String confkey, String vodkey, Hashtable details) {
        return null;
    }

    public Hashtable verifyRTCLiveUser(String confKey, String viewerID, String pbToken, Hashtable details) {
        return null;
    }

    public void wssDomainUpdatedViaScn(Hashtable response) {
    }

    public void wssDomainFailedViaScn(Hashtable response) {
    }

    // This method is called before executing any callback through SubscriptionCallback(SCN)
    public void onScnCBStart() {
    }

    // This method is called after executing any callback through SubscriptionCallback(SCN)
    public void onScnCBEnd() {
    }

    /**
     * Separate from onSuccessForDeleteVodMediaFiles below. Overriding one does not cover the
     * other.
     */
    public void onDeleteVodMediaFileSuccess(Hashtable response){		
	}

	public void onDeleteVodMediaFileFailure(Hashtable response){		
	}
    
    public Hashtable verifyRTCRECUser(String confKey, String viewerID, String pbToken, Hashtable details) {
        return null;
    }

    public void recUploadStatus(String callid, String viewerID, String status, long lastchunkreceived, Hashtable details){}

    public void onSuccessForDeleteVodMediaFiles(Hashtable callBack)
        {
        }

    public void onFailureForDeleteVodMediaFiles(Hashtable callBack)
        {
        }
}
