package com.zoho.accounts.messaging;

import com.zoho.resource.RedisMessageProto;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

/**
 * The message channel between identity agents: a receiver that listens on channels and patterns,
 * and a sender that publishes notices. The Redis client of the message pool is not part of this
 * program, so MessageImpls hands out a publish/subscribe that joins the senders and receivers of
 * this JVM.
 */
public interface IRMH
{
	enum MessageImpls
	{
		REDIS_RECIEVER, REDIS_SENDER;

		public IRMH createInstance()
		{
			return this == REDIS_RECIEVER ? new LocalReceiver() : new LocalSender();
		}
	}

	/** The receivers of this JVM, each with the channels and patterns it listens on. */
	Set<LocalReceiver> RECEIVERS = new CopyOnWriteArraySet<LocalReceiver>();

	class LocalReceiver implements IRMHReciever
	{
		private volatile String[] patterns = new String[0];
		private volatile RMHCallBack callBack;
		private final Object stop = new Object();
		private volatile boolean stopped = false;

		@Override
		public void init(com.zoho.accounts.AppResourceProto.CacheCluster messagePool)
		{
		}

		@Override
		public void startBlockingMessageListener(String[] patterns, RMHCallBack callBack)
		{
			this.patterns = patterns == null ? new String[0] : patterns;
			this.callBack = callBack;
			RECEIVERS.add(this);
			synchronized (stop)
			{
				while (!stopped)
				{
					try
					{
						stop.wait();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			RECEIVERS.remove(this);
		}

		@Override
		public void stopListener()
		{
			synchronized (stop)
			{
				stopped = true;
				stop.notifyAll();
			}
		}

		/** Hands the message to the callback for each pattern (glob with *) that the channel matches. */
		boolean deliver(String channel, String message)
		{
			RMHCallBack cb = callBack;
			boolean delivered = false;
			for (String pattern : patterns)
			{
				if (cb == null)
				{
					break;
				}
				if (pattern.equals(channel))
				{
					cb.onMessage(channel, message);
					delivered = true;
				}
				else if (pattern.contains("*") && Pattern.matches(pattern.replace(".", "\\.").replace("*", ".*"), channel))
				{
					cb.onPatternMessage(pattern, channel, message);
					delivered = true;
				}
			}
			return delivered;
		}
	}

	class LocalSender implements IRMHSender
	{
		private static final Map<String, Long> SENT = new ConcurrentHashMap<String, Long>();

		@Override
		public void init(com.zoho.accounts.AppResourceProto.CacheCluster messagePool)
		{
		}

		@Override
		public long sendMessage(String destination, RedisMessageProto.IAMNotification message)
		{
			String text = new String(message.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
			long count = 0;
			for (LocalReceiver receiver : RECEIVERS)
			{
				if (receiver.deliver(destination, text))
				{
					count++;
				}
			}
			SENT.merge(destination, 1L, Long::sum);
			return count;
		}

		@Override
		public void destroy()
		{
		}
	}
}
