/*
 * Holds the outcome of one WCP request. A sender waits in get while setResponse is called with the
 * answer, and the two meet through lock and resAvailable. setResponse stores the response, records
 * its time, wakes waiters, and then calls the listener outside the lock. A 307 answer with a known
 * pool is instead sent again through that pool with this same future. get gives up after the
 * time-out with a 408 response and counts it in stats, labelled forward or request according to
 * isFutureofFrwdReq.
 */
package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.WCPCommonStats;
import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPFuture implements Future {

    private static Logger logger = Logger.getLogger(WCPFuture.class.getName());
    /**
     * Set only by setResponse, under lock; get waits on it.
     */
    protected boolean response_received = false;
    protected boolean req_canceled      = false;
    protected final ReentrantLock lock = new ReentrantLock();
    protected final Condition resAvailable = lock.newCondition();
    protected WCPRequest  req           = null;
    protected WCPResponse res           = null;
    protected String poolName           = null;
    protected WCPResponseCBListener listener = null;
    protected WCPCommonStats stats      = null;
    /**
     * Pool the request went out on; a 307 answer is sent again through it.
     */
    protected WCPConnPool connPool      = null;
    private boolean isFutureofFrwdReq = false; // Used to differentiate between exceeded timeout from forward server or local server (used for stats)

    /**
     * Taken at construction, so a redirected request, which keeps this future, measures its time
     * from when the future was created, across redirects.
     */
    private long requestStartTime = System.currentTimeMillis();
    private long responseReceivedTime = 0;

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName){
        this.req = req;
        this.res = res;
        this.listener = listener;
        this.poolName = poolName;
    }

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName, WCPCommonStats stats){
        this(req, res, listener, poolName);
        this.stats = stats;
    }

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName, WCPCommonStats stats, boolean isFutureofFrwdReq){
        this(req, res, listener, poolName, stats);
        this.isFutureofFrwdReq = isFutureofFrwdReq;
    }

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName, boolean isFutureofFrwdReq){
        this(req, res, listener, poolName);
        this.isFutureofFrwdReq = isFutureofFrwdReq;
    }

    public void setConnPool(WCPConnPool connPool) {
        this.connPool = connPool;
        // Stats given to a constructor win; otherwise the pool's stats are used for time-out
        // counts.
        if (this.stats == null && connPool != null) {
            this.stats = connPool.getStats();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning){
        // cancel(false) leaves the request uncancelled and also clears an earlier cancel(true);
        // only true wakes waiters.
        req_canceled = mayInterruptIfRunning;

        if(req_canceled == true)
        {
            lock.lock();
            try
            {
                resAvailable.signalAll();
            }
            catch(Exception e){
            } finally {
                lock.unlock();
            }
        }
        return mayInterruptIfRunning;
    }

    @Override
    public WCPResponse get() {
        // Waits as long as the request's own time-out.
        return get(this.req.getTimeOutInMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Waits for the response; with none in time it gives a 408 "request_timeout" response.
     */
    @Override
    public WCPResponse get(long timeout, TimeUnit unit){

        if(isCancelled()){
            throw new CancellationException("WCPRequest canceled");
        }

        lock.lock();
        boolean interrupted = false;
        try
        {
            long nanos = unit.toNanos(timeout);
            // The loop guards against early wakeups: awaitNanos returns the time left, e.g. with
            // 5000 ms and a wakeup at 1200 ms it waits about 3800 ms more.
            while(!response_received && !req_canceled && nanos > 0)
            {
                nanos = resAvailable.awaitNanos(nanos);
            }
        }
        catch (InterruptedException e){
            interrupted = true;
            Thread.currentThread().interrupt();
        }
        finally {
            // Runs on time-out, on cancellation during the wait and on interruption alike; a
            // response object passed to the constructor is returned unchanged instead of a 408.
            if(!response_received && res == null) {
                res = new WCPResponse(this.req.getReqId(),null);
                res.setResponseCode("408");
                res.setResponseStr("request_timeout");
                // An interrupted wait still gets the 408 but is not counted as a time-out.
                if(stats != null && !interrupted) {
                    stats.addWCPRequestTimeout(poolName, req.getDestinationIp(), req.getURI(), isFutureofFrwdReq ? "forward" : "request", req.getReqId());
                }
            }
            lock.unlock();
        }

        return res;
    }

    public void setResponse(WCPResponse res){

        String responceCode = res.getResponseCode();
        // On a 307 the URI is replaced when redirecturi is present, and the pool resends to
        // redirectip, so waiters keep waiting for the redirected answer.
        if("307".equals(responceCode) && connPool != null){
            try {
                if (res.getHeader("redirecturi") != null) {
                    this.req.setURI(res.getHeader("redirecturi"));
                }
                connPool.redirectRequest(this, res.getHeader("redirectip"));
                return;
            }
            catch (Exception e){
                // If the resend fails, the 307 itself completes the future below.
                logger.log(Level.SEVERE,"[Exception-Redirection]["+res.getHeader("redirecturi")+"]["+res.getHeader("redirectip")+"]["+req.getRemoteIp()+"]",e);
            }
        }

        lock.lock();
        try
        {
            this.res = res;
            response_received = true;
            // Milliseconds since this future was created, also copied onto the response.
            responseReceivedTime = System.currentTimeMillis()-requestStartTime;
            res.setResponseTime(this.responseReceivedTime);
            resAvailable.signalAll();
        }
        finally {
            lock.unlock();
        }

        // Called after unlocking, so a slow listener does not hold up get. Every code other than
        // "200", including a 307 whose resend failed, goes to onError, and a 408 made by get never
        // reaches the listener.
        if(listener!=null){
            if("200".equals(responceCode)) {
                listener.onResponse(this.req, res);
            } else {
                listener.onError(req,res);
            }
        }
    }

    public boolean isFutureofFrwdReq(){
        return isFutureofFrwdReq;
    }

    @Override
    public boolean isCancelled(){
        return req_canceled;
    }

    @Override
    public boolean isDone(){
        return response_received;
    }

    public WCPRequest getRequest(){
        return this.req;
    }

    public WCPResponseCBListener getListener(){
        return this.listener;
    }

    public String getPoolName(){
        return this.poolName;
    }

    public void setListener(WCPResponseCBListener listener){
        this.listener = listener;
    }

    public long getResponseReceivedTime(){
        return responseReceivedTime;
    }

    @Override
    public String toString(){
        return "WCPFuture[pool=" + poolName + " uri=" + (req == null ? null : req.getURI()) + " reqId=" + (req == null ? null : req.getReqId()) + " done=" + response_received + "]";
    }
}
