/*
 * Creates a new DocuShare object under an existing parent in answer to a WebDAV creation request.
 * execute splits the request path into parent segments and a final name, resolves the parent, and
 * asks the subclass which class to create. executeCommon builds a property prototype from the
 * request's updateElements, creates and links the object, and binds the resulting resource so
 * getHandle can report it. createPrototype copies values the class defines into the prototype and
 * sets aside, in _instanceProperties, elements the class lacks but that carry a property type;
 * createObject attaches those afterwards, so createPrototype must run first.
 */
package jp.co.beltelio.docushare.webdav.method;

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
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.util.TitleManager;
import jp.co.beltelio.docushare.webdav.util.URLResolver;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Subclasses supply only getClassName, which receives the last path segment and names the
 * DocuShare class to create.
 */
public abstract class MkresMethod extends PropertyUpdateMethod {

    // MEMBER DATA =============================================================

    private static DSLogger _dscLog    = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    /**
     * Prefix joined with a method name to form each method's LOG_HEADER.
     */
    private static final String LOG_CLASS_NAME = "MkresMethod.";

    /**
     * Update elements with no matching class property but with a property type, collected by
     * createPrototype and read by createObject; it stays null until the first such element is
     * found.
     */
    private ArrayList _instanceProperties;

    // CONSTRUCTOR =============================================================

    protected MkresMethod(WebdavMethodManager manager) {
        super(manager);
        _instanceProperties = null;
        // Status starts as 201 Created; the shown path never changes it, and failures leave by
        // exception instead.
        setStatus(HttpServletResponse.SC_CREATED);
    } // constructor

    // EXECUTE METHOD ==========================================================

    @Override
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

        String pathInfo = WebdavUtils.getPathInfo(request);
        // Splits the path into segments, the last of which is the name of the object to create.
        String[] args = WebdavUtils.parsePathInfo(pathInfo);

        // Lookup the object not including the last item (name of new object to
        // create, i.e., title)
        String[] locations = new String[args.length - 1];
        // Copies every segment but the last, so segments a, b, new give locations a, b for the
        // parent and new for getClassName; this relies on args holding at least one segment.
        System.arraycopy(args, 0, locations, 0, args.length - 1);
        URLResolver resolver = methodManager.getResolver();
        DSObject object = null;

