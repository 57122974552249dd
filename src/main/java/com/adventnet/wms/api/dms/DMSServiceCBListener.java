/*
 * Handles service callback events for one product. Each event is turned into a WmsEvent and routed
 * by its "opr" value to the matching method of the DMSHandler registered in DMSApi. When DMS stats
 * are enabled, it counts each received event as a cluster success and records processing time
 * under "scn". The response code is set to 200 unless an error escapes the per-operation handling,
 * in which case it is 500 and a failure stat is added.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service Callback Handler for DMS
 *
 */
public class DMSServiceCBListener extends AbsServiceCBListener {
    private static final Logger LOGGER = Logger.getLogger(DMSServiceCBListener.class.getName());
    private String prd;
    private String listener;
    private int limit;

  /**
   * The values are passed to the superclass and also kept here. The inherited core pool size is
   * then overridden with the DMS SCN dispatch thread count.
   */
  public DMSServiceCBListener(String prd, WMSServiceCBConstants.Category context, String listener, int limit) {
    super(prd, context, listener, limit);
    this.prd = prd;
    this.listener = listener;
    this.limit = limit;
    setCorePoolSize(DMSConfManager.getDMSSCNDispatchThreadCount());
  }
    
  /**
   * A null event, or no registered handler, returns without setting any response code.
   */
  public void handle(WMSServiceCBEvent cbevent, ServiceCBResponse response) {

    if (cbevent != null) {

      DMSHandler dmsh = DMSApi.getHandler();
      if (dmsh == null) {

        LOGGER.severe("DMSHandler not set in DMSApi, please set the implementation class by DMSApi.setHandler or in wmsapi.properties");
        return;
      }

      WmsEvent event = new WmsEvent(cbevent.wrap());
      String opr = event.getOpr();
      // This is recorded before handling, so an event that later fails is counted both as a
      // success here and as a failure in the catch below.
      if(DMSConfManager.isDMSStatsEnabled()) {
        DMSUtil.addDMSClusterStat(opr, ConfManager.getProductId(), DMSConfManager.getAWSCluster(), "success");
      }
      try {

        long startTime = System.currentTimeMillis();
        // A null opr makes the String switch throw NullPointerException, which the outer catch
        // turns into a 500.
        switch(opr){
          case "handledisconnect":
            // Most cases catch their own exceptions, so a handler error there still ends in 200.
            // Only handlestats and handledevicereconnect let errors reach the outer catch.
            try {
              // "info" arrives as a serialized string; it is decoded and cast. A payload that is
              // not a Hashtable fails the cast and is caught by the local catch.
              Hashtable ht = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
              dmsh.handleDisconnect(event.getDataAsString("wmsid"), ht);
            }
            catch (Exception e) {
              LOGGER.log(Level.SEVERE, "[DMSServiceCBListener]-->Error in handledisconnect", e);
            }
            break;

          case "handlemsgfailure" :
            try {
              Hashtable ht = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
              // The failed message's own opr and payload are read from the decoded table.
              dmsh.handleMessageFailure(event.getDataAsString("wmsid"), (String) ht.get("opr"), ht.get("data"));
            }
            catch (Exception e) {
              LOGGER.log(Level.SEVERE, "[DMSServiceCBListener]-->Error in handlemsgfailure", e);
            }
            break;
          case "handlestats":
            // For example "42" becomes 42. A missing or non-numeric count throws and yields a 500.
            long count = Long.parseLong(event.getDataAsString("count"));
            dmsh.handleStats(count);
            break;

          case "handledevicedata":
            try {
              Hashtable ht = (Hashtable) HttpDataWraper.getObject((String) event.getData("data"));
              dmsh.handleDeviceData(event.getDataAsString("wmsid"),ht);
            }
            catch (Exception e) {
              LOGGER.log(Level.SEVERE, "[DMSServiceCBListener]-->Error in handledevicedata", e);
            }
            break;

          case "verifydevice":
            try {
              Hashtable ht = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
              // Only this case returns data to the caller. If verification throws, no data is set,
              // but the code is still 200.
              response.setResponseData(dmsh.verifyDevice(event.getDataAsString("wmsid"),ht));
            }
            catch (Exception e) {
              LOGGER.log(Level.SEVERE, "[DMSServiceCBListener]-->Error in verifydevice", e);
            }
            break;

          case "handledevicereconnect" :
            dmsh.handleReconnect(event.getDataAsString("wmsid"));
            break;

          case "handleclientdisconnect" :
            try {
              Hashtable ht = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
              dmsh.handleClientDisconnect(event.getDataAsString("wmsid"), ht);
            }
            catch (Exception e) {
              LOGGER.log(Level.SEVERE, "[DMSServiceCBListener]-->Error in handledisconnect", e);
            }
            break;
          default:
            // An unknown opr is logged with the listener name and still answered with 200.
            LOGGER.log(Level.SEVERE, "DMS_SCN --> Invalid opr in DMSServiceCBListener opr [{0}] and  listener [{1}]", new Object[]{opr,listener});
        }

        response.setResponseCode("200");

        if(DMSConfManager.isDMSStatsEnabled()) {
          // The elapsed time covers only the switch, not the handler lookup or the event
          // conversion.
          DMSUtil.addDMSProcessingStat(opr, ConfManager.getProductId(), "scn", System.currentTimeMillis() - startTime);
        }
      }
      catch (Exception e) {

        response.setResponseCode("500");
        if(DMSConfManager.isDMSStatsEnabled()) {
          DMSUtil.addDMSClusterStat(opr, ConfManager.getProductId(), DMSConfManager.getAWSCluster(), "failure");
        }
        LOGGER.log(Level.SEVERE, "DMS_SCN --> Exception in DMSServiceCBListener", e);
      }
    }
  }
}
