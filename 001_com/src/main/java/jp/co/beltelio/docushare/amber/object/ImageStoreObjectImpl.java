/*
 * Serves a resource that reads and edits an XML configuration document, rooted at image_store,
 * which lists for each page the repository classes and properties to show. It also builds schema
 * documents from that configuration. get and post choose a private builder by the prefix of the
 * resource path, and any path they don't match goes to the superclass. Each post handler loads the
 * configuration through the QuickSearchUtility helper, changes it, saves it with saveAsIs, and
 * then returns the merged view from getSchemaWithConfig. Schema building checks each configured
 * class against the session's live class and property descriptors before emitting labels, help,
 * operators and value elements. The instance fields xmlError and showSchema carry state between
 * getSchema, getClasses, getProperties and throwError, so each must be set before the nested call
 * that reads it.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSValueItem;
import com.cymelia.docushare.DSValueIterator;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.QuickSearchUtility;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * ImageStoreObject Implementation. Responsible for configuring classes and
 * properties to be used on the various pages in DocuShare Amber. Also
 * responsible for returning and refining XML schemas. Accessible using the
 * following REST calls:
 * <ul>
 * <li>GET http://server/vdf/image-store/schema?page=a_page
 * <li>POST http://server/vdf/image-store/cabinetExplorer?page=a_page
 * <li>POST http://server/vdf/image-store/properties?page=a_page
 * <li>POST http://server/vdf/image-store/newClass?page=a_page
 * </ul>
 *
 */
public class ImageStoreObjectImpl extends VDFRestfulProxyObjectImpl implements Restful, ImageStoreObject {

    /**
     * Shared by every instance; postNewClass checks its debug level before printing a call trace.
     */
    static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    public final static String END_VALUE = "_end_value";
    public final static String OPERATOR = "_operator";

    /**
     * Element name, used when a configuration file lacks the cabinet explorer entry and one has to
     * be created.
     */
    private static final String CABINET_EXPLORER = "cabinetExplorer";
    /**
     * Path to the cabinet explorer handle in the stored configuration;
     * getCabinetExplorerCollection also applies it to posted entities, so those must use the same
     * image_store root.
     */
    private static final String CABINET_EXPLORER_XPATH = "/image_store/cabinetExplorer";
    /**
     * Repository session taken from the web session; used for locale, class lookup, type checks
     * and unique value queries.
     */
    DSSession dssession;

    /**
     * Helper built from dssession in the constructor; it loads the configuration document, names
     * its file, saves it and serves the GET remove requests.
     */
    private QuickSearchUtility util;

    /**
     * Source of localized messages for error texts, scope labels and operator labels.
     */
    protected VDFConfig config = null;
    /**
     * Declared on the classes and properties roots so that clients can resolve the schema prefix.
     */
    Namespace xsd = Namespace.getNamespace("xsd","http://www.w3.org/2001/XMLSchema");

    /**
     * Kept for reading stored session values such as the refine queries and the saved scope; it
     * stays null if the constructor's try block fails before the assignment.
     */
    private VDFSession vdfSession=null;

    /**
     * setSession runs first, so the fallback in the catch block can still read the session from
     * the superclass. dssession must be set before util is built, because util is constructed from
     * it.
     */
    public ImageStoreObjectImpl(VDFSession s) throws DSWebException {
        try{
            super.setSession(s);

            s.setWantsXMLErrors();
            vdfSession = s;

            dssession = s.getDSSession();
        }
        catch(Exception e){
            // Fallback when any step in the try block fails; it depends on setSession having
            // already stored the session.
            dssession = session.getDSSession();
        }

        // Built after the try/catch so both objects see whichever session the branch above
        // produced.
        config = new VDFConfigImpl(this.session);
        util = new QuickSearchUtility(dssession);


    }

