/*
 * A subclass of WmsUserListener with no members of its own: its constructor hands the service,
 * category, listener name, maximum connection callback requests and handler class to
 * WmsUserListener unchanged.
 */
package com.adventnet.wms.api.callback.listeners;

import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;

/**
 * Service callback listener of the transcript context (see WmsUserListener).
 */
public class WmsTranscriptListener extends WmsUserListener {

    public WmsTranscriptListener(WmsService service, WMSServiceCBConstants.Category category, String listener, int maxConnCBRequest, String handlerClass) throws Exception {
        super(service, category, listener, maxConnCBRequest, handlerClass);
    }
}
