package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Represents the account specific password policy configuration
 * </p>
 * <p>
 * Unset minimum and maximum password lengths fall back to the default values
 * read from the properties.
 * </p>
 */

public class PasswordPolicy extends VO {

	/*
	 * Field definitions for the available fields
	 */
	private long ZID = -1;
	/**
	 * -1 marks a length as unset. The getters then return the property default, so passing -1 to a
	 * setter brings the fallback back.
	 */
	private int minPasswordLength = -1;
	private int maxPasswordLength = -1;
	private int noOfMinSpecialChars = 0;
	private int noOfMinNumericChars = 0;
	private boolean enforceMixedCase = false;
	/**
	 * -1 is also the initial value of the expiry, lockout, history, sequence and
	 * continuous-character fields. Unlike the two lengths, their getters return it unchanged.
	 */
	private int passExpiryDays = -1;
	private int maxInvalidLoginAttempts = -1;
	private int accountLockPeriod = -1;
	private int noOfPasswordsToRember = -1;
	private DictionaryCheckType dictCheckEnabled = DictionaryCheckType.DEFAULT;
	private int minLengthToIgnoreChecks = 0;
	private int minSequenceLength = -1;
	private int minContinuousChars = -1;
	/**
	 * Kept as a long, unlike the other limits, and written back under PASSWORD_MIN_AGE as a long.
	 */
	private long passwordMinAge = 0;

	public static final int PROGRESSIVE_CHARS_CHECK_DEFAULT = -1;
	public static final int PROGRESSIVE_CHARS_CHECK_DISABLE = 0;

	public PasswordPolicy() {
	}

