package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.BasePagingImpl;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.DSWebWrongSpaceException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Request-scoped proxy for one command. It holds that command's arguments, its target handle and
 * per-request variables, and creates each helper object lazily on first use. Later calls return
 * the same helper instance.
 */
public class VDFRequestImpl extends VDFBaseProxyObject
    implements VDFRequest
{
    private HashMap cmdArgsMap;
    private HashMap reqmap = null;
    private DSHandle handle = null;

    private VDFConfig config = null;
    private VDFObjectMgr objectMgr = null;
    private VDFSearchMgr searchMgr = null;
    private VDFHtmlMgr htmlMgr = null;
    private VDFLocale locale = null;
    private VDFDirectory directory = null;
    private VDFObject object = null;
    
    private VDFSimpleObject result = null;

    private VDFArrayList rootObjects = null;
    private VDFArrayList fileCabinetRootObjects = null;
    private VDFRoot vdfRoot = null;
    private VDFRootOffice vdfRootOffice = null;
    private VDFUtility utility = null;
    private VDFSearchResult searchResult = null;

    private String[] argValues = null;

    private String sessionId = "";

    // whether to disable login_admin (in the session) after completing the command
    private boolean temp_login_admin = false;
    // name of the current command (for debugging and error messages)
    private String commandName = "Unknown";

    private Map formatMap = new HashMap();

    private BasePagingImpl paging = null;
    private BasePagingImpl externalPaging = null;

    private VDFContentRuleMgr crMgr = null;

    private VDFPreferenceImpl preferenceObj = null;
    
    ArrayList<DSObject> thePathOfChoice = new ArrayList<DSObject> ();
    ArrayList<ArrayList> bclist = new ArrayList<ArrayList> ();
    String rootBreadcrumb = null;
    String externalServerName = null;
    Map externalSessionMap = null;
    String[] archiveableClassNames = null;
    
    VDFSpace space = null;

    /**
     * The order of steps matters here. The argument map is copied first, and setCmdArgNames then
     * writes into that copy. The handle is read only after that. The leading-argument fallback
     * runs last, so an explicit "handle" argument always takes precedence.
     */
    public VDFRequestImpl(
        VDFSession session,
        String argNamesStr,
        String[] argValues,
        Map params,
        String sessionId,
        String commandName,
        String externalServerName,
        Map externalSessionMap
    ) throws DSWebException
    {
        super(session);
        this.argValues = argValues;
        this.externalServerName = externalServerName;
        this.externalSessionMap = externalSessionMap;
        reqmap = new HashMap();
                
        // if params map passed use it, else start with empty map
        if (params == null) {
            cmdArgsMap = new HashMap();
        } else {
            // The map is copied so that later set_cmd_arg or setCmdArg calls do not write into the
            // caller's map.
            cmdArgsMap = new HashMap(params);
        }

        // run setCmdArgNames if argNamesStr and argValues present
        if (argNamesStr != null && argValues != null) {
            setCmdArgNames(argNamesStr, argValues);
        }

        // If command contains the handle argument, initialize handle.
        if (cmdArgsMap.containsKey("handle") ) { 
            // Argument values are stored as String arrays, and only the first value of a repeated
            // "handle" argument is used.
            String handleStr = ((String[]) cmdArgsMap.get("handle"))[0];
            handle = new DSHandle(handleStr);
        }
        
        //bookmark handle
        if(cmdArgsMap.containsKey("jsr168BookMarkHandle")) {
            String jsr168BookMarkHandle = ((String[]) cmdArgsMap.get("jsr168BookMarkHandle"))[0];

            if(jsr168BookMarkHandle != null
                    && jsr168BookMarkHandle.length() > 0
                        && this.result == null){
            
                this.result = new VDFSimpleObject();
                this.result.put( "jsr168BookMark",  "/View/" + jsr168BookMarkHandle);
            }    
        }
        
        //get portal style and cache it in http session
        if (cmdArgsMap.containsKey("portalStyle")) {
            
            // get style name
            String styleStr =
                ((String[]) cmdArgsMap.get("portalStyle"))[0];

            // check portal style from HttpSession
            HttpSession httpSession = session.getHttpSession();
            String portalStyleStr =
                (String) httpSession.getAttribute("portalStyle");

            //set the name of portal style to  HttpSession
            if ( portalStyleStr == null) {
                
                httpSession.setAttribute("portalStyle", styleStr);
                
                // This assumes portalAddress was sent with portalStyle, because its first element
                // is read without a presence check.
                String portalAddress =
                    ((String[]) cmdArgsMap.get("portalAddress"))[0];
                
                    httpSession.setAttribute("portalAddress", portalAddress);
                
            }
        }
        
        // if handle not already determined, see if it is in the first arg value string
        if (handle == null && argValues != null && argValues.length > 0) {
            // A leading argument such as "Document-12" has the class prefix "Document" taken from
            // before its first dash. It becomes the handle only when the session in use knows that
            // class.
            int dashIndex = argValues[0].indexOf("-");
            if (dashIndex == -1) {
                // Every early return in this block leaves sessionId as "" and commandName as
                // "Unknown", since those two fields are assigned after the block.
                return;
            }
            String className = argValues[0].substring(0, dashIndex);
            try {
                if (externalServerName != null) {
                    // With an external server, the class is checked against that server's session.
                    // If no session is mapped for the server, no handle is derived.
                    DSSession externalSession = (DSSession)externalSessionMap.get(externalServerName);
                    if (externalSession == null) {
                        return;
                    }
                    if (externalSession.getDSClass(className) == null) {
                        return;
                    }
                } else {
                    if (session.getDSSession().getDSClass(className) == null) {
                        return;
                    }
                }
            } catch (DSException e) {
                // A lookup failure means the value is not treated as a handle; the exception is
                // not propagated.
                return;
            }
            handle = new DSHandle(argValues[0]);
        }

        this.sessionId = sessionId;

        // preserve command name (for debugging)
        this.commandName = commandName;
    }
    
    public VDFRequestImpl(
        VDFSession session,
        String argNamesStr,
        String[] argValues,
        Map params,
        String sessionId,
        String commandName
    ) throws DSWebException
    {
        this(session, argNamesStr, argValues, params, sessionId, commandName, null, null);
    } 

    public VDFRequestImpl(
        VDFSession session
    ) throws DSWebException, DSException
    {
        this(session, null, null, null, null, null, null, null);
    }

    public VDFRequestImpl(
        VDFSession session,
        String argNamesStr,
        String[] argValues,
        Map params,
        VDFSimpleObject result
    ) throws DSWebException
    {
        this(session, argNamesStr, argValues, params, null, null, null, null);
        // This is assigned after the delegated constructor, so the given result replaces any
        // bookmark result built there, including with null.
        this.result = result;
    }

    public VDFRequestImpl(
        VDFSession session,
        VDFSimpleObject result
    ) throws DSWebException
    {
        this(session, null, null, null, result);
    }

    public VDFRequestImpl(
        VDFSession session,
        VDFSimpleObject result,
        String handleString
    ) throws DSWebException
    {
        this(session, null, null, null, result);
        // An explicit handle string replaces any handle taken from arguments.
        handle = new DSHandle(handleString);
    }
   
    /**
     * The handle and cached object are not recomputed here; only later argument reads see the new
     * map.
     */
    public void reset_cmd_args(Map params) {
        cmdArgsMap = new HashMap(params);
    }

    public String handle()
    {
        // Callers get the literal "None" rather than null when there is no handle.
        if (handle == null) return "None";
        return handle.toString();
    }

    public String handle_index()
    {
        if (handle == null) return "";
        // Returns an empty string when there is no handle, otherwise the handle's index in
        // decimal.
        return new Long(handle.getIndex()).toString();
    }

    /**
     * Returns the handle string only when its class is cloned from Collection, Workspace, Weblog
     * or Wiki. Every other case, including no handle or an unknown class, gives "Site".
     */
    public String context() throws DSWebException, DSException
    {
        String context = "Site";
        if (handle == null) return context;
        String classname = handle.getClassName();
        if (classname == null) return context;
        DSSession dssession = session.getDSSession(); 
        if (externalServerName != null) {
            dssession = (DSSession)externalSessionMap.get(externalServerName);
            // If no session is mapped for the external server, the local session is used instead.
            if (dssession == null) {
                dssession = session.getDSSession();
            }
        }
        DSClass dsclass = dssession.getDSClass(classname);
        if (dsclass == null) return context;
        DSClass collection = dssession.getDSClass("Collection");
        DSClass workspace = dssession.getDSClass("Workspace");
        DSClass weblog = dssession.getDSClass("Weblog");
        DSClass wiki = dssession.getDSClass("Wiki");
        // Each base class is checked for null, because a session may not define all four.
        if ( (collection != null && dsclass.isClonedFrom(collection))
        	 || (workspace != null && dsclass.isClonedFrom(workspace))
        	 || (weblog != null && dsclass.isClonedFrom(weblog))
        	 || (wiki != null && dsclass.isClonedFrom(wiki)))
        {
            context = handle.toString();
        }
        return context;
    }

    /**
     * Requires a handle to be set.
     */
    public String classname() throws DSWebException, DSException
    {
        return handle.getClassName();
    }

    /**
     * This only tests whether an empty object can be made for the handle. It never loads
     * properties or sets the cached object. Any exception counts as false.
     */
    public boolean associatedWithObject()
    {
        if (object == null) {
            if (handle == null) return false;
            try {
                // true if an object can be made for the handle
                DSSession dssession = session.getDSSession(); 
                if (externalServerName != null) {
                    dssession = (DSSession)externalSessionMap.get(externalServerName);
                    if (dssession == null) {
                        dssession =session.getDSSession();
                    }                    
                }
                DSObject dsobject = dssession.makeEmptyObject(handle);
                if (dsobject != null) return true;
                else return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public boolean has_object() throws DSWebException, DSException
    {
        // This loads lazily. When it fails to load, object stays null and the load is retried on
        // the next call.
        if (object == null) setObject();
        return object != null;
    }

    public VDFObject object() throws DSWebException, DSException
    {
        if (object == null) setObject();
        // No handle is reported as a missing "handle" argument. A handle that loads no object is
        // reported as "not_exist".
        if (object == null) {
            if (handle == null)
                throw new DSWebIncompleteException("handle");
            else
                throw new DSWebInfoException("not_exist");
        } 
        return object;
    }
    
    /**
     * This loads the object for the handle and rejects it if it belongs to a different space than
     * the session in use. A class name that is empty or missing leaves object null.
     */
    private void setObject() throws DSWebException, DSAuthorizationException, DSException {
        if (handle == null) return;
        String c = handle.getClassName();
        DSObject dsobject = null;
        boolean isExternal = false;
        if (c == null || c.equals("")) return;
        String sSpace;
        if (externalServerName != null) {
            DSSession dssession = (DSSession)externalSessionMap.get(externalServerName);
            if (dssession == null) {
                dssession =session.getDSSession();
            }            
            try{
                // The object is still fetched through the local VDF session even with an external
                // server. Only the space used for comparison comes from the external session.
                dsobject = session.getDSObject(handle, new DSCompoundSelectSet(
                        DSSelectSet.ALL_PROPERTIES, true, true, false, null, null));  
            }
            catch (Exception e){
                // If the compound select set fails, the fetch is repeated with plain
                // ALL_PROPERTIES.
                dsobject = session.getDSObject(handle, DSSelectSet.ALL_PROPERTIES);
            }
            sSpace = dssession.getSpace(); 
            isExternal = true;            
        } else {
            dsobject = session.getDSObject(handle, new DSCompoundSelectSet(
                    DSSelectSet.ALL_PROPERTIES, true, true, false, null, null));

            sSpace = session.getDSSession().getSpace();
        }
        if (dsobject == null) return;

        String oSpace = dsobject.getSpace();
        // This comparison is null-safe: two null spaces match, and null against a non-null space
        // throws.
        if (oSpace == null ? sSpace != null : !oSpace.equals(sSpace)) {
            throw new DSWebWrongSpaceException(
                handle,
                session.getCommandBase(dsobject),
                sSpace,
                oSpace
            );
        }
        object = (VDFObject) session.getVDFObject(dsobject);
        // isExternal is set only in the external branch, so only objects fetched there are marked
        // as coming from an external server.
        if (externalServerName != null && isExternal) {
            object.setFromExternalServer(true);
        }
    }
    
    public VDFNewObject new_object() throws DSWebException, DSException
    {
        // basic checks
        String classname = null;
        // get value of classname parameter from values list (place in local var)
        if (cmdArgsMap.containsKey("classname")) {
            // Only the first value of a repeated classname argument is used.
            classname = ((String[]) cmdArgsMap.get("classname"))[0];
        }
        // raise exception if no classname
        if (classname == null) {
            throw new VDFInvalidArgumentException("classname", null);
        } else {
            return new VDFNewObjectImpl(classname, session, handle);
        }
    }

    public VDFNewObject new_object(Map argmap) throws DSWebException, DSException
    {
        // basic checks
        String classname = (String) argmap.get("classname");
        // raise exception if no classname
        if (classname == null)
            throw new VDFInvalidArgumentException("classname", null);
        else
            return new VDFNewObjectImpl(classname, session, handle);
    }

    public VDFUser user_obj() throws DSWebException, DSException
    {
        return session.loginUser();
    }

    public VDFConfig config()
    {
        if (config == null) config = new VDFConfigImpl(session);
        return config;
    }

    public VDFUtility utility() throws DSWebException, DSException
    {
        if (utility == null) utility = new VDFUtilityImpl(session);
        return utility;
    }

    public VDFObjectMgr objmgr() throws DSWebException
    {
        if (objectMgr == null) objectMgr = new VDFObjectMgrImpl(session);
        return objectMgr;
    }

    public VDFSearchMgr search() throws DSWebException
    {
        if (searchMgr == null) searchMgr = new VDFSearchMgrImpl(session);
        return searchMgr;
    }

    public VDFSearchResult search_result() throws DSException, DSWebException
    {
        if (searchResult == null) {
            HashMap isTypeOfSavedQuery = new HashMap();
            isTypeOfSavedQuery.put("classname", "SavedQuery");
            // Delegates to the saved query's own result only if the object was already loaded and
            // no result was supplied. This call does not load the object. The first call decides
            // which kind of result is cached.
            if (object != null && object.is_type_of(isTypeOfSavedQuery) && result == null) {
                searchResult = ((VDFSavedQuery) object).search_result();
            } else {
                searchResult = new VDFSearchResultImpl(session, this);
            }
        }
        return searchResult;
    }
        
    /**
     * Same as search_result, but failures are rethrown as the office exception types. Incomplete
     * and info exceptions keep their message, key and arguments.
     */
    public VDFSearchResult search_result_office() throws DSException, DSWebException
    {
    	try {
        if (searchResult == null) {
            HashMap isTypeOfSavedQuery = new HashMap();
            isTypeOfSavedQuery.put("classname", "SavedQuery");
            if (object != null && object.is_type_of(isTypeOfSavedQuery) && result == null) {
                searchResult = ((VDFSavedQuery) object).search_result();
            } else {
                searchResult = new VDFSearchResultImpl(session, this);
            }
        }
    	} catch (DSWebIncompleteException incompleteEx) {
    		throw new DSWebOfficeIncompleteException(incompleteEx.getMessage());
    	} catch (DSWebInfoException infoEx) {
    		throw new DSWebOfficeInfoException(infoEx.getMessageKey(), infoEx.getArgs());
    	} catch (Exception e) {
    		throw new DSWebOfficeException(e);
    	}
        return searchResult;
    }
    
    
    public VDFXMLDocumentProxyObjectImpl xdbquery_results() throws DSWebException {
        throw new RuntimeException("xdbquery_results needs to be moved or reimplemented");
    }
    
    public VDFHtmlMgr html() throws DSWebException
    {
        if (htmlMgr == null) htmlMgr = new VDFHtmlMgrImpl(session, handle);
        return htmlMgr;
    }

    public VDFLocale locale() throws DSWebException, DSException
    {
        if (locale == null) locale = new VDFLocaleImpl(session);
        return locale;
    }

    public VDFDirectory directory() throws DSWebException, DSException
    {
        if (directory == null) directory = new VDFDirectoryImpl(session);
        return directory;
    }

    public VDFManagerProxy vdfmgr()
    {
        // A new proxy is created on every call; it is not cached.
        return new VDFManagerProxyImpl(session, this);
    }

    public VDFSimpleObject result()
    {
        return result;
    }

    public Object get_request_var(Map argsmap) throws VDFInvalidArgumentException
    {
        // get requested var name
        Object varname = argsmap.get("varname");

        // if name wasn't passed, raise an error
        if (varname == null) {
            throw new VDFInvalidArgumentException("varname", null);
        }

        // if we didn't find it, return empty string
        Object value = reqmap.get(varname.toString());
        // A missing variable reads as an empty string, so templates cannot tell it apart from one
        // set to "".
        if (value == null) return "";

        // if we got it we might as well return it, regardless of what kind of thing it is
        return value;
    }

    // Set Custom attribute for current request
    public String set_request_var(Map argsmap) throws VDFInvalidArgumentException
    {

        // retrieve name and value of requested variable
        Object varname = argsmap.get("varname");
        // raise exception if no varname
        if (varname == null)
            throw new VDFInvalidArgumentException("varname", null);

        Object varvalue = argsmap.get("varval");
        // raise exception if no varval
        if (varvalue == null) {
            throw new VDFInvalidArgumentException("varval", null);
        }

        // The key is stored by its string form, and setting the same name again replaces the old
        // value.
        reqmap.put(varname.toString(), varvalue);

        // return value should not be used
        return "";
    }

    /**
     * Lists each argument as a name/value pair. The value is the stored object, usually a String
     * array, and HashMap iteration gives no fixed order.
     */
    public VDFArrayList cmd_args() {
        VDFArrayList cmdArgsList = new VDFArrayList();
        VDFSimpleObject arg;
        Map.Entry entry;
        Iterator iterator = cmdArgsMap.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            arg = new VDFSimpleObject();
            entry = (Map.Entry) iterator.next();
            arg.put("name", (String) entry.getKey());
            arg.put("value", entry.getValue());
            cmdArgsList.add(arg);
        }
        return cmdArgsList;
    }

    // retrieves (read-only) the current command arguments
    public String get_cmd_arg(Map argsmap) throws VDFEvaluateException {

        // retrieve name of requested argument value
        String argname = (String) argsmap.get("argname");
        if (argname == null) {
            throw new VDFInvalidArgumentException("argname", null);
        }
        
        //check portal style from HttpSession
        //use this method to handle style
        if( argname.equalsIgnoreCase( "style" )  ) {

            String styleStr = (String)getSession().getHttpSession().getAttribute("portalStyle");
            
            if( styleStr != null
               && styleStr.length() > 0 ) {
                
               return styleStr;
            }
            
        }
        
        //use this method to return style name if set it
        if( argname.equalsIgnoreCase( "portalStyle" )  ) {

            // These names are always read from the HTTP session and may return null. They never
            // come from command arguments.
            String styleStr = (String)getSession().getHttpSession().getAttribute("portalStyle");
            
            return styleStr;
            
        }
        
        //use this method to return portalAddress value
        if( argname.equalsIgnoreCase( "portalAddress" )  ) {

            String portalAddress = (String)getSession().getHttpSession().getAttribute("portalAddress");
            
            return portalAddress;
            
        }
        
        // used for trash support to get last personal trashcan class type
        if( argname.equalsIgnoreCase( "com.cymelia.docushare.LastPersonalTrashCanClassType" )  ) {

            String classType = (String)getSession().getHttpSession().getAttribute("com.cymelia.docushare.LastPersonalTrashCanClassType");
            if (classType == null) {
                // A missing trash class type is returned as "", not null.
                classType = "";
            }
            return classType;
            
        }        

        // get value from List saved in Map
        String[] value = (String[]) cmdArgsMap.get(argname);
        // if not found return empty String
        if (value == null)
            return "";
        else if (value.length < 1) {
            return "";
        }
        // else return first item in List
        return value[0];
    }

    public String set_cmd_arg(Map argsmap) throws VDFEvaluateException
    {
        // get arg name
        String argname = (String) argsmap.get("argname");
        // throw exception if no name
        if (argname == null) throw new VDFInvalidArgumentException("argname", null);
        // get arg value
        String argval = (String) argsmap.get("argval");
        // throw exception if no argvalue
        if (argval == null) throw new VDFInvalidArgumentException("argval", null);

        // call common handler
        setCmdArg(argname,argval);

        // arbitrary return value, will not be used
        return "";
    }
    
    public String getQueryString() {
        WebRequest webRequest = session.getWebRequest();
        String result = webRequest.getQueryString();
        if (result == null) return "";
        else return result;
    }
    
    public String getQueryStringParameter(Map args) throws VDFInvalidArgumentException {
        String name = Utils.getStringArg(args, "name");
        String defaultValue = (String)args.get("default");
        // The parsed map holds every request parameter, including posted ones, and keeps one value
        // per name.
        Map<String,String> q = parseQueryString(getQueryString());
        String result = q.get(name);
        if (result == null) return defaultValue;
        else return result;
    }
    
    public boolean hasQueryStringParameter(Map args) throws VDFInvalidArgumentException {
        String name = Utils.getStringArg(args, "name");
        Map<String,String> q = parseQueryString(getQueryString());
        String result = q.get(name);
        if (result == null) return false;
        else return true;
    }
    
    // Collects the request parameters into a map; the query string argument is not read.
    private Map<String,String> parseQueryString(String qs) {
        Map<String,String> result = new HashMap<String,String>();
        WebRequest webRequest = session.getWebRequest();
        Enumeration e = webRequest.getHttpRequest().getParameterNames();
        while (e.hasMoreElements()) {
            String param = (String)e.nextElement();
            String val = webRequest.getHttpRequest().getParameter(param);
            result.put(param, val);
        }
        return result;
    }
    
    public String getRequestURI() {
        WebRequest webRequest = session.getWebRequest();
        String result = webRequest.getRequestURI();
        if (result == null) return "";
        else return result;
    }
    
    public String getParameter(Map args) throws VDFInvalidArgumentException {
        String name = Utils.getStringArg(args, "name");
        String defaultValue = (String)args.get("default");
        // use getParameter
        String result = session.getHttpRequest().getParameter( name );
        // A missing parameter gives the supplied default, or "" when no default is given.
        if (result == null){
            if(defaultValue != null){
                return defaultValue;
            }
            return "";
        }
        else{
            return result;
        }    
    }
    
    HashMap<String,String> urlKeyValuePairs = null;


    /**
     * Parses the raw query string itself and caches the pairs across calls. It parses again only
     * when the requested name is not already cached, and returns "" when the name is absent.
     */
    public String url_parameter(Map args) throws VDFInvalidArgumentException {
        String name = Utils.getStringArg(args, "name");
        String value = null;

        if (urlKeyValuePairs == null) {
            urlKeyValuePairs = new HashMap<String,String>();
        }
        
        if ((value = (String)urlKeyValuePairs.get(name)) == null) {
        		// Retrieve the query string
        		String queryString = getQueryString();
        		
        		if (queryString != null && queryString.length() > 0) {
        			String urlSeparator = (String)args.get("sep");
        			if (urlSeparator == null) {
                	// The default separator is ";" when the query has no '&', and otherwise the
                	// literal "&amp;". A plain '&' separator must therefore be passed as "sep".
                	if (queryString.indexOf("&") == -1) {
                		urlSeparator = ";";
                	} else {
                		urlSeparator = "&amp;";
                	}
        			}
        			// split takes a regular expression, so a custom separator with regex
        			// metacharacters is read as a pattern. "a=1&amp;b=2" with the default
        			// separator gives a=1 and b=2.
        			String[] parameters = queryString.split(urlSeparator);
        			
        			for (int i=0; i<parameters.length; i++) {
        				// "k=v=w" keeps only "v" as the value. A part with no '=' or no value has
        				// no second element, so the put fails and that part is skipped. When a key
        				// repeats, the last occurrence wins.
        				String keyValue[] = parameters[i].split("=");
        				if ((keyValue != null) && (keyValue[0].length() > 0))
        					try {
        						urlKeyValuePairs.put(keyValue[0], keyValue[1]);
        					} catch (Exception e) {
        						// Just ignore this set of parameters as there is not a valid key
        					}
        			}
    				
        			value = (String)urlKeyValuePairs.get(name);
        		}
        	}
        
        if (value == null) {
        		return "";
        } else {
        		return value;
        }
    }
    
    boolean checkedIE = false;  // flag to indicate that IE test is complete
    boolean ie = false;         // flag to indicate result of test for IE
    
    /*
     * Tests the "User-Agent" string in the request
     * to see if it contains MSIE.  If so, the current
     * version of MS Internet Explorer should be running
     * on the client.
     */
    public boolean IE() throws DSException {
        
        // The check runs once per request object; both the result and whether it was done are
        // cached.
        if (checkedIE) {
            return ie;
        }
        
        String useragent = 
            session.getHttpRequest().getHeader("User-Agent");
        
        // A missing User-Agent header counts as not IE.
        if (useragent == null) {
            checkedIE = true;
            return ie;
        }
        
        String user = useragent.toLowerCase();

        // The test is a case-insensitive substring match on "msie".
        if( user.indexOf( "msie" ) != -1) { ie = true; }
        
        checkedIE = true;
        return ie;
        
    }
    
    public String help_base() throws DSException
    {
        Locale locale = session.getDSSession().getLocale();
        // Locale.toString forms the path segment. For example, locale en_US gives abs_path +
        // "en_US/help/".
        String helpPath = config().abs_path() + locale + "/help/";
        return helpPath;
    }

    public String doc_examples_base() throws DSException
    {
        Locale locale = session.getDSSession().getLocale();
        return config().abs_path() + locale + "/doc_examples/";
    }
    
}
