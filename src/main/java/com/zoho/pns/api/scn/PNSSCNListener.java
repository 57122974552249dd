/*
 * Receives PNS service callback events for the "servicecb" action and routes each one to a
 * subclass handler by device platform. handle reads the os, user, pnskey and payload fields,
 * decodes the payload into a table, wraps it as ApnsPayload for "IOS" or FCMPayload for "Android",
 * and calls the matching abstract method. Subclasses are registered through the static register,
 * which needs PnsApi to be initialized and sets the admin URL system property before registering.
 */
package com.zoho.pns.api.scn;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.pns.api.ConfManager;
import com.zoho.pns.api.PnsApi;
import com.zoho.pns.common.exception.PNSException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PNSSCNListener extends AbsServiceCBListener
{
    private static Logger logger = Logger.getLogger(PNSSCNListener.class.getName());
    /**
     * count goes straight to the AbsServiceCBListener constructor, together with the product from
     * ConfManager, the PNS category and the "servicecb" name.
     */
    public PNSSCNListener(int count)
    {
        super(ConfManager.getPrd(), WMSServiceCBConstants.Category.PNS, "servicecb", count);
    }

    @Override
    public void handle(WMSServiceCBEvent event, ServiceCBResponse response)
    {
        try
        {
            String os         = event.getData("os");
            String userUniqueID = event.getData("user");
            String pnskey = event.getData("pnskey");
            Hashtable data       = (Hashtable) HttpDataWraper.getObject(event.getData("payload"));

            // Any other os value, including a different case such as "ios", matches no case, so
            // the event is dropped and no response code is set; a null os makes the String switch
            // throw NullPointerException, which the catch turns into a 500.
            switch (os)
            {
                case "IOS":
                {
                    ApnsPayload payload = new ApnsPayload(data);
                    handleIOSPayload(userUniqueID, pnskey, payload);
                    break;
                }
                case "Android":
                {
                    FCMPayload payload = new FCMPayload(data);
                    handleAndroidPayload(userUniqueID, pnskey, payload);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from decoding or from a subclass handler is logged and reported back
            // as response code "500".
            logger.log(Level.SEVERE,"PNS --> Exception in PNSSCNListener",e);
            response.setResponseCode("500");
        }
    }

    public abstract void handleIOSPayload(String userUniqueID, String pnsKey, ApnsPayload payload);

    public abstract void handleAndroidPayload(String userUniqueID, String pnsKey, FCMPayload payload);

    /**
     * This method is used for registering Service Callback for listening push notifications
     * @param listener - PNSSCNListener
     *
     * @throws PNSException if the API is not initialized
     */
    public static void register(PNSSCNListener listener) throws Exception
    {
        // Registration is refused with PNS_2200 when PnsApi is not initialized, before any system
        // property or listener is touched.
        if(!PnsApi.isInitialized())
        {
            throw new PNSException(PNSException.ErrorResponse.PNS_2200);
        }
        // Sets the scbn.adminurl system property from ConfManager ahead of registration, so the
        // value is in place by the time ServiceCBManager.registerListener runs.
        System.setProperty("scbn.adminurl",ConfManager.getAdminServerWithPortForServerConfig ());
        ServiceCBManager.registerListener(WMSServiceCBConstants.Category.PNS.getCategory(),listener,ConfManager.getBlog ());
    }
}
