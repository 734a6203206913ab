package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;

import org.jdom.Document;

/**
 * VDFRequest interface
 * VDFRequest is a wrapper around a request.
 * VDFRequest acts as a form of facade to VDFUtility and VDFObject.
 *
 */
public interface VDFRequest extends VDFProxyObject
{

    /**
     * Get the normalized handle used to request an object.
     * @return String 
     */
    public String handle();

    /**
     * Get the handle including its index part.
     * @return String 
     */
    public String handle_index();

    /**
     * Return the context part of the request.
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String context() throws DSWebException, DSException;

    /**
     * True if the handle represents an object already created in DocuShare
     * @return boolean
     */
    public boolean associatedWithObject();

    /**
     * True if the request has an associated object
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean has_object() throws DSWebException, DSException;

    /**
     * Associated DocuShare object
     * @return VDFObject
     * @throws DSWebException
     * @throws DSException
     */
    public VDFObject object() throws DSWebException, DSException;

    /**
     * New object for this request
     * @return VDFNewObject
     * @throws DSWebException
     * @throws DSException
     */
    public VDFNewObject new_object() throws DSWebException, DSException;

    /**
     * New object for this request
     * @param args
     * @return VDFNewObject
     * @throws DSWebException
     * @throws DSException
     */
    public VDFNewObject new_object(Map args) throws DSWebException, DSException;

    /**
     * user object for this request
     * @return VDFUser
     * @throws DSWebException
     * @throws DSException
     */
    public VDFUser user_obj() throws DSWebException, DSException;

    /**
     * config object for this request
     * @return VDFConfig
     */
    public VDFConfig config();

    /**
     * Classname for this request
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String classname() throws DSWebException, DSException;

    /**
     * Utility object for this request
     * @return VDFUtility
     * @throws DSWebException
     * @throws DSException
     */
    public VDFUtility utility() throws DSWebException, DSException;

    /**
     * ObjectMgr object for this request
     * @return VDFObjectMgr
     * @throws DSWebException
     */
    public VDFObjectMgr objmgr() throws DSWebException;

    /**
     * SearchMgr object for this request
     * @return VDFSearchMgr
     * @throws DSWebException
     */
    public VDFSearchMgr search() throws DSWebException;

    /**
     * object of class VDFSearchResult
     * @return VDFSearchResult
     * @throws DSWebException
     * @throws DSException
     */
    public VDFSearchResult search_result() throws DSException, DSWebException;

    /**
     * results of an XML database query
     * @return VDFXMLDocumentProxyObjectImpl
     * @throws DSWebException
     */
    public VDFXMLDocumentProxyObjectImpl xdbquery_results() throws DSWebException;

    /**
     * HtmlMgr object for this request
     * @return VDFHtmlMgr
     * @throws DSWebException
     */
    public VDFHtmlMgr html() throws DSWebException;

    /**
     * Locale object for this request
     * @return VDFLocale
     * @throws DSWebException
     * @throws DSException
     */
    public VDFLocale locale() throws DSWebException, DSException;

    /**
     * Directory object for this request
     * @return VDFDirectory
     * @throws DSWebException
     * @throws DSException
     */
    public VDFDirectory directory() throws DSWebException, DSException;

    /**
     * VDF manager object
     * @return VDFManagerProxy
     */
    public VDFManagerProxy vdfmgr();

    /**
     * result object
     * @return VDFSimpleObject
     */
    public VDFSimpleObject result();

    /**
     * Gets a named request variable.
     * @param args map
     * @return Object 
     * @throws VDFInvalidArgumentException -when get_request_var Map arg invalid 
     */
    public Object get_request_var(Map args) throws VDFInvalidArgumentException;

    /**
     * Sets a named request variable.
     * @param args
     * @return String 
     * @throws VDFInvalidArgumentException -when set_request_var Map arg invalid 
     */
    public String set_request_var(Map args) throws VDFInvalidArgumentException;

    /**
     * Gets command arguments.
     * @return VDFArrayList 
     */
    public VDFArrayList cmd_args();

    /**
     * Gets a command argument.
     * @param args
     * @return String 
     * @throws VDFEvaluateException
     */
    public String get_cmd_arg(Map args) throws VDFEvaluateException;

