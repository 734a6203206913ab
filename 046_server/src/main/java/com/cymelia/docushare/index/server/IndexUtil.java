package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Process-wide holder for the index server's connection state: the server, credential, session
 * pool, mime types and indexable-link cache. Nearly all state is static; init() must run before
 * any session is requested.
 */
public class IndexUtil {

    //------------------------------------------------------------
    // 
    // private members
    //
    //------------------------------------------------------------
	
    private static IndexUtil	ixu = null;
    private static DSServer	server = null;
    private static Map  	indexableLinks = null;
    private static DSCredential credential = null;
    private static Vector	sessions = null;
    private static Map      abstractCache = null;
    private static DSMimeType	mtypes[] = null;
    private static String	tmpdir = null;
    private static int		maxsessions = 2;    // max number of pooled sessions
    public static String        indexalldat = "indexall.dat";		 // file the handle is saved to

    //------------------------------------------------------------
    // 
    // constructor / initialization
    //
    //------------------------------------------------------------
	
    static Logger cat = Logger.getLogger(IndexUtil.class);

    /**
     * Each construction replaces the static maps and the session pool, dropping any pooled
     * sessions. getIndexUtil creates only one instance.
     */
    public IndexUtil() 
	throws DSException
    {
        indexableLinks = new HashMap();
        sessions = new Vector();
        abstractCache = new HashMap();

    } // IndexUtil()

    public static synchronized IndexUtil getIndexUtil()
	throws DSException
    {
        // Synchronized, so two threads that call this at the same time cannot each build an
        // instance.
        if (ixu == null) {
	    if(cat.isDebugEnabled()) cat.debug("IndexUtil.getIndexUtil: creating new instance of IndexUtil...");

	    ixu = new IndexUtil();              
	} 
        return ixu;

    } // getIndexUtil()

