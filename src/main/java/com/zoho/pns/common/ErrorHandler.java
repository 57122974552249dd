/*
 * Defines an exception type whose nested enum pairs each PNS_10xx code with a fixed error message,
 * which getErrorMsg returns.
 */
package com.zoho.pns.common;

public class ErrorHandler extends Exception{
  public enum ErrorResponse
  {

	PNS_1000("IAM error - ACS key is of different entity"),
	PNS_1001("IAM error - While registering unable to generate OAuth token"),
	PNS_1002("Invalid Device Info : App not configured"),
	PNS_1003("Max devices per user exceeded"),
	PNS_1004("App not present in database"),
	PNS_1005("Error Validation against DB - invalid old device info"),
	PNS_1006("Unregister ErrorValidation");
	  
	  
	  
    private final String error_detailed;

    /**
     * Each constant stores its message once, when the enum is initialized.
     */
    ErrorResponse(String error_detailed)
    {
	this.error_detailed = error_detailed;
    }

    public String getErrorMsg()
    {
	return error_detailed;
    }
  }

}
