/*
 * Recreates a saved set of repository objects, staged in tables under the "shrink_wrap" prefix, as
 * new objects, and rewrites every reference from an old handle to the handle the new object
 * received. deployObjects drives the work in chunks. It first creates objects whose reference
 * targets already exist and the document, version and rendition groups. It then creates objects
 * with unresolved non-final references by filling them with temporary values and recording the
 * real targets as pending updates. Last, it posts those pending property updates once every target
 * has a new handle. Pending updates build up in the shared ObjectsWithTempRefProps document, and
 * per-class schema lookups are cached for the life of the instance.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.shrinkWrap.ShrinkWrapSessionExecutor;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * deploy() checks the shared status and then hands the session to the inherited execute; body()
 * holds the deployment work and keeps the status in deployStatic up to date.
 */
public class ShadowShrinkWrappedDeploy extends WithTransaction {

    private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.shrinkWrap");

    /**
     * Class and mixin names also serve as child element names in the saved object XML, so they are
     * used directly in getChild calls and XPath steps. A property path is written as a mixin or
     * class name, a slash, and the property name.
     */
    private static final String CLASS_CONTENT_BEARING = "com.cymelia.xcm.elf.ContentBearing";
    /**
     * The ACL id property gets a temporary value even when its flags do not mark it as required,
     * so an object is never posted without one.
     */
    private static final String PROP_ACCESS_CONTROLLED_ACLID = "com.cymelia.xcm.elf.AccessControlled/aclId";
    private static final String CLASS_DOCUMENT = "com.cymelia.xcm.falcon.Document";
    private static final String CLASS_VERSION = "com.cymelia.xcm.falcon.Version";
    private static final String CLASS_RENDITION = "com.cymelia.xcm.falcon.Rendition";
    private static final String CLASS_CONTAINABLE = "com.cymelia.xcm.falcon.Containable";
    private static final String MIXIN_VERSION_SERIES = "com.cymelia.xcm.falcon.VersionSeries";
    private static final String MIXIN_VERSIONABLE = "com.cymelia.xcm.falcon.Versionable";
    private static final String MIXIN_PRINCIPALS = "com.cymelia.xcm.elf.Principals";
       
    /**
     * Shared deployment state: the status, the path base that holds saved content, the public-read
     * ACL handle and the list of XML reference property names.
     */
    private final ShadowShrinkWrappedDeployStatic deployStatic;
    /**
     * Prefix handed to every ShrinkWrapSessionExecutor factory, so all staging-table reads and
     * writes go to the same set of tables.
     */
    private final String TABLE_PREFIX = "shrink_wrap"; 
    private final ElfSession elfSession;
    private final ShadowAccess shadowAccess;
    private final Provider<SparqlSearch> sparqlSearchProvider;
    private final ShadowShrinkWrappedAccessTokenHelper accessTokenHelper;
    
    /**
     * Schema fetched once on first use by getSchema and reused for every later class lookup.
     */
    private Document schemaDoc;
    /**
     * Pending reference updates, keyed by old object handle. Each object element holds property
     * elements with setHandle, appendHandles, removeHandles or xmlPropHandles children. The
     * document is rewritten to new handles before it is recorded and then emptied by
     * cleanObjectsWithTempRefProps.
     */
    private Document ObjectsWithTempRefProps;
    /**
     * Per-class caches mapping a property path to its flag bits: 0x01 final, 0x02 required, 0x04
     * multi-valued, 0x08 unique and 0x10 unique on reference sharers, as tested in
     * replaceRefHandles and getTempRefObject.
     */
    private HashMap<String, HashMap<String, Integer>> hmRefProperties = new HashMap<String, HashMap<String, Integer>>();
    private HashMap<String, HashMap<String, Integer>> hmRefXMLProperties = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Maps a target class name to the handle of one existing object of that class. It is filled
     * lazily by getTempRefObject, so all temporary references to a class share a single handle.
     */
    private HashMap<String, String> hmTempRefObjects;
    /**
     * Per-class cache of multi-valued reference properties on reference holders, used when
     * finishing mapped objects.
     */
    private HashMap<String, List<String>> hmRefHolderRefProperties = new HashMap<String, List<String>>();

    /**
     * The URI templates that contain %s are filled with an object handle through String.format.
     */
    private final String URI_SCHEMA_RESOURCE = "/falcon/schema/classes";
    private final String URI_ELF_CONTENT = "/elf/content";
    private final String URI_ELF_CONTENT_QUERY = "/elf/search?query=/object/%s/elf/content/query";
    private final String URI_FALCON_PROPERTIES = "/falcon/properties";
    private final String URI_FALCON_OBJECTS = "/falcon/objects";
    private final String URI_FALCON_OBJECT_PROPERTIES = "/object/%s/falcon/properties?usePrefixes=false";
    /**
     * Directory under the path base that holds one subdirectory per saved content handle.
     */
    private final String CONTENT_BASE = "contents";
    /**
     * Chunk size for staging-table reads. Most loops treat a chunk of exactly this size as a sign
     * that more rows may follow, and a shorter chunk as the last one.
     */
    private final int CHUNK_SIZE = 500;
    
    /**
     * Milliseconds spent in successful object posts and in content copies. They are added up
     * across the run and only logged.
     */
    private long wrapPostTime = 0;
    private long filePocessTime = 0;


    /**
     * Stores the injected collaborators and does no work itself. All deployment state is built
     * lazily during body().
     */
    @Inject
    public ShadowShrinkWrappedDeploy(
                                    ElfSession elfSession,  
                                    ShadowAccess shadowAccess, 
                                    ShadowShrinkWrappedDeployStatic deployStatics, 
                                    Provider<SparqlSearch> sparqlSearchProvider,
                                    ShadowShrinkWrappedAccessTokenHelper accessTokenHelper
                                    ){
        this.elfSession = elfSession;
        this.shadowAccess = shadowAccess;
        this.deployStatic = deployStatics;
        this.accessTokenHelper = accessTokenHelper;
        this.sparqlSearchProvider = sparqlSearchProvider;
        
    }

