/*
 * Holds the state of one non-blocking TCP client connection and moves its bytes between the
 * channel and subclass callbacks. The connection type picks the path: 0 stays plain, 2 goes
 * through a TCPSSLWrapper from the start, and 1 starts plain and uses a wrapper once switchTLS or
 * a handshake has begun. Incoming bytes go from readData into a queue that the on-data event
 * drains through retrieveData. Outgoing bytes go from writeData into writeBB or the wrapper, and
 * handleWrite flushes them when the selector reports the channel writable. The lock niolock
 * serialises reads, writes, handshakes, close and reset, while dataLock guards only the data
 * queue. The expected order is setSelector, startConnectProcess, setSocketChannel and
 * setSelectionKey, then the handshake and I/O, and finally close, or reset to reuse the instance.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.exception.NIOSSLCertificateException;
import com.adventnet.wms.nioclient.stats.tracker.NIOTCPBandWidthTracker;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.util.WmsRequestIdGenerator;
import com.adventnet.wms.nioclient.wmsstats.tcp.NioTcpAbstractStatsHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.conscrypt.OpenSSLContextImpl;

/**
 * Class which assembles the data written, and read to and from the socket.
 */
public abstract class PacketAssembler {
    
    /**
     * The rwdlog logger receives one line per read or write, but only while
     * NioTcpConfManager.isReadWriteDebugEnabled() is true.
     */
    private static Logger logger = Logger.getLogger(PacketAssembler.class.getName());
    private static Logger rwdlog = java.util.logging.Logger.getLogger("rwdlog");
    
    private SocketChannel sc;
    /**
     * For type 2 this is built in setSocketChannel, and for type 1 in switchTLS; it stays null for
     * plain connections.
     */
    private TCPSSLWrapper ssl;
    /**
     * Only one of the two contexts is ever set, chosen by TCPSSLManager.isConscryptEnabled(); the
     * setters refuse the other kind.
     */
    private SSLContext sslCntx;
    private OpenSSLContextImpl conscryptCntx;
    /**
     * 0 means plain, 1 means plain until switched to TLS, and 2 means SSL from the first byte (see
     * isPlain, isTLS, isSSL).
     */
    private int connectionType;
    private boolean hsdone = false;
    /**
     * Counts consecutive zero-byte reads; with the default of 100, the 101st empty read in a row
     * makes readData throw.
     */
    private int zeroReadCount = 0;
    private int maxZeroReadCount = 100;
    private SelectionKey key = null;
    /**
     * The retry limit trips only when the count is strictly greater than the maximum, so with 10
     * it trips on the 11th increment.
     */
    private int connectretrycount = 0, connectretryMaxCount = 10;
    private NioSelector selector = null;
    /**
     * Of the two locks, only niolock is taken inside this class; eventLock is only handed out
     * through getEventLock.
     */
    private Object niolock = new Object(),eventLock=new Object();
    private boolean hsstarted = false;    
    /**
     * 40*1024 = 40960 bytes caps how much plain data writeData will queue; writebuffersize is the
     * capacity used for each fresh writeBB.
     */
    private int writebuffersize = 8*1024,readbuffersize=8*1024,maxwritebuffersize=40*1024;

    private boolean highpriority = false;
    /**
     * Stays in fill mode between calls, so position() is the number of queued bytes not yet sent.
     */
    private ByteBuffer writeBB = ByteBuffer.allocate(writebuffersize) ;
    private ArrayList<String> sslversions = new ArrayList<String>() ;
    private ArrayList<String> ciphersuites = new ArrayList<String>() ;
    private ArrayList<String> ignoredsslversions = new ArrayList<String>() ;
    private ArrayList<String> ignoredciphersuites = new ArrayList<String>() ;
    private boolean ignorecertificatevalidation = false;
    private boolean ignorechainverification = false;
    /**
     * The connect deadline defaults to 0, so isConnectExpired reports true until
     * setConnectExpireTime is called.
     */
    private long initConnectTime,connectexpiretime;
    
    /**
     * Insertion-ordered map of mostly epoch-millisecond timestamps plus byte counts; getReports
     * relies on that mix when converting values.
     */
    protected HashMap statReports=new LinkedHashMap() ;
    private long bytesRead,byteswritten;
    /**
     * A value of 0 means the connection has not yet been registered with the heartbeat tracker;
     * the deadline is always lastconnhbtime + connmaxidletime.
     */
    private long lastconnhbtime =0;
    private boolean isConnectionHeartBeatEnabled =false;
    private long connmaxidletime = 90*1000;
    /**
     * Throttles heartbeat updates: activity within this many milliseconds of the last recorded
     * time is not re-registered.
     */
    private long ignorehbperiod = 1000;
    private String serverName;
    private boolean isclosed =false;
    private Object dataLock=new Object();
    /**
     * FIFO of byte arrays received but not yet consumed; guarded by dataLock.
     */
    private ArrayList dataList=new ArrayList();
    private int localPort=0;
    /**
     * Incremented by each reset and used to name that reset's "resettime_N" report entry.
     */
    private int retryConnection=0;
    private boolean enableDebugLogs;
    private long handshakeExpTime=0;
    /**
     * Both sizes stay -1 until setAppSize_NetSize supplies two positive values; they are passed to
     * every TCPSSLWrapper built afterwards.
     */
    private int netSize = -1,appSize = -1;
    private InetAddress hostServerName = null;
    private NioTcpAbstractStatsHandler statsObj = null;
    private long connectStartTime;
    /**
     * isOnDataProcessorLocked is true while an on-data dispatch is outstanding, so further
     * arrivals only queue; isConnectInvoked blocks a second startConnectProcess until reset.
     */
    private boolean isOnDataProcessorLocked = false, isConnectInvoked = false;
    /**
     * A fresh id is assigned per connect attempt and cleared by reset; it also identifies the
     * handshake-timeout entry.
     */
    private String reqid = null;

