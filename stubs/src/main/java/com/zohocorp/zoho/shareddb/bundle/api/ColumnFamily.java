// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): one
// column family of a schema, its name and the names of its structure's fields by position.
package com.zohocorp.zoho.shareddb.bundle.api;

import java.util.List;

public class ColumnFamily
{
	private final String cfName;
	private final List<String> fields;

	ColumnFamily(String cfName, List<String> fields)
	{
		this.cfName = cfName;
		this.fields = fields;
	}

	public String getCfName()
	{
		return cfName;
	}

	public String getSdsFieldName(int index)
	{
		return fields.get(index);
	}
}
