/*
 * Completes a waiting future with a redirected request's response, tagged with a redirect flag and
 * the address it came from; errors leave the future untouched.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

public class RedirectCBListener implements WCPResponseCBListener
{
    WCPFuture future = null;
    String redirectFromIp = null;

    public RedirectCBListener(WCPFuture future, String ip)
    {
        this.future = future;
        this.redirectFromIp = ip;
    }

    @Override
    public void onResponse(WCPRequest req, WCPResponse res)
    {
        res.addHeader("redirect", "true");
        res.addHeader("redirectfrom", redirectFromIp);
        future.setResponse(res);
        // Dropping the reference ties the future to this first response only.
        future = null;
    }
    @Override
    public void onError(WCPRequest req, WCPResponse res)
    {
    }
}
