package com.adventnet.iam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This interface used to provide common API for Contact Agent Cache API
 */
@IAMProxy.SwitchRemoteService(switchService = "ContactAPI")
public interface ContactAgentCacheAPI {


    /**
     * @param zuid zuid of the user.
     * @return List of Category for the user
     * @throws IAMException
     */
    List<ContactCategory> getCategories(long zuid) throws IAMException;


    /**
     * To get the ContactCategory of a user for the given categoryId
     *
     * @param zuid         ZUID of the user
     * @param categoryId   categoryId of the user
     *
     * @return ContactCategory object containing information regarding the category.
     * @throws IAMException if zuid is invalid/category does not exist
     */
    ContactCategory getCategory(long zuid, long categoryId) throws IAMException;

    /**
     * To get the ContactCategory of a user for the given categoryName
     *
     * @param zuid         ZUID of the user
     * @param categoryName categoryName of the user
     *
     * @return ContactCategory object containing information regarding the category.
     * @throws IAMException if zuid is invalid/category does not exist
     */
    ContactCategory getCategory(long zuid, String categoryName) throws IAMException;

    /**
     * To get the list of category names of a user.
     *
     * @param zuid ZUID of the user.
     *
     * @return String containing the categoryNames.
     * @throws IAMException if zuid does not exist
     */
    String getCategoryNames(long zuid) throws IAMException;


    /**
     * To get the UserContact of a particular contact email id
     *
     * @param zuid      ZUID of the user
     * @param emailId   email id of the contact
     *
     * @return UserContact contactObject of the contact
     * @throws IAMException if the zuid is not valid.
     */
    UserContact getContact(long zuid, String emailId) throws IAMException;


    /**
     * To get the UserContact of a particular contact id
     *
     * @param zuid      ZUID of the user
     * @param contactId contactId
     * @return UserContact contactObject of the contact
     * @throws IAMException if the zuid is not valid.
     */
    UserContact getContact(long zuid, long contactId) throws IAMException;


    /**
     * To get a collection of all the contacts of the user.
     *
     * @param zuid     ZUID of the user
     * @param startIdx Index Position in the list of contacts to start fetching
     * @param limit    maximum number of contacts to fetch
     * @return Collection<UserContact>
     * @throws IAMException if zuid does not exists
     */
    Collection<UserContact> getAllContacts(long zuid, int startIdx, int limit) throws IAMException;

    /**
     * To get a collection of all the contacts of the user.
     *
     * @param zuid     ZUID of the user
     * @param startIdx Index Position in the list of contacts to start fetching
     * @param limit    maximum number of contacts to fetch
     * @return Collection<UserContact>
     * @throws IAMException if zuid does not exists
     */
    @OrgModel
    Collection<UserContact> getAllContacts(int orgId, long zuid, long portalId, int startIdx, int limit) throws IAMException;



    /**
     * To get the contacts of the user ordered by usage.
     *
     * @param zuid  ZUID of the user
     * @param asc   true for ascending order of usage else false
     *
     * @return ArrayList of UserContact Object.
     */
    ArrayList<UserContact> getContactsByUsage(long zuid, boolean asc, long from, long range) throws IAMException;

    /**
     * To get the contacts of the user ordered by usage.
     *
     * @param zuid  ZUID of the user
     * @param asc   true for ascending order of usage else false
     *
     * @return ArrayList of UserContact Object.
     */
    @OrgModel
    ArrayList<UserContact> getContactsByUsage(int orgId, long zuid, long portalId, boolean asc, long from, long range) throws IAMException;


    /**
     * To get list of contacts matching the given contact Ids.
     *
     * @param zuid       zuid of the user
     * @param contactIds contactId of the contacts
     *
     * @return List of UserContact Object whose contactIds are mentioned.
     */
    List<UserContact> getContacts(long zuid, Long[] contactIds) throws IAMException;

    /**
     * To get list of contacts which falls under the given category.
     * @return List of UserContact Object
     */
    List<UserContact> getContactsForCategory(long zuid, long categoryId, long range, long from) throws IAMException;

    /**
     * To check whether the category exists or not.
     *
     * @param zuid         zuid of the user
     * @param categoryName name of the category.
     *
     * @return true if category exists else false
     */
    boolean isCategoryExists(long zuid, String categoryName) throws IAMException;


    /**
     * To check whether the contact emailId exists or not.
     *
     * @param zuid       zuid of the user
     * @param contactEmailId E-Mail Id of the contact
     *
     * @return true if contact exist else false.
     */
    boolean isContactExist(long zuid, String contactEmailId) throws IAMException;


    /**
     * To chech whether the contact exists or not.
     *
     * @param zuid      zuid of the user.
     * @param contactZuid contactZuid of the contact to be checked for existence.
     *
     * @return true if contact exists else false
     */
    boolean isContactExist(long zuid, long contactZuid) throws IAMException;


