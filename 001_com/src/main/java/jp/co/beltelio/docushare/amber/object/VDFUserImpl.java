/*
 * Presents a server-side DS user to the web view layer as a VDF object, answering template
 * questions about names, icons, spaces, quotas, background jobs, records-management favorites,
 * scan coversheets and preferences. Many answers are computed once and then cached in instance
 * fields, so one instance reflects the server state at first use. owned_objects() builds a sorted
 * list of the user's owned objects, and setDestinationCounts and setLinks then batch-query the
 * server and push sizes, owners, lock holders, publishers, recipients and parents back into those
 * wrapped objects. Preferences are read from the user's layout-defaults string and written back,
 * with a save, on every change. Scan-coversheet and space methods branch on whether the wrapped
 * user is the session's login principal, and may open a short-lived session as that user.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.conversion.PaperuiServer;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSFavoriteComponent;
import com.cymelia.docushare.rm.DSFavoriteComponentHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsItem;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsIterator;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.ThemeFactory;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Most methods cast dsobject to DSUser or DSLoginPrincipal, so this wrapper must only be built
 * around a user object.
 */
public class VDFUserImpl extends VDFPrincipalImpl implements VDFUser {
    static final String CHANGE_USERNAME = "change_username";
    static final String CHANGE_PASSWORD = "change_password";
    /**
     * Application name under which preference reads, the themeName preference and doNotUseThemes
     * build the preferences document.
     */
    public static final String themeApplicationName = "com.cymelia.docushare.theme";

    /**
     * @param dsuser
     * @param session
     * @throws DSException
     * @throws DSWebException
     */
    public VDFUserImpl(DSUser dsuser, VDFSession session)
            throws DSWebException, DSException {
        super(dsuser, session);
    }

    /**
     * Sorted owned objects, built once by owned_objects() and then reused by setDestinationCounts,
     * setLinks and addLinks; null until first built.
     */
    VDFArrayList ownedList;

    /**
     * Iterator over the objects this user owns, filled by owned_objects().
     * The same objects are kept in ownedList.
     */
    DSObjectIterator ownedIterator = null;

    /**
     * Records-management session, fetched lazily by getFPCFavorites and reused afterwards.
     */
    DSRMSession rmSession = null;

/**
 * A cache for the user's layout preferences
 */
private Document layout = null;
/**
 * Owned-object count cache; -1 means not yet loaded from the server, any other value is returned
 * as is.
 */
private int ownedObjectCountCache = -1;

/**
 * A logged-in, non-guest user who is not currently active gets a "Disabled" variant of the class
 * icon, when the feature check passes and such an icon is configured.
 */
public String icon() throws DSWebException, DSException {
    // Guests and sessions where this feature check fails always get the normal principal icon.
    if (is_guest() || (!session.getDSSession().isEnabled(46L))) {
        return super.icon();
    }
    if (isPresent()) {
        return super.icon();
    }
    // Looks up "<class name>Disabled" first, then "<original class name>Disabled". If neither is
    // configured, the method returns an empty string rather than falling back to the normal icon.
    DSClass c = dsobject.getDSClass();
    String icon = config().getClassIconPath(c.getName() + "Disabled");
    if (icon == null) {
        icon = config().getClassIconPath(c.getOriginalClassName() + "Disabled");
    }
    if (icon != null) {
        return icon;
    }
    return "";
}

/**
 * True only for a non-guest whose last-what's-new date is set and differs from the epoch; a
 * Date(0) value counts as never asked.
 */
public boolean has_whats_new() throws DSException {
    if (!(((DSLoginPrincipal) dsobject).isGuestUser()))
        {if (((DSUser) dsobject).getLastWhatsNew() == null)
           {return false;}
         if (!((DSUser) dsobject).getLastWhatsNew().equals(new Date(0)))
           {return true;}
         return false;
        } 
    return false;    
    }
    
/**
 * Formats the last-what's-new date in the session locale, or returns an empty string for guests
 * and for unset or epoch dates.
 */
public String last_asked_since() throws DSException {
    if (!(((DSLoginPrincipal) dsobject).isGuestUser()))
        {if (((DSUser) dsobject).getLastWhatsNew() != null && !((DSUser) dsobject).getLastWhatsNew().equals(new Date(0)))    
         {DateFormat f = null;
          Locale locale = session.getDSSession().getLocale();
          String format = session.getDateTimeStringFormat("date_long");
          // fall back to the locale's long date format when no usable pattern is configured
          if (format == null || format.startsWith("date") || format.length() == 0)
           {f = DateFormat.getDateInstance(DateFormat.LONG, locale);}
           // f is still null only when a usable date_long pattern was configured, so that pattern
           // is used with the session locale.
           if (f == null)
           {f = new SimpleDateFormat(format, locale);
          }
        return f.format(((DSUser) dsobject).getLastWhatsNew());}     
        return "";
}
return "";
}
        
    public String title_reversed() throws DSWebException, DSException {
    	// TODO: Get a real title reversed
       
        return dsobject.getTitle() + "TODO: title_reversed";
    }

    public String use_popup() throws DSWebException, DSException {
        return "No";
    }

    public String use_javascript() throws DSWebException, DSException {
        if (this.javascriptOn()) {
            return "Yes";
        }
        return "No";
    }
    
    /**
     * Always true here, so use_javascript always returns "Yes" and use_rich_text_edit depends only
     * on the user's own setting.
     */
    public boolean javascriptOn() throws DSWebException, DSException {
		return true;
	}
    
    public boolean use_rich_text_edit() throws DSException, DSWebException {
		return (this.javascriptOn() && ((DSUser) dsobject).getUseRichTextEdit());
	}


    // Getters
    public String username() throws DSWebException, DSException {
        return ((DSUser) dsobject).getUserName();
    }

    public String domain() throws DSWebException, DSException {
        return ((DSUser) dsobject).getDomain();
    }

    /**
     * Builds the user's view URL. Remote handles delegate to make_remote_url, and a failure there
     * is logged and yields an empty string instead of an exception.
     */
    public String get_url() {
    	
    	try {
			if(handleIsRemote()) {
			    return make_remote_url();
			}
		} catch (DSException e) {
			mLogger.error("VDFUserImpl.get_url got this error dealing with a remote handle: " 
					+ e.getClass().getName() + " with this message: " + e.getMessage());	
			return "";
		}
		
		DSHandle dsHandle = dsobject.getHandle();
		String handle = dsHandle.toString();
		String prefix = null;
		// Any failure to get the site prefix is ignored, leaving prefix null so the URL stays
		// relative to the command base.
		try {
			prefix = getSitePrefix(dsHandle);
		} catch (Exception e) {};
		// For example, a command base of "/app/" and handle text "User-5" give
		// "/app/Services/User-5", with the site prefix, if any, placed in front.
		String thisUrl = session.getCommandBase() + "Services/" + handle;
		if (prefix != null) {
			thisUrl = prefix + thisUrl;
		}
		return thisUrl;
		
		
    }
    
    /**
     * Serves two pseudo-resources itself: any path starting with "/themes" returns the cached
     * themes document, and exactly "/layout" returns the parsed layout defaults. Every other path
     * goes to the principal implementation.
     */
    public Document get(String resource)
    throws DSWebException, DSException {
        if (resource.startsWith("/themes")) {
            return getThemes();
        }
        if (resource.equals("/layout")) {
            // The parsed layout is cached. It is not refreshed by setPreference, so a later
            // preference change is not seen here on the same instance.
            if (layout == null) {
                layout = Utils.parseXML(((DSUser) dsobject).getLayoutDefaults());
            }
            // When parsing yields null, a fresh document with an "empty" root is returned and
            // layout stays null, so the next call parses again.
            if (layout == null) {
                return new Document(new Element("empty"));
            }
            return layout;
        }
        return super.get(resource);
    }

