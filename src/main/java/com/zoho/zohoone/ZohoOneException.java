package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODErrorObject;

import org.json.JSONObject;

/**
 * Zoho One Exception to send error information about Zoho One operations
 * 
 *
 */
public class ZohoOneException extends Exception {
	/**
	 * Keep this value fixed so serialized instances stay readable across builds of this class.
	 * Change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 6301230691769854787L;
	/**
	 * Every constructor assigns this, so the getters below never see it as null. The code,
	 * message, field name, help link, properties and custom code are all held here.
	 */
	private ZODErrorObject errorObject;
	/**
	 * This is held only on the exception and is never passed to errorObject. So getMessage never
	 * shows it.
	 */
	private Object errorInfo;
	/**
	 * Error codes defined in Zoho One platform
	 *
	 */
	public static enum ErrorCode {
		/**
		 * Unauthorized request
		 */
		UNAUTHORIZED, 
		/**
		 * Not Authorized / Permission denied 
		 */
		FORBIDDEN, 
		/**
		 * INVALID Request data
		 */
		INVALID_REQUST_DATA, 
		/**
		 * Any error occured other than API functionality
		 */
		UNKNOWN_ERROR, 
		/**
		 * Invalid response from Zoho One API
		 */
		INVALID_API_RESPONSE, 
		/**
		 * Invalid value to the API call request
		 */
		INVALID_VALUE, 
		/**
		 * Unsupported operations for Zoho One platform
		 */
		UNSUPPORTED_OPERATION, 
		/**
		 * License plan error
		 */
		LICENSE_PLAN_ERROR, 
		/**
		 * Exceed in allowed limit of total resources count in a service
		 */
		RESOURCE_THRESHOLD_LIMIT_EXCEEDED, 
		/**
		 * Member already exists
		 */
		MEMBER_ALREADY_EXIST,
		/**
		 * More than allowed members added to a service
		 */
		MORE_THAN_ALLOWED_MEMBERS,
		/**
		 * A service admin is required in the organisation
		 */
		ADMIN_REQUIRED, 
		/**
		 * Conflict member in the user
		 */
		CONFLICT_MEMBER, 
		/**
		 * Conflict reporting to attribute
		 */
		CONFLICT_REPORTING_TO, 
		/**
		 * Duplicate EmpId in same organisation
		 */
		DUPLICATE_EMP_ID, 
		/**
		 * More than allowed accounts added to a organisation
		 */
		MORE_THAN_ALLOWED_ACCOUNTS,
		/**
		 * More than allowed owned accounts added to a organisation
		 */
		MORE_THAN_ALLOWED_OWNED_ACCOUNTS, 
		/**
		 * Member already present as client user
		 */
		MEMBER_ALREADY_PRESENT_AS_CLIENT_USER, 
		/**
		 * Member alreay present as developer in that organisation
		 */
		MEMBER_ALREADY_PRESENT_AS_DEVELOPER, 
		/**
		 * Domain already exists
		 */
		DOMAIN_ALREADY_EXIST,
		/**
		 * Invalid domain
		 */
		INVALID_DOMAIN, 
		/**
		 * Domain update is not allowed
		 */
		DOMAIN_UPDATE_NOT_ALLOWED, 
		/**
		 * Conflict in bundle
		 */
		BUNDLE_CONFLICT, 
		/**
		 * Service account already available for the organisation
		 */
		ACCOUNT_AVAILABLE_FOR_ORG,
		/**
		 * Invalid ZS key
		 */
		INVALID_ZSKEY,
		/**
		 * ZS Key expired
		 */
		ZSKEY_EXPIRED;
	}

	public ZohoOneException(ErrorCode errorCode) {
		errorObject = new ZODErrorObject(errorCode);
	}

	public ZohoOneException(ErrorCode errorCode, String errorMessage) {
		errorObject = new ZODErrorObject(errorCode);
		errorObject.setErrorMessage(errorMessage);
	}

	/**
	 * To get more error information
	 * @return Error information which caused the exception
	 */
	public Object getErrorInfo() {
		return errorInfo;
	}