    /**
     * To chech whether the contact exists or not.
     *
     * @param zuid      zuid of the user.
     * @param contactId contactId of the contact to be checked for existence.
     *
     * @return true if contact exists else false
     */
    @OrgModel
    boolean isContactExist(int orgId, long zuid, long portalId, long contactId) throws IAMException;


    /**
     * To get the list of contacts which are not Friends But Chat Users
     * <br><br> In order to Sync contacts to IM
     *
     * @param zuid zuid of the user.
     * @return Collection<UserContact> collection of contacts
     * @throws IAMException if zuid is not valid
     */
    Collection<UserContact> getChatContacts(long zuid, int start, int range) throws IAMException;


    /**
     * To get the list of chat contacts of the user
     * <br><br> In order to Sync contacts to IM
     *
     * @param zuid zuid of the user.
     * @return Collection<UserContact> collection of contacts
     * @throws IAMException if zuid is not valid
     */
    @OrgModel
    Collection<UserContact> getChatContacts(int orgId, long zuid, long portalId, int start, int range) throws IAMException;

    /**
     * To get the list of contacts which are registered users.
     *
     * @param zuid zuid of the user.
     * @return Collection<UserContact> collection of contacts
     * @throws IAMException if zuid is not valid
     */
    Collection<UserContact> getZohoContacts(long zuid, int startIdx, int limit) throws IAMException;


    /**
     * To get the list of pending Chat Invitations for the user.
     * @param zuid ZUID of the user.
     * @return List<User> users who has sent Chat invitation
     * @throws IAMException if zuid is not valid.
     */
    @OrgModel
    List<User> getChatInvitations(int orgId, long zuid, long portalId) throws IAMException;

    /**
     * To get the list of pending Chat Invitations for the user.
     * @param zuid ZUID of the user.
     * @return List<User> users who has sent Chat invitation
     * @throws IAMException if zuid is not valid.
     */
    List<User> getChatInvitations(long zuid) throws IAMException;


    /**
     * To get the contacts count of the user
     *
     * @param zuid zuid of the user.
     * @return int contacts count of the user
     * @throws IAMException if zuid does not exists
     */
    int getContactsCount(long zuid) throws IAMException;


    /**
     * To get the contacts count for a particular category
     *
     * @param zuid zuid of the user.
     * @return int contacts count of the category
     * @throws IAMException if zuid does not exists
     */
    int getContactsForCategoryCount(long zuid, long categoryId) throws IAMException;


    /**
     * To check whether Photo exists for specific contact or not.
     *
     * @param zuid      zuid of the user.
     * @param contactId contactId of the contact whose photo has to be checked for existence.
     *
     * @return true if photo exists else false.
     */
    boolean isContactPhotoExist(long zuid, long contactId) throws IAMException;


    /**
     * To get the contact Primary email of specified contactId.
     *
     * @param zuid      zuid of the user.
     * @param contactId contactId
     *
     * @return ContactEmail object
     */
    ContactEmail getContactPrimaryEmail(long zuid, long contactId) throws IAMException;


    /**
     * To get all emails of the specified contact.
     * You can classify Primary Email using ContactEmail.getStatus() == ContactEmail.PRIMARY
     * You can classify Secondary Emails using ContactEmail.getStatus() == ContactEmail.SECONDARY
     * Rest are IM Emails.
     *
     * @param zuid      zuid of the user.
     * @param contactId contactId
     *
     * @return List of ContactEmail object
     */
    List<ContactEmail> getContactEmails(long zuid, long contactId) throws IAMException;


    /**
     * To get all the contacts for the given contact ZUID
     *
     * @param zuid        zuid of the user.
     * @param contactZuid contactEmailId ZUID
     * @return Collection of contacts related to the ZUID.
     */
    Collection<UserContact> getContactsByContactZUID(long zuid, long contactZuid) throws IAMException;


    /**
     * To get the contact details only for the give contactEmailId ZUID
     *
     * @param zuid        zuid of the user.
     * @param contactZuid contactEmailId ZUID
     * @return UserContact object
     */
    UserContact getContactByContactZUID(long zuid, long contactZuid) throws IAMException;


    /**
     * To get the contact details only for the give contactEmailId ZUID
     *
     * @param zuid        zuid of the user.
     * @param contactZuid contactEmailId ZUID
     * @return UserContact object
     */
    @OrgModel
    UserContact getContactByContactZUID(int orgId, long zuid, long portalId, long contactZuid) throws IAMException;


    /**
     * To get the contact details only for the give contactEmailId ZUIDs
     *
     * @param zuid         zuid of the user.
     * @param contactZuids contactId ZUIDs
     * @return UserContacts objects
     */
    @OrgModel
    List<UserContact> getContactByContactZUIDS(int orgId, long zuid, long portalId, Long[] contactZuids) throws IAMException;


