/*
 * Implements AbstractDB with an in-process concurrent map whose keys are the key bytes decoded
 * with the platform default charset. The path given to open is ignored, and close empties the map.
 * open must run before any other call, because it creates the map.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryDB extends AbstractDB {
    private ConcurrentHashMap<String, byte[]> data;
    public boolean open(String path) {
        data = new ConcurrentHashMap();
        return true;
    }
    
    public boolean put(byte[] key, byte[] value) {
        data.put(new String(key), value);
        return true;
    }
    
    public byte[] get(byte[] key) {
        return data.get(new String(key));
    }
    
    public boolean out(byte[] key) {
        data.remove(new String(key));
        return true;
    }
    
    /**
     * Both rnum and fsiz report the entry count, not a byte size.
     */
    public long rnum() {
        return data.size();
    }
    
    public long fsiz() {
        return data.size();
    }
    
    public int ecode() {
        return 6;
    }
    
    public String errmsg() {
        return "I am Local DB";
    }

    public String errmsg(int ecode) {
        return "I am Local DB. ecode:"+ecode;
    }

    public boolean sync() {
        return true;
    }
    
    public boolean close() {
        data.clear();
        return true;
    }

    /**
     * Returning false makes WDBManager's iterator call handleFailure instead of scanning.
     */
    public boolean iterinit() {
        return false;
    }
    
    public boolean optimize() {
        return false;
    }

    public String nextKeyString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
