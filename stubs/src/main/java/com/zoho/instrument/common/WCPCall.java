// Stand-in for the instrumentation agent's WCP-call tracker (the agent cannot be had): it keeps the
// request, destination, sizes and status of one call and logs them when the call completes.
package com.zoho.instrument.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPCall
{
	private static final Logger LOGGER = Logger.getLogger(WCPCall.class.getName());

	private final long reqId;
	private final String uri;
	private final String rkey;
	private String destinationIp;
	private long startTime;
	private long tx;
	private long rx;
	private int status;

	private WCPCall(long reqId, String uri, String rkey, String destinationIp)
	{
		this.reqId = reqId;
		this.uri = uri;
		this.rkey = rkey;
		this.destinationIp = destinationIp;
	}

	public static WCPCall newInstance(long reqId, String uri, String rkey, String destinationIp)
	{
		return new WCPCall(reqId, uri, rkey, destinationIp);
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public void setDestinationIp(String destinationIp)
	{
		this.destinationIp = destinationIp;
	}

	public void setTx(long tx)
	{
		this.tx = tx;
	}

	public void setRx(long rx)
	{
		this.rx = rx;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void complete()
	{
		LOGGER.log(Level.FINE, "WCP call {0} {1} rkey={2} dest={3} tx={4} rx={5} status={6} in {7} ms", new Object[]{reqId, uri, rkey, destinationIp, tx, rx, status, System.currentTimeMillis() - startTime});
	}
}
