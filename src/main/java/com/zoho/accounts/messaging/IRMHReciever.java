package com.zoho.accounts.messaging;

import com.zoho.accounts.AppResourceProto;

/**
 * Listens for notices on the message pool's channels and patterns.
 */
public interface IRMHReciever extends IRMH
{
	interface RMHCallBack
	{
		void onMessage(String channel, String message);

		void onPatternMessage(String pattern, String channel, String message);
	}

	void init(AppResourceProto.CacheCluster messagePool);

	/** Blocks, handing each notice to the callback, until stopListener is called. */
	void startBlockingMessageListener(String[] patterns, RMHCallBack callBack);

	void stopListener();
}
