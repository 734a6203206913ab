/*
 * Fetches a class-type schema description from the server and converts it into a DSClassSchema
 * under RepositoryModel.FALCON. The caller configures the query through setters, mainly
 * setClassResource and optionally setClassTypeName, and then calls get. get runs submitGet to
 * fetch and parse the XML reply, picks the matching /classes/class node with findTargetNode, and
 * fills the schema with class and base class names, containability, a label, and property schemas.
 * Properties come from the class node first and then from each required mixin, which is looked up
 * elsewhere in the same reply. captureProperties turns property elements into DSPropSchema
 * objects, using dsPropertyTypeFromFalconType for their types. All query settings live in instance
 * fields, so one instance describes one query at a time.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FalconClassTypeQueryShadow {
    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    /**
     * Dotted class resource. It forms the request path, and its last segment also names the base
     * class, e.g. "x.Document" gives "Document".
     */
    private String _classResource = "";
    /**
     * Empty means no specific class type: the URL gets no classType suffix, the first class node
     * in the reply is taken, and the schema is named after the resource.
     */
    private String _classTypeName = "";
    private String _classScope = "";
    private String _shadowpath = "2008/shadow/";

	private String _depth = "0";
	private String _resource = "";
    private DSHandle _latestVersionHandle = null;
    private DSHandle _preferredVersionHandle = null;
    private DSSelectSet _selectSet;

    // Configuration
    private boolean _responseLogging = false;

    /**
     * Base URL used for the request whenever _session is null.
     */
    private String _serverURL;

    private DSSession _session = null;

    public FalconClassTypeQueryShadow(String serverURL) {
        _serverURL = serverURL;
    }
    
	public String getClassScope() {
		return _classScope;
	}

	public String getDepth() {
		return _depth;
	}

	public DSSelectSet getProps() {
        return _selectSet;
    }
    
	public String getResource() {
		return _resource;
	}

	// ----- //

	public void setClassResource( String classResource ) {
		_classResource = classResource;
	}

	public void setClassTypeName( String classTypeName ) {
		_classTypeName = classTypeName;
	}

	public void setClassScope( String classScope ) {
		_classScope = classScope;
	}

	public void setDepth( String depth ) {
		_depth = depth;
	}

	public void setResource( String resource ) {
		_resource = resource;
	}

	public void setProps( DSSelectSet selectSet ) {
        _selectSet = selectSet;
    }

    /**
     * Sets the flag that controls debug dumping of replies.
     */
    public void enableResponseLogging( boolean enable ) {
        _responseLogging = enable;
    }

    public DSClassSchema  get() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        DSClassSchema  dsClassSchema = null;

        // The request and the parse both happen before any XPath work, so server and parse
        // failures surface here as DS exceptions.
        Document responseDoc = submitGet();

        // Configure XPath
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();

        // Find the target class object in response
        try {
            // Class nodes are selected from the document root; an empty result makes
            // findTargetNode throw "Falcon class not found".
            NodeList classNodes = (NodeList) xpath.evaluate("/classes/class", responseDoc.getDocumentElement(), XPathConstants.NODESET);

            Node targetNode = findTargetNode(classNodes, xpath);

            //get the class name needed
            // if the type is specified, it's type must match this name
            String className = _classTypeName.length() > 0 ? _classTypeName : getClassNameFromResource();
            DSClassName dsClassName = DSClassName.create(className);
            if (log.isDebugEnabled()) {
                log.debug("className is " + className);
            }
            if (className.equals("Document")) {
                dsClassName = DSDocument.classname;
            } else if (className.equals("Folder")) {
                dsClassName = DSCollection.classname;
            }
            if (log.isDebugEnabled()) {
                log.debug("setting schema's class name to " + dsClassName);
            }
            //create the class schema now that we know the appropriate class name
            dsClassSchema = DSClassSchema.create(dsClassName, RepositoryModel.FALCON);

            //set the Base Class
            DSClassName dsBaseClassName = DSClassName.create(getClassNameFromResource());
            if (log.isDebugEnabled()) {
                log.debug("baseClassName is " + dsBaseClassName);
            }
            if (dsBaseClassName.equals("Document")) {
                dsBaseClassName = DSDocument.classname;
            } else if (dsBaseClassName.equals("Folder")) {
                dsBaseClassName = DSCollection.classname;
            }
            if (log.isDebugEnabled()) {
                log.debug("setting schema's original class name to " + dsBaseClassName);
            }
            // The original and base class names are set to the same value.
            dsClassSchema.setOriginalClassName(dsBaseClassName);
            dsClassSchema.setBaseClassName(dsBaseClassName);
            // containable only if the Containable mixin is required
            boolean isContainable = false;

            //check to see if the containble mixin is there
            NodeList containableNodes = (NodeList)xpath.evaluate("mixin[@name='com.cymelia.dsbu.avalon.falcon.Containable']", targetNode, XPathConstants.NODESET);
            if (containableNodes.getLength() > 0) {
                String requiredValue = xpath.evaluate("@required", containableNodes.item(0));
                if (requiredValue.equals("true")) {
                    isContainable = true;
                }
            }
            dsClassSchema.setIsContainable(isContainable);

            //since this is a class type, it is instantiable
            dsClassSchema.setIsInstantiable(true);

            //set the label
            dsClassSchema.setLabel(xpath.evaluate( "label", targetNode) );

            // process all class property information
            captureProperties(targetNode, dsClassSchema);

            //process all mixins that are required
            NodeList classMixinNodes = (NodeList)xpath.evaluate("mixin[@required='true']", targetNode, XPathConstants.NODESET);
            // Only mixins marked required="true" add properties; optional mixins listed on the
            // class contribute none. Their properties are appended after the class's own, in
            // document order.
            int classMixinCount = classMixinNodes.getLength();
            for (int i=0; i<classMixinCount; i++) {
                Node classMixinNode = classMixinNodes.item(i);
                String mixinName = xpath.evaluate("@name", classMixinNode);
                // These four mixins are skipped before any lookup, so their definitions need not
                // appear in the reply.
                if (mixinName.equals("com.cymelia.dsbu.avalon.elf.NeedsIndexing") ||
                    mixinName.equals("com.cymelia.dsbu.avalon.falcon.Recyclable") ||
                    mixinName.equals("com.cymelia.dsbu.avalon.falcon.Trash") ||
                    mixinName.equals("com.cymelia.dsbu.avalon.falcon.CanBeBookmarked")) {
                    //these mixins contribute no properties to the schema
                    continue;
                }
                //the mixinName selects the node appropriately from the repsonse doc element
                Node mixinNode = (Node)xpath.evaluate("/classes/mixin[@name='" + mixinName + "']",responseDoc.getDocumentElement(), XPathConstants.NODE);

                //set up all class property information
                captureProperties(mixinNode, dsClassSchema);
            }
        } catch (XPathExpressionException e) {
            // An XPath failure anywhere in the schema walk becomes this single DSException, and no
            // partially filled schema is returned.
            throw (new DSException("Unexpected error parsing schema"));
        }

        return( dsClassSchema );
    }

    /**
     * Walks the class nodes in document order. Without a requested type the first node wins;
     * otherwise the first node whose classType attribute equals the requested name exactly wins.
     * targetNode is reset after each miss, so running past the last node, or an empty list, leaves
     * null and raises "Falcon class not found".
     */
    private Node findTargetNode(NodeList classNodes, XPath xpath) throws XPathExpressionException, DSException {
        Node targetNode = null;
        int classCount = classNodes.getLength();
        for (int i=0; i<classCount; i++) {
            targetNode = classNodes.item(i);

            //return the first one if no type specified in request
            if (_classTypeName.length() == 0) {
                break;
            }

            //find this specific node
            String classTypeName = xpath.evaluate("@classType", targetNode);
            if (classTypeName.equals(_classTypeName)) {
                break;
            }

            //no match, so a miss is reported if the loop ends here
            targetNode = null;
        }
        // check if target wasn't found
        if (targetNode == null) {
            throw (new DSException("Falcon class not found"));
        }

        return targetNode;
    }

    private String getClassNameFromResource() {
        // Returns the text after the last dot, or the whole string when there is no dot: "a.b.C"
        // gives "C", "C" gives "C", and "a.b." gives "".
        int delimiter = _classResource.lastIndexOf('.');
        return (delimiter == -1) ? _classResource : _classResource.substring(delimiter + 1);
    }

    /**
     * Reads only the direct "property" children of the given node and adds one DSPropSchema per
     * child, in document order, to the shared schema. The node may be a class or a mixin.
     */
    private void captureProperties( Node classNode, DSClassSchema dsClassSchema ) throws DSException {
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();

        try {
            NodeList propertyNodes = (NodeList)xpath.evaluate("property", classNode, XPathConstants.NODESET);
            int propertyCount = propertyNodes.getLength();
            for (int i=0; i<propertyCount; i++) {
                Node propertyNode = propertyNodes.item(i);

                //get the appropriate DSPropertyName
                String propertyName = xpath.evaluate("@name", propertyNode);
                if (log.isDebugEnabled()) {
                    log.debug("propertyName: " + propertyName);
                }
                // The property name from the @name attribute is wrapped for RepositoryModel.FALCON
                // before any other field is read.
                DSPropSchema  dsPropSchema  = new DSPropSchema(DSPropertyName.create( propertyName, RepositoryModel.FALCON));

                dsPropSchema.setLabel(xpath.evaluate("label", propertyNode));
                dsPropSchema.setHelp(xpath.evaluate("help", propertyNode));

                // get multiple
                String isMultivalued = xpath.evaluate("capabilities/multiValued", propertyNode);
                // Each capability flag is true only when its element text is exactly "true"; a
                // missing element evaluates to "" and becomes false. The same rule applies to
                // required and searchable below.
                dsPropSchema.setIsMultivalued(isMultivalued.equals("true") ? true : false );

                //get required
                String isRequired = xpath.evaluate("capabilities/required", propertyNode);
                dsPropSchema.setIsRequired(isRequired.equals("true") ? true : false);

                //get searchable
                String isSearchable = xpath.evaluate("capabilities/searchable", propertyNode);
                dsPropSchema.setIsSearchable(isSearchable.equals("true") ? true : false);

                //set type
                String dstype = xpath.evaluate( "type/@dstype", propertyNode);
                // The dstype attribute is converted through dsPropertyTypeFromFalconType, so a
                // missing attribute ("") ends up as UNSUPPORTED.
                dsPropSchema.setType(dsPropertyTypeFromFalconType(dstype));

                //add propschema to the DSClasschema
                dsClassSchema.addPropSchema(dsPropSchema);
            }

        } catch (XPathExpressionException e) {
            // XPath errors while reading properties are reported as a DSException, which get lets
            // propagate unchanged.
            throw (new DSException("Unable to parse CLASSTYPE response"));
        }
    }

    private DSPropertyType dsPropertyTypeFromFalconType(String dstype) {
        // Starts from UNSUPPORTED, so any name not listed below keeps it; "reference" maps to
        // STRING just like "string". For example, "date" gives DATE and "double" gives
        // UNSUPPORTED.
        DSPropertyType dsPropType = DSPropertyType.UNSUPPORTED;
        if (dstype.equals("string")) {
            dsPropType = DSPropertyType.STRING;
        } else if (dstype.equals("date")) {
            dsPropType = DSPropertyType.DATE;
        } else if (dstype.equals("text")) {
            dsPropType = DSPropertyType.TEXT;
        } else if (dstype.equals("reference")) {
            //Falcon use a string type
            dsPropType = DSPropertyType.STRING;
        } else if (dstype.equals("boolean")) {
            dsPropType = DSPropertyType.BOOLEAN;
        } else if (dstype.equals("long")) {
            dsPropType = DSPropertyType.LONG;
        } else if (dstype.equals("integer")) {
            dsPropType = DSPropertyType.INTEGER;
        }
        return dsPropType;
    }

    /**
     Send HTTP get request to get CLASSTYPE representation for _classResource

     @return
            org.w3c.dom.Document that contains the CLASSTYPE representation for _classResource
     @throws
            DSAuthorizationException if the request failed authentication
            DSInvalidLicenseException is the request failed authorization
            DSException if there was some other kind of failure.
     */
    private Document submitGet()
        throws DSAuthorizationException, DSInvalidLicenseException, DSException {

        Document responseDoc;
        Representation entity = null;
        try {
            // A session's server URL takes precedence; otherwise the URL given to the constructor
            // is used.
            String serverURL = (_session == null) ? _serverURL : _session.getServer().getServerURL();
            if(!serverURL.endsWith("/")) {
                serverURL = serverURL + "/";
            }
            String requestURL = serverURL + _shadowpath + "falcon/schema/class/" + _classResource;
            if (_classTypeName.length() > 0) {
                requestURL += "/classType/" + _classTypeName;
            }
            if (log.isDebugEnabled()) {
                log.debug("FalconClassTypeQueryShadow request URL: " + requestURL);
            }
            ClientResource resource = new ClientResource(requestURL);
            entity = resource.get();
        } catch (ResourceException e) {
            Status status = e.getStatus();
            // Same status mapping as the other shadow requests: 401 gives
            // DSAuthorizationException, 403 or 402 gives DSInvalidLicenseException, and anything
            // else gives a numeric DSException.
            if (status == Status.CLIENT_ERROR_UNAUTHORIZED) {
                throw (new DSAuthorizationException(""));
            } else if (status == Status.CLIENT_ERROR_FORBIDDEN || status == Status.CLIENT_ERROR_PAYMENT_REQUIRED) {
                throw (new DSInvalidLicenseException(""));
            } else {
                throw (new DSException(28));
            }
        }

        // Parse the HTTP response back into a DOM document
        try {
            // External entities are disabled before parsing, and any read or parse exception is
            // turned into a single DSException.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource src = new InputSource( new StringReader(entity.getText()) );
			responseDoc = docBuilder.parse(src);
		} catch (Exception e) {
            throw(new DSException("Unable to parse SCHEMA representation"));
        }

        return responseDoc;
    }

    /**
     Logs a DOM Node's contents.

     @param node is an org.w3c.dom.Node to output
     */
    private void logNodeContents(Node node) {
        String xmlString = null;

        // use a stream transform
        TransformerFactory factory = TransformerFactory.newInstance();
        // Serialisation errors are swallowed and leave xmlString null; the indented XML is logged
        // only when debug logging is enabled.
        try {
            Transformer tf = factory.newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(node);
            tf.transform(source, result);
            xmlString = sw.toString();
        } catch (TransformerConfigurationException e) {
        } catch (TransformerException e) {
        }

        // output the xml string
        if (log.isDebugEnabled() && xmlString != null) {
            log.debug(xmlString);
        }
    }
}
