/*
 * Uploads each document listed in a documents element, one at a time, as stored content plus a
 * created object, and then deletes the listed files from the source folder. Titles are chained:
 * the document whose id equals the parent id sets the title, and every other document gets that
 * title plus a suffix derived from its own id. A document that fails is reported to the completion
 * observer, and the loop moves on to the next one.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.jdom.Element;

public class UploadEFormTask extends UploadShadowAccessTask {

	public static final String DISPLAYABLE = "com.cymelia.xcm.elf.Displayable";
	public static final String OBJECT_XPATH = "objects/object";
	public static final String REQUEST = "request";
	public static final String TITLE = "title";
	public static final String TITLE_XPATH = REQUEST + "/" +
			OBJECT_XPATH + "/" +
			DISPLAYABLE + "/" +
			TITLE;
	private final Path source;
	private final Element config;
	private final Element documents;
	private String parent;
	/**
	 * Set when the parent document is processed; documents listed before it get an empty prefix.
	 */
	private String parentTitle = "";

	
	@Inject
	public UploadEFormTask(@Assisted("parent") String parent, 
			@Assisted Path source,
			@Assisted("config") Element config, 
			@Assisted("documents") Element documents, 
			@Assisted CIMRestartRecovery cimRecovery, 
			@Assisted TaskCompletionObserver completionObserver,
			@Assisted("token") String token) {
		super(config, cimRecovery, completionObserver, token);

		this.parent = parent;
		this.source = source;
		this.config = config;
		this.documents = documents;
	}

	@Override
	public String getName() {
		return this.parent;
	}

	@Override
	public void before() {
	}

	@Override
	public Object taskBody() throws Exception {
		for (Element document : JDOMUtil.selectElements(documents, "/documents/document")) {
			uploadDocument(document);
		}
		// Runs after the loop even when some uploads failed, because uploadDocument reports its
		// own failures and does not rethrow them.
		cleanup();
        return null;
	}

	private void cleanup() {
		try {
			List<Element> docs = JDOMUtil.selectElements(documents, "/documents/document");
			logger.info(String.format("%d documents sucessfully processed", docs.size()));
			// The first file that cannot be resolved or deleted ends the loop and leaves the
			// remaining files in place.
			for (Element doc : docs) {
				String id = JDOMUtil.ref(doc, "@id", "");
				Path fullpath = resolveDocument(id);
				Files.delete(fullpath);
			}
		} catch (IOException e) {
			logger.error("cleanup: " + e);
		}
	}

	private void uploadDocument(Element document) {
        String id = JDOMUtil.ref(document, "@id", ""), title = FilenameUtils.getBaseName(id);
         if(parent.equals(id)) {
        	 parentTitle = JDOMUtil.ref(document, TITLE_XPATH, FilenameUtils.getBaseName(id));
        	 title = parentTitle;
         }  else {
        	 // nameUUIDFromBytes gives the same UUID for the same id, so a parent title Claim and
        	 // a child a.pdf always yield Claim_ followed by that fixed UUID.
        	 title = parentTitle + "_" + UUID.nameUUIDFromBytes( id.getBytes() ).toString();
        	 
         }
		try {
			Path input = resolveDocument(id);
			String ref = JDOMUtil.ref(getContent(), "/content/data/@ref", "");
			URI destination = new URI(ref);
			long size = storeFile(input, destination);
			//Add title here
			Element request = JDOMUtil.selectElement(document, REQUEST);
			Element object = JDOMUtil.selectElement(request, OBJECT_XPATH);
			if(null != object) {
				Element displayable = JDOMUtil.selectElement(object, DISPLAYABLE);
				// A title already present in the request is left untouched; only a missing
				// Displayable or title element is filled in.
				if(null == displayable) {
					object.addContent(new Element(DISPLAYABLE).addContent(new Element(TITLE).addContent(title)));
				} else if(null == JDOMUtil.selectElement(displayable, TITLE)) {
					displayable.addContent(new Element(TITLE).addContent(title));
				}
			}
			// rootFolder is read from the constructor's config, while the owner is read from the
			// inherited getConfig().
			String rootFolder = JDOMUtil.ref(config, "rootFolder","");
			String ownerHandle = JDOMUtil.ref(getConfig(), "user","");
			createObject(rootFolder, ownerHandle, destination, size, request);
		} catch (Exception e) {
			logger.error("uploadDocument: " + e);
			completionObserver.taskFailure(this.getName(), e);
		}
	}

	private Path resolveDocument(String id) throws IOException {
		Path base = source.getParent();
		Path resolved = base.resolve(id).normalize();
		// Both sides are made absolute and normalized before the comparison, so an id such as ../x
		// that resolves outside the source's folder is rejected.
		if (!resolved.toAbsolutePath().normalize().startsWith(base.toAbsolutePath().normalize())) {
			throw new IOException("Document path outside of source folder: " + id);
		}
		return resolved;
	}
}
