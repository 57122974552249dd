package com.adventnet.wms.servercommon.components.fts;

/**
 * A file transfer that FTS refuses or cannot start.
 */
public class FTException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FTException(String message)
	{
		super(message);
	}
}
