/*
 * Tracks TCP connections that are still in their handshake through the single shared TRACKER
 * instance, and closes those past their deadline. isExpired compares the clock with each
 * PacketAssembler's handshake expiry time. handleExpired then closes each expired assembler and
 * passes it to TCPEventDispatcher.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.VariableTimeOutListenerV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TCPHandShakeTimeOutListener extends VariableTimeOutListenerV2
{
	private static Logger logger = Logger.getLogger(TCPHandShakeTimeOutListener.class.getName());
    public static final TCPHandShakeTimeOutListener TRACKER = new TCPHandShakeTimeOutListener();
	
	private TCPHandShakeTimeOutListener() 
	{
		super("NIO/TCPHandshakeTimeOutListener", NioTcpConfManager.getHandShakeTimeOutTrackerInterval());
	}
	
	public boolean isExpired(Object obj) 
	{
		// An entry counts as expired once the clock reaches its expiry, so an expiry equal to now
		// already counts; the cast means only PacketAssembler objects may be tracked.
		return System.currentTimeMillis() >= ((PacketAssembler)obj).getHandShakeExpireTime();
	}

	public boolean isInvalidEntry(Object obj, long expTime) 
	{
		return true;
	}

	public void handleExpired(ArrayList expiredList) 
	{
		logger.info("TCP Handshake expired request :: size:"+expiredList.size()+", list:"+expiredList);
		Iterator it = expiredList.iterator();
		while(it.hasNext())
		{
			PacketAssembler pa = (PacketAssembler)it.next();
			try 
			{
				pa.close(false);
				TCPEventDispatcher.process(pa, 5, -5);
			}
			catch (Exception e) 
			{
				// A failure on one assembler is only logged, so the loop still closes the rest of
				// the list.
				logger.log(Level.SEVERE, "Exception during close the packet assembler : "+pa, e);
			}
		}
	}

}
