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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ShadowShrinkWrappedPreDeploy extends WithTransaction {
	private static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.shrinkWrap");

	private final ShadowShrinkWrappedDeployStatic deployStatic;
	
	private final String TABLE_PREFIX = "shrink_wrap";

	private final ElfSession elfSession;
	private final ShadowAccess shadowAccess;
	private final Provider<SparqlSearch> sparqlSearchProvider;
	
	private final ShadowShrinkWrappedAccessTokenHelper accessTokenHelper;

	
	private final String URI_SCHEMA_RESOURCE = "/falcon/schema/classes";

	private final String CLASS_USER = "com.cymelia.xcm.elf.User";
	private final String PROP_DISPLAYABLE_TITLE = "com.cymelia.xcm.elf.Displayable/title";
	private final String PROP_USER_USERNAME = "com.cymelia.xcm.elf.User/username";
	
	private Document schemaDoc;

	// Map of reference properties according to their flags
	// key = className value= {propName, propFlags)
	private HashMap<String, HashMap<String, Integer>>  hmRefProperties = new HashMap<String, HashMap<String, Integer>>();

	// Map of reference XML properties according to their flags
	// key = className value= {propName, propFlags)
	private HashMap<String, HashMap<String, Integer>>  hmRefXMLProperties = new HashMap<String, HashMap<String, Integer>>();

	// Map of reference properties hold mutil-valued property (referenceHolder)
	// key = className value= list of propNames
	private HashMap<String, List<String>>  hmRefHolderProperties = new HashMap<String, List<String>>();
	
    /**
     * Capability flags, one bit each, combined into the int stored per reference property.
     */
    protected static final int FINAL = 1<<0;
    protected static final int REQUIRED = 1<<1;
    protected static final int MULTIVALUED = 1<<2;
    protected static final int UNIQUE = 1<<3;
    protected static final int UNIQUE_PROP_ON_REFERENCE_SHARER = 1<<4;
	
	@Inject
	public ShadowShrinkWrappedPreDeploy(ElfSession elfSession, ShadowAccess shadowAccess, 
			ShadowShrinkWrappedDeployStatic deployStatic,
			Provider<SparqlSearch> sparqlSearchProvider, ShadowShrinkWrappedAccessTokenHelper accessTokenHelper ) {
		super();
		this.elfSession = elfSession;
		this.shadowAccess = shadowAccess;
		this.deployStatic = deployStatic;
		this.sparqlSearchProvider = sparqlSearchProvider;
		this.accessTokenHelper = accessTokenHelper;
	}

	

	/**
	 * Start the deploy
	 * It will cause creating temporary tables, insert all the data from the zip file and do the mapping for system/user objects
	 *
	 * @param dir The path of directory which the zip file reside
	 * @throws Exception
	 */
	protected void startDeploy(String dir) throws Exception {

		// Deploy can only start from IDLE; the zip must be present and its signature must verify
		// before the archive is opened.
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.IDLE)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		
		Path zipFilePath = Paths.get(dir, ShadowShrinkWrappedExport.SHRINKWRAP_ZIP);
		// NOFOLLOW_LINKS means a symbolic link at the zip path does not count as present.
		if( !Files.exists(zipFilePath, new LinkOption[]{LinkOption.NOFOLLOW_LINKS}))
			throw new Exception("Zip file not found: " + zipFilePath.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("Starting deploy with " + zipFilePath.toString());
		}
		Path signaturePath = Paths.get(dir, ShadowShrinkWrappedSigner.SIGNATURE);
		boolean validatePassed = false;
		try {
			validatePassed = ShadowShrinkWrappedSigner.verifySignature(zipFilePath, signaturePath);
		} catch (Exception e) {
			logger.error("ShadowShrinkWrappedPreDeploy.validateSignature: unable to validate signature", e);
			throw e;
		}
		// A false result means the signature did not match; a thrown exception is logged and
		// passed on unchanged.
		if(!validatePassed)
			throw new Exception("Zip file has been tampered with");

		// The zip filesystem is kept open in deployStatic; loadFiles reads every entry from it and
		// fails if it is closed.
		FileSystem shrinkWrapZipBase = getShrinkWrapBaseDir(zipFilePath);
		deployStatic.setPathBase(shrinkWrapZipBase);
		
		
		execute(elfSession);
	}

	/**
	 * Reset the deploy to IDLE, which will drop all the temporary tables and clean up staging
	 * It is used by partner/client to put the task on idle
	 *
	 * @throws Exception
	 */
	protected void resetDeploy() throws Exception {

		// Reset is only allowed when a deploy is in progress; calling it while IDLE throws.
		if (deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.IDLE)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
			// nothing to reset
		}

		// drop the temporary table for the deploy/map
		ShrinkWrapSessionExecutor executor_cleanUp = ShrinkWrapSessionExecutor.getExecutorForCleanUp(TABLE_PREFIX);
		elfSession.runShrinkWrapExecutor(executor_cleanUp);

		deployStatic.cleanUp();
		deployStatic.resetStatus();
	}

	/**
	 * Go through the individual object/class files in the zip file and insert the data and relationships into temporary table
	 *
	 * @throws Exception
	 */
	private void loadFiles() throws Exception {
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.TABLE_CREATED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}


		FileSystem pathBase = deployStatic.getPathBase();
		
		if( pathBase == null ) 
			throw new Exception("No shrinkwrap zip file");
		
		if(! pathBase.isOpen()) {
			throw new Exception("Zip file is not open");
		}
		
		
		boolean checkCompatibility = true;
		
		// The site's shrinkWrap preference is optional; when present it can turn off the schema
		// check and supply user mappings.
		Document destShrinkWrapPrefDoc = shadowAccess.get("/elf/preferences/falcon.shrinkWrap.deploy/shrinkWrap/site");
		if( destShrinkWrapPrefDoc != null ) {
			Element compatElt = JDOMUtil.selectElement(destShrinkWrapPrefDoc, "/preferences/compatibility");
			
			if( compatElt != null ) {
				String level = compatElt.getAttributeValue("level");
				// Only the exact level "skip" disables the compatibility check.
				if( level != null && level.equals("skip")) {
					checkCompatibility = false;
				}
			}
		}

		
		if( checkCompatibility ) {
			// check schema compatibility
			Document subSchema = JDOMUtil.jdomParse(Files.newInputStream(pathBase.getPath(ShadowShrinkWrappedExport.SCHEMA)));
	
			// A non-null result from isCompatibleSchema means incompatible.
			if( elfSession.isCompatibleSchema(subSchema) != null ) {
				throw new Exception("Incompatible schema");
			}
		}
		
		// get system objects' handle list
		Document sourceSysObjPref = JDOMUtil.jdomParse(Files.newInputStream(pathBase.getPath(ShadowShrinkWrappedExport.SYSOBJ_PREF)));
		ArrayList<String> sysObjhandles = getSystemObjectHandlesFromPreference(sourceSysObjPref);
		
		Document sourceRefXMLPropPref = JDOMUtil.jdomParse(Files.newInputStream(pathBase.getPath(ShadowShrinkWrappedExport.REFXMLPROP_PREF)));
		deployStatic.loadRefXMLPropertiesFromPref(sourceRefXMLPropPref);

		// Only top-level .xml entries are processed; processXMLFile itself skips the schema and
		// preference files.
		DirectoryStream<Path> files = Files.newDirectoryStream(pathBase.getPath("/"));
		for (Path f: files) {
			if(!Files.isDirectory(f) && f.toString().endsWith(".xml") ) {
				processXMLFile(f, sysObjhandles);
			}
		}
		// drop reference handles that are placeholder objects
		removePlaceholderSystemObjReferences();

		// map system objects using preference
		mapSystemObjectsUsingPreference(sourceSysObjPref);

		// start mapping userObject only when using preference
		if( destShrinkWrapPrefDoc != null ) {
			Element mappingElt = JDOMUtil.selectElement(destShrinkWrapPrefDoc, "/preferences/userMapping");
			
			if( mappingElt != null ) {
				if(logger.isDebugEnabled()) {
					logger.debug("Mapping users from preference");
				}
				mapUserObjectsUsingPreference(destShrinkWrapPrefDoc);
			}
		}
		
		// loading done.

		deployStatic.setStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED);
	}
	

	/**
	 * Open the ZIP file and get to the root of archived directory structure
	 *
	 * @param zipfilePath: zip file absoluted path.
	 * @return root Path object of archived/zipped directory structure 
	 * @throws Exception
	 */
	private FileSystem getShrinkWrapBaseDir(Path zipfilePath) throws Exception {
		try {
			// The "jar:file:" URI opens the zip through the JDK zip filesystem provider; an empty
			// env opens an existing archive and does not create one.
			URI zipUri = URI.create("jar:" + zipfilePath.toUri());
			
			final Map<String, String> env = new HashMap<>(); 
			FileSystem fs =  FileSystems.newFileSystem(zipUri, env);
			return fs;
		}
		catch( Exception e ) {
			logger.error("ShadowShrinkWrappedPreDeploy.getShrinkWrapBaseDir: unable to get zip file base", e );
			throw e;
		}
	}
	
	/**
	 * Go through placeHolderObjects to see whether any of them is also a system object reference
	 * If it is, its handle is removed from the reference handles
	 */
	private void removePlaceholderSystemObjReferences() {
		Document placeHolders = deployStatic.getPlaceHolderObjects();
		List<Element> phObjects = JDOMUtil.selectElements(placeHolders, "/objects/object");
		if( phObjects.size() > 0 ) {
			Set<String> systemObjReferences = deployStatic.getReferenceHandles();
			List<String> toRemove = new ArrayList<String>();
			for( Element eObject : phObjects ) {
				String handle = eObject.getAttributeValue("handle");
				if( systemObjReferences.contains(handle)) {
					toRemove.add(handle);
				}
			}
			deployStatic.removeReferenceHandles(toRemove);
		}
	}
	

	/**
	 * mapping system Objects using preference
	 * Apply the whole mapping if there is no problem. 
	 *
	 */
	private void mapSystemObjectsUsingPreference(Document sourceSysObjPref) {
		Document destSysObjPref = shadowAccess.get("/elf/preferences/elfbase.populator/systemObjects/site");
		
		// Set publicReadACL so that the migrated objects can have the same permission.
		Element eTitle = JDOMUtil.selectElement(destSysObjPref, "/preferences/objects/object/title[@id='publicReadACL']");
		// Assumes the destination preference lists an object titled publicReadACL; if not, eTitle
		// is null and this throws NullPointerException.
		String h = ((Element) eTitle.getParent()).getAttributeValue("handle");
		deployStatic.setPublicReadACL(h);
		
		Document systemObjects = deployStatic.getSystemObjects();
		// The system object list is cleared and rebuilt with only the objects that found no GUID
		// match, so the remaining list is the unmapped set.
		deployStatic.cleanSystemObjects();
		
		List<Element> lsObjects = JDOMUtil.selectElements(systemObjects, "/objects/object");
		HashMap<String, String> hmHandles = new HashMap<String, String>();
		for(Element eObject : lsObjects) {
			boolean mapped = false;
			String oldHandle = eObject.getAttributeValue("handle");
			Element eGuid = JDOMUtil.selectElement(sourceSysObjPref, String.format("/preferences/objects/object[@handle='%s']/guid", oldHandle));
			// Objects are matched across sites by GUID, not by handle; a missing or empty GUID
			// leaves the object for manual mapping.
			if(eGuid != null && !eGuid.getText().isEmpty()) {
				String guid = eGuid.getText();
				Element eNewObject = JDOMUtil.selectElement(destSysObjPref, String.format("/preferences/objects/object[guid[.='%s']]", guid) );
				if(eNewObject != null) {
					String newhandle = eNewObject.getAttributeValue("handle");
					hmHandles.put(oldHandle, newhandle);
					eObject.setAttribute("newHandle", newhandle);
					mapped = true;
				}
			}
			if(!mapped)
				deployStatic.addSystemObject( eObject);
		}
		
		// attmept to map reference
		Set<String> refHandles = deployStatic.getReferenceHandles();
		// Referenced system objects get the same GUID matching; a reference that can't be matched
		// is logged, not failed.
		for(String oldHandle : refHandles) {
			boolean mapped = false;
			Element eGuid = JDOMUtil.selectElement(sourceSysObjPref, String.format("/preferences/objects/object[@handle='%s']/guid", oldHandle));
			if(eGuid != null && !eGuid.getText().isEmpty()) {
				String guid = eGuid.getText();
				Element eNewObject = JDOMUtil.selectElement(destSysObjPref, String.format("/preferences/objects/object[guid[.='%s']]", guid) );
				if(eNewObject != null) {
					String newhandle = eNewObject.getAttributeValue("handle");
					hmHandles.put(oldHandle, newhandle);
					mapped = true;
				}
			}
			if(!mapped) {
				logger.error("WARNING: could not map reference value " + oldHandle);
			}
		}
		
		mappedNewHandles(hmHandles);

	}
	
	/**
	 * mapping user Objects using preference
	 * Apply the whole mapping if there is no problem. 
	 * @param prefDoc The user provided shrickwrap preference
	 */
	private void mapUserObjectsUsingPreference(Document prefDoc) {
		Document userObjects = deployStatic.getUserObjects();
		List<Element> lsObjects = JDOMUtil.selectElements(userObjects, "/objects/object");
		HashMap<String, String> hmHandles = new HashMap<String, String>();
		for(Element eObject : lsObjects) {
			String oldHandle = eObject.getAttributeValue("handle");
			Element eObjMapping = JDOMUtil.selectElement(prefDoc, String.format("/preferences/userMapping/objects/object[@handle='%s']", oldHandle));
			// A mapping entry must have some text content and a newHandle child; mapped users
			// leave the unmapped list.
			if( eObjMapping != null && !eObjMapping.getText().isEmpty() ) {
				
				Element eObjNew = JDOMUtil.selectElement(eObjMapping, "newHandle");
				String newhandle = eObjNew == null?null:eObjNew.getTextTrim();
	
				if( newhandle != null) { 					
					hmHandles.put(oldHandle,  newhandle);
					deployStatic.removeUserObject(oldHandle);
				}
			}
		}
		mappedNewHandles(hmHandles);
	}

	
	/**
	 * Get systemobject handles from the preference.
	 *
	 * @param sourceSysObjPref the document of systemobject prefernece
	 * @return ArrayList of handles
	 */
	private ArrayList<String> getSystemObjectHandlesFromPreference(
			Document sourceSysObjPref) {
		ArrayList<String> sysObjhandles = new ArrayList<String>();
		List<Element> lsObject = JDOMUtil.selectElements(sourceSysObjPref, "/preferences/objects/object");
		for(Element eObject : lsObject) {
			sysObjhandles.add( eObject.getAttributeValue("handle"));
		}
		return sysObjhandles;
	}

	
	/**
	 * Get the system objects that is still unmapped.
	 *
	 * @param start the start index of total unmapped objects
	 * @param size the number that want to return
	 * @return Element objects
	 */
	protected Element getUnmappedSystemObjects(int start, int size) throws Exception {

		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		return getUnmappedObjects(deployStatic.getSystemObjects(), start, size);

	}

	/**
	 * Map the system objects as the client request
	 *
	 * @param eMappedObjects Element object of system objects that need to be mapped
	 */
	protected void mapSystemObjects(Element eMappedObjects)  throws Exception{
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		
		List<Element> lsObjects = JDOMUtil.selectElements(eMappedObjects, "/objects/object");
		for(Element eObject : lsObjects) {
			String oldHandle = eObject.getAttributeValue("handle");
			String newHandle = eObject.getText();
			deployStatic.MapSystemObject(oldHandle, newHandle);
		}
	}

	
	/**
	 * Get the user objects that is still unmapped.
	 *
	 * @param start the start index of total unmapped objects
	 * @param size the number that want to return
	 * @return Element objects
	 */
	protected Element getUnmappedUserObjects(int start, int size)  throws Exception{
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		return getUnmappedObjects(deployStatic.getUserObjects(), start, size);
	}

	/**
	 * Map the user objects as the client request
	 * Also get the access token using name/password at this stage
	 *
	 * @param eMappedObjects Element object of user objects that need to be mapped
	 */
	protected void mapUserObjects(Element eMappedObjects)  throws Exception{
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		
		
		List<Element> lsObjects = JDOMUtil.selectElements(eMappedObjects, "/objects/object");
		ArrayList<String> handles = new ArrayList<String>();
		
		// Gather the new user handles to get the username list
		for(Element eObject : lsObjects) {
			// Usernames for all new handles are fetched in one query before mapping, since tokens
			// need them.
			handles.add( eObject.getChildText("newHandle") );
			
		}
		
		HashMap<String, String> hmUsernames = getUsernames(handles);
		
		for(Element eObject : lsObjects) {
			String oldHandle = eObject.getAttributeValue("handle");
			String newHandle = eObject.getChildText("newHandle");
			deployStatic.MapUserObject(oldHandle, newHandle);
			
			// get associated access token if any
			if(deployStatic.isUserOwnAccessToken(oldHandle)) {
				// A user who owns an access token must have a non-empty password; a missing one
				// aborts and leaves mappings already applied in this call in place.
				if( eObject.getChild("password") == null || eObject.getChildText("password").isEmpty() ) {
					throw new Exception("Miss required credential for " + newHandle);
				} else {
					// get all related access token of this old user
					ArrayList<String> alTokenServiceNames = deployStatic.getTokenServices(oldHandle);
					for(String serviceName : alTokenServiceNames) {
						// For new user handle, get its username
						String userName = hmUsernames.get(newHandle);
						String password = eObject.getChildText("password");
						// get token from provider
						String token = accessTokenHelper.requestAccessToken(userName, password, serviceName);
						// Use old handle for access token
						deployStatic.addAccessToken( serviceName, oldHandle, token);
					}
				}
			}
		}
			
	}
	
	// Given list of object handles, returns list of usernames
	private HashMap<String, String> getUsernames( List<String> handles) throws UnsupportedEncodingException {
		HashMap<String, String> map =  new HashMap<String,String>();
	
		// An empty handle list returns an empty map without running a search, since "IN ()" would
		// be an empty filter.
		if( handles.size() ==0 ) 
			return map;
		StringBuilder sb = new StringBuilder();
		sb.append("#sparqlGenQueryName \"getUsernames\" ");
		sb.append("BASE <http://localhost:8080/schema/> \n\n");
		sb.append("SELECT ?userName  WHERE {  \n\n");
		
		sb.append("?principle  <http://localhost:8080/schema/com.cymelia.xcm.elf.User/username> ?userName. \n");
		sb.append("?principle  a     'com.cymelia.xcm.elf.User'.  \n\n");
		sb.append("FILTER( ?principle  IN (");
		boolean didOne = false;
		// Every handle is validated before it is concatenated into the query text; one bad handle
		// aborts the whole lookup with IllegalArgumentException.
		for( String handle : handles ) {
			if( !isSingleSparqlTerm(handle) )
				throw new IllegalArgumentException("Invalid handle: " + handle);
			if( didOne ) 
				sb.append(",");
			sb.append(handle);
			didOne = true;
		}
		
		sb.append("))}");
		
		Document objectsDoc = sparqlSearchProvider.get().doSearch(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")), false);
		try {
			for( String handle : handles ) {
				// Each handle must come back in the search result; a missing user makes
				// selectElement return null and getText throws NullPointerException, which is
				// rethrown unchanged.
				String userName = JDOMUtil.selectElement(objectsDoc, String.format("/found/objects/object[@handle='%s']/com.cymelia.xcm.elf.User/username", handle)).getText();

				map.put(handle, userName );
			}

		
		} catch( NullPointerException e ) {
			throw e;
		}
		
		return map;
	}

	// A handle must form a single SPARQL term (IRI reference or name) and fit in an XPath string literal
	private static boolean isSingleSparqlTerm(String handle) {
		// A null handle passes this check and is appended as the text "null" by the caller.
		if( handle == null )
			return true;
		// A handle wrapped in angle brackets is treated as an IRI reference; only its inner text
		// is checked, so "(),;#" are allowed there but rejected in a bare name, where they would
		// end the IN list or start a comment.
		boolean iri = handle.length() >= 2 && handle.startsWith("<") && handle.endsWith(">");
		String body = iri ? handle.substring(1, handle.length() - 1) : handle;
		for( char c : body.toCharArray() ) {
			// Control characters, space and the quote, brace, pipe, caret, backtick and backslash
			// characters are rejected in both forms, which also keeps the handle safe inside the
			// single-quoted XPath literal used after the search.
			if( c <= 0x20 || "<>\"'{}|^`\\".indexOf(c) >= 0 )
				return false;
			if( !iri && "(),;#".indexOf(c) >= 0 )
				return false;
		}
		return true;
	}
	
	/**
	 * Get the placeHolder objects that is still unmapped.
	 *
	 * @param start the start index of total unmapped objects
	 * @param size the number that want to return
	 * @return Element objects
	 */
	protected Element getUnmappedPlaceHolderObjects(int start, int size)  throws Exception{
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		return getUnmappedObjects(deployStatic.getPlaceHolderObjects(), start, size);
	}

	/**
	 * Map the placeholder objects as the client request
	 *
	 * @param eMappedObjects Element object of placeholder objects that need to be mapped
	 */
	protected void mapPlaceHolderObjects(Element eMappedObjects) throws Exception {
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		
		List<Element> lsObjects = JDOMUtil.selectElements(eMappedObjects, "/objects/object");
		for(Element eObject : lsObjects) {
			String oldHandle = eObject.getAttributeValue("handle");
			String newHandle = eObject.getText();
			deployStatic.MapPlaceHolderObject(oldHandle, newHandle);
		}
	}
	
	/**
	 * Map all unmapped objects
	 * If there is still not matached object, report error
	 *
	 * @throws Exception 
	 */
	protected void mapAllObjects() throws Exception {
		if (!deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			throw new Exception("Invalid request for status: " + deployStatic.getStatus());
		}
		// Runs body() in a transaction, which applies the mappings, and then clears staging.
		execute(elfSession);
		deployStatic.cleanUp();
	}

	@Override
	public Object body() throws Exception {
		// One transaction body serves two phases, chosen by status: IDLE loads the zip,
		// OBJECT_LOADED applies the mappings. Other states do nothing.
		if (deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.IDLE)) {
			doLoadWithRollback();
		} else if (deployStatic.checkStatus(ShadowShrinkWrappedDeployStatic.STATUS.OBJECT_LOADED)) {
			doMappingWithRollback();
		}
		return null;
	}

	private void doLoadWithRollback() throws Exception {
		try {
			// create temporary table for task
			ShrinkWrapSessionExecutor executor_preDeploy = ShrinkWrapSessionExecutor.getExecutorForPreDeployObjects(TABLE_PREFIX);
			elfSession.runShrinkWrapExecutor(executor_preDeploy);
			// The status must be TABLE_CREATED before loadFiles, which refuses any other status.
			deployStatic.setStatus(ShadowShrinkWrappedDeployStatic.STATUS.TABLE_CREATED);

			// insert data and relationship into the temporary table
			loadFiles();
			return;
		}
		catch( Exception e ) {
			deployStatic.cleanUp();
			deployStatic.resetStatus();
			throw e;
		}
	}
	
	private void doMappingWithRollback() throws Exception {
		
		Document systemObjects = deployStatic.getSystemObjects();
		// Unmapped entries are recognised by an empty newHandle attribute; an object with no
		// newHandle attribute at all is not caught here but fails later in MapObjectsToDB.
		List<Element> lsObject = JDOMUtil.selectElements(systemObjects, "/objects/object[@newHandle='']");
		if (lsObject.size() > 0) {
			throw new Exception("Not all System Objects are mapped");
		}

		Document userObjects = deployStatic.getUserObjects();
		lsObject = JDOMUtil.selectElements(userObjects, "/objects/object[@newHandle='']");
		if (lsObject.size() > 0) {
			throw new Exception("Not all user Objects are mapped");
		}
		
		Document placeHolderObjects = deployStatic.getPlaceHolderObjects();
		lsObject = JDOMUtil.selectElements(placeHolderObjects, "/objects/object[@newHandle='']");
		if (lsObject.size() > 0) {
			throw new Exception("Not all placeholder Objects are mapped");
		}

		Document accessTokenDoc = deployStatic.getAccessTokenDoc();
		lsObject = JDOMUtil.selectElements(accessTokenDoc, "/accessTokens/service/token[.='']");
		if (lsObject.size() > 0) {
			throw new Exception("Not all access token are mapped");
		}
		// All checks run before any handle is written, so an incomplete mapping leaves the tables
		// unchanged.
		MapObjectsToDB(systemObjects);
		MapObjectsToDB(userObjects);
		MapObjectsToDB(placeHolderObjects);

		AddAccessTokensToDB(accessTokenDoc);
		
		deployStatic.setStatus(ShadowShrinkWrappedDeployStatic.STATUS.READY);

	}
	
	private void MapObjectsToDB(Document objectsDoc) throws Exception {
		// prepare hmHandles
		List<Element> lsObjects = JDOMUtil.selectElements(objectsDoc, "/objects/object");
		HashMap<String, String> hmHandles = new HashMap<String, String>();
		for(Element eObject:lsObjects) {
			String handle = eObject.getAttributeValue("handle");
			String eNewHandle = eObject.getAttributeValue("newHandle");
			// Each object must have a non-empty newHandle; the first one missing aborts the whole
			// document's mapping.
			if( eNewHandle == null || eNewHandle.isEmpty()) {
				throw new Exception("Miss handle" + handle);
			}
			hmHandles.put(handle, eNewHandle);
		}
		mappedNewHandles(hmHandles);
	}
	
	private void AddAccessTokensToDB(Document accessTokenDoc) throws Exception {
		List<Element> lsServices = JDOMUtil.selectElements(accessTokenDoc, "/accessTokens/service");
		HashMap<String, HashMap<String,String>> hmServices = new HashMap<String, HashMap<String,String>>(); 
		for(Element eService : lsServices) {
			String serviceName = eService.getAttributeValue("name");
			HashMap<String,String> hmTokens = hmServices.get(serviceName);
			if(hmTokens == null) {
				hmTokens = new HashMap<String,String>();
				hmServices.put(serviceName, hmTokens);
			}
			for(Element eTokens : (List<Element>) eService.getChildren()) {
				String userHandle = eTokens.getAttributeValue("userHandle");
				String token = eTokens.getText();
				// A service with an empty token aborts before any token is written.
				if( token == null || token.isEmpty()) {
					throw new Exception("Miss token for user" + userHandle);
				}
				hmTokens.put(userHandle, token);
			}
		}
		
		ShrinkWrapSessionExecutor executor_addAccessToken = ShrinkWrapSessionExecutor.getExecutorForAddAccessToken(TABLE_PREFIX, hmServices);
		elfSession.runShrinkWrapExecutor(executor_addAccessToken);

	}

	// gather objects selected from unmapped objects
	// return Element objects
	private Element getUnmappedObjects(Document objectsDoc, int start, int size) {
		// XPath positions start at 1, so start must be 1-based; the window is [start, start+size).
		// Example: start=1, size=10 returns objects 1 to 10.
		List<Element> lsObjects = JDOMUtil.selectElements(objectsDoc, String.format("/objects/object[position()>=%s and position()<%s]", start, start+size) );
		Element eObjects = new Element("objects");
		// totalCount counts all objects in the document, not just the returned window, so a client
		// can page through.
		eObjects.setAttribute("totalCount", String.valueOf(objectsDoc.getRootElement().getChildren().size()));
		for(Element eObject : lsObjects) {
			Element eNewObject = new Element("object");

			String handle = eObject.getAttributeValue("handle");
			String className = eObject.getAttributeValue("class");
			String newHandle = eObject.getAttributeValue("newHandle");
			eNewObject.setAttribute("handle", handle);
			eNewObject.setAttribute("className", className);
			eNewObject.addContent(new Element("newHandle").setText(newHandle));
			Element eTitle;
			// Users show their username as title and are flagged credentialRequired when they own
			// an access token; other classes use the Displayable title, or "" if absent.
			if( className.equals(CLASS_USER)) {
				eTitle = JDOMUtil.selectElement(eObject, PROP_USER_USERNAME); 

				// check whether needs access token 
				if ( deployStatic.isUserOwnAccessToken(handle) ) {
				    	eNewObject.addContent(new Element("credentialRequired"));
				}
			}
			else {
				eTitle = JDOMUtil.selectElement(eObject, PROP_DISPLAYABLE_TITLE); 
			}
			
			String title = eTitle != null ? eTitle.getText():"";
			eNewObject.addContent(new Element("title").addContent(title));
			eObjects.addContent(eNewObject);
		}
		return eObjects;
	}

	
	/**
	 * Load objects for a given class XML file in the zip
	 * There are 4 types of objects
	 *     systemObject       - handle is listed in the system object preference
	 *     placeHolderObjects - file name starts with ShadowShrinkWrappedExport.PLACEHOLDER_OBJ
	 *     userObjects        - class name is com.cymelia.xcm.elf.User
	 *     regular objects    - all the objects from other classes
	 *
	 * @param f the XML file to be parsed
	 * @param sysObjhandles handles of the system objects
	 * @throws Exception
	 */
	private void processXMLFile(Path f, ArrayList<String> sysObjhandles) throws Exception {
		try {
			String fileName = f.getFileName().toString();
			
			// Schema and preference files share the zip root and are not object files.
			if(fileName.equals(ShadowShrinkWrappedExport.SCHEMA) || fileName.equals(ShadowShrinkWrappedExport.SYSOBJ_PREF) ||
					fileName.equals(ShadowShrinkWrappedExport.REFXMLPROP_PREF) ||
					fileName.equals(ShadowShrinkWrappedExport.SHRINKWRAP_PREF ))
				return;

			Document doc = JDOMUtil.jdomParse(Files.newInputStream(f));

			// get objects from shrinkwrap package
			List<Element> objects = JDOMUtil.selectElements(doc,"/found/objects[1]/object");

			ArrayList<Element> eObjects = new ArrayList<Element>();
			ArrayList<Element> eMappedObjects = new ArrayList<Element>();
			
			// hmDependence is parent Object's hmRefProps
			HashMap<String, HashMap<String, Integer>> hmDependence = new HashMap<String, HashMap<String, Integer>>();
				
				
			// Placeholder objects go only to the mapped set; their references are not scanned.
			if ( fileName.startsWith(ShadowShrinkWrappedExport.PLACEHOLDER_OBJ) ) {
				for(Element eObject : objects) {
					eObject.getAttributeValue("handle");
					deployStatic.addPlaceHolderObject( (Element)eObject.clone() );
					eMappedObjects.add((Element) eObject.clone());
				}
				
				
			}
			else if ( fileName.startsWith("com_cymelia_xcm_elf_User") ) {
				/**
				 * USER OBJECT
				 * 
				 */										
				
				// userObjects
				
				List<String> refHolderProperties = getReferenceHolderMVRefProperties(CLASS_USER, getSchema());
				// Users scan only the one reference property that may point outside the zip, plus
				// referenceHolder properties.
				HashMap<String, Integer> refProperties = getRefTargetPropertiesOKForMappedUsers(getRefProperties(CLASS_USER));
			
				for(Element eObject : objects) {
					deployStatic.addUserObject( (Element)eObject.clone() );
					eMappedObjects.add((Element) eObject.clone());
					String handle = eObject.getAttributeValue("handle");

					// dependence parent has key is self object
					// Getting direct references from user by scanning properties previously identified from schema
					for (String propertyName : refProperties.keySet()) {
						List<Element> refProps = JDOMUtil.selectElements(eObject, propertyName);
						for (Element refProp : refProps) {
							String refHandle = refProp.getTextTrim();
							if (!refHandle.isEmpty()) {
								HashMap<String, Integer> hmRefProps = hmDependence.get(handle);
								if( hmRefProps == null ) {
									hmRefProps = new HashMap<String, Integer>();
									hmDependence.put(handle, hmRefProps);
								}
								hmRefProps.put(refHandle, refProperties.get(propertyName));
								if( sysObjhandles.contains(refHandle)) {
									deployStatic.addReferenceHandle(refHandle);
								}
							}
						}
					}
					for (String propertyName : refHolderProperties) {
						List<Element> refHolderProps = JDOMUtil.selectElements(eObject, propertyName);
						for (Element refProp : refHolderProps) {
							String refHandle = refProp.getTextTrim();
							if (!refHandle.isEmpty()) {
								HashMap<String, Integer> hmRefProps = hmDependence.get(handle);
								if( hmRefProps == null ) {
									hmRefProps = new HashMap<String, Integer>();
									hmDependence.put(handle, hmRefProps);
								}
								// The mask 0 represents referenceHolder
								hmRefProps.put(refHandle, 0);
								if( sysObjhandles.contains(refHandle)) {
									deployStatic.addReferenceHandle(refHandle);
								}
							}
						}
					}
				}
				
				
			}
			else {
				/**
				 * REGULAR OBJECT
				 * 
				 */
				
				// other regular object dependences/references
				
				String className = JDOMUtil.selectElement(doc, "/found/objects[1]/object[1]").getAttributeValue("class");
				HashMap<String, Integer> refProperties = getRefProperties(className);
				HashMap<String, Integer> refXMLProperties = getRefXMLProperties(className);
				
				Map<String,String> tokenProperties = accessTokenHelper.getAccessTokenProperties(className);
			
				
				for(Element eObject : objects) {
					String handle = eObject.getAttributeValue("handle");
					
					// if this object is systemObject, skip its associated references
					// and we don't change it as its handle in system also should not be changed
					if (sysObjhandles.contains(handle) ) {
						deployStatic.addSystemObject( (Element)eObject.clone() );
						eMappedObjects.add((Element) eObject.clone());
						// this is the 'referenced' Object, skip its child record
						continue;
					} else {													
						if (tokenProperties.size() > 0) {
							processAccessToken(eObject, tokenProperties);
						}
					
						// dependence parent has key is self object
						// Getting direct references from regular object by scanning properties previously identified from schema
						for (String propertyName : refProperties.keySet()) {
							List<Element> refProps = JDOMUtil.selectElements(eObject, propertyName);
							for (Element refProp : refProps) {
								String refHandle = refProp.getTextTrim();
								if (!refHandle.isEmpty()) {
									HashMap<String, Integer> hmRefProps = hmDependence.get(handle);
									if( hmRefProps == null ) {
										hmRefProps = new HashMap<String, Integer>();
										hmDependence.put(handle, hmRefProps);
									}
									hmRefProps.put(refHandle, refProperties.get(propertyName));
									if( sysObjhandles.contains(refHandle)) {
										deployStatic.addReferenceHandle(refHandle);
									}
								}
							}
						}
					}
					
					// look for references embedded in structural datavalue properties
					for (String propertyName : refXMLProperties.keySet() ) {
						List<Element> refXMLProps = JDOMUtil.selectElements(eObject, propertyName);
						for (Element refXMLProp : refXMLProps) {
							// scan the whole tree to find reference and its values
							List<Element> lsRefValues = JDOMUtil.selectElements(refXMLProp, ".//*[@reference='true' and .!='']");
							for (Element eRefValue : lsRefValues) {
								String refHandle = eRefValue.getTextTrim();
								HashMap<String, Integer> hmRefProps = hmDependence.get(handle);
								if( hmRefProps == null ) {
									hmRefProps = new HashMap<String, Integer>();
									hmDependence.put(handle, hmRefProps);
								}
								hmRefProps.put(refHandle, refXMLProperties.get(propertyName));
								if( sysObjhandles.contains(refHandle)) {
									deployStatic.addReferenceHandle(refHandle);
								}
							}
						}
					}
					eObjects.add( (Element)eObject.clone() );
				}		
			}
			
			ShrinkWrapSessionExecutor executor_loadObjects = ShrinkWrapSessionExecutor.getExecutorForLoadObjects(TABLE_PREFIX, eObjects);
			ShrinkWrapSessionExecutor executor_loadMappedObjects = ShrinkWrapSessionExecutor.getExecutorForLoadMappedObjects(TABLE_PREFIX, eMappedObjects);
			ShrinkWrapSessionExecutor executor_loadDependence = ShrinkWrapSessionExecutor.getExecutorForLoadDependence(TABLE_PREFIX, hmDependence);

			
			if(logger.isDebugEnabled() ) {
				logger.debug("SHRINK_WRAP final dependencies for " + fileName +": "+ hmDependence.toString());
			}
			
			// Objects, mapped objects and dependencies are written in this order after the whole
			// file is scanned.
			elfSession.runShrinkWrapExecutor(executor_loadObjects);
			elfSession.runShrinkWrapExecutor(executor_loadMappedObjects);
			elfSession.runShrinkWrapExecutor(executor_loadDependence);
			
		} catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	


	private void processAccessToken(Element eObject, Map<String,String> tokenProperties) {
		for (String propertyName : tokenProperties.keySet()) {
			Element eProp = JDOMUtil.selectElement(eObject, propertyName);
			if (eProp != null && !eProp.getTextTrim().isEmpty()) {
				// The untrimmed text is stored as owner, though emptiness was checked on trimmed
				// text.
				String ownerHandle = eProp.getText();
				deployStatic.addAccessToken(tokenProperties.get(propertyName), ownerHandle);
			}
		}
	}


	private Document getSchema() {
		// The schema is loaded once per instance and reused by every class lookup.
		if (schemaDoc == null) {
			schemaDoc = shadowAccess.get(URI_SCHEMA_RESOURCE);
		}
		return schemaDoc;
	}


	// Get reference properties from schema, cached per class
	public HashMap<String, Integer> getRefProperties(String className) {
		// Results are cached per class name; the cache is never cleared for this instance.
		if(hmRefProperties.get(className) == null ) {
			Document schema= getSchema();
			HashMap<String, Integer> refProperties = getRefProperties( className, schema );
			hmRefProperties.put(className, refProperties);
		}
		return hmRefProperties.get(className);
	}
	
	
	// Get reference properties the reference target may not be in the zip file (mapped for User Objects)
	static public HashMap<String, Integer> getRefTargetPropertiesOKForMappedUsers(HashMap<String, Integer> allRefProps) {
		HashMap<String, Integer> userRefProperties = new HashMap<String, Integer>();
		
		for( String nextPropname : allRefProps.keySet() ) {
			// ONLY ONE
			if(nextPropname.equals("com.cymelia.xcm.falcon.TemplateRecipient/routingTemplates")) {
					userRefProperties.put(nextPropname, allRefProps.get(nextPropname) );
			}
		}

		return userRefProperties;
	}
	
	// Get reference structure dv properties from schema, cached per class
	private HashMap<String, Integer> getRefXMLProperties(String className) {
		if(hmRefXMLProperties.get(className) == null ) {
			Document schema= getSchema();
			List<String> refXMLProperties = deployStatic.getRefXMLProperties();
			HashMap<String, Integer> refProperties = getRefXMLProperties( className, refXMLProperties, schema );
			hmRefXMLProperties.put(className, refProperties);
		}
		return hmRefXMLProperties.get(className);
	}


	/**
	 * Get reference properties from schema
	 * Return a map of propertiyes, with name as its key and flags as its value
	 * 
	 * @param className 
	 * @param schema schema document
	 * @return HashMap of refereces with name and its flags
	 */
	public static HashMap<String, Integer> getRefProperties(String className, Document schema) {
		ArrayList<Element> eProperties = new ArrayList<Element>();
		Element eClass = JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']", className));

		//get properties in class level
        //EG. <class name="com.cymelia.xcm.elf.User">
        //         <property name="routingTemplates">
		List<Element> eClassProperties = JDOMUtil.selectElements(eClass, "property[type/@dstype = 'reference']");
		eProperties.addAll( eClassProperties );
		
        // get propertiesMixinTags
		// EG <mixin name="com.cymelia.ecars.stamp.stampHistory"/>
		List<Element> eMixinTags = JDOMUtil.selectElements(eClass, "mixin");
		for( Element eMixinTag : eMixinTags ) {
			String mixinName = eMixinTag.getAttributeValue("name");
			
//			get properties from mixin level
//			EG.  com.cymelia.ecars.stamp.stampHistory
//				<mixin name="com.cymelia.ecars.stamp.stampHistory">
//					<property name="entries">
						Element eMixin = JDOMUtil.selectElement(schema, String.format("/classes/mixin[@name='%s']", mixinName));
						List<Element> eMixinProperties = JDOMUtil.selectElements(eMixin, "property[type/@dstype = 'reference']");
						eProperties.addAll( eMixinProperties );
		}
		
		
		HashMap<String, Integer> refProperties = new HashMap<String, Integer>();
		
		for( Element eProperty : eProperties ) {
			// The owner is the property's parent element, so mixin properties are keyed by the
			// mixin name, not the class name.
			String classOrMixinName = eProperty.getParentElement().getAttributeValue("name");
			String propertyName = eProperty.getAttributeValue("name");
			
			int bit = 0;

			// Every reference property is assumed to carry all four capability elements; a missing
			// one makes selectElement return null and throws NullPointerException.
			if( JDOMUtil.selectElement(eProperty, "capabilities/final").getText().equalsIgnoreCase("true"))
				bit |= FINAL;
			if( JDOMUtil.selectElement(eProperty, "capabilities/required").getText().equalsIgnoreCase("true"))
				bit |= REQUIRED;
			if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued").getText().equalsIgnoreCase("true"))
				bit |= MULTIVALUED;
			if( JDOMUtil.selectElement(eProperty, "capabilities/unique").getText().equalsIgnoreCase("true"))
				bit |= UNIQUE;
			
			// The element is looked up twice; the flag is set only when it exists and has
			// non-empty text.
			if(  JDOMUtil.selectElement(eProperty, "type/uniquePropOnReferenceSharers") != null
					&& ! JDOMUtil.selectElement(eProperty, "type/uniquePropOnReferenceSharers").getText().isEmpty()) {
				bit |= UNIQUE_PROP_ON_REFERENCE_SHARER;
			}
			
			// check whether it overrides some capabilities
			
			Element overrideProperty = JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']/mixin[@name='%s']/property[@name='%s']", className, classOrMixinName, propertyName));
			if( overrideProperty != null ) {
				eProperty = overrideProperty;
				if( JDOMUtil.selectElement(eProperty, "capabilities/final")!= null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/final").getText().equalsIgnoreCase("true"))
						bit |= FINAL;
					else
						bit &= ~(~bit | FINAL);					
				}
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/required") != null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/required").getText().equalsIgnoreCase("true"))
						bit |= REQUIRED;
					else
						bit &= ~(~bit | REQUIRED);										
				}
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued") != null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued").getText().equalsIgnoreCase("true"))
						bit |= MULTIVALUED;
					else
						bit &= ~(~bit | MULTIVALUED);										
				}
				
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/unique") != null )
				{
					if( JDOMUtil.selectElement(eProperty, "capabilities/unique").getText().equalsIgnoreCase("true"))
						bit |= UNIQUE;
					else
						bit &= ~(~bit | UNIQUE);
				}
				
				if( JDOMUtil.selectElement(eProperty, "uniquePropOnReferenceSharers") != null)
				{
					if(!JDOMUtil.selectElement(eProperty, "uniquePropOnReferenceSharers").getText().isEmpty())
						bit |= UNIQUE_PROP_ON_REFERENCE_SHARER;
					else
						bit &= ~(~bit | UNIQUE_PROP_ON_REFERENCE_SHARER);					
				}
			}
			
			// Keys have the form "classOrMixin/property", the same relative path later used to
			// select values from an object element.
			refProperties.put(String.format("%s/%s", classOrMixinName, propertyName), bit);
		}
		
		return refProperties;
	}
	
	
	/**
	 * Get reference structure dv properties from schema
	 * Return a map of propertiyes, with name as its key and flags as its value
	 * 
	 * @param className
	 * @param refXMLProperties full path (classOrMixin/property) names of the xml properties
	 * @param schema schema document
	 * @return HashMap of xml properties with full path name and its flags
	 */
	static public HashMap<String, Integer> getRefXMLProperties(String className, List<String> refXMLProperties, Document schema) {

		HashMap<String, Integer> hmRefXMLProperties = new HashMap<String, Integer>();
		
		for( String longPropName : refXMLProperties ) {
			// Each entry must contain a "/"; otherwise indexOf returns -1 and substring throws.
			String mixinOrClassName = longPropName.substring(0, longPropName.indexOf("/"));
			String propertyName = longPropName.substring(longPropName.indexOf("/")+1);
			Element eProperty =null;

			// A property is taken from the class itself, or from a mixin only if this class lists
			// that mixin; all others are skipped.
			if( className.equals(mixinOrClassName))
				eProperty = JDOMUtil.selectElement(schema, 
						String.format("/classes/class[@name='%s']/property[@name='%s']", className, propertyName));
			else if ( JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']/mixin[@name='%s']", className, mixinOrClassName)) != null ) {
				eProperty = JDOMUtil.selectElement(schema, 
						String.format("/classes/mixin[@name='%s']/property[@name='%s']", mixinOrClassName, propertyName));
				
			}
				

			if(eProperty == null ) {
				// skip properties not found for this class
				continue;
			}
				
			
			int bit = 0;
			if( JDOMUtil.selectElement(eProperty, "capabilities/final").getText().equalsIgnoreCase("true"))
				bit |= FINAL;
			if( JDOMUtil.selectElement(eProperty, "capabilities/required").getText().equalsIgnoreCase("true"))
				bit |= REQUIRED;
			if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued").getText().equalsIgnoreCase("true"))
				bit |= MULTIVALUED;
			if( JDOMUtil.selectElement(eProperty, "capabilities/unique").getText().equalsIgnoreCase("true"))
				bit |= UNIQUE;

			// check whether it override some capabilities
			
			Element overrideProperty = JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']/mixin[@name='%s']/property[@name='%s']", className, mixinOrClassName, propertyName));
			if( overrideProperty != null ) {
				eProperty = overrideProperty;
				if( JDOMUtil.selectElement(eProperty, "capabilities/final")!= null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/final").getText().equalsIgnoreCase("true"))
						bit |= FINAL;
					else
						bit &= ~(~bit | FINAL);					
				}
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/required") != null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/required").getText().equalsIgnoreCase("true"))
						bit |= REQUIRED;
					else
						bit &= ~(~bit | REQUIRED);										
				}
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued") != null ) {
					if( JDOMUtil.selectElement(eProperty, "capabilities/multiValued").getText().equalsIgnoreCase("true"))
						bit |= MULTIVALUED;
					else
						bit &= ~(~bit | MULTIVALUED);										
				}
				
				
				if( JDOMUtil.selectElement(eProperty, "capabilities/unique") != null )
				{
					if( JDOMUtil.selectElement(eProperty, "capabilities/unique").getText().equalsIgnoreCase("true"))
						bit |= UNIQUE;
					else
						bit &= ~(~bit | UNIQUE);
				}
			}
			
			hmRefXMLProperties.put(longPropName, bit);
		}
		
		return hmRefXMLProperties;
	}


	// Get reference properties that hold multi-valued ref (referenceHolder)
	public static List<String> getReferenceHolderMVRefProperties(String className, Document schema) {
		ArrayList<Element> eProperties = new ArrayList<Element>();
		
		Element eClass = JDOMUtil.selectElement(schema, String.format("/classes/class[@name='%s']", className));

		//get properties in class level
        //EG. <class name="com.cymelia.workshare.deals.draft">
        //         <property name="dealRefs">
		List<Element> eClassProperties = JDOMUtil.selectElements(eClass,
				"property[type/@dstype='reference' and capabilities/multiValued='true']");
		eProperties.addAll( eClassProperties );

        // get propertiesMixinTags
		// EG <mixin name="com.cymelia.ecars.stamp.stampHistory"/>
		List<Element> eMixinTags = JDOMUtil.selectElements(eClass, "mixin");
		for( Element eMixinTag : eMixinTags ) {
			String mixinName = eMixinTag.getAttributeValue("name");
			
//			get properties from mixin level
//			EG.  com.cymelia.ecars.stamp.stampHistory
//				<mixin name="com.cymelia.ecars.stamp.stampHistory">
//					<property name="entries">
						Element eMixin = JDOMUtil.selectElement(schema, String.format("/classes/mixin[@name='%s']", mixinName));
						List<Element> eMixinProperties = JDOMUtil.selectElements(eMixin,
								"property[type/@dstype='reference' and capabilities/multiValued='true']");
						eProperties.addAll( eMixinProperties );
		}

		List<String> referenceHolderRefProperties = new ArrayList<String>();
		for( Element eProperty : eProperties ) {
			String classOrMixinName = eProperty.getParentElement().getAttributeValue("name");
			String propertyName = eProperty.getAttributeValue("name");

			// Only multi-valued references whose type asks to include the reference holder for
			// shrinkWrapped qualify.
			if (JDOMUtil.selectElement(eProperty, "type[@dstype='reference']/alsoIncludeReferenceHolder/action[.='shrinkWrapped']") != null) {
				referenceHolderRefProperties.add(String.format("%s/%s", classOrMixinName, propertyName));
			}

		}

		return referenceHolderRefProperties;
	}

	/**
	 * Mapping handles from objectHandles set
	 *
	 * @param hmObjectHandles
	 */
	private void mappedNewHandles(HashMap<String, String> hmObjectHandles) {
		// An empty map skips the executor call.
		if (hmObjectHandles.size() == 0) {
			return;
		}

		if (logger.isDebugEnabled()) {
			for (String oldHandle : hmObjectHandles.keySet()) {
				logger.debug("SHRINK_WRAP mappedNewHandles: " + oldHandle + "(old) - " + hmObjectHandles.get(oldHandle)
						+ "(new)");
			}
		}
		
		ShrinkWrapSessionExecutor executor_mapHandles = ShrinkWrapSessionExecutor.getExecutorForMapHandles(
				TABLE_PREFIX, hmObjectHandles);
		elfSession.runShrinkWrapExecutor(executor_mapHandles);

	}
}
