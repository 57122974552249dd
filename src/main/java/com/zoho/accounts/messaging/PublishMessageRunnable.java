/*
 * Holds one destination and notice and, when run on whatever thread executes it, hands both to the
 * shared RedisMessageInterface instance's sendMessage.
 */
package com.zoho.accounts.messaging;

import com.zoho.resource.RedisMessageProto;

/**
 * Sends one notice in the background (RedisMessageInterface's async send).
 */
public class PublishMessageRunnable implements Runnable
{
	private final String destination;
	private final RedisMessageProto.IAMNotification message;

	public PublishMessageRunnable(String destination, RedisMessageProto.IAMNotification message)
	{
		this.destination = destination;
		this.message = message;
	}

	@Override
	public void run()
	{
		// Any result of sendMessage is ignored here.
		RedisMessageInterface.getInstance().sendMessage(destination, message);
	}
}
