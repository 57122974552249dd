/*
 * Sends queued stats bytes over HTTP, one thread per stat type. add files each payload, followed
 * by a newline, in a queue per database and retention-policy key, and marks that queue as ready in
 * lbqwd. run loops forever: it picks a seed server with getIpFromSeedList, takes a ready queue,
 * removes its bytes and streams them to that server's /api/stats with streamData. Servers whose
 * connection failed are parked in the static connectionTimeoutMap, which all dispatcher threads
 * share, and getIpFromSeedList skips them until their time runs out.
 */
package com.adventnet.wms.common.stats.influx;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.stats.influx.LBQWithoutDuplicates;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches data to Stats Uploader Servlet
 */
class StatsDispatcher extends Thread {
    private static final Logger LOGGER = Logger.getLogger(StatsDispatcher.class.getName());
    private String stattype;                                                                            //stattype name
    private Hashtable<String, StatsDBQueue> statsDBQueueMap = new Hashtable<String, StatsDBQueue>();    //to stor database name with respective queue
    private LBQWithoutDuplicates<StatsDBQueue> lbqwd = new LBQWithoutDuplicates<StatsDBQueue>();       //list of Queues except duplicates
    /**
     * Maps a "host:port" seed to the time in ms before which it is skipped; static, so a failure
     * seen by one stat type's thread parks the server for every thread.
     */
    private static Hashtable<String, Long> connectionTimeoutMap = new Hashtable<String, Long>();

    /**
     * Constructor to set name and Stattype
     *
     * @param stattype - StatsType name
     */
    public StatsDispatcher(String stattype) {
        setName("StatsDispatcher_" + stattype);
        this.stattype = stattype;
    }

    /**
     * StatsDispatchManager send the CollectedStats Data stattype and db details to appropriate dispatcher.
     *
     * @param db
     * @param rp
     * @param data
     */
    protected void add(String db, String rp, byte[] data) {

        // For example, db "metrics" with rp "week" gives key "metrics_week", while a null or empty
        // rp gives just "metrics".
        String key = db;
        if (rp != null && !rp.isEmpty()) {
            key = db + "_" + rp;
        }

        try {
            StatsDBQueue queue = statsDBQueueMap.get(key);
            if (queue == null) {
                queue = new StatsDBQueue(key, db, rp);
                statsDBQueueMap.put(key, queue);
                LOGGER.info("StatsDispatchManager : New StatsDispatcher Started for key : " + key);

            }
            queue.add(data);
            // The newline after each payload keeps consecutive payloads on separate lines once
            // they are sent together.
            queue.add("\n".getBytes());
            lbqwd.add(queue);
        } catch (Exception e) {
            LOGGER.info("StatsDispatchManager : StatsDispatcher data cannot be recorder : " + key + " due to " + e.toString());
        }
    }

