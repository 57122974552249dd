package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the interface for contact api authors should always use this class for all the contact api related operations.
 */
@IAMProxy.SwitchRemoteService(switchService="ContactAPI")
public interface ContactAPI extends ContactAgentCacheAPI {
    /**
     * Keys naming contact attributes. These are compile-time constants, so javac copies each
     * string into every class that uses it. Changing a value only reaches callers after they are
     * recompiled. Renaming a constant changes nothing at run time.
     */
    public static final String FNAME = "contact_firstname";
    public static final String MNAME = "contact_middlename";
    public static final String LNAME = "contact_lastname";
    public static final String NNAME = "contact_nickname";
    public static final String FULLNAME = "full_name";
    public static final String PRIMARY_EMAIL = "primary_email";
    public static final String ALL_EMAIL = "all_email";
    public static final String IM = "im";
    public static final String PHONE = "phone_info";
    public static final String COMPANY = "contact_work_company";
    public static final String JOBTITLE = "contact_jobtitle";
    public static final String DESIGNATION = "contact_designation";
    public static final String NOTES = "contact_biography";
    public static final String WEB_URL = "web_url_info";
    public static final String HOME_STREET = "contact_home_address";
    public static final String HOME_STREET1 = "contact_home_address1";
    public static final String HOME_CITY = "contact_home_city";
    public static final String HOME_POSTALCODE = "contact_home_postalcode";
    public static final String HOME_STATE = "contact_home_state";
    public static final String HOME_COUNTRY = "contact_home_country";
    public static final String WORK_STREET = "contact_work_address";
    public static final String WORK_STREET1 = "contact_work_address1";
    public static final String WORK_CITY = "contact_work_city";
    public static final String WORK_POSTALCODE = "contact_work_postalcode";
    public static final String WORK_STATE = "contact_work_state";
    public static final String WORK_COUNTRY = "contact_work_country";
    public static final String USAGE_COUNT = "usage_count";
    public static final String HOME_FULL_ADDRESS = "contact_home_full_address";
    public static final String WORK_FULL_ADDRESS = "contact_work_full_address";
    /**
     * Match modes for the int searchType parameter of the search overloads, which the search docs
     * describe as starts, ends, contains or equals. Like the string keys, these values are inlined
     * into callers at compile time.
     */
    public static final int SEARCH_STARTS = 0;
    public static final int SEARCH_ENDS = 1;
    public static final int SEARCH_EQUALS = 2;
    public static final int SEARCH_CONTAINS = 3;
    public static final int SEARCH_REGEX = 4;
    public static final int SEARCH_NOT_REGEX = 5;
    public static final int SEARCH_NOT_EQUALS = 4;
    public static final int CARDDAV_ORG_SYNC = 1;

    /**
     * Usage kinds for the usageType parameters. Some overloads take usageType as int and others as
     * long. These int values widen to long implicitly, so the same constants serve both.
     */
    public static final int CONTACT_USAGE = 1;
    public static final int EMAIL_USAGE = 2;
    public static final int CHAT_USAGE = 3;


    /**
     * Taken by the getContactsForSync overload that accepts a ContactType. BIRTHDAY_LIST is its
     * only value.
     */
    public enum ContactType{
        BIRTHDAY_LIST
    }

    /**
     * Passed as the filterBy or filter argument of the filtered search overloads. The documented
     * overloads describe it as excluding contacts from the result.
     */
    public enum Filter {
        MY_BUDDIES,
        ZOHO_USERS
    }

    /**
     * Adds categories
     *
     * @param userZuid Zuid of the user
     * @param categoryName Category name
     * @return Category id if successful, -1 otherwise
     * @throws IAMException if any problem occur
     */
    public long addCategory (long userZuid, String categoryName) throws IAMException;

    /**
     * Adds categories
     *
     * @param userZuid Zuid of the user
     * @param categoryName Category name
     * @param contactIds contact ids for which this category has to be added
     * @return Category id if successful
     * @throws IAMException if any problem occur
     */
    public long addCategory (long userZuid, String categoryName, Long[] contactIds) throws IAMException;

    /**
     * Adds contact to the user.
     *
     * @param userZuid Zuid of the user
     * @param contactName name of the contact
     * @param contactEmail email of the contact
     * @return Contact id if successful
     * @throws IAMException if any problem occur
     */
    public long addContact (long userZuid, String contactName, String contactEmail) throws IAMException;

    /**
     * Adds contact to the user.
     *
     * @param userZuid Zuid of the user
     * @param contactName name of the contact
     * @param contactEmail email of the contact
     * @param contactCatId categoryId for that contact
     * @return Contact id if successful
     * @throws IAMException if any problem occur
     */
    public long addContact (long userZuid, String contactName, String contactEmail, long contactCatId) throws IAMException;

