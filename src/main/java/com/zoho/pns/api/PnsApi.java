package com.zoho.pns.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.zoho.pns.api.internal.Device;
import com.zoho.pns.api.internal.PnCredentials;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.wms.security.api.WMSAPISecurityManager;
import com.zoho.wms.security.common.exception.WMSSecurityException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The push-notification (PNS) API of a product: initialize loads the conf (ConfManager) and sets up the WCP route to
 * the PNS servers (DistributionManager); devices are registered and pushes sent as events to the user's PNS server
 * (PnsEventDispatcher); the app's push credentials go to the admin server.
 */
public class PnsApi
{
	private static Logger logger = Logger.getLogger(PnsApi.class.getName());
	private static boolean initialized = false;

	public static synchronized boolean initialize()
	{
		if(!initialized && ConfManager.initialize())
		{
			DistributionManager.initialize();
			try
			{
				// UnsPush secures the push payload with the PNS API's keys
				WMSAPISecurityManager.initialise(ConfManager.getApiName(), ConfManager.getPrd());
			}
			catch(WMSSecurityException e)
			{
				logger.log(Level.INFO, "[PNSAPI] VNR --> payload security not initialised, error=" + e.getMessage(), e);
			}
			initialized = true;
			logger.info("[PNSAPI] VNR --> PnsApi initialized, wcp=" + DistributionManager.isWCPInitialized());
		}
		return initialized;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	private static WmsEvent getEvent(String opr, String zuid) throws PNSException
	{
		if(!initialized)
		{
			throw new PNSException(PNSException.ErrorResponse.PNS_2200);
		}
		WmsEvent evt = new WmsEvent();
		evt.setOpr(opr);
		evt.setRKey(zuid);
		evt.putData("zuid", zuid);
		return evt;
	}

	/**
	 * Registers a device of the user (opr "registerdevice").
	 */
	public static PNSResponse registerDevice(String zuid, Device device) throws PNSException
	{
		WmsEvent evt = getEvent("registerdevice", zuid);
		evt.putData("device", device.getInfo());
		return new PNSResponse(zuid, PnsEventDispatcher.dispatch(evt, ConfManager.getWcpPoolName()));
	}

	/**
	 * Sends a push to the user's devices (opr "push"); config may be null.
	 */
	public static PNSResponse sendPush(String zuid, UnsPush push, PNSConfig config) throws PNSException
	{
		return new PNSResponse(zuid, PnsEventDispatcher.dispatch(getPushEvent(zuid, push, config), ConfManager.getWcpPoolName()));
	}

	/**
	 * As sendPush, with a future that the PNS server's response completes.
	 */
	public static PNSFuture sendPushAndReturnFuture(String zuid, UnsPush push, PNSConfig config, PnsFutureListener listener) throws PNSException
	{
		PNSFuture future = PnsEventDispatcher.dispatchUsingWCPAndReturnFuture(getPushEvent(zuid, push, config));
		if(future != null)
		{
			future.setListener(listener);
		}
		return future;
	}

	private static WmsEvent getPushEvent(String zuid, UnsPush push, PNSConfig config) throws PNSException
	{
		WmsEvent evt = getEvent("push", zuid);
		evt.putData("push", push.getHash());
		if(config != null)
		{
			evt.putData("config", config.getHash());
		}
		return evt;
	}

	/**
	 * Uploads the app's push credentials (a P12 certificate or an API key) to the admin server.
	 */
	public static PnCredentialsResponse uploadCredentials(String pnsKey, PnCredentials credentials) throws PNSException
	{
		credentials.validate();
		String response = PnsEventDispatcher.dispatchToWMSAdmin(pnsKey, credentials, null, "upload", "POST");
		if(response == null)
		{
			throw new PNSException(PNSException.ErrorResponse.PNS_3000);
		}
		return new PnCredentialsResponse((Hashtable) HttpDataWraper.getObject(response));
	}

	/**
	 * Deletes the credentials stored under the PNS key.
	 */
	public static boolean deleteCredentials(String pnsKey) throws PNSException
	{
		return "true".equals(PnsEventDispatcher.dispatchToWMSAdmin(pnsKey, null, null, "delete", "PUT"));
	}
}
