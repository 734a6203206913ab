/*
 * Holds string keys, one per client operation or display option, that a portal can check to decide
 * what to offer; per the class note, user permissions must be weighed as well. Every value is the
 * package prefix com.cymelia.docushare followed by a dotted camel-case name, and each value is
 * distinct. The private featureCodes array lists a subset of these keys, and getFeatureCodes hands
 * out that array, so enumeration only ever yields the listed keys. The class is final and holds
 * only static members.
 */
package com.cymelia.docushare;

/**
* Class with codes to indicate what operations can be performed.
* <p>
* When displaying, a client portal needs to consider user permissions as well.
*/
public final class DSFeatureCodes {

  /**
   * Keys are compared as strings, so code should match with equals against these constants rather
   * than rebuild the text. The text does not always follow the constant name: for example,
   * SHOW_ALL maps to displayShowAll and VIEW_THUMBNAIL maps to viewThumbnails.
   */
  public static final String    VIEW_PROPERTIES_PAGE          = "com.cymelia.docushare.viewPropertiesPage";
  public static final String    VIEW_SPLIT_SCREEN             = "com.cymelia.docushare.viewSplitScreen";
  /**
   * VIEW_VERSION_HISTORY and VIEW_CONTENT are declared near the top but sit near the end of
   * featureCodes, so a key's position in the array says nothing about where it is declared.
   */
  public static final String    VIEW_VERSION_HISTORY          = "com.cymelia.docushare.viewVersionHistory";
  public static final String    VIEW_CONTENT                  = "com.cymelia.docushare.viewContent";
  public static final String    VIEW_OBJECT_ACTIVITY_HISTORY  = "com.cymelia.docushare.viewObjectActivityHistory";
  public static final String    VIEW_SUBSCRIPTIONS            = "com.cymelia.docushare.viewSubscriptions";
  /**
   * Not included in featureCodes, and neither are VIEW_COLLECTIONS, VIEW_WIKI_LISTS,
   * VIEW_WEBLOG_LISTS, VIEW_ABSTRACT, VIEW_ACL, CREATE_SPACE and SEE_CREATE_PLACEHOLDER. Code that
   * walks getFeatureCodes never meets these eight keys, though they can still be named directly.
   */
  public static final String    VIEW_CALENDARS                = "com.cymelia.docushare.viewCalendars";
  public static final String    VIEW_COLLECTIONS              = "com.cymelia.docushare.viewCollections";
  public static final String    VIEW_CONTENT_RULES            = "com.cymelia.docushare.viewContentRules";
  public static final String    EDIT_CONTENT_RULES            = "com.cymelia.docushare.editContentRules";
  public static final String    VIEW_WORKSPACE_LISTS          = "com.cymelia.docushare.viewWorkspaceLists";
  public static final String    VIEW_WIKI_LISTS               = "com.cymelia.docushare.viewWikiLists";
  public static final String    VIEW_WEBLOG_LISTS             = "com.cymelia.docushare.viewWeblogLists";
  public static final String    VIEW_COMMENTS                 = "com.cymelia.docushare.viewComments";
  public static final String    VIEW_RM_ROLES                 = "com.cymelia.docushare.viewRMRoles";
  public static final String    VIEW_ABSTRACT                 = "com.cymelia.docushare.viewAbstract";
  public static final String    VIEW_ACL                      = "com.cymelia.docushare.viewACL";
  public static final String    EDIT_PROPERTIES               = "com.cymelia.docushare.editProperties";
  public static final String    EDIT_WEBLOG_ENTRY             = "com.cymelia.docushare.editWeblogEntry";
  public static final String    EDIT_COMMENT_ENTRY            = "com.cymelia.docushare.editCommentEntry";
  public static final String    EDIT_PERMISSIONS              = "com.cymelia.docushare.editPermissions";
  public static final String    EDIT_RM_CLASSIFICATIONS       = "com.cymelia.docushare.editRMClassifications";
  public static final String    CHANGE_OWNER                  = "com.cymelia.docushare.changeOwner";
  public static final String    CREATE_CONTENT_RULE           = "com.cymelia.docushare.createContentRule";
  public static final String    CREATE_SUBSCRIPTION           = "com.cymelia.docushare.createSubscription";
  public static final String    CREATE_RM_PRESETS             = "com.cymelia.docushare.createRMPresets";
  public static final String    CREATE_RM_CLASSIFICATIONS     = "com.cymelia.docushare.createRMClassifications";
  public static final String    CREATE_ROUTING_SLIP           = "com.cymelia.docushare.createRoutingSlip";
  public static final String    CREATE_RSS_FEED               = "com.cymelia.docushare.createRSSFeed";
  public static final String    CREATE_WORKSPACE              = "com.cymelia.docushare.createWorkspace";
  public static final String    CREATE_COMMENT                = "com.cymelia.docushare.createComment";
  public static final String    CREATE_COMMENT_ENTRY          = "com.cymelia.docushare.createCommentEntry";
  public static final String    CREATE_SHORTCUT               = "com.cymelia.docushare.createShortcut";
  public static final String    CREATE_FAVORITE               = "com.cymelia.docushare.createFavorite";
  public static final String    CREATE_GROUP                  = "com.cymelia.docushare.createGroup";
  public static final String    CREATE_USER                   = "com.cymelia.docushare.createUser";
  public static final String    CREATE_INTERACT               = "com.cymelia.docushare.createInteract";
  /**
   * One of the eight keys left out of featureCodes. Its text, createSpace, is distinct from
   * createWorkspace, so checks for the two never overlap.
   */
  public static final String    CREATE_SPACE                  = "com.cymelia.docushare.createSpace"; // Create new Spaces
  /**
   * ADD_VERSION and ADD_RENDITION are string feature keys only. The int command codes with similar
   * names in DSCreateCommandDesc are separate values and are not interchangeable with these
   * strings.
   */
  public static final String    ADD_VERSION                   = "com.cymelia.docushare.addVersion";
  public static final String    ADD_RENDITION                 = "com.cymelia.docushare.addRendition";
  public static final String    RUN_CONTENT_RULE              = "com.cymelia.docushare.runContentRule";
  public static final String    APPROVE_ENTRIES               = "com.cymelia.docushare.approveEntries";
  /**
   * The search keys IMAGE_MANAGER_SEARCH, SIMPLE_SEARCH, ADVANCED_SEARCH and FEDERATED_SEARCH are
   * independent strings, and all four appear in featureCodes.
   */
  public static final String    IMAGE_MANAGER_SEARCH          = "com.cymelia.docushare.imageManagerSearch";
  public static final String    SIMPLE_SEARCH                 = "com.cymelia.docushare.simpleSearch";
  public static final String    ADVANCED_SEARCH               = "com.cymelia.docushare.advancedSearch";
  public static final String    FEDERATED_SEARCH              = "com.cymelia.docushare.federatedSearch"; 
  public static final String    LOCK_CONTENT                  = "com.cymelia.docushare.lockContent";
  public static final String    DELETE                        = "com.cymelia.docushare.delete";
  public static final String    REMOVE_FAVORITE               = "com.cymelia.docushare.removeFavorite";
  public static final String    REMOVE_SHORTCUT               = "com.cymelia.docushare.removeShortcut";
  public static final String    CHANGE_LOCATION               = "com.cymelia.docushare.changeLocation";
  public static final String    DUPLICATE_FINDER              = "com.cymelia.docushare.duplicateFinder";
  /**
   * CUT, COPY, PASTE and COPY_SHORTCUT are four separate keys, so a check on one says nothing
   * about the others.
   */
  public static final String    CUT                           = "com.cymelia.docushare.cut";
  public static final String    COPY                          = "com.cymelia.docushare.copy";
  public static final String    PASTE                         = "com.cymelia.docushare.paste";
  public static final String    COPY_SHORTCUT                 = "com.cymelia.docushare.copyShortcut";
  /**
   * Also left out of featureCodes, so it is reachable only through this constant and not by
   * enumeration.
   */
  public static final String    SEE_CREATE_PLACEHOLDER        = "com.cymelia.docushare.seeCreatePlaceholder";

