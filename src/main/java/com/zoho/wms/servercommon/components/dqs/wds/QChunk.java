/*
 * Holds one fixed-size segment of a queue's data as a nested structure of type 59. It stores the
 * queue id, reader, sequential-peek and writer offsets, the next chunk's address, and a byte
 * buffer. QElement records of type 60 are packed back to back in that buffer, each read as a
 * 4-byte masked length followed by len bytes. put appends at the writer offset. poll and remove
 * consume at the reader offset, and sequentialPeek advances its own cursor without consuming.
 * Reads record the queue's current chunk addresses in the caller's qData map, clearing them when
 * the chunk drains. When the writer offset is -1 (a full chunk), reads instead move the address to
 * nextChunk once no further type-60 record follows.
 */
package com.zoho.wms.servercommon.components.dqs.wds;

import com.zoho.wms.servercommon.components.dqs.DQSConfManager;
import com.zoho.wms.servercommon.components.dqs.DQSSharedDB;
import com.zoho.wms.servercommon.components.dqs.DQSUtil;
import com.zoho.wms.servercommon.components.dqs.queue.PageManager;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;
import com.zoho.wms.util.v1.wds.AbsCustomDataStructure;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WInteger;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class QChunk extends AbsCustomDataStructure
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(QChunk.class.getName());

	/**
	 * These three fields are never added as nested structures, so they live only on this in-memory
	 * object and are not kept in the chunk's bytes.
	 */
	private transient boolean isNewChunk = false;
	private transient String chunkAddr = null;
	private transient int chunkLoc = -1;

	private transient WString qid = null;
	private transient WInteger readerIdx = null;
	private transient WInteger seqPeekIdx = null;
	private transient WInteger writerIdx = null;
	private transient WString nextChunk = null;

	private transient WByteBuffer dataQ = null;

	public transient WMSMemPool pool = null;

	private static class Schema
	{
		static final int DS_USED_COUNT = 6;

		static final int QID = 0;
		static final int READER_IDX = 1;
		static final int WRITER_IDX = 2;
		static final int SEQ_PEEK_IDX = 3;
		static final int NEXT_CHUNK = 4;
		static final int DATA_Q = 5;

	}

	public QChunk()
	{
		this (MemPoolAllocator.getDefaultPool());
	}

	/**
	 * Creates an empty chunk with all offsets at 0. QID and NEXT_CHUNK stay unset until setQid and
	 * setNextChunkAddr are called. An exception here is only logged, so the object may be left
	 * partly built.
	 */
	public QChunk(WMSMemPool pool)
	{
		super(Schema.DS_USED_COUNT, 59, pool);
		try
		{
			this.pool = pool;

			readerIdx = new WInteger(0);
			seqPeekIdx = new WInteger(0);
			writerIdx = new WInteger(0);

			dataQ = pool.get(DQSConfManager.getMaxDataQSize());

			addDataStructure(Schema.READER_IDX, readerIdx);
			addDataStructure(Schema.SEQ_PEEK_IDX, seqPeekIdx);
			addDataStructure(Schema.WRITER_IDX, writerIdx);
			addDataStructure(Schema.DATA_Q, dataQ);
		}
		catch (Exception e)
		{
			LOGGER.log (Level.SEVERE, "SH --> Exception QChunk creation", e);
		}
	}

	public QChunk(WByteBuffer bb)
	{
		this (bb, MemPoolAllocator.getDefaultPool());
	}

	/**
	 * Wraps existing chunk bytes and rebinds every field from the nested structures stored in
	 * them.
	 */
	public QChunk(WByteBuffer bb, WMSMemPool pool)
	{
		super (Schema.DS_USED_COUNT, 59, bb, pool);

		this.pool = pool;

		deserialize ();
	}

	private void deserialize()
	{
		qid = (WString) getDataStructure (Schema.QID);
		readerIdx = (WInteger) getDataStructure (Schema.READER_IDX);
		seqPeekIdx = (WInteger) getDataStructure (Schema.SEQ_PEEK_IDX);
		writerIdx = (WInteger) getDataStructure (Schema.WRITER_IDX);
		nextChunk = (WString) getDataStructure (Schema.NEXT_CHUNK);
		dataQ = (WByteBuffer) getDataStructure (Schema.DATA_Q);
	}

	public QChunk setQid(String qid)
	{
		this.qid = new WString(qid);
		addDataStructure (Schema.QID, this.qid);

		return this;
	}

	public void setWriterIdx(int idx)
	{
		writerIdx.setInt (idx);
	}

	public void setNextChunkAddr(String addr)
	{
		nextChunk = new WString(addr);
		addDataStructure (Schema.NEXT_CHUNK, nextChunk);
	}

	public QChunk setChunkLoc(int loc, String pageID)
	{
		this.chunkLoc = loc;
		this.chunkAddr = DQSUtil.createChunkAddr (pageID, loc);

		return this;
	}

	public int getChunkLoc()
	{
		return chunkLoc;
	}

	public String getChunkAddr()
	{
		return chunkAddr;
	}

	public boolean isNewChunk()
	{
		return isNewChunk;
	}

	public QChunk setAsNewChunk ()
	{
		isNewChunk = true;

		return this;
	}

	/**
	 * Appends one timestamped element at writerIdx and fails without writing if it would pass the
	 * configured size. Example: with a maximum of 1000, a writer offset of 980 and a 30-byte
	 * element, 1010 > 1000 returns false and leaves the chunk unchanged.
	 */
	public boolean put (BBDataStructure payload, long time)
	{
		WByteBuffer plBuff = null, elemBuff = null;
		QElement element = null;
		try
		{
			plBuff = payload.getByteBuff();
			element = new QElement(time, plBuff);
			elemBuff = element.getByteBuff();
			int sizeInDisk = elemBuff.readableBytes();

			if ((sizeInDisk + writerIdx.getInt() > DQSConfManager.getMaxDataQSize()))
			{
				return false;
			}
			else
			{
				// dataQ's own writer index is set from the stored offset first, so the write lands
				// where the persisted offset says.
				dataQ.writerIndex (writerIdx.getInt ());
				dataQ.writeBytes (elemBuff);
				writerIdx.setInt (dataQ.writerIndex ());
				return true;
			}
		}
		catch (Exception e)
		{
			LOGGER.log (Level.SEVERE, "Exception while putting in dataq", e);
			return false;
		}
		finally
		{
			// The element wrapper and its serialized copy are released on every path, including
			// the early false return.
			if(element != null)
			{
				element.release();
			}

			if(elemBuff != null)
			{
				elemBuff.release();
			}
		}
	}

	/**
	 * Consumes the head element and returns a clone of its payload, so the caller's buffer is
	 * independent of dataQ. Example: at offset 100, a length decoding to 20 takes 24 bytes and
	 * moves the reader to 124.
	 */
	public WByteBuffer poll(WMap qData)
	{
		if(readerIdx.getInt() == (writerIdx.getInt()))
		{
			LOGGER.info ("SH --> null cuz writer=reader");
			return null;
		}

		int maskedLen = dataQ.getInt(readerIdx.getInt());
		int len = WDSUtil.getLength(maskedLen);

		WByteBuffer qElemBuf = dataQ.retainedSlice(readerIdx.getInt(), len + 4);
		readerIdx.setInt(readerIdx.getInt() + len + 4);
		// The sequential-peek cursor is reset to the new head so it never trails consumed data.
		seqPeekIdx.setInt(readerIdx.getInt ());

		// A drained chunk clears both the reader and writer addresses in qData.
		if(readerIdx.getInt() == (writerIdx.getInt()))
		{
			qData.put("reader-chunk-addr", ""); //No I18N
			qData.put("writer-chunk-addr", "");
		}

		// A full chunk: move on to the next chunk once no further element (type 60) follows
		if(writerIdx.getInt() == -1)
		{
			// When fewer than 16 bytes remain, or the next record is not of type 60, the reader
			// moves on to nextChunk.
			if((dataQ.capacity() - readerIdx.getInt()) >= 16)
			{
				maskedLen = dataQ.getInt(readerIdx.getInt());
				int type = WDSUtil.getType(maskedLen);
				if(type != 60)
				{
					qData.put("reader-chunk-addr", nextChunk.getString());
				}
			}
			else
			{
				qData.put("reader-chunk-addr", nextChunk.getString());
			}
		}

		QElement element = new QElement(qElemBuf);
		WByteBuffer resBuff = WDSUtil.clone (element.getPayload());

		qElemBuf.release();
		element.release();

		return resBuff;
	}

	/**
	 * Reads forward from its own cursor without moving readerIdx, so repeated calls walk the queue
	 * while leaving it intact. Only "seq-reader-chunk-addr" is updated.
	 */
	public WByteBuffer sequentialPeek(WMap qData)
	{
		if(seqPeekIdx.getInt() == (writerIdx.getInt()))
		{
			LOGGER.info ("SH --> null cuz writer=reader");
			return null;
		}

		int maskedLen = dataQ.getInt(seqPeekIdx.getInt());
		int len = WDSUtil.getLength(maskedLen);

		WByteBuffer qElemBuf = dataQ.retainedSlice(seqPeekIdx.getInt(), len + 4);
		seqPeekIdx.setInt(seqPeekIdx.getInt() + len + 4);

		if(seqPeekIdx.getInt() == (writerIdx.getInt()))
		{
			qData.put("seq-reader-chunk-addr", "");
		}

		if(writerIdx.getInt() == -1)
		{
			if((dataQ.capacity() - seqPeekIdx.getInt()) >= 16)
			{
				maskedLen = dataQ.getInt(seqPeekIdx.getInt());
				int type = WDSUtil.getType(maskedLen);
				if(type != 60)
				{
					qData.put("seq-reader-chunk-addr", nextChunk.getString());
				}
			}
			else
			{
				qData.put("seq-reader-chunk-addr", nextChunk.getString());
			}
		}

		QElement element = new QElement(qElemBuf);

		qElemBuf.release();

		WByteBuffer resBuff = element.getPayload();
		// The payload is owned by the element, so it is retained before element.release() and the
		// caller gets a live reference.
		resBuff.retain(); //Below api is releasing it.

		element.release();

		return resBuff;
	}

	/**
	 * Returns the head payload without consuming it, and stores the head's expiry as expiry-time
	 * plus the element timestamp. Example: 60000 + 1000 gives 61000. An empty chunk stores -1
	 * instead, which QIDTimeOutListener treats as nothing to expire.
	 */
	public WByteBuffer peek(WMap qData)
	{
		if(readerIdx.getInt() == (writerIdx.getInt()))
		{
			qData.put("oldest-obj-time", -1L);
			return null;
		}

		int maskedLen = dataQ.getInt(readerIdx.getInt());
		int len = WDSUtil.getLength(maskedLen);

		WByteBuffer qElemBuf = dataQ.retainedSlice(readerIdx.getInt(), len + 4);

		QElement element = new QElement(qElemBuf);

		try
		{
			WMap qMeta = (WMap) DQSSharedDB.get("qmeta", qid.getString ());

			long expiryTime = (Long)qMeta.get("expiry-time") + element.getTimeStamp();

			qData.put("oldest-obj-time", expiryTime);

			qMeta.release();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while peeking and updating expiry.", e);
		}

		qElemBuf.release();

		WByteBuffer resBuff = element.getPayload();
		resBuff.retain(); //As below api is releasing it.

		element.release();

		return resBuff;
	}

	/**
	 * With the head of the Q starting with this chunk, this api returns up to count elements
	 * present in the chunks starting from this one.
	 */
	public WList peek(boolean isInMemQ, int count)
	{
		int peekReaderIdx = readerIdx.getInt();
		WList peekList = new WList();

		int maskedLen;
		int len;

		int i;
		// i counts the elements taken, starting at 1. After a break, the count still needed is
		// count - i + 1. Example: for count 5 with three elements read, the break at i 4 fetches 2
		// more.
		for (i = 1; i <= count; i++)
		{
			// A chunk that is not full and has run out of elements ends the result here without
			// consulting nextChunk.
			if (peekReaderIdx == writerIdx.getInt()) {
				return peekList;
			}

			maskedLen = dataQ.getInt(peekReaderIdx);

			// In a full chunk, a record that is not of type 60 marks the end of the stored
			// elements.
			if(WDSUtil.getType(maskedLen) != 60)
			{
				break;
			}

			len = WDSUtil.getLength(maskedLen);

			WByteBuffer qElemBuf = dataQ.retainedSlice(peekReaderIdx, len + 4);
			peekReaderIdx = peekReaderIdx + len + 4;

			QElement element = new QElement (qElemBuf);
			WByteBuffer plBuff = element.getPayload ();
			// Each payload is decoded into a structure from the default pool, and the list holds
			// those decoded objects.
			BBDataStructure wds = (BBDataStructure) WDSUtil.getObject (plBuff, MemPoolAllocator.getDefaultPool ());

			plBuff.release();
			element.release ();

			peekList.put (wds);
		}

		// If the loop ran to completion, i is count + 1, so the next chunk is read only when this
		// full chunk ran short.
		if (writerIdx.getInt() == -1 && i <= count) // That means since the current chunk doesn't contains count no of elems, rest of them should be obtained from next chunk.
		{
			WList nextChunkData = PageManager.peek (nextChunk.getString(), isInMemQ, (count - i + 1));
			for(int j=0; j<nextChunkData.size(); j++)
			{
				peekList.put (nextChunkData.get (j));
			}
		}

		return peekList;
	}

	/**
	 * Drops head elements whose timestamp is at or before the given cutoff, stopping at the first
	 * newer one or at the end of the chunk. Returns how many were dropped. The reader offset
	 * advances exactly as in poll, and qData is updated the same way.
	 */
	public int remove(long timestamp, WMap qData)
	{
		boolean isEnd = false;
		int removedCount=0;

		while(!isEnd)
		{
			int maskedLen = dataQ.getInt(readerIdx.getInt());
			int len = WDSUtil.getLength(maskedLen) + 4;

			WByteBuffer qElemBuf = dataQ.retainedSlice(readerIdx.getInt(), len);
			QElement element = new QElement(qElemBuf);
			qElemBuf.release();

			if(timestamp < element.getTimeStamp())
			{
				element.release ();
				isEnd = true;
			}
			else
			{
				element.release ();

				readerIdx.setInt(readerIdx.getInt() + len);
				seqPeekIdx.setInt(readerIdx.getInt ());

				removedCount++;

				if(readerIdx.getInt() == (writerIdx.getInt()))
				{
					qData.put("reader-chunk-addr", "");
					qData.put("writer-chunk-addr", "");
					isEnd = true;
				}

				if(writerIdx.getInt() == -1)
				{
					if((dataQ.capacity() - readerIdx.getInt()) >= 16)
					{
						maskedLen = dataQ.getInt(readerIdx.getInt());
						int type = WDSUtil.getType(maskedLen);
						if(type != 60)
						{
							qData.put("reader-chunk-addr", nextChunk.getString());
							isEnd = true;
						}
					}
					else
					{
						qData.put("reader-chunk-addr", nextChunk.getString());
						isEnd = true;
					}
				}
			}
		}
		return removedCount;
	}
}
