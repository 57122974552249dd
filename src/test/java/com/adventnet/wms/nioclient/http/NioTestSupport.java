package com.adventnet.wms.nioclient.http;

/**
 * One default selector pool for every NIO client test in this JVM.
 */
public class NioTestSupport {
    private static boolean started = false;

    public static synchronized void initPools() throws Exception {
        if (!started) {
            SelectorPoolFactory.initDefaultPool(2);
            started = true;
        }
    }
}
