package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBResponseHandler;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.ListOrderedMap;

public class WCPSessionManager 
{
	
   private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
   
   
   private static boolean initialized = false;
   

   /**
    * Null until initialize runs.
    */
   private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;
	
   /**
    * Maps sid to its connection; filled by registerStream and emptied by unRegisterStream.
    */
   private static Hashtable<String,WCPConnection> sidConnMap = null;
   
   private static Hashtable<String, WCPListener>  listenerMap = new Hashtable<String, WCPListener>();
   
   private static Hashtable<String, WCPCBListener>  cbListenerMap = new Hashtable<String, WCPCBListener>();
   
   private static Hashtable<String,String> requestIdMap = null;
   
   private static Hashtable<String,String> serverSidMap = new Hashtable<String,String>();
   
   private static Hashtable<String, Boolean> uriPauseStatus = new Hashtable<String, Boolean>();
   
   private static Hashtable<String, WCPMetaListener> metaListnerMap = new Hashtable<String, WCPMetaListener>();
   
   private static ThreadLocal<Boolean> cvMismatchStatus = new ThreadLocal<Boolean>();
   
   private static ConcurrentHashMap<String,List<String>> prdRemoteipMap = null;
   private static ListOrderedMap<String, APIRemoteIPSessionInfo> remoteIPSessions = null;
   
   private static WCPFilter wcpFilter = null;
   
   private static AtomicLong wcpCBRequestId = new AtomicLong(0);
   
   private static Hashtable<String, WCPFuture> wcpCBRequestMap ;
   
   private static Hashtable<String,ArrayList<String>> prdReqSourceMap ; // key - lower-cased source
                                                                              //value- reqSources
   
   private static WCPCBResponseHandler cbResponseHandler = new WCPCBResponseHandler(
   WCPConfManager.getWCPHome()+"cbresponse"+File.separator, "cbresponse",1000);
   
   
   private static WCPSessionListener sessionListener = null;
   
   private static WCPBundleValidator bundleValidator = null;
   
   private static ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>> blockInfo = new ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>>();
   private static boolean isBlocked=false;
   public static SecureRandom random = new SecureRandom();
   private static WCPStats wcpStats=null;
   
   
	
   public static boolean initialize() throws Exception
   {
	   return initialize( (WCPFilter) null );
   }
   
   public static boolean initialize(String xmlFiles) throws Exception
   {
	   return initialize( (WCPFilter) null, xmlFiles );
   }
   
   public static boolean initialize(WCPFilter filter) throws Exception
   {
	   return initialize( filter,null);
   }
   
   
   /**
    * Only the first call takes effect; later calls return false and keep the existing maps and
    * filter. The session maps are created here, so registerStream and unRegisterStream throw until
    * this has run.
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
       // Keeps remote ips in insertion order, inside a synchronized map.
       remoteIPSessions    = ListOrderedMap.listOrderedMap(Collections.synchronizedMap(new ListOrderedMap()));
       wcpStats            = new WCPStats("WCPSessionManager","WCPSessionManager");
           
       WCPServletMapper.initialize(xmlFiles);
       AbsAutoReBalancer.register("wcpapi", new WCPApiHitsReBalancer());

       wcpFilter = filter;	     
       wcpCBRequestMap = new Hashtable<String,WCPFuture>();
       prdReqSourceMap = new Hashtable<String,ArrayList<String>>();
       cbResponseHandler.start();
       initialized = true;
       logger.info("[WCPSessionManager - Initilized!!]");
       
       return true;
   }
   
   
   public static void setCBResponseHandlerPoolSize(int corePoolSize,int maximumPoolSize)
   {
	   cbResponseHandler.setPoolSize(corePoolSize,maximumPoolSize);
   }
   
   
   public static boolean isPaused(String uri)
   {
   	   // A uri never paused or resumed reports false.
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
   	   // The pause flag is stored before the "api" check, so isPaused reports it for api too,
   	   // although api sends no control packet and returns 0.
   	   uriPauseStatus.put(uri,true);
   	   
   	   logger.info("HB--> pauseDataStream "+uri+" = "+uriPauseStatus.get(uri));
   	   if("api".equals(uri))
   	   {
   		   return 0;
   	   }
   	   
   	   // 1 = pause control packet
   	   return sendControlPacketToAll( 1, uri,null); 
   }
   
   public static int resumeDataStream(String uri) throws Exception
   {
  	   uriPauseStatus.put(uri,false);
	   
  	   logger.info("HB--> resumeDataStream "+uri+" = "+uriPauseStatus.get(uri));
   	   if("api".equals(uri))
   	   {
   		   return 0;
   	   }
   	   
  	   // 2 = resume control packet
  	   return sendControlPacketToAll( 2, uri,null);
   }
      
   
   
  

   /**
    * Only the first non-null listener is kept; later calls return false and do not replace it.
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
    * A listener for the same poolName is replaced.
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
    * Returns false when either argument is null; a listener already held for the context is
    * replaced.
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
    * Returns false when either argument is null; a listener already held for the context is
    * replaced.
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
    * Records one session under uri -> source -> ip -> poolName -> sid, holding the registration
    * time in ms, and under reqSource -> sid. A live connection already held for the sid is only
    * logged, then replaced. Throws if initialize has not run.
    */
   public static synchronized boolean registerStream( String reqSource, String uri, String source, String ip, String poolName, String context, String sid, WCPConnection conn) throws Exception
   {
      if ( !initialized )
      {
         StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1);
         throw new Exception( "WCPSessionManager Not Initialized. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" sid="+sid );
      }

      if( sidConnMap.get(sid)!=null && sidConnMap.get(sid).isAlive() )
      {
        logger.log(Level.WARNING,"ServerSessionId has been already registered, removing existing connection. uri={0} source={1} ip={2} poolName={3} context={4} sid={5} conn={6}", new Object[]{uri, source, ip, poolName, context, sid, sidConnMap.get(sid)});
      }
      
      long sidInTime = System.currentTimeMillis();
      // Outer map levels are created outside the per-ip lock; calls to this method and
      // unRegisterStream are already serialized by the class-level lock.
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
          // releaseObjForRegister runs in finally, so it pairs with this call even when a step
          // inside throws.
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
          	  // Sids under a reqSource are kept sorted by sid.
          	  serverSessionMap.reqSourceMap.put(reqSource, new TreeMap<String,Long>(Collections.synchronizedMap(new TreeMap<String,Long>())) );
            }
   
