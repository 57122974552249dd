package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

/**
 * A server type's listener for the responses of the service callbacks it sends; registered with
 * ServiceCBNotificationManager.registerListener under "category.listener" (the events' engine).
 */
public interface CallBackListener
{
	public String getCategory();

	public String getListener();

	/**
	 * Called before the event is dispatched to an app server; false drops it with 401.
	 */
	public boolean preProcess(WMSServiceCBEvent event);

	/**
	 * The event with the app server's response code and data.
	 */
	public void handleResponse(WMSServiceCBEvent event);
}