    /**
     * Adds contact to the user.
     *
     * @param userZuid user zuid
     * @param contact {@link UserContact} object
     * @param contactCatId categoryId for that contact
     * @return Contact id
     * @throws IAMException if any problem occur
     */
    public long addContact (long userZuid, UserContact contact, long contactCatId) throws IAMException;
    
    /**
     * Adds contact to the user.
     *
     * @param orgId Id of the org
     * @param userZuid Zuid of the user
     * @param contactEmail email of the contact
     * @return Contact id if successful
     * @throws IAMException if any problem occur
     */
    @ContactAgentCacheAPI.OrgModel
    public long addContact (int orgId,long userZuid, String contactEmail) throws IAMException;

    /**
     * adds contacts to  particular category.
     *
     * @param userZuid Zuid of the user
     * @param categoriesCsv all the category names as comma seperated string
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean addContacts (long userZuid, String categoriesCsv) throws IAMException;

    /**
     * adds contacts to the given category
     *
     * @param userZuid Zuid of the user
     * @param categoriesCsv category name as comma seperated string
     * @param contactCatId catgeoryId
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean addContacts (long userZuid ,String categoriesCsv, long contactCatId) throws IAMException;

    /**
     * adds contact ids to the given group.
     *
     * @param userZuid Zuid of the user
     * @param name group name which is used for distinguishing the bunch of contacts which is added through this method.
     * @param contactIds list of contact ids
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean addContactsForCategory (long userZuid, String name, Long[] contactIds) throws IAMException;

    /**
     * adds  contact ids to the given category.
     *
     * @param userZuid Zuid of the user
     * @param categoryId  category id which is used for distinguishing the bunch of contacts which is added through this method.
     * @param contactIds list of contact Ids
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean addContactsForCategory (long userZuid, long categoryId, Long[] contactIds) throws IAMException;

    /**
     * adds contacts to the given category under the given group.
     *
     * @param userZuid Zuid of the user
     * @param name group name which is used for distinguishing the bunch of contacts which is added through this method.
     * @param contacts list of contacts
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean addContactsForCategory (long userZuid, String name, List<UserContact> contacts) throws IAMException;

    /**
     * Update the contact ids to the given category.
     *
     * @param userZuid Zuid of the user
     * @param categoryId  category id which is used for distinguishing the bunch of contacts which is added through this method.
     * @param contactIds list of contact Ids
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean updateContactsForCategory (long userZuid, long categoryId, Long[] contactIds) throws IAMException;

    /**
     * Update the contact ids to the given category.
     *
     * @param userZuid Zuid of the user
     * @param categoryName category id which is used for distinguishing the bunch of contacts which is added through this method.
     * @param contactIds list of contact Ids
     * @return true if the operation is successful else false.
     * @throws IAMException if any problem occur
     */
    public boolean updateContactsForCategory (long userZuid, String categoryName, Long[] contactIds) throws IAMException;

    /**
      * deletes all the contacts which are in the given category .
      *
      * @param userZuid Zuid of the user
      * @param categoryId category id
      * @return true if the operation is successful, else false.
      * @throws IAMException if any problem occur
      */
      public boolean deleteAllContactsForCategory (long userZuid, long categoryId) throws IAMException;

    /**
      * This method deletes all the contacts which are in the given category.
      *
      * @param userZuid  Zuid of the user
      * @param categoryName category name in which contacts are need to be deleted
      * @return true if the operation is successful, else false.
      * @throws IAMException if this method throws exception
      */
      public boolean deleteAllContactsForCategory (long userZuid, String categoryName) throws IAMException;

    /**
      * changes category for the list of contact ids.
      *
      * @param userZuid Zuid of the user
      * @param contactIds list of contact ids
      * @param fromCatId the contacts that have the category id as fromCatId, change them to toCatId
      * @param toCatId the category id to which the above list of contacts should be moved.
      * @throws IAMException if any problem occur
      */
      public void changeCategory (long userZuid, Long[] contactIds, long fromCatId, long toCatId) throws IAMException;

    /**
      * deletes the given category. Also Removes all the mapping between contact and this category.
      *
      * @param userZuid Zuid of the user
      * @param catId category id
      * @return true if the operation is successful, else false.
      * @throws IAMException if any problem occur
      */
      public boolean deleteCategory (long userZuid, long catId) throws IAMException;

    /**
     * deletes the given category.
     *
     * @param userZuid Zuid of the user
     * @param catName category name
     * @return true if the operation is successful, else false.
     * @throws IAMException if any problem occur
     */
    public boolean deleteCategory (long userZuid, String catName) throws IAMException;

    /**
     * deletes the given contact for particular user.
     *
     * @param userId Id of the org
     * @param userZuid Zuid of the user
     * @param contactEmail email of the contact to be deleted
     * @return true if the operation is successful
     * @throws IAMException if any problem occur
     */
    @ContactAgentCacheAPI.OrgModel
    public boolean deleteContact (int userId, long userZuid, String contactEmail) throws IAMException;


