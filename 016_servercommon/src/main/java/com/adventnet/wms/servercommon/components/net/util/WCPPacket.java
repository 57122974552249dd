package com.adventnet.wms.servercommon.components.net.util;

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

	Hashtable header = new Hashtable();

	byte[] payloadData = null;

	long fa = 0;

	int payloadType = 0x00000000;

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
		header.put(key, value);
	}

	public String getHeader(String key)
	{
		return (String) header.get(key);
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
	 * Byte count of Hashtable.toString() in UTF-8. For example, {a=b} gives 5. An encoding error
	 * returns 0.
	 */
	public int getHeaderLenght()
	{
		try
		{
			if (header == null)
			{
				return 0;
			}
			return header.toString().getBytes("UTF-8").length;
		}
		catch (Exception e)
		{
			return 0;
		}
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
			return header.toString().getBytes("UTF-8");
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

	public Hashtable getHeaderAsTable()
	{
		return this.header;
	}

	/**
	 * Only DATA, FORWARD, ACK, NOTIFY, REQUEST and RESPONSE are encoded. For any other type bb
	 * stays null and bb.array() throws.
	 */
	public byte[] getCompletePacketData() throws Exception
	{
		ByteBuffer bb = null;

		if ((WCPPacketTypes.DATA == packetType) || (WCPPacketTypes.FORWARD == packetType))
		{
			int headerLen = this.getHeaderLenght();
			int dataLen = this.getPayloadDataLength();
			// 29 = id 8 + type 1 + flag 8 + header length 4 + payload type 4 + payload length 4. A
			// 5-byte header and 3-byte payload give 37.
			bb = ByteBuffer.allocate(29 + dataLen + headerLen);
			bb.putLong(packetId);
			// Only the low 8 bits of the type are written.
			bb.put((byte)packetType);
			bb.putLong(fa);
			bb.putInt(headerLen);

			if (headerLen > 0)
			{
				bb.put(this.getHeaderData());
			}
			bb.putInt(payloadType);
			bb.putInt(dataLen);
			if (dataLen > 0)
			{
				bb.put(this.getPayLoadData());
			}
		}
		else if (WCPPacketTypes.ACK == packetType)
		{
			// 10 = id 8 + type 1 + payload type squeezed into 1 byte.
			bb = ByteBuffer.allocate(10);
			bb.putLong(packetId);
			bb.put((byte)packetType);
			bb.put((byte)payloadType);
		}
		else if (WCPPacketTypes.NOTIFY == packetType)
		{
			int dataLen = this.getPayloadDataLength();
			bb = ByteBuffer.allocate(17 + dataLen);
			bb.putLong(packetId);
			bb.put((byte)packetType);
			bb.putInt(dataLen);
			if (dataLen > 0)
			{
				bb.put(this.getPayLoadData());
			}
		}
		else if (WCPPacketTypes.REQUEST == packetType)
		{
			int headerLen = this.getHeaderLenght();
			int dataLen = this.getPayloadDataLength();
			// 25 = id 8 + type 1 + flag 8 + header length 4 + payload length 4. Unlike DATA, there
			// is no payload type field.
			bb = ByteBuffer.allocate(25+dataLen+headerLen);
			bb.putLong(packetId);
			bb.put((byte)packetType);
			bb.putLong(fa);
			bb.putInt(headerLen);

			if (headerLen > 0)
			{
				bb.put(this.getHeaderData());
			}
			bb.putInt(dataLen);
			if (dataLen > 0)
			{
				bb.put(this.getPayLoadData());
			}
		}
		else if (WCPPacketTypes.RESPONSE == packetType)
		{
			int headerLen = this.getHeaderLenght();
			int dataLen = this.getPayloadDataLength();
			bb = ByteBuffer.allocate(25+dataLen+headerLen);
			bb.putLong(packetId);
			bb.put((byte)packetType);
			bb.putLong(fa);
			bb.putInt(headerLen);

			if (headerLen > 0)
			{
				bb.put(this.getHeaderData());
			}
			bb.putInt(dataLen);
			if (dataLen > 0)
			{
				bb.put(this.getPayLoadData());
			}
		}

		return bb.array();
	}

}
