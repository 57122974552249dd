/*
 * Holds the pending reply to one request. Threads calling get block on a lock condition until
 * setResponse stores the reply or cancel wakes them, and setResponse then passes the reply to the
 * optional listener. The two flags are the shared state, and isDone, isCancelled and the first
 * checks in get read them without the lock.
 */
package com.adventnet.wms.servercommon.components.net.servlet;

import com.adventnet.wms.servercommon.components.net.callback.WCPResponseCBListener;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WCPFuture implements Future {
    
    private boolean response_received = false;
    private boolean req_canceled = false;
    private final Condition resAvailable;
    private final ReentrantLock lock;
    private WCPResponseCBListener listener = null;
    private WCPRequest req = null;
    private WCPResponse res = null;

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener) {
        this.req = req;
        this.res = res;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.resAvailable = lock.newCondition();
    }
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag takes the argument's value, so cancel(false) wakes no one, clears any earlier
        // cancel and returns false.
        req_canceled = mayInterruptIfRunning;
        if(req_canceled) {
            lock.lock();
            try{
                resAvailable.signalAll();
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                lock.unlock();
            }
        }
        return req_canceled;
    }
    
    @Override
    public WCPResponse get() {
        // get(timeout, unit) reads -1 as a wait with no time limit.
        return get(-1l,null);
    }
    
    @Override
    public WCPResponse get(long timeout, TimeUnit unit) {
        if(isCancelled()) {
            throw new CancellationException("WCPRequest canceled");
        }
        
        if(!response_received) {
            lock.lock();
            try{
                // Rechecked under the lock because setResponse signals only while holding it. A
                // reply set after the first check is therefore either seen here, or its signal
                // arrives after await has released the lock.
                if(!response_received && !req_canceled) {
                    if(timeout == -1l){
                        resAvailable.await();
                    }else{
                        // A timeout, an interrupt or a cancel ends the wait without throwing. get
                        // then returns whatever res holds, which is still the constructor's
                        // response if no reply came.
                        resAvailable.await(timeout,unit);
                    }
                }
            }catch(InterruptedException iex) {
                Thread.currentThread().interrupt();
            } catch(Exception ex) {
            }finally{
                lock.unlock();
            }
        }
        return res;
    }
    
    public void setResponse(WCPResponse res) {
        this.res = res;
        response_received = true;
        lock.lock();
        try{
            resAvailable.signalAll();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            lock.unlock();
        }
        // Runs on the thread that calls setResponse, after the waiters are woken; a code of
        // exactly "200" goes to onResponse and any other code to onError.
        if(listener != null) {
            if(res.getResponseCode().equals("200")) {
                listener.onResponse(req, res);
            } else {
                listener.onError(req, res);
            }
        }
    }
    
    @Override
    public boolean isCancelled() {
        return req_canceled;
    }

    @Override
    public boolean isDone() {
        return response_received;
    }
    
    public WCPRequest getRequest() {
        return req;
    }

    public void setListener(WCPResponseCBListener listener) {
        this.listener = listener;
    }
}
