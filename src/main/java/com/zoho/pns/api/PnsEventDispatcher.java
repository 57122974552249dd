/*
 * Sends push-notification events and credential operations to remote servers and records the
 * outcome of each call with StatsManager. The synchronous calls doPost and postRequest pick a
 * server by rkey and post over HTTP. They check the status through handleResponse, and on any
 * exception they retry once on an alternate server, then refresh cluster data and rethrow. The
 * asynchronous calls go through WCPAPIDispatcher in one of three ways: they fire and forget, they
 * block on a WCPFuture, or they return a PNSFuture that waits in sentReqVsFutureMap until
 * handleWCPFutureResponse completes it by reqid. Each WmsEvent or WCPRequest sent here first gets
 * a fresh reqid and source headers from fillDefaults.
 */
package com.zoho.pns.api;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.pns.api.internal.PnCredentials;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller thread, so the shared maps are guarded by
 * synchronizing on the map objects themselves.
 */
public class PnsEventDispatcher {
	
	private static Logger logger = Logger.getLogger(PnsEventDispatcher.class.getName());
	/**
	 * Set only by initialize from the configured class name, and left null if that class is not
	 * configured or cannot be loaded.
	 */
	private static PnsCallbackListener pnsCallbackListener = null;
	private static PnsP12CallbackListener pnsP12CallbackListener = null;
	/**
	 * Becomes true only after the callback class has been instantiated, so handleResponse can call
	 * pnsCallbackListener without a null check.
	 */
	private static boolean isCallbackImplemented = false;
	/**
	 * Insertion-ordered (accessOrder false) map from reqid to the future waiting for its WCP
	 * response. Every access synchronizes on the map itself. Entries are removed in
	 * handleWCPFutureResponse, or when sending the request fails.
	 */
	private static LinkedHashMap<String, PNSFuture> sentReqVsFutureMap = new LinkedHashMap<String, PNSFuture>(50, 0.75f, false);
	/**
	 * Maps a WCP pool name to the time in milliseconds of its last seeds refresh, and is read and
	 * written only while holding its own lock.
	 */
	private static HashMap<String,Long> refreshPoolNameMap = new HashMap<String,Long>();
	private static final long WCP_SEEDS_REFRESH_INTERVAL = 10*1000; // 10 sec
	/**
	 * Counts first-attempt failures in doPost across all threads. Reaching 10 forces a seeds and
	 * cluster refresh and resets the count to 0.
	 */
	private static AtomicInteger retryCount = new AtomicInteger(0);

	static {
		// Runs once when the class loads, so the listeners are available before any dispatch
		// method executes.
		initialize();
	}
		
	private static void initialize(){
		if(ConfManager.getCallbackClassName() != null) {
			try {
				// A load or cast failure is caught and logged below, which leaves
				// isCallbackImplemented false so 203 responses are treated as errors.
				pnsCallbackListener = (PnsCallbackListener)Class.forName(ConfManager.getCallbackClassName()).newInstance();
				isCallbackImplemented = true;
			}catch (Exception ex) {
				logger.log(Level.SEVERE, "[PNSAPI] VNR --> unable to load callback class : "+ConfManager.getCallbackClassName(), ex);
			}
		}
		if(ConfManager.getP12CallbackClassName() != null) {
			try {
				// Unlike the main callback, a failure here only logs at INFO and sets no flag, so
				// getPnsP12CallbackListener may return null.
				pnsP12CallbackListener = (PnsP12CallbackListener)Class.forName(ConfManager.getP12CallbackClassName()).newInstance();
			}catch (Exception ex) {
				logger.log(Level.INFO,"[PNSAPI] VS --> Unable to load p12 callback class : "+ex.getMessage(), ex);
			}
		}
	}


