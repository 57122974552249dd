/*
 * Servlet filter that resolves a product id for each request and keeps it in a thread-local while
 * the rest of the chain runs. Code on the same thread reads it through getPrdFromThreadLocal.
 */
package com.adventnet.wms.api.filter;

import com.adventnet.wms.api.ConfManager;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public class ProductIdentificationFilter implements Filter {

    public static ThreadLocal<String> prdidtl = new ThreadLocal<>();

    public void init(FilterConfig conf) throws ServletException {

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
        String prdid = ConfManager.findProductId((HttpServletRequest) request);
        prdidtl.set(prdid);
        try {
            chain.doFilter(request, response);
        } finally {
            // Removed in finally so a reused worker thread never carries this id into its next
            // request, even when the chain throws.
            prdidtl.remove();
        }
    }

    public static String getPrdFromThreadLocal() {
        return prdidtl.get();
    }

    public void destroy() {

    }
}
