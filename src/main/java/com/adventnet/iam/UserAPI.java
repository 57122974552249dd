/*
 * Declares the user-account operations that callers invoke through one interface, which extends
 * UserAPIAgentCache. The operations cover adding users to orgs, changing profile, locale, email,
 * password, role, two-factor and IP-range settings, closing sessions, and reading users, groups
 * and keys. Most methods carry IAMAPIAccessHandler.RoleConfig metadata, and most tag one argument
 * (usually the zuid, zaid or identifier) with a marker annotation from IAMAPIAccessHandler. Many
 * operations come as overloads taking either a numeric id or a String identifier value, so the
 * argument types pick the variant. Every method declares IAMException.
 */
package com.adventnet.iam;

import static com.zoho.accounts.AccountsConstants.AppRoleOperation.USER_MANAGEMENT;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.iterators.VOIterator.UseVOIterator;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AccountsProto.Account.User.UserLocation;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchyUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingzaid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidationUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zuidSelfUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zuidValidationUsingIdentifier;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * As an interface, UserAPI has only abstract methods here; every annotation is metadata for
 * whatever reads it, and implementations inherit the UserAPIAgentCache methods as well.
 */
@AccessControlMetaData.userdefault
public interface UserAPI extends UserAPIAgentCache {
    /**
     * The first RoleConfig pattern is repeated throughout: operation USER_MANAGEMENT with
     * allowedOrgRoles "1,2". The String overload further down returns a per-identifier map instead
     * of a single boolean.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean activateUser(@orgHierarchyUsingIdentifier long zuid, boolean activate) throws IAMException;
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean addEmail(@orgHierarchySelfUsingIdentifier long zuid, String emailAddress, boolean alias, boolean secondaryEmail) throws IAMException;
    
    /**
     * The two addUserEmail overloads differ only by the trailing sendInvite flag. They also differ
     * from addEmail above: they take a String identifier, use the orgHierarchyUsingIdentifier
     * marker rather than orgHierarchySelfUsingIdentifier, and name no operation in RoleConfig.
     */
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2")
    public boolean addUserEmail(@orgHierarchyUsingIdentifier String identifier, String emailAddress, boolean alias, boolean secondaryEmail) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2")
    public boolean addUserEmail(@orgHierarchyUsingIdentifier String identifier, String emailAddress, boolean alias, boolean secondaryEmail, boolean sendInvite) throws IAMException;
    
    /**
     * Declares no RoleConfig, so it carries no role metadata, unlike most neighbouring
     * user-creation methods; emailIds is an int here, not a list of addresses.
     */
    public List<User> importUsersToOrg(int emailIds, long orgId, List<User> list) throws IAMException;
    
    /**
     * This overload and the next share the name and the (long, String, String, boolean, boolean)
     * prefix. The sixth int forwardType parameter alone makes the second signature distinct, so
     * adding or removing that argument switches which one a call binds to.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public String addUserToOrg(@zaidParentAdminUsingzaid long zaid, String emailAddress,String firstName, boolean webLogin, boolean customMails) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public String addUserToOrg(@zaidParentAdminUsingzaid long zaid, String receivingEmail,String forwardingEmail, boolean sendInvitation, boolean forwardFlag, int forwardType) throws IAMException;
    
    /**
     * Takes a numeric zaid. The overload below takes zaid as a String and adds locale and
     * userType, so passing a long or a String as the second argument decides which is called.
     */
    @IAMAPIAccessHandler.RoleConfig
    public String addUserToOrg(String orgIdentifier, @zaidParentAdminUsingzaid long zaid, String emailAddress,String firstName,String lastName,String countryCode, String mobileNumber, String passWord,String displayName,String isdCode, boolean sendVerificationMail) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig
    public String addUserToOrg(String orgIdentifier, @zaidParentAdminUsingzaid String zaid, String emailAddress,String firstName,String lastName,String countryCode, String mobileNumber, String passWord,String displayName,String isdCode, String locale,String userType, boolean sendVerificationMail) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean assignUserToOrg(@zuidSelfUsingIdentifier String emailAddress, String roleIdentifier, int userType) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean assignUserToOrg(long userId, long orgId, int role) throws IAMException;
    
    /**
     * Parameter order is (userName, id), the reverse of the String overload near the end of the
     * interface, which takes (identifierValue, screenName) with a different marker and RoleConfig.
     */
    @IAMAPIAccessHandler.RoleConfig
    public boolean addUserName(String userName, @orgHierarchySelfUsingIdentifier long id) throws IAMException;
    
