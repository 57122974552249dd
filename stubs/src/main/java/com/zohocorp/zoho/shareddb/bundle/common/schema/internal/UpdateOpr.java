// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): how an
// update changes a stored collection or structure.
package com.zohocorp.zoho.shareddb.bundle.common.schema.internal;

public enum UpdateOpr
{
	PUT, DELETE
}
