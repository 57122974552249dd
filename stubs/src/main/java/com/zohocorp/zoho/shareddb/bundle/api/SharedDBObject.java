// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): a
// shared database of the loaded module, named by its schema.
package com.zohocorp.zoho.shareddb.bundle.api;

public class SharedDBObject
{
	private final String schemaName;

	SharedDBObject(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}
}
