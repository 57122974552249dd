/*
 * Runs one Selector on its own thread and owns all registration and interest changes for its
 * channels. Callers of connect and setWriteModeForKey only add entries to synchronized Vectors.
 * Each loop pass drains those Vectors on the selector thread before it calls select. Each ready
 * key has its interest cleared and is handed to NetDataProcessor for connect or read, or to
 * TCPWriteProcessor for write; those workers re-arm the key. A key that is invalid or fails while
 * being handled is closed, and its assembler receives dispatcher event 5 with -1.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOSSLCertificateException;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NioSelector extends Thread {

    private static Logger logger = Logger.getLogger(NioSelector.class.getName());

    /**
     * Shared across instances, so each selector thread gets its own name suffix: 1, 2, and so on.
     */
    private static AtomicInteger threadId = new AtomicInteger(1);
    private Selector selector;
    private Vector channelRegVector = new Vector();
    private Vector writeModeKeysVector = new Vector();
    /**
     * Passed to select in milliseconds. connect does not wake the selector, so a newly queued
     * channel can wait up to this long before it is registered.
     */
    private int selecttimeout;

    public NioSelector(int timeout) throws Exception {
        super("NIO/TCP-Selector-" + threadId.getAndIncrement());
        selecttimeout = timeout;
        selector = Selector.open();
    }

    /**
     * Starts a non-blocking connect on the caller's thread. If opening or connecting fails, the
     * channel is closed and the error rethrown, and the assembler is left without a channel. The
     * deadline is now plus connectTimeout: 1000 + 30000 gives 31000.
     */
    public void connect(String host, int port, PacketAssembler pasm, int sendBufferSize, long connectTimeout) throws Exception {
        pasm.startConnectProcess();
        SocketChannel sc = SocketChannel.open();
        try {
        if (sendBufferSize != -1) {
            sc.socket().setSendBufferSize(sendBufferSize);
        }
        // Selector registration needs a non-blocking channel, and in this mode connect returns
        // without waiting for the handshake.
        sc.configureBlocking(false);
        InetAddress iadd = InetAddress.getByName(host);
        sc.connect(new InetSocketAddress(iadd, port));
        } catch (Exception e) {
            sc.close();
            throw e;
        }
        pasm.setServerName(host);
        pasm.setLocalPort(port);
        pasm.setSocketChannel(sc);
        pasm.setConnectExpireTime(System.currentTimeMillis() + connectTimeout);
        register(sc, pasm);
    }

    /**
     * Only queues the pair. The actual Selector registration happens in registerSocketChannels on
     * the selector thread.
     */
    private void register(SocketChannel sc, PacketAssembler pasm) {
        Object[] channelIdArr = {sc, pasm};
        channelRegVector.add(channelIdArr);
    }

    private void registerSocketChannels() {
        if (channelRegVector == null) {
            return;
        }

        // The loop runs once for each entry present at the start and takes entries from the front,
        // so the order is first in, first out. Entries added during the loop wait for the next
        // pass.
        for (int i = channelRegVector.size(); i > 0; i--) {
            Object[] channelSesIdArr = new Object[2];
            channelSesIdArr = (Object[]) channelRegVector.firstElement();
            channelRegVector.removeElement(channelSesIdArr);
            if ((channelSesIdArr != null) && (channelSesIdArr.length == 2)) {
                SocketChannel sc = (SocketChannel) channelSesIdArr[0];
                PacketAssembler pasm = (PacketAssembler) channelSesIdArr[1];
                SelectionKey key = null;
                try {
                    if (pasm != null) {
                        // The connect may already have completed. Such a channel skips OP_CONNECT
                        // and is registered for reading, or for the handshake if it is SSL.
                        if (sc.isConnected() && sc.finishConnect()) {
                            if (pasm.isSSL()) { // SSL Client
                                if (pasm.isHSDone() == false) {
                                    // A pending SSL handshake watches both read and write, and the
                                    // handshake is started at once.
                                    key = sc.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                                    key.attach(pasm);
                                    pasm.setSelectionKey(key);
                                    pasm.doHandshake(key);
                                }
                            } else {
                                key = sc.register(selector, SelectionKey.OP_READ);
                                key.attach(pasm);
                                pasm.setSelectionKey(key);
                                TCPEventDispatcher.process(pasm, 3);
                            }
                        } else {
                            // A still-pending connect is watched for OP_CONNECT. It counts one
                            // retry and starts the connect deadline in ConnectTimeOutListener.
                            key = sc.register(selector, SelectionKey.OP_CONNECT);
                            key.attach(pasm);
                            pasm.setSelectionKey(key);
                            pasm.incrementConnectRetry();
                            ConnectTimeOutListener.TRACKER.touch(pasm.getConnectExpireTime(), key);
                            if(NioTcpConfManager.isNetEventDebugEnabled()) {
                                logger.log(Level.INFO, "NIO --> ON CONNECT, HOST : {0}, SERVER PORT : {1}, CONNECTION TYPE : {2}", new Object[]{pasm.getServerName(), pasm.getLocalPort(), pasm.getConnectionMode()});
                            }
                        }
                    }
                } catch (java.net.ConnectException ce) {
                    logger.log(Level.INFO, "Exception " , ce);
                    // Only a "Connection refused" message closes the channel and notifies the
                    // assembler; other ConnectExceptions are only logged.
                    if (ce.getMessage() != null && ce.getMessage().contains("Connection refused")) { //ECONNREFUSED - Connection Refused
                        try {
                            sc.close();
                            if (pasm != null) {
                                processRetry(pasm);
                            }
                        } catch (Exception cee) {
                            logger.log(Level.INFO, "Exception " , cee);
                        }
                    }
                } catch (NIOSSLCertificateException excep) {
                    if (key != null) {
                        NIOCommonUtil.safeClose(key);
                        key.attach(null);
                        return;
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception " , e);
                }
            }
        }
    }

    /**
     * Can be called from any thread. The interest change is applied later, on the selector thread,
     * by registerWriteMode.
     */
    public void setWriteModeForKey(SocketChannel sc) {
        writeModeKeysVector.add(sc);
    }

    private void registerWriteMode() {
        try {
            if (writeModeKeysVector == null || writeModeKeysVector.size() == 0) {
                return;
            }
            // The loop walks a copy and removes only the channels it has seen. Channels added
            // meanwhile remain in the Vector for the next pass.
            Enumeration en = new Vector(writeModeKeysVector).elements();
            while (en.hasMoreElements()) {
                SocketChannel sc = (SocketChannel) en.nextElement();
                try {
                    // keyFor returns null for a channel that is not registered with this selector.
                    // The exception that follows is logged, and the entry is still removed below.
                    SelectionKey key = sc.keyFor(selector);
                    key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception " , ex);
                }
                try {
                    writeModeKeysVector.remove(sc);
                } catch (Exception exp) {
                    logger.log(Level.INFO, "Exception " , exp);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception " , e);
        }
    }

    @Override
    public void run() {
        while (true) {
            // Pending registrations and write-mode changes are applied before each select, so they
            // take effect in the same pass.
            registerSocketChannels();
            registerWriteMode();
            int i = 1;
            try {
                selector.select(selecttimeout);
                i++;
                if (i % 250 == 0) {
                    try {
                        Thread.sleep(1);
                        i = 0;
                    } catch (Exception e) {
                    }
                }
                Set selectedKeys = selector.selectedKeys();
                Iterator it = selectedKeys.iterator();
                SelectionKey key;
                while (it.hasNext()) {
                    key = (SelectionKey) it.next();
                    // The selector never clears its selected set itself, so each key must be
                    // removed here or it would be handled again on the next pass.
                    it.remove();
                    try {
                        handleKey(key);
                    } catch (Exception e) {
                        // This is a backstop, because handleKey catches its own exceptions.
                        if (key != null) {
                            NIOCommonUtil.safeClose(key);
                            key.attach(null);
                        }
                    }
                }

            } catch (Exception e) {
                logger.log(Level.INFO, "Exception " , e);
                continue;
            }
        }
    }

    private void handleKey(SelectionKey key) {
        try {
            if ((key != null) && (key.isValid())) {
                int readyops = key.readyOps();
                if (readyops == 0) return;
                // Ready ops are captured first. Clearing interest then stops the selector from
                // reporting this key again while a worker holds it, and the workers set interest
                // again when they are done.
                key.interestOps(0); //Blocking with this channel to add any future event.
                if (key.isConnectable()) {
                    // Both NetDataProcessor calls pass the full ready-op bits, and handleEvent
                    // picks its branch from those bits.
                    NetDataProcessor.process(key, readyops);
                }
                if (key.isReadable()) {
                    NetDataProcessor.process(key, readyops);
                }
                if (key.isWritable()) {
                    TCPWriteProcessor.process(key, readyops);
                }
            } else {
                closeConnection(key);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in handlekey :: "+ key, e);
            closeConnection(key);
        }
    }

    /**
     * The attachment is read before the key is closed, so the assembler can still be notified. The
     * key is detached last.
     */
    private void closeConnection(SelectionKey key) {
        try {
            if (key != null) {
                PacketAssembler pasm = (PacketAssembler) key.attachment();
                NIOCommonUtil.safeClose(key);
                if(pasm != null) {
                    TCPEventDispatcher.process(pasm, 5, -1);
                }
                key.attach(null);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while closing connection :: "+ key, e);
        }
    }

    /**
     * Sends event 5 with -2, the same code NetDataProcessor uses for a refused connect.
     */
    private void processRetry(PacketAssembler pasm) {
        try {
            TCPEventDispatcher.process(pasm, 5, -2);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in processRetry :: "+ pasm, e);
        }
    }

}
