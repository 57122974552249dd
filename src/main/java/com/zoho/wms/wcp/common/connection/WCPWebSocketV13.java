/*
 * Frames WCP packets over a WebSocket on a plain or TLS socket. Either static entry point finishes
 * the HTTP upgrade and then wraps the socket with the reader that already holds any bytes buffered
 * past the headers, so those bytes reach the first read. After that, send writes binary frames
 * while read reassembles messages and answers control frames. Both share the closed flag, which
 * read sets on end of stream or a close frame and close sets after sending its own close frame.
 * send and writeFrame are synchronized, so a pong written from the reading thread never
 * interleaves with a packet being sent.
 */
package com.zoho.wms.wcp.common.connection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.zoho.wms.wcp.common.wcputil.WCPUtil;

/**
 * The stream a WCP connection runs on: a WebSocket (RFC 6455, version 13) carrying each packet as
 * one binary message. connect opens the client side (ws:// or wss://); accept takes the server
 * side of a socket whose upgrade request has been read. Pings are answered; a close frame or end
 * of stream makes read return null.
 */
public class WCPWebSocketV13
{
	/**
	 * Fixed value that RFC 6455 appends to the handshake key before hashing in acceptKey.
	 */
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	/**
	 * Shared by the handshake keys and the per-frame masks.
	 */
	private static final SecureRandom random = new SecureRandom();

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	/**
	 * True on the connecting side, which decides whether outgoing frames carry a mask.
	 */
	private final boolean client;
	/**
	 * Volatile because read, send and close may run on different threads.
	 */
	private volatile boolean closed = false;

	private WCPWebSocketV13(Socket socket, InputStream in, boolean client) throws IOException
	{
		this.socket = socket;
		this.in = new DataInputStream(in);
		this.out = socket.getOutputStream();
		this.client = client;
	}

