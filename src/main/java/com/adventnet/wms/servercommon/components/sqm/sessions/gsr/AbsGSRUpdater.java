package com.adventnet.wms.servercommon.components.sqm.sessions.gsr;

/**
 * The server type's side of the session recorder v2: its live session count, and a resync that
 * records its sessions again when the recorder's count differs.
 */
public abstract class AbsGSRUpdater
{
	public abstract Long getSessionsCount();

	public abstract void resyncSessions();
}
