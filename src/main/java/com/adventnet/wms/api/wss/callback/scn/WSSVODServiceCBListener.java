/*
 * Serves WSS VOD service callbacks. handle decodes the incoming event and picks a TypeHandler by
 * the event's opr value. That handler calls the shared WSSHandler and adds its results to the
 * event, and the serialized event is then written back as the response. The handler table and the
 * WSSHandler are set in the constructor and only read afterwards, while onCBStart and onCBEnd
 * forward lifecycle notices to the same WSSHandler, logging rather than throwing on failure.
 */
package com.adventnet.wms.api.wss.callback.scn;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.WSSApi;
import com.adventnet.wms.api.WSSHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.common.zvp.wss.VodUserDetailsRequest;
import com.adventnet.wms.common.zvp.wss.VodUserDetailsResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSSVODServiceCBListener extends AbsServiceCBListener {
    private static final Logger LOGGER = Logger.getLogger(WSSVODServiceCBListener.class.getName());
    /**
     * Read once from WSSApi in the constructor, so handle, onCBStart and onCBEnd all use the
     * handler registered at construction time; it stays null when none was registered.
     */
    WSSHandler wssHandler = null;
    private static final String SERVICE_FAILURE = "service_failure";
    private static final String AUTH_FAILURE = "-1";
    /**
     * Maps an event's opr value to its handler; keys match by equals, so an opr spelled VerifyUser
     * finds no handler.
     */
    private final HashMap<String, TypeHandler> handlerMap = new HashMap<>();

    public WSSVODServiceCBListener(String prd) {
        super(prd, WMSServiceCBConstants.Category.WSSVOD, "wssvodscnlistener", ConfManager.getWSSVODScnThreadCount());
        this.wssHandler = WSSApi.getHandler();
        handlerMap.put("verifyuser", new VerifyUserHandler());
        handlerMap.put("getfd", new GetFDHandler());
        handlerMap.put("verifyrtcuser", new VerifyRTCUserHandler());
        handlerMap.put("deletevodmediafilecallback", new DeleteVodMediaFileCallBackHandler());
        LOGGER.log(Level.INFO, "{0} WSSHandler is set as : {1}", new Object[]{"WSS_VOD :", wssHandler});
    }

    /**
     * If decoding the event itself fails, only the outer catch runs: it logs, and no response is
     * set. Once the event is decoded, any failure is kept in the event and still answered.
     */
    public void handle(WMSServiceCBEvent requestEvent, ServiceCBResponse response) {
        try {
            long scnrequestendtime = System.currentTimeMillis();
            long handlerstarttime = 0L;
            // With no WSSHandler the method returns before touching the response, so nothing is
            // written back.
            if (wssHandler == null) {
                LOGGER.log(Level.SEVERE, "{0} WSSHandler not set in WSSApi, please set the implementation class by WSSApi.setHandler or in wmsapi.properties", new Object[]{"WSS_VOD :"});
                return;
            }
            WmsEvent event = HttpDataWraper.getEvent(requestEvent.getData("event"));
            event.putData("scnrequestendtime", Long.toString(scnrequestendtime));
            String opr = event.getOpr();
            long handlertimetaken = 0L;
            try {
                // The data payload is deserialized once here and passed to every handler, though
                // the RTC and delete handlers parse the event's data field again on their own.
                Hashtable data = (Hashtable) HttpDataWraper.getObject((String) event.getData("data"));
                handlerstarttime = System.currentTimeMillis();
                // 通过调用接口的实现，处理请求
                if (handlerMap.containsKey(opr)) {
                    event = handlerMap.get(opr).handle(event, data);
                }else{
                    LOGGER.log(Level.INFO, "{0} Unhandled event :{1}", new Object[]{"WSS_VOD :", event});
                }
                // Skipped when the handler throws, so handlertimetaken is reported as 0 for failed
                // events.
                handlertimetaken = System.currentTimeMillis() - handlerstarttime;
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WSS_VOD : Unable to process event " + event, e);
                // Only the exception's message travels back in the Exception field; the stack
                // trace stays in the log.
                event.putData("Exception", e.getMessage());
            }
            finally {
                event.putData("handlertimetaken", Long.toString(handlertimetaken));
                event.putData("scnresponsestarttime", Long.toString(System.currentTimeMillis()));
                // Runs on success, on an unknown opr and on handler failure alike, so the code is
                // 200 in all three cases and errors must be read from the event.
                response.setResponseData(HttpDataWraper.getString(event));
                response.setResponseCode("200");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WSS_VOD : Exception in handling event in WSSServiceCBListener :: Event : " + requestEvent, ex);
        }
    }

    public void onCBStart() {
        try {
            // A null wssHandler shows up here as a NullPointerException and is logged like any
            // other failure.
            wssHandler.onScnCBStart();
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "WSS_VOD : Exception in onCBStart", exp);
        }
    }

    public void onCBEnd() {
        try {
            wssHandler.onScnCBEnd();
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "WSS_VOD : Exception in onCBEnd", exp);
        }
    }


    private interface TypeHandler {
        WmsEvent handle(WmsEvent event, Hashtable data);
    }

    private class VerifyUserHandler implements TypeHandler {
        @Override
        public WmsEvent handle(WmsEvent event, Hashtable data) {
            Hashtable authRes = wssHandler.verifyUser(event.getDataAsString("callid"), event.getDataAsString("wmsid"), event.getDataAsString("sid"), data);
            // A null result from verifyUser becomes a table with auth set to false, so this opr
            // always returns authdetails.
            if (authRes == null) {
                authRes = new Hashtable();
                authRes.put("auth", "false");
            }
            event.putData("authdetails", authRes);
            return event;
        }
    }

    private class GetFDHandler implements TypeHandler {
        @Override
        public WmsEvent handle(WmsEvent event, Hashtable data) {
            Hashtable fd = wssHandler.getFileDescriptor(event.getDataAsString("callid"), event.getDataAsString("wmsid"), data);
            if (fd == null) {
                // Hashtable holds no null, so eartoken and filedescriptor stay out and read as null.
                fd = new Hashtable();
            }
            event.putData("fddetails", fd);
            return event;
        }
    }

    private class VerifyRTCUserHandler implements TypeHandler{
        @Override
        public WmsEvent handle(WmsEvent event, Hashtable data) {
            Hashtable<String,String> ht = (Hashtable) HttpDataWraper.getObject(event.getDataAsString("data"));
            VodUserDetailsRequest vodUserDetailsRequest = new VodUserDetailsRequest(ht);
            VodUserDetailsResponse vodUserDetailsResponse = wssHandler.verifyRTCUser(event.getDataAsString("contentkey"), event.getDataAsString("pbtoken"), event.getDataAsString("viewerid"),vodUserDetailsRequest);
            if (vodUserDetailsResponse == null) {
                // A null answer from verifyRTCUser is replaced by a response built from
                // AUTH_FAILURE and SERVICE_FAILURE, so authdetails is never absent for this opr.
                vodUserDetailsResponse = new VodUserDetailsResponse(AUTH_FAILURE,SERVICE_FAILURE);
            }
            event.putData("authdetails", vodUserDetailsResponse);
            return event;
        }
    }

    private class DeleteVodMediaFileCallBackHandler implements TypeHandler{
        @Override
        public WmsEvent handle(WmsEvent event, Hashtable data) {
            Hashtable details = (Hashtable) HttpDataWraper.getObject(String.valueOf(event.getData("data")));
            String deletionStatus="";
            // String.valueOf turns a missing status into the text null, so only an exact,
            // case-sensitive success takes the success path; for example, a status of Success, or
            // no status at all, goes to onDeleteVodMediaFileFailure.
            deletionStatus= String.valueOf(details.get("status"));
            if(deletionStatus.equals("success")){
                wssHandler.onDeleteVodMediaFileSuccess(details);
            }else{
                wssHandler.onDeleteVodMediaFileFailure(details);
            }
            return event;
        }
    }
}
