/*
 * Produces request ids from the inherited unique-id generator, which is initialized once in the
 * static block; a failed initialization is only logged.
 */
package com.adventnet.wms.nioclient.util;

import com.adventnet.wms.nioclient.exception.NIOException;

public class WmsRequestIdGenerator extends WmsUIDGenerator {
	private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(WmsRequestIdGenerator.class.getName());
	private static long mask = 0x6000000000000000l;//sets the top bits of every generated id to 0110
	
	static{
		try
		{
			initialize();
		}catch(Exception e){
			logger.log(java.util.logging.Level.SEVERE, "Exception while init WmsRequestIdGenerator :: ", e);
		}
	}
	
	public static Long getUniqueId() throws NIOException
	{
		// ORing with mask forces bits 62 and 61 to one and keeps every other bit of the base id.
		return WmsUIDGenerator.getUniqueId() | mask;
	}
}
