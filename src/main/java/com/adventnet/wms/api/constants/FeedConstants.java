/*
 * Defines a fixed set of feed notification types, each pairing an underscore-joined message
 * template with a category. The constructor is private, so the static fields below are the only
 * instances, and callers compare them by reference or read their parts through getMessage and
 * getCategory. Placeholders $1 to $4 in a template mark values that whoever renders the feed fills
 * in, and the nested Category class supplies the grouping label that toString puts in front of the
 * template.
 */
package com.adventnet.wms.api.constants;

public class FeedConstants {

    /**
     * The workspace and page forms take the sharer as $1 and the item name as $2, while
     * WIKI_SHARED takes only $1.
     */
    public static final FeedConstants WIKI_WORKSPACE_SHARED = new FeedConstants("$1_has_shared_the_workspace_$2_with_you", Category.SHARED);
    public static final FeedConstants WIKI_PAGE_SHARED = new FeedConstants("$1_has_shared_the_wiki_page_$2_with_you", Category.SHARED);
    public static final FeedConstants WIKI_SHARED = new FeedConstants("$1_has_shared_the_wiki_with_you", Category.SHARED);

    /**
     * Calendar entries share the shape actor $1 and event name $2; the cancel, invite and modify
     * forms differ only in verb and category.
     */
    public static final FeedConstants CALENDAR_EVENT_CANCELED = new FeedConstants("$1_has_cancelled_the_event_$2", Category.CANCEL);
    public static final FeedConstants CALENDAR_EVENT_INVITATION = new FeedConstants("$1_has_invited_you_for_the_event_$2", Category.INVITATION);
    public static final FeedConstants CALENDAR_EVENT_MODIFIED = new FeedConstants("$1_has_modified_the_event_$2", Category.MODIFICATION);
    public static final FeedConstants CALENDAR_SHARED = new FeedConstants("$1_has_shared_the_calendar_$2_with_you", Category.SHARED);
    /**
     * The reply and reminder templates carry no placeholders, so nothing is substituted into them,
     * and all six reminder forms fall under INFO.
     */
    public static final FeedConstants CALENDAR_EVENT_INVITATION_REPLY = new FeedConstants("event_has_replied_to_the_invitation", Category.INVITATION);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_TOMORROW = new FeedConstants("event_starts_tomorrow", Category.INFO);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_YESTERDAY = new FeedConstants("event_started_yesterday", Category.INFO);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_STARTSON = new FeedConstants("event_starts_on", Category.INFO);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_STARTEDON = new FeedConstants("event_started_on", Category.INFO);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_BEFORE = new FeedConstants("event_starts_in", Category.INFO);
    public static final FeedConstants CALENDAR_REMINDER_NOTIFY_AFTER = new FeedConstants("event_started_before", Category.INFO);

    /**
     * WRITER_DOC_SHARED has the same template text as DOCS_DOCUMENT_SHARED further down, but they
     * are separate instances, so reference comparison tells them apart.
     */
    public static final FeedConstants WRITER_DOC_SHARED = new FeedConstants("$1_has_shared_the_document_$2_with_you", Category.SHARED);
    public static final FeedConstants WRITER_DOC_COMMENTED = new FeedConstants("$1_has_commented_on_your_document_$2", Category.COMMENTS);

    public static final FeedConstants SHEET_DOC_SHARED = new FeedConstants("$1_has_shared_the_spreadsheet_$2_with_you", Category.SHARED);
    /**
     * Removing sharing access is filed under SHARED rather than CANCEL, the same as
     * DOCS_DOCUMENT_SHARING_REMOVED.
     */
    public static final FeedConstants SHEET_DOC_SHARING_REMOVED = new FeedConstants("$1_has_removed_the_sharing_access_for_the_spreadsheet_$2", Category.SHARED);
    public static final FeedConstants SHEET_DOC_PUBLISH = new FeedConstants("$1_has_published_the_spreadsheet_named_$2", Category.PUBLISH);
    public static final FeedConstants SHEET_DOC_EDITED = new FeedConstants("$1_has_edited_your_spreadsheet_$2", Category.MODIFICATION);
    public static final FeedConstants SHEET_DOC_COMMENTED = new FeedConstants("$1_has_commented_on_your_spreadsheet_$2", Category.COMMENTS);

    public static final FeedConstants SHOW_PRESENT_SHARED = new FeedConstants("$1_has_shared_the_presentation_$2_with_you", Category.SHARED);

    /**
     * Here $1 is the project, not a person; unread chats and missed calls both fall under MISSED.
     */
    public static final FeedConstants PROJECTS_UNREAD_CHAT = new FeedConstants("You_have_unread_chat_message(s)_in_the_project_$1", Category.MISSED);
    public static final FeedConstants MEETING_UNDELIVERED_INVITATION = new FeedConstants("Meeting_invitation_sent_to_$1_is_not_delivered", Category.INVITATION);