	public PasswordPolicy(Map<String, Object> map) {
		initialize(map);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(Map<String, Object> data) {
		super.initialize(data);
		// Falls back to the current ZID, so initializing again with a map that has no ZID keeps
		// the account ID already set.
		this.ZID = getLong(data, "ZID", this.ZID);
		// The lengths fall back to the property defaults, not to the current field, so a map
		// without MIN_LEN or MAX_LEN resets them. With the properties unset that gives 8 and 250,
		// and getData then writes those numbers instead of -1.
		this.minPasswordLength = getInteger(data, "MIN_LEN", getDefaultPasswordMinLength());
		this.maxPasswordLength = getInteger(data, "MAX_LEN", getDefaultPasswordMaxLength());
		this.noOfMinSpecialChars = getInteger(data, "MIN_SPECIAL_CHARS", 0);
		this.noOfMinNumericChars = getInteger(data, "MIN_NUMERIC_CHARS", 0);
		this.enforceMixedCase = getBoolean(data, "MIXED_CASE", false);
		this.passExpiryDays = getInteger(data, "PASS_EXPIRY", -1);
		this.maxInvalidLoginAttempts = getInteger(data, "MAX_INVALID_LOGINATTEMPT", -1);
		this.accountLockPeriod = getInteger(data, "ACCOUNT_LOCK_PERIOD", -1);
		this.noOfPasswordsToRember = getInteger(data, "PASSWORD_HISTORY", -1);
		// Only -1, 0 and 1 match a type; any other code becomes DEFAULT.
		this.dictCheckEnabled = DictionaryCheckType
				.getDictionaryCheckType(getIntValue(data.get("DICTIONARY_CHECK_ENABLED")));
		this.minSequenceLength = getInteger(data, "MIN_SEQUENCE_LENGTH", -1);
		this.minContinuousChars = getInteger(data, "MIN_CONTINUOUS_CHARS", -1);
		this.minLengthToIgnoreChecks = getInteger(data, "MIN_LENGTH_TO_IGNORE_CHECKS", 0);
		this.passwordMinAge = getLong(data, "PASSWORD_MIN_AGE", 0);
	}

	/**
	 * <p>
	 * Returns the account ID
	 * </p>
	 * 
	 * @return long - The account ID related to this password policy
	 */
	public long getZID() {
		return ZID;
	}

	/**
	 * <p>
	 * Sets the account ID.
	 * </p>
	 * 
	 * @param ZID
	 *            The account id
	 */
	public void setZID(long ZID) {
		this.ZID = ZID;
	}

	/**
	 * <p>
	 * Returns the minimum password length set as a policy. The default value
	 * will be used if no value is set.
	 * </p>
	 * 
	 * @return int - The minimum length set as a policy
	 */
	public int getMinimumPasswordLength() {
		// Example: with the field at -1 and iam.user.defaultpassword.minlength unset, this returns
		// 8.
		return minPasswordLength == -1 ? getDefaultPasswordMinLength() : minPasswordLength;
	}

	/**
	 * <p>
	 * Sets the minimum length required as a password policy for users related
	 * to this service account.
	 * </p>
	 * 
	 * @param minimumPasswordLength
	 *            The minimum length to be set for a password
	 */
	public void setMinimumPasswordLength(int minimumPasswordLength) {
		this.minPasswordLength = minimumPasswordLength;
	}

	/**
	 * <p>
	 * Returns the number of days after which the user password expires.
	 * </p>
	 * 
	 * @return int - The no. of days supplied as password expiration
	 */
	public int getPasswordExpiryDays() {
		return passExpiryDays;
	}

	/**
	 * <p>
	 * Sets the password expiry date (in number of days) for the new password
	 * created by the users of this particular service account.
	 * </p>
	 * 
	 * @param passExpiryDays
	 *            The number of days
	 */
	public void setPasswordExpiryDays(int passExpiryDays) {
		this.passExpiryDays = passExpiryDays;
	}

	/**
	 * <p>
	 * Returns the maximum number of invalid login attempts a user is allowed
	 * without getting the account locked.
	 * </p>
	 * 
	 * @return int - The maximum no. of invalid login attempts allowed
	 */
	public int getMaxInvalidLoginAttempts() {
		return maxInvalidLoginAttempts;
	}

	/**
	 * <p>
	 * Sets the maximum number of invalid login attempts a user is allowed
	 * without his account getting locked.
	 * </p>
	 * 
	 * @param maxInvalidLoginAttempts
	 *            The maximum number of attempts allowed
	 */
	public void setMaxInvalidLoginAttempts(int maxInvalidLoginAttempts) {
		this.maxInvalidLoginAttempts = maxInvalidLoginAttempts;
	}

	/**
	 * <p>
	 * Returns the duration for which the user account gets locked.
	 * </p>
	 * 
	 * @return int - the value of account lock period
	 */
	public int getAccountLockPeriod() {
		return accountLockPeriod;
	}

	/**
	 * <p>
	 * Sets the duration for which a users account is locked.
	 * </p>
	 * 
	 * @param accountLockPeriod
	 *            The account lock period
	 */
	public void setAccountLockPeriod(int accountLockPeriod) {
		this.accountLockPeriod = accountLockPeriod;
	}

	/**
	 * <p>
	 * Returns the number of passwords that can be remembered and not be reused
	 * by users. Passwords ranging from current to the number specified are not
	 * allowed to be reused.
	 * </p>
	 * 
	 * @return int - The number of passwords that can be remembered
	 */
	public int getNumberOfPasswordsToRember() {
		return noOfPasswordsToRember;
	}

	/**
	 * <p>
	 * Sets the number of passwords that can be remembered and not be reused by
	 * users. Passwords ranging from current to the number specified are not
	 * allowed to be reused.
	 * </p>
	 * 
	 * @param numberOfPasswordsToRember
	 *            The number of passwords that can be remembered
	 */
	public void setNumberOfPasswordsToRember(int numberOfPasswordsToRember) {
		this.noOfPasswordsToRember = numberOfPasswordsToRember;
	}

	/**
	 * <p>
	 * Returns whether the dictionary check is default, disabled or enabled.
	 * </p>
	 * 
	 * @return DictionaryCheckType
	 */
	public DictionaryCheckType getDictionaryCheckEnabled() {
		return dictCheckEnabled;
	}

	/**
	 * <p>
	 * Sets whether dictionary check is enabled.
	 * </p>
	 * 
	 * @param dictCheckEnabled
	 *            The dictionary check type
	 */
	public void setDictionaryCheckEnabled(DictionaryCheckType dictCheckEnabled) {
		this.dictCheckEnabled = dictCheckEnabled;
	}

	/**
	 * <p>
	 * Returns the minimum password length value to ignore all checks other than
	 * altering a previously used password if length exceeds.
	 * </p>
	 * 
	 * @return int value
	 */
	public int getMinLengthToIgnoreChecks() {
		return minLengthToIgnoreChecks;
	}

	/**
	 * <p>
	 * Sets the minimum password length value to ignore all checks other than
	 * altering a previously used password if length exceeds.
	 * </p>
	 * 
	 * @param minLengthToIgnoreChecks
	 *            The minimum password length
	 */
	public void setMinLengthToIgnoreChecks(int minLengthToIgnoreChecks) {
		this.minLengthToIgnoreChecks = minLengthToIgnoreChecks;
	}

	/**
	 * <p>
	 * Returns the minimum sequence length a user can have as his password
	 * </p>
	 * 
	 * @return int value
	 */
	public int getMinSequenceLength() {
		return minSequenceLength;
	}

	/**
	 * <p>
	 * Sets the minimum sequence length a user can have as his password
	 * </p>
	 * 
	 * @param minSequenceLength
	 *            The minimum sequence length
	 */
	public void setMinSequenceLength(int minSequenceLength) {
		this.minSequenceLength = minSequenceLength;
	}

	/**
	 * <p>
	 * Returns the minimum continuous character count a user can have as his
	 * password
	 * </p>
	 * 
	 * @return int value
	 */
	public int getMinContinuousChars() {
		return minContinuousChars;
	}

	/**
	 * <p>
	 * Sets the minimum continuous character count a user can have as his
	 * password
	 * </p>
	 * 
	 * @param minContinuousChars
	 *            The minimum continuous character count
	 */
	public void setMinContinuousChars(int minContinuousChars) {
		this.minContinuousChars = minContinuousChars;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> getData() {
		// Fields are written as stored, so a policy built with the no-arg constructor reports -1
		// for MIN_LEN and MAX_LEN even though the getters return the defaults. The keys match
		// those read in initialize, so the map can be passed back in.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ZID", this.ZID);
		map.put("MIN_LEN", this.minPasswordLength);
		map.put("MAX_LEN", this.maxPasswordLength);
		map.put("MIN_SPECIAL_CHARS", this.noOfMinSpecialChars);
		map.put("MIN_NUMERIC_CHARS", this.noOfMinNumericChars);
		map.put("MIXED_CASE", this.enforceMixedCase);
		map.put("PASS_EXPIRY", this.passExpiryDays);
		map.put("MAX_INVALID_LOGINATTEMPT", this.maxInvalidLoginAttempts);
		map.put("ACCOUNT_LOCK_PERIOD", this.accountLockPeriod);
		map.put("PASSWORD_HISTORY", this.noOfPasswordsToRember);
		// dictCheckEnabled must not be null here because its policy value is read. The setter does
		// not check this.
		map.put("DICTIONARY_CHECK_ENABLED", this.dictCheckEnabled.getPolicyValue());
		map.put("MIN_SEQUENCE_LENGTH", this.minSequenceLength);
		map.put("MIN_CONTINUOUS_CHARS", this.minContinuousChars);
		map.put("MIN_LENGTH_TO_IGNORE_CHECKS", this.minLengthToIgnoreChecks);
		map.put("PASSWORD_MIN_AGE", this.passwordMinAge);
		return map;
	}

	/**
	 * <p>
	 * Returns the maximum password length set as a policy. The default value
	 * will be used if no value is set.
	 * </p>
	 * 
	 * @return int - The maximum length set as a policy
	 */
	public int getMaximumPasswordLength() {
		return maxPasswordLength == -1 ? getDefaultPasswordMaxLength() : maxPasswordLength;
	}

	/**
	 * <p>
	 * Sets the maximum length required as a password policy for users related
	 * to this service account.
	 * </p>
	 * 
	 * @param maxPasswordLength
	 *            The maximum length to be set for a password
	 */
	public void setMaximumPasswordLength(int maxPasswordLength) {
		this.maxPasswordLength = maxPasswordLength;
	}

	/**
	 * <p>
	 * Returns the minimum number of special characters required as a password
	 * policy for users related to the particular service account.
	 * </p>
	 * 
	 * @return int - The minimum no. of special characters required
	 */
	public int getMinimumSpecialChars() {
		return noOfMinSpecialChars;
	}

	/**
	 * <p>
	 * Sets the minimum number of specials characters required as a password
	 * policy for users related to this service account.
	 * </p>
	 * 
	 * @param minSpecialChars
	 *            The minimum number of special characters required
	 */
	public void setMinimumSpecialChars(int minSpecialChars) {
		this.noOfMinSpecialChars = minSpecialChars;
	}

	/**
	 * <p>
	 * Returns the minimum number of numeric characters required as a password
	 * policy for users related to the particular service account.
	 * </p>
	 * 
	 * @return int - The minimum no. of numeric characters required
	 */
	public int getMinimumNumericChars() {
		return noOfMinNumericChars;
	}

	/**
	 * <p>
	 * Sets the minimum number of numeric characters required as a password
	 * policy for users related to this service account.
	 * </p>
	 * 
	 * @param minNumericChars
	 *            The minimum number of numeric characters required
	 */
	public void setMinimumNumericChars(int minNumericChars) {
		this.noOfMinNumericChars = minNumericChars;
	}

	/**
	 * <p>
	 * Returns a boolean value indicating if mixed casing of password is
	 * enforced as a password policy for users related to this particular
	 * service account
	 * </p>
	 * 
	 * @return boolean - The value indicating if mixed casing is enforced as a
	 *         policy
	 */
	public boolean isMixedCaseEnforced() {
		return enforceMixedCase;
	}

	/**
	 * <p>
	 * Sets the enforcement of mixed casing in password as a password policy for
	 * users related to this service account.
	 * </p>
	 * 
	 * @param enforceMixedCase
	 *            The boolean value denoting the enforcement of mixed casing in
	 *            passwords of users
	 */
	public void setEnforceMixedCase(boolean enforceMixedCase) {
		this.enforceMixedCase = enforceMixedCase;
	}

	/**
	 * The property is read on every call, so a changed value affects both initialize and the -1
	 * fallback in the getter. "8" is used when the property is absent.
	 */
	private static int getDefaultPasswordMinLength() {
		return IAMUtil.getInt(IAMProxy.getProperty("iam.user.defaultpassword.minlength", "8"));
	}

	private static int getDefaultPasswordMaxLength() {
		return IAMUtil.getInt(IAMProxy.getProperty("iam.user.defaultpassword.maxlength", "250"));
	}

	/**
	 * <p>
	 * Returns the minimum age of a password before altering it again
	 * </p>
	 * 
	 * @return long
	 */
	public long getPasswordMinAge() {
		return passwordMinAge;
	}

	/**
	 * <p>
	 * Sets the minimum age of a password before altering it again
	 * </p>
	 * 
	 * @param passwordMinAge
	 *            the minimum age of the password
	 */
	public void setPasswordMinAge(long passwordMinAge) {
		this.passwordMinAge = passwordMinAge;
	}

	/**
	 * <p>
	 * The types that denotes if dictionary check is to be done or not
	 * </p>
	 */
	public enum DictionaryCheckType {

		/**
		 * <p>
		 * Denotes the default dictionary check type
		 * </p>
		 */
		DEFAULT(-1),

		/**
		 * <p>
		 * Denotes that the dictionary check is disabled. Hence check will be
		 * bypassed.
		 * </p>
		 */
		DISABLE(0),

		/**
		 * <p>
		 * Denotes that the dictionary check is enabled.
		 * </p>
		 */
		ENABLE(1);

		private int policyValue = -1;

		DictionaryCheckType(int policyValue) {
			this.policyValue = policyValue;
		}

		/**
		 * <p>
		 * Returns the value of the dictionary check type
		 * </p>
		 * 
		 * @return int
		 */
		public int getPolicyValue() {
			return this.policyValue;
		}

		/**
		 * <p>
		 * Returns the type of dictionary check denoted by the value provided
		 * </p>
		 * 
		 * @param policyValue
		 *            The value denoting the type of dictionary check
		 * 
		 * @return {@link DictionaryCheckType} 
		 */
		public static DictionaryCheckType getDictionaryCheckType(int policyValue) {
			// Any value without a matching constant, such as 2, yields DEFAULT rather than null.
			for (DictionaryCheckType type : values()) {
				if (type.getPolicyValue() == policyValue) {
					return type;
				}
			}
			return DEFAULT;
		}
	}
	
	/**
	 * <P>
	 * Returns the password policy object as JSON
	 * </P>
	 * @param passwordPolicy
	 * @return JSONObject
	 */
	public static JSONObject toJSON(PasswordPolicy passwordPolicy) {
		// A null policy yields an empty object rather than an exception.
		JSONObject ppJson = new JSONObject();
		if (passwordPolicy != null) {
			// Uses the getters, so unset lengths appear as their defaults. Expiry, lockout,
			// dictionary check, sequence, continuous-character and minimum-age settings are left
			// out.
			ppJson.put("min_length", passwordPolicy.getMinimumPasswordLength());
			ppJson.put("max_length", passwordPolicy.getMaximumPasswordLength());
			ppJson.put("min_length_to_ignore_char_checks",
					passwordPolicy.getMinLengthToIgnoreChecks());
			ppJson.put("min_spl_chars", passwordPolicy.getMinimumSpecialChars());
			ppJson.put("min_numeric_chars", passwordPolicy.getMinimumNumericChars());
			ppJson.put("mixed_case", passwordPolicy.isMixedCaseEnforced());
			ppJson.put("password_history", passwordPolicy.getNumberOfPasswordsToRember());
		}
		return ppJson;
	}
}