	/**
	 * Opens ws(s)://host:port/path?query and completes the upgrade; the headers go with the upgrade
	 * request.
	 */
	public static WCPWebSocketV13 connect(String url, Map<String, String> headers, int connectTimeout) throws IOException
	{
		URI uri = URI.create(url);
		boolean secure = "wss".equals(uri.getScheme());
		int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
		Socket socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		// a host name is checked against the server's certificate; an IP is not, as for HttpConnection's IP-based connections
		if (secure && !WCPUtil.isValidIPAddress(uri.getHost()))
		{
			SSLParameters params = ((SSLSocket) socket).getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) socket).setSSLParameters(params);
		}
		socket.connect(new InetSocketAddress(uri.getHost(), port), connectTimeout);
		socket.setTcpNoDelay(true);
		// Sixteen random bytes, Base64 encoded, form the handshake key, and the reply must carry
		// that key's SHA-1 digest with the GUID.
		String key = Base64.getEncoder().encodeToString(randomBytes(16));
		StringBuilder req = new StringBuilder();
		// The raw path and query keep their percent-encoding, and a URL without a query sends only
		// the path.
		req.append("GET ").append(uri.getRawPath()).append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n");
		req.append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n");
		req.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
		req.append("Sec-WebSocket-Key: ").append(key).append("\r\nSec-WebSocket-Version: 13\r\n");
		if (headers != null)
		{
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				// Caller headers follow the fixed ones, one per line, in the map's iteration
				// order.
				req.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
		}
		req.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
		// This buffered stream is kept and handed to the instance because it may already hold
		// frame bytes read past the header block.
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String status = readLine(in);
		// Header names come back lower-cased, which is why the accept header is looked up in lower
		// case below.
		Hashtable<String, String> resHeaders = readHeaders(in);
		// Any status line containing " 101" passes, e.g. "HTTP/1.1 101 Switching Protocols"; a
		// null status means the server closed before answering.
		if (status == null || !status.contains(" 101"))
		{
			socket.close();
			throw new IOException("WebSocket upgrade refused: " + status);
		}
		// The server must echo Base64(SHA-1(key + GUID)), and a mismatch or a missing header fails
		// the upgrade.
		if (!acceptKey(key).equals(resHeaders.get("sec-websocket-accept")))
		{
			socket.close();
			throw new IOException("WebSocket upgrade: wrong Sec-WebSocket-Accept");
		}
		return new WCPWebSocketV13(socket, in, true);
	}

	/**
	 * Server side: answers the upgrade request read by readRequest and returns the stream.
	 */
	public static WCPWebSocketV13 accept(Socket socket, InputStream in, Hashtable<String, String> requestHeaders) throws IOException
	{
		// readHeaders lower-cases names, so this lookup matches whatever casing the client used.
		String key = requestHeaders.get("sec-websocket-key");
		if (key == null)
		{
			// A request without a key gets a 400, and the socket is closed before the exception
			// reaches the caller.
			socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			socket.close();
			throw new IOException("Not a WebSocket upgrade request");
		}
		String res = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + acceptKey(key) + "\r\n\r\n";
		socket.getOutputStream().write(res.getBytes(StandardCharsets.UTF_8));
		socket.getOutputStream().flush();
		// Server frames go out unmasked because client is false.
		return new WCPWebSocketV13(socket, in, false);
	}

	/**
	 * Refuses an upgrade request with the given HTTP status and closes the socket.
	 */
	public static void refuse(Socket socket, int status, String reason) throws IOException
	{
		try
		{
			// For example, refuse(s, 403, "Forbidden") writes "HTTP/1.1 403 Forbidden" with an
			// empty body; the socket is closed even if the write fails.
			socket.getOutputStream().write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		}
		finally
		{
			socket.close();
		}
	}

	/**
	 * Reads the request line of an upgrade request; its headers follow through readHeaders.
	 */
	public static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Reads byte by byte so nothing past the line is consumed; CR is dropped and LF ends the
		// line.
		while ((b = in.read()) != -1)
		{
			if (b == '\n')
			{
				break;
			}
			if (b != '\r')
			{
				line.write(b);
			}
		}
		// Returns null only when the stream ended before anything was read; a last line without LF
		// is still returned.
		if (b == -1 && line.size() == 0)
		{
			return null;
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Headers up to the blank line, names lower-cased.
	 */
	public static Hashtable<String, String> readHeaders(InputStream in) throws IOException
	{
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String line;
		// Stops at the blank line that ends the header block, or at end of stream.
		while ((line = readLine(in)) != null && !line.isEmpty())
		{
			int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped, and a repeated name keeps
			// its last value.
			if (colon > 0)
			{
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/**
	 * Decoded parameters of a query string.
	 */
	public static Hashtable<String, String> parseQuery(String query)
	{
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (query == null)
		{
			return params;
		}
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			// A pair without a name or without '=' is dropped, e.g. "a=1&b&=2&c=x%20y" gives a=1
			// and c="x y"; a repeated name keeps its last value.
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String acceptKey(String key)
	{
		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			return Base64.getEncoder().encodeToString(sha1.digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
		}
		catch (Exception e)
		{
			// Every Java platform must provide SHA-1, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] randomBytes(int n)
	{
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Writes one binary message. A client masks its frames, as the protocol requires.
	 */
	public synchronized void send(byte[] data) throws IOException
	{
		writeFrame(0x2, data);
	}

	private synchronized void writeFrame(int opcode, byte[] data) throws IOException
	{
		if (closed)
		{
			throw new IOException("WebSocket closed");
		}
		// Leaves room for the largest header: 2 bytes, 8 length bytes and a 4-byte mask.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 14);
		// FIN is always set, so each message goes out as a single frame.
		frame.write(0x80 | opcode);
		int maskBit = client ? 0x80 : 0;
		// Length coding: 100 bytes fit in the second byte; 300 bytes give 126 then 0x01 0x2C;
		// 70000 bytes give 127 then eight big-endian bytes. ByteArrayOutputStream.write keeps only
		// the low 8 bits, which is what the shifts rely on.
		if (data.length < 126)
		{
			frame.write(maskBit | data.length);
		}
		else if (data.length < 65536)
		{
			frame.write(maskBit | 126);
			frame.write(data.length >>> 8);
			frame.write(data.length);
		}
		else
		{
			frame.write(maskBit | 127);
			long len = data.length;
			for (int i = 7; i >= 0; i--)
			{
				frame.write((int) (len >>> (8 * i)));
			}
		}
		if (client)
		{
			// A fresh 4-byte mask is made per frame, and byte i is XORed with mask[i mod 4].
			byte[] mask = randomBytes(4);
			frame.write(mask);
			byte[] masked = new byte[data.length];
			for (int i = 0; i < data.length; i++)
			{
				masked[i] = (byte) (data[i] ^ mask[i & 3]);
			}
			frame.write(masked);
		}
		else
		{
			frame.write(data);
		}
		// The whole frame is built first and written in one call.
		out.write(frame.toByteArray());
		out.flush();
	}

	/**
	 * Next whole message (fragments joined); null once the stream is closed.
	 */
	public byte[] read() throws IOException
	{
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		while (true)
		{
			// End of stream between frames ends the connection quietly, while end of stream inside
			// a frame throws EOFException from the DataInputStream reads.
			int b0 = in.read();
			if (b0 == -1)
			{
				closed = true;
				return null;
			}
			int b1 = in.readUnsignedByte();
			boolean fin = (b0 & 0x80) != 0;
			int opcode = b0 & 0x0F;
			long len = b1 & 0x7F;
			if (len == 126)
			{
				len = in.readUnsignedShort();
			}
			else if (len == 127)
			{
				// The 64-bit length is bounded to what a Java array can hold.
				len = in.readLong();
				if (len < 0 || len > Integer.MAX_VALUE)
				{
					throw new IOException("WebSocket frame length out of range: " + len);
				}
			}
			byte[] mask = null;
			// Masked and unmasked frames are both accepted and unmasked here.
			if ((b1 & 0x80) != 0)
			{
				mask = new byte[4];
				in.readFully(mask);
			}
			byte[] payload = new byte[(int) len];
			in.readFully(payload);
			if (mask != null)
			{
				for (int i = 0; i < payload.length; i++)
				{
					payload[i] ^= mask[i & 3];
				}
			}
			// A close frame is answered with a close frame of our own, and the socket is shut.
			if (opcode == 0x8)
			{
				close();
				return null;
			}
			if (opcode == 0x9)
			{
				// A ping's payload goes back in a pong, and reading continues with the next frame,
				// keeping any fragments gathered so far.
				writeFrame(0xA, payload);
				continue;
			}
			if (opcode == 0xA)
			{
				continue;
			}
			// Data and continuation frames are appended until one has FIN set, e.g. frames of 10,
			// 10 and 5 bytes, the last with FIN, yield one 25-byte message.
			message.write(payload);
			if (fin)
			{
				return message.toByteArray();
			}
		}
	}

	public boolean isOpen()
	{
		// False after a close frame, end of stream or close(), or when the socket was closed
		// elsewhere.
		return !closed && !socket.isClosed();
	}

	public String getRemoteAddress()
	{
		return socket.getInetAddress().getHostAddress();
	}

	public void close()
	{
		// The close frame is sent at most once, and a failure to send it is ignored because the
		// socket is closed anyway.
		if (!closed)
		{
			try
			{
				writeFrame(0x8, new byte[0]);
			}
			catch (Exception e)
			{
			}
			closed = true;
		}
		// Closing the socket also makes a thread blocked in read fail with an IOException.
		try
		{
			socket.close();
		}
		catch (Exception e)
		{
		}
	}
}
