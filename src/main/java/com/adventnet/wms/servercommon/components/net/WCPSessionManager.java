/*
 * Keeps the server side of WCP sessions and routes traffic over them. Incoming data, notify, meta,
 * forward and request packets go to registered listeners and servlets. Control, meta, notify,
 * response and callback packets go back out over session connections. All state is static.
 * newUriMap nests uri, source, remote ip, pool name and sid down to the time the sid registered,
 * sidConnMap holds each sid's connection, and each uri's reqSourceMap indexes sids by request
 * source. initialize must run before anything else. registerStream and unRegisterStream keep these
 * maps in step, and for the "api" uri they also maintain the product and remote-ip tables that
 * callback sends pick targets from.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBResponseHandler;
import com.adventnet.wms.servercommon.components.net.servlet.WCPSrvResponseDispatcher;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPCBReqTimeOutListener;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wcp.common.WCPData;
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.WCPFilterResponse;
import com.zoho.wms.wcp.common.WCPRequestInfo;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.ListOrderedMap;
public class WCPSessionManager 
{
	
   private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
   
   
   /**
    * Becomes true only at the end of a successful initialize and is never reset. Most entry points
    * test it first, then record an error and return, return -1 or throw.
    */
   private static boolean initialized = false;
   

   /**
    * Null until initialize. The key is the connection uri; the code itself uses "api", "idb" and
    * "srv". Each value holds overAllMap (source, then remote ip, then pool name, then sid mapped
    * to its registration time in ms) and reqSourceMap (request source mapped to a sorted
    * sid-to-time map). Uri entries are added on first registration and never removed.
    */
   private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;
	
   /**
    * One entry per registered sid. registerStream puts it and a successful unRegisterStream
    * removes it. Every send path looks the sid up here, and a sid missing from this map counts as
    * "no valid session".
    */
   private static Hashtable<String,WCPConnection> sidConnMap = null;
   
   /**
    * Data listener for each context. processDataPackets, returnErrorMsg and handleForward dispatch
    * through it. Registering the same context again replaces the earlier listener.
    */
   private static Hashtable<String, WCPListener>  listenerMap = new Hashtable<String, WCPListener>();
   
   /**
    * Notify listener for each context, used only by processNotifyPackets. A later registration for
    * the same context replaces the earlier one.
    */
   private static Hashtable<String, WCPCBListener>  cbListenerMap = new Hashtable<String, WCPCBListener>();
   
   /**
    * Maps a request id to the response id it must be answered on. The handleWCPRequest overloads
    * put the entry before dispatch and remove it unless the servlet finished with "Success".
    * sendResponsePacket removes it when the answer goes out.
    */
   private static Hashtable<String,String> requestIdMap = null;
   
   /**
    * Client sid to server sid. setServerSessionId skips a null client sid and getServerSessionId
    * returns null for one.
    */
   private static Hashtable<String,String> serverSidMap = new Hashtable<String,String>();
   
   /**
    * A uri that was never paused or resumed has no entry, and isPaused treats that as not paused.
    */
   private static Hashtable<String, Boolean> uriPauseStatus = new Hashtable<String, Boolean>();
   
   /**
    * Meta listener for each pool name. processMetaPackets silently drops packets for pools with no
    * entry.
    */
   private static Hashtable<String, WCPMetaListener> metaListnerMap = new Hashtable<String, WCPMetaListener>();
   
   /**
    * Per-thread flag. Only presence matters: setCVMismatch stores true, getCVMismatch tests for
    * non-null, and clearCVMismatch removes it.
    */
   private static ThreadLocal<Boolean> cvMismatchStatus = new ThreadLocal<Boolean>();
   
   /**
    * Upper-cased product mapped to the remote ips that have "api" sessions, in first-registration
    * order. getRemoteIp returns the head of the list. Each list is locked on itself while it is
    * changed.
    */
   private static ConcurrentHashMap<String,List<String>> prdRemoteipMap = null;
   /**
    * Remote ip mapped to that ip's "api" session info, which includes a session counter. The
    * ordered map keeps insertion order, so getRemoteip(int) can pick an ip by position.
    */
   private static ListOrderedMap<String, APIRemoteIPSessionInfo> remoteIPSessions = null;
   
   /**
    * Optional filter given to initialize. When it is null, every rkey filter, data filter and
    * request filter step is skipped.
    */
   private static WCPFilter wcpFilter = null;
   
   /**
    * Source of callback request ids. Each sendCBRequest takes the current value as its reqId, so
    * the ids run "0", "1", "2", and so on.
    */
   private static AtomicLong wcpCBRequestId = new AtomicLong(0);
   
   /**
    * Pending callback requests, keyed by reqId. An entry leaves the map on a failed write, on a
    * timeout sweep in invalidateWCPCBRequest, or through removeWCPFutureObj.
    */
   private static Hashtable<String, WCPFuture> wcpCBRequestMap ;
   
   /**
    * The list gets one add per "api" registration and one remove per unregistration, so a
    * reqSource appears once for each live session. getRandomReqSource therefore favours request
    * sources that hold more sessions.
    */
   private static Hashtable<String,ArrayList<String>> prdReqSourceMap ; // key - lower-cased source
                                                                              //value- reqSources
   
   private static WCPCBResponseHandler cbResponseHandler = new WCPCBResponseHandler(
   WCPConfManager.getWCPHome()+"cbresponse"+File.separator, "cbresponse",1000);
   
   
   /**
    * Set once by registerSessionListener. Only "api" streams trigger its onConnect and onClose
    * calls.
    */
   private static WCPSessionListener sessionListener = null;
   
   /**
    * Set once by registerBundleValidator. When present, servlet lookup in handleWCPRequest may
    * switch to a servlet mapped as "bundle/uri".
    */
   private static WCPBundleValidator bundleValidator = null;
   
   /**
    * Uri, then source, then that source's BlockInfo. addBlockInfo and removeBlockInfo change it
    * and doBlock reads it.
    */
   private static ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>> blockInfo = new ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>>();
   /**
    * Data and request entry points call doBlock only while this is true, so no block lookups
    * happen when nothing is blocked. addBlockInfo sets it, and removeBlockInfo clears it once
    * blockInfo is empty.
    */
   private static boolean isBlocked=false;
   /**
    * Used only by getRandomReqSource to choose among a source's request sources.
    */
   public static SecureRandom random = new SecureRandom();
   /**
    * Created in initialize and null before it. Listener timing, servlet-not-found, and callback
    * timeout stats go through it.
    */
   private static WCPStats wcpStats=null;
   
   
	
   public static boolean initialize() throws Exception
   {
	   // Initializes with no filter and no servlet mapping files.
	   return initialize( (WCPFilter) null );
   }
   
   public static boolean initialize(String xmlFiles) throws Exception
   {
	   // Initializes with the given servlet mapping files and no filter.
	   return initialize( (WCPFilter) null, xmlFiles );
   }
   
   public static boolean initialize(WCPFilter filter) throws Exception
   {
	   // Initializes with the given filter and a null xmlFiles value for the servlet mapper.
	   return initialize( filter,null);
   }
   
   
   /**
    * Returns false and changes nothing when already initialized. Otherwise it allocates the shared
    * maps, initializes the servlet mapper, registers the "wcpapi" rebalancer, stores the filter
    * and starts the callback response handler. The flag is set only after all of this, so guarded
    * entry points never see it true while the maps are still null. An exception from the mapper or
    * the handler leaves the flag false.
    */
   public static boolean initialize(WCPFilter filter, String xmlFiles ) throws Exception
   {
       if(initialized)
       {
           logger.info("HB--> WCPSessionManager already Initialized.");
           return false;
       }
			
       newUriMap           = new Hashtable<String, NewWCPServerSessionMap>();
       sidConnMap          = new Hashtable<String, WCPConnection>();
       requestIdMap        = new Hashtable<String,String>();
       prdRemoteipMap      = new ConcurrentHashMap<String,List<String>>();
       // The ordered map keeps ips in insertion order, which getRemoteip(int) relies on. The
       // synchronized inner map serialises calls into it.
       remoteIPSessions    = ListOrderedMap.listOrderedMap(Collections.synchronizedMap(new ListOrderedMap()));
       wcpStats            = new WCPStats("WCPSessionManager","WCPSessionManager");
           
       WCPServletMapper.initialize(xmlFiles);
       // Registered under "wcpapi", the same key used by the increment, decrement and addApiHits
       // calls throughout this class.
       AbsAutoReBalancer.register("wcpapi", new WCPApiHitsReBalancer());

       wcpFilter = filter;	     
       wcpCBRequestMap = new Hashtable<String,WCPFuture>();
       prdReqSourceMap = new Hashtable<String,ArrayList<String>>();
       // Started once here. From then on, receiveCBResponse queues callback response packets to
       // it, keyed by request source.
       cbResponseHandler.start();
       initialized = true;
       logger.info("[WCPSessionManager - Initilized!!]");
       
       return true;
   }
   
   
   public static void setCBResponseHandlerPoolSize(int corePoolSize,int maximumPoolSize)
   {
	   // Passes the sizes to the callback response handler, which exists from class load, so this
	   // works before initialize as well.
	   cbResponseHandler.setPoolSize(corePoolSize,maximumPoolSize);
   }
   
   
   /**
    * Returns the stored flag for the uri. Once pauseDataStream or resumeDataStream has run for
    * that uri, the stored value decides the answer.
    */
   public static boolean isPaused(String uri)
   {
   	   if(uriPauseStatus.containsKey(uri))
   	   {
           logger.info("HB--> uriPauseStatus, uri="+uri+" uriPausedStatusMap="+uriPauseStatus);
           logger.log(Level.INFO,"HB--> uriPauseStatus, uri={0} uriPausedStatusMap={1}", new Object[]{uri, uriPauseStatus});
   		   return uriPauseStatus.get(uri);
   	   }
  	   return false;
   }
   
   public static int pauseDataStream(String uri) throws Exception
   {
   	   // The pause is recorded before any packet is sent, so isPaused reports it even when sending
   	   // fails or throws.
   	   uriPauseStatus.put(uri,true);
   	   
   	   logger.info("HB--> pauseDataStream "+uri+" = "+uriPauseStatus.get(uri));
   	   // For "api" only the flag changes and no control packet is sent; 0 is returned as the
   	   // count.
   	   if("api".equals(uri))
   	   {
   		   return 0;
   	   }
   	   
   	   // 1 = pause control packet
   	   return sendControlPacketToAll( 1, uri,null); 
   }
   
   public static int resumeDataStream(String uri) throws Exception
   {
  	   // The resume is recorded before sending, which mirrors pauseDataStream.
  	   uriPauseStatus.put(uri,false);
	   
  	   logger.info("HB--> resumeDataStream "+uri+" = "+uriPauseStatus.get(uri));
   	   // As in pauseDataStream, "api" streams only have their flag changed and 0 is returned.
   	   if("api".equals(uri))
   	   {
   		   return 0;
   	   }
   	   
  	   // 2 = resume control packet
  	   return sendControlPacketToAll( 2, uri,null);
   }
      
   
   
  

   /**
    * The first non-null listener wins. Later registrations return false and leave it in place, and
    * a null listener is rejected with false.
    */
   public static boolean registerSessionListener(WCPSessionListener sessionlistener)
   {
	   if(sessionlistener==null)
	   {
		   logger.info("WCPERR--> sessionlistener is null");
		   return false;
	   }
	   else
	   {
		   if(sessionListener==null)
		   {
			   sessionListener = sessionlistener;
			   logger.info("HB--> sessionListener registered successfully");
			   return true;
		   }
		   logger.info("WCPERR--> registering sessionlistener failed, Already Registered.");
		   return false;
	   }
   }
   
   
   /**
    * Stores the listener for the pool, replacing any earlier one. Returns false, without storing,
    * when either argument is null.
    */
   public static boolean registerMetaListener(String poolName, WCPMetaListener metaListener) throws Exception
   {
      if ( metaListener != null )
      {
         if ( poolName != null )
         {
            metaListnerMap.put(poolName, metaListener);
         }
         else
         {
        	logger.info("WCPERR--> registerMetaListener failed. poolName is null.");
            return false;
         }
      }
      else
      {
    	logger.info("WCPERR--> registerMetaListener failed. metaListener is null.");
         return false;
      }		
	   
      logger.info("[WCPSessionManager][NewMetaListener Registered]["+metaListener+"]");
      return true;
	
   }
   
   /**
    * Stores the data listener for the context, replacing any earlier one. Returns false when
    * either argument is null.
    */
   public static boolean registerListener( String context, WCPListener listener ) throws Exception
   {
      if ( listener != null )
      {
         if ( context != null )
         {
            listenerMap.put(context, listener);
            logger.info("[WCPSessionManager][NewListener Registered]["+context+"]");
            return true;
         }
         else
         {
        	logger.info("WCPERR--> registerListener failed. context is null.");
         }
      }
      logger.info("WCPERR--> registerListener failed. listener is null.");
      return false;
   }

   
   

   /**
    * Stores the notify listener for the context, replacing any earlier one. Returns false when
    * either argument is null.
    */
   public static boolean registerCBListener( String context, WCPCBListener cbListener ) throws Exception
   {
       if ( cbListener != null )
       {
          if ( context != null )
          {
             cbListenerMap.put(context, cbListener);
             logger.info("[WCPSessionManager][New CBListener Registered]["+context+"]");
             return true;
          }
          else
          {
        	 logger.info("WCPERR--> registerCBListener failed. context is null.");
          }
       }
       logger.info("WCPERR--> registerCBListener failed. cbListener is null.");
       return false;
   }
   
   


   /**
    * Records a new session under uri, source, ip and pool, maps its sid to the connection, and
    * indexes it under reqSource. For the "api" uri it also updates the remote-ip tables and
    * notifies the session listener. It is synchronized on the class, so it never overlaps
    * unRegisterStream or the other synchronized senders. It throws before initialize and otherwise
    * returns true.
    */
   public static synchronized boolean registerStream( String reqSource, String uri, String source, String ip, String poolName, String context, String sid, WCPConnection conn) throws Exception
   {
      if ( !initialized )
      {
         StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1);
         throw new Exception( "WCPSessionManager Not Initialized. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid );
      }

      // A live connection already held for this sid is only logged. The put below replaces it.
      if( sidConnMap.get(sid)!=null && sidConnMap.get(sid).isAlive() )
      {
        logger.log(Level.WARNING,"ServerSessionId has been already registered, removing existing connection. uri={0} source={1} ip={2} poolName={3} context={4} sid={5} conn={6}", new Object[]{uri, source, ip, poolName, context, sid, sidConnMap.get(sid)});
      }
      
      // Stored as the sid's value in both maps. unRegisterStream reads it back to log the session
      // lifetime, and it also times the registration for stats.
      long sidInTime = System.currentTimeMillis();
      if ( !newUriMap.containsKey(uri) )
      {
          newUriMap.put( uri, new NewWCPServerSessionMap() );
      }
      NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
      
      if( !serverSessionMap.overAllMap.containsKey(source) )
      {
    	  serverSessionMap.overAllMap.put(source, new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long> > >());
      }
      
      if( !serverSessionMap.overAllMap.get(source).containsKey(ip) )
      {
    	  serverSessionMap.overAllMap.get(source).put(ip, new ConcurrentHashMap<String, ConcurrentHashMap<String, Long> >());
      }
      
      try
      {
          // The per-ip lock comes from WCPUtil and is always handed back in the finally below,
          // even when a step inside throws.
          synchronized (WCPUtil.getObjLockForRegister(ip))
          {
            if( !serverSessionMap.overAllMap.get(source).get(ip).containsKey(poolName) )
            {
                serverSessionMap.overAllMap.get(source).get(ip).put(poolName, new ConcurrentHashMap<String, Long>() );
            }
            serverSessionMap.overAllMap.get(source).get(ip).get(poolName).put(sid,sidInTime);

            sidConnMap.put( sid, conn );

            if( !serverSessionMap.reqSourceMap.containsKey(reqSource) )
            {
          	  // The TreeMap copy constructor keeps none of the wrapper's locking. Every access
          	  // therefore synchronizes on the TreeMap itself, as here, in unRegisterStream and in
          	  // firstSid. Its keys stay sorted by sid.
          	  serverSessionMap.reqSourceMap.put(reqSource, new TreeMap<String,Long>(Collections.synchronizedMap(new TreeMap<String,Long>())) );
            }
   
            synchronized (serverSessionMap.reqSourceMap.get(reqSource))
            {
                serverSessionMap.reqSourceMap.get(reqSource).put(sid,sidInTime);
            }
            
            // Only "api" streams feed the product and remote-ip tables that callback sends and the
            // rebalancer depend on.
            if("api".equals(uri))
            {
              // The connection's remote server type serves as the product key, and
              // addAPIRemoteIPInfo upper-cases it.
              addAPIRemoteIPInfo(uri,source,conn.getRemoteServerType(),ip,poolName,sid);
              
              // Keyed by the lower-cased source. The same reqSource is appended once per session,
              // so two sessions from one pool give two entries.
              if(!prdReqSourceMap.containsKey(source.toLowerCase()))
              {
            	  prdReqSourceMap.put(source.toLowerCase(), new ArrayList<String>());
              }
              prdReqSourceMap.get(source.toLowerCase()).add(reqSource);
              
              
              if(sessionListener!=null)
              {
                  // A failing listener is only logged, so the session stays registered.
                  try
                  {
                	  sessionListener.onConnect(source,ip,poolName,context);
                  }
                  catch( Exception e )
                  {
                     logger.log(Level.SEVERE,"Exception in sessionListener onConnect",e);
                  }
              }
              
            }

            logger.info("[WCPSessionManager][NewRegisterStream] uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid+" reqSource="+reqSource);
          }
      }
      finally
      {
          WCPUtil.releaseObjForRegister(ip);
      }
      // Records registration stats with the time spent since sidInTime.
      WCPStats.addServerSessionStats("register", reqSource, uri, source, ip, poolName, context, sid,(System.currentTimeMillis()-sidInTime));
      
      return true;
   }   
   


   /**
    * Removes one session from the nested maps and prunes every level it empties. It throws before
    * initialize, for an unknown uri, or when the sid has no connection. Otherwise it returns true
    * only when the sid sits under the given source, ip and pool; a false result leaves sidConnMap
    * and the api tables unchanged. Synchronization matches registerStream.
    */
   public static synchronized boolean unRegisterStream(String reqSource, String uri, String source, String ip, String poolName, String context, String sid) throws Exception
   {
      if ( !initialized )
      {
         StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1);
         throw new Exception( "WCPSessionManager Not Initialized uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid );
      }

      if( newUriMap.get(uri)==null )
      {
          throw new Exception("URI is not registered. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
      }
	  
      if( sidConnMap.get(sid)==null )
      {
          throw new Exception("ServerSessionId is not registered. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid);
      }
      
      NewWCPServerSessionMap serverSessionMap= newUriMap.get(uri);
      boolean status = false;
      // Stays 0 when the sid is not found, so the lifeTime in the final log line then shows the
      // raw current time.
      long sidInTime = 0l;
	  	  
      long listenerStartTime = System.currentTimeMillis();
      if(serverSessionMap.overAllMap.containsKey(source))
      {
          try
          {
              synchronized (WCPUtil.getObjLockForRegister(ip))
              {
            	  if( serverSessionMap.overAllMap.get(source).containsKey(ip) )
            	  {
            		  if( serverSessionMap.overAllMap.get(source).get(ip).containsKey(poolName) )
                	  {
            			  if( serverSessionMap.overAllMap.get(source).get(ip).get(poolName).containsKey(sid) )
            			  {
            				  // remove returns the time stored at registration, which becomes the
            				  // lifetime start.
            				  sidInTime = serverSessionMap.overAllMap.get(source).get(ip).get(poolName).remove(sid).longValue();
            				  
                              // The pool level is pruned as soon as its last sid goes, so the
                              // senders never walk empty pools.
                              if( serverSessionMap.overAllMap.get(source).get(ip).get(poolName).isEmpty() )
                              {
                                   serverSessionMap.overAllMap.get(source).get(ip).remove(poolName);
                              }
                              // Only the sid leaves the reqSource map. The emptied map stays, and
                              // firstSid returns null for it.
                              if( serverSessionMap.reqSourceMap.containsKey(reqSource) )
                              {
                                  synchronized (serverSessionMap.reqSourceMap.get(reqSource))
                                  {
                                      serverSessionMap.reqSourceMap.get(reqSource).remove(sid);
                                  }
                              }
                              
                              if("api".equals(uri))
                              {
                                // The product is read from the connection here, before the
                                // sidConnMap entry is removed further down.
                                String prd = sidConnMap.get(sid).getRemoteServerType();
                                if(prd != null)
                                {
                                  removeAPIRemoteIpInfo(prd,ip);
                                }
                                else
                                {
                                  logger.info("HBERR--> remoteServerType(prd) is null. remoteIp="+ip);
                                  // This keeps the rebalancer count balanced with the increment
                                  // made at registration, since removeAPIRemoteIpInfo, which would
                                  // decrement it, is skipped here.
                                  AbsAutoReBalancer.decrement("wcpapi");
                                }
                                // Removes one occurrence, matching the single add done for this
                                // session in registerStream.
                                prdReqSourceMap.get(source.toLowerCase()).remove(reqSource);
                                if(prdReqSourceMap.get(source.toLowerCase()).isEmpty())
                                {
                                	prdReqSourceMap.remove(source.toLowerCase());
                                }
                                
                                if(sessionListener!=null)
                                {
                                	try
                                    {
                                		// A failing listener is only logged, and the
                                		// unregistration still completes.
                                		sessionListener.onClose(source,ip,poolName,context);
                                    }
                                    catch( Exception e )
                                    {
                                        logger.log(Level.SEVERE,"Exception in sessionListener onClose",e);
                                    }
                                }
                              }
                              
                              // The connection entry is removed last, after every lookup above
                              // that needed it.
                              WCPConnection wcpConnection = sidConnMap.remove(sid);
                              wcpConnection = null;
                              status = true;
            			  }
            			  else
            			  {
                              logger.info("SMERR--> sid not found in overAllMap. sid="+sid+" overAllMap="+serverSessionMap.overAllMap);
            			      status = false;
            			  }
            			  // Runs whether or not the sid was found, so an ip map left empty by
            			  // earlier removals is pruned too.
            			  if( serverSessionMap.overAllMap.get(source).get(ip).isEmpty() )
                          {
                              serverSessionMap.overAllMap.get(source).remove(ip);
                          }
                	  }
            		  else
            		  {
            			  logger.info("SMERR--> poolName not found in overAllMap. poolName="+poolName+" overAllMap="+serverSessionMap.overAllMap);
            			  status = false;
            		  }
            		  // Prunes the source level once no ip remains under it.
            		  if( serverSessionMap.overAllMap.get(source).isEmpty() )
                      {
                          serverSessionMap.overAllMap.remove(source);
                      }
            	  }
            	  else
            	  {
            		  logger.info("SMERR--> ip not found in overAllMap. ip="+ip+" overAllMap="+serverSessionMap.overAllMap);
            		  status = false;
            	  }
              }
    	  }
          finally
          {
                WCPUtil.releaseObjForRegister(ip);
          }
      }
      else
      {
          logger.info("SMERR--> source not found in overAllMap. source="+source+" overAllMap="+serverSessionMap.overAllMap);
    	  status = false;
      } 
      // lifeTime is now minus the registration time, for example 90500 - 90000 = 500 ms.
      logger.info("[WCPSessionManager][NewUnRegisterStream] status="+status+" uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" reqSource="+reqSource+" sid="+sid+" lifeTime="+(System.currentTimeMillis()-sidInTime)+"ms");
      // Stats measure this call's own duration, not the session lifetime.
      WCPStats.addServerSessionStats("unregister", reqSource, uri, source, ip, poolName, context, sid,(System.currentTimeMillis()-listenerStartTime));
      return status;
   }
   
   
   /**
    * Counts one more "wcpapi" session for the rebalancer, then records the ip under the
    * upper-cased product. The first session from an ip creates its session info; later ones only
    * increment its counter. Setup is the third "-" field of the source: "a-b-c" gives "c", while
    * "a-b" has no third field, so the index error falls back to "default". Any exception, such as
    * a null product, is logged and swallowed.
    */
   private static void addAPIRemoteIPInfo(String uri,String source,String prd,String remoteip,String poolName,String sid)
   {
     try
     {
       AbsAutoReBalancer.increment("wcpapi");
       prd = prd.toUpperCase();
              
       if( !prdRemoteipMap.containsKey( prd ) )
       {
    	 prdRemoteipMap.put( prd, new ArrayList<String>() );
           
       }
       String setup = null;
       try
       {
       setup = source.split("-")[2];
       }
       catch(Exception e)
       {
		   setup = "default";
	   }
       
	   // Locking the product's list makes the contains check and the add one step when two
	   // registrations race.
	   synchronized( prdRemoteipMap.get( prd ) )
       {
          if( !prdRemoteipMap.get( prd ).contains( remoteip ) )
          {
        	  prdRemoteipMap.get( prd ).add( remoteip );
        	  remoteIPSessions.put(remoteip, new APIRemoteIPSessionInfo(uri,source,poolName,remoteip,sid,prd,setup));
          }
          else
          {
        	  // The ip is already listed, so only its session counter grows; pool, sid and setup
        	  // stay as first recorded.
        	  APIRemoteIPSessionInfo obj = remoteIPSessions.get(remoteip);
        	  obj.incrementSessionsCount();
          }
        
       }
     }
     catch( Exception e )
     {
       logger.log(Level.SEVERE,"ARB-->Exception while adding api remoteip for [prd :" +prd+ "] [uri :" +uri+ "][pool :" +poolName+ "][ip :" +remoteip+ "][sid :" + sid+"]",e);
     }
   }
   
   /**
    * Counts one less "wcpapi" session, then walks the ip's counter down. With more than one
    * session the counter drops by one; at the last session the ip leaves both remoteIPSessions and
    * the product list. An unknown product or ip changes nothing beyond the rebalancer decrement,
    * and exceptions are logged.
    */
   private static void removeAPIRemoteIpInfo(String prd,String remoteip)
   {
     try
     {
    	 AbsAutoReBalancer.decrement("wcpapi");
         prd    = prd.toUpperCase();
         
         if( prdRemoteipMap.containsKey( prd ) )
         {
        	 synchronized( prdRemoteipMap.get( prd ) )
              {
                 if( prdRemoteipMap.get( prd ).contains( remoteip ) )
                 {
                	 // Example: a count of 3 becomes 2 and the ip stays listed; a count of 1
                	 // removes the ip entirely.
                	 if(remoteIPSessions.get(remoteip).getSessionsCount() > 1) 
                     {
                		 remoteIPSessions.get(remoteip).decrementSessionsCount();
                     }
                     else
                     {
                    	 remoteIPSessions.remove(remoteip);
                    	 prdRemoteipMap.get( prd ).remove( remoteip );
                     }						
                 }
                 
                 
              }
         }
       
     }
     catch( Exception e )
     {
       logger.log(Level.SEVERE,"ARB-->Exception while removing remoteip : " +remoteip+ " and prd : " +prd,e);
     }
   }
   
   /**
    * Returns one "remoteIp-avgReceiveTime" string per registered connection. Any exception ends
    * the loop silently, so the list may be partial, and it is logged before being returned.
    */
   public static ArrayList<String> returnConnAvgMsgRcvTime()
   {
	   ArrayList<String> list = new ArrayList<String>();
	   
	   try
	   {   
		   Iterator<String> itr = sidConnMap.keySet().iterator();
		   while( itr.hasNext() )
		   {
			   String key = itr.next();
			   WCPConnection conn = sidConnMap.get(key);
			   
			   list.add(conn.getRemoteIP()+"-"+conn.getAvgMsgRecieveTime());
		   }
	   }
	   catch( Exception e )
	   { 
	   }
	   
	   logger.info("[WCPSessionManager - AvgMsgRcvTime]["+Arrays.toString(list.toArray())+"]");
	   return list;
   }
 
  
   /**
    * Passes an error to the context's data listener and records how long onError took. When
    * uninitialized, it only records an error and returns. With an empty context or no listener it
    * logs a warning. An exception from the listener propagates to the caller.
    */
   public static void returnErrorMsg( String context, String cluster, int dataType, String data, String reason )
   {
      if ( !initialized )
      {
         StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1);
         return;
      }
		
	  	
      if ( !WCPUtil.isNull(context) && listenerMap.get(context) != null )
      {
    	 long currTime = System.currentTimeMillis();
         WCPUtil.printDebugLogs("[WCPSessionManager - returnErrorMsg]["+context+"]["+cluster+"]["+reason+"]");
         listenerMap.get(context).onError(cluster, dataType, data, reason );
         wcpStats.addWCPListenerStats("on_error", cluster, context, (System.currentTimeMillis()-currTime));
      }
      else
      {
    	logger.log(Level.WARNING,"No listener found for given context. context={0}", new Object[]{context});
      }
   }
   
   
   public static void processDataPackets( String context, String source, int dataType, String data)
   { 
	   // Encodes the string with the platform default charset and passes null headers. The byte
	   // overload handles null headers at its product lookup, so the product falls back to the
	   // thread's value.
	   processDataPackets(context, source, dataType, data.getBytes(), null);
   }   
   
   protected static ConcurrentHashMap<String, ConcurrentHashMap<String, BlockInfo>> getBlockInfo(){
	   // Returns the live map, not a copy, so callers see and can change current block state.
	   return blockInfo;
   }


   // ---- from WCPSessionManager.2.java ----








        protected synchronized static boolean removeBlockInfo(String uri, String source, String poolName, String ip) {
                // With neither pool nor ip given, it resets the source's BlockInfo, unblocking it
                // fully. Otherwise it removes the pool and ip pair, the pool, or the ip, whichever
                // was given. It then prunes an empty source, an empty uri, and clears isBlocked
                // once nothing is left. It returns the removal result, or true after a reset, and
                // false when the uri or source is unknown.
                boolean removeStatus = false;
                if (blockInfo.containsKey(uri)) {
                        if (blockInfo.get(uri).containsKey(source)) {
                                // The later if-chain needs a non-empty pool or ip, so after a
                                // reset none of its branches runs and removeStatus stays true.
                                if (CommonUtil.isEmpty(poolName) && CommonUtil.isEmpty(ip)) {
                                        if (!blockInfo.get(uri).get(source).isEmpty()) {
                                                logger.log(Level.INFO, "HB--> force removing blockinfo for source={0} blockinfo={1}",new Object[]{source,blockInfo.get(uri).get(source)});
                                        }
                                        blockInfo.get(uri).get(source).reset();
                                        removeStatus = true;
                                }
                                if (!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri, source, poolName, ip});
                                        removeStatus = blockInfo.get(uri).get(source).removePoolNameAndIp(poolName, ip);
                                } else if (!CommonUtil.isEmpty(poolName)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2}",new Object[]{uri, source, poolName});
                                        removeStatus = blockInfo.get(uri).get(source).removePoolName(poolName);
                                } else if (!CommonUtil.isEmpty(ip)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} ip={2}",new Object[]{uri, source, ip});
                                        removeStatus = blockInfo.get(uri).get(source).removeIp(ip);
                                }

                                // Empty entries are dropped so doBlock stops matching the source
                                // once it holds nothing.
                                if (blockInfo.get(uri).get(source).isEmpty()) {
                                        blockInfo.get(uri).remove(source);
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. remove source={0}",new Object[]{source});
                                }

                                if (blockInfo.get(uri).isEmpty()) {
                                        blockInfo.remove(uri);
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. remove uri={0}",new Object[]{uri});
                                }

                                // This is the only place in removeBlockInfo that clears the flag,
                                // and only when no uri has any block left.
                                if (blockInfo.isEmpty()) {
                                        isBlocked = false;
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. isBlocked={0}",new Object[]{isBlocked});
                                }
                        } else {
                                logger.log(Level.INFO, "HBERR--> removeBlockInfo source not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});
                        }
                } else {
                        logger.log(Level.INFO, "HBERR--> removeBlockInfo uri not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});
                }
                logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});

                return removeStatus;
        }

        /**
         * Creates the uri and source levels on demand, then records the pair, the ip alone, or the
         * pool alone. With neither given, the source's BlockInfo is left empty, and doBlock treats
         * an empty BlockInfo as blocking everything from that source. Always returns true and sets
         * isBlocked.
         */
        protected synchronized static boolean addBlockInfo(String uri, String source, String poolName, String ip) {
                if (!blockInfo.containsKey(uri)) {
                        blockInfo.put(uri, new ConcurrentHashMap());
                }

                if (!blockInfo.get(uri).containsKey(source)) {
                        blockInfo.get(uri).put(source, new BlockInfo(uri,source));
                }

                if (!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)) {
                        blockInfo.get(uri).get(source).addPoolNameAndIp(poolName, ip);
                } else if (!CommonUtil.isEmpty(ip)) {
                        blockInfo.get(uri).get(source).addIp(ip);
                } else if (!CommonUtil.isEmpty(poolName)) {
                        blockInfo.get(uri).get(source).addPoolName(poolName);
                }
                isBlocked = true;
                logger.log(Level.INFO, "HB--> addBlockInfo uri={0} source={1} poolName={2} ip={3}",new Object[]{uri, source, poolName, ip});
                return true;
        }



            /**
             * Delivers a data packet to the context's listener after the block check, the optional
             * rkey filter and the optional data filter. The rkey filter may drop the packet,
             * change its data type, or redirect it to other pools and ips instead of delivering
             * it. Listener failures are only recorded and logged. Request info is set on the
             * thread at the start and always cleared before returning.
             */
            public static void processDataPackets(String context, String source, int dataType, byte[] payloadData, Hashtable<String, String> headers) {
                if (!initialized) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
                    return;
                }
                // Only blocks that match the calling thread's client type, source, pool and ip
                // stop the packet; see doBlock.
                if(isBlocked && doBlock("data")){
                        return;
                }
                try {
                        // A fresh request info per packet; the finally below always clears it.
                        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

                        // An "x-data-prd" header overrides the thread's own product for this
                        // packet. Null headers fall back to the thread's product.
                        String prd = headers == null ? null : headers.get("x-data-prd");
                        if(!CommonUtil.isEmpty(prd)) {
                                WCPThreadLocal.setRequestPrd(prd);
                        } else {
                                WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
                        }

                        // rkey filtering runs only when a filter is installed and headers exist.
                        if(wcpFilter != null && !CommonUtil.isEmpty(headers)) {

                            try{
                                if(headers.containsKey("rkey") || headers.containsKey("rkeys")) {
                                    WCPFilterResponse wcpFilterResponse = null;
                                    // "rkeys" wins over "rkey". It holds a serialized list that
                                    // HttpDataWraper turns back into objects before the filter
                                    // sees it.
                                    if(!WCPUtil.isNull(headers.get("rkeys"))) {
                                        ArrayList<String> rkeys = (ArrayList<String>) HttpDataWraper.getObject(headers.get("rkeys"));
                                        WCPThreadLocal.setRKeys(rkeys);
                                        wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, rkeys, WMSUtil.getInteger(headers.get("x-redirection-count"), 0),headers.get("rpath"));
                                    } else {
                                        if(!WCPUtil.isNull(headers.get("rkey"))) {
                                            WCPThreadLocal.setRKey(headers.get("rkey"));
                                            wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, headers.get("rkey"), WMSUtil.getInteger(headers.get("x-redirection-count"), 0),headers.get("rpath"));
                                        }
                                    }
                                    if(wcpFilterResponse!=null) {
                                        String rpath = null; int redirectionCount = 0;
                                        // A data type from the filter replaces the incoming one
                                        // for both redirected and local delivery.
                                        if(wcpFilterResponse.getDataType() != null ) {
                                            dataType = wcpFilterResponse.getDataType();
                                        }       
                                        if (wcpFilterResponse.isDroppedRequest()) {
                                            WCPStats.wcpFilterFailed("request","New Filter Data",context,source);
                                            logger.fine("SH --> Dropping Data as per the new filter");
                                            return;
                                        }       

                                        // On redirect this server's ip is appended to the
                                        // comma-separated route, and the redirection count grows
                                        // by one. For example, rpath "x" with count 1 becomes
                                        // "x,<serverIp>" with count 2.
                                        if(wcpFilterResponse.doRedirect()) {
                                            if(headers.containsKey("rpath")){
                                                 headers.put("rpath", headers.get("rpath") + "," + WCPConfManager.getServerIp());
                                            } else {
                                                 headers.put("rpath", WCPConfManager.getServerIp());
                                            }
                                            rpath = headers.get("rpath");
                                            redirectionCount = WMSUtil.getInteger(headers.get("x-redirection-count"), 0) + 1;
                                            // Fans out one send per pool and ip pair in the
                                            // filter's map, then returns without local delivery.
                                            if(wcpFilterResponse.getIps() != null) {
                                                Hashtable<String, Set<String>> connectionPoolMap = wcpFilterResponse.getIps();
                                                for(String poolName: connectionPoolMap.keySet()) {
                                                    for(String ip : connectionPoolMap.get(poolName)) {
                                                        WCPData wcpData = new WCPData().setPoolName(poolName).setIp(ip).setDataType(dataType).setData(payloadData).setRPath(rpath).setRkey(headers.get("rkeys")).setRedirectCount(redirectionCount);
                                                        WCPDispatcher.sendData(wcpData);
                                                    }
                                                }
                                                return;
                                            } else if(wcpFilterResponse.getPoolName() != null && wcpFilterResponse.getIp() != null) {
                                                WCPData wcpData = new WCPData().setPoolName(wcpFilterResponse.getPoolName()).setIp(wcpFilterResponse.getIp()).setDataType(dataType).setData(payloadData).setRPath(rpath).setRkey(headers.get("rkey")).setRedirectCount(redirectionCount);
                                                WCPDispatcher.sendData(wcpData);
                                                return;
                                            } else {
                                                // A redirect with neither a target map nor a pool
                                                // and ip is dropped and recorded as missing filter
                                                // parameters.
                                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.MISSING_PARAMS_IN_DATA_FILTER.getErrorCode(), 1L);
                                                logger.log(Level.SEVERE, "WCPERR--> IP or PoolName is not given in filterResponse of doFilterForData.");
                                                return;
                                            }
                                        } else {
                                            // Marks on the thread that the rkey filter let the
                                            // packet through.
                                            WCPThreadLocal.rKeyFilterPassed();
                                        }
                                    }
                                }
                           }  catch (Exception e) {
                                // Any exception inside filtering drops the packet.
                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                                logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter.", e);
                                return;
                           }
                        }


                        // The listener is checked only after filtering, so redirected packets need
                        // no local listener.
                        if (WCPUtil.isNull(context) || listenerMap.get(context) == null) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.LISTENER_NOT_FOUND.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Listener Not Found for the Context={0}", new Object[]{context});
                            return;
                        }

                        long currTime = System.currentTimeMillis();

                        WCPUtil.printDebugLogs("[WCPSessionManager - processDataPackets][" + context + "][" + source + "]");

                        // The text before the first ':' names the source in stats, for example
                        // "host:rest" gives "host".
                        String sourceIp = source.split(":")[0];
                        // Byte-data packets bypass UTF-8 decoding and the data filter. The raw
                        // bytes and their meta-info header go straight to onMessageByte.
                        if(!CommonUtil.isEmpty(headers) && headers.containsKey("x-wcp-byte-data")){
                            try {
                                listenerMap.get(context).onMessageByte(source, dataType, payloadData, headers.get("x-wcp-byte-data-meta-info"));
                            } catch (Exception e) {
                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                                logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessageByte. context=" + context + " soucre=" + source, e);
                            }
                            wcpStats.addWCPListenerStats("on_message",sourceIp ,context,System.currentTimeMillis() - currTime);
                            return ;
                        }

                        String data = null;
                        try {
                            // If decoding fails, data stays null and is still passed to the filter
                            // and the listener.
                            data = new String(payloadData, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            logger.log(Level.SEVERE, "WCPERR--> Error while parsing data. context=" + context + " soucre=" + source, e1);
                        }


                        try {
                            // The data filter can veto delivery by returning false; an exception
                            // from it also drops the packet.
                            if(wcpFilter != null) {
                                    try {
                                            if (!wcpFilter.doFilterForData(context, source, dataType, data)) {
                                                    WCPStats.wcpFilterFailed("data","Old Filter",context,sourceIp);
                                                    return;
                                            }
                                    } catch (Exception e) {
                                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                                            logger.log(Level.SEVERE, "WCPERR--> Error while handling WCPFilter. context=" + context + " soucre=" + source, e);
                                            return;
                                    }
                            }
                            listenerMap.get(context).onMessage(source, dataType, data);

                        } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessage. context=" + context + " soucre=" + source, e);
                        }
                        wcpStats.addWCPListenerStats("on_message",sourceIp ,context,System.currentTimeMillis() - currTime);
                } finally {
                        WCPThreadLocal.clearRequestInfo();
                }

                // Reached only when no return fired inside the try. Dropped, redirected, filtered,
                // byte-data and listener-missing packets add no API hit here.
                if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
                    AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
                }
        }



    /**
     * Does the same work as the byte[] overload, but for a pooled buffer and a WMap. headers must
     * be non-null, because the product lookup reads it directly. There is no byte-data branch: the
     * data filter and the listener receive the buffer itself. Every exit from the try releases
     * payloadData in the finally.
     */
    public static void processDataPackets(String context, String source, int dataType, WByteBuffer payloadData, WMap headers) {

        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }

        // Checked before the buffer is used. This return happens outside the try, so the finally
        // that releases the buffer does not run.
        if(isBlocked && doBlock("data")){
                return;
        }

        try {
                WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

                String prd = (String) headers.get("x-data-prd");
                if(!CommonUtil.isEmpty(prd)) {
                        WCPThreadLocal.setRequestPrd(prd);
                } else {
                        WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
                }

                // The same rkey filtering as the byte[] overload, reading string values out of the
                // WMap.
                if (wcpFilter != null && !CommonUtil.isEmpty(headers)) {
                    try {
                        if (headers.containsKey("rkey") || headers.containsKey("rkeys")) {
                            WCPFilterResponse wcpFilterResponse = null;
                            if (!WCPUtil.isNull((String) headers.get("rkeys"))) {
                                ArrayList<String> rkeys = (ArrayList<String>) HttpDataWraper.getObject((String) headers.get("rkeys"));
                                WCPThreadLocal.setRKeys(rkeys);
                                wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, rkeys, WMSUtil.getInteger((String) headers.get("x-redirection-count"), 0),(String)headers.get("rpath"));
                            } else {
                                if (!WCPUtil.isNull((String) headers.get("rkey"))) {
                                    WCPThreadLocal.setRKey((String) headers.get("rkey"));
                                    wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, (String) headers.get("rkey"), WMSUtil.getInteger((String) headers.get("x-redirection-count"), 0),(String)headers.get("rpath"));
                                }
                            }
                            if (wcpFilterResponse != null) {
                                    String rpath = null; int redirectionCount = 0;
                                    if(wcpFilterResponse.getDataType() != null ) {
                                        dataType = wcpFilterResponse.getDataType();
                                    }       
                                    if (wcpFilterResponse.isDroppedRequest()) {
                                        WCPStats.wcpFilterFailed("request","New Filter Data",context,source);
                                        logger.fine("SH --> Dropping Data as per the new filter");
                                        return;
                                    }       

                                    if(wcpFilterResponse.doRedirect()) {
                                        if(headers.containsKey("rpath")){
                                             headers.put("rpath", headers.get("rpath") + "," + WCPConfManager.getServerIp());
                                        } else {
                                             headers.put("rpath", WCPConfManager.getServerIp());
                                        }
                                        rpath = (String)headers.get("rpath");
                                        redirectionCount = WMSUtil.getInteger((String)headers.get("x-redirection-count"), 0) + 1;
                                        if(wcpFilterResponse.getIps() != null) {
                                            Hashtable<String, Set<String>> connectionPoolMap = wcpFilterResponse.getIps();
                                            for(String poolName: connectionPoolMap.keySet()) {
                                                for(String ip : connectionPoolMap.get(poolName)) {
                                                    // Each redirect target gets its own clone from the
                                                    // WCP pool, because the original buffer is released
                                                    // when this method exits.
                                                    WCPData wcpData = new WCPData().setPoolName(poolName).setIp(ip)
                                                                .setDataType(dataType).setData(WDSUtil.clone(MemPoolAllocator.getWCPPool(), payloadData)).setRPath(rpath).setRkey((String) headers.get("rkeys")).setRedirectCount(redirectionCount);
                                                    WCPDispatcher.sendDataV2(wcpData);
                                                }
                                            }
                                            return;
                                        }
                                        else if(wcpFilterResponse.getPoolName() != null && wcpFilterResponse.getIp() != null) {
                                            // Single-target redirect, again with its own clone of
                                            // the payload.
                                            WCPData wcpData = new WCPData().setPoolName(wcpFilterResponse.getPoolName())
                                                        .setIp(wcpFilterResponse.getIp()).setDataType(dataType).setData(WDSUtil.clone(MemPoolAllocator.getWCPPool(), payloadData)).setRPath(rpath).setRkey((String) headers.get("rkey")).setRedirectCount(redirectionCount);
                                            WCPDispatcher.sendDataV2(wcpData);
                                            return;
                                        } else {
                                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.MISSING_PARAMS_IN_DATA_FILTER.getErrorCode(), 1L);
                                            logger.log(Level.SEVERE, "WCPERR--> IP or PoolName is not given in filterResponse of doFilterForData.");
                                            return;
                                        }
                                    } else {
                                            // Marks on the thread that the rkey filter let the
                                            // packet through.
                                            WCPThreadLocal.rKeyFilterPassed();
                                    }
                            }
                        }
                    } catch (Exception e) {
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter.", e);
                        return;
                    }
                }

                // The listener is checked after filtering, so redirected packets need no local
                // listener.
                if (WCPUtil.isNull(context) || listenerMap.get(context) == null) {
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.LISTENER_NOT_FOUND.getErrorCode(), 1L);
                        logger.log(Level.WARNING, "WCPERR--> Listener Not Found for the Context={0}", new Object[]{context});
                        return;
                }

                long currTime = System.currentTimeMillis();

                WCPUtil.printDebugLogs("[WCPSessionManager - processDataPackets][" + context + "][" + source + "]");

                String sourceIp = source.split(":")[0];

            try {
                    try {
                            if (wcpFilter != null) {
                                // The data filter receives the undecoded buffer; returning false
                                // drops the packet.
                                if (!wcpFilter.doFilterForData(context, source, dataType, payloadData)) {
                                    WCPStats.wcpFilterFailed("data","Old Filter",context,sourceIp);
                                    return;
                                }
                            }
                    } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Error while handling WCPFilter. context=" + context + " soucre=" + source, e);
                            return;
                    }
                    // The listener receives the buffer, which is still released in the finally
                    // after it returns.
                    listenerMap.get(context).onMessage(source, dataType, payloadData);
            }
            catch (Exception e) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessage. context=" + context + " soucre=" + source, e);
            }
            wcpStats.addWCPListenerStats("on_message", sourceIp, context, System.currentTimeMillis() - currTime);
        } finally {
                  // the incoming buffer is pooled; it is released whether or not it was dispatched
                  payloadData.release();
                  WCPThreadLocal.clearRequestInfo();
        }

       // As in the byte[] overload, only packets that reached the listener stage are counted as
       // API hits.
       if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
            AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
       }
    }




   // ---- from WCPSessionManager.3.java ----


	

	private static boolean doBlock(String packetType)
	{
		// Looks up the BlockInfo for the thread's client-type uri and source. It blocks when that
		// BlockInfo is missing or empty, when it lists the thread's pool and ip pair, when it
		// lists the pool with an empty ip set, or when it lists the ip. Each block is counted
		// under packetType. An unknown uri only logs and lets the packet through.
		if(blockInfo.containsKey(WCPThreadLocal.getClientType().getURI())){
			// Source names built by getSource are lower case, so addBlockInfo must be given
			// lower-case sources for a match.
			if(blockInfo.get(WCPThreadLocal.getClientType().getURI()).containsKey(getSource())){
				BlockInfo info=blockInfo.get(WCPThreadLocal.getClientType().getURI()).get(getSource());
				if(info == null || info.isEmpty()){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
				if(info.containsPoolNameAndIp(WCPThreadLocal.getPoolName(),WCPThreadLocal.getRemoteIp())){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
				// A pool listed with an empty ip set blocks every ip of that pool. A listed ip is
				// blocked whatever its pool.
				if((info.containsPoolName(WCPThreadLocal.getPoolName())&& ((HashSet) info.getPoolNameList().get(WCPThreadLocal.getPoolName())).isEmpty()) || info.contansIp(WCPThreadLocal.getRemoteIp())){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
			}
		}
		else{
			logger.log(Level.INFO,"HBERR--> URI Not available");
		}
		return false;
	}

	private static String getSource()
	{
		// API clients are named "apiName-prd" in lower case, for example "Svc" and "PRD" give
		// "svc-prd". Other clients use their remote cluster name in lower case.
		if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API){
			return (WCPThreadLocal.getApiName()+"-"+WCPThreadLocal.getPRD()).toLowerCase();//No I18N
		}
		else{
			return WCPThreadLocal.getRemoteClusterName().toLowerCase();
		}
	}

	/**
	 * Passes a notify payload to the context's notify listener and records its duration. An
	 * exception from the listener propagates and skips the stat. With no initialize, or no
	 * listener, it records an error and returns.
	 */
	public static void processNotifyPackets(String context, String source, String ip,String data)
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		if(WCPUtil.isNull(context) || cbListenerMap.get(context) == null) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CB_LISTENER_NOT_FOUND.getErrorCode(), 1) ;
			logger.log(Level.WARNING, "WCPERR--> CB Listener Not Found for the Context={0}", new Object[]{context});
			return;
		}
		long currTime = System.currentTimeMillis();
		cbListenerMap.get(context).onNotify(source, ip, data);
		wcpStats.addWCPListenerStats("on_notify", source, context, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * Passes a pooled notify buffer to the context's notify listener. The buffer is not released
	 * here.
	 */
	public static void processNotifyPackets(String context, String source, String ip,WByteBuffer data)
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		if(WCPUtil.isNull(context) || cbListenerMap.get(context) == null) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CB_LISTENER_NOT_FOUND.getErrorCode(), 1) ;
			logger.log(Level.WARNING, "WCPERR--> CB Listener Not Found for the Context={0}", new Object[]{context});
			return;
		}
		long currTime = System.currentTimeMillis();
		cbListenerMap.get(context).onNotify(source, ip, data);
		wcpStats.addWCPListenerStats("on_notify", source, context, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * Sends notify data over the sid named by the second ':' field of destination, for example
	 * "ip:sid" or "ip:sid:rest". A non-empty rtcpSid is required, otherwise it throws. It builds a
	 * packet of type 13 with the rtcp sid and a callback packet-type header of 4. Whether the
	 * connection is alive is not checked before writing.
	 */
	public static void sendCBNotifyData(String destination,int dataType, String data, String rtcpSid) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}

		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		if(sid != null) {
			WCPPacket packet = null;
			Hashtable<String, String> headers = null;
			if (!CommonUtil.isEmpty(rtcpSid)) {
				headers = new Hashtable<>();
				packet = WCPPacketizer.getPacketFromData(-1, 13, 0, headers, dataType, data);
				packet.addHeader("x-rtcp-idb-sid",rtcpSid);//NO I18N
				packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(4));
			} else {
				throw new Exception("RTCP Session ID is NULL: "+destination);
			}
			// With no connection for the sid, it records an error and throws rather than
			// returning.
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}

	}

	/**
	 * Sends a notify packet over the sid from destination's second ':' field. A third field
	 * becomes "x-req-source-ip" and switches the packet type from 4 to 13. For example "ip:s1"
	 * sends type 4 with no header, while "ip:s1:a:b" sends type 13 with source ip "a:b", because
	 * the limit of 3 keeps later colons in the last field.
	 */
	public static void sendCBNotifyData(String destination,int dataType, String data) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		String sourceIp = null;
		// A two-field destination has no third element, so the index error is caught and sourceIp
		// stays null.
		try{
			sourceIp = split[2];
		}catch(ArrayIndexOutOfBoundsException e){
		}
		if(sid != null) {
			int packetType = 4;
			Hashtable<String, String> headers = new Hashtable<String, String>();
			if(sourceIp != null){
				packetType = 13;
				headers.put("x-req-source-ip", sourceIp);
			}
			WCPPacket packet = WCPPacketizer.getPacketFromData(-1, packetType, 0, headers, dataType, data);
			// Write errors from writeData propagate to the caller; only a missing connection is
			// turned into an error record.
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
		
	}
	
	/**
	 * Same routing as the string overload, but the headers are a WMap and the data is serialized
	 * into a WCP pool buffer for a V2 packet.
	 */
	public static void sendCBNotifyData(String destination,int dataType, BBDataStructure data) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		String sourceIp = null;
		try{
			sourceIp = split[2];
		}catch(ArrayIndexOutOfBoundsException e){
		}
		if(sid != null) {
			int packetType = 4;
			WMap headers = new WMap();
			if(sourceIp != null){
				packetType = 13;
				headers.put("x-req-source-ip", sourceIp);
			}
			WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, packetType, headers, dataType, data.getByteBuff(MemPoolAllocator.getWCPPool()));
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
		
	}
	
	/**
	 * Routes a prepared callback packet to the session registered under "idb" with reqSource
	 * "idb|<cluster>|<ip>|idbconnpool". The ip comes from the packet's source ip header with any
	 * ":port" part cut off. It does nothing when no "idb" uri is registered. It throws when the
	 * reqSource has no sid or the sid has no connection.
	 */
	public static void sendIDBCBPacket(WCPPacket idbCBPacket)throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String sourceIp = idbCBPacket.getHeader("x-req-source-ip");//NO I18N
		// For example "h:9000" keeps "h". A header without ':' is kept whole.
		sourceIp = sourceIp.split(":")[0];//NO I18N
		String sourceCluster = idbCBPacket.getHeader("x-req-source-cluster");//NO I18N
		StringBuilder reqSource = new StringBuilder();
		reqSource.append("idb");										//NO I18N
		reqSource.append("|");											//NO I18N
		reqSource.append(sourceCluster);
		reqSource.append("|");											//NO I18N
		reqSource.append(sourceIp);
		reqSource.append("|");											//NO I18N
		reqSource.append("idbconnpool");								//NO I18N
		StringBuilder clusterContextIp = new StringBuilder();
		clusterContextIp.append("idbserver-main");						//NO I18N
		clusterContextIp.append("_");									//NO I18N
		clusterContextIp.append("intra_dc");							//NO I18N
		clusterContextIp.append("_");									//NO I18N
		clusterContextIp.append(sourceIp);
		String sid = null;
		if(newUriMap.containsKey("idb")){								//NO I18N
			NewWCPServerSessionMap sessionMap = newUriMap.get("idb");	//NO I18N
			TreeMap<String, Long> map = sessionMap.reqSourceMap.get(reqSource.toString());
			// firstSid picks the smallest sid, so every callback for one reqSource uses the same
			// session while that session exists.
			sid = firstSid(map);
			if(sid == null){
				throw new Exception("No Valid Session Present. sid="+sid+" sidMap="+map+" sessionMap.reqSourceMap="+sessionMap.reqSourceMap+" reqSource="+reqSource.toString());
			}
			if(sidConnMap.containsKey(sid)){
				sidConnMap.get(sid).writeData(idbCBPacket);
			}
			else{
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");//NO I18N
				throw new Exception("No Valid Session Present. sid="+sid+" sidMap="+map);//No I18N
			}
		}
		
	}

	/**
	 * Passes meta data to the listener registered for the pool. Packets for an empty or
	 * unregistered pool are dropped without a record. Listener exceptions are logged, and the
	 * duration is recorded either way.
	 */
	public static void processMetaPackets(String poolName, String source,int dataType, String data) {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		
		if(WCPUtil.isNull(poolName) || !metaListnerMap.containsKey(poolName)  ) {
			return;
		}
		
		long currTime = System.currentTimeMillis();
		try {
			metaListnerMap.get(poolName).onNotification(poolName, source, dataType, data);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "WCPERR--> Error in processMetaPackets. poolName="+poolName+ " source="+source, e);//NO I18N
		}
		wcpStats.addWCPListenerStats("meta", source, poolName, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * Same as the string overload with a pooled buffer, which is not released here.
	 */
	public static void processMetaPackets(String poolName, String source, int dataType, WByteBuffer data) {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		
		if(WCPUtil.isNull(poolName) || !metaListnerMap.containsKey(poolName)  ) {
			return;
		}
		
		long currTime = System.currentTimeMillis();
		try {
			metaListnerMap.get(poolName).onNotification(poolName, source, dataType, data);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "WCPERR--> Error in processMetaPackets. poolName="+poolName+ " source="+source, e);//NO I18N
		}
		wcpStats.addWCPListenerStats("meta", source, poolName, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * Sends the control type to every session of the uri that has a connection, skipping sessions
	 * whose remote ip equals this server's ip. Unlike the meta senders, it does not stop at one
	 * sid per pool. It returns the number of send attempts: -1 before initialize, 0 for an unknown
	 * uri.
	 */
	public static synchronized int sendControlPacketToAll(int controlPacketType, String uri, Hashtable<String, String> headers) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return -1;
		}
		int totalSessions = 0;
		if (newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
			for(String source : serverSessionMap.overAllMap.keySet()) {
				int clusterWiseSidCount = 0;
				for(String ip : serverSessionMap.overAllMap.get(source).keySet()) {
					// Sessions from this server's own ip receive no control packets.
					if(ip.equals(WCPConfManager.getServerIp())){
						continue;
					}
					for(String poolName : serverSessionMap.overAllMap.get(source).get(ip).keySet()) {
						for (String sid : serverSessionMap.overAllMap.get(source).get(ip).get(poolName).keySet()) {
							if (sidConnMap.containsKey(sid)) {
								sendControlPacket(sid, controlPacketType, headers);
								logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" sid="+sid+" controlType="+WCPConstants.CONTROL.getName(controlPacketType));
								// The count includes sids that sendControlPacket skipped because
								// their connection was not alive, since that case returns without
								// throwing.
								totalSessions++;
								clusterWiseSidCount++;
							}
						}
					}
				}
				logger.info("HB--> control packets count for cluster="+source+" count="+clusterWiseSidCount+" controlType="+ WCPConstants.CONTROL.getName(controlPacketType)+" totalSessionSent="+totalSessions);
			}
		}
		if(totalSessions == 0) {
			logger.info("HB--> No sessions found. [Control] uri="+uri+" Control PacketType="+WCPConstants.CONTROL.getName(controlPacketType));
		}
		return totalSessions;
	}

	public static void sendControlPacket(String sid, int controlPacketType) throws Exception {
		// Sends with no extra headers.
		sendControlPacket(sid, controlPacketType, null);
	}
	
	/**
	 * Writes a control packet of type 5 whose data type is the control type and whose body is
	 * "control-data". WDS connections get a V2 packet with the headers copied into a WMap; others
	 * get a Hashtable-based packet. A null or unknown sid throws. A dead connection or a write
	 * error is recorded and logged, not thrown.
	 */
	public static void sendControlPacket(String sid, int controlPacketType, Hashtable<String, String> headers) throws Exception {
		if(sid != null) {
			if(sidConnMap.get(sid) != null) {
				if(! (sidConnMap.get(sid)).isAlive()) {
					logger.log(Level.INFO,"WCPERR--> Error while sending controlPacket Connection isn't Alive. controlPacketType={0} packet. sid={1}",new Object[]{WCPConstants.CONTROL.getName(controlPacketType),sid});
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_IS_NOT_ALIVE.getErrorCode(), 1) ;
					return;
				}
				else {
					try {
						if ((sidConnMap.get(sid)).isWDSConnection()) {
							WMap wHeader = new WMap();
							if (!CommonUtil.isEmpty(headers)) {
								for (String key : headers.keySet()) {
									wHeader.put(key, headers.get(key));
								}
							}
							WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, 5, wHeader, controlPacketType, (new WString("control-data")).getByteBuff(MemPoolAllocator.getWCPPool()));//No I18N
							(sidConnMap.get(sid)).writeData(packet);
						} else {
							WCPPacket packet = WCPPacketizer.getPacketFromData(-1, 5, 0, headers, controlPacketType, "control-data");    //No I18N
							(sidConnMap.get(sid)).writeData(packet);
						}
						// Acks are registered only after writeData returned normally. A failed
						// write jumps to the catch and registers none.
						if (controlPacketType == 1 || controlPacketType == 5) {
							// control packets sent on behalf of the arbiter are not tracked for acks
							if(CommonUtil.isEmpty(headers) || !headers.containsKey("x-wcp-isarb-control-packet")){
								WCPARModule.addControlAck(sid);
							}
						}
					}catch (Exception e) {
						StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CONTROL_PACKET_FAILED.getErrorCode(), 1) ;
						logger.log(Level.SEVERE,"WCPERR--> Error in connection while sending controlPacket. controlPacketType="+ WCPConstants.CONTROL.getName(controlPacketType)+ " packet. sid="+sid,e);//NO I18N
					}
				}							
			}
			else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_CONTROL.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_CONTROL", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present. sid=" + sid + " controlType="+controlPacketType);				
			}

		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[method : sendControlPacket]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
	}

	protected static int notifySeedsChangeToAPI(String data) throws Exception {
		// Sends meta type 1 to one session per pool across every "api" source, and returns the
		// count.
		return sendMetaPacketToAll(1, data, "api");//No I18N
	}
	
	protected static int notifySeedsChangeToAPI(String data, String source) throws Exception {
		// Sends meta type 1 to one session per pool of every remote ip under the given "api"
		// source.
		return  sendMetaPacket("api", 1, data, source, null) ;//No I18N
	}
	
	protected static int notifySeedsChangeToAPI(String data, String source, String remoteIp) throws Exception {
		// Sends meta type 1 only to the pools under the given source and remote ip.
		return  sendMetaPacket("api", 1, data, source, remoteIp) ;//No I18N
	}
	
	public static int sendMetaPacketToApi(int metaType, String metaData, String apiName, String prd) throws Exception {
		// Uses setup "default", so the target source is "module-prd-default".
		return sendMetaPacketToApi(metaType, metaData, apiName, prd, "default");//No I18N
	}
	


   // ---- from WCPSessionManager.4.java ----


    public static int sendMetaPacketToApi(int metaDataType, String metaData, String module, String product, String setup) throws Exception {
        // Builds "module-product-setup", for example "m", "p", "s" give "m-p-s". This is the same
        // dash form that addAPIRemoteIPInfo splits to find the setup.
        StringBuilder source = new StringBuilder();
        source.append(module).append("-").append(product).append("-").append(setup);
        return sendMetaPacket("api", metaDataType, metaData, source.toString(),null);
    }

    public static int sendMetaPacketToApi(int metaDataType, String metaData) throws Exception {
        // Reaches one session per pool across all "api" sources.
        return sendMetaPacketToAll(metaDataType, metaData, "api");
    }

	public static int sendMetaData(String connPoolName, String clusterName, int metaDataType, String metaData) throws Exception {
		// Targets the "srv" uri: one session per pool of the named connection pool under the
		// cluster, across all its ips.
		return sendMetaPacket("srv", metaDataType, metaData, clusterName, null, connPoolName);
	}
	
	public static int sendMetaData(String connPoolName, String clusterName, String remoteIp,int metaDataType, String metaData) throws Exception {
		// As above, but limited to one remote ip of the cluster.
		return sendMetaPacket("srv", metaDataType, metaData, clusterName, remoteIp, connPoolName);
	}
	
	protected static int sendMetaPacket(String uri, int metaDataType, String metaData, String source, String remoteIp) throws Exception {
		// Delegates with uri "api" and no pool restriction.
		return sendMetaPacket("api", metaDataType, metaData, source, remoteIp, null);
	}

	public static int sendMetaPacket(int metaDataType, String metaData, String source, String remoteIp, String connPoolName) throws Exception {
		// Public entry that targets "api" and may limit the send to one connection pool.
		return sendMetaPacket("api", metaDataType, metaData, source, remoteIp, connPoolName);
	}
	
	/**
	 * Sends meta data to the given source under the uri, over one sid per pool: the first sid in
	 * map order that has a connection. A null remoteIp covers every ip; otherwise only that ip. A
	 * non-null connPoolName limits the send to that pool. It returns the number of pools reached
	 * and throws before initialize or for an unknown uri or source. Example: ip A with pools p1
	 * (two sids) and p2 (one sid) gives 2.
	 */
	protected static synchronized int sendMetaPacket(String uri, int metaDataType, String metaData, String source, String remoteIp, String connPoolName) throws Exception {
		if(!initialized) throw new Exception("WCP not Initialized");
		if(newUriMap.containsKey(uri)) {
			int count=0;
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			if(srvSessionMap.overAllMap.containsKey(source)){
				// The loop compares each key with source, so only that one source is visited.
				for(String sour:srvSessionMap.overAllMap.keySet()){
					if(sour.equals(source)){
						for(String rIp:srvSessionMap.overAllMap.get(sour).keySet()){
							if(remoteIp==null){
								for(String poolName:srvSessionMap.overAllMap.get(sour).get(rIp).keySet()){
									if(connPoolName==null){
										for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
											if(sidConnMap.containsKey(sidq)){
												sendMetaData(sidq, metaDataType, metaData);
												logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
												count++;
												// Stopping at the first usable sid sends each pool
												// the packet once, not once per session.
												break;
											}
										}
									}else{
										if(poolName.equals(connPoolName)){
											for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
												if(sidConnMap.containsKey(sidq)){
													sendMetaData(sidq, metaDataType, metaData);
													logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
													count++;
													break;
												}
											}
										}
									}
								}
							}else{
								// Once a remoteIp is given, only pools under it are used, limited
								// to connPoolName when one is given.
								if(rIp.equals(remoteIp)){
									for(String poolName:srvSessionMap.overAllMap.get(sour).get(rIp).keySet()){
										if(connPoolName!=null && !poolName.equals(connPoolName)){
											continue;
										}
										for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
											if(sidConnMap.containsKey(sidq)){
												sendMetaData(sidq, metaDataType, metaData);
												logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
												count++;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				logger.info("HB--> meta data sent to uri="+uri+". source="+source+" remoteIp="+remoteIp+" totalSessions="+count);
				return count;
			} else {
				throw new Exception("Session not found for source=" + source);
			}
		} else {
			throw new Exception("No Session found for uri=" + uri + ". source=" + source+ " remoteIp=" + remoteIp);
		}
	}

	/**
	 * Sends meta data over one connected sid per pool across every source and ip of the uri. A
	 * failure in one pool is logged and the loop goes on, unlike sendMetaPacket, which lets it
	 * propagate. It returns the pool count, or -1 before initialize or for an unknown uri.
	 */
	protected static synchronized int sendMetaPacketToAll(int metaDataType, String metaData, String uri) throws Exception {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return -1;
		}
		int count=0;
		if(newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			for(String source:srvSessionMap.overAllMap.keySet()){
				for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
					for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
						try{
							for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
								if(sidConnMap.containsKey(sids)){
									sendMetaData(sids, metaDataType, metaData);
									logger.info("HB--> sending meta packet.. uri="+uri+" source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);
									count++;
									// One packet per pool, as in sendMetaPacket.
									break;
								}		
							}
						}catch(Exception e){
							logger.log(Level.INFO, "WCP-Exception while Sending MetaPacket to poolName={0} exception={1}", new Object[] {poolName,e});
						}
					}
				}
			}
			if(count==0){
				logger.info("HB--> No sessions found [Meta]");
			}
			logger.info("HB--> meta data sent to all APi totalSessions=" + count);
			return count;
		} else {
			logger.info("WCPERR--> uri not found. uri="+uri+" newUriMap="+newUriMap);
			return -1;
		}
	}

    /**
     * Sends meta data over one sid per pool of every "api" source whose first "-" field equals
     * module, ignoring case. For example module "m" matches "M-p-s" but not "mx-p-s". It returns
     * the count, or -1 before initialize or when no "api" uri exists.
     */
    public static synchronized int sendMetaPacketToApi(int metaDataType, String metaData, String module) throws Exception {
        if(!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
            return -1;
        }
        int count=0;
        if(newUriMap.containsKey("api")) {
            NewWCPServerSessionMap srvSessionMap = newUriMap.get("api");
            for(String source:srvSessionMap.overAllMap.keySet()){
                if(module.equalsIgnoreCase(source.split("-")[0])){
                    for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
                        for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
                            for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
                                if(sidConnMap.containsKey(sids)){
                                    sendMetaData(sids, metaDataType, metaData);
                                    logger.info("HB--> sending meta packet to API..  source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if(count==0){
                logger.info("HB--> No sessions found [Meta]");
            }
            logger.info("HB--> meta data sent to all APi totalSessions=" + count);
            return count;
        } else {
            logger.info("WCPERR--> uri not found. uri=api newUriMap="+newUriMap);
            return -1;
        }
    }
    
    public static void sendControlDataToApi(String remoteIp, int controlDataType, Hashtable<String, String> controlData) throws Exception{
        // Searches every "api" source for the remote ip, with no pool restriction.
        sendControlDataToApi(null, remoteIp, controlDataType, controlData);
    }
    
	public static void sendControlDataToApi(String source, String remoteIp, int controlDataType, Hashtable<String, String> controlData) throws Exception{
	    // Searches only the given source when it is non-empty, with no pool restriction.
	    sendControlDataToApi(source, remoteIp, null, controlDataType, controlData);
    }
	
	/**
	 * Sends the control type over one connected sid per pool of remoteIp under "api". With no
	 * source, every source holding that ip is searched. With a source, the given source must have
	 * sessions from remoteIp, and the given pool when one is named, because those lookups are
	 * direct. An empty remoteIp throws. Nothing is sent when no "api" uri exists.
	 */
	public static synchronized void sendControlDataToApi(String source, String remoteIp, String connPoolName, int controlDataType, Hashtable<String, String> controlData) throws Exception{
		if(CommonUtil.isEmpty(remoteIp)) throw new Exception("remoteip is null or empty");
		if(newUriMap.containsKey("api")) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get("api");
			if(CommonUtil.isEmpty(source)){
				for(String sour:srvSessionMap.overAllMap.keySet()){
					if(srvSessionMap.overAllMap.get(sour).containsKey(remoteIp)){
						// A named pool that is absent or empty under this source and ip falls back
						// to every pool of the ip.
						if(CommonUtil.isEmpty(connPoolName) || CommonUtil.isEmpty(srvSessionMap.overAllMap.get(sour).get(remoteIp).get(connPoolName))){
							for(String poolName:srvSessionMap.overAllMap.get(sour).get(remoteIp).keySet()){
								for(String sid:srvSessionMap.overAllMap.get(sour).get(remoteIp).get(poolName).keySet()){
									if(sidConnMap.containsKey(sid)){
										sendControlPacket(sid, controlDataType, controlData);
										logger.info("HB--> case1 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
										break;		
									}
								}
							}
						}else{
							for(String sid:srvSessionMap.overAllMap.get(sour).get(remoteIp).get(connPoolName).keySet()){
								if(sidConnMap.containsKey(sid)){
									sendControlPacket(sid, controlDataType, controlData);
									logger.info("HB--> case2 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
									break;		
								}
							}
						}
					}
				}
			}else{
				if(!CommonUtil.isEmpty(connPoolName)){
					for(String sid:srvSessionMap.overAllMap.get(source).get(remoteIp).get(connPoolName).keySet()){
						if(sidConnMap.containsKey(sid)){
							sendControlPacket(sid, controlDataType, controlData);
							logger.info("HB--> case4 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
							break;		
						}
					}
				}else{
					for(String poolName:srvSessionMap.overAllMap.get(source).get(remoteIp).keySet()){
						for(String sid:srvSessionMap.overAllMap.get(source).get(remoteIp).get(poolName).keySet()){
							if(sidConnMap.containsKey(sid)){
								sendControlPacket(sid, controlDataType, controlData);
								logger.info("HB--> case3 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
								break;		
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the control type over one connected sid per pool of every source whose sessions come
	 * from remoteIp under the uri. Before initialize it records an error and returns. An unknown
	 * uri is only logged.
	 */
	public static synchronized void sendControlData(String clusterName, String remoteIp, int controlDataType, Hashtable<String, String> controlData, String uri) throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return;
		}
		if(newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			for(String source:srvSessionMap.overAllMap.keySet()){
				for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
					if(rIp.equals(remoteIp)){
						for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
							for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
								if(sidConnMap.containsKey(sids)){
									sendControlPacket(sids, controlDataType, controlData);
									logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);	
									break;
								}
							}
						}
					}
				}
			}
		} else {
			logger.info("WCPERR--> uri not found. uri="+uri+" newUriMap="+newUriMap);
			return;
		}
	}

	/**
	 * Writes a meta packet of type 3 carrying the meta type and data over the sid's connection, as
	 * V2 for WDS connections and Hashtable-based otherwise. Write errors are recorded and logged.
	 * A null or unknown sid is recorded and thrown, and the senders above rely on that throw.
	 */
	private static void sendMetaData(String sid, int metaType, String data) throws Exception {
		if(sid!=null) {
			if(sidConnMap.containsKey(sid)) {
				try {
					if(sidConnMap.get(sid).isWDSConnection()){
						WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1L, 3, new WMap(), metaType, new WString(data).getByteBuff(MemPoolAllocator.getWCPPool()));
						sidConnMap.get(sid).writeData(packet);
					}else{
						WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 3, 0L, new Hashtable(), metaType, data);
						sidConnMap.get(sid).writeData(packet);
					}
					logger.info("HB--> metaPacket successfully sent. sid="+sid);
				} catch(Exception e) {
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_META_PACKET_FAILED.getErrorCode(),1L);
					logger.log(Level.SEVERE, "WCPERR--> Error in connection while sending metaPacket. sid="+ sid, e);
				}
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_META.getErrorCode(),1L);
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_META","[sid : "+sid+"]");
				logger.info("WCPERR--> sid="+ sid+" sidConnMap="+sidConnMap);
				throw new Exception("No Valid Session Present");
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(),1L);
			WCPStats.addWCPErrorStats("SESSION_ID_NULL","[method : sendMetaData]");
			throw new Exception("Sid is null");
		}
	}


	public static boolean sendResponsePacket(String resId, String reqId,String data, String source, String rtcpSessionId) throws Exception {
		// Responds with no extra response headers.
		return sendResponsePacket(resId, reqId, data, source, rtcpSessionId, null);
	}

	/**
	 * Sends a servlet response for reqId over the sid taken from resId. When that sid has no
	 * connection, it falls back to another session of the same request source. It fills resHeaders
	 * with size, write status and write time, logs the response, and returns the write status. An
	 * IOException counts as false; a missing session in the fallback throws. Before initialize it
	 * returns false.
	 */
	public static boolean sendResponsePacket(String resId, String reqId,String data, String source, String rtcpSessionId, Hashtable<String, String> resHeaders) throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return false;
		}
		if(resHeaders == null) {
			resHeaders = new Hashtable<String, String>();
		}
		boolean writeStatus = false;
		// The pending entry is removed before writing, whether or not the write then succeeds.
		requestIdMap.remove(reqId);
		
		String requestSource = null;
		String sid = null;
		String uri = null;
		// resId is either "sid&requestSource" or a form whose part after '@' is the sid
		String[] splt = resId.split("&");
		if(splt.length>1) {
			sid = splt[0];
			requestSource = splt[1];
			// For example "s1&api|m-p-d|h|pool" gives sid "s1", request source "api|m-p-d|h|pool"
			// and uri "api".
			uri = requestSource.split("\\|")[0];
		} else {
			String[] sidArray = resId.split("@");
			sid = sidArray[1];
		}
		
		Hashtable<String,String> ht = new Hashtable<String, String>();
		ht.put("reqid",reqId);
		WCPPacket packet = WCPPacketizer.getPacketFromData(-1L,8,0L,ht,-1,data);
		if(!CommonUtil.isEmpty(source)){
			packet.addHeader("x-req-source-ip", source);
		}
		if(!CommonUtil.isEmpty(rtcpSessionId)) {
			ht.put("x-rtcp-idb-sid",rtcpSessionId);
			// With an rtcp session the type 8 packet is replaced by a type 13 packet built from
			// the same header table plus the rtcp sid, with a callback packet-type header of 8.
			packet = WCPPacketizer.getPacketFromData(-1L,13,0L,ht,-1,data);
			packet.addHeader("x-rtcp-idb-sid",rtcpSessionId);
			packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(8));
		}
		// The recorded size is payload plus header length, for example 120 + 40 gives "160".
		resHeaders.put("x-wcp-req-data-size", "" + (packet.getPayloadDataLength() + packet.getHeaderLength() )) ;
		long writeStartTime = System.currentTimeMillis();
		packet.addHeader("x-wcp-res-out-time", "" + writeStartTime);
		packet.addHeader("x-wcp-servlet-name", resHeaders.get("x-wcp-servlet-name"));	
		if(sidConnMap.containsKey(sid)){
			try{
				writeStatus=sidConnMap.get(sid).writeData(packet);
			}catch(IOException e){
				logger.log(Level.SEVERE,"error in connection while sending response packet. sid="+sid + " res = "+resHeaders ,e);
			}

			resHeaders.put("x-remote-service",  sidConnMap.get(sid).getRemoteServerType());
		} else{
			// Only the "sid&reqSource" form sets uri and requestSource. For the "@" form both are
			// null, so writePacket returns false at once.
			writeStatus=writePacket(uri,requestSource,packet);

			resHeaders.put("x-remote-service",  requestSource);
		}
		writeStartTime = System.currentTimeMillis() - writeStartTime;
		resHeaders.put("x-wcp-res-write-status", writeStatus + "");
		resHeaders.put("x-wcp-aws-write-time-taken", writeStartTime + "");
		WCPAccessLogger.logResponse(resHeaders);
		return writeStatus;
	}

	/**
	 * Same routing as the string overload for a pooled body. It returns nothing, and write errors
	 * are only logged. The rtcp path releases the first packet before building its replacement.
	 */
	public static void sendResponsePacket(String resId, String reqId,WByteBuffer data, String source, String rtcpSessionId)throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return ;
		}
		requestIdMap.remove(reqId);

		String requestSource = null;
		String sid = null;
		String uri = null;
		String[] splt = resId.split("&");

		if(splt.length>1) {
			sid = splt[0];
			requestSource = splt[1];
			uri = requestSource.split("\\|")[0];
		} else {
			String[] sidArray = resId.split("@");
			sid = sidArray[1];
		}
		
		WMap ht = new WMap();
		ht.put("reqid",reqId);

		WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1L,8,ht,-1,data);
		if(!CommonUtil.isEmpty(source)){
			packet.addHeader("x-req-source-ip", source);
		}

		if(!CommonUtil.isEmpty(rtcpSessionId)) {
			packet.release();
			ht.put("x-rtcp-idb-sid",rtcpSessionId);
			packet = WCPPacketizer.getPacketFromData(-1L,13,ht,-1,data);
			packet.addHeader("x-rtcp-idb-sid",rtcpSessionId);
			packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(8));
		}
		if(sidConnMap.containsKey(sid)){
			try{
				sidConnMap.get(sid).writeData(packet);
			}catch(IOException e){
				logger.log(Level.SEVERE,"error in connection while sending response packet. sid="+sid,e);
			}
		}else{
				writePacket(uri,requestSource,packet);
		}
	}


   // ---- from WCPSessionManager.5.java ----




	/**
	 *  This is called when a request is received from a remote client/server.
	 *  The request data is unwrapped and the corresponding servlet is invoked.
	 */
	@Deprecated
	public static void handleWCPRequest (String remoteServerType, String remoteIp, Hashtable<String, String> packetHeaders,
			String sid, byte[] byteArray, String uri) {
		// Legacy entry point for server requests with a byte array body. The body is decoded as
		// UTF-8 and deserialized into a header table for the servlet. Responses are addressed by
		// "remoteIp@sid", which sendResponsePacket resolves through its "@" branch. Drops for
		// expiry, API-servlet security and product rules return before any servlet runs.
		String reqid = packetHeaders.get("reqid");
		if(! initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return;
		}
		WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
		// An "x-request-prd" header overrides the thread's product for this request.
		String prd = packetHeaders.get("x-request-prd");
		if(!CommonUtil.isEmpty(prd)) {
			WCPThreadLocal.setRequestPrd(prd);
		}
		else {
			WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
		}
		if(packetHeaders.containsKey("uri")) {
			try {
				// The expiry check runs only when the header is present and the servlet mapper
				// marks the servlet for dropping. A missing origin time falls back to now minus
				// the configured request timeout.
				if(packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(packetHeaders.get("uri"))) {
					long expTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
					long originTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"), System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis());
					// Example: an expiry of 5000 with a current time of 5001 drops the request;
					// 5000 exactly still passes.
					if (System.currentTimeMillis() > expTime) {
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "req-expired", reqid, originTime, expTime, System.currentTimeMillis() - originTime);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"), expTime, originTime, (System.currentTimeMillis() - originTime)});
						return;
					}
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "Exception while droping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
			}
			try {
				// With API servlet security on, "api" connections may only call servlets that are
				// mapped as API servlets.
				if(WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(packetHeaders.get("uri"))) {
					WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "not-api-servlet", reqid, 0, 0, 0);
					logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"), WCPThreadLocal.getPRD()});
					return;
				}

				// "api" requests are also dropped when the servlet does not allow the thread's
				// product.
				if(uri.equals("api") && !WCPServletMapper.isAllowedPrd(packetHeaders.get("uri"), WCPThreadLocal.getPRD())) {
					WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, packetHeaders.get("uri"), "prd-not-allowed", reqid, 0, 0, 0);
					logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object [] {packetHeaders.get("rkey"),packetHeaders.get("uri"),WCPThreadLocal.getPRD()});
					return;
				}

			}
			catch(Exception e) {
				logger.log(Level.WARNING, "WCPERR--> Request has been dropped due to exception while checking servlet access. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
				WCPThreadLocal.clearRequestInfo();
				return;
			}
			// Module and submodule go on the thread so the hit stats in the finally can report
			// them.
			WCPThreadLocal.setModule( WCPServletMapper.getModule(packetHeaders.get("uri")) );
			WCPThreadLocal.setSubModule( WCPServletMapper.getSubModule(packetHeaders.get("uri")) );
		}
		if(wcpFilter != null && !CommonUtil.isEmpty(packetHeaders)) {

			try {
				// The rkey filter may drop the request, or redirect it as a type 7 packet to the
				// filter's pool and ip. On a redirect, the route header gains this server's ip and
				// the redirection count grows by one. A redirect without a pool name drops the
				// request.
				if(packetHeaders.containsKey("rkey")) {
					WCPThreadLocal.setRKey(packetHeaders.get("rkey"));
					WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest(packetHeaders.get("uri"), packetHeaders.get("rkey"), WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0), packetHeaders.get("rpath"));
					if(wcpFilterResponse != null) {
						if(wcpFilterResponse.isDroppedRequest()) {
							WCPStats.wcpFilterFailed("request", "New Filter", uri, remoteIp);
							return;
						}
						if(wcpFilterResponse.doRedirect()) {
							if(wcpFilterResponse.getPoolName() != null) {
								if(packetHeaders.containsKey("rpath")) {
									packetHeaders.put("rpath",packetHeaders.get("rpath")+","+WCPConfManager.getServerIp());
								}
								else {
									packetHeaders.put("rpath",WCPConfManager.getServerIp());
								}
								packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0) + 1));
								// A forwarded request is answered through "sid&remoteServerType",
								// which sendResponsePacket reads as the "&" form.
								WCPResponse res = new WCPResponse(reqid,sid + "&" + remoteServerType,new WCPSrvResponseDispatcher());
								res.setHeaders(packetHeaders);
								res.addHeader("x-wcp-response-status",reqid);
								res.addHeader("x-wcp-servlet-name",packetHeaders.get("uri"));
								res.addHeader("x-wcp-req-remote-ip", remoteIp);	
								WCPPacket packet = WCPPacketizer.getPacketFromData(-1L,7,0L,packetHeaders,-1,byteArray);
								WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
							}
							return;
						}
						WCPThreadLocal.rKeyFilterPassed();
					}
				}
			}
			catch(Exception e) {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(),1L);
				logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
				return;
			}
		}
		String data = null;
		try {
			data = new String(byteArray,"UTF-8");
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,"WCPERR--> Error while converting byte array to String. reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri,e);
			return;
		}
		// The decoded body is a serialized header table that becomes the request object.
		Hashtable<String, String> ht = (Hashtable<String, String>)HttpDataWraper.getObject(data);
		WCPRequest req = new WCPRequest(ht);

		if(!CommonUtil.isEmpty(packetHeaders.get("x-isforward-request"))) {
			req.addHeader("x-isforward-request", packetHeaders.get("x-isforward-request"));
		}
		if(!CommonUtil.isEmpty(packetHeaders.get("x-wcp-reqid"))) {
			req.addHeader("x-wcp-reqid", packetHeaders.get("x-wcp-reqid"));
		}
		if(!CommonUtil.isEmpty(packetHeaders.get("x-request-path"))) {
			req.addHeader("x-request-path", packetHeaders.get("x-request-path"));
		}
		if(!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))) {
			WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
		}
		req.addHeader("wcpuri",uri);
		// Forwarded requests take their remote ip from "x-request-origin-ip" when it is present.
		// All others use the connection's remote ip.
		if(Boolean.valueOf(req.getHeader("x-isforward-request"))) {
			if(!CommonUtil.isEmpty(packetHeaders.get("x-request-origin-ip"))) {
				req.setRemoteIp(packetHeaders.get("x-request-origin-ip"));
			}
		}
		else {
			req.setRemoteIp(remoteIp);
		}
		// Stored in requestIdMap and resolved by sendResponsePacket's "@" branch.
		String resId = remoteIp + "@" + sid ;
		WCPResponse res = new WCPResponse(reqid,resId,new WCPSrvResponseDispatcher());
		res.addHeader("x-wcp-response-status",reqid);
		res.addHeader("x-wcp-servlet-name",req.getURI());
		res.addHeader("x-wcp-req-remote-ip", remoteIp);	
		String rtcpSid = packetHeaders.get("x-rtcp-idb-sid");
		if(!CommonUtil.isEmpty(rtcpSid)) {
			res.addHeader("x-rtcp-idb-sid", rtcpSid);
		}
		String sourceIp = packetHeaders.get("x-req-source-ip");
		if(!CommonUtil.isEmpty(sourceIp)) {
			res.addHeader("x-req-source-ip", sourceIp);
		}
		String idbEventId = packetHeaders.get("x-idb-event-id");
		if(!CommonUtil.isEmpty(idbEventId)) {
			req.addHeader("x-idb-event-id", idbEventId);
			// An idb event id is appended to the source ip header, for example source "s" and
			// event "e" give "s:e". This replaces the value set just above.
			res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
		}
		// Put before dispatch; the finally removes it unless the servlet returned "Success".
		requestIdMap.put(reqid,resId);
		String status = null;
		WCPServlet servlet = null;
		long currTime = System.currentTimeMillis();
		try {
			servlet = WCPServletMapper.getServlet(req.getURI());
			// A valid bundle for the thread's API name switches to the servlet mapped as
			// "apiName/uri". Otherwise the plain mapping stays and a warning is logged.
			if(bundleValidator != null){
				if(bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
					servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
				}else{
					logger.log(Level.WARNING,"SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1}", new Object[]{req.getURI(),WCPThreadLocal.getApiName()});
				}
			}
			if(servlet != null) {
				WCPAccessLogger.log(req);
				if(wcpFilter != null) {
					try {
						if(! wcpFilter.doFilterForRequest(req,res)) {
							WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
							return;
						}
					}
					catch(Exception e) {
						StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(),1L);
						logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
						return;
					}
				}
				try {
					// The servlet's own doFilter can skip wcpService. No response is sent in that
					// case, and the status becomes "IgnoredOnFilter".
					if(servlet.doFilter(req,res)) {
						servlet.wcpService(req,res);
						status="Success";
					}
					else{
						status="IgnoredOnFilter";
					}
				}
				catch(Exception e) {
					// A servlet exception is answered with a 500 carrying the status text.
					status="ServletException";
					res.setResponseStr(status);
					res.setResponseCode("500");
					res.sendResponse();
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(),1L);
					logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
				}
			}
			else {
				// An unmapped servlet is answered with a 404 carrying the status text.
				status="ServletNotFound";
				wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI(), uri);
				res.setResponseStr(status);
				res.setResponseCode(404);
				res.sendResponse();
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"WCPERR--> Error while checking servlet mapping; reqid="+reqid+" remoteip="+remoteIp+" remoteservertype="+remoteServerType+" uri="+uri,ex);
		}
		finally {
			// Any non-success outcome, including a null status after a filter rejection, drops the
			// pending entry so no stale mapping stays.
			if(!"Success".equals(status)) { requestIdMap.remove(reqid); }
			// Every call through this entry point is counted in the deprecation stats.
			WCPStats.addDeprecationStats("handleWCPReq", req.getURI(), null, "old");
			if(uri.equals("api")){
				WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
			}
			else {
				WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, (System.currentTimeMillis() - currTime));
			}
			WCPThreadLocal.clearRequestInfo();
		}
	}



   // ---- from WCPSessionManager.6.java ----



    public static void handleWCPRequest(String wcpuri, String reqSource, String remoteServerType, String remoteIp,
            Hashtable<String, String> packetHeaders, String sid, byte[] byteArrayReq) {

        // Current entry point for server requests with a byte array body. The block check comes
        // first, and the thread setup sits inside an outer try whose finally always clears the
        // request info and the access-log reqid. Responses are addressed by "sid&reqSource", which
        // lets sendResponsePacket fall back to another session of the same source. Drops and the
        // rkey filter work as in the legacy overload, except that an exception in the drop checks
        // also drops the request.
        if (isBlocked && doBlock("request")) {
            return;
        }
        
        String reqid = packetHeaders.get("reqid");
        try {
            WCPThreadLocal.setRequestInfo(new WCPRequestInfo());
            
            // The reqid is placed on the logging thread local so log lines for this request carry
            // it; the outer finally removes it.
            WCPAccessLogger.setReqIdInLogClientThreadLocal(reqid);
            // The body size is taken before decoding. It is later sent to the access log and added
            // to the request as a header.
            long reqDataSize = byteArrayReq.length;
            String prd = packetHeaders.get("x-request-prd");
            if(!CommonUtil.isEmpty(prd)) { 
				WCPThreadLocal.setRequestPrd(prd);
			}
			else {
				WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
			}
            // The init check comes after the thread setup, so even this return passes through the
            // outer finally.
            if (!initialized) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
                return;
            }
            // Removing request that exceeded time out
			if (packetHeaders.containsKey("uri")) {
                String uri = packetHeaders.get("uri");
				try {
					// Example: an expiry of 5000 with a current time of 5001 drops the request
					// with the reason "req-expired".
					if (packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(uri)) {
						long expTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
						long originTime = WCPUtil.parseLong(packetHeaders.get("x-wcp-req-origin-time"), (System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis()));
						if (System.currentTimeMillis() > expTime) {
							WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "req-expired", reqid, originTime, expTime, (System.currentTimeMillis() - originTime));
							logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), uri, expTime, originTime, (System.currentTimeMillis() - originTime)});
							return;
						}
					}
					if (WCPConfManager.isApiServletSecurityEnabled() && wcpuri.equals("api") && !WCPServletMapper.isApiServlet(uri)) { //Not allowed servlet for api 
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "not-api-servlet", reqid, 0L, 0L, 0L);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), uri, WCPThreadLocal.getPRD()});
						return;
					}
					if (wcpuri.equals("api") && !WCPServletMapper.isAllowedPrd(uri, WCPThreadLocal.getPRD())) {
						WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, uri, "prd-not-allowed", reqid, 0L, 0L, 0L);
						logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{packetHeaders.get("rkey"), uri, WCPThreadLocal.getPRD()});
						return;
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while dropping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + wcpuri, e);
					// Unlike the legacy overload, an exception in these checks drops the request.
					return;
				}
                WCPThreadLocal.setModule(WCPServletMapper.getModule(uri));
                WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(uri));
            }

            //Calling filter
            if (wcpFilter != null && !CommonUtil.isEmpty(packetHeaders)) {
                try {
                    if (packetHeaders.containsKey("rkey")) {
                        WCPThreadLocal.setRKey(packetHeaders.get("rkey"));
                        // The filter sees the servlet name, the rkey, the redirection count so
                        // far, and the route of earlier hops.
                        WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest(packetHeaders.get("uri"), packetHeaders.get("rkey"), WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0), packetHeaders.get("rpath"));
                        if (wcpFilterResponse != null) {
                            if (wcpFilterResponse.isDroppedRequest()) {
                                WCPStats.wcpFilterFailed("request", "New Filter", wcpuri, remoteIp);
                                logger.fine("SH --> Dropping request as per the new filter");
                                return;
                            } else if (wcpFilterResponse.doRedirect()) {
                                if (wcpFilterResponse.getPoolName() != null) {
                                    if (packetHeaders.containsKey("rpath")) {
                                        packetHeaders.put("rpath", packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                    } else {
                                        packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                    }

                                    // For example a count of 2 becomes "3" before the request is
                                    // forwarded.
                                    packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger(packetHeaders.get("x-redirection-count"), 0)+ 1));
                                    String resId = sid + "&" + reqSource;
                                    WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher());
                                    res.setHeaders(packetHeaders);
                                    res.addHeader("x-wcp-response-status", reqid);
                                    res.addHeader("x-wcp-servlet-name", packetHeaders.get("uri"));
                                    res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                    // The forward is written to the access log with the target ip
                                    // and the original body size.
                                    WCPAccessLogger.logFRWDRequest(wcpuri, res.getResponseHeaders(), wcpFilterResponse.getIp(), reqDataSize);
                                    // The forwarded packet is type 7 and carries the updated
                                    // headers and the original bytes.
                                    WCPPacket packet =  WCPPacketizer.getPacketFromData(-1L, 7, 0L, packetHeaders, -1, byteArrayReq);
                                    WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                                    logger.fine("SH --> Redirecting as per the new filter");
                                }
                                return;
                            } else {
                                WCPThreadLocal.rKeyFilterPassed();
                            }
                        }
                    }
                } catch (Exception e) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                    return;
                }
            }
            //Filtering Finished

            //Get Request Object from byte array
            String reqStr = null;
            try {
                reqStr = new String(byteArrayReq, "UTF-8");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WCPERR--> Error while converting byte array to String. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                return;
            }
            Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(reqStr);

            WCPRequest req = new WCPRequest(ht);

            if (!CommonUtil.isEmpty(packetHeaders.get("x-isforward-request"))) {
                req.addHeader("x-isforward-request", packetHeaders.get("x-isforward-request"));
            }
            if (!CommonUtil.isEmpty(packetHeaders.get("x-wcp-reqid"))) {
                req.addHeader("x-wcp-reqid", packetHeaders.get("x-wcp-reqid"));
            }
            if (!CommonUtil.isEmpty(packetHeaders.get("x-request-path"))) {
                req.addHeader("x-request-path", packetHeaders.get("x-request-path"));
            }
            if (!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))) {
                WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
            }
            req.addHeader("wcpuri", wcpuri);
            // The remote ip is always the connection's ip; the origin ip below is tracked
            // separately.
            req.setRemoteIp(remoteIp);

            // Forwarded requests with the header take their origin from it and copy it into the
            // request. Forwarded ones without it keep the request's own header value. Direct
            // requests use the remote ip.
            if (Boolean.valueOf(req.getHeader("x-isforward-request"))) {
                if(packetHeaders.containsKey("x-request-origin-ip")) {
					req.setOriginIp(packetHeaders.get("x-request-origin-ip"));
					req.addHeader("x-request-origin-ip", packetHeaders.get("x-request-origin-ip"));
				}
				else {
					req.setOriginIp(req.getHeader("x-request-origin-ip"));
				}
            } else {
                req.setOriginIp(remoteIp);
            }

            String resId = sid + "&" + reqSource;
            WCPResponse res = new WCPResponse(reqid, resId, new WCPSrvResponseDispatcher());
            res.addHeader("x-wcp-response-status", reqid);
            res.addHeader("x-wcp-servlet-name", req.getURI());
            res.addHeader("x-wcp-req-remote-ip", remoteIp);
            res.addHeader("wcpuri", wcpuri);
            // The arrival time is stamped on the response headers.
            res.addHeader("x-wcp-req-in-time", "" + System.currentTimeMillis());
            res.addHeader("x-request-origin-ip", req.getOriginIp());
            if(!CommonUtil.isEmpty(req.getHeader("x-wcp-reqid"))) {
                 res.addHeader("x-wcp-reqid", req.getHeader("x-wcp-reqid"));
            }

            if (!CommonUtil.isEmpty(packetHeaders.get("x-wcp-req-origin-time"))) {
                res.addHeader("x-wcp-req-origin-time", packetHeaders.get("x-wcp-req-origin-time"));
                req.addHeader("x-wcp-req-origin-time", packetHeaders.get("x-wcp-req-origin-time"));
            }
            if(packetHeaders.containsKey("x-bq-intime")) {
                req.addHeader("x-bq-intime", packetHeaders.get("x-bq-intime"));
            }
            
            String rtcpSid = packetHeaders.get("x-rtcp-idb-sid");
            if(!CommonUtil.isEmpty(rtcpSid)) {
                res.addHeader("x-rtcp-idb-sid", rtcpSid);
            }
            String sourceIp = packetHeaders.get("x-req-source-ip");
            if(!CommonUtil.isEmpty(sourceIp)) {
                res.addHeader("x-req-source-ip", sourceIp);
            }

            String idbEventId = packetHeaders.get("x-idb-event-id");
            if (!CommonUtil.isEmpty(idbEventId)) {
                req.addHeader("x-idb-event-id", idbEventId);
                // As in the legacy overload, the idb event id is appended to the source ip header.
                res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
            }

            req.addHeader("x-wcp-req-data-size", "" + reqDataSize);

            // The entry is recorded before dispatch; this method removes it when the servlet did
            // not complete successfully.
            requestIdMap.put(reqid, resId);

            //Now Logging The request and process the request

            String status = null;
            WCPServlet servlet = null;
            // Timing starts before servlet lookup and the data filter, so the recorded hit time
            // includes them.
            long timeWithDostFilter = System.currentTimeMillis();
            try {
                servlet = WCPServletMapper.getServlet(req.getURI());
                // A valid bundle for the API name wins. Otherwise the pool name's bundle is tried,
                // and if that is not valid either the plain mapping stays with a warning.
                if (bundleValidator != null) {
                    String bundleName = null;
                    if (!CommonUtil.isEmpty(WCPThreadLocal.getApiName()) && bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
                        servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
                    } else if (bundleValidator.isValidBundle(bundleName = WCPUtil.getBundleName(WCPThreadLocal.getPoolName()))) {
                        servlet = WCPServletMapper.getServlet(bundleName + "/" + req.getURI());
                    } else {
                        logger.log(Level.WARNING, "SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1} poolName={2}", new Object[]{req.getURI(), WCPThreadLocal.getApiName(), WCPThreadLocal.getPoolName()});
                    }
                }
                // Access logging happens here even when no servlet is found.
                WCPAccessLogger.log(req);

                if (servlet != null) {
                    //Calling External Filter
                    if (wcpFilter != null) {
                        try {
                            // A rejection returns with a null status, so the finally drops the
                            // pending entry and records the hit with a null status.
                            if (!wcpFilter.doFilterForRequest(req, res)) {
                                WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI(), sourceIp);
                                return;
                            }
                        } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                            return;
                        }
                    }
                    //Filter Completed
                    try {
                        // The servlet's doFilter can skip wcpService, giving "IgnoredOnFilter"
                        // with no response sent here.
                        if (servlet.doFilter(req, res)) {
                            servlet.wcpService(req, res);
                            status = "Success";
                        } else {
                            status = "IgnoredOnFilter";
                        }
                    } catch (Exception e) {
                        status = "ServletException";
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, e);
                        res.setResponseStr(status);
                        res.setResponseCode("500");
                        res.sendResponse();
                    }
                } else {
                    status = "ServletNotFound";
                    wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI(), wcpuri);
                    res.setResponseStr(status);
                    res.setResponseCode(404);
                    res.sendResponse();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + wcpuri, ex);
            } finally {
                // Only "Success" leaves the entry for sendResponsePacket to remove.
                if (!"Success".equals(status)) { requestIdMap.remove(reqid); }
                if (wcpuri.equals("api")) {
                    WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, System.currentTimeMillis() - timeWithDostFilter);
					// Sitting in the finally, this counts every "api" request that reached servlet
					// lookup, including filtered and failed ones.
					AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
                } else {
                    WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, req.getURI(), WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status, System.currentTimeMillis() - timeWithDostFilter);
                }
            }
        } finally {
            WCPThreadLocal.clearRequestInfo();
            WCPAccessLogger.removeReqIdFromLogClientThreadLocal();
        }
    }

    


   // ---- from WCPSessionManager.7.java ----









    public static void handleWCPRequest(String uri, String reqSource, String remoteServerType, String remoteIp, WMap packetHeaders, String sid, WByteBuffer byteBuffer) {
        // Pooled-buffer form of the current request entry point. Every early return releases
        // byteBuffer. The buffer is also released just after the request object is built from it,
        // and req and res go back to their pools in the finally. Routing, drops and filtering
        // match the byte[] overload, but statuses are WStrings and filter outcomes get their own
        // status text.
        if (isBlocked && doBlock("request")) {
            return;
        }
        String reqid = (String) packetHeaders.get("reqid");
        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

        // Read before the request object consumes the buffer.
        long dataSize = byteBuffer.readableBytes();

        String prd = (String) packetHeaders.get("x-request-prd");
        if (!CommonUtil.isEmpty(prd)) {
            WCPThreadLocal.setRequestPrd(prd);
        } else {
            WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
        }
        // This return comes after the buffer was sized, so the buffer is released here explicitly.
        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            byteBuffer.release();
            return;
        }
        if (packetHeaders.containsKey("uri")) {
            String servletName = (String) packetHeaders.get("uri");
            try {

                // Same expiry rule as the other overloads, for example an expiry of 5000 with a
                // current time of 5001 drops the request.
                if (packetHeaders.containsKey("x-wcp-req-exp-time") && WCPServletMapper.dropExpired(servletName)) {
                    long expTime = WCPUtil.parseLong((String) packetHeaders.get("x-wcp-req-exp-time"), System.currentTimeMillis());
                    long originTime = WCPUtil.parseLong((String) packetHeaders.get("x-wcp-req-origin-time"), System.currentTimeMillis() - WCPConfManager.getWCPRequestTimeOutInMillis());
                    if (System.currentTimeMillis() > expTime) {
                        WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "req-expired", reqid, originTime, expTime, (System.currentTimeMillis() - originTime));
                        logger.log(Level.INFO, "WCPERR--> Request has been dropped due to TimeOut, rkey={0} uri={1} expirytime={2} origintime={3} processTime={4}", new Object[]{packetHeaders.get("rkey"), servletName, expTime, originTime, (System.currentTimeMillis() - originTime)});
                        byteBuffer.release();
                        return;
                    }
                }

                if (WCPConfManager.isApiServletSecurityEnabled() && uri.equals("api") && !WCPServletMapper.isApiServlet(servletName)) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "not-api-servlet", reqid, 0, 0, 0);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since servlet is not API Servlet, rkey={0} uri={1} prd={2}", new Object[]{(String) packetHeaders.get("rkey"), servletName, WCPThreadLocal.getPRD()});
                    byteBuffer.release();
                    return;
                }

                if(uri.equals("api") && !WCPServletMapper.isAllowedPrd(servletName, WCPThreadLocal.getPRD())) {
                    WCPStats.addDroppedExpiredReq(remoteServerType, remoteIp, servletName, "prd-not-allowed", reqid, 0, 0, 0);
                    logger.log(Level.INFO, "WCPERR--> Request has been dropped since prd is not allowed, rkey={0} uri={1} prd={2}", new Object[]{(String) packetHeaders.get("rkey"), servletName, WCPThreadLocal.getPRD()});
                    byteBuffer.release();
                    return;
                }
            } catch (Exception e) {
                // A failure in these checks is logged and the request is dropped.
                logger.log(Level.WARNING, "Exception while dropping expired Request. remoteServerType=" + remoteServerType + " remoteIp=" + remoteIp + " sid=" + sid + " uri=" + uri, e);
                byteBuffer.release();
                return;
            }
            WCPThreadLocal.setModule(WCPServletMapper.getModule(servletName));
            WCPThreadLocal.setSubModule(WCPServletMapper.getSubModule(servletName));
        }

        // packetHeaders has already been read above, so this filter step depends only on whether a
        // filter is installed.
        if (wcpFilter != null && packetHeaders != null) {
            try {
                if (packetHeaders.containsKey("rkey")) {
                    WCPThreadLocal.setRKey((String) packetHeaders.get("rkey"));
                    WCPFilterResponse wcpFilterResponse = wcpFilter.doRKeyFilterForRequest((String) packetHeaders.get("uri"), (String) packetHeaders.get("rkey"), WMSUtil.getInteger((String) packetHeaders.get("x-redirection-count"), 0), (String) packetHeaders.get("rpath"));
                    if (wcpFilterResponse != null) {
                        if (wcpFilterResponse.isDroppedRequest()) {
                            WCPStats.wcpFilterFailed("request", "New Filter", uri, remoteIp);
                            logger.fine("SH --> Dropping request as per the new filter");
                            byteBuffer.release();
                            return;
                        }

                        if (wcpFilterResponse.doRedirect()) {
                            if (wcpFilterResponse.getPoolName() != null) {
                                if (packetHeaders.containsKey("rpath")) {
                                    packetHeaders.put("rpath", packetHeaders.get("rpath") + "," + WCPConfManager.getServerIp());
                                } else {
                                    packetHeaders.put("rpath", WCPConfManager.getServerIp());
                                }
                                packetHeaders.put("x-redirection-count", Integer.toString(WMSUtil.getInteger((String) packetHeaders.get("x-redirection-count"), 0) + 1));
                                WCPResponseV2 res = new WCPResponseV2(reqid, sid + "&" + reqSource, new WCPSrvResponseDispatcher());
                                // The headers are retained and handed to the response. The
                                // forwarded packet gets a fresh WMap built from the serialized
                                // headers and a cloned body, so the original buffer can still be
                                // released at the end of this branch.
                                res.setHeaders(packetHeaders.retain());
                                res.addHeader("x-wcp-response-status", reqid);
                                res.addHeader("x-wcp-servlet-name", (String) packetHeaders.get("uri"));
                                res.addHeader("x-wcp-req-remote-ip", remoteIp);
                                WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, 7, new WMap(packetHeaders.getByteBuff()), -1, WDSUtil.clone(MemPoolAllocator.getWCPPool(), byteBuffer));
                                WCPDispatcher.forwardRequest(wcpFilterResponse.getPoolName(), wcpFilterResponse.getIp(), packet, res);
                                logger.fine("SH --> Redirecting as per the new filter");
                            }
                            byteBuffer.release();
                            return;
                        } else {
                            WCPThreadLocal.rKeyFilterPassed();
                        }
                    }
                }
            } catch (Exception e) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                byteBuffer.release();
                return;
            }
        }

        // After this line the body is reached only through req, since the buffer is released right
        // after.
        WCPRequestV2 req = new WCPRequestV2(byteBuffer);

        byteBuffer.release();

        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-isforward-request"))) {
            req.addHeader("x-isforward-request", (String) packetHeaders.get("x-isforward-request"));
        }

        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-wcp-reqid"))) {
            req.addHeader("x-wcp-reqid", (String) packetHeaders.get("x-wcp-reqid"));
        }
        if (!CommonUtil.isEmpty((String) packetHeaders.get("x-request-path"))) {
            req.addHeader("x-request-path", (String) packetHeaders.get("x-request-path"));
        }

        if (!CommonUtil.isEmpty(req.getHeader("x-broadcast-request"))) {
            WCPThreadLocal.setAsBroadcastRequest(Boolean.parseBoolean(req.getHeader("x-broadcast-request")));
        }

        req.addHeader("wcpuri", uri);
        req.setRemoteIp(new WString(remoteIp));
        // Same origin-ip rules as the byte[] overload, wrapped in WString.
        if (Boolean.valueOf(req.getHeader("x-isforward-request"))) {
            if (packetHeaders.containsKey("x-request-origin-ip")) {
                req.setOriginIp(new WString((String) packetHeaders.get("x-request-origin-ip")));
                req.addHeader("x-request-origin-ip", (String) packetHeaders.get("x-request-origin-ip"));
            } else {
                req.setOriginIp(new WString(req.getHeader("x-request-origin-ip")));
            }
        } else {
            req.setOriginIp(new WString(remoteIp));
        }
        String resId = sid + "&" + reqSource;
        WCPResponseV2 res = new WCPResponseV2(reqid, resId, new WCPSrvResponseDispatcher());
        res.addHeader("x-wcp-response-status", reqid);
        res.addHeader("x-wcp-servlet-name", req.getURI().toString());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        res.addHeader("x-wcp-servlet-name", req.getURI().getString());
        res.addHeader("x-wcp-req-remote-ip", remoteIp);
        res.addHeader("wcpuri", uri);
        res.addHeader("x-wcp-req-in-time", "" + System.currentTimeMillis());
        res.addHeader("x-request-origin-ip", req.getOriginIp().getString());
        if (!CommonUtil.isEmpty(req.getHeader("x-wcp-reqid"))) {
            res.addHeader("x-wcp-reqid", req.getHeader("x-wcp-reqid"));
        }

        if (!com.adventnet.wms.common.CommonUtil.isEmpty((String) packetHeaders.get("x-wcp-req-origin-time"))) {
            res.addHeader("x-wcp-req-origin-time", (String) packetHeaders.get("x-wcp-req-origin-time"));
            req.addHeader("x-wcp-req-origin-time", (String) packetHeaders.get("x-wcp-req-origin-time"));
        }

        if (packetHeaders.containsKey("x-bq-intime")) {
            req.addHeader("x-bq-intime", (String) packetHeaders.get("x-bq-intime"));
        }

        String rtcpSid = (String) packetHeaders.get("x-rtcp-idb-sid");
        if (!CommonUtil.isEmpty(rtcpSid)) {
            res.addHeader("x-rtcp-idb-sid", rtcpSid);
        }

        String sourceIp = (String) packetHeaders.get("x-req-source-ip");
        if (!CommonUtil.isEmpty(sourceIp)) {
            res.addHeader("x-req-source-ip", sourceIp);
        }

        String idbEventId = (String) packetHeaders.get("x-idb-event-id");
        if (!CommonUtil.isEmpty(idbEventId)) {
            req.addHeader("x-idb-event-id", idbEventId);
            res.addHeader("x-req-source-ip", sourceIp + ":" + idbEventId);
        }

        req.addHeader("x-wcp-req-data-size", "" + dataSize);

        // Put before dispatch, and removed in the finally unless the status is "Success".
        requestIdMap.put(reqid, resId);
        // Every exit from the try below assigns a status before returning or falling through, so
        // the finally can call status.getString().
        WString status = null;
        WCPServlet servlet = null;
        long currTime = System.currentTimeMillis();

        try {
            servlet = WCPServletMapper.getServlet(req.getURI().getString());

            if (bundleValidator != null) {
                String bundleName = null;
                if (!com.adventnet.wms.common.CommonUtil.isEmpty(WCPThreadLocal.getApiName()) && bundleValidator.isValidBundle(WCPThreadLocal.getApiName())) {
                    // Bundle selection matches the byte[] overload: the API name first, then the
                    // pool's bundle.
                    servlet = WCPServletMapper.getServlet(WCPThreadLocal.getApiName() + "/" + req.getURI());
                } else if (bundleValidator.isValidBundle(bundleName = WCPUtil.getBundleName(WCPThreadLocal.getPoolName()))) {
                    servlet = WCPServletMapper.getServlet(bundleName + "/" + req.getURI());
                } else {
                    logger.log(Level.WARNING, "SBDEBUG--> WDPBundlename is not valid uri={0} bundle={1} poolName={2}", new Object[]{req.getURI(), WCPThreadLocal.getApiName(), WCPThreadLocal.getPoolName()});
                }
            }

            if (servlet != null) {
                WCPAccessLogger.log(req);

                if (wcpFilter != null) {
                    try {
                        if (!wcpFilter.doFilterForRequest(req, res)) {
                            // Unlike the byte[] overloads, filter rejections and filter errors get
                            // their own status text in the hit stats.
                            status = new WString("FilterFailed");
                            WCPStats.wcpFilterFailed("request", "Old Filter", req.getURI().getString(), sourceIp);
                            return;
                        }
                    } catch (Exception e) {
                        status = new WString("FilterException");
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                        return;
                    }
                }

                try {
                    if (servlet.doFilter(req, res)) {
                        servlet.wcpService(req, res);
                        status = new WString("Success");
                    } else {
                        status = new WString("IgnoredOnFilter");
                    }
                } catch (Exception e) {
                    status = new WString("ServletException");
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_REQUEST_SERVLET.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, e);
                    res.setResponseStr(status);
                    // A servlet exception is answered with a 500 and the status text.
                    res.setResponseCode(500);
                    res.sendResponse();
                }
            } else {
                // A 404 code with the status text as body.
                status = new WString("ServletNotFound");
                logger.info("SBDEBUG-->HandleWCP_REQ ServletNOT Found=" + req.getURI().getString());
                wcpStats.servletNotFound(remoteServerType, remoteIp, req.getURI().getString(), uri);
                res.setResponseStr(status);
                res.setResponseCode(404);
                res.sendResponse();
            }
        } catch (Exception ex) {
            status = new WString("Exception");
            logger.log(Level.SEVERE, "WCPERR--> Error while checking servlet mapping; reqid=" + reqid + " remoteip=" + remoteIp + " remoteservertype=" + remoteServerType + " uri=" + uri, ex);
        } finally {
            if (status == null || !"Success".equals(status.getString())) { requestIdMap.remove(reqid); }
            // The servlet name is copied out before req goes back to its pool.
            String reqUri = req.getURI().getString();
            req.returnToPool();
            res.returnToPool();
            if (uri.equals("api")) {
                WCPStats.addWCPAPIHits(DC.getServertype(), remoteServerType, remoteIp, reqUri, WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status.getString(), System.currentTimeMillis() - currTime);
                AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
            } else {
                WCPStats.addWCPSrvHits(DC.getServertype(), remoteServerType, remoteIp, reqUri, WCPThreadLocal.getModule(), WCPThreadLocal.getSubModule(), status.getString(), System.currentTimeMillis() - currTime);
            }
            WCPThreadLocal.clearRequestInfo();
        }

    }

    /**
     * Decodes the "frwdinfo" header and asks the context's listener whether to handle the data
     * here or forward it. A null answer delivers the data locally through processDataPackets.
     * Otherwise the data is forwarded when fewer than 5 hops are recorded. It throws when the
     * context has no listener, and records an error and returns before initialize.
     */
    public static void handleForward(String context, String source, int dataType, Hashtable headers, byte[] data) throws Exception {
        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }
        Hashtable frwdinfo = (Hashtable) HttpDataWraper.getObject("" + headers.get("frwdinfo"));

        if (WCPUtil.isNull(context) || (listenerMap.get(context) == null)) {
            throw new Exception("Context is null. source=" + source);
        }
        long currTime = System.currentTimeMillis();

        // The listener returns routing info to forward with, or null to keep the data here.
        frwdinfo = listenerMap.get(context).handleForward(source, frwdinfo);
        wcpStats.addWCPListenerStats("handle_forward", source, context, (System.currentTimeMillis() - currTime));

        if (frwdinfo == null) {
            String newData = null;
            try {
                newData = new String(data, "UTF-8");
            } catch (Exception e) {
            }
            // Local delivery decodes the bytes as UTF-8 and then uses the string overload, which
            // re-encodes them.
            processDataPackets(context, source, dataType, newData);
        } else {
            // The route header holds one "|"-separated entry per hop already taken
            int frwdcnt = ((String) headers.get("route")).split("\\|").length;
            // Example: route "a|b|c" has 3 entries and is forwarded; "a|b|c|d|e" has 5 and is
            // dropped with a misuse stat.
            if (frwdcnt < 5) {
                // poolName and ip are removed from the routing info, so the map passed on no
                // longer carries them.
                String poolName = (String) frwdinfo.remove("poolName");
                String ip = (String) frwdinfo.remove("ip");
                if (poolName != null) {
                    try {
                        // With no ip, the dispatcher picks the target within the pool itself.
                        if (ip != null) {
                            WCPDispatcher.frwdData(poolName, ip, dataType, data, frwdinfo, headers);
                        } else {
                            WCPDispatcher.frwdData(poolName, dataType, data, frwdinfo, headers);
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "WCPERR--> [Exception - frwdData][" + poolName + "][" + ip + "][" + dataType + "][" + frwdinfo + "][" + headers + "]", e);
                    }
                } else {
                    logger.info("[WCPSessionManager][handleForward][poolName - null][" + poolName + "]");
                }
            } else {
                logger.info("[WCPSessionManager][handleForward][Forward count exceeds][" + frwdcnt + "][" + headers.get("route") + "]");
                WCPStats.addWCPForwardMisuse(DC.getServertype());
            }

        }
    }



   // ---- from WCPSessionManager.8.java ----











	/**
	 * The smallest sid of a reqSource's map, read under the map's lock, which registerStream and
	 * unRegisterStream take too. Null when the map is null or empty.
	 */
	private static String firstSid(TreeMap<String, Long> map) {
		if (map == null) {
			return null;
		}
		synchronized (map) {
			return map.isEmpty() ? null : map.firstKey();
		}
	}

	/**
	 * Writes a packet over the smallest sid registered for the request source under the uri. A
	 * null uri or reqSource returns false; otherwise the uri must be registered, since its map is
	 * read directly. It returns true after the write, false on IOException, and throws when no sid
	 * exists or the sid has no connection.
	 */
	protected static boolean writePacket(String uri, String reqSource, WCPPacket packet) throws Exception {

		if (uri == null || reqSource == null) {
			logger.info("Invalid uri/reqSource. uri=" + uri + " reqSouce=" + reqSource);
			return false;
		}

		NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
		TreeMap<String, Long> map = serverSessionMap.reqSourceMap.get(reqSource);

		String sid = firstSid(map);
		if (sid == null) {
			throw new Exception("No Valid Session Present, reqSourceMap is empty or null. uri=" + uri + " reqSouce=" + reqSource + " packetType=" + WCPConstants.PacketType.getPacketTypeString(packet.getPacketType())); //NO OUTPUTLINE
		}

		if (sidConnMap.containsKey(sid)) {
			try {
				// callback request packets carry the request source and sid in their reqid header
				if (packet.getPacketType() == 14) {
					String reqid = packet.getHeader("reqid"); //NO OUTPUTLINE
					// For example reqSource "r", sid "s", reqid "7" become "r@s@7", which
					// receiveCBResponse splits back into those three parts.
					reqid = reqSource + "@" + sid + "@" + reqid;
					packet.addHeader("reqid", reqid); //NO OUTPUTLINE
				}
				sidConnMap.get(sid).writeData(packet);
				// Records which sid served this request source.
				WCPStats.sendRandomSidCount(uri, reqSource, sid);
				return true;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e); //NO OUTPUTLINE
				return false;
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_RESPONSE.getErrorCode(), 1L); //NO OUTPUTLINE
			WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_RESPONSE", "[" + "sid : " + sid + "]"); //NO OUTPUTLINE
			throw new Exception("No Valid Session Present - writePacket. uri=" + uri + " reqSouce=" + reqSource); //NO OUTPUTLINE
		}

	}

	/**
	 * The same routing for V2 packets, including the reqid rewrite for type 14.
	 */
	protected static boolean writePacket(String uri, String reqSource, WCPPacketV2 packet) throws Exception {

		if (uri == null || reqSource == null) {
			logger.info("Invalid uri/reqSource. uri=" + uri + " reqSouce=" + reqSource);
			return false;
		}

		NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
		TreeMap<String, Long> map = serverSessionMap.reqSourceMap.get(reqSource);

		String sid = firstSid(map);
		if (sid == null) {
			throw new Exception("No Valid Session Present, reqSourceMap is empty or null. uri=" + uri + " reqSouce=" + reqSource + " packetType=" + WCPConstants.PacketType.getPacketTypeString(packet.getPacketType())); //NO OUTPUTLINE
		}

		if (sidConnMap.containsKey(sid)) {
			try {
				// callback request packets carry the request source and sid in their reqid header
				if (packet.getPacketType() == 14) {
					String reqid = packet.getHeader("reqid"); //NO OUTPUTLINE
					reqid = reqSource + "@" + sid + "@" + reqid;
					packet.addHeader("reqid", reqid); //NO OUTPUTLINE
				}
				sidConnMap.get(sid).writeData(packet);
				WCPStats.sendRandomSidCount(uri, reqSource, sid);
				return true;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e); //NO OUTPUTLINE
				return false;
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_RESPONSE.getErrorCode(), 1L); //NO OUTPUTLINE
			WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_RESPONSE", "[" + "sid : " + sid + "]"); //NO OUTPUTLINE
			throw new Exception("No Valid Session Present - writePacket. uri=" + uri + " reqSouce=" + reqSource); //NO OUTPUTLINE
		}

	}

	public static boolean hasConnection(String sid) {
		// Before initialize, or for an empty sid, this returns false instead of reading the map.
		if (sidConnMap == null || CommonUtil.isEmpty(sid)) {
			return false;
		}
		return sidConnMap.containsKey(sid);
	}

	public static WCPConnection getConnection(String sid) {
		// Needs initialize to have run, since the map is null until then. Returns null for an
		// unknown sid.
		return sidConnMap.get(sid);
	}

	public static String getServerSessionId(String csid) {
		// A null client sid gives null without a lookup.
		if (csid != null) {
			return serverSidMap.get(csid); //NO OUTPUTLINE
		}

		return null;
	}

	public static void setServerSessionId(String csid, String ssid) {
		// A null client sid is ignored; a repeated client sid replaces the stored server sid.
		if (csid != null) {
			serverSidMap.put(csid, ssid);
		}
	}

	public static void setCVMismatch() {
		// Affects only the calling thread until clearCVMismatch.
		cvMismatchStatus.set(true);
	}

	public static boolean getCVMismatch() {
		// True only after setCVMismatch on this same thread and before clearCVMismatch.
		return cvMismatchStatus.get() != null;
	}

	public static void clearCVMismatch() {
		// Removes the thread's flag so later work on a pooled thread does not inherit it.
		cvMismatchStatus.remove();
	}

	/**
	 * Builds a snapshot, uri then source, listing the remote ips that hold sessions. The lists are
	 * copies of the key sets, so later registrations do not change them.
	 */
	public static ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> getStatus() {
		NewWCPServerSessionMap serverSessionMap = null;
		ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>>();
		for (String uri : newUriMap.keySet()) {
			status.put(uri, new ConcurrentHashMap<String, ArrayList<String>>());
			serverSessionMap = newUriMap.get(uri);

			for (String source : serverSessionMap.overAllMap.keySet()) {
				status.get(uri).put(source, new ArrayList<String>(serverSessionMap.overAllMap.get(source).keySet()));
			}
		}

		return status;
	}

	/**
	 * Builds a snapshot, uri then source then ip then pool, giving the number of sids in each
	 * pool. For example two sids under pool p of ip A give {A: {p: 2}}.
	 */
	public static ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> getDetailedStatus() {
		NewWCPServerSessionMap serverSessionMap = null;
		ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>>();
		for (String uri : newUriMap.keySet()) {
			status.put(uri, new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>());
			serverSessionMap = newUriMap.get(uri);

			for (String source : serverSessionMap.overAllMap.keySet()) {
				status.get(uri).put(source, new ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>());
				ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>> ipMap = serverSessionMap.overAllMap.get(source);
				for (String ip : ipMap.keySet()) {
					status.get(uri).get(source).put(ip, new ConcurrentHashMap<String, Integer>());
					ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> poolNameMap = serverSessionMap.overAllMap.get(source).get(ip);
					for (String poolName : poolNameMap.keySet()) {
						status.get(uri).get(source).get(ip).put(poolName, poolNameMap.get(poolName).size());
					}
				}
			}
		}

		return status;
	}

	protected static String getRemoteip(int sessionOrder) {
		try {
			// Uses the ordered map's positional get, which returns the ip at that insertion
			// position. An out-of-range position raises an exception, which becomes null.
			return remoteIPSessions.get(sessionOrder);
		} catch (Exception e) {
			return null;
		}
	}

	protected static boolean isValidRemoteIp(String remoteIp) {
		return remoteIPSessions.containsKey(remoteIp);
	}

	protected static boolean isValidPrd(String prd) {
		// Looks up the upper-cased product, matching the keys written by addAPIRemoteIPInfo.
		return prdRemoteipMap.containsKey(prd.toUpperCase());
	}

	protected static String getPrd(String remoteIp) {
		// The product recorded by the first session from this ip, or null for an unknown ip.
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getPrd();
		}

		return null;
	}

	protected static String getApiName(String remoteIp) {
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getApiName();
		}

		return null;
	}

	protected static String getPoolName(String remoteIp) {
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getPoolName();
		}

		return null;
	}

	protected static int getSessionsCount(String remoteip) {
		// The ip's current session counter, or 0 when the ip has no "api" sessions.
		if (remoteIPSessions.containsKey(remoteip)) {
			return remoteIPSessions.get(remoteip).getSessionsCount();
		} else {
			return 0;
		}
	}

	protected static boolean isSessionAvailable(String remoteip) {
		return remoteIPSessions.containsKey(remoteip);
	}

	/**
	 * Groups API session counts by product, then setup, then ip, and adds per-product totals. The
	 * totals and the "_order" key are rewritten on every entry, so after the loop they hold the
	 * final sums. For example ips with 2 and 3 sessions under product P give "Total IPs for P" of
	 * 2 and "Total Sessions for P" of 5.
	 */
	protected static LinkedHashMap<String, Map<String, Object>> getAPISessionCount() {
		LinkedHashMap<String, Map<String, Object>> sessionCountIpWise = new LinkedHashMap<String, Map<String, Object>>();
		Hashtable<String, AtomicInteger> prdIPCountMap = new Hashtable<String, AtomicInteger>();
		Hashtable<String, Integer> prdSessionMap = new Hashtable<String, Integer>();

		for (Map.Entry<String, APIRemoteIPSessionInfo> entry : remoteIPSessions.entrySet()) {
			String prd = entry.getValue().getPrd();
			String setup = entry.getValue().getSetup();

			if (!sessionCountIpWise.containsKey(prd)) {
				Map<String, Object> setupWiseCount = new HashMap<String, Object>();
				sessionCountIpWise.put(prd, setupWiseCount);
			}
			if (!sessionCountIpWise.get(prd).containsKey(setup)) {
				sessionCountIpWise.get(prd).put(setup, new Hashtable<String, Integer>());
			}

			if (!prdIPCountMap.containsKey(prd)) {
				prdIPCountMap.put(prd, new AtomicInteger());
			}

			if (!prdSessionMap.containsKey(prd)) {
				prdSessionMap.put(prd, 0);
			}

			prdSessionMap.put(prd, prdSessionMap.get(prd) + entry.getValue().getSessionsCount());
			prdIPCountMap.get(prd).incrementAndGet();

			((Map) sessionCountIpWise.get(prd).get(setup)).put(entry.getKey(), entry.getValue().getSessionsCount());
			sessionCountIpWise.get(prd).put("_order", "[\"Total IPs for " + prd + "\",\"Total Sessions for " + prd + "\"]"); //NO OUTPUTLINE
			sessionCountIpWise.get(prd).put("Total IPs for " + prd, prdIPCountMap.get(prd)); //NO OUTPUTLINE
			sessionCountIpWise.get(prd).put("Total Sessions for " + prd, prdSessionMap.get(prd)); //NO OUTPUTLINE
		}

		return sessionCountIpWise;
	}

	/**
	 * Counts sessions for one product, grouped by setup and then ip, and adds a "totalsessions"
	 * group with the session and ip totals. Stored products are upper case, so the prd argument
	 * must be upper case too, or nothing matches and both totals are 0.
	 */
	protected static Hashtable<String, Hashtable<String, Integer>> getAPISessionCount(String prd) {
		Hashtable<String, Hashtable<String, Integer>> sessionCountIpWise = new Hashtable<String, Hashtable<String, Integer>>();
		int totalSessionsCount = 0;
		int ipCount = 0;
		for (Map.Entry<String, APIRemoteIPSessionInfo> entry : remoteIPSessions.entrySet()) {
			String entryPrd = entry.getValue().getPrd();
			String setup = null;
			if (prd.equals(entryPrd)) {
				ipCount++;
				setup = entry.getValue().getSetup();
				totalSessionsCount += entry.getValue().getSessionsCount();
				if (!sessionCountIpWise.containsKey(setup)) {
					sessionCountIpWise.put(setup, new Hashtable<String, Integer>());
				}
				sessionCountIpWise.get(setup).put(entry.getKey(), entry.getValue().getSessionsCount());
			}
		}

		sessionCountIpWise.put("totalsessions", new Hashtable<String, Integer>()); //NO OUTPUTLINE
		sessionCountIpWise.get("totalsessions").put("Session Count", totalSessionsCount); //NO OUTPUTLINE
		sessionCountIpWise.get("totalsessions").put("IP Count", ipCount); //NO OUTPUTLINE
		return sessionCountIpWise;
	}

	// new method which should be used for sending CB Request
	protected static WCPFuture sendCBRequest(String apiName, String prd, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception { //NO OUTPUTLINE
		// Sends a callback request of type 14 to an "api" session of the product and returns a
		// future that its response will complete. The future and the expiry tracking are
		// registered before the write, so a quick response finds them. A failed write removes and
		// cancels them again: a false write returns null, and an exception is recorded and
		// rethrown.
		if (!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest"); //NO OUTPUTLINE
		}
		if (wcpCBRequest == null) {
			throw new Exception("Invalid WCPCBRequest"); //NO OUTPUTLINE
		}

		WCPFuture future = null;
		// For example a counter at 41 gives reqId "41" and moves on to 42.
		String reqId = Long.toString(wcpCBRequestId.getAndIncrement());

		StringBuilder sourceName = new StringBuilder();
		sourceName.append(apiName);
		sourceName.append("-");
		sourceName.append(prd);
		sourceName.append("-");
		// An empty setup becomes "default", so source reads like "api-prd-default".
		sourceName.append(CommonUtil.isEmpty(setup) ? "default" : setup); //NO OUTPUTLINE
		String source = sourceName.toString(); // No I18N

		try {
			Hashtable<String, String> header = new Hashtable<String, String>();
			header.put("reqid", reqId); //NO OUTPUTLINE

			future = new WCPFuture(wcpCBRequest, null, listener, source, wcpStats);
			if (ip != null) {
				wcpCBRequest.setDestinationIp(ip);
			}
			wcpCBRequest.setReqId(reqId);
			wcpCBRequest.setOriginTime(System.currentTimeMillis());
			boolean result = false;
			try {
				wcpCBRequestMap.put(reqId, future);
				// The key "source@reqId@expiry" is the format invalidateWCPCBRequest and
				// isWCPCBReqExpired split on '@', with the reqId at index 1 and the expiry at
				// index 2.
				WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());

				WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());

				String reqSource = null;
				// Neither ip nor pool picks a random request source of the product. A pool alone
				// uses the product's first remote ip. Both give an explicit route. An ip without a
				// pool is rejected.
				if (ip == null && poolName == null) {
					reqSource = getRandomReqSource(source);
				} else if (ip == null && poolName != null) {
					reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd.toUpperCase()), poolName);
				} else if (ip != null && poolName != null) {
					reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
				} else {
					throw new Exception("Invalid CBRequest params. prd=" + source + " remoteIp=" + ip + " poolName=" + poolName + " servlet=" + wcpCBRequest.getURI()); //NO OUTPUTLINE
				}

				// writePacket rewrites the reqid header to "reqSource@sid@reqId" before sending.
				result = writePacket("api", reqSource, packet);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e); //NO OUTPUTLINE
				throw e;
			} finally {
				// On a false write or an exception, the tracking entry, the map entry and the
				// future are all undone.
				if (!result) {
					WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());
					future = wcpCBRequestMap.remove(reqId);
					if (future != null) {
						future.cancel(true);
						future = null;
					}
				}
			}
			return future;
		} catch (Exception ex) {
			logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage()); //NO OUTPUTLINE
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
			throw ex;
		}
	}

	// method to preserve backward compatibility
	@Deprecated
	protected static WCPFuture sendCBRequest(String source, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception {
		if (!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest"); //NO OUTPUTLINE
		}
		if (wcpCBRequest == null) {
			throw new Exception("Invalid WCPCBRequest"); //NO OUTPUTLINE
		}

		WCPFuture future = null;
		String reqId = Long.toString(wcpCBRequestId.getAndIncrement());
		if (CommonUtil.isEmpty(setup)) {
			setup = "default";
		}
		source = source + "-" + setup;
		try {
			Hashtable<String, String> header = new Hashtable<String, String>();
			header.put("reqid", reqId); //NO OUTPUTLINE

			future = new WCPFuture(wcpCBRequest, null, listener, source, wcpStats);
			if (ip != null) {
				wcpCBRequest.setDestinationIp(ip);
			}
			wcpCBRequest.setReqId(reqId);
			wcpCBRequest.setOriginTime(System.currentTimeMillis());
			boolean result = false;
			try {
				wcpCBRequestMap.put(reqId, future);
				WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());

				WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());

				String reqSource = null;
				if (ip == null && poolName == null) {
					reqSource = getRandomReqSource(source);
				} else if (ip == null && poolName != null) {
					// The product is the second "-" field of source, for example "m-p-s" gives "P"
					// for the remote-ip lookup.
					reqSource = "api" + "|" + source + "|" + getRemoteIp(source.split("-")[1].toUpperCase()) + "|" + poolName; //NO OUTPUTLINE
				} else if (ip != null && poolName != null) {
					reqSource = "api" + "|" + source + "|" + ip + "|" + poolName;
				} else {
					throw new Exception("Invalid CBRequest params. prd=" + source + " remoteIp=" + ip + " poolName=" + poolName + " servlet=" + wcpCBRequest.getURI()); //NO OUTPUTLINE
				}

				result = writePacket("api", reqSource, packet);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e); //NO OUTPUTLINE
				throw e;
			} finally {
				if (!result) {
					WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());
					future = wcpCBRequestMap.remove(reqId);
					if (future != null) {
						future.cancel(true);
						future = null;
					}
				}
			}

			return future;
		} catch (Exception ex) {
			logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage()); //NO OUTPUTLINE
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
			throw ex;
		}
	}

	/**
	 * Method to send CB notifications to a particular API service.
	 *
	 * @param apiName - name of MCA/resource (like AUTHZ etc) or can also be the API name
	 * @param prd - Product name where the notification has to be send to
	 * @param data - message to be send in either String or Int type
	 * @param dataType - message type
	 * @return true - if notification request has been sent successfully, false - if notification cannot be sent
	 * @throws Exception
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType) throws Exception {
		// Sends to a random request source of the product with setup "default".
		return sendCBNotifyDataToAPI(apiName, prd, null, null, null, data, dataType);
	}

	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType, String setup) throws Exception {
		// Sends to a random request source of the product under the given setup.
		return sendCBNotifyDataToAPI(apiName, prd, setup, null, null, data, dataType);
	}

	/**
	 * Method to send CB notifications to a particular API service through a particular pool
	 *
	 * @param apiName - name of MCA/resource (like AUTHZ etc) or can also be the API name
	 * @param prd - Product name where the notification has to be send to
	 * @param poolName - name of the pool the notification has to be sent through
	 * @param data - message to be send in either String or Int type
	 * @param dataType - message type
	 * @return true - if notification request has been sent successfully, false - if notification cannot be sent
	 * @throws Exception
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String poolName, String data, int dataType) throws Exception {
		// Sends through the pool on the product's first registered remote ip.
		return sendCBNotifyDataToAPI(apiName, prd, null, null, poolName, data, dataType);
	}

	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String ip, String poolName, String data, int dataType) throws Exception {
		// Routes explicitly when both ip and pool are given; an ip without a pool is rejected.
		return sendCBNotifyDataToAPI(apiName, prd, null, ip, poolName, data, dataType);
	}



   // ---- from WCPSessionManager.9.java ----






	
	
	
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd,String setup, String ip, String poolName ,String data, int dataType) throws Exception {

		// Sends a notify packet of type 4 with no headers to an "api" session of the product and
		// returns writePacket's result. The route follows the same cases as sendCBRequest. Any
		// failure is recorded and rethrown. It needs the dispatcher initialized, not this class's
		// flag.
		if(!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest");
		}
		boolean result = false;
		try {
			String reqSource = null;
			WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 4,  0L, null,  dataType, data);
			
			StringBuilder sourceName = new StringBuilder();
			sourceName.append(apiName);
			sourceName.append("-");
			sourceName.append(prd);
			sourceName.append("-");
			sourceName.append(CommonUtil.isEmpty(setup) ? "default" : setup);
			String source = sourceName.toString();

			try {
				if(ip != null && poolName != null) {
					//custom route handler for specific domain,remoteip
					reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
				}
				else if(ip == null && poolName != null) {
					// getRemoteIp upper-cases the product itself, so prd can be given in any case
					// here.
					reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd), poolName);
				}
				else if(ip == null && poolName == null) {
					//default request handler
					reqSource = getRandomReqSource(source);
				}
				else {
					throw new Exception("Invalid sendCBNotifyData params. apiName="+apiName+" prd="+prd+" setup="+setup+" remoteIp="+ip+" poolName="+poolName);
				}
			} catch(Exception e) {
				logger.log(Level.SEVERE, "Error while constructing reqSource. apiName="+apiName+" prd="+prd+" setup="+setup+" ip="+ip+" poolName="+poolName, e);
				throw e;
			}
			result = writePacket("api", reqSource, packet);
		} catch(Exception ex) {
			logger.info("Exception - WCPSessionManager sendCBNotifyData" +" apiName="+apiName+" prd="+prd+" setup="+setup+" ip="+ip+" poolName="+poolName+" errMsg="+ex.getMessage());

			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_NOTIFY_FAILED.getErrorCode(), 1L);
			throw ex;
		}
		return result;
	}

	/**
	 * Builds "uri|apiName-prd-setup|remoteIp|poolName" with "default" for an empty setup. For
	 * example "api", "m", "p", null, "h", "pool" give "api|m-p-default|h|pool".
	 */
	private static String getRequestSource(String wcpApiUri, String apiName, String prd, String setup, String remoteIp, String poolName) {
		StringBuilder reqSource = new StringBuilder();
		reqSource.append(wcpApiUri);
		reqSource.append("|");
		reqSource.append(apiName);
		reqSource.append("-");
		reqSource.append(prd);
		reqSource.append("-");
		reqSource.append(CommonUtil.isEmpty(setup) ? "default" : setup);
		reqSource.append("|");
		reqSource.append(remoteIp);
		reqSource.append("|");
		reqSource.append(poolName);
		return reqSource.toString();
	}

	/**
	 * Picks one entry of the source's request-source list uniformly. Since the list holds one
	 * entry per session, sources with more sessions are chosen more often. The lookup uses the
	 * lower-cased source. An empty or missing list throws.
	 */
	private static String getRandomReqSource(String source) throws Exception {
		ArrayList<String> reqSourceList = prdReqSourceMap.get(source.toLowerCase());

		if(CommonUtil.isEmpty(reqSourceList)) {
			throw new Exception("No valid reqSource found. reqSourceList is empty. source="+source);
		}
		
		int minValue = 0;
		int	randomIndex = 0;
		int maxValue = reqSourceList.size();
		// With one entry, index 0 is used without drawing a random number. With 3 entries,
		// nextInt(3) gives 0, 1 or 2.
		if(maxValue > 1) {
			randomIndex = minValue + random.nextInt(maxValue - minValue);
		}
		return reqSourceList.get(randomIndex);
	}

	protected static String getRemoteIp(String prd) {
		// Returns the first ip registered for the product, or null when it has none.
		prd = prd.toUpperCase();
		if(prdRemoteipMap.containsKey(prd) && !prdRemoteipMap.get(prd).isEmpty()) {
			return prdRemoteipMap.get(prd).get(0);
		}
		return null;
	}

	/**
	 * Sweeps timeout-tracker ids of the form "source@reqId@expiry". An expired id has its future
	 * removed and completed with a 408 "request_timeout" response, a timeout stat recorded, and
	 * its tracker entry removed. An id not yet expired is touched again to stay tracked. An
	 * exception ends the sweep for the rest of the list. The method always returns true.
	 */
	public static boolean invalidateWCPCBRequest(ArrayList<Object> list) {
		try {
			Iterator<Object> itr = list.iterator();
			while(itr.hasNext()) {
				String id = (String)itr.next();
				String[] splt = id.split("@");
				long expTime = Long.parseLong(splt[2]);
				if(System.currentTimeMillis() > expTime) {
					// The future may already be gone because a response arrived; the tracker entry
					// is still removed below.
					WCPFuture future = removeWCPFutureObj(splt[1]);
					if(future != null) {
						WCPRequest request = future.getRequest();
						WCPResponse response = new WCPResponse(request.getReqId(),null,null);
						response.setResponseCode("408");
						response.setResponseStr("request_timeout");
						future.setResponse(response);
						logger.info("WCPCBRequest Canceled due to timeout. reqid="+splt[1]+" source="+future.getPoolName()+" ip="+request.getDestinationIp()+" uri="+request.getURI());
						
						//Add WCP CB Request TimeOut stats
						wcpStats.addWCPRequestTimeout(future.getPoolName(), request.getDestinationIp(), request.getURI(), String.valueOf(future.isFutureofFrwdReq()),"TimeOut");
					}
					WCPCBReqTimeOutListener.TRACKER.remove(expTime, id);
				} else {
					WCPCBReqTimeOutListener.TRACKER.touch(expTime, id);
				}
			}
		} catch(Exception ex) {
			logger.log(Level.SEVERE,"NSERR--> Error while invalidating WCPCBRequest. "+list,ex);
		}
		return true;
	}

	public static WCPFuture removeWCPFutureObj(String reqid) {
		// Returns and removes the pending future, or null when none is stored.
		return wcpCBRequestMap.remove(reqid);
	}

	public static WCPFuture getWCPFutureObj(String reqid) {
		// Returns the pending future without removing it.
		return wcpCBRequestMap.get(reqid);
	}

	/**
	 * A malformed id, such as "a@1" with no expiry field, is treated as expired.
	 */
	public static boolean isWCPCBReqExpired(String id) {
		try {
			String []splt  = id.split("@");
			long expTime = Long.parseLong(splt[2]);
			if(System.currentTimeMillis() > expTime) {
				return true;
			}
			return false;
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception while checking isWCPCBReqExpired",e);
		}
		return true;
	}

	/**
	 * Valid only while unexpired and still pending. A malformed id counts as invalid.
	 */
	public static boolean isValidCBRequest(String id) {
		try {
			String []splt  = id.split("@");
			long expTime = Long.parseLong(splt[2]);
			if(System.currentTimeMillis() > expTime) {
				return false;
			}
			return wcpCBRequestMap.containsKey(splt[1]);
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception in isValidRequest",e);
		}
		return false;
	}
	
	/**
	 * Splits "reqSource@sid@reqid", the format writePacket gives type 14 reqids. It queues only
	 * type 15 packets for a still-pending request to the response handler, keyed by request
	 * source. Other packet types are ignored; unknown reqids are logged. The future is not removed
	 * here.
	 */
	public static void receiveCBResponse(String id, WCPPacket packet) {
		String[] data = id.split("@");
		String reqSource = data[0];
		String sid = data[1];
		String reqid = data[2];
		if(wcpCBRequestMap.get(reqid) != null) {
			try {
				if(packet != null) {
					if(packet.getPacketType() == 15) {
						cbResponseHandler.putData(reqSource,packet);
					}
				}
			} catch(Exception ex) {
				logger.log(Level.SEVERE, "[Exception - processWCPCBRequestData]["+reqSource+"]["+ex.getMessage()+"]",ex);
			}
		}
		else {
			logger.info("[WCP][No WCPFutureObject WCPCBRequest]["+reqSource+"]["+sid+"]["+reqid+"]");
		}
	}

	public static boolean isInitialised() {
		return initialized;
	}

	public static long getCBResponseHandlerQueueSize() {
		return cbResponseHandler.getQueueSize();
	}

	public static boolean hasAPIConnections() {
		// Uri entries are never removed, so this stays true once any "api" stream has registered,
		// even after all of them unregister.
		if(initialized) {
			return  newUriMap.containsKey("api");
		}
		return false;
	}

	public static void setBlockStatus(boolean connectionBlocked) {
		// Sets the fast-path flag alone, without touching blockInfo. With the flag true and no
		// entry for the uri, doBlock logs and lets packets through.
		isBlocked = connectionBlocked;
	}

	/**
	 * Counts every sid under source "idbserver-main" of the "idb" uri, across all ips and pools.
	 * For example pools with 2 and 1 sids give 3. It returns 0 when that source is absent and -1
	 * on any exception, including when no "idb" uri is registered.
	 */
	public static int getIDBSessionCount()
    {
        int sessions = 0;
        try
        {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb");
            if (!serverSessionMap.overAllMap.containsKey("idbserver-main"))
            {
                logger.log(Level.INFO, "HB--> getIDBSessionCount. No IDB Sessions found");
                return 0;
            }
            for (String domain : serverSessionMap.overAllMap.get("idbserver-main").keySet())
            {
                for (String poolName : serverSessionMap.overAllMap.get("idbserver-main").get(domain).keySet())
                {
                    sessions += serverSessionMap.overAllMap.get("idbserver-main").get(domain).get(poolName).size();
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getting getIDBSessionCount", e);
            return -1;
        }
        return sessions;
    }

	/**
	 * Returns the live ip-to-pool map of "idbserver-main" under "idb", not a copy. It returns null
	 * when the source is absent or on any exception.
	 */
	protected static ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String,Long>>> getIDBSessionsMap() {
		try {
			NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb");
			if (!serverSessionMap.overAllMap.containsKey("idbserver-main")) {
				logger.log(Level.INFO, "HB--> getIDBSessionsMap. No IDB Sessions found");
				return null;
			}
			return serverSessionMap.overAllMap.get("idbserver-main");
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while getting getIDBSessionsMap", e);
		}
		return null;
	}

	/**
	 * The first non-null validator wins. Later ones return false and leave it in place, and null
	 * is rejected.
	 */
	public static boolean registerBundleValidator(WCPBundleValidator bundlevalidator) {
		if(bundlevalidator == null) {
			logger.info("WCPERR--> bundleValidator is null");
			return false;
		}
		if(bundleValidator == null) {
			bundleValidator = bundlevalidator;
			logger.info("HB--> bundleValidator registered successfully");
			return true;
		} else {
			logger.info("WCPERR--> registering bundleValidator failed, Already Registered.");
			return false;
		}
	}
	public static WCPStats getWCPStats() {
		// Null until initialize has run.
		return wcpStats;
	}

}
