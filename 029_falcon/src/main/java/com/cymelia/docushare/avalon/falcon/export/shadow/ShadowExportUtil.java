package com.cymelia.docushare.avalon.falcon.export.shadow;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;

/** Util class for export 
 */
public class ShadowExportUtil {
    private final ShadowAccess shadowAccess;//Restlet access to Shadow call
    private final ResourceAccess resourceAccess;
    
    @Inject
    private RepresentationConvert representationConvert;
    
    private final UserHandleProvider userHandleProvider;

    private final String OBJECT_PROPERTY_QUERY = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/%s/query";
    private final String OBJECT_CLASSTYPE_QUERY = "/elf/search?usePrefixes=false;query=/objects/%s/classType/query";
    private final String ALL_PROPERTIES_FORMAT = "/object/%s/falcon/properties?usePrefixes=false";
    private final String CHANGE_PROPERTIES_FORMAT = "/object/%s/falcon/properties";
    private final String ELF_CONTENT_PATH_FORMAT = "/object/%s/elf/content/path";
    private final String MIMETYPE_EXTENSION = "/mimeTypeIcons/mimeTypeIcon[value = '%s']/extension[1]";
    
    private static final String VAR_FORMAT = "%s_%s";

    private final String URL_PROPERTIES = "/object/%s/falcon/properties";
    private final String ELF_SERCH_RESOURCE = "/elf/search/noPrefixes";
    
    public final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final String DATE_FORMAT_START_RECURRENCE = "yyyy-MM-dd";
    public final String DEFAULT_TIMEZONE = "GMT";
    public final String SPACE = " ";
    
    private final String URI_ELF_CONTENT = "/elf/content";      

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    private static final String BASE = "http://localhost:8080/schema/";
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE {";
    private static final String SELECTEND = "}";
    private static final String SUBJECT = "thisHandle";
    private static final String BASE_CLASS_TYPE_PROPERTY = "com.cymelia.xcm.elf.BaseClassType/classType";
    private static final String URL_CLASSTYPES_DOC = "/falcon/schema/class/%s/classTypes";
    private static final String URL_CLASSTYPE_SCHEMA = "/falcon/schema/class/%s/classType/%s";
    private static final String URL_SCHEMA = "/falcon/schema/classes";
    private static final String ELF_MAPPING_PREFERENCE = "/elf/preferences/falcon.export/mappingPreferences/site";

    /** Constructor 
     *  @param shadowAccess.
     *  @param resourceAccess.
     *  @param userHandleProvider to get provider handle. 
     */
    @Inject
    public ShadowExportUtil(ShadowAccess shadowAccess,ResourceAccess resourceAccess,UserHandleProvider userHandleProvider) {
        this.shadowAccess = shadowAccess;
        this.resourceAccess = resourceAccess;
        this.userHandleProvider = userHandleProvider;
    }

    /**
     * method to get the current user's properties.
     * @return Document user properties Document with allProperties values
     */
    public Document getUserProperties() {
        // The user handle doubles as the object handle for the properties request.
        String userID = userHandleProvider.get();

        return shadowAccess.get(String.format(CHANGE_PROPERTIES_FORMAT, userID));
    }

    /**
     * function that saves the destination falcon HREF to source 
     * @param objectHandle falcon handle
     * @param updatedPropertyValue value that we want to update the source URL property with
     * @param classType Type od the class we update the property at
     * @param saveDestinationObjectURLToSourceProperty name of source URL property that we want to get updated   
     */
    public void updateFalconProp(String objectHandle, String updatedPropertyValue, String classType,
        String saveDestinationObjectURLToSourceProperty) {
        logger.debug("ShadowExportUtil:updateFalconProp: updatedPropertyValue: "
            + updatedPropertyValue + ", classType: " + classType
            + ", saveDestinationObjectURLToSourceProperty: "
            + saveDestinationObjectURLToSourceProperty);
        // The query runs before the property name is checked, so a null or empty name still costs
        // a round trip and then does nothing.
        Document objectProp = shadowAccess.get(String.format(OBJECT_PROPERTY_QUERY, objectHandle,
            saveDestinationObjectURLToSourceProperty));
        logger.debug("queryString: " + String.format(OBJECT_PROPERTY_QUERY, objectHandle,
            saveDestinationObjectURLToSourceProperty));
        if (saveDestinationObjectURLToSourceProperty != null && !saveDestinationObjectURLToSourceProperty.isEmpty()) {
            // The selected element is cloned rather than moved so the queried document is left
            // intact and the request gets a detached copy carrying the same name and namespace.
            Element selectedProperty = JDOMUtil.selectElement(objectProp,
                "/found/objects[1]/object/" + saveDestinationObjectURLToSourceProperty);
            if (selectedProperty == null) {
                // A missing property on the object is reported as forbidden, not as a bad request.
                throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, new WebSystemException(
                    "ShadowRepositoryExportManager:doPost: the summary of falcon object " + objectHandle
                    + " is missing"));
            } else {
                Element sourcePropertyToSet = (Element) selectedProperty.clone();
                sourcePropertyToSet.setText(updatedPropertyValue);
                Element eRequest = new Element("request");
                Element eObject = new Element("object");
                Element eMixin;
                logger.debug("saveDestinationObjectURLToSourceProperty" + saveDestinationObjectURLToSourceProperty);
                // The part before the first "/" is the mixin or class element the property lives
                // under, so "com.x.Mixin/url" posts request/object/com.x.Mixin/url; a name without
                // "/" adds no mixin and posts an object element with no properties.
                if (saveDestinationObjectURLToSourceProperty.contains("/")) {
                    String mixinOrClassName = saveDestinationObjectURLToSourceProperty.substring(
                        0,saveDestinationObjectURLToSourceProperty.indexOf("/"));
                    eMixin = new Element(mixinOrClassName);
                    eMixin.addContent(sourcePropertyToSet);
                    eObject.addContent(eMixin);
                }
                eRequest.addContent(eObject);
                logger.debug("ShadowExportUtil:updateFalconProp sRequest: " + JDOMUtil.jdomToString(eRequest));
                Representation result = shadowAccess.postRepresentation(String.format(CHANGE_PROPERTIES_FORMAT,
                            objectHandle), new Document(eRequest));
                logger.debug("ShadowExportUtil:updateFalconProp result: " + result.toString());
            }
        }
    }
    