    public boolean addScreenName(long zuid, String screenName) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig
    public boolean addOrgScreenName(@orgHierarchySelfUsingIdentifier String zuid, String screenName) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean addUserProperty(@orgHierarchySelfUsingIdentifier long zuid, String propertyName, String propertyValue) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig
    public boolean changeAccountStatus(@orgHierarchyUsingIdentifier long zuid, int accountStatus, int statusCode) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig
    public boolean changeAddress(@orgHierarchySelfUsingIdentifier long userId, Address oldObject, Address newObject) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig
    public boolean changeOrgUserAddress(@orgHierarchyUsingIdentifier long userId, Address newObject, String orgIdentifierValue) throws IAMException;

    /**
     * A single parameter carries two markers at once, zuidValidationUsingIdentifier and
     * zaidValidationUsingIdentifier, so any reader of these annotations sees both on the same
     * zuid.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeLocale(@zuidValidationUsingIdentifier @zaidValidationUsingIdentifier long zuid, String newAlias,String timeZone, String dateFormat) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeUserPreference(@zuidValidationUsingIdentifier @zaidValidationUsingIdentifier long zuid, UserPreference userPreference) throws IAMException;
    
    /**
     * Has a parameter marker but no RoleConfig on the method.
     */
    public boolean changePassword(@zuidSelfUsingIdentifier long zuid, String currentPassword, String newPassword) throws IAMException;  
    
    /**
     * The three changeProfile overloads have different return types: boolean, boolean and int.
     * Java picks among them only by argument types, so a caller's expected return type plays no
     * part in which one runs.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeProfile(@orgHierarchySelfUsingIdentifier long zuid, String firstName, String middleName, String lastName,String locale, int timeZone) throws IAMException;
    
    /**
     * The orgId is the last parameter; the parameter name counrtDoUser is used as it stands.
     */
    @IAMAPIAccessHandler.RoleConfig
    public boolean changeProfile(@orgHierarchySelfUsingIdentifier long zuid, String firstName, String lastName,String displayName, String gender, int counrtDoUser,long orgId) throws IAMException;

    /**
     * Takes userId as a String and zaid as a long, the reverse of the long zuid used by the other
     * two overloads, and returns an int rather than a boolean.
     */
    @IAMAPIAccessHandler.RoleConfig
    public int changeProfile(@orgHierarchySelfUsingIdentifier String userId, String firstName, String lastName,String displayName, int timeZone, String locale,String middleName,String recoveryEmail,long zaid,String displayFormat) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeUserRole(@orgHierarchyUsingIdentifier long zuid, int role) throws IAMException ;
    
