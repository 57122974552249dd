/*
 * Base class for turning records into byte arrays and back. serialize and deserialize set up
 * in-memory ADB data streams and pass them to the subclass's objectToDBEntry and dbEntryToObject.
 * Those two methods must read fields back in the same order they wrote them. getKey turns a string
 * key into its UTF-8 bytes.
 */
package com.zoho.acs.api.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ADBRecordBinding
{
    public byte[] getKey(String key) throws Exception{
            // A null key throws NullPointerException.
            return key.getBytes("UTF-8");
    }
    
    public byte[] serialize(final Object obj) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ADBDataOutputStream dos = new ADBDataOutputStream(bos);
        try {
            this.objectToDBEntry(obj, dos);
            dos.flush();
            return bos.toByteArray();
        }
        finally {
            dos.close();
        }
    }
    
    public Object deserialize(final byte[] serialized) throws IOException {
        if (serialized == null) {
            // A null entry maps to null without calling dbEntryToObject.
            return null;
        }
        final ByteArrayInputStream bis = new ByteArrayInputStream(serialized);
        final ADBDataInputStream dis = new ADBDataInputStream(bis);
        try {
            return this.dbEntryToObject(dis);
        }
        finally {
            dis.close();
        }
    }
    
    public abstract void objectToDBEntry(final Object obj, final ADBDataOutputStream dos) throws IOException;
    
    public abstract Object dbEntryToObject(final ADBDataInputStream dis) throws IOException;
}
