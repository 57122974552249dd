/*
 * Represents failures as an exception that pairs a code from the nested IAMErrorCode catalogue
 * with a description and optional extra info, and renders them as one colon-separated message.
 * Callers build it either from a code string or from an enum constant. A code string is looked up
 * by constant name and may match nothing. Each constructor passes the constant, which is null for
 * an unmatched string, to ResourceException, sometimes together with a description, service name
 * or cause, and keeps its own copies of the code string and description. getMessage later joins
 * the code, the inherited error message or the stored description, and the info text.
 * getErrorCodeObj substitutes Z101 whenever IAMUtil.isValid rejects the stored constant.
 */
package com.adventnet.iam;

import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends ResourceException, which holds the ErrorCode object returned by getErrorCodeObj and
 * supplies the hasErrorMessage and getErrorMessage calls used in getMessage; this class adds three
 * string fields that its getters and getMessage read back.
 */
public class IAMException extends ResourceException {

	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8083478754820810067L;
	/**
	 * Used only by the nested enum's name lookup, which logs failed lookups through it at FINE
	 * level.
	 */
	private static final Logger LOGGER = Logger.getLogger(IAMException.class.getName());

	/**
	 * Code string exactly as the caller gave it, or the constant's name; it is kept even when the
	 * string matches no constant, so getErrorCode and getMessage still report what the caller
	 * passed.
	 */
	private String errorCode;
	/**
	 * Text getMessage uses when no inherited error message exists. Depending on the constructor it
	 * is the caller's text, the caller's text with colons turned into hyphens, the constant's
	 * catalogue description, or a fallback sentence for unknown codes.
	 */
	private String errorDesc;
	/**
	 * Optional last field of getMessage; only the two constructors with an info parameter set it,
	 * and while it stays null the message has three colon-separated parts instead of four.
	 */
	private String info=null;

	/**
	 * Resolves the string by exact constant name; a string that names no constant, such as the
	 * lowercase "u101", or null, gives the superclass a null constant instead of throwing.
	 */
	public IAMException(String errorCode) {
		// The static lookup can run inside the super call's argument list because it touches no
		// instance state.
		super(IAMErrorCode.getErrorCode(errorCode));
		this.errorCode = errorCode;
		// Reads the superclass accessor directly rather than the override below, so the null test
		// sees the constant actually stored and not the Z101 substitute. For "U101" the
		// description becomes "No such User"; for "X999" it becomes the fallback sentence ending
		// in "errorCodeX999", with no space before the code.
		this.errorDesc = (super.getErrorCodeObj() != null) ? super.getErrorCodeObj().getDescription() : "No description Available for the specific errorCode"+errorCode;
	}

