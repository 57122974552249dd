/*
 * Maps audit categories to the fixed int codes or string prefixes the audit records use, and back.
 * Each nested enum stores its code in its constructor and exposes it through a getter. Two of them
 * also turn a stored code back into a constant: SignInFailedRequestType gives null for an unknown
 * code, while AuditRequestType gives DEFAULT.
 */
package com.zoho.accounts;

public class AccountsAuditConstants
{
	/*
	 * Sign in failed audit.Failure reasons for web,mobile and app password
	 */
	public static enum SignInFailedRequestType
	{
		FAILURE_VIA_WEB_LOGIN(1), 
		FAILURE_VIA_VERIFY_PASSWORD(2), 
		FAILURE_VIA_VERIFY_APPPASSWORD(3),
		/**
		 * Codes jump from 3 to 5, so getInstance(4) finds no constant and returns null.
		 */
		FAILURE_VIA_WEB_RELOGIN(5),
		FAILURE_VIA_MOBILE_RELOGIN(6),
		FAILURE_VIA_MOBILE_LOGIN(7);

		private int value = -1;

		private SignInFailedRequestType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
		public boolean isRelogin()
		{
			// Only the two relogin constants, codes 5 and 6, count as relogins; for example,
			// FAILURE_VIA_MOBILE_LOGIN (7) returns false.
			return (value==FAILURE_VIA_WEB_RELOGIN.value || value==FAILURE_VIA_MOBILE_RELOGIN.value) ? true : false;
		}
		public static SignInFailedRequestType getInstance(int type)
		{
			// A code of -1 returns null without scanning the constants. Any other unmatched code,
			// such as 0 or 4, also falls through to null.
			if(type!=-1){
				for (SignInFailedRequestType error : SignInFailedRequestType.values())
				{
					if (type == error.getValue())
					{
						return error;
					}
				}
			}
			return null;
		}
	}
	
	public static enum AuditRequestType
	{
		DEFAULT(-1),
		IS_SERVER(0),
		IS_AGENT(1),
		;
		int type = -1;

		private AuditRequestType(int type)
		{
			this.type = type;
		}
		
		public int getType()
		{
			return type;
		}
		
		/**
		 * Unlike SignInFailedRequestType.getInstance, an unmatched code never yields null:
		 * getRequestType(5) returns DEFAULT, and getRequestType(-1) also returns DEFAULT because
		 * that is DEFAULT's own code.
		 */
		public static AuditRequestType getRequestType(int type)
		{
			for(AuditRequestType t:AuditRequestType.values())
			{
				if(type==t.getType())
				{
					return t;
				}
			}
			return DEFAULT;
		}
	}
	
	public static enum TicketType
	{
		COOKIE_TICKET(0),
		APT_TICKET(1);
		int value=0;
		private TicketType(int value){
			this.value=value;
		}
		public int getType(){
			return value;
		}
	}
	
	public final static String AUDIT_TOKEN_DIGEST = "audit_token_digest";
	
	public static enum ResourceType
	{
		/**
		 * Each category lists the lowercase resource names that belong to it. getValues hands back
		 * this same array rather than a copy, so a change made through it is seen by every caller.
		 */
		PROFILE(new String[]{"user","address","userextendedinfo","password","location","designation"}),
		GROUP(new String[]{"groupmember"}),
		ORGINFO(new String[]{"domain"}),
		SECURITY(new String[]{"authdomain","authdomainsignup","authsecret","saml","authorizedip","passwordpolicy","userdomain","authdomainpolicy","mfapolicy","jwtconfiguration","whitelistedclients"});
		String[] val;
		ResourceType(String[] val){
			this.val=val;
		}
		public String[] getValues(){
			return val;
		}
	}
	
	/*
	*Feature statistics audit types
	*/
	public static enum FeatureStatisticsAudit
	{
		AccountRecoveryAudit(1),
		SignupFailureAudit(2),
		SignupSuccessAudit(3),
		AMFAAudit(4)
		;
																												
		private int type;

		private FeatureStatisticsAudit(
				int type)
		{
			this.type = type;
		}
		public int getAsInt()
		{
			return type;
		}
	}
	
	public static enum AuditSignupType
	{
		SIGN_UP(1),
		INVITATION(2),
		FEDERATED_SIGNUP(3),
		SERVICEORG_INVITATION(4),
		ORGUSER_INVITATION(5),
		GROUP_INVITATION(6);

		private int signupType = 0;
		private AuditSignupType(int signupType)
		{
			this.signupType = signupType;
		}
		public int getValue()
		{
			return signupType;
		}
	}
	
	public static enum SuspiciousCause
	{
		LOCATION(0),
		USERAGENT(1);
		
		private int susType = -1;
		private SuspiciousCause(int susType)
		{
			this.susType = susType;
		}
		public int getValue()
		{
			return susType;
		}
	}
	
	public static enum CloseAuditOperation
	{
		ACCOUNT_CLOSE(0),
		EMAIL_DELETE(1),
		MOBILE_DELETE(2),
		SCREEN_NAME_DELETE(3),
		MOBILE_SCREEN_NAME_DELETE(4)
		;
		
		private int value;
		private CloseAuditOperation(int val)
		{
			this.value=val;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	public static enum SigninRequestType {
		NONE(0),
		PRIMARYAUTH(1),
		SECONDARYAUTH(2);
		/**
		 * These two int constants record whether a request was initiated or verified. They are
		 * separate from the NONE/PRIMARYAUTH/SECONDARYAUTH codes, which also start at 0.
		 */
		public static final int REQ_INITIATED = 0;
		public static final int REQ_VERIFIED = 1;
		
		 private int requestType;
		 
		 private SigninRequestType(int requestType) {
			 this.requestType = requestType;
		 }
		 public int getType() {
			 return requestType;
		 }
	}
	
	public static enum NotificationAlertType {
		/**
		 * The prefix is the short string stored for each alert type: "ua" for user audits and "ra"
		 * for resource audits.
		 */
		UserAudit("ua"),
		ResourceAudit("ra")
		;
		private String autoIdPrefix;
		
		private NotificationAlertType(String autoIdPrefix) {
			this.autoIdPrefix = autoIdPrefix;
		}

		public String getPrefix() {
			return autoIdPrefix;
		}
	}

}