    /**
     * Copies the object's content into a temporary file in the target directory
     * and stores its properties next to it.
     * @param objectHandle
     * @param targetPathDirectory
     * @return path of the copied content file
     * @throws Exception
     */
    public Path createLocalFile(String objectHandle, Path targetPathDirectory) throws Exception {
        // The returned path is the temporary copy of the content, not the properties file; the
        // caller gets only this path and finds the properties file by the object handle in the
        // same directory.
        Path targetPath = null;

        // Get the property which has the content and change it to the local
        // file name
        Document props = null;

        // Any failure reading the properties, whatever its cause, is reported as a bad request for
        // this handle, so the caller sees an invalid object rather than the underlying error.
        try {
            props = shadowAccess.get(String.format(ALL_PROPERTIES_FORMAT, objectHandle));
        } catch (Exception e) {
            throw new WebUserException(
                    "falcon/export",
                    "messages.xml",
                    "error_invalid_falcon_object",
                    ImmutableMap.of("objectHandle", objectHandle),
                    Status.CLIENT_ERROR_BAD_REQUEST);
        }

        // This element is edited below and then written out, so the saved properties point at the
        // local copy instead of the repository content.
        Element contentURI = JDOMUtil.selectElement(props,
                "/found/objects[1]/object/com.cymelia.xcm.elf.ContentBearing/uri");

        if (contentURI == null) {
            throw new WebUserException("falcon/export",
                    "messages.xml",
                    "error_invalid_falcon_object_uri",
                    ImmutableMap.of("objectHandle", objectHandle),
                    Status.CLIENT_ERROR_BAD_REQUEST);
        }

        String filename = JDOMUtil.ref(
                props,
                "/found/objects[1]/object/com.cymelia.xcm.elf.ContentBearing/filename",
                null);

        // The extension is the text from the last dot, so "report.v2.pdf" gives ".pdf" and a name
        // with no dot falls through to the mimetype lookup.
        String extension = filename == null ? null : getExtension(filename);

        if (extension == null) {
            String mimetype = JDOMUtil
                    .ref(props,
                            "/found/objects[1]/object/com.cymelia.xcm.elf.ContentBearing/mimetype",
                            null);
            Document mimetypes = shadowAccess.get("/falcon/icons/mimetypes?labels=false");
            // The lookup result lacks the leading dot, so it is prefixed here to match the form
            // getExtension returns.
            extension = "."
                    + JDOMUtil.ref(mimetypes,
                            String.format(MIMETYPE_EXTENSION, mimetype), null);
        }

        // from extension of source file, create target file in the target
        // directory.
        targetPath = Files.createTempFile(targetPathDirectory, null, extension);
        // Get the original content file
        Path contentOrig = getContentPathFromHandle(objectHandle);
        // REPLACE_EXISTING is needed because createTempFile has already created the empty target
        // file, and a plain copy would fail on it.
        Files.copy(contentOrig, targetPath,
                StandardCopyOption.REPLACE_EXISTING);

        // Set new location in file
        contentURI.setText(targetPath.toUri().toString());

        // Store the properties
        Path propsFile = Paths.get(targetPathDirectory.toString(), objectHandle
                + ".xml");

        // Change to a random filename, if property file exists - no-risk
        // overwites
        if (Files.exists(propsFile)) {
            // A random suffix keeps an earlier export of the same handle from being overwritten,
            // giving names like "handle_<uuid>.xml".
            propsFile = Paths.get(targetPathDirectory.toString(), objectHandle
                    + "_" + UUID.randomUUID().toString() + ".xml");
        }

        // Write order matters: the content copy exists before the properties that reference it.
        JDOMUtil.jdomToFile(props, propsFile.toString(), true);

        return targetPath;
    }

