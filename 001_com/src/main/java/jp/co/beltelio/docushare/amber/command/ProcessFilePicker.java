/*
 * Handles the form submissions from a file picker page and always ends by sending a redirect or
 * throwing. run stores the request and its sessions in fields, then tries four handlers in a fixed
 * order: the class type filter, paging state kept in the VDF session under a container and
 * application key, paging of a bean kept by SessionDataManager through PagingUtility, and the
 * picker's add and cancel buttons. The first handler that returns true has already redirected, and
 * the rest are skipped. When none of them acts, the request goes to the bare command base.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.PagingUtility;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * The private handlers read request and session from fields rather than parameters, so they depend
 * on run having set those fields first.
 */
public class ProcessFilePicker implements WebCommand {

	public DSLogger mLogger = DSLogger
			.getInstance("jp.co.beltelio.docushare.amber");
	
    /**
     * Forward paging in this application starts with a page size of 5 when no size is stored yet.
     */
    public static final String FILE_PICKER_SEARCH_APPLICATION = "filePickerSearchPaging";

    WebRequest request = null;
    HttpSession httpSession = null;
    VDFSession session = null;
    String caller = null;

    /**
     * Copies the session's "bookmark" attribute to "multi_process_bookmark" before dispatching.
     * Any exception, including those from the handlers, is wrapped in a DSWebOfficeException.
     */
    public void run(WebRequest req) throws DSWebException {
        
        try {
            request = req;
            httpSession = request.getHttpSession();
            session = request.getVDFSession();
            
            caller = request.getParameter("page");
            String bookmark = (String) session.getHttpSession().getAttribute("bookmark");
              
            // This copy happens on every call, including calls where a handler below redirects.
            session.getHttpSession().setAttribute("multi_process_bookmark", bookmark);
            
            // Each check returns true only after it has sent its own redirect, so returning here
            // keeps a second redirect from being sent.
            if (classTypesChanged()) {
                return;
            }

            if (PagingPressed()) {
                return;
            }

            if (pagingOperationPressed(request)) {
                return;
            }
            
            if(filePickerOperation(request)) {
				return;
        	}
            
            // Reached only when no handler acted; the redirect goes to the command base with
            // nothing appended.
            StringBuffer sb = new StringBuffer(req.getCommandBase());
            req.getParameter("TheCollection");
           
            req.sendRedirect(sb.toString());
        } catch (Exception e) {
            throw new DSWebOfficeException(e);
        }
    }
    
    /**
     * Add-detail needs both a non-empty activeRowHandle and a pressed AddDetailButton. When
     * add-detail applies, its result is final and the Add and Cancel buttons are not checked.
     */
    private boolean filePickerOperation(WebRequest request)
			throws DSWebException, DSException {
		
    	String filePickerAddDetail = request.getParameter("AddDetailButton");
		String activeRowHandle = request.getParameter("activeRowHandle");
		String filePickerPropsAdd = request.getParameter("AddFilePickerButton");
		String filePickerPropsCancel = request.getParameter("CancelFilePickerButton");  		
       
        if ( (activeRowHandle != null) && (activeRowHandle.length() > 0) &&
        	 (filePickerAddDetail != null) && (filePickerAddDetail.length() > 0) ){
        	
     		// The class name comes from the handle string itself and is then tested against
     		// Collection first and then Document through the DS session.
     		DSHandle selectedHandle = new DSHandle(activeRowHandle);
    		String classOfSelectedObject = selectedHandle.getClassName();

    		if(request.getDSSession().isTypeOf
    				(classOfSelectedObject, "Collection")) {    		 
    			
    			// A collection row opens its property page, for example "filepickerprops/"
    			// followed by the row handle.
    			request.sendRedirect("filepickerprops/" + activeRowHandle);
    			return true;
    		}
    		else if(request.getDSSession().isTypeOf(classOfSelectedObject, "Document")){
    			
    			// A document row reloads the picker on its container; the "container" parameter
    			// wins over "TheCollection".
    			String theHandleString = request.getParameter("container");
    			if(theHandleString == null){
    				theHandleString = request.getParameter("TheCollection");
    			}	 
    			
    			request.sendRedirect("filepicker/" + theHandleString);
    			return true;
    		}
    		// A row of any other type returns false, so run falls back to the command-base
    		// redirect.
    		return false;
        }       
        
        // Add is tested before Cancel, so Add wins if both are sent. Both buttons use
        // activeRowHandle, Add going to the picker and Cancel to the property page.
        if (filePickerPropsAdd != null && filePickerPropsAdd.length() > 0){
        	request.sendRedirect("filepicker/" + activeRowHandle);
        	return true;
        }
        else if(filePickerPropsCancel != null && filePickerPropsCancel.length() > 0){
        	request.sendRedirect("filepickerprops/" + activeRowHandle);
        	return true;
        }

		return false;
	}

