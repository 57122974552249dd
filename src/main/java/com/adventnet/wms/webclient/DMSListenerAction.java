/*
 * Handles HTTP callbacks for device management. It decodes the "event" request parameter into a
 * WmsEvent, picks a branch by the event's operation name and passes the event's fields to the
 * DMSHandler registered in DMSApi. Two operations write a serialized reply, the repair operation
 * goes to DistributionManager, and the rest return an empty body. When DMS stats are on, each
 * handled request adds its processing time under the operation name.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.dms.DMSConfManager;
import com.adventnet.wms.api.dms.DMSUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSListenerAction extends HttpServlet {

    private static final Logger logger = Logger.getLogger(DMSListenerAction.class.getName());

    @Override
    @SuppressWarnings("unchecked")
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType("text/html; charset=UTF-8");
        WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));
        DMSHandler dmsh = DMSApi.getHandler();
        // Without a handler the request ends here with no body and the default status, and no
        // stats are recorded.
        if (dmsh == null) {
            logger.severe("DMSHandler not set in DMSApi, please set"
                    + " the implementation class by DMSApi.setHandler or in wmsapi.properties");
            return;
        }
        String opr = event.getOpr();
        try {
            long startTime = System.currentTimeMillis();
            if ("verifydevice".equals(opr)) {
                Hashtable authhash = dmsh.verifyDevice(event.getDataAsString("wmsid"), (Hashtable) event.getData("info"));
                // A null verification result is replaced by a map whose "auth" is "false", so a
                // reply is still written for this operation.
                if (authhash == null) {
                    authhash = new Hashtable();
                    authhash.put("auth", "false");
                }
                AjaxUtil.writeResponse(response, HttpDataWraper.getString(authhash));
            } else if ("handledisconnect".equals(opr)) {
                // The info field may arrive either as a Hashtable or as a serialized string, which
                // HttpDataWraper.getObject turns back into a Hashtable; message failures, device
                // data and client disconnects accept the same two forms.
                if (event.getData("info") instanceof Hashtable) {
                    dmsh.handleDisconnect(event.getDataAsString("wmsid"), (Hashtable) event.getData("info"));
                } else {
                    Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                    dmsh.handleDisconnect(event.getDataAsString("wmsid"), info);
                }
            } else if ("handlemsgfailure".equals(opr)) {
                if (event.getData("info") instanceof Hashtable) {
                    // The failure info carries the failed operation under "opr" and its payload
                    // under "data", and the two are passed on separately.
                    Hashtable info = (Hashtable) event.getData("info");
                    dmsh.handleMessageFailure(event.getDataAsString("wmsid"), (String) info.get("opr"), info.get("data"));
                } else {
                    Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                    dmsh.handleMessageFailure(event.getDataAsString("wmsid"), (String) info.get("opr"), info.get("data"));
                }
            } else if ("handlestats".equals(opr)) {
                // A missing or non-numeric count makes parseLong throw, which the catch below
                // turns into status 500.
                long count = Long.parseLong(event.getDataAsString("count"));
                dmsh.handleStats(count);
            } else if ("devicelist".equals(opr)) {
                ArrayList deviceList = dmsh.getDeviceList(event.getDataAsString("zuid"));
                AjaxUtil.writeResponse(response, HttpDataWraper.getString(deviceList));
            } else if ("handledevicedata".equals(opr)) {
                if (event.getData("data") instanceof Hashtable) {
                    dmsh.handleDeviceData(event.getDataAsString("wmsid"), event.getData("data"));
                } else {
                    Object data = HttpDataWraper.getObject((String) event.getData("data"));
                    dmsh.handleDeviceData(event.getDataAsString("wmsid"), data);
                }
            } else if ("handledevicereconnect".equals(opr)) {
                dmsh.handleReconnect(event.getDataAsString("wmsid"));
            } else if ("handlerepair".equals(opr)) {
                // Tags the event as having come over HTTP, along with the caller's address, before
                // DistributionManager sees it.
                event.putData("x-evtsrc", "http");
                event.putData("x-remotehost", request.getRemoteAddr());
                DistributionManager.checkAndUpdateDMS(event);
            } else if ("handleclientdisconnect".equals(opr)) {
                if (event.getData("info") instanceof Hashtable) {
                    dmsh.handleClientDisconnect(event.getDataAsString("wmsid"), (Hashtable) event.getData("info"));
                } else {
                    Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                    dmsh.handleClientDisconnect(event.getDataAsString("wmsid"), info);
                }
            } else {
                // Unknown operations are only logged; the stats step below still records their
                // time.
                logger.info("Event unhandled " + opr);
            }

            // Elapsed time is measured from just before the dispatch, so it covers the handler
            // call and any response writing; a thrown exception skips this step.
            if (DMSConfManager.isDMSStatsEnabled()) {
                DMSUtil.addDMSProcessingStat(opr, ConfManager.getProductId(), "http", System.currentTimeMillis() - startTime);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Unable to process event " + event.getDebugString(), exp);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * POST is served exactly like GET.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        doGet(request, response);
    }

}