    /**
     * To get the contact details only for the give contactEmailId ZUIDs
     *
     * @param zuid         zuid of the user.
     * @param contactZuids ZUIDs.
     * @param asc          true for getting result in ascending order of usage count else false.
     * @return UserContacts objects
     */
    List<UserContact> getContactByContactZUIDS(long zuid, Long[] contactZuids, boolean asc) throws IAMException;


    /**
     * To get the contactCategory Id for the given categoryName
     *
     * @param zuid         zuid of the user.
     * @param categoryName name of the category.
     *
     * @return long categoryId
     */
    long getCategoryId(long zuid, String categoryName) throws IAMException;


    /**
     * To get the Contact ID of the particular contact.
     *
     * @param zuid         zuid of the user.
     * @param contactEmail email Id of the contact.
     * @return contact id
     */
    long getContactID(long zuid, String contactEmail) throws IAMException;


    /**
     * To check whether a user is mutual contact.
     *
     * @param zuid        zuid of the user.
     * @param contactZuid contact zuid
     * @return true if mutual else false.
     */
    @OrgModel
    boolean isMutualContact(int orgId, long zuid, long portalId, long contactZuid) throws IAMException;


    /**
     * To check whether a user is mutual contact.
     *
     * @param zuid        zuid of the user.
     * @param contactZuid contact zuid
     * @return true if mutual else false.
     */
    boolean isMutualContact(long zuid, long contactZuid) throws IAMException;


    /**
     * To get the list of contacts for the list of email Ids specified for a particular agent zuid.
     *
     * @param zuid      zuid of the user.
     * @param emailIds  email ids of the contacts
     *
     * @throws IAMException
     */
    Collection<UserContact> getContacts(long zuid, List<String> emailIds) throws IAMException;


    /**
     * To get the list of company for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    VOMap<Object> getCompanyList(long zuid, long contactId) throws IAMException;


    /**
     * To get the list of IM Ids for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    ArrayList<ImsId> getImsIds(long zuid, long contactId) throws IAMException;


    /**
     * To get the list of webbaseurls for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    ArrayList<WebURL> getWebUrls(long zuid, long contactId) throws IAMException;

    /**
     * To get the list of webbaseurls for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    VOMap<List<WebURL>> getWebURLs(long zuid, List<Long> contactIds) throws IAMException;

    /**
     * To get the list of contact phone numbers for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    ArrayList<Phone> getPhoneNumbers(long zuid, long contactId) throws IAMException;


    /**
     * To get the list of contact phone numbers for particular zuid.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    VOMap<List<Phone>> getPhoneNumbers(long zuid, List<Long> contactIds) throws IAMException;


    /**
     * To get the list of addresses for the particular users.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    ArrayList<ContactAddress> getAddress(long zuid, long contactId) throws IAMException;


    /**
     * To get the list of addresses for the particular users.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    VOMap<List<ContactAddress>> getAddress(long zuid, List<Long> contactIds) throws IAMException;




    /**
     * To get the biography of the particular contact.
     *
     * @param zuid zuid of the user.
     *
     * @throws IAMException
     */
    String getBiography(long zuid, long contactId) throws IAMException;


    /**
     * To check whether sync is enabled.
     */
    boolean isSyncEnabled(long integrationId, int serviceId) throws IAMException;


    /**
     * To get the usage count of each contact id.
     */
    VOMap<Long> getContactIdsVsUsageCount(long integrationId) throws IAMException;

    /**
     * To get the usage count for the given contact zuids.
     */
    @OrgModel
    VOMap<Long> getUsageCountForZuids(int orgId, long integrationId, long portalId, List<Long> contactZuids) throws IAMException;


    /**
     * Returns hidden contacts one page at a time. start is the position to begin from and limit is
     * the most contacts to return, the same paging pair that getAllContacts and getZohoContacts
     * take as startIdx and limit.
     */
    Collection<UserContact> getHiddenContacts(long zuid, int start, int limit) throws IAMException;


    /**
     * Takes a list of contact ids and returns the notes in a single VOMap, like the other
     * list-based lookups here (getWebURLs, getPhoneNumbers, getAddress). There is no
     * single-contact variant of this method.
     */
    VOMap<String> getNotes(long zuid, List<Long> contactIds) throws IAMException;


    /**
     * List-based overload of getImsIds(long, long). It returns a VOMap of lists instead of one
     * ArrayList. Java chooses between the two from the static type of the second argument: a
     * List<Long> selects this one, and a long or an unboxable Long selects the single-contact
     * form.
     */
    VOMap<List<ImsId>> getImsIds(long zuid, List<Long> contactIds) throws IAMException;


    /**
     * Marks the methods that take an organisation id and a portal id. In this interface every
     * marked method puts an int orgId first and a long portalId third, around the zuid or
     * integrationId. Most of them overload an unmarked method that takes only the zuid. RUNTIME
     * retention keeps the marker visible through reflection while the program runs; a shorter
     * retention would hide it from reflective lookups. The annotation can only be placed on
     * methods.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface OrgModel {
    }

}
