package com.adventnet.wms.api;

import java.util.HashMap;

/**
 * Represents a collaboration message for a collaboration.
 * @see CollaborationApi#sendMessage(String, String, CollaborationMessage)
 */
 
public class CollaborationMessage {
	/**
	 * Keys are wmsids, and each inner map goes from session id to that session's message. Sent
	 * whole as msgHash.
	 */
	private HashMap<String,HashMap> message = new HashMap<String,HashMap>();
	private String collabId;

	/**
	 * CollaborationMessage constructor.
	 * @param collabId - Collaboration id of the collaboration.
	 */
	public CollaborationMessage(String collabId) {
		if(collabId == null) {
			throw new IllegalArgumentException("CollabID cannot be null");
		}
		this.collabId = collabId;
	}
	
	/**
	 * Adds session specific message to this message object.
	 * @param wmsid - wmsid of the user for which the message is intended
	 * @param sid - sessionid of the user for which the message is intended
	 * @param msg - object which is passed for internal distribution.
	 */
	public void addSessionMessage(String wmsid, String sid, Object msg) {
		if(!message.containsKey(wmsid)) {
			message.put(wmsid, new HashMap());
		}
		// Adding again for the same wmsid and sid replaces the earlier message.
		message.get(wmsid).put(sid, msg);
	}

	/**
	 * Returns the live map, so later addSessionMessage calls change what it holds.
	 */
	HashMap getObject() {
		return this.message;
	}
	
	String getCollabId() {
		return collabId;
	}
}
