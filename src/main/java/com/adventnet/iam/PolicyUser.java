package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * <P>
 * This class represents a user in a AuthDomain or a Routing Policy 
 * A zid and type of zid has to be set for real time user(zid) based mapping.
 * isExcluded is used for map excluded users to Authdomain/Routing Policy
 * </P>
 *
 */
public class PolicyUser extends VO {

	public static final int USER_ZID = 1;
	public static final int GROUP_ZID = 2;
	
	String zid;
	int zidType;
	boolean isExcluded;
	
	public PolicyUser() {
		
	}
	
	public PolicyUser(String zid, int zidType) {
		this(zid, zidType, false);
	}

	/**
	 * Uses the same keys that initialize reads. The two-argument form always creates an included
	 * user.
	 */
	public PolicyUser(String zid, int zidType, boolean isExcluded) {
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("ZID", zid);
		data.put("ZID_TYPE", zidType);
		data.put("IS_EXCLUDED", isExcluded);
		
		initialize(data);
	}
	
	@Override
	public void initialize(Map<String, Object> data)
	{
		super.initialize(data);
		// ZID must be a String or absent. A missing ZID_TYPE defaults to USER_ZID and a missing
		// IS_EXCLUDED to false.
		this.zid = (String)data.get("ZID");
		this.zidType = getInteger(data,"ZID_TYPE",USER_ZID);
		this.isExcluded = getBooleanValue(data,"IS_EXCLUDED",false);
	}

	public PolicyUser(Map<String, Object> data)
	{
		initialize(data);
	}
	/**
	 * <P>
	 * Returns the zid 
	 * </P>
	 * @return String
	 */
	public String getZid() 
	{
		return this.zid;
	}
	
	/**
	 * <P>
	 * Returns the zid type
	 * </P>
	 * @return int
	 */
	public int getZidType() 
	{
		return this.zidType;
	}
	
	/**
	 * <P>
	 * Returns false, if user is mapped to Authdomain/Routing Policy else true.
	 * </P>
	 * @return boolean
	 */
	public boolean isExcluded() 
	{
		return this.isExcluded;
	}

	/**
	 * <P>
	 * This enum denotes the type of users.
	 * </P>
	 */
	public enum UserType
	{
		AUTHDOMAIN_USER(1),
		ROUTING_POLICY_USER(2),
        CONDITIONAL_ACCESS_USER(3);
		
		private int type = -1;
		
		UserType(int type)
		{
			this.type = type;
		}
		
		/**
		 * <P>
		 * Returns the integer type corresponding to UserType
		 * </P>
		 * @return int
		 */
		public int getType()
		{
			return this.type;
		}
	}
}
