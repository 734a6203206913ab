/*
 * Exposes a DocuShare workspace as an XML/HTTP resource with two extra properties: memberlength,
 * the number of children, and membershipgroup, references to linked membership groups. The public
 * constructor also loads the WebDAV configuration, whose bulk-data setting decides whether
 * children() draws on preloaded bulk data through WebdavUtils. The placeholder constructor leaves
 * the configuration null, so bulk loading is off for that instance. memberlength uses a per-handle
 * count table stored in the bulk data when bulk handles are set, and it fills that table on first
 * use.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSWorkspace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WorkspaceResource;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpXmlWorkspaceResource extends HttpXmlObjectResource
{

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlWorkspaceResource.";

    /**
     * Null when the placeholder constructor was used or when loading the configuration failed;
     * children() then treats bulk data as disabled.
     */
    private DSWebdavConfig config;

    public HttpXmlWorkspaceResource(
        DSWorkspace innerObject,
        String baseURL,
        ResourceManager manager)
    {
        super( innerObject,
                baseURL,
                manager);
        String LOG_HEADER = LOG_CLASS_NAME + "HttpXmlWorkspaceResource: ";
        try {
            config = DSWebdavConfig.getConfig();
        }
        catch(DSWebdavException dswe) {
            // A configuration failure is only logged at debug level; construction still succeeds,
            // with config left null.
            _dscLog.debug(LOG_HEADER + "ERROR: exception while getting config");
        }
    }

    public HttpXmlWorkspaceResource(
        DSObject dummyObject,
        String baseURL,
        ResourceManager manager)
    {
        // Wraps the placeholder in a WorkspaceResource and passes false, then true, to the parent;
        // no configuration is loaded on this path.
        super(  new WorkspaceResource (dummyObject,
                baseURL,
                manager),
                false,
                true);
    }

    /**
     * Get the children of this resource for the specified select list
     *
     * @param selectList   The select set
     *
     * @return  The iterations; may be <CODE>null</CODE>
     *
     * @throws  DSException
     */

    public ObjectResourceIterator children(DSSelectSet selectList)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children: ";
        return children(selectList, null);
    }

    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope): ";
        ObjectResourceIterator iter = null;
        DSObjectIterator children = null;

        // Class scope applies only to a non-null, non-empty array; null and a zero-length array
        // both give false.
        boolean doClassScope = classScope == null ? false : classScope.length > 0;
        if(_dscLog.isDebugEnabled()) {
            if(doClassScope) {
                _dscLog.debug(LOG_HEADER + "Getting the children of this collection with classScope");
            }
            else {
                _dscLog.debug(LOG_HEADER + "Getting the children of this collection without classScope");
            }
        }

        DSObject obj = ((ObjectResource) webdavResource).getInnerObject();
        DSWorkspace dsws = (DSWorkspace) obj;
        // Children are first fetched straight from the workspace, and the helper below receives
        // this raw iterator together with the bulk flag and scope to produce the returned
        // iterator.
        children = dsws.children(selectList);

        // Defaults to false, so a missing configuration disables bulk loading.
        boolean enableBulkData = false;
        if (config != null)
            enableBulkData = config.getEnableBulkData();

        // use bulk load if available
        iter = WebdavUtils.getChildrenBulkData(
            this,
            obj,
            children,
            null,
            selectList,
            classScope,
            doClassScope,
            enableBulkData,
            this.manager,
            this.getBaseUrl());

        return iter;
    }

    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope, int pageOffset, int pageResults)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope,pageOffset,pageResults): ";
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Warning: Paging has not been implemented for workspace resource. Returning all children.");
        }
        // Paging arguments are dropped, and all children are returned.
        return children(selectList, classScope);
    }

    public String getBaseClassname() {
        return "Workspace";
    }

    public Element get(String propname, Document notUsed)
        throws DSAuthorizationException, DSException
    {
        DSObject obj = ((ObjectResource) webdavResource).getInnerObject();
        Element ele = null;

        if(propname.equals("memberlength")) {
            ele = notUsed.createElement(propname);
            int length = 0;
            HashMap hmBulkData =null;
            // When bulk handles are present, the count comes from the bulk data map; otherwise it
            // is taken from the workspace itself.
            DSHandle[] dshaBulkHandles = this.getBulkHandles();
            if(dshaBulkHandles != null){
                hmBulkData = getBulkData();
                // The memberlength table is computed for the bulk handles on the first request and
                // stored back through setBulkData, so later lookups find the key and skip the
                // computation.
                if(!hmBulkData.containsKey("memberlength")){
                    hmBulkData = processMemberLengthBulkData(dshaBulkHandles,obj);
                    setBulkData(hmBulkData);
                }
                HashMap hmCountItems = (HashMap) hmBulkData.get("memberlength");
                // The table is keyed by object handle and holds Integer counts; the entry for this
                // workspace is unboxed to an int.
                length = ((Integer) hmCountItems.get(obj.getHandle())).intValue();
            }
            else {
                length = ((DSWorkspace) obj).getChildCount();
            }
            ele.appendChild( notUsed.createTextNode(String.valueOf(length)));
        }

        else if(propname.equals("membershipgroup")) {
            ele = notUsed.createElement(propname);
            // Follows the membershipGroup link from this workspace with no properties loaded on
            // the targets and appends one reference per destination; a null iterator leaves the
            // element empty.
            DSObjectIterator iter = obj.getDestinations(
                "membershipGroup",
                0,
                DSSelectSet.NO_PROPERTIES);
            while(iter != null && iter.hasNext()) {
                ele.appendChild(createDSRef(iter.nextObject(), notUsed));
            }
        }

        else
            return super.get(propname, notUsed);

        return ele;
    }



    public boolean isWorkspace() {
        return true;
    }

    public Set makePropNames(boolean excludeInstanceProperties)
    {
        // Unlike the sibling resources, this one always starts from the parent's names because it
        // has no local-names-only switch, then adds the two workspace properties.
        Set propNameSet = null;

        // Get superclass to supply propnames
        propNameSet = super.makePropNames(excludeInstanceProperties);

        // Provide set onto which we'll keep adding
        // properties for this current class
        if(propNameSet == null) {
            propNameSet = new HashSet();
        }

        // Add all supported properties
        propNameSet.add("memberlength");
        propNameSet.add("membershipgroup");

        return propNameSet;
    }
}
