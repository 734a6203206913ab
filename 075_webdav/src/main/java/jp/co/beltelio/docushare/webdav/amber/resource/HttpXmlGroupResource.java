package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WebDAV resource for a DocuShare group; adds the "children" property, the group's members, on top
 * of the standard object properties.
 */
public class HttpXmlGroupResource extends HttpXmlObjectResource {

    // The resource must wrap a DSGroup for the group-specific members (children) to do anything;
    // it stays null for resources built from a dummy object
    private DSGroup group = null;
    
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlGroupResource.";
    private boolean doLocalPropnamesOnly = false;

    /**
     * Constructor.
     * 
     * @param group the DocuShare group to wrap
     * @param baseUrl the Webdav base URL for the resource
     * @param manager the resource manager which has resolved the URI to this resource
     */
    public HttpXmlGroupResource(DSGroup group, String baseUrl, ResourceManager manager) {
        super(group, baseUrl, manager);
        this.group = group;
    }

    /**
     * Constructor for creating types based on an empty handle.
     * Sets doLocalPropnamesOnly to true.
     * 
     * @param dummyObject			DSObject used to partially populate the handle portion of the object
     * @param baseUrl				URL of parent resource
     * @param manager				Resource manager which created the parent resource
     */
    protected HttpXmlGroupResource(DSObject dummyObject, String baseUrl, 
    						ResourceManager manager) {
    	// The two true flags build the resource from a placeholder object; group stays null, so
    	// children, get("children") and setChildren all bail out early.
    	super(dummyObject, baseUrl, manager, true, true);
    	// With this flag set, makePropNames skips the superclass and returns an empty set.
    	doLocalPropnamesOnly = true;
    }

    public ObjectResourceIterator children(DSSelectSet selectList) throws DSException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "children: ";
        // Dummy-built resources have no group, so callers must handle a null iterator here.
        if (group == null) {
            return null;
        } else {
    		if (_dscLog.isDebugEnabled()) {
	    		_dscLog.debug(LOG_HEADER + "Getting the GROUP member object iterator");
    		} 
            DSObjectIterator members = group.getMembers(selectList);
	        // A null member list is logged and reported as null rather than wrapped in an empty
	        // iterator.
	        if (members == null) {
	    		_dscLog.debug(LOG_HEADER + "ERROR: no GROUP children iterator");
	        	return null;
	        }
            return new ObjectResourceIterator(members, baseUrl, manager);
        }
    }
    
    public String getBaseClassname() {
        return "Group";
    }
    

    /**
     * Get a property of the group.
     *
     * @param name the element name
     * @param propDoc the document used to create the element
     * @return the element value
     * @throws DSAuthorizationException if the user is not authorized to perform this action
     * @throws DSException if any other error occurs
     */
    public Element get(String name, Document propDoc) throws DSAuthorizationException, DSException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "get: ";
    	Element prop = null;

    	// check for DocuShare specific property accesses
        if ("children".equals(name)) {
            if (group == null) {
                return null;
            }

            // The element is created before the member lookup, so an empty or failed lookup still
            // yields an empty "children" element.
            prop = propDoc.createElement(name);
            if (_dscLog.isDebugEnabled()) {
            	_dscLog.debug(LOG_HEADER + "Getting the GROUP members as a property");
            }
            // Only title and username are fetched per member, enough to build the member
            // references.
            DSSelectSet selectList = new DSSelectSet(new String[]{"title", "username"}); 
            DSObjectIterator members = group.getMembers(selectList);
            if (_dscLog.isDebugEnabled()) {
            	if (members != null) {
            		_dscLog.debug(LOG_HEADER + "Group member count: " + members.size());
            	} else {
            		_dscLog.debug(LOG_HEADER + "Group member iterator is null");
            	}
            }
        	// members may be null here; the debug branch above only logs that case and does not
        	// stop the call.
        	appendDSRef(members, prop);
            
            return prop;
        }
        
        // pass to superclass for standard properties
		return super.get(name, propDoc);
    }

    
    /**
     * Make a set of the property names.
     *
     * @return the set
     */
    public Set makePropNames(boolean excludeInstanceProperties) {
		Set propNames = null;
		if (!doLocalPropnamesOnly) {
			propNames = super.makePropNames(excludeInstanceProperties);
		}
		// Covers both the dummy case and a superclass that returns null, so callers never get
		// null.
		if (propNames == null) {
			propNames = new HashSet();
		}
		return propNames;
		
    }
    
    
    /**
     * Set a property of the group.
     *
     * @param prop the element name/value
     * @return true if the property was set
     * @throws DSAuthorizationException if the user is not authorized to perform this action
     * @throws IllegalArgumentException if the property value is invalid
     * @throws DSException if any other error occurs
     */
    public boolean set(Element prop) throws DSException, IllegalArgumentException, DSAuthorizationException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "set: ";
        String propertyName = XmlUtils.getElementName(prop);

        // only accept children as a DocuShare specific property
        if ("children".equals(propertyName)) {
            // "children" is handled here and never reaches the superclass setter.
            return setChildren(prop);
        }
        
        // Pass to superclass for standard properties
        return super.set(prop);
    }
    
    
    /**
     * Replace a Group object's list of child  members, removing and replacing with the
     * given set.
     *
     * @param prop the element containing the list of children to set to 
     * @throws DSAuthorizationException if the user is not authorized to perform this action
     * @throws DSException if any other error occurs
     * @return true if successful, false otherwise
     */
    private final boolean setChildren(Element prop) throws DSAuthorizationException, DSException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "setChildren: ";
        if (group == null) {
            return false;
        }
        
        String[] childRefs = WebdavUtils.parseDSRefList(prop);
        // Each parsed reference becomes a handle; a reference that does not resolve to a
        // DSPrincipal fails the cast here, before any old member is removed.
        DSPrincipal[] children = new DSPrincipal[childRefs.length];
        for (int i = 0; i < childRefs.length; i++) {
        	children[i] = (DSPrincipal)group.getSession().getObject(new DSHandle(childRefs[i]));
        }
        // All current members are removed before any new one is added, so the request replaces the
        // list rather than merging into it; an empty list leaves the group with no members.
        DSObjectIterator members = group.getMembers(DSSelectSet.NO_PROPERTIES);
        List removed = new ArrayList();
        int added = 0;
        try {
        // Delete the old members
        while (members.hasNext()) {
        	boolean match = false;
        	DSHandle handle = members.nextObject().getHandle();
            // Each member is reloaded through the session from its handle and cast to DSPrincipal
            // before removal.
            DSPrincipal object = (DSPrincipal)group.getSession().getObject(handle);
            group.removeMember(object);
            removed.add(object);
        }
       
        //Link the new children
        for (; added < children.length; added++) {
            group.addMember(children[added]);
        }
        } catch (DSException e) {
            // Restore the previous member list before reporting the failure
            for (int i = 0; i < added; i++) {
                group.removeMember(children[i]);
            }
            for (int i = 0; i < removed.size(); i++) {
                group.addMember((DSPrincipal)removed.get(i));
            }
            throw e;
        }
        
        return true;
    }
}
