/*
 * Stand-in for the error codes of the outside web-connector library (com.zoho.web).
 */
package com.zoho.web.error;

public class ZWebConnectorErrorCode {

	public static final ZWebConnectorErrorCode URL_REQUEST_FAILED = new ZWebConnectorErrorCode(8001, "zrpt.web.url.request.failed", new String[]{"STATUS"}, 502);
	public static final ZWebConnectorErrorCode FILE_SIZE_EXCEEDED = new ZWebConnectorErrorCode(8002, "zrpt.web.file.size.exceeded", new String[]{"MAXSIZE"}, 413);
	public static final ZWebConnectorErrorCode INVALID_NEXT_PAGE_PATH = new ZWebConnectorErrorCode(8003, "zrpt.web.invalid.nextpage.path", new String[]{"PATH"}, 400);
	public static final ZWebConnectorErrorCode OAUTH_DOMAIN_NOT_ALLOWED = new ZWebConnectorErrorCode(8004, "zrpt.web.oauth.domain.notallowed", new String[]{"HOST"}, 403);
	public static final ZWebConnectorErrorCode OAUTH_REFRESH_FAILED = new ZWebConnectorErrorCode(8005, "zrpt.web.oauth.refresh.failed", new String[]{"STATUS"}, 401);
	public static final ZWebConnectorErrorCode FILE_CONVERSION_FAILED = new ZWebConnectorErrorCode(8006, "zrpt.web.file.conversion.failed", null, 400);

	public final int errorCode;
	public final String errorName;
	public final String[] errorNameArgs;
	public final int httpStatusCode;

	public ZWebConnectorErrorCode(int errorCode, String errorName, String[] errorNameArgs, int httpStatusCode) {
		this.errorCode = errorCode;
		this.errorName = errorName;
		this.errorNameArgs = errorNameArgs;
		this.httpStatusCode = httpStatusCode;
	}
}
