/*
 * Handles the reply to a daily activity status request sent to one data centre, named by the
 * request's "dc" parameter. A successful reply's data is stored in
 * ActivityMonitorReport.DailyStatus under that dc. Success and error each lower the shared
 * response count exactly once, so a failed data centre still counts as answered.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor.wcp.listener;

import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorReport;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Logger;

public class ActivityMonitorDailyStatusCBListener implements WCPResponseCBListener {

    private static final Logger LOGGER = Logger.getLogger(ActivityMonitorDailyStatusCBListener.class.getName());

    @Override
    public void onResponse(WCPRequest req, WCPResponse res) {
        String dc = req.getParam("dc");
        String responseData = res.getResponseData();
        // Stored before the count-down, so the data is already present once the count is lowered.
        ActivityMonitorReport.DailyStatus.addDailyStatusResponseData(dc, responseData);
        ActivityMonitorReport.DailyStatus.responseCountDown();
        LOGGER.info("ACT_MONITOR --> [dc : " + dc + "][responseData : " + responseData + "]");
    }

    @Override
    public void onError(WCPRequest req, WCPResponse res) {
        String dc = req.getParam("dc");
        ActivityMonitorReport.DailyStatus.responseCountDown();
        LOGGER.info("ACT_MONITOR_ERROR --> [dc : " + dc + "][ERROR_OCCURRED][ErrorCode : " + res.getResponseCode() + "][ErrorStr : " + res.getResponseStr() + "]");
    }

}
