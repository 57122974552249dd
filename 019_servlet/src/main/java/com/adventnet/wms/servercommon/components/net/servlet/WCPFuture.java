package com.adventnet.wms.servercommon.components.net.servlet;

import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.callback.RedirectCBListener;
import com.adventnet.wms.servercommon.components.net.callback.WCPResponseCBListener;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPFuture implements Future {

    private static Logger logger = Logger.getLogger(WCPFuture.class.getName());
    protected boolean response_received = false;
    protected boolean req_canceled      = false;
    protected final ReentrantLock lock = new ReentrantLock();
    protected final Condition resAvailable = lock.newCondition();
    protected WCPRequest  req           = null;
    protected WCPResponse res           = null;
    protected String poolName           = null;
    protected WCPResponseCBListener listener = null;
    private boolean isFutureofFrwdReq = false; // Used to differentiate between exceeded timeout from forward server or local server (used for stats)

    private long requestStartTime = System.currentTimeMillis();
    private long responseReceivedTime = 0;

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName){
        this.req = req;
        this.res = res;
        this.listener = listener;
        this.poolName = poolName;
    }

    public WCPFuture(WCPRequest req, WCPResponse res, WCPResponseCBListener listener, String poolName, boolean isFutureofFrwdReq){
        this.req = req;
        this.res = res;
        this.listener = listener;
        this.poolName = poolName;
        this.isFutureofFrwdReq = isFutureofFrwdReq;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning){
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
        return get(this.req.getTimeOutInMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public WCPResponse get(long timeout, TimeUnit unit){

        if(isCancelled()){
            throw new CancellationException("WCPRequest canceled");
        }

        if(!response_received){
            lock.lock();
            boolean awaitStatus = false;
            try
            {
                awaitStatus = resAvailable.await(timeout,unit);
            }
            catch (InterruptedException e){
            }
            catch (Exception e){
            } finally {
                if(!awaitStatus && res == null) {

                    res = new WCPResponse(this.req.getReqId(),null);
                    res.setResponseCode("408");
                    res.setResponseStr("request_timeout");
                    boolean isValidPool = WCPDispatcher.isValidPool(poolName);
                    WCPStats.addWCPRequestTimeout(DC.getServertype(),isValidPool?WCPDispatcher.getConnPoolConfig(poolName).getRemoteServerType():"null",poolName,DC.getCluster(),isValidPool?WCPDispatcher.getConnPoolConfig(poolName).getClusterName():"null",this.req.getDestinationIp(),this.req.getURI(),String.valueOf(isFutureofFrwdReq()),"Interrupted");
                }
                lock.unlock();
            }
        }

        return res;
    }

    public void setResponse(WCPResponse res){

        String responceCode = res.getResponseCode();
        if(responceCode.equals("307")){
            try {
                if (res.getHeader("redirecturi") != null) {
                    this.req.setURI(res.getHeader("redirecturi"));
                }
                WCPDispatcher.sendRequest(poolName, res.getHeader("redirectip")+"", this.req, new RedirectCBListener(this,req.getRemoteIp()+""));
            }
            catch (Exception e){
                logger.log(Level.SEVERE,"[Exception-Redirection]["+res.getHeader("redirecturi")+"]["+res.getHeader("redirectip")+"]["+req.getRemoteIp()+"]",e);
            }
            return;
        }

        this.res = res;
        response_received = true;
        calculateRequestTakenTime(responceCode);

        WCPReqTimeOutListener.TRACKER.remove(this.req.getExpiryTime(), poolName+"@"+this.req.getReqId()+"@"+this.req.getExpiryTime());
        if(listener!=null){
            if(responceCode.equals("200")) {
                listener.onResponse(this.req, res);
            } else {
                listener.onError(req,res);
            }
            return;
        }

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

    public void setListener(WCPResponseCBListener listener){
        this.listener = listener;
    }

    private void calculateRequestTakenTime(String resCode){
        responseReceivedTime = System.currentTimeMillis()-requestStartTime;
        WCPStats.addWCPRequestTakenTime(poolName,this.req.getDestinationIp(),req.getURI(),resCode,responseReceivedTime);
        res.setResponseTime(this.responseReceivedTime);
    }

    public long getResponseReceivedTime(){
        return responseReceivedTime;
    }

}
