/*
 * Stores callback subscribers in Redis hashes, one hash per server weight, named SCB_REDIS_PREFIX
 * plus the weight. Each field is "apiName$prd$category$listener$ip" and its value is a serialised
 * map of maxcount and registered_at. Reads fall back to the successor weight's hash when the
 * requested one is empty. They can also be filtered to entries that SCNDistributionManager assigns
 * to this server's IP. initialise must run first, because every method that uses the current
 * weight or IP reads the static fields it sets.
 */
package com.adventnet.wms.servercommon.components.scn.als;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.components.scn.als.redis.SCBRedisUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * SCNSubscriberInfo keeps the subscriber details in redis, hashed per server weight.
 */
public class SCNSubscriberInfo
{

	private static final Logger LOGGER = Logger.getLogger(SCNSubscriberInfo.class.getName());

	/**
	 * Age after which subscriber details are removed at the end of the day
	 */
	private static long thresholdInterval = 7 * 24 * 60 * 60 * 1000L;
	
	/**
	 * Built once when the class loads, so every hash name in this class shares this prefix.
	 */
	private static final String SCB_REDIS_PREFIX = "SCB_SUBINFO_" + DC.getDCId() + "_" + DC.getCluster() + "_";
	
	/**
	 * Set by initialise and compared with the owner of each subscriber's routing key.
	 */
	private static String currentServerIP;
	
	/**
	 * Set by initialise; chooses which hash is read from and written to by default.
	 */
	private static int currentServerWeight;
	
	public static void initialise()
	{
		currentServerIP = SCNDistributionManager.getServerIp();
		currentServerWeight = DC.getWeight();
	}

	public static void setThresholdInterval(int days)
	{
		// Multiplying by 24L makes the arithmetic long: 30 days gives 2,592,000,000 ms, which is
		// above the int maximum.
		SCNSubscriberInfo.thresholdInterval = days * 24L * 60 * 60 * 1000;
	}

	/**
	 * add the subscriber details
	 * @param subscriber
	 */
	public static void addSubscriberDetails(CallBackSubscriber subscriber)
	{
		// Always writes to this server's own hash, even for subscribers read from another weight.
		int currentWeight = currentServerWeight;
		
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(currentWeight);
		
		StringBuffer subscriberBuffer = new StringBuffer();
		// The field order must match the split indexes used when reading, so none of the five
		// parts may contain "$".
		subscriberBuffer.append(subscriber.getAPIName()).append("$").append(subscriber.getPrd()).append("$").append(subscriber.getCategory()).append("$").append(subscriber.getListener()).append("$").append(subscriber.getSubscriberIP());
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("maxcount", Integer.toString(subscriber.getMaxConcurrentRequest()));
		map.put("registered_at", Long.toString(subscriber.getRegisteredTime()));

		// An existing field with the same name is overwritten, so re-adding a subscriber refreshes
		// its maxcount and registered time.
		SCBRedisUtil.hset(weightBuffer.toString(), subscriberBuffer.toString(), HttpDataWraper.getString(map));

	
	}
	
	/**
	 * remove the subscriber details of the current server weight
	 * @param subscriber
	 */
	public static void removeSubscriberDetails(CallBackSubscriber subscriber)
	{
		removeSubscriberDetails(currentServerWeight, subscriber);
	}
	
	/**
	 * remove the subscriber details
	 * @param weight
	 * @param subscriber
	 */
	public static void removeSubscriberDetails(int weight,CallBackSubscriber subscriber)
	{
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(weight);
		
		StringBuffer subscriberBuffer = new StringBuffer();
		subscriberBuffer.append(subscriber.getAPIName()).append("$").append(subscriber.getPrd()).append("$").append(subscriber.getCategory()).append("$").append(subscriber.getListener()).append("$").append(subscriber.getSubscriberIP());

		// The field must be built exactly as in addSubscriberDetails, or nothing is deleted.
		SCBRedisUtil.hdel(weightBuffer.toString(), subscriberBuffer.toString());

		LOGGER.info("SCN --> removed subscriber details " + subscriberBuffer);
	
	}

	/**
	 * Takes the same five parts as strings and always deletes from this server's own hash.
	 */
	public static void removeSubscriberDetails(String apiName,String prd,String category,String listener,String ip)
	{
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(currentServerWeight);
		
		StringBuffer subscriberBuffer = new StringBuffer();
		subscriberBuffer.append(apiName).append("$").append(prd).append("$").append(category).append("$").append(listener).append("$").append(ip);

		SCBRedisUtil.hdel(weightBuffer.toString(), subscriberBuffer.toString());
	}

