/*
 * Holds the shared constants for the file-storage and backup code. These are servlet names and the
 * class names that go with them, connection pool and context names, default storage and folder
 * names, numeric operation codes, and string labels for stats grouped by storage type. It also
 * holds restore timeouts and a Stratus region enum that wraps the SDK's region values one-to-one.
 */
package com.adventnet.wms.servercommon.components.fs;

public class FSConstants {

	/**
	 * Short names for the two backup servlets; the class-name constants that follow list the same
	 * two servlets in the same order.
	 */
	public static final String BKP_SENDBACKUP_SERVLET_NAME = "sendbackupfile";
	public static final String BKP_ACK_SERVLET_NAME = "backupack";

	public static final String BKP_SENDBACKUP = "com.adventnet.wms.servercommon.components.backup.servlet.SendBackupFile";
	public static final String BKP_ACK = "com.adventnet.wms.servercommon.components.backup.servlet.BackupAck";
	
	public static final String DEFAULT_WAL_CONNPOOL = "walconnpool";
        public static final String BKP_CONNPOOL = "bkpfsconnpool";
	public static final String DEFAULT_WAL_CONTEXT = "wal";
        public static final String BKPFS_CONTEXT = "bkpfs";
	public static final String BKPCLUSTER = "bkpserver-main";
        public static final String BKPSERVERTYPE = "bkpserver";
	public static final int DEFAULT_WAL_TYPE = 1;
	public static final String DEFAULT_WFS_STORAGE = "FS";
	public static final String DEFAULT_WFS_FOLDER = "WFS";
        public static final String DEFAULT_WFS_BKPFOLDER = "BKP";

        /**
         * Result labels kept as plain strings, so any comparison must use these exact spellings.
         */
        public static final String FAIL ="Fail";
        public static final String SUCESS ="Sucess";


        /**
         * Declared without an access modifier, so these codes are visible only inside this
         * package; the values 1 to 3 must stay distinct.
         */
        class WAL {
		public static final int APPEND = 1;
		public static final int CHECKPOINT = 2;
		public static final int DELETE = 3;

		
	}
        /**
         * Codes for the two rename operations; keep them distinct from each other.
         */
        public class WFSOpr {
                public static final int RENAMEFOLDER = 1;
                public static final int RENAMEFILE = 2;
        }
	/**
	 * Each stats class pairs a TYPE label with one label per operation. The fields are
	 * package-private compile-time constants, so code in this package reads them as WalStats.PUT
	 * without an instance, even though the class is non-static.
	 */
	public class WalStats {

		static final String TYPE = "WAL";
		static final String PUT = "append";
		static final String DEL = "delete";
		static final String GET = "restore";
		static final String GETPROG = "restore_prog";
		static final String CHECK = "checkpoint";

	}

	public class WFSStats {

		static final String TYPE = "WFS";
		static final String PUT = "save";
		static final String DEL = "delete";
		static final String GET = "load";

	}

	public class StratusStats {
		static final String TYPE = "STRATUS";
		static final String PUT = "save";
		static final String DEL = "delete";
		static final String GET = "load";
		static final String ISEXIST = "isExist";
	}

	public class BackupStats {

		static final String TYPE = "BACKUP";
		static final String PUT = "take";
		static final String DEL = "delete";
		static final String GET = "restore";
	}
        public class FTSStats {
	        static final String TYPE = "FTS";
		static final String SHIFT_TO = "trans_to";
		static final String SHIFT_FROM = "trans_from";
        }
	public static final int RESTORE_READ_TIMEOUT = 5000;
	public static final int RESTORE_CONNECT_TIMEOUT = 3000;
    
    public static class Stratus {
        /**
         * The two ways a Stratus client can authenticate.
         */
        public enum AuthenticationType {
            ISC_SIGNATURE, OAUTH
        }

        /**
         * Each constant wraps the SDK region of the same name, and getStratusRegion hands that SDK
         * value back. A new constant needs a matching SDK region passed to the constructor.
         */
        public enum Region {
            IN(com.zoho.stratus.sdk.Region.IN),
            US(com.zoho.stratus.sdk.Region.US),
            AU(com.zoho.stratus.sdk.Region.AU),
            EU(com.zoho.stratus.sdk.Region.EU),
            CN(com.zoho.stratus.sdk.Region.CN),
            JP(com.zoho.stratus.sdk.Region.JP),
            LOCAL(com.zoho.stratus.sdk.Region.LOCAL),
            DEV(com.zoho.stratus.sdk.Region.DEV);

            private com.zoho.stratus.sdk.Region region;

            Region(com.zoho.stratus.sdk.Region region) {
                this.region = region;
            }

            public com.zoho.stratus.sdk.Region getStratusRegion() {
                return region;
            }
        }
    }

}
