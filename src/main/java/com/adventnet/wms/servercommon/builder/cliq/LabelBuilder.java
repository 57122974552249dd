/*
 * Collects labelled values as one-entry maps, kept in order with duplicates allowed, and build
 * returns them as a label slide.
 */
package com.adventnet.wms.servercommon.builder.cliq;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A slide of labelled values, in the order they were added.
 */
public class LabelBuilder implements Builder
{
	private final List<Hashtable<String, String>> labels = new ArrayList<Hashtable<String, String>>();

	public LabelBuilder addLabel(String label, String value)
	{
		Hashtable<String, String> entry = new Hashtable<String, String>();
		// A null value becomes the text "null", as Hashtable rejects null values.
		entry.put(label, String.valueOf(value));
		labels.add(entry);
		return this;
	}

	@Override
	public Hashtable<String, Object> build()
	{
		Hashtable<String, Object> slide = new Hashtable<String, Object>();
		slide.put(Constants.SLIDE_TYPE, "label");
		// A copy, so later addLabel calls leave slides already built unchanged.
		slide.put(Constants.DATA, new ArrayList<Hashtable<String, String>>(labels));
		return slide;
	}
}
