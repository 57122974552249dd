/*
 * Receives WCP meta notifications and only logs each one, and supplies the ISC signature from
 * CommonIamUtil when asked for it.
 */
package com.adventnet.wms.api.scn.pubsub;

import com.adventnet.wms.api.util.CommonIamUtil;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PubSubMetaListener implements WCPMetaListener
{

    private static final Logger LOGGER = Logger.getLogger(PubSubMetaListener.class.getName());

    /**
     * Nothing beyond an INFO log line happens for any metaType.
     */
    @Override
    public void onNotification(String context, String poolName, int metaType, String data)
    {
        LOGGER.log(Level.INFO, "PubSubMetaListener onNotification: context:{0}, poolName:{1}, metaType:{2}, data:{3} ", new Object[]
        {
            context, poolName, metaType, data
        });
    }

    /**
     * A failure to build the signature is logged and reported as null rather than thrown.
     */
    @Override
    public String getISCSecuritySign()
    {
        try
        {
            return CommonIamUtil.getISCSignature();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error while getting ISCSignature in PubSubMetaListener", e);
        }
        return null;
    }

}