    /**
     * This will deletes the given contact from all the categories under the given user.
     *
     * @param userZuid Zuid of the user
     * @param contactId contact id to be deleted
     * @return true if the operation is successful
     * @throws IAMException if any problem occur
     */
    public boolean deleteContact (long userZuid, long contactId) throws IAMException;

    /**
     * This will delete the given contact(email) from all the categories under the given user.
     *
     * @param userZuid Zuid of the user
     * @param contactEmail contact id to be deleted
     * @return true if the operation is successful
     * @throws IAMException if any problem occur
     */
  public boolean deleteContact (long userZuid, String contactEmail) throws IAMException;

  /**
   * deletes the list of contact ids from all the category where these contacts are added for this user.
   *
   * @param userZuid Zuid of the user
   * @param contactIds list of contact id to be deleted
   * @return number of contacts deleted.
   * @throws IAMException if any problem occur
   */
  public int deleteContacts (long userZuid, Long[] contactIds) throws IAMException;

  /**
   * resets the usage count of this contact to 0.
   *
   * @param userZuid Zuid of the user
   * @param contactId contact id for which usage count should be reset
   * @return true if the operation is successful
   * @throws IAMException if any problem occur
   */
  public boolean resetUsageCount (long userZuid, long contactId) throws IAMException;

    /**
     * This method resets the usage count
     * @param userZUID - user zuid
     * @param contactZUID - contact zuid
     * @return -  true if it's success
     * @throws IAMException
     */
    public boolean resetUsageCountByContactZid(long userZUID, long contactZUID) throws IAMException;

    /**
     * This method resets the usage count
     * @param orgId orgId
     * @param userZUID userZUID
     * @param contactZUID contactZUID
     * @param usageType usage type
     * @return true / false
     * @throws IAMException -
     */
    @OrgModel
    public boolean resetUsageCountByContactZid(int orgId, long userZUID, long contactZUID, long usageType) throws IAMException;

    /**
   * increments the usage count for this contact by 1.
   *
   * @param userZuid Zuid of the user
   * @param contactId contact id for which usage count should be incremented
   * @return true if the operation is successful
   * @throws IAMException if any problem occur
   */
  public boolean incrementUsageCount (long userZuid, long contactId) throws IAMException;

  /**
   * increments the usage count for the list of contacts by 1.
   *
   * @param userZuid Zuid of the user
   * @param contacts list of contacts
   * @param chat - chat
   * @return true if the operation is successful
   * @throws IAMException if any problem occur
   */
    public boolean incrementUsageCount (long userZuid, List<UserContact> contacts, boolean chat) throws IAMException;
  /**
   * This method updates the category name
   *
   * @param userZuid Zuid of the user
   * @param catId category id
   * @param catName category name which should be modified
   * @return true if the operation is successful, else false.
   * @throws IAMException if any problem occur
   */
  public boolean updateCategoryName (long userZuid, long catId, String catName) throws IAMException;

  /**
   * This  method updates the contact details of the user.
   *
   * @param userId Id of the org
   * @param userZuid Zuid of the user
   * @param contactId contact id for which details should be updated
   * @param contact object to be updated
   * @return contact id if the operation is successful, else -1
   * @throws IAMException if any problem occur
   */
  @ContactAgentCacheAPI.OrgModel
  public long updateContactDetails (int userId, long userZuid, long contactId, long contactZuid, UserContact contact) throws IAMException;

  /**
   * This  method updates the contact details of the user.
   *
   * @param userZuid Zuid of the user
   * @param contactId contact id for which details should be updated
   * @param contact object to be updated
   * @return contact id if the operation is successful, else -1
   * @throws IAMException if any problem occur
   */
  public long updateContactDetails (long userZuid, long contactId, UserContact contact) throws IAMException;

  /**
   * This method updates the contact status. This method is useful especially for the authentication purpose.
   *
   * @param userId    Id of the org
   * @param userZuid  Zuid of the user
   * @param contactId contact id whose status should be updated
   * @param contactZuid contact Zuid whose status should be update
   * @param status the contact status to be updated with.
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   **/
  @OrgModel
  public boolean updateContactStatus(int userId, long userZuid, long contactId, long contactZuid, int status) throws IAMException;

  /**
   * This method updates the contact status. This method is useful especially for the authentication purpose.
   *
   * @param userZuid Zuid of the user
   * @param contactId contact id whose status should be updated
   * @param status the contact status to be updated with.
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   **/
  public boolean updateContactStatus (long userZuid, long contactId, int status) throws IAMException;


