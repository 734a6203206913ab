package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.ShadowShrinkWrappedExportStatic.STATUS;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.Walker.Action;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.shrinkWrap.ShrinkWrapSessionExecutor;
import com.cymelia.docushare.shadow.shrinkWrap.ShrinkWrapWalker;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ShadowShrinkWrappedExport extends WithTransaction {
	
	//constants
	protected static String SHRINKWRAP_DIR = "shrinkWrap"; 
	protected static String SHRINKWRAP_ZIP = "shrinkWrap" + ".zip"; 
	protected static String SYSOBJ_PREF = "systemObjectsPreference.xml";
	protected static String REFXMLPROP_PREF = "refXMLPropsPreference.xml";
	protected static String PLACEHOLDER_OBJ = "placeHolderObjects"; 
	protected static String SCHEMA = "schema.xml"; 
	protected static String SHRINKWRAP_PREF = "shrinkWrapPreference.xml"; 
	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.shrinkWrap");
	
	private int CHUNK_SIZE = 200; //max chunk size
	private final ShrinkWrapWalker shrinkWrapWalker;
	private final ShadowAccess shadowAccess;
	private final Provider<SparqlSearch> sparqlSearchProvider;
	private final ElfSession elfSession;
	private final ShadowShrinkWrappedAccessTokenHelper accessTokenHelper;
	private final ShadowShrinkWrappedExportStatic exportStatic;
	
	private final String WALKER_ACTION_NAME = "shrinkWrapped"; 
	private final String URI_SCHEMA_RESOURCE = "/falcon/schema/classes";
	private final String URI_OBJECT_CONTENT = "/object/%s/elf/content/path";
	private final String URI_FALCON_OBJECTS = "falcon/objects";
	private final String URI_ELF_CONTENT = "/elf/content";
	private final String MIXIN_TRASH = "com.cymelia.xcm.falcon.Trash";
	private final String PROPERTY_CONTENTBEARING = "com.cymelia.xcm.elf.ContentBearing/mimetype";
	private static String SHRINKWRAP_FOLDER = null;
	private Document schemaDoc;
	private String triggeredObjectHandle = null;
	
	@Inject
	public ShadowShrinkWrappedExport(ElfSession elfSession, ShrinkWrapWalker shrinkWrapWalker, ShadowAccess shadowAccess, 
			Provider<SparqlSearch> 	sparqlSearchProvider, ShadowShrinkWrappedAccessTokenHelper accessTokenHelper, ShadowShrinkWrappedExportStatic exportStatic) {
		this.elfSession = elfSession;
		this.shrinkWrapWalker = shrinkWrapWalker;
		this.shadowAccess = shadowAccess;
		this.sparqlSearchProvider = sparqlSearchProvider;
		this.accessTokenHelper = accessTokenHelper;
		this.exportStatic =exportStatic;

	}
	protected void updateStartStatus()  {
		try{
			// Only a START status is re-evaluated; every other status is left as it is.
			if (!exportStatic.getStatus().equals(STATUS.START)) return;
			ElfWalkerContext walkerContext = shrinkWrapWalker.getWalkerContext(WALKER_ACTION_NAME);
			// Five discovered classes are enough to tell whether anything was tagged; any class
			// found means the export is tagged, none resets it.
			List<String> classes = shrinkWrapWalker.discoveredClassesForAction(Action.valueOf(WALKER_ACTION_NAME), walkerContext, 5);
			if (classes.size() > 0){
				exportStatic.setTagged();
			}else{
				exportStatic.reset();
			}
		}catch (Throwable e){
			// any failure here resets the export status
			logger.debug( "[Not Error] ShadowShrinkWrappedExport.readyToExport " + e);
			exportStatic.reset();
		}
	}
	/**
	 * A null handle does nothing; otherwise the handle is kept in a field so that body can tag
	 * from it.
	 */
	protected void tagObject(String triggeredObjectHandle) throws Exception{
		if (triggeredObjectHandle == null) return;
		this.triggeredObjectHandle = triggeredObjectHandle;
		this.updateStartStatus();
		// updateStartStatus may turn START into TAGGED or back to a reset status, so the status is
		// read again here; execute then runs body inside a transaction.
		if (exportStatic.getStatus().equals(STATUS.IDLE) || exportStatic.getStatus().equals(STATUS.TAGGED)){
			// just trigger the shadow service.
			this.execute(elfSession);
		}else{
			throw new Exception("Invalid Status for tagging object: " + exportStatic.getStatus());
		}
	}
	
	protected void tagObject(){
		long startTime = System.currentTimeMillis();
		ElfWalkerContext walkerContext = shrinkWrapWalker.getWalkerContext(WALKER_ACTION_NAME);
		//walk from here and find all objects reachable by walking but do not dive into trashcan
		List<String> excludedClassesOrMixins = new ArrayList<String>();
		excludedClassesOrMixins.add(MIXIN_TRASH);
		try{
			shrinkWrapWalker.discoverForAction(Action.valueOf(WALKER_ACTION_NAME), walkerContext,Collections.singletonList(triggeredObjectHandle),excludedClassesOrMixins);
			logger.debug("SHRINKWRAP-PERFORMANCE: discoverForAction: " + (System.currentTimeMillis() - startTime));
			//mark the objects as walked
			startTime = System.currentTimeMillis();
			//now we know what objects we need to stamp, we no longer need to remember them in the walker since they are handled
			// so chunk them out here and forget them
			boolean moreData = true;
			while(moreData){
				// Each call returns up to 1000 handles not yet marked; a chunk of fewer than 1000
				// is treated as the end, so a final chunk of exactly 1000 is followed by one more
				// call that returns none.
				List<String> handles = shrinkWrapWalker.getNextChunkUnmarkedObjects(Action.valueOf(WALKER_ACTION_NAME), walkerContext, 1000);
				// The size check comes before marking, so the last short chunk is still marked;
				// markObjectsWithTagObject returns at once for an empty list.
				if(handles.size() < 1000){
					moreData = false;
				}
				this.markObjectsWithTagObject(handles);
			}
			logger.debug("SHRINKWRAP-PERFORMANCE: mark mixin: " + (System.currentTimeMillis() - startTime));
			exportStatic.setTagged();
		}catch (Exception e){
			logger.debug("tagObject failed with this exception: " + e.toString());
			// On failure the triggered handle is undiscovered so that a later tagging of the same
			// object starts again, and the exception is rethrown to the caller.
			shrinkWrapWalker.unDiscoverHandle(walkerContext, triggeredObjectHandle);
			throw e;
		}
	}
	/**
	 * Runs the tagging of the triggered object inside the transaction started by execute.
	 */
	public Object body() throws Exception{
		if (triggeredObjectHandle != null){
			tagObject();
		}
		return null; 
	}
	protected void abortExport() throws Exception{
		// Abort is allowed only from TAGGED or ERROR; tags are removed and the walker list cleared
		// before the status is reset.
		if (exportStatic.getStatus().equals(STATUS.TAGGED) || exportStatic.getStatus().equals(STATUS.ERROR)){
			if(logger.isDebugEnabled()){
				logger.debug("SHRINKWRAP: aborting export");
			}
			long startTime = System.currentTimeMillis();
			this.untagAllObjects();
			
			ElfWalkerContext walkerContext = shrinkWrapWalker.getWalkerContext(WALKER_ACTION_NAME);
			shrinkWrapWalker.cleanupForAction(walkerContext);
			
			logger.debug("SHRINKWRAP-PERFORMANCE: abortExport: " + (System.currentTimeMillis() - startTime));
			
			exportStatic.reset();
		}else{
			throw new Exception("Invalid Status for aborting Export: " + exportStatic.getStatus());
		}
	}
	
	protected void doExport() throws Exception{
		// Export runs only from TAGGED; any failure, including an Error, sets the ERROR status and
		// is rethrown as a plain Exception with the same message.
		if (exportStatic.getStatus().equals(STATUS.TAGGED)){
			try{		
				exportStatic.startExporting();
				String folderPath = this.getTempDirectory();
				String zipFilePath = this.exportToZipFile(folderPath);
				this.generateSingature(zipFilePath);
				exportStatic.completedExport(folderPath);
			}catch (Throwable e){
				logger.error("ShadowShrinkWrappedExport.doExport failed: " + e.toString());
				e.printStackTrace();
				exportStatic.setError(e);
				throw new Exception(e.getMessage());
			}
		}else{
			throw new Exception("Invalid Status for exporting objects: " + exportStatic.getStatus());
		}
	}
	
	protected ShadowShrinkWrappedZipOutputRep download() throws Exception{
		// The status is reset as soon as the path is read, so each finished export can be
		// downloaded once.
		if (exportStatic.getStatus().equals(STATUS.READY_DOWNLOAD)){
			String filePath = exportStatic.getFilePath();
			exportStatic.reset();
			return new ShadowShrinkWrappedZipOutputRep(filePath);
		}else{
			throw new Exception("Invalid Status for downloading zip file: " + exportStatic.getStatus());
		}
	}

	private String exportToZipFile(String folderPath) throws Exception{
		try{
			// Files are first written into a shrinkWrap subfolder, that folder is zipped beside
			// it, and then the subfolder is deleted, leaving only the zip in the temporary folder.
			String shrinkWrapFolderPath = folderPath + File.separator + SHRINKWRAP_DIR;
			File shrinkWrapFolder = new File(shrinkWrapFolderPath);
			shrinkWrapFolder.mkdir();
			this.dumpFiles(shrinkWrapFolderPath);
			String zipFilePath = folderPath + File.separator + SHRINKWRAP_ZIP;
			ShadowShrinkWrappedZipper.zipFile(shrinkWrapFolderPath, zipFilePath);
			ShadowShrinkWrappedZipper.deleteFolder(shrinkWrapFolder);
			return zipFilePath;
		}catch(Exception e){
			logger.error("ShadowShrinkWrappedExport.exportToZipFile", e);
			throw e;
		}
	}
	
	private void generateSingature(String zipFilePath) throws Exception{
		try{
			ShadowShrinkWrappedSigner.signFile(zipFilePath);
		}catch(Exception e){
			logger.error("ShadowShrinkWrappedExport.generateSingature", e);
			throw e;
		}
		
	}
	
	private void dumpFiles(String folderPath) throws Exception{
		long startTime =System.currentTimeMillis();
		
		long timeForDumpingContents = 0;
		long timeForSparqlQuery = 0; 
		
		if (logger.isDebugEnabled()){
			logger.debug("SHRINKWRAP start dumpFiles to " + folderPath);
		}
		// get system ojects preference
		Document prefDoc = this.getSystemObjectsPreference();
		String prefFileName = folderPath + File.separator + SYSOBJ_PREF;
		JDOMUtil.jdomToFile(prefDoc, prefFileName);
		List<String> systemGroups  = extractHandles(prefDoc,"/preferences/objects/object[@class='"  + "com.cymelia.xcm.elf.Group" + "']");	
		
		// get reference xml properties preference
		Document refXMLprefDoc =  this.getReferenceXMLPropertiesPreference();
		String refXMLprefFileName = folderPath + File.separator + REFXMLPROP_PREF;
		JDOMUtil.jdomToFile(refXMLprefDoc, refXMLprefFileName);
			

		// get site preference
		Document shrinkWrapPrefDoc =  this.getShrinkWrapPreference();
		String shrinkWrapPrefFileName = folderPath + File.separator + SHRINKWRAP_PREF;
		JDOMUtil.jdomToFile(shrinkWrapPrefDoc, shrinkWrapPrefFileName);
		
		// walk all objects
		ElfWalkerContext walkerContext = shrinkWrapWalker.getWalkerContext(WALKER_ACTION_NAME);
		List<String> classes = shrinkWrapWalker.discoveredClassesForAction(Action.valueOf(WALKER_ACTION_NAME), walkerContext, 1000);
		// compute the groups to keep
		// 1. get all exported groups
		Set<String> exportedGroups = new HashSet<String>();
		ShrinkWrapSessionExecutor shrinkWrapSessionExecutor = ShrinkWrapSessionExecutor.getExecutorForGetExportsOfClass(walkerContext, "com.cymelia.xcm.elf.Group");
		exportedGroups.addAll((List<String>) (elfSession.runShrinkWrapExecutor(shrinkWrapSessionExecutor)));	
		// 2. remove ids of system groups
		for (String nextSysGroup : systemGroups){
			exportedGroups.remove(nextSysGroup);
		}
		
		/*
		 * All reference properties pointing to objects that are not exported will be exported as object
		 * stubs. 
		 */
		ArrayList<String> placeHolderHandles = new ArrayList<String>();
		
		/*
		 * keep track of required class types as we dump to decide which class types to dump
		 * in the schema XML.
		 */
		List<String> classTypes = new ArrayList<String>();
		
		for (String className : classes){
			if (logger.isDebugEnabled()){
				logger.debug("SHRINKWRAP processing " + className);
			}			
					
			Map<String,String> tokenProperties = accessTokenHelper.getAccessTokenProperties(className);

			// get properties
			Map<String,Element> properties = getSchemaProperties(className );
			
			// get reference typed properties
			List<String> placeHolderProperties = getPlaceHolderProperties(className, properties.values());

			// get REFERENCE XML Properties
			List<String> referenceXMLProperties = getReferenceXMLProperties(className, properties.values(), refXMLprefDoc);

			boolean moreData = true;
			int num = 0;
			while(moreData){
				try{
					// get objects
					List<String> handles = shrinkWrapWalker.nextChunkForActionByClassName(Action.valueOf(WALKER_ACTION_NAME), className, walkerContext, CHUNK_SIZE);
					// A chunk shorter than CHUNK_SIZE is taken as the last one for this class, so
					// the loop ends after processing it; a full chunk of exactly 200 handles
					// always causes one more fetch, which may come back empty and break out below.
					if(handles.size() < CHUNK_SIZE){
						moreData = false;
					}
					
					//remove system groups from handles
					if(className.equals("com.cymelia.xcm.elf.Group")){
						for (String nextSysGroup : systemGroups){
							handles.remove(nextSysGroup);
						}
					}
					
					// This check comes after the system groups are removed, so a Group chunk made
					// up only of system groups also ends the loop for this class, and its handles
					// are not passed to removeChunkForAction.
					if (handles.size() == 0){
						break;
					}
					String sparqlQuery = generateSparql(properties.keySet(), handles, className);
					// get results
					long stSparql = System.currentTimeMillis();
					Document objectsDoc = sparqlSearchProvider.get().doSearch(new ByteArrayInputStream(sparqlQuery.getBytes("UTF-8")), false);
					timeForSparqlQuery += (System.currentTimeMillis() - stSparql);
					
					// keep only memberships of exported groups
					if(className.equals("com.cymelia.xcm.elf.User")){
						removeElementsToExclude(objectsDoc,exportedGroups, "/found/objects/object/com.cymelia.xcm.elf.Principals/memberOf");
					}
					
					//save list of class types for later dump of schema class types
					List<Element> lsClassTypes = JDOMUtil.selectElements(objectsDoc, "/found/objects/object/com.cymelia.xcm.elf.BaseClassType/classType");
					for (Element eClassType : lsClassTypes) {
						classTypes.add(eClassType.getText());
					}
					
					// dump file
					String fileName = folderPath + File.separator + className.replace(".", "_")  + "_" + num + ".xml";
					
					// Access tokens are replaced before the document is written, so the written
					// file holds the owner handles.
					if (tokenProperties.size() > 0){
						processAccessToken(objectsDoc, tokenProperties);
					}						
					JDOMUtil.jdomToFile(objectsDoc, fileName);
					
										
					// retrieve properties's handles that point to non-exported objects
					if(placeHolderProperties.size() > 0){
						retrievePlaceHolderHandles(objectsDoc, placeHolderProperties,
							placeHolderHandles);
					}
					
					// retrieve XML properties's handles that point to non-exported objects
					if(referenceXMLProperties.size() > 0){
						retrievePlaceHolderHandlesFromXMLProperty(objectsDoc, referenceXMLProperties,
								placeHolderHandles);
					}
					
					// dump contents
					if (properties.containsKey(PROPERTY_CONTENTBEARING)){
						long stDumpContent = System.currentTimeMillis();
						this.dumpContents(className, objectsDoc, folderPath);
						timeForDumpingContents += (System.currentTimeMillis() - stDumpContent);
					}
					// remove handles from chunk
					shrinkWrapWalker.removeChunkForAction(Action.valueOf(WALKER_ACTION_NAME), walkerContext, handles);
					num++;
					logger.debug("SHRINKWRAP dump count so far: " + num);
				}catch(Exception e){
					// The whole cause chain is logged before rethrowing, so a failing chunk stops
					// the entire export.
					Throwable ex = e.getCause();
					while (ex != null){
						logger.info("[++++] dump fail cause: " + ex.toString());
						ex = ex.getCause();
					}
					throw e;
				}
			}
		}
		
		/*
		 * We also need to output some xml files for placeholder objects. 
		 * These include object stubs whose handles are stored in the
		 * placeHolderHandles list. 
		 * These files should be named differently so that they get included 
		 * last.
		 */
		List<String> unmarkedPlaceHolderHandles = shrinkWrapWalker.getUnmarkedInList(walkerContext, placeHolderHandles);
		if (unmarkedPlaceHolderHandles.size() > 0){
			this.exportPlaceHolderObjects(unmarkedPlaceHolderHandles, folderPath);
		}
		
		logger.debug("SHRINKWRAP-PERFORMANCE: dump files: " + (System.currentTimeMillis() - startTime));
		logger.debug("SHRINKWRAP-PERFORMANCE: dump contents: " + timeForDumpingContents);
		logger.debug("SHRINKWRAP-PERFORMANCE: sparql query: " + timeForSparqlQuery);

		// Tags are removed and the walker list cleaned up before the schema is written, because
		// dumpSchema only needs the class names and class types collected above.
		startTime =System.currentTimeMillis();
		// unmark all objects
		this.untagAllObjects();
		logger.debug("SHRINKWRAP-PERFORMANCE: unmark objects: " + (System.currentTimeMillis() - startTime));
		// remove marked walked list
		shrinkWrapWalker.cleanupForAction(Action.valueOf(WALKER_ACTION_NAME), walkerContext);
		
		// dump schema
		if(logger.isDebugEnabled()){
			logger.debug("SHRINKWRAP dumping schema");
		}

		this.dumpSchema(classes, classTypes, folderPath);
	}
	
	private void dumpSchema(List<String> classes, List<String> classTypes, String folderPath) throws IOException{
		//remove com.cymelia.xcm.elf.User from classes
		if (classes.contains("com.cymelia.xcm.elf.User")){
			classes.remove("com.cymelia.xcm.elf.User");
		}
		
		// The schema is cloned because getSchema caches the document in schemaDoc, and the
		// removals below would otherwise change the cached schema used by getSchemaProperties.
		Document schema = (Document)getSchema().clone();
				List<Element> lsClassTypes = null;
		
		//classTypes menu items
		Element eClassTypeMenu = JDOMUtil.selectElement(schema,
			"/classes/mixin[@name='com.cymelia.xcm.elf.BaseClassType']/property[@name='classType']/type/menuItems");
		
		//for each class in schema
		List<Element> lsClasses = JDOMUtil.selectElements(schema, "/classes/class");
		for (Element eClass : lsClasses) {			
			String className = eClass.getAttributeValue("name");
			//is this class in extracted classes?
			if(!classes.contains(className)){
				//not extracted delete class from schema
				schema.getRootElement().removeContent(eClass);
			}else{
				//is this is class with class type?
				lsClassTypes = JDOMUtil.selectElements(eClass, "classType");
				if(lsClassTypes.size() == 0){
					continue;
				}

				//dump only user classTypes for class
				for (Element eClassType : lsClassTypes) {
					String classTypeName = eClassType.getAttributeValue("name");
					if (!classTypes.contains(classTypeName)) {
						eClass.removeContent(eClassType);
						//remove from classType menu
						Element eItem = JDOMUtil.selectElement(eClassTypeMenu,
							String.format("item[value[.='%s']]", classTypeName));
						eClassTypeMenu.removeContent(eItem);
					}
				}
				
				// remove incomplete mixins from class
				// incomplete mixin is mixin without classType
				
				// for each class mixin (mixin tag)
				List<Element> lsMixins = JDOMUtil.selectElements(eClass, "mixin");		
				for (Element eMixin : lsMixins) {
					
					String mixinName = eMixin.getAttributeValue("name");
					//select mixin with classType tag
					Element eMixinClassType = JDOMUtil.selectElement(eClass, String
						.format("classType/mixin[@name='%s']", mixinName));
					if(eMixinClassType == null){
						// delete incomplete mixin tag
						eClass.removeContent(eMixin);
					}
				}
			}
		}		
		
		// remove mixins that are not in any class
		List<Element> lsMixins = JDOMUtil.selectElements(schema, "/classes/mixin");
		for (Element eMixin : lsMixins) {
			String mixinName = eMixin.getAttributeValue("name");
			//is this mixin included in any class
			Element eClassMixinTag = JDOMUtil.selectElement(schema, String.format(
				"/classes/class/mixin[@name='%s']",
				mixinName));
			if (eClassMixinTag == null) {
				//delete mixin tag
				schema.getRootElement().removeContent(eMixin);
			}
		}

		String schemaFileName = folderPath + File.separator + SCHEMA;
		JDOMUtil.jdomToFile(schema, schemaFileName);
	}
	
	private void processAccessToken(Document objectsDoc, Map<String,String> tokenProperties) throws Exception{
		List<Element> eObjects = JDOMUtil.selectElements(objectsDoc,"/found/objects/object");
		for (Element eObject : eObjects) {
			for (String serviceName : tokenProperties.values()){
				accessTokenHelper.replaceTokenWithOwnerHandleIfAny(
					eObject, serviceName);			
			}
		}
	}
	
	private void exportPlaceHolderObjects(List<String> placeHolderHandles, String folderPath) throws IOException{
		int beginIndex =0;
		int endIndex = 0;
		int size = CHUNK_SIZE;
		int num = 0;	
		// Handles are sent in chunks of CHUNK_SIZE; with 450 handles the chunks are 0-200, 200-400
		// and 400-450. The list is never empty here because the caller checks its size.
		do{
			endIndex = beginIndex + size;
			List<String> placeHolderHandlesChunk = placeHolderHandles.subList(beginIndex, endIndex <= placeHolderHandles.size()?endIndex:placeHolderHandles.size());
			// num counts only the files actually written, so a chunk with no results leaves no gap
			// in the placeholder file numbers.
			num = exportPlaceHolderObjectsChunk(placeHolderHandlesChunk, num, folderPath);
			beginIndex += size;
		}while(beginIndex < placeHolderHandles.size());
	}
	
	private int exportPlaceHolderObjectsChunk(List<String> placeHolderHandlesChunk,int num, String folderPath) throws IOException{
		// base <> is important in this case since the sparql will not be generated for this
		StringBuilder sb = new StringBuilder();
		sb.append("#sparqlGenQueryName \"exportPlaceholderObjectsChunk\" ");
		sb.append("\n BASE <http://localhost:8080/schema/>");
		sb.append("\n\n SELECT * WHERE { \n\n");
		// insert default predicates/props for user type objects
		sb.append("?principal   <http://localhost:8080/schema/com.cymelia.xcm.elf.User/username> ?com_cymelia_xcm_elf_User_username.\n");
		sb.append("?principal   <http://localhost:8080/schema/com.cymelia.xcm.elf.Displayable/title> ?com_cymelia_xcm_elf_Displayable_title.\n");
		sb.append("\n FILTER ((");
			
		boolean didOne = false;
		for (String handle : placeHolderHandlesChunk) {
			if (didOne) {
				sb.append(" || ");
			}
			// The handles are joined as ?principal = h1 || ?principal = h2 inside the filter.
			sb.append("?principal =" + handle);
			didOne = true;
		}
		sb.append(" ) ) \n}");
		
		// get results
		Document objectsDoc;
		objectsDoc = sparqlSearchProvider.get().doSearch(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")), false);
		// A file is written only when the search found objects.
		if (JDOMUtil.selectElements(objectsDoc, "/found/objects/object").size() > 0){
			String fileName = folderPath + File.separator + PLACEHOLDER_OBJ  + "_" + num + ".xml";
			JDOMUtil.jdomToFile(objectsDoc, fileName);
			num++;
		}
		return num;
	}
	/**
	 * Collects the handles referenced by the given reference properties that need placeholder objects.
	 * 
	 * @param objectsDoc
	 * @param placeHolderProperties reference properties to scan
	 * @param placeHolderHandles collected handles
	 */
	private void retrievePlaceHolderHandles(Document objectsDoc, List<String> placeHolderProperties, ArrayList<String> placeHolderHandles){
		List<Element> eObjects = JDOMUtil.selectElements(objectsDoc,"/found/objects/object");
		if (eObjects.size() == 0){
			return;
		}
		/*
		 * prefDoc holds a list of all system objects in which we are not interested. 
		 * If it turns out that a user has set some property to reference 
		 * one of these objects then we do not need to 
		 * create a placeholder object for that object since it already exists. 
		 */
		Document prefDoc = this.getSystemObjectsPreference();

		for (Element eObject : eObjects) {
			for (String property : placeHolderProperties){
				List<Element> eProps = JDOMUtil.selectElements(eObject, property);
				for (Element eProp : eProps){
					if (eProp != null){
						String refVal = eProp.getText();
						// A Containable parent always gets a placeholder; other references get one
						// only if the handle is not listed among system objects, which already
						// exist on the target.
						if (property.equals("com.cymelia.xcm.falcon.Containable/parent")
								||JDOMUtil.selectElement(prefDoc,
								String.format("/preferences/objects/object[@handle='%s']", refVal)) == null) {
							// Empty and repeated handles are skipped, so each handle is collected
							// once across all chunks and classes.
							if (refVal != null && refVal.length() > 0 && !placeHolderHandles.contains(refVal)){
								placeHolderHandles.add(refVal);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects the handles referenced inside the given xml properties that need placeholder objects.
	 * 
	 * @param objectsDoc
	 * @param referenceXMLProperties xml properties to scan
	 * @param placeHolderHandles collected handles
	 */
	private void retrievePlaceHolderHandlesFromXMLProperty(Document objectsDoc, List<String> referenceXMLProperties, ArrayList<String> placeHolderHandles){
		List<Element> eObjects = JDOMUtil.selectElements(objectsDoc,"/found/objects/object");
		if (eObjects.size() == 0){
			return;
		}
		
		Document prefDoc = this.getSystemObjectsPreference();
		
		for (Element eObject : eObjects) {
			for (String property : referenceXMLProperties){
				Element eProp = JDOMUtil.selectElement(eObject, property);				
				if(eProp != null){
					// Only non-empty elements marked reference='true' anywhere inside the XML
					// property are taken as handles.
					List<Element> lsRefValues = JDOMUtil.selectElements(eProp, ".//*[@reference='true' and .!='']");
					for (Element eRefValue : lsRefValues){
						String refVal = eRefValue.getText();
						if (property.equals("com.cymelia.xcm.falcon.Containable/parent")
								||JDOMUtil.selectElement(prefDoc,
								String.format("/preferences/objects/object[@handle='%s']", refVal)) == null) {
							if (refVal != null && refVal.length() > 0 && !placeHolderHandles.contains(refVal)){
								placeHolderHandles.add(refVal);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param className
	 * @param eProperties
	 * @param refXMLprefDoc see preference: falcon.shrinkWrap.deploy
	 * @return xml properties of an object that reference other objects and are listed in the reference xml
	 *  properties preference.
	 */
	private List<String> getReferenceXMLProperties(String className,
			Collection<Element> eProperties, Document refXMLprefDoc) {
		ArrayList<String> propertyNames = new ArrayList<String>();
		// User properties are never scanned for references, so users yield no placeholder handles.
		if (className.equals("com.cymelia.xcm.elf.User")){
			return propertyNames;
		}
		for (Element eProperty : eProperties){
			//find properties type XML
			Element eType = JDOMUtil.selectElement(eProperty,"type[@dstype = 'xml']");
			if (eType != null) {
				//look up properties in xml preference
				String classOrMixinName = eProperty.getParentElement()
						.getAttributeValue("name");
				String propertyName = eProperty.getAttributeValue("name");
				String longPropName = String.format("%s/%s", classOrMixinName,
						propertyName);
				// Only XML properties listed in the reference XML properties preference, by their
				// class-or-mixin/property name, are scanned.
				if (JDOMUtil
						.selectElement(
								refXMLprefDoc,
								String
										.format(
												"/preferences/properties/property[.='%s']",
												longPropName)) != null) {
					// need to include xml props with reference external objects
					propertyNames.add(longPropName);
				}
			}
		}
		return propertyNames;
	}

	/**
	 * Collect all the property names that are reference typed and whose targets are not
	 * included in the shrinkWrapped action, so placeholder objects are needed for them.
	 *  
	 * @param className
	 * @param eProperties
	 * @return the long names of these properties
	 */
	private List<String> getPlaceHolderProperties(String className,
			Collection<Element> eProperties) {
		ArrayList<String> propertyNames = new ArrayList<String>();
		if (className.equals("com.cymelia.xcm.elf.User")){
			return propertyNames;
		}
		for (Element eProperty : eProperties){
			Element eType = JDOMUtil.selectElement(eProperty,
					"type[@dstype = 'reference']");
			if (eType != null) {
				//See if external references are allowed
				if (JDOMUtil.selectElements(eType, "alsoIncludeReferenceTargets/action[.='shrinkWrapped']").size() <= 0) {
					String classOrMixinName = eProperty.getParentElement()
							.getAttributeValue("name");
					String propertyName = eProperty.getAttributeValue("name");
					propertyNames.add(String.format("%s/%s", classOrMixinName,
							propertyName));
				}
			}
		}
		return propertyNames;
	}

	private Map<String,Element> getSchemaProperties(String className ){
		Document schema = getSchema();
		ArrayList<Element> eProperties = new ArrayList<Element>();
		
		// get class properties
		Element eClass = JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']", className));
		// Generated properties are normally left out; the listed exceptions are added to the
		// XPath, for example property[capabilities/generated = 'false' or @name='commenter'] for
		// Comment.
		StringBuilder propXPath = new StringBuilder("property[capabilities/generated = 'false'");
		List<String> generatedPropertiesToPreserve = new ArrayList<String>();
		if (className.equals("com.cymelia.xcm.falcon.Comment")){
			generatedPropertiesToPreserve.add("commenter");
		}else if (className.equals("com.cymelia.xcm.falcon.QueueEntry")){ 
			generatedPropertiesToPreserve.add("daysToComplete");
		}
		if(generatedPropertiesToPreserve.size() > 0){
			for (String nextProp : generatedPropertiesToPreserve){
				propXPath.append(" or @name='" + nextProp + "'");
			}
		}
		propXPath.append("]");
		List<Element> eClassProperties = JDOMUtil.selectElements(eClass, propXPath.toString());
		eProperties.addAll(eClassProperties);
		
		// get mixin properties
		List<Element> eMixinTags = JDOMUtil.selectElements(eClass, "mixin");
		for (Element eMixinTag : eMixinTags){
			String mixinName = eMixinTag.getAttributeValue("name");
			Element eMixin = JDOMUtil.selectElement(schema, String.format("/classes/mixin[@name='%s']", mixinName));
			propXPath = new StringBuilder("property[capabilities/generated = 'false'");
			generatedPropertiesToPreserve = new ArrayList<String>();
			
			// Each mixin gets its own XPath, with its own preserved generated properties.
			if (mixinName.equals("com.cymelia.xcm.elf.Locked")){
				// property locked_by should be included in the mixin
				generatedPropertiesToPreserve.add("locked_by");
			}else if (mixinName.equals("com.cymelia.xcm.elf.ContentBearing")){
				generatedPropertiesToPreserve.add("sizeInBytes");
			}else if (mixinName.equals("com.cymelia.xcm.pnp.Published")){
				generatedPropertiesToPreserve.add("publishDate");
			}else if (mixinName.equals("com.cymelia.xcm.elf.BaseProps")){
				generatedPropertiesToPreserve.add("create_date");
				generatedPropertiesToPreserve.add("modified_date");
				generatedPropertiesToPreserve.add("modified_by");
			}
			
			if(generatedPropertiesToPreserve.size() > 0){
				for (String nextProp : generatedPropertiesToPreserve){
					propXPath.append(" or @name='" + nextProp + "'");
				}
			}
			propXPath.append("]");
			List<Element> eMixinProperties = JDOMUtil.selectElements(eMixin, propXPath.toString());
			eProperties.addAll(eMixinProperties);
		}
		
		HashMap<String,Element> hmProperties = new HashMap<String,Element>();
		for (Element eProperty : eProperties){
			String classOrMixinName = eProperty.getParentElement().getAttributeValue("name");
			String propertyName = eProperty.getAttributeValue("name");
			// Keys are class-or-mixin/property names; these keys are used as SPARQL predicates
			// and, with dots and slashes turned into underscores, as variable names.
			hmProperties.put(String.format("%s/%s", classOrMixinName, propertyName), eProperty);			
		}
		return hmProperties;
	}
	
	

	private String generateSparql(Set<String> properties, List<String> handles, String className){
		// create SPARQL query for properties
		StringBuilder sb = new StringBuilder();
		sb.append("#sparqlGenQueryName \"exportObjectsChunk\" ");
		sb.append("\n BASE <http://localhost:8080/schema/>");
		sb.append("\n\n SELECT * WHERE { \n\n");
		for (String property : properties) {
			sb.append("?principal   <http://localhost:8080/schema/");
			sb.append(property + ">");
			sb.append("  ?" + property.replace(".", "_").replace("/", "_"));
			sb.append(" .\n");
		}
		
		// insert default predicates/props for user type objects
		if(className.equals("com.cymelia.xcm.elf.User")){
			sb.append("?principal   <http://localhost:8080/schema/com.cymelia.xcm.elf.User/username> ?com_cymelia_xcm_elf_User_username .\n");
		}
		if(className.equals("com.cymelia.xcm.falcon.Document")){
			sb.append("?principal   <http://localhost:8080/schema/com.cymelia.xcm.falcon.VersionSeries/highestVersionUsed> ?com_cymelia_xcm_falcon_VersionSeries_highestVersionUsed .\n");			
		}
		if(className.equals("com.cymelia.xcm.falcon.Version")){
			sb.append("?principal   <http://localhost:8080/schema/com.cymelia.xcm.falcon.Versionable/versionNumber> ?com_cymelia_xcm_falcon_Versionable_versionNumber .\n");			
		}
		// The filter lists every handle of the chunk, for example ?principal IN (h1, h2).
		sb.append("\n FILTER ( ?principal IN (");			
		boolean didOne = false;
		for (String handle : handles) {
			if (didOne) {
				sb.append(", ");
			}
			sb.append(handle);
			didOne = true;
		}
		sb.append(")) \n}");
		return sb.toString();
	}
	
	private void dumpContents(String className, Document objectsDoc, String folderPath) throws IOException{
		List<Element> eObjects = JDOMUtil.selectElements(objectsDoc,"/found/objects/object");
		for (Element eObject : eObjects) {
			try{
			// get blob
			if (JDOMUtil.selectElement(eObject, "com.cymelia.xcm.elf.ContentBearing") != null){
				String handle = eObject.getAttributeValue("handle");
				//get filename
				String fileName = JDOMUtil.selectElement(eObject, "com.cymelia.xcm.elf.ContentBearing/filename").getText();
				// With no filename the handle is used; otherwise only the last path part is kept,
				// so the file lands inside the handle folder.
				if (fileName == null || fileName.length() ==0){
					fileName = handle;
				}else{
					fileName = (new File(fileName)).getName();
				}				
				
				// file system path to save dumped content file on file system
				File contentDir = new File(folderPath + File.separator + "contents");
				if (!contentDir.exists()){
					contentDir.mkdir();					
				}
				
				File handleDir = new File(contentDir.getAbsolutePath() + File.separator + handle);				
				if (!handleDir.exists()){
					handleDir.mkdir();					
				}
				File content = new File(handleDir.getAbsolutePath() + File.separator + fileName);
				// get the path of the stored content file
				Document contentDoc = shadowAccess.get(String.format(URI_OBJECT_CONTENT, handle));
				Path source = Paths.get(JDOMUtil.selectElement(contentDoc, "content/path").getText());
				// dump file to file system
				FileOutputStream fos = null;
				try{
					fos = new FileOutputStream(content);
					Files.copy(source, fos);
				}catch(Exception e){
					throw e;
				}finally{
					if (fos != null){
						fos.close();
					}
				}
			}
			}catch(Exception e){
				logger.error("ShadowShrinkWrappedExport.dumpContents failed with this exception: " + e.toString());
				logger.error("ShadowShrinkWrappedExport.dumpContents className=" + className + ", folderPath=" + folderPath + ", element=" + JDOMUtil.jdomToString(eObject, true));
				throw e;
			}
		}
	}
	
	/**
	 * The schema is fetched once per instance and then reused.
	 */
	private Document getSchema(){
		if (schemaDoc == null){
			schemaDoc = shadowAccess.get(URI_SCHEMA_RESOURCE);
		}
		return schemaDoc;
	}
	
	private Document getSystemObjectsPreference(){
		return shadowAccess
				.get("/elf/preferences/elfbase.populator/systemObjects/site");
	}
	
	private Document getReferenceXMLPropertiesPreference(){
		return shadowAccess
				.get("/elf/preferences/falcon.shrinkWrap.deploy/referenceXMLProperties/site");
	}
	
	private Document getShrinkWrapPreference(){
		return shadowAccess
				.get("/elf/preferences/falcon.shrinkWrap.deploy/shrinkWrap/site");
	}
	
	/**
	 * Create a ShrinkWrapTag object for each of the objects so we remember them during the export API call
	 * and then remove the tags via a sparql query.
	 * 
	 * @param handles handles of the objects to tag
	 */
	private void markObjectsWithTagObject(List<String> handles) {
		// An empty list creates nothing; otherwise tags are created in requests of at most 1000
		// objects.
		if (handles.size() == 0) return;
		int start = 0;
		int size = 1000;
		
		do{
			Element eRequest = new Element("request");
			Element eObjects = new Element("objects");
			eRequest.addContent(eObjects);
			for (int i = start; i < start + size && i < handles.size(); i++) {
				String handle = handles.get(i);
				
				Element eObject = new Element("object");
				eObject.setAttribute("class", "com.cymelia.xcm.elf.ShrinkWrapTag");
				
				eObject.addContent(new Element("com.cymelia.xcm.elf.ShrinkWrapTag")
						.addContent(new Element("onObject")
								.addContent(handle)));
				
				//Add the NoDisplay mixin so it does not show up in the users tray while it exists during the walk
				eObject.addContent(new Element("com.cymelia.xcm.falcon.NoDisplay"));
		
				eObjects.addContent(eObject);
			}
			elfSession.createObjects(new Document(eRequest));
	
			start += size;
		
		}while (handles.size() > start);
	}
	
	/**
	 * Find all ShrinkWrapTag objects and expunge them chunk by chunk. We do this without the help of walked list
	 * since otherwise we have to hold onto the walked list in memory for the entire operation. 
	 */
	private void untagAllObjects() throws Exception {
		List<String> tagObjHandles;
		boolean more = true;
		// Each pass fetches and expunges up to CHUNK_SIZE tags; the loop stops only after a search
		// that finds none, so it always ends with one empty search.
		while (more) {
			more = false;
			tagObjHandles = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append("\n BASE <http://localhost:8080/schema/>\n");
			sb.append("#sparqlGenQueryName \"untagAllObjects\"\n");
			sb.append("SELECT ?hit WHERE {\n");
			sb.append("    ?hit a '" + "com.cymelia.xcm.elf.ShrinkWrapTag" + "' .\n");
			sb.append("}");
			sb.append("LIMIT " + CHUNK_SIZE);
			if (logger.isDebugEnabled()){
				logger.debug("untagAllObjects sparql: " + sb.toString());
			}
			Document objectsDoc = sparqlSearchProvider.get().doSearch(
					new ByteArrayInputStream(sb.toString()
							.getBytes("UTF-8")), true);
			
			// remove shrinkwrap tag objects
			List<Element> tagObjElts = JDOMUtil.selectElements(objectsDoc,
					"/found/objects/object");
			for (Element tagElt : tagObjElts) {
				tagObjHandles.add(tagElt.getAttributeValue("handle"));
				more = true;
			}
			if(tagObjHandles.size() > 0){
				elfSession.directExpunge(tagObjHandles);
			}
		}
	}	
	
	private String getContent() throws Exception {
		Document doc = shadowAccess.post(URI_ELF_CONTENT, "<content><create/></content>");
		String path = JDOMUtil.selectAttribute(doc, "/content/data/@ref").getValue();	
		return path;	
	}
	
	
	
	private String getTempDirectory() throws Exception {
		String parent = getShrinkWrapDirectory();
		
		File shrinkWrap = null;
		// The name is built from the current time and retried until no folder of that name exists.
		do{
			shrinkWrap = new File(parent + File.separator + "shrinkWrap"  + Long.toString(System.currentTimeMillis()));			
		}while (shrinkWrap.exists());
						
		shrinkWrap.mkdir();
		
		return shrinkWrap.getAbsolutePath();
	}
	
	private String getShrinkWrapDirectory() throws Exception {	
		// The folder is worked out once and kept in a static field, so every later export in this
		// process reuses it.
		if (ShadowShrinkWrappedExport.SHRINKWRAP_FOLDER == null){
			try{
				// A new content item is created only to learn where content is stored; its parent
				// folder holds the shrinkWrap folder.
				String uri = getContent();
				
				URL url = new URL(uri);
				File f; 
				try {
					f = new File(url.toURI());
				} catch (URISyntaxException e) {
					f = new File(url.getPath());
				}
				if (!f.exists()){
					throw new Exception("ShadowShrinkWrappedExport.getShrinkWrapDirectory: file not exists " + uri );
				}
				File parent = f.getParentFile();
				if (parent == null){
					throw new Exception("ShadowShrinkWrappedExport.getShrinkWrapDirectory: parent not exists " + uri );					
				} 
				File shrinkWrap = new File(parent.getAbsolutePath() + File.separator + SHRINKWRAP_DIR); 
				
				if (!shrinkWrap.exists());
				shrinkWrap.mkdir();
				ShadowShrinkWrappedExport.SHRINKWRAP_FOLDER = shrinkWrap.getAbsolutePath();	
			}catch(Exception e){
				throw e;
			}	
		}	
		return ShadowShrinkWrappedExport.SHRINKWRAP_FOLDER;
	}

	
	/**
	 * Remove Elements from the dom that have handles not contained in handlesToKeep
	 * 
	 * @param objectsDoc
	 * @param handlesToKeep
	 * @param selectXPath
	 */
	private void removeElementsToExclude(Document objectsDoc, Set<String> handlesToKeep, String selectXPath) throws Exception {

		List<Element> membershipElts = JDOMUtil.selectElements(objectsDoc,
				selectXPath);
		for (Element nextMembership : membershipElts) {			
				// Elements whose trimmed text is not in the keep set are removed from their
				// parent.
				if (! handlesToKeep.contains(nextMembership.getTextTrim())){
					nextMembership.getParentElement().removeContent(nextMembership);
				}
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> extractHandles(Document objectsDoc,
			String selectXPath) {
		
		List<String> objHandles = new ArrayList<String>();
		List<Element> objs = JDOMUtil.selectElements(objectsDoc, selectXPath);
		
		for (Element nextObj : objs){
			String handle = nextObj.getAttributeValue("handle");
			// Elements without a handle or with an empty one are skipped.
			if (handle != null && handle.length() > 0){
				objHandles.add(handle);
			}
		}
		return objHandles;
	}
}
