package com.adventnet.iam;

import java.util.List;

/**
 * This Interface is about Events in User account like created listener etc..
 */
@Deprecated
public interface EventAPI 
{	
	/**
	 * Register listener to get notified for the specific event.
	 */
	public boolean registerListener(Listener lis) throws IAMException;
	
	/**
	 * Retrieve the events for a particular listener.
	 * @param listenerId id of the listener whose events are fetched
	 */
	public List<Event> getEvents(String listenerId) throws IAMException;
	
	/**
	 * Update a listener.
	 */
	public boolean updateListener(String value, String valuetype) throws IAMException;
	
	/**
	 * To delete a listener which is not needed.
	 */
	public boolean deletelistener(String key) throws IAMException;
}
