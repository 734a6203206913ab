package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.portlet.PortletPreferences;
import com.cymelia.docushare.amber.portlet.impl.PortletPreferencesImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.PagingUtility;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.SitemapImpl;
import jp.co.beltelio.docushare.amber.UserChooser;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFPreferenceImpl;

/**
 * This class dispatches the multi-purpose form post from listing pages. It holds per-request state
 * in fields (request, session, caller, paging), so one instance serves one request at a time.
 */
public class ProcessMultipleCommand implements WebCommand{
    
    public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    
    /**
     * These class names have a dedicated "Add" page named after the class. Any other class uses
     * AddGeneric.
     */
    private static String gotThese[] = {"BulletinBoard", "Calendar", "Event", 
                                        "Group", "SavedQuery", "URL", "User"};
   
    
    /**
     * This field is set at the start of run() and read by the helpers that take no request
     * argument.
     */
    WebRequest request = null;
    
    HttpSession httpSession = null;
    
    VDFSession  session = null;
    
    /**
     * caller holds the "page" form value. saveCheckboxes uses it to decide whether unchecked boxes
     * are removed.
     */
    String      caller  = null;
    
    public void run(WebRequest request) throws DSWebException, DSException, ServletException {
    	DSSession dssession = request.getDSSession();
        this.request      = request;
        this.httpSession  = request.getHttpSession();
        this.session      = request.getVDFSession();
        // Are we using the top touple box or the bottom tuple box?
        boolean useBottomToolbar = false;
        
        // The page that posted this form.
        this.caller = request.getParameter("page");
        // The bookmark current at the time of the post is copied under its own name, so the pages
        // that follow can return to it.
        String bookmark = (String) session.getHttpSession().getAttribute("bookmark");
        session.getHttpSession().setAttribute("multi_process_bookmark", 
                bookmark);
        
        // First check for a multi-file upload result; if present, the message is
        // stored and the result page is shown.
        if (postMessage(request)) 
            return;
        if (setPortletHiddenState(request))
        	return;
        if (preferenceChanged())
            return;
        if (PagingPressed()) 
            return;
        if (pagingOperationPressed(request))
            return;

        //
        // Did they hit one of the edit buttons?
        //
        String go_edit = request.getParameter("go_edit");
        // The bottom toolbar repeats the top one with a "2" suffix on every field name. A bottom
        // button switches the choice and type reads to choose2 and add_type2.
        if( go_edit == null )
            go_edit = request.getParameter("go_edit2");
        if( request.getParameter("go_edit2") != null )
        	useBottomToolbar = true;
        
        //
        // Did they hit one of the add buttons?
        //
        String go_add = request.getParameter("go_add");
        if( go_add == null )
 	    	go_add = request.getParameter("go_add2");
        if( request.getParameter("go_add2") != null )
        	useBottomToolbar = true;
        
        //
        // Process the conditions
        //
        boolean doingEdit = (go_edit != null) && (go_edit.trim().length() > 0);
        // The selection branch runs only for edit without add. A post with both set falls through
        // to the add handling further down.
        if (doingEdit && ((go_add == null) || (go_add.trim().length() == 0))) {
            // Make sure there is a reasonable action
            String choose = request.getParameter("choose");
            boolean pasteToClipboard = false;
            boolean pasteToSpaceClipboard = false;
            if (useBottomToolbar)
            	choose = request.getParameter("choose2");
            
            // choose must be present; "None" is reported as an error before any target is built,
            // so the later "None" branch is only reached through another path.
            if (choose.equals("None")) {
                // no selection, generate error message
                DSConfig config = ConfigManager.getInstance().getDSConfig(); 
                String msg = config.getMessage("info.detail.choose_besides_edit_selected", request.getLocale());
                throw new DSWebSystemException(msg);
            }
            
            /*
             * check the value of the total_cbx parameter.  If it is specified
             * and there is no save_boxes array or its size is zero, there are no
             * checkboxes checked.
             */
            String total_cbx = request.getParameter("total_cbx");
            String theHandleString = request.getParameter("container");
            if (theHandleString == null) theHandleString = request.getParameter("TheCollection");
            
            // default to "Paging" unless the caller has specified
            // a different application
            String application = request.getParameter("application");
            if (application == null)
                application = "Paging";
            
            /*
             * At this point, you are going to some sort of next page.
             */
             
            StringBuffer target = null;
            target = new StringBuffer(request.getCommandBase());
            
            String queryString = null;
            
            if (choose.equals("DELETE")) {
                if (request.getParameter("doing_user_delete") != null) {
                    // Deleting a user (doing user_delete option from admin page)
                    doUserOwnedObjectDelete(request, target);
                    return;
                } else {
                    // page to Delete Confirmation
                    target.append("DeleteConfirmation");
                }
            } else if (choose.equals("MOVE")) {
                // clean up previously stored links in link chooser page
                SessionDataManager dataMgr = SessionDataManager.getInstance();
                String key = LinkChooser.createKey();
                String id = request.getId();
                LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);
                if (dataset != null) {
                    dataMgr.remove(id, key);
                    dataset = null;
                }

                // page to Move Confirmation Page
                target.append("MoveConfirmation");
            } else if (choose.equals("CHANGE OWNER")) {
                if (request.getParameter("doing_user_delete") != null) {
                    // Changing owner for a user (doing user_delete option from admin page)
                    doUserOwnedObjectChangeOwner(request);
                    return;
                } else {
                    // clean up previously stored users in user chooser page
                    SessionDataManager dataMgr = SessionDataManager.getInstance();
                    String key = UserChooser.createKey();
                    String id = request.getId();
                    UserChooser dataset = (UserChooser)dataMgr.get(id, key);
                    if (dataset != null) {
                        dataMgr.remove(id, key);
                        dataset = null;
                    }
                    // page to change owner confirmation page.
                    target.append("ChangeOwnerConfirmation");
                }
            } else if (choose.equals("RENAME")) {
                // page to Bulk Rename page.
                target.append("RenameConfirmation");
            } else if (choose.equals("FAVORITES")) {
                // page to Favorite page.
                target.append("FavoritesConfirmation");
                queryString = "?task=add";
            } else if (choose.equals("SHORTCUTS")) {
                // page to Clipboard page.
                target.append("ShortcutConfirmation");
                queryString = "?task=clipboard";
            } else if (choose.equals("EXPORT")) {
                // page to generic reader confirmation page.
                target.append("GenericReaderConfirmation");
                queryString = "?task=export";
            } else if (choose.equals("REMOVE_FAVORITE")) {
                // page to Favorite page.
                target.append("FavoritesConfirmation");
                // remove from favorites
                queryString = "?task=remove";
            } else if (choose.equals("COPY")) {
                // page to clipboard copy page.
                target.append("ClipboardConfirmation");
                queryString = "?task=copy";
            } else if (choose.equals("CUT")) {
                // page to clipboard cut page.
                target.append("ClipboardConfirmation");
                queryString = "?task=cut";
            } else if (choose.equals("PASTE")) {
                // page to clipboard paste page.
                target.append("ClipboardConfirmation");
                queryString = "?task=paste";
                // set the paste variable
                pasteToClipboard = true;
            } else if (choose.equals("PASTE_TO_SPACE")) {
                // page to clipboard paste page.
                target.append("ClipboardConfirmation");
                queryString = "?task=paste_to_space";
                // set the paste variable
                pasteToSpaceClipboard = true;
            } else if (choose.equals("RESTORE")) {
                // page to archive page.
                target.append("ArchiveConfirmation");
                queryString = "?task=restore";
            } else if (choose.equals("ARCHIVE")) {
                // page to archive page.
                target.append("ArchiveConfirmation");
                queryString = "?task=archive";
            } else if (choose.equals("CLASSIFY")) {
                // page to declare page.
                target.append("RecordConfirmation");
                queryString = "?task=classify";
            } else if (choose.equals("DECLARE")) {
                // page to declare page.
                target.append("RecordConfirmation");
                queryString = "?task=declare";
            } else if (choose.equals("ROUTE")) {
                // page to route page.
                target.append("RouteConfirmation");
                queryString = "?task=route";
            } else if (choose.equals("None")) {
                if (request.getParameter("search_results") != null) {
                    // normally the "None" action means go to the home page, but
                    // if this submit came from a search results page, we are
                    // just rerunning the search with more search columns.
                    ApplySearch rerunSearch = new ApplySearch();
                    rerunSearch.runLastSearch(request);
                    return;
                } else {
                    // page to My Home Page
                    target.append("HomePage");
                }
            }
            
            // go through the saved checkboxes and collect the selections

            int totalNumberChecked = 0;
            List list = new VDFArrayList();

            // The paste selection comes from the session clipboards, not the form. The copy queue
            // is kept per space under "docushare.clipboardCircularQueue" followed by the space
            // name, or with no suffix when there is no space. Cut handles are appended after the
            // copies.
            if (pasteToClipboard) {
                // there cannot be saved checkboxes; the selection comes from the clipboards.
                session.setPagingValue(theHandleString, application, "check_boxes", (ArrayList)null);
                // copy clipboard queue of the current space
                StringBuffer copyQueueName = new StringBuffer("docushare.clipboardCircularQueue");
                copyQueueName.append(dssession.getSpace() == null ? "" : dssession.getSpace());
                String copyClipboardName = copyQueueName.toString();
                Queue clipboard = (Queue) httpSession.getAttribute(copyClipboardName);
                if (clipboard != null) {
                    list = new VDFArrayList(clipboard.getQueueMostRecentFirst());
                    totalNumberChecked = list.size();
                    // Setting total_cbx here marks that a selection source existed. An empty
                    // clipboard then produces the "X" count rather than a plain 0.
                    total_cbx = "1";
                }
                // cut clipboard queue
                Queue cut_clipboard = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
                if (cut_clipboard != null) {
                    VDFArrayList cutList = new VDFArrayList(cut_clipboard.getQueueMostRecentFirst());
                    Iterator iter = cutList.iterator();
                    while (iter.hasNext()) {
                        VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
                        CutQueueObject next = (CutQueueObject)gettingToObject.getEnclosedObject();
                        // Entries in this cut queue are wrapped in VDFIteratorObject, and the
                        // handle is read from the enclosed CutQueueObject.
                        list.add(next.cutHandle);
                    }
                    totalNumberChecked += cutList.size();
                    total_cbx = "1";
                }

            }
            else if (pasteToSpaceClipboard) {
                // there cannot be saved checkboxes. The only box that exists is the paste to space checkbox.  
            	session.setPagingValue(theHandleString, application, "check_boxes", (ArrayList)null);
                Queue cut_clipboard = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
                ArrayList cutList;
                if (cut_clipboard != null) {
                    cutList = new ArrayList(cut_clipboard.getQueueMostRecentFirst());
                    Iterator iter = cutList.iterator();
                    while (iter.hasNext()) {
                        // Here the queue entries are cast to CutQueueObject directly.
                        CutQueueObject cutQueueObj = (CutQueueObject)iter.next();
                        list.add(cutQueueObj.cutHandle);
                    }
                    totalNumberChecked += cutList.size();
                    total_cbx = "1";
                }

            }
            else if (total_cbx != null) {
                // set a the saved checkboxes to an arraylist
                ArrayList boxList = saveCheckboxes(theHandleString, application);
                if (boxList != null && boxList.size() > 0) {
                    list = new VDFArrayList(boxList);
                    totalNumberChecked = boxList.size();
                    // set the session value back to null 
                    // so the saved checkboxes do not get used again.
                    session.setPagingValue(theHandleString, application, "check_boxes", (ArrayList)null);
                }
            }
            // The target takes the form command/count/container/caller[?task=...]. For example,
            // three selected items for a copy give
            // "ClipboardConfirmation/3/<container>/<page>?task=copy".
            target.append("/");
            // number of selected objects, 
            if (total_cbx != null && totalNumberChecked == 0) {
                // this should result in generating an error message in the
                // resulting confirmation screen
                target.append("X");
            } else {
                target.append(Integer.toString(totalNumberChecked));
            }
            target.append("/");
            
            // handle of container of confirmation page
            target.append(theHandleString);
            target.append("/");
            
            // name of main page
            target.append(caller);

            if (queryString != null) {
                target.append(queryString);
            }
            
            // save the list of selected handles, for use by the target page.
            HandleDataSet dataset = new HandleDataSet(list);
            String key = HandleDataSet.createKey();
            SessionDataManager.getInstance().put(request.getId(), key, dataset);

            // redirect to the target page
            request.sendRedirect(target.toString());
            
            // All done for normal operation.
            return;
        }

