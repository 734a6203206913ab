package jp.co.beltelio.docushare.amber.object;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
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
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.util.Collections;
import java.util.StringTokenizer;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.UserGroupComparator;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.property.DSLinkDesc;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebPropComparator;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.SitemapImpl;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.object.DSPasswordConstraints;
import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.UserChooser;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSCollection;
import java.util.Arrays;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jp.co.beltelio.docushare.amber.AclChooser;
import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.BasePaging;
import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.DSExternalPagingImpl;
import jp.co.beltelio.docushare.amber.DSPagingImpl;
import jp.co.beltelio.docushare.amber.DSWebServlet;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.FakeHttpServletResponse;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.util.JDOMUtil;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.servlet.ServletException;
import jp.co.beltelio.docushare.amber.ApplicationFactory;
import jp.co.beltelio.docushare.amber.DSCalendarCombinedDay;
import jp.co.beltelio.docushare.amber.DSCalendarCombinedWeek;
import jp.co.beltelio.docushare.amber.URLEncodedWebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import com.cymelia.docushare.amber.portlet.Portlet;
import com.cymelia.docushare.amber.portlet.PortletConfig;
import com.cymelia.docushare.amber.portlet.PortletPreferences;
import com.cymelia.docushare.amber.portlet.impl.PortletConfigImpl;
import com.cymelia.docushare.amber.portlet.impl.PortletPreferencesImpl;
import com.cymelia.docushare.impl.DSSessionSpecial;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ResourceBundle;
import jp.co.beltelio.docushare.amber.PortletFactory;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.ThePortletFactory;
import org.jdom.Element;
import com.cymelia.docushare.DSAPIUsageItem;
import com.cymelia.docushare.DSAPIUsageReport;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.db.jdbc.DiagJDBC;
import com.cymelia.docushare.db.jdbc.PoolObject;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.WorkflowSearchDto;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.DSDocumentCreateTimes;
import com.cymelia.docushare.impl.server.governedThreadInfo;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.ingester.DSSocketStats;
import java.io.PrintWriter;
import java.io.StringWriter;
import com.cymelia.docushare.subscription.DSSubscriptionStats;
import com.cymelia.docushare.subscription.DSSubscriptionSvcOps;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.content.ContentStorePartitionInfo;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.property.DSPropDesc;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.ThemeFactory;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;
import org.jdom.Attribute;
import java.util.Set;
import com.cymelia.docushare.config.ServiceLocator;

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
        object = session.getVDFObject(dsobject);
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
        
        if ((value = urlKeyValuePairs.get(name)) == null) {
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
    				
        			value = urlKeyValuePairs.get(name);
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

    String handle_valid = null;
    DSObject dsobject_valid = null;
    public VDFArrayList
    root_objects()
        throws DSWebException, DSException
    {
        // The root object list is built on the first call and reused for the life of this request.
        if (rootObjects != null) {
            return rootObjects;
        }

        DSObjectIterator iter = session.getDSSession()
            .rootObjects(new DSSelectSet(new String[] { "title", "modified_date", "iconFilename", "summary", "space" }));

        rootObjects = VDFObjectImpl.createList(iter, null,
                VDFObjectImpl.PropComparator.getDefaultInstance(session.getDSSession().getLocale()),
                session);

        return rootObjects;

    }
    public VDFArrayList
    root_collections_office(java.util.Map argmap)
            throws DSWebException, DSException
    {
        String sort = null;
        try {
            sort = (String)argmap.get("sort");
            // VDFRootOffice is created once per request. Only the sort argument varies between
            // calls.
            if (vdfRootOffice == null) {
                vdfRootOffice = new VDFRootOffice(this, session);
            }
            return vdfRootOffice.getRootCollectionArray(sort);
        } catch (DSWebIncompleteException de) {
            throw new DSWebOfficeIncompleteException(de.getMessage());
        } catch (DSWebInfoException pe) {
            throw new DSWebOfficeInfoException(pe.getMessageKey(), pe.getArgs());
        } catch (Exception e) {
            throw new DSWebOfficeException(e);
        }
    }
    /**
     * VDFRoot is built lazily once, and all root_* accessors share it.
     */
    public void setVdfRoot() throws DSWebException, DSException {
        if(vdfRoot != null) {
            return;
        }
        vdfRoot = new VDFRoot(this);
    }
    public VDFArrayList
    root_collections()
        throws DSWebException, DSException
    {
        setVdfRoot();
        return vdfRoot.getRootCollectionArray();
    }
    public VDFArrayList
    root_workspaces()
        throws DSWebException, DSException
    {
        setVdfRoot();
        return vdfRoot.getRootWorkspaceArray();
    }
    public VDFArrayList
    root_wikis()
        throws DSWebException, DSException
    {
        setVdfRoot();
        return vdfRoot.getRootWikiArray();
    }
    public VDFArrayList
    root_weblogs()
        throws DSWebException, DSException
    {
        setVdfRoot();
        return vdfRoot.getRootWebLogArray();
    }
    public VDFArrayList
    root_others()
        throws DSWebException, DSException
    {
        setVdfRoot();
        return vdfRoot.getRootOtherArray();
    }
    @Override
    public ArrayList getHistoryList(java.util.Map argmap)
            throws DSWebException, DSException {
        int historyNumber = 0;
        String historyNumberStr = (String) argmap.get("history_number");
        // A missing or non-numeric history_number stays 0, which yields an empty list.
        try {
            historyNumber = Integer.parseInt(historyNumberStr);
        } catch (Exception e) {
            // nothing to do
        }

        // Initialize the historyList.
        ArrayList totalHistoryList = new ArrayList();
        HttpSession httpSession = session.getHttpSession();
        // The queue lives in the HTTP session. If it is absent, the history is empty.
        Queue historyQueue = (Queue) httpSession.getAttribute("docushare.historyCircularQueue");
        if (historyQueue != null) {
            totalHistoryList = historyQueue.getQueueMostRecentFirst();
        }

        // Get the list, which size is same as historyNumber.
        ArrayList historyList = new ArrayList();
        int totalHistoryNumber = totalHistoryList.size();
        // The requested count is clamped to the queue size. For example, asking for 10 with 4
        // stored returns 4, most recent first.
        if (0 < totalHistoryNumber && 0 < historyNumber) {
            if (totalHistoryNumber < historyNumber) {
                historyNumber = totalHistoryNumber;
            }
            // Copies the sublist so the result does not depend on the queue's backing list.
            historyList = new ArrayList(totalHistoryList.subList(0, historyNumber));
        }
        return historyList;
    }
    public String toExternalForm() {
        return "[Request object]";
    }
    public boolean object_valid(java.util.Map argmap)
        throws DSWebException, DSException
    {
        handle_valid = (String)argmap.get("handle");
        if (handle_valid == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = null;
        // The two alias strings resolve to built-in principals; every other string is parsed as a
        // literal handle.
        if (handle_valid.equals("Base-User-2")) {
            handle = DSUser.admin_handle;
        } else if (handle_valid.equals("User-2")) {
            handle = session.getDSSession().getDomainPrincipal(2);
        } else {
            handle = new DSHandle(handle_valid);
        }

        // Any failure to load, for whatever reason, is reported as false rather than thrown. On
        // success the loaded object is cached for get_object.
        try {
            dsobject_valid = session.getDSObject(handle, DSSelectSet.ALL_PROPERTIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public VDFObject get_object(java.util.Map argmap)
        throws DSWebException, DSException
    {
        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        // Reuses the object loaded by the last object_valid call when the handle string matches,
        // which skips a second fetch.
        if (argHandle.equals(handle_valid) && dsobject_valid != null) {
            return session.getVDFObject(dsobject_valid);
        }

        DSHandle handle = null;
        if (argHandle.equals("Base-User-2")) {
            handle = DSUser.admin_handle;
        } else if (argHandle.equals("User-2")) {
            handle = session.getDSSession().getDomainPrincipal(2);
        } else {
            handle = new DSHandle(argHandle.toString());
        }

        DSObject dsobject = null;
        dsobject = session.getDSObject(handle, DSSelectSet.ALL_PROPERTIES);
        if (dsobject == null) { 
            throw new DSWebInfoException("not_exist");
        }
        VDFObject vdfobject = session.getVDFObject(dsobject);

        return vdfobject;
    }
    public String get_objectsWithFullName(java.util.Map argmap)
        throws DSWebException, DSException
    {
        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = null;
        // The handle argument may hold several handles separated by whitespace. Each one must
        // resolve, or the whole call fails with "not_exist".
        String strHandleArray[] = argHandle.toString().split("\\s+");
        String fullnamelist = "";
        for (String strHandle : strHandleArray) {
            handle = new DSHandle(strHandle);
            DSObject dsobject = null;
            dsobject = session.getDSObject(handle, DSSelectSet.ALL_PROPERTIES);

            if (dsobject == null) {
                throw new DSWebInfoException("not_exist");
            }

            String fullname = "";
            if (dsobject.getDSClass().getName().equals("User")) {
                fullname = GenericUtil.getFullName((DSUser) dsobject, session.getDSSession());
            } else if (dsobject.getDSClass().getName().equals("Group")) {
                fullname = GenericUtil.getFullName((DSGroup) dsobject, session.getDSSession());
            }
            // Each entry is prefixed with "; ", so the result starts with "; ". Objects other than
            // users and groups add an empty name.
            fullnamelist += "; " + fullname ;
        }
        // When every resolved name was blank, the raw handle argument is returned instead. Only
        // the trimmed check tests for blankness; the untrimmed list is what gets returned.
        return fullnamelist.trim().length() > 0 ? fullnamelist :  argHandle.toString();
    }
    public String get_permission(java.util.Map argmap)
        throws DSWebException, DSException
    {
        Object argPermissions = argmap.get("permissions");

        if (argPermissions == null) {
            throw new VDFInvalidArgumentException("permissions", null);
        }
        String strPermissions = argPermissions.toString();
        // Splits the codes on whitespace. The result starts with a space, one per code, and
        // unknown codes are passed through unchanged.
        String strPermissionArray[] = strPermissions.split("\\s+");
        String localePermissions = "";
        for (String strPermission : strPermissionArray) {
            localePermissions = localePermissions + " " + getLocalePermission(strPermission);
        }
        return localePermissions;
    }
    private String getLocalePermission(String strPermission) {
        // Codes are matched case-insensitively. An unmatched code is returned as it was given.
        String localePermission = strPermission;
        if (strPermission.equalsIgnoreCase("R")) {
            localePermission = MessageDB.get("wf_automation.read", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("RP")) {
            localePermission = MessageDB.get("wf_automation.read_linked", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("RC")) {
            localePermission = MessageDB.get("wf_automation.read_content", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("RH")) {
            localePermission = MessageDB.get("wf_automation.read_history", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("W")) {
            localePermission = MessageDB.get("wf_automation.write", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("WP")) {
            localePermission = MessageDB.get("wf_automation.write_linked", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("WC")) {
            localePermission = MessageDB.get("wf_automation.write_content", session.getLocale());
        } else if (strPermission.equalsIgnoreCase("M")) {
            localePermission = MessageDB.get("wf_automation.manage", session.getLocale());
        }
        return localePermission;
    }
    public boolean can_read_properties(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        // Only a bare object with no properties is fetched, because just the handle is needed for
        // the permission check. The same pattern repeats in the other can_* methods.
        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadObject(new DSObject[] { targetObject });
    }
    public boolean can_read_content(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadLinked(new DSObject[] { targetObject });
    }
    public boolean can_read_history(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadHistory(new DSObject[] { targetObject });
    }
    public boolean can_write_content(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canWriteLinked(new DSObject[] { targetObject });
    }
    public boolean can_write_properties(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canWriteObject(new DSObject[] { targetObject });
    }
    public boolean can_search(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canSearch(new DSObject[] { targetObject });
    }
    public boolean can_manage(java.util.Map argmap)
        throws DSWebException, DSException
    {

        Object argHandle = argmap.get("handle");

        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }

        DSHandle handle = new DSHandle(argHandle.toString());
        DSSession dssession = session.getDSSession();

        DSObject targetObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canManage(new DSObject[] { targetObject });
    }
    private void setCmdArgNames(String argstr, String[] args)
        throws DSWebIncompleteException
    {
        int last, i;
        // A null argstr leaves cmdArgsMap untouched, even when args is non-empty.
        if (argstr == null) {
            return;
        }

        String arg = null;

        StringTokenizer argnameStrTokenizer = new StringTokenizer(argstr, ",");
        // Maps each comma-separated name from argstr onto args by position. A name ending in "+"
        // takes one value; a name ending in "*" takes the joined rest of args. For example, "a+,
        // path*" with args {"x","y","z"} gives a={"x"} and path={"/y/z"}.
        for (i=0; i<args.length; i++) {
            if (argnameStrTokenizer.hasMoreTokens() == true) {

                arg = argnameStrTokenizer.nextToken().trim();
                if ((last = arg.lastIndexOf("+")) != -1) {
                    arg = arg.substring(0, last).trim();
                    cmdArgsMap.put(arg, new String[] { args[i] });
                }
                else if ((last = arg.lastIndexOf("*")) != -1) {
                    arg = arg.substring(0, last).trim();

                    StringBuffer sb = new StringBuffer();
                    // Each remaining arg gets a leading "/", so a "*" name always holds a value
                    // starting with "/".
                    for (int j=i; j<args.length; j++) {
                        sb.append("/");
                        sb.append(args[j]);
                    }
                    // After a "*" name the same index is tried again for every remaining name; if
                    // there are none, the loop keeps going with tokens exhausted and adds nothing.
                    i--;
                    cmdArgsMap.put(arg, new String[] { sb.toString() });
                }
                else {
                    cmdArgsMap.put(arg, new String[] { args[i] });
                }
            }
        }

        // Names left over once args run out: a "*" name defaults to "/", a "+" name may be absent,
        // and any other name is required, so its absence throws DSWebIncompleteException naming
        // it.
        while (argnameStrTokenizer.hasMoreTokens() == true) {
            arg = argnameStrTokenizer.nextToken().trim();
            if ((last = arg.lastIndexOf("*")) != -1) {
                arg = arg.substring(0, last).trim();
                cmdArgsMap.put(arg, new String[] { "/" });
            }
            else if (arg.lastIndexOf("+") != -1) {
                continue;
            }
            else {
                throw new DSWebIncompleteException(arg);
            }
        }
    }
    /**
     * 'Pushing' a cmd argument 'as a stack'.
     * In usual case, it will be set just only 1 item to the stack.
     * If the same named argurments were given, this is required.
     */
    private void setCmdArg(String name, String value) {
        String[] val = (String[]) cmdArgsMap.get(name);
        if (val == null) {
            cmdArgsMap.put(name, new String[] { value });
        }else {
            // The newest value goes to index 0, so getCmdArg returns values most recent first.
            // With "b" pushed onto {"a"}, the result is {"b","a"}.
            String[] newVal = new String[val.length + 1];
            newVal[0] = value;   //<- push
            System.arraycopy(val, 0, newVal, 1, val.length);
            cmdArgsMap.put(name, newVal);
        }
    }
    /**
     * Returns null for a name never set; callers must handle that.
     */
    public String[] getCmdArg(String name) {
        return (String[]) cmdArgsMap.get(name);
    }
    DSHandle getHandle(){ return handle; }
    public boolean checkPermissions(java.util.Map args) throws DSWebException, Exception {
        Object argHandle = args.get("handle");
        if (argHandle == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        String permissionString = (String)args.get("permissions");
        if (permissionString == null) {
            throw new VDFInvalidArgumentException("permissions", null);
        }
        // permission bit values understood by DSObject.checkPermissions
        int permissions = 0;
        if (permissionString.equals("manage")) {
            permissions = DSPermission.Manage;
        } else if (permissionString.equals("writeProperties")) {
            permissions = DSPermission.WriteObject;
        } else if (permissionString.equals("writeContent")) {
            permissions = DSPermission.WriteLinked;
        } else if (permissionString.equals("readHistory")) {
            permissions = DSPermission.ReadHistory;
        } else if (permissionString.equals("readProperties")) {
            permissions = DSPermission.ReadObject;
        } else if (permissionString.equals("readContent")) {
            permissions = DSPermission.ReadLinked;
        } else {
            permissions = DSPermission.Search;
        }
        DSHandle handle = new DSHandle(argHandle.toString());
        // Fetches the object without its properties, since only its permissions are tested.
        DSObject targetObject = session.getDSObject(handle, DSSelectSet.NO_PROPERTIES);
        return targetObject.checkPermissions(permissions);
    }
    public boolean has_last_query() {
        String queryStr = session.getLastQuery();
        if (queryStr == null) {
            return false;
        } else {
            return true;
        }
    }
    public boolean mytree() throws Exception {
        throw new Exception("VDFRequestImpl.mytree is Not Implemented!!!");
    }
    public boolean mytree(java.util.Map args) throws Exception {
        throw new Exception("VDFRequestImpl.mytree is Not Implemented!!!");
    }
    public VDFArrayList arglist(java.util.Map args) throws DSException {
        String startString = (String)args.get("start");
        // A missing or non-numeric start throws NumberFormatException, even when there are no
        // args.
        int start = Integer.parseInt(startString);
        VDFArrayList array = new VDFArrayList();

        if (argValues == null) {
            return new VDFArrayList();
        }

        // A start equal to or past the arg count is an error rather than an empty list.
        if (start >= argValues.length) {
            throw new DSException("VDFRequestImpl.arglist: requested start (" +
                    startString + ") exceeds the number of args: (" +
                argValues.length + ")");
        }

        // Every arg from start onward is treated as a handle string.
        for (int i=start; i<argValues.length; i++)
            array.add(new DSHandle(argValues[i]));
        return array;
    }
    public int arglist_size() {
        if (argValues == null)
            return 0;
        return argValues.length;
    }
    public String category() {
        return commandName;
    }
    public void setIsTempLoginAdmin(boolean admin)
            throws DSException, DSWebException {
        temp_login_admin = admin;
    }
    public boolean isValidUser()
            throws DSException, DSWebException {
        // A session logged in as a temporary admin is not treated as a valid user.
        return !temp_login_admin;
    }
    public VDFArrayList domain_list()
        throws DSWebException, DSException
    {
        VDFArrayList list = new VDFArrayList();
        String[] domains = session.getDSSession().getServer().getDomainNames(true);
        for (int i=0; i<domains.length; i++) {
            list.add(domains[i]);
        }
        return list;
    }
    public VDFArrayList internal_domain_list()
        throws DSWebException, DSException
    {
        VDFArrayList list = new VDFArrayList();
        String[] domains = session.getDSSession().getServer().getInternalDomainNames();
        for (int i=0; i<domains.length; i++) {
            list.add(domains[i]);
        }
        return list;
    }
    public boolean
    is_external_domain(java.util.Map args)
        throws DSWebException, DSException
    {
        boolean isExternal = false; 
        boolean internalDomain = false; 

        String thisDomain = (String)args.get("domain"); 
        String[] domains = session.getDSSession().getServer().getInternalDomainNames();
        for (int i=0; i<domains.length; i++) {
            if (domains[i].equals(thisDomain)) {
                internalDomain = true;
                break; 
            }
        }   
        // Any domain not in the internal list, including a null domain, counts as external.
        if (!internalDomain)
            isExternal = true;

        return isExternal;
    }
    public VDFArrayList
    get_group_members()
        throws DSException, DSWebException
    {
        VDFArrayList list = new VDFArrayList();
        // Uses this request's handle. When it is not a group, an empty list is returned.
        DSObject dsobj = session.getDSObject(handle);
        if (dsobj instanceof DSGroup) {
            DSGroup group = (DSGroup)dsobj;
            DSSelectSet dsSet = new DSSelectSet(
                new String[] { "Object.title", "last_name", "first_name", "userLevel", "username", "User.domain", "last_whats_new", "modified_date", "email", "space" });
            DSObjectIterator iter = null;
            // principals 1002 and 1003 list all users instead of their own members
            if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1002))
                    || group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003))) {
                iter = session.getDSSession().instances("User", dsSet);
            }else {
                iter = group.getMembers(new DSSelectSet(
                    new String[] { "Object.title", "last_name", "first_name", "userLevel", "username", "User.domain", "Group.domain", "last_whats_new", "modified_date", "space" }));
            }
            while (iter.hasNext()) {
                DSObject member = iter.nextObject();
                // For principal 1003, principal 1 is left out of the listing.
                if (group.getHandle().equals(session.getDSSession().getDomainPrincipal(1003))
                        && member.getHandle().equals(session.getDSSession().getDomainPrincipal(1))) {
                    continue;
                }else {
                    list.add(session.getVDFObject(member));
                }
            }
        }

        // sort groups and users together
        Collections.sort(list,
                new UserGroupComparator(session.getDSSession().getLocale()));

        return list;
    }
    public java.util.List
    dataset()
        throws DSException, DSWebException 
    {
        // With no arguments, this delegates with an empty argument map.
        return dataset(new java.util.HashMap());
    }
    /*
     * Dataset operation (UI)
     * Information about the objects in the dataset
     * Queries and commands
     * Construct a VDFArrayList
     */
    /**
     * @throws DSWebException 
     * @see VDFRequest#dataset(Map)
    **/
    @Override
    public List dataset(Map args) throws DSException, DSWebException {
        boolean wantOwner = false;
        boolean wantAppearsIn = false;
        boolean lockedBy = false;
        boolean wantArchive = false;
        boolean wantRestore = false;
        boolean wantOwnedCount = false;

        ArrayList linkTypesList = new ArrayList();
        String ownerString = (String) args.get("owner");
        if (  (ownerString != null) && (ownerString.equals("true"))  ) {
            wantOwner = true;
            linkTypesList.add("owner");
        }

        String appearsInString = (String) args.get("appearsIn");
        if (  (appearsInString != null) && (appearsInString.equals("true"))  ) {
            wantAppearsIn = true;
            linkTypesList.add("appearsIn");
        }

        String lockedByString = (String) args.get("lockedBy");
        // Unlike the other flags, this accepts "true" in any letter case; a null or missing value
        // gives false.
        if(new Boolean(lockedByString).booleanValue()) {
            lockedBy = true;
            linkTypesList.add("locked_by");
        }

        String archive = (String) args.get("archive");
        if(archive != null && archive.equals("true")) {
            wantArchive = true;
        }
        
        String restore = (String) args.get("restore");
        if(restore != null && restore.equals("true")) {
            wantRestore = true;
        }

        String ownedCount = (String) args.get("ownedCount");
        if (  (ownedCount != null) && (ownedCount.equals("true"))  ) {
            wantOwnedCount = true;
            linkTypesList.add("ownedCount");
        }
        // On Paste, objects that were cut from the Site are marked using
        // the cut clipboard queue.
        boolean isPaste = false;

        String action = (String) args.get("action");
        if("Paste".equals(action)) {
            isPaste = true;
        }

        VDFArrayList vdfObjects = new VDFArrayList();

        //////////// START GET HANDLES /////////////
        //////// this section in common with size() method
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return vdfObjects;
        }
        List handles = handleDataSet.getHandles();
        if ((handles == null)  ||  (handles.size() == 0)) {
            return vdfObjects;
        }
        DSHandle[] handleArray = (DSHandle[]) handles.toArray(new DSHandle[handles.size()]);
        /////////// END GET HANDLES //////////////


        // Populate selectSet.
        DSSelectSet set = new DSSelectSet(new String[] { "title", "modified_date", "last_name", "first_name", "username",  "userLevel",  "original_file_name", "content_type", "author", "size", "events", "default_scale", "url", "space" });

        DSSession dssession = null; 
        
        if(wantRestore) {
            // Restore reads from the archive server, so a separate session is opened for the same
            // login principal and given the same locale, which the final sort also uses.
            dssession = DSSessionManager.getInstance().createArchiveSession(session.getDSSession().getLoginPrincipalHandle());
            dssession.setLocale(session.getDSSession().getLocale());
            // make sure top level archive objects
            try {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", ServiceLocator.OPS);
                // If the archive connection or lookup throws, the original handles are used
                // unchanged.
                handleArray = ops.getTopLevelRestoreHandles(handleArray);
            } catch(Exception de) {
            }
            
        }
        if(wantArchive) {
            handleArray = getTopLevelArchiveHandles(handleArray);
            // An empty array after filtering means nothing can be archived, so an empty list is
            // returned; a null array is passed on as is.
            if((handleArray != null) && (handleArray.length == 0)) {
                return vdfObjects;
            }
        }
        // Falls back to the normal session whenever no archive session was opened.
        if(dssession == null) {
            dssession = session.getDSSession();
        }
        // Only the link types requested through the flags are fetched along with the properties;
        // archive and restore add no links.
        String[] linkTypes = (String[]) linkTypesList.toArray(new String[linkTypesList.size()]);
        VDFPagingUtility utility = new VDFPagingUtility(session);
        DSCompoundSelectSet cs = utility.createDSCompoundSelectSet(set, linkTypes);
        // fetch the objects with the selected properties and links
        DSObjectIterator objs = dssession.getObjects(handleArray, cs);
        
        HashMap isTypeOfDocument=new HashMap();
        isTypeOfDocument.put("classname", "Document");
        HashMap map = null;
        while (objs.hasNext()) {
            DSObject dsObject = objs.nextObject();
            
            VDFObject vdfObject = session.getVDFObject(dsObject);
            if(wantRestore) {
                vdfObject.setFromExternalServer(true);
            }
            if(isPaste) {
                // The cut-handle to parent-handle map is built once, while handling the first
                // object, and reused for every later object.
                if(map != null) {
                    String parentHandleString = (String) map.get(vdfObject.handle());
                    if ("Site".equals(parentHandleString)) {
                        vdfObject.setObjectCutFromSite(true);
                    }
                } else {
                    // If there is no cut clipboard, the map stays empty but non-null, so later
                    // lookups find nothing and no object is marked.
                    map = new HashMap();            
                    Queue cut_clipboard = (Queue)session.getHttpSession().getAttribute("docushare.cutClipboardCircularQueue");
                    if(cut_clipboard != null) {                    
                        ArrayList cutList = new ArrayList(cut_clipboard.getQueueMostRecentFirst());                
                        Iterator iter = cutList.iterator();                                  	                         
                        while(iter.hasNext()) {        
                            CutQueueObject next = (CutQueueObject)iter.next();            			            
                            // Keys and values are handle strings, so lookups use
                            // vdfObject.handle() as a string; a handle cut more than once keeps
                            // the parent from the oldest entry, because the list is read most
                            // recent first.
                            map.put(next.cutHandle.toString(),next.parentHandle.toString());                            
                        }
                        String parentHandleString = (String) map.get(vdfObject.handle());
                        if ("Site".equals(parentHandleString)) {
                            vdfObject.setObjectCutFromSite(true);
                        }
                    }
                }
            }            
            vdfObjects.add(vdfObject);
        }        

        // Default sort is by type and title
        Collections.sort(vdfObjects, new WebPropComparator("TypeAndTitle", Collator.getInstance(dssession.getLocale())));

        return vdfObjects;
    }
    /**
     * @see VDFRequest#dataset_size()
     * The dataset size is the number of handles in the dataset.
     */
    @Override
    public int dataset_size() throws DSException, DSWebException {

        // The size counts stored handles, not objects that still exist, so it can differ from the
        // length of dataset().
        HandleDataSet handleDataSet = (HandleDataSet) SessionDataManager.getInstance().
        get(sessionId, HandleDataSet.createKey());
        if(handleDataSet != null) {          
            List handles = handleDataSet.getHandles();
            return handles.size();
         }
        return 0;
        
    }
    /**
     * @see VDFRequest#dataset_delete()
     * Delete the dataset from the session.
    **/
    @Override
    public String dataset_delete() throws DSException, DSWebException {
        // Any failure while removing is ignored, and the method always returns an empty string.
        try {
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            String key = HandleDataSet.createKey();
            dataMgr.remove(sessionId, key);
        } catch(Exception e) {
        }

        return "";
    }
    @Override
    public boolean dataset_has_containers() throws DSException, DSWebException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return false;
        }
        List handles = handleDataSet.getHandles();

        // get a list of the unique classnames in the dataset
        HashSet classNames = new HashSet();
        Iterator iter = handles.iterator();
        while(iter.hasNext()) {
            DSHandle nextHandle = (DSHandle)iter.next();
            // Handles are reduced to distinct class names so each class is looked up only once.
            classNames.add(nextHandle.getClassName());
        }
        
        // get the DSSession
        DSSession dssession = session.getDSSession();
        
        // for each of the unique classnames: 
        iter = classNames.iterator();
        while(iter.hasNext()) {
	        String nextClassName = (String)iter.next();
	        // get the DSClass
	        DSClass nextClass = dssession.getDSClass(nextClassName);
	        
            // get the container source for
            String[] containers = nextClass.getContainerSourceFor();
            // Classes that cannot be a container source for any link are skipped.
            if((containers == null) || (containers.length <= 0) ){
                continue;
            }
            for(int i=0; i<containers.length; i++) {
                // get the linkDesc for containerSourceFor
                DSLinkDesc linkDesc = dssession.getLinkDesc(containers[i]);
                // determine if containment or workspace
                if(linkDesc.getLinkType().equals("containment") || linkDesc.getLinkType().equals("workspace")) {
                    // return true
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public boolean dataset_has_spaces() throws DSException, DSWebException {

        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return false;
        }
        List handles = handleDataSet.getHandles();

        // get the DSSession
        DSSession dssession = session.getDSSession();

        // for each item in our dataset:  
        // is it a space?
        Iterator iter = handles.iterator();
        while(iter.hasNext()) {
            DSHandle nextHandle = (DSHandle)iter.next();
            // Subclasses of Space count as well, because isTypeOf is used rather than a name
            // match.
            if(dssession.isTypeOf(nextHandle.getClassName(), "Space")){
                return true;

            }
        }
        return false;
    }
    /**
     * Get the labels of the top level classes that can be moved
     * to the archive.
     * 
     * @return an empty list if error
     */
    @Override
    public VDFArrayList getLegalArchiveClassnames() throws DSException {
        // Returns class labels in the session locale, not class names; any failure gives the
        // labels gathered so far, possibly none.
        VDFArrayList topLevelNames = new VDFArrayList();   
        try {
            // The archivable class names are cached on this instance; a null result is fetched
            // again on the next call.
            if(archiveableClassNames == null) {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", ServiceLocator.OPS);
                archiveableClassNames = ops.getTopLevelArchiveClassnames();
            }
            if(archiveableClassNames != null) {
                DSSession dssession = session.getDSSession();
                String classLabel = null;
                DSClass dsclass = null;
                for(int i = 0; i < archiveableClassNames.length; i++) {
                    dsclass = dssession.getDSClass(archiveableClassNames[i]);
                    classLabel = dsclass.getLabel(dssession.getLocale());
                    topLevelNames.add(classLabel);
                }
            }
        } catch(Exception e) {
        }
        return topLevelNames;
    }
    /**
     * Replaces the selection with the handles that can be archived at top level and stores their
     * count in the "num" command argument; on any failure the input is returned unchanged.
     */
    private DSHandle[] getTopLevelArchiveHandles(DSHandle[] selectedHandles) throws DSException {
        try {
            if(archiveableClassNames == null) {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", ServiceLocator.OPS);
                archiveableClassNames = ops.getTopLevelArchiveClassnames();
            }
            if(archiveableClassNames != null) {
                List archiveableHandleList = new ArrayList();
                DSSession dssession = session.getDSSession();
                DSObjectIterator selected = dssession.getObjects(selectedHandles, DSSelectSet.NO_PROPERTIES);
                DSObject dsObject = null;
                while(selected.hasNext()) {
                    dsObject = selected.nextObject();
                    // A Collection is never kept itself; it is replaced by those of its direct
                    // containment children whose class is archivable.
                    if(dsObject.isTypeOf("Collection")) {
                        String[] targetClass;
                        targetClass = dssession.getLegalDestinationClasses("containment", true);        	
                        DSHandle[] handles = { dsObject.getHandle() };
                        String[] linkTypes = { "containment" };
                        DSSelectSet set = new DSSelectSet(new String[] { "title", "space" });   
                        DSObject child = null;
                        DSLinkIterator childIter = dssession.getDestinationsLinkPairs(handles, linkTypes, 0, targetClass, set);
                        while(childIter.hasNext()) {
                            child = childIter.nextObject().getLinkedObject();
                            for(int i = 0; i < archiveableClassNames.length; i++) {
                                // The break stops a child that matches several archivable classes
                                // from being added more than once.
                                if(child.isTypeOf(archiveableClassNames[i])) {
                                    archiveableHandleList.add(child.getHandle());
                                    break;
                                }
                            }
                        }
                    } else {
                        for(int i = 0; i < archiveableClassNames.length; i++) {
                            if(dsObject.isTypeOf(archiveableClassNames[i])) {
                                archiveableHandleList.add(dsObject.getHandle());
                                break;
                            }
                        }
                    }
                }
                // Record the number of archivable handles as the 'num' command argument
                selectedHandles = (DSHandle[])archiveableHandleList.toArray(new DSHandle[archiveableHandleList.size()]);
                // For example, a selection of two Collections holding 3 and 4 archivable children
                // sets "num" to "7".
                String number = Integer.toString(selectedHandles.length);
                setCmdArg("num", number);
            }
        } catch(Exception e) {
        }
        return selectedHandles;        
    }
    // ----- need to know about groups can't be destroyed -----
    @Override
    public boolean isGroupSystemObject() throws DSException {
		// if this is a group, check whether it is one of the system groups
        DSObject dsobj = session.getDSSession().makeEmptyObject(handle);
        
		if(dsobj.isTypeOf("Group")) {
            // Only the five domain principals with these numbers count; any other group, or any
            // non-group, gives false.
            return (  handle.equals(session.getDSSession().getDomainPrincipal(1001)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1005)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1004)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1002)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1003)));
		}


		// it's not a group
		return  false;
	}
    // Find the semantically equivalent link types that appear
    // upstairs for any link types below them in the tree
    private boolean expandParentLinkTypes(HashSet linkTypeList, DSSession dssession) throws DSException
    {
        // Returns true only when at least one new link type was added, so the caller can repeat
        // until nothing changes; this ends because the set only grows and the number of link types
        // is finite.
        boolean addedSomething = false;
        String [] linkTypes = (String [])linkTypeList.toArray(new String[linkTypeList.size()]);
        for(int i=0; i<linkTypes.length; i++)
        {
            // for each class
            DSClass[] classes = dssession.getDSClasses();
            for(int j=0; j<classes.length; j++)
            {
                // get the container source link types
                String[] canBeSourceFor = classes[j].getContainerSourceFor();
                // Every link type in the set, old or new, is checked again against every class on
                // each pass.
                for(int k=0; k<canBeSourceFor.length; k++)
                {
                    if(canBeSourceFor[k].equals(linkTypes[i]))
                    {
                        // for this class/link pair, add the dest link types
                        String[] canBeDestFor = classes[j].getContainerDestinationFor();
                        for(int l=0; l<canBeDestFor.length; l++)
                            if(linkTypeList.add(canBeDestFor[l]))
                                addedSomething = true;
                    }
                }
            }
        }

        return addedSomething;
    }
    /**
     * Fills list with rows of objects, each row starting at dsobject and followed by successive
     * parents, one row per distinct parent route.
     */
    private void getBread(ArrayList<ArrayList> list, DSObject dsobject) 
            throws DSException {


        DSSession dssession = session.getDSSession();

        // HashSet excludes any duplicates automatically.
        // This is all the parent-child links we care about.
        HashSet<String> linkTypeList = new HashSet<String>();

        // Find out what kinds of immediate parents this object could have
        String[] immediateParentTypes = dsobject.getDSClass().getContainerDestinationFor();

        // These are the link types by which this object's class can be held by a container.
        if((immediateParentTypes != null) && (immediateParentTypes.length >0)){
            for(int i=0; i<immediateParentTypes.length; i++) {
	            // Save this classes direct parent link types.
	            linkTypeList.add(immediateParentTypes[i]);
            }
        }

        // Special objects are tied to their parent by their own link types

        // Subscriptions know who their owner is via a link. Use the link:
        if (dsobject.isTypeOf("Subscription")){
            linkTypeList.add("subscription");                                                                                    
        } else if (dsobject.isTypeOf("Version")){
            linkTypeList.add("version");
        } else if (dsobject.isTypeOf("Rendition")){
            linkTypeList.add("rendition");
        } else if (dsobject.isTypeOf("Weblog") || dsobject.isTypeOf("WeblogEntry")) {
            linkTypeList.add("annotation");
        } else if (dsobject.isTypeOf("WeblogEntry")) {
            linkTypeList.add("weblog");
        } else if (dsobject.isTypeOf("WikiPage")) {	
            linkTypeList.add("wikiPage");
        }

        // Keep expanding the parent link list until it won't expand any more
        while(expandParentLinkTypes(linkTypeList, dssession)) {;};

        
        // get the whole list of what might be a parent and is a child:
        DSHandle[] handles = { dsobject.getHandle() };
        // The set now holds every link type that may join dsobject to any ancestor.
        String[] linkTypes = linkTypeList.toArray(new String[linkTypeList.size()]); 

        // pairs of (child, parent) objects
        ArrayList<DSObject[]> linkPairs = new ArrayList<DSObject[]>();

        // With no link types, list is left unchanged.
        if(linkTypes==null || linkTypes.length == 0){
            return;
        }
        else {
	        // At this point we have a list of all the interesting parent link types
	        DSLinkIterator linkList = dssession.getSourcesLinkPairs(
	                handles,
	                linkTypes,
	                true,
	                null, // all possible source/destination pairs 
	                new DSSelectSet(new String[] { "title", "space" }));

            // Convert this iterator into an array that I can look through
            // multiple times.
            DSLinkItem Items[] = new DSLinkItem[linkList.size()];
            // The iterator is copied into an array because parents are matched against every item,
            // which needs more than one pass.
            int next = 0;
            while(linkList.hasNext()){
                Items[next++] = linkList.nextObject();
            }

        // Determine which linked objects are parent and which are the children
        for(int i=0; i<Items.length; i++) {

		    // Keep this object and it's parent
	        DSHandle nextHandle = Items[i].getHandle();
	        
	        // Items not sourced at dsobject belong to some ancestor; its own parent link is found
	        // by matching its handle to another item's linked object.
	        if(!nextHandle.equals(dsobject.getHandle())){
                // This is an object with a parent so I have to figure out who it's parent is.
                for(int j=0; j<Items.length; j++) {
                    // The item whose linked object is this source holds the child
                    if(Items[i].getHandle().equals(Items[j].getLinkedObjectHandle())) {
                        linkPairs.add(new DSObject[] {Items[j].getLinkedObject(), Items[i].getLinkedObject()});                                                
                        break;                                                
                    }
                }
            }
            else
            {
                // this is a link from the object itself, so just go with it
                linkPairs.add(new DSObject[] {dsobject, Items[i].getLinkedObject()});                                                
            }
            // After this loop the complete linkPairs list will be equal to the child linked to it's immediate parent.

        }

        // Start a row for each immediate parent of this object
        for(int i=0; i<linkPairs.size(); i++) {
            DSObject[] nextPair = linkPairs.get(i);            
            // Each pair whose child is dsobject starts a new two-item row: the object and one
            // direct parent.
            if(nextPair[0].equals(dsobject)) {
                // We have a new list starting at dsobj
                ArrayList<DSObject> newRow = new ArrayList<DSObject>(2);                
                newRow.add(dsobject);
                newRow.add(nextPair[1]);
                // Add this to the Array List
                list.add(newRow);
            }        
        }

        // Keep this many levels of parents, just that's it.
        for(int level=1; level<6; level++) {
            // Search each row item at level
            for(int i=0; i<list.size(); i++) {
	            // Rows grow one level per pass, up to six items: the object and five ancestors.
	            ArrayList<DSObject> nextRow = list.get(i);
	            // If the row meets the level number 
	            if(nextRow.size()==(level+1)) {
		            // Find the parent of item at the current level
		            DSObject findParentOfThis = nextRow.get(level);

                    // The first parent found extends the row in place; each further parent forks a
                    // new row.
                    boolean foundOneAlready = false;
		            
		            // for every item in linkPairs
		            for(int j=0; j<linkPairs.size(); j++) {
			            // this is item to match on
			            DSObject[] nextPair = linkPairs.get(j);						
						
			            // If is the parent of item at current level 
			            if(nextPair[0].equals(findParentOfThis)) {
                            DSObject parentOfThat = nextPair[1];
                            // If this is not the first
                            if(foundOneAlready) {
                                // Copy the current list up to the current level
                                ArrayList<DSObject> newRow = new ArrayList<DSObject>(nextRow.size()+1);                                
                                // The row already holds the first parent, so dropping its last
                                // item gives back the row before this level. For example, [A, B,
                                // C] with parents C and D gives [A, B, C] and a new row [A, B, D].
                                for(int k=0; k<(nextRow.size()-1); k++) {
                                    newRow.add(nextRow.get(k));
                                }
                                newRow.add(parentOfThat);
                                // A forked row is one item longer than the current level, so it is
                                // not grown again in this pass but is reached at the next level.
                                list.add(newRow);
                            } else {
                                // This is the first instance of a parent so we can grow the list directly.
        	                    // Grow this row
     	                   		nextRow.add(parentOfThat);
                            }
                            foundOneAlready=true;
			            }
		            }
	            }
            }
        }

        }

        return;

    }
 // End method getBread()  

    // Removes rows longer than three items in which the first item
    // appears again at least twice (circular paths).
    private void dumpCirculars(ArrayList<ArrayList> list){

        // Rows are copied to an array and walked from the end, so removing index i never shifts a
        // row not yet checked.
        ArrayList[] rows = (list.toArray(new ArrayList[list.size()]));

        for(int i = rows.length-1; i >= 0; i--){
	        ArrayList<DSObject> thisRow = rows[i];
            // Now the row to use is a list
            if(thisRow.size() <= 3){
            	continue;
            }
            // Get the first item of the row
            DSObject endItem = thisRow.get(0);
            
            int matchCount = 0;
            // For each item in this row
            for(int j = 1; j < thisRow.size(); j++){                        
                DSObject nextItem = thisRow.get(j);

                if(nextItem.equals(endItem)) {
                    matchCount++;
                }
            }

            // For example, [A, B, A, C, A] has two later A's and is removed; rows of three or
            // fewer items are always kept.
            if(matchCount >= 2){
                list.remove(i);
            }
        }
	}
    // Chooses the path that matches the most recent breadcrumb history,
    // otherwise the shortest one, and records it in the breadcrumb queue.
    private void findPathThatMatchesHistory(List<ArrayList> list) {

        ArrayList[] rows = null;
        // Sorted longest first, so walking the array from its end tries the shortest rows first,
        // and the last row is the shortest.
        Collections.sort(list, new ArrayListLengthComparator());

        rows = (list.toArray(new ArrayList[list.size()]));
                     
        ArrayList<DSObject> breadcrumbPartsList = null;
        ArrayList<DSObject> breadcrumbPartsListReversed = null;
        // Extraneous complexity is needed here because:
        //   * I want to start matching from the leaf end
        //   * I want to record most recent the leaf end also
        Queue breadcrumbQueue = getQueue();
        if(null != breadcrumbQueue)
        {
            // Takes the most recent breadcrumb off the queue; the chosen path is added back below.
            breadcrumbPartsList = (ArrayList)breadcrumbQueue.queueRemoveMostRecent();
            if(null != breadcrumbPartsList)
            {
                breadcrumbPartsListReversed = new ArrayList(breadcrumbPartsList);
                Collections.reverse(breadcrumbPartsListReversed);
            }
        }
        if(null != breadcrumbPartsListReversed)
        {
            // Work from the smallest to the largest
            for(int i = rows.length-1; i >= 0; i--) 
            {
                ArrayList<DSObject> thisRow = rows[i];
                ArrayList<DSObject> thisRowReversed = new ArrayList(thisRow);
                int matchCount = 0;
    
                // Both lists are reversed so they are compared from the far end, since index 0 of
                // a row is the object itself.
                Collections.reverse(thisRowReversed);

                // For each item in this row
                for(int j = 0; 
                    j < thisRowReversed.size()  &&  j < breadcrumbPartsListReversed.size();
                    j++)
                {                        
                    // Compare the items for equality
                    String nextItemHandleString = thisRowReversed.get(j).getHandle().toString();
                    String nextBreadcrumbPartHandle = breadcrumbPartsListReversed.get(j).getHandle().toString();
                    
                    if(!nextBreadcrumbPartHandle.equals(nextItemHandleString)) {
                        break;
                    }
                    matchCount++;
                } // end: for j...
                // A row matches when one list is wholly a prefix of the other in that order,
                // including the case where both are equal.
                if((matchCount == thisRowReversed.size()) ||
                   (matchCount == breadcrumbPartsListReversed.size()))
                {
                    thePathOfChoice = new ArrayList(thisRow);
                    
                    // Consume the matched row
                    list.remove(i);
                    break;
                }                
            } // end: for i...
        }
            
        // Otherwise take the last one, which is the shortest
        if((thePathOfChoice.size() == 0)  &&  (list.size() > 0))
        {
            thePathOfChoice = new ArrayList(list.get(list.size()-1));
            list.remove(list.size()-1);
        }
        
        // Record the chosen path in the breadcrumb queue
        if(breadcrumbQueue != null)
        {
            ArrayList<DSObject> path = new ArrayList(thePathOfChoice);
        	if(path != null && path.size() > 0){
                DSObject leafObj = path.get(0);
                try
                {
                    // if the leaf is NOT a container, drop it
                    if(! isContainer(leafObj) )
                    {
                        // Only containers are recorded as history; if the check throws, the leaf
                        // is kept.
                        path.remove(0);
                    }
                }
                catch(Exception e)
                {
                	
                }
                // When the queue refuses the add, the oldest entry is removed to make room and the
                // add is retried once.
                if(!breadcrumbQueue.queueAdd(path)) {
                    breadcrumbQueue.queueRemove();
                    breadcrumbQueue.queueAdd(path);
                }
        	}
        }
    }
    // Orders the longest array lists first
    public static final class ArrayListLengthComparator implements Comparator
    {
        /**
         * Sorts by size in descending order; rows of equal size compare as 0, so the stable sort
         * keeps their order.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
             
        	ArrayList e1 = (ArrayList) o1;
        	ArrayList e2 = (ArrayList) o2;

            int retval = 0;
            if(e1.size() < e2.size()) {
                retval = 1;
            }
            if(e1.size() > e2.size()) {
                retval = -1;
            } 
            return(retval);
        }
    }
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
	// default page size when fetching possible owners or parents
	static final int DEFAULT_POSSIBLES_SIZE=100000;
	public String increment(java.util.Map args) {
		String key = (String)args.get("key");
		String init= (String)args.get("start");
		String value = null;

		if (key != null) {
			String stringValue = counterSet.get(key);
			int intVal = 0;

			if (stringValue != null) {
			try {
				// An unparsable stored value counts from 0, so the counter restarts at 1.
				intVal = Integer.parseInt(stringValue);
			} catch (Exception e) {};
			}
			else if (init != null) {
				try {
					// "start" is used only when the key has no value yet. For example, start "5"
					// makes the first increment store "6". Without start, the first increment
					// stores "1".
					intVal = Integer.parseInt(init);
				} catch (Exception e) {};
			}
			intVal ++;
			value = Integer.toString(intVal);
			counterSet.put(key, value);
		}

		// This always returns an empty string, so calling it emits nothing. The value is read back
		// through counter.
		return "";
	}
	public String counter(java.util.Map args) {
		String key = (String)args.get("key");
		String init= (String)args.get("start");
		String value = "0";

		if (key != null) {
			String strVal = counterSet.get(key);

			if (strVal == null) {
				if (init != null) {
					value = init;
				}
				// The value read is stored, so a later increment continues from "start", or from
				// "0" if there was none.
				counterSet.put(key, value);
			}
			else {
				value = strVal;
			}
		}

		return value;
	}
    private String dircorn=null;
    private String dot_clear=null;
    private String newString=null;
    private String langroot=null;
    private StringBuffer finalHtml=null;
    private DSLinkIterator theSiteLinkPairs = null;
    private HashSet doneThese=null;
    private long maxMemory;
    private long memFloor;
    private boolean memoryManage = true;
    private Runtime myRuntime = null;
	private int checkcount = 0;
	private String part1Image=null;
	private String part2Image=null;
    /**
     * Builds the site-map HTML as a tree of checkboxes and links. The "root" argument defaults to
     * this object's handle, and the value "Site" starts from all root objects. "depth" is read
     * from the request parameter first, then from the args, and defaults to 4. "dircorn" and
     * "dot_clear" default to images under the config path.
     */
    public String generate_site_map(java.util.Map args) throws DSWebException, DSException {
        long bootstrappingCost = System.currentTimeMillis();
        try {
	        myRuntime = Runtime.getRuntime();
	        // If either attribute is missing or is not a Long, the cast or unboxing throws. Memory
	        // checks are then switched off and the map has no memory limit.
	        maxMemory = ((Long)session.getHttpRequest().getAttribute("docushare.maxMemory")).longValue();
	        memFloor = ((Long)session.getHttpRequest().getAttribute("docushare.memFloor")).longValue();
        } catch (Exception ex) {
        	System.out.println("Failed memory management");
        	memoryManage = false;
        }
        
		// part1Image, then the object handle, then part2Image together form the per-entry Services
		// link appended at the end of each entry.
		part1Image = "<img src=\"" + config().abs_path() + "NewImage/spacer.gif\" border='0' width='16' height='16' alt=''><a href=\"" + this.session.getCommandBase() + "Services/";
		part2Image = "\" target=\"_parent\"><img border=\"0\" alt=\"" + config().getMessage("Properties", this.session.getLocale())  + "\" src=\"" + config().abs_path() + "NewImage/griffin_service.gif\"</img></a>";
        newString = config().getMessage("NewList", this.session.getLocale());
        langroot = config().abs_path() + this.session.getLocale();
            root   = (String)args.get("root");
            // A request parameter "depth" takes precedence over the args value.
            String depthString = this.session.getHttpRequest().getParameter("depth");
        if (depthString == null) {
            depthString = (String)args.get("depth");
        }
                dircorn= (String)args.get("dircorn");
                dot_clear=(String)args.get("dot_clear");

            if (root==null)  {
                root=handle();
            }
            if (depthString==null)  {
                depthString="4";
            }
            if (dircorn==null)  {
                dircorn= config().abs_path() + "images/line.gif";
            }
            if (dot_clear==null) {
                dot_clear= config().abs_path() + "images/local/dot_clear.gif";
            }
            try {
                // A non-numeric depth becomes 0 instead of failing the page.
                depth=Integer.parseInt(depthString);
            }
            catch (Exception e) {
                depth=0;
            }


            finalHtml = new StringBuffer();
            
            doneThese = new HashSet();
            ArrayList startingCollectionObjects = new ArrayList(); // for ordering start coll.
            ArrayList targetClassList = new ArrayList(); // Turn possible classes
                                                         // into simple string array
            final DSClass []classes = this.session.getDSSession().getDSClasses();
            // Bulletin and Event classes are excluded from the traversal, matched by original
            // class name.
            for (int i = 0; i < classes.length; i++) {
                if (!classes[i].getOriginalClassName().equals("Bulletin")
                    && !classes[i].getOriginalClassName().equals("Event")) {
                    targetClassList.add(classes[i].getName());
                }
            }
            final String []classNames = (String [])targetClassList.toArray(new String[targetClassList.size()]);

            DSSelectSet selectSet = new DSSelectSet(new String[]{"title",
                                                           "create_date",
                                                               "modified_date",
                                                           "space"});

            // Batch lookup of the children branches.
            // This gets the basics for getting what's under the starting folder.
            if ( root.equals("Site") ) { 
                final DSObjectIterator rootIter = this.session.getDSSession().rootObjects(selectSet);
                // The array is sized from the iterator's reported size before it is filled.
                DSHandle []rootHandles = new DSHandle[rootIter.size()];
                int next = 0;
                while (rootIter.hasNext()) {
                    final DSObject nextObj = rootIter.nextObject();
                    rootHandles[next++] = nextObj.getHandle();
                    startingCollectionObjects.add(nextObj);
                }
                // batch calculate the fringe for the 1st level
                theSiteLinkPairs = this.session.getDSSession().getDestinationsLinkPairs(rootHandles,
                                                                                        new String[]{"containment"},
                                                                                        depth,
                                                                                        classNames,
                                                                                        selectSet);
            }
            else { // start under a particular folder, not the site here...
                final DSObject startingObject=this.session.getDSSession().getObject(new DSHandle(root),selectSet);
                startingCollectionObjects.add(startingObject);
            // batch calculate the fringe for the 1st level
            
           long mark2 = System.currentTimeMillis();
                theSiteLinkPairs = this.session.getDSSession().getDestinationsLinkPairs(new DSHandle[]{ startingObject.getHandle()},
                                                                                        new String[]{"containment"},
                                                                                        depth,
                                                                                        classNames,
                                                                                        selectSet);

           }

            // Starting objects are shown in title order, the same order used for children.
            Collections.sort(startingCollectionObjects,
                             new TitleComparator(this.session.getDSSession().getLocale()));

            final Iterator iter = startingCollectionObjects.iterator();
            while (iter.hasNext()) {
                final DSObject nextRoot = (DSObject)iter.next();
                subtree(nextRoot, "");
            }
            finalHtml.append("<input type=\"hidden\" name=\"total_cbx\" value=\"");
            // checkcount is raised once per entry, so after n entries it equals n and the hidden
            // field holds the last checkbox index. For example, three entries give cbx0, cbx1 and
            // cbx2 and a total_cbx of 2. With no entries it is -1.
            finalHtml.append(checkcount - 1);
            finalHtml.append("\"/>");
            return finalHtml.toString();
    }
    /**
     * Appends one node and, for collections, its sorted children. Each level adds dot_clear to the
     * prefix, so indentation grows with depth.
     */
    private void subtree(DSObject nextRoot, String prefix) throws DSException, DSWebException {
            long mark3=System.currentTimeMillis();
    		if (memoryManage) {
				// Available memory is the configured maximum minus the heap in use. For example, a
				// maximum of 512MB with 300MB total and 100MB free leaves 512 - 200 = 312MB.
				long memoryAvailable = maxMemory - (myRuntime.totalMemory() - myRuntime.freeMemory());
				if (memoryAvailable < memFloor) {
        			System.out.println("Site Map: Could not get complete site map -- memory low = " + memoryAvailable + "!!!");
					// Returning here drops this node and everything under it, so the map is cut
					// short rather than failing. Nothing for this node has been appended yet.
					return;
				}
            }
		    finalHtml.append(prefix);
            finalHtml.append(dircorn);
        // An object reachable through several parents is listed again each time but expanded only
        // the first time. This keeps shared subtrees from repeating and stops cycles from
        // recursing forever.
        if (doneThese.contains(nextRoot.getHandle())) {
            entry(nextRoot, true);
            return;
        }
        entry(nextRoot, false);
        doneThese.add(nextRoot.getHandle());
        if (nextRoot.isTypeOf("Collection")) {

            // this list holds the unsorted children first and the sorted ones after sorting
            ArrayList childList = new ArrayList();
            // The one batch of link pairs covers the whole fetched fringe. Each collection scans
            // all of it and keeps only the pairs whose source handle is this collection.
            while (theSiteLinkPairs.hasNext())  {
                final DSLinkItem nextObject = theSiteLinkPairs.nextObject();
                if (nextObject.getHandle().equals(nextRoot.getHandle())) {
                    childList.add( nextObject.getLinkedObject());
                }
            }
            // The reset must happen before recursing, so each child's own scan starts from the
            // first pair. Without it, later collections would find the iterator exhausted and show
            // no children.
            theSiteLinkPairs.reset();
            finalHtml.append("<span class=\"branch\">");
            Collections.sort(childList, new TitleComparator(this.session.getDSSession().getLocale()));
            final Iterator iter = childList.iterator();
            while (iter.hasNext()) {
                final DSObject nextChild = (DSObject)iter.next();
                subtree(nextChild, prefix + dot_clear);
            }
            finalHtml.append("</span>");
        }
    }
    private void entry(DSObject nextObject) throws DSException, DSWebException {
        entry(nextObject, false);
    }
    /**
     * Writes one row: a checkbox with a hidden handle field, an icon, a title link, an optional
     * new marker and the Services link. Collections not yet expanded get a clickable trigger
     * instead of an icon link.
     */
    private void entry(DSObject nextObject, boolean doneThis) throws DSException, DSWebException {
        VDFObject vdfObject = this.session.getVDFObject(nextObject);

	finalHtml.append("<input type=\"checkbox\" name=\"cbx");
	    finalHtml.append(checkcount);
	    finalHtml.append("\" value=\"selected\"/><input type=\"hidden\" name=\"cbx");
	    // The first append uses the current value and this one post-increments it. The checkbox
	    // and its hidden _obj field therefore share one index.
	    finalHtml.append(checkcount++);
	    finalHtml.append("_obj\" value=\"");
	    finalHtml.append(vdfObject.handle());
	finalHtml.append("\"/>&#160;&#160;"); // nbsp's
        if (nextObject.isTypeOf("Collection") && !doneThis) {
	   finalHtml.append("<span class=\"trigger\" onClick=\"showBranch(this.nextSibling,'");
	   finalHtml.append(vdfObject.handle());
	   finalHtml.append("');swapFolder(this.firstChild)\">");
	   finalHtml.append("<img border=\"0\" src=\"");
		finalHtml.append(config().abs_path());
		finalHtml.append("images/closed.gif");
		finalHtml.append("\" alt=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\" title=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\"></img>");
        }
        else {
		finalHtml.append("<a href=\"");
		finalHtml.append(vdfObject.get_url());
		finalHtml.append("\" ><img border=\"0\" src=\"");
		finalHtml.append(config().abs_path());
		finalHtml.append("images/");
		finalHtml.append(vdfObject.icon());
		finalHtml.append("\" alt=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\" title=\"");
	    finalHtml.append(vdfObject.view_classname());
		finalHtml.append("\"></img></a>");
        }

		finalHtml.append("&#160;&#160;<a href=\"");
		finalHtml.append(vdfObject.get_url());
		finalHtml.append("\">");
		finalHtml.append(vdfObject.getTitle());
	        finalHtml.append("</a>");
        if (vdfObject.is_new()) {
	    finalHtml.append("<img border=\"0\" src=\"");
	    finalHtml.append(langroot);
	    finalHtml.append("/images/new.gif\" alt=\"");
	    finalHtml.append(newString);
	    finalHtml.append("\" title=\"");
	    finalHtml.append(newString);
	    finalHtml.append("\"></img>");
        }
        finalHtml.append(part1Image);
        finalHtml.append(vdfObject.handle());
        finalHtml.append(part2Image);
        finalHtml.append("<br/>");
        // This closes the trigger span opened above, which exists only for collections shown
        // expanded for the first time.
        if ( nextObject.isTypeOf("Collection") && !doneThis) {
            finalHtml.append("</span>");
        }
    }
    public class TitleComparator implements java.util.Comparator {
        private java.text.Collator collator;

    	TitleComparator(java.util.Locale locale) {
    	    collator=java.text.Collator.getInstance(locale);
    	}

        public int compare(Object o1, Object o2) {
            final DSObject e1=(DSObject)o1;
            final DSObject e2=(DSObject)o2;
            try {
                int answer= collator.compare(e1.getTitle(),e2.getTitle());
                if (answer != 0) return answer;
                // tie breaker here...
                return collator.compare(e1.getHandle().toString(), // unique handles
                                        e2.getHandle().toString());
            }
            catch (Exception e) {
                // Any failure reading a title or handle makes the pair compare equal, so the sort
                // does not abort.
                return 0; // treat unreadable titles or handles as equal
            }
        }
    }
	/**
	 * Returns access policy information.
	 * <P>
	 * @return Access policy information
	 */
	public String getAccessPolicy() throws DSException {
		StringBuffer buf = new StringBuffer();
		String access = null;
		String policy = null;

		access = config().site_access();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("site_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().registry_access();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("registry_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().account_authority();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("account_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		access = config().group_authority();
		policy = getAccessPolicy(access);
		if (policy != null) {
			buf.append(config().getMessage("group_access", this.session.getLocale()));
			buf.append(" ");
			buf.append(policy);
			buf.append("<br/>");
		}

		// Every policy was guest or unreadable, so nothing is shown.
		if (buf.length() == 0) {
		    return "";
		}
		return buf.toString();
	}
	private String getAccessPolicy(String access) throws DSException {
		String thePolicy = null;
		try {
			// A guest policy gives null and its line is omitted. A null access value throws, is
			// caught, and also gives null.
			if (access.equals("guest")) {
				return thePolicy;
			}
			else if (access.equals("user")) {
				thePolicy = config().getMessage("specific_user", this.session.getLocale());
			}
			else if (access.equals("admin")) {
				thePolicy = config().getMessage("administrator", this.session.getLocale());
			}
			else {
				thePolicy = config().getMessage("unknown_policy", this.session.getLocale());
			}
		}
		catch (Exception e) {
		}

		return thePolicy;
	}
    /** Returns true if the current locale for this session is "en".
     * @return true if the current locale is english.
	 */
    public boolean isEnglishLocale() {
        // This compares only the language code "en", so any English region counts.
        return Locale.ENGLISH.toString().equals(this.session.getLocale().getLanguage());
    }
    /** Looks up the class of the object the handle points to; always returns true.
     * @param argmap holds the handle under "handle"
	 */
    public boolean isHandle(Map argmap) throws DSWebException {
        final String handle = Utils.getStringArg(argmap, "handle");

        final String objClassName = getDSObjectClassName(canonicalizeHandleString(handle));
        if (objClassName != null) {
            return true;
        }
        return true;
    }
    /** Returns the class name of the object the handle points to.
	 */
	private String getDSObjectClassName (final String handleString) {
		return this.session.getDSObjectClassName(new DSHandle(canonicalizeHandleString(handleString)));
	}
	private String canonicalizeHandleString (final String handleString) {
		if (handleString == null) {
			return null;
		}
		// handle may include branches - need to strip out
		final int slashIndex = handleString.indexOf("/");
		if (slashIndex != -1) {
			// Everything from the first slash on is dropped. For example, "abc/def" becomes "abc".
			return handleString.substring(0, slashIndex);
		}
		return handleString;
	}
    public boolean enableThumbnail() throws DSException {
    	return config().enable_thumbnail();
    }
    public boolean enableHtmlview() throws DSException {
    	return config().enable_htmlview();
    }
    /**
     * DISPATCHER for list_possible_owner2, which calls possible_owner2
     * with argmap.
     *
     * @param argmap date from DSAPI. e.g. "user_to_delete", "operation".
     * @Exception DSWebException for Webforms exception.
     * @Exception DSException for DocuShare exception.
     * @return VDFArrayList
     */
    public VDFArrayList list_possible_owner2(Map argmap)
	throws DSWebException, DSException {
	return possible_owner2(argmap);
    }
    /**
     * The job of this routine is to return the possibleList in VDFArrayList.
     *
     * 1) "Single" (default) gets the possible owners of the current object.
     * 2) "Multi" and "MultiDoingUserDelete" get them for several objects.
     *
     * @param argmap date from DSAPI. e.g. "user_to_delete", "operation".
     * @return possible list or empty list in VDFArray
     * @Exception DSWebException for Webforms exception.
     * @Exception DSException for DocuShare exception.
     */
    public VDFArrayList possible_owner2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get possible owner
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	String operation = (String)argmap.get("operation");
	if (null == operation) {
	    operation = "Single"; // set to default case
	}
	
	final String user_to_delete = (String)argmap.get("user_to_delete");
	
	final UserChooser dataset = getUserChooser(operation, user_to_delete);
	return dataset.createPossibleList(this.session, offset, size);
    }
    /**
     * get UserChooser for the possible owners.
     *
     * This routine creates UserChooser if it has not exists in SessionManager.
     * if there exists, this returns the UserChooser already exists,
     * unless the request is associated with an object and the existing
     * one belongs to a different object; then a new UserChooser is created.
     *
     * @param operation "Multi", "MultiDoingUserDelete", or otherwise the Single case.
     * @return dataset UserChooser to get possible owner.
     */
    protected UserChooser getUserChooser(String operation, String user_to_delete)
	throws DSWebException, DSException {
	SessionDataManager dataMgr = SessionDataManager.getInstance();
	String key = UserChooser.createKey();
	String id  = this.session.getId();
	DSSession dssession = this.session.getDSSession();
	// try to get the "dataset" from dataMgr if already exist.
	UserChooser dataset = (UserChooser)dataMgr.get(id, key);
	if (dataset != null) {
	    // case of "exists"
	    if (associatedWithObject()) {
		// One chooser is cached per session. It is replaced when the page's current object differs
		// from the one it was built for.
		if ( !dataset.currentObjectEqual(this.object().dsObject()) ) {
		    // This means the currntObject and the dataset associated are
		    // different, invalidate the dataset and fall into not exist.
		    dataMgr.remove(id, key);
		    dataset = null;
		}
	    }
	}
	
	if (dataset == null) {
	    // case of "NOT exists"
	    
	    if ("Multi".equalsIgnoreCase(operation)) {
		dataset = new UserChooser(dssession, false, "multi");
		dataset.setWhoCanDo(dssession, this.session.getWebRequest().getId());
	    }
	    else if ("MultiDoingUserDelete".equalsIgnoreCase(operation)) {
		
		dataset = new UserChooser(dssession, false, "multidoinguserdelete");
		
	    }
	    else {	
		dataset = new UserChooser(this.object().dsObject(), false, null);
		dataset.setWhoCanDo(dssession, this.object().dsObject().getDSClass());
	    }
	    
	    if ((user_to_delete != null) && (user_to_delete.length() > 0)) {
		DSObject deleteUser = dssession.getObject(this.handle, new DSSelectSet( new String[] {"userLevel", "space"}));
		dataset.setWhoCanDo(dssession, deleteUser);
	    }

	    // put the current view object to UserChooser if necessary.
	    if ( associatedWithObject() ) {
		dataset.setCurrentObject(this.object().dsObject());
	    }

	    // add the new created UserChooser into dataMgr.
	    dataMgr.put(id, key, dataset);
	}

	return dataset;
    }
    /**
     * Returns the valid value as integer.
     *
     * This method gets the number as string from Map, and returns it as int.
     * if the number is not exists, returns defaultValue.
     * if the number is illegal(not parceable as int), throws exception.
     *
     * @param name name of valueobject to check
     * @param argmap contains the DSAPI arguments.
     * @param defaultValue default int value for argmap do not have key valiable name.
     * @return int value.
     * @exception VDFInvalidArgumentException
     */
    protected int getIntegerArgument(String name, Map argmap, int defaultValue)
	throws VDFInvalidArgumentException {
	String valueStr = (String)argmap.get(name);
	if (valueStr != null) {
	    try {
		// A present but non-numeric value is an error rather than falling back to the default.
		return Integer.parseInt(valueStr);
	    }
	    catch (NumberFormatException e) {
		// number format exception
		throw new VDFInvalidArgumentException(name, valueStr);
	    }
	}
			
	return defaultValue;
    }
    /**
     * Delegates to LinkChooser#getPossiblesSort.
     *
     */
    public String getParentsSort(Map argmap)
	throws DSWebException, DSException {
	String operation = (String)argmap.get("operation");
	if (operation == null) {
	    operation = "Single"; // set to default case
	}

	// With no "link" argument, the sort uses "membership", whereas the list methods below use
	// getParentLinkType().
	LinkChooser dataset = null;
	if (argmap.get("link") != null) {
	    dataset = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset = getLinkChooser("membership", operation);
	}
	return dataset.getPossiblesSort();
    }
    /**
     * @param argmap parameter from DSAPI.
     * "link" selects the link type; the parent link type is used without it.
     *
     * @return VDFArrayList contains possible parents
     */
    public VDFArrayList possible_parents2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get possible parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	String operation = (String)argmap.get("operation");
	if (null == operation) {
	    operation = "Single"; // set to default case
	}
	LinkChooser dataset3 = null;
	if (argmap.get("link") != null) {
	    dataset3 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset3 = getLinkChooser(getParentLinkType(), operation);
	}
	return dataset3.createPossibleList(this.session, offset, size);
    }
    /**
     * @param argmap parameter from DSAPI.
     * "link" selects the link type; the parent link type is used without it.
     *
     * @return VDFArrayList contains parents
     */
    public VDFArrayList parents2(Map argmap)
	throws DSWebException, DSException {
	// preparing to get parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	// Unlike the methods above, a missing operation is passed on as null.
	String operation = (String)argmap.get("operation");
	LinkChooser dataset4 = null;
	if (argmap.get("link") != null) {
	    dataset4 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset4 = getLinkChooser(getParentLinkType(), operation);
	}
	return dataset4.createSelectedList(this.session, offset, size);
    }
    /**
     * returns the original parents list.
     * @param argmap parameter from DSAPI, with "operation" and optionally "link".
     *
     * @return VDFArrayList the original parents list
     */
    public VDFArrayList original_parents(Map argmap)
	throws DSWebException, DSException {
	// preparing to get original parents
	final int offset = getIntegerArgument("offset", argmap, 0);
	final int size = getIntegerArgument("size", argmap, DEFAULT_POSSIBLES_SIZE);
	final String operation = (String)argmap.get("operation");
	LinkChooser dataset5 = null;
	if (argmap.get("link") != null) {
	    dataset5 = getLinkChooser((String)argmap.get("link"), operation);
	}
	else {
	    dataset5 = getLinkChooser(getParentLinkType(), operation);
	}
	return dataset5.createOriginalList(this.session, offset, size);
    }
    /* Cache for containment link types... */
    String commaSeparatedLinkTypes = null;
    public String get_containment_link_type(java.util.Map args)
                           throws DSException,
                                  DSWebException {
        
        // See if we have already figured this out...
        if (commaSeparatedLinkTypes != null) {
            // The answer is cached per instance after the first call, so a later call with a
            // different operation gets the same string.
            return commaSeparatedLinkTypes;
        }
        
        String operation = (String)args.get("operation");
        if (operation == null) {
            operation = "Single"; // set to default case
        }
        String []links = null;
        final DSSession dssession = this.session.getDSSession();
        if (operation.equals("Multi")) {
                final HandleDataSet handleDataSet =
                    (HandleDataSet)SessionDataManager.getInstance().get(this.session.getId(),
                                                                        HandleDataSet.createKey());
                // In Multi mode the handles come from the HandleDataSet stored in the session
                // data.
                final List handleList = handleDataSet.getHandles();
                final DSHandle []handles = (DSHandle [])handleList.toArray(new DSHandle[handleList.size()]);
                links = dssession.getContainerDestinationLinkTypes(handles);
            }
            else {
                links = dssession.getContainerDestinationLinkTypes(new DSHandle[]{this.handle});
            }
        if (links!=null && (links.length) >0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < links.length; i++) {
                final DSLinkDesc linkDesc = dssession.getLinkDesc(links[i]);
                // Read-only link types are left out. If all of them are read-only, the cached
                // answer is an empty string rather than the default.
                if (!linkDesc.isReadOnly()) {
                    if (buf.length() > 0) {
                        buf.append(",");
                    }
                    buf.append(links[i]);
                }
            }
            commaSeparatedLinkTypes = buf.toString(); // cache this answer
        }
        else {
            // Used only when no container link types come back at all.
            commaSeparatedLinkTypes = "containment,workspace"; // DEFAULT
        }

        return commaSeparatedLinkTypes;
    }
    /**
     * @param linkType the link link_type.
     * @exception DSWebException .
     * @return LinkChooser the dataset to set containment
     * @see LinkChooser
     */
    protected LinkChooser getLinkChooser(String linkType) throws DSWebException, DSException {
	return getLinkChooser(linkType, "Single");
    }
    /**
     * Returns the LinkChooser kept in session data, creating and storing one when none is kept.
     * There is one key per session, so a chooser left over from another object or link type is
     * thrown away and rebuilt.
     */
    protected LinkChooser getLinkChooser(String linkType, String operation) throws DSWebException, DSException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = LinkChooser.createKey();
        String id = session.getId();
        LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);

        // The cached chooser is checked only when this request is bound to an object. Otherwise
        // the stored chooser is reused whatever it was built for.
        if ((dataset != null) && (associatedWithObject()) ) {
            String[] linkTypeArray = null;
            // A comma separated list such as "member , owner" gives {"member", "owner"}, with the
            // spaces around commas removed. A null type falls back to "containment".
            if ( linkType != null ) {
                linkTypeArray = linkType.split("\\s*,\\s*");
            } else {
                linkType = "containment";
                linkTypeArray = new String[]{linkType};
            }

            // Only the first requested type is matched against the cached chooser's types. A
            // request for "a,b" reuses a chooser built for "a" alone.
            if (!dataset.currentObjectEqual(object().dsObject()) ||
                    !Arrays.asList(dataset.getLinkType()).contains(linkTypeArray[0])) {
                dataMgr.remove(id, key);
                dataset = null;
            }
        }

        if (dataset == null) {
            // "Multi" mode works on the handles chosen earlier in this session. If that
            // HandleDataSet has gone, the session is treated as timed out.
            if ("Multi".equals(operation)) {
                HandleDataSet handleDataSet = (HandleDataSet) SessionDataManager.getInstance().get(
                        session.getId(), HandleDataSet.createKey());
                if (handleDataSet==null) {
                    DSConfig config = ConfigManager.getInstance().getDSConfig();
                    String msg = config.getMessage("session_time_out", session.getLocale());
                    throw new DSWebInfoException(msg);
                }
                List handles = handleDataSet.getHandles();

                String chosenSpace = null;
                // The DS session is switched to the space of the first chosen handle. A null space
                // becomes a single blank, so the space is still set and differs from null.
                if (handles != null && !handles.isEmpty()) {
                    DSHandle dshandle = (DSHandle) handles.get(0);
                    DSObject dsobj = session.getDSSession().getObject(dshandle,
                            new DSSelectSet( new String[]{"space"} ));
                    chosenSpace = dsobj.getSpace();
                    if (chosenSpace == null) {
                        chosenSpace = " ";
                    }
                    session.getDSSession().setSpace(chosenSpace);
                }

                if (associatedWithObject()) {
                    dataset = new LinkChooser(object().dsObject(), linkType, false, "Multi", handles);
                    dataset.setCurrentObject(object().dsObject());
                } else {
                    dataset = new LinkChooser(session.getDSSession(), linkType, false, "Multi", handles);
                }

                // chosenSpace stays null when no handles were chosen, and the chooser then gets a
                // null space.
                if (dataset != null) {
                    dataset.setSpace(chosenSpace);
                }
            } else if (associatedWithObject()) {
                dataset = new LinkChooser(object().dsObject(), linkType, false, null);
                dataset.setCurrentObject(object().dsObject());
            } else {
                dataset = new LinkChooser(session.getDSSession(), linkType, false, null);
            }
            // Only "subscriber" is compared here. A comma list that includes "subscriber" among
            // other types does not get the receiveSubscriptions filter.
            if ("subscriber".equals(linkType)) {
                dataset.setWhoCanDo(session.getDSSession(), "com.cymelia.docushare.receiveSubscriptions");
            }
            // Stored after every change above, so the next call with the same object and type gets
            // this same chooser.
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }
    protected String getParentLinkType() {
        return "containment";
    }
    /**
     * @method link
     * @help return the class list to display for users/groups
     */
    @Override
    public String getUserGroupDisplayClass() throws DSWebException, DSException {
        // Defaults the display class to users the first time and writes it back, so later calls
        // see the same value.
        LinkChooser dataset = getLinkChooser("membership");
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }
    /**
     * @method link
     * @help return the class list to display for users/groups
     * @arg link type of membership
     * @argtype link java.lang.String
     */
    @Override
    public String getUserGroupDisplayClass(Map argmap) throws DSWebException, DSException {
        // A missing "link" argument means "membership".
        String link = (String)argmap.get("link");
        if ( link == null) { link="membership"; }
        LinkChooser dataset = getLinkChooser(link);
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }
    /**
     * @method link
     * @help return the linkset of members for groups (possibles only)
     */
    @Override
    public VDFArrayList list_possible_users_groups(Map argmap) throws DSWebException, DSException {
        // If no range is given, offset 0 and size 100000 return, in effect, the whole list.
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        // The link may be null. getLinkChooser then uses "containment".
        String link = (String)argmap.get("link");

        LinkChooser dataset = getLinkChooser(link);
        return dataset.createPossibleList(session, offset, size);
    }
    /**
     * @method link
     * @help return the linkset of members for groups
     */
    @Override
    public VDFArrayList list_users_groups(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        String link = (String)argmap.get("link");

        LinkChooser dataset = getLinkChooser(link);
        return dataset.createSelectedList(session, offset, size);
    }
    /**
     * @method link
     * @help return the sort qualifier of possible users/groups list
     */
    @Override
    public String getUserGroupSort(Map argmap) throws DSWebException, DSException {
        LinkChooser dataset = null;
        if (argmap.get("link")!= null) {
            dataset = getLinkChooser((String)argmap.get("link"));
        }
        else {
            dataset = getLinkChooser("membership");
        }
        return dataset.getPossiblesSort();
    }
    /**
     * @method link
     * @help return the sort qualifier of possible ACL list
     */
    @Override
    public String getAclSort() throws DSWebException, DSException {
        AclChooser dataset = getAclChooser();
        return dataset.getPossiblesSort();
    }
    /**
     * Return which class list to display (users, groups, or both)
     *
     */
    @Override
    public String getAclDisplayClass() throws DSWebException, DSException {
        AclChooser dataset = getAclChooser();
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }
    /**
     * @method link
     * @help return the linkset of possible ACL2s
     */
    @Override
    public VDFArrayList list_possible_ACL2(Map argmap) throws DSWebException, DSException {
        return possible_acl2(argmap);
    }
    /**
     * @method link
     * @help return the linkset of possible ACL2s
     */
    @Override
    public VDFArrayList list_possible_ACL2() throws DSWebException, DSException {
        return list_possible_ACL2(new HashMap());
    }
    /**
     * Shared by both list_possible_ACL2 overloads. The range defaults match the other list
     * methods.
     */
    public VDFArrayList possible_acl2(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);

        AclChooser dataset = getAclChooser();
        return dataset.createPossibleList(session, offset, size);
    }
    /**
     * @method link
     * @help return the linkset of ACL2s
     */
    @Override
    public VDFArrayList list_ACL2() throws DSWebException, DSException {
        HashMap fakeArgMap = new HashMap();
        return list_ACL2(fakeArgMap);
    }
    /**
     * @method link
     * @help return the linkset of ACL2s (specifying offset and size)
     */
    @Override
    public VDFArrayList list_ACL2(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);

        AclChooser dataset = getAclChooser();
        return dataset.createSelectedList(session, offset, size);
    }
    /**
     * Returns the AclChooser kept in session data. It is rebuilt when it was made for a different
     * object than the current one.
     */
    protected AclChooser getAclChooser() throws DSWebException, DSException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();

        String key = AclChooser.createKey();
        String id = session.getId();
        AclChooser dataset = (AclChooser) dataMgr.get(id, key);
        if ((dataset != null) && (associatedWithObject())) {
            if (!dataset.currentObjectEqual(object().dsObject())) {
                dataMgr.remove(id, key);
                dataset = null;
            }
        }

        if (dataset == null) {
            if (associatedWithObject()) {
                /* 記録された前回の ACL 情報を取得する            */
                String _key = AclDataSet.createKey(object().dsObject().getHandle());
                String _id = session.getId();
                AclDataSet _dataset = (AclDataSet) dataMgr.get(_id, _key);

                // The chooser is seeded from the last ACL state recorded for this object's handle.
                // Entries not removed go in as chosen principals and removed entries go in as
                // removals. With no record, both lists are empty.
                List list = new ArrayList();
                List removeList = new ArrayList();
                if (_dataset != null) {
                    AclDataSet.AclEntry[] entries = _dataset.getAclEntries();
                    for (int i = 0; i < entries.length; i++) {
                        if (! entries[i].isRemoved()) {
                            list.add(entries[i].principal);
                        } else {
                            removeList.add(entries[i].principal);
                        }
                    }
                }

                dataset = new AclChooser(object().dsObject(), false, null, list, removeList);
                dataset.setCurrentObject(object().dsObject());
                dataMgr.put(id, key, dataset);

            } else {
                dataset = new AclChooser(session.getDSSession(), false, null);
                dataMgr.put(id, key, dataset);
            }
        }
        return dataset;
    }
    /**
     * Every paging method below goes through newPagingClass(argmap), so search and task callers
     * share one external pager and all other callers share the collection pager.
     */
    @Override
    public boolean isPagingNeeded(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.isPagingNeeded(argmap, session);
    }
    /**
     * @method link
     * @help advance to next page
     */
    @Override
    public String next(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.next(argmap, session);
    }
    /**
     * @method link
     * @help go back to previous page
     */
    @Override
    public String previous(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.previous(argmap, session);
    }
    /**
     * @method link
     * @help return the range (beginning letter) of the page
     */
    @Override
    public String rangeSelection(Map argmap) throws DSWebException, DSException {

        String field = (String)argmap.get("field");
        if (field == null) { field=""; }
        
        BasePaging paging = newPagingClass(argmap);
        return paging.getRangeSelection(argmap, session, field);
    }
    /**
     * @method link
     * @help return a string of the form "<first-item> to <last-item> of <#-children>" based on the list set up by pagedInit() or pagedChildren().
     */
    @Override
    public String get_x_of_y_page(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.get_x_of_y_page(argmap, session);
    }
    /**
     * @method link
     * @help return a list of result of paged request
     */
    @Override
    public VDFArrayList pagedChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedChildren(argmap, session);
    }
    /**
     * @method link
     * @help return a list of result of paged request
     */
    @Override
    public VDFArrayList pagedChildrenOffice(Map argmap) throws DSWebException, DSException {
        try {
            BasePaging paging = newPagingClass(argmap);
            return paging.pagedChildren(argmap, session);
        } catch (DSWebIncompleteException incompleteEx) {
            throw new DSWebOfficeIncompleteException(incompleteEx.getMessage());
        } catch (DSWebInfoException infoEx) {
            throw new DSWebOfficeInfoException(infoEx.getMessageKey(), infoEx.getArgs());
        } catch (Exception e) {
            throw new DSWebOfficeException(e);
        }
    }
    /**
     * @method link
     * @help return increment of paging interval
     */
    @Override
    public int pageIncrement(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pageIncrement(argmap, session);
    }
    /**
     * @method link
     * @help return number of children in page
     */
    @Override
    public int pagedNumChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedNumChildren(argmap, session);
    }
    /**
     * @method link
     * @help get total number of the result or children
     */
    @Override
    public int totalNumChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.totalNumChildren(argmap, session);
    }
    /**
     * @method link
     * @help tells webservice to show entire contents in subsequent requets
     */
    @Override
    public void showAll(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.showAll(argmap, session);
    }
    /**
     * @method link
     * @help build links for page being paged
     */
    @Override
    public void pagedSetLinks(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedSetLinks(argmap, session);
    }
    /*
     * @method link
     * @help sets up a paged search
     */
    @Override
    public void pagedInit(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedInit(argmap, session);
    }
    /*
     * @method link
     * @help builds the proper URL to handle paging navigation
     */
    @Override
    public String pagedUri(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedUri(argmap, session);
    }
    @Override
    public void pagedReset(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedReset(argmap, session);
    }
    /**
     * Removes the session entry under the "sessionKey" argument, so the next paging call has to
     * rebuild its cached list.
     */
    @Override
    public void refreshPagingCache(Map argmap) throws DSWebException, DSException {
        String key = (String)argmap.get("sessionKey");
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        dataMgr.remove(session.getId(), key);
    }
    /**
     * Finds the handle to page over, in this order: this request's handle, then the
     * "TheCollection" parameter, then "D1", then context(), and last "Site".
     */
    private String getPagedHandle() {
        String theCollection = handle();
        if (theCollection.equals("None")) {
            theCollection = session.getHttpRequest().getParameter("TheCollection");
            if (theCollection == null) {
                theCollection = session.getHttpRequest().getParameter("D1");
            }
        }
        // context() may throw when the object is of the wrong class. That case falls back to
        // "Site".
        if (theCollection == null) {        // may throw an exception if of wrong class, so try/catch needed
            try {
                theCollection = context();
            } catch (Exception e) {
                theCollection = "Site";
            }
        }
        return theCollection;
    }
    /**
     * Always makes a new DSPagingImpl and replaces the cached one, unlike the Map overload, which
     * reuses it.
     */
    private BasePaging newPagingClass() throws DSWebException, DSException {
        paging = new DSPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                                  getPagedHandle(),
                                  session.getDSSession().getLocale(), result);
        return paging;
    }
    /**
     * Callers whose name starts with "search", and the "tasks" caller, use the external pager.
     * Everyone else uses the collection pager. Each is built once for this instance from the
     * handle and locale current at that first call.
     */
    private BasePaging newPagingClass(Map argmap) throws DSWebException, DSException {
        BasePaging basePaging = null;

        String caller = (String)argmap.get("caller");
        if ( (caller != null) && (caller.startsWith("search") || caller.equals("tasks"))) {
            if (externalPaging == null) {
                externalPaging = new DSExternalPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                        getPagedHandle(),
                        session.getDSSession().getLocale(), result);
            }
            basePaging = externalPaging;
        } else {
            if ( paging == null ) {
                paging = new DSPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                                          getPagedHandle(),
                                          session.getDSSession().getLocale(), result);
            }
            basePaging = paging;
        }
        return basePaging;
    }
    /**
     * Returns an empty string when there is no associated collection or when the lookup throws.
     */
    @Override
    public String getAssociatedCollectionHandle() throws DSWebException, DSException {
        String handleString = "";
        try {
            DSCollection collection = session.getDSSession().getAssociatedCollection(new DSSelectSet(new String[]{"title", "create_date", "space"}));
            if (collection != null) {
                handleString = collection.getHandle().toString();
            }
        } catch (Exception e) {
            // do nothing
        }
        return handleString;
    }
    /**
     * With a "handle" argument, this reads that object's associatedCollection link. Otherwise it
     * uses the session's own associated collection. When none is found, every field is an empty
     * string, so templates always see the same keys.
     */
    @Override
    public VDFSimpleObject getPersonalCollection(Map args)
            throws DSWebException, DSException {

        VDFSimpleObject obj = new VDFSimpleObject();
        DSCollection collection = null;
        String handleStr = (String) args.get("handle");
        if (handleStr != null && !handleStr.isEmpty()) {
            DSHandle dshandle = new DSHandle(handleStr);
            DSObject dsObject = session.getDSSession().getObject(dshandle,
                    new DSSelectSet( new String[]{"space"} ));
            // Each pass overwrites the last, so the collection kept is the last one the iterator
            // returns.
            DSObjectIterator iter = dsObject.getDestinations(new String[] {"associatedCollection"}, 1,
                    new DSSelectSet("title"));
            while(iter.hasNext()) {
                collection = (DSCollection) iter.nextObject();
            }
        } else {
            collection = session.getDSSession().getAssociatedCollection(new DSSelectSet(new String[] {"title", "create_date", "modified_date", "space"}));
        }

        if (collection == null) {
            obj.put("handle", "");
            obj.put("title", "");
            obj.put("space", "");
            obj.put("modified_date", "");
            obj.put("classname", "");
        } else {
            String handleString = collection.getHandle().toString();
            String title = collection.getTitle();
            obj.put("handle", handleString);
            obj.put("title", title);
            obj.put("space", collection.getSpace());
            obj.put("modified_date", collection.get("modified_date"));
            obj.put("classname", "Collection");
        }
        return obj;
    }
    @Override
    public VDFArrayList legalDestinationClasses(Map argmap)
            throws DSWebException, DSException{
        VDFArrayList classList = new VDFArrayList();
        DSSession dssession = session.getDSSession();
        Locale locale = dssession.getLocale();

        String linkType = (String)argmap.get("link");
        String link = null;
        // The link type is mapped to a DocuShare link name. "favorites" and "personal_trashcan"
        // both map to "favorite", and any other non-null value maps to "containment". A null type
        // gives an empty list.
        if (linkType != null) {
            if (linkType.equals("favorites")) {
                link = "favorite";
            } else if (linkType.equals("workspace")) {
                link = "workspace";
            } else if (linkType.equals("personal_trashcan")) {
                link = "favorite";
            } else {
                link = "containment";
            }
        }
        if (link != null) {
            String[] classesString = dssession.getLegalDestinationClasses(link, true);
            for (int k = 0; k < classesString.length; k++) {
                VDFSimpleObject ent = new VDFSimpleObject();
                ent.put("name", classesString[k]);
                try {
                    DSClass dsclass = dssession.getDSClass(classesString[k]);
                    // For the trash can, only classes that can act as a container destination are
                    // kept. This check sits inside the try, so a class lookup that fails skips it
                    // and the class is still listed, under its raw name as the label.
                    if (linkType.equals("personal_trashcan")) {
                        String[] trashLinks = dsclass.getContainerDestinationFor();
                        if (trashLinks == null || trashLinks.length==0) {
                            continue;
                        }
                    }
                    ent.put("label", dsclass.getLabel(locale));
                } catch (Exception e) {
                    ent.put("label", classesString[k]);
                }
                classList.add(ent);
            }
        }
        // Sorted with the session locale, so the order follows the labels shown to the user.
        Collections.sort(classList, new SimpleObjectComparator(locale));
        return classList;
    }
    @Override
    public boolean startsWith(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String prefix = (String)argmap.get("prefix");
        if (str_val != null && prefix != null && str_val.startsWith(prefix)){
            return true;
        }
        return false;
    }
    @Override
    public boolean contains(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String substr = (String)argmap.get("substr");
        if (str_val != null && substr != null && str_val.indexOf(substr)>-1) {
            return true;
        }
        return false;
    }
    /**
     * Expects "url\nsubject". A value with no newline gives "", and a null str_val throws
     * NullPointerException.
     */
    @Override
    public String getUrl(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String[] strArray = str_val.split("\n");
        if (strArray != null && strArray.length>1) {
            return strArray[0];
        }
        return "";
    }
    @Override
    public String getSubject(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String[] strArray = str_val.split("\n");
        if (strArray != null && strArray.length>1) {
            // The subject is passed through xss_safe_value because it is returned for display. The
            // URL part in getUrl is not.
            return AmberUtility.xss_safe_value(strArray[1]);
        }
        return "";
    }
    /**
     * Renders a JSP under /jsp/extension into a buffer and returns its output as a string. It
     * returns "" when there is no request or response, no "jsp" argument, or a path with a ".."
     * segment.
     */
    @Override
    public String includeJSP(Map argmap) throws DSWebException, DSException
    {
        HttpServletRequest request = session.getHttpRequest();
        HttpServletResponse response = session.getHttpResponse();
        if (null == request || null == response) {
            return "";
        }
        String jsp = (String)argmap.get("jsp");
        if (jsp == null || !staysInExtensionFolder(jsp)) {
            return "";
        }
        request.setAttribute("DSSession", session.getDSSession());

        try {
            // The parsed command is not used. The step only makes a path that cannot be parsed
            // fail as DSException code INVALID_REQUEST before the include.
            String[] args = DSWebServlet.getArgs(request.getPathInfo(), false);
            String commandName = args[0];
            String[] commandArgs = new String[args.length - 1];
            if (args.length > 1)
            {
                System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
            }
        } catch (Exception e) {
            throw new DSException(DSException.INVALID_REQUEST,e);
        }

        try {
            // The wrapper catches the included page's output, so it is returned and not written to
            // the real response.
            FakeHttpServletResponse fakeResponse = new FakeHttpServletResponse(response);
            request.getRequestDispatcher("/jsp/extension/" + jsp).include(request, fakeResponse);
            String outStr = fakeResponse.getOutputAsString();
            return outStr;
        } catch (Exception e) {
            throw new DSWebSystemException(e);
        }
    }
    /**
     * Splits on both slash kinds and drops any ";param" suffix before checking. So "a/..;x/b" and
     * "a\..\b" are rejected, while "..x" is accepted.
     */
    private static boolean staysInExtensionFolder(String jsp) {
        for (String segment : jsp.split("[/\\\\]")) {
            int semicolon = segment.indexOf(';');
            String name = (semicolon >= 0) ? segment.substring(0, semicolon) : segment;
            if ("..".equals(name.trim())) {
                return false;
            }
        }
        return true;
    }
    /**
     * True only when the scheme is https and the container also reports the request as secure.
     */
    @Override
    public boolean isSSL() {
        HttpServletRequest request = session.getHttpRequest();
        if ("https".equalsIgnoreCase(request.getScheme()) && request.isSecure()) {
            return true;
        } else {
            return false;
        }
    }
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
    }