	public static void reCheckSubscriberDetails(int weight)
	{
		
		// get the subscriber details 

		List<CallBackSubscriber> subscriberList = getALLSubscriberDetails(weight, false);
		
		// save the subscriber details for the rkey under the current server ip 

		for (CallBackSubscriber subscriber : subscriberList)
		{
			
			// Owned entries are copied into this server's hash. Others are deleted from this
			// server's hash, not from the given weight's, and dropped from SCNExecutorService.
			if(SCNDistributionManager.getServer(subscriber.getSCNRkey()).equals(currentServerIP))
			{
				// save in the redis the subscriber details
				
				addSubscriberDetails(subscriber);
				LOGGER.info("SCN --> rkey = " + subscriber.getSCNRkey() + " added to current weight = " + currentServerWeight );
			}
			else
			{
				// remove the subscriber details from the cache and redis
				
				removeSubscriberDetails(subscriber);
				SCNExecutorService.remove(subscriber.getPrd(), subscriber.getCategory()+"."+subscriber.getListener());
				LOGGER.info("SCN --> rkey = " + subscriber.getSCNRkey() + " removed from current weight = " + currentServerWeight );
			}
		}
	}

	public static List<CallBackSubscriber> getALLSubscriberDetails()
	{
		return getALLSubscriberDetails(currentServerWeight);
	}

	public static List<CallBackSubscriber> getALLSubscriberDetails(int weight)
	{
		return getALLSubscriberDetails(weight, true);
	}

	/**
	 * With ownedOnly false, the entries whose rkey maps to another server are returned too.
	 */
	private static List<CallBackSubscriber> getALLSubscriberDetails(int weight, boolean ownedOnly)
	{	
		// Hash name for the requested weight; it is replaced by the successor's name if the
		// requested hash is empty.
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(weight);
		
		Map<String, String> map = SCBRedisUtil.hgetALL(weightBuffer.toString());
		
		List<CallBackSubscriber> subscriberList = new ArrayList<CallBackSubscriber>();
		
		if (CommonUtil.isEmpty(map))
		{
			// if there is no subscriber details for the current weight then checking for current weight successor subscriber details  
			
			int successorWeight = SCNDistributionManager.getSuccessor();
			
			LOGGER.info("SCN --> weight = "+currentServerWeight+" is empty checking for successor weight = " + successorWeight);
			
			// A successor weight of 0 or less is taken as none, leaving the map empty and the
			// result list empty.
			if(successorWeight > 0)
			{
				weightBuffer = new StringBuffer();
				weightBuffer.append(SCB_REDIS_PREFIX).append(successorWeight);
				
				map = SCBRedisUtil.hgetALL(weightBuffer.toString());
			}
		}
		
		if (!CommonUtil.isEmpty(map))
		{
			for (Map.Entry<String, String> entry : map.entrySet())
			{
				String key = entry.getKey();
				// split takes a regex, so the "$" is escaped to split on the literal character.
				String[] keySplit = key.split("\\$");
				
				Map<String, String> valueMap = (Map<String, String>) HttpDataWraper.getObject(entry.getValue());
				
				CallBackSubscriber subscriber;
				
				try
				{
					// Field indexes: 0 api, 1 prd, 2 category, 3 listener, 4 ip. They are passed
					// in the constructor's order: prd, ip, category, listener, maxcount, api,
					// registered time.
					subscriber = new CallBackSubscriber(keySplit[1], keySplit[4], keySplit[2], keySplit[3],Integer.parseInt(valueMap.get("maxcount")), keySplit[0], Long.parseLong(valueMap.get("registered_at")));
				}
				catch (Exception e)
				{
					// entries without a registered time
					
					LOGGER.info("SCN --> exception while getting subscriber details " + Arrays.toString(keySplit) +" maxcount & registered time " + valueMap);
					
					// Reached when registered_at is missing or not a number; if maxcount is also
					// bad, this parse throws and the exception leaves the method.
					subscriber = new CallBackSubscriber(keySplit[1], keySplit[4], keySplit[2], keySplit[3],Integer.parseInt(valueMap.get("maxcount")), keySplit[0]);
				}
				
				// With ownedOnly, only entries owned by this server are returned, even when they
				// were read from the successor weight.
				if(!ownedOnly || SCNDistributionManager.getServer(subscriber.getSCNRkey()).equals(currentServerIP))
				{
					subscriberList.add(subscriber);
				}
			}
		}
		return subscriberList;
	}
	
