/*
 * Holds one address-book contact and converts it between several forms: a flat string-keyed map
 * (initialize and getData), a packed "<c>"-separated info string, a User account, and JSON for
 * Externalizable streaming. initialize reads the map in one of two layouts, chosen by whether a
 * FIRST_NAME key is present, and ends by passing the same map to the parent VO. Addresses,
 * biography, phone numbers, web URLs and IM ids load through the contact API on first access, only
 * when both zid and contactId are set, and stay cached on the instance afterwards. Most string
 * setters strip null characters through IAMUtil.removeNullChar, and a few also copy their value
 * into the inherited data map.
 */
package com.adventnet.iam;

import com.zoho.accounts.PhotoUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserContact extends VO implements Externalizable {

	private static final Logger LOGGER = Logger.getLogger(UserContact.class.getName());
	private static final long serialVersionUID = -6409456311493881783L;

	// status information
	public static final int OFFLINE = 0;
	public static final int ONLINE = 1;
	public static final int INVISIBLE = 2;
	public static final int HIDDEN = -16;
	public static final int BLOCK = -17;
	public static final int CLOSED = -18;
	public static final int BUSY = 3;
	public static final int IDLE = 4;

	/**
	 * Request states use negative codes. isMutualContact counts any status of zero or above as
	 * mutual, so OFFLINE through IDLE and DC_MUTUAL qualify, while all of these negative codes do
	 * not.
	 */
	public static final int PENDING = -1;
	public static final int REJECT = -2;
	public static final int REQACC = -3;
	public static final int DELETE = -4;
	public static final int REMOVE = -5;
	public static final int REMIND_ME_LATER = -6;
	
	// DC Contact Status
	public static final int DC_MUTUAL = 11;
	/**
	 * Each DC request code is its plain counterpart minus 20: PENDING -1 becomes DC_PENDING -21,
	 * and REMIND_ME_LATER -6 becomes DC_REMIND_ME_LATER -26. isPending accepts both -1 and -21.
	 */
	public static final int DC_PENDING = -21;
	public static final int DC_REJECT = -22;
	public static final int DC_REQACC = -23;
	public static final int DC_DELETE = -24;
	public static final int DC_REMOVE = -25;
	public static final int DC_REMIND_ME_LATER = -26;

	/**
	 * NO_CHAT is the status a contact keeps when the map has no CONTACT_STATUS entry, because
	 * initialize passes the current status as the default.
	 */
	public static final int NO_CHAT = -10;
	public static final int ORG_REFERENCE = -13;
	public static final int CONTACT_DELETED = -15;

	public static final String PHONE_MOBILE = "MOBILE_ph";
	public static final String PHONE_HOME = "HOME_ph";
	public static final String PHONE_WORK = "WORK_ph";
	public static final String PHONE_FAX = "FAX_ph";
	public static final String PHONE_OTHERS = "OTHERS_ph";
	
	public static final String IM_GOOGLE = "GOOGLE_im";
	public static final String IM_YAHOO = "YAHOO_im";
	public static final String IM_SKYPE = "SKYPE_im";
	public static final String IM_AOL = "AOL_im";
	public static final String IM_JABBER = "JABBER_im";
	public static final String IM_MSN = "MSN_im";
	public static final String IM_ICQ = "ICQ_im";
	public static final String IM_OTHERS = "OTHERS_im";

	public static final String WEB_HOME = "HOME_web";
	public static final String WEB_WORK = "WORK_web";
	public static final String WEB_BLOG = "BLOG_web";
	public static final String WEB_LINKED_IN = "LINKED_IN_web";
	public static final String WEB_AMAZON = "AMAZON_web";
	public static final String WEB_FLICKR = "FLICKR_web";
	public static final String WEB_DELICIOUS = "DELICIOUS_web";
	public static final String WEB_OTHERS = "OTHERS_web";
	
	public static final String WEB_FACEBOOK = "FACEBOOK_web";
	public static final String WEB_TWITTER = "TWITTER_web";

	/**
	 * contactType starts as CONTACT_TYPE_USER, and isGroupContact tests it against
	 * CONTACT_TYPE_GROUP (2).
	 */
	public static final int CONTACT_TYPE_GROUP = 2;
	public static final int CONTACT_TYPE_USER = 1;

	/**
	 * -1 means not assigned. setData leaves any long of -1 out of getData, and the lazy getters do
	 * not call the contact API while contactId or zid is -1.
	 */
	private long contactId = -1;
	
	private String clientId = null;
	private String identifier = null;

	private long lastModifiedTime = -1;
	/**
	 * -1 means the photo time has not been looked up. getUserPhotoUrl replaces it once, with the
	 * looked-up time or with 0, and does not look it up again after that.
	 */
	private long lastPhotoUpdatedTime = -1;
	private long zid = -1;
	private String firstName = null;
	private String middleName = null;
	private String lastName = null;
	private long zohoId = -1;
	private String nickName = null;
	/**
	 * The birth date is kept as separate parts. The setters reject the placeholders "DD", "MM" and
	 * "YY", and they pad a one-digit day or month to two digits, so "7" is stored as "07".
	 */
	private String birthday = null;
	private String birthmonth = null;
	private String birthyear = null;
	/**
	 * The expanded map layout and two constructors fill this field, and getData writes it as
	 * CONTACT_BIRTHDATE. getBirthDate() ignores it and rebuilds the date from the parts.
	 */
	private String birthdate = null;
	protected String biography = null;
	private String photoUrl = null;
	private String loginName = null;
	private boolean isactive = true;

	private ContactAddress homeAddress = null;
	/**
	 * For addressList, phoneList, webUrls and imsIds, null means not yet loaded and an empty list
	 * means loaded with no entries. The getters return null in both cases.
	 */
	protected List<ContactAddress> addressList = null;

	private String jobTitle = null;
	private String designation = null;

	private String companyName = null;
	private ContactAddress workAddress = null;

	protected ArrayList<Phone> phoneList = null;

	protected ArrayList<WebURL> webUrls = null;

	protected ArrayList<ImsId> imsIds = null;

	private String email = null;
	private String skypeId = null;

	/**
	 * getEmailIds rebuilds this text on every call, and deleteEmail clears it.
	 */
	private String emailids = "";
	/**
	 * addEmail keeps at most one primary entry: adding a primary address first sets every earlier
	 * primary to status 1.
	 */
	protected List<ContactEmail> emails = null;
	
	/**
	 * The second map layout of initialize derives this flag. It stays true for the other
	 * constructors.
	 */
	private boolean isOrgUser = true;
	
	private int status = NO_CHAT;
	private int contactType = CONTACT_TYPE_USER;

	/**
	 * Maps a category id, as a string, to its category name. It is stored in the map as "id=name;"
	 * text.
	 */
	private Properties categoryList = null;
	private long usageCount = 0;

	private long buddyUsageCount = 0;
	private long createdTime = -1;
	private String gender = null;
	private String namePrefix = null;
	private String nameSuffix = null;
	private String language = null;
	private String timezone = null;
	private boolean isHomeAddressEmpty = false;
	private boolean isWorkInfoEmpty = false;
	
	/**
	 * Per instance, so setDc changes the value that getDc returns on this contact only.
	 */
	private String dc = null;
	
	private static final String ZID = "ZID";
	private static final String ZUID = "ZUID";
	private static final String CONTACT_ID = "CONTACT_ID";
	private static final String IDENTIFIER = "IDENTIFIER";
	private static final String CLIENT_ID = "CLIENT_ID";
	private static final String CONTACT_NAME = "CONTACT_NAME";
	private static final String CONTACT_GENDER = "CONTACT_GENDER";
	private static final String CONTACT_ZUID = "CONTACT_ZUID";
	private static final String CONTACT_ZID = "CONTACT_ZID";
	private static final String CONTACT_STATUS = "CONTACT_STATUS";
	private static final String SHOW_STATUS = "SHOW_STATUS";
	private static final String CONTACT_TYPE = "CONTACT_TYPE";		
	private static final String CONTACT_EMAIL_ID = "CONTACT_EMAIL_ID";
	private static final String CONTACT_PRIMARY_EMAIL = "CONTACT_PRIMARY_EMAIL";	
	private static final String CONTACT_EMAIL_STATUS = "CONTACT_EMAIL_STATUS";
	private static final String CATEGORY_LIST = "CATEGORY_LIST";
	private static final String USAGE_COUNT = "USAGE_COUNT";
	private static final String BUDDY_USAGE_COUNT = "BUDDY_USAGE_COUNT";
	private static final String CREATED_TIME = "CREATED_TIME";
	private static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
	private static final String LOGIN_NAME = "LOGIN_NAME";	
	private static final String CONTACT_FIRSTNAME = "CONTACT_FIRSTNAME";
	private static final String CONTACT_MIDDLENAME = "CONTACT_MIDDLENAME";
	private static final String CONTACT_LASTNAME = "CONTACT_LASTNAME";
	private static final String CONTACT_EMAIL_IDS = "CONTACT_EMAIL_IDS";
	private static final String EMAILS = "EMAILS";
	private static final String IMS = "IMS";
	private static final String CONTACT_INFO = "CONTACT_INFO";
	private static final String CONTACT_NICKNAME = "CONTACT_NICKNAME";
	private static final String CONTACT_BIRTHDAY = "CONTACT_BIRTHDAY";
	private static final String CONTACT_BIRTHMONTH = "CONTACT_BIRTHMONTH";
	private static final String CONTACT_BIRTHYEAR = "CONTACT_BIRTHYEAR";
	private static final String CONTACT_BIRTHDATE = "CONTACT_BIRTHDATE";
	private static final String CONTACT_BIOGRAPHY = "CONTACT_BIOGRAPHY";
	private static final String CONTACT_PHOTOURL = "CONTACT_PHOTOURL";
	private static final String CONTACT_TITLE = "CONTACT_TITLE";
	private static final String CONTACT_JOBTITLE = "CONTACT_JOBTITLE";
	private static final String CONTACT_DESIGNATION = "CONTACT_DESIGNATION";
	private static final String CONTACT_PREFIX = "CONTACT_PREFIX";
	private static final String CONTACT_SUFFIX = "CONTACT_SUFFIX";
	private static final String CONTACT_LANGUAGE = "CONTACT_LANGUAGE";
	private static final String CONTACT_TIMEZONE = "CONTACT_TIMEZONE";
	private static final String CONTACT_HOME_ADDRESS = "CONTACT_HOME_ADDRESS";
	private static final String CONTACT_HOME_ADDRESS1 = "CONTACT_HOME_ADDRESS1";
	private static final String CONTACT_HOME_CITY = "CONTACT_HOME_CITY";
	private static final String CONTACT_HOME_COUNTRY = "CONTACT_HOME_COUNTRY";
	private static final String CONTACT_HOME_STATE = "CONTACT_HOME_STATE";
	private static final String CONTACT_HOME_POSTALCODE = "CONTACT_HOME_POSTALCODE";
	private static final String CONTACT_WORK_ADDRESS = "CONTACT_WORK_ADDRESS";	
	private static final String CONTACT_WORK_ADDRESS1 = "CONTACT_WORK_ADDRESS1";
	private static final String CONTACT_WORK_CITY = "CONTACT_WORK_CITY";
	private static final String CONTACT_WORK_COUNTRY = "CONTACT_WORK_COUNTRY";	
	private static final String CONTACT_WORK_STATE = "CONTACT_WORK_STATE";	
	private static final String CONTACT_WORK_POSTALCODE = "CONTACT_WORK_POSTALCODE";
	private static final String CONTACT_WORK_COMPANY = "CONTACT_WORK_COMPANY";
	private static final String WEB_URL_INFO = "WEB_URL_INFO";
	private static final String PHONE_INFO = "PHONE_INFO";
	private static final String PHONES = "PHONES";
	private static final String URLS = "URLS";
	private static final String PROPERTIES = "PROPERTIES";
	private static final String DC_INFO = "DC_INFO";
	// Contact Object 
	private static final String FIRST_NAME = "FIRST_NAME";
	private static final String MIDDLE_NAME = "MIDDLE_NAME";
	private static final String LAST_NAME = "LAST_NAME";
	private static final String NICK_NAME = "NICK_NAME";
	private static final String BIRTH_DAY = "BIRTH_DAY";
	private static final String GENDER = "GENDER";
	private static final String COMPANY = "COMPANY";
	private static final String UPDATED_TIME = "UPDATED_TIME";
	private static final String DESIGNATION = "DESIGNATION";
	private static final String IS_ACTIVE = "IS_ACTIVE";
	
	/**
	 * Free-form name/value pairs. In the second map layout, the "org_manual" entry decides
	 * isOrgUser.
	 */
	private Properties properties = null;
	
	private byte[] photo = null;
	
	/**
	 * syncId and syncType are only set together, through setSyncId, and getData does not include
	 * them.
	 */
	private String syncId = null;
	private String syncType = null;
	
	public UserContact() {

	}

	/**
	 * zohoId is unboxed into a long, so a null argument cannot be accepted here.
	 */
	public UserContact(String firstName, Long zohoId, String email, String nickName, String birthdate, String photoUrl) {
		this.firstName = IAMUtil.removeNullChar(firstName);
		this.zohoId = zohoId;
		this.email = IAMUtil.removeNullChar(email);
		this.nickName = IAMUtil.removeNullChar(nickName);
		this.birthdate = IAMUtil.removeNullChar(birthdate);
		this.photoUrl = IAMUtil.removeNullChar(photoUrl);
	}
	
	/**
	 * Hands the map to VO first, then fills the fields from the same map through initialize.
	 */
	public UserContact(Map<String, Object> map){
		super(map);
		initialize(map);
	}

	/**
	 * Picks the map layout by the FIRST_NAME key. Any key missing from the map falls back to the
	 * default given for it, or to null for strings, so a partial map still yields a usable
	 * contact.
	 */
	@Override
	public void initialize(Map<String, Object> map) {
		// First layout: plain keys such as FIRST_NAME, COMPANY and BIRTH_DAY. Emails come only
		// from CONTACT_EMAIL_IDS or EMAILS.
		if (map.containsKey(FIRST_NAME)) {
			this.zid = getLongValue(map,ZID,-1);
			this.contactId = getLongValue(map,CONTACT_ID,-1);
			this.clientId = IAMUtil.removeNullChar((String) map.get(CLIENT_ID));
			this.firstName = IAMUtil.removeNullChar((String) map.get(FIRST_NAME));
			this.middleName = IAMUtil.removeNullChar((String) map.get(MIDDLE_NAME));
			this.lastName = IAMUtil.removeNullChar((String) map.get(LAST_NAME));
			this.nickName = IAMUtil.removeNullChar((String) map.get(NICK_NAME));
			this.gender = IAMUtil.removeNullChar((String) map.get(GENDER));
			// BIRTH_DAY is year-month-day. "1990-5-7" becomes year "1990", month "05" and day
			// "07", and a shorter value such as "1990-5" sets only the parts it has.
			String birthDate = IAMUtil.removeNullChar((String) map.get(BIRTH_DAY));
			if (IAMUtil.isValid(birthDate)) {
				String[] bday = birthDate.split("-");
				if (bday.length > 0) {
					this.setBirthYear(bday[0]);
				}
				if (bday.length > 1) {
					this.setBirthMonth(bday[1]);
				}
				if (bday.length> 2) {
					this.setBirthday(bday[2]);
				}
			}
			this.companyName = IAMUtil.removeNullChar((String) map.get(COMPANY));
			this.designation = IAMUtil.removeNullChar((String) map.get(DESIGNATION));
			this.usageCount = getInteger(map,USAGE_COUNT,0);
			// CONTACT_ZID is preferred. CONTACT_ZUID is read only when CONTACT_ZID is absent or
			// yields -1.
			this.zohoId = getLong(map,CONTACT_ZID,-1);
			if(this.zohoId==-1){
				this.zohoId = getLong(map,CONTACT_ZUID,-1);
			}
			this.createdTime = getLong(map,CREATED_TIME,-1);
			this.lastModifiedTime = getLong(map,LAST_MODIFIED_TIME,-1);
			this.contactType = getInteger(map,CONTACT_TYPE,this.contactType);
			this.status = getInteger(map,CONTACT_STATUS,this.status);
			categoryList = (map.get(CATEGORY_LIST) == null) ? null : this.convertToProps((String) map.get(CATEGORY_LIST));
			this.identifier = (String) map.get(IDENTIFIER);
			initializeContactEmail(map);
			// convertToProps returns null for a missing or blank PROPERTIES value, so properties
			// is reset rather than kept.
			properties = convertToProps((String)map.get(PROPERTIES));
		} else {
			// Second layout: the CONTACT_* keys that getData writes. A map produced by getData
			// always comes through here, because getData never writes FIRST_NAME.
			this.zid = getLongValue(map,ZID,-1);
			if(this.zid==-1){
				this.zid = getLongValue(map,ZUID,-1);
			}
			this.contactId = getLongValue(map,CONTACT_ID,-1);
			this.clientId = IAMUtil.removeNullChar((String) map.get(CLIENT_ID));

			// CONTACT_NAME wins over CONTACT_FIRSTNAME. getData writes the same first name under
			// both keys.
			String CONTACT_NAME = IAMUtil.removeNullChar((String) map.get(this.CONTACT_NAME));
			if(CONTACT_NAME == null){
				this.firstName = IAMUtil.removeNullChar((String) map.get(CONTACT_FIRSTNAME));
			}else{
				this.firstName = IAMUtil.removeNullChar(CONTACT_NAME);
			}
			this.middleName = IAMUtil.removeNullChar((String) map.get(CONTACT_MIDDLENAME));
			this.lastName = IAMUtil.removeNullChar((String) map.get(CONTACT_LASTNAME));
			this.gender = IAMUtil.removeNullChar((String) map.get(CONTACT_GENDER));
			this.zohoId = getLong(map,CONTACT_ZUID,-1);
			this.status = getInteger(map,CONTACT_STATUS,this.status);
			this.contactType = getInteger(map,CONTACT_TYPE,this.contactType);
			this.email = IAMUtil.removeNullChar((String) map.get(CONTACT_EMAIL_ID));
			initializeContactEmail(map);
			// A bare CONTACT_EMAIL_ID with no CONTACT_EMAIL_STATUS key is added as a status-0
			// entry, the status the User constructor gives primary addresses. addEmail skips it if
			// the address is already listed. Otherwise the email field is taken from the primary
			// entry of the parsed list.
			if(this.email!=null &&!map.containsKey(CONTACT_EMAIL_STATUS)){
				ContactEmail contactEmail = new ContactEmail(-1,zid,this.email,0);
				this.addEmail(contactEmail);
			}else{
				this.email = getPrimaryEmail();
			}
			categoryList = (map.get(CATEGORY_LIST) == null) ? null : this.convertToProps((String) map.get(CATEGORY_LIST));
			usageCount = getLong(map,USAGE_COUNT,0);
			buddyUsageCount = getLong(map,BUDDY_USAGE_COUNT,0);
			createdTime = getLong(map,CREATED_TIME,-1);
			lastModifiedTime = getLong(map,LAST_MODIFIED_TIME,-1);
			this.loginName = (String) map.get(LOGIN_NAME);
			this.identifier = (String) map.get(IDENTIFIER);		

			// Either key shows that the map carries the expanded per-field values. Without them,
			// the fields fall back to the packed CONTACT_INFO string.
			if(map.containsKey(CONTACT_FIRSTNAME)||map.containsKey(CONTACT_EMAIL_IDS)){
				this.nickName = IAMUtil.removeNullChar((String) map.get(CONTACT_NICKNAME));
				this.setBirthday(IAMUtil.removeNullChar((String) map.get(CONTACT_BIRTHDAY)));
				this.setBirthMonth(IAMUtil.removeNullChar((String) map.get(CONTACT_BIRTHMONTH)));
				this.setBirthYear(IAMUtil.removeNullChar((String) map.get(CONTACT_BIRTHYEAR)));
				// birthdate is rebuilt from the parts that the setters just accepted. With only a
				// month of "5", it becomes "YY-05-DD".
				this.birthdate = IAMUtil.removeNullChar(getBirthDateString());
				this.photoUrl = IAMUtil.removeNullChar((String) map.get(CONTACT_PHOTOURL));
				this.jobTitle = IAMUtil.removeNullChar((String) map.get(CONTACT_JOBTITLE));
				this.designation = IAMUtil.removeNullChar((String) map.get(CONTACT_DESIGNATION));
				this.namePrefix = IAMUtil.removeNullChar((String) map.get(CONTACT_PREFIX));
				this.nameSuffix = IAMUtil.removeNullChar((String) map.get(CONTACT_SUFFIX));
				this.language = IAMUtil.removeNullChar((String) map.get(CONTACT_LANGUAGE));
				this.timezone = (String) map.get(CONTACT_TIMEZONE);
				this.companyName = IAMUtil.removeNullChar((String) map.get(CONTACT_WORK_COMPANY));
			}else{// packed "<c>"-separated contact info
				// The slot order matches toInfoString: 0 nickname, 4 birthday, 5 biography, 6
				// photo URL, 7 designation. Slots 1 to 3 (skype id and the two addresses) are
				// skipped here.
				String contactInfo = (String) map.get(CONTACT_INFO);
				if (contactInfo != null) {
					String[] values = contactInfo.split("<c>");
					if (values.length > 0) {
						this.nickName = IAMUtil.removeNullChar(values[0]);
					}
					if (values.length > 4) {
						this.setBirthday(values[4]);
					}
					if (values.length > 5) {
						biography = IAMUtil.removeNullChar(values[5]);
					}
					if (values.length > 6) {
						this.photoUrl = IAMUtil.removeNullChar(values[6]);
					}
					if (values.length > 7) {
						this.designation = IAMUtil.removeNullChar(values[7]);
					}
				}
			}
			properties = convertToProps((String)map.get(PROPERTIES));
			// No contact ZUID means not an org user. With a ZUID, the contact is an org user
			// unless properties holds org_manual=true, compared without case.
			if(this.getZohoID() == -1) {
				isOrgUser = false;				
			}
			else if(properties == null) {
				isOrgUser = true;				
			}
			else {
				isOrgUser = !("true".equalsIgnoreCase(properties.getProperty("org_manual")));
			}
		}
		// IS_ACTIVE defaults to true and is read for both layouts. The parent VO sees the map only
		// after all fields are set.
		this.isactive = getBoolean(map,IS_ACTIVE,true);
		super.initialize(map);
	}

	
	/**
	 * Copies the account profile into contact form. The lists are built directly, so the lazy
	 * getters return them and do not call the contact API.
	 */
	public UserContact(User user) {
		this.firstName = IAMUtil.removeNullChar(user.getFirstName());
		this.lastName = IAMUtil.removeNullChar(user.getLastName());
		Address userWorkAddress = user.getWorkAddress() != null ? user.getWorkAddress().getAddress() : null;
		if (userWorkAddress != null) {
			this.companyName = IAMUtil.removeNullChar(userWorkAddress.getCompanyName());
		}
		this.nickName = IAMUtil.removeNullChar(user.getDisplayName());
		// Gender code 1 maps to "M", 0 to "F" and anything else to "N".
		gender = (user.getGender() == 1) ? "M" : (user
				.getGender() == 0) ? "F" : "N";
		language = IAMUtil.removeNullChar(user.getLanguage());
		loginName = IAMUtil.removeNullChar(user.getLoginName());
		timezone = user.getTimezone();
		zohoId = user.getZUID();
		emails = new ArrayList<ContactEmail>();
		List<UserEmail> ueList = user.getEmails();
		if(ueList!=null){
			for(UserEmail ue : ueList){
				// Login-name entries, entries with status 5 and phone-number entries are left out.
				// A primary address gets status 0 and every other one gets status 1.
				if(ue.isLoginName())
					continue;
				if(ue.getStatus() != 5 && !ue.isPhoneNumber()){
					ContactEmail contactEmail = new ContactEmail(ue.getZUID(), IAMUtil.removeNullChar(ue.getEmailId()), ue.isPrimary()? 0 : 1);
					emails.add(contactEmail);
				}
			}
		}
		if(IAMUtil.isValid(user.getSkypeId())){
			imsIds = new ArrayList<ImsId>();
			// The skype id is stored as an IM entry of type 7.
			ImsId ims = new ImsId(IAMUtil.removeNullChar(user.getSkypeId()),7);
			imsIds.add(ims);
		}
		if(user.getAddress()!=null){
			addressList = new ArrayList<>();
			addressList.add(new ContactAddress(user.getAddress(), ContactAddress.homeAddress));
		}
		if(user.getContactMobile()!=null){
			phoneList = new ArrayList<Phone>();
			// The contact mobile is stored as phone type 1, the type getPreferredNumber looks for.
			phoneList.add(new Phone(1,user.getContactMobile()));
		}
		// The parent VO is fed the CONTACT_* map this object would export.
		super.initialize(getData());
	}

	/**
	 * value is the packed "<c>" info string. When it is null or empty, only the five direct fields
	 * are set.
	 */
	public UserContact(long contactId, String firstName, String emailId, long zohoId,
			long usageCount, String value) {
		this.contactId = contactId;
		this.firstName = IAMUtil.removeNullChar(firstName);
		this.email = IAMUtil.removeNullChar(emailId);
		this.zohoId = zohoId;
		this.usageCount = usageCount;
		if (value == null || value.equals("")) {
			return;
		}
		String[] values = value.split("<c>");
		if (values.length > 0) {
			this.nickName = IAMUtil.removeNullChar(values[0]);
		}
		if (values.length > 1) {
			this.skypeId = IAMUtil.removeNullChar(values[1]);
		}
		if (values.length > 2) {
			if (addressList == null) {
				addressList = new ArrayList<>();
			}
			// Slot 2 is the home address and slot 3 the work address. Both go into addressList in
			// that order, so a string with four or more slots yields two address entries.
			homeAddress = new ContactAddress(values[2]);
			addressList.add(homeAddress);
		}
		if (values.length > 3) {
			workAddress = new ContactAddress(values[3]);
			addressList.add(workAddress);
		}
		if (values.length > 4) {
			// Unlike initialize, which feeds slot 4 to setBirthday, this constructor stores slot 4
			// whole as birthdate. Slot 5 (biography) is not read here.
			this.birthdate = IAMUtil.removeNullChar(values[4]);
		}
		if (values.length > 6) {
			this.photoUrl = IAMUtil.removeNullChar(values[6]);
		}
		if (values.length > 7) {
			this.designation = IAMUtil.removeNullChar(values[7]);
		}
	}

	/**
	 * Writes the eight fields in the slot order that the packed constructor and initialize read
	 * back. The result is null when every slot is empty.
	 */
	public String toInfoString() {

		return concat("<c>", nickName, skypeId, homeAddress, workAddress,
				getBirthday(), biography, photoUrl, designation);
	}

	/**
	 * A null delimiter or a null params array returns null.
	 */
	public static String concat(String delim, Object... params) {
		if ((params == null) || (delim == null)) {
			return null;
		}
		// For eight params and "<c>", the delimiters alone take 3 * 7 = 21 characters. A result of
		// exactly that length carries no values and is returned as null.
		int minStrLength = delim.length() * (params.length - 1);
		String resStr = VO.concat(delim, params);

		if (minStrLength == resStr.length()) {
			return null;
		}
		return resStr;
	}

	public long getContactId() {
		return contactId;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}
	
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Joins the present name parts with single spaces and trims the result. First "Ann", middle
	 * null and last "Lee" give "Ann Lee", and all three null give "".
	 */
	public String getFullName() {
		return ((this.firstName != null ? this.firstName + " " : "")
				+ (this.middleName != null ? this.middleName + " " : "") + (this.lastName != null ? this.lastName
						: "")).trim();
	}

	public void setFullName(String firstName, String lastName) {
		this.firstName = IAMUtil.removeNullChar(firstName);
		this.lastName = IAMUtil.removeNullChar(lastName);
	}

	public String getName() {
		return firstName;
	}

	public void setName(String firstName) {
		this.firstName = IAMUtil.removeNullChar(firstName);
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = IAMUtil.removeNullChar(lastName);
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = IAMUtil.removeNullChar(middleName);
	}

	public long getZohoID() {
		return zohoId;
	}

	public void setZohoID(long zohoId) {
		this.zohoId = zohoId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = IAMUtil.removeNullChar(nickName);
	}

	public String getSkypeId() {
		return skypeId;
	}

	public void setSkypeId(String skypeId) {
		this.skypeId = IAMUtil.removeNullChar(skypeId);
	}

	/**
	 * On the first call, fetches addresses from the contact API and caches them. A null answer is
	 * cached as an empty list, so the API is not asked again.
	 */
	public List<ContactAddress> getAddress() {
		try {
			if (this.addressList != null) {
				return this.addressList.isEmpty() ? null : this.addressList;
			}
			// With no zid or no contactId, nothing is cached and null is returned, so a later call
			// retries once both ids are set.
			if (this.zid == -1 || contactId ==-1) {
				return null;
			}
			this.addressList = IAMProxy._getIAMInstance().getContactAPI().getAddress(this.zid,contactId);
			if (this.addressList == null) {
				this.addressList = new ArrayList<>();
			} 
			return this.addressList.isEmpty() ? null : this.addressList;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}

	/**
	 * Pads a one-digit day with a leading zero and also writes the padded value back to the field.
	 */
	public String getBirthday() {
		if (this.birthday != null) {
			this.birthday = (this.birthday.length() == 1) ? "0" + this.birthday : this.birthday;
		}
		return this.birthday;
	}

	public void setBirthday(String birthday) {
		// Null, invalid or "DD" input leaves the current day untouched, so this setter cannot
		// clear a day that is already set.
		if (IAMUtil.isValid(birthday) && !birthday.equalsIgnoreCase("DD")) {
			this.birthday = IAMUtil.removeNullChar((birthday.length() == 1) ? "0" + birthday : birthday);
		}
	}

	public String getBirthMonth() {
		if (this.birthmonth != null) {
			this.birthmonth = (this.birthmonth.length() == 1) ? "0" + this.birthmonth : this.birthmonth;
		}
		return this.birthmonth;
	}

	public void setBirthMonth(String birthmonth) {
		if (IAMUtil.isValid(birthmonth) && !birthmonth.equalsIgnoreCase("MM")) {
			this.birthmonth = IAMUtil.removeNullChar((birthmonth.length() == 1) ? "0" + birthmonth : birthmonth);
		}
	}

	public String getBirthYear() {
		return this.birthyear;
	}

	public void setBirthYear(String birthyear) {
		if (IAMUtil.isValid(birthyear) && !birthyear.equalsIgnoreCase("YY")) {
			this.birthyear = IAMUtil.removeNullChar(birthyear);
		}
	}

	public String getBirthDate() {

		return this.getBirthDateString();
	}

	/**
	 * Despite its name, sets day, month and year in that order. Each part goes through its own
	 * setter, with the same rejection of placeholders.
	 */
	public void setBirthYear(String birthday, String birthmonth, String birthyear) {
		this.setBirthday(birthday);
		this.setBirthMonth(birthmonth);
		this.setBirthYear(birthyear);
		
	}

	/**
	 * Missing parts become placeholders. Year 1990 with day 7 and no month gives "1990-MM-07".
	 */
	private String getBirthDateString() {
		return (!IAMUtil.isValid(this.getBirthYear()) ? "YY" : this.getBirthYear().trim()) + "-" 
		+ (!IAMUtil.isValid(this.getBirthMonth()) ? "MM" : this.getBirthMonth().trim()) + "-"
		+ (!IAMUtil.isValid(this.getBirthday()) ? "DD" : this.getBirthday().trim());
	}

	/**
	 *
	 * @return true if the contact has birthday day, month, or year
	 */
	public boolean hasBirthDate() {
		return IAMUtil.isValid(this.getBirthday())
				|| IAMUtil.isValid(this.getBirthMonth())
				|| IAMUtil.isValid(this.getBirthYear());
	}

	/**
	 * Parses the year-month-day form and reformats it with pattern. For example, "1990-05-07" with
	 * "dd/MM" gives "07/05". Any placeholder part makes the parse fail, and the method then
	 * returns null. SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
	 * over instead of failing.
	 */
	public String getBirthDate(String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date bDate = format.parse(this.getBirthDateString());
			format.applyPattern(pattern);
			return format.format(bDate);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * Loaded on demand like the lists. A null answer from the API is cached as "", which marks the
	 * biography as fetched but empty and makes the getter return null.
	 */
	public String getBiography() {
		try {
			if (this.biography != null) {
				return this.biography.isEmpty() ? null : this.biography;
			}
			if (this.zid == -1 || contactId ==-1) {
				return null;
			}
			this.biography = IAMProxy._getIAMInstance().getContactAPI().getBiography(this.zid,contactId);
			if (this.biography == null) {
				this.biography = "";
			} 
			return this.biography.isEmpty() ? null : this.biography;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;

	}

	protected void setBiography(String biography) {
		this.biography = IAMUtil.removeNullChar(biography);
	}

	public String getPhotoUrl() {
		return this.photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = IAMUtil.removeNullChar(photoUrl);
	}

	/**
	 * Exports the CONTACT_* layout that the second branch of initialize reads. setData drops nulls
	 * and -1 longs, so an unsaved contact has no CONTACT_ID entry.
	 */
	@Override
	public Map<String, Object> getData() {
		Map<String, Object> map = new HashMap<String, Object>(46);
		setData(map, ZID, zid);
		setData(map, CONTACT_ID, contactId);	
		if(IAMUtil.isValid(clientId)){
			setData(map,CLIENT_ID, clientId);
		}
		setData(map, LOGIN_NAME, loginName);
		setData(map, CONTACT_PRIMARY_EMAIL, getPrimaryEmail());
		// Emails are joined with "<cemls>", the separator initializeContactEmail splits on.
		setData(map, CONTACT_EMAIL_IDS, VO.concatList("<cemls>", this.emails));
		setData(map, CONTACT_EMAIL_ID, this.email);
		setData(map, CONTACT_PREFIX, this.namePrefix);
		setData(map, CONTACT_NAME, this.firstName);
		setData(map, CONTACT_FIRSTNAME, this.firstName);
		setData(map, CONTACT_MIDDLENAME, this.middleName);
		setData(map, CONTACT_LASTNAME, this.lastName);
		setData(map, CONTACT_SUFFIX, this.nameSuffix);
		setData(map, CONTACT_ZUID, this.zohoId);
		setData(map, CONTACT_STATUS, this.status);
		setData(map, CONTACT_TYPE, this.contactType);		
		setData(map, BUDDY_USAGE_COUNT, this.buddyUsageCount);
		setData(map, USAGE_COUNT, this.usageCount);
		setData(map, CONTACT_NICKNAME , this.nickName);
		setData(map, CONTACT_BIRTHDAY , this.getBirthday());
		setData(map, CONTACT_BIRTHMONTH , this.getBirthMonth());
		setData(map, CONTACT_BIRTHYEAR , this.getBirthYear());
		setData(map, CONTACT_BIRTHDATE , this.birthdate);
		setData(map, CONTACT_GENDER, this.gender);
		setData(map, CONTACT_PHOTOURL, this.photoUrl);
		setData(map, CONTACT_LANGUAGE, this.language);
		setData(map, CONTACT_TIMEZONE, this.timezone);
		setData(map, CONTACT_JOBTITLE, this.jobTitle);
		setData(map, CONTACT_DESIGNATION, this.designation);
		// A null category list is written as "". A blank value parses back to null through
		// convertToProps, so the absence survives a round trip.
		setData(map, CATEGORY_LIST, this.convertToString(this.categoryList));
		setData(map, PROPERTIES, this.convertToString(this.getProperties()));
		setData(map, CONTACT_WORK_COMPANY, this.companyName);
		setData(map, LAST_MODIFIED_TIME, this.getLastModifiedTime());
		setData(map, CREATED_TIME, this.getCreatedTime());
		setData(map, IDENTIFIER, this.identifier);
		// UPDATED_TIME repeats the last-modified time under a second key.
		setData(map, UPDATED_TIME, this.getLastModifiedTime());
		setData(map, IS_ACTIVE, this.isactive);
		return map;
	}

	private static void removeEnds(StringBuilder sb, String s) {
		if (sb != null && s != null && sb.toString().endsWith(s)) {
			int l = sb.length();
			sb.replace(l - s.length(), l, "");
		}
	}

	/**
	 * Stores a value only when it is a String, an Integer, a Boolean, or a Long other than -1. A
	 * Long of 0 is kept, a Long of -1 is dropped, and values of any other type are ignored.
	 */
	private void setData(Map<String, Object> map, String key, Object value) {
		if (value == null) {
			return;
		}
		if (((value instanceof String) && value != null) || (value instanceof Long && (Long) value != -1
				|| value instanceof Integer || value instanceof Boolean)) {
			map.put(key, value);
		}
	}
	
	public boolean isActive() {
		return this.isactive;
	}
	
	public void setActive(boolean active) {
		this.isactive = active;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = IAMUtil.removeNullChar(jobTitle);
	}

	public void setDesignation(String designation) {
		this.designation = IAMUtil.removeNullChar(designation);
	}
	
	public void setContactId(long contactId){
		this.contactId = contactId;
	}
	public void setIdentifier(String identifier){
		if(IAMUtil.isValid(identifier)){
			this.identifier= identifier;
		}
	}	
	public String getIdentifier(){
		return identifier;
	}
	
	
	public void setClientId(String clientId){
		this.clientId= clientId;
	}	
	
	public String getClientId(){
		return clientId;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getDesignation() {
		return this.designation;
	}

	public void setLanguage(String language) {
		this.language = IAMUtil.removeNullChar(language);
	}

	public String getLanguage() {
		return this.language;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getTimezone() {
		return this.timezone;
	}

	/**
	 * Returns the first cached number of phone type 1. It reads phoneList directly, so it returns
	 * null if the list has not been loaded yet.
	 */
	public String getPreferredNumber() {
		ArrayList<String> list = getPhoneNumbers(1);
		if ((list != null) && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	public long getUsageCount() {
		return this.usageCount;
	}

	public void setUsageCount(long usageCount) {
		this.usageCount = usageCount;
	}

	public long getBuddyUsageCount() {
		return this.buddyUsageCount;
	}

	public void setBuddyUsageCount(long usageCount) {
		this.buddyUsageCount = usageCount;
	}

	/**
	 * Also writes the serialized list into the inherited data map, creating the map if needed, so
	 * both stay in step.
	 */
	public void setCategoryList(Properties categoryList) {
		this.categoryList = categoryList;
		if (this.data == null) {
			this.data = new HashMap<String, Object>();
		}
		this.data.put(CATEGORY_LIST, this.convertToString(categoryList));
	}

	public void addCategory(long categoryId, String categoryName) {
		if (this.categoryList == null) {
			this.categoryList = new Properties();
		}
		// An id that is already present keeps its first name. Adding id 5 as "A" and then as "B"
		// leaves "A".
		if (this.categoryList.containsKey("" + categoryId)) {
			return;
		}
		this.categoryList.put("" + categoryId, categoryName);
		if (this.data == null) {
			this.data = new HashMap<String, Object>();
		}
		this.data.put(CATEGORY_LIST, this.convertToString(categoryList));
	}

	public Properties getCategoryList() {
		return this.categoryList;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}
	
	public void setContactType(int cType) {
		this.contactType = cType;
	}

	public int getContactType() {
		return this.contactType;
	}

	/**
	 * Splits "a=1;b=2;" into a=1 and b=2. Blank segments are skipped. A segment with no '=' or
	 * with more than one '=' is dropped, so "k=v=w" is lost.
	 */
	private Properties convertToProps(String text) {
		if ((text == null) || text.trim().equals("")) {
			return null;
		}
		String[] props = text.split(";");
		Properties p = new Properties();
		for (String prop : props) {
			if ((prop == null) || prop.trim().equals("")) {
				continue;
			}
			String[] pk = prop.split("=");
			if (pk.length != 2) {
				continue;
			}
			p.setProperty(pk[0], pk[1]);
		}
		return p;
	}

	/**
	 * Writes "k=v;" per entry, trailing ';' included, in the Properties iteration order. "&amp;",
	 * ';' and '=' are stripped from keys and values so convertToProps can split the result again.
	 */
	private String convertToString(Properties categoryList) {
		if (categoryList == null) {
			return "";
		}
		Enumeration keys = categoryList.keys();
		StringBuilder b = new StringBuilder();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = categoryList.getProperty(key);
			b.append(removeEQandSEMI(key)).append('=').append(removeEQandSEMI(value)).append(';');
		}
		return b.toString();
	}

	public String getLoginName() {
		return this.loginName;
	}

	/**
	 * Mirrors the login name into the data map, creating the map if it does not exist yet.
	 */
	public void setLoginName(String loginName) {
		this.loginName = IAMUtil.removeNullChar(loginName);
		if (this.data == null) {
			this.data = new HashMap<String, Object>();
		}
		this.data.put(LOGIN_NAME, loginName);
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setGender(String gender) {
		this.gender = IAMUtil.removeNullChar(gender);
	}

	public String getGender() {
		return this.gender;
	}

	public void setPrefix(String namePrefix) {
		this.namePrefix = IAMUtil.removeNullChar(namePrefix);
	}

	public String getPrefix() {
		return this.namePrefix;
	}

	public void setSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}

	public String getSuffix() {
		return this.nameSuffix;
	}

	/**
	 * Filters only the cached phoneList and never calls the API. The result is null when no number
	 * has the given type.
	 */
	public ArrayList<String> getPhoneNumbers(int type) {
		if ((phoneList == null) || phoneList.isEmpty()) {
			return null;
		}
		ArrayList<String> phone = new ArrayList<String>();
		for (Phone p : phoneList) {
			if (p.getType() == type) {
				phone.add(p.getNumber());
			}
		}
		return phone.isEmpty() ? null : phone;
	}

	/**
	 * Lazy-loads and caches phone numbers with the same null-versus-empty rules as getAddress.
	 */
	public ArrayList<Phone> getPhoneNumbers() {
		try {
			if (this.phoneList != null) {
				return this.phoneList.isEmpty() ? null : this.phoneList;
			}
			if (this.zid == -1 || contactId ==-1) {
				return null;
			}
			this.phoneList = IAMProxy._getIAMInstance().getContactAPI().getPhoneNumbers(this.zid, contactId);
			if (this.phoneList == null) {
				this.phoneList = new ArrayList<>();
			} 
			return this.phoneList.isEmpty() ? null : this.phoneList;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}

	/**
	 * Lazy-loads and caches web URLs with the same rules as getAddress.
	 */
	public ArrayList<WebURL> getWebURLs() {
		try {
			if (this.webUrls != null) {
				return this.webUrls.isEmpty() ? null : this.webUrls;
			}
			if (this.zid == -1 || contactId ==-1) {
				return null;
			}
			this.webUrls = IAMProxy._getIAMInstance().getContactAPI().getWebUrls(this.zid,contactId);
			if (this.webUrls == null) {
				this.webUrls = new ArrayList<WebURL>();
			} 
			return this.webUrls.isEmpty() ? null : this.webUrls;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}

	public void setCompanyName(String companyName) {
		this.companyName = IAMUtil.removeNullChar(companyName);
	}

	public String getCompanyName() {
		return this.companyName;
	}

	/**
	 * Returns a new list holding only the entries that are email addresses, or null when there are
	 * none. Removing items from it does not change the contact.
	 */
	public List<ContactEmail> getEmails() {
		if (this.emails == null) {
			return null;
		}
		ArrayList<ContactEmail> list = new ArrayList<ContactEmail>(this.emails.size());
		for (ContactEmail ce : this.emails) {
			if (ce.isEmail()) {
				list.add(ce);
			}
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * Lazy-loads and caches IM ids with the same rules as getAddress.
	 */
	public List<ImsId> getImsIds() {
		try {
			if (this.imsIds != null) {
				return this.imsIds.isEmpty() ? null : this.imsIds;
			}
			if (this.zid == -1 || contactId ==-1) {
				return null;
			}
			this.imsIds = IAMProxy._getIAMInstance().getContactAPI().getImsIds(this.zid,contactId);
			if (this.imsIds == null) {
				this.imsIds = new ArrayList<ImsId>();
			} 
			return this.imsIds.isEmpty() ? null : this.imsIds;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}

	/**
	 * Rebuilt from the current list on every call, for example "a@x,b@y".
	 */
	public String getEmailIds() {
		emailids = "";
		if (this.emails != null) {
			for (ContactEmail ce : this.emails) {
				if (ce.isEmail()) {
					emailids = emailids + ce.getEmailId() + ",";
				}
			}
			// Only the trailing comma is dropped. With no email entries, the result is "".
			emailids = emailids.endsWith(",") ? emailids.substring(0, (emailids.length() - 1)) : emailids;
		}
		return emailids;
	}

	/**
	 * Returns the first primary address in list order, skipping null entries, or null if no entry
	 * is primary.
	 */
	public String getPrimaryEmail() {
		if (this.emails == null) {
			return null;
		}
		for (ContactEmail ce : this.emails) {
			if(ce==null){
				continue;
			}
			if (ce.isPrimary()) {
				return ce.getEmailId();
			}
		}
		return null;
	}

	public void addEmail(String emailId, int emailStatus, long contactZuid) {
		ContactEmail ce = new ContactEmail(this.contactId, this.zid, emailId, emailStatus);
		ce.setContactZUID(contactZuid);
		addEmail(ce);
	}

	/**
	 * A null entry, or an address already present (compared without case), is ignored, so the
	 * first copy of an address is kept.
	 */
	public void addEmail( ContactEmail ce) {
		if ((ce == null) || isEmailExists(ce.getEmailId())) {
			return;
		}
		if (this.emails == null) {
			this.emails = new ArrayList<ContactEmail>();
		}
		// Demotes any earlier primary to status 1 before appending, which keeps a single primary
		// address.
		if (ce.isPrimary()) {
			for (ContactEmail email : this.emails) {
				if (email.isPrimary()) {
					email.setStatus(1);
				}
			}
		}
		this.emails.add(ce);
	}

	/**
	 * Matching ignores case and looks only at entries that are email addresses. Null or invalid
	 * input returns null.
	 */
	public ContactEmail getEmail(String emailId) {
		if ((this.emails == null) || !IAMUtil.isValid(emailId)) {
			return null;
		}
		for (ContactEmail ce : this.emails) {
			if ((ce != null) && ce.isEmail() && emailId.equalsIgnoreCase(ce.getEmailId())) {
				return ce;
			}
		}
		return null;
	}

	public boolean isEmailExists(String emailId) {
		return getEmail(emailId) != null;
	}
	
	/**
	 * Returns true only when the first IM matching the id, compared without case, also has the
	 * given type.
	 */
	public boolean isIMExists(String ims, int type) {
		ImsId imsId = getIms(ims);
		if(imsId == null) {
			return false;
		}
		return (imsId.getType() == type);
	}

	/**
	 * Triggers the lazy load first, then matches the id without case.
	 */
	public ImsId getIms(String imsId) {
		this.getImsIds();
		if (this.imsIds != null) {
			for (ImsId ims : this.imsIds) {
				if ((ims != null) && imsId.equalsIgnoreCase(ims.getImsId())) {
					return ims;
				}
			}
		}
		return null;
	}

	/**
	 * Triggers the lazy load of phone numbers, then matches the number without case and ignores
	 * its type.
	 */
	public Phone getPhone(String number) {
		this.getPhoneNumbers();
		if (this.phoneList != null) {
			for (Phone phone : this.phoneList) {
				if ((phone != null) && number.equalsIgnoreCase(phone.getNumber())) {
					return phone;
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike addEmail, this skips non-email entries and duplicates but does not demote existing
	 * primaries, so the list can end up with more than one primary.
	 */
	public void addEmails(List<ContactEmail> ceList) {
		if ((ceList == null) || ceList.isEmpty()) {
			return;
		}
		if (this.emails == null) {
			this.emails = new ArrayList<ContactEmail>();
		}
		for (ContactEmail ce : ceList) {
			if (ce.isEmail()) {
				if (isEmailExists(ce.getEmailId())) {
					continue;
				}
				this.emails.add(ce);
			}
		}
	}
	
	/**
	 * Removes the first matching address and resets the cached emailids text.
	 */
	public boolean deleteEmail(String email) {
		ContactEmail ce = getEmail(email);
		if (ce != null) {
			this.emailids = "";
			return this.emails.remove(ce);
		}
		return false;
	}
	
	public boolean deleteIm(String im) {
		ImsId imsId = getIms(im);
		if (imsId != null) {
			return this.imsIds.remove(imsId);
			
		}
		return false;		
	}
	
	public boolean deletePhone(String number) {
		Phone phone = getPhone(number);
		if(phone != null){
			return this.phoneList.remove(phone);						
		}
		return false;				
	}
	
	public boolean deleteUrl(String url) {
		WebURL webUrl = getWebURL(url);
		if(webUrl != null) {
			return this.webUrls.remove(webUrl);			
		}
		return false;				
	}
	
	public void deleteEmails() {
		this.emails = null;
	}

	public boolean isPhoneExist(String number, int type) {
		Phone phone = getPhone(number, type);
		if (phone == null) {
			return false;
		}
		return true;
	}

	/**
	 * Searches only the cached phoneList, with no lazy load, and requires both the number
	 * (compared without case) and the type to match.
	 */
	public Phone getPhone(String number, int type) {
		if ((phoneList != null) && IAMUtil.isValid(number)) {
			for (Phone phone : this.phoneList) {
				if ((phone != null) && number.equalsIgnoreCase(phone.getNumber()) && (type == phone.getType())) {
					return phone;
				}
			}
		}
		return null;
	}


	protected void clearPhoneNumbers() {
		phoneList = null;
	}

	public boolean isWebURLExist(String url, int type) {
		WebURL webUrl = getWebURL(url, type);
		if (webUrl == null) {
			return false;
		}
		return true;
	}

	public WebURL getWebURL(String url, int type) {
		if ((webUrls != null) && IAMUtil.isValid(url)) {
			for (WebURL webUrl : this.webUrls) {
				if ((webUrl != null) && url.equalsIgnoreCase(webUrl.getURL()) && (type == webUrl.getType())) {
					return webUrl;
				}
			}
		}
		return null;
	}
	
	/**
	 * Triggers the lazy load of web URLs and matches the URL without case. A null url finds
	 * nothing.
	 */
	public WebURL getWebURL(String url) {
		this.getWebURLs();
		if (this.webUrls != null) {
			for (WebURL webUrl : this.webUrls) {
				if ((url != null) && url.equalsIgnoreCase(webUrl.getURL())) {
					return webUrl;
				}
			}
		}
		return null;
	}


	protected void clearWebURL() {
		webUrls = null;
	}

	/**
	 * Loads the numbers if needed, then joins them with "<ph>". The result is null when there are
	 * none.
	 */
	public String getPhoneNumbersVO() {
		getPhoneNumbers();
		if ((this.phoneList != null) && !this.phoneList.isEmpty()) {
			return VO.concatList("<ph>", this.phoneList);
		}
		return null;
	}

	/**
	 * Always replaces emails with a new list. CONTACT_EMAIL_IDS text is preferred; the EMAILS list
	 * is read only when that key is absent. Entries without a valid address are skipped in both
	 * cases.
	 */
	@SuppressWarnings("unchecked")
	public void initializeContactEmail(Map map) {
		this.emails = new ArrayList<ContactEmail>();
		String value = (String) map.get(CONTACT_EMAIL_IDS);
		if (value != null) {
			String[] args = value.split("<cemls>");
			for (String arg : args) {
				ContactEmail ce = new ContactEmail();
				ce.initialize(IAMUtil.removeNullChar(arg));
				if(!IAMUtil.isValid(ce.getEmailId())){
					continue;
				}
				this.emails.add(ce);
			}
		} else {
			List<ContactEmail> list = (List<ContactEmail>) map.get(EMAILS);
			if (list != null) {
				for (ContactEmail ce : list) {
					if(!IAMUtil.isValid(ce.getEmailId())){
						continue;
					}
					this.emails.add(ce);
				}
			}

		}
	}
	

	/**
	 * Loads the URLs if needed, then joins them with "<urls>". The result is null when there are
	 * none.
	 */
	public String getWebURLsVO() {
		getWebURLs();
		if ((this.webUrls != null) && !this.webUrls.isEmpty()) {
			return VO.concatList("<urls>", this.webUrls);
		}
		return null;
	}

	public boolean isHomeAddressEmpty() {
		return isHomeAddressEmpty;
	}

	public boolean isWorkInfoEmpty() {
		return isWorkInfoEmpty;
	}

	public void clearEmails() {
		this.emails = null;
	}
	public long getZID() {
		return zid;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Creates the properties object on first use. A repeated name replaces the earlier value.
	 */
	public void addProperty(String name, String value) {
		if(properties == null) {
			properties = new Properties();
		}
		properties.put(name, value);
	}

	public boolean isDeleted() {
		return this.status == CONTACT_DELETED;
	}

	public boolean isGroupContact() {
		return this.contactType == CONTACT_TYPE_GROUP;
	}
	
	
	
	public void setSyncId(String syncId, String syncType) {
		this.syncId = syncId;
		this.syncType = syncType;
	}
	
	public String getSyncId() {
		return syncId;
	}
	
	public String getSyncType() {
		return syncType;
	}

	
	/**
	 * Builds "name=value" pairs joined by ';', with any ';' inside a value written as "\;", and
	 * drops the last ';'. {a=1, b=x;y} gives "a=1;b=x\;y" in enumeration order. Default properties
	 * are included, since propertyNames walks them too.
	 */
	public static String convertToText(Properties props) {
		String toreturn = "";
		Enumeration keys = props.propertyNames();
		while( keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String value = props.getProperty(name);
			toreturn += (name+"="+value.replace(";", "\\;")+";");
		}
		return toreturn.endsWith(";") ? toreturn.substring(0, toreturn.length()-1) : toreturn;
	}

	/**
	 * Removes every "&amp;", ';' and '=' from the text. For example, "a=b;c" becomes "abc". A null
	 * string is returned as null.
	 */
	private static String removeEQandSEMI(String str) {
		if (str == null) return null;
		return str.replaceAll("&amp;", "").replaceAll(";", "").replaceAll("=", "");
	}
	
	/**
	 * The whole contact travels as one JSON string written with writeUTF. That format caps the
	 * encoded string at 65535 bytes and throws UTFDataFormatException beyond it.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(toJSONString());
	}

	/**
	 * Any failure while reading or parsing is logged and swallowed, which leaves the fields at
	 * whatever values they had before.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException , ClassNotFoundException{
		try{
			String jsonStr = in.readUTF();
			if(jsonStr!=null){
				this.initializeJSON(jsonStr);
			} 
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "@@@UserContact Exception Occured while initializing json", e);
		}
	}

	/**
	 * Reads through the padding getters, so it is true only when day, month and year are all
	 * missing or invalid. It is the opposite of hasBirthDate.
	 */
	public boolean isBirthDateEmpty() {
		return !IAMUtil.isValid(this.getBirthday())
		&& !IAMUtil.isValid(this.getBirthMonth())
		&& !IAMUtil.isValid(this.getBirthYear());
	}
	
	public boolean isMutualContact() {
		return this.status >= 0;		
	}
	
	public boolean isPending() {		
		return this.status == PENDING || this.status == DC_PENDING;		
	}

	/**
	 * Also records the value in the inherited data map under DC_INFO.
	 */
	public void setDc(String dcName) {
		dc = dcName;
		this.data.put(DC_INFO, dc);
	}

	public String getDc() {
		return dc;
	}
	
	public byte[] getPhoto()	{		
		return photo;
	}
	
	public boolean isOrgUser() {
		return isOrgUser;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getUserPhotoUrl(String scheme, String domain, boolean isAuthenticatedUrl, PhotoUtil.Size size) {
	    try {
            if(lastPhotoUpdatedTime == -1 && this.getZohoID() != -1) {
                PhotoUtil.PhotoRequestInfo info = new PhotoUtil.PhotoRequestInfo(String.valueOf(this.getZohoID()), PhotoUtil.Type.USER).setSize(size);
                PhotoUtil.PhotoInfo phInfo = PhotoUtil.getPhotoInfo(info);
                lastPhotoUpdatedTime = getModifiedTime(phInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Problem in getting last photo updated time", e);
        }
	    
		if(lastPhotoUpdatedTime == -1){
			lastPhotoUpdatedTime = 0L;
		}
		StringBuilder sb = new StringBuilder();
		if (!IAMUtil.isValid(scheme)) {
			scheme = "https";
		}
		sb.append(scheme).append("://").append(domain).append("/file");
		if (isAuthenticatedUrl) {
			sb.append("/download");
		}
		sb.append("?ID=").append(this.getZohoID());
		String photoSize = null;
		// A size outside these five adds no fs parameter.
		if (size == PhotoUtil.Size.THUMBNAIL) {
			photoSize = "&fs=thumb";
		}
        else if (size == PhotoUtil.Size.STAMP) {
			photoSize = "&fs=stamp";
		}
        else if (size == PhotoUtil.Size.MEDIUM) {
            photoSize = "&fs=medium";
        }
        else if (size == PhotoUtil.Size.NORMAL) {
            photoSize = "&fs=normal";
        }
        else if (size == PhotoUtil.Size.ORIGINAL) {
            photoSize = "&fs=original";
        }
		if (photoSize != null) {
			sb.append(photoSize);
		}
        // A time of 0 adds no nocache parameter.
        if (lastPhotoUpdatedTime != 0) {
            sb.append("&nocache=").append(lastPhotoUpdatedTime);
        }
		return sb.toString();
	}

    /**
     * Uses the modified time unless it is -1, and then falls back to the created time. A null info
     * object gives 0.
     */
    private static long getModifiedTime(PhotoUtil.PhotoInfo phInfo) {
        if (phInfo != null) {
            if(phInfo.modifiedTime != -1) {
                return phInfo.modifiedTime;
            }
            else {
                return phInfo.createdTime;
            }
        }
        return 0;
    }
}
