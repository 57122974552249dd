/*
 * Defines the stats calls the NIO client makes for websocket reads and writes, callback listeners,
 * write size and write time dispersion, and compression. It also holds the prd and apiName labels,
 * which a subclass may set. Each subclass decides where the data goes and which labels it carries.
 */
package com.adventnet.wms.nioclient.wmsstats.http;

// Base class for the NIO client websocket and listener stats handlers.
public abstract class NioAbstractStatsHandler {
    /**
     * Left null unless a subclass assigns it.
     */
    protected String prd = null;
    protected String apiName = null;

    public abstract void addWSReadWriteStats(String type, String context, String uri, long timeTaken);
    public abstract void addCallBackListenerStats(String type, String context, String uri, String category, long timeTaken);
    public abstract void addDataSizeDispersionStat(String context, String remoteIp, String uri, Integer dataSize);
    public abstract void addDataSizeTimeDispersionStat(String context, String remoteIp, String uri, Long timeTaken);
    public abstract void updateWSCompressionStats(String statsName, int datalength, int outputlength, long timetaken);

    public String getPrd() {
        return prd;
    }
    public String getApiName() {
        return apiName;
    }
}
