package com.adventnet.wms.servercommon.bbpool;

import java.nio.ByteBuffer;

import sun.nio.ch.DirectBuffer;

/**
 * Identity hashes that tie a slice to the master buffer of its WMSBBPool: a direct master is hashed by the buffer
 * itself, a heap master by its backing array.
 */
public class WMSBBPoolUtil {

	public static long computeHash(Object master) {
		return System.identityHashCode(master);
	}

	/**
	 * The hash of the buffer a slice was cut from: a direct slice's parent is its attachment, a heap slice's its array.
	 */
	public static long getParentHash(ByteBuffer buffer) {
		if (buffer.isDirect()) {
			Object parent = ((DirectBuffer) buffer).attachment();
			return computeHash(parent == null ? buffer : parent);
		}
		return computeHash(buffer.array());
	}
}
