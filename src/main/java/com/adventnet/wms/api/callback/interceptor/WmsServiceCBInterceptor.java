package com.adventnet.wms.api.callback.interceptor;

/**
 * Runs around each service callback handled by a WmsAbstractHandler (class named by "interceptor"
 * in wmsservicecb.properties): preProcess before the handler, postProcess after it.
 */
public interface WmsServiceCBInterceptor {

    public void preProcess();

    public void postProcess();
}
