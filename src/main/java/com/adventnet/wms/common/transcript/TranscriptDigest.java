/*
 * Accumulates strings as UTF-8 bytes into one running SHA-256 hash, then reports it as an
 * uppercase hex string.
 */
package com.adventnet.wms.common.transcript;

import jakarta.xml.bind.DatatypeConverter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TranscriptDigest {
    MessageDigest md;

    public TranscriptDigest() throws NoSuchAlgorithmException {
        md = MessageDigest.getInstance("SHA-256");
    }

    public void update(String xml) throws IOException {
        md.update(xml.getBytes("UTF-8"), 0, xml.getBytes("UTF-8").length);
    }

    public String getHexDigest() {
        // digest() also resets the hash, so a later call covers only text added after this one.
        byte[] bytez = md.digest();
        String digest = DatatypeConverter.printHexBinary(bytez);
        return digest;
    }
}
