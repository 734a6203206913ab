/*
 * Handles the confirm or cancel submission of a form on which several objects were selected. On
 * cancel, run only picks a redirect target. On confirm, it gathers the checked handles from
 * numbered checkbox parameters into one list and dispatches on the "action" parameter to a private
 * helper (favorites, shortcuts, clipboard cut, copy and paste, space change, export, archive,
 * restore, route, classify, declare, zip), then chooses a redirect. Clipboards are Queue objects
 * held as HttpSession attributes: the copy and shortcut queue names end with the session's space,
 * while the cut queue name does not. The helpers read the dssession and copyClipboardName fields
 * that run assigns first, so run must start before any helper is used; several actions also evict
 * cached beans from SessionDataManager, keyed by request id, so later pages reload.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMSession;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.SitemapImpl;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * MultipleSelectConfirm command for pressing a confirm button when multiple objects are selected.
 */

public class MultipleSelectConfirm implements WebCommand {
    /**
     * Session of the current request, assigned at the top of run; every helper below calls through
     * this field rather than asking the request again, so it must be set before they run.
     */
    DSSession dssession = null;
    /**
     * Attribute name of the copy clipboard queue for the current space, built in run; for a space
     * "abc" it is "docushare.clipboardCircularQueueabc", and with a null space it is the bare
     * prefix.
     */
    String copyClipboardName = null;
    /**
     * Attribute name of the cut clipboard queue, with no space suffix, so one cut queue serves
     * every space in the session; the methods below spell out the same literal instead of using
     * this constant, so a rename has to change both.
     */
    public static final String cutClipboardName ="docushare.cutClipboardCircularQueue";

    /**
     * Confirm command for either browse index or workspace homepage.
     * Input parameter will be total_cbx , RedirectTo, RedirectToHandle and cbx[0-n].
     * cbx is the checkbox value
     */

    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        // The copy queue name is fixed here once per request, because pasteClipboard and the
        // empty-selection branch look the queue up by this name later.
        dssession = request.getDSSession();
        StringBuffer copyQueueName = new StringBuffer("docushare.clipboardCircularQueue");
        copyQueueName.append(dssession.getSpace() == null ? "" : dssession.getSpace());
        copyClipboardName = copyQueueName.toString();

        // RedirectTo and RedirectToHandle drive the final redirect, CancelTo is the fallback
        // target, total_cbx is the highest checkbox index and action selects the operation.
        String redirectTo = request.getParameter("RedirectTo");
        String redirectToHandle = request.getParameter("RedirectToHandle");
        String cancelTo = request.getParameter("CancelTo");
        String total_cbx = request.getParameter("total_cbx");
        String action = request.getParameter("action");

