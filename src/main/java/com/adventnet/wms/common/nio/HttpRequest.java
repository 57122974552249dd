/*
 * Non-blocking HTTP/1.1 client for one GET or POST over a SocketChannel, with SSLWrapper layered
 * in for https and wss URLs. The caller builds the request with headers, params and a body, then
 * calls connect(). connect() freezes those into an HttpRequestWrapper and hands this object to a
 * selector pool, which later drives writeData, doHandshake and readData. readData collects bytes
 * until the header block ends, then reads the body by one of three routes: Content-Length, chunked
 * encoding (optionally split into length-prefixed messages), or read-until-close. Results go out
 * as integer event codes to EventDispatcher.process, and notifyListener maps those codes onto
 * HttpRequestEventListener callbacks.
 */
package com.adventnet.wms.common.nio;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpRequest {

    
    /**
     * Set from outside through setHSDone; nothing in this class reads it except isHSDone.
     */
    private boolean hsdone=false;
    
    protected boolean isSSL=false;
    
    /**
     * Read buffer of MAX_SIZE bytes. For SSL it is replaced on each read by the wrapper's
     * decrypted data buffer.
     */
    protected ByteBuffer byteBuffer =null;
    
    private ByteBuffer writeBB=null;
    
    private String url=null;	
    protected String host=null;
    protected int port=-1;
    
    private String uri=null;
    
    private String reqType=null;		
    
    /**
     * Counts consecutive reads that returned 0 bytes; readData throws IOException once it exceeds
     * maxZeroReadCount, that is, on the 26th in a row by default.
     */
    protected int zeroReadCount=0; 
    protected int maxZeroReadCount=25;
    /**
     * Size of the read buffer and the spare room added to the write buffer in writeData.
     */
    private final int MAX_SIZE=3072;
    
    private static String NEWLINE = "\r\n";		
    
    protected HttpResponse response=null;
    /**
     * True once the status line and headers have been parsed; later reads then go straight to body
     * handling.
     */
    protected boolean headerread=false;
    /**
     * Byte offset just past the CRLFCRLF that ends the header block.
     */
    protected int headerLength=0;
    
    
    /**
     * Holds a Content-Length body that spans several reads; its capacity is the declared length.
     */
    private ByteBuffer bodyBuffer=null;
    
    
    /**
     * Holds a chunk whose declared size has not fully arrived yet; null between chunks.
     */
    private ByteBuffer chunkBuffer=null;
    
    
    protected SSLWrapper ssl = null;
			
    protected SocketChannel sc=null;

    
    /**
     * Header lines as they will be sent, written by addHeader. Set to null after writeData.
     */
    private ByteArrayOutputStream headerbaos=new ByteArrayOutputStream();	
    private ByteArrayOutputStream bodybaos=null;
    private HttpRequestWrapper requestWrapper=null;
    
    private boolean https=false;
    private boolean requestComplete=false;
    private boolean headerComplete=false;
    /**
     * Form-encoded params joined with '&', sent as the query string for GET or as the body for
     * POST.
     */
    private StringBuffer paramBuffer=new StringBuffer();
    /**
     * Both maps are copied into the wrapper by createRequestWrapper and then set to null, so
     * headers and params must be added before connect().
     */
    private HashMap headerMap=new HashMap();
    private HashMap paramMap=new HashMap();
    private HttpRequestEventListener listener=null;
    
    protected int  readtimeout = 30000;
    protected long readexpiretime = -1;
    protected long pingExpireTime = -1;
    
    protected boolean closed=false;
    
    private boolean timeoutstate=true;
    
    
    protected SelectionKey key=null;
    
    
    /**
     * True by default: chunked data is gathered into streamBuffer and delivered once at the last
     * chunk. Async mode sets it false, so each chunk is delivered as it completes.
     */
    private boolean bufferingConnection=true;
    
    /**
     * Collects a chunked body in buffering mode, or a body with no Content-Length that runs until
     * close; close() hands it to the response.
     */
    private ByteArrayOutputStream streamBuffer=null;
    
    /**
     * Set when the reply does not start with "HTTP"; the next read then reports the synthetic 403
     * response and closes.
     */
    private boolean closeConnection = false;
    
    /**
     * Set to 2 when a chunk's trailing CRLF has not yet arrived, so it is skipped before the next
     * size line is parsed.
     */
    private int pendingnlcut = 0;
    
    private int MAX_RESP_CHUNK_QUEUE_LIMIT = 25;
    
    /**
     * Bytes of the current read not yet consumed; set to the read count and reduced as headers and
     * body bytes are taken.
     */
    private int pendingcount = 0;
    
    /**
     * When set, each complete chunk is treated as a stream of "<decimal length>CRLF<payload>"
     * messages instead of being delivered whole.
     */
    private boolean delimited=false;
    
    private boolean highpriority=false;
    
    private ByteBuffer delimitedBuffer=null;
    /**
     * Bytes not yet assigned to a delimited message, for example a length line whose CRLF has not
     * arrived.
     */
    private ByteArrayOutputStream delimbaos=new ByteArrayOutputStream();
    
    /**
     * Keeps the read-timeout entry from being registered more than once.
     */
    private boolean tmentryadded=false;
    
    /**
     * An SSL read does nothing until the request has been written, even after the handshake
     * completes.
     */
    private boolean requestSubmitted=false;
    
    /**
     * Guards writeData; other code can synchronise on it through getLockObject.
     */
    private Object lock=new Object();
    
    public HttpRequest(String url,int port,String reqType,HttpRequestEventListener listener) throws Exception
    {		
    	this.url=url;
    	host=getHost();
    	this.port=port;
    	if(this.port== -1)
    		this.port=getPort();
    	uri=getURI();
    	this.reqType=reqType;
    	this.listener=listener;
    	// Only "GET" and "POST", case-sensitive, are accepted; any other value or null throws.
    	if(reqType==null || !(reqType.equals("GET") || reqType.equals("POST")))
    	{
    	   throw new Exception("Request type invalid");   
    	}
    	if(isHttps())
    	{
    		isSSL=true;
    	}
    	
    	// Default headers go in unencoded. The Host value carries the port, for example "h:443".
    	intializeDefaultParams();
    	byteBuffer=ByteBuffer.allocate(MAX_SIZE);
    }
    
    
    /**
     * Passing true switches to per-chunk delivery and discards anything already buffered in
     * streamBuffer.
     */
    public void setAsyncMode(boolean isAsync)
    {
    	this.bufferingConnection=!isAsync;
    	if(!bufferingConnection)
    	{
    		clearEOFBuffer();
    	}
    }
    
    public void setDelimited()
    {
    	this.delimited=true;
    }
    
    public void setHighPriority()
    {
    	this.highpriority=true;
    }
    
    public boolean isHighPriority()
    {
    	return highpriority;
    }
    
    /**
     * Passed to the HttpResponse when the header block completes, so it must be set before the
     * response arrives.
     */
    public void setResponseChunkQueueLimit(int limit)
    {
        MAX_RESP_CHUNK_QUEUE_LIMIT=limit;
    }
    
    /**
     * Any IOException is printed and swallowed, so construction continues without those headers.
     */
    private void intializeDefaultParams()
    {
    	try{
	    	addHeader("Host",host+":"+port,false);
	        addHeader("User-agent","Java",false);
	        addHeader("connection","keep-alive",false);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void setRequestURI(String reqUri)
    {
    	this.uri=reqUri;
    }
    
    
    public void setReadTimeout(int timeout){
        this.readtimeout = timeout;
    }
    
    
    public void setTimeOutState(boolean state){
        this.timeoutstate = state;
    }
    
    private String getHost(){
        return url.replaceAll("http://|https://|ws://|wss://", "").replaceAll("/.*", "").replaceAll(":.*", "");
    }
    
    private int getPort(){
        try{
            String port=url.replaceAll("http://|https://|www.|ws://|wss://", "").replaceAll("/.*", "").split(":")[1];
            return Integer.parseInt(port);
        }catch(Exception ex){
            if(isHttps()){
                return 443;
            }
        }
        return 80;
    }

    private String getURI(){
        try{
            String tmp = url.replaceAll("http://|https://|ws://|wss://", "");
            tmp = tmp.substring(tmp.indexOf("/"));
        return tmp;
        }catch(Exception ex){
        	return "/";
        }
    }
    
    public void setSocketChannel(SocketChannel sc){
        try{
            this.sc=sc;
            
            if(isSSL)
            {
            	// If building the SSL wrapper fails, the error is printed and ssl stays null.
            	ssl=new SSLWrapper(sc,SSLManager.getSSLClientContext(getHost()),getHost());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

 

    
    public void setHSDone()
    {
    	hsdone=true;
    }
    
    public boolean isHSDone()
    {
    	return hsdone;
    }
    
    
    public boolean isSSL()
    {
    	return isSSL;
    }
    
    /**
     * Elements that are not KeyValueProp, or whose add fails, are skipped silently. Values are
     * sent unencoded.
     */
    public void addHeader(ArrayList headerList)
    {
        for(int i=0;i<headerList.size();i++)
        {
        	try {
				KeyValueProp param=(KeyValueProp)headerList.get(i);
				addHeader(param.getName(),param.getValue(),false);
        	}catch(Exception e)
        	{}
        }
    }
    
    /**
     * Encodes the value with URLEncoder by default, for example "a b" becomes "a+b"; the header
     * name is never encoded.
     */
    public void addHeader(String header,String value) throws IOException
    {
    	addHeader(header,value,true);
    }
    
    public void addHeader(String header,String value,boolean encode) throws IOException
    {
    	if(encode){
		   value=URLEncoder.encode(value,"UTF-8");
    	}
    	headerMap.put(header,value);
    	// Repeating a name keeps only the last value in headerMap, but both lines are sent on the
    	// wire.
    	headerbaos.write((header+": "+value+NEWLINE).getBytes("UTF-8"));
    }
    
    public void addParam(String param,String value) throws IOException
    {
    	addParam(param,value,true);
    }
    
    /**
     * Only the value is encoded. Repeated names all appear in paramBuffer, while paramMap keeps
     * the last.
     */
    public void addParam(String param,String value,boolean encode) throws IOException
    {	
    	if(encode){
		   value=URLEncoder.encode(value,"UTF-8");
    	}
    	if(paramBuffer.length()>0)
    	{		
    		paramBuffer.append("&");
    	}
    	paramMap.put(param, value);
        paramBuffer.append(param+"="+value);
    }
    
    /**
     * Calls append, so several calls concatenate. null or "" only creates the empty body stream.
     */
    public void setBody(String data) throws IOException
    {
    	if(bodybaos==null)
    	{
    		bodybaos=new ByteArrayOutputStream();
    	}
    	if(data!=null && !data.equals(""))
    	{	
    		bodybaos.write(data.getBytes("UTF-8"));
    	}
    }
    
   
    /**
     * High-priority requests use a separate selector pool instance for the same port.
     */
    public void connect() throws IOException
    {	 
    	   createRequestWrapper();
    	   if(highpriority)
    	   {
    	     SelectorPoolFactory.getHighPriorityInstance(port).connect(host, port,this);   
    	   }else
    	   { 
    	     SelectorPoolFactory.getInstance(port).connect(host,port,this);
    	   }
    	   
    }
    
    
    
    public void createRequestWrapper()
    {
    	// The maps are cloned before being nulled, so the wrapper holds a fixed copy. A later
    	// addHeader or addParam throws NullPointerException on the null map.
    	requestWrapper=new HttpRequestWrapper(host,port,reqType,https,url,(HashMap)headerMap.clone(),(HashMap)paramMap.clone());
    	headerMap=null;
    	paramMap=null;
    	requestWrapper.setURI(uri);
    }
    
    /**
     * Records the result in https as a side effect; createRequestWrapper passes that flag on.
     */
    private boolean isHttps()
    {
    	if(url.startsWith("https://") || url.startsWith("wss://")){
    	   https=true;
    	}
    	else{
    		return false;
    	}
    	return https;
    }
    
    
    public void writeData() throws IOException
    {   
            synchronized(lock)
    	    {	
	    	    // Sized from the URI, headers, body and params plus MAX_SIZE of room for the
	    	    // request line, separators and the GET query copy.
	    	    writeBB=ByteBuffer.allocate(MAX_SIZE+uri.getBytes("UTF-8").length+headerbaos.size()+(bodybaos!=null?bodybaos.size():0)+paramBuffer.toString().getBytes("UTF-8").length);
	    	    String fline = reqType+" "+uri+" "+"HTTP/1.1"+NEWLINE;	
	    	    
        	    // For GET the params become the query string. For example, uri "/p" with params
        	    // "a=1&b=2" gives "GET /p?a=1&b=2 HTTP/1.1"; url is extended the same way.
        	    if(reqType.equals("GET")){
        		   if(paramBuffer.length()>0){
                      url=url+"?"+paramBuffer.toString();
        	       }
        		   fline = reqType+" "+(paramBuffer.length()>0 ? uri+"?"+paramBuffer.toString() : uri)+" "+"HTTP/1.1"+NEWLINE;
        		   
        		   writeBB.put(fline.getBytes("UTF-8"));
        		   writeBB.put(headerbaos.toByteArray());
        		   writeBB.put(NEWLINE.getBytes());
        		   
        	    }else if(reqType.equals("POST")){
        	          // For POST the body is the params followed by any setBody data and a final
        	          // CRLF. Only headers added earlier are sent, so no length header is added
        	          // here.
        	          writeBB.put(fline.getBytes("UTF-8"));
        	          writeBB.put(headerbaos.toByteArray());
		    	      
		    	      writeBB.put(NEWLINE.getBytes("UTF-8"));
		    	   
		    	     
		    	      if(paramBuffer.length()>0){
		    	    	  writeBB.put(paramBuffer.toString().getBytes("UTF-8"));
		    	      }
		    	      if(bodybaos!=null){
		    	    	  writeBB.put(bodybaos.toByteArray());
		    	      }
		    	      
		    	      writeBB.put(NEWLINE.getBytes("UTF-8"));
        	    }
        	    
        	    if(isSSL){
        	        writeBB.flip();
        	       	ssl.write(writeBB);
        	    }else{
        	    	writeBB.flip();
        	    	sc.write(writeBB);
        	    }
    	            // Marks the request as written, which lets SSL reads proceed in readData.
    	            requestSubmitted=true;
        	    if(timeoutstate && !tmentryadded){
        	        // With the default 30000 ms, expiry is set to 30 s after the write; readData
        	        // pushes it forward on each later read.
        	        readexpiretime = System.currentTimeMillis() + readtimeout;
        	        // add the request to timeout tracker
        	        ReadTimeOutListener.TRACKER.touch(readexpiretime, this);
        	        tmentryadded=true;
        	    }
        	    // Buffers are released, so writeData runs once per request; a second call throws
        	    // NullPointerException on headerbaos.
        	    headerbaos=null;
        	    bodybaos = null;
        	    writeBB=null;
    	}    
    }
    
        
    public long getReadExpireTime(){
        return readexpiretime;
    }
    
    
    public long getPingExpireTime(){
        return pingExpireTime;
    }
    
    public boolean isInvalidReadTimeoutEntry(long time)
    {
    	return false;
    }
    
    public boolean isInvalidPingTimeoutEntry(long time)
    {
    	return false;
    }

    public boolean isConnectionOpen(){
        try{
        return sc.isOpen();
        }catch(Exception ex){
            return false;
        }
        
    }

    public void doPing(){}

    
    /**
     * Remembers the first key seen so close() can cancel it later.
     */
    public boolean doHandshake(SelectionKey key) throws IOException
    {	
    	if(this.key==null)
		this.key=key;
    	
    	return ssl.doHandshake(key);
    }
    
    
    public void readData(SelectionKey key) throws IOException,java.nio.channels.CancelledKeyException {
    	 if(this.key==null)
		 this.key=key;
    	    int count=-1;
            
            if(isSSL)
            {
            	// Reads nothing until the handshake has finished and the request has been
            	// submitted; the decrypted bytes then replace byteBuffer.
            	if(ssl.doHandshake(key) == true)
    	        {
            		if(!requestSubmitted)
            			return;
        		    count=ssl.read();
        		    byteBuffer=ssl.getDataBuffer();
        	    }
    	        else
    	        {  
    		       return;
    	        }
             }
            else
            {	            	
            	// A plain read appends at the buffer's position, so a header split over several
            	// reads accumulates in place.
            	count=((SocketChannel)key.channel()).read(byteBuffer);
            }
            
    	    if(count>0){
                zeroReadCount = 0;
                // Bytes that arrived in this read, before the header or body consume any of them.
                pendingcount = count;
                // After the first parse, isHeaderComplete flips the buffer so the new bytes can be
                // read from the start.
                if(isHeaderComplete(byteBuffer)){
                    if(timeoutstate){
                    	long oldTime=readexpiretime;
                        // Each read after the headers pushes the expiry to now + readtimeout and
                        // moves the tracker entry from the old time to the new one.
                        readexpiretime = System.currentTimeMillis() + readtimeout;
                         // add the request to timeout tracker
                        ReadTimeOutListener.TRACKER.update(oldTime,readexpiretime,this);
                    }
                    
                    // Once the response is complete, further bytes are discarded.
                    if(requestComplete)
                    {
                		key.interestOps(SelectionKey.OP_READ);
                		clearBuffer(byteBuffer);
                		return;
                	}
                	if(response.isChunked()) // processing chunked data
                	{
	                	while(true)
	                	{
	                		if(chunkBuffer==null)
	                		{
                                 // Chunked-Body   = *chunk
                                 //                  last-chunk
                                 //                  trailer
                                 //                  CRLF
                                 // 
                                 // chunk          = chunk-size [ chunk-ext ] CRLF
                                 //                  chunk-data CRLF
                                 // chunk-size     = 1*HEX
                                 // last-chunk     = 1*("0") [ chunk-ext ] CRLF
                                 // 
                                 // chunk-ext      = *( ";" chunk-ext-name [ "=" chunk-ext-val ] )
                                 // chunk-ext-name = token
                                 // chunk-ext-val  = token | quoted-string
                                 // chunk-data     = chunk-size(OCTET)
                                 // trailer        = *(entity-header CRLF)
	                        	        if(byteBuffer.remaining()>=2 && pendingnlcut==2)
	                        	        {
                    	                    byteBuffer.position(byteBuffer.position()+2);
                    	                    pendingnlcut = 0;
	                        	        }
		                				// -1 means the size line's CRLF has not arrived.
		                				// copyPending moves the unread bytes to the front so the
		                				// next read completes the line.
		                				int chunklength=getChunkLength(byteBuffer);
		                				if(chunklength==-1)
		                				{
		                					key.interestOps(SelectionKey.OP_READ);
		                					copyPending(byteBuffer);
		                					return;
		                				}
		                				// A zero-size chunk ends the body. In buffering mode the
		                				// collected data is delivered as one chunk, then event -5
		                				// is sent and the connection is closed.
		                				if(chunklength==0)//end of Chunk
		                				{
		                				    
		                				    if(bufferingConnection && streamBuffer!=null && streamBuffer.size()>0){
		                				        response.addChunk(streamBuffer.toByteArray());
		                				        EventDispatcher.process(this,3);
		                				        clearEOFBuffer();
		                				    }
		                					clearBuffer(byteBuffer);
		                					if(response.isChunked())
		                					{	
		                						EventDispatcher.process(this,-5);
		                					}
		                					close();
		                					return;
		                				}
		                			    // Space for the full declared chunk, even if only part of
		                			    // it is in this read.
		                			    chunkBuffer=ByteBuffer.allocate(chunklength);
                					    int clen=chunklength;
                					    
                					    // For example, a chunk of 100 bytes with 40 bytes left in
                					    // the buffer gives clen 40; the other 60 arrive in later
                					    // reads through the branch below.
                					    if((byteBuffer.remaining())<chunklength)
                						clen=byteBuffer.remaining();
                					    
                					    if(clen>0)
                				        {
			                				    byte[] chunk=new byte[clen];
			                					byteBuffer.get(chunk);
			                					
			                					chunkBuffer.put(chunk);
		                					   
		                					    // The whole chunk is present, so deliver or buffer
		                					    // it, then skip its trailing CRLF or mark it
		                					    // pending.
		                					    if(clen==chunklength)
		                					    {	
		                					    	if(bufferingConnection)
		                					    	{
		                					    	    try {
		                					    	        streamBuffer.write(chunk);
		                					    	        chunkBuffer=null;
		                					    	    }catch(Exception ee)
		                					    	    {
		                					    	    	ee.printStackTrace();
		                					    	    }
		                					    	}
		                					    	else
		                					    	{ 
		                					    		if(!delimited)
		                					    		{	
		                					    	    	response.addChunk(chunk);
		                					    	    	EventDispatcher.process(this,3);
		                					    		}else{
		                					    			
		                					    			doDelimitedCheck(chunk);
		                					    		}
		                					    	
		                					    		chunkBuffer=null;
		                					    	}
		                					    	key.interestOps(SelectionKey.OP_READ);
		                					    	
		                					    	if(byteBuffer.remaining()>=2)
		                					    		byteBuffer.position(byteBuffer.position()+2);
		                					    	else{
		                					    		pendingnlcut = 2;
		                					    	}
		                					    	int chunkDatalen = chunk.length;
		                					    	
		                					    	pendingcount -= chunkDatalen;
		                					    	chunk = null;
		                					    	// More bytes may hold further chunks, so parsing
		                					    	// loops back to the next size line.
		                					    	if(byteBuffer.hasRemaining())
		                							{	
		                					    		continue;
		                					    	}
		                					    }else{
		                				            key.interestOps(SelectionKey.OP_READ);
		                					    }
                				         }else{
                				        	 key.interestOps(SelectionKey.OP_READ);
                				         }
                					    
		                			}
		                			
	                				// Continues a partial chunk with the bytes of this read.
	                				if(byteBuffer.hasRemaining() )
                				    {	
                					   // Completes the chunk when its missing bytes fit in this
                					   // read. For example, 60 missing and 70 read takes 60 and
                					   // leaves 10 for the next size line.
                					   if((chunkBuffer.limit()-chunkBuffer.position())<=pendingcount)
                					   {	
                				          byte[] data=new byte[chunkBuffer.limit()-chunkBuffer.position()];
                				          byteBuffer.get(data);
                				          chunkBuffer.put(data);
                				          
                				          int dataLen = data.length;
	                					  byte[] chunkData = new byte[chunkBuffer.limit()];
	                					  chunkBuffer.flip();
			                			  chunkBuffer.get(chunkData);
			                			  if(bufferingConnection)
				                	   	  {
	                					    	    try {
	                					    	        streamBuffer.write(chunkData);
	                					    	        chunkBuffer=null;
	                					    	        chunkData = null;
	                					    	    }catch(Exception eee)
	                					    	    {
	                					    	    	eee.printStackTrace();
	                					    	    }
				                	   	  }
	                					    	else
	                					    	{ 
	                					    		if(!delimited)
	                					    		{	
	                					    	    	response.addChunk(chunkData);
	                					    	    	EventDispatcher.process(this,3);
	                					    		}else{
	                					    			doDelimitedCheck(chunkData);
	                					    		}
	                					    		chunkData=null;
	                					    		chunkBuffer=null;
	                					    	}
	                					    	key.interestOps(SelectionKey.OP_READ);
			                					if(byteBuffer.remaining()>=2)
			                					    byteBuffer.position(byteBuffer.position()+2);
			                					else{
			                					    	pendingnlcut = 2;
			                					}
			                					pendingcount -= dataLen;
			                					data = null;
		                					    }else{
		                					    	// The chunk is still incomplete, so every byte of
		                					    	// this read goes into it and the method waits for
		                					    	// more.
		                					    	byte[] data=new byte[pendingcount];
					                				    byteBuffer.get(data);
					                				    chunkBuffer.put(data);
					                				    data = null;
					                				    clearBuffer(byteBuffer);
					                				    key.interestOps(SelectionKey.OP_READ);
		                					    	return;
		                					    }
		                				}else{
		                					 clearBuffer(byteBuffer);
		                					 key.interestOps(SelectionKey.OP_READ);
		                					 return;
		                				}
	                	
	                	}
                	}else{
                		// Nothing left after the header; wait for the body.
                		if(!byteBuffer.hasRemaining()){
	                		key.interestOps(SelectionKey.OP_READ);
	                		clearBuffer(byteBuffer);
	                		return;
                		}
                	    if(bodyBuffer!=null){
                		    // The Content-Length body completes once its remaining room fits in
                		    // this read. It is then delivered as event 3 and the connection is
                		    // closed.
                		    if((bodyBuffer.limit()-bodyBuffer.position())<=(byteBuffer.remaining()))
                		    {	
                		    	byte[] data=new byte[bodyBuffer.limit()-bodyBuffer.position()];
    				            byteBuffer.get(data);
    				            bodyBuffer.put(data);
    				            data=null;
    				            byte[] responseData=new byte[bodyBuffer.limit()];
                			    bodyBuffer.flip();
                			    bodyBuffer.get(responseData);
                			    response.setBody(responseData);
                			    responseData=null;
                			    EventDispatcher.process(this,3);
                			    close();
                			    requestComplete=true;
                			    bodyBuffer=null;
                		    }else{
                		    	// Partial body: all bytes of this read are appended, and the
                		    	// method waits for more.
                		    	byte[] data=new byte[pendingcount];
                			    byteBuffer.get(data);
                			    bodyBuffer.put(data);
                			    data=null;
                			    key.interestOps(SelectionKey.OP_READ);
                		    }
                		}else if(streamBuffer!=null){
                			// No Content-Length and not chunked: bytes accumulate until the
                			// connection closes, and close() delivers them.
                			byte[] data=new byte[pendingcount];
                			byteBuffer.get(data);
                			streamBuffer.write(data);
                			data=null;
                			key.interestOps(SelectionKey.OP_READ);
                		}
                    }
                	clearBuffer(byteBuffer);
                }else{
	                // The reply did not start with "HTTP", so the synthetic 403 is reported
	                // through event 3 and the connection is closed. Otherwise the header is still
	                // incomplete and bytes stay in the buffer.
	                if(closeConnection)
	                {
	                	clearBuffer(byteBuffer);
	                	EventDispatcher.process(this,3);
	                	close();
	                }else{
                        	key.interestOps(SelectionKey.OP_READ);
	                }
                }
            }else if(count<0){
            	// End of stream from the server is raised as an IOException to the caller.
            	throw new IOException("Read -1");
            }else if(count==0){
            	zeroReadCount++;
            	key.interestOps(SelectionKey.OP_READ);
            	if(zeroReadCount > maxZeroReadCount){
            	    throw new IOException("Key Read Count = 0 : Max Crossed");
                }
            }
    }
    
    
    
    
    /**
     * Delimited messages may straddle chunks, so new bytes are appended to the leftovers before
     * scanning.
     */
    private void doDelimitedCheck(byte[] data) throws IOException
    {
    	 delimbaos.write(data);
         doDelimitedCheck();		
    }
    
    
    /**
     * Splits "<decimal length>CRLF<payload>" frames and delivers each payload as its own chunk.
     * For example, "5\r\nhello3\r\nabc" yields "hello", then "abc". Bytes with no CRLF yet stay in
     * delimbaos until more data arrives.
     */
    private void doDelimitedCheck() throws IOException
    {
    	byte[] chunk = delimbaos.toByteArray();
    	if(delimitedBuffer == null)
    	{ 
    		boolean chunkpresent = false;
    		 for(int i=0;(i<(chunk.length-1) && !chunkpresent);i++)
    	     {
    	       if((chunk[i] == 13) && (chunk[i+1] == 10))
    	       {
    	    	   try {
    	    	       // The text before the first CRLF is the message length; a line that does
    	    	       // not parse is dropped and scanning resumes after it.
    	    	       int delimlength = Integer.parseInt(new String(chunk,0,i));
    	    	       delimitedBuffer=ByteBuffer.allocate(delimlength);
    	    	       delimbaos=new ByteArrayOutputStream();
    	    	       // process the data following the length line
    	    	       if(chunk.length>=(i+2))
    	    	       {
    	    	    	   delimbaos.write(chunk,i+2,(chunk.length-(i+2)));
    	    	    	   doDelimitedCheck();
    	    	       }
    	    	       chunkpresent = true;
    	    	   }catch(NumberFormatException ex)
    	    	   {
    	    	        delimbaos=new ByteArrayOutputStream();
        	    	    if(chunk.length>=(i+2))
        	    	    {
        	    	    	delimbaos.write(chunk, i+2, (chunk.length-(i+2)));
        	    	    	doDelimitedCheck();
        	    	    }
        	    	    chunkpresent = true;
    	    	   }
    	    	   
    	       }
    	          
    	     }
    	    
    	}else
    	{
    		int remdatalength = delimitedBuffer.limit()-delimitedBuffer.position();
    		
    		// Not enough bytes to finish the message, so they are stored and delimbaos is emptied.
    		if((chunk.length)<(remdatalength))
    		{	
    		    delimitedBuffer.put(chunk);
    		    delimbaos = new ByteArrayOutputStream();
    		}else if((chunk.length)==(remdatalength)) // data exactly fills the delimited message
    		{
    			delimitedBuffer.put(chunk,0,remdatalength);
    			byte[] result = new byte[delimitedBuffer.limit()];
    			delimitedBuffer.flip();
    			delimitedBuffer.get(result, 0, result.length);
    			
    			delimitedBuffer = null;
    			
 	    	    response.addChunk(result);
 	    	    EventDispatcher.process(this,3);
 	    	    delimbaos = new ByteArrayOutputStream();	
    			
    		}else
    		{
    			// The data runs past this message: it is finished and delivered, and the surplus
    			// is fed back in as the start of the next frame.
    			delimitedBuffer.put(chunk,0,remdatalength);
    			byte[] result = new byte[delimitedBuffer.limit()];
    			delimitedBuffer.flip();
    			delimitedBuffer.get(result, 0, result.length);
    			
    			delimitedBuffer = null;
    			
 	    	    response.addChunk(result);
 	    	    EventDispatcher.process(this,3);
 	    	    delimbaos = new ByteArrayOutputStream();
 	    	    delimbaos.write(chunk,remdatalength,(chunk.length-remdatalength));
 	    	    doDelimitedCheck();
    		}
    	}		
    } 
    
    
    /**
     * Compacts the buffer: unread bytes move to index 0 and the position is left after them, so
     * the next read appends. For example, 3 leftover bytes end with position 3.
     */
    private void copyPending(ByteBuffer bb)
    {
    	int rem=bb.remaining();
    	if(rem==0)
    	{	
    	    bb.clear();
    	    return;
    	}    
    	byte[] remdata=new byte[rem];
    	bb.get(remdata);
    	bb.clear();
    	bb.put(remdata);
    	remdata=null;
    }
	

    /**
     * byteBuffer may be the SSL wrapper's own buffer, so that buffer is cleared too.
     */
    protected void clearBuffer(ByteBuffer bb){
        if(isSSL)
            ssl.clearDataBuffer();
        bb.clear();
    }
    
   
    /**
     * Setting streamBuffer to null is what stops close() from delivering the same body twice.
     */
    private void clearEOFBuffer()
    {
    	try{
    	if(streamBuffer!=null)
    	{
    		streamBuffer.reset();
    		streamBuffer.close();
    		streamBuffer=null;
    	}
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    protected boolean isHeaderComplete(ByteBuffer bb) throws IOException
    {	
        // Headers were already parsed, so the buffer is only flipped to expose the newly read
        // bytes.
        if(headerComplete && headerread)
        {
        	bb.flip();
        	return true;
        }
        // Checked only until the header block is complete. A reply that fails the check gets a
        // synthetic 403 response, and false is returned.
        if(!headerComplete && !isProperHttpResponse(bb))
        { 
	       closeConnection  = true;
	       response=new HttpResponse();
	       response.setResponseCode("403");
	       requestWrapper.setResponse(response);
	       return headerComplete;
        }
        // look for the CRLFCRLF ending the header block
        for(int i=0;i<=(bb.position()-4) && !headerComplete;i++)
        {
          // i stops at position-4, so i+3 stays within the bytes read. For example, CRLFCRLF at
          // indices 100 to 103 gives headerLength 104.
          if(bb.get(i)==13 && bb.get(i+1)==10 && bb.get(i+2)==13 && bb.get(i+3)==10 )
        	{	
        		headerComplete=true;
        		headerLength=(i+4);
        	}
            
        }
        
        if(headerComplete)
        {	
            // The response object exists only once the whole header block has arrived.
            response=new HttpResponse();    
        	response.setResponseChunkQueueLimit(MAX_RESP_CHUNK_QUEUE_LIMIT);
        	requestWrapper.setResponse(response);
        	parseResponse(bb);
        }
        
        return headerComplete;
    }
    
  
    protected boolean isProperHttpResponse(ByteBuffer tempbb)
    {
    	boolean validResponse=false;
    	// Compares absolute indices 0 to 3, not the bytes at the buffer's current position.
    	try{
    	  // response must start with "HTTP"
    	  if((tempbb.get(0)==72) && (tempbb.get(1)==84) && (tempbb.get(2)==84) && (tempbb.get(3)==80) )	
    	     validResponse=true;
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return validResponse;
    }
    
    
    
    protected int getChunkLength(ByteBuffer bb) throws IOException
    {
        
    	int chunkcharcount=-1;
    	boolean chunklengthpresent=false;
    	int cntcharcount=0;
    	int chunklength=-1;
    	int remaining=bb.remaining();
    	
    	int i=bb.position();
        int counter = 2;
        // Scans from the current position for the CRLF that ends the size line; without one,
        // nothing is consumed and -1 is returned.
        while(counter < remaining && !chunklengthpresent)
        {   
            if(bb.get(i)==13 && bb.get(i+1)==10)
            {
                chunklengthpresent=true;
                chunkcharcount=cntcharcount;   
           }
            counter+=2;
            i++;
            cntcharcount++;
        }
    	
    	if(chunklengthpresent)
    	{
    		byte[] lendata=new byte[chunkcharcount];
    		bb.get(lendata);
    	   	bb.get(new byte[2]);
    	    String chunklen=new String(lendata);
    	    // The size line and its CRLF are consumed, and the size is parsed as hex, for example
    	    // "1f" gives 31. A chunk extension such as "1f;x" makes parseInt throw
    	    // NumberFormatException.
    	    chunklength=Integer.parseInt(chunklen.trim(), 16);
    	    return chunklength;
    	}else
    	{	
    	    return -1;
    	}
    }
    
 
    public void parseResponse(ByteBuffer bb) throws IOException
    {	
    	if(!headerread)
    	{
	        bb.flip();
	        byte[] headerData=new byte[headerLength];
	        bb.get(headerData);
	        pendingcount -= headerData.length;
	        BufferedReader br=new BufferedReader(new StringReader(new String(headerData)));
	        String line=br.readLine();
	        // "HTTP/1.1 200 OK" gives code "200" and message "OK". With no reason phrase the
	        // message is "".
	        String[] tokens=line.split(" ", 3);
	        String version=tokens[0];
	        String responsecode=tokens[1];
	        String responsestatusmsg=tokens.length>2 ? tokens[2] : "";
	        response.setResponseCode(responsecode);
	        response.setResponseMessage(responsestatusmsg);
	        String rawUrl=null;
	        rawUrl=tokens[1];
	        while( (line=br.readLine()) != null)
	        {
	        	if(line.equals(""))
	        	    break;
	            // Header names are lower-cased, so lookups must use lower case; lines without ": "
	            // are printed and skipped.
	            tokens=line.split(": ", 2);
	            if(tokens.length==2)
	        	   response.addHeader(tokens[0].toLowerCase(),tokens[1]);
	            else
	        	   System.out.println("MALFORMWRONGHEADER "+line);
	        }
	        headerData = null;
    	}
        headerread=true;
        // Chunked replies in buffering mode need streamBuffer ready before the first chunk.
        if(response.isChunked() && bufferingConnection && streamBuffer==null){
            streamBuffer = new ByteArrayOutputStream();
        }
        
        if(null!=response.getResponseHeader("content-length")){
	            String respLength=response.getResponseHeader("content-length");
	            int length=Integer.parseInt(respLength.trim());
	            // A zero length completes the response at once, with no body read.
	            if(length==0){
                	requestComplete=true;
                	EventDispatcher.process(this,3);
                	close();
                	return;
	            }
                // Only the header was in this read, so the buffer is sized for the body that later
                // reads will fill.
                if(bb.remaining()==0){
                	bodyBuffer=ByteBuffer.allocate(length);
                	return;
                }
                // The whole body is present: exactly length bytes are taken and any extra is
                // ignored.
                if(length > 0 && bb.remaining() >= length){
                        byte[] data=new byte[length];
                        bb.get(data);
                    	pendingcount -= data.length;
                        response.setBody(data);
                        data=null;
                        requestComplete=true;
                        EventDispatcher.process(this,3);
                        close();
                }else if(bb.remaining() > 0 && bb.remaining() < length){
            	    	byte[] data=new byte[bb.remaining()];
            	    	bb.get(data);
            	    	pendingcount -= data.length;
            	    	bodyBuffer=ByteBuffer.allocate(length);
            	    	bodyBuffer.put(data);
            	    	data=null;
            	    	// Clearing and setting limit 0 leaves nothing for readData to process
            	    	// after the partial body.
            	    	bb.clear();
            	    	bb.limit(0);
               	}
        }else{
            // Chunked bodies are handled by readData's chunk loop, not here.
            if(response.isChunked())
            	return;
            // No length and not chunked: the body runs until close, starting with whatever
            // followed the header.
            streamBuffer = new ByteArrayOutputStream();           	
        	byte[] data=new byte[bb.remaining()];
        	bb.get(data);
        	pendingcount -= data.length;
            streamBuffer.write(data);
            bb.clear();
            data=null;
        }
    }
    
  
    
    
    public HttpResponse getResponse()
    {
    	return response;
    }
    
    /**
     * Each step swallows its own exception so the later steps still run. A pending
     * read-until-close body is delivered as event 3 first.
     */
    public void close()
    {	
  	    try{
    	      if(streamBuffer!=null){            	    
    	          response.setBody(streamBuffer.toByteArray());
    	          EventDispatcher.process(this,3);
    	          clearEOFBuffer();
    	      }
        }catch(Exception ex){
        }
        
        try{
          ReadTimeOutListener.TRACKER.remove(readexpiretime, this);
        }catch(Exception ex){
        }
        
        try{
            if(isSSL)
            {
        	    ssl.close();
            }
            else
    	       sc.close();
        }catch(Exception ex){
        }
        
        try{
       	 key.channel().close();
        }catch(Exception ex){
        }
        
        try{
        	key.cancel();
        }catch(Exception ex)
        {
        }
        closed=true;
    }
    
    public boolean isClosed()
    {
    	return closed;
    }
    
    public Object getLockObject()
    {
    	return lock;
    }
    
    /**
     * Codes not listed below are ignored.
     */
    public void notifyListener(int event) throws Exception
    {
    	switch(event)
    	{
    	  case 1 :
    		                                  listener.onConnect(requestWrapper);
    		                                  break;
    	  case 2 : 
    		                                  listener.onSubmit(requestWrapper);
    		                                  break;
    	  case -1 : 
    		                                  listener.onConnectError(requestWrapper);
    		                                  break;
    	  case -3 : 
    		                                  listener.onSubmitError(requestWrapper);
    		                                  break;
    	  // A status of 400 or above, including the synthetic 403, goes to onResponseError.
    	  case 3 : int code = response.getResponseCode();
    	                                      if(code>=400)
    	                                      {
    	                                           listener.onResponseError(requestWrapper);
    	                                           break;
    	                                      }
    	                                      else if(code==301 || code==302)
		    	                              {
		    	                                      // A 301 or 302 whose Location equals the request's
		    	                                      // complete host throws instead of calling
		    	                                      // onResponse.
		    	                                      String location=response.getResponseHeader("Location");
		    	                                      String orgHost=  requestWrapper.getCompleteHost();
		    	                                      if(location!=null && (location.equals(orgHost)))
		    	                                      {   
		    	                                    	  throw new Exception("Circular Redirection");
		    	                                      }
		    	                               }
		    	                               listener.onResponse(requestWrapper);
		    	                               break;
	      // Sent after the last chunk of a chunked body.
	      case -5 :
	    	                                  // end of the chunked stream
		    	                              listener.onDisconnect(requestWrapper);
		    	    	                      break;   	                               
	      case -4 : 
	    	                                  // If onResponseError throws, the listener gets
	    	                                  // onDisconnect instead.
	    	                                  try{
		                                          listener.onResponseError(requestWrapper);
	    	                                  }catch(Exception ex){
	    	                                      listener.onDisconnect(requestWrapper);
	    	                                  }
		                                      break;
	      case -2 :
	    	                                  listener.onReadTimeout(requestWrapper);
	    	                                  break;
    	}    	
    }
    
}
