/*
 * Sends events and requests to an ACS cluster and tracks asynchronous events until an
 * acknowledgement arrives. Asynchronous events go through dispatch and dispatchUsingWCP, which
 * fill headers, store the event in the local event DB, touch it in the timeout tracker and send it
 * over a WCP pool; the handle* and restore* methods remove it again, and retry re-sends it under
 * the same reqid until the configured maximum. Synchronous calls (doPost, postRequest,
 * doProgressive) POST over HTTP to the server chosen for the rkey and make one attempt on an
 * alternate server when the first fails. They share retryCount, which triggers a cluster refresh
 * after ten alternate attempts. Responses for /view, /getactivity and /comments may be rewritten
 * by AcsActionManager interceptors before being returned.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsEventError;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.pex.io.ProgressiveJSONInputStream;
import com.adventnet.wms.common.pex.io.ProgressiveJSONOutputStream;
import com.zoho.acs.api.adb.AcsDB;
import com.zoho.acs.api.adb.AcsEventLocalDB;
import com.zoho.acs.api.adb.AcsEventRecord;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.common.FailedEvent;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsEventDispatcher 
{
	private static final Logger LOGGER = Logger.getLogger(AcsEventDispatcher.class.getName());
	/**
	 * Shared by every thread and every synchronous caller. Each alternate-server attempt
	 * increments it, and reaching 10 refreshes the cluster and resets it to 0. A failed alternate
	 * attempt also resets it after its own refresh.
	 */
	private static AtomicInteger retryCount = new AtomicInteger(0);
	public static final String INPROCESS = "inprogress";
	/**
	 * Ack version header sent for operations whose name contains "restore"; all other events get
	 * "1".
	 */
	private static final String ACKVER = "2";
	/**
	 * Request paths whose Hashtable responses may be rewritten. Matching uses List.contains, so a
	 * path must equal an entry exactly: "/view" matches, "/view?x=1" does not.
	 */
	private static List interceptorList = new ArrayList();
	/**
	 * Pending events keyed by reqid. Entries are added when an ack-expecting event is first
	 * dispatched or retried, and removed on acknowledgement, error, callback, restore trigger or
	 * completion, or when retries are exhausted.
	 */
	private static AcsDB acsdb = new AcsEventLocalDB();
	/**
	 * Pool name mapped to the time in milliseconds of its last seed refresh. It is read and
	 * written only while holding its own monitor.
	 */
	private static HashMap<String,Long> refreshPoolNameMap = new HashMap<String, Long>();
	private static final long WCP_SEEDS_REFRESH_INTERVAL = 10000L;

	/**
	 * Runs once when the class loads, so the interceptor paths are registered before any dispatch
	 * or request uses them.
	 */
	static 
	{
		initialize();
	}

	/**
	 * Ensures the pending-event store exists and registers the three interceptor paths. A second
	 * call would add duplicate paths; contains would still match.
	 */
	private static void initialize()
	{
		{
			LOGGER.info("INMemory DB : LocalDB");
			if(acsdb == null)
				acsdb = new AcsEventLocalDB();
		}
		
		interceptorList.add("/view");
		interceptorList.add("/getactivity");
		interceptorList.add("/comments");
	}

	/**
	 * Entry point for asynchronous events. When WCP is turned off or not yet initialized it
	 * returns without storing, tracking or sending anything. Failures are logged with the reqid
	 * and rkey, then rethrown unchanged.
	 */
	public static void dispatch(final WmsEvent evt) throws ACSException
	{
		try
		{
			if(!ConfManager.useWCP() || !(DistributionManager.isWCPInitialized()))
			{
				return;
			}
			else	
			{
				dispatchUsingWCP(evt, false);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception while dispatching request to ACS, reqid="+evt.getHeader("reqid")+"key:="+evt.getRKey()+", error="+ e.getMessage(), e);	
			throw e;
		}
	}

	/**
	 * Sends one event over WCP. Any failure, including the size rejection below, is logged,
	 * counted as FAILURE and rethrown as one generic ACSException, so the caller does not see the
	 * original cause.
	 */
	public static void dispatchUsingWCP(WmsEvent evt, boolean isRetry) throws ACSException
	{
		try
		{
			// fillDefaults assigns a fresh reqid. A retry must keep the old one, or the stored
			// record and the tracker entry would no longer match the event on the wire.
			if (!isRetry)
				fillDefaults(evt);

			// Only events expecting an ack (noAck absent or anything but "true") are stored and
			// tracked, and only when no record with this reqid exists yet. A re-dispatch therefore
			// does not overwrite the stored record here.
			String noAck = evt.getHeader("noAck");
			if(((noAck == null) || (!noAck.equals("true")))&& (acsdb.get(evt.getHeader("reqid")) == null))
			{
				acsdb.put(evt);
				AcsEventTimeOutListener.TRACKER.touch(evt);
			}
			// The status is set before sending, so a record is already in progress while the event
			// is on the wire.
			acsdb.setStatus(evt, "inprogress", null);
			// The serialized string is both the payload and the measure of size for the limits
			// below; lengths are counted in characters.
			String data = HttpDataWraper.getString(evt);

			//events above the size limit are rejected, except restore events
			if(data != null && data.length()>8182 && !evt.getOpr().contains("restore")){
				LOGGER.log(Level.WARNING,"[ACSAPI][8KB] SM --> dispatch request using WCP Dispatcher, key={0} reqid={1}, more than 4kb:{2}", new Object[]{evt.getRKey(),evt.getHeader("reqid"),data.length()});
				StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+evt.getOpr(), "WCP", "MAX_SIZE", ""+ConfManager.getLocalServer(), 1);
				throw new ACSException("data limit exceeded greater than 8kb.unable to send data using WCP ");
			}

			// Events of 4097 to 8182 characters, and larger restore events, are still sent but
			// logged and counted under MAX_SIZE.
			if(data != null && data.length() > 4096){
				LOGGER.log(Level.WARNING, "[ACSAPI][4KB] SM --> dispatch request using WCP Dispatcher, key={0} reqid={1}, more than 4kb:{2}", new Object[]{evt.getRKey(), evt.getHeader("reqid"), data.length()});
				StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+evt.getOpr(), "WCP", "MAX_SIZE", ""+ConfManager.getLocalServer(), 1);
			}
			// The numeric argument is 1 for event dispatch here and 4 for ack responses in
			// sendEventAckResponseUsingWCP.
			WCPAPIDispatcher.sendData(ConfManager.getWcpPoolName(), 1, data);
			StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+evt.getOpr(), "WCP", "SUCCESS", ""+ConfManager.getLocalServer(), 1);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> failed to dispatch request using WCP Dispatcher, reqid="+evt.getHeader("reqid")+", error="+ e.getMessage(), e);	
			StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+evt.getOpr(), "WCP", "FAILURE", ""+ConfManager.getLocalServer(), 1);
			throw new ACSException("error sending request using WCP");
		}
	}

	/**
	 * Re-sends a stored event by reqid. An unknown reqid, for example one already acknowledged and
	 * removed, is ignored.
	 */
	public static void retry(String reqId)
	{
		AcsEventRecord record = acsdb.get(reqId);
		if(record == null)
		{
			return;
		}
		retry(record.getEvent());
	}

	/**
	 * Increments the apiretry header and re-sends while the count is within
	 * ConfManager.getMaxRetry(). For example, with no header the count becomes 1; with "3" and a
	 * maximum of 3 it becomes 4, and the event is removed and dropped. Nothing is thrown to the
	 * caller; every error is logged.
	 */
	public static void retry(final WmsEvent evt)
	{
		try {
			if (evt == null)
				return;
			int retrycnt = 0;
			if (evt.getHeader("apiretry") != null) {
				// A non-numeric header throws NumberFormatException. The outer catch logs it, and
				// the event is neither re-stored nor sent.
				retrycnt = Integer.parseInt(evt.getHeader("apiretry"));
			}
			retrycnt++;
			evt.putHeader("apiretry", "" + retrycnt);
			if (retrycnt <= ConfManager.getMaxRetry()) {
				evt.putHeader("srcwnet", ConfManager.getLocalServer());
				// The event is stored again with its updated headers before sending, so the next
				// retry reads the new count.
				acsdb.put(evt);
			} else {
				LOGGER.warning("GS -> Event dropped as max retry reached " + evt);
				acsdb.remove(evt);
				return;
			}
			AcsEventTimeOutListener.TRACKER.touch(evt);
			LOGGER.fine("[ACSAPI] VNR --> Api Retrying.... " + evt);
			try {
				// When WCP is unavailable, the event stays stored with its raised count but is not
				// sent on this attempt.
				if (!ConfManager.useWCP() || !(DistributionManager.isWCPInitialized())) {
					return;
				} else {
					dispatchUsingWCP(evt, true);
				}
			} catch (Exception e1) {
				LOGGER.log(Level.INFO, "[ACSAPI] VNR --> error retry using wcp, reqid=" + evt.getHeader("reqid") + ", error=" + e1.getMessage(), e1);
			}
		}
		catch (Exception e) {	
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> error retrying request, reqid="+evt.getHeader("reqid")+", error="+ e.getMessage(), e);	
		}
	}
	
	/**
	 * Synchronous HTTP POST to the server for the rkey. It returns the response object, possibly
	 * rewritten by an interceptor. On failure it makes one attempt on an alternate server, unless
	 * the server answered 212.
	 */
	public static Object doPost(String rkey, String url, String name, Object value) throws ACSException
	{
		// Starts true, so failures before any status is handled, such as connection errors, go to
		// the alternate server. Only the handleResponse call below can make it false.
		boolean hasRetry = true;
		String server = null;
		// The event carries the payload plus the default headers and is sent alongside the raw
		// named parameter.
		WmsEvent evt = new WmsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		long startTime = 0L;
		long endTime = 0L;
		try
		{
			server = getServer(rkey);
			startTime = System.currentTimeMillis();
			HttpConnection con = new HttpConnection("http://"+server+url);
			con.addParameter(name, value);
			con.addParameter("event", evt);
			con.addParameter("iscsignature",SecurityUtil.sign());
			con.addParameter("prd", ConfManager.getPrd());
			Object obj = con.doPost();
			
			// A non-200 body is handed to viewHandler. If that throws, the call fails with the
			// body as its message. If it succeeds, processing continues and handleResponse below
			// decides the outcome.
			if(con.getStatusCode() != 200)
			{
				try
				{
					String data = (String)obj;
					AcsActionManager.viewHandler(name, value, data);
				}
				catch(Exception e)
				{
					LOGGER.info("SM-->[ACSAPI][EXCEPTION] Abstract view Handle error, EX :: "+e.getMessage() );
					throw new ACSException(""+obj);
				}
			}

			try
			{
				// Rewriting happens only for Hashtable responses on an exact interceptor path with
				// interceptors enabled. Interceptor failures are only logged; the fill methods
				// then return the original object.
				if(interceptorList.contains(url) && obj instanceof Hashtable)
				{
					if(ConfManager.hasInterceptor())
					{
						switch (url)
						{
							case "/view":
								obj = fillViewData(value,name, obj);
								break;
	
							case "/getactivity":
								obj = fillActivityData(value,name, obj);
								break;
							case "/comments":
								obj = fillCommentsData(value,name, obj);
								break;
							default:
								throw new Exception("url not found");
	
						}
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.info("[ACSAPI][EXCEPTION] AK -->URL mismatch, EX :: "+e.getMessage());
			}
			// With the mapping in handleResponse(int), a 212 sets hasRetry false, the next lines
			// throw the body, and the catch rethrows without an alternate attempt. A status such
			// as 500 throws inside handleResponse before the assignment, so hasRetry stays true
			// and the alternate server is tried.
			hasRetry  = handleResponse(con.getStatusCode());
			if(con.getStatusCode() == 212)
			{
				throw new ACSException((String)obj);
			}
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			return obj;
		}
		catch(Exception e)
		{
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			// Reached as false only after a 212 response.
			if(!hasRetry)
			{
				throw new ACSException("Unable to dispatch event for "+url+" to server,"+e);
			}
			
			LOGGER.info("[ACSAPI] VNR --> Unable to connect to server="+server+",retryCount="+retryCount+", trying alternate route : url="+url+" error="+e.getMessage());
			try
			{
				// Exactly one alternate attempt is made; a second failure ends in the inner catch.
				server=DistributionManager.getAlternateServer(server);
				// For example, if nine alternate attempts have happened since the last reset,
				// across all callers, this tenth one refreshes the cluster before connecting.
				if(retryCount.incrementAndGet() >= 10)
				{
					DistributionManager.refreshAcsCluster();
					retryCount.set(0);
				}
				startTime = System.currentTimeMillis();
				HttpConnection con = new HttpConnection("http://"+server+url);
				con.addParameter(name, value);
				con.addParameter("event", evt);
				con.addParameter("iscsignature",SecurityUtil.sign());
				con.addParameter("prd", ConfManager.getPrd());
				Object obj = con.doPost();
				// The alternate response is returned as received: no viewHandler or interceptor
				// rewriting runs, and since handleResponse returns false on 212 without throwing,
				// a 212 body is returned.
				handleResponse(con.getStatusCode());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
				StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				return obj;
			}
			catch(Exception exp)
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
                StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				// After both attempts fail, the cluster view is refreshed and the shared counter
				// starts again from 0.
				DistributionManager.refreshAcsCluster();
				retryCount.set(0);
				
				throw new ACSException("Unable to dispatch event for "+url+" to server,"+exp);
			}
		}
	}


	/**
	 * Converts the request value to a Hashtable by serializing and parsing it with HttpDataWraper,
	 * reads its fdk, and passes the response table to commentInterceptor. Any failure, such as a
	 * value that does not parse to a table, is logged and the original response is returned.
	 */
	private static Object fillCommentsData(Object value,String name, Object obj )
	{
		try
		{
			Hashtable cmtData = (Hashtable)HttpDataWraper.getObject(HttpDataWraper.getString(value));
			String fdk = (String)cmtData.get("fdk");
			Hashtable commentData = (Hashtable)obj;
			commentData = AcsActionManager.commentInterceptor(fdk,commentData);
			return commentData;
		}
		catch(Exception e)
		{
			LOGGER.info("[ACSAPI][EXCEPTION] AK -->unable to get Data for "+ name+" Ex ::"+e);
		}
		return obj;
	}

	/**
	 * Reads the accessing zuid and viewKey from the request value, takes the removal filter for
	 * the response's type out of filterlist, and passes both to activityInterceptor. On failure
	 * the original object is returned.
	 */
	private static Object fillActivityData(Object value,String name, Object obj )
	{
		try
		{
			Hashtable actData = (Hashtable)HttpDataWraper.getObject(HttpDataWraper.getString(value));
			String fdk  = (String)actData.get("fdk");
			String zuid = (String)actData.get("accessByZuid");
			String viewKey = (String)actData.get("viewKey");
			Hashtable adata = (Hashtable) obj;
			Hashtable removeFilter = null;
			
			String type = (String)adata.get("type");
			// remove mutates the response itself, so even if a later step fails, the object
			// returned from the catch no longer holds filterlist.
			Hashtable filterlist  = ( adata.get("filterlist")!= null ) ?(Hashtable)adata.remove("filterlist") : null;
			Hashtable filter = null;
			if( filterlist != null )
			{
				Enumeration en = filterlist.keys();
				// Every pass overwrites removeFilter, so only the last key enumerated counts. With
				// several keys, Hashtable enumeration order decides which filter is used.
				while(en.hasMoreElements())
				{
					String key = (String)en.nextElement();
					filter=(Hashtable)filterlist.get(key);
					removeFilter = (Hashtable)filter.get(type);
				}
			}

			adata= AcsActionManager.activityInterceptor(zuid,viewKey,adata, removeFilter);
			return adata;
		}
		catch(Exception e)
		{
			LOGGER.info("[ACSAPI][EXCEPTION] AK -->unable to get Data for "+ name+" Ex ::"+e);
		}
		return obj;
	}

	/**
	 * Rewrites each entry of the response's "list" through viewInterceptor, using the zuid prefix
	 * of viewKey and a filter taken from filterlist, and replaces "list" with the results. A
	 * missing viewKey or list causes a NullPointerException, which is logged, and the original
	 * object is returned.
	 */
	private static Object fillViewData(Object value,String name, Object obj )
	{
		try
		{
			Hashtable viewData = (Hashtable)HttpDataWraper.getObject(HttpDataWraper.getString(value));
			String viewKey = (String)viewData.get("viewKey");
			// The dollar sign is escaped because split takes a regex. For example, "123$abc"
			// yields "123"; a key without "$" yields the whole key.
			String zuid = viewKey.split("\\$")[0];
			List viewList = new ArrayList();
			Hashtable data = (Hashtable) obj;
			List list = (List)data.get("list");
			Hashtable filterlist  = (data.get("filterlist")!= null ) ? (Hashtable)data.remove("filterlist") : null;
			Hashtable filter = null;
			if( filterlist != null )
			{
				// As in fillActivityData, only the last entry enumerated is kept as the filter.
				Enumeration en = filterlist.keys();
				while(en.hasMoreElements())
				{
					String key = (String)en.nextElement();
					filter = (Hashtable)filterlist.get(key);
				}
			}

			for(Object adata: list)
			{
				Hashtable activity = (Hashtable)adata;
				Hashtable vData= AcsActionManager.viewInterceptor(zuid,viewKey, activity , filter);
				viewList.add(vData);
			} 
			data.put("list",viewList);
			return data;
		}
		catch(Exception e)
		{
			LOGGER.info("[ACSAPI][EXCEPTION] AK -->unable to get Data for "+ name+" Ex ::"+e);
		}
		return obj;
	}

	/**
	 * Reads the whole response through CustomStream into memory and returns it as a byte stream.
	 * The whole body is buffered, so memory use grows with response size.
	 */
	private static InputStream fillDataStream(Object value,String name, String url, InputStream stream) throws Exception
	{
		Hashtable viewData = (Hashtable)HttpDataWraper.getObject(HttpDataWraper.getString(value));
		CustomStream prog = new CustomStream(viewData, url, stream);
		ProgressiveJSONOutputStream pjos = null;
		ByteArrayInputStream inStream = null;
		try (ByteArrayOutputStream os = new ByteArrayOutputStream())
		{
			pjos = new ProgressiveJSONOutputStream(os);
			// pipe writes the transformed data into pjos, which is closed before the bytes are
			// taken so buffered output is flushed into os.
			prog.pipe(pjos);
			if(pjos != null)
			{
				pjos.close();
			}
			inStream = new ByteArrayInputStream(os.toByteArray());

			return inStream;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Closing a ByteArrayInputStream has no effect, so the stream returned above stays
			// readable after this runs.
			if(inStream != null)
				inStream.close();
		}
	}

	/**
	 * Synchronous POST that differs from doPost in three ways: prd comes from the value table, the
	 * reply is a WmsResponse handled by the ack-aware handleResponse, and any failure, including
	 * an error status, gets one alternate attempt. A second failure throws with that attempt's
	 * message.
	 */
	public static Object postRequest(String rkey, String url, String name, Hashtable value) throws ACSException
	{
		String server = null;
		WmsEvent evt = new WmsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		long startTime = 0L;
		long endTime = 0L;
		try
		{
			server = getServer(rkey);
			startTime = System.currentTimeMillis();
			HttpConnection con = new HttpConnection("http://"+server+url);
			con.addParameter(name, value);
			con.addParameter("event", evt);
			con.addParameter("iscsignature",SecurityUtil.sign());
			con.addParameter("prd", value.get("prd"));
			WmsResponse response = con.postRequest();
			// A 200 reply carrying an opr of eventack, eventerror, eventrestore or callback also
			// settles the pending event with that reqid.
			handleResponse(response);
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			return response.getData();
		}
		catch(Exception e)
		{
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			try
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to connect to server="+server+",retryCount="+retryCount+", trying alternate route : url="+url+" error="+e.getMessage());
				server=DistributionManager.getAlternateServer(server);
				if(retryCount.incrementAndGet() >= 10)
				{
					DistributionManager.refreshAcsCluster();
					retryCount.set(0);
				}
				startTime = System.currentTimeMillis();
				HttpConnection con = new HttpConnection("http://"+server+url);
				con.addParameter(name, value);
				con.addParameter("event", evt);
				con.addParameter("iscsignature",SecurityUtil.sign());
				con.addParameter("prd", value.get("prd"));
				WmsResponse response = con.postRequest();
				handleResponse(response);
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
				StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				return response.getData();
			}
			catch(Exception exp)
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
				StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				DistributionManager.refreshAcsCluster();
				retryCount.set(0);
				throw new ACSException(exp.getMessage());
			}
		}
	}

	/**
	 * Streaming variant of doPost that returns a ProgressiveJSONInputStream over the response.
	 * hasRetry starts false, so failures before the status is handled go straight to the caller
	 * without an alternate attempt.
	 */
	public static ProgressiveJSONInputStream doProgressive(String rkey, String url, String name, Object value) throws ACSException{

		String server = null;
		boolean hasRetry = false;
		WmsEvent evt = new WmsEvent();
		evt.putData(name,value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		long startTime = 0L;
		long endTime = 0L;
		try
		{
			server = getServer(rkey);
			startTime = System.currentTimeMillis();
			HttpConnection con = new HttpConnection("http://"+server+url);
			con.addParameter(name, value);
			con.addParameter("event",evt);
			con.addParameter("iscsignature",SecurityUtil.sign());
			con.addParameter("prd", ConfManager.getPrd());
			InputStream inStream = con.getStream();
			byte[] b = new byte[1024];
			int statusCode = con.getStatusCode();
			if(statusCode != 200){
				String data = "";
				int length = 0;
				// The error body is read in 1024-byte chunks until read returns 0 or -1 and
				// decoded with the platform default charset. It is then thrown whether or not
				// viewHandler succeeds.
				while((length=inStream.read(b)) > 0)
				{
					data = data + new String(b, 0, length);
				}
				inStream.close();
				try
				{
					AcsActionManager.viewHandler(name, value, data);
				}
				catch(Exception e)
				{
					LOGGER.info("SM-->[ACSAPI][EXCEPTION] Abstract view Handle error, EX :: "+e.getMessage() );
				}
				throw new ACSException(data);
			}
			ProgressiveJSONInputStream prog = null ;
			// With the progressive interceptor enabled, prog stays null when the path is not an
			// interceptor path, when interceptors are off, or when fillDataStream throws, and null
			// is what the method then returns.
			if( ! ConfManager.hasProgressiveInterceptor() )
			{
				prog = new ProgressiveJSONInputStream(inStream);
			}
			else
			{
				try
				{
					if(interceptorList.contains(url) && ConfManager.hasInterceptor() )
					{
						prog = new ProgressiveJSONInputStream(fillDataStream(value,name, url, inStream));
					}
				}
				catch(Exception e)
				{
					LOGGER.info("SM-->[ACSAPI][EXCEPTION] URL mismatch, EX :: "+e.getMessage());
				}
			}
			hasRetry = handleResponse(con.getStatusCode());
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			return prog;
		}
		catch(Exception e)
		{
			endTime = System.currentTimeMillis() - startTime;
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
			if(!hasRetry)
			{
				throw new ACSException("Unable to dispatch event for "+url+" to server,"+e);
			}
			try
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to connect to server="+server+",retryCount="+retryCount+", trying alternate route : url="+url+" error="+e.getMessage());
				// The alternate attempt has no status check before streaming; any non-200 status
				// makes handleResponse below throw into the inner catch.
				server=DistributionManager.getAlternateServer(server);
				if(retryCount.incrementAndGet() >= 10)
				{
					DistributionManager.refreshAcsCluster();
					retryCount.set(0);
				}
				startTime = System.currentTimeMillis();
				HttpConnection con = new HttpConnection("http://"+server+url);
				con.addParameter(name, value);
				con.addParameter("event", evt);
				con.addParameter("iscsignature",SecurityUtil.sign());
				con.addParameter("prd", ConfManager.getPrd());
				ProgressiveJSONInputStream prog = null ;

				if( ! ConfManager.hasProgressiveInterceptor() )
				{
					prog = new ProgressiveJSONInputStream(con.getStream());
				}
				else
				{
					try
					{
						if(interceptorList.contains(url) && ConfManager.hasInterceptor() )
						{
							prog = new ProgressiveJSONInputStream(fillDataStream(value,name,url, con.getStream()));
						}
					}
					catch(Exception ex)
					{
						LOGGER.info("SM-->[ACSAPI][EXCEPTION] URL mismatch, EX :: "+ex.getMessage() );
					}
				}
				handleResponse(con.getStatusCode());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, endTime);
				StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				return prog;
			}
			catch(Exception exp)
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo, Error : "+exp.getMessage());
				endTime = System.currentTimeMillis() - startTime;
				StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), url, "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1, endTime);
				StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), url, "HTTP", endTime);
				DistributionManager.refreshAcsCluster();
				retryCount.set(0);
				throw new ACSException(""+exp);
			}
		}
	}
	
	/**
	 * Maps an HTTP status to a retry decision. 202 refreshes the cluster and returns true, 212
	 * returns false, 200 returns true, and any other status throws.
	 */
	private static boolean handleResponse(int statuscode) throws  ACSException
	{
		if(statuscode == 202)
		{
			LOGGER.info("[ACSAPI] VNR --> AC Cluster version mismatch refresh ACS Cluster....");
			DistributionManager.refreshAcsCluster();
			return true;
		}
		else if(statuscode == 212)
		{
			return false;
		}
		else if(statuscode != 200)
		{
			LOGGER.info("Unable to get data, status:" + statuscode);
			throw new ACSException("Unable to get data, status:"+ statuscode);
		}
		return true;
	}
	
	/**
	 * For a 200 whose data is a Hashtable with an opr, routes the reqid to the matching ack
	 * handler. An unknown opr is ignored, and handler errors are logged at FINE and swallowed. A
	 * 202 refreshes the cluster, and any other status throws with the response data as the
	 * message.
	 */
	private static void handleResponse(WmsResponse response) throws ACSException
	{
		LOGGER.fine("[ACSAPI] VNR --> handle ack response : "+response.toString());
		boolean status = false;
		int statuscode = response.getStatusCode();
		if(statuscode == 200)
		{
			try
			{
				if(response.getData() instanceof Hashtable)
				{
					Hashtable ackData = (Hashtable)response.getData();
					// An empty table or one without opr is treated as a plain reply and needs no
					// ack handling.
					if(ackData != null && !ackData.isEmpty() && ackData.containsKey("opr"))
					{
						String opr = (String)ackData.get("opr");
						String reqid = (String)ackData.get("reqid");
						if(opr.equals("eventack"))
						{
							status = handleAcknowledge(reqid);
						}
						else if(opr.equals("eventerror"))
						{
							status = handleError(reqid, new WmsEventError((Hashtable)ackData.get("error")));
						}
						else if(opr.equals("eventrestore"))
						{
							status = handleRestore(reqid, new FailedEvent((Hashtable)ackData.get("fevt")));
						}
						else if(opr.equals("callback")) 
						{
							status = handleCallback(reqid, (String)ackData.get("cbOpr"), (Hashtable) ackData.get("cbData"));
						}
						LOGGER.fine("[ACSAPI] VNR --> Response received, reqid = "+reqid+" opr = "+opr+" status = "+status);
					}
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE, "[ACSAPI] VNR --> exception occured while handling response, resData="+response.toString()+" exp="+e.getMessage(), e);
			}
		}
		else if(statuscode == 202)
		{
			LOGGER.info("[ACSAPI] VNR --> AC Cluster version mismatch refresh ACS Cluster....");
			DistributionManager.refreshAcsCluster();
		}
		else{
			if(response.getData() != null)
				throw new ACSException(""+response.getData());
			else
				throw new ACSException("Unable to get data");
		}
	}

	/**
	 * Builds a fresh event that echoes the incoming reqid, plus prd and any fdk or rKey, and sends
	 * it over WCP. Every failure is only logged.
	 */
	public static void sendEventAckResponseUsingWCP(Hashtable respHash) 
	{
		try
		{
			WmsEvent evt = new WmsEvent();
			String reqid = (String)respHash.get("reqid");
			fillDefaults(evt);
			// Must come after fillDefaults, which sets a newly generated reqid; this overwrites it
			// with the reqid being acknowledged.
			evt.putHeader("reqid", reqid);
			evt.putHeader("prd", ConfManager.getPrd());
			if(respHash.get("fdk") != null)
				evt.putHeader("fdk", (String)respHash.get("fdk"));
			if(respHash.get("rKey") != null)
				evt.setRKey((String)respHash.get("rKey"));
						
			try
			{
				WCPAPIDispatcher.sendData(ConfManager.getWcpPoolName(), 4, HttpDataWraper.getString(evt));
			}
			catch(Exception e)
			{
				LOGGER.log(Level.INFO, "[ACSAPI] VNR --> failed to send event ack response using wcp, reqid="+evt.getHeader("reqid")+", error="+ e.getMessage(), e);	
			}
		}
		catch(Exception exp)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> event ack response error, error="+ exp.getMessage(), exp);	
		}
	}

	/**
	 * Stops timeout tracking and removes the stored event. It returns false only when either step
	 * throws.
	 */
	public static boolean handleAcknowledge(String reqid)
	{
		try
		{
			LOGGER.info("[ACSAPI] AK--> acknowledged received, reqid = "+reqid);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in handleAcknowledge, reqid="+reqid+", error="+ e.getMessage(), e);	
			return false;
		}
	}
	/**
	 * Same cleanup as handleAcknowledge; the status is only logged.
	 */
	public static boolean handleRestoreAcknowledge(String reqid, String status)
	{
		try
		{
			LOGGER.info("[ACSAPI] VNR --> restore acknowledged received, reqid = "+reqid +" status "+status);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in handleRestoreAcknowledge, reqid="+reqid+", error="+ e.getMessage(), e);	
			return false;
		}
	}

	/**
	 * The event is removed before the callback runs, so a callback that throws returns false but
	 * leaves nothing stored for this reqid.
	 */
	public static boolean handleCallback(String reqid, String cbOpr, Hashtable cbData) 
	{
		try
		{
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
			AcsActionManager.callback(cbOpr, cbData);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in handleCallback, reqid="+reqid+", error="+ e.getMessage(), e);	
			return false;
		}
	}
	
	/**
	 * The error is only logged; the event is cleared just as on a successful acknowledgement.
	 */
	public static boolean handleError( String reqid, WmsEventError error )
	{
		try
		{
			LOGGER.info("[ACSAPI] VNR --> ack error received, reqid = "+ reqid+ " error="+error);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in handleError, reqid="+reqid+", error="+ e.getMessage(), e);	
			return false;
		}
	}
	
	/**
	 * Unlike the other handlers, it keeps the stored event. It stamps the reqid on the failed
	 * event and touches the tracker so timeout tracking continues, then starts the restore.
	 * restoreTriggered or restoreCompleted remove the event later.
	 */
	public static boolean handleRestore( String reqid, FailedEvent fe )
	{
		try
		{
			LOGGER.info("[ACSAPI] VNR --> ack restore received, reqid = "+ reqid + " fe="+fe.wrap());
			fe.putHeader("reqid",reqid);
			AcsEventTimeOutListener.TRACKER.touch(fe);
			AcsActionManager.restore(fe);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in handleRestore, reqid="+reqid+", error="+ e.getMessage(), e);	
			return false;
		}
	}	
	
	/**
	 * Ends tracking for a reqid whose restore has begun; errors are logged only.
	 */
	public static void restoreTriggered(String reqid)
	{
		try
		{
			LOGGER.info("[ACSAPI] VNR --> ack restore triggred reqid = "+reqid);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in restore trigger, reqid="+reqid+", error="+ e.getMessage(), e);	
		}
	}

	/**
	 * Same cleanup as restoreTriggered, with its own log text on failure.
	 */
	public static void restoreCompleted(String reqid)
	{
		try
		{
			LOGGER.info("[ACSAPI] VNR --> ack restore triggred reqid = "+reqid);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "[ACSAPI] VNR --> exception in restoreCompleted, reqid="+reqid+", error="+ e.getMessage(), e);	
		}
	}

	public static String getServer(String rkey)
	{
		return DistributionManager.getServer(rkey);
	}
	
	/**
	 * Each call generates a new reqid, so calling it again on an event replaces its identity.
	 * ackversion is "2" only when opr is non-null and contains "restore", otherwise "1".
	 */
	private static void fillDefaults(WmsEvent evt) throws ACSException
	{
		evt.putHeader("reqid", ""+AcsRequestIDGenerator.getUniqueId());
		evt.putHeader("reqTime", ""+System.currentTimeMillis());
		evt.putHeader("srcwnet", ConfManager.getLocalServer());

		if(evt.getOpr() != null && evt.getOpr().contains("restore"))
			evt.putHeader("ackversion", ACKVER);
		else
			evt.putHeader("ackversion", "1");
		if(ConfManager.getContext() != null)
			evt.putHeader("context", ConfManager.getContext());
	}

	/**
	 * WCP counterpart of fillDefaults: it adds the signature as a parameter and the id, source and
	 * time headers, but no ackversion.
	 */
	private static void fillDefaults(WCPRequest request) throws Exception
	{
		String iscsignature = SecurityUtil.sign();
		request.addParam("iscsignature",iscsignature);
		request.addHeader("reqid", ""+AcsRequestIDGenerator.getUniqueId());
		request.addHeader("srcwnet", ConfManager.getLocalServer());
		request.addHeader("reqTime", Long.toString(System.currentTimeMillis()));
		if(ConfManager.getContext() != null)
			request.addHeader("context", ConfManager.getContext());	
	}
	
	/**
	 * Runnable that posts one event to /process on the server for its rkey. The event is dropped
	 * when no server is known, and a failure gets one alternate attempt. Errors are logged and
	 * counted, never thrown.
	 */
	static class AcsRequestExecutor implements Runnable
	{
		private WmsEvent event = null;
		public AcsRequestExecutor(WmsEvent evt)
		{
			event = evt;
		}
		public void run()
		{
			String server = null;
			try
			{
				LOGGER.fine("[ACSAPI] VNR --> dispatching event "+event);
				server=getServer(event.getRKey());
				if(server == null)
				{
					LOGGER.info("[ACSAPI] VNR --> event dropped as no acs server available "+event);
					return;
				}
				HttpConnection con = new HttpConnection("http://"+server+"/process");
				con.addParameter("event", event);
				WmsResponse response = con.postRequest();
				// The reply can carry an acknowledgement, which settles the pending event through
				// the handlers above.
				handleResponse(response);
				StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+event.getOpr(), "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1);
			}
			catch(Exception e)
			{
				LOGGER.info("[ACSAPI] VNR --> Unable to dispatch the event to server="+server+",retryCount="+retryCount+", trying alternate route, reqid="+event.getHeader("reqid")+" opr="+event.getOpr()+" rkey="+event.getRKey()+" error="+e.getMessage());
				try
				{
					server=DistributionManager.getAlternateServer(server);
					if(retryCount.incrementAndGet() >= 10)
					{
						DistributionManager.refreshAcsCluster();
						retryCount.set(0);
					}
					HttpConnection con = new HttpConnection("http://"+server+"/process");
					con.addParameter("event", event);
					WmsResponse response = con.postRequest();
					handleResponse(response);
					StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+event.getOpr(), "HTTP", "SUCCESS", ""+ConfManager.getLocalServer(), 1);
				}
				catch(Exception exp)
				{
					LOGGER.info("[ACSAPI] VNR --> Unable to dispatch the message, server="+server+" reqid="+event.getHeader("reqid")+" opr="+event.getOpr()+" rkey="+event.getRKey()+" error="+exp.getMessage());
					StatsManager.addData("acsapi_async_calls", ""+ConfManager.getPrd(), ""+event.getOpr(), "HTTP", "FAILURE", ""+ConfManager.getLocalServer(), 1);
					DistributionManager.refreshAcsCluster();
					retryCount.set(0);
				}
			}
		}
	}

	//Reset seeds at most once every 10 seconds per pool
	public static void refreshWCPDispatcherSeedsList(String poolName, String context, boolean refreshACSCD){

		// The lock covers the whole refresh, so concurrent callers wait even for other pools. For
		// example, with the last refresh at t=1000, a call at t=8000 returns (7000 < 10000) and
		// one at t=12000 refreshes. A pool's first call records the time before refreshing, so
		// even a failed first refresh blocks calls for 10 s; a later failure leaves the old time,
		// so the next call tries again.
		synchronized (refreshPoolNameMap){
			Long lastRefreshTime = refreshPoolNameMap.get(poolName);
			if(lastRefreshTime == null) {
				refreshPoolNameMap.put(poolName, System.currentTimeMillis());
			} else if((System.currentTimeMillis() - lastRefreshTime) < WCP_SEEDS_REFRESH_INTERVAL) {
				return;	             // return if the last refresh was less than 10 secs ago
			}
			try{
				if(refreshACSCD){
					DistributionManager.refreshAcsCluster();
				}
					StatsManager.setSeedsList();
					refreshPoolNameMap.put(poolName, System.currentTimeMillis());
			} catch (Exception exp) {
				LOGGER.log(Level.SEVERE, "ACSAPIERR--> EXCEPTION while resetting seeds; poolname="+ poolName+ " context="+context, exp);
			}
		}
	}

	/**
	 * Sends a request over the WCP pool and blocks on the future until the reply arrives. A
	 * non-200 code throws with the reply data. A 200 is parsed, optionally rewritten by the
	 * interceptor matching its URI, and returned as a Hashtable.
	 */
	public static Hashtable dispatchWCPPostRequest(WCPRequest request, Object value) throws ACSException
	{
	 	long startTime = System.currentTimeMillis();
		try {
			fillDefaults(request);
			// Set after fillDefaults and before sending, so the timeout applies to this request.
			request.setTimeOut(30);
			WCPFuture future = WCPAPIDispatcher.sendRequest(ConfManager.getWcpPoolName(), request, null);
			WCPResponse response = future.get();		
			if(!response.getResponseCode().equals("200")){
				if(response.getResAsData() != null)
					throw new ACSException(""+response.getResAsData());
				else
					throw new ACSException("Unable to get data");
			}
			Object obj = HttpDataWraper.getObject(response.getResponseData());
			try
			{
				if (interceptorList.contains(request.getURI()) && obj instanceof Hashtable)
				{
					if (ConfManager.hasInterceptor())
					{
						switch (request.getURI())
						{
							case "/view":
								obj = fillViewData(value,"viewinfo", obj);
								break;
	
							case "/getactivity":
								obj = fillActivityData(value,"actinfo", obj);
								break;
							case "/comments":
								obj = fillCommentsData(value,"cmtinfo", obj);
								break;
							default:
								throw new Exception("url not found");
						}
					}
				}
			}
			catch (Exception e)
			{
					LOGGER.info("[ACSAPI][EXCEPTION] AK -->URL mismatch, EX :: "+e.getMessage());
			}
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), request.getURI(), "WCP", "SUCCESS", ""+ConfManager.getLocalServer(), 1, System.currentTimeMillis() - startTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), request.getURI(), "WCP", System.currentTimeMillis() - startTime);
			// A parsed reply that is not a Hashtable throws ClassCastException here; the generic
			// catch below rethrows it as an ACSException carrying its message.
			return (Hashtable) obj;
		}
		catch(ACSException e) {
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), request.getURI(), "WCP", "FAILURE", ""+ConfManager.getLocalServer(), 1, System.currentTimeMillis() - startTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), request.getURI(), "WCP", System.currentTimeMillis() - startTime);
			StringBuffer info=new StringBuffer().append("AK --> [ACSAPI][EXCEPTION][WCP] exception occured while dispatching request by WCPAPIDispatcher uri = ").append(request.getHeader("reqid")).append(request.getURI());
		    LOGGER.log(Level.SEVERE, info.toString(), e);
			throw e;
		}
		catch(Exception e) {
			StatsManager.addData("acsapi_sync_calls",""+ConfManager.getPrd(), request.getURI(), "WCP", "FAILURE", ""+ConfManager.getLocalServer(), 1, System.currentTimeMillis() - startTime);
			StatsManager.addData("acsapi_sync_calls_dispersion",""+ConfManager.getPrd(), request.getURI(), "WCP", System.currentTimeMillis() - startTime);
			LOGGER.log(Level.SEVERE,"AK--> [ACSAPI][EXCEPTION][WCP] exception occured while dispatching request by WCPAPIDispatcher uri = " + request.getURI()+ " reqid= "+ request.getHeader("reqid"), e);
		throw new ACSException(e.getMessage());
		}
	}
}
