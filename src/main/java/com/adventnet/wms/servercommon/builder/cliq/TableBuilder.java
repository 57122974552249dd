/*
 * Builds a table slide: the headers are copied at construction, each addRow stores a Hashtable
 * copy of its row, and build nests copies of both lists under the slide's data.
 */
package com.adventnet.wms.servercommon.builder.cliq;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A table slide: its headers, and rows that map each header to its cell.
 */
public class TableBuilder implements Builder
{
	private final List<String> headers;
	private final List<Map> rows = new ArrayList<Map>();

	public TableBuilder(List<String> headers)
	{
		this.headers = new ArrayList<String>(headers);
	}

	public TableBuilder addRow(Map row)
	{
		// Hashtable's copy constructor throws on a null key or value, so a row with a null cell
		// fails here; later changes to the caller's map are not seen.
		rows.add(new Hashtable(row));
		return this;
	}

	@Override
	public Hashtable<String, Object> build()
	{
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put(Constants.HEADERS, new ArrayList<String>(headers));
		data.put(Constants.ROWS, new ArrayList<Map>(rows));
		Hashtable<String, Object> slide = new Hashtable<String, Object>();
		slide.put(Constants.SLIDE_TYPE, "table");
		slide.put(Constants.DATA, data);
		return slide;
	}
}
