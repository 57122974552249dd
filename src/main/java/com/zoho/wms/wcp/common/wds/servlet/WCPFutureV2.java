/*
 * Lets one thread wait for the response to a WCPRequestV2 while another delivers it. setResponse
 * stores the response under the lock, wakes every waiter, then reports it to the optional
 * listener; get waits on the same lock's condition until a response is set or the time runs out.
 */
package com.zoho.wms.wcp.common.wds.servlet;

import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Future of a WCPRequestV2: get waits for the response, or gives a 408 one when none comes in time.
 */
public class WCPFutureV2 {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition resAvailable = lock.newCondition();
    private final WCPRequestV2 req;
    private final WCPResponseCBListener listener;
    private final String poolName;
    private WCPResponseV2 res = null;

    public WCPFutureV2(WCPRequestV2 req, WCPResponseCBListener listener, String poolName) {
        this.req = req;
        this.listener = listener;
        this.poolName = poolName;
    }

    public WCPResponseV2 get() {
        return get(req.getTimeOutInMillis(), TimeUnit.MILLISECONDS);
    }

    public WCPResponseV2 get(long timeout, TimeUnit unit) {
        lock.lock();
        try {
            long nanos = unit.toNanos(timeout);
            // The loop absorbs spurious wakeups: awaitNanos returns the time left, so with the
            // 30000 ms default the wait starts at 30,000,000,000 ns and ends once that reaches
            // zero.
            while (res == null && nanos > 0) {
                nanos = resAvailable.awaitNanos(nanos);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the flag is set again for the caller, and the
            // timeout response below is returned.
            Thread.currentThread().interrupt();
        } finally {
            // The 408 response is stored in res, so any later get returns it at once.
            if (res == null) {
                res = new WCPResponseV2(req.getReqId(), null, null);
                res.setResponseCode("408");
                res.setResponseStr("request_timeout");
            }
            lock.unlock();
        }
        return res;
    }

    public void setResponse(WCPResponseV2 response) {
        lock.lock();
        try {
            this.res = response;
            resAvailable.signalAll();
        } finally {
            lock.unlock();
        }
        // The listener runs after the lock is released; only the exact code "200" counts as
        // success.
        if (listener != null) {
            if ("200".equals(String.valueOf(response.getResponseCode()))) {
                listener.onResponse(req, response);
            } else {
                listener.onError(req, response);
            }
        }
    }

    public WCPRequestV2 getRequest() {
        return req;
    }

    public String getPoolName() {
        return poolName;
    }
}