    /**
     * Returns the cached list if present; otherwise fetches owned objects with a fixed set of six
     * properties, drops the user itself, sorts the rest and wraps each one.
     */
    public VDFArrayList owned_objects() throws DSWebException, DSException {
        if (ownedList !=null) { return ownedList; }
        ownedList = new VDFArrayList();               
        // ownedIterator is kept in the field so setDestinationCounts can reset it later.
        ownedIterator =  ((DSUser) dsobject).getOwnedObjects(new DSSelectSet(new String[]{"title", "modified_date","summary","original_file_name", "content_type", "size"}  ));
        java.util.ArrayList owned = new ArrayList();
        while (ownedIterator.hasNext()) {
            DSObject obj = ownedIterator.nextObject();
            // The user's own object can appear among its owned objects and is left out here;
            // ownedObjectCount subtracts one to match.
            if (obj.equals(dsobject)) { continue;}
            owned.add(obj);
        }
        // Sorted by title with a Collator for the session locale, so ordering follows locale rules
        // rather than raw character codes.
        java.util.Collections.sort(owned, new VDFObjectImpl.PropComparator("title", Collator.getInstance(session.getLocale())));
        for (int j=0; j<owned.size(); j++) {    
            ownedList.add(session.getVDFObject((DSObject)owned.get(j)));
        }       
        return ownedList;
    }
    /**
     * True only when this user's handle equals the domain principal handle the session returns for
     * this argument.
     */
    public boolean is_admin() throws DSException, DSWebException {
    	if(dsobject.getHandle().equals(session.getDSSession().getDomainPrincipal(2))){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public boolean is_guest() throws DSException, DSWebException {
    	if(((DSLoginPrincipal)dsobject).isGuestUser()){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * This returns 0.  Users do not have parents.
     */
    public int num_parents() throws DSException {
        return 0;	
    }


/**
 * Convenience form that passes a limit of "0", meaning every owned object is counted.
 */
public String setDestinationCounts() throws DSWebException, DSException {
    Map args = new HashMap();
    args.put("limit", "0");
    return setDestinationCounts(args);
}

/**
 * Batch-fetches destination counts for owned objects and stores each count as the cached size of
 * the matching Sizeable wrapper. Returns an empty string so it can be called from a template for
 * its side effect.
 */
public String setDestinationCounts(Map args) throws DSWebException, DSException {
    owned_objects();
    ArrayList handleArrayList = new ArrayList();        //allows duplicates
    // Returns early without any server call when the user owns nothing besides itself.
    if (ownedList == null || ownedList.size() == 0) { return ""; }
    ownedIterator.reset();
    String limit = (String)args.get("limit");
    int iLimit=0;
    if (limit != null) {
        // A non-numeric limit is treated as 0, which means no limit.
        try {iLimit = Integer.parseInt(limit);} catch(Exception ignore) {iLimit = 0;}
    }
    int n=0;m:
    for (Iterator iter=ownedList.iterator(); iter.hasNext();) {
        VDFIteratorObject gettingToObject = (VDFIteratorObject)(iter.next()); 
        VDFObject nextVDF = (VDFObject)gettingToObject.getEnclosedObject();
            if (iLimit != 0) {
                // With limit "3", n is 0, 1 and 2 for the first three entries, which are added; at
                // the fourth entry n is 3, so the loop stops with exactly three handles.
                if (n++ >= iLimit) { break m; }
            }
        handleArrayList.add(new DSHandle(nextVDF.handle()));
    }
    DSHandle[] handles = (DSHandle[])handleArrayList.toArray(new DSHandle[handleArrayList.size()]);
    // Uses the container link types valid for these objects as sources, falling back to every
    // container link type when the server returns none.
    String[]  containerLinkTypes = session.getDSSession().getContainerSourceLinkTypes(handles);
    if(containerLinkTypes == null || containerLinkTypes.length == 0){
        containerLinkTypes = dssession.getContainerLinkTypes();
    }
    ArrayList list = new ArrayList();
    for(int j =0; j<containerLinkTypes.length; j++){
                            list.add(containerLinkTypes[j]);
                    }       
                            // "membership" is always counted in addition to the container link
                            // types.
                            list.add("membership");
    DSCountIterator it = session.getDSSession().getDestinationCounts(handles,(String[])list.toArray(new String[list.size()]));
    while (it.hasNext()) { 
            DSCountItem nextCount = it.nextCountItem();
            String handleString = nextCount.getHandle().toString();
            // Counts whose handle text contains "Document", "SavedQuery" or "URL" are not applied
            // to any wrapper.
            if (handleString.indexOf("Document") != -1 ||handleString.indexOf("SavedQuery") != -1 || handleString.indexOf("URL") != -1 ) { continue; } // skip Document, SavedQuery and URL handles
           // Linear search through ownedList for the wrapper with the same handle text; only the
           // first match is updated.
           for (Iterator iter=ownedList.iterator(); iter.hasNext();) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject)(iter.next()); 
            VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();    
                if  (nextVDFObject.handle().equals(handleString))  {
                    if (nextVDFObject instanceof Sizeable) {
                        ((Sizeable) nextVDFObject).setCachedSize( nextCount.getCount());
                    }
                    break;
                }  
            }                   
        }   
    return "";  
  }

/**
 * Fills link-derived caches on owned objects according to the "true"/other string flags in args:
 * owner, publisher, recipients, locked_by and appears_in. Source and destination link types are
 * gathered separately and each group is fetched in a single batch call.
 */
public String setLinks(Map args) throws DSWebException, DSException {               
    owned_objects();                              // builds ownedList if not already built
    if (ownedList == null || ownedList.size() == 0) { return ""; }
    ArrayList handleArrayList = new ArrayList();        //handle to objects for all objects
    for (Iterator iter=ownedList.iterator(); iter.hasNext();) {
        VDFIteratorObject gettingToObject = (VDFIteratorObject)(iter.next()); 
        VDFObject nextVDF = (VDFObject) gettingToObject.getEnclosedObject();
        handleArrayList.add(new DSHandle(nextVDF.handle()));
    }
    
    ArrayList sourceLinkTypesList = new ArrayList();
    ArrayList destLinkTypesList = new ArrayList();
    String owner = (String)args.get("owner");
    if (owner != null) {
        // Only the exact string "true" enables a flag; any other value, or a missing key, leaves
        // it off.
        if (owner.equals("true")) { destLinkTypesList.add("owner");         }   
    }
    String publisher = (String)args.get("publisher");
    if (publisher != null) {
         if (publisher.equals("true")) { 
             sourceLinkTypesList.add("subscription");  // way you get the publisher
        }
    }      
    String recipients = (String)args.get("recipients");
    if (recipients != null) {
        if (recipients.equals("true")) { destLinkTypesList.add("subscriber");    }   
    }
    String locked_by = (String)args.get("locked_by");
    if (locked_by != null) {
        if (locked_by.equals("true")) { 
            // Clears the cached lock holder on every owned Document first, so documents with no
            // lockedBy link in the results end up cached as unlocked rather than keeping an older
            // value.
            Iterator ownedIter = ownedList.iterator();
            HashMap isTypeOfDocument = new HashMap();
            isTypeOfDocument.put("classname", "Document");     
            for(;ownedIter.hasNext();) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject)(ownedIter.next()); 
                VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();                       
                if (nextVDFObject.is_type_of(isTypeOfDocument)) {
                    ((VDFDocument)nextVDFObject).setCachedLockedBy(null);
                }
            }
             destLinkTypesList.add("lockedBy");         
        }
    }
    String appears_in = (String)args.get("appears_in");
    if (appears_in != null) {
        if (appears_in.equals("true")) { 
            DSHandle[] handles = (DSHandle[])handleArrayList.toArray(new DSHandle[handleArrayList.size()]);
            // Container link types for which these objects can be destinations, with the full
            // container list as fallback, so parent containers are found.
            String[]  containerLinkTypes = dssession.getContainerDestinationLinkTypes(handles);
            if(containerLinkTypes == null || containerLinkTypes.length == 0){
                containerLinkTypes = dssession.getContainerLinkTypes();
            }
            for(int j =0; j<containerLinkTypes.length; j++){
                sourceLinkTypesList.add(containerLinkTypes[j]);
            }
        }
    }
    
    DSHandle[] handles = (DSHandle[])handleArrayList.toArray(new DSHandle[handleArrayList.size()]);           
    if (sourceLinkTypesList.size() > 0) {
        String[] linkTypes = (String[])sourceLinkTypesList.toArray(new String[sourceLinkTypesList.size()]);                                
        // Source-side pairs cover subscription publishers and containing parents; the iterator is
        // reset before it is read.
        DSLinkIterator linkList = session.getDSSession().getSourcesLinkPairs( handles, linkTypes, false,  null, DSSelectSet.ALL_PROPERTIES);
        linkList.reset();
        addLinks(linkList);
    }
    if (destLinkTypesList.size() > 0) {
        String[] linkTypes = (String[])destLinkTypesList.toArray(new String[destLinkTypesList.size()]);                                
        // Destination-side pairs cover owner, subscriber and lockedBy links.
        DSLinkIterator linkList = session.getDSSession().getDestinationsLinkPairs(handles , linkTypes , 1 , null, DSSelectSet.ALL_PROPERTIES);
        linkList.reset();
        addLinks(linkList);
    }    
    return "";
}
/**
 * Routes each returned link to the owned wrapper with the same handle text and stores the linked
 * object in the cache that matches its link type. Every link type not handled explicitly is
 * treated as a parent link if it is a container link type.
 */
private void addLinks(DSLinkIterator linkList) throws DSException, DSWebException {
    while(linkList.hasNext()) {
        DSLinkItem nextLink = linkList.nextObject();
        DSHandle handleInCachedList = nextLink.getHandle();
        String handleString = handleInCachedList.toString();                    
        VDFObject theObject = null;
        // Linear scan of ownedList per link; theObject stays null if no owned wrapper has the
        // link's handle.
        for (Iterator iter=ownedList.iterator(); iter.hasNext();) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject)(iter.next()); 
            VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();    
            if  (nextVDFObject.handle().equals(handleString))  {
                theObject = nextVDFObject;
                break;
            }  
        }
        String nextLinkType = nextLink.getlinkType();
        // Each explicit type is handled and then skips the container check below.
        if (nextLinkType.equals("owner")) {
            theObject.setCachedOwner(nextLink.getLinkedObject());                               
            continue; 
        }
        if (nextLinkType.equals("lockedBy") ) {                
            ((VDFDocument)theObject).setCachedLockedBy(nextLink.getLinkedObject());
            continue;
         }
        if (nextLinkType.equals("subscription") ) {                
            ((VDFSubscription)theObject).setCachedPublisher(nextLink.getLinkedObject());
            continue;
        }               
        if (nextLinkType.equals("subscriber")) {
            ((VDFSubscription)theObject).addCachedRecipient(nextLink.getLinkedObject());
            continue; 
        }           
        // Errors while reading the class's container destination types are swallowed and fall back
        // to the session-wide container link types.
        String[] containLinkTypes = null;
        try {  containLinkTypes = theObject.dsObject().getDSClass().getContainerDestinationFor(); } catch (Exception e) {}
        if(containLinkTypes == null || containLinkTypes.length == 0){ containLinkTypes = dssession.getContainerLinkTypes(); }
        // A link whose type is in that list adds the linked object as a cached parent; links of
        // any other type are ignored.
        if (Arrays.asList(containLinkTypes).contains(nextLinkType)) {
            theObject.addCachedParent(nextLink.getLinkedObject());                              
        }               
    }    
}

