package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;

import org.jdom.Document;

/**
 * Per-request proxy handed to page templates; nearly every template-facing method takes its
 * arguments as a Map of named values rather than positional parameters.
 */
public interface VDFRequest extends VDFProxyObject
{
   public String handle();
   /**
    * Companion to handle() for the handle of the index view.
    */
   public String handle_index();
   public String context() throws DSWebException, DSException;
   /**
    * Unlike has_object() this declares no DSException, so it cannot involve a server call that
    * fails with one.
    */
   public boolean associatedWithObject();
   public boolean has_object() throws DSWebException, DSException;
   public VDFObject object() throws DSWebException, DSException;
   public VDFNewObject new_object()  throws DSWebException, DSException;
   /**
    * Same as new_object() but driven by the named arguments in args.
    */
   public VDFNewObject new_object(Map args)  throws DSWebException, DSException;
   public VDFUser user_obj()  throws DSWebException, DSException;
   public VDFConfig config();
   public String classname() throws DSWebException, DSException;
   public VDFUtility utility() throws DSWebException, DSException;
   public VDFObjectMgr objmgr() throws DSWebException;
   public VDFSearchMgr search() throws DSWebException;
   public VDFSearchResult search_result() throws DSException, DSWebException;
   public VDFSearchResult search_result_office() throws DSException, DSWebException;
   /**
    * Backs the xdb query support; the returned proxy wraps an XML document of query results.
    */
   public VDFXMLDocumentProxyObjectImpl xdbquery_results() throws DSWebException;             // xdb query support
   public VDFHtmlMgr html() throws DSWebException;
   public VDFLocale locale()  throws DSWebException, DSException;
   public VDFDirectory directory()  throws DSWebException, DSException; // LDAP Support
   /**
    * Gives templates access to the owning manager proxy; declares no checked exception.
    */
   public VDFManagerProxy vdfmgr();

   /**
    * Result holder for the current request, exposed as a simple object.
    */
   public VDFSimpleObject result();

   /**
    * Reads a per-request variable named in args; a missing or malformed name is reported as
    * VDFInvalidArgumentException.
    */
   public Object get_request_var(Map args) throws VDFInvalidArgumentException;
   /**
    * Stores a per-request variable; returns a String so the call can sit inline in a template.
    */
   public String set_request_var(Map args) throws VDFInvalidArgumentException;

   public VDFArrayList cmd_args();
   /**
    * Evaluation failures while reading a command argument surface as VDFEvaluateException, not
    * DSException.
    */
   public String get_cmd_arg(Map args) throws VDFEvaluateException;
   /**
    * Java-side form of get_cmd_arg that takes the name directly and returns every value for it.
    */
   public String[] getCmdArg(String s);
   public String set_cmd_arg(Map args) throws VDFEvaluateException;

   public String getQueryString();
   /**
    * Looks up one query-string parameter named in args; hasQueryStringParameter lets a template
    * test first instead of handling an absent value.
    */
   public String getQueryStringParameter(Map args) throws VDFInvalidArgumentException;
   public boolean hasQueryStringParameter(Map args) throws VDFInvalidArgumentException;
   public String getRequestURI();
   public String getParameter(Map args) throws VDFInvalidArgumentException;
   /**
    * Takes its parameter name from args like getParameter and reports a bad name the same way.
    */
   public String url_parameter(Map args) throws VDFInvalidArgumentException;
   /**
    * Browser check; its only declared failure is DSException, not a web-layer error.
    */
   public boolean IE() throws DSException;
   public String help_base() throws DSException;
   public String doc_examples_base() throws DSException;

   public VDFArrayList  root_objects() throws DSWebException, DSException;
   /**
    * Office variant of root_collections that accepts options in arg.
    */
   public VDFArrayList root_collections_office(Map arg) throws DSWebException, DSException;
   public VDFArrayList root_collections()  throws DSWebException, DSException;
   public VDFArrayList root_workspaces()  throws DSWebException, DSException;
   public VDFArrayList  root_wikis()  throws DSWebException, DSException;
   public VDFArrayList  root_weblogs()  throws DSWebException, DSException;
   public VDFArrayList  root_others()  throws DSWebException, DSException;

