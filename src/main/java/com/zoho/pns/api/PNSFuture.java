/*
 * Holds the eventual response to one notification request. A producer calls setResponse, which
 * stores the result, wakes threads blocked in get under the shared lock, then calls the optional
 * listener; cancel(true) instead marks the future cancelled and wakes waiters, so get throws
 * CancellationException.
 */
package com.zoho.pns.api;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PNSFuture implements Future
{
	private String ntfnId=null;
	private String token=null;
	private volatile boolean isCancelled=false;
	private volatile boolean response_received=false;
	
	private String responseCode=null;
	private String responseString=null;



	private final Condition resAvailable;
	private final ReentrantLock lock;
	private PnsFutureListener listener=null;

	public PNSFuture(String ntfnId,String token)
	{
		this(ntfnId,token,null);
	}

	public PNSFuture(String ntfnId,String token,PnsFutureListener listener)
	{
		this.ntfnId=ntfnId;
		this.token=token;
		this.listener=listener;
		lock = new ReentrantLock();
		resAvailable = lock.newCondition();		
	}
	
	public void setListener(PnsFutureListener listener)
	{
		this.listener=listener;
	}
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) 
	{
		// cancel(false) leaves state unchanged and returns false; cancel(true) always reports
		// success, even when a response has already arrived.
		isCancelled=mayInterruptIfRunning;
		if(isCancelled)
		{
			lock.lock();
			try
			{
				resAvailable.signalAll();
			}
			catch(Exception exp)
			{

			}
			finally
			{
				lock.unlock();
			}
		}
		return mayInterruptIfRunning;
	}

	@Override
	public boolean isCancelled() 
	{
		return isCancelled;
	}

	@Override
	public boolean isDone() {
		return response_received || isCancelled;
	}

	@Override
	public Object get() throws InterruptedException, ExecutionException
	{
		try
		{
			// -1 is the sentinel for waiting without a time limit in the other overload.
			return get(-1,null);
		}
		catch(TimeoutException e)
		{
			return null;
		}
	}

	@Override
	public Object get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException 
	{
		if(isCancelled())
		{
			throw new CancellationException("PNSRequest canceled");
		}
		if(!response_received)
		{
			lock.lock();
			try
			{	
				if(timeout==-1)
				{
					// Flags are rechecked under the lock: setResponse sets its flag before locking
					// and signals while holding it, so a waiter either sees the flag or is already
					// awaiting when the signal comes.
					while(!response_received && !isCancelled)
						resAvailable.await();
				}
				else
				{
					// For example 2 SECONDS gives 2,000,000,000 ns; each awaitNanos returns the
					// time left, and once it reaches 0 get returns responseString, null if nothing
					// arrived.
					long nanos=unit.toNanos(timeout);
					while(!response_received && !isCancelled && nanos>0)
						nanos=resAvailable.awaitNanos(nanos);
				}
			}
			catch(InterruptedException exp)
			{
				throw exp;
			}
			catch(Exception exp)
			{
			}
			finally
			{
				lock.unlock();
			}
		}
		if(isCancelled())
		{
			throw new CancellationException("PNSRequest canceled");
		}
		return responseString;
	    	

	}
	public void setResponse(String responseCode,String responseString)
	{
		this.responseCode=responseCode;
		this.responseString=responseString;
		response_received=true;
		lock.lock();
		try
		{
			resAvailable.signalAll();
		}
		catch(Exception exp)			
		{
		}
		finally
		{
			lock.unlock();
		}
		// The listener runs on the thread calling setResponse, after the lock is released.
		if(listener!=null)
		{
			listener.operationComplete(this);
		}
	}
	public PnsFutureListener getListener()
	{
		return listener;
	}
}
