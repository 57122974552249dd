/*
 * Builds a text slide from the current text, which is empty unless setText changed it.
 */
package com.adventnet.wms.servercommon.builder.cliq;

import java.util.Hashtable;

/**
 * A slide of plain text.
 */
public class TextBuilder implements Builder
{
	private String text = "";

	public TextBuilder setText(String text)
	{
		// A null here makes build throw, since Hashtable rejects null values.
		this.text = text;
		return this;
	}

	@Override
	public Hashtable<String, Object> build()
	{
		Hashtable<String, Object> slide = new Hashtable<String, Object>();
		slide.put(Constants.SLIDE_TYPE, "text");
		slide.put(Constants.DATA, text);
		return slide;
	}
}
