/*
 * Publishes a local file into a DocuShare repository, using the session that
 * DocuShareSessionManager hands out. upload takes the first comma-separated destination collection
 * and finds or creates the slash-separated path of sub-collections beneath it. It then either
 * creates a new Document with typed properties or adds a version to a document found by title in
 * that collection. Missing path levels are created by findOrCreateCollection through
 * createCollection, which copies the parent's owner and ACL and polls the search index until the
 * new collection can be found. getLink builds browser URLs from the host the session manager
 * recorded at login.
 */
package it.rennotec.aida.service;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import it.rennotec.aida.exception.AIDALinkException;
import it.rennotec.aida.model.JobOption;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class DocuShareService {

	// Class attributes
	private static final Logger logger = LoggerFactory.getLogger(DocuShareService.class);

	// Instance attributes
	private final DocuShareSessionManager docuShareSessionManager;

	/**
	 * Constructor: Constructor of DocuShareService class.
	 *
	 * @param docuShareSessionManager docuShareSessionManager parameter
	 */
	public DocuShareService(DocuShareSessionManager docuShareSessionManager) {
		this.docuShareSessionManager = docuShareSessionManager;
	}

	/**
	 * Uploads a file to DocuShare, either as a new Document or as a new version of an existing one.
	 *
	 * @param inputFile   file to upload
	 * @param title       title of the document
	 * @param propertyMap document properties to set
	 * @param optionsMap  job options (destination, path, class, versioning)
	 * @return handle of the created document or version
	 * @throws IOException if the session or the input file is not available
	 */
	public String upload(File inputFile, String title, Map<String,String> propertyMap, Map<JobOption, String> optionsMap) throws IOException {

		// A null inputFile or propertyMap fails here with a NullPointerException, before the title
		// assertion below runs.
		logger.info("Uploading file {} ({}) with {} properties", inputFile.getPath(), title, propertyMap.size());
		Assert.notNull(title, "NULL title");

		// getSession returns null when no username or password is configured; that case becomes an
		// IOException here.
		DSSession dsSession = this.docuShareSessionManager.getSession();

		if (dsSession == null) {
			throw new IOException("Cannot obtain a valid DocuShare session");
		}

		// The Version and Rendition prototypes are built for both branches below, and in each
		// branch only their title is set.
		DSClass versionClass = dsSession.getDSClass("Version");
		DSProperties versionPrototype = versionClass.createPrototype();

		DSClass renditionClass = dsSession.getDSClass("Rendition");
		DSProperties renditionPrototype = renditionClass.createPrototype();

		// Looking for parent Collection
		String destCollectionString = optionsMap.get(JobOption.DEST_COLLECTION);
		String destDocumentString = optionsMap.get(JobOption.DEST_DOCUMENT);

		// Only the destination collection is mandatory here; the document class is checked later,
		// and only when a new Document is created.
		Assert.isTrue(StringUtils.isNotBlank(destCollectionString),
		              "destCollection empty or NULL");

		String pathString = optionsMap.get(JobOption.DEST_PATH);

		// gestisco una lista di possibili destCollection punto di partenza
		String[] destCollectionArray = destCollectionString.split(",");

		DSHandle destCollectionHandle = new DSHandle(destCollectionArray[0]);
		// From here on, destCollectionHandle is the innermost collection of the path, so the title
		// search below is scoped under it.
		destCollectionHandle = this.createCollectionTree(destCollectionHandle, pathString, dsSession);

		String docuShareClassName = optionsMap.get(JobOption.DOCUSHARE_DOCUMENT_CLASS);

		DSHandle baseDSHandle = null;

		if (StringUtils.isNotBlank(destDocumentString)) {
			logger.trace("Searching for document {}", destDocumentString);
			String property = "title";
			// searchDocument throws a DSException when more than one document matches and returns
			// null when none does.
			baseDSHandle = this.searchDocument(destDocumentString, property, destCollectionHandle.toString(), dsSession);
			if (baseDSHandle == null) {
				logger.trace("Document not found for {} = {}", property, destDocumentString);
				// With force versioning set to "true" (any case), a missing target document is an
				// error instead of falling back to a new Document.
				if ("true".equalsIgnoreCase(optionsMap.get(JobOption.FORCE_VERSIONING))) {
					logger.warn("force_versioning is enabled, cannot process");
					throw new AIDALinkException("Documento non trovato: " + destDocumentString);
				}
				else {
					logger.trace("Will upload as new document, force_versioning is not enabled");
				}
			}
		}

		// Reached with a null handle when no destination document was given, or when it was not
		// found and versioning is not forced.
		if (baseDSHandle == null) {

			logger.info("Uploading as new Document to '{}'", destCollectionHandle);

			DSObject destCollection = dsSession.getObject(destCollectionHandle, new DSSelectSet("title"));

			logger.trace("Got target parent collection '{}' ({})", destCollection.getTitle(), destCollection.getHandle());

			logger.trace("Preparing DocuShare meta-data from properties");

			// The document class must name an existing DocuShare class, otherwise setProperties
			// throws before any file is touched.
			DSProperties documentPrototype = this.setProperties(dsSession, docuShareClassName, title, propertyMap);

			versionPrototype.setPropValue("title", title);
			renditionPrototype.setPropValue("title", title);

			// The input is checked before the rename, so a missing or unreadable file fails here
			// with an IOException rather than inside moveFile.
			if (!inputFile.canRead() || !inputFile.isFile()) {
				throw new IOException("Can't read input file '" + inputFile + "'!");
			}

			// The file is renamed to the title, probably because the uploaded content takes its
			// file name from disk. An existing file with that name in the same folder is deleted
			// first, unless it is the input file itself.
			File destFile = new File(inputFile.getParentFile(), title);

			try {

				logger.trace("Renaming input {} to {}", inputFile, destFile);
				if (!destFile.getAbsoluteFile().equals(inputFile.getAbsoluteFile())) {
					FileUtils.deleteQuietly(destFile);
					FileUtils.moveFile(inputFile, destFile);
				}
				// Reassigned only when the move succeeds or is not needed; if moveFile throws, the
				// catch below keeps the original path.
				inputFile = destFile;
			}
			catch (IOException e) {
				logger.warn("Failed to rename {} to {}, will use original input for DocuShare, error was {}", inputFile, destFile, e.getMessage());
			}

			logger.trace("Starting upload of '{}' to DocuShare", inputFile);

			// Checked again because the file at the chosen path is the one that will be read,
			// whichever path was kept.
			if (!inputFile.isFile()) {
				throw new AIDALinkException("Cannot find file to upload to DocuShare: '" + inputFile.getPath() + "'");
			}

			FileContentElement fileContentElement = new FileContentElement(inputFile.getPath(), true);

			DSContentElement[] content = {fileContentElement};

			DSHandle documentHandle;

			try {
				// The "containment" link to destCollection makes the first destination collection
				// the document's parent.
				documentHandle = dsSession.createDocument(documentPrototype, versionPrototype, renditionPrototype,
				                                          content, null, "containment", destCollection,
				                                          null, null);
			}
			catch (DSException e) {
				logger.error("Message '{}'", e.getMessage());
				logger.error("Error code: {}", e.getErrorCode());
				throw e;
			}
			finally {
				// Closed in finally, so the content element is released whether creation succeeds
				// or throws.
				fileContentElement.close();
			}

			logger.info("Created new Document '{}' with handle '{}'.", title, documentHandle);

			// Extra collections get the document through addChild links; it stays contained only
			// in the first collection.
			if (destCollectionArray.length > 1) { // if I have more than 1 DestCollection

				logger.trace("Adding document to {} more Collection(s)", destCollectionArray.length - 1);

				DSDocument dsDocument = (DSDocument) dsSession.getObject(documentHandle);

				// ciclo aggiungendo il link alla DestCollection
				for (int i = 1; i < destCollectionArray.length; i++) { // the first one already contains the document

					DSHandle copyCollectionHandle = new DSHandle(destCollectionArray[i]);

					logger.trace("Adding link to {}", copyCollectionHandle);
					DSCollection copyCollection = (DSCollection) dsSession.getObject(copyCollectionHandle,
					                                                                 DSSelectSet.NO_PROPERTIES);
					copyCollection.addChild(dsDocument);
				}

			}

			// Returns the new Document's handle, whereas the version branch returns the handle of
			// the new version.
			return documentHandle.toString();

		}
		else {

			// The version branch does not rename the file, check it, or apply propertyMap or the
			// document class; only the title reaches the new version.
			DSDocument dsDocument = (DSDocument) dsSession.getObject(baseDSHandle);
			logger.info("Got target Document '{}'...", dsDocument.getHandle());

			versionPrototype.setPropValue("title", title);
			renditionPrototype.setPropValue("title", title);

			FileContentElement fileContentElement = new FileContentElement(inputFile.getPath(), true);

			DSContentElement[] content = {fileContentElement};

			logger.info("Uploading as new version '{}'...", inputFile);

			try {
				DSHandle newDSHandle = dsDocument.addVersion(versionPrototype, renditionPrototype, content);
				logger.info("Created new version for '{}' with handle '{}'.", dsDocument.getHandle(), newDSHandle);
				return newDSHandle.toString();
			}
			catch (DSException e) {
				logger.error("Message '{}'", e.getMessage());
				logger.error("Error code: {}", e.getErrorCode());
				throw e;
			}
			finally {
				fileContentElement.close();
			}

		}

	}

	/**
	 * If the path given as param has nested subpaths, it creates all needed collections under rootCollection
	 *
	 * @param rootCollection starting collection
	 * @param path           slash-separated path of collection titles
	 * @param dsSession      DocuShare session
	 * @return DSHandle to the innermost collection
	 * @throws DSException
	 */
	protected DSHandle createCollectionTree(DSHandle rootCollection, String path, DSSession dsSession) throws DSException {

		// Each path token becomes one collection level, created if missing.
		logger.trace("Creating collection tree under {} for '{}'", rootCollection, path);

		// A blank path leaves the root as the target, so the document goes straight into the first
		// destination collection.
		if (StringUtils.isBlank(path)) {
			return rootCollection;
		}

		// With "a/b\/c" the tokens are "a" and "b/c", because an escaped slash stays inside a
		// single title.
		List<String> tokenList = tokenizePath(path);

		DSHandle currentRoot = rootCollection;

		for (String token : tokenList) {

			logger.trace("Checking token {} for Collection", token);

			// Each level's handle becomes the parent for the next token; a newly created level can
			// block for minutes while waitForIndex polls.
			currentRoot = this.findOrCreateCollection(currentRoot, token, dsSession);

			logger.trace("Current root is {}", currentRoot);
		}

		return currentRoot;
	}

	/**
	 * Splits a path on unescaped slashes, turning escaped slashes into plain ones.
	 *
	 * @param input path to split
	 * @return list of path tokens
	 */
	protected static List<String> tokenizePath(String input) {

		// input = dir1/dir2/dir3/dir\/4

		return Arrays.asList(input.split("(?<!\\\\)/"))
		             .stream()
		             .map(s -> s.replaceAll("\\\\/", "/"))
		             .collect(Collectors.toList());

	}

	/**
	 * Builds a prototype of the named class, applies each non-null map entry through set, then
	 * sets the title last.
	 */
	private DSProperties setProperties(DSSession dsSession,
	                                   String docuShareClassName,
	                                   String title,
	                                   Map<String, String> propertyMap) throws DSException {

		logger.trace("Got DocuShare classname '{}'...", docuShareClassName);

		Assert.isTrue(StringUtils.isNotBlank(docuShareClassName), "DocuShareClassname null or empty!");

		DSClass documentClass = dsSession.getDSClass(docuShareClassName);

		// An unknown class name comes back as null here and is reported as NO_SUCH_CLASS.
		if (documentClass == null) {
			throw new DSException(DSException.NO_SUCH_CLASS, "Wrong DocuShare Class name '"+docuShareClassName+"'?");
		}

		DSProperties documentPrototype = documentClass.createPrototype();

		if (propertyMap.size() > 0) {

			logger.trace("Got {} properties to set", propertyMap.size());

			for (String key : propertyMap.keySet()) {

				logger.trace("Mapped to '{}'", key);

				String value = propertyMap.get(key);
				// Null values are skipped here; empty strings still reach set, which skips them
				// with a warning.
				if (value == null) {
					logger.debug("Skipping empty/null value for {}", key);
					continue;
				}

				logger.debug("==> Setting {} = '{}'...", key, value);

				this.set(documentPrototype, key, value);

			}

		}

		// Set after the map entries, so a "title" key in propertyMap is overwritten by the title
		// argument.
		this.set(documentPrototype, "title", title);
		String[] names = documentPrototype.getPropNames();

		// Logs every property of the prototype at trace level, including those never set, with the
		// runtime class of each value.
		for (String name : names) {
			String type = documentPrototype.getPropValue(name) == null ? "NULL" : documentPrototype.getPropValue(name).getClass().toString();
			logger.trace("{} = {} {}", name, documentPrototype.getPropValue(name), type);
		}

		return documentPrototype;
	}

	/**
	 * Converts a string value to the Java type matching the property's declared type code and
	 * stores it, skipping names the class does not define.
	 */
	private void set(DSProperties prototype, String propName, Object propValue) {

		DSPropDesc propDesc = prototype.getPropDesc(propName);

		if (propDesc != null) {

			int type = propDesc.getType();

			// A null value skips conversion and is passed to setPropValue as null, while an empty
			// string returns early without changing the property.
			if (propValue == null || !StringUtils.isNotEmpty(propValue.toString())) {

				if (propValue != null && propValue.toString().equals("")) {

					logger.warn("Empty value set for {}, skipping it", propName);
					return;

				}
			}
			else {

				// convert the string value according to the DocuShare property type code
				if (type == DSPropTypes.FLOAT) {

					// Types other than those handled here, such as plain strings, keep the
					// original value; malformed numbers throw NumberFormatException.
					propValue = Float.parseFloat(propValue.toString());

				}
				else if (type == DSPropTypes.DATE) {

					// DATE values must be milliseconds since the epoch, e.g. "86400000" gives a
					// Date one day after it.
					propValue = new Date(Long.parseLong(propValue.toString()));

				}
				else if (type == DSPropTypes.BIGDECIMAL) {

					propValue = new BigDecimal(propValue.toString());

				}
				else if (type == DSPropTypes.BOOLEAN) {

					// Any text other than "true" (any case) becomes false rather than an error.
					propValue = Boolean.parseBoolean(propValue.toString());

				}
				else if (type == DSPropTypes.INTEGER) {

					propValue = Integer.parseInt(propValue.toString());

				}
				else if (type == DSPropTypes.LONG) {

					propValue = Long.parseLong(propValue.toString());

				}

			}

			// setPropValue returns the old value; the value is then read back to check that the
			// prototype accepted it.
			Object prevValue = prototype.setPropValue(propName, propValue);
			Object newValue = this.get(prototype, propName);

			logger.trace("{}) prevValue = '{}' newValue = '{}'", propName, prevValue, newValue);

			// Setting the same value again only logs a warning.
			if (prevValue != null && prevValue.equals(newValue)) {
				logger.warn("PropertyDefinition '{}' is unchanged", propName);
			}

			// If a non-null value was given but the property still reads back null, the prototype
			// rejected it and this throws.
			if (prevValue == null && newValue == null && propValue != null) {
				throw new IllegalStateException("Couldn't set value '" + propValue + "' for '" + propName + "'!");
			}

		}
		else {
			logger.warn("No DSProperty found for '{}', skipping it", propName);
		}

	}

	private Object get(DSProperties prototype, String propName) {

		return prototype.getPropValue(propName);
	}

	/**
	 * Searches Document objects under one collection where the given property matches the value;
	 * returns null on no match and throws on several.
	 */
	public DSHandle searchDocument(String title, String property, String collectionHandle,
	                               DSSession dsSession) throws DSException {

		DSHandle documentHandle = null;

		logger.trace("Querying DocuShare for '{}' in '{}'...", title, property);
		DSCollectionScope scope = new DSCollectionScope(new DSHandle[]{
				new DSHandle(collectionHandle)
		}, true);

		DSQueryExp queryExp = DSQuery.matches(property, title);

		// Define a query to return the 'title' property of the matching documents
		DSQuery theQuery = new DSQuery(queryExp, new DSSelectSet("title"), scope, new String[]{
				"Document"
		}, null);

		DSResultIterator results = dsSession.search(theQuery)
		                                    .iterator();

		// The result count is read before iterating, so the ambiguity check sees every match.
		int count = results.size();

		if (count > 1) {
			throw new DSException(DSException.ILLEGAL_VALUE, "Multiple search results");
		}

		// Take the single result, if any
		if (results.hasNext()) {
			DSObject next = results.nextObject()
			                       .getObject();
			logger.warn("Got '{}' ({})", next.getTitle(), next.getHandle());
			documentHandle = next.getHandle();
		}
		else {
			logger.warn("No document with title '{}' found in collection {}", title, collectionHandle);
		}

		return documentHandle;

	}

	/**
	 * Zero matches creates the collection with an empty summary and the parent's view format, one
	 * match is reused, and several throw after logging each match.
	 */
	public DSHandle findOrCreateCollection(DSHandle parentHandle, String title,
	                                       DSSession dsSession) throws DSException {

		DSResultIterator results = findCollection(parentHandle, title, dsSession);

		int count = results.size();
		DSHandle collectionHandle;

		if (count > 1) {

			logger.warn("Got multiple results:");

			while (results.hasNext()) {
				DSObject next = results.nextObject()
				                       .getObject();
				logger.warn("Got '{}' ({})", next.getTitle(), next.getHandle());
			}

			throw new AIDALinkException("Multiple collections found");

		}
		else if (results.hasNext()) {

			DSObject collection = results.nextObject()
			                       .getObject();
			collectionHandle = collection.getHandle();
			logger.trace("Collection found by querying: {} ({})", collection.getTitle(), collectionHandle);

		}
		else {

			logger.trace("Got no result for query on '{}' inside '{}'.", title, parentHandle);

			collectionHandle = this.createCollection(parentHandle, title, "", null,dsSession);
		}

		return collectionHandle;

	}

	/**
	 * Shared by findOrCreateCollection and waitForIndex; it matches Collection objects on
	 * Object.title directly under the given parent, the scope flag being false here.
	 */
	protected DSResultIterator findCollection(DSHandle parentHandle, String title, DSSession dsSession) throws DSException {

		logger.trace("Querying DocuShare for '{}' inside {}...", title, parentHandle);

		DSCollectionScope scope = new DSCollectionScope(new DSHandle[]{
				parentHandle
		}, false);

		DSQueryExp queryExp = DSQuery.matches("Object.title", title);

		DSQuery theQuery = new DSQuery(queryExp, new DSSelectSet("title"), scope, new String[]{
				"Collection"
		}, null);

		// Perform the search
		return dsSession.search(theQuery).iterator();


	}

	/**
	 * Creates a new collection under the given parent, copying owner and ACL from the parent.
	 *
	 * @param parentCollection handle of the parent collection
	 * @param title            title of the new collection
	 * @param summary          summary of the new collection
	 * @param viewFormat       view format, or null to use the parent's
	 * @param dsSession        DocuShare session
	 * @return handle of the new collection
	 * @throws DSException
	 */
	public DSHandle createCollection(DSHandle parentCollection, String title, String summary, String viewFormat,
	                                 DSSession dsSession) throws DSException {

		DSObject fatherDSObject = dsSession.getObject(parentCollection, DSSelectSet.NO_PROPERTIES);
		DSClass collectionDSClass = dsSession.getDSClass("Collection");
		DSProperties destDSProperties = collectionDSClass.createPrototype();
		destDSProperties.setPropValue("title", title);
		destDSProperties.setPropValue("summary", summary);

		// findOrCreateCollection passes null, so collections built for a path take the parent's
		// view format.
		if (viewFormat != null) {
			destDSProperties.setPropValue("view_format", viewFormat);

		}
		else {

			String parentCollectionViewFormat = fatherDSObject.get("view_format")
			                                                  .toString();
			destDSProperties.setPropValue("view_format", parentCollectionViewFormat);

		}

		// The containment link makes fatherDSObject the parent of the new collection.
		DSHandle newCollHnd = dsSession.createObject(destDSProperties, "containment", fatherDSObject,
		                                             null, null);
		logger.trace("Created new collection '{}' with handle '{}'.", title, newCollHnd);

		DSCollection newCollection = (DSCollection) dsSession.getObject(newCollHnd,
		                                                                DSSelectSet.NO_PROPERTIES);

		// Owner and ACL are copied from the parent after creation, and the ACL replacement is done
		// synchronously.
		setOwner(newCollection);
		replaceACLfromParent(newCollection, false);

		// Blocks until a search finds the new collection, so a later findOrCreateCollection for
		// the same title reuses it instead of creating a duplicate.
		waitForIndex(parentCollection, title, dsSession); // wait for indexing before returning

		return newCollHnd;
	}

	/**
	 * Polls findCollection every 5 seconds; count runs from 0 to 120, so up to 121 misses, about
	 * 605 seconds, pass before it throws.
	 */
	protected void waitForIndex(DSHandle parentCollection, String childTitle,
	                            DSSession dsSession) throws DSException {

		// wait for indexing before returning
		boolean found = false;

		logger.trace("Waiting for {} inside {} to be indexed...", childTitle, parentCollection);

		int count = 0;
		int maxCount = 120;

		while (!found && count <= maxCount) {

			DSResultIterator results = findCollection(parentCollection, childTitle, dsSession);

			if (results.hasNext()) {
				logger.trace("Collection found: {}", results.nextObject()
				                                            .getObject()
				                                            .getHandle());
				found = true;

			}
			else {

				logger.trace("Collection not found, waiting, count is {}...", count);

				try {
					Thread.sleep(5000L);

				}
				catch (InterruptedException e) {

				}

				count++;

			}

		}

		logger.trace("Done waiting");

		if (!found) {
			throw new AIDALinkException("Cannot index created collection " + childTitle + " inside " + parentCollection);

		}

	}

	/**
	 * Copies the owner of the object's first parent, as returned by getParent, onto the object.
	 */
	public void setOwner(DSObject dsObject) throws DSException {

		DSObject parent = this.getParent(dsObject);
		DSLoginPrincipal parentOwner = parent.getOwner();
		logger.trace("Setting ownership on {} to {} ({})...", dsObject.getHandle(), parentOwner.getName(), parentOwner.getName());
		dsObject.setOwner(parentOwner);
	}

	/**
	 * The flag chooses between a queued replacement and an immediate one; createCollection passes
	 * false.
	 */
	public void replaceACLfromParent(DSObject dsObject, boolean backgroundReplacement) throws DSException {

		logger.trace("Fixing ACL on to parent's...", dsObject.getHandle());

		DSAclEntry[] aclEntries = this.getParentCollectionACL(dsObject);

		if (aclEntries != null) {

			logger.trace("Got {} ACL entries, replacing now...", aclEntries.length);

			if (backgroundReplacement) {

				logger.trace("Queueing ACl replacement in background...");
				dsObject.replaceAclEntriesBackground(aclEntries, true, false,
				                                     "ACL change from CopyAclRedirect");

			}
			else {

				dsObject.replaceAclEntries(aclEntries, true, false);

			}

			logger.trace("ACL replaced on object '{}'.", dsObject.getHandle());

		}
		else {
			throw new IllegalArgumentException("Parent collection for object '" + dsObject + "' not found!");
		}

	}

	/**
	 * With several parents, for example a document linked into more collections, the iterator's
	 * first entry is taken; returns null when there is none.
	 */
	public DSObject getParent(DSObject dsObject) throws DSException {
		DSObjectIterator it1 = dsObject.getParents(DSSelectSet.NO_PROPERTIES);

		if (!it1.hasNext()) {
			return null;
		}

		DSObject parentObject = it1.nextObject();

		return parentObject;
	}

	/**
	 * Returns the ACL entries of the first parent found by getParent.
	 */
	public DSAclEntry[] getParentCollectionACL(DSObject dsObject) throws DSException {

		DSObject parentObject = this.getParent(dsObject);
		return parentObject.getAclEntries();

	}
	
	/**
	 * A blank handle yields the base web URL; otherwise the handle is appended under Services. The
	 * host is null until a login has succeeded.
	 */
	public String getLink(String handle) {
		
		if (StringUtils.isBlank(handle)){
			return "https://" + this.docuShareSessionManager.getHost() + "/docushare/dsweb"; 
		}
		
		return "https://" + this.docuShareSessionManager.getHost() + "/docushare/dsweb/Services/" + handle;
		
	}

}
