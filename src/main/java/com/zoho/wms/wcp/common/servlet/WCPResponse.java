/*
 * Represents a reply to one request, either built locally with a dispatcher that can send it, or
 * rebuilt from a received Hashtable, which can only be read. getResAsData writes the code, status
 * text, headers and body through HttpDataWraper in the shape the Hashtable constructor reads back.
 */
package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.util.HttpDataWraper;

import java.util.Hashtable;

public class WCPResponse {

    private String reqId = null;
    private String resId = null;
    /**
     * A new local response is 200 "OK" until changed.
     */
    private String response_code = "200";
    private String response_str  = "OK";
    private Hashtable<String, String> headers = null;
    private String response_data = null;
    private boolean  send_response = true;
    private WCPResponseDispatcher dispatcher = null;
    private long responseTime = -1;

    public WCPResponse(final String reqId, final String resId) {
        this.reqId = reqId;
        this.resId = resId;
        this.headers = new Hashtable<String, String>();
    }

    public WCPResponse(final String reqId, final String resId, final WCPResponseDispatcher dispatcher) {
        this(reqId, resId);
        this.dispatcher = dispatcher;
    }

    public WCPResponse(final Hashtable ht) {
        // The ids are not in the table, so reqId stays null and resId is set only by the
        // two-argument form. A missing code or res_str leaves that field null.
        this.response_code = (String)ht.get("code");
        this.response_str = (String)ht.get("res_str");
        this.headers = (Hashtable)HttpDataWraper.getObject((String)ht.get("header"));
        if (this.headers == null) {
            this.headers = new Hashtable<String, String>();
        }
        this.response_data = (String) ht.get("data");
        // Marks the response as received, so sendResponse refuses to send it.
        this.send_response = false;
    }

    /**
     * A received response and the id it came back under.
     */
    public WCPResponse(final Hashtable ht, final String resId) {
        this(ht);
        this.resId = resId;
    }

    public void setResponseCode(int code) {
        // Stores the decimal text, so 404 becomes "404".
        this.response_code = ""+code;
    }

    public void setResponseCode(String code) {
        this.response_code = code;
    }

    public void setResponseStr(String str) {
        this.response_str = str;
    }

    public void addHeader(String key,String value) {
        this.headers.put(key,value);
    }

    public void setHeaders(Hashtable ht) {
        // Keeps the given table without copying it, so later addHeader calls write into the
        // caller's table.
        this.headers = ht == null ? new Hashtable<String, String>() : ht;
    }

    public void setResponseData(String res) {
        this.response_data = res;
    }

    public String getResponseCode() {
        return this.response_code;
    }

    public String getResponseStr() {
        return this.response_str;
    }

    public Hashtable getResponseHeaders(){
        return this.headers;
    }

    public String getHeader(String key) {
        return this.headers.get(key);
    }

    public void setResponseTime(long time) {
        this.responseTime = time;
    }

    public long getResponseTime() {
        return this.responseTime;
    }

    public String getResponseData() {
        return this.response_data;
    }

    public String getResAsData() {
        Hashtable ht = new Hashtable();
        // The "" + writes a null value as the text "null", so a null body is read back as "null".
        ht.put("code","" + response_code);
        ht.put("res_str","" + response_str);
        ht.put("header","" + HttpDataWraper.getString(headers));
        ht.put("data","" + response_data);
        return HttpDataWraper.getString(ht);
    }

    public String getRequestId() {
        return this.reqId;
    }

    public String getResponseId() {
        return this.resId;
    }

    /**
     * Sends through the dispatcher given to the constructor; a response rebuilt from received data
     * (or made without a dispatcher) has nowhere to go and throws.
     */
    public void sendResponse() throws Exception{
        if (!send_response || dispatcher == null) {
            throw new Exception("WCPResponse cannot be sent. reqId=" + reqId + " resId=" + resId);
        }
        dispatcher.sendResponsePacket(this);
    }
}
