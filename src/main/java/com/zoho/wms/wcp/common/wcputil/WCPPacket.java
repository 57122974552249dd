package com.zoho.wms.wcp.common.wcputil;

import com.zoho.wms.wcp.common.util.HttpDataWraper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * One protocol packet. getCompletePacketData writes the byte layout that
 * WCPPacketizer.getDataFromPacket reads, so the two must change together.
 */
public class WCPPacket implements Serializable
{
	/**
	 * -1 means the id or type has not been set.
	 */
	long packetId = -1;

	int packetType = -1;

	Hashtable<String, String> header = new Hashtable<String, String>();

	byte[] payloadData = null;

	long fa = 0;

	int payloadType = 0x00000000;

	/**
	 * Time the sender put the packet on the wire; 0 until written or read.
	 */
	long netInTime = 0;

	long queueInTime = 0;

	/**
	 * Status of an ACK (for example 201 when the cluster version does not match); 200 by default.
	 */
	int statusCode = 200;

	public WCPPacket()
	{
		this.packetId = -1;
		this.packetType = -1;
		this.fa = 0;
		this.header = new Hashtable();
		this.payloadData = null;
		this.payloadType = WCPConstants.WCP_DEFAULT_PAYLOAD_TYPE;
	}

	/**
	 * Keeps the given table and array by reference. A null headr gives a header length of 0.
	 */
	public WCPPacket(long packId, int packType, long flg, Hashtable headr, int payldType, byte[] data)
	{
		this.packetId = packId;
		this.packetType = packType;
		this.fa = flg;
		this.header = headr;
		this.payloadData = data;
		this.payloadType = payldType;
	}

	public void setPacketId(long packId)
	{
		this.packetId = packId;
	}

	public void addHeader(String key, String value)
	{
		if (header == null)
		{
			header = new Hashtable();
		}
		header.put(key, value);
	}

	public String getHeader(String key)
	{
		return header == null ? null : header.get(key);
	}

	public int getPayloadDataLength()
	{
		if (payloadData != null)
		{
			return payloadData.length;
		}
		return 0;
	}

	/**
	 * Byte count of the header as HttpDataWraper writes it, in UTF-8. An encoding error returns 0.
	 */
	public int getHeaderLenght()
	{
		try
		{
			if (header == null || header.isEmpty())
			{
				return 0;
			}
			return getHeaderData().length;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public int getHeaderLength()
	{
		return getHeaderLenght();
	}

	public long getPacketId()
	{
		return this.packetId;
	}

	public int getPacketType()
	{
		return this.packetType;
	}

	public long getFA()
	{
		return this.fa;
	}

	public byte[] getPayLoadData()
	{
		return this.payloadData;
	}

	/**
	 * Same text that getHeaderLenght measures, so the length field matches these bytes. Returns
	 * null on encoding failure.
	 */
	public byte[] getHeaderData()
	{
		try
		{
			return HttpDataWraper.getString(header).getBytes("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getPayLoadType()
	{
		return this.payloadType;
	}

	public Hashtable<String, String> getHeaderAsTable()
	{
		return this.header;
	}

	public long getNetInTime()
	{
		return this.netInTime;
	}

	public void setNetInTime(long time)
	{
		this.netInTime = time;
	}

	public long getQueueInTime()
	{
		return this.queueInTime;
	}

	public void setQueueInTime(long time)
	{
		this.queueInTime = time;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public void setStatusCode(int code)
	{
		this.statusCode = code;
	}

	/**
	 * ACK is id 8 + type 1 + payload type 1 + status 4 + net-in time 8. Every other type is id 8 +
	 * type 1 + flag 8 + net-in time 8 + header length 4 + header + payload type 4 + payload length
	 * 4 + payload, the layout WCPPacketizer.getDataFromPacket reads. The net-in time is stamped
	 * here, when the bytes are made for the wire.
	 */
	public byte[] getCompletePacketData() throws Exception
	{
		ByteBuffer bb = null;
		netInTime = System.currentTimeMillis();
		if (WCPPacketTypes.ACK == packetType)
		{
			bb = ByteBuffer.allocate(22);
			bb.putLong(packetId);
			bb.put((byte)packetType);
			bb.put((byte)payloadType);
			bb.putInt(statusCode);
			bb.putLong(netInTime);
		}
		else
		{
			byte[] headerData = (header == null || header.isEmpty()) ? new byte[0] : this.getHeaderData();
			int headerLen = headerData.length;
			int dataLen = this.getPayloadDataLength();
			bb = ByteBuffer.allocate(37 + dataLen + headerLen);
			bb.putLong(packetId);
			// Only the low 8 bits of the type are written.
			bb.put((byte)packetType);
			bb.putLong(fa);
			bb.putLong(netInTime);
			bb.putInt(headerLen);
			if (headerLen > 0)
			{
				bb.put(headerData);
			}
			bb.putInt(payloadType);
			bb.putInt(dataLen);
			if (dataLen > 0)
			{
				bb.put(this.getPayLoadData());
			}
		}
		return bb.array();
	}

}
