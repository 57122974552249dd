package com.adventnet.wms.common.handler.chat;

/**
 * Builds the add-info a chat keeps with its last message, from the previous and the new message.
 */
public interface LMsgAddInfoHandler {

	public Object getLMsgAddInfo(String wmsid, String chid, Object prevMsgObj, Object currMsgObj);
}
