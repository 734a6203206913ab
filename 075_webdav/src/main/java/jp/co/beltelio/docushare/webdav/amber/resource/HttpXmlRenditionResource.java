package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSRendition;

import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resource provider for the DocuShare Rendition object.
 */
public class HttpXmlRenditionResource extends HttpXmlObjectResource {
	
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "HttpXmlRenditionResource.";
	private boolean doLocalPropnamesOnly = false;
		
    /**
     * Construct a new resource.
     *
     * @param object the DocuShare object to wrap
     * @param baseUrl the URL that this resource is mapped to
     * @param manager the resource manager
     * @throws DSException 
     */
    public HttpXmlRenditionResource(DSRendition object, String baseUrl, 
								ResourceManager manager) throws DSException {
    	// The rendition is wrapped in a plain ObjectResource and handed to the copy-style
    	// superclass constructor, then baseUrl and manager are set here again.
    	super(new ObjectResource(object, baseUrl, manager));	// supply root object resource
    	this.baseUrl = baseUrl;
    	this.manager = manager;
    }

    /**
     * Constructor for creating types based on an empty handle
     * 
     * @param object	DSObject used to partially populate the handle portion of the object
     * @param baseUrl	URL of parent resource
     * @param manager	Resource manager which created the parent resource
     * @throws DSException 
     */
    public HttpXmlRenditionResource(DSObject object, String baseUrl, ResourceManager manager) throws DSException {
    	// Dummy variant: the extra true flags mark the inner resource and this wrapper as built
    	// from a placeholder object.
    	super(new ObjectResource(object, baseUrl, manager, true), true, true);
    	this.baseUrl = baseUrl;
    	this.manager = manager;
    	// Dummy renditions advertise no property names; see makePropNames.
    	this.doLocalPropnamesOnly = true;
    }

    
    public String getBaseClassname() {
        return "Rendition";
    }

    
    /**
     * Get a property of the rendition.
     *
     * @param name the element name
     * @param doc the document used to create the element
     * @return the element value
     * @throws DSException 
     * @throws DSAuthorizationException 
     */
    public Element get(String name, Document doc) throws DSAuthorizationException, DSException {
    	final String LOG_HEADER = LOG_CLASS_NAME + "get: ";
    	
        // The inner object is cast to DSRendition before the name is checked, so every get,
        // including standard properties, needs a rendition.
        DSRendition rendition = (DSRendition) getInnerObject();

        if ("rendition_type".equals(name)) {
            Element prop = doc.createElement("rendition_type");
            prop.appendChild(doc.createTextNode(String.valueOf(rendition.getRenditionType())));
            return prop;
        } else if (("parents".equals(name))) {
            Element prop = doc.createElement("parents");
            // "parents" lists two references: the version that owns the rendition, then that
            // version's document.
            prop.appendChild(createDSRef(rendition.getVersion(DSSelectSet.NO_PROPERTIES), doc));  // the version the rendition belongs to
            // and the document of that version
            prop.appendChild(createDSRef(rendition.getVersion(DSSelectSet.NO_PROPERTIES).getDocument(DSSelectSet.NO_PROPERTIES), doc));
            return prop;    	
        }
        return super.get(name, doc);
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
		// Always returns a set, empty for dummy resources or when the superclass gives null.
		if (propNames == null) {
			propNames = new HashSet();
		}
		return propNames;
    }
    
	
}
