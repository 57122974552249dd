/*
 * Base for callback handlers. process logs the main fields of an event and then calls the
 * subclass's handle. preProcess and postProcess forward to one interceptor shared by all handlers,
 * built once when the class loads from a class name that ConfManager supplies. If no name is set,
 * or building the interceptor fails, the failure is logged and both hooks do nothing.
 */
package com.adventnet.wms.api.callback.handlers;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.callback.interceptor.WmsServiceCBInterceptor;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class WmsAbstractHandler {
  
  private static final Logger LOGGER = Logger.getLogger(WmsAbstractHandler.class.getName());
  
  /**
   * Static and shared by every handler subclass. It stays null when no class is configured or
   * instantiation threw.
   */
  private static WmsServiceCBInterceptor interceptor = null;
  
  static {
    String interceptorClass = ConfManager.getServiceCBInterceptor();
    try {
        if (interceptorClass != null) {
            // The named class needs a no-argument constructor and must implement
            // WmsServiceCBInterceptor. Otherwise the exception, including a ClassCastException, is
            // caught below.
            interceptor = (WmsServiceCBInterceptor) Class.forName(interceptorClass).getDeclaredConstructor().newInstance();
            LOGGER.log(Level.INFO, "[SCN] Interceptor set - {0}", interceptorClass);
        }
    } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "[SCN] Exception while setting WmsServiceCBInterceptor", e);
    } 
  }
  
  public void process(WMSServiceCBEvent event) {
    boolean logEvent = ConfManager.isSCNEventEnabledForLogging();
    // Placeholder {6} is added only when event logging is on. event.wrap() is likewise called only
    // then, and otherwise an unused empty string fills slot 6.
    String log = "[SCN] Received Callback event.\nSCN_RKEY: {0}\nOPR: {1}\nRKEY: {2}\nNFID: {3}\nALSNFID: {4}\nSOURCE_IP: {5}" + (logEvent ? "\nEVENT: {6}" : "");
    LOGGER.log(Level.INFO, log, new Object[]{event.getSCNRkey(), event.getOpr(), event.getRkey(), event.getNfid(), event.getALSNfid(), event.getSourceIP(), (logEvent ? event.wrap() : "")});
    handle(event);
  }
  
  public abstract void handle(WMSServiceCBEvent event);
  
  public void preProcess() {
    if (interceptor != null) {
      interceptor.preProcess();
    }
  }
  
  public void postProcess() {
    if (interceptor != null) {
      interceptor.postProcess();
    }
  }
}
