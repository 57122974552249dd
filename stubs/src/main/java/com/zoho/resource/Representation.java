// Stand-in for the REST-resource framework's Representation: the JSON form of a protobuf message,
// handing on to protobuf-java's JsonFormat.
package com.zoho.resource;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.zoho.protobuf.Message;

public class Representation
{
	public static String toJSONString(Message message) throws InvalidProtocolBufferException
	{
		return JsonFormat.printer().preservingProtoFieldNames().print(message);
	}
}
