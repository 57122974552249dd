package com.zoho.accounts.messaging;

import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.RedisMessageProto;

/**
 * Publishes notices on the message pool.
 */
public interface IRMHSender extends IRMH
{
	void init(AppResourceProto.CacheCluster messagePool);

	/** The number of listeners that received it. */
	long sendMessage(String destination, RedisMessageProto.IAMNotification message);

	void destroy();
}
