package com.adventnet.wms.common.transcript.subscribers;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Subscriber
 * This class provides functionalities for Handling subscriber details
 * 	present in Transcript header
 */

public class Subscriber{
	private SubscriberHeader header;
	private ByteBuffer dataBuffer;
	private int seekPos;
    private String filePath;
    
	public Subscriber() {
		// The header buffer is a fixed 73 bytes. The 1024-byte data buffer is only a starting size
		// that checkDataBufferSize can grow.
		header = new SubscriberHeader(ByteBuffer.allocate(73));
		dataBuffer = ByteBuffer.allocate(1024);
	}
	
	/**
	 * The data buffer is sized exactly to the encoded wmsid, and the header data length is set to
	 * match.
	 */
	public Subscriber(String wmsid) {
		header = new SubscriberHeader(ByteBuffer.allocate(73));
		putData("wmsid", wmsid);
	}
	
	public Subscriber(SubscriberHeader header,String wmsid) {
		this.header = header;
		putData("wmsid", wmsid);
		// Rewinds the header so later reads and writes of it start at position 0.
		this.header.getBuffer().rewind();
	}
	
	public Subscriber(SubscriberHeader header,ByteBuffer dataBuffer) {
		this.header = header;
		this.dataBuffer = dataBuffer;
		// Both buffers start at position 0, so callers read the given data from the start.
		this.header.getBuffer().rewind();
		this.dataBuffer.rewind();
	}
	
    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

	protected String getFilePath() {
		return filePath;
	}

	/**
	 * @return the last updated time of the subscriber
	 */
	public long getUpdatedTime(){
		return getHeader().getUpdatedTime();
	}
	/**
	 * @param seekPos the position of the header in the transcript
	 */
	protected void setHeaderSeekPos(int seekPos){
		this.seekPos = seekPos;
	}
	/**
	 * @return the position of the header in the transcript
	 */
	public int getHeaderSeekPos(){
		return seekPos;
	}
	
	/**
	 * @return true if user active now
	 */
	public boolean isActive(){
		return getHeader().isActive();
	}
	/**
	 * @return true if user's transcript muted now
	 */
	public boolean isMuted(){
		// Muting lapses once the clock passes mutedTillTime, even while the flag stays set.
		return getHeader().isMutedFlag() && System.currentTimeMillis() < getHeader().getMutedTillTime();
	}

    
	/**
	 * @return true if user's transcript is archived now
	 */
	public boolean isArchived(){
		// Archiving lapses the same way once archivedTillTime has passed.
		return getHeader().isArchivedFlag() && System.currentTimeMillis() < getHeader().getArchivedTillTime();
	}
	
	/**
	 * @return SubscriberHeader
	 */
	public SubscriberHeader getHeader() {
		return header;
	}
	
	/**
	 * 
	 * @param dataBuffer ByteBuffer to set
	 */
	public void setDataByteBuffer(ByteBuffer dataBuffer){
		this.dataBuffer = dataBuffer;
	}

	/**
	 * @return wmsid of the subscriber
	 */
	public String getWmsid() {
		// Decodes from position 0 up to the limit and moves the position to the limit. An empty
		// buffer returns null.
		String dataString = StandardCharsets.UTF_8.decode(getWriteDataBuffer()).toString();
		if(CommonUtil.isEmpty(dataString)) {
			return null;
		}
		Hashtable details = (Hashtable)HttpDataWraper.getObject(dataString);
		return (String)details.get("wmsid");
	}
	
	/**
	 * @return data as ByteBuffer to read
	 */
	public ByteBuffer getReadDataBuffer() {
		// flip sets the limit to the current position and the position to 0. Only bytes written
		// since the last rewind or flip are readable.
		dataBuffer.flip();
		return dataBuffer;
	}
	
	/**
	 * @return data as ByteBuffer to write to
	 */
	public ByteBuffer getWriteDataBuffer() {
		dataBuffer.rewind();
		return dataBuffer;
	}
	
	/**
	 * put data details
	 */
	private void putData(String key, String value) {
		Hashtable data = new Hashtable();
		data.put(key, value);
		String dataString = HttpDataWraper.getString(data);
		// The capacity equals the UTF-8 byte count, so the header data length is in bytes, not
		// characters.
		dataBuffer = ByteBuffer.wrap(dataString.getBytes(StandardCharsets.UTF_8));
		getHeader().setDataLength(dataBuffer.capacity());
	}


    @Override
	public boolean equals(Object o) {
    	if(!(o instanceof Subscriber)) {
    		return false;
    	}
    	Subscriber subscriber = (Subscriber) o;
    	
    	// Equality and hashCode use only the wmsid, decoded from the buffer on each call. Two
    	// subscribers without data compare equal.
    	return Objects.equals(subscriber.getWmsid(), this.getWmsid());
	}

    /**
     * Used to check whether the data capacity of the subscriber is not less than data length in header
     */
    protected void checkDataBufferSize() {
        // Only grows the buffer, never shrinks it. A new buffer is empty, so any old contents are
        // dropped.
        if(getDataByteBuffer().capacity() < getHeader().getDataLength()) {
            setDataByteBuffer(ByteBuffer.allocate((int) getHeader().getDataLength()));
        }
    }

    /**
     * Used to change the data limit so that data of header's length can only be read from the buffer
     * @param limit
     */
    protected void setDataLimit(int limit) {
        // The limit must not exceed the capacity, or limit throws IllegalArgumentException. Call
        // checkDataBufferSize first.
        getDataByteBuffer().limit(limit);
    }

    @Override
	public int hashCode() {
		return Objects.hash(getWmsid());
	}

    public ByteBuffer getDataByteBuffer() {
        return dataBuffer;
    }

    public ByteBuffer getHeaderByteBuffer() {
        return getHeader().getBuffer();
    }
    
}