    /**
     * StatsDispatcher will receive the CollectedStats data and send it to servlet
     * in streammode.
     */
    @Override
    public void run() {
        // Bytes copied per read/write step in streamData.
        int streamSize = 32768;

        while (true) {
            String wnet = null;
            try {
                // The server is chosen before taking a queue, so a blocked wait in take can end
                // with a server picked earlier.
                wnet = getIpFromSeedList();
                StatsDBQueue sq = lbqwd.take();
                if (sq.size() > 0) {
                    // Only a "host:port" value passes; otherwise sq.remove is not called, so the
                    // queue keeps its bytes.
                    if (!CommonUtil.isEmpty(wnet) && wnet.split(":").length==2) {
                        LOGGER.info("PS --> Servlet call initiated... for serverIP : " + wnet + " statype=" + stattype + " database=" + sq.database());
                        byte[] data = sq.remove();
                        HttpConnection con = new HttpConnection("http://" + wnet + "/api/stats", 60000, 5000);
                        con.addHeader("x-streammode", "1");
                        con.addHeader("stattype", stattype);
                        con.addHeader("database", sq.database());
                        con.addHeader("rp", sq.rp());
                        InputStream is = new ByteArrayInputStream(data);
                        HttpURLConnection urlConn = (HttpURLConnection) con.getConnection();
                        OutputStream os = urlConn.getOutputStream();

                        int responseCode = 0;
                        try {
                            streamData(is, os, streamSize);
                            responseCode = urlConn.getResponseCode();
                            // Any code but 200 is thrown into the catch below, so it is logged
                            // with the code, but the server is not put in connectionTimeoutMap.
                            if (responseCode == 200) {
                                LOGGER.info("PS --> Updated with responseCode" + responseCode + " for serverIP : " + wnet + " statype=" + stattype + " database=" + sq.database());
                            } else {
                                throw new Exception("PS --> responseCode error : " + responseCode + " for serverIP : " + wnet + " statype=" + stattype + " database=" + sq.database());
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "PS --> Exception while transferring statsData with response code - " + responseCode + " for serverIP : " + wnet + " statype=" + stattype + " database=" + sq.database(), e);
                        } finally {
                            urlConn.disconnect();
                        }
                    } else {
                        LOGGER.warning("PS --> SeedList is empty or Port is not defined... wnet=" + wnet);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PS --> Unable to send statsData [wnet : " + wnet + "]", e);
                // Failures outside the transfer block, such as opening the connection, skip that
                // server for 2 * 60000 = 120000 ms. A failed seed lookup has no server to skip.
                if (wnet != null) {
                    connectionTimeoutMap.put(wnet, (System.currentTimeMillis() + (2 * 60000)));
                }
            }
        }
    }

    /**
     * This method returns the seedip(String) and change the arrayPos
     *
     * @return
     */
    private String getIpFromSeedList() {
        String wnet = StatsConf.getServer();
        // A seed already in connectionTimeoutMap is returned only once its time has passed, and
        // its entry is then dropped.
        if (connectionTimeoutMap.containsKey(wnet)) {
            if (connectionTimeoutMap.get(wnet) < System.currentTimeMillis()) {
                connectionTimeoutMap.remove(wnet);
                return wnet;
            } else if (connectionTimeoutMap.keySet().containsAll(StatsConf.getSeedList())) {
                Set<String> set = connectionTimeoutMap.keySet();
                // With every seed parked, the first one whose time has passed is freed and
                // returned.
                for (String server : set) {
                    if (connectionTimeoutMap.get(server) < System.currentTimeMillis()) {
                        connectionTimeoutMap.remove(server);
                        return server;
                    }
                }
                // If no parked seed has expired, the next seed in rotation is used anyway, so
                // sending never stops.
                return StatsConf.getServer();
            } else {
                return getIpFromSeedList();
            }
        }
        return wnet;
    }


    /**
     * Retrive the stattype
     *
     * @return
     */
    public String getStatType() {
        return this.stattype;
    }



    /**
     * This method used to stream the statsData from InputStrem to OutputStream
     *
     * @param is
     * @param os
     * @param streamSize
     * @throws Exception
     */
    private static void streamData(InputStream is, OutputStream os, int streamSize) throws Exception {
        // Argument checks run before the buffer is allocated.
        if (is == null || os == null) {
            throw new NullPointerException();
        }
        if (streamSize < 1) {
            throw new Exception("invalid streamSize");
        }
        byte buffer[] = new byte[streamSize];
        int length;
        try {
            // read returns -1 only at end of stream; each chunk is flushed right after it is
            // written.
            while ((length = is.read(buffer)) > -1) {
                os.write(buffer, 0, length);
                os.flush();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, ((" Error while transferring statsData. ")), e);
            // Rethrown so run logs the failure with the response code still 0.
            throw e;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            try {
                is.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, ((" Error while closing input stream. ")), e);
            }
            try {
                os.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, ((" Error while closing output stream. ")), e);
            }

        }
    }

}