  /**
   * This method updates the contact status. This method is useful especially for the authentication purpose.
   *
   * @param userZuid        Zuid of the user
   * @param contactId contact id whose status should be updated
   * @param status    the contact status to be updated with.
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   **/
  public boolean updateContactStatusById(long userZuid, long contactId, int status) throws IAMException;

    /**
   * This method changes the showStatus.
   *
   * @param userZuid Zuid of the user
   * @param contactId contact id whose status should be updated
   * @param contactZuid contact zuid whose status is to be updated
   * @param showStatus the contact status to be updated with. 1 - show, 0 - hide, 2 - garbage mode
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   **/
  public boolean updateShowStatusById(long userZuid, long contactId, long contactZuid, int showStatus) throws IAMException;
 /**
   * This method rejects the contact invitation.
   *
   * @param userZuid  Zuid of the user
   * @param contactId contact id whose status should be updated
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   */
  public boolean rejectInvitation (long userZuid, long contactId) throws IAMException;

    /**
     * This method updates the contact status. This method is useful especially for the authentication purpose.
     * @param orgId - orgId
     * @param userZuid  Zuid of the user
     * @param contactId contact id whose status should be updated
     * @return true if the operation is success otherwise false
     * @throws IAMException if any problem occurs
     */
    @OrgModel
    public boolean rejectInvitation (int orgId, long userZuid, long contactZuid, long contactId) throws IAMException;

  /**
   * reinvites the given contact
   *
   * @param userZuid  Zuid of the user
   * @param contactId contact id whose status should be updated
   * @return true if the operation is success otherwise false
   * @throws IAMException if any problem occurs
   */
  public boolean reInviteContact (long userZuid, long contactId) throws IAMException;

    @OrgModel
    public boolean reInviteContactByContactZUID (int orgId, long userZUID, long contactZUID, long catId) throws IAMException;


    /**
     * Counterpart of the method above with no org id and no category id.
     */
    public boolean reInviteContactByContactZUID (long userZUID, long contactZUID) throws IAMException;

    /**
     * Keyed by the user and contact zuids, not by a contact id.
     */
    public boolean addInvitation (long userZUID, long contactZUID) throws IAMException;

    /**
     * Accepts a contact's invitation
     *
     * @param userZuid  Zuid of the user
     * @param contactId contact id whose invitation needs to be accepted
     * @return true if the operation is success otherwise false
     * @throws IAMException if any problem occurs
     */
    public boolean acceptInvitationByContactId (long userZuid, long contactId) throws IAMException;
    
    /**
     * Accepts a contact's invitation
     *
     * @param userZuid  Zuid of the user
     * @param contactId contact id whose invitation needs to be accepted
     * @return true if the operation is success otherwise false
     * @throws IAMException if any problem occurs
     */
    public boolean acceptInvitation (long userZuid, long contactId) throws IAMException;

    /**
     * Accepts a contact's invitation
     *
     * @param orgId org id. -1 for consumer.
     * @param userZuid  Zuid of the user
     * @param contactZuid contact zuid whose invitation needs to be accepted
     * @throws IAMException if any problem occurs
     */
    @OrgModel
    public boolean acceptInvitation(int orgId, long userZuid, long contactZuid, long contactId) throws IAMException;

    /**
     * adds chat contact if there is no corresponding contact with zuid present
     *
     * @param loginId Login id to which the contact should be added
     * @param contactZuid zuid of the contact to be added
     * @return contactId if the operation is successful, else -1
     * @throws IAMException if any problem occur
     */
    public long addChatContact (long loginId, String contactZuid) throws IAMException;
    /**
     * adds chat contact if there is no corresponding contact with zuid present
     *
     * @param orgId org id
     * @param loginId Login id to which the contact should be added
     * @param contactZuid zuid of the contact to be added
     * @param groupString group string
     * @return contactId if the operation is successful, else -1
     * @throws IAMException if any problem occur
     */
    @OrgModel
    public long addChatContact (int orgId, long loginId,long contactZuid, String groupString) throws IAMException;


    /**
     * adds chat contact if there is no corresponding contact with zuid present
     * @param loginZUID Login id to which the contact should be added
     * @param contactMailId zuid of the contact to be added
     * @param firstName first name
     *  @throws IAMException if any problem occur
     */
    public void inviteToChatContact(long loginZUID, String contactMailId, String firstName) throws IAMException;


    /**
     * Have in mind that this method doesn't check whether the contact is valid or not. It acts on whatever you ask to do.
     * @param loginId login id
     * @param contactId contact id
     * @param contactZuid zuid
     * @return status
     * @throws IAMException exception
     */
    public boolean updateContactZUID(long loginId, long contactId, long contactZuid) throws IAMException;

    /**
     * Deletes the photo of contact.
     *
     * @param loginId login id
     * @param contactId contact id
     * @return boolean
     * @throws IAMException exception
     */
    public boolean deleteContactPhoto(long loginId, long contactId) throws IAMException;

