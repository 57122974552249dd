package com.adventnet.wms.nioclient;

import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

/**
 * Utility class SSLWrapper used to perform I/O , handshakes. This class
 * contains the actual logic for handling the SSL socket and handshakes.
 */
public class SSLWrapper{

	private SocketChannel sc;
	private SelectionKey key;
	private ByteBuffer dataBuffer;
	protected SSLEngine sslEngine = null;
	private int appSize;
	private int netSize;
	private int port;
	private ByteBuffer inBB;
	private ByteBuffer outBB;
	
	private int max_size = 1024 * 1024;
	/**
	 * Handshake and close wraps consume no application data. Being empty, this buffer is never
	 * changed, so all instances share it.
	 */
	private static ByteBuffer handShakeBB = ByteBuffer.allocate(0);
	
	private SSLEngineResult.HandshakeStatus sslHSStatus;
	private boolean sslHSComplete;
	private int sizecheckcounter = 0;
	private Map handshakeReports = new LinkedHashMap();
	private boolean closehsinitiated = false;
	private static Logger logger =Logger.getLogger(SSLWrapper.class.getName());
	
	private InetAddress hostServerName = null;
	
	/**
	 * Use this constructor to initialize SSLWrapper with the host name used for SNI
	 * @param sc the socket channel
	 * @param host the host name
	 * @throws java.io.IOException if any IO exception occured
	 */
	public SSLWrapper(SocketChannel sc, String host) throws IOException
	{
		this(sc, host,null, -1, -1, -1);
	}

	/**
	 * Use this constructor to initialize SSLWrapper with SNI Extension.
	 * @param sc the socket channel
	 * @param host the host name
	 * @param sniServerName the SNI host name
	 * @param port the port to connect
	 * @param customAppSize size of the application buffer
	 * @param customNetSize size of the network buffer
	 * @throws java.io.IOException if any IO exception occured
	 */
	public SSLWrapper(SocketChannel sc, String host, String sniServerName, int port, int customAppSize, int customNetSize) throws IOException
	{	
		this(sc, SSLManager.getSSLEngine(host), host, sniServerName, false, port, customAppSize, customNetSize);
	}

