package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.ApplicationFactory;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSCalendarCombinedDay;
import jp.co.beltelio.docushare.amber.DSCalendarCombinedWeek;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.URLEncodedWebRequest;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest
{
    private DSHandle handle;
    private VDFLocale locale;
    private VDFObject object;
    private VDFConfig config;

    
    /** Name is not set or null for internal Server */
    String externalServerName = null;
    
    /** name is NOT set or null for internal Session */
    Map externalSessionMap = null;

    /**
     * Orders simple objects by their "label" value with the locale's collation rules, so accented
     * and native-script labels sort as a reader expects rather than by character code.
     */
    public class SimpleObjectComparator implements Comparator
    {
        private Collator collator;

        SimpleObjectComparator( Locale locale )
        {
            collator = Collator.getInstance( locale );
        }

        public int compare( Object o1, Object o2 )
        {
            VDFSimpleObject e1 = (VDFSimpleObject)o1;
            VDFSimpleObject e2 = (VDFSimpleObject)o2;

            // get() takes an argument map, so the key to read is passed as {"key":"label"}.
            HashMap keyMap = new HashMap();
            keyMap.put( "key", "label" );
            
            String s1 = null;
            String s2 = null;
            
            try
            {
                s1 = (String)e1.get( keyMap );
                s2 = (String)e2.get( keyMap );
            }
            catch( VDFInvalidArgumentException e )
            {
                // nothing i can do about this
                mLogger.error("I'm getting this exception: "+e.getClass().getName()+" in the SimpleObjectComparator in VDFRequestImpl, with this message: "+e.getMessage());
                // A lookup failure makes the pair compare equal, so the sort still completes with
                // those items left in place.
                return 0;
            }
            
            try{
               // Collator.compare throws on a null label; the catch below treats that as equal
               // too.
               return collator.compare( s1, s2 );
            }catch( Exception ex ){
               // treat uncomparable labels as equal
               return 0;
            }
        }
    }

    public void forward(Map argmap) throws DSWebException, IOException, ServletException
    {
        String resource = (String) argmap.get("resource");
        // Fails before forwarding so a missing target never reaches the web request.
        if (resource == null) throw new VDFInvalidArgumentException("resource", null);
        session.getWebRequest().realForward(resource);
    }//end forward();
    
    DSCalendarCombinedDay combinedDay = null;
    DSCalendarCombinedWeek combinedWeek = null;
    public static final String LAST_CAL_VIEW = "com.cymelia.docushare.LastCalView";
    public static final String LAST_SITE_COLLECTION_SORT_ORDER = "com.cymelia.docushare.LastSiteCollectionSortOrder";
    public static final String LAST_WORKSPACE_VIEW = "com.cymelia.docushare.LastWorkspaceView";
    public static final String LAST_WORKSPACE_SORT_ORDER = "com.cymelia.docushare.LastWorkspaceSortOrder";
    public static final String LAST_PERSONAL_TRASHCAN_SORT_ORDER = "com.cymelia.docushare.LastPersonalTrashCanSortOrder";
    public static final String LAST_PERSONAL_TRASHCAN_CLASS_TYPE = "com.cymelia.docushare.LastPersonalTrashCanClassType";
    public static final String PERSONAL_TRASHCAN_JOB_ID = "com.cymelia.docushare.PersonalTrashCanJobId";
    public static final String PARAMETER_DATA = "com.cymelia.docushare.parameter_data";

    public void initDay()throws DSWebException,DSException{
        // Each calendar helper is created lazily on first use and then kept for the rest of this
        // request object.
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        HttpSession httpSession = session.getHttpSession();
        String dateInfo = (String)httpSession.getAttribute("com.cymelia.docushare.CombinedCal");
        if(dateInfo != null){
            // The session attribute is expected as "day/month/year", for example "15/3/2024" gives
            // day 15, month 3, year 2024; any other shape or a non-numeric part falls through to
            // the default day.
            String dateStrings[] = dateInfo.split("/");
            if(dateStrings.length == 3){
                try{
                    int day = Integer.parseInt(dateStrings[0]);
                    int month = Integer.parseInt(dateStrings[1]);
                    int year = Integer.parseInt(dateStrings[2]);
                        combinedDay.initDay(day, month, year);
                        return;
                }catch(NumberFormatException e){
                    /* invalid date, fall back to the default day */
                }
            }
        }
        combinedDay.initDay();
    }//end initDay();
    
    public VDFArrayList getEventsForDay(Map argmap)throws DSWebException,DSException{
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        String links = (String) argmap.get("links");
        // Links default to "favorite" when the template does not pass one; the same default is
        // used for the week views.
        if (links == null)
            links = "favorite";
        String parentHandle = (String)argmap.get("parentHandle");
        String calHandle = (String)argmap.get("calHandle");
        return combinedDay.getEventsForDay(links,parentHandle,calHandle);
    }//end getEventsForDay();
    
    public void initWeek()throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        HttpSession httpSession = session.getHttpSession();
        String dateInfo = (String)httpSession.getAttribute("com.cymelia.docushare.CombinedCal");
        if(dateInfo != null){
            // Same "day/month/year" attribute as initDay; anything else falls back to the default
            // week.
            String dateStrings[] = dateInfo.split("/");
            if(dateStrings.length == 3){
                try{
                    int day = Integer.parseInt(dateStrings[0]);
                    int month = Integer.parseInt(dateStrings[1]);
                    int year = Integer.parseInt(dateStrings[2]);
                        combinedWeek.initWeek(day, month, year);
                        return;
                }catch(NumberFormatException e){
                    /* invalid date, fall back to the default week */
                }
            }
        }
        combinedWeek.initWeek();
    }//end initWeek();
    
    public VDFArrayList getEventsForWeek(Map argmap)throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        String links = (String) argmap.get("links");
        if (links == null)
            links = "favorite";
        String parentHandle = (String)argmap.get("parentHandle");
        String calHandle = (String)argmap.get("calHandle");
        return combinedWeek.getEventsForWeek(links,parentHandle,calHandle);
    }//end getEventsForWeek();

    public String getNextDayLink() {
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getNextLink();
    }//end getNextDayLink();
    
    public String getPrevDayLink() {
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getPrevLink();
    }//end getPrevDayLink();
    
    public String getNextWeekLink() {
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getNextLink();
    }//end getNextWeekLink();
    
    public String getPrevWeekLink() {
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getPrevLink(); 
    }//end getPrevWeekLink();
    
    public String getDayDate()throws DSWebException,DSException{
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getDate();
    }//end getDayDate();
    
    public String getWeekTitle()throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getWeekTitle();
    }//end getWeekTitle();
    
    public VDFArrayList getDatesOfWeek(Map argmap)throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        String links = (String) argmap.get("links");
        if (links == null)
            links = "favorite";
        String parentHandle = (String)argmap.get("parentHandle");
        String calHandle = (String)argmap.get("calHandle");
        return combinedWeek.getDates(links,parentHandle,calHandle);
    }//end getDatesOfWeek();
    
    public String calendarView(){
        HttpSession httpSession = session.getHttpSession();
        String dateInfo = (String)httpSession.getAttribute(LAST_CAL_VIEW);
        // An unset view comes back as the empty string so templates need not test for null.
        if (dateInfo == null){ dateInfo = ""; }
        return dateInfo;
    }//end calendarView();
    
    public String workspaceView(){
        HttpSession httpSession = session.getHttpSession();
        String workspaceInfo = (String)httpSession.getAttribute(LAST_WORKSPACE_VIEW);
        if (workspaceInfo == null){ workspaceInfo = ""; }
        return workspaceInfo;
    }//end workspaceView();
    
    public String img(Map argmap) throws DSWebException, DSException {
        return session.img(argmap);
    }
    
    public String img_no_cache(Map argmap) throws DSWebException, DSException {
        return session.img_no_cache(argmap);
    }
    
    public boolean wantAssociatedCollection() throws DSWebException, DSException {
        // The personal collection is on unless the config sets it false; when on, a missing
        // collection is created here as a side effect.
        boolean wantCollection = config().getBoolean("docushare.enable_personal_collection",true);
        if( wantCollection == false ){
            //return that don't want an associated collection in db.config.
            return false;
        }//end if( no collection in config );
        DSSelectSet set = new DSSelectSet(new String[] { "title","modified_date","space" });
        DSObject associatedCollection = null;
        try{
            associatedCollection=session.getDSSession().getAssociatedCollection(set);
            if( associatedCollection == null ){
                AssociatedCollectionBean bean = new AssociatedCollectionBean();
                associatedCollection=bean.createAssociatedCollection(session.getDSSession());
            }
        }catch(RemoteException e){
            System.out.println("ERROR: "+"AssociatedCollectionListImpl -- REMOTE EXCEPTION THROWN. "+"Reason: "+e.getMessage());
        }catch(Exception e){
            System.out.println("ERROR: "+"AssociatedCollectionListImpl -- EXCEPTION THROWN. "+"Reason: "+e.getMessage());
        }
        if( associatedCollection != null) return true;
        return false;
    }
    
    public boolean hierarchy(){
        try{
            // Any failure reading the object or its boards is logged and answered with true, the
            // same as having no board.
            DSObject thisObj = this.object().dsObject();
            if ( thisObj instanceof DSBulletinBoard ){
                return ((DSBulletinBoard)thisObj).getShowHierarchy();
            }
            else if ( thisObj instanceof DSBulletin ){
                DSObjectIterator iter=((DSBulletin)thisObj).getBulletinBoards(new DSSelectSet(new String[] { "title", "space" }));
                // A bulletin with no boards shows the hierarchy; with several, only the first
                // board's setting counts.
                if(iter==null) return true;
                if(!(iter.hasNext())) return true;
                DSBulletinBoard b=(DSBulletinBoard)iter.nextObject();
                return b.getShowHierarchy();
            }
        }catch(Exception e){
            System.out.println("I'm getting this exception: "+e.getClass().getName()+" in the hierarchy in VDFRequestImpl, with this message: "+e.getMessage());
        }
        return true;
    }
    
    public String getDateTimeStringFormat( Map argmap ) throws DSException {
        String format = (String) argmap.get( "name" );
        return session.getDateTimeStringFormat( format );
    }
    
    public DSSession getExternalSession( String name ) {
        // externalSessionMap stays null unless set elsewhere, so calling this before it is filled
        // throws NullPointerException.
        return (DSSession) externalSessionMap.get( name );
    }

    public String getExternalServerName() {
        // Null is reported as the empty string, which here stands for the internal server.
        if (externalServerName == null) return "";
        return externalServerName;
    }

    public String get_date (java.util.Map argmap) throws DSException {
        SimpleDateFormat dateFormat = null;
        Date theDate = null;
        try
        {
            String day = (String) argmap.get( "day" );
            // Parsing happens before the null checks below, so a missing day, month or year throws
            // NumberFormatException and lands in the catch, which returns today's date; the else
            // branch is then never reached.
            int day_int = Integer.parseInt( day );
            String month = (String) argmap.get( "month" );
            int month_int = Integer.parseInt( month );
            String year = (String) argmap.get( "year" );
            int year_int = Integer.parseInt( year );

            //Locale for Thailand "th-TH" using buddhist calendar.
            String input = (String)argmap.get("format");
            if( input == null ){
                input = "date_short_4";
            }
            String format = session.getDateTimeStringFormat(input);
            // getDateTimeStringFormat is taken to echo a string starting with the key when the key
            // has no format, so a result beginning with the key means "unknown" and the
            // date_short_4 format is used instead.
            if(format.startsWith(input)){
                //use a default if the key isn't found
                format = session.getDateTimeStringFormat("date_short_4");
            }
            // A bare "th" locale is widened to th-TH so the Thai formatter is used; any other
            // session locale is passed through unchanged.
            dateFormat = new SimpleDateFormat( format,(session.getDSSession().getLocale().toString().equalsIgnoreCase("th"))?new Locale("th","TH"):session.getDSSession().getLocale() );
            
            if( day != null && month != null && year != null )
            {
                // Fields not set here keep the current time of day; an out-of-range day such as 31
                // in a 30-day month rolls into the next month because the calendar is lenient by
                // default.
                Calendar cal = new GregorianCalendar( session.getDSSession().getLocale() );
                cal.set( Calendar.DAY_OF_MONTH, day_int );
                // Calendar months are zero-based, so the request's month 1 (January) becomes 0 and
                // 12 becomes 11.
                cal.set( Calendar.MONTH, month_int - 1 );
                cal.set( Calendar.YEAR, year_int );
                theDate = cal.getTime();
            }
            else{
                theDate = new Date(System.currentTimeMillis());
            }
        }catch (Exception e){
            // fall back to today's date
            return today(argmap);
        }
        return dateFormat.format(theDate);
    }

    public String today (java.util.Map argmap) throws DSException {
        SimpleDateFormat dateFormat = null;
        Date theDate = null;
        //Locale for Thailand "th-TH" using buddhist calendar.
        String input = (String)argmap.get("format");
        if( input == null ){
            input = "date_short_4";
        }
        String format = session.getDateTimeStringFormat(input);
        if(format.startsWith(input)){
            //use a default if the key isn't found
            format = session.getDateTimeStringFormat("date_short_4");
        }
        dateFormat = new SimpleDateFormat( format,(session.getDSSession().getLocale().toString().equalsIgnoreCase("th"))?new Locale("th","TH"):session.getDSSession().getLocale() );
        theDate = new Date(System.currentTimeMillis());
        return dateFormat.format(theDate);
    }
    public String domainFromURL()throws DSException{
        String domain = "";
        DSSession dssession = session.getDSSession();
        // Only when this server feature is enabled is the domain derived from the request host
        // name; otherwise the empty string is returned.
        if(dssession.isEnabled(41L)){
            HttpServletRequest request = session.getHttpRequest();
            String serverName = request.getServerName();
            String serverNameFromConfig = (String) (config().get("docushare.interact.server_name"));
            if(serverNameFromConfig != null){
                int pos = serverName.indexOf(serverNameFromConfig);
                if(pos !=-1){
                    String urlDomain = null;
                    // Everything in the host name before the configured server name is taken as
                    // the domain, e.g. "sales.docs.example" with "docs.example" gives "sales."; it
                    // must equal an internal domain name, ignoring case, to be returned.
                    urlDomain = serverName.substring(0,pos);
                    // Get the internal domain list from the server:
                    String[] domains = dssession.getServer().getInternalDomainNames();
                    for(int i = 0; i < domains.length; i++){
                        if(domains[i].equalsIgnoreCase(urlDomain)){
                            domain = domains[i]; //end if domain found, return global name
                            break;
                        }
                    }//end outter for;
                }//end if;
            }
        }
        return domain;
    }
    public String get_value(java.util.Map argmap) throws DSException
    {
        return session.get_value(argmap);
    }
    
    public void set_value(java.util.Map argmap) throws DSException
    {
        session.set_value(argmap);
    }

    public void set_value( String name, Object value )
    {
        session.set_value(name, value);
    }
    
    public void remove_value(java.util.Map argmap) throws DSException
    {
        session.remove_value(argmap);
    }
    
    private VDFRecord recordObj = null;
    public VDFRecord record() throws DSWebException, DSException {
        if (recordObj != null) return recordObj;
        recordObj = new VDFRecordImpl(session);
        return recordObj;
    }

    private VDFFederated federatedObj = null;
    public VDFFederated federated() throws DSWebException, DSException {
        if (federatedObj != null) return federatedObj;
        federatedObj = new VDFFederatedImpl(session, handle);
        return federatedObj;
    }

    public boolean isLocalSite() throws DSWebException, DSException {
        // A non-federated install is always treated as the local site.
        if (!federated().isFederated()) return true;
        return federated().isLocalSite();
    }
    
    Map cutQueue=null;
    public boolean inCutQueue(Map argmap) throws DSWebException,DSException{
        String handleStr = (String)argmap.get("handle");
        if(handleStr == null) return false;
        
        // The lookup table is built once per request object from the cut clipboard and reused;
        // cuts made later in the same request are not seen.
        if(cutQueue == null){
            cutQueue = new HashMap();
            HttpSession httpSession = session.getHttpRequest().getSession(true);
            Queue clipboard= (Queue) httpSession.getAttribute("docushare.cutClipboardCircularQueue");
            if(clipboard != null){
                VDFArrayList list = clipboard.getQueue();
                Iterator iter = list.iterator();
                while(iter.hasNext()){
                    VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
                    CutQueueObject nextItem = (CutQueueObject)gettingToObject.getEnclosedObject();
                    // Keyed by the handle's string form so it matches the "handle" argument
                    // directly; a handle cut twice keeps only the last queue entry.
                    cutQueue.put(nextItem.cutHandle.toString(),nextItem);
                }//end iteration of queue;
            }//if queue not empty
        }//if; setting cutQueue lookup table;
        
        if(cutQueue.containsKey(handleStr)){
            CutQueueObject obj = (CutQueueObject)cutQueue.get(handleStr);
            if(handle == null || obj == null) return false;

            // An item counts as in the cut queue only when it was cut from this object's own
            // handle, not merely present in the clipboard.
            return handle.equals(obj.parentHandle);
        }//if;
        return false;
    }//end inCutQueue;

    public boolean is_shortcuts_queue_empty()throws DSWebException,DSException{
        HttpSession httpSession = session.getHttpRequest().getSession(true);
        DSSession dssession = session.getDSSession();
        // The shortcut clipboard is stored per space, so the attribute name carries the space
        // suffix, or none when the session has no space.
        Queue clipboard= (Queue) httpSession.getAttribute("docushare.clipboardShortcutCircularQueue"+((dssession.getSpace()==null)?"":dssession.getSpace()));
        if(clipboard!= null) return clipboard.queueIsEmpty();
        return true;
        
    }
    public String xss_safe_value( Map argmap ){
        String value = (String) argmap.get("value");
        if(value==null||value.length()==0) return "";
        String xss = AmberUtility.xss_safe_value(session.getDSSession(),value);
        return xss; 
    }
    
    private Map applicationMap = new HashMap();
    
    public VDFApplication application( Map argmap ) throws DSWebException, DSException {
        String name = (String) argmap.get( "name" );
        // An empty name is rejected as well as a missing one.
        if ( name == null || name.length() == 0 ) throw new DSWebIncompleteException( "name" );
        
        // Cached applications are returned without updating the "applicationName" value, so that
        // value reflects only the last newly built application.
        VDFApplication applicationImpl = (VDFApplication) applicationMap.get( name );
        if ( applicationImpl != null ) return applicationImpl;
        
        set_value( "applicationName", name );
        
        session.getDSSession();

        FormsApplication forms = ApplicationFactory.getInstance().getApplication( name );
        
        if ( forms == null ) 
            throw new DSWebInfoException( "application_not_found", name );        
        // The new application object is not put in applicationMap, so every call with this name
        // builds a fresh one.
        applicationImpl = new VDFApplicationImpl( session, handle, forms );
        return applicationImpl;
    }


    /**
	 * This function is used to retrieve the list of servers
	 * in the config of SP.
	 */
    public VDFProxyObject getSPserverlist(Map argmap) throws DSWebSystemException {
    	org.jdom.Document document = null;
    	// The file name comes straight from the request map and is joined onto the config
    	// directory; the canonical-path check below is the only limit on where it can point.
    	String configfilenaem = (String)argmap.get("configfilename");
        try {
            String home = System.getProperty("com.cymelia.docushare.install");
            String configdir = home + File.separator + "config";
            String cfgfile = configdir + File.separator + configfilenaem;
            String configPath = new File(configdir).getCanonicalPath();
            if (!configPath.endsWith(File.separator)) {
                configPath = configPath + File.separator;
            }
            // Compares canonical paths so a name such as "../x.xml" or a symlink cannot resolve
            // outside the config folder; the trailing separator added above stops a sibling like
            // "config2" from passing the prefix test.
            if (!new File(cfgfile).getCanonicalPath().startsWith(configPath)) {
                throw new IOException("config file is not in the config folder: " + configfilenaem);
            }
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = builder.build(new File(cfgfile));
        } catch (JDOMException e) {
        	mLogger.error("fail to load SP config file: "+e.getMessage());
            throw new DSWebSystemException(e);
        } catch (IOException e) {
        	mLogger.error("fail to load SP config file: "+e.getMessage());
            throw new DSWebSystemException(e);
        }
		return new VDFXMLDocumentProxyObjectImpl(document);
    }
    
    public Document getInstanceData() throws DSWebException{
        WebRequest webRequest = session.getWebRequest();
        if (webRequest instanceof XMLWebRequest)
            return ((XMLWebRequest)webRequest).getXML();
        else if (webRequest instanceof URLEncodedWebRequest) {
            String postdata = webRequest.getParameter("postdata");
            // A URL-encoded request without "postdata" has no instance data; parse failures are
            // rethrown as system errors rather than returning null.
            if (postdata==null) return null;
            try {
                return JDOMUtil.jdomParse(postdata);
            } catch (JDOMException e) {
                throw new DSWebSystemException(e);
            } catch (IOException e) {
                throw new DSWebSystemException(e);
            }
        }
        else
            return null;
    }

    public API2Object api2() throws DSWebException, DSException {
        return new API2ObjectImpl(session);
    }

    public ImageStoreObject imageStore() throws DSWebException, DSException{
        ImageStoreObject obj = new ImageStoreObjectImpl(session);
        return obj;
    }
}
