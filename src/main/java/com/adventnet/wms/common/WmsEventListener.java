package com.adventnet.wms.common;

/**
 * Told of each stage a WmsEvent is tracked through (WmsEvent.trackOpr); registered with
 * WmsEvent.registerEventListner.
 */
public interface WmsEventListener
{
	public void onTrack(WmsEvent event, String stage);
}
