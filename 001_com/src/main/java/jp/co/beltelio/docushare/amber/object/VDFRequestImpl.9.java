package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.portlet.Portlet;
import com.cymelia.docushare.amber.portlet.PortletConfig;
import com.cymelia.docushare.amber.portlet.PortletPreferences;
import com.cymelia.docushare.amber.portlet.impl.PortletConfigImpl;
import com.cymelia.docushare.amber.portlet.impl.PortletPreferencesImpl;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSUser;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.PortletFactory;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.ThePortletFactory;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import org.jdom.Element;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {
    private DSHandle handle;
    private VDFConfig config;
    private VDFObject object;
    private VDFArrayList fileCabinetRootObjects;

    public VDFArrayList file_cabinet_roots(Map args) throws DSWebException, DSException {
        // The roots list is cached per instance after the first successful or tolerated lookup, so
        // the select_set argument only matters on the first call.
        if (fileCabinetRootObjects != null) {
            return fileCabinetRootObjects;
        }
        String selectSetFileName = (String) args.get( "select_set" );
        if (selectSetFileName == null) {
            selectSetFileName = "IMSearchSelectSet";
        }
        PropertyFileFactory factory = PropertyFileFactory.getInstance();
        String[] selectSetPropNames = factory.getPropNames(selectSetFileName);
        DSObjectIterator iter = null;
        ImageStoreObject is = imageStore();
        try {
        	// When a collection is configured on the image store its roots are used; otherwise the
        	// roots come from the session itself, through the DSSessionSpecial cast.
        	if ( is.isCollectionConfigured() ) {
        		iter = is.getFileCabinetRoots( new DSSelectSet( selectSetPropNames ) );
        	} else {
        		iter = ((DSSessionSpecial)(DSSessionSpecial)session.getDSSession()).getFileCabinetRoots( new DSSelectSet( selectSetPropNames ) );
        	}
            // Entries are sorted by the default property comparator for the session locale.
            fileCabinetRootObjects = VDFObjectImpl.createList(iter, null, VDFObjectImpl.PropComparator.getDefaultInstance(session.getDSSession().getLocale()), session);
        } catch (DSException e) {
        	// Error codes 3 and 5 are swallowed and cached as an empty list, so later calls in
        	// this request also get an empty list instead of retrying; any other code propagates
        	// and leaves the cache null.
        	if ( e.getErrorCode() != 3 && e.getErrorCode() != 5 ) {
        		throw e;
        	} else {
        		fileCabinetRootObjects = new VDFArrayList();
        	}
        }
        return fileCabinetRootObjects;
    }

    public IngesterObject ingester() throws DSWebException, DSException {
        IngesterObject obj = new IngesterObjectImpl(session);
        return obj;
    }

    private Map portletMap = new HashMap();

    public Object portlet(Map argmap)
        throws DSWebException, DSException {
        String name = (String) argmap.get( "name" );
        if (name == null || name.length() == 0)
            throw new DSWebIncompleteException(name);

        PortletFactory factory = PortletFactory.getInstance();

        // Portlets are cached by name for the life of this object, so init runs at most once per
        // name and preferences are read only on the first request for that name.
        Object portletClass = (Object) portletMap.get(name);
        if (portletClass != null) return portletClass;

        // Prepare PortletPreferences (Portlet reads preferences from user object)
        DSUser user = (DSUser) session.getLoginPrincipal();
        // Preferences come from the login user's layoutDefaults property and are wrapped per
        // portlet name.
        String user_prefs = (String) user.get("layoutDefaults");
        PortletPreferences pref = new PortletPreferencesImpl(name, user_prefs);

        // Prepare Portlet object
        Object portlet = factory.getPortlet(name);
        if (portlet == null)
            throw new DSWebInfoException("portlet_not_found", name);

        // Prepare portlet's messages
        String messageFileName = factory.getMessageFileName(name);
        ResourceBundle res = factory.getResourceBundle(name, messageFileName, session.getLocale());

        // Prepare Portlet configuration and store in PortletConfigImpl object
        Element config = factory.getConfig(name);
        PortletConfig portletConfig =
            new PortletConfigImpl(res, config, pref, name);

        // Call init with session&handle and PortletConfig object
        ((Portlet) portlet).init(session.getDSSession(), handle, portletConfig);

        // The portlet is cached only after init returns; if init throws, the next call builds and
        // initialises it again.
        portletMap.put(name, portlet);
        return portlet;
    }

    private Map portletObjMap = new HashMap();

    public Object portletObj(Map argmap)
        throws DSWebException, DSException {
        String name = (String) argmap.get( "name" );
        if (name == null || name.length() == 0)
            throw new DSWebIncompleteException(name);

        ThePortletFactory factory = ThePortletFactory.getInstance();


        // This cache is separate from portletMap, so the same name can hold one instance from each
        // factory.
        Object portletClass = (Object) portletObjMap.get(name);
        if (portletClass != null) return portletClass;

        // Prepare Portlet object
        Object portlet = factory.getPortlet(name);
        if (portlet == null)
            throw new DSWebInfoException("portlet_not_found", name);
        ((VDFRestfulProxyObjectImpl)portlet).setSession(this.getSession());

        // Prepare Portlet configuration and store in PortletConfigImpl object
        Element config = factory.getConfig(name);
        jp.co.beltelio.docushare.amber.portlet.PortletConfig portletConfig =
            new jp.co.beltelio.docushare.amber.portlet.impl.PortletConfigImpl(session, config, name);

        // Call init with session&handle and PortletConfig object
        ((jp.co.beltelio.docushare.amber.portlet.Portlet) portlet).init(session, handle, portletConfig);

        portletObjMap.put(name, portlet);
        return portlet;
    }

    VDFPortletLayoutMgr layoutMgr = null;
    public VDFPortletLayoutMgr layout() throws DSWebException, DSException {
        // Built lazily on first use and reused; layout() reads WorkspacePortal.xml and layoutObj()
        // reads WorkspacePortal1.xml, each with its own cached manager.
        if (layoutMgr == null)
            layoutMgr = new VDFPortletLayoutMgrImpl(session, handle, "WorkspacePortal.xml");
        return layoutMgr;
    }

    VDFPortletLayoutMgr layoutMgrObj = null;
    public VDFPortletLayoutMgr layoutObj() throws DSWebException, DSException {
        if (layoutMgrObj == null)
            layoutMgrObj = new VDFPortletLayoutMgrImpl(session, handle, "WorkspacePortal1.xml");
        return layoutMgrObj;
    }


    public String getHTTPMethod() {

      // Lower-cased so callers can compare with "get" or "post" regardless of case.
      return session.getHttpRequest().getMethod().toLowerCase();

    }
    public String getHTTPContentType() {

      // getContentType returns null when the request has no content type, and toLowerCase then
      // throws a NullPointerException.
      return session.getHttpRequest().getContentType().toLowerCase();

    }

    // Writes a workspace template of the requested kind (team project by default).
    public void writeTemplate ( Map argmap ) throws DSWebException, DSException, Exception {

        DSSession dssession = (DSSession) (session.getDSSession());
        String template = (String) argmap.get("template");
        String wsTitle = (String) argmap.get("wsTitle");
        String wsParent = (String) argmap.get("wsParent");
        String wsOwner = (String) argmap.get("wsOwner");

        DSHandle parentHandle = null;
        // Parent and owner handles stay null when their arguments are absent, and null is passed
        // through to the template writer.
        if ( wsParent != null ) {
            parentHandle = new DSHandle( wsParent );
        }

        DSHandle ownerHandle = null;
        if ( wsOwner != null ) {
            ownerHandle = new DSHandle( wsOwner );
        }

	if ( template == null ) {
	    template = "TeamProjectWorkspace";
	}

        TemplateUtil util = new TemplateUtil( dssession, dssession.getLocale(), user_obj().domain() );

	// Template names match case-insensitively; a name that matches neither kind writes nothing and
	// returns without error.
	if ( template.equalsIgnoreCase("TeamProjectWorkspace") ) {

	    util.writeTeamProjectWS_template( parentHandle, ownerHandle, wsTitle );

	} else if ( template.equalsIgnoreCase("DocumentStorageWorkspace") ) {

	    util.writeDocumentStorageWS_template ( parentHandle, ownerHandle, wsTitle );

	}
    }


    public boolean isContainer() throws DSWebException, DSException {

        if (object != null) {
            DSObject dsobj = object.dsObject();
            return isContainer(dsobj);
        }

        return false;
    }

    public boolean isContainer(Map args) throws DSWebException, DSException {
        String handle = (String) args.get( "handle" );

        if (handle != null) {
            // The handle string must parse as a DSHandle; the object is only made empty, so no
            // properties are fetched for the check.
            DSObject dsobj = session.getDSSession().makeEmptyObject(new DSHandle(handle));
            if (dsobj != null) {
                return isContainer(dsobj);
            }
        }

        return false;
    }

    private boolean isContainer(DSObject dsobj) throws DSException {

        String[] containerLinks = null;
	// Mail messages are never treated as containers, whatever their class reports.
	if ( !(dsobj.isTypeOf ("MailMessage")) ) {
            containerLinks = (String[])(String[])dsobj.getDSClass().getContainerSourceFor();
	}

        // An object counts as a container when its class is the source of at least one container
        // link.
        if (containerLinks != null && containerLinks.length > 0) {
            return true;
        }

        return false;
    }



    public String displayAlphabetFilter(Map argmap) throws DSWebException, DSException, Exception {
        ConfigManager.getInstance().getDSConfig();

        Locale thisLocale = (Locale) (session.getDSSession()).getLocale();

        String clickableUrl = (String)argmap.get("url");
        if (clickableUrl == null) {
            return "";
        }
        // The alphabetFilter message is a comma-separated list; for example "A,B,C,All" yields
        // four links, with the last one always using filter=All whatever its text.
        String filter = config().getMessage("alphabetFilter", thisLocale);
        String filterBy[] = filter.split(",");
        StringBuffer display = new StringBuffer();
        for (int i = 0; i < filterBy.length; i++) {
            // The returned value is not used.
            session.getCommandBase();
            display.append("<a href=\"");
            display.append(clickableUrl);
            display.append("/");
            display.append(handle());
            display.append("?filter=");
            // The last entry links to the special filter value All;
            // every other entry filters by its own URL-encoded text.
            if (i == (filterBy.length - 1)) {
                display.append("All");
            }
            else {
                try {
                    // UTF-8 is always supported by the Java platform, so the catch branch is
                    // unreachable in practice.
                    display.append(URLEncoder.encode (filterBy[i], "UTF-8"));
                }
                catch(UnsupportedEncodingException ue) {
                    throw new RuntimeException("Can't happen", ue);
                }

            }
            display.append("\">");
            // The visible link text is the raw entry, not encoded.
            display.append(filterBy[i]);
            display.append("</a>");
            // This condition holds for every index in the loop, so a divider image follows every
            // link including the last.
            if (i < filterBy.length) {
                display.append("<img src='"+ config().abs_path()+ "images/alphanumfilter_dividerline.png' border='0'/>");
            }
        }

        return display.toString();
    }




    public String getMeetingName(Map argmap) throws DSWebException, DSException {
	String meetingInfo=argmap.get("str_val").toString();
	String meetingNameIndexStr = "confName=";
	String meetingKeyIndexStr = "&meetingKey=";
	// str_val is expected to hold
	// confName=...&meetingKey=...&startDate=...&timeZone=...&hostURL=... in that order; each
	// getter takes the text between its own marker and the next one. For example
	// "confName=Demo&meetingKey=42&..." gives "Demo". A missing end marker makes indexOf return -1
	// and substring throw.
	int meetingNameIndex = meetingInfo.indexOf(meetingNameIndexStr) + meetingNameIndexStr.length();
	int meetingNameEndIndex = meetingInfo.indexOf(meetingKeyIndexStr);
	String meetingName = meetingInfo.substring(meetingNameIndex,meetingNameEndIndex);
        return meetingName;
    }


    public String getMeetingKey(Map argmap) throws DSWebException, DSException {
	String meetingInfo=argmap.get("str_val").toString();
	String meetingKeyIndexStr = "&meetingKey=";
	String meetingStartDateIndexStr = "&startDate=";
	int meetingKeyIndex = meetingInfo.indexOf(meetingKeyIndexStr) + meetingKeyIndexStr.length();
	int meetingKeyEndIndex = meetingInfo.indexOf(meetingStartDateIndexStr);
	String meetingKey = meetingInfo.substring(meetingKeyIndex,meetingKeyEndIndex);

        return meetingKey;
    }


    public String getMeetingTime(Map argmap) throws DSWebException, DSException {
	String meetingInfo=argmap.get("str_val").toString();
	String meetingStartDateIndexStr = "&startDate=";
	String meetingTimeZoneIndexStr = "&timeZone=";
	int meetingStartDateIndex = meetingInfo.indexOf(meetingStartDateIndexStr) + meetingStartDateIndexStr.length();
	int meetingStartDateEndIndex = meetingInfo.indexOf(meetingTimeZoneIndexStr);
	String meetingStartDate = meetingInfo.substring(meetingStartDateIndex,meetingStartDateEndIndex);
        String localizedStartDate = "";

	try{
            //MM/dd/yyyy HH:mm:ss
            DateFormat webExformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date newDate = webExformat.parse(meetingStartDate);
            localizedStartDate = GenericUtil.dateToStringShort(newDate, session.getDSSession().getLocale());
            int hourIndex = meetingStartDate.indexOf(" ");
            String hourMinuteSecondStr = meetingStartDate.substring(hourIndex);
            localizedStartDate = localizedStartDate + hourMinuteSecondStr;
        }catch(Exception e){
            localizedStartDate = meetingStartDate;
        }
        return localizedStartDate;
    }

    public String getMeetingTimeZone(Map argmap) throws DSWebException, DSException {
	String meetingInfo=argmap.get("str_val").toString();
	String meetingTimeZoneIndexStr = "&timeZone=";
	String meetingHostURLIndexStr = "&hostURL=";
	int meetingTimeZoneIndex = meetingInfo.indexOf(meetingTimeZoneIndexStr) + meetingTimeZoneIndexStr.length();
	int meetingTimeZoneEndIndex = meetingInfo.indexOf(meetingHostURLIndexStr);
	String meetingTimeZone = meetingInfo.substring(meetingTimeZoneIndex,meetingTimeZoneEndIndex);

	// Keep only the part before the first comma
	int parseIndex = meetingTimeZone.indexOf(",");
	// A comma at position 0 is kept, since only a positive index triggers the cut.
	if (parseIndex > 0){
	    meetingTimeZone = meetingTimeZone.substring(0,parseIndex);
	}

        return meetingTimeZone;
    }


    public String getMeetingHostURL(Map argmap) throws DSWebException, DSException {
	String meetingInfo=argmap.get("str_val").toString();
	String meetingHostURLIndexStr = "&hostURL=";
	int meetingHostURLIndex = meetingInfo.indexOf(meetingHostURLIndexStr) + meetingHostURLIndexStr.length();
	// The host URL runs to the end of the string because it is the last field.
	String meetingHostURL = meetingInfo.substring(meetingHostURLIndex);
        return meetingHostURL;
    }

    public boolean is_webexuser() throws DSException {

        HttpSession httpSession = (HttpSession) ( session.getHttpSession() );

	String isWebExUser = (String) httpSession.getAttribute ( "isWebExUser" );

	// Only the string "true" in any case passes; the length check alone admits other values but
	// equalsIgnoreCase rejects them.
	if ( (isWebExUser != null) && (isWebExUser.length() > 1) && (isWebExUser.equalsIgnoreCase("true")) ) {
	    return true;
	}

        return false;


    }


    public VDFArrayList get_user_msgs() throws DSWebException {

        HttpSession httpSession = (HttpSession) (session.getHttpSession());
        Queue msgQue = (Queue) httpSession.getAttribute("docushare.userMsgsCircularQueue");

        if ( msgQue == null) {
            return new VDFArrayList();
        }

        // Reading the messages clears the queue, so each message is returned once; the attribute
        // is set again so the session sees the change.
        VDFArrayList messages = msgQue.getQueueMostRecentFirst();

        if (messages.size() > 0) {
            msgQue.queueClear();
            httpSession.setAttribute("docushare.userMsgsCircularQueue", msgQue);
        }

        return messages;

    }

    public void set_user_msg(Map argmap) throws DSWebException, DSException {

        session.set_user_msg(argmap);

    }

    public boolean has_user_msgs() throws DSWebException {

        HttpSession httpSession = (HttpSession) (session.getHttpSession());
        Queue msgQue = (Queue) httpSession.getAttribute("docushare.userMsgsCircularQueue");

	if ( msgQue == null ) {
	    return false;
	}

        return !msgQue.queueIsEmpty();
    }


   public int get_user_msgs_size() throws DSWebException {

        HttpSession httpSession = (HttpSession) (session.getHttpSession());
        Queue msgQue = (Queue) httpSession.getAttribute("docushare.userMsgsCircularQueue");

	if ( msgQue == null ) {
	    return 0;
	}

        // The size counts distinct entries through toSet, so duplicate messages are counted once
        // and the value can be smaller than the list from get_user_msgs.
        int size = msgQue.toSet().size();
        return size;
    }


    public String get_error_files_String() throws DSWebException {

        return session.get_error_files_String();

    }


    public boolean has_error_files_String() throws DSWebException {

        return session.has_error_files_String();

    }


    public String get_removed_files_msg() throws DSWebException {

        return session.get_removed_files_msg();

    }

    public boolean has_removed_files_msg() throws DSWebException {

        return session.has_removed_files_msg();

    }


    public VDFArrayList get_error_msgs() throws DSWebException {

        return session.get_error_msgs();

    }

    public boolean has_error_msgs() throws DSWebException {

        return session.has_error_msgs();

    }


    public String get_multi_file_msg() throws DSWebException {

        return session.get_multi_file_msg();

    }


    public boolean has_multi_file_msg() throws DSWebException {

        return session.has_multi_file_msg();

    }


    public void redirect(Map argmap)
        throws DSWebException, IOException {
        String operation = (String) argmap.get( "operation" );
        if ( operation == null )
            throw new VDFInvalidArgumentException( "operation", null );
        String handle = (String) argmap.get( "handle" );
        // A missing handle redirects with an empty handle rather than failing; only a missing
        // operation is an error.
        if ( handle == null )
            session.getWebRequest().redirectTo(operation, "");
        else
            session.getWebRequest().redirectTo(operation, handle);
    }

    public void sendRedirect(Map argmap)
        throws DSWebException {

        String location = (String) argmap.get( "location" );
        if ( location == null )
            throw new VDFInvalidArgumentException( "location", null );
        session.getWebRequest().sendRedirect(location);
    }

    private String[] availableTargets = null;

    public boolean exportTargetsExist() throws DSWebException, DSException {
	// Each call re-reads the server property and refreshes the field that getExportTargets reuses.
	availableTargets = (String[]) session.getDSSession().getServerProperty("exportTargets");
	if (availableTargets == null || availableTargets.length == 0){
	    return false;
	}

	return true;
    }

    public VDFArrayList getExportTargets() throws DSWebException, DSException {
	VDFArrayList targets = new VDFArrayList();
	// Reads the server property only when exportTargetsExist has not already filled the field; a
	// null property gives an empty list.
	if (availableTargets == null) {
	    availableTargets = (String[]) session.getDSSession().getServerProperty("exportTargets");
	}
	if (availableTargets != null){
	    for (int i=0; i<availableTargets.length;i++){
		targets.add(availableTargets[i]);
	    }
	}

	return targets;
    }

    public void actionConfirmation(Map argmap)
        throws DSWebException, IOException {
	String handleString = (String) argmap.get( "handle" );
        if ( handleString == null ){
            throw new VDFInvalidArgumentException( "Handle", null );
	}
	// Stores a one-handle dataset under a new key in the session data manager; the key is not
	// returned to the caller.
	List list = new VDFArrayList();
	list.add( new DSHandle(handleString) );
        HandleDataSet dataset = new HandleDataSet(list);
        String key = HandleDataSet.createKey();
        SessionDataManager.getInstance().put( session.getId(), key, dataset );
    }

    public VDFArrayList convertString2List (Map args) {
        String commaSeparatedString = (String)args.get("commaseparated");
        // A missing commaseparated argument throws a NullPointerException; an empty string yields
        // a list with one empty entry.
        String itemArray[] = commaSeparatedString.split(",");
	VDFArrayList arrayList = new VDFArrayList();
	for(String job : itemArray){
	    arrayList.add(job);
	}
	return arrayList;
    }


    public boolean isPortletHidden (Map args) throws DSException, DSWebException {
	String portletName = (String)args.get("sessionKey");

	jp.co.beltelio.docushare.amber.portlet.PortletPreferences pref =
            new jp.co.beltelio.docushare.amber.portlet.impl.PortletPreferencesImpl (portletName, (DSUser)user_obj().dsObject());
	String hidePortletStatus = (String)pref.getPref("hidePortlet");
	// A missing hidePortlet preference makes equalsIgnoreCase throw on null; only "true" in any
	// case hides the portlet.
	if (hidePortletStatus.equalsIgnoreCase("true")){
	    return true;
	}
	return false;
    }


    private VDFArrayList allTasks = null;

    public boolean hasRoutingTasks (Map args) throws DSException, DSWebException {
	Integer taskNumber;
	int task = 0;
	try{
	    String taskNumberString = (String)args.get("task_id");
	    // A missing or non-numeric task_id falls back to task 0.
	    taskNumber = new Integer(taskNumberString);
	    task = taskNumber.intValue();
	} catch(Exception e){
	    task = 0;
	}
	return hasRoutingTasks(task);
    }

    public boolean hasRoutingTasks () throws DSException, DSWebException {
	return hasRoutingTasks(0);
    }

    private boolean hasRoutingTasks (int taskInt) throws DSException, DSWebException {
	// The task list is cached after the first lookup, so the task number passed on later calls is
	// ignored.
	if (allTasks == null) {
	    allTasks = getRoutingTasks(taskInt);
	}
	if (allTasks == null) {
	    return false;
	}
	return !allTasks.isEmpty();
    }

    public VDFArrayList getRoutingTasks (Map args) throws DSException, DSWebException {
	Integer taskNumber;
	int task = 0;
	try{
	    String taskNumberString = (String)args.get("task_id");
	    taskNumber = new Integer(taskNumberString);
	    task = taskNumber.intValue();
	} catch (Exception e){
	    task = 0;
	}
	return getRoutingTasks(task);
    }

    public VDFArrayList getRoutingTasks () throws DSException, DSWebException {
	return getRoutingTasks(0);
    }

}
