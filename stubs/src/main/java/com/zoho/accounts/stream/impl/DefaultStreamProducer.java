// Stand-in for the identity agent's DefaultStreamProducer: notices sent to a stream are kept in
// this JVM (no Redis writes are made here).
package com.zoho.accounts.stream.impl;

import com.zoho.protobuf.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultStreamProducer
{
	private static final Map<String, List<Message>> SENT = new ConcurrentHashMap<String, List<Message>>();

	public static void constructAndSend(String streamName, Message message)
	{
		SENT.computeIfAbsent(streamName, k -> new CopyOnWriteArrayList<Message>()).add(message);
	}

	public static void clearProducers()
	{
		SENT.clear();
	}
}
