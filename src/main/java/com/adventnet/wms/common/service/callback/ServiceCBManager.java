/*
 * Registers service callback listeners with a remote callback engine over WCP, and runs incoming
 * callbacks on one thread pool per listener. registerListener sets up each API name once: its
 * connection pool, the receiving servlet, the renewal thread and the stats. It then sends a
 * register request, or an unregister in read-only mode, and stores the listener and an executor
 * under "category.listener". add routes each incoming event by its engine name to that executor,
 * where CBHandler calls the listener and writes the reply back. A background thread re-sends
 * register requests so the engine's subscription stays current. All state lives in static maps
 * shared by these threads.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.LockManager;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.adventnet.wms.common.constants.SCNConstants;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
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

    private static final Logger LOGGER = Logger.getLogger(ServiceCBManager.class.getName());
    /**
     * Gives one lock per API name, so that two threads registering the first listeners of one API
     * do not both run initialise.
     */
    private static LockManager lockManager = new LockManager();
    private static final Object AUTORENEWALLOCK = new Object();
    private static String serverIP;
    /**
     * Overwritten by every registerListener call, so the most recent caller's mode governs all
     * later setup and registration.
     */
    private static boolean readOnlyMode = false;
    private static AutoRenewal autoRenewalThread = null;
    /**
     * 2 * 60 * 1000 = 120,000 ms; this is both the renewal thread's sleep and the idle limit after
     * which a listener is re-registered.
     */
    private static final long THRESHOLD_INTERVAL = 2 * 60 * 1000;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; a busy listener is still re-registered once this long has
     * passed since its last renewal.
     */
    private static final long MANDATORY_THRESHOLD_INTERVAL = 2 * 60 * 60 * 1000;
    /**
     * API name mapped to product; an entry marks the API as initialised. It is filled only outside
     * read-only mode, so in that mode initialise runs again on every registration.
     */
    private static ConcurrentHashMap<String, String> apiMap = new ConcurrentHashMap();
    /**
     * Keyed by "category.listener"; add matches this against event.getEngine(), and the renewal
     * thread walks it.
     */
    private static ConcurrentHashMap<String, AbsServiceCBListener> listenerMap = new ConcurrentHashMap();
    private static ConcurrentHashMap<String, SCNTPExecutor> tpeMap = new ConcurrentHashMap();
    /**
     * Keeps each API's build label so the renewal thread can rebuild a lost connection pool with
     * the same label.
     */
    private static ConcurrentHashMap<String, String> buildLogMap = new ConcurrentHashMap();

    /**
     * Creates the "<api>-servicecb" connection pool and, outside read-only mode, mounts the
     * callback servlet and starts renewal and stats. Errors are logged and rethrown; apiMap is
     * then left unset, so the next registration retries.
     */
    private static void initialise(String prd, String apiname, String buildLabel) throws Exception {
        try {
            serverIP = InetAddress.getLocalHost().getHostAddress();
            WCPAPIDispatcher.initialize();
            String adminurl = System.getProperty("scbn.adminurl");
            WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname+"-servicecb", apiname+"-servicecbengine", prd , apiname);
            conf.setAdminURL(adminurl);
            conf.setBuildLog(buildLabel);
            conf.create();
            buildLogMap.put(apiname, buildLabel);
            if( !readOnlyMode ) {
                Properties prop = new Properties();
                prop.setProperty("scn/sendservicecb", "com.adventnet.wms.common.service.callback.servlet.ServiceCBServlet");
                WCPAPIDispatcher.loadServlets(prop);
                initializeAutoRenewalThread();
                initInfluxStatsConf(prd);
                apiMap.put(apiname, prd);
            }
            else {
                LOGGER.info("WMS Service CB -> Skipping initialization as machine is in RO mode");
            }

            LOGGER.info("MG --> ServiceCBManager initialised successfully prd "+prd+" apiname "+apiname);
        }
        catch (Exception e) {
            LOGGER.log( Level.SEVERE, "WMS Service CB -> unable to initlize ServiceCBManager", e );
            throw e;
        }
    }

    public static boolean registerListener(String category, AbsServiceCBListener listener, String buildLabel) throws Exception {
        // Only the exact property value "true" turns on read-only mode.
        boolean romode = System.getProperty("app.readonly.mode", "false").equals("true");
        return registerListener(category, listener, buildLabel, romode);
    }

    public static boolean registerListener(String category, AbsServiceCBListener listener, String buildLabel, boolean romode) throws Exception {
        boolean status = true;
        readOnlyMode = romode;
        // Checks once without the lock for speed, and again inside it because another thread may
        // have finished initialise while this one waited; the lock is released in finally either
        // way.
        if(!apiMap.containsKey(listener.getAPIName())) {
            try {
                Object lock = lockManager.lock(listener.getAPIName());
                synchronized(lock) {
                    if(!apiMap.containsKey(listener.getAPIName())) {
                        initialise(listener.getPrd(), listener.getAPIName(), buildLabel);
                    }
                }
            } finally {
                lockManager.release(listener.getAPIName());
            }
        }

        String prd = listener.getPrd();
        String listenerName = listener.getListener();
        int corePoolSize = listener.getCorePoolSize();
        int maxConnCBRequest = listener.getMaxConnCBRequest();

        // In read-only mode nothing is stored and no executor starts; an unregister request is
        // sent instead, so the engine stops routing to this server.
        if (readOnlyMode) {
            LOGGER.info("WMS Service CB -> Skipping listener registeration as machine is in RO mode" + " api = " + listener.getAPIName() + " prd = " + listener.getPrd() + " Category = " + listener.getCategory() + " Listener = " + listener.getListener());
            CallBackSubscriber subscriber = new CallBackSubscriber(prd, serverIP, category, listenerName, maxConnCBRequest, listener.getAPIName());
            List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
            list.add(subscriber);
            WCPRequest req = new WCPRequest("scn/registerservicecb");
            req.addParam("cbsubscriber", HttpDataWraper.getString(list));
            req.addParam("opr", "unregister");

            WCPResponse response = null;
            try {
                WCPFuture future = WCPAPIDispatcher.sendRequest(listener.getAPIName()+"-servicecb", req, null);
                response = future.get();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WMS Service CB -> Dispatch Error category - "+category+" listener - "+listenerName, e);
                status = false;
            }
            if (response != null) {
                LOGGER.info("WMS Service CB -> listener unregistered category - "+category+" listener - "+listenerName+" response = "+ response.getResponseData()+" response code = "+response.getResponseCode());
            } else {
                LOGGER.info("WMS Service CB -> listener unregistered category - "+category+" listener - "+listenerName+" response is null");
            }
        }
        else {
            // For example, category "chat" and listener "msg" give "chat.msg". A name that is
            // already present is skipped with no request sent, and the call still returns true.
            String name = category+"."+listenerName;
            if(!listenerMap.containsKey(name)) {
                CallBackSubscriber subscriber = new CallBackSubscriber(prd, serverIP, category, listenerName, maxConnCBRequest, listener.getAPIName());
                List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
                list.add(subscriber);
                WCPRequest req = new WCPRequest("scn/registerservicecb");
                req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                req.addParam("opr", "register");

                WCPResponse response = null;
                try {
                    WCPFuture future = WCPAPIDispatcher.sendRequest(listener.getAPIName()+"-servicecb", req, null);
                    response = future.get();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "WMS Service CB -> Dispatch Error category - "+category+" listener - "+listenerName, e);
                    status = false;
                }

                // The listener and its executor are stored even when the request failed (status
                // false). Because the listener is in listenerMap, the renewal thread will retry
                // its registration.
                listenerMap.put(name, listener);
                // An unbounded queue, so callbacks wait here rather than being turned away when
                // all threads are busy.
                BlockingQueue<CBHandler> queue = new LinkedBlockingQueue<>();
                SCNTPExecutor executor = new SCNTPExecutor("", corePoolSize, maxConnCBRequest, 30L, TimeUnit.SECONDS, queue);
                tpeMap.put(name, executor);
                executor.start();

                if (response != null) {
                    LOGGER.info("WMS Service CB -> New listener registered category - "+category+" listener - "+listenerName+" response = "+ response.getResponseData()+" response code = "+response.getResponseCode());
                } else {
                    LOGGER.info("WMS Service CB -> New listener registered category - "+category+" listener - "+listenerName+" response is null");
                }
            }
        }

        // Runs on every path, including read-only mode and duplicate names.
        listener.updateLastRegisteredTime();
        return status;
    }

    /**
     * Double-checked, so that concurrent initialisations of different APIs start only one renewal
     * thread.
     */
    private static void initializeAutoRenewalThread(){
        if(autoRenewalThread == null) {
            synchronized(AUTORENEWALLOCK) {
                if(autoRenewalThread == null) {
                    autoRenewalThread = new AutoRenewal();
                    autoRenewalThread.start();
                }
            }
        }
    }

    /**
     * The inbound count is recorded before the lookup, so events for unregistered engines are
     * counted too. Those events get CALLBACK_NOT_REGISTERED at once and an outbound record with 0
     * execution time.
     */
    public static void add(WMSServiceCBEvent event, WCPResponse response){

        String name = event.getEngine();
        StatsDB.addData("scn_api_in_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), serverIP, 1);
        if (listenerMap.containsKey(name)){
            tpeMap.get(name).execute(new CBHandler(event, listenerMap.get(name), response));
        }
        else{
            LOGGER.info("WMS Service CB ->  listener not registered "+ name);
            response.setResponseCode(SCNConstants.Response.CALLBACK_NOT_REGISTERED);
            try{
                response.sendResponse();
            }catch(Exception e){
                LOGGER.log(Level.SEVERE, "WMS Service CB -> Unable to send response ", e);
            }
            StatsDB.addData("scn_api_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), response.getResponseCode(), serverIP, 1, 0);
        }
    }

    /**
     * The two definitions match the addData calls in this class. The inbound stat is keyed by api,
     * prd, category, listener and opr and holds a count. The outbound stat adds the response code
     * and holds both a count and an execution time. StatsDB is initialised only if the definitions
     * load.
     */
    private static void initInfluxStatsConf(String prd) {
        Hashtable<String, String> statsDefs = new Hashtable();
        statsDefs.put("scn_api_in_stats", "[[\"qos\",\"qos_scn\",\"\",\"scn_api_in_stats\",false,,,,,true],[\"api\",\"prd\",\"category\",\"listener\",\"opr\"],[\"appserverip\"],[\"count\"]]");
        statsDefs.put("scn_api_out_stats", "[[\"qos\",\"qos_scn\",\"\",\"scn_api_out_stats\",false,,,,,true],[\"api\",\"prd\",\"category\",\"listener\",\"opr\",\"response\"],[\"appserverip\"],[\"count\",\"execution_time\"]]");
        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize(prd);
            LOGGER.info("[SCN - Influx Stats Initialized!!]");
        }
    }

    /**
     * Loops forever, waking every two minutes; an interrupt only cuts one sleep short. For each
     * listener it re-registers if the listener has been idle more than two minutes, or failing
     * that, if its last renewal was over two hours ago. A listener that never processes a callback
     * keeps lastProcessedTime at 0, so it is re-registered on every pass.
     */
    private static class AutoRenewal extends Thread {
        public void run(){
            while(true) {
                try {
                    Thread.sleep(THRESHOLD_INTERVAL);
                } catch(InterruptedException ie) {
                    // Do nothing
                }
                for (Map.Entry<String, AbsServiceCBListener> entry : listenerMap.entrySet()) {
                    AbsServiceCBListener listener = entry.getValue();
                    if(System.currentTimeMillis() - listener.getLastProcessedTime() > THRESHOLD_INTERVAL) {
                        String connectionPoolName = listener.getAPIName()+"-servicecb";
                        // Rebuilds the connection pool if the dispatcher no longer has one under
                        // this name, so the request below has a pool to go through.
                        if(WCPAPIDispatcher.getConnPoolConfig(connectionPoolName) == null) {
                            String prd = listener.getPrd();
                            String apiname = listener.getAPIName();
                            String adminurl = System.getProperty("scbn.adminurl");
                            try {
                                WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname+"-servicecb", apiname+"-servicecbengine", prd , apiname);
                                conf.setAdminURL(adminurl);
                                conf.setBuildLog(buildLogMap.get(apiname));
                                conf.create();
                            } catch(Exception e) {
                                LOGGER.log(Level.SEVERE, "WMS Service CB -> unable to create wcp connection pool", e);
                            }
                        }
                        CallBackSubscriber subscriber = new CallBackSubscriber(listener.getPrd(), serverIP, listener.getCategory(), listener.getListener(), listener.getMaxConnCBRequest(), listener.getAPIName());
                        List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
                        list.add(subscriber);
                        WCPRequest req = new WCPRequest("scn/registerservicecb");
                        req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                        req.addParam("opr", "register");
                        try {
                            // The returned future is not awaited, so a rejected registration is
                            // not noticed here.
                            WCPAPIDispatcher.sendRequest(listener.getAPIName()+"-servicecb", req, null);
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "WMS Service CB -> Dispatch Error ", e);
                        }
                        // Restarts the two-hour clock checked by the branch below.
                        listener.updateLastScheduledRunTime();
                    } else if(System.currentTimeMillis() - listener.getLastScheduledRunTime() > MANDATORY_THRESHOLD_INTERVAL) {
                        String connectionPoolName = listener.getAPIName()+"-servicecb";
                        if(WCPAPIDispatcher.getConnPoolConfig(connectionPoolName) == null) {
                            String prd = listener.getPrd();
                            String apiname = listener.getAPIName();
                            String adminurl = System.getProperty("scbn.adminurl");
                            try {
                                WCPClientConnPoolConfig conf = new WCPClientConnPoolConfig(apiname+"-servicecb", apiname+"-servicecbengine", prd , apiname);
                                conf.setAdminURL(adminurl);
                                conf.setBuildLog(buildLogMap.get(apiname));
                                conf.create();
                            } catch(Exception e) {
                                LOGGER.log(Level.SEVERE, "WMS Service CB -> unable to create wcp connection pool", e);
                            }
                        }
                        CallBackSubscriber subscriber = new CallBackSubscriber(listener.getPrd(), serverIP, listener.getCategory(), listener.getListener(), listener.getMaxConnCBRequest(), listener.getAPIName());
                        List<CallBackSubscriber> list = new ArrayList<CallBackSubscriber>();
                        list.add(subscriber);
                        WCPRequest req = new WCPRequest("scn/registerservicecb");
                        req.addParam("cbsubscriber", HttpDataWraper.getString(list));
                        req.addParam("opr", "register");
                        try {
                            WCPAPIDispatcher.sendRequest(listener.getAPIName()+"-servicecb", req, null);
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "WMS Service CB -> Dispatch Error ", e);
                        }
                        listener.updateLastScheduledRunTime();
                    }
                }
            }
        }
    }

    /**
     * Runs one callback on the listener's own executor and sends the result back on the WCP
     * response that add received.
     */
    protected static class CBHandler implements Runnable{

        WMSServiceCBEvent event;
        AbsServiceCBListener listener;
        WCPResponse wcpResponse;

        public CBHandler(WMSServiceCBEvent event, AbsServiceCBListener listener, WCPResponse response){

            this.event = event;
            this.listener = listener;
            this.wcpResponse = response;
        }

        public void run(){
            ServiceCBResponse response = new ServiceCBResponse();
            long stime = System.currentTimeMillis();
            try {
                listener.onCBStart();
                listener.handle(event, response);
            } catch(Exception e) {
                LOGGER.log(Level.SEVERE, "WMS Service CB -> handle exception", e);
                // An exception from onCBStart or handle becomes INTERNAL_SERVER_ERROR. onCBEnd
                // still runs in finally, and its own failure sets the same code.
                response.setResponseCode(SCNConstants.Response.INTERNAL_SERVER_ERROR);
            } finally {
                try {
                    listener.onCBEnd();
                } catch(Exception e) {
                    LOGGER.log(Level.SEVERE, "WMS Service CB -> onCBEnd exception", e);
                    response.setResponseCode(SCNConstants.Response.INTERNAL_SERVER_ERROR);
                }
            }
            // The measured time covers onCBStart, handle and onCBEnd, but not sending the reply.
            StatsDB.addData("scn_api_out_stats", event.getAPIName(), event.getPrd(), event.getCategory(), event.getListener(), event.getOpr(), response.getResponseCode(), serverIP, 1, System.currentTimeMillis()-stime);
            // Marks the listener busy, which keeps the renewal thread from re-registering it for
            // the next two minutes.
            listener.updateLastProcessedTime();

            wcpResponse.setResponseCode(response.getResponseCode());
            // The body is serialised only when the listener set one; otherwise only the code is
            // sent.
            if( response.getResponseData() != null ) {
                wcpResponse.setResponseData(HttpDataWraper.getString(response.getResponseData()));
            }
            try {
                wcpResponse.sendResponse();
            } catch(Exception e) {
                LOGGER.log(Level.SEVERE, "WMS Service CB -> Unable to send response ", e);
            }
        }
    }
}
