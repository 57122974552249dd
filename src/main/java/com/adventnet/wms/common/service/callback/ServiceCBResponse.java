package com.adventnet.wms.common.service.callback;

/**
 * What a listener answers to a service callback: a response code ("200" unless the listener sets
 * another) and optional data, sent back by ServiceCBManager.
 */
public class ServiceCBResponse {

    private String responseCode = "200";
    private Object responseData;

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Object getResponseData() {
        return responseData;
    }
}
