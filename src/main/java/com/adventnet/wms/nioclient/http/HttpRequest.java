/*
 * Drives one HTTP/1.1 exchange over a non-blocking SocketChannel. connect() either reuses a pooled
 * keep-alive connection or asks a selector pool to open one. writeData() serialises the request,
 * through SSLWrapper when TLS is on. readData(), run for each readable key, parses the headers and
 * then a fixed-length, chunked or read-until-close body. Results leave as numbered events through
 * ContextManager and come back into notifyListener, which calls the caller's listener. One lock
 * guards writeData, readData and close. resetDefaults clears the per-exchange flags for a proxy
 * tunnel or a redirect. Headers, parameters and body must be set before connect(), which runs once
 * per request.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.EventConstants;
import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.SSLManager;
import com.adventnet.wms.nioclient.SSLWrapper;
import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.util.WmsRequestIdGenerator;
import com.adventnet.wms.nioclient.websocket.WebSocketRequest;
import com.adventnet.wms.nioclient.wmsstats.http.NioAbstractStatsHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class supports operations with HTTP Request
 */
public class HttpRequest {

    private static Logger logger = Logger.getLogger(HttpRequest.class.getName());

    /**
     * Set once the TLS handshake is known to be finished: by a caller, or when a pooled
     * connection's engine is reused. doInternalRedirection clears it for the new connection.
     */
    private boolean hsdone = false;
    /**
     * Whether bytes pass through SSLWrapper. It starts true for https and wss URLs. It is turned
     * off while a proxy CONNECT is exchanged in clear text, and turned back on once the tunnel is
     * up.
     */
    protected boolean isSSL = false;
    /**
     * Receives response bytes. Over TLS it is replaced by SSLWrapper's decrypted data buffer on
     * each read, which is why clearBuffer also clears that buffer.
     */
    protected ByteBuffer byteBuffer = ByteBuffer.allocate(MAX_SIZE);
    /**
     * Holds the serialised request for one writeData call; it is sized from inputdatasize and
     * dropped when the call ends.
     */
    protected ByteBuffer writeBB = null;
    protected String url = null;
    protected String host = null;
    /**
     * host is the target server taken from the URL and is used for the Host header, TLS and the
     * pool lookup. connecthost is where the socket actually goes, which is the proxy after
     * setProxy.
     */
    protected String connecthost = null;
    protected String proxyUsername = "proxy";
    protected String proxyPassword = "proxy";
    protected int port = -1;
    /**
     * port is the target's port and selects the selector pool. connectport is the port actually
     * dialled, which is the proxy's after setProxy.
     */
    protected int connectport = -1;
    protected String uri = null;
    private String reqType = null;
    /**
     * Counts consecutive reads that returned no bytes. readData resets it on any read that brings
     * data and fails the request once it passes maxZeroReadCount.
     */
    protected int zeroReadCount = 0;
    protected int maxZeroReadCount = 100;
    /**
     * Default capacity of the read buffer. A proxy tunnel and an internal redirect both reallocate
     * the buffer at this size.
     */
    protected static final int MAX_SIZE = 3072;
    /**
     * Running size for writeBB. Body, header block, URI and parameter bytes are added to it; the
     * starting 1024 bytes leave room for the request line, a CONNECT preamble and the CRLF
     * separators. setBody adds the whole accumulated body on every call, so two 10-byte calls add
     * 10 and then 20.
     */
    protected int inputdatasize = 1024;
    private static String NEWLINE = "\r\n";
    /**
     * Created fresh by isHeaderComplete for each response, or made up as a 403 when the first
     * bytes fail the response check.
     */
    protected HttpResponse response = null;
    /**
     * Becomes true once parseResponse has consumed the header bytes. Together with headerComplete
     * it tells isHeaderComplete to just flip later reads into body data.
     */
    protected boolean headerread = false;
    /**
     * True while the request is the CONNECT to a proxy. In that state writeData sends only the
     * CONNECT line, stats are not recorded, and the response goes to ProxyImpl.
     */
    protected boolean isProxyConnectRequest = false;
    /**
     * Byte count of the status line and headers including the closing blank line, as found by
     * isHeaderComplete.
     */
    protected int headerLength = 0;
    /**
     * Collects a Content-Length body that spans several reads. It is allocated to the full length,
     * and the body is released when it fills.
     */
    private ByteBuffer bodyBuffer = null;
    /**
     * The chunk of a chunked response still being assembled across reads; null between chunks.
     */
    private ByteBuffer chunkBuffer = null;
    protected SSLWrapper ssl = null;
    protected SocketChannel sc = null;
    /**
     * Serialised header block. It is released after the write unless this is a proxy CONNECT or
     * internal redirection is on, and doInternalRedirection rebuilds it.
     */
    private ByteArrayOutputStream headerbaos = new ByteArrayOutputStream();
    private ByteArrayOutputStream bodybaos = null;
    /**
     * Snapshot of the request handed to listeners; createRequestWrapper copies the header and
     * parameter maps at connect time.
     */
    protected HttpRequestWrapper requestWrapper = null;
    /**
     * Set as a side effect of isHttps and passed on to the wrapper.
     */
    protected boolean https = false;
    /**
     * Set once the response has been fully delivered; readData then discards any further bytes on
     * the connection.
     */
    protected boolean requestComplete = false;
    private boolean headerComplete = false;
    /**
     * Query string built in call order. paramMap keeps the latest value per name and is used by
     * the redirect check.
     */
    private StringBuffer paramBuffer = new StringBuffer();
    private HashMap headerMap = new HashMap();
    private HashMap paramMap = new HashMap();
    /**
     * listener receives the events and holds ProxyImpl while a proxy CONNECT is pending.
     * requestListener keeps the caller's listener so setRequestListener can put it back.
     */
    protected HttpRequestEventListener listener = null;
    private HttpRequestEventListener requestListener = null;
    /**
     * The same pair of fields for stream mode.
     */
    private HttpStreamRequestEventListener streamListener = null;
    private HttpStreamRequestEventListener streamRequestListener = null;
    /**
     * Read timeout in milliseconds. readexpiretime is the absolute expiry registered with
     * ReadTimeOutListener.TRACKER and is pushed forward on each read; it is -1 before anything is
     * registered.
     */
    protected int readtimeout = 30000;
    protected long readexpiretime = -1;
    protected long pingExpireTime = -1;
    /**
     * Set by close. readData returns at once when it is true, and a second close is ignored.
     */
    protected boolean closed = false;
    /**
     * When false, no read timeout entry is created or refreshed.
     */
    protected boolean timeoutstate = true;
    protected SelectionKey key = null;   // This key points to either the "read" key or "already read" key.
    private boolean bufferingConnection = true;   // Buffering will be done for the EOF connection if set to true.
    private ByteArrayOutputStream streamBuffer = null;
    /**
     * Set when the first bytes fail the response check. readData then delivers the made-up 403 and
     * closes.
     */
    private boolean closeConnection = false;
    /**
     * Equals 2 when a chunk's closing CRLF has not yet arrived; the next chunk parse skips those
     * two bytes first.
     */
    private int pendingnlcut = 0;
    /**
     * Passed to each new HttpResponse as its chunk queue limit.
     */
    private int maxResponseChunkQueueLimit = 25;
    /**
     * Bytes from the latest read that are not yet consumed. The header, body and chunk copies each
     * subtract what they take.
     */
    protected int pendingcount = 0;
    /**
     * delimited and the two buffers below split chunked data into messages framed as a decimal
     * length line, a CRLF, and then that many bytes. delimitedBuffer holds the message in
     * progress; delimbaos holds bytes not yet framed.
     */
    private boolean delimited = false;
    private boolean highpriority = false;
    private ByteBuffer delimitedBuffer = null;
    private ByteArrayOutputStream delimbaos = new ByteArrayOutputStream();
    /**
     * Whether this request has a read timeout entry in the tracker, so that the entry is added
     * only once per exchange.
     */
    protected boolean tmentryadded = false;
    /**
     * True once the full request has been written. TLS reads are held back until then.
     */
    private boolean requestSubmitted = false;
    /**
     * Guards writeData, readData and close; ProxyImpl also takes it before changing interest ops.
     */
    protected Object lock = new Object();
    /**
     * Stops writeData from sending the request twice. A stream write leaves it false until
     * completeWriteToStream sets it.
     */
    private boolean writeCompleted = false;
    private boolean http2 = false;
    /**
     * Time the channel was attached or a pooled connection was taken over.
     */
    private long initConnectTime;
    protected long bytesRead = 0;
    protected long bytesWritten = 0;
    /**
     * Absolute connect deadline. isInvalidConnectExpireTime compares tracker entries against it.
     */
    private long connectexpiretime;
    /**
     * Websocket requests skip keep-alive reuse and are not handed to the pool.
     */
    protected boolean isWebsocketConnection = false;
    /**
     * Set by registerStreamWrite. writeData then sends only the request line and headers, and the
     * body follows through writeToStream as chunks.
     */
    protected boolean streamwrite = false;
    /**
     * Timing and byte statistics by name. It is a LinkedHashMap, so getReports lists entries in
     * the order they were recorded.
     */
    protected HashMap statReports = new LinkedHashMap();
    /**
     * internalRedirection lets parseResponse follow a 301 or 302 itself. redirect marks a request
     * that has already been redirected, so onSubmit is not repeated.
     */
    private boolean internalRedirection = false;
    private boolean redirect = false;
    /**
     * Whether the last response allows keep-alive; close consults it before handing the connection
     * to the pool.
     */
    private boolean keepalive = false;
    /**
     * Set only by setProxy. It changes the pool keys, the reuse path and which headers are
     * written.
     */
    private boolean proxyEnabled = false;
    /**
     * In stream mode, body bytes reach the stream listener as onData events as they arrive,
     * instead of as one response.
     */
    private boolean streammode = false;
    private Object dispatcherlock = new Object();
    /**
     * When false, getDispatcherLock hands out a fresh object, so response callbacks are not
     * serialised.
     */
    private boolean dispatcherthreadsafe = NioConfManager.isDispatcherThreadSafe();
    /**
     * Once the terminating chunk is sent, writeToStream and completeWriteToStream throw.
     */
    private boolean isFinalWriteChunkSent = false;
    private Multipart multipart;
    private String sniServerName = null;
    protected String context;
    protected int sendbuffersize = -1;
    protected int receiveBufferSize = -1;
    /**
     * Set once the header block is serialised, so writeData does not serialise it again.
     */
    private boolean isHeaderPushed = false;
    public boolean isInternalRedirectRequest = false;
    protected String reqid = "";
    /**
     * Content-Length of the response, or -1 when it is absent. bodyLengthReaded counts the body
     * bytes already passed on in stream mode.
     */
    private int contentLength = -1;
    private int bodyLengthReaded = 0;
    /**
     * Set for a response with neither Content-Length nor chunking, whose body ends when the peer
     * closes; close then delivers it.
     */
    private boolean needCallBackAtEnd = false;
    /**
     * Resolved address of connecthost; it is resolved again whenever connecthost changes.
     */
    protected InetAddress hostServerName = null;
    protected String statsUri; // Used for influxdb stats
    /**
     * Influx stats handler for the context. When it is null, callback timings are not recorded.
     */
    protected NioAbstractStatsHandler statsObj = null;
    /**
     * Makes connect() usable once; doInternalRedirection clears it so the request can connect
     * again.
     */
    protected boolean isConnectInvoked = false;
    /**
     * Event codes already delivered, so the once-only callbacks fire at most once. eventLock
     * serialises the check together with the callback.
     */
    private HashSet<Integer> invokedEvents = new HashSet<Integer>();
    private Object eventLock = new Object();
    /**
     * Sizes passed to SSLWrapper; they stay -1 unless setAppSize or setNetSize is called.
     */
    protected int appSize = -1;
    protected int netSize = -1;



    /**
     * An instance to an HttpRequest object. An HttpRequest object is always associated with an HTTP URL.
     * @param url The URL in string format
     * @param port The port for connection. If -1, port number is parsed from the url.
     * @param reqType The request type like GET or POST
     * @param listener The response listener for the request
     */
    public HttpRequest (String url, int port, String reqType, HttpRequestEventListener listener) throws Exception {
        // The listener is stored twice so that setProxy can swap in ProxyImpl and
        // setRequestListener can restore the caller's listener.
        this(url, port, reqType, false, "default");
        this.listener = listener;
        this.requestListener = listener;
    }

