/*
 * Sends WmsEvent objects to a server's "/route" endpoint over HTTP. dispatch does this in the
 * background through one shared bounded thread pool, and dispatchNow does it on the caller's
 * thread. Both paths stamp the event with the current route path, the product id and a "wcv"
 * header, and add an ISC signature when one can be obtained. Every response goes to
 * handleResponse, which refreshes client URL properties or the Redis cluster for certain status
 * codes. Only the background path retries, once, against the alternate server that
 * DistributionManager gives when the first post throws.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.WmsProxyManager;
import com.adventnet.wms.api.redis.WmsRedisManager;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.exception.WMSException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class DMSReqDispatcher
{
    private static final Logger LOGGER = Logger.getLogger(DMSReqDispatcher.class.getName());
    /**
     * The bound comes from DMS config. No rejection handler is passed, so ThreadPoolExecutor's
     * default applies: once the queue is full and the pool is at its maximum, execute throws
     * RejectedExecutionException back to the caller of dispatch.
     */
    private static ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(DMSConfManager.getDMSDispatchQueSize());
    /**
     * Core threads handle work first. Threads beyond the core count are created only when the
     * queue is full, up to the configured maximum, and end after 100 ms idle.
     */
    private static ThreadPoolExecutor reqpoolex = new ThreadPoolExecutor(DMSConfManager.getDMSDispatchThreadCount(),DMSConfManager.getMaxDMSDispatchThreadCount(),100,TimeUnit.MILLISECONDS,queue);
    /**
     * When false, handleResponse ignores every status code.
     */
    private static boolean auto_clusterupdate = true;
	
	/**
	 * The event is stamped on the caller's thread before it is queued, and the worker thread later
	 * posts that same object, so callers should not change it after this call.
	 */
	public static void dispatch(String ip,WmsEvent evt)
	{
		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd",ConfManager.getProductId());
		evt.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
		reqpoolex.execute(new DmsRequestExecutor(ip,evt));
	}

  /**
   * Posts on the caller's thread and returns the response data. An exception from the post is not
   * caught here, so there is no alternate-server retry as on the pooled path.
   */
  public static Object dispatchNow(String ip, WmsEvent event) throws WMSException {

    HttpConnection con = new HttpConnection(WMSUtil.formURL(ip) + "/route");
    
    event.updateRoute(DistributionManager.getRoutePath());
    event.putData("prd", ConfManager.getProductId());
    event.putHeader("wcv", HttpDataWraper.getString(ConfManager.getWCV()));
    con.addParameter("event", event);
    con.setProxy(WmsProxyManager.getProxy());

    // A signature failure is only logged, and the request is still sent without it.
    try {
    con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
    }
    catch (Exception ex) {
      LOGGER.info("Exception while getting isc signature " + ex.getMessage());
    }
    WmsResponse response = con.postRequest();
    handleResponse(ip, response);
    return response.getData();
  }
	
	/**
	 * The checks are independent ifs, so a response triggers at most the action for its own code;
	 * for example 220 refreshes the Redis cluster and 202 is only logged. Exceptions, including
	 * those from the refresh calls, are logged and swallowed so they never fail a dispatch.
	 */
	public static void handleResponse(String errorip,WmsResponse response)
	{
		try
		{
			if(auto_clusterupdate==false)
			{
				return;
			}
			int statuscode=response.getStatusCode();
			if(statuscode==202)
			{
				LOGGER.severe(" Cluster version mismatch refreshRoutingCluster....");
			}
			if(statuscode==209)
			{
				LOGGER.severe(" Client Props mismatch ....");
				ConfManager.fetchClientURLProps();
			}
			if(statuscode==220)
			{
				LOGGER.severe(" Redis IP mismatch ....");
				WmsRedisManager.refreshRedisCluster();
			}
			
		}
		catch(Exception exp)
		{
			LOGGER.warning("Exception while handling response " +exp.getMessage());
		}
	}
   
	/**
	 * Carries one already-stamped event to one server; run is the only place the pooled path
	 * touches the network.
	 */
	static class DmsRequestExecutor implements Runnable{
		
		private String ip=null;
		private WmsEvent event=null;
		
		public DmsRequestExecutor(String ip,WmsEvent evt)
		{
			this.event=evt;
			this.ip=ip;
		}
		
		public void run()
		{
			try
			{
				HttpConnection con=new HttpConnection(WMSUtil.formURL(ip)+"/route");
				con.addParameter("event", event);
				con.setProxy(WmsProxyManager.getProxy());
				try {
				con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
				}
        catch (Exception ex) {
          LOGGER.info("Exception while getting isc signature " + ex.getMessage());
        }
				WmsResponse response=con.postRequest();
				handleResponse(ip,response);
			}
			catch(Exception e)
			{
			   LOGGER.info("Unable to dispatch the message to the server "+ip+" event "+event+" error "+e.getMessage());
			   // Starts as the original ip so that, if looking up the alternate itself throws, the
			   // failure log still names a server.
			   String alternateip=ip;
			   try
			   {
			   // One retry only; a failure here is logged at SEVERE and the event is dropped.
			   alternateip=DistributionManager.getAlternateServer(ip);
				HttpConnection con=new HttpConnection(WMSUtil.formURL(alternateip)+"/route");
				con.addParameter("event", event);
				con.setProxy(WmsProxyManager.getProxy());
				try {
				con.addParameter("iscsignature", CommonIamUtil.getISCSignature());
				}
        catch (Exception ex) {
          LOGGER.info("Exception while getting isc signature " + ex.getMessage());
        }
				WmsResponse response=con.postRequest();
				handleResponse(alternateip,response);
			   }
			   catch(Exception exp)
			   {
			      LOGGER.severe("Unable to dispatch the message to the alternate server "+alternateip+" event "+event+" error "+exp.getMessage());
			   }
			}
		}
	
	}

}