/**
 * Return the associated collection of the session's login principal.
 */
public DSCollection getAssociatedCollection()
throws DSException, DSWebException {
    return session.getDSSession().getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
}


/**
 * Returns the user's home page as a URL, or null when it is not set, not
 * internal, or is a handle that cannot be resolved.
 * A home page may be a full URL on this server or an object handle.
 */
public String get_homepage_url() throws DSException {
	// The home_page value is trimmed before checking, so surrounding spaces do not defeat the
	// handle or URL tests.
	if (dsobject.get("home_page") == null) {
		return null;
	}
	String home_page = dsobject.get("home_page").toString().trim();

	// External URLs and unqualified text that does not look like a handle produce null here.
	if(!is_internal_url(home_page)) {
		return null;
	}

		// full URL on this server
	if (home_page.startsWith("http://") || home_page.startsWith("https://")) {		
		return home_page;
	}
	
	int index = home_page.indexOf("-");
	// A dash after the first character marks handle form. The handle is resolved and its view URL
	// returned, and any authorization or lookup failure yields null.
	if (index > 0) {									// it's in handle form
				try {
				DSObject dsObject = session.getDSObject(new DSHandle(home_page), new DSSelectSet());
				return session.getVDFObject(dsObject).get_url();
				} 
				catch (DSAuthorizationException e) { return null;}
				catch (DSException e) {return null;}
				catch (DSWebException e) {return null;}
	}
	return null;			
}

/*
 * returns true if the url is an http(s) URL whose host is the configured http_host,
 * or if it has no protocol and looks like a handle
 */