    public HttpRequest (String url, int port, String reqType, HttpRequestEventListener listener, String context) throws Exception {
        this(url, port, reqType, false, context);
        this.listener = listener;
        this.requestListener = listener;
    }

    /**
     * An instance to an HttpRequest object. An HttpRequest object is always associated with an HTTP URL.
     * This mode notifies the implementing client whenever a chunk is received and when the response is complete.
     * Client can access the intermediate chunks from the response objects available in the event onData.
     *
     * @param url The URL in string format
     * @param port The port for connection. If -1, port number is parsed from the url.
     * @param reqType The request type like GET or POST
     * @param listener The stream event listener for the request.
     */
    public HttpRequest (String url, int port, String reqType, HttpStreamRequestEventListener listener) throws Exception {
        // Stream mode turns buffering off through setAsyncMode, so body bytes reach the listener
        // as they arrive.
        this(url, port, reqType, false, "default");
        this.streamListener = listener;
        this.streamRequestListener = listener;
        streammode = true;
        setAsyncMode(true);
    }

    public HttpRequest (String url, int port, String reqType, HttpStreamRequestEventListener listener, String context) throws Exception {
        this(url, port, reqType, false, context);
        this.streamListener = listener;
        this.streamRequestListener = listener;
        streammode = true;
        setAsyncMode(true);
    }

    /**
     * An instance to an HttpRequest object. An HttpRequest object is always associated with an HTTP URL.
     * @param url The URL in string format
     * @param port The port for connection. If -1, port number is parsed from the url.
     * @param reqType The request type like GET or POST.
     * @param listener The response listener for the request.
     * @param http2 mode.
     */
	public HttpRequest (String url, int port, String reqType, HttpRequestEventListener listener, boolean http2) throws Exception {
        // With http2 true the private constructor skips the request type check.
        this(url, port, reqType, http2, "default");
        this.listener = listener;
        this.requestListener = listener;
    }

    public HttpRequest (String url, int port, String reqType, HttpRequestEventListener listener, boolean http2, String context) throws Exception {
        this(url, port, reqType, http2, context);
        this.listener = listener;
        this.requestListener = listener;
    }

    /**
     * Everything is derived from the URL in order: host first, then its address, then port and
     * URI. The address lookup blocks, and a failure throws out of the constructor.
     */
    private HttpRequest(String url, int port, String reqType, boolean http2, String context) throws Exception {
        reqid = ""+WmsRequestIdGenerator.getUniqueId();
        this.url = url;
        this.host = getHost();
        this.connecthost = host;
        this.hostServerName = InetAddress.getByName(connecthost);
        if(port == -1)
            port = getPort();
        this.port = port;
        this.connectport = port;
        this.uri = getURI();
        // Stats are grouped by path without the query.
        this.statsUri = getStatsUri(this.uri);
        this.reqType = reqType;
        this.http2 = http2;
        if (!http2) {
            // Outside HTTP/2 only GET, POST or names NioConfManager lists are accepted; a null
            // type fails as well.
            if (reqType == null || !(reqType.equals("GET") || reqType.equals("POST") || NioConfManager.isSupportedGetRequest(reqType) || NioConfManager.isSupportedPostRequest(reqType))) {
                throw new Exception("Request type invalid");
            }
        }
        // isHttps also sets the https field that createRequestWrapper passes on.
        if (this.isHttps()) {
            this.isSSL = true;
        }
        // The default headers need both host and port, so this runs after both are known.
        intializeDefaultParams();
        byteBuffer = ByteBuffer.allocate(MAX_SIZE);
        this.context = context;
        statsObj = ContextManager.getInfluxStatsObj(context);
        if (NioConfManager.isWsDebugLogsEnabled() && this instanceof WebSocketRequest) {
            logger.log(Level.INFO, "NIO DEBUG --> New WebSocket request created :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}", new Object[] {reqid, this, host, port, statsUri, context});
        } else if (NioConfManager.isHttpDebugLogsEnabled() && this instanceof HttpRequest) {
            logger.log(Level.INFO, "NIO DEBUG --> New HTTP request created :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}", new Object[] {reqid, this, host, port, statsUri, context});
        }
    }

    public String getContext() {
        return this.context;
    }

    /**
     * Replaces the read buffer and drops any bytes it held, so call it before connect. The whole
     * response header must fit in this buffer, because isHeaderComplete looks for the blank line
     * only in bytes still held here.
     */
    public void setReadBufferSize(int size) {
        byteBuffer = ByteBuffer.allocate(size);
    }

    /**
     * Can be used as an overloading method for setProxy
     */
    public void setProxy(String host, int port) throws IOException {
        setProxy(host, port, null, null);
    }

    /**
     * Can be used if this HttpRequest is meant to connect through a proxy.
     */
    public void setProxy(String host, int port, String username, String password) throws IOException {
        // The socket now goes to the proxy. host and port stay those of the target, and they
        // appear in the CONNECT line.
        this.connecthost = host;
        this.hostServerName = InetAddress.getByName(connecthost);
        this.connectport = port;
        this.proxyUsername = username;
        this.proxyPassword = password;
        // Added without URL encoding. setHeaderValues leaves it out of the tunnelled request,
        // because the CONNECT line carries its own copy.
        if(username != null && password != null) {
            this.addHeader("Proxy-Authorization", "Basic "+new String(Base64.getEncoder().encode((username+":"+password).getBytes("UTF-8"))), false);
        }
        this.isProxyConnectRequest = true;
        this.proxyEnabled = true;
        // The CONNECT exchange runs in clear text; parseResponse turns TLS back on once the proxy
        // answers.
        if(this.isSSL) {
            this.isSSL = false;
        }
        // ProxyImpl receives the events of the CONNECT exchange and forwards failures to the
        // caller's listener.
        ProxyImpl impl = new ProxyImpl();
        impl.setRequest(this);
        this.listener = impl;
    }


    public void setAppSize(int customAppSize) {
		this.appSize = customAppSize;
	}

	public void setNetSize(int customNetSize) {
		this.netSize = customNetSize;
	}

    /**
     * Can be used if the request will be streamed.
     */
    public void setAsyncMode(boolean isAsync) {
        // Turning async mode on drops any bytes already buffered for a body that ends at close.
        bufferingConnection = !isAsync;
        if(!bufferingConnection) {
            clearEOFBuffer();
        }
    }

    /**
     * Dispatches chunked response data as length delimited messages.
     */
    public void setDelimited() {
        delimited = true;
    }

    /**
     * Notify that this HttpRequest object will be processed faster than others.
     */
    public void setHighPriority() {
        highpriority = true;
    }

    /**
     * To check if the HttpRequest object has to be processed faster.
     */
    public boolean isHighPriority() {
        return highpriority;
    }

    /**
     * Sets the limit for buffering response data chunk during Async streaming.
     */
    public void setResponseChunkQueueLimit(int limit) {
        maxResponseChunkQueueLimit = limit;
    }


    /**
     * Clears the per-exchange flags so writeData and readData can run a second exchange on the
     * same request. It also removes the read timeout entry so the next write can arm it afresh.
     */
    public void resetDefaults() {
        headerComplete = false;
        headerread = false;
        requestComplete = false;
        writeCompleted = false;
        requestSubmitted = false;
        ReadTimeOutListener.TRACKER.remove(this.reqid, readexpiretime, this);
        tmentryadded = false;
    }

    private void intializeDefaultParams() {
        try {
            // Host is written as host:port, for example "a.com:443", and the values are not
            // encoded. headerMap is case sensitive, so a caller's "Connection" header would sit
            // beside this lower-case one.
            addHeader("Host", host+":"+port, false);
            addHeader("User-Agent", "Java", false);
            addHeader("connection", "keep-alive", false);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while intializeDefaultParams : ", e);
        }
    }

    /**
     * In stream mode listener is null unless ProxyImpl sits there. In that case it is set back to
     * the null requestListener, and stream events still reach streamListener because
     * notifyListener checks streamListener first.
     */
    public void setRequestListener() {
        if(listener != null) {
            listener = requestListener;
        } else if(streamListener != null) {
            streamListener = streamRequestListener;
        }
    }

    /**
     * Used to set a different URI other than the one given in the URL
     */
    public void setRequestURI(String reqUri) {
        // For example "api/x" becomes "/api/x". Set it before connect, because the wrapper copies
        // the URI at that point and writeData builds the request line from it.
        if(!reqUri.startsWith("/")) {
            reqUri = "/"+reqUri;
        }
        this.uri = reqUri;
    }

    /**
     * Sets a request specific read timeout in milli seconds.
     */
    public void setReadTimeout(int timeout) {
        this.readtimeout = timeout;
    }

    /**
     * Returns the read timeout configured for the request.
     */
    public int getReadTimeout() {
        return this.readtimeout;
    }

    /**
     * Used to disable read timeout monitoring.
     */
    public void setTimeOutState(boolean state) {
        // With false, writeData and completeWriteToStream arm no read timeout, and readData does
        // not extend one.
        this.timeoutstate = state;
    }

    /**
     * Used to retrieve the host name from the URL
     */
    public String getHost() {
        return getHost(url);
    }

    public String getHost(String url) {
        return url.replaceAll("http://|https://|ws://|wss://", "").replaceAll(":.*", "").replaceAll("/.*", "");
    }

    private int getPort() {
        return getPortByUrl(url);
    }

    private int getPortByUrl(String url) {
        try {
            String port = url.replaceAll("http://|https://|ws://|wss://|www.", "").replaceAll("/.*", "").split(":")[1];
            return Integer.parseInt(port);
        } catch (Exception ex) {
            if(url.startsWith("https")) {
                return 443;
            } else if(url.startsWith("http")) {
                return 80;
            } else if(this.isHttps()) {
                return 443; // For ws/wss request types
            } else {
                return 80; // for ws request types
            }
        }
    }

    private String getURI() {
        return getURI(url);
    }

    private String getURI(String url) {
        try {
            String tmp = url.replaceAll("http://|https://|ws://|wss://", "");
            tmp = tmp.substring(tmp.indexOf("/"));
            return tmp;
        } catch (Exception ex) {
            return "/";
        }
    }

    private String getStatsUri(String reqUri) {
        try {
            // For example "/p?q=1" gives "/p".
            return reqUri.split("\\?")[0];
        } catch (Exception e) {
            return reqUri;
        }
    }

