package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@SuppressWarnings("nls")
public class DSSchemataPropertyValue extends DSPropertyValue {

    private static final Logger log = LoggerFactory.getLogger(DSSchemataPropertyValue.class);

    private String _propValue = "";
    private String _language;
    private List<DSClassSchema> _collectionClasses;
    private List<DSClassSchema> _documentClasses;
    private List<DSClassSchema> _urlClasses;
    private List<DSClassSchema> _workspaceClasses;

    /**
     * @param propertyName the name of this property
     * @param node the node within the content representing this property
     * @param xpath quick way to access XML from the document base
     * @throws DSException  on DS or XML conversion failures
     */
    public DSSchemataPropertyValue(DSPropertyName propertyName, NodeInfo node, XPath xpath) throws DSException {
        // parse fills all four class lists before cleanUpLegalChildren runs, and that cleanup
        // depends on having every list.
        super(propertyName, DSPropertyType.SCHEMATA);
        parse(node, xpath);
        cleanUpLegalChildren();
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.opencmis.fileshare.DSPropertyValue#appendPropertyValue(org.w3c.dom.Element)
     */
    @Override
    public void appendPropertyValue(Element node) {
        // do nothing
    }

    /**
     * @see com.cymelia.docushare.opencmis.fileshare.DSPropertyValue#count()
     */
    @Override
    public int count() {
        // _propValue starts as "" and nothing in this class reassigns it, so this returns 1.
        return (_propValue == null) ? 0 : 1;
    }

    /**
     * Do needed housekeeping on legal children, so folders can get listings
     */
    private void cleanUpLegalChildren() {
        // for all classes, purge legal children of classes
        // that aren't going to be seen by CMIS
        // this requires first generating a set of all the relevant classes, then
        // comparing the discovered legal children to this set
        HashSet<DSClassName> relevantClasses = new HashSet<DSClassName>();
        for (DSClassSchema collectionSchema : _collectionClasses) {
            relevantClasses.add(collectionSchema.getClassName());
        }
        for (DSClassSchema documentSchema : _documentClasses) {
            relevantClasses.add(documentSchema.getClassName());
        }
        for (DSClassSchema urlSchema : _urlClasses) {
            relevantClasses.add(urlSchema.getClassName());
        }
        for (DSClassSchema workspaceSchema : _workspaceClasses) {
            relevantClasses.add(workspaceSchema.getClassName());
        }

        // for each of the four classes, fetch their legal children, and
        // drop those that aren't in the relevant class set;
        // the list of valid children is built anew every time, then the existing list
        // is discarded and repopulated
        for (DSClassSchema collectionSchema : _collectionClasses) {
            purgeLegalChildren(collectionSchema, relevantClasses);
        }
        for (DSClassSchema documentSchema : _documentClasses) {
            purgeLegalChildren(documentSchema, relevantClasses);
        }
        for (DSClassSchema urlSchema : _urlClasses) {
            purgeLegalChildren(urlSchema, relevantClasses);
        }
        for (DSClassSchema workspaceSchema : _workspaceClasses) {
            purgeLegalChildren(workspaceSchema, relevantClasses);
        }
    }

    /**
     * The kept children are gathered into a separate list before discardAllLegalChildren is
     * called. The filter therefore never reads the schema's list while it is being cleared. Order
     * is preserved and duplicates are kept as they were.
     */
    private void purgeLegalChildren(DSClassSchema classSchema, Set<DSClassName> relevantClasses) {
        List<DSClassName> unpurgedLegalChildren = classSchema.getLegalChildren();
        ArrayList<DSClassName> validLegalChildren = new ArrayList<DSClassName>();
        for (DSClassName legalChildToTest : unpurgedLegalChildren) {
            if (relevantClasses.contains(legalChildToTest)) {
                validLegalChildren.add(legalChildToTest);
            }
        }
        classSchema.discardAllLegalChildren();
        for (DSClassName legalChildToAdd : validLegalChildren) {
            classSchema.addLegalChild(legalChildToAdd);
        }
    }
    
    /**
     * @return DSSchema build from the captured ClassSchemaData
     */
    public DSSchema getDSSchema() {
        // The language is applied to each class schema only when this is called. setLanguage must
        // therefore run first, or every schema gets null. Document classes are added first, then
        // URL, collection and workspace classes.
        DSSchema dsSchema = new DSSchema();
        for (DSClassSchema documentClass : _documentClasses) {
            documentClass.setLanguage(_language);
            dsSchema.addClassSchema(documentClass);
        }
        for (DSClassSchema urlClass : _urlClasses) {
            urlClass.setLanguage(_language);
            dsSchema.addClassSchema(urlClass);
        }
        for (DSClassSchema collectionClass : _collectionClasses) {
            collectionClass.setLanguage(_language);
            dsSchema.addClassSchema(collectionClass);
        }
        for (DSClassSchema workspaceClass : _workspaceClasses) {
            workspaceClass.setLanguage(_language);
            dsSchema.addClassSchema(workspaceClass);
        }
        return dsSchema;
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.opencmis.fileshare.DSPropertyValue#getPropertyValue()
     */
    @Override
    public Object getPropertyValue() {
        return _propValue;
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.opencmis.fileshare.DSPropertyValue#getPropertyValueAsString()
     */
    @Override
    public String getPropertyValueAsString() {
        return _propValue;
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.opencmis.fileshare.DSPropertyValue#getPropertyValues()
     */
    @Override
    public List<Object> getPropertyValues() {
        ArrayList<Object> values = new ArrayList<Object>();
        if (_propValue != null) {
            values.add(_propValue);
        }
        return values;
    }

    public void setLanguage(String language) {
        _language= language;
    }
    /**
     * A generic routine for accessing a list of ClassSchemas from the
     * XML REST response
     * @param xpath DSPropertyValueFactory pre-inited for navigating REST response
     * @param node base node
     * @param originalClassName the class whose schemas are collected
     * @return list of ClassSchemas for the indicated class
     * @throws DSException on XML search or conversion failures
     */
    private List<DSClassSchema> getClassSchemas(XPath xpath, NodeInfo node, DSClassName originalClassName) throws DSException {
        List<NodeInfo> classNodes;
        try {
            // An XPath failure is rethrown as a DSException with a fixed message.
            classNodes = queryClassSchemas(xpath, node, originalClassName);
        } catch (XPathExpressionException e) {
            throw new DSException("exception collecting class schemas");
        }
        ArrayList<DSClassSchema> classSchemas = new ArrayList<DSClassSchema>();
        for(NodeInfo classNode : classNodes) {
            DSClassSchema classSchema = parseClass(xpath, classNode);
            // Each schema records which of the four root classes it was reached from, even when it
            // is a deep subclass.
            classSchema.setOriginalClassName(originalClassName);
            classSchemas.add(classSchema);
        }
        
        
        return classSchemas;
    }

    /**
     * Order matters: version properties are added only to document classes and URL-only properties
     * only to URL classes, so each list must be fetched before its own additions are applied. All
     * four lists must be filled before the constructor runs cleanUpLegalChildren, which reads
     * every one of them.
     */
    private void parse(NodeInfo node, XPath xpath) throws DSException {
        _documentClasses = getClassSchemas(xpath, node, DSDocument.classname);
        addVersionProperties(_documentClasses);
        markReadyForDeclareAsReadOnly(_documentClasses);

        _urlClasses = getClassSchemas(xpath, node, DSURL.classname);
        // handle 'document'
        addDocumentProperties(_urlClasses);

        _collectionClasses = getClassSchemas(xpath, node, DSCollection.classname);
        _workspaceClasses = getClassSchemas(xpath, node, DSWorkspace.classname);
    }
    /**
     * Returns the XML nodes that correspond to  and subclasses of a given class.
     * So, passing in Note as the base class will return information for the Note class,
     * plus any classes based off of it like TaskNote, CommentNote, etc.
     * We first query for the base class, then look for classes based on it.
     * We then repeat this for each one of these.
     * @param xpath navigation device
     * @param node base of XML search
     * @param baseClassName the class to start looking for
     * @return list of XML nodes that match the input class and its subclasses
     * @throws XPathExpressionException on XML search failure
     */
    private ArrayList<NodeInfo> queryClassSchemas(XPath xpath, NodeInfo node, DSClassName baseClassName)
        throws XPathExpressionException
    {
        ArrayList<NodeInfo> resultList = new ArrayList<NodeInfo>();
        String classSchemaXPath = "classschema";
        Stack<DSClassName> classesToQuery = new Stack<DSClassName>();
        // The XML names the document root class "File", so a Document lookup starts from "File".
        // parseClass maps "File" back to DSDocument.classname when it builds each schema.
        if (baseClassName == DSDocument.classname) {
            classesToQuery.push(DSClassName.create("File"));
        } else {
            classesToQuery.push(baseClassName);
        }
        
        // Depth-first walk over the class tree. Each popped name finds the classschema nodes whose
        // base_class equals it, then pushes those classes so their own subclasses are found next.
        // For example, Note finds TaskNote, which then finds any class based on TaskNote.
        while (!classesToQuery.empty()) {
            DSClassName classNameToQuery = classesToQuery.pop();
            // The class name is placed inside single quotes in the predicate, so the name must not
            // itself contain a single quote.
            String evalString = String.format("%s[base_class='%s']", classSchemaXPath, classNameToQuery.toString());
            @SuppressWarnings("unchecked") List<NodeInfo> matchingClasses
                = (List<NodeInfo>)xpath.evaluate(evalString, node, XPathConstants.NODESET);
            
            for (NodeInfo matchingClassNode : matchingClasses) {
                String matchingClassName = xpath.evaluate("@name", matchingClassNode);
                if (log.isDebugEnabled()) {
                    log.debug("matchingClassName: " + matchingClassName);
                }
                // don't query the class itself again
                if (!classNameToQuery.equals(matchingClassName)) {
                    // skip names that don't resolve to a class name
                    DSClassName dsMatchingClass = DSClassName.create(matchingClassName);
                    // A name that DSClassName.create rejects is not explored further. Its node is
                    // still added to the results, so its subclasses are never collected.
                    if (dsMatchingClass != null) {
                        classesToQuery.push(dsMatchingClass);
                    }
                }
                // Nodes are appended in discovery order: all direct subclasses of the popped
                // class, then the subclasses of whichever class was pushed last.
                resultList.add(matchingClassNode);
            }
        }
        return resultList;
    }

    /**
     * @param xpath the handle used for navigation
     * @param classNode the base XML for this class
     * @return DSClassSchema representing this one ClassSchema element
     * @throws DSException on conversion problems
     */
    private DSClassSchema parseClass(XPath xpath, NodeInfo classNode) throws DSException {
        DSClassSchema classSchema = null;
        try {
            String className = xpath.evaluate("@name", classNode);
            // "File" is the XML name of the document root class; it is stored under
            // DSDocument.classname so lookups elsewhere use one name.
            classSchema = DSClassSchema.create(className.equals("File") ? DSDocument.classname
                : DSClassName.create(className), RepositoryModel.DOCUSHARE);
            // An unusable class name aborts the parse of the whole schema set, not just this
            // class.
            if (classSchema == null) {
                throw new DSException("className missing");
            }
            String baseClassName = xpath.evaluate("base_class", classNode);
            classSchema.setBaseClassName(baseClassName.equals("File") ? DSDocument.classname
                : DSClassName.create(baseClassName));
            classSchema.setLabel(xpath.evaluate("label",classNode));
            classSchema.setIsInstantiable((Boolean) xpath.evaluate("isInstantiable", classNode, XPathConstants.BOOLEAN));
            @SuppressWarnings("unchecked") List<NodeInfo> legalChildren = (List<NodeInfo>) xpath.evaluate("legal_children/legal_child", classNode, XPathConstants.NODESET);
            for (NodeInfo legalChildNode : legalChildren) {
                // tolerate empty legal_child elements
                if (legalChildNode != null && legalChildNode.hasChildNodes()) {
                    String legalChildName = xpath.evaluate("text()", legalChildNode);
                    classSchema.addLegalChild(legalChildName.equals("File") ? DSDocument.classname
                        : DSClassName.create(legalChildName));
                }
            }            
            
            // build list of ordered webdav names
            
            // display sequence map (HashMap<String,String>) of webDAVName and pos (int as string)
            HashMap<String, String> displaySequenceMap = new HashMap<String, String>();
            @SuppressWarnings("unchecked") List<NodeInfo> displayItems = (List<NodeInfo>) xpath.evaluate("display_sequence_all/display_item", classNode, XPathConstants.NODESET);
            for (NodeInfo displayItemNode : displayItems) {
                String webdavName = xpath.evaluate("webDAVName", displayItemNode);
                String position = xpath.evaluate("position", displayItemNode);
                displaySequenceMap.put(webdavName, position);
            }
            
            // if map is empty, populate from default
            if (displaySequenceMap.size() == 0 ) {
                DefaultDisplaySequence seq = new DefaultDisplaySequence(classSchema.getBaseClassName());
                for(String propName : seq) {
                    seq.getPosition(propName);
                    displaySequenceMap.put(propName, seq.getPosition(propName));
                }
            }
            

            
            @SuppressWarnings("unchecked") List<NodeInfo> propSchemas = (List<NodeInfo>) xpath.evaluate("propschema", classNode, XPathConstants.NODESET);
            // ok, now we iterate across all of the properties that belong to the class
            for (NodeInfo propSchemaNode : propSchemas) {
                Boolean visible = (Boolean) xpath.evaluate("visible", propSchemaNode, XPathConstants.BOOLEAN);
                DSPropertyName propName = DSPropertyName.create(xpath.evaluate("name", propSchemaNode), RepositoryModel.DOCUSHARE);
                // skip invisible properties, except modified_by and owner
                if (!visible && !propName.equals(DSPropertyName.MODIFIED_BY.toString()) && !propName.equals(DSPropertyName.OWNER.toString())) 
                {
                    continue;
                }
                DSPropSchema propSchema = new DSPropSchema(propName);
                
                // position from the display sequence, if any
                String position = displaySequenceMap.get(propName);
                // A property missing from the display sequence keeps the default position of
                // DSPropSchema.
                if (position != null) {
                    propSchema.setPosition(position);
                }
                    
                
                propSchema.setLabel(xpath.evaluate("label", propSchemaNode));
                propSchema.setHelp(xpath.evaluate("help", propSchemaNode));
                DSPropertyType propType = DSPropertyTypes.INSTANCE.get(xpath.evaluate("type", propSchemaNode));
                propSchema.setType(propType);
                propSchema.setIsMultivalued((Boolean) xpath.evaluate("multivalued", propSchemaNode, XPathConstants.BOOLEAN));
                propSchema.setIsReadOnly((Boolean) xpath.evaluate("read_only", propSchemaNode, XPathConstants.BOOLEAN));
                propSchema.setIsRequired((Boolean) xpath.evaluate("required", propSchemaNode, XPathConstants.BOOLEAN));
                propSchema.setIsSearchable((Boolean) xpath.evaluate("searchable", propSchemaNode, XPathConstants.BOOLEAN));
                NodeInfo minimumNode = (NodeInfo)xpath.evaluate("minimum", propSchemaNode, XPathConstants.NODE);
                // An empty minimum, maximum or default element is treated as absent, so no value
                // is parsed from it.
                if (minimumNode != null && minimumNode.hasChildNodes()) {
                        propSchema.setMinimumValue(DSPropertyValueFactory.getDSPropertyValue(
                                        minimumNode, xpath, DSPropertyID.create(propName, propType)));
                }
                NodeInfo maximumNode = (NodeInfo)xpath.evaluate("maximum", propSchemaNode, XPathConstants.NODE);
                if (maximumNode != null && maximumNode.hasChildNodes()) {
                        propSchema.setMaximumValue(DSPropertyValueFactory.getDSPropertyValue(
                                        maximumNode, xpath, DSPropertyID.create(propName, propType)));
                }
                NodeInfo defaultNode = (NodeInfo)xpath.evaluate("default", propSchemaNode, XPathConstants.NODE);
                if (defaultNode != null && defaultNode.hasChildNodes()) {
                        DSPropertyValue defaultValue = DSPropertyValueFactory.getDSPropertyValue(
                                        defaultNode, xpath, DSPropertyID.create(propName, propType));
                        // The factory may return null for a default it cannot convert. In that
                        // case no default is set.
                        if (defaultValue != null) {
                                propSchema.setDefaultValue(defaultValue);
                        }
                }
                @SuppressWarnings("unchecked") List<NodeInfo> items = (List<NodeInfo>)xpath.evaluate("items/item", propSchemaNode, XPathConstants.NODESET);
                int nItems = items.size();
                for (int iItem = 0; iItem < nItems; iItem++) {
                    NodeInfo itemNode = items.get(iItem);
                    String itemId = xpath.evaluate("@id", itemNode);
                    String itemPosition = xpath.evaluate("@position", itemNode);
                    String itemValue = xpath.evaluate("text()", itemNode);
                    // If an item has no position attribute, its zero-based index is used instead.
                    // For example, the third item without a position gets 2. A non-numeric
                    // position makes Integer.valueOf throw NumberFormatException, which this
                    // method does not catch.
                    Integer iPosition = (itemPosition.length() == 0) ? iItem : Integer.valueOf(itemPosition);
                    // An empty id attribute is stored as null, so callers can tell a missing id
                    // apart from a real one.
                    if (itemId.length() == 0) {
                            itemId = null;
                    }
                    propSchema.addItem(new DSPropertyItemSchema(iPosition, itemId, itemValue));
                }
                classSchema.addPropSchema(propSchema);
            }
            return classSchema;
        } catch (XPathExpressionException e) {
           throw new DSException("exception parsing class schema");
        }
    }
    
    /**
     * URL classes are flagged, and they receive read-only, non-searchable document, size and
     * content-type property schemas that the server schema does not list for them. These are added
     * after parsing, so they appear after the server-supplied properties.
     */
    private void addDocumentProperties(List<DSClassSchema> urlClasses) {
        for (DSClassSchema urlClass : urlClasses) {
            urlClass.setIsURLClass(true);
            
            DSPropSchema document = new DSPropSchema(DSPropertyName.DOCUMENT);
            document.setIsMultivalued(false);
            document.setIsReadOnly(true);
            document.setIsRequired(false);
            document.setIsSearchable(false);
            document.setLabel("File name");
            document.setHelp("The document's original filename.");
            document.setType(DSPropertyType.STRING);
            urlClass.addPropSchema(document);

            DSPropSchema getContentLength = new DSPropSchema(DSPropertyName.GET_CONTENT_LENGTH);
            getContentLength.setIsMultivalued(false);
            getContentLength.setIsReadOnly(true);
            getContentLength.setIsRequired(false);
            getContentLength.setIsSearchable(false);
            getContentLength.setLabel("Size");
            getContentLength.setHelp("Size, in bytes, of the document's content file.");
            getContentLength.setType(DSPropertyType.LONG);
            urlClass.addPropSchema(getContentLength);

            DSPropSchema getContentType = new DSPropSchema(DSPropertyName.GET_CONTENT_TYPE);
            getContentType.setIsMultivalued(false);
            getContentType.setIsReadOnly(true);
            getContentType.setIsRequired(false);
            getContentType.setIsSearchable(false);
            getContentType.setLabel("Content Type");
            getContentType.setHelp("The format of the document, as defined by its MIME Type. " +
                "For example, a Microsoft Word document would map to the MIME Type " +
                "application/msword. DocuShare uses the MIME Type to open a document in the " +
                "appropriate editor. When a document is uploaded to the server, DocuShare tries " +
                "to determine the content type. If the type cannot be determined, you can enter " +
                "the appropriate MIME Type for the document. If you are uncertain about the " +
                "correct value to enter, see your administrator.");
            getContentType.setType(DSPropertyType.STRING);
            urlClass.addPropSchema(getContentType);
        }
    }

    /**
     * Every document class receives version comments, which are editable, and a version number,
     * which is read-only. Both are added after the parsed properties.
     */
    private void addVersionProperties(List<DSClassSchema> documentClasses) {
        for (DSClassSchema documentClass : documentClasses) {
            DSPropSchema revisionComments = new DSPropSchema(DSPropertyName.REVISION_COMMENTS);
            revisionComments.setIsMultivalued(false);
            revisionComments.setIsReadOnly(false);
            revisionComments.setIsRequired(false);
            revisionComments.setIsSearchable(false);
            revisionComments.setLabel("Version Comments");
            revisionComments.setHelp("A description associated with this version, commonly a " +
                "short description of the changes.");
            revisionComments.setType(DSPropertyType.STRING);
            documentClass.addPropSchema(revisionComments);

            DSPropSchema versionNumber = new DSPropSchema(DSPropertyName.VERSION_NUMBER);
            versionNumber.setIsMultivalued(false);
            versionNumber.setIsReadOnly(true);
            versionNumber.setIsRequired(false);
            versionNumber.setIsSearchable(false);
            versionNumber.setLabel("Version Number");
            versionNumber.setHelp("The number assigned to the document version.");
            versionNumber.setType(DSPropertyType.STRING);
            documentClass.addPropSchema(versionNumber);
        }
    }

    /**
     * ready_for_declare is forced to read-only on document classes that define it. Classes without
     * it are left unchanged.
     */
    private void markReadyForDeclareAsReadOnly(List<DSClassSchema> documentClasses) {
        for (DSClassSchema documentClass : documentClasses) {
            DSPropSchema propSchema = documentClass.getPropSchema(DSPropertyName.READY_FOR_DECLARE);
            if (propSchema != null) {
                propSchema.setIsReadOnly(true);
            }
        }
    }

}
