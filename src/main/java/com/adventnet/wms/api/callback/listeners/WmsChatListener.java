/*
 * A subclass of WmsUserListener that adds nothing: its constructor passes the service, category,
 * listener name, maximum connection callback requests and handler class to WmsUserListener
 * unchanged.
 */
package com.adventnet.wms.api.callback.listeners;

import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;

/**
 * Service callback listener of the chat context (see WmsUserListener).
 */
public class WmsChatListener extends WmsUserListener {

    public WmsChatListener(WmsService service, WMSServiceCBConstants.Category category, String listener, int maxConnCBRequest, String handlerClass) throws Exception {
        super(service, category, listener, maxConnCBRequest, handlerClass);
    }
}
