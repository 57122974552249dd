package com.zoho.accounts.messaging;

import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.RedisMessageProto;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.BinaryJedisPubSub;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The message channel between identity agents on the message pool's Redis server (the first node
 * of the pool's cache cluster): a receiver that subscribes to channels and patterns, and a sender
 * that publishes notices (protobuf bytes).
 */
public interface IRMH
{
	Logger LOGGER = Logger.getLogger(IRMH.class.getName());

	enum MessageImpls
	{
		REDIS_RECIEVER, REDIS_SENDER;

		public IRMH createInstance()
		{
			return this == REDIS_RECIEVER ? new RedisReceiver() : new RedisSender();
		}
	}

	/** The host and port of the message pool's first node. */
	static HostAndPort nodeOf(AppResourceProto.CacheCluster messagePool)
	{
		return HostAndPort.fromString(messagePool.getClusterNode(0).getServerIpPort());
	}

	class RedisReceiver implements IRMHReciever
	{
		private HostAndPort node;
		private volatile BinaryJedisPubSub subscription;
		private volatile boolean stopped = false;

		@Override
		public void init(AppResourceProto.CacheCluster messagePool)
		{
			node = nodeOf(messagePool);
		}

		/**
		 * Every name is subscribed as a pattern; a name without glob characters only matches the
		 * channel of that name, and its notices go to onMessage.
		 */
		@Override
		public void startBlockingMessageListener(String[] patterns, final RMHCallBack callBack)
		{
			byte[][] names = new byte[patterns.length][];
			for (int i = 0; i < patterns.length; i++)
			{
				names[i] = patterns[i].getBytes(StandardCharsets.UTF_8);
			}
			subscription = new BinaryJedisPubSub()
			{
				@Override
				public void onPSubscribe(byte[] pattern, int subscribedChannels)
				{
					if (stopped)
					{
						punsubscribe();
					}
				}

				@Override
				public void onPMessage(byte[] pattern, byte[] channel, byte[] message)
				{
					String p = new String(pattern, StandardCharsets.UTF_8);
					String c = new String(channel, StandardCharsets.UTF_8);
					String m = new String(message, StandardCharsets.ISO_8859_1);
					if (p.matches(".*[*?\\[].*"))
					{
						callBack.onPatternMessage(p, c, m);
					}
					else
					{
						callBack.onMessage(c, m);
					}
				}
			};
			try (Jedis jedis = new Jedis(node.getHost(), node.getPort()))
			{
				if (!stopped)
				{
					jedis.psubscribe(subscription, names);
				}
			}
		}

		@Override
		public void stopListener()
		{
			stopped = true;
			BinaryJedisPubSub s = subscription;
			if (s != null && s.isSubscribed())
			{
				s.punsubscribe();
			}
		}
	}

	class RedisSender implements IRMHSender
	{
		private JedisPool pool;

		@Override
		public void init(AppResourceProto.CacheCluster messagePool)
		{
			HostAndPort node = nodeOf(messagePool);
			pool = new JedisPool(node.getHost(), node.getPort());
		}

		@Override
		public long sendMessage(String destination, RedisMessageProto.IAMNotification message)
		{
			try (Jedis jedis = pool.getResource())
			{
				return jedis.publish(destination.getBytes(StandardCharsets.UTF_8), message.toByteArray());
			}
			catch (RuntimeException e)
			{
				LOGGER.log(Level.WARNING, "publish to " + destination + " failed", e);
				return 0;
			}
		}

		@Override
		public void destroy()
		{
			if (pool != null)
			{
				pool.close();
			}
		}
	}
}