public boolean is_internal_url(String url){
	
	if (!url.startsWith("http://") && !url.startsWith("https://")) {		//unqualified: only handle forms pass
		if (url.indexOf("://") > 0){
			return false;
		}
		if (url.indexOf("/") >= 0) {
			return false;
		} else {
		if (url.indexOf("-") <= 0) {
			return false;
		}else {
			return true;
		}
		}
	}	
	
	URL tmpURL;
	try {
		 // An http or https string that java.net.URL cannot parse is treated as external.
		 tmpURL = new URL(url);
		} catch(MalformedURLException e) { 
			    return false;											// it looks like a URL but it's not even a valid one
	   }

	DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
	if (mLogger.isDebugEnabled()) {mLogger.debug("VDFUserImpl.is_internal_url where host name of proposed URL is : "
			+ tmpURL.getHost() + " and host name of http_host in amber.properties is : " + dsconfig.getHttpHost());}
	// The host must equal the configured http_host ignoring case; port, path and scheme are not
	// compared.
	return (tmpURL.getHost().equalsIgnoreCase(dsconfig.getHttpHost()));	
}


    // get the list of RM favorite components of this user, caching their
    // record types in the HTTP session.
    public VDFArrayList getFPCFavorites()
    throws DSException, DSWebException {
        // Builds the user's sorted favorites list and makes sure the HTTP session holds a map from
        // each favorite's component ID to its record types, each as an id/label pair.
        DSSession dssession = session.getDSSession();
        if (rmSession == null) {
            rmSession = dssession.getRMSession();
        } 
        VDFArrayList favList = new VDFArrayList();
        DSFavoriteComponentHelper helper =
            new DSFavoriteComponentHelper((DSUser)dsobject);
        DSFavoriteComponent[] favorites = helper.getFavorites();
        // No favorites returns an empty list and leaves the HTTP session untouched.
        if (favorites == null || favorites.length == 0) {
            return favList;
        }
        // Sorted by label with a locale Collator; labels that throw compare as equal.
        java.util.Arrays.sort(favorites, new FavoritesComparator(dssession.getLocale()));
        // The record-type lookup is skipped when the session map already has an entry for every
        // favorite's component ID.
        boolean exist = sessionContainsRecordTypes(favorites);
        if (!exist) {  //look up the record types of each favorite and store the map in the HTTP session
            Map map = new HashMap();
            List fpc_id = new ArrayList();
            for (int i = 0; i < favorites.length; i++) {
                //get ID of this favorite component
                fpc_id.add(favorites[i].getComponentID());
            }
            DSRMComponentID[] componentIDs = (DSRMComponentID[])fpc_id.toArray(new DSRMComponentID[fpc_id.size()]);
            // One batch call fetches record types for all favorite component IDs.
            DSRMIDRecordTypesPairsIterator iter = rmSession.getIDRecordTypesPairs(componentIDs);
            while (iter.hasNext()) {
                VDFArrayList list = new  VDFArrayList();
                DSRMIDRecordTypesPairsItem nextItem = iter.next();
                DSRMComponentID id = nextItem.getComponentID();
                System.out.println("This component: " + id + ", has these record types: ");
                DSRMRecordType[] types = nextItem.getRecordTypes();
                for (int j = 0; j < types.length; j++) {
                    System.out.println("  " + types[j]);
                    VDFSimpleObject recObj = new VDFSimpleObject();
                    recObj.put("id",types[j].toString());
                try {
                    recObj.put("label",rmSession.getRecordTypeLabel(types[j]));
                }
                catch (Exception e) {
                    // When the localized record-type label cannot be read, the type's string form
                    // is used as the label.
                    recObj.put("label",types[j].toString());
                }
                  list.add(recObj);
                }
                map.put(id.toString(), list);
            }
            HttpServletRequest request = session.getHttpRequest();
            HttpSession httpSession = request.getSession(true);
            // Replaces any previous map under this attribute with one covering only the current
            // favorites.
            httpSession.setAttribute("com.cymelia.docushare.location_recordtype_pair", map);
        }
        //finally pack up favorite list
       for (int i = 0; i < favorites.length; i++) {
           VDFSimpleObject simple = new VDFSimpleObject();
           simple.put("label", favorites[i].getLabel());
           DSRMComponentID id = favorites[i].getComponentID();
           simple.put("id", id.toString());
           favList.add(simple);
        }
        return favList;
    }
    
    /**
     * These four role checks treat any exception from hasRMRole as no role, so they return false
     * instead of failing.
     */
    public boolean canClassify() throws DSException {
        boolean canDo = false;
        try {
            if (((DSUser)dsobject).hasRMRole(1)) {
                canDo = true;
            }
        }
        catch(Exception e) {
        }
        return canDo;
    }

    public boolean canDeclare() throws DSException {
        boolean canDo = false;
        try {
            if (((DSUser)dsobject).hasRMRole(2)) {
                canDo = true;
            }
        }
        catch(Exception e) {
        }
        return canDo;
    }

    public boolean hasRMContributorPrivilege() throws DSException {
        boolean canDo = false;
        try {
            if (((DSUser)dsobject).hasRMRole(1)) {
                canDo = true;
            }
        }
        catch(Exception e) {
        }
        return canDo;   
    }

    public boolean hasRMCoordinatorPrivilege() throws DSException {
        boolean canDo = false;
        try {
            if (((DSUser)dsobject).hasRMRole(3)) {
                canDo = true;
            }
        }
        catch(Exception e) {
        }
        return canDo;
    }
  
    /**
     * True only when the HTTP session already holds a non-empty map with a key for every
     * favorite's component ID; getSession(true) creates a session if none exists.
     */
    private boolean sessionContainsRecordTypes(DSFavoriteComponent[] favorites) throws DSException {
        HttpServletRequest request = session.getHttpRequest();
        HttpSession httpSession = request.getSession(true);
        Map recordMap = (Map)httpSession.getAttribute("com.cymelia.docushare.location_recordtype_pair");
        if (recordMap == null || recordMap.size() <= 0) {
            return false;
        } else {
        //validate each componentID in favorite list is a key in the map
        for (int i = 0; i < favorites.length; i++) {
            DSRMComponentID id = favorites[i].getComponentID();
             if (recordMap.get(id.toString()) == null) {
                   return false;
               }
           }
           return true;
        }
    }
    
/**
 * Orders favorite components by label using a Collator for the given locale.
 */
private static final class FavoritesComparator implements java.util.Comparator {
    private java.text.Collator collator;
    FavoritesComparator(Locale locale) {
        collator = java.text.Collator.getInstance(locale);
    }
    
    /**
     * Any exception while reading a label makes the two items compare equal rather than aborting
     * the sort.
     */
    public int compare(Object o1, Object o2) {
        DSFavoriteComponent f1 = (DSFavoriteComponent)o1;
        DSFavoriteComponent f2 = (DSFavoriteComponent)o2;
        try {
            return collator.compare(f1.getLabel(),f2.getLabel());
        } catch (java.lang.Exception ex) {
            return 0;
        }
    }
}


public String getHomeSpace()
throws DSException, DSAuthorizationException {
        return ((DSUser) dsobject).getHomeSpace();
    }

/**
 * These name getters all delegate to GenericUtil with the wrapped user and the session, passing
 * different flag combinations for the variants.
 */
public String getLongName() throws DSException {
	return GenericUtil.getLongName((DSUser) dsobject, dssession);
	}

public String getPersonalName() throws DSException {
	return GenericUtil.getPersonalName((DSUser) dsobject, dssession);
	}

public String getPersonalNameRaw() throws DSException {
	return GenericUtil.getPersonalNameRaw((DSUser) dsobject, dssession);
	}

public String getFullName() throws DSException {
	return GenericUtil.getFullName((DSUser) dsobject, dssession);
	}

public String getFullNameChoosers() throws DSException {
	return GenericUtil.getFullName((DSUser) dsobject, dssession, true, false);
	}

public String getFullNameNoUserLevel() throws DSException {
	return GenericUtil.getFullName((DSUser) dsobject, dssession, true, false, false);
	}


public String getLongAndUserName() throws DSException {
	return GenericUtil.getLongAndUserName((DSUser) dsobject, dssession);
	}

public String getShortName() throws DSException {
	return GenericUtil.getShortName((DSUser) dsobject, dssession);
	}

public String getShortNameRaw() throws DSException {
	return GenericUtil.getShortNameRaw((DSUser) dsobject, dssession);
	}

/**
 * The title shown for a user is the long name from GenericUtil, not the object's stored title.
 */
public String getTitle() throws DSException {
	return GenericUtil.getLongName((DSUser) dsobject, dssession);
	}

/**
 * Builds an anchor to the user's view URL; the full name is HTML-escaped, and the URL is inserted
 * as returned by get_url.
 */
