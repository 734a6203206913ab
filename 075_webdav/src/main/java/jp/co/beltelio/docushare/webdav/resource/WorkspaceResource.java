package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSWorkspace;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resource for a DocuShare workspace.
 */
public class WorkspaceResource extends ObjectResource {
	
	/**
	 * Set only by the dummy-object constructor, so inherited property names are skipped for
	 * dummies.
	 */
	private boolean doLocalPropnamesOnly = false;
	
    public WorkspaceResource(DSWorkspace dsobject, String requestUrl, ResourceManager manager) {
        // Children URLs are built by appending names, so the workspace URL must end with a slash.
        super(dsobject, requestUrl, manager);

        // make sure it ends with a slash
        if (url.charAt(url.length() - 1) != '/')
            url = url + '/';
    }

    /**
     * Constructor designated to be used with "dummy" objects.
     * @param dummyObject the dummy object
     * @param requestUrl
     * @param manager
     */
    public WorkspaceResource(DSObject dummyObject, String requestUrl, ResourceManager manager) {
	    // The extra true argument selects the superclass's dummy-object construction path.
	    super(dummyObject, requestUrl, manager, true);
	    doLocalPropnamesOnly = true;
	
	    // make sure it ends with a slash
	    if (url.charAt(url.length() - 1) != '/') {
	        url = url + '/';
	    }
	}
    
    public String getBaseClassname() {
        return "Workspace";
    }

    /** Return the XML representation of the element.
     * @param name the property name
     * @param document the xml document
     * @return the xml representation of the element
     * @exception DSException if an error occurs
     */
   public Element get(String name, Document document)
			throws DSAuthorizationException, DSException {
        // The element is created before dispatching, but is only used for resourcetype; other
        // names are answered by the superclass.
        Element element = document.createElement(name);
        if (RESOURCE_TYPE.equals(name)){
            element.appendChild(document.createElement(COLLECTION));
            return element;
        } else {
            return super.get(name, document);
        }
    }

    /**
     * Returns an iterator over the children of the workspace.
     * @exception DSException  If the children cannot be retrieved.
     */
    public ObjectResourceIterator children(DSSelectSet selectSet) throws DSException {
        // The cast holds for objects passed to the first constructor; a dummy object of another
        // type fails here with ClassCastException.
        DSWorkspace dsws = (DSWorkspace)dsobject;

        DSObjectIterator iterator = dsws.children (selectSet);
        if (iterator == null)
            return null;

        return new ObjectResourceIterator (iterator, url, manager);
    }

    public Set makePropNames(boolean forceUpdate) {
    	Set propNameSet = null;
    	// Dummy objects add no inherited names, so the result is an empty set.
    	if(!doLocalPropnamesOnly) {
    		propNameSet = super.makePropNames(forceUpdate);
    	}
    	// A null result from the superclass is turned into an empty set so callers never get null.
    	if(propNameSet == null) {
    		propNameSet = new HashSet();
    	}
    	
    	//no additional properties here
    	
    	return propNameSet;
    }
}
