/*
 * Listens to one WebSocket connection to a DMS host. Response frames are parsed into WmsEvent
 * objects and dispatched by "opr" to the DMSHandler registered in DMSApi, with processing time
 * recorded under "ws" when stats are enabled. Disconnects, response errors, submit errors and read
 * timeouts all call WebSocketAdapter.doConnectionCheck for this host with "AWSERVER". A connect
 * error instead rebuilds all DMS connections through DMSMonitor. The upgrade, connect, submit,
 * ping, pong and write-refill callbacks do nothing.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.api.internal.WebSocketAdapter;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.nioclient.http.HttpRequestEventListener;
import com.adventnet.wms.nioclient.http.HttpRequestWrapper;
import com.adventnet.wms.nioclient.websocket.WebSocketRequest;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSWebSocketHandler implements HttpRequestEventListener {

    /**
     * The host passed to every connection check that this listener triggers.
     */
    private String host;

    private int type;

    private WebSocketRequest request;

    private static final Logger logger = Logger.getLogger(DMSWebSocketHandler.class.getName());

    public DMSWebSocketHandler(String host, int type) {
      this.host = host;
      this.type = type;
    }

    public void onWSUpgrade(HttpRequestWrapper wrapper) {

    }

    /**
     * Re-initializes every DMS connection, not only this host's. Failures are logged so the
     * callback never throws.
     */
    public void onConnectError(HttpRequestWrapper req) {

        try {
            DMSMonitor.initializeDMSConnections(); // re-establish the DMS connections
        }catch (Exception ex) {
            logger.log(Level.SEVERE,"DMSWSHandler--> Initialize DMS Connections from DMSWebSocketHandler - Failure ",ex);
        }
    }

    public void onConnect(HttpRequestWrapper req) {

    }

    /**
     * Both disconnect overloads do the same check; this one just logs without an error code.
     */
    public void onDisconnect(HttpRequestWrapper req) {

        logger.log(Level.SEVERE,"DMSWSHandler--> ws disconnect received");
        WebSocketAdapter.doConnectionCheck(host, "AWSERVER");
    }
    
    public void onDisconnect(HttpRequestWrapper wrapper, int errorcode) {
        logger.log(Level.SEVERE,"DMSWSHandler--> ws disconnect received with error code [{0}]",new Object[]{errorcode});
        WebSocketAdapter.doConnectionCheck(host, "AWSERVER");
    }
    

    public void onSubmit(HttpRequestWrapper req) {

    }

    public void onResponse(HttpRequestWrapper req) {

        WmsEvent event = null;
        // A parse failure is swallowed, leaving event null, so such a frame is reported below as
        // an empty event.
        try {
            event = HttpDataWraper.getEvent(req.getResponse().getResponseString());
        }catch (Exception e){

        }

        if(event != null){

            logger.log(Level.FINE,"DMSWSHandler--> [{0}] handler call received for [{1}]",new Object[]{event.getOpr(), event});

            DMSHandler dmsh = DMSApi.getHandler();

            if (dmsh == null) {

                logger.severe("DMSWSHandler--> DMSHandler not set in DMSApi, please set the implementation class by DMSApi.setHandler or in wmsapi.properties");
                return;
            }

            String opr = event.getOpr();
            try {
                
                long startTime = System.currentTimeMillis();
                // Comparing against the literal first means a null opr falls through to the final
                // else and is logged, rather than throwing as a String switch would.
                if ("handledisconnect".equals(opr)) {

                // Payloads may arrive already as a Hashtable or as a serialized string, and each
                // branch accepts both shapes. A decoded value that is not a Hashtable throws
                // ClassCastException into the catch below.
                if(event.getData("info") instanceof Hashtable){
                  dmsh.handleDisconnect(event.getDataAsString("wmsid"), (Hashtable) event.getData("info"));
                }else{
                  Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                  dmsh.handleDisconnect(event.getDataAsString("wmsid"), info);
                }
                    
                }else if ("handlemsgfailure".equals(opr)){

                    if(event.getData("info") instanceof Hashtable){
                        Hashtable info =  (Hashtable) event.getData("info");
                        dmsh.handleMessageFailure(event.getDataAsString("wmsid"),(String) info.get("opr"),info.get("data"));
                    }else{
                        Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                        dmsh.handleMessageFailure(event.getDataAsString("wmsid"),(String) info.get("opr"),info.get("data"));
                    }
                   
                }else if ("handlestats".equals(opr)){

                    // For example "42" becomes 42. A non-numeric count throws, and no processing
                    // stat is recorded.
                    long count = Long.parseLong(event.getDataAsString("count"));
                    dmsh.handleStats(count);

                }else if ("handledevicedata".equals(opr)){

                    // The device data is passed on as a plain Object, so a decoded value of any
                    // type reaches the handler without a cast.
                    if(event.getData("data") instanceof Hashtable){
                        dmsh.handleDeviceData(event.getDataAsString("wmsid"),event.getData("data"));
                    }else{
                        Object data = HttpDataWraper.getObject((String) event.getData("data"));
                        dmsh.handleDeviceData(event.getDataAsString("wmsid"),data);
                    }

                }else if ("handledevicereconnect".equals(opr)) {

                    dmsh.handleReconnect(event.getDataAsString("wmsid"));

                }
                else if ("handleclientdisconnect".equals(opr)) {

                    if(event.getData("info") instanceof Hashtable){
                        dmsh.handleClientDisconnect(event.getDataAsString("wmsid"),(Hashtable) event.getData("info"));
                    }else{
                        Hashtable info = (Hashtable) HttpDataWraper.getObject((String) event.getData("info"));
                        dmsh.handleClientDisconnect(event.getDataAsString("wmsid"),info);
                    }

                }else if ("handledevicestatus".equals(opr)){
                    // Handled only on this WebSocket path; the service callback listener has no
                    // case for device status.
                    dmsh.handleDeviceStatus(event.getDataAsString("wmsid"), event.getDataAsString("status"), event.getDataAsString("lastrequestedtime"));
                }else{
                    logger.info("DMSWSHandler--> Event unhandled - via WebSocket : " +opr);
                }

                // Recorded only when no exception occurred, and also for unhandled oprs, which end
                // up timing only the log call.
                if(DMSConfManager.isDMSStatsEnabled()) {
                    DMSUtil.addDMSProcessingStat(opr, ConfManager.getProductId(), "ws", System.currentTimeMillis()- startTime);
                }
            }catch (Exception exp) {

                logger.log(Level.SEVERE,"DMSWSHandler--> Unable to process event [{0}]  ",new Object[]{event,exp});
            }
        }else {
            logger.log(Level.SEVERE, "DMSWSHandler--> Empty event handler call received");
        }


    }

    /**
     * Response, submit and read-timeout errors all lead to the same connection check as a
     * disconnect.
     */
    public void onResponseError(HttpRequestWrapper req) {

      logger.log(Level.SEVERE,"DMSWSHandler--> Response Error received");
      WebSocketAdapter.doConnectionCheck(host, "AWSERVER");
    }

    public void onPingSent(HttpRequestWrapper req) {

    }

    public void onSubmitError(HttpRequestWrapper req) {

        logger.log(Level.SEVERE,"DMSWSHandler--> onSubmitError received");
        WebSocketAdapter.doConnectionCheck(host, "AWSERVER");
    }

    public void onPongReceived(HttpRequestWrapper req, byte[] b) {

    }

    public void onReadTimeout(HttpRequestWrapper req) {

      logger.log(Level.SEVERE,"DMSWSHandler--> WS Read Timeout received");
      WebSocketAdapter.doConnectionCheck(host, "AWSERVER");
    }

    public void onWriteRefill(HttpRequestWrapper req) {

    }

}
