/*
 * Exposes a DocuShare URL object as an XML/HTTP resource that adds no properties of its own. The
 * public constructor wraps a real URL object; the protected one takes a placeholder, passes two
 * true flags to the parent and makes makePropNames return an empty set instead of the parent's
 * names.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSURL;

import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ResourceManager;

public class HttpXmlURLResource extends HttpXmlObjectResource
{

    private boolean doLocalPropnamesOnly = false;

    public HttpXmlURLResource(
        DSURL innerObject,
        String baseURL,
        ResourceManager manager)
    {
        super( innerObject,
                baseURL,
                manager);
    }

    protected HttpXmlURLResource(
        DSObject dummyObject,
        String baseURL,
        ResourceManager manager)
    {
        super(  dummyObject,
                baseURL,
                manager,
                true,
                true);
        doLocalPropnamesOnly = true;
    }

    public String getBaseClassname() {
        return "URL";
    }

    public Set makePropNames(boolean excludeInstanceProperties)
    {
        Set propNameSet = null;

        // Get superclass to supply propnames
        // if this is a instantiated wsr
        if(! doLocalPropnamesOnly) {
            propNameSet = super.makePropNames(excludeInstanceProperties);
        }

        // Provide set onto which we'll keep adding
        // properties for this current class
        if(propNameSet == null) {
            // Reached with a fresh empty set whenever only local names are wanted, since nothing
            // is added for this class.
            propNameSet = new HashSet();
        }

        return propNameSet;
    }
}