    /**
     * Method that makes a request to data store for a path to an object.
     * @param documentHandle falcon handle.
     * @return path to the object
     */
    public Path getContentPathFromHandle(String documentHandle) {
        Document contentDoc;

        try {
            contentDoc = shadowAccess.get(String.format(ELF_CONTENT_PATH_FORMAT, documentHandle));
        } catch (Exception e) {
            throw new WebUserException(
                    "falcon/export",
                    "messages.xml",
                    "error_invalid_falcon_object_uri",
                    ImmutableMap.of("objectHandle", documentHandle),
                    Status.CLIENT_ERROR_BAD_REQUEST);
        }

        // The reply is expected to hold content/path; the text is used as a local filesystem path.
        return Paths.get(JDOMUtil.selectElement(contentDoc, "content/path").getText());
    }

    /**
     * Get extension from filename.
     * @param filename.
     * @return extension.
     */
    public String getExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        return dotIndex == -1 ? null : filename.substring(dotIndex);
    }

    /**
     * Gets falcon properties attached to an object; only the given ones if any are given.
     * @param objectHandle falcon handle.
     * @param necesaryFalconProperties long names of the properties to fetch.
     * @return allProperties Document with allProperties values.
     */
    public Document getPropertiesDocument(String objectHandle, Set<String> necesaryFalconProperties) {
        try {
            Document propsDoc;

            // With no property names the full property set is fetched; otherwise a query limited
            // to those names is built.
            if (necesaryFalconProperties == null || necesaryFalconProperties.isEmpty()) {
                propsDoc = shadowAccess.get(String.format(URL_PROPERTIES, objectHandle)
                        + "?usePrefixes=false");
            }
            else {
                String sparqlString = generateSparql(objectHandle, necesaryFalconProperties);
                Stuple stuple = resourceAccess.postStuple(ELF_SERCH_RESOURCE,
                        new StringRepresentation(sparqlString));

                logger.debug("ShadowExportUtil.getPropertiesDocument: response stuple status --> " + stuple.status);

                // A non-success status is turned into a user error carrying the status cause; the
                // catch below also receives that error and wraps it again with the same message
                // key.
                if (stuple.status.isSuccess()) {
                    propsDoc = representationConvert.toDocument(stuple.representation);
                } else {
                    throw new WebUserException("falcon/export",
                            "messages.xml",
                            "error_invalid_falcon_object_property_mapping",
                            ImmutableMap.of("objectHandle", objectHandle),
                            stuple.status.getThrowable(),
                            Status.CLIENT_ERROR_BAD_REQUEST);
                }
            }

            return propsDoc;
        } catch (Exception e) {
            throw new WebUserException("falcon/export",
                    "messages.xml",
                    "error_invalid_falcon_object_property_mapping",
                    ImmutableMap.of("objectHandle", objectHandle),
                    e,
                    Status.CLIENT_ERROR_BAD_REQUEST);
        }

    }

    /** Gets specific falcon property attached to an object.
     * @param objectHandle falcon handle.
     * @param propertyURL URL format for specific property.
     * @return properties Document with property values.
     */
    public Document getPropertyDocument(String objectHandle, String propertyURL) {
        Document props = shadowAccess.get(String.format(propertyURL, objectHandle));

        return props;
    }

    /** Get the content resource URI.
     * @return path content uri.
     */
    public String getContent() throws Exception {
        Document doc = shadowAccess.post(URI_ELF_CONTENT, "<content><create/></content>");
        // The reference of the newly created content resource is read from the data element's ref
        // attribute in the reply.
        String path = JDOMUtil.selectAttribute(doc, "/content/data/@ref").getValue();
        return path;
    }

    /**
     * Method to get class name of the object in question.
     * @param objectHandle handle of the object in question.
     * @return object class name.
     */
    public String getClassNameFromHandle(String objectHandle) {
        Document queryResult = shadowAccess.get(String.format(OBJECT_CLASSTYPE_QUERY, objectHandle));
        String classname = JDOMUtil.selectAttribute(queryResult,
                "found/objects[1]/object/@class").getValue();
        return classname;
    }

    /**
     * Method to get classType of the object in question.
     * @param objectHandle handle of the object in question.
     * @return propstype ObjectClassType.
     */
    public String getClassTypeFromHandle(String objectHandle) {
        Document queryResult = shadowAccess.get(String.format(OBJECT_CLASSTYPE_QUERY, objectHandle));
        // Uses the same query as getClassNameFromHandle but reads the classType element instead of
        // the class attribute.
        String classType = JDOMUtil.selectElement(queryResult,
                "found/objects[1]/object/com.cymelia.xcm.elf.BaseClassType/classType").getText();
        return classType;
    }

    /**
     * gets the document with all classTypes for a given class name.
     * 
     * @param className of class.
     * @return Document with all possible classTypes for the class.
     */
    public Document getClassTypesDocFromClass(String className) {
        return shadowAccess.get(String.format(URL_CLASSTYPES_DOC, className));
    }

    /**
     *  Method to fetch the schema Document of a classType
     * @param className 
     * @param classType
     * @return Document with the schema of the classType of the class.
     */ 
    public Document getClassTypeSchema(String className, String classType) {

        return shadowAccess.get(String.format(URL_CLASSTYPE_SCHEMA, className, classType));
    }

    /**
     * Method to get the schemas document for the server.
     * @return xml doc.
     */
    public Document getFalconSchema() {
        return shadowAccess.get(URL_SCHEMA);
    }
    
    /**
     * @return mapping preference document
     */
    public Document getMappingPreference() {
        return shadowAccess.get(ELF_MAPPING_PREFERENCE);
    }
    
    /**
     * @return a list of supported ds(DestinationDocushare) preference property types
     */
    public List<String> getsupportedDestinationDSPropertyTypes() {
        Document mappingPreference = getMappingPreference();

        List<String> supportedDestinationDSPropertyTypes = new ArrayList<String>();
        List<Element> supportedDestinationDSPropertyTypesElements = JDOMUtil.selectElement(
            mappingPreference, "preferences/supportedDestinationDocusharePropertyTypes").getChildren();

        for(Element propertyType : supportedDestinationDSPropertyTypesElements) {
            // Empty elements are kept as "" entries, so the list size matches the number of child
            // elements.
            String typeName = propertyType.getText() == null ? "" : propertyType.getText();
            supportedDestinationDSPropertyTypes.add(typeName);
        }

        return supportedDestinationDSPropertyTypes;
    }

    /**
     * @return map of DocuShare base class to Falcon class
     */
    public Map<String, String> getDStoFalconClassMappings() {
        Document mappingPreference = getMappingPreference();
        List<Element> classMappingsElements = JDOMUtil.selectElement(mappingPreference,
            "preferences/DS-FalconClassMappings").getChildren();
        Map<String, String> classMappings = new HashMap<String, String>();

        // Both child elements are required in every mapping entry; a repeated DocuShare base class
        // keeps the falcon class of the last entry.
        for (Element classMapping : classMappingsElements) {  
            Element docushareBaseClassElement = JDOMUtil.selectElement(classMapping, "docushareBaseClass");
            Element falconClassElement = JDOMUtil.selectElement(classMapping, "falconClass");
            String docushareBaseClass = (docushareBaseClassElement.getText() == null) ?
                "" : docushareBaseClassElement.getText();
            String falconClass = (falconClassElement.getText() == null) ?
                "" : falconClassElement.getText();
            
            classMappings.put(docushareBaseClass, falconClass);
        }

        logger.debug("ShadowExportUtil.getDStoFalconClassMappings: DSFalcon classMappings --> "
            + classMappings);

        return classMappings;
    }

    /** 
      * method to get list of DestinationDocushare property names that are supposed to be ignored
      * when generating Falcon properties from source DS object classType properties 
      * @return List<String> names as defined by DS
      */
    public List<String> getigonredDSPropList() {
        Document mappingPreference = getMappingPreference();
        List<Element> igonredDSPropElements = JDOMUtil.selectElement(mappingPreference,
                "preferences/ignoredDestinationDocushareProperties").getChildren();
        List<String> igonredDSPropList = new ArrayList<String>();

        for(Element property : igonredDSPropElements) {
            // Empty entries are kept as "" rather than skipped.
            String propertyName = property.getText() == null ? "" : property.getText();
            igonredDSPropList.add(propertyName);
        }

        return igonredDSPropList;
    }

    /**
     * Builds a query that binds the object handle to ?thisHandle and selects one variable per
     * requested property, with the class type always added even if not requested.
     */
    private String generateSparql(String objectHandle, Set<String> longPropertyNames) {
        logger.debug("ShadowExportUtil.generateSparql: longPropertyNames --> "
                + longPropertyNames);

        // Sets drop duplicate variables and triples, so a property listed twice, or the class type
        // requested explicitly, appears once; HashSet order means the select list and triple order
        // can differ between calls.
        Set<String> selectNames = new HashSet<String>();
        Set<String> rdf = new HashSet<String>();

        String bindStatement = "BIND(<" + BASE + "com.cymelia.xcm.elf.handle/" + objectHandle
                + "> as ?" + SUBJECT + ")";

        findSparqlParts(SUBJECT, longPropertyNames, selectNames, rdf);
        addUniqueTriple(SUBJECT, BASE_CLASS_TYPE_PROPERTY, selectNames, rdf);

        StringBuffer query = new StringBuffer();
        query.append("#sparqlGenQueryName \"falcon.export.properties\"").append("\n");
        query.append("#falcon.export.properties").append("\n");
        query.append(composeSparqlBody(bindStatement, selectNames, rdf));

        String queryString = query.toString();
        
        logger.debug("ShadowExportUtil.generateSparql: sparql string --> " + queryString);
        
        return queryString;
    }

    private void addUniqueTriple(String subjectName, String longPropName,
                                 Set<String> selectNames, Set<String> rdf) {
        String varName = getVarName(longPropName);
        selectNames.add(String.format("?%s", varName));
        formatRDFQuery(subjectName, longPropName, varName, rdf);
    }

    private void findSparqlParts(String subjectName, Set<String> longPropertyNames,
                                 Set<String> selectNames, Set<String> rdf) {
        for (String longPropName : longPropertyNames) {
            String varName = getVarName(longPropName);
            selectNames.add(String.format("?%s", varName));

            formatRDFQuery(subjectName, longPropName, varName, rdf);
        }
    }

    /**
     * Produces "SELECT  ?a ?b WHERE {", the BIND line, one triple per line, and a closing "}",
     * each on its own line.
     */
    private String composeSparqlBody(String bindStatement, Set<String> selectNames,
            Set<String> rdf) {
        StringBuilder body = new StringBuilder(SELECT);
        for (String selectName : selectNames) {
            body.append(String.format(" %s", selectName));
        }
        body.append(WHERE).append("\n");
        body.append(bindStatement).append("\n");
        for (String rdfLine : rdf) {
            body.append(rdfLine).append("\n");
        }
        body.append(SELECTEND).append("\n");

        return body.toString();
    }

    /**
     * The predicate is the long property name appended to BASE, so the name must be a valid IRI
     * tail.
     */
    private void formatRDFQuery(String subject, String predicate, String object, Set<String> linesOfBody) {
        linesOfBody.add(String.format("?%s <%s%s> ?%s .", subject, BASE, predicate, object));
    }
      
    /**
     * returns the last part of a property URL from the passed in URL.
     * 
     * @param longPropName the property name to parse.
     * @return the last element of a '/' delimited string.
     */
    public String getShortPropName(String longPropName) {
        // Example: "com.x.Mixin/title" gives "title"; a name without "/" is returned unchanged.
        int pos = longPropName.lastIndexOf("/");
        if (pos == -1) {
            return longPropName;
        }

        return longPropName.substring(pos + 1);
    }
    
    /**
     * returns the class or mixin part of a property URL from the passed in URL.
     * 
     * @param longPropName the property name to parse.
     * @return the string before the last '/'.
     */
    public String getClassOrMixinName(String longPropName) {
        // Example: "com.x.Mixin/title" gives "com.x.Mixin"; a name without "/" is returned whole,
        // so it then equals the short name too.
        int pos = longPropName.lastIndexOf("/");
        if (pos == -1) {
            return longPropName;
        }

        return longPropName.substring(0, pos);
    }
      
    /**
     * Dots become underscores to form a legal variable name, e.g. "com.x.Mixin/title" gives
     * "com_x_Mixin_title"; names differing only by dot versus underscore map to the same variable.
     */
    private String getVarName(String longPropName, String shortPropName) {
        return String.format(VAR_FORMAT, getClassOrMixinName(longPropName).replace('.', '_'), shortPropName);
    }
    
    private String getVarName(String longPropName) {
        return getVarName(longPropName, getShortPropName(longPropName));
    }
}
