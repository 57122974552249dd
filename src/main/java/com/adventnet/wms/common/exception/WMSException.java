package com.adventnet.wms.common.exception;

import java.text.MessageFormat;

/**
 * The checked exception of the program. The message may be a pattern with {0}, {1} ... filled from the arguments.
 */
public class WMSException extends Exception
{
	public WMSException()
	{
		super();
	}

	public WMSException(String msg)
	{
		super(msg);
	}

	public WMSException(String pattern, Object... args)
	{
		super(args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args));
	}
}
