package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.util.MessageDB;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.SitemapImpl;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

    private DSHandle handle;
    private VDFConfig config;
    private VDFObject object;
    
    /**
     * Holds the selected breadcrumb path.
     */
    ArrayList<DSObject> thePathOfChoice = new ArrayList<DSObject>();
    
    ArrayList<ArrayList> bclist = new ArrayList<ArrayList>();
    String rootBreadcrumb = null;
        
    SitemapImpl sitemap = new SitemapImpl();
    
    private String root = null;

    /**
     * Get the breadcrumb queue from the session, creating it if needed.
     * @return the queue, or null if there is no http session
     */
    private Queue getQueue() {
        Queue theQueue = null;
        try {
            HttpSession httpSession = session.getHttpSession();
            
            if (null == httpSession) {
                return null;
            }
                
            theQueue = (Queue)httpSession.getAttribute("docushare.breadcrumbCircularQueue");
            
            if (null == theQueue) {

                // The breadcrumb queue is sized by the same setting as the history queue, with 5
                // as the default.
                int queueSize = config().getInteger("docushare.history_queue_size", 5);

                theQueue = new Queue(queueSize);
                httpSession.setAttribute("docushare.breadcrumbCircularQueue", theQueue);
            }
        } catch (Exception e)  {
            System.out.println("Error in VDFRequestImpl.getQueue with message: " + e.getMessage() + ".  In class:" + e.getClass().getName());
        }
        
        return theQueue;    
    }

    /**
     * Initialize breadcrumbs.
     *
     * @param args A map containing the configuration parameters
     * @return empty string or "error"
     */
    @Override
    public String initBreadcrumbs(Map args) throws DSException, DSWebException {
        StringBuffer output = new StringBuffer(100);

        String retval = "";

        /************************************************************************/
        /*                             get params                               */
        /************************************************************************/

        String label = (String)args.get("label");
        if (label == null) {
            label = MessageDB.get("location_label", session.getLocale());
        }

        String current = (String)args.get("current");
        if (current == null) {
            current = "";
        }
        // A current value of "Error", in any case and with spaces around it, stops the breadcrumbs
        // before anything is recorded in the history.
        if (current.trim().equalsIgnoreCase("Error")) {
            System.out.println("Breadcrumb current=" + current);
            return "error";
        }

        //home
        String home = (String)args.get("home");
        if (home == null) {
            home = config().getMessage("docushare.amber.site_navigations.home", session.getDSSession().getLocale());
        }

        String handleString = (String)args.get("handle");
        
        //init home
        if ("home".equalsIgnoreCase(handleString)) {
            updateHistoryQueue(current);
            rootBreadcrumb = "";
            return retval;
        }
        
        //NOW, init the breadcrumb listing
        if ((handleString == null || handleString.equals("Site") || handleString.trim().equals("") || handleString.indexOf("User") != -1)) {
            //no usable object handle: paint the history row
            
            if (!current.contains("filepicker")) {
                updateHistoryQueue(current);
            }
            
            String contains = config().getMessage("breadcrumb_contains", session.getDSSession().getLocale());
            String imgElement = "&#160;&#160;<img src='" + config().abs_path() + "images/small/breadsep.gif' alt='" + contains + "' title='" + contains + "'/>&#160;&#160;";
            String target = (String)args.get("target");
            
            if (target == null) {
                target = "";
            }

            paintHistoryRow(current, label, output, imgElement, target);    
            rootBreadcrumb = output.toString();
            
            return retval;
            
        }

        //default (other object)
        DSHandle h = new DSHandle(handleString);
        DSObject dsobject = null;
        // When the object cannot be fetched, the method returns with no breadcrumbs set and
        // nothing added to the history.
        try {
            dsobject = session.getDSObject(h, new DSSelectSet(new String[] {
                "title",
                "last_name",
                "first_name",
                "username",
        	"Object.isRoot", "space" }));
        } catch (DSException e) {
            return retval;
        }

        VDFObject vdfObject = session.getVDFObject(dsobject);
        
        String historyLabel = "";
        
        // The history label joins the truncated title with the current text; file picker pages
        // pass an empty current text so the filepicker marker never appears in a history label.
        if ((current != null) && (!current.contains("filepicker")))
        	historyLabel = ConfigManager.getInstance().getDSConfig().getMessage("historyQueueLabelWithObject", new Object[]{vdfObject.getTitleTruncated(),current}, session.getDSSession().getLocale());
        else			
        	historyLabel = ConfigManager.getInstance().getDSConfig().getMessage("historyQueueLabelWithObject", new Object[]{vdfObject.getTitleTruncated(),""}, session.getDSSession().getLocale());
        
        updateHistoryQueue(historyLabel);

        getBread(bclist, dsobject);
        
        // A root object gets a path of its own at the front of bclist, before the circular paths
        // are dumped and the preferred path is chosen.
        if (dsobject.getIsRoot()) {
            ArrayList<DSObject> root = new ArrayList<DSObject>();
            root.add(dsobject);
            bclist.add(0, root);
        }

        dumpCirculars(bclist);
        findPathThatMatchesHistory(bclist);
        
        return retval;
    }

	
    /**
     * Returns the rest of main starting at the last character of the first
     * occurrence of after, or main itself if after is not found.
     * @param main string to search in
     * @param after substring to search for
     * @return substring after
     */
    private String substringAfter(String main, String after) {
        int i = main.indexOf(after);
        if (i == -1)
            return main;
        // Keeps the last character of the match, so the result starts with the final character of
        // after; e.g. main "/docushare/dsweb/View" with after "/dsweb/" gives "/View", not "View".
        return main.substring(i + after.length() - 1);
    }

    /**
     * Get the URL encoded path info from the http request.
     * @return the request URI after the command base
     * @throws DSException
     */
    private String getURLEncodedPathInfo() throws DSException {
        return substringAfter(session.getHttpRequest().getRequestURI(), session.getCommandBaseIgnoreSpace());
    }
		
    /**
     * Escape for CDATA.
     * @param astring
     * @return the escaped string, or null if astring is null
     * @throws DSWebException
     */
    private String escape_cdata(String astring) throws DSWebException {
           if (astring == null)
                return null;
            
            char[] chars = astring.toCharArray();
            StringBuffer buffer = new StringBuffer(astring.length());
            
            // Only the four markup characters are replaced with numeric entities; all other
            // characters are copied as they are.
            for (int i = 0, n = chars.length; i < n; ++i) {
                if (chars[i] == '<')
                    buffer.append("&#60;");
                else if (chars[i] == '>')
                    buffer.append("&#62;");
                else if (chars[i] == '&')
                    buffer.append("&#38;");
                else if (chars[i] == '\"')
                    buffer.append("&#34;");
                else
                    buffer.append(chars[i]);
            }
            
            return buffer.toString();
    }
	
    /**
     * Adds the current request path with the passed in label to the history queue
     * @param urlLabel
     */
    private void updateHistoryQueue(String urlLabel) throws DSException {
        try {
            HttpSession httpSession = session.getHttpSession();
            
            if (null == httpSession) {
                return;
            }
            
            // QUEUE FOR HISTORY
            Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
            if (null == historyQueue) {

                int queueSize = config().getInteger("docushare.history_queue_size", 5);

                historyQueue = new Queue(queueSize);
                httpSession.setAttribute("docushare.historyCircularQueue", historyQueue);
            }
            
            String requestPathInfo;        
            // Without path info there is no page to record, so nothing is added; the queue itself
            // has already been created in the session by this point.
            if (session.getHttpRequest().getPathInfo() == null) {
                return;
            }
            requestPathInfo = getURLEncodedPathInfo();
                    
            // The leading slash comes from substringAfter, which keeps the last character of the
            // command base; it is dropped so the path is joined to the command base exactly once.
            if (requestPathInfo.startsWith("/")) {
                requestPathInfo = requestPathInfo.substring(1);
            }
            
            String pathInfo = "/" + session.getCommandBase() + requestPathInfo; 
            
            //go over all the different ways to get into the homepage
            try {
                // Home page entries get "?init=true" unless the path already ends with it, so a
                // history link reopens the page in its initial state.
                if (requestPathInfo.startsWith("Index")) {
                    pathInfo += ((pathInfo.endsWith("init=true")) ? "" : "?init=true");
                } else {
                    String[] query = requestPathInfo.split("/");
                    
                    // query[1] is read as an object handle; a value that does not parse as one
                    // throws and is ignored by the catch below, leaving pathInfo as it is.
                    if (query.length > 1) {
                        //is bulletin board or bulletin?
                        DSHandle handle = new DSHandle(query[1]);
                        String thisClass = handle.getClassName();
                        
                        if (session.getDSSession().isTypeOf(thisClass, "BulletinBoard") ||
                            session.getDSSession().isTypeOf(thisClass, "Bulletin")) {
                            pathInfo += "?init=true";
                        }
                    }
                }
            } catch (Exception e) {
                //fail quietly
            }

            // Pages whose path holds any of these words are never recorded; the check comes after
            // the init=true suffix is built but before the queue is touched.
            if (requestPathInfo.indexOf("Apply") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("Confirmation") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("Delete") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("Taxonomy") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("Add/WeblogEntry") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("Edit/WeblogEntry") != -1) {
                return;
            }
            if (requestPathInfo.indexOf("RenameResult") != -1) {
                return;
            }
            
            boolean update = false;
            
            String latest = (String)historyQueue.getQueueRear();
            
            if (latest != null) {
                // Queue entries are stored as "path\nlabel", so index 1 of the split is the label
                // that was shown for that entry.
                String[] latestArray = latest.split("\n");
                
                // When the newest entry already has the same label, it is replaced in place with
                // the current path instead of adding a second entry, so reloading one page does
                // not fill the history.
                if (latestArray != null && 
                    latestArray.length > 1 &&              
                    latestArray[1].equals(urlLabel)) {
                 
                    historyQueue.historyUpdate(pathInfo + "\n" + urlLabel);
                    
                    update = true;
                }
            }
            
            if (!update) {
                //clear the sitemap cache so we get fresh objects
                if (pathInfo.indexOf("Index") != -1) {
                    refreshSiteData();
                }
                else if (pathInfo.indexOf("MyHomePage") != -1 ||
                        (pathInfo.indexOf("HomePage") != -1 && session.getDSSession().getServer().isLicensed(74L))) {
                    //clear the sitemap cache so we get fresh objects
                    refreshPagingData();

                    // A failure in the type check is ignored, so a missing object only skips the
                    // extra sitemap refresh.
                    try {
                        if (object.dsObject().isTypeOf("BulletinBoard")) {
                            refreshSiteData();
                        }
                    } catch (Exception e) {
                    
                    }
                }

                // historyAdd reports false when the queue is full; the oldest entry is removed and
                // the add is tried once more, so the queue keeps at most
                // docushare.history_queue_size entries.
                if (!historyQueue.historyAdd(pathInfo + "\n" + urlLabel)) {
                    historyQueue.queueRemove();
                    historyQueue.historyAdd(pathInfo + "\n" + urlLabel);
                                }
            }
            
            return;
        } catch (Exception e) {
            throw new DSException(e);
        }
    }

    /**
     * Clears the cached paging and home page data of this session.
     */
    private void refreshPagingData() {
        try {
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            DSPagedObjectBean bean = (DSPagedObjectBean)dataMgr.get(session.getId(), "paged_object_bean");
            if (bean != null) {
                bean.setReload(true);
            }
            
            dataMgr.remove(session.getId(), "com.cymelia.docushare.task");
            // A null space name is treated as empty, so the cached data of the default space is
            // removed under the bare key.
            String spacename = session.getDSSession().getSpace() == null ? "" : session.getDSSession().getSpace();
            dataMgr.remove(session.getId(), "com.cymelia.docushare.associatedCollection" + spacename);
            dataMgr.remove(session.getId(), "com.cymelia.docushare.favorites" + spacename);
            dataMgr.remove(session.getId(), "com.cymelia.docushare.history");
            dataMgr.remove(session.getId(), "com.cymelia.docushare.workspacelist");
            dataMgr.remove(session.getId(), "com.cymelia.docushare.siteCollections");
            dataMgr.remove(session.getId(), "com.cymelia.docushare.onlineMeetings");
            
            SitemapImpl sitemap = new SitemapImpl();
            sitemap.reload(session.getId());
        } catch (Exception e) {
        
        }
    }

    /**
     * Removes the cached sitemap of this session.
     */
    private void refreshSiteData() {
        SitemapImpl.removeBean(session.getId());
    }

    /**
     * @see jp.co.beltelio.docushare.amber.object.VDFRequest#isBreadcrumbListEmpty()
     */
    @Override
    public boolean isBreadcrumbListEmpty() {
        // The list counts as empty only while no path was collected and no root breadcrumb was
        // set; an empty string for the root still counts as present.
        if (bclist.size() == 0 &&
            rootBreadcrumb == null) {
                
            return true;
        }

        return false;
    }

    @Override
    public String getPreferredBreadcrumbPath(Map args)
            throws DSException, DSWebException {
        
        StringBuffer output = new StringBuffer(100);

       // label
        String label = (String)args.get("label");
        if (label == null) {
            label = MessageDB.get("location_label", session.getLocale());
        }

        // current
        String current = (String)args.get("current");
        if (current == null) {
            current = "";
        }
        
        String contains =  config().getMessage("breadcrumb_contains", session.getDSSession().getLocale());
        String imgElement = "&#160;&#160;<img src='" + config().abs_path() + "images/small/breadsep.gif' alt='" + contains + "' title='" + contains + "'/>&#160;&#160;";
            
        // The chosen path takes priority over the root breadcrumb, which in turn takes priority
        // over painting the history afresh.
        if (thePathOfChoice.size() > 0) {
            String home = (String)args.get("home");
            if (home == null) {
                home = config().getMessage("docushare.amber.site_navigations.home", session.getDSSession().getLocale());
            }

            String target = (String)args.get("target");
            
            if (target == null) {
		target = "";
	    }
            
	    paintBreadcrumbRow(current, label, home, thePathOfChoice, output, 0, imgElement, target);
            
        }
        else if (rootBreadcrumb != null) {
            output.append(rootBreadcrumb);
            // The root breadcrumb is cleared once printed, so a later call in the same request
            // paints from the history instead of printing it again.
            rootBreadcrumb = null;
        } else {
            String target = (String)args.get("target");
            
            if (target == null) {
		// Unlike initBreadcrumbs, history links painted here open in the top frame by default.
		target = "_top";
	    }
            
	    paintHistoryRow(current, label, output, imgElement, target);
            
        }

        return output.toString();
    }
    
    /** 
     * Paints all breadcrumb paths in bclist.
     */
    @Override
    public String breadcrumbs(Map args) throws DSException, DSWebException {


        StringBuffer output = new StringBuffer(100);

        if (rootBreadcrumb != null) {
            output.append(rootBreadcrumb);
        }

        // Label
        String label = (String)args.get("label");
        if (label == null) {
            label = "";
        }

        // current
        String current = (String)args.get("current");
        if (current == null) {
            current = "";
        }

        // Home
        String home = (String)args.get("home");
        if (home == null) {
            home = config().getMessage("docushare.amber.site_navigations.home", session.getDSSession().getLocale());
        }
        
        String contains = config().getMessage("breadcrumb_contains", session.getDSSession().getLocale());
        String imgElement = "&#160;&#160;<img src='" + config().abs_path() + "images/small/breadsep.gif' alt='" + contains + "' title='" + contains + "'/>&#160;&#160;";
            
        int count = 0;
	//append all the paths that are in the bclist
        for (int i = 0; i < bclist.size(); i++) {
            ArrayList row = bclist.get(i);
            
            //number the rows only when there is more than one
            if (bclist.size() > 1) {
                count++;
            }

            String target = (String)args.get("target");
            if (target == null) {
		target = "";
	    }
	    //append a breadcrumb path
	    paintBreadcrumbRow(current, label, home, row, output, count, imgElement, target);
        }

        return output.toString();
    }

    /**
     * Paints a history breadcrumb row.
     * 
     * @param current
     * @param label
     * @param output
     * @param imgElement
     * @param target
     * @throws DSException
     * @throws DSWebException
     */
    private void paintHistoryRow(String current, String label, StringBuffer output, String imgElement, String target) throws DSException, DSWebException {
    
        ArrayList handleArrayList = new ArrayList();
        
        HttpSession httpSession = session.getHttpSession();
        Queue historyQueue = (Queue)httpSession.getAttribute("docushare.historyCircularQueue");
        
        if (historyQueue != null) {
            // get the queue, most recent first
            handleArrayList = historyQueue.getQueueMostRecentFirst();
        }
        
        ArrayList urls = new ArrayList();
        
        Iterator iter = handleArrayList.iterator();
        int j = 0;
        // At most three of the newest entries are taken, and the walk stops early at the first
        // home page entry, which is still included; the list is then reversed so the oldest is
        // painted first.
        while (iter.hasNext() && j < 3) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
            
            String nextURL = (String)gettingToObject.getEnclosedObject();
            
            urls.add(nextURL);
            
            if (nextURL.indexOf("HomePage") != -1) {
                break;
            }
            
            j++;
        }
        
        Collections.reverse(urls);
        
        String home = config().getMessage("docushare.amber.site_navigations.home", session.getDSSession().getLocale());

        output.append("<tr><td>");
        output.append(label);
        output.append(":&#160;</td>");
        output.append("<td>");
        if (current != null) { //home 
            if (!current.contains("filepicker")) {
                output.append("<a href='");
                output.append(session.getCommandBase());
                output.append("HomePage'>");
                output.append(home);
                output.append("</a>");
            }
        }
        
        Iterator urlIter = urls.iterator();
        j = 0;
        String urlLabel = null;
        String listingString = MessageDB.get("reportgenerator.headerfooter.listing", session.getLocale());
        String propertiesString = MessageDB.get("Properties", session.getLocale());
        while (urlIter.hasNext()) {
            String nextURL = (String)urlIter.next();

            String[] nextURLs = nextURL.split("\n");       
            String url = null;
                      
            if (nextURLs != null && nextURLs.length > 1) {
                url = nextURLs[0];
                urlLabel = nextURLs[1];

                // A home page entry in the first painted position is skipped because the home link
                // is always written before the loop; j only advances for painted entries.
                if (j == 0 && url.indexOf("HomePage") != -1) {
                    continue;
                }

                output.append(imgElement);
                //display current object's label as last breadcrumb value
                if (!urlIter.hasNext() && session.getLocale().toString().equalsIgnoreCase("th") && urlLabel != null && !urlLabel.endsWith(current)) {
                    if (!current.contains("filepicker")) {
                        output.append(current);
                        output.append("&#160;");
                    }
                    else if ("filepicker".length() < current.length()) {
                        output.append(current.substring("filepicker".length()));
                        output.append("&#160;");
                    }
                }

                // change the word order for Thai labels
                if (urlIter.hasNext() && session.getLocale().toString().equalsIgnoreCase("th") && urlLabel != null) {
                    String lastWord = urlLabel.substring(urlLabel.lastIndexOf(" ") + 1);
                    if (lastWord.equalsIgnoreCase(listingString) || lastWord.equalsIgnoreCase(propertiesString)) {
                        String stringWithoutLastWord = urlLabel.substring(0, urlLabel.lastIndexOf(" ") + 1).trim();
                        urlLabel = lastWord + (stringWithoutLastWord.isEmpty() ? "" : " " + stringWithoutLastWord);
                    }
                }

                output.append("<a href=\"");
                output.append(escape_cdata(url));
                //append the target
                String click_open = MessageDB.get("vdf_tag_click_to_open_page", session.getLocale());
                output.append("\" target=\"" + target + "\" title=\"" + click_open + "\">");
                output.append(urlLabel);
                output.append("</a>");
                j++;
            }
        }

        //display current object's label as last breadcrumb value
        if (!session.getLocale().toString().equalsIgnoreCase("th") && urlLabel != null && !urlLabel.endsWith(current)) {
            if (!current.contains("filepicker")) {
                output.append("&#160;");
                output.append(current);
            }
            else if ("filepicker".length() < current.length()) {
                output.append("&#160;");
                output.append(current.substring("filepicker".length()));
            }
        }
        output.append("</td>");


        output.append("</tr>");
    }
    
    /**
     * Paints one breadcrumb row for the objects of a path.
     * 
     * @param current
     * @param label
     * @param home
     * @param row
     * @param output
     * @param count
     * @param imgElement
     * @param target
     * @throws DSException
     * @throws DSWebException
     */
    private void paintBreadcrumbRow(String current, String label, String home, ArrayList row, StringBuffer output,  int count, String imgElement, String target) throws DSException, DSWebException {
        output.append("<tr><td>");
        output.append(label);
        // Rows are numbered only when count is above zero, which breadcrumbs sets only when there
        // is more than one path.
        if (count > 0) {
            output.append("&#160;");
            output.append(Integer.toString(count));
        }
        // The colon is left out for an empty label, which is the default in breadcrumbs.
        if (label.length() > 0) {
            output.append(":");
        }
        
        output.append("&#160;</td>");
        output.append("<td>");
        if (!current.contains("filepicker")) {
            output.append("<a href='");
            output.append(session.getCommandBase());
            output.append("HomePage'>");
            output.append(home);
            output.append("</a>");
        }
        
        output.append("");

        // The path is walked from its last element to its first, so the last element is painted
        // first and index 0 is painted last.
        for (int j = row.size() - 1; j >= 0; j--) {
            DSObject nextObject = (DSObject)row.get(j);
            
            VDFObject vdfObject = session.getVDFObject(nextObject);
            
            if (j == row.size() - 1)
                output.append(imgElement);
            
          	// Paths of six or more objects show "..." in place of the first painted element; the
          	// separator before it is still written.
          	if (j == row.size() - 1 && row.size() >= 6) {
          	    output.append("...");
          	} else {
          	    //display current object's label as last breadcrumb value
                if (j == 0 && session.getLocale().toString().equalsIgnoreCase("th") && !vdfObject.getTitle().endsWith(current) && current != null) {
                    if (!current.contains("filepicker")) {
                        output.append("");
                        output.append(current);
                        output.append("&#160;");
                    }
                    else if ("filepicker".length() < current.length()) {
                        output.append("");
                        output.append(current.substring("filepicker".length()));
                        output.append("&#160;");
                    }
                }

                output.append("<a target=\"" + target + "\" href=\"");

                DSObject dsobj = vdfObject.dsObject();
                 // Documents, versions, renditions and URLs link to their Services page; other
                 // objects link to their filepicker page or their own URL.
                 if (dsobj != null
                    && (dsobj.isTypeOf("Document") || dsobj.isTypeOf("Version")
                    || dsobj.isTypeOf("Rendition") || dsobj.isTypeOf("URL"))) {
                    
                    //documents, versions, renditions and URLs link to their Services page
                    output.append(session.getCommandBase(dsobj));
                    output.append("Services/");
                    output.append(vdfObject.handle());
                } else if (current.contains("filepicker")) {
                    String url = session.getCommandBase(vdfObject.dsObject()) + "filepicker/" + vdfObject.handle();
                    output.append(url);
                }
                else {
                    output.append(vdfObject.get_url());
                }
                
                output.append("\">");
                output.append(vdfObject.getTitleTruncated());
                output.append("</a>");
            }
            //display current object's label as last breadcrumb value
            if (j == 0 && !session.getLocale().toString().equalsIgnoreCase("th") && current != null && !vdfObject.getTitle().endsWith(current)) {
                if (!current.contains("filepicker")) {
                    output.append("&#160;");
                    output.append(current);
                    output.append("");
                }
                else if ("filepicker".length() < current.length()) {
                    output.append("&#160;");
                    output.append(current.substring("filepicker".length()));
                    output.append("");
                }
            }
            // A separator follows every element but the final one painted, so the row never ends
            // with a separator.
            if (j > 0) {
                output.append(imgElement);
            }
        }
        
        output.append("");
        output.append("</td >");

        output.append("</tr>");

    }
    
    /**
     * Appends a breadcrumb row with the home link and the given object.
     * 
     * @param output
     * @param label
     * @param home
     * @param imgElement
     * @param dsobject
     * @param current
     * @throws DSException
     * @throws DSWebException
     */
    private void appendRootBread(StringBuffer output, String label, String home, String imgElement, DSObject dsobject, String current) 
    throws DSException, DSWebException {
        output.append("<tr><td>");
        output.append(label);
        output.append(":&#160;</td>");
        output.append("<td>");
        output.append("<a href='");
        output.append(session.getCommandBase(dsobject));
        output.append("HomePage'>");
        output.append(home);
        output.append("</a>");
        
        if (dsobject != null) {
            VDFObject vdfObject = session.getVDFObject(dsobject);
            output.append(imgElement);
            output.append("<a href=\"");
            output.append(vdfObject.get_url());
            output.append("\">");
            output.append(vdfObject.getTitleTruncated());
            output.append("</a>");
        }
        
        if (current != null ) {
            if (!current.contains("filepicker")) {
                output.append("&#160;");
                output.append(current);
                output.append("");
            }
            else if ("filepicker".length() < current.length()) {
                output.append("&#160;");
                output.append(current.substring("filepicker".length()));
                output.append("");
            }
        }
        
        output.append("</td></tr>");
    }
}