    public static final FeedConstants VIDEOS_MISSED_VOICECALL = new FeedConstants("You_missed_a_voice_call_from_$1_on_$2", Category.MISSED);
    public static final FeedConstants VIDEOS_MISSED_VIDEOCALL = new FeedConstants("You_missed_a_video_call_from_$1_on_$2", Category.MISSED);

    public static final FeedConstants   DOCS_DOCUMENT_SHARED = new FeedConstants("$1_has_shared_the_document_$2_with_you",Category.SHARED);
    public static final FeedConstants   DOCS_DOCUMENT_INVITED=new FeedConstants("$1_has_invited_you_to_the_workspace_$2",Category.INVITATION);
    /**
     * Group sharing needs a third value, $3, for the group name.
     */
    public static final FeedConstants   DOCS_DOCUMENT_GROUP_SHARING=new FeedConstants("$1_has_shared_the_document_$2_with_group_$3",Category.SHARED);
    /**
     * Review deletion and workspace unsubscription are both CANCEL, while adding or updating a
     * review counts as MODIFICATION.
     */
    public static final FeedConstants   DOCS_DOCUMENT_REVIEW_DELETED=new FeedConstants("$1_has_deleted_his/her_own_review_to_the_document_$2",Category.CANCEL);
    public static final FeedConstants   DOCS_DOCUMENT_REVIEW_UPDATED=new FeedConstants("$1_has_updated_the_review_to_the_document_$2",Category.MODIFICATION);
    public static final FeedConstants   DOCS_DOCUMENT_REVIEW_ADDED=new FeedConstants("$1_has_added_a_review_to_the_document_$2",Category.MODIFICATION);
    public static final FeedConstants   DOCS_DOCUMENT_UNSUBSCRIBED=new FeedConstants("$1_has_unsubscribed_from_the_workspace_$2",Category.CANCEL);
    public static final FeedConstants   DOCS_DOCUMENT_REINVITED=new FeedConstants("$1_has_reinvited_you_to_the_workspace_$2",Category.INVITATION);
    public static final FeedConstants   DOCS_DOCUMENT_SHARING_REMOVED=new FeedConstants("$1_has_removed_you_from_the_workspace_$2",Category.SHARED);
    /**
     * Checking out a document is the only entry in DOWNLOAD, just as emailing in a file is the
     * only one in EMAILIN.
     */
    public static final FeedConstants   DOCS_DOCUMENT_CHECKOUT=new FeedConstants("$1_has_checked-out_the_document_$2",Category.DOWNLOAD);
    public static final FeedConstants   DOCS_DOCUMENT_VERSION_UPDATED=new FeedConstants("$1_has_updated_the_version_of_the_document_$2",Category.MODIFICATION);
    public static final FeedConstants   DOCS_DOCUMENT_EMAIL_IN=new FeedConstants("You_have_emailed_in_the_file_$1_from_emailId_$2",Category.EMAILIN);
    public static final FeedConstants   DOCS_DOCUMENT_COMMENT_ADDED=new FeedConstants("$1_has_added_a_comment_to_the_document_$2",Category.COMMENTS);
    public static final FeedConstants   DOCS_DOCUMENT_COMMENT_DELETED=new FeedConstants("$1_has_deleted_the_comment_to_the_document_$2",Category.COMMENTS);
    public static final FeedConstants   DOCS_DOCUMENT_COMMENT_UPDATED=new FeedConstants("$1_has_updated_the_comment_to_the_document_$2",Category.COMMENTS);
   