	/**
	 * Acts only when class_type_change and legalDocType are both present. It stores the selected
	 * type as the "legal_types" paging value for the container and application, then redirects to
	 * the resolved bookmark. Values from the query string take priority over form parameters for
	 * application and container.
	 */
	private boolean classTypesChanged() throws DSWebException, DSException {
        Map args = new HashMap();
        updateArgsWithQueryString(args);
        String selectedClassType;
        request.getParameter("class_type_change");

        String class_type_change = request.getParameter("class_type_change");

        if (class_type_change == null) {
            return false;
        }
        
        selectedClassType = request.getParameter("legalDocType");
        
        String application = (String)args.get("application");
        
        if (application == null) {
            application = request.getParameter("application");
        }
        // The bookmark is resolved in this order: the "bookmark" parameter, then the request's
        // bookmark, then "View/<container>".
        String bookmark = request.getParameter("bookmark");

        if (bookmark == null) {
            bookmark = request.getBookmark();
        }
        String containerHandle = (String) args.get("container");
        
        if (containerHandle == null) {
            containerHandle = request.getParameter("container");
        }
        if (bookmark == null) {
            bookmark = "View/" + containerHandle;
        }

        // A leading slash is dropped before appending to the command base, so "/View/abc" becomes
        // "View/abc".
        if (bookmark != null && bookmark.startsWith("/")) {
            bookmark = bookmark.substring(1);
        }

        String redirectURL = request.getCommandBase() + bookmark;

        // With class_type_change but no legalDocType, nothing is stored and dispatch continues to
        // the paging checks.
        if (selectedClassType != null) {
            session.setPagingValue(containerHandle, application, "legal_types", selectedClassType);
            request.sendRedirect(redirectURL);
            return true;
        }
        return false;
    }

    
    /**
     * Removes the paged bean stored under sessionKey, or under the key from createKey() when none
     * is sent. Exceptions are ignored.
     */
    private void removePagedBeanData(WebRequest request, DSPagedObjectBean pagingBean) {

        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) key = DSPagedObjectBean.createKey();
        
