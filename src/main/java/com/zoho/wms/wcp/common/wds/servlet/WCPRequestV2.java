/*
 * Request sent through WCP in buffer form. Callers fill uri, headers, params and data, then
 * getReqAsData writes those four into one WMap; the receiving side rebuilds them with the
 * WByteBuffer constructor. The remaining fields (request id, ips, timeout, expiry) stay local and
 * never travel.
 */
package com.zoho.wms.wcp.common.wds.servlet;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;

/**
 * Request in the buffer form: uri, header, param and data kept in one WMap, which getReqAsData
 * writes and the WByteBuffer constructor reads.
 */
public class WCPRequestV2 {
    private WString uri = new WString("");
    private WMap header = new WMap();
    private WMap param = new WMap();
    private Object data = null;
    /**
     * Defaults to the text "null", which WCPUtil.isNull counts as null.
     */
    private WString remoteIp = new WString("null");
    private WString originIp = null;
    private String reqId = null;
    /**
     * 30 * 1000 = 30000 ms, the wait WCPFutureV2.get() uses when given no time.
     */
    private long timeOut = 30 * 1000;
    /**
     * -1 means the expiry time is not fixed yet.
     */
    private long expiryTime = -1l;

    public WCPRequestV2(String uri) {
        this.uri = new WString(uri);
    }

    public WCPRequestV2(WByteBuffer byteBuffer) {
        WMap map = new WMap(byteBuffer);
        // A request missing "uri" gets a null uri; missing header or param maps become empty ones
        // so addHeader and addParam still work.
        this.uri = (WString) map.get("uri");
        this.header = map.get("header") == null ? new WMap() : (WMap) map.get("header");
        this.param = map.get("param") == null ? new WMap() : (WMap) map.get("param");
        this.data = map.get("data");
    }

    public void addHeader(String key, Object value) {
        // Plain Strings are stored as WString; other values are stored as they are.
        header.put(key, value instanceof String ? new WString((String) value) : value);
    }

    public void addParam(String key, Object value) {
        param.put(key, value instanceof String ? new WString((String) value) : value);
    }

    /**
     * Header value as a string, or null.
     */
    public String getHeader(String key) {
        Object value = header.get(key);
        return value == null ? null : value.toString();
    }

    public String getParam(String key) {
        Object value = param.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Returns the raw stored value (a WString for a string param), unlike getParam, which gives
     * text.
     */
    public Object get(String key) {
        return param.get(key);
    }

    public WMap getHeaders() {
        return header;
    }

    public WMap getParameters() {
        return param;
    }

    public WString getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = new WString(uri);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public WString getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String ip) {
        this.remoteIp = new WString(ip);
    }

    public void setRemoteIp(WString ip) {
        this.remoteIp = ip;
    }

    public WString getOriginIp() {
        return originIp;
    }

    public void setOriginIp(WString ip) {
        this.originIp = ip;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setTimeOutInMillis(long time) {
        this.timeOut = time;
    }

    public long getTimeOutInMillis() {
        return timeOut;
    }

    public long getExpiryTime() {
        // Fixed on the first call: with a 30000 ms timeout and a first call at time 1000, the
        // expiry is 31000, and later setTimeOutInMillis calls no longer move it.
        if (expiryTime == -1L) {
            expiryTime = System.currentTimeMillis() + timeOut;
        }
        return expiryTime;
    }

    /**
     * Only uri, header, param and data are written; a rebuilt request has no request id, keeps the
     * default timeout and remote ip, and has no origin ip.
     */
    public WByteBuffer getReqAsData() {
        WMap map = new WMap();
        map.put("uri", uri);
        map.put("header", header);
        map.put("param", param);
        map.put("data", data);
        // The map is serialized into a buffer allocated from the WCP pool.
        return map.getByteBuff(MemPoolAllocator.getWCPPool());
    }

    /**
     * The values live on the heap; nothing to hand back to a pool.
     */
    public void returnToPool() {
    }
}
