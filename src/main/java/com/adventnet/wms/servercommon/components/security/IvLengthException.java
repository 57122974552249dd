/*
 * Signals a decoded IV length longer than 16 bytes.
 */
package com.adventnet.wms.servercommon.components.security;

public class IvLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	public IvLengthException(String errMess) {
		super(errMess);
	}

}
