/*
 * Response in WCP buffer form, in two roles. Built with a dispatcher, it is filled by the handler
 * and sent by sendResponse. Rebuilt on the receiving side from getResAsData's buffer, it has no
 * dispatcher or request id. Code, status text, headers and data are the only values that travel,
 * under the keys "code", "res_str", "header" and "data".
 */
package com.zoho.wms.wcp.common.wds.servlet;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wcp.common.servlet.WCPResponseDispatcher;

/**
 * Response in the buffer form; see WCPRequestV2.
 */
public class WCPResponseV2 {
    private WString reqId = null;
    private WString resId = null;
    /**
     * Defaults of "200" and "OK"; WCPFutureV2 treats only the exact code "200" as success.
     */
    private WString responseCode = new WString("200");
    private WString responseStr = new WString("OK");
    private WMap headers = new WMap();
    private Object responseData = null;
    private WCPResponseDispatcher dispatcher = null;

    public WCPResponseV2(String reqId, String resId, WCPResponseDispatcher dispatcher) {
        // Null ids stay null rather than being wrapped in a WString.
        this.reqId = reqId == null ? null : new WString(reqId);
        this.resId = resId == null ? null : new WString(resId);
        this.dispatcher = dispatcher;
    }

    /**
     * Rebuilds a received response; it cannot be sent again.
     */
    public WCPResponseV2(WByteBuffer data, String resId) {
        WMap map = new WMap(data);
        // A buffer with no "code" leaves responseCode null; WCPFutureV2 then compares
        // String.valueOf(null), that is "null", with "200" and calls onError.
        this.responseCode = (WString) map.get("code");
        this.responseStr = (WString) map.get("res_str");
        this.headers = map.get("header") == null ? new WMap() : (WMap) map.get("header");
        this.responseData = map.get("data");
        // The request id is not in the map, so it stays null here; the response id comes from the
        // caller.
        this.resId = resId == null ? null : new WString(resId);
    }

    public void setResponseCode(int code) {
        // An int such as 404 is stored as the text "404".
        this.responseCode = new WString("" + code);
    }

    public void setResponseCode(String code) {
        this.responseCode = new WString(code);
    }

    public void setResponseCode(WString code) {
        this.responseCode = code;
    }

    public void setResponseStr(String str) {
        this.responseStr = new WString(str);
    }

    public void setResponseStr(WString str) {
        this.responseStr = str;
    }

    public void addHeader(String key, Object value) {
        headers.put(key, value instanceof String ? new WString((String) value) : value);
    }

    public String getHeader(String key) {
        Object value = headers.get(key);
        return value == null ? null : value.toString();
    }

    public void setHeaders(WMap headers) {
        // A null map becomes an empty one, so addHeader still works.
        this.headers = headers == null ? new WMap() : headers;
    }

    public void setResponseData(Object data) {
        this.responseData = data;
    }

    public WString getResponseCode() {
        return responseCode;
    }

    public WString getResponseStr() {
        return responseStr;
    }

    public WMap getResponseHeaders() {
        return headers;
    }

    public Object getResponseData() {
        return responseData;
    }

    public WString getRequestId() {
        return reqId;
    }

    public WString getResponseId() {
        return resId;
    }

    public WByteBuffer getResAsData() {
        WMap map = new WMap();
        map.put("code", responseCode);
        map.put("res_str", responseStr);
        map.put("header", headers);
        map.put("data", responseData);
        // The buffer comes from the WCP pool, in the layout the WByteBuffer constructor reads
        // back.
        return map.getByteBuff(MemPoolAllocator.getWCPPool());
    }

    public void sendResponse() throws Exception {
        // Responses rebuilt from a buffer, and WCPFutureV2's timeout response, have no dispatcher
        // and end here.
        if (dispatcher == null) {
            throw new Exception("WCPResponseV2 cannot be sent. reqId=" + reqId + " resId=" + resId);
        }
        dispatcher.sendResponsePacket(this);
    }

    public void returnToPool() {
    }
}