    public PacketAssembler()
    {
    }

    /**
     * Values are appended, not replaced, so repeated calls accumulate; null is ignored. Like the
     * other lists, this must be set before the wrapper is built in setSocketChannel or switchTLS,
     * because it is only read there.
     */
    public void setSSLVersions(String versions)
    {
        if(versions != null)
        {
            this.sslversions.addAll(NIOCommonUtil.getList( versions));
        }
    }

    public void setCipherSuites(String suites)
    {
        if(suites != null)
        {
            this.ciphersuites.addAll(NIOCommonUtil.getList( suites));
        }

    }

    public void setIgnoredSSLVersions(String versions)
    {
        if(versions != null)
        {
            this.ignoredsslversions.addAll(NIOCommonUtil.getList( versions));
        }
    }


    public void setIgnoredCipherSuites(String suites)
    {
        if(suites != null)
        {
            this.ignoredciphersuites.addAll(NIOCommonUtil.getList( suites));
        }
    }

    public void ignoreCertificateValidation() {
        this.ignorecertificatevalidation = true;
    }

    public void ignoreChainVerification() {
        this.ignorechainverification = true;
    }

    public void setConnectionType(int connectionType)
    {
        this.connectionType =connectionType;
    }

    /**
     * The start time stored here is also what setSocketChannel records and what addOnConnectStats
     * subtracts from, so this must be called first or those figures start from 0.
     */
    public void setSelector(NioSelector selector)
    {
        connectStartTime=System.currentTimeMillis();
        this.selector  = selector;
        statsObj = NioTcpConfManager.getInfluxStatsObj();
        statReports.put("connectstarttime", connectStartTime);
    }

    /**
     * The default JSSE context is accepted only when Conscrypt is disabled; otherwise an
     * IOException is thrown and the field is left unchanged.
     */
    public void setSSLContext(SSLContext sslCntx) throws IOException
    {
        if (TCPSSLManager.isConscryptEnabled())
        {
            throw new IOException("Attempt to set Conscrypt context for default SSL case");
        }
        this.sslCntx = sslCntx;
    }

    /**
     * This is the mirror of setSSLContext: it is accepted only when Conscrypt is enabled.
     */
    public void setConscryptContext(OpenSSLContextImpl conscrypt) throws IOException
    {
        if (!(TCPSSLManager.isConscryptEnabled()))
        {
            throw new IOException("Attemp to set default SSLContext for conscrypt case");
        }
        this.conscryptCntx = conscrypt;
    }

    public void setHighPriority()
    {
        this.highpriority =true;
    }
    
    public String getReqId(){
    	return reqid;
    }

    
    /**
     * Synchronizes on this object rather than niolock. A second call before reset throws
     * NIOException; each successful call takes a new id from WmsRequestIdGenerator.
     */
    synchronized void startConnectProcess() throws NIOException {
    	if(isConnectInvoked){
    		logger.log(Level.SEVERE, "Connect already triggered :: reqid:{0}, hashcode:{1}", new Object[]{reqid, this});
    		throw new NIOException("Connect already triggered");
    	}
    	isConnectInvoked = true;
    	reqid = WmsRequestIdGenerator.getUniqueId()+"";
    }
    
    /**
     * Only type 2 gets its wrapper here; type 1 stays plain until switchTLS. If building the
     * wrapper fails, the connection is closed, yet "inittime" is still recorded.
     */
    public void setSocketChannel(SocketChannel sc)
    {
        this.sc = sc;
        initConnectTime=System.currentTimeMillis();
        statReports.put("connectstarttime", connectStartTime);
        try {
            if (isSSL())
            {
                // Both branches build the same wrapper and differ only in the context the engine
                // comes from.
                if (! (TCPSSLManager.isConscryptEnabled()))
                {
                    this.ssl = new TCPSSLWrapper(sc,TCPSSLManager.getSSLEngine(sslCntx), sslversions, ciphersuites, ignoredsslversions, ignoredciphersuites, serverName, appSize, netSize,getLocalPort());
                }
                else
                {
                    this.ssl = new TCPSSLWrapper(sc,TCPSSLManager.getSSLEngine(conscryptCntx), sslversions, ciphersuites, ignoredsslversions, ignoredciphersuites, serverName, appSize, netSize,getLocalPort());
                }
                this.ssl.setWriteBufferSize(writebuffersize,maxwritebuffersize);
            }
        } catch (Exception ex)
        {
            logger.log(Level.SEVERE, "SSL wrapper creation failed : " + this, ex);
            close();
            // no key yet, so close() leaves the channel open
            try
            {
                sc.close();
            } catch (IOException ioe)
            {
            }
        }
        statReports.put("inittime", System.currentTimeMillis());
    }