public String html_view_link() throws DSException {
    StringBuffer buf = new StringBuffer();
    buf.append("<a href='");
    buf.append(get_url());
    buf.append("'>");
    buf.append(escapeHtml(getFullName()));
    buf.append("</a>");
    return buf.toString();
}

/**
 * Escapes the five characters &, <, >, double quote and single quote, so "A&B" becomes "A&amp;B".
 * Null returns null, which StringBuffer.append then writes as "null".
 */
private static String escapeHtml(String text) {
    if (text == null) {
        return null;
    }
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c); break;
        }
    }
    return out.toString();
}


/**
 * Presence means the session manager lists this user as active; icon() uses it to pick the
 * disabled icon.
 */
public boolean isPresent() throws DSException {
    return DSSessionManager.getInstance().isActiveUser((DSUser) dsobject);
}

/**
 * Lets callers preload the count; a value of -1 makes the next ownedObjectCount call query the
 * server again.
 */
public void setOwnedObjectCountCache(int count) throws DSException
    {
        ownedObjectCountCache = count;    
    }

public int ownedObjectCount() throws DSException
    {
    // The server count is fetched once. A positive count is reduced by one to leave out the user's
    // own object, so 5 becomes 4 and 0 stays 0.
    if (ownedObjectCountCache == -1) {
    	ownedObjectCountCache = (int)((DSUser)dsobject).getOwnedObjectCount();
    	if (ownedObjectCountCache > 0) {
    		ownedObjectCountCache--;
    		}
        }        
        return ownedObjectCountCache;

    }

/**
 * Background job IDs cached by backgoundJobs; later calls use the cached array even if jobs change
 * on the server.
 */
DSBackgroundJobID[] bg = null;
public boolean backgoundJobs() throws DSException
    {
    if (bg == null) {bg = dssession.getBackgroundJobIDs(false);} 
 	if (bg != null && bg.length >0) { return true; } else {return false;}
    }
 
 int bgCount = -1;
 /**
  * The job count is cached after the first call; -1 means not yet fetched.
  */
 public int backgoundJobCount() throws DSException
     {
     if (bgCount == -1) {bgCount = dssession.getBackgroundJobCount();} 
  	return bgCount;
     }

/**
 * Fetches job IDs fresh on every call and builds one info object per job, in server order.
 */
public VDFArrayList getBackgroundJobs() throws DSWebException, DSException {
    DSBackgroundJobID[] jobIDs = session.getDSSession().getBackgroundJobIDs(false);
    VDFArrayList jobInfo = new VDFArrayList();
        for (int i=0;i<jobIDs.length;i++) {
            jobInfo.add(getBackgroundJobInfo(jobIDs[i]));
        }
        return jobInfo;
}

public VDFSimpleObject getBackgroundJobInfo(Map argmap) throws DSWebException, DSException {
    String jobId = (String)argmap.get("job");
    // A missing or empty "job" argument yields an empty object instead of an error.
    if (jobId == null || jobId.isEmpty()) { return new VDFSimpleObject(); }
    DSBackgroundJobID jobID = new DSBackgroundJobID(jobId);
    return getBackgroundJobInfo(jobID);
}
/**
 * Flattens a job's info into string fields, with numeric state and type kept as *_id and also
 * translated to localized messages.
 */
private VDFSimpleObject getBackgroundJobInfo(DSBackgroundJobID jobID) throws DSWebException, DSException {
    VDFSimpleObject job = new VDFSimpleObject();
    DSBackgroundJobInfo info = dssession.getBackgroundJobInfo(jobID);
    Locale thisLocale = dssession.getLocale();
    int type = info.getJobType();
    int state = info.getJobState();
    String date = GenericUtil.dateTimeShortToString( info.getCreateTime(), thisLocale);
    job.put("date", date);
    job.put("description", info.getDescription());
    job.put("job", info.getBackgroundID().toString());
    job.put("state_id", Integer.toString(state));
    job.put("state", getBackgroundJobState(state, thisLocale));
    job.put("type_id", Integer.toString(type));
    job.put("type", getBackgroundJobType(type,thisLocale));
    job.put("user", info.getUserHandle());
    job.put("detail", info.getJobDetail());
    Exception exception =  info.getLastException();
    if (exception != null) {
        StringBuffer buf = new StringBuffer(exception.getClass().getName() + ": " + exception.getMessage());
        java.lang.StackTraceElement[] stackElements = exception.getStackTrace();
        if (stackElements != null) {
            // At most the first ten stack frames are included, joined with "<br/>" after the
            // exception's class name and message.
            for  (int i = 0; i < stackElements.length && i < 10; i++) {
                buf.append("<br/>").append( stackElements[i].toString());
            }
        }
        job.put("exception",buf.toString());
    }   
    return job;
}

/**
 * Passes the "job" argument straight to the job ID constructor and asks the session to destroy
 * that job.
 */
public void destroyBackgroundJob(Map argmap) throws DSWebException, DSException {
    DSBackgroundJobID jobID = new DSBackgroundJobID((String)argmap.get("job"));
    dssession.destroyBackgroundJob(jobID);
}

 VDFConfig config = null;
 /**
  * Created lazily once per user object and reused for icon paths and job messages.
  */
 private VDFConfig config() {
     if (config == null) { config = new VDFConfigImpl(session); }
     return config;
 }
 /**
  * State codes 0 to 4 map to BgJob message keys; any other code uses the generic unknown message.
  */
 private String getBackgroundJobState(int state, Locale thisLocale) throws DSException {
    String message = "";
    switch(state) {
        case 0:
                message = config().getMessage("BgJob.RUNNING_STATE", thisLocale);    
                break;
        case 1:
                message = config().getMessage("BgJob.QUEUED_TO_RUN_STATE", thisLocale);    
                break;
        case 2:
                message = config().getMessage("BgJob.SUCCESSFULLY_RAN_STATE", thisLocale);    
                break;
        case 3:
                message = config().getMessage("BgJob.FAILED_RUNNING_STATE", thisLocale);    
                break;
        case 4:
                message = config().getMessage("BgJob.WAITING_FOR_READY", thisLocale);
                break;
        default: 
                message = config().getMessage("vdf_parse.unknown", thisLocale); 
                break;
    }
    return message;
}

/**
 * Type codes 0 to 7 map to BgJob message keys; any other code uses the generic unknown message.
 */
private String getBackgroundJobType(int type, Locale thisLocale) throws DSException {
    String message  = "Unknown";
    switch(type) {
        case 0 :
                message = config().getMessage("BgJob.MODIFY_ACL_TYPE", thisLocale);
                break;
        case 1 :
                message = config().getMessage("BgJob.EXPUNGE_TYPE", thisLocale);   
                break;
        case 2 :
                message = config().getMessage("BgJob.RESTORE_TYPE", thisLocale);   
                break;
        case 3 :
                message = config().getMessage("BgJob.REPLACE_ACL_TYPE", thisLocale);
                break;
        case 4 :
                message = config().getMessage("BgJob.DELETE_USER_AND_OBJECTS_TYPE", thisLocale);
                break;
        case 5 :
                message = config().getMessage("BgJob.DELETE_USER_AND_REASSIGN_TYPE", thisLocale);
                break;
        case 6 :
                message = config().getMessage("BgJob.DELETE_TYPE", thisLocale);
                break;
        case 7 :
                message = config().getMessage("BgJob.REPLACE_OWNER_TYPE", thisLocale);
                break;
       default: 
                message = config().getMessage("vdf_parse.unknown", thisLocale);
                break;            
     }
    return message;
}

