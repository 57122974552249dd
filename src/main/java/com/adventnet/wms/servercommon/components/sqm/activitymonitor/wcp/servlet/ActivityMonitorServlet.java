/*
 * Answers a remote request for this cluster's activity statistics between the given start and end
 * times. It returns the text ActivityMonitorReport.DailyStatus builds for the local cluster, and a
 * reply is sent whether or not the lookup fails.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor.wcp.servlet;

import com.adventnet.wms.servercommon.components.sqm.activitymonitor.ActivityMonitorReport;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityMonitorServlet implements WCPServlet {

    private static final Logger LOGGER = Logger.getLogger(ActivityMonitorServlet.class.getName());

    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        String startTime = req.getParam("start_time");
        String endTime = req.getParam("end_time");
        String detailedSummary = req.getParam("detailed_summary");
        // An absent "detailed_summary" means detailed; a present value counts as true only for
        // "true" in any letter case, so "yes" or "1" give false.
        boolean isDetailedSummary = true;
        if(detailedSummary != null) {
            isDetailedSummary = Boolean.parseBoolean(detailedSummary);
        }
        try {
            String response = ActivityMonitorReport.DailyStatus.fetchActivityMonitorFromInflux(DC.getCluster(), startTime, endTime, isDetailedSummary);
            res.setResponseData(response);
            LOGGER.info("PS --> [" + DC.getDCId() + "][" + DC.getCluster() + "][ActivityStats : " + response + "]");
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE,"PS --> Error in ActivityMonitorServlet", e);
        }
        res.sendResponse();
    }

}
