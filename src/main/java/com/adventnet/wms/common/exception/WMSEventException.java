/*
 * WMSException subclass holding only a message; WmsEvent.reroute throws it when the reroute count
 * reaches three.
 */
package com.adventnet.wms.common.exception;

public class WMSEventException extends WMSException
{

    public WMSEventException(String msg)
    {
        super(msg);
    }
}