/**
 * Page size comes from the user's paging increment property.
 */
public int pageSize() throws DSException {
	return((DSUser) dsobject).getPagingIncrement();
	}


/**
 * Depends only on whether the configuration enables a personal collection for the current session.
 */
public boolean can_support_scan_coversheet() throws DSWebException, DSException {

	DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
	return dsConfig.getPersonalCollection(session.getDSSession());
}

/**
 * Checks the class supports scan coversheets and the config enables personal collections, then
 * looks for a coversheet in the associated collection of the wrapped user.
 */
public boolean has_scan_coversheet() throws DSWebException, DSException {
	if (!PaperuiServer.canSupportScanCoversheet(dsobject.getDSClass())) {return false;}	
	DSConfig config = ConfigManager.getInstance().getDSConfig();
	if (!config.getPersonalCollection(dssession)) {return false;}
	// When viewing another user, that user's associated collection is found through a temporary
	// session opened as that user.
	if (!dsobject.getHandle().equals(dssession.getLoginPrincipalHandle())) {
		DSSession tempDSSession = null;
		try {
			tempDSSession = getUserSession();
			DSObject associatedCollection = tempDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
			if (associatedCollection == null) {return false;}
			// The coversheet check itself runs with the current session, using only the handle of
			// the collection found by the temporary session.
			return GlyphScanUtil.hasScanCoversheet(dssession, associatedCollection.getHandle());
		} finally {
			if (tempDSSession != null) {
				// The temporary session is always closed, including on the early false return and
				// on exceptions.
				tempDSSession.close();
			}
		}
	}
	
	DSObject associatedCollection = dssession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
	if (associatedCollection == null) {return false;}
	return GlyphScanUtil.hasScanCoversheet(dssession, associatedCollection);
}

/**
 * Deletes the coversheet in the wrapped user's associated collection, following the same
 * own-versus-other branching and temporary-session closing as has_scan_coversheet; no collection
 * means nothing is deleted.
 */
public void delete_scan_coversheet() throws DSWebException, DSException{
	if (!dsobject.getHandle().equals(dssession.getLoginPrincipalHandle())) {
		DSSession tempDSSession = null;
		try {
			tempDSSession = getUserSession();
			DSObject associatedCollection = tempDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
			if (associatedCollection != null) {
				GlyphScanUtil.deleteCoverSheet(dssession,  associatedCollection.getHandle());
			}
		} finally {
			if (tempDSSession != null) {
				tempDSSession.close();
			}
		}
	} else {
		DSObject associatedCollection = dssession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
		if (associatedCollection != null) {
			GlyphScanUtil.deleteCoverSheet(dssession,  associatedCollection);
		}
	}
	return;
}

/**
 * Returns the coversheet date string formatted for display, or an empty string when personal
 * collections are off or no associated collection exists.
 */
public String get_scan_coversheet_date() throws DSWebException, DSException{
	DSConfig config = ConfigManager.getInstance().getDSConfig();
	if (!config.getPersonalCollection(dssession)) {return "";}
	if (!dsobject.getHandle().equals(dssession.getLoginPrincipalHandle())) {
        DSSession tempDSSession = null;
        try {
            tempDSSession = getUserSession();
			DSObject associatedCollection = tempDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
			if (associatedCollection == null) {return "";}
			String cdate = GlyphScanUtil.getDateString(dssession, associatedCollection.getHandle());
		  return formatCoverSheetDate(cdate);  
        } finally {
            if (tempDSSession != null) {
                tempDSSession.close();
            }
        }
    }
    DSObject associatedCollection = dssession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
	if (associatedCollection == null) {return "";}
	String cdate = GlyphScanUtil.getDateString(dssession, associatedCollection);
	return formatCoverSheetDate(cdate);		
}

/**
 * Opens a new session authenticated as the wrapped user, using a credential from the current
 * session's admin session. The caller owns the result and must close it.
 */
private DSSession getUserSession() throws DSException {
	DSAdminSession adminSession = dssession.getAdminSession();
    DSSession userSession = null;
    DSCredential userCreds = adminSession.getCredential(((DSUser) dsobject).getHandle());         
    userSession = DSSessionManager.getInstance().getDSServer().createSession(userCreds, "Amber");    
    String spaceName = dssession.getSpace();
    // The current session's space, if set, is copied so the user's session resolves objects in the
    // same space.
    if (spaceName != null) {userSession.setSpace(spaceName);}               
    return userSession; 
}

 /**
  * Lists every user level with a localized label and its raw value under "name".
  */
 public VDFArrayList getUserLevels() throws DSException{
     Locale locale = session.getDSSession().getLocale();
     String[] allLevels = session.getDSSession().getUserLevels();
     DSMenuPropDesc levelPropDesc = (DSMenuPropDesc) dsobject.getDSClass().getPropDesc("userLevel");
     VDFArrayList levels =  new VDFArrayList();
     for (int i=0; i<allLevels.length; i++) {
         VDFSimpleObject level = new VDFSimpleObject();
         try {              
             // Any failure reading the menu label, including a missing userLevel descriptor, falls
             // back to the raw level name.
             level.put("label", levelPropDesc.getMenuDescLabel(allLevels[i],locale));
         } catch (Exception e) {level.put("label", allLevels[i]);}
         level.put("name", allLevels[i]);
         levels.add(level);
     }   
     return levels;
 }
 /**
  * Lists levels a user can be changed to, which excludes guest. Entries use "value" instead of
  * "name" for the raw level.
  */
 public VDFArrayList getLevelsCanChangeTo() throws DSException {
     Locale locale = session.getDSSession().getLocale();
     String[] changeToLevels = session.getDSSession().getUserLevelsExceptGuest();
     DSMenuPropDesc levelPropDesc = (DSMenuPropDesc) dsobject.getDSClass().getPropDesc("userLevel");
     VDFArrayList levels =  new VDFArrayList();
     for (int i=0; i<changeToLevels.length; i++) {
         VDFSimpleObject level = new VDFSimpleObject();
         try {              
             level.put("label", levelPropDesc.getMenuDescLabel(changeToLevels[i] ,locale));
         } catch (Exception e) {level.put("label", changeToLevels[i]);}
         level.put("value", changeToLevels[i]);
         levels.add(level);
     }   
      return levels;
 }

