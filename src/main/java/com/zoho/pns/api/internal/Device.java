package com.zoho.pns.api.internal;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.pns.api.ConfManager;
import com.zoho.pns.api.PNSFilter;
import com.zoho.pns.api.PnsKey;
import com.zoho.pns.api.StatsManager;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.pns.common.util.PnsSecurityUtil;
import com.zoho.pns.common.util.PnsUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * The Abstract class <code>Device</code> enables
 * objects of this type to hold device based information.
 * The Oscode of this instance holds the type of device.
 * Anyone who wants to use this class must obtain the
 * appropriate child class.
 * </p>
 */
public abstract class Device
{
	/**
	 * time defaults to the construction instant in epoch milliseconds and is sent as a decimal
	 * string.
	 */
	private static final Logger LOGGER = Logger.getLogger(Device.class.getName());

	protected String oscode 			= null;
	protected String appid 				= null;
	protected String nfid 				= null;
	protected String nfchannel			= null;
	protected long time 				= System.currentTimeMillis();
	protected String insid				= null;
	protected String sinfo 				= null;
	protected String dinfo 				= null;
	protected String duid 				= null;
	protected String devicePriority 	= null;
	protected UNSAuthentication auth 	= null;
	protected String appGroup 			= null;
	protected String publicKey			= null;
	protected String notificationVersion= null;
	protected boolean isTestDevice 		= false;
	protected boolean isOldEncryption 	= false;
	protected String pnid				= null;
	protected String userinfo 			= null;
	private String registertime			= null;
	private boolean disableBadge		= false;
	private boolean newflow				= false;
	protected String appVersion			= null;
	private Hashtable<String, Hashtable<String,String>> pnsfilter= new Hashtable<String, Hashtable<String,String>>();


	/**
	 * Constructor that takes the oscode and authentication
	 * @param oscode The device type of the instance of this object
	 * @param auth   The authentication parameters required for all
	 *               UNS requests.
	 */
	protected Device(String oscode, UNSAuthentication auth)
	{
		this.oscode = oscode;
		this.auth = auth;
	}


	/**
	 * Sets the notification channel.
	 * @param channel The channel name
	 */
	public void setChannel(String channel){
		this.nfchannel = channel;
	}

	/**
	 * Sets the installation id string.
	 * @param insid The installation id string.
	 * @throws PNSException
	 */
	public void setInstallationID(String insid) throws PNSException{

		try
		{
			// A PNSException from decrypt is rethrown as is. Any other failure is taken as the old
			// encryption format: the raw value is kept and counted under the "ZOHO" source.
			this.insid = PnsSecurityUtil.decrypt(insid);
		}
		catch(PNSException pns)
		{
			LOGGER.log(Level.INFO,"PNSException in setInstallationID",pns);
			throw pns;
		}
		catch(Exception e)
		{
			// For old version of encryption
			this.isOldEncryption = true;
			this.insid = insid;
			StatsManager.addData("insid_decrypt_error", ConfManager.getPrd()+"", "ZOHO", ConfManager.getLocalServer()+"", 1);
		}
	}


	/**
	 * Sets the operating system information.
	 * @param osinfo The operating system information
	 */
	public void setOSInfo(String osinfo){
		this.sinfo = osinfo;
	}


	/**
	 * Sets the device information.
	 * @param dinfo The device information
	 */
	public void setDeviceInfo(String dinfo){
		this.dinfo = dinfo;
	}


	/**
	 * Sets the device ID.
	 * @param duid The device ID
	 */
	public void setDeviceID(String duid){
		this.duid = duid;
	}


	/**
	 * Sets the appgroup information.
	 * @param appGroup The appgroup information
	 */
	public void setAppGroup(String appGroup){
		this.appGroup = appGroup;
	}

	/**
	 * Sets the notificationVersion information.
	 * @param notificationVersion The notificationVersion information
	 */
	public void setNotificationVersion(int notificationVersion){
		// Stored as a decimal string, so 3 is sent as "3".
		this.notificationVersion = Integer.toString(notificationVersion);
	}


	/**
	 * <p>
	 * 'setpnid' enables the SDK to set the combination of String
	 * objects, insid and version, which together add security to the
	 * pnid.
	 * </p>
	 * @param insid The installation id of the device
	 * @param version The version of encryption used for the installation id.
	 * @param pnsKey The PNS key appended to the pnid.
	 * @throws PNSException
	 */
	public void setPnid(String insid, String version, PnsKey pnsKey) throws PNSException{
		String ins = null;
		try
		{
			// The pnid is decryptedInsid/version/key, and a null or empty version becomes "0". For
			// example, decrypted "abc", version null and key "k1" give "abc/0/k1".
			ins = PnsSecurityUtil.decrypt(insid);
			String pk = pnsKey.getPnsKey();
			if (version == null || version.isEmpty()) { version = "0"; }
			pnid = ins + "/" + version + "/" + pk;
		}
		catch(Exception iae)
		{
			this.isOldEncryption = true;
			StatsManager.addData("insid_decrypt_error", ConfManager.getPrd()+"", "SDK", ConfManager.getLocalServer()+"", 1);
		}
	}


