package com.adventnet.wms.common.stats.influx;

import java.io.ByteArrayOutputStream;

/**
 * The lines waiting to be uploaded for one database and retention policy; remove() hands out all
 * of them at once.
 */
class StatsDBQueue {

    private final String key;
    private final String database;
    private final String rp;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    StatsDBQueue(String key, String database, String rp) {
        this.key = key;
        this.database = database;
        this.rp = rp == null ? "" : rp;
    }

    protected synchronized void add(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    protected synchronized byte[] remove() {
        byte[] bytes = data.toByteArray();
        data = new ByteArrayOutputStream();
        return bytes;
    }

    protected synchronized int size() {
        return data.size();
    }

    protected String database() {
        return database;
    }

    protected String rp() {
        return rp;
    }

    protected String key() {
        return key;
    }
}
