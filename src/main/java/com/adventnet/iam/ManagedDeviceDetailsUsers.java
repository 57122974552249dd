/*
 * Holds one access entry for a managed device: a zid and whether it names a user, a group or an
 * org. Both are kept in typed fields and in the inherited data map under ZID and ZID_TYPE.
 * checkForDeviceAccess in ManagedDeviceDetails reads these entries.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ManagedDeviceDetailsUsers extends VO
{
	private String zid;
	private ManagedDevicesZIDType zidType;
	
	public ManagedDeviceDetailsUsers() { }
	
	public ManagedDeviceDetailsUsers(Map<String, Object> map) 
	{
		super(map);
		initialize(map);
	}
	
	@Override
	public void initialize(Map<String, Object> map) 
	{
		super.initialize(map);
		this.zid = (String) map.get("ZID");
		// An unknown ZID_TYPE code leaves zidType null.
		this.zidType = ManagedDevicesZIDType.getZIDType(getIntValue(map.get("ZID_TYPE")));
	}

	public ManagedDeviceDetailsUsers(String zid, ManagedDevicesZIDType zidType) 
	{
		this.data = new HashMap();
		this.setZid(zid);
		this.setZidType(zidType);
	}

	public String getZid() 
	{
		return zid;
	}

	public void setZid(String zid) 
	{
		data.put("ZID", zid);
		this.zid = zid;
	}

	public ManagedDevicesZIDType getZidType() 
	{
		return zidType;
	}

	public void setZidType(ManagedDevicesZIDType zidType) 
	{
		// zidType must be non-null, because its code is read first.
		data.put("ZID_TYPE", zidType.getType());
		this.zidType = zidType;
	}

	public static enum ManagedDevicesZIDType
	{
		USER(1),
		GROUP(2),
		ORG(3);

		int type;

		private ManagedDevicesZIDType(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return this.type;
		}

		public static ManagedDevicesZIDType getZIDType(int type)
		{
			for(ManagedDevicesZIDType t : ManagedDevicesZIDType.values())
			{
				if(t.getType() == type)
				{
					return t;
				}
			}
			// Unlike the other lookups in these files, an unmatched code returns null instead of a
			// default constant.
			return null;
		}
	}
}