        // Receives one String array of parent handles for each checked box that sent a parent
        // parameter; boxes without one add nothing, so its size can be smaller than the selection.
        ArrayList parentList = new ArrayList();
        boolean isSingleSelection = false;
        // The presence of submit_cancel, whatever its value, selects the cancel path; nothing is
        // changed on the server there, only a redirect target is chosen.
        if (request.getParameter("submit_cancel") != null) {
            //Cancel button pressed
            // redirect to particular collection not to the home page
            
            if (cancelTo != null && !"Index".equals(cancelTo)) {
                // A cancelled Restore rewrites the target through getRestoreRedirect so it points
                // into the archive application, but a Site handle still goes back to the
                // bookmarked page.
                if (redirectTo != null && "Restore".equals(action)) {
                    redirectTo = getRestoreRedirect(request, redirectTo);
                    if("Site".equals(redirectToHandle)) {
                        request.redirectToBookmarkedPage();
                    } else {
                        request.sendRedirect(redirectTo);
                    }
                    return;
                } else if (!"Site".equals(redirectToHandle) && "View".equals(cancelTo)) {
                    request.sendRedirect("View/" + redirectToHandle);
                    return;
                } 
            }
            // Every other cancel case, including CancelTo null or "Index", returns to the
            // bookmarked page.
            request.redirectToBookmarkedPage();
            return;
        } else {
            //Confirm button pressed
            List list = new VDFArrayList();

            // Indices 0 through total_cbx inclusive are scanned because of the +1; e.g. total_cbx
            // "3" checks cbx0, cbx1, cbx2 and cbx3. A missing total_cbx scans nothing and yields
            // an empty list, while a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            int maxCheckboxes = 0;
            if (total_cbx != null)
                maxCheckboxes = Integer.parseInt(total_cbx) + 1;
            for (int i = 0; i < maxCheckboxes; i++) {
                // A box counts as checked only when its parameter is present; the handle itself
                // comes from the companion "cbx<i>_obj" parameter, so an absent _obj value is
                // passed to the DSHandle constructor as null.
                if (request.getParameter("cbx" + Integer.toString(i)) != null) {
                    String handleString = request.getParameter("cbx" + Integer.toString(i) + "_obj");
                    // Later loops read each element back as a VDFIteratorObject and unwrap the
                    // handle with getEnclosedObject, so every element must go through this list's
                    // add.
                    list.add(new DSHandle(handleString));
                    
                    // The parent parameter uses an underscore form and is offset by one from the
                    // checkbox index: cbx0 is paired with "cbx_1_ParentHandle", cbx1 with
                    // "cbx_2_ParentHandle".
                    String[] parentHandleStrings = request.getParameterValues("cbx_" + Integer.toString(i+1) + "_ParentHandle");
                    if(parentHandleStrings!=null){
                        parentList.add(parentHandleStrings);
                    }
                }
            }
            // The HandleDataSet stored for this request id is dropped before any action runs, so a
            // selection saved by an earlier submission cannot leak into this one; Restore,
            // ZipFiles and unknown actions put a fresh set back under the same key.
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            String key = HandleDataSet.createKey();
            String id = request.getId();
            dataMgr.remove(id, key);
            // Clearing happens only when nothing is checked and CancelTo is present; an empty
            // selection without CancelTo falls through to the action dispatch with an empty list.
            if ((list.isEmpty()) && (cancelTo != null)) {
                // if no check boxes clear both queues
                // and redirect to browse page handled by redirectToBookmarkedPage
                String clearClipboard = request.getParameter("ClearClipboard");
                // Any value of ClearClipboard empties both the copy queue of the current space and
                // the shared cut queue; the shortcut queue is left alone here.
                if (clearClipboard != null) {
                    HttpSession httpSession = request.getHttpSession();
                    Queue clipboard = (Queue) httpSession.getAttribute(copyClipboardName);
                    Queue clipboard_cut =
                        (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
                    if (clipboard != null)
                        clipboard.queueClear();
                    if (clipboard_cut != null)
                        clipboard_cut.queueClear();
                }
                request.redirectToBookmarkedPage();
            } else if (action != null) {
                if (action.equals("Favorites")) {
                    addFavorites(list, request);
                    request.redirectToBookmarkedPage();
                    return;
                } else if (action.equals("Move") && list.size()==1) {
                    DSHandle handle = (DSHandle)list.get(0);
                    // With RedirectToHandle "Collection-12" and bookmark B this yields
                    // "?redirectHandleMulti=Collection-12&landingPage=B"; with no handle, no query
                    // string is added.
                    String redirectToMulti = (redirectToHandle==null) ? "" : ("?redirectHandleMulti="+redirectToHandle+"&landingPage="+request.getBookmark());
                    request.sendRedirect("ServicesLib/" + handle.toString() + "/Location"+redirectToMulti);
                    return;
                } else if (action.equals("RemoveFavorites")) {
                    // After removing the links, the cached favorites data for this space is
                    // evicted so the favorites page rebuilds its list on the next view.
                    removeFavorites(list, request);
                    dataMgr = SessionDataManager.getInstance();
                    dataMgr.remove(request.getId(),
                        "com.cymelia.docushare.favorites" + (dssession.getSpace() == null ? "" : dssession.getSpace()));
                    request.redirectToBookmarkedPage();
                    return;
                } else if (action.equals("Export")) {
                    // exportTarget is passed through unchanged; a missing parameter reaches
                    // exportContent as null.
                    String exportTarget = request.getParameter("exportTarget");
                    List ll = new ArrayList();
                    Iterator iter = list.iterator();
                    while (iter.hasNext()) {
                        VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
                        DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
                        ll.add(nextHandle);
                    }
                    // The export call takes a handle array, so each list element is unwrapped from
                    // its VDFIteratorObject first.
                    DSHandle[] l = (DSHandle[]) ll.toArray(new DSHandle[ll.size()]);

                    System.out.println("Exporting to "+exportTarget+" regardless of whether required renditions exist");
                    // The third argument true asks for export whatever renditions exist, as the
                    // console line above states; the redirect for Export is decided after the
                    // dispatch.
                    request.getDSSession().exportContent(l, exportTarget, true);
                } else if (action.equals("Cut")) {
                    cutClipboard(list, request);
                } else if (action.equals("paste_to_space")) {
                    pasteToSpaceClipboard(list, request);
                } else if (action.equals("Copy")) {
                    copyClipboard(list, request, copyClipboardName);
                } else if (action.equals("Paste")) {
                    pasteClipboard(list, request);
                } else if (action.equals("Shortcut2Clipboard")) {
                    // Shortcuts get their own space-suffixed queue but reuse copyClipboard, which
                    // stores plain handles the same way the copy clipboard does.
                    String qName =
                        "docushare.clipboardShortcutCircularQueue" + (dssession.getSpace() == null ? "" : dssession.getSpace());
                    copyClipboard(list, request, qName);
                } else if (action.equals("AddShortcut")) {
                    addShortcut(list, request);
                    // Redirect fallback chain for shortcut changes: RedirectTo, then CancelTo,
                    // then the workspace homepage.
                    if (redirectTo == null)
                        redirectTo = cancelTo;
                    if (redirectTo == null)
                        redirectTo = "WorkspaceHomepage"; //$NON-NLS-1$
                } else if (action.equals("RemoveShortcut")) {
                    removeShortcut(list, request);
                    if (redirectTo == null)
                        redirectTo = cancelTo;
                    if (redirectTo == null)
                        redirectTo = "WorkspaceHomepage"; //$NON-NLS-1$
                } else if (action.equals("Route")) {
                    // store the routed handles in the session parameter data
                    String docHandles = route(list, request);
                    // The '&'-joined handle string from route is put under "route" in the session
                    // parameter map, which is created and stored when no map exists yet.
                    if(docHandles!=null){
                        HttpSession httpSession = request.getHttpSession();
                        Map parameterMap = (Map) httpSession.getAttribute("com.cymelia.docushare.parameter_data");
                        if (parameterMap != null)
                        {
                            parameterMap.put("route",docHandles);
                        }else{
                            Map map = new HashMap();
                            map.put("route",docHandles);
                            httpSession.setAttribute("com.cymelia.docushare.parameter_data", map);
                        }
                    }
                    
                } else if (action.equals("Restore")) {
                    // The restored handles are saved as a HandleDataSet under the per-request key
                    // so the next page can list them; the redirect falls back to CancelTo when
                    // RedirectTo is absent.
                    restore(list, request);
                    HandleDataSet dataset = new HandleDataSet(list);
                    dataMgr.put(id, key, dataset);
                    if (redirectTo == null)
                        redirectTo = cancelTo;
                } else if (action.equals("Archive")) {
                    archiveNow(list, request);
                } else if (action.equals("Classify")) {
                    // The session key under which the Classify and Declare pages read the selected
                    // handles.
                    final String KEY__BULK_HANDLES ="com.cymelia.docushare.bulk_handles";

                    HttpSession httpSession = request.getHttpSession();

                    //Removes request parameters on HttpSession that should be generated @ Classify 1st view
                    removeSomeRequestParametersOnSession(httpSession);

                    //Subject handles list in HttpSession
                    httpSession.setAttribute(KEY__BULK_HANDLES, list);

                    redirectTo = "Classify";

                    // The second redirect argument is first_classify_handle, or an empty string
                    // when it is absent, so the argument array always has two entries.
                    String firstHandleString = request.getParameter("first_classify_handle");
                    if( firstHandleString==null) {
                        firstHandleString = "";
                    }
                    request.redirectTo(redirectTo, new String[] { redirectToHandle, firstHandleString });
                    return;
                } else if (action.equals("Declare")) {
                    final String KEY__BULK_HANDLES ="com.cymelia.docushare.bulk_handles";

                    // Same ordering as Classify: clear the stale session state first, then store
                    // the handle list.
                    HttpSession httpSession = request.getHttpSession();

                    //Removes request parameters on HttpSession that should be generated @ BulkDeclareConfirmation 1st view
                    removeSomeRequestParametersOnSession(httpSession);

                    //Adds attachments into the paramter
                    Iterator iter = list.iterator();
                    List mailList = new ArrayList();
                    while (iter.hasNext()) {
                        VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
                        DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
                        // Only mail messages are expanded; other handles stay in the list as they
                        // are.
                        if (request.getDSSession().isTypeOf(nextHandle.getClassName(),"MailMessage")) {
                            
                            //Check the mail filing mode of the first classification data
                            DSMailMessage declareObj = ((DSMailMessage) request.getDSSession().makeEmptyObject(nextHandle));
                            DSRMSession rmSession = request.getDSSession().getRMSession();
                            DSClassificationHelper helper = rmSession.makeClassificationHelper(nextHandle);
                            DSClassificationData data = null;
                            // Only the first classification entry decides the filing mode; a mail
                            // with no classification data adds no attachments.
                            DSClassificationData[] multidata = helper.getAllData();
                            if (multidata != null && multidata.length > 0) {
                                data = multidata[0];
                                int emailFilingMode = data.getMailMessageFilingMode();
                                //Skip processing the attachments
                                if (emailFilingMode == 1)
                                    continue;

                                //Get the attachments of a mail
                                DSObjectIterator aIter = declareObj.getAttachments(DSSelectSet.NO_PROPERTIES);
                                while (aIter.hasNext()) {
                                    DSObject nextObject = aIter.nextObject();
                                    mailList.add(nextObject.getHandle());

                                }                               
                            }
                        }
                    }        
                    
                    // Attachment handles are gathered separately and appended only after the loop,
                    // so the list is not modified while its iterator is still in use; a mail's
                    // attachments are appended again if they are already selected.
                    if (mailList.size() > 0) {
                        for (int j = 0; j< mailList.size(); j++) 
                            list.add(mailList.get(j));
                    }
                    //Adds all the handles in the list
                    httpSession.setAttribute(KEY__BULK_HANDLES, list);

                    redirectTo = "BulkDeclareConfirmation";

                    // The second argument is the final count including appended attachments; e.g.
                    // two mails with three attachments each, both filed in a mode other than 1,
                    // give "8".
                    request.redirectTo(redirectTo, new String[] { redirectToHandle, Integer.toString(list.size()) });
                    return;
                } else if (action.equals("ZipFiles")) {
                    // The selection is saved before the size check, so the MultipleZipFiles page
                    // can read it whether or not the limit is met.
                    HandleDataSet dataset = new HandleDataSet(list);
                    dataMgr.put(id, key, dataset);

                    // The limit defaults to 1 when MaxDocTotalSize is missing or not a number;
                    // Float.parseFloat throws for both, and the catch keeps the default.
                    float maxTtlDocSize = 1;


                    try {
                        maxTtlDocSize = Float.parseFloat(request.getParameter("MaxDocTotalSize"));
                    } catch (Exception e) {
                        System.out.println("maxTtlDocSize exception " + e.getMessage());
                    }
                    double docTotalSize = 0;
                    Iterator iter = list.iterator();
                    while (iter.hasNext()) {
                        VDFIteratorObject obj = (VDFIteratorObject) iter.next();
                        DSHandle handle = (DSHandle) obj.getEnclosedObject();
                        // Each selected handle is cast to DSDocument to read its size, so only
                        // document handles can pass this loop without a ClassCastException.
                        DSDocument dsobj = (DSDocument) dssession.getObject(handle);
                        docTotalSize = docTotalSize + dsobj.getSize();
                    }
                    // The summed sizes are divided by 1024*1024 and compared with the limit; e.g.
                    // two documents of 786432 each sum to 1572864, giving 1.5, so with the default
                    // limit 1 withinLimit is "false".
                    double value = docTotalSize / (1024 * 1024);
                    String withinLimit = (maxTtlDocSize >= value) ? "true" : "false";

                    redirectTo = "MultipleZipFiles";
                    // Both sizes are sent with two decimals under the default locale, e.g. "1.00"
                    // and "1.50" for the example above.
                    request.redirectTo(
                        redirectTo,
                        new String[] {
                            redirectToHandle,
                            withinLimit,
                            Integer.toString(list.size()),
                            String.format("%.2f", maxTtlDocSize),
                            String.format("%.2f", value)});
                    return;

                } else {
                    // unknown action: keep the selected handles for the next page
                    HandleDataSet dataset = new HandleDataSet(list);
                    dataMgr.put(id, key, dataset);
                }
            }
        }

        // After an Export, unless the target is Index, a Site handle goes to the bookmarked page,
        // and a parent container with no source link types goes to its Services page; otherwise
        // the general redirect below applies.
        if ((action != null) && (action.equals("Export")) && !"Index".equalsIgnoreCase(redirectTo)) {
            if ("Site".equals(redirectToHandle)) {
                request.redirectToBookmarkedPage();
                return;
            } else {
                DSHandle parentHandle = new DSHandle(redirectToHandle);
                // The container is looked up as a one-element array and only the emptiness of the
                // result matters here.
                String[] links = request.getDSSession().getContainerSourceLinkTypes(new DSHandle[] { parentHandle });
                if (links == null || links.length == 0) {
                    request.redirectTo("Services", new String[] { redirectToHandle });
                    return;
                }
            }
        }

        // Index is matched without regard to case and always gets "?init=true" appended to the
        // handle, e.g. "[Collection-3]?init=true".
        if ("Index".equalsIgnoreCase(redirectTo)) {
            //redirectToHandle has the form: [<object-handle>]
            request.redirectTo(redirectTo, new String[] { redirectToHandle + "?init=true" });
            return;
        }

        // Move and ChangeOwner use the overload that takes the handle as a single string rather
        // than an array.
        if ((action != null) && 
        	((action.equals("Move")) || action.equals("ChangeOwner")) && 
        	(redirectTo != null) && 
        	(redirectToHandle != null)) {
            
            	request.redirectTo(redirectTo, redirectToHandle);
            	return;
            
        	
        }

        // The general redirect needs both a target and a handle and treats a Site handle, in any
        // letter case, as a reason to return to the bookmarked page instead.
        if ((redirectTo!=null) && (redirectToHandle!=null) && !"Site".equalsIgnoreCase(redirectToHandle)) {
            request.redirectTo(redirectTo, new String[] { redirectToHandle });
        }
        else {
            request.redirectToBookmarkedPage();
        }
            
    }

