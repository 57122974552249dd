/*
 * Decodes a failed callback request back into its event, stamps it with the WCP response code,
 * hands it to NotificationExecutorService.updateResponse and records an "scn_response" stat;
 * successful responses are ignored.
 */
package com.adventnet.wms.servercommon.components.scn;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

/**
 * WCP Listener passes the response code of a failed callback request to
 * NotificationExecutorService.
 */
public class CallBackWCPListener implements WCPResponseCBListener
{

    private boolean isResponseEnabled ;

    CallBackWCPListener(boolean isResponseEnabled)
    {
        this.isResponseEnabled = isResponseEnabled ;
    }

    @Override
    public void onResponse(WCPRequest request, WCPResponse response)
    {
    }

    @Override
    public void onError(WCPRequest request, WCPResponse response)
    {
        // NotificationEngine.dispatch sets the request data with HttpDataWraper.getString(event),
        // so this decodes the same event.
        WMSServiceCBEvent event = HttpDataWraper.getWMSServiceCBEvent(request.getData());
        event.setResponseCode(response.getResponseCode());
        NotificationExecutorService.updateResponse(event);
        StatsDB.addData("scn_response", event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(), event.getResponseCode(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
    }
}
