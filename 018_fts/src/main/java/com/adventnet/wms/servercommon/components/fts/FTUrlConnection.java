/*
 * Opens a chunked streaming HTTP connection to a remote host so a file's bytes can be sent as a
 * stream, with the stream id and the serialized RemoteFile carried in request headers. The
 * constructor builds and connects the connection, callers then push bytes with writeChunkData,
 * call close to end the body and read the status code, and may then read the reply body with
 * getResponseData. Setup failures are logged, counted in StatsDB and FTStats under their own error
 * names, and rethrown, so a constructed instance always has an open output stream.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.logging.Level;

public class FTUrlConnection {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(FTUrlConnection.class.getName());
    /**
     * Default port used by the constructor that takes no port.
     */
    private static final int PORT = 7070;

    private String host = null;
    private RemoteFile remoteFile = null;
    private HttpConnection con = null;
    private HttpURLConnection urlConn = null;
    private OutputStream os = null;
    private String streamId = null;
    /**
     * Looked up from FTS by stream id and may be null, which is why setStatus checks it before
     * use.
     */
    private FTStatus status = null;

    /**
     * Delegates with port 7070, and the next constructor adds the path /ftsput, so host "h"
     * becomes a URL ending in h:7070/ftsput.
     */
    public FTUrlConnection(String host, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this(host, PORT, remoteFile, dataLength, streamID);
    }

    public FTUrlConnection(String host, int port, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this(host, port, "/ftsput", remoteFile, dataLength, streamID);
    }

    public FTUrlConnection(String host, int port, String uri, RemoteFile remoteFile, long dataLength, String streamID) throws Exception {
        this.host = host;
        this.remoteFile = remoteFile;
        this.streamId = streamID;
        this.status = FTS.getFTStatus(streamID);
        // When WCPUtil accepts the host as an IP address the URL uses plain http; any other host
        // string gets https on the same port and path.
        boolean isValidIp = WCPUtil.isValidIPAddress(host);
        if (isValidIp) {
            this.con = new HttpConnection("http://" + host + ":" + port + uri, 3 * 60 * 1000, 5000);
        } else {
            this.con = new HttpConnection("https://" + host + ":" + port + uri, 3 * 60 * 1000, 5000);
        }
        // The remotefile header carries the RemoteFile as serialized by HttpDataWraper, and
        // streamid lets the receiver tie the body to the same FTS stream.
        this.con.addHeader("x-streammode", "1");
        this.con.addHeader("Transfer-Encoding", "Chunked");
        this.con.addHeader("Content-Length", String.valueOf(dataLength));
        this.con.addHeader("streamid", streamID);
        this.con.addHeader("remotefile", HttpDataWraper.getString(remoteFile));
        try {
            // The connection and its output stream are obtained before connect() is called; each
            // failure type is logged, recorded once in StatsDB and FTStats with its own error
            // name, then rethrown so construction fails.
            this.urlConn = con.getChunkedStreamingConnection(true);
            this.os = urlConn.getOutputStream();
        } catch (WMSException e) {
            LOGGER.log(Level.SEVERE, "WMSException in FTUrlConnection. remoteIp=" + host + " port=" + port + "streamId=" + streamID + "remoteFile=" + remoteFile, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.WMSEXCEPTION_IN_FTURL_CONNECTION.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "WMSEXCEPTION_IN_FTURL_CONNECTION", "Client", streamId);
            throw e;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "IOException in FTUrlConnection. remoteIp=" + host + " port=" + port + "streamId=" + streamID + "remoteFile=" + remoteFile, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.IOEXCEPTION_IN_FTURL_CONNECTION.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "IOEXCEPTION_IN_FTURL_CONNECTION", "Client", streamId);
            throw e;
        }
        try {
            // A failure here is counted under a separate on-connect error name, so setup and
            // connect failures can be told apart in the stats.
            this.urlConn.connect();
            LOGGER.log(Level.INFO, "FTUrlConnection Establised successfully. host={0} port={1} streamId={2} remoteFile={3}", new Object[]{host, port, streamID, remoteFile});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in FTUrlConnection-OnConnect. remoteIp=" + host + " port=" + port + "streamId=" + streamID + "remoteFile=" + remoteFile, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_FTURL_CONNECTION_ON_CONNECT.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPTION_IN_FTURL_CONNECTION_ON_CONNECT", "Client", streamId);
            throw e;
        }
        // The status reaches this message only after every setup step above has succeeded.
        setStatus("URL Connection Made");
    }

    private void setStatus(String msg) {
        if (this.status != null) {
            this.status.setStatus(msg);
        }
    }

    /**
     * Flushes after every write so each call's bytes are pushed out instead of waiting in the
     * stream's buffer.
     */
    public void writeChunkData(byte[] data) throws IOException {
        this.os.write(data, 0, data.length);
        this.os.flush();
    }

    /**
     * Closing the output stream ends the request body, and getResponseCode then waits for the
     * server's reply; a code other than 200 is only logged, so close returns normally in that
     * case.
     */
    public void close() throws Exception {
        this.os.close();
        int responseCode = -1;
        responseCode = urlConn.getResponseCode();
        if (responseCode != 200) {
            LOGGER.log(Level.WARNING, "Invalid respose code received. remoteIp={0} responseCode={1} resData={2}", new Object[]{host, responseCode, urlConn.getResponseMessage()});
        }
    }

    /**
     * Reads the reply body as a UTF-8 string; any failure is logged with host and remote file and
     * rethrown.
     */
    public String getResponseData() throws IOException, Exception {
        try {
            return convertIputStreamToString(urlConn.getInputStream());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while convertIputStreamToString. remoteIp=" + host + " remoteFile=" + remoteFile, e);
            throw e;
        }
    }

    /**
     * Copies the stream 1024 bytes at a time until read returns -1, then decodes all bytes
     * together, so a multi-byte UTF-8 character split across two reads is still decoded correctly.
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

}
