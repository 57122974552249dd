package com.adventnet.wms.common;

/**
 * The unique id generator of the client side: the same generator as
 * com.adventnet.wms.servercommon.WmsUIDGenerator (initialize, getUniqueId), under the name that
 * the client classes use.
 */
public class WmsUIDGenerator extends com.adventnet.wms.servercommon.WmsUIDGenerator
{
}
