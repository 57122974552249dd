package com.adventnet.wms.nioclient.util;

import java.util.Base64;

/**
 * Base64 (RFC 4648, with padding) for the values the client sends in headers.
 */
public class NIOBase64 {

    public static String encodeByte(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
