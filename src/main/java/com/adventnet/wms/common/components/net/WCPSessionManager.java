/*
 * Keeps two static listener registries and routes traffic to them. Connection readers and pool
 * handlers call the process and return methods, which look up a listener by context or API name
 * and log a warning when none is registered. WCPConfManager asks getISCSign for the token under
 * CUSTOM security. handleCBRequest turns a server's callback request into a WCPRequest and runs it
 * through the mapped servlet's filter and service. The reply is queued on the same connection that
 * carried the request. Both maps are Hashtables, so registrations and lookups may come from any
 * thread.
 */
package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.components.net.connection.WCPBIOClientConn;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPResponseDispatcher;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * API side of the sessions: the listeners an application registers (callback listeners by
 * context, meta listeners by API name), and the callback requests servers send on the API's
 * connections, served by the servlets WCPServletMapper maps and answered on the same connection.
 */
public class WCPSessionManager {

    private static final Logger LOGGER = Logger.getLogger(WCPSessionManager.class.getName());
    /**
     * Set once by initialize; the registries and dispatch methods below work whether or not it is
     * set.
     */
    private static boolean initialized = false;
    /**
     * Keyed by context; a later registration for the same context replaces the earlier listener.
     */
    private static Hashtable<String, WCPCBListener> cbListenerMap = new Hashtable<String, WCPCBListener>();
    /**
     * Keyed by API name, with the same replace-on-register rule; this listener also supplies the
     * CUSTOM-security signature.
     */
    private static Hashtable<String, WCPMetaListener> metaListenerMap = new Hashtable<String, WCPMetaListener>();

    /**
     * Returns true once initialized, including on later calls.
     */
    public static synchronized boolean initialize() {
        // The check and the set happen inside the synchronized method, so concurrent callers log
        // the initialization only once.
        if (!initialized) {
            initialized = true;
            LOGGER.info("[WCPSessionManager - API Initialized]");
        }
        return initialized;
    }

    public static boolean registerCBListener(String context, WCPCBListener listener) {
        // The null checks matter because Hashtable.put throws NullPointerException on a null key
        // or value. Here such a call is refused with false and a log line instead.
        if (context == null || listener == null) {
            LOGGER.info("WCPERR--> registerCBListener failed. context=" + context + " listener=" + listener);
            return false;
        }
        cbListenerMap.put(context, listener);
        return true;
    }

    public static boolean registerMetaListener(String apiName, WCPMetaListener listener) {
        if (apiName == null || listener == null) {
            LOGGER.info("WCPERR--> registerMetaListener failed. apiName=" + apiName + " listener=" + listener);
            return false;
        }
        metaListenerMap.put(apiName, listener);
        return true;
    }

    /**
     * Data that could not be sent goes back to the context's callback listener.
     */
    public static void returnErrorMsg(String apiName, String context, String poolName, int dataType, String data, String reason) {
        // Testing context first avoids Hashtable.get(null), which would throw. A null or
        // unregistered context falls through to the warning, and the undelivered data is then only
        // logged.
        WCPCBListener listener = context == null ? null : cbListenerMap.get(context);
        if (listener != null) {
            listener.onError(poolName, dataType, data, reason);
        } else {
            LOGGER.log(Level.WARNING, "No listener found for given context. apiName={0} context={1}", new Object[]{apiName, context});
        }
    }

    /**
     * Signature the API's meta listener gives, sent as its token under CUSTOM security.
     */
    public static String getISCSign(String apiName) {
        WCPMetaListener listener = metaListenerMap.get(apiName);
        // Null when no meta listener is registered for the API, and WCPConfManager then returns
        // that null as the token.
        return listener == null ? null : listener.getISCSecuritySign();
    }

    public static void processNotifyPackets(String context, String poolName, String ip, String data) {
        // Same null-context guard as returnErrorMsg; without a listener the notify payload is
        // dropped after the warning.
        WCPCBListener listener = context == null ? null : cbListenerMap.get(context);
        if (listener != null) {
            listener.onNotify(poolName, ip, data);
        } else {
            LOGGER.log(Level.WARNING, "No callback listener for notify. context={0} poolName={1}", new Object[]{context, poolName});
        }
    }

    public static void processMetaPackets(String apiName, String context, String poolName, int metaType, String data) {
        // The listener is chosen by API name only; context and pool name are just passed through
        // to it.
        WCPMetaListener listener = metaListenerMap.get(apiName);
        if (listener != null) {
            listener.onNotification(context, poolName, metaType, data);
        } else {
            LOGGER.log(Level.WARNING, "No meta listener. apiName={0} poolName={1}", new Object[]{apiName, poolName});
        }
    }

    /**
     * A server's callback request: the servlet mapped for its uri serves it, and the response goes
     * back on the connection as a callback response with the request's reqid; a uri with no
     * servlet gets 404 "ServletNotFound".
     */
    public static void handleCBRequest(final WCPBIOClientConn conn, WCPPacket packet) {
        // Read before the try so both catch blocks can log it. It is echoed unchanged in the
        // CB_RESPONSE header so the server can match the reply to its request.
        final String reqid = packet.getHeader("reqid");
        try {
            // The payload is decoded as UTF-8 and must deserialize to a Hashtable of strings. Any
            // failure here reaches the outer catch, and no response is sent.
            Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(new String(packet.getPayLoadData(), StandardCharsets.UTF_8));
            WCPRequest req = new WCPRequest(ht);
            req.setRemoteIp(conn.getRemoteIP());
            // The dispatcher's first method builds a CB_RESPONSE packet and hands it to
            // conn.sendToServer. That call queues the packet for the connection's writer thread
            // instead of writing on this thread.
            WCPResponse res = new WCPResponse(reqid, conn.getSID(), new WCPResponseDispatcher() {
                public void sendResponsePacket(WCPResponse response) throws Exception {
                    Hashtable<String, String> header = new Hashtable<String, String>();
                    header.put("reqid", reqid);
                    conn.sendToServer(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.CB_RESPONSE, 0L, header, 0, response.getResAsData()));
                }

                public void sendResponsePacket(WCPResponseV2 response) throws Exception {
                    throw new Exception("Buffer-form responses are not sent on API connections");
                }
            });
            // Servlets are looked up by the request URI alone.
            WCPServlet servlet = WCPServletMapper.getServlet(req.getURI());
            if (servlet == null) {
                res.setResponseCode(404);
                res.setResponseStr("ServletNotFound");
                res.sendResponse();
                return;
            }
            try {
                // When doFilter returns false, wcpService is skipped and this method sends no
                // response itself.
                if (servlet.doFilter(req, res)) {
                    servlet.wcpService(req, res);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "WCPERR--> Exception in wcpService. reqid=" + reqid + " uri=" + req.getURI(), e);
                // An exception from the filter or the servlet is answered with 500. If sending
                // that reply also fails, the outer catch only logs it.
                res.setResponseCode(500);
                res.setResponseStr("ServletException");
                res.sendResponse();
            }
        } catch (Exception e) {
            // Reached on decode errors or a failed 404 send; the server then gets no reply for
            // this reqid.
            LOGGER.log(Level.SEVERE, "WCPERR--> Error in callback request. reqid=" + reqid, e);
        }
    }
}
