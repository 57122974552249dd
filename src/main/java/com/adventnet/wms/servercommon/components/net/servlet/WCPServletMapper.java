/*
 * Maps request URLs to servlet instances built from a Properties table of names to class names,
 * and falls back to one DefaultServlet for any unmapped URL. initialize must run before
 * getServlet, because until then the fallback is null.
 */
package com.adventnet.wms.servercommon.components.net.servlet;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class WCPServletMapper {

    private static Logger logger = Logger.getLogger(WCPServletMapper.class.getName());
    private static HashMap<String, WCPServlet> servletMap = new HashMap<String, WCPServlet>();
    private static WCPServlet defaultServlet =null;

    public static boolean initialize(Properties servletMapping) {
        loadServlets(servletMap,servletMapping );
        defaultServlet = new DefaultServlet();
        return true;
    }

    private static void loadServlets(HashMap instanceMap, Properties classMap) {
        Enumeration e = classMap.propertyNames();
        // Each value is loaded with Class.forName and built with its no-argument constructor. A
        // class that fails to load, build or cast is logged and left out, so its URL goes to the
        // default servlet. Entries are added to the existing map without clearing it.
        while (e.hasMoreElements()) {
            String servletName = (String) e.nextElement();
            String servletClass = (String) classMap.get(servletName);
            try {
                WCPServlet servletInstance = (WCPServlet) Class.forName(servletClass).newInstance();
                instanceMap.put(servletName, servletInstance);
            } catch (Exception ex) {
                logger.info("[Exception - WCPServletMapper][loadServlets][" + servletName + "][" + servletClass + "][" + ex.getMessage() + "]");
            }
        }
    }

    public static WCPServlet getServlet(String reqUrl) throws Exception {
        WCPServlet servlet = servletMap.get(reqUrl);
        if(servlet == null) {
            return defaultServlet;
        }
        return servlet;
    }
    
    public static DefaultServlet getDefaultServlet() {
        return (DefaultServlet)defaultServlet;
    }
}
