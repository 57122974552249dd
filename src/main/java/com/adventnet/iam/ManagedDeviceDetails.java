/*
 * Holds one managed device's tokens, restriction flag, token status, security score and the list
 * of entries that grant access to it. Each setter writes a value under a fixed key in the
 * inherited data map and also sets the typed field. The map constructor reads those keys back
 * through initialize. checkForDeviceAccess walks the entries to decide whether a user in an org
 * may use the device, and it reuses its last answer for a repeated zoid and zuid pair.
 * checkDeviceSecurityAccess compares the device score with a required level.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ManagedDeviceDetails extends VO
{
	private String mdmToken;
	private String encMdmToken;
	private String tokenSecret;
	/**
	 * Defaults to NONE, so an instance from the no-arg constructor has a restriction set while
	 * status and securityScore stay null.
	 */
	private ManagedDeviceRestrictedType restrictedType = ManagedDeviceRestrictedType.NONE;
	private DeviceTokenStatus status;
	private List<ManagedDeviceDetailsUsers> deviceUsers;
	private String zaaid;
	/**
	 * Null means access has not been worked out yet. checkForDeviceAccess keeps its last answer
	 * for the zoid and zuid it was worked out for.
	 */
	private Boolean userHasAccess = null;
	/**
	 * Compared with Objects.equals, so a null zoid or zuid matches a stored null and reuses the
	 * cached answer.
	 */
	private String accessZoid;
	private String accessZuid;
	private DeviceSecurityScore securityScore;
	
	public ManagedDeviceDetails() { }
	
	public ManagedDeviceDetails(Map<String, Object> map) 
	{
		super(map);
		initialize(map);
	}
	
	@Override
	public void initialize(Map<String, Object> map) 
	{
		super.initialize(map);
		this.mdmToken = (String) map.get("MDM_TOKEN");
		this.tokenSecret = (String) map.get("TOKEN_SECRET");
		// Unknown codes resolve through the enum lookups below: restriction falls back to NONE,
		// status to ACTIVE and score to NONE (-1).
		this.restrictedType = ManagedDeviceRestrictedType.getDeviceRestrictedType(getIntValue(map.get("RESTRICTED_TYPE")));
		this.status = DeviceTokenStatus.getDeviceTokenStatus(getIntValue(map.get("TOKEN_STATUS")));
		// The cast is unchecked, so a list holding other element types fails only when its
		// elements are read, for example in checkForDeviceAccess.
		this.deviceUsers = (List<ManagedDeviceDetailsUsers>) map.get("com.adventnet.iam.ManagedDeviceDetailsUsers");
		this.zaaid = (String) map.get("ZAAID");
		this.securityScore = DeviceSecurityScore.getScore(getIntValue(map.get("SECURITY_SCORE")));
	}

	/**
	 * Routes every value through the setters so the data map and the fields agree; deviceUsers
	 * stays null until setDeviceUsers is called.
	 */
	public ManagedDeviceDetails(String mdmToken, String encMdmToken, String tokenSecret, int status, int restrictedType, String zaaid, int securityScore) 
	{
		this.data = new HashMap();
		this.setMdmToken(mdmToken);
		this.setEncMdmToken(encMdmToken);
		this.setTokenSecret(tokenSecret);
		this.setStatus(status);
		this.setRestrictedType(restrictedType);
		this.setZaaid(zaaid);
		this.setSecurityScore(DeviceSecurityScore.getScore(securityScore));
	}

	public String getMdmToken() 
	{
		return mdmToken;
	}
	
	public void setMdmToken(String mdmToken) 
	{
		data.put("MDM_TOKEN", mdmToken);
		this.mdmToken = mdmToken;
	}

	public String getEncMdmToken() 
	{
		return encMdmToken;
	}

	public void setEncMdmToken(String encMdmToken) 
	{
		data.put("ENC_MDM_TOKEN", encMdmToken);
		this.encMdmToken = encMdmToken;
	}

	public String getTokenSecret() 
	{
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) 
	{
		data.put("TOKEN_SECRET", tokenSecret);
		this.tokenSecret = tokenSecret;
	}

	public ManagedDeviceRestrictedType getRestrictedType() 
	{
		return restrictedType;
	}

	public void setRestrictedType(int restrictedType) 
	{
		ManagedDeviceRestrictedType resType = ManagedDeviceRestrictedType.getDeviceRestrictedType(restrictedType);
		// Stores the resolved enum's code, not the raw argument: setRestrictedType(5) stores 0
		// because 5 resolves to NONE.
		data.put("RESTRICTED_TYPE", resType.getRestrictedType());
		this.restrictedType = resType;
	}

	public DeviceTokenStatus getStatus() 
	{
		return status;
	}

	public void setStatus(int status) 
	{
		DeviceTokenStatus tokenStatus = DeviceTokenStatus.getDeviceTokenStatus(status);
		// Same normalisation as the restriction setter: setStatus(0) stores 1, because 0 resolves
		// to ACTIVE.
		data.put("TOKEN_STATUS", tokenStatus.getStatus());
		this.status = tokenStatus;
	}

	public List<ManagedDeviceDetailsUsers> getDeviceUsers() 
	{
		return deviceUsers;
	}

	public void setDeviceUsers(List<ManagedDeviceDetailsUsers> deviceUsers) 
	{
		data.put("DEVICE_USERS", deviceUsers);
		this.deviceUsers = deviceUsers;
	}

	public String getZaaid() 
	{
		return zaaid;
	}

	public void setZaaid(String zaaid) 
	{
		data.put("ZAAID", zaaid);
		this.zaaid = zaaid;
	}

	public DeviceSecurityScore getSecurityScore() 
	{
		return securityScore;
	}

	public void setSecurityScore(DeviceSecurityScore securityScore) 
	{
		// securityScore must be non-null, since its code is read before the field is set.
		data.put("SECURITY_SCORE", securityScore.getScore());
		this.securityScore = securityScore;
	}

	public static enum ManagedDeviceRestrictedType
	{
		NONE(0),
		RESTRICTED(1);

		int restrictedType;

		private ManagedDeviceRestrictedType(int restrictedType)
		{
			this.restrictedType = restrictedType;
		}

		public int getRestrictedType()
		{
			return this.restrictedType;
		}

		public static ManagedDeviceRestrictedType getDeviceRestrictedType(int restrictedType)
		{
			for(ManagedDeviceRestrictedType t : ManagedDeviceRestrictedType.values())
			{
				if(t.getRestrictedType() == restrictedType)
				{
					return t;
				}
			}
			return NONE;
		}
	}

	public static enum DeviceTokenStatus
	{
		ACTIVE(1),
		TEMPORARLY_BLOCKED(2),
		PERMANENT_BLOCKED(3);

		int status;

		private DeviceTokenStatus(int status)
		{
			this.status = status;
		}

		public int getStatus()
		{
			return this.status;
		}

		/**
		 * A linear scan over values(); any unmatched code, such as 0 or 4, yields ACTIVE.
		 */
		public static DeviceTokenStatus getDeviceTokenStatus(int status)
		{
			for(DeviceTokenStatus s : DeviceTokenStatus.values())
			{
				if(s.getStatus() == status)
				{
					return s;
				}
			}
			return ACTIVE;
		}
	}
	
	public static enum ManagedDevicePolicyValue
	{
		NONE(0),
		DEVICE_OR_IP(1),
		ONLY_DEVICE(2),
		DEVICE_AND_IP(3);

		int ordinal;

		private ManagedDevicePolicyValue(int ordinal)
		{
			this.ordinal=ordinal;
		}

		public int getPolicyValue()
		{
			return this.ordinal;
		}

		/**
		 * Unknown codes return NONE when silent is true and otherwise throw O141; getPolicy(5,
		 * true) gives NONE, while getPolicy(5, false) throws.
		 */
		public static ManagedDevicePolicyValue getPolicy(int ordinal,boolean silent) throws IAMException
		{
			for(ManagedDevicePolicyValue v : ManagedDevicePolicyValue.values())
			{
				if(v.getPolicyValue() == ordinal)
				{
					return v;
				}
			}
			if(silent)
			{
				return NONE;
			}
			throw new IAMException(IAMException.IAMErrorCode.O141);
		}
	}

	public static enum DeviceSecurityScore
	{
		/**
		 * NONE is -1, below LOW's 0, so an unscored device ranks lowest in
		 * checkDeviceSecurityAccess.
		 */
		NONE(-1),
		LOW(0),
		MEDIUM(1),
		HIGH(2);

		int score;

		private DeviceSecurityScore(int score)
		{
			this.score = score;
		}

		public int getScore()
		{
			return this.score;
		}

		public static DeviceSecurityScore getScore(int score)
		{
			for(DeviceSecurityScore s : DeviceSecurityScore.values())
			{
				if(s.getScore() == score)
				{
					return s;
				}
			}
			return NONE;
		}
	}
	
	public boolean checkForDeviceAccess(long zoid, String zuid) throws NumberFormatException, IAMException 
	{
		// Converts the numeric zoid to a string, so 123L here and "123" in the other overload
		// share one cached answer.
		return checkForDeviceAccess(String.valueOf(zoid), zuid);
	}
		
	public boolean checkForDeviceAccess(String zoid, String zuid) throws NumberFormatException, IAMException 
	{
		// Recomputes when nothing is cached or the pair differs; a repeat call with the same pair
		// returns without any lookups.
		if(userHasAccess == null || !Objects.equals(zoid, accessZoid) || !Objects.equals(zuid, accessZuid)) 
		{
			// Stored only after the loop completes. If a lookup throws, later calls check again.
			boolean hasAccess = false;
			// The loop does not stop at the first match, so GROUP membership lookups still run for
			// later entries.
			for(ManagedDeviceDetailsUsers deviceUser : this.getDeviceUsers()) 
			{
				// getZIDType returns null for unknown codes, and a switch on a null enum throws
				// NullPointerException.
				switch(deviceUser.getZidType()) 
				{
					case USER :
						if(zuid.equals(deviceUser.getZid())) 
						{
							hasAccess = true;
						}
						break;
					case GROUP :
						// Both ids are parsed as longs, so a non-numeric zid or zuid throws
						// NumberFormatException before any answer is cached.
						if(IAMProxy._getIAMInstance().getGroupAPI().isGroupMember(Long.parseLong(deviceUser.getZid()), Long.parseLong(zuid))) 
						{
							hasAccess = true;
						}
						break;
					case ORG :
						// Compares from the entry's side, so a null zoid simply fails to match.
						if(deviceUser.getZid().equals(zoid)) 
						{
							hasAccess = true;
						}
						break;
				}
			}
			accessZoid = zoid;
			accessZuid = zuid;
			userHasAccess = hasAccess;
		}
		return userHasAccess;
	}

	public boolean checkDeviceSecurityAccess(int userScore) 
	{
		// Passes when the device score is at least the requirement: MEDIUM (1) passes for 0 or 1
		// and fails for 2.
		return this.securityScore.getScore() >= userScore ;
	}
}
