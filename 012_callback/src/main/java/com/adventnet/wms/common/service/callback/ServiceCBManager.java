/*
 * Registers callback listeners with a remote callback service over a WCP connection pool, runs
 * incoming callback events on a per-listener thread pool, and keeps the registrations alive.
 * registerListener initialises the pool, servlet, renewal thread and stats for the first listener
 * of each API name. It then sends a register request, or an unregister request in read-only mode,
 * and stores the listener and its executor under the key category.listener. add looks that key up
 * from the event's engine and either hands the event to a CBHandler on the matching executor or
 * answers 501; CBHandler runs the listener hooks, records stats and sends the reply. AutoRenewal
 * periodically re-sends register requests for idle or long-unrenewed listeners.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.adventnet.wms.common.components.net.servlet.WCPFuture;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceCBManager {

    private static Logger logger = Logger.getLogger(ServiceCBManager.class.getName());

    /**
     * Local host address, set in initialise and sent in every subscriber record and stats row; it
     * stays null until initialise has run.
     */
    private static String serverIP;

    /**
     * Overwritten by every call to the three-argument registerListener, so the latest call decides
     * both whether initialise skips setup and which branch registration takes.
     */
    private static boolean readOnlyMode = false;
    /**
     * Each non read-only initialise starts a new renewal thread, which means one per distinct API
     * name.
     */
    private static AutoRenewal autorenwal;

    /**
     * The renewal thread sleeps this long (120000 ms, two minutes) between passes, and a listener
     * that has processed nothing for longer than this is re-registered.
     */
    private static final long THRESHOLD_INTERVAL        = 120000L; //2mins
    /**
     * A listener busy enough to pass the idle check is still re-registered once its last
     * registration is older than 7200000 ms (two hours).
     */
    private static final long MANDATORY_THRESHOLD_INTERVAL = 7200000L; //2hours
    /**
     * A key here is what stops initialise from running again for that API name.
     */
    private static ConcurrentHashMap<String, String> apiMap     = new ConcurrentHashMap<>();  //namespace <API NAme,prd>
    /**
     * The same key is what add derives from an event's engine value.
     */
    private static ConcurrentHashMap<String, AbsServiceCBListener> listenerMap = new ConcurrentHashMap<>();  //category.listener
    /**
     * One executor per listener key, created together with the listenerMap entry.
     */
    private static ConcurrentHashMap<String, SCNTPExecutor> tpeMap = new ConcurrentHashMap<>();// category.listener

    /**
     * Sets up the shared transport for one API name. It resolves the local IP, initialises the
     * dispatcher, and creates a client pool with the admin URL taken from the scbn.adminurl system
     * property. Outside read-only mode it also loads the inbound servlet, starts a renewal thread,
     * loads the stats definitions and records the API name. Any exception is logged and rethrown
     * to the caller.
     */
    private static void initialise(String prd, String apiname) throws Exception {
        try {
            serverIP = InetAddress.getLocalHost().getHostAddress();

            WCPAPIDispatcher.initialize();

            String adminurl = System.getProperty("scbn.adminurl");

            // For API name wmsapi this gives pool name wmsapi-servicecb and context name
            // wmsapi-servicecbengine; every later sendRequest for that API uses the same pool
            // name.
            WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_CONTEXT_NAME, prd, apiname);
            conf.setAdminURL(adminurl);
            conf.create();

            if (!readOnlyMode) {
                Properties prop = new Properties();
                // Binds the scn/sendservicecb path to the callback servlet class so this server
                // can receive callbacks.
                prop.setProperty(WMSServiceCBConstants.SERVICE_CB_API_SERVLET_URL, "com.adventnet.wms.common.service.callback.servlet.ServiceCBServlet");
                WCPAPIDispatcher.loadServlets(prop);

                autorenwal = new AutoRenewal();
                autorenwal.start();

                initInfluxStatsConf();

                // Recorded last, only after every step above succeeds, so a failed initialise runs
                // again on the next registration for the same API name.
                apiMap.put(apiname,prd);
            } else {
                logger.info("WMS Service CB -> Skipping initialization as machine is in RO mode");
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "WMS Service CB -> unable to initlize ServiceCBManager", e);
            throw e;
        }
    }

    /**
     * Only the exact string true in app.readonly.mode enables read-only mode; any other value, or
     * an absent property, means false.
     */
    public static void registerListener(String category, AbsServiceCBListener listener) throws Exception {
        boolean romode = System.getProperty("app.readonly.mode","false").equals("true");
        registerListener(category,listener,romode);
    }

    /**
     * Registers one listener under category. In read-only mode it sends an unregister request for
     * the same subscriber record and stores nothing locally. Otherwise, if category.listener is
     * not yet known, it sends a register request, waits for the reply, then stores the listener
     * and starts its executor. A duplicate key is silently ignored, and dispatch failures are only
     * logged, so local registration still completes.
     */
    public static void registerListener(String category, AbsServiceCBListener listener, boolean romode) throws Exception {
        readOnlyMode = romode;
        // The check comes before the mode branch, and read-only mode never records the API name,
        // so in that mode initialise runs on every call.
        if(!apiMap.containsKey(listener.getAPIName())) {
            initialise(listener.getPrd(),listener.getAPIName());
        }
        String prd = listener.getPrd();
        String listenerName = listener.getListener();
        int corePoolSize = listener.getCorePoolSize();
        int maxConnCBRequest = listener.getMaxConnCBRequest();

        if (readOnlyMode) {
            logger.info("WMS Service CB -> Skipping listener registeration as machine is in RO mode api = "+listener.getAPIName()+" prd = "+ listener.getPrd() +" Category = "+listener.getCategory()+" Listener = "+listener.getListener());

            // Uses the same subscriber fields that a registration sends.
            CallBackSubscriber subscriber = new CallBackSubscriber(prd, serverIP, category, listenerName, maxConnCBRequest,listener.getAPIName());
            List<CallBackSubscriber> list = new ArrayList<>();
            list.add(subscriber);

            WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
            // The subscriber is sent as a one-element list serialised by HttpDataWraper.
            req.addParam("cbsubscriber", HttpDataWraper.getString(list));
            req.addParam("opr", "unregister");
            WCPResponse response = null;
            try {
                WCPFuture future = WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                // Blocks until the remote reply arrives; a failure leaves response null, which is
                // only logged.
                response = future.get();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error category - " + category + " listener - " + listenerName, e);
            }
            if (response != null) {
                logger.info("WMS Service CB -> listener unregistered category - " + category + " listener - " + listenerName + " response = " + response.getResponseData() + " response code = " + response.getResponseCode());
            } else {
                logger.info("WMS Service CB -> listener unregistered category - " + category + " listener - " + listenerName + " response is null");
            }
        } else {

            // For example, category WMS and listener chat give the key WMS.chat.
            String name = category + "." + listenerName;

            if (!listenerMap.containsKey(name)) {

                //do register
                CallBackSubscriber subscriber = new CallBackSubscriber(prd, serverIP, category, listenerName, maxConnCBRequest,listener.getAPIName());
                List<CallBackSubscriber> list = new ArrayList<>();
                list.add(subscriber);

                WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
                req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                req.addParam("opr", "register");
                WCPResponse response = null;
                try {
                    WCPFuture future = WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                    response = future.get();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error category - " + category + " listener - " + listenerName, e);
                }

                // Stored even when the register request failed, so the listener is still included
                // in the renewal thread's checks.
                listenerMap.put(name, listener);

                //setting up thread pool executor
                BlockingQueue<CBHandler> queue = new LinkedBlockingQueue<>();
                SCNTPExecutor executor = new SCNTPExecutor("", corePoolSize, maxConnCBRequest, 30L, TimeUnit.SECONDS, queue);
                tpeMap.put(name, executor);
                executor.start();

                if (response != null) {
                    logger.info("WMS Service CB -> New listener registered category - " + category + " listener - " + listenerName + " response = " + response.getResponseData() + " response code = " + response.getResponseCode());
                }
                else{
                    logger.info("WMS Service CB -> New listener registered category - " + category + " listener - " + listenerName + " response is null");
                }
            }
        }
    }

    private static class AutoRenewal extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(THRESHOLD_INTERVAL);
                } catch (InterruptedException e) {
                    //ignore
                }

                Iterator<Map.Entry<String, AbsServiceCBListener>> itr = listenerMap.entrySet().iterator();

                while (itr.hasNext()) {
                    Map.Entry<String, AbsServiceCBListener> entry = itr.next();
                    AbsServiceCBListener listener = entry.getValue();

                    // Example: if the last event was processed 150000 ms ago, that exceeds 120000
                    // and the listener is re-registered; at 60000 ms the two-hour check is tried
                    // instead.
                    if (System.currentTimeMillis() - listener.getLastProcessedTime() > THRESHOLD_INTERVAL) {

                        //checking the connection pool
                        String connectionPoolName = listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME;
                        // Rebuilds the pool with the same names and admin URL as initialise when
                        // the dispatcher no longer has it; a failure is logged and the send below
                        // is still attempted.
                        if(WCPAPIDispatcher.getConnPoolConfig(connectionPoolName) == null){
                            String prd = listener.getPrd();
                            String apiname = listener.getAPIName();
                            String adminurl = System.getProperty("scbn.adminurl");
                            try {
                                WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_CONTEXT_NAME, prd, apiname);
                                conf.setAdminURL(adminurl);
                                conf.create();
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "WMS Service CB -> unable to create wcp connection pool", e);
                            }
                        }

                        CallBackSubscriber subscriber = new CallBackSubscriber(listener.getPrd(), serverIP, listener.getCategory(), listener.getListener(), listener.getMaxConnCBRequest(),listener.getAPIName());
                        List<CallBackSubscriber> list = new ArrayList<>();
                        list.add(subscriber);

                        WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
                        req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                        req.addParam("opr", "register");

                        try {
                            // The returned future is never awaited, so one slow remote reply does
                            // not stall the loop.
                            WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error ", e);
                        }
                    }
                    else if(System.currentTimeMillis() - listener.getLastRegisteredTime() > MANDATORY_THRESHOLD_INTERVAL){

                        //checking the connection pool
                        String connectionPoolName = listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME;
                        if(WCPAPIDispatcher.getConnPoolConfig(connectionPoolName) == null){
                            String prd = listener.getPrd();
                            String apiname = listener.getAPIName();
                            String adminurl = System.getProperty("scbn.adminurl");
                            try {
                                WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_CONTEXT_NAME, prd, apiname);
                                conf.setAdminURL(adminurl);
                                conf.create();
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "WMS Service CB -> unable to create wcp connection pool", e);
                            }
                        }

                        CallBackSubscriber subscriber = new CallBackSubscriber(listener.getPrd(), serverIP, listener.getCategory(), listener.getListener(), listener.getMaxConnCBRequest(),listener.getAPIName());
                        List<CallBackSubscriber> list = new ArrayList<>();
                        list.add(subscriber);

                        WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
                        req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                        req.addParam("opr", "register");

                        try {
                            WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error ", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for an incoming callback. It first counts the event in scn_api_in_stats, then
     * uses the event's engine value as the category.listener key. A known key queues a CBHandler
     * on that listener's executor, which sends the reply later. An unknown key is answered at once
     * with 501, and an out-stat is recorded with zero execution time.
     */
    public static void add(WMSServiceCBEvent event, WCPResponse response) {

        String name = event.getEngine();

        // Counted before the lookup, so rejected events are also counted as incoming.
        StatsDB.addData("scn_api_in_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), serverIP, 1);


        if (listenerMap.containsKey(name)) {
            tpeMap.get(name).execute(new CBHandler(event, listenerMap.get(name), response));
        } else {
            logger.info("WMS Service CB ->  listener not registered " + name);
            // Distinct from the 500 that CBHandler sets when handle throws.
            response.setResponseCode("501");
            try {
                response.sendResponse();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> Unable to send response ", e);
            }

            StatsDB.addData("scn_api_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), response.getResponseCode(), serverIP, 1, 0);
        }
    }


    /**
     * Runs one callback on an executor thread and sends its reply. A failure in onCBStart or
     * onCBEnd is logged and never stops handling, while an exception from handle sets code 500.
     * Afterwards it records the outcome and elapsed time, updates the listener's last processed
     * time, and copies the response code and any data into the WCP response before sending it.
     */
    protected static class CBHandler implements Runnable {
        WMSServiceCBEvent event;
        AbsServiceCBListener listener;
        WCPResponse wcpResponse;

        public CBHandler(WMSServiceCBEvent event, AbsServiceCBListener listener, WCPResponse response) {
            this.event = event;
            this.listener = listener;
            this.wcpResponse = response;
        }

        @Override
        public void run() {
            ServiceCBResponse response = new ServiceCBResponse();
            // Start time for execution_time, measured across onCBStart, handle and onCBEnd.
            long stime = System.currentTimeMillis();
            try {
                try{
                    listener.onCBStart();
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "WMS Service CB -> onCBStart exception", e);
                }
                listener.handle(event, response);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> handle exception", e);
                response.setResponseCode("500");
            } finally {
                try{
                    // Inside finally, so it runs after handle whether or not handle threw.
                    listener.onCBEnd();
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "WMS Service CB -> onCBEnd exception", e);
                }
            }
            StatsDB.addData("scn_api_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), response.getResponseCode(), serverIP, 1, System.currentTimeMillis()-stime);
            // Updated even when handle failed, so any processed event resets the two-minute idle
            // check in AutoRenewal.
            listener.updateLastProcessedTime();

            wcpResponse.setResponseCode(response.getResponseCode());
            // Data is serialised only when present; otherwise only the response code is set.
            if(response.getResponseData()!=null) {
                wcpResponse.setResponseData(HttpDataWraper.getString(response.getResponseData()));
            }
            try {
                wcpResponse.sendResponse();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> Unable to send response ", e);
            }
        }
    }

    /**
     * Loads the two measurement definitions and initialises StatsDB only if loading succeeds. Each
     * definition string's first array names the measurement; the boolean flags are concatenated in
     * as the words true and false. Its later arrays list api, prd, category, listener and opr,
     * then appserverip, then count. This matches the argument order of the addData calls above,
     * and the out definition adds a response tag and an execution_time field.
     */
    private static void initInfluxStatsConf() {
        Hashtable<String, String> statsDefs = new Hashtable<String, String>();
        statsDefs.put("scn_api_in_stats", "[[\"qos\",\"qos_scn\",\"\",\"scn_api_in_stats\","+ false + ",,,,," + true + "],[\"api\",\"prd\",\"category\",\"listener\",\"opr\"],[\"appserverip\"],[\"count\"]]");
        statsDefs.put("scn_api_out_stats", "[[\"qos\",\"qos_scn\",\"\",\"scn_api_out_stats\","+ false + ",,,,," + true + "],[\"api\",\"prd\",\"category\",\"listener\",\"opr\",\"response\"],[\"appserverip\"],[\"count\",\"execution_time\"]]");
        if(StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
            logger.info("[SCN - Influx Stats Initialized!!]");
        }
    }//end of initInfluxStatsConf

}
