package com.adventnet.wms.nioclient.exception;

/**
 * Checked exception of the NIO client: a request, frame or context that can't go on.
 */
public class NIOException extends Exception {

    public NIOException(String message) {
        super(message);
    }
}
