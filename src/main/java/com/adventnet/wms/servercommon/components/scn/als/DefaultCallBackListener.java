package com.adventnet.wms.servercommon.components.scn.als;

/**
 * The listener that ServiceCBNotificationManager uses for the events whose engine has no listener
 * of its own.
 */
public interface DefaultCallBackListener extends CallBackListener
{
}
