/*
 * Sends WmsEvent objects over HTTP to a WMS server, either queued on a caller-supplied thread pool
 * or posted synchronously with the response data returned. Every dispatch path first stamps the
 * event with the current route path and a product id chosen by useWmsPrd, then copies request and
 * action ids from NRSThreadLocal and clears it. RequestExecutor then builds the connection on a
 * pool thread, adding headers, proxy, the event and a signature. It either posts the request or
 * streams an image body in chunks. Failed pub/sub requests are handed to PubSubApi for retry.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.exception.WMSException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is for WMS internal usage only
 */
public class Dispatcher {

	private static Logger logger = Logger.getLogger(Dispatcher.class.getName());


	/**
	 * Overloads without useWmsPrd pass false, so the event carries ConfManager.getProductId()
	 * rather than the WMS product id.
	 */
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,WmsEvent evt){
		dispatch(reqpoolex,ip,evt,false);
	}
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,WmsEvent evt, boolean useWmsPrd){
		// Route, product id and additional info are set here on the caller's thread, before the
		// event is handed to the pool.
		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(evt);
		RequestExecutor reqex = new RequestExecutor(ip,evt);
		// Returns as soon as the task is queued; send failures only show up in RequestExecutor's
		// log and, for pub/sub requests, in a retry.
		reqpoolex.execute(reqex);
	}	
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,String url,WmsEvent evt){
		dispatch(reqpoolex,ip,url,evt,false);
	}
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,String url,WmsEvent evt, boolean useWmsPrd){

		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(evt);
		RequestExecutor reqex=new RequestExecutor(ip,url,evt);			
		reqpoolex.execute(reqex);
		
	}	
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip, String url, HashMap<String, String> headers,WmsEvent evt){
		dispatch(reqpoolex,ip,url,headers,evt,false);
	}
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip, String url, HashMap<String, String> headers,WmsEvent evt,boolean useWmsPrd){

		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(evt);
		RequestExecutor reqex=new RequestExecutor(ip,url,headers,evt);			
		reqpoolex.execute(reqex);
		
	}	
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,HashMap<String, String> headers,WmsEvent evt){
		dispatch(reqpoolex,ip,headers,evt,false);
	}
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,HashMap<String, String> headers,WmsEvent evt,boolean useWmsPrd){
		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(evt);
		RequestExecutor reqex = new RequestExecutor(ip,headers,evt);
		reqpoolex.execute(reqex);
	}	
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,HashMap<String, String> headers,WmsEvent evt,byte[] userimage,String url){
		dispatch(reqpoolex,ip,headers,evt,userimage,url,false);
	}
	
	public static void dispatch(ThreadPoolExecutor reqpoolex,String ip,HashMap<String, String> headers,WmsEvent evt,byte[] userimage,String url,boolean useWmsPrd){
		
		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(evt);
		RequestExecutor reqex = new RequestExecutor(ip,headers,evt,url,userimage);
		reqpoolex.execute(reqex);
	}	
	
	public static Object dispatchNow(String ip,WmsEvent event,String url) throws WMSException{
       return dispatchNow(ip,event,url,false);
    }

	/**
	 * Unlike dispatch, posts on the calling thread with no custom headers and returns the response
	 * data; if the signature lookup fails it is logged and the request goes without it.
	 */
	public static Object dispatchNow(String ip,WmsEvent event,String url, boolean useWmsPrd) throws WMSException{
        HttpConnection con = new HttpConnection(WMSUtil.formURL(ip)+"/"+url);
		event.updateRoute(DistributionManager.getRoutePath());
		event.putData("prd", useWmsPrd?ConfManager.getWmsProductId():ConfManager.getProductId());
		setAdditionalInfo(event);

        con.setProxy(WmsProxyManager.getProxy());
        con.addParameter("event",event);
		try{
			con.addParameter("iscsignature",CommonIamUtil.getISCSignature());
		}catch(Exception ex){
			logger.info("Exception while getting isc signature "+ex.getMessage());
		}

        WmsResponse response = con.postRequest();
        return response.getData();

    }

    /**
     * Acts only when NRS thread-local support is enabled, copying non-null request and action ids
     * into the event and then clearing NRSThreadLocal, so a later dispatch from the same thread
     * carries no ids; it also clears on error.
     */
    public static void setAdditionalInfo(WmsEvent event){
        try{
            if(ConfManager.isNRSThreadLocalEnabled()){
                String requestId = NRSThreadLocal.getRequestId();
                String actionId = NRSThreadLocal.getActionId();
                if(requestId != null){
                    event.putData("requestid", requestId);
                }
                if(actionId != null){
                    event.putData("actionid", actionId);
                }
                NRSThreadLocal.clear();
            }
        }catch(Exception e){
            logger.info("Exception while Adding Additional Info "+e.getMessage());
            NRSThreadLocal.clear();
        }
    }

	/**
	 * Runnable run on the pool; url defaults to "route" for constructors that take none, while
	 * headers and userimage stay null unless given.
	 */
	static class RequestExecutor implements Runnable{

		private String ip = null;
		private String url = "route";
		private java.util.HashMap<String,String> headers = null;
		private WmsEvent event =null;
		private byte userimage[];

		public RequestExecutor(String ip,WmsEvent evt){
			this.event = evt;
			this.ip = ip;
		}
		
		public RequestExecutor(String ip,String url,java.util.HashMap<String,String> headers,WmsEvent evt){
			this.event = evt;
			this.url = url;
			this.headers = headers;
			this.ip = ip;
		}
		
		public RequestExecutor(String ip,String url,WmsEvent evt){
			this.event = evt;
			this.url = url;
			this.ip = ip;
		}

		public RequestExecutor(String ip,java.util.HashMap<String,String> headers,WmsEvent evt){
			this.event = evt;
			this.headers = headers;
			this.ip = ip;
		}

		public RequestExecutor(String ip,java.util.HashMap<String,String> headers,WmsEvent evt,String url,byte[] userimage){
			this.event = evt;
			this.url = url;
			this.headers = headers;
			this.userimage = userimage;
			this.ip = ip;
		}

		public void run(){
			try{
				HttpConnection con = new HttpConnection(WMSUtil.formURL(ip)+"/"+url);

				if(this.headers!=null){
					Iterator it = this.headers.keySet().iterator();
					while(it.hasNext()){
						String header = (String)it.next();
						con.addHeader(header,this.headers.get(header));
					}
				}
				
				con.setProxy(WmsProxyManager.getProxy());
				con.addParameter("event",this.event);
				try{
					con.addParameter("iscsignature",CommonIamUtil.getISCSignature());
				}catch(Exception ex){
					logger.info("Exception while getting isc signature "+ex.getMessage());
				}
				// A non-empty image replaces postRequest with a streaming connection whose
				// octet-stream body has the image's exact length.
				if(userimage != null && userimage.length != 0){
					try{
						// Oversized images are logged and abandoned through a bare exception
						// caught just below, so nothing is sent and no pub/sub retry happens.
						if( userimage.length > ConfManager.getMaxHttpUserImageSize() ){
							logger.info("max userimage size exceeded: callid "+this.event.getData("callid")+" userid "+this.event.getData("userid")+" length "+userimage.length);
							throw new Exception();
						}
						con.addHeader("x-streammode","1");
						con.addHeader("content-type","application/octet-stream"); //no i18n
						HttpURLConnection urlconnect = con.getStreamingConnection(true,userimage.length);
						// Read and connect timeouts are 10 s and 5 s; a timeout is caught below as
						// SocketTimeoutException and only logged.
						urlconnect.setReadTimeout(10000);
						urlconnect.setConnectTimeout(5000);
						try{
						OutputStream os = urlconnect.getOutputStream();
						// Writes the image in chunks of the configured buffer size, shortening the
						// last chunk; e.g. 2500 bytes with len 1000 writes 1000, 1000, then 500.
						int len = ConfManager.getUserImageBufferSize();
						for(int sourceposition=0;sourceposition<userimage.length;sourceposition+=len){
							if(sourceposition+len>userimage.length){
								len = userimage.length - sourceposition;
							}
							os.write(userimage,sourceposition,len);
							os.flush();
						}
						os.close();
					
						// The response is read to the end and discarded, so the exchange completes
						// before the reader closes.
						BufferedReader bufferreader=new BufferedReader(new InputStreamReader(urlconnect.getInputStream()));
						String string=null;
						while( (string = bufferreader.readLine()) !=null ) {
							string.getBytes();
						} // end of while
						bufferreader.close();
						}catch(Exception ioe){
							// On any failure while writing or reading, the connection is dropped
							// before rethrowing to the catches above.
							urlconnect.disconnect();
							throw ioe;
						}
					}
					catch(SocketTimeoutException e){
						logger.log(Level.SEVERE,"Timeout occured while sending userimage ",e.getMessage());
						logger.info("Timeout occured while sending userimage: callid "+this.event.getData("callid")+" userid "+this.event.getData("userid"));
					}
					catch(Exception e){
						logger.log(Level.SEVERE,"Exception in userimage ",e);
					}
				}
				else{
					con.postRequest();
				}
			}catch(Exception e){
				// Errors from building the connection or from postRequest land here, while image
				// errors are caught earlier; media requests log call and user ids instead of the
				// whole event.
				if(isZVPMediaReq(this.headers)){
					logger.log(Level.SEVERE,"Unable to dispatch the message to "+ip+" callid "+(event!=null?event.getData("callid"):"NA")+" userid "+ (event!=null?event.getData("userid"):"NA")+" error ",e);
				}
				else{
					logger.log(Level.SEVERE,"Unable to dispatch the message to "+ip+" event "+event+" error ",e);
				}
				if(isPubSubReq(this.headers, ip, event)){
					PubSubApi.retryPubSubReq(ip, url, headers, event);
				}
			}
		}
	}

	/**
	 * A request counts as pub/sub when header X-AWSEngine equals "2" and a PubSubApi handler is
	 * set; ip and event are not consulted.
	 */
	private static boolean isPubSubReq(java.util.HashMap<String,String> headers, String ip, WmsEvent event){
		return (headers != null && headers.get("X-AWSEngine") != null && headers.get("X-AWSEngine").equals("2") && PubSubApi.getHandler() != null);
	}

	/**
	 * Only the presence of the is_zvp_media_api header matters, not its value.
	 */
	private static boolean isZVPMediaReq(java.util.HashMap<String,String> headers){
		return headers!=null && headers.get("is_zvp_media_api") !=null;
	}

}
