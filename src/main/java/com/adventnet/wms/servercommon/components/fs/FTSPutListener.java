package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.servercommon.components.fts.FTPutListener;

/**
 * The file system's default FTPutListener (FileSystem.registerFTS): every transfer that a peer starts is let
 * through, and each step is logged, as FTSGetListener does.
 */
public class FTSPutListener extends FTSGetListener implements FTPutListener
{
}