  // Branding Items:
  public static final String    GLYPH_SCAN                    = "com.cymelia.docushare.glyphScan";
  /**
   * This group and every group after it are fully listed in featureCodes. The grouping comments
   * are for readers only and have no effect on the values or on array order.
   */
  public static final String    ROUTE_CONTENT                 = "com.cymelia.docushare.routeContent";
  public static final String    RESPOND_TO_ROUTING_SLIP       = "com.cymelia.docushare.respondToRoutingSlip";
  public static final String    VIEW_MYTASKS                  = "com.cymelia.docushare.viewMyTasks";
  public static final String    VIEW_ROUTING_STATUS           = "com.cymelia.docushare.viewRoutingStatus";
  public static final String    PUBLISH_DRAFT                 = "com.cymelia.docushare.publishDraft";
  public static final String    EXPORT_CONTENT                = "com.cymelia.docushare.exportContent";
  public static final String    PRESENCE_DETECTION            = "com.cymelia.docushare.presenceDetection";
  public static final String    SCHEDULE_WEBEX                = "com.cymelia.docushare.scheduleWebEx";
  public static final String    JOIN_WEBEX                    = "com.cymelia.docushare.joinWebEx";
  public static final String    RECEIVE_SUBSCRIPTIONS         = "com.cymelia.docushare.receiveSubscriptions";

