/*
 * Exception holding an API response code, message and request id, all as text; getMessage renders
 * the three in one line.
 */
package com.adventnet.wms.api.exception;

public class WMSApiException extends Exception
{
    private String responseCode;
    private String responseMsg;
    private String requestId;

    public WMSApiException(String responseCode, String responseMsg, String requestid)
    {
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
        this.requestId = requestid;
    }

    /**
     * Parsed on every call, so a null or non-numeric code throws NumberFormatException here, not
     * in the constructor.
     */
    public int getResponseCode()
    {
        return Integer.parseInt(this.responseCode);
    }

    public String getResponseMsg()
    {
        return this.responseMsg;
    }
    
    public String getRequestId()
    {
        return this.requestId;
    }

    @Override
    public String getMessage()
    {
        return String.format("requestid:%s | responsecode: %s | responsemsg: %s", requestId, responseCode, responseMsg);
    }
}