//returns true if this user can see at least one space, otherwise false
public boolean isSpaceMember() throws DSException, DSWebException {
    
    // Space visibility follows three cases: the web request's admin session, another user being
    // viewed, or the login user's own view. getSpaces follows the same cases.
    String siteAccess = ConfigManager.getInstance().getDSConfig().site_access(dssession);
    
    // Under the admin session, "admin" or "user" site access means no spaces; otherwise a new
    // default session checks whether any Space instance exists.
    if (dssession.equals(session.getWebRequest().getAdminSession())) {
    	if ("admin".equals(siteAccess) || "user".equals(siteAccess)) {
    		return false;
    	}
        DSSession tempDSSession = DSSessionManager.getInstance().getDSServer().createSession();
        try {
        	return tempDSSession.getInstanceCount("Space", null, null) > 0;
        } finally {
            tempDSSession.close();
        }
    }
    DSHandle userHandle = dsobject.getHandle();
    
    if (!userHandle.equals(dssession.getLoginPrincipalHandle())) {          //viewing another user's spaces

    	// Site access "admin" together with either admin check on the session lists all spaces and
    	// keeps those the viewed user passes the permission check on.
    	if ("admin".equals(siteAccess) && (dssession.isAdmin(8) || dssession.isAdmin(16) )) {
    		DSObjectIterator spaceIterator = dssession.instances("Space", new DSSelectSet(new String[]{"spaceName", "title"}));
    		return getSpaceList(spaceIterator, true).size() > 0;
    	}

    	// Otherwise only spaces readable by the current session are examined, and the method stops
    	// at the first one the viewed user passes the permission check on.
    	DSObjectIterator allSpacesAdminCanRead = dssession.instances("Space", DSSelectSet.NO_PROPERTIES);
        try {
            while (allSpacesAdminCanRead.hasNext()) {
                DSObject nextSpace = allSpacesAdminCanRead.nextObject();
                if (nextSpace.checkPermissions((DSPrincipal)dsobject, 4)) {
                    return true;
                }
            }
            return false;
        } finally {
			// The iterator is closed on both the early true return and the false return.
			allSpacesAdminCanRead.close(); 
        }
        
    } else {												// user's view of their own spaces
        // A user's own view counts every Space instance the session can see, without a separate
        // permission check.
        DSObjectIterator loginUserSpaceIterator =  dssession.instances("Space", new DSSelectSet(new String[]{"spaceName", "title"}));
        return  loginUserSpaceIterator.size() > 0;        
    } 
}

//Returns the spaces this user can see, sorted by title.
public VDFArrayList getSpaces() throws DSException, DSWebException {
    String siteAccess = ConfigManager.getInstance().getDSConfig().site_access(dssession);
    DSObjectIterator spaceIterator = null;
    if (dssession.equals(session.getWebRequest().getAdminSession())) {
    	if ("admin".equals(siteAccess) || "user".equals(siteAccess)) {
    		// Returns null, not an empty list, in the admin-session case with "admin" or "user"
    		// site access.
    		return null;
    	}
        DSSession tempDSSession = DSSessionManager.getInstance().getDSServer().createSession();
        try {
            spaceIterator = tempDSSession.instances("Space", new DSSelectSet(new String[]{"spaceName", "title"}));
            return getSpaceList(spaceIterator, false);
        } finally {
            tempDSSession.close();
        }
    }
    DSHandle userHandle = dsobject.getHandle();
    
    if (!userHandle.equals(dssession.getLoginPrincipalHandle())) {          //viewing another user's spaces

    	if ("admin".equals(siteAccess) && (dssession.isAdmin(8) || dssession.isAdmin(16) )) {
    		spaceIterator = dssession.instances("Space", new DSSelectSet(new String[]{"spaceName", "title"}));
    		return getSpaceList(spaceIterator, true);
    	}

    	// Collects, rather than stopping at the first, every space visible to the session on which
    	// the viewed user passes the permission check, then sorts by title.
    	DSObjectIterator allSpacesAdminCanRead = dssession.instances("Space", DSSelectSet.NO_PROPERTIES);
        VDFArrayList spaceList = new VDFArrayList();
        try {
            while (allSpacesAdminCanRead.hasNext()) {
                DSObject nextSpace = allSpacesAdminCanRead.nextObject();
                if (nextSpace.checkPermissions((DSPrincipal)dsobject, 4)) {
                    spaceList.add(session.getVDFObject(nextSpace));
                }
            }
            Collections.sort(spaceList, new TitleComparator(session.getDSSession().getLocale()));
            return spaceList;
        } finally {
			allSpacesAdminCanRead.close(); 
        }
    } else {							// user's view of their own spaces
        DSObjectIterator loginUserSpaceIterator = dssession.instances("Space", new DSSelectSet(new String[]{"spaceName", "title"}));
        return getSpaceList(loginUserSpaceIterator, false);
    }
}

//get a list of spaces associated with this iterator
private VDFArrayList getSpaceList (DSObjectIterator spaceIterator, boolean checkPermissions)
    throws DSException, DSWebException {
    
    // A null iterator gives null; otherwise every space is wrapped, optionally filtered by the
    // viewed user's permission, and sorted by title.
    if (spaceIterator == null) {return null;}    
    VDFArrayList list  = new VDFArrayList();
        while (spaceIterator.hasNext()) {
             DSObject curr = spaceIterator.nextObject(); 
            if (checkPermissions) {
                if (curr.checkPermissions((DSUser)dsobject, 4)) {
                    list.add(session.getVDFObject(curr));
                }                
            } else {list.add(session.getVDFObject(curr));}
        }     
    Collections.sort(list, new TitleComparator(session.getDSSession().getLocale()));
    return list;        
}

/**
 * Returns file count, byte count and a megabyte figure for content the user owns.
 */
public VDFSimpleObject ownedContent() throws DSException{
    DSOwnedContentItem ownedContentItem = ((DSUser)dsobject).ownedContent();
    VDFSimpleObject results = new VDFSimpleObject();
    results.put("fileCount", ownedContentItem.getDocCount());
    long byteCount = ownedContentItem.getByteCount();
    // Adding half a megabyte before integer division rounds to the nearest MB: 1,572,864 bytes
    // gives 2, 1,000,000 gives 1, and 400,000 gives 0.
    results.put("byteCount",byteCount);
    results.put("mbCount",(byteCount + 524288) / 1048576);    	//rounded to the nearest whole MB.
    return results;
}

/**
 * The effective document-count quota for this user's handle, returned as decimal text.
 */
public String getEffectiveDocCountQuota() throws DSException{
    long quota = session.getDSSession().getEffectiveDocCountQuota(dsHandle() );
    return String.valueOf(quota);
}

/**
 * The effective content-size quota in MB for this user's handle, returned as decimal text.
 */
public String getEffectiveContentSizeQuota() throws DSException{
    long quota = session.getDSSession().getEffectiveContentSizeMBQuota(dsHandle() );
    return String.valueOf(quota);
}


/*------------ Preferences support below here --------*/


/**
 * The user's preferences document, an instance of PreferencesImpl built
 * from the user's layout defaults.
 */
private Preferences preferences = null;

/**
 * Returns the value of the requested pref.
 * @param argmap holds "application" and "pref"; both are required.
 * @return
 * @throws DSWebException
 * @throws DSException
 */
public String get_pref(Map argmap)
throws DSWebException, DSException {
     // A missing or empty "application" or "pref" throws DSWebIncompleteException naming that key.
     String appl = (String) argmap.get("application");
        if (appl == null || appl.length() == 0) {
            throw new DSWebIncompleteException("application");
        }
        String pref = (String) argmap.get("pref");
        if (pref == null || pref.length() == 0) {
            throw new DSWebIncompleteException("pref");
        }
       return getPreference(appl, pref);
    }

/**
 * Builds the preferences document from the user's layout defaults on first use, always under
 * themeApplicationName, and returns the named preference from it.
 */
public String getPreference(String application, String pref)throws DSWebException, DSException
{

    // Later calls reuse the same preferences object, so changes made through setPreference on this
    // instance are visible here.
    if (preferences == null) {
        String userPrefs = ((DSUser) dsobject).getLayoutDefaults();
        // we must have an application name here, to provide uniquenss and an identifier
        preferences = (Preferences) new PreferencesImpl(themeApplicationName, userPrefs);
    }
        return preferences.getPref(pref);
}
/**
 * 
 * @param application
 * @param prefName
 * @param prefValue
 * @throws DSWebException
 * @throws DSException
 */
