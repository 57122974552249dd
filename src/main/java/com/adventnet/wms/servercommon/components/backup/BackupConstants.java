/*
 * Message data types exchanged with the backup server; BackupClientListener acts only on REGISTER,
 * SENDBACKUPLIST and INFO.
 */
package com.adventnet.wms.servercommon.components.backup;

public final class BackupConstants {
    public final static int REGISTER = 1;
    public final static int SENDBACKUPLIST = 2;
    public final static int INFO = 3;
    public final static int BINARY_INFO = 4;
    public final static int INTERNAL_CHIDINFO = 5;

}
