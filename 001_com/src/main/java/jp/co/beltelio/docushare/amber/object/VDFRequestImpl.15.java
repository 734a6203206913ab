package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import org.jdom.Document;

/**
 * Request-scoped helpers such as cut-clipboard space checks, session attribute access,
 * label lookups and escaping.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

    private VDFLocale locale;
    private VDFContentRuleMgr crMgr;
    private VDFPreferenceImpl preferenceObj;
    VDFSpace space = null;

    /*******************************************************
     * Whether the clipboard of cut can be paste UI is shown 
     *******************************************************/
    /**
     * Whether the current space and the space of the clip files are the same 
     */
    String firstSpaceNameInCut = null;
    /**
     * A session with no current space is compared as " ", the same marker used for a cut object
     * with no space, so two space-less sides count as the same space.
     */
    private boolean sameSpaceAsCutClipboard() {
        String space = session.getDSSession().getSpace();
        if (space == null) {
            space = " " ;
        }
        return sameSpaceAsCutClipboard (space);
    }

    /**
     * Compares the given space name with the space of the object at the front of the cut
     * clipboard. The result is cached in firstSpaceNameInCut for the life of this request object,
     * so later calls only compare against the cached name and never re-read the clipboard. A
     * DSException while loading the cut object yields true.
     */
    private boolean sameSpaceAsCutClipboard(String space) {
        boolean retval = true;
		
        try {
            if (firstSpaceNameInCut != null) {
                return firstSpaceNameInCut.equals(space);
            }
	    	
            DSSession dssession = session.getDSSession();
            HttpSession httpSession = session.getHttpSession();
	    
            Queue clipboard = (Queue)httpSession.getAttribute("docushare.cutClipboardCircularQueue");
            if (clipboard != null) {
                CutQueueObject cutQueueObj = (CutQueueObject)clipboard.getQueueFront();
                if (cutQueueObj != null) {
                    // Check whether the space of cut files and place space of moving files are different.
                    DSHandle dshandle = cutQueueObj.cutHandle;
		        
                    DSObject dsobj = dssession.getObject(dshandle, new DSSelectSet(new String[] {"space"}));
                    firstSpaceNameInCut = dsobj.getSpace();
                    // A cut object with no space is stored as " " so that the cached value is
                    // non-null and can be compared with equals.
                    if (firstSpaceNameInCut == null) {
                        firstSpaceNameInCut = " ";
                    }
                }
            }

            // With no clipboard or an empty one, the caller's own space is cached, so this call
            // and later calls with the same name return true.
            if (firstSpaceNameInCut == null ) {
                firstSpaceNameInCut = space;
            }
			
            return firstSpaceNameInCut.equals(space);
        } catch (DSException e) {
        }
	
        return retval;
    }
	
    private Queue cutClipboard = null;
    /**
     * The cut clipboard is read from the HTTP session once and then kept for the life of this
     * object; a missing clipboard counts as empty.
     */
    private boolean is_cut_queue_empty() throws DSWebException, DSException {
        if (cutClipboard == null) {
            HttpSession httpSession = session.getHttpRequest().getSession(true) ;
            cutClipboard = (Queue)httpSession.getAttribute("docushare.cutClipboardCircularQueue");
        }
        return cutClipboard == null ? true : cutClipboard.queueIsEmpty();
    }
	
    /**
     * Paste into another space is offered only when something is cut and the cut items come from a
     * space other than the current one.
     */
    public boolean canPasteToSpace() throws DSWebException, DSException {
        return (!is_cut_queue_empty() && !sameSpaceAsCutClipboard());
    }
	
    /**
     * The copy clipboard is kept per space under "docushare.clipboardCircularQueue" plus the space
     * name, with nothing appended when there is no space. Paste is possible when that copy queue
     * holds items, or when cut items come from the current space.
     */
    public boolean canPaste() throws DSWebException, DSException {
        boolean isCopyQueueEmpty ;
        DSSession dssession = session.getDSSession();
        HttpSession httpSession = session.getHttpRequest().getSession(true) ;
	
        StringBuffer copyQueueName = new StringBuffer("docushare.clipboardCircularQueue");
        copyQueueName.append(dssession.getSpace() == null ? "" : dssession.getSpace());
        String copyClipboardName = copyQueueName.toString();
	    
        Queue clipboard = (Queue)httpSession.getAttribute(copyClipboardName);
        isCopyQueueEmpty = clipboard == null ? true : clipboard.queueIsEmpty();
        return (!isCopyQueueEmpty
                || (!is_cut_queue_empty() && sameSpaceAsCutClipboard()));
    }

    public String breakpoint(Map argmap) throws DSWebException {
        System.out.println("args=" + argmap);
        String s = argmap.toString(); // set breakpoint here for debugging
        return s;
    }


    public String company_brand() throws DSException  {
        return (String)session.getDSSession().getServerProperty("companyBrand");
    }

    private String previousSpace = null;
    /**
     * The first call records the given space and returns true. Later calls return true only when
     * the space equals the one first recorded; previousSpace is never updated after that, and a
     * null space after the first call yields false.
     */
    public boolean sameSpaceAsPrevious(Map argmap) {
        boolean sameSpace = false;
        String thisSpace = (String)argmap.get("space");
        if (previousSpace == null) {
            previousSpace = thisSpace;
            sameSpace = true;
        }
        else if (previousSpace != null && previousSpace.equals(thisSpace)) {
            sameSpace = true;
        }
        return sameSpace;
    }

    /**
     * Looks up the space object only when within_space() is true, and caches it. Outside a space
     * the result is null, and the lookup is tried again on the next call.
     */
    public VDFSpace space() throws DSWebException, DSException {
        if (space == null) {
            if (within_space() == true) {
                String spaceName = space_name();
                DSHandle spaceHandle = (session.getDSSession()).lookupSpace(spaceName);
                space = (VDFSpace)session.getVDFObject(spaceHandle);
            }
        }
        return space;
    }

    /**
     * Name must be non-empty; value may be null.
     */
    public void set_request_attribute(Map argmap) throws DSWebException {
        String name = (String)argmap.get("name");
        String value = (String)argmap.get("value");

        if (name == null || name.length() == 0) { 
            throw new DSWebIncompleteException(name); 
        }

        session.getWebRequest().getHttpRequest().setAttribute(name, value); 
    }

    /**
     * Falls back to "mm/dd/yyyy" when the session cannot supply the display format, whatever
     * exception it throws.
     */
    public String getDateTimeStringFormat() {
        String formatDisplayString = "mm/dd/yyyy";
        try {
            formatDisplayString = session.getDateTimeStringFormat("form.date.formatter.forDisplay");
        }catch(Exception ex) {}
        return formatDisplayString;
    }
	
    public void requestXFormsProcessor(Map argmap) throws DSWebException {
        String name = (String)argmap.get("name");
        if (name == null) {
            throw new DSWebIncompleteException(name);
        }
        session.requestXFormsProcessor(name);
    }

    public String getXFormsProcessorRequested() {
        String name = session.getXFormsProcessorRequested();
        if (name == null)  return "";
        return name;
    }

    public void setContentDisposition(Map argmap) {
        String contentDisposition = (String)argmap.get("value");
        session.setContentDisposition(contentDisposition);
    }

    public String getContentDisposition() {
        String contentDisposition = session.getContentDisposition();
        if (contentDisposition == null)  return "";
        return contentDisposition;
    }

    /**
     * When no sort is stored, "TypeAndTitle" is used and written back to the paging values
     * together with the order, so later reads find it. An empty order always falls back to
     * "ascending" in the result, but it is written back only together with a missing sort.
     */
    public VDFSimpleObject getSortOrderFromSession(Map args) {
        String application = (String)args.get("appl");
        String container = (String)args.get("container");

        String sort = (String)(session.getPagingValue(container, application, "sort", null));
        String order = (String)(session.getPagingValue(container, application, "order", null));
        if (sort == null || sort.length() == 0) {
            sort = "TypeAndTitle";
            if (order == null || order.length() == 0)
                order = "ascending";
            session.setPagingValue(container, application,"sort", sort);
            session.setPagingValue(container, application,  "order", order);
        }
        if (order == null || order.length() == 0)
            order = "ascending";
        VDFSimpleObject data = new VDFSimpleObject();
        data.put("sort", sort);
        data.put("order", order);
        return data;
    }


    /**
     * Missing attributes and attributes holding only whitespace both come back as "", so callers
     * never get null. Other values are returned untrimmed.
     */
    public String getSessionAttr(Map args) {
        javax.servlet.http.HttpSession hs = session.getHttpSession();
        String arg = (String)args.get("attr");
        String attr = (String)hs.getAttribute(arg);
        if (attr != null) {
            if (attr.trim().isEmpty() == true) {
                attr = "";
            }
        }
        else {
            attr = "";
        }
        return attr;
    }

    public String removeSessionAttr(Map args) {
        javax.servlet.http.HttpSession hs = session.getHttpSession();
        String arg = (String)args.get("attr");
        hs.removeAttribute(arg);
        return "";
    }
    
    public boolean checkCookieAcceptance() {
        return session.getWebRequest().checkCookieAcceptance();
    }

    public VDFContentRuleMgr content_rule_mgr() throws DSException, DSWebException {
        if (crMgr == null)
            crMgr = new VDFContentRuleMgrImpl(session, this);
        return crMgr;
    }

    public VDFPreference preference_obj() throws DSException, DSWebException {
        if (preferenceObj == null)
            preferenceObj = new VDFPreferenceImpl(session);
        return preferenceObj;
    }

    /**
     * Only the exact value "true" selects the advanced schema.
     */
    public Document getCkEditorSchema(Map args) {
        String advanced = (String)args.get("advanced");
        if (!advanced.isEmpty() && advanced.equals("true") ) {
            Document doc = com.cymelia.docushare.amber.util.AmberUtility.getCKEditorSchemaAdv();
            return doc;
        }
        else {
            Document doc = com.cymelia.docushare.amber.util.AmberUtility.getCKEditorSchema();
            return doc;
        }
    }

    public Document getTinyMceSchema() {
        String filename = "schema_tinymce.xml";
        Document doc = com.cymelia.docushare.amber.util.AmberUtility.getConfigFileAsDocument(filename);
        return doc;
    }

    /**
     * longPropName combines the class and the short property name; both parts are split out here.
     * On a lookup failure the short name is returned as the label.
     */
    public String propLabel(Map args) throws DSException {
        String longPropName = (String)args.get("longPropName");
        java.lang.String className = DSPropDesc.getClassNameFromPropName(longPropName);
        java.lang.String propName = DSPropDesc.getShortName(longPropName);

        DSSession dsSession = session.getDSSession();
        String label = propName;
        try {
            label = dsSession.getDSClass(className).getPropDesc(propName).getPropLabel(dsSession.getLocale());
        }
        catch (DSException e) {
            // If the prop desc can't be obtained, fall back to the short property name
            System.out.println("VDFRequestImpl.propLabel(): fail to get label for " + propName + " with locale=" + dsSession.getLocale());
        }
        return label;
    }
    
    // Maps each property name of the given class to its display label.
    public VDFSimpleObject classProplabels(Map args) throws DSException {
        String className = (String)args.get("className");

        DSSession dsSession = session.getDSSession();
        DSPropDesc[] propDescs = dsSession.getDSClass(className).getPropDescs();
        VDFSimpleObject data = new VDFSimpleObject();
        // A property whose label cannot be read is left out of the map, and the loop carries on
        // with the rest.
        for (int i=0; i<propDescs.length; i++) {
            try {
                data.put(propDescs[i].getName(), propDescs[i].getPropLabel(dsSession.getLocale()));
            }
            catch (DSException e) {
                System.out.println("VDFRequestImpl.classProplabels(): fail to get label for " + propDescs[i].getName() + " with locale=" + dsSession.getLocale());
            }
        }
        return data;
    }

    
    /**
     * linkType defaults to "containment" when it is missing or empty. Each entry holds the class
     * name and its locale label, with the class name used when the label lookup throws. The list
     * is sorted by label using the session locale's collation.
     */
    public VDFArrayList getClonesOfType(Map args) throws DSWebException, DSException {
        String typeOf = (String)args.get("typeof");
        String link = (String)args.get("linkType"); 
        String linkType = (link == null || link.length() == 0) ? "containment" : link;

        Set<String> allowedClasses = session.getClonesOfType(typeOf, linkType);

        VDFArrayList classList = new VDFArrayList();
        Locale locale = session.getDSSession().getLocale();
        for (String allowedClass : allowedClasses) {
            DSClass dsClass = (session.getDSSession()).getDSClass(allowedClass); 
            VDFSimpleObject ent = new VDFSimpleObject();
            ent.put("name", allowedClass);
            try {
                ent.put("label", dsClass.getLabel(locale));
            }
            catch (Exception e) {
                ent.put("label", allowedClass);
            }
            classList.add(ent);
        }
        Collections.sort(classList, new LabelComparator(session.getDSSession().getLocale()));
        return classList;
    }

    /**
     * Orders entries by their "label" value using a locale Collator, so the order follows the
     * locale rather than raw character codes. Entries whose labels cannot be read or compared are
     * treated as equal.
     */
    private class LabelComparator implements Comparator {
        private Collator collator;

        LabelComparator(Locale locale) {
            collator = Collator.getInstance(locale);
        }
        
        public int compare(Object o1, Object o2) {
            VDFSimpleObject e1 = (VDFSimpleObject)o1;
            VDFSimpleObject e2 = (VDFSimpleObject)o2;
            // VDFSimpleObject.get takes a map whose "key" entry names the field to read.
            HashMap key = new HashMap();
            key.put("key", "label");
            String s1 = null, s2 = null;
            try {
                s1 = (String)e1.get(key);
                s2 = (String)e2.get(key);
            } catch (VDFInvalidArgumentException e) {
                mLogger.error("I\'m getting this exception: " + e.getClass().getName() + 
                              " in the LabelComparator in VDFSession" +
                              ", with this message: " + e.getMessage());
                return 0;
            }
            try {
                return (this.collator.compare(s1, s2));
            } catch (Exception ex) { 
            }
            return 0;
        } 
    }

    /**
     * Returns "yes" only when the object's add_as_draft value is true. Any failure while reading
     * it, including a missing value, results in "no".
     */
    public String is_route_document(Map argsmap) throws VDFEvaluateException  {
        String sRoute_document = "no";
        String handle= (String)argsmap.get("handle");
        if (handle == null)
            throw new VDFInvalidArgumentException("handle", null);
        try {
            DSObject obj = (session.getDSSession()).getObject(new DSHandle(handle));
            if ((Boolean)(obj).get("add_as_draft")) {
                sRoute_document = "yes";
            }
        } 
        catch (Exception e) {
            System.out.println("VDFRequestImpl.is_route_document(): fail to get sRoute_document value for " + handle);
        }
        return sRoute_document;  
    }

    public String escape_single_quote(Map argsmap) {
        String value = (String)argsmap.get("value");
        String retVal = "";
        if (value != null) {
            // The replacement string "\\\\'" is a backslash and a quote once Java and regex
            // escaping are applied, so "it's" becomes "it\'s".
            retVal = value.replaceAll("\'", "\\\\\'");
        }
        return retVal;
    }
    
    
    public String escape_poison_chars(Map argsmap) {
        String value = (String)argsmap.get("value");
        String retVal = "";
        if (value != null) {
            // After removePoisonChars runs, each space becomes "%20", so "a b" turns into "a%20b".
            retVal = VDFObjectImpl.removePoisonChars(value).replace(" ", "%20");
        }
        return retVal;
    }
    
    public String uri_encode(Map argsmap) throws DSWebOfficeException {
        String value = (String)argsmap.get("value");
        String retVal = "";
        if (value != null) {
            retVal = session.getWebRequest().uri_encode(value);
        }
        return retVal;
    }

    
    /**
     * enable Office Integration
     */
    public boolean enableOfficeIntegration(Map argmap) throws DSWebOfficeException {
	return session.enableOfficeIntegration(argmap);
    }

}