   /* History */
   public ArrayList getHistoryList(Map arg) throws DSWebException, DSException;

   /**
    * Tests whether the object named in args can be used; templates call it before get_object to
    * avoid a failure.
    */
   public boolean object_valid(Map args) throws DSWebException, DSException;
   public VDFObject get_object(Map args) throws DSWebException, DSException;

   public String get_objectsWithFullName(Map args) throws DSWebException, DSException;

   /**
    * The can_* methods below each take the target object from args and answer one access question,
    * unlike get_permission which returns a String.
    */
   public String get_permission(Map args) throws DSWebException, DSException;
   public boolean can_read_content(Map args) throws DSWebException, DSException;
   public boolean can_read_properties(Map args) throws DSWebException, DSException ;
   public boolean can_read_history(Map args) throws DSWebException, DSException ;
   public boolean can_write_properties(Map args) throws DSWebException, DSException ;
   public boolean can_write_content(Map args) throws DSWebException, DSException ;
   public boolean can_search(Map args) throws DSWebException, DSException ;
   public boolean can_manage(Map args) throws DSWebException, DSException ;

   /**
    * Lets templates test for a stored query before calling use_last_query().
    */
   public boolean has_last_query() ;

   // returns true if handle is the same as current object
   public boolean mytree()  throws Exception;

   // returns true if handle is same as anc or one of descendants
   public boolean mytree(Map args)  throws Exception;

   /**
    * Builds the argument list from args; arglist_size() reports its length.
    */
   public VDFArrayList arglist(Map args) throws DSException;

   // returns size of arglist
   public int arglist_size();

   /**
    * set isTempLoginAdmin
   */
   public void setIsTempLoginAdmin(boolean isTempLoginAdmin)throws DSException,DSWebException;
   /**
    * May need server and web-layer calls, hence both checked exceptions.
    */
   public boolean isValidUser()throws DSException,DSWebException;

   /* LDAP Support */
   public VDFArrayList domain_list()  throws DSWebException, DSException;
   /**
    * Separate from domain_list() so templates can list only internal domains; is_external_domain
    * tests a single one.
    */
   public VDFArrayList internal_domain_list()  throws DSWebException, DSException;
   public boolean is_external_domain(Map args)  throws DSWebException, DSException;

   /* LDAP helper methods */
   public VDFArrayList get_group_members()  throws DSException, DSWebException;


   /**
    * The dataset methods below operate on the request's current result set; dataset(params)
    * narrows it by the given parameters.
    */
   public String category();
   public List dataset()  throws DSException, DSWebException;
   public List dataset(Map params)  throws DSException, DSWebException;
   /**
    * Template-friendly count of the dataset, so a page need not fetch the whole list to size it.
    */
   public int dataset_size()  throws DSException, DSWebException;
   /**
    * Returns a String so a template can emit the outcome inline.
    */
   public String dataset_delete()  throws DSException, DSWebException;
   public boolean dataset_has_containers()  throws DSException, DSWebException;
   public boolean dataset_has_spaces()  throws DSException, DSWebException;
   /**
    * Class names permitted for archiving; fails only with DSException.
    */
   public VDFArrayList getLegalArchiveClassnames()  throws DSException;
   public boolean isGroupSystemObject()  throws DSException;
   /**
    * Must run before isBreadcrumbListEmpty() and breadcrumbs() have a list to inspect or render.
    */
   public String initBreadcrumbs(Map params) throws DSException, DSWebException;

   // returns true if the breadcrumb list is empty
   public boolean isBreadcrumbListEmpty();

   /**
    * Returns the breadcrumb path chosen for the current object given params.
    */
   public String getPreferredBreadcrumbPath(Map params) throws DSException, DSWebException;
   public String breadcrumbs(Map params) throws DSException, DSWebException;

