package com.adventnet.iam;

import java.util.Map;

/**
 * A member of a group: the user, the org, and the member's role in the group.
 */
public class GroupMember extends VO
{
	private static final long serialVersionUID = 1L;

	public static final int MEMBER = 0;
	public static final int MODERATOR = 1;
	public static final int OWNER = 2;

	private long ZGID = -1;
	private long ZUID = -1;
	private long ZOID = -1;
	private int role = MEMBER;
	private int status = -1;

	public GroupMember()
	{
		super();
	}

	public GroupMember(Map<String, Object> map)
	{
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		this.ZGID = getLong(map.get("ZGID"));
		this.ZUID = getLong(map.get("ZUID"));
		this.ZOID = getLong(map.get("ZOID"));
		this.role = getInteger(map, "MEMBER_ROLE", MEMBER);
		this.status = getInteger(map, "MEMBER_STATUS", -1);
	}

	public long getZGID()
	{
		return ZGID;
	}

	public long getZUID()
	{
		return ZUID;
	}

	public long getZOID()
	{
		return ZOID;
	}

	public int getRole()
	{
		return role;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isOwner()
	{
		return role == OWNER;
	}

	public boolean isModerator()
	{
		return role == MODERATOR || role == OWNER;
	}

	/** True once the user accepted the invitation to the group (MEMBER_STATUS 1). */
	public boolean isConfirmed()
	{
		return status == 1;
	}
}
