/*
 * Pairs a timestamp with a payload buffer as a nested structure of type 60. QChunk both writes and
 * parses these records and checks that type code. One pair of constructors builds a new element
 * from values; the other wraps serialized bytes and rebinds both fields from them.
 */
package com.zoho.wms.servercommon.components.dqs.wds;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;
import com.zoho.wms.util.v1.wds.AbsCustomDataStructure;
import com.zoho.wms.util.v1.wds.WLong;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QElement extends AbsCustomDataStructure
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(QElement.class.getName());

	WLong timeStamp = null;
	WByteBuffer payload = null;

	private static class Schema
	{
		static final int DS_USED_COUNT = 2;

		static final int TIME = 0;
		static final int PAYLOAD = 1;
	}

	public QElement(long timeStamp, WByteBuffer payload)
	{
		this (timeStamp, payload, MemPoolAllocator.getDefaultPool());
	}

	/**
	 * The payload is stored as given, not copied. Any failure is logged and rethrown as a
	 * RuntimeException, so callers never get a half-built element.
	 */
	public QElement(long timeStamp, WByteBuffer payload, WMSMemPool pool)
	{
		super(Schema.DS_USED_COUNT,60, pool);
		try
		{
			this.timeStamp = new WLong(timeStamp);
			this.payload = payload;

			addDataStructure (Schema.TIME, this.timeStamp);
			addDataStructure (Schema.PAYLOAD, this.payload);
		}
		catch(Exception e)
		{
			LOGGER.log (Level.SEVERE, "SH --> Exception QElement", e);
			throw new RuntimeException(e);
		}
	}
	public QElement(WByteBuffer bb)
	{
		this (bb, MemPoolAllocator.getDefaultPool());
	}

	public QElement(WByteBuffer bb, WMSMemPool pool)
	{
		super (Schema.DS_USED_COUNT, 60, bb, pool);
		deserialize ();
	}

	private void deserialize()
	{
		timeStamp = (WLong) getDataStructure (Schema.TIME);
		payload = (WByteBuffer) getDataStructure (Schema.PAYLOAD);
	}

	/**
	 * The buffer belongs to this element. QChunk retains or clones it before calling release on
	 * the element.
	 */
	public WByteBuffer getPayload()
	{
		return payload;
	}

	public long getTimeStamp()
	{
		return timeStamp.getLong();
	}
}
