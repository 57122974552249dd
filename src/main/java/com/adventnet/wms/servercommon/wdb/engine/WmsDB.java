/*
 * Adapts AbstractDB to a Tokyo Cabinet B+ tree database by passing each call straight to one BDB
 * handle created with the object. open must succeed before the other calls are used.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import tokyocabinet.BDB;

public class WmsDB extends AbstractDB{
    private BDB db;
    public WmsDB() {
        db = new BDB();
    }
    
    public boolean open(String path) {
        // OWRITER with OCREAT opens the file for writing and creates it if it does not exist.
        return db.open(path,BDB.OWRITER | BDB.OCREAT);
    }
    
    public boolean put(byte[] key, byte[] value) {
        return db.put(key, value);
    }
    
    public byte[] get(byte[] key) {
        return db.get(key);
    }
    
    public boolean out(byte[] key) {
        return db.out(key);
    }
    
    public long rnum() {
        return db.rnum();
    }
    
    public long fsiz() {
        return db.fsiz();
    }
    
    public int ecode() {
        return db.ecode();
    }
    
    public String errmsg() {
        return db.errmsg();
    }
        
    public String errmsg(int ecode) {
        // Looks up the message for the given code through the static BDB method rather than this
        // handle.
        return BDB.errmsg(ecode);
    }

    public boolean sync() {
        return db.sync();
    }
    
    public boolean close() {
        return db.close();
    }

    public boolean iterinit() {
        return db.iterinit();
    }

    /**
     * After iterinit, iternext2 returns the next key as a String, and null when the keys run out.
     */
    public String nextKeyString() {
        return db.iternext2();
    }
    
    public boolean optimize() {
        return db.optimize();
    }
    
}
