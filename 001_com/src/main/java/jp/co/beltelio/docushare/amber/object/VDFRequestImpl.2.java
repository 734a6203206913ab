package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.servlet.http.HttpSession;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.UserGroupComparator;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

    String handle_valid = null;
    DSObject dsobject_valid = null;

    private HashMap cmdArgsMap;
    private DSHandle handle;
    private VDFArrayList rootObjects;

    private VDFRoot vdfRoot;
    private VDFRootOffice vdfRootOffice;

    private String[] argValues = null;

    private boolean temp_login_admin = false;
    private String commandName = "Unknown";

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
        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadObject(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadLinked(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canReadHistory(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canWriteLinked(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canWriteObject(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canSearch(new DSObject[] { junkObject });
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

        DSObject junkObject = session.getDSObject(handle,
            new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, true, false, false, null, null));

        return dssession.canManage(new DSObject[] { junkObject });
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
            permissions = 1;
        } else if (permissionString.equals("writeProperties")) {
            permissions = 2;
        } else if (permissionString.equals("writeContent")) {
            permissions = 16;
        } else if (permissionString.equals("readHistory")) {
            permissions = 64;
        } else if (permissionString.equals("readProperties")) {
            permissions = 4;
        } else if (permissionString.equals("readContent")) {
            permissions = 32;
        } else {
            permissions = 8;
        }
        DSHandle handle = new DSHandle(argHandle.toString());
        // Fetches the object without its properties, since only its permissions are tested.
        DSObject junkObject = session.getDSObject(handle, DSSelectSet.NO_PROPERTIES);
        return junkObject.checkPermissions(permissions);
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

}
