package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.proxy.ProxyConfManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.security.common.certificate.TLSTrustManager;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FTUrlConnection {

    private static final Logger LOGGER = Logger.getLogger(FTUrlConnection.class.getName());
    /**
     * Default port used by the first constructor.
     */
    private static final int PORT = 7070;
    private String host = null;
    private HttpConnection con = null;
    private HttpURLConnection urlConn = null;
    private OutputStream os = null;
    private String streamId = null;
    /**
     * FTStatus that FTS returns for this stream id. It may be null, which setStatus tolerates.
     */
    private FTStatus status = null;
    private RemoteFile remoteFile = null;
    /**
     * Every constructor chains to the main one, which always replaces this default based on the
     * uri.
     */
    private int streamMode = FTSConstants.STREAM_MODE.PUT;//1-get, 2-put //Default PUT
    private Proxy proxy = null;
    private int port = PORT;
    /**
     * Shared by all instances. It becomes true once the JVM-wide proxy Authenticator is installed,
     * so later setProxy calls skip installing it again.
     */
    private static boolean initProxyAuthenticator = false;
    /**
     * Timeout caps and defaults in milliseconds: 180000 ms is 3 minutes to read, and 15000 ms is
     * 15 seconds to connect.
     */
    private static final int READ_TIME_OUT = 180000;
    private static final int CONNECT_TIME_OUT = 15000;

    /**
     * Uses port 7070, PUT_URI and the default timeouts.
     */
    public FTUrlConnection(String host, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this(host, PORT, remoteFile, dataLength, streamID);
    }

    public FTUrlConnection(String host, int port, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this(host, port, FTSConstants.PUT_URI, remoteFile, dataLength, streamID, READ_TIME_OUT, CONNECT_TIME_OUT);
    }

    public FTUrlConnection(String host, int port, String uri, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this(host, port, uri, remoteFile, dataLength, streamID, READ_TIME_OUT, CONNECT_TIME_OUT);
    }

    /**
     * Main constructor that the other three delegate to. connect() must be called before any data
     * is written.
     */
    public FTUrlConnection(String host, int port, String uri, RemoteFile remoteFile, long dataLength, String streamID, int readTimeOut, int connectTimeOut) throws Exception {
        this.host = host;
        this.port = port;
        this.remoteFile = remoteFile;
        this.streamId = streamID;
        this.remoteFile = remoteFile;

        status = FTS.getFTStatus(streamID);
        // Only an exact match with PUT_URI yields PUT; for example, PUT_URI_INTERNAL
        // "/internal/ftsput" yields GET.
        streamMode = FTSConstants.PUT_URI.equals(uri)?FTSConstants.STREAM_MODE.PUT:FTSConstants.STREAM_MODE.GET;

        // Out-of-range values fall back to the default rather than failing: a readTimeOut of 0 or
        // 200000 becomes 180000, while 60000 is kept. The same rule caps connectTimeOut at 15000.
        if (readTimeOut <= 0 || readTimeOut > READ_TIME_OUT) {
            LOGGER.log(Level.WARNING, "FTS --> The readTimeOut value of {0} is invalid or exceeds the limit. Setting readTimeOut to the default value of {1}.", new Object[]{readTimeOut, READ_TIME_OUT});
            readTimeOut = READ_TIME_OUT;
        }
        if (connectTimeOut <= 0 || connectTimeOut > CONNECT_TIME_OUT) {
            LOGGER.log(Level.WARNING, "FTS --> The connectTimeOut value of {0} is invalid or exceeds the limit. Setting connectTimeOut to the default value of {1}.", new Object[]{connectTimeOut, CONNECT_TIME_OUT});
            connectTimeOut = CONNECT_TIME_OUT;
        }
        // Both branches build the same URL. A literal IP address additionally gets the IP-based
        // flag and FTSTLSTrustManager as its socket factory.
        boolean isValidIp = WCPUtil.isValidIPAddress(host);
        if(isValidIp){
            this.con = new HttpConnection("https://" + host +":" + this.port +uri, readTimeOut, connectTimeOut);
            this.con.setIpBasedHttpConnection(true);
            this.con.setSSLSocketFactory(new FTSTLSTrustManager());
        }else{
            this.con = new HttpConnection("https://" + host +":" + this.port +uri, readTimeOut, connectTimeOut);
        }
        con.addHeader("x-streammode", "1");
        con.addHeader("Transfer-Encoding", "Chunked");
        // dataLength, in bytes, is sent as a decimal string. The timeout headers carry the clamped
        // values, not the caller's.
        con.addHeader("Content-Length", String.valueOf(dataLength));//in bytes
        con.addHeader(FTSConstants.STREAM_ID, streamID);
        con.addHeader(FTSConstants.READ_TIME_OUT, String.valueOf(readTimeOut));
        con.addHeader(FTSConstants.CONNECT_TIME_OUT, String.valueOf(connectTimeOut));
        // The RemoteFile is sent as a header string produced by HttpDataWraper.getString.
        con.addHeader(FTSConstants.REMOTE_FILE, HttpDataWraper.getString(remoteFile));
    }

    /**
     * Failures are logged, counted once in StatsDB and in FTStats under the stream's mode name and
     * CLIENT, then rethrown unchanged. The status becomes "URL Connection Made" only on success.
     */
    public void connect() throws WMSException, IOException {
        try {
            this.urlConn = this.con.getChunkedStreamingConnection(true);
            this.os = this.urlConn.getOutputStream();
        } catch(WMSException e) {
            LOGGER.log(Level.SEVERE, "WMSException in FTUrlConnection connect. remoteIp=" + host + " port=" + port + " streamId=" + streamId + "remoteFile=" + remoteFile, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.WMSEXCEPTION_IN_FTURL_CONNECTION.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), FTSConstants.ERROR_MSG.WMSEXCEPTION_IN_FTURL_CONNECTION, FTSConstants.COMMUNICATION_TYPE.CLIENT, streamId);
            throw e;
        } catch(IOException e) {
            LOGGER.log(Level.SEVERE, "IOException in FTUrlConnection connect. remoteIp=" + host + " port=" + port + " streamId=" + streamId + "remoteFile=" + remoteFile, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.IOEXCEPTION_IN_FTURL_CONNECTION.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), FTSConstants.ERROR_MSG.IOEXCEPTION_IN_FTURL_CONNECTION, FTSConstants.COMMUNICATION_TYPE.CLIENT, streamId);
            throw e;
        }
        LOGGER.log(Level.INFO, "FTUrlConnection Establised successfully. host={0} port={1} streamId={2} remoteFile={3}", new Object[]{host, port, streamId, remoteFile});
        setStatus("URL Connection Made");
    }

    private void setStatus(String msg) {
        if(this.status != null) {
            this.status.setStatus(msg);
        }
    }

    /**
     * Requires connect() first, or os is null. Each call writes the whole array and flushes, so
     * every chunk is pushed out before the method returns.
     */
    public void writeChunkData(byte[] data) throws IOException {
        this.os.write(data, 0, data.length);
        this.os.flush();
    }

    /**
     * Closing os ends the request body before getResponseCode waits for the peer's status. A code
     * other than 200 is only logged and nothing is thrown for it.
     */
    public void close() throws Exception{
        os.close();
        int responseCode = -1;
        responseCode = this.urlConn.getResponseCode();
        if(responseCode != 200) {
            LOGGER.log(Level.WARNING, "Invalid respose code received. remoteIp={0} responseCode={1} resData={2}", new Object[] { host, responseCode, urlConn.getResponseMessage() });
        }
    }

    /**
     * Any failure, including the IOException HttpURLConnection raises on an error status, returns
     * the fixed text "Exception in getResponseData" instead of throwing.
     */
    public String getResponseData() {
        final long stime =System.currentTimeMillis();
        try {
            return convertIputStreamToString(urlConn.getInputStream());
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while convertIputStreamToString. remoteIp=" + host + " remoteFile=" + remoteFile + " timeTaken=" + (System.currentTimeMillis() - stime), e);
            return "Exception in getResponseData";
        }
    }

    /**
     * Collects all bytes in 1024-byte reads until read returns -1, then decodes once as UTF-8, so
     * a multi-byte character split across reads still decodes correctly.
     */
    private static String convertIputStreamToString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString("UTF-8");
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * Adds to the HttpConnection request alongside the headers set in the constructor.
     */
    public void addHeader(String key, String value) throws Exception {
        if(this.con == null) {
            throw new Exception("Connection is null");
        }
        this.con.addHeader(key, value);
    }

    /**
     * Resolving the proxy host through InetAddress.getByName can throw UnknownHostException, which
     * is an IOException. The proxy is set only on this connection's HttpConnection.
     */
    public void setProxy() throws IOException{
        initProxyAuthenticatorForFTS();
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByName(ProxyConfManager.getHost()), ProxyConfManager.getPort()));
        this.con.setProxy(proxy);
        LOGGER.log(Level.INFO, "FTS--> Set Proxy for FTUrlConnection.  proxyHost={0} proxyPort={1} proxyUsername={2}", new Object[] { ProxyConfManager.getHost(), ProxyConfManager.getPort(), ProxyConfManager.getUserName() });
    }

    /**
     * Authenticator.setDefault affects every connection in the JVM. Credentials are read from
     * ProxyConfManager on each authentication request, so later changes are picked up. If
     * installation throws, the flag stays false and the next setProxy tries again.
     */
    private static void initProxyAuthenticatorForFTS() {
        if (!initProxyAuthenticator) {
            try {
                LOGGER.log(Level.WARNING, "HB initProxyAuthenticatorForFTS--> proxyHost={0} proxyPort={1} proxyUsername={2}", new Object[] { ProxyConfManager.getHost(), ProxyConfManager.getPort(), ProxyConfManager.getUserName() });
                Authenticator.setDefault(new java.net.Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(ProxyConfManager.getUserName(), ProxyConfManager.getPassword().toCharArray());
                    }
                });
                LOGGER.log(Level.WARNING, "HB initProxyAuthenticatorForFTS END --> proxyHost={0} proxyPort={1} proxyUsername={2}", new Object[] { ProxyConfManager.getHost(), ProxyConfManager.getPort(), ProxyConfManager.getUserName() });
                initProxyAuthenticator = true;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while initProxyAuthenticator. proxy username=" + ProxyConfManager.getUserName(), e);
            }
        }
    }

    // Used for IP-based connections; accepts the peer certificate after logging it.
    private class FTSTLSTrustManager extends TLSTrustManager{
        protected boolean verifyCertificate(String dc,String cluster, String ip){
            LOGGER.log(Level.INFO, "MK --> VerifyCert DC : {0} Cluster : {1}  IP : {2}", new Object[] { dc, cluster, ip });
            return true;
        }
    }

}
