package com.adventnet.wms.servercommon.dc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DCUtil
{
	private static ConcurrentHashMap<String,Integer> dcMap = new ConcurrentHashMap<>();
	private static ReentrantLock lock = new ReentrantLock();

	public static int getDCIdAsInt(String dcid)
	{
		if(dcMap.containsKey(dcid))
		{
			return dcMap.get(dcid);
		}
		lock.lock();
		try
		{
			// When multiple threads calling this method to fidn the dcid, rather than pushing all the threads in queue and find the dcid one by one. 
			//We have to check whether the map is having the dcid when the thread get the control, which helps to reduce the time taken for this operation since if one thread takes the control
			//enters the try block and find the dcid and load it to map so other threads which waiting for the lock, gets the control can get the value easily
			if(dcMap.containsKey(dcid))
			{
				return dcMap.get(dcid);
			}
			
			
			// Ids of up to three characters encode as base-26 letters (a=1) then a final decimal
			// digit. Case is ignored. For example "us3" gives (21*26+19)*10+3 = 5653. An empty id
			// throws StringIndexOutOfBoundsException.
			if(dcid.length()<=3)
			{
			int dcId=0;
			char ch[]=dcid.substring(0,dcid.length()-1).toLowerCase().toCharArray();
			for(char c:ch)
			{
				int temp=c;
				if((temp<=122)&(temp>=97))
				{
					dcId=((dcId*26)+(c-96));
				}
				else
				{
					// Failures return -1 and are never cached, so they are recomputed on every
					// call.
					return -1;
				}
			}
			try 
			{
				dcId=((dcId*10)+Integer.parseInt(dcid.substring(dcid.length()-1,dcid.length())));
				dcMap.put(dcid, dcId);
			}
			catch(Exception e)
			{
				return -1;
			}
			return dcId;
			}
			else
			{
				// Longer ids use hashCode, which may be negative or match a short id's value.
				dcMap.put(dcid, dcid.hashCode());
				return dcMap.get(dcid);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
}