    /**
     * Deletes the email of contact.
     *
     * @param loginId login id
     * @param contactId contact id
     * @param email - email
     * @return boolean
     * @throws IAMException exception
     */
    public boolean deleteContactEmail(long loginId, long contactId, String email) throws IAMException;

    /**
     * Deletes the email of contact.
     *
     * @param loginId login id
     * @param contactId contact id
     * @param im - im
     * @return boolean
     * @throws IAMException exception
     */
    public boolean deleteContactIM(long loginId, long contactId, String im) throws IAMException;

    /**
     * Adds a new ContactEmail to the contact. The new ContactEmail will be set with primary flag false.
     *
     * @param loginId login id
     * @param contactId contact id
     * @param contactEmail contact email
     * @return boolean
     * @throws IAMException exception
     */
    public boolean addEmail(long loginId, long contactId, ContactEmail contactEmail) throws IAMException;

    /**
     * Adds new  ContactEmails to the contact. The primary flag set in the added contact emails will be honored.
     *
     * @param loginId login id
     * @param contactId contact id
     * @param contactEmails A list of contact emails to be added. If a ContactEmail in list has primary flag set then it will be honored.
     * @return boolean
     * @throws IAMException exception
     */
    public boolean addEmails(long loginId, long contactId, List<ContactEmail> contactEmails) throws IAMException;

    /**
     * Add contacts without category let through data sync
     * @param loginId user loginId
     * @param contacts list of contacts to be added
     * @return VOMap object with 'succeeded' and 'failed' lists
     * @throws IAMException
     */
    public VOMap <Long> addContacts(long loginId, List<UserContact> contacts) throws IAMException;

    /**
     * Add contacts in categories let through data sync
     * @param loginId user loginId
     * @param contacts list of contacts to be added
     * @param categoryId target category(ies) for contacts
     * @return VOMap object with 'succeeded' and 'failed' lists
     * @throws IAMException
     */
    public VOMap <Long> addContactsWithCategory(long loginId, List<UserContact> contacts, long categoryId) throws IAMException;

    /**
     * Works on a contact zuid, while incrementUsageCount(long, long) works on a contact id. Both
     * take two longs, so passing a contact id here, or a zuid there, compiles without complaint.
     */
    public boolean incrementUsageCountByZUID(long loginId, long contactZuid) throws IAMException;

    /**
     * @param zuid - login zuid
     * @param contactZuid contact zuid
     * @return true/false
     * @throws IAMException exception
     */
    public boolean deleteContactsByContactZUID(long zuid, long contactZuid) throws IAMException;

    /**
     * Org-model form. groupId has no counterpart in the two-argument form above.
     */
    @OrgModel
    public boolean deleteContactsByContactZUID(int orgId,long currentZuid,long contactZuid, long groupId) throws IAMException;

    public boolean updateContactEmail(long zuid, long contactId, String oldEmail, String newEmail) throws IAMException;


    //Basic search
    public Collection<UserContact> search(long zuid, String searchString,int searchType, String fieldName ,boolean caseSensitive, long offset, long limit) throws IAMException;
    /**
     * Multi-field basic search. Many search overloads share runs of long, String, int and boolean
     * parameters in different orders. An argument placed in the wrong slot often still compiles,
     * so match each call to its exact signature.
     */
    public Collection<UserContact> search(long zuid, String term, String[] fields,int searchType, String sortBy ,boolean ascending, long offset, long limit) throws IAMException;
    /**
     * Criteria arrive as a VOMap instead of a term and field list. The paging pair is named
     * fromIndex and toIndex here, while the documented overloads describe toIndex as a count of
     * results.
     */
    public Collection<UserContact> search(long zuid, VOMap map,int searchType, String sortBy ,boolean ascending, long fromIndex, long toIndex) throws IAMException;

    //Filter Search
    public Collection<UserContact> search(long zuid, String searchString,int searchType, String fieldName ,boolean ascending, Filter filterBy , int matchingType, long offset, long limit) throws IAMException;
    /**
     * Differs from the overload above only by the String[] fields inserted after searchString.
     */
    public Collection<UserContact> search(long zuid, String searchString, String[] fields,int searchType, String fieldName ,boolean ascending, Filter filterBy , int matchingType, long offset, long limit) throws IAMException;
    /**
     * Category-scoped filter search. Here ascending comes after matchingType, unlike the overloads
     * above where it precedes filterBy.
     */
    public Collection<UserContact> search(long zuid, long categoryId, String searchString, int searchType, String[] fields, String fieldName , Filter filterBy , int matchingType, boolean ascending, long offset, long limit) throws IAMException;