   // returns a string of the last error
   public String getErrorString(Map params)  throws DSException, DSWebException;

   // returns true or false
   public boolean is_type_of(Map params)  throws DSException, VDFInvalidArgumentException, VDFNoSuchVariableException;

   // Timer methods
   public void startTimer(Map params);
   /**
    * Pairs with startTimer(params); returns the timing as text for display.
    */
   public String stopTimer(Map params);

   /**
    * Declares plain Exception, so callers must handle any checked failure.
    */
   public boolean checkPermissions(Map params) throws DSWebException, Exception;

   // Check if the Domain listener is enabled
   public boolean isDomainEnabled()  throws DSException;

   // Check if the LDAP enterprise feature is licensed
   public boolean isLdapLicensed()  throws DSException;

   // the following support advanced search
   public void use_query_obj();         // starts using query_obj
   /**
    * The use_* methods pick which query query_obj() returns; call one before query_obj().
    */
   public void use_last_query();        // start using last saved query
   public void use_default_query(Map params); // start using this saved query
   public VDFQuery query_obj() throws DSWebException, DSException;                         // returns the query obj
   public boolean is_licensed(Map params) throws DSException, VDFInvalidArgumentException; // returns true if licensed

   /**
    * The count is not clamped at zero, so callers must not treat a positive value as meaning the
    * trial is active.
    */
   public int license_days_left() throws DSException; // returns number of days left in trial license, could continue to return days left beyond zero
   public boolean is_obsolete_license() throws DSException; // returns true or false

   public boolean has_password_policy(Map params) throws DSException;
   /**
    * Numeric counterpart of has_password_policy; check that first since the shown signature gives
    * no absent-value marker.
    */
   public int password_policy_value(Map params) throws DSException;

   // Returns the message to be displayed on the View File details page
   public String view_message(Map params) throws DSWebException, DSException;

   // the following methods support the advanced-search result page
   public String page_width();
   /**
    * Column widths for the advanced-search result table; owner_width alone may need a server call.
    */
   public String checkbox_width();
   public String icon_width();
   public String title_width();
   public String owner_width() throws DSException;
   public String date_width();
   public String size_width();
   public String services_width();
   public String discussion_width();
   /**
    * Tests whether the current user holds the lock on the object named in params.
    */
   public boolean is_locker(Map params) throws DSWebException, DSException;

   public String user_agent() throws DSWebException, DSException;;
   /**
    * Compares the client user agent against a value from params.
    */
   public boolean is_user_agent(Map params) throws DSWebException, DSException;;


   //--- site map
   public VDFArrayList site_map(Map args) throws DSWebException, DSException;
   /**
    * Site-map helpers; sitemapSelectSet and sitemapSetLinks prepare state that the checkbox and
    * done-these queries then read.
    */
   public VDFArrayList generateSiteMap(Map args) throws DSWebException, DSException;
   public void sitemapSelectSet(Map args) throws DSWebException, DSException;
   public void sitemapSetLinks(Map args) throws DSWebException, DSException;
   public boolean sitemapCheckboxChecked(Map args);

   public boolean sitemapDoneThese(Map args);
   public String increment();
   /**
    * increment() returns a String so templates can print the updated counter inline.
    */
   public String increment(Map args);
   public int counter();
   /**
    * Resets the counter read by counter() and advanced by increment().
    */
   public void init_counter();

   /**
    * counter(args), inc and decrement work on counters named in args rather than the single
    * default counter.
    */
   public String counter(Map args);
   public int inc(Map args);
   public int decrement(Map args);
   public String generate_site_map(Map args) throws DSWebException, DSException;

   public String getAccessPolicy() throws DSException;
   public boolean isEnglishLocale();
   /**
    * Declares DSWebException for a badly formed handle argument; isDSHandle performs a similar
    * test without a checked exception.
    */
   public boolean isHandle(Map args) throws DSWebException;

