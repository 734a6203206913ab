package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSProperties;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.TitleManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * MKCOL handler: always creates a plain Collection, taking the title from the last path segment
 * when the request gives none.
 */
public class MkcolMethod extends MkresMethod {
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "MkcolMethod.";

    public MkcolMethod(WebdavMethodManager methodmanager) {
	super(methodmanager);
    }
    /*
     * processes the request data invoking DSSession.createObject, with
     * special case handling to set the title (which is derived from the URI,
     * as the 'title' field might not have been set); an existing collection
     * at the target path is returned as is, any other existing object fails
     * with 405
     */
    protected DSObject createObject(DSSession nsession,
				    DSProperties proto,
				    String className,
				    DSObject containerObject,
				    DSLoginPrincipal aclPrincipal,
				    DSAclEntry[] aclEntries) throws 
	DSAuthorizationException, DSException, 
	DSInvalidLicenseException {
    	String LOG_HEADER = LOG_CLASS_NAME + "createObject: ";
    	if (_dscLog.isTraceEnabled()) {
    		_dscLog.trace(LOG_HEADER + "CALLED");
    	}
    
    	// attempt to get the title of the proposed object
    	String protoTitle = (String) proto.getPropValue("title");
    	// attempt to parse title from pathinfo
    	String argTitle = null;
    	String pathInfo = WebdavUtils.getPathInfo(request);
    	String[] pathInfoParts = WebdavUtils.parsePathInfo(pathInfo);
    	if (pathInfoParts != null) {
    		// A single-segment path yields no title, so a top-level name alone does not supply
    		// one.
    		if (pathInfoParts.length > 1) {
    			argTitle = pathInfoParts[pathInfoParts.length -1];
    		}
    	}
		
    	if (protoTitle != null && protoTitle.length() != 0) {
    		if (argTitle != null && argTitle.length() > 0) {
    			if (! argTitle.equals(protoTitle)) {
    		    	if (_dscLog.isDebugEnabled()) {
    		    		_dscLog.debug(LOG_HEADER + "ERROR: Two different titles provided as data");
    		    	}
    				// Both titles present but different, e.g. title "A" with path /x/B, fails with
    				// DSException.INVALID_DATA.
    				throw new DSException(DSException.INVALID_DATA, 
    						"Two different titles provided as data");
    			}
    		}
    	} else {
    		if (argTitle == null || argTitle.length() <= 0) {
    	    	if (_dscLog.isDebugEnabled()) {
    	    		_dscLog.debug(LOG_HEADER + "ERROR: No title property provided");
    	    	}
    			throw new DSException(DSException.INVALID_DATA, 
    					"No title property provided");
    		} else {
    			// sets the title parameter since no title parameter was set
    			proto.setPropValue("title", argTitle);
    		}
    	}
		
    	if (_dscLog.isDebugEnabled()) {
    		_dscLog.debug(LOG_HEADER + "Creating collection with title of " + 
    				(String)proto.getPropValue("title"));
    	}

    	WebdavResource target = null;
    	// A lookup failure is taken to mean nothing exists at the target, so creation goes ahead;
    	// other exception types still propagate.
    	try {
    		target = resourceManager.getResource(nsession, 
          	                                     WebdavUtils.getPathInfo(request),
		                                         resourceManager.getURL(request));
    	} catch (DSWebdavException ex) {
    		// no existing resource at the target path
    	}
    	
    	DSObject dsobject = null;
    	// An existing collection at the path is returned unchanged rather than created again; any
    	// other existing object makes MKCOL fail.
    	if (target != null) {
        	if (!target.isCollection()) {
        		throw new DSWebdavException(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
        				"A non-collection resource already exists at the target");
        	}
        	dsobject = target.getInnerObject();
        	if (_dscLog.isDebugEnabled()) {
        		_dscLog.debug(LOG_HEADER + "collection with title of " + 
        				(String)proto.getPropValue("title") + " already exist: " + dsobject.toString());
        	}
    	} else {
    		DSHandle dsHandle = nsession.createObject(proto, className, containerObject,
    				aclPrincipal, aclEntries);
        	// fetch the new object with its title properties
        	dsobject = nsession.getObject(dsHandle, new DSSelectSet(new String[] {"title","webdav_title"}));
        	if (_dscLog.isDebugEnabled()) {
        		_dscLog.debug(LOG_HEADER + "Object created [" + 
        				dsobject.getHandle().toExternalForm() + "], setting webdav_title");
        	}
           	// The WebDAV title is set only when a config exists and enables WebDAV titles.
           	if (_config != null) {
        		if (_config.getEnableWebdavTitles()) {
    				TitleManager titleManager = new TitleManager(nsession);
    				titleManager.setWebdavTitle(dsobject,null);
        		}
           	}
    	}
    	
    	
    	if (_dscLog.isTraceEnabled()) {
    		_dscLog.trace(LOG_HEADER + "EXITING");
    	}
    	return dsobject;
    }

    protected String getClassName(DSSession nsession,
				  String sourcePath)
	throws DSException {
		// there is no support for custom collection types only Collection
		return "Collection";
    }
}
