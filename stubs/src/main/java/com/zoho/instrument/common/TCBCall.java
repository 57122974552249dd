// Stand-in for the instrumentation agent's store-call tracker (the agent cannot be had): it keeps
// the operation, key and duration of one call and logs them when the call completes.
package com.zoho.instrument.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TCBCall
{
	private static final Logger LOGGER = Logger.getLogger(TCBCall.class.getName());

	private final String[] serverIPs;
	private long startTime;
	private int operation;
	private String key;

	private TCBCall(String[] serverIPs)
	{
		this.serverIPs = serverIPs;
	}

	public static TCBCall newInstance(String[] serverIPs)
	{
		return new TCBCall(serverIPs);
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void complete()
	{
		LOGGER.log(Level.FINE, "TCB call opr={0} key={1} time={2}", new Object[]{operation, key, System.currentTimeMillis() - startTime});
	}

	public void complete(Exception e)
	{
		LOGGER.log(Level.FINE, "TCB call failed opr=" + operation + " key=" + key + " time=" + (System.currentTimeMillis() - startTime), e);
	}
}