    /**
     * Same order as the VOMap basic search, with filterBy and matchingType added before the paging
     * pair.
     */
    public Collection<UserContact> search(long zuid, VOMap map,int searchType, String sortBy ,boolean ascending, Filter filterBy, int matchingType, long fromIndex, long toIndex) throws IAMException;
    /**
     * Category-scoped VOMap search. It carries two booleans, ascending and matchOperator, in
     * separate slots; swapping them compiles silently.
     */
    public Collection<UserContact> search(long zuid,long categoryId , VOMap map, boolean ascending, int searchType, String sortby, boolean matchOperator, Filter filterBy, int matchingType, long fromIndex, long toIndex) throws IAMException;

    /**
     * fromIndex and count are ints here, unlike the long paging pairs of the search overloads.
     */
    public List<UserContact> getContactsForSync(long zuid, long modifiedTime, boolean filterDeleted,int fromIndex,int count) throws IAMException;
    /**
     * Same as above, narrowed by a ContactType.
     */
    public List<UserContact> getContactsForSync(long zuid, long modifiedTime, boolean filterDeleted,int fromIndex, int count, ContactType contactType) throws IAMException;
    /**
     * Category counterpart of the contact sync calls, with the same int paging.
     */
    public Collection<ContactCategory> getCategoriesForSync(long zuid, long modifiedTime, boolean filterDeleted,int fromIndex,int count) throws IAMException;

    /**
     * Gives a long on the server's clock, to set beside the modifiedTime argument of the sync
     * calls. Taking that value from here rather than from the caller's own clock keeps both sides
     * of the comparison on one clock.
     */
    public long getServerTimeForSync();

    /**
     * Adds contact to the user.
     *
     * @param userZuid Zuid of the user
     * @param contact  UserContact
     * @param webAddToZoho webAddToZoho
     * @return Contact id
     * @throws IAMException If any problem occurs
     */
    public long addContact(long userZuid, UserContact contact, boolean webAddToZoho) throws IAMException;

    /**
     * Returns void, so unlike the other usage-count methods the caller gets no success flag. Any
     * failure surfaces only as IAMException. The three lists carry emails, phone numbers and
     * names.
     */
    public void incrementUsageCount(long zuid, List<String> emailVal, List<String> phoneVal, List<String> nameVal, long usageTime, boolean chatUsage) throws IAMException;

    /**
     * This method increases the usage count of contact
     * @param usageType - usage type
     * @param contactZuid - contactZuid
     * @return true / false
     * @throws IAMException -
     */
    public boolean incrementUsageCountByZUID(long loginId, long contactZuid, int usageType) throws IAMException;

    /**
     * By contact id with a usage kind. CONTACT_USAGE, EMAIL_USAGE and CHAT_USAGE are the kinds
     * defined above.
     */
    public boolean incrementUsageCount(long loginId, long contactId, int usageType) throws IAMException;

    /**
     * Org-model form. usageType is long here, while the consumer forms take an int.
     */
    @OrgModel
    public boolean incrementUsageCountByZUID(int orgId, long loginZUID, long contactZuid, long usageType) throws IAMException;

    /**
     * To update the contact usage count in range of zuids
     *
     * @param orgId     - organization Id, pass -1 for cons
     * @param loginZUID - A loginZUID for auth check
     * @param contactZUIDS - Contact zuids to increment the usage for
     * @param usageType - Usage type to increment the usage for
     * @return - true/false
     * @throws IAMException -
     */
    @OrgModel
    public boolean incrementUsageCountByZUIDS(int orgId, long loginZUID, long usageType, List<Long> contactZUIDS) throws IAMException;

    public Collection<UserContact> search(long zuid, String term, String[] fields,int searchType, String sortBy ,boolean ascending, Filter filterBy , int matchingType, long fromIndex, long toIndex, int orgId) throws IAMException;
    /**
     *  This method retrieves the contacts in the category.
     * based on the given params.
     *
     * @param orgId the org id. -1 for consumers
     * @param zuid zuid of the user
     * @param category category id to retrieve the contacts. -1 for all contacts.
     * @param filter the filter to exclude contacts set by client
     * @param filterId the id of the contact to be excluded.
     * @param term the attribute value
     * @param searchType search starts/ends/contains/equals
     * @param fields the fields (attributes) on which search should be performed.
     * @param sortBy  the attribute name based on which result should be sorted.
     * @param ascending true(asc) / false(desc)
     * @param fromIndex start index for limiting result
     * @param toIndex count for limiting result.
     * @return the collection of UserContact search results
     * @throws IAMException if any problem occur
     */
    @OrgModel
    public Collection<UserContact> search(int orgId, long zuid, long category, long filterId, String term, int searchType, String[] fields, String sortBy, Filter filter, int matchingType, boolean ascending, long fromIndex, long toIndex) throws IAMException;

