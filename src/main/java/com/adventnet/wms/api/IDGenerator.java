/*
 * Makes unique ids by setting the 0x6000000000000000 bits on WmsUIDGenerator ids.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.WmsUIDGenerator;
import com.adventnet.wms.common.exception.WMSException;

public class IDGenerator extends WmsUIDGenerator
{
	private static  long mask =   0x6000000000000000L;
	
	public static Long getUniqueId() throws WMSException {
		return (WmsUIDGenerator.getUniqueId() | mask);
	}
}