   // thumbnail and HTML view settings
   public boolean enableThumbnail() throws DSException;
   /**
    * Site-level switch, read with only DSException as the declared failure.
    */
   public boolean enableHtmlview() throws DSException;

   /* owner and parent selection helpers */
   public VDFArrayList list_possible_owner2(Map args) throws DSWebException, DSException;
   /**
    * Returns the sort order applied to the parent lists.
    */
   public String getParentsSort(Map args) throws DSWebException, DSException;
   public VDFArrayList possible_parents2(Map args) throws DSWebException, DSException;
   public VDFArrayList parents2(Map args) throws DSWebException, DSException;
   public VDFArrayList original_parents(Map args) throws DSWebException, DSException;

   /**
    * Reports the link type for containment of the object named in args.
    */
   public String get_containment_link_type(Map args) throws DSException, DSWebException;
  /* user, group and ACL selection helpers */
   public VDFArrayList list_possible_users_groups(Map args) throws DSWebException, DSException;
   /**
    * The no-argument form uses the current context; the Map form takes its target from args.
    */
   public String getUserGroupDisplayClass() throws DSWebException, DSException;
   public String getUserGroupDisplayClass(Map args) throws DSWebException, DSException;
   public VDFArrayList list_users_groups(Map args) throws DSWebException, DSException;
   public String getUserGroupSort(Map args) throws DSWebException, DSException;
   /**
    * Sort and display class for the ACL lists returned by list_possible_ACL2 and list_ACL2.
    */
   public String getAclSort() throws DSWebException, DSException;
   public String getAclDisplayClass() throws DSWebException, DSException;
   public VDFArrayList list_possible_ACL2(Map args) throws DSWebException, DSException;
   /**
    * Overloads with and without args for templates that have no parameters.
    */
   public VDFArrayList list_possible_ACL2() throws DSWebException, DSException;
   public VDFArrayList list_ACL2() throws DSWebException, DSException;
   public VDFArrayList list_ACL2(Map args) throws DSWebException, DSException;

   // Listing Paging: Helper methods
   public boolean isPagingNeeded(Map args) throws DSWebException, DSException;
   /**
    * The paging helpers share state set by pagedInit and pagedSetLinks; call pagedInit before
    * reading pages and pagedReset or refreshPagingCache when the listing changes.
    */
   public String next(Map args) throws DSWebException, DSException;
   public String previous(Map args) throws DSWebException, DSException;
   public String rangeSelection(Map args) throws DSWebException, DSException;
   public String get_x_of_y_page(Map args) throws DSWebException, DSException;
   public VDFArrayList pagedChildren(Map args) throws DSWebException, DSException;
   public VDFArrayList pagedChildrenOffice(Map args) throws DSWebException, DSException;
   /**
    * Number of items per page step.
    */
   public int pageIncrement(Map args) throws DSWebException, DSException;
   public int pagedNumChildren(Map args) throws DSWebException, DSException;
   /**
    * totalNumChildren counts the whole listing; pagedNumChildren counts only the current page.
    */
   public int totalNumChildren(Map args) throws DSWebException, DSException;
   /**
    * Switches the listing to show every child instead of one page.
    */
   public void showAll(Map args) throws DSWebException, DSException;
   public void pagedSetLinks(Map args) throws DSWebException, DSException;
   public void pagedInit(Map args) throws DSWebException, DSException;
   public String pagedUri(Map args) throws DSWebException, DSException;
   public void pagedReset(Map args) throws DSWebException, DSException;
   public void refreshPagingCache(Map args) throws DSWebException, DSException;

   //associated collection and personal collection
   public String getAssociatedCollectionHandle() throws DSWebException, DSException;
   /**
    * Returns the user's personal collection as a simple object.
    */
   public VDFSimpleObject getPersonalCollection(Map args) throws DSWebException, DSException;
   
   /**
    * Classes that may be placed into the destination named in args.
    */
   public VDFArrayList legalDestinationClasses(Map args) throws DSWebException, DSException;

