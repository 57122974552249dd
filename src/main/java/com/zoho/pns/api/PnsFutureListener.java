package com.zoho.pns.api;

/**
 * Told when the response of a push sent with PnsEventDispatcher.dispatchUsingWCPAndReturnFuture arrives.
 */
public interface PnsFutureListener
{
	public void operationComplete(PNSFuture future);
}