    /** 
     * Gets the values of a command argument.
     * @param id
     * @return String[] 
    */
    public String[] getCmdArg(String id);

    /**
     * Sets a command argument.
     * @param args
     * @return String
     * @throws VDFEvaluateException
     */
    public String set_cmd_arg(Map args) throws VDFEvaluateException;

    /**
     * Returns the query string.
     * @return String 
     */
    public String getQueryString();

    /**
     * Gets a query parameter from the request.
     * @param args name 
     * @return String 
     * @throws VDFInvalidArgumentException when name is invalid 
     */
    public String getQueryStringParameter(Map args) throws VDFInvalidArgumentException;

    /**
     * returns true if a parameter with the given name exists in the query string.
     * @param args name 
     * @return boolean
     * @throws VDFInvalidArgumentException
     */
    public boolean hasQueryStringParameter(Map args) throws VDFInvalidArgumentException;

    /**
     * Gets the URI of this request. 
     * @return String 
     */
    public String getRequestURI();

    /**
     * Gets a request parameter.
     * @param args
     * @return String 
     * @throws VDFInvalidArgumentException
     */
    public String getParameter(Map args) throws VDFInvalidArgumentException;

    /**
     * Gets a URL parameter value.
     * @param args
     * @return String 
     * @throws VDFInvalidArgumentException
     */
    public String url_parameter(Map args) throws VDFInvalidArgumentException;

    /**
     * Gets true if the client is MSIE
     * @return boolean
     * @throws DSException
     */
    public boolean IE() throws DSException;

    /**
     * Returns the help base.
     * @return String 
     * @throws DSException
     */
    public String help_base() throws DSException;

    /**
     * Returns the documentation examples base.
     * @return String 
     * @throws DSException
     */
    public String doc_examples_base() throws DSException;

    /**
     * Returns the root objects of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_objects() throws DSWebException, DSException;

    /**
     * Returns the root collections of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_collections() throws DSWebException, DSException;

    /**
     * Returns the root Workspaces of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_workspaces() throws DSWebException, DSException;

    /**
     * Returns the root Wikis of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_wikis() throws DSWebException, DSException;

    /**
     * Returns the root Weblogs of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_weblogs() throws DSWebException, DSException;

    /**
     * Returns the other root objects of the current user
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException
     */
    public VDFArrayList root_others() throws DSWebException, DSException;

    /**
     * Gets the history list.
     * @param args
     * @return ArrayList 
     * @throws DSWebException
     * @throws DSException
     */
    public ArrayList getHistoryList(Map args) throws DSWebException, DSException;

    /**
     * Returns true if the object is valid
     * @param args
     * @return boolean
     * @throws DSWebException 
     * @throws DSException
     */
    public boolean object_valid(Map args) throws DSWebException, DSException;

    /**
     * Gets an object for a given handle.
     * @param args
     * @return VDFObject 
     * @throws DSWebException
     * @throws DSException
     */
    public VDFObject get_object(Map args) throws DSWebException, DSException;

    /**
     * Checks the read_content right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_read_content(Map args) throws DSWebException, DSException;

    /**
     * Checks the read_properties right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_read_properties(Map args) throws DSWebException, DSException;

    /**
     * Checks the read_history right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_read_history(Map args) throws DSWebException, DSException;

    /**
     * Checks the write_properties right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_write_properties(Map args) throws DSWebException, DSException;

    /**
     * Checks the write_content right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_write_content(Map args) throws DSWebException, DSException;

    /**
     * Checks the search right for an object.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_search(Map args) throws DSWebException, DSException;

    /**
     * Checks the manage right for an object.
     * @param args
     * @return boolean 
     * @throws DSWebException
     * @throws DSException
     */
    public boolean can_manage(Map args) throws DSWebException, DSException;

    /**
     * True if this user has a previous query.
     * @return boolean
     */
    public boolean has_last_query();

    /**
     * @return boolean
     * @throws Exception 
     */
    public boolean mytree() throws Exception;

    /**
     * @param args
     * @return boolean
     * @throws Exception 
      */
    public boolean mytree(Map args) throws Exception;