        StringBuffer target = new StringBuffer(request.getCommandBase());

        String handleString = request.getParameter("TheCollection");
        DSHandle handle = null;
        if (handleString != null)
            handle = new DSHandle(handleString);
        
        //
        // Did they hit edit?
        //
        if( doingEdit ) {
            String edit_op = request.getParameter("edit_op");
            // Every operation except SaveQuery is prefixed with "Edit", for example
            // "EditProperties".
            if (edit_op != null && !edit_op.equals("SaveQuery")) {
            	target.append("Edit");
            }
            target.append(edit_op);
            if( handle != null ) {
                target.append("/");
                target.append(handle.toString());
            }
            request.sendRedirect(target.toString());
            return;
        }

        //
        // Did they click on add GO?
        //
        if( (go_add != null) && (go_add.trim().length() != 0) ) {
            boolean useGeneric = true;

        	// which type to add?
            String add_type = request.getParameter("add_type");
            if (useBottomToolbar) 
            	add_type = request.getParameter("add_type2");
            if (add_type.equals("None")) {
                // no selection, generate error message
                DSConfig config = ConfigManager.getInstance().getDSConfig(); 
                String msg = config.getMessage("info.detail.choose_besides_add", request.getLocale());
                throw new DSWebSystemException(msg);
            }
            // generate the page
            if (add_type != null && add_type.equals("ThisQuery")) {
                // This redirect is relative, so it resolves against the current URL, not
                // getCommandBase().
                request.sendRedirect("SaveCurrentSearch/SavedQuery");
                return;
            }
            // The interact types and the isInteract classes below append handle.toString(), so
            // they need TheCollection to be present.
            if (add_type != null && add_type.equals("Interact")) {
                target.append("AddInteract");
                target.append("/");
                target.append(handle.toString());
                request.sendRedirect(target.toString());
                return;
            }
            if (add_type != null) {
                DSClass dsClass = request.getDSSession().getDSClass(add_type);
                DSProperties dsProps = dsClass.createPrototype();
                // Classes flagged isInteract use their own page_factory command when one is set,
                // and AddInteract when it is not. In both cases the container and the class name
                // follow as path parts.
                if (dsProps.containsProperty("isInteract") 
                        && ((Boolean)dsProps.getPropValue("isInteract")).booleanValue()) {
                    if (dsProps.containsProperty("page_factory") 
                            && ((String)dsProps.getPropValue("page_factory")).length() > 0) {
                        String page_factory = (String)dsProps.getPropValue("page_factory");
                        target.append(page_factory);
                        target.append("/");
                        target.append(handle.toString());
                        target.append("/");
                        target.append(add_type);
                        request.sendRedirect(target.toString());
                        return;
                    } else {
                        target.append("AddInteract");
                        target.append("/");
                        target.append(handle.toString());
                        target.append("/");
                        target.append(add_type);
                        request.sendRedirect(target.toString());
                        return;
                    }
                }
            }

            target.append("Add");
            // Only the names in gotThese have a dedicated AddX page. Every other class goes to
            // AddGeneric/<container>/<type>/Add.
            for( int i=0; i<gotThese.length; i++ ) {
                if( add_type.equals(gotThese[i]) ) {
                   target.append(add_type);
                   useGeneric = false;
                   
                   // convert to words used in AddX page
                   String realType = add_type;
                   if (add_type.equals("Document")) add_type = "File";

                   if( handle != null ) {
                       target.append("/");
                       target.append(handle.toString());
                       target.append("/");
                       target.append(realType);
                   }
                   break;
                }
            }

            if( useGeneric == true ) {
                target.append("Generic");
                if( handle != null ) {
                    target.append("/");
                    target.append(handle.toString());
                    target.append("/");
                    target.append(add_type);
                    target.append("/Add");
                }
            }

            request.sendRedirect(target.toString());
            return;
        }

