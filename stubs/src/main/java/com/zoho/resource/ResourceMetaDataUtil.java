// Stand-in for the REST-resource framework's ResourceMetaDataUtil: whether a REST app's resources
// are set up, i.e. RESTProperties knows the app's server.
package com.zoho.resource;

public class ResourceMetaDataUtil
{
	public static boolean isLoaded(String appName)
	{
		return RESTProperties.getServerURL(appName.toLowerCase()) != null;
	}
}
