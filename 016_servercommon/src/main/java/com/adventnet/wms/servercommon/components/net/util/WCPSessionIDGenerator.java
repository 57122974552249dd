package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.WmsUIDGenerator;

public class WCPSessionIDGenerator extends WmsUIDGenerator {

    /**
     * Sets bits 62 and 60 of the id (0x5000000000000000). OR never clears bits already set in the
     * base id.
     */
    private static long mask=0b0101_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000L;

    public static Long getUniqueId() throws WMSException {
        return mask | WmsUIDGenerator.getUniqueId();
    }
}
