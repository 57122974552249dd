/*
 * Reads the feedback stream as a run of binary records: a four-byte timestamp, a two-byte length,
 * then that many token bytes. Every complete record is collected into a response. A read may split
 * a record anywhere, so the partly filled APNSDevice in failedDevice remembers which field comes
 * next. copyPending keeps the unparsed bytes at the start of the buffer, and leftover counts them.
 * connect must run before reads, because it creates the response and the buffer. Collected devices
 * reach the listener through the event dispatcher with code 3, on a read failure or on close.
 */
package com.adventnet.wms.common.nio.apns;

import com.adventnet.wms.common.nio.SSLManager;
import com.adventnet.wms.common.nio.SSLWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class APNSFeedbackRequest extends APNSRequest{
	
	protected APNSFeedbackResponse response = null;
	protected APNSFeedbackListener listener = null;
	
	private APNSDevice failedDevice = null;
	
	
	protected long readexpiretime = -1;
	
	public APNSFeedbackRequest(String host, int port, String provider, String setup) {
		super(host, port, provider, setup);
	}
	
	public void setListener(APNSFeedbackListener listener) {
		this.listener = listener;
	}
	
	public void connect() throws IOException {				
		response = new APNSFeedbackResponse();
		APNSSelectorPoolFactory.getInstance(this.port).connect(host,port,this);
		byteBuffer = ByteBuffer.allocate(MAX_SIZE);
	}

	
	
	public void setSocketChannel(SocketChannel sc) {
		try {
			this.sc = sc;
						
			if(isSSL) {
				// The SSL context is looked up by host, provider and setup joined with
				// underscores.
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
	 * leftover counts the bytes that copyPending saved at the start of the buffer and that still
	 * need parsing.
	 */
	private long timestamp = -1;
	private int leftover = 0;
	
	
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
				// Parsing restarts at index 0, where copyPending left any saved bytes.
				// pendingcount adds them to the new bytes, so a 1-byte tail plus a 20-byte read
				// gives 21 pending bytes.
				pendingcount = leftover + count;
				byteBuffer.position(0);
	    			
	    			boolean more = true;
	    			while(more) {
	    			// A null slot means the last record finished, so a new one starts at INIT.
	    			// Otherwise the saved stage resumes where the previous read stopped.
	    			if(failedDevice == null) {
	    				failedDevice = new APNSDevice();
	    			}
	    			

	    			// The cases fall through on purpose, so one read can carry a device from its
	    			// saved stage to COMPLETED. A short field saves the leftover bytes and stops.
	    			// Records are parsed until the pending bytes run short.
	    			switch(failedDevice.getStage()) {
	    			
	    				case APNSDevice.INIT:
	    					long time = readTimestamp(byteBuffer);
	    					if(time == -1) {
	    						more = false;
	    						copyPending(byteBuffer);
	    						break;
	    					}
	    					failedDevice.setTimestamp(time);
	    					
	    					
	    				case APNSDevice.TIMESTAMP_READ:
	    					int tokenlength = readTokenLength(byteBuffer);
	    					if(tokenlength == -1) { //not completly read. so copy the pending data.
	    						more = false;
	    						copyPending(byteBuffer);
	    						break;
	    					}
	    					failedDevice.setTokenLength(tokenlength);
	    					
	    					
	    				case APNSDevice.TOKEN_LENGTH_READ:
	    					String token = readDeviceToken(byteBuffer, failedDevice.getTokenLength());
	    					if(token == null) { //not completly read. so copy the pending data.
	    						more = false;
	    						copyPending(byteBuffer);
	    						break;
	    					}
	    					failedDevice.setToken(token);
	    					
	    				case APNSDevice.COMPLETED:
	    					response.addDevice(failedDevice);
	    					// Clearing the slot makes the next loop pass start a new record at the
	    					// current position.
	    					failedDevice = null;
	    					break;
	    					
	    			}
	
	    			}
	            // Read interest is set again so the selector delivers the next chunk.
	            this.key.interestOps(SelectionKey.OP_READ);
	        }
	        else if(count  < 0) {
	            // End of stream becomes an IOException, which the catch below turns into a
	            // dispatch of the devices collected so far.
	            throw new IOException("Read -1");
	        }
	        else if(count == 0) {
	            // Empty reads are counted across calls. More than maxZeroReadCount of them (25 by
	            // default) ends the connection.
	            zeroReadCount++;
	            key.interestOps(SelectionKey.OP_READ);
	            if(zeroReadCount >  maxZeroReadCount) {
	                throw new IOException("Key Read Count = 0 : Max Crossed");
	            }
	        }
			
		}
		catch(IOException ex) {
			
			// Devices gathered so far go to the listener before the error propagates, so a dropped
			// stream still reports them.
			if(response.getFailedDevices().size() > 0) {				
				APNSEventDispatcher.process(this,3);
			}
			throw ex;
		}
		catch(Exception ex) {			
			if(response.getFailedDevices().size() > 0) {				
				APNSEventDispatcher.process(this,3);
			}
			// Other exceptions are wrapped so callers only see IOException. The message is kept,
			// but the cause is not.
			throw new IOException(ex.getMessage());
		}
		
	}
	
	
	/**
	 * Moves the unconsumed tail to index 0 and stores its size in leftover. Example: a 5-byte read
	 * yields a timestamp (pendingcount 5 to 1, position 4), then the 2-byte length fails. The
	 * limit becomes 5, one byte is copied to index 0, and the position is left at 1. The next read
	 * appends after that byte.
	 */
	private void copyPending(ByteBuffer bb) {
		bb.limit(bb.position() + pendingcount);
		
		int rem = bb.remaining();		
		if(rem == 0) {
			leftover = 0;
			bb.clear();
			return;
		}
		
		byte[] remdata = new byte[rem]; 
		bb.get(remdata);
		bb.clear();
		bb.put(remdata);
		leftover = rem;
		
		remdata = null;
		
	}
	
	protected void clearBuffer(ByteBuffer bb) {
		// With SSL the wrapper's own data buffer is emptied too, because byteBuffer may point at
		// it.
		if(isSSL) {
			ssl.clearDataBuffer();
		}
		bb.clear();
	}

	
	/**
	 * Decodes four bytes big-endian at the current position, so 00 00 01 00 gives 256.
	 * Returns -1 when fewer than four bytes are pending.
	 */
	private long readTimestamp(ByteBuffer bb) {		
		if(pendingcount < 4) {
			return -1;
		}
		
		long ts =  ( (bb.get(bb.position())&0xff) << 24) | ((bb.get(bb.position()+1)&0xff) << 16) | ((bb.get(bb.position()+2)&0xff) << 8) | (bb.get(bb.position()+3)&0xff);
		// pendingcount drops by the bytes consumed, and the position moves on by the same amount.
		pendingcount -=4;
		
		bb.position(bb.position() + 4);
		return ts;
		
	}
	
	/**
	 * Decodes two bytes big-endian, so 00 20 gives 32. Returns -1 when fewer than two bytes are
	 * pending.
	 */
	private int readTokenLength(ByteBuffer bb) {				
		
		if(pendingcount < 2) {
			return -1;
		}
		int tokenlength =  ((bb.get(bb.position())&0xff) << 8) | (bb.get(bb.position()+1)&0xff);		
		pendingcount -= 2;		
		
		bb.position(bb.position() + 2);
		return tokenlength;
		
	}
	
	/**
	 * Hex-encodes tokenlength bytes from the current position, or returns null if they have not
	 * all arrived. Each byte gives two digits, so 0x0a becomes "0a".
	 */
	private String readDeviceToken(ByteBuffer bb, int tokenlength) {
		
		if(pendingcount < tokenlength) {
			return null;
		}
		
		StringBuilder token = new StringBuilder();
		// Bytes are read by absolute index, so the position moves only once, after the loop.
		for (int i = bb.position(); i < bb.position() + tokenlength; i++) {			
			int cint = bb.get(i)&0xff;
			if(cint < 0x10) {
				token.append('0');
			}
			token.append(Integer.toString(cint,16));
		}
		
		pendingcount -= tokenlength;
		bb.position(bb.position() + tokenlength);
		return token.toString();
		
	}
	
	
	public void close() {
		
		// Undelivered devices are dispatched first. A failure there is ignored so the socket still
		// closes.
		try { if(response.getFailedDevices().size() > 0){APNSEventDispatcher.process(this,3);} } catch(Exception ex) {}		
		
	    // Each close step has its own try, so one failure does not skip the rest.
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

	@Override
	public boolean isClosed() {
		return closed;
	}
	
	
	@Override
	public void notifyListener(int event) throws Exception {
		
		// Codes not listed are ignored. Code 3 hands over the response object itself, which holds
		// every device gathered so far.
		switch(event) {
			
			case -1: //connect error
				listener.onConnectError();
				break;
				
			case -5: //disconnect
				listener.onDisconnect();
				break;
				
			case -2: //read timeout
				listener.onReadTimeout();
				break;
				
			case 3: //feedback response
				listener.onResponse(response);
				break;
			
		}
		
		
	}
	
	
	
}
