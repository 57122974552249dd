package com.adventnet.wms.nioclient.http;

/**
 * Callbacks of an HttpRequest or WebSocketRequest, run on the context's EventDispatcher threads.
 * The wrapper carries the request details and, once read, the HttpResponse.
 */
public interface HttpRequestEventListener {

    public void onConnect(HttpRequestWrapper req);

    public void onConnectError(HttpRequestWrapper req);

    public void onReadTimeout(HttpRequestWrapper req);

    public void onSubmit(HttpRequestWrapper req);

    public void onSubmitError(HttpRequestWrapper req);

    /**
     * A complete response (status below 400), or one WebSocket message.
     */
    public void onResponse(HttpRequestWrapper req);

    /**
     * A response with status 400 or above, or a WebSocket close frame.
     */
    public void onResponseError(HttpRequestWrapper req);

    /**
     * A stream write request is ready for its next chunk.
     */
    public void onWriteRefill(HttpRequestWrapper req);

    /**
     * errorcode is -1 for a plain disconnect, or one of the codes in EventConstants.
     */
    public void onDisconnect(HttpRequestWrapper req, int errorcode);

    public void onWSUpgrade(HttpRequestWrapper req);

    public void onPingSent(HttpRequestWrapper req);

    public void onPongReceived(HttpRequestWrapper req, byte[] data);
}
