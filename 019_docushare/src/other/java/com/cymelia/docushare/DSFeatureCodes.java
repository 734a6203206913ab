/*
 * Defines feature codes as public String constants and gathers them into one array that
 * getFeatureCodes hands out. Each code is a fixed string meant to be compared with equals, because
 * a code assembled at run time is a different object from the constant and == can fail even when
 * the text matches. Java inlines these compile-time constants into the classes that use them, so a
 * changed value takes effect there only after those classes are recompiled. The array, not the
 * declarations, decides which codes getFeatureCodes reports.
 */
package com.cymelia.docushare;

/**
 * Defines constants for feature codes.
 */
public final class DSFeatureCodes {

   // Viewable UI panes
   public static final String VIEW_PROPERTIES_PAGE = "com.cymelia.docushare.viewPropertiesPage";
   /**
    * Values put the package prefix before the constant name in camel case, so VIEW_SPLIT_SCREEN is
    * "com.cymelia.docushare.viewSplitScreen"; abbreviations keep their capitals, as in
    * viewRMRoles.
    */
   public static final String VIEW_SPLIT_SCREEN = "com.cymelia.docushare.viewSplitScreen";
   public static final String VIEW_VERSION_HISTORY = "com.cymelia.docushare.viewVersionHistory";
   public static final String VIEW_OBJECT_ACTIVITY_HISTORY = "com.cymelia.docushare.viewObjectActivityHistory";
   public static final String VIEW_SUBSCRIPTIONS = "com.cymelia.docushare.viewSubscriptions";
   public static final String VIEW_CONTENT_RULES = "com.cymelia.docushare.viewContentRules";
   public static final String VIEW_WORKSPACE_LISTS = "com.cymelia.docushare.viewWorkspaceLists";
   public static final String VIEW_COMMENTS = "com.cymelia.docushare.viewComments";
   public static final String VIEW_RM_ROLES = "com.cymelia.docushare.viewRMRoles";

   // Make modifications to object properties
   public static final String EDIT_PROPERTIES = "com.cymelia.docushare.editProperties";
   /**
    * Each edit code also appears in featureCodes, though not next to the other edit codes.
    */
   public static final String EDIT_WEBLOG_ENTRY = "com.cymelia.docushare.editWeblogEntry";
   public static final String EDIT_COMMENT_ENTRY = "com.cymelia.docushare.editCommentEntry";
   public static final String EDIT_PERMISSIONS = "com.cymelia.docushare.editPermissions";
   public static final String EDIT_RM_CLASSIFICATIONS = "com.cymelia.docushare.editRMClassifications";

   // Changing owner
   public static final String CHANGE_OWNER = "com.cymelia.docushare.changeOwner";
   
   // Content Rules
   public static final String CREATE_CONTENT_RULE = "com.cymelia.docushare.createContentRule";
   /**
    * Both records-management create codes are in featureCodes, placed beside RM_DECLARE.
    */
   public static final String CREATE_RM_PRESETS = "com.cymelia.docushare.createRMPresets";
   public static final String CREATE_RM_CLASSIFICATIONS = "com.cymelia.docushare.createRMClassifications";

   // Collaboration
   public static final String CREATE_ROUTING_SLIP = "com.cymelia.docushare.createRoutingSlip";
   public static final String CREATE_RSS_FEED = "com.cymelia.docushare.createRSSFeed";
   public static final String CREATE_WORKSPACE = "com.cymelia.docushare.createWorkspace";
   public static final String CREATE_COMMENT = "com.cymelia.docushare.createComment";
   public static final String CREATE_COMMENT_ENTRY = "com.cymelia.docushare.createCommentEntry";
   public static final String CREATE_SHORTCUT =  "com.cymelia.docushare.createShortcut";
   public static final String CREATE_FAVORITE = "com.cymelia.docushare.createFavorite";
   public static final String CREATE_GROUP = "com.cymelia.docushare.createGroup";
   public static final String CREATE_USER = "com.cymelia.docushare.createUser";
   public static final String CREATE_INTERACT = "com.cymelia.docushare.createInteract";