    /**
     * The C-style declaration Long userIds[] is the same type as Long[] userIds. Elements are
     * boxed, so the array itself can hold null entries.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeUsersRole(@zaidValidation long zaid, Long userIds[], int role) throws IAMException;
    
    public boolean changeEmailStatus(@orgHierarchySelfUsingIdentifier String zuid, int emailStatus) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2")
    public boolean confirmEmailAddress(@orgHierarchyUsingIdentifier long zuid, String emailAddress) throws IAMException;
    
    /**
     * changePrimaryEmail marks a zaid parameter rather than a user id; the underscore method
     * _updateAndGetPrimaryEmail further down takes the same two values in reverse order, with no
     * annotations.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changePrimaryEmail(@zaidValidationUsingIdentifier long zaid,String emailId) throws IAMException;
        
    @IAMAPIAccessHandler.RoleConfig
    public boolean deleteAllowedIPRangeForUser(@orgHierarchySelfUsingIdentifier long zuid,Long recordId,Long addedBy) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean deleteEmail(@zaidValidationUsingIdentifier String emailAddress) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean deleteUser(@orgHierarchyUsingIdentifier long zuid) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean deleteUserPhoto(@orgHierarchySelfUsingIdentifier long zuid) throws IAMException;
    
    /**
     * Unlike the addUserProperty counterpart above, this deletion carries no RoleConfig.
     */
    public boolean deleteUserProperty(@orgHierarchySelfUsingIdentifier long zuid, String propertyName) throws IAMException;
    /**
     * Five resetPassword overloads follow, distinguished by trailing parameters: none,
     * creationFlag, creationFlag plus emailAddress, creationFlag plus passwordExpiryFlag, and all
     * three. A null literal as the fourth argument can bind only to the String emailAddress
     * variant, since a boolean cannot be null.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetPassword(@orgHierarchySelfUsingIdentifier long zuid, String newPassword) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetPassword(@orgHierarchySelfUsingIdentifier long zuid, String newPassword,boolean creationFlag) throws IAMException;

    
    /**
     * Only this resetPassword variant omits operation=USER_MANAGEMENT. It uses the
     * orgHierarchyUsingIdentifier marker, as does the five-argument one below, whereas the other
     * three use orgHierarchySelfUsingIdentifier.
     */
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="1,2")
    public boolean resetPassword(@orgHierarchyUsingIdentifier long zuid, String password,boolean creationFlag,String emailAddress) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetPassword(@orgHierarchySelfUsingIdentifier long zuid, String newPassword,boolean creationFlag, boolean passwordExpiryFlag) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetPassword(@orgHierarchyUsingIdentifier long zuid, String password,boolean creationFlag,String emailAddress, boolean passwordExpiryFlag) throws IAMException;
   
    /**
     * Uses AccessControlMetaData.usercustom with args = 4 instead of a RoleConfig; the method
     * itself takes two String parameters.
     */
    @AccessControlMetaData.usercustom(args = 4)
    public boolean resendConfirmation(String customVerificationUrl, String zuid) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resendConfirmationEmail(@zuidSelfUsingIdentifier String emailAddress,String verificationPageUrlForUser) throws IAMException;
    
    /**
     * Three addAllowedIPRangeForUser overloads: a start/end pair, the same pair plus
     * commentValAddr, and a String zuid with a list of IPRange values. Only the first and third
     * carry RoleConfig, and the list variant's RoleConfig("restrict") is the single-element
     * shorthand for value="restrict".
     */
    @IAMAPIAccessHandler.RoleConfig
    public boolean addAllowedIPRangeForUser(@orgHierarchySelfUsingIdentifier long zuid, String startIp, String endIp) throws IAMException;
    
    public boolean addAllowedIPRangeForUser(@orgHierarchySelfUsingIdentifier long zuid, String startIp, String endIp,String commentValAddr) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public boolean addAllowedIPRangeForUser(@orgHierarchySelfUsingIdentifier String zuid, List<IPRange> iPRangeList) throws IAMException;
    public boolean deleteTrustedDomain(long zuid, String domainName) throws IAMException;
    /**
     * closeAllSessions marks its zuid with orgHierarchyUsingIdentifier, while closeOtherSessions
     * below uses the Self variant and also takes a token.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean closeAllSessions(@orgHierarchyUsingIdentifier long zuid) throws IAMException;
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean closeOtherSessions(@orgHierarchySelfUsingIdentifier long zuid, String token) throws IAMException;
    
    /**
     * Two deprecated suggestUserName forms take a match flag. The two non-deprecated forms below
     * drop it, keeping (firstName, lastName, maxCount) and (userName, maxCount).
     */
    @Deprecated
    public List<String> suggestUserName(String firstName, String lastName, boolean match, int maxCount) throws IAMException;
    @Deprecated
    public List<String> suggestUserName(String userName, boolean match, int maxCount) throws IAMException;
    
    public List<String> suggestUserName(String firstName, String lastName, int maxCount) throws IAMException;
    public List<String> suggestUserName(String userName, int maxCount) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeUserTFAStatus(@orgHierarchyUsingIdentifier long zuid, String serviceName, int providerFlag) throws IAMException;
    
    /**
     * ReAuth time is 5*60, which evaluates to 300; the same value appears on the String
     * resetTFAByAdmin below. Of the two-factor methods here, only these two carry ReAuth.
     */
    @IAMAPIAccessHandler.ReAuth(time=5*60)
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean changeUserTFAStatusByZUID(@zaidValidationUsingIdentifier String zuid, int providerFlag) throws IAMException;
    
    /**
     * The long overload takes a serviceName; the String overload below takes only the identifier
     * and adds the ReAuth requirement.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetTFAByAdmin(@orgHierarchyUsingIdentifier long zuid, String serviceName) throws IAMException;
    
    @IAMAPIAccessHandler.ReAuth(time=5*60)
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean resetTFAByAdmin(@orgHierarchyUsingIdentifier String zuid) throws IAMException;

    /**
     * _getUsers is overloaded on Long[] and String[]. A bare _getUsers(null) call does not compile
     * because both array types accept null; a cast such as (Long[]) null selects one.
     */
    public List<User> _getUsers(Long[] zuids) throws IAMException;
    /**
     * Iterator methods name their element source through UseVOIterator. Here type="class" points
     * at an iterator class, while the next two use type="method" and name a method of the parent
     * interface UserAPIAgentCache.
     */
    @UseVOIterator(type="class",name="com.adventnet.iam.iterators.UGIterator")
    public Iterator<Group> getUserGroupsIterator(long zuid) throws IAMException;
    
    @UseVOIterator(type="method", name="com.adventnet.iam.UserAPIAgentCache.getUserPersonalGroups")
    public Iterator<Group> getUserPersonalGroupsIterator(long zuid) throws IAMException;
    
    @UseVOIterator(type="method", name="com.adventnet.iam.UserAPIAgentCache.getUserOrgGroups")
    public Iterator<Group> getUserOrgGroupsIterator(long zuid) throws IAMException;
    
    /**
     * Like every underscore-prefixed method here, it carries no RoleConfig or parameter marker.
     */
    public String _updateAndGetPrimaryEmail(String emailAddress,long zaid) throws IAMException; 
    
    /**
     * The thirteen-argument addUserToOrg puts identifierValue and identifierName before the zaid
     * and takes locale last, after sendVerificationMail. Arguments of the same type are easy to
     * transpose because many neighbouring parameters are Strings.
     */
    @IAMAPIAccessHandler.RoleConfig
    public String addUserToOrg(String identifierValue, String identifierName, @zaidParentAdminUsingzaid long zaid, String emailAddress,String firstName,String lastName,String countryCode, String mobileNumber, String passWord,String displayName,String isdCode, boolean sendVerificationMail,String locale) throws IAMException;
    
    public boolean isOpenIDExists(String emailAddress, boolean checkDomainAlso) throws IAMException;
    
    public long addNewOpenidUser(String emailAddress,String userName,String mobileNumber,String identifier,IdentityProvider idp,String orgIdentifierValue) throws IAMException; 

    @IAMProxy.ProxyThreadLocalStore
    public long getPasswordLastModifiedTime(String identifier) throws IAMException;
    
    /**
     * The block of String-identifier methods from here to deleteUser pairs
     * operation=USER_MANAGEMENT with value="restrict" and marks the identifier with
     * orgHierarchyUsingIdentifier, unlike the numeric-id versions above, which use
     * allowedOrgRoles.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")
    public boolean resetUserPassword(@orgHierarchyUsingIdentifier String identifierValue,String newPassword,boolean creationFlag) throws IAMException;
    
    /**
     * Extra attributes travel in additionalFields as a VOMap of Object, alongside a single Address
     * and an int countryId.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")    
    public boolean changeUserProfile(@orgHierarchyUsingIdentifier String identifierValue,String displayName,String gender,String mobileNumber, int countryId,Address newAddress,VOMap<Object> additionalFields) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")    
    public boolean changeUserLocale(@orgHierarchyUsingIdentifier String identifierValue,String locale,String timeZone,String countryCode) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")
    public boolean changeUserRole(@orgHierarchyUsingIdentifier String identifierValue,int role) throws IAMException ;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")
    public boolean addUserName(@orgHierarchyUsingIdentifier String identifierValue,String screenName) throws IAMException;
    
    /**
     * This overload takes an int serviceList, whereas the long overload above takes a serviceName
     * String plus an int providerFlag.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")
    public boolean changeUserTFAStatus(@orgHierarchyUsingIdentifier String identifierValue,int serviceList) throws IAMException;
 
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")    
    public boolean updateUserExpiryDays(@orgHierarchyUsingIdentifier String identifierValue, int status) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict")
    public boolean deleteUser(@orgHierarchyUsingIdentifier String identifierValue) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig("restrict")
    public boolean addCustomField(@orgHierarchyUsingIdentifier String identifierValue, VOMap<Object> customFields) throws IAMException;
    /**
     * The single-user update has no RoleConfig; the list form below carries USER_MANAGEMENT with
     * allowedOrgRoles "1,2".
     */
    public boolean updateUserExtendedInfo(String zuidValue,UserExtendedInfo userExInfo) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean updateUsersExtendedInfo(List<String> userIdList,UserExtendedInfo userExInfo) throws IAMException;
    
    /**
     * The deprecated bulk read returns a VOMap of UserExtendedInfo for a list of user ids.
     */
    @Deprecated
    public VOMap<UserExtendedInfo> _getUsersExtendedInfo(List<String> userIdList) throws IAMException;
    public List<UserAccount> _getAccounts(long zuid,List<Integer> appIdList) throws IAMException;
    public List<User> _getUsers(String[] identifierValues) throws IAMException;
    
    /**
     * Returns void, so an IAMException is the only signal the call can give back to its caller.
     */
    @IAMAPIAccessHandler.RoleConfig(value="restrict",allowedOrgRoles="1,2")
    public void releaseSigninFailureLock(@orgHierarchyUsingIdentifier String identifierValue) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public boolean upsertUserLocation(String identifierValue,UserLocation userLoc) throws IAMException;
    
    /**
     * createUsers and createOrgUsers have identical parameter lists; only createOrgUsers carries
     * RoleConfig and the zaidParentAdminUsingzaid marker.
     */
    public List<AccountsProto.Account.User> createUsers(String zaid, List<AccountsProto.Account.User> userList,boolean orgUser) throws IAMException;
       
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,allowedOrgRoles="1,2")
    public List<AccountsProto.Account.User> createOrgUsers(@zaidParentAdminUsingzaid String zaid, List<AccountsProto.Account.User> userList,boolean orgUser) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value="restrict")
    public String getUserDCLocation(String identifierValue) throws IAMException;
    
    public Group getDepartment(String deptName) throws IAMException;
    
    public String getDesignationName(String zuid) throws IAMException;
    
    /**
     * The iterator's type="method" source names getUsersForCloseAccount in this interface. That
     * method, declared next, takes the same three arguments plus limit and startIndex.
     */
    @UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPI.getUsersForCloseAccount")
    public Iterator<User> getUsersIteratorForCloseAccount(HandlerType handlerType, String serviceName, String identifier) throws IAMException;
    
    public List<User> getUsersForCloseAccount(HandlerType handlerType, String serviceName, String identifier, int limit, int startIndex) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value="restrict",allowedOrgRoles="1,2")
    public String generateMFARecoveryCode(@orgHierarchyUsingIdentifier String identifierValue)throws IAMException;
    
    /**
     * The three key methods carry no RoleConfig; each returns a String, and the two public-key
     * reads also take a digest argument.
     */
    public String generateServiceKeyPair(String identifierValue, String serviceName,String keyType) throws IAMException;
    
    public String getServicePublicKey(String identifierValue,String publicKeyName,String digest) throws IAMException;
    
    public String getDevicePublicKey(String identifierValue, String deviceName,String digest) throws IAMException;
    
    @Deprecated
    public JSONObject getUserDevices(String identifierValue) throws IAMException;
    
    /**
     * Carries USER_MANAGEMENT with no allowedOrgRoles or value. The marker sits on a whole
     * AccountsProto user object rather than on an id.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT)
    public boolean changeUserDetails(@orgHierarchySelfUsingIdentifier AccountsProto.Account.User userObj) throws IAMException;

    /**
     * deviceId, isCurrentSession and deviceIdList are all passed together; the signature alone
     * does not fix which one takes precedence.
     */
    @IAMAPIAccessHandler.RoleConfig(value="restrict")
    public boolean deleteUserMobileAppSessions(@zuidSelfUsingIdentifier String identifierValue,String deviceId,boolean isCurrentSession,List<String> deviceIdList) throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value="restrict")
    public boolean deleteUserConnectedApps(@zuidSelfUsingIdentifier String identifierValue,List<String> appNames) throws IAMException;
    
    /**
     * The bulk activation returns a Map from String to IAMErrorCode, so results come back per
     * entry in identifierList; the zaidParentAdminUsingzaid marker is on identifierValue, not on
     * the list.
     */
    @IAMAPIAccessHandler.RoleConfig(operation=USER_MANAGEMENT,value="restrict",allowedOrgRoles="1,2")
    public Map<String, IAMErrorCode> activateUser(@zaidParentAdminUsingzaid String identifierValue,List<String> identifierList,boolean isActive)throws IAMException;
    
    @IAMAPIAccessHandler.RoleConfig(value="restrict",allowedOrgRoles="1,2")
    public boolean addUserRecoveryMobileNumber(@orgHierarchyUsingIdentifier String identifierValue, String mobileNumber,String isdCode)throws IAMException;
    
    /**
     * upsertUserMobileScreenName pairs a mobile number with a serviceScreenName, whereas
     * addUserRecoveryMobileNumber above pairs it with an isdCode. Both use value="restrict" with
     * allowedOrgRoles "1,2" and no operation.
     */
    @IAMAPIAccessHandler.RoleConfig(value="restrict",allowedOrgRoles="1,2")
    public boolean upsertUserMobileScreenName(@orgHierarchyUsingIdentifier String identifierValue, String mobileNumber,String serviceScreenName)throws IAMException;
}