    /**
     * Apart from these two sharing forms, the file and folder entries down to
     * DOCS_FILES_ADDED_WORKSPACE are FILEPROCESSING. Placeholder order differs between templates:
     * DOCS_FOLDER_RENAMED puts the actor last as $3, while DOCS_FILES_COPIED puts it first as $1.
     */
    public static final FeedConstants   DOCS_FILES_SHARED= new FeedConstants("$1_has_shared_file(s)_to_you_in_$2" , Category.SHARED);
    public static final FeedConstants   DOCS_FOLDERS_SHARED= new FeedConstants("$1_has_shared_folder(s)_to_you_in_$2" , Category.SHARED);
    public static final FeedConstants   DOCS_FOLDER_RENAMED=new FeedConstants("$1_folder_has_been_renamed_to_$2_by_$3" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_RESTORED=new FeedConstants("Item(s)_restored_from_$1_by_$2" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_COPIED=new FeedConstants("$1_has_copied_item(s)_to_$2_in_$3" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_ADDED=new FeedConstants("$1_has_added_document(s)_to_$2_in_$3"  ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_MOVED=new FeedConstants("Item(s)_moved_to_$1_by_$2" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_MOVED_FROM=new FeedConstants("Item(s)_moved_from_$1_by_$2" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FILES_TRASHED=new FeedConstants("Item(s)_has_been_trashed_under_folder_$1_by_$2" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_FOLDER_CREATED=new FeedConstants("$1_has_created_a_folder_$2_under_$3" ,Category.FILEPROCESSING);
    /**
     * This template uses four values, the most of any entry, with $2 a document count and $3 the
     * workspace name.
     */
    public static final FeedConstants   DOCS_FILES_ADDED_WORKSPACE=new FeedConstants("$1_has_added_$2_documents_to_Workspace_-_$3_in_$4" ,Category.FILEPROCESSING);
    public static final FeedConstants   DOCS_WORKSPACE_INVITATION = new FeedConstants("$1_has_invited_you_to_the_workspace_-_$2_in_$3", Category.INVITATION);
    /**
     * A task status change reuses MODIFICATION, with $2 holding the new status text.
     */
    public static final FeedConstants   DOCS_TASK_STATUS_CHANGED = new FeedConstants("$1_has_changed_the_task_status_as_$2" , Category.MODIFICATION);

    /**
     * Discussion entries go to WATCHLIST, except a reply to the reader's own topic, which is
     * RESPONSE.
     */
    public static final FeedConstants   DISCUSSIONS_NEW_POST=new FeedConstants("$1_has_posted_a_new_topic_titled_$2" ,Category.WATCHLIST);
    public static final FeedConstants   DISCUSSIONS_POST_RESPONDED=new FeedConstants("$1_has_responded_to_the_topic_$2" ,Category.WATCHLIST);
    public static final FeedConstants   DISCUSSIONS_OWN_POST_RESPONDED=new FeedConstants("$1_has_responded_to_your_topic_$2" ,Category.RESPONSE);
    public static final FeedConstants   DISCUSSIONS_BEST_ANSWER=new FeedConstants("Best_answer_provided_for_the_topic_$1" ,Category.WATCHLIST);
    public static final FeedConstants   DISCUSSIONS_BEST_SOLUTION=new FeedConstants("Best_solution_provided_for_the_topic_$1" ,Category.WATCHLIST);

    /**
     * Template text, returned by getMessage and placed after the dash in toString.
     */
    private String msg;
    /**
     * Grouping label, set from a declared Category constant for every instance here, so it is
     * never null.
     */
    private Category cat;


    /**
     * Private, so no code outside this class can add feed types beyond the fields above.
     */
    private FeedConstants(String feed, Category category) {
        msg = feed;
        cat = category;
    }

    /**
     * Joins category and template with a dash, so WIKI_SHARED prints
     * SHARED-$1_has_shared_the_wiki_with_you.
     */
    @Override
    public String toString() {
        return cat + "-" + msg;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Returns the label string rather than the Category object, so callers outside the package
     * never need access to the package-private constants.
     */
    public String getCategory() {
        return cat.toString();
    }

    /**
     * String-labelled category values. Only INFO, MESSAGE and ANNOUNCEMENTS are public; the rest
     * are visible only inside this package, yet any caller can build a new Category through the
     * public constructor.
     */
    public static class Category {
        public static final Category INFO =new Category("INFO");
        public static final Category MESSAGE = new Category("MESSAGE");
        public static final Category ANNOUNCEMENTS = new Category("ANNOUNCEMENTS");

        /**
         * Package-private categories used by the feed types above; outside code sees them only as
         * strings through getCategory.
         */
        static final Category SHARED = new Category("SHARED");
        static final Category COMMENTS = new Category("COMMENTS");
        static final Category INVITATION = new Category("INVITATION");
        static final Category MISSED = new Category("MISSED");
        static final Category RESPONSE = new Category("RESPONSE");
        static final Category PUBLISH= new Category("PUBLISH");
        static final Category MODIFICATION = new Category("MODIFICATION");
        static final Category CANCEL = new Category("CANCEL");
        static final Category APPROVE = new Category("APPROVE");
        static final Category EMAILIN = new Category("EMAILIN");
        static final Category WATCHLIST = new Category("WATCHLIST");
        static final Category DOWNLOAD = new Category("DOWNLOAD");
        static final Category FILEPROCESSING = new Category("FILEPROCESSING");
        private String categ;

        /**
         * No equals is defined, so a Category built with an existing label is a different object
         * from the constant; compare labels through toString when instances may come from
         * elsewhere.
         */
        public Category(String categ) {
            this.categ = categ;
        }

        /**
         * Returns the raw label, which FeedConstants.toString and getCategory pass on unchanged.
         */
        @Override
        public String toString() {
            return categ;
        }
    }
}
