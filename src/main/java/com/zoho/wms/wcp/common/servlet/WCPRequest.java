/*
 * Carries one request: a URI, header and parameter tables, a body string, a generated id, and
 * routing and timing values. getReqAsData turns only the URI, the tables and the body into text
 * through HttpDataWraper, and the Hashtable constructor reads that shape back. The id, timeout,
 * ips and rkey therefore do not travel with it.
 */
package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.util.HttpDataWraper;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class WCPRequest {

    private String data = null;  // Request Data
    private Hashtable<String, String> header = null; // Request Header
    private Hashtable<String, String> param = null;  // Request Parameters
    private String uri = ""; // Request URI
    /** The ids of the requests an API makes, given at creation so that the request's data can carry its id. */
    private static final AtomicLong REQUEST_IDS = new AtomicLong(0);

    /**
     * Filled from the shared counter by the two String constructors; the Hashtable constructor
     * leaves it null until setReqId is called.
     */
    private String reqId = null;
    /**
     * The default timeout is 30000 ms.
     */
    private long timeOut = 30*1000;
    private long expiryTime = -1l;
    /**
     * Starts as the text "null", not a null reference.
     */
    private String remoteIp = "null";

    private String originIp = null;

    private long originTime = -1l;

    private String destinationIp = null;

    private String rkey = null;

    public static String nextReqId() {
        // Uses incrementAndGet, so the first id is "1" and concurrent callers each get a different
        // value.
        return Long.toString(REQUEST_IDS.incrementAndGet());
    }

    public WCPRequest(String uri) {
        this.uri = uri;
        reqId = nextReqId();
        data = "";
        header = new Hashtable<String, String>();
        param  = new Hashtable<String, String>();
    }

    /**
     * Keeps the given tables without copying them, so addHeader and addParam write into the
     * caller's tables; a null table (as the API's callers pass) starts empty.
     */
    public WCPRequest(final String uri, final Hashtable header, final Hashtable param, final String data)  {
        this.uri = uri;
        this.header = header != null ? header : new Hashtable<String, String>();
        this.param  = param != null ? param : new Hashtable<String, String>();
        this.data   = data;
        reqId = nextReqId();
    }

    public WCPRequest(final Hashtable ht) {
        this.uri = (String)ht.get("uri");
        this.header = (Hashtable)HttpDataWraper.getObject((String)ht.get("header"));
        this.param  = (Hashtable)HttpDataWraper.getObject((String)ht.get("param"));
        this.data  = (String)ht.get("data");
        // getReqAsData writes a null table as the text "null".
        if (this.header == null) {
            this.header = new Hashtable<String, String>();
        }
        if (this.param == null) {
            this.param = new Hashtable<String, String>();
        }
    }

    public void addHeader(String key, String value) {
        // Hashtable rejects null keys and values, so a null here throws NullPointerException.
        header.put(key, value);
    }

    public void addParam(String key, String value) {
        param.put(key,value);
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public void setData (String data) {
        this.data = data;
    }
    
    public void setReqId (String id) {
        this.reqId=id;
    }

    public String getReqId() {
        return this.reqId;
    }

    public void addAllHeaders(Hashtable<String, String> headers) {
        if (headers != null) {
            header.putAll(headers);
        }
    }

    public void setOriginIp(String ip) {
        this.originIp = ip;
    }

    public String getOriginIp() {
        return this.originIp;
    }

    public void setOriginTime(long time) {
        this.originTime = time;
    }

    public long getOriginTime() {
        return this.originTime;
    }

    public void setDestinationIp(String ip) {
        this.destinationIp = ip;
    }

    public String getDestinationIp() {
        return this.destinationIp;
    }

    public void setRkey(String rkey) {
        this.rkey = rkey;
    }

    public String getRKey() {
        return this.rkey;
    }

    public void setRemoteIp (String ip) {
        this.remoteIp = ip;
    }

    public String getData() {
        return this.data;
    }

    public Hashtable getHeaders() {
        return this.header;
    }

    public Hashtable getParameters() {
        return param;
    }

    public String getURI() {
        return this.uri;
    }

    public String getParam(String key) {
        return param.get(key);
    }

    public String getHeader(String key) {
        return header.get(key);
    }

    public String getRemoteIp() {
        return this.remoteIp;
    }

    public String getReqAsData() {
        Hashtable ht = new Hashtable();
        ht.put("uri","" + uri);
        ht.put("header","" + HttpDataWraper.getString(header));
        ht.put("param","" + HttpDataWraper.getString(param));
        // The "" + turns a null body into the text "null", which the reading constructor then gets
        // back as its data.
        ht.put("data","" + data);
        return HttpDataWraper.getString(ht);
    }

    public void setTimeOut(int time) {
        // Converts seconds to millis in int arithmetic: 45 gives 45000, but values above 2147483
        // wrap before being widened to long.
        timeOut = time * 1000;
    }

    public void setTimeOutInMillis(long time) {
        timeOut = time;
    }

    public long getTimeOutInMillis() {
        return timeOut;
    }

    public long getExpiryTime() {
        // Fixed on the first call: with the 30000 ms default, a first call at time 1000 gives
        // 31000, and later timeout changes do not move it.
        if(expiryTime == -1L ) {
            expiryTime = System.currentTimeMillis() + timeOut;
        }
        return expiryTime;
    }
}