        try {
            // resolve can both throw and return null, and the two cases below treat each as a
            // missing parent.
            object = resolver.resolve(session, locations);
        } catch (DSWebdavException ex) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: Failed to resolve object");
            }

            // A 404 from resolving the parent becomes 409 Conflict, so the client learns that the
            // parent, not the target, is missing; any other error code propagates unchanged.
            if (ex.getErrorCode() == HttpServletResponse.SC_NOT_FOUND) {
                throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, "Parent does not exists");
            } else {
                throw ex;
            }
        }

        // A null result is reported exactly like the not-found case above.
        if (object == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: Failed to resolve object");
            }

            throw new DSWebdavException(HttpServletResponse.SC_CONFLICT, "Parent does not exists");
        }

        // The subclass chooses the class from the new object's name alone, so the same parent can
        // receive different classes depending on that name.
        String className = getClassName(session, args[args.length - 1]);

        // The full path, not just the parent segments, is passed on because executeCommon uses it
        // to bind the resource of the new object.
        return executeCommon(object, pathInfo, className);
    } // execute

    /**
     * Method that holds most of the behavior for execute().
     */
    public Document executeCommon(DSObject parent, String pathInfo, String className)
    throws DSAuthorizationException, DSWebdavException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "executeCommon: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Parent class: " + parent.getDSClass().getName());
        }

        // Turns the subclass's class name into the class whose property descriptors
        // createPrototype checks values against.
        DSClass newObjectClass = session.getDSClass(className);

        // The link type depends on both the parent and the new class and decides how the new
        // object is attached to the parent.
        String linkType = WebdavUtils.getLinkType(parent, newObjectClass, null);

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
        }

        // Process elements: find out which ones can be sent along with creating
        // the object via createPrototype
        DSProperties prototype = createPrototype(newObjectClass);

        // createPrototype above must run before this call, because it fills _instanceProperties,
        // which createObject reads.
        DSObject obj = null;

        try {
            // No principal and no ACL entries are given, so these nulls go straight through to
            // DSSession.createObject.
            obj = createObject(session, prototype, linkType, parent, null, null);
        } catch (DSInvalidLicenseException e) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: Invalid license");
            }

            // TODO: should this be considered a login failure? (using 401)
            throw new DSWebdavException(HttpServletResponse.SC_UNAUTHORIZED);
        }

        // Update resource
        resource = resourceManager.getResource(obj, pathInfo);

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "EXITING");
        }

        // TODO: what should be returned for mkdir/mkcol?
        return null;
    } // executeCommon()

    /**
     * Returns the handle of the object bound by executeCommon; before that, or if reading the
     * handle throws anything, the result is null.
     */
    @Override
    public DSHandle getHandle() {
        final String LOG_HEADER = LOG_CLASS_NAME + "getHandle: ";
        DSHandle handle = null;

        try {
            if (resource != null) {
                handle = resource.getInnerObject().getHandle();
            }
        } catch (Exception ex) {
            // nothing
        }

        return handle;
    } // getHandle()

    // HELPERS =================================================================

    /**
     * This confusingly named method is actually creating an instantiated
     * DSProperties prototype (*not* the creating a prototype of the properties,
     * which is what DSClass.createPrototype() does).
     *
     * Create the DSProperties prototype containing the updateElements being sent
     * in with MKCOL or MKRES.
     *
     * Updates are 'implied updates'. If a property is not supplied and it is
     * required, a DSException is thrown. An invalid value also causes a
     * DSException.
     */
    protected DSProperties createPrototype(DSClass dsclass) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createPrototype: ";

        // Create the prototype
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "creating prototype");
        }

        // Starts from the class's default prototype, so properties the request omits keep their
        // defaults.
        DSProperties prototype = dsclass.createPrototype();

        // With no update elements the defaults are returned unchecked, because the
        // required-property checks below only run for elements present in the request.
        if (updateElements == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "No updateElements, returning default prototype");
            }

            return prototype;
        }

        // Iterate through all elements and set into the prototype if possible
        Iterator iter = updateElements.iterator();
        // Each element is handled on its own; the first invalid or missing required value throws
        // and discards the whole prototype.
        if (iter != null) {
            while (iter.hasNext()) {
                PropertyUpdateMethod.UpdateProperty updateProperty = (PropertyUpdateMethod.UpdateProperty)iter.next();

                Element element = updateProperty.getElement();
                String name = XmlUtils.getElementName(element);
                // The DocuShare name is used for lookup and storage, while the raw element name is
                // kept for the acl check and for instance-property names.
                String dsname = WebdavUtils.convertToDsPropname(name);

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Processing " + dsname);
                }

                // A null descriptor means the class has no such property, which the final else
                // branch handles.
                DSPropDesc propdesc = dsclass.getPropDesc(dsname);

                if (propdesc != null) {
                    if (!propdesc.isMultiValued()) {
                        // Single-valued property

                        String sValue = null;
                        Object oValue = null;

                        // First try to get the value via a value element
                        try {
                            // Only the first child is inspected, so whitespace text before a value
                            // element makes the first child a text node and the whole element's
                            // text is read instead.
                            Node n = element.getFirstChild();
                            if ((n != null) && (n.getNodeType() == Node.ELEMENT_NODE)) {
                                sValue = XmlUtils.getElementValue((Element)n).getData();

                                // If this is a menu, and no value was gotten, try the id attribute
                                if ((propdesc.getType() == DSPropTypes.MENU) && ((sValue == null) || (sValue.length() == 0))) {
                                    oValue = XmlUtils.getAttributeValue((Element)n, "id");

                                    if (_dscLog.isDebugEnabled()) {
                                        _dscLog.debug(LOG_HEADER + "Got single menu value from attribute in a <value> element in the <propertyname> element");
                                    }
                                } else {
                                    if (_dscLog.isDebugEnabled()) {
                                        _dscLog.debug(LOG_HEADER + "Got single value from a <value> element in the <propertyname> element");
                                    }
                                }
                            } else {
                                // If no value was gotten via a value element, try via text in the propertyname
                                // element
                                sValue = XmlUtils.getElementValue(element).getData();

                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "Got single value as text in the <propertyname> element");
                                }
                            }
                        } catch (IllegalArgumentException iae) {
                            // treated as no value supplied
                        }

                        // A value counts as supplied when the attribute gave an object or the text
                        // is non-empty, so an element holding only an empty string is treated as
                        // absent.
                        if ((oValue != null) || ((sValue != null) && (sValue.length() != 0))) {
                            if (oValue == null) {
                                // Text is converted to the property's DocuShare type using the
                                // class and property name before validation.
                                oValue = WebdavUtils.convertValueToDs(dsclass, dsname, sValue);
                            }

                            // Validation uses the class's descriptor, so an unconvertible or
                            // out-of-range value fails here with 400 instead of when the object is
                            // created.
                            if (propdesc.isValidValue(oValue)) {
                                prototype.setPropValue(dsname, oValue);
                            } else {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "ERROR: Invalid value for this property");
                                }
                                throw new DSException(HttpServletResponse.SC_BAD_REQUEST,
                                                      "Invalid value for this property");
                            }
                        } else { // no value supplied
                            // Throw an exception if this is a required
                            // property, otherwise skip this property
                            if (propdesc.isRequired()) {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "ERROR: required property [" + dsname + "] had no value");
                                }
                                // A required property sent with no value aborts creation with code
                                // 206 carried in the DSException.
                                throw new DSException(HttpServletResponse.SC_PARTIAL_CONTENT,
                                                      "Value for required property not provided");
                            } else {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "WARNING: No value -- skipping this property: " + dsname);
                                }
                                // Optional properties with no value are left at their prototype
                                // default.
                                continue;
                            }
                        }
                    } else {
                        // Multi-valued property
                        NodeList valueNodes = element.getChildNodes();
                        // Every child node except whitespace-only text counts as one value.
                        ArrayList valueList = new ArrayList();
                        // Each child except whitespace-only text is one value, so a property
                        // holding two value elements separated by line breaks yields two entries.
                        for (int i = 0; i < valueNodes.getLength(); i++) {
                            Node child = valueNodes.item(i);
                            if ((child.getNodeType() == Node.TEXT_NODE) && (child.getNodeValue().trim().length() == 0)) {
                                continue;
                            }
                            valueList.add(child);
                        }
                        int numberOfNodes = valueList.size();

                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Number of nodes: " + numberOfNodes);
                        }

                        if (numberOfNodes > 0) {
                            String[] values = new String[numberOfNodes];
                            for (int i = 0; i < numberOfNodes; i++) {
                                // For an entry such as a value element with text a, its first
                                // child is that text node, and a is the value read.
                                Node valueNode = ((Node)valueList.get(i)).getFirstChild();

                                if (valueNode != null) {
                                    // debugging
                                    switch (valueNode.getNodeType()) {
                                        case Node.ELEMENT_NODE:
                                            _dscLog.debug(LOG_HEADER + "processing node of type ELEMENT");
                                            break;
                                        case Node.TEXT_NODE:
                                            _dscLog.debug(LOG_HEADER + "processing node of type TEXT");
                                            break;
                                        case Node.CDATA_SECTION_NODE:
                                            _dscLog.debug(LOG_HEADER + "processing node of type CDATA");
                                            break;
                                        default:
                                            _dscLog.debug(LOG_HEADER + "processing node of type: " + valueNode.getNodeType());
                                            break;
                                    }


                                    // CDATA sections also pass this test because in DOM they are a
                                    // kind of Text; an element child fails it and rejects the
                                    // whole property with 400.
                                    if (valueNode instanceof Text) {
                                        Text text = (Text)valueNode;
                                        // Multi-valued conversion takes the descriptor rather than
                                        // the class and name, and its result is cast to String for
                                        // the array.
                                        values[i] = (String)WebdavUtils.convertValueToDs(propdesc, text.getData());
                                    } else {
                                        if (_dscLog.isEnabledFor(DSLevel.WARN)) {
                                            _dscLog.warn(LOG_HEADER + "ERROR: Non-text multivalue for: " + dsname);
                                        }
                                        throw new DSException(HttpServletResponse.SC_BAD_REQUEST,
                                                              "Invalid value for this property");
                                    }
                                } else {
                                    // debugging
                                    _dscLog.debug(LOG_HEADER + "No Text node, attempting to get value...");

                                    // An entry with no children supplies its own node value: text
                                    // placed directly in the property gives that text, while an
                                    // empty element gives null under DOM, and null is what gets
                                    // converted.
                                    String value = ((Node)valueList.get(i)).getNodeValue();
                                    _dscLog.debug(LOG_HEADER + "Value: " + value);
                                    values[i] = (String)WebdavUtils.convertValueToDs(propdesc, value);
                                }
                            }

                            // The array is validated as one value, so a single bad entry rejects
                            // every value of the property.
                            if (propdesc.isValidValue(values)) {
                                prototype.setPropValue(dsname, values);
                            } else {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "ERROR: Invalid multivalue for this property");
                                }
                                throw new DSException(HttpServletResponse.SC_BAD_REQUEST,
                                                      "Invalid value for this property");
                            }
                        } else {
                            // Throw an exception if this is a required property, otherwise skip this property
                            if (propdesc.isRequired()) {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "ERROR: required property had no value");
                                }

                                // As in the single-valued case, an empty required multi-valued
                                // property aborts with code 206.
                                throw new DSException(HttpServletResponse.SC_PARTIAL_CONTENT,
                                                      "Value for required property not provided");
                            } else {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER + "WARNING: No value -- skipping this property: " + dsname);
                                }
                                continue;
                            }
                        }
                    }
                } else {
                    // This class does not have this property

                    // Special case for acls: skipped here
                    if ("acl".equals(name)) {
                        // acl elements are never set on the prototype here nor kept as instance
                        // properties.
                        continue;
                    }

                    // Only elements carrying a property type are kept for createObject to add as
                    // instance properties; the rest are dropped without error.
                    if (updateProperty.getPropType() != null) {
                        if (_instanceProperties == null) {
                            // Created lazily, so the list stays null when no instance properties
                            // are requested.
                            _instanceProperties = new ArrayList();
                        }
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Added to instance property list: " + name);
                        }
                        _instanceProperties.add(updateProperty);
                    } else {
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "WARNING: No such property for this class and no instance " +
                                                       "property type provided -- Skipping this property: " + name);
                        }
                        continue;
                    }
                }
            }
        }

        return prototype;
    } // createPrototype()

    /**
     * Convenience wrapper around DSSession.createObject(...) that also adds
     * any collected instance properties and sets the WebDAV title.
     *
     * Returns the created object.
     */
    protected DSObject createObject(DSSession session,
                                    DSProperties proto,
                                    String linkType,
                                    DSObject parent,
                                    DSLoginPrincipal principal,
                                    DSAclEntry[] entries)
    throws DSAuthorizationException,
           DSException,
           DSInvalidLicenseException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createObject: ";

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "CALLED");
        }

        // Creates and links the object in one call and returns only its handle.
        DSHandle handle = session.createObject(proto, linkType, parent, principal, entries);

        // Reloads the new object with only title and webdav_title selected before instance
        // properties and the WebDAV title are applied to it.
        DSObject dsobject = session.getObject(handle, new DSSelectSet(new String[] { "title", "webdav_title" }));

        // Use support for instance properties here
        if (_instanceProperties != null && _instanceProperties.size() > 0) {
            // Collected instance properties are applied only when a config is present and enables
            // them; otherwise they are left unused.
            if (_config != null && _config.getEnableInstanceProperties()) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Adding " + _instanceProperties.size() + " to this object: " + handle.toString());
                }

                boolean isModified = false;
                for (int i = 0; i < _instanceProperties.size(); i++) {
                    PropertyUpdateMethod.UpdateProperty updateProperty = (PropertyUpdateMethod.UpdateProperty)_instanceProperties.get(i);
                    String name = XmlUtils.getElementName(updateProperty.getElement());
                    // Adds each property to the loaded object, and a false result leaves that
                    // property out without stopping the loop.
                    boolean propAdded = createInstanceProperty(updateProperty, dsobject, name, false);
                    if (propAdded) {
                        isModified = true;
                    }

                    if (_dscLog.isDebugEnabled()) {
                        if (propAdded) {
                            _dscLog.debug(LOG_HEADER + "Added instance property. Name: " + name);
                        } else {
                            _dscLog.error(LOG_HEADER + "Failed to add instance property for " + name);
                        }
                    }
                }

                // One save covers every instance property added, and it is skipped when none were
                // added.
                if (isModified) {
                    dsobject.save();
                }
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Instance properties not enabled. No instance properties added.");
                }
            }
        }

        TitleManager manager = new TitleManager(session);
        // The WebDAV title is set last, after any instance-property save, on the same loaded
        // object.
        manager.setWebdavTitle(dsobject, (String)null);

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "EXITING");
        }

        return dsobject;
    } // createObject()

    /**
     * Returns the DocuShare class name of the object to create.
     */
    protected abstract String getClassName(DSSession session, String url) throws DSException;

} // class MkresMethod