    public void init()
	throws DSException
    {
        if(cat.isDebugEnabled()) cat.debug("IndexUtil.init called...");

	try {
	    ServiceLocator sl = ConfigLocatorFactory.createServiceLocator(System.getProperties());

	    // get the DSServer
	    String url = sl.getAddress("DSServer", ServiceLocator.OPS);
 	    // A null url from the locator is passed on as is; a null server is caught just below.
 	    DSFactorySpiImpl dfs = new DSFactorySpiImpl();
	    server = dfs.createServer(url);
	    if(cat.isDebugEnabled()) cat.debug("IndexUtil.init: server = " + server);

	    if (server == null)  {
	        throw new DSException(DSException.ERROR_GETTING_SERVER, 
		  "IndexUtil.init: Error getting DSServer.");
	    } 

	    DSService dsmsvc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);

	    // get the credential
            credential = dsmsvc.getCredential("123");

	    // get the abstractable mimetypes  
            // and indexable link types
	    resetCache();
            // getIndexableLinks returns the existing map once it is non-empty, so this assignment
            // replaces it with the same object.
            indexableLinks = getIndexableLinks();

            DSSession sess = null;
            sess = getSession(); 
            mtypes = (DSMimeType[]) sess.getServerProperty("mimeTypes");
            if (mtypes == null || mtypes.length == 0) {
	        cat.error("****** IndexUtil.init: Error getting mimeTypes data.");
            }
	    returnSession(sess);

            if(cat.isDebugEnabled()) cat.debug("IndexUtil: init done.");

        } catch (Exception e) {
	    cat.error("IndexUtil.init: Exception caught: " + e.getMessage());
	    throw new DSException(DSException.CAUGHT_EXCEPTION, 
		"IndexUtil.init: Exception caught: " + e.getMessage());
        }
        // Set only after init() succeeds; if init throws, the file name stays relative to the
        // working directory.
        indexalldat = DSMainConstants.DOCUSHARE_DIR + File.separator + "config" +
			     File.separator + "indexall.dat";

    } // init()
          
    /**
      * Reset cache
      */
    public void   resetCache()
	throws DSException
    {
        // The cache is cleared before mtypes is reloaded, so no stale abstract answers outlive the
        // old mime-type list.
        abstractCache.clear();

	// mimetypes
        if (mtypes != null) {
	  // Nulls the entries of the old array in place; any caller still holding that array sees
	  // nulls.
	  arrayClear(mtypes);
	  mtypes = null;        
        }

        DSSession sess = getSession();
        mtypes = (DSMimeType[]) sess.getServerProperty("mimeTypes");
        if (mtypes == null || mtypes.length == 0) {
	  cat.error("****** resetCache: Error getting mimeTypes data.");
        }
        returnSession(sess);

    } // resetCache

    // return true if 'linkType' is indexable
    public static boolean isIndexableLink(String linkType)
    {
	// Throws if called before construction, while indexableLinks is still null.
	return indexableLinks.containsKey(linkType);

    } // isIndexableLink()

    // return the first indexable prop of 'linkType'
    public static String getIndexableLinkProp(String linkType)
    {
        boolean haveptype = indexableLinks.containsKey(linkType);
        if (haveptype) {
            String[] props = (String[]) indexableLinks.get(linkType);
            if (props != null && props.length != 0) {
                return props[0];
            }
        }
        return null;

    } // getIndexableLinkProp()

    // return a pooled session, or a new one if the pool is empty
    public static DSSession getSession()
	throws DSException
    {
        // An empty pool always opens a new session, so the count of live sessions is not bounded.
        // Only the number kept idle is capped.
        if (sessions.size() == 0) {
            return createNewSession();
	} else {
	    // The Vector is synchronized, but the size check and the remove are two separate calls.
	    return (DSSession) sessions.remove(0);
	}

    } // getSession()

    // keep at most 'maxsessions' sessions in the pool. Close others
    private static void returnSession(DSSession session)
    {
	// With maxsessions = 2 and two sessions already pooled, a third returned session is closed
	// rather than kept. Errors on close are ignored.
	if (sessions.size() >= maxsessions) {
	    try {
		session.close();
	    } catch (Exception e) {}
	} else {
	    sessions.addElement(session);
	}

    } // returnSession()

    /**
      * create a new session
      */
    public static DSSession createNewSession()
	throws DSException
    {
	return createNewSession2();

    } // createNewSession()

    public static DSSession createNewSession2()
	throws DSException
    {
	if(credential == null) {
	    throw new DSException(DSException.NOT_INITIALIZED, 
		  "IndexUtil.getSession: Not initialized");
	}

	// get session
	try {
	    DSSession usession = server.createSession(credential, "IndexServer");
	    if(usession == null) {
		throw new DSException(DSException.CANNOT_GET_SESSION, 
		      "IndexUtil.createNewSession2: Cannot get session.");
	    }
	    return usession;
	} catch (Exception e) {
	    cat.error("IndexUtil.createNewSession2: Caught Exception: " + e.getMessage());
	    throw new DSException(DSException.CAUGHT_EXCEPTION, 
		  "IndexUtil.createNewSession2: Caught Exception: " + e.getMessage());
	}
	
    } // createNewSession2()

    /**
      * return true if abstracting is enabled for 'mimetype'
      */
    public boolean isAbstractEnabled(String mimetype)
    {
	DSSession sess = null;
        if(mimetype == null || mimetype.length() == 0) {
	    return false;
	}

	// check the cache
	if (abstractCache.containsKey(mimetype)) {
	    return ((Boolean) abstractCache.get(mimetype)).booleanValue();
	}

	try {
	    // get session
	    sess = getSession();

	    // retrieve mime type info
            long t0 = System.currentTimeMillis();
	    boolean ans = false;
	    // mtypes is read from the field and not through the borrowed session. A null mtypes throws
	    // here, and the catch returns false without caching that answer.
	    for (int i = 0; i < mtypes.length; ++i) {
	        // Unlike isIndexEnabled, there is no null check on the entry or its type. A null entry
	        // throws, and the result is false.
	        if(mtypes[i].getType().equals(mimetype)) {
	            ans = mtypes[i].wantSummarize();
	            break;
		}
	    }
            long t1 = System.currentTimeMillis();

	    if(cat.isDebugEnabled()) cat.debug("IndexUtil.isAbstractEnabled: mimetype = " + mimetype + 
        	  ", answer = " + ans + ", time to get info = " + (t1-t0) + " ms.");

	    // done with the session
            returnSession(sess);

	    // return result
            abstractCache.put(mimetype, new Boolean(ans));
	    return ans;

	} catch (Exception e) {
            cat.error("IndexUtil.isAbstractEnabledmeTypes: Caught Exception: " 
        	+ e.getMessage());
            if (sess != null) {
		returnSession(sess);
	    }
	    return false;
	}

    } // isAbstractEnabled()

    /**
      * return true if indexing is enabled for 'mimetype'
      */
    public boolean  isIndexEnabled(String mimetype)
    {
	DSSession sess = null;
	try {
	    long t0 = System.currentTimeMillis();

	    // get session
	    sess = getSession();

	    // check index enabled
	    boolean ans = false;
	    // The mime type is looked up on every call; only isAbstractEnabled caches. Entries that
	    // are null or have a null type are skipped.
	    for (int i = 0; i < mtypes.length; ++i) {
	        if(mtypes[i] != null && mtypes[i].getType() != null) {
		  if(mtypes[i].getType().equals(mimetype)) {
	            ans = mtypes[i].wantIndex();
	            break;
		  }
		}
	    }
            long t1 = System.currentTimeMillis();

	    if(cat.isDebugEnabled()) cat.debug("*** IndexUtil.isIndexEnabled: mimetype = " + mimetype + 
        	  ", answer = " + ans + ", time to get info = " + (t1-t0) + " ms.");

	    // done with the session
            returnSession(sess);

	    // return result
	    return ans;

	} catch (Exception e) {
            if(sess != null) {
		returnSession(sess);
	    }
            cat.error("IndexUtil.isIndexEnabled: Caught Exception: " + e.getMessage());
	    return false;
	}

    } // isIndexEnabled()

    /**
      * get the menu label for the menu value
      */
    private String getMenuLabel(DSPropDesc propdesc, Locale locale, String value)
    {
	if(propdesc == null) {
            return value;
	}
	if(value == null || value.length() == 0) {
            return value;
	}

	if (! IndexServerConfig.isEnabled("indexMenuLabels")) {
	     return value;
	}

	String val = value;

	try {
	    // A property that is not a menu property fails this cast. The catch then logs it and the
	    // raw value is returned.
	    DSMenuPropDesc mpropdesc = (DSMenuPropDesc) propdesc;
	    String oval = mpropdesc.getMenuDescLabel(value, locale);
	    if (oval != null && oval.length() != 0) {
		if(cat.isDebugEnabled()) cat.debug("IndexUtil.getMenuLabel: locale = " + locale.toString() +
		       ", menu value = " + value +  ", menu label = " + oval);
		val = oval;	// menu label
	    } else {
		cat.info("IndexUtil.getMenuLabel: No label found for menu value " + value +
	               " for the " + locale.getCountry() + " locale. Using menu value instead."); 
	    }
	} catch (Exception e) {
	    cat.error("IndexUtil.getMenuLabel: Error getting menu label for menu value " +
	          value + " with locale = " + locale.getCountry() + ": " + e.getMessage() +
		  ". Using menu value instead.");
	}
	return val;

    } // getMenuLabel()

    /**
      * get the indexable links and their props
      */
    public Map getIndexableLinks()
	throws DSException
    {
	DSSession sess = null;

	// return cached if we have it
	if ( indexableLinks.size() != 0 ) {
	    return indexableLinks;
	}

	try {
	    sess = getSession();
	    DSLinkDesc ldscs[] = sess.getLinkDescs();

	    // save the indexable link types for quick lookup
	    String props[];
	    // Readers such as isIndexableLink do not lock, so they can see the map while it is being
	    // rebuilt.
	    synchronized(indexableLinks) {
	        indexableLinks.clear();
	        for (int i = 0; i < ldscs.length; ++i ) {
        	  DSLinkDesc lnk = ldscs[i];
		  props = lnk.getIndexablePropNames();
		  if (props != null && props.length != 0) {
		      indexableLinks.put(lnk.getType(), props);
		  }
	        }
	    } 	
            returnSession(sess);
	    return indexableLinks;
	} catch(Exception e) {
            if(sess != null) {
		returnSession(sess);
	    }
	    cat.error("IndexUtil.getIndexableLinks exception: " + e.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
              "IndexUtil.getIndexableLinks exception: " + e.getMessage());
	}

    } // getIndexableLinks()
 
    //------------------------------------------------------------
    // 
    // public methods (DocuShare utilities)
    //
    //------------------------------------------------------------
 
    /**
    * return true if the object with 'handle' is or
    * is derived from a Version class. Else return false.
    */

    public static boolean isVersionBased(String handle)
	throws DSException
    {
	// The timings are taken but never used.
	long t0 = System.currentTimeMillis();
	boolean ans = isTypeOf(handle, "Version");
	long t1 = System.currentTimeMillis();

	return ans;

    } // isVersionBased()

    //------------------------------------------------------------
    // 
    // public utility methods 
    //
    //------------------------------------------------------------
  
    /** 
      * return true if the object with the "handle" is derived
      * from a class of type "orgclassname".
      */
    public static boolean isTypeOf(String handle, String orgclassname)
    {
	if(handle == null || handle.length() == 0 ||
	   orgclassname == null || orgclassname.length() == 0) {
            return false;
	}
	DSSession sess = null;
        try {
	    sess = getSession();
	    boolean ans = isTypeOf(sess, handle, orgclassname);
	    returnSession(sess);
	    return ans;
        } catch (Exception e) {
            if(sess != null) {
		returnSession(sess);
	    }
            cat.error("IndexUtil.isTypeOf: Caught Exception: " + e.getMessage());
        }
	return false;

    } // isTypeOf()

    /** 
      * see IndexUtil.isTypeOf(String handle, String orgclassname)
      */
    public static boolean isTypeOf(DSSession sess, String handle, String orgclassname)
    {
	if(sess == null || handle == null || 
	   handle.length() == 0 || 
	   orgclassname == null ||
	   orgclassname.length() == 0) {
	       return false;
	}

	// get a DSClass handle
	int x = handle.indexOf('-');
	// The if/else below assigns the same value again.
	String clsname = x != -1 ? handle.substring(0, x) : handle;
	if(x != -1) {
	    clsname = handle.substring(0, x);
	} else {
	    clsname = handle;
	}
        
	// reconstruct class handle
	try {
	    DSClass cls = sess.getDSClass(clsname);
            if(cls == null) {
		return false;
	    }
            // Compares only the original (base) class name. A class derived from another derived
            // class matches only if its original name equals orgclassname.
            if(cls.getOriginalClassName().equals(orgclassname) == false) {
		return false;
	    }
	    return true;

        } catch (Exception e) {
            cat.error("IndexUtil.isTypeOf: Caught Exception: " + e.getMessage());
            return false;
        }

    } // isTypeOf()

    /**
     * return true if the object with the "handle" is derived
     * from one of the classes of type "orgclassnames". 
     */
    public static boolean isTypeOf(String handle, String orgclassnames[])
    {
	if(handle == null || handle.length() == 0 ||
	   orgclassnames == null || orgclassnames.length == 0) {
            return false;
	}
	DSSession sess = null;
        try {
	    int x = handle.indexOf('-');
	    String clsname = null;
	    if(x != -1) {
		clsname = handle.substring(0, x);
	    } else {
		clsname = handle;
	    }
	    sess = getSession();
	    DSClass cls = sess.getDSClass(clsname);
	    // The session goes back to the pool before the class is used. If getDSClass throws, the
	    // catch returns the session instead.
	    returnSession(sess);

            if(cls == null) {
		return false;
	    }

            // check 
            boolean ans = false;
	    for (int i = 0; i < orgclassnames.length; ++i) {
	        // The loop checks every name even after a match; the result is still true if any name
	        // matches.
	        ans = ans || cls.getOriginalClassName().equals(orgclassnames[i]);
	    }
	    return ans;

        } catch (Exception e) {
            if(sess != null) {
		returnSession(sess);
	    }
            cat.error("IndexUtil.isTypeOf: Caught Exception: " + e.getMessage());
        }
	return false;

    } // isTypeOf()

    /** 
      * return true if the version object with the "handle" is a preferred version.
      * Return false if it is not or not a version. 
      */
    public static boolean isPreferredVersion(DSSession sess, DSHandle handle)
    {
	long t0 = System.currentTimeMillis();
	if(sess == null) {
            return false;
	}
	if(handle == null) {
            return false;
	}
        try {
	    if(isTypeOf(sess, handle.toString(), "Version") == false) {
		return false;
	    }
	    DSVersion ver = (DSVersion) sess.getObject(handle, DSSelectSet.NO_PROPERTIES);
	    long t1 = System.currentTimeMillis();
	    DSObjectIterator oit = ver.getSources("preferredVersion", false, DSSelectSet.NO_PROPERTIES);
	    long t2 = System.currentTimeMillis();
            // A version counts as preferred when at least one object links to it through
            // "preferredVersion". Any error is logged and treated as not preferred.
            if (oit == null || oit.size() == 0) {
		return false;
	    }
	    return true;

	} catch (Exception e) {
	    cat.error("isPreferredVersion: caught exception: " + e.getMessage());
	}
	return false;

    } // isPreferredVersion()

    /**
      * return true if the version object is a preferred version 
      * Return false if it is not. 
      * Will not check for a version class.
      */
    public static boolean isPreferredVersion(DSSession sess, DSVersion ver)
    {
	long t0 = System.currentTimeMillis();
	if(sess == null) {
            return false;
	}
	if(ver == null) {
            return false;
	}
        try {
	    DSObjectIterator oit = ver.getSources("preferredVersion", false, DSSelectSet.NO_PROPERTIES);
	    long t1 = System.currentTimeMillis();
	    if(cat.isDebugEnabled()) cat.debug("IndexUtil.isPreferredVersion: getSources = " + (t1-t0) + " ms.");

            if (oit == null || oit.size() == 0) {
		return false;
	    }
	    return true;

	} catch (Exception e) {
	    cat.error("isPreferredVersion: caught exception: " + e.getMessage());
	}
	return false;

    } // isPreferredVersion()

    /**
      * return parent of the preferredVersion of the version object.
      */
    public static DSDocument getPreferredVersionParent(DSSession sess, DSHandle handle) {
	if(sess == null) {
            return null;
	}
	if(handle == null) {
            return null;
	}
        try {
	    if(isTypeOf(sess, handle.toString(), "Version") == false) {
		return null;
	    }
	    DSVersion ver = (DSVersion) sess.getObject(handle, DSSelectSet.NO_PROPERTIES);
	    if(ver == null) {
		return null;
	    }
	    DSObjectIterator oit = ver.getSources("preferredVersion", false, DSSelectSet.NO_PROPERTIES);
            if (oit == null || oit.size() == 0) {
		return null;
	    }
	    DSDocument doc = null;
	    // Only the first source is returned; any further ones are ignored.
	    if (oit.hasNext()) {
		doc = (DSDocument) oit.nextObject();
	    }
	    return doc;

	} catch (Exception e) {
	    cat.error("getPreferredVersionParent: caught exception: " + e.getMessage());
	}
	return null;

    } // getPreferredVersionParent()

    /**
    * get the base class name of 'handle'. Return null if 'sess' or 'handle' is null.
    */
    public static String getBaseClassName(DSSession sess, DSHandle handle)
	throws DSException
    {
	if(sess == null || handle == null) {
	    return null;
	}
	DSClass cls = sess.getDSClass(handle.getClassName());
	// There is no null check on cls, unlike isTypeOf. An unknown class name leads to a
	// NullPointerException.
	return cls.getOriginalClassName();

    } // getBaseClassName()

    /**
      * check to see if 'propnames' has a searchable property.
      * Return 1 iff yes. Otherwise return 0.
      * Return 2 iff any of the properties in propnames have been deleted.
      */
    public static int hasSearchableProp(DSSession sess, DSHandle handle, String[] propnames)
	throws DSException
    {
	// A null argument gives 0 ("none searchable"), not 2.
	if(sess == null || handle == null || propnames == null) {
	    return 0;
	}

	String clsname = handle.getClassName();
	DSClass cls = sess.getDSClass(clsname);
	DSPropDesc pdescs[] = cls.getPropDescs();

	// check
        boolean hassearchable = false;
	String  propname = null;
	boolean hasmissing = false;
	boolean foundit = false;
	for(int i = 0; i < propnames.length; ++i) {
	    foundit = false;
	    if(cat.isDebugEnabled()) cat.debug("***IndexUtil.hasSearchableProp: propname = " + propnames[i]);
	    for(int j = 0; j < pdescs.length; ++j) {
	        if(pdescs[j].getName().equals(propnames[i])) {
		    foundit = true;
		    if(pdescs[j].isSearchable()) {
			if(cat.isDebugEnabled()) cat.debug("***IndexUtil.hasSearchableProp: returning true.");

			hassearchable = true;
		    }
		    break;
	        }
	    }
	    // Each name is matched by exact name against the class's current property descriptors.
	    if (foundit == false) {     // property must have been deleted
		if(cat.isDebugEnabled()) cat.debug("***IndexUtil.hasSearchableProp: cannot find propname = " + 
		      propnames[i] + ". Must have been deleted.");
		hasmissing = true;
	    }
	}
	// A missing property wins over a searchable one: if any name is missing, the result is 2 even
	// when another name is searchable.
	if(hasmissing) {
            return 2;		
	}
	if(hassearchable) {
	    return 1;
	} else {
	    return 0;
	}

    } // hasSearchableProp()

    /**
      * return a list of deleted props given in 'propnames'.
      * Return null if none of the props given in 'propnames' has been deleted.
      */
    public static Vector getDeletedProps(DSSession sess, DSHandle handle, String[] propnames)
	throws DSException
    {
	// A null argument returns null, the same result as "nothing deleted", so callers cannot tell
	// the two apart.
	if(sess == null || handle == null || propnames == null) {
	    return null;
	}

	String clsname = handle.getClassName();
	DSClass cls = sess.getDSClass(clsname);
	DSPropDesc pdescs[] = cls.getPropDescs();

	// check
        Vector delnames = new Vector(1);
	boolean foundit = false;
	for(int i = 0; i < propnames.length; ++i) {
	    foundit = false;
	    for(int j = 0; j < pdescs.length; ++j) {
	        if(pdescs[j].getName().equals(propnames[i])) {
		    foundit = true;
		    break;
	        }
	    }
	    if (foundit == false) {     // property must have been deleted
		if(cat.isDebugEnabled()) cat.debug("***IndexUtil.getDeletedProps: adding " + propnames[i] + " to deleted list.");
		delnames.addElement(propnames[i]);
	    }
	}
	if(delnames.size() == 0) {
	    return null;
	}
	return delnames;

    } // getDeletedProps()

    /** 
      * return true if the given feature is licensed 
      * Return false if it is not. 
      */
    public static boolean isLicensed(long code) {
	try {
	    // Makes sure the singleton exists; the session below still needs init() to have set the
	    // credential.
	    IndexUtil.getIndexUtil();
	    // Uses a fresh session, not one from the pool, and closes it right after the check.
	    DSSession session = createNewSession(); 
	    boolean isenb = session.isEnabled(code);
	    session.close();
	    if(cat.isDebugEnabled()) cat.debug("isLicensed (" + code + "): " + isenb);
	    return isenb;
	} catch(Exception ee) {
	    // Every failure, including a missing credential, is reported as "not licensed".
	    cat.error("VUtil.isLicensed: License error: " + ee.getMessage());
	    return false;
	}
    }

    // ------------------------------------------------------------
    // content element
    // ------------------------------------------------------------

    /**
     * Create a temp file from a content element 'ce'.
     * The name of the temp file is a combination of the object handle 
     * given in 'handle' and a tmp file name generated by utilities in IndexUtil.
     * Use deleteTempLocalFile() to delete files with the appropriate file name.
     */
    public static String tempLocalFileFromCE(DSContentElement ce, 
	                      String handle) 
	throws DSException
    {
	if (ce == null) {
	    return null;
	}

	File out = null;
	FileOutputStream outstr = null;
	String tmpfilename = null;
        byte buffer[] = new byte[8192];
	int  bytes;

        try {
	    // open
	    if (! ce.isOpen()) {
		ce.open();
	    }

	    // The handle is part of the file name so that deleteTempLocalFile can find the file by a
	    // substring match. A null suffix makes Java add ".tmp".
	    out = File.createTempFile("ds_"+handle + "_", null, new File(getTmpDir()));        
	    tmpfilename = out.getAbsolutePath();
	    outstr=new FileOutputStream(out);   // open for write
	    bytes = ce.read(buffer);
	    // ce.read is taken to signal the end with a value of 0 or less, so a read of 0 bytes also
	    // ends the copy.
	    while (bytes > 0) {
		outstr.write(buffer, 0, bytes);
		bytes = ce.read(buffer);
	    }
	    ce.close();
            outstr.close();
	    buffer = null;		// release memory
            if(cat.isDebugEnabled()) cat.debug("tempLocalFileFromCE: Created temp file: "+tmpfilename);
            return tmpfilename;

        } catch (Exception ie) {
            try {
        	if (outstr != null) {
		    outstr.close();
		}
	    } catch (Exception oe) {}
            try {
        	// ce was checked for null on entry, so it can be closed here without a null check.
        	if (ce.isOpen()) {
		    ce.close();
		}
	    } catch (Exception ne) {}
            cat.error("tempLocalFileFromCE: Caught Exception: " + ie.getMessage());
	    buffer = null;	     // release memory
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
		  "tempLocalFileFromCE: Caught Exception: " + ie.getMessage());
        }
    } // tempLocalFileFromCE()

    /**
     * Create a temp file from a String 'content'.
     * The name of the temp file is a combination of the object handle 
     * given in 'handle' and a tmp file name generated by utilities in IndexUtil.
     * Use deleteTempLocalFile() to delete files with the appropriate file name.
     */
    public static String tempIdxFileFromString(String content, 
	                      String handle) 
	throws DSException
    {
	if (content == null) {
	    return null;
	}

	File out = null;
	FileOutputStream outstr = null;
	String tmpfilename = null;

        try {
	    // The ".idx" suffix is what deleteTempIdxFile checks for, and the content is written as
	    // UTF-8.
	    out = File.createTempFile("ds_"+handle + "_", ".idx", new File(getTmpDir()));        
	    tmpfilename = out.getAbsolutePath();
	    outstr=new FileOutputStream(out);   // open for write
	    outstr.write(content.getBytes("UTF-8"));
            outstr.close();
            if(cat.isDebugEnabled()) cat.debug("tempIdxFileFromString: Created temp file: "+tmpfilename);
            return tmpfilename;

        } catch (Exception ie) {
            try {
        	if (outstr != null) {
		    outstr.close();
		}
	    } catch (Exception oe) {}
            cat.error("tempIdxFileFromString: Caught Exception: " + ie.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
		  "tempIdxFileFromString: Caught Exception: " + ie.getMessage());
        }
    } // tempIdxFileFromString()

    /**
      * delete temp files with "handle" in their filenames
      */
    public static void deleteTempLocalFile(String handle) {
        try {
	    // get temp files dir
            File tmpdirf = new File(getTmpDir());

	    // delete all files with 'handle' in their filenames
            File tfiles[] = tmpdirf.listFiles();
            if (tfiles == null) {
        	return;
	    }

            for (int i = 0; i < tfiles.length; ++i) {
                if (! tfiles[i].isDirectory()) {     // safety first
                    // Any file whose name contains the handle is deleted, including ".idx" files
                    // and files for other handles that contain this one as a substring, for
                    // example "Doc-1" inside "Doc-12".
                    if (tfiles[i].getName().indexOf(handle) != -1) {
                        if(cat.isDebugEnabled()) cat.debug("deleteTempLocalFile: Deleting temp file: " + 
                                  tfiles[i].getName());
                        try {
                            // File.delete reports failure by returning false, not by throwing, so
                            // the error branch seldom runs.
                            tfiles[i].delete();
                        } catch (Exception de) {
                            cat.error("deleteTempLocalFile: Error deleting tmp file, " +
                                tfiles[i].getName() + ": " + de.getMessage());
                        }
                    }
                }
	    }
        } catch (Exception ie) {
            cat.error("deleteTempLocalFile: Caught Exception: " + ie.getMessage());
        }
    } // deleteTempLocalFile()

    /**
      * delete temp .idx files with "handle" in their filenames
      */
    public static void deleteTempIdxFile(String handle) {
        try {
	    // get temp files dir
            File tmpdirf = new File(getTmpDir());

	    // delete all files with 'handle' in their filenames
            File tfiles[] = tmpdirf.listFiles();
            if (tfiles == null) {
        	return;
	    }

            for (int i = 0; i < tfiles.length; ++i) {
                if (! tfiles[i].isDirectory()) {     // safety first
                    if ((tfiles[i].getName().indexOf(handle) != -1) && 
                        (tfiles[i].getName().endsWith(".idx"))) {
                        if(cat.isDebugEnabled()) cat.debug("deleteTempIdxFile: Deleting temp file: " + 
                                  tfiles[i].getName());
                        try {
                            tfiles[i].delete();
                        } catch (Exception de) {
                            cat.error("deleteTempIdxFile: Error deleting tmp file, " +
                                tfiles[i].getName() + ": " + de.getMessage());
                        }
                    }
                }
	    }
        } catch (Exception ie) {
            cat.error("deleteTempIdxFile: Caught Exception: " + ie.getMessage());
        }
    } // deleteTempIdxFile()

    /**
      * return temp dir
      */
    private static String getTmpDir() {
 	// The temp directory is found once, by creating and deleting a probe file in the default temp
 	// location. If that fails, tmpdir stays null and the next call tries again.
 	if (tmpdir == null) {       
            try {
                // A null directory means java.io.tmpdir is used.
                File tmpf = File.createTempFile("ds_tmp_test", null, null);
                tmpdir = tmpf.getParent();
                tmpf.delete();
            } catch (Exception e) {
		cat.error("getTmpDir: Error creating tmp file: " + e.getMessage());
	    }
	}
	return tmpdir;

    } // getTmpDir()

    // ------------------------------------------------------------
    // array
    // ------------------------------------------------------------

    // clear an array
    public static void arrayClear(Object[] array) {
        if(array == null || array.length == 0) {
	    return;
	}
	for(int i = 0; i < array.length; ++i) {
	    array[i] = null;
	}

    } // arrayClear()

    // ------------------------------------------------------------
    // file utils
    // ------------------------------------------------------------

    // characters not allowed in XML 1.0
    private static final Pattern nonXML10 = Pattern.compile("[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]");
    /**
     * Drops every character outside the XML 1.0 range, keeping tab, LF, CR and U+0020 to U+FFFD. A
     * null s throws.
     */
    public static String cleanControlCharacters(String s) {
	return nonXML10.matcher(s).replaceAll("");
    }

    // clean up string
    public static String cleanupString(String value) {
         if(value == null || value.length() == 0) {
             return value;
         }

	 // replace all control chars by ""
	 value = cleanControlCharacters(value);

	 // return 
	 return replaceCRLF(value);
    }

    // replace lf by spaces and drop cr
    public static String replaceCRLF(String str)
    {
        if (str == null || str.length() == 0) {
	    return str;
	}
        // "a\r\nb" becomes "a b": each LF turns into a space and each CR is removed.
        String str1 = str.replace("\n", " ");
        return str1.replace("\r", "");

    } // replaceCRLF()
 