   // -- Discussion Groups
   public boolean startsWith(Map args) throws DSWebException, DSException;
   /**
    * Text tests for discussion-group templates, taking their operands from args.
    */
   public boolean contains(Map args) throws DSWebException, DSException;
   public String getUrl(Map args) throws DSWebException, DSException;
   public String getSubject(Map args) throws DSWebException, DSException;
   /**
    * Pulls a JSP into the page; the String return lets it be used inline.
    */
   public String includeJSP(Map args) throws DSWebException, DSException;
   /**
    * True when the request came over SSL; declares no checked exception.
    */
   public boolean isSSL();

   //-- Calendar
   public void initDay() throws DSWebException, DSException ;
   /**
    * initDay or initWeek must be called before the matching date, title, link and event getters.
    */
   public void initWeek() throws DSWebException, DSException ;

   public VDFArrayList getEventsForDay(Map args) throws DSWebException, DSException;
   public VDFArrayList getEventsForWeek(Map args) throws DSWebException, DSException;

   /**
    * Navigation links for the current day or week view.
    */
   public String getNextDayLink();
   public String getPrevDayLink();

   public String getNextWeekLink();
   public String getPrevWeekLink();

   public String getDayDate() throws DSWebException, DSException;
   public String getWeekTitle() throws DSWebException, DSException;

   public VDFArrayList getDatesOfWeek(Map args) throws DSWebException, DSException;

   /**
    * Names of the calendar and workspace views.
    */
   public String calendarView();
   public String workspaceView();

   public String img(Map args) throws DSWebException, DSException;
   /**
    * Like img but produces an image reference meant to bypass caching.
    */
   public String img_no_cache(Map args) throws DSWebException, DSException;
   public boolean wantAssociatedCollection() throws DSWebException, DSException;
   /**
    * Declares no checked exception, so it reads state already loaded.
    */
   public boolean hierarchy();

   //date time
   public String getDateTimeStringFormat(Map args) throws DSException;

   // external conversion
   public DSSession getExternalSession(String convertingServerName);
   /**
    * Name of the external conversion server, matching the one passed to getExternalSession.
    */
   public String getExternalServerName();
   /**
    * Both date helpers format using options from args.
    */
   public String get_date(Map args) throws DSException;
   public String today(Map args) throws DSException;

   /**
    * Derives a domain from the request URL.
    */
   public String domainFromURL() throws DSException;

   // the following methods manage generic key-value pairs
   public String get_value(Map args) throws DSException; 
   /**
    * Generic key-value store: set_value writes, get_value reads, remove_value deletes the key
    * named in args.
    */
   public void set_value(Map args) throws DSException; 
   public void remove_value(Map args) throws DSException; 
   
   public VDFRecord record() throws DSWebException, DSException;
   /**
    * Entry point for federation support.
    */
   public VDFFederated federated() throws DSWebException, DSException;  // federation support
   
   public boolean isLocalSite() throws DSWebException, DSException; // distributed search

   public boolean inCutQueue(Map args) throws DSWebException, DSException;
   /**
    * Escapes the value in args for HTML output; declares no checked exception.
    */
   public String xss_safe_value(Map args);
   /**
    * Answers whether the shortcuts queue holds nothing, letting templates skip rendering it.
    */
   public boolean is_shortcuts_queue_empty() throws DSWebException, DSException;
   public VDFApplication application(Map args) throws DSWebException, DSException;
   public VDFProxyObject getSPserverlist(Map args) throws DSWebException, DSException; 
   /**
    * Accessors for the API2, image store and ingester objects.
    */
   public API2Object api2() throws DSWebException, DSException;
   public ImageStoreObject imageStore() throws DSWebException, DSException;
   public IngesterObject ingester() throws DSWebException, DSException; 
   public VDFArrayList file_cabinet_roots(Map args) throws DSWebException, DSException;