	/**
	 * Set error information which caused the exception
	 * @param errorInfo {@link Object}
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException setErrorInfo(Object errorInfo) {
		this.errorInfo = errorInfo;
		return this;
	}

	/**
	 * The cause is kept for getCause and stack traces. However, the overridden getMessage never
	 * includes the cause's text.
	 */
	public ZohoOneException(ErrorCode errorCode, Throwable t) {
		super(t);
		errorObject = new ZODErrorObject(errorCode);
	}

	/**
	 * Error code of the exception
	 * @return
	 */
	public ErrorCode getErrorCode() {
		return errorObject.getErrorCode();
	}

	/**
	 * Error message of the exception
	 * @return
	 */
	public String getErrorMessage() {
		return errorObject.getErrorMessage();
	}

	/**
	 * To set error message of the exception
	 * @param errorMessage {@link String} message
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException setErrorMessage(String errorMessage) {
		// This returns this, so setters can be chained after construction.
		errorObject.setErrorMessage(errorMessage);
		return this;
	}

	/**
	 * To set field name in error message
	 * @param fieldName {@link String} name of the field exception occured
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException setFieldName(String fieldName) {
		errorObject.setFieldName(fieldName);
		return this;
	}

	/**
	 * Get field name from the error message
	 * @return fieldName {@link String} field name
	 */
	public String getFieldName() {
		return errorObject.getFieldName();
	}

	/**
	 * Set help link for the exception
	 * @param helpLink {@link String}
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException setHelpLink(String helpLink) {
		errorObject.setHelpLink(helpLink);
		return this;
	}

	/**
	 * Get help link for the exception
	 * @return helpLink {@link String}
	 */
	public String getHelpLink() {
		return errorObject.getHelpLink();
	}
	
	/**
	 * Add additional property to Error Message
	 * @param propertyName - Name of the property
	 * @param propertyValue - Value of the property
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException addProperty(String propertyName, Object propertyValue) {
		errorObject.addProperty(propertyName, propertyValue);
		return this;
	}
	
	/**
	 * To remove an additional property from the exception error message
	 * @param propertyName - Name of the property 
	 * @return {@link Boolean} Always returns true
	 */
	public boolean removeProperty(String propertyName) {
		// This always returns true, whether or not the property was present.
		errorObject.removeProperty(propertyName);
		return true;
	}
	
	/**
	 * Set custom error code
	 * @param customErrorCode
	 * @return {@link ZohoOneException}
	 */
	public ZohoOneException setCustomErrorCode(String customErrorCode) {
		errorObject.setCustomErrorCode(customErrorCode);
		return this;
	}
	
	/**
	 * Get custom error code, if the custom error code is present
	 * @return {@link String} customErrorCode
	 */
	public String getCustomErrorCode() {
		return errorObject.getCustomErrorCode();
	}
	
	/**
	 * This returns the held object, not a copy. Changes made through it show up in this
	 * exception's getMessage and toJSONObject.
	 */
	public ZODErrorObject toErrorObject() {
		return errorObject;
	}
	
	public JSONObject toJSONObject() {
		return errorObject.toJSONObject();
	}

	@Override
	public String getMessage() {
		// For FORBIDDEN with message "x" and custom code "C1", this gives "ZohoOneException:
		// FORBIDDEN: x, customErrorCode : C1". When the message or custom code is null, that part
		// is left out, e.g. "ZohoOneException: FORBIDDEN".
		return "ZohoOneException: " + this.errorObject.getErrorCode().name()
				+ (this.errorObject.getErrorMessage() != null ? ": " + this.errorObject.getErrorMessage() : "") + 
				(this.errorObject.getCustomErrorCode() != null ? ", customErrorCode : " + this.errorObject.getCustomErrorCode() : "");//No I18N
	}

	@Override
	public String toString() {
		// This adds no class name beyond the literal prefix in getMessage. Logging toString or
		// getMessage therefore prints the same text.
		return this.getMessage();
	}
}
