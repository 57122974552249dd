/*
 * Relays the outcome of a forwarded request back to the caller. The listener holds the caller's
 * response, and on either callback it copies the received response's headers, code, binary data
 * and string onto it and sends it. Send failures are logged with the request URI and headers
 * rather than thrown, and the error path also logs the failure at INFO afterwards.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ForwardCBListener implements WCPResponseCBListener
{
    private static Logger logger = Logger.getLogger(ForwardCBListener.class.getName());
    /**
     * The caller's response that gets filled and sent; it is distinct from the res parameter of
     * the callbacks, which is the response received from the remote side.
     */
    WCPResponse res;

    public ForwardCBListener(WCPResponse res)
    {
        this.res = res;
    }
    @Override
    public void onResponse(WCPRequest req, WCPResponse res)
    {
        this.res.setHeaders(res.getResponseHeaders());
        this.res.setResponseCode(res.getResponseCode());
        this.res.setResponseData(res.getResponseData());
        this.res.setResponseStr(res.getResponseStr());
        try
        {
            this.res.sendResponse();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "[ForwardCBListener-onResponse][ForwardRequestError] servlet="+req.getURI()+" resCode="+res.getResponseCode()+" reqHeaders="+req.getHeaders(), e);
        }
    }
    @Override
    public void onError(WCPRequest req, WCPResponse res)
    {
        this.res.setHeaders(res.getResponseHeaders());
        this.res.setResponseCode(res.getResponseCode());
        this.res.setResponseData(res.getResponseData());
        this.res.setResponseStr(res.getResponseStr());
        try
        {
            // Sent even on error, so the caller still receives the remote code and body.
            this.res.sendResponse();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "[ForwardCBListener-onError][ForwardRequestError] servlet="+req.getURI()+" resCode="+res.getResponseCode()+" reqHeaders="+req.getHeaders(), e);
        }
        logger.log(Level.INFO, "[ForwardCBListener-onError][Failed] servlet={0} resCode={1} reqHeaders={2}", new Object[]{req.getURI(), res.getResponseCode(), req.getHeaders()});
    }

}