   //JSR 168
   public Object portlet(Map args) throws DSWebException, DSException;
   /**
    * portlet and portletObj return untyped Object, so callers must cast.
    */
   public Object portletObj(Map args) throws DSWebException, DSException;
   public VDFPortletLayoutMgr layout() throws DSWebException, DSException;  
   /**
    * Layout manager for portlet pages; layout and layoutObj share one return type.
    */
   public VDFPortletLayoutMgr layoutObj() throws DSWebException, DSException;
   
   public String getHTTPMethod ();
   /**
    * Raw HTTP method and content type of the current request.
    */
   public String getHTTPContentType ();

   //federated services
   public Document getInstanceData() throws DSWebException;
   
   public boolean isContainer() throws DSWebException, DSException;
   
   /**
    * Overload that tests the object named in args rather than the current one.
    */
   public boolean isContainer(Map args) throws DSWebException, DSException;
   
   // display filter
   public String displayAlphabetFilter(Map args) throws DSWebException, DSException, Exception;  
   
   // mashup support
   public void writeTemplate(Map args) throws DSWebException,DSException,Exception;
   /**
    * Meeting getters read their target meeting from args.
    */
   public String getMeetingName(Map args) throws DSWebException, DSException;
   public String getMeetingHostURL(Map args) throws DSWebException, DSException;
   public String getMeetingKey(Map args) throws DSWebException, DSException;
   public String getMeetingTimeZone(Map args) throws DSWebException, DSException;
   public String getMeetingTime(Map args) throws DSWebException, DSException;
   public boolean is_webexuser() throws DSException;
   
   /**
     * Get the user messages
     * @return VDFArrayList containing the messages
    */
   public VDFArrayList get_user_msgs()throws DSWebException;
   
   /**
     * Sets the message list according to the msgType
    */
   public void set_user_msg(Map args)throws DSWebException,DSException;
   
   /**
     * Determines if there are user messages
     * @return true if there are user messages, false if not
    */
   public boolean has_user_msgs()throws DSWebException;
   
   /**
     * Get the size of the message list
     * @return int containing the size of the messages list
    */
   public int get_user_msgs_size()throws DSWebException;
   
   /**
     * Determines if there are removed file messages
     * @return true if there are removed file messages, false if not
    */
   public boolean has_removed_files_msg()throws DSWebException;
   
   /**
     * Gets the removed file messages
     * @return message containing the removed file(s)
    */
   public String get_removed_files_msg()throws DSWebException;
   
   /**
     * Gets the error messages
     * @return message containing the file(s) with error(s)
    */
   public String get_error_files_String()throws DSWebException;
   
   /**
     * Determines if there are error messages for files
     * @return true if there are error messages for files, false if not
    */
   public boolean has_error_files_String()throws DSWebException;
   
   /**
     * Gets the multi file messages
     * @return message containing the status of removed file(s)
    */
   public String get_multi_file_msg()throws DSWebException;
   
   /**
     * Determines if there are multi-file messages
     * @return true if there are multi-file messages for files, false if not
    */
   public boolean has_multi_file_msg()throws DSWebException;
   
   /**
     * Determines if there are error messages
     * @return true if there are error messages, false if not
    */
   public boolean has_error_msgs()throws DSWebException;
   
   /**
     * Gets the error messages
     * @return message containing the error messages
    */
   public VDFArrayList get_error_msgs()throws DSWebException;
   
   /**
     * Redirects to the page specified in the arg Map
     * @param args Map containing the page to redirect to excluding the base.path and session id
    */
   public void redirect(Map args)throws DSWebException, IOException;

   /**
     * Continues to the page specified in the arg Map
     * @param args Map containing the page to redirect to excluding the session id
    */
   public void sendRedirect(Map args)throws DSWebException;

   /**
     * Forwards to a jsp page without redirecting (without the user seeing the new URL). Session is maintained.
     * @param args Map containing the page to forward to excluding the base.path and session id
    */
   public void forward(Map args)throws DSWebException, IOException, ServletException;
   
   /**
     * Determines if there are external (DSE,Federated Search,other) targets configured
     * @return true if there are external targets, false if not
    */
   public boolean exportTargetsExist()throws DSWebException, DSException;
   
