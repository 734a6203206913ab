package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSProperties;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.MkcolMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.util.URLResolver;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * This is a Xml specific Mkcol method to execute
 * a protocol specific mkcol operation.
 * 
 * For Xml protocol, we need to override the common protocol MkcolMethod.
 */
public class HttpXmlMkcolMethod extends MkcolMethod {
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlMkcolMethod.";
    private static boolean _bAppenderAdded = false;
    
    
    /**
     * Calls super class constructor
     */
    public HttpXmlMkcolMethod(WebdavMethodManager manager)
    {
        super(manager);
    }
    
    /**
     * Executes the MKCOL method
     */
    @Override
    public Document execute() 
        throws DSAuthorizationException, DSWebdavException, DSException 
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "executing HttpXml MKCOL");
        }        
        
        // PROCEDURE TO CREATE AN OBJECT IN DOCUSHARE
        // 1. Get the path info from the request.
        // 2. Parse the path info using WebdavUtils.parsePathInfo()
        // 3. Resolve the path to the parent object
        // 4. Get the collection class and validate that it is a collection class.
        // 5. Call executeCommon() to create the collection
                
        // 1. Get the path info from the request
        String pathInfo = WebdavUtils.getPathInfo(request);
        
        // args is used positionally; index 2, when present, names the collection class to create.
        String[] args = WebdavUtils.parsePathInfo(pathInfo);

        // 3. Resolve the path to the parent object
        URLResolver resolver = methodManager.getResolver();
        // If nothing resolves, the result is 409 with no object created, which matches MKCOL's
        // rule for a missing parent.
        DSObject object = resolver.resolve(session, args);

        // Report error if the parent object can't be found
        if (object == null) {
            if (_dscLog.isEnabledFor(DSLevel.ERROR)) {
                _dscLog.error(LOG_HEADER + "Failed to resolve object");
            }
            throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, "Parent does not exists");
        }
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Resolved object from locations, class: " 
                                     + "Object");
        }
        
        // 4. Get the collection class and validate that it is a collection class.
        String collection_classname = "Collection";

        // The optional 3rd argument designates the class.  It must be a subclass
        // of Collection.
        if (args.length > 2) {
            // The class name comes straight from the request path, so it is checked against the
            // schema before it is used.
            collection_classname = args[2];
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Collection class name: " + collection_classname);
            }
        }      

        // Verify that this class exists and is a subclass of Collection
        DSClass ds_collection_class = session.getDSClass(collection_classname);
        
        if (ds_collection_class == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: No such classname: " + collection_classname);
            }
            // An unknown class name fails with 400 here, before executeCommon is reached.
            throw new DSException(HttpServletResponse.SC_BAD_REQUEST,
                                  "specified classname does not exist in schemata");
        }
        // Only classes whose original class name is exactly "Collection" pass, so a derived class
        // is accepted only if it reports Collection as its original.
        if (!ds_collection_class.getOriginalClassName().equals("Collection")) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: Specified class ["
                    + ds_collection_class.getOriginalClassName()
                    + "] is not derived from "
                    + "Collection");
            }
            throw new DSException(HttpServletResponse.SC_BAD_REQUEST, 
                                  "specified classname is not a subclass of Collection");
        }

        // 5. Call executeCommon() to create the collection
        return executeCommon(object, pathInfo, collection_classname);
    }

    /**
     * Helper method to create object
     */
    @Override
    protected DSObject createObject(DSSession session,
                                    DSProperties proto,
                                    String linkType,
                                    DSObject parent,
                                    DSLoginPrincipal principal,
                                    DSAclEntry[] acl)
    throws DSAuthorizationException, DSException, DSInvalidLicenseException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createObject: ";
        
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "creating object (collection) for HttpXml");
        }        
        
        DSHandle handle = null;
        
        // The creating principal and the ACL are passed through unchanged; a null acl is handed to
        // the session as it is.
        handle  = session.createObject(proto, linkType, parent, principal, acl);
        
        if(_dscLog.isDebugEnabled()) {
        	if (handle != null) {
        		_dscLog.debug(LOG_HEADER + "Object created, getting object and returning it");
        	}
        	else {
        		_dscLog.debug(LOG_HEADER + "FAILED to get handle from create object");
        	}
        }
        
        // The object is refetched with all properties so the caller gets a fully populated
        // collection rather than a bare handle.
        return session.getObject(handle, DSSelectSet.ALL_PROPERTIES);
    }
    
    /** 
     * Always returns the Collection class name; the name parameter is ignored.
     */
    @Override
    protected String getClassName(DSSession session, String name) throws DSException {
        // Because this always returns "Collection", the class chosen in execute is given to
        // executeCommon separately, through collection_classname.
        return "Collection";
    }
}
