package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Represents the Contact information for phone.
 * </p>
 *
 * 
 */
public class Phone extends VO {

	private String number = null;

	private int type = TYPE_OTHERS;

	/**
	 * Type denoting Mobile phone number
	 */
	public static final int TYPE_MOBILE = 1;
	/**
	 * Type denoting Home Phone number
	 */
	public static final int TYPE_HOME = 2;

	/**
	 * Type denoting Work Phone number
	 */
	public static final int TYPE_WORK = 3;

	/**
	 * Type denoting Fax number
	 */
	public static final int TYPE_FAX = 4;

	/**
	 * Type denoting Other (anonymous) Phone numbers
	 */
	public static final int TYPE_OTHERS = 5;

	private long contactId = -1;

	/**
	 * <p>
	 * Sets the contact Id. Client can use this to relate this Contact with the Contacts
	 * Service DataObject's Id
	 * </p>
	 *
	 * @param contactId
	 */
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/**
	 * <p>
	 * Returns the Contact Id. Client can use this to relate this Contact with the Contacts
	 * Service DataObject
	 * </p>
	 *
	 * @return long contact Id
	 */
	public long getContactId() {
		return this.contactId;
	}

	public Phone() {

	}

	public Phone(Map<String, Object> data) {
		super(data);
		initialize(data);
	}

	/**
	 * Parses "<type><mob><number>", the same separator toString writes. The type part is either a
	 * label such as MOBILE_ph, matched ignoring case, or an integer; anything else leaves
	 * TYPE_OTHERS.
	 */
	public Phone(String data) {
		data = IAMUtil.removeNullChar(data);
		// A null input leaves number null, type TYPE_OTHERS and contactId -1.
		if (data != null) {
			String number = null;
			Map<String, Object> map = new HashMap<String, Object>();
			// Text after a second "<mob>" is ignored, and with no separator the number stays null.
			// An empty string gives TYPE_OTHERS with a null number.
			String[] args = data.split("<mob>");
			if (args.length > 0) {
				int type = TYPE_OTHERS;
				if ("MOBILE_ph".equalsIgnoreCase(args[0])) {
					type = TYPE_MOBILE;
				} else if ("HOME_ph".equalsIgnoreCase(args[0])) {
					type = TYPE_HOME;
				} else if ("WORK_ph".equalsIgnoreCase(args[0])) {
					type = TYPE_WORK;
				} else if ("FAX_ph".equalsIgnoreCase(args[0])) {
					type = TYPE_FAX;
				} else if ("OTHERS_ph".equalsIgnoreCase(args[0])) {
					type = TYPE_OTHERS;
				} else {
					try {
						// Any integer is accepted, including one outside TYPE_MOBILE to
						// TYPE_OTHERS.
						type = Integer.parseInt(args[0]);
					} catch (NumberFormatException nfe) {
						//IGNORE
					}
				}
				setType(type);
			}
			if (args.length > 1) {
				number = args[1];
			}
			map.put("NUMBER", number);
			// Read back from the field set above, so the map carries the parsed type.
			map.put("TYPE", this.type);
			initialize(map);
		}
	}

	/**
	 * <p>
	 * Creates a new Phone instance with the given phone number and type of phone.
	 * </p>
	 *
	 * @param phoneType Type of the phone
	 * @param number    Phone number
	 * @see #TYPE_MOBILE
	 * @see #TYPE_HOME
	 * @see #TYPE_WORK
	 * @see #TYPE_FAX
	 * @see #TYPE_OTHERS
	 */
	public Phone(int phoneType, String number) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("NUMBER", number);
		map.put("TYPE", phoneType);
		initialize(map);
	}

	/**
	 * <p>
	 * Creates a new Phone instance with the given phone number, type of phone and contact Id.
	 * </p>
	 *
	 * @param phoneType Type of the phone
	 * @param number    Phone number
	 * @param contactId Contact Id
	 * @see #TYPE_MOBILE
	 * @see #TYPE_HOME
	 * @see #TYPE_WORK
	 * @see #TYPE_FAX
	 * @see #TYPE_OTHERS
	 */
	public Phone(int phoneType, String number, long contactId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("NUMBER", number);
		map.put("TYPE", phoneType);
		map.put("CONTACT_ID", contactId);
		initialize(map);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> data) {
		// NUMBER must be a String or absent and is stored as given, whereas setNumber strips null
		// characters. A missing TYPE gives TYPE_OTHERS and a missing CONTACT_ID gives -1.
		this.number = (String) data.get("NUMBER");
		this.type = getInteger(data,"TYPE",TYPE_OTHERS);
		this.contactId = getLongValue(data, "CONTACT_ID", -1);
		super.initialize(data);
	}

	/**
	 * <p>
	 * Returns the phone number
	 * </p>
	 *
	 * @return String phone number
	 */
	public String getNumber() {
		return this.number;
	}

	/**
	 * <p>
	 * Returns the type of the phone number
	 * </p>
	 *
	 * @return int Type of the phone number
	 * @see #TYPE_MOBILE
	 * @see #TYPE_HOME
	 * @see #TYPE_WORK
	 * @see #TYPE_FAX
	 * @see #TYPE_OTHERS
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * <p>
	 * Sets the phone number
	 * </p>
	 *
	 * @param number Phone number
	 */
	public void setNumber(String number) {
		this.number = IAMUtil.removeNullChar(number);
	}

	/**
	 * <p>
	 * Sets the type of phone number
	 * </p>
	 *
	 * @param type Type of the phone number
	 * @see #TYPE_MOBILE
	 * @see #TYPE_HOME
	 * @see #TYPE_WORK
	 * @see #TYPE_FAX
	 * @see #TYPE_OTHERS
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("NUMBER", this.number);
		map.put("TYPE", this.type);
		map.put("CONTACT_ID", this.contactId);
		return map;
	}

	/**
	 * <p>
	 * Returns the String representation of the user's phone
	 * </p>
	 */
	@Override
	public String toString() {
		return VO.concat("<mob>", this.type, this.number);
	}
}