   /** 
    * Create new Versions of or Renditions of existing Objects
    **/
   public static final String ADD_VERSION = "com.cymelia.docushare.addVersion";
   /**
    * ADD_VERSION and ADD_RENDITION sit just before VIEW_VERSION_HISTORY at the end of
    * featureCodes.
    */
   public static final String ADD_RENDITION = "com.cymelia.docushare.addRendition";

   /** 
    * Execute Content Rules
    **/
   public static final String RUN_CONTENT_RULE = "com.cymelia.docushare.runContentRule";
   
   /** 
    * Approve Comments / Weblog Entries
    **/
   public static final String APPROVE_ENTRIES = "com.cymelia.docushare.approveEntries";

   /** 
    * Perform searches
    **/
   public static final String IMAGE_MANAGER_SEARCH = "com.cymelia.docushare.imageManagerSearch";
   /**
    * All four search codes, ADVANCED_SEARCH included, are in featureCodes.
    */
   public static final String SIMPLE_SEARCH = "com.cymelia.docushare.simpleSearch";
   public static final String ADVANCED_SEARCH = "com.cymelia.docushare.advancedSearch";
   public static final String FEDERATED_SEARCH = "com.cymelia.docushare.federatedSearch";

   /** 
    * Locking Content
    **/
   public static final String LOCK_CONTENT = "com.cymelia.docushare.lockContent";

   /** 
    * Deleting Objects
    **/
   public static final String DELETE = "com.cymelia.docushare.delete";

   /** 
    * Removing Objects
    **/
   public static final String REMOVE_FAVORITE = "com.cymelia.docushare.removeFavorite";
   public static final String REMOVE_SHORTCUT = "com.cymelia.docushare.removeShortcut";

   /** 
    * Changing Object Location
    **/
   public static final String CHANGE_LOCATION = "com.cymelia.docushare.changeLocation";

   public static final String DUPLICATE_FINDER = "com.cymelia.docushare.duplicateFinder";

   public static final String CUT = "com.cymelia.docushare.cut";

   public static final String COPY = "com.cymelia.docushare.copy";

   public static final String PASTE = "com.cymelia.docushare.paste";

   public static final String COPY_SHORTCUT = "com.cymelia.docushare.copyShortcut";

   /**
    * This is the only constant left out of featureCodes, so getFeatureCodes never returns it, and
    * code that needs it must refer to the constant directly.
    */
   public static final String SEE_CREATE_PLACEHOLDER = "com.cymelia.docushare.seeCreatePlaceholder";

   public static final String GLYPH_SCAN = "com.cymelia.docushare.glyphScan";
   
   /**
    * All four routing codes are listed in featureCodes, though spread apart there.
    */
   public static final String ROUTE_CONTENT = "com.cymelia.docushare.routeContent";
   public static final String RESPOND_TO_ROUTING_SLIP = "com.cymelia.docushare.respondToRoutingSlip"; 
   public static final String VIEW_MYTASKS = "com.cymelia.docushare.viewMyTasks"; 
   public static final String VIEW_ROUTING_STATUS = "com.cymelia.docushare.viewRoutingStatus"; 

   public static final String PUBLISH_DRAFT = "com.cymelia.docushare.publishDraft"; 

   /**
    * Export a document's content in a given format.
    */
   public static final String EXPORT_CONTENT = "com.cymelia.docushare.exportContent"; 

   /**
    * User presence and availability.
    */
   public static final String PRESENCE_DETECTION = "com.cymelia.docushare.presenceDetection"; 
   /**
    * Both WebEx codes are in featureCodes, where JOIN_WEBEX comes well before SCHEDULE_WEBEX.
    */
   public static final String SCHEDULE_WEBEX = "com.cymelia.docushare.scheduleWebEx"; 
   public static final String JOIN_WEBEX = "com.cymelia.docushare.joinWebEx"; 