//end forward();
    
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
    }
//end initDay();
    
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
    }
//end getEventsForDay();
    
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
    }
//end initWeek();
    
    public VDFArrayList getEventsForWeek(Map argmap)throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        String links = (String) argmap.get("links");
        if (links == null)
            links = "favorite";
        String parentHandle = (String)argmap.get("parentHandle");
        String calHandle = (String)argmap.get("calHandle");
        return combinedWeek.getEventsForWeek(links,parentHandle,calHandle);
    }
//end getEventsForWeek();

    public String getNextDayLink() {
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getNextLink();
    }
//end getNextDayLink();
    
    public String getPrevDayLink() {
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getPrevLink();
    }
//end getPrevDayLink();
    
    public String getNextWeekLink() {
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getNextLink();
    }
//end getNextWeekLink();
    
    public String getPrevWeekLink() {
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getPrevLink(); 
    }
//end getPrevWeekLink();
    
    public String getDayDate()throws DSWebException,DSException{
        if (combinedDay==null){ combinedDay = new DSCalendarCombinedDay(session); }
        return combinedDay.getDate();
    }
//end getDayDate();
    
    public String getWeekTitle()throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        return combinedWeek.getWeekTitle();
    }
//end getWeekTitle();
    
    public VDFArrayList getDatesOfWeek(Map argmap)throws DSWebException,DSException{
        if (combinedWeek==null){ combinedWeek = new DSCalendarCombinedWeek(session); }
        String links = (String) argmap.get("links");
        if (links == null)
            links = "favorite";
        String parentHandle = (String)argmap.get("parentHandle");
        String calHandle = (String)argmap.get("calHandle");
        return combinedWeek.getDates(links,parentHandle,calHandle);
    }
