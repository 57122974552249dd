/*
 * Runs the client side of a WebSocket connection on top of HttpRequest. connect adds the upgrade
 * headers, parseResponse checks the 101 reply and turns on permessage-deflate when the server
 * accepts it, readData splits incoming bytes into frames, and writes go out as masked frames built
 * by WriteFrame. Reading, writing and closing synchronize on the inherited lock. The parser keeps
 * state across reads in rf, wsdataBuffer, continuationBuffer and remBB, because a frame can arrive
 * split over several socket reads. Messages written before the upgrade wait in writeQueue until
 * the 101 arrives, and results reach the listener through ContextManager.processEventDispatcher
 * with numeric event codes.
 */
package com.adventnet.wms.nioclient.websocket;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.SSLWrapper;
import com.adventnet.wms.nioclient.exception.NIOCommunicationException;
import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.http.ContextManager;
import com.adventnet.wms.nioclient.http.HttpRequest;
import com.adventnet.wms.nioclient.http.HttpRequestEventListener;
import com.adventnet.wms.nioclient.http.ReadTimeOutListener;
import com.adventnet.wms.nioclient.http.SelectorPool;
import com.adventnet.wms.nioclient.http.SelectorPoolFactory;
import com.adventnet.wms.nioclient.util.NIOBase64;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class WebSocketRequest extends HttpRequest {
    
    private static java.util.logging.Logger logger = Logger.getLogger(WebSocketRequest.class.getName());
    
    /**
     * Set once the 101 reply is accepted, or once a proxy CONNECT reply is read. Until then
     * readData parses no frames and write only queues.
     */
    private boolean isWSUpgraded=false;
    /**
     * wsdataBuffer holds the payload of a data frame that is still incomplete, sized to the full
     * payload; while it is non-null, readData skips header parsing and keeps filling it.
     * continuationBuffer collects the fragments of a message whose first frame lacked FIN.
     */
    private ByteBuffer wsdataBuffer=null,continuationBuffer=null;
    /**
     * A fragmented message takes its compression flag from its first frame, because only that
     * frame carries RSV1.
     */
    private boolean continuationCompressed=false;
    /**
     * Header of the frame now being read; set back to null once its payload has been delivered.
     */
    private ReadFrame rf=null;
    private SecureRandom random=new SecureRandom();
    private final int VERSION = 13;
    /**
     * tryCompression decides whether connect offers permessage-deflate. isCompressionEnabled
     * becomes true only when the reply accepts that offer, and it controls both frame building and
     * frame reading.
     */
    private boolean isCompressionEnabled=false,tryCompression=true;
    /**
     * Both are created with nowrap in parseResponse and reused for every message of the
     * connection, so the compression window carries over from one message to the next.
     */
    private Inflater inflater;
    private Deflater deflater;
    
    /**
     * Opcode for continuation frame type
     */
    public static final int OPCODE_CONTINUATION = 0;
    /**
     * Opcode for text frame type
     */
    public static final int OPCODE_TEXT = 1;
    /**
     * Opcode for binary frame type
     */
    public static final int OPCODE_BINARY = 2;
    /**
     * Opcode for close frame type
     */
    public static final int OPCODE_CLOSE = 8;
    /**
     * Opcode for ping frame type
     */
    public static final int OPCODE_PING = 9;
    /**
     * Opcode for pong frame type
     */
    public static final int OPCODE_PONG = 10;
    /**
     * Milliseconds between automatic pings. -1 turns them off, which is also what doCustomPing
     * requires.
     */
    private int ping_interval=-1;
    /**
     * Milliseconds a tracked ping may wait for its pong; -1 turns pong tracking off.
     */
    private int pongTimeoutInternal = -1;
    private long pongExpireTime = -1;
    /**
     * Starts true so the first tracked ping is sent. doPing clears it and a received pong sets it
     * again.
     */
    private boolean isPongReceivedForLastPing = true;
    /**
     * lastwritetime is refreshed on every pass of the socket write loop, and lets doPing skip a
     * ping on a busy connection.
     */
    private long lastpingtime=System.currentTimeMillis(),lastwritetime=System.currentTimeMillis();
    private boolean sendPingFrame=false;
    /**
     * Frames written before the upgrade wait here; writeWSDataFromQueue drains them in order under
     * the lock.
     */
    private ConcurrentLinkedQueue<WriteFrame> writeQueue=new ConcurrentLinkedQueue<WriteFrame>();
    /**
     * writeFrameCounter counts every frame built, including ping, pong and close frames, and is
     * the value reported as frameswritten.
     */
    private int writeFrameCounter=0,readFramesCounter=0;
    private boolean notifyEmptyFrame=false;
    private String pingMessage="-";
    /**
     * -1 turns heartbeat tracking off. A positive value is registered with
     * WSHeartBeatTimeOutListener.TRACKER as last activity time plus this many milliseconds.
     */
    protected int heartBeatMaxIdleTime = -1;
    private long lastReqHeartBeatTime =-1;
    /**
     * Each limit applies only when it is above 0. Passing the read or write total closes the
     * connection, and so does a single payload, or inflated message, larger than maxdataperwsread.
     */
    private long wsreadlimit = NioConfManager.getWSReadLimit();
    private long wswritelimit = NioConfManager.getWSWriteLimit();
    private int maxdataperwsread = NioConfManager.getMaxDataPerWSRead();
    /**
     * Bytes left over from a read that ended inside a frame header; they are put in front of the
     * next read's data.
     */
    private byte[] remBB = null;
    /**
     * True from inside the lock in write until that call's finally block; isWriteInProgress reads
     * it without the lock.
     */
    private boolean writeInProgress = false;
    
    /**
     * This is the WebSocketRequest constructor
     *
     * @param url Required
     * @param port Required
     * @param listener Required
     * @param compression Required
     * @throws Exception
     */
    public WebSocketRequest(String url,int port,HttpRequestEventListener listener,boolean compression) throws Exception{
        super(url,port,"GET",listener);
        tryCompression=compression;
        // The time seed is added to the SecureRandom that supplies both the handshake key and the
        // frame mask keys.
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * This is the WebSocketRequest constructor
     *
     * @param url Required
     * @param port Required
     * @param listener Required
     * @param compression Required
     * @param context Required
     * @throws Exception
     */
    public WebSocketRequest(String url,int port,HttpRequestEventListener listener,boolean compression,String context) throws Exception{
        super(url,port,"GET",listener,context);
        tryCompression=compression;
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * This is the WebSocketRequest constructor
     *
     * @param url Required
     * @param port Required
     * @param listener Required
     * @throws Exception
     */
    public WebSocketRequest(String url,int port,HttpRequestEventListener listener) throws Exception{
        // These constructors leave tryCompression at its default of true, so permessage-deflate is
        // offered.
        super(url,port,"GET",listener);
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * This is the WebSocketRequest constructor
     *
     * @param url Required
     * @param port Required
     * @param listener Required
     * @param context Required
     * @throws Exception
     */
    public WebSocketRequest(String url,int port,HttpRequestEventListener listener,String context) throws Exception{
        super(url,port,"GET",listener,context);
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * This is the WebSocketRequest connect method
     *
     * @throws IOException
     * @throws NIOException
     */
    @Override
    public void connect() throws IOException,NIOException {
        // Uses a connect timeout of 20000, passed on to the selector pool.
        connect(20000);
    }
    
     /**
     * This is the WebSocketRequest connect method
     *
     * @param timeout
     * @throws IOException
     * @throws NIOException
     */
    @Override
    synchronized public void connect(long timeout) throws IOException,NIOException {
        // The method is synchronized, so two threads can't both pass this check; a second connect
        // on the same request throws.
        if (isConnectInvoked == true) {
           logger.log(Level.SEVERE, "Connect already triggered :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}",new Object[]{reqid, this, host, port, statsUri, context});
           throw new NIOException("Connect already triggered");
        }
        isConnectInvoked = true;
        if(NioConfManager.isWsDebugLogsEnabled()){
            logger.log(Level.INFO, "NIO DEBUG --> Connect invoked in WebSocket Request :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}",new Object[]{reqid, this, host, port, statsUri, context});
        }
        
        addHeader("Upgrade", "websocket");
        addHeader("Connection", "Upgrade");
        addHeader("Sec-WebSocket-Version", String.valueOf(VERSION));
        // 16 random bytes encode to a 24-character Base64 key, as RFC 6455 asks of the client
        // nonce.
        addHeader("Sec-WebSocket-Key", NIOBase64.encodeByte(getRandomBytes(16)), false);
        // This is only an offer; parseResponse enables compression only if the 101 reply names
        // permessage-deflate.
        if(tryCompression) {
            addHeader("Sec-Websocket-Extensions", "permessage-deflate");
        }
        // From here on, setPongTimeoutInterval refuses changes.
        isWebsocketConnection = true;
        
        createRequestWrapper();
        // Selector pools are looked up by the port given to the constructor, so a port without an
        // initialized pool fails here before any socket work.
        SelectorPool sp=SelectorPoolFactory.getInstance(port);
        if (sp == null) {
            throw new IOException("Port Not Initialized");
        }
        // Connects to hostServerName and connectport, which may differ from host and port; the
        // HTTPS label selects the SSL path.
        sp.connect(hostServerName,connectport, isSSL ? "HTTPS" : "HTTP",this, timeout, sendbuffersize, receiveBufferSize);
        statReports.put("inittime",System.currentTimeMillis());
    }
    
     /**
     * This is the WebSocketRequest setPingInterval method
     *
     * @param seconds
     */
    public void setPingInterval(int seconds) {
        // Seconds become milliseconds, so 30 gives 30000. parseResponse schedules the first ping
        // only when this is not -1 at upgrade time.
        ping_interval = seconds * 1000;
    }
    
    /**
     * This is the WebSocketRequest setPongTimeoutInterval method
     *
     * @param seconds
     * @throws NIOException
     */
    public void setPongTimeoutInterval(int seconds) throws NIOException {
        // Seconds become milliseconds. Once connect has set isWebsocketConnection, the value can
        // no longer be changed.
        if (!this.isWebsocketConnection) {
            pongTimeoutInternal = seconds * 1000;
        } else {
            throw new NIOException("Can't able to change the conf pongTimeoutInternal in runtime");
        }
    }
    
   /**
    * This is the WebSocketRequest readData method
    *
    * @param key
    * @throws IOException
    * @throws CancelledKeyException
    */
    @Override
    public void readData(SelectionKey key) throws IOException,CancelledKeyException {
        // The whole read runs under lock, the monitor that write and close also use, so frame
        // state is not changed by a write or close running at the same time.
        synchronized(lock) {
            if(!statReports.containsKey("readinittime")) {
                statReports.put("readinittime",System.currentTimeMillis());
            }
            // Keeps the first selection key, which close later passes to NIOCommonUtil.safeClose.
            if (this.key == null) {
                this.key = key;
            }
            int count=-1;
            long socketInTime=System.currentTimeMillis();
            try{
                if(isSSL) {
                    // With SSL, data is read only after the handshake step reports it is done, and
                    // the decrypted data buffer replaces byteBuffer.
                    if(ssl.doHandshake(key)){
                        count=ssl.read();
                        byteBuffer=ssl.getDataBuffer();
                    }
                } else{
                    count = ((SocketChannel) key.channel()).read(byteBuffer);
                    NIOCommonUtil.addMIReadStats(count,connectport);
                }
            } finally{
                  if(statsObj!=null){
                     statsObj.addWSReadWriteStats("ws_socket_read", context, statsUri, (System.currentTimeMillis()-socketInTime));
                  }
            }
            bytesRead+=count;
            statReports.put("bytesread",bytesRead);
            statReports.put("lastreadtime",System.currentTimeMillis());
            if(count > 0) {
                zeroReadCount=0;
                // bytesRead is the running total for the connection. With a limit of 1000000, the
                // read that takes the total past it closes the connection and dispatches -5 with
                // 102.
                if(wsreadlimit > 0 && bytesRead > wsreadlimit){
                    logger.log(Level.INFO,"MAX WS ReadLimit Reached : bytes read so far : {0}, readlimit : [1], URL : {2}", new Object[]{bytesRead,wsreadlimit,url});
                    close();
                    ContextManager.processEventDispatcher(context, this, -5, 102);
                    return;
                }
				// Frames are parsed only after the upgrade; before it, this branch only asks for
				// more reading.
				if(isHeaderComplete(byteBuffer) && isWSUpgraded) {
                                                                                     
	                                // Any incoming data counts as activity for the heartbeat.
	                                updateRequestHeartBeat();
	                                // pendingcount starts as the byte count of this read and drops
	                                // by each payload delivered; it sizes the copy into a partly
	                                // filled payload buffer further down.
	                                int pendingcount=count;
						// Leftover header bytes from the last read go first. For example, 3 saved
						// bytes and 100 new ones give a 103-byte buffer, or one of the old
						// capacity if that is larger, then flipped for reading.
						if( remBB!=null && remBB.length > 0)
						{
							int inHandData = remBB.length + byteBuffer.limit();
							ByteBuffer tmpBB = ByteBuffer.allocate( inHandData > byteBuffer.capacity() ? inHandData : byteBuffer.capacity());
							tmpBB.put(this.remBB);
							tmpBB.put(this.byteBuffer);
							byteBuffer = tmpBB;
							remBB = null;
							tmpBB = null;
							byteBuffer.flip();
						}
	                        // One read may hold several frames, or the end of one frame and the
	                        // start of the next. Each pass handles one frame header or continues a
	                        // partial payload.
	                        while(true) { // to support multiple frame read at a time
	                            // A null wsdataBuffer means no payload is half read, so the next
	                            // bytes start a new frame header.
	                            if(wsdataBuffer==null){
										try
				                        {
				                            rf=getReadFrame(byteBuffer);
				                        }catch (NIOException wex) {
				                           // getReadFrame moves the position only on success, so
				                           // the remaining bytes still begin at the frame header.
				                           // They are saved in remBB and joined to the next read.
				                           if(this.byteBuffer.remaining() > 0)
				                           {
					                           // b'cos possibly incomplete ws header
					                           // copy the remaining data and use it in next iteration 
					                           remBB = new byte[byteBuffer.remaining()];
					                           byteBuffer.get(remBB);
					                        }
					                        
										    changeInterestOps(SelectionKey.OP_READ);
										    clearBuffer(byteBuffer);
										    return;
										}
	                            
	                                    // A close frame ends the connection at once, and its
	                                    // payload is not read.
	                                    if(rf.isCloseFrame()) {
	                                        close();
	                                        ContextManager.processEventDispatcher(context, this, -4);
	                                        statReports.put("framesread",++readFramesCounter);
	                                        return;
	                                    } else if(rf.isPongFrame()){
	                                        // The pong payload is copied straight out of
	                                        // byteBuffer, using the size from its header.
	                                        byte[] wsresponse;
	                                        if(rf.getPayloadSize() > 0) {
	                                            wsresponse=new byte[rf.getPayloadSize()];
	                                            byteBuffer.get(wsresponse);
	                                        }
	                                        else {
	                                            wsresponse=new byte[0];
	                                        }
	                                        // A pong allows the next tracked ping and removes the
	                                        // pending pong expiry; its payload then goes out with
	                                        // event 9.
	                                        isPongReceivedForLastPing = true;
	                                        if (pongTimeoutInternal != -1) {
	                                            PongTimeOutListener.TRACKER.remove(pongExpireTime, WebSocketRequest.this);
	                                        }
	                                        ContextManager.processEventDispatcher(context, this, 9, wsresponse);
	                                        continue;
	                                    } else if(rf.isPingFrame()){
	                                        // Pings are answered at once with a pong carrying the
	                                        // same payload, and no event is dispatched.
	                                        if(rf.getPayloadSize() > 0) {
	                                            byte[] wsresponse=new byte[rf.getPayloadSize()];
	                                            byteBuffer.get(wsresponse);
	                                            sendPongFrame(wsresponse);
	                                            continue;
	                                        } else {
	                                            sendPongFrame();
	                                            continue;
	                                        }
	                                    }
	                                    int plsize=rf.getPayloadSize();
	                                    // A payload larger than maxdataperwsread closes the
	                                    // connection and dispatches -5 with 103, before any buffer
	                                    // is allocated for it.
	                                    if(maxdataperwsread > 0 && plsize > maxdataperwsread){
	                                        logger.log(Level.INFO,"HEAVYREAD : payloadSize : {0}, maxdataperwsread : {1}", new Object[]{plsize,maxdataperwsread});
	                                        close();
	                                        ContextManager.processEventDispatcher(context, this, -5, 103);
	                                        return;
	                                    } else if(plsize<0){
	                                        close();
	                                        ContextManager.processEventDispatcher(context, this, -4);
	                                        return;
	                                    } else if(plsize==0){
	                                        if(continuationBuffer != null)
	                                        {
	                                            onFramePayload(new byte[0]);
	                                        }
	                                        else if(this.notifyEmptyFrame)
	                                        {
	                                            this.response.addChunk("".getBytes("UTF-8"));
	                                            ContextManager.processEventDispatcher(context, this, 3);
	                                        }
	                                        continue;
	                                    }
	                                    // The payload buffer is sized to the full payload, and
	                                    // clen is how much of it this read holds. A 500-byte
	                                    // payload with 200 bytes left in byteBuffer copies 200 now
	                                    // and the rest on later reads.
	                                    wsdataBuffer=ByteBuffer.allocate(plsize);
	                                    int clen=plsize;
	                                    if(this.byteBuffer.remaining()<plsize){
	                                        clen=this.byteBuffer.remaining();
	                                    }
	                                    if(clen>0){
	                                        byte[] wsresponse=new byte[clen];
	                                        this.byteBuffer.get(wsresponse);
	                                        wsdataBuffer.put(wsresponse);
	                                        // The whole payload was here, so it is delivered, and
	                                        // the loop continues if another frame follows in the
	                                        // same read.
	                                        if(clen==plsize) {
	                                            wsresponse = onFramePayload(wsresponse);
	                                            rf=null;
	                                            changeInterestOps(SelectionKey.OP_READ);  // This for reading the next frame.
	                                            int chunkDatalen = wsresponse.length;
	                                            pendingcount=pendingcount-chunkDatalen;
	                                            wsresponse=null;
	                                            wsdataBuffer=null;
	                                            if(this.byteBuffer.hasRemaining()){
	                                                continue;
	                                            }
	                                        } else{
	                                            changeInterestOps(SelectionKey.OP_READ);  // This for reading the remaining frames.
	                                        }
	                                    }else {
	                                        changeInterestOps(SelectionKey.OP_READ);
	                                    }
	                            }
                                                                   
	                            // With nothing left in this read, a partial payload waits in
	                            // wsdataBuffer for the next call.
	                            if(!this.byteBuffer.hasRemaining()){
	                                changeInterestOps(SelectionKey.OP_READ);
	                                clearBuffer(byteBuffer);
	                                return;
	                            } else if((wsdataBuffer.limit() - wsdataBuffer.position()) > pendingcount){
	                                byte[] data=new byte[pendingcount];
	                                this.byteBuffer.get(data);
	                                wsdataBuffer.put(data);
	                                data=null;
	                                clearBuffer(byteBuffer);
	                                changeInterestOps(SelectionKey.OP_READ);
	                                return;
	                            } else{
	                                byte[] data=new byte[wsdataBuffer.limit() - wsdataBuffer.position()];
	                                this.byteBuffer.get(data);
	                                wsdataBuffer.put(data);
	                                int dataLen = data.length;
	                                byte[] wsData = new byte[wsdataBuffer.limit()];
	                                wsdataBuffer.flip();
	                                wsdataBuffer.get(wsData);
	                                onFramePayload(wsData);
	                                rf=null;
	                                wsData=null;
	                                wsdataBuffer=null;
	                                changeInterestOps(SelectionKey.OP_READ);
	                                pendingcount=pendingcount-dataLen;
	                                data=null;
	                            }
	                        }
                    } else {
                        // Before the upgrade, or while isHeaderComplete is false, only read
                        // interest is renewed.
                        changeInterestOps(SelectionKey.OP_READ);
                    }
            } else if(count<0) {
                // End of stream is reported to the caller as an IOException.
                throw new IOException("Read -1");
            }
            else if(count==0){
                // Empty reads are counted: more than maxZeroReadCount in a row ends the read with
                // an IOException, and any read with data resets the count.
                zeroReadCount++;
                changeInterestOps(SelectionKey.OP_READ);
                if(zeroReadCount > maxZeroReadCount) {
                    throw new IOException("Key Read Count = 0 : Max Crossed");
                }
            }
        }
    }

    /**
     * Takes the whole payload of one data frame. A frame without FIN is kept until the final
     * frame of its message, which then goes to the listener whole (inflated when compressed).
     * Returns the frame's own payload.
     */
    private byte[] onFramePayload(byte[] payload) throws IOException {
        // Fragments of 10, 6 and 4 bytes, the last one with FIN, build a 20-byte buffer and then a
        // single 20-byte message.
        if(!rf.isLastFrame() || continuationBuffer != null) {
            if(continuationBuffer == null) {
                continuationBuffer = ByteBuffer.allocate(payload.length);
                continuationCompressed = rf.isFrameCompressed();
            } else {
                // Each fragment reallocates the buffer to exactly the old content plus the new
                // payload, so its backing array is always full.
                ByteBuffer newBB = ByteBuffer.allocate(continuationBuffer.position() + payload.length);
                continuationBuffer.flip();
                newBB.put(continuationBuffer);
                continuationBuffer = newBB;
            }
            continuationBuffer.put(payload);
            // A non-final fragment returns here without dispatching anything.
            if(!rf.isLastFrame()) {
                return payload;
            }
        }
        // isValidFrame needs FIN and a text, binary or continuation opcode; a final continuation
        // frame passes as opcode 0.
        if(rf.isValidFrame()) {
            statReports.put("framesread",++readFramesCounter);
            byte[] message = payload;
            boolean compressed = rf.isFrameCompressed();
            if(continuationBuffer != null) {
                // Because of the exact sizing above, array() holds exactly the message bytes.
                message = continuationBuffer.array();
                compressed = continuationCompressed;
                continuationBuffer = null;
            }
            try {
                if(compressed) {
                    // Inflation runs once over the whole message, because permessage-deflate
                    // compresses messages rather than single frames.
                    message = inflate(message);
                }
            } catch(DataFormatException dfe) {
                throw new IOException("Websocket Decompression Error : "+dfe.getMessage());
            }
            response.addChunk(message);
            ContextManager.processEventDispatcher(context, this, 3);
        }
        // The frame's own payload is returned so readData can subtract its length from
        // pendingcount.
        return payload;
    }
   
    /**		
              * Reads ws frame header (minimum 2 bytes) and payload length info(2 to 8 bytes optional) in the below prescribed order.
              *                                   ------RH------   --PH--
              * 0                               1 2 3 4 5 6 7 8  9 0 1 2 3 4 5 6 7
              +-+-+-+-+-------+-+-------------+-------------------------------+
              |F|R|R|R| opcode|M| Payload len |    Extended payload length    |
              |I|S|S|S|  (4)  |A|     (7)     |             (16/64)           |
              |N|V|V|V|       |S|             |   (if payload len==126/127)   |
              | |1|2|3|       |K|             |                               |
              +-+-+-+-+-------+-+-------------+ - - - - - - - - - - - - - - - +

              */
             public ReadFrame getReadFrame(ByteBuffer bb) throws NIOException,IOException {
                 // All reads use absolute indexes from the current position, and the position
                 // moves only at the end, so a failed call leaves the buffer as it was.
                 int i=bb.position();
                 int payloadSize = -1;
                 boolean finSet = true;
                 int opcode = OPCODE_CONTINUATION;
                 // NIOException means the header is not complete yet; readData keeps the bytes and
                 // waits for more.
                 if(bb.remaining()==0) {
                     throw new NIOException("Insufficient Data");
                 }
                 byte header=bb.get(i);
                 i+=1;
                 // finSet and fin both hold bit 7, FIN, and opcode is the low four bits.
                 finSet = ((header>> 7) & 1) == 1;
                 opcode = header & 15;
                 boolean isCompressed = false;
                 boolean fin=(header&0x80)!=0;
                 boolean rsv1=(header&0x40)!=0;
                 // Bit 3 of the byte is set for control opcodes 8 to 15, which this check never
                 // treats as compressed.
                 boolean ctrl=(header&0x08)!=0;
                 if(!ctrl && rsv1) { // RSV1 marks the first frame of a compressed message
                     if(isCompressionEnabled == false) {
                         throw new IOException("Websocket Invalid read frame : Compressed data on Uncompressed Stream");
                     }
                     isCompressed = true;
                 }
                 // A close frame returns before its length byte is read, so its payload size stays
                 // at -1.
                 if(opcode == OPCODE_CLOSE) {
                     ReadFrame rf=new ReadFrame(opcode);
                     return rf;
                 }
                 // The counts are from the frame start: 2 bytes for the basic header, 4 with a
                 // 16-bit length and 10 with a 64-bit length.
                 if(bb.remaining()<2) {
                     throw new NIOException("Insufficient Data");
                 }
                 // The whole second byte is read, mask bit included, so an unmasked server frame
                 // gives 0 to 127 here. With the mask bit set the byte is negative and none of the
                 // cases match.
                 byte plen=bb.get(i);// payload + maskbit
                 i+=1;
                 if(plen>0 && plen<126){
                     payloadSize=plen;
                 } else if(plen==126) { // the next 2 bytes valued payloadsize
                     if(bb.remaining()<4) {
                         throw new NIOException("Insufficient Data");
                     }
                     // For example, length bytes 0x01 and 0x2C give 300.
                     payloadSize=(bb.get(i)&0xff)<<8|(bb.get(i+1)&0xff);
                     i+=2;
                 } else if(plen==127) { // the next 8 bytes valued payloadsize
                     if(bb.remaining()<10) {
                         throw new NIOException("Insufficient Data");
                     }
                     // The eight length bytes are shifted into an int, most significant byte
                     // first.
                     payloadSize=(bb.get(i)&0xff)<<8|(bb.get(i+1)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+2)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+3)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+4)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+5)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+6)&0xff);
                     payloadSize=payloadSize<<8|(bb.get(i+7)&0xff);
                     i+=8;
                 } 
                 // Zero, and the -1 left when no case matched, both become 0.
                 if(payloadSize<1) {
                     payloadSize=0;
                 }
                 bb.position(i);
                 ReadFrame rf=new ReadFrame(opcode,payloadSize,finSet,isCompressed,fin);
                 return rf;
             }
             
             /**
              * Holds one parsed frame header. The one-argument constructor is used only for close
              * frames and leaves payloadSize at -1.
              */
             class ReadFrame {
                 private int payloadSize=-1;
                 private int opcode = OPCODE_CONTINUATION;
                 private boolean finSet = true;
                 private boolean isCompressed = false;
                 private boolean fin = false;
                 
                 public  ReadFrame(int opcode){
                     this.opcode=opcode;
                 }
                 
                 public  ReadFrame(int opcode,int payloadSize,boolean finSet,boolean isCompressed,boolean fin){
                     this.payloadSize=payloadSize;
                     this.opcode = opcode;
                     this.finSet = finSet;
                     this.isCompressed = isCompressed;
                     this.fin = fin;
                 }
                 
                 public int getPayloadSize(){
                     return this.payloadSize;
                 }
                 
                 /**
                  * Only a final text, binary or continuation frame counts; onFramePayload
                  * dispatches a message only when this is true.
                  */
                 public boolean isValidFrame(){
                     return this.fin && (  this.opcode == OPCODE_TEXT || this.opcode == OPCODE_BINARY || this.opcode == OPCODE_CONTINUATION);
                 }
                 
                 public boolean isCloseFrame(){
                     return this.opcode == OPCODE_CLOSE;
                 }
                 
                 public boolean isContinuationFrame(){
                     return this.opcode == OPCODE_CONTINUATION;
                 }
                 
                 public boolean isFrameCompressed() {
                     return this.isCompressed;
                 }
                 
                 public boolean isLastFrame() {
                     return this.fin;
                 }
                 
                 public boolean isPongFrame() {
                     return this.opcode == OPCODE_PONG;
                 }
                 
                 public boolean isPingFrame() {
                     return this.opcode == OPCODE_PING;
                 }
             }
             
   /**
    * This is the method to handle the upgrading protocol from HTTP to WebSocket.
    *
    * @param bb    Required
    * @throws IOException
    */
    @Override
    public void parseResponse(ByteBuffer bb) throws IOException{
        // Runs only until headerread is set, so later calls do nothing.
        if(!headerread) {
            bb.flip();
            // Only the first headerLength bytes are parsed; any frame bytes after them stay in bb.
            byte[] headerData=new byte[headerLength];
            bb.get(headerData);
            
			// parse only data until headerfinished position
			
            BufferedReader br = new BufferedReader(new StringReader(new String(headerData)));
            // For "HTTP/1.1 101 Switching Protocols" the code is "101", and the message is the
            // rest of the line from index 8 + 3 + 2 = 13, which gives "Switching Protocols" with
            // its spaces kept.
            String line = br.readLine();//first line
            String tokens[] = line.split(" ");
            String responsecode=tokens[1];
            String responsestatusmsg=tokens.length>=3 ? tokens[2] : "";
            if(tokens.length>=3){
                responsestatusmsg=line.substring(tokens[0].length()+ responsecode.length()+2,line.length());
            }
            response.setResponseCode(responsecode);
            response.setResponseMessage(responsestatusmsg);
            while((line=br.readLine())!=null && !line.equals("")) {
                // Header names are lowercased so the checks below can use lowercase names; a line
                // without ": " is logged and skipped.
                tokens=line.split(": ",2);
                if(tokens.length==2){
                    response.addHeader(tokens[0].toLowerCase(),tokens[1]);
                } else{
                    logger.log(Level.INFO, "MALFORMWRONGHEADER {0}", new Object[]{line});
                }
            }
            
            // A reply to a proxy CONNECT opens the tunnel, and an HTTPS target gets an SSLWrapper
            // on the same channel. Returning here leaves headerread false, so the upgrade reply
            // that comes through the tunnel is parsed by this method again.
            if(isProxyConnectRequest) {
                requestComplete = true;
                ContextManager.processEventDispatcher(context, this, 3, true);
                if(isHttps()) {
                    isSSL = true;
                    ssl = new SSLWrapper(sc,this.getHost(),null,connectport, appSize, netSize);
                }
                isProxyConnectRequest = false;
                isWSUpgraded=true;
                return;
            }
            
            // The upgrade is accepted only for status 101, with Upgrade equal to websocket
            // ignoring case and Connection equal to upgrade after lowercasing.
            if(responsecode.equals("101" ) && response.getResponseHeader("upgrade")!=null && response.getResponseHeader("upgrade").equalsIgnoreCase("websocket") && response.getResponseHeader("connection")!=null   && response.getResponseHeader("connection").toLowerCase().equals("upgrade")) {
                headerData=null;
                statReports.put("upgradedtime",System.currentTimeMillis());
                isWSUpgraded=true;
                // Compression is used only when the server returns exactly permessage-deflate,
                // trimmed and ignoring case, so a value with parameters leaves it off. Nowrap
                // means raw deflate data with no zlib header.
                if(response.getResponseHeader("sec-websocket-extensions")!=null && response.getResponseHeader("sec-websocket-extensions").trim().equalsIgnoreCase("permessage-deflate")) {
                    isCompressionEnabled = true;
                    inflater = new Inflater(true);
                    deflater = new Deflater(Deflater.BEST_COMPRESSION,true);
                }
                response.prepareWSResponseQueue();
                response.setResponseChunkQueueLimit(-1);
                // The first automatic ping is scheduled from the upgrade time; doPing reschedules
                // each later one.
                if(ping_interval != -1){
                    pingExpireTime = System.currentTimeMillis()+ping_interval;
                    PingTimeOutListener.TRACKER.touch(pingExpireTime, this);
                }
                // Once upgraded, the connection no longer has to answer within the read timeout.
                ReadTimeOutListener.TRACKER.remove(this.reqid, this.readexpiretime,this);
                ContextManager.processEventDispatcher(context, this, 10, true);
                try {
                    // Flushes messages written before the upgrade. Those frames were built while
                    // isCompressionEnabled was still false, so they go out uncompressed.
                    writeWSDataFromQueue();
                } catch(Exception ex) {
                    close();
                    logger.log(Level.SEVERE, "Exception while writting data in socket :: uri:"+uri+", host:"+host+", context:"+context, ex);
                    throw new IOException("Write Failure : "+ex.getMessage());
                }
            }else {
                // Any other reply dispatches -1 and closes the connection.
                ContextManager.processEventDispatcher(context, this, -1, true);
                close();
            }
        }
        headerread = true;
    }
    
       /**
        * This is the write method for WebSocketRequest
        *
        * @param msg Required
        * @throws IOException
        */
    public void write(String msg) throws IOException,NIOException {
	    // The text becomes a masked text frame built right away. The queue is flushed in this call
	    // only after the upgrade; before it, parseResponse flushes the queue.
	    long writeInTime =System.currentTimeMillis();
	    try{
	        synchronized(lock) {
	            if(closed)
	            {
	                throw new IOException("Connection isn't alive");
	            }
	            writeInProgress = true;
	            try
	            {
	               // A frame that can't be built fails the call without closing the connection.
	               writeQueue.add(new WriteFrame(OPCODE_TEXT, msg));
	            }catch(NIOCommunicationException wcex) {
	                throw new IOException("Write Failure");
	            }
	            if(isWSUpgraded) {
	                try {
	                    writeWSDataFromQueue();
	                }catch(NIOException nioex) {
	                    logger.log(Level.SEVERE, "Exception while writting text data in socket :: uri:"+uri+", host:"+host+", context:"+context+", queueSize:"+writeQueue.size(), nioex);
	                    close();
	                    throw nioex;
	                }catch(Exception ex) {
	                    logger.log(Level.SEVERE, "Exception while writting text data in socket :: uri:"+uri+", host:"+host+", context:"+context+", queueSize:"+writeQueue.size(), ex);
	                    close();
	                    throw new IOException("Connection isn't alive");
	                }
	            }
	        }
	    }finally{
		    // Cleared even when the call fails.
		    writeInProgress = false;
		    if(statsObj!=null){
	             statsObj.addWSReadWriteStats("ws_write_str", context, statsUri,(System.currentTimeMillis()-writeInTime));
		    }
	    }
    }
    
    /**
     * This is the method for writing bytes.
     *
     * @param msg   Required
     * @throws IOException
     */
    public void write(byte[] msg) throws IOException,NIOException {
	    // Follows the same path as the text form, but builds a binary frame.
	    long writeInTime = System.currentTimeMillis();
	    try{
	        synchronized(lock) {
	            if(closed)
	            {
	                throw new IOException("Connection isn't alive");
	            }
	            writeInProgress = true;
	            try
	            {
	            writeQueue.add(new WriteFrame(OPCODE_BINARY, msg));
	            }catch(NIOCommunicationException wcex) {
	                throw new IOException("Write Failure");
	            }
	            if(isWSUpgraded) {
	                try {
	                    writeWSDataFromQueue();
	                }catch(NIOException nioex) {
	                    logger.log(Level.SEVERE, "Exception while writting text data in socket :: uri:"+uri+", host:"+host+", context:"+context+", queueSize:"+writeQueue.size(), nioex);
	                    close();
	                    throw nioex;
	                }catch(Exception ex) {
	                    logger.log(Level.SEVERE, "Exception while writting text data in socket :: uri:"+uri+", host:"+host+", context:"+context+", queueSize:"+writeQueue.size(), ex);
	                    close();
	                    throw new IOException("Connection isn't alive");
	                }
	            }
	        }
	    }finally{
		    writeInProgress = false;
		    if(statsObj!=null){
	             statsObj.addWSReadWriteStats("ws_write_bytes", context, statsUri,(System.currentTimeMillis()-writeInTime));
		    }
	    }
    }
    
    
    public boolean isWriteInProgress(){
	    return writeInProgress;
   }
    /**
     * Drains the queue under lock. A failure stops the loop and leaves later frames queued, and
     * every caller then closes the connection.
     */
    private void writeWSDataFromQueue() throws Exception {
        synchronized(lock) {
                WriteFrame frame=null;
                while((frame=writeQueue.poll())!=null) {
                    writeWSData(frame);
                }
            }
    }
    
       
    /**
     * This is the close method for WebSocketRequest
     *
     */
    @Override
    public void close() {
        // Exceptions inside close are logged, not thrown.
        try {
        if(NioConfManager.isWsDebugLogsEnabled()){
           logger.log(Level.INFO, "NIO DEBUG --> CLOSED invoked in WebSocket Request :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}, isAlreadyClosed:{6}",new Object[]{reqid, this, host, port, statsUri, context, closed});
        }
        
        // closed is checked without the lock for a quick return, then again under it, so only one
        // caller runs the cleanup.
        if(closed){
            logger.log(Level.FINE,"Connection already closed.");
            return;
        }
        synchronized(lock) {
		    if(closed) {
		        logger.log(Level.FINE, "Connection already closed.");
		        return;
		    }
		    closed=true;
		    
		    if(NioConfManager.isWsDebugLogsEnabled()){
                logger.log(Level.INFO, "NIO DEBUG --> WebSocket Request connection CLOSED :: reqid:{0}, hashcode:{1}, host:{2}, port:{3}, uri:{4}, context:{5}",new Object[]{reqid, this, host, port, statsUri, context});
            }
		    // Releases the native compression state; the flag is then cleared so no later frame is
		    // built compressed.
		    try {
                if(inflater != null) {
                    inflater.end();
                }
            } catch(Exception e) {
            }
            try {
                if(deflater != null) {
                    deflater.end();
                }
            } catch(Exception e) {
            }
		    isCompressionEnabled = false;
		    // The heartbeat entry is removed by its expiry time, last activity plus the idle
		    // limit, which is how updateRequestHeartBeat registered it.
		    if(heartBeatMaxIdleTime > 0) {
                WSHeartBeatTimeOutListener.TRACKER.remove(lastReqHeartBeatTime+heartBeatMaxIdleTime, this);
                heartBeatMaxIdleTime = -1;
            }
		    // Errors from sending the close frame are ignored, so the rest of the cleanup still
		    // runs.
		    try {
		        writeWSData(new WriteFrame(OPCODE_CLOSE,""));
		    }
		    catch(Exception e) {}
		    // Ping, pong and read-timeout entries are removed by their expiry times.
		    PingTimeOutListener.TRACKER.remove(pingExpireTime, this);
		    PongTimeOutListener.TRACKER.remove(pongExpireTime, this);
                    try
                    {
				 ReadTimeOutListener.TRACKER.remove(reqid, readexpiretime, this);
			}catch(Exception e) {
			}
		    try {
		        if(isSSL) {
		            ssl.close();
		        }
		    }
		    catch(Exception ex) {
		        logger.log(Level.FINE,"Exception in ssl close : ",ex);
		    }
		    NIOCommonUtil.safeClose(key);
		    statReports.put("closetime",System.currentTimeMillis());
        }
                       
    	}catch(Exception ex) {
                    logger.log(Level.INFO,"Exception in Websocket close : "+this,ex);
                }
    }
    
    /**
     * This is the method for setting notifyEmptyFrame
     *
     * @param status   Required
     */
    public void setNotifyEmptyFrame(boolean status) {
        this.notifyEmptyFrame = status;
    }
    
    /**
     * This is the method to invoke ping frame
     *
     * @param sendPingFrame   Required
     */
    public void invokePingFrame(boolean sendPingFrame) {
        this.sendPingFrame = sendPingFrame;
    }
    
    /**
     * This is the method to set ping message
     *
     * @param pingMessage   Required
     */
    public void setPingMessage(String pingMessage) {
        this.pingMessage = pingMessage;
    }
    
    /**
     * This is the method to write the ping message
     */
    @Override
    public void doPing() {
        // Runs under the lock, so a ping frame doesn't interleave with a data frame being written.
        synchronized(lock) {
            try{
                if(closed) {
                    return;
                }
                // The next ping is scheduled before the checks below, so a skipped ping still
                // keeps the cycle going.
                lastpingtime=System.currentTimeMillis();
                pingExpireTime = lastpingtime+ping_interval;
                PingTimeOutListener.TRACKER.touch(pingExpireTime, this);
                // With the discard option on, a connection that wrote within the last interval
                // gets no ping. An interval of 30000 with a write 10000 ms ago skips this round.
                if(NioConfManager.isDiscardPingInActiveConnection() && (System.currentTimeMillis()- lastwritetime) < ping_interval){
                    return;
                }
                try {
                    // With sendPingFrame false, pingMessage goes out as a plain text frame, and
                    // pong tracking applies only to real ping frames.
                    if(sendPingFrame) {
                        if (pongTimeoutInternal!=-1) {
                            // While a pong is still due, further pings are skipped rather than
                            // stacked up.
                            if (isPongReceivedForLastPing == false) {
                                logger.log(Level.INFO, "[PING IGNORED] There has been no pong response to the last ping :: {0}", new Object[]{this});
                                return;
                            }
                            isPongReceivedForLastPing = false;
                            pongExpireTime = System.currentTimeMillis()+pongTimeoutInternal;
                            PongTimeOutListener.TRACKER.touch(pongExpireTime, this);
                        }
                        // Event 8 is dispatched only after a successful send; a failed send closes
                        // the connection.
                        directWrite(OPCODE_PING, pingMessage);
                    } else {
                        directWrite(OPCODE_TEXT, pingMessage);
                    }
                    ContextManager.processEventDispatcher(context, this, 8);
                }catch(Exception ex) {
                    close();
                    logger.log(Level.INFO,"Exception in write ping data : "+this+", URL : "+url,ex);
                    return;
                }
            }catch(Exception ex) {
                logger.log(Level.INFO,"Exception in doPing : "+this+", URL : "+url,ex);
                return ;
            }
        }
    }
    
    /**
     * This is the method to send custom ping
     *
     * @param pingData   Required
     * @throws Exception
     */
    public void doCustomPing(String pingData) throws Exception {
        // Allowed only while automatic pings are off. A null pingData sends pingMessage, and no
        // pong expiry is tracked for these pings.
        if (this.ping_interval != -1) {
            throw new Exception("Disable setPingInterval to send custom ping.");
        }
        synchronized(lock) {
            // Before the upgrade the ping is dropped with a log line instead of being queued.
            if (isWSUpgraded == false) {
                logger.log(Level.INFO, "Connection yet to upgrade...Ignoring doCustomPing...");
                return;
            }
            if (pingData == null) {
                directWrite(OPCODE_PING, pingMessage);
            } else {
                directWrite(OPCODE_PING, pingData);
            }
            ContextManager.processEventDispatcher(context, this, 8);
        }
    }

    /**
     * This is the method to write the pong message
     *
     * @throws IOException
     */
    private void sendPongFrame() throws IOException {
        sendPongFrame(null);
    }

    /**
     * This is the method to write the pong message
     *
     * @param msg   Required
     * @throws IOException
     */
    private void sendPongFrame(byte[] msg) throws IOException {
        // Echoes the ping's payload, as RFC 6455 asks of a pong. A failure closes the connection
        // and reaches readData as an IOException.
        synchronized(lock) {
            if(closed) {
                throw new IOException("Connection isn't alive");
            }
            if (isWSUpgraded == false) {
                logger.log(Level.INFO, "Connection yet to upgrade...Ignoring sendPongFrame...");
                return;
            }
            try
            {
                if (msg != null) {
                    directWrite(OPCODE_PONG, msg);
                }else {
                    directWrite(OPCODE_PONG, new byte[0]);
                }
            }catch(Exception wcex) {
                close();
                logger.log(Level.INFO,"Exception in write pong data : ",wcex);
                throw new IOException("Write Failure");
            }
        }
    }
    
    /**
     * This is used internally to write a frame directly without queueing
     *
     * @param opCode      Internal Usage
     * @param msg         Internal Usage
     * @throws IOException
     * @throws Exception
     */
    private void directWrite(int opCode, String msg) throws IOException,Exception {
        // Writes at once without going through writeQueue.
        if(closed) {
            throw new IOException("Connection isn't alive");
        }
        writeWSData(new WriteFrame(opCode, msg));
    }
    
    /**
     * This is used internally to write a frame directly without queueing
     *
     * @param opCodeData      Internal Usage
     * @param msgData            Internal Usage
     * @throws IOException
     * @throws Exception
     */
    private void directWrite(int opCodeData, byte[] msgData) throws IOException,Exception {
        if(closed) {
            throw new IOException("Connection isn't alive");
        }
        writeWSData(new WriteFrame(opCodeData, msgData));
    }
    
    /**
     * This is used internally for write operation
     *
     * @param frame         Required
     * @throws Exception
     */
    public void writeWSData(WriteFrame frame) throws Exception {
        if(frame==null) {
            return;
        }
        synchronized(lock) {
            if(closed) {
                throw new IOException("Connection isn't alive");
            }
            // getBytes is the finished frame: header, mask key and masked payload.
            ByteBuffer writeBB=ByteBuffer.wrap(frame.getBytes());
            int count=0;
            int wcount=0;
            int zeroWriteCount=0;
            int dataSize = frame.getBytes().length;
            long socketInTime=System.currentTimeMillis();
            try{
                // Loops until the whole frame is written; after a partial write the next attempt
                // continues from the buffer's position.
                while(writeBB.hasRemaining()) {
                    wcount=0;
                    // bytesWritten grows only after this frame completes, so the check compares
                    // the total of earlier frames. Passing the limit closes the connection and
                    // dispatches -5 with 101.
                    if(wswritelimit > 0 && bytesWritten > wswritelimit){
                        logger.log(Level.INFO,"MAX WS WriteLimit Reached : bytes written so far : {0}, writelimit : [1], URL : {2}", new Object[]{bytesWritten,wswritelimit,url});
                        close();
                        ContextManager.processEventDispatcher(context, this, -5, 101);
                        return;
                    }
                    if(isSSL) {
                        long writeStartTime=System.currentTimeMillis();
                        wcount=ssl.write(writeBB);
                        if(statsObj!=null){
                            statsObj.addWSReadWriteStats("ws_socket_write", context, statsUri, (System.currentTimeMillis()-writeStartTime));
                        }
                        count+= wcount;
                    } else{
                        long writeStartTime=System.currentTimeMillis();
                        wcount=sc.write(writeBB);
                        if(statsObj!=null){
                            statsObj.addWSReadWriteStats("ws_socket_write", context, statsUri, (System.currentTimeMillis()-writeStartTime));
                        }
                        count+= wcount;
                        NIOCommonUtil.addMIWriteStats(hostServerName, wcount,connectport);
                    }
                    // A zero-byte write retries after sleeping 1 ms, still holding the lock. With
                    // a retry limit of 3, the fourth zero write in a row throws socket busy; any
                    // progress resets the count, and a limit of 0 or less puts no cap on retries.
                    if(wcount==0) {
                        zeroWriteCount++;
                        if(NioConfManager.getMaxWSWriteRetry()>0 && zeroWriteCount>NioConfManager.getMaxWSWriteRetry()) {
                            throw new NIOException("socket busy");
                        }
                        try {Thread.sleep(1);} catch(Exception e){}
                    } else if(wcount>0 && zeroWriteCount>0){
                        zeroWriteCount=0;
                    }
                    lastwritetime=System.currentTimeMillis();
                }
            }finally{
                // Any bytes sent count as heartbeat activity, even if the write then fails.
                if(count > 0) {
                    updateRequestHeartBeat();
                }
                if(statsObj!=null){
                 statsObj.addWSReadWriteStats("ws_complete_write", context, statsUri, (System.currentTimeMillis()-socketInTime));
                 statsObj.addDataSizeDispersionStat(context,host,statsUri,dataSize);
                 statsObj.addDataSizeTimeDispersionStat(context,host,statsUri,(System.currentTimeMillis()-socketInTime));
                }   
            }
            bytesWritten+=count;
            statReports.put("byteswritten",bytesWritten);
            statReports.put("frameswritten",writeFrameCounter);
            statReports.put("lastwrittentime",System.currentTimeMillis());
        }
    }
    
    
    /**
     * This is the method to get last ping time. 
     *
     * @return time in milliseconds
     */
    public long getLastPingTime() {
        return lastpingtime;
    }
    
    /**
     * This is a check method to know whether this object is inactive.
     *
     * @return boolean
     */
    public boolean isInactive(){
        // True when more than five ping intervals have passed since the last ping, for example
        // 150000 ms with an interval of 30000.
        return System.currentTimeMillis()-lastpingtime > ping_interval*5;
    }
    
    /**
     * Checks whether closed or not
     *
     * @return boolean
     */
    @Override
    public boolean isClosed(){
        return closed;
    }
    
    /**
     * This is the WebSocketRequest isWSUpgraded method
     *
     * @return boolean
     */
    public boolean isWSUpgraded(){
        return isWSUpgraded;
    }
    
    /**
     * This is the WebSocketRequest setWSReadLimit method
     *
     * @param readlimit
     */
    public void setWSReadLimit(long readlimit) {
        wsreadlimit=readlimit;
    }
    
    /**
     * This is the WebSocketRequest getWSReadLimit method
     *
     * @return long
     */
    public long getWSReadLimit() {
        return wsreadlimit;
    }
    
     /**
     * This is the WebSocketRequest setWSWriteLimit method
     *
     * @param writelimit
     */
    public void setWSWriteLimit(long writelimit) {
        wswritelimit=writelimit;
    }
    
    /**
     * This is the WebSocketRequest getWSWriteLimit method
     *
     * @return long
     */
    public long getWSWriteLimit() {
        return wswritelimit;
    }
    
     /**
     * This is the WebSocketRequest setMaxDataPerWSRead method
     *
     * @param limit
     */
    public void setMaxDataPerWSRead(int limit) {
        maxdataperwsread=limit;
    }
    /**
     * This is the WebSocketRequest getReports method 
     *
     * @return hashmap
     */
    @Override
    public HashMap getReports(boolean humanReadable) {
        // Counter entries stay numbers, and every other entry is read as a millisecond timestamp
        // and turned into a Date. Without humanReadable, statReports itself is returned.
        HashMap humanReadableStats = new LinkedHashMap();
        if(humanReadable) {
             Iterator it = statReports.entrySet().iterator();
             while(it.hasNext()) {
                   Map.Entry pair = (Map.Entry) it.next();
                   if(pair.getKey()=="handshaketime" || pair.getKey() == "bytesread" || pair.getKey() == "byteswritten" || pair.getKey() == "frameswritten" || pair.getKey() == "framesread") {
                      humanReadableStats.put(pair.getKey(), pair.getValue());
                   }else {
                         humanReadableStats.put(pair.getKey(), new Date(Long.parseLong(pair.getValue().toString())));
                   }
             }
             return humanReadableStats;
       }else {
             return statReports;
       }
	}
   
    /**
     * Inner class for WebSocket writing frame
     *
     */
    class WriteFrame{
        /**
         * Holds the finished bytes of one frame; the constructor does all the building, including
         * compression and masking.
         */
        private byte opcode;
        private byte[] data;
        
        /**
         * This is the inner class constructor for WriteFrame
         *
         * @param opcode    Internal Usage
         * @param strData    Required
         * @throws NIOCommunicationException, IOException
         */
        public WriteFrame(int opcode,String strData) throws NIOCommunicationException, IOException {
            // Frames are masked by default, as a client must mask every frame it sends.
            this(opcode,strData,true);
        }
        /**
         * This is the inner class constructor for WriteFrame
         *
         * @param opcode    Internal Usage
         * @param byteData    Required
         * @throws NIOCommunicationException, IOException
         */
        public WriteFrame(int opcode,byte[] byteData) throws NIOCommunicationException,IOException {
            this(opcode,byteData,true);
        }
        /**
         * This is the inner class constructor for WriteFrame
         *
         * @param opcode    Internal Usage
         * @param strData    Required
         * @param mask    Required
         * @throws NIOCommunicationException, IOException
         */
        public WriteFrame(int opcode,String strData,boolean mask) throws NIOCommunicationException,IOException {
            try{
                this.opcode=(byte)opcode;
                // Text is encoded as UTF-8, and any build failure other than
                // NIOCommunicationException is wrapped in one.
                this.data=prepareFrame(strData.getBytes("UTF-8"),mask);
            }catch(NIOCommunicationException wce){
                throw wce;
            }catch(Exception e) {
                throw new NIOCommunicationException("Unable to prepare write frame [TEXT] : "+e.getMessage());
            }
        }
        /**
         * This is the inner class constructor for WriteFrame
         *
         * @param opcode    Internal Usage
         * @param byteData    Required
         * @param mask    Required
         * @throws NIOCommunicationException, IOException
         */
        public WriteFrame(int opcode,byte[] byteData,boolean mask) throws NIOCommunicationException,IOException {
            try{
                this.opcode=(byte)opcode;
                this.data=prepareFrame(byteData,mask);
            }catch(NIOCommunicationException wce){
                throw wce;
            }catch(Exception e) {
                throw new NIOCommunicationException("Unable to prepare write frame [BINARY] : "+e.getMessage());
            }
        }
        
        /**
         * This is the inner class method to get bytes
         *
         * @return byte[]
         */
        public byte[] getBytes(){
            return this.data;
        }
        /**
         * This is the inner class method to prepare frame
         *
         * @param rawData    Required
         * @param mask    Required
         * @return byte[]
         * @throws NIOCommunicationException, IOException
         */
        private byte[] prepareFrame(byte[] rawData,boolean mask) throws NIOCommunicationException,IOException {
            // Counted when built, so frames that are queued or fail to send are counted too.
            writeFrameCounter++;
            try{
                ByteArrayOutputStream wf=new ByteArrayOutputStream(rawData.length + 10);
                // Data frames get 0xC0, FIN plus RSV1, and a deflated payload; ping and pong stay
                // uncompressed with 0x80, FIN alone. The length encoded below is that of the
                // deflated data.
                if(isCompressionEnabled && !isPingFrame() && !isPongFrame()) {
                    try {
                        wf.write((byte)(0xc0 | opcode));
                        rawData = deflate(rawData);
                    } catch(Exception ex) {
                        logger.log(Level.INFO," Exception ", ex);
                        throw new IOException("Websocket Compression Error : "+ex.getMessage());
                    }
                } else{
                    wf.write((byte)(0x80 | opcode)); //isfin 1, followed by rsv 1,2,3
                }
                int length=rawData.length;
                int lf=0;
                // Under 126 the length fits in the second byte; up to 65535 it is 126 followed by
                // two bytes, and beyond that 127 followed by eight bytes, all big-endian. A masked
                // 300-byte payload gives 0xFE, 0x01, 0x2C.
                if(length<126){
                    lf=length;
                    lf=mask?0x80|lf:lf;
                    wf.write((byte)lf);
                }
                else if(length<=0xffff){
                    lf=126;
                    lf=mask?0x80|lf:lf;
                    wf.write((byte)lf);
                    byte[] b=new byte[2];
                    b[0]=(byte)(length>>>8);
                    b[1]=(byte)(length&0xff);
                    wf.write(b);
                }
                else if(length>0xffff){
                    lf=127;
                    lf=mask?0x80|lf:lf;
                    wf.write((byte)lf);
                    byte[] b=new byte[8];
                    long blength=new Long(length);
                    b[0]=(byte)(blength >>>56);
                    b[1]=(byte)(blength >>>48);
                    b[2]=(byte)(blength >>>40);
                    b[3]=(byte)(blength >>>32);
                    b[4]=(byte)(blength >>>24);
                    b[5]=(byte)(blength >>>16);
                    b[6]=(byte)(blength >>>8);
                    b[7]=(byte)(blength & 0xffL);
                    wf.write(b);
                }
                // Each frame gets a fresh 4-byte key after the length, and payload byte i is XORed
                // with key byte i % 4. The payload is cloned first so the caller's array stays
                // unchanged.
                if(mask){
                    byte[] maskValue=getRandomBytes(4);
                    wf.write(maskValue);
                    rawData = rawData.clone();
                    for(int i=0;i<rawData.length;i++){
                        rawData[i]^=maskValue[i%4];
                    }
                }
                wf.write(rawData);
                return wf.toByteArray();
            }catch(Exception e) {
                throw new NIOCommunicationException("Unable to prepare write frame : "+e.getMessage());
            }
        }
        
        /**
         * This is the inner class method to know whether it is a close frame
         *
         * @return boolean
         */
        public boolean isCloseFrame(){
            return this.opcode==OPCODE_CLOSE;
        }
        
        /**
         * This is the inner class method to know whether it is a ping frame
         *
         * @return boolean
         */
        public boolean isPingFrame(){
            return this.opcode==OPCODE_PING;
        }
        
        /**
         * This is the inner class method to know whether it is a pong frame
         *
         * @return boolean
         */
        public boolean isPongFrame(){
            return this.opcode==OPCODE_PONG;
        }
    }
    
    /**
     * This is the method to get random bytes
     *
     * @param len   Required
     * @return byte[]
     */
    private byte[] getRandomBytes(int len) {
        // Supplies both the handshake key and the frame mask keys.
        byte[] rb=new byte[len];
        random.nextBytes(rb);
        return rb;
    }
    
    /**
     * This is the method to inflate 
     *
     * @param data   Required
     * @return byte[]
     */
    private byte[] inflate(byte[] data) throws IOException,DataFormatException {
        long intime = System.currentTimeMillis();
        int compSize = data.length;
        ByteBuffer bb = ByteBuffer.allocate(data.length+4);
        bb.put(data);
        // permessage-deflate senders drop the 0x00 0x00 0xFF 0xFF tail of each message, so it is
        // appended again before inflating.
        bb.put(new byte[]{0,0,(byte)0xff,-1});
        data=bb.array();
        // The same Inflater serves every message, so back references may reach into earlier
        // messages.
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        int count;
        // inflate returns 0 once the input is used up. The size check runs after each 1024-byte
        // piece, so output can go just past the limit before it throws; onFramePayload turns the
        // DataFormatException into an IOException.
        while((count = inflater.inflate(buffer, 0, buffer.length)) > 0) {
            outputStream.write(buffer, 0, count);
            if(maxdataperwsread > 0 && outputStream.size() > maxdataperwsread) {
                throw new DataFormatException("Inflated data exceeds maxdataperwsread : "+maxdataperwsread);
            }
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        int inflatedSize = output.length;
        if(statsObj!=null) {
            statsObj.updateWSCompressionStats("nio_inflate", compSize, inflatedSize, (System.currentTimeMillis()-intime));
        }
        return output;
    }
    
    /**
     * This is the method to deflate
     *
     * @param data   Required
     * @return byte[]
     */
    private byte[] deflate(byte[] data) throws IOException {
        long intime = System.currentTimeMillis();
        int orgSize = data.length;
        // SYNC_FLUSH ends the output on a byte boundary with the 0x00 0x00 0xFF 0xFF tail, which
        // is the last four bytes cut off below; the receiver adds the tail back.
        deflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        int count;
        // Deflating continues while it produces output. The Deflater is not reset between
        // messages, so later messages may refer to earlier ones.
        while((count = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH)) > 0) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        ByteBuffer bb = ByteBuffer.allocate(output.length-4);
        bb.put(output, 0 , output.length-4);
        output = bb.array();
        int deflatedSize = output.length;
        if(statsObj!=null) {
            statsObj.updateWSCompressionStats("nio_deflate", orgSize, deflatedSize,(System.currentTimeMillis()-intime));
        }
        return output;
    }

	protected void updateRequestHeartBeat(){
		// A negative idle limit turns tracking off.
		if(heartBeatMaxIdleTime < 0) {
		    return;
		}
                // The first call registers an expiry, and later calls move it, at most once per
                // heartbeat ignore time. With an idle limit of 60000 and first activity at 1000,
                // the expiry is 61000; activity at 20000 moves it to 80000 if the ignore time is
                // under 19000.
                boolean update = lastReqHeartBeatTime > 0 ? true:false;
                if(update) {
                    if((System.currentTimeMillis() - lastReqHeartBeatTime) < NioConfManager.getHeartBeatIgnoreTime()) {
                        return;
                    }
                    long prevValue = lastReqHeartBeatTime+heartBeatMaxIdleTime;
                    lastReqHeartBeatTime =System.currentTimeMillis();
                    WSHeartBeatTimeOutListener.TRACKER.update(prevValue, lastReqHeartBeatTime+heartBeatMaxIdleTime, this);
                } else {
                    lastReqHeartBeatTime = System.currentTimeMillis();
                    WSHeartBeatTimeOutListener.TRACKER.touch(lastReqHeartBeatTime+heartBeatMaxIdleTime, this);
		}
	}
        /**
     * This is the method to set WSHeartBeatTime Idleness
     *
     * @param timeInMillis   Required
     */
    public void setHeartBeatInterval(int timeInMillis) {
        // Milliseconds; close removes any registered entry and sets this back to -1.
        this.heartBeatMaxIdleTime = timeInMillis;
    }
    /**
     * This is the method to get WSHeartBeatExpire Time
     *
     * @return long
     */
    public long getWSHeartBeatExpireTime() {
        // Matches the time under which the heartbeat entry is registered and later removed.
        return  lastReqHeartBeatTime+heartBeatMaxIdleTime;
    }
    public long getLastHeartBeatTime() {
	    return this.lastReqHeartBeatTime;
    }
   
    public long getPongExpireTime() {
		return this.pongExpireTime;
	}
}