    /**
     * @param args
     * @return VDFArrayList 
     * @throws DSException
     */
    public VDFArrayList arglist(Map args) throws DSException;

    /**
     * @return int 
     */
    public int arglist_size();

    /**
     * Sets the flag for if the current user is a temporary login admin. 
     * @param isTempLoginAdmin boolean 
     * @throws DSException
     * @throws DSWebException 
     */
    public void setIsTempLoginAdmin(boolean isTempLoginAdmin) throws DSException, DSWebException;

    /**
     * Gets true if the user is valid.
     * @return boolean 
     * @throws DSException
     * @throws DSWebException 
     */
    public boolean isValidUser() throws DSException, DSWebException;

    /**
     * Gets the list of domains.
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException 
     */
    public VDFArrayList domain_list() throws DSWebException, DSException;

    /**
     * Gets the list of internal domains.
     * @return VDFArrayList
     * @throws DSWebException 
     * @throws DSException 
     */
    public VDFArrayList internal_domain_list() throws DSWebException, DSException;

    /**
     * Gets true if this domain is external.
     * @param args domain
     * @return boolean 
     * @throws DSWebException 
     * @throws DSException 
     */
    public boolean is_external_domain(Map args) throws DSWebException, DSException;

    /**
     * Gets a list of group members
     * @return VDFArrayList 
     * @throws DSException
     * @throws DSWebException 
     */
    public VDFArrayList get_group_members() throws DSException, DSWebException;

    /**
     * @return String
     */
    public String category();

    /**
     * Gets the dataset.
     * @return List
     * @throws DSException
     * @throws DSWebException 
     */
    public List dataset() throws DSException, DSWebException;

    /**
     * Gets the dataset.
     * @param args
     * @return List
     * @throws DSException
     * @throws DSWebException 
     */
    public List dataset(Map args) throws DSException, DSWebException;

    /**
     * Gets the size of the dataset.
     * @return int 
     * @throws DSException
     * @throws DSWebException 
     */
    public int dataset_size() throws DSException, DSWebException;

    /**
     * Deletes the dataset.
     * @return String
     * @throws DSException
     * @throws DSWebException 
     */
    public String dataset_delete() throws DSException, DSWebException;

    /**
     * Checks if the dataset contains a container.
     * @return boolean 
     * @throws DSException
     * @throws DSWebException 
     */
    public boolean dataset_has_containers() throws DSException, DSWebException;

    /**
     * Checks if the dataset contains a space.
     * @return boolean 
     * @throws DSException
     * @throws DSWebException 
     */
    public boolean dataset_has_spaces() throws DSException, DSWebException;

    /**
     * Gets the list of classnames that can be imported into an archive.
     * @return VDFArrayList
     * @throws DSException 
     */
    public VDFArrayList getLegalArchiveClassnames() throws DSException;

    /**
     * Gets true if the object is a group system object.
     * @return boolean 
     * @throws DSException
     */
    public boolean isGroupSystemObject() throws DSException;

    /**
     * initializes breadcrumbs
     * @param args
     * @return String 
     * @throws DSException
     * @throws DSWebException 
     */
    public String initBreadcrumbs(Map args) throws DSException, DSWebException;

    /**
     * Checks if the breadcrumb list is empty.
     * @return boolean 
     */
    public boolean isBreadcrumbListEmpty();

    /**
     * gets the preferred breadcrumb path
     * @param args
     * @return String 
     * @throws DSException
     * @throws DSWebException 
     */
    public String getPreferredBreadcrumbPath(Map args) throws DSException, DSWebException;

    /**
     * returns the breadcrumbs.
     * @param args
     * @return String 
     * @throws DSException
     * @throws DSWebException 
     */
    public String breadcrumbs(Map args) throws DSException, DSWebException;

    /**
     * Gets an error string.
     * @param args
     * @return String
     * @throws DSException
     * @throws DSWebException 
     */
    public String getErrorString(Map args) throws DSException, DSWebException;

    /**
     * Gets true if the object is of the type passed in.
     * @param args
     * @return boolean
     * @throws DSException
     * @throws VDFInvalidArgumentException 
     * @throws VDFNoSuchVariableException
     */
    public boolean is_type_of(Map args) throws DSException, VDFInvalidArgumentException, VDFNoSuchVariableException;

