package com.adventnet.iam;

import java.util.Map;

/**
 * An org (company account) of the identity server.
 */
public class Org extends VO
{
	private static final long serialVersionUID = 1L;

	public static final String ZID = "ZID";
	public static final String ZSOID = "ZSOID";

	/**
	 * The kind of an org, stored as its int code in OrgPolicy's ORGANIZATION_TYPE.
	 */
	public enum OrgType
	{
		DEFAULT(0), PERSONAL(1), BUSINESS(2), EDUCATION(3), PARTNER(4);

		private final int type;

		OrgType(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return type;
		}

		/** DEFAULT for an unknown code. */
		public static OrgType getOrgType(int type)
		{
			for (OrgType t : values())
			{
				if (t.type == type)
				{
					return t;
				}
			}
			return DEFAULT;
		}
	}

	private long ZOID = -1;
	private String orgName;
	private String zaid;

	public Org()
	{
		super();
	}

	public Org(Map<String, Object> map)
	{
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		this.ZOID = getLong(map.get("ZOID"));
		this.orgName = (String) map.get("ORG_NAME");
		this.zaid = (String) map.get("ZAID");
	}

	public long getZOID()
	{
		return ZOID;
	}

	public String getOrgName()
	{
		return orgName;
	}

	public String getZaid()
	{
		return zaid;
	}

	/** The kind of account (AccountsConstants.AccountType name) the org is. */
	public String getAccountType()
	{
		return getProperty("ACCOUNT_TYPE");
	}
}
