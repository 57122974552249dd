/*
 * Holds a static list of listeners and, in dispatchEvents, fetches each listener's pending events
 * from the EventAPI by listener ID and passes them to listen one at a time. Failures are caught
 * and logged per event, per listener and for the whole run, so one bad event or listener does not
 * stop the others.
 */
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches the events of each registered listener and passes them on.
 */
@Deprecated
public class EventDispatcher {
	static final Logger logger = Logger.getLogger(EventDispatcher.class.getName());
	static List<Listener> listeners = new ArrayList<Listener>();

	static EventAPI eventAPI = null;

	public static void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public static void dispatchEvents() 
	{
		eventAPI  = IAMProxy._getIAMInstance().getEventAPI();

		try {
			for(Listener listener: listeners) 
			{	
				try {
					List<Event> events = eventAPI.getEvents(listener.getListenerID());
					logger.log(Level.FINE,"Events receieved are {0}", events);
					// A listener with no event list is skipped.
					if (events == null){
						continue;
					}

					for(Event event: events) 
					{
						try {
							listener.listen(event);
						}catch(Exception e){
							logger.log(Level.WARNING,"",e);
						}
					}
				}catch(Exception e){
					logger.log(Level.WARNING,"",e);
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"",e);
		}
	}
}