	//
	// User wants to take action on one or more objects in the tree.
	//
     if (treeOperationPressed(request, handleString) == true) {
        return;
     }
        
        //
        // They did something that they shouldn't have done, so test what it is
        //
        if( !doingEdit && (go_add == null || go_add.trim().length() == 0) ) {
            // Put up an error message
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String msg = config.getMessage ("processMultipleCommandError", request.getLocale());
            throw new DSWebIncompleteException(msg);
        }

        //
        // If we made it this far, then we are doing something we shouldn't,
        // so redirect them to the container
        //
        request.sendRedirect( target.toString() );    
    }
    
    public boolean postMessage(WebRequest webRequest) throws DSException, DSWebException {
        String vdfResult = webRequest.getParameter("vdf_results");
        String totalStr = webRequest.getParameter("total");
        String sizeStr = webRequest.getParameter("size");
        String removedFiles = webRequest.getParameter("removedFiles");
        String completion = null;
        DSConfig config = null;
    
        config = ConfigManager.getInstance().getDSConfig();
        // The removed-files message is stored in the session and logged even when no upload result
        // follows. In that case the method still returns false.
        if (removedFiles != null && !removedFiles.isEmpty()) {
        	int limit = config.getDragDropUploadFileLimit(webRequest.getDSSession());
        	String files[] = removedFiles.split(",");
        	StringBuffer buf = new StringBuffer();
        	int i = 0;
        	// This joins the removed names with ", " and no trailing separator. For example,
        	// "a.txt,b.txt" becomes "a.txt, b.txt".
        	for (String file: files)
        	{
        		buf.append(file);
        		if (++i < files.length)
        			buf.append(", ");
        	}
        	String removedMsg = config.getMessage("removeDragDropFilesThatExceededLimit",
        			new String[] { Integer.toString(limit), buf.toString() }, request.getLocale());
        	session.set_removed_files_msg(removedMsg);
        	mLogger.error(removedMsg);
        }
        
        int numberOfFiles = session.get_user_msgs_size_queue();

        // The upload summary is only produced when vdf_results, total and size are all present.
        // total and size must be decimal integers.
        if ((vdfResult != null) && (totalStr != null) && (sizeStr != null)) {
            // A size that differs from total means some files were not stored. A size of 0 means
            // every file failed. For example, total 5 and size 3 gives the partial message with
            // "3" and "5".
            if (Integer.parseInt(totalStr) != Integer.parseInt(sizeStr)) {
                if (Integer.parseInt(sizeStr) == 0) {
                   completion = config.getMessage("multiFileUploadFailure", request.getLocale());
                } else {
                   completion = config.getMessage("multiFileUploadPartialSuccess", new String[] { sizeStr, totalStr }, request.getLocale());
                }
            }
            else
            {
            	// When the counts match but nothing was stored while messages are queued for the
            	// user, the upload is reported as cancelled, with the queued count as its
            	// argument.
            	if ((numberOfFiles > 0) && (Integer.parseInt(sizeStr) == 0))
            		completion = config.getMessage("multiFileUploadCancel", new String[] { String.valueOf(numberOfFiles) }, request.getLocale());
                else if (Integer.parseInt(totalStr) == 1) {
                    completion = config.getMessage("multiFileUploadOneSuccess", new String[] { totalStr }, request.getLocale());
                } else {
                    completion = config.getMessage("multiFileUploadSuccess", new String[] { totalStr }, request.getLocale());
                }
            }
            session.set_multi_file_msg(completion);
            // The redirect target comes from the vdf_results form value, so it is followed only
            // when it points back at this server. Otherwise HomePage is used.
            if (isLocalRedirect(webRequest, vdfResult)) {
                request.sendRedirect(vdfResult);
            } else {
                request.sendRedirect(webRequest.getCommandBase() + "HomePage");
            }
            return true;
        }   
        return false;
    }

    private boolean isLocalRedirect(WebRequest webRequest, String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // A relative reference, with neither scheme nor authority (for example "View/12"),
            // stays on this server and is accepted as is.
            if (scheme == null && uri.getRawAuthority() == null) {
                return true;
            }
            // Schemes other than http and https (for example "mailto:") are refused.
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                return false;
            }
            // A network-path reference such as "//host/x" has no scheme but does have a host, so
            // it passes on to this host comparison. Only the host name is compared, without regard
            // to case; the port is not checked.
            String host = uri.getHost();
            return host != null && host.equalsIgnoreCase(webRequest.getHttpRequest().getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
    private boolean preferenceChanged() throws DSWebException, DSException {                             
        String application = null;
        String bookmark = null;
        String theHandleString = null;
        
        Map args = new HashMap();
        updateArgsWithQueryString(args);
        
        application = (String) args.get("prefApplication");
        if (application == null) {
            application = request.getParameter("prefApplication");
        }
        
        // Check the Bookmark field in the session to figure out where to go.
        bookmark = request.getParameter("bookmark");
        if (bookmark == null) {
            bookmark = request.getBookmark();
        }

        // @todo: consider looking for view handle in bookmark if this is null        
        // check the origin of this post
        theHandleString = (String) args.get("container");
        if (theHandleString == null) {
            theHandleString = request.getParameter("container");
        }
        // With no bookmark, the default is the container view. If the container is also missing,
        // the result is "View/null".
        if (bookmark == null) {
            bookmark = "View" + "/" + theHandleString; // default container view command
        }
        // A leading slash is stripped because the bookmark is appended to getCommandBase(). For
        // example, "/View/7" becomes "View/7".
        if (bookmark != null && bookmark.startsWith("/")) {
            bookmark = bookmark.substring(1);
        }
        String redirectURL = request.getCommandBase() + bookmark;
        
        String propsStr = request.getParameter("prefPropsStr");
        // Apply and Save are only acted on when preference data was posted. The last argument to
        // setPreferenceData is false for Apply and true for Save.
        if (propsStr != null && propsStr.length() > 0) {
            // this implies the request is updating the space preferences
            if (request.getParameter("prefApplyButton") != null 
                    || args.containsKey("prefApplyButton")) {
                // Apply was clicked
                VDFPreferenceImpl prefUtil = new VDFPreferenceImpl(session);
                prefUtil.setPreferenceData(application, theHandleString, propsStr, false);
                // direct to next page
                request.sendRedirect(redirectURL);
                // handled
                return true;
            }
            else if (request.getParameter("prefSaveButton") != null
                    || args.containsKey("prefSaveButton")) {
                // Save was clicked
                VDFPreferenceImpl prefUtil = new VDFPreferenceImpl(session);
                prefUtil.setPreferenceData(application, theHandleString, propsStr, true);
                // direct to next page
                request.sendRedirect(redirectURL);
                // handled
                return true;
            }
        }
        
        // We get here for Cancel requests or when space prefs are not
        // being changed
        return false;
    }
    
  public boolean treeOperationPressed(WebRequest request, String handleString) throws DSException, DSWebException {
     boolean found = false;
     String returnUri = request.getParameter("caller");
     String expandHandle = request.getParameter("expand_handle");
     // The expand request also saves the posted tree state, so open nodes stay open. A
     // "discussion" caller returns to View; anything else returns to Index.
     if( (expandHandle != null) &&
         (expandHandle.length() != 0) ) {
    	found = true;
        expandSitemap(request, request.getParameter("expand_handle"));
        saveDisplayState(request, request.getParameter("state_array"));
        if( (returnUri != null) && 
            (returnUri.equals("discussion")) ) {
           // vector them to discussion page
           request.sendRedirect("View/" + handleString);
        } else {
          // vector them to container page
          request.sendRedirect("Index/" + handleString);
        }
        return found;
     }
     String id = null;
     Iterator iter = request.getParameterNames();
     while( iter.hasNext() ) {
        String name = (String)iter.next();
        // A reply button is named "applyDisc" plus an id. The same id suffix selects the handle,
        // title and description fields of that reply form. For example, "applyDisc7" reads
        // "handle7_obj" and "title7".
        if( name.startsWith("applyDisc") ) {
           id = name.substring("applyDisc".length(), name.length());
           break;
        }
     }
     
     // a discussion entry is being added
     if( id != null ) {
    	 found = true;
         applyDiscussion(request, id);
         SitemapImpl sitemap = new SitemapImpl();
         // the sitemap needs to be reloaded after the entry is created.
         sitemap.reload(request.getId());
         DSHandle thisHandle = new DSHandle(handleString);
         DSClass dsClass = request.getDSSession().getDSClass(thisHandle.getClassName());
         // bulletin boards and bulletins are reinitialized
         if ((dsClass.getOriginalClassName().equals("BulletinBoard"))
                 || (dsClass.getOriginalClassName().equals("Bulletin"))) {
             request.sendRedirect("View/" + handleString + "?init=true");
         } else {
             request.sendRedirect("View/" + handleString);
         }
         return found;
     }

     String viewFormat = null;
     String view_op = null;
     if( request.getParameter("go_tree_view") != null ) {
        view_op = request.getParameter("view_tree_op");
     }
     else if( request.getParameter("go_tree_view2") != null ) {
    	view_op = request.getParameter("view_tree_op2"); 
     }
     if( view_op != null ) {
    	found = true; 
       if( view_op.equals("change_view_active") ) {
          viewFormat = "sitemap_active_view";
       } else if( view_op.equals("change_view_expired") ) {
          viewFormat = "sitemap_expired_view";
       }
       SitemapImpl sitemap = new SitemapImpl();
       // set the view of the site tree
       sitemap.setView(request.getId(), viewFormat);
       request.sendRedirect("View/" +
                                      handleString);
       return found;
     }
     return found;
  }

    private DSPagedObjectBean getPagedCheckboxBean(WebRequest request, String theHandleString) {
        try {
            SessionDataManager sessionDataMgr = SessionDataManager.getInstance();
            String key = request.getParameter("sessionKey");
            if (key == null)
                key = DSPagedObjectBean.createKey();
            DSPagedObjectBean bean = (DSPagedObjectBean)sessionDataMgr.get(request.getId(), key);
       
            // The "Site" handle marks its bean as paginated and sets its handle to "Site" before
            // the handle comparison below.
            if (theHandleString.equals("Site")) {
                bean.setPaginationFlag(true);
                bean.setHandle("Site");
            }
            // A bean stored for another container is not used, and null is returned so the caller
            // takes its error path.
            if ((bean == null) || (!bean.getHandle().equals(theHandleString)))
                return null;
            try {
                // this block (when successful) serves to alter the bean
                // to use the correct view command from the current page.
                String page = request.getParameter("page");
                if (page != null) {
                    // If the stored URI does not already contain the posting page's name, it is
                    // replaced by the command for that page, so the redirect returns to where the
                    // post came from.
                    if (bean.getUri().indexOf(page) == -1) {
                        bean.setUri(request.getCommandBase() + page);
                    }
                }
            } catch (Exception e) {
                // do nothing, leaving the original bean intact.
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
    
    private void removePagedBeanData(WebRequest request, DSPagedObjectBean bean) {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
           if (paging == null)
              paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
           paging.removeBean(key);
        } catch (Exception e) {
           // do nothing
        }
    }
    
    /**
     * Set the hide portlet preference if one of the toggle.x buttons
     * has been pressed.
     *
     * @param request Web request delivered by servlet container.
     * @return true if processing is complete.
     */
    protected boolean setPortletHiddenState(WebRequest request)
    		throws DSWebException, DSException {
    	
    	DSUser loginUser = request.getLoginPrincipal();
    	String portletApplicationStr = request.getParameter("sessionKey");
        // Posts without a sessionKey carry no portlet name, so the hide/show toggle is not
        // considered.
        if (portletApplicationStr == null) {
            return false;
        } else {
        	// The following code sets the portlet content in the user preferences
        	// but does not handle the horizontal or vertical layout position.
        	
        	// get the portlet preferences from the user preferences
        	String user_prefs = (String)loginUser.get("layoutDefaults");
        	PortletPreferences pref = new PortletPreferencesImpl (portletApplicationStr, user_prefs);
        	String hidePortletStr = null;
        	// determine if the hide portlet toggle button has been pressed.
        	if ( (request.getParameter("hidePortlet") != null) ||
        		(request.getParameter("hidePortlet.x") != null) ||
        		(request.getParameter("hidePortlet2") != null) ||
        		(request.getParameter("hidePortlet2.x") != null) ) {
        		hidePortletStr = "true";
        	} else if ( (request.getParameter("showPortlet") != null) ||
        		(request.getParameter("showPortlet.x") != null) ||
        		(request.getParameter("showPortlet2") != null) ||
        		(request.getParameter("showPortlet2.x") != null) ){
        		hidePortletStr = "false";
        	}
        	
        	if (hidePortletStr != null) {
                pref.setContent("hidePortlet", hidePortletStr);
                try {
                	String preferences = pref.toExternalForm();
            		loginUser.set("layoutDefaults", preferences);
            	    loginUser.save();
                } catch (Exception e) {
                	return true;
                }
                request.sendRedirect("MyHomePage");
                return true;
        	}
        }
        return false;
   }
    
    private boolean PagingPressed() throws DSWebException, DSException {
        String application = null;
        String bookmark    = null;
        String theHandleString = null;
        DSUser user = request.getLoginPrincipal();
        
        Map args = new HashMap();
        updateArgsWithQueryString(args);
        
        // check the application to make sure we are doing some paging
        application = (String) args.get("application");
        
        // Check the Bookmark field in the session to figure out where to go.
        bookmark = request.getParameter("bookmark");
        if (bookmark == null) {
            bookmark = request.getBookmark();
        }
        
        if (application == null) {
            application = request.getParameter("application");
        }
                        
        // check the origin of this post, and reset page tracking variables
        theHandleString = (String) args.get("container");
        if (theHandleString == null) {
            theHandleString = request.getParameter("container");
        }
        if (bookmark == null) {
            bookmark = "View" + "/" + theHandleString; // default container view command
        }
        if (bookmark != null && bookmark.startsWith("/")) {
            bookmark = bookmark.substring(1);
        }
        String redirectURL = request.getCommandBase() + bookmark;

        // check for GoNext signal
        if (request.getParameter("_next") != null 
                || request.getParameter("_next.x") != null
                || request.getParameter("_next2") != null
                || request.getParameter("_next2.x") != null) {
            
            // offset and total default to 0, and page_size defaults to -1. A page_size of -1 means
            // none has been stored yet, so the user's paging increment is used and saved.
            int offset = ( (Integer)session.
                    getPagingValue_int(theHandleString,
                            application, "offset", 0)).intValue();  

            // get the total
            int total  = ( (Integer)session.
                    getPagingValue_int(theHandleString,
                            application, "total", 0)).intValue();
            
            int size = session.getPagingValue_int(theHandleString,
                    application, "page_size", -1);
            
            Integer pageSize = null;
            
            if (size == -1) {
                pageSize =  user.getPagingIncrement();
                session.setPagingValue_int(theHandleString,
                        application, "page_size", pageSize);
            } else {
                pageSize = new Integer(size);
            }
            
            // set the new offset
            int next = offset + pageSize.intValue();
            // A step that would reach or pass total keeps the current offset. For example, offset
            // 40, page size 20 and total 55 gives 60, which is at least 55, so the offset stays
            // 40.
            if (next >= total) {
                // this the tail end, just go with offset that was passed
                next = offset;
            } 
            session.setPagingValue_int(theHandleString, 
                application, "offset", next);
            // save any checkboxes
            saveCheckboxes(theHandleString, application);
            // direct to the bookmarked page
            request.sendRedirect(redirectURL);
            return true;            
        } else if (request.getParameter("_prev") != null 
                || request.getParameter("_prev.x") != null 
                || request.getParameter("_prev2") != null
                || request.getParameter("_prev2.x") != null) {
            
            int offset = ( (Integer)session.
                getPagingValue_int(theHandleString,
                        application, "offset", 0)).intValue();
            
            // set the page size
            int size = session.getPagingValue_int(theHandleString,
                    application, "page_size", -1);
            
            Integer pageSize = null;
            
            if (size == -1) {
                pageSize =  user.getPagingIncrement();
                session.setPagingValue_int(theHandleString,
                        application, "page_size", pageSize);
            } else {
                pageSize = new Integer(size);
            }
            
            // set the new offset
            int prev = offset - pageSize.intValue();
            // make sure we don't go below zero
            if (prev < 0) { prev = 0;}
            session.setPagingValue_int(theHandleString, 
                application, "offset", prev);
            // save any checkboxes
            saveCheckboxes(theHandleString, application);
            // direct to the bookmarked page
            request.sendRedirect(redirectURL);
            return true;            
        } else if (args.containsKey("view")) {
           // Get the requested view and parse
            String view = (String) args.get("view");
            if (view != null) {
                session.setPagingValue(theHandleString, application, "view", view);
            }
            request.sendRedirect(redirectURL);
            return true;
        } else if (request.getParameter("goRangeButton") != null 
                || args.containsKey("goRangeButton")) {
            // Get the requested page offset and parse
            String requestValue = request.getParameter("pageRange");
            if (requestValue == null) {
                requestValue = (String) args.get("goRangeButton");
            }
            // The range value is taken from the pageRange field first, then from the query-string
            // goRangeButton value.
            return pageRange(requestValue, theHandleString, application, redirectURL);
        } else if (request.getParameter("goRangeButton2") != null 
                || args.containsKey("goRangeButton2")) {
            // Get the requested page offset and parse
            String requestValue = request.getParameter("pageRange2");
            if (requestValue == null) {
                requestValue = (String) args.get("goRangeButton2");
            }
            return pageRange(requestValue, theHandleString, application, redirectURL);
        } else if (request.getParameter("sort_submit") != null) {
            // the sort submit paging method
            
            // obtain the bookmark from the session
            String thisBookmark = (String)
                session.getHttpSession().getAttribute("bookmark");

            // determine which expression to use for the sort and redirect to the sortOrder
            if ((thisBookmark.indexOf("SearchResults") != -1)
                    || (thisBookmark.indexOf("ApplySearch") != -1)) {
                thisBookmark = "ApplySearch?sort_key1=" + 
                    request.getParameter("sort_key1");
            } else if (thisBookmark.indexOf("View") != -1) {
                thisBookmark = "View" + "/" + theHandleString + "?sort=" + 
                    request.getParameter("sort_key1");
            } else {
                thisBookmark += "?sort=" + 
                    request.getParameter("sort_key1");
            }
                
            request.sendRedirect(request.getCommandBase() + thisBookmark);
            return true;
        }
        return false;
    }
    
    private boolean pageRange(String requestValue, String theHandleString, 
            String application, String redirectURL) throws DSWebException {
        if ("showAll".equalsIgnoreCase(requestValue)) {
            // get the total
            int total  = ( (Integer)session.
                getPagingValue_int(theHandleString,
                    application, "total", 0)).intValue();
            // showAll resets the offset to 0 and sets the page size to the current total, so
            // everything is shown on one page. For example, a total of 130 gives a page size of
            // 130.
            session.setPagingValue_int(theHandleString, 
                application, "offset", 0);
            session.setPagingValue_int(theHandleString, 
                application, "page_size", total);
            // save any checkboxes
            saveCheckboxes(theHandleString, application);
        } else if ("refresh".equalsIgnoreCase(requestValue)) {
            // set offset back to 0 to default back to paging
            session.removePagingValue(theHandleString, 
                application, "offset");
            session.removePagingValue(theHandleString, 
                    application, "page_size");
            session.removePagingValue(theHandleString, 
                    application, "total");
        } else {
            // the value should be null if the pageRange weirdness
            // happens
            if (requestValue != null) {
                // Any other value is taken as a numeric offset. Text that is not an integer makes
                // parseInt throw NumberFormatException.
                session.setPagingValue_int(theHandleString, 
                    application, "offset", 
                    Integer.parseInt(requestValue));
            }
            // save any checkboxes
            saveCheckboxes(theHandleString, application);
        }
        request.sendRedirect(redirectURL);
        return true;
    }
    
        
    /**
     * Add values of interest on the query string to map.  If none, do nothing.
     * 
     * @param args parameter map to augment, must not be null
     */
    private void updateArgsWithQueryString(Map args) {
        String query = request.getQueryString();
        if (query == null || query.length() <= 0) {
            return;
        }
        // The leading "?" is added because parseQueryString(String) only reads the text after the
        // first '?'. Without it, an unprefixed query would give an empty map.
        query = "?" + query;
        
        Map qmap = parseQueryString(query);
        // parse query to get the command
        String application = (String) qmap.get("application");
        if (application != null && application.length() > 0) {
            args.put("application", application);
        }
        String containerHandle = (String) qmap.get("container");
        if (containerHandle != null && containerHandle.length() > 0) {
            args.put("container", containerHandle);
        }
        String goRangeButton = (String) qmap.get("goRangeButton");
        if (goRangeButton != null && goRangeButton.length() > 0) {
            args.put("goRangeButton", goRangeButton);
        }
        String view = (String) qmap.get("view");
        if (view != null && view.length() > 0) {
            args.put("view", view);
        }
    }
    
    /**
     * Parse the query string (if any) from given request URI and return the 
     * parameter name, value pairs as a map.  A given query parameter name
     * will map to a String object, unless it has multiple values, in which
     * case the value will be Set object whose values are String objects.
     * 
     * @param resource request URI  
     * @return map of query parameter name, value pairs
     */
    private Map parseQueryString(String resource) {
        int q = resource.indexOf("?");
        if (q == -1)
            return new HashMap(); 
        String queryString = resource.substring(q + 1);
        // If the query has no '&', the pairs are split on ';' instead. For example, "a=1;b=2"
        // gives two entries, and a single pair "a=1" comes back whole either way.
        if (queryString.indexOf("&") == -1)
        	return parseQueryString(queryString, ";");
        else
        	return parseQueryString(queryString, "&");
    }
    
    /**
     * Parse the given query string and return the parameter name, value
     * pairs as a map.  A given query parameter name will map to a String
     * object, unless it has multiple values, in which case the value will
     * be Set object whose values are String objects.
     * 
     * @param queryString string to parse, without the leading ?
     * @param separator separator between the pairs
     * @return map of query parameter name, value pairs
     */
    private Map parseQueryString(String queryString, String separator) { 
        Map map = new HashMap();
        for (Enumeration en = new StringTokenizer(queryString, separator); en.hasMoreElements(); ) {
            String pair = (String)en.nextElement();
            int split = pair.indexOf('=');
            String name = null;
            String value = null;
            try {
                // A pair with no '=' is stored with an empty value. For example, "view" maps to
                // "".
                if (split == -1) {
                    name = URLDecoder.decode(pair, "UTF-8");
                    value = "";
                } else {
                    name = URLDecoder.decode(pair.substring(0, split), "UTF-8");
                    value = URLDecoder.decode(pair.substring(split + 1), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                // The JDK must support UTF-8, so this branch is not expected to be reached.
                throw new RuntimeException("can't happen: UTF-8 unsupported?" + e);
            }
            // the following code to be sure repeated params are accumulated
            Object oldValue = map.get(name);
            // A name that appears more than once ends up holding a Set of its values rather than a
            // String, so readers that cast the value to String expect each name to appear once.
            if (oldValue == null) {
                map.put(name, value);
            } else if (oldValue instanceof String) {
                Set set = new HashSet();
                set.add((String)oldValue);
                set.add(value);
                map.put(name, set);
            } else if (oldValue instanceof Set) {
                Set set = (Set)oldValue;
                set.add(value);
            } else {
                throw new RuntimeException("can't happen: unexpected object " +
                        oldValue + " found in parseQueryString");
            }
        }
        return map;
    }
    
    public ArrayList saveCheckboxes(String theHandleString, String application) {
        int maxCheckboxes = 0;

        /*
         * check the values of the cbx array.  For each checkbox, add each
         * to the boxList array if they are checked.  For each checkbox that is unchecked,
         * remove them from the boxList array.
         */
        String total_cbx = request.getParameter("total_cbx");
        // total_cbx is the highest checkbox index, not a count, so one is added to cover both
        // ends. For example, "5" inspects cbx0 through cbx5, which is six boxes. If total_cbx is
        // absent, no checkbox is read at all.
        if (total_cbx != null)
            maxCheckboxes = Integer.parseInt(total_cbx) + 1;
        ArrayList boxList = (ArrayList)session.
            getPagingValue(theHandleString,
                    application, "check_boxes", null);
        // create the array list for the checkboxes
        if (boxList == null) {
            // The new list is stored in the paging session before it is filled. The additions and
            // removals below therefore act on the same list the session keeps for the next page.
            boxList = new ArrayList();
            session.setPagingValue(theHandleString, 
                application, "check_boxes", boxList);
        }

        // process each checkbox and set the value in the array
        for (int i = 0; i < maxCheckboxes; i++) {
            // check for each checkbox object
            String handleString = request.getParameter("cbx" + Integer.toString(i) + "_obj");
            // The loop stops at the first index with no cbxN_obj field, so checkboxes after a gap
            // in the numbering are never read.
            if (handleString == null)
                break;
            DSHandle dshandle = new DSHandle(handleString);
            // check if the checkbox for each object was selected
            if (request.getParameter("cbx" + Integer.toString(i)) != null) {
                // The contains check keeps each handle in the list only once when the same box is
                // checked again on a later page.
                if (!boxList.contains(dshandle)) {
                    boxList.add(dshandle);
                }
            } else {
                // only remove checkboxes from the list if the calling page
                // is NOT Index.
                if (caller != null && !caller.equals("Index")) {
                   try {
                       boolean removed = false;
                       // locate the object in the box list
                       if (boxList.contains(dshandle)) {
                           // remove it if it is in there
                           removed = boxList.remove(dshandle);
                       }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return boxList;
    }
    
    // check whether we are going to another page or doing a paging operation
    protected boolean pagingOperationPressed(WebRequest request) throws DSWebException {
        boolean throwError = false;
        String theHandleString = request.getParameter("TheCollection");        
            
        String viewFormat = null;
        String whichButton = request.getParameter("go_view");
        if (whichButton != null) {
           // set the view
           if (whichButton.equals("change_view_list")) {
              viewFormat = "DetailedListing";
           } else if (whichButton.equals("change_view_image")) {
              viewFormat = "Images";
           } else if (whichButton.equals("change_view_email")) {
              viewFormat = "Emails";
           }
           // get the paged object
           DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
           if (pagingBean != null) {
               // set the new view format
               if (viewFormat != null) {
                   pagingBean.setViewFormat(viewFormat);
               }
               String uri = pagingBean.getUri();
               request.sendRedirect(uri);
               return true;
           } else {
               // No bean exception in SitemapViewTable, Search, etc
               // no page to return to, its gone!
               throwError = true;
           }
        }
            
        if (request.getParameter("sort_submit") != null) {
           // get the paged object 
           DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
           if (pagingBean != null) {
               String uri = pagingBean.getUri();
               if (uri != null) {
                   request.sendRedirect(uri + "?sortOrder=" + request.getParameter("sort_key1"));
                   return true;
               }
           } else {
               throwError = true;
           }
        }
                

        // check to see if there is any value entered in pageRange box
        String nextPage = null;
        // Either the page button or the range button on the top bar reads pageRange. The
        // bottom-bar pair reads pageRange2.
        if (request.getParameter("goPageButton") != null
           || request.getParameter("goRangeButton") != null) {
            nextPage = request.getParameter("pageRange");              
        }
        if (nextPage == null && request.getParameter("goPageButton2") != null
                || request.getParameter("goRangeButton2") != null) {
            nextPage = request.getParameter("pageRange2");
        }
        if (nextPage != null) {
            // get the paged object
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
            // was a page range value passed??
            if (pagingBean != null) {
                // get the bean we are replacing
                String uri = pagingBean.getUri();
                // set the next page
                if (nextPage.equalsIgnoreCase("showAll")) {
                    //set the next page
                    pageShowAll(request);
                } else if (nextPage.equalsIgnoreCase("refresh")) {
                    // no need to set the bean, it's not committed to.
                    removePagedBeanData(request, pagingBean);
                } else {
                    // set the next page
                    pageSelectPageNumber(request, nextPage);
                }
                // set the container handle
                if (uri != null) {
                    request.sendRedirect(uri);
                    return true;
                } else {
                    if (theHandleString != null) {
                        request.sendRedirect(new StringBuilder().append(request.getCommandBase()).append("View").append("/").append(theHandleString).toString());
                        return true;
                    } else {
                        request.sendRedirect(request.getCommandBase() + "HomePage");
                        return true;
                    }
                }
            } else {
                // No bean exception in SitemapViewTable, Search, etc
                // no page to return to, its gone!
                throwError = true;
            }
        } else if (request.getParameter("next") != null
            || request.getParameter("next.x") != null
            || request.getParameter("next2") != null
            || request.getParameter("next2.x") != null) {
            // get the paged object
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
            if (pagingBean != null) {
                // set the next page
                pageSetNext(request);
                // get the original url from the bean
                String uri = pagingBean.getUri();
                if (uri != null) {
                    // forward to the page
                    request.sendRedirect(uri);
                    return true;
                } else {
                    // no uri, cannot do next
                    throwError = true;
                }
            } else {
                // No bean exception in SitemapViewTable, Search, etc
                // no page to return to, its gone!
                throwError = true;
            }
        } else if (request.getParameter("previous") != null
                   || request.getParameter("previous.x") != null
                   || request.getParameter("previous2") != null
                   || request.getParameter("previous2.x") != null) {
            // get the paged object
            DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
            if (pagingBean != null) {
                // set the previous page
                pageSetPrevious(request);
                // get the original url from the bean
                String uri = pagingBean.getUri();
                if (uri != null) {
                    // forward to the page
                    request.sendRedirect(uri);
                    return true;
                } else {
                    throwError = true;
                }
            } else {
                // No bean exception in SitemapViewTable, Search, etc
                // no page to return to, its gone!
                // IMPORTANT: There is nothing wrong with this session/page, 
                // it simply needs to be refreshed.
                throwError = true;
            }
        }

        // check for a change in the legal types 
        String legalTypes = null;
        if (request.getParameter("go_legal_types") != null) {
            legalTypes = request.getParameter("legal_types");
            if (legalTypes != null) {
                DSPagedObjectBean pagingBean = getPagedCheckboxBean(request,theHandleString);
                if (pagingBean != null) {
                    pageSetViewClasses(request, legalTypes);
                    // get the original url from the bean
                    String uri = pagingBean.getUri();
                    if (uri != null) {
                        // forward to the page
                        request.sendRedirect(uri);
                        return true;
                    } else {
                        throwError = true;
                    }
                } else {
                    // No bean exception in SitemapViewTable, Search, etc
                    // no page to return to, its gone!
                    throwError = true;
                }
            }
       }
       
       // check for a change in the legal types on the user deleted objects page
       String lastTypeSelected = request.getParameter("go_legal_trash_types");
       // The trash type choice is remembered in the HTTP session, so later paging posts keep the
       // same filter.
       if (lastTypeSelected != null && lastTypeSelected.length() > 0) {
           // someone selected a type (or no type)
           request.getHttpSession().setAttribute("com.cymelia.docushare.LastPersonalTrashCanClassType", 
                   request.getParameter("legal_trash_types"));
       }
       String legalTrashTypes = 
           (String)request.getHttpSession().getAttribute("com.cymelia.docushare.LastPersonalTrashCanClassType");
       // This runs on every call, even when no trash form was posted, and applies the last
       // remembered trash type to the paged view.
       pageSetViewClasses(request, legalTrashTypes);
       
       // If error, route elsewhere
       if (throwError) {
           String caller = request.getParameter("page");
           if (caller != null && caller.indexOf("HomePage") != -1) {
               // this is for the "user home page" which does not have a handle.
               request.sendRedirect(request.getCommandBase() + caller);
               return true;
           }
           else if (caller != null && caller.indexOf("Search") == -1 && theHandleString != null) {
               request.sendRedirect(request.getCommandBase() + caller + "/" + theHandleString);
               return true;
           } else {
               DSConfig config = ConfigManager.getInstance().getDSConfig(); 
               String msg = config.getMessage("session_time_out", request.getLocale());
               throw new DSWebInfoException(msg);
           }
       } else {
           return false;
       }
       
    }   
    

    /**
     * The helper is created once, with the first request's collection. Later paging calls on this
     * instance reuse it.
     */
    private PagingUtility paging = null;
    
    /**
     *  Set the next page in the paged object.
     *
     * @param request The http web request.
     */
    private void pageSetNext(WebRequest request) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        // When no sessionKey is posted, the default bean key is used.
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
            if (paging == null)
                paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
            paging.pageSetNext(key);
        } catch (Exception e) {
           // do nothing
        }
    }

    /**
     * Set the previous page in the Paged Object.
     *
     * @param request The http request.
     */
    private void pageSetPrevious(WebRequest request) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
            if (paging == null)
                paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
            paging.pageSetPrevious(key);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    /**
     * Show all the objects in the paged object.
     *
     * @param request The http request.
     */
    private void pageShowAll(WebRequest request) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
            if (paging == null)
                paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
            paging.pageShowAll(key);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    /**
     * Show a specific page of objects in a VDF list.
     *
     * @param request The http request.
     * @param num The requested page.
     */
    private void pageSelectPageNumber(WebRequest request, String num) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");        
        String key = request.getParameter("sessionKey");
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
            if (paging == null)
                paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
            paging.pageSelectPageNumber(num, key);
        } catch (Exception e) {
            // do nothing
        }
    }
   
    /**
     * Set the legal classes shown in views.
     *
     * @param request request object.
     * @param legalTypes the classes to show.
     */
    private void pageSetViewClasses(WebRequest request, String legalTypes) throws DSWebException {
        String theHandleString = request.getParameter("TheCollection");
        String key = request.getParameter("sessionKey");
        String viewClasses = legalTypes;
        if (key == null) {
            // this is the default session key and means that the request never went through
            // a RefreshForm command.  It is either a don't care, or a regression.
            key = DSPagedObjectBean.createKey();
        }
        try {
            if (paging == null)
                paging = new PagingUtility(request.getId(), request.getHttpRequest(), theHandleString);
            paging.pageSetViewClasses(key, viewClasses);
        } catch (Exception e) {
            // do nothing
        }
    }
    
    //
    // Commands from the sitemap tree
    //
    
    /**
     * Expand node of interest.
     * @param   request page request.
     * @param   expandHandle the handle of interest
     */
    private void expandSitemap(WebRequest request, String expandHandle) throws DSException, DSWebException {
        SitemapImpl sitemap = new SitemapImpl();
        sitemap.expandSitemap(request.getId(), expandHandle);
    }
    
    
    /**
     * Update internal list of expanded / collapsed handles.
     * @param   request page request.
     * @param   state display state.
     */
    private void saveDisplayState(WebRequest request, String state) throws DSException, DSWebException {
        SitemapImpl sitemap = new SitemapImpl();
        sitemap.displayState(request.getId(), state);
        sitemap.saveCheckboxes(request.getId(), request.getHttpRequest());
    }
    
    //
    // Commands from the discussion table
    //
    
    /**
     * Create a bulletin under a conversation
     * @param   request page request.
     * @param   id which conversation.
     */
    private void applyDiscussion(WebRequest request, String id) throws DSException, DSWebException {
        String handleName = "handle"+id+"_obj";
        String handle = request.getParameter(handleName);
       if( handle == null ||
           handle.length() == 0 ) {
    	   throw new DSWebInfoException("Missing parameter, handle"+id+"_obj");
       }
        handleName = "title"+id;
        String title = request.getParameter(handleName);
        handleName = "description"+id;
        String description = request.getParameter(handleName);
        // Fetch the props for the conversation
    	DSSession dssession = request.getDSSession();
        DSClass classDSBulletin = dssession.getDSClass("Bulletin");

        // Fetch the parent conversation
        DSObject parentDiscussion = dssession.getObject(new DSHandle(handle));
        DSClass dsclass = parentDiscussion.getDSClass();
        // Pick the right prop desc for the object
        if( !dsclass.isClonedFrom(classDSBulletin) ) {
           dsclass = classDSBulletin;
        }
        // Make the props for the discussion
        DSProperties props = dsclass.createPrototype();        
        DSPropDesc[] propDescs = dsclass.getPropDescs();
        for (int i = 0; i < propDescs.length; i++)
        {
            DSPropDesc propDesc = propDescs[i];

            //
            // Read each value from the form (add id to the name)
            //
            Object value = null;
            
            // Form fields carry the property name plus the reply id. Multi-valued properties are
            // read as arrays.
            if (propDesc.isMultiValued()) {
                value = request.getParameterValues(propDesc.getName()+id);
            } else {
                value = request.getParameter(propDesc, id);
            }
            
            // Only set the property values if they are non-empty
            // Otherwise you get an illegal argument exception
            if ((value != null) && 
                 !value.equals(""))
            {
                try
                {
                    //
                    // Set the form value into the property
                    //
                    props.setPropValue(propDesc.getName(), value);
                }
                catch (IllegalArgumentException iex)
                {
                    // This handles empty string values in a string property correctly
                    if (value instanceof String &&
                        ((String)value).length() == 0 &&
                        propDesc.isRequired())
                    {
                        throw new DSWebIncompleteException(propDesc.getPropLabel(request.getLocale()));
                    }
                    else // Otherwise this exception is an illegal value exception
                    {
                        throw new DSWebIllegalFormatException(propDesc.getPropLabel(request.getLocale()));
                    }
                }   
            }
            else
            {
            	if (propDesc.isRequired()) {
            		throw new DSWebIncompleteException(propDesc.getPropLabel(request.getLocale()));
            	}
            }
        }                
        // Reference the parent conversation
        DSHandle parentHandle = new DSHandle(handle);
        // An empty object for the parent handle is enough to serve as the parent when creating the
        // entry.
        DSObject parent = dssession.makeEmptyObject(parentHandle);

        // Create the discussion entry
        dssession.createObject(props, "bulletin", parent, null, null);

        // save the expanded state
        saveDisplayState(request, request.getParameter("state_array"));
    }

    /**
     * Delete the selected objects owned by a user that is being deleted.
     * If the user then owns nothing else, the user is deleted as well;
     * otherwise the user delete warning page is shown.
     * @param request Web request reference
     * @param target target page buffer
     * @throws DSWebException if there was a problem maybe an illegal arg error
     */
    private void doUserOwnedObjectDelete(WebRequest request, StringBuffer target) throws DSWebException, DSException {
        String userHandleString = request.getParameter("doing_user_delete");
        DSSession dssession = request.getDSSession();
        
        // prepare to find all of a user's owned objects and other referencing objects 
        DSObject userObject = dssession.makeEmptyObject(new DSHandle(userHandleString));

        int maxCheckboxes = 0;
        String total_cbx = request.getParameter("total_cbx");
        if (total_cbx != null) {
           maxCheckboxes = Integer.parseInt(total_cbx) + 1;
        }
        
        // get targeted objects, skipping the user itself
        ArrayList deleteThese = new ArrayList();
        for (int i = 0; i < maxCheckboxes; i++) {
            // check if the checkbox for each object was selected
           if (request.getParameter("cbx" + Integer.toString(i)) != null) {
              String handleString = request.getParameter("cbx" + Integer.toString(i) + "_obj");
              DSHandle handle = new DSHandle(handleString);
              // The user being deleted can appear in the checkbox list, and it is never included
              // in the bulk delete.
              if (!handle.equals(userObject.getHandle())) {
                 deleteThese.add(handle);
              }
           }
        }
        
        // handle the attempt to pass an empty list
        if (deleteThese.isEmpty()) {
            request.sendRedirect(request.getCommandBase() + "UserDeleteWarning" +
                "/" + (new DSHandle(userHandleString)).toString() + "?status=mustSelect");
            return;
        }
       
        // delete the objects
        try {
           dssession.deleteObjects(
              (DSHandle[])deleteThese.toArray(new DSHandle[deleteThese.size()]),
               DSSelectSet.NO_PROPERTIES, true
            );
        } catch (DSException e) {
            // Error code 1520 is reported with the "cant_delete_preferred_version" message key.
            // Every other error is rethrown unchanged.
            if (e.errorCode == 1520) {
                throw new DSWebInfoException("cant_delete_preferred_version");
            }
            throw e;
        }
        
        // check whether the user still owns any objects
        DSObjectIterator ownedObjects = 
           ((DSUser)userObject).getOwnedObjects(DSSelectSet.NO_PROPERTIES);
        ArrayList owned = new ArrayList();
        while (ownedObjects.hasNext()) {
           DSObject obj = ownedObjects.nextObject();
           // the USER should be in the list, but skip it
           if (obj.equals(userObject)) {
              continue;
           }
           owned.add(obj);
        }
            
        boolean ownsStuff = (owned.size() > 0);

        // The user itself is deleted only once it owns nothing else. Otherwise the warning page is
        // shown again for the remaining objects.
        if (ownsStuff) {
            // back to the warning page
            request.sendRedirect(request.getCommandBase() + "UserDeleteWarning" +
                "/" + (new DSHandle(userHandleString)).toExternalForm());
            
        } else {
            // An empty handle set is stored before the user is deleted, so no earlier selection is
            // left for the pages that follow.
            List list = new VDFArrayList();
            HandleDataSet dataset = new HandleDataSet(list);
            String key = HandleDataSet.createKey();
            SessionDataManager.getInstance().put(request.getId(), key, dataset);
            String deletedUserString = userObject.getHandle().toString();
            dssession.deleteObject(userObject.getHandle(), new DSSelectSet());
            // remove deleted user from the user history queue.  if a deleted user has been viewed, then 
            // we can't show properties for that user page - so take away the offending link.
            removeDeletedUserFromHistoryQueue(request,deletedUserString);
            // The result page is given a count of 1, for the user that was deleted.
            request.sendRedirect (request.getCommandBase() + "DeleteResult" + "/" + "Deleted" + "/" + 1);
        }
    }
    
    /**
     * remove a deleted user from the history
     * @param request
     * @param userHandleString
     */
    private void removeDeletedUserFromHistoryQueue(WebRequest request, String userHandleString) {
        try {
            HttpSession httpSession = request.getHttpSession();
            if (httpSession == null) {
               return;
            }
            
            Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
            if (historyQueue == null) {
               return;
            }
            
            ArrayList handleArrayList = new ArrayList();
            handleArrayList = historyQueue.getQueueMostRecentFirst();
            Iterator iter = handleArrayList.iterator();
            // check the most recent entries and drop those that point to the deleted user
            for (int j=0; iter.hasNext() && j< 3; j++) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
                String latest = (String)gettingToObject.getEnclosedObject();
                // The first line of a history entry holds its link, and only that line is
                // searched.
                String[] latestArray = latest.split("\n");
                if (latestArray != null && latestArray.length > 0 && 
                        (latestArray[0].indexOf(userHandleString) != -1 || 
                        latestArray[0].indexOf("ProcessMultipleCommand") != -1) ) {
                   historyQueue.queueRemoveMostRecent();
                }
            }
        } catch (Exception e) {
            // ignore, the history queue is not essential
        }
    }
    
    private void doUserOwnedObjectChangeOwner(WebRequest request) throws DSWebException, DSException {
        String userHandleString = request.getParameter("doing_user_delete");
        
        int maxCheckboxes = 0;
        List list = new VDFArrayList();
        String total_cbx = request.getParameter("total_cbx");
        if (total_cbx != null) {
           maxCheckboxes = Integer.parseInt(total_cbx) + 1;
        }
        for (int i = 0; i < maxCheckboxes; i++) {
            // check if the checkbox for each object was selected
           if (request.getParameter("cbx" + Integer.toString(i)) != null) {
              String handleString = request.getParameter("cbx" + Integer.toString(i) + "_obj");
              list.add(new DSHandle(handleString));
           }
        }
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        // clear out any old handle data set
        String key = HandleDataSet.createKey();
        String id = request.getId();
        // Any earlier handle set is removed first, so an empty selection leaves nothing for the
        // change-owner page to read.
        dataMgr.remove(id, key);
        
        // handle the attempt to pass an empty list
        if (list.isEmpty()) {
            request.sendRedirect(request.getCommandBase() + "UserDeleteWarning" +
                    "/" + (new DSHandle(userHandleString)).toExternalForm() + "?status=mustSelect");
        } else {
            // save the list of selected handles, for use by the target page.
            HandleDataSet dataset = new HandleDataSet(list);
            dataMgr.put(id, key, dataset);
            // redirect to the page
            request.redirectTo("MultipleChangeOwnerDoingUserDelete", new String [] {userHandleString});
        }
    }
}