	/**
	 * getting ALL subscriber details from redis for all the weights of the current cluster
	 * @return
	 */
	public static List<CallBackSubscriber> getALLSubscriberDetailsFromAllNode()
	{
		List<CallBackSubscriber> subscriberList = new ArrayList<CallBackSubscriber>();

		// Unlike getALLSubscriberDetails, there is no successor fallback and no ownership filter;
		// entries of every weight in the cluster are returned.
		List<Integer> weights = DistributionManager.getWeight(DC.getCluster());

		for (Integer w : weights)
		{
			StringBuffer weightBuffer = new StringBuffer();
			weightBuffer.append(SCB_REDIS_PREFIX).append(w);

			Map<String, String> map = SCBRedisUtil.hgetALL(weightBuffer.toString());

			if (!CommonUtil.isEmpty(map))
			{
				for (Map.Entry<String, String> entry : map.entrySet())
				{
					String key = entry.getKey();
					String[] keySplit = key.split("\\$");

					Map<String, String> valueMap = (Map<String, String>) HttpDataWraper.getObject(entry.getValue());

					CallBackSubscriber subscriber;

					try
					{
						subscriber = new CallBackSubscriber(keySplit[1], keySplit[4], keySplit[2], keySplit[3], Integer.parseInt(valueMap.get("maxcount")), keySplit[0], Long.parseLong(valueMap.get("registered_at")));
					}
					catch (Exception e)
					{
						// entries without a registered time

						LOGGER.info("SCN --> exception while getting subscriber details " + Arrays.toString(keySplit) + " maxcount & registered time " + valueMap);

						subscriber = new CallBackSubscriber(keySplit[1], keySplit[4], keySplit[2], keySplit[3], Integer.parseInt(valueMap.get("maxcount")), keySplit[0]);
					}

					subscriberList.add(subscriber);
				}
			}
		}
		return subscriberList;
	}

	/**
	 * deletes all the subscriber details of the current server weight.
	 */
	public static void deleteALLSubscriberDetails()
	{
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(currentServerWeight);
		
		// The entries are read only to log how many there are; the whole hash is then deleted in
		// one call.
		Map<String, String> map = SCBRedisUtil.hgetALL(weightBuffer.toString());
		
		if (!CommonUtil.isEmpty(map))
		{	
			
			SCBRedisUtil.delete(weightBuffer.toString());
			
			LOGGER.info("SCN --> total cache files deleted count : " + map.size());
		}
	}
	
	public static void removeOldSubscriberDetails()
	{
		removeOldSubscriberDetails(currentServerWeight);
	}
	
	public static void removeOldSubscriberDetails(int weight)
	{	
		StringBuffer weightBuffer = new StringBuffer();
		weightBuffer.append(SCB_REDIS_PREFIX).append(weight);
		
		// an empty weight hash means the entries below are read from the successor weight
		if (CommonUtil.isEmpty(SCBRedisUtil.hgetALL(weightBuffer.toString())) && SCNDistributionManager.getSuccessor() > 0)
		{
			// Deletions below then go to the successor's hash, where the entries were read from.
			weight = SCNDistributionManager.getSuccessor();
		}
		
		// Only entries owned by this server are returned, so entries owned by others are not aged
		// out here.
		List<CallBackSubscriber> subscriberList = getALLSubscriberDetails(weight);
		
		int deletedCount = 0;
		
		for (CallBackSubscriber subscriber : subscriberList)
		{
			// For example, with the default threshold an entry registered 8 days ago (691,200,000
			// ms) is removed, while one registered 6 days ago stays.
			if(System.currentTimeMillis() - subscriber.getRegisteredTime() > thresholdInterval)
			{
				deletedCount = deletedCount + 1;
				removeSubscriberDetails(weight,subscriber);
			}
		}
		
		LOGGER.info("SCN --> total cache files count : " + subscriberList.size() + " deleted files count : " + deletedCount + " balance files count : " + (subscriberList.size() - deletedCount));
	}
}
