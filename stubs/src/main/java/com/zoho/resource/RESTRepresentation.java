// Stand-in for the REST-resource framework's RESTRepresentation: the answer to a resource call
// (status, the Location of a stored resource, the JSON body) and its messages, read with
// protobuf-java's JsonFormat.
package com.zoho.resource;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RESTRepresentation
{
	private final int statusCode;
	private final String location;
	private final String body;

	public RESTRepresentation(int statusCode, String location, String body)
	{
		this.statusCode = statusCode;
		this.location = location;
		this.body = body;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/** The URL of the resource a POST stored, or null. */
	public String getLocation()
	{
		return location;
	}

	public String getBody()
	{
		return body;
	}

	/** The body (a JSON object) as a message like the prototype. */
	public Message getMessage(Message prototype) throws ResourceException
	{
		return parse(prototype, body);
	}

	/** The body (a JSON array) as messages like the prototype. */
	public List<Message> getMessages(Message prototype) throws ResourceException
	{
		List<Message> list = new ArrayList<Message>();
		JSONArray array = new JSONArray(body);
		for (int i = 0; i < array.length(); i++)
		{
			list.add(parse(prototype, array.get(i).toString()));
		}
		return list;
	}

	private static Message parse(Message prototype, String json) throws ResourceException
	{
		try
		{
			Message.Builder builder = prototype.newBuilderForType();
			JsonFormat.parser().ignoringUnknownFields().merge(json, builder);
			return builder.build();
		}
		catch (InvalidProtocolBufferException e)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}
}