  // Records Management
  public static final String    ARCHIVE_NOW                   = "com.cymelia.docushare.archiveNow";
  public static final String    RESTORE                       = "com.cymelia.docushare.restore";
  public static final String    RM_DECLARE                    = "com.cymelia.docushare.rmDeclare";

  // High Security Mode
  public static final String    CHANGE_USER_LEVEL             = "com.cymelia.docushare.changeUserLevel";
  /**
   * The two high security mode keys are ordinary feature strings like the rest; nothing in this
   * class ties them to a mode.
   */
  public static final String    CHANGE_QUOTAS                 = "com.cymelia.docushare.changeQuotas";

  // Permission Mode:
  public static final String    RECORDS_MANAGEMENT            = "com.cymelia.docushare.recordsManagement";
  /**
   * RECORDS_MANAGEMENT above is a string key. DSLicenseCodes has a long constant of the same name
   * with value 34; the two are unrelated values of different types.
   */
  public static final String    THREE_PERMISSION_MODE         = "com.cymelia.docushare.threePermissionMode";

  // Display options
  public static final String    SHOW_ALL                      = "com.cymelia.docushare.displayShowAll";
  public static final String    VIEW_THUMBNAIL                = "com.cymelia.docushare.viewThumbnails";
  public static final String    VIEW_PERSONAL_TRASHCAN        = "com.cymelia.docushare.viewPersonalTrashcan";

  // DocuShare Server Information:
  public static final String    VIEW_CONTENT_MAP              = "com.cymelia.docushare.viewContentMap";

  // Allow "Refresh" and "Import" of remote information in virtual workspaces:
  public static final String    SHOW_REFRESH_REMOTE           = "com.cymelia.docushare.showRefreshRemote";
  /**
   * Refresh and import each have a show key and an action key. All four are listed in
   * featureCodes, and each is a separate string, so checking SHOW_REFRESH_REMOTE says nothing
   * about REFRESH_REMOTE.
   */
  public static final String    REFRESH_REMOTE                = "com.cymelia.docushare.refreshRemote";
  public static final String    SHOW_IMPORT_REMOTE            = "com.cymelia.docushare.showImportRemote";
  public static final String    IMPORT_REMOTE                 = "com.cymelia.docushare.importRemote";

  /**
   * Lists 75 of the 83 keys declared above, in an order unrelated to declaration order, and
   * getFeatureCodes keeps that order. A key added above is missing from enumeration until it is
   * also placed here. The field is not final and is initialized once, when the class loads.
   */
  private static String[] featureCodes = new String[]
  {
          VIEW_PROPERTIES_PAGE,
          VIEW_SPLIT_SCREEN,
          VIEW_CONTENT_RULES,
          EDIT_CONTENT_RULES,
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
          CREATE_SUBSCRIPTION,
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
          CHANGE_QUOTAS,
          CREATE_INTERACT,
          RECORDS_MANAGEMENT,
          EDIT_RM_CLASSIFICATIONS,
          VIEW_RM_ROLES,
          ADD_VERSION,
          ADD_RENDITION,
          VIEW_VERSION_HISTORY,
          VIEW_CONTENT,
          THREE_PERMISSION_MODE,
          SHOW_ALL,
          VIEW_THUMBNAIL,
          VIEW_PERSONAL_TRASHCAN,
          VIEW_CONTENT_MAP,
          SHOW_REFRESH_REMOTE,
          REFRESH_REMOTE,
          SHOW_IMPORT_REMOTE,
          IMPORT_REMOTE
  };

  /**
   * Returns the field itself rather than a copy, so every call yields the same array object and a
   * change to an element is seen by all later callers.
   */
  public static String[] getFeatureCodes() { return featureCodes; }

}