   /**
     * Returns an array of the targets
     * @return VDFArrayList containing the targets
    */
   public VDFArrayList getExportTargets()throws DSWebException, DSException;
   
   /**
     * Displays a confirmation screen for the action specified
     * @param args Map containing the page to display excluding the base.path and session id
    */
   public void actionConfirmation(Map args)throws DSWebException, IOException;

   /**
    * Splits the string in args into a list; declares no checked exception.
    */
   public VDFArrayList convertString2List(Map args);
   
   // checks whether a portlet is hidden
   public boolean isPortletHidden(Map args) throws DSException, DSWebException;     
   public boolean hasRoutingTasks(Map args) throws DSException, DSWebException;
   /**
    * The no-argument overloads of the routing-task methods use the current context.
    */
   public boolean hasRoutingTasks() throws DSException, DSWebException;
   public VDFArrayList getRoutingTasks(Map args) throws DSException, DSWebException;
   public VDFArrayList getRoutingTasks() throws DSException, DSWebException;    
   public String getRoutingTaskName(Map args) throws DSException, DSWebException;
   //get Trash Items
   public String getTrashItemImage(Map args) throws DSWebException, DSException;
   /**
    * The trash-item getters each read one field of the item named in args.
    */
   public String getTrashItemOwner(Map args) throws DSWebException, DSException;
   public String getTrashItemDeleteBy(Map args) throws DSWebException, DSException;
   public String getTrashItemTitle(Map args) throws DSWebException, DSException;
   public String getTrashItemDeleteDate(Map args) throws DSWebException, DSException;
   public String getTrashItemHandle(Map args) throws DSWebException, DSException;
   /**
    * Bookmark for the JSR 168 portlet view.
    */
   public String getJSR168BookMark(); //jsr 168

   //Call usage
   public VDFArrayList callUsage() throws DSException;
   /**
    * Diagnostic report strings; each fails only with DSException.
    */
   public String siteCallConnectionSummary() throws DSException;
   public String siteCallPerfStats() throws DSException;
   public String callSnapshot() throws DSException;
   //diag
   public String commandUsageReport() throws DSException;
   public String createDocStats() throws DSException;
   public String diagEvent() throws DSException;
   public String indexStats() throws DSException;
   public String CIMStats() throws DSException;
   public String subscriptionStats() throws DSException;
   public String contentStoreStats() throws DSException;
   // image store
   public VDFArrayList imageStoreDisplayProps(Map args) throws DSException, DSWebException;
   public VDFArrayList imageStoreViewEditProps(Map args) throws DSException, DSWebException;
   /**
    * Only overload here typed as Map<String,?>; keys are Strings.
    */
   public boolean class_in_image_store_file(Map<String,?> p) throws DSException, DSWebException;

   // -- new "can" methods should mirror what the API can do for you
   public boolean canDo(Map arg) throws DSException, DSWebException;
   /**
    * Same check as canDo but returns a String result for the template.
    */
   public String canDoWithReturn(Map arg) throws DSException, DSWebException;
   public boolean canDoSearchClass(Map arg) throws DSException, DSWebException;
   /**
    * Unlike the other canDo forms it declares only DSException.
    */
   public boolean canDoViewEnabled(Map arg) throws DSException;

   /**
    * Returns a String so a template can call it inline.
    */
   public String setNoCache() throws DSException, DSWebException;

   // Pagination
   public String paging_value(Map args) throws DSException, DSWebException;
   /**
    * site_paging_value gives the site-wide setting; set_paging_value changes the value read by
    * paging_value.
    */
   public String site_paging_value(Map args) throws DSException, DSWebException;
   public void   set_paging_value(Map args) throws DSException, DSWebException;

   // helpers for cached DSTemplates
   public boolean want_checkbox(Map args) throws DSWebException, DSException;
   /**
    * Returns the bookmark used by cached templates.
    */
   public String  get_bookmark() throws DSWebException, DSException;