/**
 * Utility method to recursively delete a directory
 * 
 * @param root file handle for the directory.
 * @exception DSException if deleting the directory failed.
 */

    public static void deleteDir(File root)
        throws DSException
    {
	try {
            File [] files = root.listFiles();
            // listFiles returns null if root is not a directory or cannot be read; the resulting
            // exception is rethrown as DSException 2716.
            for (int i = 0; i < files.length; i++) {
		if (files[i].isDirectory()) {
		    deleteDir(files[i]);
		} else if (!files[i].delete()) {
		    cat.error("IndexUtil.deleteDir: Error deleting file.");
                    // This is thrown inside the try, so the catch below wraps it a second time,
                    // and the logged message then includes the inner message.
                    throw new DSException(DSException.FILE_DELETE_ERROR, 
			  "IndexUtil.deleteDir: Error deleting file.");
		}
	    }

            if (!root.delete()) {
	        cat.error("IndexUtil.deleteDir: Error deleting directory.");
                throw new DSException(DSException.FILE_DELETE_ERROR, 
		    "IndexUtil.deleteDir: Error deleting directory.");
	    }

        } catch (Exception e) {
	    cat.error("IndexUtil.deleteDir: Caught exception: " + e.getMessage());
            throw new DSException(DSException.FILE_DELETE_ERROR, 
		  "IndexUtil.deleteDir: Caught exception: " + e.getMessage());
        }
    } // deleteDir()
 

    // save handle to file
    public static void saveHandleToFile(String handle) 
    {
	cat.info("IndexUtil.saveHandleToFile: saving " + handle + " to file...");
	try {
	    // The stream is opened without append, so each call replaces the previous handle.
	    // indexalldat holds only the bare file name until init() has run.
	    PrintWriter out = new PrintWriter(new FileOutputStream(indexalldat),true);
	    // A null handle is saved as a single space so the file still has one line;
	    // getHandleFromFile rejects it because it has no '-'.
	    out.println(handle == null ? " " : handle);
	    out.close();
	} catch (Exception e) {
	    cat.error("IndexUtil.saveHandleToFile: Caught exception: " + e + "; " + e.getMessage());
	}
    } // saveHandleToFile

    // get handle from file
    public static String getHandleFromFile() 
    {
	cat.info("IndexUtil.getHandleFromFile called ...");

	String handle = null;
	BufferedReader in = null;
	try {
	    in = new BufferedReader(new FileReader(indexalldat));
	    handle = in.readLine();
	    cat.info("IndexUtil.getHandleFromFile: handle = " + handle);
	    in.close();
	    in = null;
	    // readLine returns null on an empty file, so indexOf throws here; the catch logs it and
	    // null is returned. A line without '-' (such as the single space saveHandleToFile writes
	    // for a null handle) also yields null.
	    if (handle.indexOf("-") == -1)  {	    		// bad handle
	        if(cat.isDebugEnabled()) cat.debug("IndexUtil.getHandleFromFile: No valid handle from indexall.dat.");
	        handle = null;
	    }
	} catch (Exception e) {
	    cat.error("IndexUtil.saveHandleToFile: Caught exception: " + e + "; " + e.getMessage());
            if (in != null) {
		try {
		    in.close();
		} catch(Exception ie) {}
		in = null;
	    }
	}
	cat.info("IndexUtil.getHandleFromFile: returning handle = " + handle);
	return handle;
    } // getHandleFromFile
 
    /**
    * submit failed indexing bundle to the recovery table through an admin session
    */
    public static void submitToRecovery(JobData job) throws DSException {
	Date now = new Date();
	// The same job exception is recorded for every entry, with a single timestamp taken before the
	// loop.
	Vector ents = job.entries;
	Exception e = job.getException();
	try {
            // The cast below assumes that the session created with the indexer credential is a
            // DSAdminSession; otherwise each add fails and is only logged.
            DSSession session = createNewSession2();		// get admin session
	    for (int j = 0; j < ents.size(); ++j) {
	        JobEntry ent = (JobEntry) ents.elementAt(j);
		try {
		    cat.info("IndexUtil.submitToRecovery: adding " + ent.dshandle.toString() +
			 " to recovery list...");
        	    ((DSAdminSession) session).indexRecoveryAdd(
        	      ent.dshandle, e.getMessage(), e.toString(), now);
		} catch(Exception re) {
		    cat.error("IndexUtil.submitToRecovery: Error adding " + ent.dshandle.toString() + 
			" to recovery list: " + re); 
		}
	    }
	    // The session is not pooled. It is not closed if an exception escapes the loop before this
	    // line.
	    session.close();
            session = null;

	} catch (Exception ee) {
	    cat.error("IndexUtil.submitToRecovery: Caught exception: " + ee);
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
	        "IndexUtil.submitToRecovery: Caught exception: " + ee);
	}
    } // submitToRecovery() 

}    // IndexUtil

// eof
