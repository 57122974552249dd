/*
 * Reads strings stored as an int piece count followed by that many writeUTF pieces, and joins the
 * pieces back into one string.
 */
package com.zoho.acs.api.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ADBDataInputStream extends DataInputStream{
    public ADBDataInputStream(InputStream in) {
        super(in);
    }
    
    public final String readLargeUTF() throws IOException {
        // A count of zero or less yields an empty string.
        int pieces = this.readInt();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pieces; ++i) {
            sb.append(this.readUTF());
        }
        return sb.toString();
    }
}