	/**
	 * Use this constructor to initialize SSLWrapper with SSLEngine
	 * @param sc the socket channel
	 * @param sslEng SSLEngine object
	 * @param host the host name
	 * @param sniServerName the SNI host name
	 * @param connectionReuse whether connection reuse is enabled or not
	 * @param port the port to connect
	 * @param customAppSize size of the application buffer
	 * @param customNetSize size of the network buffer
	 * @throws java.io.IOException if any IO exception occured
	 */
	public SSLWrapper(SocketChannel sc, SSLEngine sslEng, String host, String sniServerName, boolean connectionReuse, int port, int customAppSize, int customNetSize) throws IOException
	{
		this.sc = sc;
		this.port = port;
		hostServerName = InetAddress.getByName(host);
		// Non-blocking mode means reads and writes may move 0 bytes. The handshake and close steps
		// are therefore resumed on later selector events.
		sc.configureBlocking(false);
		this.sslEngine = sslEng;
		
		try
		{
			String[] s = sslEngine.getEnabledProtocols();
			List<String> protocolSupportedList = new ArrayList<String>(Arrays.asList(s));
								
			// Drops the protocol versions SSLManager lists for this host. A failure is logged and
			// leaves the engine's protocols as they were.
			if(host != null && SSLManager.ignoreSSLVersion(host)){					
				protocolSupportedList.removeAll(SSLManager.getSSLVersionIgnoreList());
				sslEngine.setEnabledProtocols(protocolSupportedList.toArray(new String[0]));			
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception in SSLWrapper ",ex);
		}
		
		// A reused engine keeps its existing mode.
		if(!connectionReuse)
			this.sslEngine.setUseClientMode(true);
		// An explicit SNI name takes precedence over the host.
		if(sniServerName != null)
		{
			setSni(sslEngine, sniServerName);
		}
		else
		{
			setSni(sslEngine, host);
		}
		// The handshake starts in the read-and-unwrap state. Each step after that follows the
		// status the engine reports.
		sslHSStatus = SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
		sslHSComplete=false;
		netSize = this.sslEngine.getSession().getPacketBufferSize();
		// A custom size wins when it exceeds the engine's size; otherwise the configured size is
		// used when larger. E.g. engine 16000, custom -1, configured 32768 gives 32768, but custom
		// 20000 gives 20000 even though 32768 is larger.
		netSize = netSize < customNetSize ? customNetSize : netSize < NioConfManager.getNetSize() ? NioConfManager.getNetSize(): netSize;
		inBB = ByteBuffer.allocate(netSize);
		outBB = ByteBuffer.allocate(netSize);
		// outBB is kept in read mode. Starting with position and limit 0 means nothing is pending
		// to send.
		outBB.position(0);
		outBB.limit(0);
		appSize = sslEngine.getSession().getApplicationBufferSize();
		appSize = appSize < customAppSize ? customAppSize : appSize < NioConfManager.getAppSize() ? NioConfManager.getAppSize() : appSize ;
		dataBuffer = ByteBuffer.allocate(appSize);
	}

	
	/*
	 * This method is used to set the SNI server name to SSLEngine paramaters
	 */
	private void setSni(SSLEngine sslEngine,String sniServerName){

		try
		{
			if(sniServerName == null || sniServerName.isEmpty())
			{
				return;
			}
			String regex = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,63}$";
			if(sniServerName.matches(regex))
			{
				SSLParameters params = sslEngine.getSSLParameters();
				List<SNIServerName> list = new ArrayList<SNIServerName>();
				SNIHostName serverName = new SNIHostName(sniServerName);
				list.add(serverName);
				params.setServerNames(list);
				sslEngine.setSSLParameters(params);
			}else{
				logger.log(Level.FINE,"Invalid DomainName : {0}. Proceeding without setting sni name.",new Object[]{sniServerName});				
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception in setServerName : ",ex);
		}
	}
	
	/**
	 *  To set the selection key
	 * @param key
	 */	
	public void setSelectionKey(SelectionKey key)
	{
		this.key = key;
	}
		
	public SSLEngine getSSLEngine()
	{
		return sslEngine;
	}
	
	/**
	 * Resizes the data Buffer
	 */	
	private void resizeDataBB() {
		// Doubles only when free space is below one application buffer and capacity is under
		// max_size, so capacity can pass 1 MiB once (786432 becomes 1572864). The flip and put
		// keep the bytes already unwrapped, and position ends after them.
		if((dataBuffer.remaining() < appSize) && (dataBuffer.capacity() > 0) && (dataBuffer.capacity() < max_size)) {
			ByteBuffer bb = ByteBuffer.allocate(dataBuffer.capacity()*2);
			dataBuffer.flip();
			bb.put(dataBuffer);
			dataBuffer = bb;
		}
	}

	/**
	 * Clears the data buffer.
	 */	
	public void clearDataBuffer()
	{
		dataBuffer.clear();
	}
	
	/**
	 * Resizes the data buffer. 
	 */	
	public void resizeDataBuffer()
	{
		// Expects the buffer flipped for reading. The unread bytes move to the front and the
		// buffer is left ready for appending, as with ByteBuffer.compact.
		byte[] b= new byte[dataBuffer.remaining()];
		dataBuffer.get(b);
		dataBuffer.clear();
		dataBuffer.put(b);
	}
	
	private boolean flush(ByteBuffer bb) throws IOException 
	{
		int count = sc.write(bb);
		NIOCommonUtil.addMIWriteStats(hostServerName, count, port);
		// A non-blocking write may be partial; true only when bb is fully drained.
		return !bb.hasRemaining() ;
	}

	/** 
	 * Returns handshake reports, containing handshake details like handshakeinittime, handshakeend and handshaketime.
	 * @return map which contains handshake reports.
	 */ 
	public Map handshakeReports()
	{
		return handshakeReports;
	}
	
	/**
	 * Marks SSL handshake status.
	 * @param status true if handshake is completed, flase otherwise.
	 */ 
	public void setSSLHSComplete(boolean status)
	{
		sslHSComplete = status;
	}
	
	/**
	 * Changes the interest Ops of the selection key.
	 * @param interestOps new interestOps value 
	 */ 
	public void changeInterestOps(int interestOps)
	{
		this.key.interestOps(interestOps);
	}

	/**
	* Do the SSL handshake.
	* @param sk selection key(null if handshake is MANUAL).
	* @return True if handshake is complete False otherwise.
	* @throws java.io.IOException
	*/
	public boolean doHandshake(SelectionKey sk)
	throws IOException
	{
		if(key==null) {
			key = sk;
		}
		if(!handshakeReports.containsKey("handshakeinittime"))
		{
			handshakeReports.put("handshakeinittime",System.currentTimeMillis());
		}		
		if(sslHSComplete)
		{
			return sslHSComplete;
		}
		// Pending handshake bytes must be sent first; the NEED_WRAP step clears outBB and would
		// drop them.
		if(outBB.hasRemaining())
		{
			if(!flush(outBB))
			{
				return false;
			}
			switch(sslHSStatus)
			{
				// The fall-through is intended: a finished handshake also switches the key to read
				// interest.
				case FINISHED:
					sslHSComplete = true; 
				case NEED_UNWRAP:
					if(sk != null)
					changeInterestOps(SelectionKey.OP_READ);		
			}
			if(!sslHSComplete)
				return sslHSComplete;
		}
		switch(sslHSStatus)
		{
			case FINISHED:
				sslHSComplete = true;
				break;

			case NEED_UNWRAP:			
				// The read appends after any partial record kept by an earlier compact.
				int count = sc.read(inBB);
				if(count == -1)
				{
					// At end of stream, leftover bytes are unwrapped and the inbound side is
					// closed before the handshake fails.
					inBB.flip();
					sslEngine.unwrap(inBB, dataBuffer);
					sslEngine.closeInbound();
					throw new IOException("SSL Handshake : Read -1") ;
				}
				NIOCommonUtil.addMIReadStats(count, port);
				
				unwrapLoop:
				while(sslHSStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
				{
					inBB.flip();
					SSLEngineResult result = sslEngine.unwrap(inBB, dataBuffer);
					// compact keeps unconsumed bytes for the next unwrap and returns inBB to write
					// mode.
					inBB.compact(); 
		 
					sslHSStatus = result.getHandshakeStatus(); 
					switch(result.getStatus())
					{
						case OK:
							switch(sslHSStatus)
							{
								case FINISHED:
									sslHSComplete = true;
									break;

								case NEED_WRAP:								
									break; 

								case NEED_TASK:									
									sslHSStatus = doTasks();
									break;

								case NOT_HANDSHAKING:									
									throw new IOException("SSL - Invalid handshake") ;

							}
							break;

						case BUFFER_UNDERFLOW:							
							if(sk != null)
							changeInterestOps(SelectionKey.OP_READ);
							// wait for more data from the peer
							break unwrapLoop;

						// CLOSED falls through to default, so it still throws after closing the
						// inbound side.
						case CLOSED:
							sslEngine.closeInbound();							

						default:
							throw new IOException("SSL - Invalid handshake "+ result.getStatus()) ;
					}
					if((sslHSStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP) || (sslHSStatus == SSLEngineResult.HandshakeStatus.FINISHED))
					{
						break;
					}
				}
				// When the peer's data calls for a reply, control falls into NEED_WRAP and
				// produces it in the same call.
				if (sslHSStatus != SSLEngineResult.HandshakeStatus.NEED_WRAP)
				{
					break;
				}

			case NEED_WRAP:
				outBB.clear();
				SSLEngineResult result = sslEngine.wrap(handShakeBB, outBB);
				outBB.flip();
				sslHSStatus = result.getHandshakeStatus();
				switch(result.getStatus())
				{
					case OK:
						if(sslHSStatus == SSLEngineResult.HandshakeStatus.NEED_TASK)
						sslHSStatus = doTasks();
						// Write interest makes the next call flush outBB through the branch above.
						if(sk != null)
						changeInterestOps(SelectionKey.OP_WRITE);
						break;

					default:
						throw new IOException("SSL Invalid handshake "+ result.getStatus()) ;
				}
				break;

			default:				
				throw new RuntimeException("SSL Invlaid hand shake state"+ sslHSStatus) ;
		}
		if(sslHSComplete)
		{
			handshakeReports.put("handshakeend",System.currentTimeMillis());
			// Elapsed handshake time in milliseconds, from the first doHandshake call to
			// completion.
			handshakeReports.put("handshaketime",Long.parseLong(handshakeReports.get("handshakeend")+"") - Long.parseLong(handshakeReports.get("handshakeinittime")+""));
		}
		
		return sslHSComplete;
	}
		
	/**
	 * Runs delegated tasks on the calling thread until none remain.
	 */
	private SSLEngineResult.HandshakeStatus doTasks()
	{
		Runnable runnable;
		 
		while((runnable = sslEngine.getDelegatedTask()) != null )
		{
			runnable.run();
		}
		return sslEngine.getHandshakeStatus();
	}
	
	/**
	 * Reads from the socket channel and unwraps the data into the data buffer.
	 *
	 * @return int number of bytes added to the data buffer, or -1 at end of stream.
	 * @throws java.io.IOException
	 */
	public int read() throws IOException
	{
		if(!sslHSComplete)
		{
			throw new IllegalStateException();
		}		
		// With more than 25600 unconsumed bytes, nothing is read and the whole pending count is
		// returned. More than 25 such calls in a row throw "Looping".
		int pos =  dataBuffer.position();
		if(pos >25600){
			sizecheckcounter++;
			if(sizecheckcounter > 25){				
				throw new IOException("Looping");
			}
			return pos;
		}else{
			sizecheckcounter=0;
		}
		
		int count =sc.read(inBB);
		if(count == -1)
		{
			sslEngine.closeInbound();
			return -1;
		}
		NIOCommonUtil.addMIReadStats(count, port);
		
		SSLEngineResult result;

		int currentpos = dataBuffer.position();
		do {
			resizeDataBB();
			inBB.flip();
			result = sslEngine.unwrap(inBB, dataBuffer);
			inBB.compact();
			currentpos = dataBuffer.position();
			switch(result.getStatus())
			{
				case OK:
				case BUFFER_UNDERFLOW:
					if(result.getHandshakeStatus() ==
					SSLEngineResult.HandshakeStatus.NEED_TASK)
					{
						doTasks();
					}
					break;
				case CLOSED:
					sslEngine.closeInbound();
				// Covers BUFFER_OVERFLOW and CLOSED. An error is raised only if this call added no
				// data.
				default:
					if ((dataBuffer.position() - pos) <= 0)
						throw new IOException("SSL sslEngine error read " + result.getStatus());
					break;
			}
		} while((result.bytesProduced() != 0) && (currentpos < max_size) && (inBB.position() != 0) && (result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW)) ;
		
		// Bytes added by this call, possibly 0.
		return (dataBuffer.position() - pos);
		
	}
	
	/**
	 * Returns data buffer. Data will be placed in the data 
	 * buffer after reading from the socket channel.
	 *
	 * @return ByteBuffer data Buffer.
	 */
	public ByteBuffer getDataBuffer()
	{
		return dataBuffer;
	}
	
	/**
	 * Writes data in src buffer to the socket channel.
	 *
	 * @param src Buffer which contains data to be written.
	 * @return int - number of bytes consumed from src.
	 * @throws java.io.IOException
	 */
	public int write(ByteBuffer src) throws IOException
	{
		if(!sslHSComplete)
		{
			throw new IllegalStateException("SSL Invalid Handshake state Write");
		}
		return completeWrite(src) ;
	}
	
	private int completeWrite(ByteBuffer src) throws IOException
	{
		int retValue = 0; 
		// While earlier output is unsent, nothing is wrapped and 0 is returned, so the caller must
		// resend the same src.
		if (outBB.hasRemaining() && !flush(outBB))
			return retValue;
		outBB.clear();
		SSLEngineResult result = sslEngine.wrap(src, outBB);
		retValue = result.bytesConsumed();
		outBB.flip();
		switch(result.getStatus())
		{
			case OK:
				if(result.getHandshakeStatus() ==
				SSLEngineResult.HandshakeStatus.NEED_TASK)
				{
					doTasks();
				}
				if(outBB.hasRemaining())
				{
					// The flush may be partial, and the rest goes out on the next write or close.
					// The return value counts bytes taken from src, not bytes sent.
					flush(outBB);
				}
				return retValue;

			default:
				throw new IOException("SSL slEngine error write " + result.getStatus());
		}
	}
	
	/**
	 * Initiates close of this SSL socket.
	 *
	 * @return False if the close message has not been fully sent yet.
	 * @throws java.io.IOException
	 */
	public boolean close() throws IOException
	{
		// The first call closes the outbound side and wraps the close message; later calls only
		// flush what remains.
		if(!closehsinitiated)
		{
			if(outBB.hasRemaining() && !flush(outBB))
			{
				if(key != null)
				changeInterestOps(SelectionKey.OP_WRITE+SelectionKey.OP_READ);
				return false;
			}
			SSLEngineResult result = null;

			if (sslEngine.isInboundDone())
			{
				sslEngine.closeInbound();
			}

			sslEngine.closeOutbound();
			outBB.clear();
			result = sslEngine.wrap(handShakeBB, outBB);
			// After closeOutbound the wrap must report CLOSED.
			if(result.getStatus() != SSLEngineResult.Status.CLOSED)
			{
				throw new SSLException("SSL Invalid close state");
			}
			outBB.flip();
			closehsinitiated = true;
			flush(outBB);
		}
		else if (outBB.hasRemaining())
		{
			flush(outBB);
		}

		if(outBB.hasRemaining())
		{
			// The two flags are distinct bits, so adding them equals OR-ing them (1 + 4 = 5).
			if(key != null)
			changeInterestOps(SelectionKey.OP_WRITE+SelectionKey.OP_READ);
			return false;
		}
		// True only when the engine's outbound side is done and every byte has been sent.
		return sslEngine.isOutboundDone() && (!outBB.hasRemaining());
	}

}