	/**
	 * Keeps the caller's description unchanged, colons included, and never consults the catalogue;
	 * with an unmatched code string the superclass gets a null constant while errorCode still
	 * holds the given string.
	 */
	public IAMException(String errorCode, String errorDesc) {
		super(IAMErrorCode.getErrorCode(errorCode), errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
	/**
	 * Same resolution as the two-argument string form, plus the info text that getMessage appends
	 * after a final colon.
	 */
	public IAMException(String errorCode, String errorDesc,String info) {
		super(IAMErrorCode.getErrorCode(errorCode), errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
		this.info=info;
	}

	/**
	 * Returns the stored string, not a fresh lookup: for constant-based constructors it equals the
	 * constant's name, and for string-based ones it is whatever the caller passed, matched or not.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Joins the prefix, the code, then either the inherited error message or the stored
	 * description, then info when present. Example: code U101, no inherited message, description
	 * "No such User" and info "id=7" yield "IAMError:U101:No such User:id=7".
	 */
	@Override
	public String getMessage() {
		// Both branches build the same first three fields; the null test only decides whether a
		// fourth field, info, follows.
		if (info!=null) {
			// Only the inherited message text is rewritten here, and replaceAll treats the colon
			// as a plain character, so "a:b" becomes "a-b"; the stored description and info are
			// appended as they are.
			return "IAMError:" + errorCode + ":" + ( hasErrorMessage() ? getErrorMessage().replaceAll(":","-") : errorDesc )+":"+info;
		}
		else{
			// Without info the message ends after the text field, for example "IAMError:S101:No
			// such Service" when no inherited message exists.
			return "IAMError:" + errorCode + ":" + ( hasErrorMessage() ? getErrorMessage().replaceAll(":","-") : errorDesc );
		}
	}

	/**
	 * Returns the description chosen at construction, which can differ from the text in getMessage
	 * when an inherited error message is present.
	 */
	public String getErrorDescription() {
		return errorDesc;
	}
	/**
	 * Null unless a constructor with an info parameter supplied it.
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * Code string and description both come from the catalogue entry, so A103 gives "A103" and
	 * "Access Denied". A null constant cannot be used, because the dereference below throws
	 * NullPointerException if the superclass call has not already failed.
	 */
	public IAMException(IAMErrorCode errorCode) {
		super(errorCode);
		this.errorCode = errorCode.getErrorCode();
		this.errorDesc = errorCode.getDescription();
	}

	/**
	 * The only constructor that both falls back to the catalogue text for a null description and
	 * turns colons in a supplied one into hyphens. "bad:value" is stored as "bad-value", while the
	 * superclass still receives the original text.
	 */
	public IAMException(IAMErrorCode errorCode, String errorDesc) {
		super(errorCode, errorDesc);
		this.errorCode = errorCode.getErrorCode();
		this.errorDesc = errorDesc != null ? errorDesc.replaceAll(":", "-") : errorCode.getDescription();
	}

	/**
	 * Passes a service name through to the superclass. Unlike the two-argument constant form, it
	 * keeps a supplied description with its colons; a null one falls back to the catalogue text.
	 */
	public IAMException(String serviceName, IAMErrorCode errorCode, String errorDesc){
	    super(serviceName,errorCode, errorDesc);
	    this.errorCode = errorCode.getErrorCode();
	    this.errorDesc = errorDesc != null ? errorDesc : errorCode.getDescription();
	}

	/**
	 * Service-name form that also records info for the last field of getMessage.
	 */
	public IAMException(String serviceName, IAMErrorCode errorCode, String errorDesc, String info){
	    super(serviceName,errorCode, errorDesc);
	    this.errorCode = errorCode.getErrorCode();
	    this.errorDesc = errorDesc != null ? errorDesc : errorCode.getDescription();
	    this.info=info;
	}

	/**
	 * Wraps a cause. The description is read from the inherited getErrorMessage after the
	 * superclass has taken the throwable, with colons replaced. getErrorMessage must return
	 * non-null text here, because calling replaceAll on null throws NullPointerException.
	 */
	public IAMException(IAMErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
		this.errorCode = errorCode.getErrorCode();
		this.errorDesc = getErrorMessage().replaceAll(":", "-");
	}

	/**
	 * Each constant's name is the code string, its first argument the readable description, and an
	 * optional second argument an HTTP status. Identity is by name: renaming a constant changes
	 * the code in every message and breaks string lookups of the old name, while moving one only
	 * changes ordinal() and values() order. Descriptions are not unique (O114 and O126 share text,
	 * as do G102 and G136), so a description cannot be mapped back to a single code.
	 */
	public enum IAMErrorCode implements ErrorCode {
		/**
		 * Entries are grouped by name prefix, but numbers within a group need not be contiguous or
		 * ascending, and no lookup depends on that order.
		 */
		S101("No such Service"),
		U101("No such User"),
		U102("No such Email ID"),
		U103("Invalid user name"),
		U104("Invalid Email ID"),
		U105("User name already taken"),
		U106("Email address already registered"),
		U107("Invalid user object specifed"),
		U108("Invalid ticket"),
		U109("Invalid User IDs list"),
		U110("Invalid Password"),
		U111("Remote Account Creation failed"),
		U112("@zoho.com mail id cannot be added"),
		/**
		 * Sits between U112 and U113; since resolution uses the name, only this constant's ordinal
		 * reflects that position.
		 */
		U131("+ character cannot be in email id"),
		U113("Either username or email address is mandatory for registration"),
		U114("Primary email address/mobile number change is not allowed."),
		U115("Secondary email address addition is not allowed."),
		/**
		 * Deprecated constants stay resolvable: getErrorCode("U116") still returns this entry, and
		 * the annotation only causes compiler warnings where the constant is named in source.
		 */
		@Deprecated U116("Invalid mobile number"),
		U117("Invalid mobile verification code."),
		U118("Mobile number already exist"),
		U119("fullName change is not allowed."),
		U120("User is not active."),
		U121("Account registration is not confirmed."),
		U122("Invalid input threshold"),
		U123("Updating User does not belong to the same organization"),
		U124("User has paid subscription"),
		U125("Operation not supported for the identity provider"),
		U126("Domain not confirmed for assign Org."),
		U127("User account is closed"),
		U128("Invalid IAM Format Mobile/mobile number"),
		U129("limit exceeded for mobile number"),
		U130("Signup with this domain is restricted by domain admin"),
		U132("Mobile number linked to too many accounts"),
		U133("Primary Email should not contain Org domain"),
		U134("Account registration is confirmed."),
		U135("verification code Expired"),
		U136("invalid session"),
		U137("Invalid request"),
		U138("Mobile screen name already exist"),
		U139("Error during setting user expiry"),
		U140("Cannot delete primary Email"),
		U141("Third Party Signin Not Allowed"),
		U142("Blocked email Domain"),
		U143("Operation Not allowed for current user role"),
		U144("OpenId Email Conflict"),
		U145("closed/spam/dcmigrated user"),
		U146("timezone change is not allowed."),
		U147("invalid verification code"),
		U148("User Maximum Email Transactions Limit Reached"),
		U149("Manager ZUID not present in the Org"),
		U150("No Such Designation Present in Org"),
		U151("Blocking calls due as password failure limit exceeded"),
		U152("User is not active in the service"),
		U153("Not allowed to delete verified user account"),
	    U154("Not found requested Email-id"),
		U155("Not allowed to delete org user account"),
		U156("Invalid user role"),
	    U157("Invalid User TFAStatus"),
		U158("Invalid email or mobile number"),
	    U159("Not found user DesignationId"),
	    U160("Invalid Language code or Invalid Language code with variant"),
	    U161("Invalid ZUID"),
	    U162("Blocked org Domain signup in other DC"),
	    U163("Current Password is incorrect"),
	    U164("Password not allowed when CustomSSO enabled"),
	    U165("Invalid Timezone value"),
	    U166("Invalid ZID range"),
	    U167("Email is not verified"),
	    U168("Inactive Mailclient User"),
	    U169("User not allowed to authenticate via this mode"),
	    U170("User account already exists"),
	    U171("Magic link signin not allowed"),
	    U172("Unapproved User"),
	    U173("Cannot delete user as clone account exist"),
	    U174("User does not have an email"),
		/**
		 * Some descriptions repeat across prefixes, for example O116 and OP103, so callers that
		 * must tell such cases apart have to compare codes, not text.
		 */
		O101("No such organization"),
		O102("Invalid organization name"),
		O103("Organization name already exists"),
		O104("Invalid domain name specified"),
		O105("Domain name already exists"),
		O106("No moderators specified"),
		O107("Invalid location name"),
		O108("No such location"),
		O109("Invalid location object"),
		O110("Location already exists"),
		O111("Organization is null"),
		O112("Cannot delete contact person"),
		O113("The user already belongs to an organization"),
		O114("Invited organization is and current organization are same"),
		O115("Exception while adding the default org policies"),
		O116("Cannot add user - Max limit exceeded"),
		O117("Invalid Org screen name"),
		O118("Invalid Org Invitation URL. Please ask your administrator to resend the Invitation."),
		O119("Parent Domain doesnot Exist."),
		O120("Number of  child Orgs More than allowed limit. Decrease limit or redefine search string."),
		O121("Invalid Organization ID given"),
		O122("Invalid certificate"),
		O123("Organization is not active"),
		O124("Organization has paid services"),
		O125("No policies found for the zoid and domain name"),
		/**
		 * Same description as O114 word for word; the two differ only in name and ordinal.
		 */
		O126("Invited organization is and current organization are same"),
		O127("Domain hosted with Zoho"),
		O128("Organization has bundled services"),
		O129("Cannot update max users more than 2000"),
		O130("Invalid policykey for OrgPolicy"),
		O131("Cannot dissociate user, OrgDomain is verified"),
		O132("Cannot dissociate user, User member in non Auto Sync AppAccount"),
		O133("Invalid Value passed to org policy"),
		O134("No such domain"),
		O135("Email-id domain is not verified under the requested user's org"),
		O136("Idle days allowed policy value should be greater than 5"),
		O137("Registered By Zoho upgrade not allowed via this API"),
		O138("Not an Org Account"),
		O139("Given user location not present in Org location"),
		O140("Unapproved users limit exceeded."),
		O141("Invalid Value passed to authdomain policy"),
		O142("MultiDC orgpolicy not enabled for this account"),
		O143("Invalid Authdomain order"),
		O144("Cannot add max users limit less than Org users count"),
		O145("No such Auth Domain exists"),
		O146("Cannot close org as clone account exist for one or more user(s)"),
		/**
		 * Several entries here repeat U-group descriptions (OP106 and U119, OP107 and U114, OP108
		 * and U115); their getMessage output differs only in the code field.
		 */
		OP101("Number of allowed domains exceeded the limit."),
		OP102("Parent domain doesnot exist."),
		OP103("Cannot add user - Max limit exceeded"),
		OP104("Cannot invite user - Max limit exceeded"),
	    OP105("Number of child account exceeded the limit"),
	    OP106("fullName change is not allowed."),
	    OP107("Primary email address/mobile number change is not allowed."),
	    OP108("Secondary email address addition is not allowed."),
	    OP109("Number of allowed alias exceeded the limit."),
		OP110("Cannot invite user - The user already rejected the invitation"),
		OP111("Cannot invite user - The maximum re-invite limit reached for the user"),
	    OP112("This domain restricted by Org admin"),
	    OP113("The Domain in the Email Address is not allowed by Org Admin"),
	    OP114("Photo view permission change not allowed"),
	    OP115("Org policy does not allow to change password"),
	    OP116("Mobile number addition restricted"),
	    OP117("Mobile number change restricted"),
	    OP118("Cannot re-invite user - The user already accepted the invitation"),
	    OP119("Display name change is not allowed"),
	    OP120("Add User to Org Restricted"),
		OP121("SMS usage restricted by Org Policy"),
		OP122("Org policy does not allow to update admin role"),
		G101("No such group"),
		G102("Invalid group name"),
		G103("Group name already exists"),
		G104("Invalid group object"),
		G105("Group member already exists"),
		G106("No such member"),
		G107("No members specified"),
		G108("the user is not a moderator / owner of the group"),
		G109("No moderators specified"),
		G110("the user is not the owner of the group"),
		G111("Exception occured while adding the group"),
		G112("Exception occured while deleting the group"),
		G113("Org policy doesn't support creating the group"),
		G114("Group password doesn't set yet"),
		G115("Cannot create the group - Max limit exceeded"),
		G116("Cannot add/invite members to group - Max limit exceeded"),
		G117("Group Type should not be IAM"),
		G118("Unsupported Group Type"),
		G119("Sub group should be of same org as parent grp"),
		G120("Sub Groups not allowed for Personal group"),
	    G121("Direct SubGroup limit exceeded"),
	    G122("Direct ParentGroup limit exceeded"),
	    G123("All SubGroups Limit Exceeded"),
	    G124("All ParentGroups Limit Exceeded"),
	    G125("Cannot add as a sub group since it is already a parent of the child group"),
	    G126("Exception occured while adding the group member"),
	    G127("Group moderator is part of more than allowed groups"),
	    G128("All the Group members are part of more than allowed groups"),
	    G129("Cannot add Group as a Member"),
	    G130("In org group, member should be of same org"),
	    G131("Group is inactive"),
	    G132("Invited user zuid mismatch with accepting user zuid"),
	    G133("Given Group ID does not belong to the given Org ID"),
	    G134("Service Sync is disabled for the Group"),
	    G135("Invalid Service Resource Id"),
	    /**
	     * Same description as G102.
	     */
	    G136("Invalid group name"),
	    G137("Group is closed"),
		G138("GroupExposure cannot be passed as null"),
		G139("Inactive User cannot create a group"),
		G140("Unconfirmed User cannot create Group. User either should have confirmed Primary email or the User's Mobile Screen name should be confirmed for login"),
		G141("Neither the Primary Email is confirmed for the inviting user nor the User's Mobile Screen name confirmed for login"),
		G142("Org policy doesn't support deleting the group"),
		G143("Incompatable Comparator passed"),
		G144("Group Name length exceeded"),
		G145("Atleast one confirmed mail is mandatory to invite Users to Group"),
		G146("Unconfirmed/Inactive User cannot perform operations on Groups"),
		D101("A member can be a part of only one department"),
		D102("Personal groups not allowed for Department grouptype"),
		D103("Both should be of department group type"),
		D104("Department not found in hierarchy"),
		D105("Number of department levels limit exceeded"),
		D106("Invalid Department ID"),
		D107("Dept ID is of different Org"),
		D108("A sub department can have only one parent"),
		D109("Personal groups not allowed for External grouptype"),
		EG101("Group Member Addition Not Allowed for External Groups"),
		EG102("External Group Type Not Allowed to be Changed"),
		C101("Invalid contact name"),
		C102("Contact name already exists"),
		C103("Invalid category name"),
		C104("Category name already exists"),
		C105("Invalid format"),
		C106("No such category"),
		C107("Default category cannot be deleted"),
		C108("No such contact"),
		C109("Contact already exists"),
		E100("Encryption Exception"),
		E101("Decryption Exception"),
		P100("Photo Exception"),
		P101("Image type is not supported"),
		P102("Not able to read the image"),
		P103("Image is null"),
		P104("Photo too large to upload"),
		P105("Unauthorized to change photo"),
		/**
		 * Z101 doubles as the substitute that getErrorCodeObj returns when IAMUtil.isValid rejects
		 * the stored constant.
		 */
		Z101("General Exception"),
		Z102("Duplicate Value"),
		Z103("Invalid paramater passed"),
		Z104("Entity exists in different region/DC"),
		Z105("Invalid certificate"),
		Z106("Invalid Key"),
		Z107("Invalid key size"),
		Z112("Resource Exists in another Data Center"),
		Z113("User Temporary Authentication failed "),
		Z114("Invalid Request Method For Re-Auth"),
		Z115("Current User not available For Re-Auth"),
		Z116("Domain Restricted in this region by admin"),
		Z117("UnAuthorised request"),
		Z118("UnAuthenticated request"),
		Z119("Authentication Failed"),
		Z120("Invalid Zid returned from Handler"),
		Z121("Invalid usage of API"),
		Z122("Server Connection Error"),
		Z123("Invalid response from CrossDC"),
		Z221("User device null for the device token"),
		Z222("Signature header null"),
		Z223("Nonce time exceeded Device-Auth"),
		Z224("Invalid reauth configuration"),
		Z225("User logged out because of threshold exceeded while reauth"),
		Z226("User force logout due to reauth denied."),
		Z227("Invalid AddressType"),
		Z228("Invalid configuration"),
		Z229("Accounts DataObject is not available for current handler info"),
		Z230("Current Token Not Supported for given action "),
		Z231("Unable to modify read-only resource"),
		Z232("No such enum field"),
		Z233("Invalid Input"),
		/**
		 * Names need not follow the letters-plus-digits pattern. getErrorCode returns the full
		 * name "AGENT_CACHE_MISS_404"; the trailing digits belong to the name and are not an HTTP
		 * status, which stays -1 because no second argument is given.
		 */
		AGENT_CACHE_MISS_404("Go to server for fetching the data"),
		PP100("Password policy exception"),
		PP101("Password length is less than minimum password length"),
		PP102("Password should be alpha numeric"),
		PP103("Password present in the password history"),
		PP104("Password is same as loginname"),
		PP105("Password expired"),
		PP106("Password length is greater than maximum password length"),
		PP107("Special characters in password is less than the required length"),
		PP108("Numeric characters in password is less than the required length"),
		PP109("Password should be in mixed case"),
		PP110("Password should not contain dictionary word"),
		PP111("Password should not contain sequential characters"),
		PP112("Password Confirmation token expired"),
		PP113("Password should not contain continuous characters"),
		PP114("Invalid User for reauthentication. Ie loggedin User and reauthenticted users are different"),
		PP115("Password has previously appeared in a data breach"),
		PP116("Current password age not expired"),
		PP117("Password age need to be lesser than password expiry time"),
		PP118("Password minimum age is greater than allowed value"),
		PP119("Password minimum continous characters length value should be 0 or more than 1"),
		PP120("Password minimum sequential characters length value should be 0 or more than 1"),
		PP121("Password minimum length to ignore checks is lesser than allowed value"),
		MFA101("Invalid MFA mode specified"),
		MFA102("MFA modes specified are no longer available"),
		MFA103("MFA Policy Not Configured"),
		SIGNUP101("Signup not allowed"),
		SIGNUP102("Terms and condition not accepted"),
		TS500("Error in Requesting status to TelesignApi"),
		TS501("Error in requesting Phone Identity to TelesignApi"),
		TS502("Error in sending verification call to TelesignApi"),
		HIP01("Image text not entered properly"),
		ACL01("API Access Denied for current user role"),
		ACL02("API Access Denied for the APIKEY"),
		ACL03("API Access Denied for current service"),
		ACL04("API Access Denied for current service systemcall"),
		ACL05("API Access Denied for current service invalid orgtype usage"),
		ACL06("Organisation Not Allowed to Use this operation"),
		ODM01("Org Domain Yet To be Verified"),
		ODM02("Unverified Domain access Restricted"),
		ODM03("No such Email-id domain under the requested user's org"),
		ODM04("No Primary Org Domain found under account"),
		ZP101("Partner Domain is not active"),
		ZP102("Not a Partner Account"),
		ZP103("Not a Distributor Account"),
		ZP104("Invalid Relation between zids"),
		ZP105("ZID should be of same orgType"),
		ZP106("Cannot add Distributor org as customer"),
		ZP107("Cannot add Partner org as customer"),
		/**
		 * For T101 and T102 the description is an uppercase token rather than a sentence, so
		 * getMessage prints, for example, "IAMError:T101:INVALID_TICKET".
		 */
		T101("INVALID_TICKET"),
		T102("IP_NOT_ALLOWED"),
		T103("Maximum concurrent user tickets limit exceeded"),
	    T104("Suspicious Params Mismatch, need to relogin"),
		IP101("Invalid IP Specified"),
		IP102("Invalid start IP range"),
		IP103("IP address already exists"),
		IP104("Internal IP address not allowed"),
		IP105("Org policy does not allow to configure user IP"),
		IP106("Invalid IP Id"),
		IP107("Org policy requires user to have allowed IP restriction for Mail client"),
		IP108("User Not Allowed to Configure IP for Third Party Clients"),
		ST101("Stateless signature error"),
		ST102("Signature creation failed"),
		ST103("Signature verification failed"),
		ST104("Validity time exceeded the max stateless cookie validity"),
		F099("Facebook exception"),
		F100("Twitter Exception"),
		F101("Slack Exception"),
		F102("Facebook session key expired"),
		F302("Facebook Access Denied Error"),
		F400("Facebook oauth verification error"),
		F401("Federated SignUp not allowed on associate request"),
		API109("Resource not found"),
		API118("Invalid username or password"),
		API119("Invalid Api Response"),
		AS100("SPAM attack"),
		AS101("Possibility of SPAM attack"),
		AS102("Unknown"),
		AS103("Spam Domain"),
		AS105("Spam User Signup blocked at handler"),
        AS106("Country code blocked. Blocked SMS"),
		AS107("User marked as SPAM. Blocked SMS "),
        AS108("ZUID or Mobile SMS Limit Exceeded. Blocked SMS "),
        AS109("Unverified Country code limit exceeded in Signup. Blocked SMS"),
		AS110("User Attempting SMS transaction from a different location. Blocked SMS"),
		AS111("Marked spam from PhoneId / Score . Blocked SMS"),
		AS112("PhoneId risk score for the user is high. Blocked user from sending SMS/voicecall transaction."),
		AS113("IP check failed for Mobile number"),
		AS114("Call operation not allowed for phoneType"),
		AS115("Maximum number of emails limit reached. Try again later."),
		DR101("Write operation not allowed"),
		SU101("Unable to connect to iam server"),
		PH105("Invalid Phone Number"),
		PH106("Phone Number is not verified"),
		PH107("Invalid User"),
		PH108("An account already exists for this mobile number"),
		PH109("Invalid Phone Identity response"),
		TFA100("TFA Policy not allowed. Org / User disabled this option."),
		TFA101("App password already exists with this key label"),
		TFA102("Two Factor Authentication is enabled"),
	    TFA103("App Password Limit Exceeded"),
	    TFA104("TFA not enabled for this account"),
		TFA105("Mobile already exist in new organization"),
		TFA106("Mobile already configured for Two Factor Authentication"),
		TFA107("Same App password already exists"),
        TFA108("Recovery codes not allowed in Org Policy"),
        TFA109("TFA modes not configured for this account"),
		API100("Agent Apis are temporarily blocked"),
		API101("Agent Apis are blocked due to allowed threshold limit exceeded"),
		SORG101("Invalid Org Type"),
		SORG102("Given ZSOID is not part of the Org Type"),
		SORG103("Invalid ServiceOrg Member"),
		SORG104("Invalid ServiceOrg Domain"),
		SORG105("Given Domain is not part of the ZSOID"),
		SORG106("User has been part of more than one ServiceOrg"),
		SORG107("Domain is not part of the ServiceOrg"),
		SORG108("No such ServiceOrg"),
		SORG109("Conflicting users for migrating ServiceOrg to Org"),
		SORG110("Invalid ServiceOrg Owner for migrating ServiceOrg to Org"),
		SORG111("ServiceOrg is not active"),
		SORG112("ServiceOrg is not associated with an Org"),
		SORG113("Cannot migrate Personal User to ServiceOrg. Invite the user to Org and proceed"),
		SORG114("Not allowed to add external user into ServiceOrg which is associated with an Org"),
		SORG115("ClosedOrg user is not allowed to collaborate with other Org users"),
		SORG116("ServiceOrg is already associated with an Org"),
		SORG117("Invalid Parent Account"),
		SORG118("Parent AppAccount should be part of same org"),
		SORG119("User must be member of Parent Account"),
		SORG120("ServiceOrg already associated with a Parent Account"),
		SORG121("Not allowed to disassociate Parent Account"),
		SORG122("ServiceOrg not associated with any Parent Account"),
		SORG123("Invalid Parent Account Org type"),
		SORG124("Not Allowed to move to Org"),
		SORG125("Invalid User Type in Parent Account"),
		SORG126("User is not active in Parent Account"),
		SORG127("current service is not allowed to access"),
		SORG128("ServiceorgKYC is not available for the given ORG"),
		SORG129("Invalid User Role"),
		SORG130("Invitation shouldn't be sent for Bundle cases"),
		SORG131("ServiceOrg is already associated with an Partner Org"),
		SORG132("ServiceOrg not associated with any Partner Org"),
		SORG133("ServiceOrg Sync Not supported for passed ZID Type"),
		SORG134("Sync from ZID does not exist"),
		SORG135("Sync from ZID not active"),
		SORG136("ServiceOrg sync already exists"),
		SORG137("ServiceOrg sync not found"),
		SORG138("SericeOrg Temp Access Not enabled"),
		SORG139("User not authorised to be added as Temp User"),
		SORG140("Cannot perform this operation on temp user"),
		SORG141("External AppAccount Creation Failed"),
		SORG142("External Member Addition Failed"),
		SORG143("ServiceOrg member role updation failed"),
		SORG144("ServiceOrg member status updation failed"),
		SORG145("Already associated with another production sorg"),
		SORG146("Cannot associate to a non prodcution sorg"),
		SORG147("Cannot associate production sorg to other sorg"),
		SORG148("API Access Denied, Service Org is not in disabled state."),
		SORG149("No External Resource Found."),
	      SORG150("Invalid Parnter Type"),
	      SORG151("ZID is Already a Super Account"),
	      SORG152("Cannot remove ZID as super account before removing child accounts"),
	      SORG153("Invalid Relation between ZID"),
	      SORG154("Cannot add more than 1 temp member at a time"),
	      SORG155("ServiceOrg does not have email configured"),
		DHE101("Access Denied Email hosted in zoho mail"),
		DHE102("Domain Purchased via ZohoMail"),
		DHE103("Mail Hosting not Disabled"),
		AAP101("Error while setting appcount"),
		CSR101("Invalid CSRF Token"),
		/**
		 * The description repeats the name exactly, so without an inherited message the code
		 * appears twice: "IAMError:CACHE_NOT_INITED:CACHE_NOT_INITED".
		 */
		CACHE_NOT_INITED("CACHE_NOT_INITED"),
		CORG101("Org is already converted to Central Org"),
		CORG102("Only Org SuperAdmin is allowed to convert an Org to Central Org"),
		CORG103("Org has more users to identify conflicts on user's thread"),
		CORG104("User doesn't have permission to associate an AppAccount to Central Org"),
		AA100("Invalid AppName"),
		AA101("User should be in same account"),
		AA102("No Of appAccount exceeded for the Account"),
		AA103("AppAccount Does not Exist"),
		AA104("AppAccount cannot be Updated/Deleted via User"),
		AA105("Invalid Role name/ZARID"),
		AA106("User must be member of Parent AppAccount"),
		AA107("AppAccount already associated with a Parent AppAccount"),
		AA108("Parent AppAccount should be part of same org"),
		AA109("Not allowed to disassociate Parent App Account"),
		AA110("AppAccount not associated with any Parent AppAccount"),
		AA111("Inactive AppAccount"),
		AA112("AppAccount Policy Max limit reached"),
		AA113("AppAccount sync already exist"),
		AA114("AppAccount sync not found"),
		AA115("Invalid Org type passed"),
		AA116("Invalid value passed for AppAccount count"),
		AA117("Invalid Service Type"),
		AA118("Zid should not be GroupId"),
		AA119("Service Not allowed to create appaccount"),
		AA120("User is not part of/active in app account"),
		AA121("Operation not supported"),
		/**
		 * Deprecated like U116 but still returned by name lookups.
		 */
		@Deprecated AA122("Invalid Org ID"),
		AA123("AccountMember does not exist"),
		AA124("AppAccount does not have email configured"),
		AA125("AppAccount already associated to Partner Org"),
		AA126("Current user not found"),
		AA127("Cannot perform this operation on internal configuration"),
		AA128("AppAccount member already exists"),
		TPL001("Template upload not successfull"),
		TPL002("Invalid template ID"),
		TPL003("Invalid Sender Email ID"),
		TPL004("Invalid Reply to Email ID"),
		TPL005("Invalid Subject"),
		TPL006("Invalid template Name"),
		TPL007("Invalid File"),
		TPL008("File size exceeded"),
		TPL009("Template having invalid keys"),
		/**
		 * The A entries are the only constants built with the two-argument constructor, carrying
		 * status 401, 404 or 403. Every other constant gets -1 and reports hasHttpResponseCode()
		 * as false.
		 */
		A101("Unauthorized",401),
		A102("Not found",404),
		A103("Access Denied",403),
		A104("Invalid Authorization header",401),
		A105("Invalid Auth Token",401),
		A106("Invalid Security Answer",401),
		A107("Invalid Username or Password",401),
		A108("Invalid AuthSecret",401),
		A109("AuthSecret Not Allowed",401),
		A110("Invalid Captcha",401),
		A111("Unsupported Auth Type",401),
		OA100("Possible CSRF Attack"),
		OA101("Access Denied Error"),
		OA102("OAuth General Exception"),
		OA103("User Permission Denied"),
		OA104("Signature Validation Failed"),
		OA105("Invalid client Id"),
		OA106("Invalid OAuth scope"),
		OA107("Invalid OAuth Token"),
		OA108("Invalid client Type"),
		OA109("Inactive client"),
		OA110("Client Limit Reached"),
		OA111("Verification Not supported"),
		OA112("ACS key is of different entity"),
		OA113("Client Id does not match the request"),
		OA114("Incative Refresh Token"),
		OA115("Invalid javaScript domain"),
		OA116("Max Access Token limit reached"),
		OA117("Max Refresh token reached"),
		OA118("Max Api token limit reached"),
		OA119("General Error"),
		OA120("Unauthorized Client"),
        OA121("Cross Dc Sync Failed"),
        OA123("Invalid request state"),
		OACS100("Session is already in progress"),
		OACS101("Session id is either expired or invalid"),
		OACS102("Session token and header token do not match"),
		OACS103("Session validity limit exceeded"),
		OACS104("Mobile app client id is required in parameter"),
		PCOA100("Parent AppAccount and child AppAccount do not match"),
		ZSAPI101("Paid subscription API failed"),
		IN159("XSS detected in the given input"),
		SL101("Stateless auth Timelimit exceeded"),
		SL102("Stateless cookie not present"),
	    SAML101("Either IDP mode should be supported or SignIn Url is needed"),
	    SAML102("Invalid SAML app Id"),
	    SAML103("SAML is not configured"),
	    SAML104("SAML App is not enabled"),
	    SAML105("Requested SAML App is not configured for you. Contact your Org Admin"),
	    SAML106("Name ID is not correctly specified. It should be EmailAddress"),
	    SAML107("Enter valid AppName and Algorithm"), 
	    SAML108("Saml App is not present"), 
	    SAML109("Invalid Metadata. Values cannot be parsed"),
	    SAML110("Unable to generate SAMLResponse"),
	    SAML111("Invalid SAML Auth Request"),
		SAML112("Invalid SAML ACS URL"),
		SAML113("Invalid SAML Issuer"),
		SAML114("Invalid Custom Expression Regex"),
		SAML115("Unable to generate IDP MetaData"),
		SP101("Invalid SP User Request"),
		OIDC101("Invalid OIDC app Id"),
		OIDC102("Cannot Delete Primary App"),
		ZCC100("Invalid country code"),
		RA101("Invalid temp authrization."),
		CP101("Client portal Policy value is not support."),
		CP102("Invalid client portal ID."),
		CP103("Invalid Mapping Type for Portal Mapping"),
		CP104("Invalid Value for Portal Mapping"),
		CP105("API Not Allowed in authenticated request"),
		CP106("Invalid template value"),
		CP107("Not part of the portal"),
		CP108("Member not active in the portal"),
		CP109("Allowed limit for configuration exceeded"),
	    CP110("PhoneBridge is not enabled for the portal"),
	    CP111("Service not allowed to update sms template"),
	    CP112("Scheduled Job is not yet completed"),
		CP113("Client portal not mapped to current AppService"),
		CP114("Untrusted domain"),
		CP115("SMS Integration not configured for portal"),
		JR101("Request Not found"),
		JR102("User is not personal user"),
		JR103("Approver is not admin"),
		JR104("Current user not found"),
		JR105("Current user belongs to different org"),
		JR106("Requested Account is personal account"),
		JR107("Current User and Joint Requested user differs"),
		JR108("Request initiated by different ZAAID"),
		AT100("Invalid Token"),
	    AT101("URL Scope not sent"),
	    AT102("Invalid URL Scope"),
	    AT103("Domain Mismatches"),
	    AT104("InActive User"),
	    AT105("Token Expired"),
		TPT100("Monitor Token can't be deleted"),
		L101("License Expected Data type Error"),
		L102("No Of users Exceeds"),
		L103("Attribute key not present in app license "),
		L104("Active Users More than downgrade count"),
		L105("Invalid License value"),
		DPA401("No Data is available for the user"),
		DPA500("Unable to process your request"),
		GI100("Invalid Group Invitation URL"),
		GI101("Group Invitation is expired"),
		GI201("User already marked a response"),
		GI401("User doesn't have permission to invite"),
		CA100("Invalid Close Account RequestId"),
		CA101("Invalid Close Account Handler Type"),
		CA102("Invalid Account Close Type"),
		CA103("Invalid Close Account Handler Response"),
		CA104("Close Account Handler Processing Failed"),
		LA403("Email Id already exist"),
	 	RS101("Not A Valid RESELLER"),
		RS102("API Not Supported for Existing User"),
		JWT101("Invalid JWT"),
		JWT102("Unsupported JWT"),
		JWT103("Invalid time stamp"),
		JWT104("Invalid Issue time"),
		JWT105("Expired JWT"),
		JWT106("Invalid Key to sign/verify token"),
		JWT107("claim type not supported"),
		JWT108("Invalid Signature"),
		JWT109("Subject Claim not present"),
		JWT110("Issuer Claim not present"),
		JWT111("Audience Claim not present"),
		JWT112("Invalid Audience present"),
		JWT113("Request came too early"),
		JWT114("Invalid JKU claim"),
		JWT115("No kid specified"),
		JWT116("UnSupported JWT Encryption"),
		JWT117("Invalid Algorithm"),
		DCM100("Invalid client Id scopes"),
		DCM101("Invalid client Id"),
		DCM102("Invalid client Id property"),
		DCM103("Invalid Ip data"),
		DCM104("Invalid import data"),
		DCM105("Invalid request data"),
		DCM106("Invalid source complete data"),
		DCM107("Invalid source revert data"),
		DCM108("Org/User isn't migrated at all"),
		DCM109("Source cleanUp migration abort"),
		DCM110("Destination complete migration abort"),
		DCM111("Destination revert migration abort"),
		DCM112("PDF conversion failed"),
		DCM113("Invalid Audit Info response"),
		MDM001("Only device access"),
		MDM002("Unauthorized Device"),
		MDM003("Untrusted Device"),
		MDM004("Device Blocked"),
		MDM005("Timestamp validation failed. The device should be in sync with geo location"),
		MDM006("Low Security Score"),
		MYZ101("Passphrase is not configured"),
		CWL001("Client is RESTRICTED"),
		IAP001("Audit Limit - Locked"),
		AU001("Resource not found"),
		AU002("Error while fetching data"),
		AU003("Exceeded Maximum limit of input data"),
		AU004("Invalid Time Stamp"),
		AU005("Invalid Operation Type"),
		RP001("Invalid Routing Policy Ids list"),
		RP002("Invalid Routing Policy Mode"),
		RP003("Routing Policy not exist"),
		RP004("Routing policy configured with Conditional access"),
		SA001("Invalid SAML auth Ids list"),
		SA002("SAML auth mapped with Routing Policy"),
		JA001("Invalid JWT auth Ids list"),
		JA002("JWT auth mapped with Routing Policy"),
		OA001("Invalid OIDC auth Ids list"),
		OA002("OIDC auth mapped with Routing Policy"),
		OA003("OIDC not exist"),
		CAP001("Invalid Conditional Policy Ids list"),
		CAP002("Invalid Conditional Policy Order"),
		CAP100("Location not allowed"),
		CAP101("Platform not allowed"),
		CAP102("Routing policy not allowed"),
		CAP103("Current day is not allowed"),
		CAP104("Current Time is not allowed"),
		WEBAUTH001("Type mismatch"),
		WEBAUTH002("Challenge mismatch"),
		WEBAUTH003("Origin mismatch"),
		WEBAUTH004("Authenticator name already exists"),
		WEBAUTH005("Authenticator already exists"),
		WEBAUTH006("Incorrect RP id hash"),
		WEBAUTH007("Supported key not provided"),
		WEBAUTH008("Invalid transport"),
		WEBAUTH009("Error when parsing CBOR AttestationObject"),
		WEBAUTH010("Invalid device"),
		WEBAUTH011("User presence/user verification failed"),
		IPK001("Invalid public key"),
		INL001("Invalid label"),
		TM001("Invalid time interval passed"),
		WSA1("Invalid Redirect URL"),
		GEO100("User Geo location mis match"),
		GEO101("GeoLocation Invalid location name passed"),
		GEO102("GeoLocation Invalid LocationType passed"),
		GEO103("GeoLocation Invalid Country name passed"),
		UG101("No such Group"),
		UG102("Group is locked. Cannot perform the operation"),
		UG103("Group is Marked for Removal. Cannot perform the operation"),
		UG104("Group is Inactive. Cannot perform the operation"),
		UG105("Invalid Group Name Passed"),
		UG106("Invalid Group Status"),
		UG107("Invalid params passed"),
		UGSG101("Smart group is locked. Cannot perform the operation"),
		UGSG102("Cannot perform following operation on a Smart Group"),
		UGSG103("Invalid Smart Formula Proto Passed"),
		UGSG104("Invalid role specified for the Smart formula"),
		UGSG105("The Group is not a Smart Group"),
		UGSG106("Invalid SmartFormula Name passed"),
		UGSG107("Cannot delete the only Smart Formula of the group"),
		UGSG108("Invalid smart component field/value/comparator passed"),
		UGSG109("The comparator is not supported for the given field"),
		UGSG110("Multi-value not supported for the given Comparator"),
		UGSG111("Values not compatable for the comparator"),
		UGSG112("Incompatable value passed for the respective Smart field"),
		UGSG113("Cannot delete SmartlyAdded group members"),
		UGSG114("The User is already present in the SmartGroup"),
		UGSG115("Exception while Users Migration task submission"),
		UGSG116("A SmartFormula Already exists for the given Role"),
		UGSG117("No Smart Formula to update/delete for the given role"),
		UGSG118("The member is Smartly added"),
		UGSG119("Serialization/Deserialization exception of SmartFormula/Criteria"),
		UGSG120("An object cannot be component of the same Object"),
		UGM101("Group Member is inActive. Cannot perform the operation"),
		UGM102("Cannot udpate/delete Group's super admin through this API"),
		UGM103("Super Admin should belong to the same Org as the group"),
		UGM104("Invalid Super Admin passed"),
		UGM105("The User is a super admin in one/more groups. Cannot update/delete the user"),
		UGM106("GroupMember is Marked for Removal. Cannot perform the operation"),
		UGM107("Super Admin user is either inactive or unconfirmed"),
		UGM108("No such Group Member"),
		UGM109("Invalid Group Member Role"),
		UGM110("Cannot add a Group as member through this API"),
		UGM111("External user cannot be added with the provided role"),
		UGM112("This user is already present in the group"),
		UGM113("Cannot update role of an external User"),
		UGM114("The member is either not present or is added smartly to default realm."),
		UGM115("Invalid Group Member Status"),
		UGM116("Invalid Role passed for the current SuperAdmin"),
		UGM117("The New SuperAdmin ZUID passed is already the Group's SuperAdmin"),
		UGM118("Cannot fetch GroupMember Status for the User"),
		UGPR101("Invalid Property name/value passed"),
		UGPR102("DeptID cannot be set as property"),
		UGSSYNC101("Service Sync is disabled for the Group"),
		UGRLM101("Group Realm is inactive"),
		UGRLM102("Incompatible Realm Policy value passed"),
		UGRLM103("Invalid Realm passed"),
		UGRLM104("Invalid Realm name passed"),
		UGROLE101("External User is not allowed to perform the following operation"),
		UGROLE102("Operation not allowed for current member role"),
		UGPLCY1("Cannot add or update default group policy"),
		UGPLCY2("Invalid Group Policy passed"),
		UGACL01("Invalid Policy combinations for the API"),
		UGACL02("Cannot fetch ZGID or ZAID/They don't match"),
		/**
		 * The semicolon after this last constant ends the list; new constants go before it,
		 * separated by commas, and the fields and methods follow it.
		 */
		UGACL03("Current user doesn't belong to the Org/PartnerOrg");

		/**
		 * Catalogue text returned by getDescription. The exception copies it as its description in
		 * the constructor that takes only a constant, and in others when their text is null.
		 */
		private String description;
		/**
		 * HTTP status attached to the code, or -1 when none was declared; check
		 * hasHttpResponseCode before using it as a status.
		 */
		private int httpResponseCode;

		/**
		 * Delegates with -1 so the sentinel is set in one place and hasHttpResponseCode can test
		 * for it.
		 */
		IAMErrorCode(String description) {
			this(description, -1);
		}

		/**
		 * Enum constructors run once per constant during class initialization, and nothing shown
		 * here reassigns these fields afterwards.
		 */
		IAMErrorCode(String description, int httpResponseCode) {
			this.description = description;
			this.httpResponseCode = httpResponseCode;
		}

		/**
		 * Returns name(), the identifier as declared, so getErrorCode(c.getErrorCode()) returns c
		 * for every constant c; unlike toString, name() cannot be overridden.
		 */
		public String getErrorCode() {
			return this.name();
		}

		/**
		 * Implements the ErrorCode contract, so the superclass and other holders of an ErrorCode
		 * can read the text without knowing this enum.
		 */
		@Override
		public String getDescription() {
			return description;
		}

		/**
		 * Returns -1 for any constant declared without a status, such as U101, and 404 for A102.
		 */
		public int getHttpResponseCode() {
			return httpResponseCode;
		}

		/**
		 * True only for A101 through A111 in the current list.
		 */
		public boolean hasHttpResponseCode() {
			return this.httpResponseCode != -1;
		}

		/**
		 * Resolves a code string by exact, case-sensitive name. valueOf throws
		 * IllegalArgumentException for an unknown name and NullPointerException for null; both are
		 * caught, logged and turned into a null result, so callers such as the string constructors
		 * must handle null.
		 */
		public static IAMErrorCode getErrorCode(String name) {
			try {
				return IAMErrorCode.valueOf(name);
			} catch (Exception ex) {
				// FINE level keeps routine lookups of unknown codes out of the default
				// java.util.logging output, which shows INFO and above.
				LOGGER.log(Level.FINE, "Invalid/No Such Error Code", ex);
				return null;
			}
		}
	}

	/**
	 * Narrows the return type to IAMErrorCode and hands back Z101 in place of any stored object
	 * that IAMUtil.isValid rejects. The string constructor's description logic reads the
	 * superclass accessor instead, so this substitution does not affect it.
	 */
	@Override
	public IAMErrorCode getErrorCodeObj() {
		// The cast expects an IAMErrorCode whenever isValid accepts the stored object; every
		// constructor here passes either an IAMErrorCode or null to the superclass.
		return IAMUtil.isValid(super.getErrorCodeObj()) ? (IAMErrorCode) super.getErrorCodeObj()
				: IAMErrorCode.Z101;
	}
}
