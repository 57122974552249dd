/*
 * Wraps one disk-backed BBQueue holding byte payloads for one key, database and rp. The database
 * name gets the DC id and an underscore in front. Adds and removes are synchronized on the
 * instance, and isBatchWaiting tells a poller whether to hold off.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

class StatsDBQueue {
    private BBQueue bq=null;
    private String database="";
    private String dbWithoutPrefix="";
    private String rp="";
    private String key="";
    private long lastPolledTime=System.currentTimeMillis();
    /**
     * Static, so every new queue overwrites both values for all queues with the current
     * configuration.
     */
    private static long batchTime=-1;
    private static long batchSize=-1;
    
    public StatsDBQueue(String key,String database,String rp) {
        this.key=key;
        this.dbWithoutPrefix=database;
        this.database=DC.getDCId()+"_"+database;
        this.rp=rp;

        // Queue files go under the stats directory in statsqueue, named by key.
        bq=new BBQueue(StatsConf.getDirectory()+"/statsqueue/",key,StatsConf.getDispatchQueueSize());
        batchTime=StatsConf.getBatchTime();
        batchSize=StatsConf.getBatchSize();
    }
    
    protected synchronized void add(byte[] data){
        bq.add(data);
    }
    
    protected synchronized void addToNewFile(byte[] data){
        bq.addToNewFile(data);
    }
    
    protected synchronized byte[] remove(){
        return bq.get();
    }
    
    protected int size(){
        return bq.size();
    }
    
    protected void close(){
        bq.close();
    }

    /**
     * @return the database
     */
    protected String database() {
        return database;
    }

    /**
     * @return the rp
     */
    protected String getDbWithoutPrefix() {
        return dbWithoutPrefix;
    }

    protected void setDatabase(String database) {
        this.database = database;
    }

    protected String rp() {
        return rp;
    }

    /**
     * @return the key
     */
    protected String key() {
        return key;
    }
    
    /**
     * True means keep waiting: the batch time has not passed since the last poll, or the queue
     * holds no more than batchSize. A value of zero or less disables its check. With 5000 ms, size
     * 100, 2000 ms elapsed and 500 items, it still waits.
     */
    protected boolean isBatchWaiting(){
        long timegap=System.currentTimeMillis()-lastPolledTime;
        if((batchTime>0 && timegap<=batchTime) || (batchSize>0&& size()<=batchSize)){
            return true;
        }else{
            return false;
        }
        
    }
    /**
     * Set by the poller after each poll so the time window restarts.
     */
    protected void setLastPolledTime(long lastpolledtime){
        this.lastPolledTime=lastpolledtime;
    }
}
