/*
 * Wraps one repository DSObject for page templates, exposing its properties, permission checks,
 * URLs, parent and link lists, ACL rows, change history and access tracking. Most accessors ask
 * the DSSession or DSObject and return VDFProperty values, VDFSimpleObject rows or VDFArrayList
 * lists of further wrappers made by session.getVDFObject. Owner, parents, ACL entries, legal
 * children and the display sequence are cached on the wrapper after first use. Candidate lists for
 * parents, owners and ACLs are kept in SessionDataManager per session and handle. Offset-based
 * display-sequence methods need displaySeq loaded first, and get_logo needs has_logo called first.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.conversion.PaperuiServer;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.util.ValidateDateUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.AclUserGroupComparator;
import jp.co.beltelio.docushare.amber.CandidateDataSet;
import jp.co.beltelio.docushare.amber.ClassComparator;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebServlet;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.LinkDataSet;
import jp.co.beltelio.docushare.amber.PropDescComparator;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserDataSet;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebPropComparator;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.attribute.VDFProperty;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;
import jp.co.beltelio.docushare.amber.object.attribute.VDFStringProperty;

public abstract class VDFObjectImpl extends VDFBaseProxyObject implements
        VDFObject
{

    /**
     * One logger shared by every wrapper instance; error paths below log through it instead of
     * rethrowing.
     */
    protected static DSLogger mLogger = DSLogger
            .getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Session used for permission checks, locale and class lookups; the constructor takes it from
     * the wrapped object when it can.
     */
    DSSession dssession;
    /**
     * The wrapped object; nearly every accessor reads through it, and its handle keys the
     * session-scoped data sets.
     */
    DSObject dsobject;
    
    /**
     * Per-wrapper configuration read for icon paths, unit messages and the new-item period.
     */
    protected VDFConfig config = null;

    static final String DELETE = "delete";
    static final int DAYSECOND = 86400;

    /**
     * super(s) must run first, because both the fallback session and the config are read from the
     * inherited session field. If the object cannot report its own session, dssession is taken
     * from the VDFSession instead.
     */
    public VDFObjectImpl(DSObject object, VDFSession s) throws DSWebException
    {
        super(s);
        dsobject = object;
        try
        {
            dssession = dsobject.getSession();
        }
        catch (Exception e)
        {
            dssession = session.getDSSession();
        }
        
        config = new VDFConfigImpl(session);
    }

    /**
     * Template lookup by name. A name that is a property of the object's class yields that
     * property wrapped as a VDFProperty, with a Document's abstract rewritten to HTML first. Any
     * other name goes to the base proxy's dispatch, so a property name is resolved as a property
     * before the base dispatch is tried.
     */
    public Object invoke(String name) throws DSWebException, DSException
    {
        DSPropDesc propDesc = dsobject.getDSClass().getPropDesc(name);
        if (propDesc != null)
        {
            Object data = dsobject.get(name);
            if (data != null && name.equals("abstract")
                    && dsobject.isTypeOf("Document"))
            {
                data = escapeAbstractProperty(data);
            }
            return VDFPropertyImpl.createInstance(propDesc, data, session);
        }

        return super.invoke(name);
    }

    public String handle()
    {
        return dsobject.getHandle().toString();
    }

    public DSHandle dsHandle()
    {
        return dsobject.getHandle();
    }

    public DSObject dsObject()
    {
        return dsobject;
    }

    public String classname() throws DSException
    {
        return dsobject.getDSClass().getName();
    }

    public String original_classname() throws DSException
    {
        return dsobject.getDSClass().getOriginalClassName();
    }
    
    /**
     * Returns the class label in the session locale. A failed lookup or a null label falls back to
     * the internal class name.
     */
    public String view_classname() throws DSException
    {
        DSClass dsclass = dsobject.getDSClass();
        String label = null;
        try {
            label = dsclass.getLabel(dssession.getLocale());
        }
        catch (Exception e) {
            label = dsclass.getName();
        }
        if (label != null) {
            return label;
        }
        return dsclass.getName();

    }
    
    /**
     * Plural label in the session locale. Any failure falls back to the singular label from
     * view_classname, which may itself fall back to the class name.
     */
    public String view_classname_plural() throws DSException {
    	try {
    		return dsobject.getDSClass().getLabelPlural(dssession.getLocale());
    	}
    	catch (Exception e) {
    		return view_classname();
    	}
    }

    public boolean canBeRecord() throws DSException {
		return dsobject.getDSClass().canBeRecord();
	}
    
    /**
     * Records-management session, fetched lazily the first time getEditPropNames needs it.
     */
    DSRMSession rmSession = null;
    
    /**
     * Cache from class name to the set of property names a records contributor may edit. It is
     * filled once per class and kept for the life of this wrapper.
     */
    Map rmEditPropNamesMap = new HashMap();
    
	/**
	 * Non-record objects always report true. For a record, the property named by the "name"
	 * argument is editable only if it is in the contributor set. When the login user lacks the
	 * contributor privilege the set is null, and every property is reported read-only. Example: a
	 * record whose class allows only "keywords" gives true for "keywords" and false for "title".
	 */
	public boolean canEditProp(Map argmap) throws DSException, DSWebException {
		boolean canEdit = true;
		if (dsobject.getIsRecord()) {
			Set rmEditPropNames = getEditPropNames();	
			
			if (rmEditPropNames == null) {
				canEdit = false;
			}
			else {
				canEdit = rmEditPropNames.contains((String) argmap.get("name"));			
			}
		}
		return canEdit;
	}
	
	/**
	 * Returns null, not an empty set, for a non-record or for a user without the contributor
	 * privilege; props(Map) and display_sequence(Map) pass that null on to the filter. The first
	 * call for a class asks the records session for its editable names and stores them. An empty
	 * set is stored when the session returns null, so later calls skip the remote query.
	 */
	private Set getEditPropNames() throws DSException, DSWebException {
			
		if (dsobject.getIsRecord() && session.loginUser().hasRMContributorPrivilege()) {
			
			if (rmSession == null) {
				rmSession = dssession.getRMSession();
			}
			
			String classname = dsobject.getHandle().getClassName();
			
			Set rmEditPropNames = (Set) rmEditPropNamesMap.get(classname);
			
			if (rmEditPropNames == null) {
				rmEditPropNames = new HashSet();			
				String[] editProps = rmSession.getEditablePropertyNames(classname);
				if (editProps != null) {
					for (int i = 0 ; i < editProps.length ; ++i) {
						rmEditPropNames.add(editProps[i]);
					}
				}
				rmEditPropNamesMap.put(classname, rmEditPropNames);
			}
			return rmEditPropNames;
		}
		else {
			return null;
		}
	}

    /**
     * Formats a date chosen by the arguments. An explicit "date" argument wins; otherwise "type"
     * selects the create date, the modified date or any property by name. The named format must
     * resolve through the session, or an invalid-argument exception is thrown before any date is
     * read. Missing dates, and properties that are not Date values, give an empty string. Example:
     * type "expire" on an object whose expire value is a String returns "".
     */
    public String date(Map argsmap) throws VDFEvaluateException, DSException
    {
        String format = (String) argsmap.get("format");
        DateFormat dateFormat = session.getDateFormat(format);
        String type = (String) argsmap.get("type");
        if (dateFormat == null)
        {
            throw new VDFInvalidArgumentException("type", type);
        }

        Date date = (Date) argsmap.get("date");
        if (date == null)
        {
            if (type == null)
                throw new VDFInvalidArgumentException("type", type);

            if (type.equals("create"))
            {
                date = dsobject.getCreateDate();
                if (date == null)
                    return "";
            }
            else if (type.equals("modified"))
            {
                date = dsobject.getModifiedDate();
                if (date == null)
                    return "";
            }
            else
            {
                Object obj = dsobject.get(type);
                if (!(obj instanceof Date))
                    return "";
                date = (Date) obj;
            }
        }
        return dateFormat.format(date);
    }

    /**
     * Owner wrapper kept after the first successful lookup, or set directly by setCachedOwner. The
     * placeholder for an unreadable owner is not cached, so the lookup is retried on the next
     * call.
     */
    protected VDFProxyObject cachedOwner = null;
    
    public VDFProxyObject owner() throws DSWebException, DSException
    {
    	if (cachedOwner != null) {
    		return cachedOwner;
    	}
    	
        DSLoginPrincipal owner = null;
        try
        {
            // Names the user properties to load along with the owner in the same request.
            DSSelectSet selectSet = new DSSelectSet(new String[] {
                    "title",
                    "last_name",
                    "first_name",
                    "username",
                    "userLevel",
                    "User.domain",
                    "modified_date",
                    "isRecord"
            });
            owner = dsobject.getOwner(selectSet);
        }
        catch (Exception ex)
        {
            // Any failure, including lack of permission, is only logged, so the method falls
            // through to the placeholder below.
            mLogger.error("I'm getting this exception: " + ex.getClass().getName() + " in the owner method in VDFObjectImpl, with this message: " + ex.getMessage());
        }
        if (owner != null)
        {
            cachedOwner = session.getVDFObject(owner);
            return cachedOwner;
        }

        // Placeholder for an owner that could not be read. It answers is_readable_properties with
        // false, like an unreadable object.
        VDFSimpleObject unknown = new VDFSimpleObject();
        unknown.put("is_readable_properties", Boolean.FALSE);
        return unknown;
    }
    
    /**
     * Lets a caller that has already fetched the owner seed the cache, so owner() skips its server
     * call.
     */
    public void setCachedOwner(DSObject owner) throws DSWebException, DSException {
    	cachedOwner = session.getVDFObject(owner);
    }
    
    /**
     * Seeds cachedACL, so securityLevel uses these entries instead of fetching them.
     */
    public void setCachedACLEntries(DSAclEntry[] aclEntries) throws DSWebException, DSException {
    	cachedACL = aclEntries;
    }

    /**
     * Wraps domain principal 1005. It is resolved through the session on every call and not
     * cached.
     */
    public VDFProxyObject content_admin() throws DSWebException, DSException
    {
        DSHandle dshandle = dssession
                .getDomainPrincipal(1005);
        return session.getVDFObject(session.getDSObject(dshandle));
    }

    /**
     * Only an authorization failure is absorbed here; other DS errors propagate. The placeholder
     * also answers getFullName with an empty string, so a name can be printed without a null
     * check.
     */
    public VDFProxyObject modified_by() throws DSWebException, DSException
    {
        DSLoginPrincipal modifiedBy = null;
        try
        {
            modifiedBy = dsobject.getModifiedBy(null);
        }
        catch (DSAuthorizationException ex)
        {
            modifiedBy = null;
        }

        if (modifiedBy != null)
        {
            return session.getVDFObject(modifiedBy);
        }
        VDFSimpleObject unknown = new VDFSimpleObject();
        unknown.put("is_readable_properties", Boolean.FALSE);
        unknown.put("getFullName", "");

        return unknown;
    }

    /**
     * Parent wrappers cached by parents() on the normal path, or built up by addCachedParent;
     * num_parents reads the size from here.
     */
    protected VDFArrayList cachedParentList = null;

    /**
     * For objects marked as coming from an external server, parents come first from the
     * archivedParents handle strings, and otherwise from objects linking here through attachment
     * or message links. Neither of those results is cached. Only when both give nothing, or the
     * object is not external, does the normal containment path run. Its result, an empty list on
     * error or on a null iterator, is cached for later calls.
     */
    public VDFArrayList parents() throws DSWebException, DSException
    {
    	if (isFromExternalServer()) {
    		String[] archivedParents = (String[]) dsobject.get("archivedParents");
    		if (archivedParents != null) {
    			List handleList = new ArrayList();
    			for (int i = 0 ; i < archivedParents.length ; ++i) {
    				handleList.add(new DSHandle(archivedParents[i]));
    			}
    			DSHandle[] dshandles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
    			DSObjectIterator iter = session.getDSSession().getObjects(dshandles, new DSSelectSet(new String[] { "title", "isRecord", "space" }));
    			return createList(iter);
    		}					
	        String[] linkTypes = {"attachment", "attach", "messageThread", "nativeMessage"};
	        DSObjectIterator iter = dsobject.getSources(linkTypes, false, DSSelectSet.NO_PROPERTIES);
			if (iter != null && iter.size() > 0) {
		    	VDFArrayList list = createList(iter);
		    	for (int i = 0 ; i < list.size() ; ++i) {
		    		VDFObject obj = (VDFObject) list.get(i);
		    		// Marks each source as external, so its own URL and parent lookups follow the
		    		// same external rules.
		    		obj.setFromExternalServer(true);
		    	}
				return list;
			}
		}
    	if (cachedParentList != null)
    		return cachedParentList;
    	
        DSObjectIterator parentIter = null;
        try {
        	parentIter = dsobject.getParents(null);
        }
        catch (DSException e) {
        	// A read failure is cached as an empty list, so the error is logged once and later
        	// calls return the empty list without retrying.
        	mLogger.error("VDFObjectImpl.parents: can't read my parents: " + dsobject.getHandle() + ", exception is " + e.getClass().getName() + " with message: " + e.getMessage());
        	cachedParentList = new VDFArrayList();
        	return cachedParentList;
        }
        if (parentIter == null)
            cachedParentList = new VDFArrayList();
        else
            cachedParentList = createList(parentIter);

        return cachedParentList;
    }

    /**
     * Appends to the cache, creating it if needed. When the cache was null, parents() afterwards
     * returns only the parents added here instead of querying the server.
     */
    public void addCachedParent(DSObject parent) throws DSWebException, DSException {
    	if (cachedParentList == null)
    		cachedParentList = new VDFArrayList();
    	
    	cachedParentList.add(session.getVDFObject(parent));
    	
    	if (mLogger.isDebugEnabled()) {
    		mLogger.debug("VDFObjectImpl.addCachedParent: adding this parent: " + parent.getHandle());
    	}
    }
    
    /**
     * Parents as held in the session-scoped LinkDataSet for the containment link type, rather than
     * the stored links that parents() reads.
     */
    public VDFArrayList modified_parents() throws DSWebException, DSException
    {
        return getModifiedLinkNodes(getParentLinkType());
    }
    
    /**
     * Resolves each handle in the data set's entries. Handles whose object can no longer be
     * fetched are dropped, so the list can be shorter than the entries array.
     */
    protected VDFArrayList getModifiedLinkNodes(String linkType) throws DSWebException, DSException {
		VDFArrayList list = new VDFArrayList();
        LinkDataSet dataset = getLinkDataSet(linkType);
        DSHandle[] entries = dataset.getEntries();
		for (int i = 0; i < entries.length; i++)
        {
			DSObject dsobj = session.getDSObject(entries[i]);
			if (dsobj != null) {
				// skip entries whose object no longer exists
				list.add(session.getVDFObject(dsobj));
			}
        }
		return list;    	
    }

    /**
     * Looks up the data set in SessionDataManager under the session id and a key built from this
     * handle and the link type, creating and storing one on first use. Because it lives in the
     * session store rather than on the wrapper, later wrappers for the same object and link type
     * in the same session get the same data set back.
     */
    protected LinkDataSet getLinkDataSet(String linkType) throws DSWebException, DSException
    {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = LinkDataSet.createKey(dsobject.getHandle(), linkType);
        String id = session.getId();
        LinkDataSet dataset = (LinkDataSet) dataMgr.get(id, key);
        if (dataset == null) {
            dataset = new LinkDataSet(dsobject, linkType);
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }

    /**
     * Page size used when no size argument is given, so a call without size returns at most 100000
     * candidates from the offset on.
     */
    static final int DEFAULT_POSSIBLES_SIZE = 100000;

    /**
     * Pages through containment candidates. Offset defaults to 0 and size to
     * DEFAULT_POSSIBLES_SIZE; non-numeric values raise VDFInvalidArgumentException through
     * getIntegerArgument.
     */
    public VDFArrayList possible_parents(Map argmap) throws DSWebException,
            DSException
    {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
        LinkDataSet dataset = getLinkDataSet(getParentLinkType());
        return createPossiblesList(dataset, offset, size);
    }
    
    /**
     * The empty map makes both paging arguments fall back to their defaults.
     */
    public VDFArrayList possible_parents() throws DSWebException, DSException
    {
        HashMap fakeArgMap = new HashMap();
        return possible_parents(fakeArgMap);
    }

    public VDFArrayList all_possible_parents(Map argmap) throws DSWebException,
            DSException
    {
        return possible_parents(argmap);
    }
    
    public VDFArrayList all_possible_parents() throws DSWebException, DSException
    {
        HashMap fakeArgMap = new HashMap();
        return all_possible_parents(fakeArgMap);
    }

    public VDFProxyObject owner_obj() throws DSWebException, DSException
    {
        return owner();
    }

    public VDFArrayList list_possible_owner() throws DSWebException, DSException
    {
        return list_possible_owner(new HashMap());
    }
    
    public VDFArrayList list_possible_owner(Map argmap) throws DSWebException, DSException
    {
        return possible_owner(argmap);
    }

    public VDFArrayList list_possible_ACL(Map argmap) throws DSWebException,
            DSException
    {
        return possible_acl(argmap);
    }
    
    public VDFArrayList list_possible_ACL() throws DSWebException, DSException
    {
        return list_possible_ACL(new HashMap());
    }

    /**
     * Counts every candidate in the data set, whatever offset or size is used to page them.
     */
    public int num_possible_parents() throws DSWebException, DSException
    {
        LinkDataSet dataset = getLinkDataSet(getParentLinkType());
        return dataset.getSizeOfPossibles();
    }

    public String parent_search_string() throws DSWebException, DSException
    {
        return getSearchString(getParentLinkType());
    }

    /**
     * Link type used by every parent-related method here; a subclass can override it to point all
     * of them at another link type.
     */
    protected String getParentLinkType()
    {
        return "containment";
    }

    /**
     * Returns the slice from offset up to offset+size of the data set's candidate handles, clamped
     * to its length. Each handle is resolved to a wrapper, and handles that no longer resolve are
     * skipped. Example: with 12 candidates, offset 10 and size 5, max is 15, clamped to 12, so
     * indices 10 and 11 are read. Offset 12 passes the guard, but the loop then runs zero times.
     */
    protected VDFArrayList createPossiblesList(CandidateDataSet dataset,
            int offset, int size) throws DSWebException, DSException
    {

        VDFArrayList list = new VDFArrayList();
        DSHandle[] possibles = dataset.getPossibles();

        if (possibles.length < offset)
        {
            // offset lies beyond the available candidates
            return list;
        }
        int max = offset + size;
        if (max > possibles.length)
        {
            max = possibles.length;
        }
        for (int i = offset; i < max; i++)
        {
            DSObject obj = session.getDSObject(possibles[i]);
            if (obj != null)
            { 
            	//we don't wish to add null objects to the list
                list.add(session.getVDFObject(obj));
            }
        }
        return list;
    }

    protected String getSearchString(String linkType) throws DSWebException,
            DSException
    {
        LinkDataSet dataset = getLinkDataSet(linkType);
        return dataset.getPossiblesSearchString();
    }

    /**
     * Uses the cached list size when there is one. Otherwise it runs parents(), which may fill the
     * cache; a DSWebException becomes 0 while a DSException still propagates.
     */
    public int num_parents() throws DSException
    {
        if (cachedParentList != null) {
        	return cachedParentList.size();
        }
        
        try 
        {
        	return parents().size();
        }
        catch (DSWebException e) 
        {
        	return 0;
        }
    }

    /**
     * Subscriptions are sorted by title through the default PropComparator.
     */
    public VDFArrayList subscriptions() throws DSWebException, DSException
    {
        DSObjectIterator iterator = dsobject.getSubscriptions(null);
        return createList(iterator);
    }

    public int num_subscriptions() throws DSException
    {
        return dsobject.getSubscriptionCount();
    }

    /**
     * Remote handles get a clickthrough URL from make_remote_url. Local ones get this object's
     * command base followed by View/ and the handle string; handle H gives base + "View/H".
     */
    public String get_url() throws DSWebException, DSException
    {
        if (handleIsRemote()) {
        	return make_remote_url();
        }
        DSHandle dsHandle = dsobject.getHandle();
        String handle = dsHandle.toString();
        return session.getCommandBase(dsobject) + "View/" + handle;
    }

    /**
     * The arguments are ignored; both overloads give the same URL.
     */
    public String get_url(Map args) throws DSWebException, DSException
    {
    	return get_url();
    }
    
    public String get_url_filepicker() throws DSWebException, DSException
    {
    	return get_url();
    }
    
    /**
     * Non-empty descriptions are passed through xss_safe_value. An authorization failure yields
     * "", and a missing description yields null.
     */
    public String get_description() throws DSException
    {
        String description = "";
    	try {
    		description = (String)dsobject.get("description");
    		
    		if (description != null && description.length() > 0) {
    			description = AmberUtility.xss_safe_value(dssession, description);
    		}
    	}
    	catch (DSAuthorizationException e) {
    	}
        return description;
    }
    
    /**
     * Remote command base built by cgi() on first use and never reset, so the server's URL info is
     * fetched once per wrapper.
     */
    private StringBuffer finalURL = null;
    
    /**
     * Local objects get the session command base directly. Remote objects get a clickthrough
     * prefix naming the remote server, followed after ?redirect= by that server's protocol, host,
     * port and command base.
     */
    public String cgi() throws DSException {
    	
    	if ( !handleIsRemote() ) {
    		return session.getCommandBase(dsobject);
    	}
    	
    	if (finalURL != null) {
    		return finalURL.toString();
    	}
    	finalURL = new StringBuffer(session.getCommandBaseIgnoreSpace());
    	finalURL.append("clickthrough/");
    	finalURL.append(dsobject.getHandle().getServerID().toString());
    	finalURL.append("?redirect=");
    	
    	StringBuffer urlCandidate = new StringBuffer();
		try {
			DSURLInfo urlInfo = DSWebServlet.getUrlInfo(dsobject.getHandle().getServerID());
			urlCandidate.append(urlInfo.getProtocol());
			urlCandidate.append("://");
			urlCandidate.append(urlInfo.getServerName());
			urlCandidate.append(":");
			if (urlInfo.getPort() == 80 && urlInfo.getProtocol().equalsIgnoreCase("https")) {
				urlCandidate.append(443);
			}
			else {
				urlCandidate.append(urlInfo.getPort());
			}
			urlCandidate.append(urlInfo.getCommandBase());
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot get 'URL info' for site "+dsobject.getHandle().getServerID()+" working on handle " + dsobject.getHandle().toString(), e);
		}
    	
		finalURL.append(urlCandidate.toString());
		return finalURL.toString();		
    }
    
    /**
     * Objects flagged as coming from an external server are never remote. Otherwise the handle is
     * remote when it carries a server ID different from the local server's; a handle without a
     * server ID counts as local.
     */
    public boolean handleIsRemote() throws DSException {
    	if (isFromExternalServer()) {
    		return false;
    	}
    	DSServerID localId = session.getDSSession().getServer().getID();
    	DSServerID remoteId = dsobject.getHandle().getServerID();
    	return remoteId != null && !remoteId.equals(localId);
    }
    
    private String remote_url = null;
    
    public String make_remote_url() throws DSException {    	
    	return make_remote_url(null);
    }
    
    /**
     * Builds the clickthrough URL in this order: the local command base ignoring space,
     * "clickthrough/", the remote server ID, "?redirect=", and the second element of the array
     * that the remote server's URL info returns for this handle. When commands is non-null, that
     * array is computed with those commands.
     */
    public String make_remote_url(Map commands) throws DSException {
    	if (remote_url != null) return remote_url;
    	
    	StringBuffer finalURL = new StringBuffer(session.getCommandBaseIgnoreSpace());
    	finalURL.append("clickthrough/");
    	finalURL.append(dsobject.getHandle().getServerID().toString());
    	finalURL.append("?redirect=");
    	
    	String urlCandidate =null;
		try {
			if (commands==null)
				urlCandidate = DSWebServlet.getUrlInfo (dsobject.getHandle().getServerID()).getURLInfo (dsobject.getHandle())[1];
			else
				urlCandidate = DSWebServlet.getUrlInfo (dsobject.getHandle().getServerID()).getURLInfo (dsobject.getHandle(),commands)[1];
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot get 'URL info' for site "+dsobject.getHandle().getServerID()+" working on handle " + dsobject.getHandle().toString(), e);
		}
    	
		finalURL.append(urlCandidate);
		return finalURL.toString();		
    }
    
	/**
	 * Replaces each character in the configured file escape set with '_'; null input gives "".
	 * Example: with escape chars "?*", "a?b*c" becomes "a_b_c".
	 */
	public static String removePoisonChars(String fileName) {
		if (null == fileName) return "";
		DSConfig config = ConfigManager.getInstance().getDSConfig();
		String escapeChars = config.getFileEscapeChars();
		String s = fileName;
		for (int i = 0 ; i < escapeChars.length() ; ++i) {
			s =  s.replace(escapeChars.charAt(i), '_');
		}
		
		return s;
	}
	
	/**
	 * Character replacement runs before URL encoding, so a replaced character appears as '_'
	 * rather than as a percent escape, and spaces become '+'. Every JVM must support UTF-8, so the
	 * catch only wraps a case that cannot occur.
	 */
	protected String escapeIt(String fileName) {
		String s = removePoisonChars(fileName);
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException ue) {
			throw new RuntimeException("Can't happen", ue);
		}
	}

	// Replaces every '/' in the file name with '_'
	protected String fixSlashInFileName(String fileName) {
		if (fileName == null) { return null; }
		if (fileName.indexOf("/") == -1) { return fileName; }
		String workingFileName = fileName;
		do
		{
			// Each pass replaces the first remaining slash, so "a/b/c" becomes "a_b/c" and then
			// "a_b_c".
			int indexOfSlash = workingFileName.indexOf("/");
			workingFileName = workingFileName.substring(0, indexOfSlash) + "_" + workingFileName.substring(indexOfSlash+1);
		} while (workingFileName.indexOf("/") != -1);
		return workingFileName;
		
	}
	
	private String prefixStrCache = null; 

	// Looks up the prefix for remote handles; for local handles the last looked-up prefix is returned.
	String prefixStr=null;
	protected String getSitePrefix(DSHandle dsHandle) throws DSException {
		
		DSServerID remoteId = dsHandle.getServerID();
		DSServerID localId = session.getDSSession().getServer().getID();
		if (remoteId !=null && !remoteId.equals(localId))
		{
	   		try {
	   			DSServerID docServerId = dsHandle.getServerID();
	   			DSURLInfo urlInfo = DSWebServlet.getUrlInfo(docServerId);
	   			prefixStr = urlInfo.getPrefix();
	   		} catch (RemoteException e) {
	   			System.out.println("Couldn't look up the remote site because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage()); 
	   		}
	  	}
		return prefixStr;
	}
    
    /**
     * Tries the class name first and then the original class name. Returns "" rather than null
     * when neither has a configured icon.
     */
    public String icon() throws DSWebException, DSException
    {
        DSClass dsclass = dsobject.getDSClass();
        String iconPath = config.getClassIconPath(dsclass.getName());
        
        if (iconPath == null) {
            iconPath = config.getClassIconPath(dsclass.getOriginalClassName());
        }
        
        if (iconPath != null) {
        	return iconPath;
        }
        
        return "";
    }
    
    /**
     * Same lookup order as icon, using the large icon settings.
     */
    public String large_icon() throws DSWebException, DSException
    {
        DSClass dsclass = dsobject.getDSClass();
        String iconPath = config.getLargeClassIconPath(dsclass.getName());
        
        if (iconPath == null) {
            iconPath = config.getLargeClassIconPath(dsclass.getOriginalClassName());
        }

        if (iconPath != null) {
        	return iconPath;
        }
        
        return "";
    }
    
    /**
     * Each permission check here passes a one-element array to the session's bulk check for this
     * object.
     */
    public boolean is_searchable() throws DSException
    {
        return dssession.canSearch(new DSObject[]{getDSObject()});
    }
    
    public boolean is_readable_content() throws DSException
    {
    	return dssession.canReadLinked(new DSObject[]{getDSObject()});
    }
    
    public boolean is_readable_properties() throws DSException
    {
        return dssession.canReadObject(new DSObject[]{getDSObject()});
    }

    public boolean is_readable_history() throws DSException
    {
        return dssession.canReadHistory(new DSObject[]{getDSObject()});
    }

    /**
     * Records count as read-only here whatever their ACL says; the *_ignore_record variants below
     * skip this rule.
     */
    public boolean is_writable_content() throws DSException
    {
        if (dsobject.getIsRecord()) {
            return false;
        }
    	
        return dssession.canWriteLinked(new DSObject[]{getDSObject()});
    }
    
    public boolean is_writable_properties() throws DSException
    {
    	if (dsobject.getIsRecord()) {
    		return false;
    	}
    	
        return dssession.canWriteObject(new DSObject[]{getDSObject()});
    }

    
    /**
     * Like is_writable_content, but does not treat records as read-only.
     */
    public boolean is_writable_content_ignore_record() throws DSException 
    {
		return dssession.canWriteLinked(new DSObject[]{getDSObject()});    	 
    }
    
    /**
     * Like is_writable_properties, but does not treat records as read-only.
     */
    public boolean is_writable_properties_ignore_record() throws DSException 
    {
	    return dssession.canWriteObject(new DSObject[]{getDSObject()});
    }


    /**
     * Records cannot be managed through this check; is_managable_ignore_record asks about the
     * record-declare feature instead.
     */
    public boolean is_managable() throws DSException
    {
    	if (dsobject.getIsRecord()) {
    		return false;
    	}
    	
        return dssession.canManage(new DSObject[]{getDSObject()});
    }
    
    /**
     * Checks the record declaration privilege instead of the manage permission.
     */
    public boolean is_managable_ignore_record() throws DSException
    {
        // canDo returns a string, and only the exact value "yes" counts as allowed.
        return dssession.canDo("com.cymelia.docushare.rmDeclare", getDSObject()).equals("yes");
    }


    public boolean is_reducible()
    {
        return false;
    }

    /**
     * Counts the distinct Document-typed classes that can be placed in this object through any of
     * its container source link types. The HashSet stops a class reachable through two link types
     * from being counted twice. Example: link types A and B that both allow Document, with B also
     * allowing a non-Document class, give 1.
     */
    public int legal_document_class_count() throws DSException
    {
        // Null link-type or class arrays from the session are treated as empty, so the count is 0
        // rather than an error.
        String[] isSourceFor = dssession.getContainerSourceLinkTypes(dsobject.getDSClass().getName(), 2);
        if (isSourceFor == null)
        	isSourceFor = new String[0];
        
        HashSet<String> childClassnames = new HashSet<String>();
        for (int i = 0; i < isSourceFor.length; i++) {
        	String[] legalChildClassnames = dssession.getLegalDestinationClasses(isSourceFor[i], 3);
            if (legalChildClassnames == null)
            	legalChildClassnames = new String[0];
            for (int j = 0; j < legalChildClassnames.length; j++) {
            	String classname = legalChildClassnames[j];
            	if (dssession.isTypeOf(classname, "Document")) {
            		childClassnames.add(classname);
            	}
            }
        }
        return childClassnames.size();
    }
    
    /**
     * Cached sorted result of legal_children; canIAdd reuses it.
     */
    private VDFArrayList legalChildrenList = null;
    
    /**
     * Collects every class that may be a child through any container source link type, not only
     * documents, and turns each into a name/label row. A failed label lookup uses the class name
     * as the label. The list is sorted by label with the session locale's collator and kept for
     * the life of the wrapper.
     */
    public VDFArrayList legal_children() throws DSException
    {
        if (legalChildrenList != null) {
        	return legalChildrenList;
        }
        
        legalChildrenList = new VDFArrayList();
        
        Locale locale = dssession.getLocale();
        String[] isSourceFor = dssession.getContainerSourceLinkTypes(dsobject.getDSClass().getName(), 2);
        if (isSourceFor == null)
        	isSourceFor = new String[0];
        
        HashSet<String> childClassnames = new HashSet<String>();
        for (int i = 0; i < isSourceFor.length; i++) {
        	String[] legalChildClassnames = dssession.getLegalDestinationClasses(isSourceFor[i], 3);
            if (legalChildClassnames == null)
            	legalChildClassnames = new String[0];
            for (int j = 0; j < legalChildClassnames.length; j++) {
            	childClassnames.add(legalChildClassnames[j]);
            }
        }
    	
       	Iterator it = childClassnames.iterator();
        while (it.hasNext()) {
            String className = (String)it.next();
        	DSClass dsClass = dssession.getDSClass(className);
            VDFSimpleObject ent = new VDFSimpleObject();
            ent.put("name", className);
        	try {
        		ent.put("label", dsClass.getLabel(locale));
        	}
        	catch (Exception e) {
        		ent.put("label", className);
        	}
        	legalChildrenList.add(ent);
        }
        Collections.sort(legalChildrenList,new SimpleObjectComparator(dssession.getLocale()));
        return legalChildrenList;
    }
    
    /**
     * Same class-name collection as legal_children, but without labels, unsorted and rebuilt on
     * every call.
     */
    public Set<String> legalChildrenSet() throws DSException {
        String[] isSourceFor = dssession.getContainerSourceLinkTypes(dsobject.getDSClass().getName(), 2);
        if (isSourceFor == null)
        	isSourceFor = new String[0];
        
        HashSet<String> childClassnames = new HashSet<String>();
        for (int i = 0; i < isSourceFor.length; i++) {
        	String[] legalChildClassnames = dssession.getLegalDestinationClasses(isSourceFor[i], 3);
            if (legalChildClassnames == null)
            	legalChildClassnames = new String[0];
            for (int j = 0; j < legalChildClassnames.length; j++) {
            	childClassnames.add(legalChildClassnames[j]);
            }
        }
        return childClassnames;
    }
    
    /**
     * Builds legal_children on first use; true when at least one child class is allowed.
     */
    public boolean canIAdd() throws DSWebException, DSException {
    	if (legalChildrenList == null) legal_children();
    	if (legalChildrenList != null && legalChildrenList.size() != 0 ) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    protected boolean isFavorite = false;
    /**
     * Method setIsFavorite.
     * This means that the object that is the subject of this proxy is already in favorites or 
     * is actually the favorite folder. So don't display the Add To Favorites menu item.
     */
    public void setIsFavorite() {
    	isFavorite = true;
    }
    
    /**
     * Method isAlreadyFavorite.
     * See setIsFavorite()
     * @return boolean
     */
    public boolean isAlreadyFavorite() {
    	return isFavorite;
    }
    
    /**
     * Orders name/label rows by their "label" value with a locale Collator. A failed lookup or a
     * comparison error, such as a null label, makes the pair equal instead of aborting the sort.
     */
    public class SimpleObjectComparator implements Comparator
    {
    
        private Collator collator;
        
        SimpleObjectComparator(Locale locale)
        {
            collator = Collator.getInstance(locale);
        }
    
        public int compare(Object o1, Object o2)
        {
            
           VDFSimpleObject e1 = (VDFSimpleObject)o1;
           VDFSimpleObject e2 = (VDFSimpleObject)o2;
           
           // VDFSimpleObject.get is called with an argument map whose "key" entry names the value
           // to read.
           HashMap keyMap = new HashMap();
           keyMap.put("key","label");
           String s1 = null;
           String s2 = null;
           try {
               s1 = (String)e1.get(keyMap);
               s2 = (String)e2.get(keyMap);
           }
           catch (VDFInvalidArgumentException e) {
        	   mLogger.error("I'm getting this exception: " + e.getClass().getName() + " in the SimpleObjectComparator in VDFObjectImpl, with this message: " + e.getMessage());
        	   return 0;
           }
           
           try {
               return collator.compare(s1, s2);
           }
           catch (Exception ex)
           {         
               return 0;
           }
        }
    
    }
    
    /**
     * True when the class is the source side of at least one container link type; null and empty
     * arrays both give false.
     */
    public boolean is_container() throws DSException
    {
    	String[] sourceLinks = dsobject.getDSClass().getContainerSourceFor();
    	return (sourceLinks != null && sourceLinks.length != 0);
    }

    /**
     * Builds one row per ACL entry, holding the principal wrapper and one Boolean per permission,
     * from the session's AclDataSet rather than directly from the server. The owner and domain
     * principal 1005 are left out, as are removed entries and principals the batch fetch did not
     * return. Rows are sorted with AclUserGroupComparator in the session locale.
     */
    public VDFArrayList acl() throws DSWebException, DSException
    {
        VDFArrayList list = new VDFArrayList();
        AclDataSet dataset = getAclDataSet();
        AclDataSet.AclEntry[] entries = dataset.getAclEntries();

        List handleList = new ArrayList();
        for (int j = 0; j < entries.length; j++) {
        	handleList.add(entries[j].principal);
        }
        String ownerHandle = ((VDFObject)owner()).handle();
        DSHandle[] handles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
        // All principals are fetched in one batch, with the properties that the rows and the
        // comparator read.
        DSSelectSet selectSet = new DSSelectSet(new String[] { "first_name", "last_name", "username", "userLevel", "User.domain", "Group.domain", "title", "modified_date", "isRecord" });
        DSObjectIterator objIter = session.getDSObjects(handles, selectSet);
        
        // Map from handle to fetched object, so each entry finds its principal without another
        // server call.
        Map aclMap = new HashMap();
        while (objIter.hasNext()) {
        	DSObject obj = objIter.nextObject();
        	aclMap.put(obj.getHandle(), obj);
        }
        
        for (int i = 0; i < entries.length; i++)
        {
            // The owner check compares external-form strings, while the 1005 check compares
            // handles.
            if (ownerHandle.equals(entries[i].principal.toExternalForm()) || dssession.getDomainPrincipal(1005).equals(entries[i].principal)) {
                continue;
            }
            DSObject dsobj = (DSObject) aclMap.get(entries[i].principal);
            
            if (dsobj != null && !entries[i].isRemoved())
            {
                VDFSimpleObject obj = new VDFSimpleObject();
                obj.put("object", session.getVDFObject(dsobj));
                obj.put("is_searcher",
                        entries[i].hasSearchPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put("is_manager",
                        entries[i].hasManagePermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put("is_content_reader",
                        entries[i].hasReadContentPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put(
                        "is_properties_reader",
                        entries[i].hasReadPropertiesPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put("is_history_reader",
                        entries[i].hasReadHistoryPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put("is_content_writer",
                        entries[i].hasWriteContentPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put(
                        "is_properties_writer",
                        entries[i].hasWritePropertiesPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                list.add(obj);
            }
        }
        Collections.sort(list, new AclUserGroupComparator(
                dssession.getLocale()));
        return list;
    }

    /**
     * Unlike acl(), keeps the owner, removed and new entries, and adds a changed flag for each
     * permission plus is_new and is_removed, so each row shows both the value and whether it
     * changed. Principals are fetched one at a time, and those that no longer resolve are dropped.
     */
    public VDFArrayList modified_acl() throws DSWebException, DSException
    {
        VDFArrayList list = new VDFArrayList();
        AclDataSet dataset = getAclDataSet();
        AclDataSet.AclEntry[] entries = dataset.getAclEntries();
        for (int i = 0; i < entries.length; i++)
        {
            DSObject dsobj = session.getDSObject(entries[i].principal);
            if (dsobj != null)
            {
                VDFSimpleObject obj = new VDFSimpleObject();
                obj.put("object", session.getVDFObject(dsobj));
                obj.put("is_searcher",
                        entries[i].hasSearchPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put(
                        "is_changed_search",
                        entries[i].isSearchPermissionChanged() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj.put("is_content_reader",
                        entries[i].hasReadContentPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_read_content",
                                entries[i].isReadContentPermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_properties_reader",
                        entries[i].hasReadPropertiesPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_read_properties",
                                entries[i].isReadPropertiesPermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_history_reader",
                        entries[i].hasReadHistoryPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_read_history",
                                entries[i].isReadHistoryPermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_content_writer",
                        entries[i].hasWriteContentPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_write_content",
                                entries[i].isWriteContentPermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_properties_writer",
                        entries[i].hasWritePropertiesPermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_write_properties",
                                entries[i].isWritePropertiesPermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_manager",
                        entries[i].hasManagePermission() ? Boolean.TRUE
                                : Boolean.FALSE);
                obj
                        .put(
                                "is_changed_manage",
                                entries[i].isManagePermissionChanged() ? Boolean.TRUE
                                        : Boolean.FALSE);
                obj.put("is_new", entries[i].isNew ? Boolean.TRUE
                        : Boolean.FALSE);
                obj.put("is_removed", entries[i].isRemoved() ? Boolean.TRUE
                        : Boolean.FALSE);

                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Pages through ACL candidates with the same offset and size defaults as possible_parents.
     */
    public VDFArrayList possible_acl(Map argmap) throws DSWebException,
            DSException
    {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
        AclDataSet dataset = getAclDataSet();
        return createPossiblesList(dataset, offset, size);
    }

    public int num_possible_acl() throws DSWebException, DSException
    {
        AclDataSet dataset = getAclDataSet();
        return dataset.getSizeOfPossibles();
    }

    public String acl_search_string() throws DSWebException, DSException
    {
        AclDataSet dataset = getAclDataSet();
        return dataset.getPossiblesSearchString();
    }

    /**
     * Same session-store pattern as getLinkDataSet, keyed by the handle alone. acl(),
     * modified_acl() and the possible_acl methods all share this one data set until
     * removeAclDataSet drops it.
     */
    protected AclDataSet getAclDataSet() throws DSWebException, DSException
    {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = AclDataSet.createKey(dsobject.getHandle());
        String id = session.getId();
        AclDataSet dataset = (AclDataSet) dataMgr.get(id, key);
        if (dataset == null) {
            dataset = new AclDataSet(dsobject);
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }

    /**
     * Drops the session's ACL data set, so the next getAclDataSet builds a fresh one from the
     * object. Does nothing when none is stored.
     */
    public void removeAclDataSet() throws DSWebException, DSException
    {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = AclDataSet.createKey(dsobject.getHandle());
        String id = session.getId();
        AclDataSet dataset = (AclDataSet) dataMgr.get(id, key);
        if (dataset != null)
            dataMgr.remove(id, key);
    }

    /**
     * A new period of 0 turns the marker off. Periods above 14 are treated as one calendar month,
     * and others as that many days. Example: with period 7, an object modified 3 days ago gives
     * true and one modified 10 days ago gives false; period 30 compares against one month ago.
     */
    public boolean is_new() throws DSException
    {
        int newPeriod = config.getNewPeriod();
        if (newPeriod == 0) 
            return false;
        
        Date date = dsobject.getModifiedDate();
        Calendar cal = Calendar.getInstance();
        if (newPeriod > 14)
            cal.add(Calendar.MONTH, -1);
        else
            cal.add(Calendar.DATE, -1 * newPeriod);

        return date.after(cal.getTime());
    }

    public boolean is_deleted()
    {
        return false;
    }

    /**
     * Requires a name argument. The descriptor lookup may find nothing for an unknown name, and
     * the result is passed as it is to VDFPropertyImpl.createInstance.
     */
    public VDFProperty prop(Map argmap) throws DSWebException, DSException
    {
        String name = (String) argmap.get("name");
        if (name == null)
            throw new VDFInvalidArgumentException("name", null);

        Object value = dsobject.get(name);
        DSPropDesc propDesc = dsobject.getDSClass().getPropDesc(name);
        if (value != null && name.equals("abstract") && dsobject.isTypeOf("Document")) {
        	value = escapeAbstractProperty(value);
        }
        
		return VDFPropertyImpl.createInstance(propDesc, value, session);
    }

    /**
     * All class properties, sorted and wrapped by createPropertyList.
     */
    public VDFArrayList props() throws DSWebException, DSException
    {
        return createPropertyList(dsobject.getDSClass().getPropDescs());
    }

    /**
     * Property list narrowed by VDFObjectMgrImpl.getFilteredPropDescs using the arguments and, for
     * records, the contributor-editable names.
     */
    public VDFArrayList props(Map argmap) throws DSWebException, DSException
    {
        return createPropertyList(VDFObjectMgrImpl.getFilteredPropDescs(session, dsobject.getDSClass(), getEditPropNames(), argmap));
    }
    
    
    /**
     * Returns the title made safe for HTML output.
     */
    public String getTitle() throws DSException
    {
    	String title = AmberUtility.xss_safe_value(dssession, dsobject.getTitle());
    	return title;
    }
    
    public String getTitleTruncated() throws DSException
    {
       	return getTitleTruncated(new HashMap());
    }
    
    /**
     * The limit defaults to 50 and must parse as an int, or a NumberFormatException propagates.
     * Example: a 60-character title with limit 50 becomes its first 50 characters plus "...", 53
     * in all, before untagify; a title of exactly 50 is kept whole.
     */
    public String getTitleTruncated(Map argmap) throws DSException
    {

        String limitStr = (String)argmap.get("limit");
        if (limitStr == null)
        {
            limitStr = "50";
        }
        
        int limit = Integer.parseInt(limitStr);
        
        String title = dsobject.getTitle();
        if (title.length() <= limit)     	
        { 
        	return AmberUtility.untagify(title);
        }
        
        title = title.substring(0,limit) + "...";
        
        return AmberUtility.untagify(title);
    }
    
    public String getTitleRaw() throws DSException 
    {
    	return dsobject.getTitle();
    }

    /**
     * Sorts the passed array in place with PropDescComparator, so the caller's array order
     * changes. It then reads each property value and wraps it, rewriting a Document's abstract to
     * HTML.
     */
    public VDFArrayList createPropertyList(DSPropDesc[] propDescs)
            throws DSWebException, DSException
    {
        Arrays.sort(propDescs, new PropDescComparator(dssession, dssession.getLocale()));
        VDFArrayList list = new VDFArrayList();
        for (int i = 0; i < propDescs.length; i++)
        {
            String name = propDescs[i].getName();
            Object value = dsobject.get(name);
            if (name.equals("abstract") && dsobject.isTypeOf("Document")) {
                value = escapeAbstractProperty(value);
            }
            list.add(VDFPropertyImpl.createInstance(propDescs[i], value, session));
        }
        return list;
    }

    DSSession getDSSession()
    {
        return dssession;
    }

    public DSObject getDSObject()
    {
        return dsobject;
    }

    /**
     * Same string as handle().
     */
    public String toExternalForm()
    {
        return dsobject.getHandle().toString();
    }

    /**
     * Returns 0.
     */
    public int num_children() throws DSException
    {
        return 0;
    }

    /**
     * Pages through owner candidates held in the session's UserDataSet, with the usual offset and
     * size defaults.
     */
    public VDFArrayList possible_owner(Map argmap) throws DSWebException,
            DSException
    {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
        UserDataSet dataset = getUserDataSet();
        return createPossiblesList(dataset, offset, size);
    }

    public int num_possible_owner() throws DSWebException, DSException
    {
        UserDataSet dataset = getUserDataSet();
        return dataset.getSizeOfPossibles();
    }

    public String owner_search_string() throws DSWebException, DSException
    {
        UserDataSet dataset = getUserDataSet();
        return dataset.getPossiblesSearchString();
    }

    /**
     * Same session-store pattern as getAclDataSet, using the UserDataSet key for this handle.
     */
    protected UserDataSet getUserDataSet() throws DSWebException, DSException
    {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = UserDataSet.createKey(dsobject.getHandle());
        String id = session.getId();
        UserDataSet dataset = (UserDataSet) dataMgr.get(id, key);
        if (dataset == null)
        {
            dataset = new UserDataSet(dsobject);
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }

    
    /**
     * Returns 0 at this level; size_string formats whatever this returns.
     */
    public long size() throws VDFEvaluateException, DSException {
        return 0;
    }
  
    /**
     * Returns the size, rounded and with a unit for documents.
     */
    public String size_string() throws DSWebException, DSException
    {
        long theSize = size();
        if (dsobject.isTypeOf("Document")) {
        if ( theSize >= 1048576L) { 
            
            // Rounds to the nearest unit by adding half a unit before dividing. 1572864 bytes
            // gives (1572864+524288)/1048576 = 2 with the mb message; 1500 bytes gives
            // (1500+512)/1024 = 1 with the kb message; values under 1024 keep the byte count.
            // Non-documents get the bare number.
            return Long.toString((theSize + 524288L)/1048576L) + " " + config.getMessage("mb",dssession.getLocale());
                    
        } else if ( theSize >= 1024L ) {
            
            return Long.toString((theSize + 512L)/1024L) + " " + config.getMessage("kb",dssession.getLocale());
            
        } else {
            
            return Long.toString(theSize) + " " + config.getMessage("byte",dssession.getLocale());
            
        } } else { return Long.toString(theSize); }  
    }
    

    /**
     * Reads a string argument. An absent one gives the default, and a non-numeric value such as
     * "abc" raises VDFInvalidArgumentException naming the argument.
     */
    protected int getIntegerArgument(String name, Map argmap, int defaultValue)
            throws VDFInvalidArgumentException
    {
        String valueStr = (String) argmap.get(name);
        if (valueStr != null)
        {
            try
            {
                return Integer.parseInt(valueStr);
            }
            catch (NumberFormatException e)
            {
                throw new VDFInvalidArgumentException(name, valueStr);
            }
        }

        return defaultValue;
    }

    /*
     * convenience method returns the appropriate menu Comparator object
     */
    Comparator getComparator(String sortBy) throws DSWebException, DSException
    {
        // An empty or missing sortBy gives the title comparator. owner, modified_by and locked_by
        // compare the first destination on the matching link type by title, and size uses
        // SizeComparator. Any other value is taken as a property name.
        if (sortBy == null || sortBy.length() <= 0)
        {
            return PropComparator.getDefaultInstance(dssession.getLocale());
        }
        if (sortBy.equals("owner"))
        {
            return new LinkDestComparator("owner", PropComparator
                    .getDefaultInstance(dssession.getLocale()));
        }

        if (sortBy.equals("modified_by"))
        {
            return new LinkDestComparator("modifiedBy", PropComparator
                    .getDefaultInstance(dssession.getLocale()));
        }
        if (sortBy.equals("locked_by"))
        {
            return new LinkDestComparator("lockedBy", PropComparator
                    .getDefaultInstance(dssession.getLocale()));
        }
        if (sortBy.equals("size"))
        {
            return SizeComparator.getInstance();
        }

        return new PropComparator(sortBy);
    }

    /**
     * Wraps each object from the iterator after sorting by title.
     */
    VDFArrayList createList(DSObjectIterator iter) throws DSWebException,
            DSException
    {
        return createList(session, iter);
    }

    VDFArrayList createList(DSObjectIterator iter, Comparator comparator)
            throws DSWebException, DSException
    {
        return createList(iter, null, comparator, session);
    }

    /**
     * Drops any object whose handle equals excluding, after sorting.
     */
    VDFArrayList createList(DSObjectIterator iter, Comparator comparator, DSHandle excluding)
    		throws DSWebException, DSException {
    	DSObject[] objects = getSortedObjectArray(iter, null, comparator, session);
    	
    	VDFArrayList list = new VDFArrayList();
    	for (int i = 0; i < objects.length; i++) {
    		if (!objects[i].getHandle().equals(excluding)) {
    			list.add(session.getVDFObject(objects[i]));
    		}
    	}
    	
    	return list;
    }

    /**
     * Same with several excluded handles; each object is checked against all of them.
     */
    VDFArrayList createList(DSObjectIterator iter, Comparator comparator, DSHandle[] excluding)
    		throws DSWebException, DSException {
    	DSObject[] objects = getSortedObjectArray(iter, null, comparator, session);
    	
    	VDFArrayList list = new VDFArrayList();
    	for (int i = 0; i < objects.length; i++) {
    		boolean isExcluded = false;
    		for (int j = 0 ; j < excluding.length; j++) {
    			if (objects[i].getHandle().equals(excluding[j]))
    				isExcluded = true;
    		}
    		
    		if ( !isExcluded) {
    			list.add(session.getVDFObject(objects[i]));
    		}
    	}
    	
    	return list;
    }

    static VDFArrayList createList(VDFSession session, DSObjectIterator iter) throws DSWebException, DSException
    {
        return createList(
        		iter, 
        		null, 
        		PropComparator.getDefaultInstance(session.getDSSession().getLocale()),
        		session);
    }

    /**
     * Filters by the '+'-separated class list in typeArg, where null keeps all, then sorts with
     * comparator and wraps each object.
     */
    static VDFArrayList createList(DSObjectIterator iter, String typeArg,
            Comparator comparator, VDFSession session) throws DSWebException,
            DSException
    {
        DSObject[] objects = getSortedObjectArray(iter, typeArg, comparator,
                session);
        VDFArrayList list = new VDFArrayList();
        for (int i = 0; i < objects.length; i++)
        {
            list.add(session.getVDFObject(objects[i]));
        }
        return list;
    }

    /**
     * Sorts the full result, closes the iterator, then wraps only the indices from offset up to
     * the smaller of offset+size and the array length. Example: 8 objects, offset 5 and size 10
     * wrap indices 5 to 7; offset 9 wraps none.
     */
    static VDFArrayList createList(DSObjectIterator iter, String typeArg,
            Comparator comparator, int offset, int size, VDFSession session)
            throws DSWebException, DSException
    {
        DSObject[] objects = getSortedObjectArray(iter, typeArg, comparator,
                session);
        iter.close();
        VDFArrayList list = new VDFArrayList();
        int n = Math.min(offset + size, objects.length);
        for (int i = offset; i < n; i++)
        {
            list.add(session.getVDFObject(objects[i]));
        }
        return list;
    }

    /*
     * Filters the objects by class (typeArg is a '+'-separated list) and sorts them
     */
    static DSObject[] getSortedObjectArray(DSObjectIterator iter,
            String typeArg, Comparator comparator, VDFSession session)
            throws DSWebException, DSException
    {
        // Every object is pulled from the iterator before sorting, so the cost grows with the full
        // result even when only a page is wrapped.
        String[] classNames = parseTypeArg(typeArg);
        DSObject[] objects = extractByClass(iter, classNames);
        if (comparator == null)
        {
            comparator = PropComparator.getDefaultInstance(session
                    .getDSSession().getLocale());
        }
        Arrays.sort(objects, comparator);
        return objects;
    }

    /**
     * Example: "Document + Collection" becomes {"Document", "Collection"} after trimming. null
     * stays null, which extractByClass treats as no filter.
     */
    private static String[] parseTypeArg(String typeArg)
    {
        if (typeArg == null)
        {
            return null;
        }
        StringTokenizer st = new StringTokenizer(typeArg.toString(), "+");
        String[] classNames = new String[st.countTokens()];
        for (int i = 0; i < classNames.length; i++)
        {
            classNames[i] = st.nextToken().trim();
        }
        return classNames;
    }

    /**
     * Drains the iterator. With class names, an object is added once for each name it is a type
     * of; without them, every object is kept.
     */
    private static DSObject[] extractByClass(DSObjectIterator iter,
            String[] classNames) throws DSException
    {
        List list = new ArrayList();
        if (classNames != null)
        {
            while (iter.hasNext())
            {
                DSObject dsobject = iter.nextObject();
                for (int i = 0; i < classNames.length; i++)
                {
                    if (dsobject.isTypeOf(classNames[i]))
                    {
                        list.add(dsobject);
                    }
                }
            }
        }
        else
        {
            while (iter.hasNext())
            {
                list.add(iter.nextObject());
            }
        }
        return (DSObject[]) list.toArray(new DSObject[0]);
    }

    /*
     * Reverses the order of the wrapped comparator
     */
    static final class ReverseComparator implements Comparator
    {
        private Comparator comparator;

        public ReverseComparator(Comparator comparator)
        {
            this.comparator = comparator;
        }

        public int compare(Object o1, Object o2)
        {
            // Maps the wrapped result onto -1, 0 or 1 with the sign flipped, which also avoids
            // negating Integer.MIN_VALUE.
            int result = comparator.compare(o1, o2);
            if (result < 0)
            {
                return 1;
            }
            else if (result > 0)
            {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Orders objects by the first object each reaches on the given link type, using the wrapped
     * comparator on those destinations; getComparator uses it for owner, modifiedBy and lockedBy.
     */
    static final class LinkDestComparator implements Comparator
    {
        private String linkType;
        private Comparator comparator;

        public LinkDestComparator(String linkType, Comparator comparator)
        {
            this.linkType = linkType;
            this.comparator = comparator;
        }

        public int compare(Object o1, Object o2)
        {
            DSObject dest1 = getDestination((DSObject) o1);
            DSObject dest2 = getDestination((DSObject) o2);
            if (dest1 != null && dest2 != null)
            {
                return comparator.compare(dest1, dest2);
            }
            // When either object has no destination on this link type, the pair compares as equal.
            // getDestination returns null for such an object, so the sort carries on.
            return 0;
        }

        /**
         * Returns the first destination on linkType. A missing iterator, an empty one or any
         * DSException gives null.
         */
        private DSObject getDestination(DSObject object)
        {
            try
            {
                DSObjectIterator iterator = object.getDestinations(linkType, 1,
                        null);
                if (iterator == null)
                {
                    return null;
                }
                if (!iterator.hasNext())
                {
                    return null;
                }
                return iterator.nextObject();
            }
            catch (DSException e)
            {
                return null;
            }
        }
    }

    /*
     * Property Comparator class with ascending/descending support
     */
    static final class PropComparator implements Comparator
    {
        /**
         * Property read from each object; the constructor may remap it from a command name.
         */
        private String propName;
        private Comparator comparator;

        /**
         * Sort command as given, kept so compare can apply class-first or reversed ordering.
         */
        private String command;

        // sort directions
        static final int ASC = 0;
        static final int DESC = 1;

        /**
         * Title order using the locale's Collator.
         */
        public static Comparator getDefaultInstance(Locale locale)
        {
            return new PropComparator("title", Collator
                    .getInstance(locale));
        }

        /**
         * Direction DESC negates the natural compareTo, and any other value keeps ascending order.
         * Property values must be mutually Comparable; otherwise compare absorbs the
         * ClassCastException and the pair counts as equal.
         */
        public PropComparator(String propName, final int sortDirection)
        {
            this(propName, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    Comparable object1 = (Comparable) o1;
                    Comparable object2 = (Comparable) o2;
                    if (sortDirection == DESC)
                    {
                        return -object1.compareTo(object2);
                    }
                    return object1.compareTo(object2);
                }
            });
        }

        public PropComparator(String propName)
        {
            this(propName, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    Comparable object1 = (Comparable) o1;
                    Comparable object2 = (Comparable) o2;
                    return object1.compareTo(object2);
                }
            });
        }

        /**
         * Recognised commands map to a property: Title, TitleReversed and TypeAndTitle read title,
         * and TypeAndDate reads modified_date. Any other string is used as the property name
         * itself.
         */
        public PropComparator(String propName, Comparator comparator)
        {
            this.propName = propName;
            this.comparator = comparator;

            command = propName;

            if (command.equals("Title"))
            {
                this.propName = "title";
            }
            else if (command.equals("TitleReversed"))
            {
                this.propName = "title";
            }
            else if (command.equals("TypeAndTitle"))
            {
                this.propName = "title";
            }
            else if (command.equals("TypeAndDate"))
            {
                this.propName = "modified_date";
            }
            
        }

        /**
         * TypeAndTitle and TypeAndDate order by class first via ClassComparator. For TypeAndDate
         * with equal classes, the comparator's result on the millisecond times written as decimal
         * strings is negated. Otherwise a missing value on either side makes the pair equal, and
         * TitleReversed flips the sign. Any exception also gives 0, so a bad value never stops the
         * sort.
         */
        public int compare(Object o1, Object o2)
        {
            DSObject obj1 = (DSObject) o1;
            DSObject obj2 = (DSObject) o2;
            try
            {
                if (command.equals("TypeAndTitle"))
                {
                    int result = ClassComparator.getInstance().compare(
                            obj1.getDSClass(), obj2.getDSClass());
                    if (result != 0)
                    {
                        return result;
                    }
                }
                else if (command.equals("TypeAndDate"))
                {
                    int result = ClassComparator.getInstance().compare(
                            obj1.getDSClass(), obj2.getDSClass());
                    if (result != 0)
                    {
                        return result;
                    }
                    else if (obj1.get(propName) == null
                            || obj2.get(propName) == null)
                    {
                        return 0;
                    }
                    else
                    {
                        return -comparator.compare(Long
                                .toString(((Date) obj1.get(propName)).getTime()),
                                Long.toString(((Date) obj2.get(propName))
                                        .getTime()));
                    }
                }

                if (obj1.get(propName) == null || obj2.get(propName) == null)
                {
                    return 0;
                }

                int result = comparator.compare(obj1.get(propName), obj2
                        .get(propName));
                if (command.equals("TitleReversed"))
                {
                    if (result < 0)
                    {
                        return 1;
                    }
                    else if (result > 0)
                    {
                        return -1;
                    }
                    return 0;
                }
                return result;
            }
            catch (Exception e)
            {
                // Something didn't work - just return
                return 0;
            }
        }
    }

    /**
     * Orders by class first, then by a size read according to the object kind: document size, the
     * size of a version's preferred rendition, or rendition size. Pairs of different or other
     * kinds both count as size 0 and so compare equal, and content or DS errors also give 0.
     */
    static final class SizeComparator implements Comparator
    {

        /**
         * Stateless, so one shared instance serves every sort.
         */
        private static final SizeComparator theInstance = new SizeComparator();

        public static SizeComparator getInstance()
        {
            return theInstance;
        }

        public int compare(Object o1, Object o2)
        {
            DSObject obj1 = (DSObject) o1;
            DSObject obj2 = (DSObject) o2;
            
            long size1, size2;
            
            try
            {
                int result = ClassComparator.getInstance().compare(
                        obj1.getDSClass(), obj2.getDSClass());
                if (result != 0)
                {
                    return result;
                }

                if ((obj1 instanceof DSDocument)
                        && (obj2 instanceof DSDocument))
                {
                    DSDocument doc1 = (DSDocument) obj1;
                    DSDocument doc2 = (DSDocument) obj2;
                    size1 = doc1.getSize();
                    size2 = doc2.getSize();
                } else if ( (obj1 instanceof DSVersion) &&
                			(obj2 instanceof DSVersion)) {
    
                    DSVersion ver1 = (DSVersion) obj1;
                    DSVersion ver2 = (DSVersion) obj2;
                    size1 = ver1.getPreferredRendition(new DSSelectSet("size")).getSize();
                    size2 = ver2.getPreferredRendition(new DSSelectSet("size")).getSize();
                }
                else if ((obj1 instanceof DSRendition)
                        && (obj2 instanceof DSRendition))
                {
                    DSRendition rend1 = (DSRendition) obj1;
                    DSRendition rend2 = (DSRendition) obj2;
                    size1 = rend1.getSize();
                    size2 = rend2.getSize();
                } else {
                    size1 = 0;
                    size2 = 0;
                }
                
                if ( size1 == size2) { 
                    return 0; 
                } else {                
                    return size1 < size2 ? -1 : 1;
                }
                
            }
            catch (DSContentElementException ce)
            {
                return 0;
            }
            catch (DSException e)
            {
                return 0;
            }
        }
    }

    /**
     * Reads the object's ACL directly, not cachedACL. The object is private unless an entry for
     * domain principal 1002 has bit value 8 set in its permissions. A DSException becomes a
     * DSWebSystemException.
     */
    public boolean is_private() throws DSWebException
    {
        try
        {
            DSAclEntry[] acl = dsobject.getAclEntries();
            for (int i = 0; i < acl.length; i++)
            {
                if (acl[i].principal.equals(dssession
                        .getDomainPrincipal(1002))
                        && (acl[i].permissions & 8) == 8)
                {
                    return false;
                }
            }
        }
        catch (DSException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }

        return true;
    }

    public boolean is_viewable() throws DSException{
        return false;
    }

    public boolean is_convertable(Map args) throws DSException
    {
        return false;
    }

    public boolean is_convertable(String targetType) throws DSException
    {
        return false;
    }

    /**
     * Requires a classname argument; the answer is whatever the object's isTypeOf reports for that
     * name.
     */
    public boolean is_type_of(Map args) throws DSException,
            VDFInvalidArgumentException
    {
        String className = (String) args.get("classname");
        if (className == null)
        {
            throw new VDFInvalidArgumentException("classname", null);
        }

        return dsobject.isTypeOf(className);
    }

    public boolean is_interact() throws DSException {
        return false;
    }

    /**
     * Logo value stored by has_logo and later rewritten to a URL by get_logo. get_logo reads only
     * this field, so has_logo must be called first on the same wrapper.
     */
    String logo = "";

   
    /**
     * Only collections and bulletin boards can have a logo. Any failure, including a value that is
     * not a String, is logged and treated as no logo.
     */
    public boolean has_logo() throws DSException
    {
        try
        {
            if (!dsobject.isTypeOf("Collection")
                    && !dsobject.isTypeOf("BulletinBoard"))
                return false;
            
            logo = (String)dsobject.get("logo");
            if (logo == null || logo.equals("")) 
                return false;
            else
                return true;
        }
        catch (Throwable e)
        { // DocuShare Exception etc.
            mLogger.error("Invalid logo: " + logo);
            return false;
        }
    }

    /**
     * If the stored value parses as a handle whose class exists, the object is fetched and its URL
     * returned; otherwise the value is returned as a literal path, and a fetch failure gives "".
     * The URL is written back to logo, so a second call starts from the URL string.
     */
    public String get_logo() throws DSException, DSWebException
    {
        if (logo != null && logo.length() > 0)
        {
            DSHandle maybeHandle = new DSHandle(logo);
            DSClass maybeClass = dssession
                    .getDSClass(maybeHandle.getClassName());
            if (maybeClass == null)
                return logo;
            DSObject obj;
            try
            {
                obj = dssession.getObject(maybeHandle);
            }
            catch (Exception e)
            {
                mLogger.error("Invalid logo file: "+ e.getMessage());
                return "";
            }
            VDFObject vdfObj = session.getVDFObject(obj);
            logo = vdfObj.get_url();
        }
        else if (logo == null || logo.equals("")) 
        {
            logo = "";
        }
        return logo;
    }
   
    
    /**
     * True when this object's handle is domain principal 1.
     */
    public boolean is_guest() throws DSException, DSWebException {
        DSHandle handle = dsobject.getHandle();
        if (handle.equals(dssession.getDomainPrincipal(1)))
            return true;
        else
            return false;
    }
    

    /**
     * Blank or missing values count as no image; errors are logged.
     */
    public boolean has_bg_image() throws DSException
    {
        String bg_image = "";
        try
        {
            bg_image = (String)dsobject.get("bg_image");
            if (bg_image == null || bg_image.trim().length() == 0)
                return false;
            
            return true;
        }
        catch (Throwable e)
        { // DocuShare Exception etc.
            mLogger.error("Invalid background: " + bg_image);          
            return false;
        }
    }
    
  
    /**
     * Same handle-or-literal rule as get_logo, but the property is read fresh on each call and
     * nothing is stored.
     */
    public String get_bg_image() throws DSException, DSWebException
    {
        String bg_image = "";
        try
        {
            bg_image = (String)dsobject.get("bg_image");
            if (bg_image == null || bg_image.trim().length() == 0)
                return "";
        }
        catch (Exception e)
        {
            return "";
        }
        DSHandle maybeHandle = new DSHandle(bg_image);
        DSClass maybeClass = dssession.getDSClass(maybeHandle.getClassName());
        if (maybeClass == null)
            return bg_image;
        DSObject obj;
        try
        {
            obj = dssession.getObject(maybeHandle);
        }
        catch (Exception e)
        {
            mLogger.error("Invalid background image file: "+ e.getMessage());
            return "";
        }
        VDFObject vdfObj = session.getVDFObject(obj);
        return vdfObj.get_url();
    }
  

    /**
     * Compares the login principal's handle with the owner's. The owner is fetched again rather
     * than taken from cachedOwner.
     */
    public boolean is_owner_logged_on() throws DSException, DSWebException {
        if ( dssession.getLoginPrincipalHandle().equals(dsobject.getOwner().getHandle()))
            return true;
        else
            return false;
    }

    /**
     * Reads an HTTP session attribute only when the session's PermHandle attribute equals this
     * object's handle. In every other case, or when the attribute is missing, the default argument
     * is returned, which may be null.
     */
    public String getAttribute(Map args)
    {
        String name = (String) args.get("name");
        String defaultValue = (String) args.get("default");
        
        HttpSession httpSession = session.getHttpSession();
        String value = defaultValue;
        if (handle().equals((String) httpSession.getAttribute("PermHandle")))
        value = (String) httpSession.getAttribute(name);
        
        if (value == null)
          value = defaultValue;
        return value;
    }
   
 
    /**
     * Renders a table row for the IsRootObject flag: a help-link cell, then either yes/no radio
     * buttons named isRoot with the current value checked when operation is "edit", or the
     * localized yes or no as plain text for any other operation. Missing messages fall back to the
     * keys form.yes and form.no.
     */
    public String displayIsRootObject(Map args) throws DSException, DSWebException {
        
        String operation = (String)args.get("operation");
        
        boolean booleanValue = dssession.isRootObject(dsobject);
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        
        String name = "IsRootObject";
        StringBuffer buf = new StringBuffer();
        buf.append("<tr><td align='right'>");
        buf.append(VDFHtmlMgrImpl.html_help_link(name, null, getSession()));
        buf.append("</td>");
        buf.append("<td>");    
        if (operation.equals("edit")) {
        buf
                .append("<input name='isRoot' type='radio' value='true' id='isRoot_true' ");
        if (booleanValue)
        {
            buf
                    .append(" checked='checked'  tabindex='1' /><label for='isRoot_true'>");
        }
        else
        {
            buf.append(" tabindex='1'  /><label for='isRoot_true'>");
        }
        try {
            buf.append(dsconfig.getMessage("form.yes", dssession.getLocale()));
        } catch (Exception e) {
            buf.append("form.yes");
        }
        buf.append("</label>");
        
        buf
                .append("<input name='isRoot' type='radio' value='false' id='isRoot_false'");
        if (!booleanValue)
        {
            buf
                    .append(" checked='checked'  tabindex='1' /><label for='isRoot_false'>");
        }
        else
        {
            buf.append(" tabindex='1'  /><label for='isRoot_false'>");
        }
       
        try {
            buf.append(dsconfig.getMessage("form.no", dssession.getLocale()));
        } catch (Exception e) {
            buf.append("form.no");
        }
        buf.append("</label>");
        }
        else{
            buf.append("<span class='fieldvalue'>");
            if (booleanValue){
                try {
                    buf.append(dsconfig.getMessage("form.yes", dssession.getLocale()));
                } catch (Exception e) {
                    buf.append("form.yes");
                }
            }
            else{
                try {
                    buf.append(dsconfig.getMessage("form.no", dssession.getLocale()));
                } catch (Exception e) {
                    buf.append("form.no");
                }
            }            
            buf.append("</span>");
        }
        buf.append("</td></tr>");
        return buf.toString();
        
    }
    
    
	/**
	 * Turns a plain-text abstract into HTML line by line. Lines beginning with '-' become list
	 * items without the dash, and other lines are escaped as they are. One <ul> opens at the first
	 * dash line and closes at the end, so later plain lines also land inside it. Example:
	 * "Intro\n-a\n-b" gives escaped Intro, then <ul><li>a</li><li>b</li></ul>. Any failure returns
	 * the input unchanged.
	 */
	private Object escapeAbstractProperty(Object data) {
		
		try {
			VDFHtmlMgrImpl html = new VDFHtmlMgrImpl(session, dsobject.getHandle());
			
			BufferedReader in = new BufferedReader(new StringReader(data.toString()));
			String line = null;
			StringBuffer buf = new StringBuffer();
			boolean dataExists = false;
			// The escape helper reads its input from the "astring" key of this reused map.
			Map map = new HashMap();
			while ((line = in.readLine()) != null) {
				
				if (line.startsWith("-")) {
					if (!dataExists) {
						buf.append("<ul>");
						dataExists = true;
					}
					buf.append("<li>");
					map.put("astring",line.substring(1,line.length()));
					buf.append(html.escape(map));
					buf.append("</li>");
				}
				else {
					map.put("astring",line);
					buf.append(html.escape(map));
				}
			}
			
			if (dataExists) {
				buf.append("</ul>");
			}
			return buf.toString();
			
		} catch (Exception e) {
			return data;
		}
	}
    
    private String prefix;
    
    public String getPrefix()
    {
        return prefix;
    }
    
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
    
    /**
     * null is normalised to "none" on both set and get.
     */
    private String displayState;

    public String getDisplayState()
    {
        if (displayState == null)
            return "none";
        return displayState;
    }
    
    public void setDisplayState(String displayState)
    {
        if (displayState == null)
            displayState = "none";
        this.displayState = displayState;
    }
    
    /**
     * Display sequence of the class, loaded by display_sequence_enabled or display_sequence and
     * possibly narrowed to the filtered entries. is_link, is_prop, seq_get_links,
     * html_view_link_label and get_prop index into it by offset, so one of the loaders must run
     * first.
     */
    DSDisplaySequence[] displaySeq = null;
    
    /**
     * Default sort property for link lists in the display sequence, keyed by link type plus
     * ",dest" or ",source". seq_get_links uses it when the sequence entry names no link property.
     */
    private static HashMap linkDisplayName=null;
    static
    {
        linkDisplayName = new HashMap();
        linkDisplayName.put("membership,dest","Object.title");
        linkDisplayName.put("membership,source","User.last_name");
        linkDisplayName.put("owner,dest","Object.title");
        linkDisplayName.put("owner,source","User.last_name");
        linkDisplayName.put("modifiedBy,dest","Object.title");
        linkDisplayName.put("modifiedBy,source","User.last_name");
        linkDisplayName.put("lockedBy,dest","Object.title");
        linkDisplayName.put("lockedBy,source","User.username");
        linkDisplayName.put("subscriber,dest","Object.title");
        linkDisplayName.put("subscriber,source","User.last_name");

    }
 
    /**
     * Reloads displaySeq from the class on every call, which discards any narrowing done by
     * display_sequence(Map).
     */
    public boolean display_sequence_enabled() throws DSException
    {
        displaySeq = dsobject.getDSClass().getDisplaySequence();
        if (displaySeq == null)
            return false;
        return true;
    }
    
    public VDFArrayList display_sequence() throws DSWebException, DSException
    {
        return display_sequence((DSPropDesc[])null);
    }
    
    /**
     * Keeps only the property entries that survive the same filter props(Map) uses; link entries
     * are always kept.
     */
    public VDFArrayList display_sequence(Map argmap) throws DSWebException, DSException
    {
    	DSPropDesc[] props = null; 
        props = VDFObjectMgrImpl.getFilteredPropDescs(session, dsobject.getDSClass(), getEditPropNames(), argmap);
        return display_sequence(props);
    }
    
    /**
     * Loads displaySeq if needed and returns the names of the kept entries; null when the class
     * has no sequence or an empty one. When filtering removed some entries, displaySeq is replaced
     * by the kept ones, so offsets in the returned list match offsets into displaySeq. Example:
     * [title, owner-link, keywords] filtered to title gives [title, owner-link], and offset 1 then
     * refers to the link.
     */
    private VDFArrayList display_sequence(DSPropDesc[] filtered) throws DSWebException, DSException {
        if (displaySeq == null)
        {
        	
        displaySeq = dsobject.getDSClass().getDisplaySequence();
        }
        if (displaySeq == null)
            return null;
        if (displaySeq.length == 0)
            return null;
        
        VDFArrayList list = new VDFArrayList();
        
        ArrayList filteredList = new ArrayList();
        
        for (int i = 0; i < displaySeq.length; i++)
        {
            if (filtered != null && !displaySeq[i].isLinkType())
            { 
                boolean containsMatch = false;
                for (int k=0;k<filtered.length;k++)
                {
                    if (filtered[k].getName().equals(displaySeq[i].getName()))
                    {
                        containsMatch = true;
                        break;
                    }
                }
                if (containsMatch)
                {
                    list.add(displaySeq[i].getName());
                    filteredList.add(displaySeq[i]);
                }
            }
            else
            {
                list.add(displaySeq[i].getName());
                filteredList.add(displaySeq[i]);
            }
        }
        // If filtering removed every entry, the full sequence is kept even though the returned
        // list is empty.
        if (filteredList.size() > 0 && filteredList.size() != displaySeq.length)
        {
            displaySeq = null;
            displaySeq = (DSDisplaySequence[])filteredList.toArray(new DSDisplaySequence[filteredList.size()]);
        }
        
        return list;
    }
    
    
    /**
     * Offset defaults to -1, so a missing or out-of-range offset, a missing sequence or a bad
     * number all give false.
     */
    public boolean is_link(Map argmap)
    {
        try 
        {
            int offset = getIntegerArgument("offset", argmap, -1);
            if ( displaySeq == null || offset<= -1 || offset >= displaySeq.length) return false;
        
            return displaySeq[ offset ].isLinkType();
        }
        catch (Exception e) 
        {
            return false;
        }
    }
    
    /**
     * Same guards as is_link, with the answer inverted for an in-range entry.
     */
    public boolean is_prop(Map argmap)
    {
        try 
        {
            int offset = getIntegerArgument("offset", argmap, -1);
            if ( displaySeq == null || offset<= -1 || offset >= displaySeq.length) return false;
        
            return !displaySeq[ offset ].isLinkType();
        }
        catch (Exception e) 
        {
            return false;
        }
    }
    
    /**
     *  Does this object have a property with a given name?
     */
    public boolean has_prop(Map argmap)
    {
        // True when the class defines a property of that name; DS errors count as absent.
        String prop_name = (String) argmap.get("name");
        DSPropDesc propDesc = null;
        try { 
        	propDesc = dsobject.getDSClass().getPropDesc(prop_name);
        	if (propDesc == null) {
        		return false;
        	}
        	else {
        		return true;
        	}
        }
        catch (DSException e) {
        	return false;
        }
    }
    
    /**
     * For a link entry at offset, lists the objects linked to this one through that link type,
     * sorted by the display property. A destination entry looks at sources pointing here, limited
     * to legal source classes; a source entry looks at this object's destinations, limited to
     * legal destination classes. Non-link or out-of-range offsets give an empty list.
     */
    public VDFArrayList seq_get_links(Map argmap) throws DSException, DSWebException
    {
        
        VDFArrayList childArrayList=new VDFArrayList();
        int offset = getIntegerArgument("offset", argmap, -1);
        if (displaySeq!=null  && offset >-1 && offset < displaySeq.length)
        {
            if( displaySeq[offset].isLinkType() )
            {
                DSHandle[] handles = { dsobject.getHandle() };
                String[] linkTypes = { displaySeq[offset].getName() };
                
                
                // Properties loaded with each linked object: the common object fields plus the
                // entry's own link property, or user and group name fields when it names none.
                ArrayList list = new ArrayList();
                list.add("Object.title");
                list.add("Object.modified_date");
                list.add("Object.isRecord");
                list.add("Object.space");
                if (displaySeq[offset].getLinkPropName() != null)
                {
                    list.add(displaySeq[offset].getLinkPropName());
                }
                else
                {
                    list.add("User.last_name");
                    list.add("User.first_name");
                    list.add("User.username");
                    list.add("User.domain");
                    list.add("Group.domain");
                }
                    
                String[] linkPropNames=(String[])list.toArray(new String[list.size()]);
                DSSelectSet set = new DSSelectSet(linkPropNames);
                String[] targetClass=null;
                DSLinkIterator linkIterator=null;
                
                String sort = displaySeq[offset].getLinkPropName();
                if (displaySeq[offset].isDestination() )
                {
                    targetClass = dssession.getLegalSourceClasses(displaySeq[offset].getName() );
                    linkIterator = dssession.getSourcesLinkPairs(handles, linkTypes, false,  targetClass, set);
                    
                    // Sort property precedence: the entry's link property, then linkDisplayName
                    // for this link type and side, then title. Example: a membership destination
                    // entry without its own property sorts by Object.title.
                    if (sort == null)
                    {
                        sort = (String)linkDisplayName.get(displaySeq[offset].getName() + ",dest");
                    }
                    if (sort == null)
                    {
                        sort = "title";
                    }
                    // The same sort name is stored on each wrapper as its link property, which
                    // html_view_link later reads.
                    childArrayList = createList(linkIterator,getComparatorByProp(sort),sort);
                    int len = 0;
                    if (childArrayList != null) { len = childArrayList.size(); }
                    
                }
                else
                {
                    targetClass = dssession.getLegalDestinationClasses(displaySeq[offset].getName());
                    linkIterator = dssession.getDestinationsLinkPairs(handles, linkTypes, 1, targetClass, set);
                    
                    if (sort == null)
                    {
                        sort = (String)linkDisplayName.get(displaySeq[offset].getName() + ",source");
                    }
                    if (sort == null)
                    {
                        sort = "title";
                    }
                    childArrayList = createList(linkIterator,getComparatorByProp(sort),sort);
                    int len = 0;
                    if (childArrayList != null) { len = childArrayList.size(); }
                }
                    

            }
        }
        return childArrayList;

    }
    
    /**
     * Builds a right-aligned help-link cell for the entry at offset. Link entries use help key
     * link.dest.NAME or link.source.NAME, and the link label in the session locale with single
     * quotes escaped, falling back to the link name. Property entries pass a null key and label.
     * displaySeq is indexed without a range check, so the offset must be valid.
     */
    public String html_view_link_label(Map argmap) throws DSException, DSWebException 
    {
        int offset = getIntegerArgument("offset", argmap, -1);
        String name = displaySeq[offset].getName();
        String text=null;
        String label=null;
        if( displaySeq[offset].isLinkType() )
        {
            
            if( displaySeq[offset].isDestination() )
            {                
                text = "link.dest."+ name;
                try
                {
                    label = VDFObjectMgrImpl.escapeSingleQuotes(dssession.getLinkLabel(name, true, dssession.getLocale()));
                } 
                catch (Exception e)
                {
                    label=name;
                }
            }
            else
            {
                text = "link.source."+ name;
                try
                {
                    label = VDFObjectMgrImpl.escapeSingleQuotes(dssession.getLinkLabel(name, false, dssession.getLocale()));
                } 
                catch (Exception e)
                {
                    label=name;
                }
            }            
        }
        StringBuffer buf = new StringBuffer();
        buf.append("<td align='right' style='white-space:nowrap'>");    
        buf.append(VDFHtmlMgrImpl.html_help_link(text, label, session));
        buf.append("</td>");
        return buf.toString();
    }
    
    /**
     * Returns an HTML link to this object, labelled with the value of the link property.
     */
    public String html_view_link() throws DSException, DSWebException {
        // linkPropName is set by the link-list builder; the property value is escaped before it
        // goes into the anchor.
        String linkPropName = getLinkPropName();
        StringBuffer buf = new StringBuffer();
        buf.append("<a href='");
        buf.append(get_url());
        buf.append("'>");
        buf.append(AmberUtility.xss_safe_value(dssession, String.valueOf(dsobject.get(linkPropName))));
        buf.append("</a>");
        return buf.toString();
    }
    
    private String linkPropName = null;
    /**
     * Search snippet, limited by putSnippet to 240 characters plus an ellipsis.
     */
    protected String snippet;
    
    public void setLinkPropName(String name)
    {
        linkPropName = name;
    }
    
    private String getLinkPropName()
    {
        return linkPropName;
    }
    
    /**
     * Wraps the object at the far end of each link pair, tags it with displayProperty for
     * html_view_link, and sorts the wrappers with comparator.
     */
    private VDFArrayList createList(DSLinkIterator iter, Comparator comparator,String displayProperty)
            throws DSWebException, DSException
    {
        VDFArrayList list = new VDFArrayList();
        while (iter.hasNext())
        {
            VDFObject vdfObject=session.getVDFObject(iter.nextObject().getLinkedObject());
            vdfObject.setLinkPropName(displayProperty);
            list.add(vdfObject);    
        }
        Collections.sort(list, comparator);        
        return list;
        
    }
    

    
    /**
     * A valid offset takes precedence: its entry's name is used, and a link entry is rejected with
     * VDFInvalidArgumentException. Without a usable offset, the name argument is used. A missing
     * name, a failed descriptor lookup or an unknown property all raise
     * VDFInvalidArgumentException, which get_prop_pref turns into a placeholder.
     */
    public VDFProperty get_prop(Map argmap) throws DSException, DSWebException 
    {
        int offset = getIntegerArgument("offset", argmap, -1);
        String name=null;
        if (displaySeq != null && offset > -1 && offset < displaySeq.length)
        {
            name = displaySeq[offset].getName();
            if( displaySeq[offset].isLinkType())
            {
                throw new VDFInvalidArgumentException(name, "None");
            }
        }
        	
        if (name == null)
        {
        	name = (String) argmap.get("name");
        } 
        
        if (name == null)
        {
			throw new VDFInvalidArgumentException(name, "None");
        }
		DSPropDesc propDesc = null;
		try { 
		    propDesc = dsobject.getDSClass().getPropDesc(name);
		}
		catch (Exception e) {
			
			throw new VDFInvalidArgumentException(name, "None");
		}
        Object data=null;
        if (propDesc != null) {

        	data = dsobject.get(name);
        	
        	if (data != null  && name.equals("abstract") && dsobject.isTypeOf("Document")) {
        		data = escapeAbstractProperty(data);
        	}
	        VDFPropertyImpl prop = VDFPropertyImpl.createInstance(propDesc, data, session);
	        return prop;
        }
        throw new VDFInvalidArgumentException(name, "None");
    }

    /*
     *  This is similar to get_prop above, but catches the exception and returns an object
     *  which represents a "deleted" property
     */
    public VDFProperty get_prop_pref(Map argmap) throws DSException, DSWebException 
    {
    	try {
    		return get_prop(argmap);
    	}
    	catch (VDFInvalidArgumentException e) {
    		// Placeholder string property named Deleted with a null value, returned in place of
    		// the error.
    		return new VDFStringProperty(new DSStringPropDesc(10, 
    				"Deleted", 
    				"Collection", 
    				false, 
    				true, 
    				false, 
    				false, 
    				false, 
    				false, 
    				true, 
    				false, 0), null, session);
    	}
    }
    
    /**
     * Date and DateAscending sort by modified_date, each passing its own direction code to
     * WebPropComparator. Any other name sorts that property with the locale Collator, and null
     * gives WebPropComparator's default.
     */
    protected Comparator getComparatorByProp(String sortOrder) throws DSException
    {
        if (sortOrder != null)
        {
            if (sortOrder.equals("Date"))
            {
                return new WebPropComparator("modified_date",1);
            }
            else if (sortOrder.equals("DateAscending"))
            {
                return new WebPropComparator("modified_date",0);
            }
            
            return new WebPropComparator(sortOrder,Collator.getInstance(session.getLocale()));
        }
        
        return WebPropComparator.getDefaultInstance(session.getLocale());
    }
    
    /**
     * Example: a 300-character snippet becomes its first 240 characters plus "...", 243 in all.
     * Snippets of 240 or fewer characters, and null, are kept as they are.
     */
    public void putSnippet(String snippet)
    {
        if (snippet != null && snippet.length() > 240)
            this.snippet = snippet.substring(0, 240) + "...";
        else
            this.snippet = snippet;
    }

    public String getSnippet()
    {
        if (snippet == null)
            return "";
        return snippet;
    }
    
	/**
	 * When set, handleIsRemote always reports local, and parents() tries archived or attachment
	 * links before normal containment.
	 */
	protected boolean fromExternalServer= false;
	public void setFromExternalServer(boolean fromExternalServer) {
		this.fromExternalServer = fromExternalServer;	
	}
	public boolean isFromExternalServer() {
		return this.fromExternalServer;
	}    
	
    /**
     * source defaults to true, and any value other than a case-insensitive "true" gives false. As
     * source, lists this object's destinations on the named link type; otherwise lists the sources
     * linking to it. Both lists are sorted by title and tagged with title as link property.
     */
    public VDFArrayList getLinkedObjects(Map argmap) throws DSException, DSWebException {
    	String name = (String) argmap.get("name");
    	String sourceStr = (String) argmap.get("source");
    	boolean source = sourceStr == null ? true : new Boolean(sourceStr).booleanValue();
    	
    	VDFArrayList childArrayList=new VDFArrayList();
    	
    	DSSelectSet set = new DSSelectSet(new String[] { 
    			"title",
    			"isRecord",
    			"rm_instance_handle",
    			"space"
    	});
    	
    	
        String sort = "title";
        String[] targetClass=null;
        DSHandle[] handles = new DSHandle[] { dsobject.getHandle() };
        String[] linkTypes = { name };
        DSLinkIterator linkIterator = null;
    	
        if (source) {
        	targetClass = dssession.getLegalDestinationClasses(name);
            linkIterator = dssession.getDestinationsLinkPairs(handles, linkTypes, 1, targetClass, set);
            childArrayList = createList(linkIterator,getComparatorByProp(sort),sort);
        }
        else {
        	targetClass = dssession.getLegalSourceClasses(name);
            linkIterator = dssession.getSourcesLinkPairs(handles, linkTypes, false,  targetClass, set);
            childArrayList = createList(linkIterator,getComparatorByProp(sort),sort);
        }
        return childArrayList;
    }
    
    /**
     * Builds the full list just to count it.
     */
    public int getLinkedObjectsCount(Map argmap) throws DSException, DSWebException {
    	VDFArrayList linkedObjects = getLinkedObjects(argmap);
    	return linkedObjects.size();
    }
	/**
	 * ACL entries used by securityLevel, fetched once or seeded by setCachedACLEntries.
	 */
	protected DSAclEntry[] cachedACL = null;

    protected DSHandle[] cachedMembership = null;

    /**
     * Returns 3 if guests or all authenticated users have access, 2 if a
     * non-system group has access, otherwise 1.
     */
    public int securityLevel() throws DSWebException, DSException {
    	
		// A failure to read the ACL gives the lowest level rather than an error.
		try {
			setACLCache();
		}
		catch (DSException e) {
			return 1;
		}
		
		// First pass: any read, write or manage permission for domain principal 1 or 1002 gives 3,
		// wherever that entry sits in the list.
		for (int i = 0 ; i < cachedACL.length ; ++i) {
			DSAclEntry aclEntry = cachedACL[i];
			DSHandle principalHandle = aclEntry.principal;
            boolean is_reader = 
            	aclEntry.hasReadObjectPermission() 
            	|| aclEntry.hasReadLinkedPermission() 
            	|| aclEntry.hasReadHistoryPermission();
            boolean is_writer = 
            	aclEntry.hasWriteObjectPermission() 
            	|| aclEntry.hasWriteLinkedPermission();
            boolean is_manager =
            	aclEntry.hasManagePermission();
                		
			if ( principalHandle.equals(dssession.getDomainPrincipal(1)) && (is_reader || is_writer || is_manager)) {
				return 3;
			}
			if ( principalHandle.equals(dssession.getDomainPrincipal(1002)) && (is_reader || is_writer || is_manager) ) {
				return 3;
			}
			
		}
		
		// Second pass, reached only when the first found nothing: a Group principal other than
		// domain principals 1001, 1004 and 1005, with any such permission, gives 2.
		for (int i = 0 ; i < cachedACL.length ; ++i) {
			DSAclEntry aclEntry = cachedACL[i];
			DSHandle principalHandle = aclEntry.principal;
            boolean is_reader = 
            	aclEntry.hasReadObjectPermission() 
            	|| aclEntry.hasReadLinkedPermission() 
            	|| aclEntry.hasReadHistoryPermission();
            boolean is_writer = 
            	aclEntry.hasWriteObjectPermission() 
            	|| aclEntry.hasWriteLinkedPermission();
            boolean is_manager =
            	aclEntry.hasManagePermission();
            if ( dssession.isTypeOf(principalHandle.getClassName(), "Group") &&
            		!principalHandle.equals(dssession.getDomainPrincipal(1001)) &&
            		!principalHandle.equals(dssession.getDomainPrincipal(1004)) &&
            		!principalHandle.equals(dssession.getDomainPrincipal(1005)) &&
            		(is_reader || is_writer || is_manager)) 
            {
				return 2;
			}
		}
		return 1;
	}
    
    /**
     * Returns one row for each changed property of each history item, newest first, with date,
     * changer name, property label and new value. When feature 46 is not enabled on the session
     * the list is empty. Read-only properties are skipped. Properties no longer on the object are
     * shown with their raw name and a raw value list, marked propertyExists "0".
     */
    public VDFArrayList getPropertyChangeHistory() throws DSException, DSWebException {
    	
    	VDFArrayList list = new VDFArrayList();
    	
    	if (!session.getDSSession().isEnabled(46L)) { return list; }
    	
    	HashMap propDescs = getPropDescsMap();
    	
    	// Cache from user handle to display name for this call, so each changer is fetched once.
    	HashMap users = new HashMap();
    	
    	DSAccessIterator iter = dsobject.getMetadataHistory();
    	
    	// Sort the history first so that it will always show the most recent first
    	DSAccessItem[] history = new DSAccessItem[iter.size()];
    	int i = 0;
    	while (iter.hasNext()) {
    		history[i] = iter.nextItem();
    		++i;
    	}
    	Arrays.sort(history, new AccessItemDateComparator());
    	
    	
    	for (int j = 0 ; j < history.length ; ++j) {
    		
    		DSAccessItem curr = history[j];
    		Date modifiedDate = curr.getDate();
    		String date = GenericUtil.dateToStringMedium(modifiedDate, dssession.getLocale());
    		
    		DSHandle userHandle = curr.getUserHandle();
    		String changedBy = (String) users.get(userHandle);
    		if (changedBy == null) {
	    		DSUser changeUser;
	    		try {
					changeUser = (DSUser) dssession.getObject(userHandle, new DSSelectSet(new String[] { "first_name", "last_name" }));
					changedBy = GenericUtil.getLongName(changeUser, dssession);
    		        users.put(userHandle, changedBy);
				} catch (DSException e) {
					// For DS error codes 14, 3 and 1113, the handle string is shown instead of a
					// name and cached; any other error aborts the whole history.
					if (e.errorCode == 14 || e.errorCode == 3 || e.errorCode == 1113) {
						changedBy = userHandle.toString(); // display the object handle instead
						users.put(userHandle, changedBy);
					}
					else {
						throw e;
					}
				}
    		}
    		
    		String[] propNames = curr.getPropNames();
    		for (int p = 0 ; p < propNames.length ; ++p) {
    			
    			DSPropDesc pd = (DSPropDesc) propDescs.get(propNames[p]);
	    		if (pd != null && pd.isReadOnly()) continue;
	    		
	    		VDFSimpleObject obj = new VDFSimpleObject();
	    		obj.put("date", date);
	    		obj.put("changedBy", changedBy);
	    		Object propValue = curr.getPropValue(propNames[p]);
	    		
	    		if (pd != null) {
	        	    obj.put("changedTo", VDFPropertyImpl.createInstance(pd, propValue, session));
	        	    obj.put("propertyExists", "1");
				    try {
				    	obj.put("property", pd.getPropLabel(dssession.getLocale()));
				    }
				    catch (DSException dse) {
		    		    obj.put("property", propNames[p]);
				    }
	    		}
	    		else {
	    			obj.put("propertyExists", "0");
	    			obj.put("changedTo", getRawValue(dssession, curr.getPropType(propNames[p]), curr.isMultivalued(propNames[p]), propValue));
		    		obj.put("property", propNames[p]);
	    			
	    		}
	
	    		list.add(obj);

	    	}
    	}
    	return list;
    }
    
    /**
     * Sorts by date, newest first; equal dates give 0.
     */
    static final class AccessItemDateComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Date date1 = ((DSAccessItem) o1).getDate();
            Date date2 = ((DSAccessItem) o2).getDate();

            int compareResults = date1.compareTo( date2 );
            if (compareResults == 0)
            {
                return compareResults;
            }
            else
            {
                return -compareResults;
            }
        }
    }
    
    /**
     * Name-to-descriptor map of the object's properties, used to tell which history entries still
     * have a descriptor.
     */
    private HashMap getPropDescsMap() throws DSException {
    	DSPropDesc[] props = dsobject.getPropDescs();
    	HashMap map = new HashMap();
    	for (int i = 0 ; i < props.length ; ++i) {
    		map.put(props[i].getName(), props[i]);
    	}
    	return map;
    }
    
    /**
     * Turns the value of a property without a descriptor into value rows. Types 1, 2, 3, 22 and 23
     * go through String.valueOf or toString, type 4 becomes locale dates, type 13 becomes the
     * fixed text ***, and all others become escaped strings. Multivalued values give one row per
     * element.
     */
    private VDFArrayList getRawValue(DSSession dsSession, int propType, boolean isMultiValued, Object propValue) throws DSException {
    	VDFArrayList valueArray = new VDFArrayList();
    	switch (propType) {
    	case 1: 
    	case 2: 
    	case 3: 
    	case 22: 
    	case 23: {
    		if (isMultiValued) {
    			Object[] asArray = (Object[]) propValue;
    			for (int k = 0 ; k < asArray.length ; ++k) {
    				VDFSimpleObject o = new VDFSimpleObject();
    				o.put("value", String.valueOf(asArray[k]));
    				valueArray.add(o);
    			}
    		}
    		else {
    			VDFSimpleObject o = new VDFSimpleObject();
    			o.put("value", propValue.toString());
    			valueArray.add(o);
    		}
    		break;
    	}
    	case 4: {
    		if (isMultiValued) {
    			Date[] asArray = (Date[]) propValue;
    			for (int k = 0 ; k < asArray.length ; ++k) {
    				VDFSimpleObject o = new VDFSimpleObject();
    				o.put("value", GenericUtil.dateToString(asArray[k], dssession.getLocale()));
    				valueArray.add(o);
    			}
    		}
    		else {
    			VDFSimpleObject o = new VDFSimpleObject();
    			o.put("value", GenericUtil.dateToString((Date)propValue, dssession.getLocale()));
    			valueArray.add(o);
    		}
    		break;
    	}
    	case 13: {
            VDFSimpleObject o1 = new VDFSimpleObject();
            o1.put("value", "***");	
    		valueArray.add(o1);
    		break;
    	}
    	default: {
    		if (isMultiValued) {
    			String[] asArray = (String[]) propValue;
    			for (int k = 0 ; k < asArray.length ; ++k) {
    				VDFSimpleObject o = new VDFSimpleObject();
    				o.put("value", AmberUtility.xss_safe_value(dsSession, asArray[k]));
    				valueArray.add(o);
    			}
    		}
    		else {
    			VDFSimpleObject o = new VDFSimpleObject();
    			o.put("value", AmberUtility.xss_safe_value(dsSession, (String)propValue));
    			valueArray.add(o);
    		}
    		break;
    	}
    	}
    	return valueArray;
    }
    
    
    /**
     * Fetches ACL entries only when none are cached, so a seeded array is never replaced.
     */
    private void setACLCache() throws DSException {
    	if (cachedACL == null) {
    		cachedACL = dsobject.getAclEntries();
    	}
    }
    
    /**
     * True when the records session reports at least one classification entry for the handle; any
     * exception gives false.
     */
    public boolean hasClassification(DSHandle handle) throws DSWebException, DSException {
       	try {
    		DSClassificationHelper helper = dssession.getRMSession().makeClassificationHelper(handle);
    		DSClassificationData[] data = helper.getAllData();
    		if (data == null || data.length <= 0) {
    			return false;
    		}
    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Parses filter arguments into a query on the session's access data. target and user are comma
     * lists of handles, with user "*" meaning all users; start and end are dates in the session
     * locale; size caps the result; classname is a comma list of classes. Operations come from
     * RestfulUtil.userRequestedOp.
     */
    public DSAccessIterator getAccessTrackingIterator(Map args) throws DSException, DSWebException {
    	
        String operationStr = (String) args.get("operation");
        String afterDateStr = (String) args.get("start");
        String beforeDateStr = (String) args.get("end");
        String sizeStr = (String) args.get("size");
        String userHandleStr = (String) args.get("user");
        
        if (userHandleStr != null && userHandleStr.equalsIgnoreCase("*")) {
        	userHandleStr = null;
        }
        
        String targetStr = (String) args.get("target");
        DSHandle[] targetHandles = null;
        if (targetStr != null && targetStr.length() > 0) {
	        // Commas with surrounding whitespace split the list, so "a , b" gives handles a and b.
	        String[] handles = targetStr.split("\\s*,\\s*");
	        List handleList = new ArrayList();
	        for (int i = 0 ; i < handles.length ; ++i) {
	        	handleList.add(new DSHandle(handles[i]));
	        }
	        targetHandles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
        }
        
        DSHandle[] userHandles = null;
        if (userHandleStr != null && userHandleStr.length() > 0) {
	        String[] handles = userHandleStr.split("\\s*,\\s*");
	        List handleList = new ArrayList();
	        for (int i = 0 ; i < handles.length ; ++i) {
	        	handleList.add(new DSHandle(handles[i]));
	        }
	        userHandles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
        }
        
        
        RestfulUtil util = new RestfulUtil(dssession);
        int[] ops = util.userRequestedOp(args);
		int cutoff = -1;
		Date afterThis = null;
		Date beforeThis = null;
		try {
			if (afterDateStr != null && afterDateStr.length() > 0) {
				afterThis = ValidateDateUtil.validateDate(GenericUtil.stringToDate(afterDateStr, session.getLocale()));
				if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Access tracking begin date = "+afterThis.toString());
                }
			}
			if (beforeDateStr != null && beforeDateStr.length() > 0) {
				beforeThis = ValidateDateUtil.validateDate(GenericUtil.stringToDate(beforeDateStr, session.getLocale()));
				//need to set the time to the end of the end date
				Calendar calendar = Calendar.getInstance(session.getLocale());
				calendar.setTime(beforeThis);
				// The end date is moved to 23:59 of that day so accesses during the day are
				// included; seconds and milliseconds are left as parsed.
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				
				beforeThis = calendar.getTime();
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Access tracking end date = "+beforeThis.toString());
                }
			}
			if (sizeStr != null && sizeStr.length() > 0) {
				cutoff = Integer.parseInt(sizeStr);
			}
		}
		catch (Exception e) {
			// All three values share one try, so a bad start date also leaves end and size
			// unparsed. The error is only logged, and the query runs with whatever was parsed.
			mLogger.error("I'm getting this exception: " + e.getClass().getName() + " in the getAccessTrackingIterator in VDFObjectImpl, with this message: " + e.getMessage());
		}
		
		// With no date range and no size, the result is capped at 500 items; with a date range and
		// no size, cutoff stays -1.
		if (afterThis == null && beforeThis == null && cutoff == -1) {
			cutoff = 500;
		}
		
		String typeStr = (String) args.get("classname");
		List classNameList = null;
		if (typeStr != null && typeStr.length() > 0) {
			
			classNameList = new ArrayList();
			String[] types = typeStr.split("\\s*,\\s*");
			for (int i = 0 ; i < types.length ; ++i) {
				// Unknown class names are dropped without notice; if none survive, an empty array
				// is passed rather than null.
				try {
					DSClass thisClass = dssession.getDSClass(types[i]);
					if (thisClass != null) {
				        classNameList.add(types[i]);
					}
				}
				catch (Exception e) {
				}
			}
			
		}
		
		String[] classNames = null;
		if (classNameList != null) {
			classNames = (String[]) classNameList.toArray(new String[classNameList.size()]);
		}
		
    	DSAccessIterator accessIter = dssession.getAccessDataWithin(targetHandles, 
		userHandles, 
		ops, 
		afterThis, 
		beforeThis, 
		cutoff, 
		true, 
		classNames);
		

    	
    	return accessIter;
    	
    }
    
    
    /**
     * Support is decided by the object here, but by its class in the methods below.
     */
    public boolean can_support_scan_coversheet() throws DSWebException, DSException
    {
        return PaperuiServer.canSupportScanCoversheet(dsobject);
    }

    public boolean has_scan_coversheet() throws DSWebException, DSException
    {    	
    	// Classes without coversheet support report none without a query.
    	if (!PaperuiServer.canSupportScanCoversheet(dsobject.getDSClass())) { return false; }
    	
    	return GlyphScanUtil.hasScanCoversheet(dssession, dsobject);
    }
    
    public void delete_scan_coversheet() throws DSWebException, DSException
    {
    	// Does nothing for classes without coversheet support.
    	if (!PaperuiServer.canSupportScanCoversheet(dsobject.getDSClass())) { return; }
    	
    	GlyphScanUtil.deleteCoverSheet(dssession, dsobject.getHandle());
    }
    
    public String get_scan_coversheet_date() throws DSWebException, DSException
    {
    	String cdate = GlyphScanUtil.getDateString(dssession, dsobject.getHandle());
    	return formatCoverSheetDate(cdate);
    }

    /**
     * cdate is a millisecond count written as a decimal string, and null gives "". The session
     * format for date_time_long2 is used as a SimpleDateFormat pattern unless it is missing, empty
     * or starts with "date", in which case the locale's FULL date format is used. A non-numeric
     * cdate raises NumberFormatException.
     */
    protected String formatCoverSheetDate(String cdate) throws DSException {
    	
    	if (cdate == null) { return ""; }
    	
    	Date cd = new Date(Long.parseLong(cdate));
    	
    	String inputFormat = "date_time_long2";
    	
        DateFormat dateFormat = null;
        String format = session.getDateTimeStringFormat(inputFormat);
        if ((format == null)
                || format.startsWith("date")
                || (format.length() == 0))
        {
            dateFormat = DateFormat.getDateInstance(DateFormat.FULL, session.getLocale());
        }

        if (dateFormat == null)
        {
            /* format is not one of the documented key types. */
            /* therefore, assume a literal specification was used */
            dateFormat = new SimpleDateFormat(format, session.getLocale());
        }

        return dateFormat.format(cd);
    }
    
    /**
     * Only the exact reply "yes" counts; canDoWithReturn exposes the raw reply.
     */
    public boolean canDo(Map argmap) throws DSException, DSWebException {
        String feature = (String) argmap.get("feature");
        boolean can = dssession.canDo(feature,getDSObject()).equals("yes");
        return can;
    }
    
    public String canDoWithReturn(Map argmap) throws DSException, DSWebException {
        String feature = (String) argmap.get("feature");
        return dssession.canDo(feature,getDSObject());
    }
    
    /**
     * Needs a non-draft container link type shared by this class and the requested child class,
     * then the session's create permission through that link type.
     */
    public boolean canCreate(Map argmap) throws DSException, DSWebException {
    	String classname = (String) argmap.get("class");
        DSClass childClass = dssession.getDSClass(classname);
        
        // look for a non-draft container link
        String linkType = getContainerLinkTypeForThisParentChild(dsobject.getDSClass(), childClass, false);
        
        if (linkType == null) {
        	return false;
        }
    	
        return dssession.canCreate(dsobject, classname, linkType);
    }
    
    /**
     * Same as canCreate, using draft link types only.
     */
    public boolean canCreateDraft(Map argmap) throws DSException, DSWebException {
    	String classname = (String) argmap.get("class");
        DSClass childClass = dssession.getDSClass(classname);
        
        String linkType = getContainerLinkTypeForThisParentChild(dsobject.getDSClass(), childClass, true);
        
        if (linkType == null) {
        	return false;
        }
    	
        return dssession.canCreate(dsobject, classname, linkType);
    }
    
    /**
     * Reports only whether a non-draft container link type exists between the classes; no
     * permission check is made.
     */
    public boolean canLink(Map<String, ?> argmap) throws DSException {
    	String classname = (String) argmap.get("class");
        DSClass childClass = dssession.getDSClass(classname);
        
        String linkType = getContainerLinkTypeForThisParentChild(dsobject.getDSClass(), childClass, false);	
        
        if (linkType == null) {
        	return false;
        }
        
        return true;
    }
    
    public boolean canSearchOnly() throws DSException, DSWebException
    {
        return dssession.canSearchOnly(new DSObject[] {dsobject});
    }
    
    /**
     * Returns the first parent container-source link type that the child also lists as a container
     * destination. Types whose name starts with draft are skipped unless isDraft, and are the only
     * ones tried when isDraft. Example: parent [draftContainment, containment] and child
     * [containment] give containment with isDraft false and null with isDraft true.
     */
    public String getContainerLinkTypeForThisParentChild(DSClass parent, DSClass child, boolean isDraft) throws DSException {
    	String[] parentLinks = parent.getContainerSourceFor();
    	String[] childLinks = child.getContainerDestinationFor();
    	
    	if (parentLinks == null || childLinks == null) return null;
    	
    	for (int i = 0 ; i < parentLinks.length ; ++i) {
    		if (isDraft && !parentLinks[i].startsWith("draft")) continue;
        	if (!isDraft && parentLinks[i].startsWith("draft")) continue;
    		for (int j = 0 ; j < childLinks.length ; ++j) {
	    		if (parentLinks[i].equals(childLinks[j])) {
	    			return childLinks[j];
	    		}
    		}
    	}
    	return null;
    }
    
    
    /**
     * Any failure counts as outside a space. Call this before space_name, which throws when there
     * is no space.
     */
    public boolean within_space() {
    	try {
    		String space = dsobject.getSpace();
    		if (space == null) {
    			return false;
    		}
    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Uses the space name as the title when the session lookup fails or returns null, and escapes
     * the result for HTML. Throws through space_name when the object is in no space.
     */
    public String space_title() throws DSException {
    	
    	String name = space_name();
    	String title = null;
    	try {
    		DSSession dssession = dsobject.getSession();
    		title = dssession.getSpaceTitle(name);
    	}
    	catch (Exception e) {
    		
    	}
    	if (title == null) {
    		title = name;
    	}
    	title = AmberUtility.xss_safe_value(dssession, title);
    	return title;
    }
    
    
    /**
     * truncate counts characters of the escaped title. Example: truncate 10 on a 15-character
     * title gives its first 10 characters plus "...".
     */
    public String space_title(Map argmap) throws DSException {
    	
    	String title = space_title();
    	
    	String truncateStr = (String) argmap.get("truncate");
    	if (truncateStr != null) {
    		int limit = Integer.parseInt(truncateStr);
    		if (title.length() > limit) {
    			title = title.substring(0, limit) + "...";
    		}
    	}
    	
    	return title;
    }
    
    
    public String space_name() throws DSException {
    	String spaceName = dsobject.getSpace();
    	if (spaceName == null) {
    		throw new RuntimeException("Not in space; call :within_space");
    	}
    	return spaceName;
    }
    
    
    boolean objectCutFromSite = false;
    
    /**
     * Sets the objectCutFromSite.
     * @param objectCutFromSite The objectCutFromSite to set
     */
    public void setObjectCutFromSite(boolean objectCutFromSite) {
        this.objectCutFromSite = objectCutFromSite;
    }

    /**
     * @see jp.co.beltelio.docushare.amber.object.VDFObject#isObjectCutFromSite()
     */
    public boolean isObjectCutFromSite() {
        return objectCutFromSite;
    }



}