   // Helpers for spaces
   public boolean isDSHandle(Map args);
   /**
    * Space helpers: within_space tells whether the request is inside a space; space_name needs no
    * server call while title, handle and membership do.
    */
   public boolean within_space();
   public boolean same_space(Map args);
   public String space_name();
   public String space_title() throws DSException;
   public String space_title_truncated() throws DSException;
   /**
    * Variant taking its truncation options from args.
    */
   public String space_title_truncated(Map args) throws DSException;
   public String space_handle() throws DSException;
   public boolean space_member() throws DSException;
   public boolean has_spaces() throws DSException;
   public String theme_name() throws DSException, DSWebException;
   /**
    * Theme URL, paired with theme_name.
    */
   public String theme_url() throws DSException, DSWebException;
   public boolean sameSpaceAsCutClipboard(Map args);
   public boolean canPasteToSpace() throws DSWebException, DSException;
   /**
    * canPasteToSpace adds the space check to canPaste.
    */
   public boolean canPaste() throws DSWebException, DSException;

   // Site Branding
   public String breakpoint(Map arg) throws DSWebException;

   //Get company brand
   public String company_brand() throws DSException;

   //Check to see if user is in the same space as previous page
   public boolean sameSpaceAsPrevious(Map args);
   /**
    * Returns the current space as a proxy object.
    */
   public VDFSpace space() throws DSWebException, DSException;

   /**
    * Sets a request attribute named in arg.
    */
   public void set_request_attribute(Map arg) throws DSWebException;
   
   /**
    * Overload with no arguments, declaring no checked exception.
    */
   public String getDateTimeStringFormat();

   /**
    * Sets the value for the DSWEB_USE_XFORMS_PROCESSOR attribute for a request
    * to the value provided by the arg argument. Only true and false (case insensitive) are accepted;
    * any other value throws a DSWebException.
    * @param arg the value to set the DSWEB_USE_XFORMS_PROCESSOR attribute
    * @throws DSWebException
    *
    */
   public void requestXFormsProcessor(Map arg) throws DSWebException;

   /**
    * Returns the value set by requestXFormsProcessor.
    */
   public String getXFormsProcessorRequested();
   
   public void setContentDisposition(Map decision);
   /**
    * Returns what setContentDisposition stored for this request.
    */
   public String getContentDisposition();

   /**
    * Reads the sort order kept in the session.
    */
   public VDFSimpleObject getSortOrderFromSession(Map epv);
   
   public String getSessionAttr(Map underscorePropValue);
   /**
    * removeSessionAttr also returns a String for inline template use.
    */
   public String removeSessionAttr(Map underscorePropValue);

   /**
    * Declares no checked exception, so it reads only the current request.
    */
   public boolean checkCookieAcceptance();
   /**
    * Accessors for the content-rule manager and preference objects.
    */
   public VDFContentRuleMgr content_rule_mgr() throws DSException,DSWebException;
   
   public VDFPreference preference_obj() throws DSException,DSWebException;
   public Document getCkEditorSchema(Map args);
   /**
    * Editor schema for TinyMCE; the CKEditor variant takes options from args.
    */
   public Document getTinyMceSchema();
   
 
   // user defined labels
   public String propLabel (Map args) throws DSException;
   
   // user defined labels - mashup
   public VDFSimpleObject classProplabels(Map args)throws DSException;
   
   // allow an object to determine its clones
   public VDFArrayList getClonesOfType(Map args) throws DSWebException, DSException;
   
   // used to hide route documents in search results
   public String is_route_document (Map args) throws VDFEvaluateException;
   
   // for webdavfs 
   public String escape_single_quote(Map args);
   /**
    * Escapes the characters this method treats as unsafe in the value from args.
    */
   public String escape_poison_chars(Map args);

   // Convert file name string to a URI valid encoded string.
   public String uri_encode(Map args) throws DSWebOfficeException;
   
   /**
    * Office-integration methods report their failures as DSWebOfficeException.
    */
   public boolean enableOfficeIntegration(Map params) throws DSWebOfficeException;
}
