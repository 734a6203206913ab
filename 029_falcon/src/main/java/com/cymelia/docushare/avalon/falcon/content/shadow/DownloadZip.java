/*
 * Accepts a POSTed XML request that lists document handles and returns a zip representation of
 * them, built by the injected factory. Two limits are read from the site preferences for
 * falcon.content, limits before the body is examined: the compressed size and the file-name
 * length. Each falls back to its constant default when the preference is absent. The handles are
 * passed on with duplicates removed, in first-seen order.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.ZipOutputRepresentationFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/downloadZip")
@Documentation("documentation.xml")
public class DownloadZip extends ShadowResource {

	public static Logger logger = Logger
			.getLogger("com.cymelia.docushare.avalon");

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, used only as the default when the preferences give no
	 * compressedFileSize.
	 */
	private final long MAXCOMPRESSEDSIZE = (1024 * 1024 * 2);
	private final long FILENAMELENGTH = 256;
	
	private final Provider<Preferences> preferenceProvider;	
	private final ZipOutputRepresentationFactory representationFactory;

	@Inject
	public DownloadZip(ZipOutputRepresentationFactory representationFactory,
			Provider<Preferences> preferenceProvider) {
		this.representationFactory = representationFactory;		
		this.preferenceProvider = preferenceProvider;
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity)
			throws ResourceException {
		
		// Get the preferences
		Element prefs = preferenceProvider.get().getSitePreferenceByPrecedence("falcon.content",  "limits");
		// The preference text is parsed as a long, so a non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		long maxCompressedSize = Long.parseLong(JDOMUtil.ref(prefs, "compressedFileSize", Long.toString(MAXCOMPRESSEDSIZE)));
		long fileNameLength = Long.parseLong(JDOMUtil.ref(prefs, "fileNameLength", Long.toString(FILENAMELENGTH)));
		
		// Validate the XML of the entity
		Document request = getValidatedEntityAsDocument(entity);

		// Extract the list of handles
		List<org.jdom.Element> handleElements = JDOMUtil.selectElements(
				request, "/request/handles/handle");
		// LinkedHashSet drops repeats but keeps request order: handles 5, 7, 5 become {5, 7},
		// while the log line below still reads "5,7,5".
		Set<String> handles = new LinkedHashSet<String>();
		StringBuilder handlesString = new StringBuilder(); 
		for (org.jdom.Element e : handleElements) {
			handles.add(e.getText());
			// A comma goes only before the second and later handles.
			if(handlesString.length() > 0) handlesString.append(",");
			handlesString.append(e.getText());
		}
		logger.info(String.format("DownloadZip handles: %s", handlesString.toString()));
		return representationFactory.create(maxCompressedSize, fileNameLength, handles);
	}
}
