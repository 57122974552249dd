package com.zoho.agent.exception.errorcode;

/**
 * Errors of the agent tasks. Classes that implement this interface can use them unqualified.
 */
public interface ZRAgentErrorCodes {
	ZRAgentErrorCode UNKNOWN_ERROR = new ZRAgentErrorCode(7000, "zrpt.unknown.js.error", null, 500);
	ZRAgentErrorCode SOURCE_FILE_NOT_FOUND = new ZRAgentErrorCode(7001, "zrpt.agent.sourcefile.notfound", null, 404);
	ZRAgentErrorCode FILETYPE_MISMATCHED = new ZRAgentErrorCode(7002, "zrpt.agent.filetype.mismatched", null, 400);
}
