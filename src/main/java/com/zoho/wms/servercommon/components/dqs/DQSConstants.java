/*
 * Shared string keys and column-family names for DQS records, plus integer codes 1 to 7 that name
 * queue operations.
 */
package com.zoho.wms.servercommon.components.dqs;

public class DQSConstants {

    public static final String QMETA_CF = "qmeta";
    public static final String QDATA_CF = "qdata";
    public static final String QID = "qid";
    public static final String OPR = "opr";
    public static final String TIME_STAMP = "time-stamp";

    /**
     * The codes are distinct, so each one identifies exactly one operation.
     */
    public static class QOperations {
        public static final int CREATEQ = 1;
        public static final int DELETEQ = 2;
        public static final int PUT = 3;
        public static final int POLL = 4;
        public static final int REMOVE = 5;
        public static final int PEEK = 6;
        public static final int SIZE = 7;
    }
}