            serverSessionMap.reqSourceMap.get(reqSource).put(sid,sidInTime);
            
            // Only the "api" uri tracks remote ip counts and per-source reqSources, and only it
            // fires the session listener.
            if("api".equals(uri))
            {
              addAPIRemoteIPInfo(uri,source,conn.getRemoteServerType(),ip,poolName,sid);
              
              // The key is lower-cased, so sources differing only in case share one list. The list
              // keeps duplicates: a reqSource registered twice appears twice, and each unregister
              // removes one occurrence.
              if(!prdReqSourceMap.containsKey(source.toLowerCase()))
              {
            	  prdReqSourceMap.put(source.toLowerCase(), new ArrayList<String>());
              }
              prdReqSourceMap.get(source.toLowerCase()).add(reqSource);
              
              
              if(sessionListener!=null)
              {
                  try
                  {
                	  // Listener failures are logged and do not fail the registration.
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
      // The duration runs from sidInTime, so it covers the registration work including listener
      // calls.
      WCPStats.addServerSessionStats("register", reqSource, uri, source, ip, poolName, context, sid,(System.currentTimeMillis()-sidInTime));
      
      return true;
   }   
   


   /**
    * Throws when not initialized, when the uri is unknown or when the sid has no connection.
    * Returns false when any level of the path is missing. Empty pool, ip and source maps are
    * pruned bottom-up; the uri entry is never removed.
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
            				  sidInTime = serverSessionMap.overAllMap.get(source).get(ip).get(poolName).remove(sid).longValue();
            				  
                              if( serverSessionMap.overAllMap.get(source).get(ip).get(poolName).isEmpty() )
                              {
                                   serverSessionMap.overAllMap.get(source).get(ip).remove(poolName);
                              }
                              if( serverSessionMap.reqSourceMap.containsKey(reqSource) )
                              {
                                  serverSessionMap.reqSourceMap.get(reqSource).remove(sid);
                              }
                              
                              if("api".equals(uri))
                              {
                                // The server type is read from the connection before
                                // sidConnMap.remove below, which drops the only reference this
                                // class holds.
                                String prd = sidConnMap.get(sid).getRemoteServerType();
                                if(prd != null)
                                {
                                  removeAPIRemoteIpInfo(prd,ip);
                                }
                                else
                                {
                                  logger.info("HBERR--> remoteServerType(prd) is null. remoteIp="+ip);
                                }
                                prdReqSourceMap.get(source.toLowerCase()).remove(reqSource);
                                if(prdReqSourceMap.get(source.toLowerCase()).isEmpty())
                                {
                                	prdReqSourceMap.remove(source.toLowerCase());
                                }
                                
                                if(sessionListener!=null)
                                {
                                	try
                                    {
                                		sessionListener.onClose(source,ip,poolName,context);
                                    }
                                    catch( Exception e )
                                    {
                                        logger.log(Level.SEVERE,"Exception in sessionListener onClose",e);
                                    }
                                }
                              }
                              
                              WCPConnection wcpConnection = sidConnMap.remove(sid);
                              wcpConnection = null;
                              status = true;
            			  }
            			  else
            			  {
                              logger.info("SMERR--> sid not found in overAllMap. sid="+sid+" overAllMap="+serverSessionMap.overAllMap);
            			      status = false;
            			  }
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
      // sidInTime stays 0 when the sid was not found, so the logged lifeTime is then the current
      // epoch time in milliseconds, not a real session length.
      logger.info("[WCPSessionManager][NewUnRegisterStream] status="+status+" uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" context="+context+" reqSource="+reqSource+" sid="+sid+" lifeTime="+(System.currentTimeMillis()-sidInTime)+"ms");
      // This duration is the unregister processing time, not the session lifetime.
      WCPStats.addServerSessionStats("unregister", reqSource, uri, source, ip, poolName, context, sid,(System.currentTimeMillis()-listenerStartTime));
      return status;
   }
   
   
   /**
    * Exceptions are logged and not rethrown, so a failure here never aborts registerStream. prd is
    * upper-cased so case variants share one ip list.
    */
   private static void addAPIRemoteIPInfo(String uri,String source,String prd,String remoteip,String poolName,String sid)
   {
     try
     {
       // The rebalancer counter is bumped before any other step, so it still counts the session if
       // a later step throws.
       AbsAutoReBalancer.increment("wcpapi");
       prd = prd.toUpperCase();
              
       if( !prdRemoteipMap.containsKey( prd ) )
       {
    	 prdRemoteipMap.put( prd, new ArrayList<String>() );
           
       }
       String setup = null;
       try
       {
       // The setup name is the third dash-separated field of source, e.g. "a-b-c-d" gives "c".
       // With fewer than three fields, or a null source, the exception is caught and "default" is
       // used.
       setup = source.split("-")[2];
       }
       catch(Exception e)
       {
		   setup = "default";
	   }
       
	   // Locking the per-prd list keeps the list membership and the remoteIPSessions entry for an
	   // ip changing together.
	   synchronized( prdRemoteipMap.get( prd ) )
       {
          if( !prdRemoteipMap.get( prd ).contains( remoteip ) )
          {
        	  prdRemoteipMap.get( prd ).add( remoteip );
        	  remoteIPSessions.put(remoteip, new APIRemoteIPSessionInfo(uri,source,poolName,remoteip,sid,prd,setup));
          }
          else
          {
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
    * Exceptions are logged only, so unregistering continues if this bookkeeping fails.
    */
   private static void removeAPIRemoteIpInfo(String prd,String remoteip)
   {
     try
     {
    	 // Decremented even when prd has no list here, mirroring the unconditional increment on
    	 // add.
    	 AbsAutoReBalancer.decrement("wcpapi");
         prd    = prd.toUpperCase();
         
         if( prdRemoteipMap.containsKey( prd ) )
         {
        	 synchronized( prdRemoteipMap.get( prd ) )
              {
                 if( prdRemoteipMap.get( prd ).contains( remoteip ) )
                 {
                	 // One entry per remote ip counts its sessions. A count of 3 drops to 2; at 1
                	 // the entry is removed from both maps instead of going to 0.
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
    * Each entry is "remoteIP-avgReceiveTime". Any exception ends the scan, and the entries
    * gathered so far are returned.
    */
   public static ArrayList<String> returnConnAvgMsgRcvTime()
   {
	   ArrayList<String> list = new ArrayList<String>();
	   
	   try
	   {   
		   Iterator<String> itr = sidConnMap.keySet().iterator();
		   while( itr.hasNext() )
		   {
			   String key = (String) itr.next();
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
    * Before initialize this only records an error and returns. With no listener for the context it
    * only logs a warning.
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
         // The stats time covers only the listener's onError call.
         wcpStats.addWCPListenerStats("on_error", cluster, context, (System.currentTimeMillis()-currTime));
      }
      else
      {
    	logger.log(Level.WARNING,"No listener found for given context. context={0}", new Object[]{context});
      }
   }
   
   
   /**
    * getBytes uses the platform default charset; a null data throws NullPointerException.
    */
   public static void processDataPackets( String context, String source, int dataType, String data)
   { 
	   processDataPackets(context, source, dataType, data.getBytes(), null);
   }   
   
   /**
    * Returns the live map, so callers see and make changes directly.
    */
   protected static ConcurrentHashMap<String, ConcurrentHashMap<String, BlockInfo>> getBlockInfo(){
	   return blockInfo;
   }

}
