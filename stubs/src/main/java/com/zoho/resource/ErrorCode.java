// Stand-in for the REST-resource framework's ErrorCode: an error code with its description.
package com.zoho.resource;

public interface ErrorCode
{
	String getDescription();
}
