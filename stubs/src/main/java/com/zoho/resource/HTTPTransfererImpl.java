// Stand-in for the REST-resource framework's HTTPTransfererImpl: sends a resource call over HTTP
// (the message as JSON, the URI's auth header as Authorization, its headers, and the inter-service
// signature that the app-security SecurityUtil makes) and hands back the answer.
package com.zoho.resource;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.protobuf.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HTTPTransfererImpl
{
	public HTTPTransfererImpl()
	{
	}

	public static String getISCSignature()
	{
		return SecurityUtil.sign();
	}

	public RESTRepresentation transfer(URI uri, Transferer.Method httpMethod, Message representation) throws ResourceException
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(uri.getRequestURL()).openConnection();
			c.setRequestMethod(httpMethod.name());
			c.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + getISCSignature());
			if (uri.getAuthHeader() != null)
			{
				c.addRequestProperty("Authorization", uri.getAuthHeader().toString());
			}
			for (Map.Entry<String, String> h : ((Map<String, String>) uri.getHeaders()).entrySet())
			{
				c.addRequestProperty(h.getKey(), h.getValue());
			}
			if (representation != null)
			{
				c.setDoOutput(true);
				c.addRequestProperty("Content-Type", "application/json");
				try (OutputStream out = c.getOutputStream())
				{
					out.write(Representation.toJSONString(representation).getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = c.getResponseCode();
			String location = c.getHeaderField("Location");
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			c.disconnect();
			return new RESTRepresentation(code, location, body);
		}
		catch (Exception e)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}
}
