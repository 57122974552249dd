/*
 * Subclass of WMSException that only passes a text message to its superclass constructor.
 */
package com.adventnet.wms.common.exception;

public class WMSCommunicationException extends WMSException
{

    public WMSCommunicationException(String msg)
    {
        super(msg);
    }
}
