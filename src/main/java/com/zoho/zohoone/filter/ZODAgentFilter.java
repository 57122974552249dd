/*
 * Handles each request by rejecting any URI that ZohoOneUtil.isZohoOneRequest does not accept and
 * passing the rest to ZohoOneUtil.handleRequest, together with a shared handler and its org type.
 * The handler is built once, on the first request, from a class name in the security properties.
 * doFilter never calls filterChain.doFilter, so this filter produces the response itself.
 */
package com.zoho.zohoone.filter;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneHandler;
import com.zoho.zohoone.ZohoOneUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZODAgentFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(ZODAgentFilter.class.getName());
    /**
     * Static and volatile, so every instance of this filter in the class loader shares one
     * handler, and a thread that finishes the double-checked setup below publishes it fully to the
     * others.
     */
    private static volatile ZohoOneHandler zoHandler;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        try {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            // The outer check skips locking once the handler exists. The inner check stops a
            // second thread that passed the outer check at the same time from building another
            // handler.
            if (zoHandler == null) {
                synchronized (ZODAgentFilter.class) {
                    if (zoHandler == null) {
                        // The properties come from whichever request arrives first.
                        Properties zoProps = SecurityFilterProperties.getInstance(request).getSecurityProperties();
                        String zoHandlerClass = zoProps.getProperty("com.zoho.zohoone.handler");
                        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                        // The class needs a public no-argument constructor. A failed load,
                        // instantiation or cast leaves zoHandler null, so the next request tries
                        // again.
                        zoHandler = (ZohoOneHandler) classLoader.loadClass(zoHandlerClass).newInstance();
                    }
                }
            }
            String uri = request.getRequestURI();
            if (!ZohoOneUtil.isZohoOneRequest(uri)) {
                LOGGER.log(Level.WARNING, "CRITICAL: This is not ZOD Bundle / Zoho One Request.");
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
            }
            // Passes the handler's org type alongside the handler itself.
            ZohoOneUtil.handleRequest(request, response, zoHandler.getOrgType().getType(), zoHandler, uri, null, false);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "CRITICAL: Zoho One Agent Filter is getting failed.", ex);
            throw new ServletException(ex);
        }
    }
}