        try {
            // The PagingUtility is built once per instance from the first request's id, HTTP
            // request and collection handle. The other page* helpers reuse it.
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.removeBean(key);
        } catch (Exception e) {
        }
    }
    
    /**
     * Drives paging whose state is kept in the VDF session as "offset", "page_size" and "total"
     * values per container and application. Any next button is checked first, then any previous
     * button, then range and sort. Returns false when none of these applies.
     */
    private boolean PagingPressed() throws DSWebException, DSException {

        DSUser user = request.getLoginPrincipal();
        Map args = new HashMap();
        updateArgsWithQueryString(args);
        String application = (String)args.get("application");
        String bookmark = request.getParameter("bookmark");
        if (bookmark == null) {
            bookmark = request.getBookmark();
        }
        if (application == null) {
            application = request.getParameter("application");
        }
        String containerHandle = (String) args.get("container");
        if (containerHandle == null) {
            containerHandle = request.getParameter("container");
        }
        // With no bookmark, or a View bookmark inside a filePicker application, paging returns to
        // "filepicker/<container>" instead of the view page.
        if (bookmark == null) {
            bookmark = "filepicker/" + containerHandle;
        }
        else if (bookmark.contains("View") && application != null && application.contains("filePicker")) {
        	bookmark = "filepicker/" + containerHandle;
        }

        if (bookmark != null && bookmark.startsWith("/")) {
            bookmark = bookmark.substring(1);
        }

        String redirectURL = request.getCommandBase() + bookmark;

        // If any of the four next variants is present, control goes to the forward branch.
        // Otherwise, any previous variant takes the backward branch.
        if ((request.getParameter("_next") == null) &&
                (request.getParameter("_next.x") == null) &&
                (request.getParameter("_next2") == null) &&
                (request.getParameter("_next2.x") == null)) {
            if ((request.getParameter("_prev") == null) &&
                    (request.getParameter("_prev.x") == null) &&
                    (request.getParameter("_prev2") == null) &&
                    (request.getParameter("_prev2.x") == null)) {
                // The range may come from a form button or from the query string. The pageRange
                // form value is preferred over the query-string value.
                if ((request.getParameter("goRangeButton") != null) ||
                        args.containsKey("goRangeButton")) {
                    String requestValue = request.getParameter("pageRange");
                    if (requestValue == null) {
                        requestValue = (String)args.get("goRangeButton");
                    }
                    return pageRange(requestValue,containerHandle,application,redirectURL);
                }
                else if ((request.getParameter("goRangeButton2") != null) ||
                        args.containsKey("goRangeButton2")) {
                    String requestValue = request.getParameter("pageRange2");
                    if (requestValue == null) {
                        requestValue = (String)args.get("goRangeButton2");
                    }
                    return pageRange(requestValue,containerHandle,application,redirectURL);
                }
                else if (request.getParameter("sort_submit") != null) {
                    // A null session bookmark throws here, and run wraps the exception.
                    String thisBookmark = (String) session.getHttpSession().getAttribute("bookmark");
                    
                    // Search-result bookmarks are replaced by ApplySearchOffice with sort_key1.
                    // Other bookmarks get "?sort=" appended, so "View/123" with sort_key1 "title"
                    // becomes "View/123?sort=title".
                    if((thisBookmark.indexOf("SearchResultsFilePicker") != -1)
                            || (thisBookmark.indexOf("ApplySearch") != -1)) { 
                            thisBookmark = "ApplySearchOffice" + "?sort_key1=" + request.getParameter("sort_key1");
                    } else {
                      thisBookmark = thisBookmark + "?sort=" + request.getParameter("sort_key1");
                    }
                    
                    request.sendRedirect(request.getCommandBase() + thisBookmark);
                    return true;
                }
            }
            else {
                // step back one page, but not before the first one
                int offset = session.getPagingValue_int(containerHandle,application,"offset",0);
                // A value of -1 means no page size is stored yet. The user's paging increment is
                // then stored so later steps reuse it.
                int size = session.getPagingValue_int(containerHandle,application,"page_size",-1);
                Integer pageSize = null;

                if (size == -1) {
                    pageSize = user.getPagingIncrement();
                    session.setPagingValue_int(containerHandle,application,"page_size",pageSize);
                }
                else {
                    pageSize = new Integer(size);
                }

                // For example, offset 10 with page size 25 gives -15, which is clamped to 0, while
                // offset 50 gives 25.
                int prev = offset - pageSize.intValue();
                if (prev < 0) {
                    prev = 0;
                }

                session.setPagingValue_int(containerHandle,application,"offset",prev);
                request.sendRedirect(redirectURL);
                return true;
            }
        }
        else {
            // step forward one page, staying put when there is no next page
            int offset = session.getPagingValue_int(containerHandle,application,"offset",0);
            // Total defaults to 0 when it is unknown, in which case the offset never moves
            // forward.
            int total = session.getPagingValue_int(containerHandle,application,"total",0);
            int size = session.getPagingValue_int(containerHandle,application,"page_size",-1);
            Integer pageSize = null;

            if (size == -1) {
                // Only the forward branch special-cases the search application; the backward
                // branch always starts from the user's increment.
                if (FILE_PICKER_SEARCH_APPLICATION.equals(application)) {
                    pageSize = new Integer(5);
                    session.setPagingValue_int(containerHandle,application, "page_size",pageSize);
                }
                else {
                    pageSize = user.getPagingIncrement();
                    session.setPagingValue_int(containerHandle,application,"page_size",pageSize);
                }
            }
            else {
                pageSize = new Integer(size);
            }

            // For example, offset 20, page size 10 and total 30 gives next 30, which is not below
            // 30, so the offset stays at 20. With a total of 31, it moves to 30.
            int next = offset + pageSize.intValue();
            if (next >= total) {
                next = offset;
            }
            session.setPagingValue_int(containerHandle,application,"offset",next);
            request.sendRedirect(redirectURL);
            return true;
        }

        return false;
    }

    /**
     * Always redirects and returns true. A null value changes nothing before the redirect.
     */
    private boolean pageRange(String requestValue, String containerHandle, String application, String redirectURL) throws DSWebException {

        // Show all resets the offset to 0 and makes the page size equal to the total, so one page
        // holds every item.
        if ("showAll".equalsIgnoreCase(requestValue)) {

            int total = session.getPagingValue_int(containerHandle,application,"total",0);
            session.setPagingValue_int(containerHandle,application,"offset",0);
            session.setPagingValue_int(containerHandle,application, "page_size",total);

        } else if ("refresh".equalsIgnoreCase(requestValue)) {

            // remove "offset" and "page_size" and "total"
            session.removePagingValue(containerHandle,application,"offset");
            // Clearing these values makes the next paging step fall back to its defaults.
            session.removePagingValue(containerHandle,application,"page_size");
            session.removePagingValue(containerHandle,application,"total");
            
        } else if (requestValue != null) {

            // Any other value is taken as the new offset. A non-numeric value throws
            // NumberFormatException, which run wraps.
            session.setPagingValue_int(containerHandle,application,"offset", Integer.parseInt(requestValue));
            
        }

        request.sendRedirect(redirectURL);
        return true;
    }

    /**
     * Copies only application, container, goRangeButton and view from the query string, and only
     * when they are non-empty. A name repeated in the query is stored as a Set, which the String
     * casts below reject with a ClassCastException.
     */
    private void updateArgsWithQueryString(Map args) {

        String query = request.getQueryString();
        if ((query != null) && (query.length() > 0)) {
            // The "?" is added because the one-argument parser starts reading after the first "?".
            query = "?" + query;
            Map qmap = parseQueryString(query);

            // look for specific args
            String application = (String) qmap.get("application");
            if ((application != null) && (application.length() > 0)) {
                args.put("application",application);
            }
            String containerHandle = (String) qmap.get("container");
            if ((containerHandle != null) && (containerHandle.length() > 0)) {
                args.put("container",containerHandle);
            }
            String goRangeButton = (String) qmap.get("goRangeButton");
            if ((goRangeButton != null) && (goRangeButton.length() > 0)) {
                args.put("goRangeButton",goRangeButton);
            }
            String view = (String) qmap.get("view");
            if ((view != null) && (view.length() > 0)) {
                args.put("view",view);
            }
        }
    }

    /**
     * Splits on "&" when one is present and on ";" otherwise. For example, "a=1;b=2" splits on
     * ";", but in "a=1&b=2;c=3" the value of b is "2;c=3".
     */
    private Map parseQueryString(String resource) {
        int q = resource.indexOf("?");
        if(q == -1) {
            return new HashMap();
        }

        String queryString = resource.substring(q+1);
        if(queryString.indexOf("&") == -1) {
            return parseQueryString(queryString,";");
        } else {
            return parseQueryString(queryString,"&");
        }
    }

    /**
     * Names and values are URL-decoded as UTF-8, and a pair without "=" maps to an empty string. A
     * repeated name collects its values in a HashSet, which loses their order and duplicates, so
     * "x=1&x=2&x=1" gives x the set {1, 2}.
     */
    private Map parseQueryString(String queryString, String separator) {
        Map map = new HashMap();
        StringTokenizer en = new StringTokenizer(queryString,separator);
        while(en.hasMoreElements()) {
            String pair = (String)en.nextElement();
            int split = pair.indexOf('=');

            String name = null;
            String value = null;
            try {
                if(split == -1) {
                    // no "=" in this pair;  have the whole string
                    name = URLDecoder.decode(pair,"UTF-8");
                    value = "";
                } else {
                    name = URLDecoder.decode(pair.substring(0,split),"UTF-8");
                    value = URLDecoder.decode(pair.substring(split+1),"UTF-8");
                }
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException("can't happen: UTF-8 unsupported?" + ex);
            }

            Object oldValue = map.get(name);
            if(oldValue == null) {
                // name does not exist in the map
                map.put(name,value);

            } else if (oldValue instanceof String) {
                // name exists in the map, and has one value
                // we now have two values, so put a Set in the map instead
                Set set = new HashSet();
                set.add(oldValue);
                set.add(value);
                map.put(name,set);
            } else if (oldValue instanceof Set) {
                // value is already a set -- add to it
                Set set = (Set)oldValue;
                set.add(value);

            } else {
                // something is really wrong
                throw new RuntimeException("can't happen: unexpected object " + oldValue + " found in parseQueryString");
            }
        }
        return map;
    }

    /**
     * Handles paging of search results, when the user selects paging operations
     * @param request the paging request
     * @return true if a paging operation took place, false otherwise
     */
    protected boolean pagingOperationPressed(WebRequest request) throws DSWebException {

        // Set when a paging action finds no bean or no URI. At the end, this either redirects back
        // to the calling page or reports a session timeout.
        boolean throwError = false;
        String theHandleString = request.getParameter("TheCollection");

        if (request.getParameter("sort_submit") != null) {

            // If the bean exists but has no URI, sorting neither redirects nor flags an error, and
            // the checks continue.
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
            if (pagingBean != null) {
                String uri = pagingBean.getUri();
                if (uri != null) {
                    request.sendRedirect(uri + "?sortOrder=" + request.getParameter("sort_key1"));
                    return true;
                }
            } else {
                // paging bean is not where it should be.
                throwError = true;
            }
        }

        // check for a request to page up or down
        String nextPage = null;
        if (request.getParameter("goPageButton") != null ||
                request.getParameter("goRangeButton") != null) {
            // The first set of range buttons reads pageRange, and the second set below reads
            // pageRange2.
            nextPage = request.getParameter("pageRange");
        }

        if (nextPage == null &&
                request.getParameter("goPageButton2") != null ||
                request.getParameter("goRangeButton2") != null) {
            nextPage = request.getParameter("pageRange2");
        }
        if (nextPage != null) {

            // select the requested page, then return to the previous page
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
            if (pagingBean != null) {
                String uri = pagingBean.getUri();
                // "refresh" discards the paged data
                if (nextPage.equalsIgnoreCase("refresh")) {
                    // "refresh" discards the stored bean data; any other value is passed on as a
                    // page number.
                    removePagedBeanData(request, pagingBean);
                } else {
                    pageSelectPageNumber(request,nextPage);
                }
                // Redirect targets are tried in order: the bean's URI, then "filepicker/<handle>",
                // then "filepickerFavorites/site".
                if (uri != null) {
                    request.sendRedirect(uri);
                    return true;
                }
                if (theHandleString != null) {
                    request.sendRedirect(request.getCommandBase() + "filepicker" + "/" + theHandleString);
                    return true;
                }
                request.sendRedirect(request.getCommandBase() + "filepickerFavorites/site");
                return true;
            } else {
                throwError = true;
            }

        } else if (request.getParameter("next") != null ||
                request.getParameter("next.x") != null ||
                request.getParameter("next2") != null ||
                request.getParameter("next2.x") != null) {

            // The bean is advanced before its URI is read. A missing bean or a null URI goes to
            // the error path.
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request, theHandleString);
            if (pagingBean != null) {
                pageSetNext(request);
                String uri = pagingBean.getUri();
                if (uri != null) {
                    request.sendRedirect(uri);
                    return true;
                }
                throwError = true;
            } else {
                throwError = true;
            }

        } else if (request.getParameter("previous") != null ||
                request.getParameter("previous.x") != null ||
                request.getParameter("previous2") != null ||
                request.getParameter("previous2.x") != null) {

            // Mirrors the next branch but steps backward through the bean.
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request, theHandleString);
            if (pagingBean != null) {
                pageSetPrevious(request);
                String uri = pagingBean.getUri();
                if (uri != null) {
                    request.sendRedirect(uri);
                    return true;
                }
                throwError = true;
            } else {
                throwError = true;
            }
        }
        
        String legalTypes = null;

        // This check is not part of the else-if chain above, so it runs even when an earlier
        // branch set throwError. A successful redirect here returns true before that error is
        // handled.
        if (request.getParameter("go_legal_types") != null) {
            legalTypes = request.getParameter("legal_types");
            if (legalTypes != null) {
                DSPagedObjectBean pagingBean = getPagedCheckboxBean(request, theHandleString);
                 if (pagingBean != null) {
                 	pageSetViewClasses(request, legalTypes);
                    String uri = pagingBean.getUri();
                    if (uri != null) {
                        request.sendRedirect(uri);
                        return true;
                    }
                    throwError = true;
                } else {
                    throwError = true;
                }
            }

        }

        // A page parameter without "Search", together with a collection handle, sends the user
        // back to "<page>/<handle>". Any other case throws an info exception carrying the
        // localized "session_time_out" message.
        if (throwError) {
            String caller1 = request.getParameter("page");
            if (caller1 != null && caller1.indexOf("Search") == -1) {
                if (theHandleString != null) {
                    request.sendRedirect(request.getCommandBase() + caller1 + "/" + theHandleString);
                    return true;
                }
            }
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String msg = config.getMessage("session_time_out", request.getLocale());
            throw new DSWebInfoException(msg);
        }
        return false;
    }

    /**
     * Utility method that fetches the DSPagedObjectBean
     * from the session data manager
     */
    private DSPagedObjectBean getPagedCheckboxBean(WebRequest request, String theHandleString) {

        // Looks up the bean by request id and sessionKey. It is returned only if its handle equals
        // the requested one, and any exception, including a null handle or an absent bean, yields
        // null, which callers treat as an expired session.
        try {
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            String key = request.getParameter("sessionKey");
            if (key == null) key = DSPagedObjectBean.createKey();
            DSPagedObjectBean bean = (DSPagedObjectBean) dataMgr.get(request.getId(), key);
            
            // For "Site", the handle is overwritten before the comparison below, so a bean found
            // there always matches.
            if (theHandleString.equals("Site")) {
                bean.setPaginationFlag(true);
                bean.setHandle("Site");
            }
            if (bean != null && bean.getHandle().equals(theHandleString)) {
                try {
                    // reset the URI
                    String page = request.getParameter("page");
                    // The URI is replaced by command base plus page when the page name is missing
                    // from it. An exception here still returns the bean.
                    if (page != null && bean.getUri().indexOf(page) == -1) {
                        bean.setUri(request.getCommandBase() + page);
                    }
                    return bean;
                } catch (Exception e) {}
                return bean;
            }

        } catch (Exception e) {}
        return null;
    }


    /**
     * Created lazily by the first page* helper that needs it and then kept, along with the id,
     * request and handle it was built with.
     */
    private PagingUtility paging = null;

    /**
     * Advances the bean stored under sessionKey. Errors are ignored, so the caller redirects
     * either way.
     */
    private void pageSetNext(WebRequest request) throws DSWebException {

        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) key = DSPagedObjectBean.createKey();

        try {
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.pageSetNext(key);
        } catch (Exception e) {
        }

    }

    /**
     * Steps the bean back one page under sessionKey, ignoring any errors.
     */
    private void pageSetPrevious(WebRequest request) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) key = DSPagedObjectBean.createKey();

        try {
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.pageSetPrevious(key);
        } catch (Exception e) {
        }

    }
    
    /**
     * Asks PagingUtility to show every item of the bean under sessionKey, ignoring any errors.
     */
    private void pageShowAll(WebRequest request) throws DSWebException {

        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) key = DSPagedObjectBean.createKey();
        
        try {
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.pageShowAll(key);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the requested page value to PagingUtility without checking it, ignoring any errors.
     */
    private void pageSelectPageNumber(WebRequest request, String num) throws DSWebException {

        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) key = DSPagedObjectBean.createKey();
        
        try {
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.pageSelectPageNumber(num,key);
        } catch (Exception e) {
        }

    }

    /**
     * Stores the chosen legal types as the bean's view classes, ignoring any errors.
     */
    private void pageSetViewClasses(WebRequest request, String viewClasses) throws DSWebException {

        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        String legal_types = viewClasses;
        if (key == null) key = DSPagedObjectBean.createKey();

        try {
            if (paging == null) {
                paging = new PagingUtility(request.getId(),request.getHttpRequest(),theHandleString);
            }
            paging.pageSetViewClasses(key,legal_types);
        } catch (Exception e) {
        }
    }
    
}
