/*
 * Runs as one shared timeout tracker, TRACKER; the constructor is private, so every caller goes
 * through that instance. Tracked entries arrive either as HttpKeepaliveConnection objects or as
 * the proxyinfo/connectioninfo Hashtables built by HttpProxyKeepaliveConnection. Both the expiry
 * test and the expiry handling dispatch on that type to the matching ConnectionManager overload,
 * and any other type is never reported as expired.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.VariableTimeOutListenerV2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeepaliveTimeOutListener extends VariableTimeOutListenerV2{

	private static Logger logger = Logger.getLogger(KeepaliveTimeOutListener.class.getName());
	public static final KeepaliveTimeOutListener TRACKER = new KeepaliveTimeOutListener();

	private KeepaliveTimeOutListener()
	{
		// The name and the 10000L value go to VariableTimeOutListenerV2 unchanged.
		super("NIO/KeepaliveTimeOutListener", 10000L);
	}

	@Override
	public boolean isExpired(Object obj)
	{
		try
		{
			if(obj instanceof HttpKeepaliveConnection)
			{
				HttpKeepaliveConnection keepaliveConnection = (HttpKeepaliveConnection) obj;
				return ConnectionManager.isExpired(keepaliveConnection);	
			}else if(obj instanceof Hashtable)
			{
				Hashtable entry = (Hashtable) obj;
				return ConnectionManager.isExpired(entry);	
			}else{
			       	return false;
			}
		}
		catch (Exception e) 
		{
			logger.log(Level.INFO,"Exception in isExpired : ",e);
		}
		return false;
	}

	@Override
	public boolean isInvalidEntry(Object obj, long time) {
		return false;
	}

	@Override
	public void handleExpired(ArrayList hitexpired)
	{
		logger.log( Level.INFO,"[keepalive TimeOut Listener] Expired list Size : {0}",new Object[]{hitexpired.size()});
		try
		{
			Iterator it = hitexpired.iterator();
			while(it.hasNext())
			{
				Object obj = it.next();
				if(obj instanceof HttpKeepaliveConnection)
				{
					HttpKeepaliveConnection keepaliveConnection = (HttpKeepaliveConnection) obj;
					ConnectionManager.handleExpired(keepaliveConnection);
						
				}else if(obj instanceof Hashtable)
				{
					Hashtable entry = (Hashtable) obj;
					// An exception from one entry ends the loop, so later entries in the same
					// batch are not handled.
					ConnectionManager.handleExpired(entry);
				}
			}
		}
		catch (Exception e) 
		{
			logger.log(Level.INFO,"Exception in handle Expired : ",e);
		}
	}
}