    /**
     * remove some request parameters for Classify/Declare on HttpSession 
     */
    private void removeSomeRequestParametersOnSession(HttpSession httpSession){
        // Removes every session attribute the Classify and Declare pages build on their first
        // view, including parameter_data, where Route stores its handles, and bulk_handles;
        // callers must therefore store their new bulk handle list only after this call.
        httpSession.removeAttribute("com.cymelia.docushare.parameter_data");
        httpSession.removeAttribute("com.cymelia.docushare.rm_propdesc_value_map");
        httpSession.removeAttribute("com.cymelia.docushare.count_required_no_value");
        httpSession.removeAttribute("com.cymelia.docushare.rm_taxonomy_items");
        httpSession.removeAttribute("com.cymelia.docushare.location_recordtype_pair");
        httpSession.removeAttribute("com.cymelia.docushare.rm_preset_type");
        httpSession.removeAttribute("com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle");
        httpSession.removeAttribute("com.cymelia.docushare.successor_list");
        httpSession.removeAttribute("com.cymelia.docushare.bulk_handles");
        httpSession.removeAttribute("com.cymelia.docushare.email_filing_mode");
    }
    /*
     * Returns a redirect link to the DSArchive application after a Restore
     * operation.
     * 
     */
    private String getRestoreRedirect(final WebRequest webRequest, final String redirectTo) {
        // Inserts "dsarchive/" right after the servlet prefix; e.g. context path "/app" and
        // servlet path "/dsweb" give the prefix "/app/dsweb/", so "/app/dsweb/View/Collection-5"
        // becomes "/app/dsweb/dsarchive/View/Collection-5".
        final HttpServletRequest request = webRequest.getHttpRequest();
        final String contextPath = request.getContextPath();
        final String servletPath = request.getServletPath();
        final String context = contextPath + servletPath + "/";
        String result = redirectTo;
        // A target outside this servlet's prefix is returned unchanged.
        if (redirectTo.startsWith(context)) {
            final StringBuffer buf = new StringBuffer();
            buf.append(context);
            buf.append("dsarchive");
            buf.append("/");
            buf.append(redirectTo.substring(context.length()));
            result = buf.toString();
        }
        return result;
    }
    