    /**
     * For TLS the wrapper is built with the target host, not the proxy. Errors are only logged,
     * which leaves ssl null.
     */
    void setSocketChannel(SocketChannel sc) {
        try {
            this.sc = sc;
            this.initConnectTime = System.currentTimeMillis();
            // During a proxy CONNECT isSSL is false, so no wrapper is made here; parseResponse
            // makes one on the same channel once the tunnel opens.
            if(isSSL) {
                this.ssl = new SSLWrapper(sc, this.getHost(), this.sniServerName, this.connectport, appSize, netSize);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in setSocketChannel : ", e);
        }
    }

    public void setSNIServerName(String sniServerName) {
        this.sniServerName = sniServerName;
    }

    public void setHSDone() {
        this.hsdone = true;
    }

    public boolean isHSDone() {
        return this.hsdone;
    }

    public boolean isSSL() {
        return this.isSSL;
    }

    /**
     * Used to add custom headers.
     */
    public void addHeader(ArrayList headerList) {
        for (int i = 0; i < headerList.size(); i++) {
            try {
                // Each element must be a KeyValueProp. A bad element is logged and skipped, and
                // values are not encoded.
                KeyValueProp param = (KeyValueProp) headerList.get(i);
                addHeader(param.getName(), param.getValue(), false);
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception in add header : ", e);
            }
        }
    }

    public void addHeader(String header, String value) throws IOException {
        // Encodes by default: URLEncoder turns "a b" into "a+b" and "text/html" into
        // "text%2Fhtml". Values that must stay literal need the overload with encode false.
        addHeader(header, value, true);
    }

    public void addHeader(String header, String value, boolean encode) throws IOException {
        if (encode) {
            value = URLEncoder.encode(value, "UTF-8");
        }
        // A later call with the same name replaces the value.
        headerMap.put(header, value);
    }

    /**
     * Used to add parameters.
     */
    public void addParam(String param, String value) throws IOException {
        addParam(param, value, true);
    }
    public void addParam(String param, String value, boolean encode) throws IOException {
        if (encode) {
            value = URLEncoder.encode(value, "UTF-8");
        }
        // The ampersand goes in only when a pair is already there. A repeated name is written
        // again into the query string while paramMap keeps the latest value: a=1 then a=2 gives
        // "a=1&a=2", with a mapped to 2.
        if(paramMap.size() > 0 && paramBuffer.length() > 0) {
            paramBuffer.append("&");
        }
        paramMap.put(param, value);
        paramBuffer.append(param+"="+value);
    }

    /**
     * This method is used to submit any form based data to the url
     */
    public void setBody(String data) throws IOException {
        // Appends to any body set before. Null or empty input only creates the stream.
        if(bodybaos == null) {
            bodybaos = new ByteArrayOutputStream();
        }
        if (data != null && !data.equals("")) {
            bodybaos.write(data.getBytes("UTF-8"));
            inputdatasize += bodybaos.toByteArray().length;
        }
    }

    public void setBody(byte[] data) throws IOException {
        if(bodybaos == null) {
            bodybaos = new ByteArrayOutputStream();
        }
        if (data != null && data.length > 0) {
            bodybaos.write(data);
            inputdatasize += bodybaos.toByteArray().length;
        }
    }

    /**
     * This method is used to submit any multipart data. It is supported only for POST requests.
     */
    public void setBody(Multipart mimedata) throws IOException {
        // Only an exact "POST" is accepted; any other type logs and drops the data. Content-Length
        // goes through URL encoding, which leaves digits unchanged.
        if(reqType.equals("POST")) {
            mimedata.processMultipart(false);
            addHeader("Content-Length", ""+mimedata.getContentLength());
            addHeader("Content-Type", mimedata.getContentType(), false);
            setBody(mimedata.getData());
        } else {
            logger.log(Level.SEVERE, "Multipart header supported only on POST request. Current request type : {0}", new Object[] {this.reqType});
        }
    }

    /**
     * This method is used to initiate the connection with the server.
     */
    public void connect() throws IOException, NIOException {
        // Uses a 20 second connect timeout.
        connect(20000L);
    }


    public synchronized void connect(long timeout) throws IOException, NIOException {
        // A second call throws instead of opening another connection.
        if (this.isConnectInvoked) {
            logger.log(Level.SEVERE, "Connect already triggered :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}", new Object[]{this.reqid, this, this.host, this.port, this.statsUri, this.context});
            throw new NIOException("Connect already triggered");
        }
        this.isConnectInvoked = true;
        if (NioConfManager.isHttpDebugLogsEnabled()) {
            logger.log(Level.INFO, "NIO DEBUG --> Connect invoked in HTTP request :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}", new Object[] {this.reqid, this, this.host, this.port, this.statsUri, this.context});
        }
        // Websocket requests skip the pool; any other request takes a live pooled connection for
        // the same target when one exists.
        if (!isWebsocketConnection && ConnectionManager.isKeepaliveEnabled() && isKeepaliveConnectionAvailable(timeout)) {
            logger.log(Level.INFO, "Since keep alive is enabled, connection established with preused connection...");
            this.statReports.put("inittime", System.currentTimeMillis());
            return;
        }
        // The wrapper snapshots headers and parameters at this point. Later addHeader calls change
        // what is written, but not what listeners see.
        createRequestWrapper();
        // The pool is chosen by the target port, while the socket goes to hostServerName and
        // connectport, which are the proxy's when one is set.
        if(highpriority) {
            SelectorPoolFactory.getHighPriorityInstance(this.port).connect(hostServerName, this.connectport, isSSL ? "HTTPS" : "HTTP", this, timeout, sendbuffersize, receiveBufferSize);
        } else {
            SelectorPoolFactory.getInstance(this.port).connect(hostServerName, this.connectport, isSSL ? "HTTPS" : "HTTP", this, timeout, sendbuffersize, receiveBufferSize);
        }
        this.statReports.put("inittime", System.currentTimeMillis());
    }

    /**
     * key must already be set; until a read, a handshake or a pooled reuse stores it, it is null.
     */
    protected void changeInterestOps(int interestOps){
    	key.interestOps(interestOps);
    }

    /**
     * Returns true only after a pooled connection has been attached to this request and the
     * connect event dispatched. On a closed socket, a missing TLS engine or any exception, the
     * pooled key is closed and false sends connect() to a new connection.
     */
    private boolean isKeepaliveConnectionAvailable(long timeout) throws IOException {
        HttpKeepaliveConnection obj = null;
        try {
            if (proxyEnabled) {
                // Proxied connections are pooled by proxy address, target and credentials, so a
                // tunnel is shared only by requests with the same proxy login.
                obj = ConnectionManager.getAvailableConnection(connecthost, connectport, host, port, proxyUsername, proxyPassword);
                if (obj == null) {
                    return false;
                }
                // A pooled tunnel is already through the proxy, so the CONNECT step is skipped,
                // the caller's listener is restored, and TLS is turned back on for https.
                setRequestListener();
                isProxyConnectRequest = false;
                if (this.isHttps()) {
                    isSSL = true;
                }
                SocketChannel socketChannel = obj.getSocketChannel();
                if (isConnectionOpen(socketChannel)) {
                    sc = socketChannel;
                    if (isSSL) {
                        // A TLS connection can be reused only with the engine kept from its
                        // handshake; without one, the connection is closed.
                        if (obj.getSSLEngine() == null) {
                            NIOCommonUtil.safeClose(obj.getSelectionKey());
                            return false;
                        }
                        // The pooled engine keeps its session, so the handshake is marked done and
                        // no new handshake runs.
                        ssl = new SSLWrapper(sc, obj.getSSLEngine(), host, this.sniServerName, true, this.connectport, appSize, netSize);
                        setHSDone();
                        ssl.setSSLHSComplete(true);
                    }
                    createRequestWrapper();
                    setSelectionKey(obj.getSelectionKey());
                    // Attaching this request makes the key's events come here.
                    key.attach(this);
                    changeInterestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                    setConnectExpireTime(System.currentTimeMillis()+timeout);
                    // Reused connection is reported as connected
                    ContextManager.dispatchNetEventProcess(this.context, this, 1);
                    this.initConnectTime = System.currentTimeMillis();
                    return true;
                } else {
                    NIOCommonUtil.safeClose(obj.getSelectionKey());
                    return false;
                }
            } else {
                obj = ConnectionManager.getAvailableConnection(host, this.port);
                if (obj == null) {
                    return false;
                }
                SocketChannel socketChannel = obj.getSocketChannel();
                if (isConnectionOpen(socketChannel)) {
                    sc = socketChannel;
                    this.initConnectTime = System.currentTimeMillis();
                    if (isSSL) {
                        ssl = new SSLWrapper(sc, obj.getSSLEngine(), host, this.sniServerName, true, this.connectport, appSize, netSize);
                        setHSDone();
                        ssl.setSSLHSComplete(true);
                    }
                    createRequestWrapper();
                    setSelectionKey(obj.getSelectionKey());
                    key.attach(this);
                    changeInterestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                    setConnectExpireTime(System.currentTimeMillis()+timeout);
                    ContextManager.dispatchNetEventProcess(this.context, this, 1);
                    this.statReports.put("inittime", System.currentTimeMillis());
                    return true;
                } else {
                    NIOCommonUtil.safeClose(obj.getSelectionKey());
                    return false;
                }
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception during keepalive connection checking ", e);
            if (obj != null) {
                NIOCommonUtil.safeClose(obj.getSelectionKey());
            }
        }
        return false;
    }

    public void createRequestWrapper() {
        // The maps are cloned, so later changes to this request do not alter the wrapper.
        requestWrapper = new HttpRequestWrapper(host, port, reqType, https, url,(HashMap) headerMap.clone(), (HashMap) paramMap.clone());
        requestWrapper.setURI(uri);
    }

    protected boolean isHttps() {
        return isHttps(url);
    }

    /**
     * Sets the https field only when the scheme is https or wss. Otherwise it returns false and
     * leaves the field as it was.
     */
    protected boolean isHttps(String url) {
        if (url.startsWith("https://") || url.startsWith("wss://")) {
            https = true;
        } else {
            return false;
        }
        return https;
    }

    /**
     * Writes "name: value" plus CRLF for each header, in HashMap order, which is unspecified.
     */
    private void setHeaderValues() throws IOException {
        Iterator itr = headerMap.keySet().iterator();
        while(itr.hasNext()) {
            String key = (String) itr.next();
            // The tunnelled request must not carry the proxy credentials.
            if (proxyEnabled && key.equals("Proxy-Authorization")) {
                continue;
            }
            String value = (String) headerMap.get(key);
            headerbaos.write((key+": "+value+NEWLINE).getBytes("UTF-8"));
        }
        // Adds the block's length to writeBB's size.
        inputdatasize += headerbaos.toByteArray().length;
        isHeaderPushed = true;
    }

    /**
     * Returns a unique id for HTTP request.
     */
    public String getReqid() {
        return this.reqid;
    }

    /**
     * This method is used to initiate the request submission to the server.
     */
    public void writeData() throws IOException {
        // Runs under the same lock as readData and close. Once writeCompleted is set, further
        // calls do nothing until resetDefaults.
        synchronized(lock) {
            if (!writeCompleted) {
                // Only the first call records the start, so a stream write's writetime covers the
                // whole upload.
                if(!this.statReports.containsKey("writeinittime") && !this.isProxyConnectRequest) {
                    this.statReports.put("writeinittime", System.currentTimeMillis());
                }
                if (uri != null && uri.length() > 0) {
                    inputdatasize += uri.length();
                }
                if (paramBuffer.length() > 0) {
                    inputdatasize += (paramBuffer.toString().getBytes("UTF-8").length);
                }
                // The header block is serialised once, even during the CONNECT write, and is kept
                // for the tunnelled request because the buffers are not released after a CONNECT.
                if(!isHeaderPushed && headerbaos != null && !headerMap.isEmpty()) {
                    setHeaderValues();
                }
                writeBB = ByteBuffer.allocate(inputdatasize);
                if (this.isProxyConnectRequest) {
                    // Only a request line, Host and optional proxy credentials go to the proxy.
                    // Target a.com on port 443 gives "CONNECT a.com:443 HTTP/1.1", then "Host:
                    // a.com:443", then a blank line.
                    String fline = "CONNECT " + host + ":" + port + " " + "HTTP/1.1" + NEWLINE+"Host"+": "+host+":"+port+NEWLINE;
                    if (proxyUsername != null && proxyPassword != null) {
                        fline += "Proxy-Authorization: Basic "+new String(Base64.getEncoder().encode((proxyUsername+":"+proxyPassword).getBytes("UTF-8")))+NEWLINE;
                    }
                    writeBB.put(fline.getBytes("UTF-8"));
                    writeBB.put(NEWLINE.getBytes());
                    writeCompleted = true;
                } else if (reqType.equals("GET") || NioConfManager.isSupportedGetRequest(reqType)) {
                    // Parameters go into the query string, and uri itself is changed, so a write
                    // after resetDefaults appends them again: "/p" with a=1 becomes "/p?a=1". A
                    // body set on a GET is not sent.
                    if(this.paramBuffer.length() > 0) {
                        uri = uri + "?" + paramBuffer.toString();
                    }
                    String fline = null;
                    fline = reqType + " " + uri + " " + "HTTP/1.1" + NEWLINE;
                    writeBB.put(fline.getBytes("UTF-8"));
                    writeBB.put(headerbaos.toByteArray());
                    writeBB.put(NEWLINE.getBytes());
                    writeCompleted = true;
                } else if (reqType.equals("POST") || NioConfManager.isSupportedPostRequest(reqType)) {
                    // POST also sends the parameters in the query string, not in the body.
                    if(this.paramBuffer.length() > 0) {
                        uri = uri + "?" + paramBuffer.toString();
                    }
                    String fline = null;
                    fline = reqType + " " + uri + " " + "HTTP/1.1" + NEWLINE;
                    writeBB.put(fline.getBytes("UTF-8"));
                    writeBB.put(headerbaos.toByteArray());
                    writeBB.put(NEWLINE.getBytes("UTF-8"));
                    // For a stream write only the head goes out and writeCompleted stays false, so
                    // the body can follow through writeToStream.
                    if(!this.streamwrite) {
                        if (bodybaos != null) {
                            writeBB.put(bodybaos.toByteArray());
                        }
                        writeCompleted = true;
                    }
                }
                int written = 0;
                // The loop holds the calling thread, sleeping 1 ms per pass, until the handshake
                // completes and every byte is written.
                if (isSSL) {
                    writeBB.flip();
                    while (writeBB.hasRemaining()) {
                        // Write only once the SSL handshake is complete
                        if(ssl.doHandshake(this.key)) {
                            written += ssl.write(writeBB);
                        }
                        try {Thread.sleep(1);} catch(Exception e){}
                    }
                } else {
                    writeBB.flip();
                    // A non-blocking channel may take only part of the buffer, so writing repeats
                    // with a 1 ms pause until the buffer is drained.
                    while (writeBB.hasRemaining()) {
                        written += sc.write(writeBB);
                        try {Thread.sleep(1);} catch(Exception e){}
                    }
                    NIOCommonUtil.addMIWriteStats(hostServerName, written, connectport);
                }
                // The read timeout starts only once the whole request has been sent.
                if (writeCompleted) {
                    this.requestSubmitted = true;
                    if (timeoutstate && !tmentryadded) {
                        readexpiretime = System.currentTimeMillis() + readtimeout;
                        ReadTimeOutListener.TRACKER.touch(this.reqid, readexpiretime, this);
                        tmentryadded = true;
                    }
                }
                // For a CONNECT, or with internal redirection on, the buffers are kept for a later
                // write. Stats errors are swallowed.
                if(!isProxyConnectRequest && !internalRedirection) {
                    try {
                        headerbaos = null;
                        bodybaos = null;
                        this.bytesWritten += written;
                        this.statReports.put("byteswritten", this.bytesWritten);
                        if(!this.isWebsocketConnection && !streamwrite) {
                            this.statReports.put("writeendtime", System.currentTimeMillis());
                            this.statReports.put("writetime", Long.parseLong(this.statReports.get("writeendtime").toString()) - Long.parseLong(this.statReports.get("writeinittime").toString()));
                        } else {
                            this.statReports.put("lastwrittentime", System.currentTimeMillis());
                        }
                    } catch(Exception e) {}
                }
                // Event 2 reports the submit. For a stream write, the connect timeout entry is
                // dropped and event 6 asks the listener for the first body chunk.
                if(writeCompleted) {
                    // submit event
                    ContextManager.processEventDispatcher(this.context, this, 2, true);
                } else if(streamwrite) {
                    ConnectTimeOutListener.TRACKER.remove(this.reqid, this.connectexpiretime, this.key);
                    requestWrapper.setRequest(this);
                    // write refill event
                    ContextManager.processEventDispatcher(this.context, this, 6);
                }
                writeBB = null;
            }
        }
    }

    /**
     * Used to chunk write data to the server.
     */
    public void writeToStream(String data, boolean isFinalChunk) throws IOException {
        writeToStream(data.getBytes(StandardCharsets.UTF_8), isFinalChunk);
    }

    /**
     * Used to chunk write data in binary to the server.
     */
    public void writeToStream(byte[] data, boolean isFinalChunk) throws IOException {
        writeToStream(ByteBuffer.wrap(data), isFinalChunk);
    }

    /**
     * Needs registerStreamWrite and a Transfer-Encoding header of exactly "chunked"; otherwise
     * chunkWrite throws. A non-final chunk dispatches event 6 again, so each onWriteRefill
     * callback supplies the next chunk.
     */
    private void writeToStream(ByteBuffer data, boolean isFinalChunk) throws IOException {
        if (isFinalWriteChunkSent) {
            throw new IOException("Final write chunk already sent.");
        }
        chunkWrite(data);
        // If final chunk is received complete the request
        if (isFinalChunk) {
            completeWriteToStream();
        } else {
            this.statReports.put("lastwrittentime", System.currentTimeMillis());
            this.statReports.put("byteswritten", bytesWritten);
            ContextManager.processEventDispatcher(this.context, this, 6);
        }
    }

    /**
     * Completes the write requests which are waiting for something else after writing the partial data.
     * This method can be triggered even with no data to write which then marks the request complete.
     */
    public void completeWriteToStream() throws IOException {
        // Writes the zero-length chunk that ends the body ("0" followed by two CRLF pairs), arms
        // the read timeout and switches the key to read only. The writetime figure relies on the
        // writeinittime entry that writeData records.
        if (isFinalWriteChunkSent) {
            throw new IOException("Final write chunk already sent.");
        }
        isFinalWriteChunkSent = true;
        chunkWrite(ByteBuffer.allocate(0));
        writeCompleted = true;
        this.requestSubmitted = true;
        if (timeoutstate && !tmentryadded) {
            readexpiretime = System.currentTimeMillis() + readtimeout;
            ReadTimeOutListener.TRACKER.touch(this.reqid, readexpiretime, this);
            tmentryadded = true;
        }
        this.statReports.put("lastwrittentime", System.currentTimeMillis());
        this.statReports.put("writeendtime", System.currentTimeMillis());
        this.statReports.put("writetime", Long.parseLong(this.statReports.get("writeendtime").toString()) - Long.parseLong(this.statReports.get("writeinittime").toString()));
        changeInterestOps(SelectionKey.OP_READ);
    }

    /**
     * Used to write data in chunked encoded format.
     */
    private void chunkWrite(ByteBuffer data) throws IOException {
        // The header check is exact, so the header must be added with the value "chunked".
        if (streamwrite && headerMap.get("Transfer-Encoding") != null && headerMap.get("Transfer-Encoding").equals("chunked")) {
            data = getChunkedData(data);
            int written = 0;
            // Same retry loop as writeData: partial writes repeat with 1 ms pauses until the
            // framed chunk is gone.
            while (data.hasRemaining()) {
                if (isSSL) {
                    written += ssl.write(data);
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                } else {
                    int chunkWritten = sc.write(data);
                    written += chunkWritten;
                    NIOCommonUtil.addMIWriteStats(hostServerName, chunkWritten, connectport);
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                }
            }
            bytesWritten += written;
        } else {
            logger.log(Level.SEVERE, "Stream write not supported/registered other than a chunked encode connection.");
            throw new IOException("Stream write not supported/registered other than a chunked encode connection");
        }
    }

    /**
     * Forms the given data in a chunked encoded format.
     */
    public ByteBuffer getChunkedData(ByteBuffer data) throws IOException {
        try {
            // The whole backing array is framed, whatever the buffer's position or limit, so
            // callers pass wrapped arrays. The size is hex: the 5 bytes "hello" become "5", CRLF,
            // "hello", CRLF, and a 26-byte chunk starts with "1a".
            byte[] dat = data.array();
            byte[] hex = Integer.toHexString(dat.length).getBytes("UTF-8");
            byte[] newline = NEWLINE.getBytes("UTF-8");
            int destbuffsize = hex.length + newline.length + dat.length + newline.length;
            ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream(destbuffsize);
            chunkBuffer.write(hex);
            chunkBuffer.write(newline);
            chunkBuffer.write(dat);
            chunkBuffer.write(newline);
            return ByteBuffer.wrap(chunkBuffer.toByteArray());
        } catch (Exception ex) {
            logger.log(Level.INFO, " Exception ", ex);
            throw new IOException("Error forming chunked data for " + url + " : " + ex.getMessage());
        }

    }

    /**
     * Used to register the connection to make a chunked encoded streamwrite.
     */
    public void registerStreamWrite() throws IOException {
        // Must be called before writeData. Type names are compared exactly, and the constructor
        // has already limited reqType to GET, POST or configured names.
        if (reqType.equals("POST") || reqType.equals("PUT") || reqType.equals("PATCH") || reqType.equals("DELETE")) {
            streamwrite = true;
        } else {
            throw new IOException("Chunked stream write supported only for POST or PUT or PATCH or DELETE requests");
        }
    }

    public long getReadExpireTime() {
        return this.readexpiretime;
    }

    public long getPingExpireTime() {
        return this.pingExpireTime;
    }

    /**
     * This class treats every read timeout entry as current.
     */
    public boolean isInvalidReadTimeoutEntry(long time) {
        return false;
    }

    public boolean isInvalidPingTimeoutEntry(long time) {
        return false;
    }

    /**
     * Before a channel is attached sc is null; the exception is caught and false is returned.
     */
    public boolean isConnectionOpen() {
        try {
            return this.sc.isOpen();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Probes with a one-byte read: -1 means the peer closed, and 0 means the socket is open with
     * nothing waiting. A byte that is read is not put back.
     */
    private boolean isConnectionOpen(SocketChannel channel) {
        try {
            if (!channel.isOpen()) {
                return false;
            }
            if(channel.socket().isClosed()) {
                return false;
            }
            ByteBuffer bb = ByteBuffer.allocate(1);
            int readcount = channel.read(bb);
            if (readcount < 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Used to send a PING frame (applicable only to WebSocket connections).
     */
    public void doPing() {
        // Empty implementation for ping (Need only for websocket requests)
    }

    /**
     * Keeps the first key it is given, then copies SSLWrapper's handshake figures into
     * statReports. ssl must exist, because it is called before the isSSL check.
     */
    public boolean doHandshake(SelectionKey key) throws IOException {
        if(this.key == null) {
            this.key = key;
        }
        boolean status = this.ssl.doHandshake(key);
        if(isSSL) {
            Iterator iter = this.ssl.handshakeReports().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry pair = (Map.Entry)iter.next();
                statReports.put(pair.getKey(), pair.getValue());
            }
        }
        return status;
    }

    /**
     * Called for each readable key. Bytes accumulate in byteBuffer until the header is complete.
     * After that, each call consumes the new bytes as body, whether filling bodyBuffer, assembling
     * chunks or buffering until close, and mostly leaves the key with read interest.
     */
    public void readData(SelectionKey key) throws IOException, CancelledKeyException {
        synchronized(lock) {
            // After close the buffers and the key may already be released, so nothing is read.
            if (isClosed()) {
                return;
            }
            if (!this.statReports.containsKey("readinittime") && !this.isProxyConnectRequest) {
                this.statReports.put("readinittime", System.currentTimeMillis());
            }
            if(this.key == null) {
                this.key = key;
            }
            int count = -1;
            if (isSSL) {
                // Over TLS nothing is read until the handshake is done and the request is fully
                // written; the bytes wait for a later call.
                if(ssl.doHandshake(key) && requestSubmitted) {
                    count = ssl.read();
                    byteBuffer = ssl.getDataBuffer();
                } else {
                    return;
                }
            } else {
                // A plain read appends after any bytes kept from the previous call.
                count = ((SocketChannel) key.channel()).read(byteBuffer);
                NIOCommonUtil.addMIReadStats(count, connectport);
            }
            if(!this.isProxyConnectRequest) {
                this.bytesRead += count;
            }
            // pendingcount starts at the number of new bytes, and each consumer below subtracts
            // what it takes.
            if (count > 0) {
                zeroReadCount = 0;
                pendingcount = count;
                // When this returns true, byteBuffer is in read mode: it was either flipped by
                // isHeaderComplete or already read past the header by parseResponse.
                if (isHeaderComplete(byteBuffer)) {
                    // Each read that brings data moves the deadline: with 30000 ms, a read at time
                    // t sets it to t + 30000.
                    if (timeoutstate && !this.closed) {
                        long oldTime = readexpiretime;
                        readexpiretime = System.currentTimeMillis() + readtimeout;
                        ReadTimeOutListener.TRACKER.update(this.reqid, oldTime, readexpiretime, this);
                    }
                    // Bytes arriving after the response is complete are discarded.
                    if (requestComplete) {
                        changeInterestOps(SelectionKey.OP_READ);
                        clearBuffer(byteBuffer);
                        return;
                    }
                    // Each pass of the loop either finishes a chunk and continues with the rest of
                    // the buffer, or stores a partial chunk and returns to wait for more bytes.
                    if (response.isChunked()) {
                        // Sometime incoming bytebuffer has only the \r\n data for chunked responses
                        // This will occur when the \r\n coincides with the data boundary.
                        // Need to remove the \r\n from the stream to process chunk data.
                        while(true) {
                            if (chunkBuffer == null) {
                                // Drops the CRLF that closed the previous chunk when it arrives at
                                // the start of this read.
                                if (byteBuffer.remaining() >= 2 && pendingnlcut == 2) {
                                    byteBuffer.position(byteBuffer.position() + 2);
                                    pendingnlcut = 0;
                                }
                                int chunklength = getChunkLength(byteBuffer);
                                // The size line is not complete yet. copyPending moves the unread
                                // bytes to the front so the next read appends after them.
                                if (chunklength == -1) {
                                    changeInterestOps(SelectionKey.OP_READ);
                                    copyPending(byteBuffer);
                                    return;
                                }
                                // The zero-size chunk ends the body. A buffering request delivers
                                // all its collected chunks as one response event (code 3).
                                if (chunklength == 0) {
                                    if (bufferingConnection) {
                                        if(streamBuffer != null && streamBuffer.size() > 0) {
                                            response.addChunk(streamBuffer.toByteArray());
                                            ContextManager.processEventDispatcher(this.context, this, 3);
                                            clearEOFBuffer();
                                        }
                                    }
                                    clearBuffer(byteBuffer);
                                    // Without keep-alive the end is also reported as a disconnect,
                                    // with code 104.
                                    if (response.isChunked() && !ConnectionManager.isKeepaliveEnabled()) {
                                        // disconnect event with the normal disconnect code
                                        ContextManager.processEventDispatcher(this.context, this, -5, 104);
                                    }
                                    readEndTime();
                                    close();
                                    return;
                                }
                                // Takes what is present, up to the chunk size: a 10-byte chunk
                                // with 4 bytes left stores 4 and waits for 6.
                                chunkBuffer = ByteBuffer.allocate(chunklength);
                                int clen = chunklength;
                                if (byteBuffer.remaining() < chunklength) {
                                    clen = byteBuffer.remaining();
                                }
                                if (clen > 0) {
                                    byte[] chunk = new byte[clen];
                                    byteBuffer.get(chunk);
                                    chunkBuffer.put(chunk);
                                    // A whole chunk is here. Buffered requests keep it for the
                                    // final response, unbuffered ones add it to the response and
                                    // dispatch it at once, and delimited ones reframe it.
                                    if (clen == chunklength) {
                                        // chunk complete
                                        if (bufferingConnection) {
                                            try {
                                                streamBuffer.write(chunk);
                                                chunkBuffer = null;
                                            } catch (Exception ee) {
                                                logger.log(Level.INFO, "Exception - readData : ", ee);
                                            }
                                        } else {
                                            if(!delimited) {
                                                response.addChunk(chunk);
                                                dispatch();
                                            } else {
                                                doDelimitedCheck(chunk);
                                            }
                                            chunkBuffer = null;
                                        }

                                        changeInterestOps(SelectionKey.OP_READ);
                                        // Skip the \r\n that ends the chunk
                                        if (byteBuffer.remaining() >= 2) {
                                            byteBuffer.position(byteBuffer.position() + 2);
                                        } else {
                                            // The CRLF after the chunk has not arrived yet; the
                                            // next pass skips it.
                                            pendingnlcut = 2;
                                        }
                                        int chunkDatalen = chunk.length;
                                        pendingcount -= chunkDatalen;
                                        chunk = null;
                                        // Remaining bytes may hold the next chunk's size line.
                                        if (byteBuffer.hasRemaining()) {
                                            continue;
                                        }
                                    } else {
                                        changeInterestOps(SelectionKey.OP_READ);
                                    }
                                } else {
                                    changeInterestOps(SelectionKey.OP_READ);
                                }
                            }
                            // Continues a chunk begun in an earlier read. If the missing part fits
                            // in the new bytes, the chunk is completed: a 10-byte chunk with 4
                            // stored and 8 new bytes takes 6, skips the CRLF, and loops on with
                            // pendingcount 2.
                            if (byteBuffer.hasRemaining()) {
                                if (chunkBuffer.limit() - chunkBuffer.position() <= pendingcount) {
                                    byte[] data = new byte[chunkBuffer.limit() - chunkBuffer.position()];
                                    byteBuffer.get(data);
                                    chunkBuffer.put(data);
                                    int dataLen = data.length;
                                    byte[] chunkData = new byte[chunkBuffer.limit()];
                                    chunkBuffer.flip();
                                    chunkBuffer.get(chunkData);
                                    if (bufferingConnection) {
                                        try {
                                            streamBuffer.write(chunkData);
                                            chunkBuffer = null;
                                            chunkData = null;
                                        } catch (Exception eee) {
                                            logger.log(Level.INFO, "Exception - readData : ", eee);
                                        }
                                    } else {
                                        if(!delimited) {
                                            response.addChunk(chunkData);
                                            dispatch();
                                        } else {
                                            doDelimitedCheck(chunkData);
                                        }
                                        chunkData = null;
                                        chunkBuffer = null;
                                    }

                                    changeInterestOps(SelectionKey.OP_READ);

                                    if (byteBuffer.remaining() >= 2) {
                                        byteBuffer.position(byteBuffer.position() + 2);
                                    } else {
                                        pendingnlcut = 2;
                                    }
                                    pendingcount -= dataLen;
                                    data = null;
                                    continue;
                                } else {
                                    // Otherwise all the new bytes join the chunk: 1000 stored of
                                    // 3000 plus 1500 new leaves 500 still missing.
                                    byte[] data = new byte[pendingcount];
                                    byteBuffer.get(data);
                                    chunkBuffer.put(data);
                                    data = null;
                                    clearBuffer(byteBuffer);
                                    changeInterestOps(SelectionKey.OP_READ);
                                    return;
                                }
                            } else {
                                changeInterestOps(SelectionKey.OP_READ);
                                clearBuffer(byteBuffer);
                                return;
                            }
                        }
                    } else {
                        // Non-chunked body after the header has been parsed.
                        if (!byteBuffer.hasRemaining()) {
                            changeInterestOps(SelectionKey.OP_READ);
                            clearBuffer(byteBuffer);
                            return;
                        } else {
                            // Fixed-length body. When the remaining bytes fill bodyBuffer, the
                            // body is set (or parsed as multipart), delivered as the final event,
                            // and the request is closed.
                            if (bodyBuffer != null) {
                                if (bodyBuffer.limit() - bodyBuffer.position() <= byteBuffer.remaining()) {
                                    byte[] data = new byte[bodyBuffer.limit() - bodyBuffer.position()];
                                    byteBuffer.get(data);
                                    bodyBuffer.put(data);
                                    byte[] responseData = new byte[bodyBuffer.limit()];
                                    bodyBuffer.flip();
                                    bodyBuffer.get(responseData);
                                    if(response.isMultipart()) {
                                        parseMultipart(responseData);
                                    } else {
                                        response.setBody(responseData);
                                    }
                                    data = null;
                                    responseData = null;
                                    dispatch(true);
                                    close();
                                    requestComplete = true;
                                    bodyBuffer = null;
                                } else {
                                    // Not full yet, so the new bytes are added and the next read
                                    // continues.
                                    byte[] data = new byte[pendingcount];
                                    byteBuffer.get(data);
                                    bodyBuffer.put(data);
                                    data = null;
                                    changeInterestOps(SelectionKey.OP_READ);
                                }
                            } else {
                                // The body ends at close: bytes accumulate here, and close
                                // delivers them.
                                if (streamBuffer != null) {
                                    byte[] data =   new byte[pendingcount];
                                    byteBuffer.get(data);
                                    streamBuffer.write(data);
                                    data = null;
                                    changeInterestOps(SelectionKey.OP_READ);
                                } else if(streammode) {
                                    byte[] data = new byte[pendingcount];
                                    byteBuffer.get(data);
                                    response.addChunk(data);
                                    // long running connection - sse connection
                                    if(contentLength == -1) {
                                        dispatch(false);
                                        bodyLengthReaded+= pendingcount;
                                        changeInterestOps(SelectionKey.OP_READ);
                                    } else if(contentLength <= bodyLengthReaded+ pendingcount) {
                                        dispatch(true);
                                        close();
                                        return;
                                    } else {
                                        dispatch(false);
                                        bodyLengthReaded += pendingcount;
                                        changeInterestOps(SelectionKey.OP_READ);
                                    }
                                }
                            }
                            clearBuffer(byteBuffer);
                        }
                    }
                } else {
                    // The header is still incomplete. A response that failed the start check is
                    // delivered as the made-up 403 and closed; otherwise the bytes stay in the
                    // buffer for the next read.
                    if (closeConnection) {
                        clearBuffer(byteBuffer);
                        ContextManager.processEventDispatcher(this.context, this, 3);
                        readEndTime();
                        close();
                    } else {
                        if (!this.isInternalRedirectRequest) {
                            changeInterestOps(SelectionKey.OP_READ);
                        }
                    }
                }
            } else if (count < 0) {
                // -1 means the peer closed; the IOException is left to the caller.
                readEndTime();
                throw new IOException("Read -1");
            } else if(count == 0) {
                // Zero-byte reads are tolerated up to maxZeroReadCount in a row, 100 by default,
                // so the 101st throws.
                zeroReadCount++;
                changeInterestOps(SelectionKey.OP_READ);
                if(zeroReadCount > maxZeroReadCount) {
                    readEndTime();
                    throw new IOException("Key Read Count = 0 : Max Crossed");
                }
            }
        }
    }

    public void setMaxZeroReadCount(int newMaxZeroCount) {
        this.maxZeroReadCount = newMaxZeroCount;
    }

    /**
     * Needs readinittime, which readData records on its first call. It is skipped for a CONNECT.
     */
    private void readEndTime() {
        if(!this.isProxyConnectRequest) {
            this.statReports.put("readendtime", System.currentTimeMillis());
            this.statReports.put("bytesread", this.bytesRead);
            this.statReports.put("readtime", Long.parseLong(this.statReports.get("readendtime").toString()) - Long.parseLong(this.statReports.get("readinittime").toString()));
        }
    }

    /**
     * Appends the chunk to the pending bytes and frames as many messages as they contain.
     */
    private void doDelimitedCheck(byte[] data) throws IOException {
        delimbaos.write(data);
        doDelimitedCheck();
    }

    private void doDelimitedCheck() throws IOException {
        byte[] chunk = delimbaos.toByteArray();
        if(delimitedBuffer == null) {
            boolean chunkpresent = false;
            // Looks for the first CRLF. The text before it is the decimal message length, so "5",
            // CRLF, "hello" yields one five-byte message.
            for(int i=0; i < chunk.length-1 && !chunkpresent; i++) {
                if(chunk[i] == (byte) 0x0D && chunk[i+1] == (byte) 0x0A) {
                    try {
                        int delimlength = Integer.parseInt(new String(chunk, 0, i));
                        delimitedBuffer = ByteBuffer.allocate(delimlength);
                        delimbaos = new ByteArrayOutputStream();
                        if(chunk.length >= (i+2)) {
                            delimbaos.write(chunk, (i+2), (chunk.length - (i+2)));
                            doDelimitedCheck();
                        }
                        chunkpresent = true;
                    } catch(NumberFormatException ex) {
                        delimbaos = new ByteArrayOutputStream();
                        if(chunk.length >= (i+2)) {
                            delimbaos.write(chunk, (i+2), (chunk.length - (i+2)));
                            doDelimitedCheck();
                        }
                        chunkpresent = true;
                    }
                }
            }
        } else {
            // A message is in progress. Fewer bytes than needed are stored; an exact fit completes
            // the message; a surplus completes it and the rest is framed again, so "helloXY" for a
            // 5-byte message dispatches "hello" and keeps "XY".
            int remdatalength = delimitedBuffer.limit() - delimitedBuffer.position();
            if(chunk.length < remdatalength) {
                delimitedBuffer.put(chunk);
                delimbaos = new ByteArrayOutputStream();
            } else if(chunk.length == remdatalength) {
                delimitedBuffer.put(chunk, 0, remdatalength);
                byte[] result = new byte[delimitedBuffer.limit()];
                delimitedBuffer.flip();
                delimitedBuffer.get(result, 0, result.length);
                delimitedBuffer = null;
                response.addChunk(result);
                dispatch();
                delimbaos = new ByteArrayOutputStream();
            } else {
                delimitedBuffer.put(chunk, 0, remdatalength);
                byte[] result = new byte[delimitedBuffer.limit()];
                delimitedBuffer.flip();
                delimitedBuffer.get(result, 0, result.length);
                delimitedBuffer = null;
                response.addChunk(result);
                dispatch();
                delimbaos = new ByteArrayOutputStream();
                delimbaos.write(chunk, remdatalength, (chunk.length - remdatalength));
                doDelimitedCheck();
            }
        }
    }

    /**
     * Keeps the unread bytes at the start of the buffer in write mode, with the same effect as
     * ByteBuffer.compact.
     */
    private void copyPending(ByteBuffer bb) {
        int rem = bb.remaining();
        if (rem == 0) {
            bb.clear();
            return;
        }
        byte[] remdata = new byte[rem];
        bb.get(remdata);
        bb.clear();
        bb.put(remdata);
        remdata = null;
    }

    /**
     * Over TLS, byteBuffer is SSLWrapper's data buffer, so that buffer is cleared too.
     */
    protected void clearBuffer(ByteBuffer bb) {
        if(isSSL) {
            ssl.clearDataBuffer();
        }
        bb.clear();
    }

    private void clearEOFBuffer() {
        try {
            if(streamBuffer != null) {
                streamBuffer.reset();
                streamBuffer.close();
                streamBuffer = null;
            }
        } catch(Exception e) {
            logger.log(Level.INFO, "Exception - clearEOFBuffer : ", e);
        }
    }

    protected boolean isHeaderComplete(ByteBuffer bb) throws IOException {
        // The header is already parsed, so the new bytes are flipped into read mode as body.
        if(headerComplete && headerread) {
            bb.flip();
            return true;
        }
        if(!headerComplete) {
            // The first four bytes must match a fixed signature. If they do not, a 403 response is
            // made up and false is returned with closeConnection set.
            if(!isProperHttpResponse(bb)) {
                closeConnection = true;
                response = new HttpResponse();
                response.setResponseCode("403");
                requestWrapper.setResponse(response);
                return headerComplete;
            }
        }
        // Searches the bytes received so far for the CRLF CRLF blank line: if its first CR is at
        // index 116, headerLength is 120.
        for (int i = 0; i <= (bb.position() - 4) && !headerComplete; i++) {
            if (bb.get(i) == (byte) 0x0D && bb.get(i + 1) == (byte) 0x0A && bb.get(i + 2) == (byte) 0x0D && bb.get(i + 3) == (byte) 0x0A) {
                headerComplete = true;
                headerLength = i + 4;
            }
        }
        if (headerComplete) {
            // A new response object per header, so a proxy CONNECT response and the real response
            // are separate objects.
            response = new HttpResponse();
            response.setResponseChunkQueueLimit(maxResponseChunkQueueLimit);
            requestWrapper.setResponse(response);
            parseResponse(bb);
        }
        return headerComplete;
    }

    protected boolean isProperHttpResponse(ByteBuffer tempbb) {
        boolean validResponse = false;
        try {
            if(tempbb.get(0) == (byte)0x48 && tempbb.get(1) == (byte)0x54 && tempbb.get(2) == (byte)0x54 && tempbb.get(3) == (byte)0x50) {
                validResponse = true;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception - isProperHttpResponse : ", e);
        }
        return validResponse;
    }

    /**
     * Reads the hex size line at the buffer position and consumes it together with its CRLF. If
     * the CRLF is not found, it returns -1 and consumes nothing.
     */
    protected int getChunkLength(ByteBuffer bb) throws IOException {
        int chunkcharcount = -1;
        boolean chunklengthpresent = false;
        int cntcharcount = 0;
        int remaining = bb.remaining();
        int i = bb.position();
        int counter = 2;
        // counter grows by 2 for each byte tested, so only the first part of the remaining bytes
        // is searched: with 10 bytes remaining, offsets 0 to 3 are tested.
        while (counter < remaining && !chunklengthpresent) {
            if (bb.get(i) == (byte) 0x0D && bb.get(i + 1) == (byte) 0x0A) {
                chunklengthpresent = true;
                chunkcharcount = cntcharcount;
            }
            counter += 2;
            i += 1;
            cntcharcount++;
        }
        if (chunklengthpresent) {
            byte[] lendata = new byte[chunkcharcount];
            bb.get(lendata);
            byte[] nl = new byte[2];
            bb.get(nl);
            String chunklen = new String(lendata);
            // Parsed as hex after trimming: "1a" gives 26.
            int chunklength = Integer.parseInt(chunklen.trim(),16);
            // In stream mode, a zero-size chunk followed directly by the final CRLF dispatches
            // onComplete (event 5).
            if(chunklength == 0 && this.streammode && isLastChunk(bb)) {
               ContextManager.processEventDispatcher(this.context, this, 5);
            }
            return chunklength;
        } else {
            return -1;
        }
    }

    /**
     * Checks that the CRLF just consumed is followed by another, as in "0", CRLF, CRLF. Reading
     * past the data counts as false.
     */
    private boolean isLastChunk(ByteBuffer bb) {
        try {
            int i = bb.position() - 2;
            if (bb.get(i) == (byte) 0x0D && bb.get(i + 1) == (byte) 0x0A && bb.get(i + 2) == (byte) 0x0D && bb.get(i + 3) == (byte) 0x0A) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses the header once, then decides how the body will arrive and handles whatever body
     * bytes this read already holds.
     */
    public void parseResponse(ByteBuffer bb) throws IOException {
        if(!headerread) {
            bb.flip();
            byte[] headerData = new byte[headerLength];
            bb.get(headerData);
            pendingcount -= headerData.length;
            BufferedReader br = new BufferedReader(new StringReader((new String(headerData))));
            String line = br.readLine();
            // "HTTP/1.1 200 OK" splits into version, code and message. The message is everything
            // after the second space, so messages of several words survive intact.
            String[] tokens = line.split(" ");
            String version = tokens[0];
            String responsecode = tokens[1];
            String responsestatusmsg = "";
            if(tokens.length >= 3) {
                responsestatusmsg = line.substring((version.length()+responsecode.length()+2), line.length());
            } else {
                // With only two tokens, the line must end in whitespace: "HTTP/1.1 204 " gives an
                // empty message, while "HTTP/1.1 204" throws.
                if(!Character.isWhitespace(line.charAt(line.length()-1))) {
                    throw new IOException("Invalid HTTP status line in response "+line);
                }
            }
            response.setResponseCode(responsecode);
            response.setResponseMessage(responsestatusmsg);
            while ((line = br.readLine()) != null && !line.equals("")) {
                tokens = line.split(":", 2);
                if(tokens.length == 2) {
                    response.addHeader(tokens[0].toLowerCase(), tokens[1].trim());
                } else {
                    logger.log(Level.INFO, "MALFORMWRONGHEADER {0}", new Object[]{line});
                }
            }
            headerData = null;
        }
        headerread = true;
        keepalive = response.isKeepAliveEnabled();
        int code = response.getResponseCode();
        String location = response.getResponseHeader("location");
        // A 301 or 302 with a location is followed here only when internal redirection is on;
        // otherwise it is delivered as a normal response.
        if((code == 301 || code == 302) && location != null && internalRedirection) {
            doInternalRedirection(location);
        } else {
            // 204 and 304 carry no body, so the request completes at once.
            if (code == 204 || code == 304) {
                dispatch(true);
                requestComplete = true;
                close();
                return;
            } else {
                // Buffered chunked responses collect their chunks here until the zero chunk
                // arrives.
                if(response.isChunked() && bufferingConnection && (streamBuffer == null)) {
                    streamBuffer = new ByteArrayOutputStream();
                }
                // This is the response to the CONNECT. ProxyImpl receives it as event 3, and for
                // an https target TLS now starts on the same channel inside the tunnel.
                if (isProxyConnectRequest) {
                    requestComplete = true;
                    ContextManager.processEventDispatcher(this.context, this, 3, true);
                    if(isHttps()) {
                        isSSL = true;
                        ssl = new SSLWrapper(sc, this.getHost(), this.sniServerName, this.connectport, appSize, netSize);
                    }
                    isProxyConnectRequest = false;
                } else {
                    if (response.getResponseHeader("content-length") != null) {
                        if(streammode) {
                            response.setStreamMode();
                        }
                        String respLength = response.getResponseHeader("content-length");
                        contentLength = Integer.parseInt(respLength.trim());
                        // A zero length completes the request without a body.
                        if(contentLength == 0) {
                            requestComplete = true;
                            dispatch(true);
                            readEndTime();
                            close();
                            return;
                        }
                        // No body bytes yet. bodyBuffer is prepared unless stream mode passes data
                        // on directly; multipart always needs the whole body.
                        if(bb.remaining() == 0) {
                            if(!streammode || response.isMultipart()) {
                                bodyBuffer = ByteBuffer.allocate(contentLength);
                            }
                            return;
                        }
                        // The whole body arrived together with the header.
                        if (contentLength > 0 && bb.remaining() >= contentLength) {
                            byte[] data = new byte[contentLength];
                            bb.get(data);
                            pendingcount -= data.length;
                            if(response.isMultipart()) {
                                parseMultipart(data);
                            } else {
                                response.setBody(data);
                            }
                            data = null;
                            requestComplete = true;
                            dispatch(true);
                            readEndTime();
                            close();
                        } else if (bb.remaining() > 0 && bb.remaining() < contentLength) {
                            byte[] data = new byte[bb.remaining()];
                            bb.get(data);
                            pendingcount -= data.length;
                            if(streammode && !response.isMultipart()) {
                                bodyLengthReaded = data.length;
                                response.addChunk(data);
                                ContextManager.processEventDispatcher(this.context, this, 4);
                            } else {
                                bodyBuffer = ByteBuffer.allocate(contentLength);
                                bodyBuffer.put(data);
                            }
                            data = null;
                        }
                    } else {
                        // Wait for the whole data from the input stream when there is no content-length and connection will not be a chunked connection
                        if (response.isChunked()) {
                            // Chunked bodies are parsed by readData's chunk loop.
                            return;
                        }
                        // Neither a length nor chunking: the body ends when the connection closes,
                        // so close must deliver it.
                        needCallBackAtEnd = true;
                        response.setAsyncMode();
                        byte[] data = new byte[bb.remaining()];
                        bb.get(data);
                        pendingcount -= data.length;
                        if(streammode) {
                            response.setStreamMode();
                            response.addChunk(data);
                            ContextManager.processEventDispatcher(this.context, this, 4);
                        } else {
                            streamBuffer = new ByteArrayOutputStream();
                            streamBuffer.write(data);
                        }
                        data = null;
                    }
                }
            }
        }
    }

    /**
     * Splits the trimmed body on "--" plus the boundary. The first piece is the preamble, the last
     * must be "--" or start with "--" followed by an epilogue, and the pieces between become
     * parts. With boundary b, a body of pre, --b, part A, --b, part B, --b-- gives four pieces:
     * preamble, two parts and "--". Errors are only logged, so the multipart data may be missing
     * or incomplete.
     */
    private void parseMultipart(byte[] data) {
        try {
            String contenttype = response.getResponseHeader("content-type");
            String boundary = getHeaderParameter(contenttype, "boundary");
            String charset = getHeaderParameter(contenttype, "charset");
            if(boundary == null) {
                throw new IOException("Invalid MIME Header : "+contenttype);
            }
            if(charset == null) {
                // Falls back to ISO-8859-1 when no charset is given.
                charset = "ISO-8859-1";
            }
            multipart = new Multipart(contenttype, boundary, charset);
            String[] parts = new String(data, charset).trim().split("--"+boundary);
            for(int i=1; i < parts.length - 1; i++) {
                Part part = new Part(parts[i], charset);
                multipart.addPart(part);
            }
            response.setMultipartData(multipart);
            multipart.setPreambleContent(parts[0].replace("\r\n", ""));
            if(!parts[parts.length-1].equals("--")) {
                if(parts[parts.length -1].startsWith("--")) {
                    multipart.setEpilogueContent(parts[parts.length - 1].replace("--\r\n", ""));
                } else {
                    throw new IOException("Invalid MIME content closure "+parts[parts.length - 1]);
                }
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception during Multipart parsing : ", ex);
        }
    }

    /**
     * Matches the first parameter whose text contains the name, and strips quotes: boundary="abc"
     * gives abc. A value containing its own equals sign splits into more than two pieces and is
     * skipped.
     */
    private String getHeaderParameter(String headerValue, String parameter) {
        String[] parameters = headerValue.split(";");
        // By splitting with ";", parameters[0] will have just the type like multipart/mixed.
        // So, parsing should start from 1st index.
        for(int i=1; i < parameters.length; i++) {
            if(parameters[i].contains(parameter)) {
                String[] keyValue = parameters[i].split("=");
                if(keyValue.length == 2) {
                    return keyValue[1].trim().replace("\"", "");
                } else {
                    logger.log(Level.INFO, "UNDEFINED HEADER PARAM : {0}", new Object[] {parameters[i]});
                }
            }
        }
        return null;
    }

    /**
     * Re-targets this request at the location and connects again, reusing its headers, parameters
     * and listener. Any failure delivers the 3xx response as the final event and closes.
     */
    private void doInternalRedirection(String location) {
        try {
            String newHost = getHost(location);
            String newUri = getURI(location);
            int newPort = getPortByUrl(location);
            String newUrl = "";
            logger.log(Level.INFO, "[Internal Redirection] :: current url:{0}, new location:{1}, newHost:{2}, newPort:{3}, newUri:{4}", new Object[] {url, location, newHost, newPort, newUri});
            if(location.startsWith("http") || location.startsWith("https")) {
                newUrl = location.replaceAll("/.*", "") + "//" + location.replaceAll("http://|https://", "").replaceAll("/.*", "");
            } else {
                if (newHost.length() == 0) {
                    throw new Exception("Invalid location : " + location);
                }
                if(this.isHttps()) {
                    newUrl = "https://"+newHost;
                } else {
                    newUrl = "http://"+newHost;
                }
            }
            // The same host, path, port and scheme would redirect to itself endlessly, so it is
            // refused.
            if (host.equals(newHost) && uri.equals(newUri) && port == newPort && isHttps() == isHttps(location)) {
                throw new Exception("Circular Redirection");
            }

            this.url = newUrl;
            this.port = newPort;
            // The location's query is dropped, and writeData appends this request's own parameters
            // again.
            this.setRequestURI(newUri.split("\\?")[0]);
            headerbaos = new ByteArrayOutputStream();
            // The location may only carry params already set on this request.
            if(location.contains("?")) {
                // So each name in the location's query must already be in paramMap; otherwise the
                // redirect is refused.
                String[] params = location.split("\\?")[1].split("&");
                for(int i=0; i < params.length; i++) {
                    String[] paramSplit = params[i].split("=");
                    if(!this.paramMap.containsKey(paramSplit[0])) {
                        throw new Exception("Undefined params on Redirection");
                    }
                }
            }
            // resetDefaults lets the write and read run again. With a proxy, a fresh CONNECT goes
            // to the same proxy.
            this.resetDefaults();
            if (proxyEnabled) {
                this.setProxy(this.connecthost, this.connectport, this.proxyUsername, this.proxyPassword);
            } else {
                this.connecthost = newHost;
                this.hostServerName = InetAddress.getByName(connecthost);
                this.connectport = port;
            }
            this.host = getHost();
            // The old key is closed and detached, so its events no longer reach this request.
            NIOCommonUtil.safeClose(key);
            key.attach(null);
            // The Host header is rebuilt for the new target, and the header block is serialised
            // again.
            intializeDefaultParams();
            setHeaderValues();
            // An https target not yet in SSLManager's domain list is added to it.
            if(!isValidDomain(this.host) && isHttps()) {
                this.updateValidDomain(this.host);
            }
            if (!isPortInitiated(port)) {
                initializeSelectorpool(port);
            }
            if(this.isHttps()) {
                isSSL = true;
            } else {
                isSSL = false;
            }
            hsdone = false;
            // redirect stops onSubmit from firing a second time, and clearing isConnectInvoked
            // lets connect() run again.
            redirect = true;
            this.byteBuffer = ByteBuffer.allocate(MAX_SIZE);
            this.isInternalRedirectRequest = true;
            this.isConnectInvoked = false;
            connect();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception during internal redirection : ", e);
            dispatch(true);
            requestComplete = true;
            close();
        }
    }


    public HttpResponse getResponse() {
        return this.response;
    }

    /**
     * Stands in for the caller's response when the proxy step fails: a 502 with the message as its
     * body.
     */
    public HttpResponse getProxyErrorResponse(String message) {
        HttpResponse response = new HttpResponse();
        response.setResponseCode("502");
        response.setResponseMessage("Bad Gateway");
        try {
            response.setBody(message.getBytes("UTF-8"));
        } catch(Exception e) {}
        return response;
    }

    /**
     * Exact match against SSLManager's domain list.
     */
    public boolean isValidDomain(String domain) {
        return SSLManager.getExternalDomains().contains(domain);
    }

    public void updateValidDomain(String domain) {
        SSLManager.updateExternalDomains(domain);
    }

    public boolean isPortInitiated(int port) {
        return SelectorPoolFactory.getInstance(port) != null;
    }

    public void initializeSelectorpool(int port) {
        try {
            SelectorPoolFactory.init(port, 2);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception - init selectorpool : ", ex);
        }
    }

    /**
     * SSLWrapper needs the same key so that it can switch interest during handshakes.
     */
    public void setSelectionKey(SelectionKey key) {
        this.key = key;
        if(isSSL()) {
            this.ssl.setSelectionKey(key);
        }
    }

    public SelectionKey getSelectionKey() {
        return this.key;
    }

    public long getInitConnectTime() {
        return this.initConnectTime;
    }

    public void setConnectExpireTime(long time) {
        this.connectexpiretime = time;
    }

    public long getConnectExpireTime() {
        return this.connectexpiretime;
    }

    public boolean isConnectExpired() {
        return (System.currentTimeMillis() >= this.connectexpiretime);
    }

    /**
     * A tracker entry whose time differs from the current deadline belongs to an earlier connect
     * attempt.
     */
    public boolean isInvalidConnectExpireTime(long time) {
        return (time != this.connectexpiretime);
    }


    /**
     * Hands the socket, key and TLS engine to ConnectionManager for reuse. Proxied entries include
     * the proxy address and credentials, matching the lookup in isKeepaliveConnectionAvailable.
     * Websocket connections are not pooled.
     */
    private boolean update() {
        try {
            if (isWebsocketConnection) {
                return false;
            }
            if (isSSL) {
                if (proxyEnabled) {
                    return ConnectionManager.updateConnectionInfo(reqid, connecthost, connectport, host, port, proxyUsername, proxyPassword, sc, key, ssl.getSSLEngine());
                } else {
                    return ConnectionManager.updateConnectionInfo(reqid, host, port, sc, key, ssl.getSSLEngine());
                }
            } else {
                if (proxyEnabled) {
                    return ConnectionManager.updateConnectionInfo(reqid, connecthost, connectport, host, port, proxyUsername, proxyPassword, sc, key, null);
                } else {
                    return ConnectionManager.updateConnectionInfo(reqid, host, port, sc, key, null);
                }
            }
        } catch(Exception e) {
            logger.log(Level.INFO, "Exception in update : ", e);
            return false;
        }
    }


    /**
     * Pools the connection only when the response allowed keep-alive and the one-byte probe finds
     * the socket open.
     */
    private boolean isKeepAliveValid() {
        try {
            if (keepalive && isConnectionOpen(sc)) {
                return update();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Used to close the request. This will not work if the HttpRequest is implementing a keepalive connection.
     */
    public void close() {
        try {
            if (NioConfManager.isHttpDebugLogsEnabled()) {
                logger.log(Level.INFO, "NIO DEBUG --> CLOSED invoked in HTTP Request :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}, isAlreadyClosed:{6}", new Object[] {this.reqid, this, this.host, this.port, this.statsUri, this.context, this.closed});
            }
            // closed is checked twice: the first check avoids taking the lock, and the second
            // catches a close that raced in.
            if (closed) {
                logger.log(Level.FINE, "Connection already closed.");
                return;
            }
            synchronized (lock) {
                if (closed) {
                    logger.log(Level.FINE, "Connection already closed.");
                    return;
                }
                try {
                    // A body that ends at close is delivered here, with the final event.
                    if (needCallBackAtEnd) {
                        if(streamBuffer != null) {
                            response.addChunk(streamBuffer.toByteArray());
                            clearEOFBuffer();
                        }
                        dispatch(true);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while sending the final chunk in onClose method :: reqid:"+this.reqid+", hash:"+this, e);
                }
                try {
                    // A poolable connection is not closed. Only the read timeout and the TLS data
                    // buffer are cleared, and the socket stays with ConnectionManager.
                    if (!isWebsocketConnection && ConnectionManager.isKeepaliveEnabled() && isKeepAliveValid()) {
                        ReadTimeOutListener.TRACKER.remove(this.reqid, readexpiretime, this);
                        if(isSSL)
                            ssl.clearDataBuffer();
                        closed = true;
                        this.statReports.put("closetime", System.currentTimeMillis());
                        return;
                    }
                } catch (Exception e) {
                    logger.log(Level.FINE, "Exception in keepalive close : ", e);
                }
                closed = true;
                if (NioConfManager.isHttpDebugLogsEnabled()) {
                    logger.log(Level.INFO, "NIO DEBUG --> HTTP Request connection CLOSED :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}", new Object[]{this.reqid, this, this.host, this.port, this.statsUri, this.context});
                }
                try {
                    // Outside stream mode, bytes still buffered are delivered as a response event
                    // before the socket closes.
                    if(streamBuffer != null && !streammode) {
                        response.addChunk(streamBuffer.toByteArray());
                        ContextManager.processEventDispatcher(this.context, this, 3);
                        clearEOFBuffer();
                    }
                } catch(Exception ex) {
                    logger.log(Level.FINE, "Exception in streamBuffer close : ", ex);
                }
                try {ReadTimeOutListener.TRACKER.remove(this.reqid, readexpiretime, this);} catch(Exception e) {}
                try {if (isSSL) ssl.close();} catch (Exception ex) {logger.log(Level.FINE, "Exception in ssl close : ", ex);}
                NIOCommonUtil.safeClose(key);
                this.statReports.put("closetime", System.currentTimeMillis());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in HTTPRequest close : "+this, ex);
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public Object getLockObject() {
        return lock;
    }

    public void notifyListener(int event) throws Exception {
        notifyListener(event, null, -1);
    }

    /**
     * In stream mode, events go to the stream listener, except while a CONNECT is pending, when
     * ProxyImpl must see them.
     */
    public void notifyListener(int event, byte[] data, int errorcode) throws Exception {
        if(streammode && !isProxyConnectRequest) {
            if(streamListener != null) {
                notifyStreamListener(event, requestWrapper);
            } else if(listener != null) {
                notifyListener(event, requestWrapper, data, errorcode);
            }
        } else {
            notifyListener(event, requestWrapper, data, errorcode);
        }
    }

    /**
     * Most events are delivered at most once: a recorded code returns early, and the check is
     * repeated under eventLock. Events 3, 6, 8 and 9 are not recorded and may repeat. The finally
     * block records the total time, including lock waits, and the callback's own time.
     */
    private void notifyListener(int event, HttpRequestWrapper requestWrapper, byte[] data, int errorcode) throws Exception {
        long cbTimeTaken = -1;
        long intime = System.currentTimeMillis();
        try {
            if (this.invokedEvents.contains(event)) {
                return;
            }
            switch (event) {
                case 2: // onSubmit
                    if (!redirect) {
                        synchronized (eventLock) {
                            if (!this.invokedEvents.contains(event)) {
                                addToInvokedEvents(event);
                                long cbintime = System.currentTimeMillis();
                                listener.onSubmit(requestWrapper);
                                cbTimeTaken = System.currentTimeMillis() - cbintime;
                            }
                        }
                    }
                    break;

                case 3: // onResponse
                    try {
                        // Status codes 400 and above are reported as response errors
                        if (response.getResponseCode() >= 400) {
                            // A status of 400 or more goes to onResponseError and is recorded as
                            // -4, so a later -4 event does not repeat it.
                            synchronized (eventLock) {
                                if (!this.invokedEvents.contains(-4)) {
                                    addToInvokedEvents(-4);
                                    long cbintime = System.currentTimeMillis();
                                    listener.onResponseError(requestWrapper);
                                    cbTimeTaken = System.currentTimeMillis() - cbintime;
                                }
                            }
                        } else {
                            // Response callbacks share the dispatcher lock when thread safety is
                            // on.
                            synchronized (getDispatcherLock()) {
                                long cbintime = System.currentTimeMillis();
                                listener.onResponse(requestWrapper);
                                cbTimeTaken = System.currentTimeMillis() - cbintime;
                            }
                        }
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception in notifyListener : ", ex);
                    }
                    break;

                case -3: // onSubmitError
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            long cbintime = System.currentTimeMillis();
                            listener.onSubmitError(requestWrapper);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case 1: // onConnect
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            long cbintime = System.currentTimeMillis();
                            listener.onConnect(requestWrapper);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case -1: // onConnectError
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            long cbintime = System.currentTimeMillis();
                            listener.onConnectError(requestWrapper);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case -2: // onReadTimeout
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            long cbintime = System.currentTimeMillis();
                            listener.onReadTimeout(requestWrapper);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case 6: // onWriteRefill
                    try {
                        long cbintime = System.currentTimeMillis();
                        listener.onWriteRefill(requestWrapper);
                        cbTimeTaken = System.currentTimeMillis() - cbintime;
                        break;
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception in notifyListener :: ON_WRITE_REFILL : ", ex);
                    }
                    // A failing write refill callback falls through to onDisconnect

                case -5: // onDisconnect
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(-5)) {
                            addToInvokedEvents(-5);
                            long cbintime = System.currentTimeMillis();
                            listener.onDisconnect(requestWrapper, errorcode);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case -4: // onResponseError
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            try {
                                long cbintime = System.currentTimeMillis();
                                listener.onResponseError(requestWrapper);
                                cbTimeTaken = System.currentTimeMillis() - cbintime;
                            } catch (Exception ex) {
                                logger.log(Level.INFO, "Exception in onResponseError callback", ex);
                            }
                        }
                    }
                    break;

                case 10: // onWSUpgrade
                    synchronized (eventLock) {
                        if (!this.invokedEvents.contains(event)) {
                            addToInvokedEvents(event);
                            long cbintime = System.currentTimeMillis();
                            listener.onWSUpgrade(requestWrapper);
                            cbTimeTaken = System.currentTimeMillis() - cbintime;
                        }
                    }
                    break;

                case 8: // onPingSent
                    long cbintime = System.currentTimeMillis();
                    listener.onPingSent(requestWrapper);
                    cbTimeTaken = System.currentTimeMillis() - cbintime;
                    break;

                case 9: // onPongReceived
                    cbintime = System.currentTimeMillis();
                    listener.onPongReceived(requestWrapper, data);
                    cbTimeTaken =  System.currentTimeMillis() - cbintime;
                    break;
            }
        } finally {
            if(this.statsObj != null) {
                // ECODES maps the event code to the name the stats use.
                statsObj.addCallBackListenerStats(EventConstants.ECODES.get(event), context, this.statsUri, "totaltime", System.currentTimeMillis() - intime);
                if(cbTimeTaken != -1) {
                    statsObj.addCallBackListenerStats(EventConstants.ECODES.get(event), context, this.statsUri, "cbtime", cbTimeTaken);
                }
            }
        }
    }

    /**
     * Stream events have no once-only tracking, and onDisconnect receives no error code here.
     */
    private void notifyStreamListener(int event, HttpRequestWrapper requestWrapper) throws Exception {
        switch(event) {
            case 2: // onSubmit
                if(!redirect) {
                    streamListener.onSubmit(requestWrapper);
                }
                break;
            case -3: // onSubmitError
                streamListener.onSubmitError(requestWrapper);
                break;
            case -1: // onConnectError
                streamListener.onConnectError(requestWrapper);
                break;
            case 4: // onData
                synchronized(getDispatcherLock()) {
                    // onData is called only when there is a chunk or a body to read.
                    if(response.isChunkAvailable()) {
                        streamListener.onData(requestWrapper);
                    } else if(!response.isBodyEmpty()) {
                        streamListener.onData(requestWrapper);
                    }
                }
                break;
            case 5: // onComplete
                synchronized(getDispatcherLock()) {
                    // onComplete is preceded by one last onData, so the remaining data can be
                    // read.
                    streamListener.onData(requestWrapper);
                    streamListener.onComplete(requestWrapper);
                }
                break;
            case 6: // onWriteRefill
                try {
                    streamListener.onWriteRefill(requestWrapper);
                } catch (Exception ex) {
                }
                break;
            case -2: // onReadTimeout
                streamListener.onReadTimeout(requestWrapper);
                break;
            case -4: // onResponseError
                try {
                    streamListener.onResponseError(requestWrapper);
                    break;
                } catch (Exception ex) {
                }
                // A failing response error callback falls through to onDisconnect
            case -5: // onDisconnect
                streamListener.onDisconnect(requestWrapper);
                break;
        }
    }

    /**
     * Events seen by ProxyImpl are not recorded, so the caller's listener can still receive the
     * same event after the tunnel.
     */
    private void addToInvokedEvents(int event) {
        if(!(listener instanceof ProxyImpl)) {
            this.invokedEvents.add(event);
        }
    }

    HttpRequestWrapper getRequestWrapper() {
        return requestWrapper;
    }

    /**
     * With thread safety off, a new object is returned on each call, so synchronising on it does
     * not serialise callbacks.
     */
    private synchronized Object getDispatcherLock() {
        if(dispatcherthreadsafe) {
            return dispatcherlock;
        } else {
            return new Object();
        }
    }

    public void setDispatcherThreadSafe(boolean status) {
        dispatcherthreadsafe = status;
    }

    private void dispatch() {
        dispatch(false);
    }

    // Stream mode dispatches data (4) or completion (5); otherwise the response (3)
    private void dispatch(boolean isFinalChunk) {
        if(streammode) {
            if(!isFinalChunk) {
                ContextManager.processEventDispatcher(this.context, this, 4);
            } else {
                ContextManager.processEventDispatcher(this.context, this, 5);
            }
        } else {
            ContextManager.processEventDispatcher(this.context, this, 3);
        }
    }

    public void setInternalRedirection(boolean internalRedirection) {
        this.internalRedirection = internalRedirection;
    }

    public boolean getInternalRedirection() {
        return this.internalRedirection;
    }

    public void setSendBufferSize(int sendbuffersize) {
        this.sendbuffersize = sendbuffersize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * Keys are compared by reference, which matches the string-literal keys this class stores.
     * Byte counts and durations stay numbers; every other value is read as epoch milliseconds and
     * shown as a Date.
     */
    public HashMap getReports(boolean humanReadable) {
        HashMap humanReadableStats = new LinkedHashMap();
        if(humanReadable) {
            Iterator it = statReports.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (!(pair.getKey() == "bytesread" || pair.getKey() == "byteswritten" || pair.getKey() == "readtime" || pair.getKey() == "writetime" || pair.getKey() == "handshaketime")) {
                    humanReadableStats.put(pair.getKey(), new Date(Long.parseLong(pair.getValue().toString())));
                } else {
                    humanReadableStats.put(pair.getKey(), pair.getValue());
                }
            }
            return humanReadableStats;
        } else {
            return this.statReports;
        }
    }

    /**
     * Acts as the listener during the proxy CONNECT. Failures restore the caller's listener and
     * fire the event again with a 502 response. A 2xx answer resets the request and sends the real
     * request through the tunnel.
     */
    class ProxyImpl implements HttpRequestEventListener {
        private HttpRequest request;

        public void setRequest(HttpRequest request) {
            this.request = request;
        }

        public void onConnectError(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON CONNECT ERROR : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
            request.setRequestListener();
            req.setResponse(request.getProxyErrorResponse("Proxy connect failure"));
            try {
                request.notifyListener(-1);
            } catch (Exception ex) {
                logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON CONNECT ERROR :: {0} Exception {1}", new Object[] {req, ex});
            }
        }

        public void onReadTimeout(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON READ TIMEOUT : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
            request.setRequestListener();
            req.setResponse(request.getProxyErrorResponse("Proxy read timeout"));
            try {
                request.notifyListener(-2);
            } catch (Exception ex) {
                logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON READ TIMEOUT ERROR :: {0} Exception {1}", new Object[] {req, ex});
            }
        }

        public void onConnect(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON CONNECT : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
        }

        public void onSubmit(HttpRequestWrapper req) {
            statReports.put("proxyinittime", System.currentTimeMillis());
            logger.log(Level.INFO, "PROXY LISTENER :: ON SUBMIT : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
        }

        public void onSubmitError(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON SUBMIT ERROR : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
            request.setRequestListener();
            req.setResponse(request.getProxyErrorResponse("Proxy request submit failure"));
            try {
                request.notifyListener(-3);
            } catch (Exception ex) {
                logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON SUBMIT ERROR :: {0} Exception {1}", new Object[] {req, ex});
            }
        }

        public void onResponse(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON RESPONSE REQ : {0}, RESPONSE CODE : {1}, RESPONSE MESSAGE {2}, INFO : {3}, ReqId : {4}", new Object[] {request, req.getResponse().getResponseCode(), req.getResponse().getResponseMessage(), req, reqid});
            // A status from 200 to 208 means the tunnel is open. A plain request is written at
            // once; a TLS request only gets read and write interest set on its key instead of
            // being written here.
            if (req.getResponse().getResponseCode() >= 200 && req.getResponse().getResponseCode() <= 208) {
                try {
                    request.setRequestListener();
                    request.resetDefaults();
                    // A fresh read buffer, so the CONNECT response bytes do not mix with the real
                    // response.
                    byteBuffer = ByteBuffer.allocate(MAX_SIZE);
                    if (!isSSL()) {
                        request.writeData();
                    } else {
                        synchronized (lock) {
                            request.changeInterestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception in proxyListener's onResponse : ", ex);
                }
            } else {
                // Any other status goes to the caller as its response.
                request.setRequestListener();
                try {
                    request.notifyListener(3);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON RESPONSE :: {0} Exception ", new Object[] {req, ex});
                }
            }
            statReports.put("proxytunnelconnecttime", System.currentTimeMillis());
        }

        public void onResponseError(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON RESPONSE ERROR : Response code : {0}, Response msg : {1}, req : {2}, req wrapper : {3}, ReqId : {4}", new Object[] {req.getResponse().getResponseCode(), req.getResponse().getResponseMessage(), request, req, reqid});
            request.setRequestListener();
            try {
                request.notifyListener(-4);
            } catch (Exception ex) {
                logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON RESPONSE ERROR :: {0} Exception {1}", new Object[] {req, ex});
            }
        }

        public void onWriteRefill(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON WRITE REFILL {0}, ReqId : {1}", new Object[] {req, reqid});
        }

        public void onDisconnect(HttpRequestWrapper req, int errorcode) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON DISCONNECT : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
            request.setRequestListener();
            try {
              request.notifyListener(-5);
            } catch (Exception ex) {
                logger.log(Level.INFO, "FAILURE TO NOTIFY REQUEST LISTENER ON DISCONNECT :: {0} Exception {1}", new Object[] {req, ex});
            }
        }

        public void onPingSent(HttpRequestWrapper req) {
        }

        public void onPongReceived(HttpRequestWrapper req, byte[] data) {
        }

        public void onWSUpgrade(HttpRequestWrapper req) {
            logger.log(Level.INFO, "PROXY LISTENER :: ON WS UPGRADE : REQ : {0}, INFO : {1}, ReqId : {2}", new Object[] {request, req, reqid});
        }
    }

    public boolean isInternalRedirectRequest() {
        return this.isInternalRedirectRequest;
    }

    public void setInternalRedirectRequest(boolean status) {
        this.isInternalRedirectRequest = status;
    }

    /**
     * True once onDisconnect has been delivered through the once-only path.
     */
    public boolean isOnDisconnectInvoked() {
        return this.invokedEvents.contains(-5);
    }


    public NioAbstractStatsHandler getStatsObj() {
        return statsObj;
    }

}
