package com.zoho.acs.api.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ADBDataOutputStream extends DataOutputStream{
    /**
     * writeUTF allows at most 65535 encoded bytes per string, so long text is written in pieces.
     */
    private static final int PIECE_LENGTH = 32000;
    
    public ADBDataOutputStream(final OutputStream out) {
        super(out);
    }
    
    public final void writeLargeUTF(final String str) throws IOException {
        final int len = str.length();
        // Ceiling of len/32000. For 70000 chars that is 3 pieces of 32000, 32000 and 6000 chars.
        // An empty string writes a count of 0 and nothing else.
        int pieces = len / 32000;
        if (len % 32000 != 0) {
            ++pieces;
        }
        this.writeInt(pieces);
        for (int i = 0; i < pieces; ++i) {
            int begin = i * 32000;
            // The last piece ends at len instead of running past it.
            final int end = (begin > len - 32000) ? len : (begin + 32000);
            this.writeUTF(str.substring(begin, end));
        }
    }
}