    /**
     *
     *  This method retrieves the list of contacts in the category
     *  corresponding to the specified category id
     *
     * @param orgId the org id
     * @param zuid zuid of the user
     * @param criteria VOMap object containing criteria to search
     * @param ascending true(asc) / false(desc)
     * @param searchType search starts/ends/contains/equals
     * @param sortBy  the attribute name based on which result should be sorted.
     * @param filterId the id of the contact to be excluded.
     * @param filter the filter type to exclude basic user's contact
     * @param matchingType all or any criteria should match
     * @param fromIndex start index for limiting result
     * @param toIndex count for limiting result.
     * @return the collection of UserContact search results
     * @throws IAMException if any problem occur
     */
    @OrgModel
    public Collection<UserContact> search(int orgId, long zuid, long category, long filterId, VOMap criteria, boolean ascending, int searchType, String sortBy, boolean matchTextCase, Filter filter, int matchingType, long fromIndex, long toIndex) throws IAMException;
    /**
     * Org-model search with a trailing int status. status, searchType and matchingType are all
     * ints, so mixing their order still compiles.
     */
    @OrgModel
    public Collection<UserContact> search(int orgId, long zuid, long category, String searchString,String[] fields, int searchType, String sortBy, boolean ascending, Filter filterBy, int matchingType, long fromIndex, long toIndex, int status) throws IAMException;
    /**
     * Bulk lookup of categories by an array of ids.
     */
    public List<ContactCategory> _getCategories(long zuid,Long [] catIds) throws IAMException;
    /**
     * Bulk lookup of contacts by an array of contact ids.
     */
    public List<UserContact> _getContacts(long zuid,Long []contactIds) throws IAMException;
    /**
     * Looks up contact ids for the given emails. The VOMap is returned without a type argument, so
     * callers cast the values themselves.
     */
    public VOMap _getContactIds(long zuid,List<String> emails) throws IAMException;

    /**
     * The iterator is bound to ContactAgentCacheAPI.getAllContacts through a fully qualified name
     * held in a string. The compiler never checks it, so renaming or moving that method must be
     * mirrored here by hand.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ContactAgentCacheAPI.getAllContacts")
    public Iterator<UserContact> getContactsIterator(long loginId) throws IAMException;
    
    /**
     * Org-model form bound to the same source method by the same string name.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ContactAgentCacheAPI.getAllContacts")
    @OrgModel
    public Iterator<UserContact> getContactsIterator(int orgId, long loginId, long filterId) throws IAMException;

    /**
     * Bound by string name to ContactAgentCacheAPI.getZohoContacts. A rename there must be copied
     * here by hand.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ContactAgentCacheAPI.getZohoContacts")
    public Iterator<UserContact> getZohoContactsIterator(long loginZUID) throws IAMException;

    /**
     * Bound by string name to ContactAgentCacheAPI.getChatContacts. A rename there must be copied
     * here by hand.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ContactAgentCacheAPI.getChatContacts")
    public Iterator<UserContact> getChatContactsIterator(long loginZUID) throws IAMException;

    /**
     * Org-model form bound to the same chat source method; ownerZuid is a separate long after
     * loginId.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ContactAgentCacheAPI.getChatContacts")
    @OrgModel
    public Iterator<UserContact> getChatContactsIterator(int orgId, long loginId, long ownerZuid) throws IAMException;

    /**
     * Usage count by contact id, not by zuid.
     */
    public long getUsageCount(long loginZUID,long contactId)throws IAMException;
    /**
     * Matches contactStr against names and emails, with no paging.
     */
    public ArrayList<UserContact> getContactsByNameAndEmail(long loginZUID, String contactStr) throws IAMException;
    /**
     * Paged form of the lookup above, with int paging.
     */
    public ArrayList<UserContact> getContactsByNameAndEmail(long loginId, String contactStr, int fromIndex, int count) throws IAMException;
    /**
     * Bulk lookup by contact zuids rather than contact ids.
     */
    public  List<UserContact> _getAllCtsByContactZUIDS(long loginId, Long[] zuids) throws IAMException ;
    /**
     * The VOMap is typed by Long.
     */
    public  VOMap<Long>_getContactIdsVsUsageCount(long loginId) throws IAMException;

    /**
     * Get the photo of the contact.
     *
     * @param loginZUID the zuid of the login
     * @param contactId the contact id
     * @param size the size of the photo
     * @return the image data
     * @throws IAMException when any error occurs
     */
    public byte[] getContactPhoto(long loginZUID,long contactId,int size) throws IAMException;

    /**
     * Filters on an int contact status, with sorting and int paging.
     */
    public List<UserContact> getContactsByStatus(long loginZUID, int contactStatus, String sortBy, boolean ascending, int fromIndex, int limit) throws IAMException;

