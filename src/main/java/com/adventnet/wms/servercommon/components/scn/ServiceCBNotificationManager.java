/*
 * Routes service callback events and their responses, and brings up the callback subsystem in one
 * static call sequence. initialise reads the stored subscribers of this server's weight and
 * registers each with SCNExecutorService before that service and SCNDispatcher are initialised; it
 * then registers the stats definitions. sendCBEvent stamps an event and either forwards it to the
 * server that owns its routing key or hands it to the local executor. Per-listener handlers live
 * in the shared static listenerMap, and one optional default handler covers every event without a
 * matching entry; handleResponse and preProcess look these up by event.getEngine().
 */
package com.adventnet.wms.servercommon.components.scn;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.CallBackListener;
import com.adventnet.wms.servercommon.components.scn.als.DefaultCallBackListener;
import com.adventnet.wms.servercommon.components.scn.als.SCBRedisHandler;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNSubscriberInfo;
import com.adventnet.wms.servercommon.components.scn.als.WCPConnectionInfo;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNEngine;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.components.scn.als.redis.SCBRedisUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceCBNotificationManager
{

	private static Logger logger = Logger.getLogger(ServiceCBNotificationManager.class.getName());

	/**
	 * Keyed by "category.listener" as built in registerListener; a ConcurrentHashMap, so
	 * registration and lookups may run on different threads.
	 */
	private static ConcurrentHashMap<String, CallBackListener> listenerMap = new ConcurrentHashMap<String, CallBackListener>();

	/**
	 * Fallback for events with no entry in listenerMap; while null, events without a specific
	 * listener have no response handling.
	 */
	private static DefaultCallBackListener defaltListener = null;

	/**
	 * initialise the ServiceCBNotificationManager with the given redis handler
	 * @param redisHandler handler used for the subscriber details in redis
	 * @return true if initialised, false otherwise
	 */
	public static boolean initialise(SCBRedisHandler redisHandler)
	{
		// The steps run in order and any exception stops the remaining ones, so a false return can
		// leave the earlier steps already done.
		try
		{
			
			/**
			 * initialise SCBRedisUtil with the redis handler
			 */
			SCBRedisUtil.initialize(redisHandler);
			
			/**
			 * initialise WCPConnectionInfo
			 */
			WCPConnectionInfo.initialise();
			
			/**
			 * initialise SCNSubscriberInfo
			 */
			SCNSubscriberInfo.initialise();

			/**
			 * get the ALL subscriber details from redis & registeredClient map will prepared
			 */
			List<CallBackSubscriber> subscriberList = SCNSubscriberInfo.getALLSubscriberDetails();

			// The list holds only entries that SCNDistributionManager maps to this server, so each
			// subscriber this server owns is registered before the executor is initialised.
			for (CallBackSubscriber subscriber : subscriberList)
			{
				SCNExecutorService.registerIP(subscriber);
			}

			/**
			 * initialise SCNExecutorService
			 */
			SCNExecutorService.initialise();

			/**
			 * initialise SCNDispatcher
			 */
			SCNDispatcher.initialize();

			/**
			 * initialise InfluxStats config 
			 */
			initInfluxStatsConf();

			logger.info("ServiceCBNotificationManager is initialized");

			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "CB_ERR -->  Unable to initialise  CallBackExecutorService ", e);
			return false;
		}
	}
	
	public static void registerListener(CallBackListener listener)
	{
		// A second listener with the same category and listener name replaces the first.
		listenerMap.put(listener.getCategory() + "." + listener.getListener(), listener);
	}
	
	public static void registerDefaultListener(DefaultCallBackListener listener)
	{
		// Replaces any earlier default; passing null removes the fallback.
		defaltListener = listener;
	}
	
	public static String sendCBEvent(WMSServiceCBEvent event)
	{
		// Stays null when an exception is thrown before an id is assigned, so callers can get null
		// back.
		String nfid = null;
		try
		{
		
			event.setSourceIP(SCNDistributionManager.getServerIp());
			event.setSourceCluster(DC.getCluster());
			event.setRetryCount("1");

			// A response is requested only when some handler could receive it: a listener under
			// event.getEngine() or the default listener.
			if(listenerMap.containsKey(event.getEngine()) || defaltListener!=null)
				event.enableResponse();

			nfid = SCNEngine.geNfid();
			event.setALSNfid(nfid);

			// The owner is chosen by the event's routing key; when it is another server, the
			// serialised event is sent there under "scn-isc", otherwise it is queued locally.
			String serverip = SCNDistributionManager.getServer(event.getSCNRkey());

			if (!SCNDistributionManager.getServerIp().equals(serverip))
			{
				WCPDispatcher.sendData("scn-isc", serverip, 1, HttpDataWraper.getString(event));
			}
			else
			{
				SCNExecutorService.sendCBNotification(event);
			}
		}
		catch (WMSException e)
		{	
			// A WMSException is handled here as a failed send: code 501 is set, counted once under
			// the "scn_response" stats type registered in initInfluxStatsConf, and passed to the
			// response handlers. Any nfid already assigned is still returned.
			event.setResponseCode("501");
			StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), "501", event.getAppServerIp(), DC.getServertype(), DC.getCluster(), event.getOpr(),1);
			handleResponse(event);
		}
		catch (Exception e)
		{
			// Other failures are only logged, and the caller still gets whatever nfid was
			// assigned.
			logger.log(Level.SEVERE, "CB_ERR --> Unable to send service cb category " + event.getCategory() + " listener = " + event.getListener() + " prd = " + event.getPrd(), e);
		}
		return nfid;
	}

	/**
	 * The event's product, nfid, app server IP and response code are passed on to
	 * SCNExecutorService; failures are logged and not rethrown.
	 */
	public static void updateResponse(WMSServiceCBEvent event)
	{

		try
		{
			SCNExecutorService.updateResponse(event.getPrd(), event.getALSNfid(), event.getAppServerIp(), event.getResponseCode());
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "CB_ERR -->  Unable to update response to nfe cb category " + event.getCategory() + " listener = " + event.getListener() + " prd = " + event.getPrd(), e);
		}

	}

	public static void handleResponse(WMSServiceCBEvent event)
	{

		try
		{
			// A listener registered for the event's engine takes precedence over the default one;
			// if neither exists the response is dropped.
			CallBackListener listener = listenerMap.get(event.getEngine());

			if (listener != null)
			{
				listener.handleResponse(event);
			}

			else if(defaltListener!=null)
			{
				defaltListener.handleResponse(event);
			}

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "CB_ERR --> Exception in handling response to nfe cb category " + event.getCategory() + " listener = " + event.getListener() + " prd = " + event.getPrd(), e);
		}
	}

	/**
	 * Returns true when no listener at all applies, the listener's own answer otherwise, and false
	 * if the listener throws.
	 */
	public static boolean preProcess(WMSServiceCBEvent event)
	{

		try
		{
			CallBackListener listener = listenerMap.get(event.getEngine());
			if (listener != null)
			{
				return listener.preProcess(event);
			}
			else if(defaltListener==null)
			{
				return true;
			}
			
			return defaltListener.preProcess(event);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "CB_ERR --> Exception in pre processing to nfe cb category " + event.getCategory() + " listener = " + event.getListener() + " prd = " + event.getPrd(), e);
		}
		return false;
	}

	public static void setDefaultTimeOut(long timeout)
	{
		SCNDispatcher.setTimeOut(timeout);
	}
	
	private static void initInfluxStatsConf()
	{
		// Four stats types are defined; the "scn_response" key is the one sendCBEvent writes to,
		// and its definition names the measurement "als_scn_response".
		Hashtable<String, String> statsDefs = new Hashtable<String, String>();

		String statsType1 = "scn_subscriber_info";
		String statsKey1 = "[[\"qos\",\"qos_scn\",\"\",\"scn_subscriber_info\",false],[\"api\",\"prd\",\"category\",\"listener\",\"operation\",\"servertype\",\"cluster\"],[\"appserverip\"],[\"count\"]]";
		statsDefs.put(statsType1, statsKey1);

		String statsType2 = "als_nfe_in_stats";
		String statsKey2 = "[[\"qos\",\"qos_scn\",\"\",\"als_nfe_in_stats\",false],[\"api\",\"prd\",\"category\",\"listener\",\"servertype\",\"cluster\",\"opr\"],[],[\"count\"]]";
		statsDefs.put(statsType2, statsKey2);

		String statsType3 = "als_nfe_out_stats";
		String statsKey3 = "[[\"qos\",\"qos_scn\",\"\",\"als_nfe_out_stats\",false],[\"api\",\"prd\",\"category\",\"listener\",\"servertype\",\"cluster\",\"opr\"],[\"appserverip\"],[\"count\"]]";
		statsDefs.put(statsType3, statsKey3);

		String statsType4 = "scn_response";
		String statsKey4 = "[[\"qos\",\"qos_scn\",\"\",\"als_scn_response\",false],[\"api\",\"prd\",\"category\",\"listener\",\"response\",\"servertype\",\"cluster\",\"opr\"],[\"appserverip\"],[\"count\"]]";
		statsDefs.put(statsType4, statsKey4);

		// StatsDB is initialised only when loadStatsKeyDef accepts the definitions; otherwise
		// initialise still succeeds without stats.
		if (StatsConf.loadStatsKeyDef(statsDefs))
		{
			StatsDB.initialize();
			logger.log(Level.INFO, "[CallBackExecutorService - Influx Stats Initialized!!]");
		}
	}
	
	/**
	 * API to get the subscribed listeners from all the nodes of the current cluster
	 * 
	 * @param prd
	 * @param category
	 * @return List<String>
	 */
	public static List<String> getSubscribedListenerMap(String prd, String category)
	{
		// Reads the hash of every weight in the cluster with no ownership filter, so the same
		// listener can appear several times.
		List<CallBackSubscriber> subscriberList = SCNSubscriberInfo.getALLSubscriberDetailsFromAllNode();

		List<String> subscribedListenerList = new ArrayList<String>();
		
		for (CallBackSubscriber subscriber : subscriberList)
		{
			// The contains check removes duplicate listener names and keeps first-seen order; a
			// null prd or category argument throws NullPointerException.
			if(prd.equals(subscriber.getPrd()) && category.equals(subscriber.getCategory()) && !subscribedListenerList.contains(subscriber.getListener()))
			{
				subscribedListenerList.add(subscriber.getListener());
			} 
		}
		
		return subscribedListenerList;
	}

}