    /**
     * starts a timer for performance measurement
     * @param args
     */
    public void startTimer(Map args);

    /**
     * stops a timer for performance measurement
     * @param args
     * @return String 
     */
    public String stopTimer(Map args);

    /**
     * checks permissions
     * @param args
     * @return boolean 
     * @throws DSWebException
     * @throws Exception 
     */
    public boolean checkPermissions(Map args) throws DSWebException, Exception;

    /**
     * Check if domains are enabled.
     * @return boolean
     * @throws DSException
     */
    public boolean isDomainEnabled() throws DSException;

    /**
     * Check if LDAP is licensed.
     * @return boolean 
     * @throws DSException
     */
    public boolean isLdapLicensed() throws DSException;

    /**
     * Use the query object.
     */
    public void use_query_obj();

    /**
     * Use the last query.
     */
    public void use_last_query();

    /**
     * Use the default query.
     * @param args
     */
    public void use_default_query(Map args);

    /**
     * Returns the query object.
     * @return VDFQuery 
     * @throws DSWebException
     * @throws DSException
     */
    public VDFQuery query_obj() throws DSWebException, DSException;

    /**
     * Checks if a license is valid.
     * @param args
     * @return boolean 
     * @throws DSException
     * @throws VDFInvalidArgumentException 
     */
    public boolean is_licensed(Map args) throws DSException, VDFInvalidArgumentException;

    /**
     * Gets the number of days left on the license
     * @return int 
     * @throws DSException 
     */
    public int license_days_left() throws DSException;

    /**
     * Gets true if the system has the specified password policy.
     * @param args
     * @return boolean 
     * @throws DSException
     */
    public boolean has_password_policy(Map args) throws DSException;

    /**
     * Gets the value of the requested password policy.
     * @param args
     * @return int 
     * @throws DSException
     */
    public int password_policy_value(Map args) throws DSException;

    /**
     * @param args
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String view_message(Map args) throws DSWebException, DSException;

    /**
     * @return String
     */
    public String page_width();

    /**
     * @return String
     */
    public String checkbox_width();

    /**
     * @return String
     */
    public String icon_width();

    /**
     * @return String
     */
    public String title_width();

    /**
     * @return String
     * @throws DSException
     */
    public String owner_width() throws DSException;

    /**
     * @return String
     */
    public String date_width();

    /**
     * @return String
     */
    public String size_width();

    /**
     * @return String
     */
    public String services_width();

    /**
     * @return String
     */
    public String discussion_width();

    /**
     * Flag for whether this object is a locker.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_locker(Map args) throws DSWebException, DSException;

    /**
     * Returns the user agent.
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String user_agent() throws DSWebException, DSException;

    /**
     * True if the user agent matches the one passed in.
     * @param args
     * @return boolean 
     * @throws DSWebException
     * @throws DSException
     */
    public boolean is_user_agent(Map args) throws DSWebException, DSException;

    /**
     * generate the sitemap
     * @param args
     * @return VDFArrayList
    */
    public VDFArrayList site_map(Map args) throws DSWebException, DSException;

    /**
     * generate the sitemap
     * @param args
     * @return VDFArrayList
    */
    public VDFArrayList generateSiteMap(Map args) throws DSWebException, DSException;

    /**
     * sets the values for selected sitemap checkboxes
     * @param args
     */
    public void sitemapSelectSet(Map args) throws DSWebException, DSException;

    /**
     * sets links for the sitemap.
     * @param args
     */
    public void sitemapSetLinks(Map args) throws DSWebException, DSException;

    /**
     * checks whether a sitemap checkbox is checked. 
     * @param args
     * @return boolean
    */
    public boolean sitemapCheckboxChecked(Map args);

    /**
     * @param args
     * @return boolean
     */
    public boolean sitemapDoneThese(Map args);

    /**
     * @return String
     */
    public String increment();

    /**
     * @param args
     * @return String
     */
    public String increment(Map args);

    /**
     * @return int
     */
    public int counter();

    /**
     * @param args
     * @return String
     */
    public String counter(Map args);

    /**
     * @param args
     * @return int
     */
    public int inc(Map args);

