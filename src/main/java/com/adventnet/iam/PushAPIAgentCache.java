package com.adventnet.iam;

import org.json.JSONObject;

/**
 * <P>
 * This class is used as cache layer for push api calls
 * </P>
 *
 */
public interface PushAPIAgentCache {
    /**
     * <P>
     * Gets the push request status
     * </P>
     * @param userId whose push request has to be verified
     * @param code to be verified
     * @return response
     * @throws IAMException
     */
    public JSONObject getStatus(String userId, String code) throws IAMException;
}
