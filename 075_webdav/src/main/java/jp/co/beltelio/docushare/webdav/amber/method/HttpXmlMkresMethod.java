package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.object.WSTemplateUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.MkresMethod;
import jp.co.beltelio.docushare.webdav.method.PropertyUpdateMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.util.URLResolver;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

import org.w3c.dom.Document;

/**
 * This is a Xml specific Mkres method to execute
 * a protocol specific mkres operation.
 * 
 * For Xml protocol, we need to override the common protocol MkresMethod.
 * Workspaces are created from a workspace template; other objects are
 * created under the resolved parent.
 */
public class HttpXmlMkresMethod extends MkresMethod {
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlMkresMethod.";
    
    
    /**
     * Calls super class constructor
     */
    public HttpXmlMkresMethod(WebdavMethodManager manager)
    {
        super(manager);
    }
    
    /**
     * Return the object that the resource is bound to
     *
     */
    @Override
    public DSHandle getHandle() {
    	final String LOG_HEADER = LOG_CLASS_NAME + "getHandle: ";
    	DSHandle handle = null;
    	
    	try {
    		if (resource != null) {
    			// getInnerObject may throw or return null; either way the catch below turns this
    			// into a null handle.
    			handle = resource.getInnerObject().getHandle();
    		}
    	}
    	catch (Exception e) {
    		// Ignored; null is returned.
    	}
    	
    	return handle;
    }
    
    /**
     * Executes the MKRES method
     */
    @Override
    public Document execute() 
        throws DSAuthorizationException, DSWebdavException, DSException 
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
        long startExecute = System.currentTimeMillis();

        if (_dscLog.isDebugEnabled()) {
            // pathArray is read without a length check; execute also needs at least two elements,
            // because index 1 holds the class token.
            for (int i=0; i < pathArray.length; i++) {
                _dscLog.debug(LOG_HEADER + "PathArray["+i+"]: "  + pathArray[i]);
            }
        }
        
        // 1. Get the path info from the request
        String pathInfo = WebdavUtils.getPathInfo(request);
        
        // The token is mapped to an internal class name, and an unknown name passes through
        // unchanged, so the null check on the DSClass below is the real validation.
        String newObjectClassName = getClassName(session, pathArray[1]); 
        DSClass newObjectClass = session.getDSClass(newObjectClassName);
        DSObject obj = null;
        
