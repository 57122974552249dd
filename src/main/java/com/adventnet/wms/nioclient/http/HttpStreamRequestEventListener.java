package com.adventnet.wms.nioclient.http;

/**
 * Callbacks of an HttpRequest in stream mode: the response body arrives piece by piece through
 * onData, and onComplete follows the last piece.
 */
public interface HttpStreamRequestEventListener {

    public void onSubmit(HttpRequestWrapper req);

    public void onSubmitError(HttpRequestWrapper req);

    public void onConnectError(HttpRequestWrapper req);

    public void onData(HttpRequestWrapper req);

    public void onComplete(HttpRequestWrapper req);

    public void onWriteRefill(HttpRequestWrapper req);

    public void onReadTimeout(HttpRequestWrapper req);

    public void onResponseError(HttpRequestWrapper req);

    public void onDisconnect(HttpRequestWrapper req);
}
