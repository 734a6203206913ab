/*
 * Exposes a DocuShare saved query as an XML/HTTP resource and adds handling for its query_string
 * property on top of the generic object resource. The public constructor wraps a real saved query.
 * The protected constructor takes a placeholder object, passes two true flags to the parent and
 * switches makePropNames to return only this class's own names, which here means an empty set.
 * Setting query_string parses the supplied XML through the object's session and replaces the
 * stored query; every other property goes to the parent setter.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSavedQuery;

import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Element;

public class HttpXmlSavedQueryResource extends HttpXmlObjectResource
{

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlSavedQueryResource.";

    /**
     * Set only by the placeholder constructor; when true, makePropNames skips the parent's names
     * and returns an empty set.
     */
    private boolean doLocalPropnamesOnly = false;

    public HttpXmlSavedQueryResource(
        DSSavedQuery innerObject,
        String baseURL,
        ResourceManager manager)
    {
        super( innerObject,
                baseURL,
                manager);
    }

    protected HttpXmlSavedQueryResource(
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
        return "SavedQuery";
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
            propNameSet = new HashSet();
        }

        return propNameSet;
    }



    /**
     * custom setter
     *
     * @param   property    The <CODE>Element</CODE> property to set
     * @return  <CODE>true</CODE> if the property was changed
     * @throws  DSException
     */
    public boolean set(Element property) throws DSException, IllegalArgumentException, DSAuthorizationException {
        String LOG_HEADER = LOG_CLASS_NAME + "set: ";

        // Starts true so that a successful query change reports true; only a DSException from
        // parsing or changing the query turns it false.
        boolean bChanged = true;
        String propertyName = XmlUtils.getElementName(property);

        DSSavedQuery dssavedquery = (DSSavedQuery) webdavResource.getInnerObject();

        if ("query_string".equals(propertyName)) {
            if(_dscLog.isDebugEnabled()){
                _dscLog.debug(LOG_HEADER + "INFO: setting property: " + propertyName);
            }
            // The element's text value is read as query XML, parsed by the saved query's own
            // session, and the parsed query replaces the current one.
            String newQueryStr = XmlUtils.getElementValue(property).getData();
            try {
                dssavedquery.changeQuery(dssavedquery.getSession().parseQueryXML(newQueryStr));
            }
            catch(DSException ex) {
                if(_dscLog.isDebugEnabled()){
                    _dscLog.debug(LOG_HEADER + "ERROR: Failed to change the query. " +
                                    "Reason: " + ex.getMessage() + "[" + ex.errorCode + "]");
                }
                // A failed parse or change is only logged at debug level and reported as unchanged
                // instead of thrown; exceptions of other types still propagate to the caller.
                bChanged = false;

            }
        }
        else {
            bChanged = super.set(property);
        }
        return bChanged;
    }
}
