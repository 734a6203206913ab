/*
 * Serves a GET that returns an XML ContentLink element whose single link child holds the text of a
 * URL to an object's view page. The URL is built from three pieces appended in order: the injected
 * server base, the command base from Paths with any trailing slash dropped, and a path naming the
 * object's short class name and its handle. The class comes from a shadow lookup of the object. If
 * that lookup or its class attribute is absent, the request fails with a forbidden status and no
 * partial link is returned.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/content/link")
public class ContentLink extends BaseObjectResource {

	public static Logger logger = Logger
			.getLogger("com.cymelia.docushare.avalon");

	/**
	 * Added first and unchanged, so whatever it ends with meets the command base directly.
	 */
	private final String serverBase;
	private final Paths paths;
	private final ShadowAccess shadowAccess;

	@Inject
	public ContentLink(ShadowAccess shadowAccess,
			ObjectOperations objectOperations,
			@Named("com.cymelia.docushare.serverBase") String serverBase,
			Paths paths) {
		this.shadowAccess = shadowAccess;
		this.serverBase = serverBase;
		this.paths = paths;
	}

	@Get
	public Representation represent() throws ResourceException {
		// Start building the response
		org.jdom.Element root = new org.jdom.Element("ContentLink");
		org.jdom.Element link = new org.jdom.Element("link");

		// Base URL
		link.addContent(serverBase);

		// Avalon URL
		final String avalonBase = noEndSlash(paths.getSpyglassCommandBase());
		// Each addContent call appends another text node, so the element's text is the plain
		// concatenation of the pieces, with no separator between them.
		link.addContent(avalonBase);

		// Get the document
		final String handle = getHandle();
		Document hrefResource = shadowAccess.get(String.format(
				"/object/%s/falcon", handle));
		
		if (hrefResource != null) {
			String objClass = JDOMUtil.ref(hrefResource,
					"/found/objects/object/@class", null);
			if (objClass != null) {
				// Keeps only the part after the last dot, so "com.a.Document" gives "Document". A
				// name without a dot yields -1 here, which keeps the whole name.
				int lastIndexOfDot = objClass.lastIndexOf(".");
				objClass = objClass.substring(lastIndexOfDot + 1, objClass.length());				
				
				// Append the object view path, e.g. /falcon/Services/Xdocument-52/View
				String href = String.format(
						"/falcon/Services/%s-%s/View", objClass, handle);

				logger.info("Sending mail with sendAttachmentOption=sendObjsAsLinksContent, href = " + href);
				link.addContent(href);
				
				root.addContent(link);
	
				org.jdom.Document doc = new Document(root);
				return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);
			} else {
				logger.error("ContentLink: cannot get object class");
				// Both failure branches answer 403 and build no document.
				throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
						new WebSystemException(
								"ContentLink: cannot get object class"));
			}
		} else {
			logger.error("ContentLink: cannot get object document");
			throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
					new WebSystemException(
							"ContentLink: cannot get object document"));
		}

	}

	/**
	 * remove trailing slash
	 * 
	 * @param base
	 *            contains base url
	 * @return string with a removed trailing slash
	 */
	private String noEndSlash(String base) {
		// Strips at most one slash, so "/a/b//" becomes "/a/b/".
		return (base.endsWith("/")) ? base.substring(0, base.length() - 1)
				: base;
	}

}