    /**
     * @param args
     * @return int
    */
    public int decrement(Map args);

    /**
     * generate the site map
     * @param args
     * @return String
    */
    public String generate_site_map(Map args) throws DSWebException, DSException;

    /**
     * access policy
     * @return String 
     * @throws DSException
     */
    public String getAccessPolicy() throws DSException;

    /**
     * returns true if the locale is English
    */
    public boolean isEnglishLocale();

    /**
     * True if this is really a handle.
     * @param args
     * @return boolean 
     * @throws DSWebException
     */
    public boolean isHandle(Map args) throws DSWebException;

    /**
     * Flag for thumbnails
    */
    public boolean enableThumbnail() throws DSException;

    /**
     * Flag for html view
     */
    public boolean enableHtmlview() throws DSException;

    /**
     * Lists possible owners.
     * @param args
     * @return VDFArrayList 
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList list_possible_owner2(Map args) throws DSWebException, DSException;

    /**
     * Gets the sort spec for parents.
     * @param args
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String getParentsSort(Map args) throws DSWebException, DSException;

    /**
     * Lists possible parents.
     * @param args
     * @return VDFArrayList  
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList possible_parents2(Map args) throws DSWebException, DSException;

    /**
     * Lists parents.
     * @param args
     * @return VDFArrayList
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList parents2(Map args) throws DSWebException, DSException;

    /**
     * Lists the original parents.
     * @param args
     * @return VDFArrayList
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList original_parents(Map args) throws DSWebException, DSException;

    /**
     * Returns the containment link type.
     * @param args
     * @return String 
     * @throws DSException 
     * @throws DSWebException 
     */
    public String get_containment_link_type(Map args) throws DSException, DSWebException;

    /**
     * Lists possible users and groups.
     * @param args
     * @return VDFArrayList
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList list_possible_users_groups(Map args) throws DSWebException, DSException;

    /**
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String getUserGroupDisplayClass() throws DSWebException, DSException;

    /**
     * @param args
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String getUserGroupDisplayClass(Map args) throws DSWebException, DSException;

    /**
     * Lists users and groups.
     * @param args
     * @return VDFArrayList
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList list_users_groups(Map args) throws DSWebException, DSException;

    /**
     * return sort spec for user or group
     */
    public String getUserGroupSort(Map args) throws DSWebException, DSException;

    /**
     * return sort spec for acl
     */
    public String getAclSort() throws DSWebException, DSException;

    /**
     * @return String
     */
    public String getAclDisplayClass() throws DSWebException, DSException;

    /**
     * Lists possible ACLs.
     * @param args
     * @return VDFArrayList
     * @throws DSWebException
     * @throws DSException
    */
    public VDFArrayList list_possible_ACL2(Map args) throws DSWebException, DSException;

    /**
     * Lists possible ACLs.
     */
    public VDFArrayList list_possible_ACL2() throws DSWebException, DSException;

    /**
     * Lists ACLs.
     * @return VDFArrayList
     */
    public VDFArrayList list_ACL2() throws DSWebException, DSException;

    /**
     * Lists ACLs.
     */
    public VDFArrayList list_ACL2(Map args) throws DSWebException, DSException;

    /**
     * True if paging is needed.
     * @param args
     * @return boolean
     * @throws DSWebException
     * @throws DSException
     */
    public boolean isPagingNeeded(Map args) throws DSWebException, DSException;

    /**
     * Next page.
     * @param args
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String next(Map args) throws DSWebException, DSException;

    /**
     * Previous page.
     * @param args
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String previous(Map args) throws DSWebException, DSException;

    /**
     * Range selection for paging.
     * @param args
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String rangeSelection(Map args) throws DSWebException, DSException;

    /**
     * return the x of y pages
     * @param args
     * @return String
     * @throws DSWebException
     * @throws DSException
     */
    public String get_x_of_y_page(Map args) throws DSWebException, DSException;

    /**
     * For paging children.
     * @return VDFArrayList 
     * @throws DSWebException
     * @throws DSException
     */
    public VDFArrayList pagedChildren(Map args) throws DSWebException, DSException;

