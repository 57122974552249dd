/*
 * Drives one SSL connection that sends binary notification frames and waits for an error reply.
 * connect asks the selector pool for this port to open the socket. setSocketChannel then builds
 * the SSL wrapper, and the handshake runs through doHandshake. sendNotification encodes messages
 * with getFormattedData and writes either one frame or a batch in a 1 MB buffer. readData treats
 * any reply of six or more bytes as an error frame: it stores the fields, notifies the listener
 * through the event dispatcher, and closes the connection.
 */
package com.adventnet.wms.common.nio.apns;

import com.adventnet.wms.common.nio.SSLManager;
import com.adventnet.wms.common.nio.SSLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class APNSRequest {

	protected boolean hsdone = false;
	protected boolean isSSL = false;
	
	protected ByteBuffer byteBuffer = null;
   protected ByteBuffer writeBB = null;
	
	
	protected String host = null;
	protected int port = -1;
	protected String provider = null;
	protected String setup = null; 
	
	/**
	 * readData here does not count empty reads; the feedback subclass checks this limit.
	 */
	protected int zeroReadCount = 0;
	protected int maxZeroReadCount = 25;
		
	protected APNSResponse response = null;
	
	protected APNSListener listener = null;

    public APNSRequest(String host, int port, String provider, String setup) {
		this.host = host;
		this.port = port;
		this.provider = provider;
		this.setup = setup;
		// SSL is always on for requests built here, so doWrite and close go through the wrapper.
		this.isSSL = true;
	}
	
	
	public void setListener(APNSListener listener) {
		this.listener = listener;
	}
	
	public void connect() throws IOException {		
		APNSSelectorPoolFactory.getInstance(this.port).connect(host,port,this);
		byteBuffer = ByteBuffer.allocate(MAX_SIZE);
	}

    protected SSLWrapper ssl = null;
    protected SocketChannel sc = null;

    public void setSocketChannel(SocketChannel sc) {
		try {
			this.sc = sc;
			
			if(isSSL) {
				String contxtkey = this.host+"_"+this.provider+"_"+this.setup;
				ssl = new SSLWrapper(sc, SSLManager.getSSLClientContext(contxtkey), this.host);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	public void setHSDone() {
		this.hsdone = true;
	}
	public boolean isHSDone() {
		return hsdone;
	}
	public boolean isSSL() {
		return isSSL;
	}
		
	public boolean doHandshake(SelectionKey key) throws IOException {
		if(this.key == null) {
			this.key = key;
		}
		return ssl.doHandshake(key);
	}
	
	
	/**
	 * MAX_SIZE sizes the read buffer and MAX_WRITE_SIZE the batch buffer. MAX_PAYLOAD_SIZE caps
	 * the whole encoded frame, not just the JSON.
	 */
	protected final int MAX_SIZE = 3072;
   protected final int MAX_WRITE_SIZE = 1048576; //1MB
   protected final int MAX_PAYLOAD_SIZE = 256;
	protected int pendingcount = -1;

    private int identifier = -1;
    private int status = -1;
    private int command = -1;

	
	protected SelectionKey key = null;
	public void readData(SelectionKey key) throws IOException,CancelledKeyException {
		
		try {
	        if(this.key == null) {
	           this.key = key;
	    	}
				
	
	         int count = -1;
	         if(isSSL) {
	                 if(ssl.doHandshake(key)) {
			           count = ssl.read();
			           byteBuffer = ssl.getDataBuffer();    //byteBuffer reference will be obtained from SSLWrapper
	                 }
	         }
	         else {
	           count = ((SocketChannel)key.channel()).read(byteBuffer);
	         }
	
	         if(count  > 0) {
	    			// The reply is one command byte, one status byte and a four-byte big-endian
	    			// identifier. Both single bytes are sign-extended to int. Shorter reads just
	    			// wait for more data.
	    			if(count >= 6) {  //6 refers to constant packet size of APNS read format.
	                byteBuffer.flip();
	                command = byteBuffer.get();
	                status = byteBuffer.get();
	                identifier = byteBuffer.getInt();
	                response = new APNSResponse(command,status,identifier);
	                APNSEventDispatcher.process(this,-6);
						 // After the -6 event is queued, the connection closes, so no further
						 // frames are read.
						 close();
					 }
					 else {
	                this.key.interestOps(SelectionKey.OP_READ);
					 }
	        }
	        else if(count  < 0) {
	            throw new IOException("Read -1");
	        }
	        else if(count == 0) {
	            // An empty read only sets read interest again.
	            key.interestOps(SelectionKey.OP_READ);
	        }
			
		}
		catch(IOException ex) {
			// Any failure is reported to the listener as a disconnect before it is rethrown.
			APNSEventDispatcher.process(this, -5);
			throw ex;
		}
		catch(Exception ex) {
			APNSEventDispatcher.process(this, -5);
			throw new IOException(ex.getMessage());
		}
		
	}
	

    /**
     * Frames one message and writes it at once. A frame over 256 bytes throws before anything is
     * sent.
     */
    public void sendNotification(String devicetoken, int identifier, APNSPayload payload) throws Exception {

        byte[] formatteddata = getFormattedData(devicetoken,identifier,payload);
        if(formatteddata.length > MAX_PAYLOAD_SIZE) {
            throw new IOException("Payload size exceeded the limit");
        }
        // The buffer is sized exactly to the frame. doWrite flips it before writing.
        writeBB = ByteBuffer.allocate(formatteddata.length);
        writeBB.put(formatteddata);
        doWrite(writeBB);
    }


    /**
     * Each entry is a Hashtable with the keys token, identifier and payload. An oversized frame
     * goes into the result as its Hashtable. When the next frame does not fit, the batch is
     * written and a new buffer started. If that write throws IOException, the whole batch list is
     * added as one element, so the result can hold both Hashtables and lists.
     */
    public ArrayList sendNotification(ArrayList payloadlist) throws Exception {

       ArrayList failedlist = new ArrayList();
       ArrayList templist = new ArrayList();

       writeBB = ByteBuffer.allocate(MAX_WRITE_SIZE);

       Iterator itr = payloadlist.iterator();
       while(itr.hasNext()) {
               Hashtable payloadht = (Hashtable)itr.next();
               String devicetoken = (String)payloadht.get("token");
               int identifier = (Integer)payloadht.get("identifier");
               APNSPayload payload = (APNSPayload)payloadht.get("payload");

               byte[] formatteddata = getFormattedData(devicetoken,identifier,payload);
               if(formatteddata.length > MAX_PAYLOAD_SIZE) {
                  failedlist.add(payloadht);
                  continue;
               }

               // Free space is limit minus position. A frame that does not fit flushes the batch
               // first.
               if( (writeBB.limit() - writeBB.position()) >= formatteddata.length) {
                  templist.add(payloadht);
                  writeBB.put(formatteddata);
               }
               else {
                  try {
      			        doWrite(writeBB);
                  }
                  catch(IOException ex) {
                     failedlist.add(templist);
                  }
                  templist = new ArrayList();          //re-init for further use.

                  writeBB = ByteBuffer.allocate(MAX_WRITE_SIZE);
                  templist.add(payloadht);
                  writeBB.put(formatteddata);

               }
       }

       // The last partial batch is written here. An IOException from this write propagates instead
       // of going into failedlist.
       if(writeBB.position() > 0) {
            doWrite(writeBB);
       }

       return failedlist;

    }


    /**
     * Flips so bytes 0 up to the current position are written. Callers must not flip first.
     */
    private void doWrite(ByteBuffer writeBB) throws IOException {
		writeBB.flip();       //preparing to write data
		if(isSSL) {
			ssl.write(writeBB);
		}
		else {
			sc.write(writeBB);
		}
    }
	
	/**
	 * Frame layout: command byte 1, four-byte identifier, four-byte expiry in epoch seconds,
	 * two-byte token length, token bytes, two-byte payload length, payload. All multi-byte fields
	 * are big-endian.
	 */
	private byte[] getFormattedData (String devicetoken, int identifier, APNSPayload payload) throws Exception {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		baos.write(1); //COMMAND
		
		byte[] identifierarr = {  (byte)( (identifier >> 24) & 0xff), (byte)( (identifier >> 16) & 0xff), (byte)( (identifier >>  8) & 0xff), (byte)(identifier & 0xff)  };
		baos.write(identifierarr);
		
		int expiry = payload.getExpiry();
		expiry = expiry < 0 ? 0 : expiry;
		long time = System.currentTimeMillis();
		// The expiry is now plus the given seconds, truncated to whole seconds. At now = 1000 ms
		// with expiry 86400, this gives 86401.
		long expiretime = ((time + (expiry*1000L))/1000);
		
		byte[] expiretimearr = {  (byte)( (expiretime >> 24) & 0xff), (byte)( (expiretime >> 16) & 0xff), (byte)( (expiretime >>  8) & 0xff), (byte)(expiretime & 0xff) };
		baos.write(expiretimearr);
		
		devicetoken = devicetoken.toUpperCase();
	
		int tokenlength = devicetoken.length(); 

		// The hex token is parsed two characters per byte, so "0A1B" gives bytes 0x0A and 0x1B and
		// a length of 2. An odd number of characters makes substring throw.
		byte[] tokenbytes = new byte[tokenlength/2];
		int j=0;
		for (int i = 0; i < tokenlength; i+=2) {
			tokenbytes[j++] = (byte) Integer.parseInt(devicetoken.substring(i, i+2), 16);
		}

		int tokenbyteslength = tokenbytes.length;

		byte[] tokenlengtharr = {   (byte)( (tokenbyteslength >>  8) & 0xff), (byte)(tokenbyteslength & 0xff) };
		baos.write(tokenlengtharr);
		baos.write(tokenbytes);

		byte[] payloadbytes = payload.getBytes();

		int pllength = payloadbytes.length;

		byte[] pllengtharr = {   (byte)( (pllength >>  8) & 0xff), (byte)(pllength & 0xff) };
		baos.write(pllengtharr);
		baos.write(payloadbytes);

		byte[] data = baos.toByteArray();

		return data;
			
	}	
	
	/**
	 * Each step has its own try, so a failure still runs the rest. closed is set last.
	 */
	public void close() {
		
	    try {
	        if(isSSL) {
	        	ssl.close();
	        }
	        else {
	            sc.close();
	        }
	    }
	    catch(Exception ex) {
	    }
		try {
			key.channel().close();
		}
		catch(Exception ex) {
		}
		try {
			key.cancel();
		}
		catch(Exception ex) {
		}
		
		closed = true;
	}
	
	protected boolean closed = false;
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Codes -1, -5 and -6 reach the listener; all other codes are ignored. Code -6 passes the
	 * fields stored from the last error reply.
	 */
	public void notifyListener(int event) throws Exception {
		switch(event) {
			case -1: //connect error
				listener.onConnectError();
				break;
				
			case -5: //disconnect
				listener.onDisconnect();
				break;

            case -6: //error response from APNS
				    listener.onNotificationFailure(command,status,identifier);
				    break;
		}		
	}
	

}