	/**
	 * Returns the raw body from HttpConnection.doPost. Success is decided only by the HTTP status
	 * code: 200 passes, 202 refreshes the cluster and still passes, and any other code throws
	 * PNSException.
	 */
	public static Object doPost( String rkey,String url , String name, Object value) throws Exception {
		String server = null;
		WmsEvent evt = new WmsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		// Headers are filled once, before both attempts, so the retry on the alternate server
		// carries the same reqid.
		fillDefaults(evt);
		long startTime = 0;
		long endTime = 0;
		try{
			// Timing starts only after the server is resolved. If getServer throws, startTime
			// stays 0 and the failure stat records the current epoch time as the duration.
			server = getServer(rkey);
			startTime = System.currentTimeMillis();
			HttpConnection con = new HttpConnection("http://"+server+"/"+url);
			con.addHeader("rkey",rkey);
			con.addParameter(name, value);
			con.addParameter("event", evt);
		    Object obj = con.doPost();
			handleResponse(con.getStatusCode());
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "SUCCESS", ConfManager.getLocalServer()+"", 1, endTime);
			StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
			return obj;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> Unable to connect to server="+server+" , trying alternate route : url="+url+" server="+server, e);
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "FAILURE", ConfManager.getLocalServer()+"", 1, endTime);
			StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
			try{
				// Any exception from the first attempt, including a PNSException raised by
				// handleResponse, leads to exactly one retry on the server that
				// DistributionManager picks in place of the failed one.
				server = DistributionManager.getAlternateServer(server);
				// For example, after nine earlier first-attempt failures, this tenth one triggers
				// refreshWCPDispatcherSeedsList with the cluster refresh requested, which is
				// itself throttled to one run per pool every 10 seconds.
				if(retryCount.incrementAndGet() >= 10) {
					refreshWCPDispatcherSeedsList(ConfManager.getWcpPoolName(), ConfManager.getContext(), true);
					retryCount.set(0);
				}
				
				startTime = System.currentTimeMillis();
				HttpConnection con = new HttpConnection("http://"+server+"/"+url);
				con.addHeader("rkey",rkey);
				con.addParameter(name, value);
				con.addParameter("event", evt);
			    Object obj = con.doPost();
				handleResponse(con.getStatusCode());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "SUCCESS", ConfManager.getLocalServer()+"", 1, endTime);
				StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
				return obj;
			}
			catch(Exception exp) {
				logger.log(Level.SEVERE, "[PNSAPI] VNR --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. ", exp);
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "FAILURE", ConfManager.getLocalServer()+"", 1, endTime);
				StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
				// When the second attempt also fails, the cluster view is refreshed before the
				// exception is rethrown, so the next call can resolve a different server.
				DistributionManager.refreshPnsCluster();
				throw exp;
			}
			
		}
	}
	
	/**
	 * Works like doPost, but reads a WmsResponse so that handleResponse can inspect its data.
	 * Unlike doPost, a failure here does not increment retryCount.
	 */
	public static Object postRequest( String rkey,String url , String name, Object value) throws Exception {
		String server = null;
		WmsEvent evt = new WmsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		long startTime = 0;
		long endTime = 0;
		try{
			server = getServer(rkey);
			startTime = System.currentTimeMillis();
			HttpConnection con = new HttpConnection("http://"+server+"/"+url);
			con.addHeader("rkey",rkey);
			con.addParameter(name, value);
			con.addParameter("event", evt);
			WmsResponse response = con.postRequest();
			// A 203 response reaches the no-device callback when one is loaded, and otherwise it
			// throws.
			handleResponse(response);
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "SUCCESS", ConfManager.getLocalServer()+"", 1, endTime);
			StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
			return response.getData();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> Unable to connect to server="+server+" , trying alternate route : url="+url+" server="+server, e);
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "FAILURE", ConfManager.getLocalServer()+"", 1, endTime);
			StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
			try{
				server = DistributionManager.getAlternateServer(server);
				startTime = System.currentTimeMillis();
				HttpConnection con = new HttpConnection("http://"+server+"/"+url);
				con.addHeader("rkey",rkey);
				con.addParameter(name, value);
				con.addParameter("event", evt);
				WmsResponse response = con.postRequest();
				handleResponse(response);
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "SUCCESS", ConfManager.getLocalServer()+"", 1, endTime);
				StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
				return response.getData();
			}
			catch(Exception exp) {
				logger.log(Level.SEVERE, "[PNSAPI] VNR --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. ", exp);
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("pnsapi_sync_calls", ConfManager.getPrd()+"", url, "HTTP", "FAILURE", ConfManager.getLocalServer()+"", 1, endTime);
				StatsManager.addData("pnsapi_sync_calls_dispersion", ConfManager.getPrd()+"", url, "HTTP", endTime);
				DistributionManager.refreshPnsCluster();
				throw exp;
			}
			
		}
	}
		
	/**
	 * Returns the admin server's response as a string, or null on any exception. The URL path ends
	 * with opr, and httpMethod picks POST, PUT, DELETE or, for null or any other value, GET.
	 */
	public static String dispatchToWMSAdmin(String pnsKey,PnCredentials credentials,Hashtable<String,Object> params, String opr,String httpMethod) throws PNSException
	{
		String wmsadminurl = "http://"+ConfManager.getAdminServer()+"/wms/v1/pns/credential/"+opr;
		String response = null;
		try{
				String internalTicket = SecurityUtil.sign();
				HttpConnection con = new HttpConnection(wmsadminurl);
				JSONArray json = new JSONArray();
				if(credentials != null)
				{
					// The pnsKey is written into the hashtable that getHash returns, before the
					// hashtable is wrapped in the JSON array.
					Hashtable<String,Object> hash = credentials.getHash();
					if(pnsKey != null)
					{
						hash.put("pnsKey",pnsKey);
					}
				
					json.put(new JSONObject(hash));
					if(!opr.equals("upload"))
					{
						con.addParameter("data",json);
					}
					else
					{
						// For the upload operation, the caller's params are replaced by a new
						// table that holds only the JSON data and the signature, and this table
						// becomes the POST body below.
						params = new Hashtable<String,Object>();
						params.put("data",json.toString());
                                                params.put("iscsignature", internalTicket);
					}
				}
				else
				{
					// Without credentials, the array holds only the pnsKey, and the array is sent
					// only when the method is PUT.
					JSONObject jobj = new JSONObject();
					jobj.put("pnsKey",pnsKey);
					json.put(jobj);
				}
				 // Every request carries a fresh internal signature as a parameter, whatever the
				 // method.
				 con.addParameter("iscsignature", internalTicket);
				// For POST, params go in the doPost body instead of being added as connection
				// parameters, so they are not sent twice.
				if(params != null  && !"POST".equals(httpMethod))
				{
					Set<String> keys = params.keySet();

					for (String key : keys)
					{
						con.addParameter(key,params.get(key));
					}
				}
				if(httpMethod != null && httpMethod.equals("POST")){
					response = HttpDataWraper.getString(con.doPost(params, null));
					}
				else {
					if(httpMethod != null && httpMethod.equals("PUT")){
					// The PUT body is the JSON array of either credentials or pnsKey, not params.
					response = HttpDataWraper.getString(con.doPut(json.toString(), null));
				}
					
				else if(httpMethod != null && httpMethod.equals("DELETE")) {
					response = HttpDataWraper.getString(con.doDelete());
				}
				
				else {
					response = (String)con.doGet();
				}
			}
				StatsManager.addData("pnsapi_credentials_calls", ConfManager.getPrd()+"", opr+"", pnsKey+"", "SUCCESS", ConfManager.getLocalServer()+"", 1);
		  	}
		catch(Exception e) {
			response = null;
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> failed uploading credentails to WMS ADMIN server, pnskey="+pnsKey+" opr="+opr+" adminurl="+wmsadminurl, e);
			StatsManager.addData("pnsapi_credentials_calls", ConfManager.getPrd()+"", opr+"", pnsKey+"", "FAILURE", ConfManager.getLocalServer()+"", 1);
		}
		return response;
	}
	
	/**
	 * Checks the status code in order. 203 with a loaded callback hands the data, cast to
	 * Hashtable, to handleNoDevice. 202 refreshes the cluster and returns normally. Any other code
	 * except 200, including 203 without a callback, throws PNS_3000 whether or not data is
	 * present.
	 */
	private static void handleResponse(WmsResponse response) throws PNSException{
		logger.fine("[PNSAPI] VNR --> response = "+response.toString());
		if (isCallbackImplemented && response.getStatusCode() == 203) {
			pnsCallbackListener.handleNoDevice((Hashtable)response.getData());							
		}
		else if (response.getStatusCode() == 202) {
			logger.info("[PNSAPI] VNR --> PN Cluster version mismatch refresh PNS Cluster....");
			DistributionManager.refreshPnsCluster();
		}
		else if(response.getStatusCode() != 200) {
			if(response.getData() != null) {
				StringBuffer str = new StringBuffer("PNSAPI --> throws unknown exception : ").append(response.getData());
				logger.log(Level.SEVERE, str.toString());
				throw new PNSException(PNSException.ErrorResponse.PNS_3000);
			}
			else {
				logger.log(Level.SEVERE, "PNSAPI --> throws unknown exception : Unable to get data");
				throw new PNSException(PNSException.ErrorResponse.PNS_3000);
			}
		}
	}

	/**
	 * The status-code-only form used by doPost, which has no response data and so no no-device
	 * handling, which means a 203 throws here.
	 */
	private static void handleResponse(int statuscode) throws PNSException{
		if (statuscode == 202) {
			logger.info("[PNSAPI] VNR --> PN Cluster version mismatch refresh PNS Cluster....");
			DistributionManager.refreshPnsCluster();
		}
		else if (statuscode != 200) {
			logger.log(Level.SEVERE, "PNSAPI --> throws unknown exception : Unable to get data");
			throw new PNSException(PNSException.ErrorResponse.PNS_3000);
		}
	}

	
	/**
	 * Returns the reqid from dispatchUsingWCP when WCP is enabled and initialized, which may be
	 * null if sending failed. Otherwise it returns the reqid written by fillDefaults, or null if
	 * an exception occurred. Exceptions are logged and never propagate.
	 */
	public static String dispatch(WmsEvent evt, String poolname) {
		String reqid = null;
		try {
			if(ConfManager.useWCP() && DistributionManager.isWCPInitialized()) {
				return dispatchUsingWCP(evt, poolname);
			}
			reqid = fillDefaults(evt);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> exception occured while dispatching event="+evt.getOpr(), e);
		}
		return reqid;
	}

	public static String dispatchUsingWCP(WmsEvent evt, String poolname) {
		try {
			String reqid = fillDefaults(evt);
			// Sends one message to the pool with the event serialized as a string and routed by
			// its rkey. This call does not wait for a response.
			WCPAPIDispatcher.sendData(poolname, 1, HttpDataWraper.getString(evt), evt.getRKey());
			StatsManager.addData("pnsapi_async_calls", ConfManager.getPrd()+"", evt.getOpr()+"", "WCP", "SUCCESS", ConfManager.getLocalServer()+"", 1);
			return reqid;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> failed to dispatch request using WCP Dispatcher. event="+evt.getOpr(), e);
			StatsManager.addData("pnsapi_async_calls", ConfManager.getPrd()+"", evt.getOpr()+"", "WCP", "FAILURE", ConfManager.getLocalServer()+"", 1);
		}
		return null;
	}
	
	/**
	 * Blocks on the returned future and gives back the response only when its code is the string
	 * 200. Every failure reaches the caller as PNSException, and other exceptions are wrapped
	 * using their toString text.
	 */
	public static WCPResponse dispatchWCPRequest(WCPRequest request) throws PNSException {
		try {
			String reqid = fillDefaults(request);
			// Sets the WCP timeout to 10 before sending. A request that runs past it comes back
			// with code 408, which is mapped to PNS_2027 below.
			request.setTimeOut(10);
			WCPFuture future = WCPAPIDispatcher.sendRequest(ConfManager.getWcpPoolName(), request, null);
			WCPResponse response = future.get();
			if(reqid != null) {
				response.addHeader("reqid", reqid);	// To facilitate association of a sent request with its corresponding response, reqid of request is added as header to response.
			}
			if (!response.getResponseCode().equals("200")) {
				StatsManager.addData("pnsapi_failure", ConfManager.getPrd()+"", "WCP", "FAILURE", ConfManager.getLocalServer()+"", response.getResponseData()+"", 1);
				if(response.getResponseCode().equals("408")) 	// This request was timed out.
					throw new PNSException(PNSException.ErrorResponse.PNS_2027);
				else if(response.getResAsData() != null)
					throw new PNSException(response.getResponseStr(), reqid);
				else
					throw new PNSException(PNSException.ErrorResponse.PNS_3000);
			}
			return response;
		}
		catch (PNSException e) {
			StringBuffer info = new StringBuffer()
				.append("[PNSAPI] VNR --> pns exception occured while dispatching request using WCP Dispatcher uri = ").append(request.getURI());
			logger.log(Level.SEVERE, info.toString(), e);
			throw e;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> exception occured while dispatching request using WCP Dispatcher uri = "+request.getURI(), e);
			throw new PNSException(e.toString());
		}
	}
	
	/**
	 * Returns a PNSFuture keyed by the event's reqid, or null if anything fails. The future is
	 * completed later by handleWCPFutureResponse through the pool's response listener.
	 */
	public static PNSFuture dispatchUsingWCPAndReturnFuture(WmsEvent evt) {
		try {
			fillDefaults(evt);
			WCPRequest request = new WCPRequest("processevent");
			request.addHeader("rkey",evt.getRKey());
			request.addParam("event",HttpDataWraper.getString(evt));
			request.setRkey(evt.getRKey());
			
			// The reqid header read here is the one fillDefaults just wrote, so the map key
			// matches what handleWCPFutureResponse decodes from the event parameter.
			PNSFuture pnsFuture = new PNSFuture(evt.getHeader("reqid"), null);
			try {
				// The future is registered before sending, so a response that arrives quickly
				// still finds its entry.
				synchronized(sentReqVsFutureMap){
					sentReqVsFutureMap.put(evt.getHeader("reqid"), pnsFuture);
				}
			}
			catch(Exception exp) {
				logger.log(Level.SEVERE, "[PNSAPI] VNR --> exception while placing future in Map; event="+evt.getOpr(), exp);
			}
			try {
				WCPAPIDispatcher.sendRequest(ConfManager.getWcpPoolName(), request, DistributionManager.getPnsWcpResponseListener());
			}
			catch(Exception sendExp) {
				synchronized(sentReqVsFutureMap){
					// Removing the entry on send failure keeps futures that can never be answered
					// out of the map, and the rethrow makes the method return null.
					sentReqVsFutureMap.remove(evt.getHeader("reqid"));
				}
				throw sendExp;
			}
			return pnsFuture;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> exception occured while dispatching request using WCP Dispatcher and returning future event="+evt.getOpr(), e);
		}
		return null;
	}
	
	/**
	 * Decodes the event from the request's event parameter to recover the reqid, then removes the
	 * matching future so each response completes it at most once. A reqid with no entry, such as
	 * one already answered or removed after a send failure, is only logged.
	 */
	public static void handleWCPFutureResponse(WCPRequest request, WCPResponse response) {
		PNSFuture future = null;
		try {
			String reqid = HttpDataWraper.getEvent(request.getParam("event")).getHeader("reqid");
			synchronized(sentReqVsFutureMap){
				future = sentReqVsFutureMap.remove(reqid);
			}
			if(future == null) {
				logger.info("[PNSAPI] VNR --> future null");
				return;
			}

			// The future gets the code and data before its listener runs, so operationComplete can
			// read the result. Exceptions thrown by the listener are caught and logged below.
			future.setResponse(response.getResponseCode(), response.getResponseData());
			if(future.getListener() != null)
				future.getListener().operationComplete(future);

		}
		catch(Exception exp) {
			logger.log(Level.SEVERE, "[PNSAPI] VNR --> exception removing future from Map, request uri="+request.getURI()+" remoteip="+request.getRemoteIp(), exp);
		}
	}
	
	public static String getServer(String rkey) {
		return DistributionManager.getServer(rkey);
	}
		
	/**
	 * Writes a new random reqid, the local server as srcwnet, the current time in milliseconds as
	 * reqTime, and the context when one is configured. Calling it twice on the same event
	 * overwrites the reqid.
	 */
	private static String fillDefaults(WmsEvent evt) throws WMSException {
		String reqid = UUID.randomUUID().toString();
		evt.putHeader("reqid", reqid);
		evt.putHeader("srcwnet",ConfManager.getLocalServer());
		evt.putHeader("reqTime", ""+System.currentTimeMillis());
		if(ConfManager.getContext() != null) {
			evt.putHeader("context", ConfManager.getContext());
		}
		// An event without an rkey takes its reqid as the routing key, so it still maps to some
		// server.
		if(evt.getRKey() == null) {
			evt.setRKey(reqid);
		}
		return reqid;
	}
	
	/**
	 * The WCPRequest form also signs the request, but it leaves the rkey unset, and callers such
	 * as dispatchUsingWCPAndReturnFuture set it themselves.
	 */
	private static String fillDefaults(WCPRequest request) throws Exception {
		String iscsignature = SecurityUtil.sign();
		request.addParam("iscsignature",iscsignature);
		String reqid = UUID.randomUUID().toString();
		request.addHeader("reqid", reqid);
		request.addHeader("srcwnet", ConfManager.getLocalServer());
		request.addHeader("reqTime", Long.toString(System.currentTimeMillis()));
		if(ConfManager.getContext() != null) {
			request.addHeader("context", ConfManager.getContext());
		}
		return reqid;
	}
	
	public static PnsCallbackListener getPnsCallBackListener(){
		return pnsCallbackListener;
	}
	
	public static PnsP12CallbackListener getPnsP12CallbackListener() {
		return pnsP12CallbackListener;
	}
	
	/**
	 * Refreshes the seeds list of the pool at most once every 10 seconds, with the optional
	 * cluster refresh done first. The work runs while holding the map's lock, so calls for
	 * different pools wait for each other.
	 */
	public static void refreshWCPDispatcherSeedsList(String poolName, String context, boolean refreshPNSCD) {
		synchronized(refreshPoolNameMap) {
			Long lastRefreshTime = refreshPoolNameMap.get(poolName);
			// On a pool's first call, the time is recorded and the refresh still goes ahead, since
			// this branch does not return.
			if(lastRefreshTime == null){
				refreshPoolNameMap.put(poolName, System.currentTimeMillis());
			}
			else if((System.currentTimeMillis() - lastRefreshTime) < WCP_SEEDS_REFRESH_INTERVAL){ 									// Interval between a refresh attempt should minimum be 10 sec
				return;
			}
			try {
				if(refreshPNSCD) {
					DistributionManager.refreshPnsCluster();
				}
				StatsManager.setSeedsList(poolName);
				// The time is updated only after a successful refresh, so after a failure the next
				// call within the interval can try again, except on a pool's first call, where the
				// time was already stored above.
				refreshPoolNameMap.put(poolName, System.currentTimeMillis());
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "PNSAPIERR--> EXCEPTION while resetting seeds; poolname="+poolName+" context="+context, e);
			}
		}
	}
}
