/*
 * Receives service callbacks for media and conference events and routes them by operation name. An
 * operation of the form "module.action" is handled asynchronously: the event is logged with
 * sensitive fields removed, conference actions go to NRSListenerAction, media processing actions
 * go to the registered ZVPMediaProcessingHandler, and the caller gets a fixed acknowledgement. An
 * operation without a dot is treated as a synchronous request whose result becomes the callback
 * response. register wires a listener into ServiceCBManager after setting up the dispatcher, the
 * admin URL property and the meta listener.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.filter.ZVPAPIRequestFilter;
import com.adventnet.wms.api.zvp.ZVPMetaListener;
import com.adventnet.wms.api.zvp.conference.ZVPConferenceAPI;
import com.adventnet.wms.api.zvp.mediaprocessing.ZVPMediaProcessingAPI;
import com.adventnet.wms.api.zvp.mediaprocessing.ZVPMediaProcessingHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingConstants;
import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServiceCBListener extends AbsServiceCBListener {

    private static final Logger LOGGER = Logger.getLogger(MediaServiceCBListener.class.getName());

    /**
     * Uses a fixed listener name; the other constructor takes service, category and name from
     * ConfManager.
     */
    public MediaServiceCBListener(WmsService service, WMSServiceCBConstants.Category category, int maxConnCBRequest) {
        super(service, category, "zvpmediascncallbacklistener", maxConnCBRequest);
    }

    public MediaServiceCBListener(int maxConnCBRequest) {
        // Category.valueOf throws if the configured category name matches no constant, so a bad
        // setting fails construction.
        super(new WmsService(ConfManager.getProductId()), WMSServiceCBConstants.Category.valueOf(ConfManager.getZVPMediaSCNCategory()), ConfManager.getZVPMediaSCNListener(), maxConnCBRequest);
    }

    @Override
    public void handle(WMSServiceCBEvent cbevent, ServiceCBResponse response) {
        try {
            WmsEvent event = HttpDataWraper.getEvent(cbevent.getData("event"));
            String opr = event.getOpr();
            LOGGER.info("[ SCN CALLBACK RECEIVED ] [ opr ] " + opr );

            // For example "conference.start" splits into module "conference" and action "start";
            // only the first two dot-separated parts are used, so "a.b.c" becomes module "a" and
            // action "b".
            if (opr.contains(".")) {
                String module = opr.split("\\.")[0];
                opr = opr.split("\\.")[1];
                printEvent(event, opr);
                // The module checks are independent ifs, and a module that matches neither still
                // gets the acknowledgement below.
                if (module.equals("conference")) {
                   NRSListenerAction.handleConferenceCallBack(opr, module, event, null);
                }
                if (module.equals("mediaprocessing")) {
                    handleMediaProcessingCallback(opr, event);
                }
                response.setResponseData(":::Callback Received:::");
             }else{
             // A null result means the operation was not supported or its handling failed, and it
             // is reported as code 500.
             Object callbackResp = handleSynchronousCallBack(opr, event);  
                if(callbackResp != null){
                    response.setResponseData(callbackResp);
                }else{
                    response.setResponseCode("500");
                    response.setResponseData("Exception While Handling Sync Callback");
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ZVP Callbacks --> Exception in MediaSCNListener ", e);
            // Any exception, such as one from a null operation name, sets code 500 with no
            // response data.
            response.setResponseCode("500");
        }
    }

     /**
      * Logs a received event without exposing it whole. The event is rebuilt as a Hashtable from
      * its serialized string, and its inner "data" entry, itself a serialized string, is removed
      * and parsed into a map of fields.
      */
     public static void printEvent(WmsEvent event, String opr) {
        Hashtable eventAsHash = (Hashtable) HttpDataWraper.getObject(HttpDataWraper.getString(event));
        Hashtable hashDataObj = ((Hashtable) HttpDataWraper.getObject((String) ((Hashtable) eventAsHash.get("data")).remove("data")));
        // For restricted operations only the call and user ids are logged; otherwise each
        // configured sensitive key is stripped from the field map, the map is put back under
        // "data" and the whole rebuilt event is logged.
        if(ConfManager.isLogRestrictedOpr(opr)){
            LOGGER.info("[ RECEIVED EVENT ] " + "[opr] "+ opr + " [callid] "+ (String)hashDataObj.get("callid") + " [userid] " + (String)hashDataObj.get("userid"));
        }
        else
        {
            for (Object key : ConfManager.getSensitiveKeysList()){
                hashDataObj.remove((String) key);
            }
            ((Hashtable) eventAsHash.get("data")).put("data", hashDataObj);
            LOGGER.info("[ RECEIVED EVENT ] " + eventAsHash);
        }
    }

    /**
     * Sets things up in order: initialize the WCP dispatcher, publish the admin server as the
     * scbn.adminurl system property, register the meta listener for the configured WCP API name,
     * and finally register this callback listener for its category. Any failure is logged and
     * rethrown so the caller sees it.
     */
    public static void register(MediaServiceCBListener listener) throws Exception {
        try {
            WCPAPIDispatcher.initialize();
            ConfManager.getWmsAdminServer();
            System.setProperty("scbn.adminurl",ConfManager.getWmsAdminServer());
            WCPSessionManager.registerMetaListener(ConfManager.getZVPMediaWCPAPIName(), new ZVPMetaListener());
            ServiceCBManager.registerListener(listener.getCategory(), listener, ConfManager.getBlog());
        } catch (Exception ex) {
             LOGGER.log(Level.SEVERE, "ZVP Callbacks --> Exception in ZVPMediaServiceCBListener Register ", ex);
             throw ex;
        }
    }

     /**
      * Sends one media processing action to the registered handler, and returns quietly if none is
      * set. Start, start-failure, polling and recovery-start actions receive the whole parsed data
      * map, while completion, failure and job events receive a ZVPMediaProcessingResponse built
      * from that map's event data entry. An action that matches no constant is ignored; any
      * exception is logged and reported through ZVPConferenceAPI.listenerError.
      */
     public static void handleMediaProcessingCallback(String opr, WmsEvent event) {
        try {   
            LOGGER.info("[ RECEIVED MEDIAPROCESSING CALLBACK ] [opr] "+opr);
            ZVPMediaProcessingHandler handler = ZVPMediaProcessingAPI.getMediaProcessingHandler();
            if(handler == null) {
               LOGGER.severe("ZVPMediaProcessingHandler not set in ZVPMediaProcessingAPI, please set" + " the implementation class by ZVPMediaProcessingAPI.setMediaProcessingHandler or in wmsapi.properties");
               return ;
            }   
            String eventDataStr = (String)event.getData(ZVPMediaProcessingConstants.DATA.getValue());
            Hashtable data = (Hashtable)HttpDataWraper.getObject(eventDataStr);
            // Stays null when the data string parses to null or lacks the event data key, and that
            // null is then what the response objects are built from.
            Hashtable eventData = null;
            if(data!=null && data.containsKey(ZVPMediaProcessingConstants.EVENT_DATA.getValue())){
                eventData = (Hashtable)data.get(ZVPMediaProcessingConstants.EVENT_DATA.getValue());
            }  
            LOGGER.info("[ MEDIA PROCESSOR CALLBACK HANDLER ] [opr] "+opr);
            if(opr.equals(ZVPMediaProcessingConstants.MEDIA_PROCESSING_STARTED_CALLBACK.getValue())){
                handler.onMediaProcessorPollerStart(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.START_POLLING_FAILED.getValue())){
                handler.onMediaProcessorPollerFailed(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.HLS_RECOVERY_STARTED_CALLBACK.getValue())){
                handler.onHlsRecoveryStart(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.INITIATE_HLS_RECOVERY_FAILED.getValue())){
                handler.onInitiateHlsRecoveryFailure(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.POLLING_STOPPED.getValue())){
                handler.handlePollingStopped(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.POLL_JOBS_SUCCESS.getValue())){
                handler.handlePollJobsSuccess(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.POLL_JOBS_FAILED.getValue())){
                handler.handlePollJobsFailure(data);
            }else if(opr.equals(ZVPMediaProcessingConstants.MEDIA_PROCESSING_COMPLETED_CALLBACK.getValue())){
                handler.handleMediaProcessingComplete(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.MEDIA_PROCESSING_FAILED_CALLBACK.getValue())){
                handler.handleMediaProcessingFailure(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.RECORDING_PROCESSING_COMPLETED_CALLBACK.getValue())){
                handler.handleRecordingProcessingComplete(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.RECORDING_PROCESSING_FAILED_CALLBACK.getValue())){
                handler.handleRecordingProcessingFailure(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.RECORDING_ID_PROCESSING_COMPLETED_CALLBACK.getValue())){
                handler.handleRecordingIdProcessingComplete(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.HLS_RECOVERY_COMPLETED_CALLBACK.getValue())){
                handler.handleHLSRecoveryComplete(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.HLS_RECOVERY_FAILED_CALLBACK.getValue())){
                handler.handleHLSRecoveryFailure(new ZVPMediaProcessingResponse(eventData));
            }else if(opr.equals(ZVPMediaProcessingConstants.HANDLE_EVENT.getValue())){
                // The job type is removed from the data map before the handler is chosen; a
                // missing job type makes equals throw, which lands in the catch, and an unknown
                // one is ignored.
                String jobType = (String)data.remove(ZVPMediaProcessingConstants.JOB_TYPE.getValue());
                if(jobType.equals(ZVPMediaProcessingConstants.MEDIA_PROCESSING.getValue())){
                    handler.handleMediaProcessingEvent(new ZVPMediaProcessingResponse(eventData));
                }else if(jobType.equals(ZVPMediaProcessingConstants.RECORDING_PROCESSING.getValue())){
                    handler.handleRecordingProcessingEvent(new ZVPMediaProcessingResponse(eventData));
                }else if(jobType.equals(ZVPMediaProcessingConstants.HLS_RECOVERY.getValue())){
                    handler.handleHLSRecoveryEvent(new ZVPMediaProcessingResponse(eventData));
                }    
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ZVP Callbacks --> Exception in MediaSCNListener ", ex);
            LOGGER.info("Unable to process callback event, opr " + opr);
            ZVPConferenceAPI.listenerError(event);
        }
     }

     /**
      * Serves the synchronous callbacks, of which only "poll_jobs" is recognized. Every other
      * operation, a missing handler or any exception yields null, which handle reports as code
      * 500.
      */
     public static Object handleSynchronousCallBack(String opr, WmsEvent event) {
        try {
            
            ZVPMediaProcessingHandler handler = ZVPMediaProcessingAPI.getMediaProcessingHandler();
            LOGGER.info("[ SYNCHRONOUS HANDLING EVENT ]"+event + " [opr] " + opr + " [handler] " + handler);
            if (handler == null) {
                LOGGER.severe("ZVPMediaProcessingHandler not set in NRSApi, please set" + " the implementation class by NRSApi.setConferenceHandler or in wmsapi.properties");
                return null;
            }
            Hashtable reqData, respData;
                switch (opr) {
                    case "poll_jobs": //no i18n
                        // The request's data string is parsed into a map, the handler's poll jobs
                        // response is placed into that same map under the data key, and the
                        // combined map becomes the reply.
                        String data = (String)event.getData(ZVPMediaProcessingConstants.DATA.getValue());
                        reqData = (Hashtable)HttpDataWraper.getObject(data);
                        respData = handler.handlePollJobsRequest(reqData);
                        // With BYOK encryption enabled, a response that fails
                        // ZVPAPIRequestFilter's check is rejected by throwing, so the caller gets
                        // null instead of unchecked job data.
                        if(ConfManager.isBYOKEncryptionEnabled()) {
                            if(!ZVPAPIRequestFilter.isValidPollJobsResponse(respData)){
                                throw new Exception("invalid poll jobs response"); //no i18n
                            }
                        }
                        reqData.put(ZVPMediaProcessingConstants.DATA.getValue(), respData);
                        LOGGER.info("Poll Jobs Response Data " +reqData);
                        // Returns the map as rebuilt from its serialized string rather than the
                        // map object itself.
                        return HttpDataWraper.getObject(HttpDataWraper.getString(reqData));
                    default:
                        return null;
                }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ZVP Callbacks --> Exception in MediaSCNListener ", ex);
            LOGGER.info("Unable to process callback event " + event + " opr " + opr);
            // Exceptions also report the event through ZVPConferenceAPI.listenerError before null
            // is returned.
            ZVPConferenceAPI.listenerError(event);
            return null;
        }
    }
}
