package com.adventnet.wms.servercommon.builder.cliq;

import java.util.Hashtable;

/**
 * One slide of a MessageBuilder message: build gives its table, with the slide type under
 * Constants.SLIDE_TYPE and its content under Constants.DATA.
 */
public interface Builder
{
	public Hashtable<String, Object> build();
}