    /**
     * For paging children.
     * @return int 
     * @throws DSWebException
     * @throws DSException
    */
    public int pageIncrement(Map args) throws DSWebException, DSException;

    /**
     * For paging children.
     * @return int
     * @throws DSWebException
     * @throws DSException
    */
    public int pagedNumChildren(Map args) throws DSWebException, DSException;

    /**
     * For paging children.
     * @return int
     * @throws DSWebException
     * @throws DSException
    */
    public int totalNumChildren(Map args) throws DSWebException, DSException;

    /**
     * Show all children.
     * @throws DSWebException
     * @throws DSException
     */
    public void showAll(Map args) throws DSWebException, DSException;

    /**
     * Sets links for paging.
     * @throws DSWebException
     * @throws DSException
    */
    public void pagedSetLinks(Map args) throws DSWebException, DSException;

    /**
     * Initializes paging.
     * @throws DSWebException
     * @throws DSException
     */
    public void pagedInit(Map args) throws DSWebException, DSException;

    /**
     * URI for paging.
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String pagedUri(Map args) throws DSWebException, DSException;

    /**
     * Resets paging.
     * @throws DSWebException
     * @throws DSException
     */
    public void pagedReset(Map args) throws DSWebException, DSException;

    /**
     * Refreshes the paging cache.
     * @param args
     * @throws DSWebException
     * @throws DSException
     */
    public void refreshPagingCache(Map args) throws DSWebException, DSException;

    /**
     * Gets the associated collection handle.
     * @return String 
     * @throws DSWebException
     * @throws DSException
     */
    public String getAssociatedCollectionHandle() throws DSWebException, DSException;

    /**
     * Legal destination classes.
     */
    public VDFArrayList legalDestinationClasses(Map args) throws DSWebException, DSException;

    /**
     * Gets true if a string starts with another.
     * @param args
     * @return boolean 
     */
    public boolean startsWith(Map args) throws DSWebException, DSException;

    /**
     * Gets true if a string contains another.
     * @param args
     * @return boolean 
     */
    public boolean contains(Map args) throws DSWebException, DSException;

    /**
     * Gets a url.
    */
    public String getUrl(Map args) throws DSWebException, DSException;

    /**
     * Gets a subject.
     * @param args
     * @return String 
     */
    public String getSubject(Map args) throws DSWebException, DSException;

    /**
     * Includes a JSP.
     * @param args
     * @return String
     */
    public String includeJSP(Map args) throws DSWebException, DSException;

    /**
     * Initializes the calendar day view
    */
    public void initDay() throws DSWebException, DSException;

    /**
     * Initializes the calendar week view
    */
    public void initWeek() throws DSWebException, DSException;

    /**
     * Returns the events for a given day.
     * @param args
     * @return VDFArrayList
     */
    public VDFArrayList getEventsForDay(Map args) throws DSWebException, DSException;

    /**
     * Returns the events for a given week.
     * @param args
     * @return VDFArrayList
     */
    public VDFArrayList getEventsForWeek(Map args) throws DSWebException, DSException;

    /**
     * Returns the link to the next day
    */
    public String getNextDayLink();

    /**
     * Returns the link to the previous day
    */
    public String getPrevDayLink();

    /**
     * Returns the link to the next week
    */
    public String getNextWeekLink();

    /**
     * Returns the link to the previous week
    */
    public String getPrevWeekLink();

    /**
     * Returns the day that is being viewed
    */
    public String getDayDate() throws DSWebException, DSException;

    /**
     * Returns the title of the week being viewed
    */
    public String getWeekTitle() throws DSWebException, DSException;

    /**
     * Returns the dates of a week
    */
    public VDFArrayList getDatesOfWeek(Map args) throws DSWebException, DSException;

    /**
     * Returns the calendar view
    */
    public String calendarView();

    /**
     * Returns the workspace view
    */
    public String workspaceView();

    /**
     * image
    */
    public String img(Map args) throws DSWebException, DSException;

    /**
     * image that is not cached
    */
    public String img_no_cache(Map args) throws DSWebException, DSException;

    /**
     * @return boolean 
     * @throws DSWebException
     * @throws DSException 
     */
    public boolean wantAssociatedCollection() throws DSWebException, DSException;

