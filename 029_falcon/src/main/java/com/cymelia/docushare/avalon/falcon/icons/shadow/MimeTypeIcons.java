/*
 * Serves the mime-type icon list as XML from the shared icons cache. By default the list is
 * localized for the injected locale; with labels=false the unlabelled base document is returned.
 * Only localized responses are marked as varying by language, because only they depend on the
 * locale.
 */
package com.cymelia.docushare.avalon.falcon.icons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Locale;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Provide a list of all available mime types and their associated icon.
 * Endpoint: /shadow/falcon/icons/mimetypes
 */
@BaseRoute("/shadow")
@Path("/falcon/icons/mimetypes")
@Documentation("documentation.xml")
public class MimeTypeIcons extends ShadowResource {
	private final Locale locale;
	private final MimeTypeIconsCache mimeTypeIconCache;

	@Inject
	MimeTypeIcons(Locale locale, MimeTypeIconsCache mimeTypeIconCache) {
		this.locale = locale;
		this.mimeTypeIconCache = mimeTypeIconCache;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		Document icons;
		boolean wantLabels = getBooleanParameter("labels", true);
		if (wantLabels) {
			// The cache builds and keeps one localized document for each locale, so repeated
			// requests in the same language reuse it.
			icons = mimeTypeIconCache.get(locale);
		} else {
			icons = mimeTypeIconCache.get();
		}
		
		Representation representation = createJDOMRepresentation(MediaType.APPLICATION_XML, icons);
		if (wantLabels) {
			responsesVariesByLanguage();
		}
		return representation;
	}

}
