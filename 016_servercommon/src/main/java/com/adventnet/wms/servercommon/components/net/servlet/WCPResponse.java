package com.adventnet.wms.servercommon.components.net.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;

import java.util.Hashtable;

/**
 * Response sent back over WCP. Code "200" and text "OK" are the defaults.
 */
public class WCPResponse {

    private String reqId = null;
    private String resId = null;
    private String response_code = "200";
    private String response_str  = "OK";
    private Hashtable<String, String> headers = null;
    private String response_data = null;
    private boolean  send_response = true;

    public WCPResponse(final String reqId, final String resId) {
        this.reqId = reqId;
        this.resId = resId;
        this.headers = new Hashtable<String, String>();
    }

    /**
     * Rebuilds a response from the table written by getResAsData. reqId and resId stay null, and
     * send_response is false.
     */
    public WCPResponse(final Hashtable ht) {
        this.response_code = (String)ht.get("code");
        this.response_str = (String)ht.get("res_str");
        this.headers = (Hashtable)HttpDataWraper.getObject((String)ht.get("header"));
        this.response_data = (String) ht.get("data");
        this.send_response = false;
    }

    public void setResponseCode(int code) {
        // Stored as text, so setResponseCode(200) gives "200", which WCPFuture treats as success.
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
        this.headers = ht;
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

    public String getResponseData() {
        return this.response_data;
    }

    public String getResAsData() {
        Hashtable ht = new Hashtable();
        ht.put("code","" + response_code);
        ht.put("res_str","" + response_str);
        ht.put("header","" + HttpDataWraper.getString(headers));
        // A null field is written as the text "null".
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
     * Sends using the resId and reqId given to the constructor.
     */
    public void sendResponse() throws Exception{
        WCPSessionManager.sendResponsePacket(resId, reqId, getResAsData());
    }
}
