package com.adventnet.wms.nioclient.exception;

/**
 * A WebSocket frame that could not be prepared for writing.
 */
public class NIOCommunicationException extends NIOException {

    public NIOCommunicationException(String message) {
        super(message);
    }
}
