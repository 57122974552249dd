package com.zoho.agent.datasource.sql.errorcode;

import com.zoho.agent.exception.errorcode.ZRAgentErrorCode;

/**
 * Errors raised while the data of a local source is written and batched.
 */
public interface LocalDatabaseErrorCodes {
	ZRAgentErrorCode CSV_FILE_GENERATION_ERROR = new ZRAgentErrorCode(7101, "zrpt.agent.csvfile.generation.error", new String[]{"FILENAME"}, 500);
	ZRAgentErrorCode NUMBER_OF_FIELDS_EXCEEDS_SIZE = new ZRAgentErrorCode(7102, "zrpt.agent.columncount.exceeds", new String[]{"MAXCOLUMNS", "COLUMNS", "TABLE"}, 400);
}
