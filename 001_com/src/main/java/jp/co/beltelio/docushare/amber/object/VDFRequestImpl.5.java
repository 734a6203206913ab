package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSPasswordConstraints;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SitemapImpl;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class VDFRequestImpl extends VDFBaseProxyObject 
        implements VDFRequest {

    private VDFConfig config;
    private VDFObject object;
    private String sessionId = "";
    private Map formatMap = new HashMap();
    private int depth = 4;
    
    /** get the error string for the error code in the map **/
    @Override
    public String getErrorString(Map argmap) throws DSException, DSWebException {

	String errorString = "";

	// A code of 0, a code that cannot be parsed, or a code the server has no text for all fall
	// back to detail_message. Without one, the result is an empty string.
	String errorCode = (String) argmap.get("dserrorcode");
	String detailMsg = (String) argmap.get("detail_message");

	if(detailMsg == null)
	    detailMsg = "";

	if(errorCode != null){
	    try{

		int code = Integer.parseInt(errorCode);

		if(code == 0)
		    errorString = detailMsg;
		else{
		    errorString = session.getDSSession().getServer().getErrorCodeString(code,
							session.getDSSession().getLocale());
		    if(errorString == null || errorString.length() == 0)
			errorString = detailMsg;
		}
	    }

	    catch(Exception e){
		System.out.println("VDFRequestImpl.getErrorString exception=" +e.getMessage());
		errorString = detailMsg;
	    }
	}
	else
	    errorString = detailMsg;

	return errorString;
    }

    /** argmap should be a map with a "classname" variable and a "base_class" variable **/
    @Override
    public boolean is_type_of(Map args) throws DSException, VDFInvalidArgumentException,VDFNoSuchVariableException {
	String classname = (String) args.get("classname");
	String base_class = (String) args.get("base_class");
	if (classname != null && classname.trim().length() != 0){
	    if (base_class == null) 
		throw new VDFInvalidArgumentException("base_class", null);
	    DSClass theClass = null;
	    // An external server name means the class has to be looked up through an archive session
	    // that uses the same login principal and locale.
	    if(this.getExternalServerName().equals(""))
		theClass  = session.getDSSession().getDSClass(classname);
	    else{
		DSSession dssession = 
		    DSSessionManager.getInstance()
		    .createArchiveSession(session.getDSSession().getLoginPrincipalHandle());
		dssession.setLocale(session.getDSSession().getLocale());
		theClass = dssession.getDSClass(classname);
	    }
	    
	    if(theClass==null) throw new VDFNoSuchVariableException("DSClass");
	    // A match counts on either the class name or its original class name, so renamed
	    // subclasses still match their base type.
	    return (theClass.getName().equals(base_class)) ||
		(theClass.getOriginalClassName().equals(base_class));


	}
	else{
	    throw new VDFInvalidArgumentException("classname", null);
	}

    }

    private Map timerMap = new HashMap();

    @Override
    public void startTimer(Map args){
	String name = (String)args.get("name");
	timerMap.put(name, new Long(System.currentTimeMillis()));
    }

    @Override
    public String stopTimer(Map args){
	
	String name = (String)args.get("name");
	String log = (String)args.get("log");
	String returnIt = (String)args.get("return");
	   
	Long now = new Long(System.currentTimeMillis());
	Long then = (Long) timerMap.get(name);
	// An unknown name returns a message instead of throwing, so the page still renders.
	if(then == null){//no such timer available
	return "(no time available, because there's not a corresponding 'startTimer' entry in the VDF, bearing this name: "+name+")";
	}

	// The duration is in milliseconds. It is returned only when "return" is exactly "true", and
	// otherwise the result is empty.
	String duration= (new Long(now.longValue() - then.longValue())).toString();

	if(log!=null && log.equals("true"))
	    System.out.println("VDFRequestImpl.dumpTime: name = "+name+", time: "+duration);

	if(returnIt!=null && returnIt.equals("true"))
	    return duration;
	else
	    return "";
	
    }

    // return whether we are using domains or not
    @Override
    public boolean isDomainEnabled() throws DSException {
        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
        return dsConfig.isDomainEnabled(session.getDSSession());
    }


    // check whether we are Ldap licensed or not
    @Override
    public boolean isLdapLicensed() throws DSException {
	try {
	    // Returns true only when the license enables feature 31. A corrupt license is treated as
	    // not licensed rather than thrown.
	    boolean isLdapEnabled= session.getDSSession().isEnabled(31L);

	    if (isLdapEnabled == false) {
		return false;
	    } else {
		return true;
	    }
	} catch (DSInvalidLicenseException e) {
	    //the license is corrupt, so don't allow ldap
	    System.out.println("VDFRequestImpl.isLdapLicensed: I'm running from an invalid license");
	    return false;
	}
    }
    
    private static String USE_QUERY_KEY = "use_query_key";
    private static String QUERY_HANDLE = "query_handle";

    @Override
    public void use_query_obj() {
	HttpSession hs = session.getHttpSession();
	hs.setAttribute(this.USE_QUERY_KEY, "query_obj");
    }

    @Override
    public void use_last_query() {
	HttpSession hs = session.getHttpSession();
	hs.setAttribute(this.USE_QUERY_KEY, "last_query");	
    }

    @Override
    public void use_default_query(Map args) {
	String handleString = (String)args.get("handle");
	HttpSession hs = session.getHttpSession();
	hs.setAttribute(this.USE_QUERY_KEY, "default_query");
	hs.setAttribute(QUERY_HANDLE, handleString);
    }

    private VDFQuery queryObj = null;
    static final long MILLIS_PER_DAY = 86400000L;
    static final long MILLIS_PER_HALFDAY = 43200000L;
    
    @Override
    public VDFQuery query_obj() throws DSWebException, DSException {
	
	// The query is cached once per request. The branch that creates a fresh default query does not
	// cache it, so each of those calls builds a new one.
	if (queryObj != null) {
	    return queryObj;
	}

	HttpSession hs = session.getHttpSession();
	String whichQuery = (String)hs.getAttribute(this.USE_QUERY_KEY);
	if (whichQuery == null) {
	    return new VDFQueryImpl(session);

	} else {
	    if (whichQuery.equals("query_obj")) {
		// This assumes the current object is a saved query. Any other object type causes a
		// ClassCastException.
		VDFSavedQueryImpl savedQuery = (VDFSavedQueryImpl)this.object();
		queryObj = savedQuery.query();
		return queryObj;
	    } else if (whichQuery.equals("last_query")) {
		String queryStr = session.getLastQuery();
		if (queryStr == null) {
		    // A missing last query usually means the HTTP session lost its state, so it is
		    // reported as a session timeout.
		    throw new DSWebInfoException("session_time_out");
		}
		queryObj = new VDFQueryImpl(session, session.getDSSession().parseQueryXML(queryStr));
		return queryObj;
	    } else if (whichQuery.equals("default_query")) {
		String handleString = (String)hs.getAttribute(QUERY_HANDLE);
		// The literal "Site" selects a site-wide query, and any other value is parsed as an object
		// handle. If use_default_query stored no handle, this line throws NullPointerException.
		if (handleString.equals("Site")) {
		    queryObj = new VDFQueryImpl(session);
		} else {
		    queryObj = new VDFQueryImpl(session, new DSHandle(handleString));
		}
		return queryObj;
	    } else {
		return new VDFQueryImpl(session);
	    }
	}
    }

    @Override
    public boolean is_licensed(Map args) throws DSException, VDFInvalidArgumentException {

	return session.getWebRequest().is_licensed(args);

    }

    @Override
    public int license_days_left() throws DSException {
	Date[] effectiveDates = session.getDSSession().getServer().getEffectiveDate();

	long days = -1;
	if (effectiveDates != null) {
	    
	    // Adding half a day rounds to the nearest whole day instead of truncating. For example,
	    // 1.6 days remaining becomes 2.1 days, giving 2. Index 1 is taken as the end date, and an
	    // expired license returns 0. When the server gives no dates the result is -1.
	    long difference = effectiveDates[1].getTime() - System.currentTimeMillis() + MILLIS_PER_HALFDAY;
	    
	    if (difference < 0) {
		return 0;
	    }
	    
	    days = difference / MILLIS_PER_DAY;
	}

	return (int)days;

    }

    @Override
    public boolean is_obsolete_license() throws DSException {
	// The file path is built from the install system property. If that property is unset, the path
	// starts with "null".
	File licenseKey = new File(System.getProperty("com.cymelia.docushare.install") + File.separator + "config" + File.separator + "LicenseKey.properties");
	if (licenseKey.exists()) {
	    String sEffectiveVersion ="";
	    try {
		sEffectiveVersion = session.getDSSession().getServer().getEffectiveVersion();
		if(sEffectiveVersion == null)
		    return false;
	    }
	    catch(DSException e){
		mLogger.error("Error occurs when getting effective version.");
		return false;
	    }

	    // Only servers whose effective version differs from 07.00.00 check for backup directories.
	    // A directory whose name starts with "BackUpDir." under the install root marks the license
	    // as obsolete.
	    if (!sEffectiveVersion.equals("07.00.00")) {
		FileFilter fileFilter =
		    new FileFilter() {
			@Override
			public boolean accept(File file) {
			    return
				file.isDirectory();
			}
		    };

		File DSHome_dir = new File(System.getProperty("com.cymelia.docushare.install"));
		// listFiles returns null if the install directory cannot be read, and the loop below would
		// then throw.
		File[] dir_contents = DSHome_dir.listFiles(fileFilter);

		for (int i=0; i<dir_contents.length; i++) {
		    if (dir_contents[i].getName().startsWith("BackUpDir.")) {
			return true;
		    }
		}
	    }
	}
		
	return false;
    }

    /**
     * Checks to see if there are password constraints that need to be shown to user
     */
    @Override
    public boolean has_password_policy(Map args) throws DSException{

	String key	= (String)args.get("key");
	    DSPasswordConstraints dSPasswordConstraints  = 
		(DSPasswordConstraints)session.getDSSession().getServerProperty("passwordConstraints");

	if(key.equals("minimum_password_length")){
	    // A minimum length of 1 or less is not shown as a policy. A null "key" throws
	    // NullPointerException here.
	    return (dSPasswordConstraints.getMinimumPasswordLength() > 1 );
	}else if(key.equals("must_contain_alpha")){
	    return dSPasswordConstraints.getMustContainAlpha();
	}else if(key.equals("must_contain_numeric")){
	    return dSPasswordConstraints.getMustContainNumeric();
	}else if(key.equals("must_contain_punctuation")){
	    return dSPasswordConstraints.getMustContainPunctuation();
	}else if(key.equals("must_contain_mixed_case")){
	    return dSPasswordConstraints.getMustContainMixedCase();
	}else if(key.equals("may_reuse_current_password")){
	    return dSPasswordConstraints.getMayReuseCurrentPassword();
	}else if(key.equals("may_use_username_variants")){
	    return dSPasswordConstraints.getMayUseUsernameVariants();
	}
	return false;
    }

    /** Gets the value for the corresponding password policy constraint*/
    @Override
    public int password_policy_value(Map args)throws DSException{
	String key	= (String)args.get("key");
	DSPasswordConstraints dSPasswordConstraints = 
	    (DSPasswordConstraints)session.getDSSession().getServerProperty("passwordConstraints");
	if(key.equals("minimum_password_length")){
	    return dSPasswordConstraints.getMinimumPasswordLength();
	}
	// Only minimum_password_length has a value. Every other key gives -1.
	return -1;
    }
    
    /** Get the message **/
    @Override
    public String view_message(Map argmap) throws DSWebException, DSException {

	String name = (String)argmap.get("name");
	if (name == null) throw new VDFInvalidArgumentException("name", null);
		
	return config().getMessage(name, session.getLocale());		
    }


    @Override
    public String page_width() {

	// Each width comes from config messages first, then the hard-coded default. Only the default
	// is cached in formatMap, so configured widths are looked up again on every call.
	String width = (String)this.formatMap.get("page_width");
	if (width == null) {
	    width = config().getMessage("page_width", session.getLocale());
	    if (width == null) {
		width = "664";
		this.formatMap.put("page_width", width);
	    }
	}
	return width;
    }

    @Override
    public String checkbox_width() {
	
	String width = (String)this.formatMap.get("checkbox_width");
	if (width == null) {
	    width = config().getMessage("checkbox_width", session.getLocale());
	    if (width == null) {
		width = "25";
		this.formatMap.put("checkbox_width", width);
	    }
	}
	return width;
    }

    @Override
    public String icon_width() {

	String width = (String)this.formatMap.get("icon_width");
	if (width == null) {
	    width = config().getMessage("icon_width", session.getLocale());
	    if (width == null) {
		width = "28";
		this.formatMap.put("icon_width", width);
	    }
	}
	return width;
    }

    @Override
    public String title_width() {

	String width = (String)this.formatMap.get("title_width");
	if (width == null) {
	    width = config().getMessage("title_width", session.getLocale());
	    if (width == null) {
		width = "346";
		this.formatMap.put("title_width", width);
	    }
	}
	return width;
    }

    @Override
    public String owner_width() throws DSException {

	String width = (String)this.formatMap.get("owner_width");
	if (width == null) {
	    DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
	    // When long names stand in for short names, the short_name_width message is used instead
	    // of owner_width, with the same default of 60.
	    if (dsConfig.enableLongNameForShortName(session.getDSSession())) {
		width = config().getMessage("short_name_width", session.getLocale());
	    } else {
		width = config().getMessage("owner_width", session.getLocale());
	    }
	    if (width == null) {
		width = "60";
		this.formatMap.put("owner_width", width);
	    }
	}
	return width;
    }


    @Override
    public String date_width() {

	String width = (String)this.formatMap.get("date_width");
        if (width == null) {
            width = config().getMessage("date_width", session.getLocale());
	    if (width == null) {
		width = "60";
		this.formatMap.put("date_width", width);
	    }
        }
	return width;
    }

    @Override
    public String size_width() {

	String width = (String)this.formatMap.get("size_width");
        if (width == null) {
            width = config().getMessage("size_width", session.getLocale());
	    if (width == null) {
		width = "60";
		this.formatMap.put("size_width", width);
	    }
        }
	return width;

    }

    @Override
    public String services_width() {

	String width = (String)this.formatMap.get("services_width");
        if (width == null) {
            width = config().getMessage("services_width", session.getLocale());
	    if (width == null) {
		width = "85";
		this.formatMap.put("services_width", width);
	    }
        }
	return width;

    }


    @Override
    public String discussion_width() {

	String width = (String)this.formatMap.get("discussion_width");
        if (width == null) {
            width = config().getMessage("discussion_width", session.getLocale());
	    if (width == null) {
		width = "500";
		this.formatMap.put("discussion_width", width);
	    }
        }
	return width;

    }


    @Override
    public boolean is_locker(Map argmap) throws DSWebException, DSException {
        String lockedBy = (String)argmap.get("lockedBy");

	DSSession dssession = session.getDSSession();
        String handle = (dssession.getLoginPrincipalHandle()).toString();
        
        // The lock holder always qualifies. Anyone else qualifies only when isAdmin(18) returns
        // true. A missing lockedBy denies non-admins.
        if (!handle.equals(lockedBy) && (!dssession.isAdmin(18))) {
            return false;
        }

        return true;
    }


    @Override
    public String user_agent() throws DSWebException, DSException {
        
        return session.getUserAgent();

    }

    @Override
    public boolean is_user_agent(Map argmap) throws DSWebException, DSException {
        // The match is a case-insensitive substring test against the user agent string. A missing
        // "name" throws NullPointerException.
        String name = ((String)argmap.get("name")).trim().toLowerCase();

	return (session.getUserAgent().toLowerCase().indexOf(name) >=0);

    }

    class siteMapLoopElement {	
	DSHandle parent;
	DSHandle child;
	boolean beenSeen = false;
	public siteMapLoopElement(DSHandle parent, DSHandle child) {
	    this.parent = parent;
	    this.child = child;
	}
    }
    
    /**
     * Collects link pairs where A links to B and B links back to A. Each such pair is recorded
     * once, keyed on the earlier item, so site_map can keep the cycle from being listed twice. The
     * scan is quadratic in the number of link items. It drains theSiteMap and then resets it, so
     * callers can iterate it again from the start.
     */
    private void findLoopsInSiteMap() throws DSException {
	
	ArrayList allPairs = new ArrayList();
	while(theSiteMap.hasNext()){
	    DSLinkItem nextLinkItem = theSiteMap.nextObject();
	    allPairs.add(nextLinkItem);
	}

	for(int i = 0; i < allPairs.size(); i ++) {
	    DSLinkItem parentLinkItem = (DSLinkItem)allPairs.get(i);
	    for(int j = i+1; j < allPairs.size(); j++) {
		DSLinkItem nextChildItem = (DSLinkItem)allPairs.get(j);
		// Both directions must match. A one-way link is never recorded, and neither is a loop
		// longer than two nodes.
		if((parentLinkItem.getLinkedObjectHandle().equals(nextChildItem.getHandle())) && (nextChildItem.getLinkedObjectHandle().equals(parentLinkItem.getHandle()))) {
		    loopPairs.add(new siteMapLoopElement(parentLinkItem.getHandle(), parentLinkItem.getLinkedObjectHandle()));
		}
	    }
	}
	theSiteMap.reset();	    
    }

    private DSLinkIterator theSiteMap = null;
    private ArrayList loopPairs = null;
    
    /** 
     * Returns the top-level objects for the "Site" root,
     * otherwise the objects directly below the given root
     */
    @Override
    public VDFArrayList site_map(Map args) throws DSWebException, DSException{
	long s1 = System.currentTimeMillis();
	System.out.println("Beginning site_map call");
	String rootArg = (String)args.get("root");
	if(rootArg == null) { throw new VDFInvalidArgumentException("root", null); }
	// The link tree is built only on the first call for this request. Later calls reuse theSiteMap
	// and loopPairs, whatever root or depth they pass, and only pick out a subtree.
	if(theSiteMap == null){
	    loopPairs = new ArrayList();
	    String depthString = (String)args.get("depth");
	    int depth;
	    if(depthString == null) {
		// With no "depth" argument the default is 9, not the field value of 4. A non-numeric depth
		// throws NumberFormatException.
		depth = 9;
	    } else {
		depth = Integer.parseInt(depthString);
	    }

	    // find classes of collections
	    ArrayList targetClassList = new ArrayList();
	    DSClass[] classes = session.getDSSession().getDSClasses();
	    for (int i = 0; i < classes.length; i++) {
		// Subclasses count as collections through their original class name, so only containers
		// are followed when the link pairs are built.
		if (classes[i].getOriginalClassName().equals("Collection")) {
		    targetClassList.add(classes[i].getName());
		}
	    }
	    String classNames[] = (String[])targetClassList.toArray(new String[targetClassList.size()]);

	    if(rootArg.equals("Site")) {
		// get the root handles
		DSObjectIterator rootIter = session.getDSSession().rootObjects(new DSSelectSet(new String[] { "title", "create_date", "space"}));
		DSHandle[] rootHandles = new DSHandle[rootIter.size()];
		int next = 0;	
		while(rootIter.hasNext()){
		    DSHandle nextHandle = rootIter.nextObject().getHandle();
		    rootHandles[next++] = nextHandle;
		}
		theSiteMap = session.getDSSession().getDestinationsLinkPairs(rootHandles, new String[] {"containment"}, depth, classNames, new DSSelectSet(new String[] { "title", "create_date", "space"}));	
		findLoopsInSiteMap();
		VDFArrayList rootList = new VDFArrayList();
		
		// rootIter was already drained when the handles were collected, so it must be reset before
		// it is walked a second time.
		rootIter.reset(); // this is to reset the iterator to the beginning
		VDFObject[] rootVDFObjects = new VDFObject[rootIter.size()];
		// Root objects are filled from the end of the array, so the returned list comes out in
		// reverse iterator order.
		int nextVDF = rootIter.size() - 1;	
		while(rootIter.hasNext()){
		    rootVDFObjects[nextVDF--] = session.getVDFObject(rootIter.nextObject());
		}
		    
		for(int i = 0; i < rootVDFObjects.length; i++){
		    rootList.add(rootVDFObjects[i]);
		}
		System.out.println("TOTAL TIME IN THIS site_map call is " + (System.currentTimeMillis() - s1));
		return rootList;
	    }
	    else{
		// Build the whole tree up from the passed in node, down to the
		// specified depth
		// this presumes that the passed in argument is an object handle
		DSHandle[] rootHandle = { new DSHandle(rootArg) };
		theSiteMap = session.getDSSession().getDestinationsLinkPairs(rootHandle, new String[] {"containment"}, depth, classNames, new DSSelectSet(new String[] { "title", "create_date", "space"}));	
		findLoopsInSiteMap();
	    }
	}
	
	VDFArrayList subtree = new VDFArrayList();
	// Collect just the subtree pointed to by the "root" argument
 	DSHandle rootHandle = new DSHandle(rootArg);
	theSiteMap.reset();
	while(theSiteMap.hasNext()) {
	    DSLinkItem nextLinkItem = theSiteMap.nextObject();
	    if(nextLinkItem.getHandle().equals(rootHandle)){
		boolean alreadyInSubtree = false;
		// a link that is part of a loop is only added the first time it is seen
		for(int i = 0; i < loopPairs.size(); i++) {
		    siteMapLoopElement nextLoopPair = (siteMapLoopElement)loopPairs.get(i);
		    if((nextLoopPair.parent.equals(nextLinkItem.getHandle())) && (nextLoopPair.child.equals(nextLinkItem.getLinkedObjectHandle()))) {
			// The beenSeen flags stay set for the rest of the request. Asking again for the same
			// root leaves out any looped child that was already returned.
			if(nextLoopPair.beenSeen){
			    alreadyInSubtree = true;
			}
			else
			    nextLoopPair.beenSeen = true;
			break;
		    }
		}
		if(!alreadyInSubtree) 
		    subtree.add(session.getVDFObject(nextLinkItem.getLinkedObject()));
	    }
	}
	// The iterator is reset so the next site_map call on this request starts from the beginning.
	theSiteMap.reset();
	System.out.println("TOTAL TIME IN THIS site_map call is " + (System.currentTimeMillis() - s1));
	return subtree;
    }

    /**
     * interface with sitemap support
     */
    SitemapImpl sitemap = new SitemapImpl();
    
    /**
     * Returns the site map list built by the sitemap support
     */
    @Override
    public VDFArrayList generateSiteMap(Map args)
	throws DSWebException, DSException{
	
	// put the info into the Map
	args.put("VDFSession", session);
	// The handle, the init parameter and the optional sortOrder are written into the caller's map
	// before it is handed to the sitemap. The caller's map is changed as a result.
	args.put("handle", getHandle().toString());
	args.put("init", session.getHttpRequest().getParameter("init"));
	String sortOrder = session.getHttpRequest().getParameter("sortOrder");
	if(sortOrder != null) {
	    args.put("sortOrder", sortOrder);
	} 
	// pass Map to Sitemap class
	VDFArrayList treeList = sitemap.getList(args);

	return treeList;
    }

   
    @Override
    public void sitemapSelectSet(Map args)
	throws DSWebException, DSException{
	sitemap.sitemapSelectSet(args);
    }

    @Override
    public void sitemapSetLinks(Map args)
	throws DSWebException, DSException{
	sitemap.sitemapSetLinks(args);
    }

    @Override
    public boolean sitemapCheckboxChecked(Map args) {
	String handle = (String) args.get("handle");
	return sitemap.isCheckboxChecked(this.sessionId, handle);
    }

    @Override
    public boolean sitemapDoneThese(Map args) {
	String handle = (String) args.get("handle");
	return sitemap.doneThese(this.sessionId, handle);
    }

    // counters
    private int counter = 0;

    @Override
    public String increment() {
	// Returns an empty string so that a template call adds no output while still counting.
	counter++;
	return "";
    }

    @Override
    public int counter() {
	return counter;
    }

    @Override
    public void init_counter() {
	counter = 0;
    }

    @Override
    public int inc(Map argmap) {
	// Returns the number plus one. A missing or non-numeric value gives 0 instead of 1.
	String term_str = (String)argmap.get("number");
	int term = 0;
	if (term_str != null) {
	    try {
		term = Integer.parseInt(term_str);
		term++;
	    } catch (Exception e) {}
	}
	return term;
    }

    @Override
    public int decrement(Map args) {
	// Returns the number minus one. A missing or non-numeric value gives 0.
	String term_str = (String)args.get("number");
	int term = 0;
	if (term_str != null) {
	    try {
		term = Integer.parseInt(term_str);
		term--;
	    } catch (Exception e) {}
	}
	return term;
    }

    /* 
     * a map with keys that point out which counters are in use
     */
    private HashMap<String, String> counterSet = new HashMap<>();
}
