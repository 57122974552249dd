/*
 * Packs four message options into one long, one bit each: 1 writes the transcript, 2 dispatches, 4
 * enables the success callback and 8 updates the last message. Each setter sets or clears only its
 * own bit, and each getter tests that bit.
 */
package com.adventnet.wms.common.util;

/**
 * Contains the message config of a message as bit flags
 */
public class MsgConfig {

	/**
	 * Starts with only dispatch set, but every constructor replaces this value, either wholesale
	 * or by writing all four bits.
	 */
	private long msgConfig = 2l;
	private final long writeTranscript = 1l;
	private final long dispatch = 2l;
	private final long enableMessageCallback = 4l;
	private final long updateLastMsg = 8l;

	public MsgConfig(long msgConfig) {
		// Stores the value as given, so bits above 8 are kept even though no accessor reads them.
		this.msgConfig = msgConfig;
	}

	/**
	 * Creates MsgConfig with notifyOnSuccess set to false.
	 *
	 * @param transcriptWriteFlag whether the transcript is written
	 * @param dispatchFlag whether the message is dispatched
	 */
	public MsgConfig(boolean transcriptWriteFlag, boolean dispatchFlag) {
		this(transcriptWriteFlag, dispatchFlag, false);
	}

	public MsgConfig(boolean transcriptWriteFlag, boolean dispatchFlag, boolean notifyOnSuccess){
		this(transcriptWriteFlag, dispatchFlag, notifyOnSuccess, false);
	}

	/**
	 * For example, (true, false, true, false) yields 1 | 4 = 5.
	 */
	public MsgConfig(boolean transcriptWriteFlag, boolean dispatchFlag, boolean notifyOnSuccess, boolean updateLastMsg) {
		setTranscriptWriteFlag(transcriptWriteFlag);
		setDispatchFlag(dispatchFlag);
		setNotifyOnSuccess(notifyOnSuccess);
		setLastMsgUpdate(updateLastMsg);
	}

	/**
	 * @return msgConfig as long
	 */
	public long getMsgConfig() {
		return msgConfig;
	}

	/**
	 * sets the transcriptwrite flag as a bit
	 */
	public void setTranscriptWriteFlag(boolean transcriptWriteFlag) {
		if (transcriptWriteFlag){
			msgConfig |= writeTranscript;		
		} else {
			msgConfig &= ~writeTranscript;		
		}
	}

	public boolean isTransWriteEnabled() {
		return (msgConfig & writeTranscript) != 0;
	}

	public void setDispatchFlag(boolean dispatchFlag){
		if (dispatchFlag){
			msgConfig |= dispatch;		
		} else {
			msgConfig &= ~dispatch;		
		}
	}

	public boolean isDispatchEnabled() {
		return (msgConfig & dispatch) != 0;
	}

	public void setNotifyOnSuccess(boolean notify) {
		if(notify) {
			msgConfig |= enableMessageCallback;		
		} else {
			msgConfig &= ~enableMessageCallback;		
		}		
	}

	public boolean isNotifyOnSuccess() {
		return (msgConfig & enableMessageCallback) != 0;	
	}

	/**
	 * Reads the same bit as isNotifyOnSuccess.
	 */
	public boolean isMessageCallbackEnabled() {
		return (msgConfig & enableMessageCallback) != 0;	
	}

	public void setLastMsgUpdate(boolean updateLMsg) {
		if(updateLMsg){
			msgConfig |= updateLastMsg;
		}else{
			msgConfig &= ~updateLastMsg;
		}
	}

	public boolean canUpdateLastMsg(){
		return (msgConfig & updateLastMsg) != 0;
	}

	@Override
	public String toString() {
		// Returns the decimal form of the whole bit set, for example "5" for transcript write plus
		// callback.
		return String.valueOf(msgConfig);
	}
}