	/**
	 * Sets if the device is test device or not
	 * @param isTestDevice Flags whether if it is a test device or not
	 */
	public void setIsTestDevice(boolean isTestDevice) {
		this.isTestDevice = isTestDevice;
	}


	/**
	 * Any junk string that wants to be passed along
	 * for notification usage.
	 * @param userinfo Junk information
	 */
	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}


	/**
	 * Sets the devices registering time
	 */
	public void setRegisterTime(){
		this.registertime = PnsUtil.getDate();
	}

	/**
	 * method to disable badge at server for this ios device
	 * @param disableBadge Disable badge or not
	 */
	public void disableBadge(boolean disableBadge){
		this.disableBadge = disableBadge;
	}

	/**
	 * method to set new notification flow
	 */
	public void setNewFlow(boolean newflow){
		this.newflow = newflow;
	}

	/**
	 * method to set App version
	 * @throws PNSException
	 * @throws WMSException
	 */
	public void setAppVersion(String appVersion) throws WMSException,PNSException {
		// Accepted values are trimmed, have no leading or trailing dot, and every dot-separated
		// part parses as a non-negative int. "2.10.3" passes. "2..3" fails on the empty part, and
		// "2.-1" fails on the negative part.
		if(appVersion == null || appVersion == "") {
			throw new PNSException(PNSException.ErrorResponse.PNS_2022);
		}
		if (appVersion.trim().startsWith(".") || appVersion.trim().endsWith(".")) {
			throw new PNSException(PNSException.ErrorResponse.PNS_2022);
		}
		String[] avs = appVersion.trim().split("\\.");
		if (avs.length == 0)
		{
			throw new PNSException(PNSException.ErrorResponse.PNS_2022);
		}
		for (String avPart : avs)
		{
			try {
				int i = Integer.parseInt(avPart);
				if (i < 0)
				{
					throw new PNSException(PNSException.ErrorResponse.PNS_2022);
				}
			}catch(Exception e){
				throw new PNSException(PNSException.ErrorResponse.PNS_2022);
			}
		}
		this.appVersion = appVersion.trim();
	}

	/**
	 * method to set Public Key for encryption
	 */
	public void setPublicKey(String key){
		this.publicKey = key;
	}


	/**
	 * Used to provide user level filter-based push
	 *
	 * @param filterName
	 * @param filter
	 *
	 */
	public boolean addPNSFilter(String filterName,PNSFilter filter) {
		// A blank name or an empty filter hash is refused without touching the map. Reusing a name
		// replaces the earlier filter.
		if (filterName == null || filterName.isEmpty() || filter == null || filter.getHash().isEmpty()) {
			return false;
		}
		this.pnsfilter.put(filterName, filter.getHash());
		return true;

	}

	/**
	 * Used to get the encyption type of Installation ID.
	 * @return Returns whether if the installation ID was generated with Old encryption
	 */
	public boolean isOldEncryption() {
		return isOldEncryption;
	}

	/**
	 * <p>
	 *  Get the information in the class as a hashtable for
	 *  conversion to POST params to send to the UNS.
	 * </p>
	 * @return The mapping object of the current class
	 * @throws PNSException 
	 */
	public Hashtable getInfo() throws PNSException {

		// Hashtable rejects null values, so oscode, appid and insid must be set before this call
		// or it throws NullPointerException. The optional fields below are null-checked for that
		// reason.
		Hashtable info = new Hashtable();
		info.put("oscode", this.oscode);
		info.put("appid", this.appid);
		// A missing nfid fails the whole call with PNS_2018, and the partly built map is
		// discarded.
		if(!CommonUtil.isEmpty(this.nfid)) {
			info.put("nfid", this.nfid);
			if(this.nfchannel != null)
			{
				info.put("nfchannel", this.nfchannel);
			}
			info.put("time", this.time+"");
			info.put("insid", this.insid);
			info.put("isTestDevice",this.isTestDevice+"");
			info.put("disableBadge",this.disableBadge+"");
			if(!CommonUtil.isEmpty(this.notificationVersion))
			{
				info.put("notificationVersion", this.notificationVersion);
			}
			info.put("isOldEncryption", this.isOldEncryption+"");
			if(this.pnid != null) { info.put("pnid", this.pnid); }
			if(this.sinfo != null) { info.put("sinfo", this.sinfo); }
			if(this.dinfo != null) { info.put("dinfo", this.dinfo); }
			if(this.duid != null) { info.put("duid", this.duid); }
			if(this.devicePriority != null) { info.put("devicePriority", this.devicePriority); }
			if(this.appGroup != null) { info.put("appGroup", this.appGroup); }
			info.put("appid",this.appid);
			info.put("newflow",newflow+"");
			// Subclass entries are merged last, so they override any common key of the same name.
			if(getSpecificInfo() != null) { info.putAll(getSpecificInfo()); }
			if(userinfo != null && userinfo != "") { 
				try
				{
					// userinfo is cut to its first 29 characters. A shorter value makes substring
					// throw and is then sent whole, so 40 characters send 29 and 10 characters
					// send 10.
					info.put("userinfo", userinfo.substring(0, 29));
				}
				catch(IndexOutOfBoundsException iob)
				{
					info.put("userinfo", userinfo);
				}
			}
			if(registertime != null && registertime != "") { info.put("registertime", registertime); }
			if(this.auth != null) { info.put("_auth", this.auth.getInfo()); }
			if(this.pnsfilter != null && !this.pnsfilter.isEmpty()) { info.put("pnsfilter", this.pnsfilter); }
			if(!CommonUtil.isEmpty(this.publicKey)) { info.put("publicKey", publicKey); }
		}
		else
		{
			LOGGER.log(Level.INFO,"Nfid is empty/null");
			throw new PNSException(PNSException.ErrorResponse.PNS_2018);
		}

		return info;
	}




	/**
	 * Get the device information as a hashtable for SDK requests.
	 * @return The mapping object of the current class
	 * @throws PNSException
	 */
	public Hashtable getSDKInfo() throws PNSException
	{
		//Construct Map of the device's information
		Hashtable info = new Hashtable();
		info.put("oscode", this.oscode);
		info.put("appid", this.appid);
		if(!CommonUtil.isEmpty(this.nfid))
		{
			info.put("nfid", this.nfid);
			if(this.nfchannel != null)
			{
				info.put("nfchannel", this.nfchannel);
			}
			info.put("time", this.time+"");
			info.put("insid", this.insid);
			info.put("isOldEncryption",this.isOldEncryption+"");
			if(this.pnid != null) { info.put("pnid", this.pnid); }
			if(this.sinfo != null) { info.put("sinfo", this.sinfo); }
			if(this.dinfo != null) { info.put("dinfo", this.dinfo); }
			if(this.duid != null) { info.put("duid", this.duid); }
			if(this.appGroup != null) { info.put("appGroup", this.appGroup); }
			info.put("appid",this.appid);
			info.put("newflow",newflow+"");
			if(this.appVersion != null) { info.put("appver", this.appVersion); }
			if(getSpecificInfo()!= null) { info.putAll(getSpecificInfo()); }
			if(registertime != null && registertime != "") { info.put("registertime", registertime); }
			if(this.pnsfilter != null && !this.pnsfilter.isEmpty()) { info.put("pnsfilter", this.pnsfilter); }
			if(!CommonUtil.isEmpty(this.publicKey)) { info.put("publicKey", publicKey); }
			
		}
		else
		{
			LOGGER.log(Level.INFO,"Nfid is empty/null");
			throw new PNSException(PNSException.ErrorResponse.PNS_2018);
		}
		return info;
	}

	/**
	 * Sets the application ID.
	 * @param appid
	 */
	protected void setAppID(String appid){
		this.appid = appid;
	}


	/**
	 * Sets the devices to which the notification has to be sent
	 * together as a group.
	 * @param devicePriority The group name as String
	 */
	public void setDevicePriority(String devicePriority) {
		this.devicePriority = devicePriority;
	}


	/**
	 * Sets the notification id.
	 * @param nfid The notification id
	 */
	protected void setNfID(String nfid){
		this.nfid = nfid;
	}


	/**
	 * Getting device specific information that are required
	 * for push notification.
	 * @return The hashtable of device specific information
	 */
	protected abstract Hashtable getSpecificInfo();


	/**
	 * <p>
	 *  Get the device specific information as a hashtable for
	 *  conversion to POST params to send to the UNS.
	 * </p>
	 * @return The partial mapping of the current class
	 * @throws PNSException 
	 */
	public Hashtable getDeviceHashForNtfn() throws PNSException{

		//Construct Map of the device's information
		Hashtable info = new Hashtable();
		// nfid is not checked here. Hashtable rejects nulls, so nfid, appid and oscode must
		// already be set. oscode is also dereferenced in the IOS checks.
		info.put("oscode", this.oscode);
		
		info.put("appid",this.appid);
		
		info.put("nfid", this.nfid);
		
		// IOS devices need sinfo (PNS_2017) and non-null specific info (PNS_2019) before a
		// notification hash can be built.
		if(this.oscode.equals("IOS") && this.sinfo == null){
			throw new PNSException(PNSException.ErrorResponse.PNS_2017);
		}
		
		if(this.sinfo != null) { info.put("sinfo", this.sinfo); }		
		
		if(this.oscode.equals("IOS") && getSpecificInfo()== null){
			throw new PNSException(PNSException.ErrorResponse.PNS_2019);
		}		
		if(getSpecificInfo()!= null) { info.putAll(getSpecificInfo()); }
		if(this.nfchannel != null)
		{
			info.put("nfchannel", this.nfchannel);
		}
		return info;
	}
	
}