public void setPreference(String application, String prefName, String prefValue)
throws DSWebException, DSException {
	// An empty or null preference name is rejected before anything is read or written.
	if (prefName == null || prefName.length() == 0) {
        throw new DSWebIncompleteException( prefName);
    }
    // When preferences were not yet loaded, they are built under the given application name.
    if (preferences == null) {
        String userPrefs = ((DSUser) dsobject).getLayoutDefaults();
        preferences = (Preferences) new PreferencesImpl(application, userPrefs);
    }
	preferences.setContent(prefName, prefValue);

	// whenever we set the layout we also have to to save the document 
     ((DSUser)dsobject).setLayoutDefaults(preferences.toExternalForm());
     // Each call saves the user object right away, so setting several preferences saves once per
     // preference.
     dsobject.save();
    return;
}



/**
 * Reads the themeName preference through getPreference.
 */
public String theme_name()
throws DSWebException, DSException {
    String pref = getPreference(themeApplicationName, "themeName");
    return pref;
}

/**
 * Stores the theme name and saves the user through setPreference.
 */
public void setThemeName(String themeNameValue)
throws DSWebException, DSException {
    setPreference(themeApplicationName, "themeName", themeNameValue);
}


/**
 * Removes the themeName preference, writes the preferences back to layout defaults and saves the
 * user.
 */
public void doNotUseThemes()
throws DSWebException, DSException {
	if (preferences == null) {
        String userPrefs = ((DSUser) dsobject).getLayoutDefaults();
        preferences = (Preferences) new PreferencesImpl(themeApplicationName, userPrefs);
    }	
	if (preferences != null) {
		preferences.removeContent("themeName");
// whenever we set the layout we also have to to save the document 
     ((DSUser)dsobject).setLayoutDefaults(preferences.toExternalForm());
     dsobject.save();

	}
}
	  
	   /**
	 * a Document with an XML structure, obtained from the ThemeFactory.
	 * public getter is getThemes().
	 */
	private   Document     themes = null;

	/**
	 * The ThemeFactory singleton that supplies the themes document.
	 */
	private   ThemeFactory themeRegistry = null; 

	/**
	 *  returns the themes document. lazy instantiation.
	 * @throws DSException
	 */
	public Document getThemes()
	throws   DSWebException, DSException
	{
	    // Both the factory and its themes document are fetched once. The document is built for the
	    // session locale at first call and is not rebuilt if the locale changes later.
	    if (themeRegistry == null) {
	        themeRegistry = ThemeFactory.getInstance();
	    }
	    if (themes == null) {
	        themes = themeRegistry.getThemes(session.getDSSession().getLocale());
	    }
	    return themes; 
	}
	
	/**
	 * A missing "handle" argument throws VDFInvalidArgumentException; otherwise the session
	 * favorites are scanned, stopping at the first entry whose handle text matches.
	 */
	public boolean isFavorite(Map argmap) throws DSException, DSWebException {
        String handle = (String) argmap.get("handle");
        if (handle == null) { throw new VDFInvalidArgumentException("handle", null); }
 		boolean fav = false;
		DSSelectSet set = new DSSelectSet(new String [] {"title"});
        for (DSObjectIterator i = dssession.getFavorites(set); i.hasNext();) {
			if (i.nextObject().getHandle().toString().equals(handle)) {fav = true; break;}
		}
		return fav;
	}
    /**
     * Orders VDF wrappers by DS object title with a locale Collator.
     */
    public class TitleComparator implements Comparator {
        private java.text.Collator collator;

        public TitleComparator(Locale locale) {collator = java.text.Collator.getInstance(locale);}            
        public int compare(Object o1, Object o2) {
            DSObject e1 = ((VDFObject) o1).dsObject();
            DSObject e2 = ((VDFObject) o2).dsObject();
            try {
            	int answer = collator.compare(e1.getTitle(), e2.getTitle());
            	// Equal titles are ordered by handle text, so distinct objects with the same title
            	// keep a stable order; any exception makes the pair compare equal.
            	if (answer != 0) { return answer;}
            	return collator.compare(e1.getHandle().toString(), e2.getHandle().toString());
            } catch (Exception ex) {return 0;}
        }   
    } 
    
    
    
    
    
    /**
     * False when the class has no dsOptOutOfficeIntegration property. Any exception, including one
     * from reading or converting the value, is printed and also yields false.
     */
    public boolean opt_out_office_integration() {
    	boolean value = false;
    	try {
    		if(dsobject.getPropDesc("dsOptOutOfficeIntegration") != null){
    			value = (Boolean) dsobject.get("dsOptOutOfficeIntegration");
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return value;
    }
    
    
    /***
     * Renders the table row with the radio buttons for the
     * dsOptOutOfficeIntegration property on the user edit page.
     */
    public String get_opt_out_office_integration_html() throws DSException, DSWebException { 
		// Builds a table row with two radio buttons, true and false, for the opt-out property.
		StringBuffer buf = new StringBuffer();
		String name = "dsOptOutOfficeIntegration";
		Boolean value = false;
		
		DSPropDesc propDesc = dsobject.getPropDesc("dsOptOutOfficeIntegration");
		// When the class lacks the property, value stays false, so the false button is checked.
		if(propDesc != null){
			value = (Boolean) dsobject.get(name);
		}
		
		
		DSConfig config = ConfigManager.getInstance().getDSConfig();
	
		java.util.Locale locale = session.getDSSession().getLocale();
		String label = config.getMessage("User." + name +  "_label",  locale);
		String trueLabel = config.getMessage("User." + name + "_true",  locale);
		String falseLabel = config.getMessage("User." + name + "_false", locale);

		buf.append("<tr><td align='right' valign='top'>");
		buf.append(VDFHtmlMgrImpl.html_help_link("User." + name, label, getSession()));
		buf.append("</td><td>");

		buf.append("<input name='");
		buf.append(name);
		buf.append("' type='radio' value='true' id='");
		buf.append(name);
		buf.append("_true'");
		// The checked attribute goes on the button matching the current value; both buttons share
		// the name, so only one is submitted.
		if (value) {
			buf.append(" checked='checked'  tabindex='1' /><label for='");
			buf.append(name);
			buf.append("_true'>");
		} else {
			buf.append(" tabindex='1'  /><label for='");
			buf.append(name);
			buf.append("_true'>");
		}
		// Uses the property descriptor's localized true/false labels. When the descriptor is
		// missing or the lookup throws, the configured User.*_true and User.*_false messages are
		// used instead.
		try {
			buf.append(((DSBooleanPropDesc)(propDesc)).getTrueLabel(dssession.getLocale()));
		} catch (Exception e) {
			buf.append(trueLabel);
		}
		buf.append("</label>");

		buf.append("<input name='");
		buf.append(name);
		buf.append("' type='radio' value='false' id='");
		buf.append(name);
		buf.append("_false' ");
		if (!value) {
			buf.append(" checked='checked'  tabindex='1' /><label for='");
			buf.append(name);
			buf.append("_false'>");
		} else {
			buf.append(" tabindex='1'  /><label for='");
			buf.append(name);
			buf.append("_false'>");
		}
		try {
			buf.append(((DSBooleanPropDesc)(propDesc)).getFalseLabel(dssession.getLocale()));
		} catch (Exception e) {
			buf.append(falseLabel);
		}
		buf.append("</label>");
		
		buf.append("</td></tr>");
		return buf.toString();
	}
    

	
}