    /**
     * Tests path prefixes in order, and the first match wins. "/schema/classes?" and "/schema?"
     * differ at their eighth character, so neither prefix hides the other. Paths that match none
     * of the prefixes go to the superclass.
     */
    @Override
    public Document get(String resource) throws DSWebException, DSException {

        // Uses the stored simple refine query when there is one. Otherwise it builds a skeleton
        // data document whose only filled field is the class taken from the query string.
        if (resource.startsWith("/simpleQuickSearch")) {

            Map<String, ?> args = this.parseQueryString(resource);
            // An empty default value means nothing has been stored, so the skeleton is built
            // instead.
            String docString = vdfSession.get_value("com.cymelia.docushare.quick_simple_refine_query", "");
            if (docString.isEmpty()) {
                Element root = new Element("data");
                addNamespaceDeclarations(root);
                Document document = new Document(root);

                // add empty search item
                Element simpleSearchTerm= new Element("simpleSearchTerm");
                root.addContent(simpleSearchTerm);

                // add maxResult item
                Element maximumResults = new Element("maximumResults");
                root.addContent(maximumResults);

                // add default class item
                String defaultClass = (String) args.get("class");
                Element classname = new Element("class").setText(defaultClass);
                root.addContent(classname);

                // add scopes item
                Element scope = new Element("scope");
                root.addContent(scope);

                return document;
            }
            else {
                // return the stored refine XML as it is
                try {
                    // The stored text is parsed and a copy is returned. A parse failure is
                    // rethrown unchecked, so the caller receives no partial document.
                    return (Document) JDOMUtil.jdomParse(docString).clone();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // The last advanced refine query is returned unchanged when present; only when nothing is
        // stored is the class list rebuilt from the configuration.
        if (resource.startsWith("/schema/classes?")){
            String docString = vdfSession.get_value("com.cymelia.docushare.quick_search_refine_query", "");
            this.mLogger.info("lastQuery=" + docString);
            if (!docString.isEmpty()) {
                try {
                    return (Document)JDOMUtil.jdomParse(docString).clone();
                    } catch (Exception e) {
                    throw new RuntimeException(e);
                    }
                }
            else {
                return getClasses(parseQueryString(resource));
                }
        }

        if (resource.startsWith("/schema?")){
            this.mLogger.info("in qs schema call");
            // getSchema sets showSchema before it builds, so every class in the result carries its
            // properties.
            return getSchema(parseQueryString(resource));
        }

        if (resource.startsWith("/unique_values?")){
            return getUniqueValues(parseQueryString(resource));
        }

        if (resource.startsWith("/config/schema")){
            return getSchemaWithConfig(parseQueryString(resource));
        }

        if (resource.startsWith("/classControl")){
            this.mLogger.info("in qs classControl call");
            return getClassControl(parseQueryString(resource));
        }

        if (resource.startsWith("/removeClass")) {
            // GET removal is delegated to the helper, whereas a POST to "/removeClass" is handled
            // by postRemoveClass in this class.
            return util.removeClass(parseQueryString(resource));
        }

        if (resource.startsWith("/removeProperty")) {
            return util.removeProperty(parseQueryString(resource));
        }

        return super.get(resource);
    }

    /*
     * Handles the 'Properties', 'Cabinet Explorer', 'New Class' and
     * 'Delete Class' actions of the QuickSearch configuration.
     */
    @Override
    public Document post(Object entity, String mediatype, String resource) throws DSWebException, DSException {
        // A null path is passed to the superclass before any startsWith call, which would
        // otherwise throw a NullPointerException.
        if(resource==null){
            return super.post(entity, mediatype, resource);
        }

        if (resource.startsWith("/update")) {
            // Any post to this path always ends in an unchecked exception.
            throw new RuntimeException("remove this resource");
        }

        if (resource.startsWith("/properties")) {
            return postProperties(entity, mediatype, resource);
        }

        if (resource.startsWith("/cabinetExplorer")) {
            return postCabinetExplorer(entity, mediatype, resource);
        }

        if(resource.startsWith("/newClass")){
            return postNewClass(entity, mediatype, resource);
        }

        if(resource.startsWith("/removeClass")){
            return postRemoveClass(entity, mediatype, resource);
        }

        return super.post(entity, mediatype, resource);
    }


    /**
     * Adds a class by name to every page of the stored configuration. The posted entity must
     * contain a /data/newClass element, whose trimmed text is the class name. It also makes sure
     * that each page's entry for the class has a properties child. That child is needed later,
     * because postProperties and getSchemaWithConfig add property elements to it. The method
     * returns the merged schema view.
     */
    private Document postNewClass(Object oentity, String mediatype, String resource) throws DSWebException, DSException {

        Document entity = (Document) oentity;
        String newClassXPath = "/data/newClass";
        Element newClass = JDOMUtil.selectElement(entity, newClassXPath);
        String newClassName = newClass.getTextTrim();

        Document imageStoreDocument = util.getImageStoreDocument(util.getFileName());

        // Only when debug logging is on, it prints a stack trace labelled with the class name to
        // standard error, to show how the call was reached.
        if (mLogger.isDebugEnabled()) {
            new Throwable(String.format(
                    "In ImageStoreObjectImpl.postNewClass; newClassName=%s",
                    newClassName)).printStackTrace();
        }

        // For each page...
        for (Element page: JDOMUtil.selectElements(imageStoreDocument, "/image_store/pages/page")) {

            // One class tag for each class
            String classXPath = String.format("classes/class[@name = %s]", xpathLiteral(newClassName));
            Element configClass = JDOMUtil.selectElement(page, classXPath);

            // If no class tag with the correct name exists...
            if(configClass==null && !newClassName.isEmpty()){

                // Add new class
                configClass= new Element("class")
                    .setAttribute("name", newClassName)
                    .addContent("\n");
                // The page must already have a classes child; the new class goes at the end of it.
                page.getChild("classes")
                    .addContent(configClass)
                    .addContent("\n");
            }

            // Add an empty properties tag to each class to
            // to avoid future headaches...
            if(configClass != null && (configClass.getChild("properties") == null)) {
                Element properties = new Element("properties");
                configClass.addContent(properties);
            }
        }
        // Saves the whole document, including pages where nothing changed.
        util.saveAsIs(imageStoreDocument);

        return getSchemaWithConfig(null);
    }

    /**
     * Removes every class element with the posted /data/removeClass name from all pages at once.
     * If no class matches, the file is saved unchanged. The method returns the merged schema view.
     */
    private Document postRemoveClass(Object oentity, String mediatype, String resource)
            throws DSWebException, DSException {

        Document entity = (Document) oentity;

        String removeClassXPath = "/data/removeClass";
        Element removeClass = JDOMUtil.selectElement(entity, removeClassXPath);
        String removeClassName = removeClass.getTextTrim();
        
        Document imageStoreDocument = util.getImageStoreDocument(util.getFileName());

        String path = String.format("/image_store/pages/page/classes/class[@name=%s]", xpathLiteral(removeClassName));
        
        for (Element k: JDOMUtil.selectElements(imageStoreDocument, path)) {
            // Only the matching class elements are detached; the pages and the other classes stay
            // in place.
            k.detach();
        }   
        util.saveAsIs(imageStoreDocument);

        return getSchemaWithConfig(null);
    }

    /**
     * Sets the cabinet explorer collection handle from the posted entity. A non-empty handle is
     * checked first for collection type and then for existence, so a handle for another class is
     * never looked up as an object. If a check fails, an error element is appended to the posted
     * entity and that entity is returned, and the configuration is not saved.
     */
    private Document postCabinetExplorer(Object oentity, String mediatype, String resource) throws DSWebException, DSException {

        Document entity = (Document) oentity;
        String cabinetExplorerCollection = getCabinetExplorerCollection(entity);
        // A blank handle in the entity comes back as null; it skips both checks and clears the
        // stored value below.
        if (cabinetExplorerCollection != null) {
            // Test for valid collection
            if (! isCollection(cabinetExplorerCollection)) {
                Element errorElement = new Element("error");
                errorElement.addContent(new Element("message").addContent(config.getMessage("info.detail.not_a_collection",
                    this.dssession.getLocale())));
                entity.getRootElement().addContent(errorElement);
                return entity;
            }
            // Check that the collection still exists
            if (! collectionExists(cabinetExplorerCollection)) {
                Element errorElement = new Element("error");
                errorElement.addContent(new Element("message").addContent(
                    config.getMessage("info.detail.collection_does_not_exist", this.dssession.getLocale())));
                entity.getRootElement().addContent(errorElement);
                return entity;
            }
        }

        Document imageStoreDocument = util.getImageStoreDocument(util.getFileName());

        Element cabinetExplorerElement = JDOMUtil.selectElement(imageStoreDocument, CABINET_EXPLORER_XPATH);

        //add a new cabinetExplorer element if old config file doesn't have one.
        if(cabinetExplorerElement == null){
            // Configuration files that were written without this element get one appended to the
            // root.
            cabinetExplorerElement = new Element(CABINET_EXPLORER);
            imageStoreDocument.getRootElement().addContent(cabinetExplorerElement).addContent("\n");
        }

        cabinetExplorerElement.setText(cabinetExplorerCollection);

        util.saveAsIs(imageStoreDocument);
        return getSchemaWithConfig(null);
    }

    private Document postProperties(Object oentity, String mediatype, String resource) throws DSWebException, DSException {

        Document entity = (Document) oentity;
        // Edits a copy, so the document held by the helper stays unchanged until saveAsIs writes
        // the result.
        Document imageStoreDocument =
            (Document)this.util.getImageStoreDocument(util.getFileName()).clone();
        String pageXPathString = "/image_store/pages/page";
        // Both templates are filled through xpathLiteral, so page, class and property names may
        // contain quotes.
        String propertyNavigationPath =
            "/image_store/pages/page[@name=%s]/classes/class[@name=%s]/properties/property[@name=%s]";
        String propertiesNavigationPath =
            "/image_store/pages/page[@name=%s]/classes/class[@name=%s]/properties";
        // Each posted property with show='true' is added to the configuration if it is missing.
        // Each one with show='false' is removed if it is present. A property without a show
        // attribute is left alone, and so is the order of properties already listed. For example,
        // posting title as true and size as false for class A on the search page adds title under
        // A and drops size from it.
        for (Element pageElement: JDOMUtil.selectElements(entity, pageXPathString)){

            String pageName = pageElement.getAttributeValue("name");
            String classesXPathString = "classes/class";
            for (Element currClass: JDOMUtil.selectElements(pageElement, classesXPathString)){
                String classname = currClass.getAttributeValue("name");
                for(Element property :JDOMUtil.selectElements(currClass, "properties/property[@show='true']")){
                    String propertyName = property.getAttributeValue("name");
                    Element p = JDOMUtil.selectElement(
                        imageStoreDocument,
                        String.format(propertyNavigationPath, xpathLiteral(pageName), xpathLiteral(classname), xpathLiteral(propertyName))
                    );
                    if(p == null){
                        //the property does not exist in the old config.
                        //need to add it in.
                        Element properties = JDOMUtil.selectElement(
                            imageStoreDocument,
                            String.format(propertiesNavigationPath, xpathLiteral(pageName), xpathLiteral(classname))
                            );
                        properties.addContent(new Element("property").setAttribute("name", propertyName));
                    }
                }
                for(Element property :JDOMUtil.selectElements(currClass, "properties/property[@show='false']")){
                    String propertyName = property.getAttributeValue("name");
                    Element p = JDOMUtil.selectElement(
                        imageStoreDocument,
                        String.format(propertyNavigationPath, xpathLiteral(pageName), xpathLiteral(classname), xpathLiteral(propertyName))
                    );
                    // Hiding a property that was never configured has no effect.
                    if(p != null){
                        p.detach();
                    }
                }
            }
        }
        util.saveAsIs(imageStoreDocument);
        return getSchemaWithConfig(null);
    }

    @Override
    public Document put(Object entity, String mediatype, String resource) throws DSWebException, DSException{
        return super.put(entity, mediatype, resource);
    }

    /**
     * Retrieves the default class (if there is one) from the search_classname
     * variable. If this action has no search_classname, it calls
     * <code>getDefaultClassName(args)</code> to get the default class.
     */
    @Override
    public String getDefaultClass(Map<String, ?> args) throws DSWebException, DSException{

        // A class stored in the session wins. getClasses stores one whenever a class is requested,
        // so after such a request this method returns that class.
        String defaultClass = this.vdfSession.get_value("search_classname", "");

        if (!defaultClass.isEmpty()) {
            return defaultClass;
        }

        // if search_classname is empty, then get the default class name from the configuration file

        defaultClass = getDefaultClassName(args);

        return defaultClass;
    }

    /**
     * Set by throwError and read by both getClasses methods after their nested calls, so that an
     * error document built deep in the call chain is returned in place of the partial schema.
     */
    boolean xmlError=false;
    /**
     * Set by getSchema; it makes getClasses attach properties to every class even when no class
     * was requested.
     */
    boolean showSchema=false;
    /**
     * Keys of the two-map result from getISProperties and getFCRProperties: hidden descriptors and
     * offered descriptors.
     */
    private static String HIDE_PROPERTIES = "hide";
    private static String SHOW_PROPERTIES = "show";

    /**
     * Appends each remaining offered property as show="false", with a localized label.
     * getSchemaWithConfig calls it after removing the properties that are already configured, so
     * only the unconfigured ones appear here. A null map adds nothing. The order follows HashMap
     * iteration and is not stable.
     */
    private void addProperties(Element classProperties, Map<String, DSPropDesc> allProperties, Locale locale) throws DSException{
        if(allProperties == null) return;

        for(String propName:allProperties.keySet()){
            DSPropDesc theProp = allProperties.get(propName);
            Element currProp = new Element("property");
            Element label = new Element("label");
            label.addContent(getPropertyLabel(theProp, locale));
            currProp.addContent(label);
            currProp.setAttribute("show", Boolean.FALSE.toString());
            currProp.setAttribute("name", theProp.getName());
            classProperties.addContent(currProp).addContent("\n");
        }
    }

    /**
     * Autocomplete lookup. A missing or empty filter yields a single no-match item. With both
     * class and property given, it asks the session for up to 30 values of "class.property" that
     * start with the filter. If either argument is missing, an error element is added in place of
     * values.
     */
    private Document getUniqueValues(Map<String, ?> args) throws DSWebException, DSException{

        Locale locale = this.dssession.getLocale();

        Element root = new Element("unique_values");

        addNamespaceDeclarations(root);

        Document document = new Document(root);

        String startsWith = (String)args.get("filter");

        if(null == startsWith){
            return addNoMatches(document, locale);
        }
        else if (startsWith.length() == 0){
            return addNoMatches(document, locale);
        }


        String requestedClass = (String)args.get("class");
        String property = (String)args.get("property");


        String longPropName = null;

        // An unknown class, whether the session returns null or throws, is replaced by the page's
        // default class before the property name is built.
        if((requestedClass != null) && (property != null)){

            try{
                DSClass thisclass = this.dssession.getDSClass(requestedClass);
                if(null == thisclass){
                    requestedClass = getDefaultClassName(args);
                }
            }
            catch(DSException e){
                requestedClass = getDefaultClassName(args);
            }

            // For example, class Document and property title give "Document.title".
            longPropName = requestedClass + "." + property;

            DSValueIterator iter = this.dssession.getUniqueValues(longPropName, startsWith, 30, true);

            if(iter != null){
                // The no-match item is added when the iterator is empty, so the client always gets
                // at least one entry.
                if( ! iter.hasNext() ){
                    addNoMatches(document, locale);
                }
                while(iter.hasNext()) {
                    DSValueItem item = iter.nextValueItem();
                    // Each value is cast to String and used as both label and value; a value of
                    // another type would fail this cast.
                    String itemString = (String) item.getValue();
                    addUniqueValue(root, itemString, itemString);
                }
            }
            else {
                addNoMatches(document, locale);
            }

            return document;
        }

        String message = null;

        // If both arguments are missing, the class message wins; one of the two keys is always set
        // here, because the case with both present has already returned.
        if(requestedClass == null){
            message = "error_no_class";
        }
        else if(property == null){
            message = "error_no_property";
        }

        getError(root, message);

        return document;
    }

    /**
     * Adds a localized label with the placeholder value autoCompleteNoValue, so that the client
     * can tell this entry apart from real values.
     */
    private Document addNoMatches(Document document, Locale locale) {
        String noMatches =  MessageDB.get("NoMatches", locale);
        addUniqueValue(document.getRootElement(), noMatches, null);
        return document;
    }

    /**
     * A null value writes the placeholder text instead of leaving the value element empty.
     */
    private void addUniqueValue(Element root, String label, String value) {
        Element uniqueValue = new Element("unique_value");
        Element labelElement = new Element("label").addContent(label);
        uniqueValue.addContent(labelElement);
        Element valueElement = new Element("value");
            if (value == null) {
                valueElement.addContent("autoCompleteNoValue");
            } else {
           valueElement.addContent(value);
            }
        uniqueValue.addContent(valueElement);
        root.addContent(uniqueValue);
    }

    /**
     * Builds a class element with its name, label and show flag. With error code 27 the label
     * falls back to the class name; any other code is rethrown.
     */
    private Element getClassElement(DSClass dsClass, Locale locale, boolean show) throws DSException {

        Element currClass = new Element("class");
        currClass.setAttribute("name", dsClass.getName());

        Element label = new Element("label");
        try{
            label.addContent(dsClass.getLabel(locale));
        } catch(DSException e){
            if(e.getErrorCode() != 27){
                throw e;
            }

            label.addContent(dsClass.getName());
        }
        currClass.addContent(label);
        currClass.setAttribute("show", Boolean.toString(show));
        return currClass;
    }

    /**
     * Returns the map of the imageManager application classes that are
     * of type Document.
     */
    private Map<String, DSClass> getLegalDocumentClasses() throws DSWebException, DSException{

        HashMap<String, DSClass> classMap = new HashMap<String, DSClass>();

        DSSession dsSession = this.session.getDSSession();

        // Classes are requested with the arguments 1 and "imageManager", and then filtered by
        // type.
        DSClass[] allClasses = dsSession.getDSClasses(1, "imageManager");

        for(DSClass dsClass:allClasses){
            if( dsSession.isTypeOf(dsClass.getName(), "Document") ){
                classMap.put(dsClass.getName(), dsClass);
            }
        }
        return classMap;
    }

    /**
     *
     * Returns the map of the imageManager application classes that are of type
     * Document, Collection, or MailMessage.
     */
    private Map<String, DSClass> getSpecificClasses() throws DSWebException, DSException{
        HashMap<String, DSClass> classMap = new HashMap<String, DSClass>();

        DSSession dsSession = this.session.getDSSession();

        DSClass[] allClasses = dsSession.getDSClasses(1, "imageManager");

        for(DSClass dsClass:allClasses){
            String classname = dsClass.getName();
            if( dsSession.isTypeOf(classname, "Document") ||
                dsSession.isTypeOf(classname, "Collection") ||
                dsSession.isTypeOf(classname, "MailMessage")
                ){
                classMap.put(dsClass.getName(), dsClass);
            }
        }
        return classMap;
    }


    /**
     * Splits the class's property descriptors into hidden and offered maps. System properties are
     * hidden, except for title, keywords, description, summary and author; all non-system
     * properties are offered. Hidden properties already in the configuration survive the merge,
     * but they are never offered as new additions.
     */
    private HashMap<String, HashMap<String, DSPropDesc>> getISProperties(String classname) throws DSWebException, DSException{
        DSClass dsClass = this.dssession.getDSClass(classname);
        HashMap<String, DSPropDesc> propMap = new HashMap<String, DSPropDesc>();
        HashMap<String, DSPropDesc> hideMap = new HashMap<String, DSPropDesc>();
        DSPropDesc[] propDesc = dsClass.getPropDescs();
        for(int j=0; j< propDesc.length; j++){
            String propName = propDesc[j].getName();
            if(
                (propDesc[j].isSystem()) &&
                !("title".equals(propName)) &&
                !("keywords".equals(propName)) &&
                !("description".equals(propName)) &&
                !("summary".equals(propName)) &&
                !("author".equals(propName))
            ){
                hideMap.put(propName, propDesc[j]);
            }
            else {
                propMap.put(propName, propDesc[j]);
            }
        }
        HashMap<String, HashMap<String, DSPropDesc>> allProps = new HashMap<String, HashMap<String, DSPropDesc>>();
        allProps.put(HIDE_PROPERTIES, hideMap);
        allProps.put(SHOW_PROPERTIES, propMap);

        return allProps;
    }

    private static final String SEARCH_PAGE = "search";
    private static final String DOCUMENT_EDITOR_PAGE = "document_editor";
    /**
     * System properties that stay offered under the file_cabinet_replacement license; every other
     * system property is hidden. The set is public, static and changeable, and all instances share
     * it.
     */
    public static HashSet<String> fcrSystemProperties = new HashSet<String>();

    static {
        fcrSystemProperties.add("title");
        fcrSystemProperties.add("summary");
        fcrSystemProperties.add("description");
        fcrSystemProperties.add("keywords");
        fcrSystemProperties.add("create_date");
        fcrSystemProperties.add("modified_date");
        fcrSystemProperties.add("expiration_date");
        fcrSystemProperties.add("content_type");
        fcrSystemProperties.add("author");
        fcrSystemProperties.add("size");
        fcrSystemProperties.add("original_file_name");
        fcrSystemProperties.add("abstract");
    }

    /**
     * Builds the licensed variant of the hidden/offered split. A property is hidden if it is
     * read-only on document_editor, not visible to a session that fails isAdmin(2), not searchable
     * on the search page, or a system property outside fcrSystemProperties. For example, size is
     * in the set but is still hidden on the search page if it is not searchable.
     */
    private HashMap<String, HashMap<String, DSPropDesc>> getFCRProperties(String classname, String page) throws DSWebException, DSException{
        DSClass dsClass = this.dssession.getDSClass(classname);
        HashMap<String, DSPropDesc> propMap = new HashMap<String, DSPropDesc>();
        HashMap<String, DSPropDesc> hideMap = new HashMap<String, DSPropDesc>();
        DSPropDesc[] propDesc = dsClass.getPropDescs();
        for(int j=0; j< propDesc.length; j++){
            String propName = propDesc[j].getName();
            if(
                (DOCUMENT_EDITOR_PAGE.equals(page) && propDesc[j].isReadOnly()) ||
                ( ! (dssession.isAdmin(2)) && !propDesc[j].isVisible()) ||
                (SEARCH_PAGE.equals(page) && !propDesc[j].isSearchable()) ||
                ((propDesc[j].isSystem()) && !fcrSystemProperties.contains(propName))
            ){
                hideMap.put(propName, propDesc[j]);
            }
            else {
                propMap.put(propName, propDesc[j]);
            }
        }
        HashMap<String, HashMap<String, DSPropDesc>> allProps = new HashMap<String, HashMap<String, DSPropDesc>>();
        allProps.put(HIDE_PROPERTIES, hideMap);
        allProps.put(SHOW_PROPERTIES, propMap);

        return allProps;
    }



    /**
     * Any DSException from the label lookup is swallowed, and a missing label falls back to the
     * property name, so the result is never null.
     */
    private String getPropertyLabel(DSPropDesc propDesc, Locale locale) throws DSException {
        String propLabel = null;
        try{
            propLabel = propDesc.getPropLabel(locale);
        } catch(DSException dse){
        }
        if(propLabel == null){
            propLabel = propDesc.getName();
        }
        return propLabel;
    }

    /**
     * Uses the same fallback as getPropertyLabel, so a property without help text shows its own
     * name as help.
     */
    private String getPropertyHelp(DSPropDesc propDesc, Locale locale) throws DSException {
        String propHelp = null;
        try{
            propHelp = propDesc.getPropHelpText(locale);
        } catch(DSException dse){
        }
        if(propHelp == null){
            propHelp = propDesc.getName();
        }
        return propHelp;
    }

    /**
     * Returns the classControl element which contains the page, filename, and class.
     */
    private Document getClassControl(Map<String, ?> args) throws DSWebException, DSException{
        // Any unusable class name is replaced with the page default. That covers an absent or
        // empty name, one that the session doesn't know or that throws, and, in quick search, one
        // missing from the session's class list (compared without case).
        String filename = this.util.getFileName(args);
        String page = (String)args.get("page");
        String klassname =  (String)args.get("class");

        if(klassname==null || klassname.equals("")){
            klassname =  getDefaultClassName(args);
        }


        try{
            DSClass thisclass = this.dssession.getDSClass(klassname);

            if(null == thisclass){
                klassname = getDefaultClassName(args);
            } else {
                // for quick search, fall back to the default class if the session doesn't list this class
                String isQuickSearch = (String)args.get("isQuickSearch");
                if (isQuickSearch != null && isQuickSearch.equalsIgnoreCase("true")) {
                    // Scans every class that the session lists, comparing names without regard to
                    // case.
                    DSClass[] dsclasses = this.dssession.getDSClasses();
                    boolean contain = false;
                    for (DSClass dsc : dsclasses) {
                        if (klassname.equalsIgnoreCase(dsc.getName())) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        klassname = getDefaultClassName(args);
                    }
                }
            }
        }
        catch(DSException e){
            klassname = getDefaultClassName(args);
        }
        
        Element root = new Element("classControl")
            .addContent(
                new Element("page")
                    .addContent(page)
            )
            .addContent(
                new Element("filename")
                    .addContent(filename)
            )
            .addContent(
                new Element("class")
                    .addContent(klassname)
            );
        // The no-namespace declaration is the only one added to this root.
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        return new Document(root);
    }

    /**
     * Merges the stored configuration with the live classes and properties to build the editing
     * view. Every configured class that is still legal is kept with show="true". Classes that are
     * no longer legal are dropped, and each legal class not yet configured is appended with
     * show="false". Example: on the search page with A and B configured and B and C live, A is
     * dropped, B is shown and C is offered.
     */
    private Document getSchemaWithConfig(Map<String, ?> args)
            throws DSWebException, DSException
    {
        Locale locale = this.session.getLocale();
        FileFactory factory = FileFactory.getInstance();

        // The factory's document is copied, so the labels and flags added below never reach the
        // cached or saved configuration.
        Document configDocument = (Document)factory.getXmlDocument(util.getFileName(args), locale).clone();

        // This object should ALWAYS have a cabinetExplorer element. Getter will return null
        // if there's no value for this element.
        Element cabinetExplorerElement = JDOMUtil.selectElement(configDocument, CABINET_EXPLORER_XPATH);
        if(cabinetExplorerElement == null){
            cabinetExplorerElement = new Element(CABINET_EXPLORER);
            configDocument.getRootElement().addContent(cabinetExplorerElement).addContent("\n");
        }

        String pageXPathString = "/image_store/pages/page";

        for (Element pageElement: JDOMUtil.selectElements(configDocument, pageXPathString)){

            String page = pageElement.getAttributeValue("name");

            // If a page name appears twice, this finds the classes element of the first page with
            // that name.
            String classesXPathString="/image_store/pages/page[@name="+xpathLiteral(page)+"]/classes";

            Element classes = JDOMUtil.selectElement(configDocument, classesXPathString);

            // The search page accepts documents, collections and mail messages; every other page
            // accepts documents only.
            Map<String, DSClass> possibleClasses = SEARCH_PAGE.equals(page) ? getSpecificClasses() : getLegalDocumentClasses();
            		
            List<Element> classesToBeRemoved = new ArrayList<Element>();

            for (Element currClass: JDOMUtil.getElementChildren(classes, "class")) {

                String classname = currClass.getAttributeValue("name");
 
                // Elements are collected and then detached after their loops, so that no child
                // list is changed while it is still being walked.
                currClass.setAttribute("show", Boolean.TRUE.toString());

                ArrayList<Element> propsToBeRemoved = new ArrayList<Element>();

                // configured classes that are no longer possible are removed
                if(possibleClasses.containsKey(classname)){
                    DSClass dsClass = possibleClasses.get(classname);

                    Element classLabel = new Element("label");
                    try{
                        classLabel.addContent(dsClass.getLabel(locale));
                    }
                    catch(DSException e){
                        if(e.getErrorCode() != 27){
                            throw e;
                        }
                        classLabel.addContent(dsClass.getName());
                    }
                    currClass.addContent(classLabel);

                    // Removing the matched class leaves only the unconfigured classes in the map,
                    // and these are appended after the loop.
                    possibleClasses.remove(classname);

                    Map <String, HashMap<String, DSPropDesc>> hideShowProps;

                    /**
                     * If file_cabinet_replacement is licensed,
                     * application calls for filtered class properties,
                     * else calls getISProperties.
                     *
                     */
                    if(  getSession().getWebRequest().is_licensed("file_cabinet_replacement") ) {
                        hideShowProps = getFCRProperties(classname, page);
                    }
                    else {
                        hideShowProps = getISProperties(classname);
                    }

                    Map<String, DSPropDesc> allProperties = hideShowProps.get(SHOW_PROPERTIES);
                    Map<String, DSPropDesc> hideProperties = hideShowProps.get(HIDE_PROPERTIES);

                    // Relies on each configured class having a properties child, which
                    // postNewClass creates.
                    Element classProperties = currClass.getChild("properties");

                    for (Element currProp: JDOMUtil.getElementChildren(classProperties, "property") ){

                        String propName = currProp.getAttributeValue("name");

                        // Removed from class if in neither of the following...
                        if((!allProperties.containsKey(propName)) && (!hideProperties.containsKey(propName))){
                            propsToBeRemoved.add(currProp);
                        }
                        else {
                            DSPropDesc theProp = allProperties.get(propName);
                            if(theProp == null){
                                theProp = hideProperties.get(propName);
                            }

                            Element label = new Element("label");
                            label.addContent(getPropertyLabel(theProp, locale));
                            currProp.addContent(label);

                            currProp.setAttribute("show", "true");
                            // Removing it here stops addProperties from adding a second,
                            // show="false" copy of an already configured property.
                            allProperties.remove(propName);
                        }
                    }

                    addProperties(classProperties, allProperties, locale);


                    for (Element k: propsToBeRemoved) {
                        k.detach();
                    }
                }
                else {
                    classesToBeRemoved.add(currClass);
                }
            }

            for (Element k: classesToBeRemoved) {
                k.detach();
            }

            for(String key: possibleClasses.keySet()){
                Element currClass = getClassElement(possibleClasses.get(key), locale, false);
                currClass.setAttribute("show", Boolean.FALSE.toString());
                classes.addContent(currClass);
            }
        }

        // Empty slots for newClass, page, currPage and currClass are appended to the root, which
        // the client can fill in before it posts.
        Element control = new Element("control");

        control.addContent(new Element("newClass"));
        control.addContent(new Element("page"));
        control.addContent(new Element("currPage"));
        control.addContent(new Element("currClass"));

        configDocument.getRootElement().addContent(control);

        if(getSession().getWebRequest().is_licensed("file_cabinet_replacement")){
            Element collection = JDOMUtil.selectElement(configDocument, CABINET_EXPLORER_XPATH);
            if(collection == null){
                configDocument.getRootElement().addContent(new Element(CABINET_EXPLORER));
            }
        }
        return configDocument;
    }

    /**
     * Adds the maximumResults element, defaulting to 100.
     * @param pageControl
     */
    private void addMaxResults(Element pageControl) {
        // A session value wins; otherwise the limit is the literal "100".
        String thisMax = this.session.get_value("maximumResults", "");
      	Element maxResults = new Element("maximumResults")
           .addContent(( ! thisMax.isEmpty()) ? thisMax : "100");
        pageControl.addContent(maxResults);
    }

    /**
     * Adds a list of possible operators for searching on numeric values.
     * @param pageControl
     * @throws DSException
     */
    private void addDecimalOperator(Element pageControl) throws DSException {
        Element operator = new Element("numeric_operator");
        // Items appear in the order of numericOperatorItems.
        for (int i =0; i<numericOperatorItems.size(); i++) {
            operator.addContent(getOperatorItem(numericOperatorItems.get(i)));
        }
        pageControl.addContent(operator);
    }

    /**
     * Its order decides the order of the date operator items. The constants it reads are declared
     * further down, but as static final String literals they are compile-time constants, so they
     * already hold their values here.
     */
    public static ArrayList<String> dateOperatorItems = new ArrayList<String>();
    static {
        dateOperatorItems.add(ImageStoreObjectImpl.AFTER);
        dateOperatorItems.add(ImageStoreObjectImpl.AFTER_OR_ON);
        dateOperatorItems.add(ImageStoreObjectImpl.BEFORE);
        dateOperatorItems.add(ImageStoreObjectImpl.BEFORE_OR_ON);
        dateOperatorItems.add(ImageStoreObjectImpl.ON);
        dateOperatorItems.add(ImageStoreObjectImpl.BETWEEN);
    }

    /**
     * Numeric operator order; BETWEEN appears in both this list and the date list.
     */
    public static ArrayList<String> numericOperatorItems = new ArrayList<String>();
    static {
        numericOperatorItems.add(ImageStoreObjectImpl.GREATER_THAN);
        numericOperatorItems.add(ImageStoreObjectImpl.GREATER_THAN_OR_EQUALS);
        numericOperatorItems.add(ImageStoreObjectImpl.LESS_THAN);
        numericOperatorItems.add(ImageStoreObjectImpl.LESS_THAN_OR_EQUALS);
        numericOperatorItems.add(ImageStoreObjectImpl.EQUALS);
        numericOperatorItems.add(ImageStoreObjectImpl.BETWEEN);
    }

    /**
     * Adds a list of possible operators for searching on date values.
     *
     * @param pageControl
     */
    private void addDateControl(Element pageControl) throws DSException {
        // Empty date and end_date slots come first, followed by the operator list.
        Element date = new Element("date");
        Element end_date = new Element("end_date");
        pageControl.addContent(date);
        pageControl.addContent(end_date);

        Element dateOperator = new Element("operator");

        for (int i =0; i<dateOperatorItems.size(); i++) {
            dateOperator.addContent(getOperatorItem(dateOperatorItems.get(i)));
        }
        pageControl.addContent(dateOperator);
    }

    /**
     * Adds possible scopes to search for values. The values are thisSpace,
     * selectedFedSites, and thisSite.
     * <p>
     * ThisSpace is added if the session has a current space.
     * <p>
     * If this server is in a federation, SelectedFedSites is added.
     * <p>
     * 'This Site' and the scopes element are only added if at least one of
     * the other scopes was added.
     *
     * @param pageControl
     * @throws DSWebException
     * @throws DSException
     */
    private void addScope(Element pageControl, boolean isFederated) throws DSWebException, DSException {
        // Builds the scopes element with the space, federated and site scopes. selection starts
        // empty and becomes "space" when the session has a space. The site scope and the scopes
        // element itself are added only if at least one other scope was added. For example, with
        // no space and no federation, no scopes element is added.
        Element scopes = new Element("scopes");
        scopes.setAttribute("selection", "");

        boolean anyScope = false;

        String thisSpace = this.dssession.getSpace();

        if( null != thisSpace) {

            Element scope = new Element("scope");

            Element label = new Element("label");
            label.addContent(this.config.getMessage("thisSpace", this.dssession.getLocale()));
            scope.addContent(label);

            scope.setAttribute("name", "space");
            scopes.addContent(scope);
            anyScope = true;
            scopes.setAttribute("selection", "space");
        }

        if(isFederated)
        {
            Element scope = new Element("scope");

            Element label = new Element("label");
            label.addContent(this.config.getMessage("selectedFedSites", this.dssession.getLocale()));
            scope.addContent(label);

            scope.setAttribute("name", "federated");
            scopes.addContent(scope);
            anyScope = true;
        }

        if(anyScope){
            Element scope = new Element("scope");

            Element label = new Element("label");
            label.addContent(this.config.getMessage("thisSite", this.dssession.getLocale()));
            scope.addContent(label);

            scope.setAttribute("name", "site");
            scopes.addContent(scope);

            pageControl.addContent(scopes);
        }
        // A saved scope overrides the selection. If the scopes element was never attached, it has
        // no effect on the output.
        String savedScope = this.vdfSession.get_value("search_scope", "");

        if(!savedScope.isEmpty()){
            scopes.setAttribute("selection", savedScope);
        }
    }


    /**
     * Created on first use and reused by later calls on the same instance.
     */
    private VDFFederated federatedObj = null;

    /**
     * Adds possible federated sites to the control element, and returns true if
     * the site is in a federation, and this server is not the only site.
     *
     * @param pageControl
     * @return if this server is in a federation.
     */
    private boolean addFederatedSites(Element pageControl) throws DSWebException, DSException {

        // Returns true and adds a federated element only when the federation yields more than one
        // member. This site goes first with show="true" and the localized thisSite label, and the
        // others follow with show="false" and their own names. A federation that lists only this
        // site adds nothing and returns false, and getClasses then passes that result to addScope.
        Element federated = new Element("federated");

        boolean isFederated = this.dssession.isFederated();

        if (!isFederated) {
            return false;
        }

        if(this.federatedObj == null){
            this.federatedObj = new VDFFederatedImpl(this.session, (DSHandle)null);
        }

        VDFArrayList arrayList = this.federatedObj.getFederatedMemberNames(true);

        int count = 0;
        for (Iterator<?> iterator = arrayList.iterator(); iterator.hasNext();) {

            // this site goes first and is selected; other sites are added unselected
            VDFIteratorObject gettingToObject = (VDFIteratorObject) iterator.next();
            WebFederatedMember nextMember =
                (WebFederatedMember) gettingToObject.getEnclosedObject();
            String siteId = nextMember.getSiteId();

            Element site = new Element("site");
            site.setAttribute("id", siteId);

			String siteName = null;
			if(this.federatedObj.thisSiteId().equals(siteId)){
                siteName = this.config.getMessage("thisSite", session.getLocale());
                site.setAttribute("show", Boolean.TRUE.toString());
                // Inserting at index 0 puts this site first, whatever its position in the member
                // list.
                federated.addContent(0, site);
			}
			else {
				siteName = nextMember.getSiteName();
				site.setAttribute("show", Boolean.FALSE.toString());
				federated.addContent(site);
			}
			Element label = new Element("label");
			label.addContent(siteName);
			site.addContent(label);
			count++;
        }

        // With a count of 1 the element is dropped, even though the session reports federation.
        if(count > 1){
            pageControl.addContent(federated);
            return true;
        }

        return false;
    }

    /**
     * Turns a message key into an error element with a localized message and appends it to the
     * given root.
     */
    private void getError(Element root, String messageKey) throws DSException {
        String errorMessage = config.getMessage(messageKey, dssession.getLocale());
        Element error = new Element("error");
        Element message = new Element("message");
        message.addContent(errorMessage);
        error.addContent(message);
        root.addContent(error);
    }

    private Element getOperatorItem(String name) throws DSException {
    	String operatorLabel;
    	// The message key is the operator name with the prefix "operator_", for example
    	// "operator_after".
    	operatorLabel = config.getMessage("operator_" + name, this.dssession.getLocale());
    	Element item = new Element("item");
    	item.setAttribute("name", name);
        Element label = new Element("label");
        label.addContent(operatorLabel);

        item.addContent(label);

        return item;
    }

    /**
     * Returns the default class from the Quick Search configuration file based on the page.
     */
    private String getDefaultClassName(Map<String, ?> args) throws DSWebException, DSException {

        // A null page becomes the literal 'null' through xpathLiteral, so it matches only a page
        // named "null".
        String page = (String)args.get("page");

        Document imageStoreDocument =
            this.util.getImageStoreDocument(util.getFileName(args));

        String xpath = "/image_store/pages/page[@name=" + xpathLiteral(page) + "]/classes/class/@name";
        // Returns an empty string when the page lists no class or the session doesn't know the
        // class; otherwise it returns the session's own name for it.
        String classname = JDOMUtil.ref(imageStoreDocument, xpath, null);

        if(classname == null){
            return "";
        }

        DSClass dsClass = this.dssession.getDSClass(classname);

        if(null == dsClass){
            return "";
        }

        return dsClass.getName();
    }

    /**
     * Builds the schema document. If the loaded configuration has an /error element, that document
     * is returned unchanged. Otherwise the class list goes under a schema root, followed by a
     * control element. The federated sites are added before the scope, because addScope takes the
     * federation result as its argument.
     */
    private Document getClasses(Map<String, ?> args) throws DSWebException, DSException {

        Document imageStoreDocument =
            this.util.getImageStoreDocument(util.getFileName(args));

        // Should not allow this part to happen if there is an error with the config file.
        String xpath =  "/error";
        Element e = JDOMUtil.selectElement(imageStoreDocument, xpath);

        if (e!=null) {
            return imageStoreDocument;
        }

        Element root = new Element("schema");
        addNamespaceDeclarations(root);

        Document document = new Document(root);


        Document classDocument = getClasses(args, imageStoreDocument);
        // xmlError means the nested call returned an error document, and that document replaces
        // the schema.
        if(xmlError){
            return classDocument;
        }
        root.addContent(classDocument.detachRootElement());
        Element pageControl = new Element("control");
        addMaxResults(pageControl);
        addDateControl(pageControl);
        addDecimalOperator(pageControl);
        boolean isFederated = addFederatedSites(pageControl);
        addScope(pageControl,isFederated);
        root.addContent(pageControl);
        return document;
    }

    /**
     * Lists the page's configured classes with their labels. A missing page gives an empty classes
     * element. A requested class is validated, stored as search_classname in the session, and
     * becomes the only class selected. Properties are attached to a class when a class was
     * requested or showSchema is set.
     */
    private Document getClasses(Map<String, ?> args, Document imageStoreDocument) throws DSWebException, DSException {

        Element root = new Element("classes");
        root.addNamespaceDeclaration(xsd);
        addNamespaceDeclarations(root);

        Document document = new Document(root);

        String xpath = null;
        String page = (String)args.get("page");
        if(page == null){
            return document;
        }

        String requestedClass = (String)args.get("class");
        if(requestedClass != null){
            try{
                DSClass thisclass = this.dssession.getDSClass(requestedClass);
                if(null == thisclass){
                    requestedClass = getDefaultClassName(args);
                }
            }
            catch(DSException e){
                requestedClass = getDefaultClassName(args);
            }
            // This side effect is what getDefaultClass later reads.
            this.session.set_value("search_classname", requestedClass);
            xpath = "/image_store/pages/page[@name=" + xpathLiteral(page) + "]/classes/class[@name=" + xpathLiteral(requestedClass) + "]";
        }
        else {
            xpath = "/image_store/pages/page[@name=" + xpathLiteral(page) + "]/classes/class";
        }

        Locale locale = this.dssession.getLocale();
        int count = 0;
        for (Element cElement : JDOMUtil.selectElements(imageStoreDocument, xpath)) {
            String classname = cElement.getAttributeValue("name");
            DSClass dsClass = this.dssession.getDSClass(classname);
            if(dsClass == null){
                // A configured class that the session doesn't know stops the listing; throwError
                // sets xmlError so that callers return this error.
                return throwError("info.detail.invalid_classname", new Object[]{classname}, locale);
            }

            // for quick search, skip classes the session doesn't list
            String isQuickSearch = (String)args.get("isQuickSearch");
            if (isQuickSearch != null && isQuickSearch.equalsIgnoreCase("true")) {
                DSClass[] dsclasses = this.dssession.getDSClasses();
                boolean contain = false;
                for (DSClass dsc : dsclasses) {
                    if (classname.equalsIgnoreCase(dsc.getName())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    // In quick search, a configured class that is missing from the session's class
                    // list is skipped rather than reported.
                    continue;
                }
            }

            String label = null;
            try{
                label = dsClass.getLabel(locale);
            }
            catch(Exception e){
                label = classname;
            }

            Element classElement = new Element("class");
            Element labelElement = new Element("label");
            labelElement.addContent(label);
            classElement.addContent(labelElement);
            classElement.setAttribute("name", dsClass.getName());
            classElement.addContent(new Element("temp"));
            root.addContent(classElement);

            // A properties error also sets xmlError, and that error document replaces the whole
            // class list.
            if(requestedClass != null || showSchema){
                Document propsDocument = getProperties(dsClass, cElement, locale, args);
                if(xmlError){
                    return propsDocument;
                }
                classElement.addContent(propsDocument.detachRootElement());
                classElement.addContent("\n");
            }
            count++;
        }

        return document;
    }

    /**
     * Error code 27 falls back to the raw item name; any other error is rethrown.
     */
    private String getMenuDescLabel(DSMenuPropDesc menuPropDesc, String item, Locale locale) throws DSException{
        try{
            return menuPropDesc.getMenuDescLabel(item, locale);
        }
        catch(DSException e){
            if(e.getErrorCode() == 27){
                return item;
            }
            throw e;
        }

    }

    /**
     * Builds a property element for each property configured for the class, in configuration
     * order. A name the class doesn't define ends the build with an error document. Properties are
     * skipped under the same page rules as getFCRProperties, except the system-property rule. Type
     * 20 properties are cast to menu descriptors and given items, and type 3 properties are cast
     * to boolean descriptors and given items. Type 4 gets end_value and operator "after", and
     * types 1, 2, 23 and 22 get end_value and operator "equals". Every property ends with an empty
     * value element.
     */
    private Document getProperties(DSClass thisClass, Element classElement, Locale locale, Map<String, ?> args) throws DSWebException, DSException {

        String page = (String)args.get("page");

        Element root = new Element("properties");
        root.addNamespaceDeclaration(xsd);

        addNamespaceDeclarations(root);

        Document document = new Document(root);

        // The class's toString result is used as the attribute value, and again in the invalid
        // property message.
        root.setAttribute("class", thisClass.toString());

        String xpath = "properties/property/@name";
        List<Attribute> attributes = JDOMUtil.selectAttributes(classElement, xpath);
        for (Attribute attr : attributes) {
            String value = attr.getValue();
            DSPropDesc propDesc;
            propDesc = thisClass.getPropDesc(value);
            if(propDesc==null){
                return throwError("info.detail.invalid_property", new Object[]{thisClass.toString(), value}, locale);
            }

            if(
                (DOCUMENT_EDITOR_PAGE.equals(page) && propDesc.isReadOnly()) ||
                 (!(dssession.isAdmin(2)) && !propDesc.isVisible()) ||
                (SEARCH_PAGE.equals(page) && !propDesc.isSearchable())
             ){
                continue;
            }

            Element propertyElement = new Element("property");
            propertyElement.addContent(
                new Element("label")
                     .addContent(getPropertyLabel(propDesc, locale))
                );

            propertyElement.addContent(
                new Element("help")
                    .addContent(getPropertyHelp(propDesc, locale))
                );

            propertyElement.setAttribute("name", propDesc.getName());
            propertyElement.setAttribute("dsType", Integer.toString(propDesc.getType()));

            Element valueElement = new Element("value");
            // The type code alone decides the cast, so a descriptor reporting 20 must be a menu
            // descriptor and one reporting 3 must be a boolean descriptor.
            if(propDesc.getType() == 20){

                propertyElement.addContent(
                      getMenuSchema((DSMenuPropDesc)propDesc, valueElement).detachRootElement()
                );
            }
            else if(propDesc.getType() == 3) {

                propertyElement.addContent(
                  getBooleanSchema((DSBooleanPropDesc)propDesc, valueElement).detachRootElement()
                );
            }
            else if(propDesc.getType() == 4) {
                Element endElement = new Element("end_value");
                propertyElement.addContent(endElement);
                  Element operator = new Element("operator").addContent(AFTER);
                propertyElement.addContent(operator);

            }
            else if((propDesc.getType() == 1) ||
                    (propDesc.getType() == 2) ||
                    (propDesc.getType() == 23) ||
                    (propDesc.getType() == 22))  {

                Element endElement = new Element("end_value");
                propertyElement.addContent(endElement);

                Element operator = new Element("operator").addContent(EQUALS);
                propertyElement.addContent(operator);
            }

            propertyElement.addContent(valueElement);

            root.addContent(propertyElement);
            root.addContent("\n");
        }

        return document;
    }

    private Document getSchema(Map<String, ?> args) throws DSWebException,
            DSException
    {
        // Set before the build so that getClasses attaches properties to every class it lists.
        this.showSchema = true;

        // take the class from the last refine query, if there is one

        String docString = this.vdfSession.get_value("com.cymelia.docushare.quick_search_refine_query", "");

        if (! docString.isEmpty()) {
            Document doc=null;
            try {
                doc = JDOMUtil.jdomParse(docString);

                String classString = JDOMUtil.ref(doc, "/schema/classes/class/@name", "");

                if (! classString.isEmpty()) {
                    ((Map) args).put("class", classString);
                }
            } catch(Exception e){
                throw new RuntimeException(e);
            }
        }
        else {
            // maybe it's from simple search
            docString = this.vdfSession.get_value("com.cymelia.docushare.quick_simple_refine_query", "");
            if (! docString.isEmpty()) {
                Document doc=null;
                try {
                    doc = JDOMUtil.jdomParse(docString);
                    String classString = JDOMUtil.ref(doc, "/data/class", "");
                    if (! classString.isEmpty()) {
                        ((Map) args).put("class", classString);
                    }
                } catch(Exception e){
                    throw new RuntimeException(e);
                }
            }

        }
        return getClasses(args);
    }

    /**
     * Builds an error document from a global configuration message, formatted with the given data
     * when there is any. It also sets xmlError, which makes the callers above return this document
     * instead of their partial results.
     */
    private Document throwError(String errorString, Object[] errorData, Locale locale) throws DSWebException, DSException {
        Element rootError = new Element("error");
        Document rootDoc = new Document(rootError);

        Element messageElement = new Element("message");

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

        String message=null;
        if(errorData == null){
            message = dsconfig.getMessage(errorString, locale);
        }
        else {
            message = dsconfig.getMessage(errorString, errorData, locale);
        }

        messageElement.addContent(message);
        rootError.addContent(messageElement);

        this.xmlError=true;
        return rootDoc;
    }

    /**
     * Adds the namespace declarations of the superclass as well as the
     * Namespace.NO_NAMESPACE declaration.
     */
    @Override
    protected void addNamespaceDeclarations(Element root) {
        // The superclass's declarations come first, and then the no-namespace declaration.
        super.addNamespaceDeclarations(root);
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
    }

        /**
         * Lists the menu's items in the descriptor's order, each with its name and a localized
         * label that falls back to the item name.
         */
        private Document getMenuSchema(DSMenuPropDesc propDesc, Element valueElement) throws DSWebException, DSException {
        Element root = new Element("items");

        addNamespaceDeclarations(root);

        Document document = new Document(root);

        String[] items = propDesc.getMenuItems();

        Locale locale = this.dssession.getLocale();

        for (int i = 0; i < items.length; i++) {
            Element element = new Element("item");

            element.addContent(
                new Element("label").addContent(
                    getMenuDescLabel(propDesc, items[i], locale))
               );

            element.setAttribute("name", items[i]);
            root.addContent(element);
            root.addContent("\n");
        }

        return document;
    }

    /**
     * Error code 27 falls back to the literal "True"; any other error is rethrown.
     */
    private String getTrueLabel(DSBooleanPropDesc booleanPropDesc, Locale locale) throws DSException {
        try{
            return booleanPropDesc.getTrueLabel(locale);
        } catch(DSException e){
            if(e.getErrorCode() == 27){
                return "True";
            }
            throw e;
        }
    }

    /**
     * Error code 27 falls back to the literal "False"; any other error is rethrown.
     */
    private String getFalseLabel(DSBooleanPropDesc booleanPropDesc, Locale locale) throws DSException {
        try{
            return booleanPropDesc.getFalseLabel(locale);
        } catch(DSException e){
            if(e.getErrorCode() == 27){
                return "False";
            }
            throw e;
        }
    }

    /**
     * Always emits exactly two items, false first and then true, named "false" and "true" with
     * localized labels.
     */
    private Document getBooleanSchema(DSBooleanPropDesc propDesc, Element valueElement) throws DSWebException, DSException {
        Element root = new Element("items");
        addNamespaceDeclarations(root);

        Document document = new Document(root);

        Locale locale = this.dssession.getLocale();

        Element falseElement = new Element("item");

        falseElement.addContent(
            new Element("label").addContent(
                getFalseLabel(propDesc, locale))
            );

        falseElement.setAttribute("name", "false");
        root.addContent(falseElement);
        root.addContent("\n");

        Element trueElement = new Element("item");

        trueElement.addContent(
                new Element("label").addContent(
                    getTrueLabel(propDesc, locale))
                );

        trueElement.setAttribute("name", "true");
        root.addContent(trueElement);
        root.addContent("\n");

        return document;
    }


    @Override
    public String toExternalForm() {
        return "ImageStoreObject";
    }

    /**
     * Returns the given value as an XPath 1.0 string literal.
     */
    private static String xpathLiteral(String s) {
        String value = String.valueOf(s);
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        // The limit -1 keeps trailing empty parts, so x' becomes concat('x', "'", '') and the
        // final quote is kept.
        String[] parts = value.split("'", -1);
        StringBuilder sb = new StringBuilder("concat(");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(", \"'\", ");
            }
            sb.append('\'').append(parts[i]).append('\'');
        }
        return sb.append(')').toString();
    }

    /**
     * Judges only the class name carried by the handle, without fetching the object.
     */
    private boolean isCollection(String cabinetExplorerCollection) throws DSException, DSWebException {
        DSHandle dsHandle = new DSHandle(cabinetExplorerCollection);
        return dssession.isTypeOf(dsHandle.getClassName(),"Collection");
    }

    /**
     * An object that is found counts as existing. Error code 3 means false, and any other error
     * code is rethrown.
     */
    private boolean collectionExists(String cabinetExplorerCollection) throws DSException, DSWebException {
        DSHandle dsHandle = new DSHandle(cabinetExplorerCollection);
        try {
            return dssession.getObject(dsHandle, DSSelectSet.NO_PROPERTIES) != null;
        }
        catch (DSException dse) {
            if (dse.getErrorCode() == 3) {
                return false;
            }
            // Didn't expect this exception, rethrow
            throw dse;
        }
    }

    /**
     * @param doc Document to extract the collection handle.
     * @return The collection handle in the cabinetExplorer element,
     * null if this value is the empty string.
     */
    private String getCabinetExplorerCollection(Document doc) throws DSWebException {
        // A missing element and empty text both give an empty string, which is then turned into
        // null.
        String x = JDOMUtil.ref(doc, CABINET_EXPLORER_XPATH, "");
        if (x.equals("")) {
            return null;
        }
        else {
            return x;
        }
    }

    @Override
    public boolean isCollectionConfigured() throws DSException, DSWebException {
        // Always false, if no file_cabinet_replacement license
        if(! getSession().getWebRequest().is_licensed("file_cabinet_replacement")){
            return false;
        }
        String cabinetXPath = "/image_store/cabinetExplorer";
		Document doc = (Document)FileFactory.getInstance().getXmlDocument(util.getFileName(), this.session.getLocale()).clone();
        Element cabinet = JDOMUtil.selectElement(doc, cabinetXPath);
        if(cabinet == null){
            return false;
        }
        else {
            String handle = cabinet.getTextTrim();
            return (handle != null) && (handle.length() > 0);
        }
    }

    @Override
    public DSObjectIterator getFileCabinetRoots(
        DSSelectSet selectSet) throws DSException, DSWebException {

        String cabinetXPath = "/image_store/cabinetExplorer";
		Document doc = (Document)FileFactory.getInstance().getXmlDocument(util.getFileName(), this.session.getLocale()).clone();
        Element cabinet = JDOMUtil.selectElement(doc, cabinetXPath);
        if(cabinet == null){
            return null;
        }
        String handle = cabinet.getTextTrim();
        return ((DSCollection) session.getDSSession().getObject(
                    new DSHandle(handle), DSSelectSet.NO_PROPERTIES)).children(selectSet);

    }

    /**
     * Date operator names, also used as suffixes of operator_ message keys; between is shared with
     * the numeric list.
     */
    public final static String AFTER = "after";
    public final static String AFTER_OR_ON = "after_or_on";
    public final static String BEFORE = "before";
    public final static String BEFORE_OR_ON = "before_or_on";
    public final static String ON = "on";
    public final static String BETWEEN = "between";

    /**
     * Numeric operator names; getProperties gives equals as the default operator for types 1, 2,
     * 23 and 22.
     */
    public final static String GREATER_THAN = "greater_than";
    public final static String GREATER_THAN_OR_EQUALS = "greater_than_or_equals";
    public final static String LESS_THAN = "less_than";
    public final static String LESS_THAN_OR_EQUALS = "less_than_or_equals";
    public final static String EQUALS = "equals";

}
