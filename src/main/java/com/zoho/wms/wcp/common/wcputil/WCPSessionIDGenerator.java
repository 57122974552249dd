/*
 * Produces ids by OR-ing a fixed high-bit mask into WCPUIDGenerator.getUniqueId(). Session ids and
 * inter-DC event ids get different masks, and the result is returned as a Long or a decimal
 * string.
 */
package com.zoho.wms.wcp.common.wcputil;

import com.zoho.wms.wcp.common.exception.WCPException;
import com.zoho.wms.wcp.common.util.WCPUIDGenerator;

public class WCPSessionIDGenerator extends WCPUIDGenerator {

    /**
     * Sets bits 62 and 60; bit 63 stays as the base id has it.
     */
    private static long mask=0b0101_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000L;

    /**
     * Sets bit 61 instead, so inter-DC event ids never equal session ids.
     */
    private static long idbMask=0b0010_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000_0000L;

    public static Long getUniqueId() throws WCPException {
        return mask | WCPUIDGenerator.getUniqueId();
    }

    public static String getSid() throws WCPException {
        // For example, base id 5 gives 0x5000000000000005, which is "5764607523034234885".
        return Long.toString(getUniqueId());
    }

    public static String getIDBEventId() throws WCPException {
        return Long.toString(idbMask | WCPUIDGenerator.getUniqueId());
    }
}
