/*
 * Runs a fixed pool of selector threads for outgoing non-blocking HTTP connections. The caller
 * must call init once before connect or getDebugInfo. connect opens and configures a socket,
 * starts connecting, and queues the channel on one selector thread, picked round-robin. Each
 * SelectorProcessor thread drains its own queue and registers the channels with its Selector
 * before every select. It then finishes connects, runs the SSL handshake when needed, and hands
 * ready operations to ContextManager.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SelectorPoolImpl extends SelectorPool {
    /**
     * Round-robin index of the selector that gets the next connection; connect wraps it modulo
     * selectorcount.
     */
    private int scnt=0;
    private int selectorcount = 0;
    /**
     * Stays null until init fills one processor per selectorcount.
     */
    public SelectorProcessor[] selectorarr;
    /**
     * Passed to each processor as the select timeout, in milliseconds.
     */
    private int activeselectiontimeout = 1;
    private static Logger logger = Logger.getLogger(SelectorPoolImpl.class.getName());

    public SelectorPoolImpl(int count){
        this.selectorcount=count;
    }

    public SelectorPoolImpl(int count, int timeout){
        this.selectorcount=count;
        this.activeselectiontimeout=timeout;
    }

    /**
     * If Selector.open throws part way through, the exception propagates and the processors
     * already started keep running.
     */
    public void init() throws IOException{
        selectorarr = new SelectorProcessor[selectorcount];
        for (int i=0;i<selectorcount;i++) {
            selectorarr[i] = new SelectorProcessor(Selector.open(), i, activeselectiontimeout);
            selectorarr[i].start();
            System.out.println("Read SelectorProcessor "+i+" Initialized And Started");
        }
        System.out.println("SelectorProcessorPool :: Read SelectorProcessors :: "+scnt+" Initialized");
    }

    /**
     * A buffer size of -1 keeps the socket's default. The connect is non-blocking and usually
     * finishes later, when the processor sees OP_CONNECT. The expiry is absolute: a connecttimeout
     * of 5000 gives now + 5000 ms.
     */
    public void connect(InetAddress ipAddr, int port, String scope, HttpRequest request, long connecttimeout, int sendbuffersize, int receivebuffersize) throws IOException{
        SocketChannel sc=null;
        try{
            sc = SocketChannel.open();
            sc.configureBlocking(false);
            NIOCommonUtil.addMIRegisterPortStats(port,"internal",scope);
            sc.connect(new InetSocketAddress(ipAddr,port));
            if(sendbuffersize!=-1 ){
                sc.socket().setSendBufferSize(sendbuffersize);
            }
            if( receivebuffersize!=-1){
                sc.socket().setReceiveBufferSize(receivebuffersize);
            }
            if (NioConfManager.isTcpNoDelayEnabled()) {
                sc.socket().setTcpNoDelay(true);
            }
            // The request gets its channel and expiry before queuing, because the processor thread
            // reads both when it registers.
            request.setSocketChannel(sc);
            request.setConnectExpireTime(System.currentTimeMillis()+connecttimeout);
            try{
                // register only queues the channel. If the index is out of range, the channel goes
                // to selector 0 instead.
                selectorarr[scnt].register(sc,request,false);
            }catch(ArrayIndexOutOfBoundsException ex){
                selectorarr[0].register(sc,request,false);
            }
            // With selectorcount 3, successive connects use selectors 0, 1, 2, 0 and so on.
            scnt++;
            scnt=scnt%selectorcount;
        }catch(IOException ioe){
            try{
                if(sc!=null && sc.isOpen()){
                    sc.close();
                }
            }catch(Exception e) {}
            throw ioe;
        }
    }

    /**
     * Each selector contributes its thread name, its key set (only when details is true), its key
     * count and its thread state, one per CRLF-ended line, followed by a blank line.
     */
    public String getDebugInfo(boolean details){
        StringBuilder sbuilder = new StringBuilder();
        for(int i=0;i<selectorcount;i++) {
            sbuilder.append(selectorarr[i].getName() + "\r\n");
            if(details){
                sbuilder.append(selectorarr[i].getKeys() + "\r\n");
            }
            sbuilder.append(selectorarr[i].getKeySize() + "\r\n");
            Thread.State state = selectorarr[i].getThreadState();
            sbuilder.append("State - " + state.name() + "\r\n");
            sbuilder.append("\r\n");
        }
        return sbuilder.toString();
     }

    /**
     * Each processor owns one Selector, and only its own thread touches it. Other threads hand
     * over work through the synchronized Vector.
     */
    class SelectorProcessor extends Thread{
        private Selector selector;
        private int timeout = 1;
        /**
         * Holds {channel, request, tunnel} arrays that any thread adds and only the selector
         * thread drains.
         */
        private Vector channelRegVector = new Vector();

        public SelectorProcessor(Selector selector, int index, int timeout) {
            super("SelectorProcessor-"+index);
            this.selector=selector;
            this.timeout = timeout;
        }
        /**
         * When tunnel is false the channel waits for OP_CONNECT; when true it goes straight to
         * OP_READ|OP_WRITE.
         */
        public void register(SocketChannel sc, HttpRequest request, boolean tunnel) {
            Object[] channelDetArr = {sc,request,tunnel};
            channelRegVector.add(channelDetArr);
        }
        /**
         * Runs on the selector thread just before each select. A failure on one entry is logged,
         * and draining continues with the next entry.
         */
        private void registerSocketChannels(){
            if(channelRegVector==null){return;}
            while(channelRegVector.size() > 0){
                try{
                    Object[] channelDetArr = new Object[3];
                    channelDetArr = (Object[])channelRegVector.firstElement() ;
                    channelRegVector.removeElement(channelDetArr);
                    SocketChannel channel = (SocketChannel) channelDetArr[0];
                    HttpRequest request = (HttpRequest) channelDetArr[1] ;
                    boolean tunnel = (Boolean) channelDetArr[2] ;
                    SelectionKey key;
                    if(!tunnel) {
                        key = channel.register(selector,SelectionKey.OP_CONNECT) ;
                        request.setSelectionKey(key) ;
                        // The key is handed to the connect-timeout tracker together with the
                        // request id and expiry time.
                        ConnectTimeOutListener.TRACKER.touch(request.getReqid(), request.getConnectExpireTime(), key);
                    }
                    else {
                        key = channel.register(selector,SelectionKey.OP_READ | SelectionKey.OP_WRITE) ;
                        request.setSelectionKey(key) ;
                    }
                    // handleKey finds the request through this attachment.
                    key.attach(request) ;
                }catch(Exception exp){
                    logger.log(Level.INFO,"Exception ",exp);
                }
            }
        }

        public String getKeys() {
            return selector.keys().toString();
        }
        public String getKeySize(){
            return ""+selector.keys().size();
        }
        public Thread.State getThreadState(){
           return this.getState();
        }
        public int getTimeout(){
            return timeout;
        }
        /**
         * i counts passes modulo 25, so the 1 ms sleep runs only on passes 0, 25, 50 and so on.
         */
        public void run() {
            int i=0;
            for(;;) {
                try {
                    registerSocketChannels();
                    // register never wakes the selector. The bounded select timeout is therefore
                    // what lets newly queued channels get registered within about that delay.
                    selector.select(timeout);
                    if (i==0) {
                        try {
                            Thread.sleep(1); //To avoid thread spinning
                        }
                        catch(Exception ex) {}
                    }
                    Set keys = selector.selectedKeys();
                    Iterator j = keys.iterator();
                    SelectionKey key;
                    while(j.hasNext()) {
                        key = (SelectionKey)j.next();
                        // The key must be removed from the selected set, or the selector would
                        // report it again on the next pass.
                        j.remove();
                        try {
                            handleKey(key);
                        }catch(IOException e) {
                            try {
                                HttpRequest obj = (HttpRequest)key.attachment();
                                obj.close();
                            }
                            catch(Exception ex) {
                            }
                            NIOCommonUtil.safeClose(key);
                        } catch (NullPointerException ne) {
                            //Ignored so that the selector thread keeps running
                        }catch (RuntimeException rex) {
                            System.out.println("Runtime Exception ");
                        }catch(Exception e) {
                        }
                    }
                    i++;
                    i=i%25;
                } catch(Exception e) {
                }
            }
        }
        /**
         * A key with no request is closed. On connect readiness: if finishConnect returns false,
         * the key keeps waiting for OP_CONNECT. A plain connection dispatches OP_READ and switches
         * the key to read. An SSL connection switches to read/write and handshakes. If the
         * handshake reports completion, the request is marked done and OP_READ is dispatched. A
         * connect failure removes the timeout entry, dispatches event -1 and closes the key.
         */
        private void handleKey(SelectionKey key) throws IOException {
            HttpRequest request = (HttpRequest)key.attachment();
            if(request == null) {
                NIOCommonUtil.safeClose(key) ;
                return;
            }
            try {
                if (key.isConnectable()) {
                    try {
                        SocketChannel sc = (SocketChannel) key.channel() ;
                        if (sc.finishConnect()) {

                            request.setInternalRedirectRequest(false);

                            if(request.isSSL()) {
                                if(!request.isHSDone()) {
                                    // Registering an already-registered channel with the same
                                    // selector updates the existing key's interest set and returns
                                    // that key.
                                    key = sc.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE) ;
                                    key.attach(request) ;
                                    boolean status = request.doHandshake(key) ;
                                    if(status) {
                                        request.setHSDone();
                                        ContextManager.dispatchNetEventProcess(request.getContext(), request, SelectionKey.OP_READ);
                                    }

                                }
                            } else {
                                ContextManager.dispatchNetEventProcess(request.getContext(), request, SelectionKey.OP_READ);
                                key = sc.register(selector,SelectionKey.OP_READ);
                                key.attach(request) ;
                            }
                        }
                        else {
                            request.changeInterestOps(SelectionKey.OP_CONNECT);
                        }
                    }
                    catch(Exception ex) {
                        ConnectTimeOutListener.TRACKER.remove(request.getReqid(),request.getConnectExpireTime(),key);
                        ContextManager.processEventDispatcher(request.getContext(),request,-1, true);
                        if(key != null) {
                            NIOCommonUtil.safeClose(key);
                            key.attach(null);
                        }
                        return;
                    }
                }
                // A key that was only connect-ready stops here, because its ready set from this
                // pass holds neither read nor write.
                if( !key.isReadable()&&!key.isWritable() ) {
                    return;
                }
                int readyOps = key.readyOps();
                if( readyOps != 0 && readyOps != -1 ) {
                    // Interest ops are cleared before dispatch, so the selector stops reporting
                    // this key until its interest is set again.
                    request.changeInterestOps(0);
                    ContextManager.dispatchNetDataProcess(request.getContext(), key, readyOps, request.isHighPriority());
                }
            }catch(CancelledKeyException cke){
                ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
                NIOCommonUtil.safeClose(key);
            }catch(Exception ies){
                ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
                NIOCommonUtil.safeClose(key);
                String exceptionMsg = ies.getMessage();
                if(exceptionMsg != null && exceptionMsg.contains("Inbound closed")){
                    System.out.println("IOException Inbound closed "+exceptionMsg);
                }
                throw ies;
            }
        }
    }
}
