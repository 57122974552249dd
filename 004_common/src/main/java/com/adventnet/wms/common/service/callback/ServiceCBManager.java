/*
 * Registers callback listeners with a remote callback service, then runs the events that service
 * delivers on a separate thread pool for each listener and sends each handler's result back on the
 * request's response. The first listener for an API name triggers initialise, which opens a WCP
 * connection pool named apiname-servicecb, loads a servlet under the sendcbtoals key and starts an
 * AutoRenewal thread. Later listeners for that API name reuse that setup. registerListener sends
 * the subscriber record to the service and fills listenerMap and tpeMap under category.listener.
 * That is the same string a WMSServiceCBEvent carries as its engine, which is how add finds the
 * pair. Events for a name not yet registered are only logged.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.servlet.WCPFuture;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceCBManager {

	private static Logger logger = Logger.getLogger(ServiceCBManager.class.getName());
	private static String serverIP;
	private static AutoRenewal autorenwal;
	/**
	 * Two minutes: 2*60*1000 = 120000 ms. The renewal thread uses it both as its sleep between
	 * passes and as the idle age that triggers re-registration.
	 */
	private static final long THRESHOLD_INTERVAL = 2 * 60 * 1000l;
	/**
	 * API names whose connection pool and servlet are already set up, each mapped to the product
	 * of the listener that first set them up.
	 */
	private static ConcurrentHashMap<String, String> apiMap = new ConcurrentHashMap<String, String>();
	private static ConcurrentHashMap<String, AbsServiceCBListener> listenerMap = new ConcurrentHashMap<String, AbsServiceCBListener>();
	/**
	 * One executor per listener, under the same category.listener key as listenerMap;
	 * registerListener fills the two maps together.
	 */
	private static ConcurrentHashMap<String, ThreadPoolExecutor> tpeMap = new ConcurrentHashMap<String, ThreadPoolExecutor>();

	private static void initialise(String prd, String apiname) throws Exception {
		try {
			// The local address goes into every subscriber record this class sends, as its ip
			// entry.
			serverIP = InetAddress.getLocalHost().getHostAddress();
			
			String adminurl = System.getProperty("scbn.adminurl");
			// Pool and context names are prefixed with the API name, so each API name gets its own
			// pool. sendRequest later addresses it by the same apiname-servicecb string.
			WCPAPIDispatcher.createWCPConnPool(
					apiname + "-" + WMSServiceCBConstants.SERVICE_CB_POOL_NAME,
					apiname + "-" + WMSServiceCBConstants.SERVICE_CB_CONTEXT_NAME,
					prd,
					apiname,
					adminurl, "Unknown");

			Properties prop = new Properties();
			prop.setProperty(WMSServiceCBConstants.SERVICE_CB_API_SERVLET_URL,
					"com.adventnet.wms.common.service.callback.servlet.ServiceCBServlet");
			WCPAPIDispatcher.loadServlets(prop);
			autorenwal = new AutoRenewal();
			autorenwal.start();
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"WMS Service CB -> unable to initlize ServiceCBManager", e);
			// Rethrowing makes registerListener fail before apiMap is updated, so the next
			// registration for that API name runs initialise again.
			throw e;
		}

	}

	public static void registerListener(String category,
			AbsServiceCBListener listener) throws Exception {

		if (apiMap.containsKey(listener.getAPIName()) == false) {
			initialise(listener.getPrd(), listener.getAPIName());
			apiMap.put(listener.getAPIName(), listener.getPrd());
		}
		String prd = listener.getPrd();
		String listenerName = listener.getListner();

		int corePoolSize = listener.getCorePoolSize();
		int maxConnCBRequest = listener.getMaxConnCBRequest();

		String name = category + "." + listenerName;
		WCPResponse response = null;
		// A second registration under an existing category.listener name does nothing; the first
		// listener and its executor stay in place.
		if (listenerMap.containsKey(name) == false) {

			CallBackSubscriber subscriber = new CallBackSubscriber(prd,
					serverIP, category, listenerName, maxConnCBRequest,
					listener.getAPIName());
			List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
			list.add(subscriber);
			WCPRequest req = new WCPRequest(
					WMSServiceCBConstants.REGISTER_SERVLET_URL);
			req.addParam("cbsubscriber", HttpDataWraper.getString(list));
			// A failed send or get is only logged. The listener is still added locally below, and
			// the response shows as null in the log line.
			try {
				WCPFuture future = WCPAPIDispatcher.sendRequest(listener
						.getAPIName()
						+ "-"
						+ WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, 
						null);
				response = future.get();
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"WMS Service CB -> Dispatch Error" + " category - "
								+ category + " listener - " + listenerName, e);
			}
			
			listenerMap.put(name, listener);

			// ThreadPoolExecutor throws IllegalArgumentException for a core size above
			// maxConnCBRequest; threads above the core size end after 30 idle seconds.
			BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
			ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize,
					maxConnCBRequest, 30, TimeUnit.SECONDS, queue);

			tpeMap.put(name, executor);
			logger.info("WMS Service CB -> New listener registered" + " category - " + category + " listener - " + listenerName);
			logger.info("WMS Service CB -> New listener registered" + " category - " + category + " listener - " + listenerName
					+ " response = "+(response != null ? response.getResponseData() : null));
		}
	}

	/**
	 * Looks up the listener by the event's engine header (category.listener) and queues a
	 * CBHandler on that listener's executor. add therefore returns before the handler runs, and
	 * the response is sent from a pool thread.
	 */
	public static void add(WMSServiceCBEvent event, WCPResponse response) {
		String name = event.getEngine();
		if (listenerMap.containsKey(name)) {
			tpeMap.get(name).execute(
					new CBHandler(event, listenerMap.get(name), response));
		} else {
			logger.info("WMS Service CB ->  listener not registered " + name);
		}
	}

	/**
	 * Runs one event through its listener and writes the outcome into the WCP response that came
	 * with the event.
	 */
	private static class CBHandler implements Runnable {
		WMSServiceCBEvent event;
		AbsServiceCBListener listener;
		WCPResponse wcpResponse;

		public CBHandler(WMSServiceCBEvent event,
				AbsServiceCBListener listener, WCPResponse response) {
			this.event = event;
			this.listener = listener;
			wcpResponse = response;
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			ServiceCBResponse response = new ServiceCBResponse();

			try {
				listener.handle(event, response);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "WMS Service CB -> handle exception",
						e);
				// A handler exception turns into code 500; any data the handler already put on the
				// response is still sent below.
				response.setResponseCode("500");
			}
			// This is updated after success or failure alike, so AutoRenewal treats any listener
			// that received an event within the threshold as active.
			listener.updateLastProcessedTime();

			wcpResponse.setResponseCode(response.getResponseCode());
			// Response data is serialised with HttpDataWraper only when the handler set some;
			// otherwise only the code is set.
			if (response.getResponseData() != null) {
				wcpResponse.setResponseData(HttpDataWraper
						.getString(response.getResponseData()));
			}
			try {
				wcpResponse.sendResponse();
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"WMS Service CB -> Unable to send response ", e);
			}
		}
	}

	// Periodically re-registers listeners that have been idle longer than THRESHOLD_INTERVAL
	private static class AutoRenewal extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					// The thread sleeps before its first pass, so no renewal happens in the first
					// two minutes after it starts.
					Thread.sleep(THRESHOLD_INTERVAL);
				} catch (InterruptedException e) {
					
				}
				for (Map.Entry<String, AbsServiceCBListener> entry : listenerMap
						.entrySet()) {
					AbsServiceCBListener listener = entry.getValue();

					// Example: a listener last processed 180000 ms ago exceeds 120000 and is
					// re-registered, while one at 60000 ms is skipped.
					if ((System.currentTimeMillis() - listener
							.getLastProcessedTime()) > THRESHOLD_INTERVAL) {
						CallBackSubscriber subscriber = new CallBackSubscriber(
								listener.getPrd(), serverIP,
								listener.getCategory(), listener.getListner(),
								listener.getMaxConnCBRequest(),
								listener.getAPIName());
						List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
						list.add(subscriber);
						WCPRequest req = new WCPRequest(
								WMSServiceCBConstants.REGISTER_SERVLET_URL);
						req.addParam("cbsubscriber",
								HttpDataWraper.getString(list));
						try {
							// Unlike registerListener, this call does not wait on the future; only
							// errors thrown while dispatching are logged.
							WCPAPIDispatcher
									.sendRequest(
											listener.getAPIName()
													+ "-"
													+ WMSServiceCBConstants.SERVICE_CB_POOL_NAME,
											req, null);
						} catch (Exception e) {
							logger.log(Level.SEVERE,
									"WMS Service CB -> Dispatch Error ", e);
						}
					}
				}
			}
		}
	}
}
