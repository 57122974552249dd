package com.adventnet.iam;

import java.util.Map;

/**
 * A listener for identity-server events; a service subclasses it and overrides listen. Its data
 * (id, event kinds) is what the server records when it is registered.
 */
public class Listener extends VO
{
	private static final long serialVersionUID = 1L;

	public Listener()
	{
		super();
	}

	public Listener(Map<String, Object> data)
	{
		super(data);
	}

	public String getListenerID()
	{
		return getProperty("LISTENER_ID");
	}

	/** Called with each event polled for this listener; does nothing unless overridden. */
	public void listen(Event event)
	{
	}
}