   /**
    * Subscription mail delivery
    */
   public static final String RECEIVE_SUBSCRIPTIONS= "com.cymelia.docushare.receiveSubscriptions";

   /**
     * Records-oriented features
     */
   public static final String ARCHIVE_NOW = "com.cymelia.docushare.archiveNow";
   public static final String RESTORE = "com.cymelia.docushare.restore";
   public static final String RM_DECLARE = "com.cymelia.docushare.rmDeclare";

   /**
    * Toggling user level
    */
   public static final String CHANGE_USER_LEVEL = "com.cymelia.docushare.changeUserLevel";
   /**
    * RECORDS_MANAGEMENT is a separate code from CHANGE_USER_LEVEL even though it sits under the
    * same heading; both are in featureCodes.
    */
   public static final String RECORDS_MANAGEMENT = "com.cymelia.docushare.recordsManagement";
      
    /**
     * Holds 62 codes, every constant declared above except SEE_CREATE_PLACEHOLDER, in an order
     * unrelated to the declarations, so callers should test membership rather than rely on
     * position. A new constant reaches getFeatureCodes only if it is also added here. The field is
     * not final, but nothing in this class reassigns it.
     */
    private static String[] featureCodes = {
        VIEW_PROPERTIES_PAGE,
		VIEW_SPLIT_SCREEN,
		VIEW_CONTENT_RULES,
		VIEW_WORKSPACE_LISTS,
		VIEW_COMMENTS,
        CREATE_RSS_FEED,
		CREATE_WORKSPACE,
		CREATE_COMMENT,
		CREATE_SHORTCUT,
		IMAGE_MANAGER_SEARCH,  
		SIMPLE_SEARCH,
		FEDERATED_SEARCH, 
		DUPLICATE_FINDER, 
		GLYPH_SCAN, 
		EXPORT_CONTENT,
        PRESENCE_DETECTION,
	    JOIN_WEBEX,
	    VIEW_OBJECT_ACTIVITY_HISTORY,
        CREATE_CONTENT_RULE,
        VIEW_SUBSCRIPTIONS,
        CREATE_FAVORITE,
        CREATE_GROUP,
        LOCK_CONTENT,
        DELETE,
        CHANGE_LOCATION,
        ROUTE_CONTENT,
        VIEW_MYTASKS,
        VIEW_ROUTING_STATUS,
		PUBLISH_DRAFT,
		SCHEDULE_WEBEX,
		CREATE_COMMENT_ENTRY,
		RUN_CONTENT_RULE,
		APPROVE_ENTRIES,
        EDIT_PROPERTIES,
        EDIT_WEBLOG_ENTRY,
        EDIT_COMMENT_ENTRY,
        EDIT_PERMISSIONS,
		CHANGE_OWNER,
		RESPOND_TO_ROUTING_SLIP,
		RECEIVE_SUBSCRIPTIONS,
        CUT,
		COPY,
		PASTE,
		CREATE_ROUTING_SLIP,
		ADVANCED_SEARCH,
		ARCHIVE_NOW,
        RESTORE,
        REMOVE_FAVORITE,
        REMOVE_SHORTCUT,
	    CREATE_RM_PRESETS,
        CREATE_RM_CLASSIFICATIONS,
	    RM_DECLARE,
		COPY_SHORTCUT,
		CREATE_USER,
		CHANGE_USER_LEVEL,
		CREATE_INTERACT,
		RECORDS_MANAGEMENT,
		EDIT_RM_CLASSIFICATIONS,
		VIEW_RM_ROLES,
		ADD_VERSION,
		ADD_RENDITION,
		VIEW_VERSION_HISTORY
    };

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes the
     * list that every later caller sees; a caller that needs to edit it should clone it first.
     */
    public static String[] getFeatureCodes() {
    	return featureCodes;
    }

}