    /**
     * fetch the contacts by confirm status and current status
     * @param loginZUID - loginZUID
     * @param limit - number of contacts to fetch
     * @return List of contacts
     * @throws IAMException exception
     */
    public Collection<UserContact> getConfirmedContacts(long loginZUID,long offsetContactId,long limit) throws IAMException;

    /**
     * Deletes the specified contacts from the specified category
     * @param zuid The login zuid
     * @param categoryId The category id from which the contact should be deleted
     * @param contactIds The Ids of the contacts to be deleted
     * @return True if deletion was successful else False
     * @throws IAMException
     */
    public boolean deleteContactsFromCategory(long zuid, long categoryId, Long[] contactIds) throws IAMException;


    /**
     * Add new phone numbers to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param phones A list of Phone objects
     * @return Any new phone numbers if added were processed. Returns true irrespective of the XML for phone numbers were equal.
     * @throws IAMException
     */
    public boolean addPhoneNumbers(long zuid, long contactId, List<Phone> phones) throws IAMException;

    /**
     * Add new phone numbers to the contact
     * @param zuid Zuid of the user
     * @param phones A list of Phone objects
     * @return Any new phone numbers if added were processed. Returns true irrespective of the XML for phone numbers were equal.
     * @throws IAMException
     */
    public boolean addPhoneNumbers(long zuid, List<Phone> phones) throws IAMException;

    /**
     * Removes all the phone numbers associated with the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @return Always true
     * @throws IAMException
     */
    public boolean deletePhoneNumbers(long zuid, long contactId) throws IAMException;

    /**
     * Add new web urls to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param urls A list of URL objects
     * @return Any new urls if added were processed. Returns true irrespective of the XML for urls were equal.
     * @throws IAMException
     */
    public boolean addWebURLs(long zuid, long contactId, List<WebURL> urls) throws IAMException;

    /**
     * Add new web urls to the contact
     * @param zuid Zuid of the user
     * @param urls A list of URL objects
     * @return Any new urls if added were processed. Returns true irrespective of the XML for urls were equal.
     * @throws IAMException
     */
    public boolean addWebURLs(long zuid, List<WebURL> urls) throws IAMException;

    /**
     * Removes all the webURLs associated with the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @return Always true
     * @throws IAMException
     */
    public boolean deleteWebURLs(long zuid, long contactId) throws IAMException;

    /**
     * Add new Biography to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param bio encrypted biography
     * @return true if updated
     * @throws IAMException
     */
    public boolean addBiography(long zuid, long contactId, String bio) throws IAMException;

    /**
     * Removes biography associated with the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @return Always true
     * @throws IAMException
     */
    public boolean deleteBiography(long zuid, long contactId) throws IAMException;

    /**
     * Add new addresses to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param addresses A list of Address objects
     * @return Any new addresses if added were processed. Returns true irrespective of the XML for addresses were equal.
     * @throws IAMException
     */
    public boolean addAddress(long zuid, long contactId, List<ContactAddress> addresses) throws IAMException;

    /**
     * Add new addresses to the contact
     * @param zuid Zuid of the user
     * @param addresses A list of Address objects
     * @return Any new addresses if added were processed. Returns true irrespective of the XML for addresses were equal.
     * @throws IAMException
     */
    public boolean addAddress(long zuid, List<ContactAddress> addresses) throws IAMException;

    /**
     * Removes all the addresses associated with the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @return Always true
     * @throws IAMException
     */
    public boolean deleteAddress(long zuid, long contactId) throws IAMException;

    /**
     * Update Contact IM id.
     *
     * @param loginId login id
     * @param contactId contact id
     * @param oldImsId Old IM id
     * @param newImsId New IM id
     * @param imsId IM Enum value
     * @return True if old IM id exist and its updated else false.
     * @throws IAMException exception
     */
    public boolean updateContactIM(long loginId, long contactId, String oldImsId, String newImsId, int imsId) throws IAMException;

    /**
     * Appends additional IM id to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param imsVal The value of IM id that need to be added
     * @return true if updated
     * @throws IAMException
     */
    public boolean addContactIms(long zuid, long contactId, ImsId imsVal) throws IAMException;

    /**
     * Appends additional IM id to the contact
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @param imsIds List of IM id
     * @return true if updated
     * @throws IAMException
     */
    public boolean addContactIms(long zuid, long contactId, List<ImsId> imsIds) throws IAMException;

    /**
     * Removes all IM id values associated with the given contact.
     * @param zuid Zuid of the user
     * @param contactId Contact id
     * @return true if deleted
     * @throws IAMException
     */
    public boolean deleteContactIms(long zuid, long contactId) throws IAMException;

    /**
     * Add or update the contact information.
     *
     * @param zuid Zuid of the user
     * @param contacts list of contacts to be updated
     * @return the list of contacts
     */
    public List<UserContact> addOrUpdateContacts(long zuid, List<UserContact> contacts) throws IAMException;

}