        if(newObjectClass == null) {
            _dscLog.error(LOG_HEADER + "Unsupported object class: " + newObjectClassName);
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "Unsupported object class");
        }
        
        // The "type" URL-encoded operational directive defines the type of workspace to
        // create ("TeamProjectWS" or "DocumentStoreWS"). The "addtofavorites" and "makeroot"
        // operational directives take a 1 to enable the option.
        if(newObjectClass.getOriginalClassName().equals("Workspace")) {
        	// With no "type" directive, a document store workspace is created.
        	String type = "DocumentStoreWS";
        	boolean addToFavorites = false;
        	boolean makeRoot = false;
    		Map directives = WebdavUtils.getOperationalDirectives(request);
    		if(directives.containsKey("type")) {
    			type = (String)directives.get("type");
    		}
    		if(directives.containsKey("addtofavorites")) {
    			String s = (String)directives.get("addtofavorites");
    			// Only the exact string "1" turns the option on; "true", "yes" and an empty value
    			// all leave it off.
    			if("1".equals(s)) {
    				addToFavorites = true;
    			}
    		}
    		if (directives.containsKey("makeroot")) {
    			String s = (String)directives.get("makeroot");
    			if("1".equals(s)) {
    				makeRoot = true;
    			}
    		}
    		
    		// Workspaces skip the prototype and ACL handling below and are built from a template.
    		obj = createWorkspace(pathInfo, newObjectClass, type, addToFavorites, makeRoot);
    	} else {
    		// Resolve the path to the parent object
    		URLResolver resolver = methodManager.getResolver();
    		// Unlike MKCOL, a missing parent here is reported as 400, not 409.
    		DSObject parent = resolver.resolve(session, pathInfo);
    		    		
    		// Report error if the parent object can't be found
    		if (parent == null) {
    			_dscLog.debug(LOG_HEADER + "ERROR: unable to resolve the parent");
    			throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
    					"Unable to resolve parent object.");
    		}

    		// The link type depends on both the parent and the new class, for example containment
    		// under a collection.
    		String linkType = WebdavUtils.getLinkType(parent, newObjectClass, null);
    		if (_dscLog.isDebugEnabled()){
    			_dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
    		}
    		
    		// Create the prototype and take the DSAclEntry[] from the request, if any.
    		DSProperties prototype = createPrototype(newObjectClass);
    		DSAclEntry[] acl = null;
    		try { 
    			
    			if (_dscLog.isDebugEnabled()) {
    				_dscLog.debug(LOG_HEADER + "Creating object, Class: " + newObjectClass + ", linktype: " + linkType );
    			}
    			
    			Iterator iter = updateElements.iterator();
    			
    			PropertyUpdateMethod.UpdateProperty updateProperty;
    			
    			// Only the "acl" property is taken from updateElements; if several are sent, the
    			// last one wins.
    			while(iter.hasNext()) {
    				
    				updateProperty = (PropertyUpdateMethod.UpdateProperty)iter.next();
    				
    				if ("acl".equals(updateProperty.getPropName())) {
    					
    					if (_dscLog.isDebugEnabled())
    						_dscLog.debug(LOG_HEADER + "ACL data sent in request, getting ACL from request");
    					
    					// A null result falls back to the implied ACL when the object is created.
    					acl = WebdavUtils.getAcl(updateProperty.getElement());
    					
    					if (acl == null) {
    						_dscLog.debug(LOG_HEADER + "Unable to get ACL from request");
    					} else {
    						for (int i = 0; acl != null && i < acl.length; i++)
    							_dscLog.debug(LOG_HEADER + "ACL Principal: " + acl[i].principal);	
    					}
    				} 
    			}
    			
    			if (_dscLog.isDebugEnabled()) {
    				if (acl != null)
    					_dscLog.debug(LOG_HEADER + "Got ACL from requestor. Applying that ACL");
    				else
    					_dscLog.debug(LOG_HEADER + "No ACL from requestor. Using implied ACL");
    			}
    			
    			// A null owner is passed, so ownership is left to createObject and the session.
    			obj = createObject(session, prototype,
    					linkType, parent, null, // owner
    					acl);		
    			
    		} catch (DSInvalidLicenseException e) {
    			// A licence failure becomes 403, and the DSInvalidLicenseException message is
    			// dropped.
    			throw new DSWebdavException(
    					HttpServletResponse.SC_FORBIDDEN,
    					"Invalid license");
    		}
    	}
        
    	// The created object is kept in resource so that getHandle can report it after execute.
    	resource = resourceManager.getResource(obj, pathInfo);

		// Performance measurement
		if (_dscLog.isTraceEnabled()) {
			long elapsedTime = System.currentTimeMillis() - startExecute;
			// Runs that take 0 ms are not logged.
			if (elapsedTime > 0) {
				_dscLog.trace(LOG_HEADER + "Time (ms) to execute MKRES:  [" + newObjectClassName + "] is " + elapsedTime);
			}
		}

		// Nothing was read.
		return null;
	}

    /** 
     * Maps the class token (the second element of the path) to the
     * internal DS class name.
     * <p>
     * <b>Internal DS Class Name :</b> <i>class token</i>
     * <br>
     * <br>URL : URL
     * <br>Calendar : Calendar
     * <br>BulletinBoard : BulletinBoard
     * <br>Event : Event
     * <br>Bulletin : Bulletin
     * <br>MailMessage : MailMessage
	 *
	 * If the token does not match any of the above,  
     * the token itself is returned (assuming it is the 
     * internal class name).
     */
    @Override
    protected String getClassName(DSSession session, String name) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "getClassName: ";
		String className = null;

        // Every listed token maps to the identical name, so in effect this method returns the
        // token unchanged.
        if ("URL".equals(name)) {
            className = "URL";
        }
        else if ("Calendar".equals(name)) {
        	className = "Calendar";
        }
        else if ("BulletinBoard".equals(name)) {
        	className = "BulletinBoard";
        }
        else if ("Event".equals(name)) {
        	className = "Event";
        }
        else if ("Bulletin".equals(name)) {
        	className = "Bulletin";
        }
        else if ("MailMessage".equals(name)) {
        	className = "MailMessage";
        }
        else {
        	if(_dscLog.isDebugEnabled())
        		_dscLog.debug(LOG_HEADER + "Returning " + name + "as classname");
        	className =  name;
        }

        return className;
    }

    /**
     * Creates a Workspace from a workspace template XML file. The file
     * ("wsTemplate_TeamProjectWS.xml" or "wsTemplate_DocumentStoreWS.xml") is chosen
     * based on the value of the "type" operational directive for the request.
     * The workspace is created via WSTemplateUtil and optionally added to the
     * logged-in user's favorites.
     *
     * @param pathInfo the URL encoded string that denotes the parent (to have the new workspace linked in)
     * @param newObjectClass the DSClass type for the object to create
     * @param type the Xml specific workspace type
     * @param addToFavorites whether to add this workspace to favorites
     * @param makeRoot whether the new workspace is created as a root
     * @return the created object
     */
    private DSObject createWorkspace(String pathInfo, DSClass newObjectClass,
    		String type, boolean addToFavorites, boolean makeRoot) throws DSWebdavException, DSException {

        final String LOG_HEADER = LOG_CLASS_NAME + "createWorkspace: ";

    	DSObject obj = null;
    	DSHandle parent = null;
    	DSHandle owner = null;
    	DSHandle group = null;
        DSProperties wsProps = null;
        String filename = null;
    	// The first path element names either the parent or the literal "isorphan", which means
    	// the workspace gets no parent and parent stays null.
    	String parentHandle = pathArray[0];
    	// Check if we are creating a workspace with no parent
    	if(!"isorphan".equals(parentHandle)) {
    		// URL resolve the parent
    		DSObject parentObj = methodManager.getResolver().resolve(session, pathInfo);

    		// Report error if the parent object can't be found
    		if (parentObj == null) {
    			_dscLog.debug(LOG_HEADER + "ERROR: unable to resolve the parent");
    			throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
    					"Unable to resolve parent object.");
    		}
    		parent = parentObj.getHandle();
    	}

    	if("DocumentStoreWS".equals(type)) {
    		filename = "wsTemplate_DocumentStoreWS.xml";
    	} else if("TeamProjectWS".equals(type)) {
    		filename = "wsTemplate_TeamProjectWS.xml";
    	} else {
            _dscLog.error(LOG_HEADER + "Unsupported Workspace Type: " + type);
            // The status code 8 and the 420 below are passed to DSWebdavException as they stand
            // and are not HttpServletResponse constants.
            throw new DSWebdavException(8,
                    "Unsupported Workspace Type");
    	}

    	// Build the workspace prototype properties
        wsProps = createPrototype(newObjectClass);
        
        WSTemplateUtil template = new WSTemplateUtil(session, 
													 session.getLocale(), 
													 session.getDomain());

		try {
			
			if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Creating a workspace from template");
                _dscLog.debug(LOG_HEADER + "Type: " + type);
                _dscLog.debug(LOG_HEADER + "Add to Favorites: " + addToFavorites);
                _dscLog.debug(LOG_HEADER + "Parent Handle: " + parentHandle);
                _dscLog.debug(LOG_HEADER + "Make root: " + makeRoot);
                _dscLog.debug(LOG_HEADER + "Locale: " + session.getLocale());
                _dscLog.debug(LOG_HEADER + "Domain: " + session.getDomain());
			}

		    // owner and group are always null here, so the template utility decides both.
		    DSHandle dsh = template.createWSfromTemplate(parent, 			//  DSHandle ParentWS
		    											 owner, 			//  DSHandle OwnerWS	
		    											 group, 			//  DSHandle UserGroup
		    											 wsProps, 			//  DSProperties WSprototype
		    											 filename, 			//  String XMLFileName
		    											 makeRoot); 		//  boolean MakeRoot

			// Get a new a DSObject for the newly created workspace
			obj = session.makeEmptyObject(dsh);

			// The request was to add the workspace to the favorites folder so lets do that.
			if(addToFavorites) {
				DSUser thisUser = (DSUser)session.makeEmptyObject(session.getLoginPrincipalHandle());
				// If adding to favorites fails after the workspace exists, the workspace is not
				// removed; the error is still reported as a failure.
				thisUser.addDestination("favorite", obj);
			}

		} catch (DSException dse) {
			_dscLog.error(LOG_HEADER + "DSException while creating workspace from template. "
						+ "Error Code: " + dse.errorCode + ", Reason: " + dse.getMessage());
			// DSException is caught before the generic catch, so store errors map to 420 and
			// everything else maps to 500.
			throw new DSWebdavException(420, dse.getMessage());
		} catch (Exception e) {
			_dscLog.error(LOG_HEADER + "Exception while creating workspace from template. "
						+ "Reason: " + e.getMessage());
			throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}

		return obj;
	}
}
