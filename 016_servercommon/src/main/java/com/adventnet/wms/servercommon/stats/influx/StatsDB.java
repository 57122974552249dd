/*
 * Provides the static entry point for statistics. It builds a table of StatRecord objects from the
 * StatsConf definitions, starts two background threads, and routes each caller's values to the
 * record named by the first value, which stores, samples or dispatches them. Raw messages go
 * through record(...) to StatsDispatchManager, together with a stat type, a database and an rp.
 * The query side builds an HTTP query URL against the default host, a stat type's host or a given
 * ip and port, then returns the reply in the chosen form. A per-thread counter pair measures the
 * queries a thread runs between startInstrumentation and stopInstrumentation.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsDB {
    private static final Logger STATSLOGGER = Logger.getLogger("statslog");
    public static final String STATTYPE_QOS="qos";
    public static final String STATTYPE_METRIC="metric";
    /**
     * Set only after both threads have started; the addData family refuses data until then.
     */
    private static boolean initialized=false;
    private static Thread statsCollector;
    private static Thread statsByteArrayUploader;
    /**
     * Keyed by stat key, the first element of every addData values array. Entries are only put,
     * never removed, so a key dropped from the configuration keeps its old record.
     */
    private static Hashtable<String,StatRecord> statMap=new Hashtable();
    /**
     * Selects what execute returns. STREAM, CSVSTREAM and URLCONNECTION hand a live resource to
     * the caller, and CSV and CSVSTREAM also send an Accept header for CSV.
     */
    public static enum ResultFormat {JSON, CSV,HASHTABLE,STREAM,CSVSTREAM,URLCONNECTION,STAEMENTRESULTS};
    /**
     * Per-thread pair: index 0 counts execute calls and index 1 sums their milliseconds; with no
     * array set, execute records nothing.
     */
    private static ThreadLocal<Long[]> queryInstrumentation = new ThreadLocal();
    /**
     * Returns at once when stats are disabled, leaving existing records and threads untouched; a
     * definition that fails to build is logged and skipped so the rest still load.
     */
    public static void initialize(){
        try{
            if(!StatsConf.isStatsEnabled()){
                return;
            }
            Hashtable statsDefs=StatsConf.getStatDefs();
            Enumeration<String> enuKey=statsDefs.keys();

            while(enuKey.hasMoreElements()){                    
                String statKey=enuKey.nextElement();
                try{
                    String statDef=(String) statsDefs.get(statKey);
                    StatRecord stat= new StatRecord(statKey,statDef);
                    statMap.put(statKey, stat);
                }catch(Exception e) {
                    // The key keeps any record from an earlier call or stays absent, and addData
                    // then logs and drops its values.
                    STATSLOGGER.log(Level.INFO,"RK-> CANNOT INITIALIZE STATRECORD for statkey="+statKey, e);
                }
            }
            // This check comes after the map rebuild, so repeated calls update records without
            // starting a second pair of background threads while the first runs; once a thread
            // has ended (their loops end while stats are disabled), a new pair starts.
            if(initialized && statsCollector.isAlive() && statsByteArrayUploader.isAlive()){
                return;
            }
            // New Thread objects are needed because a Thread that has ended cannot be started
            // again.
            statsCollector=new Thread(new StatsCollector());
            statsByteArrayUploader=new Thread(new StatsByteArrayUploader());
            statsCollector.start();
            statsByteArrayUploader.start();
            STATSLOGGER.info("RK-> STATSDB INITIALIZED SUCCESSFULLY");
            // Set last, so if starting a thread throws, the flag keeps its earlier value.
            initialized=true;
        }catch(Exception e) {
            STATSLOGGER.log(Level.INFO,"RK-> CANNOT INITIALIZE STATSDB", e);
        }
    }
    /**
     * @return the influxPrefix
     */
    public static String getInfluxPrefix() {
        // Same DC id and underscore form that StatsDBQueue puts before database names.
        return DC.getDCId()+"_";
    }
    
    /**
     * Pings the stat type's host; 200 or 204 reports the version header, so a missing header
     * yields "InfluxDB vnull", while other codes, IO failures and an unconfigured stat type each
     * return a fixed message.
     */
    private static String getInfluxVersion(String statType) {
        String wNet=StatsConf.getWnet(statType);
        
        if(wNet!=null) {
            try {
                HttpURLConnection ht = (HttpURLConnection)(new URL(("http://" + wNet) + "/ping")).openConnection();
                ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
                ht.setReadTimeout(StatsConf.getHttpReadTimeout());
                int responseCode=ht.getResponseCode();
                if(responseCode==204 || responseCode==200) {
                    String influxVersion = ht.getHeaderField("X-Influxdb-Version");
                    return "InfluxDB v"+influxVersion;
                }
                else {
                    return "Something went wrong with response code : "+responseCode;
                }
            } catch (IOException e) {
                STATSLOGGER.log(Level.SEVERE, "NS --> Error while fetching InfluxDB Version...", e);
                return "InfluxDB not reachable.. \nSomething went wrong";
            }
        }
        return "StatType not Valid";
    }
    
    /**
    * Record insert.
    *
    * @param db the db
    * @param message the message
    * @return true, if successful
    */
    public static boolean record(String db,String message){
        // Passes a null rp and the qos stat type.
        return record(db,null,message);
    }
    
    /**
    * Record insert.
    *
    * @param db the db
    * @param rp the rp
    * @param message the message
    * @return true, if successful
    */
    public static boolean record(String db,String rp,String message){
        return record(db,rp,STATTYPE_QOS,message);
    }
    
    /**
    * Record generic method
    *
    * @param db the db
    * @param rp the rp
    * @param stattype the stattype
    * @param message the message
    * @return true, if successful
    */
    public static boolean record(String db, String rp, String stattype, String message){
        // Each message ends with a newline so records queued back to back stay separate lines.
        // The message is encoded as UTF-8.
        message+="\n";
        return record(db,rp, stattype,message.getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Returns false when stats are disabled, otherwise what dispatch returns, which is false when
     * the stat type has no host configured or dispatching throws.
     */
    public static boolean record(String db, String rp, String stattype, byte[] data){
        if(!StatsConf.isStatsEnabled()){
            return false;
        }
        return StatsDispatchManager.dispatch(db,rp, stattype, data);
    }
    
    /**
     * The key is taken with +"" so any object works, and null becomes "null". An empty values
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static void addData(Object... values){
        if(!StatsConf.isStatsEnabled()){
            return;
        }
        if(!initialized){
            STATSLOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
            return;
        }
        String statKey=values[0]+"";
        StatRecord record=statMap.get(statKey);
        if(record ==null){                
            STATSLOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: "+statKey); 
            return;
        }
        // Range data is checked first, then instant dispatch, and only then buffered adds.
        if(record.isRangeData()){
            record.addRangeData(values);
        }
        else if(record.isInstantDispatch()){            
            record.dispatchData(System.currentTimeMillis(), values);
        }else{
            if(record.isSampleTimeAvailable()){
                // A sample bucket is inserted right after the key. With sample time 60000 and a
                // clock of 1700000030000 ms the bucket is 28333333, so ["k", v] becomes ["k",
                // 28333333L, v].
                values=addPos(values,1,System.currentTimeMillis()/record.getSampleTime());
                record.addData(values);
            }else{
                record.addData(values);
            }
        }        
    }
    
    /**
     * Uses the caller's timestamp and accepts only instant-dispatch records. Unlike addData, range
     * records get no special path and are logged and dropped.
     */
    public static void addDataInstant(long timems, Object... values){
        if(!StatsConf.isStatsEnabled()){
            return;
        }
        if(!initialized){
            STATSLOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
            return;
        }
        String statKey=values[0]+"";
        StatRecord record=statMap.get(statKey);
        if(record ==null){                
            STATSLOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: "+statKey); 
            return;
        }
        if(record.isInstantDispatch()){
            record.dispatchData(timems, values);
        }else{
            STATSLOGGER.info("StatsDB : Data Discarded Statkey in not defined as an instant dispatch stat "+statKey); 
        }
    }
    
    /**
     * Calls dispatchUpdatedData whatever kind of record the key names.
     */
    public static void updateDataInstantly(long timems, Object... values){
        if(!StatsConf.isStatsEnabled()){
            return;
        }
        if(!initialized){
            STATSLOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
            return;
        }
        String statKey=values[0]+"";
        StatRecord record=statMap.get(statKey);
        if(record ==null){                
            STATSLOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: "+statKey); 
            return;
        }
        record.dispatchUpdatedData(timems, values);
     
    }
    /**
     * Hands out the live table, so changes made through it reach StatsDB itself.
     */
    protected static Hashtable getStatsMap(){
        return statMap;
    }
    
    /**
     * Relies on at least one statement result and reads only the first.
     */
    public static ArrayList<String> getDatabases(String ip, int port) throws WMSException, IOException{
        ArrayList<StatementResult> results=(ArrayList)execute("http://"+ip+":"+port+"/query?","show databases","POST",ResultFormat.STAEMENTRESULTS);
        StatementResult result=results.get(0);
        return result.getDatabases();
    }    
    
    public static ArrayList<String> getCQueries(String ip, int port) throws WMSException, IOException{
        ArrayList<StatementResult> results=(ArrayList)execute("http://"+ip+":"+port+"/query?","show continuous queries","POST",ResultFormat.STAEMENTRESULTS);
        StatementResult result=results.get(0);
        return result.getCQueries();
    }
    
    /**
     * The three doSubmit overloads differ only in the host: the default host, the stat type's
     * host, or ip and port. Each uses POST and parses the reply into a Hashtable.
     */
    public static Hashtable doSubmit(String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(StatsConf.getDefaultWnet())+"/query?",query,"POST",ResultFormat.HASHTABLE);
    }
    
    public static Hashtable doSubmit(String stattype, String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(StatsConf.getWnet(stattype))+"/query?",query,"POST",ResultFormat.HASHTABLE);
    }
    
    public static Hashtable doSubmit(String ip, int port, String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(ip+":"+port+"/query?"),query,"POST",ResultFormat.HASHTABLE);
    }
    
    /**
     * Uses GET with db placed in the URL as given; only the query text is URL-encoded.
     */
    public static Hashtable doFetch(String db,String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.HASHTABLE);
    }    
    
    public static Hashtable doFetch(String stattype, String db,String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.HASHTABLE);
    }        
    
    public static Hashtable doFetch(String ip, int port, String db,String query) throws WMSException, SocketException, IOException{
        return (Hashtable)execute("http://"+(ip+":"+port+"/query?db="+db),query,"GET",ResultFormat.HASHTABLE);
    }
    
    /**
     * Returns the first line of the reply body unparsed.
     */
    public static String doFetchAsJSON(String db,String query) throws WMSException, SocketException, IOException{
        return (String)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.JSON);
    }   
    
    public static String doFetchAsJSON(String stattype, String db,String query) throws WMSException, SocketException, IOException{
        return (String)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.JSON);
    }   
    
    public static String doFetchAsJSON(String ip, int port, String db,String query) throws WMSException, SocketException, IOException{
        return (String)execute("http://"+(ip+":"+port+"/query?db="+db),query,"GET",ResultFormat.JSON);
    }
    
    public static ArrayList<StatementResult> doFetchAsStatement(String db,String query) throws WMSException, SocketException, IOException{
        return (ArrayList)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.STAEMENTRESULTS);
    }
    
    public static ArrayList<StatementResult> doFetchAsStatement(String stattype, String db,String query) throws WMSException, SocketException, IOException{
        return (ArrayList)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.STAEMENTRESULTS);
    }    
    
    public static ArrayList<StatementResult> doFetchAsStatement(String ip, int port, String db,String query) throws WMSException, SocketException, IOException{
        return (ArrayList)execute("http://"+(ip+":"+port+"/query?db="+db),query,"GET",ResultFormat.STAEMENTRESULTS);
    }
        
    /**
     * The caller owns the returned stream and must close it; the connection is not disconnected
     * here.
     */
    public static InputStream doFetchAsStream(String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.STREAM);
    }
    
    public static InputStream doFetchAsCSVStream(String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.CSVSTREAM);
    }    
    
    public static InputStream doFetchAsStream(String stattype,String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.STREAM);
    }
    
    public static InputStream doFetchAsCSVStream(String stattype,String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.CSVSTREAM);
    }
    public static InputStream doFetchAsStream(String ip,int port,String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(ip+":"+port)+"/query?db="+db,query,"GET",ResultFormat.STREAM);
    }
    
    public static InputStream doFetchAsCSVStream(String ip,int port,String db,String query) throws WMSException, SocketException, IOException{
        return (InputStream)execute("http://"+(ip+":"+port)+"/query?db="+db,query,"GET",ResultFormat.CSVSTREAM);
    } 
     
    /**
     * Returns the configured connection before any request is sent; the caller triggers the
     * request by reading from it.
     */
    public static HttpURLConnection doFetchAsURLConnections(String db,String query) throws WMSException, SocketException, IOException{
        return (HttpURLConnection)execute("http://"+(StatsConf.getDefaultWnet())+"/query?db="+db,query,"GET",ResultFormat.URLCONNECTION);
    }
    
    public static HttpURLConnection doFetchAsURLConnections(String stattype,String db,String query) throws WMSException, SocketException, IOException{
        return (HttpURLConnection)execute("http://"+(StatsConf.getWnet(stattype))+"/query?db="+db,query,"GET",ResultFormat.URLCONNECTION);
    }
    
    public static HttpURLConnection doFetchAsURLConnections(String ip,int port,String db,String query) throws WMSException, SocketException, IOException{
        return (HttpURLConnection)execute("http://"+(ip+":"+port)+"/query?db="+db,query,"GET",ResultFormat.URLCONNECTION);
    }
    
    /**
     * Must run on the same thread before the queries it measures, and should be paired with
     * stopInstrumentation to clear the ThreadLocal.
     */
    public static void startInstrumentation() {
        queryInstrumentation.set(new Long[]{0L,0L});
    }

    /**
     * Adds time to index 1 without bumping the count; does nothing if instrumentation was not
     * started.
     */
    public static void updateQueryDuration(long duration){
        Long[] instrumentedValues = null;
        try {
            instrumentedValues = queryInstrumentation.get();
            if(instrumentedValues != null){
                instrumentedValues[1] += duration;
                queryInstrumentation.set(instrumentedValues);
            }
        }catch (Exception e) {
            STATSLOGGER.log(Level.SEVERE, "NS--> Error while queryDuration instrumentation. \n", e);
        }
    }

    /**
     * Returns the pair and clears it, or returns null if it was never started; two queries of 40
     * and 60 ms give {2, 100}.
     */
    public static Long[] stopInstrumentation() {
        Long[] instrumentedValues = null;
        try {
            instrumentedValues = queryInstrumentation.get();
        }
        catch (Exception e) {
            STATSLOGGER.log(Level.SEVERE, "NS--> Error while getting instrumentation. \n", e);
        }
        finally {
            try{queryInstrumentation.remove();}catch(Exception exp){}
        }
        return instrumentedValues;
    }
  
    /**
     * Callers pass a URL ending in "?" or "?db=x", so "&q=" always follows. For db x and query
     * "select * from m" the URL ends "/query?db=x&q=select+*+from+m&epoch=ms".
     */
    private static Object execute(String url,String query,String reqMethod,ResultFormat format) throws WMSException, SocketException, IOException{
        DataInputStream dis=null;
        HttpURLConnection ht = null;
        String result;
        long startTime = 0;
        try{
            // Taken before connecting so the duration in finally covers the whole call.
            startTime = System.currentTimeMillis();
            ht = (HttpURLConnection)(new URL(url+"&q="+URLEncoder.encode(query,"UTF-8")+"&epoch=ms")).openConnection();
            ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
            ht.setReadTimeout(StatsConf.getHttpReadTimeout());

            ht.setRequestMethod(reqMethod);
            if(format.equals(ResultFormat.CSV) || format.equals(ResultFormat.CSVSTREAM)){
                ht.setRequestProperty("Accept","application/csv");
            }
            
            ht.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");      

            // These early returns still pass through finally, so the query is counted. For
            // URLCONNECTION the time covers no request; for streams it runs until the response
            // starts.
            if(format.equals(ResultFormat.URLCONNECTION)){
                return ht;
            }else if(format.equals(ResultFormat.STREAM) || format.equals(ResultFormat.CSVSTREAM)){
                return ht.getInputStream();
            }
            InputStream ins=ht.getInputStream();
            dis=new DataInputStream(ins);
            // Only the first line of the body is kept, so a reply spread over several lines is cut
            // at its first line break.
            result=dis.readLine();
            // Closed before parsing to release the connection early; the second close in finally
            // then does nothing harmful.
            close(ht,dis);
            
            switch(format){
                case JSON:
                case CSV:
                    return result;
                case HASHTABLE:
                    return formatResult(result);
                case STAEMENTRESULTS:
                    return getStatementResults(result);
                default:
                    return null;
            }
        }catch(Exception e){
            // Disconnects, then rethrows the same exception; the precise rethrow lets the throws
            // clause stay narrow.
            close(ht,dis);
            throw e;
        }finally{
            if(dis!=null){
                try{
                    dis.close();
                }catch(Exception exp){}
            }
            // Runs on every path, including failures, so failed queries are counted and timed too.
            long duration = System.currentTimeMillis() - startTime;
            try {
                Long[] queryInst = queryInstrumentation.get();
                if(queryInst != null){
                    queryInst[0]++;
                    queryInst[1] += duration;
                    queryInstrumentation.set(queryInst);
                }
            }
            catch (Exception ex) {
                STATSLOGGER.log(Level.SEVERE, "NS--> Error inside finally block. \n", ex);
            }
        }
    }

    /**
     * Each step is guarded separately, so a failing stream close still lets the connection be
     * disconnected.
     */
    private static void close(HttpURLConnection ht, DataInputStream dis) {
        try{
            if(dis!=null){dis.close();}
        }catch(Exception e){}
        try{
            if(ht!=null){ht.disconnect();}
        }catch(Exception e){}
    }
    
    /**
     * Whatever HttpDataWraper.getObject returns is cast to Hashtable, and any other type throws
     * ClassCastException.
     */
    private static Hashtable formatResult(String response){
        return (Hashtable)  HttpDataWraper.getObject(response);
    }
    
    /**
     * Wraps each entry of the "results" list. A missing key, wrong type or null reply makes it
     * return null instead of throwing.
     */
    private static ArrayList<StatementResult> getStatementResults(String response){
        ArrayList list=new ArrayList();
        try{
            ArrayList<Hashtable> result=(ArrayList)formatResult(response).get("results");
            for(int i=0;i<result.size();i++){
                list.add(new StatementResult(result.get(i)));
            }
            return list;
        }catch(Exception e){
            return null;
        }
    }
    
    public static void resetConfiguration(){
        StatsDispatchManager.resetDispatcherConfigs();
    }
    
    /**
     * The index must lie between 0 and src.length. With src {a, b}, index 1 and num 5 the result
     * is {a, 5L, b}, since num is boxed as Long.
     */
    public static Object[] addPos(Object[] src, int index,long num){
        Object[] temp = new Object[src.length+1];
        System.arraycopy(src, 0, temp, 0, index);//copying elements from src before the index
        System.arraycopy(src, index, temp, index + 1, src.length - index);//copying elements from src after the index
        temp[index] = num;//inserting the element at the given index.
        return temp;
    }
    /**
     * A snapshot of the keys at call time.
     */
    public static ArrayList<String> getStatKeys(){
        return new ArrayList<String>(statMap.keySet());
    }
    
    /**
     * For an unknown key, get returns null and this call throws NullPointerException.
     */
    public static ConcurrentHashMap getStats(String statkey){
        return statMap.get(statkey).getStats();
    }    
}
