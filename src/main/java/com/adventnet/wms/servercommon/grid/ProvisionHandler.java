package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class ProvisionHandler
{
	private final Logger logger = Logger.getLogger(ProvisionHandler.class.getName());

	private int provisionType = -1;
	private boolean provStatus = false;
	private Map<String, String> provisionMap = null;
	private ThreadPoolExecutor tpexecutor;
	/**
	 * One worker with five queue slots. Provision tasks run one at a time in submission order. A
	 * further submission while five are waiting is rejected, and handleProvision reports that as
	 * false.
	 */
	private ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(5);

	public static enum PROVISION_TYPES
	{
		NEW(1, "New"),
		WARM(4, "Warm"),
		UPGRADE(5, "Upgrade"),
		REPLACE_ACTIVE(3, "ReplaceForActive"),
		REPLACE_FOR_FAILED(2, "ReplaceForFailure");

		private final int code;
		private final String name;

		/**
		 * Collectors.toMap throws IllegalStateException on duplicate keys, so codes and names must
		 * stay unique or class initialisation fails.
		 */
		private static Map<Integer, PROVISION_TYPES> provTypeReverseLookup = Arrays.stream(values()).collect(Collectors.toMap(PROVISION_TYPES::getProvisionTypeCode, Function.identity()));
		private static Map<String, PROVISION_TYPES> provOprStringReverseLookup = Arrays.stream(values()).collect(Collectors.toMap(PROVISION_TYPES::getProvisionTypeName, Function.identity()));

		PROVISION_TYPES(int code, String name)
		{
			this.code = code;
			this.name = name;
		}

		public int getProvisionTypeCode()
		{
			return code;
		}

		public String getProvisionTypeName()
		{
			return name;
		}

		/**
		 * Returns null for an unknown code or name.
		 */
		public static final PROVISION_TYPES getType(int goType)
		{
			return provTypeReverseLookup.get(goType);
		}

		public static final PROVISION_TYPES getType(String oprString)
		{
			return provOprStringReverseLookup.get(oprString);
		}
	}

	public ProvisionHandler()
	{
		// Core and maximum size are both 1, so the 300-second keep-alive never retires the worker.
		tpexecutor = new ThreadPoolExecutor(1, 1, 300, TimeUnit.SECONDS, workQueue);
	}

	/**
	 * Initialise ProvisionHandler on bootup
	 */
	public boolean initialise(long provisionId)
	{

		try
		{
			String serverHome = System.getProperty("server.home");
			// Reads <server.home>/conf/<provisionId>.properties, e.g. conf/42.properties for id
			// 42.
			Properties provisionProp = FileUtil.getFileAsProperties(serverHome + File.separator + "conf" + File.separator + provisionId + ".properties");
			// A missing "status" parses as false.
			this.provStatus = Boolean.parseBoolean((String) provisionProp.get("status"));
			try
			{
				// A missing or non-numeric "provtype" keeps the previous value, initially -1,
				// which startProvisioning treats as invalid.
				this.provisionType = Integer.parseInt((String) provisionProp.get("provtype"));
			}
			catch (Exception e)
			{

			}
			// provmap is read only when status is true. Otherwise the map is empty rather than
			// null after a successful initialise.
			if (provStatus)
			{
				this.provisionMap = (Map<String, String>) HttpDataWraper.getObject((String) provisionProp.get("provmap"));
			}
			else
			{
				this.provisionMap = new HashMap<String, String>();
				logger.info("NS--> Provisioning map is not set as status is false. ");
			}

			logger.info("NS--> Successfully initialised ProvisionHandler. ");
			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "NSERR--> Error while initialising ProvisionHandler. \n", e);
			return false;
		}
	}

	/**
	 * Provision Type of the server. 
	 * PROVISION_TYPES is the enum. 
	 */
	public int getProvType()
	{
		return this.provisionType;
	}

	/**
	 * Gets the provision map read during initialise
	 */
	public Map<String, String> getProvMap()
	{
		return this.provisionMap;
	}

	/**
	 * To start the provision this is generalised for all the method if any changes in particular method, that can
	 * be overrriden in implementation class
	 */
	public boolean startProvisioning()
	{
		// Returns false for an unset or unknown type, and when the chosen handler throws.
		boolean status = false;
		try
		{

			logger.info("AR-->" + provisionType);
			if (this.provisionType == PROVISION_TYPES.NEW.code)
			{
				status = provisionAsNewNode(provisionMap);
			}
			else if (this.provisionType == PROVISION_TYPES.WARM.code)
			{
				status = provisionWarmly(provisionMap);
			}
			else if (this.provisionType == PROVISION_TYPES.UPGRADE.code)
			{
				status = provisionAsUpgrade(provisionMap);
			}
			else if (this.provisionType == PROVISION_TYPES.REPLACE_ACTIVE.code)
			{
				status = ARManager.startActiveReplacement(2, provisionMap);
			}
			else if (this.provisionType == PROVISION_TYPES.REPLACE_FOR_FAILED.code)
			{
				status = provisionAsReplaceFailure(provisionMap);
			}
			else
			{
				logger.info("NS--> Invalid provision type: " + provisionType);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "NS--> Error inside start Provisioning method. provisionType=" + provisionType, e);
		}
		return status;
	}

	abstract public boolean provisionAsNewNode(final Map<String, String> provMap);

	abstract public boolean provisionAsReplaceActive(final Map<String, String> provMap);

	abstract public boolean provisionAsReplaceFailure(final Map<String, String> provMap);

	abstract public boolean provisionWarmly(final Map<String, String> provMap);
	
	abstract public boolean provisionAsUpgrade(final Map<String, String> provMap);

	/**
	 * This will be invoked only if evictMode mechanism is plugged in.
	 * @param provMap
	 */
	abstract public void deprovisionInEvictMode(final Map<String, String> provMap);

	/**
	 * This will be invoked whenever reProvisioning/reallocation is triggered
	 * @param provMap
	 */
	abstract public void prepareFor(final Map<String, String> provMap);

	/**
	 * This will be invoked during maintenance. 
	 * If any Component stops their process on receiving shutdown command from the DCServer OOTB, they have to implement this method to
	 * stop the process and release the resources used
	 * @return
	 */
	abstract public boolean prepareForShutdown();

	/**
	 * Overriding this method is optional. This will be invoked if RichDCServer mechanism is plugged in and a forkill is invoked.
	 * If any Component which needs a graceful shutdown on receiving Capture Intimation and Preparation Complete notification has to override this method.
	 * @param provMap
	 */
	public void prepareForForceKill(Map<String, String> provMap)
	{
	}

	/**
	 * Provisioning entry point Entry point for DC commands provMap
	 * Provisioning details for node come in this object opr operation type
	 * type changeType from DC.java reason change like active repl failed repl, new node etc.,
	 */
	public boolean handleProvision(final int opr, final int type, final String provisionMap) throws Exception
	{
		logger.info("NS_DEBUG--> provMap " + provisionMap + " type " + type);
		try
		{
			// Deserialised on the caller's thread, so a malformed string fails here and returns
			// false. Everything else runs later on the executor.
			final Map<String, String> provMap = (Map<String, String>) HttpDataWraper.getObject(provisionMap);
			tpexecutor.execute(new Runnable()
			{
				public void run()
				{
					logger.info("NS_DEBUG--> Inside handleProvision Thread; provMap = " + provMap + " opr=" + opr);

					// Only opr 4 and 11 do anything; other values are accepted and ignored.
					if (opr == 4)
					{
						if (type == 2)
						{
							try
							{
								ARManager.startActiveReplacement(1, provMap);
							}
							catch (Exception e)
							{
								logger.log(Level.SEVERE, "NS--> Error while starting Active Replacement provMap=" + provMap, e);
							}
						}
						else if (type == 1)
						{
							deprovisionInEvictMode(provMap);
						}
					}
					else if (opr == 11)
					{
						if ("upgrade".equals(provMap.get("opr")))
						{
							// For an upgrade, prepareFor runs only after this wait returns; 10
							// seconds is the limit passed.
							ARManager.waitTillARComplete(10, TimeUnit.SECONDS);
						}
						prepareFor(provMap);
					}
				}
			});
			// True means the work was queued, not that it has finished or succeeded.
			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "NSERR--> Error inside handleProvision type=" + type + " provisionMap=" + provisionMap, e);
		}
		return false;
	}
}
