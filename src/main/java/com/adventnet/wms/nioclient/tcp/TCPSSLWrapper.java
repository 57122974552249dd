/*
 * Wraps a non-blocking SocketChannel in a client-mode SSLEngine, running the TLS handshake,
 * decrypting inbound bytes and encrypting queued outbound plaintext. The constructor narrows
 * protocols and cipher suites, sets SNI and sizes the buffers; doHandshake is then called on each
 * selector event until it returns true, after which read, writeData/handleWrite and finally close
 * may be used. inBB holds ciphertext received but not yet unwrapped, outBB holds ciphertext
 * waiting to go out and is shared by handshake, write and close, dataBuffer collects decrypted
 * plaintext for the caller, and writeBB queues plaintext until handleWrite wraps it. Each step
 * switches the selection key between OP_READ and OP_WRITE according to what is still pending, and
 * byte counts are reported to the bandwidth and stats helpers.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.stats.tracker.NIOTCPBandWidthTracker;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

public class TCPSSLWrapper {
    private SocketChannel sc;
    /**
     * Captured on the first handleWrite call; getInterestOps and close rely on it being set by
     * then.
     */
    private SelectionKey key;
    private ByteBuffer dataBuffer;
    private SSLEngine sslEngine = null;
    private int appSize;
    private int netSize;
    /**
     * Ciphertext from the socket, kept in write mode between calls; it is flipped before each
     * unwrap and compacted after, so a partial TLS record left at the end survives until more
     * bytes arrive.
     */
    private ByteBuffer inBB;
    /**
     * Ciphertext produced by wrap, kept in read mode; it starts with limit 0 so hasRemaining is
     * false until something has been wrapped.
     */
    private ByteBuffer outBB;
    /**
     * Upper bound on dataBuffer growth in resizeDataBB and on how far a single read call keeps
     * unwrapping.
     */
    private int max_size = 1024*1024;
    /**
     * Zero-length source for wrap calls during the handshake and close, where the engine produces
     * records without consuming application data.
     */
    private static ByteBuffer handShakeBB = ByteBuffer.allocate(0);
    private int writebuffersize = 8192;
    private int maxwritebuffersize = 8192 * 5;
    /**
     * Plaintext queue in write mode; a position above zero means data is still waiting to be
     * wrapped.
     */
    private ByteBuffer writeBB = ByteBuffer.allocate(writebuffersize);
    /**
     * Current handshake step as last reported by the engine; doHandshake dispatches on it and
     * replaces it after every wrap, unwrap or task run.
     */
    private HandshakeStatus sslHSStatus;
    private boolean sslHSComplete;
    private static Logger logger = Logger.getLogger(TCPSSLWrapper.class.getName());
    private static Logger rwdlog = Logger.getLogger("rwdlog");
    private long byteswritten;
	private long lastwrittentime;
    /**
     * Insertion-ordered handshake timing in milliseconds: start, end and their difference.
     */
    private Map handshakeReports = new LinkedHashMap();

    /**
     * Set once the close_notify record has been wrapped, so later close calls only keep flushing
     * outBB.
     */
    private boolean closehsinitiated = false;
	private int localPort = 0;
    /**
     * Resolved lazily from the remote host name and cached for the write statistics.
     */
    private InetAddress hostServerName = null;
	
	public TCPSSLWrapper(SocketChannel sc,SSLEngine sslEng,String sniServerName) throws IOException{
		// Passes the socket's remote port as the port reported in the read and write statistics.
		this(sc,sslEng,null,null,null,null,sniServerName,-1,-1,sc.socket().getPort());
	}
	
	public TCPSSLWrapper(SocketChannel sc,SSLEngine sslEng,ArrayList<String> sslversion,ArrayList<String> ciphersuites,String sniServerName) throws IOException{
		this(sc,sslEng,sslversion,ciphersuites,null,null,sniServerName,-1,-1,sc.socket().getPort());		
	}
	
	public TCPSSLWrapper(SocketChannel sc,SSLEngine sslEng,ArrayList<String> sslversion,ArrayList<String> ciphersuites,ArrayList<String> ignoresslversions,ArrayList<String> ignoreciphersuites,String sniServerName,int customAppSize,int customNetSize, int localPort) throws IOException{
		this.sc = sc;
        this.sc.configureBlocking(false);
		this.localPort = localPort;
        sslEngine = sslEng;
		String[] protocolList = null;
		try{
			protocolList = sslEngine.getEnabledProtocols();
			final String[] defaultsuite = sslEngine.getSupportedCipherSuites();
			List<String> protocolSupportedList = new ArrayList<String>(Arrays.asList(protocolList));
			List<String> cipherSuiteSupportedList = new ArrayList<String>(Arrays.asList(defaultsuite));
			// An explicit suite list wins over the ignore list; unsupported names are removed from
			// the caller's own list, iterating over a copy so the removal does not disturb the
			// iteration.
			if(ciphersuites != null && ciphersuites.size() > 0){
				Iterator<String> iterator = new ArrayList<String>(ciphersuites).iterator();
				while(iterator.hasNext()){
					String cipherSuite = iterator.next();
					if(!cipherSuiteSupportedList.contains(cipherSuite)){
						ciphersuites.remove(cipherSuite);
					}
				}
				sslEngine.setEnabledCipherSuites(ciphersuites.toArray(new String[]{}));
			}else if(ignoreciphersuites != null && ignoreciphersuites.size() > 0){
				// Ignore entries match by substring, not by exact suite name.
				List<String> ciphersuitelist = removeSelectiveCPSuiteList(cipherSuiteSupportedList , ignoreciphersuites);
				sslEngine.setEnabledCipherSuites(ciphersuitelist.toArray(new String[]{}));
			}
			if(sslversion != null && sslversion.size() > 0){
				Iterator<String> iterator = new ArrayList<String>(sslversion).iterator();
				while(iterator.hasNext()){
					String protocol = iterator.next();
					if(!protocolSupportedList.contains(protocol)){
						sslversion.remove(protocol);
					}
				}
				sslEngine.setEnabledProtocols(sslversion.toArray(new String[]{}));
			}else if(ignoresslversions != null && ignoresslversions.size() > 0){
				// Unlike cipher suites, ignored protocol versions must match exactly.
				protocolSupportedList.removeAll(ignoresslversions);
				sslEngine.setEnabledProtocols(protocolSupportedList.toArray(new String[]{}));
			}
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception ", ex);
		}
        sslEngine.setUseClientMode(true);
		setSni(sslEngine,sniServerName);
        // Starting at NEED_UNWRAP makes the first doHandshake call read and unwrap; the status the
        // engine returns then directs the following steps.
        sslHSStatus = HandshakeStatus.NEED_UNWRAP;
        sslHSComplete = false;
		
        // The engine's packet size is only raised, never lowered: with no custom size it is raised
        // to the configured minimum; otherwise, e.g. engine 16709 and custom 32768 gives 32768,
        // while custom 8192 keeps 16709.
        netSize = sslEngine.getSession().getPacketBufferSize();
		if(customNetSize == -1){
			if(netSize < NioTcpConfManager.getNetSize()){
				netSize = NioTcpConfManager.getNetSize();
			}
		}
        else if(netSize < customNetSize){
            netSize = customNetSize;
        }
		
        inBB = ByteBuffer.allocate(netSize);
        outBB = ByteBuffer.allocate(netSize);
        outBB.position(0);
        outBB.limit(0);

        // Same raise-only rule as netSize, applied to the plaintext buffer size.
        appSize = sslEngine.getSession().getApplicationBufferSize();
		if(customAppSize == -1){
			if(appSize < NioTcpConfManager.getAppSize()){
				appSize = NioTcpConfManager.getAppSize();
			}
		}
        else if(appSize < customAppSize){
            appSize = customAppSize;
        }
		
        dataBuffer = ByteBuffer.allocate(appSize);
    }
    
    private void setSni(SSLEngine sslEngine,String sniServerName){ 
		try{
			if(sniServerName == null || sniServerName.isEmpty()){
				return;
			}
			// Accepts dotted names only: labels of 1-63 characters with no leading or trailing
			// hyphen, ending in 2-63 letters. IP literals and single-label names such as localhost
			// get no SNI.
			String regex = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,63}$";
			if(sniServerName.matches(regex)){
				// Replaces any server names already in the engine's parameters with this single
				// host name.
				SSLParameters params = sslEngine.getSSLParameters();
		        List<SNIServerName> list = new ArrayList<SNIServerName>();
		        SNIHostName serverName = new SNIHostName(sniServerName);
		        list.add(serverName);
		        params.setServerNames(list);
		        sslEngine.setSSLParameters(params);
			}else{
				logger.log(Level.FINE,"Invalid DomainName : {0}. Proceeding without setting sni name.",new Object[]{sniServerName});
			}
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception in setServerName : ",ex);
		}
	}

    /**
     * Only maxwritebuffersize changes later behaviour, since writebuffersize was consumed when
     * writeBB was first allocated.
     */
    protected void setWriteBufferSize(int size,int maxsize){
        writebuffersize = size;
        maxwritebuffersize = maxsize;
    }
	
	protected int getInterestOps(){
		return key.interestOps();
	}

    /**
     * Reverse-resolves the remote address for log lines; any failure yields null.
     */
    private String getHost(){
        try {
            Socket socket = sc.socket();
            return socket.getInetAddress().getHostName();
        } catch (Exception ex) {

        }
        return null;
    }
	
	/**
	 * Removes, in place, every supported suite whose name contains any ignore entry, e.g. an entry
	 * "CBC" drops all suites with CBC in the name, and returns the same list.
	 */
	private List removeSelectiveCPSuiteList(List<String> cipherSuiteSupportedList ,ArrayList ignoreciphersuites){
		ArrayList removeList = new ArrayList();
		for(String cpsuite : cipherSuiteSupportedList){
			for (int cpCnt = 0; cpCnt < ignoreciphersuites.size(); cpCnt++) {
				String ignorecpSuiteName = (String)ignoreciphersuites.get(cpCnt);
				if(cpsuite.contains(ignorecpSuiteName)){
					removeList.add(cpsuite);
				}
			}
		}
		if (removeList.size() > 0) {
			cipherSuiteSupportedList.removeAll(removeList);
		}
		return cipherSuiteSupportedList;
	}
	
    /**
     * Doubles dataBuffer while free space is below one record's plaintext size, keeping the bytes
     * already decoded: capacity 16384, position 10240, appSize 16384 gives remaining 6144, so a
     * 32768 buffer is allocated with position 10240. Growth stops once capacity reaches max_size.
     */
    private void resizeDataBB(){
        if(dataBuffer.remaining() < appSize && dataBuffer.capacity() > 0 && dataBuffer.capacity() < max_size){
            ByteBuffer bb = ByteBuffer.allocate(dataBuffer.capacity() * 2);
            dataBuffer.flip();
            bb.put(dataBuffer);
            dataBuffer = bb;
        }
    }

    public void clearDataBuffer(){
        dataBuffer.clear();
    }
	
    /**
     * Makes one write attempt and reports whether the buffer is fully drained; a false result
     * means the socket is full and the caller must wait for OP_WRITE.
     */
    private boolean flush(ByteBuffer bb) throws IOException{
        int cnt = sc.write(bb);
        if(NioTcpConfManager.isReadWriteDebugEnabled()){
            rwdlog.log(Level.INFO,"NIO --> SSL WRITE, HOST :{0}, SERVER PORT :{1}, COUNT :{2}",new Object[]{getHost(),getLocalPort(),cnt});
        }
        NIOTCPBandWidthTracker.updateSSLWrite(cnt);
		NIOCommonUtil.addMIWriteStats(getHostServerName(), cnt, getLocalPort());
        byteswritten += cnt;
        return !bb.hasRemaining();
    }
	
	/**
	 * Writes outBB without recording statistics, which handleWrite does itself; unlike flush it
	 * updates lastwrittentime.
	 */
	private int flushData() throws IOException{
		int count = sc.write(outBB);
        byteswritten += count;
		lastwrittentime = System.currentTimeMillis();
		return count;
	}

	public long getLastWrittenTime(){
		return lastwrittentime;
	}

    public Map getHandshakeReports(){
        return handshakeReports;
    }
	
    /**
     * Advances the handshake by one step per selector event and returns true once it has finished;
     * callers keep invoking it until then.
     */
    public boolean doHandshake(SelectionKey sk) throws IOException{
        if(!handshakeReports.containsKey("handshakeinittime")){
            handshakeReports.put("handshakeinittime",System.currentTimeMillis());
        }
        if(sslHSComplete){
            return sslHSComplete;
        }
        // Ciphertext left from an earlier wrap must be fully sent before the engine is asked for
        // anything else.
        if(outBB.hasRemaining()){
            if(!flush(outBB)){
                sk.interestOps(SelectionKey.OP_WRITE);
                return false;
            }
            // After the pending record is sent, the current step picks the next interest: reading
            // for NEED_UNWRAP or on completion, writing for NEED_WRAP.
            switch (sslHSStatus){
                case FINISHED:
                    sslHSComplete = true;
                    handshakeReports.put("handshakeend",System.currentTimeMillis());
                    // Times are stored as Long objects, so they are read back through toString
                    // before subtracting.
                    handshakeReports.put("handshaketime",Long.parseLong(handshakeReports.get("handshakeend").toString()) - Long.parseLong(handshakeReports.get("handshakeinittime").toString()));
                    // falls through to register for reading
                case NEED_UNWRAP:
                    if(sk != null){
                        sk.interestOps(SelectionKey.OP_READ);
                    }
                    break;
                case NEED_WRAP:
                    if(sk != null){
                        sk.interestOps(SelectionKey.OP_WRITE);
                    }
                    break;
            }
            return sslHSComplete;
        }
        switch (sslHSStatus){
            case FINISHED:
                sslHSComplete = true;
                break;
            case NEED_UNWRAP:
                int count = sc.read(inBB);
				if(NioTcpConfManager.isReadWriteDebugEnabled()){
					rwdlog.info("NIO --> SSL READ, HOST :" +getHost() +", SERVER PORT :" + getLocalPort()+ ", COUNT :" + count);
				}
                NIOTCPBandWidthTracker.updateSSLRead(count);
				NIOCommonUtil.addMIReadStats(count, getLocalPort());
                // On end of stream the bytes already buffered are still handed to the engine
                // before the inbound side is closed and the handshake fails.
                if(count == -1){
                    inBB.flip();
                    sslEngine.unwrap(inBB, dataBuffer);
                    sslEngine.closeInbound();
                    throw new IOException("SSL Handshake : Read -1");
                }
                unwrapLoop:
                while (sslHSStatus == HandshakeStatus.NEED_UNWRAP){
                    inBB.flip();
                    SSLEngineResult result = sslEngine.unwrap(inBB, dataBuffer);
                    inBB.compact();
                    sslHSStatus = result.getHandshakeStatus();
                    switch (result.getStatus()){
                        case OK:
                            switch (sslHSStatus){
                                case FINISHED:
                                    sslHSComplete = true;
                                    break unwrapLoop;
                                case NEED_TASK:
                                    // Runs the delegated work on this thread; if the result is
                                    // still NEED_UNWRAP the loop continues.
                                    sslHSStatus = doTasks();
                                    break;
                                case NOT_HANDSHAKING:
                                    throw new IOException("SSL - Invalid handshake");
                            }
                            break;
                        // Only part of a record has arrived; the bytes stay in inBB until the next
                        // read event.
                        case BUFFER_UNDERFLOW:
                            if(sk != null){
                                sk.interestOps(SelectionKey.OP_READ);
                            }
                            break unwrapLoop;
                        case CLOSED:
                            // A closed result falls into the default branch and fails the
                            // handshake.
                            sslEngine.closeInbound();
                        default:
                            throw new IOException("SSL - Invalid handshake " + result.getStatus());
                    }
                }
                if(sslHSStatus != HandshakeStatus.NEED_WRAP){
                    break;
                }
                // falls through to wrap the next handshake message
            case NEED_WRAP:
                // The wrapped record is only staged here; registering OP_WRITE makes the next call
                // send it through the flush branch above.
                outBB.clear();
                SSLEngineResult result = sslEngine.wrap(handShakeBB, outBB);
                outBB.flip();
                sslHSStatus = result.getHandshakeStatus();
                switch (result.getStatus()){
                    case OK:{
                        if(sslHSStatus == HandshakeStatus.NEED_TASK){
                            sslHSStatus = doTasks();
                        }
                        if(sk != null){
                            sk.interestOps(SelectionKey.OP_WRITE);
                        }
                        break;
                    }
                    default:
                        throw new IOException("SSL Invalid handshake " + result.getStatus());
                }
                break;
            default:
                throw new RuntimeException("SSL Invlaid hand shake state" + sslHSStatus);
        }
        if(sslHSComplete){
            handshakeReports.put("handshakeend",System.currentTimeMillis());
            handshakeReports.put("handshaketime",Long.parseLong(handshakeReports.get("handshakeend").toString()) - Long.parseLong(handshakeReports.get("handshakeinittime").toString()));
        }
        return sslHSComplete;
    }

    /**
     * Runs every delegated engine task synchronously and returns the handshake status left
     * afterwards.
     */
    private HandshakeStatus doTasks(){
        Runnable runnable;
        while ((runnable = sslEngine.getDelegatedTask()) != null){
            runnable.run();
        }
        return sslEngine.getHandshakeStatus();
    }

    /**
     * Decrypts newly received data into dataBuffer and returns the count of new plaintext bytes,
     * or -1 at end of stream; it throws if the handshake is not complete.
     */
    public int read() throws IOException{
        if(!sslHSComplete){
            throw new IllegalStateException();
        }
        int pos = dataBuffer.position();
        // Plaintext the caller has not yet taken is reported again without touching the socket, so
        // the caller must clearDataBuffer after consuming it.
        if(pos > 0){
            return pos;
        }
        int count = sc.read(inBB);
        if(NioTcpConfManager.isReadWriteDebugEnabled()){
            rwdlog.info("NIO --> SSL READ, HOST :" +getHost() +", SERVER PORT :" + getLocalPort()+", COUNT :" + count);
        }
        NIOTCPBandWidthTracker.updateSSLRead(count);
		NIOCommonUtil.addMIReadStats(count, getLocalPort());
        if (count == -1){
            sslEngine.closeInbound();
            return -1;
        }
        SSLEngineResult result;
        int currentpos = dataBuffer.position();
        // Unwraps one record per pass: e.g. a read holding two full records of 1000 plaintext
        // bytes each yields 2000. The loop ends when the input is used up, a record is incomplete,
        // nothing was produced after a task run, or dataBuffer reaches max_size.
        do {
            resizeDataBB();
            inBB.flip();
            result = sslEngine.unwrap(inBB, dataBuffer);
            inBB.compact();
            currentpos = dataBuffer.position();
            switch (result.getStatus()){
                case OK:
                case BUFFER_UNDERFLOW:
                    if(result.getHandshakeStatus() == HandshakeStatus.NEED_TASK){
                        doTasks();
                        break;
                    }
                    // Skips the bytes-produced check and goes straight to the loop condition.
                    continue;
                case CLOSED:
                    sslEngine.closeInbound();
                default:
                    // A closed or overflow result still returns whatever plaintext was decoded in
                    // this call; only when nothing was decoded does it fail.
                    if(dataBuffer.position()-pos > 0){
                        break;
                    }
                    throw new IOException("SSL sslEngine error read " + result.getStatus());
            }
            if(result.bytesProduced() == 0){
                break;
            }
        } while (currentpos < max_size && inBB.position() != 0 && result.getStatus() != Status.BUFFER_UNDERFLOW);
        return dataBuffer.position() - pos;
    }

    public ByteBuffer getDataBuffer(){
        return dataBuffer;
    }
	
	public boolean isWritePending(){
		return writeBB.position() > 0;
	}
    
    /**
     * Queues plaintext only; nothing is sent until handleWrite runs. Sizing uses each source's
     * capacity, and put advances each source's position.
     */
    public void writeData(ByteBuffer[] buffers) throws IOException,CancelledKeyException,NIOException{
        for(int i=0; i< buffers.length; i++){
            ByteBuffer src = buffers[i];
            if(src == null){
                throw new NIOException("Src data is null");
            }
            if(!sslHSComplete){
                throw new IllegalStateException("SSL Invalid Handshake state Write");
            }
            // With an empty queue the buffer is replaced by one sized exactly to the source's
            // capacity.
            if(writeBB.position() == 0 && src.capacity() <= maxwritebuffersize){
                ByteBuffer bb = ByteBuffer.allocate(src.capacity());
                writeBB.flip();
                bb.put(writeBB);
                writeBB = bb;
                writeBB.put(src);
                continue;
            }
            if(writeBB.capacity() - writeBB.position() > src.capacity()){
                writeBB.put(src);
            }else{
                // E.g. max 40960, queue position 30000 and source capacity 12000 gives 42000,
                // which throws; buffers queued before the failing one stay queued.
                if(src.capacity() + writeBB.position() > maxwritebuffersize){
                    throw new IOException("Exceeded max allowed size " + (src.capacity() + writeBB.position()) + " Allowed " +maxwritebuffersize);
                }
                ByteBuffer bb = ByteBuffer.allocate(src.capacity() + writeBB.position());
                writeBB.flip();
                bb.put(writeBB);
                writeBB = bb;
                writeBB.put(src);
            }
        }
    }
    
    /**
     * Wraps queued plaintext into TLS records and writes them until the queue is empty or the
     * socket stops accepting bytes.
     */
    public void handleWrite(SelectionKey key) throws IOException,CancelledKeyException{
        if(this.key == null){
            this.key = key;
        }
        boolean write = true;
        while(write){
            // A record left from an earlier pass is sent first; if the socket is still full, the
            // method returns and keeps both interests so it is called again.
            if(outBB.hasRemaining()){
                if(!flush(outBB)){
                    if(key != null){
                        key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                    }
                    return;
                }
            }
            SSLEngineResult result = null;
            if(writeBB.position() > 0){
                writeBB.flip();
                outBB.clear();
                // The engine consumes as much plaintext as fits one record; compacting afterwards
                // drops the consumed bytes and keeps the rest queued for the next pass.
                result = sslEngine.wrap(writeBB, outBB);
                if(result != null){
                    switch(result.getStatus()){
                        case OK:
                            writeBB.compact();
                            boolean proceed = true;
                            outBB.flip();
                            while(outBB.hasRemaining() && proceed){
								int written = flushData();
                                if(NioTcpConfManager.isReadWriteDebugEnabled()){
                                    rwdlog.info("NIO --> SSL WRITE, HOST :" +getHost() +", SERVER PORT :" + getLocalPort() +", COUNT :" + written);
                                }
                                NIOTCPBandWidthTracker.updateSSLWrite(written);
								NIOCommonUtil.addMIWriteStats(getHostServerName(), written, getLocalPort());
                                // A zero count means the socket buffer is full; the unsent tail of
                                // outBB is retried at the top of the next pass.
                                if(written <= 0){
                                    proceed = false;
                                }
                            }
                            if(result.getHandshakeStatus() == HandshakeStatus.NEED_TASK){
                                doTasks();
                            }
                            break;
                        case BUFFER_OVERFLOW:
                            write = false;
                            break;
                        case BUFFER_UNDERFLOW:
                            write = false;
                            break;
                        default:
                            throw new IOException("SSL sslEngine error write " + result.getStatus());
                    }
                }
            }else{
                write = false;
            }
        }
        // Keeps OP_WRITE registered only while plaintext remains queued.
        if(writeBB.position() > 0){
            key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
        }else{
            key.interestOps(SelectionKey.OP_READ);
        }
    }

    public long byteswritten(){
        return byteswritten;
    }
	
    /**
     * Sends the TLS close_notify record and reports whether the outbound side is finished; callers
     * repeat it on write readiness until it returns true.
     */
    public boolean close() throws IOException{
        if(!closehsinitiated){
            SSLEngineResult result = null;
            if(sslEngine.isOutboundDone()){
                return true;
            }
            // Any record still pending must go out before close_notify is wrapped into the same
            // buffer.
            if(outBB.hasRemaining() && !flush(outBB)){
                key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                return false;
            }
            sslEngine.closeOutbound();
            outBB.clear();
            result = sslEngine.wrap(handShakeBB,outBB);
            // After closeOutbound the wrap must report CLOSED; any other status is treated as an
            // error.
            if(result.getStatus() != Status.CLOSED){
                throw new SSLException("SSL Invalid close state");
            }
            outBB.flip();
            closehsinitiated = true;
            flush(outBB);
        }else if(outBB.hasRemaining()){
            flush(outBB);
        }
        if(outBB.hasRemaining()){
            key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
            return false;
        }
        return (sslEngine.isOutboundDone() && !outBB.hasRemaining());
    }

	private int getLocalPort(){
		return localPort;
	}

	/**
	 * Resolves the remote host once and caches it; a failure leaves null so the lookup is tried
	 * again on the next call.
	 */
	private InetAddress getHostServerName() {
		try {
			if(hostServerName == null){
				hostServerName = InetAddress.getByName(getHost());
			}
		}catch(Exception e){
			hostServerName = null;
		}
		return hostServerName;
	}
	
	/**
	 * Snapshot of the write queue's position, limit, capacity and remaining bytes for diagnostics.
	 */
	HashMap<String,Integer> getWriteBBStats(){
		HashMap<String,Integer> stats = new HashMap<String,Integer>();
		stats.put("position",writeBB.position());
		stats.put("limit",writeBB.limit());
		stats.put("capacity",writeBB.capacity());
		stats.put("remaining",writeBB.remaining());
		return stats;
		
	}
}
