package com.adventnet.wms.servercommon.components.mdckms;

import java.io.Serializable;
import java.util.Set;

/**
 * Which DC owns a key of the multi-DC key management (and which DCs follow it), with the
 * sequence id and time of its last state change, as kept in Redis by RedisManager.
 */
public class OwnershipObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum OwnershipState
	{
		OWNED, TRANSFERRING, RELEASED
	}

	private final long sequenceID;
	private final long stateChangeTime;
	private final long appUUID;
	private final OwnershipState state;
	private final String ownerDC;
	private final Set<String> followerDC;

	public OwnershipObject(long sequenceID, long stateChangeTime, long appUUID, OwnershipState state, String ownerDC, Set<String> followerDC)
	{
		this.sequenceID = sequenceID;
		this.stateChangeTime = stateChangeTime;
		this.appUUID = appUUID;
		this.state = state;
		this.ownerDC = ownerDC;
		this.followerDC = followerDC;
	}

	public static OwnershipState getOwnershipState(String state)
	{
		return state == null ? null : OwnershipState.valueOf(state);
	}

	public long getSequenceID()
	{
		return sequenceID;
	}

	public long getStateChangeTime()
	{
		return stateChangeTime;
	}

	public long getAppUUID()
	{
		return appUUID;
	}

	public OwnershipState getState()
	{
		return state;
	}

	public String getOwnerDC()
	{
		return ownerDC;
	}

	public Set<String> getFollowerDC()
	{
		return followerDC;
	}
}
