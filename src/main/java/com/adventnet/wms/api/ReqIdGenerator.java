/*
 * Produces request ids by OR-ing a fixed mask into the base unique id, so every returned id has
 * all the mask's bits set.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.WmsUIDGenerator;
import com.adventnet.wms.common.exception.WMSException;

public class ReqIdGenerator extends com.adventnet.wms.common.WmsUIDGenerator {

    private static long mask = 8070450532247928832L;
    public static Long getUniqueId() throws WMSException {
        return WmsUIDGenerator.getUniqueId() | mask;
    }
}