//end getDatesOfWeek();
    
    public String calendarView(){
        HttpSession httpSession = session.getHttpSession();
        String dateInfo = (String)httpSession.getAttribute(LAST_CAL_VIEW);
        // An unset view comes back as the empty string so templates need not test for null.
        if (dateInfo == null){ dateInfo = ""; }
        return dateInfo;
    }
//end calendarView();
    
    public String workspaceView(){
        HttpSession httpSession = session.getHttpSession();
        String workspaceInfo = (String)httpSession.getAttribute(LAST_WORKSPACE_VIEW);
        if (workspaceInfo == null){ workspaceInfo = ""; }
        return workspaceInfo;
    }
//end workspaceView();
    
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
    }
//end inCutQueue;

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
        return new ImageStoreObjectImpl(session);
    }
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
        		iter = ((DSSessionSpecial)session.getDSSession()).getFileCabinetRoots( new DSSelectSet( selectSetPropNames ) );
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
        return new IngesterObjectImpl(session);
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
        Object portletClass = portletMap.get(name);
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
        Object portletClass = portletObjMap.get(name);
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

        DSSession dssession = session.getDSSession();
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
            containerLinks = dsobj.getDSClass().getContainerSourceFor();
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

        Locale thisLocale = session.getDSSession().getLocale();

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

        HttpSession httpSession = session.getHttpSession();

	String isWebExUser = (String) httpSession.getAttribute ( "isWebExUser" );

	// Only the string "true" in any case passes; the length check alone admits other values but
	// equalsIgnoreCase rejects them.
	if ( (isWebExUser != null) && (isWebExUser.length() > 1) && (isWebExUser.equalsIgnoreCase("true")) ) {
	    return true;
	}

        return false;


    }
    public VDFArrayList get_user_msgs() throws DSWebException {

        HttpSession httpSession = session.getHttpSession();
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

        HttpSession httpSession = session.getHttpSession();
        Queue msgQue = (Queue) httpSession.getAttribute("docushare.userMsgsCircularQueue");

	if ( msgQue == null ) {
	    return false;
	}

        return !msgQue.queueIsEmpty();
    }
   public int get_user_msgs_size() throws DSWebException {

        HttpSession httpSession = session.getHttpSession();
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
	String hidePortletStatus = pref.getPref("hidePortlet");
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
	/**
	 * collects all of the routing tasks in one list. The list holds the
	 * workflows of the logged-in user and, if it is not among them, the
	 * given task.
	 * 
	 * @param taskInt
	 * @return list of all tasks defined for use.
	 */
	private VDFArrayList getRoutingTasks(int taskInt) throws DSException, DSWebException {
		// if we set this up before, don't get all of the names again
		if (allTasks != null) return allTasks;
		// remember if we find the task in this list
		boolean taskInList = false;

		// The field is assigned before the lookups, so if any lookup throws, the partly filled
		// list is still cached and returned.
		allTasks = new VDFArrayList();
		try {
			DSSession dssession = session.getDSSession();
			// get the handle of the logged-in user
			DSHandle wantThisOwner = dssession.getLoginPrincipalHandle();
			// get the object of the user
			DSUser grouchoObject = (DSUser) dssession.getObject(wantThisOwner);
			// get the user's name
			String userName = grouchoObject.getUserName();
			// get the workflow manager
			DSWorkflowManager wfm = dssession.getDSWorkflowManager();
			// get all of the workflows using the user name
			List<WorkflowSearchDto> workflows = wfm.getWorkflowsWithOwnerPrivateTemplate(userName);
			// if we got some
			if (workflows != null && !workflows.isEmpty()) {
				for (WorkflowSearchDto dto : workflows) {
					// The task is marked found here so it is not added a second time below.
					if (dto.getId() == taskInt) taskInList = true;
					VDFSimpleObject task = new VDFSimpleObject();
					task.put("name", dto.getName());
					task.put("value", Integer.toString(dto.getId()));
					allTasks.add(task);
				}
			}
			// if the one we got isn't in the list and we have a legal one
			if (!taskInList && taskInt != 0) {
				// get the name for the workflow
				String name = getRoutingTaskName(taskInt);
				// if we got one and it is legal
				if (name != null && name.length() > 0) {
					// make a dictionary for it with a name and a value
					VDFSimpleObject task = new VDFSimpleObject();
					task.put("name", name);
					task.put("value", Integer.toString(taskInt));
					// put it on the list we made earlier
					allTasks.add(task);
				}
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller gets whatever was collected up to that
			// point.
			e.printStackTrace();
		}
		return allTasks;
	}
	/**
	 * getRoutingTaskName(Map) gets the task id from the map and then uses it to
	 * get it's name in getRoutingTaskName(int).
	 * 
	 * @param args
	 * @return String name of the task
	 */
	@Override
	public String getRoutingTaskName(Map args) throws DSException, DSWebException {
		// say we start with 0 and we may or may not modify that
		int task = 0;
		try {
			// grab up the task id if we can
			String taskNumberString = (String) args.get("task_id");
			// A missing or non-numeric "task_id" makes this throw, and the catch turns that into
			// an empty name.
			Integer taskNumber = new Integer(taskNumberString);
			task = taskNumber.intValue();
			// if it is 0 then we just bail
			if (task == 0) return "";
			// try to get the name for the workflow
			return getRoutingTaskName(task);
			// any failure gives an empty name
		} catch (Exception e) {
			// Any failure gives "" rather than an exception, including a failure while looking up
			// the name.
			return "";
		}
	}
	/**
	 * getRoutingTaskName(int) get the routing task name as stored by the
	 * workflow manager
	 * 
	 * @param taskInt
	 *            workflow ID or template ID (same)
	 * @return String name of the routingTask
	 * @throws DSWebException
	 * @throws DSException
	 */
	private String getRoutingTaskName(int taskInt) throws DSException, DSWebException {
		// get the session
		DSSession dssession = session.getDSSession();
		// use it to get the workflow manager
		DSWorkflowManager wfm = dssession.getDSWorkflowManager();
		// now we'd like to find out the name of this workflow
		DSWorkflowID wfId = new DSWorkflowID(taskInt);
		// use the manager to get the name
		String templateName = wfm.getWorkflowName(wfId);
		// if we don't have a name
		if (templateName == null) {
			// try using the workflow to handle the getting of the name
			DSWorkflow wf = wfm.getWorkflow(wfId);
			// getting the name from the workflow
			templateName = wf.getName();
			// if we didn't get a name
			if (templateName == null)
				// just use the number
				templateName = Integer.toString(taskInt);
		}

		// strip the ".template" extension from the name
		if (templateName.endsWith(".template"))
			templateName = templateName.substring(0, templateName.lastIndexOf('.'));

		// make the name safe to hand over to a web page
		templateName = AmberUtility.xss_safe_value(templateName);

		// never return a blank name
		templateName = (templateName.length() == 0) ? "-" : templateName;

		return templateName;
	}
	@Override
	public String getTrashItemImage(Map arg) throws DSWebException, DSException {
		String image = null;
		// A missing "trash_item" entry reaches getTrashValue as null. A value of the wrong type
		// fails the String cast.
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		image = getTrashValue("image", trashCanItemPropertiesStr);

		PNGImageUtility pngImageUtil = new PNGImageUtility(session.getDSSession(), session.getVDFManager(), session
				.getHttpRequest());
		// The value parsed from the "image" key is handed to the PNG utility, which produces the
		// string returned to the page.
		image = pngImageUtil.getImage(image);

		return image;
	}
	@Override
	public String getTrashItemOwner(Map arg) throws DSWebException, DSException {
		String owner = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		owner = getTrashValue("owner", trashCanItemPropertiesStr);

		return owner;
	}
	@Override
	public String getTrashItemDeleteBy(Map arg) throws DSWebException, DSException {
		String deletedBy = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		deletedBy = getTrashValue("deletedBy", trashCanItemPropertiesStr);

		return deletedBy;
	}
	@Override
	public String getTrashItemTitle(Map arg) throws DSWebException, DSException {
		String title = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		title = getTrashValue("title", trashCanItemPropertiesStr);

		// Only the title is passed through xss_safe_value. The other trash values are returned as
		// parsed.
		return AmberUtility.xss_safe_value(title);
	}
	@Override
	public String getTrashItemDeleteDate(Map arg) throws DSWebException, DSException {
		String deleteDate = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		deleteDate = getTrashValue("deleteDate", trashCanItemPropertiesStr);

		return deleteDate;
	}
	@Override
	public String getTrashItemHandle(Map arg) throws DSWebException, DSException {
		String handle = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		handle = getTrashValue("handle", trashCanItemPropertiesStr);

		return handle;
	}
	/**
	 * Returns "" when the key is absent or every match has an empty value. A null properties
	 * string throws NullPointerException.
	 */
	private String getTrashValue(String key, String trashPropertiesStr) {
		String keyValue = "";

		// Removing a blank before '=' lets "key =" still match the "key=" search below. A blank
		// after '=' is kept and becomes part of the value.
		trashPropertiesStr = trashPropertiesStr.replaceAll(" =", "=");
		// The extra commas, braces and surrounding blanks split a "{k=v, k2=v2}" style string into
		// "k=v" pieces. Example: "{title=A, owner=b}" gives "", "title=A" and "owner=b". A value
		// containing a comma or brace is cut at that character.
		String[] values = trashPropertiesStr.split("\\s*[,{}]+\\s*");
		for (int i = 0; i < values.length; i++) {
			// indexOf matches anywhere in the piece, so a key that is a suffix of another key
			// ("title" inside "subtitle=") also matches. The first piece with a non-empty value
			// wins.
			int keyPos = values[i].indexOf(key + "=");
			if (keyPos >= 0) {
				String firstSubStr = values[i].substring(keyPos + key.length() + 1);
				if (firstSubStr != null && firstSubStr.length() > 0) {
					keyValue = firstSubStr;
					break;
				}
			}
		}

		return keyValue;
	}
	@Override
	public String getJSR168BookMark() {
		String jsr168BookMark = null;
		if (result != null) jsr168BookMark = (String) result.get("jsr168BookMark");
		return jsr168BookMark;
	}
	@Override
	public VDFArrayList callUsage() throws DSException {
		// This needs the session to be a DSSessionSpecial, or the cast throws ClassCastException.
		DSAPIUsageItem[] usageItems = ((DSSessionSpecial) session.getDSSession()).getAPIUsageItems();

		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i < usageItems.length; i++) {
			DSAPIUsageItem u = usageItems[i];
			list.add(u.getCommandName()
					+ (u.getTraceInfo() != null ? " called from " + u.getTraceInfo() : "")
					+ " ran for "
					+ u.getTimeRunningMS()
					+" and slept for "
					+u.getTimeSleepingMS()
					+"<br/>"
					);
		}
		return list;
	}
	@Override
	public String siteCallConnectionSummary() throws DSException {
		// Labels come from MessageDB for the session locale, and the cells hold the raw counts
		// from the report.
		String siteCallConnectionSummaryCaption = MessageDB.get("siteCallConnectionSummaryCaption", session.getLocale());
		String numberOfCallsTotalLabel = MessageDB.get("numberOfCallsTotalLabel", session.getLocale());
		String numberOfBlockedCallsTotalLabel = MessageDB.get("numberOfBlockedCallsTotalLabel", session.getLocale());
		String numberOfTimedOutCallsLabel = MessageDB.get("numberOfTimedOutCallsLabel", session.getLocale());

		// builds the table of stats we are interested in
		StringBuffer html = new StringBuffer(
							"<table border='1'> <caption><em>" + siteCallConnectionSummaryCaption + "</em></caption> " +
							"<tr><th>" + numberOfCallsTotalLabel + "</th><th>" + numberOfBlockedCallsTotalLabel + "</th><th>" + numberOfTimedOutCallsLabel + "</th></tr><tr>"
							);
		// ask the session for an API Usage Report and operate on it
		// to get our stats
		DSAPIUsageReport report = ((DSSessionSpecial) session.getDSSession()).getAPIUsageReport();
		// how many calls?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfRequests()));
		html.append("</td>");
		// how many blocked?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfWaiters()));
		html.append("</td>");
		// how many timed out?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfTimedOutWaiters()));
		html.append("</td>");

		html.append("</tr></table>");
		return html.toString();
	}
	@Override
	public String siteCallPerfStats() throws DSException {
		// labels for caption fields
		String detailsOnEachCallCaption = MessageDB.get("detailsOnEachCallCaption", session
				.getLocale());
		String serverStatsCommandLabel = MessageDB.get("serverStatsCommandLabel", session
				.getLocale());
		String serverStatsNumCallsLabel = MessageDB.get("serverStatsNumCallsLabel", session
				.getLocale());
		String serverStatsAverageTimeLabel = MessageDB.get("serverStatsAverageTimeLabel", session
				.getLocale());
		String serverStatsAverageTimeMinusHighestLowestLabel = MessageDB.get(
				"serverStatsAverageTimeMinusHighestLowestLabel", session.getLocale());
		String serverStatsFirstFastestLabel = MessageDB.get("serverStatsFirstFastestLabel",
				session.getLocale());
		String serverStatsSecondFastestLabel = MessageDB.get("serverStatsSecondFastestLabel",
				session.getLocale());
		String serverStatsThirdFastestLabel = MessageDB.get("serverStatsThirdFastestLabel", session
				.getLocale());
		String serverStatsFourthFastestLabel = MessageDB.get("serverStatsFourthFastestLabel",
				session.getLocale());
		String serverStatsFirstSlowestLabel = MessageDB.get("serverStatsFirstSlowestLabel",
				session.getLocale());
		String serverStatsSecondSlowestLabel = MessageDB.get("serverStatsSecondSlowestLabel",
				session.getLocale());
		String serverStatsThirdSlowestLabel = MessageDB.get("serverStatsThirdSlowestLabel",
				session.getLocale());
		String serverStatsFourthSlowestLabel = MessageDB.get("serverStatsFourthSlowestLabel",
				session.getLocale());

		// builds the table full of stats on each call (with a caption)
		// of each call type we have seen
		StringBuffer html = new StringBuffer(
				"<table border='1'>"
						+ "<caption><em>" + detailsOnEachCallCaption + "</em></caption>"
						+
						// headers for each column at top
						"<tr>" + "<th>" + serverStatsCommandLabel + "</th>" + "<th>"
						+ serverStatsNumCallsLabel + "</th>" + "<th>"
						+ serverStatsAverageTimeLabel + "</th>" + "<th>"
						+ serverStatsAverageTimeMinusHighestLowestLabel + "</th>" + "<th>"
						+ serverStatsFirstFastestLabel  + "</th>"
						+ "<th>" + serverStatsSecondFastestLabel +"</th>"
						+ "<th>" + serverStatsThirdFastestLabel  + "</th>"
						+ "<th>" + serverStatsFourthFastestLabel + "</th>"
						+ "<th>" + serverStatsFirstSlowestLabel  + "</th>"
						+ "<th>" + serverStatsSecondSlowestLabel +"</th>"
						+ "<th>" + serverStatsThirdSlowestLabel  + "</th>"
						+ "<th>" + serverStatsFourthSlowestLabel + "</th></tr>");

		// ask the session for the report to operate on
		DSAPIUsageReport report = ((DSSessionSpecial) session.getDSSession()).getAPIUsageReport();
		// get all the command names we have seen, use them for each call
		String[] commands = report.getCommandNames();
		for (int i = 0; i < commands.length; i++) {
			// add the cell with the command name
			html.append("<tr><td>");
			html.append(commands[i]);

			// add the cell with the number of calls
			html.append("</td><td>");
			html.append(Integer.toString(report.getNumberOfCalls(commands[i])));

			// add the cell with the average time
			html.append("</td><td>");
			// Integer division truncates: a total of 10 ms over 3 calls shows 3. A command with a
			// call count of 0 would throw ArithmeticException here, so every name from
			// getCommandNames() is assumed to have at least one call.
			html.append(Long.toString(report.getTotalTimeRunningMS(commands[i])
					/ report.getNumberOfCalls(commands[i])));

			// add the cell with the average time without the highest and
			// the lowest time. An unset highest (-1) or lowest
			// (Long.MAX_VALUE) counts as 0 in this calculation.
			long highest = report.getHighest(commands[i])[0];
			// The unset markers are -1 for the highest slots and Long.MAX_VALUE for the lowest
			// slots. They must be zeroed before the subtraction, or subtracting Long.MAX_VALUE
			// would give a huge negative average.
			if (highest == -1) highest = 0;
			long lowest = report.getLowest(commands[i])[0];
			if (lowest == Long.MAX_VALUE) lowest = 0;
			// a single call has no meaningful value here, so it gets a '-'
			if (report.getNumberOfCalls(commands[i]) != 1) {
				// The trimmed average still divides by the full call count, not by the count minus
				// two, so it is the total without the extremes spread over every call. Example:
				// times 2, 5 and 20 give (27 - 20 - 2) / 3 = 1.
				html.append(Long
						.toString((report.getTotalTimeRunningMS(commands[i]) - highest - lowest)
								/ report.getNumberOfCalls(commands[i])));
			} else html.append("-");

			// next four fastest times; a stat that hasn't been set
			// gets a '-' in it's place.
			html.append("</td><td>");
			// Each column re-reads the report instead of caching the arrays. Index 0 is the
			// fastest call and each array must hold at least four entries, or indexes 1 to 3
			// throw.
			html.append(report.getLowest(commands[i])[0] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[0]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[1] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[1]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[2] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[2]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[3] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[3]) : "-");
			// next four slowest times; a stat that hasn't been set
			// gets a '-' in it's place.
			html.append("</td><td>");
			// The slowest columns mirror the fastest ones, but an unset slot is -1 here rather
			// than Long.MAX_VALUE.
			html.append(report.getHighest(commands[i])[0] != -1 ? Long.toString(report
					.getHighest(commands[i])[0]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[1] != -1 ? Long.toString(report
					.getHighest(commands[i])[1]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[2] != -1 ? Long.toString(report
					.getHighest(commands[i])[2]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[3] != -1 ? Long.toString(report
					.getHighest(commands[i])[3]) : "-");

			// ends row for each call
			html.append("</td></tr>");

		}

		// ends the whole table
		html.append("</table>");
		return html.toString();
	}
	DiagJDBC diagJDBC = null;
 // Use this to hook up with the internals

	static final int ISDISPLAY = 0;
	static final int ISVIEWEDIT = 1;
	/**
	 * takes a snapshot of the JDBC pool objects so we can get a list of
	 * information on all the calls currently in progress.
	 */
	@Override
	public String callSnapshot() throws DSException {
		// connect to the JDBC diagnostics service
		if (diagJDBC == null) try {
			// The connection is made lazily and kept in the field, so later calls reuse it until a
			// failure resets it.
			diagJDBC = (DiagJDBC) DSConnect.connect("Database_JDBC", ServiceLocator.DSSERVICE);
		} catch (Exception e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		// ask the service to take a snapshot
		PoolObject[] poolObjects = null;
		try {
			poolObjects = diagJDBC.getPoolObjects();
		} catch (Exception r) {
			// if this didn't work so well, reset the DiagJDBC object to null
			// so it is discovered again next time
			diagJDBC = null;
			throw new DSException(
					DSException.NETWORK_COMMUNICATION_PROBLEM,
					"Trying to call the 'DiagJDBC' service.  "
							+ "Resetting for another try at discovery.  Try again.", r);
		}
		// define some labels to use, they will be translated by the locale

		// what are the calls we are making?
		String currentCallsInProgressLabel = MessageDB.get("currentCallsInProgressLabel", session
				.getLocale());
		// is the slot being used for a call?
		String allocatedLabel = MessageDB.get("allocatedLabel", session.getLocale());
		String unallocatedLabel = MessageDB.get("unallocatedLabel", session.getLocale());
		String inuseLabel = MessageDB.get("inuseLabel", session.getLocale());
		// what method does the call correspond to?
		String serverStatsCommandLabel = MessageDB.get("serverStatsCommandLabel", session
				.getLocale());
		// how long has the call been running?
		String serverStatsRunningForLabel = MessageDB.get("serverStatsRunningForLabel", session
				.getLocale());
		// how long was it sleeping?
		String serverStatsSleepingForLabel = MessageDB.get("serverStatsSleepingForLabel", session
				.getLocale());
		// build the HTML to fill the table

		// add the beginning stuff in
		StringBuffer html = new StringBuffer("<table border='1'>"
					+ "<caption><em>"+ currentCallsInProgressLabel +"</em></caption>"
					+ "<tr><th>" + allocatedLabel+ "</th><th>" + serverStatsCommandLabel + "</th><th>"
					+ serverStatsRunningForLabel + "</th><th>" + serverStatsSleepingForLabel
					+ "</th></tr>" );

		// step through the objects we got back, report them in the table
		for (int i = 0; i < poolObjects.length; i++) {
			if (poolObjects[i].isAllocated) { // the object is allocated
				html.append("<tr><td>"+ inuseLabel + "</td>");
				html.append("<td>");
				// The comment text is written into the page without escaping.
				html.append(poolObjects[i].comment);
				html.append("</td>");
				html.append("<td>");
				// The running time is measured against this server's clock at the moment of the
				// snapshot.
				html.append(Long.toString(System.currentTimeMillis() - poolObjects[i].startTime));
				html.append("</td>");
				html.append("<td>");
				html.append(Long.toString(poolObjects[i].totalTimeSleepingMS));
				html.append("</td>");
				html.append("</tr>");
			} else { // the object is not allocated
				html.append("<tr><td>"+ unallocatedLabel + "</td>");
				html.append("<td>-</td>");
				html.append("<td>-</td>");
				html.append("<td>-</td>");
				html.append("</tr>");
			}
		}
		html.append("</table>");
		return html.toString();
	}
    /**
     * Generate the contents of the Command Usage report.  This method uses
     * the data collected by the governor diagnostic report to create an HTML
     * report in tabular form.
     * @return  The requested HTML content
     * @throws  DSException  if anything unexpected happens
     */
    @Override
    public String commandUsageReport() throws DSException {
        // property file sources of text we'll be putting out
        String commandBlockageSummary = MessageDB.get("commandBlockageSummary", session.getLocale());
        // The same column labels are reused by the later tables, so each one is looked up only
        // once per report.
        String commandLabel = MessageDB.get("commandLabel", session.getLocale());
        String numberOfBlockages = MessageDB.get("numberOfBlockages", session.getLocale());
        String blockageReason = MessageDB.get("blockageReason", session.getLocale());

        // the first table lists, per command, the number of blockages and
        // the reason for each
        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + commandBlockageSummary + "</em></caption><tr><th>" + commandLabel + "</th><th>" + numberOfBlockages + "</th><th>" + blockageReason + "</th></tr>");

        // collect the governor blockage data
        governorDiagnosticReport report = ((DSServerImpl) session.getDSSession().getServer()).getGovernorDiagnosticReport();

        // walk through the blockage reasons to build output lines for the
        //  table
        Iterator iter = report.blockedCommandReport.keySet().iterator ();
        // The map holds each command name mapped to a map of reason strings to counts. Each
        // command gets one row per distinct reason, so a command blocked for two reasons appears
        // twice.
        while (iter.hasNext()) {
            String nextCommand = (String)iter.next();
            // The value is cast unchecked to Map<String,Integer>. A value of any other shape fails
            // only when it is used further down.
            Map<String,Integer> reasonsAndCounts = (Map)report.blockedCommandReport.get(nextCommand);
            Iterator reasonIter = reasonsAndCounts.keySet().iterator();
            while (reasonIter.hasNext()) {
                String nextReason = (String)reasonIter.next();
                Integer blockedCount = reasonsAndCounts.get(nextReason);
                html.append("<tr><td>");
                html.append(nextCommand);
                html.append("</td><td>");
                html.append(blockedCount);
                html.append("</td><td>");
                html.append(getReasonFromReasonString(nextReason));
                html.append("</td></tr>");
            }
        }
        // Each table must be closed before the next one starts, because every section after this
        // opens a new table element.
        html.append("</table>");

        String waitingCommandsLabel = MessageDB.get("waitingCommandsLabel", session.getLocale());
        String waitingCommandsTimeLabel = MessageDB.get("waitingCommandsTimeLabel", session.getLocale());
        String userHandleLabel = MessageDB.get("userHandleLabel", session.getLocale());
        String waitingCommandsThreadNameLabel = MessageDB.get("waitingCommandsThreadNameLabel", session.getLocale());

        // This table lists commands still waiting on the governor, with the user, the wait time,
        // the thread and the reason.
        html.append("<BR/><BR/><table border='1'><caption><em>" + waitingCommandsLabel + "</em></caption><tr><th>" + commandLabel + "</th><th>" + userHandleLabel + "</th><th>" + waitingCommandsTimeLabel + "</th><th>" + waitingCommandsThreadNameLabel + "</th><th>" + blockageReason + "</th></tr>");

        // walk through the waiting commands and their reasons for blockage
        for (int i = 0; i < report.governedWaiters.size(); i++) {
            governedThreadInfo info = report.governedWaiters.get(i);
            html.append("<tr><td>");
            html.append(info.commandName);
            html.append("</td><td>");
            // The key must be a Long built from the session id so that it matches the map's keys.
            // If the session has no user entry, the cell shows "null".
            html.append(report.activeSessionUsers.get(new Long (info.sessionID)));
            html.append("</td><td>");
            // This is how long the command has waited so far, in milliseconds, measured against
            // the clock when the report is built.
            html.append(System.currentTimeMillis() - info.startTime);
            html.append("</td><td>");
            html.append(info.threadName);
            html.append("</td><td>");
            html.append(getReasonFromReasonString(info.reasonForBlockage));
            html.append("</td></tr>");
        }
        html.append("</table>");

        String runningCommandsLabel = MessageDB.get("runningCommandsLabel", session.getLocale());
        String affectedHandlesLabel = MessageDB.get("affectedHandlesLabel", session.getLocale());
        String affectedHandlesForWriteLabel = MessageDB.get("affectedHandlesForWriteLabel", session.getLocale());
        String threadNameLabel = MessageDB.get("threadNameLabel", session.getLocale());

        // walk through all the commands actually being run by the server and
        //  list them along with relevant data
        html.append("<BR/><BR/><table border='1'><caption><em>" + runningCommandsLabel + "</em></caption><tr><th>" + commandLabel + "</th><th>" + userHandleLabel + "</th><th>" + affectedHandlesLabel + "</th><th>" + affectedHandlesForWriteLabel + "</th><th>" + threadNameLabel + "</th></tr>");
        // This table lists commands currently running, with the handles they touch for reading and
        // for writing.
        for (int i = 0; i < report.governedRunners.size(); i++) {
            governedThreadInfo info = report.governedRunners.get(i);
            html.append("<tr><td>");
            html.append(info.commandName);
            html.append("</td><td>");
            html.append(report.activeSessionUsers.get(new Long (info.sessionID)));
            html.append("</td><td>");
            // Null and empty handle sets both leave the cell blank. Otherwise the handles are
            // joined with ", " and no separator comes before the first one.
            if (info.affectedHandlesRead != null && info.affectedHandlesRead.size () != 0) {
                boolean didOne = false;
                Iterator iter1 = info.affectedHandlesRead.iterator();
                while (iter1.hasNext()) {
                    if (didOne) html.append(", ");
                    html.append(iter1.next());
                    didOne = true;
                }
            }
            html.append("</td><td>");
            if (info.affectedHandlesWrite != null && info.affectedHandlesWrite.size () != 0) {
                boolean didOne = false;
                Iterator iter1 = info.affectedHandlesWrite.iterator();
                while (iter1.hasNext()) {
                    if (didOne) html.append(", ");
                    html.append(iter1.next());
                    didOne = true;
                }
            }
            html.append("</td><td>");
            html.append(info.threadName);
            html.append("</td></tr>");
        }
        html.append("</table>");

        String activeUIUserSessionsCaption = MessageDB.get("activeUIUserSessionsCaption", session.getLocale());
        String sessionIDLabel = MessageDB.get("sessionIDLabel", session.getLocale());
        String activeForLabel = MessageDB.get("activeForLabel", session.getLocale());
        String sinceLastRequestLabel = MessageDB.get("sinceLastRequestLabel", session.getLocale());


        // walk through all the active sessions created by the UI and dump them
        html.append("<BR/><BR/><table border='1'><caption><em>" + activeUIUserSessionsCaption + "</em></caption><tr><th>" + userHandleLabel + "</th><th>" + sessionIDLabel + "</th><th>" + activeForLabel + "</th><th>" + sinceLastRequestLabel + "</th></tr>");
        // This table lists active sessions created through the UI, keyed by session id.
        Iterator iter1 = report.activeUISessions.keySet().iterator ();
        while (iter1.hasNext()) {
            Long sessionID = (Long)iter1.next();
            DSHandle userHandle = report.activeSessionUsers.get(sessionID);
            // This assumes every session in activeUISessions also has an entry in
            // activeSessionStartTimes. A missing start time makes the Long unboxing throw
            // NullPointerException.
            long duration = System.currentTimeMillis() - report.activeSessionStartTimes.get(sessionID).longValue();
            html.append("<tr><td>");
            html.append(userHandle);
            html.append("</td><td>");
            html.append(sessionID);
            html.append("</td><td>");
            html.append(duration);
            html.append("</td><td>");
            // The value in activeUISessions is taken as the time of the session's last request.
            // The elapsed time is computed as now minus that value, in milliseconds.
            html.append(System.currentTimeMillis() - report.activeUISessions.get(sessionID).longValue());
            html.append("</td></tr>");
        }

        // The final table is closed and spacing is added, so that content the caller appends
        // afterwards starts on a separate line.
        html.append("</table>");
        html.append("<BR/><BR/>");
        return html.toString();
    }
    /**
     * Looks up the localized text for a blockage reason string.
     * @param reasonString  The reason string
     * @return  Reason
     */
    private String getReasonFromReasonString(String reasonString) {
        // The reason string must contain a '.' that comes after its first character; the text
        // between the first character and the first '.' becomes the key suffix. For example
        // "#Lock.held" gives the key "blockageReasonLock". With no '.', indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException, which fails the whole report.
        return MessageDB.get("blockageReason" + reasonString.substring(1, reasonString.indexOf(".")), session.getLocale());
    }
    /**
     * Generate the contents of the document creation statistics report.
     * This method uses the data collected by the DSDocumentCreateTimes
     * structure to create an HTML report in tabular form.
     * @return  The content generated by the report
     * @throws  DSException if anything unexpected happens
     */
    @Override
    public String createDocStats() throws DSException {
        // we track the stats of each createDocument call in this one structure
        DSDocumentCreateTimes times = ((DSSessionImpl)session.getDSSession()).getDSDocumentCreateTimes();

        // default the sentence to No Stats yet
        String noDocumentCreateCallsWereMadeLabel = MessageDB.get("noDocumentCreateCallsWereMadeLabel", session.getLocale());
        
        // if we never executed a create call we must have had no stats yet
        if (times.numberOfCreateDocumentCalls == 0) return noDocumentCreateCallsWereMadeLabel;

        // normalize all the stats by the number of docs we created
        long mimeDiscoveryAverage = times.mimeDiscoveryTotal / times.numberOfCreateDocumentCalls;
        // Each average is integer division, so the fraction is dropped. For example, a total of 7
        // over 2 calls shows 3. The zero-call return above is what keeps these divisions from
        // throwing ArithmeticException.
        long ce_tableAverage = times.ce_tableTotal / times.numberOfCreateDocumentCalls;
        long createObjectAverage = times.createObjectTotal / times.numberOfCreateDocumentCalls;
        long linkAverage = times.linkTotal / times.numberOfCreateDocumentCalls;
        long eventAverage = times.eventTotal / times.numberOfCreateDocumentCalls;
        long commitAverage = times.commitTotal / times.numberOfCreateDocumentCalls;
        long getUserLevelAverage = times.getUserLevelTotal / times.numberOfCreateDocumentCalls;
        long assureCreateObjectACLAverage = times.assureCreateObjectACLTotal / times.numberOfCreateDocumentCalls;
        long validateHandlesAverage = times.validateHandlesTotal / times.numberOfCreateDocumentCalls;
        long allocateHandlesAverage = times.allocateHandlesTotal / times.numberOfCreateDocumentCalls;
        long emitEventsAverage = times.emitEventsTotal / times.numberOfCreateDocumentCalls;
        long addAccessDataAverage = times.addAccessDataTotal / times.numberOfCreateDocumentCalls;
        long copyContentAverage = times.copyContentTotal / times.numberOfCreateDocumentCalls;

        // the database total sums only the database-related components
        long databaseTotal = ce_tableAverage + createObjectAverage + linkAverage + eventAverage + commitAverage + assureCreateObjectACLAverage;

        // These labels head the summary table, which sits above the component breakdown.
        String totalNumberCreatesSinceSystemStartup = MessageDB.get("totalNumberCreatesSinceSystemStartup", session.getLocale());
        String dpsOverall = MessageDB.get("dpsOverall", session.getLocale());

        // summary table: total creates and documents per second overall
        StringBuffer html = new StringBuffer("<table border='1'><tr><td>" + totalNumberCreatesSinceSystemStartup + "</td></em><td>");
        // The raw call count is shown here, and the same count is the divisor for every average
        // above.
        html.append(times.numberOfCreateDocumentCalls);
        html.append("</td></tr><tr><td>" + dpsOverall + "</td><td>");
        // Documents per second is calls divided by total seconds, using double division so
        // fractions survive. For example, 50 calls over 20000 ms gives 50 / 20.0 = 2.5. If
        // totalCreateDocTotal is 0, the result prints as Infinity instead of throwing.
        html.append(new Double(times.numberOfCreateDocumentCalls).doubleValue() / (new Double(times.totalCreateDocTotal).doubleValue() / 1000.0));
        html.append("</td></tr></table>");
        html.append("<BR>");
        
        // All labels and descriptions are looked up with the session's locale, so the report
        // follows the caller's language.
        String averageDocCreationTimesSinceSystemStartup = MessageDB.get("averageDocCreationTimesSinceSystemStartup", session.getLocale());
        String creationComponent = MessageDB.get("creationComponent", session.getLocale());
        String creationComponentTime = MessageDB.get("creationComponentTime", session.getLocale());
        String creationComponentDescription = MessageDB.get("creationComponentDescription", session.getLocale());
        String copyContentAverageLabel = MessageDB.get("copyContentAverageLabel", session.getLocale());
        String copyContentAverageDescription = MessageDB.get("copyContentAverageDescription", session.getLocale());
        String databaseTotalLabel = MessageDB.get("databaseTotalLabel", session.getLocale());
        String databaseTotalDescription = MessageDB.get("databaseTotalDescription", session.getLocale());
        String emitEventsAverageLabel = MessageDB.get("emitEventsAverageLabel", session.getLocale());
        String emitEventsAverageDescription = MessageDB.get("emitEventsAverageDescription", session.getLocale());
        String mimeDiscoveryAverageLabel = MessageDB.get("mimeDiscoveryAverageLabel", session.getLocale());
        String mimeDiscoveryAverageDescription = MessageDB.get("mimeDiscoveryAverageDescription", session.getLocale());
        String ce_tableAverageLabel = MessageDB.get("ce_tableAverageLabel", session.getLocale());
        String ce_tableAverageDescription = MessageDB.get("ce_tableAverageDescription", session.getLocale());
        String createObjectAverageLabel = MessageDB.get("createObjectAverageLabel", session.getLocale());
        String createObjectAverageDescription = MessageDB.get("createObjectAverageDescription", session.getLocale());
        String linkAverageLabel = MessageDB.get("linkAverageLabel", session.getLocale());
        String linkAverageDescription = MessageDB.get("linkAverageDescription", session.getLocale());
        String eventAverageLabel = MessageDB.get("eventAverageLabel", session.getLocale());
        String eventAverageDescription = MessageDB.get("eventAverageDescription", session.getLocale());
        String commitAverageLabel = MessageDB.get("commitAverageLabel", session.getLocale());
        String commitAverageDescription = MessageDB.get("commitAverageDescription", session.getLocale());
        String getUserLevelAverageLabel = MessageDB.get("getUserLevelAverageLabel", session.getLocale());
        String getUserLevelAverageDescription = MessageDB.get("getUserLevelAverageDescription", session.getLocale());
        String assureCreateObjectACLAverageLabel = MessageDB.get("assureCreateObjectACLAverageLabel", session.getLocale());
        String assureCreateObjectACLAverageDescription = MessageDB.get("assureCreateObjectACLAverageDescription", session.getLocale());
        String validateHandlesAverageLabel = MessageDB.get("validateHandlesAverageLabel", session.getLocale());
        String validateHandlesAverageDescription = MessageDB.get("validateHandlesAverageDescription", session.getLocale());
        String allocateHandlesAverageLabel = MessageDB.get("allocateHandlesAverageLabel", session.getLocale());
        String allocateHandlesAverageDescription = MessageDB.get("allocateHandlesAverageDescription", session.getLocale());
        String addAccessDataAverageLabel = MessageDB.get("addAccessDataAverageLabel", session.getLocale());
        String addAccessDataAverageDescription = MessageDB.get("addAccessDataAverageDescription", session.getLocale());

        // table of average times per creation component
        html.append("<table border='1'><caption><em>" + averageDocCreationTimesSinceSystemStartup + "</em></caption>");
        html.append("<tr><th>" + creationComponent + "</th><th>" + creationComponentTime + "</th><th>" + creationComponentDescription + "</th></tr>");
        // The rows are ordered with content copy first and the database total second, followed by
        // the individual components. The database total repeats time that is also shown in its
        // component rows, so the rows do not add up to the whole.
        html.append("<tr><td>" + copyContentAverageLabel + "</td><td>");
        html.append(copyContentAverage);
        html.append("</td><td>" + copyContentAverageDescription + "</td></tr>");
        html.append("<tr><td>" + databaseTotalLabel + "</td><td>");
        html.append(databaseTotal);
        html.append("</td><td>" + databaseTotalDescription + "</td></tr>");
        html.append("<tr><td>" + emitEventsAverageLabel + "</td><td>");
        html.append(emitEventsAverage);
        html.append("</td><td>" + emitEventsAverageDescription + "</td></tr>");
        html.append("<tr><td>" + mimeDiscoveryAverageLabel + "</td><td>");
        html.append(mimeDiscoveryAverage);
        html.append("</td><td>" + mimeDiscoveryAverageDescription + "</td></tr>");
        html.append("<tr><td>" + ce_tableAverageLabel + "</td><td>");
        html.append(ce_tableAverage);
        html.append("</td><td>" + ce_tableAverageDescription + "</td></tr>");
        html.append("<tr><td>" + createObjectAverageLabel + "</td><td>");
        html.append(createObjectAverage);
        html.append("</td><td>" + createObjectAverageDescription + "</td></tr>");
        html.append("<tr><td>" + linkAverageLabel + "</td><td>");
        html.append(linkAverage);
        html.append("</td><td>" + linkAverageDescription + "</td></tr>");
        html.append("<tr><td>" + eventAverageLabel + "</td><td>");
        html.append(eventAverage);
        html.append("</td><td>" + eventAverageDescription + "</td></tr>");
        html.append("<tr><td>" + commitAverageLabel + "</td><td>");
        html.append(commitAverage);
        html.append("</td><td>" + commitAverageDescription + "</td></tr>");
        html.append("<tr><td>" + getUserLevelAverageLabel + "</td><td>");
        html.append(getUserLevelAverage);
        html.append("</td><td>" + getUserLevelAverageDescription + "</td></tr>");
        html.append("<tr><td>" + assureCreateObjectACLAverageLabel + "</td><td>");
        html.append(assureCreateObjectACLAverage);
        html.append("</td><td>" + assureCreateObjectACLAverageDescription + "</td></tr>");
        html.append("<tr><td>" + validateHandlesAverageLabel + "</td><td>");
        html.append(validateHandlesAverage);
        html.append("</td><td>" + validateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + allocateHandlesAverageLabel + "</td><td>");
        html.append(allocateHandlesAverage);
        html.append("</td><td>" + allocateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + addAccessDataAverageLabel + "</td><td>");
        html.append(addAccessDataAverage);
        html.append("</td><td>" + addAccessDataAverageDescription + "</td></tr>");
        html.append("</table>");
        html.append("<BR/><BR/>");

        // caption for the table of the most recent creation times
        String mostRecentDocumentCreationTimes = MessageDB.get("mostRecentDocumentCreationTimes", session.getLocale());
        
        // the database total sums only the database-related components
        databaseTotal = times.ce_tableLast + times.createObjectLast + times.linkLast + times.eventLast + times.commitLast + times.assureCreateObjectACLLast;

        // This table repeats the rows of the averages table in the same order, but shows times for
        // the most recent create call only. The label and description keys of the averages table
        // are reused for it.
        html.append("<table border='1'><caption><em>" + mostRecentDocumentCreationTimes + "</em></caption>");
        html.append("<tr><th>" + creationComponent + "</th><th>" + creationComponentTime + "</th><th>" + creationComponentDescription + "</th></tr>");
        html.append("<tr><td>" + copyContentAverageLabel + "</td><td>");
        html.append(times.copyContentLast);
        html.append("</td><td>" + copyContentAverageDescription + "</td></tr>");
        html.append("<tr><td>" + databaseTotalLabel + "</td><td>");
        // The database total here has been recomputed from the "Last" fields and replaces the
        // average value used in the earlier table.
        html.append(databaseTotal);
        html.append("</td><td>" + databaseTotalDescription + "</td></tr>");
        html.append("<tr><td>" + emitEventsAverageLabel + "</td><td>");
        html.append(times.emitEventsLast);
        html.append("</td><td>" + emitEventsAverageDescription + "</td></tr>");
        html.append("<tr><td>" + mimeDiscoveryAverageLabel + "</td><td>");
        html.append(times.mimeDiscoveryLast);
        html.append("</td><td>" + mimeDiscoveryAverageDescription + "</td></tr>");
        html.append("<tr><td>" + ce_tableAverageLabel + "</td><td>");
        html.append(times.ce_tableLast);
        html.append("</td><td>" + ce_tableAverageDescription + "</td></tr>");
        html.append("<tr><td>" + createObjectAverageLabel + "</td><td>");
        html.append(times.createObjectLast);
        html.append("</td><td>" + createObjectAverageDescription + "</td></tr>");
        html.append("<tr><td>" + linkAverageLabel + "</td><td>");
        html.append(times.linkLast);
        html.append("</td><td>" + linkAverageDescription + "</td></tr>");
        html.append("<tr><td>" + eventAverageLabel + "</td><td>");
        html.append(times.eventLast);
        html.append("</td><td>" + eventAverageDescription + "</td></tr>");
        html.append("<tr><td>" + commitAverageLabel + "</td><td>");
        html.append(times.commitLast);
        html.append("</td><td>" + commitAverageDescription + "</td></tr>");
        html.append("<tr><td>" + getUserLevelAverageLabel + "</td><td>");
        html.append(times.getUserLevelLast);
        html.append("</td><td>" + getUserLevelAverageDescription + "</td></tr>");
        html.append("<tr><td>" + assureCreateObjectACLAverageLabel + "</td><td>");
        html.append(times.assureCreateObjectACLLast);
        html.append("</td><td>" + assureCreateObjectACLAverageDescription + "</td></tr>");
        html.append("<tr><td>" + validateHandlesAverageLabel + "</td><td>");
        html.append(times.validateHandlesLast);
        html.append("</td><td>" + validateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + allocateHandlesAverageLabel + "</td><td>");
        html.append(times.allocateHandlesLast);
        html.append("</td><td>" + allocateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + addAccessDataAverageLabel + "</td><td>");
        html.append(times.addAccessDataLast);
        html.append("</td><td>" + addAccessDataAverageDescription + "</td></tr>");
        html.append("</table>");
        // The same trailing spacing as the other reports is added, so that reports can be
        // concatenated.
        html.append("<BR/><BR/>");
        
        return html.toString();
    }
    /**
     * Renders one row per event queue, followed by a one-row table with the handle total summed
     * across all queues.
     */
    @Override
    public String diagEvent() throws DSException {
        MessageDB.get("diagEventCaption", session.getLocale());
        String max = MessageDB.get("maxEventsBeforeBlocking", session.getLocale());
        String now = MessageDB.get("currentNumberEventsHeld", session.getLocale());
        String handles = MessageDB.get("numberHandlesHeldInAllEventsThisQueue", session.getLocale());
        String total = MessageDB.get("numberOfEventsTotal", session.getLocale());
        String queuename = MessageDB.get("queueName", session.getLocale());

        StringBuffer html = new StringBuffer("<table border='1'>");
        html.append("<tr><th>" + queuename + "</th><th>" + max + "</th><th>" + now + "</th><th>" + handles + "</th></tr>");

        // The session must be a DSSessionImpl, or this cast throws ClassCastException before any
        // HTML is returned.
        DSEventRemainingCapacity[] rc = ((DSSessionImpl) session.getDSSession()).getAdminSession().getEventRemainingCapacity();
        int totalhc = 0;
        for (int i = 0; i < rc.length; i++) {
            html.append("<tr>");
            html.append("<td>");
            html.append(rc[i].getQueueName());
            html.append("</td>");
            html.append("<td>");
            html.append(rc[i].getQueueLimit());
            html.append("</td>");
            html.append("<td>");
            // Events currently held is derived as limit minus remaining capacity. For example, a
            // limit of 1000 with 750 remaining shows 250 held.
            html.append(rc[i].getQueueLimit() - rc[i].getRemainingCapacity());
            html.append("</td>");
            html.append("<td>");
            html.append(rc[i].getTotalHandleCount());
            html.append("</td>");
            html.append("</tr>");
            // The total is accumulated in the same pass that renders the rows. With no queues, the
            // loop never runs and the summary shows 0.
            totalhc += rc[i].getTotalHandleCount();
        }

        html.append("</table>");
        html.append("<BR/><BR/>");
        html.append("<table border='1'><tr><em><td>" + total + "</td></em><td>");
        html.append(totalhc);
        html.append("</td></tr></table>");

        return html.toString();
    }
    /**
     * Renders five stacked tables separated by blank lines: data fetch averages, filter averages,
     * running jobs, job history and event block processing. Each average is printed as 0 when its
     * count is zero, so an idle server never divides by zero.
     */
    @Override
    public String indexStats() throws DSException {
        // messages
        String averageDataFetchTimes = MessageDB.get("averageDataFetchTimes", session.getLocale());

        String averageTimeToGetData = MessageDB.get("averageTimeToGetData", session.getLocale());

        String totalNumberOfObjects = MessageDB.get("totalNumberOfObjects", session.getLocale());

        String averageTimeToGetDataLast = MessageDB.get("averageTimeToGetDataLast", session.getLocale());

        String numberOfObjectsInLastBatch = MessageDB.get("numberOfObjectsInLastBatch", session.getLocale());

        String currentlyFetchingData = MessageDB.get("currentlyFetchingData", session.getLocale());

        String currentlyFetchingDataYes = MessageDB.get("currentlyFetchingDataYes", session.getLocale());

        String currentlyFetchingDataNo = MessageDB.get("currentlyFetchingDataNo", session.getLocale());

        // One stats snapshot is fetched and reused for every table, so all sections describe the
        // same object.
        IndexStats indexStats = ((DSSessionImpl) session.getDSSession()).getIndexStats();
        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + averageDataFetchTimes + "</em></caption>");
        html.append("<tr><td>" + averageTimeToGetData + "</td><td>");
        // The average is the total divided by the count. For example, a total of 5000 over a count
        // of 20 shows 250. The overall and last-batch figures use separate counters and are shown
        // in separate rows.
        html.append(indexStats.timeToGetDataTotalCount == 0 ? 0 : indexStats.timeToGetDataTotal / indexStats.timeToGetDataTotalCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalNumberOfObjects + "</td><td>");
        html.append(indexStats.timeToGetDataTotalCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageTimeToGetDataLast + "</td><td>");
        html.append(indexStats.timeToGetDataLastCount == 0 ? 0 : indexStats.timeToGetDataLast / indexStats.timeToGetDataLastCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + numberOfObjectsInLastBatch + "</td><td>");
        html.append(indexStats.timeToGetDataLastCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + currentlyFetchingData + "</td><td>");
        html.append(indexStats.currentlyFetchingData ? currentlyFetchingDataYes : currentlyFetchingDataNo);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String averageDataFilterTimes = MessageDB.get("averageDataFilterTimes", session.getLocale());

        String averageFilterTimePerObjectOverall = MessageDB.get("averageFilterTimePerObjectOverall", session.getLocale());

        String averageFileSizePerObjectOverall = MessageDB.get("averageFileSizePerObjectOverall", session.getLocale());

        String totalFilteredCount = MessageDB.get("totalFilteredCount", session.getLocale());

        String averageFilterTimeLastBatch = MessageDB.get("averageFilterTimeLastBatch", session.getLocale());

        String averageFileSizeLastBatch = MessageDB.get("averageFileSizeLastBatch", session.getLocale());

        String objectCountLastBatch = MessageDB.get("objectCountLastBatch", session.getLocale());

        html.append("<table border='1'><caption><em>" + averageDataFilterTimes + "</em></caption>");
        html.append("<tr><td>" + averageFilterTimePerObjectOverall + "</td><td>");
        // Time and file size are both averaged over the same filtered count, so one zero check
        // covers both rows. The same holds for the last-batch pair below.
        html.append(indexStats.filteredCountTotal == 0 ? 0 : indexStats.timeToFilterTotal / indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFileSizePerObjectOverall + "</td><td>");
        html.append(indexStats.filteredCountTotal == 0 ? 0 : indexStats.filterFileSizeTotal / indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalFilteredCount + "</td><td>");
        html.append(indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFilterTimeLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast == 0 ? 0 : indexStats.timeToFilterLast / indexStats.filteredCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFileSizeLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast == 0 ? 0 : indexStats.filterFileSizeLast / indexStats.filteredCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + objectCountLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String currentlyRunningIDOLJobs = MessageDB.get("currentlyRunningIDOLJobs", session.getLocale());

        String jobID = MessageDB.get("jobID", session.getLocale());

        String objectCount = MessageDB.get("objectCount", session.getLocale());

        String indexingOrDeleteJob = MessageDB.get("indexingOrDeleteJob", session.getLocale());

        String indexJob = MessageDB.get("indexJob", session.getLocale());

        String deleteJob = MessageDB.get("deleteJob", session.getLocale());

        String noCurrentlyRunningIDOLJobs = MessageDB.get("noCurrentlyRunningIDOLJobs", session.getLocale());

        // The header row is opened here and is closed by whichever branch runs next, so both
        // branches must end their text with the closing row tag.
        html.append("<table border='1'><caption><em>" + currentlyRunningIDOLJobs + "</em></caption><tr>");
        // When no jobs are running, a single message cell replaces the three column headings.
        if (indexStats.runningIDOLJobObjectCount.size() > 0) {
            html.append("<th>" + jobID + "</th>");
            html.append("<th>" + objectCount + "</th>");
            html.append("<th>" + indexingOrDeleteJob + "</th></tr>");
            // Rows follow the iteration order of the map's key set. The job name is used as the
            // key into both the count map and the set of index jobs.
            for (String threadName : indexStats.runningIDOLJobObjectCount.keySet()) {
                html.append("<tr><td>");
                html.append(threadName);
                html.append("</td><td>");
                html.append((Object) indexStats.runningIDOLJobObjectCount.get(threadName));
                html.append("</td><td>");
                // Any running job whose name is not in the start-index set is labelled a delete
                // job. There is no third category.
                html.append(indexStats.runningIDOLJobStartIndexJobs.contains(threadName) ? indexJob : deleteJob);
                html.append("</td></tr>");
            }
        } else
            html.append("<td>" + noCurrentlyRunningIDOLJobs + "</td></tr>");

        html.append("</table>");


        html.append("<BR><BR>");


        // messages

        String historyOfIDOLJobs = MessageDB.get("historyOfIDOLJobs", session.getLocale());

        String numberOfIDOLJobsStarted = MessageDB.get("numberOfIDOLJobsStarted", session.getLocale());

        String numberOfObjectsInAllIDOLJobs = MessageDB.get("numberOfObjectsInAllIDOLJobs", session.getLocale());

        String numberOfIDOLJobsEnded = MessageDB.get("numberOfIDOLJobsEnded", session.getLocale());

        String numberOfOjbectInAllEndedJobs = MessageDB.get("numberOfOjbectInAllEndedJobs", session.getLocale());

        String timeSpendInAllEndedJobs = MessageDB.get("timeSpendInAllEndedJobs", session.getLocale());

        String idolJobObjectsPerSecond = MessageDB.get("idolJobObjectsPerSecond", session.getLocale());

        html.append("<table border='1'><caption><em>" + historyOfIDOLJobs + "</em></caption>");
        html.append("<tr><td>" + numberOfIDOLJobsStarted + "</td><td>");
        html.append(indexStats.totalNumberOfIDOLJobsStarted);
        html.append("</td></tr><tr><td>" + numberOfObjectsInAllIDOLJobs + "</td><td>");
        html.append(indexStats.totalNumberOfObjectsInAllIDOLJobsStarted);
        html.append("</td></tr><tr><td>" + numberOfIDOLJobsEnded + "</td><td>");
        html.append(indexStats.totalNumberOfIDOLJobsEnded);
        html.append("</td></tr><tr><td>" + numberOfOjbectInAllEndedJobs + "</td><td>");
        html.append(indexStats.totalNumberOfObjectsInAllIDOLJobsEnded);
        html.append("</td></tr><tr><td>" + timeSpendInAllEndedJobs + "</td><td>");
        html.append(indexStats.totalIDOLJobTimeInJobs);
        html.append(" / ");
        // The same time value is shown twice, first raw and then divided by 1000. For example,
        // 7500 is shown as "7500 / 7" if the field is integral, or "7500 / 7.5" if it is floating
        // point.
        html.append(indexStats.totalIDOLJobTimeInJobs / 1000);
        html.append("</td></tr><tr><td>" + idolJobObjectsPerSecond + "</td><td>");

        // This is computed before the zero check on purpose. Floating-point division by zero
        // yields Infinity or NaN rather than throwing, and the line below substitutes 0 in that
        // case. For example, 300 objects over 6000 gives 6.0 seconds, which is 50.0 objects per
        // second.
        double objectsPerSecond = (new Double(indexStats.totalNumberOfObjectsInAllIDOLJobsEnded)) /
                (new Double(indexStats.totalIDOLJobTimeInJobs) / 1000.0);

        html.append(indexStats.totalIDOLJobTimeInJobs == 0 ? 0 : objectsPerSecond);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String averageEventBlockProcessingTimes = MessageDB.get("averageEventBlockProcessingTimes", session.getLocale());

        String averageEventBlockProcessingTimesPerEvent = MessageDB.get("averageEventBlockProcessingTimesPerEvent", session.getLocale());

        String totalEventCountOverall = MessageDB.get("totalEventCountOverall", session.getLocale());

        String averageBlockProcessingTimePerHandle = MessageDB.get("averageBlockProcessingTimePerHandle", session.getLocale());

        String totalIDOLHandleCountOverall = MessageDB.get("totalIDOLHandleCountOverall", session.getLocale());

        String averageEventBlockProcessingTimeMostRecent = MessageDB.get("averageEventBlockProcessingTimeMostRecent", session.getLocale());

        String mostRecentEventCount = MessageDB.get("mostRecentEventCount", session.getLocale());

        String averageEventProcessingPerHandleMostRecent = MessageDB.get("averageEventProcessingPerHandleMostRecent", session.getLocale());

        String mostRecentHandleCount = MessageDB.get("mostRecentHandleCount", session.getLocale());

        html.append("<table border='1'><caption><em>" + averageEventBlockProcessingTimes + "</em></caption>");
        html.append("<tr><td>" + averageEventBlockProcessingTimesPerEvent + "</td><td>");
        // The per-event and per-handle averages divide the same block time by different counts, so
        // each needs its own zero check.
        html.append(indexStats.blockProcessingEventCountTotal == 0 ? 0 : indexStats.blockProcessingTimeTotal / indexStats.blockProcessingEventCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalEventCountOverall + "</td><td>");
        html.append(indexStats.blockProcessingEventCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageBlockProcessingTimePerHandle + "</td><td>");
        html.append(indexStats.blockProcessingTimeTotalHandleCount == 0 ? 0 : indexStats.blockProcessingTimeTotal / indexStats.blockProcessingTimeTotalHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalIDOLHandleCountOverall + "</td><td>");
        html.append(indexStats.blockProcessingTimeTotalHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageEventBlockProcessingTimeMostRecent + "</td><td>");
        // The most-recent figures mirror the overall ones, but they use the last counters, which
        // are independent of the totals.
        html.append(indexStats.blockProcessingEventCountLast == 0 ? 0 : indexStats.blockProcessingTimeLast / indexStats.blockProcessingEventCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + mostRecentEventCount + "</td><td>");
        html.append(indexStats.blockProcessingEventCountLast);
        html.append("</td></tr><tr><td>" + averageEventProcessingPerHandleMostRecent + "</td><td>");
        html.append(indexStats.blockProcessingTimeLastHandleCount == 0 ? 0 :
                indexStats.blockProcessingTimeLast / indexStats.blockProcessingTimeLastHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + mostRecentHandleCount + "</td><td>");
        html.append(indexStats.blockProcessingTimeLastHandleCount);
        html.append("</td></tr>");

        html.append("</table>");

        return html.toString();
    }
    /**
     * Renders ingester totals first, then a block of tables for each socket. Each socket block
     * contains its counters, then its last processing exception and its last create-document
     * exception, or a "none" message in place of each.
     */
    @Override
    public String CIMStats() throws DSException {
        // messages

        String contentIntakeStatistics = MessageDB.get("contentIntakeStatistics", session.getLocale());

        String numberOfAttemptedDocumentCreations = MessageDB.get("numberOfAttemptedDocumentCreations", session.getLocale());

        String numberOfSuccessfulDocumentCreations = MessageDB.get("numberOfSuccessfulDocumentCreations", session.getLocale());

        String averageTimeCreatingDocsInclBlocked = MessageDB.get("averageTimeCreatingDocsInclBlocked", session.getLocale());

        String blockageCount = MessageDB.get("blockageCount", session.getLocale());

        String totalBlockedTime = MessageDB.get("totalBlockedTime", session.getLocale());

        // The server must be a DSServerImpl, or this cast throws ClassCastException.
        DSIngesterStats stats = ((DSServerImpl) session.getDSSession().getServer()).getIngesterStats();

        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + contentIntakeStatistics + "</em></caption>");
        html.append("<tr><td>" + numberOfAttemptedDocumentCreations + "</td><td>");
        html.append(stats.attemptedDocumentCreations);
        html.append("</td></tr><tr><td>" + numberOfSuccessfulDocumentCreations + "</td><td>");
        html.append(stats.successfulDocumentCreations);
        html.append("</td></tr><tr><td>" + averageTimeCreatingDocsInclBlocked + "</td><td>");
        // The average is computed in floating point, so fractional milliseconds are kept. For
        // example, a total of 1000 over 3 attempts shows 333.333…, and zero attempts show 0.
        if (stats.attemptedDocumentCreations != 0) {
            html.append(new Double(stats.totalTimeInCreateDocNotCountingBlocking).doubleValue() /
                    new Double(stats.attemptedDocumentCreations).doubleValue());
        } else {
            html.append(0);
        }
        html.append("</td></tr><tr><td>" + blockageCount + "</td><td>");
        html.append(stats.blockedThreadCount);
        html.append("</td></tr><tr><td>" + totalBlockedTime + "</td><td>");
        html.append(stats.totalTimeSpentBlocked);
        html.append("</td></tr>");
        html.append("</table>");


        // messages

        String socketSpecificStats = MessageDB.get("socketSpecificStats", session.getLocale());

        String numberFilesThisSocketProcessed = MessageDB.get("numberFilesThisSocketProcessed", session.getLocale());

        String numberDocsThisSocketProduced = MessageDB.get("numberDocsThisSocketProduced", session.getLocale());

        String numberSuccessesThisSocket = MessageDB.get("numberSuccessesThisSocket", session.getLocale());

        String numberFailuresThisSocket = MessageDB.get("numberFailuresThisSocket", session.getLocale());

        String numberPrepFailures = MessageDB.get("numberPrepFailures", session.getLocale());

        String totalSocketWaitTime = MessageDB.get("totalSocketWaitTime", session.getLocale());

        String totalSocketProcessingTime = MessageDB.get("totalSocketProcessingTime", session.getLocale());

        String lastSocketProcessingException = MessageDB.get("lastSocketProcessingException", session.getLocale());

        String noSocketProcessingExceptions = MessageDB.get("noSocketProcessingExceptions", session.getLocale());

        String lastSocketCreateDocException = MessageDB.get("lastSocketCreateDocException", session.getLocale());

        String noSocketCreateDocExceptions = MessageDB.get("noSocketCreateDocExceptions", session.getLocale());

        // One block is rendered per socket, in key-set order. With no sockets, only the totals
        // table is returned.
        for (String socketName : stats.socketStats.keySet()) {
            DSSocketStats socketStats = stats.socketStats.get(socketName);

            // Each socket block starts with its own spacing, so the totals table and every block
            // are separated the same way.
            html.append("<BR><BR>");
            html.append("<table border='1'><caption><em>" + socketSpecificStats + " " + socketName + "</em></caption>");
            html.append("<tr><td>" + numberFilesThisSocketProcessed + "</td><td>");
            html.append(socketStats.sourceFilesProcessed);
            html.append("</td></tr><tr><td>" + numberDocsThisSocketProduced + "</td><td>");
            html.append(socketStats.attemptedDocumentsProduced);
            html.append("</td></tr><tr><td>" + numberSuccessesThisSocket + "</td><td>");
            html.append(socketStats.successfulCreations);
            html.append("</td></tr><tr><td>" + numberFailuresThisSocket + "</td><td>");
            html.append(socketStats.failedCreations);
            html.append("</td></tr><tr><td>" + numberPrepFailures + "</td><td>");
            html.append(socketStats.processingFailures);
            html.append("</td></tr><tr><td>" + totalSocketWaitTime + "</td><td>");
            html.append(socketStats.waitTime);
            html.append("</td></tr><tr><td>" + totalSocketProcessingTime + "</td><td>");
            html.append(socketStats.overheadTime);
            html.append("</td></tr></table>");
            // The exception message is printed first, then the full stack trace captured through a
            // StringWriter. The trace text usually repeats the message in its first line.
            if (socketStats.lastOverheadException != null) {
                html.append("<BR>");
                html.append("<table border='1'><caption><em>" + lastSocketProcessingException + " " + socketName + "</em></caption>");
                StringWriter output = new StringWriter();
                socketStats.lastOverheadException.printStackTrace(new PrintWriter(output));
                String lastOverheadException = output.toString();
                html.append("<tr><td>");
                html.append(socketStats.lastOverheadException.getMessage());
                html.append("<BR><BR>");
                html.append(lastOverheadException);
                html.append("</td></tr></table>");
            } else
                html.append("<table border='1'><tr><td>" + noSocketProcessingExceptions + "</td></tr></table>");

            // The create-document exception is handled the same way as the processing exception
            // above, and independently of it, so a socket can show either, both or neither.
            if (socketStats.lastCreateDocumentException != null) {
                html.append("<BR>");
                html.append("<table border='1'><caption><em>" + lastSocketCreateDocException + " " + socketName + "</em></caption>");
                StringWriter output = new StringWriter();
                socketStats.lastCreateDocumentException.printStackTrace(new PrintWriter(output));
                String lastCreateDocumentException = output.toString();
                html.append("<tr><td>");
                html.append(socketStats.lastCreateDocumentException.getMessage());
                html.append("<BR><BR>");
                html.append(lastCreateDocumentException);
                html.append("</td></tr></table>");
            } else
                html.append("<table border='1'><tr><td>" + noSocketCreateDocExceptions + "</td></tr></table>");
        }


        // With no sockets, the result contains only the totals table.
        return html.toString();
    }
    /**
     * Returns an HTML fragment of five tables: the service summary, the per-type subscription
     * counts, the email queue, and the daily and weekly scheduled runs. It connects to the
     * "Subscription" service with index 0 on every call. All labels use the session locale, and
     * all dates use the session's long 24-hour format.
     */
    @Override
    public String subscriptionStats() throws DSException {
        String isActive = "failed";
        String configChangeSinceStart = "failed";
        String listenerConfigChangeSinceStart = "failed";
        String batchesReceived = "failed";
        String batchesCommitted = "failed";
        String delayAvg = "failed";
        String delayMaxes = "failed";
        String delayMins = "failed";
        String procTimeAvg = "failed";
        String procTimeMaxes = "failed";
        String procTimeMins = "failed";
        String lastEventLookup = "failed";
        String processingEvents = "failed";
        String queueActive = "failed";
        String runLoopRunning = "failed";
        String lastException = "failed";
        String lastExceptionTime = "failed";
        String emailImmediateSubsInitiated = "failed";
        String emailImmediateSubsFinished = "failed";
        String contentRuleSubsInitiated = "failed";
        String contentRuleSubsFinished = "failed";
        String contentRuleSubsDisabled = "failed";
        String contentRuleProcTimeAvg = "failed";
        String scriptSubsInitiated = "failed";
        String scriptSubsFinished = "failed";
        String scriptProcTimeAvg = "failed";
        String dailySubsForwarded = "failed";
        String weeklySubsForwarded = "failed";
        String emailJobsInQueue = "failed";
        String emailsBegunProcessing = "failed";
        String emailsSent = "failed";
        String sendFailures = "failed";
        String dailyOn = "failed";
        String dailyLastRan = "failed";
        String dBatchesReceived = "failed";
        String dBatchesCommitted = "failed";
        String dProcTimeAvg = "failed";
        String dProcTimeMaxes = "failed";
        String dProcTimeMins = "failed";
        String dEmailSubsInitiated = "failed";
        String dEmailSubsFinished = "failed";
        String dContentRulesInitiated = "failed";
        String dContentRulesFinished = "failed";
        String weeklyOn = "failed";
        String weeklyLastRan = "failed";
        String wBatchesReceived = "failed";
        String wBatchesCommitted = "failed";
        String wProcTimeAvg = "failed";
        String wProcTimeMaxes = "failed";
        String wProcTimeMins = "failed";
        String wEmailSubsInitiated = "failed";
        String wEmailSubsFinished = "failed";
        String wContentRulesInitiated = "failed";
        String wContentRulesFinished = "failed";
        String statsTime = "failed";
        
        DSSubscriptionSvcOps ops = null;
        DSSubscriptionStats stats = null;
		
        try	{
           ops = (DSSubscriptionSvcOps)DSConnect.
		connect("Subscription",0);
	   stats = ops.getSubscriptionStats();
		}
		catch (RemoteException re)	{
		// Any failure to reach the service or read its stats, including a RemoteException, ends
		// the call with a DSException of code NETWORK_COMMUNICATION_PROBLEM, so no partial table is ever built.
		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot connect to the Subscription service to obtain stats information, given this RMI name: Subscription / 0", re);
		    }
		catch (Exception e)	{
		// This catches every other exception from the lookup, the cast and the stats call, and
		// wraps it with the same code and message as the RMI case, so callers cannot tell the two
		// apart.
		throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot connect to the Subscription service to obtain stats information, given this RMI name: Subscription / 0", e);
		    }
		
        statsTime = new Date().toString();

        // The active, configuration-change and scheduled-task-running rows use these true/false
        // labels. The processing, queue and run-loop rows use the yes/no labels below instead.
        String subscriptionStatsTrue = MessageDB.get("subscriptionStatsTrue", session.getLocale());
        String subscriptionStatsFalse = MessageDB.get("subscriptionStatsFalse", session.getLocale());
        
        isActive = ((stats.isActive()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        configChangeSinceStart = ((stats.configChangeSinceStart()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        listenerConfigChangeSinceStart = ((stats.listenerConfigChangeSinceStart()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        // Counters are written as plain decimal text, so 1234 shows as "1234" with no grouping
        // separator.
        batchesReceived = (new Integer(stats.batchesReceived())).toString();
        batchesCommitted = (new Integer(stats.batchesCommitted())).toString();
        // Averages come from the service as longs and are shown unscaled in whatever unit the
        // service reports.
        delayAvg = (new Long(stats.processingStartDelayAverage())).toString();
        long[] maxDelays = stats.processingStartDelayMax();
        delayMaxes = "";
        // Each value gets a leading space, so [12, 40] becomes " 12 40", and an empty array leaves
        // the cell as an empty string.
        for (int i=0; i<maxDelays.length; i++)
            delayMaxes = delayMaxes + " " + maxDelays[i];
        long[] minDelays = stats.processingStartDelayMin();
        delayMins = "";
        for (int i=0; i<minDelays.length; i++)
            delayMins = delayMins + " " + minDelays[i];
        procTimeAvg = (new Long(stats.eventBatchProcessingAverage())).toString();
        long[] maxProcTime = stats.eventBatchProcessingMax();
        procTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            procTimeMaxes = procTimeMaxes + " " + maxProcTime[i];
        long[] minProcTime = stats.eventBatchProcessingMin();
        procTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            procTimeMins = procTimeMins + " " + minProcTime[i];
        
        // These labels are for the processing, queue and run-loop state rows, so keep them
        // separate from the true/false labels above.
        String subscriptionStatsYes = MessageDB.get("subscriptionStatsYes", session.getLocale());
        String subscriptionStatsNo = MessageDB.get("subscriptionStatsNo", session.getLocale());
        String hasNotRun = MessageDB.get("hasNotRun", session.getLocale());
        // The named pattern is resolved by the session, while the locale comes from the underlying
        // DS session. The two come from different objects, so changing one does not change the
        // other.
        String format = session.getDateTimeStringFormat("date_time_long2_24");
        Locale locale = session.getDSSession().getLocale();
        // A bare "th" session locale is replaced by th_TH before formatting. Every other locale is
        // passed as it is, so all dates in the table share one pattern and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format,locale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : locale);
        
        // With no event lookup yet, the cell is empty rather than a formatted date.
        lastEventLookup = (stats.lastEventLookup()==null) ? "" : dateFormat.format(stats.lastEventLookup());
        processingEvents = ((stats.processingEvents()) ? subscriptionStatsYes : subscriptionStatsNo);
        queueActive = ((stats.queueActive()) ? subscriptionStatsYes : subscriptionStatsNo);
        runLoopRunning = ((stats.runLoopRunning()) ? subscriptionStatsYes : subscriptionStatsNo);
        lastException = "";
        // The full stack trace goes into a single table cell as multi-line text, and an empty
        // string means no exception was recorded.
        if (stats.lastException()!=null) {
            StringWriter output = new StringWriter();
            stats.lastException().printStackTrace(new PrintWriter(output));
            lastException = output.toString();
        }
        // As with the event lookup, a missing exception time shows as an empty cell.
        lastExceptionTime = (stats.lastExceptionTime()==null) ? "" : dateFormat.format(stats.lastExceptionTime());
        contentRuleProcTimeAvg = (new Long(stats.contentRuleProcessingAverage())).toString();
        scriptProcTimeAvg = (new Long(stats.scriptProcessingAverage())).toString();
        emailImmediateSubsInitiated = (new Integer(stats.emailImmediateSubsInitiated())).toString();
        emailImmediateSubsFinished = (new Integer(stats.emailImmediateSubsFinished())).toString();
        scriptSubsInitiated = (new Integer(stats.scriptSubsInitiated())).toString();
        scriptSubsFinished = (new Integer(stats.scriptSubsFinished())).toString();
        contentRuleSubsInitiated = (new Integer(stats.contentRuleSubsInitiated())).toString();
        contentRuleSubsFinished = (new Integer(stats.contentRuleSubsFinished())).toString();
        contentRuleSubsDisabled = (new Integer(stats.contentRuleSubsDisabled())).toString();
        dailySubsForwarded = (new Integer(stats.dailySubsForwarded())).toString();
        weeklySubsForwarded = (new Integer(stats.weeklySubsForwarded())).toString();
        emailJobsInQueue = (new Integer(stats.emailJobsQueued())).toString();
        emailsBegunProcessing = (new Integer(stats.emailsBegunProcessing())).toString();
        emailsSent = (new Integer(stats.emailsSent())).toString();
        sendFailures = (new Integer(stats.sendFailures())).toString();
        
        // Daily figures are read by passing the task name "daily" to the scheduled-stats calls.
        dailyOn = ((stats.scheduledTaskRunning("daily")) ? subscriptionStatsTrue : subscriptionStatsFalse);
        // A daily task that has not run shows the localized hasNotRun text instead of an empty
        // cell, unlike the last event lookup and last exception time rows.
        dailyLastRan = (stats.scheduledLastRan("daily")==null) ? hasNotRun : dateFormat.format(stats.scheduledLastRan("daily"));
        dBatchesReceived = (new Integer(stats.scheduledBatchesReceived("daily"))).toString();
        dBatchesCommitted = (new Integer(stats.scheduledBatchesCommitted("daily"))).toString();
        dProcTimeAvg = (new Long(stats.scheduledEventBatchProcessingAverage("daily"))).toString();
        // This reuses the arrays from the service-wide rows. The service-wide strings were already
        // built above, so overwriting the arrays here does not change them.
        maxProcTime = stats.scheduledEventBatchProcessingMax("daily");
        dProcTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            dProcTimeMaxes = dProcTimeMaxes + " " + maxProcTime[i];
        minProcTime = stats.scheduledEventBatchProcessingMin("daily");
        dProcTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            dProcTimeMins = dProcTimeMins + " " + minProcTime[i];
        dContentRulesInitiated = (new Integer(stats.scheduledContentRulesInitiated("daily"))).toString();
        dContentRulesFinished = (new Integer(stats.scheduledContentRulesFinished("daily"))).toString();
        dEmailSubsInitiated = (new Integer(stats.scheduledEmailSubsInitiated("daily"))).toString();
        dEmailSubsFinished = (new Integer(stats.scheduledEmailSubsFinished("daily"))).toString();
        
        weeklyOn = ((stats.scheduledTaskRunning("weekly")) ? subscriptionStatsTrue : subscriptionStatsFalse);
        weeklyLastRan = (stats.scheduledLastRan("weekly")==null) ? hasNotRun : dateFormat.format(stats.scheduledLastRan("weekly"));
        wBatchesReceived = (new Integer(stats.scheduledBatchesReceived("weekly"))).toString();
        wBatchesCommitted = (new Integer(stats.scheduledBatchesCommitted("weekly"))).toString();
        wProcTimeAvg = (new Long(stats.scheduledEventBatchProcessingAverage("weekly"))).toString();
        // Weekly figures use the same scheduled-stats calls as daily, keyed by "weekly" instead of
        // "daily".
        maxProcTime = stats.scheduledEventBatchProcessingMax("weekly");
        wProcTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            wProcTimeMaxes = wProcTimeMaxes + " " + maxProcTime[i];
        minProcTime = stats.scheduledEventBatchProcessingMin("weekly");
        wProcTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            wProcTimeMins = wProcTimeMins + " " + minProcTime[i];
        wContentRulesInitiated = (new Integer(stats.scheduledContentRulesInitiated("weekly"))).toString();
        wContentRulesFinished = (new Integer(stats.scheduledContentRulesFinished("weekly"))).toString();
        wEmailSubsInitiated = (new Integer(stats.scheduledEmailSubsInitiated("weekly"))).toString();
        wEmailSubsFinished = (new Integer(stats.scheduledEmailSubsFinished("weekly"))).toString();
         
        // Every row label is a MessageDB key looked up in the session locale. Renaming a key here
        // without changing the message store changes the text shown in that row.
        String serviceString = MessageDB.get("subscriptionService", session.getLocale());
        String subscriptionIsActive = MessageDB.get("subscriptionIsActive", session.getLocale());
        String subscriptionConfigChangedSinceStart = MessageDB.get("subscriptionConfigChangedSinceStart", session.getLocale());
        String subscriptioinListenerConfigChanges = MessageDB.get("subscriptioinListenerConfigChanges", session.getLocale());
        String subscriptionEventBatchesReceived = MessageDB.get("subscriptionEventBatchesReceived", session.getLocale());
        String eventBatchesCommitted = MessageDB.get("eventBatchesCommitted", session.getLocale());
        String averageProcessingDelay = MessageDB.get("averageProcessingDelay", session.getLocale());
        String maxProcessingDelays = MessageDB.get("maxProcessingDelays", session.getLocale());
        String minProcessingDelays = MessageDB.get("minProcessingDelays", session.getLocale());
        String avgEventBatchTime = MessageDB.get("avgEventBatchTime", session.getLocale());
        String maxEventBatchTimes = MessageDB.get("maxEventBatchTimes", session.getLocale());
        String minEventBatchTimes = MessageDB.get("minEventBatchTimes", session.getLocale());
        String lastEventLookupLabel = MessageDB.get("lastEventLookupLabel", session.getLocale());
        String processingEventLabel = MessageDB.get("processingEventLabel", session.getLocale());
        String queueActiveLabel= MessageDB.get("queueActiveLabel", session.getLocale());
        String runLoopRunningLabel= MessageDB.get("runLoopRunningLabel", session.getLocale());
        String lastExceptionLabel = MessageDB.get("lastExceptionLabel", session.getLocale());
        String lastExceptionTimeLabel= MessageDB.get("lastExceptionTimeLabel", session.getLocale());
        String eventImmediateInitiated = MessageDB.get("eventImmediateInitiated", session.getLocale());
        String emailImmediateFinished = MessageDB.get("emailImmediateFinished", session.getLocale());
        String contentRulesInitiated = MessageDB.get("contentRulesInitiated", session.getLocale());
        String contentRulesFinished = MessageDB.get("contentRulesFinished", session.getLocale());
        String contentRulesDisabled = MessageDB.get("contentRulesDisabled", session.getLocale());
        String contentRuleAverageTime = MessageDB.get("contentRuleAverageTime", session.getLocale());
        String scriptsInitiated = MessageDB.get("scriptsInitiated", session.getLocale());
        String scriptsFinished = MessageDB.get("scriptsFinished", session.getLocale());
        String scriptAverageTime = MessageDB.get("scriptAverageTime", session.getLocale());
        String dailySubscriptionsForwarded = MessageDB.get("dailySubscriptionsForwarded", session.getLocale());
        String weeklySubscriptionsForwarded = MessageDB.get("weeklySubscriptionsForwarded", session.getLocale());
        String emailStringDiag = MessageDB.get("emailStringDiag", session.getLocale());
        String jobsInEmailQueue = MessageDB.get("jobsInEmailQueue", session.getLocale());
        String emailJobsBegunProcessing = MessageDB.get("emailJobsBegunProcessing", session.getLocale());
        String emailJobsSentToMailService = MessageDB.get("emailJobsSentToMailService", session.getLocale());
        String sendFailuresString = MessageDB.get("sendFailures", session.getLocale());
        String dailyProcessing = MessageDB.get("dailyProcessing", session.getLocale());
        String dailyProcessingRunningNow = MessageDB.get("dailyProcessingRunningNow", session.getLocale());
        String dailyProcessingLastRan = MessageDB.get("dailyProcessingLastRan", session.getLocale());
        String dailyBatchesReceived = MessageDB.get("dailyBatchesReceived", session.getLocale());
        String dailyBatchesCommitted = MessageDB.get("dailyBatchesCommitted", session.getLocale());
        String dailyAverageEventBatchTime = MessageDB.get("dailyAverageEventBatchTime", session.getLocale());
        String dailyMaxEventBatchTimes = MessageDB.get("dailyMaxEventBatchTimes", session.getLocale());
        String dailyMinEventBatchTimes = MessageDB.get("dailyMinEventBatchTimes", session.getLocale());
        String dailyEmailSubsInitiated = MessageDB.get("dailyEmailSubsInitiated", session.getLocale());
        String dailyEmailSubsFinished = MessageDB.get("dailyEmailSubsFinished", session.getLocale());
        String dailyContentRulesInitiated = MessageDB.get("dailyContentRulesInitiated", session.getLocale());
        String dailyContentRulesFinished = MessageDB.get("dailyContentRulesFinished", session.getLocale());
        String weeklyProcessing = MessageDB.get("weeklyProcessing", session.getLocale());
        String weeklyProcessingRunningNow = MessageDB.get("weeklyProcessingRunningNow", session.getLocale());
        String weeklyProcessingLastRan = MessageDB.get("weeklyProcessingLastRan", session.getLocale());
        String weekyBatchesReceived = MessageDB.get("weekyBatchesReceived", session.getLocale());
        String weeklyBatchesCommitted = MessageDB.get("weeklyBatchesCommitted", session.getLocale());
        String weeklyAverageEventBatchTime = MessageDB.get("weeklyAverageEventBatchTime", session.getLocale());
        String weeklyMaxEventBatchTimes = MessageDB.get("weeklyMaxEventBatchTimes", session.getLocale());
        String weeklyMinEventBatchTimes = MessageDB.get("weeklyMinEventBatchTimes", session.getLocale());
        String weeklyEmailBatchesInitiated = MessageDB.get("weeklyEmailBatchesInitiated", session.getLocale());
        String weeklyEventBatchesFinished = MessageDB.get("weeklyEventBatchesFinished", session.getLocale());
        String weeklyContentRulesInitiated = MessageDB.get("weeklyContentRulesInitiated", session.getLocale());
        String weeklyContentRulesFinished = MessageDB.get("weeklyContentRulesFinished", session.getLocale());        
         
        // Each table is border 1 and 664 wide. Only the first data row sets the label column to
        // 375, and later rows follow that column width.
        StringBuffer html = new StringBuffer();
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        // Title rows span both columns, while data rows are always a label cell followed by a
        // value cell.
        html.append("<tr><td colspan='2'><strong>" + serviceString + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + subscriptionIsActive + "</td><td>" + isActive + "</td></tr>");
        html.append("<tr><td>" + subscriptionConfigChangedSinceStart + "</td><td>" + configChangeSinceStart + "</td></tr>");
        html.append("<tr><td>" + subscriptioinListenerConfigChanges + "</td><td>" + listenerConfigChangeSinceStart + "</td></tr>");
        html.append("<tr><td>" + subscriptionEventBatchesReceived + "</td><td>" + batchesReceived + "</td></tr>");
        html.append("<tr><td>" + eventBatchesCommitted + "</td><td>" + batchesCommitted + "</td></tr>");
        html.append("<tr><td>" + averageProcessingDelay + "</td><td>" + delayAvg + "</td></tr>");
        html.append("<tr><td>" + maxProcessingDelays + "</td><td>" + delayMaxes + "</td></tr>");
        html.append("<tr><td>" + minProcessingDelays + "</td><td>" + delayMins + "</td></tr>");
        html.append("<tr><td>" + avgEventBatchTime + "</td><td>" + procTimeAvg + "</td></tr>");
        html.append("<tr><td>" + maxEventBatchTimes + "</td><td>" + procTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + minEventBatchTimes + "</td><td>" + procTimeMins + "</td></tr>");
        html.append("<tr><td>" + lastEventLookupLabel + "</td><td>" + lastEventLookup + "</td></tr>");
        html.append("<tr><td>" + processingEventLabel + "</td><td>" + processingEvents + "</td></tr>");
        html.append("<tr><td>" + queueActiveLabel + "</td><td>" + queueActive + "</td></tr>");
        html.append("<tr><td>" + runLoopRunningLabel + "</td><td>" + runLoopRunning + "</td></tr>");
        html.append("<tr><td>" + lastExceptionLabel + "</td><td>" + lastException + "</td></tr>");
        html.append("<tr><td>" + lastExceptionTimeLabel + "</td><td>" + lastExceptionTime + "</td></tr>");
        html.append("</table>");
      
        // Two line breaks separate each table from the next.
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        // This table has no title row. Its first row sets the label column width directly.
        html.append("<tr><td width='375'>" + eventImmediateInitiated + "</td><td>" + emailImmediateSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + emailImmediateFinished + "</td><td>" + emailImmediateSubsFinished + "</td></tr>");
        html.append("<tr><td>" + contentRulesInitiated + "</td><td>" + contentRuleSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + contentRulesFinished + "</td><td>" + contentRuleSubsFinished + "</td></tr>");
        html.append("<tr><td>" + contentRulesDisabled + "</td><td>" + contentRuleSubsDisabled + "</td></tr>");
        html.append("<tr><td>" + contentRuleAverageTime + "</td><td>" + contentRuleProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + scriptsInitiated + "</td><td>" + scriptSubsInitiated + "</td></tr>");
       
        html.append("<tr><td>" + scriptsFinished  + "</td><td>" + scriptSubsFinished + "</td></tr>");
        html.append("<tr><td>" + scriptAverageTime + "</td><td>" + scriptProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + dailySubscriptionsForwarded + "</td><td>" + dailySubsForwarded + "</td></tr>");
        html.append("<tr><td>" + weeklySubscriptionsForwarded + "</td><td>" + weeklySubsForwarded + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + emailStringDiag + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + jobsInEmailQueue + "</td><td>" + emailJobsInQueue + "</td></tr>");
        html.append("<tr><td>" + emailJobsBegunProcessing + "</td><td>" + emailsBegunProcessing + "</td></tr>");
        html.append("<tr><td>" + emailJobsSentToMailService + "</td><td>" + emailsSent + "</td></tr>");
        html.append("<tr><td>" + sendFailuresString + "</td><td>" + sendFailures + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + dailyProcessing + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + dailyProcessingRunningNow + "</td><td>" + dailyOn + "</td></tr>");
        html.append("<tr><td>" + dailyProcessingLastRan + "</td><td>" + dailyLastRan + "</td></tr>");
        html.append("<tr><td>" + dailyBatchesReceived + "</td><td>" + dBatchesReceived + "</td></tr>");
        html.append("<tr><td>" + dailyBatchesCommitted + "</td><td>" + dBatchesCommitted + "</td></tr>");
        html.append("<tr><td>" + dailyAverageEventBatchTime + "</td><td>" + dProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + dailyMaxEventBatchTimes + "</td><td>" + dProcTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + dailyMinEventBatchTimes + "</td><td>" + dProcTimeMins + "</td></tr>");
        html.append("<tr><td>" + dailyEmailSubsInitiated + "</td><td>" + dEmailSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + dailyEmailSubsFinished + "</td><td>" + dEmailSubsFinished + "</td></tr>");
        html.append("<tr><td>" + dailyContentRulesInitiated + "</td><td>" + dContentRulesInitiated + "</td></tr>");
        html.append("<tr><td>" + dailyContentRulesFinished + "</td><td>" + dContentRulesFinished + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + weeklyProcessing + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + weeklyProcessingRunningNow + "</td><td>" + weeklyOn + "</td></tr>");
        html.append("<tr><td>" + weeklyProcessingLastRan + "</td><td>" + weeklyLastRan + "</td></tr>");
        // The label key keeps its spelling as it stands, because it must match the key in the
        // message store.
        html.append("<tr><td>" + weekyBatchesReceived + "</td><td>" + wBatchesReceived + "</td></tr>");
        html.append("<tr><td>" + weeklyBatchesCommitted + "</td><td>" + wBatchesCommitted + "</td></tr>");
        html.append("<tr><td>" + weeklyAverageEventBatchTime + "</td><td>" + wProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + weeklyMaxEventBatchTimes + "</td><td>" + wProcTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + weeklyMinEventBatchTimes + "</td><td>" + wProcTimeMins + "</td></tr>");
        html.append("<tr><td>" + weeklyEmailBatchesInitiated + "</td><td>" + wEmailSubsInitiated + "</td></tr>");
        // This row pairs the weeklyEventBatchesFinished label with the weekly email subscriptions
        // finished count.
        html.append("<tr><td>" + weeklyEventBatchesFinished+ "</td><td>" + wEmailSubsFinished + "</td></tr>");
        html.append("<tr><td>" + weeklyContentRulesInitiated + "</td><td>" + wContentRulesInitiated + "</td></tr>");
        html.append("<tr><td>" + weeklyContentRulesFinished + "</td><td>" + wContentRulesFinished + "</td></tr>");
        html.append("</table>");

        
        // The result is a fragment of tables only, with no enclosing page elements.
        return html.toString();
    }
    public String contentStoreStats() throws DSException {
		String contentStoreStats = MessageDB.get("contentStoreStats", session.getLocale());
		String contentStoreNumberOfContentFetches = MessageDB.get("contentStoreNumberOfContentFetches", session.getLocale());
		String contentStoreNumberBytesFetched = MessageDB.get("contentStoreNumberBytesFetched", session.getLocale());
		String contentStoreAverageSize = MessageDB.get("contentStoreAverageSize", session.getLocale());
		String contentStoreNumberOfContentSaves = MessageDB.get("contentStoreNumberOfContentSaves", session.getLocale());
		String contentStoreNumerOfBytesSaved = MessageDB.get("contentStoreNumerOfBytesSaved", session.getLocale());
		String contentStoreTotalTimeSpentSavingBytesMS = MessageDB.get("contentStoreTotalTimeSpentSavingBytesMS", session.getLocale());
		String contentStoreAverageBytesPerSecond = MessageDB.get("contentStoreAverageBytesPerSecond", session.getLocale());
		String contentStorePartitions = MessageDB.get("contentStorePartitions", session.getLocale());
		String contentStoreRepoID = MessageDB.get("contentStoreRepoID", session.getLocale());
		String contentStorePath = MessageDB.get("contentStorePath", session.getLocale());
		String contentStoreConfiguredLimit = MessageDB.get("contentStoreConfiguredLimit", session.getLocale());
		String contentStoreRemainingUsableSpace = MessageDB.get("contentStoreRemainingUsableSpace", session.getLocale());
		String contentStoreTotalSpace = MessageDB.get("contentStoreTotalSpace", session.getLocale());
		MessageDB.get("contentStoreAvailableSpace", session.getLocale());
		String contentStorePercentFull = MessageDB.get("contentStorePercentFull", session.getLocale());
		String contentStoreAccessible = MessageDB.get("contentStoreAccessible", session.getLocale());
		String contentStoreBucketUpgradeEnabled = MessageDB.get("contentStoreBucketUpgradeEnabled", session.getLocale());
		String contentStoreBucketUpgradeCompleted = MessageDB.get("contentStoreBucketUpgradeCompleted", session.getLocale());
		String contentStorePartitionUpgradeCompleted = MessageDB.get("contentStorePartitionUpgradeCompleted", session.getLocale());
		String contentStorePartitionUpgradeLastBucket = MessageDB.get("contentStorePartitionUpgradeLastBucket", session.getLocale());
		String contentStoreYes = MessageDB.get("contentStoreYes", session.getLocale());
		String contentStoreNo = MessageDB.get("contentStoreNo", session.getLocale());
		
		// Statistics come from the client implementation class, so the session must be a
		// DSSessionImpl or the cast fails.
		ContentStoreStats contentStats = ((DSSessionImpl)session.getDSSession()).getContentStoreStats();
		boolean showBucketUpgradeStatus = true;
		boolean showPartitionUpgradeDetails = true;
		StringBuffer html = new StringBuffer("<html><body>");
		html.append("<table border='1'> <caption><em>"+contentStoreStats+"</em></caption>");
		html.append("<tr><td>"+contentStoreNumberOfContentFetches+"</td><td>"+contentStats.getNumberOfContentFetches()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumberBytesFetched+"</td><td>"+contentStats.getTotalBytesFetched()+"</td></tr>");
		html.append("<tr><td>"+contentStoreAverageSize+"</td><td>"+contentStats.getAverageFetchedContentSize()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumberOfContentSaves+"</td><td>"+contentStats.getNumberOfContentSaves()+"</td></tr>");
		html.append("<tr><td>"+contentStoreNumerOfBytesSaved+"</td><td>"+contentStats.getNumberOfBytesSaved()+"</td></tr>");
		html.append("<tr><td>"+contentStoreTotalTimeSpentSavingBytesMS+"</td><td>"+contentStats.getTotalTimeSpentSavingBytesMS()+"</td></tr>");
		html.append("<tr><td>"+contentStoreAverageBytesPerSecond+"</td><td>"+contentStats.getAverageBytesPerSecondToStore()+"</td></tr>");
		html.append("<tr><td>"+contentStoreBucketUpgradeEnabled+"</td><td>"+(contentStats.getEnableStorageUpgrade() ? contentStoreYes : contentStoreNo)+"</td></tr>");
		html.append("<tr><td>"+contentStoreBucketUpgradeCompleted+"</td><td>"+(contentStats.getStorageUpgradeFinished() ? contentStoreYes : contentStoreNo)+"</td></tr>");
		html.append("</table>");

		html.append("<table border='1'> <caption><em>"+contentStorePartitions+"</em></caption>");
		html.append("<tr><th>"+contentStoreRepoID+"</th><th>"+contentStorePath+"</th><th>"+contentStoreConfiguredLimit
				+"</th><th>"+contentStoreRemainingUsableSpace+"</th><th>"+contentStoreTotalSpace
				+"</th><th>"+contentStorePercentFull
				+"</th><th>"+contentStoreAccessible
				+"</th><th>"+contentStorePartitionUpgradeCompleted
				+"</th><th>"+contentStorePartitionUpgradeLastBucket
				+"</th></tr>");
		List<ContentStorePartitionInfo> partitionInfo = contentStats.getPartitionInfo();
		for (ContentStorePartitionInfo nextInfo : partitionInfo) {
			html.append("<tr>");
			if (nextInfo.getPartitionGUID() == null) {
				html.append("<td></td>");
			} else {
				// The current partition is marked with a trailing asterisk after its GUID.
				html.append("<td>"+nextInfo.getPartitionGUID()+
						(nextInfo.getPartitionGUID().equals(contentStats.getCurrentParititionGUID()) ? "*" : "")+
						"</td>");
			}
			html.append("<td>"+nextInfo.getPartitionPath()+"</td>");
			html.append("<td>"+nextInfo.getConfiguredLimit()+" "+nextInfo.getConfiguredLimitUnits()+"</td>");
			html.append("<td>"+nextInfo.getUsableSpace());
			html.append("<td>"+nextInfo.getTotalSpace());
			html.append("<td>"+nextInfo.getPercentFull()+"</td>");
			html.append("<td>"+(nextInfo.isPartitionAccessible() ? contentStoreYes : contentStoreNo)+"</td>");
			html.append("<td>"+(nextInfo.getUpgradeFinished() ? contentStoreYes : contentStoreNo)+"</td>");
			// The next upgrade bucket is shown as b plus three zero-padded digits, e.g. 7 becomes
			// b007.
			html.append("<td>"+String.format("b%03d", new Integer(nextInfo.getNextUpgradeBucket()))+"</td>");
			html.append("</tr>");
		}
		html.append("</table></body></html>");
		return html.toString();
    }
    public VDFArrayList imageStoreDisplayProps(Map argmap) throws DSException, DSWebException
    {
    	return imageStoreProps(argmap, 0);
    }
    public boolean class_in_image_store_file(Map<String, ?> argmap) throws DSException, DSWebException
    {
        String page = (String) argmap.get("page");
        String handle = (String) argmap.get("handle");
        String filename = (String) argmap.get("filename");
        DSHandle dshandle = new DSHandle(handle);
        String classname = dshandle.getClassName();
        if (classname == null) {
        	// The class comes from the handle first, then the stored search class, then the
        	// current class, and at last defaults to Document.
        	classname = session.get_value("search_classname", classname());
        }
        if (classname == null) {
        	classname = classname();
        }
        if (classname == null || classname.length() == 0) {
        	classname = "Document";
        }
        FileFactory factory = FileFactory.getInstance();
        Document imageStoreDocument = factory.getXmlDocument(filename, session.getDSSession().getLocale());

        // Page and class names come from the request, so both go through xpathLiteral; plain
        // concatenation would break the expression once a name holds a quote.
        String xpath = "/image_store/pages/page[@name=" + xpathLiteral(page) + "]/classes/class[@name=" + xpathLiteral(classname) + "]";

        Element thisElement;
        XmlUtil util = new XmlUtil();
        thisElement = util.selectSingleNode(imageStoreDocument, xpath);

        // True only when the file lists the class under the given page.
        if (thisElement != null) {
            return true;
        } else {
            return false;
        }
    }
    public VDFArrayList imageStoreViewEditProps(Map argmap) throws DSException, DSWebException
    {
    	return imageStoreProps(argmap, 1);
    }
    /**
     * Builds an XPath string literal for any value. With no single quote the value is wrapped in
     * single quotes; with no double quote it is wrapped in double quotes; with both, it is split
     * on single quotes and rebuilt with concat(), e.g. a'b"c becomes concat('a', "'", 'b"c'). A
     * null value becomes the text "null".
     */
    private static String xpathLiteral(String value) {
        String s = String.valueOf(value);
        if (s.indexOf('\'') < 0) {
            return "'" + s + "'";
        }
        if (s.indexOf('"') < 0) {
            return "\"" + s + "\"";
        }
        StringBuilder sb = new StringBuilder("concat(");
        // The limit of -1 keeps trailing empty pieces, so a value ending in a single quote still
        // gets its last quote back.
        String[] parts = s.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(", \"'\", ");
            }
            sb.append('\'').append(parts[i]).append('\'');
        }
        sb.append(')');
        return sb.toString();
    }
    /**
     * Created lazily in imageStoreProps and kept for the life of this request object.
     */
    private HashMap imageStorePropMap = null;
    /**
     * Reads the properties listed for the page and class in the image store file.
     * Type 1 gives editable property instances of the current object, any other
     * type gives display descriptions. Results are cached by page and class name.
     *
     * @param argmap
     * @return VDFArrayList
     * @throws DSException
     */
    private VDFArrayList imageStoreProps(Map argmap, int type) throws DSException, DSWebException { 
       if (imageStorePropMap == null) imageStorePropMap = new HashMap();
       DSSession dssession = session.getDSSession();
       VDFArrayList props = null;
       String page = (String) argmap.get("page");
       String classname = (String) argmap.get("classname");
       String handle = (String) argmap.get("handle");
       if (classname == null && handle != null) {
      	 DSHandle h = new DSHandle(handle);
      	 classname = h.getClassName();
       }
       if (classname == null) {
      	 classname = session.get_value("search_classname", classname());
       }
       if (classname == null) {
          classname = classname();
       }
       if (classname == null || classname.length() == 0)
          classname = "Document";
       String filename = (String) argmap.get("filename");
       if(filename == null || filename.length() == 0)
          filename = "ImageStore";
       // The cache key is page and class name joined with no separator, so different pairs can
       // collide ("ab"+"c" and "a"+"bc"). The key holds neither type nor filename, so the first
       // call for a pair decides what later calls get, whatever type or file they ask for.
       props = (VDFArrayList) imageStorePropMap.get(page + classname);
       if (props != null) { 
          return props;
       }
       
       props = new VDFArrayList();

       // An external server's session is used only when one is registered under
       // externalServerName; otherwise the local session stays in use.
       if (externalServerName != null) { // use external session
          dssession = (DSSession) externalSessionMap.get(externalServerName);
          if (dssession == null) {
        	 dssession = session.getDSSession();
          }
       }
       DSClass thisClass = dssession.getDSClass(classname);
       if (thisClass == null) {
           throw new DSWebInvalidPropertyException(classname);
       }

       FileFactory factory = FileFactory.getInstance();
       Document imageStoreDocument = factory.getXmlDocument(filename, dssession.getLocale());
       XmlUtil util = new XmlUtil();
       // The file factory can return an error document in place of the image store; its message is
       // turned into a not_found_file error before any property lookup.
       String xpath = "/error/message";
       Element e = util.selectSingleNode(imageStoreDocument, xpath);
       if (e != null) {
          String message = util.getTextContent(e, ".");
          throw new DSWebInfoException ("not_found_file", message);
       }

       // Unlike the test in class_in_image_store_file, this path starts with //, so a pages
       // element anywhere in the document matches.
       xpath = "//pages/page[@name=" + xpathLiteral(page) + "]/classes/class[@name=" + xpathLiteral(classname) + "]/properties/property/@name";
       List propsList = util.selectNodes(imageStoreDocument, xpath);
       Locale locale = dssession.getLocale();
       for (Iterator j = propsList.iterator(); j.hasNext(); ) {
          Object nextObject = j.next();
          if (nextObject instanceof Attribute) {
             Attribute attr = (Attribute)nextObject;
             String value = attr.getValue();
             DSPropDesc propDesc;
             // A failed lookup is treated the same as a missing descriptor, so both end in
             // invalid_property naming the class and property.
             try {
            	 propDesc =  thisClass.getPropDesc(value);
             } catch (DSException ex) {
            	propDesc = null;
             }
             if (propDesc == null) {
               throw new DSWebInfoException ("invalid_property", thisClass.getName(), value);
             }
             // Read-only properties are left out only for the document_editor page; other pages
             // still list them if visible.
             if ("document_editor".equals(page) && propDesc.isReadOnly()){
            	 continue;
             }
             if(!propDesc.isVisible()){
                continue;
             }
             // Type 1 reads values from the current object, so callers with that type need
             // object() set; other types use only the class descriptor.
             if(type == 1) {
                 getISViewEditProp(propDesc, props);
              }else{
                  getISDisplayProp(propDesc, props, locale);
              }
          }
       }
       imageStorePropMap.put(page + classname, props);
       return props;
    }
    private void getISViewEditProp(DSPropDesc propDesc, VDFArrayList props) throws DSException, DSWebException {
    	String prop_name = propDesc.getName();
		Object prop_value = object().dsObject().get(prop_name);
		props.add(VDFPropertyImpl.createInstance(propDesc, prop_value, session));
    }
    private void getISDisplayProp(DSPropDesc propDesc, VDFArrayList props, Locale locale) throws DSException, DSWebException {
    	VDFSimpleObject obj = new VDFSimpleObject();
        String longName = propDesc.getFullName();
        String name = propDesc.getName();
        String label = name;
        try {
           label = propDesc.getPropLabel(locale);
        } catch (DSException e) {
           // error code 27: no label defined, keep the name
           if (e.getErrorCode() != 27) {
             throw e;
           }
        }
        int type = propDesc.getType();
        obj.put("name", name);
        obj.put("long_name", longName);
        obj.put("label", label);
        obj.put("type", type);
        props.add(obj);        
    }
    public boolean canDo(Map argmap) throws DSException, DSWebException
    {
    	String feature = (String)argmap.get("feature");
    	String handle = (String)argmap.get("handle");
    	// Only permissions are checked, so the object is fetched without properties.
    	DSSelectSet sset = DSSelectSet.NO_PROPERTIES;
        boolean canDo = true;
        if(handle != null){
           DSHandle objectHandle = new DSHandle(handle);
           DSObject dsObject = session.getDSObject(objectHandle, sset);
           // The server answers with a string, and only the exact value "yes" counts as allowed.
           canDo = session.getDSSession().canDo(feature,dsObject).equals("yes");
        } else {
           canDo = session.getDSSession().canDo(feature).equals("yes");
        }

        return canDo;
    }
    public String canDoWithReturn(Map argmap) throws DSException, DSWebException
    {
    	String feature = (String)argmap.get("feature");
    	String handle = (String)argmap.get("handle");
    	DSSelectSet sset = DSSelectSet.NO_PROPERTIES;
        String canDo = null;
        if(handle != null){
           DSHandle objectHandle = new DSHandle(handle);
           DSObject dsObject = session.getDSObject(objectHandle, sset);
           canDo = session.getDSSession().canDo(feature,dsObject);
        } else {
           canDo = session.getDSSession().canDo(feature);
        }

        return canDo;
    }
    public boolean canDoSearchClass(Map argmap) throws DSException, DSWebException
    {
    	String classToCheck = (String)argmap.get("class");
    	
    	DSLoginPrincipal loginPrincipal = session.getLoginPrincipal();
		// Users above minimum and anonymous level see class set 3; the rest see set 1.
		DSClass[] classes =
			(!loginPrincipal.isUserLevel("minimum") &&
			 !loginPrincipal.isUserLevel("anonymous")) ?
					session.getDSSession().getDSClasses(3) :
					session.getDSSession().getDSClasses(1);
    	
        for (int i = 0; i < classes.length; i++) {
        	if (classes[i].getName().equals(classToCheck)) {
        		// User and Group are searchable only with registry access, even when the class is
        		// listed.
        		if ("User".equals(classToCheck)) {
        			return directory().has_registry_access();
        		} else if ("Group".equals(classToCheck)) {
        			return directory().has_registry_access();
        		} else {
        			return true;
        		}
        	}
        }
        
        return false;
    }
    public boolean canDoViewEnabled(Map argmap) throws DSException {
        String classToCheck = (String)argmap.get("class");
        DSClass[] enabledClasses = session.getDSSession().getDSClasses(1);
        for (int i = 0; i < enabledClasses.length; i++) {
        	// Compared on the original class name, so a renamed class still matches its base name.
        	if (enabledClasses[i].getOriginalClassName().equals(classToCheck)) {
        		return true;
        	}
        }
        
        return false;
    }
    public String setNoCache() throws DSException, DSWebException
    {
    	session.setNoCache();
    	return "";
    }
    public String paging_value(Map argmap) throws DSException, DSWebException {
        String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String name = (String) argmap.get("name");
        String defaultValue = (String) argmap.get("value");
        String value =  (String)session.getPagingValue(containerHandle, application, name, defaultValue);
        return value;
     }
    public String site_paging_value(Map argmap) throws DSException, DSWebException {
        String application = (String) argmap.get("appl");
        String name = (String) argmap.get("name");
        String defaultValue = (String) argmap.get("value");
        String value =  (String)session.getSiteSpecificPagingValue(application, name, defaultValue);
        return value;
     }
	public void set_paging_value(Map argmap) throws DSException,
			DSWebException {
		String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String name = (String)argmap.get("name");
        String value = (String)argmap.get("value");
        session.setPagingValue(containerHandle, application, name, value);		
	}
	public boolean want_checkbox(Map argmap)
			throws DSWebException, DSException {
		boolean ret = false;
		String application = (String) argmap.get("appl");
        String containerHandle = (String)argmap.get("container");
        String handle = (String)argmap.get("handle");
        ArrayList boxList = (ArrayList) session.getPagingValue(containerHandle, application, "check_boxes", null);
   		// The stored list holds DSHandle objects, so the handle string is wrapped before
   		// contains(); a null handle string goes straight to the DSHandle constructor.
   		if (boxList != null && boxList.contains(new DSHandle(handle))) {
   			ret = true;
   		}
        return ret;
    }
	public String get_bookmark() throws DSWebException, DSException {
    	String bookmark = session.getWebRequest().getBookmark();
		return bookmark;
    }
    public boolean isDSHandle (Map argmap) {
		String handleStr = (String)argmap.get("handle");
		if (handleStr == null) {
			return false;
		}
		try {
			DSHandle handle = new DSHandle(handleStr);
			String className = handle.getClassName();
			DSClass dsclass = session.getDSSession().getDSClass(className);
			if (dsclass == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
    }
    public boolean within_space () {
		try {
			String space = session.getDSSession().getSpace();
			if (space == null) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
    }
    public boolean same_space (Map args) {
		String a = session.getDSSession().getSpace();
		String b = (String)args.get("space");
		// Two nulls count as the same space, meaning both outside any space.
		return  a == null ? b == null : a.equals(b);
    }
    public String space_name () {
		String a = session.getDSSession().getSpace();
		// Callers are expected to test within_space first; outside a space this throws.
		if (a == null) throw new java.lang.RuntimeException("Not in space; call :within_space");
		return a;
    }
	public String space_title() throws DSException {
		String a = session.getDSSession().getSpaceTitle();
		if (a == null) a = space_name();
		return a;
	}
	public String space_title_truncated() throws DSException {
		return space_title_truncated(new HashMap());
	}
	public String space_title_truncated( Map argmap) throws DSException {
		String limitStr = (String) argmap.get("limit");
    	if (limitStr == null) {
    		limitStr = "50";
    	}
    	// The limit defaults to 50 and is not range checked; a non-numeric value throws
    	// NumberFormatException.
    	int limit = java.lang.Integer.parseInt(limitStr);
		String a = session.getDSSession().getSpaceTitle();
		if (a == null) a = space_name();
		// Escaping happens before truncation, so the limit counts escaped characters and the cut
		// can fall inside an escape sequence.
		String title = AmberUtility.xss_safe_value(session.getDSSession(), a);
		if (title.length() <= limit) return title;
		// A title 60 characters long with limit 50 becomes its first 50 characters plus "...".
		title = title.substring(0, limit) + "...";
		return title;
	}
	public boolean has_spaces() throws DSException {
		boolean hasSpaces = session.getDSSession().getServer().hasSpaces();
		return hasSpaces;
	}
	public String space_handle() throws DSException {
		String spaceName = space_name();
		DSHandle spaceHandle = session.getDSSession().lookupSpace(spaceName);
		return spaceHandle.toString();
	}
	public boolean space_member() throws DSException {
		// lookupSpace returning null is read as the user not being a member of the current space.
		DSHandle spaceHandle = session.getDSSession().lookupSpace(space_name());
		return  spaceHandle != null;
	}
    public String theme_name() throws DSException, DSWebException {
    	// The theme name is worked out once and cached on this object for later calls.
    	if (themeName != null) {
    		return themeName;
    	}
    	// User theme.
    	themeName = user_obj().theme_name();
    	// An empty user theme means none is set, so the space theme is tried next.
    	if (!"".equals(themeName)) {
    		return themeName;
    	}
    	// Context theme.(Space)
    	themeName = ThemeFactory.getInstance().getSpaceTheme(session);
    	// With neither user nor space theme, the configured default theme is used.
    	if (themeName == null) {
    		// System theme name.
    		themeName = (String)(config()).get("default_theme_name");
    	}
        return themeName;
    }
    private String themeName = null;
    public String theme_url() throws DSException, DSWebException {
    	String themeContext = "";
        try {
        	 // The name is URL-encoded so it forms one path segment of the theme URL.
        	 themeContext = config().abs_path() + "themes/" + URLEncoder.encode(theme_name(), "UTF-8") + "/";
		} catch (UnsupportedEncodingException ue) {
			// UTF-8 is always supported by the JVM, so this branch cannot be reached.
			throw new RuntimeException ("Can't happen", ue);
		}
        return  themeContext;
    }
    String firstSpaceNameInCut = null;
    public boolean sameSpaceAsCutClipboard(Map argmap) {
		boolean retval = true;
		String space = (String) argmap.get("space");
		if (space == null){
			// A missing space is passed on as a single blank, never as null.
			space = " ";
		}
		return sameSpaceAsCutClipboard(space);
	}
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
