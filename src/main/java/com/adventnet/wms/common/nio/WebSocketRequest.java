/*
 * Client side of a WebSocket connection built on the HTTP request machinery: connect adds the
 * upgrade headers and hands the request to a selector pool, parseResponse checks the upgrade
 * reply, and readData then parses server frames out of the shared byteBuffer. Messages passed to
 * write wait in writeQueue until the handshake is done, and onHandshake then sends them as masked
 * frames. doPing sends either the next queued frame or a one-character text frame, then
 * reschedules itself with PingTimeOutListener. Text and continuation payloads are appended to the
 * response and announced to EventDispatcher with event 3, while a close frame or a refused upgrade
 * ends the connection with event -4 or -1. A payload split across reads is kept in wsdataBuffer,
 * with its ReadFrame in rf, until the rest arrives.
 */
package com.adventnet.wms.common.nio;

import com.adventnet.wms.common.Base64;
import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.exception.WMSException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WebSocketRequest extends HttpRequest
{  
  private boolean handshakedone=false;
  private ByteBuffer wsdataBuffer=null;
  private ReadFrame rf = null;
  /**
   * SecureRandom supplies both the handshake key and the masking key of every outgoing frame.
   */
  private Random random = new SecureRandom();
  
  private final int VERSION=13;
  protected int readtimeout =5*60*1000;
  
  public static final int OPCODE_CONTINUATION=0x0;
  public static final int OPCODE_TEXT=0x1;
  public static final int OPCODE_BINARY=0x2;
  public static final int OPCODE_CLOSE=0x8;
  public static final int OPCODE_PING=0x9;
  public static final int OPCODE_PONG=0xA;
  
  private int ping_interval=15*1000;
  
  /**
   * Frames written before the upgrade completes wait here, and onHandshake and doPing take them
   * out in FIFO order.
   */
  private ConcurrentLinkedQueue writeQueue = new ConcurrentLinkedQueue<WriteFrame>();

  public WebSocketRequest(String url, int port, HttpRequestEventListener listener) throws Exception
  {
	  super(url, port, "GET", listener);	  
  }
    
  @Override
  public void connect() throws IOException
  {
        this.addHeader("Upgrade","websocket");
        this.addHeader("Connection","Upgrade");
        this.addHeader("Sec-WebSocket-Version",""+VERSION);
        // Sixteen fresh random bytes, Base64 encoded, form the key that the upgrade request
        // carries.
        this.addHeader("Sec-WebSocket-Key",Base64.encodeByte(getRandomBytes(16)));
        
        createRequestWrapper();
        
        SelectorPoolFactory.getInstance(port).connect(host, port, this);
  }
  
  public void setPingInterval(int seconds)
  {
      // Only later schedules use the new value, so a ping time already handed to
      // PingTimeOutListener stays as it was.
      ping_interval=seconds*1000;
  }
  
  @Override
  public void readData(SelectionKey key) throws IOException,CancelledKeyException
  {
    	
      	// The first key seen is kept so that the catch below and close can use it later.
      	if(this.key == null)
                this.key = key;
      	
        int count=-1;
        	
        if(isSSL)
          {        
            // Until the TLS handshake finishes, doHandshake returns false and no application data
            // is read.
            if(ssl.doHandshake(key))
             {
              count=ssl.read();
              byteBuffer = ssl.getDataBuffer();
             }
            else
             {
              return;
             }
          }
        else
          {
            count=((SocketChannel)key.channel()).read(byteBuffer);
          }
       
        if(count>0)
         {
        	zeroReadCount = 0;
           // Frame parsing starts only after parseResponse has accepted the upgrade, because
           // before that the bytes belong to the HTTP reply.
           if ( isHeaderComplete(byteBuffer) && handshakedone)
            {
            	// pendingcount starts at the number of bytes this read returned and drops by each
            	// payload copied out, so it counts what is still to be taken from byteBuffer.
            	int pendingcount=count;
                while(true)
                 {
                   // wsdataBuffer is null between frames, and when it holds a partial payload the
                   // header step is skipped and new bytes go straight into it.
                   if(wsdataBuffer==null)
                   {
                     try
                     {
                        rf=getReadFrame(byteBuffer);
                     }
                     catch(WMSException wex)
                     {
                    	 // getReadFrame moves the position only on success, so compacting here
                    	 // keeps the unread frame header at the front for the next read to
                    	 // complete.
                    	 this.key.interestOps(SelectionKey.OP_READ);
                         // keep the partial frame header for the next read
                         byteBuffer.compact();
                         
                    	 return; 
                     }
                     if(rf.isCloseFrame())
                     {
                         close();
                         EventDispatcher.process(this,-4);
                         
                         return;
                     }
                     int plsize=rf.getPayloadSize();
                     if(plsize<0)
                     {
                         close();
                         EventDispatcher.process(this,-4);
                         return;
                     }
                     // A frame with no payload is skipped, and the loop parses the next header.
                     if(plsize==0)
                     {
                         continue;                         
                     }
                     wsdataBuffer=ByteBuffer.allocate(plsize);
                     
                     int clen = plsize;
                     // Only what this buffer holds is copied, e.g. a 100-byte payload with 60
                     // bytes present copies 60 and waits for 40 more.
                     if(byteBuffer.remaining() < plsize)
                     {
                    	 clen = byteBuffer.remaining();
                     }
                     
                     if(clen > 0)
                     {
                    	 byte[] wsresponse=new byte[clen];
                    	 byteBuffer.get(wsresponse);
                    	 wsdataBuffer.put(wsresponse);
                    	 
                    	 if(clen == plsize)
                    	 {
                    		 // Text and continuation payloads are delivered, while other opcodes
                    		 // such as binary are read and dropped.
                    		 if(rf.isTextFrame())
 	                         {                    		 
	                    		response.addChunk(wsresponse);
			            		EventDispatcher.process(this, 3);
	                         }
 	                         rf=null;
	                   	     key.interestOps(SelectionKey.OP_READ);
	                   	     int chunkDatalen=wsresponse.length;
	                   	     pendingcount-=chunkDatalen;
	                   	     wsresponse=null;
	                   	     wsdataBuffer=null;
	                   	     if(byteBuffer.hasRemaining())	                   	     
	                   	    	 continue;                    		 
                    	 }
                    	 else
                    	 {
                    		 key.interestOps(SelectionKey.OP_READ);
                    	 }
                     }
                     else
                     {
                    	 key.interestOps(SelectionKey.OP_READ);
                     }
                   }
                   
                   // A used-up buffer is cleared for the next read, and any partial payload stays
                   // in wsdataBuffer.
                   if(!byteBuffer.hasRemaining())
                   {
                	   key.interestOps(SelectionKey.OP_READ);
                       clearBuffer(byteBuffer);
                       
                       return;
                   }

                   // Frame still incomplete: keep the pending bytes for the next read
                   if((wsdataBuffer.limit()-wsdataBuffer.position())>pendingcount)
               	   {
                	   break;
               	   }

                   // There are enough bytes to finish the frame, so only the missing part is
                   // copied, e.g. 40 bytes of the 100-byte payload above, and the whole payload is
                   // delivered.
                   byte[] data =new byte[wsdataBuffer.limit()-wsdataBuffer.position()];
                   byteBuffer.get(data);
                   wsdataBuffer.put(data);

                   int dataLen=data.length;
                   byte[] wsData=new byte[wsdataBuffer.limit()];
                   wsdataBuffer.flip();
                   wsdataBuffer.get(wsData);
                   if(rf.isTextFrame())
                   {
                	   response.addChunk(wsData);
                	   EventDispatcher.process(this, 3);
                   }
                   rf=null;
                   wsData=null;
                   wsdataBuffer=null;	                   	     
                   key.interestOps(SelectionKey.OP_READ);
                   pendingcount-=dataLen;
                   data=null;
             }
                // Reached only from the break: all pending bytes go into the partial payload, e.g.
                // 30 of the 40 still needed, and the buffer is cleared.
                byte[] data =new byte[pendingcount];
                byteBuffer.get(data);
                wsdataBuffer.put(data);
                data=null;
                clearBuffer(byteBuffer);
                key.interestOps(SelectionKey.OP_READ);
                
                return;
            }
            else
            {
                key.interestOps(SelectionKey.OP_READ);          
            }
         }
         else if(count<0) 	
		 {
        	 // A count of -1 means the peer closed the stream.
        	 throw new java.io.IOException("Read -1");		     
		 }
         else if(count==0) 	
		 {
        	 // Zero-byte reads are counted, and the connection fails once the count passes
        	 // maxZeroReadCount, while any read with data resets it.
        	 zeroReadCount ++;        	 
        	 key.interestOps(SelectionKey.OP_READ);
        	 
        	 if(zeroReadCount > maxZeroReadCount)
        		 throw new java.io.IOException("Key Read Count = 0 : Max Crossed");
		 }
  }
  
  public ReadFrame getReadFrame(ByteBuffer bb) throws WMSException
  {
	  // Bytes are read with absolute gets from i and the position moves only at the end, so a
	  // throw leaves it on the frame start.
	  int i=bb.position();
	  int payloadSize=-1;
	  boolean finSet=true;
	  int opcode=0;
	  
	  if(bb.remaining()==0)
		  throw new WMSException("Insufficient Data");
	  
	  byte header=bb.get(i);
	  i++;
	  // Bit 7 of the first byte is FIN, and the low four bits are the opcode.
	  finSet=((header>>7)&1)==1;
	  opcode=header&0x0F;
	  
	  // A close frame returns before its length is read, and the caller closes at once.
	  if(opcode==OPCODE_CLOSE)
	  {		
	      ReadFrame rf =new ReadFrame(opcode);		
				
	      return rf;	
	  }	
	   
	  // remaining counts from the unmoved position, so 2 is the base header, and the checks for 4
	  // and 10 below add the 2- and 8-byte extended lengths.
	  if(bb.remaining()<2)
		  throw new WMSException("Insufficient Data");
	  
	  // The length byte is signed, so one with its high mask bit set is negative, matches no
	  // branch and ends with payload size 0, as length 0 does.
	  byte plen=bb.get(i);
	  i++;
	  if(plen>0 && plen<126)
	  {
		  payloadSize = plen;
	  }
	  else if(plen==126)
	  {
		  if(bb.remaining()<4)
			  throw new WMSException("Insufficient Data");
		  
		  // 126 means a 16-bit big-endian length follows, e.g. 0x01 0x2C gives 300.
		  payloadSize=((0xFF&bb.get(i))<<8)| (0xFF&(bb.get(i+1)));
		  i+=2;
	  }
	  else if(plen==127)
	  {
		  if(bb.remaining()<10)
			  throw new WMSException("Insufficient Data");
		  
		  // 127 means a 64-bit length follows, and only its low four bytes are read into the int.
		  payloadSize=((0xFF&bb.get(i+4))<<24)
				   	  |((0xFF&bb.get(i+5))<<16)
				      |((0xFF&bb.get(i+6))<<8)
				      | (0xFF&(bb.get(i+7)));
		  i+=8;
	  }
	  if(payloadSize<1)
	  {
		payloadSize=0;
	  }
	  bb.position(i);
	  
	  ReadFrame rf =new ReadFrame(opcode,payloadSize,finSet);
	  
	  return rf;
  }
  
  @Override
  public void parseResponse(ByteBuffer bb) throws IOException
  {
    // The header is parsed on the first call only, and headerread is set afterward whatever the
    // outcome.
    if(!headerread)
    {
    	// headerLength bytes from the start of the flipped buffer are taken as the reply header.
    	bb.flip();	
		
		byte[]	headerData=new byte[headerLength];
		bb.get(headerData);
    	
		BufferedReader br = new BufferedReader(new StringReader(new String(headerData)));
		String line = br.readLine();
		// The status line splits into at most three parts, so the message after the code may
		// contain spaces.
		String [] tokens = line.split(" ", 3);
		String version = tokens[0];
		String responsecode = tokens[1];
		String responsestatusmsg = tokens.length>2 ? tokens[2] : "";
		response.setResponseCode(responsecode);
		response.setResponseMessage(responsestatusmsg);
         
		String rawUrl=tokens[1];
		
		while ((line = br.readLine()) != null && !line.equals("")) 
		{
			tokens = line.split(": ",2);
			if(tokens.length==2)
			{				
				// Header names are stored in lower case, so the lookups below use lower-case
				// names.
				response.addHeader(tokens[0].toLowerCase(),tokens[1]);
			}
			else
			{
				System.out.println("MALFORMWRONGHEADER "+line);
			}
		}
		headerData=null;
		// Both values are compared whole, ignoring case, so a Connection value that lists more
		// than one token does not match.
		if(response.getResponseHeader("upgrade")!=null &&
		   response.getResponseHeader("upgrade").toLowerCase().equals("websocket") &&
		   response.getResponseHeader("connection")!=null  &&
		   response.getResponseHeader("connection").toLowerCase().equals("upgrade"))
		{
		    handshakedone=true;
                    response.prepareWSResponseQueue();
                    // Once the upgrade is accepted, the read timeout gives way to the ping
                    // schedule, and the frames queued by write are sent.
                    pingExpireTime = System.currentTimeMillis()+ping_interval;
                    PingTimeOutListener.TRACKER.touch(pingExpireTime, this);
                    ReadTimeOutListener.TRACKER.remove(readexpiretime,this);
                    onHandshake();
		}
		else
		{
		    // A refused upgrade raises event -1 before the connection is closed.
		    EventDispatcher.process(this,-1);
		    close();
		}
    }
    headerread=true;  
  }                                                                                             
  
  public void write(String msg) throws IOException
  {
	  if(closed)
		  throw new IOException("Connection isn't alive");
	  
      try
      {
        // Opcode 1 is a text frame, and it is built and masked at once, so a bad message fails
        // here rather than at send time.
        writeQueue.add(new WriteFrame(1,msg));  
      }
      catch(WMSCommunicationException wcex)
      {
          throw new IOException("Write Failure");
      }

      // Before the handshake the frame only waits in the queue until onHandshake sends it.
      if(handshakedone)
      {
        try
        {
          onHandshake();
        }
        catch(Exception ex)
        {
          throw ex;
        }
      } 
  }
  
  private void onHandshake() throws IOException
  {
    WriteFrame frame=null;
    // Frames go out in queue order, and on the first failure the rest stay queued, but the failing
    // one has already been taken off.
    while((frame=(WriteFrame)writeQueue.poll())!=null)
    {
      try
      {
        writeWSData(frame);
      }
      catch(Exception ex)
      {
        throw new IOException("Write Failure : "+ex.getMessage());
      }
    }
  }
  
  @Override
  public void close()
  {
	  try
	  {
          // A close frame is tried first, and each later step has its own catch, so a failure such
          // as a null key cannot stop the rest.
          writeWSData(new WriteFrame(OPCODE_CLOSE,""));
      }
      catch(Exception e)
      {
      }
      
      PingTimeOutListener.TRACKER.remove(pingExpireTime,this);
      try
      {
          ReadTimeOutListener.TRACKER.remove(readexpiretime, this);
      }
      catch(Exception ex)
      {
          
      }
      try{ if(isSSL) ssl.close(); else sc.close(); }catch(Exception ex){}
      try{ key.channel().close(); }catch(Exception ex){}
      try{ key.cancel(); }catch(Exception ex){}
      
      closed=true;
  }
  
  @Override
  public void doPing()
  {
      try
      {
          // A waiting queued frame is sent in place of the keepalive, so each ping sends at most
          // one queued frame.
          WriteFrame frame = (WriteFrame)writeQueue.poll();
          if(frame==null)
          {
              // The keepalive is a one-character text frame, not an opcode 9 ping.
              writeWSData(new WriteFrame(OPCODE_TEXT,"-"));
          }
          else
          {
              writeWSData(frame);
          }
          // PingTimeOutListener is given the old time so it can find this entry and move it.
          long oldTime = pingExpireTime;
          pingExpireTime = System.currentTimeMillis()+ping_interval;
          PingTimeOutListener.TRACKER.update(oldTime, pingExpireTime,this);
      }
      catch(Exception ex)
      {
          
      }
  }
  
  public void writeWSData(WriteFrame frame) throws Exception
  {
    if(frame == null)
      return;
    
    ByteBuffer writeBB = ByteBuffer.wrap(frame.getBytes());
    
    // TLS writes go through ssl, while the plain channel may take only part of the buffer, so it
    // is written until nothing remains.
    if(isSSL)
    {
      ssl.write(writeBB);
    }
    else
    {
      while(writeBB.hasRemaining())
        sc.write(writeBB);
    }
  }
  
  @Override
  public boolean isClosed()
  {
      return closed;
  }
  
  class ReadFrame
  {
	  private int payloadSize=-1;
	  private int opcode=0;
	  private boolean finSet=true;
	  
	 public ReadFrame(int opcode)
	 {
		 this.opcode=opcode;
	 }
	  
     public ReadFrame(int opcode,int payloadSize,boolean finSet)
      {
          this.payloadSize=payloadSize;
          this.opcode=opcode;
          this.finSet=finSet;
      }

      public int getPayloadSize()
      {
          return payloadSize;
      }
      
      public boolean isTextFrame()
      {
    	  // A continuation frame counts as text whatever opcode its opening frame had.
    	  return opcode==1 || opcode==OPCODE_CONTINUATION;
      }
      
      public boolean isCloseFrame()
      {
    	  return opcode==8;
      }
  }
  
  class WriteFrame
  {
	  private byte opcode;
	  private byte[] data;
	  
      /**
       * Outgoing frames are masked by default, as RFC 6455 requires of a client.
       */
      public WriteFrame(int opcode,String strData) throws WMSCommunicationException
      {
          this(opcode,strData,true);
      }  
	  
	  public WriteFrame(int opcode,String strData,boolean mask) throws WMSCommunicationException
	  {
          try {
		  this.opcode=(byte)opcode;
		  data=prepareFrame(strData.getBytes("UTF-8"),mask);
          }catch(WMSCommunicationException wce){throw wce;}catch(Exception e){throw new WMSCommunicationException("Unable to prepare write frame : "+e.getMessage());}
	  }
	  
	  public byte[] getBytes()
	  {
		  return data;
	  }
	  
	  private byte[] prepareFrame(byte[] rawData, boolean mask) throws WMSCommunicationException
	  {
          try {
              ByteArrayOutputStream wf = new ByteArrayOutputStream(rawData.length+10);
              // FIN is always set, so each message goes out as one unfragmented frame.
              wf.write((byte)( 0x80 | opcode));
              int length=rawData.length;
              
              int lf = 0;
              
              // Lengths under 126 fit in the length byte, up to 65535 take 126 plus two bytes, and
              // larger ones take 127 plus eight bytes. The mask flag is that byte's high bit, so a
              // masked 300-byte text message starts 0x81 0xFE 0x01 0x2C.
              if(length<126) {
                  lf = length;
                  lf = (mask ? (0x80 | lf) : lf);
                  wf.write((byte)(lf));
              }
              else if(length<=0xFFFF)
              {
                  lf = 126;
                  lf = (mask ? (0x80 | lf) : lf);
                  wf.write((byte)(lf));
                  
                  byte[] b=new byte[2];
                  b[0] = (byte) (length>>>8);
                  b[1] = (byte) (length&0xFF);
                  wf.write(b);
              }
              else if(length>0xFFFF) {
                  lf = 127;
                  lf = (mask ? (0x80 | lf) : lf);
                  wf.write((byte)(lf));
                  
                  byte[] b=new byte[8];
                  // The upper four bytes are always 0, because length is a non-negative int.
                  b[0] = (byte) (((long)length)>>>56);
                  b[1] = (byte) (((long)length)>>>48);
                  b[2] = (byte) (((long)length)>>>40);
                  b[3] = (byte) (((long)length)>>>32);
                  b[4] = (byte) (length>>>24);
                  b[5] = (byte) (length>>>16);
                  b[6] = (byte) (length>>>8);
                  b[7] = (byte) (length);
                  wf.write(b);
              }
              if(mask)
              {
                  // A new 4-byte key follows the length, and each payload byte is XORed in place
                  // with key byte i mod 4.
                  byte[] maskValue=getRandomBytes(4);
                  wf.write(maskValue);
                  for (int i = 0; i < rawData.length; i++) {
                      rawData[i] ^= maskValue[i % 4];
                  }
              }
              wf.write(rawData);
              return wf.toByteArray();
          }catch(Exception e){throw new WMSCommunicationException("Unable to prepare write frame : "+e.getMessage());}
	  }
	  
	   public boolean isCloseFrame()
      {
    	  return opcode==8;
      }
  }
  
  private byte[] getRandomBytes(int len)
	{
		byte[] rb=new byte[len];
		random.nextBytes(rb);
		return rb;
	}
}
