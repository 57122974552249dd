/*
 * Sends HTTP requests to one URL fixed at construction: GET, form or raw-body POST, PUT and
 * DELETE, plus methods that return a stream or a connection to the caller. Each request opens its
 * connection through open(), which chooses the proxy and applies the TLS settings, then copies the
 * stored headers in with setHeaders. GET and form POST also URL-encode the stored parameters with
 * getParamString. Reply lines are joined and passed to HttpDataWraper.getObject, with the raw text
 * as fallback, and the latest status code stays in statuscode. Headers, parameters, proxy and TLS
 * settings are instance state, so set them before the request that needs them.
 */
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.exception.WMSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class HttpConnection {

    private static final Logger logger = Logger.getLogger( HttpConnection.class.getName() );
    private String url;
    /**
     * Parameters as key to string value, which getParamString encodes into the query string or the
     * form body. doGet and doPost(Hashtable, Hashtable) swap in any non-null table they are given,
     * and that table stays in use for later requests.
     */
    private Hashtable params = new Hashtable();
    /**
     * Headers that setHeaders sends on every connection, so keys and values must be strings.
     * getHeaders returns this table itself, so changes made through it reach later requests. A
     * non-null table passed to a request method replaces it from then on.
     */
    private Hashtable headers = new Hashtable();
    /**
     * Timeouts are in milliseconds, as URLConnection takes them: 3 s to connect and 20 s to read
     * by default.
     */
    private int connectTimeOut = 3000;
    private int readTimeOut = 20000;
    /**
     * Stays 0 until a request reads a status, and each later request overwrites it;
     * getConnection() without arguments never sets it.
     */
    private int statuscode = 0;
    private String trackingId;
    /**
     * Static, so every instance in the JVM draws from one atomic sequence, and ids built from the
     * same prefix get distinct numbers.
     */
    private static AtomicLong counter =  new AtomicLong();
    /**
     * True, meaning a direct connection, unless the wms.noproxy system property holds a value
     * other than "true".
     */
    private boolean noproxy = true;
    /**
     * A proxy set by setProxy is used by every later request, whatever wms.noproxy says.
     */
    private Proxy proxy;
    /**
     * For an HTTPS URL whose host is an IP address, the certificate cannot name the host, so the
     * host name check is left to the trust manager given to setSSLSocketFactory.
     */
    private boolean ipBasedConnection = false;
    private SSLSocketFactory sslSocketFactory;
    
    public HttpConnection(String url)
    {
        this.url = url;
        // Example: with wms.noproxy unset or "true" this is true; with "false" it is false, and
        // open() leaves proxy choice to the platform default.
        noproxy = System.getProperty("wms.noproxy") == null || System.getProperty("wms.noproxy").equals("true");
    }

    public HttpConnection(String url, int readTimeOut)
    {
        this(url);
        // Replaces the 20000 ms read default; the connect timeout stays 3000 unless the
        // three-argument constructor sets it.
        this.readTimeOut = readTimeOut;
        noproxy = System.getProperty("wms.noproxy") == null || System.getProperty("wms.noproxy").equals("true");
    }

    public HttpConnection(String url, int readTimeOut, int connectTimeOut)
    {
        this(url, readTimeOut);
        this.connectTimeOut = connectTimeOut;
        noproxy = System.getProperty("wms.noproxy") == null || System.getProperty("wms.noproxy").equals("true");
    }

    public void addParameter(String key, Object value)
    {
        // HttpDataWraper.getString makes the stored string. A repeated key replaces the earlier
        // value, and a null key or a null result makes Hashtable throw NullPointerException.
        params.put(key, HttpDataWraper.getString(value));
    }
    
    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    public void setIpBasedHttpConnection(boolean ipBasedConnection)
    {
        this.ipBasedConnection = ipBasedConnection;
    }

    /**
     * HTTPS connections check the server's certificate with the given trust manager.
     */
    public void setSSLSocketFactory(TrustManager trustManager) throws WMSException
    {
        try
        {
            // The factory built here is reused by open() for every later HTTPS connection. Any
            // failure, such as an unavailable algorithm or an init error, is rethrown as
            // WMSException with the cause's message.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        }
        catch(Exception exp)
        {
            throw new WMSException("Unable to set up SSL : " + exp.getMessage());
        }
    }

    public Hashtable getHeaders()
    {
        return headers;
    }

    public void addHeader(String key, String value)
    {    	
    	// Hashtable cannot hold null, so a null value is ignored and any header already stored
    	// under the key is kept.
    	if(value == null) {
    		return;
        }
        headers.put(key, ""+ value);
    }

    public void addTrackingId(String ip)
    {
        // Example: with ip "host1", the first call in the JVM gives "host1_0" and the next gives
        // "host1_1". Each call replaces both the stored id and the Tracking-Id header.
        this.trackingId = ip + "_" + counter.getAndIncrement();
        addHeader("Tracking-Id", trackingId);
    }
    
    public WmsResponse getRequest() throws WMSException
    {
     // doGet stores the status before it reads the body, so the WmsResponse carries this request's
     // code.
     Object response = doGet();
     return new WmsResponse(statuscode, response);
    }

    /**
     * Sends HTTP-GET request with registered parameters
     * @return response received by HTTP-GET
     */
    public Object doGet() throws WMSException
    {
        return doGet(null, null);
    }
    /**
     * Non-null tables replace the stored parameters and headers for this request and later ones;
     * null keeps the stored ones. With no parameters the URL just ends in "?". A 4xx or 5xx reply
     * makes getInputStream throw IOException, which becomes WMSCommunicationException, while
     * statuscode still holds the code.
     */
    public Object doGet(Hashtable params, Hashtable headers) throws WMSException
    {
      StringBuilder response = new StringBuilder();
      BufferedReader reader=null;
      HttpURLConnection uc=null;
      try
      {
        if(params !=  null)
        {
            this.params = params;
        }
        if(headers !=  null)
        {
            this.headers = headers;
        }
        // Example: url "base" with p1=v1 and p2=v2 opens "base?p1=v1&p2=v2", or the same with the
        // pairs swapped.
        uc=(HttpURLConnection)open(url+"?"+getParamString());
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setUseCaches (false);
        setHeaders(uc);
        // getResponseCode sends the request and reads the status line, so statuscode is set even
        // if reading the body fails afterwards.
        statuscode =uc.getResponseCode();
        uc.connect();        
        reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String line=null;
        while ((line=reader.readLine()) != null)
        {
           // Line terminators are dropped, so a multi-line reply comes back as one line of text.
           response.append(line);
        }
       
      }
      catch(WMSException we)
      {
     	 // A WMSException here comes from getParamString, for a parameter that could not be
     	 // encoded.
     	 we.printStackTrace(); 
    	 throw we;
      }
      catch(IOException ie)
      {               
        logger.fine("GET: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable - "+ie.getMessage());
      }
      catch(Exception exp)
      {
        // The cause's message goes only to this fine-level log; the thrown WMSException carries
        // just the URL.
        logger.fine("Communication Error : doGet : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : doGet : {0}", url);
      }
      finally
      {
          if(reader != null){
            try{reader.close(); }catch(Exception exp){}
          }
      }
      Object data = HttpDataWraper.getObject(response.toString());
      // When getObject returns null the joined text is returned instead, so callers get either its
      // result or a String.
      return data != null ? data : response.toString();
    }
 
 public WmsResponse postRequest() throws WMSException
    {
     Object response = doPost();
     return new WmsResponse(statuscode, response);
    }
    /**
     * Sends HTTP-POST request with registered parameters
     * @return response received by HTTP-POST
     */
    public Object doPost() throws WMSException
    {
        // The cast picks this overload; a bare null would match both doPost(Hashtable, Hashtable)
        // and doPost(String, Hashtable), and the call would not compile.
        return doPost((Hashtable)null, null);
    }
    /**
     * Sends HTTP-POST request with registered parameters
     * @return response received by HTTP-POST
     */
    public Object doPost(Hashtable params, Hashtable headers) throws WMSException
    {
      StringBuilder response = new StringBuilder();
      BufferedReader reader=null;
      HttpURLConnection uc=null;
      try
      {
        if(params !=  null)
        {
            this.params = params;
        }
        if(headers !=  null)
        {
            this.headers = headers;
        }
        // Unlike doGet, the parameters travel in the request body, so the URL stays bare.
        uc=(HttpURLConnection)open(url);
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput (true);
        uc.setDoOutput (true);
        uc.setUseCaches (false);
        setHeaders(uc);
        uc.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
        // URL-encoded text is pure ASCII, so the writer's platform default charset does not change
        // the bytes.
        OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream());
        writer.write(getParamString());
        writer.flush();
        writer.close();
        // Reading the status after the body is written completes the request; an error status then
        // makes getInputStream throw IOException.
        statuscode =uc.getResponseCode();
        reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String line=null;
        while ((line=reader.readLine()) != null)
        {
           response.append(line);
        }
      }
      catch(WMSException we)
      {
    	 throw we; 
      }
      catch(IOException ie)
      {        
        logger.fine("POST: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable -- "+ie.getMessage());
      }
      catch(Exception exp)
      {
        logger.fine("Communication Error : doPost : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : doPost : {0}", url);
      }finally {
          try{
              if(reader != null){
                reader.close(); 
              }
          }catch(Exception exp){}
      }
      Object data = HttpDataWraper.getObject(response.toString());
      return data != null ? data : response.toString();
    }
    /**
     * Sends DELETE with the registered headers only. No parameters or body are sent; the reply is
     * returned like doGet's, and an error status is recorded only in statuscode.
     */
    public Object doDelete() throws WMSException
    {
        StringBuilder response = new StringBuilder();
        BufferedReader reader=null;
        HttpURLConnection uc=null;
        try
        {
           
           
            if(this.headers !=  null)
            {
                headers = this.headers;
            }
            uc=(HttpURLConnection)open(url);
            // The method has to be set before the connection is made. No output is enabled,
            // because no body is sent.
            uc.setRequestMethod("DELETE");
            uc.setReadTimeout(readTimeOut);
            uc.setConnectTimeout(connectTimeOut);            
            uc.setUseCaches (false);
            setHeaders(uc);            
            statuscode =uc.getResponseCode();            
            // An error status keeps its old outcome: only statuscode records it.
            if(statuscode < 400)
            {
                reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String line=null;
                while ((line=reader.readLine()) != null)
                {
                   response.append(line);
                }
            }
        }
        catch(IOException ie)
        {        
          logger.fine("DELETE: Server not reachable "+url);
          // Unlike the GET and POST variants, the IOException's message is not passed on.
          throw new WMSCommunicationException("Server not reachable");
        }
        catch(Exception exp)
        {
            logger.fine("Communication Error : doDelete : "+ url + " : "+exp.getMessage());
            throw new WMSException("Communication Error : doDelete : {0}", url);
        }finally {
            try{
                if(reader != null){
                  reader.close(); 
                }
            }catch(Exception exp){}
        }
        Object data = HttpDataWraper.getObject(response.toString());
        return data != null ? data : response.toString();
    }
    /**
     * Sends HTTP-PUT request with the given body
     * @return response received by HTTP-PUT
     */
 
    public Object doPut(String body, Hashtable headers) throws WMSException
    {
      StringBuilder response = new StringBuilder();
      BufferedReader reader=null;
      HttpURLConnection uc=null;
      try
      {     
        // Only the headers are taken from the caller; the stored parameters are not sent.
        if(headers !=  null)
        {
            this.headers = headers;
        }
       uc=(HttpURLConnection)open(url);
        uc.setRequestMethod("PUT");
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput (true);
        uc.setDoOutput (true);
        uc.setUseCaches (false);
        setHeaders(uc);
        
        // No charset is given, so the body is encoded with the platform default, and no
        // Content-Type is sent unless the headers carry one. A null body makes write throw
        // NullPointerException, which is reported as WMSException.
        OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream());
        writer.write(body);
        writer.flush();
        writer.close();
        statuscode =uc.getResponseCode();
        reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String line=null;
        while ((line=reader.readLine()) != null)
        {
           response.append(line);
        }
      }
      catch(IOException ie)
      {        
        logger.fine("PUT: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable");
      }
      catch(Exception exp)
      {
        logger.fine("Communication Error : doPut : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : doPut : {0}", url);
      }finally {
          try{
              if(reader != null){
                reader.close(); 
              }
          }catch(Exception exp){}
      }
      Object data = HttpDataWraper.getObject(response.toString());
      return data != null ? data : response.toString();
    }

    
    
     /**
      * Posts a body the caller has built, encoded as UTF-8 under a form Content-Type. The stored
      * parameters are ignored, so the body must already be form-encoded if the server expects a
      * form.
      */
     public Object doPost(String body, Hashtable headers) throws WMSException
    {
      StringBuilder response = new StringBuilder();
      BufferedReader reader=null;
      HttpURLConnection uc=null;
      try
      {     
        if(headers !=  null)
        {
            this.headers = headers;
        }
        uc=(HttpURLConnection)open(url);
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput (true);
        uc.setDoOutput (true);
        uc.setUseCaches (false);
        setHeaders(uc);
        uc.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream(), "UTF-8");
        writer.write(body);
        writer.flush();
        writer.close();
        statuscode =uc.getResponseCode();
        reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        String line=null;
        while ((line=reader.readLine()) != null)
        {
           response.append(line);
        }
      }
      catch(IOException ie)
      {        
        logger.fine("POST: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable");
      }
      catch(Exception exp)
      {
        logger.fine("Communication Error : doPost : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : doPost : {0}", url);
      }finally {
          try{
              if(reader != null){
                reader.close(); 
              }
          }catch(Exception exp){}
      }
      Object data = HttpDataWraper.getObject(response.toString());
      return data != null ? data : response.toString();
    }

   /**
     * Sends HTTP-GET request with registered parameters
     * @return input stream of the response received by HTTP-GET
     */
    public InputStream getStream() throws WMSException
    {
      HttpURLConnection uc=null;
      try
      {
        // Uses the stored parameters and headers only. The caller owns the returned stream and
        // must close it. An error status makes getInputStream throw IOException, which is reported
        // as WMSCommunicationException.
        uc=(HttpURLConnection)open(url+"?"+getParamString());
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setUseCaches (false);
        setHeaders(uc);
        statuscode =uc.getResponseCode();
        uc.connect();      
        return uc.getInputStream();
      }
      catch(WMSException we)
      {
     	 we.printStackTrace(); 
    	 throw we;
      }
      catch(IOException ie)
      {        
        logger.fine("getStream: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable");
      }
      catch(Exception exp)
      {
        logger.fine("Communication Error : getStream : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : getStream : {0}", url);
      }

    }
    
    /**
     * Connects to the bare URL with the stored headers and sends no parameters. No method is set,
     * so an HTTP URL keeps HttpURLConnection's default GET. statuscode is left unchanged.
     */
    public URLConnection getConnection() throws WMSException
    {
      URLConnection uc=null;
      try
      {
    	  uc = open(url);
    	uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setUseCaches (false);
        setHeaders(uc);
        uc.connect();
        return uc;
      }      
      catch(IOException ie)
      {        
        logger.fine("getConn: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable");
      }
      catch(Exception exp)
      {
        logger.fine("Communication Error : getOutputStream : "+ url + " : "+exp.getMessage());
        throw new WMSException("Communication Error : getStream : {0}", url);
      }

    }    

    /**
     * With postParams the registered parameters are sent as a form POST before the connection is
     * returned, so the caller only reads the reply; without, this is getConnection().
     */
    public URLConnection getConnection(boolean postParams) throws WMSException
    {
      if(!postParams)
      {
        return getConnection();
      }
      try
      {
        HttpURLConnection uc = getPostConnection(true);
        uc.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream());
        writer.write(getParamString());
        writer.flush();
        writer.close();
        // getResponseCode sends the request and reads the status, so the returned connection has
        // already finished the exchange. A WMSException from getParamString passes through
        // uncaught.
        statuscode = uc.getResponseCode();
        return uc;
      }
      catch(IOException ie)
      {
        logger.fine("getConn: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable - "+ie.getMessage());
      }
    }

    /**
     * A POST connection, not yet connected, whose body of the given length the caller writes.
     */
    public HttpURLConnection getStreamingConnection(boolean doOutput, int length) throws WMSException
    {
      HttpURLConnection uc = getPostConnection(doOutput);
      // Fixed-length mode must be set before connecting, which is why the connection is returned
      // unopened. The caller must write exactly length bytes, and a negative length makes
      // HttpURLConnection throw IllegalArgumentException.
      uc.setFixedLengthStreamingMode(length);
      return uc;
    }

    /**
     * A POST connection, not yet connected, whose body the caller writes in chunks.
     */
    public HttpURLConnection getChunkedStreamingConnection(boolean doOutput) throws WMSException
    {
      HttpURLConnection uc = getPostConnection(doOutput);
      // A chunk length of 0 tells HttpURLConnection to use its default chunk size.
      uc.setChunkedStreamingMode(0);
      return uc;
    }

    /**
     * Shared by getConnection(true) and both streaming methods: sets POST, the timeouts and the
     * stored headers, but does not connect. With doOutput false, no body can be written.
     */
    private HttpURLConnection getPostConnection(boolean doOutput) throws WMSException
    {
      try
      {
        HttpURLConnection uc = (HttpURLConnection) open(url);
        uc.setRequestMethod("POST");
        uc.setReadTimeout(readTimeOut);
        uc.setConnectTimeout(connectTimeOut);
        uc.setDoInput(true);
        uc.setDoOutput(doOutput);
        uc.setUseCaches (false);
        setHeaders(uc);
        return uc;
      }
      catch(IOException ie)
      {
        logger.fine("getConn: Server not reachable "+url);
        throw new WMSCommunicationException("Server not reachable - "+ie.getMessage());
      }
    }

    /**
     * The proxy is chosen in this order: one given to setProxy, else a direct connection when
     * noproxy is true, else the platform default. A malformed address throws
     * MalformedURLException, an IOException, which the callers report as
     * WMSCommunicationException.
     */
    private URLConnection open(String address) throws IOException
    {
      URLConnection uc;
      if(proxy != null){
        uc = new URL(address).openConnection(proxy);
      }else if(noproxy){
        uc = new URL(address).openConnection(Proxy.NO_PROXY);
      }else {
        uc = new URL(address).openConnection();
      }
      // The TLS settings apply only to HTTPS connections; a plain HTTP URL ignores
      // sslSocketFactory and ipBasedConnection.
      if(uc instanceof HttpsURLConnection)
      {
        HttpsURLConnection https = (HttpsURLConnection) uc;
        if(sslSocketFactory != null)
        {
          https.setSSLSocketFactory(sslSocketFactory);
        }
        if(ipBasedConnection)
        {
          https.setHostnameVerifier((host, session) -> true);
        }
      }
      return uc;
    }

    private void setHeaders(URLConnection uc)
    {
        // Each stored header is set on each connection, and the casts expect String keys and
        // values.
        Enumeration e = headers.keys();
        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String value = (String) headers.get(key);
            uc.setRequestProperty(key, value);
        }
    }

    /**
     * Joins key=value pairs with '&', each side URL-encoded as UTF-8, so a space becomes '+'; a
     * null or empty table gives "". Example: {p1="a b"} gives "p1=a+b". The pairs follow the
     * Hashtable's enumeration order, not insertion order.
     */
    private String getParamString() throws WMSException
    {
      StringBuffer pstr = new StringBuffer();
      if(params == null)
      {
        return "";
      }
      Enumeration e = params.keys();
      String key = null;
      String value = null;
      try
      {
        // The first pair is written without a leading '&', and each later pair is written with
        // one.
        if(e.hasMoreElements())
        {
          key  = (String)e.nextElement();
          value = (String)params.get(key);
          pstr.append(URLEncoder.encode(key, "UTF-8"));
          pstr.append("=");
          pstr.append(URLEncoder.encode(value, "UTF-8"));
        }
        while(e.hasMoreElements())
        {
          key  = (String)e.nextElement();
          value = (String)params.get(key);
          pstr.append("&");
          pstr.append(URLEncoder.encode(key, "UTF-8"));
          pstr.append("=");
          pstr.append(URLEncoder.encode(value, "UTF-8"));
        }
      }
      catch(Exception exp)
      {
        // A non-String key or value fails its cast and is reported here with the key and value
        // last assigned.
        throw new WMSException("Invalid param / value ["+key+"]="+ value);
      }
      return pstr.toString();
    }

    public int getStatusCode()
    {
      return statuscode;
    }

    public String getTrackingId()
    {
        return trackingId;
    }

    /**
     * Posts two sample parameters with doPost and prints the converted reply.
     */
    public static void main(String[] args) throws Exception
    {
        // The URL may be given as the first argument.
        HttpConnection con = new HttpConnection(args.length > 0 ? args[0] : "http://localhost:6060/testsv1");
        con.addParameter("p1", "v1");
        con.addParameter("p2", "v2");
        System.out.println(con.doPost());
    }
}
