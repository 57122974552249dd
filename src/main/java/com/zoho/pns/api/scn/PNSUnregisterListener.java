/*
 * Receives PNS "unregister" service callback events and sends each one to one of four abstract
 * hooks chosen by a numeric reason code. handle parses the reason, reads insid, user, appid and
 * mode from the event, and calls the FCM or APNS unregister hook or the Android or iOS
 * auth-failure hook. Only the iOS-side hooks receive mode. register performs the same
 * initialization check and admin URL setup as PNSSCNListener.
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

public abstract class PNSUnregisterListener extends AbsServiceCBListener
{
    private static Logger logger = Logger.getLogger(PNSUnregisterListener.class.getName());

    /**
     * Passes a fixed count of 5 to AbsServiceCBListener, along with the "unregister" name and the
     * PNS category.
     */
    public PNSUnregisterListener()
    {
        super(ConfManager.getPrd(), WMSServiceCBConstants.Category.PNS, "unregister", 5);
    }

    @Override
    public void handle(WMSServiceCBEvent event, ServiceCBResponse response)
    {
        try
        {
            // A missing or non-numeric reason throws NumberFormatException here, so the event ends
            // as a 500 response and no hook is called.
            int reason        = Integer.parseInt(event.getData("reason"));
            String insid      = event.getData("insid");
            String userUniqueID         = event.getData("user");
            String appid      = event.getData("appid");
            String mode       = event.getData("mode");
            Hashtable data           = (Hashtable) HttpDataWraper.getObject(event.getData("payload"));

            // Reason 1 maps to FCM unregister, 2 to APNS unregister, 3 to Android auth failure and
            // 4 to iOS auth failure; any other value matches no case and nothing is called.
            switch (reason)
            {
                case 1:
                {
                    onFcmUnregister(userUniqueID, insid, appid);
                    break;
                }
                case 2:
                {
                    onApnsUnregister(userUniqueID, insid, appid, mode);
                    break;
                }
                case 3:
                {
                    onAndAuthFailure(userUniqueID, insid, appid);
                    break;
                }
                case 4:
                {
                    onIosAuthFailure(userUniqueID, insid, appid, mode);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions here are logged at INFO rather than SEVERE as in PNSSCNListener, and are
            // still answered with response code "500".
            logger.log(Level.INFO,"AR --> Exception in PNSUnregisterListener : ", e);
            response.setResponseCode("500");
        }
    }

    public abstract void onFcmUnregister(String userUniqueId, String insid, String appId);

    public abstract void onApnsUnregister(String userUniqueId, String insid, String appId, String mode);

    public abstract void onAndAuthFailure(String userUniqueId, String insid, String appId);

    public abstract void onIosAuthFailure(String userUniqueId, String insid, String appId, String mode);

    /**
     * This method is used for registering Service Callback for listening to unregister notifications
     * @param listener - PNSUnregisterListener
     *
     * @throws PNSException if the API is not initialized
     */
    public static void register(PNSUnregisterListener listener) throws Exception
    {
        // Same check as register in PNSSCNListener: throws PNS_2200 before setting the property or
        // registering if PnsApi is not initialized.
        if(!PnsApi.isInitialized())
        {
            throw new PNSException(PNSException.ErrorResponse.PNS_2200);
        }
		System.setProperty("scbn.adminurl",ConfManager.getAdminServerWithPortForServerConfig ());
        ServiceCBManager.registerListener(WMSServiceCBConstants.Category.PNS.getCategory(),listener,ConfManager.getBlog ());
    }
}
