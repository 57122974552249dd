/*
 * Holds one WCP packet with WMap headers and a pooled WByteBuffer payload, built either from its
 * parts or by decoding wire bytes through WCPPacketizer. For sending, toWCPPacket turns it back
 * into a byte[]-based WCPPacket, whose getCompletePacketData gives the bytes. retain and release
 * pass straight to the payload buffer's own count.
 */
package com.zoho.wms.wcp.common.wcputil;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WMap;

import java.util.Hashtable;

/**
 * Packet whose headers are a WMap and whose payload stays in a WByteBuffer. On the wire it has the
 * WCPPacket layout, so either side reads the other's packets.
 */
public class WCPPacketV2
{
	private long packetId;
	private int packetType;
	/**
	 * Holds the flag given to the part constructor, or the wire packet's getFA value, and goes
	 * unchanged into toWCPPacket.
	 */
	private long fa;
	private WMap header;
	private int payloadType;
	private WByteBuffer payload;
	/**
	 * Set only by the wire constructor; a packet built from parts keeps 0.
	 */
	private long netInTime;
	/**
	 * Stays 200 unless the wire constructor reads another code.
	 */
	private int statusCode = 200;

	public WCPPacketV2(long packetId, int packetType, long flag, WMap header, int payloadType, WByteBuffer payload)
	{
		this.packetId = packetId;
		this.packetType = packetType;
		this.fa = flag;
		// A null header becomes an empty WMap, so getHeader, addHeader and toWCPPacket never meet
		// a null map.
		this.header = header == null ? new WMap() : header;
		this.payloadType = payloadType;
		// The payload may be null; retain, release and toWCPPacket each check for that.
		this.payload = payload;
	}

	/**
	 * Reads a packet from its wire bytes.
	 */
	public WCPPacketV2(WByteBuffer data)
	{
		// The whole wire form is decoded into a WCPPacket first, then its fields are copied one by
		// one.
		WCPPacket packet = WCPPacketizer.getDataFromPacket(data.getBytes());
		this.packetId = packet.getPacketId();
		this.packetType = packet.getPacketType();
		this.fa = packet.getFA();
		this.header = new WMap(packet.getHeaderAsTable());
		this.payloadType = packet.getPayLoadType();
		// The payload bytes go into a newly allocated buffer from the WCP pool, which this packet
		// then holds.
		this.payload = MemPoolAllocator.getWCPPool().allocate(packet.getPayLoadData());
		this.netInTime = packet.getNetInTime();
		this.statusCode = packet.getStatusCode();
	}

	public long getPacketId()
	{
		return packetId;
	}

	public void setPacketId(long packetId)
	{
		this.packetId = packetId;
	}

	public int getPacketType()
	{
		return packetType;
	}

	public int getPayLoadType()
	{
		return payloadType;
	}

	public WMap getHeaders()
	{
		return header;
	}

	/**
	 * Gives the stored value's text, or null when the key is absent.
	 */
	public String getHeader(String key)
	{
		Object value = header.get(key);
		return value == null ? null : value.toString();
	}

	public void addHeader(String key, String value)
	{
		header.put(key, value);
	}

	/**
	 * Returns the same WMap as getHeaders, not a Hashtable; toWCPPacket does that conversion.
	 */
	public WMap getHeaderAsTable()
	{
		return header;
	}

	public WByteBuffer getByteBuff()
	{
		return payload;
	}

	public WByteBuffer getPayLoadData()
	{
		return payload;
	}

	public long getNetInTime()
	{
		return netInTime;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public WCPPacketV2 retain()
	{
		if (payload != null)
		{
			payload.retain();
		}
		return this;
	}

	public void release()
	{
		if (payload != null)
		{
			payload.release();
		}
	}

	/**
	 * The same packet in the byte[] form, for the wire.
	 */
	public WCPPacket toWCPPacket()
	{
		Hashtable table = header.getHashtable();
		// A null payload goes out as a zero-length byte array.
		return new WCPPacket(packetId, packetType, fa, table, payloadType, payload == null ? new byte[0] : payload.getBytes());
	}

	public byte[] getCompletePacketData() throws Exception
	{
		return toWCPPacket().getCompletePacketData();
	}
}
