/*
 * Sends WmsEvents to the media server and chooses the transport on every call. The pooled WCP path
 * is used only when a connection-pool config exists for the configured media pool name and the
 * media WCP API flag is on; otherwise the event goes through Dispatcher to the configured media
 * server address. Asynchronous sends run on one shared, bounded thread pool, which also backs the
 * Dispatcher fallbacks. Synchronous sends block on the WCP future. Every WCP request is built by
 * getWCPRequest, which wraps the serialized event in a parameter and sets the routing key from
 * callid when one is present.
 */
package com.adventnet.wms.api.wcp;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.Dispatcher;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.NRSThreadLocal;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.util.ZVPConstants;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZVPMediaDispatcher 
{

    private static final Logger LOGGER = Logger.getLogger(ZVPMediaDispatcher.class.getName());
    
    /**
     * Bounded queue shared by all media dispatches. When it is full and the pool already has its
     * maximum number of threads, execute uses the executor's default AbortPolicy and throws
     * RejectedExecutionException back to the dispatching caller.
     */
    private static ArrayBlockingQueue<Runnable> mediaqueue = new ArrayBlockingQueue<Runnable>(ConfManager.getMediaDispatchQueSize());
    /**
     * Core and maximum thread counts come from configuration. Threads above the core count are
     * created only once the queue is full, and they end after sitting idle for 100 ms.
     */
    private static ThreadPoolExecutor reqpoolex = new ThreadPoolExecutor(ConfManager.getMediaDispatchThreadCount(), ConfManager.getMediaMaxDispatchThreadCount(), 100, TimeUnit.MILLISECONDS, mediaqueue);
    
    /**
     * The headers map, with rkey set to callid and the operation, is used only by the Dispatcher
     * fallback. The listener is used only on the WCP path.
     */
    public static void dispatchAsyncRequest(String callid, WmsEvent event, WCPResponseCBListener responseCBListener)
    {
        HashMap headers = new HashMap();
        headers.put("rkey", callid);
        headers.put( ZVPConstants.ZVPMediaApiConstants.OPR.getValue(), event.getOpr());
        // "prd" is filled with the WMS product id only when it is absent, so a product id set by
        // the caller is kept.
        if(!event.isDataExists("prd")) event.putData("prd",ConfManager.getWmsProductId());
        if( ((WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null) && (ConfManager.isMediaWCPAPIEnabled())) )
        {
            // The route and the request/action ids are added only on the WCP path.
            // setAdditionalInfo runs here on the calling thread, before the hand-off to the pool,
            // because it reads and then clears the current request's NRSThreadLocal state.
            event.updateRoute(DistributionManager.getRoutePath());
            setAdditionalInfo(event);
            reqpoolex.execute(new ZVPMediaDispatcher.RequestExecutor(event, responseCBListener));
        } 
        else
        {
            Dispatcher.dispatch( reqpoolex, ConfManager.getZVPMediaServer(), headers, event, true);
        }
    }
    
     /**
      * Same as the overload above but without a listener; RequestExecutor then falls back to
      * ZVPMediaCallbackListener.
      */
     public static void dispatchAsyncRequest(String rKey, WmsEvent event)
     {
        HashMap headers = new HashMap();
        headers.put("rkey", rKey);
        headers.put( ZVPConstants.ZVPMediaApiConstants.OPR.getValue(), event.getOpr());
        if(!event.isDataExists("prd")) event.putData("prd",ConfManager.getWmsProductId());

        if( ((WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null) && (ConfManager.isMediaWCPAPIEnabled())) )
        {
            event.updateRoute(DistributionManager.getRoutePath());
            setAdditionalInfo(event);
            reqpoolex.execute(new ZVPMediaDispatcher.RequestExecutor(event));
        }
        else
           Dispatcher.dispatch(reqpoolex,  ConfManager.getZVPMediaServer(), headers, event,true);
     }
    
    /**
     * On the WCP path, this blocks on request.get() with no timeout and decodes the response data
     * with HttpDataWraper.getObject. A null requestURI falls back to the default media URI. Unlike
     * the async path, it adds no route or request ids. Exceptions from either path propagate to
     * the caller.
     */
    public static Object dispatchSyncRequest(WmsEvent event, String requestURI) throws Exception
    {
        Object data = null;
        if( ((WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null) && (ConfManager.isMediaWCPAPIEnabled())) )
        {
             WCPFuture request = WCPAPIDispatcher.sendRequest( ConfManager.getZVPMediaPoolName(), getWCPRequest(event, requestURI), null);
             WCPResponse response = request.get();
             data = HttpDataWraper.getObject(response.getResponseData());
        }
        else
            data = Dispatcher.dispatchNow( ConfManager.getZVPMediaServer(), event, event.getOpr(),true);
        return data;
    }
    
    /**
     * A non-null username is sent as "username" with data_encryption_mode 0. Otherwise the image
     * is sent Base64-encoded with mode 1, and content_length holds the raw byte count: a 3-byte
     * image gives content_length 3 and a 4-character string. The request URI is the event's
     * operation name.
     */
    public static void dispatchUserInfo(WmsEvent event , String username,byte[] userimage) throws Exception
    {
        boolean isWcpEnabled = ((WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null) && (ConfManager.isMediaWCPAPIEnabled()));
        if(isWcpEnabled)
        {
            try
            {
                // If building the payload fails, for example when both username and userimage are
                // null, the error is only logged and the request is still sent without profile
                // fields.
                try
                {
                    if(username != null)
                    {
                        event.putData("username",username);
                        event.putData("data_encryption_mode",0);
                    }
                    else
                    {
                        event.putData("content_length",userimage.length);
                        event.putData("userimage", Base64.getEncoder().encodeToString(userimage));
                        event.putData("data_encryption_mode", 1);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE,"Error while processing profiledetails",e);
                }

                LOGGER.info("profile data sent - callid "+event.getData("callid")+" userid "+event.getData("userid")+" transactionid "+event.getData("transactionid"));
                WCPFuture request = WCPAPIDispatcher.sendRequest( ConfManager.getZVPMediaPoolName(), getWCPRequest(event, event.getOpr()), null);
                // Blocks until the media server replies; the reply is only logged, not returned.
                String data = request.get().getResponseData();
                LOGGER.info("profile data response - response_data "+data);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE,"Exception in userimage ",e);
                throw e;
            }
        }
        else
        {
            LOGGER.severe("WCP disabled for sending profile_info: callid "+ (String) event.getData("callid") + " userid " + (String) event.getData("userid") );   
            // A WCP-disabled configuration is reported to the caller as a plain Exception with no
            // message, after logging callid and userid.
            throw new Exception();
        }
    }
    
    /**
     * Null headers select the Dispatcher overload without headers; both variants run on the shared
     * media pool.
     */
    public static void dispatch(String ip, HashMap<String,String> headers, WmsEvent event,boolean useWmsPrd)
    {
         if(headers != null ) {
          Dispatcher.dispatch(reqpoolex, ip, headers, event,useWmsPrd);
         } else {
         Dispatcher.dispatch(reqpoolex, ip,  event,useWmsPrd);
         }
    }
    
    /**
     * Pool task that sends one event through the media WCP pool. The listener may be null until
     * run assigns the default.
     */
    static class RequestExecutor implements Runnable{

        WmsEvent event = null;
        WCPResponseCBListener responseCBListener = null;

        public RequestExecutor(WmsEvent event)
        {
            this.event = event;
        }
        
        public RequestExecutor(WmsEvent event, WCPResponseCBListener responseCBListener)
        {
            this.event = event;
            this.responseCBListener = responseCBListener;
        }
        
        @Override
        public void run()
        {
            
            try
            {
                if(responseCBListener == null)
                {
                    // The default listener is created inside run, on the pool thread, when none
                    // was given at construction.
                    responseCBListener = new ZVPMediaCallbackListener();
                }
                // A null uri makes getWCPRequest use the default media URI. Send failures are only
                // logged, and the listener is not told about them.
                WCPAPIDispatcher.sendRequest( ConfManager.getZVPMediaPoolName(),ZVPMediaDispatcher.getWCPRequest(event, null),responseCBListener);    
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "Unable to dispatch the API message", e);
            }
        }
    }
    
    /**
     * Copies the request id and action id into the event, and only when the NRS thread-local
     * setting is on. A null id is skipped rather than stored.
     */
    public static void setAdditionalInfo(WmsEvent event )
    {
       try
       {
           if(ConfManager.isNRSThreadLocalEnabled())
           {
               String requestId = NRSThreadLocal.getRequestId();
               String actionId = NRSThreadLocal.getActionId();

               if(requestId != null)
               {
                   event.putData("requestid",requestId);
               }
               if(actionId != null)
               {
                   event.putData("actionid",actionId);
               }
           }
       }
       catch(Exception e)
       {
           LOGGER.info("Exception while Adding Additional Info " + e.getMessage());
       }
       finally
       {
           // Clearing happens in every case: when the feature is off, on exception, and after a
           // successful copy. A second call in the same request therefore finds no ids to copy.
           NRSThreadLocal.clear();
       }
    }

    public static WCPRequest getWCPRequest(WmsEvent event, String uri)
    {
        // A null uri falls back to ConfManager.getZVPMediaWCPURI().
        uri = (uri != null)? uri : ConfManager.getZVPMediaWCPURI();
        WCPRequest request = new WCPRequest(uri);
        request.addParam(ZVPConstants.ZVPMediaApiConstants.EVENT.getValue(), HttpDataWraper.getString(event));
        // The routing key is set only when the event carries a callid; otherwise the request is
        // sent without an rkey.
        if(event.isDataExists( ZVPConstants.ZVPMediaApiConstants.CALLID.getValue()))
        {
            request.setRkey( (String)event.getData( ZVPConstants.ZVPMediaApiConstants.CALLID.getValue()) );
        }
        return request;
    }
}
