package com.adventnet.wms.api.callback.listeners;

import com.adventnet.wms.api.callback.handlers.WmsAbstractHandler;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service callback listener of one context of wmsservicecb.properties: hands each event to an
 * instance of the handler class named there (a WmsAbstractHandler), between its preProcess and
 * postProcess. The chat, presence and transcript listeners are the same for their contexts.
 */
public class WmsUserListener extends AbsServiceCBListener {

    private static final Logger LOGGER = Logger.getLogger(WmsUserListener.class.getName());

    private final WmsAbstractHandler handler;

    public WmsUserListener(WmsService service, WMSServiceCBConstants.Category category, String listener, int maxConnCBRequest, String handlerClass) throws Exception {
        super(service, category, listener, maxConnCBRequest);
        this.handler = (WmsAbstractHandler) Class.forName(handlerClass.trim()).getDeclaredConstructor().newInstance();
        LOGGER.log(Level.INFO, "[SCN] Handler for {0} : {1}", new Object[]{listener, handlerClass});
    }

    @Override
    public void handle(WMSServiceCBEvent event, ServiceCBResponse response) {
        handler.preProcess();
        try {
            handler.process(event);
        } finally {
            handler.postProcess();
        }
    }
}
