/*
 * Enumerations shared across the WFS package: stream direction, storage back end, columns of the
 * file mapping table, operation kinds, and the error categories passed to WFSStats.addErrorStats.
 */
package com.adventnet.wms.servercommon.wfs;

/**
 * This class contains all the constants related to WFS
 *
 */
class WFSConstants {

    public enum StreamType {
        IN, OUT
    }

    public enum StorageType {
        STRATUS, DFS, LOCAL
    }

    public enum WFSFileMappingCF {
        STORAGE, ENTITYID, FOLDERNAME, FILEPATH, CTIME, VALUE
    }

    public enum Opr {
        READ, WRITE, ISFILEEXIST, DELETE, DELETE_ASYNC
    }

    /**
     * WFSConfManager.initialize() records WFS_CONF_NOTINITIALIZE here when loading the
     * configuration fails.
     */
    public enum ErrorType {
        DFS_DELETE_FAILURE, DFS_READ_FAILURE, DFS_FILE_EXIST_FAILURE, DFS_WRITE_FAILURE,
        WFS_GETWFD_FAILURE , WFS_CLEANUP_FAILED, WFS_WRITE_FAILURE, WFS_LOAD_FAILURE, WFS_DELETE_FAILURE,
        WFS_READ_FAILURE, WFS_CASSANDRA_ATTIC_DELETE_FAILED, WFS_CASSANDRA_GETLIST_FAILED, WFS_CASSANDRA_ATTIC_INSERT_FAILED, 
        WFS_CASSANDRA_NOTINITIALIZE, WFS_CONF_NOTINITIALIZE, WFS_CASSANDRA_GETATTICLIST_FAILED, WFS_CASSANDRA_INSERT_FAILED,
        WFS_CASSANDRA_DELETE_FAILED, DFS_READ_FAILED, DFS_NOT_INITIALIZE, DFS_WRITE_FAILED, DFS_DELETE_FAILED, DFS_FILE_EXIST_FAILED
    }

}
