package com.adventnet.wms.servercommon;

/**
 * The per-key lock of com.adventnet.wms.common.LockManager, under the name the server classes use.
 */
public class LockManager extends com.adventnet.wms.common.LockManager
{
}