    /**
     * @return boolean 
     */
    public boolean hierarchy();

    /**
     * Returns the date time string format
    */
    public String getDateTimeStringFormat(Map args) throws DSException;

    /**
     * get an external session
     * @param serverName
     * @return DSSession 
     */
    public DSSession getExternalSession(String serverName);

    /**
     * @return String 
     */
    public String getExternalServerName();

    /**
     * @param args
     * @return String
     * @throws DSException 
     */
    public String get_date(Map args) throws DSException;

    /**
     * today's date
    */
    public String today(Map args) throws DSException;

    /**
     * Gets the domain name from the URL.
     * @return String 
     * @throws DSException
     */
    public String domainFromURL() throws DSException;

    /**
     * retrieve a stored value
     * @param args key
     * @return String 
     * @throws DSException 
     */
    public String get_value(Map args) throws DSException;

    /**
     * store a value
     */
    public void set_value(Map args) throws DSException;

    /**
     * remove a stored value
     */
    public void remove_value(Map args) throws DSException;

    public VDFRecord record() throws DSWebException, DSException;

    public VDFFederated federated() throws DSWebException, DSException;

    public boolean isLocalSite() throws DSWebException, DSException;

    public boolean inCutQueue(Map args) throws DSWebException, DSException;

    /**
     * make a string safe against cross-site scripting
     * @param args
     * @return String
     */
    public String xss_safe_value(Map args);

    /**
     * True when the shortcuts queue holds nothing.
     */
    public boolean is_shortcuts_queue_empty() throws DSWebException, DSException;

    public VDFApplication application(Map args) throws DSWebException, DSException;

    public VDFProxyObject getSPserverlist(Map args) throws DSWebException, DSException;

    public API2Object api2() throws DSWebException, DSException;

    public ImageStoreObject imageStore() throws DSWebException, DSException;

    public IngesterObject ingester() throws DSWebException, DSException;

    public VDFArrayList file_cabinet_roots(Map args) throws DSWebException, DSException;

    // portlet output

    public Object portlet(Map args) throws DSWebException, DSException;

    public Object portletObj(Map args) throws DSWebException, DSException;

    public VDFPortletLayoutMgr layout() throws DSWebException, DSException;

    public VDFPortletLayoutMgr layoutObj() throws DSWebException, DSException;

    // REST low level methods

    public String getHTTPMethod();
    public String getHTTPContentType();
    /**
     * Gives the body of the request as a jdom Document.
     */
    public Document getInstanceData() throws DSWebException;

    public boolean isContainer() throws DSWebException, DSException;

    public boolean isContainer(Map args) throws DSWebException, DSException;

    // template engine methods

    public String displayAlphabetFilter(Map args) throws DSWebException,DSException, Exception;

    /**
     * Declares Exception, so a caller must handle any checked exception.
     */
    public void writeTemplate(Map args) throws DSWebException,DSException, Exception;

    //WebEx

    public String getMeetingName(Map args) throws DSWebException, DSException;

    public String getMeetingHostURL(Map args) throws DSWebException, DSException;

    public String getMeetingKey(Map args) throws DSWebException, DSException;

    public String getMeetingTimeZone(Map args) throws DSWebException, DSException;

    public String getMeetingTime(Map args) throws DSWebException, DSException;

    public boolean is_webexuser() throws DSException;

    public VDFArrayList get_user_msgs() throws DSWebException;

    public void set_user_msg(Map args) throws DSWebException, DSException;

    public boolean has_user_msgs() throws DSWebException;

    /**
     * Writes to the response, so it can fail with IOException. Compare sendRedirect below, which
     * declares only DSWebException.
     */
    public void redirect(Map args) throws DSWebException, IOException;

    public void sendRedirect(Map args) throws DSWebException;

    /**
     * Can fail with ServletException as well as IOException.
     */
    public void forward(Map args) throws DSWebException, IOException, ServletException;

    public boolean exportTargetsExist() throws DSWebException, DSException;

    public VDFArrayList getExportTargets() throws DSWebException, DSException;

    public void actionConfirmation(Map args) throws DSWebException, IOException;

    public VDFArrayList convertString2List(Map args);

    public boolean isPortletHidden (Map args) throws DSException, DSWebException;