    /**
     * Refuses to start unless the shared status is READY. body() then moves the status to
     * IN_PROGRESS, so a second call made while a deploy is running fails here.
     */
    protected void deploy() throws Exception{
        if ( !deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.READY) ){
            throw new Exception( "Invalid request for status: " + deployStatic.getStatus() );
        }
        execute( elfSession );
    }


    /**
     * Always returns null. The status becomes DONE only when deployObjects returns normally. Any
     * exception is stored in deployStatic and rethrown. The finally block closes the path base and
     * clears it in both cases, so a later deploy needs a new path base set before content files
     * can be read.
     */
    public Object body() throws Exception{
        
        Object ret = null;
        try{
            deployStatic.setStatus(ShadowShrinkWrappedDeployStatic.STATUS.IN_PROGRESS);
            long startTime = System.currentTimeMillis();
            
            deployObjects();
        
            logger.debug("SHRINKWRAP-PERFORMANCE: deploy objects: " + (System.currentTimeMillis() - startTime));
            logger.debug("SHRINKWRAP-PERFORMANCE: wrapPostTime: " + wrapPostTime);
            logger.debug("SHRINKWRAP-PERFORMANCE: filePocessTime: " + filePocessTime);
        
            deployStatic.setStatus(ShadowShrinkWrappedDeployStatic.STATUS.DONE);

        } catch (Exception e) {
            deployStatic.setError(e);
            throw e;
        } finally {
            if (deployStatic.getPathBase()!= null){
                deployStatic.getPathBase().close();
                deployStatic.setPathBase(null);
            }
        }
        return ret;
    }
    
    /**
     * The schema is fetched from the classes resource on the first call only, and every later
     * lookup reuses the same document.
     */
    private Document getSchema(){
        if (schemaDoc == null){
            schemaDoc = shadowAccess.get(URI_SCHEMA_RESOURCE);
        } 
        return schemaDoc;   
    }

    /**
     * The properties are computed from the schema once per class name and cached. A null result is
     * not cached, so it would be computed again on the next call.
     */
    private  HashMap<String, Integer> getRefProperties(String className){
        if (hmRefProperties.get(className) == null){ 
        
            Document schema = getSchema();
        
            HashMap<String, Integer> refProperties = ShadowShrinkWrappedPreDeploy.getRefProperties(className, schema);
        
            hmRefProperties.put(className, refProperties);
        }
        return hmRefProperties.get(className);
    }

    /**
     * Combines the XML reference property names configured in deployStatic with the schema for
     * this class, and caches the result per class.
     */
    private  HashMap<String, Integer> getRefXMLProperties(String className) {
        if (hmRefXMLProperties.get(className) == null){ 
        
            Document schema = getSchema();
            List<String> refXMLProperties = deployStatic.getRefXMLProperties();
            
            HashMap<String, Integer> refProperties = ShadowShrinkWrappedPreDeploy.getRefXMLProperties(className, refXMLProperties, schema);
        
            hmRefXMLProperties.put(className, refProperties);
        }
        return hmRefXMLProperties.get(className);
    }

    /**
     * Returns the cached multi-valued reference properties that reference-holder objects of this
     * class carry, computing them from the schema on the first request.
     */
    private List<String>  getReferenceHolderMVRefProperties(String className){
         if (hmRefHolderRefProperties.get(className) == null){ 
         
             Document schema = getSchema();
             List<String> refHolderProperties = ShadowShrinkWrappedPreDeploy.getReferenceHolderMVRefProperties(className, schema);
         
             hmRefHolderRefProperties.put(className, refHolderProperties);
         }
         return hmRefHolderRefProperties.get(className);
    }

    /**
     * Repeats until the staging tables report completion. Each round first creates objects whose
     * targets are all mapped, then creates document groups class by class, and repeats both while
     * a group chunk produced objects. If the tables are still not complete, it creates objects
     * with non-final unresolved references and tolerates failures. A round that creates nothing
     * throws instead of looping forever. The ref-holder pass and the pending-update pass then
     * finish the references.
     */
    private void deployObjects() throws Exception{
        
        logger.debug("SHRINK_WRAP deployObjects: start deploying objects");

        // Each executor is built once and run again for every chunk. A chunk loop ends when its
        // run returns an empty or short list.
        ShrinkWrapSessionExecutor executor_isCompleted = 
                    ShrinkWrapSessionExecutor.getExecutorForIsCompleted(TABLE_PREFIX);
        
        ShrinkWrapSessionExecutor executor_nextChunkAvailableObjects = 
                ShrinkWrapSessionExecutor.getExecutorForGetNextChunkAvailableObjects(TABLE_PREFIX, CHUNK_SIZE);
        
        ShrinkWrapSessionExecutor executor_nextChunkObjectsWithNotFinalRefProp = 
                ShrinkWrapSessionExecutor.getExecutorForGetNextChunkObjectsWithNotFinalRefProp(TABLE_PREFIX, CHUNK_SIZE);
        
        

        // The completion check is run again at the top of every round, after the fallback pass
        // below may have created objects that unblock others.
        while ( !(Boolean)elfSession.runShrinkWrapExecutor(executor_isCompleted) ){
            List<Element> lsObjects = null;
            boolean bContinue = true;
            // bContinue is set only when a versioned chunk returned objects, because new documents
            // and versions can become targets for objects that were blocked before.
            while (bContinue){                    
                bContinue = false;
                if ( logger.isDebugEnabled() ){
                    logger.debug("SHRINKWRAP deployObjects: creating objects with available ref targets");
                }
                // This loop stops on an empty chunk rather than a short one, so it keeps pulling
                // until no object with mapped targets is left.
                do {
                    lsObjects = (List<Element>)elfSession.runShrinkWrapExecutor(executor_nextChunkAvailableObjects);
                    if ( lsObjects != null ){
                        List<String> lsObjectHandles = new ArrayList<String>();
                        for (Element nextElt: lsObjects ){
                            lsObjectHandles.add(nextElt.getAttributeValue("handle"));
                        }
                        if ( logger.isDebugEnabled() ){
                            logger.debug("SHRINKWRAP deployObjects: about to recreate: " + lsObjectHandles.toString());
                        }
                    }
                    createAvailableObjects(lsObjects, false);
                } while (lsObjects.size() != 0);
                if ( logger.isDebugEnabled() ){
                    logger.debug("SHRINKWRAP deployObjects: creating versioned objects");
                }
                // Only classes carrying the VersionSeries mixin are processed as groups. A fresh
                // handle executor is built for each class.
                List<String> versionableObjects = getVersionableObjects();
                for (String className: versionableObjects){
                    List<String> handles = null;
                    ShrinkWrapSessionExecutor executor_nextChunkVersionalizedHandles = 
                            ShrinkWrapSessionExecutor.getExecutorForGetNextChunkVersionalizedHandles(TABLE_PREFIX, className, CHUNK_SIZE);
                    // The loop stops on a handle chunk shorter than CHUNK_SIZE.
                    do {
                        handles = (List<String>)elfSession.runShrinkWrapExecutor(executor_nextChunkVersionalizedHandles);
                        if ( logger.isDebugEnabled() ){
                            logger.debug("SHRINKWRAP deployObjects: about to recreate versioned: " + handles.toString());
                        }
                        if (handles.size() > 0 ){
                            ShrinkWrapSessionExecutor executor_nextChunkVersionalizedObjects = 
                                    ShrinkWrapSessionExecutor.getExecutorForGetNextChunkVersionalizedObjects(TABLE_PREFIX, handles, CHUNK_SIZE);
                            // The handle chunk is turned into full groups: a document element plus
                            // its version and rendition objects.
                            lsObjects = (List<Element>)elfSession.runShrinkWrapExecutor(executor_nextChunkVersionalizedObjects);
                            if (lsObjects.size() > 0) 
                                bContinue = true;
                            logger.debug("SHRINK_WRAP versionableObjects: className " + className + " ; lsObjects.size " + lsObjects.size());
                            createVersionalizedObjects(lsObjects, false);
                        }
                    } while (handles.size() == CHUNK_SIZE);
                }
                
            }
            // Completion is checked again because the available-object and versioned passes may
            // already have placed every object.
            if ( !(Boolean)elfSession.runShrinkWrapExecutor(executor_isCompleted) ){
                if ( logger.isDebugEnabled() ){
                    logger.debug("SHRINKWRAP deployObjects: creating objects with missing ref targets");
                }
                do {
                    lsObjects = (List<Element>)elfSession.runShrinkWrapExecutor(executor_nextChunkObjectsWithNotFinalRefProp);
                    if ( lsObjects.size() > 0 ){
                        List<String> lsObjectHandles = new ArrayList<String>();
                        for (Element nextElt: lsObjects ){
                            lsObjectHandles.add(nextElt.getAttributeValue("handle"));
                        }
                        if ( logger.isDebugEnabled() ){
                            logger.debug("SHRINKWRAP deployObjects: about to createNotFinalRefPropObjects: " + lsObjectHandles.toString());
                        }
                        // Progress from any chunk in this pass is kept.
                        bContinue = createNotFinalRefPropObjects(lsObjects) || bContinue;
                    }
                } while (lsObjects.size() == CHUNK_SIZE);
                // Nothing was created in a full pass over the blocked objects, so another round
                // would see the same rows. The deployment stops with an exception.
                if ( !bContinue ){
                    logger.debug("SHRINK_WRAP deployObjects: unable to continue deployment");
                    throw new Exception("unable to continue deployment");
                }
            }
        }
        
        // at this point, all objects will be deployed except for a few objects with references to some mapped parents (e.g. "memberOf" in Person,
        // or managers on an AccessControl object).
        // It's time to finish up these objects.  
        
        if (logger.isDebugEnabled()) {
            logger.debug("SHRINKWRAP deployObjects: finishing unfinished objects");
        }
        
        
        // Mapped objects are read in chunks and their ref-holder values are queued as pending
        // appends. This must run before the pending updates are applied below.
        ShrinkWrapSessionExecutor executor_nextChunkOfMappedObjects = 
                    ShrinkWrapSessionExecutor.getExecutorForNextChunkOfMappedObjects(TABLE_PREFIX, CHUNK_SIZE);
        List<Element> mappedObjects = null;
        do{
            mappedObjects = (List<Element>)elfSession.runShrinkWrapExecutor(executor_nextChunkOfMappedObjects);
            if ( mappedObjects != null ){
                List<String> lsObjectHandles = new ArrayList<String>();
                for (Element nextElt: mappedObjects ){
                    lsObjectHandles.add(nextElt.getAttributeValue("handle"));
                }
                if ( logger.isDebugEnabled() ){
                    logger.debug("SHRINK_WRAP deployObjects: about to processRefHolderReferences: " + lsObjectHandles.toString());
                }
            }
            processRefHolderReferences(mappedObjects);
        } while (mappedObjects.size() == CHUNK_SIZE);

        
        // Pending updates come back as a document whose root children are the objects. The loop
        // continues while a full chunk of them is returned.
        ShrinkWrapSessionExecutor executor_nextChunkOfUnfinishedObjects = 
                ShrinkWrapSessionExecutor.getExecutorForNextChunkOfUnfinishedObjects(TABLE_PREFIX, CHUNK_SIZE);
        
        Document unfinishedObjects = null;
        do{
            unfinishedObjects = (Document)elfSession.runShrinkWrapExecutor(executor_nextChunkOfUnfinishedObjects);

            if (logger.isDebugEnabled()) logger.debug( "SHRINK_WRAP deployObjects: unfinished updates: " + 
                    JDOMUtil.jdomToString(unfinishedObjects, true) );
        
            updateUnfinishedObjects( unfinishedObjects );
        } while( unfinishedObjects.getRootElement().getChildren().size() == CHUNK_SIZE);

    }

    /**
     * Scans the schema for classes that declare the VersionSeries mixin and returns their names in
     * schema order. The XPath literal is the same name as MIXIN_VERSION_SERIES.
     */
    private List<String>  getVersionableObjects(){
        Document schema = getSchema();
    
        List<String> versionableObjects = new  ArrayList<String>();
    
        List<Element> eClasses = JDOMUtil.selectElements(schema, "/classes/class"+
                                                                "[" + "mixin/@name='com.cymelia.xcm.falcon.VersionSeries'" + "]");
        for (Element eClass: eClasses){
            versionableObjects.add(eClass.getAttributeValue("name"));
        }
        return versionableObjects;
    }
    
    /**
     * Collects the old handles of the chunk and asks the staging tables for the handle mappings
     * tied to these host objects. The result is looked up by the old handle text found in
     * reference property values.
     */
    private HashMap<String, String> getRefPropertiesMapping(List<Element> lsObjects){
        ArrayList<String> lsHandles = new  ArrayList<String>();
        
        for (Element eObject: lsObjects){
            String oldHandle = eObject.getAttributeValue("handle");
            lsHandles.add(oldHandle);
        }
        ShrinkWrapSessionExecutor executor_getHandleMappingsByHostObjects = 
                ShrinkWrapSessionExecutor.getExecutorForGetHandleMappingsByHostObjects(TABLE_PREFIX, lsHandles);
        return (HashMap<String, String>)elfSession.runShrinkWrapExecutor(executor_getHandleMappingsByHostObjects);
    }

    /**
     * An object counts as content-bearing only when it has a direct ContentBearing child element.
     */
    private boolean isContentBearingObject(Element eObject){
        Element eContentBearing = eObject.getChild(CLASS_CONTENT_BEARING);
        if (eContentBearing != null)
            return true;
        else
            return false;
    }

    /**
     * Creates each object with references rewritten to new handles and content copied, then
     * records old-to-new mappings in the staging table. If tryBest is true, a failed object is
     * logged and skipped, and it stays out of the returned map and loses its deferred-reference
     * record.
     */
    private HashMap<String, String> createAvailableObjects(List<Element> lsObjects, boolean tryBest) throws Exception {
        
        if (logger.isDebugEnabled()) { logger.debug("SHRINKWRAP createAvailableObjects, ignoreError =  " + tryBest); }
        
        // Holds old-to-new handles only for objects that were posted successfully. An empty input
        // returns this empty map without any staging-table call.
        HashMap<String, String> hmObjectHandles = new  HashMap<String, String>();
        
        logger.debug("SHRINK_WRAP createAvailableObjects: start creating available objects: " + lsObjects.size());
        if (lsObjects.size() == 0)
            return hmObjectHandles;

        try{
        
            // One mapping query covers the whole chunk. Handles created while this loop runs are
            // not added to it, so a reference to an object created in this same chunk stays
            // unresolved.
            HashMap<String, String> hmRefHandles = getRefPropertiesMapping(lsObjects);
  
            for (Element eObject: lsObjects){
              try {
                    String oldHandle = eObject.getAttributeValue("handle");
                    String className = eObject.getAttributeValue("class");
                
                    if (logger.isDebugEnabled()) { logger.debug("SHRINKWRAP recreating  " + oldHandle); }
                    
                    String newHandle = null;
                    // The saved element is cloned because the request is changed in place: handles
                    // are rewritten, duplicates are detached and the handle attribute is removed
                    // before posting. The original is still needed for its handle in the failure
                    // path.
                    Element eRequestObject = (Element)eObject.clone();
                    
                    // Token properties are replaced first. Their text is read as an owner handle
                    // for the staging-table lookup, and a missing token throws before anything is
                    // posted.
                    replaceAccessToken(eRequestObject, className);
                    replaceRefHandles(eRequestObject, className, hmRefHandles);
                    replaceRefXMLPropHandles(eRequestObject, className, hmRefHandles);
                    
                    // Content is copied into a newly requested content location before the post,
                    // so the new object is created already pointing at its own copy of the file.
                    if (isContentBearingObject(eObject))
                        processContentBearingObject(eRequestObject, oldHandle, 
                                                    JDOMUtil.selectElement(eRequestObject, CLASS_CONTENT_BEARING + "/mimetype").getText());
                    
                    newHandle = wrapAndPostObject(eRequestObject);
                    hmObjectHandles.put(oldHandle, newHandle);
                    
                } catch (Exception e) {
                  // Without tryBest, the first failing object aborts the whole chunk and no
                  // mappings are recorded for the objects that succeeded earlier in it.
                  if ( !tryBest ){
                      throw e;
                  } else {
                      // The failed object's pending-reference record must be dropped. Otherwise
                      // getObjectsWithTempRefPropsWithNewObjectHandles would find an old handle
                      // with no new handle and throw.
                      removeObjectWithTempRefProps(eObject.getAttributeValue("handle"));
                      Throwable cause = e.getCause();
                      while (cause != null){
                          logger.info("[++++] create fail cause: " + cause.toString());
                          cause = cause.getCause();
                      }
                      logger.error("SHRINK_WRAP createAvailableObjects:  failed on " + eObject.getAttributeValue("handle") + ", " + e.toString());
                      logger.debug(
                              "SHRINK_WRAP createAvailableObjects: met exception when creating object. But gonna tolerate it. Just log the message. "
                                                        + e.getMessage());
                  }
                }
           }

        // Mappings are written to the staging table once per chunk, after all objects in it were
        // attempted.
        mappedNewHandles(hmObjectHandles);
        return hmObjectHandles;
        
    } catch ( Exception e ){
        e.printStackTrace();
        throw e;
    }
}
    /**
     * Does nothing for an empty map. Otherwise it logs each old/new pair and stores every pair
     * with a single executor call.
     */
    private void mappedNewHandles( HashMap<String, String> hmObjectHandles ){

        if( hmObjectHandles.size() == 0 ){
            return;
        }


        for( String oldHandle: hmObjectHandles.keySet() ){
            logger.debug("SHRINK_WRAP mappedNewHandles: " + oldHandle + "(old) - " + hmObjectHandles.get(oldHandle) + "(new)" );
        }

        ShrinkWrapSessionExecutor executor_mapHandles = ShrinkWrapSessionExecutor.getExecutorForMapHandles(TABLE_PREFIX, hmObjectHandles);
        elfSession.runShrinkWrapExecutor(executor_mapHandles);
    }

    private String wrapAndPostObject( Element eRequestObject ) throws Exception{

        long st;
        st = System.currentTimeMillis();
        Element eRequest = new Element("request");
        Element eObjects = new Element("objects");

    
        eRequestObject.removeAttribute("handle");
        eObjects.addContent(eRequestObject);                    
        eRequest.addContent(eObjects);

        Document doc = shadowAccess.post( URI_FALCON_OBJECTS, new Document(eRequest) );
        String newHandle = JDOMUtil.selectAttributeValue( doc, "/objects/object/@handle", null );
        if (newHandle == null){
            logger.error("SHRINK_WRAP_DEPLOY.wrapAndPostObject: Failed to create Object " +
                            JDOMUtil.jdomToString(eRequest));
            throw new Exception("Failed to create Object");
        }
        wrapPostTime += System.currentTimeMillis() - st;
        
        return newHandle;
    }


    /**
     * For each reference property of the class, every non-empty value is rewritten. A mapped old
     * handle gets its new handle, and a value that turns into a duplicate is removed. An unmapped
     * value on a final property throws. Otherwise the value becomes a temporary handle when the
     * property is required or is the ACL id, and is blanked in all other cases. The real target is
     * recorded for later. Example: flags 6 (required and multi-valued) and value h9 unmapped: the
     * text becomes temporary handle T, T goes to removeHandles and h9 to appendHandles.
     */
    private Element replaceRefHandles( 
            Element eRequestObject, 
            String className, 
            HashMap<String, String> hmRefHandles
            ) throws Exception {

        String refHandle;
        String propName; 
        
        // This local map shadows the field of the same name and holds only this class's property
        // flags.
        HashMap<String, Integer> hmRefProperties = getRefProperties(className);
        
        Set<String> refProperties = hmRefProperties.keySet();

        for (Iterator<String> it = refProperties.iterator(); it.hasNext(); ){
            propName = it.next();
            

            List<Element> eProperties = JDOMUtil.selectElements(eRequestObject, propName);
            for(Iterator<Element> iter = eProperties.iterator(); iter.hasNext(); ){
                Element eProperty = iter.next();
                refHandle = eProperty.getTextTrim();
                if(refHandle.isEmpty())
                        continue;
                if(hmRefHandles.get(refHandle) != null){
                    eProperty.setText(hmRefHandles.get(refHandle));
                    // Counts the values of this property that now carry the same new handle.
                    // Example: two values h1 and h1 both map to n1. The first replacement leaves
                    // one match, the second leaves two, and the second value is removed.
                    String valueSelect = propName + "[text()='" + hmRefHandles.get(refHandle) + "']";
                    if( JDOMUtil.selectElements(eRequestObject, valueSelect).size() > 1 ){ // drop a value that duplicates an already mapped one
                        // Removing through the iterator keeps the selected list consistent, and
                        // detaching takes the value out of the request XML.
                        iter.remove();
                        eProperty.detach();
                        logger.info("++++ SHRINK_WRAP_DEPLOY: ignoring duplicate mapped value " + hmRefHandles.get(refHandle) + " for " + propName + ", from " + refHandle );
                    }
                } else {
                    int i = hmRefProperties.get(propName).intValue();
                    boolean bFinal = (i & 0x01) > 0;
                    if (bFinal){
                        logger.error("SHRINK_WRAP_DEPLOY.replaceRefHandles: unable to create Object with final and required property (" + 
                                propName + ") " +
                            JDOMUtil.jdomToString(eRequestObject));
                        throw new Exception("Unable to create Object with final and required property ");
                    }
                    boolean bRequried = (i & 0x02) > 0;
                    boolean bMultiValued = (i & 0x04) > 0;

                    String oldHandle = eRequestObject.getAttributeValue("handle");
                    
                    // The temporary handle lets a required property pass creation. For
                    // multi-valued properties it is also queued for removal, so the later update
                    // both appends the real target and removes the temporary one.
                    if( bRequried || propName.equalsIgnoreCase(PROP_ACCESS_CONTROLLED_ACLID) ){
                        String tempRefHandle = getTempRefObject(className, propName, i);
                        eProperty.setText(tempRefHandle);
                        if (bMultiValued){
                            addObjectWithTempRefProps(oldHandle, propName, tempRefHandle, false, false);
                        }
                    } else {
                        eProperty.setText("");
                        
                    }
                    // Multi-valued properties queue the old target for appending. Single-valued
                    // ones queue a set, and a second set for the same property throws in
                    // addObjectWithTempRefProps.
                    if (bMultiValued){
                        addObjectWithTempRefProps(oldHandle, propName, refHandle, false, true);
                    } else {
                        addObjectWithTempRefProps(oldHandle, propName, refHandle, true, false);
                    }
                        
                    
                }

            }
        } 
	return eRequestObject;
    }

    /**
     * Works all-or-nothing for each XML property value. Its reference entries are the descendants
     * marked reference='true' with non-empty text. If every entry is mapped, all are rewritten in
     * place. If any entry is unmapped, the XML is left with its old handles, a final property
     * throws, and the whole list of reference handles, mapped ones included, is queued as
     * xmlPropHandles. updateUnfinishedObjects later rewrites that list from the created object.
     */
    private Element replaceRefXMLPropHandles( 
             Element eRequestObject, 
             String className, 
             HashMap<String, String> hmRefHandles
             ) throws Exception {

         String refXMLPropName;
         
         
         HashMap<String, Integer>  hmRefXMLProperties = getRefXMLProperties(className);
         
         Set<String> refXMLProperties = hmRefXMLProperties.keySet();

         for (Iterator<String> it = refXMLProperties.iterator(); it.hasNext(); ){
             refXMLPropName = it.next();
             
             List<Element> eProperties = JDOMUtil.selectElements(eRequestObject, refXMLPropName);
             
             for (Element eProp: eProperties){
                
                List<Element> lsRefValues = JDOMUtil.selectElements(
                                                    eProp, 
                                                    ".//*[@reference='true' and .!='']" 
                                                    );
                boolean allReferenceMapped = true;
                
                //to check if all references have been mapped
                //If not, then just throw the whole XML property into temp references.
                for (Iterator<Element> iter = lsRefValues.iterator(); iter.hasNext();){
                    Element eRefValue = iter.next(); 
                    String refHandle = eRefValue.getTextTrim();
                    if (hmRefHandles.get(refHandle)==null){
                        allReferenceMapped = false;
                        break;
                    }
                }
                if (allReferenceMapped){
                    //map all references if all are already mapped.
                    for (Iterator<Element> iter = lsRefValues.iterator(); iter.hasNext();){
                        Element eRefValue = iter.next(); 
                        String refHandle = eRefValue.getTextTrim();
                        eRefValue.setText(hmRefHandles.get(refHandle));
                        // After a rewrite, a second reference element inside this XML value that
                        // carries the same new handle is removed, the same way as in
                        // replaceRefHandles.
                        String valueSelect = ".//*[@reference='true' and .='"+
                                             hmRefHandles.get(refHandle) + "']";
                        if( JDOMUtil.selectElements(eProp, valueSelect).size() > 1 ){ // drop a value that duplicates an already mapped one
                            iter.remove();
                            eRefValue.detach();
                            logger.info("++++ SHRINK_WRAP_DEPLOY: ignoring duplicate mapped value " + 
                                        hmRefHandles.get(refHandle) + " in xml " + refXMLPropName + ", from " + refHandle );
                        }

                    }
                }               
                else {
                    int i = hmRefXMLProperties.get(refXMLPropName).intValue();
                    boolean bFinal = (i & 0x01) > 0;
                    if (bFinal){
                        logger.error("SHRINK_WRAP_DEPLOY.replaceRefXMLPropHandles: unable to create Object with final and required property (" + 
                                refXMLPropName + ") " +
                            JDOMUtil.jdomToString(eRequestObject));
                        throw new Exception("Unable to create Object with final and required property ");
                    }
                    
                    List<String> refHandles = new ArrayList<String>();
                    for (Iterator<Element> iter = lsRefValues.iterator(); iter.hasNext();){
                        Element eRefValue = iter.next(); 
                        String refHandle = eRefValue.getTextTrim();
                        refHandles.add(refHandle);
                    }
                    
                    addObjectWithTempRefXMLProps(eRequestObject.getAttributeValue("handle"), refXMLPropName, refHandles);
                }
                
                 
             }

         } 
      return eRequestObject;
 }

    
    /**
     * For each token property of the class that holds non-empty text, the untrimmed text is used
     * as the owner handle in a staging-table token lookup, and the token found replaces it. A
     * class with no token properties is left unchanged, and a missing token throws.
     */
    private void replaceAccessToken(Element eRequestObject, String className) throws Exception {
        
        Map<String, String> tokenProperties = accessTokenHelper.getAccessTokenProperties(className);
        
        if (tokenProperties.size() > 0){
            for (Iterator<String> it = tokenProperties.keySet().iterator(); it.hasNext();){
                String propertyName = it.next();
                Element eProp = JDOMUtil.selectElement(eRequestObject, propertyName);
                if (eProp != null && !eProp.getTextTrim().isEmpty()){
                    String ownerHandle = eProp.getText();
                    
                    ShrinkWrapSessionExecutor executor_getAccessToken = 
                            ShrinkWrapSessionExecutor.getExecutorForGetAccessToken(TABLE_PREFIX, tokenProperties.get(propertyName), ownerHandle);
                    String token = (String)elfSession.runShrinkWrapExecutor(executor_getAccessToken);
                    if (token == null){
                        logger.error("SHRINKWRAP.replaceAccessToken unable to find token for " +
                                JDOMUtil.jdomToString(eRequestObject));
                        throw new Exception("Failed to find token ");
                    }
                    eProp.setText(token);
                }
            }
        }
        
    }

    /**
     * Looks in contents/<contentHandle> under the path base and returns the first entry the
     * directory stream yields. A DirectoryStream defines no order, so a directory is expected to
     * hold one file. A missing directory, a path that is not a directory, or an empty directory
     * all throw.
     */
    private Path getContentFile(String contentHandle) throws Exception{
        Path contentDir = deployStatic.getPathBase().getPath(CONTENT_BASE, contentHandle);
        Path content = null;

        Files.exists(contentDir, LinkOption.NOFOLLOW_LINKS);
        Files.isDirectory(contentDir, LinkOption.NOFOLLOW_LINKS);
        if (Files.exists(contentDir, LinkOption.NOFOLLOW_LINKS) && Files.isDirectory(contentDir, LinkOption.NOFOLLOW_LINKS)){
            DirectoryStream<Path> files = Files.newDirectoryStream(contentDir);
            for ( Iterator iterator = files.iterator(); iterator.hasNext();){
                return (Path) iterator.next();
            }
        }
        throw new Exception("Failed to find content for " + contentHandle);
    }
    
    /**
     * Posts a create request for empty content and returns the data reference from the reply, or
     * throws when the reply has none. Callers turn it into a file path with Paths.get(URI), which
     * throws for a URI scheme that has no installed file system provider.
     */
    private String getContenURIString() throws Exception{
        //now create new empty content URI
        Document contentURIDoc = shadowAccess.post(URI_ELF_CONTENT, "<content><create/></content>");
        String contentURIString = JDOMUtil.selectAttributeValue(contentURIDoc, "/content/data/@ref", null);
        if (contentURIString == null)
            throw new Exception("Failed to request content uri");
        return contentURIString;
    }

    /**
     * Copies the saved file over the new content location and then brings the ContentBearing
     * element in line with it. The filename is always set to the saved file's name and the
     * mimetype to the given value. A new uri element gets the content URI string, while an
     * existing one gets the target file path. sizeInBytes is added only when absent, so a saved
     * size is kept as it is.
     */
    private void processContentBearingObject(Element eObject, String contentHandle, String mimetype) throws Exception{
        
        long st;
        
        st = System.currentTimeMillis();
        //copy the saved content file to the new content location.
        Path content = getContentFile(contentHandle);
        //now create new empty content URI
        String contentURIString = getContenURIString();
        URI contentURI = new URI(contentURIString);
        Path target = Paths.get(contentURI);
        
        Files.copy(content, target, StandardCopyOption.REPLACE_EXISTING);
        filePocessTime += System.currentTimeMillis() - st;
        
        Element eContentBearing = eObject.getChild("com.cymelia.xcm.elf.ContentBearing");
        
        Element eFileName = eContentBearing.getChild("filename");
        if (eFileName == null){
            eFileName = new Element("filename");
            eFileName.addContent(content.getFileName().toString());
            eContentBearing.addContent(eFileName);
        } else 
            eFileName.setText(content.getFileName().toString());
        
        
        Element eUri = eContentBearing.getChild("uri");
        if (eUri == null){
            eUri = new Element("uri");
            eUri.addContent(contentURIString);
            eContentBearing.addContent(eUri);
        } else 
            eUri.setText(target.toString());
        
        Element eMimeType = eContentBearing.getChild("mimetype");
        if (eMimeType == null){
            eMimeType = new Element("mimetype");
            eMimeType.addContent(mimetype);
            eContentBearing.addContent(eMimeType);
        } else 
            eMimeType.setText(mimetype);

        Element eSizeInBytes = eContentBearing.getChild("sizeInBytes");
        if (eSizeInBytes == null){
            eSizeInBytes = new Element("sizeInBytes");
            eSizeInBytes.addContent(Long.toString(Files.size(content)));
            eContentBearing.addContent(eSizeInBytes);
        }

    } 
     
 
    /**
     * Each list element is a group of object children: one Document, its Versions, and Renditions
     * whose Containable parent is a version. The document is posted first, then each version, then
     * that version's renditions. Each new handle is added to the reference map so later members of
     * the group resolve their parent. Example: document d1 with preferred version v1 and rendition
     * r1. d1 is posted with no preferred version, v1 shares d1's new content, and r1 is posted
     * under v1.
     */
    private HashMap<String, String> createVersionalizedObjects(List<Element> lsVersionalizedObjects, boolean tryBest) throws Exception{
    
        HashMap<String, String> hmObjectHandles = new  HashMap<String, String>();
        
        try{
        
            logger.debug("SHRINK_WRAP createVersionalizedObjects: start creating versionalized objects: " + lsVersionalizedObjects.size());
            if (lsVersionalizedObjects.size() == 0)
                return hmObjectHandles;
            
            // A single mapping query covers every object in every group of the chunk. Handles
            // created inside this method are added to that map by hand below.
            ArrayList<String>  lsHandles= new  ArrayList<String>();
            
            for (Element  eVersionalizedObject: lsVersionalizedObjects){
                List<Element> eObjects = eVersionalizedObject.getChildren("object");
                for(Element eObject: eObjects){
                    String oldHandle = eObject.getAttributeValue("handle");
                    lsHandles.add(oldHandle);
                }                           
            }
            ShrinkWrapSessionExecutor executor_getHandleMappingsByHostObjects = 
                    ShrinkWrapSessionExecutor.getExecutorForGetHandleMappingsByHostObjects(TABLE_PREFIX, lsHandles);
            HashMap<String, String> hmRefHandles = 
                (HashMap<String, String>)elfSession.runShrinkWrapExecutor(executor_getHandleMappingsByHostObjects);
    

            for (Element  nextObj: lsVersionalizedObjects){
              
              Element eDocObject = JDOMUtil.selectElement(nextObj, String.format("object[@class ='%s']", CLASS_DOCUMENT));
              if (eDocObject == null){
                 logger.error("SHRINK_WRAP_DEPLOY.createVersionalizedObjects: Failed to get parent object " +
                                 JDOMUtil.jdomToString(nextObj));
                 throw new Exception("Failed to get parent object ");
              }                          
              String oldDocHandle = eDocObject.getAttributeValue("handle");
           

              List<Element> eVersionObjects = JDOMUtil.selectElements(nextObj, String.format("object[@class ='%s']", CLASS_VERSION));
              boolean hasVersions = eVersionObjects.size() > 0;
              // The saved document handle names its content directory, so the document gets its
              // own copy of the saved file.
              Element eDocRequestObject = makeRecreateRequest(eDocObject, oldDocHandle, hmRefHandles, null);
              String oldPVHandle = null;
              if (hasVersions){
                    //create the doc with initially no preferred version.
                    Element pvElement = JDOMUtil.selectElement(eDocRequestObject, MIXIN_VERSION_SERIES + "/preferredVersion");
                    pvElement.setText("");
              }
              String newDocHandle = null;
              try{
                  newDocHandle = wrapAndPostObject(eDocRequestObject);
                  hmObjectHandles.put(oldDocHandle, newDocHandle);
                  //put old doc handle with new doc handle in the ref mapping in order to create preferred version. 
                  hmRefHandles.put(oldDocHandle, newDocHandle);
                  
              }catch (Exception e2){
              	logger.error("SHRINK_WRAP createVersionalizedObjects : failed creating doc: " + e2.getMessage());
                  // tryBest covers only the document post. A failed document drops its pending
                  // record and skips its versions. A failing version or rendition post still
                  // throws out of the method.
                  if ( !tryBest ){
                      throw e2;
                  } else {
                      logger.debug("SHRINK_WRAP createVersionalizedObjects : CONTINUING after failure to create a document.");
                      removeObjectWithTempRefProps(oldDocHandle);
                      continue;
                  } 
              }

              if (hasVersions){
              
                  oldPVHandle = JDOMUtil.selectElement(eDocObject, MIXIN_VERSION_SERIES + "/preferredVersion").getTextTrim();
                
                  for (Element eVersionObject: eVersionObjects){
                      String oldVHandle = eVersionObject.getAttributeValue("handle");
                  
                      List<Element> eRenditionObjects = JDOMUtil.selectElements(nextObj, 
                                  String.format("object[@class ='%s' and %s/parent='%s']", 
                                                  CLASS_RENDITION,
                                                  CLASS_CONTAINABLE,
                                                  oldVHandle));
                      boolean hasRenditions = eRenditionObjects.size() > 0;
                      Element eVersionRequestObject = null;
                      // The preferred version reuses the URI of the new document's content, found
                      // through getURI, instead of copying a file again. Other versions copy the
                      // content saved under their own handle.
                      if ( oldVHandle.equals(oldPVHandle)){
                          eVersionRequestObject = makeRecreateRequest(eVersionObject, oldDocHandle, hmRefHandles, getURI(newDocHandle));
                      } else {
                          eVersionRequestObject = makeRecreateRequest(eVersionObject, oldVHandle, hmRefHandles, null);
                      }
                    
                      // The preferred rendition is blanked for the same reason as the document's
                      // preferred version: its target is created only after this version.
                      if (hasRenditions){
                          Element prElement = JDOMUtil.selectElement(eVersionRequestObject, MIXIN_VERSIONABLE + "/preferredRendition");
                          prElement.setText("");
                      }
                    
                      String newVHandle = wrapAndPostObject(eVersionRequestObject);
                      hmObjectHandles.put(oldVHandle, newVHandle);
                      hmRefHandles.put(oldVHandle, newVHandle);
                    
                      if (hasRenditions){
                          String oldPRHandle = JDOMUtil.selectElement(eVersionObject, MIXIN_VERSIONABLE + "/preferredRendition").getTextTrim();
                          for(Element eRenditionObject: eRenditionObjects){                              
                              String oldRHandle = eRenditionObject.getAttributeValue("handle");
                    
                              Element eRendRequestObject = null;
                              // The preferred rendition points at the new version's content URI.
                              // Other renditions copy the content saved under their own handle.
                              if (oldRHandle.equals(oldPRHandle)){
                                  eRendRequestObject = makeRecreateRequest(eRenditionObject, oldVHandle, hmRefHandles, getURI(newVHandle));
                              } else {
                                  eRendRequestObject = makeRecreateRequest(eRenditionObject, oldRHandle, hmRefHandles, null);
                              }
                          
                              String newRHandle = wrapAndPostObject(eRendRequestObject);
                              hmObjectHandles.put(oldRHandle, newRHandle);
                              hmRefHandles.put(oldRHandle, newRHandle);
                          }
                      }
                  
                  }
              }
              if (logger.isDebugEnabled()) 
                  logger.debug("SHRINK_WRAP_DEPLOY.createVersionalizedObjects: finished doc "+oldDocHandle +  " -> " + newDocHandle);
            
          }
      
          // Pending records of every group are switched to the new handles, written to the
          // unfinished table, and cleared before the mappings are stored. Any record whose object
          // has no new handle makes this call throw.
          Document unfinishedDocObjects = getObjectsWithTempRefPropsWithNewObjectHandles(hmObjectHandles);
          if (logger.isDebugEnabled()) {
              logger.debug( "SHRINKWRAP doc objects to be finished: " + 
                                                      JDOMUtil.jdomToString(unfinishedDocObjects, true));
          }
          ShrinkWrapSessionExecutor executor 
              = ShrinkWrapSessionExecutor.getExecutorForRecordUnfinishedObjects(TABLE_PREFIX, unfinishedDocObjects);
          elfSession.runShrinkWrapExecutor(executor);
          cleanObjectsWithTempRefProps();

        mappedNewHandles(hmObjectHandles);
        return hmObjectHandles;

    } catch ( Exception e ){
    	logger.error("SHRINK_WRAP createVersionalizedObjects : failed creating object: " + e.getMessage());
        throw e;
    }
}


    /**
     * Works like the per-object steps of createAvailableObjects, but sets the content through
     * updateContentBearing, which relies on the saved object having a ContentBearing child. When
     * useThisURI is given, contentHandle is not read.
     */
    private Element  makeRecreateRequest(
                                         Element savedObject, 
                                         String contentHandle, 
                                         HashMap<String, String> hmRefHandles,
                                         String useThisURI) throws Exception{
        /*
         * Create an XML object based on the information of the saved XML object.  Replace the
         * ContentHandle value in the ContentBearing with the real URI string.
        */
        
        //create a copy of the element to be saved in case we need it. 
        Element eRequestObject = (Element)savedObject.clone();
        String className = savedObject.getAttributeValue("class");

        //update the element to be created with new content URI, replacing the content handle string
        updateContentBearing(eRequestObject, contentHandle, useThisURI);
        
        replaceAccessToken(eRequestObject, className);
        replaceRefHandles(eRequestObject, className, hmRefHandles);
        replaceRefXMLPropHandles(eRequestObject, className, hmRefHandles);
        
        return eRequestObject;
    }
    
    /**
     * With useThisURI set, no file is copied and only the uri is set, so filename and size keep
     * their saved values. Otherwise the saved file is copied to new content, and filename and
     * sizeInBytes are added only when absent. A new uri element gets the URI string, while an
     * existing one gets the copied file path, or the given URI when nothing was copied.
     */
    private void updateContentBearing(Element eRequestObject, String contentHandle, String useThisURI) throws Exception{
        Element eContentBearing = eRequestObject.getChild("com.cymelia.xcm.elf.ContentBearing");
        
        Path target = null;
        String contentURIString = null;
        if (useThisURI != null){
            contentURIString = useThisURI;
        } else {
            //copy the saved content file to the new content location.
            Path content = getContentFile(contentHandle);
            //now create new empty content URI
            contentURIString = getContenURIString();
            URI contentURI = new URI(contentURIString);
            target = Paths.get(contentURI);
        
            Files.copy(content, target, StandardCopyOption.REPLACE_EXISTING);
                
            Element eFileName = eContentBearing.getChild("filename");
            if (eFileName == null){
                eFileName = new Element("filename");
                eFileName.addContent(content.getFileName().toString());
                eContentBearing.addContent(eFileName);
            }

        
            Element eSizeInBytes = eContentBearing.getChild("sizeInBytes");
            if (eSizeInBytes == null){
                eSizeInBytes = new Element("sizeInBytes");
                eSizeInBytes.addContent(Long.toString(Files.size(content)));
                eContentBearing.addContent(eSizeInBytes);
            }
        }
        Element eUri = eContentBearing.getChild("uri");
        if (eUri == null){
            eUri = new Element("uri");
            eUri.addContent(contentURIString);
            eContentBearing.addContent(eUri);
        } else 
            eUri.setText(target != null ? target.toString() : contentURIString);
        
    }
    
    /**
     * Runs a content query for the object with this handle and returns the uri of the first
     * ContentBearing found. An object with no result makes selectElement return null, and the
     * getText call then fails.
     */
    private String getURI(String handle) throws Exception{
        Document docContentBearing = 
            shadowAccess.get(String.format(URI_ELF_CONTENT_QUERY, handle));
        String contentURI = JDOMUtil.selectElement(docContentBearing, "/found/objects/object[1]/ContentBearing/uri").getText();
        return contentURI;
        
    }
    
    /**
     * The update is sent to the properties endpoint with the existing handle as an attribute,
     * unlike wrapAndPostObject, which posts without a handle to create an object. preferredProp is
     * evaluated as an XPath over the request built here, and the element it selects receives the
     * new handle.
     */
    private void updateParentFromPreferred(String parentToUpdate,
                                           Element thePreferredObj,
                                           String newPreferredHandle,                                           
                                           String preferredProp                                           
            ) throws Exception{
        /* Copies the preferred object's ContentBearing onto the parent and
         * sets the parent's preferred property to the new handle.
         */

        Document request = new Document(new Element("request"));
        Element objs = new Element("objects");
        request.getRootElement().addContent(objs);
        Element thisObj = new Element("object");
        thisObj.setAttribute("handle", parentToUpdate);
        objs.addContent(thisObj);
        Element eContentBearing = JDOMUtil.selectElement(thePreferredObj, CLASS_CONTENT_BEARING);
        thisObj.addContent(eContentBearing);
        Element ePreferred = JDOMUtil.selectElement(request, preferredProp);
        ePreferred.setText(newPreferredHandle);
        shadowAccess.postRepresentation(URI_FALCON_PROPERTIES, request);
    }
     

    
    /**
     * Clears the pending records first, then splits the chunk. Objects with a VersionSeries child
     * are fetched again as full groups by handle, with a limit of twice CHUNK_SIZE; the rest are
     * created one by one. Both passes run with tryBest, so single failures are logged and skipped.
     * Returns true when either pass created at least one object, and deployObjects uses that to
     * decide whether another round can make progress.
     */
    private boolean createNotFinalRefPropObjects(List<Element> lsNotRequiredRefPropObjects) throws Exception{
        boolean bSomethingCreated = false;
        Document  unfinishedObjects = null;
        HashMap<String, String> hmObjectHandles = null;

        cleanObjectsWithTempRefProps();
    
        ArrayList<Element> alSingleObjects = new ArrayList<Element>();
        ArrayList<String>  alVersionalizedHandles = new ArrayList<String>();
        for (Element eObject: lsNotRequiredRefPropObjects){
            if ( eObject.getChild(MIXIN_VERSION_SERIES) != null ){
                alVersionalizedHandles.add(eObject.getAttributeValue("handle"));
            } else {
                alSingleObjects.add(eObject);
            }
        }
        // createAvailableObjects has already stored the handle mappings of this pass before the
        // pending records below are written.
        hmObjectHandles = createAvailableObjects(alSingleObjects, true);
    
        if (hmObjectHandles.size() > 0)
            bSomethingCreated = true;
    
        // Every remaining record belongs to a created object, because records of failed objects
        // were removed during creation. Rewriting to new handles therefore succeeds.
        unfinishedObjects = getObjectsWithTempRefPropsWithNewObjectHandles(hmObjectHandles);
        if (logger.isDebugEnabled()) { logger.debug( "SHRINKWRAP unfinishedObjects: " + JDOMUtil.jdomToString(unfinishedObjects, true)); }
    
        ShrinkWrapSessionExecutor executor 
            = ShrinkWrapSessionExecutor.getExecutorForRecordUnfinishedObjects(TABLE_PREFIX, unfinishedObjects);
    
        elfSession.runShrinkWrapExecutor(executor);

    
        cleanObjectsWithTempRefProps();
    
        // recreate the versioned objects among them that were not created yet.
    
        executor = ShrinkWrapSessionExecutor.getExecutorForGetNextChunkVersionalizedObjects(
                                                        TABLE_PREFIX, 
                                                        alVersionalizedHandles, 
                                                        CHUNK_SIZE * 2);
        List<Element> lsObjects = (List<Element>)elfSession.runShrinkWrapExecutor(executor);
        // createVersionalizedObjects records and clears its own pending entries and stores its own
        // mappings. The record step after it handles whatever the shared document still holds.
        hmObjectHandles = createVersionalizedObjects(lsObjects, true);
        if (hmObjectHandles.size() > 0)
            bSomethingCreated = true;
    
        unfinishedObjects = getObjectsWithTempRefPropsWithNewObjectHandles(hmObjectHandles);
        if (logger.isDebugEnabled()) { logger.debug( "SHRINKWRAP unfinishedObjects, versionalized: " + JDOMUtil.jdomToString(unfinishedObjects, true)); }
    
        executor = ShrinkWrapSessionExecutor.getExecutorForRecordUnfinishedObjects(TABLE_PREFIX, unfinishedObjects);
        elfSession.runShrinkWrapExecutor(executor);

    
        cleanObjectsWithTempRefProps();
    
        return bSomethingCreated;
    }

    /**
     * Finds or creates the object element for the old handle and the property element for the
     * name. bSet wins over bAppend. Only one setHandle is allowed per property, and a second one
     * throws. Append and remove handles build up as comma-joined text: appending h1 and then h2
     * gives "h1,h2".
     */
    private void addObjectWithTempRefProps(String oldObjectHandle, String propName, String refHandle, boolean bSet, boolean bAppend) throws Exception{
        if (ObjectsWithTempRefProps == null)
            ObjectsWithTempRefProps = new Document(new Element("objects"));
        
        Element eObject = JDOMUtil.selectElement(ObjectsWithTempRefProps, 
                                                String.format("/objects/object[@handle='%s']", oldObjectHandle));
        if (eObject == null){
            eObject = new Element("object");
            eObject.setAttribute("handle", oldObjectHandle);
            ObjectsWithTempRefProps.getRootElement().addContent(eObject);
        }
        Element eProperty = JDOMUtil.selectElement(eObject, String.format("property[@name='%s']", propName));
        if (eProperty == null){
            eProperty = new Element("property");
            eProperty.setAttribute("name", propName);
            eObject.addContent(eProperty);
        }
        if (bSet){
            Element eSetHandle = eProperty.getChild("setHandle");
            if (eSetHandle != null){
                logger.error("SHRINKWRAP.addObjectWithTempRefProps: DUPLICATE SET HANDLE: " + eSetHandle.getText() + ", " + refHandle + "," +
                        JDOMUtil.jdomToString(eProperty, true));
                throw new Exception("DUPLICATE SET HANDLE");
            }
            eSetHandle = new Element("setHandle").setText(refHandle);
            eProperty.addContent(eSetHandle);
        } else if (bAppend){
            Element eAppendHandles = eProperty.getChild("appendHandles");
            if (eAppendHandles != null){
                // The commas are split apart again in updateUnfinishedObjects, so a handle must
                // not contain a comma.
                eAppendHandles.setText(eAppendHandles.getText() + "," + refHandle);
            } else {
                eAppendHandles = new Element("appendHandles").setText(refHandle);
                eProperty.addContent(eAppendHandles);
            }
        }else {
            Element eRemoveHandles = eProperty.getChild("removeHandles");
            if (eRemoveHandles != null){
                eRemoveHandles.setText(eRemoveHandles.getText() + "," + refHandle);
            } else {
                eRemoveHandles = new Element("removeHandles").setText(refHandle);
                eProperty.addContent(eRemoveHandles);
            }
        }
    } 


    /**
     * An XML property may be queued only once per object, and a second time throws. The handles
     * are joined with commas: [a, b, c] becomes "a,b,c", and an empty list leaves empty text,
     * which updateUnfinishedObjects treats as having no XML handles.
     */
    private void addObjectWithTempRefXMLProps(String oldObjectHandle, String propName, List<String> refHandles) throws Exception{
        if (ObjectsWithTempRefProps == null)
            ObjectsWithTempRefProps = new Document(new Element("objects"));
        
        Element eObject = JDOMUtil.selectElement(ObjectsWithTempRefProps, 
                                                String.format("/objects/object[@handle='%s']", oldObjectHandle));
        if (eObject == null){
            eObject = new Element("object");
            eObject.setAttribute("handle", oldObjectHandle);
            ObjectsWithTempRefProps.getRootElement().addContent(eObject);
        }
        Element eProperty = JDOMUtil.selectElement(eObject, String.format("property[@name='%s']", propName));
        if (eProperty != null){
            logger.error("SHRINKWRAP.addObjectWithTempRefXMLProps: XML PROPERTY HAS BEEN PROCESSED MORE THAN ONCE " + propName + ", " + oldObjectHandle );
            throw new Exception("XML PROPERTY HAS BEEN PROCESSED MORE THAN ONCE ");
        }
        eProperty = new Element("property");
        eProperty.setAttribute("name", propName);
        eObject.addContent(eProperty);
        
        Element eXmlPropHandles = new Element("xmlPropHandles");
        
        StringBuilder sb = new StringBuilder();
        boolean didOne = false;
        for (String refHandle: refHandles ){
            if (didOne){
                sb.append(",");
            } else 
                didOne = true;
            sb.append(refHandle);
            
        }
        eXmlPropHandles.setText(sb.toString());
        eProperty.addContent(eXmlPropHandles);


    }
    
    /**
     * Drops the deferred-reference record of an old object, if one was recorded.
     */
    private void removeObjectWithTempRefProps(String oldObjectHandle){
        if (ObjectsWithTempRefProps == null)
            return;
        Element eObject = JDOMUtil.selectElement(ObjectsWithTempRefProps,
                                                String.format("/objects/object[@handle='%s']", oldObjectHandle));
        // Dropping the whole object element removes every pending property of that old handle, not
        // just one.
        if (eObject != null)
            eObject.detach();
    }

    /**
     * Creates the empty pending document on first use, so callers never receive null.
     */
    private Document getObjectsWithTempRefProps(){
        if (ObjectsWithTempRefProps == null)
            ObjectsWithTempRefProps = new Document(new Element("objects"));
        return ObjectsWithTempRefProps;
    } 
    
    /**
     * Works on a clone so that the shared document keeps its old handles. Every object handle is
     * then replaced through the given map. Example: a record for h5 with map {h5=n7} comes back
     * with handle n7. A record with no entry in the map throws.
     */
    private Document getObjectsWithTempRefPropsWithNewObjectHandles(HashMap<String, String> hmObjectHandles) throws Exception{
        Document docReturn = (Document)getObjectsWithTempRefProps().clone();
        if (logger.isDebugEnabled()) { logger.debug("SHRINKWRAP getObjectsWithTempRefPropsWithNewObjectHandles: objects with temp ref props: " + JDOMUtil.jdomToString(docReturn, true)); }
        List<Element> eObjects = JDOMUtil.selectElements(docReturn, "/objects/object");
        for (Element eObject: eObjects){
            String newHandle = hmObjectHandles.get(eObject.getAttributeValue("handle"));
            if (newHandle == null){
                logger.error("SHRINK_WRAP_DEPLOY.replaceNewObjectHandlesWithTempRefProps: unable to get new object handle for " 
                                                            + " " + eObject.getAttributeValue("handle"));
                throw new Exception("Unable to get new object handle ");
            }
           eObject.setAttribute("handle", newHandle);
        }

        return docReturn;
    } 
    
    /**
     * A null document stays null here, and the getters create it on demand.
     */
    private void cleanObjectsWithTempRefProps(){
        if (ObjectsWithTempRefProps != null)
            ObjectsWithTempRefProps = new Document(new Element("objects"));
    } 

    /**
     * Refuses final properties. The ACL id gets the public-read ACL from deployStatic without a
     * schema lookup. Otherwise the legal target class comes first from a mixin declared on the
     * class and then from a class or mixin property type. Unique and reference-sharer-unique
     * properties throw after that lookup. The first object of the target class found by a SPARQL
     * search is cached and reused.
     */
    private String getTempRefObject(final String className, String propName, int bit)  throws Exception{
        
        if ((bit & 0x01) > 0) {
            logger.error("SHRINK_WRAP_DEPLOY.getTempRefObject: refused to get temporary reference object for final property (" 
                                                    + propName + ") " + className);
            throw new Exception("Refused to get temporary reference object for final property");
        }
        if (propName.equals(PROP_ACCESS_CONTROLLED_ACLID)) 
            return deployStatic.getPublicReadACL();
    
    
        Document schema = getSchema();
        Element eLegalTarget = null;
        
        // The path is split at its first slash. Example: "a.B/owner" gives mixin or class "a.B"
        // and property "owner".
        String mixinOrClassName = propName.substring(0, propName.indexOf("/"));
        String propertyName = propName.substring(propName.indexOf("/") + 1);

        eLegalTarget = JDOMUtil.selectElement(schema, 
                                       String.format("/classes/class[@name='%s']/mixin[@name='%s']/property[@name='%s']/legalTargetClassOrMixin/legalTarget", 
                                                        className,
                                                        mixinOrClassName,
                                                        propertyName
                                                        ));
        if (eLegalTarget == null){
            eLegalTarget = JDOMUtil.selectElement(schema, 
                    String.format("/classes/*[@name='%s']/property[@name='%s']/type/legalTargetClassOrMixin/legalTarget", 
                                     mixinOrClassName,
                                     propertyName
                                                     ));   
        }
        if (eLegalTarget == null){
            logger.error("SHRINK_WRAP_DEPLOY.getTempRefObject: unable to find legal target for  " + propName);
            throw new Exception("Unable to find legal target ");
        }
        String refClassname = eLegalTarget.getAttributeValue("name");
        if ((bit & 0x08) > 0){
            logger.debug("SHRINK_WRAP_DEPLOY.getTempRefObject: currently not able to get reference object for unique property(" 
                                                    + propName + ") " + className);
            throw new Exception("Currently not able to get reference object for unique property ");
        }
        if ((bit & 0x010) > 0){
            logger.debug("SHRINK_WRAP_DEPLOY.getTempRefObject: currently not able to get reference object for uniquePropOnReferenceSharers property(" 
                                                    + propName + ") " + className);
            throw new Exception("Currently not able to get reference object for uniquePropOnReferenceSharers property ");
        }
      
      if (hmTempRefObjects == null)
        hmTempRefObjects = new HashMap<String, String>();

      if (hmTempRefObjects.get(refClassname) == null){
          
          String sprqlTemplate = 
                  "#sparqlGenQueryName \"getTempRefObject\"\n" +
                  " BASE <http://localhost:8080/schema/> \n\n" +
                  " SELECT ?class WHERE { " +" \n\n?principle  a     ?class. " +" \n\n" +
                  " FILTER( ?class = '%s' )" +
                  "} \n\n" +
                  " LIMIT 1";
          
          // The target class name is placed straight into the query filter, and LIMIT 1 returns at
          // most one object of that class.
          String sparql  = String.format( sprqlTemplate, refClassname);
          
          Document doc = sparqlSearchProvider.get().doSearch( new ByteArrayInputStream(sparql.getBytes("UTF-8")), false );
          Element eObject = JDOMUtil.selectElement(doc, "/found/objects/object[1]");
          if (eObject == null){
              logger.error("SHRINK_WRAP_DEPLOY.getTempRefObject: unable to get temporary reference object  " + refClassname);
              throw new Exception("Unable to temporart reference object ");
          }
          // The handle is cached by target class, so every later temporary reference to this class
          // reuses this object without another search.
          hmTempRefObjects.put(refClassname, eObject.getAttributeValue("handle"));
      }
      
      return hmTempRefObjects.get(refClassname);
  }  


    /**
     * Empty input returns at once. For each mapped object it reads the saved values of its
     * ref-holder multi-valued properties and of the reference properties allowed for mapped users.
     * The raw saved values are queued as appendHandles under the object's new handle. Example: h1
     * mapped to n1 with values a and b in property P gives object n1, property P, appendHandles
     * "a,b". An entry is recorded only when at least one value was found.
     */
    private void processRefHolderReferences(List<Element> mappedObjects){
        if (mappedObjects.size() == 0)
            return;
        
        List<String> mappedObjHandles = new ArrayList<String>();
        for (Element eObject: mappedObjects){
            mappedObjHandles.add(eObject.getAttributeValue("handle"));
        }
        
        ShrinkWrapSessionExecutor mappedObjs_executor = 
              ShrinkWrapSessionExecutor.getExecutorForGetHandleMappings(TABLE_PREFIX, mappedObjHandles);
        // Gives the new handle of each mapped object, which becomes the handle of its
        // pending-update element.
        HashMap<String, String> mappedObjHandleMap = (HashMap<String, String>)elfSession.runShrinkWrapExecutor(mappedObjs_executor);

        Element eRequestObjects = new Element("objects");
        
        for (Element eObject: mappedObjects ){
            String handle = eObject.getAttributeValue("handle");
            String newHandle = mappedObjHandleMap.get(handle);
            String className = eObject.getAttributeValue("class");
            List<String> refPropsToCheck = new ArrayList<String>();
            refPropsToCheck.addAll(getReferenceHolderMVRefProperties(className));
            refPropsToCheck.addAll(
                        ShadowShrinkWrappedPreDeploy.getRefTargetPropertiesOKForMappedUsers(
                        getRefProperties(className)).keySet()
                        );
            
            for (String nextProp: refPropsToCheck){
                List<Element> lsPropValues = JDOMUtil.selectElements(eObject, nextProp);
                for (Element eVal: lsPropValues ){
                    String refVal = eVal.getText();
                    Element eRequestObject = JDOMUtil.selectElement(eRequestObjects, 
                                                                    String.format("object[@handle='%s']", newHandle)
                                                                    );
                    if (eRequestObject == null){
                        eRequestObject = new Element("object");
                        eRequestObject.setAttribute("handle", newHandle);
                        eRequestObjects.addContent(eRequestObject);
                    }
                    Element eProperty = JDOMUtil.selectElement(eRequestObject, String.format("property[@name='%s']", nextProp));
                    if (eProperty == null){
                        eProperty = new Element("property");
                        eProperty.setAttribute("name", nextProp);
                        eRequestObject.addContent(eProperty);
                    }
                    Element eAppendHandles = JDOMUtil.selectElement(eProperty, "appendHandles");
                    if (eAppendHandles == null){
                        eAppendHandles = new Element("appendHandles");
                        eProperty.addContent(eAppendHandles);
                    }
                    // Values are joined with commas in the order found, and a comma is added only
                    // after the first value.
                    String value = eAppendHandles.getText();
                    if (!value.isEmpty())
                        value = value + ",";
                    value = value +refVal;
                    eAppendHandles.setText(value);
                }
            }
        }
        if ( logger.isDebugEnabled() ){
            logger.debug("SHRINK_WRAP processRefHolderReferences: eRequestObjects: " + JDOMUtil.jdomToString(eRequestObjects, true));
        }
        if (eRequestObjects.getChildren().size() > 0){
            ShrinkWrapSessionExecutor executor_unfinished = 
                    ShrinkWrapSessionExecutor.getExecutorForRecordUnfinishedObjects(TABLE_PREFIX, new Document(eRequestObjects));
            elfSession.runShrinkWrapExecutor(executor_unfinished);
        }
    } 
        
        
    /**
     * Returns each class name once. Because the names pass through a HashSet, the list has no
     * defined order.
     */
    private ArrayList<String> getClassesInDocument(Document doc){
        Set<String> classNames = new HashSet<String>();

  	    List<Element> lsObject = JDOMUtil.selectElements(doc, "/objects/object");
        for (Element eObject: lsObject){
           classNames.add(eObject.getAttributeValue("class"));
        }
        return new ArrayList<String>(classNames);
    }
    
    /**
     * Collects every referenced old handle and every object handle, then runs two lookups: the
     * general mapping, and a by-host mapping used as a fallback for append and XML handles.
     * Governance groups are gathered so memberOf never points at them. For each object one
     * property update is posted: a set replaces the value, XML is refetched and rewritten, appends
     * get append=true, and removals get remove=true. The processed handles are then deleted from
     * the unfinished table; an exception before that leaves every row of the chunk in place.
     */
    private void updateUnfinishedObjects( Document unfinishedObjects) throws Exception{

        if (unfinishedObjects.getRootElement().getChildren().size() == 0){
            logger.debug("SHRINK_WRAP updateUnfinishedObjects: empty doc " + JDOMUtil.jdomToString(unfinishedObjects));
            return;
        } else {
            logger.debug("SHRINK_WRAP updateUnfinishedObjects: start " + JDOMUtil.jdomToString(unfinishedObjects));
        }
        HashSet<String>  alOldRefHandles = new HashSet<String>();
        HashSet<String>  alObjHandles = new HashSet<String>();

  	    List<Element> eObjects = JDOMUtil.selectElements(unfinishedObjects, "/objects/object");
        for (Element eObject: eObjects){
            alObjHandles.add(eObject.getAttributeValue("handle"));
            List<Element> lsProperties = eObject.getChildren();
            for (Element eProperty: lsProperties){
                Element eSetHandle = eProperty.getChild("setHandle");
                Element eAppendHandles = eProperty.getChild("appendHandles");
                Element eXmlPropHandles = eProperty.getChild("xmlPropHandles");
                if (eSetHandle != null && !eSetHandle.getText().isEmpty()){
                    alOldRefHandles.add(eSetHandle.getText());
                }  
                if (eAppendHandles != null && !eAppendHandles.getText().isEmpty()){
                    alOldRefHandles.addAll(Arrays.asList(eAppendHandles.getText().split(",")));
                }
                if (eXmlPropHandles != null && !eXmlPropHandles.getText().isEmpty()){
                    alOldRefHandles.addAll(Arrays.asList(eXmlPropHandles.getText().split(",")));
                }
                
            }
        }

        // The set of handles removes duplicates, so each old handle is looked up once however many
        // properties refer to it.
        ShrinkWrapSessionExecutor executor = ShrinkWrapSessionExecutor.getExecutorForGetHandleMappings(TABLE_PREFIX, new ArrayList<String>(alOldRefHandles));
        HashMap<String, String> hmRefObjectHandles = (HashMap<String, String>)elfSession.runShrinkWrapExecutor(executor);
    
        ShrinkWrapSessionExecutor executor_refDependencies = 
                ShrinkWrapSessionExecutor.getExecutorForGetHandleMappingsByHostObjects(TABLE_PREFIX, new ArrayList<String>(alObjHandles));
        HashMap<String, String> hmDependenceHandles = (HashMap<String, String>)elfSession.runShrinkWrapExecutor(executor_refDependencies);

        Set<String> govGroups = new HashSet<String>();
        // The handle of the all-registered-users group is read from the public site group
        // preferences and is always excluded from memberOf updates.
        Document allRegisteredUsersPref = shadowAccess.get("/elf/preferences/falcon.Registry/groups/site/public");
        Element eAllRegisteredUsers = JDOMUtil.selectElement(allRegisteredUsersPref, "/preferences/groups/allRegisteredUsers");
        String allRegisteredUsersHandle = eAllRegisteredUsers.getText();
        govGroups.add(allRegisteredUsersHandle);
        StringBuilder govQuery = new StringBuilder();
        govQuery.append("#sparqlGenQueryName \"getExcludableGovernanceGroups\" ");
        govQuery.append("\n BASE <http://localhost:8080/schema/>");
       
        govQuery.append("\n\n SELECT ?hit WHERE { \n\n");
        govQuery.append("\n\n ?hit  a  'com.cymelia.xcm.elf.Group' . ");
        govQuery.append("\n\n ?hit  a   ?isa. ");
     
        govQuery.append("\n\n FILTER( ?isa = 'com.cymelia.xcm.elf.GovernanceLevelGroup' ) }");
      
        // Adds every group the search finds that also has the GovernanceLevelGroup class. memberOf
        // values that point at any of these are skipped below.
        Document doc = sparqlSearchProvider.get().doSearch( new ByteArrayInputStream(govQuery.toString().getBytes("UTF-8")), false );
        List<Element> groupElts = JDOMUtil.selectElements(doc, "/found/objects/object");
        for (Element groupElt: groupElts){
            govGroups.add(groupElt.getAttributeValue("handle"));
        }
        
        ArrayList<String>  alHandles = new ArrayList<String>();
        for (Element eObject: eObjects){
  	        String objectHandle = eObject.getAttributeValue("handle");
            Element eRequest = new Element("request");
            Element eRequestObjects = new Element("objects");
            Element eRequestObject = new Element("object");
            eRequestObject.setAttribute("handle", objectHandle);

            List<Element> lsProperties = eObject.getChildren();

            for (Element eProperty: lsProperties){
                String propName = eProperty.getAttributeValue("name");
                Element eSetHandle = eProperty.getChild("setHandle");
                Element eAppendHandles = eProperty.getChild("appendHandles");
                Element eRemoveHandles = eProperty.getChild("removeHandles");
                Element eXmlPropHandles = eProperty.getChild("xmlPropHandles");

                // Each property gets its own mixin element named by the prefix. Two properties of
                // one mixin therefore send two sibling elements with the same name, and one whose
                // values are all skipped sends an empty element.
                String mixinOrClassName = propName.substring(0, propName.indexOf("/"));
                String propertyName = propName.substring(propName.indexOf("/") + 1);
                Element eMixin = new Element(mixinOrClassName);
             
                if (eSetHandle != null && !eSetHandle.getText().isEmpty()){
                    // A set handle uses only the general mapping, with no by-host fallback, and an
                    // unmapped handle throws.
                    String newRefHandle = hmRefObjectHandles.get(eSetHandle.getText());
                    if (newRefHandle == null){
                        logger.error("SHRINK_WRAP_DEPLOY.updateUnfinishedObjects: unable to get new handle for " 
                                                                + " " + eSetHandle.getText());
                        throw new Exception("Unable to get new handle ");
                    }
                    // The value is written unless the property is memberOf and the target is a
                    // governance group. Example: memberOf to the all-registered-users handle is
                    // dropped, while any other property with that handle is kept.
                    if (!propName.equals( MIXIN_PRINCIPALS + "/" + "memberOf") || !govGroups.contains(newRefHandle)){
                        Element eRequestProperty = new Element(propertyName);
                        eRequestProperty.setText(newRefHandle);
                        eMixin.addContent(eRequestProperty);
                    }
                } else if (eXmlPropHandles != null && !eXmlPropHandles.getText().isEmpty()){
                    // The XML is taken from the created object as it is now, which still holds the
                    // old handles queued earlier, and each old handle is replaced wherever it
                    // appears as a reference.
                    Element eProp = getXMLProperty(objectHandle, propName);
                    List<String> lsXmlHandles = Arrays.asList(eXmlPropHandles.getText().split(","));
                    for (String xmlHandle: lsXmlHandles){
                        String newRefHandle = hmRefObjectHandles.get(xmlHandle);
                        if (newRefHandle == null){
                            newRefHandle = hmDependenceHandles.get(xmlHandle);
                        }
                        if (newRefHandle == null){
                            logger.error("SHRINK_WRAP_DEPLOY.updateUnfinishedObjects: unable to get new handle for " 
                                                                    + " " + xmlHandle);
                            throw new Exception("Unable to get new handle ");
                        }
                        if (propName.equals( MIXIN_PRINCIPALS + "/" + "memberOf")){
                            if (govGroups.contains(newRefHandle))
                                continue;
                        }
                        List<Element> lsRefValue = 
                            JDOMUtil.selectElements(
                                eProp, 
                                String.format(".//*[@reference='true' and .='%s']", xmlHandle));
                        for (Element eRefValue: lsRefValue)
                             eRefValue.setText(newRefHandle);
                     }
                     Element eRequestProperty = new Element(propertyName);
                     // The rewritten XML is sent as text: only the first child of the fetched
                     // property is serialized.
                     eRequestProperty.setText(JDOMUtil.jdomToString((Element)eProp.getChildren().get(0)));
                     eMixin.addContent(eRequestProperty);
                    
                } else {
                    if (eAppendHandles != null && !eAppendHandles.getText().isEmpty()){
                        List<String> lsAppendHanles = Arrays.asList(eAppendHandles.getText().split(","));
                        for (String appendHandle: lsAppendHanles){
                            String newRefHandle = hmRefObjectHandles.get(appendHandle);
                            if (newRefHandle == null){
                                newRefHandle = hmDependenceHandles.get(appendHandle);
                            }
                            if (newRefHandle == null){
                                logger.error("SHRINK_WRAP_DEPLOY.updateUnfinishedObjects: unable to get new handle for " 
                                                                        + " " + appendHandle);
                                throw new Exception("Unable to get new handle ");
                            }
                            if (propName.equals( MIXIN_PRINCIPALS + "/" + "memberOf")){
                                if (govGroups.contains(newRefHandle))
                                    continue;
                            }
                            Element eRequestProperty = new Element(propertyName);
                            eRequestProperty.setText(newRefHandle);
                            eRequestProperty.setAttribute("append", "true");
                            eMixin.addContent(eRequestProperty);
                        }
                    }
                    // Removal values are sent unmapped, because they hold temporary handles of
                    // objects that already exist and not old handles.
                    if (eRemoveHandles != null && !eRemoveHandles.getText().isEmpty()){
                        List<String> lsRemoveHanles = Arrays.asList(eRemoveHandles.getText().split(","));
                        for (String removeHandle: lsRemoveHanles){
                            if (propName.equals( MIXIN_PRINCIPALS + "/" + "memberOf")){
                                if (govGroups.contains(removeHandle))
                                    continue;
                            }
                            Element eRequestProperty = new Element(propertyName);
                            eRequestProperty.setText(removeHandle);
                            eRequestProperty.setAttribute("remove", "true");
                            eMixin.addContent(eRequestProperty);
                        }
                    }
                }
                eRequestObject.addContent(eMixin);

            }
            eRequestObjects.addContent(eRequestObject);
            eRequest.addContent(eRequestObjects);
            if (logger.isDebugEnabled()) { 
                logger.debug( "SHRINK_WRAP processRefHolderReferences: unfinished objects request: " + 
                        JDOMUtil.jdomToString(eRequest, true) ); 
            }
            // Each object gets its own POST, and its handle is recorded for removal only after
            // that POST returns.
            shadowAccess.postRepresentation(URI_FALCON_PROPERTIES, new Document(eRequest));
            alHandles.add(objectHandle);
        }
        executor = ShrinkWrapSessionExecutor.getExecutorForRemoveChunkOfUnfinishedObjects(TABLE_PREFIX, alHandles);
        elfSession.runShrinkWrapExecutor(executor);
        
    }
 
    /**
     * Reads the object's properties without prefixes and selects the property path under
     * /found/objects/object. Example: "a.B/xml" becomes /found/objects/object/a.B/xml. A clone is
     * returned so callers can edit it freely. A missing property, or one with no child elements,
     * throws.
     */
    private Element getXMLProperty(final String objectHandle, final String longPropName) throws Exception {
        Document objectDoc = shadowAccess.get(String.format(URI_FALCON_OBJECT_PROPERTIES, objectHandle));
        String path = "/found/objects/object" + (longPropName.startsWith("/") ? longPropName : "/" + longPropName);
        Element eProp = JDOMUtil.selectElement(objectDoc, path);
        if (eProp != null && eProp.getChildren().size() > 0){
            return (Element)eProp.clone();
        }
        logger.error("SHRINK_WRAP_DEPLOY.getXMLPropertyRoot: failed to get xml property " 
                                                + longPropName + " from " + objectHandle + ", with xpath " + path);
        throw new Exception("Unable to get xml property ");

    } 

}
