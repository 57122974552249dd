// Stand-in for the REST-resource framework's Transferer: the HTTP methods of a resource call.
package com.zoho.resource;

public interface Transferer
{
	enum Method { GET, POST, PUT, DELETE }
}