    public boolean hasRoutingTasks( Map args ) throws DSException, DSWebException;

    public boolean hasRoutingTasks() throws DSException, DSWebException;

    public VDFArrayList getRoutingTasks( Map args ) throws DSException, DSWebException;

    public VDFArrayList getRoutingTasks() throws DSException, DSWebException;

    public String getRoutingTaskName( Map args ) throws DSException, DSWebException;


    // Trash items

    public String getTrashItemImage( Map args ) throws DSWebException, DSException;

    public String getTrashItemOwner( Map args ) throws DSWebException, DSException;

    public String getTrashItemDeleteBy( Map args ) throws DSWebException, DSException;

    public String getTrashItemTitle( Map args ) throws DSWebException, DSException;

    public String getTrashItemDeleteDate( Map args ) throws DSWebException, DSException;

    public String getTrashItemHandle( Map args ) throws DSWebException, DSException;

    public String getJSR168BookMark();

    public VDFArrayList callUsage() throws DSException;
    public String siteCallConnectionSummary() throws DSException;
    public String siteCallPerfStats() throws DSException;
    public String callSnapshot() throws DSException;
    public String commandUsageReport() throws DSException;
    public String createDocStats() throws DSException;
    public String diagEvent() throws DSException;
    public String indexStats() throws DSException;
    public String CIMStats() throws DSException;
    public String subscriptionStats() throws DSException;
    public String contentStoreStats() throws DSException;

    public  VDFArrayList imageStoreDisplayProps(Map args) throws DSException,DSWebException;
    public  VDFArrayList imageStoreViewEditProps(Map args) throws DSException,DSWebException;

    /**
     * The args are a typed map, unlike the raw Map used by the other methods here.
     */
    public  boolean class_in_image_store_file(Map<String, ?> args) throws DSException,DSWebException;

    /*
    Method that tells us if the current user can do an action on this object
     */
    public  boolean canDo(Map args) throws DSException,DSWebException;

    public  String canDoWithReturn(Map args) throws DSException,DSWebException;

    public  boolean canDoSearchClass(Map args) throws DSException,DSWebException;

    public  boolean canDoViewEnabled(Map args) throws DSException;

    /*
Set no-cache headers
 */
    public String setNoCache() throws DSException,DSWebException;

    public String paging_value(Map args) throws DSException,DSWebException;

    public boolean want_checkbox(Map args) throws DSWebException,DSException;

    /**
     * gets the bookmark
     */
    public String get_bookmark() throws DSWebException,DSException;

    /**
     * Unlike isHandle, this declares no checked exception.
     */
    public boolean isDSHandle(Map args);

    public boolean within_space();

    /**
     * Compares the given target with the current space.
     */
    public boolean same_space(Map args);

    public String space_name();

    public String space_title() throws DSException;

    public String space_title_truncated() throws DSException;

    /**
     * The args form takes the truncation options; the no-args form above uses its defaults.
     */
    public String space_title_truncated(Map args) throws DSException;

    public String space_handle() throws DSException;

    public boolean space_member() throws DSException;

    public boolean has_spaces() throws DSException;

    public String theme_name() throws DSException, DSWebException;

    public String theme_url() throws DSException,DSWebException;

    public boolean sameSpaceAsCutClipboard(Map args);

    public boolean canPasteToSpace() throws DSWebException, DSException;

    public boolean canPaste() throws DSWebException, DSException;

    public  String breakpoint(Map args)throws DSWebException;

    public String company_brand() throws DSException;

    public boolean sameSpaceAsPrevious(Map args);

    public VDFSpace space() throws DSWebException, DSException;

    public void set_request_attribute(Map args) throws DSWebException;

    /**
     * Overload with no args, alongside getDateTimeStringFormat(Map).
     */
    public String getDateTimeStringFormat();

    public void requestXFormsProcessor(Map args) throws DSWebException;

    public String getXFormsProcessorRequested();

    public void setContentDisposition(Map args);

    public String getContentDisposition();

    public VDFSimpleObject getSortOrderFromSession(Map args);

    public String getSessionAttr(Map args);

    public String removeSessionAttr(Map args);

    public boolean checkCookieAcceptance();

}
