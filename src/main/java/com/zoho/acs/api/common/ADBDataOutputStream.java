package com.zoho.acs.api.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ADBDataOutputStream extends DataOutputStream{
    /**
     * writeUTF allows at most 65535 encoded bytes per string, so long text is written in pieces.
     */
    private static final int PIECE_LENGTH = 65535 / 3;
    
    public ADBDataOutputStream(final OutputStream out) {
        super(out);
    }
    
    public final void writeLargeUTF(final String str) throws IOException {
        final int len = str.length();
        // Ceiling of len/PIECE_LENGTH. A char encodes to at most 3 bytes, so each piece fits writeUTF.
        // An empty string writes a count of 0 and nothing else.
        int pieces = len / PIECE_LENGTH;
        if (len % PIECE_LENGTH != 0) {
            ++pieces;
        }
        this.writeInt(pieces);
        for (int i = 0; i < pieces; ++i) {
            int begin = i * PIECE_LENGTH;
            // The last piece ends at len instead of running past it.
            final int end = (begin > len - PIECE_LENGTH) ? len : (begin + PIECE_LENGTH);
            this.writeUTF(str.substring(begin, end));
        }
    }
}