    /**
     * Upgrades the existing channel in place. Setting hsstarted sends every later readData,
     * writeData, handleWrite and isWritePending call through the wrapper, and enabling both read
     * and write interest lets the handshake start on the next select. Any failure closes the
     * connection.
     */
    public void switchTLS()
    {
        try
        {
            if (!(TCPSSLManager.isConscryptEnabled()))
            {
                this.ssl = new TCPSSLWrapper(sc,TCPSSLManager.getSSLEngine(sslCntx), sslversions, ciphersuites, ignoredsslversions, ignoredciphersuites, serverName, appSize, netSize,getLocalPort());
            }
            else
            {
                this.ssl = new TCPSSLWrapper(sc,TCPSSLManager.getSSLEngine(conscryptCntx), sslversions, ciphersuites, ignoredsslversions, ignoredciphersuites, serverName, appSize, netSize,getLocalPort());
            }
            this.ssl.setWriteBufferSize(writebuffersize,maxwritebuffersize);
            hsstarted = true;
            setInterestOps(SelectionKey.OP_READ|SelectionKey.OP_WRITE);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "TLS switch failed : " + this, ex);
            close();
        }
    }

    /**
     * setSSLContext throws before any switch when Conscrypt mode is on, so the wrong overload
     * never installs a context.
     */
    public void switchTLS(SSLContext sslcontxt) throws Exception
    {
        setSSLContext(sslcontxt);
        switchTLS();
    }

    public void switchTLS(OpenSSLContextImpl sslcontxt) throws Exception
    {
        setConscryptContext(sslcontxt);
        switchTLS();
    }

    public void setSelectionKey(SelectionKey key)
    {
        this.key = key;
    }

    /**
     * The selection key must already be set through setSelectionKey or handleWrite.
     */
    public void setInterestOps(int ops)
    {
        this.key.interestOps(ops);
    }

    /**
     * The change is delegated to the NioSelector, which looks the key up by this channel.
     */
    public void setWriteModeForKey()
    {
        selector.setWriteModeForKey(sc);    
    }

    public SocketChannel getSocketChannel()
    {
        return sc;
    }
    
    /**
     * Any failure, including a channel that has not been set yet, yields null instead of an
     * exception.
     */
    public String getLocalAddress()
    {
        try{
            return sc.getLocalAddress().toString();
        } catch (Exception ex)
        {
            return null;
        }
    }
    public String getRemoteAddress()
    {
        try{
            return sc.getRemoteAddress().toString();
        } catch (Exception ex)
        {
            return null;
        }
    }
    
    public boolean isOpen()
    {
        if(sc != null)
        {
            return sc.isOpen();
        }
        return false;
    }
    
    /**
     * Returns the instance to its pre-connect state so it can connect again. The handshake-timeout
     * entry is removed before reqid is cleared, because its removal needs that id and the stored
     * expiry. Report history, the data queue, the server name and the SSL option lists are kept.
     */
    public void reset()
    {
        synchronized(niolock){
            try
            {
                if(this.ssl != null) {
                    this.ssl.close();
                }
            } catch(Exception ex)
            {

            }
            if(isSSL() && !isHSDone()){
                TCPHandShakeTimeOutListener.TRACKER.remove(reqid,getHandShakeExpireTime(), this);
            }
            NIOCommonUtil.safeClose(key);
            reqid = null;
            sc = null;
            ssl = null;
            hsdone = false;
            zeroReadCount=0;
            key = null;
            connectretrycount=0;
            hsstarted=false;
            // close() sets writeBB to null, so a fresh buffer of the current writebuffersize is
            // needed before reuse.
            writeBB = ByteBuffer.allocate(writebuffersize) ;
            bytesRead=0;
            byteswritten=0;
            retryConnection++;
            isclosed =false;
            isConnectInvoked = false;
            statReports.put("resettime_"+retryConnection, System.currentTimeMillis());
        }    
    }

    public Object getLockObject(){
        return niolock;
    }
    public Object getEventLock(){
        return eventLock;
    }


    public boolean isSSL()
    {
        return (connectionType == 2);
    }

    public boolean isTLS()
    {
        return (connectionType == 1);
    }
    
    public boolean isPlain()
    {
        return (connectionType == 0);
    }
    
    public void setConnectExpireTime(long time){
        this.connectexpiretime =time;
    }
     public long getConnectExpireTime(){
        return this.connectexpiretime;
    }   
    
    /**
     * True at or after the deadline, so a deadline equal to the current millisecond already counts
     * as expired.
     */
    public boolean isConnectExpired()
    {
        return System.currentTimeMillis() >= connectexpiretime;
    }

    /**
     * Lets a holder of an earlier deadline value detect that the deadline has since been replaced.
     */
    public boolean isInvalidConnectExpireTime(long time){
        return time != connectexpiretime;
    }
    
    public void setHSDone()
    {
        hsdone = true;
    }
    public boolean isHSDone()
    {
        return hsdone;
    }
    
    public boolean isHSStarted()
    {
        return hsstarted;
    }
    
    /**
     * Reports the wrapper's own interest set when a wrapper exists, otherwise the key's; -1 covers
     * a missing or cancelled key.
     */
    public int getInterestOps()
    {
        try {
            if(ssl!=null) {
                return ssl.getInterestOps();
            }
            return this.key.interestOps();
        } catch (Exception cex) {
            return -1;
        }
    }

    /**
     * The new size only applies to writeBB buffers allocated later, for example by reset; the
     * current buffer keeps its capacity. An existing wrapper is updated at once.
     */
    public void setWriteBufferSize(int size, int maxsize)
    {
        writebuffersize=size;
        this.maxwritebuffersize = maxsize;
        if(this.ssl != null) 
        {
            this.ssl.setWriteBufferSize(size,maxsize);
        }
    }

    public void setReadBufferSize(int size)
    {
        this.readbuffersize =size;
    }

    /**
     * Walks getCause() from e's cause down, leaving e itself out. For e caused by A, which is
     * caused by B, it returns [A, B]; the contains check stops a cyclic chain from looping.
     */
    public List<Throwable> getThrowableList(Exception e) {

        List<Throwable> tList = new ArrayList<Throwable>();
        try{
            Throwable cause = e.getCause();
            while((cause != null) && !tList.contains(cause)){
                tList.add(cause);
                cause = cause.getCause();
            }
        }catch(Exception ex){}
        return tList;    
    }
    
    public boolean doHandshake()throws Exception
    {
        return doHandshake(key);    
    }

    /**
     * Plain connections report success at once without marking the handshake as started. Otherwise
     * the wrapper advances the handshake; on completion, SSL connections copy the wrapper's
     * handshake reports into statReports. An IOException returns false, and it also closes the
     * connection only when its cause chain holds an NIOSSLCertificateException, whose code and
     * message go to onSSLExceptions first.
     */
    public boolean doHandshake(SelectionKey key)throws Exception
    {
        if (connectionType == 0)
        {
            return true;
        }
        hsstarted = true;
        synchronized(niolock){
            try {
                hsdone = ssl.doHandshake(key);
                if(isSSL() && hsdone){
                    Iterator iter = ssl.getHandshakeReports().entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry pair = (Map.Entry) iter.next();
                        statReports.put(pair.getKey(), pair.getValue());
                    }
                }            
                return hsdone;
            } catch (IOException e) {
                List<Throwable> throwables = getThrowableList(e);
                for (int traceCount = 0; traceCount < throwables.size(); traceCount++) {
                    try {
                        Throwable t = throwables.get(traceCount);
                        if (t instanceof NIOSSLCertificateException) {
                            NIOSSLCertificateException excep = (NIOSSLCertificateException) t;
                            onSSLExceptions(excep.getErrorCode(), excep.getErrorMsg());
                            close();
                        }
                    } catch (Exception ex) {
                    }
                }
                return false;
            }
        }
    }

    /**
     * Called when the key is readable. It reads one batch through the wrapper or straight from the
     * channel, queues the bytes for the on-data event, enforces the zero-read limit, flushes any
     * pending writes and then re-arms read interest.
     */
    public void readData(SelectionKey key) throws Exception
    {
        synchronized(niolock){
            if(!statReports.containsKey("readinittime"))
            {
                statReports.put("readinittime", System.currentTimeMillis());
            }
            ByteBuffer byteBuffer = null;
            int count = -1;
            // SSL always reads through the wrapper, and TLS does so once the upgrade has begun;
            // each call first lets the wrapper continue the handshake and reads only when the
            // wrapper reports it done.
            if (isSSL() || (isTLS() && (hsstarted || hsdone)))
            {
                if (ssl.doHandshake(key)) {
                    hsdone = true;
                    count = ssl.read();
                    if(enableDebugLogs){
                        logger.log(Level.INFO, "NIO : TCP -> SSL READ  COUNT : {0}, Assm : {1}", new Object[]{count, this});
                    }
                    if (count > 0) {
                        byteBuffer = ssl.getDataBuffer();
                        byteBuffer.flip();
                    }
                }
            }
            else
            {
                // The plain path allocates a new buffer of readbuffersize for every read, so one
                // call returns at most that many bytes.
                byteBuffer = ByteBuffer.allocate(this.readbuffersize);
                count = ((SocketChannel)key.channel()).read(byteBuffer);
                if(enableDebugLogs){
                    logger.log(Level.INFO, "NIO : TCP -> READ  COUNT : {0}, Assm : {1}", new Object[]{count, this});
                }
                byteBuffer.flip();
                NIOTCPBandWidthTracker.updateTCPRead(count);
                NIOCommonUtil.addMIReadStats(count,getLocalPort());
            }
            if(NioTcpConfManager.isReadWriteDebugEnabled())
            {
                rwdlog.log(Level.INFO, "NIO --> READ, HOST :{0}, SERVER PORT :{1}, CONNECTION TYPE :{2}, COUNT :{3}"  , new Object[]{getServerName(), getLocalPort(), connectionType, count});

            }
            bytesRead=bytesRead+count;
            statReports.put("bytesread", bytesRead);
            statReports.put("lastreadtime", System.currentTimeMillis());

            // Exactly count bytes are copied into a new array, so the queued data does not depend
            // on a buffer that is reused or cleared.
            if(count > 0)
            {
                this.zeroReadCount = 0;
                updateConnectionHeartBeat();

                byte arr[] = new byte[count];
                byteBuffer.get(arr, 0, arr.length);
                addData(arr);
                byteBuffer.clear();
            }
            else if (count < 0)
            {
                throw new NIOException("Key Read Count < 0");
            }
            else if (count == 0) 
            {
                // Only consecutive empty reads count, since any positive read resets the counter
                // to 0.
                this.zeroReadCount++;
                if(this.zeroReadCount > maxZeroReadCount)
                {
                    throw new NIOException("Key Read Count = 0 : Max Crossed");
                }
            } 

            // Pending output is flushed on the read event too, instead of waiting for a separate
            // write-ready event.
            if(isWritePending())
            {
                this.handleWrite(key);
            }

            // add read interest
            key.interestOps(key.interestOps() | SelectionKey.OP_READ);
        }

    }
 
    /**
     * Only the first arrival while no dispatch is outstanding fires event 7; later arrivals just
     * queue until the consumer drains them.
     */
    private void addData(byte arr[]){
        synchronized(dataLock){
            dataList.add(arr);
            if(!isOnDataProcessorLocked){
                // dispatch the on-data event
                TCPEventDispatcher.process(this,7);
                isOnDataProcessorLocked = true;
            }
        }
        if(NioTcpConfManager.isNetEventDebugEnabled())
        {
            logger.log(Level.INFO, "NIO --> ON DATA , Host :{0} , Server Port : {1} , Connection Type : {2} , Length : {3}", new Object[]{ getServerName(), getLocalPort(), connectionType, arr.length});
        }
    }

    /**
     * Returns the oldest queued array. When the queue is empty it returns null and clears the
     * flag, so the next addData dispatches again.
     */
    byte[] retrieveData(){
        synchronized(dataLock){
            if(!dataList.isEmpty()){
                return (byte[])dataList.remove(0);
            }else{
                if(isOnDataProcessorLocked){
                    isOnDataProcessorLocked = false;
                }
            }
        }
        return null;
    }
    
    /**
     * Re-dispatches event 7 if data arrived while the previous batch was being handled, and
     * otherwise clears the flag.
     */
    void invokeOnDataIfNeeded(){
        synchronized(dataLock){
            if(dataList.size() > 0){
                TCPEventDispatcher.process(this,7);
                isOnDataProcessorLocked = true;
            } else {
                isOnDataProcessorLocked = false;
            }
        }
    }

    public void setMaxZeroReadCount(int newMaxZeroCount)
    {
        maxZeroReadCount = newMaxZeroCount;
    }

    /**
     * The TLS check here looks only at hsstarted. On the plain path, a non-zero position in the
     * fill-mode writeBB means bytes are still waiting to be sent.
     */
    private boolean isWritePending()
    {
        if(isSSL() || (isTLS() && hsstarted))
        {
           return ssl.isWritePending();
        }
        else
        {
            return writeBB.position() > 0;
        }

    }

    /**
     * String.getBytes() with no argument encodes using the platform default charset.
     */
    public void writeData(String data) throws Exception
    {
        writeData(ByteBuffer.wrap(data.getBytes()));
    }

    public void writeData(byte[] data) throws Exception
    {
        writeData(ByteBuffer.wrap(data));
    }

    public void writeData(ByteBuffer bb) throws Exception
    {
        writeData(new ByteBuffer[] { bb });
    }

    /**
     * Requires the selection key to be set. It throws "Connection already closed" when the key is
     * invalid or close has run. Wrapper connections hand the buffers to the wrapper; plain ones
     * append each buffer to writeBB, growing it up to maxwritebuffersize, and the bytes are sent
     * later by handleWrite.
     */
    public void writeData(ByteBuffer[] buffers) throws Exception
    {
        synchronized(niolock)
        {
            if(this.key.isValid() && !isclosed)
            {
                if(!statReports.containsKey("writeinittime"))
                {
                    statReports.put("writeinittime", System.currentTimeMillis());
                }
                try{
                    ByteBuffer src;
                    if(isSSL() || (isTLS() && (hsstarted || hsdone)))
                    {
                            ssl.writeData(buffers);
                            this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                            return;
                    }
                    else
                    {
                        for(int i=0;i<buffers.length;i++)
                        {
                            src=buffers[i];
                            if(src==null)
                            {
                                 // A null element stops the loop, but buffers earlier in the array
                                 // stay queued.
                                 throw new NIOException("Src data is null");
                            }
                            // With nothing queued, writeBB is replaced by a buffer sized to src's
                            // capacity rather than its remaining bytes, and the loop moves on to
                            // the next buffer.
                            if((writeBB.position() == 0) && (src.capacity() <= maxwritebuffersize))
                            {
                                // The flip of an empty writeBB leaves zero bytes to copy, so bb
                                // ends up holding only src's remaining bytes; for example, a
                                // 20000-byte src becomes a 20000-byte writeBB with position 20000.
                                ByteBuffer bb=ByteBuffer.allocate(src.capacity());
                                writeBB.flip();
                                bb.put(writeBB);
                                writeBB=bb;
                                writeBB.put(src);
                                // enable write on socket
                                this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                                continue;
                            }
                            // The check compares the free space against src's capacity, not its
                            // remaining bytes, and needs strictly more room than that.
                            if(writeBB.capacity()-writeBB.position() >  src.capacity())
                            {
                                writeBB.put(src);
                            }
                            else
                            {
                                // For example, 30000 bytes already queued plus a 12000-capacity
                                // src gives 42000, which exceeds 40960 and throws; the queued
                                // bytes stay untouched.
                                if(src.capacity()+writeBB.position() > this.maxwritebuffersize)
                                {
                                    throw new IOException("Exceeded max allowed size "+(src.capacity()+writeBB.position())+ " Allowed "+this.maxwritebuffersize);
                                }
                                // The buffer grows to exactly queued bytes plus src capacity: the
                                // old contents are copied first and then src appended, which keeps
                                // the order of the bytes.
                                ByteBuffer bb=ByteBuffer.allocate(src.capacity()+writeBB.position());
                                writeBB.flip();
                                bb.put(writeBB);
                                writeBB=bb;
                                writeBB.put(src);
                            }
                            // enable write on socket
                            this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                        }//for
                    }
                    
                }catch(Exception ex){
                    throw ex;
                }
            }
            else
            {
                throw new NIOException("Connection already closed");
            }
        }
    }
    
    /**
     * Adopts the passed key if none is set yet. The plain path flips writeBB to read mode and
     * writes until a write returns 0, sleeping 1 ms after each successful write. It then compacts
     * the unsent bytes back to the front and keeps write interest only if some remain.
     */
    public void handleWrite(SelectionKey key)
	throws IOException,CancelledKeyException
    {
        if(this.key == null){
            this.key = key;
        }
        synchronized(niolock)
        {
                    try
                    {
                        if(isSSL() || (isTLS() && (hsdone || hsstarted)))
                        {
                            ssl.handleWrite(key);
                            updateConnectionHeartBeat();
                        }
                        else
                        {
                            this.writeBB.flip();
                            ByteBuffer bb   = this.writeBB; 
                            SocketChannel sk  = (SocketChannel)key.channel();
                            boolean proceed = true;
                            while(proceed)
                            {
                                int written = sk.write(bb);
                                // The heartbeat is refreshed on every write attempt, including one
                                // that writes zero bytes.
                                updateConnectionHeartBeat();
                                byteswritten=byteswritten+written;
                                statReports.put("lastwrittentime", System.currentTimeMillis());
                                if(written > 0)
                                {
                                    if(NioTcpConfManager.isReadWriteDebugEnabled())
                                    {
                                        rwdlog.log(Level.INFO, "NIO --> TCP WRITE, HOST :{0}, SERVER PORT :{1}, CONNECTION TYPE :{2}, COUNT :{3}"  , new Object[]{getServerName(), getLocalPort(), connectionType, written});
                                    }
                                    NIOTCPBandWidthTracker.updateTCPWrite(written);
                                    NIOCommonUtil.addMIWriteStats(getHostServerName(),written,getLocalPort());
                                    
                                    try
                                    {
                                        Thread.sleep(1);
                                    }
                                    catch(Exception ex)
                                    {
                                        logger.log(Level.INFO, "{0} Exception in sleep during write {1}",new Object[]{this,ex});
                                    }
                                }
                                else{
                                    proceed =false;
                                }
                            }
                            // compact() restores fill mode and keeps unsent bytes, so position
                            // again equals the number of bytes still queued.
                            this.writeBB.compact();
                            if(this.writeBB.position() > 0)
                            {
                                this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                            }
                            else{
                                this.key.interestOps(SelectionKey.OP_READ);
                            }
                        }
                    }catch(CancelledKeyException cex){
                            throw cex;
                    }catch(IOException ex) {
                            throw ex;
                    } 
        }
    }

    /**
     * The first call registers the deadline through touch; later calls move it with update,
     * passing the old and new deadlines. For example, with a 90000 ms idle time and 1000 ms ignore
     * period, a last time of 1000000 ignores activity at 1000500, while activity at 1002000 moves
     * 1090000 to 1092000.
     */
    private void updateConnectionHeartBeat()
    {
        if(!isConnectionHeartBeatEnabled){
            return;
        }
        long prevvalue =0;
        boolean update = (lastconnhbtime > 0);
        if(update)
        {
            if(System.currentTimeMillis() - lastconnhbtime < getIgnoreHBPeriod()){
                return;
            }
            prevvalue = lastconnhbtime + connmaxidletime;
            lastconnhbtime = System.currentTimeMillis();
            TCPConnectionHeartBeatMonitor.TRACKER.update(prevvalue,lastconnhbtime + connmaxidletime,this);
        }
        else
        {
            lastconnhbtime = System.currentTimeMillis();
            TCPConnectionHeartBeatMonitor.TRACKER.touch(lastconnhbtime + connmaxidletime,this);
        }

    }
    private void removeFromConnectionHeartBeatTracker()
    {
        if(!isConnectionHeartBeatEnabled){
            return;
        }
        TCPConnectionHeartBeatMonitor.TRACKER.remove(lastconnhbtime + connmaxidletime,this);
    }
    protected void incrementConnectRetry()
    {
        connectretrycount ++;
    }

    public void setConnectRetryMaxCount(int maxcount)
    {
        this.connectretryMaxCount = maxcount;
    }
    public int getConnectRetryCount()
    {
        return this.connectretrycount;
    }

    public long getInitConnectTime(){
        return initConnectTime;
    }
    /**
     * True only once the count is strictly above the maximum.
     */
    protected boolean isConnectRetryLimitExceeded()
    {
        return this.connectretrycount > this.connectretryMaxCount;
    }

    protected boolean isHighPriority()
    {
        return highpriority;
    }
    /**
     * Applies the defaults of a 30000 ms tracker interval and a 1000 ms ignore period.
     */
    public void setConnectionHeartBeatMonitor(long time){
        this.isConnectionHeartBeatEnabled = true;
        setConnectionHeartBeatMonitor(time,30*1000,1000);    
    }
    /**
     * The interval is set on the class-wide TRACKER object, not on this connection.
     */
    public void setConnectionHeartBeatMonitor(long time,long interval,long ignorehb)
    {
        this.isConnectionHeartBeatEnabled = true;
        connmaxidletime = time;
        ignorehbperiod  = ignorehb;
        TCPConnectionHeartBeatMonitor.TRACKER.setConnectionTrackerInterval(interval);
    }
    public long getIgnoreHBPeriod()
    {
        return ignorehbperiod;
    }
    /**
     * An entry is stale when its time no longer equals the current deadline, lastconnhbtime +
     * connmaxidletime.
     */
    public boolean isInvalidHeartBeatTimeoutEntry(long time){
        return lastconnhbtime + connmaxidletime != time;
    }
    public long getMaxAllowedHeartBeatTime(){
        return lastconnhbtime + connmaxidletime;
    }

    public void close()
    {
        close(true);
    }

    /**
     * The isclosed check runs once outside and once inside niolock, so when calls race only one
     * runs the close work. It closes the wrapper, cancels the key, drops writeBB so later writes
     * are refused, records "closetime" and, if asked, dispatches event 8. Every exception is
     * logged rather than thrown.
     */
    void close(boolean isCloseCBNeeded)
    {
        int readCount=0;
        try{
            if(isclosed){return;}
            synchronized(niolock){
                if(isclosed){return;}
                if(NioTcpConfManager.isCloseReadDebugEnabled())
                {
                    // With close-read debugging on, it tries one read of up to 10 bytes to log
                    // what the peer left; a null key or closed channel only produces a log entry.
                    try{
                        ByteBuffer bytebuffer = ByteBuffer.allocate(10);
                        readCount=((SocketChannel)key.channel()).read(bytebuffer);
                        NIOCommonUtil.addMIReadStats(readCount,getLocalPort());
                        NIOTCPBandWidthTracker.updateTCPRead(readCount);
                    }
                    catch(Exception ex)
                    {
                        logger.log(Level.SEVERE,"  FAILURE TO READ AT CLOSE FOR "+getServerName(),ex);
                    }   
                    if(NioTcpConfManager.isNetEventDebugEnabled())
                    {
                        logger.log(Level.INFO, "NIO --> ON CLOSE , Host : {0} , Server Port : {1} , Connection Type : {2} , Read Count : {3}", new Object[]{ getServerName(), getLocalPort(), connectionType, readCount});
                    }
                }
                isclosed =true;
                try{
                    if(this.ssl != null) {
                        this.ssl.close();
                    }
                } catch(Exception ex)
                {
                }
                NIOCommonUtil.safeClose(key);
                writeBB = null;
                statReports.put("closetime", System.currentTimeMillis());
                if(NioTcpConfManager.isNetEventDebugEnabled())
                {
                    logger.log(Level.INFO, "NIO --> ON CLOSE , Host : {0} , Server Port : {1} , Connection Type : {2}", new Object[]{ getServerName(), getLocalPort(), connectionType});
                }
               if(isCloseCBNeeded){
                   // dispatch the close event
                   TCPEventDispatcher.process(this,8);
               }
           }

          }
          catch(Exception ex)
          {
                logger.log(NioTcpConfManager.isExceptionLogsEnabled()?Level.INFO:Level.FINE,"Exception in pasm close : "+ this,ex);
          }
    }
    void addStatsInReport(String key,long value)
    {
        statReports.put(key, value);
    }

    /**
     * With humanReadable false, it returns the live statReports map itself. Otherwise it builds a
     * copy in which the listed count and duration keys keep their numbers and every other value is
     * parsed as epoch milliseconds into a Date, so a non-numeric value there throws
     * NumberFormatException.
     */
    public HashMap getReports(boolean humanReadable)
    {
        if(this.isSSL()){
            byteswritten=byteswritten+ ssl.byteswritten();
            statReports.put("lastwrittentime", ssl.getLastWrittenTime());
        }
        statReports.put("byteswritten", byteswritten);

        HashMap humanReadableStats = new LinkedHashMap();
        if(humanReadable)
        {
            Iterator it = statReports.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // Keys are compared with ==; the string literals that this class uses as keys are
                // interned, so they match.
                if(pair.getKey() == "bytesread" || pair.getKey() == "byteswritten" || pair.getKey() == "readtime" || pair.getKey() == "writetime" || pair.getKey() == "handshaketime")
                {
                    humanReadableStats.put(pair.getKey(), pair.getValue());
                }
                else
                {
                    humanReadableStats.put(pair.getKey(), new Date(Long.parseLong(pair.getValue().toString())));

                }
            }
            return humanReadableStats;
        }
        return statReports;
    }

    /**
     * Returns a new snapshot table, so later changes to the connection do not show up in it.
     */
    public Hashtable getConnectionDebugInfo()
    {
        Hashtable debuginfo = new Hashtable();
        debuginfo.put("connection_type",connectionType);
        debuginfo.put("connection_is_active",!isclosed);
        debuginfo.put("handshake_status",hsdone);
        debuginfo.put("last_conn_hb_time",lastconnhbtime);
        return debuginfo;
    }

    public boolean isActive() {
        return !this.isclosed;
    }

    
    /**
     * These are callbacks for subclasses; within this class only events 7 (data) and 8 (close) are
     * dispatched directly, through TCPEventDispatcher.
     */
    public abstract void onConnect();
    
    public abstract void onConnectFailure(long disconnectbyServer);

    public abstract void onDisconnect(int errorcode);
    
    public abstract void onHandshake();
    
    public abstract void onData(byte []data);
    
    public abstract void onClose();
    
    /**
     * Always true unless a subclass overrides it.
     */
    public boolean isValid(){
        return true;
    }

    /**
     * Does nothing by default; doHandshake calls it with a certificate error's code and message
     * just before closing.
     */
    public void onSSLExceptions(int code, String msg)
    {
    }

    /**
     * The first non-null name wins and later calls are ignored; reset does not clear it. It is
     * used as the server name for every wrapper and for getHostServerName.
     */
    public void setServerName(String sniServerName) {
        if(serverName == null){
            this.serverName = sniServerName;
        }
    }

    public String getServerName(){
        return serverName;
    }


    public void setLocalPort(int port){
        this.localPort=port;
    }
    
    int getLocalPort(){
        return this.localPort;
    }

    public void setDebugLogs(boolean status)
    {
        enableDebugLogs = status;
    }

    public boolean isDebugLogsEnabled()
    {
        return enableDebugLogs;
    }
    
    /**
     * Stores the deadline as well, so reset can later remove the same handshake-timeout entry by
     * this exact value.
     */
    long setAndGetHandShakeExpTime(){
        handshakeExpTime=System.currentTimeMillis()+NioTcpConfManager.getHandShakeMaxTime();
        return handshakeExpTime;
    }
    
    long getHandShakeExpireTime(){
        return handshakeExpTime;
    }

    public int getConnectionMode()
    {
        return this.connectionType;
    }

    /**
     * Both sizes must be positive or the call is ignored; they affect only wrappers built
     * afterwards.
     */
    public void setAppSize_NetSize(int customAppSize, int customNetSize)
    {
        if(customAppSize > 0 && customNetSize > 0)
        {
            this.appSize = customAppSize;
            this.netSize = customNetSize;
        }
    }
    
    /**
     * A successful lookup is cached, while a failure returns null and is retried on the next call.
     * With no server name, InetAddress.getByName(null) gives the loopback address, which is then
     * cached.
     */
    public InetAddress getHostServerName() 
    {
        try {
            if (hostServerName == null) {
                hostServerName = InetAddress.getByName(getServerName());
            }
        } catch (Exception e) {
        }
        return hostServerName;
    }
    
    /**
     * An IOException from the channel is reported as -1.
     */
    public int getRemotePort()
    {
        try {
            return ((InetSocketAddress)getSocketChannel().getRemoteAddress()).getPort();
        } catch (IOException ex) {
            return -1;
        }
    }
    
    NioTcpAbstractStatsHandler getStatsObj(){
        return statsObj;
    }
    
    /**
     * Reports writeBB's figures for the plain path or when no wrapper exists; in fill mode,
     * position is the queued bytes and remaining is the free space. Otherwise it reports the
     * wrapper's figures.
     */
    public HashMap<String,Integer> getWriteBBStats(){
        if((!isSSL() && (!isTLS() || (!hsstarted && !hsdone))) || ssl == null){
                HashMap<String,Integer> stats = new HashMap<String,Integer>();
                stats.put("position", writeBB.position());
                stats.put("limit", writeBB.limit());
                stats.put("capacity", writeBB.capacity());
                stats.put("remaining", writeBB.remaining());
                return stats;
        }
        return ssl.getWriteBBStats();
    }
    /**
     * Measures from the time recorded in setSelector; for example, a start at 1000 and a finish at
     * 1350 record 350 ms under the success or failure label for this local port.
     */
    void addOnConnectStats(boolean isSuccess) {
        long connectFinishTime=System.currentTimeMillis();
        addStatsInReport("connectendtime", connectFinishTime);
        if (statsObj != null) {
            if (isSuccess) {
                statsObj.addNioTimeTaken(localPort, "connectsuccesstimetaken", connectFinishTime - connectStartTime);
            }else{
                statsObj.addNioTimeTaken(localPort, "connectfailuretimetaken", connectFinishTime - connectStartTime);
            }
        }
    }
    
    long getConnectStartTime(){
        return connectStartTime;
    }
}
