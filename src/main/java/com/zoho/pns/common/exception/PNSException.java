/*
 * Carries a PNS error code and message, optionally tagged with a request id, as a checked
 * exception. Codes come from the nested ErrorResponse enum: the constant name is the code and its
 * text is the message. The constructors that take a string look up the constant by name. When no
 * constant matches, they throw a PNS_3000 exception instead of constructing one. getMessage
 * formats the fields as PNSERROR:code:message, with an optional reqid suffix.
 */
package com.zoho.pns.common.exception;

import java.util.logging.Logger;

public class PNSException extends Exception {

	private static Logger logger = Logger.getLogger(PNSException.class.getName());
	private static final long serialVersionUID = 747483469875985277L;
	
	
	private String errCode,errMsg;
	private String reqid;
	
	/**
	 * An unknown code throws rather than returns, because getErrorCode raises PNS_3000 before
	 * this() runs. For example, "PNS_9999" surfaces as PNS_3000.
	 */
	public PNSException(String errorCode) throws PNSException {
		this(getErrorCode(errorCode));
	}
	
	public PNSException(String errorCode, String reqid) throws PNSException {
		this(getErrorCode(errorCode), reqid);
	}

	public PNSException(ErrorResponse errorResponse) {
		super(errorResponse.getErrorMsg());
		this.errCode = errorResponse.getErrorCode();
		this.errMsg = errorResponse.getErrorMsg();
	}

	public PNSException(ErrorResponse errorResponse, String reqid) {
		super(errorResponse.getErrorMsg());
		this.reqid = reqid;
		this.errCode = errorResponse.getErrorCode();
		this.errMsg = errorResponse.getErrorMsg();
	}
	
	public enum ErrorResponse {
		
		PNS_1000("IAM error - ACS key is of different entity"),
		PNS_1001("IAM error - Unable to generate OAuth token"),
		PNS_1002("Invalid Device Info : App not configured"),
		PNS_1003("Max devices per user exceeded"),
		PNS_1005("Error Validation against DB - invalid old device info"),
		PNS_1006("Invalid Device info : oscode"),
		PNS_1007("UnRegister All Devices Failed"),
		
		
		PNS_2000("Failed Invalid Provider"),
		PNS_2001("Failed ErrorValidation"),
		PNS_2002("Failed ISC Sign Error"),
		PNS_2018("Device Info missing"),
		PNS_2003("Invalid Device Details"),
		PNS_2004("Null ApnsMode"),
		PNS_2005("Wrong ApnsMode"),
		PNS_2006("App not configured appid"),
		PNS_2007("App-Service mismatch appid"),
		PNS_2017("Invalid OS Version"),
		PNS_2019("Invalid APNS Mode"),
		PNS_2021("Invalid Insid"),
		PNS_2022("Invalid App version"),
		PNS_2023("Invalid Service Provider"),
		PNS_2024("Invalid Scope"),
		PNS_2025("Invalid appUniqueID"),
		PNS_2026("Unable to generate unique id"),
		PNS_2027("TimeOut Exception"),	
		PNS_2028("Certificate not provided"),
		PNS_2029("Password not provided"),			
		PNS_2030("ApiKey not provided"),
		PNS_2031("P12 file invalid"),
		PNS_2032("FCM token is invalid"),
		PNS_2033("Invalid Device Info"),
		PNS_2034("PNSSecurityUtil Exception"),
		PNS_2035("Invalid info"),
		PNS_2041("P12 file expired"),
		PNS_2042("keystore password was incorrect"),
		PNS_2043("Appid mismatch"),
		PNS_2047("Batch list size greater than 250"),
		PNS_2049("Message cannot be null"),
		PNS_2053("Mismatch in devices list"),
		PNS_2052("Event received with unknown device format"),
		PNS_2055("cannot delete a device"),
		PNS_2056("Invalid PnsKey"),
		PNS_2057("Apns Connection Exception"),
		PNS_2058("Not Valid ACS Token"),
		PNS_2059("Exception while getting device info"),
		PNS_2200("PnsApi is not initialized"),
		/**
		 * The message begins with a space, so getMessage gives "PNSERROR:PNS_3000: Unknown
		 * Exception".
		 */
		PNS_3000(" Unknown Exception"),//Unknown Exception
		;		
		
		
		private final String error_detailed;
		
		ErrorResponse(String error_detailed) {
			this.error_detailed = error_detailed;
		}
		
		/**
		 * The code is the constant name, so renaming a constant changes the code that callers see.
		 */
		public String getErrorCode() {
			return this.name();
		}
		
		public String getErrorMsg() {
			return error_detailed;
		}
	}	

	/**
	 * valueOf is case-sensitive and throws NullPointerException on null. Both failures are caught,
	 * so "pns_2000" and null both give false.
	 */
	public static boolean isValidErrorCode(String errorCode) {
		try {
			ErrorResponse.valueOf(errorCode);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static ErrorResponse getErrorCode(String errorCode) throws PNSException {
		try {
			return ErrorResponse.valueOf(errorCode);
		} catch (Exception e) {
			// The unknown code is logged here because the PNS_3000 exception that replaces it no
			// longer carries it.
			logger.info("PNSAPI --> throws unknown exception : PInvalid/No Such Error Code "+errorCode);
			throw new PNSException(PNSException.ErrorResponse.PNS_3000);
		}
	}
	
	public String getErrorCode() {
		return this.errCode;
	}

	public String getErrorMsg() {
		return this.errMsg;
	}
	
	/**
	 * Example: PNS_2049 with reqid r1 gives "PNSERROR:PNS_2049:Message cannot be null reqid = r1".
	 * Without a reqid the suffix is dropped.
	 */
	@Override
	public String getMessage() {
		if (reqid != null) {
			return "PNSERROR:" + this.errCode + ":" + this.errMsg+ " reqid = " + reqid;
		} else {
			return "PNSERROR:" + this.errCode + ":" + this.errMsg;
			
		}
	}
}