    /*
     * return the URL needed for failed redirect from bean
     */
    private String getCallerUrlFromBean(WebRequest request) throws DSWebException, DSException {
        // Returns the URI of the cached paged-object bean only when that bean belongs to
        // RedirectToHandle; otherwise it returns null.
        String redirectTo = null;
        String redirectToHandle = request.getParameter("RedirectToHandle");
        String sessionKey = DSPagedObjectBean.createKey();
        String action = request.getParameter("action");
        // For RemoveFavorites the bean sits under the space-suffixed favorites key instead of the
        // default paged-object key.
        if ((action != null) && (action.equals("RemoveFavorites"))) {
            sessionKey = "com.cymelia.docushare.favorites" + (dssession.getSpace() == null ? "" : dssession.getSpace());
        }
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        DSPagedObjectBean bean = null;
        // Any failure while reading the cached bean is ignored and treated like a missing bean,
        // which leads to a null result.
        try {
            bean = (DSPagedObjectBean) dataMgr.get(request.getId(), sessionKey);
        } catch (Exception e) {
        }
        if ((bean != null) && (bean.getHandle().equals(redirectToHandle))) {
            redirectTo = bean.getUri();
        }
        return redirectTo;
    }

    /*
     * Archive the selected objects now.
     */
    private void archiveNow(List list, WebRequest request) throws DSWebException, DSException {
        DSArchiveOperations ops = null;
        try {
            // A failed connection to the "dsarchive" service is reported as NO_ARCHIVE_SERVER
            // carrying the original message, before any handle is touched.
            ops = (DSArchiveOperations) DSConnect.connect("dsarchive", ServiceLocator.OPS);
        } catch (Exception e) {
            throw new DSException(DSException.NO_ARCHIVE_SERVER, e.getMessage());
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Archive now, handle=" + nextHandle.toString());
            }

            try {
                // Each object is archived on behalf of the logged-in principal; the first
                // RemoteException stops the loop, and objects archived before it stay archived.
                ops.archiveNow(nextHandle, request.getDSSession().getLoginPrincipalHandle());
            } catch (RemoteException re) {
                throw new DSException(re.getMessage());
            }
        } //while
    }

    /*
     * Restore function
     */
    private void restore(List list, WebRequest request) throws DSWebException, DSException {
        DSArchiveOperations ops = null;
        // Restores run on behalf of the logged-in principal, whose handle is read once before the
        // loop.
        DSHandle thisUser = request.getDSSession().getLoginPrincipalHandle();
        try {
            ops = (DSArchiveOperations) DSConnect.connect("dsarchive", ServiceLocator.OPS);
        } catch (Exception e) {
        }
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Restore from archive, handle=" + nextHandle.toString());
            }

            try {
                // Handles are restored one by one in selection order; a RemoteException ends the
                // loop at that item as a DSException, and earlier items stay restored.
                ops.restoreFromArchive(nextHandle, thisUser);
            } catch (RemoteException re) {
                throw new DSException(re.getMessage());
            }
        } //while
    }

    /*
     * Cut to clipboard
     */
    private void cutClipboard(List list, WebRequest request) throws DSWebException, DSException {
        DSHandle theCollectionHandle = null;
        String theHandleString = request.getParameter("TheCollection");
        // Without TheCollection the cut is recorded as coming from Site.
        if (theHandleString == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No collection handle in cutClipboard; using Site");
            }
            theHandleString = "Site";
        }
        theCollectionHandle = new DSHandle(theHandleString);

        HttpSession httpSession = request.getHttpSession();

        // The cut queue is created on first use with the size configured for this session and
        // stored so later requests share it.
        Queue clipboard = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
        if (clipboard == null) {
            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            int queueSize = dsconfig.getClipboardQueueSize(request.getDSSession());
            clipboard = new Queue(queueSize);
            httpSession.setAttribute("docushare.cutClipboardCircularQueue", clipboard);
        }

        // check parameter to clear clipboard.
        String clearClipboard = request.getParameter("ClearClipboard");
        // ClearClipboard empties the queue before the new items are added, so the queue then holds
        // only this selection.
        if (clearClipboard != null) {
            clipboard.queueClear();
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug(
                    "Cut to clipboard, handle=" + nextHandle.toString() + " from collection=" + theCollectionHandle.toString());
            }
            // Each entry pairs the cut handle with its source collection; pasteClipboard later
            // uses that parent to decide which link to remove.
            CutQueueObject nextCutQueueObj = new CutQueueObject(nextHandle, theCollectionHandle);
            // When queueAdd reports the queue full, one entry is dropped through queueRemove and
            // the add is retried once, so a new cut always enters the queue.
            if (!clipboard.queueAdd(nextCutQueueObj)) {
                // queue full
                clipboard.queueRemove();
                clipboard.queueAdd(nextCutQueueObj);
            }
        }
    }

    /*
     * Paste to SPACE  from clipboard
     */
    private void pasteToSpaceClipboard(List list, WebRequest request) throws DSWebException, DSException {

        HttpSession httpSession = request.getHttpSession();

        ArrayList pasteCutObjs = new ArrayList();

        DSHandle pasteToCollectionHandle = null;
        String theHandleString = request.getParameter("TheCollection");
        // Without a target collection nothing is moved and the clipboard is not cleared either,
        // since the method returns at once.
        if (theHandleString == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No collection handle in pasteToSpaceClipboard");
            }
            return;
        }
        pasteToCollectionHandle = new DSHandle(theHandleString);
        if (pasteToCollectionHandle == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No collection object in pasteToSpaceClipboard");
            }
            return;
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            // A handle equal to the target collection itself is skipped, comparing the handle
            // strings.
            if (theHandleString.equals(nextHandle.toString()))
                continue; // skip same ones
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Paste from clipboard, cut handle=" + nextHandle.toString());
            }
            pasteCutObjs.add(nextHandle);
        }

        if (pasteCutObjs.size() > 0) {
            DSHandle[] handles = (DSHandle[]) pasteCutObjs.toArray(new DSHandle[pasteCutObjs.size()]);
            // The link type is derived from the target and the first handle only, and that one
            // type is applied to every handle in the batch.
            String containerLink = dssession.getContainerLinkType(pasteToCollectionHandle, (DSHandle) pasteCutObjs.get(0));
            String space = dssession.getSpace();
            // A null space is passed to changeSpace as a single blank string, not as null.
            if (space == null)
                space = " ";

            // Space
            dssession.changeSpace(handles, space, pasteToCollectionHandle, containerLink);

            // cleanup: remove cached paged object bean
            SessionDataManager dataMgr = SessionDataManager.getInstance();

            // After the change, the cached paged listing, the space's associated collection and
            // the sitemap bean are evicted so the next pages show the new placement.
            dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());

            //remove the associated collection handle in session
            final String associatedCol =
                "com.cymelia.docushare.associatedCollection" + (dssession.getSpace() == null ? "" : dssession.getSpace());
            dataMgr.remove(request.getId(), associatedCol);

            // remove the cached sitemap bean
            SitemapImpl.removeBean(request.getId());
        }

        //check for clear clipboard
        String clearClipboard = request.getParameter("ClearClipboard");
        // Only the cut queue is cleared here, and only when ClearClipboard is present.
        if (clearClipboard != null) {
            Queue clipboard_cut = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
            if (clipboard_cut != null)
                clipboard_cut.queueClear();
        }
    }

    /*
     * Paste from clipboard
     */
    private void pasteClipboard(List list, WebRequest request) throws DSWebException, DSException {

        HttpSession httpSession = request.getHttpSession();

        ArrayList pasteCopyObjs = new ArrayList();
        ArrayList pasteCutObjs = new ArrayList();

        DSObject pasteToCollectionObject = null;
        int i = 0;
        String theHandleString = request.getParameter("TheCollection");
        if (theHandleString == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No collection handle in pasteClipboard");
            }
            return;
        }
        // The target collection is built from TheCollection; without it the method returns before
        // any clipboard or cache is touched.
        pasteToCollectionObject = dssession.makeEmptyObject(new DSHandle(theHandleString));
        if (pasteToCollectionObject == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No collection object in pasteClipboard");
            }
            return;
        }
        // Both queues are turned into sets once, so membership tests in the loop below do not walk
        // the queues.
        Queue copy_clipboard = (Queue) httpSession.getAttribute(copyClipboardName);
        Queue cut_clipboard = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
        Set copy_set = null;
        if (copy_clipboard != null)
            copy_set = copy_clipboard.toSet();
        Set cut_set = null;
        if (cut_clipboard != null)
            cut_set = cut_clipboard.toSet();

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (theHandleString.equals(nextHandle.toString()))
                continue; // skip same ones
            // A handle found in the copy clipboard set is pasted as a copy, which adds a new link;
            // every other selected handle is treated as a cut and has its links replaced below.
            if (copy_set != null && copy_set.contains(nextHandle)) {
                if (request.getLogger().isDebugEnabled()) {
                    request.getLogger().debug("Paste from clipboard, copy handle=" + nextHandle.toString());
                }
                pasteCopyObjs.add(dssession.makeEmptyObject(nextHandle));
                continue;
            }
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Paste from clipboard, cut handle=" + nextHandle.toString());
            }
            pasteCutObjs.add(nextHandle);
        }

        if (pasteCopyObjs.size() > 0) {
            String containerLink =
                dssession.getContainerLinkType(pasteToCollectionObject.getHandle(), ((DSObject) pasteCopyObjs.get(0)).getHandle());
            try {
                // All copies are first linked in one batch call; only error code 1519 leads to the
                // one-at-a-time retry, and any other code is rethrown with its code and detail, or
                // the exception itself when there is no detail.
                pasteToCollectionObject.addDestinations(containerLink,
                    (DSObject[]) pasteCopyObjs.toArray(new DSObject[pasteCopyObjs.size()]));
            } catch (DSException e) {
                if (e.errorCode != 1519) {
                    throw new DSException(e.errorCode, (e.detail == null ? e : e.detail));
                }
                //Try again one at a time
                for (i = 0; i < pasteCopyObjs.size(); i++) {
                    try {
                        pasteToCollectionObject.addDestination(containerLink, (DSObject) pasteCopyObjs.get(i));
                    } catch (DSException e1) {
                        // During the retry, items that fail again with 1519 are skipped, so the
                        // rest of the batch can still be linked.
                        if (e1.errorCode == 1519) {
                            continue;
                        } else {
                            throw new DSException(e1.errorCode, (e1.detail == null ? e1 : e1.detail));
                        }
                    }
                }
            }
            // cleanup: remove cached paged object bean
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());

            //remove the associated collection handle in session
            final String associatedCol =
                "com.cymelia.docushare.associatedCollection" + (dssession.getSpace() == null ? "" : dssession.getSpace());
            dataMgr.remove(request.getId(), associatedCol);

            // remove the cached sitemap bean
            SitemapImpl.removeBean(request.getId());
        }

        // replace sources
        if (pasteCutObjs.size() > 0) {
            // Every cut handle gets the target collection as its single new parent.
            DSHandle[] addThese = { pasteToCollectionObject.getHandle()};
            Iterator pasteHandleIter = pasteCutObjs.iterator();
            while (pasteHandleIter.hasNext()) {
                DSHandle pasteHandle = (DSHandle) pasteHandleIter.next();
                List cutList = new ArrayList();
                // All source parents recorded for this handle in the cut queue are removed at
                // once; e.g. a handle cut from A and from B and pasted into C gives removeThese
                // {A, B} and addThese {C}. If the handle has no cut entry, removeThese is empty
                // and only the new link is added.
                Iterator cutIter = cut_set.iterator();
                while (cutIter.hasNext()) {
                    CutQueueObject queueObj = (CutQueueObject) cutIter.next();
                    if (queueObj.cutHandle.equals(pasteHandle))
                        cutList.add(queueObj.parentHandle);
                }
                DSHandle[] removeThese = (DSHandle[]) cutList.toArray(new DSHandle[cutList.size()]);
                // The link type is computed per handle here, unlike the copy batch above, which
                // uses the first item's type for all.
                String containerLink = dssession.getContainerLinkType(addThese[0], pasteHandle);
                dssession.replaceSources(pasteHandle, removeThese, addThese, containerLink);
            }

            // cleanup: remove cached paged object bean
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());

            //remove the associated collection handle in session
            final String associatedCol =
                "com.cymelia.docushare.associatedCollection" + (dssession.getSpace() == null ? "" : dssession.getSpace());
            dataMgr.remove(request.getId(), associatedCol);

            // remove the cached sitemap bean
            SitemapImpl.removeBean(request.getId());
        }

        //check for clear clipboard
        String clearClipboard = request.getParameter("ClearClipboard");
        // ClearClipboard empties both the copy queue of this space and the cut queue after the
        // paste.
        if (clearClipboard != null) {
            Queue clipboard = (Queue) httpSession.getAttribute(copyClipboardName);
            Queue clipboard_cut = (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
            if (clipboard != null)
                clipboard.queueClear();
            if (clipboard_cut != null)
                clipboard_cut.queueClear();
        }
        //Clear LinkChooser's cache of links
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        // The LinkChooser cache is dropped whenever a target object was found, even if nothing was
        // pasted.
        dataMgr.remove(request.getId(), LinkChooser.createKey());
    }

    /*
     * Copy to clipboard
     */
    private void copyClipboard(List list, WebRequest request, String queueName) throws DSWebException, DSException {
        HttpSession httpSession = request.getHttpSession();

        // The queue is looked up by the name passed in, which lets the copy and shortcut
        // clipboards share this code; it is created on first use with the configured size.
        Queue clipboard = (Queue) httpSession.getAttribute(queueName);
        if (clipboard == null) {
            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            int queueSize = dsconfig.getClipboardQueueSize(request.getDSSession());
            clipboard = new Queue(queueSize);
            httpSession.setAttribute(queueName, clipboard);
        }

        // check parameter to clear clipboard.
        String clearClipboard = request.getParameter("ClearClipboard");
        // Clearing before adding leaves only the current selection in the queue.
        if (clearClipboard != null) {
            clipboard.queueClear();
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Copy to clipboard, handle=" + nextHandle.toString());
            }
            // A full queue drops one entry through queueRemove and retries once, so every selected
            // handle ends up queued; unlike cut, plain handles are stored without a parent.
            if (!clipboard.queueAdd(nextHandle)) {
                // queue full
                clipboard.queueRemove();
                clipboard.queueAdd(nextHandle);
            }
        }
    }

    /*
     * Remove shortcut(s), so called "favorites" link type
     */
    private void removeShortcut(List list, WebRequest request) throws DSWebException, DSException {

        // The object array is sized from the list and filled in list order, so every slot is set
        // when the loop ends.
        DSObject[] objArray = new DSObject[list.size()];
        int i = 0;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Add to Favorites handle=" + nextHandle.toString());
            }
            objArray[i++] = dssession.makeEmptyObject(nextHandle);
        }

        // RedirectToHandle names the object whose favorite links are removed; without it the
        // method returns and nothing changes.
        String theHandleString = request.getParameter("RedirectToHandle");
        if (theHandleString == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No source handle to add shortcuts");
            }
            return;
        }
        DSObject workspaceObject = dssession.makeEmptyObject(new DSHandle(theHandleString));
        if (workspaceObject == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No source handle to add shortcuts");
            }
            return;
        }
        try {
            // The batch removal is tried first; on error code 1519 each object is removed on its
            // own and any DSException for a single item is ignored, while other codes are rethrown
            // with their code and detail.
            workspaceObject.removeDestinations("favorite", objArray);
        } catch (DSException e) {
            if (e.errorCode != 1519) {
                throw new DSException(e.errorCode, (e.detail == null ? e : e.detail));
            }
            //Try again one at a time
            for (i = 0; i < objArray.length; i++) {
                try {
                    workspaceObject.removeDestination("favorite", objArray[i]);
                } catch (DSException e1) {
                    continue;
                }
            }
        } catch (Exception ex) {
            throw new DSException(ex);
        }
    }

    /*
     * Add shortcut(s), so called "favorite" link type
     */
    private void addShortcut(List list, WebRequest request) throws DSWebException, DSException {

        DSObject[] objArray = new DSObject[list.size()];
        int i = 0;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Add to Favorites handle=" + nextHandle.toString());
            }
            objArray[i++] = dssession.makeEmptyObject(nextHandle);
        }

        // The shortcuts are attached to the object named by RedirectToHandle through "favorite"
        // links; without that parameter nothing is added.
        String theHandleString = request.getParameter("RedirectToHandle");
        if (theHandleString == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No source handle to add shortcuts");
            }
            return;
        }
        DSObject workspaceObject = dssession.makeEmptyObject(new DSHandle(theHandleString));
        if (workspaceObject == null) {
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("No source handle to add shortcuts");
            }
            return;
        }
        try {
            // Same fallback as removeShortcut: the batch first, then one item at a time on 1519
            // ignoring per-item failures, any other code rethrown.
            workspaceObject.addDestinations("favorite", objArray);
        } catch (DSException e) {
            if (e.errorCode != 1519) {
                throw new DSException(e.errorCode, (e.detail == null ? e : e.detail));
            }
            //Try again one at a time
            for (i = 0; i < objArray.length; i++) {
                try {
                    workspaceObject.addDestination("favorite", objArray[i]);
                } catch (DSException e1) {
                    continue;
                }
            }
        } catch (Exception ex) {
            throw new DSException(ex);
        }

        // check parameter to clear clipboard.
        String clearClipboard = request.getParameter("ClearClipboard");
        // ClearClipboard empties the shortcut queue of the current space, only after the links
        // have been added.
        if (clearClipboard != null) {
            Queue clipboard =
                (Queue) request.getHttpSession().getAttribute(
                    "docushare.clipboardShortcutCircularQueue"
                        + (dssession.getSpace() == null ? "" : dssession.getSpace()));
            if (clipboard != null) {
                clipboard.queueClear();
            }
        }
    }

    /*
     * Add favorite(s)
     */
    private void addFavorites(List list, WebRequest request) throws DSWebException, DSException {

        DSObject[] objArray = new DSObject[list.size()];
        int i = 0;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Add to Favorites handle=" + nextHandle.toString());
            }
            objArray[i++] = dssession.makeEmptyObject(nextHandle);
        }

        // Favorites are "favorite" links from the logged-in principal's object to each selected
        // object.
        DSObject thisUser = request.getLoginPrincipal();
        try {
            thisUser.addDestinations("favorite", objArray);
            // On success the cached favorites entry for this space is evicted, and if a bean is
            // still found under that key it is told to reload.
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            dataMgr.remove(
                request.getId(),
                "com.cymelia.docushare.favorites" + (dssession.getSpace() == null ? "" : dssession.getSpace()));
            DSPagedObjectBean bean =
                (DSPagedObjectBean) dataMgr.get(
                    request.getId(),
                    "com.cymelia.docushare.favorites" + (dssession.getSpace() == null ? "" : dssession.getSpace()));
            if (bean != null) {
                // get favorites again
                bean.setReload(true);
            }
        } catch (DSException e) {
            // On error code 1519 each object is linked on its own, per-item DSExceptions are
            // ignored, and the cache is evicted the same way; other codes are rethrown with their
            // code and detail.
            if (e.errorCode != 1519) {
                throw new DSException(e.errorCode, (e.detail == null ? e : e.detail));
            }
            //Try again one at a time
            for (i = 0; i < objArray.length; i++) {
                try {
                    thisUser.addDestination("favorite", objArray[i]);
                } catch (DSException e1) {
                    continue;
                }
            }
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            dataMgr.remove(
                request.getId(),
                "com.cymelia.docushare.favorites" + (dssession.getSpace() == null ? "" : dssession.getSpace()));
        } catch (Exception ex) {
            throw new DSException(ex);
        }
    }

    /*
     * Remove favorite(s)
     */
    private void removeFavorites(List list, WebRequest request) throws DSWebException, DSException {

        DSObject[] objArray = new DSObject[list.size()];
        int i = 0;

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled()) {
                request.getLogger().debug("Remove Favorites handle=" + nextHandle.toString());
            }
            objArray[i++] = dssession.makeEmptyObject(nextHandle);
        }

        // The links are removed from the logged-in principal's object in one batch call.
        DSObject thisUser = request.getLoginPrincipal();
        try {
            thisUser.removeDestinations("favorite", objArray);
        } catch (DSException e) {
            // Error code 1519 is swallowed with no per-item retry; run evicts the favorites cache
            // afterwards in either case.
            if (e.errorCode != 1519) {
                throw new DSException(e.errorCode, (e.detail == null ? e : e.detail));
            }
        } catch (Exception ex) {
            throw new DSException(ex);
        }
    }

    /*
     * Route
     */
    private String route(List list, WebRequest request) throws DSWebException, DSException {

    	// Joins the handle strings with '&' in list order; e.g. Document-1 and Document-2 give
    	// "Document-1&Document-2", and an empty list gives an empty string.
    	StringBuffer handleBuf = new StringBuffer();
        Iterator iter = list.iterator();
        int i= 0;
        
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
            DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
            if (request.getLogger().isDebugEnabled())
            {
                request.getLogger().debug("Route handle=" + nextHandle.toString());
            }
            handleBuf.append(nextHandle.toString());
            // The separator goes only between items, so the result never ends with '&'.
            if(iter.hasNext()) 
                handleBuf.append("&");
        }
        return handleBuf.toString();
    }

}
