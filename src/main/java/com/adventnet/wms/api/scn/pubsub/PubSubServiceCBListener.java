/*
 * Answers pub/sub service callbacks by passing each operation to the PubSubHandler registered with
 * PubSubApi and writing the result back into the event. handle decodes the incoming event,
 * dispatches on the callback operation and records how long the handler took. It then serialises
 * the event as the response with code 200, even when the handler threw. Start and end
 * notifications of the callback listener are forwarded to the same handler.
 */
package com.adventnet.wms.api.scn.pubsub;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.PubSubApi;
import com.adventnet.wms.api.PubSubHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PubSubServiceCBListener extends AbsServiceCBListener
{

    private static final Logger LOGGER = Logger.getLogger(PubSubServiceCBListener.class.getName());
    /**
     * Read once in the constructor; handle does not look up PubSubApi again.
     */
    PubSubHandler pubsubhandler = null;

    public PubSubServiceCBListener(WmsService service)
    {
        // Registers under the PUBSUB category with a worker count taken from configuration.
        super(service, WMSServiceCBConstants.Category.PUBSUB, "pubsubscnlistener", ConfManager.getPsbScnThreadCount());
        this.pubsubhandler = PubSubApi.getHandler();
        LOGGER.log(Level.INFO, "pubsubhandler is set as: {0}", pubsubhandler);
    }

    @Override
    public void handle(WMSServiceCBEvent event, ServiceCBResponse response)
    {
        try
        {
            // Marks when the callback reached this listener. It and the handler timings travel
            // back in the response event.
            long scnrequestendtime = System.currentTimeMillis();
            long handlerstarttime = 0l;
            long handlertimetaken = 0l;
            // Returning here skips the inner finally, so no response data or code is set.
            if (pubsubhandler == null)
            {
                LOGGER.log(Level.SEVERE, "PubSubHandler not set in PubSubApi, please set the implementation class by PubSubApi.setHandler or in wmsapi.properties");
                return;
            }
            // The reply is the incoming event itself with results added, so fields the caller sent
            // come back unchanged.
            WmsEvent responseevent = HttpDataWraper.getEvent(event.getData("event"));
            responseevent.putData("scnrequestendtime", Long.toString(scnrequestendtime));
            String opr = event.getOpr();
            try
            {
                if ("verifyuser".equals(opr))
                {

                    Hashtable<String, String> ticketDetails = (Hashtable<String, String>) HttpDataWraper.getObject(responseevent.getDataAsString("ticketdetails"));
                    handlerstarttime = System.currentTimeMillis();
                    Hashtable authhash = pubsubhandler.verifyUser(responseevent.getDataAsString("wmsid"), responseevent.getDataAsString("pskey"), responseevent.getDataAsString("authid"), ticketDetails);
                    handlertimetaken = System.currentTimeMillis() - handlerstarttime;
                    // A null result from the handler becomes auth=false, so the caller always
                    // receives an authdetails map.
                    if (authhash == null)
                    {
                        authhash = new Hashtable();
                        authhash.put("auth", "false");
                    }
                    responseevent.putData("authdetails", authhash);
                }
                else if ("getconfig".equals(opr))
                {

                    handlerstarttime = System.currentTimeMillis();
                    Hashtable config = pubsubhandler.getConfigurations(responseevent.getDataAsString("pskey"));
                    handlertimetaken = System.currentTimeMillis() - handlerstarttime;
                    // A null config is replaced with an empty map, so updateconfdetails is always
                    // present.
                    if (config == null)
                    {
                        config = new Hashtable();
                    }
                    responseevent.putData("updateconfdetails", config);
                }
                else if ("notifyservice".equals(opr))
                {

                    String eventopr = responseevent.getDataAsString("opr");
                    // A missing opr throws here and is reported through the exception field.
                    // Sub-operations other than userin and userout do nothing and leave
                    // handlertimetaken at 0.
                    if (eventopr.equals("userin"))
                    {
                        handlerstarttime = System.currentTimeMillis();
                        pubsubhandler.handleUserIn(responseevent.getDataAsString("pskey"), responseevent.getDataAsString("wmsid"), responseevent.getDataAsString("sid"));
                        handlertimetaken = System.currentTimeMillis() - handlerstarttime;
                    }
                    else if (eventopr.equals("userout"))
                    {
                        // Unsubscribe details arrive as a serialised string and are decoded before
                        // the timer starts, so decoding cost is not counted in handlertimetaken.
                        Hashtable<String, String> details = (Hashtable<String, String>) HttpDataWraper.getObject(responseevent.getDataAsString("unsubscribedetails"));
                        handlerstarttime = System.currentTimeMillis();
                        pubsubhandler.handleUserOut(responseevent.getDataAsString("pskey"), responseevent.getDataAsString("wmsid"), responseevent.getDataAsString("sid"), details);
                        handlertimetaken = System.currentTimeMillis() - handlerstarttime;
                    }
                }
                else if ("scncheck".equals(opr))
                {
                    // A health probe: nothing is done beyond logging, and the event still goes
                    // back with code 200.
                    LOGGER.log(Level.INFO, "PubSub Scn Check success");
                }
                else
                {
                    LOGGER.log(Level.INFO, "Event unhandled::opr {0} :: event {1}", new Object[]
                    {
                        opr, responseevent
                    });
                }
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Unable to process event " + responseevent, ex);
                // Only the message is sent back. The caller sees the failure as an exception field
                // alongside a 200 code.
                responseevent.putData("exception", ex.getMessage());
            }
            finally
            {
                // Runs after success or failure, so every dispatched event gets a reply.
                // handlertimetaken stays 0 when no handler method ran.
                responseevent.putData("handlertimetaken", Long.toString(handlertimetaken));
                responseevent.putData("scnresponsestarttime", Long.toString(System.currentTimeMillis()));
                response.setResponseData(HttpDataWraper.getString(responseevent));
                response.setResponseCode("200");
            }
        }
        catch (Exception exp)
        {
            // Reached when the event cannot be decoded or the reply cannot be built, in which case
            // the response may carry no data.
            LOGGER.log(Level.SEVERE, "Exception in handling event in PubSubServiceCBListener :: nfid:" + event.getNfid(), exp);
        }
    }

    @Override
    public void onCBStart()
    {
        try
        {
            // A missing handler makes this throw, which is logged rather than propagated.
            pubsubhandler.onScnCBStart();
        }
        catch (Exception exp)
        {
            LOGGER.log(Level.SEVERE, "Exception in onCBStart", exp);
        }
    }

    @Override
    public void onCBEnd()
    {
        try
        {
            pubsubhandler.onScnCBEnd();
        }
        catch (Exception exp)
        {
            LOGGER.log(Level.SEVERE, "Exception in onCBEnd", exp);
        }
    }
}
