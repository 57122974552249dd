package com.adventnet.wms.common.transcript.subscribers;

import java.nio.ByteBuffer;

/**
 * The fixed 73-byte header of a subscriber record in a transcript. Offsets: 0 active flag, 1
 * updated time, 9 muted flag, 10 muted-till time, 18 archived flag, 19 archived-till time, 27 data
 * length (times in milliseconds, numbers as 8-byte longs); the rest is reserved.
 */
public class SubscriberHeader {

	private static final int ACTIVE = 0;
	private static final int UPDATED_TIME = 1;
	private static final int MUTED = 9;
	private static final int MUTED_TILL = 10;
	private static final int ARCHIVED = 18;
	private static final int ARCHIVED_TILL = 19;
	private static final int DATA_LENGTH = 27;

	private final ByteBuffer buffer;

	public SubscriberHeader(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public long getUpdatedTime() {
		return buffer.getLong(UPDATED_TIME);
	}

	public boolean isActive() {
		return buffer.get(ACTIVE) != 0;
	}

	public boolean isMutedFlag() {
		return buffer.get(MUTED) != 0;
	}

	public long getMutedTillTime() {
		return buffer.getLong(MUTED_TILL);
	}

	public boolean isArchivedFlag() {
		return buffer.get(ARCHIVED) != 0;
	}

	public long getArchivedTillTime() {
		return buffer.getLong(ARCHIVED_TILL);
	}

	public void setDataLength(long length) {
		buffer.putLong(DATA_LENGTH, length);
	}

	public long getDataLength() {
		return buffer.getLong(DATA_LENGTH);
	}
}
