/*
 * Converts between WCPPacket objects and their wire bytes. getDataFromPacket parses the layout
 * that WCPPacket.getCompletePacketData writes. The getPacketFromData overloads build packets from
 * fields, filling in an empty flag, an empty header table and the default payload type where these
 * are not given. String payloads are encoded as UTF-8 before reaching the byte-array overload; the
 * buffer overload builds a WCPPacketV2 instead.
 */
package com.zoho.wms.wcp.common.wcputil;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.util.HttpDataWraper;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class WCPPacketizer
{

	/**
	 * Throws when len exceeds the bytes left after position. For example, with limit 40, position
	 * 37 and len 5, 5 > 3 throws. It runs before each new byte[len], so a corrupt length fails
	 * without allocating a large array.
	 */
	private static void checkLength(ByteBuffer bb, int position, int len)
	{
		if (len > bb.limit() - position)
		{
			throw new BufferUnderflowException();
		}
	}

	/**
	 * Reads the layout WCPPacket.getCompletePacketData writes. Reads with absolute indices and
	 * tracks position by hand. Input too short for a fixed field throws IndexOutOfBoundsException.
	 * Lengths of zero or below skip the read.
	 */
	public static WCPPacket getDataFromPacket(byte[] packetData)
	{
		ByteBuffer bb = ByteBuffer.wrap(packetData);

		int position = 0;

		long packetId = bb.getLong(position);

		position += 8;

		// The type is a signed byte; every defined code up to 16 fits.
		int packetType = (int)bb.get(position);

		position += 1;

		long flag = 0;
		long netInTime = 0;
		int statusCode = 200;
		Hashtable header = new Hashtable();
		int payloadType = 0;
		byte[] payloadData = new byte[0];

		// ACK layout: 1-byte payload type, 4-byte status and 8-byte net-in time, 22 bytes in total
		// with id and type.
		if (WCPPacketTypes.ACK == packetType)
		{
			payloadType = (int)bb.get(position);
			position += 1;
			statusCode = bb.getInt(position);
			position += 4;
			netInTime = bb.getLong(position);
			position += 8;
		}
		else
		{
			flag = bb.getLong(position);
			position += 8;

			netInTime = bb.getLong(position);
			position += 8;

			int headerLen = bb.getInt(position);
			position += 4;

			// A length of zero or below keeps the empty Hashtable made above.
			if (headerLen > 0)
			{
				checkLength(bb, position, headerLen);
				bb.position(position);
				byte[] bytes = new byte[headerLen];
				bb.get(bytes, 0, headerLen);
				position += headerLen;
				String dat = null;
				try
				{
					dat = new String(bytes, "UTF-8");
				}
				catch (Exception e)
				{
				}
				header = (Hashtable)HttpDataWraper.getObject(dat);
			}
			// Here the payload type is a 4-byte int, unlike the single byte in an ACK.
			payloadType = bb.getInt(position);

			position += 4;

			int payloadLen = bb.getInt(position);
			position += 4;

			if (payloadLen > 0)
			{
				checkLength(bb, position, payloadLen);
				bb.position(position);
				payloadData = new byte[payloadLen];
				bb.get(payloadData, 0, payloadLen);

				position += payloadLen;
			}
		}
		WCPPacket pkt = null;
		try
		{
			pkt = new WCPPacket(packetId, packetType, flag, header, payloadType, payloadData);
			// Keeps the sender's wire timestamp and status; non-ACK packets keep the default 200.
			pkt.setNetInTime(netInTime);
			pkt.setStatusCode(statusCode);
		}
		catch (Exception ex)
		{
			pkt = null;
		}
		return pkt;

	}

	public static WCPPacket getPacketFromData(long packetId, int packetType, int payloadType)
	{
		// The empty string becomes a zero-length payload array.
		return getPacketFromData(packetId, packetType, WCPConstants.WCP_FLAG_EMPTY, new Hashtable(), payloadType, "");
	}

	public static WCPPacket getPacketFromData(long packetId, int packetType, String data)
	{
		return getPacketFromData(packetId, packetType, WCPConstants.WCP_FLAG_EMPTY, new Hashtable(),
				WCPConstants.WCP_DEFAULT_PAYLOAD_TYPE, data);
	}

	public static WCPPacket getPacketFromData(long packetId, int packetType, long flag, Hashtable header, int payloadType,
			String payloadData)
	{
		try
		{
			// A null payloadData throws NullPointerException here; the catch prints it and the
			// method returns null.
			return getPacketFromData(packetId, packetType, flag, header, payloadType, payloadData.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static WCPPacket getPacketFromData(long packetId, int packetType, long flag, Hashtable header, int payloadType,
			byte[] payloadData)
	{
		WCPPacket pkt = null;
		try
		{
			pkt = new WCPPacket(packetId, packetType, flag, header, payloadType, payloadData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pkt;
	}

	/**
	 * Buffer form: the headers and payload stay in their buffers.
	 */
	public static WCPPacketV2 getPacketFromData(long packetId, int packetType, WMap header, int payloadType, WByteBuffer payloadData)
	{
		// The flag is always WCP_FLAG_EMPTY; this overload takes no flag.
		return new WCPPacketV2(packetId, packetType, WCPConstants.WCP_FLAG_EMPTY, header, payloadType, payloadData);
	}
}
